package com.dormebex.book.quake;

import javax.media.j3d.Node;

/**
   This class represents a scene graph for a Quake 3 model
   instantiated from a CharacterModel.
*/

public class Character
{
  /**
     The model from which this character was instantiated.
  */
  private CharacterModel model;
  
  /**
     The scene graph for the model.
  */
  private CharacterSceneGraph sceneGraph;


  /**
     Create a new scene graph that contains the model instantiation
     specified by model.
     
     @param model                  The model that is instantiated.
  */
  public Character(CharacterModel model)
  {
    // The scene graph is built once, here, from the model's body parts.
    this.model = model;
    sceneGraph = model.getSceneGraph();
  }


  /**
     Set the frames contained in the model instantiated by model.
     
     @param h      An integer specifying the frame for the head part of the
                   model.
     @param t      An integer specifying the frame for the torso part of the
                   model.
     @param l      An integer specifying the frame for the legs part of the
                   model.
  */
  public void setFrame(int h, int t, int l)
  {
    // Frame indices are checked by the scene graph, which throws IndexOutOfBoundsException for a
    // frame beyond a part's bone frame count.
    sceneGraph.setFrame(h,t,l);
  }


  /**
     @return  The root Java 3D Node for this character.  It can be
              inserted directly into a scene graph for rendering.
  */
  public Node getSceneGraph()
  {
    return sceneGraph.getRoot();
  }
}
