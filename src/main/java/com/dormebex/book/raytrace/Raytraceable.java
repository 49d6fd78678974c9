package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Light;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

import java.util.Hashtable;

/**
 * The interface that is implemented by all raytraceable drawables.
 * It sets forth a description of what it means to be an object
 * that can be raytraced.
 *
 **/
public interface Raytraceable extends Cloneable {
  /** 
   * Flag indicating no intersection; used as a possible
   * return value from the method getIntersection.
   */
  public static final int noIntersection = 1;

  /**
   * Flag indicating that the intersection was found as a 
   * result of a ray leaving an object; used as a possible
   * return value from the method getIntersection.
   */
  public static final int leaving = 2;

  /**
   * Flag indicating that the intersection was found as a 
   * result of a ray entering an object; used
   * as a possible return value from the method getIntersection.
   */
  public static final int entering = 4;

  /**
   * Flag indicating an intersection with a two-dimensional object;
   * used as a possible return value from the method getIntersection.
   */
  public static final int twoDimensional = 8;
  
  /**
   * Returns whether this object casts shadows.
   **/
  public boolean castsShadows();

  /**
   * Returns whether this object is visible.
   **/
  public boolean isVisible();

  /**
   * Returns an intersection of a ray with this graph
   * node or the continuation of the search to the children
   * of this node. 
   *
   * @param ray The ray to test.
   * @param nearer flag for whether an intersection has already been
   *               found. If this is set and an intersection with this
   *               object occurs further than the one in
   *               intersectionPoint, then noIntersection is returned.
   *
   * @param surfaceMaterial a parameter to receive the material at the
   *               intersection.
   *
   * @param intersectionPoint the current nearest intersection; receives
   *               the point of a new intersection.
   *
   * @param normal a parameter to receive the surface normal at the 
   *               intersection.
   *
   * @param aux a RaytracingAuxilliary object used for descriptive 
   *            purposes.
   *
   * @param justLookForShadows whether only shadow casting objects
   *            are tested.
   *
   * @return something other than noIntersection if there's an
   * intersection.
   */
  public int getIntersection(Ray ray, boolean nearer, 
                             Material surfaceMaterial,
                             Coord3d intersectionPoint, 
                             Coord3d normal, RaytracingAuxilliary aux,
                             boolean justLookForShadows);

  /**
   * Returns whether a particular node in the tree has lights
   * that are used in global illumination.
   *
   **/
  public boolean hasLights();

  /**
   * Returns a list of lights that are used in global illumination.
   *
   **/
  public Light[] getLights();

  /**
   * Returns whether a point is inside the given figure.
   **/
  public boolean contains(Coord3d point, RaytracingAuxilliary aux);

  /**
   * Gets the camera with the given name.
   *
   **/
  public Camera getCamera(ObjectName name);

  /**
   * Returns a Raytraceable object that is static, that is
   * it holds all relevant transformation data in a form that
   * can be executed, but cannot be manipulated anymore.
   *
   **/
  public Raytraceable compileToStaticRaytraceable();

  /**
   * Returns a set of Raytraceable objects that are compiled.
   *
   **/
  public Raytraceable[] compileToStaticRaytraceables();

  /**
   * Returns a copy of this Raytraceable item.  The properties of the
   * cloned node can be edited completely independently, but the geometry
   * will be the same.
   *
   **/
  public Object clone();

  /**
   * Should maybeClone be called directly on the object on which you
   * want clone to be called, the  object is duplicated.  If 
   * maybeClone is called recursively on the children of this object,
   * the child is only duplicated if it has no existing clone.
   * Otherwise, the new Raytraceable which is the clone of the child 
   * is returned instead.
   *
   **/

  public Raytraceable maybeClone(Hashtable h);

  /**
   * Returns a Bounds object for this object.
   *
   * @param aux a RaytracingAuxilliary object.
   *
   **/
  public Bounds getBounds(RaytracingAuxilliary aux);

  // Useful for collecting statistics.
  public int numPrimitives();
}
