package com.dormebex.book.illumination;

import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Transformation;

/* *******************************************************************

 Describes a virtual light that can illuminate an object.

 ******************************************************************** */

public interface Light 
      extends Cloneable {


   /** Calculates the lighting at the given point on an object
       with the given material and normal.  Intersection and
       visibility tests are NOT performed. */
   public Illumination illuminate(Material material, Coord3d posEye, Coord3d normal);

   /**
    * This fills and returns result, so callers can reuse one Illumination across points.
    */
   public Illumination illuminate(Material material, Coord3d posEye, Coord3d normal, Illumination result);


   /** Returns true if the light can illuminate a point at peye with
       a surface of normal such as a vertex. */
   public boolean illuminatesPoint(Coord3d peye, Coord3d normal);


   /** Indicates if the light source is directional, i.e. it
       illuminates from infinity in a particular direction. */
   public boolean isDirectional();


   /** Returns true if this is an ambient light. */
   public boolean isAmbient();


   /** Returns the position of the light. */
   public Coord3d getPosition();


   /**
    * This writes the position into result and returns it, avoiding an allocation.
    */
   public Coord3d getPosition(Coord3d result);


   /** Returns the direction from this light to the given point. */
   public Coord3d directionToPoint(Coord3d v);


   /**
    * The answer is written into temp. An ambient light returns temp unchanged.
    */
   public Coord3d directionToPoint(Coord3d v, Coord3d temp);


   /** Calls toObjectSpace on any position/direction vectors that are part of the object. */
   public void objectTransform(Transformation t);


   /** Places the light by t after its own transformation, as an enclosing node does. */
   public void worldTransform(Transformation t);


   /** Clone method */
   public Object clone();
}
