// Stand-in for androidx.slice's ListBuilder (not served here): collects rows into a Slice.
package androidx.slice.builders;

import android.content.Context;
import android.net.Uri;

import androidx.slice.Slice;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each row as a flat item of title, subtitle and primary action and ignores the context,
 * while the library's builder assembles nested slice items.
 */
public class ListBuilder {
    /** A time to live that never ends. */
    public static final long INFINITY = -1;

    private final Uri uri;
    private final long ttl;
    private final List<Slice.Item> items = new ArrayList<>();

    public ListBuilder(Context context, Uri uri, long ttl) {
        this.uri = uri;
        this.ttl = ttl;
    }

    public ListBuilder addRow(RowBuilder row) {
        SliceAction action = row.primaryAction;
        items.add(new Slice.Item(row.title, row.subtitle,
                action != null ? action.getAction() : null,
                action != null ? action.getIcon() : null,
                action != null ? action.getTitle() : null));
        return this;
    }

    public Slice build() {
        return new Slice(uri, ttl, items);
    }

    public static class RowBuilder {
        private CharSequence title;
        private CharSequence subtitle;
        private SliceAction primaryAction;

        public RowBuilder() {
        }

        public RowBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public RowBuilder setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public RowBuilder setPrimaryAction(SliceAction action) {
            primaryAction = action;
            return this;
        }
    }
}
