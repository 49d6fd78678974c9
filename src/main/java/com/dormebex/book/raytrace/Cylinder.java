package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.transformation.BoundingBox;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

public class Cylinder extends BasicRaytraceable {
	/**
	 * Which surface holds the nearest hit, which decides how the normal is built.
	 */
	private static final int none = 0;
	private static final int side = 1;
	private static final int topOrBottom = 2;

	public Material material;

	public Cylinder() {
		this("");
	}

	public Cylinder(String name) {
		this.name = name;

		material = new Material(new Color(0.5, 0.5, 0.5));
	}

	public int getIntersection(Ray ray, boolean returnDistance,
			Material intersectMaterial, Coord3d intersect, Coord3d normal,
			RaytracingAuxilliary aux, boolean negatives) {
		// Object space: a unit-radius cylinder around the z axis, capped
		// at z = -1 and z = 1.

		Ray ray0 = toObjectSpace(ray, Ray.alloc());
		ray0.direction.direction(ray0.direction);

		// The ray is P=B+dA. The side is x^2 + y^2 = 1.
		//
		// => (B_x+dA_x)^2 + (B_y+dA_y)^2 - 1 = 0
		// => (A_x^2 + A_y^2)d^2 + (2B_xA_x+2B_yA_y)d + B_x^2 + B_y^2 - 1 = 0
		// => a = A_x^2 + A_y^2
		// => b = 2B_xA_x+2B_yA_y
		// => c = B_x^2 + B_y^2 - 1
		double a = ray0.direction.x * ray0.direction.x +
				ray0.direction.y * ray0.direction.y;
		double b = 2 * (ray0.origin.x * ray0.direction.x +
				ray0.origin.y * ray0.direction.y);
		double c = ray0.origin.x * ray0.origin.x +
				ray0.origin.y * ray0.origin.y - 1;
		// d = (-b +/- sqrt(b^2-4ac))/2a
		double d0, d1;
		double discriminant = b * b - 4 * a * c;

		double nearest = Double.POSITIVE_INFINITY;
		int hit = none;
		Coord3d coord = Coord3d.alloc();

		// When returnDistance is set, intersect holds the nearest hit so far, and hits must be
		// closer than it.
		if (returnDistance) {
			Coord3d frame = toObjectSpace(intersect, Coord3d.alloc());
			frame.sub(ray0.origin, frame);
			nearest = frame.dot(ray0.direction);
			frame.free();
		}

		// a is 0 when the ray runs parallel to the z axis. In that case only the caps can be hit.
		if (discriminant >= 0 && a != 0) {
			// => d = (-b +/- sqrt(disc))/2a
			double distance = Math.sqrt(discriminant);
			// a > 0, so d0 is the nearer root. d1 is tried only when d0 lies behind the origin.
			d0 = (-b - distance) / (2 * a);
			if (d0 >= 0) {
				if (d0 < nearest) {
					ray0.direction.mul(d0, coord);
					coord.w = 1;
					coord.add(ray0.origin, coord); // hit point

					if (coord.z <= 1 && coord.z >= -1) {
						intersect.set(coord);
						nearest = d0;
						hit = side;
					}
				}
			} else {
				// d0 was negative -- try d1.
				d1 = (-b + distance) / (2 * a);
				if (d1 >= 0 && d1 < nearest) {
					ray0.direction.mul(d1, coord);
					coord.w = 1;
					coord.add(ray0.origin, coord); // hit point

					// The hit is valid if it lies between the caps.
					if (coord.z <= 1 && coord.z >= -1) {
						intersect.set(coord);
						nearest = d1;
						hit = side;
					}
				}
			}

		}
		// Check the end caps for a nearer hit.
		if (ray0.direction.z != 0) {
			// Each cap is accepted only if it is nearer than any side hit, so the cap can replace
			// a side hit.
			for (double z = -1; z <= 1; z += 2) { // for both ends.
				double distanceRatio = -(ray0.origin.z - z) / ray0.direction.z;
				if (distanceRatio >= 0 && distanceRatio < nearest) {
					ray0.direction.mul(distanceRatio, coord);
					coord.w = 1;
					coord.add(ray0.origin, coord);

					if (coord.x * coord.x + coord.y * coord.y <= 1) {
						nearest = distanceRatio;
						intersect.set(coord);
						hit = topOrBottom;
					}
				}
			}
		}

		coord.free();

		switch (hit) {
		case none:
			ray0.free();
			return noIntersection;

		case side:
			// For a hit at (0.6, 0.8, 0.3), the normal is (0.6, 0.8, 0).
			normal.set(intersect.x, intersect.y, 0, 0, true);
			normal.direction(normal);
			break;

		case topOrBottom:
			// intersect.z is about +1 or -1 on a cap, so the normal points out of that cap.
			normal.set(0, 0, intersect.z, 0, true);
			break;

		default:
			break;
		}
		ray0.free();

		toWorldSpace(normal, normal);
		toWorldSpace(intersect, intersect);
		intersectMaterial.set(material);

		// The returned normal always faces against the ray. The result is entering from outside and
		// leaving when it is flipped.
		if (normal.dot(ray.direction) < 0) {
			return entering;
		} else
			normal.negative(normal);

		return leaving;
	}

	public boolean contains(Coord3d coord, RaytracingAuxilliary aux) {
		// Convert world into object space.
		Coord3d world = toObjectSpace(coord, Coord3d.alloc());

		boolean result = ((world.x * world.x + world.y * world.y <= 1 &&
				world.z >= -1 && world.z <= 1));

		world.free();
		return result;
	}

	public Object clone() {
		Cylinder clone = new Cylinder();
		clone.material = material;
		BasicRaytraceable.cloneProperties(this, clone);
		return clone;
	}

	public Bounds getBounds(RaytracingAuxilliary aux) {
		BoundingBox box = new BoundingBox();
		// Half-dimensions of 1 cover radius 1 and z in [-1, 1].
		box.halfDimensions.set(1, 1, 1);
		box.transformToWorldSpace(BasicTransformableGetTransformation());
		return box;
	}
}
