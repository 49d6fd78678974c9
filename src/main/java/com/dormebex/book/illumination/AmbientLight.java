package com.dormebex.book.illumination;

import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Transformation;

/* *******************************************************************

 Describes a virtual light that provides light coming equally from
 all directions.  This isn't a very good looking light source--you
 probably want to use a pointlight or spotlight.  However it can
 be useful for filling in dark areas.
 
 ******************************************************************** */

public class AmbientLight extends BasicLight {

   /**
    * The center is used only to measure distance for attenuation. Ambient light itself has no
    * direction.
    */
   Coord3d center;

   /** Initializes an ambient light with the specified color and center.
       The center is only used for attenuation.
    */
   public AmbientLight(Color color, Coord3d center) {
      super(color);
      this.center = (Coord3d) center.clone();
   }


   public AmbientLight(Color color, Coord3d center, AttenuationFunction af) {
      super(color, af);
      this.center = (Coord3d) center.clone();
   }


   public Coord3d getPosition(Coord3d result) {
      return (Coord3d) center.clone(result);
   }


   /**
    * The ambient term is light color * material color * material ambient. The normal n is ignored.
    */
   public Illumination illuminate(Material m, Coord3d p, Coord3d n, Illumination a) {

      // add ambient component
      
      color.clone(a.ambientAndDiffuse);
      // Color.mul computes every product before storing, so the result may be the same object as
      // this.
      a.ambientAndDiffuse.mul(m.color, a.ambientAndDiffuse);
      a.ambientAndDiffuse.mul(m.ambient, a.ambientAndDiffuse);

      // This is an identity check against the shared none instance, so the distance is skipped
      // when there is no attenuation.
      if (attenuationFunction != AttenuationFunction.none) {
         // Attenuation depends on distance, so find the
         // distance from the lights center to the point.
         
         p = transformation.toObjectSpace(p);
         Coord3d v = p.sub(center);

         // The attenuation is applied in place: source and result are the same Color, and
         // tempColor is scratch.
         attenuationFunction.attenuate(v.magnitude(), a.ambientAndDiffuse, a.ambientAndDiffuse, tempColor);
      }

      // Null out the specular component--we don't apply the specular model to ambient lights!
      a.specular.set(0,0,0);
      // With zero specular and shininess, illuminateWithRespectToViewer adds nothing: Ns becomes 1
      // and specular * k stays 0.
      a.shininess = 0;
      a.reflectionVector.set(0,0,0,0);
         
      return a;
   }


   public boolean isAmbient() {
      return true;
   }


   /**
    * An ambient light has no direction, so temp is returned untouched.
    */
   public Coord3d directionToPoint(Coord3d v, Coord3d temp) {
      return temp;
   }


   public Object clone() {
      // The constructor does not copy the transformation, so it is cloned afterwards.
      AmbientLight ambientLight = new AmbientLight((Color) color.clone(), center, attenuationFunction);
      ambientLight.transformation = (Transformation) transformation.clone();
      return ambientLight;
   }


}
