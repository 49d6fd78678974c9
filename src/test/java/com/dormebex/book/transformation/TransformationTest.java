package com.dormebex.book.transformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dormebex.book.raytrace.Camera;
import com.dormebex.book.raytrace.Sphere;

import org.junit.Test;

public class TransformationTest {
    static final Coord3d X = new Coord3d(1, 0, 0, 0), Y = new Coord3d(0, 1, 0, 0), Z = new Coord3d(0, 0, 1, 0);

    static void assertCoord(Coord3d expected, Coord3d actual) {
        assertTrue("expected " + expected + " but was " + actual, expected.equals(actual, 1e-9));
    }

    @Test
    public void cameraPlacedWithLookAtCastsItsCentreRayAtTheTarget() {
        Camera camera = new Camera();
        Coord3d eye = new Coord3d(0, 3, 10), target = new Coord3d(0, 1, 0);
        camera.lookAt(eye, target, Y);
        assertCoord(eye, camera.getPosition());
        Coord3d toTarget = target.sub(eye).direction();
        assertCoord(toTarget, camera.getLookVector());

        Ray ray = camera.worldRay(50, 40, 100, 80);
        assertCoord(eye, ray.origin);
        assertCoord(toTarget, ray.direction);
        // The top of the image is up.
        assertTrue(camera.worldRay(50, 0, 100, 80).direction.y > toTarget.y);
    }

    @Test
    public void worldRotateTurnsAboutTheWorldAxisThroughThePivot() {
        Sphere plain = new Sphere();
        plain.worldRotate(new Coord3d(1, 0, 0), Z, Math.PI / 2);
        assertCoord(new Coord3d(1, -1, 0), plain.getPosition());

        Transformation turned = new Transformation();
        turned.objectRotate(X, Math.PI / 2);
        assertCoord(new Coord3d(0, 0, 1), turned.toWorldSpace(new Coord3d(0, 1, 0)));
        turned.worldRotate(new Coord3d(), Y, Math.PI / 2);
        assertCoord(new Coord3d(1, 0, 0), turned.toWorldSpace(new Coord3d(0, 1, 0)));
        assertCoord(new Coord3d(0, 1, 0), turned.toObjectSpace(new Coord3d(1, 0, 0)));
    }

    @Test
    public void worldScaleScalesAboutThePivot() {
        Sphere plain = new Sphere();
        plain.worldScale(new Coord3d(1, 0, 0), new Coord3d(2, 2, 2, 0));
        assertCoord(new Coord3d(-1, 0, 0), plain.getPosition());
        assertTrue(plain.contains(new Coord3d(-2.9, 0, 0), null));

        Transformation turned = new Transformation();
        turned.objectRotate(X, Math.PI / 2);
        turned.worldScale(new Coord3d(0, 1, 0), new Coord3d(1, 3, 1, 0));
        assertCoord(new Coord3d(0, -5, 0), turned.toWorldSpace(new Coord3d(0, 0, 1)));
        assertCoord(new Coord3d(0, -2, 0), turned.getPosition());
        assertCoord(new Coord3d(0, 0, 1), turned.toObjectSpace(new Coord3d(0, -5, 0)));
    }

    @Test
    public void placementErrors() {
        Camera camera = new Camera();
        Coord3d eye = new Coord3d(0, 5, 0);
        assertThrows(IllegalArgumentException.class, () -> camera.lookAt(eye, new Coord3d(0, 5, 0), Y));
        assertThrows(IllegalArgumentException.class, () -> camera.lookAt(eye, new Coord3d(), Y));
        assertThrows(IllegalArgumentException.class, () -> camera.worldRotate(Y, X, 1));
        assertThrows(IllegalArgumentException.class, () -> camera.worldScale(Y, new Coord3d(2, 2, 2, 0)));
        assertThrows(IllegalArgumentException.class, () -> camera.worldScale(eye, new Coord3d(2, 0, 2, 0)));
        assertThrows(IllegalArgumentException.class, () -> camera.objectScale(new Coord3d(2, 0, 2, 0)));
        assertCoord(new Coord3d(), camera.getPosition());
    }
}
