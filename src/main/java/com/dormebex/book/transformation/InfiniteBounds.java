package com.dormebex.book.transformation;

/**
 * Internal class to represent bounding volume of entire space.
 */
class InfiniteBounds implements Bounds {
    /**
    b.contains(p) always returns <code>true</code> when it is infinite.
    */
    public boolean contains(Coord3d v) {
        // All of space is its own image under any transformation, so these bounds stay fixed.
        return true;
    }

    /**
    b.transformToObjectSpace(t) is a no-op.
    */
    public void transformToObjectSpace(Transformation transformation) {
        // no-op
    }

    /**
    b.transformToWorldSpace(t) is a no-op.
    */
    public void transformToWorldSpace(Transformation transformation) {
        // no-op
    }

    /**
    b.isMutable() is always <code>false</code>.
    */
    public boolean isMutable() {
        // Transformations leave these bounds unchanged, so they are never mutable.
        return false;
    }
}
