/*
 * Checks BinaryInput's reads of each width in both byte orders against one 12-byte array, and
 * checks that reading past the end throws. Positions are relative to the offset the array view was
 * given.
 */
package com.dormebex.book.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class BinaryInputTest {
    private static final byte[] DATA = {
        0, (byte) 0xFE, (byte) 0xFF, 0x3F, (byte) 0x80, 0, 0, (byte) 0x80, 'I', 'D', 0, 'x'
    };

    @Test
    public void readsInBothByteOrders() throws Exception {
        BinaryInput in = new BinaryInput(DATA, 1, DATA.length - 1);
        assertEquals(0xFE, in.readUInt8());
        // With an offset of 1 the bytes are FE FF 3F 80 00 00 80 and so on. Little-endian FF 3F
        // gives 0x3FFF, 80 00 gives 0x80, and 00 80 gives 0x8000, read as -0x8000.
        assertEquals(0x3FFF, in.readInt16());
        assertEquals(0x80, in.readInt16());
        assertEquals(-0x8000, in.readInt16());
        assertEquals("ID\0x", in.readString(4));
        in.setPosition(0);
        in.byteOrder = Constants.bigEndian;
        // Back at position 0, big-endian FE FF is 0xFEFF, which as a signed 16-bit value is
        // -0x101; the next four bytes, 3F 80 00 00, are 1.0f.
        assertEquals(-0x101, in.readInt16());
        assertEquals(1.0f, in.readFloat32(), 0);

        BinaryInput stream = new BinaryInput(new ByteArrayInputStream(DATA));
        stream.setPosition(4);
        // Bytes 4 to 7 are 80 00 00 80, the same in either order. As a signed int this is
        // negative; readUInt32 returns it as a positive long.
        assertEquals(0x80000080, stream.readInt32());
        stream.setPosition(4);
        assertEquals(0x80000080L, stream.readUInt32());
        stream.setPosition(3);
        // From position 3, the bytes 3F 80 00 00 read little-endian as 0x803F and big-endian as
        // 0x3F800000.
        assertEquals(0x803F, stream.readInt32());
        stream.setPosition(3);
        stream.byteOrder = Constants.bigEndian;
        assertEquals(0x3F800000, stream.readInt32());
        assertEquals(7, stream.getPosition());
    }

    @Test
    public void readingPastTheEndThrows() {
        // The view covers only 'I', 'D' and the NUL.
        BinaryInput in = new BinaryInput(DATA, 8, 3);
        in.skip(2);
        assertThrows(IndexOutOfBoundsException.class, () -> in.readInt16());
        // The failed 2-byte read leaves the position where it was, so the single remaining byte
        // can still be read.
        assertEquals(2, in.getPosition());
        assertEquals('\0', in.readString(1).charAt(0));
        assertThrows(IndexOutOfBoundsException.class, () -> in.readUInt8());
        assertThrows(IndexOutOfBoundsException.class, () -> in.skip(1));
    }
}
