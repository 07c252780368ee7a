// Stand-in for Fabric's Kit (not served here): a library that Fabric.with starts (Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit {
}
