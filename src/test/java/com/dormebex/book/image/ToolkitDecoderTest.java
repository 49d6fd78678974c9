/*
 * Writes a 2 by 2 PNG and an 8-times-enlarged JPEG with ImageIO, then loads them through JImage
 * from a path, a URL, a stream and a raw byte array. The PNG must decode exactly; the JPEG is
 * compared within a tolerance. The PNG and JPEG files are created once before all tests and
 * shared. Each test has a 20-second timeout, so a stalled load fails the test instead of hanging
 * the run.
 */
package com.dormebex.book.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** PNG and JPEG through the AWT toolkit, from files that ImageIO writes. */
public class ToolkitDecoderTest {
    static final int[] PIXELS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
    static File png, jpg;

    @BeforeClass
    public static void writeImages() throws Exception {
        png = write("png", 1);
        // At scale 8 each colour fills an 8 by 8 block, so the block centres keep their colour
        // through JPEG compression.
        jpg = write("jpg", 8);
    }

    /** A 2 x 2 image of PIXELS, each pixel a block of scale x scale. */
    static File write(String format, int scale) throws Exception {
        BufferedImage image = new BufferedImage(2 * scale, 2 * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 2 * scale; ++y) {
            for (int x = 0; x < 2 * scale; ++x) {
                image.setRGB(x, y, PIXELS[x / scale + 2 * (y / scale)]);
            }
        }
        File file = File.createTempFile("toolkit", "." + format);
        file.deleteOnExit();
        ImageIO.write(image, format, file);
        return file;
    }

    static void assertJpeg(JImage image) {
        assertEquals(16, image.getPixelWidth());
        for (int i = 0; i < 4; ++i) {
            // Samples the centre of each block, (4, 4) to (12, 12), away from the edges where
            // colours bleed.
            JImageTest.assertClose(PIXELS[i], image.get(4 + 8 * (i % 2), 4 + 8 * (i / 2)));
        }
    }

    @Test(timeout = 20000)
    public void loadsFromFileUrlStreamAndBytes() throws Exception {
        assertArrayEquals(PIXELS, new JImage(png.getPath()).getPixels());
        assertArrayEquals(PIXELS, new JImage(png.toURI().toURL()).getPixels());
        try (InputStream in = new FileInputStream(png)) {
            assertArrayEquals(PIXELS, new JImage(in, "png").getPixels());
        }
        byte[] data = Files.readAllBytes(png.toPath());
        JImage fromBytes = new JImage(1, 1);
        ((ImageDecoder) JImage.decoderTable.get("png")).decode(data, 0, data.length, fromBytes);
        assertArrayEquals(PIXELS, fromBytes.getPixels());

        assertJpeg(new JImage(jpg.getPath()));
        assertJpeg(new JImage(jpg.toURI().toURL()));
        try (InputStream in = new FileInputStream(jpg)) {
            assertJpeg(new JImage(in, "jpeg"));
        }
    }

    @Test(timeout = 20000)
    public void repeatedFileLoadsDoNotHang() throws Exception {
        for (int i = 0; i < 100; ++i) {
            // Loading the same files 100 times in a row must keep returning the right sizes within
            // the timeout.
            assertEquals(2, new JImage(png.getPath()).getPixelWidth());
            assertEquals(16, new JImage(jpg.getPath()).getPixelWidth());
        }
    }

    @Test(timeout = 20000)
    public void missingFilesThrowEveryTime() {
        String missing = new File(png.getParent(), "missing-" + png.getName()).getPath();
        for (int i = 0; i < 50; ++i) {
            // A missing path fails the same way on each of the 50 tries.
            assertThrows(FileNotFoundException.class, () -> new JImage(missing));
        }
    }
}
