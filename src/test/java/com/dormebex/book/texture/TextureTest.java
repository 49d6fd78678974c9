/*
 * Samples a 2 × 2 image through nearest and bilinear lookups with wrapping and clamping, checks
 * the checker and single-colour textures, and feeds points and normals to the planar, spherical
 * and zero mappers. texture zeroes its source image after building the texture, so every later
 * expectation of A to D requires the texture to keep its own pixels.
 */
package com.dormebex.book.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.image.JImage;
import com.dormebex.book.raytrace.PlanarMapper;
import com.dormebex.book.raytrace.SphericalMapper;
import com.dormebex.book.raytrace.ZeroMapper;
import com.dormebex.book.transformation.Coord3d;

import org.junit.Test;

public class TextureTest {
    /**
     * The texels are A at (0, 0), B at (1, 0), C at (0, 1) and D at (1, 1).
     */
    static final int A = 0xFF000000, B = 0xFFFF0000, C = 0xFF00FF00, D = 0xFF0000FF;

    static ImageTexture texture(int flags) {
        JImage image = new JImage(2, 2);
        image.set(0, 0, A);
        image.set(1, 0, B);
        image.set(0, 1, C);
        image.set(1, 1, D);
        ImageTexture texture = new ImageTexture(image, flags);
        image.setAll(0);
        return texture;
    }

    @Test
    public void imageTextureWrapsOrClampsAndSamplesNearestOrBilinear() {
        ImageTexture nearest = texture(ImageTexture.MAGNEAREST);
        assertEquals(A, nearest.getPixel(0.25, 0.25));
        assertEquals(D, nearest.getPixel(0.75, 0.75));
        // Wrapping turns (−0.25, 1.25) into (0.75, 0.25), in texel (1, 0), which is B; (2.25,
        // −0.25) becomes (0.25, 0.75), in texel (0, 1), which is C.
        assertEquals(B, nearest.getPixel(-0.25, 1.25));
        assertEquals(C, nearest.getPixel(2.25, -0.25));
        ImageTexture clamped = texture(ImageTexture.MAGNEAREST | ImageTexture.CLAMP);
        assertEquals(A, clamped.getPixel(-0.25, -3));
        assertEquals(D, clamped.getPixel(1.25, 7));
        // CLAMPU clamps only u: −0.25 becomes 0, while v = 1.75 wraps to 0.75, giving texel (0,
        // 1), which is C.
        assertEquals(C, texture(ImageTexture.MAGNEAREST | ImageTexture.CLAMPU).getPixel(-0.25, 1.75));

        ImageTexture bilinear = texture(ImageTexture.WRAP);
        // In bilinear sampling a texel sits at u × 2: u = 0.5 lands exactly on texel 1, which is
        // B, while 0.25 falls halfway between A and B.
        assertEquals(B, bilinear.getPixel(0.5, 0));
        assertEquals(JImage.pixelInterpolate(A, 0.5, B), bilinear.getPixel(0.25, 0));
        // u = 0.75 lies halfway between texel 1 and texel 2, which wraps to texel 0, so B blends
        // with A. Under CLAMP, texel 2 clamps to 1, so the result stays B.
        assertEquals(JImage.pixelInterpolate(B, 0.5, A), bilinear.getPixel(0.75, 0));
        assertEquals(JImage.pixelInterpolate(A, 0.5, C), bilinear.getPixel(0, 0.25));
        assertEquals(B, texture(ImageTexture.CLAMP).getPixel(0.75, 0));
        assertEquals(new Color(B), bilinear.get(new TextureCoord(0.5, 0)));
        assertEquals(A, bilinear.getImage().get(0, 0));
    }

    @Test
    public void checkerAndColorTextures() {
        Texture checker = new CheckerTexture(new Color(1, 0, 0), new Color(0, 0, 1));
        assertEquals(B, checker.getPixel(0.4, 0));
        assertEquals(D, checker.getPixel(0.6, 0));
        // Red at u = 0.4 but blue at 0.6 and at 1 put a boundary between 0.4 and 0.6; the negative
        // coordinates check the pattern across zero.
        assertEquals(D, checker.getPixel(-0.6, 0.4));
        assertEquals(B, checker.getPixel(0.6, -0.6));
        assertEquals(new Color(0, 0, 1), checker.get(new TextureCoord(1, 0), new Color()));

        Texture plain = new ColorTexture(new Color(0, 1, 0));
        assertEquals(C, plain.getPixel(new TextureCoord(5, -5)));
        assertEquals(new Color(0, 1, 0), plain.get(-3, 9));
    }

    @Test
    public void mappers() {
        TextureCoord tc = new PlanarMapper().getTextureCoord(new Coord3d(2, 0, 3), null);
        assertEquals(2, tc.u, 1e-12);
        assertEquals(-3, tc.v, 1e-12);
        // The expected values for (1, 4, 9) fit u = 1 × 2 and v = 4 × 0.5, with z along the first
        // direction playing no part.
        PlanarMapper wall = new PlanarMapper(new Coord3d(0, 0, 1, 0), new Coord3d(1, 0, 0, 0), 2, 0.5);
        tc = wall.getTextureCoord(new Coord3d(1, 4, 9), null, new TextureCoord());
        assertEquals(2, tc.u, 1e-12);
        assertEquals(2, tc.v, 1e-12);
        // Two parallel directions must be rejected.
        assertThrows(Error.class, () -> new PlanarMapper(new Coord3d(0, 1, 0, 0), new Coord3d(0, 2, 0, 0), 1, 1));

        SphericalMapper sphere = new SphericalMapper();
        // The texture wraps once around the sphere.
        tc = sphere.getTextureCoord(null, new Coord3d(1, 0, 0, 0));
        assertEquals(0.25, tc.u, 1e-12);
        assertEquals(0.5, tc.v, 1e-12);
        tc = sphere.getTextureCoord(null, new Coord3d(0, -1, 0, 0));
        assertEquals(0.5, tc.u, 1e-12);
        assertEquals(1, tc.v, 1e-12);
        // Normalised, (−1, 0, −1) lies 135° around from (1, 0, 0), and 0.25 + 135/360 = 0.625, so
        // u covers one full turn.
        assertEquals(0.625, sphere.getTextureCoord(null, new Coord3d(-1, 0, -1, 0).direction()).u, 1e-12);
        // A normal of length 3 is rejected.
        assertThrows(Error.class, () -> sphere.getTextureCoord(null, new Coord3d(0, 3, 0, 0)));

        tc = new ZeroMapper().getTextureCoord(new Coord3d(1, 2, 3), null, new TextureCoord(7, 7));
        // The (7, 7) passed in must come back with u + v = 0.
        assertEquals(0, tc.u + tc.v, 0);
    }
}
