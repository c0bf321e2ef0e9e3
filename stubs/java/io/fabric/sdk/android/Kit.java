package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit: a service that Fabric.with() is handed.
 */
public abstract class Kit {
}
