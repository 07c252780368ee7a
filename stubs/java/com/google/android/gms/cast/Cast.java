// Stand-in for Google Play services' Cast API (not served here): CastViewModel's direct path to a
// Cast device. The device's part is played here: launchApplication starts a receiver session on the
// device named in the client's CastOptions, channels registered with setMessageReceivedCallbacks
// get the receiver's messages, stopApplication ends the session. What the app asked for is
// recorded in launchedApplicationIds / stoppedApplicationIds (RemoteMediaPlayer.loadedMedia for
// media).
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps one receiver session per client in a weak map, so a client that is collected drops its
 * session. Launching the id that already runs reuses that session and reports getWasLaunched
 * false, while a different id replaces it. stopApplication removes the session, and each call
 * builds its result before returning.
 */
public final class Cast {
    /** Receiver application ids that launchApplication was asked for, in order. */
    public static final List<String> launchedApplicationIds = new CopyOnWriteArrayList<>();
    /** Receiver application ids that stopApplication stopped, in order. */
    public static final List<String> stoppedApplicationIds = new CopyOnWriteArrayList<>();

    public static final Api<CastOptions> API = new Api<>("Cast.API");
    public static final CastApi CastApi = new CastApiImpl();

    private Cast() {
    }

    public static class Listener {
    }

    public static final class CastOptions {
        final CastDevice castDevice;

        private CastOptions(CastDevice castDevice) {
            this.castDevice = castDevice;
        }

        public static final class Builder {
            private final CastDevice castDevice;

            /**
             * castListener is dropped, so no Cast.Listener callback ever fires here, unlike the
             * real API.
             */
            public Builder(CastDevice castDevice, Listener castListener) {
                this.castDevice = castDevice;
            }

            public CastOptions build() {
                return new CastOptions(castDevice);
            }
        }
    }

    public interface ApplicationConnectionResult extends Result {
        ApplicationMetadata getApplicationMetadata();

        String getSessionId();

        String getApplicationStatus();

        boolean getWasLaunched();
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, LaunchOptions launchOptions);

        PendingResult<Status> stopApplication(GoogleApiClient client);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException;
    }

    /**
     * A receiver application running on the device for one client.
     */
    static final class Session {
        private static final AtomicInteger counter = new AtomicInteger();

        final CastDevice device;
        final String applicationId;
        /**
         * Session ids come from one process-wide counter here, not from the receiver.
         */
        final String sessionId = "session-" + counter.incrementAndGet();
        final Map<String, MessageReceivedCallback> channels = Collections.synchronizedMap(new HashMap<>());
        volatile MediaInfo media;
        volatile int playerState = MediaStatus.PLAYER_STATE_IDLE;

        Session(CastDevice device, String applicationId) {
            this.device = device;
            this.applicationId = applicationId;
        }

        /** The receiver sends a message on a namespace; it arrives on the main thread, if a channel listens. */
        void send(String namespace, String message) {
            MessageReceivedCallback callback = channels.get(namespace);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onMessageReceived(device, namespace, message));
            }
        }
    }

    private static final Map<GoogleApiClient, Session> sessions = Collections.synchronizedMap(new WeakHashMap<>());

    /** The receiver session the client runs, or null. */
    static Session session(GoogleApiClient client) {
        return client != null && client.isConnected() ? sessions.get(client) : null;
    }

    private static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    private static final class CastApiImpl implements CastApi {
        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, LaunchOptions launchOptions) {
            checkConnected(client);
            CastOptions options = client.getApiOptions(API);
            if (options == null) throw new IllegalStateException("GoogleApiClient was built without Cast.API");
            launchedApplicationIds.add(applicationId);
            Session running = sessions.get(client);
            // launchOptions is ignored: a session running the same id is reused, where the real
            // API relaunches when the options ask for it.
            boolean wasLaunched = running == null || !running.applicationId.equals(applicationId);
            Session session = wasLaunched ? new Session(options.castDevice, applicationId) : running;
            sessions.put(client, session);
            return new PendingResult<>(new ApplicationConnectionResult() {
                @Override
                public Status getStatus() {
                    return new Status(Status.SUCCESS, "Launched " + applicationId + " on " + session.device);
                }

                @Override
                public ApplicationMetadata getApplicationMetadata() {
                    return new ApplicationMetadata(applicationId);
                }

                @Override
                public String getSessionId() {
                    return session.sessionId;
                }

                /** The stand-in receiver sets no status text. */
                @Override
                public String getApplicationStatus() {
                    return "";
                }

                @Override
                public boolean getWasLaunched() {
                    return wasLaunched;
                }
            });
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client) {
            checkConnected(client);
            Session session = sessions.remove(client);
            if (session == null) return new PendingResult<>(new Status(2005, "No application is running"));
            stoppedApplicationIds.add(session.applicationId);
            return new PendingResult<>(new Status(Status.SUCCESS, "Stopped " + session.applicationId));
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
            checkConnected(client);
            Session session = sessions.get(client);
            if (session == null) throw new IOException("No application is running");
            session.channels.put(namespace, callbacks);
        }
    }
}
