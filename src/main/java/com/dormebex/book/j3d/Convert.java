package com.dormebex.book.j3d;

import com.dormebex.book.image.JImage;
import com.dormebex.book.texture.ImageTexture;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Transformation;

import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

/**
 * Convert book objects to Java3D objects
 */

public abstract class Convert {

	/**
	 * Convert a Transformation into a Java3D Transform3D
	 */
	public static Transform3D toTransform3D(Transformation transformation) {
		return new Transform3D(transformation.getCoordToWorldSpaceMatrix());
	}

	/**
	 * Convert a Coord3d into a Java3D Point3d
	 */
	public static javax.vecmath.Point3d toPoint3d(Coord3d point3d) {
		// Only points (w == 1) can be converted
		if (point3d.w != 1) {
			// Only w exactly 1 is accepted; other homogeneous coordinates are rejected rather than
			// divided through by w. Error is unchecked, so callers need no throws clause.
			throw new Error("Can't convert " + point3d + " to a Point3d.");
		}
		return new javax.vecmath.Point3d(
			point3d.x, point3d.y, point3d.z);
	}

	/**
	 * Convert a JImage into a Java3d ImageComponent2D.
	 */
	public static javax.media.j3d.ImageComponent2D toImageComponent2D(JImage image) {
		// TODO YUCK: Wrap this in a BufferedImage
		javax.media.j3d.ImageComponent2D icImage =
			new javax.media.j3d.ImageComponent2D(
				javax.media.j3d.ImageComponent.FORMAT_RGBA, image.getPixelWidth(),image.getPixelHeight());
		// The component was created with the image's pixel size, so the BufferedImage from
		// toBufferedImage must have those same dimensions.
		java.awt.image.BufferedImage bImage = image.toBufferedImage();
		icImage.set(bImage);
		return icImage;
	}

	/**
	 * Convert a ImageTexture to a Java3d Texture2D
	 */
	public static javax.media.j3d.Texture2D toJavaTexture2D(ImageTexture texture) {
		JImage image = texture.getImage();

		// TODO YUCK: We need ImageComponent2D.set(JImage)
		javax.media.j3d.ImageComponent2D icImage = toImageComponent2D(image);
		int width = image.getPixelWidth();
		int height = image.getPixelHeight();

		// BASE_LEVEL mode with one image: only level 0 is ever supplied, below.
		javax.media.j3d.Texture2D j3dTexture = new javax.media.j3d.Texture2D(
			javax.media.j3d.Texture.BASE_LEVEL, javax.media.j3d.Texture.RGBA,
			width, height);

		int minFilter;
		if (texture.getMipmap()) {
			minFilter = j3dTexture.MULTI_LEVEL_POINT;
		}
		else {
			minFilter = j3dTexture.FASTEST;
		}
		j3dTexture.setMinFilter(minFilter);

		int magFilter;
		if (texture.getBilinear()) {
			magFilter = j3dTexture.BASE_LEVEL_LINEAR;
		}
		else {
			magFilter = j3dTexture.FASTEST;
		}
		j3dTexture.setMagFilter(magFilter);

		// U wraps along S and V wraps along T; each wraps or clamps on its own.
		j3dTexture.setBoundaryModeS(texture.getWrapU() ?
			j3dTexture.WRAP : j3dTexture.CLAMP);
		j3dTexture.setBoundaryModeT(texture.getWrapV() ?
			j3dTexture.WRAP : j3dTexture.CLAMP);

		// Level 0 is the only image level set, and it is set after the filter and boundary modes.
		j3dTexture.setImage(0, icImage);
		return j3dTexture;
	}

}
