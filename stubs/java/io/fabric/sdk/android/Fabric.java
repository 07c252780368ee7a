// Stand-in for Fabric (not served here): with(...) starts the given kits once per process; later
// calls change nothing. The started kits are in the static list kits.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Fabric {
    /** Kits started by the first with(...) call. */
    public static final List<Kit> kits = new CopyOnWriteArrayList<>();

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            Fabric.kits.addAll(Arrays.asList(kits));
        }
        return instance;
    }

    /** The started kit of that class, null when Fabric or that kit was not started. */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        for (Kit kit : kits) {
            if (kitClass.isInstance(kit)) return kitClass.cast(kit);
        }
        return null;
    }
}
