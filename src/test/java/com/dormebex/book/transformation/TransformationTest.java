/*
 * Exercises the placement maths of the ray tracer: Coord3d points, vectors and normals, the
 * Transformation that maps between object and world space, its TMatrix, rays, Plücker lines and
 * bounding boxes. Most tests build a placement from a sequence of object or world moves and then
 * trace a known point through it, so each expected value can be checked by hand. The order of
 * calls matters, because each move is applied after the ones before it. Sphere, Camera and
 * TransformationNode are placed through the same move methods as a bare Transformation.
 */
package com.dormebex.book.transformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.PointLight;
import com.dormebex.book.math.Matrix;
import com.dormebex.book.math.MatrixSizeError;
import com.dormebex.book.math.Vector;
import com.dormebex.book.math.VectorSizeError;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.raytrace.Camera;
import com.dormebex.book.raytrace.CameraAdapter;
import com.dormebex.book.raytrace.GlueNode;
import com.dormebex.book.raytrace.LightAdapter;
import com.dormebex.book.raytrace.Sphere;
import com.dormebex.book.raytrace.TransformationNode;

import org.junit.Test;

public class TransformationTest {
    /**
     * Axis directions built with w = 0, so they are vectors rather than points; several methods
     * below reject them where a point is required.
     */
    static final Coord3d X = new Coord3d(1, 0, 0, 0), Y = new Coord3d(0, 1, 0, 0), Z = new Coord3d(0, 0, 1, 0);

    /**
     * Compares with a tolerance of 1e-9 so that rounding from sines and cosines does not fail the
     * test, and puts both values in the message.
     */
    static void assertCoord(Coord3d expected, Coord3d actual) {
        assertTrue("expected " + expected + " but was " + actual, expected.equals(actual, 1e-9));
    }

    @Test
    public void cameraPlacedWithLookAtCastsItsCentreRayAtTheTarget() {
        Camera camera = new Camera();
        Coord3d eye = new Coord3d(0, 3, 10), target = new Coord3d(0, 1, 0);
        // Y is the up direction; the camera ends at eye, looking along the unit vector from eye
        // toward target.
        camera.lookAt(eye, target, Y);
        assertCoord(eye, camera.getPosition());
        Coord3d toTarget = target.sub(eye).direction();
        assertCoord(toTarget, camera.getLookVector());

        // Pixel (50, 40) is the centre of a 100 by 80 image, so its ray leaves the eye exactly
        // along the look vector.
        Ray ray = camera.worldRay(50, 40, 100, 80);
        assertCoord(eye, ray.origin);
        assertCoord(toTarget, ray.direction);
        // The top of the image is up.
        assertTrue(camera.worldRay(50, 0, 100, 80).direction.y > toTarget.y);
    }

    @Test
    public void worldRotateTurnsAboutTheWorldAxisThroughThePivot() {
        Sphere plain = new Sphere();
        // The origin lies at (-1, 0, 0) relative to the pivot; a quarter turn about Z takes that
        // to (0, -1, 0), and adding the pivot back gives (1, -1, 0).
        plain.worldRotate(new Coord3d(1, 0, 0), Z, Math.PI / 2);
        assertCoord(new Coord3d(1, -1, 0), plain.getPosition());

        Transformation turned = new Transformation();
        turned.objectRotate(X, Math.PI / 2);
        assertCoord(new Coord3d(0, 0, 1), turned.toWorldSpace(new Coord3d(0, 1, 0)));
        // The object already maps (0, 1, 0) to (0, 0, 1); a quarter turn about the world Y axis
        // then takes (0, 0, 1) to (1, 0, 0).
        turned.worldRotate(new Coord3d(), Y, Math.PI / 2);
        assertCoord(new Coord3d(1, 0, 0), turned.toWorldSpace(new Coord3d(0, 1, 0)));
        assertCoord(new Coord3d(0, 1, 0), turned.toObjectSpace(new Coord3d(1, 0, 0)));
    }

    @Test
    public void worldScaleScalesAboutThePivot() {
        Sphere plain = new Sphere();
        // Relative to the pivot the origin is (-1, 0, 0); doubling gives (-2, 0, 0), so the centre
        // moves to (-1, 0, 0), and the doubled size puts (-2.9, 0, 0) inside.
        plain.worldScale(new Coord3d(1, 0, 0), new Coord3d(2, 2, 2, 0));
        assertCoord(new Coord3d(-1, 0, 0), plain.getPosition());
        assertTrue(plain.contains(new Coord3d(-2.9, 0, 0), null));

        Transformation turned = new Transformation();
        turned.objectRotate(X, Math.PI / 2);
        // The scale runs along the world y axis even though the object is turned: (0, 0, 1) first
        // maps to (0, -1, 0), which is (0, -2, 0) from the pivot, becomes (0, -6, 0), and ends at
        // (0, -5, 0).
        turned.worldScale(new Coord3d(0, 1, 0), new Coord3d(1, 3, 1, 0));
        assertCoord(new Coord3d(0, -5, 0), turned.toWorldSpace(new Coord3d(0, 0, 1)));
        assertCoord(new Coord3d(0, -2, 0), turned.getPosition());
        assertCoord(new Coord3d(0, 0, 1), turned.toObjectSpace(new Coord3d(0, -5, 0)));
    }

    @Test
    public void placementErrors() {
        Camera camera = new Camera();
        Coord3d eye = new Coord3d(0, 5, 0);
        // A target equal to the eye gives no direction to look along.
        assertThrows(IllegalArgumentException.class, () -> camera.lookAt(eye, new Coord3d(0, 5, 0), Y));
        // The target lies straight below the eye, so the view direction is parallel to the up
        // vector Y and no sideways axis can be found.
        assertThrows(IllegalArgumentException.class, () -> camera.lookAt(eye, new Coord3d(), Y));
        // The pivot Y has w = 0, making it a vector rather than a point.
        assertThrows(IllegalArgumentException.class, () -> camera.worldRotate(Y, X, 1));
        assertThrows(IllegalArgumentException.class, () -> camera.worldScale(Y, new Coord3d(2, 2, 2, 0)));
        // A zero scale factor would flatten the object and leave no inverse.
        assertThrows(IllegalArgumentException.class, () -> camera.worldScale(eye, new Coord3d(2, 0, 2, 0)));
        assertThrows(IllegalArgumentException.class, () -> camera.objectScale(new Coord3d(2, 0, 2, 0)));
        // None of the rejected calls moved the camera from the origin.
        assertCoord(new Coord3d(), camera.getPosition());
    }

    @Test
    public void objectMovesComposeAndInverse() {
        Transformation t = new Transformation();
        t.objectRotate(Z, Math.PI / 2);
        // The translation is along the object's x axis, which the quarter turn about Z has made
        // the world's y axis.
        t.objectTranslate(new Coord3d(1, 0, 0, 0));
        assertCoord(new Coord3d(0, 1, 0), t.getPosition());
        t.worldTranslate(new Coord3d(1, 0, 0, 0));
        assertCoord(new Coord3d(1, 1, 0), t.getPosition());
        // A turn about Z leaves the z axis where it was, so the look vector stays along -z.
        assertCoord(new Coord3d(0, 0, -1, 0), t.getLookVector());
        t.objectScale(new Coord3d(2, 1, 1, 0));
        // Object (1, 0, 0) is stretched to (2, 0, 0), turned to (0, 2, 0), then moved by (1, 1, 0)
        // to (1, 3, 0).
        assertCoord(new Coord3d(1, 3, 0), t.toWorldSpace(new Coord3d(1, 0, 0)));
        // Normals keep perpendicular to the stretched surface: the plane x + y = 0 in object space.
        Coord3d normal = new Coord3d(1, 1, 0, 0, true).direction();
        // The stretch of 2 along x turns the normal (1, 1) into (1/2, 1), which is along (1, 2);
        // the quarter turn about Z then gives (-2, 1).
        assertCoord(new Coord3d(-2, 1, 0, 0, true).direction(), t.toWorldSpace(normal));
        assertCoord(normal, t.toObjectSpace(t.toWorldSpace(normal)));

        Coord3d p = new Coord3d(0.5, -2, 3);
        // The inverse swaps the two directions: its world mapping is the original's object
        // mapping.
        Transformation inverse = t.inverse();
        assertCoord(t.toObjectSpace(p), inverse.toWorldSpace(p));
        assertCoord(p, inverse.toObjectSpace(t.toObjectSpace(p)));

        Transformation shift = new Transformation();
        shift.worldTranslate(new Coord3d(0, 0, 5, 0));
        // compose applies t first and shift second, as the next assertion traces.
        Transformation both = t.compose(shift);
        assertCoord(shift.toWorldSpace(t.toWorldSpace(p)), both.toWorldSpace(p));
        assertCoord(p, both.toObjectSpace(both.toWorldSpace(p)));
        // Ray takes the direction first and the origin second.
        Ray ray = both.toWorldSpace(new Ray(new Coord3d(1, 0, 0, 0), p));
        assertCoord(both.toWorldSpace(p), ray.origin);
        assertEquals(new Ray(new Coord3d(1, 0, 0, 0), p), both.toObjectSpace(ray));

        // objectTransform appends in the object's own axes, worldTransform in the world's.
        Transformation step = new Transformation();
        step.objectTranslate(new Coord3d(1, 0, 0, 0));
        Sphere turned = new Sphere(), placed = new Sphere();
        turned.objectRotate(Z, Math.PI / 2);
        placed.objectRotate(Z, Math.PI / 2);
        turned.objectTransform(step);
        placed.worldTransform(step);
        // objectTransform moved along the turned object's x axis, which points along world y.
        assertCoord(new Coord3d(0, 1, 0), turned.getPosition());
        // worldTransform moved along world x regardless of the turn.
        assertCoord(new Coord3d(1, 0, 0), placed.getPosition());
        Transformation r = new Transformation();
        r.objectRotate(Z, Math.PI / 2);
        r.objectTransform(step);
        assertCoord(new Coord3d(0, 1, 0), r.getPosition());
        r.worldTransform(step);
        assertCoord(new Coord3d(1, 1, 0), r.getPosition());

        // A node places its camera and lights after their own transformations.
        Camera eye = new Camera();
        eye.worldTranslate(new Coord3d(0, 0, 5, 0));
        TransformationNode arm = new TransformationNode("arm", new GlueNode(new CameraAdapter("eye", eye),
            new LightAdapter(new PointLight(new Color(1, 1, 1), new Coord3d(0, 0, 5)))));
        arm.objectRotate(Y, Math.PI / 2);
        // The camera is found by the node's name and the adapter's name joined with a slash; a
        // quarter turn about Y takes its (0, 0, 5) to (5, 0, 0), and the light's position
        // likewise.
        assertCoord(new Coord3d(5, 0, 0), arm.getCamera(new ObjectName("arm/eye")).getPosition());
        assertCoord(new Coord3d(5, 0, 0), arm.getLights()[0].getPosition());
    }

    @Test
    public void tMatrixInverseAndAdjoint() {
        // Row-major: the lower-right 3 by 3 block has determinant 2 · (1·1 + 1·1) = 4.
        TMatrix m = new TMatrix(new Matrix(4, 4, new double[] {2, 0, 0, 1, 0, 1, 1, 2, 0, -1, 1, 3, 0, 0, 0, 1}));
        TMatrix product = m.mul(m.inverse());
        assertTrue(product.toMatrix().equals(Matrix.identity(4), 1e-12));
        // The adjoint equals the determinant, 4, times the inverse.
        assertTrue(m.adjoint().toMatrix().equals(m.inverse().mul(4).toMatrix(), 1e-12));
        TMatrix same = new TMatrix(m);
        assertTrue(same.inverse(same).toMatrix().equals(m.inverse().toMatrix(), 1e-12));
        assertTrue(m.mul(m, m).toMatrix().equals(new TMatrix(same.inverse()).mul(same.inverse()).toMatrix(), 1e-12));
        // The translation sits in the last column, so its transpose carries (1, 2, 3) in the last
        // row.
        assertTrue(TMatrix.translation(new Coord3d(1, 2, 3)).transpose().toMatrix()
                   .equals(new Matrix(4, 4, new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1})));

        // A zero scale factor makes the matrix singular.
        Error e = assertThrows(Error.class, () -> TMatrix.scale(new Coord3d(1, 0, 1)).inverse());
        assertEquals("Not invertable", e.getMessage());
        // A TMatrix holds only 4 by 4 matrices.
        assertThrows(MatrixSizeError.class, () -> new TMatrix(Matrix.identity(3)));
    }

    @Test
    public void coordinatesAndRays() {
        Coord3d a = new Coord3d(1, 2, 2);
        // Three coordinates give a point (w = 1); w = 0 gives a vector, any other w a VECTOR4, and
        // the boolean flag marks a normal, which counts as corrupted when w is not 0.
        assertEquals(Coord3d.POINT, a.getType());
        assertEquals(Coord3d.VECTOR, new Coord3d(1, 0, 0, 0).getType());
        assertEquals(Coord3d.VECTOR4, new Coord3d(1, 0, 0, 2).getType());
        assertEquals(Coord3d.SURFACE_NORMAL, new Coord3d(1, 0, 0, true).getType());
        assertEquals(Coord3d.CORRUPTED_NORMAL, new Coord3d(1, 0, 0, 1, true).getType());
        // Points print in parentheses and vectors in angle brackets, each coordinate with three
        // decimals.
        assertEquals("(   1.000,   2.000,   2.000)", a.toString());
        assertEquals("<  -0.500,   0.000,   1.000>", new Coord3d(-0.5, 0, 1, 0).toString());
        // The magnitude is sqrt(1 + 4 + 4) = 3, and the direction is a vector of that length
        // divided out.
        assertCoord(new Coord3d(1.0 / 3, 2.0 / 3, 2.0 / 3, 0), a.direction());
        assertEquals(3, a.magnitude(), 1e-12);
        assertCoord(new Coord3d(1, -1, 0, 1), new Coord3d(1, 1, 0).reflectionAbout(X));
        assertCoord(Z, X.cross(Y));
        // equals compares the kind of coordinate as well as x, y and z.
        assertFalse(a.equals(new Coord3d(1, 2, 2, 1, true)));
        assertTrue(a.equals(new Coord3d(1, 2, 2.001), 0.01));
        assertCoord(new Coord3d(4, 5, 6, 7), new Coord3d().set(new Vector(4, 5, 6, 7)));
        // Setting from a 3-element Vector makes a point again, replacing the w of 7.
        assertCoord(new Coord3d(4, 5, 6), new Coord3d(0, 0, 0, 7).set(new Vector(4, 5, 6)));
        assertCoord(new Coord3d(4, 5, 6), new Coord3d(new Vector(4, 5, 6)));
        // The plane z = 3 through (1, 1, 3): 2z - 6 = 0.
        assertCoord(new Coord3d(0, 0, 2, -6), Coord3d.fromPlane(new Coord3d(0, 0, 2, 0), new Coord3d(1, 1, 3)));
        assertThrows(VectorSizeError.class, () -> a.set(new Vector(1, 2)));
        // Valid dimensions run from 0 to 3.
        assertThrows(IndexOutOfBoundsException.class, () -> a.getDim(4));
        // A zero vector has no direction; it yields NaN rather than an error.
        assertTrue(Double.isNaN(new Coord3d(0, 0, 0, 0).direction().x));

        Ray ray = new Ray(new Coord3d(2, 0, 0, 0), new Coord3d(1, 1, 1));
        Ray copy = (Ray) ray.clone();
        // bump moves the origin by 1.5 times the unnormalised direction (2, 0, 0), from (1, 1, 1)
        // to (4, 1, 1).
        ray.bump(1.5);
        assertCoord(new Coord3d(4, 1, 1), ray.origin);
        assertCoord(new Coord3d(1, 1, 1), copy.origin);
        assertFalse(ray.equals(copy));
        // The direction here is a point; a ray needs a vector direction.
        assertThrows(IllegalArgumentException.class, () -> new Ray(new Coord3d(1, 0, 0), new Coord3d()));
        // The origin here is a vector; a ray needs a point origin.
        assertThrows(IllegalArgumentException.class, () -> new Ray(X, X));
    }

    @Test
    public void pluckerLines() {
        PluckerLine xAxis = new PluckerLine(new Ray(X, new Coord3d()));
        PluckerLine above = PluckerLine.fromLine(new Coord3d(0, 0, 1), new Coord3d(0, 3, 1));
        PluckerLine below = PluckerLine.fromLine(new Coord3d(0, 0, -1), new Coord3d(0, 3, -1));
        // Lines passing the x axis on the +z side give 1, those on the -z side give -1, and a line
        // that meets it gives 0.
        assertEquals(1, xAxis.relativeDirection(above));
        assertEquals(-1, xAxis.relativeDirection(below));
        assertEquals(0, xAxis.relativeDirection(PluckerLine.fromLine(new Coord3d(2, 0, 0), new Coord3d(2, 1, 1))));
        assertTrue(above.isParallelTo(below));
        assertFalse(above.isParallelTo(xAxis));
        // This line meets the x axis at the origin but runs along (1, 1, 1), so it is not
        // parallel.
        assertFalse(PluckerLine.fromLine(new Coord3d(), new Coord3d(1, 1, 1)).isParallelTo(xAxis));
        assertThrows(IllegalArgumentException.class, () -> PluckerLine.fromLine(new Coord3d(1, 2, 3), new Coord3d(1, 2, 3)));
        assertThrows(IllegalArgumentException.class, () -> new PluckerLine(new Coord3d(1, 0, 0), Y));
    }

    @Test
    public void boundingBoxes() {
        // The sizes are full extents, with the sign ignored, so the box reaches 1, 2 and 3 from
        // its centre.
        BoundingBox box = new BoundingBox(2, 4, -6);
        assertTrue(box.contains(new Coord3d(1, -2, 3)));
        assertFalse(box.contains(new Coord3d(1.1, 0, 0)));
        Transformation t = new Transformation();
        t.objectRotate(Z, Math.PI / 2);
        t.worldTranslate(new Coord3d(10, 0, 0, 0));
        // After the quarter turn and the move, the box spans x from 8 to 12 and y from -1 to 1.
        box.transformToWorldSpace(t);
        assertTrue(box.contains(new Coord3d(11.9, 0.9, 0)));
        assertFalse(box.contains(new Coord3d(10, 1.1, 0)));
        BoundingBox inner = new BoundingBox(1, 1, 1);
        inner.transformation.worldTranslate(new Coord3d(11, 0, 0, 0));
        // The unit box centred at x = 11 spans 10.5 to 11.5, inside 8 to 12; moved to 12 it
        // reaches 12.5 and sticks out.
        assertTrue(box.contains(inner));
        inner.transformation.worldTranslate(new Coord3d(1, 0, 0, 0));
        assertFalse(box.contains(inner));
        box.transformToObjectSpace(t);
        assertTrue(box.contains(new Coord3d(1, 2, 0)));

        AxisAlignedBoundingBox aligned = new AxisAlignedBoundingBox();
        aligned.halfDimensions.set(0.5, 0.5, 1);
        Transformation turn = new Transformation();
        turn.objectRotate(Z, Math.PI / 4);
        turn.worldTranslate(new Coord3d(0, 5, 0, 0));
        // Turned 45 degrees, the square of half side 0.5 needs a half width of 0.5 · (cos 45° +
        // sin 45°) = sqrt(0.5) for its aligned box.
        aligned.transformToWorldSpace(turn);
        assertCoord(new Coord3d(0, 5, 0), aligned.center);
        assertEquals(Math.sqrt(0.5), aligned.halfDimensions.x, 1e-12);
        assertTrue(aligned.contains(new Coord3d(0.7, 5, -1)));
        assertFalse(aligned.contains(new Coord3d(0, 5, 1.1)));
        aligned.transformToObjectSpace(turn);
        assertCoord(new Coord3d(0, 5, 0), turn.getPosition());
        // Refitting after the turn back gives sqrt(0.5) · sqrt(2) = 1, so the round trip leaves
        // the aligned box larger than its starting half width of 0.5.
        assertEquals(1, aligned.halfDimensions.x, 1e-12);

        assertTrue(Bounds.infinite.contains(new Coord3d(1e300, 0, 0)));
        assertFalse(Bounds.empty.contains(new Coord3d()));
        assertFalse(Bounds.empty.isMutable());
    }
}
