/*
 * Holds a scene graph together with the background texture and mapper that color rays hitting
 * nothing; cloning and compiling carry both onto the new scene.
 */
package com.dormebex.book.raytrace;

import com.dormebex.book.texture.Texture;

import java.util.Hashtable;

public class Scene extends GlueNode {
	public TextureMapper backgroundMapper;
	public Texture background;

	protected Scene() {
	}

	public Scene(Texture background) {
		// Defaults to mapping a ray's direction onto the background by spherical angles.
		this(background, new SphericalMapper());
	}

	public Scene(Texture background, TextureMapper backgroundMapper) {
		this.background = background;
		this.backgroundMapper = backgroundMapper;
	}

	public Raytraceable maybeClone(Hashtable cloneMap) {
		// A node reached twice returns its first clone, so shared subgraphs stay shared.
		if ((cloneMap != null) && (cloneMap.get(this) != null)) {
			return (Raytraceable) cloneMap.get(this);
		}

		// Background and mapper are shared by reference with the clone.
		Scene tr = new Scene(background, backgroundMapper);

		maybeCloneProperties(this, tr, cloneMap);

		if (cloneMap != null)
			cloneMap.put(this, tr);
		return tr;
	}

	public String getStats() {
		return numPrimitives() + " obj, " + getLights().length + " lights";
	}

	public Raytraceable compileToStaticRaytraceable() {
		Scene s = (Scene) super.compileToStaticRaytraceable();
		// The raytracer reads these for every missed ray, so the compiled scene needs them.
		s.background = background;
		s.backgroundMapper = backgroundMapper;
		return s;
	}
}
