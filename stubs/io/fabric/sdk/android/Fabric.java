/*
 * Stand-in for the Fabric crash reporting service, which is not served here. with() takes the
 * kits the app starts and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
