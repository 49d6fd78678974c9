package com.dormebex.book.illumination;

/* *******************************************************************

  All of the properties that make up the material properties
  of a surface are here.

  @see Light

 ******************************************************************** */

public final class Material 
      implements Cloneable {
      

   /** The inherent color of the object. */
   public Color      color;

   /** The proportion of ambient light reflected by the object. */
   public double     ambient = 1.0;

   /** The emissivity of the object. */
   public double     emissivity = 0;

   /** The diffuse is the proportion of diffuse reflection. */
   public double     diffuse = 1.0;

   /** The shininess determines the specular power. */
   public double     shininess = 0.2;

   /** The specular is the proportion of specularly
       reflected light.  */
   public double     specular = 0.5;
   
   /** Transmissivity is the fraction of light that will be transmitted
       through the object (a value between 0 and 1).  This is also
       referred to as "transparency". */
   public double     transmissivity = 0.0;

   /** Reflectivity is the fraction of light that will be reflected
       without respect to the lights (a value between 0 and 1). 
       This is sometimes referred to as "chrome". */
   public double     reflectivity = 0.0;
   

   public Material() {
      color = new Color();
   }

   public Material(Color color) {
      // Keeps a copy, so later changes to the caller's Color do not affect this material.
      this.color = (Color) color.clone();
   }


   public Object clone() {
      // Cloning fills a new Material through set, so every field is copied.
      return clone(new Material(new Color()));
   }


   public Material set(Material other) {
      // The color components are copied into this material's own Color; the object is never
      // shared.
      color.set(other.color);
      ambient = other.ambient;
      emissivity = other.emissivity;
      diffuse = other.diffuse;
      shininess = other.shininess;
      specular = other.specular;
      transmissivity = other.transmissivity;
      reflectivity = other.reflectivity;
      return this;
   }


   public Object clone(Material other) {
      return other.set(this);
   }


   /** I'm preallocating these the first time that free or alloc is called. */
   private static int numFree = 0;
   private static Material[] stack = null;

   /**
    * The pool of 100 is built lazily and is only reached from synchronized methods.
    */
   private static void initStack() {
      if (stack == null) {
         numFree = 100;
         stack = new Material[numFree];
         for (int i = 0; i < numFree; ++i) {
            stack[i] = new Material();
         }
      }
   }


   public static synchronized Material alloc() {
      initStack();
      
      if (numFree > 0) {
         // A recycled Material is reset to the same defaults as the field initializers. Keep both
         // lists in step when adding a field.
         Material m = stack[--numFree];
         m.ambient = 1;
         m.emissivity = 0;
         m.diffuse = 1;
         m.shininess = 0.2;
         m.specular = 0.5;
         m.transmissivity = 0.0;
         m.reflectivity = 0.0;
         m.color.set(0,0,0);
         
         return m;
      } else {
         return new Material();
      }
   }


   /** Returns null. */
   public static synchronized Material free(Material m) {
      initStack();
      
      if (numFree < stack.length) {
         // When the pool is full, m is dropped. Duplicates are not checked, so a Material freed
         // twice can be handed out twice.
         stack[numFree++] = m;
      }
      
      return null;
   }


   /** Returns null.
       Doesn't actually clear the fields, but this
       method allows you to write
       <pre>
      m = m.free();</pre>
    */
   public Material free() {
      free(this);
      return null;
   }
}
