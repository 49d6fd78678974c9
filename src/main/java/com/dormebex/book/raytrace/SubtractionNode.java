/*
 * Represents a constructive solid geometry difference: the region inside the positive tree but
 * outside the negative tree. getIntersection first asks getPositiveIntersection for a positive
 * surface hit lying outside the negative tree. It then asks getNegativeIntersection for a negative
 * surface hit lying inside the positive tree and nearer than that hit, and returns whichever wins.
 * Both searches walk along the ray, restarting just past each rejected hit, and take Ray, Coord3d
 * and Material temporaries from pools that they free before returning. Lights, shadows, bounds,
 * visibility and cameras come from the positive tree alone.
 */
package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Light;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

import java.util.Hashtable;

public class SubtractionNode implements Raytraceable {
	/**
	 * Matched against the first part of an ObjectName in getCamera; the two-argument constructor
	 * sets it to the empty string.
	 */
	private String name;
    /**
     * Solid the result is carved from, and the only child consulted for lights, bounds, visibility
     * and cameras.
     */
    private Raytraceable positive;
    /**
     * Solid removed from the positive one; its surfaces count only where they lie inside the
     * positive tree.
     */
    private Raytraceable negative;

    public Object clone() {
        return maybeClone(null);
    }    
    /**
     * With a table, an already cloned node returns its earlier copy, so a subtree reached twice in
     * one pass maps to one shared copy; with a null table both children are copied afresh.
     */
    public Raytraceable maybeClone(Hashtable cloneTable) {
        if (cloneTable != null && cloneTable.get(this) != null)
            return (Raytraceable)cloneTable.get(this);
        SubtractionNode obj = new SubtractionNode(name,
            positive.maybeClone(cloneTable), negative.maybeClone(cloneTable));
        if (cloneTable != null)
            cloneTable.put(this, obj);
        return obj;
    }
    
	public SubtractionNode(Raytraceable positive, Raytraceable negative) {
		this("", positive, negative);
	}
	public SubtractionNode(String name, Raytraceable positive, Raytraceable negative) {
		this.name = name;
        this.positive          = positive;
        this.negative        = negative;
    }
    /**
     * Finds a hit on the negative tree that lies inside the positive tree.
     * The intersection code is inverted for entering and leaving.
     */
	private int getNegativeIntersection(Ray ray, boolean nearestOnly, Material m, Coord3d p, Coord3d n, RaytracingAuxilliary aux) {
        // Works on copies, so the caller's ray stays unchanged while the search restarts; pg
        // starts at the caller's point so a nearestOnly limit carries into the negative query.
        Ray rg = Ray.alloc().set(ray);
        Coord3d pg = Coord3d.alloc().set(p);
        Coord3d ng = Coord3d.alloc();
        Material mg = Material.alloc();
        int code = negative.getIntersection(rg, nearestOnly, mg, pg, ng, aux, false);
        // noIntersection means the negative tree has no further hit along the ray.
        while (code != noIntersection) {
            // Negative surface is part of the difference's boundary only inside the positive
            // solid; outside it, it cuts empty space.
            if (positive.contains(pg, aux)) {
                // Results reach the outputs only on an accepted hit, so a miss leaves m, p and n
                // as they were.
                mg.clone(m);
                pg.clone(p);
                ng.clone(n);
                rg = rg.free();
                pg = pg.free();
                ng = ng.free();
                mg = mg.free();
                // A negative surface bounding the result has entering and leaving swapped.
                // twoDimensional passes through unchanged.
                switch(code) {
                    case leaving: return entering;
                    case entering: return leaving;
                    case twoDimensional: return twoDimensional;
                    default: continue;
                }
            } else {
                // Rejected hit: the ray restarts from it, bumped 1e-06 so the same surface is not
                // found again, and the search point is reset from p before the next query.
                pg.clone(rg.origin);
                rg.bump(1e-06);
                p.clone(pg);
                code = negative.getIntersection(rg, nearestOnly, mg, pg, ng, aux, false);
            }
        }
        rg.free();
        pg.free();
        ng.free();
        mg.free();
        return noIntersection;
	}
    /**
     * Finds a hit on the positive tree that lies outside the negative tree.
     */
    public int getPositiveIntersection(Ray ray, boolean nearestOnly, Material m, Coord3d p, Coord3d n, RaytracingAuxilliary aux) {
        Ray rg = Ray.alloc().set(ray);
        Coord3d pg = Coord3d.alloc().set(p);
        Coord3d ng = Coord3d.alloc();
        Material mg = Material.alloc();
        int code = positive.getIntersection(rg, nearestOnly, mg, pg, ng, aux, false);
        while (true) {
            if (code == noIntersection) {
                rg.free();
                pg.free();
                ng.free();
                mg.free();
                return noIntersection;
            } else if (!negative.contains(pg, aux)) {
                pg.clone(p);
                mg.clone(m);
                ng.clone(n);
                rg.free();
                pg.free();
                ng.free();
                mg.free();
                return code;
            } else {
                // Example: the ray first meets the positive surface inside the negative solid;
                // that hit is rejected, the ray restarts 1e-06 past it, and a later positive hit
                // outside the negative solid is returned.
                pg.clone(rg.origin);
                rg.bump(1e-06);
                p.clone(pg);
                code = positive.getIntersection(rg, nearestOnly, mg, pg, ng, aux, false);
            }
        }
    }

    public int getIntersection(Ray ray, boolean nearestOnly, Material resultMaterial, Coord3d resultPoint, Coord3d resultNormal,
        RaytracingAuxilliary aux, boolean stopASAP) {
        // pPoint starts as a copy of the caller's point so a nearestOnly limit applies to the
        // positive search too.
        Coord3d pPoint = Coord3d.alloc().set(resultPoint);
        Coord3d pNormal = Coord3d.alloc();
        Material pMaterial = Material.alloc();
        int c0 = getPositiveIntersection(ray, nearestOnly, pMaterial, pPoint, pNormal, aux);
        // With no positive hit outside the negative tree, the only boundary left is negative
        // surface inside the positive tree.
        if (c0 == noIntersection) {
            pPoint.free();
            pNormal.free();
            pMaterial.free();
            return getNegativeIntersection(ray, nearestOnly, resultMaterial, resultPoint, resultNormal, aux);
        } else if (stopASAP) {
            pPoint.free();
            pNormal.free();
            pMaterial.free();
            return c0;
        } else {
            // Starting the negative search from the positive hit with nearestOnly true accepts
            // only negative surface nearer than that hit.
            Coord3d nPoint = Coord3d.alloc().set(pPoint);
            Coord3d nNormal = Coord3d.alloc();
            Material nMaterial = Material.alloc();
            
            int c1 = getNegativeIntersection(ray, true, nMaterial, nPoint, nNormal, aux);
            
            // Example: the positive hit lies 5 units along the ray and a negative surface inside
            // the positive solid lies 3 units along; the negative hit, with entering and leaving
            // swapped, is returned.
            if (c1 != noIntersection) {
                resultMaterial.set(nMaterial);
                resultPoint.set(nPoint);
                resultNormal.set(nNormal);
                pPoint.free();
                pNormal.free();
                pMaterial.free();
                nPoint.free();
                nNormal.free();
                nMaterial.free();
                return c1;
            } else {
                resultMaterial.set(pMaterial);
                resultPoint.set(pPoint);
                resultNormal.set(pNormal);
                pPoint.free();
                pNormal.free();
                pMaterial.free();
                nPoint.free();
                nNormal.free();
                nMaterial.free();
                return c0;
            }
        }            
    }
    
    public boolean castsShadows() {
        return positive.castsShadows();
    }
    
    public boolean hasLights() {
        return positive.hasLights();
    }
    
    public Light[] getLights() {
        return positive.getLights();
    }
    
    /**
     * Inside the difference means inside the positive tree and not inside the negative tree.
     */
    public boolean contains(Coord3d p, RaytracingAuxilliary aux) {
        return positive.contains(p, aux) && !negative.contains(p, aux);
    }
    
    /**
     * Subtraction only removes volume, so the positive tree's bounds enclose the result.
     */
    public Bounds getBounds(RaytracingAuxilliary aux) {
        return positive.getBounds(aux);
    }
    
    public boolean isVisible() {
        return positive.isVisible();
    }

    /**
     * Return Camera with specified name from positive tree.
     * No camera transformations are required.
     */
    public Camera getCamera(ObjectName name) {
    	// A leading name part equal to this node's name is consumed before the search continues in
    	// the positive tree only.
    	if (this.name.equals(name.firstName()))
    		name.stripFirstName();
        return positive.getCamera(name);
    }
    
    public Raytraceable compileToStaticRaytraceable() {
    	return (Raytraceable)clone();
    }
    
    public Raytraceable[] compileToStaticRaytraceables() {
        return new Raytraceable[] { compileToStaticRaytraceable() };
    }
    
    /**
     * Counts both subtrees plus this node itself.
     */
    public int numPrimitives() {
        return positive.numPrimitives() + negative.numPrimitives() + 1;
    }

}
