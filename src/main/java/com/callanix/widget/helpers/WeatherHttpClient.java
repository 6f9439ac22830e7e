/*
 * Downloads weather text and icon bytes over HTTP from OpenWeatherMap. getWeatherData first makes
 * sure the shared Constants.APIKeys list is filled and shuffled. It then picks one key at random
 * for the APPID parameter, reads the response as text and returns it to the caller for parsing.
 * getImage fetches raw bytes for an icon code. Both methods swallow every error, print it, and
 * fall back to null or partial text, so callers must check the result.
 */
package com.callanix.widget.helpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class WeatherHttpClient {


    private static String BASE_URL = "http://api.openweathermap.org/data/2.5/weather?q=";
    private static String IMG_URL = "http://openweathermap.org/img/w/";

    public String getWeatherData(String location) {
        HttpURLConnection con = null;
        InputStream is = null;
        StringBuffer buffer = null;
        // nextInt(32) gives 0 to 31, matching the 32 keys added by populateAndShuffleAPIKeys, so
        // the index is always in range.
        int randKey = new Random().nextInt(32);

        try {
            populateAndShuffleAPIKeys();

            // The location is URL-encoded, so a city like "New York" is sent as New+York.
            con = (HttpURLConnection) (new URL(BASE_URL + URLEncoder.encode(location, "UTF-8") + "&APPID=" + Constants.APIKeys.get(randKey))).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            // The connect timeout is 70,000 ms, or 70 seconds, and no read timeout is set.
            con.setConnectTimeout(70000);
            con.connect();

            // Let's read the response
            buffer = new StringBuffer();
            is = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // Lines are rejoined with CRLF because readLine strips line endings.
            while ((line = br.readLine()) != null)
                buffer.append(line + "\r\n");

            is.close();
            con.disconnect();
            return buffer.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Throwable t) {
            }
            try {
                con.disconnect();
            } catch (Throwable t) {
            }
        }

        // On failure after connecting, whatever was read so far is returned
        if (buffer == null) {
            return null;
        }
        return buffer.toString();
    }

    public byte[] getImage (String code) {
        HttpURLConnection con = null ;
        InputStream is = null;
        try {
            con = (HttpURLConnection) ( new URL(IMG_URL + code)).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.connect();

            // Let's read the response
            is = con.getInputStream();
            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int count;
            while ( (count = is.read(buffer)) != -1)
                baos.write(buffer, 0, count);

            return baos.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try { is.close(); } catch (Throwable t) {}
            try { con.disconnect(); } catch (Throwable t) {}
        }

        // Reached only after an error.
        return null;
    }

    public void populateAndShuffleAPIKeys () {
        // The null check fills and shuffles the list once per process, so later calls leave its
        // order unchanged.
        if (Constants.APIKeys == null) {
            Constants.APIKeys = new ArrayList<>();
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_01");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_02");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_03");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_04");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_05");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_06");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_07");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_08");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_09");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_10");

            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_11");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_12");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_13");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_14");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_15");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_16");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_17");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_18");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_19");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_20");

            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_21");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_22");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_23");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_24");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_25");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_26");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_27");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_28");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_29");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_30");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_31");
            Constants.APIKeys.add("YOUR_OPENWEATHERMAP_API_KEY_32");

            // The shuffle here and the random index in getWeatherData spread requests over the
            // keys.
            Collections.shuffle(Constants.APIKeys);
        }
    }
}
