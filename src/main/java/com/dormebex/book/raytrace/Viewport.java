/*
 * An image component that renders a Scene into itself on a background thread. Setters only record
 * options. render stops any running trace, clears the image, copies the options onto the Raytracer
 * and starts a new thread running it. cancelRendering asks the running trace to stop through the
 * raytracer's stopASAP flag and waits until the thread has ended. setPixelSize calls it first so
 * the image is not resized while that trace runs.
 */
package com.dormebex.book.raytrace;

import com.dormebex.book.image.JImage;
import com.dormebex.book.model.ObjectName;

import javax.swing.JLabel;

public class Viewport  extends JImage {
    /**
     * Replaced in the constructor, which also links it to this image and the optional status
     * label.
     */
    private Raytracer raytracer = new Raytracer();
	private boolean   progressiveRender;
	private boolean   traceShadows;
	private boolean   traceReflections;
	private boolean   compileSceneGraph;
    private boolean   antiAlias;
    private ObjectName cameraName;
    private Scene      sourceScene;
    /**
     * Null before the first render and after a cancel.
     */
    private Thread raytracerThread = null;
    
    public Viewport() { this(200, 200); }
    public Viewport(int width, int height) { this(width, height, null); }
    public Viewport(int width, int height, JLabel label) {
        super(width, height);
        raytracer = new Raytracer();
        raytracer.image      = this;
        raytracer.textDisplay  = label;
        setCompileSceneGraph(true);
        setAntiAlias(true);
        setProgressiveRender(true);
        setTraceShadows(true);
        setTraceReflections(true);
        setScene(null);   
        setCameraName("");
    }
    public void setPixelSize(int width, int height) {
    	cancelRendering();
    	super.setPixelSize(width, height);
    }
    public void setTraceShadows(boolean traceShadows) {
        this.traceShadows      = traceShadows;
    }
    public void setTraceReflections(boolean traceReflections) {
        this.traceReflections  = traceReflections;
    }
    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias         = antiAlias;
    }
    public void setScene(Scene scene) {
        this.sourceScene       = scene;
    }
    public void setCameraName(String camera) {
        this.cameraName        = new ObjectName(camera);
    }
    public void setProgressiveRender(boolean progressiveRender) {
        this.progressiveRender = progressiveRender;
    }
    public void setCompileSceneGraph(boolean compileSceneGraph) {
        this.compileSceneGraph = compileSceneGraph;
    }
    public void cancelRendering() {
        if ((raytracerThread != null) && raytracerThread.isAlive()) {
            // The flag asks the running trace to stop; it is cleared once the thread is gone so
            // the next render does not stop at once.
            raytracer.stopASAP = true;
            while(raytracerThread.isAlive()) ;  // spin until the thread dies
            raytracerThread = null;
            raytracer.stopASAP = false;
        }
    }
    public void render() {
    	cancelRendering();
		// Sets every pixel to -1 before the new trace writes into it.
		raytracer.image.setAll(-1);
        raytracer.traceShadows      = traceShadows;
        raytracer.traceReflections  = traceReflections;
        raytracer.progressiveRender = progressiveRender;
        raytracer.compileSceneGraph = compileSceneGraph;
        raytracer.antiAlias         = antiAlias;
        raytracer.cameraName        = cameraName;
        // Options are copied when a render starts, so setter calls during a render apply only to
        // the next one.
        raytracer.sourceScene       = sourceScene;
        
        raytracerThread = new Thread(raytracer);
        raytracerThread.start();
    }
}
