/*
 * Holds one triangle of a TriangleSet and tests a ray against it. The constructor derives a unit
 * normal and the area from an edge cross product. getIntersection meets the ray with the
 * triangle's plane and checks the point with barycentric coordinates. It records any nearer hit in
 * the set's closest and ba fields, which the set reads after looping over its triangles.
 */
package com.dormebex.book.raytrace;

import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

class Triangle implements Cloneable {
    TriangleVertex v0;
    TriangleVertex v1;
    TriangleVertex v2;
    Coord3d normal;
    double area;

    Triangle(TriangleVertex v0, TriangleVertex v1, TriangleVertex v2) {
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
        // The cross product of edges v0 to v1 and v0 to v2 has length twice the area; edges
        // (1,0,0) and (0,1,0) give (0,0,1) and area 0.5.
        normal = v1.position.sub(v0.position);
        normal = normal.cross(v2.position.sub(v0.position));
        area = normal.magnitude()/2;
        normal.direction(normal);
        normal.isaSurfaceNormal = true;
    }
    /** Must test or set variables in TriangleSet:
     *    closestDistance, closestIntersection,
     *    closestTriangle, ba0, ba1, ba2.
     */
    public boolean getIntersection(Ray ray, TriangleSet triangleSet) {
        // A ray parallel to the plane cannot hit it and would divide by zero below.
        if (ray.direction.dot(normal) == 0.)
            return false;

        Coord3d w0 = v0.position.sub(ray.origin);
        // Rejects triangles whose plane is not ahead of the ray origin.
        if (w0.dot(normal) * ray.direction.dot(normal) <= 0)
            return false;

        double distance = w0.dot(normal)/ray.direction.dot(normal);
        // Only hits nearer than the set's current closest one are kept.
        if (distance >= triangleSet.closestDistance)
            return false;

        Coord3d p = ray.origin.add(ray.direction.mul(distance));
        Coord3d relp = p.sub(v0.position);

        // Each coordinate is a sub-triangle area over the full area; all three in [0,1] means the
        // point is inside.
        double a1 = relp.cross(v2.position.sub(v0.position)).dot(normal)/(2.*area);
        if ((a1 < 0.) || (a1 > 1.))
            return false;
        double a2 = v1.position.sub(v0.position).cross(relp).dot(normal)/(2.*area);
        if ((a2 < 0.) || (a2 > 1.))
            return false;
        double a0 = 1. - (a1 + a2);
        if ((a0 < 0.) || (a0 > 1.))
            return false;

        triangleSet.closestIntersection = p;
        triangleSet.closestDistance = distance;
        triangleSet.closestTriangle = this;
        triangleSet.ba0 = a0;
        triangleSet.ba1 = a1;
        triangleSet.ba2 = a2;

        return true;
    }
}
