// Stand-in for androidx.slice's SliceManager (not served here): grants other packages access to
// slice URIs (kept in the static map permissionGrants: URI -> packages) and binds a slice through
// the provider that serves the URI's authority.
package androidx.slice;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SliceManager {
    /** Slice URIs granted to other packages, with the packages. */
    public static final Map<Uri, Set<String>> permissionGrants = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Context context;

    private SliceManager(Context context) {
        this.context = context;
    }

    public static SliceManager getInstance(Context context) {
        return new SliceManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void grantSlicePermission(String toPackage, Uri uri) {
        synchronized (permissionGrants) {
            permissionGrants.computeIfAbsent(uri, u -> new LinkedHashSet<>()).add(toPackage);
        }
    }

    /**
     * The slice that the provider of the URI's authority binds for it; null when no provider in
     * this process serves the authority or it is no SliceProvider.
     */
    public Slice bindSlice(Uri uri) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        if (client == null) return null;
        try {
            ContentProvider provider = client.getLocalContentProvider();
            return provider instanceof SliceProvider ? ((SliceProvider) provider).onBindSlice(uri) : null;
        } finally {
            client.close();
        }
    }
}
