/*
 * Holds the state shared by concrete lights: a color, an attenuation function, a transformation
 * handed to BasicTransformable, and scratch objects. The short overloads allocate a fresh result
 * and delegate to the four-argument illuminate, directionToPoint and getPosition that subclasses
 * supply. Defaults describe a light that is neither ambient nor directional, lights every point
 * and has empty bounds.
 */
package com.dormebex.book.illumination;

import com.dormebex.book.transformation.BasicTransformable;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Transformation;

/* *******************************************************************

 Encapsulates the common functionality of a light--i.e., a color and
 attenuation function.
 
 ******************************************************************** */

public abstract class BasicLight extends BasicTransformable implements TransformableLight {

   protected Transformation   transformation = new Transformation();
 
   protected Color            color;

   protected AttenuationFunction  attenuationFunction;

   /**
    * Scratch values that subclasses overwrite during shading instead of allocating new ones.
    */
   protected Color tempColor = new Color();
   protected Coord3d tempCoord = new Coord3d();

   protected Transformation BasicTransformableGetTransformation() {
      return transformation;
   }


   /**
    * Defaults to mid grey with no attenuation.
    */
   protected BasicLight() {
      color = new Color(0.5, 0.5, 0.5);
      attenuationFunction = AttenuationFunction.none;
   }


   protected BasicLight(Color color) {
      this.color = (Color) color.clone();
      attenuationFunction = AttenuationFunction.none;
   }


   protected BasicLight(Color color, AttenuationFunction fading) {
      // Stores the given color object itself rather than a copy, so later changes to it show in
      // this light.
      this.color = color;
      this.attenuationFunction = fading;
   }


   /** Method to clone a light */
   abstract public Object clone();


   /** Note that this returns a copy of the light's color. */
   public Color getColor() {
      return (Color) color.clone();
   }

 
   public void setColor(Color c) {
      // Copies c's components into the existing color, so the light never holds c itself.
      c.clone(color);
   }


   public AttenuationFunction getAttenuationFunction() {
      return attenuationFunction;
   }


   public void setAttenuationFunction(AttenuationFunction af) {
      attenuationFunction = af;
   }


   public Illumination illuminate(Material m, Coord3d p, Coord3d n) {
      return illuminate(m, p, n, new Illumination());
   }


   public boolean illuminatesPoint(Coord3d p, Coord3d n) {
      return true;
   }


   public Bounds getBounds() {
      return Bounds.empty;
   }


   public boolean isAmbient() {
      return false;
   }


   public boolean isDirectional() {
      return false;
   }


   public Coord3d directionToPoint(Coord3d p) {
      return directionToPoint(p, new Coord3d());
   }


   public Coord3d getPosition() {
      return getPosition(new Coord3d());
   }


   /** Sets light a to zero. Returns a. */
   protected Illumination noIllumination(Illumination a) {
      // Zeroes every term, so a later illuminateWithRespectToViewer yields black.
      a.ambientAndDiffuse.set(0,0,0);
      a.specular.set(0,0,0);
      a.shininess = 0;
      a.reflectionVector.set(0,0,0,0);
      return a;
   }

}
