/*
 * Unchecked Error thrown when matrix sizes are illegal or don't fit an operation.
 */
package com.dormebex.book.math;

public class MatrixSizeError extends Error {
    public MatrixSizeError(String str) { super(str); }
}
