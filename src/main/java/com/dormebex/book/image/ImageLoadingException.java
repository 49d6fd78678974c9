package com.dormebex.book.image;

/** The exception which will be thrown if image loading fails */
public class ImageLoadingException extends Exception {
    /**
     * The message is the only detail carried. JImage.set copies the messages of other exceptions
     * into it.
     */
    public ImageLoadingException(String s) {
        super(s);
    }
};
