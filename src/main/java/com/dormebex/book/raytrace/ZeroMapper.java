/*
 * Maps every surface point and normal to texture coordinate (0, 0), either in a new TextureCoord
 * or by overwriting the one the caller passes in.
 */
package com.dormebex.book.raytrace;

import com.dormebex.book.texture.TextureCoord;
import com.dormebex.book.transformation.Coord3d;

/** Compute all zero texture coordinates. 
 */
public class ZeroMapper implements TextureMapper {
    public ZeroMapper() { }

    public TextureCoord getTextureCoord(Coord3d p, Coord3d n) {
	return new TextureCoord(0.0, 0.0);
    }

    public TextureCoord getTextureCoord(Coord3d p, Coord3d n, 
					TextureCoord texture) {
	return texture.set(0.0, 0.0);
    }
}
