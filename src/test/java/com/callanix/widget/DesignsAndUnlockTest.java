/*
 * Tests the design list and the timed unlock in Robolectric. AllDesignsActivity is built and its
 * cards tapped, then stored design keys, the widget update broadcast, dialogs and lock overlays
 * are checked. MainActivity and boot broadcasts check the alarm that opens one design per firing,
 * counted in MyPrefs under unlockedKey. Cards are found through laid-out view holders, which is
 * why the screen qualifier is tall.
 */
package com.callanix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.callanix.widget.adapters.DesignsArrayAdapter;
import com.callanix.widget.customComponents.ClockWidget;
import com.callanix.widget.helpers.AlarmService;
import com.callanix.widget.models.DesignItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DesignsAndUnlockTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    /**
     * Restored after each test because delayInHoursAt moves the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void widgetPlaced() {
        // Marks a widget as placed, so the designs screen opens without its no-widget dialog.
        prefs.edit().putBoolean("widgetactive", true).commit();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static View card(AllDesignsActivity designs, int position) {
        RecyclerView list = designs.findViewById(R.id.listViewDesigns);
        // findViewHolderForAdapterPosition gives null for a position not laid out, so this then
        // throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean locked(AllDesignsActivity designs, int position) {
        return card(designs, position).findViewById(R.id.lockR).getVisibility() == View.VISIBLE;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void tappingUnlockedDesignStoresItUpdatesWidgetsAndCloses() {
        AllDesignsActivity designs = Robolectric.buildActivity(AllDesignsActivity.class).setup().get();

        // Position 1 is the second design, before the ad at position 2.
        card(designs, 1).performClick();

        assertEquals("DejaVuSerif.ttf", prefs.getString("fontName", null));
        assertEquals("#FFD54F", prefs.getString("designColor", null));
        assertEquals("design2", prefs.getString("designBGPrefix", null));
        assertEquals("#FFD54F", prefs.getString("designColorMaxPrefix", null));
        assertEquals("wicon", prefs.getString("designIMGPrefix", null));
        // The first broadcast must be the widget update aimed at ClockWidget.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(ClockWidget.class.getName(), update.getComponent().getClassName());
        assertTrue(designs.isFinishing());
    }

    @Test
    public void tappingLockedDesignShowsInfoAndStoresNothing() {
        AllDesignsActivity designs = Robolectric.buildActivity(AllDesignsActivity.class).setup().get();

        // Position 4 is the last design, locked while unlockedKey is 0.
        card(designs, 4).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.newDesignsInfo),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(prefs.contains("fontName"));
        assertFalse(designs.isFinishing());
    }

    @Test
    public void nativeAdSitsAtNativeStartAndDesignsFollowIt() {
        AllDesignsActivity designs = Robolectric.buildActivity(AllDesignsActivity.class).setup().get();
        RecyclerView list = designs.findViewById(R.id.listViewDesigns);

        // Five items with the ad at position 2; position 1 is open while 3 and 4, after the ad,
        // are locked.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(R.id.adHolder, card(designs, 2).getId());
        assertEquals("Test ad 1", ((TextView) card(designs, 2).findViewById(R.id.adTitle)).getText().toString());
        assertFalse(locked(designs, 1));
        assertTrue(locked(designs, 3));
        assertTrue(locked(designs, 4));
    }

    @Test
    public void withFewerAdsThanBlocksEachDesignKeepsOneCard() {
        AllDesignsActivity designs = Robolectric.buildActivity(AllDesignsActivity.class).setup().get();
        // Ten designs give the adapter more blocks than native ads to fill them.
        ArrayList<DesignItem> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            ten.add(new DesignItem(designs, "DejaVuSans-Bold.ttf", "#FFFFFF", "design1", "none", "wicon", false));
        DesignsArrayAdapter adapter = new DesignsArrayAdapter(designs, ten);
        adapter.setNativeAds();

        ArrayList<Integer> shown = new ArrayList<>();
        // View type 0 marks a design card; getPos maps its position back to a design index.
        for (int position = 0; position < adapter.getItemCount(); position++)
            if (adapter.getItemViewType(position) == 0)
                shown.add(adapter.getPos(position));
        // Each index 0 to 9 appears once and in order, so no design is dropped or repeated.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), shown);
    }

    @Test
    public void withoutPlacedWidgetDesignsScreenShowsNoWidgetDialog() {
        prefs.edit().putBoolean("widgetactive", false).commit();
        Robolectric.buildActivity(AllDesignsActivity.class).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.noWidget),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void alarmPostsNotificationUnlocksDesignAndDesignsScreenClearsIt() throws Exception {
        // Building MainActivity schedules the alarm read next.
        Robolectric.buildActivity(MainActivity.class).setup();
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;

        alarm.send();
        AppLauncher.idle();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // One firing raises unlockedKey from 0 to 1 and schedules the next alarm.
        assertEquals(1, prefs.getInt("unlockedKey", 0));
        assertNotNull(alarms().getNextScheduledAlarm());
        AllDesignsActivity designs = Robolectric.buildActivity(AllDesignsActivity.class).setup().get();
        // After one unlock position 3 opens and 4 stays locked; opening the screen also cancels
        // the notification.
        assertFalse(locked(designs, 3));
        assertTrue(locked(designs, 4));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void bootReArmsOnlyWhileADesignIsLocked() throws Exception {
        prefs.edit().putInt("unlockedKey", 1).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppLauncher.idle();
        assertNotNull(alarms().getNextScheduledAlarm());

        // Clears the earlier alarm so the next check sees only what the second boot schedules.
        new AlarmService(context).stopAlarm();
        // With 2 unlocked no design stays locked, so boot must schedule nothing.
        prefs.edit().putInt("unlockedKey", 2).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppLauncher.idle();
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void unlockDelayDependsOnHourOfDay() {
        // These place the alarm at 18:00, 15:00 and 11:00 next day: 8 + 34 = 42, 15 + 24 = 39 and
        // 21 + 14 = 35 hours after midnight.
        assertEquals(34, delayInHoursAt(8));
        assertEquals(24, delayInHoursAt(15));
        assertEquals(14, delayInHoursAt(21));
    }

    /**
     * Moves the default time zone so that the hour AlarmService reads is the given one.
     */
    private long delayInHoursAt(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.add(Calendar.MINUTE, 1);
        // Example: UTC hour 10 and hour 8 give offset -2, formatted as GMT-02:00.
        int offset = hour - utc.get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        new AlarmService(context).startAlarm();
        // Milliseconds from the elapsed clock to the trigger, rounded to hours: 122,400,000 ms
        // gives 34.
        return Math.round((alarms().getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime()) / 3_600_000.0);
    }
}
