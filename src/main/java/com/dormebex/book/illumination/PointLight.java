package com.dormebex.book.illumination;

import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Transformation;

/* *******************************************************************

 Describes a virtual light eminating from a local point with
 possible diminishing color or intensity.
 
 ******************************************************************** */

public class PointLight extends BasicLight {

   // Scratch vector for the direction between the light and a point
   private Coord3d lightDirection = new Coord3d();
   // Point that the light comes from--like a bulb filament
   private Coord3d center;

   public PointLight(Color color, Coord3d center) {
      super(color);
      this.center = (Coord3d) center.clone();
   }


   public PointLight(Color color, Coord3d center, AttenuationFunction af) {
      super(color, af);
      this.center = (Coord3d) center.clone();
   }


   /**
    * The point goes into a pooled vector, so the caller's p is left unmodified. That vector is
    * freed at the end.
    */
   public Illumination illuminate(Material m, Coord3d p, Coord3d n, Illumination a) {

      // Transform the position to object space.
      p = BasicTransformableGetTransformation().toObjectSpace(p, Coord3d.alloc());

      // Find the object-space direction from the center of the light
      // to the point we're shading.
      p.sub(center, p);
      // The normalized direction goes into lightDirection. p keeps the full offset, whose length
      // is used for attenuation.
      p.direction(lightDirection);

      Coord3d onp = BasicTransformableGetTransformation().toObjectSpace(n, Coord3d.alloc());
      
      // Determine the amount that the normal faces this light
      double light = onp.dot(lightDirection);

      // The pooled normal must not be used after this free.
      onp.free();

      // Add the diffuse component
      color.mul(m.color, a.ambientAndDiffuse);
      // Here -light is positive when the normal faces the light.
      a.ambientAndDiffuse.mul(-light * m.diffuse, a.ambientAndDiffuse);
      a.shininess = m.shininess;

      // Copy the specular term
      color.mul(m.specular, a.specular);

      // Compute the vertex's reflection vector, in world space like n
      toWorldSpace(lightDirection, tempCoord);
      a.reflectionVector.set(tempCoord.x - n.x * light * 2,
                             tempCoord.y - n.y * light * 2,
                             tempCoord.z - n.z * light * 2,
                             0);

      // Normalized so that, with a unit viewer direction, the dot product in
      // illuminateWithRespectToViewer stays within [-1, 1].
      a.reflectionVector.direction(a.reflectionVector);

      if (attenuationFunction != AttenuationFunction.none) {
         // Attenuation depends on distance
         double r = p.magnitude();

         // Diffuse and specular use the same distance. Each is attenuated in place with tempColor
         // as scratch.
         attenuationFunction.attenuate(r, a.ambientAndDiffuse, a.ambientAndDiffuse, tempColor);
         attenuationFunction.attenuate(r, a.specular, a.specular, tempColor);
      }

      // This free must come after the distance is read from p.
      p.free();

      return a;
   }


   public Coord3d directionToPoint(Coord3d p, Coord3d temp) {
      // The center is taken to world space, where p is.
      p.sub(getPosition(temp), temp);
      temp.direction(temp);
      return temp;
   }


   public Coord3d getPosition(Coord3d v) {
      // The center is converted to world space.
      return BasicTransformableGetTransformation().toWorldSpace(center, v);
   }


   public boolean illuminatesPoint(Coord3d p, Coord3d n) {
      // Lit when the normal faces against the direction from the light to the point
      getPosition(lightDirection);
      // lightDirection is reused as scratch here and overwritten. That is harmless, because
      // illuminate recomputes it.
      p.sub(lightDirection, lightDirection);
      return n.dot(lightDirection) < 0;
   }


   public Object clone() {
      // The transformation is not passed to the constructor, so it is cloned afterwards.
      PointLight pointLight = new PointLight((Color) this.color.clone(), this.center, attenuationFunction);
      pointLight.transformation = (Transformation) this.transformation.clone();
      return pointLight;
   }
}
