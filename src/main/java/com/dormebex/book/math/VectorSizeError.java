/*
 * Unchecked Error thrown when a vector's length doesn't fit an operation.
 */
package com.dormebex.book.math;

public class VectorSizeError extends Error {
	public VectorSizeError(String str) { super(str); }
}
