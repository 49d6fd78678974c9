/*
 * Builds a small scene and raytraces it into a 320 by 240 image, saved to the path given as the
 * first argument. The scene holds a red sphere raised one unit, a default plane, one white point
 * light at (3, 6, 4) and a camera moved up and back, all added to a Scene created with a
 * single-colour texture. The Raytracer is given the scene, the camera's name and the image before
 * run is called. The image it renders into is the one that is then saved.
 */
import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.PointLight;
import com.dormebex.book.image.JImage;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.raytrace.Camera;
import com.dormebex.book.raytrace.CameraAdapter;
import com.dormebex.book.raytrace.LightAdapter;
import com.dormebex.book.raytrace.Plane;
import com.dormebex.book.raytrace.Raytracer;
import com.dormebex.book.raytrace.Scene;
import com.dormebex.book.raytrace.Sphere;
import com.dormebex.book.texture.ColorTexture;
import com.dormebex.book.transformation.Coord3d;

/** Raytraces a red sphere on a grey plane and writes it to the JPEG named on the command line. */
public class RenderScene {
    public static void main(String[] args) throws Exception {
        Scene scene = new Scene(new ColorTexture(new Color(0.2, 0.3, 0.6)));

        Sphere sphere = new Sphere();
        sphere.material.color.set(0.9, 0.1, 0.1);
        // A fourth coordinate of 0 marks the offset as a direction rather than a point, the form
        // translations take here and in the tests.
        sphere.worldTranslate(new Coord3d(0, 1, 0, 0));
        scene.add(sphere);
        scene.add(new Plane());
        scene.add(new LightAdapter(new PointLight(new Color(1, 1, 1), new Coord3d(3, 6, 4))));

        Camera camera = new Camera();
        camera.worldTranslate(new Coord3d(0, 1.5, 6, 0));
        // The raytracer finds this camera by this name, so it has to match the ObjectName set on
        // the raytracer below.
        scene.add(new CameraAdapter("camera", camera));

        Raytracer raytracer = new Raytracer();
        raytracer.sourceScene = scene;
        raytracer.cameraName = new ObjectName("camera");
        raytracer.image = new JImage(320, 240);
        raytracer.run();
        // Without a command-line argument this throws ArrayIndexOutOfBoundsException, and only
        // after the whole render has run.
        raytracer.image.save(args[0]);
    }
}
