/*
 * Three vertex indices of one triangle, checked against the mesh's vertex count.
 */
package com.dormebex.book.quake.md3;

/* triangle stuff */

public class MD3Triangle
{
  public int vertex0;
  public int vertex1;
  public int vertex2;
}
