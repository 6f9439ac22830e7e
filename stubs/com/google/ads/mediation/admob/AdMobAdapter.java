/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * the app calls. It shows and delivers plain test ads and fetches nothing.
 */
package com.google.ads.mediation.admob;

/**
 * Names the ad network whose extras (such as "npa") a request carries.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {}
}
