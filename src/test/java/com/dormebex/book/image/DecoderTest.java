/*
 * Builds TGA and Sun raster files in memory and checks that JImage decodes them, chosen by file
 * extension, back to the same 3 by 2 pixels. Error cases check the text of each
 * ImageLoadingException. The tga and ra builders share PIXELS with the assertions, so a change to
 * one must keep the expected arrays in step.
 */
package com.dormebex.book.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

/** TGA and Sun RA decoding through JImage, from data the tests write. */
public class DecoderTest {
    /** 3 x 2, top row first, as JImage stores them. */
    static final int[] PIXELS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF102030, 0xFFFFFFFF, 0xFF000000};

    /** A type-2 TGA of PIXELS with a 2-byte ID field, rows stored bottom-up. */
    static byte[] tga(int type, int width, int height, int depth) {
        // The 18-byte header plus the 2-byte ID field plus room for 6 pixels of 4 bytes. At depth
        // 24 the last 6 bytes stay zero.
        ByteBuffer b = ByteBuffer.allocate(20 + 6 * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 0 is the ID length (2) and byte 1 is the colour-map type (0); the 9 zero bytes fill
        // the map specification and the image origin.
        b.put((byte) 2).put((byte) 0).put((byte) type).put(new byte[9]);
        b.putShort((short) width).putShort((short) height).put((byte) depth).put((byte) 0);
        b.put((byte) 'i').put((byte) 'd');
        for (int row = 1; row >= 0; --row) {
            for (int col = 0; col < 3; ++col) {
                int p = PIXELS[col + 3 * row];
                // Pixels are stored blue, green, red.
                b.put((byte) p).put((byte) (p >> 8)).put((byte) (p >> 16));
                if (depth == 32) {
                    // Alpha is written as 0x7F, yet the test expects 0xFF, so the stored alpha at
                    // depth 32 is not carried into the image.
                    b.put((byte) 0x7F);
                }
            }
        }
        return b.array();
    }

    static JImage load(byte[] data, String ext) throws Exception {
        return new JImage(new ByteArrayInputStream(data), ext);
    }

    @Test
    public void tgaRowsAreStoredBottomUp() throws Exception {
        JImage image = load(tga(2, 3, 2, 24), "tga");
        assertEquals(3, image.getPixelWidth());
        assertArrayEquals(PIXELS, image.getPixels());
        // The extension is matched without regard to case.
        assertArrayEquals(PIXELS, load(tga(2, 3, 2, 32), "TGA").getPixels());

        File file = File.createTempFile("decoder", ".tga");
        file.deleteOnExit();
        Files.write(file.toPath(), tga(2, 3, 2, 24));
        assertArrayEquals(PIXELS, new JImage(file.getPath()).getPixels());
    }

    @Test
    public void tgaErrors() {
        assertLoadFails(tga(10, 3, 2, 24), "tga", "type 10");
        assertLoadFails(tga(2, 3, 2, 16), "tga", "color depth of 16");
        assertLoadFails(tga(2, 0, 2, 24), "tga", "width = 0");
        assertLoadFails(tga(2, 3, -2, 24), "tga", "height = -2");
        // An unknown extension fails with a message quoting it.
        assertLoadFails(new byte[0], "bmp", "'bmp'");
    }

    static void assertLoadFails(byte[] data, String ext, String message) {
        ImageLoadingException e = assertThrows(ImageLoadingException.class, () -> load(data, ext));
        assertTrue(e.getMessage(), e.getMessage().contains(message));
    }

    /** A Sun raster of PIXELS; a depth of 8 stores a palette of red, green and blue arrays. */
    static byte[] ra(long magic, int depth, int type) {
        // Each row holds 3 pixels, rounded up to an even byte count: depth 8 gives 3 then 4, depth
        // 24 gives 9 then 10, and depth 32 gives 12.
        int rowBytes = (3 * depth / 8 + 1) & ~1;
        int mapLength = depth == 8 ? 3 * 6 : 0;
        ByteBuffer b = ByteBuffer.allocate(32 + mapLength + 2 * rowBytes);
        // The header is 8 big-endian ints: magic, width 3, height 2, depth, data length, type, map
        // type and map length.
        b.putInt((int) magic).putInt(3).putInt(2).putInt(depth).putInt(2 * rowBytes).putInt(type);
        b.putInt(depth == 8 ? 1 : 0).putInt(mapLength);
        for (int shift = 16; shift >= 0 && depth == 8; shift -= 8) {
            for (int p : PIXELS) {
                b.put((byte) (p >> shift));
            }
        }
        for (int row = 0; row < 2; ++row) {
            int start = b.position();
            for (int col = 0; col < 3; ++col) {
                int p = PIXELS[col + 3 * row];
                if (depth == 8) {
                    // At depth 8 each byte is an index into the palette, equal to the pixel's
                    // place in PIXELS.
                    b.put((byte) (col + 3 * row));
                    continue;
                }
                if (depth == 32) {
                    b.put((byte) 0);
                }
                if (type == 3) {
                    // Type 3 stores red, green, blue; the other types store blue, green, red.
                    b.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p);
                } else {
                    b.put((byte) p).put((byte) (p >> 8)).put((byte) (p >> 16));
                }
            }
            // Skips the padding byte that evens out the row.
            b.position(start + rowBytes);
        }
        return b.array();
    }

    @Test
    public void sunRasterDepthsAndLayouts() throws Exception {
        assertArrayEquals(PIXELS, load(ra(0x59a66a95L, 8, 1), "ra").getPixels());
        assertArrayEquals(PIXELS, load(ra(0x59a66a95L, 24, 1), "ra").getPixels());
        assertArrayEquals(PIXELS, load(ra(0x59a66a95L, 24, 3), "ra").getPixels());
        assertArrayEquals(PIXELS, load(ra(0x59a66a95L, 32, 1), "ra").getPixels());
        assertArrayEquals(PIXELS, load(ra(0x59a66a95L, 32, 3), "ra").getPixels());
        // 8 bits with no colour map: grey levels.
        ByteBuffer grey = ByteBuffer.allocate(34).putInt(0x59a66a95).putInt(2).putInt(1).putInt(8).putInt(2).putInt(1);
        grey.putInt(0).putInt(0).put((byte) 0).put((byte) 0x80);
        // Width 2, height 1, no map: the byte values 0 and 0x80 become grey pixels of those
        // levels.
        assertArrayEquals(new int[] {0xFF000000, 0xFF808080}, load(grey.array(), "ra").getPixels());
    }

    @Test
    public void sunRasterErrors() {
        assertLoadFails(ra(0x12345678L, 24, 1), "ra", "magic number");
        // Type 2 is refused with a message about RL encoding.
        assertLoadFails(ra(0x59a66a95L, 24, 2), "ra", "RL encoded");
        byte[] badIndex = ra(0x59a66a95L, 8, 1);
        // The last row's bytes are indices 3, 4, 5 and a pad, so this overwrites the 5 with 6, one
        // past the six-entry palette.
        badIndex[badIndex.length - 2] = 6;
        assertLoadFails(badIndex, "ra", "index = 6");
    }
}
