/*
 * Converts degrees to radians; 180 gives Math.PI.
 */
package com.garlera.utility;

public class MapUtility {

    public static double deg2rad(double deg) {
        return deg * Math.PI / 180.0;
    }
}
