/*
 * Turns one current-weather answer string into a Weather by checking its status code first, then
 * copying fields from the top level and its "sys", "main", "weather", "wind" and "clouds" objects.
 * Any needed field that is absent throws JSONException before the return, so a successful answer
 * is either read in full or rejected.
 */
package com.callanix.widget.parsers;

import com.callanix.widget.models.Weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads OpenWeatherMap's current-weather answer.
 */
public class JSONWeatherParser {

    /**
     * An answer whose "cod" is not 200, such as {"cod":"404","message":"city not found"}, gives a
     * Weather without a location.
     */
    public static Weather getWeather(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        Weather weather = new Weather();
        // optInt gives 0 for a missing "cod" and parses numeric strings, so 200 and "200" both
        // pass.
        if (json.optInt("cod") != 200) {
            return weather;
        }
        JSONObject sys = json.getJSONObject("sys");
        JSONObject main = json.getJSONObject("main");
        // Only the first condition is read; an empty array throws.
        JSONObject condition = json.getJSONArray("weather").getJSONObject(0);
        weather.location = new Weather.Location(json.getString("name"), sys.getString("country"),
                sys.getLong("sunrise"), sys.getLong("sunset"));
        weather.currentCondition = new Weather.CurrentCondition(condition.getString("description"),
                condition.getString("icon"), main.getInt("pressure"), main.getInt("humidity"));
        weather.temperature = new Weather.Temperature((float) main.getDouble("temp"));
        weather.wind = new Weather.Wind((float) json.getJSONObject("wind").getDouble("speed"));
        weather.clouds = new Weather.Clouds(json.getJSONObject("clouds").getInt("all"));
        return weather;
    }
}
