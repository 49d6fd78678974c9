package com.dormebex.book.image;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * ImageObserver that blocks a caller until an AWT image reports its width and height, or fails.
 */
class Loader implements ImageObserver {
    
    private Image 			image;
    private int                     	width = 0;
    private int                     	height = 0;
    private boolean                   	error = false;

    /** 
     * Creates a loader for an OS image and starts asking for its size.
     * In general, it is simpler to call the static {@link #forceImageToLoad forceImageToLoad} method instead
     * of manually creating a Loader.
     */
    protected Loader(Image image){
        this.image    = image;
        // Passing this as observer starts the load and registers for updates. The result is -1
        // until the size is known, and is then not stored: imageUpdate, on the image-fetcher
        // thread, may already have stored the real size.
        int w = image.getWidth(this);
        int h = image.getHeight(this);
        if (w > 0) this.width = w;
        if (h > 0) this.height = h;
    }
	
    /** 
        Blocks until the size of 'image' is known or loading fails.
    */
    synchronized static public void forceImageToLoad(Image image) throws ImageLoadingException{
        // Static and synchronized, so calls are serialized on the class and only one image waits
        // at a time.
        Loader loader = new Loader(image);
        loader.stall();

        // If it goes south...
        if (loader.error) {
            throw new ImageLoadingException("Error while loading " + image);
        }
    }
    
    /**
       Waits for an image update unless the size is already known.
    */
    synchronized private void stall() {
        try {
            // Waits until the size or an error is known, and not at all if the constructor already
            // got both sizes or an error was already reported, since no update may ever arrive. A
            // wake-up before either waits again; an interrupt ends the wait as a failed load.
            while (!error && ((width <= 0) || (height <= 0))) {
                wait();
            }
        } catch (InterruptedException e) {
            error = true;
        }
    }

    /** 
	Returns true if the image needs more data, false otherwise.
    */
    synchronized public boolean imageUpdate(Image img,
                                            int infoflags,
                                            int _x, int _y,
                                            int _width, int _height) {
        
        // On an error, loading is marked failed only when this update carries no size. notifyAll
        // wakes stall either way.
        if ((infoflags & ImageObserver.ERROR) != 0) {
            // Some kind of error has occurred
            width = image.getWidth(null);
            height = image.getHeight(null);
            error = ((_width <= 0) || (_height <= 0));
            notifyAll();
        }
        // Returning true keeps this observer registered for further updates.
        if ((_width <= 0) || (_height <= 0)) {

            // Don't know nuttin about any dimensions yet!
            return true;
        }
        width  = _width;
        height = _height;
        notifyAll();

        // The dimensions are known; no further updates are needed
        return false;
    }
}
