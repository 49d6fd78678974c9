package com.dormebex.book.illumination;

import com.dormebex.book.transformation.Coord3d;

/* *******************************************************************

 Describes a virtual light source that is torn from the
 time/space continuum.  It illuminates from an effectively
 infinite distance away.
 
 ******************************************************************** */

public class DirectionalLight extends BasicLight {

    /**
     * This field hides BasicLight's tempColor; it is a separate object.
     */
    protected Color tempColor = new Color();

    /**
     * This is the object-space direction of travel. World space is kept separately for
     * illuminatesPoint.
     */
    private Coord3d lightDirection = new Coord3d();

    // This vector is in world space and (should be) unit length,
    // for illuminatesPoint()
    private Coord3d wsLightDirection = new Coord3d();


    /** Initializes an infinite light source with the given color
        and direction.  The direction is a vector that specifies
        the direction in which the light travels. */
    public DirectionalLight(Color color, Coord3d direction) {
        this(color, direction, AttenuationFunction.none);
    }


    public DirectionalLight(Color color, Coord3d direction, AttenuationFunction attenuationFunction) {
        super(color, attenuationFunction);
        setLightDirection(direction);
    }


    /** Sets the direction that this light points. */
    public void setLightDirection(Coord3d v) {
        // The direction is converted into object space and then normalized in place. The
        // world-space copy comes straight from v.
        toObjectSpace(v, lightDirection);
        lightDirection.direction(lightDirection);
        v.direction(wsLightDirection);
    }


    /**
     * The point is ignored, because a directional light is the same everywhere.
     */
    public Illumination illuminate(Material m, Coord3d p, Coord3d n, Illumination a) {
        // This is a pooled vector. It is freed right after the dot product and must not be used
        // afterwards.
        Coord3d onp = BasicTransformableGetTransformation().toObjectSpace(n, Coord3d.alloc());

        // Determine the amount that the normal faces this light
        double light = onp.dot(lightDirection);

        onp.free();

        // If the object is hidden from the lightsource, there is
        // no light
        if (light >= 0) {
            return noIllumination(a);
        }

        color.mul(m.color, a.ambientAndDiffuse);
        // Here -light is positive. A normal exactly opposite the light direction gives a dot of -1
        // and the full diffuse term.
        a.ambientAndDiffuse.mul(-light * m.diffuse, a.ambientAndDiffuse);
        a.shininess = m.shininess;

        // Copy the specular term
        color.mul(m.specular, a.specular);

        // Compute the light's reflection vector, in world space like n
        a.reflectionVector.set(wsLightDirection.x - n.x * light * 2,
                               wsLightDirection.y - n.y * light * 2,
                               wsLightDirection.z - n.z * light * 2,
                               0);

        return a;
    }


    /**
     * The light direction is returned in world space whatever point is given.
     */
    public Coord3d directionToPoint(Coord3d v, Coord3d temp) {
        // v unused--infinite light source
        return BasicTransformableGetTransformation().toWorldSpace(lightDirection, temp);
    }


    public boolean isDirectional() {
        return true;
    }


    public Coord3d getPosition(Coord3d v) {
        // A directional light has no position, so the origin is returned.
        return v.set(0, 0, 0);
    }


    public Object clone() {
        // The transformation is not passed to the constructor, so it is set afterwards, which also
        // brings the world-space direction in step.
        DirectionalLight directionalLight = new DirectionalLight((Color) this.color.clone(), this.lightDirection, attenuationFunction);
        directionalLight.setTransformation(this.transformation);
        return directionalLight;
    }


    public boolean illuminatesPoint(Coord3d p, Coord3d n) {
        // The test is done in world space and is strict: a perpendicular normal counts as unlit.
        return n.dot(wsLightDirection) < 0;
    }

    protected void transformedEvent() {
        // This keeps the world-space direction in step whenever the transformation changes.
        toWorldSpace(lightDirection, wsLightDirection);
    }
}
