// Stand-in for Google Play services' CastRemoteDisplayLocalService (not served here): a service that
// mirrors a presentation to a Cast device. startService asks Android to start the service (records
// the receiver application id in startedApplicationIds); once it runs, the stand-in device's
// display is a virtual display, handed to onCreatePresentation, and the callbacks hear of the
// session. Html5Activity calls zzb(false) to end the session.
package com.google.android.gms.cast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a Cast remote display session on the phone itself: startService parks the request in static
 * fields, onCreate takes it over, the first onStartCommand builds the display and calls
 * onCreatePresentation, and endSession tears it down only once, guarded by instance. Unlike the
 * Play services class, which renders onto the Cast device's screen, this stub draws onto a local
 * virtual display, so nothing reaches a real receiver.
 */
public abstract class CastRemoteDisplayLocalService extends Service {
    /** Receiver application ids that startService was asked for, in order. */
    public static final List<String> startedApplicationIds = new CopyOnWriteArrayList<>();

    private static final String CHANNEL_ID = "cast_remote_display";
    private static final int NOTIFICATION_ID = 0x5f2c;

    public interface Callbacks {
        void onServiceCreated(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service);

        void onRemoteDisplaySessionError(Status errorReason);

        void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service);
    }

    public static final class NotificationSettings {
        final PendingIntent notificationPendingIntent;

        private NotificationSettings(PendingIntent notificationPendingIntent) {
            this.notificationPendingIntent = notificationPendingIntent;
        }

        public static final class Builder {
            private PendingIntent pendingIntent;

            public Builder setNotificationPendingIntent(PendingIntent pendingIntent) {
                this.pendingIntent = pendingIntent;
                return this;
            }

            public NotificationSettings build() {
                return new NotificationSettings(pendingIntent);
            }
        }
    }

    // The session asked for last; the service takes it when Android starts it.
    private static String pendingApplicationId;
    private static CastDevice pendingDevice;
    private static NotificationSettings pendingSettings;
    private static Callbacks pendingCallbacks;

    private static volatile CastRemoteDisplayLocalService instance;

    private String applicationId;
    private CastDevice device;
    private Callbacks callbacks;
    private NotificationSettings settings;
    private VirtualDisplay virtualDisplay;

    public static synchronized void startService(Context context, Class<? extends CastRemoteDisplayLocalService> serviceClass,
                                                 String applicationId, CastDevice device, NotificationSettings settings, Callbacks callbacks) {
        startedApplicationIds.add(applicationId);
        pendingApplicationId = applicationId;
        pendingDevice = device;
        pendingSettings = settings;
        pendingCallbacks = callbacks;
        context.startService(new Intent(context, serviceClass));
    }

    /** The running service, null when no session runs. */
    public static CastRemoteDisplayLocalService getInstance() {
        return instance;
    }

    /**
     * Ends the running session, if any. The flag tells whether it ends in error: the callbacks then
     * hear onRemoteDisplaySessionError instead of onRemoteDisplaySessionEnded.
     */
    public static void zzb(boolean error) {
        CastRemoteDisplayLocalService service = instance;
        if (service != null) service.endSession(error);
    }

    public abstract void onCreatePresentation(Display display);

    public abstract void onDismissPresentation();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (CastRemoteDisplayLocalService.class) {
            applicationId = pendingApplicationId;
            device = pendingDevice;
            settings = pendingSettings;
            callbacks = pendingCallbacks;
            pendingApplicationId = null;
            pendingDevice = null;
            pendingSettings = null;
            pendingCallbacks = null;
        }
        instance = this;
        if (callbacks != null) callbacks.onServiceCreated(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (virtualDisplay == null && instance == this) startSession();
        return START_NOT_STICKY;
    }

    private void startSession() {
        if (settings != null && settings.notificationPendingIntent != null) {
            startForeground(NOTIFICATION_ID, notification());
        }
        String name = device != null ? device.getFriendlyName() : applicationId;
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // The display is always 1280x720 at density 320, whatever the device; when no display can
        // be created the session ends through the error callback.
        virtualDisplay = displayManager.createVirtualDisplay("Cast: " + name, 1280, 720, 320, null,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        if (virtualDisplay == null) {
            endSession(true);
            return;
        }
        onCreatePresentation(virtualDisplay.getDisplay());
        if (callbacks != null) callbacks.onRemoteDisplaySessionStarted(this);
    }

    private Notification notification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Cast", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(device != null ? device.getFriendlyName() : "Cast")
                .setContentIntent(settings.notificationPendingIntent)
                .setOngoing(true)
                .build();
    }

    private void endSession(boolean error) {
        if (instance != this) return;
        instance = null;
        if (virtualDisplay != null) {
            onDismissPresentation();
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (callbacks != null) {
            if (error) callbacks.onRemoteDisplaySessionError(new Status(2201, "Remote display session failed"));
            else callbacks.onRemoteDisplaySessionEnded(this);
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        endSession(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
