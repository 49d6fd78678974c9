package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Light;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

import java.util.Hashtable;

/**
 * Group node. Before compiling, queries walk object; a compiled copy answers getIntersection,
 * contains and isVisible from visible, and castsShadows from the value cached at compile time.
 */
public class GlueNode implements Raytraceable 
{
  protected Raytraceable object[] = null;
  protected int numObjects = 0;

  private String name;
  private boolean _castsShadows;
  private boolean compiled = false;
  protected Raytraceable visible[];
  protected int numVisible = 0;

  public GlueNode() {
    this("");
  }

  public GlueNode(String name) {
    this.name = name;
    // Starting capacity is two; add grows the array as needed.
    object = new Raytraceable[2];
    numObjects = 0;
  }

  public GlueNode(Raytraceable o1, Raytraceable o2) {
    this();
    add(o1);
    add(o2);
  }

  public GlueNode(Raytraceable o1, Raytraceable o2, Raytraceable o3) {
    this();
    add(o1);
    add(o2);
    add(o3);
  }

  public GlueNode(Raytraceable o1, Raytraceable o2, Raytraceable o3,
		  Raytraceable o4) {
    this();
    add(o1);
    add(o2);
    add(o3);
    add(o4);
  }

  public void add(Raytraceable obj) {
    // A compiled node's visible list and shadow flag were fixed at compile time, so later children
    // would be ignored by those queries.
    if(compiled)
      throw new Error("Cannot add objects to a compiled node.");
    if(object.length == numObjects) {
      // New capacity is 1.5 times the count plus one, so it grows even from 0 or 1: 2 becomes 4, 4
      // becomes 7, 7 becomes 11.
      Raytraceable tmp[] = new Raytraceable[(int)(numObjects * 1.5) + 1];
      System.arraycopy(object, 0, tmp, 0, numObjects);
      object = tmp;
    }
    object[numObjects] = obj;
    numObjects++;
  }

  public int getIntersection(Ray ray, boolean nearer, 
                             Material surfaceMaterial,
			     Coord3d intersectionPoint, 
                             Coord3d surfaceNormal,
                             RaytracingAuxilliary aux,
			     boolean justLookingForShadows)
  {
    int result = noIntersection;
    Raytraceable[] list = (compiled) ? visible : object;
    int length = (compiled) ? numVisible : numObjects;
    // After the first hit, nearer is true, so later children only report hits closer than
    // intersectionPoint, which they overwrite. The last code returned therefore belongs to the
    // nearest hit.
    for(int i=length-1; i>=0; i--) {
      // In shadow mode, children that cast no shadow are skipped. Any hit ends the search, and it
      // need not be the nearest one.
      if(!justLookingForShadows || (justLookingForShadows && list[i].castsShadows())) {
        int r = list[i].getIntersection(ray, nearer, surfaceMaterial, 
				intersectionPoint, surfaceNormal, aux, justLookingForShadows);
        if (r != noIntersection) 
        {
          if(justLookingForShadows) return r;
	        nearer = true;
	        result = r;
        }
      }
    }
    return result;
  }

  public boolean castsShadows() {
    if(compiled) return _castsShadows;
    for(int i=numObjects-1; i>=0; i--) {
      if(object[i].castsShadows())
	return true;
    }
    return false;
  }

  /** An implementation of Raytraceable.hasLights. */
  public boolean hasLights() {
    for(int i=numObjects-1; i>=0; i--) {
      if(object[i].hasLights())
	return true;
    }
    return false;
  }

  public Raytraceable[] getObjects() {
    Raytraceable[] result = new Raytraceable[numObjects];
    System.arraycopy(object, 0, result, 0, numObjects);
    return result;
  }

  /** An implementation of Raytraceable.getLights. Returns
      the lights of all the objects in the object array. */
  public Light[] getLights() {
    // Children are visited last to first, and each one's lights are appended by copying the array.
    // No lights gives an empty array.
    Light[] result = new Light[0];

    for(int i=numObjects-1; i>=0; i--) {
      if(object[i].hasLights()) {
	Light[] list = object[i].getLights();
	Light[] newList = new Light[result.length + list.length];
	int j;
	for(j=0; j<result.length; j++)
	  newList[j] = result[j];
	result = newList;
	for(int k=0; k<list.length; k++)
	  result[j++] = list[k];
      }
    }

    return result;
  }

  public boolean contains(Coord3d point, RaytracingAuxilliary aux) {
    Raytraceable[] list = (compiled) ? visible : object;
    int length = (compiled) ? numVisible : numObjects;
    // Once compiled, only children that were visible at compile time are tested.
    for(int i=length-1; i>=0; i--)
      if(list[i].contains(point, aux))
	return true;
    return false;
  }

  /**
   * An implementation of Raytraceable.isVisible. If any child
   * is visible, then this node is visible.
   **/
  public boolean isVisible() {
    // A compiled node is visible only if at least one compiled child was visible.
    if(compiled) return numVisible > 0;
    for(int i=numObjects-1; i>=0; i--)
      if(object[i].isVisible())
	return true;
    return false;
  }


  /**
   * An implementation of getCamera.
   * Passes interrogation down the line hoping to find a camera.
   **/
  public Camera getCamera(ObjectName path) {
    // A matching leading name is stripped from the caller's path. Each child gets its own clone,
    // so one child's stripping cannot affect its siblings. The first camera found, in add order,
    // wins.
    if(name.equals(path.firstName())) 
      path.stripFirstName();
    Camera result = null;

    for(int i=0; i<numObjects && result == null; i++)
      result = object[i].getCamera((ObjectName)path.clone());
    return result; 
  }

  /**
   * Returns a new instance of GlueNode or subclass of GlueNode.
   * 
   * @return a new instance.
   */
  private GlueNode newMostDerivedTypeInstance() {
    // getClass makes a subclass compile to its own type. It needs a reachable no-argument
    // constructor, and any reflective failure becomes an Error.
    Class mostDerivedClass = getClass();

    // Take care of errors, specifically those associated with classes
    // that don't have a proper clone implementation in their hierarchy.
    try {
      return (GlueNode)mostDerivedClass.getDeclaredConstructor().newInstance();
    } catch (NoSuchMethodException e) {
      throw new Error("Class " + mostDerivedClass + 
		      " cannot be cloned because it does not have a constructor of no arguments.");
    } catch (IllegalAccessException e) {
      throw new Error("Class " + mostDerivedClass + 
		      " cannot be cloned because it does not have a protected constructor of no arguments.");
    } catch (InstantiationException e) {
      throw new Error("Class " + mostDerivedClass + 
		      " cannot be cloned because it threw an" +
		      " exception during construction.  Exception:" + e);
    } catch (Exception e) {
      throw new Error("Unexpected exception: " + e);
    }
  }

  /** An implementation of Raytraceable.compileToStaticRaytraceable. */
  public Raytraceable compileToStaticRaytraceable() {

    // Children are compiled in add order. visible keeps, in that same order, only the compiled
    // children that report visible. Both arrays are sized to the exact count.
    GlueNode result = newMostDerivedTypeInstance();

    result.numObjects = numObjects;
    result.object = new Raytraceable[numObjects];
    result.visible   = new Raytraceable[numObjects];
    result.numVisible = 0;
    result.name = name;

    for(int i=0; i<result.numObjects; i++) {
      result.object[i] = object[i].compileToStaticRaytraceable();
      if(result.object[i].isVisible())
        result.visible[result.numVisible++]  = 
			  result.object[i];
    }

    // This must run before compiled is set, so that castsShadows walks the children instead of
    // reading the unset cache.
    result._castsShadows = result.castsShadows();
    result.compiled = true;

    return result;
  }

  /** An implementation of Raytraceable.compileToStaticRaytraceables. */
  public Raytraceable[] compileToStaticRaytraceables() {
    // Each child's list is appended as children are walked last to first, so top-level order is
    // the reverse of add order. An empty node gives an empty array.
    Raytraceable[] result = new Raytraceable[0];

    for(int i=numObjects-1; i>=0; i--) {
      Raytraceable[] list = object[i].compileToStaticRaytraceables();
      Raytraceable[] newList = new Raytraceable[result.length + list.length];
      System.arraycopy(result, 0, newList, 0, result.length);
      System.arraycopy(list, 0, newList, result.length, list.length);
      result = newList;
    }

    return result;     
  }
  public boolean isCompiled() { return compiled; }

  // clonedObjects is used to determine if this
  // object has already been cloned in this object proptery list.  
  // If clonedObjects.get(this) != null then the object has already 
  // been cloned and this method should't clone this object 
  // again, but should instead use the object referred to by 
  // clonedObject.get(this).  
  // clonedObjects == null indicates that this node is NOT the child of a Raytraceable 
  // and so the clone method is being called directly.
  protected static void maybeCloneProperties(GlueNode from, GlueNode to, 
					  Hashtable clonedObjects) {

    // compiled and _castsShadows are not copied, so the target answers queries from object and
    // still accepts add.
    to.numObjects = from.numObjects;
    to.object = new Raytraceable[to.numObjects];
    // Assume that if clonedObjects is null, then maybeClone 
    // is the same as clone.  
    for(int i=0; i<to.numObjects; i++)
      to.object[i] = from.object[i].maybeClone(clonedObjects);

    to.numVisible = from.numVisible;
    to.visible = new Raytraceable[to.numVisible];
    for(int i=0; i<to.numVisible; i++) {
      int index = -1;
      // Visible entries are matched to children by reference. The clone at the same index is used,
      // so the target's visible list points at its own children.
      for(int j=0; j<from.numObjects; j++)
        if(from.object[j] == from.visible[i]) { index = j; break; }
      if(index == -1)
        throw new Error("Internally corrupt GlueNode discovered!");
      to.visible[i] = to.object[index];
    }
 
    to.name = from.name;
  }
   
  /**  Clones this object and returns a new copy.  Does not modify this object.
      This calls maybeClone with a null argument.
      */
  public Object clone() {
    // A null table means no sharing is detected, and the null is also passed down to every child.
    return maybeClone(null);
  }


  /**
      Should maybeClone be called directly on the object on which you
      want clone to be called, the  object is duplicated.  If 
      maybeClone is called recursively on the children of this object,
      the child is only duplicated if it has no existing clone.  
      Otherwise, the new Raytraceable which is the clone of the child 
      is returned instead.*/

  public Raytraceable maybeClone(java.util.Hashtable clonedObjects) {
    // A node reached twice through the table returns its first copy, so shared subtrees stay
    // shared. The entry is stored only after the children are copied.
    if(clonedObjects != null && clonedObjects.get(this) != null) {
      return (Raytraceable)(clonedObjects.get(this));
    } else { 
      GlueNode result;
      result = new GlueNode();

      maybeCloneProperties(this, result, clonedObjects);

      if(clonedObjects != null)
	clonedObjects.put(this, result);

      return result;
    }
  }

  public Bounds getBounds(RaytracingAuxilliary aux) {
    // An infinite bound means a group can never be rejected by a bounds test.
    return Bounds.infinite;
  }

  public int numPrimitives()
  {
    // Each group counts itself as one plus its descendants, so an empty group counts 1.
    int n = 1;
    for(int i=0; i<numObjects; i++)
      n += object[i].numPrimitives();

    return n;
  }
}
