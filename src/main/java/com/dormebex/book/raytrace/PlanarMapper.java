package com.dormebex.book.raytrace;

import com.dormebex.book.texture.TextureCoord;
import com.dormebex.book.transformation.Coord3d;

/**
 * Implements a simple texture mapper that maps texture
 * coordinates which are on a plane to the plane.
 *
 */
public class PlanarMapper implements TextureMapper {
  /** The parameter of this mapping that determines the u and v axes. */
  private Coord3d uAxis; private Coord3d vAxis;

  /** The frequency of the texture, in terms of units in u direction. */
  private double uFrequency = 1.0;

  /** The frequency of the texture, in terms of units in v direction. */
  private double vFrequency = 1.0;

  /**
   * Creates a planar mapper that maps (x, 0, z) to (u, v).
   */
  public PlanarMapper() {
    // With normal +y and orientation +x: v = y × x = -z and u = v × y = +x. So (x, 0, z) maps to
    // (x, -z).
    this(new Coord3d(0, 1, 0), new Coord3d(1, 0, 0), 1, 1);
  }

  /**
   * Creates a planar mapper that maps a plane in weird directions
   * to uv. The caller of this method chooses the normal of the plane
   * and the orientation of the u and v axes. Only the orientation of
   * the u axis is given; the axes are constructed as 
   * v = N x U and u = v x N.
   *
   * @param planeNormal normal to the plane
   * @param uAxisOrientation an orientation for the u axis
   * @param frequencyU the frequency of the texture in a u dimension
   * @param frequencyV the frequency of the texture in a v dimension
   **/
  public PlanarMapper(Coord3d planeNormal, Coord3d uAxisOrientation, 
		      double frequencyU, double frequencyV) 
  {
    // Make sure the two aren't parallel...
    if(Math.abs(uAxisOrientation.dot(planeNormal)) > 0.999) 
	 throw new Error("uAxisOrientation is too close to the normal " +
		  "(uAxisOrientation = " + uAxisOrientation + " normal = " + planeNormal+")");

    // v is normalized. u = v × N is perpendicular to N by construction, so u is unit length only
    // when planeNormal is. The 0.999 dot test above is a true angle test only for unit inputs.
    vAxis = planeNormal.cross(uAxisOrientation).direction();
    uAxis = vAxis.cross(planeNormal);
    uFrequency = frequencyU;
    vFrequency = frequencyV;
  }
  /* @inheritDoc */
  public TextureCoord getTextureCoord(Coord3d point, Coord3d texturedPointNormal) {
    return getTextureCoord(point, texturedPointNormal, new TextureCoord());
  }

  /**
   * Compute texture coordinates.
   *
   * @param point the point on the object
   * @param texturedPointNormal the normal at the point
   * @param allocateFrom the TextureCoord to fill in
   * @return a TextureCoord
   **/
  public TextureCoord getTextureCoord(Coord3d point, Coord3d texturedPointNormal, 
				      TextureCoord allocateFrom) {
    // Each coordinate is the projection onto its axis times the frequency. With the default
    // mapper, (2, 0, 3) gives (2, -3). allocateFrom is filled in and returned.
    return allocateFrom.set(point.dot(uAxis) * uFrequency, 
			    point.dot(vAxis) * vFrequency);
  }
}
