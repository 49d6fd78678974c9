package com.dormebex.book.transformation;

	/* Interface of a Class that will support 3D Transformations in World
	 * and Object coordinate systems.
	 * Note: The implementation of this interface for an object shall be
	 * private to that object. It is up to the author of the class that
	 * implements this interface to choose a minimum set that openly
	 *  accessible; or build wrapper methods in the applicable
	 * Class.
	 * @see com.dormebex.book.transformation.Transformation
	 * @see com.dormebex.book.transformation.TMatrix
	 * @see com.dormebex.book.transformation.Coord3d
	 */
public interface Transformable
	{
	/* Return a copy of the Transformation that defines this object.
	 * The result may be manipulated without affecting the original.
	 */

	Transformation getTransformation();
	/* Place a copy of the current Transformation in result
	 * and return that Transformation.
	 * The result may be manipulated without affecting the original.
	 */

	Transformation getTransformation(Transformation result);
	
	/* Return the look (Z) vector of the current Transformation.
	 */
	Coord3d getLookVector();
	/* Place the look (Z) vector of the current Transformation in result
	 * and return it.
	 */
	Coord3d getLookVector(Coord3d result);
	/* Return the position of the object.
	 */
	
	Coord3d getPosition();
	
	/* Place the position of the current Transformation in result
	 * and return it.
	 */
	
	Coord3d getPosition(Coord3d result);
	/** LookAt(eyePoint,lookPoint,upVector)
   ** Change the transformation of the image to point
	 * from the eyePoint to the lookPoint,
	 * with the upVector describing what will be
	 * projected up on the screen.
	 */
	
	
	void lookAt(Coord3d eyePoint, Coord3d lookPoint, Coord3d upVector);
	/** Define the transformation of the image from the supplied Transformation.*/
	
  void setTransformation(Transformation originalTransformation);
	/** Allow the ability to shift the image in Object Coordinates.
	 */
	
  void objectTranslate(Coord3d translation);
 	/** Allow the ability to shift the image in World Coordinates.  This
	 * cane be thought of as moving the image so its residual compoent
	 * of translation is in world coordinates
 	 */
	void worldTranslate(Coord3d translation);
 	/** Allow the user to rotate the image in Object space.*/
	void objectRotate(Coord3d rectangularAxis, double rightHandedRotationRadians);
	
 	/** Allow the user to rotate the image in a World axis system
 	 * centered at the supplied point.
 	 */
	
	void worldRotate(Coord3d worldSystemCenter, Coord3d rectangularAxis, double rightHandedRotationRadians);
 	/** Allow the user to scale the image in world space and
 	 * scale the image using the supplied center point as
 	 * an origin.
 	 */
	void worldScale(Coord3d worldSystemCenter, Coord3d scaleCoords);
 	/** Allow the user to scale the image using the center of the object
 	 * as an origin.  This is done in object coordinates.
 	 */
	void objectScale(Coord3d scaleCoords);
	
	/** Allow the user to append transformations in object coordinate space.*/
	void objectTransform(Transformation transformations);
	
	/** Allow the user to append transformations in world coordinate space.*/
	
	void worldTransform(Transformation transformations);
	}
