package com.dormebex.book.image;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Contract used by JImage's decoder table. getExtensions gives the keys a decoder is registered
 * under, and each decode fills the given image from its source. JImage lowercases the extensions
 * and refuses two decoders for the same one.
 */
public interface ImageDecoder {
    /** Returns an array of Strings representing a list of the valid extensions (without the
	".") for which this object provides decoding services.  Used by image 
	loading routines to look up the correct decoder for a file. */
    abstract String[] getExtensions();

    /** Decodes the file into the image. */
    abstract void decode(String filename, JImage image)
        throws ImageLoadingException, FileNotFoundException, IOException;
    
    /** Decodes <CODE>length</CODE> bytes of the array, starting at <CODE>offset</CODE>,
	into the image. */
    abstract void decode(byte[] data, int offset, int length, JImage image)
        throws ImageLoadingException;
    
    /** Decodes the resource at the URL into the image. */
    abstract void decode(URL url, JImage image)
        throws ImageLoadingException, IOException;

    /** Decodes the Stream into the image. */
    abstract void decode(InputStream s, JImage image)
        throws ImageLoadingException, IOException;
}
