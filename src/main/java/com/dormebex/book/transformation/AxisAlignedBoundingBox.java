package com.dormebex.book.transformation;

/** An axis-oriented bounding box defined by a center and half the size
 * of the box along each axis.
 * @param center center of this box, in object space.
 * @param halfDimensions half the size of the box along each axis, in object
 *        space.
 */
public final class AxisAlignedBoundingBox implements Bounds, Cloneable {
    public Coord3d center, halfDimensions;

    /** Create an AxisAlignedBoundingBox with dimensions 0.
     */
    public AxisAlignedBoundingBox() {
	center = new Coord3d();
	halfDimensions = new Coord3d();
    }

    public Object clone() {
	return new AxisAlignedBoundingBox().set(this);
    }

    public AxisAlignedBoundingBox set(AxisAlignedBoundingBox rhs) {
	halfDimensions.set(rhs.halfDimensions);
	center.set(rhs.center);
	return this;
    }

    /** Determines whether a point is contained in this Bounds, using the coordinates of p in object space coordinates.
     */
    public boolean contains(Coord3d p) {
	// Bounds are inclusive, so points on a face count as contained.
	double dx = p.x - center.x, dy = p.y - center.y, dz = p.z - center.z;
	return  dx <= halfDimensions.x && dx >= -halfDimensions.x && 
	    dy <= halfDimensions.y && dy >= -halfDimensions.y && 
	    dz <= halfDimensions.z && dz >= -halfDimensions.z;
    }

    /** Transform this AxisAlignedBoundingBox to object space, given the
     * resident object space and current world space transformations. 
     * After this call, this AxisAlignedBoundingBox should behave exactly as 
     * it had control over, and subsequent calls to contains(Coord3d) expect 
     * object space coordinates transformed by <code>object</code>.
     */
    public void transformToObjectSpace(Transformation object) {
	// object is inverted during the call and inverted back afterwards, so it must be invertible.
	// Invert the transformation in place.
	object.inverse(object);
	// Now transform to world space with the inverted transformation.
	transformToWorldSpace(object);
	// Undo the inversion.
	object.inverse(object);
    }

    /** Transform object space bounds to world space bounds, using the 
     * given current transformation.
     * @param object object <i>to</i> world space transformation.
     */
    public void transformToWorldSpace(Transformation object) {
	// Start at opposite infinities so the first corner sets both min and max.
	Coord3d min = new Coord3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	Coord3d max = new Coord3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	Coord3d u = new Coord3d();
	// For each combination, create the possible extremes.
	for (int i = 0; i < 8; i++) {
	    u.set(halfDimensions);
	    if (((i >> 2) & 1) == 1) u.x = -u.x;
	    if (((i >> 1) & 1) == 1) u.y = -u.y;
	    if ((i & 1) == 1) u.z = -u.z;
	    u.add(center, u);
	    object.toWorldSpace(u, u);
	    // Now check which of the min/max values are <u>.
	    if (u.x < min.x) min.x = u.x; if (u.y < min.y) min.y = u.y;
	    if (u.z < min.z) min.z = u.z;
	    if (u.x > max.x) max.x = u.x; if (u.y > max.y) max.y = u.y;
	    if (u.z > max.z) max.z = u.z;
	}
	// The new box is the axis-aligned hull of the transformed corners, so rotation can enlarge it.
	// For example, a cube of half-size 0.5 rotated 45° about z gets x and y half-sizes of about
	// 0.707.
	center.set(min.add(max).div(2.0));
	halfDimensions.set(max.sub(center));
    }

    /** @return Whether this object can be modified.
     */
    public boolean isMutable() {
	return true;
    }
}
