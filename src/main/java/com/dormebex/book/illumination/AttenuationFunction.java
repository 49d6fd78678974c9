package com.dormebex.book.illumination;

/* *******************************************************************

 Describes an "attenuated" light as a function parameterized by
 the distance from the light source.
 
 ******************************************************************** */

public abstract class AttenuationFunction {

    /**
     * This is the fade-to color. It stays null when the no-argument constructor is used, as it is
     * for none.
     */
    protected Color color;


    protected AttenuationFunction() {
    }


    // The background color is the color that the light fades to
    // when it is out of range.
    protected AttenuationFunction(Color fadeToColor) {
        this.color = (Color) fadeToColor.clone();
    }


    /** A common attenuation function that varies linearly from the
        source color at minRange to fadeToColor at maxRange. */
    public static AttenuationFunction linear(Color fadeToColor, double minRange, double maxRange) {
        // Below minRange the source color is unchanged. Beyond maxRange it is fully fadeToColor.
        return new LinearAttenuationFunction(fadeToColor, minRange, maxRange);
    }


    /** A constant function that returns the light's color without modification. */
    public static final AttenuationFunction none = new NoAttenuationFunction();


    /**
     * The result may be the same object as sourceColor. Temp is scratch space and must differ from
     * result.
     */
    public abstract Color attenuate(double distance, Color sourceColor, Color result, Color temp);


    public Color attenuate(double distance, Color sourceColor) {
        // This form allocates two new Colors on every call.
        return attenuate(distance, sourceColor, new Color(), new Color());
    }
}
