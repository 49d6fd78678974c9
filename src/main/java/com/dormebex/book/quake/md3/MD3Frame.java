package com.dormebex.book.quake.md3;

/* mesh stuff */

public class MD3Frame
{
  public MD3Vertex[] vertex;
}
