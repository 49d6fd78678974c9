package com.dormebex.book.transformation;

/**
 * Internal class for empty bounds.
 */
class EmptyBounds implements Bounds {
    /**
    b.contains((Coord3d) anything) returns false.
    */
    public boolean contains(Coord3d v) {
        // Bounds that contain nothing have nothing to move, so they never change.
        return false;
    }

    /**
    b.transformToObjectSpace(T) is a no-op.
    */
    public void transformToObjectSpace(Transformation transformation) {
        // no-op
    }

    /**
    b.transformToWorldSpace(T) is a no-op.
    */
    public void transformToWorldSpace(Transformation transformation) {
        // no-op
    }

    public boolean isMutable() {
        // No transformation can alter empty bounds.
        return false;
    }
}
