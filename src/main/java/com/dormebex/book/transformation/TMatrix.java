package com.dormebex.book.transformation;

import com.dormebex.book.math.Fmt;
import com.dormebex.book.math.Matrix;
import com.dormebex.book.math.MatrixSizeError;

/**
 * A TMatrix class is a 4x4 matrix used for the homogeneous transformations
 * carried out routinely in 3D graphics.  Much of the geometry of 
 * transformations takes placed in a 4D space; with three spatial dimensions,
 * and the 4th, <code>w</code> a scaling factor.  TMatrix's are used to move
 * Coord3d's in that space.
 * For the most part, methods in this class manipulate the instance it is called
 * on, or an <code>out</code> parameter and also return the resulting matrix.  
 * This allows multiple manipulations to be carried out using temporary 
 * matrices in a single line of calling code.
 * E.g.<br>
 * <code>TMatrix resultTMatrix = result.mul(a,t).mul(b,t).mul(c,t)</code>
 * <p>
 * Note that matrix multiplications are not usually commutative
 * (A * B <> B * A) so the order in which operations are carried out
 * is very important.
 * 
 * @see com.dormebex.book.transformation.Coord3d
 * @see com.dormebex.book.math.Matrix
 */

public final class TMatrix implements Cloneable
   {
   double[][] element = new double[4][4]; // Components [i][j] where i=row j=column
   private TMatrix() {} // All components start at zero.
   /** Returns a TMatrix with all the components of the supplied TMatrix.  An
    * effective copy method.
   */
   public TMatrix(TMatrix a) { this();set(a); }
   /** Returns a TMatrix with all the components of the supplied matrix.
    * @throws MatrixSizeError if a is not 4x4.
   */
   public TMatrix(Matrix a) { this();set(a); }
   /** Sets the components of the TMatrix from the supplied Coord3d's. */
   public TMatrix setRows(Coord3d v0,Coord3d v1,Coord3d v2, Coord3d v3)
      {
      v0.toDoubleArray(element[0]);
      v1.toDoubleArray(element[1]);
      v2.toDoubleArray(element[2]);
      v3.toDoubleArray(element[3]);
      return this;
      }
   /** Sets the components of the TMatrix from the supplied Coord3d's taken from
    * the columns.
    * <pre><code>a[0][1] = v1.getDim(0)</code></pre>
   */
   public TMatrix setCols(Coord3d v0,Coord3d v1,Coord3d v2, Coord3d v3)
      {
      Coord3d[] v={v0,v1,v2,v3};
      for(int i=0;i<4;i++) 
         for(int j=0;j<4;j++) element[i][j] = v[j].getDim(i); 
      return this;
      }
   /** Sets the components of the TMatrix from those of the supplied TMatrix. */
   public TMatrix set(TMatrix a)
      {
      for(int i=0;i<4;i++) 
         for(int j=0;j<4;j++) element[i][j] = a.element[i][j];
      return this;
      }
   /** Sets the components of the TMatrix from those of the supplied com.dormebex.book.math.Matrix.
    * @throws MatrixSizeError if m is not 4x4. */
   public TMatrix set(Matrix m) 
      {
      // Any size other than 4x4 is rejected before an element is copied, so the TMatrix is left
      // unchanged on failure.
      if(m.getNumRows()==4&&m.getNumCols()==4)
         {
         for(int i=0;i<4;i++) 
            for(int j=0;j<4;j++)  element[i][j]= m.get(i,j);
         return this;
         }
      else throw new MatrixSizeError("Matrix must be 4x4");
      }
   /** Sets the components of the TMatrix from a row-major double[16] array. */
   public TMatrix set(double[] a)
      {
      // The array must hold at least 16 values in row-major order. For example, a[7] becomes
      // element[1][3].
      for(int i=0;i<4;i++) 
         for(int j=0;j<4;j++) element[i][j] = a[i*4+j]; 
      return this;
      }
   private TMatrix set(
   double a00, double a01, double a02, double a03,
   double a10, double a11, double a12, double a13,
   double a20, double a21, double a22, double a23
   )
      {
       element[0][0] = a00;  element[0][1] = a01;  element[0][2] = a02;   element[0][3] = a03;
       element[1][0] = a10;  element[1][1] = a11;  element[1][2] = a12;   element[1][3] = a13;
       element[2][0] = a20;  element[2][1] = a21;  element[2][2] = a22;   element[2][3] = a23;
       // The bottom row is always 0,0,0,1, so every matrix built through this setter is affine and
       // leaves w unchanged.
       element[3][0] =  0;   element[3][1] =  0;   element[3][2] =  0;    element[3][3] =  1;    // No Perspective
      return this;
      }
    /** Returns a zero TMatrix.
    * @see #identity
    * @see #zero(TMatrix)
    */
   public static TMatrix zero() { return new TMatrix(); }
   /** @see #zero*/
   public static TMatrix zero(TMatrix result)
      {
      for(int i=0;i<4;i++)
         for(int j=0;j<4;j++) result.element[i][j] =0;
      return result;
      }
   public static TMatrix identity()   { return identity(new TMatrix()); }
   public static TMatrix identity(TMatrix result) { return result.set(1,0,0,0,  0,1,0,0,  0,0,1,0); }
   public static TMatrix translation(Coord3d t) { return translation(t,new TMatrix()); }
   /**
    * The offset sits in the last column and is scaled by w. With t=(2,3,4), the point (1,1,1,1)
    * maps to (3,4,5,1), while a direction with w=0 is not moved.
    */
   public static TMatrix translation(Coord3d t,TMatrix result) { return result.set(1,0,0,t.x,  0,1,0,t.y,  0,0,1,t.z);}
   public static TMatrix scale(Coord3d s) { return scale(s,new TMatrix()); } // No perspective.
   public static TMatrix scale(Coord3d s,TMatrix result) { return result.set(s.x,0,0,0,  0,s.y,0,0,  0,0,s.z,0); }// No translation
   /** Return a matrix to rotate by angle radians around the supplied axis.*/
   public static TMatrix rotation(Coord3d axis, double angle) { return rotation(axis,angle,new TMatrix()); } 
   /** Return a matrix to rotate by angle radians around the supplied axis.*/
   static TMatrix rotation(Coord3d v, double angle, TMatrix result)
      {
      // Built from the unit quaternion (w, x, y, z) of the half angle.
      double w = Math.cos(angle/2.0);
      double s = Math.sin(angle/2.0);
      double sSquared = s*s;
      double wSquared = w*w;
      Coord3d d = v.direction();
      double x = s * d.x;
      double xSquared = x*x;
      double y = s * d.y;
      double ySquared = y*y;
      double z = s * d.z;
      double zSquared = z*z;
      result.element[0][0] = wSquared + xSquared - ySquared - zSquared;
      result.element[0][1] = 2 * (x * y + w * z);
      result.element[0][2] = 2 * (x * z - w * y);
      result.element[0][3] = 0;
      result.element[1][0] = 2 * (x * y - w * z);
      result.element[1][1] = wSquared - xSquared + ySquared - zSquared;
      result.element[1][2] = 2 * (y * z + w * x);
      result.element[1][3] = 0;
      result.element[2][0] = 2 * (x * z + w * y);
      result.element[2][1] = 2 * (y * z - w * x);
      result.element[2][2] = wSquared - xSquared - ySquared + zSquared;
      result.element[2][3] = 0;
      result.element[3][0] = 0;
      result.element[3][1] = 0;
      result.element[3][2] = 0;
      result.element[3][3] = 1;
      return result;
      }
   /** Multiply two TMatrixs together. */
   public TMatrix mul(TMatrix other, TMatrix p) 
      {
      // When p is distinct from both operands it serves as its own scratch; otherwise a fresh
      // TMatrix is allocated for every call.
      if(p!=other && p!=this) return mul(other,p,p);
      else return mul(other,p,new TMatrix());
      }
   /**
    * The fresh matrix is both target and scratch, so it can never alias this or other.
    */
   public TMatrix mul(TMatrix other) { TMatrix t = new TMatrix();return mul(other,t,t); }
   public TMatrix mul(TMatrix other, TMatrix p, TMatrix scratch)
      {
      // Writing straight into an operand while the loop still reads it would corrupt later sums,
      // so when p is this or other the product goes to scratch and is copied back. Scratch must
      // then be neither this nor other.
      boolean useResult = p==this||p==other;
      TMatrix r = useResult?scratch:p;
      for(int i=0;i<4;i++)
         for(int j=0;j<4;j++)
            {
            double rval = 0;
            for(int k=0;k<4;k++) rval += element[i][k] * other.element[k][j];
            r.element[i][j] = rval;
            }
      if(useResult) return p.set(scratch); // Copy result to p.
      else return p; // Done after all the multiplication.
      }
   /** Clone the matrix.*/
   public Object clone()   { return clone(new TMatrix()); } // Clone this!
   /** Clone the matrix.*/
   public Object clone(TMatrix result)  { return result.set(this); }
   /** Return a transposed version of the TMatrix.*/
   public TMatrix transpose() { return transpose(new TMatrix()); }
   /** Return a transposed version of the TMatrix.*/
   public TMatrix transpose(TMatrix result)
      {
      if(result==this) // Transpose in place by swapping across the diagonal.
         {
         // Only pairs below the diagonal are swapped, so each pair is exchanged once. Visiting all
         // j would swap every pair twice and leave the matrix unchanged.
         for(int i=0;i<4;i++)
            for(int j=0;j<i;j++)
               {
               double t = element[i][j];
               element[i][j] = element[j][i];
               element[j][i] = t;
               }
         return result;
         }
      else
         {
         for(int i=0;i<4;i++)
            for(int j=0;j<4;j++) result.element[j][i] = element[i][j];
         return result;
         }
      }
   /** Return the inverse of this TMatrix. */
   public TMatrix inverse() { return inverse(new TMatrix()); }
   /** Return the inverse of this TMatrix.
    * @throws Error if the matrix is not invertible. */
   public  TMatrix inverse(TMatrix result)
      {
      TMatrix source;
      // When inverting in place the adjoint overwrites this, so the determinant must be taken from
      // an untouched copy.
      if(result==this) source = (TMatrix)clone(); else source=this;
      adjoint(result); // result = adj(source)
      // Laplace expansion along row 0 of the source; column 0 of the adjoint holds the cofactors
      // of that row.
      double det = result.element[0][0] * source.element[0][0]
                 + result.element[1][0] * source.element[0][1]
                 + result.element[2][0] * source.element[0][2]
                 + result.element[3][0] * source.element[0][3];
      // The limit is absolute, not relative to the matrix size. A uniform scale of 0.001 has
      // determinant 1e-9 and is rejected, though it is invertible, while a scale of 0.01
      // (determinant 1e-6) passes.
      if(Math.abs(det) <= 1.0e-8) throw new Error("Not invertable");
      // Scaling element by element is safe when the source and target are the same matrix.
      return result.mul(1.0/det,result);
      }
   /** Return the adjoint form of the TMatrix.*/
   public TMatrix adjoint() { return adjoint(new TMatrix()); }
   /** Return the adjoint form of the TMatrix.*/
   public TMatrix adjoint(TMatrix result)
      {
      // cofactor clones when result is this, and transpose swaps in place, so this works with any
      // target, including this.
      cofactor(result).transpose(result);
      return result;
      }
   /** Return the cofactor of the TMatrix.*/
   public TMatrix cofactor() { return cofactor(new TMatrix()); }
   /** Return the cofactor of the TMatrix.*/
   public TMatrix cofactor(TMatrix result)
      {
      TMatrix source;
      // Each cofactor reads many source elements, so writing into this while reading it would
      // corrupt later minors.
      if(result==this) source = (TMatrix)clone(); else source=this;
      // The sign flips after every column and once more at the end of each row. With an even width
      // this gives (-1)^(i+j): row 0 starts +, row 1 starts -.
      int sign = 1;
      for(int i=0;i<4;i++)
         {
         for(int j=0;j<4;j++)
            {
            double d = source.subDeterminant(i,j);
            result.element[i][j] = sign * d;
            sign *= -1;
            }
         sign *= -1;
         }
       return result;
      }
   /** Determinant of the 3x3 minor left after removing the given row and column. */
   private double subDeterminant(int ignoreRow, int ignoreColumn)
      {
      double result = 0;
      // The three kept indices are 0,1,2 with each index at or past the removed one shifted up.
      // Removing row 1 gives rows {0,2,3}.
      int rows[] = { 0, 1, 2 };
      int cols[] = { 0, 1, 2 };
      for(int i=0;i<3;i++)
         {
         if(i>=ignoreRow) rows[i]++;
         if(i>=ignoreColumn) cols[i]++;
         }
      // A 3x3 determinant expanded along the first kept row. The operands of sd1 are already
      // swapped, so its minus sign is built in and the three terms are added.
      double sd0 = element[rows[1]][cols[1]] * element[rows[2]][cols[2]] - element[rows[1]][cols[2]] * element[rows[2]][cols[1]];
      double sd1 = element[rows[1]][cols[2]] * element[rows[2]][cols[0]] - element[rows[1]][cols[0]] * element[rows[2]][cols[2]];
      double sd2 = element[rows[1]][cols[0]] * element[rows[2]][cols[1]] - element[rows[1]][cols[1]] * element[rows[2]][cols[0]];
      result = element[rows[0]][cols[0]]*sd0 + element[rows[0]][cols[1]]*sd1 + element[rows[0]][cols[2]]*sd2;
      return result;
      }
   /** Multiply the TMatrix by a scalar value.*/
   public TMatrix mul(double scalar) { return mul(scalar,new TMatrix()); }
   /** Multiply the TMatrix by a scalar value.*/
   public TMatrix mul(double scalar,TMatrix result)
      {
      for(int i=0;i<4;i++)
         for(int j=0;j<4;j++) result.element[i][j] = element[i][j] * scalar;
       return result;
      }
   /** Multiply the TMatrix by a Coord3d.*/
   public Coord3d mul(Coord3d p, Coord3d result)
      {
       // All four components are computed as arguments before result is written, so result may be
       // p itself.
       result.set(
         element[0][0]*p.x + element[0][1]*p.y + element[0][2]*p.z + element[0][3]*p.w,
         element[1][0]*p.x + element[1][1]*p.y + element[1][2]*p.z + element[1][3]*p.w,
         element[2][0]*p.x + element[2][1]*p.y + element[2][2]*p.z + element[2][3]*p.w,
         element[3][0]*p.x + element[3][1]*p.y + element[3][2]*p.z + element[3][3]*p.w,
           p.isaSurfaceNormal
      	);
      if(result.isaSurfaceNormal) result.direction(result);
     	return result;
      }
   /** Multiply the TMatrix by a Coord3d.*/
   public Coord3d mul(Coord3d p){ return mul(p,new Coord3d()); }
   /** Get the components of a TMatrix in a double[16] arrangement.*/
   public double[] toDoubleArray() { return toDoubleArray(new double[16]);  }
   /** Get the components of a TMatrix in a double[16] arrangement.*/
   public double[] toDoubleArray(double[] result)
      {
      // Row-major order matches set(double[]), so the two methods round-trip exactly.
      for(int i=0;i<4;i++) 
         for(int j=0;j<4;j++) result[i*4+j] = element[i][j];
       return result;
      }
   public String toString() 
      {
      return (
         "\n"+
         "\u00da                                     \u00bf\n"+
         "\u00b3"+Fmt.format(element[0][0])+", "+Fmt.format(element[0][1])+","+Fmt.format(element[0][2])+", "+Fmt.format(element[0][3])+"\u00b3\n"+
         "\u00b3"+Fmt.format(element[1][0])+", "+Fmt.format(element[1][1])+","+Fmt.format(element[1][2])+", "+Fmt.format(element[1][3])+"\u00b3\n"+
         "\u00b3"+Fmt.format(element[2][0])+", "+Fmt.format(element[2][1])+","+Fmt.format(element[2][2])+", "+Fmt.format(element[2][3])+"\u00b3\n"+
         "\u00b3"+Fmt.format(element[3][0])+", "+Fmt.format(element[3][1])+","+Fmt.format(element[3][2])+", "+Fmt.format(element[3][3])+"\u00b3\n"+
         "\u00c0                                     \u00d9\n"
         );
      }
   /** Convert back to a com.dormebex.book.math.Matrix.*/
   public Matrix toMatrix() { return new Matrix(4,4,toDoubleArray()); }
}
