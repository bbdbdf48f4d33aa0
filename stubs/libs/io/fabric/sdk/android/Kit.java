// Stand-in for Fabric's Kit (io.fabric.sdk.android): own code that does nothing; only what the app uses.
package io.fabric.sdk.android;

public abstract class Kit {
}
