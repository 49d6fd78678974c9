package com.dormebex.book.texture;

/** TextureCoord is a point in texture space. 
 * @param u the <i>u</i> component vector in UV texture space. 
 *        Interpretation varies with texture used.
 * @param v the <i>v</i> component vector in UV texture space. 
 *        Interpretation varies with texture used.
 */
public class TextureCoord implements Cloneable {
    public double u, v;

    public TextureCoord() { }
    public TextureCoord(double u, double v) { set(u, v); }
    public TextureCoord(TextureCoord rhs) { set(rhs); }


    public TextureCoord set(double u, double v) { this.u = u; this.v = v; 
	return this; }
    public TextureCoord set(TextureCoord rhs) { return set(rhs.u, rhs.v); }

    public Object clone() { return new TextureCoord(u, v); }

    /** @return the result of setting obj to the value of this object.
     */
    public Object clone(TextureCoord obj) { return obj.set(this); }

    private static int numFree;
    /**
     * A shared pool of at most 1000 instances. alloc and free are synchronized on the class so
     * threads can share it.
     */
    private static TextureCoord[] stack;

    // Be sure to clear the TextureCoord's data before returning it.
    public static synchronized TextureCoord alloc() {
	initStack();
	if (numFree > 0) {
	    // Freed objects keep their old values, so they are reset to (0, 0) before reuse.
	    TextureCoord obj = stack[--numFree];
	    obj.u = 0.0;
	    obj.v = 0.0;
	    return obj;
	} else {
	    // Reached only after the pool is drained; the new object can still be freed into the pool
	    // later.
	    System.out.println("Allocating TextureCoord");
	    return new TextureCoord();
	}
    }

    public static synchronized TextureCoord free(TextureCoord u) {
	initStack();
	// When the pool is full, the freed object is simply not kept.
	if (numFree < stack.length) stack[numFree++] = u;
  	// Returns null so callers can write c = TextureCoord.free(c) to drop their reference.
  	return null;
    }

    private static void initStack() {
	if (stack == null) {
	    // numFree starts at the capacity because the stack is filled completely below.
	    numFree = 1000;
	    stack = new TextureCoord[numFree];
	    for (int i = 0; i < numFree; i++) stack[i] = new TextureCoord();
	}
    }
  
    public TextureCoord free() {
	free(this);
	return null;
    }
}
