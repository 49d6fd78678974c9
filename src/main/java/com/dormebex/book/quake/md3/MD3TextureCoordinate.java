/*
 * Per-vertex texture coordinate; readMesh stores v already flipped.
 */
package com.dormebex.book.quake.md3;

/* texture stuff */

public class MD3TextureCoordinate
{
  public float u;
  public float v;
}
