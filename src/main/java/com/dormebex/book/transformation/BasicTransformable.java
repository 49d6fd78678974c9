/*
 * Builds transformation operations on one hook: a subclass returns the Transformation it owns, and
 * every method reads or changes that object directly. Each mutating method is synchronized,
 * applies its change, and then calls transformedEvent. That method does nothing here and can be
 * overridden to react to changes. Position and look direction come from sending fixed object-space
 * values to world space. The protected helpers pass points and rays straight to the
 * transformation's own conversions.
 */
package com.dormebex.book.transformation;

public abstract class BasicTransformable implements Transformable {
  // Returns the transformation that this object modifies.
  protected abstract Transformation BasicTransformableGetTransformation();
 
  // Called after the transformation has been changed.
  protected void transformedEvent() { }



  public Transformation getTransformation() {
    return getTransformation(new Transformation());
  }

  public Transformation getTransformation(Transformation result) {
    return result.set(BasicTransformableGetTransformation());
  }

  public Coord3d getLookVector() { return getLookVector(new Coord3d()); }

  public Coord3d getLookVector(Coord3d result) {
    // The fourth component 0 makes (0, 0, -1) a homogeneous direction, so translation leaves it
    // unchanged. direction() is then applied to the transformed vector.
    result.set(0.0, 0.0, -1.0, 0.0);
    BasicTransformableGetTransformation().toWorldSpace(result, result);
    result.direction(result);
    return result;
  }

  public Coord3d getPosition() { return getPosition(new Coord3d()); }


  public Coord3d getPosition(Coord3d result) {
    // The object-space origin with fourth component 1 is a point, so the result is where the
    // transformation places the origin in world space.
    result.set(0.0, 0.0, 0.0, 1.0);
    return BasicTransformableGetTransformation().toWorldSpace(result, result);
  }

  public synchronized void lookAt(Coord3d eye, Coord3d center, Coord3d up) {
    BasicTransformableGetTransformation().lookAt(eye, center, up);
    // transformedEvent runs only after the change is in place. Every mutator below keeps this
    // order, so an override always sees the new transformation.
    transformedEvent();
  }

  public synchronized void setTransformation(Transformation transformation) {
    // Writes into the owned transformation through set instead of replacing the reference the
    // subclass returned.
    BasicTransformableGetTransformation().set(transformation);
    transformedEvent();
  }

  public synchronized void objectTranslate(Coord3d u) {
    BasicTransformableGetTransformation().objectTranslate(u);
    transformedEvent();
  }

  public synchronized void worldTranslate(Coord3d u) {
    BasicTransformableGetTransformation().worldTranslate(u);
    transformedEvent();
  }

  public synchronized void objectRotate(Coord3d u, double angle) {
    BasicTransformableGetTransformation().objectRotate(u, angle);
    transformedEvent();
  }

  /** This rotates about the point pivot in world space. */
  public synchronized void worldRotate(Coord3d pivot, Coord3d u, double angle) {
    BasicTransformableGetTransformation().worldRotate(pivot, u, angle);
    transformedEvent();
  }

  public synchronized void objectScale(Coord3d s) {
    BasicTransformableGetTransformation().objectScale(s);
    transformedEvent();
  }

  public synchronized void worldScale(Coord3d pivot, Coord3d s) {
    BasicTransformableGetTransformation().worldScale(pivot, s);
    transformedEvent();
  }

  protected Coord3d toObjectSpace(Coord3d u) {
    return BasicTransformableGetTransformation().toObjectSpace(u);
  }

  protected Coord3d toObjectSpace(Coord3d u, Coord3d result) {
    return BasicTransformableGetTransformation().toObjectSpace(u, result);
  }

  protected Ray toObjectSpace(Ray u) {
    return BasicTransformableGetTransformation().toObjectSpace(u);
  }

  protected Ray toObjectSpace(Ray u, Ray result) {
    return BasicTransformableGetTransformation().toObjectSpace(u, result);
  }

  protected Coord3d toWorldSpace(Coord3d u) {
    return BasicTransformableGetTransformation().toWorldSpace(u);
  }

  protected Coord3d toWorldSpace(Coord3d u, Coord3d result) {
    return BasicTransformableGetTransformation().toWorldSpace(u, result);
  }

  protected Ray toWorldSpace(Ray u) {
    return BasicTransformableGetTransformation().toWorldSpace(u);
  }

  protected Ray toWorldSpace(Ray u, Ray result) {
    return BasicTransformableGetTransformation().toWorldSpace(u, result);
  }

  /** Composes this object's transformation with <code>u</code> and stores
   * the result in this object's transformation.
   */
  public synchronized void objectTransform(Transformation u) {
     Transformation t = BasicTransformableGetTransformation();
     // The result is written back into t, the live transformation. objectTransform calls
     // u.compose(t, t), while worldTransform calls t.compose(u, t), so the two differ only in
     // operand order.
     u.compose(t, t);
     transformedEvent();
  }
  
  /** Composes <code>u</code> with this object's transformation and stores
   * the result in this object's transformation.
   */
  public synchronized void worldTransform(Transformation u) {
     Transformation t = BasicTransformableGetTransformation();
     t.compose(u, t);
     transformedEvent();
  }
}
