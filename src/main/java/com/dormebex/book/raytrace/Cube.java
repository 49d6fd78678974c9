package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.transformation.BoundingBox;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

/** A cube spanning [-1, 1] on each axis in object space. */
public class Cube extends BasicRaytraceable {
	public Material material;

	public Cube() {
		this("");
	}

	public Cube(String name) {
		this.name = name;

		material = new Material(new Color(0.5, 0.5, 0.5));
	}

	public int getIntersection(Ray ray, boolean returnDistance,
			Material intersectMaterial, Coord3d intersect, Coord3d normal,
			RaytracingAuxilliary aux, boolean negatives) {
		Ray ray0 = toObjectSpace(ray, Ray.alloc());
		ray0.direction.direction(ray0.direction);

		// When returnDistance is set, intersect holds the nearest hit so far, and its distance
		// along the unit object-space ray becomes the limit.
		double distance = Double.POSITIVE_INFINITY;
		if (returnDistance) {
			Coord3d frame = toObjectSpace(intersect, Coord3d.alloc());
			frame.sub(ray0.origin, frame);
			distance = frame.dot(ray0.direction);
			frame.free();
		}

		int code = noIntersection; // nothing yet
		Coord3d coord = Coord3d.alloc();

		for (int axisI = 0; axisI < 3; axisI++) // axisI x, y, then z.
		{
			// Intersect the ray with both faces perpendicular to axisI.
			double wCenter;

			// Skipping this axis avoids dividing by zero.
			if (ray0.direction.getDim(axisI) == 0)
				continue; // i.e. parallel

			outForNear:
			for (wCenter = -1; wCenter <= 1; wCenter += 2) // face at -1, then +1
			{
				double k = -(ray0.origin.getDim(axisI) - wCenter);

				double distanceRatio = k / ray0.direction.getDim(axisI);
				// distance shrinks with each accepted face, so the nearest of the six faces ends
				// up in intersect and normal.
				if (!(distanceRatio >= 0 && distanceRatio < distance))
					continue outForNear;

				// Take the intersection point found above, and solve for it
				// in
				// the parametric equation.
				ray0.direction.mul(distanceRatio, coord);
				coord.w = 1;
				coord.add(ray0.origin, coord);

				// Is the hit point within the face?
				if (coord.getDim((axisI + 1) % 3) <= 1 &&
						coord.getDim((axisI + 1) % 3) >= -1 &&
						coord.getDim((axisI + 2) % 3) <= 1 &&
						coord.getDim((axisI + 2) % 3) >= -1) {
					distance = distanceRatio;
					code = entering;
					intersect.set(coord);
					normal.set(0, 0, 0, 0, true);
					// The normal points out of the face hit. For example, the face x = +1 gives
					// (1, 0, 0).
					normal.setDim(axisI, wCenter);
				}

			}
		}

		coord.free();

		if (code == noIntersection) // didn't hit anything
		{
			ray0.free();
			return code;
		}

		// The ray intersects the box.

		toWorldSpace(normal, normal);
		toWorldSpace(intersect, intersect);
		ray0.free();

		intersectMaterial.set(material);

		// The returned normal always faces against the ray. The result is entering when the ray
		// meets the outside and leaving when it is flipped.
		if (normal.dot(ray.direction) < 0) {
			return entering;
		} else
			normal.negative(normal);

		return leaving;
	}

	public boolean contains(Coord3d coord, RaytracingAuxilliary aux) {
		// Convert world into object space.
		Coord3d world = toObjectSpace(coord, Coord3d.alloc());

		// Points on the faces count as inside.
		boolean result = ((world.x <= 1) && (world.x >= -1) &&
				(world.y <= 1) && (world.y >= -1) &&
				(world.z <= 1) && (world.z >= -1));

		world.free();
		return result;
	}

	public Object clone() {
		Cube clone = new Cube();
		clone.material = material;
		BasicRaytraceable.cloneProperties(this, clone);
		return clone;
	}

	public Bounds getBounds(RaytracingAuxilliary aux) {
		BoundingBox box = new BoundingBox();
		// Half-dimensions of 1 match the [-1, 1] cube.
		box.halfDimensions.set(1, 1, 1);
		box.transformToWorldSpace(BasicTransformableGetTransformation());
		return box;
	}
}
