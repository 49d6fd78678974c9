/*
 * Stand-in for com.sun.image.codec.jpeg, which the JDK no longer ships and no registry serves.
 * Only the members that com.dormebex.book calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {
    private OutputStream dest;

    JPEGImageEncoder(OutputStream dest) {
        this.dest = dest;
    }

    /** Writes the image as a JPEG. Alpha is dropped: the JPEG writer takes RGB only. */
    public void encode(BufferedImage image) throws IOException {
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(0, 0, w, h, image.getRGB(0, 0, w, h, null, 0, w), 0, w);
        if (!ImageIO.write(rgb, "jpg", dest)) {
            throw new IOException("No JPEG writer available");
        }
    }
}
