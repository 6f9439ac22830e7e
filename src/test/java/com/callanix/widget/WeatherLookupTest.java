/*
 * Tests MainActivity's weather lookup end to end against a local weather server that is started
 * fresh before each test and stopped after it. Each lookup types a city, presses the keyboard's
 * done key and calls AppLauncher.idle() before anything is read. Results are checked in three
 * places: the rows of the temperature table, the info line, and the app's "MyPrefs" preferences.
 * Those preferences hold the saved city, the raw temperature, the display text for the temperature
 * and the icon.
 */
package com.callanix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherLookupTest {

    private HttpServer server;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void openMainScreen() throws Exception {
        server = AppLauncher.startWeatherServer(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The name must match the file the app writes to, or every preference read here would
        // return its default.
        prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void lookUp(String city) throws Exception {
        EditText field = activity.findViewById(R.id.cityEditText);
        field.setText(city);
        // The done action is the event these tests use to start a lookup; setting the text only
        // fills the field.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppLauncher.idle();
    }

    private ViewGroup table() {
        return activity.findViewById(R.id.tempDataContainerL);
    }

    /**
     * Each data row shows its value in tekstLabel2, so this is only called for rows that are not
     * the ad row.
     */
    private String value(int row) {
        return ((TextView) table().getChildAt(row).findViewById(R.id.tekstLabel2)).getText().toString();
    }

    private String info() {
        return ((TextView) activity.findViewById(R.id.infoT)).getText().toString();
    }

    @Test
    public void typedCityFillsTableWithNativeAdAfterHumidityAndIsSaved() throws Exception {
        lookUp("New York");

        // Ten children: five data rows, the ad at index 5, and four more rows after it, of which
        // only 6 and 7 are checked.
        assertEquals(10, table().getChildCount());
        assertEquals("New York,US", value(0));
        assertEquals("clear sky", value(1));
        // The stored 271.9 K minus 273.15 gives -1.25, shown as -1°C.
        assertEquals("-1°C", value(2));
        assertEquals("1025 hpa", value(3));
        assertEquals("48 %", value(4));
        // The ad stub's loader numbers its ads from 1, so "Test ad 1" is the first native ad
        // requested since this activity was built.
        assertEquals(R.id.adHolder, table().getChildAt(5).getId());
        assertEquals("Test ad 1", ((TextView) table().getChildAt(5).findViewById(R.id.adTitle)).getText().toString());
        assertEquals("0 %", value(6));
        assertEquals("5.7 mps", value(7));
        assertEquals("New York", prefs.getString("designcity", null));
        // The temperature is saved raw in Kelvin as a float; the display string is saved
        // separately in the current scale.
        assertEquals(271.9f, prefs.getFloat("designtempvaluefloat", 0), 0.001f);
        assertEquals("-1°C", prefs.getString("designtempvalue", null));
        assertEquals("_01n", prefs.getString("designtempicon", null));
    }

    @Test
    public void scaleButtonsConvertHighlightAndSave() throws Exception {
        lookUp("Sydney");
        TextView celsius = activity.findViewById(R.id.celziusT);
        TextView fahrenheit = activity.findViewById(R.id.faranhT);

        fahrenheit.performClick();
        AppLauncher.idle();
        assertEquals("80°F", value(2));
        assertEquals("F", prefs.getString("designtempscale", null));
        // The chosen scale's label is coloured #133656 and the others turn white.
        assertEquals(Color.parseColor("#133656"), fahrenheit.getCurrentTextColor());
        assertEquals(Color.WHITE, celsius.getCurrentTextColor());

        activity.findViewById(R.id.kelvinT).performClick();
        AppLauncher.idle();
        assertEquals("300°K", value(2));
        // The saved display text follows the chosen scale, not only the table.
        assertEquals("300°K", prefs.getString("designtempvalue", null));
    }

    @Test
    public void unknownCityShowsNotFoundAndClearsField() throws Exception {
        lookUp("Atlantis");

        assertEquals(activity.getString(R.string.cityNotFound), info());
        assertEquals("", ((EditText) activity.findViewById(R.id.cityEditText)).getText().toString());
        assertEquals(0, table().getChildCount());
    }

    @Test
    public void noAnswerOrNoNetworkShowsInternetErrorAndNoData() throws Exception {
        // With the server stopped the request gets no answer; the saved temperature text is reset
        // to the no-data string.
        server.stop(0);
        lookUp("Paris");
        assertEquals(activity.getString(R.string.internetError), info());
        assertEquals(activity.getString(R.string.noDataValue), prefs.getString("designtempvalue", null));

        // A new server is started so that the second case fails only because the shadowed
        // ConnectivityManager reports no active network.
        server = AppLauncher.startWeatherServer(0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        lookUp("London");
        assertEquals(activity.getString(R.string.internetError), info());
        assertEquals(activity.getString(R.string.noDataValue), prefs.getString("designtempvalue", null));
        assertEquals("", prefs.getString("designtempicon", null));
    }

    @Test
    public void emptyFieldShowsTypingHint() throws Exception {
        // An empty field gives the hint and leaves the table empty.
        lookUp("");

        assertEquals(activity.getString(R.string.typeyourCityHint), info());
        assertEquals(0, table().getChildCount());
    }
}
