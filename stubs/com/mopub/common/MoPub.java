/*
 * Stand-in for the MoPub ad SDK's entry point (see MoPubView): initialising only records that it
 * was done.
 */
package com.mopub.common;

import android.content.Context;

public class MoPub {

    private static boolean initialized;

    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }
}
