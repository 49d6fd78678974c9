package com.dormebex.book.quake.md3;

/**
   Exceptions of this class are thrown when there are problems
   with the animation.cfg file in a Quake 3 model.
*/
public class AnimationLoadingException extends Exception
{
  /**
   * The message is shown as given, and may contain the offending line from the file.
   */
  public AnimationLoadingException(String message)
  {
    super(message);
  }
}
