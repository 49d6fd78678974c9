package com.dormebex.book.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads integers, floats and strings from binary data held in memory,
    in the byte order given by <CODE>byteOrder</CODE>.  Positions are
    relative to the start of the data; reading past its end throws an
    IndexOutOfBoundsException.
    @see Constants */
public class BinaryInput {

    /** Constants.littleEndian or Constants.bigEndian */
    public int byteOrder = Constants.littleEndian;

    private byte[] data;
    private int offset;
    private int length;
    private int position = 0;

    /** Reads the whole file. */
    public BinaryInput(String filename) throws FileNotFoundException, IOException {
        this(readAll(new FileInputStream(filename)));
    }

    /** Reads the whole resource at the URL. */
    public BinaryInput(URL url) throws IOException {
        this(readAll(url.openStream()));
    }

    /** Reads the stream to its end. */
    public BinaryInput(InputStream s) throws IOException {
        this(s.readAllBytes());
    }

    private BinaryInput(byte[] data) {
        this(data, 0, data.length);
    }

    /** Reads <CODE>length</CODE> bytes of the array, starting at <CODE>offset</CODE>. No copy is made. */
    public BinaryInput(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    private static byte[] readAll(InputStream s) throws IOException {
        try (s) {
            return s.readAllBytes();
        }
    }

    /** Moves past n bytes and returns the index in data of the first one. */
    private int advance(int n) {
        if ((position < 0) || (length - position < n)) {
            throw new IndexOutOfBoundsException("Cannot read " + n + " bytes at position " +
                                                position + " (length = " + length + ")");
        }
        position += n;
        return offset + position - n;
    }

    private long readUnsigned(int n) {
        int index = advance(n);
        long value = 0;
        for (int i = 0; i < n; ++i) {
            int b = (byteOrder == Constants.bigEndian) ? data[index + i] : data[index + n - 1 - i];
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public int readUInt8() {
        return (int) readUnsigned(1);
    }

    /** Signed 16-bit integer */
    public int readInt16() {
        return (short) readUnsigned(2);
    }

    /** Signed 32-bit integer */
    public int readInt32() {
        return (int) readUnsigned(4);
    }

    public long readUInt32() {
        return readUnsigned(4);
    }

    /** IEEE 754 single precision */
    public float readFloat32() {
        return Float.intBitsToFloat(readInt32());
    }

    /** Reads n bytes as characters; NULs are kept. */
    public String readString(int n) {
        return new String(data, advance(n), n, StandardCharsets.ISO_8859_1);
    }

    public void skip(int n) {
        advance(n);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
