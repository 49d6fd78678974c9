/*
 * Samples an image as a texture. The constructor reads flags that choose wrap or clamp on each
 * axis and bilinear or nearest filtering. getPixel scales u and v by the image's pixel width and
 * height and floors them to a texel index. It then wraps or clamps the index on each axis. With
 * bilinear on, it blends the four neighbouring texels by the fractional parts, first along u and
 * then along v. The image is cloned when it is stored and again when getImage hands it out.
 */
package com.dormebex.book.texture;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.image.ImageLoadingException;
import com.dormebex.book.image.JImage;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Handles image textures. Textures images are interpreted as being from 
 * (0,0), the upper left, to (1,1) the lower right.
 * @see JImage
 */
public class ImageTexture extends BasicTexture {
    /* Flags. If wrapU is true, then texel coordinates outside the image
     * are wrapped around (frac(u)). */
    public static final int WRAPU = 0x00000000;
    /**
     * WRAPU and WRAPV are zero and add no bits. An axis wraps whenever its CLAMP bit is clear.
     */
    public static final int WRAPV = 0x00000000;
    /** Clamp texel coordinates to the image edges instead of wrapping. */
    public static final int CLAMPU = 0x00000001;
    public static final int CLAMPV = 0x00000002;
    public static final int CLAMP = CLAMPU | CLAMPV;
    public static final int WRAP = WRAPU | WRAPV;

    public static final int MAGBILINEAR = 0x00000000; // Default magnification.
    public static final int MAGNEAREST = 0x00000004;

    public static final int MINMIPMAP = 0x00000000; // Mipmapping
    public static final int MINNEAREST = 0x00000008;

    private JImage image;

    private boolean wrapU, wrapV, bilinear, mipmap;

    /** Wraparound in all directions with bilinear magnificication. */
    public ImageTexture(JImage image) {
	this(image, 0);
    }

    /**
     * Each setting is one bit, and a clear bit selects the default. Flags 0 give wrap on both
     * axes, bilinear and mipmap. For example, CLAMPU | MAGNEAREST (5) gives wrapU false, wrapV
     * true and bilinear false.
     */
    public ImageTexture(JImage image, int flags) {
	this.image = (JImage) image.clone();
	this.wrapU = (flags & CLAMPU) == 0;
	this.wrapV = (flags & CLAMPV) == 0;
	this.bilinear = (flags & MAGNEAREST) == 0;
	this.mipmap = (flags & MINNEAREST) == 0;
    }

    public ImageTexture(String filename) 
	throws FileNotFoundException, IOException, ImageLoadingException {
	this(filename, 0);
    }

    public ImageTexture(String filename, int flags) 
	throws FileNotFoundException, IOException, ImageLoadingException {
	this(new JImage(filename), flags);
    }

    public boolean getWrapU() { return wrapU; }
    public boolean getWrapV() { return wrapV; }
    public boolean getBilinear() { return bilinear; }
    public boolean getMipmap() { return mipmap; }

    public int getPixel(double u, double v) {
	int pixelWidth = image.getPixelWidth();
	int pixelHeight = image.getPixelHeight();


	double usclWhole = u * pixelWidth;
	double vsclWhole = v * pixelHeight;

	// Math.floor rather than a cast, so negative coordinates round down. With width 8, u = -0.1
	// scales to -0.8, which floors to -1, whereas a cast would give 0.
	int us = (int) Math.floor(usclWhole);
	int vs = (int) Math.floor(vsclWhole);

	int tu = wrap(us, pixelWidth, wrapU);
	int tv = wrap(vs, pixelHeight, wrapV);

	if (bilinear) {
	    // The parts of the scaled coordinates lost by flooring, in [0, 1), are used as the blend
	    // weights between a texel and its +1 neighbour.
	    double fracu = usclWhole - us;
	    double fracv = vsclWhole - vs;
	    // Wraparound.
	    int tu1 = wrap(tu + 1, pixelWidth, wrapU);
	    // The neighbour index goes through the same wrap or clamp. At the last column, wrapping
	    // makes the right neighbour column 0, while clamping repeats the last column.
	    int tv1 = wrap(tv + 1, pixelHeight, wrapV);

	    int p0 = image.get(tu, tv);
	    int pu = image.get(tu1, tv);
	    int pv = image.get(tu, tv1);
	    int puv = image.get(tu1, tv1);

	    int pA = JImage.pixelInterpolate(p0, fracu, pu);
	    int pB = JImage.pixelInterpolate(pv, fracu, puv);
	    
	    return JImage.pixelInterpolate(pA, fracv, pB);
	} else {
	    return image.get(tu, tv);
	}
    }

    /**
     * With clamping, size 8 maps -3 to 0 and 9 to 7. Indices strictly inside the range pass
     * through unchanged.
     */
    private static final int wrap(int coord, int size, boolean wrapMode) {
	if (wrapMode) {
	    return wraparound(coord, size); // WRAP.
	} else {
	    if (coord <= 0) {
		return 0;
	    } else if (coord >= size) {
		return size - 1;
	    }
	    return coord;
	}
    }

    public Color get(double u, double v, Color color) {
	return color.set(getPixel(u, v));
    }

    /** Return an image containing pixel data. */
    public JImage getImage() {
	return (JImage) image.clone();
    }
}
