package com.avast.android.utils.math;

/**
 * Utilities for few common geo methods
 */
public final class GeoUtils {

    /**
     * To convert decimal degrees to radians, multiply the number of decimal degrees
     * by pi and divide by 180.
     */
    public static final double DEG_2_RAD = Math.PI / 180;

    /**
     * To convert radians to decimal degrees, multiply the number of radians
     * by 180 and divide by pi.
     */
    public static final double RAD_2_DEG = 180 / Math.PI;

    /**
     * The approximate radius for the earth.
     */
    public static final float ERAD = 6371000;

    private GeoUtils() {
        // class not instantiable
    }

    /**
     * Calculates the distance from one point coordinates to another.
     * The distance is returned in meters.
     *
     * @param lat1 The latitude of the first point
     * @param lng1 The longitude of the first point
     * @param lat2 The latitude of the second point
     * @param lng2 The longitude of the second point
     * @return the distance between two points in meters.
     */
    public static int getDistance(Double lat1, Double lng1, Double lat2, Double lng2) {

        // A null or exactly zero coordinate counts as unknown and yields 0, so points on the
        // equator or prime meridian always give 0.
        if ((lat1 == null) || (lng1 == null) || (lat2 == null) || (lng2 == null) || lat1 == 0 || lng1 == 0 || lat2 == 0 || lng2 == 0) {
            return 0;
        }

        lat1 = lat1 * DEG_2_RAD;
        lng1 = lng1 * DEG_2_RAD;
        lat2 = lat2 * DEG_2_RAD;
        lng2 = lng2 * DEG_2_RAD;

        // Spherical law of cosines on a sphere of radius ERAD; rounding can push the acos argument
        // just above 1 and give NaN.
        final double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) +
                Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1)) * ERAD;

        // NaN or a non-positive result is reported as 0.
        if ((!Double.isNaN(d)) && (d > 0)) {
            return (int) Math.round(d);
        } else {
            return 0;
        }
    }

    /**
     * Given an origin point on earth, bearing (angle from North), and the distance,
     * returns the new destination point.
     *
     * @param latitude  starting latitude [deg]
     * @param longitude starting longitude [deg]
     * @param bearing   bearing, azimuth [deg]
     * @param distance  distance to the target point [m]
     * @return target point [deg deg]
     */
    public static double[] getPointProjection(double latitude, double longitude, double bearing, double distance) {
        // radians
        latitude *= DEG_2_RAD;
        longitude *= DEG_2_RAD;
        bearing *= DEG_2_RAD;

        // Angular distance in radians; 6371 m gives about 0.001 rad.
        double rad = distance / ERAD;
        double lat = Math.asin(Math.sin(latitude) * Math.cos(rad) +
                Math.cos(latitude) * Math.sin(rad) * Math.cos(bearing));
        // Longitude is not normalized, so the result can fall outside -180 to 180 degrees.
        double lon = longitude + Math.atan2(Math.sin(bearing) * Math.sin(rad) * Math.cos(latitude),
                Math.cos(rad) - Math.sin(latitude) * Math.sin(lat));

        // Returned as {latitude, longitude} in degrees.
        return new double[] {lat * RAD_2_DEG, lon * RAD_2_DEG};
    }
}
