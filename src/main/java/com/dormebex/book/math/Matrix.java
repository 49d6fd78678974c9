package com.dormebex.book.math;

/**
 * @see Vector
 */
public final class Matrix
		implements Cloneable {
	// Elements stored as element[row][col]
	private double[][] element = null;
	/**
	 * Largest per-element difference that equals() still treats as equal.
	 */
	public static final double defaultTolerance = 0.00000000000001;	// 1.0e-14;


	//--------------------------------------------------------------------------
	// Creation methods
	//--------------------------------------------------------------------------

	/**
	 * Construct a matrix with no elements.
	 */
	private Matrix() {
	}

	/**
	 * Construct a single-row matrix with the given number of columns.
	 */
	private Matrix(int numCols) {
		setSize(1, numCols);
	}

	/**
	 * R-number-of-rows by C-number-of-columns with all elements initialized to 0
	 */
	private Matrix(int R, int C) {
		setSize(R, C);
	}

	/**
	 * e is read row-major: row r starts at e[r * C]. Unlike set(int, int, double[]), the length is
	 * not checked first.
	 */
	public Matrix(int R, int C, double e[]) {
		setSize(R, C);
		for(int row = 0; row < R; row++) {
			System.arraycopy(e, row * C, element[row], 0, C);
		}
	}

	public Matrix(Matrix A) {
		set(A);
	}

	/**
	 * Set the matrix to the number of rows * columns specified.
	 */
	private void setSize(int numRows, int numColumns) {
		// Sizes must be at least 1, which keeps element[0] valid in getNumCols. A same-size array
		// is reused with its old values, so callers must overwrite every element.
		if (numRows <= 0 || numColumns <= 0) {
			throw new MatrixSizeError("Attempted to set illegal size: " + numRows + " x " + numColumns);
		}
		else if (numRows != getNumRows() || numColumns != getNumCols()) {
			// Our new size doesn't match our old size, so instantiate a new array
			element = new double[numRows][numColumns];
		}
	}

	//--------------------------------------------------------------------------
	// Accessor methods
	//--------------------------------------------------------------------------

	public int getNumRows() { return element == null ? 0 : element.length; }
	public int getNumCols() { return element == null ? 0 : element[0].length; }
	public int getNumElements() { return getNumRows() * getNumCols(); }

	public double get(int row, int col) { return element[row][col]; }
	public void set(int row, int col, double d) { element[row][col] = d; }

	public Matrix set(Matrix A) {
		// Copying into itself would read rows while overwriting them.
		if (A == this) return this; // No need to set ourselves to ourselves

		setSize(A.getNumRows(), A.getNumCols());
			// Cache these for performance reasons
		int R = A.getNumRows();
		int C = A.getNumCols();
		for (int row = 0; row < R; row++) {
			System.arraycopy(A.element[row], 0, element[row], 0, C);
		}
		return this;
	}

	public Matrix set(int R, int C, double e[]) {
		if (e.length != R * C) {
			throw new IllegalArgumentException("e must have numRows * numCols elements");
		}
		setSize(R, C);
		for (int row = 0; row < R; row++) {
			System.arraycopy(e, row*C, element[row], 0, C);
		}
		return this;
	}


	//--------------------------------------------------------------------------
	// Useful matrices
	//--------------------------------------------------------------------------

	/**
	 * Returns a matrix of R rows by C columns with all elements set to 0.
	 */
	public static Matrix zero(int R, int C) {
		return new Matrix(R, C); // The Matrix constructor sets all elements to 0
	}
	/**
	 * Returns a N by N Matrix with all elements set to 0.
	 */
	public static Matrix zero(int N) { return zero(N, N); }

	/**
	 * Creates a matrix of R rows by C columns with all elements set to 1.
	 */
	public static Matrix one(int R, int C) {
		Matrix I = new Matrix(R, C);
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				I.element[row][col] = 1;
			}
		}
		return I;
	}
	public static Matrix one(int N) { return one(N, N); }

	/**
	 * Returns a N by N identity matrix with all diagonal elements set to 1.
	 */
	public static Matrix identity(int N) {
		Matrix I = new Matrix(N, N);
		for (int k = 0; k < N; k++) {
			I.element[k][k] = 1;
		}
		return I;
	}


	//--------------------------------------------------------------------------
	// Math operations
	//--------------------------------------------------------------------------

	public Matrix negative() { return mul(-1); }

	/**
	 * Private to allow for proper re-use of a matrix.
	 */
	private Matrix mul(Matrix B, Matrix AB) {
		// The result is resized and written while the operands are still being read. So any
		// operand that is also the result is cloned first. A.mul(A, A) clones A once and reads
		// both sides from the clone.
		Matrix tmpA = this;
		if (tmpA == B || AB == tmpA) {
			tmpA = (Matrix)clone();
		}
		Matrix tmpB = B;
		if (AB == tmpB) {
			tmpB = (Matrix)B.clone();
		}

		if (tmpA.getNumCols() != tmpB.getNumRows()) {
			throw new MatrixSizeError("Num cols of first matrix must equal num rows of second");
		}
		int R = tmpA.getNumRows();
		int C = tmpB.getNumCols();
		int N = tmpA.getNumCols();

		// May reuse AB's old array; every element is overwritten below.
		AB.setSize(R, C);
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				double sum = 0.0;
				for (int k = 0; k < N; k++) {
					sum += tmpA.element[row][k] * tmpB.element[k][col];
				}
				AB.element[row][col] = sum;
			}
		}

		return AB;
	}

	public Matrix mul(Matrix B) {
		return mul(B, new Matrix());
	}

	public Object clone() {
		return clone(new Matrix());
	}

	/**
	 * Allows for re-use of A.
	 */
	public Object clone(Matrix A) {
		return A.set(this);
	}

	public Matrix transpose() {
		return transpose(new Matrix());
	}

	/**
	 * Note transposing is done in place when A is this and the matrix is square.
	 */
	public Matrix transpose(Matrix A) {
		int R = getNumRows();
		int C = getNumCols();
		Matrix tmp = this;
		// A non-square transpose cannot be done in place, because the shape changes. Reading from
		// a clone lets A (this) be resized and filled.
		if (A == tmp && R != C) {
			// Non-square and trying to do this is place
			tmp = (Matrix)clone();
		}

		// True only when A is this and the matrix is square.
		if (A == tmp && A == this) {
			// Transpose a square matrix in place
			// Do this by swapping the lower triangle with the upper triangle
			for (int row = 0; row < R; row++) {
				// col < row visits each off-diagonal pair once, so each swap happens once. The
				// diagonal stays put.
				for (int col = 0; col < row; col++) {
					double v = element[row][col];
					element[row][col] = element[col][row];
					element[col][row] = v;
				}
			}
			return A;
		}
		else {
			// A's size now needs to be numColumns by numRows
			A.setSize(C, R);
			for (int row = 0; row < R; row++) {
				for (int col = 0; col < C; col++) {
					A.element[col][row] = tmp.element[row][col];
				}
			}
			return A;
		}
	}

	/**
	 * v is multiplied as a column; the R x 1 result becomes a vector of R elements.
	 */
	public Vector mul(Vector v) {
		return mul(v.toColMatrix()).toVector();
	}

	public Matrix mul(double scaler) {
		return mul(scaler, new Matrix());
	}

	/**
	 * Works also when result is this matrix.
	 */
	private Matrix mul(double scaler, Matrix result) {
		int R = getNumRows();
		int C = getNumCols();
		// When result is this, the size already matches and each element is read before it is
		// written.
		if (result != this) {
			// Don't waste time doing this to ourselves
			result.setSize(R, C);
		}
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				result.element[row][col] = element[row][col] * scaler;
			}
		}
		return result;
	}

	public double[] toDoubleArray() {
		return toDoubleArray(new double[getNumRows() * getNumCols()]);
	}

	/**
	 * e must hold at least R * C elements; it is filled row-major.
	 */
	public double[] toDoubleArray(double[] e) {
		int R = getNumRows();
		int C = getNumCols();
		for (int row = 0; row < R; row++) {
			System.arraycopy(element[row], 0, e, row * C, C);
		}
		return e;
	}

	/**
	 * Get a subMatrix starting at row/col with numCols by numRows Size.
	 */
	public Matrix getSubMatrix(int row, int col, int numRows, int numCols) {
		// The block must lie inside this matrix, or arraycopy throws an index exception.
		Matrix subMatrix = new Matrix(numRows, numCols);
		for (int r = 0; r < numRows; r++) {
			System.arraycopy(element[r + row], col, subMatrix.element[r], 0, numCols);
		}
		return subMatrix;
	}

	/**
	 * Inverse as the adjoint divided by the determinant.
	 */
	public Matrix inverse() {
		if (getNumRows() != getNumCols()) {
			throw new MatrixSizeError("Cannot invert a non-square matrix (try pseudoinverse).");
		}

		// The sum of first-row elements times first-column adjoint entries is the first-row
		// cofactor expansion, the determinant. A zero determinant gives infinite or NaN elements,
		// not an exception.
		Matrix inv = adjoint();
		double determinant = 0;
		for (int j=getNumRows()-1; j>=0; j--) {
			determinant += element[0][j] * inv.element[j][0];
		}
		return inv.mul(1.0 / determinant);
	}

	// Adjoint matrix (from cofactor matrix)
	public Matrix adjoint() {
		return cofactor().transpose();
	}

	// Cofactor matrix
	public Matrix cofactor() {
		int R = getNumRows();
		int C = getNumCols();
		Matrix m = new Matrix(R, C);
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				m.element[row][col] = cofactor(row, col);
			}
		}
		return m;
	}

	public double cofactor(int row, int col) {
		// The sign alternates as (-1)^(row+col): + at (0,0), - at (0,1). A 1 x 1 matrix has a 0 x
		// 0 minor, which setSize rejects with MatrixSizeError.
		return Math.pow(-1, row + col) * withoutRowAndCol(row, col).determinant();
	}

	public Matrix row(int row) {
		// Make a row-Sized bounding box
		return getSubMatrix(row, 0, 1, getNumCols());
	}

	public Matrix col(int col) {
		// Make a col-Sized bounding box
		return getSubMatrix(0, col, getNumRows(), 1);
	}

	public Matrix withoutRowAndCol(int skipRow, int skipCol) {
		int R = getNumRows() - 1;
		int C = getNumCols() - 1;
		Matrix result = new Matrix(R, C);
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				// Indices at or past the skipped row or column shift by one. With skipRow 1 on a 3
				// x 3 matrix, result rows 0 and 1 read source rows 0 and 2.
				result.element[row][col] =  element[row + (row >= skipRow ? 1 : 0)][col + (col >= skipCol ? 1 : 0)];
			}
		}
		return result;
	}

	public double determinant() {
		if (getNumRows() != getNumCols()) {
			throw new MatrixSizeError("Can't take the determinant of a non-square matrix.");
		}
		int N = getNumRows();
		switch (N) {
			// Sizes 1 to 3 use closed forms.
			case 1: return element[0][0];
			case 2: return element[0][0] * element[1][1] - element[0][1] * element[1][0];
			case 3: {
				// A = element
				// A(0,0)*[A(1,1)*A(2,2)-A(1,2)*A(2,1)] + A(0,1)*[A(1,2)*A(2,0)-A(1,0)*A(2,2)] + A(0,2)*[A(1,0)*A(2,1)-A(1,1)*A(2,0)]
				double x0 = element[1][1] * element[2][2] - element[1][2] * element[2][1];
				double x1 = element[1][2] * element[2][0] - element[1][0] * element[2][2];
				double x2 = element[1][0] * element[2][1] - element[1][1] * element[2][0];
				return element[0][0] * x0 + element[0][1] * x1 + element[0][2] * x2;
			}
			// Each level of recursion computes N minors of size N-1, so the cost grows factorially
			// with N.
			default:
				// Cofactor expansion along the first row
				double sum = 0;
				for (int col = 0; col < N; col++) {
					sum += element[0][col] * cofactor(0, col);
				}
				return sum;
		}
	}

	public Matrix tensorProduct(Matrix B) {
		int R = getNumRows();
		int C = getNumCols();
		// Multiplies element by element, not a Kronecker product. B must be at least R x C, or
		// indexing throws.
		Matrix result = new Matrix(R, C);
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				result.element[row][col] = element[row][col] * B.element[row][col];
			}
		}
		return result;
	}

	public Matrix add(Matrix B) {
		int R = getNumRows();
		int C = getNumCols();
		Matrix result = new Matrix(R, C);
		for (int row=0; row < R; row++) {
			for (int col=0; col < C; col++) {
				result.element[row][col] = element[row][col] + B.element[row][col];
			}
		}
		return result;
	}

	public Matrix sub(Matrix B) {
		int R = getNumRows();
		int C = getNumCols();
		Matrix result = new Matrix(R, C);
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				result.element[row][col] = element[row][col] - B.element[row][col];
			}
		}
		return result;
	}

	/**
	 * Returns the norm of a matrix (e.g. length of a matrix vector).
	 */
	public double norm() {
		int R = getNumRows();
		int C = getNumCols();
		double sum = 0.0;
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				sum += element[row][col] * element[row][col];
			}
		}
		return Math.sqrt(sum);
	}

	/**
	 * Returns the sum of all elements in the matrix.
	 */
	public double sum() {
		int R = getNumRows();
		int C = getNumCols();
		double sum = 0.0;
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				sum += element[row][col];
			}
		}
		return sum;
	}

	//--------------------------------------------------------------------------
	// Equivalence methods
	//--------------------------------------------------------------------------

	/**
	 * defaultTolerance is the default tolerance used by equals().
	 */
	public boolean equals(Object obj) {
		// Use current default tolerance
		return equals(obj, defaultTolerance);
	}

	/**
	 * Returns true if the matrix is single-valued (1 element big) and
	 * its value is within the default tolerance of d.
	 */
	public boolean equals(double d) {
		return equals(d, defaultTolerance);
	}

	/**
	 * Returns true if the matrix is single-valued (1 element big) and
	 * its value is within the specified tolerance of d.
	 */
	public boolean equals(double d, double tolerance) {
		// Only a 1 x 1 matrix can equal a scalar.
		return getNumElements() == 1 && Math.abs(element[0][0] - d) <= tolerance;
	}

	/**
	 * Checks if any numbers aren't within the tolerance.
	 */
	public boolean equals(Object obj, double tolerance) {
		if (obj == null) {
			return false;
		}
		else if (obj instanceof Vector) {
			// Compared as vectors. toVector throws MatrixSizeError unless this matrix has one row
			// or one column.
			return toVector().equals(obj, tolerance);
		}
		else if (! (obj instanceof Matrix)) {
			return false;
		}

		Matrix A = (Matrix)obj;
		int R = getNumRows();
		int C = getNumCols();
		if (A.getNumRows() != R || A.getNumCols() != C) {
			return false;
		}
		else {
			for (int row = 0; row < R; row++) {
				for (int col = 0; col < C; col++) {
					if (Math.abs(element[row][col] - A.element[row][col]) > tolerance) {
						return false;
					}
				}
			}
			return true;
		}
	}

	public int hashCode() {
		int R = getNumRows();
		int C = getNumCols();
		int hash = getNumElements() * 1000;
		double scaler = 10000000000000.0;
		for (int row = 0; row < R; row++) {
			for (int col = 0; col < C; col++) {
				// Elements are scaled by 1e13 and truncated to int before XOR. Tolerance is not
				// applied here.
				hash ^= (int)(element[row][col] * scaler);
			}
		}
		return hash;
	}

	//--------------------------------------------------------------------------
	// Convert to other types of data, such as a Vector
	//--------------------------------------------------------------------------

	public Vector toVector() {
		// The row case is tested first, so a 1 x 1 matrix becomes a 1-element vector this way.
		if (getNumRows() == 1) {
			// The Vector constructor copies the row, so the vector does not share storage with
			// this matrix.
			return new Vector(element[0]);
		}
		else if (getNumCols() == 1) {
			int R = getNumRows();
			Vector v = Vector.zero(R);
			for (int row = 0; row < R; row++) {
				v.set(row, element[row][0]);
			}
			return v;
		}
		else {
			throw new MatrixSizeError("Can only turn a 1 row or 1 col matrix into a vector.");
		}
	}

	/**
	 * Return a formatted matrix as a string.
	 */
	public String toString() {
		int R = getNumRows();
		int C = getNumCols();
		String name;
		if (R == 1) {
			name = "[";
			for (int col = 0; col < C; col++) {
				name += Fmt.format(element[0][col]);
				if (col + 1 != C) {
					name += ", ";
				}
				else {
					name += "]";
				}
			}
		}
		else {
			name = "\n\u00DA";
			for (int col = 0; col < C; col++) {
				name += "          ";
			}
			name += "\u00BF\n";

			for (int row = 0; row < R; row++) {
				name += "\u00B3";
				for (int col = 0; col < C; col++) {
					name += Fmt.format(element[row][col]);
					if (col + 1 != C) {
						name += ", ";
					}
					else {
						name +="\u00B3\n";
					}
				}
			}

			name += "\u00C0";
			for (int col = 0; col < C; col++) {
				name += "          ";
			}
			name += "\u00D9";
		}
		return name;
	}


} // End of Class
