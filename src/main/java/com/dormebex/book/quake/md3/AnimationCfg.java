package com.dormebex.book.quake.md3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.vecmath.Point3d;

/**
   This class represents the data stored in the animation.cfg file
   that comes with Quake 3 character models.  It uses the
   animation.cfg file to allow frames to be sequenced to make
   an animation.
*/
public class AnimationCfg
{
  /** The gender of the character.*/
  public char			sex;

  /** The head offset within an animation mesh.*/
  public Point3d		headOffset;
  
  /** The type of footstep sound to use.*/
  public String footsteps;

  /*
     Indices into animation[], in the order the animation lines
     appear in animation.cfg.
  */
  public static final int BOTH_DEATH1 =0;
  public static final int BOTH_DEAD1 =1;
  public static final int BOTH_DEATH2 =2;
  public static final int BOTH_DEAD2 =3;
  public static final int BOTH_DEATH3 =4;
  public static final int BOTH_DEAD3 =5;

  public static final int TORSO_GESTURE =6;
  public static final int TORSO_ATTACK =7;
  public static final int TORSO_ATTACK2 =8;
  public static final int TORSO_DROP =9;
  public static final int TORSO_RAISE =10;

  public static final int TORSO_STAND =11;
  public static final int TORSO_STAND2 =12;

  public static final int LEGS_WALKCR =13;
  public static final int LEGS_WALK =14;
  public static final int LEGS_RUN =15;
  public static final int LEGS_BACK =16;
  public static final int LEGS_SWIM =17;

  public static final int LEGS_JUMP =18;
  public static final int LEGS_LAND =19;
  public static final int LEGS_JUMPB =20;
  public static final int LEGS_LANDB =21;

  public static final int LEGS_IDLE =22;
  public static final int LEGS_IDLECR =23;

  public static final int LEGS_TURN =24;
  
  /** holds the animation data */
  public Animation[] animation;

  /**
     Create an animation data object from an input steam, usually
     one obtained from the animation.cfg entry of a pk3 file.
      
     @param stream  The input stream to be read to load the animations.
     @exception IOException               This exception may
     					  be thrown if the stream is corrupted.
     @exception AnimationLoadingException This exception may be
    					  thrown if there is a problem with
                                          the data in the stream.  It may
                                          not be in the correct format.
  */
  public AnimationCfg(InputStream stream)
    throws IOException, AnimationLoadingException
  {
    // Lines are read in file order. That order decides which constant each animation line is
    // stored under.
    BufferedReader lr =
      new BufferedReader(new InputStreamReader(stream));

    // Holds the animation lines up to LEGS_TURN; a 26th line is rejected below.
    animation = new Animation[25+1];
    int currentAnimation = -1;

    String s;
    int torsoGestureFrame = -1;
    int legsOffset = 0;

    s = lr.readLine();
    while (s != null) {
      s = s.trim();
      // Blank lines and whole-line "//" comments are skipped after trimming, so indented comments
      // are skipped too.
      if (s.equals("")) {
        s = lr.readLine();
        continue; // blank line
      }
      if (s.startsWith("//")) {
        s = lr.readLine();
        continue; // comment
      }
      if (s.startsWith("sex")) {
        StringTokenizer parser = new StringTokenizer(s," \t\n\r\f/");
        parser.nextToken();
        // Only the first character of the value is kept.
        sex = parser.nextToken().charAt(0);
      } else if (s.startsWith("headoffset")) {
        StringTokenizer parser = new StringTokenizer(s," \t\n\r\f/");
        parser.nextToken();
        headOffset =
	  new Point3d((new Float(parser.nextToken())).floatValue(), 
		(new Float(parser.nextToken())).floatValue(), 
		(new Float(parser.nextToken())).floatValue());
      } else if (s.startsWith("footsteps")) {
        StringTokenizer parser = new StringTokenizer(s," \t\n\r\f/");
        parser.nextToken();
	
	// The value is lowercased before the check, so any letter case is accepted and the stored
	// value is always lowercase.
	footsteps = parser.nextToken().trim().toLowerCase();
	if (!footsteps.equals("default") &&
	    !footsteps.equals("normal") &&
	    !footsteps.equals("boot") &&
	    !footsteps.equals("flesh") &&
	    !footsteps.equals("mech") &&
	    !footsteps.equals("energy")) {
	  throw new AnimationLoadingException(
	    "Bad footsteps value in animation.cfg\n'"+footsteps+"'");
	}
      } else { // grab the animation data
	// an animation line must start with a digit
        if (!isDigit(s.charAt(0))) {
          throw new AnimationLoadingException(
	    "Unexpected line syntax in animation.cfg\n'"+s+"'");
        }
        currentAnimation++;
	if (currentAnimation>LEGS_TURN) {
	  throw new AnimationLoadingException("Too many animation lines");
	}


	// push animation data into the animations array.
	Animation animation =
          new Animation(s, legsOffset, currentAnimation);
        this.animation[currentAnimation]=animation;


        // The legs animations use a frame offset relative to the torso gesture frame.
	switch (currentAnimation) {
	  case TORSO_GESTURE:
	    torsoGestureFrame = animation.torsoFirstFrameIndex;
	    break;
	  // lower.md3 holds the BOTH frames and then the legs frames, with no torso-only frames
	  // between them, so LEGS_WALKCR's legs frames start at TORSO_GESTURE's first frame and this
	  // offset is added to every later legs line. For example, gesture 90 and walkcr 153 give
	  // -63, so walkcr's legs first frame becomes 153 - 63 = 90. If no gesture line came first,
	  // torsoGestureFrame is still -1.
	  case LEGS_WALKCR:
            legsOffset =
	      torsoGestureFrame - animation.torsoFirstFrameIndex;
	    animation.legsFirstFrameIndex += legsOffset;
	    break;
	}
      }
      
      // read the next line
      s = lr.readLine();
    }
    // The stream is closed here only if every line parses; an exception leaves it open.
    stream.close();
  }
  
  private boolean isDigit(char c) {
    return ((c>='0')&&(c<='9'));
  }

 
}
