// Stand-in for Google Play services' CastDevice (not served here): the Cast device behind a media
// route. Routes come from androidx.mediarouter; a route is a Cast device when its extras hold a
// Bundle under EXTRA_CAST_DEVICE with the KEY_* strings below (a test's route provider fills it).
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    public static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_FRIENDLY_NAME = "friendlyName";
    public static final String KEY_MODEL_NAME = "modelName";
    public static final String KEY_IP_ADDRESS = "ipAddress";

    private final String deviceId;
    private final String friendlyName;
    private final String modelName;
    private final String ipAddress;

    private CastDevice(Bundle device) {
        deviceId = device.getString(KEY_DEVICE_ID);
        friendlyName = device.getString(KEY_FRIENDLY_NAME, "");
        modelName = device.getString(KEY_MODEL_NAME, "");
        ipAddress = device.getString(KEY_IP_ADDRESS, "");
    }

    /**
     * Null when the extras hold no Cast device (or one without an id).
     */
    public static CastDevice getFromBundle(Bundle extras) {
        Bundle device = extras == null ? null : extras.getBundle(EXTRA_CAST_DEVICE);
        if (device == null || device.getString(KEY_DEVICE_ID) == null) return null;
        return new CastDevice(device);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public String toString() {
        return "\"" + friendlyName + "\" (" + deviceId + ")";
    }
}
