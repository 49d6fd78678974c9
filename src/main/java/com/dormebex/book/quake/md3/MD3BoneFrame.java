/*
 * Bounds, origin and scale of one animation frame, plus its tags.
 */
package com.dormebex.book.quake.md3;

import javax.vecmath.Point3d;

/* bone frame stuff */

public class MD3BoneFrame
{
  public MD3Tag[] tag;
  public Point3d min;
  public Point3d max;
  public Point3d origin;
  public float scale;
}
