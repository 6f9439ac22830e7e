/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * the app calls. It shows and delivers plain test ads and fetches nothing.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a native ad's views; it tracks no clicks.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private View iconView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) { iconView = view; }
    public View getIconView() { return iconView; }
    public void setHeadlineView(View view) {}
    public void setBodyView(View view) {}
    public void setCallToActionView(View view) {}
    public void setPriceView(View view) {}
    /**
     * Ignored here; the SDK registers the ad for tracking.
     */
    public void setNativeAd(UnifiedNativeAd ad) {}
}
