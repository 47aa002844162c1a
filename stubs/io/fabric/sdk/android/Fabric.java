/*
 * Stand-in for the Fabric SDK's entry point, which no registry here serves. with() takes the kits
 * as the real call does and starts no crash-reporting service.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Returns void, unlike Fabric's, which returns the instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
