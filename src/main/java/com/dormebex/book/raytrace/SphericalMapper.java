package com.dormebex.book.raytrace;

import com.dormebex.book.texture.TextureCoord;
import com.dormebex.book.transformation.Coord3d;

public class SphericalMapper implements TextureMapper {

	public TextureCoord getTextureCoord(Coord3d p, Coord3d direction) {
		return getTextureCoord(p, direction, new TextureCoord());
	}

	/**
	 * Only direction is used; p is ignored. v goes from 0 straight up (y = 1) to 1 straight down
	 * (y = -1), which assumes a unit direction.
	 */
	public TextureCoord getTextureCoord(Coord3d p, Coord3d direction, TextureCoord target) {
		double x = direction.x, y = direction.y, z = direction.z;
		double u;
		if (x == 0 && z == 0)
			u = Math.PI;
		else
			u = Math.atan2(x, z);
		// u will be in the range -pi to pi;
		u /= 2 * Math.PI;
		// u will be in the range -0.5 to 0.5;
		double v = (1.0 - y) * 0.5;
		// v will be in the range 0 to 1;

		// compute "image-space" coordinates from u, v

		if (u < 0)
			u += 1.0;

		// A non-unit direction with |y| > 1 pushes v out of range and lands here.
		if (u < 0 || u > 1 || v < 0 || v > 1)
			throw new Error("Internal error in spherical mapper.  (u, v) = (" +
					u + ", " + v + ")");

		return target.set(u, v);
	}
}
