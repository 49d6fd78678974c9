/*
 * Attenuation that ignores distance and copies the source color into result.
 */
package com.dormebex.book.illumination;

class NoAttenuationFunction extends AttenuationFunction {

    public Color attenuate(double distance, Color sourceColor, Color result, Color temp) {
        sourceColor.clone(result);
        return result;
    }
}
