package com.dormebex.book.illumination;

import com.dormebex.book.image.JImage;

/* *******************************************************************

   Used to represent an RGB color.
   
   Values are nominally in the interval [0, 1].

 ******************************************************************** */

public final class Color
      implements Cloneable {

   public double red;
   public double green;
   public double blue;

   public Color() {
      red = 0.0;
      green = 0.0;
      blue = 0.0;
   }


   /**
    * The packed JImage pixel is unpacked through JImage's channel accessors.
    */
   public Color(int pixel) {
      set(pixel);
   }


   public Color(java.awt.Color awtColor) {
      // Dividing by 255.0 maps 0..255 onto 0..1, so 255 gives 1.0 and 128 gives about 0.502.
      red = awtColor.getRed() / 255.0;
      green = awtColor.getGreen() / 255.0;
      blue = awtColor.getBlue() / 255.0;
   }


   public Color(double red, double green, double blue) {
      set(red, green, blue);
   }


   public Color set(double x, double y, double z) {
      red = x;
      green = y;
      blue = z;
      return this;
   }


   public Color set(int pixel) {
      red   = JImage.pixelRed(pixel);
      green = JImage.pixelGreen(pixel);
      blue  = JImage.pixelBlue(pixel);
      return this;
   }


   public Color set(Color other) {
      red   = other.red;
      green = other.green;
      blue  = other.blue;
      return this;
   }


   /** Get this in JImage format.  Components outside [0, 1] are clamped. */
   public int toPixel() {
      // Rounding happens before clamping, so 0.5 gives 127.5 + 0.5, which becomes 128. Values
      // above 1 clamp to 255. The cast truncates toward zero, so small negatives become 0.
      int r = (int) (red * 255 + 0.5);
      if (r > 0xFF) r = 0xFF;
      if (r < 0) r = 0;

      int g = (int) (green * 255 + 0.5);
      if (g > 0xFF) g = 0xFF;
      if (g < 0) g = 0;

      int b = (int) (blue * 255 + 0.5);
      if (b > 0xFF) b = 0xFF;
      if (b < 0) b = 0;

      // Alpha is always 0xFF. For example, (1, 0.5, 0) gives 0xFFFF8000.
      return 0xFF000000 + (r << 16) + (g << 8) + b;
   }


   public Object clone() {
      return clone(new Color());
   }

   
   /** Set the color of the other to this color.  Returns the
    other.  If other == this, then the input argument is 
    returned with no copying.*/
   public Object clone(Color other) {
      // Cloning onto itself copies nothing.
      if (other == this) {
         return this;
      } else {
         return other.set(red, green, blue);
      }
   }


   /** Return a copy of the color multiplied by f for each component */
   public Color mul(double f) {
      return mul(f, new Color());
   }
   
   
   /** Returns this * f and stores it in res. */
   public Color mul(double f, Color res) {
      // All products are computed before set, so res may be this.
      return res.set(red * f, green * f, blue * f);
   }
   
   
   public Color mul(Color c) {
      return mul(c, new Color());
   }


   /** Multiply this color by c (do the multiplications on each component separately)
       res = this_color*c. Returns res. */
   public Color mul(Color c, Color r) {
      return r.set(red * c.red, green * c.green, blue * c.blue);
   }


   public Color add(Color other) {
      return add(other, new Color());
   }

   
   /** Adds this and other, and places the result in result.
       Returns result. */
   public Color add(Color other, Color result) {
      // Sums are computed before set, so result may be this or other.
      return result.set(red + other.red, green + other.green, blue + other.blue);
   }


   /** Returns the java.awt.color equivalent.  Truncates and
       limits all values to the interval [0, 1], however. */
   public java.awt.Color toAWTColor() {
      // Each component is clamped to [0, 1] before the float constructor, which rejects values
      // outside that range.
      return new java.awt.Color((float) Math.min(1.0, Math.max(red, 0.0)), 
            (float) Math.min(1.0, Math.max(green, 0.0)),
            (float) Math.min(1.0, Math.max(blue, 0.0)));
   }


   public String toString() {
      return "Color(" + red + ", " + green + ", " + blue + ")";
   }


   /** Returns true iff other is a Color object that
       is approximately sufficiently close to this color. */
   public boolean equals(Object other) {
      // The tolerance is 1e-15, so nearly any arithmetic difference makes colors unequal. Because
      // of the tolerance, this equality is not transitive.
      final double epsilon = 0.000000000000001;
      
      if (other == null) return false;
      if (! (other instanceof Color)) return false;
      Color otherColor = (Color) other;
      
      return (Math.abs(otherColor.red - red) <= epsilon) && 
             (Math.abs(otherColor.green - green) <= epsilon) && 
             (Math.abs(otherColor.blue - blue) <= epsilon);
   }


   /** I'm preallocating these the first time that free or alloc is called. */
   private static int numFree = 0;
   private static Color[] stack = null;

   /**
    * The pool of 100 is built lazily. It is only reached from synchronized methods.
    */
   private static void initStack() {
      if (stack == null) {
         numFree = 100;
         stack = new Color[numFree];
         for (int i = 0; i < numFree; ++i) {
            stack[i] = new Color();
         }
      }
   }


   public static synchronized Color alloc() {
      initStack();
      
      // A pooled Color is zeroed on the way out. When the pool is empty, a new one is allocated
      // and a message is printed.
      if (numFree > 0) {
         Color c = stack[--numFree];
         c.red = 0;
         c.green = 0;
         c.blue = 0;
         return c;
      } else {
         System.out.println("Allocating Color");
         return new Color();
      }
   }


   /** Returns null. */
   public static synchronized Color free(Color m) {
      initStack();
      
      if (numFree < stack.length) {
         // When the pool is full, m is dropped. Duplicates are not checked, so freeing one Color
         // twice lets two alloc calls return the same object. Do not use m after freeing it.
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
   public Color free() {
      free(this);
      return null;
   } 
}
