package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;
import com.dormebex.book.transformation.Transformation;

/**
 * An arbitrary-sized, convex polygon. The object coordinate system is placed
 * so that vertex[0] lies at the origin (0, 0, 0) and the polygon lies in the
 * plane z = 0 (the planar coordinate system).
 */
public class ConvexPolygon extends BasicRaytraceable {
	/**
	 * Points in "planar coordinate system," (x, y in the planar coordinate plane)
	 */
	private Coord3d[] vertex;
	private Coord3d[] delta; // difference between indexed point and the next
								// point. zw are meaningless

	public Material material;

	private ConvexPolygon() { // [to return starting set for clone]
	}

	public ConvexPolygon(Coord3d[] vertex) {
		this("", vertex);
	}

	public ConvexPolygon(String name, Coord3d[] vertex) {
		this.name = name;
		material = new Material(new Color(0.5, 0.5, 0.5));

		// --- Check parameters to make sure they're valid ---
		if (vertex.length < 3)
			throw new Error("A ConvexPolygon requires at least 3 vertices " +
					"[vertex.length = " + vertex.length + "]");
		// w must be exactly 1, so directions (w = 0) are rejected as vertices.
		for (int i = vertex.length - 1; i >= 0; i--) {
			if (vertex[i] == null)
				throw new Error("Null vertex passed to ConvexPolygon "
						+ "(vertex[" + i + "] = null)");
			if (vertex[i].w != 1)
				throw new Error("Vertices passed to ConvexPolygon "
						+
						"must be points (vertex[" + i + "] = " + vertex[i].w
						+ ")");
		}

		// --- Collapse from 3D to implicit 2D so we have a planar coord system.
		// ---

		// Set up the modeling transformation (mt) so that the polygon lies
		// flat in the x-y plane.
		Transformation mt = BasicTransformableGetTransformation();

		// Two edges leaving vertex[0]; their cross product is the plane's
		// normal.
		Coord3d a = vertex[1].sub(vertex[0]).direction();
		Coord3d b = vertex[vertex.length - 1].sub(vertex[0]).direction();
		if (Math.abs(Math.abs(a.dot(b)) - 1) < 0.00001)
			throw new Error("Input vertices to ConvexPolygon cannot be "
					+ "colinear");

		// The normal's direction follows from the vertex order through a x b.
		Coord3d planeNormal = a.cross(b).direction();

		// Rotate +z onto the plane's normal, about their cross product, so that the object's z
		// axis is the normal in world space.
		Coord3d planarZ = new Coord3d(0, 0, 1, 0); // +z
		double dot = planeNormal.dot(planarZ); // no abs
		// No rotation needed if the normal is already parallel to +z
		if (Math.abs(Math.abs(dot) - 1) > 1e-7) {
			// dot is not taken as an absolute value, so acos gives the full angle in [0, PI]. The
			// guard above skips the (anti)parallel case, where the cross product would be zero and
			// no rotation axis would exist.
			double angle = Math.acos(dot);
			mt.worldRotate(new Coord3d(),
					planarZ.cross(planeNormal).direction(), angle);
		} else if (dot < 0) // antiparallel: turn +z over about the x axis
			mt.worldRotate(new Coord3d(), new Coord3d(1, 0, 0, 0), Math.PI);

		// The translation comes after the rotation about the world origin. Reversing the order
		// would rotate vertex[0] away from the origin.
		mt.worldTranslate(vertex[0]);

		// Finally, we store the internal representation of the polygon.
		this.vertex = new Coord3d[vertex.length];
		for (int i = vertex.length - 1; i >= 0; i--)
			this.vertex[i] = mt.toObjectSpace(vertex[i]);

		// --- Create deltas, for an efficiency boost (half the work) ---
		delta = new Coord3d[this.vertex.length];
		// The last delta wraps to vertex[0]. For three vertices, delta[2] = vertex[0] - vertex[2].
		for (int i = delta.length - 1; i >= 0; i--)
			delta[i] = this.vertex[(i + 1) % this.vertex.length].sub(this.vertex[i]);
	}

	public int getIntersection(Ray ray, boolean returnDistance,
			Material intersectMaterial, Coord3d intersect, Coord3d normal,
			RaytracingAuxilliary aux, boolean negatives) {
		Ray ray0 = toObjectSpace(ray, Ray.alloc());

		if (ray0.direction.z == 0) // if parallel
		{
			ray0.free();
			return noIntersection;
		}
		// With a unit direction, distanceRatio is a distance in object-space units, which is
		// comparable with the distance to intersect below.
		ray0.direction.direction(ray0.direction); // normalize for
													// distance

		// Intersect the ray P = B + tA with the plane z = 0:
		// 0 = B_z + tA_z  =>  t = -B_z/A_z
		double distanceRatio = -ray0.origin.z / ray0.direction.z;
		if (distanceRatio < 0) // intersection is behind the ray's origin
		{
			ray0.free();
			return noIntersection;
		}

		if (returnDistance) {
			// Skip this hit if it is farther away than the given intersection.
			Coord3d frame = toObjectSpace(intersect, Coord3d.alloc());
			frame.sub(ray0.origin, frame);
			double distance = frame.dot(ray0.direction);
			frame.free();
			if (distance < distanceRatio) {
				ray0.free();
				return noIntersection;
			}
		}

		// Hit point on the plane, tested with the 2D inPolygon() function.
		Coord3d coord = Coord3d.alloc();

		coord.set(ray0.direction);
		coord.w = 1;
		coord.mul(distanceRatio, coord);
		coord.add(ray0.origin, coord);

		if (!inPolygon(coord.x, coord.y)) {
			coord.free();
			ray0.free();
			return noIntersection;
		}

		// The ray intersects the polygon.
		toWorldSpace(coord, intersect);
		coord.free();

		// Both hit paths return twoDimensional. Only the returned point is filled in here.
		if (negatives) { // return only point, not normal or material
			ray0.free();
			return twoDimensional;
		}

		// The normal faces the side the ray came from, so the polygon is hit from either side.
		if (ray0.origin.z > 0) // ray starts above the plane
		{
			normal.set(0, 0, 1, 0, true);
		} else
			normal.set(0, 0, -1, 0, true);

		toWorldSpace(normal, normal);

		intersectMaterial.set(material);

		ray0.free();
		return twoDimensional;
	}

	public boolean contains(Coord3d coord, RaytracingAuxilliary aux) {
		// Convert world into object space.
		Coord3d world = Coord3d.alloc();
		toObjectSpace(coord, world);

		// Only points lying exactly on the plane z = 0 count.
		boolean result = ((world.z == 0) &&
				(inPolygon(world.x, world.y)));

		world.free();
		return result;
	}

	/**
	 * The vertices must run counterclockwise in the planar x-y plane. Points lying on an edge
	 * count as inside.
	 */
	private boolean inPolygon(double x, double y) {
		// The point is inside the convex polygon if it lies on the left
		// of (or on) every edge; the cross product of the edge with the
		// vector from the edge's start to the point must not be negative.
		for (int i = vertex.length - 1; i >= 0; i--)
			if (((delta[i].x * (y - vertex[i].y)) -
					((x - vertex[i].x) * (delta[i].y))) < 0)
				return false;

		return true;
	}

	public Object clone() {
		// The vertex, delta and material objects are shared with the clone.
		ConvexPolygon clone = new ConvexPolygon();
		clone.vertex = vertex;
		clone.delta = delta;
		clone.material = material;
		BasicRaytraceable.cloneProperties(this, clone);
		return clone;
	}
}
