package com.dormebex.book.image;

import com.dormebex.book.io.BinaryInput;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Base for decoders that read through BinaryInput. Each public decode overload wraps its source in
 * a BinaryInput and forwards it, so a subclass implements only the protected decode(BinaryInput,
 * JImage).
 */
public abstract class BinaryImageDecoder implements ImageDecoder {

    /** Returns an array of Strings representing a list of the valid extensions (without the
	".") for which this object provides decoding services.  Used by image 
	loading routines to look up the correct decoder for a file. */
    abstract public String[] getExtensions();

    /* So that subclasses need only override one decode method */
    public void decode(String filename, JImage image)
        throws ImageLoadingException, FileNotFoundException, IOException {
        decode(new BinaryInput(filename), image);
    }

    /* So that subclasses need only override one decode method */
    public void decode(byte[] data, int offset, int length, JImage image)
        throws ImageLoadingException {
        // Decoding from an array declares only ImageLoadingException, with no I/O exceptions.
        decode(new BinaryInput(data, offset, length), image);
    }

    /* So that subclasses need only override one decode method */
    public void decode(URL url, JImage image)
        throws ImageLoadingException, IOException {
        decode(new BinaryInput(url), image);
    }

    /* So that subclasses need only override one decode method */
    public void decode(InputStream s, JImage image)
        throws ImageLoadingException, IOException {
        decode(new BinaryInput(s), image);
    }
    
    /** Subclasses should override this method to decode the image input.  */
    protected abstract void decode(BinaryInput s, JImage image) throws ImageLoadingException;
}
