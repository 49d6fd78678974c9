package com.dormebex.book.transformation;

/** A Bounds is used to efficiently compute object intersection. The 
 * BoundingBoxes can be specified, which will then be checked to see if 
 * an operation should be performed. Basic behavior used for convenience:
 * <ul>
 * <li>Bounds.infinite - A Bounds that contains every point. 
 * <li>Bounds.empty - A Bounds that contains no points.
 * </ul>
 */
public interface Bounds {
    /** A Bounds that contains every point.
     */
    public static final Bounds infinite = new InfiniteBounds();
    /** A Bounds that contains no values.
     */
    public static final Bounds empty = new EmptyBounds();

    /** Determines whether a value is contained in this Bounds.
     */
    public boolean contains(Coord3d p);

    /** Transform this Bounds to object space, given the
     * resident object space and current world space transformations. 
     * After this call, this Bounds should behave exactly as 
     * it had control over, and subsequent calls to contains(Coord3d) expect 
     * object space coordinates transformed by <code>transformation</code>.
     */
    public void transformToObjectSpace(Transformation transformation);
    /** Transform object space bounds to world space bounds, using the 
     * given current transformation.
     * @param transformation object <i>to</i> world space transformation.
     */
    public void transformToWorldSpace(Transformation transformation);

    /** @return Whether this object can be modified.
     */
    public boolean isMutable();
}
