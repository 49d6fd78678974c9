package com.dormebex.book.illumination;

import com.dormebex.book.transformation.Coord3d;

/* *******************************************************************

 A place to store the illumination at a vertex.

    This class does not cache the effective color, so if you
    modify the vectors within, you must load the effective
    color later.

    @see Light
 ******************************************************************** */

public class Illumination {

   public Color      ambientAndDiffuse = new Color()
   // For a single light, this is
   //      lightColor * diffuse * (Lobject dot No) * materialColor
   ;


   public Coord3d    reflectionVector = new Coord3d()
   // For a single light, this is the reflection of the
   // light direction about the normal.
   ;
   
   
   public Color      specular = new Color()
   // For a single light, this is
   //      lightColor * specular
   ;
   
   
   public double     shininess
   // For a single light, this is
   //      shininess of the material
   ;


   /** Temporary variable */
   private Color temp;


   public Color illuminateWithRespectToViewer(Coord3d viewerDirection) {
      return illuminateWithRespectToViewer(viewerDirection, new Color());
   }


   /** Note that you must do something with the result for this
       method to be meaningful. */
   public Color illuminateWithRespectToViewer(Coord3d viewerDirection, Color result) {
      // RdotV
      double VdotR = viewerDirection.dot(reflectionVector);

      // Unit vectors cannot have a dot product above 1, so a larger value, beyond rounding, is
      // treated as a fatal Error.
      if (VdotR > 1 + 1e-9) {
         throw new Error("VdotR = " + VdotR + " V = " + viewerDirection + " R = " + reflectionVector);
      }

      // Specular power
      double Ns = 1 + shininess * shininess * 32;

      // negate VdotR to account for the fact that the viewer
      // is actually pointing in the opposite direction
      double V_RtoTheNs = Math.pow(Math.max(0, -VdotR), Ns);

      // specular * RdotV^Ns
      // The result is overwritten, not accumulated. Shininess 0.2 gives Ns = 1 + 0.04 * 32 = 2.28,
      // shininess 1 gives 33, and shininess 0 gives 1.
      specular.mul(V_RtoTheNs, result);

      // Add in the diffuse / ambiant and compute the color
      result.add(ambientAndDiffuse, result);

      return result;
   }
}
