/*
 * Supplies the default behaviour shared by raytraceable shapes. Each instance owns its own
 * Transformation, which it hands to the BasicTransformable machinery through
 * BasicTransformableGetTransformation, and also holds a shadow flag and a name. Subclasses
 * implement clone() and call cloneProperties to copy that state into the new instance.
 * compileToStaticRaytraceable and maybeClone both produce their copies through clone(). Unless
 * overridden, an object is visible, has no lights or camera, has infinite bounds and counts as one
 * primitive.
 */
package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Light;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.transformation.BasicTransformable;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;
import com.dormebex.book.transformation.Transformable;
import com.dormebex.book.transformation.Transformation;

import java.util.Hashtable;

public abstract class BasicRaytraceable extends BasicTransformable
		implements Raytraceable, Transformable {
	private Transformation transformation;
	private boolean _castsShadows = true;
	
	protected String name = "";
	
	protected BasicRaytraceable() {
		transformation = new Transformation();
	}

	protected static void cloneProperties(BasicRaytraceable from,
			BasicRaytraceable to) {
		// The transformation is cloned, not shared, so moving the copy leaves the source where it
		// was.
		to.transformation = (Transformation) from.transformation.clone();
		to._castsShadows = from._castsShadows;
		to.name = from.name;
	}

	protected Transformation BasicTransformableGetTransformation() {
		return transformation;
	}

	public void setCastsShadows(boolean set) {
		_castsShadows = set;
	}
	
	public boolean isVisible() {
		return true;
	}

	public boolean hasLights() {
		return false;
	}

	public Light[] getLights() {
		return null;
	}

	public boolean castsShadows() {
		return _castsShadows;
	}

	/** Implement to return a camera, perhaps. */ 
	public Camera getCamera(ObjectName name) {
		return null;
	}

	// Used by implementors for quick-abort test on bounding spheres.
	// The bounding sphere must be centered at (0, 0, 0) in object space.
	protected static boolean intersectsBoundingSphere(Ray ray, double radius,
			Coord3d temp) {
		// With a unit-length direction, dist is the ray parameter of the point on the line nearest
		// the object-space origin, and temp becomes that point. Example: origin (0,0,5) and
		// direction (0,0,-1) give dist 5 and temp (0,0,0), which passes for any radius.
		double dist = -ray.direction.dot(ray.origin);
		ray.direction.mul(dist, temp);
		temp.add(ray.origin, temp);
		return temp.sumSquares() <= radius * radius;
	}

	public Bounds getBounds(RaytracingAuxilliary aux) {
		return Bounds.infinite;
	}

	public Raytraceable compileToStaticRaytraceable() {
		return (Raytraceable) clone();
	}

	public Raytraceable[] compileToStaticRaytraceables() {
		return new Raytraceable[] { this.compileToStaticRaytraceable() };
	}

	public abstract Object clone();

	public Raytraceable maybeClone(Hashtable ledger) {
		// The ledger maps originals to their clones, so an object reached twice in one cloning
		// pass yields one shared copy. A null ledger means always clone.
		if (ledger != null && ledger.get(this) != null)
			return (Raytraceable) ledger.get(this);
		else {
			Raytraceable raytraceable = (Raytraceable) clone();
			if (ledger != null) {
				ledger.put(this, raytraceable);
			}
			return raytraceable;
		}
	}

	public int numPrimitives() {
		return 1;
	}
}
