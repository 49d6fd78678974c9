package com.dormebex.book.texture;

import com.dormebex.book.illumination.Color;

/** An endlessly repeating pattern of two colors. Useful for debugging.
 */
public class CheckerTexture extends BasicTexture {
    private Color color1, color2;
    /** Stores color1 for speed. */
    private int pixel1;
    /** Stores color2 for speed. */
    private int pixel2;

    public CheckerTexture(Color color1, Color color2) {
	this.color1 = (Color) color1.clone();
	this.color2 = (Color) color2.clone();
	// Packed once here so getPixel and get skip converting on each call.
	this.pixel1 = color1.toPixel();
	this.pixel2 = color2.toPixel();
    }

    /**
     * Rounds |u| and |v| to the nearest integers and picks color1 when their sum is even. Taking
     * abs mirrors the pattern about zero, so u 0.4 and -0.4 both land in cell 0.
     */
    public int getPixel(double u, double v) {
	return ((((int) (Math.abs(u) + 0.5)) + ((int) (Math.abs(v) + 0.5))) & 
		1) == 0? pixel1 : pixel2;
    }

    public Color get(double u, double v, Color color) {
	return color.set(getPixel(u, v));
    }
}
