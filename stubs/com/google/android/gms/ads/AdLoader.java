/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * the app calls. It shows and delivers plain test ads and fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads: each one asked for is delivered at once to the native-ad listener.
 */
public final class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private int served;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    /**
     * The ad is delivered at once on this thread; the SDK fetches asynchronously.
     */
    public void loadAd(AdRequest request) {
        served++;
        nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Test ad " + served,
                "A native test ad from the ad SDK stand-in.", "Install", "Google Play", "Free"));
    }

    public static final class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {}

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener);
        }
    }
}
