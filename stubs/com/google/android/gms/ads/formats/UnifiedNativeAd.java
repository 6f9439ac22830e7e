/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * the app calls. It shows and delivers plain test ads and fetches nothing.
 */
package com.google.android.gms.ads.formats;

/**
 * A native ad's texts; the stand-in's ads have no icon.
 */
public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final String headline, body, callToAction, store, price;

    public UnifiedNativeAd(String headline, String body, String callToAction, String store, String price) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.store = store;
        this.price = price;
    }

    public String getHeadline() { return headline; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
    public String getStore() { return store; }
    public String getPrice() { return price; }
    /**
     * Always null here; SDK ads can carry an icon.
     */
    public NativeAd.Image getIcon() { return null; }
}
