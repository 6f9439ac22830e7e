/*
 * Counts activity creations in preferences under the package name plus "_onCreateCounter", and
 * uses that count to decide whether an interstitial should fire at start.
 */
package com.callanix.widget.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class FireInterstitalOnStartHelper {
    private static FireInterstitalOnStartHelper shareInstance = new FireInterstitalOnStartHelper();
    private static SharedPreferences prefs = null;

    public static FireInterstitalOnStartHelper getInstance() {
        return shareInstance;
    }

    /**
     * Relies on prefs set by onActivityCreate, which must run first. Returns true if alwaysDOValue
     * is "yes" in any letter case, or from the second recorded creation on.
     */
    public boolean checkForFireStartInterstitial (Context ctx, String alwaysDOValue) {
        // check if need to push the interstitial

        if (alwaysDOValue.equalsIgnoreCase("yes")) {
            return true;
        }

        if (prefs.getInt(ctx.getPackageName() + "_onCreateCounter", 0) > 1) {
            return true;
        }
        return false;
    }

    public void onActivityCreate (Context ctx, SharedPreferences preferences) {
        // increment the counter
        if (preferences == null) {
            prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        } else {
            prefs = preferences;
        }
        // The counter stops at 2: 0 becomes 1, then 2, and after that nothing more is written.
        if (prefs.getInt(ctx.getPackageName() + "_onCreateCounter", 0) > 1) {
            return;
        }

        prefs.edit().putInt(ctx.getPackageName() + "_onCreateCounter", prefs.getInt(ctx.getPackageName() + "_onCreateCounter", 0) + 1).apply();
    }
}
