/*
 * Reacts to two broadcasts: after device boot it re-arms the unlock alarm, and when that alarm
 * fires (action equal to the package name, as set by AlarmService) it posts a notification leading
 * to AllDesignsActivity, re-arms the alarm if designs remain locked, and adds one to the stored
 * unlock count. The count read from MyPrefs plus the number_unlocked resource is compared with the
 * length of the designFont array to decide whether another alarm is needed.
 */
package com.callanix.widget.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.callanix.widget.AllDesignsActivity;
import com.callanix.widget.R;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private SharedPreferences.Editor editor;
    private static SharedPreferences sharedpreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        sharedpreferences = context.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // Example: a stored 2 plus a resource value of 3 gives 5. With six designFont entries,
        // boot re-arms because 5 < 6, but a firing alarm does not, because 5 + 1 is not below 6.
        int unlockedCount = sharedpreferences.getInt(Constants.UNLOCKED_VALUE, 0) + Integer.parseInt(context.getResources().getString(R.string.number_unlocked));

        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            if (unlockedCount < context.getResources().getStringArray(R.array.designFont).length) {
                AlarmService alarmService = new AlarmService(context);
                // stopAlarm runs first so the new alarm replaces any pending one.
                alarmService.stopAlarm();
                alarmService.startAlarm();
            }
        }

        if (intent.getAction().equalsIgnoreCase(context.getPackageName())) {
            Intent designsIntent = new Intent(context, AllDesignsActivity.class);
            designsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, designsIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.notificationTitle))
                            .setContentText(context.getString(R.string.notificationText))
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setContentIntent(pendingIntent);
            // With the fixed id 1250, a newer notification replaces an older one still showing.
            notificationManager.notify(1250, mBuilder.build());

            AlarmService alarmService = new AlarmService(context);
            if ((unlockedCount + 1) < context.getResources().getStringArray(R.array.designFont).length) {
                alarmService.stopAlarm();
                alarmService.startAlarm();
            }

            // Re-reads the stored value instead of using unlockedCount, which includes the
            // resource offset and must not be written back.
            int value = sharedpreferences.getInt(Constants.UNLOCKED_VALUE, 0) + 1;
            editor.putInt(Constants.UNLOCKED_VALUE, value);
            editor.apply();
        }
    }
}
