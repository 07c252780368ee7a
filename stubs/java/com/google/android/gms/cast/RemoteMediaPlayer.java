// Stand-in for Google Play services' RemoteMediaPlayer (not served here): the media channel to the
// receiver application started with Cast.CastApi. The stand-in receiver plays what load() sends
// (recorded in loadedMedia) and answers status requests with a MEDIA_STATUS message on this
// channel, which updates getMediaStatus()/getMediaInfo() and calls the listeners.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers its own requests: load and requestStatus write the player state into the session and
 * send a MEDIA_STATUS message straight away, and onMessageReceived parses it into getMediaStatus
 * and getMediaInfo before both listeners run. Unlike the Play services class, no receiver is
 * asked, and load marks the media as playing at once.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    /** Media that a receiver was asked to play, in order. */
    public static final List<MediaInfo> loadedMedia = new CopyOnWriteArrayList<>();

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    private OnStatusUpdatedListener statusListener;
    private OnMetadataUpdatedListener metadataListener;
    private MediaStatus mediaStatus;
    private MediaInfo mediaInfo;

    public RemoteMediaPlayer() {
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        metadataListener = listener;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        Cast.Session session = Cast.session(client);
        if (session == null) return failure("NO_SESSION");
        sendStatus(session);
        return success();
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media) {
        Cast.Session session = Cast.session(client);
        if (session == null) return failure("NO_SESSION");
        loadedMedia.add(media);
        session.media = media;
        session.playerState = MediaStatus.PLAYER_STATE_PLAYING;
        sendStatus(session);
        return success();
    }

    /** The receiver's side: its state as a MEDIA_STATUS message on this namespace. */
    private void sendStatus(Cast.Session session) {
        try {
            JSONObject status = new JSONObject().put("playerState", session.playerState);
            if (session.media != null) status.put("media", session.media.toJson());
            session.send(NAMESPACE, new JSONObject().put("type", "MEDIA_STATUS").put("status", status).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        try {
            JSONObject json = new JSONObject(message);
            // Malformed JSON and messages of any other type are dropped without calling the
            // listeners.
            if (!"MEDIA_STATUS".equals(json.optString("type"))) return;
            JSONObject status = json.getJSONObject("status");
            mediaStatus = new MediaStatus(status.getInt("playerState"));
            JSONObject media = status.optJSONObject("media");
            mediaInfo = media == null ? null : MediaInfo.fromJson(media);
        } catch (JSONException e) {
            return;
        }
        if (statusListener != null) statusListener.onStatusUpdated();
        if (metadataListener != null) metadataListener.onMetadataUpdated();
    }

    private static PendingResult<MediaChannelResult> success() {
        return result(new Status(Status.SUCCESS, "OK"), null);
    }

    private static PendingResult<MediaChannelResult> failure(String reason) {
        JSONObject data = new JSONObject();
        try {
            data.put("reason", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result(new Status(2100, reason), data);
    }

    private static PendingResult<MediaChannelResult> result(Status status, JSONObject customData) {
        return new PendingResult<>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public JSONObject getCustomData() {
                return customData;
            }
        });
    }
}
