/*
 * Hands image decoding to the AWT default Toolkit's createImage and passes the result to
 * JImage.set, for the extensions it lists. The file and URL variants turn an ImageLoadingException
 * from set into a FileNotFoundException. The stream variant reads the whole stream into memory and
 * reuses the byte-array variant.
 */
package com.dormebex.book.image;

import java.awt.Toolkit;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** This is not a true decoder but a fallback for certain formats on
  * platforms that are known to support them.
  */
class ToolkitDecoder implements ImageDecoder {


    public void decode(String filename, JImage im)
        throws ImageLoadingException, FileNotFoundException, IOException {
        try {
            im.set(Toolkit.getDefaultToolkit().createImage(filename));
        } catch (ImageLoadingException e) {
            throw new FileNotFoundException(filename + " not found");
        }
    }


    public void decode(byte[] data, int offset, int length, 
                       JImage im) 
        throws ImageLoadingException {
        // Only the given slice of the array, starting at offset and running for length bytes, is
        // handed to the Toolkit.
        im.set(Toolkit.getDefaultToolkit().createImage(data, offset, length));
    }


    public void decode(InputStream stream, JImage im)
        throws ImageLoadingException, IOException {
        byte[] data = stream.readAllBytes();
        decode(data, 0, data.length, im);
    }


    public void decode(URL u, JImage im)
        throws ImageLoadingException, IOException {
        try {
            im.set(Toolkit.getDefaultToolkit().createImage(u));
        } catch (ImageLoadingException e) {
            throw new FileNotFoundException(u.toString() + " not found");
        }
    }


    public String[] getExtensions() {
        return new String[] {"jpg", "jpeg", "gif", "png"};
    }
}
