package app.ads;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

/**
 * Loads the banner of an activity that implements MoPubBannerListener; the activity hears the
 * result.
 */
public class BannerAdManager {

    public final Activity activity;
    public final RelativeLayout bannerContainer;
    public final MoPubView adView;

    public BannerAdManager(Activity activity, RelativeLayout bannerContainer, MoPubView adView) {
        this.activity = activity;
        this.bannerContainer = bannerContainer;
        this.adView = adView;
    }

    /**
     * The native unit and its ad choices view are for a native ad, which the SDK never serves
     * here: only the banner is asked for.
     */
    public void loadBannerAd(LinearLayout nativeAdUnit, RelativeLayout adChoicesContainer) {
        adView.setBannerAdListener((MoPubBannerListener) activity);
        adView.loadAd();
    }
}
