// Stand-in for androidx.slice's Slice (not served here): the content a SliceProvider binds for a
// URI, as a list of items (one per row that ListBuilder collected), readable through getItems().
package androidx.slice;

import android.app.PendingIntent;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Slice {

    /** One row: its title and subtitle, and the action that tapping it sends. */
    public static final class Item {
        public final CharSequence title;
        public final CharSequence subtitle;
        public final PendingIntent action;
        public final IconCompat actionIcon;
        public final CharSequence actionTitle;

        public Item(CharSequence title, CharSequence subtitle, PendingIntent action, IconCompat actionIcon, CharSequence actionTitle) {
            this.title = title;
            this.subtitle = subtitle;
            this.action = action;
            this.actionIcon = actionIcon;
            this.actionTitle = actionTitle;
        }

        @Override
        public String toString() {
            return "Item{" + title + (subtitle != null ? " / " + subtitle : "") + "}";
        }
    }

    private final Uri uri;
    private final long ttl;
    private final List<Item> items;

    /** An empty slice. */
    public Slice() {
        this(null, 0, Collections.emptyList());
    }

    public Slice(Uri uri, long ttl, List<Item> items) {
        this.uri = uri;
        this.ttl = ttl;
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    public Uri getUri() {
        return uri;
    }

    /** How long the content stays valid in milliseconds; -1 for ever. */
    public long getTtl() {
        return ttl;
    }

    public List<Item> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "Slice{" + uri + ", " + items + "}";
    }
}
