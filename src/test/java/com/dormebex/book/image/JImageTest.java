package com.dormebex.book.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JImageTest {
    @Test
    public void savesJpegThatReadsBack() throws Exception {
        JImage image = new JImage(16, 8);
        image.setAll(0xFFE02010);
        image.setRectangle(8, 0, 8, 8, 0x0010E020);
        File file = File.createTempFile("jimage", ".JPG");
        file.deleteOnExit();
        image.save(file.getPath());

        BufferedImage back = ImageIO.read(file);
        assertEquals(16, back.getWidth());
        assertEquals(8, back.getHeight());
        assertClose(0xE02010, back.getRGB(2, 4));
        assertClose(0x10E020, back.getRGB(13, 4));
    }

    /** Each channel within a JPEG's error. */
    static void assertClose(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 255, (actual >> shift) & 255, 32);
        }
    }
}
