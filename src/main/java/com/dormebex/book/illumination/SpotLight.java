package com.dormebex.book.illumination;

import com.dormebex.book.transformation.Coord3d;

/**
 * A point light whose output is limited to a cone around a direction. A point is lit only when the
 * angle between the cone's axis and the direction to the point is less than half of angle.
 */
public class SpotLight extends BasicLight {
    private Coord3d lightDirection, wsLightDirection;
    /**
     * Scratch vector shared by illuminate and illuminatesPoint. Every call overwrites it.
     */
    private Coord3d dirToPoint = new Coord3d();
    
    private Coord3d  center;
    private double   angle;
    /**
     * A point is inside the cone when the cosine between the axis and the light-to-point direction
     * is above this value. For example, an angle of 90 degrees gives cos(45°) ≈ 0.707.
     */
    private double   cosHalfAngle;

    /** Fraction of the beam, measured inward from its edge, over which
        the light fades in.  0.0 gives a sharp edge. */
    public double falloff;
    
    public SpotLight(Color color, Coord3d position, Coord3d direction, 
                     double angle, double falloff,
                     AttenuationFunction attenuationFunction) {
        super(color, attenuationFunction);
        lightDirection = new Coord3d();
        wsLightDirection = new Coord3d();
        center = (Coord3d)position.clone();
        setLightDirection(direction);
        setAngle(angle);
        this.falloff = falloff;
    }

    /** Set the direction of the SpotLight.  The direction in
        the OS of the SpotLight will always be the input direction
         transformed to the appropriate Coordinate System, normalized. */
    public void setLightDirection(Coord3d direction) { 
        toObjectSpace(direction, lightDirection);
        lightDirection.direction(lightDirection);
        // Used for illuminatesPoint
        direction.direction(wsLightDirection);
    }

    /** Sets the angle */
    public void setAngle(double angle) {
        // Angles above PI are rejected. Exactly PI is accepted and gives cosHalfAngle = 0, which
        // is a half-space.
        if (angle > Math.toRadians(180)) {
            throw new Error("Angle must be less than 180 degrees (PI radians) " +
                            "(angle = " + angle + ")");
        }
        this.angle = angle;
        this.cosHalfAngle = Math.cos(angle / 2.0);
    }

    public Illumination illuminate(Material material, Coord3d point, Coord3d normal,
                                   Illumination illum) {

        // Go to object space
        Coord3d point3 = transformation.toObjectSpace(point, Coord3d.alloc());

        // Light to point vector
        point3.sub(center, point3);
        point3.direction(dirToPoint);
        // Both vectors are unit length, so d is the cosine of the angle between the axis and the
        // direction to the point.
        double d = dirToPoint.dot(lightDirection);

        // Cutoff check
        if (d <= cosHalfAngle) {
            // point3 came from Coord3d.alloc, so it is freed on every return path.
            point3.free();
            return noIllumination(illum);
        }

        // Angle check
        Coord3d osNormal = BasicTransformableGetTransformation().toObjectSpace(normal, Coord3d.alloc());
        double f = osNormal.dot(dirToPoint);
        osNormal.free();

        // dirToPoint runs from the light to the point, so a lit surface has f < 0. The diffuse term
        // below uses -f as the Lambert factor.
        if (f > 0.0) {
            point3.free();
            return noIllumination(illum);
        }
        
        // Example: cosHalfAngle 0.9 and falloff 0.5 give epsilon 0.05. As d goes from 0.9 to 0.95,
        // k ramps linearly from 0 to 1. With falloff 0 this branch is never taken, because d >
        // cosHalfAngle already holds, so there is no division by zero.
        double epsilon = (1.0 - cosHalfAngle) * falloff;
        double k;
        if (d < cosHalfAngle + epsilon) {
            k = (cosHalfAngle + epsilon) - d;
            k /= epsilon;
            k = 1.0 - k;
        } else {
            k = 1.0;
        }

        // Ambient and diffuse terms
        color.mul(material.color, illum.ambientAndDiffuse);
        illum.ambientAndDiffuse.mul(-f * material.diffuse * k, illum.ambientAndDiffuse);

        // Specular terms
        illum.shininess = material.shininess;
        color.mul(material.specular, illum.specular);
        illum.specular.mul(k, illum.specular);

        // reflection vector = -w + 2 * (w . n) * n, in world space like normal
        toWorldSpace(dirToPoint, tempCoord);
        illum.reflectionVector.set(tempCoord.x - 2.0 * normal.x * f,
                                   tempCoord.y - 2.0 * normal.y * f,
                                   tempCoord.z - 2.0 * normal.z * f,
                                   0.0);

        // Attenuate the color 
        if (attenuationFunction != AttenuationFunction.none) {
            // point3 still holds the unnormalized point minus center, so its length is the
            // distance from the light in object space.
            double distance = point3.magnitude();

            attenuationFunction.attenuate(distance, illum.ambientAndDiffuse,
                                          illum.ambientAndDiffuse, tempColor);
            attenuationFunction.attenuate(distance, illum.specular,
                                          illum.specular, tempColor);
        }
        point3.free();
        return illum;
    }

    /**
     * Returns the unit vector from the light's world position to point. w is set to 0 so the
     * result acts as a direction.
     */
    public Coord3d directionToPoint(Coord3d point, Coord3d out) {
        getPosition(out);
        point.sub(out, out);
        
        // Become a direction
        out.w = 0.0;
        
        // Normalize
        out.direction(out);

        return out;
    }

    public boolean illuminatesPoint(Coord3d point, Coord3d normal) {

        // World-space test that uses wsLightDirection. Surfaces whose normal does not face against
        // the beam axis are rejected before the cone test. No falloff is applied.
        if (normal.dot(wsLightDirection) >= 0) return false;
        getPosition(dirToPoint);
        point.sub(dirToPoint, dirToPoint);
        dirToPoint.direction(dirToPoint);
        double d = dirToPoint.dot(wsLightDirection);
        return d > cosHalfAngle;
    }

    public Coord3d getPosition(Coord3d out) {
        return transformation.toWorldSpace(center, out);
    }

    public Object clone() {
        SpotLight clone =
            new SpotLight((Color)color.clone(), center, lightDirection, angle, falloff,
                          attenuationFunction);
        clone.setTransformation(transformation);
        return clone;
    }

    /**
     * Keeps wsLightDirection in step with the transformation, because illuminatesPoint reads it.
     */
    protected void transformedEvent() {
        toWorldSpace(lightDirection, wsLightDirection);
    }
}
