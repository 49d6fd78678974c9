/*
 * Holds a vector of any length as a dense array of doubles. Arithmetic builds and returns new
 * objects and leaves this vector unchanged; only the set methods write into it. checkSize throws
 * VectorSizeError when two lengths differ, and perp and cross need lengths 2 and 3. Equality uses
 * an absolute tolerance per element, and a Matrix counts as equal when its single row or column
 * matches. toRowMatrix and toColMatrix bridge to Matrix, and mul(Matrix) uses the row form.
 */
package com.dormebex.book.math;

/**
 * @see Matrix
 */
public class Vector
		implements Cloneable, MatrixOrVector {
	//--------------------------------------------------------------------------
	private double[] element = null;

	//--------------------------------------------------------------------------
	private Vector()
	{
	}

	/**
	 * Zero-filled vector with the given number of elements.
	 */
	private Vector(int numElements) {
		// Negative counts are clamped, so zero(-1) or one(-1) gives an empty vector instead of
		// throwing.
		element = new double[Math.max(numElements, 0)];
	}

	public Vector(double x) {
		element = new double[] {x};
	}
	public Vector(double x, double y) {
		element = new double[] {x, y};
	}
	public Vector(double x, double y, double z) {
		element = new double[] {x, y, z};
	}
	public Vector(double x, double y, double z, double w) {
		element = new double[] {x, y, z, w};
	}

	/**
	 * Copies d through set, so later writes to the caller's array don't reach this vector.
	 */
	public Vector(double d[]) {
		set(d);
	}

	public Vector(Vector v) {
		set(v);
	}

	//--------------------------------------------------------------------------
	// Creation methods
	//--------------------------------------------------------------------------

	public static Vector zero(int numRows) { return new Vector(numRows); }

	public static Vector one(int numRows) {
		Vector v = new Vector(numRows);
		for (int k=0; k < numRows; k++) {
			v.element[k] = 1;
		}
		return v;
	}

	public void set(int row, double d) {
		element[row] = d;
	}
	public double get(int row) { return element[row]; }

	public Vector set(Vector v) {
		set(v.element);
		return this;
	}

	/**
	 * The contents of e are always copied in, whether the old array is reused or a new one is
	 * made.
	 */
	public Vector set(double e[]) {
		setSize(e.length);
		System.arraycopy(e, 0, element, 0, e.length);
		return this;
	}

	public int getNumElements() { return element.length; }

	/**
	 * Reallocates only when the length changes, so repeated sets with same-sized data reuse one
	 * array.
	 */
	private void setSize(int length) {
		if (element == null || length != element.length) {
			element = new double[length];
		}
	}

	public static final double defaultTolerance = 0.00000000000001;	// 1.0e-14;

	//--------------------------------------------------------------------------
	// Math operations
	//--------------------------------------------------------------------------

	public Vector reflectionAbout(Vector axis) {
		// Computes 2(v·a)a − v, the mirror image across the line of axis when axis has unit
		// length; e.g. v=(1,0), axis=(0,1): the dot is 0, giving (0,0) − (1,0) = (−1,0).
		return axis.mul(2.0 * dot(axis)).sub(this);
	}

	public Vector negative() {
		return mul(-1);
	}

	public Vector add(Vector v) {
		checkSize(v);
		Vector result = new Vector(element.length);
		for (int k = element.length - 1; k >= 0; k--) {
			result.element[k] = element[k] + v.element[k];
		}
		return result;
	}

	public Vector sub(Vector v) {
		checkSize(v);
		Vector result = new Vector(element.length);
		for (int k = element.length-1; k >= 0; k--) {
			result.element[k]=element[k]-v.element[k];
		}
		return result;
	}

	public Matrix mul(Matrix B) {
		// Treats this vector as a 1×n row, so B must have n rows; the result is a 1×m Matrix, not
		// a Vector.
		return toRowMatrix().mul(B);
	}

	/**
	 * Multiply vector by scaler, returning a new vector.
	 */
	public Vector mul(double scaler) {
		Vector result = new Vector(element.length);
		for (int k=element.length-1; k>=0; k--) {
			result.element[k] = element[k] * scaler;
		}
		return result;
	}

	/**
	 * Dot-product as a vector.
	 */
	public Vector mul(Vector v) {
		// Wraps the scalar dot product in a one-element vector, so the result equals(double) the
		// dot value.
		return new Vector(dot(v));
	}

	public double dot(Vector b) {
		checkSize(b);
		double acc = 0;
		int i = 0;
		for (i = element.length-1; i >= 0; i--) {
			acc += element[i] * b.element[i];
		}
		return acc;
	}

	public double sum() {
		double acc = 0;
		int i = 0;
		for (i = element.length-1; i >= 0; i--) {
			acc += element[i];
		}
		return acc;
	}

	/**
	 * Euclidean length, the square root of the vector dotted with itself; e.g. (3,4) gives 5.
	 */
	public double norm() {
		return Math.sqrt(dot(this));
	}

	public Vector perp() {
		if (getNumElements() != 2) {
			throw new VectorSizeError("Must have 2 elements.");
		}
		// Rotates a quarter turn clockwise in standard axes: (1,0) becomes (0,−1).
		return new Vector(element[1], -element[0]);
	}

	public Vector direction() {
		// A zero vector gives 1/0 = Infinity and thus NaN elements, not an error.
		return mul(1.0 / norm());
	}

	public Vector tensorProduct(Vector b) {
		checkSize(b);
		Vector result = new Vector(element.length);
		for (int k = element.length - 1; k >= 0; k--) {
			// Element-wise product, e.g. (1,2,3) and (4,5,6) give (4,10,18).
			result.element[k] = element[k] * b.element[k];
		}
		return result;
	}

	public Vector getSubVector(int startPos, int length) {
		double[] sub = new double[length];
		// A range past the end throws from System.arraycopy.
		System.arraycopy(element, startPos, sub, 0, length);
		return new Vector(sub);
	}

	public double[] toDoubleArray() {
		double[] v = new double[element.length];
		System.arraycopy(element, 0, v, 0, element.length);
		return v;
	}

	/**
	 * Convenience method.  Returns this.clone();
	 */
	public Vector transpose() { return (Vector)clone(); }

	public Vector cross(Vector b) {
		if (element.length != 3) {
			throw new VectorSizeError("Both vectors must have 3 elements");
		}
		// Right-handed cross product; e.g. (1,0,0) × (0,1,0) gives (0,0,1).
		return new Vector(new double[] {
			get(1)*b.get(2) - get(2)*b.get(1),
			-get(0)*b.get(2) + get(2)*b.get(0),
			get(0)*b.get(1) - get(1)*b.get(0) });
	}

	public Object clone() {
		// The array constructor copies element, so the clone shares no storage with this vector.
		return new Vector(element);
	}

	/**
	 * Used privately to assure that both vectors have the same
	 * number of elements.
	 */
	private void checkSize(Vector v) {
		if (element.length != v.element.length) {
			throw new VectorSizeError("Vectors must be of the same number of elements.");
		}
	}

	//--------------------------------------------------------------------------
	// Equivalence methods
	//--------------------------------------------------------------------------
	public boolean equals(Object o) {
		// Use current default tolerance
		return equals(o, defaultTolerance);
	}
	public boolean equals(double d) {
		return equals(d, defaultTolerance);
	}
	/**
	 * Only a single-element vector can equal a scalar; e.g. (2.0) equals 2.0, but (2.0, 0.0) never
	 * does.
	 */
	public boolean equals(double d, double tolerance) {
		return element.length == 1 && Math.abs(element[0] - d) <= tolerance;
	}
	public boolean equals(Object obj, double tolerance) {
		if (obj == null) {
			return false;
		}
		else if (obj instanceof Matrix) {
			// toVector throws MatrixSizeError unless the matrix has one row or one column, so
			// comparing with a 2×2 matrix throws rather than returning false.
			return equals(((Matrix)obj).toVector(), tolerance);
		}
		else if (! (obj instanceof Vector)) {
			return false;
		}
		else {
			Vector b = (Vector)obj;
			if (b.element.length != element.length) {
				return false;
			}
			else {
				// The tolerance is absolute per element, not scaled by magnitude.
				for (int k = element.length-1; k >= 0; k--) {
					if (Math.abs(element[k] - b.element[k]) > tolerance) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public int hashCode() {
		// Seeds with the element count times 1000, then XORs in each element scaled by 1e13 and
		// cast to int; e.g. the vector (1e-13) gives 1000 ^ 1 = 1001.
		int hash = getNumElements() * 1000;
		double scaler = 10000000000000.0;
		for (int k = element.length-1; k >= 0; k--) {
			hash ^= (int)(element[k] * scaler);
		}
		return hash;
	}

	//--------------------------------------------------------------------------
	// Convert to other types of data
	//--------------------------------------------------------------------------

	public String toString() {
		String name = "[";
		for (int k = 0; k < element.length; k++) {
			name += Fmt.format(element[k]);
			if (k+1 != element.length) {
				name += ", ";
			}
			else {
				name += "]";
			}
		}
		// With no elements the loop never adds the closing bracket, so this produces "[]".
		if (element.length == 0) {
			name += "]";
		}
		return name;
	}

	/**
	 * Convenience method that calls Matrix(1, element.length, element),
	 * giving a single-row matrix with a copy of the vector's data.
	 */
	public Matrix toRowMatrix() {
		// For n elements this gives a 1×n matrix; an empty vector throws MatrixSizeError, since
		// Matrix rejects zero columns.
		return new Matrix(1, element.length, element);
	}

	/**
	 * Convenience method that calls Matrix(element.length, 1, element),
	 * giving a single-column matrix with a copy of the vector's data.
	 */
	public Matrix toColMatrix() {
		// Gives an n×1 matrix, the form Matrix.mul(Vector) multiplies against.
		return new Matrix(element.length, 1, element);
	}
}
