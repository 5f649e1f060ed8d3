/*
 * Plain stand-in for the Crashlytics/Fabric crash-reporting SDK, which no package registry here
 * serves. It keeps the kits it is given and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;
    private Kit[] kits;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        // Later calls replace the kits here; the real Fabric keeps those of its first call.
        singleton.kits = kits;
        return singleton;
    }
}
