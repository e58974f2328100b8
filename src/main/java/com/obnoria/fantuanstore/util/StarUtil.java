/*
 * Converts a score on a 0 to 10 scale into a star rating, rounded up to the next half star.
 */
package com.obnoria.fantuanstore.util;

/**
 * 星星
 */
public class StarUtil {


    public static float formatStar(float v) {
        // Example: 7 halves to 3.5 and stays 3.5, while 7.2 halves to 3.6 and rounds up to 4.
        // Zero, negative values, NaN and anything above 10 fail every range and return 0.
        float star = v / 2;
        if (star > 0 && star <= 0.5) {
            return 0.5f;
        } else if (star > 0.5 && star <= 1) {
            return 1f;
        } else if (star > 1 && star <= 1.5) {
            return 1.5f;
        } else if (star > 1.5 && star <= 2) {
            return 2f;
        } else if (star > 2 && star <= 2.5) {
            return 2.5f;
        } else if (star > 2.5 && star <= 3) {
            return 3f;
        } else if (star > 3 && star <= 3.5) {
            return 3.5f;
        } else if (star > 3.5 && star <= 4) {
            return 4f;
        } else if (star > 4 && star <= 4.5) {
            return 4.5f;
        } else if (star > 4.5 && star <= 5) {
            return 5f;
        }
        return 0;
    }
}
