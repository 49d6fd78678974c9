/*
 * One mesh: shared triangles, texture coordinates and names, per-frame vertices.
 */
package com.dormebex.book.quake.md3;

/* mesh stuff */

public class MD3Mesh
{
  public MD3Triangle[] triangle;
  public MD3Frame[] frame;
  public MD3TextureCoordinate[] textureCoordinate;
  public String[] textureName;
}
