package app.ads;

import android.app.Activity;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.quavoza.cbgallery.R;

/**
 * What each banner event does to the activity's banner area (R.id.banner): shown when an ad
 * loads, hidden when none comes; the other events leave it as it is.
 */
public class BannerAdCallbacks {

    public static void onBannerLoaded(Activity activity, MoPubView banner) {
        activity.findViewById(R.id.banner).setVisibility(View.VISIBLE);
    }

    public static void onBannerFailed(Activity activity, MoPubView banner, MoPubErrorCode errorCode) {
        activity.findViewById(R.id.banner).setVisibility(View.GONE);
    }

    public static void onBannerCollapsed(Activity activity, MoPubView banner) {
    }

    public static void onBannerClicked(Activity activity, MoPubView banner) {
    }

    public static void onBannerExpanded(Activity activity, MoPubView banner) {
    }
}
