package app.ads;

import com.mopub.mobileads.MoPubView;

/**
 * The five banner events, implemented by the activities that show a banner; they hand each one to
 * BannerAdCallbacks.
 */
public interface MoPubBannerListener extends MoPubView.BannerAdListener {
}
