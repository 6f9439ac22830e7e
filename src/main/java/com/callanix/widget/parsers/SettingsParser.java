/*
 * Copies every top-level key of a JSON asset into the shared Constants store, each value read as a
 * string, for later lookups by action name. StartActivity calls loadSettings in onCreate, before
 * the consent and interstitial steps that look these values up.
 */
package com.callanix.widget.parsers;

import android.content.Context;

import com.callanix.widget.helpers.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Loads the app's settings (which actions show an interstitial) from assets/settings.json into
 * Constants.
 */
public class SettingsParser {

    private static final String SETTINGS_FILE = "settings.json";
    private final Context context;

    public SettingsParser(Context context) {
        this.context = context;
    }

    public void loadSettings() throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The asset is copied in 1024-byte chunks until read returns -1; try-with-resources closes
        // the stream even when a read fails.
        try (InputStream is = context.getAssets().open(SETTINGS_FILE)) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
        }
        // A missing asset throws IOException and bad JSON JSONException, both left to the caller.
        JSONObject settings = new JSONObject(bytes.toString("UTF-8"));
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Constants.getInstance().putValue(key, settings.getString(key));
        }
    }
}
