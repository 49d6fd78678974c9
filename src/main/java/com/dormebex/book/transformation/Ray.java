package com.dormebex.book.transformation;

/** Ray represents a physical ray or light beam as a direction and an origin
 * in 3D homogeneous vector and point form respectively.  The direction Coord3d
 * has w == 0, and the origin Coord3d has w == 1.  The origin Coord3d is as
 * its name implies, a POINT in 3D space where the ray begins.  Points on a
 * ray are produced by P = Ray.origin.add(Ray.direction.mul(t)) for some
 * parameter t.
 * The Plucker coordinates for a ray are also easy.  Plucker direction U is
 * the direction of the ray, and the moment (V) is U.cross(origin).
 */
public final class Ray implements Cloneable {
    /**
    Ray direction.
    */
    public Coord3d direction = new Coord3d(0, 0, 0, 0);  //W=0

    /**
    Ray origin.
    */
    public Coord3d origin = new Coord3d();               //W=1

    /**
    Creates an uninitialized Ray.
    */
    public Ray() {
    }

    /**
    Creates a Ray with origin and direction.
    @param  newDirection Direction of Ray motion.
    @param  newOrigin Origin of Ray motion.
    @throws  IllegalArgumentException  newDirection is not a vector (w = 0) or
    newOrigin is not a point (w = 1).
    @see  #set(Coord3d,Coord3d)  
    */
    public Ray(Coord3d newDirection, Coord3d newOrigin) {
        set(newDirection, newOrigin);
    }

    /**
    Sets a Ray with another Ray.
    @param   ray the Ray providing the values.
    @return  this.
    @see  #set(Coord3d,Coord3d)  
    */
    public Ray set(Ray ray) {
        return set(ray.direction, ray.origin);
    }

    /**
    Sets a Ray with origin and direction.
    @param  newDirection Direction of Ray motion.
    @param  newOrigin Origin of Ray motion.
    @return  this.
    @throws  IllegalArgumentException  newDirection is not a vector (w = 0) or
    newOrigin is not a point (w = 1).
    */
    public Ray set(Coord3d newDirection, Coord3d newOrigin) {
        // The w checks are exact: 0 for the direction and 1 for the origin. Direction length is
        // not checked.
        if (newDirection.w != 0)
            throw new IllegalArgumentException("Direction must be a vector (w = 0).  direction = " +
                    newDirection);
        if (newOrigin.w != 1)
            throw new IllegalArgumentException("Origin must be a point (w = 1).  origin = " + newOrigin);
        // Values are copied into this Ray's own Coord3ds, so later changes to the arguments do not
        // affect the Ray.
        direction.set(newDirection);
        origin.isaSurfaceNormal = false;
        origin.set(newOrigin);
        // Cleared after the copy so the origin stays a point even if newOrigin was flagged as a
        // normal.
        origin.isaSurfaceNormal = false;
        return this;
    }

    /**
    Copies the Ray.
    @see  #clone(Ray)  
    */
    public Object clone() {
        // Goes through set, so the copy owns separate Coord3ds, and the w checks run again.
        return new Ray(direction, origin);
    }

    /**
    Copies the Ray into another (possibly new) Ray.
    @param   ray Receives the copy.
    @return  ray.
    @see  #set(Ray)  
    @see  #set(Coord3d,Coord3d)  
    */
    public Object clone(Ray ray) {
        return ray.set(direction, origin);
    }

    /**
    Text representation.
    */
    public String toString() {
        return "Ray(" + direction + ", " + origin + ")";
    }

    /**
    True if they coincide.
    @param suspect Ray in question.
    @return  true if two Rays have the same direction and origin.
    */
    public boolean equals(Object suspect) {
        if (suspect == null || !(suspect instanceof Ray))
            return false;
        Ray ray = (Ray) suspect;
        // Uses the Coord3d tolerance of 1e-14 per element, and the type flags must match.
        return origin.equals(ray.origin) && direction.equals(ray.direction);
    }

    /**
    Bump a ray forward (or backward) along its direction.
     * @param distance Amount to change the position of this ray origin.
    */
    public void bump(double distance) {
        // The distance is measured in units of the direction's length. With direction (2,0,0),
        // bump(1) moves the origin 2 along x. w is not changed.
        origin.x += direction.x * distance;
        origin.y += direction.y * distance;
        origin.z += direction.z * distance;
    }

    // **************************************************************************************************

    private static final void initStack() {
        if (stack == null) {
            // The pool starts full with 100 Rays, created on first use of alloc or free.
            stack = new Ray[numFree = 100];
            for (int i = 0; i < numFree; i++) {
                stack[i] = new Ray();
            }
        }
    }

    /**
     * Synchronized because the pool and its counter are shared statics; initStack relies on this
     * lock.
     */
    public static synchronized Ray alloc() {
        initStack();

        if (numFree > 0) {
            Ray ray = stack[--numFree];
            // A reused Ray is reset to a zero direction and an origin point, the same as new
            // Ray(). The set calls also clear the normal flags.
            ray.direction.set(0, 0, 0, 0);
            ray.origin.set(0, 0, 0);
            return ray;
        } else {
            return new Ray();
        }
    }

    public static synchronized Ray free(Ray ray) {
        initStack();

        // When the pool is full the Ray is not kept, and the garbage collector reclaims it.
        if (numFree < stack.length) {
            stack[numFree++] = ray;
            // Returning null lets callers write r = Ray.free(r), dropping their reference in the
            // same statement.
            return null;

        } else {
            return null;
        }
    }

    public Ray free() {
        Ray.free(this);
        return null;
    }

    /**
    Number of unused Rays on the freelist.
    */
    private static int numFree;

    /**
    Ray freelist.
    */
    private static Ray[] stack;


}
