/*
 * Holds the preference file name and keys shared by the widget code, the API key list filled
 * lazily by WeatherHttpClient, and a lazily created singleton wrapping an in-memory string map.
 */
package com.callanix.widget.helpers;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants {

    public static final String MY_PREFERENCES =  "MyPrefs";
    public static final String UNLOCKED_VALUE =  "unlockedKey";
    public static final String FIRST_TIME_RUN =  "firsttimerun";
    public static final String WIDGET_ACTIVE = "widgetactive";
    public static final String DESIGN_CITY = "designcity";
    public static final String DESIGN_BG_PREFIX = "designBGPrefix";
    public static final String DESIGN_IMG_COLOR_MASK = "designColorMaxPrefix";

    public static final String DESIGN_IMG_PREFIX = "designIMGPrefix";
    public static final String DESIGN_FONT_NAME = "fontName";
    public static final String DESIGN_COLOR = "designColor";

    public static final String DESIGN_TEMP_ICON = "designtempicon";
    public static final String DESIGN_TEMP_SCALE = "designtempscale";
    public static final String DESIGN_TEMP_VALUE_STRING = "designtempvalue";
    public static final String DESIGN_TEMP_VALUE_FLOAT = "designtempvaluefloat";

    /**
     * Stays null until WeatherHttpClient.populateAndShuffleAPIKeys fills it.
     */
    public static ArrayList<String> APIKeys;
    public static boolean haveAssetsCategories = false;

    private static Constants ourInstance = null;

    public static Constants getInstance() {
        if (ourInstance == null) {
            ourInstance = new Constants();
        }
        return ourInstance;
    }

    /**
     * Lives only in memory, so values are lost when the process ends, and getValue returns null
     * for keys never put.
     */
    HashMap<String, String> settings = new HashMap<>();

    /**
     * Returns false only if the put throws, and an existing key is overwritten.
     */
    public boolean putValue(String key, String value) {
        try {
            settings.put(key, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getValue(String key) {
        return settings.get(key);
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private Constants() {}
}
