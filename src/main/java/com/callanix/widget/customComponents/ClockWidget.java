/*
 * Draws a home-screen clock and weather widget into bitmaps and keeps it current. The provider
 * reacts to enable, disable and update events, and to its own refresh-button broadcast, in one of
 * three ways: it starts the service, stops it, or launches a WeatherAsyncTaskHelper. That helper
 * reports back through OnRefreshFinish, which starts the service again. UpdateService registers at
 * creation for minute ticks, clock, timezone, date and connectivity broadcasts, and each of these
 * ends in update(). update() reads design and weather values from the "MyPrefs" store and pushes
 * new RemoteViews to the widget. The static preferences, editor, context and provider instance are
 * assigned in the provider callbacks and in update, and both classes read them.
 */
package com.callanix.widget.customComponents;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.callanix.widget.MainActivity;
import com.callanix.widget.R;
import com.callanix.widget.helpers.WeatherAsyncTaskHelper;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class ClockWidget extends AppWidgetProvider implements WeatherAsyncTaskHelper.RefreshInterface {

    /**
     * Provider instance stored by onEnabled and passed to weather helpers started from the service
     * and from refreshWeather as their refresh callback.
     */
    static ClockWidget thisClock;

    /**
     * Context stored by onEnabled for refreshWeather, which has no context parameter of its own.
     */
    public static Context mContext;

    /**
     * Called when a weather fetch started with this provider reports completion; starting the
     * running service reaches its onStart, which redraws with the stored weather values.
     */
    @Override
    public void OnRefreshFinish(Context context) {
        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * Runs when the last widget instance is removed: records the widget as inactive, then stops
     * the service, whose onDestroy unregisters its receiver.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The static editor must be assigned here because setWidgetActive writes through it.
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE); // 0 - for private mode
        editor = sharedpreferences.edit();
        setWidgetActive(false);
        context.stopService(new Intent(context, UpdateService.class));
    }

    /**
     * Runs when the first instance is added: marks the widget active, stores the context and
     * provider for later weather fetches, and starts the service.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE); // 0 - for private mode
        editor = sharedpreferences.edit();
        setWidgetActive(true);
        mContext = context;
        thisClock = this;
        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * Each update event only starts the service; if it is already running, the start reaches
     * onStart and forces a redraw.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager,
                         int[] widgetIds) {
        super.onUpdate(context, widgetManager, widgetIds);
        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * Long-lived service that holds the broadcast registration and does all drawing for the
     * widget.
     */
    public static final class UpdateService extends Service {
        private static final IntentFilter intentFilter;

        static {
            intentFilter = new IntentFilter();

            // ACTION_TIME_TICK, sent once a minute, is delivered only to receivers registered at
            // runtime, which is why the service registers this filter in onCreate; the tick drives
            // the regular per-minute redraw.
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        }

        /**
         * Reused by update for the current time; recreated in reinit so it follows a new default
         * timezone.
         */
        private Calendar calendar;
        /**
         * Lower-case AM/PM suffixes from the default locale, set in reinit and drawn in 12-hour
         * mode.
         */
        private String AM;
        private String PM;

        /**
         * Returns true only when an active network exists and reports connected; a null network
         * info counts as offline.
         */
        public boolean isOnline(Context c) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        }

        /**
         * Time and connectivity change receiver.
         */
        private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
            // Clock, timezone and date changes rebuild the calendar and AM/PM strings first; a
            // connectivity change starts a weather fetch only when online. Every broadcast,
            // including the minute tick, ends with a redraw.
            @Override
            public void onReceive(final Context context, final Intent intent) {

                final String action = intent.getAction();
                if (action.equals(Intent.ACTION_TIME_CHANGED)
                        || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                        || action.equals(Intent.ACTION_DATE_CHANGED)
                ) {
                    reinit();
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    if (isOnline(context)) {
                        // Uses the provider stored by onEnabled as callback, so completion
                        // restarts this service and redraws.
                        new WeatherAsyncTaskHelper(UpdateService.this.getApplicationContext(), thisClock);
                    }


                }
                update();
            }
        };

        /**
         * The service is only started, never bound.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // reinit must come before registration so that calendar and the AM/PM strings exist
            // before any broadcast can reach update.
            reinit();
            registerReceiver(timeChangedReceiver, intentFilter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate.
            unregisterReceiver(timeChangedReceiver);
        }

        /**
         * Writes through the static sharedpreferences field, so that field must already be
         * assigned by the provider or by an earlier update.
         */
        public void shared(String key, String value) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }

        /**
         * Each explicit start redraws the widget; a start with a null intent is skipped.
         */
        @Override
        public void onStart(final Intent intent, final int startId) {
            super.onStart(intent, startId);
            if (intent != null) {
                update();
            }
        }

        /**
         * Rebuilds every view of the widget from the current time and the stored design values; it
         * relies on reinit having set calendar, AM and PM.
         */
        private void update() {
            final RemoteViews views = new RemoteViews(getPackageName(), R.layout.design_1_layout_n);

            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());

            calendar.setTimeInMillis(System.currentTimeMillis());

            sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE); // 0 - for private mode
            editor = sharedpreferences.edit();

            // First-run seeding happens only when "fontName" is absent: the first entry of each
            // design array is written. apply updates the in-memory preferences at once, so the
            // reads below already see these values.
            if (!sharedpreferences.contains("fontName")) {
                editor.putString("fontName", getResources().getStringArray(R.array.designFont)[0]);
                editor.putString("designColor", getResources().getStringArray(R.array.designColor)[0]);
                editor.putString("designBGPrefix", getResources().getStringArray(R.array.designBackgroundPrefix)[0]);
                editor.putString("designIMGPrefix", getResources().getStringArray(R.array.designImgPrefix)[0]);
                editor.putString("designColorMaxPrefix", getResources().getStringArray(R.array.designImgMask)[0]);
                editor.apply();
            }

            // Since the tick redraws once a minute, this starts a fetch at minute 0 and minute 30;
            // for example, 14:30 gives 30 % 30 == 0, while 14:31 does not.
            if (calendar.get(Calendar.MINUTE) % 30 == 0) new WeatherAsyncTaskHelper(this);

            // getIdentifier returns 0 when no drawable has that name, so a design without
            // "<prefix>_bg" keeps the layout's own background.
            int bgResId = getResources().getIdentifier(
                    sharedpreferences.getString("designBGPrefix", "") + "_bg",
                    "drawable",
                    getPackageName());

            if (bgResId > 0) {
                views.setImageViewResource(R.id.bgID, bgResId);
            }

            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            // Screen diagonal in inches, used to scale up on tablets
            double screenInches = Math.sqrt(Math.pow(metrics.widthPixels, 2) + Math.pow(metrics.heightPixels, 2)) / metrics.densityDpi;

            // Example: 1080x1920 px at 480 dpi gives about 4.6 inches, so density stays 2.0;
            // 1600x2560 at 320 dpi gives about 9.4 inches, so density 2.0 becomes 4.0.
            float density = metrics.density;
            if (screenInches > 9) {
                density *= 2f;
            } else if (screenInches > 6) {
                density *= 1.5f;
            }

            // The time canvas is 175 by 50 dp; at density 2.0 it is 350x100 px, and the text size
            // below becomes 96 px.
            Bitmap timeBitmap = Bitmap.createBitmap((int) (175 * density + 0.5f), (int) (50 * density + 0.5f), Bitmap.Config.ARGB_4444);
            Canvas tCan = new Canvas(timeBitmap);
            Paint tPaint = new Paint();
            // "fontName" is an asset path; the same typeface serves the time, date and temperature
            // bitmaps.
            Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), sharedpreferences.getString("fontName", ""));

            tPaint.setAntiAlias(true);
            tPaint.setSubpixelText(true);
            tPaint.setTypeface(typeface);
            tPaint.setStyle(Paint.Style.FILL);
            // Color.parseColor throws IllegalArgumentException on a malformed string, so the
            // stored design color must parse.
            tPaint.setColor(Color.parseColor(sharedpreferences.getString("designColor", getString(R.string.defaultDesignColor))));
            tPaint.setTextSize((int) (48 * density + 0.5f));
            tPaint.setTextAlign(Paint.Align.CENTER);
            // In 24-hour mode, hour 9 and minute 5 give "09:05". In 12-hour mode, HOUR 0 (midnight
            // or noon) shows as "12", and hour 3 minute 7 gives "3:07" without a leading zero.
            String textTimer = (is24HourMode(getApplicationContext()) ? (calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) : (calendar.get(Calendar.HOUR) == 0) ? "12" : String.valueOf(calendar.get(Calendar.HOUR))) + ":";
            textTimer = (calendar.get(Calendar.MINUTE) < 10 ? textTimer + "0" : textTimer) + String.valueOf(calendar.get(Calendar.MINUTE));

            // In 12-hour mode the time is centred at 77 dp to leave room for the suffix; in
            // 24-hour mode there is no suffix, so it is centred at 87 dp.
            if (!is24HourMode(getApplicationContext())) {

                Rect bound1 = new Rect();
                tPaint.getTextBounds(textTimer, 0, textTimer.length(), bound1);
                Rect bound2 = new Rect();
                String amPmValue = (calendar.get(Calendar.AM_PM) == 0) ? AM : PM;
                tCan.drawText(textTimer,
                        (int) (77 * density + 0.5f),
                        47 * density + 0.5f,
                        tPaint);
                // The suffix starts 3 dp right of the time's right edge, which is the centre plus
                // half the measured width. Its baseline is raised by the time height minus the
                // suffix height so the tops line up; for example, heights of 70 and 20 px lift it
                // by 50 px.
                tPaint.setTextSize((int) (14 * density + 0.5f));
                tPaint.getTextBounds(amPmValue, 0, amPmValue.length(), bound2);
                tPaint.setTextAlign(Paint.Align.LEFT);
                tCan.drawText(
                        amPmValue,
                        (int) (77 * density + 0.5f) + bound1.width() / 2 + (3 * density + 0.5f),
                        47 * density + 0.5f - bound1.height() + bound2.height(), tPaint);
            } else
                tCan.drawText(textTimer,
                        (int) (87 * density + 0.5f),
                        47 * density + 0.5f,
                        tPaint);

            views.setImageViewBitmap(R.id.timeI, timeBitmap);

            // The date is drawn at 12 dp text size, left-aligned, with its baseline on the bottom
            // edge of a 10 dp high canvas.
            Bitmap dateBitmap = Bitmap.createBitmap((int) (82 * density + 0.5f), (int) (10 * density + 0.5f), Bitmap.Config.ARGB_4444);
            Canvas dCan = new Canvas(dateBitmap);
            Paint dPaint = new Paint();

            dPaint.setAntiAlias(true);
            dPaint.setSubpixelText(true);
            dPaint.setTypeface(typeface);
            dPaint.setTextSize(12 * density + 0.5f);
            dPaint.setColor(Color.parseColor(sharedpreferences.getString("designColor", getString(R.string.defaultDesignColor))));
            dPaint.setTextAlign(Paint.Align.LEFT);
            dCan.drawText(dateFormat.format(calendar.getTime()), 0,
                    (int) (10 * density + 0.5f)
                    , dPaint);
            views.setImageViewBitmap(R.id.dateI, dateBitmap);

            Bitmap tempBitmap = Bitmap.createBitmap((int) (90 * density + 0.5f), (int) (25 * density + 0.5f), Bitmap.Config.ARGB_4444);
            Canvas wCan = new Canvas(tempBitmap);
            Paint wPaint = new Paint();

            wPaint.setAntiAlias(true);
            wPaint.setSubpixelText(true);
            wPaint.setTypeface(typeface);
            wPaint.setTextSize(26 * density + 0.5f);
            wPaint.setColor(Color.parseColor(sharedpreferences.getString("designColor", getString(R.string.defaultDesignColor))));
            wPaint.setTextAlign(Paint.Align.LEFT);
            // The temperature text comes from "designtempvalue"; when that key is absent the empty
            // string leaves the bitmap blank.
            wCan.drawText(sharedpreferences.getString("designtempvalue",""), 0,
                    (int) (23 * density + 0.5f),
                    wPaint);

            views.setImageViewBitmap(R.id.tempI, tempBitmap);

            // The weather icon name is the image prefix plus the stored icon suffix, defaulting to
            // "_01d". If a drawable with that name exists, the icon is shown; otherwise the view
            // is hidden.
            int iconID = getResources().getIdentifier(
                    sharedpreferences.getString("designIMGPrefix", "") + sharedpreferences.getString("designtempicon", "_01d"),
                    "drawable",
                    getPackageName());
            Log.d("click",sharedpreferences.getString("designIMGPrefix", "") + sharedpreferences.getString("designtempicon", "_01d") + "  " +String.valueOf(iconID));
            if (iconID > 0) {
                views.setViewVisibility(R.id.imageWeather, View.VISIBLE);
                // A mask value of "none" uses the drawable as it is; any other value is taken as a
                // color string and tints the icon through createMaskBitmap.
                if (sharedpreferences.getString("designColorMaxPrefix", "").equalsIgnoreCase("none"))
                    views.setImageViewResource(R.id.imageWeather,
                            iconID
                    );
                else
                    views.setImageViewBitmap(R.id.imageWeather,
                            createMaskBitmap(iconID, sharedpreferences.getString("designColorMaxPrefix", ""))
                    );
            } else views.setViewVisibility(R.id.imageWeather, View.INVISIBLE);

            // The info and refresh icons use the same prefix with fixed suffixes; unlike the
            // weather icon, their visibility is left unchanged when the drawable is missing.
            iconID = getResources().getIdentifier(
                    sharedpreferences.getString("designIMGPrefix", "") + "_info",
                    "drawable",
                    getPackageName());

            if (iconID > 0) {
                if (sharedpreferences.getString("designColorMaxPrefix", "").equalsIgnoreCase("none"))
                    views.setImageViewResource(R.id.InfoImage,
                            iconID
                    );
                else
                    views.setImageViewBitmap(R.id.InfoImage,
                            createMaskBitmap(iconID, sharedpreferences.getString("designColorMaxPrefix", ""))
                    );
            }

            iconID = getResources().getIdentifier(
                    sharedpreferences.getString("designIMGPrefix", "") + "_refresh",
                    "drawable",
                    getPackageName());
            if (iconID > 0) {
                if (sharedpreferences.getString("designColorMaxPrefix", "").equalsIgnoreCase("none"))
                    views.setImageViewResource(R.id.imageRefresh,
                            iconID
                    );
                else
                    views.setImageViewBitmap(R.id.imageRefresh,
                            createMaskBitmap(iconID, sharedpreferences.getString("designColorMaxPrefix", ""))
                    );
            }

            // The tap is broadcast back to ClockWidget with the WIDGET_BUTTON action, and
            // onReceive then starts a weather fetch. FLAG_UPDATE_CURRENT reuses one pending intent
            // and refreshes its extras.
            Intent buttonIntent = new Intent(WIDGET_BUTTON, null, getApplicationContext(), ClockWidget.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), 0, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.imageRefresh, pendingIntent);


            Intent configIntent = new Intent(getApplicationContext(), MainActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extras do not count when PendingIntents are matched; setting the intent's own URI
            // form as its data makes this intent distinct from other intents for MainActivity.
            configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent configPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Every tap target except the refresh icon opens MainActivity.
            views.setOnClickPendingIntent(R.id.InfoImage, configPendingIntent);
            views.setOnClickPendingIntent(R.id.timeI, configPendingIntent);
            views.setOnClickPendingIntent(R.id.dateI, configPendingIntent);
            views.setOnClickPendingIntent(R.id.tempI, configPendingIntent);
            views.setOnClickPendingIntent(R.id.imageWeather, configPendingIntent);

            final AppWidgetManager mgr = AppWidgetManager.getInstance(this);
            final ComponentName cn = new ComponentName(this, ClockWidget.class);
            // Updating by component name applies these views to every instance of this provider.
            mgr.updateAppWidget(cn, views);

        }

        /**
         * Returns a copy of the icon in one solid color, or null for a non-positive id. A canvas
         * the size of the icon is filled with the color, then the icon is drawn over it with
         * DST_IN, so the color stays only where the icon is opaque, scaled by its alpha.
         */
        public Bitmap createMaskBitmap(int drawable, String color) {
            if (drawable > 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable);

                Bitmap lImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
                lImage.eraseColor(Color.parseColor(color));
                Bitmap finalImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);


                Canvas canvas = new Canvas(finalImage);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(false);
                Matrix matrix = new Matrix();
                matrix.postScale((float) bitmap.getWidth() / lImage.getWidth(), (float) bitmap.getHeight() / lImage.getHeight());


                canvas.drawBitmap(lImage, matrix, paint);
                Matrix matrix2 = new Matrix();

                // Keep the solid color only where the icon is opaque
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                // With DST_IN, each result pixel is the solid color multiplied by the icon's alpha
                // at that pixel.
                canvas.drawBitmap(bitmap, matrix2, paint);

                // Only finalImage is returned, so both source bitmaps are recycled here.
                if (bitmap != null)
                    bitmap.recycle();

                if (lImage != null)
                    lImage.recycle();

                return finalImage;
            } else return null;
        }

        @SuppressLint("DefaultLocale")
        private void reinit() {

            // Uses the default locale; index 0 holds the AM string and index 1 the PM string.
            DateFormatSymbols symbols = new DateFormatSymbols();

            final String[] amPmStrings = symbols.getAmPmStrings();

            // A new Calendar takes the current default timezone, so the redraw after a timezone
            // change shows local time.
            calendar = Calendar.getInstance();

            AM = amPmStrings[0].toLowerCase();
            PM = amPmStrings[1].toLowerCase();

        }
    }

    /**
     * Reflects the user's system 12/24-hour setting and is checked again on every redraw.
     */
    private static boolean is24HourMode(final Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    /**
     * Static so that the provider and the service share one store and editor; assigned in
     * onEnabled, onDisabled and update.
     */
    public static SharedPreferences sharedpreferences;
    public static SharedPreferences.Editor editor;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * The same action string is put into the refresh button's pending intent and matched in
     * onReceive.
     */
    public static String WIDGET_BUTTON = "android.appwidget.action.WIDGET_BUTTON";
    /**
     * super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
     * onDisabled; only the refresh action additionally starts a weather fetch with this instance
     * as the callback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (WIDGET_BUTTON.equals(intent.getAction())) {
            new WeatherAsyncTaskHelper(context, this);
        }
    }

    /**
     * Starts a weather fetch from outside the widget, using the context and provider stored by
     * onEnabled.
     */
    public static void refreshWeather() {
        new WeatherAsyncTaskHelper(mContext, thisClock);
    }


    /**
     * commit writes synchronously, so the flag is stored before the service is started or stopped.
     */
    private void setWidgetActive(boolean active) {
        editor.putBoolean("widgetactive", active);
        editor.commit();
    }
}
