/*
 * Checks ambient, point, directional and spot lights against a material whose colour is (1, 0.5,
 * 0.25). Each case traces exact colours and vectors through illuminate, illuminatesPoint and
 * directionToPoint, including attenuation, rotation, translation and cloning. It also tests the
 * specular term that Illumination adds for a given viewer and Color's conversion to a pixel.
 */
package com.dormebex.book.illumination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dormebex.book.transformation.Coord3d;

import org.junit.Test;

public class IlluminationTest {
    static final Coord3d ORIGIN = new Coord3d(), FAR = new Coord3d(10, 0, 0);
    /**
     * The extra true argument appears only on surface normals; plain four-argument vectors with w
     * 0 are used for directions.
     */
    static final Coord3d UP = new Coord3d(0, 1, 0, 0, true), DOWN = new Coord3d(0, -1, 0, 0, true);
    static final Coord3d WEST = new Coord3d(-1, 0, 0, 0);
    static final Material MATERIAL = new Material(new Color(1, 0.5, 0.25));

    static void assertColor(Color expected, Color actual) {
        assertEquals(expected.red, actual.red, 1e-9);
        assertEquals(expected.green, actual.green, 1e-9);
        assertEquals(expected.blue, actual.blue, 1e-9);
    }

    static void assertCoord(Coord3d expected, Coord3d actual) {
        assertTrue("expected " + expected + " but was " + actual, expected.equals(actual, 1e-9));
    }

    @Test
    public void ambientLight() {
        AmbientLight light = new AmbientLight(new Color(0.5, 0.5, 0.5), new Coord3d(0, 10, 0));
        // Ambient light scales the material colour by the light colour and ignores the normal: 0.5
        // times (1, 0.5, 0.25) gives (0.5, 0.25, 0.125), with no specular.
        Illumination a = light.illuminate(MATERIAL, ORIGIN, DOWN);
        assertColor(new Color(0.5, 0.25, 0.125), a.ambientAndDiffuse);
        assertColor(new Color(), a.specular);
        assertTrue(light.isAmbient() && light.illuminatesPoint(ORIGIN, DOWN));
        Coord3d temp = new Coord3d(1, 2, 3);
        // An ambient light hands back the caller's temporary Coord3d itself rather than writing a
        // new one.
        assertSame(temp, light.directionToPoint(ORIGIN, temp));
        // A clone has a colour of its own.
        ((AmbientLight) light.clone()).setColor(new Color());
        assertColor(new Color(0.5, 0.25, 0.125), light.illuminate(MATERIAL, ORIGIN, DOWN).ambientAndDiffuse);

        AmbientLight fading = new AmbientLight(new Color(1, 1, 1), new Coord3d(0, 10, 0),
                                               AttenuationFunction.linear(new Color(), 5, 15));
        // The origin is 10 from the light, halfway through the 5 to 15 band, so the result blends
        // halfway toward black: (0.5, 0.25, 0.125). At (0, -20, 0) the distance is 30, past the
        // band, and the result is fully black.
        assertColor(new Color(0.5, 0.25, 0.125), fading.illuminate(MATERIAL, ORIGIN, UP).ambientAndDiffuse);
        assertColor(new Color(), fading.illuminate(MATERIAL, new Coord3d(0, -20, 0), UP).ambientAndDiffuse);
    }

    @Test
    public void pointLight() {
        PointLight light = new PointLight(new Color(1, 1, 1), new Coord3d(0, 10, 0));
        Illumination a = light.illuminate(MATERIAL, ORIGIN, UP);
        // The normal points straight at the light, so the diffuse term is the full material
        // colour; the specular term here is half the white light.
        assertColor(new Color(1, 0.5, 0.25), a.ambientAndDiffuse);
        assertColor(new Color(0.5, 0.5, 0.5), a.specular);
        assertCoord(new Coord3d(0, 1, 0, 0), a.reflectionVector);
        assertEquals(0.2, a.shininess, 0);
        assertTrue(light.illuminatesPoint(ORIGIN, UP));
        assertFalse(light.illuminatesPoint(ORIGIN, DOWN));
        assertCoord(new Coord3d(0, -1, 0, 0), light.directionToPoint(ORIGIN));

        light.setAttenuationFunction(AttenuationFunction.linear(new Color(0, 0, 1), 5, 15));
        a = light.illuminate(MATERIAL, ORIGIN, UP);
        // Attenuation blends the illumination toward the given colour rather than scaling it. At
        // distance 10 the weight is 0.5, so the diffuse is 0.5 times (1, 0.5, 0.25) plus 0.5 times
        // (0, 0, 1), giving (0.5, 0.25, 0.625). The specular becomes 0.5 times 0.5 grey plus 0.5
        // times blue, giving (0.25, 0.25, 0.75).
        assertColor(new Color(0.5, 0.25, 0.625), a.ambientAndDiffuse);
        assertColor(new Color(0.25, 0.25, 0.75), a.specular);

        light.worldTranslate(new Coord3d(5, 0, 0, 0));
        assertCoord(new Coord3d(5, 10, 0), light.getPosition());
        assertCoord(new Coord3d(0, -1, 0, 0), light.directionToPoint(new Coord3d(5, 0, 0)));
        assertTrue(light.illuminatesPoint(new Coord3d(5, 0, 0), UP));
        // After the move the light is still 10 above the point, so the attenuated colour is
        // unchanged.
        assertColor(new Color(0.5, 0.25, 0.625), light.illuminate(MATERIAL, new Coord3d(5, 0, 0), UP).ambientAndDiffuse);

        // Turned about the origin the light stands at (-10, 0, 0), and reflects in world space.
        PointLight turned = new PointLight(new Color(1, 1, 1), new Coord3d(0, 10, 0));
        turned.objectRotate(new Coord3d(0, 0, 1, 0), Math.PI / 2);
        assertCoord(WEST, turned.illuminate(MATERIAL, ORIGIN, new Coord3d(-1, 0, 0, 0, true)).reflectionVector);
    }

    @Test
    public void directionalLight() {
        // The direction (0, -2, 0) is normalised, which is why directionToPoint below returns a
        // unit vector.
        DirectionalLight light = new DirectionalLight(new Color(1, 1, 1), new Coord3d(0, -2, 0, 0));
        Illumination a = light.illuminate(MATERIAL, FAR, UP);
        assertColor(new Color(1, 0.5, 0.25), a.ambientAndDiffuse);
        assertCoord(new Coord3d(0, 1, 0, 0), a.reflectionVector);
        a = light.illuminate(MATERIAL, FAR, DOWN);
        // A normal facing away from the light gets neither diffuse nor specular light.
        assertColor(new Color(), a.ambientAndDiffuse);
        assertColor(new Color(), a.specular);
        assertTrue(light.isDirectional() && light.illuminatesPoint(FAR, UP));
        assertFalse(light.illuminatesPoint(FAR, DOWN));
        assertCoord(new Coord3d(0, -1, 0, 0), light.directionToPoint(FAR));

        light.objectRotate(new Coord3d(0, 0, 1, 0), Math.PI / 2);
        // Rotating (0, -1, 0) by +90 degrees about z gives (1, 0, 0), so only surfaces whose
        // normals face -x are now lit.
        assertCoord(new Coord3d(1, 0, 0, 0), light.directionToPoint(FAR));
        assertTrue(light.illuminatesPoint(FAR, new Coord3d(-1, 0, 0, 0, true)));
        assertCoord(WEST, light.illuminate(MATERIAL, FAR, new Coord3d(-1, 0, 0, 0, true)).reflectionVector);
    }

    @Test
    public void spotLight() {
        // 60 degrees is the full cone angle, so points up to 30 degrees off the axis can be lit;
        // 0.5 sets the falloff band.
        SpotLight light = new SpotLight(new Color(1, 1, 1), new Coord3d(0, 10, 0), new Coord3d(0, -1, 0, 0),
                                        Math.toRadians(60), 0.5, AttenuationFunction.none);
        Illumination a = light.illuminate(MATERIAL, ORIGIN, UP);
        assertColor(new Color(1, 0.5, 0.25), a.ambientAndDiffuse);
        assertCoord(new Coord3d(0, 1, 0, 0), a.reflectionVector);
        assertTrue(light.illuminatesPoint(ORIGIN, UP));
        assertFalse(light.illuminatesPoint(ORIGIN, DOWN));
        // 45 degrees off the axis is outside the 30 degree half angle.
        assertFalse(light.illuminatesPoint(FAR, UP));
        assertColor(new Color(), light.illuminate(MATERIAL, FAR, UP).ambientAndDiffuse);
        assertCoord(new Coord3d(1, -1, 0, 0).direction(), light.directionToPoint(FAR));

        // Inside the falloff band the light fades in from the edge of the beam.
        Coord3d edge = new Coord3d(10 * Math.tan(Math.toRadians(25)), 0, 0);
        assertTrue(light.illuminatesPoint(edge, UP));
        double lit = light.illuminate(MATERIAL, edge, UP).ambientAndDiffuse.red;
        // The unfaded red diffuse at 25 degrees would be cos 25 degrees for a red channel of 1;
        // the faded value must be positive and below 0.9 of that.
        assertTrue(String.valueOf(lit), lit > 0 && lit < Math.cos(Math.toRadians(25)) * 0.9);
        assertThrows(Error.class, () -> light.setAngle(Math.toRadians(181)));

        // A clone of a turned spot light shines where the original does, and reflects in world space.
        light.worldRotate(ORIGIN, new Coord3d(0, 0, 1, 0), Math.PI / 2);
        SpotLight copy = (SpotLight) light.clone();
        Coord3d facing = new Coord3d(-1, 0, 0, 0, true);
        assertTrue(copy.illuminatesPoint(ORIGIN, facing));
        assertCoord(WEST, copy.illuminate(MATERIAL, ORIGIN, facing).reflectionVector);
    }

    @Test
    public void illuminationWithRespectToViewer() {
        Illumination a = new PointLight(new Color(1, 1, 1), new Coord3d(0, 10, 0)).illuminate(MATERIAL, ORIGIN, UP);
        // The viewer vector (0, -1, 0) runs opposite the reflection (0, 1, 0), so the full 0.5
        // specular is added to the diffuse. A viewer along the reflection adds nothing.
        assertColor(new Color(1.5, 1, 0.75), a.illuminateWithRespectToViewer(new Coord3d(0, -1, 0, 0)));
        assertColor(new Color(1, 0.5, 0.25), a.illuminateWithRespectToViewer(new Coord3d(0, 1, 0, 0)));
        // At 45 degrees the highlight is 0.5 times cos(45 degrees) raised to 1 + 0.2 squared times
        // 32, which is 2.28 for shininess 0.2.
        double k = Math.pow(Math.cos(Math.PI / 4), 1 + 0.2 * 0.2 * 32);
        assertColor(new Color(1 + 0.5 * k, 0.5 + 0.5 * k, 0.25 + 0.5 * k),
                    a.illuminateWithRespectToViewer(new Coord3d(1, -1, 0, 0).direction()));
        // A viewer vector that is not of unit length throws an Error.
        assertThrows(Error.class, () -> a.illuminateWithRespectToViewer(new Coord3d(0, 2, 0, 0)));
        // Rounding takes this unit vector's dot with itself just above 1.
        Coord3d tilted = new Coord3d(1, 1, 1, 0).direction();
        a.reflectionVector.set(tilted);
        // The check must not throw on this value; with the viewer along the reflection, no
        // highlight is added.
        assertColor(new Color(1, 0.5, 0.25), a.illuminateWithRespectToViewer(tilted));

        // Channels are clamped to 0 and 1 and scaled to bytes: 1.5 gives 0xFF, 0.5 gives 0x80 and
        // -0.1 gives 0, with alpha 0xFF.
        assertEquals(0xFFFF8000, new Color(1.5, 0.5, -0.1).toPixel());
        assertColor(new Color(1, 0.5, 0.25), (Color) MATERIAL.color.clone());
    }
}
