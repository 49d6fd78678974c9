/*
 * Blends a light's color toward a fade-to color as distance grows from minRange to maxRange.
 */
package com.dormebex.book.illumination;

class LinearAttenuationFunction extends AttenuationFunction {

    private double minRange, maxRange;

    LinearAttenuationFunction(Color fadeToColor, double minRange, double maxRange) {
        super(fadeToColor);
        this.minRange = minRange;
        this.maxRange = maxRange;
    }


    public Color attenuate(double distance, Color sourceColor, Color result, Color temp) {
        // Compute the interpolation factor.
        // s = 0   ==>  full source color
        // s = 1   ==>  fade-to color
        double s = Math.min(1, Math.max(0, (distance - minRange) / (maxRange - minRange)));

        sourceColor.mul(1 - s, result);
        color.mul(s, temp);
        return result.add(temp, result);
    }
}
