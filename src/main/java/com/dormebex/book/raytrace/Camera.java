package com.dormebex.book.raytrace;

import com.dormebex.book.transformation.BasicTransformable;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;
import com.dormebex.book.transformation.Transformation;

/**
 * This is not a Raytraceable object--it is used to hold data for a camera
 * during the raytraceing process.
 */
public class Camera extends BasicTransformable implements Cloneable {
	private double fieldOfView;
	private double imagePlaneDepth; // depth of an image plane whose
									// diagonal is 1 unit long

	private Transformation transformation = new Transformation();

	public Camera() {
		setFieldOfView(Math.toRadians(55));
	}

	protected Transformation BasicTransformableGetTransformation() {
		return transformation;
	}

	/**
	 * An angle, in radians, from (0, PI) exclusive.
	 * 
	 */
	public void setFieldOfView(double fieldOfView) {
		// At PI the tangent is infinite and the depth would be 0; at 0 the depth would be
		// infinite. For the default 55 degrees, tan(27.5) is about 0.5206, so the depth is about
		// 0.960.
		if (fieldOfView >= Math.PI || fieldOfView <= 0) {
			throw new Error("Field of view must be between 0 and PI, exclusive");
		}
		this.fieldOfView = fieldOfView;
		// Right triangle with the short side 0.5 (half the unit image plane)
		// and the angle fieldOfView/2 at the eye: the depth is
		// 0.5 / tan(fieldOfView/2).
		imagePlaneDepth = 1 / (2 * Math.tan(fieldOfView / 2));
	}

	/**
	 * An easier way to set things up if you know several dimensions: the
	 * distance to the imagePlane, and the pixel width and height of your final
	 * rasterization's target image plane. You can use this to deduce the field
	 * of view.
	 * 
	 * @param imagePlaneDepth
	 *            must be positive
	 */
	public void setImagePlaneDepth(double imagePlaneDepth, double width,
			double height) {
		// width and height must be in the same units as imagePlaneDepth. For example, width 640
		// and height 480 give a diagonal of 800; with depth 400, atan(1) * 2 gives a field of view
		// of PI/2.
		if (imagePlaneDepth <= 0)
			throw new IllegalArgumentException("Depth must be positive"
					+ " (depth = " + imagePlaneDepth + ")");
		// Make a right triangle using the center of the image plane as the
		// right angle. Half the diagonal is the opposite side and the depth
		// the adjacent one, giving half the field of view:
		//
		// theta = 2*atan(sqrt(width*width+height*height)/(2*depth))
		setFieldOfView(2 * Math.atan(
				Math.sqrt(width * width + height * height) / (2 * imagePlaneDepth)));
	}

	public double getFieldOfView() {
		return fieldOfView;
	}

	/**
	 * Projects a world-space coordinate onto the screen. The result's x and y
	 * are pixel coordinates for the given screen size, and z is the scale
	 * factor used for the projection.
	 */
	public Coord3d project(Coord3d coord, int pixelScreenWidth,
			int pixelScreenHeight) {
		coord = toObjectSpace(coord);

		// The camera looks down -z, so points in front of it have negative z and a positive w.
		coord.w = -coord.z;
		if (coord.w <= 0) // i.e., if z >= 0
			throw new IllegalArgumentException(
					"Direction must be within the field of view "
					+ "(facing wrong direction).");
		// Pixels per world unit at this depth. For a 640x480 screen and a 90 degree field of view
		// the pixel depth is 0.5 * 800 = 400, so a point at z = -4 gets a factor of 100.
		double factor = getImagePlaneDepth(pixelScreenWidth,
				pixelScreenHeight) /
				coord.w; // get conversion factor, in absolute terms

		// move these back to the "width/2, height/2" component and reverse x.
		coord.x = pixelScreenWidth / 2.0 - factor * coord.x * -1.0;
		// Screen y grows downward, so camera-space y is subtracted from the center, while x is
		// added.
		coord.y = pixelScreenHeight / 2.0 - factor * coord.y;

		// z holds the scale factor, not the depth, so callers can scale sizes at this point.
		coord.z = factor;

		return coord;
	}

	/**
	 * Returns the distance to the image plane, in pixels, for the given screen
	 * size.
	 */
	public double getImagePlaneDepth(double pixelScreenWidth,
			double pixelScreenHeight) {
		// The image plane is defined by a unit diagonal, so the pixel depth scales with the
		// screen's pixel diagonal.
		double pixelDistance = Math.sqrt(pixelScreenWidth * pixelScreenWidth +
				pixelScreenHeight * pixelScreenHeight);
		return imagePlaneDepth * pixelDistance;
	}

	/**
	 * Given pixel coordinates, returns the corresponding ray out into the
	 * world.
	 * 
	 * @param x
	 *            0...width-1
	 * @param y
	 *            0...height-1
	 * @return a normalized ray from the camera pushing through the frame buffer
	 *         at this location.
	 */
	public Ray worldRay(final double x, final double y, final int width,
			final int height) {
		return worldRay(x, y, width, height, new Ray());
	}

	/**
	 * Given pixel coordinates, fills in and returns the corresponding ray out
	 * into the world.
	 * 
	 * @param x
	 *            0...width-1
	 * @param y
	 *            0...height-1
	 * @param width
	 * @param height
	 * @param ray
	 *            to be filled in (unspecified initial values)
	 * @return the ray, fully specified, normalized, and in world space
	 */
	public Ray worldRay(double x, double y, int width, int height, Ray ray) {
		// This is the inverse of project(): x is offset from the center, y is flipped, and z is
		// the negated pixel depth. w = 0 marks the direction as a vector.
		ray.origin.set(0, 0, 0);
		ray.direction.set(1 * (x - width / 2.0),
				-(y - height / 2.0), getImagePlaneDepth(width, height) * -1, 0);

		toWorldSpace(ray, ray); // camera space --> world space
		// The ray is normalized after the transform, so any scaling in the camera's transformation
		// does not change its unit length.
		ray.direction.direction(ray.direction);
		return ray;
	}

	public Object clone() {
		Camera camera = new Camera();
		camera.transformation.set(transformation);
		camera.setFieldOfView(fieldOfView);
		return camera;
	}

	public Coord3d toObjectSpace(Coord3d in) {
		return super.toObjectSpace(in);
	}

	public Coord3d toObjectSpace(Coord3d in, Coord3d out) {
		return super.toObjectSpace(in, out);
	}

	public Ray toObjectSpace(Ray in) {
		return super.toObjectSpace(in);
	}

	public Ray toObjectSpace(Ray in, Ray out) {
		return super.toObjectSpace(in, out);
	}

	public Coord3d toWorldSpace(Coord3d in) {
		return super.toWorldSpace(in);
	}

	public Coord3d toWorldSpace(Coord3d in, Coord3d out) {
		return super.toWorldSpace(in, out);
	}

	public Ray toWorldSpace(Ray in) {
		return super.toWorldSpace(in);
	}

	public Ray toWorldSpace(Ray in, Ray out) {
		return super.toWorldSpace(in, out);
	}

	public String toString() {
		return "Camera at " + getPosition();
	}

}
