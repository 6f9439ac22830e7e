/*
 * Weather-lookup screen that also configures a home-screen clock widget: the user types a city, a
 * background task fetches and parses its current weather, and the result is shown as a nine-row
 * table and stored in the "MyPrefs" shared preferences for the widget to read. The task, the three
 * scale buttons and the native-ad callback share the weather field, the one preferences editor and
 * the table container, so each of them clears and rebuilds the table. The temperature is kept as a
 * raw Kelvin float plus a formatted string in the chosen scale, and leaving the screen broadcasts
 * a widget update so placed widgets pick up the newest values.
 */
package com.callanix.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callanix.widget.customComponents.AutoResizeTextView;
import com.callanix.widget.customComponents.ClockWidget;
import com.callanix.widget.helpers.AlarmService;
import com.callanix.widget.helpers.FireInterstitalOnStartHelper;
import com.callanix.widget.helpers.TemperatureScalesConverter;
import com.callanix.widget.helpers.WeatherHttpClient;
import com.callanix.widget.models.Weather;
import com.callanix.widget.parsers.JSONWeatherParser;
import com.callanix.widget.parsers.SettingsParser;
import com.callanix.widget.start.AdHelper;
import com.callanix.widget.start.ConsentAds;
import com.callanix.widget.start.StartActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Hosts the weather table and ad slots and receives ad-loaded and consent-changed callbacks from
 * the ad helper and the consent dialog.
 */
public class MainActivity extends Activity implements AdHelper.AdsListener, ConsentAds.ConsentListener {
    Typeface font;
    /**
     * Written by the background task and read by nativeLoaded, so an ad that arrives after a
     * successful lookup can rebuild the table with the same data.
     */
    Weather weather;
    TextView infoT, celziusT, kelvinT, faranhT;
    /**
     * One editor is created in onCreate and reused everywhere; values staged by one path are
     * written by whichever commit runs next.
     */
    public SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RelativeLayout adView, refreshR;
    ProgressBar progressBar;
    EditText cityEditText;
    View nativeAd;
    TextView cityLabelT, temperatureScalesT;
    AutoResizeTextView designsT;
    LinearLayout tempDataContainerL, designsL;
    boolean finish = false;
    /**
     * Static flag that is true while this screen is in front: set in onCreate and onResume,
     * cleared in onStop and when the designs screen is opened.
     */
    public static boolean IN_MAIN_ACTIVITY = false;
    /**
     * Set to true only by the refresh button and the keyboard's done action, read once in
     * onPostExecute to decide whether to request the refresh interstitial, then reset.
     */
    boolean isRefreshButton = false, onBackClicked=false;

    /**
     * The flag is set before super.onResume so it already holds when the ad helper is asked to
     * reload on return from another screen.
     */
    @Override
    public void onResume() {
        IN_MAIN_ACTIVITY = true;
        super.onResume();
        AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
    }

    /**
     * Cleared on stop rather than on pause, so the flag stays true while a dialog covers the
     * screen.
     */
    @Override
    protected void onStop() {
        IN_MAIN_ACTIVITY = false;
        super.onStop();
    }

    /**
     * Builds the screen in a fixed order: ads and settings, image loader, views and listeners,
     * preferences, fonts, restored city and scale, then an initial lookup if a city was saved.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        IN_MAIN_ACTIVITY = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdHelper.getInstance(this).addAdMobBanner((RelativeLayout) findViewById(R.id.adView));

        // Failures while loading settings are caught and ignored so the screen still builds with
        // whatever defaults apply.
        SettingsParser sp = new SettingsParser(getApplicationContext());
        try {
            sp.loadSettings();
        } catch (Exception e) {
        }

        // The ad layout is inflated detached and hidden, so the table can hold it from the first
        // lookup and nativeLoaded can fill it later.
        LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nativeAd = vi.inflate(R.layout.native_main, null);
        nativeAd.setVisibility(View.GONE);

        // Disk caching plus RGB_565 bitmaps, which use two bytes per pixel instead of four, and a
        // weak memory cache keep image memory low; the global loader is initialised again on each
        // create.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory().build();
        ImageLoader.getInstance().init(config);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tempDataContainerL = (LinearLayout) findViewById(R.id.tempDataContainerL);
        refreshR = (RelativeLayout) findViewById(R.id.refreshR);
        refreshR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty city field makes the refresh button do nothing; otherwise the
                // interstitial is requested at click time and the flag lets onPostExecute request
                // it again after the load.
                if (cityEditText.getText().toString().length() > 0) {
                    isRefreshButton = true;
                    loadTemperatureData();
                    AdHelper.getInstance(MainActivity.this).showInterstitalForActionName("onRefresh");
                }
            }
        });
        adjustPrivacyPolicyText();

        designsL = (LinearLayout) findViewById(R.id.designsL);
        designsL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // show all clock designs activity
                Intent intent = new Intent(MainActivity.this, AllDesignsActivity.class);
                startActivity(intent);
                IN_MAIN_ACTIVITY = false;
            }
        });

        // Private preferences file shared with the widget; it holds the city, scale, formatted
        // temperature, raw temperature and icon name.
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        FireInterstitalOnStartHelper.getInstance().onActivityCreate(getApplicationContext(), sharedPreferences);
        editor = sharedPreferences.edit();

        // Start AlarmService Helper
        if (sharedPreferences.getBoolean("firsttimerun", true)) {
            // Runs only while "firsttimerun" is missing or true, so the alarm is started once and
            // the flag is committed as false right after.
            AlarmService alarm = new AlarmService(MainActivity.this);
            alarm.startAlarm();
            editor.putBoolean("firsttimerun", false);
            editor.commit();
        }

        // The banner container is the same one passed to addAdMobBanner above and is forced
        // visible here.
        adView = (RelativeLayout) findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);

        // One asset typeface is loaded and applied to every label and to the input field below.
        font = Typeface.createFromAsset(getApplicationContext().getAssets(), "appFont.ttf");

        cityLabelT = (TextView) findViewById(R.id.cityLabelT);
        temperatureScalesT = (TextView) findViewById(R.id.temperatureScalesT);
        designsT = (AutoResizeTextView) findViewById(R.id.designsT);
        celziusT = (TextView) findViewById(R.id.celziusT);
        kelvinT = (TextView) findViewById(R.id.kelvinT);
        faranhT = (TextView) findViewById(R.id.faranhT);
        infoT = (TextView) findViewById(R.id.infoT);
        cityEditText = (EditText) findViewById(R.id.cityEditText);
        cityEditText.setSingleLine(true);

        cityLabelT.setTypeface(font);
        temperatureScalesT.setTypeface(font);
        designsT.setTypeface(font);
        celziusT.setTypeface(font);
        kelvinT.setTypeface(font);
        faranhT.setTypeface(font);
        infoT.setTypeface(font);
        cityEditText.setTypeface(font);

        // Restores the last city so the lookup at the end of onCreate can run without input.
        cityEditText.setText(sharedPreferences.getString("designcity", ""));

        // set temperature scale button background
        if (sharedPreferences.getString("designtempscale", "C").equalsIgnoreCase("C")) {
            // Highlights the stored scale: "C" or no value selects Celsius, "K" selects Kelvin,
            // and any other stored string, compared case-insensitively, falls through to
            // Fahrenheit.
            celziusT.setTextColor(Color.parseColor("#133656"));
            celziusT.setBackgroundResource(R.drawable.scale_sel);
        } else if (sharedPreferences.getString("designtempscale", "C").equalsIgnoreCase("K")) {
            kelvinT.setTextColor(Color.parseColor("#133656"));
            kelvinT.setBackgroundResource(R.drawable.scale_sel);
        } else {
            faranhT.setTextColor(Color.parseColor("#133656"));
            faranhT.setBackgroundResource(R.drawable.scale_sel);
        }


        // Each scale button acts only when a city is typed and the scale actually changes; it
        // restyles the buttons, rewrites the formatted value from the stored Kelvin float,
        // commits, and reloads without the refresh flag.
        celziusT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cityEditText.getText().toString().length() > 0) {
                    if (!sharedPreferences.getString("designtempscale", "C").equalsIgnoreCase("C")) {
                        resetScaleButton();
                        celziusT.setTextColor(Color.parseColor("#133656"));
                        celziusT.setBackgroundResource(R.drawable.scale_sel);
                        editor.putString("designtempscale", "C");
                        // The cast to int truncates toward zero, so a converted 20.9 shows as
                        // "20°C" and a converted -3.7 as "-3°C"; with no stored float the default
                        // 0 is converted.
                        editor.putString("designtempvalue", String.valueOf((int) TemperatureScalesConverter.kelvinToCelsius(sharedPreferences
                                .getFloat("designtempvaluefloat", 0))) + "°C");
                        editor.commit();
                        isRefreshButton = false;
                        loadTemperatureData();
                    }
                }
            }
        });

        kelvinT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cityEditText.getText().toString().length() > 0) {
                    if (!sharedPreferences.getString("designtempscale", "C").equalsIgnoreCase("K")) {
                        resetScaleButton();
                        kelvinT.setTextColor(Color.parseColor("#133656"));
                        kelvinT.setBackgroundResource(R.drawable.scale_sel);
                        editor.putString("designtempscale", "K");
                        // Kelvin needs no conversion: the stored float is only truncated, so 293.8
                        // shows as "293°K".
                        editor.putString("designtempvalue", String.valueOf((int) sharedPreferences.getFloat("designtempvaluefloat", 0)) + "°K");
                        editor.commit();
                        isRefreshButton = false;
                        loadTemperatureData();
                    }
                }
            }
        });

        faranhT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cityEditText.getText().toString().length() > 0) {
                    if (!sharedPreferences.getString("designtempscale", "C").equalsIgnoreCase("F")) {
                        resetScaleButton();
                        faranhT.setTextColor(Color.parseColor("#133656"));
                        faranhT.setBackgroundResource(R.drawable.scale_sel);
                        editor.putString("designtempscale", "F");
                        // Same truncation as the Celsius button, applied to the Fahrenheit
                        // conversion of the stored Kelvin value.
                        editor.putString("designtempvalue", String.valueOf((int) TemperatureScalesConverter.kelvinToFahrenheit(sharedPreferences.getFloat(
                                "designtempvaluefloat", 0))) + "°F");
                        editor.commit();
                        isRefreshButton = false;
                        loadTemperatureData();
                    }
                }
            }
        });

        // Any editor action clears the table and shows a hint; only the done action starts a
        // lookup.
        cityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // on "done", hide keyboard and load weather data from server
                if (cityEditText.getText().toString().length() == 0) {
                    tempDataContainerL.removeAllViews();
                    infoT.setVisibility(View.VISIBLE);
                    infoT.setText(getString(R.string.typeyourCityHint));
                } else {
                    tempDataContainerL.removeAllViews();
                    infoT.setVisibility(View.VISIBLE);
                    infoT.setText(getString(R.string.clickRefrreshHint));
                    // Other IME actions, such as next, leave the "click refresh" hint showing and
                    // wait for the refresh button.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        isRefreshButton = true;
                        loadTemperatureData();
                    }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // of the action still runs.
                return false;
            }
        });
        // An empty restored city shows the typing hint; a saved city starts a lookup at once, with
        // no refresh interstitial afterwards.
        if (cityEditText.getText().length() == 0) {
            infoT.setVisibility(View.VISIBLE);
            infoT.setText(getString(R.string.typeyourCityHint));
        } else {
            isRefreshButton = false;
            loadTemperatureData();
        }
    }

    /**
     * Broadcasting on pause lets placed widgets redraw from the preferences this screen may have
     * just committed.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateWidget();
    }

    /**
     * A failed native ad needs no handling because its view stays hidden.
     */
    @Override
    public void nativeFailed() {
    }

    /**
     * Binds the first loaded native ad to the ad layout and, the first time its holder becomes
     * visible, rebuilds the table so the ad sits among the weather rows.
     */
    @Override
    public void nativeLoaded() {
        // Guards against a callback that arrives when the ad view was never inflated.
        if(nativeAd==null){
            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nativeAd = vi.inflate(R.layout.native_main, null);
        }
        // Only the first ad in the helper's list is shown; an empty list leaves the view as it
        // was.
        ArrayList<UnifiedNativeAd> ads = AdHelper.getInstance(this).getAdMobNativeAds();
        if (ads.size() > 0) {
            ImageView iconI = (ImageView) nativeAd.findViewById(R.id.adIcon);
            UnifiedNativeAdView nativeAdview = (UnifiedNativeAdView) nativeAd.findViewById(R.id.adHolder);
            TextView adTitle = (TextView) nativeAd.findViewById(R.id.adTitle);
            TextView adBody = (TextView) nativeAd.findViewById(R.id.adBody);
            TextView adSocial = (TextView) nativeAd.findViewById(R.id.adSocial);
            Button button = (Button) nativeAd.findViewById(R.id.adButton);

            nativeAdview.setIconView(iconI);
            UnifiedNativeAd ad = ads.get(0);
            adTitle.setText(ad.getHeadline());
            adSocial.setText(ad.getStore());
            button.setText(ad.getCallToAction());
            adBody.setText(ad.getBody());

            // The icon is bound only when the ad supplies one, so an ad without an icon keeps the
            // ImageView empty.
            if (ad.getIcon() != null)
                ((ImageView) nativeAdview.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

            nativeAdview.setHeadlineView(adTitle);
            nativeAdview.setBodyView(adBody);
            nativeAdview.setCallToActionView(button);
            nativeAdview.setNativeAd(ad);

            // The rebuild runs only when the holder was still hidden, so later callbacks just
            // rebind the ad data without touching the table.
            if (nativeAdview.getVisibility() == View.GONE) {
                nativeAdview.setVisibility(View.VISIBLE);
                if (cityEditText.getText().toString().length() > 0) {
                    if (weather != null) {
                        tempDataContainerL.removeAllViews();
                        // Same nine rows as onPostExecute; clearing the container first detaches
                        // the ad view so it can be added again, since addView requires a view with
                        // no parent.
                        for (int i = 0; i < 9; i++) {
                            LinearLayout itemView = (LinearLayout) getLayoutInflater().inflate(R.layout.temperature_table_item, null, false);
                            AutoResizeTextView tekstLabel1 = (AutoResizeTextView) itemView.findViewById(R.id.tekstLabel1);
                            AutoResizeTextView tekstLabel2 = (AutoResizeTextView) itemView.findViewById(R.id.tekstLabel2);
                            tekstLabel1.setTypeface(font);
                            tekstLabel2.setTypeface(font);
                            switch (i) {
                                case 0:
                                    tekstLabel1.setText(getString(R.string.location));
                                    tekstLabel2.setText(weather.location.getCity() + ", " + weather.location.getCountry());
                                    tekstLabel2.setMaxLines(2);
                                    break;
                                case 1:
                                    tekstLabel1.setText(getString(R.string.descriptionLabel));
                                    tekstLabel2.setText(weather.currentCondition.getDescr());
                                    break;
                                case 2:
                                    tekstLabel1.setText(getString(R.string.temperatureLabel));
                                    tekstLabel2.setText(sharedPreferences.getString("designtempvalue", ""));
                                    break;
                                case 3:
                                    tekstLabel1.setText(getString(R.string.pressureLabel));
                                    tekstLabel2.setText(String.valueOf(weather.currentCondition.getPressure()) + " hpa");
                                    break;
                                case 4:
                                    tekstLabel1.setText(getString(R.string.humidityLabel));
                                    tekstLabel2.setText(String.valueOf(weather.currentCondition.getHumidity()) + " %");
                                    break;
                                case 5:
                                    tekstLabel1.setText(getString(R.string.cloudinessLabel));
                                    tekstLabel2.setText(String.valueOf(weather.clouds.getPerc()) + " %");
                                    break;
                                case 6:
                                    tekstLabel1.setText(getString(R.string.windspeedLabel));
                                    tekstLabel2.setText(String.valueOf(weather.wind.getSpeed()) + " mps");
                                    break;
                                case 7:
                                    tekstLabel1.setText(getString(R.string.sunruseLabel));
                                    // The sunrise value is in seconds; multiplying by 1000 gives
                                    // the milliseconds Date expects, so 3600 becomes 3,600,000 ms
                                    // and prints as 01:00:00 on a device set to UTC.
                                    long timestampRise = weather.location.getSunrise();
                                    long realRise = timestampRise * 1000L;

                                    Date resultdateR = new Date(realRise);
                                    SimpleDateFormat sdfR = new SimpleDateFormat("HH:mm:ss");
                                    sdfR.setTimeZone(TimeZone.getDefault());
                                    tekstLabel2.setText(sdfR.format(resultdateR));
                                    break;
                                case 8:
                                    tekstLabel1.setText(getString(R.string.sunsetLabel));
                                    long timestampSet = weather.location.getSunset();
                                    long realset = timestampSet * 1000L;

                                    Date resultdateS = new Date(realset);
                                    SimpleDateFormat sdfS = new SimpleDateFormat("HH:mm:ss");
                                    sdfS.setTimeZone(TimeZone.getDefault());
                                    tekstLabel2.setText(sdfS.format(resultdateS));
                                    break;
                            }

                            tempDataContainerL.addView(itemView);
                            // Inserting after the fifth row, humidity at index 4, places the ad in
                            // the middle of the table.
                            if (i == 4)
                                tempDataContainerL.addView(nativeAdview);
                        }
                    }
                }

            }
        }
    }

    /**
     * Hides the keyboard, clears the table and shows the spinner, then starts the lookup; a new
     * task is created each call because an AsyncTask instance can run only once.
     */
    public void loadTemperatureData() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cityEditText.getWindowToken(), 0);
        tempDataContainerL.removeAllViews();
        infoT.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The city text is read on the UI thread here and passed in, so the background work never
        // touches the view.
        JSONWeatherTask task = new JSONWeatherTask();
        task.execute(cityEditText.getText().toString());
    }

    /**
     * Restores all three scale buttons to white text on the plain background; callers then
     * highlight the chosen one.
     */
    public void resetScaleButton() {
        kelvinT.setTextColor(Color.parseColor("#ffffff"));
        kelvinT.setBackgroundResource(R.drawable.scale);

        faranhT.setTextColor(Color.parseColor("#ffffff"));
        faranhT.setBackgroundResource(R.drawable.scale);

        celziusT.setTextColor(Color.parseColor("#ffffff"));
        celziusT.setBackgroundResource(R.drawable.scale);
    }

    /**
     * Fetches and parses weather off the UI thread and builds the table on it; it shares the
     * activity's weather field, editor and views.
     */
    public class JSONWeatherTask extends AsyncTask<String, Void, Weather> {
        @Override
        protected Weather doInBackground(String... params) {
            // Clearing the field first means an offline device or a failed fetch or parse returns
            // null, which onPostExecute shows as an internet error.
            weather = null;
            try {
                if (isOnline(MainActivity.this)) {
                    // The city is only staged in the shared editor here; it reaches disk with the
                    // next commit, which onPostExecute makes on the found and no-data paths.
                    editor.putString("designcity", params[0]);
                    WeatherHttpClient client = new WeatherHttpClient();
                    // Any exception from the HTTP client or parser is printed and swallowed,
                    // leaving the result null.
                    weather = JSONWeatherParser.getWeather(client.getWeatherData(params[0]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return weather;
        }

        @Override
        protected void onPostExecute(Weather weather) {
            super.onPostExecute(weather);
            try {
                progressBar.setVisibility(View.GONE);
                if (weather != null) {
                    if (weather.location != null) {
                        // The icon name is stored with a leading underscore in front of the icon
                        // code from the response.
                        editor.putString("designtempicon", "_" + weather.currentCondition.getIcon());
                        // The raw temperature is kept as a Kelvin float so the scale buttons can
                        // reformat it without another request; the formatted string follows the
                        // stored scale and is truncated to an int.
                        editor.putFloat("designtempvaluefloat", weather.temperature.getTemp());

                        if (sharedPreferences.getString("designtempscale", "C").equalsIgnoreCase("C"))
                            editor.putString("designtempvalue", String.valueOf((int) TemperatureScalesConverter.kelvinToCelsius(weather.temperature.getTemp())) + "°C");
                        else if (sharedPreferences.getString("designtempscale", "C").equalsIgnoreCase("K"))
                            editor.putString("designtempvalue", String.valueOf((int) weather.temperature.getTemp()) + "°K");
                        else
                            editor.putString("designtempvalue", String.valueOf((int) TemperatureScalesConverter.kelvinToFahrenheit(weather.temperature.getTemp())) + "°F");
                        editor.commit();


                        // Rows are rebuilt from scratch each time, so repeated lookups never stack
                        // old rows.
                        infoT.setVisibility(View.GONE);
                        tempDataContainerL.removeAllViews();
                        for (int i = 0; i < 9; i++) {
                            LinearLayout itemView = (LinearLayout) getLayoutInflater().inflate(R.layout.temperature_table_item, null, false);
                            AutoResizeTextView tekstLabel1 = (AutoResizeTextView) itemView.findViewById(R.id.tekstLabel1);
                            AutoResizeTextView tekstLabel2 = (AutoResizeTextView) itemView.findViewById(R.id.tekstLabel2);
                            tekstLabel1.setTypeface(font);
                            tekstLabel2.setTypeface(font);
                            switch (i) {
                                case 0:
                                    tekstLabel1.setText(getString(R.string.location));
                                    tekstLabel2.setText(weather.location.getCity() + "," + weather.location.getCountry());
                                    tekstLabel2.setMaxLines(2);
                                    break;
                                case 1:
                                    tekstLabel1.setText(getString(R.string.descriptionLabel));
                                    tekstLabel2.setText(weather.currentCondition.getDescr());
                                    break;
                                case 2:
                                    tekstLabel1.setText(getString(R.string.temperatureLabel));
                                    tekstLabel2.setText(sharedPreferences.getString("designtempvalue", ""));
                                    break;
                                case 3:
                                    tekstLabel1.setText(getString(R.string.pressureLabel));
                                    tekstLabel2.setText(String.valueOf(weather.currentCondition.getPressure()) + " hpa");
                                    break;
                                case 4:
                                    tekstLabel1.setText(getString(R.string.humidityLabel));
                                    tekstLabel2.setText(String.valueOf(weather.currentCondition.getHumidity()) + " %");
                                    break;
                                case 5:
                                    tekstLabel1.setText(getString(R.string.cloudinessLabel));
                                    tekstLabel2.setText(String.valueOf(weather.clouds.getPerc()) + " %");
                                    break;
                                case 6:
                                    tekstLabel1.setText(getString(R.string.windspeedLabel));
                                    tekstLabel2.setText(String.valueOf(weather.wind.getSpeed()) + " mps");
                                    break;
                                case 7:
                                    tekstLabel1.setText(getString(R.string.sunruseLabel));
                                    long timestampRise = weather.location.getSunrise();

                                    // Seconds to milliseconds, as for the sunrise row in
                                    // nativeLoaded; formatting uses the device's default time
                                    // zone.
                                    long realRise = timestampRise * 1000L;

                                    Date resultdateR = new Date(realRise);
                                    SimpleDateFormat sdfR = new SimpleDateFormat("HH:mm:ss");
                                    sdfR.setTimeZone(TimeZone.getDefault());
                                    tekstLabel2.setText(sdfR.format(resultdateR));
                                    break;
                                case 8:
                                    tekstLabel1.setText(getString(R.string.sunsetLabel));
                                    long timestampSet = weather.location.getSunset();
                                    long realset = timestampSet * 1000L;

                                    Date resultdateS = new Date(realset);
                                    SimpleDateFormat sdfS = new SimpleDateFormat("HH:mm:ss");
                                    sdfS.setTimeZone(TimeZone.getDefault());
                                    tekstLabel2.setText(sdfS.format(resultdateS));
                                    break;
                            }

                            tempDataContainerL.addView(itemView);
                            // The inflated ad layout's root is the ad holder that nativeLoaded
                            // adds, so both paths place the same view as the sixth child.
                            if (i == 4)
                                tempDataContainerL.addView(nativeAd);
                        }
                    } else {
                        // A response without a location clears the field and shows "city not
                        // found" but leaves the stored temperature and icon unchanged.
                        tempDataContainerL.removeAllViews();
                        infoT.setVisibility(View.VISIBLE);
                        infoT.setText(getString(R.string.cityNotFound));
                        cityEditText.setText("");
                    }
                } else {
                    // With no result the widget values are overwritten with the no-data string and
                    // an empty icon and committed, so the widget stops showing stale weather.
                    tempDataContainerL.removeAllViews();
                    infoT.setVisibility(View.VISIBLE);
                    infoT.setText(getString(R.string.internetError));
                    cityEditText.setText("");
                    editor.putString("designtempvalue", getString(R.string.noDataValue));
                    editor.putString("designtempicon", "");
                    editor.commit();
                }
                
                // The interstitial is requested only for user-started loads; onCreate and the
                // scale buttons clear the flag before loading.
                if (isRefreshButton) {
                    AdHelper.getInstance(MainActivity.this).showInterstitalForActionName("onRefresh");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
            // Reset outside the try so a failure while building the table cannot leave the flag
            // set for the next load.
            isRefreshButton = false;
        }
    }

    /**
     * Sends the standard widget-update broadcast straight to the widget provider class with the
     * ids of all its placed instances.
     */
    public void updateWidget() {

        Intent intent = new Intent(MainActivity.this, ClockWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // broadcast an update for all placed instances of the widget
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), ClockWidget.class));
        // With no widgets placed the id array is empty and the provider has nothing to redraw.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /**
     * Reports true while a network is connected or still connecting; no active network gives
     * false, and the fetch is then skipped.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        
        onBackClicked=true;
        
        super.onBackPressed();
    }

    /**
     * Underlines the privacy-policy label by adding the underline flag to its existing paint
     * flags, and makes it open the consent dialog.
     */
    private void adjustPrivacyPolicyText() {
        TextView privacyPolicy = (TextView) findViewById(R.id.privacyPolicy);
        privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true argument is passed to the consent helper each time the label is tapped.
                new ConsentAds(MainActivity.this).showMyConsentDialog(true);
            }
        });
    }

    /**
     * After consent changes the screen finishes and the start screen is relaunched with a fade, so
     * the app starts over from that screen.
     */
    @Override
    public void consentUpdated() {
        finish();
        startActivity(new Intent(MainActivity.this, StartActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
