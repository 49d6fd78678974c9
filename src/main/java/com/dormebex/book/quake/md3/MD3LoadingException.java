/*
 * Thrown by MD3BodyPart when texture loading or data checks fail.
 */
package com.dormebex.book.quake.md3;

public class MD3LoadingException extends Exception 
{

    public MD3LoadingException(String message)
    {
        super(message);
    }


}
