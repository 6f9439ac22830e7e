/*
 * Fetches current weather for the city stored under DESIGN_CITY and writes the result into
 * MyPrefs. Each constructor starts a JSONWeatherTask at once. Its background step checks
 * connectivity, downloads through WeatherHttpClient and parses with JSONWeatherParser. Its
 * UI-thread step stores the icon, the raw temperature and a formatted string, then calls the
 * optional RefreshInterface. The static preferences and editor are shared by all instances, and
 * each new helper replaces them.
 */
package com.callanix.widget.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.callanix.widget.R;
import com.callanix.widget.models.Weather;
import com.callanix.widget.parsers.JSONWeatherParser;

import org.json.JSONException;

public class WeatherAsyncTaskHelper {

    public static SharedPreferences sharedpreferences;
    public static SharedPreferences.Editor editor;
    public Context context;

    /**
     * Called after results are committed, so the listener reads the new values.
     */
    public interface RefreshInterface {
        void OnRefreshFinish(Context ctx);
    }

    RefreshInterface mListener = null;


    public WeatherAsyncTaskHelper(Context pContext) {
        context = pContext;
        mListener = null;

        sharedpreferences = context.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        JSONWeatherTask task = new JSONWeatherTask();
        // An unset city is passed on as an empty string.
        task.execute(sharedpreferences.getString(Constants.DESIGN_CITY, ""));
    }

    public WeatherAsyncTaskHelper(Context pContext, RefreshInterface pListener) {
        context = pContext;
        mListener = pListener;

        sharedpreferences = context.getSharedPreferences(Constants.MY_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        JSONWeatherTask task = new JSONWeatherTask();
        task.execute(sharedpreferences.getString(Constants.DESIGN_CITY, ""));
    }


    public class JSONWeatherTask extends AsyncTask<String, Void, Weather> {

        @Override
        protected Weather doInBackground(String... temp) {
            Weather weather = null;
            try {
                if (isOnline(context)) {
                    weather = JSONWeatherParser.getWeather(new WeatherHttpClient().getWeatherData(temp[0]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return weather;
        }

        @Override
        protected void onPostExecute(Weather weather) {
            super.onPostExecute(weather);

            try {
                if (weather != null) {
                    // A parsed result without a location writes nothing and does not call the
                    // listener.
                    if (weather.location == null) {

                    } else {
                        editor.putString(Constants.DESIGN_TEMP_ICON, "_" + weather.currentCondition.getIcon());

                        // The raw value is stored as Kelvin, as the converters treat it.
                        editor.putFloat(Constants.DESIGN_TEMP_VALUE_FLOAT, weather.temperature.getTemp());
                        // The scale defaults to C, "K" shows Kelvin, and any other value shows
                        // Fahrenheit. The (int) cast truncates, so 26.85 shows as "26°C".
                        if (sharedpreferences.getString(Constants.DESIGN_TEMP_SCALE, "C").equalsIgnoreCase("C")) {
                            editor.putString(Constants.DESIGN_TEMP_VALUE_STRING, String.valueOf((int) TemperatureScalesConverter.kelvinToCelsius(weather.temperature.getTemp())) + "°C");
                        } else if (sharedpreferences.getString(Constants.DESIGN_TEMP_SCALE, "C").equalsIgnoreCase("K")){
                            editor.putString(Constants.DESIGN_TEMP_VALUE_STRING, String.valueOf((int) weather.temperature.getTemp()) + "°K");
                        } else {
                            editor.putString(Constants.DESIGN_TEMP_VALUE_STRING, String.valueOf((int) TemperatureScalesConverter.kelvinToFahrenheit(weather.temperature.getTemp())) + "°F");
                        }

                        // commit writes synchronously, so the values are saved before the listener
                        // runs.
                        editor.commit();

                        if (mListener != null) {
                            mListener.OnRefreshFinish(context);
                        }
                    }
                } else {
                    // Being offline, a failed fetch and a failed parse all land here.
                    editor.putString(Constants.DESIGN_TEMP_VALUE_STRING, context.getString(R.string.noDataValue));
                    editor.putString(Constants.DESIGN_TEMP_ICON, "");
                    editor.commit();

                    if (mListener != null) {
                        mListener.OnRefreshFinish(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
