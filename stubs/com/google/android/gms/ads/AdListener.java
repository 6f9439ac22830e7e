/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * the app calls. It shows and delivers plain test ads and fetches nothing.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClosed() {}
}
