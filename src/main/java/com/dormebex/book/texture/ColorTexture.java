package com.dormebex.book.texture;

import com.dormebex.book.illumination.Color;

/**  A Texture that returns the same color for all points.
 */
public class ColorTexture extends BasicTexture {
    private Color color;
    /** Color for speed. */
    private int pixel;

    public ColorTexture(Color color) {
	this.color = (Color) color.clone();
	// Packed once at construction; getPixel returns it with no per-call conversion.
	this.pixel = this.color.toPixel();
    }

    /**
     * The parameter shadows the field; this.color is the stored color and the parameter receives
     * the result.
     */
    public Color get(double u, double v, Color color) {
	return color.set(this.color);
    }

    public int getPixel(double u, double v) {
	return pixel;
    }
}
