/*
 * Turns a media route selection into one of two casting paths and keeps local playback in step
 * with it. When a route is selected, the cast device taken from its extras is published in device.
 * The model name then picks the path: a remote-display service with PresentationService, or a
 * GoogleApiClient connection whose onConnected launches a receiver app and binds
 * mRemoteMediaPlayer. The path from connectToUltra runs connect, then onConnected, then
 * launchUltraApp, then the launch result, then requestStatus. Once a session is up, both paths
 * post StopLocalPlaybackEvent and set the current station again by its html5Identifier.
 * Unselecting the recorded device stops the receiver app and disconnects apiClient, then sets the
 * station again after a delay.
 */
package com.eltaza.schoenerfernsehen3.database.viewmodel;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.mediarouter.media.MediaRouter;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.eltaza.schoenerfernsehen3.Html5Activity;
import com.eltaza.schoenerfernsehen3.PresentationService;
import com.eltaza.schoenerfernsehen3.database.entity.Station;
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository;
import com.eltaza.schoenerfernsehen3.events.StopLocalPlaybackEvent;
import com.eltaza.schoenerfernsehen3.utils.LogUtils;
import com.eltaza.schoenerfernsehen3.utils.Utils;

import dae.gdprconsent.ConsentHelper;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class CastViewModel extends AndroidViewModel implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Assigned only in connectToUltra, so it stays null until an Ultra device is chosen;
     * launchUltraApp and onRouteUnselected both read whichever client is current.
     */
    public GoogleApiClient apiClient;
    /**
     * One player for the whole ViewModel; its listeners are set once in the constructor, and every
     * successful launch attaches it to the new session's message channel.
     */
    public RemoteMediaPlayer mRemoteMediaPlayer = new RemoteMediaPlayer();

    /**
     * Holds the selected cast device, or null after an unselect; writes go through postValue, so
     * getValue read right after a post can still return the earlier device.
     */
    public MutableLiveData<CastDevice> device = new MutableLiveData<>();

    public CastViewModel(@NonNull Application application) {
        super(application);

        // Both listeners only log; playing is reported as true only for PLAYER_STATE_PLAYING, so
        // buffering and paused both read as false.
        mRemoteMediaPlayer.setOnStatusUpdatedListener(() -> {
            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
            if (mediaStatus != null) {
                LogUtils.log("CAST", "V::RMP CAST isPlaying=" + (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING));
            } else {
                LogUtils.log("CAST", "W::RMP CAST isPlaying... MediaStatus was null. (" + mRemoteMediaPlayer + ")");
            }
        });
        mRemoteMediaPlayer.setOnMetadataUpdatedListener(() -> {
            MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
            if (mediaInfo != null) {
                LogUtils.log("CAST", "V::RMP CAST metadata=" + mediaInfo.getMetadata());
            } else {
                LogUtils.log("CAST", "W::RMP CAST metadata... MediaInfo was null. (" + mRemoteMediaPlayer + ")");
            }
        });
    }

    public Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    public LiveData<CastDevice> getDevice() {
        return device;
    }

    /**
     * Has an effect only after it is registered with a MediaRouter; the provider, route-added,
     * changed, removed and volume hooks only log.
     */
    public MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo info) {
            LogUtils.log("CAST", "V::onProviderAdded: " + info.getRoutes());
        }

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo info) {
            LogUtils.log("CAST", "V::onProviderChanged: " + info.getRoutes());
        }

        @Override
        public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo info) {
            LogUtils.log("CAST", "V::onProviderRemoved: " + info.getRoutes());
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            LogUtils.log("CAST", "V::onRouteAdded: " + info.getName() + " selected=" + info.isSelected());
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            LogUtils.log("CAST", "V::onRouteChanged: " + info.getName() + " selected=" + info.isSelected() + " default=" + router.getDefaultRoute().isSelected());
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            LogUtils.log("CAST", "V::onRouteRemoved: " + info.getName() + " selected=" + info.isSelected());
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            LogUtils.log("CAST", "V::onRouteSelected: " + info.getName() + " selected=" + info.isSelected());
            LogUtils.log("CAST", "V::Selected route: " + info);
            // getFromBundle gives null when the route's extras carry no cast device, as for the
            // phone's own route; that null is still posted and clears device.
            CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
            device.postValue(castDevice);
            if (castDevice != null) {
                LogUtils.log("CAST", "V::CastDevice created: " + castDevice.getDeviceId() + ", " + castDevice.getFriendlyName()
                                     + ", " + castDevice.getModelName() + ", " + castDevice.getIpAddress());

                // The substring match ignores case, so a model named "Chromecast Ultra" goes to
                // connectToUltra, and a model named "Chromecast" goes to connectToStandard.
                String modelName = castDevice.getModelName();
                if (modelName.toLowerCase().contains("ultra")) {
                    connectToUltra(castDevice);
                } else {
                    connectToStandard(castDevice);
                }
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            LogUtils.log("CAST", "V::onRouteUnselected: " + info.getName() + " selected=" + info.isSelected());
            // Teardown happens only when the unselected route's device ID equals the recorded one;
            // any other unselect skips straight to clearing device.
            if (device.getValue() != null) {
                CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
                if (castDevice != null) {
                    if (device.getValue().getDeviceId().equals(castDevice.getDeviceId())) {
                        // Only the Ultra path sets apiClient, so only an Ultra session is stopped
                        // and disconnected here; nothing in this method stops the remote-display
                        // service.
                        if (apiClient != null && apiClient.isConnected()) {
                            Cast.CastApi.stopApplication(apiClient);
                            apiClient.disconnect();
                        }

                        // Sets the current station again after a 500 ms pause on a worker thread,
                        // so the station loads once more after casting ends; the sleep never
                        // blocks the thread that runs the router callback.
                        Station station = StationRepository.getInstance(getAppContext()).currentStation.getValue();
                        if (station != null) {
                            new Thread(() -> {
                                Utils.sleep(500);
                                StationRepository.getInstance(getAppContext()).setCurrentStation(station.html5Identifier);
                            }).start();
                        }
                    }
                }
            }

            // Runs for every unselect, whether or not the route matched the recorded device.
            device.postValue(null);
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            LogUtils.log("CAST", "V::onRouteVolumeChanged: " + info.getName() + " selected=" + info.isSelected());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            // Sends the reason-carrying overload through the teardown above first, then logs the
            // reason.
            onRouteUnselected(router, route);
            LogUtils.log("CAST", "V::onRouteUnselected: " + route.getName() + " selected=" + route.isSelected() + " reason=" + reason);
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            // Sets the current Station object itself rather than its identifier when the
            // presentation display for a route changes.
            Station station = StationRepository.getInstance(getAppContext()).currentStation.getValue();
            if (station != null) {
                StationRepository.getInstance(getAppContext()).setCurrentStation(station);
            }
        }
    };

    /**
     * Mirrors through the Cast remote-display service, with PresentationService as the service
     * class it starts. The analytics event is sent only when statistics consent is present.
     */
    final void connectToStandard(@NonNull CastDevice castDevice) {
        if (ConsentHelper.hasConsent("FIREBASE_STATISTICS_2")) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Chromecast Standard");
            FirebaseAnalytics.getInstance(getAppContext()).logEvent("chromecast_type", bundle);
        }
        LogUtils.log("CAST", "V::Play with Chromecast Standard (remote display)");
        Intent intent = new Intent(getAppContext(), Html5Activity.class);
        // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings back an Html5Activity
        // already on the stack instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(getAppContext(), 0, intent, 0);

        CastRemoteDisplayLocalService.NotificationSettings settings =
                new CastRemoteDisplayLocalService.NotificationSettings.Builder()
                        .setNotificationPendingIntent(notificationPendingIntent).build();
        // Hands the service the application context, so it is not tied to any activity; everything
        // after this point is driven by the callbacks below.
        CastRemoteDisplayLocalService.startService(
                getAppContext().getApplicationContext(),
                PresentationService.class,
                "STANDARD_CAST_APP_ID",
                castDevice,
                settings,
                new CastRemoteDisplayLocalService.Callbacks() {
                    @Override
                    public void onServiceCreated(CastRemoteDisplayLocalService service) {
                        LogUtils.log("CAST", "V::onServiceCreated");
                    }

                    @Override
                    public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService service) {
                        LogUtils.log("CAST", "V::onRemoteDisplaySessionStarted");

                        // Stops local playback first, so the phone and the TV do not both play
                        // once the remote display is up.
                        EventBus.getDefault().post(new StopLocalPlaybackEvent());

                        // Trigger station load
                        Station station = StationRepository.getInstance(getAppContext()).currentStation.getValue();
                        if (station != null) {
                            // Waits 100 ms on a worker thread, then sets the station by its
                            // html5Identifier so it loads again now that the display session
                            // exists.
                            new Thread(() -> {
                                Utils.sleep(100);
                                StationRepository.getInstance(getAppContext()).setCurrentStation(station.html5Identifier);
                            }).start();
                        }
                    }

                    @Override
                    public void onRemoteDisplaySessionError(Status errorReason) {
                        // Errors are only logged; device and the current station are left as they
                        // were.
                        LogUtils.log("CAST", "E::onRemoteDisplaySessionError: " + errorReason);
                    }

                    @Override
                    public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService service) {
                        LogUtils.log("CAST", "V::onRemoteDisplaySessionEnded");
                    }
                });
    }

    /**
     * Replaces apiClient on every call, disconnecting the one before. Success continues in
     * onConnected, which launches the receiver app. A connection failure is only logged.
     */
    final void connectToUltra(@NonNull CastDevice castDevice) {
        if (ConsentHelper.hasConsent("FIREBASE_STATISTICS_2")) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Chromecast Ultra");
            FirebaseAnalytics.getInstance(getAppContext()).logEvent("chromecast_type", bundle);
        }
        LogUtils.log("CAST", "V::Play with Chromecast Ultra (direct)");
        // A plain Cast.Listener overrides nothing, so device-level Cast events on this client are
        // ignored.
        Cast.Listener castClientListener = new Cast.Listener();
        Cast.CastOptions.Builder builder = new Cast.CastOptions.Builder(castDevice, castClientListener);

        // Disconnecting the earlier client first keeps a second selection from leaving two live
        // connections to Cast devices.
        if (apiClient != null) apiClient.disconnect();
        apiClient = new GoogleApiClient.Builder(getAppContext())
                .addApi(Cast.API, builder.build())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(result -> {
                    LogUtils.log("CAST", "E::OOPS! " + result);
                })
                .build();

        apiClient.connect();
    }

    /**
     * Runs from onConnected; if the client is missing or no longer connected it returns and
     * nothing else happens.
     */
    private void launchUltraApp() {
        try {
            if (apiClient != null && apiClient.isConnected()) {
                LaunchOptions options = new LaunchOptions();

                // The launch is asynchronous; all later steps run in its result callback, which
                // reads apiClient again at that time.
                Cast.CastApi.launchApplication(apiClient, "ULTRA_CAST_APP_ID", options).
                        setResultCallback(result -> {
                            Status status = result.getStatus();
                            LogUtils.log("CAST", "V::status=" + status);

                            // On success the player is attached to the session and its status is
                            // requested; on failure the receiver app is stopped while the client
                            // is still connected.
                            if (status.isSuccess()) {
                                result.getApplicationMetadata();
                                LogUtils.log("CAST", "V::sessionId=" + result.getSessionId() +
                                                     " applicationStatus=" + result.getApplicationStatus() +
                                                     " wasLaunched=" + result.getWasLaunched());
                                try {
                                    // Registers mRemoteMediaPlayer as the handler for its own
                                    // namespace, so player messages from the receiver reach it.
                                    // This has to happen before requestStatus, whose reply arrives
                                    // on that channel; an IOException is logged and the steps go
                                    // on.
                                    Cast.CastApi.setMessageReceivedCallbacks(
                                            apiClient, mRemoteMediaPlayer.getNamespace(),
                                            mRemoteMediaPlayer);
                                } catch (IOException e) {
                                    LogUtils.log("CAST", "E::Exception while creating media channel: " + e);
                                }

                                // The callback below runs whether or not the status request
                                // succeeds; a failure is only logged.
                                mRemoteMediaPlayer.requestStatus(apiClient)
                                        .setResultCallback(result1 -> {
                                            LogUtils.log("CAST", "result1.getStatus() : "
                                                                 + result1.getStatus()
                                                                           .getStatusMessage());
                                            if (!result1.getStatus()
                                                    .isSuccess()) {
                                                LogUtils.log("CAST",
                                                        "E::Failed to request status.");
                                                LogUtils.log("CAST",
                                                        "Custom data: " + result1.getCustomData());
                                            }

                                            // Same stop-then-reload pair as the remote-display
                                            // path, but the station is set at once, with no sleep.
                                            EventBus.getDefault().post(new StopLocalPlaybackEvent());

                                            // Trigger station load
                                            Station station = StationRepository.getInstance(getAppContext()).currentStation.getValue();
                                            if (station != null) {
                                                new Thread(() -> StationRepository.getInstance(getAppContext()).setCurrentStation(station.html5Identifier)).start();
                                            }
                                        });
                            } else {
                                LogUtils.log("CAST", "E::It didnt work applicationStatus=" + result.getApplicationStatus());
                                // After a failed launch, apiClient itself stays connected; only
                                // the receiver app is stopped.
                                if (apiClient.isConnected()) {
                                    Cast.CastApi.stopApplication(apiClient);
                                }
                            }
                        });
            } else {
                return;
            }
        } catch (Exception e) {
            LogUtils.log("CAST", "E::Failed to launch application: " + e);
            if (ConsentHelper.hasConsent("FIREBASE_CRASH_2")) {
                Crashlytics.logException(e);
            }
            if (apiClient.isConnected()) {
                Cast.CastApi.stopApplication(apiClient);
            }
        }
    }

    /// == ConnectionCallbacks ===================================================================

    @Override
    public void onConnected(Bundle bundle) {
        // Entry point after connect succeeds; it is the only caller of launchUltraApp in this
        // class.
        LogUtils.log("CAST", "V::Connected!");
        launchUltraApp();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is only logged; apiClient and device are kept as they are.
        LogUtils.log("CAST", "W::SUSPENDED! " + cause);
    }

    public MediaRouter.Callback getMediaRouterCallback() {
        return mediaRouterCallback;
    }

    /**
     * Returns null until an Ultra device has been selected, and afterwards the most recently built
     * client.
     */
    @Nullable
    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }
}
