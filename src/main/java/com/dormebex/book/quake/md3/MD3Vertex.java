/*
 * Vertex position in Java 3D axes, scaled by 1/64, plus two raw bytes.
 */
package com.dormebex.book.quake.md3;

/* vertex stuff */

public class MD3Vertex
{
  public float x;
  public float y;
  public float z;

  public int normal0;
  public int normal1;
}
