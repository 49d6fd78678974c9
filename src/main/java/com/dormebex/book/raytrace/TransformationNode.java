package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Light;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;
import com.dormebex.book.transformation.Transformation;

import java.util.Hashtable;

/**
 * Defines a transformation for the children of this node in Scene Graph.
 */
public class TransformationNode
        extends BasicRaytraceable {
    private Raytraceable object;

    public Object clone() {
        return maybeClone(null);
    }    
        
    public Raytraceable maybeClone(Hashtable cloneTable) {
        if (cloneTable != null && cloneTable.get(this) != null)
            return (Raytraceable)cloneTable.get(this);
        // Properties, including the transformation, are copied separately after construction.
        TransformationNode obj = new TransformationNode(object.maybeClone(cloneTable));
        BasicRaytraceable.cloneProperties(this, obj);
        if (cloneTable != null)
            cloneTable.put(this, obj);
        return obj;
    }
    
    public TransformationNode(Raytraceable object) {
    	this("", object);
    }
    public TransformationNode(String name, Raytraceable object) {
        this.object = object;
        this.name = name;
    }

    public boolean castsShadows() {
        return object.castsShadows();
    }

    public boolean hasLights() {
        return object.hasLights();
    }

    /**
     * Transforms the child's lights by this node's transformation.
     */
    public Light[] getLights() {
        // Lights are transformed in place. Each enclosing TransformationNode applies its own
        // transformation as the array is passed up.
        Light[] lights = object.getLights();
        if (lights.length > 0) {
            Transformation t = BasicTransformableGetTransformation();
            for (int i = lights.length - 1; i >= 0; i--)
                lights[i].worldTransform(t);
            return lights;
        } else
            return lights;
    }

    public boolean isVisible() {
        return object.isVisible();
    }
    /**
     * Transform ray and point from world to object space.
     * Transform resultPoint and resultNormal from object to world space.
     * Do not transform flags or material.
     */
    public int getIntersection(Ray ray, boolean nearestOnly, Material resultMaterial, Coord3d resultPoint, Coord3d resultNormal,
        RaytracingAuxilliary aux, boolean stopASAP) {
        Ray r = Ray.alloc();
        toObjectSpace(ray, r);
        // resultPoint is in/out. It is moved into object space so the child compares its
        // nearest-hit cutoff in its own coordinates.
        toObjectSpace(resultPoint, resultPoint);
        int code = object.getIntersection(r, nearestOnly, resultMaterial, resultPoint, resultNormal, aux, stopASAP);
        r.free();
        // The point is mapped back even on a miss, restoring the caller's start point in world
        // space, which the next sibling's search starts from.
        toWorldSpace(resultPoint, resultPoint);
        // With stopASAP only the code is used, so the normal is not mapped back.
        if (stopASAP)
            return code;
        // The normal is only meaningful on a hit.
        if (code != noIntersection)
            toWorldSpace(resultNormal, resultNormal);
        return code;
    }
    /**
     * Transform from world to object space.
     */
    public boolean contains(Coord3d p, RaytracingAuxilliary aux) {
        Coord3d pp = Coord3d.alloc();
        BasicTransformableGetTransformation().toObjectSpace(p, pp);
        boolean contains = object.contains(pp, aux);
        Coord3d.free(pp);
        return contains;
    }
    /**
     * Transform bounds from object to world space.
     */
    public Bounds getBounds(RaytracingAuxilliary aux) {
        Bounds bounds = object.getBounds(aux);
        // The child's bounds object is modified in place and returned.
        bounds.transformToWorldSpace(BasicTransformableGetTransformation());
        return bounds;
    }

    /**
     * Transforms the found camera by this node's transformation.
     */
    public Camera getCamera(ObjectName name) {
    	if (this.name.equals(name.firstName()))
    		name.stripFirstName();
        Camera camera = object.getCamera(name);
        // The child returns null when no camera matches.
        if (camera != null)
            camera.worldTransform(BasicTransformableGetTransformation());
        return camera;
    }
    
    public int numPrimitives() {
        return object.numPrimitives() + 1;
    }
    
    
}
