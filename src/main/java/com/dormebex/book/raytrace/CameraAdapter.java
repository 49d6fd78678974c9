/*
 * Wraps a Camera so it can sit in a scene as a Raytraceable that is never hit, contains no point,
 * has empty bounds and no lights. Its one job is to hand back a copy of its camera when asked for
 * by matching name. clone goes through maybeClone, so every copy carries its own cloned Camera.
 */
package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Light;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

import java.util.Hashtable;

/**
 * Makes a Camera work like a Raytraceable object so it can be included in
 * scenes. It is invisible, casts no shadows and has no lights.
 */
public class CameraAdapter implements Raytraceable {
	private Camera camera;
	protected ObjectName name = new ObjectName("");

	public CameraAdapter(Camera camera) {
		this("", camera);
	}

	public CameraAdapter(String name, Camera camera) {
		// Both arguments are required; the name is later wrapped in an ObjectName and compared in
		// getCamera.
		if (name == null)
			throw new IllegalArgumentException("Name must not be null");
		if (camera == null)
			throw new IllegalArgumentException("Camera must not be null");
		this.camera = camera;
		this.name = new ObjectName(name);
	}

	public boolean castsShadows() {
		return false;
	}

	public boolean isVisible() {
		return false;
	}

	public Object clone() {
		return maybeClone(null);
	}

	public Raytraceable maybeClone(Hashtable ledger) {
		if (ledger != null && ledger.get(this) != null)
			return (Raytraceable) ledger.get(this);
		else {
			// The camera is cloned so that transforming the copy's camera leaves this adapter's
			// camera unchanged.
			CameraAdapter cc = new CameraAdapter(name.toString(),
					(Camera) camera.clone());
			if (ledger != null)
				ledger.put(this, cc);
			return cc;
		}
	}

	public int getIntersection(Ray ray, boolean returnDistance,
			Material material, Coord3d coord, Coord3d normal,
			RaytracingAuxilliary aux /* not really used */,
			boolean negatives /* not really used */) {
		// Rays always pass through the adapter; none of the arguments are read or filled in.
		return noIntersection;
	}

	public boolean hasLights() {
		return false;
	}

	public Light[] getLights() {
		return null;
	}

	public Bounds getBounds() {
		return Bounds.empty;
	}

	public boolean containsPoint(Coord3d coord) {
		return false;
	}

	public boolean containsPoint(Coord3d coord, RaytracingAuxilliary aux) {
		return false;
	}

	public Camera getCamera(ObjectName name) {
		// The name argument must not be null, since equals is called on it. A match returns a
		// clone, so callers may move the camera without changing the scene.
		if (name.equals(this.name))
			return (Camera) camera.clone();
		else
			return null;
	}

	public Raytraceable compileToStaticRaytraceable() {
		return (Raytraceable) clone();
	}

	public Raytraceable[] compileToStaticRaytraceables() {
		return new Raytraceable[] { compileToStaticRaytraceable() };
	}

	public boolean contains(Coord3d coord, RaytracingAuxilliary aux) {
		return false;
	}

	public Bounds getBounds(RaytracingAuxilliary aux) {
		return Bounds.empty;
	}

	public int numPrimitives() {
		return 1;
	}

}
