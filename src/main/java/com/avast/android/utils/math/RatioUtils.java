package com.avast.android.utils.math;

/**
 * Utilities for calculating ratios within both static ranges and dynamic ones.
 */
public class RatioUtils {

    /**
     * @return ratio of value, that is inclusively between valueFrom and valueTo.
     */
    public static float ratio(int valueFrom, int valueTo, int value) {
        // The range check runs first, so a reversed range usually fails with this message, not the
        // one below.
        if (value < valueFrom || value > valueTo) {
            throw new IllegalArgumentException("value must be between valueFrom and valueTo.");
        }
        if (valueFrom >= valueTo) {
            throw new IllegalArgumentException("valueFrom must be less than valueTo.");
        }

        // Cast before dividing to avoid integer division; value 5 in 0 to 10 gives 0.5.
        return (float) (value - valueFrom) / (valueTo - valueFrom);
    }

    /**
     * @return sub ratio of ratio between subFrom and subTo.
     */
    public static float subRatio(float subFrom, float subTo, float ratio) {
        // Preconditions.
        if (subFrom < 0f || subFrom > 1f) {
            throw new IllegalArgumentException("subFrom must be between 0 and 1.");
        }
        if (subTo < 0f || subTo > 1f) {
            throw new IllegalArgumentException("subTo must be between 0 and 1.");
        }
        if (subFrom >= subTo) {
            throw new IllegalArgumentException("subFrom must be less than subTo.");
        }
        if (ratio < 0f || ratio > 1f) {
            throw new IllegalArgumentException("ratio must be between 0 and 1.");
        }

        // Shift the ratio accordingly.
        // Scale accordingly.
        float result = (ratio - subFrom) / (subTo - subFrom);

        // Make sure the result is within 0 and 1.
        return Math.min(Math.max(result, 0f), 1f);
    }
}
