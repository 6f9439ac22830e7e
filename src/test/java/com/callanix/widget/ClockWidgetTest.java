/*
 * Checks the clock widget end to end in Robolectric with native graphics. Each test seeds the
 * shared MyPrefs file, places the widget through AppLauncher.placeWidget, then inspects the
 * bitmaps set in its ImageViews or the stored preferences and stopped services. The default time
 * zone is shifted before each test and restored after.
 */
package com.callanix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.callanix.widget.customComponents.ClockWidget;
import com.sun.net.httpserver.HttpServer;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeScreenShadow.class)
public class ClockWidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file the widget reads and writes; Robolectric resets it between tests.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * A redraw at minute 0 or 30 also fetches the weather, so the default time zone is moved to
     * put the widget's clock a quarter of an hour away from both.
     */
    @Before
    public void awayFromHalfHour() {
        int minute = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MINUTE);
        // Example: at 50 minutes past in UTC, floorMod(15 - 50, 30) = 25 gives GMT+00:25 and a
        // local minute of 15; at 20 past it also gives 25 and a local minute of 45.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", Math.floorMod(15 - minute, 30))));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static Bitmap image(View widget, int id) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Whether the image has an opaque pixel of about that colour (the widget draws in ARGB_4444).
     */
    private static boolean hasColour(Bitmap image, String colour) {
        int expected = Color.parseColor(colour);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) {
                int pixel = image.getPixel(x, y);
                // Only opaque pixels count, and each channel may differ by up to 16, as 4-bit
                // channels store values in steps of 17.
                if (Color.alpha(pixel) == 255 && Math.abs(Color.red(pixel) - Color.red(expected)) < 17
                        && Math.abs(Color.green(pixel) - Color.green(expected)) < 17
                        && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 17)
                    return true;
            }
        return false;
    }

    @Test
    public void placedWidgetDrawsTimeTemperatureAndIconInStoredDesign() throws Exception {
        // The design keys match those that choosing a design stores, plus a stored temperature and
        // icon that the widget draws without a fetch.
        prefs.edit().putString("fontName", "DejaVuSerif.ttf").putString("designColor", "#FFD54F")
                .putString("designBGPrefix", "design2").putString("designColorMaxPrefix", "#FFD54F")
                .putString("designIMGPrefix", "wicon").putString("designtempvalue", "12°C")
                .putString("designtempicon", "_10d").commit();

        View widget = AppLauncher.placeWidget();

        // Default false makes a missing key fail.
        assertTrue(prefs.getBoolean("widgetactive", false));
        assertTrue(hasColour(image(widget, R.id.timeI), "#FFD54F"));
        assertTrue(hasColour(image(widget, R.id.dateI), "#FFD54F"));
        assertTrue(hasColour(image(widget, R.id.tempI), "#FFD54F"));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imageWeather).getVisibility());
        assertTrue(hasColour(image(widget, R.id.imageWeather), "#FFD54F"));
        // The icon must be drawn in the design colour and hold no pixel of the other colour
        // checked.
        assertFalse(hasColour(image(widget, R.id.imageWeather), "#2196F3"));
    }

    @Test
    public void firstUseSeedsFirstDesignAndTwelveAndTwentyFourHourClocksDiffer() throws Exception {
        // Written before placing, so the first drawing uses the 24-hour clock.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        View widget = AppLauncher.placeWidget();
        Bitmap twentyFour = image(widget, R.id.timeI);
        // With empty preferences the first placement stores the first design.
        assertEquals("DejaVuSans-Bold.ttf", prefs.getString("fontName", null));
        assertEquals("none", prefs.getString("designColorMaxPrefix", null));

        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        // Running UpdateService again redraws the same view under the 12-hour setting, whose time
        // image must differ from the saved one.
        context.startService(new Intent(context, ClockWidget.UpdateService.class));
        AppLauncher.runStartedServices();

        assertFalse(twentyFour.sameAs(image(widget, R.id.timeI)));
    }

    @Test
    public void refreshImageFetchesWeatherAndRedraws() throws Exception {
        // Only this test starts the server; finally stops it even when an assertion fails.
        HttpServer server = AppLauncher.startWeatherServer(0);
        try {
            prefs.edit().putString("designcity", "Oslo").commit();
            View widget = AppLauncher.placeWidget();
            Bitmap before = image(widget, R.id.tempI);

            widget.findViewById(R.id.imageRefresh).performClick();
            AppLauncher.idle();
            AppLauncher.runStartedServices();

            // The stored temperature and icon must now come from the server's answer, and the
            // temperature image must have changed.
            assertEquals("-6°C", prefs.getString("designtempvalue", null));
            assertEquals("_13d", prefs.getString("designtempicon", null));
            assertFalse(before.sameAs(image(widget, R.id.tempI)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void removingWidgetClearsActiveFlagAndStopsService() throws Exception {
        AppLauncher.placeWidget();

        new ClockWidget().onReceive(context, new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_DISABLED));

        // Default true makes this fail unless the flag was written as false, not merely removed.
        assertFalse(prefs.getBoolean("widgetactive", true));
        assertEquals(ClockWidget.UpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
