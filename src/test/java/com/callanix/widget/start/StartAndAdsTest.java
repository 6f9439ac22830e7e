/*
 * Tests the start screen's ad-consent flow and when interstitial ads are shown. Consent lives
 * under ConsentAds.PERSONALIZED_ADS in the application's "MyPrefs", which the activities read too.
 * Interstitials are counted as log lines under the "Ads" tag, which the ad stub writes once per
 * shown ad. A finished step is confirmed by the next started intent's class together with
 * isFinishing() on the activity that left.
 */
package com.callanix.widget.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.callanix.widget.AllDesignsActivity;
import com.callanix.widget.AppLauncher;
import com.callanix.widget.MainActivity;
import com.callanix.widget.R;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartAndAdsTest {

    private SharedPreferences prefs;

    @Before
    public void prefs() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private static int interstitialsShown() {
        // The stub's show() logs only when an ad is loaded, so the line count equals the number of
        // interstitials actually shown.
        return ShadowLog.getLogsForTag("Ads").size();
    }

    private static void assertStarted(Class<?> expected, Activity from) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void firstStartAsksConsentThenOpensMainWithoutStartInterstitial() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the consent dialog is open, nothing is started.
        assertNull(shadowOf(start).getNextStartedActivity());

        // The negative button declines personalised ads; the default of true in the check below
        // means a missing write fails the test.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppLauncher.idle();

        assertFalse(prefs.getBoolean(ConsentAds.PERSONALIZED_ADS, true));
        assertStarted(MainActivity.class, start);
        assertEquals(0, interstitialsShown());
    }

    @Test
    public void laterStartGoesStraightThroughWithStartInterstitial() {
        // With consent already saved, the start screen skips the dialog. The first start shows no
        // interstitial and only the second shows one, so the count is read after each start.
        prefs.edit().putBoolean(ConsentAds.PERSONALIZED_ADS, true).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(0, interstitialsShown());

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();

        // Null means neither start opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, interstitialsShown());
        assertStarted(MainActivity.class, again);
    }

    @Test
    public void privacyLinkAsksAgainStoresAnswerAndRestartsStart() throws Exception {
        prefs.edit().putBoolean(ConsentAds.PERSONALIZED_ADS, false).commit();
        // Stored as false and read back with default false, so only a real write of true passes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.privacyPolicy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();

        assertTrue(prefs.getBoolean(ConsentAds.PERSONALIZED_ADS, false));
        assertStarted(StartActivity.class, main);
    }

    @Test
    public void actionSetToNoShowsNoInterstitial() {
        prefs.edit().putBoolean("widgetactive", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AllDesignsActivity designs = Robolectric.buildActivity(AllDesignsActivity.class).setup().get();

        // Going back from the designs screen shows nothing, while asking AdHelper directly for
        // "onSet" shows one, so the action name decides.
        designs.onBackPressed();
        assertEquals(0, interstitialsShown());
        AdHelper.getInstance(designs).showInterstitalForActionName("onSet");
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void declinedConsentMakesRequestsNonPersonalised() {
        // Built without setup, the activity serves only as a Context; the preference is set
        // afterwards and each newRequest reads its current value.
        Activity activity = Robolectric.buildActivity(StartActivity.class).get();
        prefs.edit().putBoolean(ConsentAds.PERSONALIZED_ADS, false).commit();
        assertEquals("1", AdHelper.getInstance(activity).newRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        prefs.edit().putBoolean(ConsentAds.PERSONALIZED_ADS, true).commit();
        // When consent is given, no AdMob extras are added at all, so the stub request returns
        // null rather than a bundle without "npa".
        assertNull(AdHelper.getInstance(activity).newRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
