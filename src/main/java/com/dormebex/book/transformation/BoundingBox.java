package com.dormebex.book.transformation;

/**
 * @param halfDimensions Half the dimensions along x, y, and z. 
 * @param transformation From this object space to 3D world space.
 */
public final class BoundingBox implements Bounds, Cloneable {
    public Coord3d halfDimensions;
    public Transformation transformation;

    public BoundingBox() {
	halfDimensions = new Coord3d(); 
	transformation = new Transformation();
    }

    public BoundingBox(double x, double y, double z) {
	this();
	// Takes full sizes and stores half sizes; abs makes the sign irrelevant. For example, -4 gives
	// 2.
	halfDimensions.x = Math.abs(x)/2.0;
	halfDimensions.y = Math.abs(y)/2.0;
	halfDimensions.z = Math.abs(z)/2.0;
    }

    public BoundingBox(Coord3d dimension) {
	this(dimension.x, dimension.y, dimension.z); 
    }

    public Object clone() {
	return clone(new BoundingBox());
    }

    public BoundingBox clone(BoundingBox result) {
	return result.set(this);
    }

    public BoundingBox set(BoundingBox rhs) {
	halfDimensions.set(rhs.halfDimensions);
	transformation.set(rhs.transformation);
	return this;
    }

    /** Determines whether a BoundingBox is contained in this Bounds, in
     * world space coordinates. <i>rhs</i> is in 'world space' in that it is
     * transformed by this BoundingBoxes current transformation to determine
     * containment.
     */
    public boolean contains(BoundingBox rhs) {
	// A pooled Coord3d, returned to the pool on both exit paths.
	Coord3d vec = Coord3d.alloc();
	for (int i = 0; i < 8; i++) {
	    // The corners of rhs in its own object space, centered on its transformation's origin.
	    vec.set(rhs.halfDimensions);
	    if (((i >> 2) & 1) == 1) vec.x = -vec.x;
	    if (((i >> 1) & 1) == 1) vec.y = -vec.y;
	    if ((i & 1) == 1) vec.z = -vec.z;
	    if (!contains(rhs.transformation.toWorldSpace(vec))) {
		Coord3d.free(vec);
		return false;
	    }
	}
	Coord3d.free(vec);
	return true;
    }

    /** Determines whether a point is contained in this Bounds, 
     * using world space coordinates.
     */
    public boolean contains(Coord3d p) {
	// Use a separate Coord3d so that p is not modified.
	Coord3d vec = transformation.toObjectSpace(p, Coord3d.alloc());

	// Inclusive on the faces, as in AxisAlignedBoundingBox.
	boolean contains = 
	    vec.x <= halfDimensions.x && vec.x >= -halfDimensions.x && 
	    vec.y <= halfDimensions.y && vec.y >= -halfDimensions.y && 
	    vec.z <= halfDimensions.z && vec.z >= -halfDimensions.z;
	Coord3d.free(vec);
	return contains;
    }

    /** Transform this BoundingBox to object space, given the
     * resident object space and current world space transformations. 
     * After this call, this BoundingBox should behave exactly as 
     * it had control over, and subsequent calls to contains(Coord3d) expect 
     * object space coordinates transformed by <code>object</code>.
     */
    public void transformToObjectSpace(Transformation object) {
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
	// The half-dimensions are unchanged; the box is re-placed by composing its transformation,
	// then object's. Unlike AxisAlignedBoundingBox, it does not grow under rotation.
	transformation.compose(object, transformation);
    }

    /** @return Whether this object can be modified.
     */
    public boolean isMutable() {
	return true;
    }
}
