// Stand-in for Google Play services' Api (not served here): names an API that a GoogleApiClient is
// built with (Cast.API), with O the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
