/*
 * Converts Kelvin to Fahrenheit or Celsius, so 300 K gives 26.85 °C and 80.33 °F.
 */
package com.callanix.widget.helpers;

public class TemperatureScalesConverter {
    public static float kelvinToFahrenheit (float kelvin) {
        return (float) (1.8f * (kelvin-273.15)+32);
    }

    public static float kelvinToCelsius (float kelvin) {
        return (float) (kelvin-273.15);
    }
}
