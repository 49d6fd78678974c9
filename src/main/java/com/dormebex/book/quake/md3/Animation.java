package com.dormebex.book.quake.md3;

import java.util.StringTokenizer;

/**
   This class represents an animation from the animation.cfg file
   that comes with Quake 3 character models.
*/
public class Animation
{
  
  /** The torso offset into the a scene graph node.*/
  public int torsoFirstFrameIndex;

  /** The legs offset into a scene graph node.*/
  public int legsFirstFrameIndex;

  /** The number of frames in the sequence.*/
  public int numFrames;

  /** For animations that are loops, these are highest looping frame
  */
  public int loopingFrames;

  /** The number of frames per second to display */
  public int framesPerSecond;

  
  /** This is one of the following:
   *                LEGS; TORSO; BOTH
   */
  public int whichPart;

  /**
     If whichPart is LEGS then this animation can be used for
     animating the legs part of a character.
  */
  public static final int LEGS = 1;
  
  /**
     If whichPart is TORSO then this animation can be used
     for animating the torso and head part of a character.
  */
  public static final int TORSO = 2;
  
  /**
     If whichPart is BOTH then this animation can be used
     for animating the legs, torso and head parts of a character.
     In other words, it is an animation for the whole character, not
     just a single part.
  */
  public static final int BOTH = 3;

  /**
     This table describes which of the LEGS, TORSO or BOTH was
     set for each of the indexes in the animation.
     It is used to set the whichPart instance variable.
  */
  private static final int[] partLUT =
  {BOTH,BOTH,BOTH,BOTH,BOTH,BOTH,    // BOTH DEATH 1, 2, and 3
   TORSO,TORSO,TORSO,TORSO,TORSO,TORSO,TORSO, // TORSO GESTURE, ATTACK, DROP, RAISE and STAND
   LEGS,LEGS,LEGS,LEGS,LEGS,LEGS,LEGS,LEGS,LEGS,LEGS,LEGS,LEGS};

  /**
     Construct an animation given the text from a line read from an
     animation.cfg file that came with a Quake 3 pk3 file.
     
     @param s  The string holding the data read from disk.
     @param legsOffset   The current value of legs frame offset, added
			 to the torso offset to get the legs offset.
     @param animationIndex  The index in the animation[] that the data
			    read from the file was stuffed into.  This is
			    only used to set the whichPart instance variable
			    of this animation.
  */
  public Animation(String s, int legsOffset, int animationIndex)
  {
    // "/" is a delimiter, so a trailing "// comment" on the line becomes extra tokens. Only the
    // first four tokens are read, so the rest is ignored.
    StringTokenizer parser = new StringTokenizer(s," \t\n\r\f/");
    // Tokens must be integers in this order: first frame, frame count, looping frames, frames per
    // second. A non-numeric token throws NumberFormatException, and fewer than four tokens throws
    // NoSuchElementException.
    torsoFirstFrameIndex = (new Integer(parser.nextToken())).intValue();
    // For example, a first frame of 100 with legsOffset -60 gives a legs first frame of 40.
    legsFirstFrameIndex = torsoFirstFrameIndex + legsOffset;
    numFrames = (new Integer(parser.nextToken())).intValue();
    loopingFrames = (new Integer(parser.nextToken())).intValue();
    framesPerSecond = (new Integer(parser.nextToken())).intValue();

    // The part is chosen only by the line's position in the file, not by anything in its text.
    whichPart = partLUT[animationIndex];
  }

}
