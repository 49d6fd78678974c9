package com.dormebex.book.quake;

import javax.media.j3d.Node;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;

/**
   This class represents a Quake 3 model that is suitable for rendering
   with a renderer.  The frames of each body part are selected through
   Switch nodes.
   
   Note that this class is intended only for use by the CharacterModel class,
   and only the getRoot method is intended to be used by objects outside
   of the com.dormebex.book.quake package.
*/

class CharacterSceneGraph
{
  TransformGroup root;
  TransformGroup head;
  TransformGroup torso;
  TransformGroup legs;

  Switch headSwitch;
  Switch torsoSwitch;
  Switch legsSwitch;

  CharacterModel		model;

  /**
     Create a scene graph given a head torso and leg Switch.

     @param h   The head mesh for the model.
     @param t   The torso mesh for the model.
     @param l   The legs mesh for the model.
     @param model  The CharacterModel instance that from which these
                switchs were retrieved.  This is only used for
		error checking in setFrame() and for generating
		the toString method.
  */
  CharacterSceneGraph(Switch h, Switch t, Switch l,
		      CharacterModel model)
  {
    // Java 3D cannot set capability bits once a node is live or compiled. Switch write access must
    // be granted here so setWhichChild() can change frames while rendering.
    h.setCapability(Switch.ALLOW_SWITCH_WRITE);
    t.setCapability(Switch.ALLOW_SWITCH_WRITE);
    l.setCapability(Switch.ALLOW_SWITCH_WRITE);

    headSwitch = h;
    torsoSwitch = t;
    legsSwitch = l;

    // Each part is wrapped in its own TransformGroup with transform writes allowed, so the part
    // can be positioned independently at run time.
    head = new TransformGroup();
    head.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    head.addChild(h);

    torso = new TransformGroup();
    torso.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    torso.addChild(t);

    legs = new TransformGroup();
    legs.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    legs.addChild(l);

    this.model = model;

    root = new TransformGroup();
    root.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    root.addChild(head);
    root.addChild(torso);
    root.addChild(legs);

  }


  /**
     Selects which frame of each body part is displayed by setting
     the child of the corresponding Switch node.
     
     @param h      The frame for the head part of the model.
     @param t      The frame for the torso part of the model.
     @param l      The frame for the legs part of the model.
  */
  void setFrame(int h, int t, int l)
  {
    // All three indices are checked before any Switch changes. A bad index leaves every part on
    // its previous frame. Only the upper bound is tested.
    if (h>=model.head.numBoneFrames)
      throw new IndexOutOfBoundsException("Index out of bounds. " +
					    "(h = "+h+", " +
					    "numFrames = "+model.head.numBoneFrames+")");
    if (t>=model.torso.numBoneFrames)
      throw new IndexOutOfBoundsException("Index out of bounds. " +
					    "(t = "+t+", " +
					    "numFrames = "+model.torso.numBoneFrames+")");
    if (l>=model.legs.numBoneFrames)
      throw new IndexOutOfBoundsException("Index out of bounds. " +
					    "(l = "+l+", " +
					    "numFrames = "+model.legs.numBoneFrames+")");

    headSwitch.setWhichChild(h);
    torsoSwitch.setWhichChild(t);
    legsSwitch.setWhichChild(l);

  }

  /**
     Get the root node for this scene graph;
     
     @return  The root TransformGroup for this scene graph.
  */
  Node getRoot() {
    return root;
  }

  /**
     The string represents the class of the instance and the name
     of the model for which the scene graph was generated.
  */
  @Override
  public String toString()
  {
    return "CharacterSceneGraph for "+model.getName();
  }


}
