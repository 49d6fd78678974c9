/*
 * Routes each convenience overload of Texture to the subclass's get(u, v, Color) or getPixel(u,
 * v), and adds a wraparound helper for texel indices.
 */
package com.dormebex.book.texture;

import com.dormebex.book.illumination.Color;

/** Provides default implementation of some get() and getPixel() methods of 
 * Texture.
 */
public abstract class BasicTexture implements Texture {
    public Color get(double u, double v) {
	return get(u, v, new Color());
    }

    public Color get(TextureCoord texture) {
	return get(texture.u, texture.v);
    }

    public Color get(TextureCoord texture, Color color) {
	return get(texture.u, texture.v, color);
    }

    public int getPixel(TextureCoord texture) {
	return getPixel(texture.u, texture.v);
    }

    /**
     * Returns coord modulo size in [0, size). Java's % keeps the sign of coord, so for coord -1
     * and size 4, -1 % 4 gives -1, and 4 + -1 gives 3.
     */
    protected static int wraparound(int coord, int size) {
	if (coord >= 0) {
	    return coord % size;
	} else {
	    coord = coord % size;
	    return (coord < 0)? size + coord : coord;
	}
    }
}
