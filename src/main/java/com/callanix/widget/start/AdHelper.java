package com.callanix.widget.start;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.callanix.widget.helpers.Constants;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * Puts the app's ads on screen: a banner, one native ad per reload, and the interstitial for the
 * actions that the settings switch on ("yes"). Every request follows the stored ad consent.
 */
public class AdHelper {

    public static final int ACTION_AD_ONLY = 0;

    // The ad SDK's published sample ad units
    private static final String BANNER_UNIT = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";
    private static final String NATIVE_UNIT = "ca-app-pub-3940256099942544/2247696110";

    public interface AdsListener {
        void nativeLoaded();

        void nativeFailed();
    }

    /**
     * There is one AdHelper per process, so the interstitial is built and loaded only once, by the
     * first caller.
     */
    private static AdHelper instance;
    private Activity activity;
    private AdsListener listener;
    private final InterstitialAd interstitial;
    private ArrayList<UnifiedNativeAd> nativeAds = new ArrayList<>();

    /**
     * The calling activity becomes the one that ads are loaded for, and its listener when it is
     * an AdsListener.
     */
    public static AdHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdHelper(activity);
        }
        // Banners and requests always use the latest caller. When the latest caller is not an
        // AdsListener, the listener from an earlier activity is kept.
        instance.activity = activity;
        if (activity instanceof AdsListener) {
            instance.listener = (AdsListener) activity;
        }
        return instance;
    }

    private AdHelper(Activity activity) {
        this.activity = activity;
        // The application context keeps the interstitial from holding on to the first activity.
        interstitial = new InterstitialAd(activity.getApplicationContext());
        interstitial.setAdUnitId(INTERSTITIAL_UNIT);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next interstitial is requested as soon as one closes, so a later action can
                // find one already loaded.
                interstitial.loadAd(newRequest());
            }
        });
        interstitial.loadAd(newRequest());
    }

    /**
     * Ads are non-personalised unless the user agreed to personalised ones.
     */
    AdRequest newRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // A missing answer counts as no consent, so the request is non-personalised.
        if (!activity.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(ConsentAds.PERSONALIZED_ADS, false)) {
            Bundle extras = new Bundle();
            // "npa" set to "1" is the extra that the AdMob adapter reads as a request for
            // non-personalised ads.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public void addAdMobBanner(RelativeLayout layout) {
        AdView banner = new AdView(activity);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(BANNER_UNIT);
        layout.addView(banner);
        // The banner is loaded after it is added to the layout, with the same consent rule as
        // every other request.
        banner.loadAd(newRequest());
    }

    /**
     * Loads one native ad, then tells the current listener whether it came.
     */
    public void onReload(int action) {
        new AdLoader.Builder(activity, NATIVE_UNIT)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Each load replaces the list rather than adding to it, so only the latest
                        // ad is held. A list returned earlier by getAdMobNativeAds keeps the older
                        // ad.
                        nativeAds = new ArrayList<>();
                        nativeAds.add(ad);
                        listener.nativeLoaded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        listener.nativeFailed();
                    }
                })
                .build()
                .loadAd(newRequest());
    }

    /**
     * The ads of the last native load.
     */
    public ArrayList<UnifiedNativeAd> getAdMobNativeAds() {
        return nativeAds;
    }

    public void showInterstitalForActionName(String actionName) {
        // A missing settings value gives null, and "yes".equalsIgnoreCase(null) is false. The ad
        // shows only when the action is switched on and an interstitial has already loaded;
        // nothing waits for one to load.
        if ("yes".equalsIgnoreCase(Constants.getInstance().getValue(actionName)) && interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
