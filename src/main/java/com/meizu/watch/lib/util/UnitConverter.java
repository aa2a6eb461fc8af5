/*
 * Converts activity figures into display values: seconds to minutes, steps and height to distance,
 * meters to kilometers, and time with weight to energy. Most results are rounded to one decimal
 * place through a shared formatter.
 */
package com.meizu.watch.lib.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class UnitConverter {

    /**
     * US symbols keep a dot as the decimal separator so that Float.valueOf can parse the text
     * back; "#.0" rounds half-even, so 100 s gives 1.666… and then "1.7".
     */
    private static DecimalFormat format = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));

    /**
     * 秒 → 分
     */
    public static float toMinutes(int seconds) {
        if (seconds == 0) {
            return 0f;
        } else {
            return Float.valueOf(format.format(seconds / 60f)).floatValue();
        }
    }

    /**
     * 计算距离（单位：米）
     *
     * @param steps  步数
     * @param height 身高（单位：米）
     */
    public static int calcDistance(int steps, float height) {
        if (steps == 0 || height == 0f) {
            return 0;
        } else {
            // Uses a stride of 0.4 × height, rounded up; 1000 steps at 1.75 m give 700 m.
            return (int) Math.ceil(steps * 0.4f * height);
        }
    }

    /**
     * 米 → 千米
     */
    public static float toKilometers(int meters) {
        if (meters == 0) {
            return 0f;
        } else {
            return Float.valueOf(format.format(meters / 1000f)).floatValue();
        }
    }

    /**
     * 计算距离（单位：千米）
     *
     * @param steps  步数
     * @param height 身高（单位：米）
     */
    public static float calcDistanceKm(int steps, float height) {
        if (steps == 0 || height == 0f) {
            return 0f;
        } else {
            return Float.valueOf(format.format(steps * 0.4f * height / 1000f)).floatValue();
        }
    }

    /**
     * 计算能量
     *
     * @param weight  体重（单位：Kg）
     */
    public static float calcEnergy(int seconds, float weight) {
        // For example, 1800 s at 60 kg gives 2 × 0.5 × 60 = 60.0.
        return Float.valueOf(format.format(2f * seconds / 3600f * weight));
    }
}
