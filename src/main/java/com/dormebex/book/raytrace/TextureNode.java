/*
 * Wraps one child solid and recolors its surface hits. After the child reports a hit, the texture
 * mapper turns the hit point and normal into a texture coordinate, and the texture writes its
 * color into the hit material's color. Containment, bounds, lights, visibility and cameras pass
 * straight to the child. The scratch tempTextureCoord is reused on every hit, so concurrent calls
 * on one instance would share it.
 */
package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Light;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.texture.Texture;
import com.dormebex.book.texture.TextureCoord;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

import java.util.Hashtable;

/**
 * Defines the texture for an object.
 * Does not affect attributes: castsShadows or hasLights
 */
public class TextureNode implements Raytraceable {
	private String name = "";
    private Raytraceable object;
    private TextureMapper textureMapper;
    private Texture texture;
    /**
     * Filled by the mapper on each hit instead of allocating a coordinate per ray.
     */
    private TextureCoord tempTextureCoord;

    public TextureNode(Raytraceable object, TextureMapper textureMapper, Texture texture) {
        this(object, "", textureMapper, texture);
    }
    public TextureNode(Raytraceable object, String name, TextureMapper textureMapper, Texture texture) {
    	this.name = name;
        this.object = object;
        this.textureMapper = textureMapper;
        this.texture = texture;
        this.tempTextureCoord = new TextureCoord();
    }

    public boolean castsShadows() {
        return object.castsShadows();
    }

    public boolean hasLights() {
        return object.hasLights();
    }

    public Light[] getLights() {
        return object.getLights();
    }
    
    public boolean isVisible() {
        return object.isVisible();
    }

    /**
     * Replaces the hit material's color with the texture color at the hit point.
     */
    public int getIntersection(Ray ray, boolean nearestOnly, Material resultMaterial, Coord3d resultPoint, Coord3d resultNormal,
        RaytracingAuxilliary aux, boolean stopASAP) {
        int code = object.getIntersection(ray, nearestOnly, resultMaterial, resultPoint, resultNormal, aux, stopASAP);
        // stopASAP callers use only the code, so the texture lookup is skipped.
        if (stopASAP)
            return code;
        // noIntersection is a miss and leaves the material alone.
        if (code != noIntersection) {
            textureMapper.getTextureCoord(resultPoint, resultNormal, tempTextureCoord);
            texture.get(tempTextureCoord, resultMaterial.color);
        }
        return code;
    }
    
    public boolean contains(Coord3d p, RaytracingAuxilliary aux) {
        return object.contains(p, aux);
    }

    public Camera getCamera(ObjectName name) {
    	// A leading name part equal to this node's name is stripped before asking the child.
    	if (this.name.equals(name.firstName()))
    		name.stripFirstName();
        return object.getCamera(name);
    }
    
    public Object clone() {
        return maybeClone(null);
    }    
        
    /**
     * The table maps originals to copies so a shared subtree is cloned once; the mapper and
     * texture are passed by reference, not copied.
     */
    public Raytraceable maybeClone(Hashtable cloneTable) {
        if (cloneTable != null && cloneTable.get(this) != null)
            return (Raytraceable)cloneTable.get(this);
        TextureNode obj = new TextureNode(object.maybeClone(cloneTable), name, textureMapper, texture);
        if (cloneTable != null)
            cloneTable.put(this, obj);
        return obj;
    }

    public Raytraceable compileToStaticRaytraceable() {
    	return maybeClone(null);
    }
    
    public Raytraceable[] compileToStaticRaytraceables() {
    	return new Raytraceable[] { compileToStaticRaytraceable() };
    }
    
    public Bounds getBounds(RaytracingAuxilliary aux) {
        return object.getBounds(aux);
    }
    
    public int numPrimitives() {
        // Counts this node on top of the child's primitives.
        return object.numPrimitives() + 1;
    }
    
}
