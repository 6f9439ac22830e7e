/*
 * Schedules and cancels a single wake-up alarm that broadcasts the package-name action to
 * AlarmBroadcastReceiver, which in turn calls stopAlarm then startAlarm to chain the next one.
 */
package com.callanix.widget.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmService {
    public Context context;
    public PendingIntent alarmSender;
    public AlarmManager am;

    public AlarmService (Context context) {
        this.context = context;
    }

    public void startAlarm() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);

        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        alarmIntent.setAction(context.getPackageName());
        alarmSender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The delay until the next alarm depends on the current hour
        int hours = 14;
        // The hour is taken one minute ahead, so 09:59 counts as 10 and gets 24 hours. 08:00 gets
        // 34 hours, landing at 18:00 the next day, and 21:00 gets 14 hours, landing at 11:00 the
        // next day.
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        if (currentHour < 10)
            hours = 34;
        else if (currentHour < 20)
            hours = 24;
        // Elapsed-realtime timing ignores wall-clock changes, and 34 hours is 122,400,000 ms, well
        // within int range.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (hours * 60 * 60 * 1000), alarmSender);
    }

    public void stopAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction(context.getPackageName());
        // The intent matches startAlarm's (same receiver, action and request code 0), so cancel
        // removes the pending alarm.
        am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
