/*
 * Stand-in for com.sun.image.codec.jpeg, which the JDK no longer ships and no registry serves.
 * Only the members that com.dormebex.book calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
    /** Returns an encoder that writes JPEG data to dest. */
    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest);
    }
}
