package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Light;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

import java.util.Hashtable;

/**
 * Adapts a light into a Raytraceable.
 *
 **/
public class LightAdapter implements Raytraceable {
  /** The name of this light. */
  private String name;

  /** The light represented by this node. */
  private Light light;
  
  /**
   * Returns a copy of this LightAdapter.
   *
   * @return a clone
   **/
  public Object clone() { return maybeClone(null); }

  /**
   * Returns a copy of this LightAdapter.
   *
   * @return a clone
   **/
  public Raytraceable maybeClone(Hashtable h) {
    // One table entry per adapter keeps a light that is reached twice as a single copy. Each new
    // adapter gets its own light.clone().
    if(h != null && h.get(this) != null)
      return (Raytraceable)(h.get(this));
    else {
      LightAdapter adapter;
      adapter = new LightAdapter(name, (Light)light.clone());
      if(h != null) h.put(this, adapter);
      return adapter;
    }
  }

  /**
   * Creates a LightAdapter.
   *
   * @param light the light to adapt.
   **/
  public LightAdapter(Light light) {
    this("", light);
  }

  /**
   * Creates a LightAdapter.
   *
   * @param theName the name to use.
   * @param theLight the light to adapt.
   **/
  public LightAdapter(String theName, Light theLight) {
    name = theName;
    // Rejecting null here lets getLights and maybeClone call light.clone() without checking.
    if(theLight == null)
      throw new Error("light must be non-null");
    light = theLight;
  }

  /*
   * @return false.
   */
  public boolean castsShadows() { return false; }

  /*
   * @return false.
   */
  public boolean isVisible() { return false; }

  /*
   * @return no intersection.
   */
  public int getIntersection(Ray ray, boolean nearer, Material surfaceMaterial,
			     Coord3d intersectionPoint, Coord3d normal, 
			     RaytracingAuxilliary aux,			       
			     boolean justLookingForShadows)
  {
    // The light has no geometry. It reaches the renderer only through getLights.
    return Raytraceable.noIntersection;
  }

  /** An implementation of Raytraceable.hasLights. */
  public boolean hasLights() { return true; }

  /**
   * An implementation of getLights.
   *
   * @return the light for this node.
   **/
  public Light[] getLights() { 
    Light[] result = new Light[1];
    // Every call returns a fresh one-element array holding light.clone().
    result[0] = (Light)light.clone();
    return result;
  }

  /** An implementation of Raytraceable.getCamera. 
      @return null.
  */
  public Camera getCamera(ObjectName path) { 
    return null;
  }

  /** An implementation of Raytraceable.compileToStaticRaytraceable. */
  public Raytraceable compileToStaticRaytraceable() {
    // Compiling is just a fresh copy with no sharing table.
    return maybeClone(null);
  }
  
  /** An implementation of Raytraceable.compileToStaticRaytraceables. */
  public Raytraceable[] compileToStaticRaytraceables() {
    return new Raytraceable[] { compileToStaticRaytraceable() };
  }     

  public boolean contains(Coord3d point, RaytracingAuxilliary dummy) { return false; }

  /**
   * Empty bounds because there is nothing to hit.
   */
  public Bounds getBounds(RaytracingAuxilliary aux) { return Bounds.empty; }

  /**
   * Counts as one primitive, matching the one-per-node count in GlueNode.
   */
  public int numPrimitives() { return 1; }
  
}
