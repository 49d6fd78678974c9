package com.dormebex.book.image;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A Swing component holding a rectangular image as an <CODE>int[]</CODE> of packed
 * <CODE>0xAARRGGBB</CODE> pixels.  An image can be created empty, copied from a
 * <CODE>java.awt.Image</CODE>, or loaded from a file, URL or stream by a decoder
 * chosen from the file extension (see {@link #registerDecoder registerDecoder}).
 *
 * <P>Each component of the pixel is packed in the order <CODE>ARGB</CODE> (most significant bits are
 * alpha, so 0xFF000000 is opaque).  There are static methods to get the individual channels,
 * as well as to create a pixel from double components.
 */
public class JImage extends JPanel  {
    /**
     * Invariant: pixel.length == width * height. Pixels are stored row by row at index x + y *
     * width.
     */
    private int  			width;
    private int  			height;
    private int[]			pixel;

    private Image 			image              = null;
    private MemoryImageSource 		source             = null;
    private Composite                   composite          = null;
    /**
     * Starts true so the first clean pushes the pixels.
     */
    private boolean                   	dirty           = true;		

    /** Index to the alpha channel for methods like getChannel */
    public static final int      	ALPHA              = 0;
    /** Index to the red channel for methods like getChannel */
    public static final int      	RED                = 1;
    /** Index to the green channel for methods like getChannel */
    public static final int      	GREEN              = 2;
    /** Index to the blue channel for methods like getChannel */
    public static final int      	BLUE               = 3;

    /**
       A hashtable from file extensions that we are prepared to load to decoders.
       Decoders are added with {@link #registerDecoder registerDecoder}.
     */
    static final Hashtable     	decoderTable =
        new Hashtable();  

    static {
        // A decoder that claims an extension already taken makes registerDecoder throw an Error
        // here, inside the static initializer.
        registerDecoder(new ToolkitDecoder());
        registerDecoder(new TGADecoder());
        registerDecoder(new RADecoder());
    }

    /** 
        Register a static decoder (see {@link ImageDecoder}
        for the types of decoders) with the system.
        decoder will be called as necessary with the proper file extension.
         
        An Error is thrown if another decoder is already registered to handle the same
        extensions.
    */
    public static final void registerDecoder(ImageDecoder decoder) {
        String[] extensions = decoder.getExtensions();
        for (int i = 0; i < extensions.length; ++i) {
            // Keys are stored lowercased, and getDecoder lowercases too, so lookup ignores case.
            String ext = extensions[i].toLowerCase();
            // Extensions are checked one at a time. A duplicate throws only after the decoder's
            // earlier extensions have already been put in the table.
            if (decoderTable.containsKey(ext)) {
                throw new Error("Already have a decoder for " + ext + " registered.");
            } else {
                decoderTable.put(ext, decoder);
            }
        }
    }
	
    //--------------------------------------------
    // Get a decoder for the extension, throwing
    // if none is registered
    //--------------------------------------------
    private static ImageDecoder getDecoder(String ext) throws ImageLoadingException {
        ext = ext.toLowerCase();
        ImageDecoder decoder = (ImageDecoder) decoderTable.get(ext);
        if (decoder == null) {
            throw new ImageLoadingException("No decoder is available for files of type '" + 
                                            ext + "'");
        }
        return decoder;
    }

    /** Copy constructor */
    private JImage(JImage other) {
        set(other);
    }
	
    //----------------------------------------
    // Creates an empty image
    //----------------------------------------
    public JImage(int width, int height){
        super(false);
        setPixelSize(width, height);
        componentInit();
    }

    /**
     * The clone gets its own copy of the pixel array, so editing one image does not change the
     * other.
     */
    public Object clone() { return new JImage(this); }

    public JImage set(JImage other) {
        this.pixel  = new int[other.pixel.length];
        System.arraycopy(other.pixel, 0, this.pixel, 0, other.pixel.length);
        this.width  = other.width;
        this.height = other.height;
        // setComposite also drops the cached image, so the next clean builds it from the new
        // array.
        setComposite(other.composite);
        return this;
    }

    /** 
     * Reallocates the pixels.  Any pixel data is lost.  The new image is clear.
     */
    synchronized public void setPixelSize(int width, int height) {
        // Zero or negative sizes are rejected. A 1 x 1 image is allowed.
        if ((width < 1) || (height < 1)) {
            throw new IllegalArgumentException("Width (" + width + ") and height (" + 
                                               height + ") must be greater than 1");
        }
    	
        this.width  = width;
        this.height = height;
        // Java zero-fills new arrays, so every pixel starts as 0x00000000, transparent black.
        pixel       = new int[width * height]; // will have zeros
    	
        // The cached image reads from the old array. Clearing it makes clean build a source over
        // the new one.
        image       = null;
        setDirty(true);
        Dimension dim = new Dimension(width, height);
        this.setPreferredSize(dim);
        this.setMinimumSize(dim);
        this.setMaximumSize(dim);
        invalidate();
        repaint();
    }
	
    /** Load the image from the specified file, deducing
        the file type from the extension. */
    public JImage(String filename)
        throws FileNotFoundException, IOException, ImageLoadingException {
        this(filename, getExtension(filename));
    }

    /** Load an image from the specified file using
        the given extension to guide the file type. */
    public JImage(String filename, String ext) 
        throws FileNotFoundException, IOException, ImageLoadingException {
        super(false);
        // An extension with no decoder throws ImageLoadingException before any decoding starts.
        ImageDecoder decoder = getDecoder(ext);
        decoder.decode(filename, this);
        componentInit();
    }
    
    /** Loads the input stream, with the specified extension. */
    public JImage(InputStream stream, String ext) 
        throws IOException, ImageLoadingException {
        super(false);
        ImageDecoder decoder = getDecoder(ext);
        decoder.decode(stream, this);
        componentInit();
    }
    
    /** Load the image from the specified URL, deducing
        the file type from the extension. */
    public JImage(URL url) 
        throws IOException, ImageLoadingException {
        this(url, getExtension(url.toExternalForm()));
    }
    
    /** Load an image from the specified URL using
        the given extension to guide the file type. */
    public JImage(URL url, String ext) 
        throws IOException, ImageLoadingException {
        super(false);
        ImageDecoder decoder = getDecoder(ext);
        decoder.decode(url, this);
        componentInit();
    }

    /** Creates a JImage from a java.awt.Image.  See set(Image) */
    public JImage(Image image) throws ImageLoadingException {
        super(false);
        set(image);
        componentInit();
    }
    
    /** Finds the extension of a filename--e.g. for "foo.gif" returns "gif": the text
        after the last "." past the first character. */
    private static String getExtension(String filename) {
        int j;
        for (j = filename.length() - 1; j > 0; --j) {
            if (filename.charAt(j) == '.') {
                break;
            }
        }
		
        return filename.substring(j + 1, filename.length());
    }

    /**
     * Loads an image from an OS image.  It is not necessary to call forceImageToLoad on the
     * image first; this done automatically
     * @exception <CODE>ImageLoadingException</CODE> object is thrown
     *    if loading fails for some reason
     */   
    public JImage set(Image image) throws ImageLoadingException {

        // See loader
        Loader.forceImageToLoad(image);

        try {
            // AWT reports -1 for a size it does not know. setPixelSize rejects that, and the error
            // becomes an ImageLoadingException.
            setPixelSize(image.getWidth(null), image.getHeight(null));
        } catch (IllegalArgumentException e) {
            throw new ImageLoadingException(e.getMessage());
        }

        // forceRGB is true, so the grabbed pixels use the default ARGB model. That matches the
        // packing used here.
        PixelGrabber pg = 
            new PixelGrabber(image, 0, 0, width, height, true);
    		    
        try {
            if (! pg.grabPixels()) {
                throw new ImageLoadingException("PixelGrabber.grabPixels() returned false.");
            }
            // Replaces the array setPixelSize made. image was cleared by setPixelSize, so clean
            // will bind to this array.
            pixel = (int[]) pg.getPixels();
        } catch (InterruptedException e) {
            throw new ImageLoadingException("" + e);
        }
		
        setDirty(true);
		
        return this;
    }

    /**
     * Called by the constructor--doesn't want to be overridden.
     */
    private void componentInit() {
        // No composite, so the component is opaque and clean uses the model without alpha.
        setComposite(null);
    }

    /** Returns pixel width */
    public final int getPixelWidth()  { return width; }
    /** Returns pixel height */
    public final int getPixelHeight() { return height; }

    /**
     * Returns the pixel array in <CODE>0xAARRGGBB</CODE> format.
     * No copy is made!
     */
    public int[] getPixels()                             { return pixel; }
    
    /**
     * Set each element to be 255 * the normalized (between 0 and 1)
     * value of <CODE>channel</CODE> (in 0-255). 
     * No check is made for "compositeness".
     * The length of <CODE>channel</CODE> must equal the number of pixels in the <CODE>JImage</CODE>.
     * @param num the index of the channel... use one of the constants
     *      {@link #RED RED}, {@link #BLUE BLUE}, {@link #GREEN GREEN},
     *      or {@link #ALPHA ALPHA}.
     */
    public void setChannel(int num, double channel[]) {
        if ((num < ALPHA) || (num > BLUE)) {
            throw new IllegalArgumentException("num must be ALPHA, RED, GREEN, or BLUE");
        }
        if (channel.length != (width * height)) {
            throw new IllegalArgumentException("Channel does not have the right number of " +
                                               "elements");
        }

        // To set the right channel, we shift over 8 bits for each
        // channel to the right of this one, e.g. alpha is 24.
        int shift = 8 * (BLUE - num);

        // We mask out the bits for this channel
        int mask = -1 - (255 << shift); // -1 == 0xFFFFFFFF
        for (int index = channel.length - 1; index >= 0; --index) {
            // Values outside [0, 1] clamp to 0 or 255.
            int val = doubleToFixInt(channel[index]);
            pixel[index] = (pixel[index] & mask) | (val << shift);
        }
        setDirty(true);
    }

    /**
     * Set each element to be 255 * the normalized (between 0 and 1)
     * value of <CODE>channel</CODE> (in 0-255). 
     * No check is made for "compositeness".
     * The length of <CODE>channel</CODE> must equal the number of pixels in the <CODE>JImage</CODE>.
     * @param num the index of the channel... use one of the constants
     *      {@link #RED RED}, {@link #BLUE BLUE}, {@link #GREEN GREEN},
     *      or {@link #ALPHA ALPHA}.
     */
    public void setChannel(int num, float channel[]) {
        if ((num < ALPHA) || (num > BLUE)) {
            throw new IllegalArgumentException("num must be ALPHA, RED, GREEN, or BLUE");
        }
        if (channel.length != (width * height)) {
            throw new IllegalArgumentException("Channel does not have the right number of " +
                                               "elements");
        }

        // To set the right channel, we shift over 8 bits for each
        // channel to the right of this one, e.g. alpha is 24.
        int shift = 8 * (BLUE - num);

        // We mask out the bits for this channel
        int mask = -1 - (255 << shift); // -1 == 0xFFFFFFFF
        for (int index = channel.length - 1; index >= 0; --index) {
            // Each float is widened to double before conversion.
            int val = doubleToFixInt(channel[index]);
            pixel[index] = (pixel[index] & mask) | (val << shift);
        }
        setDirty(true);

    }

    /**
     * Each element is the channel value normalized to [0, 1].
     * No check is made for "compositeness".
     * The length of the result equals the number of pixels in the <CODE>JImage</CODE>.
     * @param num the index of the channel... use one of the constants
     *      {@link #RED RED}, {@link #BLUE BLUE}, {@link #GREEN GREEN},
     *      or {@link #ALPHA ALPHA}.
     */
    public double[] getChannel(int num) {
        if ((num < ALPHA) || (num > BLUE)) {
            throw new IllegalArgumentException("num must be ALPHA, RED, GREEN, or BLUE");
        }
        double result[] = new double[width * height];

        // To get the right channel, we shift over 8 bits for each
        // channel to the right of this one, e.g. alpha is 24.
        int shift = 8 * (BLUE - num);
    	    
        for (int index = result.length - 1; index >= 0; --index) {
            // The & 255 is needed because >> extends the sign. Alpha 0xFF shifted right 24 would
            // otherwise give -1.
            int val = (pixel[index] >> shift) & 255;
            result[index] = fixIntToDouble(val);
        }
        return result;    		    
    }

    /**
     * Calls {@link #setDirty setDirty(true)} and {@link #clean clean()}, then repaints
     */
    synchronized public void flush() {
	// Forces clean to resend the pixels even when nothing was marked dirty.
	setDirty(true);
	clean();
	repaint();
    }

    /** Sets the pixel at (x, y).  Remember the rule for image programmers:
     *    always loop y first.  This way the access is cache-friendly.
     */
    public final void set(int x, int y, int pixel) {
        if ((x < 0) || (x >= width) ||
            (y < 0) || (y >= height)) {
            throw new IndexOutOfBoundsException("JImage element (" + x + ", " + y + ") is out " +
                                                "of bounds (JImage size is " + width + " x " + height + ".)");
        }
    	    
        // Bounds are checked before the write, so a bad index changes nothing.
        this.pixel[x + (y * width)] = pixel;
    	    
        setDirty(true);    		    
    }

    /** Sets all the values in the given subimage to 'pixel' */
    public void setRectangle(int x, int y, int wid, int ht, int pixel) {

        checkRectangleBounds(x, y, wid, ht);

        // After each row, the index skips width - wid to the next row's start. Example: width 10,
        // x 2, wid 3 means row 0 covers 2..4, and the index goes from 5 plus 7 to 12, which is x 2
        // of row 1.
        int index = (x + (y * width));
        for (int j = 0; j < ht; ++j) {
            
            for (int i = 0; i < wid; ++i, ++index) {
                this.pixel[index] = pixel;
            }
            index += (width - wid);
        }

        // Marked once every pixel is written, so a clean that runs meanwhile cannot miss any.
        setDirty(true);
    }

    /** Returns the pixel at (x, y) */
    public final int get(int x, int y) {
        if ((x < 0) || (x >= width) ||
            (y < 0) || (y >= height)) {
            throw new IndexOutOfBoundsException("JImage element (" + x + ", " + y + ") is out " +
                                                "of bounds (JImage size is " + width + " x " + height + ".)");
        }
        
        return pixel[x + (y * width)];    		
    }

    /** Bilinear interpolation.  Throws an exception if the point lies outside the image */
    public int getBilinear(double x, double y) {
	// x may equal width - 1 exactly. The edge branches below avoid reading column xi + 1 or row yi
	// + 1 past the last one.
	if ((x < 0.0) || (x > width - 1) || (y < 0.0) || y > (height - 1)) {
	    throw new IndexOutOfBoundsException("(" + x + ", " + y + ")");
	}
	int xi = (int) x;
	int yi = (int) y;
	
	double xx = x - xi;
        double yy = y - yi;
	
	if (xi == width - 1) {
	    if (yi == height - 1) {
		return pixel[xi + (yi * width)];
	    } else {
		return pixelInterpolate(pixel[xi + (yi * width)], yy, pixel[xi + ((yi + 1) * width)]);
	    }
	} else {
	    if (yi == height - 1) {
		return pixelInterpolate(pixel[xi + (yi * width)], xx, pixel[xi + 1 + (yi * width)]);
	    } else {
		return pixelInterpolate(pixelInterpolate(pixel[xi + (yi * width)], xx, 
							 pixel[xi + 1 + (yi * width)]),
					yy,
					pixelInterpolate(pixel[xi + ((yi + 1) * width)], xx, 
							 pixel[xi + 1 + ((yi + 1) * width)]));
	    }
	}
    }

    /** Nuke the image with this color */
    public void setAll(int color) {
        int len = width * height;
        for (int i = 0; i < len; ++i) {
            pixel[i] = color;
        }
        setDirty(true);
    }

    /** Returns an image producer over a copy of the current pixels */
    public ImageProducer toImageProducer() {
        // Uses a copy, so later edits to this image do not change the producer.
        int[] pixel2 = new int[width * height];
        System.arraycopy(pixel, 0, pixel2, 0, pixel2.length);
        MemoryImageSource mis =
            new MemoryImageSource(width, height, pixel2, 0, this.width);
        mis.setFullBufferUpdates(true);
        return mis;
    }

    /** Creates an image from a copy of the current pixels. */
    public Image toImage() {
        return createImage(toImageProducer());
    }

    /** Creates a buffered image holding the current pixels */
    public BufferedImage toBufferedImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // TYPE_INT_ARGB keeps each pixel's alpha as stored.
        image.setRGB(0, 0, width, height, pixel, 0, width);
        return image;
    }

    /** Set to <CODE>true</CODE> if this object has been changed--the displayed image
        is refreshed on the next call to <CODE>clean</CODE>.  True after creation. */
    synchronized public void setDirty(boolean b)     { dirty = b; }
    
    /** Returns the value of the <CODE>dirty</CODE> flag */
    synchronized public boolean getDirty()           { return dirty; }
    
    /**
     * Creates <CODE>image</CODE> the first time it
     * is called.  From then on, pushes the pixels to it
     * whenever the <CODE>dirty</CODE> flag is set.
     * Should be called by <CODE>paintComponent</CODE> 
     */
    protected synchronized void clean() {
	// The source is built directly over pixel, not a copy, so newPixels sends the current
	// contents. Any code that replaces the array must also set image to null.
	if (image == null) {
	    ColorModel colorModel;
            // With a composite, the default RGB model keeps alpha. Without one, the 24-bit masks
            // ignore alpha and the image draws opaque, which matches setOpaque(c == null).
            if (composite != null) {
                colorModel = ColorModel.getRGBdefault();
            } else {
                colorModel = 
                    new DirectColorModel(32, 0x00FF0000,0x0000FF00,0x000000FF);
            }
            source = new MemoryImageSource(width, height, colorModel, pixel, 0, width);
	    // Animated mode is what lets newPixels push later changes to the image.
	    source.setAnimated(true);
	    image  = createImage(source);
	    dirty = false;
	}
	
	// image and source are non-null here
	if (dirty) {
            // Resends the whole image whenever any pixel changed.
            source.newPixels(0, 0, width, height);
	    dirty = false;
	}
    }

    /**
     * Overriden to draw ourselves into the <CODE>Component</CODE>, scaled to its bounds
     * and using the composite if one is set.
     */
    synchronized public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        Rectangle rect = getBounds();

        Composite old = null;
        if (composite != null) {
            old = g2.getComposite();
            g2.setComposite(composite);
        }
        // Scaled to the component's current size, not the pixel size.
        paintJImage(g2, 0, 0, rect.width, rect.height);

        if (composite != null) {
            // Restore the old composite
            g2.setComposite(old);
        }
    }
    
    /**
     * Draws the whole image scaled into the destination rectangle with corners
     * (x1, y1) and (x2, y2), just like <CODE>drawImage</CODE> would do for an OS image.
     */
    public void paintJImage(Graphics g, int x1, int y1, int x2, int y2) {
        clean();
        // x2 and y2 are corners, not sizes. The source rectangle is the whole image.
        g.drawImage(image, x1, y1, x2, y2, 0, 0, width, height, 
                    null);        
    }

    public Icon toIcon(final int wid, final int ht) {
        return 
            new Icon() {
                // The icon keeps its own size but always paints this image's current pixels.
                int wi = wid;
                int h  = ht;
                public int getIconWidth() {
                    return wi;
                }
                public int getIconHeight() {
                    return h;
                }
                public void paintIcon(Component c, Graphics g, int x1, int y1) {
                    // clean is synchronized on the JImage, not the icon.
                    clean();
                    g.drawImage(image, x1, y1, x1 + wi, y1 + h, 0, 0, width, height, null);        
                }
            };
    }

    /** Write the image out to filename as a JPEG if it ends in ".jpg".
        Throws an Error for ".tga"; other extensions write nothing.
    */
    public void save(String filename) throws IOException, FileNotFoundException {
        // The extension test ignores case.
        if (filename.toLowerCase().endsWith(".tga")) {
            throw new Error("TGA writing not supported");
        } else if (filename.toLowerCase().endsWith(".jpg")) {
            FileOutputStream fos = new FileOutputStream(filename);
            try {
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fos);                           
                encoder.encode(this.toBufferedImage());
                fos.flush();
            } finally {
                fos.close();
            }
        }
    }

    /** 
     * Sets the object that will be used to composite this image when
     * it is painted.  The component is opaque only when no composite is set.
     */
    public void setComposite(Composite c) {
        // Dropping the image makes clean rebuild it with the color model that matches the new
        // composite.
        this.composite = c;
        image = null;
        this.setOpaque(c == null);
    }
    
    /**
     * The object that will be used to composite this image when
     * it is painted. Null if paint does regular compositing
     */
    public Composite getComposite() { return composite; }

    /** New image is formed from [x, x + wid) X [y, y + ht) */    
    public JImage getRectangle(int x, int y, int wid, int ht) {

        // Check first
        checkRectangleBounds(x, y, wid, ht);

        // The new image starts clear and is then filled row by row.
        JImage copy = new JImage(wid, ht);

        // Row not column major
        for (int j = 0; j < ht; ++j) {
            // Row j of the copy comes from row y + j, starting at column x. Example: width 10, x
            // 2, y 1 reads from index 12 for j = 0.
            System.arraycopy(pixel, ((j + y) * width) + x, 
                             copy.pixel, j * wid, wid);
        }

        // Copy is dirty now
        copy.setDirty(true);

        return copy;
    }

    //------------------------------
    // Throws exceptions
    //------------------------------
    private void checkRectangleBounds(int x, int y, int wid, int ht) {
        // Zero width or height passes, and the rectangle is then empty.
        if (wid < 0) {
            throw new IllegalArgumentException("Width must be non-negative (width = " + 
                                               wid + ")");
        } else if (ht < 0) {
            throw new IllegalArgumentException("Height must be non-negative (height = " + 
                                               ht + ")");
        } else if ((x < 0) || (x + wid > width) || 
                   (y < 0) || (y + ht > height)) {
            throw new IndexOutOfBoundsException("JImage rectangle (" + x + ", " + y + ") " +
                                                "with dimensions  " + wid + "x" + ht + " is out " +
                                                "of bounds (JImage size is " + width + " x " + height + ".)");
        }        
    }

    //-----------------------------------------------------------------------
    // Utility methods
    //-----------------------------------------------------------------------

    /** Create a pixel from four channels, each in the range [0, 1].  See the class overview for
	a description of the packing order. */
    public static final int createPixel(double alpha, double red, double green, double blue) {
	// The channels occupy separate bytes, so + works like |. Alpha of 128 or more gives a negative
	// int.
	return ((doubleToFixInt(alpha) << 24) + 
		(doubleToFixInt(red)   << 16) + 
		(doubleToFixInt(green) << 8) +
		 doubleToFixInt(blue));
    }

    /** Create a pixel from four channels specified in [0, 255].  See the class overview for
	a description of the packing order. */
    public static final int createPixelInt(int alpha, int red, int green, int blue) {
	// Each channel is masked to 8 bits, so out-of-range inputs wrap instead of spilling into a
	// neighbour. For example, 256 becomes 0.
	return ((alpha & 255) << 24) +
	       ((red   & 255) << 16) +
	       ((green & 255) << 8) + 
	       ( blue  & 255);
    }

    /** Create an opaque pixel from three channels, each in the range [0, 1].  See the class overview for
	a description of the packing order. */
    public static final int createPixel(double red, double green, double blue) {
	// 0xFF000000 is a negative int. The sum still has the intended bits, with alpha set to opaque.
	return 0xFF000000 + 
	       (doubleToFixInt(red)   << 16) + 
	       (doubleToFixInt(green) << 8) +
	        doubleToFixInt(blue);
    }

    /** Returns the alpha channel of a pixel, in [0, 1].  See the class overview for
	a description of the packing order. */
    public final static double pixelAlpha(int pixel) {
	return fixIntToDouble(pixelAlphaInt(pixel));
    }

    /** Returns the red channel of a pixel, in [0, 1].  See the class overview for
	a description of the packing order. */
    public static final double pixelRed(int pixel) {
	return fixIntToDouble(pixelRedInt(pixel));
    }

    /** Returns the green channel of a pixel, in [0, 1].  See the class overview for
	a description of the packing order. */
    public static final double pixelGreen(int pixel) {
	return fixIntToDouble(pixelGreenInt(pixel));
    }

    /** Returns the blue channel of a pixel, in [0, 1].  See the class overview for
	a description of the packing order. */
    public static final double pixelBlue(int pixel) {
	return fixIntToDouble(pixelBlueInt(pixel));
    }

    /** Linear interpolation on two pixels--always linearly interpolates all channels,
	two channels at a time.

	@param alpha How to interpolate: 0.0 = first, 1.0 = second, 0.5 = mean, etc */
    public static int pixelInterpolate(int first, double alpha, int second) {
        if ((alpha > 1) || (alpha < 0)) {
            throw new IllegalArgumentException("Alpha = " + alpha);
        }
        // Weights are out of 256. For example, alpha 0.5 gives 128 and 128, and alpha 1.0 gives
        // 256, which returns second exactly.
        int alpha256 = (int) (256 * alpha);
        int one_anti_alpha256 = 256 - alpha256;
        // Two channels share each multiply: red and blue sit in the 0x00FF00FF lanes, and alpha
        // and green do after >> 8. Each lane sum is at most 255 * 256 = 0xFF00, so the lanes never
        // overflow into each other. Masking with 0xFF00FF00 puts alpha and green back in place
        // without shifting.
        return 
            ((((first&0x00FF00FF) * one_anti_alpha256 + (second&0x00FF00FF) * alpha256) >> 8) & 
             0x00FF00FF) + 
            ((( ((first>>8)&0x00FF00FF) * one_anti_alpha256 + ((second>>8)&0x00FF00FF) * alpha256 ) & 
              0xFF00FF00)
	     );
    }

    /** Utility functions for pixel types that return the channels in [0, 255]. Slighly more
	efficient than in [0.0, 1.0] because of some integer shifting. */
    public static final int pixelAlphaInt(int pixel) {
	// The mask removes the sign bits that >> copies in when alpha is 128 or more.
	return (pixel >> 24) & 255;
    }

    /** Utility functions for pixel types that return the channels in [0, 255]. Slighly more
	efficient than in [0.0, 1.0] because of some integer shifting. */
    public static final int pixelRedInt(int pixel) {
	return (pixel >> 16) & 255;
    }

    /** Utility functions for pixel types that return the channels in [0, 255]. Slighly more
	efficient than in [0.0, 1.0] because of some integer shifting. */
    public static final int pixelGreenInt(int pixel) {
	return (pixel >> 8) & 255;
    }

    /** Utility functions for pixel types that return the channels in [0, 255]. Slighly more
	efficient than in [0.0, 1.0] because of some integer shifting. */
    public static final int pixelBlueInt(int pixel) {
	return pixel & 255;
    }

    //-----------------------------------------
    // Convert [0, 1] -> [0, 255]
    //-----------------------------------------
    private static final int doubleToFixInt(double f) {
        // Rounding for extra precision, plus a bias up so
        // that 1.0 goes to 255
        int i = (int) ((f * 255) + 0.5);
        // Example: 1.0 gives 255.5, which becomes 255, and 0.5 gives 128. Casting NaN gives 0, and
        // inputs above 1 or below 0 clamp to the ends.
        if (i > 255) {
            return 255;
        } else if (i < 0) {
            return 0;
        }
        return i;
    }

    //-----------------------------------------
    // Convert [0, 255] -> [0, 1]
    //-----------------------------------------
    private static final double fixIntToDouble(int i) {
        // 255 maps exactly to 1.0, and 128 maps to about 0.502.
        return (double) i / 255;
    }
}
