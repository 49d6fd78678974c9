/*
 * Pairs a triangle corner's position with its texture coordinate, storing clones of both
 * arguments.
 */
package com.dormebex.book.raytrace;

import com.dormebex.book.texture.TextureCoord;
import com.dormebex.book.transformation.Coord3d;

public class TriangleVertex  {
    Coord3d position;
    TextureCoord tex;

    TriangleVertex(Coord3d coord, TextureCoord tex) {
        this.position = (Coord3d)coord.clone();
        this.tex = (TextureCoord)tex.clone();
    }

}
