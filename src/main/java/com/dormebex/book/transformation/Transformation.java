package com.dormebex.book.transformation;

/**
 *  A class that handles transformation matricies.
 */
public final class Transformation implements Cloneable, Transformable
{
    /**
     * Objects look down their own negative z axis; getLookVector and lookAt both use this sign.
     */
    public static final double zLookDirection = -1.0;

    /**
     * transformation and tempTMatrix are scratch matrices reused by every mutator, so their
     * contents mean nothing between calls.
     */
    private TMatrix transformation;
    private TMatrix tempTMatrix;
    private Coord3d workingCoord;

    private TMatrix coordToObjectSpace;
    private TMatrix coordToWorldSpace;
    private TMatrix normalToObjectSpace;
    private TMatrix normalToWorldSpace;

    /**
     * While true, conversions copy instead of multiplying; any change to the matrices must clear
     * it.
     */
    private boolean isIdentity=true;

    public Transformation()
    {
        coordToObjectSpace=TMatrix.identity();
        coordToWorldSpace=TMatrix.identity();
        normalToObjectSpace=TMatrix.identity();
        normalToWorldSpace=TMatrix.identity();
        transformation=TMatrix.identity();
        tempTMatrix=TMatrix.identity();
        workingCoord=new Coord3d();
    }

    public Transformation getTransformation()
    {
        return getTransformation(new Transformation());
    }

    public Transformation getTransformation(Transformation returnValue)
    {
        return returnValue.set(this);
    }

    public Coord3d getLookVector()
    {
        return getLookVector(new Coord3d());
    }

    public Coord3d getLookVector(Coord3d returnValue)
    {
        // w of 0 makes this a direction, so the translation part of the matrix is ignored.
        returnValue.set(0,0,Transformation.zLookDirection,0);
        toWorldSpace(returnValue, returnValue);
        return returnValue.direction(returnValue);
    }

    public Coord3d getPosition()
    {
        return getPosition(new Coord3d());
    }

    public Coord3d getPosition(Coord3d returnValue)
    {
        // The object's own origin as a point (w of 1), so the result is its world position.
        returnValue.set(0,0,0,1);
        return toWorldSpace(returnValue, returnValue);
    }

    public void setTransformation(Transformation transformation)
    {
        set(transformation);
    }

    public Object clone()
    {
        return clone(new Transformation());
    }

    public Transformation clone(Transformation target)
    {
        return target.set(this);
    }

    public Transformation set(Transformation source)
    {
        // The scratch matrices are not copied; only the four state matrices and the flag are.
        isIdentity=source.isIdentity;

        //Be careful to use copies of the source matricies instead.
        coordToObjectSpace.set(source.coordToObjectSpace);
        coordToWorldSpace.set(source.coordToWorldSpace);
        normalToObjectSpace.set(source.normalToObjectSpace);
        normalToWorldSpace.set(source.normalToWorldSpace);

        return this;
    }

    public void lookAt(Coord3d eye, Coord3d center, Coord3d up)
    {
        // Equal points give a zero forward vector, which has no direction.
        if(eye.equals(center))
            throw new IllegalArgumentException("Target cannot be equal to position.");

        //Compute the direction of vector of the object.
        Coord3d forward=center.sub(eye).mul(Transformation.zLookDirection).direction();

        //Test that up is not parallel to forward.
        if(Math.abs(forward.dot(up.direction()))==1)
            throw new IllegalArgumentException("Up direction cannot be equal to the look direction.");

        //Compute the side, right vector.
        Coord3d right=up.cross(forward).direction();

        //Compute the true up direction.
        Coord3d trueUp=forward.cross(right);

        //Compute the transformation.
        TMatrix objectDirection=TMatrix.zero();
        // right, trueUp and forward become the object's x, y and z axes in world space, and the
        // last column its translation.
        objectDirection.setCols(right, trueUp, forward, eye);

        //Set the transformation.
        set(objectDirection);
    }

    public Transformation set(TMatrix coordToWorldSpace)
    {
        isIdentity=false;

        //Set matricies
        this.coordToWorldSpace.set(coordToWorldSpace);
        // The input must be invertible, since the object-space matrix is its inverse.
        this.coordToWorldSpace.inverse(coordToObjectSpace);
        normalToWorldSpace.set(this.coordToWorldSpace);
        // Clearing these elements drops translation, which must not move normals.
        normalToWorldSpace.element[3][0]=0;
        normalToWorldSpace.element[3][1]=0;
        normalToWorldSpace.element[3][2]=0;
        normalToWorldSpace.element[3][3]=1;
        normalToWorldSpace.transpose(normalToWorldSpace);
        // The object-side normal matrix is the transpose, captured before the next line inverts in
        // place to give the inverse transpose for world space.
        normalToObjectSpace.set(normalToWorldSpace);
        normalToWorldSpace.inverse(normalToWorldSpace);
        return this;
    }

    public Transformation inverse()
    {
        return inverse(new Transformation());
    }

    public Transformation inverse(Transformation inverse)
    {
        // Each pair already holds mutual inverses, so swapping references inverts without any
        // matrix arithmetic; isIdentity needs no change since the inverse of identity is identity.
        if(inverse==this)
        {
            //Swap Matricies.
            //Matricies are passed by reference so swapping the
            //reference is the same as swapping values.
            TMatrix temp;
            temp=coordToObjectSpace;
            coordToObjectSpace=coordToWorldSpace;
            coordToWorldSpace=temp;

            temp=normalToObjectSpace;
            normalToObjectSpace=normalToWorldSpace;
            normalToWorldSpace=temp;

            return inverse;
        }
        //Otherwise. Make inverse = this then take inverse.
        else
        {
            inverse.set(this);
            return inverse.inverse(inverse);
        }
    }

    public static Transformation identity()
    {
        return identity(new Transformation());
    }

    public static Transformation identity(Transformation identity)
    {
        identity.isIdentity=true;
        TMatrix.identity(identity.coordToObjectSpace);
        TMatrix.identity(identity.coordToWorldSpace);
        TMatrix.identity(identity.normalToObjectSpace);
        TMatrix.identity(identity.normalToWorldSpace);
        return identity;
    }

    public void objectTranslate(Coord3d translation)
    {
        isIdentity=false;

        //Create the transformation.
        TMatrix.translation(translation, transformation);

        //Apply the transformation - coordToWorldSpace
        coordToWorldSpace.mul(transformation, coordToWorldSpace, tempTMatrix);

        //Do the reverse - coordToObjectSpace
        //Note: Multiply is in the opposite direction as above.
        TMatrix.translation(translation.negative(), transformation);
        transformation.mul(coordToObjectSpace, coordToObjectSpace, tempTMatrix);

        //The normal matriz is uneffected by translation.
        return;
    }

    public void worldTranslate(Coord3d translation)
    {
        //Escape for a translation of zero.
        if(translation.x==0 && translation.y==0 && translation.z==0)
            return;

        isIdentity=false;

        //Get the translation in object space.
        Coord3d objSpaceTranslation=Coord3d.alloc().set(translation);
        // As a vector only the rotation and scale of the matrix apply. With an object scaled by 2,
        // a world translation of (2,0,0) becomes (1,0,0) in object space.
        objSpaceTranslation.w=0; //Set to be a vector.
        toObjectSpace(objSpaceTranslation, objSpaceTranslation);

        //Object translate.
        objectTranslate(objSpaceTranslation);

        //Free the wc.
        objSpaceTranslation.free();
    }

    public void objectRotate(Coord3d axis, double angle)
    {
        isIdentity=false;

        //Apply the transformation - change in WC.
        TMatrix.rotation(axis, -angle, transformation);
        // A rotation is orthogonal, so its inverse transpose is itself and normals take the same
        // rotation as coordinates; the opposite angles below keep each pair mutual inverses.
        coordToWorldSpace.mul(transformation, coordToWorldSpace, tempTMatrix);
        normalToWorldSpace.mul(transformation, normalToWorldSpace, tempTMatrix);

        //Apply the reverse transformation - change in OC.
        TMatrix.rotation(axis, angle, transformation);
        transformation.mul(coordToObjectSpace, coordToObjectSpace, tempTMatrix);
        transformation.mul(normalToObjectSpace, normalToObjectSpace, tempTMatrix);
    }

    public void worldRotate(Coord3d origin, Coord3d axis, double angle)
    {
        //Escape for 0 rotation angle.
        if(angle==0)
            return;

        isIdentity=false;

        //Make sure that origin is in fact a point.
        if(origin.getType()!=Coord3d.POINT)
            throw new IllegalArgumentException("The origin must be a point.  (origin = "+origin+")");

        //Get the direction of the axis of rotatation in object space.
        Coord3d objSpaceAxis=Coord3d.alloc();
        axis.direction(objSpaceAxis);
        toObjectSpace(objSpaceAxis, objSpaceAxis);

        //Compute the origin of rotation in object space.
        Coord3d objSpaceOrigin=Coord3d.alloc().set(origin);
        toObjectSpace(objSpaceOrigin, objSpaceOrigin);

        //Translate the origin of this transformation to the specified origin.
        objectTranslate(objSpaceOrigin);

        //Rotate around the new origins.
        objectRotate(objSpaceAxis, angle);

        //Translate the origin of this transformation back to the original origin.  Note: The translation depends on the new transform.
        objSpaceOrigin.negative(objSpaceOrigin);
        objectTranslate(objSpaceOrigin);

        //Free
        objSpaceAxis.free();
        objSpaceOrigin.free();

        return;
    }

    public void worldScale(Coord3d origin, Coord3d scale)
    {
        //Escape for a scale of 1.
        if(scale.x==1 && scale.y==1 && scale.z==1)
            return;

        //Make sure that origin is in fact a point.
        if(origin.getType()!=Coord3d.POINT)
            throw new IllegalArgumentException("The origin must be a point.  (origin = "+origin+")");

        //Scale about the origin in world space, after this transformation.  A scale taken into
        //object space is not a scale along the object's axes once the object is rotated.
        Transformation world=new Transformation();
        world.objectTranslate(origin);
        world.objectScale(scale);
        world.objectTranslate(origin.negative());
        worldTransform(world);
    }

    public void objectScale(Coord3d scale)
    {
        //Escape for a scale of 1.
        if(scale.x==1 && scale.y==1 && scale.z==1)
            return;

        isIdentity=false;

        //Check that there are no components of the scale that are zero.
        if(scale.x==0 || scale.y==0 || scale.z==0)
            throw new IllegalArgumentException("Zero component in a scale vector. (vector = "+scale+")");

        //Apply the transformation - change in WC.
        TMatrix.scale(scale, transformation);
        coordToWorldSpace.mul(transformation, coordToWorldSpace, tempTMatrix);
        // Normals use the inverse transpose: with scale (2,1,1) coordinates stretch x by 2 while
        // world normals shrink x by 1/2, staying perpendicular to the stretched surface.
        transformation.mul(normalToObjectSpace, normalToObjectSpace, tempTMatrix);

        //Apply the reverse transformation - change in OC.
        Coord3d reverseScale=Coord3d.alloc().set(1/scale.x, 1/scale.y, 1/scale.z);
        TMatrix.scale(reverseScale, transformation);
        transformation.mul(coordToObjectSpace, coordToObjectSpace, tempTMatrix);
        normalToWorldSpace.mul(transformation, normalToWorldSpace, tempTMatrix);
        reverseScale.free();
    }

    public Coord3d toObjectSpace(Coord3d coord)
    {
        return toObjectSpace(coord, new Coord3d());
    }

    /**
     * Callers pass the same object as input and output, so both branches must allow aliasing.
     */
    public Coord3d toObjectSpace(Coord3d coord, Coord3d objSpace)
    {
        if(isIdentity)
        {
            // Even on the identity shortcut normals go through direction(); points and vectors are
            // copied.
            if(coord.isaSurfaceNormal)
                return coord.direction(objSpace);
            else
                return objSpace.set(coord);
        }
        else
        {
            if(coord.isaSurfaceNormal)
                return normalToObjectSpace.mul(coord, objSpace);
            else
                return coordToObjectSpace.mul(coord, objSpace);
        }
    }

    public Ray toObjectSpace(Ray ray)
    {
        return toObjectSpace(ray, new Ray());
    }

    public Ray toObjectSpace(Ray ray, Ray objSpace)
    {
        if(isIdentity)
            return objSpace.set(ray);
        else
        {
            // Each part is routed by its own flags, so the direction and origin may use different
            // matrices.
            toObjectSpace(ray.direction, objSpace.direction);
            toObjectSpace(ray.origin, objSpace.origin);
            return objSpace;
        }
    }

    public Coord3d toWorldSpace(Coord3d coord)
    {
        return toWorldSpace(coord, new Coord3d());
    }

    public Coord3d toWorldSpace(Coord3d coord, Coord3d worldSpace)
    {
        if(isIdentity)
        {
            if(coord.isaSurfaceNormal)
                return coord.direction(worldSpace);
            else
                return worldSpace.set(coord);
        }
        else
        {
            if(coord.isaSurfaceNormal)
                return normalToWorldSpace.mul(coord, worldSpace);
            else
                return coordToWorldSpace.mul(coord, worldSpace);
        }
    }

    public Ray toWorldSpace(Ray ray)
    {
        return toWorldSpace(ray, new Ray());
    }

    public Ray toWorldSpace(Ray ray, Ray worldSpace)
    {
        if(isIdentity)
            return worldSpace.set(ray);
        else
        {
            toWorldSpace(ray.direction, worldSpace.direction);
            toWorldSpace(ray.origin, worldSpace.origin);
            return worldSpace;
        }
    }

    public Transformation compose(Transformation target)
    {
        return compose(target, new Transformation());
    }

    /**
     * result may be this or target. World products are target·this, object products run in reverse
     * order so each pair stays inverse, and normals follow the same pattern.
     */
    public Transformation compose(Transformation target, Transformation result)
    {
        target.coordToWorldSpace.mul(coordToWorldSpace, result.coordToWorldSpace, tempTMatrix);
        target.normalToWorldSpace.mul(normalToWorldSpace, result.normalToWorldSpace, tempTMatrix);
        coordToObjectSpace.mul(target.coordToObjectSpace, result.coordToObjectSpace, tempTMatrix);
        normalToObjectSpace.mul(target.normalToObjectSpace, result.normalToObjectSpace, tempTMatrix);
        result.isIdentity=false;
        return result;
    }

    public void objectTransform(Transformation objSpace)
    {
        objSpace.compose(this, this);
    }

    public void worldTransform(Transformation worldSpace)
    {
        compose(worldSpace, this);
    }

    public String toString()
    {
        // The flag is appended directly after the matrix text.
        return coordToWorldSpace.toString()+isIdentity;
    }

    public double[] getCoordToWorldSpaceMatrix()
    {
        return coordToWorldSpace.toDoubleArray();
    }
}
