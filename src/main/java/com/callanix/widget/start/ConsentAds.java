package com.callanix.widget.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.callanix.widget.R;
import com.callanix.widget.helpers.Constants;

/**
 * Asks whether ads may be personalised and stores the answer in MyPrefs. The activity that
 * creates it must implement ConsentListener; it is told once the consent is settled.
 */
public class ConsentAds {

    /**
     * This is the key in MyPrefs that AdHelper.newRequest reads.
     */
    public static final String PERSONALIZED_ADS = "personalizedads";

    public interface ConsentListener {
        void consentUpdated();
    }

    private final Activity activity;

    public ConsentAds(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog when always is true or no answer is stored yet; otherwise reports the
     * stored consent at once.
     */
    public void showMyConsentDialog(boolean always) {
        final SharedPreferences prefs = activity.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);
        // contains() is checked instead of the stored value, so a stored "no" (false) also counts
        // as answered. The dialog then comes back only when always is true.
        if (!always && prefs.contains(PERSONALIZED_ADS)) {
            ((ConsentListener) activity).consentUpdated();
            return;
        }
        // The dialog cannot be dismissed without an answer, so once it is shown, consentUpdated
        // runs only after one of the two buttons is pressed.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.consentQuestion)
                .setCancelable(false)
                .setPositiveButton(R.string.consentYes, answer(prefs, true))
                .setNegativeButton(R.string.consentNo, answer(prefs, false))
                .show();
    }

    private DialogInterface.OnClickListener answer(final SharedPreferences prefs, final boolean personalized) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit() writes the answer before the listener runs, so the next ad request
                // already sees it.
                prefs.edit().putBoolean(PERSONALIZED_ADS, personalized).commit();
                ((ConsentListener) activity).consentUpdated();
            }
        };
    }
}
