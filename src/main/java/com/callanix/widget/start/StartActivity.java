package com.callanix.widget.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callanix.widget.MainActivity;
import com.callanix.widget.helpers.Constants;
import com.callanix.widget.helpers.FireInterstitalOnStartHelper;
import com.callanix.widget.parsers.SettingsParser;

/**
 * The launcher's entry: counts the start, loads the settings, settles the ad consent, shows the
 * start interstitial when it is due, then opens MainActivity.
 */
public class StartActivity extends Activity implements ConsentAds.ConsentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the helper's preferences, which checkForFireStartInterstitial reads.
        FireInterstitalOnStartHelper.getInstance().onActivityCreate(this, null);
        // Settings are loaded before consent is settled, because consentUpdated can run at once
        // from showMyConsentDialog. It then reads "alwaysStartInterstitial" and "onStart" from
        // Constants.
        try {
            new SettingsParser(getApplicationContext()).loadSettings();
        } catch (Exception e) {
        }
        new ConsentAds(this).showMyConsentDialog(false);
    }

    @Override
    public void consentUpdated() {
        if (FireInterstitalOnStartHelper.getInstance().checkForFireStartInterstitial(this,
                Constants.getInstance().getValue("alwaysStartInterstitial"))) {
            AdHelper.getInstance(this).showInterstitalForActionName("onStart");
        }
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps Back in MainActivity from returning to this screen.
        finish();
    }
}
