package com.dormebex.book.io;

/** Token types and comment and string delimiters for tokenizing text.
 */
public class TextInput {

    /** One of the token types */
    public static final int SYMBOL = 1;

    /** One of the token types */
    public static final int STRING = 2;

    /** One of the token types */
    public static final int IDENTIFIER = 3;

    /** One of the token types */
    public static final int DOUBLE = 4;

    /** One of the token types */
    public static final int LONG = 5;


    /** The raw data for this source. */
    private char[] data;


    private String beginComment = "/*";
    private String endComment = "*/";
    private String beginSingleLineComment = "//";
    private String beginString = "\"";
    private String endString = "\"";

    /** Used for quickly identifying character types. */
    private boolean[] isSymbol = new boolean[255];
}
