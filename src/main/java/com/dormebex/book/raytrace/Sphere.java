package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.transformation.BoundingBox;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

/**
 * A unit-radius, centered-at-the-origin sphere.
 */
public class Sphere extends BasicRaytraceable {
	public Material material;

	public Sphere() {
		this("");
	}

	public Sphere(String name) {
		this.name = name;
		material = new Material(new Color(0.5, 0.5, 0.5));
	}

	/**
	 * Returns noIntersection for a miss, entering for an outside hit or any shadow-query hit, and
	 * leaving for a hit from inside, where the normal is flipped. Example: origin (0,0,-3),
	 * direction (0,0,1) gives b = -6, d = 36 - 32 = 4, distance 2, and the hit point (0,0,-1).
	 */
	public int getIntersection(Ray rayWS, boolean maxDistanceSpecified, Material surfaceMaterial, Coord3d intersectionPoint, Coord3d surfaceNormal, RaytracingAuxilliary context, boolean transparentOtherObjects) {
		Ray ray = toObjectSpace(rayWS, Ray.alloc());
		// The unit direction makes the quadratic's a term 1, so the roots are (-b ± sqrt(d)) / 2.
		ray.direction.direction(ray.direction);
		double b, d, distance;
		b = 2 * (ray.origin.dot(ray.direction));
		d = b * b - 4 * (ray.origin.sumSquares() - 1.0); // discriminant (direction has unit length)

		if (d < 0) {
			ray.free();
			return noIntersection; // ray completely missed
		}

		d = Math.sqrt(d);
		distance = (-b - d) / 2; // try ray LHS
		// The near root is negative when the origin is inside the sphere, so the far root is used
		// instead.
		if (distance < 0) { // LHS not ok
			distance = (-b + d) / 2; // try ray RHS
			if (distance < 0) { // RHS not ok
				ray.free();
				return noIntersection; // no intersection
			}
		}

		if (maxDistanceSpecified) {
			// is the surface beyond the max distance?
			Coord3d maxDistanceOS = toObjectSpace(intersectionPoint, Coord3d.alloc());

			maxDistanceOS.sub(ray.origin, maxDistanceOS);
			d = maxDistanceOS.dot(ray.direction);

			maxDistanceOS.free();
			if (d < distance) {
				ray.free();
				return noIntersection;
			}
		}

		// Shadow queries only need a yes or no, so the point, normal and material are left
		// untouched.
		if (transparentOtherObjects) {
			ray.free();
			return entering;
		}

		// the ray did really hit us; compute the intersection details.

		ray.direction.mul(distance, intersectionPoint);
		intersectionPoint.w = 1;
		intersectionPoint.add(ray.origin, intersectionPoint);
		ray.free();

		// On a unit sphere at the origin, the object-space normal equals the hit point.
		surfaceNormal.set(intersectionPoint);
		surfaceNormal.w = 0;
		surfaceNormal.isaSurfaceNormal = true;

		toWorldSpace(surfaceNormal, surfaceNormal);
		toWorldSpace(intersectionPoint, intersectionPoint);
		surfaceMaterial.set(material);

		if (surfaceNormal.dot(rayWS.direction) < 0)
			return entering;
		// hit from inside: flip the normal towards the ray origin
		surfaceNormal.negative(surfaceNormal);
		return leaving;
	}

	public boolean contains(Coord3d p, RaytracingAuxilliary context) {
		Coord3d p2 = toObjectSpace(p, Coord3d.alloc());
		boolean result = (p2.sumSquares() <= 1.0);
		p2.free();
		return result;
	}

	public Object clone() {
		Sphere tr = new Sphere();
		// The clone shares this material object.
		tr.material = material;

		BasicRaytraceable.cloneProperties(this, tr);

		return tr;
	}

	public Bounds getBounds(RaytracingAuxilliary context) {
		BoundingBox b = new BoundingBox();
		b.halfDimensions.set(1, 1, 1);
		b.transformToWorldSpace(BasicTransformableGetTransformation());
		return b;
	}
}
