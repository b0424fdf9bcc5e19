package com.avast.android.utils.math;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Utilities for number conversions to human readable form.
 */
public final class ConvertUtils {

    /**
     * Mebibyte (MiB).
     */
    public static final long FILE_SIZE_MiB = 1024 * 1024;
    /**
     * Gibibyte (GiB).
     */
    public static final long FILE_SIZE_GiB = 1024 * 1024 * 1024;
    /**
     * Kibibyte (KiB).
     */
    public static final long FILE_SIZE_KiB = 1024;

    private ConvertUtils() {
        // class not instantiable
    }

    /**
     * Get file size in bytes as a String, formatted to use the largest units possible.<br/>
     * Example: "345 B", "99.2 KiB", "44 MiB", "9.31 GiB".
     */
    public static String getHumanReadableByteCount(long fileSize) {
        // Defaults: one decimal digit, trailing zeros trimmed, binary prefixes; 1536 gives "1.5
        // KiB", 2048 gives "2 KiB".
        return getHumanReadableByteCount(fileSize, 1, true, false);
    }

    /**
     * Formatter for distance in meters
     */
    public static String getHumanReadableDistance(double distance) {
        final double km = distance / 1000;

        // Thresholds are strict, so exactly 100 km takes the one-decimal branch: 100000 m gives
        // "100.0 km".
        if (km > 100) {
            return String.format(Locale.getDefault(), "%d km", Math.round(km));
        } else if (km > 10) {
            return String.format(Locale.getDefault(), "%.1f km", (double) Math.round(km * 10) / 10);
        } else if (km > 1) {
            return String.format(Locale.getDefault(), "%.2f km", (double) Math.round(km * 100) / 100);
        } else if (km > 0.1) {
            // Between 100 m and 1 km the value is whole meters; 523.4 m gives "523 m".
            return String.format(Locale.getDefault(), "%d m", Math.round(km * 1000));
        } else if (km > 0.01) {
            return String.format(Locale.getDefault(), "%.1f m", (double) Math.round(km * 1000 * 10) / 10);
        } else {
            // Zero and negative distances land here and are shown in meters with two decimals.
            return String.format(Locale.getDefault(), "%.2f m", (double) Math.round(km * 1000 * 100) / 100);
        }
    }

    /**
     * Get file size in bytes as a String, formatted to use the largest units possible (powers of 1024).<br/>
     * Example: "54 B", "44.6 KiB", "44 MiB", "9.31 GiB".
     *
     * @param fileSize   size in bytes
     * @param precision  digit count after decimal point ("0"=rounding to integers)
     * @param removeZero true=remove unnecessary 0s after decimal point
     * @param siUnits    true=use SI unit prefixes (k, M, G...), false=use binary prefixes (Ki, Mi, Gi...)
     */
    public static String getHumanReadableByteCount(long fileSize, int precision, boolean removeZero, boolean siUnits) {
        // Negative sizes also take this branch, so they are never scaled into larger units.
        if (fileSize < 1024) {
            return NumberFormat.getInstance().format(fileSize) + " B";
        } else {
            final long unit = 1024;
            // exp is the power of 1024 not above fileSize; 1536 gives exp 1, so the prefix index
            // exp - 1 is 0.
            final int exp = (int) (Math.log(fileSize) / Math.log(unit));
            // siUnits only changes the prefix letter and drops the "i"; the divisor stays 1024, so
            // 1536 reads "1.5 kB".
            final String unitPrefix = (siUnits ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (siUnits ? "" : "i");
            // Uses the default locale, so the decimal separator may be a comma; the trimming below
            // accepts both.
            final String value = String.format("%." + precision + "f", fileSize / Math.pow(unit, exp));
            return (removeZero && (precision > 0)
                    ? value.replaceAll("[0]*$", "").replaceAll("[.,]$", "")
                    //"20.10" => "20.1" / "20.00" => "20." => "20"
                    : value) + " " + unitPrefix + "B";
        }
    }
}
