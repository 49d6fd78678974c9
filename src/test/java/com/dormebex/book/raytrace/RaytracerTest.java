/*
 * Renders small scenes with Raytracer and checks chosen pixels by projecting world points through
 * a copy of the scene's camera. The grid scene has no lights and only glowing materials, and its
 * plain render is expected to hold nothing but the listed palette. The lit scene checks ambient,
 * point, directional and spot lights, shadows and reflection by comparing channel values. The last
 * test calls getIntersection and getBounds directly on primitives.
 */
package com.dormebex.book.raytrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dormebex.book.illumination.AmbientLight;
import com.dormebex.book.illumination.AttenuationFunction;
import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.DirectionalLight;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.illumination.PointLight;
import com.dormebex.book.illumination.SpotLight;
import com.dormebex.book.image.JImage;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.texture.ColorTexture;
import com.dormebex.book.transformation.BasicTransformable;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RaytracerTest {
    static final Color BACKGROUND = new Color(0, 0, 1);
    static final Coord3d Z = new Coord3d(0, 0, 1, 0);

    /** Colours only the object's own light: emissive, with no diffuse or specular part. */
    static void glow(Material m, double r, double g, double b) {
        m.color.set(r, g, b);
        m.emissivity = 1;
        m.diffuse = 0;
        m.specular = 0;
    }

    static JImage render(Scene scene, String camera, int width, int height, boolean compile, boolean antiAlias,
                         boolean shadows, boolean reflections) {
        Raytracer raytracer = new Raytracer();
        raytracer.sourceScene = scene;
        raytracer.cameraName = new ObjectName(camera);
        raytracer.image = new JImage(width, height);
        raytracer.compileSceneGraph = compile;
        raytracer.antiAlias = antiAlias;
        raytracer.traceShadows = shadows;
        raytracer.traceReflections = reflections;
        // The image is read as soon as run returns, so run is expected to fill it on the calling
        // thread.
        raytracer.run();
        return raytracer.image;
    }

    static <T extends BasicTransformable> T at(T object, double x, double y, double z) {
        object.worldTranslate(new Coord3d(x, y, z, 0));
        return object;
    }

    /** The camera of the first scene, 25 units in front of a 3 x 3 grid of objects. */
    static Camera gridCamera() {
        Camera camera = new Camera();
        // pixel and the scene build this same camera, so the field of view must stay the same in
        // both.
        camera.setFieldOfView(Math.toRadians(40));
        return camera;
    }

    /** A grid of every primitive and node, each glowing in its own colour, above a grey plane. */
    static Scene grid() {
        Scene scene = new Scene(new ColorTexture(BACKGROUND));
        Sphere sphere = at(new Sphere(), -5, 4, 0);
        glow(sphere.material, 1, 0, 0);
        Cube cube = new Cube();
        glow(cube.material, 0, 1, 0);
        // The cube itself stays where it is created; the TransformationNode around it moves it to
        // (0, 4, 0).
        TransformationNode moved = at(new TransformationNode(cube), 0, 4, 0);
        Cylinder cylinder = at(new Cylinder(), 5, 4, 0);
        glow(cylinder.material, 1, 1, 1);

        Sphere plain = at(new Sphere(), -5, 0.5, 0);
        glow(plain.material, 0.5, 0.5, 0.5);
        // The sphere's own colour is grey, but EXPECTED wants yellow at (−5, 0, 1), so the
        // TextureNode's colour has to replace it. In TextureTest, ZeroMapper gives (0, 0).
        TextureNode textured = new TextureNode(plain, new ZeroMapper(), new ColorTexture(new Color(1, 1, 0)));
        Sphere whole = at(new Sphere(), 0, 0.5, 0);
        whole.objectScale(new Coord3d(1.5, 1.5, 1.5, 0));
        glow(whole.material, 1, 0, 1);
        // The bite's centre is 1.5 in front of the larger sphere's centre, on the camera side, so
        // the subtraction opens a hollow that faces the camera.
        Sphere bite = at(new Sphere(), 0, 0.5, 1.5);
        glow(bite.material, 0, 1, 1);
        MetaballGroup blob = new MetaballGroup();
        blob.addBall(new Coord3d(5, 0.5, 0), 1.2);
        // Green 0.5 appears as 0x80 in the expected 0xFFFF8000, as the floor's 0.25 appears as
        // 0x40.
        glow(blob.material, 1, 0.5, 0);

        TriangleSet triangles = new TriangleSet();
        triangles.addTriangle(triangles.addVertex(new Coord3d(-6, -4, 0)), triangles.addVertex(new Coord3d(-4, -4, 0)),
                              triangles.addVertex(new Coord3d(-5, -2, 0)));
        // The material glows black while the texture is purple, and EXPECTED wants 0xFF8000FF, so
        // the texture of the triangle set decides the colour.
        triangles.texture = new ColorTexture(new Color(0.5, 0, 1));
        glow(triangles.material, 0, 0, 0);
        ConvexPolygon tilted = new ConvexPolygon(new Coord3d[] {
            new Coord3d(-1, -4, -1), new Coord3d(1, -4, -1), new Coord3d(1, -2, 1), new Coord3d(-1, -2, 1)});
        glow(tilted.material, 0, 0.5, 0.5);
        Plane floor = at(new Plane(), 0, -6, 0);
        glow(floor.material, 0.25, 0.25, 0.25);

        // The three GlueNodes hold one grid row each; the camera sits in a separate named group.
        scene.add(new GlueNode(sphere, moved, cylinder));
        scene.add(new GlueNode(textured, new SubtractionNode(whole, bite), blob));
        scene.add(new GlueNode(triangles, tilted, floor));
        GlueNode group = new GlueNode("group");
        scene.add(group);
        // The camera path group/arm/eye runs through this GlueNode, TransformationNode and
        // CameraAdapter. The node's translation to z = 25 places the camera, as pixel assumes.
        group.add(at(new TransformationNode("arm", new CameraAdapter("eye", gridCamera())), 0, 0, 25));
        return scene;
    }

    /** Where a world point appears in a width x height image of the grid. */
    static int[] pixel(double x, double y, double z, int width, int height) {
        // The casts truncate the projected position to whole pixel coordinates.
        Camera view = at(gridCamera(), 0, 0, 25);
        Coord3d p = view.project(new Coord3d(x, y, z), width, height);
        return new int[] {(int) p.x, (int) p.y};
    }

    static int colourAt(JImage image, double x, double y, double z) {
        int[] p = pixel(x, y, z, image.getPixelWidth(), image.getPixelHeight());
        return image.get(p[0], p[1]);
    }

    static final int[][] EXPECTED = {
        // x, y, z of a point on the object, and its colour
        {-5, 4, 1, 0xFFFF0000}, {0, 4, 1, 0xFF00FF00}, {5, 4, 1, 0xFFFFFFFF},
        {-5, 0, 1, 0xFFFFFF00}, {0, 0, 0, 0xFF00FFFF}, {5, 1, 1, 0xFFFF8000},
        {-5, -3, 0, 0xFF8000FF}, {0, -3, 0, 0xFF008080}
    };

    @Test
    public void rendersEveryPrimitiveAndNodeThroughANamedCamera() {
        Scene scene = grid();
        JImage plain = render(scene, "group/arm/eye", 160, 120, false, false, true, true);
        // The second render compiles the scene graph and antialiases; at the EXPECTED points both
        // renders must still show the same colours.
        JImage compiled = render(scene, "group/arm/eye", 160, 120, true, true, true, true);
        for (JImage image : new JImage[] {plain, compiled}) {
            for (int[] e : EXPECTED) {
                assertEquals("at " + e[0] + ", " + e[1], Integer.toHexString(e[3]),
                             Integer.toHexString(colourAt(image, e[0], e[1], e[2])));
            }
            // The bite shows its own inside; the rest of the sphere around it is the sphere's.
            assertEquals(0xFFFF00FF, colourAt(image, 1.35, 0.5, 0.65));
            // (80, 119) is the middle pixel of the bottom row of the 160 × 120 image, where the
            // floor's grey is expected.
            assertEquals(0xFF404040, image.get(80, 119));
            assertEquals(BACKGROUND.toPixel(), image.get(0, 0));
            // (2.5, 4, 0) lies in the gap between the cube and the cylinder, so the background
            // shows there.
            assertEquals(BACKGROUND.toPixel(), colourAt(image, 2.5, 4, 0));
        }

        Set<Integer> palette = new HashSet<>();
        for (int[] e : EXPECTED) {
            palette.add(e[3]);
        }
        palette.add(0xFFFF00FF);
        palette.add(0xFF404040);
        palette.add(BACKGROUND.toPixel());
        int blended = 0;
        for (int i = 0; i < plain.getPixels().length; ++i) {
            // Every pixel of the plain render must be one of the palette colours; with no lights
            // and no antialiasing, nothing is expected to blend.
            assertTrue(Integer.toHexString(plain.getPixels()[i]), palette.contains(plain.getPixels()[i]));
            blended += palette.contains(compiled.getPixels()[i]) ? 0 : 1;
        }
        // Counts the compiled pixels outside the palette; more than 20 shows that antialiasing
        // mixed edge colours.
        assertTrue("antialiasing blends edges", blended > 20);
    }

    @Test
    public void everyPixelIsTracedWhateverTheImageSize() {
        for (int size : new int[] {9, 17}) {
            for (int pixel : render(grid(), "group/arm/eye", size, size, false, false, false, false).getPixels()) {
                // Every pixel must carry full alpha at both sizes.
                assertEquals(0xFF, JImage.pixelAlphaInt(pixel));
            }
        }
    }

    @Test
    public void unknownCameraName() {
        Error e = assertThrows(Error.class, () -> render(grid(), "group/arm/ear", 8, 8, false, false, false, false));
        assertTrue(e.getMessage().contains("Camera not found"));
        // The same elements in another order name no camera either, and this also holds with the
        // graph compiled.
        assertThrows(Error.class, () -> render(grid(), "group/eye/arm", 8, 8, true, false, false, false));
    }

    /** A white sphere on a white plane, lit by every kind of light, seen from above and in front. */
    static Scene litScene(double reflectivity) {
        Scene scene = new Scene(new ColorTexture(BACKGROUND));
        Sphere ball = new Sphere();
        ball.material.color.set(1, 1, 1);
        // Only reflectivity varies, so the same scene can be rendered with and without a
        // mirror-like ball.
        ball.material.reflectivity = reflectivity;
        Plane floor = new Plane();
        floor.material.color.set(1, 1, 1);
        floor.material.specular = 0;
        scene.add(floor);
        scene.add(at(new TransformationNode(ball), 0, 1, 0));
        scene.add(new LightAdapter(new AmbientLight(new Color(0.1, 0.1, 0.1), new Coord3d())));
        scene.add(new LightAdapter(new PointLight(new Color(0.5, 0.5, 0.5), new Coord3d(0, 10, 0),
                                                  AttenuationFunction.linear(new Color(), 5, 30))));
        scene.add(new LightAdapter(new DirectionalLight(new Color(0.3, 0.3, 0.3), new Coord3d(0, -1, 0, 0))));
        scene.add(new LightAdapter(new SpotLight(new Color(0.4, 0.4, 0.4), new Coord3d(6, 8, 0),
                                                 new Coord3d(0, -1, 0, 0), Math.toRadians(40), 0,
                                                 AttenuationFunction.none)));
        // Far from every shadow ray: it must not change what the others find.
        scene.add(at(new TransformationNode(new Cube()), 30, 20, 0));
        scene.add(new CameraAdapter("camera", litCamera()));
        return scene;
    }

    static Camera litCamera() {
        Camera camera = new Camera();
        // The camera looks from (0, 6, 14) at the origin with y up. red projects points with it
        // into the same 100 × 80 image that render produces.
        camera.lookAt(new Coord3d(0, 6, 14), new Coord3d(), new Coord3d(0, 1, 0, 0));
        return camera;
    }

    static int red(JImage image, double x, double y, double z) {
        Coord3d p = litCamera().project(new Coord3d(x, y, z), 100, 80);
        return JImage.pixelRedInt(image.get((int) p.x, (int) p.y));
    }

    @Test
    public void lightsShadowsAndReflections() {
        JImage shadowed = render(litScene(0), "camera", 100, 80, false, false, true, true);
        JImage unshadowed = render(litScene(0), "camera", 100, 80, true, false, false, true);
        // Under the ball only the ambient light reaches the floor.
        assertEquals(26, red(shadowed, 0, 0, 0.75));
        // This render traces no shadows, so the point under the ball must be lit far above the
        // ambient level.
        assertTrue(red(unshadowed, 0, 0, 0.75) > 150);
        assertTrue(red(shadowed, 2.5, 0, 0.75) > 150);
        // The spot light adds to the floor inside its cone only.
        assertTrue(red(shadowed, 6, 0, 0) > red(shadowed, -6, 0, 0) + 60);
        // Points mirrored about the ball's axis must match within 2, so the spot light adds to
        // neither of them.
        assertEquals(red(shadowed, -2.5, 0, 0.75), red(shadowed, 2.5, 0, 0.75), 2);

        JImage mirror = render(litScene(0.5), "camera", 100, 80, false, false, true, true);
        JImage dull = render(litScene(0.5), "camera", 100, 80, false, false, true, false);
        Coord3d top = litCamera().project(new Coord3d(0, 1.9, 0.4), 100, 80);
        int reflected = mirror.get((int) top.x, (int) top.y), plain = dull.get((int) top.x, (int) top.y);
        assertEquals(JImage.pixelRedInt(plain), JImage.pixelRedInt(reflected));
        // Red stays the same and blue rises by about 0.5 × 255 ≈ 128, capped at 255, which matches
        // half of the blue background added at that point.
        assertEquals(Math.min(255, JImage.pixelBlueInt(plain) + 128), JImage.pixelBlueInt(reflected), 2);
    }

    static int hit(Raytraceable object, Ray ray, boolean nearestOnly, Coord3d point) {
        // point receives the hit. When nearestOnly is set, point's incoming value also serves as
        // the nearest hit so far, as the scaled triangle below shows.
        return object.getIntersection(ray, nearestOnly, new Material(), point, new Coord3d(0, 0, 0, 0, true), null, false);
    }

    @Test
    public void primitivesAndBounds() {
        Ray down = new Ray(new Coord3d(0, 0, -1, 0), new Coord3d()), up = new Ray(Z, new Coord3d());
        // A tilted triangle whose first vertex lies behind the ray's origin; its plane meets z at -0.5.
        TriangleSet tilted = new TriangleSet();
        tilted.addTriangle(tilted.addVertex(new Coord3d(0, -3, 1)), tilted.addVertex(new Coord3d(3, 3, -2)),
                           tilted.addVertex(new Coord3d(-3, 3, -2)));
        Coord3d point = new Coord3d();
        // The plane through the three vertices is y + 2z + 1 = 0, which meets the ray from the
        // origin along −z at z = −0.5; the flat primitive reports twoDimensional.
        assertEquals(Raytraceable.twoDimensional, hit(tilted, down, false, point));
        assertTrue(point.equals(new Coord3d(0, 0, -0.5), 1e-12));
        // The up ray would reach that plane only behind its origin, so it misses.
        assertEquals(Raytraceable.noIntersection, hit(tilted, up, false, new Coord3d()));
        // Scaled by 2 the triangle lies 2 below the origin, beyond a hit already found 1.5 below.
        TriangleSet flat = new TriangleSet();
        flat.addTriangle(flat.addVertex(new Coord3d(-1, -1, -1)), flat.addVertex(new Coord3d(1, -1, -1)),
                         flat.addVertex(new Coord3d(0, 1, -1)));
        flat.objectScale(new Coord3d(2, 2, 2, 0));
        // With point at z = −1.5, the triangle's hit at z = −2 lies further along the ray and
        // isn't reported; with point at −3, it is nearer and is reported.
        assertEquals(Raytraceable.noIntersection, hit(flat, down, true, new Coord3d(0, 0, -1.5)));
        assertEquals(Raytraceable.twoDimensional, hit(flat, down, true, new Coord3d(0, 0, -3)));

        // A square whose vertices run clockwise seen from above, and a triangle with long edges.
        ConvexPolygon square = new ConvexPolygon(new Coord3d[] {
            new Coord3d(-1, -1, -1), new Coord3d(-1, 1, -1), new Coord3d(1, 1, -1), new Coord3d(1, -1, -1)});
        // The clockwise order of the vertices must not prevent the hit at the square's centre.
        assertEquals(Raytraceable.twoDimensional, hit(square, down, false, point));
        assertTrue(point.equals(new Coord3d(0, 0, -1), 1e-12));
        // A long, thin triangle is accepted, while three collinear vertices must throw an Error.
        new ConvexPolygon(new Coord3d[] {new Coord3d(), new Coord3d(1, 0, 0), new Coord3d(1, 5, 0)});
        assertThrows(Error.class, () -> new ConvexPolygon(new Coord3d[] {
            new Coord3d(), new Coord3d(2, 0, 0), new Coord3d(4, 0, 0)}));

        MetaballGroup blob = new MetaballGroup();
        blob.addBall(new Coord3d(3, 0, 0), 1);
        assertTrue(blob.getBounds(null).contains(new Coord3d(3.9, 0, 0)));
        TransformationNode turned = new TransformationNode(at(new Sphere(), 5, 0, 0));
        turned.objectRotate(Z, Math.PI / 2);
        // A quarter turn about z carries the sphere from (5, 0, 0) to (0, 5, 0), and the node's
        // bounds must move with it.
        assertTrue(turned.getBounds(null).contains(new Coord3d(0, 5.9, 0)));
    }
}
