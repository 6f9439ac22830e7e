/*
 * Plain holder for one parsed weather answer. The parser creates an empty Weather and fills its
 * five public fields only when the answer succeeded, so otherwise all of them stay null together.
 * The nested value classes are immutable and keep the answer's units and codes as read; no
 * conversion happens here.
 */
package com.callanix.widget.models;

/**
 * Current weather of one place, as JSONWeatherParser reads it from the weather server's answer.
 * location stays null when the answer names no place (an unknown city).
 */
public class Weather {

    /**
     * Test location for null before any other field, because a failed answer leaves
     * currentCondition, temperature, wind and clouds null as well.
     */
    public Location location;
    public CurrentCondition currentCondition;
    public Temperature temperature;
    public Wind wind;
    public Clouds clouds;

    public static class Location {
        private final String city, country;
        // Seconds since the epoch
        private final long sunrise, sunset;

        public Location(String city, String country, long sunrise, long sunset) {
            this.city = city;
            this.country = country;
            this.sunrise = sunrise;
            this.sunset = sunset;
        }

        public String getCity() { return city; }
        public String getCountry() { return country; }
        public long getSunrise() { return sunrise; }
        public long getSunset() { return sunset; }
    }

    public static class CurrentCondition {
        /**
         * Copied unchanged from the first "weather" entry's "description" and "icon" strings.
         */
        private final String descr, icon;
        /**
         * Taken from the answer's "main" object, not from the condition entry.
         */
        private final int pressure, humidity;

        public CurrentCondition(String descr, String icon, int pressure, int humidity) {
            this.descr = descr;
            this.icon = icon;
            this.pressure = pressure;
            this.humidity = humidity;
        }

        public String getDescr() { return descr; }
        public String getIcon() { return icon; }
        public int getPressure() { return pressure; }
        public int getHumidity() { return humidity; }
    }

    public static class Temperature {
        // Kelvin
        private final float temp;

        public Temperature(float temp) { this.temp = temp; }

        public float getTemp() { return temp; }
    }

    public static class Wind {
        // Metres per second
        private final float speed;

        public Wind(float speed) { this.speed = speed; }

        public float getSpeed() { return speed; }
    }

    public static class Clouds {
        // Cloudiness in percent
        private final int perc;

        public Clouds(int perc) { this.perc = perc; }

        public int getPerc() { return perc; }
    }
}
