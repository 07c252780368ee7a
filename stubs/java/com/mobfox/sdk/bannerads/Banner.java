// Stand-in for MobFox's Banner (not served here): the ad banner inflated from adBannerStub. The ad
// service is not rebuilt: load() shows a plain placeholder (a solid block with the word "Ad") and
// reports it loaded to the listener on the main thread; a click on it reports a click. Without an
// inventory hash it reports an error instead. The values set are readable through the getters.
package com.mobfox.sdk.bannerads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {
    /** Whether banners may use the device location (App sets it). */
    public static boolean loc;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerListener listener;
    private String inventoryHash;
    private boolean gdpr;
    private String gdprConsent;
    private boolean paused;
    private boolean locationGranted;
    private int loadCount;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (loadCount > 0 && listener != null) listener.onBannerClicked(this);
        });
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    public void setGdpr(boolean gdpr) {
        this.gdpr = gdpr;
    }

    public void setGdprConsent(String gdprConsent) {
        this.gdprConsent = gdprConsent;
    }

    public void load() {
        if (inventoryHash == null || inventoryHash.trim().isEmpty()) {
            handler.post(() -> {
                if (listener != null) listener.onBannerError(this, new Exception("No inventory hash set"));
            });
            return;
        }
        loadCount++;
        setBackgroundColor(Color.rgb(0x60, 0x60, 0x60));
        setTextColor(Color.WHITE);
        setText("Ad");
        handler.post(() -> {
            if (listener != null) listener.onBannerLoaded(this);
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /**
     * A granted location permission lets the banner use the location when loc is set.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if ((Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i]))
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                locationGranted = true;
            }
        }
    }

    public String getInventoryHash() {
        return inventoryHash;
    }

    public boolean getGdpr() {
        return gdpr;
    }

    public String getGdprConsent() {
        return gdprConsent;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Whether the banner may use the location: loc is set and the permission was granted. */
    public boolean usesLocation() {
        return loc && locationGranted;
    }

    /** Placeholders shown so far. */
    public int getLoadCount() {
        return loadCount;
    }
}
