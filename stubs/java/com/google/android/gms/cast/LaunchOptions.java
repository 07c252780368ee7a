// Stand-in for Google Play services' LaunchOptions (not served here): options of
// Cast.CastApi.launchApplication; the caller sets none.
package com.google.android.gms.cast;

public class LaunchOptions {
    public LaunchOptions() {
    }
}
