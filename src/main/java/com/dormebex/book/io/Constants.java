package com.dormebex.book.io;

/** Can be passed to BinaryInput and similar
    classes as a byteOrder value. 
    @see BinaryInput */
public class Constants {
    public static final int littleEndian = 1;
    public static final int bigEndian = 2;
}
