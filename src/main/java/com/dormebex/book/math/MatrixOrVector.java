package com.dormebex.book.math;

// Common marker interface for both vector and matrix.
public interface MatrixOrVector {
}
