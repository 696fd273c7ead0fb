/*
 * Converts Celsius readings to the user's chosen unit and formats them with string resources.
 */
package com.smart.clean.ui.util;

import android.content.Context;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.settings.AppSettings;

public class TemperatureUtils {

    public static float celsiusToFahrenheit(float celsius) {
        // Absolute conversion: 25 C becomes 25 * 9 / 5 + 32 = 77 F.
        return celsius * 9f / 5f + 32;
    }

    public static float toFahrenheitDelta(float celsius) {
        // Differences skip the 32 offset: a rise of 10 C is a rise of 18 F.
        return celsius * 9f / 5f;
    }

    public static String formatTemperature(Context context, float celsius, boolean isDelta) {
        AppSettings settings = new AppSettings(context);
        String unit = settings.getTempUnit();

        // Any unit other than the Celsius sign is formatted as Fahrenheit.
        if (unit.equals("\u2103")) {
            return context.getString(R.string.temperature_c_unit_fmt, celsius);
        } else {
            float fahrenheit = isDelta ? toFahrenheitDelta(celsius) : celsiusToFahrenheit(celsius);
            return context.getString(R.string.temperature_f_unit_fmt, fahrenheit);
        }
    }

}
