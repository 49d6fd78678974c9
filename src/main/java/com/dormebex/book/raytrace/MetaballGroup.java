package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.transformation.BoundingBox;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

/**
 * Implements a metaball node
 */
public class MetaballGroup extends BasicRaytraceable {
  /** The figure's material. */
  public Material material;

  /** The metaballs. */
  public Metaball[] metaball;
  
  /** The number of metaballs in the metaball array. */
  public int numMetaballs = 0;

  /** Used to locate the surface of the metaball figure. */
  static final double threshold = 0.5;

  /**
   * Tolerance on density minus threshold, used by both the bracket search and the secant loop.
   */
  private static final double EPSILON = 0.0001;
  
  /**
   * Creates an empty metaball node.
   **/
  public MetaballGroup() {
    this("");
  }

  /**
   * Creates an empty metaball node.
   *
   * @param name the name to use
   **/
  public MetaballGroup(String name) {
    this.name = name;
    numMetaballs = 0;
    // Starting capacity is five; addBall doubles it when full.
    metaball = new Metaball[5];
    material = new Material(new Color(0.5, 0.5, 0.5));
  }

  /**
   * Adds a metaball to this metaball group.
   *
   * @param center the center of the metaball
   * @param effectiveRadius the effective radius of the metaball
   **/
  public void addBall(Coord3d center, double effectiveRadius) {
    if(numMetaballs == metaball.length) {
      Metaball[] newMetaball = new Metaball[numMetaballs * 2 + 1];
      System.arraycopy(metaball, 0, newMetaball, 0, numMetaballs);
      metaball = newMetaball;
    }

    metaball[numMetaballs] = new Metaball(center, effectiveRadius);
    numMetaballs++;
  }

  /**
   * Gets the density at a point.
   *
   * @param point the point
   * @return the density
   **/
  double getDensity(Coord3d point) {
    double result = 0.0;
    
    for(int i=0; i<numMetaballs; i++)
      result += metaball[i].getDensity(point);
    
    return result;
  }

  /*
   * See Raytraceable.getIntersection
   */
  public int getIntersection(Ray ray, boolean nearer, Material surfaceMaterial,
			     Coord3d intersectionPoint,	Coord3d normal, 
			     RaytracingAuxilliary aux,			       
			     boolean justLookingForShadows)
  {
    // The world space ray is still needed to classify the intersection.
    Ray worldRay = ray;
    ray = toObjectSpace(ray, new Ray());
    // A unit direction makes the quadratic's leading term 1 and makes each t a distance in object
    // space.
    ray.direction.direction(ray.direction);

    // Find the range of the ray to each metaball.
    double range[] = new double[4*numMetaballs];
    int numRanges = 0;

    for(int i=0; i<numMetaballs; i++) {
	// |o + t*d - c|^2 = r^2 with d normalized:
	// t^2 + B t + C = 0
	// B = 2*d.(o-c)
	// C = (o-c).(o-c) - r^2
	// disc = B^2 - 4*C
	Coord3d oMinusC = ray.origin.sub(metaball[i].center);
	double b = oMinusC.dot(ray.direction) * 2.0;
	double c = oMinusC.dot(oMinusC) - metaball[i].radius * metaball[i].radius;
	double disc = b*b - 4*c;

	// Each ball gives one sample distance: the near root if it is ahead of the origin, otherwise
	// the far root (origin inside the sphere), otherwise the distance to the closest approach.
	if(disc >= 0) {
	  disc = Math.sqrt(disc);
	  double t1 = (-b + disc)/2;
	  double t2 = (-b - disc)/2;
	  if(t2 >= 0) {
	    range[numRanges++] = t2;
	    continue;
	  }
	  if(t1 >= 0) {
	    range[numRanges++] = t1;
	    continue;
	  }
	}
	// Otherwise use the distance along the ray to the point
	// closest to the center of the metaball.
	double squaredDistance = metaball[i].center.sub(ray.origin).cross(ray.direction).sumSquares();
	// Because d is unit, the cross product gives the squared perpendicular distance. The square
	// root then gives the length of o-c projected on d.
	range[numRanges++] = Math.sqrt(oMinusC.sumSquares() - squaredDistance);
      }
      
      // Sort the ranges.
      sort(range, numRanges);

      double tt1 = 0;
      double tt2 = 0;
      double fAtT1 = 0;
      // The march starts at t = 0 and tries the sorted sample distances. It stops at the first
      // sample whose density reaches threshold minus EPSILON. Only these sampled distances are
      // tested.
      double fAtT2 = getDensity(ray.origin.add(ray.direction.mul(tt1))) - threshold;
      boolean tt2Found = false;
      for(int i=0; i<numRanges; i++) {
	tt1 = tt2;
	fAtT1 = fAtT2;
	tt2 = range[i];
	fAtT2 = getDensity(ray.origin.add(ray.direction.mul(tt2))) - threshold;
	if(fAtT2 >= -EPSILON) {
	  // Found the interval in which to search.
	  tt2Found = true;
	  break;
	}
      }
      
      if(tt2Found == false) return Raytraceable.noIntersection;
      
      // Time for secant method...
      while(fAtT2 > EPSILON && fAtT1 < -EPSILON) {
	double newTT2 = -fAtT2 * (tt2 - tt1) / (fAtT2 - fAtT1) + tt2;
	
	double fAtNewTT2 = getDensity(ray.origin.add(ray.direction.mul(newTT2))) - threshold;
	if(fAtNewTT2 > 0) {
	  tt2 = newTT2; fAtT2 = fAtNewTT2;
	} else {
	  tt1 = newTT2; fAtT1 = fAtNewTT2;
	}
      }
      
      // Chooses the end whose density is closer to the threshold.
      double solution = (fAtT2 < -(fAtT1) ? tt2 : tt1);

      // solution is the final solution in the object ray space.   
      // Now test for various things...
      if(nearer) {
	// If this was beyond the nearest intersection, so no intersection.
	Coord3d o2NearestIntersection = toObjectSpace(intersectionPoint, Coord3d.alloc());
	// This is the distance to the stored nearest hit along the same unit ray, so it compares
	// directly with solution.
	o2NearestIntersection.sub(ray.origin, o2NearestIntersection);
	double t2nearest = o2NearestIntersection.dot(ray.direction);
	o2NearestIntersection.free();
	if(t2nearest < solution)
          return Raytraceable.noIntersection;
      }

      // Solution is final.  Process it.
      Coord3d objectSpaceIntersection = ray.origin.add
              (ray.direction.mul(solution));

	// Now compute the normal.
      Coord3d grad = Coord3d.alloc();
      // Each ball adds -2c·exp(c·d²)·(p-center). Since c < 0, this is the negated density
      // gradient, which points outward.
      Coord3d tmp = Coord3d.alloc();
      for(int i=0; i<numMetaballs; i++) {
	objectSpaceIntersection.sub(metaball[i].center, tmp);
	double distanceSquared = tmp.sumSquares();
	double c = metaball[i].radiusConstant;
	grad.add(tmp.mul(Math.exp(c*distanceSquared) * -2 * c), grad);
      }
      tmp.free();
      // With w = 0 the gradient is treated as a direction, so no translation is applied.
      grad.w = 0.0;
      grad.isaSurfaceNormal = true;
      toWorldSpace(grad, normal);
      grad.free();

      // Return the intersection point and the material properties.
      toWorldSpace(objectSpaceIntersection, intersectionPoint);
      surfaceMaterial.set(material);

      // Return whether intersection was entering or leaving.
      if(normal.dot(worldRay.direction) < 0)
	return Raytraceable.entering;
      else {
	// A leaving hit flips the outward normal so it faces back against the ray.
	normal.negative(normal);
	return Raytraceable.leaving;
      }      
  }
   
  /**
   * Insertion sort through a scratch array. It is stable for equal values, takes O(n²) time, and
   * leaves entries past numElements untouched.
   */
  public static void sort(double[] a, int numElements) {
    double[] ordered = new double[numElements];
    for (int i=0; i<numElements; i++) {
      // Slide in a[i]
      int indexToSlideTo;
      for(indexToSlideTo = 0; indexToSlideTo < i; indexToSlideTo++) {
	if(a[i] < ordered[indexToSlideTo])
	  break;
      }
      
      if(indexToSlideTo < i) {
	System.arraycopy(ordered, indexToSlideTo, 
			 ordered, indexToSlideTo+1, 
			 i - indexToSlideTo);
      }
      ordered[indexToSlideTo] = a[i];
    } 
    System.arraycopy(ordered, 0, a, 0, numElements);  
  }

  // Determine if the point is strictly inside.
  //  This will return false for points on the surface.
  public boolean contains(Coord3d point, RaytracingAuxilliary dummy) {
    Coord3d objectSpacePoint = toObjectSpace(point, Coord3d.alloc());
    // Strictly greater, so points on the surface, where density equals 0.5, are excluded.
    boolean result = getDensity(objectSpacePoint) > threshold;
    objectSpacePoint.free();
    return result;
  }
   
  /**
   * An implementation of clone.
   *
   * @return a clone
   **/
  public Object clone() {
    MetaballGroup result = new MetaballGroup();
    // The material is shared by reference; the metaballs are rebuilt.
    result.material = material;
    cloneProperties(this, result);
    
    result.numMetaballs = numMetaballs;
    result.metaball = new Metaball[numMetaballs];
    for(int i=0; i<numMetaballs; i++)
      result.metaball[i] = (Metaball)metaball[i].clone();
    return result;
  }

  /*
   * See Raytraceable.getBounds
   */
  public Bounds getBounds(RaytracingAuxilliary aux) {
    BoundingBox result = new BoundingBox();
    // A box about the object-space origin that holds every ball. The densities of n balls reach
    // the threshold only within radius * sqrt(1 + log2 n) of some centre.
    double reach = Math.sqrt(1 + Math.log(numMetaballs) / Math.log(2));
    for(int i=0; i<numMetaballs; i++) {
      Coord3d c = metaball[i].center;
      double r = metaball[i].radius * reach;
      result.halfDimensions.set(Math.max(result.halfDimensions.x, Math.abs(c.x) + r),
                                Math.max(result.halfDimensions.y, Math.abs(c.y) + r),
                                Math.max(result.halfDimensions.z, Math.abs(c.z) + r));
    }
    result.transformToWorldSpace(BasicTransformableGetTransformation());
    return result;  
  }
}
