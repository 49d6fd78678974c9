package com.dormebex.book.quake;

import com.dormebex.book.quake.md3.AnimationCfg;
import com.dormebex.book.quake.md3.AnimationLoadingException;
import com.dormebex.book.quake.md3.MD3BodyPart;
import com.dormebex.book.quake.md3.MD3LoadingException;

import java.io.IOException;
import java.util.zip.ZipFile;

import javax.media.j3d.Switch;

/**
   This class represents an instance of a Quake 3 model.  Note that
   this class only contains the files associated with a Quake 3 model.
   It is not a scene graph for the model, it just contains all of the
   data necessary to create a scene graph.
*/

public class CharacterModel
{
  /**
     This is set to the filename of the pk3 that was loaded into this
     model.
  */
  private String filename;
  
  private String name;

  /**
     This is the animation.cfg file that is in the pk3.  It contains
     raw data on how all of the parts make up a complete character.
  */
  AnimationCfg			animationData;

  /**
     This is the MD3BodyPart for the head part of the model.
  */
  MD3BodyPart			head;

  /**
     This is the MD3BodyPart for the torso part of the model.
  */
  MD3BodyPart			torso;

  /**
     This is the MD3BodyPart for the legs part of the model.
  */
  MD3BodyPart			legs;

  /**
   * Create a new instance of a model given a filename that specifies
   * the location of the file to be loaded into the model.
   *
   * @param filename The filename on the disk to be loaded.
   * @exception IOException An IOexception occurred when the file specified
   * by name was opened.  This could mean
   * the file does not exist, is corrupted, etc.
   * Graphics3D only uses md3 models stored in
   * the pk3 file format.
   * @exception MD3LoadingException This is thrown when there is a problem
   * with the pk3 file  or the models it
   * contains.
   * @exception AnimationLoadingException This is thrown when there
   * is a problem with the pk3 file's animation.cfg
   * file.
   */
  public CharacterModel(String filename)
    throws IOException, MD3LoadingException, AnimationLoadingException {
    System.out.println("Loading " + filename);
    // The name is checked before the zip is opened, so a badly formed filename fails without
    // touching the disk.
    parseFilename(filename);
    ZipFile zipFile = new ZipFile(filename);

    try {
      System.out.println("  Head");
      // The torso and legs meshes are stored under the names "upper" and "lower".
      head = new MD3BodyPart(zipFile, name, "head");
      System.out.println("  Torso");
      torso = new MD3BodyPart(zipFile, name, "upper");
      System.out.println("  Legs");
      legs = new MD3BodyPart(zipFile, name, "lower");

      System.out.println("  Animation Data");
      animationData
        = new AnimationCfg(
        zipFile.getInputStream(
          zipFile.getEntry("models/players/" + name + "/animation.cfg")));

      // LEGS_TURN is the last animation line, so its legs first frame plus its frame count gives
      // the total leg frame count. For example, 180 + 9 = 189 must equal the legs bone frame
      // count.
      int legAnimationFrameCount =
        animationData.animation[AnimationCfg.LEGS_TURN].legsFirstFrameIndex
          + animationData.animation[AnimationCfg.LEGS_TURN].numFrames;
      if (legs.numBoneFrames != legAnimationFrameCount) {
        throw new MD3LoadingException(
          "Leg animation corrupted. "
            + "(Bone frames = "
            + legs.numBoneFrames
            + ", Animation frames = "
            + legAnimationFrameCount
            + ")");
      }
      // The torso bone frame count must equal the first torso frame of TORSO_STAND2 plus its frame
      // count.
      int torsoAnimationFrameCount =
        animationData.animation[AnimationCfg.TORSO_STAND2].torsoFirstFrameIndex
          + animationData.animation[AnimationCfg.TORSO_STAND2].numFrames;
      if (torso.numBoneFrames != torsoAnimationFrameCount) {
        throw new MD3LoadingException(
          "Torso animation corrupted. "
            + "(Bone frames = "
            + torso.numBoneFrames
            + ", Animation frames = "
            + torsoAnimationFrameCount
            + ")");
      }
      System.out.println("  Done");
    } finally {
      // Everything is read from the zip inside this constructor, so it is closed once loading
      // finishes or fails.
      zipFile.close();
      zipFile = null;
    }

  }

  /**
     Parse the filenames to extract the model name.
  */
  private void parseFilename(String name) {
    int i;

    // The ".pk3" test ignores case, but the "md3-" search below is case-sensitive.
    if (!name.toLowerCase().endsWith(".pk3")) {
      throw new IllegalArgumentException(
        "Filename must end with '.pk3'.  (filename = '" + name + "')");
    }
    filename = name;
    i = name.lastIndexOf("md3-");
    if (i < 0) {
      throw new IllegalArgumentException(
        "Filename must contain the sub-string 'md3-'.  "
          + "(filename = '"
          + name
          + "')");
    }
    // The model name is the text between the last "md3-" and the four-character extension. For
    // example, "md3-foo.pk3" gives "foo".
    this.name = name.substring(i + 4, name.length() - 4);
  }

  /**
     Get a single scene graph for this particular model.
     
     @return  A scene graph for the model instantiation.
  */
  CharacterSceneGraph getSceneGraph() {
    System.out.println(
      "Generating scene graph for " + name);
    System.out.print("  Head - ");
    Switch h = head.getSwitchNode();
    System.out.print("  Torso - ");
    Switch t = torso.getSwitchNode();
    System.out.print("  Legs - ");
    Switch l = legs.getSwitchNode();
    CharacterSceneGraph sceneGraph =
      new CharacterSceneGraph(h, t, l, this);

    System.out.println("  Done");
    return sceneGraph;
  }
  /**
     @return  The character name.
  */
  public String getName() {
    return name;
  }
}
