package com.dormebex.book.texture;

import com.dormebex.book.illumination.Color;

/** Texture is the interface for all textures.
 */
public interface Texture {
    /** Get color at (u, v). */
    public Color get(double u, double v);

    /** Get color data as packed RGB int. */
    public int getPixel(double u, double v);

    /** Get color at (u, v) into a given color. */
    public Color get(double u, double v, Color result);

    /** Get color at texture coordinate u. */
    public Color get(TextureCoord u);

    /** Get color at texture coordinate u. */
    public Color get(TextureCoord u, Color result);

    /** Get color data as packed RGB int. */
    public int getPixel(TextureCoord u);
}
