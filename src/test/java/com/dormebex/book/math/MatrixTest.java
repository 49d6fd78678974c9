/*
 * Checks the matrix and vector classes of this package against small cases worked by hand:
 * products, transposes, sums, determinants, inverses, cross and dot products, and the size errors
 * raised when shapes don't fit. The expected products below assume that A's array is read row by
 * row, which gives A the rows (2, 0, 1), (1, 3, 0) and (0, 1, 4).
 */
package com.dormebex.book.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatrixTest {
    static final Matrix A = new Matrix(3, 3, new double[] {2, 0, 1, 1, 3, 0, 0, 1, 4});

    @Test
    public void matrixArithmeticDeterminantAndInverse() {
        Matrix B = new Matrix(3, 2, new double[] {1, 2, 3, 4, 5, 6});
        // Row by row, A × B: the first row (2, 0, 1) against the columns (1, 3, 5) and (2, 4, 6)
        // gives 2 + 5 = 7 and 4 + 6 = 10.
        assertEquals(new Matrix(3, 2, new double[] {7, 10, 10, 14, 23, 28}), A.mul(B));
        assertEquals(new Matrix(2, 3, new double[] {1, 3, 5, 2, 4, 6}), B.transpose());
        assertEquals(new Matrix(3, 2, new double[] {2, 4, 6, 8, 10, 12}), B.add(B));
        assertTrue(B.sub(B).equals(Matrix.zero(3, 2)));
        // Expanding along the first row: 2 × (3·4 − 0·1) + 1 × (1·1 − 3·0) = 24 + 1 = 25.
        assertEquals(25, A.determinant(), 1e-12);
        // The product with the inverse is compared through the two-argument equals with a
        // tolerance of 1e-12, not exactly.
        assertTrue(A.mul(A.inverse()).equals(Matrix.identity(3), 1e-12));
        assertEquals(new Vector(5, 4, 13), A.mul(new Vector(1, 1, 3)));

        Matrix four = new Matrix(4, 4, new double[] {1, 2, 0, 0, 3, 4, 0, 0, 0, 0, 2, 1, 0, 0, 1, 2});
        // The matrix is block diagonal, so its determinant is (1·4 − 2·3) × (2·2 − 1·1) = −2 × 3 =
        // −6.
        assertEquals(-6, four.determinant(), 1e-12);
        assertTrue(four.inverse().mul(four).equals(Matrix.identity(4), 1e-12));
        Matrix square = new Matrix(four);
        assertEquals(four.transpose(), square.transpose(square));
    }

    @Test
    public void matrixSizesThatDoNotMatch() {
        Matrix B = new Matrix(3, 2, new double[] {1, 2, 3, 4, 5, 6});
        assertThrows(MatrixSizeError.class, () -> B.mul(A));
        assertThrows(MatrixSizeError.class, () -> B.inverse());
        assertThrows(MatrixSizeError.class, () -> B.determinant());
        assertThrows(MatrixSizeError.class, () -> B.toVector());
        // A matrix with zero rows is expected to be rejected as a size error, not as an argument
        // error.
        assertThrows(MatrixSizeError.class, () -> Matrix.zero(0, 2));
        assertThrows(IllegalArgumentException.class, () -> B.set(2, 2, new double[3]));
    }

    @Test
    public void vectorArithmetic() {
        Vector u = new Vector(1, 2, 3), v = new Vector(4, 5, 6);
        assertEquals(new Vector(5, 7, 9), u.add(v));
        assertEquals(new Vector(-3, -3, -3), u.sub(v));
        assertEquals(32, u.dot(v), 0);
        assertTrue(u.mul(v).equals(32));
        // (2·6 − 3·5, 3·4 − 1·6, 1·5 − 2·4) = (−3, 6, −3).
        assertEquals(new Vector(-3, 6, -3), u.cross(v));
        assertEquals(new Vector(4, 10, 18), u.tensorProduct(v));
        assertEquals(new Vector(0.6, 0.8), new Vector(3, 4).direction());
        assertEquals(new Vector(1, -1), new Vector(1, 1).reflectionAbout(new Vector(1, 0)));
        assertEquals(new Vector(0, -1), new Vector(1, 0).perp());
        // As a row vector, (1, 2, 3) against A's columns gives (4, 9, 13); the test only requires
        // this to match the result reached through the row matrix.
        assertEquals(new Vector(1, 2, 3).toRowMatrix().mul(A).toVector(), u.mul(A));
        assertEquals(new Vector(2, 3), u.getSubVector(1, 2));
    }

    @Test
    public void vectorSizesThatDoNotMatch() {
        Vector u = new Vector(1, 2, 3), w = new Vector(1, 2);
        assertThrows(VectorSizeError.class, () -> u.add(w));
        assertThrows(VectorSizeError.class, () -> u.dot(w));
        assertThrows(VectorSizeError.class, () -> w.cross(u));
        // A three-element vector is expected to raise VectorSizeError from perp, while the
        // two-element (1, 0) above gives (0, −1).
        assertThrows(VectorSizeError.class, () -> u.perp());
        assertThrows(MatrixSizeError.class, () -> w.mul(A));
    }
}
