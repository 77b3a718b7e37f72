package app.ads;

import android.app.Activity;

import com.mopub.common.MoPub;

/**
 * Initialises the ad SDK once, before the first banner loads.
 */
public class AdSdkInitializer {

    public static void initialize(Activity activity) {
        if (!MoPub.isSdkInitialized()) {
            MoPub.initializeSdk(activity);
        }
    }
}
