/*
 * Checks JImage pixel packing, channel access, rectangles, cloning, bilinear sampling,
 * interpolation, AWT conversions, painting and bounds errors, plus a JPEG save that ImageIO reads
 * back. Pixels are packed as ARGB ints in row order. Most cases use the same 3 by 2 sample, so the
 * expected arrays follow its row order.
 */
package com.dormebex.book.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JImageTest {
    @Test
    public void savesJpegThatReadsBack() throws Exception {
        JImage image = new JImage(16, 8);
        image.setAll(0xFFE02010);
        // This half has alpha 0, yet it reads back as its colour, because the JPEG keeps only red,
        // green and blue.
        image.setRectangle(8, 0, 8, 8, 0x0010E020);
        // The upper-case extension still produces a JPEG.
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
            // The tolerance of 32 per channel absorbs JPEG loss; alpha, in bits 24 to 31, is not
            // compared.
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 255, (actual >> shift) & 255, 32);
        }
    }

    /** 3 x 2: red, green, blue / half-transparent white, black, grey */
    static JImage sample() {
        JImage image = new JImage(3, 2);
        image.set(0, 0, JImage.createPixel(1, 0, 0));
        // The integer form takes alpha first, so this is opaque green.
        image.set(1, 0, JImage.createPixelInt(255, 0, 255, 0));
        image.set(2, 0, 0xFF0000FF);
        // With four arguments alpha comes first: 0.5 becomes 0x80.
        image.set(0, 1, JImage.createPixel(0.5, 1, 1, 1));
        image.set(1, 1, 0xFF000000);
        image.set(2, 1, JImage.createPixel(0.5, 0.5, 0.5));
        return image;
    }

    @Test
    public void pixelsChannelsAndRectangles() {
        JImage image = sample();
        assertArrayEquals(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0x80FFFFFF, 0xFF000000, 0xFF808080},
                          image.getPixels());
        // 0x80 is 128/255, about 0.502, inside the 0.002 tolerance.
        assertEquals(0.5, JImage.pixelRed(image.get(2, 1)), 0.002);
        assertEquals(128, JImage.pixelAlphaInt(image.get(0, 1)));
        assertArrayEquals(new double[] {0, 1, 0, 1, 0, 128 / 255.0}, image.getChannel(JImage.GREEN), 1e-12);

        // Values are scaled by 255 and clamped: 0.2 gives 0x33, 0.8 gives 0xCC and 2 gives 0xFF.
        // In the next line -1 clamps to 0.
        image.setChannel(JImage.ALPHA, new double[] {0, 0.2, 0.4, 0.6, 0.8, 2});
        image.setChannel(JImage.BLUE, new float[] {1, 1, 1, 0, 0, -1});
        assertArrayEquals(new int[] {0x00FF00FF, 0x3300FFFF, 0x660000FF, 0x99FFFF00, 0xCC000000, 0xFF808000},
                          image.getPixels());

        JImage copy = (JImage) image.clone();
        image.setRectangle(1, 0, 2, 2, 0xFF123456);
        assertEquals(0x00FF00FF, image.get(0, 0));
        assertEquals(0xFF123456, image.get(2, 1));
        // The clone has its own pixels, so the rectangle painted after cloning does not reach it.
        assertEquals(0x3300FFFF, copy.get(1, 0));
        // Starts at x 1, y 1 with width 2 and height 1, which copies the clone's last two pixels.
        JImage corner = copy.getRectangle(1, 1, 2, 1);
        assertArrayEquals(new int[] {0xCC000000, 0xFF808000}, corner.getPixels());
    }

    @Test
    public void bilinearSamplingAndInterpolation() {
        // Halfway from 0 to 255 gives 127.5, which becomes 0x7F here, while createPixel gives 0x80
        // for 0.5.
        assertEquals(0xFF7F7F7F, JImage.pixelInterpolate(0xFF000000, 0.5, 0xFFFFFFFF));
        assertEquals(0x80402010, JImage.pixelInterpolate(0x80402010, 0, 0x00FFFFFF));
        assertEquals(0x00FFFFFF, JImage.pixelInterpolate(0x80402010, 1, 0x00FFFFFF));
        // The weight must lie between 0 and 1.
        assertThrows(IllegalArgumentException.class, () -> JImage.pixelInterpolate(0, 1.5, 0));

        JImage image = sample();
        assertEquals(JImage.pixelInterpolate(0xFFFF0000, 0.5, 0xFF00FF00), image.getBilinear(0.5, 0));
        assertEquals(JImage.pixelInterpolate(0xFF0000FF, 0.5, 0xFF808080), image.getBilinear(2, 0.5));
        assertEquals(0xFF808080, image.getBilinear(2, 1));
        // Interpolates each row at x 1.5, then halfway between the two rows.
        assertEquals(JImage.pixelInterpolate(JImage.pixelInterpolate(0xFF00FF00, 0.5, 0xFF0000FF), 0.5,
                                             JImage.pixelInterpolate(0xFF000000, 0.5, 0xFF808080)),
                     image.getBilinear(1.5, 0.5));
        // Sample coordinates run from 0 to width - 1 and height - 1 inclusive, so 2 is allowed and
        // 2.01 is not.
        assertThrows(IndexOutOfBoundsException.class, () -> image.getBilinear(2.01, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> image.getBilinear(0, -0.01));
    }

    @Test
    public void conversionsAndPainting() throws Exception {
        JImage image = sample();
        BufferedImage buffered = image.toBufferedImage();
        assertEquals(0x80FFFFFF, buffered.getRGB(0, 1));
        assertArrayEquals(image.getPixels(), new JImage(buffered).getPixels());
        assertArrayEquals(image.getPixels(), new JImage(image.toImage()).getPixels());

        BufferedImage canvas = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas.createGraphics();
        // The icon scales each pixel to a 2 by 2 block, so canvas (1, 1) shows pixel (0, 0) and
        // (5, 3) shows pixel (2, 1).
        image.toIcon(6, 4).paintIcon(null, g, 0, 0);
        assertEquals(0xFF0000, canvas.getRGB(1, 1) & 0xFFFFFF);
        assertEquals(0x808080, canvas.getRGB(5, 3) & 0xFFFFFF);
        assertEquals(6, image.toIcon(6, 4).getIconWidth());

        // Without a composite the image paints opaque, scaled to the component's size.
        image.setSize(6, 4);
        image.paint(g);
        // Canvas (0, 3) shows the half-transparent white pixel, painted as plain white.
        assertEquals(0xFFFFFF, canvas.getRGB(0, 3) & 0xFFFFFF);
        image.setComposite(java.awt.AlphaComposite.SrcOver);
        g.setColor(java.awt.Color.BLACK);
        g.fillRect(0, 0, 6, 4);
        image.paint(g);
        // Half-transparent white over black gives about 0x80 grey; the mask allows for rounding in
        // the low bits.
        assertEquals(0x808080, canvas.getRGB(0, 3) & 0xF0F0F0);
        assertEquals(0x0000FF, canvas.getRGB(4, 0) & 0xFFFFFF);
    }

    @Test
    public void boundsAndSizeErrors() {
        JImage image = sample();
        assertThrows(IndexOutOfBoundsException.class, () -> image.get(3, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> image.set(0, -1, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> image.getRectangle(2, 0, 2, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> image.setRectangle(0, 1, 1, 2, 0));
        assertThrows(IllegalArgumentException.class, () -> image.getRectangle(0, 0, -1, 1));
        assertThrows(IllegalArgumentException.class, () -> image.setChannel(4, new double[6]));
        assertThrows(IllegalArgumentException.class, () -> image.setChannel(JImage.RED, new float[5]));
        assertThrows(IllegalArgumentException.class, () -> image.getChannel(-1));
        assertThrows(IllegalArgumentException.class, () -> new JImage(0, 1));
        // The failed resize leaves the pixels as they were.
        assertThrows(IllegalArgumentException.class, () -> image.setPixelSize(2, -2));
        assertEquals(0xFF808080, image.get(2, 1));
        image.setPixelSize(1, 1);
        // A resize does not keep the old contents: the single pixel is 0.
        assertArrayEquals(new int[1], image.getPixels());
    }
}
