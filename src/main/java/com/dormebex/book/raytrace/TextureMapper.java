package com.dormebex.book.raytrace;

import com.dormebex.book.texture.TextureCoord;
import com.dormebex.book.transformation.Coord3d;

/**
 * Maps from 3d space to 2d texture.
 */
public interface TextureMapper {
    TextureCoord getTextureCoord(Coord3d p, Coord3d n);
    /**
     * Writes into result so one coordinate object can be reused.
     */
    TextureCoord getTextureCoord(Coord3d p, Coord3d n, TextureCoord result);
}
