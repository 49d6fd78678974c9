package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.Illumination;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.transformation.BoundingBox;
import com.dormebex.book.transformation.Bounds;

/**
 * A Raytracing context. Provides auxilliary data structures used during raytracing.
 */
public class RaytracingAuxilliary {
	/**
	 * The scene whose auxiliary data structures are being maintained.
	 */
	public Scene scene;

	/**
	 * A new object is returned on every call, and the free methods keep nothing. Freed objects are
	 * simply left to the garbage collector.
	 */
	public BoundingBox allocBoundingBox() {
		return new BoundingBox();
	}

	public void freeBoundingBox(BoundingBox box) {
	}

	public void freeBoundsIfMutable(Bounds b) {
		if (b.isMutable())
			return;
	}

	public Illumination allocIllumination() {
		return new Illumination();
	}

	/**
	 * Each call returns a new Material with its own Color.
	 */
	public Material allocMaterial() {
		return new Material(new Color());
	}
}
