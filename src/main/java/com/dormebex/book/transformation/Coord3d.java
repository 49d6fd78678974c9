package com.dormebex.book.transformation;

import com.dormebex.book.math.Fmt;
import com.dormebex.book.math.Vector;
import com.dormebex.book.math.VectorSizeError;

/**
 * <code>Coord3d</code> stores a 3D position, direction, or surface normal.  We
 * use the same class to represent all three for a bit of extra speed, and a
 * little less code.  A 3D homogeneous point (x, y, z, w) is the point (x/w,
 * y/w, z/w).  3D homogeneous direction values have w == 0, and represent POINTs
 * at infinity.  Surface normals are kept perpendicular to the surface; they're
 * really covariant vectors in the general case.
 *
 */
public final class Coord3d implements Cloneable {
    /**
    X coordinate.
    */
    public double x;

    /**
    Y coordinate.
    */
    public double y;

    /**
    Z coordinate.
    */
    public double z;

    /**
    Homogeneous coordinate.
    */
    public double w;

    /**
    If true, the Coord3d is a normal and is always perpendicular to the
    surface; if false, the Coord3d is a point.
    */
    public boolean isaSurfaceNormal;

    //*************************************************************************************************************
    //  constructors

    /**
    Creates a POINT at the origin.
    */
    public Coord3d() {
        x = 0;
        y = 0;
        z = 0;
        w = 1.0;
        isaSurfaceNormal = false;
    }

    /**
    Copy constructor.
    */
    public Coord3d(Coord3d other) {
        set(other);
    }

    /**
    Creates a POINT.
    */
    public Coord3d(double x, double y, double z) {
        set(x, y, z);
    }

    /**
    Creates a POINT (x,y,z), with arbitrary homogeneous coordinate.
    */
    public Coord3d(double x, double y, double z, double w) {
        set(x, y, z, w);
    }

    /**
    Copies a Vector.  Does not assume the fourth element; length-3 Vectors
    constructed from Coord3d objects are deemed to represent the point (x/1,
    y/1, z/1).
    */
    public Coord3d(Vector vector) {
        set(vector);
    }

    /**
    Returns a new Coord3d, with x, y, and z as given, and w = 0.
    */
    public Coord3d(double x, double y, double z, boolean isaSurfaceNormal) {
        this.x = x;
        this.y = y;
        this.z = z;
        w = 0;
        this.isaSurfaceNormal = isaSurfaceNormal;
    }

    /**
    Creates a vector (x,y,z), with arbitrary homogeneous coordinate, and the
    given type.
    */
    public Coord3d(double x, double y, double z, double w, boolean isaSurfaceNormal) {
        set(x, y, z, w, isaSurfaceNormal);
    }

    /**
    Creates a vector or point from a double array.  Creates a point if the array
    length is 3.
    */
    public Coord3d(double[] doubleVector) {
        set(doubleVector);
    }

    //*************************************************************************************************************
    //  basic constants

    public static final int SURFACE_NORMAL = 1;
    public static final int CORRUPTED_NORMAL = 2;
    public static final int POINT = 3;
    public static final int VECTOR = 4;
    public static final int VECTOR4 = 5;

    //*************************************************************************************************************
    //  creation methods

    /**
    Creates a new plane.  Every Coord3d (x, y, z, w) represents a plane Ax + By
    + Cz + Dw = 0, where A, B, C, and D are the x, y, z, and w elements of the
    point respectively.
    @param   normal Any vector perpendicular to the plane.
    @param   point Any point in the plane.
    @return  Coord3d(normal.x, normal.y, normal.z,
    -normal.dot(point)).
     */
    static public Coord3d fromPlane(Coord3d normal, Coord3d point) {
        Coord3d v = new Coord3d(normal);
        v.isaSurfaceNormal = false;
        v.w = -normal.dot(point);
        return v;
    }

    /**
    Returns the x direction.
    */
    static public Coord3d xAxis() {
        return new Coord3d(1, 0, 0, 0, false);
    }

    /**
    Returns the y direction.
    */
    static public Coord3d yAxis() {
        return new Coord3d(0, 1, 0, 0, false);
    }

    /**
    Returns the z direction.
    */
    static public Coord3d zAxis() {
        return new Coord3d(0, 0, 1, 0, false);
    }

    /**
    Returns the origin point.
    */
    static public Coord3d zero() {
        return new Coord3d(0, 0, 0, 1, false);
    }

    /**
    Returns a randomly-directed unit vector.  For ray tracing.  Calls
    direction() to create a unit vector.
    */
    static public Coord3d randomDirection() {
        // Rejection sampling: a point in the cube [-1,1]^3 is kept only if it lies inside the unit
        // sphere, so the direction has no bias toward the cube's corners. About 52% of tries
        // (pi/6) are kept.
        Coord3d vNew = new Coord3d(0, 0, 0, 0);

        // Try random points in the cube until one is found within a unit sphere.
        do
        {
            vNew.x = 2 * Math.random() - 1;
            vNew.y = 2 * Math.random() - 1;
            vNew.z = 2 * Math.random() - 1;
            vNew.w = 0;
        } while (vNew.sumSquares() > 1);
        return vNew.direction();
    }

    /**
    Given this Coord3d, returns its reflection about axis.  The reflection
    occurs about the axis' point of origin, so the axis homogeneous coordinate
    is ignored.
    */
    public Coord3d reflectionAbout(Coord3d axis) {
        return reflectionAbout(axis, new Coord3d());
    }

    /**
    Given this Coord3d, stores its reflection about axis in receiver.  The
    reflection occurs about the axis' point of origin, so the axis homogeneous
    coordinate is ignored.
    @param   axis Axis to reflect about.
    @param   receiver Object to receive result.
    @return  receiver.
    */
    public Coord3d reflectionAbout(Coord3d axis, Coord3d receiver) {
        // Result is 2(v.a)a - v. This is a true mirror about the axis only when the axis has unit
        // length. Example: v = (1,1,0), axis = (1,0,0) gives f = 2 and result (1,-1,0).
        double f = 2.0 * dot(axis);
        // Each component reads only its own x, y or z before writing it, and f is computed first,
        // so the receiver may be this Coord3d.
        receiver.x = (f * axis.x) - x;
        receiver.y = (f * axis.y) - y;
        receiver.z = (f * axis.z) - z;
        // The result keeps this Coord3d's w and type; the axis w plays no part.
        receiver.w = w;
        receiver.isaSurfaceNormal = isaSurfaceNormal;
        return receiver;
    }

    //*************************************************************************************************************
    //  attribute manipulators

    /**
    Sets the Coord3d.
    @param   doubleVector Valid vector of length 3 or 4.
    @return  this.
    */
    public Coord3d set(double[] doubleVector) {
        x = doubleVector[0];
        y = doubleVector[1];
        z = doubleVector[2];
        // A length-3 array is read as a point, w = 1; a length-4 array supplies its own w. Arrays
        // shorter than 3 throw ArrayIndexOutOfBoundsException.
        w = doubleVector.length < 4 ? 1 : doubleVector[3];
        isaSurfaceNormal = false;
        return this;
    }

    /**
    Sets the point.
    @param   x X position.
    @param   y Y position.
    @param   z Z position.
    @return  this.
    */
    public Coord3d set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        w = 1;
        isaSurfaceNormal = false;
        return this;
    }

    /**
    Sets the point with arbitrary homogeneous coordinate w.
    @param   x X position.
    @param   y Y position.
    @param   z Z position.
    @param   w Homogeneous coordinate.
    @return  this.
    */
    public Coord3d set(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        isaSurfaceNormal = false;
        return this;
    }

    /**
    Sets the coordinate with arbitrary homogeneous coordinate w and type.
    @param   x X position.
    @param   y Y position.
    @param   z Z position.
    @param   w Homogeneous coordinate.
    @param   isaSurfaceNormal Type.
    @return  this.
    */
    public Coord3d set(double x, double y, double z, double w, boolean isaSurfaceNormal) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.isaSurfaceNormal = isaSurfaceNormal;
        return this;
    }

    /**
    Copies a Vector.  Does not assume the fourth element; length-3 Vectors
    constructed from Coord3d objects are deemed to represent the point (x/1,
    y/1, z/1).
    @param   vector A vector of length 3 or 4.
    @return  this.
    @exception  VectorSizeError  vector length is not 3 or 4.
    */
    public Coord3d set(Vector vector) {
        isaSurfaceNormal = false;
        switch (vector.getNumElements())
        {
        // A length-3 Vector is the point (x/1, y/1, z/1).
        case 4:
            w = vector.get(3);
            break;
        case 3:
            w = 1;
            break;
        default:
            throw new VectorSizeError("Can't set from a vector of length " + vector.getNumElements());
        }
        x = vector.get(0);
        y = vector.get(1);
        z = vector.get(2);
        return this;
    }

    /**
    Copies the attributes of another Coord3d.
    @param   other the Coord3d whose attributes are to be copied.
    @return  this.
    */
    public Coord3d set(Coord3d other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.w = other.w;
        this.isaSurfaceNormal = other.isaSurfaceNormal;
        return this;
    }

    /**
    Sets one coordinate.  No normalization is done.
    @param   dimension 0 <= dimension <= 3.
    @param   dimensionSize New size (x, y, z, w).
    */
    public void setDim(int dimension, double dimensionSize) {
        switch (dimension)
        {
        case 0:
            x = dimensionSize;
            break;
        case 1:
            y = dimensionSize;
            break;
        case 2:
            z = dimensionSize;
            break;
        case 3:
            w = dimensionSize;
            break;
        default:
            throw new IndexOutOfBoundsException("Coord3d element (" + dimension + ") is out of bounds.");
        }
    }

    /**
    Gets one coordinate.
    @param   dimension 0 <= dimension <= 3.
    @return  coordinate (x, y, z, w).
    */
    public double getDim(int dimension) {
        switch (dimension)
        {
        case 0:
            return x;
        case 1:
            return y;
        case 2:
            return z;
        case 3:
            return w;
        default:
            throw new IndexOutOfBoundsException("Coord3d element (" + dimension + ") is out of bounds.");
        }
    }

    //*************************************************************************************************************
    //    Cloneable interface

    /**
    Returns a copy of the Coord3d.
    @return  copy.
    */
    public Object clone() {
        return clone(new Coord3d());
    }

    /**
    Coord3d.clone() with a destination Coord3d.
    @param   receiver Place to copy attributes.
    @return  receiver.
    */
    public Object clone(Coord3d receiver) {
        return receiver.set(x, y, z, w, isaSurfaceNormal);
    }

    //*************************************************************************************************************
    //  arithmetic operations

    /**
    Dot product.
    @param   B the other Coord3d.
    @return  Dot product (this . B).
    */
    public double dot(Coord3d B) {
        return x * B.x + y * B.y + z * B.z;
    }

    /**
    Length.
    @return  The magnitude of the Coord3d.
    */
    public double magnitude() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
    Sum of squares.
    @return  Sum of squares of the three elements.
    */
    public double sumSquares() {
        return x * x + y * y + z * z;
    }

    //*************************************************************************************************************
    //  unary operators

    /**
    Tests for valid point coordinates.
    @return  true if all four elements xyzw are finite.
    */
    public boolean isFinite() {
        // x == x is false only for NaN, so each element must be neither NaN nor infinite.
        return x == x && x != Double.POSITIVE_INFINITY && x != Double.NEGATIVE_INFINITY && y == y && y !=
                Double.POSITIVE_INFINITY && y != Double.NEGATIVE_INFINITY && z == z && z !=
                Double.POSITIVE_INFINITY && z != Double.NEGATIVE_INFINITY && w == w && w !=
                Double.POSITIVE_INFINITY && w != Double.NEGATIVE_INFINITY;
    }

    /**
    Gets the type of this Coord3d: SURFACE_NORMAL, CORRUPTED_NORMAL, POINT,
    VECTOR, or VECTOR4.
    @return  The Coord3d type.
    */
    public int getType() {
        // w is compared exactly, so w = 1e-17 on a non-normal counts as VECTOR4, not VECTOR.
        if (isaSurfaceNormal)
            return w == 0 ? SURFACE_NORMAL : CORRUPTED_NORMAL;
        else
            return w == 1 ? POINT : w == 0 ? VECTOR : VECTOR4;
    }

    /**
    Text representation.
    */
    public String toString() {
        switch (getType())
        {
        case SURFACE_NORMAL:
            return "normal<" + Fmt.format(x) + "," + Fmt.format(y) + "," + Fmt.format(z) + ">";
        case CORRUPTED_NORMAL:
            return "corrupted normal<" + Fmt.format(x) + "," + Fmt.format(y) + "," + Fmt.format(z) + "," +
                    Fmt.format(w) + ">";
        case POINT:
            return "(" + Fmt.format(x) + "," + Fmt.format(y) + "," + Fmt.format(z) + ")";
        case VECTOR:
            return "<" + Fmt.format(x) + "," + Fmt.format(y) + "," + Fmt.format(z) + ">";
        default:
            break;
        }
        return "[" + Fmt.format(x) + "," + Fmt.format(y) + "," + Fmt.format(z) + "," + Fmt.format(w) + "]";
    }

    /**
    Direction.  The direction of a coordinate is just the coordinate divided by
    its magnitude.
    */
    public Coord3d direction() {
        return direction(new Coord3d());
    }

    /**
    DirectionReceiver (for inherited new Coord3d alloc() methods).
    @param   receiver Place to receive result.
    @return  direction in receiver.
    */
    public Coord3d direction(Coord3d receiver) {
        double s = x * x + y * y + z * z;
        if (s > 1 && s < 1)
        {
            if (this == receiver)
                return this;
            else
                return receiver.set(x, y, z, 0, isaSurfaceNormal);
        }
        // A zero-length coordinate gives 0/0 here, so every element of the result becomes NaN.
        s = Math.sqrt(s);
        // The result is always a direction (w = 0) and keeps this Coord3d's type. Example: (3,4,0)
        // becomes (0.6,0.8,0).
        return receiver.set(x / s, y / s, z / s, 0, isaSurfaceNormal);
    }

    /**
    Negative.  Creates a Coord3d with direction opposite to the original
    Coord3d.
    @return  Negative Coord3d.
    */
    public Coord3d negative() {
        return negative(new Coord3d());
    }

    /**
    Negative with receiver (for inherited new Coord3d alloc() methods).
    @param   receiver Object to receive post-operation value.
    @return  receiver.
    */
    public Coord3d negative(Coord3d receiver) {
        return receiver.set(-x, -y, -z, w, isaSurfaceNormal);
    }

    /**
    Multiply by a constant.  Creates a Coord3d by multiplying a Coord3d by a
    scalar.
    @param   factor Multiplier.
    @return  Coord3d multiplied by the scalar.
    */
    public Coord3d mul(double factor) {
        return mul(factor, new Coord3d());
    }

    /**
    mul() with receiver (for inherited new Coord3d alloc() methods).
    @param   factor Multiplier.
    @param   receiver Object to receive result.
    @return  receiver.
    */
    public Coord3d mul(double factor, Coord3d receiver) {
        // Only x, y and z are scaled; w and type are carried over unchanged.
        return receiver.set(factor * x, factor * y, factor * z, w, isaSurfaceNormal);
    }

    /**
    Divide by a constant.  Creates a Coord3d by dividing a Coord3d by a scalar.
    @param   divisor Divisor.
    @return  Coord3d divided by the scalar.
    */
    public Coord3d div(double divisor) {
        return div(divisor, new Coord3d());
    }

    /**
    div() with receiver (for inherited new Coord3d alloc() methods).
    @param   divisor Divisor.
    @param   receiver Object to receive result.
    @return  receiver.
    */
    public Coord3d div(double divisor, Coord3d receiver) {
        return receiver.set(x / divisor, y / divisor, z / divisor, w, isaSurfaceNormal);
    }

    /**
    Add.  Delegates to add with receiver.
    @param   other Other Coord3d.
    @return  other added to this.
    */
    public Coord3d add(Coord3d other) {
        return add(other, new Coord3d());
    }

    /**
    add() with receiver (for inherited new Coord3d alloc() methods).
    @param   other Other Coord3d.
    @param   receiver Object to receive result.
    @return  receiver.
    */
    public Coord3d add(Coord3d other, Coord3d receiver) {
        // The result takes this Coord3d's w and type, and the other's w is ignored. So a point
        // plus a direction stays a point.
        return receiver.set(x + other.x, y + other.y, z + other.z, w, isaSurfaceNormal);
    }

    /**
    Subtract.  Delegates to sub with receiver.
    @param   other Other Coord3d.
    @return  other subtracted from this.
    */
    public Coord3d sub(Coord3d other) {
        return sub(other, new Coord3d());
    }

    /**
    sub() with receiver (for inherited new Coord3d alloc() methods).
    @param   other Other Coord3d.
    @param   receiver Object to receive result.
    @return  receiver.
    */
    public Coord3d sub(Coord3d other, Coord3d receiver) {
        // Subtracting two points keeps this point's w = 1 rather than giving a direction. Callers
        // that need a direction set w = 0 themselves.
        return receiver.set(x - other.x, y - other.y, z - other.z, w, isaSurfaceNormal);
    }

    //*************************************************************************************************************
    //  comparisons

    /**
    Hash code.
    */
    public int hashCode() {
        // Coordinates are truncated to tenths before shifting. Example: x = 1.25 gives (int) 12.5
        // = 12, shifted left 8 to 3072.
        int code = (((int) (x * 10)) << 8) + (((int) (y * 10)) << 16) + (((int) (z * 10)) << 24) + (int) (x * y *
                z);
        // Doubling after adding 1 keeps a normal and a point with the same coordinates apart in
        // most cases.
        if (isaSurfaceNormal)   // force surface normals to hash differently
            code = 2 * (code + 1);
        return code;
    }

    /**
    Tests for equality within a tolerance of 1e-14.  No normalization is done,
    so <1, 2, 3, 4> does not equal <.1, .2, .3, .4>.
    */
    public boolean equals(Object suspect) {
        return equals(suspect, 1e-14);
    }

    /**
    Equals with tolerance.
    @param   suspect Other Coord3d.
    @param   tolerance Maximum coordinate difference to still consider equal.
    @return  true if the same type and all elements are within tolerance
    of each other.
    */
    public boolean equals(Object suspect, double tolerance) {
        if (suspect == null)
            return false;
        if (!(suspect instanceof Coord3d))
            return false;
        Coord3d C = (Coord3d) suspect;
        // Tolerance is absolute per element, not relative, and the normal flag must match exactly.
        return Math.abs(C.x - x) <= tolerance && Math.abs(C.y - y) <= tolerance && Math.abs(C.z - z) <=
                tolerance && Math.abs(C.w - w) <= tolerance && C.isaSurfaceNormal == isaSurfaceNormal;
    }

    /**
    Store Coord3d as a double array.
    @return  array.
    */
    public double[] toDoubleArray() {
        return toDoubleArray(new double[4]);
    }

    /**
    Vector normal = U.cross(V) assigns the normal vector (in the U x V
    direction).  If the vectors U and V are in the xy plane and the positive z
    axis points up from the paper, the normal vector will be the direction that
    a right-handed screw will tend to move if its axis is perpendicular to the
    plane when turned from U to V through the smaller angle.

    Cross product.  Crosses two Coord3d's, yielding a vector (w = 0)
    perpendicular to both.
    @param B Other Vector.
    @return  Vector this.cross(B).
    */
    public Coord3d cross(Coord3d B) {
        // The w of both inputs is ignored, and the result is a plain vector (w = 0, not a normal).
        // Example: xAxis().cross(yAxis()) is (0,0,1).
        return new Coord3d(y * B.z - z * B.y, -x * B.z + z * B.x, x * B.y - y * B.x, 0);
    }

    /**
    toDoubleArray with receiver.
    @param   receiver Place to store elements.
    @return  receiver.
    */
    public double[] toDoubleArray(double[] receiver) {
        // The receiver must hold at least 4 elements.
        receiver[0] = x;
        receiver[1] = y;
        receiver[2] = z;
        receiver[3] = w;
        return receiver;
    }

    //***************************************************************************************

    /**
    Allocates a new Coord3d, possibly re-using a released instance.
    */
    public static synchronized Coord3d alloc() {
        // initStack is not synchronized itself, so it is called only while the class lock is held.
        initStack();
        if (numFree > 0)
        {
            // A reused instance is reset to the origin point so it matches a fresh new Coord3d().
            Coord3d A = stack[--numFree];
            A.x = 0.0;
            A.y = 0.0;
            A.z = 0.0;
            A.w = 1.0;
            A.isaSurfaceNormal = false;
            return A;
        } else
        {
            System.out.println("Allocating Coord3d");
            // When the pool is empty, callers still get an object. It is just not taken from the
            // pool.
            return new Coord3d();
        }
    }

    /**
    Frees this Coord3d for re-use.
     @param A Release this Coord3d.
    @return  null.  NOTE: returns null!
    */
    public static synchronized Coord3d free(Coord3d A) {
        initStack();
        // When the pool is full the instance is simply not kept, and the garbage collector
        // reclaims it.
        if (numFree < stack.length)
        {
            stack[numFree++] = A;
            // Returning null lets callers write a = Coord3d.free(a), dropping their reference in
            // the same statement.
            return null;
        } else
            return null;
    }

    /**
    Stack of reusable Coord3d instances.
    */
    private static int numFree;
    private static Coord3d[] stack;

    private static void initStack() {

        if (stack == null)
        {
            // The pool starts full: 1000 ready-made instances are created on first use of alloc or
            // free.
            final int MAXFREE = 1000;
            numFree = MAXFREE;
            stack = new Coord3d[numFree];
            for (int i = 0; i < numFree; i++)
                stack[i] = new Coord3d();
        }
    }

    public Coord3d free() {
        // Returns null for the same reason as the static free.
        Coord3d.free(this);
        return null;
    }
}
