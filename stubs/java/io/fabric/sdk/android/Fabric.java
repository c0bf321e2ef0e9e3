package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's SDK, which no registry here serves. Crash reporting is a service that is
 * not rebuilt: this starts nothing and sends nothing; it only keeps what it was handed, where a
 * test can read it.
 */
public class Fabric {

    /** The Fabric of the last call to with(). */
    public static Fabric last;

    public final Context context;
    public final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        last = new Fabric(context, kits);
        return last;
    }
}
