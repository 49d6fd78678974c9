package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.texture.ColorTexture;
import com.dormebex.book.texture.Texture;
import com.dormebex.book.texture.TextureCoord;
import com.dormebex.book.transformation.Bounds;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

/**
 * Triangle mesh stored in object space, with texture coordinates interpolated per hit.
 */
public class TriangleSet extends BasicRaytraceable {
    TriangleVertex vertex[];
    int numVertices = 0;

    Triangle triangle[];
    int numTriangles = 0;

    /*
     * Must be set after a call to getIntersection().
     */
    double closestDistance;
    Coord3d closestIntersection;
    Triangle closestTriangle;
    double ba0, ba1, ba2;

    public Texture texture = new ColorTexture(new Color(1.,1.,1.));
    public Material material = new Material();

    public TriangleSet() {
    	this("");
    }
    public TriangleSet(String name) {
    	this.name = name;
        // Initial capacities. Both arrays double when full.
        vertex = new TriangleVertex[30];
        triangle = new Triangle[10];
    }
    /**
     * Used only by clone, which fills the vertex and triangle fields afterwards.
     */
    private TriangleSet(Texture texture, Material material) {
        this.texture = texture;
        this.material = material;
    }
    /**
     * Specify vertices for two triangles in the following order:
     * <PRE>
     *    A----------D
     *    |         /|
     *    |       /  |
     *    |     /    |
     *    |   /      |
     *    | /        |
     *    B----------C
     * </PRE>
     *   uses a, b, c to create triangle abc
     *   uses a, c, d to create triangle acd
     */
    public void addFan(TriangleVertex a, TriangleVertex b, TriangleVertex c, TriangleVertex d) {
        addTriangle(a, b, c);
        addTriangle(a, c, d);
    }
    /**
     * Specify vertices for three triangles as a fan around a:
     *   uses a, b, c to create triangle abc
     *   uses a, c, d to create triangle acd
     *   uses a, d, e to create triangle ade
     */
    public void addFan(TriangleVertex a, TriangleVertex b, TriangleVertex c, TriangleVertex d, TriangleVertex e) {
        addTriangle(a, b, c);
        addTriangle(a, c, d);
        addTriangle(a, d, e);
    }
    /**
     * Specify vertices for four triangles as a fan around a:
     *   uses a, b, c to create triangle abc
     *   uses a, c, d to create triangle acd
     *   uses a, d, e to create triangle ade
     *   uses a, e, f to create triangle aef
     */
    public void addFan(TriangleVertex a, TriangleVertex b,
                       TriangleVertex c, TriangleVertex d,
                       TriangleVertex e, TriangleVertex f) {
        addTriangle(a, b, c);
        addTriangle(a, c, d);
        addTriangle(a, d, e);
        addTriangle(a, e, f);
    }
    public void addTriangle(TriangleVertex a, TriangleVertex b, TriangleVertex c) {
        // Doubles capacity: 10, 20, 40, and so on.
        if (numTriangles == triangle.length) {
            Triangle[] temp = new Triangle[numTriangles*2];
            System.arraycopy(triangle, 0, temp, 0, numTriangles);
            triangle = temp;
        }
        triangle[numTriangles] = new Triangle(a, b, c);
        numTriangles++;
    }
    public TriangleVertex addVertex(Coord3d coord) {
        return addVertex(coord, new TextureCoord(0., 0.));
    }
    public TriangleVertex addVertex(Coord3d coord, TextureCoord tex) {
        // Positions are converted to object space with the transformation current when the vertex
        // is added.
        TriangleVertex v = new TriangleVertex(toObjectSpace(coord), tex);
        if (numVertices == vertex.length) {
            TriangleVertex[] temp = new TriangleVertex[numVertices*2];
            System.arraycopy(vertex, 0, temp, 0, numVertices);
            vertex = temp;
        }
        vertex[numVertices] = v;
        numVertices++;
        return v;
    }

    public int getIntersection(Ray ray, boolean nearestOnly, Material resultMaterial, Coord3d resultPoint, Coord3d resultNormal,
        RaytracingAuxilliary aux, boolean stopASAP) {

        Ray r = toObjectSpace(ray, Ray.alloc());
        // A unit direction makes Triangle distances true lengths along the ray.
        r.direction.direction(r.direction);

        // nearestOnly: the caller's resultPoint sets the cutoff, so only nearer triangles are
        // accepted.
        if (nearestOnly)
            closestDistance = toObjectSpace(resultPoint).sub(r.origin).dot(r.direction);
        else
            closestDistance = Double.POSITIVE_INFINITY;
        closestTriangle = null;

        // With stopASAP any accepted hit ends the search with twoDimensional and no outputs filled.
        for (int i = 0; i < numTriangles; i++)
            if (triangle[i].getIntersection(r, this))
                if (stopASAP) {
                    r.free();
                    return twoDimensional;
                }

        r.free();
        // noIntersection is a miss and leaves all outputs untouched.
        if (closestTriangle == null)
            return noIntersection;

        resultMaterial.set(material);
        resultPoint.set(closestIntersection);
        // Weights 0.5, 0.25, 0.25 over vertex u values 0, 1, 0 give u = 0.25.
        double u_tex = closestTriangle.v0.tex.u*ba0+
                       closestTriangle.v1.tex.u*ba1+
                       closestTriangle.v2.tex.u*ba2;
        double v_tex = closestTriangle.v0.tex.v*ba0+
                       closestTriangle.v1.tex.v*ba1+
                       closestTriangle.v2.tex.v*ba2;
        texture.get(u_tex, v_tex, resultMaterial.color);
        // Flat shading: one normal for the whole triangle.
        resultNormal.set(closestTriangle.normal);

        toWorldSpace(resultNormal, resultNormal);
        toWorldSpace(resultPoint, resultPoint);

        // The normal is flipped to face the ray, so both sides shade as front faces.
        if (resultNormal.dot(ray.direction) > 0.)
            resultNormal.negative(resultNormal);

        return twoDimensional;
    }

    /**
     * Always false: the surface normal direction of a
     * TriangleSet is not constant.
     */
    public boolean contains(Coord3d p, RaytracingAuxilliary aux) {
        return false;
    }

    public Object clone() {
        // Vertex and triangle arrays are shared, not copied. Adding to either set afterwards can
        // write into the shared array.
        TriangleSet obj = new TriangleSet(texture, material);
        obj.vertex = vertex;
        obj.numVertices = numVertices;
        obj.triangle = triangle;
        obj.numTriangles = numTriangles;
        BasicRaytraceable.cloneProperties(this, obj);
        return obj;
    }

    public Bounds getBounds(RaytracingAuxilliary aux) {
        // Infinite bounds: the set is never culled by bounds.
        return Bounds.infinite;
    }

    public int numPrimitives() {
        // Counts triangles only, not this node.
        return numTriangles;
    }

}
