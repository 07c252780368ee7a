// Stand-in for Google Play services' MediaInfo (not served here): what RemoteMediaPlayer.load sends
// to the Cast device (content id and stream type, as Html5Fragment sets them).
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_NONE;
    private JSONObject metadata;

    public MediaInfo(String contentId) {
        if (contentId == null) throw new IllegalArgumentException("content ID cannot be null");
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * The metadata the receiver reported with the media, null when it reported none.
     */
    public JSONObject getMetadata() {
        return metadata;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("contentId", contentId).put("streamType", streamType);
        if (metadata != null) json.put("metadata", metadata);
        return json;
    }

    static MediaInfo fromJson(JSONObject json) throws JSONException {
        MediaInfo info = new MediaInfo(json.getString("contentId"));
        info.streamType = json.optInt("streamType", STREAM_TYPE_NONE);
        info.metadata = json.optJSONObject("metadata");
        return info;
    }

    @Override
    public String toString() {
        return "MediaInfo{" + contentId + ", streamType=" + streamType + "}";
    }
}
