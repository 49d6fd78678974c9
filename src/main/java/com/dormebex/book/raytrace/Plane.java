package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

/**
 * Implements an infinite plane.  This plane does not cast shadows.
 * It is infinite in +/- x, 0 in y and +/- z.
 *
 **/
public class Plane extends BasicRaytraceable {
  /** The material for the plane. */
  public Material material;

  /**
   * Creates a plane.
   **/
  public Plane() { this(""); }

  /**
   * Creates a plane.
   *
   * @param name the name to use for the plane.
   **/
  public Plane(String name) { 
    this.name = name;
    material = new Material(new Color(0.5, 0.5, 0.5));
    // Planes never cast shadows unless the flag is changed after construction.
    setCastsShadows(false);
  }

  /**
   * Computes ray/plane intersections.
   *
   **/
  public int getIntersection(Ray ray, boolean nearer, Material surfaceMaterial,
                             Coord3d pointO, Coord3d normal, 
                             RaytracingAuxilliary aux,			       
                             boolean justLookingForShadows)
  {
    ray = toObjectSpace(ray, Ray.alloc());

    // A direction exactly parallel to the plane in object space never hits it.
    if(ray.direction.y == 0) {
      ray.free();
      return Raytraceable.noIntersection;
    }

    // The plane is y = 0 in the node coordinate space.
    // Three equations three unknowns:
    // x = o.x + t * d.x
    // y = 0 = o.y + t * d.y   <-- only one we care about.
    //   ==> t = - o.y / d.y
    ray.direction.direction(ray.direction); // Normalize d.
    // For example, origin y = 3 and unit d.y = -0.6 give t = 5.
    double t = -ray.origin.y/ray.direction.y;

    // A plane behind the ray's origin does not count.
    if(t < 0) { ray.free(); return Raytraceable.noIntersection; }

    if(nearer) {
      // If this was beyond the nearest intersection, so no intersection.
      Coord3d o2NearestIntersection = toObjectSpace(pointO, Coord3d.alloc());
      o2NearestIntersection.sub(ray.origin, o2NearestIntersection);
      // Both distances are measured along the same unit object-space ray, so tt and t compare
      // directly.
      double tt = o2NearestIntersection.dot(ray.direction);
      o2NearestIntersection.free();
      
      if(tt < t) { ray.free(); return Raytraceable.noIntersection; }
    }

    // A shadow test only needs the hit, so the point and normal are not computed.
    if(justLookingForShadows) { ray.free(); return Raytraceable.twoDimensional; }
    
    // Place back into world coordinate.
    ray.direction.mul(t, pointO);
    // w = 1 makes pointO a point, so the conversion to world space applies translation.
    pointO.w = 1;
    pointO.add(ray.origin, pointO);
    toWorldSpace(pointO, pointO);

    // Compute the world coordinate normal.
    if(ray.origin.y > 0)
      normal.set(0, 1, 0, 0, true);
    else
      normal.set(0, -1, 0, 0, true);
    // The normal is taken on the origin's side, so it always faces the incoming ray. An origin
    // lying on the plane gets -y. A hit is always reported as twoDimensional.
    toWorldSpace(normal, normal);

    surfaceMaterial.set(material);

    ray.free();
    return Raytraceable.twoDimensional;
  }

  // A point is contained if it lies on the plane.
  public boolean contains(Coord3d point, RaytracingAuxilliary dummy) {
    Coord3d objectSpacePoint = Coord3d.alloc();
    toObjectSpace(point, objectSpacePoint);
    // Exact equality, so only points exactly on y = 0 count.
    boolean result = objectSpacePoint.y == 0;
    objectSpacePoint.free();
    return result;
  }
  
  /**
   * Returns a copy of this plane.
   *
   * @return a clone
   **/
  public Object clone() {
    Plane result = new Plane();
    // The material is shared by reference between the plane and its copy.
    result.material = material;
    cloneProperties(this, result);
    return result;
  }
}
