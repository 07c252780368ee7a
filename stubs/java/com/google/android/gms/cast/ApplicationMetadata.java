// Stand-in for Google Play services' ApplicationMetadata (not served here): the receiver
// application that Cast.CastApi.launchApplication started.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
    private final String applicationId;

    ApplicationMetadata(String applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{" + applicationId + "}";
    }
}
