/*
 * Named attachment point: origin and orientation matrix, in Java 3D axes.
 */
package com.dormebex.book.quake.md3;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;

/* tag stuff */

public class MD3Tag
{
  public String name;
  public Point3d origin;
  public Matrix3d matrix;
}
