package com.dormebex.book.raytrace;

import com.dormebex.book.transformation.Coord3d;

/**
 * Implements a single metaball.
 *
 */
class Metaball implements Cloneable {
  Coord3d center;  // Coordinates of the center.
  double radius;   // Used in computing "half-effective" radius.
  double radiusConstant; // constant used in the exponent for this metaball.

  /**
   * Creates a metaball at a particular point with a given effective radius.
   *
   * @param theCenter the coordinates of the center of the metaball
   * @param theRadius the effective radius
   **/
  Metaball(Coord3d theCenter, double theRadius) {
    center = new Coord3d().set(theCenter);
    // Compute c so that c * radius*radius = log(1/2)
    // ==> c = log(1/2) / radius*radius
    radius = theRadius;
    // With c = ln(0.5)/r², the density at distance r is exactly 0.5, which equals
    // MetaballGroup.threshold. For r = 2, c ≈ -0.173. A radius of 0 divides by zero.
    radiusConstant = Math.log(0.5) / Math.pow(radius, 2.0);
  }

  /**
   * Returns the density at a given point.
   *
   * @param point the point at which to compute the density
   * @return the density
   **/
  double getDensity(Coord3d point) {
    // The density is 1 at the center, 0.5 at radius and tends to 0 farther out.
    return Math.exp(radiusConstant * (point.sub(center).sumSquares()));
  }

  /**
   * Returns a copy of this metaball.
   *
   * @return a clone
   **/
  public Object clone() {
    // Rebuilding through the constructor recomputes radiusConstant from radius.
    return new Metaball(center, radius);
  }
}
