/*
 * Checks that Convert turns a Transformation into a Java 3D Transform3D that moves points the same
 * way, and that Convert.toPoint3d rejects non-point coordinates. Also checks that image conversion
 * keeps pixels and alpha, and that ImageTexture flags become the matching Java 3D filter and
 * boundary modes.
 */
package com.dormebex.book.j3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dormebex.book.image.JImage;
import com.dormebex.book.texture.ImageTexture;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Transformation;

import java.awt.image.BufferedImage;

import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

import org.junit.Test;

public class ConvertTest {
    @Test
    public void transformationAndPoints() {
        Transformation t = new Transformation();
        t.objectRotate(new Coord3d(0, 0, 1, 0), Math.PI / 2);
        t.worldTranslate(new Coord3d(1, 2, 3, 0));
        Transform3D t3d = Convert.toTransform3D(t);
        Point3d p = new Point3d(1, 0, 0);
        // The rotation takes (1, 0, 0) to (0, 1, 0) and the translation then adds (1, 2, 3),
        // giving (1, 3, 3).
        t3d.transform(p);
        Coord3d expected = t.toWorldSpace(new Coord3d(1, 0, 0));
        assertEquals(Convert.toPoint3d(expected).x, p.x, 1e-12);
        assertEquals(new Point3d(1, 3, 3).distance(p), 0, 1e-12);
        assertThrows(Error.class, () -> Convert.toPoint3d(new Coord3d(1, 0, 0, 0)));
        // Coordinates with a fourth value of 0 or 2 are rejected with an Error.
        assertThrows(Error.class, () -> Convert.toPoint3d(new Coord3d(1, 0, 0, 2)));
    }

    @Test
    public void imagesAndTextures() {
        JImage image = new JImage(4, 2);
        image.setAll(0xFF102030);
        image.set(3, 1, 0x80FFFFFF);
        BufferedImage back = Convert.toImageComponent2D(image).getImage();
        assertEquals(0xFF102030, back.getRGB(0, 0));
        // The half-transparent pixel keeps its alpha through the conversion.
        assertEquals(0x80FFFFFF, back.getRGB(3, 1));

        Texture2D smooth = Convert.toJavaTexture2D(new ImageTexture(image));
        // With no flags, minification uses MULTI_LEVEL_POINT, magnification uses
        // BASE_LEVEL_LINEAR, and both axes wrap.
        assertEquals(Texture.MULTI_LEVEL_POINT, smooth.getMinFilter());
        assertEquals(Texture.BASE_LEVEL_LINEAR, smooth.getMagFilter());
        assertEquals(Texture.WRAP, smooth.getBoundaryModeS());
        assertEquals(Texture.WRAP, smooth.getBoundaryModeT());
        assertEquals(4, smooth.getWidth());
        assertEquals(0xFF102030, ((javax.media.j3d.ImageComponent2D) smooth.getImage(0)).getImage().getRGB(1, 1));

        Texture2D sharp = Convert.toJavaTexture2D(new ImageTexture(image,
            ImageTexture.CLAMPU | ImageTexture.MAGNEAREST | ImageTexture.MINNEAREST));
        // Each nearest flag maps to FASTEST.
        assertEquals(Texture.FASTEST, sharp.getMinFilter());
        assertEquals(Texture.FASTEST, sharp.getMagFilter());
        // CLAMPU clamps only the S axis, leaving T wrapping; CLAMPV clamps T.
        assertEquals(Texture.CLAMP, sharp.getBoundaryModeS());
        assertEquals(Texture.WRAP, sharp.getBoundaryModeT());
        assertEquals(Texture.CLAMP, Convert.toJavaTexture2D(new ImageTexture(image, ImageTexture.CLAMPV)).getBoundaryModeT());
    }
}
