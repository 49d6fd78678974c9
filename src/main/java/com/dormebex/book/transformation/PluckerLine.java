package com.dormebex.book.transformation;

/**
 * PluckerLine is a representation of a line in space using homogenous
 * coordinates.  It does this by representing the line as two Coord3ds via
 * Plucker coordinates: U is a direction and V is a moment (the cross product of
 * the direction and any point on the line), originating at zero.  (U, V) is
 * just one point of an infinite family, V = U.cross(point) will give (U, V) for
 * any point.
 *
 */
public class PluckerLine implements Cloneable {
    /*
    Plucker coordinates.
    */
    public double Ux, Uy, Uz, Vx, Vy, Vz;

    /**
    Constructs a PluckerLine, based on raw Plucker coordinates.
    @throws  IllegalArgumentException  (0, 0, 0) instead of U.
    */
    public PluckerLine(double Ux, double Uy, double Uz, double Vx, double Vy, double Vz)
    {
        set(Ux, Uy, Uz, Vx, Vy, Vz);
    }

    /**
    Constructs a PluckerLine from a pair of Coord3ds.
    @param  U  Must be a vector (x, y, z, 0) having length != 0.
    @param  V  The moment of the line about (0, 0, 0).
    @throws  IllegalArgumentException  (0, 0, 0) instead of U, or
    U not a vector.
    */
    public PluckerLine(Coord3d U, Coord3d V)
    {
        // Only U's w is checked; V's w is ignored, and only its x, y and z are stored.
        if (U.w != 0)
            throw new IllegalArgumentException("U must be a vector (w = 0).  U = " + U);
        set(U.x, U.y, U.z, V.x, V.y, V.z);
    }

    /**
    Constructs a PluckerLine from a Ray.
    @param ray the Ray this PluckerLine represents.
    @throws  IllegalArgumentException  (0, 0, 0) instead of U.
    */
    public PluckerLine(Ray ray)
    {
        // The moment is direction x origin, matching the V = U.cross(point) rule in the class
        // comment.
        this(ray.direction, ray.direction.cross(ray.origin));
    }

    /**
    Factory method for PluckerLine objects, given two points on the line.
    @throws  IllegalArgumentException  Two points are the same.
    */
    static public PluckerLine fromLine(Coord3d start, Coord3d end)
    {
        // The result keeps end's w of 1, so w is forced to 0 to make U a vector.
        Coord3d U = end.sub(start);
        U.w = 0;
        // end x start equals (end - start) x start, which is U x point taken at start. Equal
        // points give U = 0, and set then throws.
        Coord3d V = end.cross(start);
        return new PluckerLine(U, V);
    }

    /**
    Sets the Plucker coordinates of a PluckerLine.
    @param  Ux  x-direction of the line.
    @param  Uy  y-direction of the line.
    @param  Uz  z-direction of the line.
    @param  Vx  Moment x-coordinate.
    @param  Vy  Moment y-coordinate.
    @param  Vz  Moment z-coordinate.
    @throws  IllegalArgumentException  (0, 0, 0) instead of U.
    */
    public void set(double Ux, double Uy, double Uz, double Vx, double Vy, double Vz)
    {
        // A zero direction is rejected before any field is written, so a failed set leaves the
        // line unchanged.
        if (Ux == 0 && Uy == 0 && Uz == 0)
            throw new IllegalArgumentException("U must have nonzero magnitude! (U = <0, 0, 0>)");
        this.Ux = Ux;
        this.Uy = Uy;
        this.Uz = Uz;
        this.Vx = Vx;
        this.Vy = Vy;
        this.Vz = Vz;
    }

    /**
    Tests for parallel lines within a default tolerance.  The test values are
    the components of U x U' = (UyUz' - UzUy', UzUx' - UxUz', UxUy' - UyUx'),
    where U' is the direction of the other line; the lines are deemed parallel
    when each is within the tolerance.
     *
    @param line The PluckerLine being compared to.
    @return  <code>true</code> if the lines are parallel within 1e-14 of each other.
    */
    public boolean isParallelTo(PluckerLine line)
    {
        return isParallelTo(line, 1e-14);
    }

    /**
    isParallel() with tolerance.
    @param line The PluckerLine being compared to.
    @param  threshold  Maximum error threshold.
    @return  <code>true</code> if the lines are parallel within threshold of each other.
    */
    public boolean isParallelTo(PluckerLine line, double threshold)
    {
        // The three components of U x U'. Parallel directions make each component zero; for
        // example U = (1,0,0), U' = (2,0,0). The threshold is not scaled by the lengths of the
        // directions.
        double Dx = Uy * line.Uz - Uz * line.Uy, Dy = Uz * line.Ux - Ux * line.Uz, Dz = Ux * line.Uy - Uy * line.Ux;
        return Math.abs(Dx) <= threshold && Math.abs(Dy) <= threshold && Math.abs(Dz) <= threshold;
    }

    /**
    The direction of a given line in relation to the calling line.  If the
    calling line (U1, V1) is being compared to a line L(U2, V2), the permuted
    inner product U1.dot(V2) + U2.dot(V1) is computed.  It is zero if the
    lines are coplanar; otherwise its sign tells which way one line passes
    around the other.
     *
    @param line The PluckerLine being compared to.
    @return  0, 1 or -1: the sign of the permuted inner product.
    */
    public int relativeDirection(PluckerLine line)
    {
        // Permuted inner product U1.V2 + U2.V1. Example: the x axis through the origin against the
        // line with U = (0,1,0) through (0,0,1), whose V = (1,0,0). That gives 1 + 0 = 1, so the
        // result is 1.
        double permutedInnerProduct = (Ux * line.Vx) + (Uy * line.Vy) + (Uz * line.Vz) + (line.Ux * Vx) +
                (line.Uy * Vy) + (line.Uz * Vz);
        // Exact comparison: any rounding error moves the result to 1 or -1.
        if (permutedInnerProduct == 0)
            return 0;
        else
            if (permutedInnerProduct > 0)
            {
                return 1;
            } else
            return -1;
    }

    /**
    Returns <code>String</code> representation of the PluckerLine object, of
    the form {Ux, Uy, Uz, Vx, Vy, Vz}.
    */
    public String toString()
    {
        return "{" + Ux + ", " + Uy + ", " + Uz + ", " + Vx + ", " + Vy + ", " + Vz + "}";
    }
}
