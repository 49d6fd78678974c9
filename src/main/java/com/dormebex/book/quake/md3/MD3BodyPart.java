/*
 * Loads one body part of a player model from a pk3 zip. The constructor reads the .md3 geometry
 * and the matching _default.skin entry, then decodes the first .tga the skin names into a Java 3D
 * texture. load then fills the mesh and bone-frame arrays through readMesh, readBoneFrame and
 * readTag, remapping every position and orientation from the file's axes into Java 3D axes as it
 * reads. getSwitchNode turns the loaded arrays into a Switch holding one Group per animation
 * frame, so it is only usable after construction has finished.
 */
package com.dormebex.book.quake.md3;

import com.dormebex.book.image.ImageLoadingException;
import com.dormebex.book.image.JImage;
import com.dormebex.book.io.BinaryInput;
import com.dormebex.book.j3d.Convert;
import com.dormebex.book.texture.ImageTexture;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.media.j3d.Appearance;
import javax.media.j3d.Group;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3f;

/**
 *  Loads a MD3 model body part. The model is loaded from a zip of QIII files.
 */
public class MD3BodyPart
{
  /* members */
  public int numMeshes;
  /**
   * Counts come from the file header in load; each is checked to be non-negative and sizes the
   * matching array.
   */
  public int numTags;
  public int numBoneFrames;
  /**
   * One entry per mesh; load requires every mesh to have as many frames as mesh 0, which
   * getSwitchNode relies on when it indexes mesh[i].frame[f].
   */
  public MD3Mesh[] mesh;
  /**
   * One entry per bone frame, each later given numTags tags.
   */
  public MD3BoneFrame[] boneFrame;
  public String modelName;
  public String section;

  /**
   * Set by getTexture and shared by every shape getSwitchNode builds.
   */
  public Texture2D texture;

  /* constructor */
  /**
   *  Constructor for the MD3BodyPart class
   *
   *  @param PK3       the model .pk3 Zip file
   *  @param modName   the name of the model
   *  @param secName   the type of the part to load
   *
   */
  public MD3BodyPart(ZipFile     PK3, 
                     String      modName, 
                     String      secName) throws MD3LoadingException,
                                                 IOException
  {
    // The geometry entry is opened first, so a missing .md3 fails with FileNotFoundException
    // before the skin is looked at; the stream stays open until load has read it.
    InputStream byteStream = 
      getZipInputStream(PK3, 
                        "models/players/" + 
                        modName + "/" + 
                        secName + 
                        ".md3");
    
    section = secName;
    modelName = modName;

    // try to figure out the texture image file
    // the information isn't stored in the .md3
    try
    {
      InputStream streamReader = 
        getZipInputStream(PK3, 
                          "models/players/" + 
                          modName + "/" + 
                          secName + 
                          "_default.skin");

      BufferedReader lineReader = new BufferedReader(new InputStreamReader(streamReader));
      StreamTokenizer tokenizer = new StreamTokenizer(lineReader);

      tokenizer.resetSyntax();
      // Every character up to 0xFF is a word character except space, tab, comma, CR and LF, so a
      // skin line of the form name,path.tga splits into the tokens name and path.tga.
      tokenizer.wordChars(0, 0xFF);
      tokenizer.whitespaceChars(' ',' ');
      tokenizer.whitespaceChars('\t','\t');
      tokenizer.whitespaceChars(',',',');
      tokenizer.whitespaceChars('\r','\r');
      tokenizer.whitespaceChars('\n','\n');

      String textureFile = null;

      // find first token ending with .tga
      while ((-1 != tokenizer.nextToken()) && 
             (textureFile == null))
        if (tokenizer.sval.toLowerCase().endsWith(".tga"))
        {
          // The suffix test ignores case, so a name ending in .TGA also matches; the loop ends at
          // end of input or once a name is found.
          textureFile = tokenizer.sval;
        }

      streamReader.close();
      streamReader = null;
      lineReader = null;
      tokenizer = null;

      // getTexture also assigns the texture field itself.
      texture = 
        getTexture(PK3, textureFile);
    } catch (Exception e)
    {
      System.out.println("Error while loading texture: " + e);
      e.printStackTrace(System.out);
      
      // Any failure while finding or decoding the texture is printed and rethrown as
      // MD3LoadingException, so construction does not finish without a texture.
      throw new MD3LoadingException("Error while loading texture: " + e);
    }

    // load seeks within this input by the offsets in the header, so it needs the whole .md3 entry.
    load (new BinaryInput (byteStream));
    byteStream.close();
  }


  /* general methods */

  public Switch getSwitchNode()
  {
    // Child 0, the first animation frame, is shown at first; another frame is shown by changing
    // the Switch's selected child.
    Switch switchNode = new Switch (0);

    // One Appearance is shared by all shapes of all frames, so changing it affects the whole part.
    Appearance appearance = new Appearance();

    appearance.setTexture(texture);

    // White ambient and diffuse, no emission, grey specular and shininess 24; with MODULATE below,
    // the texture colour is multiplied by this lit colour.
    Material material = 
      new Material(new Color3f(1.f, 1.f, 1.f),
		   new Color3f(0.0f, 0.0f, 0.0f),
		   new Color3f(1.f, 1.f, 1.f),
		   new Color3f(0.4f, 0.4f, 0.4f),
		   24.0F);
    material.setLightingEnable(true);
    appearance.setMaterial(material);

    TextureAttributes att = new TextureAttributes();
    att.setTextureMode(TextureAttributes.MODULATE);
    appearance.setTextureAttributes(att);

    System.out.println("" + mesh[0].frame.length + 
                       " frames");

    // The frame count of mesh 0 stands for all meshes, which load has checked.
    for (int f = 0; f < mesh[0].frame.length; f++)
    {
      Group frameGroup = new Group();

      for (int i = 0; i < numMeshes; i++)
      {
        // The vertex count comes from the current frame, while texture coordinates belong to the
        // mesh and are shared by all frames under the same vertex number.
        int n_vertexes   = mesh[i].frame[f].vertex.length;
        int n_tris       = mesh[i].triangle.length;

        /* create triangle array */
        IndexedTriangleArray tris = new IndexedTriangleArray(Math.max (n_vertexes,
                                                                       n_tris), 
                                                             (IndexedTriangleArray.COORDINATES | 
                                                              IndexedTriangleArray.TEXTURE_COORDINATE_2 |
                                                              IndexedTriangleArray.NORMALS),
                                                             n_tris*3);
        /* accumulated per-vertex normals */
        Vector3f[] normal     = new Vector3f[n_vertexes];

        /* set array items */
        for (int j = 0; j < n_vertexes; j++)
        {
          /* vertex */
          tris.setCoordinate (j, 
                              new Point3d ( mesh[i].frame[f].vertex[j].x, 
                                            mesh[i].frame[f].vertex[j].y, 
                                            mesh[i].frame[f].vertex[j].z ));
          /* texture coordinate */
          tris.setTextureCoordinate (0, 
                                     j, 
                                     new TexCoord2f (mesh[i].textureCoordinate[j].u, 
                                                     mesh[i].textureCoordinate[j].v));

          // Each normal starts at zero and collects the unit normals of every triangle touching
          // the vertex.
          normal[j] = new Vector3f();
        }

        for (int j = 0; j < n_tris; j++)
        {
          MD3Triangle tr = mesh[i].triangle[j];

          int p0_index = tr.vertex0;
          int p1_index = tr.vertex1;
          int p2_index = tr.vertex2;
    
          // Coordinate, texture coordinate and normal indices all use the file's vertex index,
          // since the mesh stores one of each per vertex.
          tris.setCoordinateIndex     (j*3+0, p0_index);
          tris.setCoordinateIndex     (j*3+1, p1_index);
          tris.setCoordinateIndex     (j*3+2, p2_index);
                
          tris.setTextureCoordinateIndex  (0, j*3+0, p0_index);
          tris.setTextureCoordinateIndex  (0, j*3+1, p1_index);
          tris.setTextureCoordinateIndex  (0, j*3+2, p2_index);

          tris.setNormalIndex         (j*3+0, p0_index);
          tris.setNormalIndex         (j*3+1, p1_index);
          tris.setNormalIndex         (j*3+2, p2_index);

          MD3Vertex p0 = mesh[i].frame[f].vertex[p0_index];
          MD3Vertex p1 = mesh[i].frame[f].vertex[p1_index];
          MD3Vertex p2 = mesh[i].frame[f].vertex[p2_index];

          Vector3f p0_vec = new Vector3f(p0.x, 
                                         p0.y, 
                                         p0.z);
          Vector3f p1_vec = new Vector3f(p1.x, 
                                         p1.y, 
                                         p1.z);
          Vector3f p2_vec = new Vector3f(p2.x, 
                                         p2.y, 
                                         p2.z);

          // The face normal is (p1-p0) × (p2-p0), so its direction follows the triangle's winding;
          // readMesh stores the indices in reverse order, which decides which side this normal
          // faces.
          Vector3f vA = new Vector3f();
          vA.sub(p1_vec, p0_vec);

          Vector3f vB = new Vector3f();
          vB.sub(p2_vec, p0_vec);

          Vector3f triNormal = new Vector3f();
          triNormal.cross(vA, vB);
          // Normalizing before accumulation weights each touching triangle equally, whatever its
          // area.
          triNormal.normalize();

          normal[p0_index].add(triNormal);
          normal[p1_index].add(triNormal);
          normal[p2_index].add(triNormal);
        }

        // A vertex shared by faces with normals (0,1,0) and (1,0,0) sums to (1,1,0) and ends as
        // about (0.707,0.707,0).
        for (int j = 0; j < n_vertexes; j++)
        {
          normal[j].normalize();
          tris.setNormal (j, normal[j]);
        }

        // One Shape3D per mesh goes into this frame's Group, so each Group's index in the Switch
        // equals its frame index.
        Shape3D s3d = new Shape3D (tris, appearance);
      
        frameGroup.addChild (s3d);
      }

      switchNode.addChild (frameGroup);
    }


    return switchNode;
  }

  /**
   * Decodes the named entry as a TGA image, converts it through ImageTexture into a Java 3D
   * Texture2D, stores it in the texture field and returns it.
   */
  private Texture2D getTexture(ZipFile PK3, String filename)
    throws IOException, ImageLoadingException
  {
    InputStream byteStream = 
      getZipInputStream(PK3, 
                        filename);

    JImage jTex = new JImage (byteStream, "TGA");
    byteStream.close();
    ImageTexture vspTex = new ImageTexture (jTex, 
                                            0);
    texture = Convert.toJavaTexture2D (vspTex);

    return texture;
  }

  /* load methods */
  private void load (BinaryInput data)
    throws MD3LoadingException
  {
    // Reads the header from the start of the data, then jumps to the mesh, bone-frame and tag
    // blocks by their header offsets, so their order in the file does not matter.
    data.setPosition (0);

    String ident = data.readString (4);
    // must be "IDP3"
    if (!ident.equals ("IDP3"))
      throw new MD3LoadingException ("Invalid data format");

    int version = data.readInt32(); // should be 15

    if (version != 0x0f)
      throw new MD3LoadingException ("Unsupported version (" + version + ")");

    data.skip (64+4);

    // read header stuff
    numBoneFrames             = checkCount (data.readInt32());
    // Counts follow the header's order: bone frames, tags, meshes.
    numTags                   = checkCount (data.readInt32());
    numMeshes                 = checkCount (data.readInt32());
    data.readInt32();         // max skins, unused
    // These offsets are absolute positions in the .md3 data; checkOffset here only rejects
    // negative values.
    int boneFrameOffset       = checkOffset (data.readInt32());
    int tagOffset             = checkOffset (data.readInt32());
    int meshOffset            = checkOffset (data.readInt32());
    data.readInt32();         // file size, unused

    data.setPosition (meshOffset);

    // read meshes
    mesh = new MD3Mesh[numMeshes];
    for (int i = 0; i < numMeshes; i++)
    {
      mesh[i] = readMesh (data);

      // A mesh whose frame count differs from mesh 0 makes the whole file rejected.
      if (mesh[i].frame.length != mesh[0].frame.length)
        throw new MD3LoadingException ("Invalid data format");
    }

    data.setPosition (boneFrameOffset);

    // read bone frames (with tags)
    boneFrame = new MD3BoneFrame[numBoneFrames];
    for (int i = 0; i < numBoneFrames; i++)
      boneFrame[i] = readBoneFrame (data);

    // Tags are stored as numTags consecutive records for each bone frame in turn, so frame i's tag
    // j is record i*numTags+j.
    data.setPosition (tagOffset);

    // reads tags for each bone frame
    for (int i = 0; i < numBoneFrames; i++)
    {
      // The tag array is attached here because readBoneFrame reads no tags.
      boneFrame[i].tag = new MD3Tag[numTags];

      for (int j = 0; j < numTags; j++)
      {
        boneFrame[i].tag[j] = readTag (data);
      }
    }
  }

  /**
   * Reads one mesh starting at the current position; every section offset in its header is
   * relative to that start, mesh_pos.
   */
  private MD3Mesh readMesh (BinaryInput data)
    throws MD3LoadingException 
  {
    MD3Mesh mesh = new MD3Mesh();
    int mesh_pos = data.getPosition();

    String ident = data.readString (4);
    // must be "IDP3"
    if (!ident.equals ("IDP3"))
      throw new MD3LoadingException ("Invalid data format");

    data.skip (64+4);

    // reads header
    int numFrames       = checkCount (data.readInt32());
    int numTextures     = checkCount (data.readInt32());
    int numVertices     = checkCount (data.readInt32());
    int numTriangles    = checkCount (data.readInt32());
    // Passing mesh_pos makes checkOffset also reject offsets whose sum with mesh_pos would pass
    // Integer.MAX_VALUE.
    int triangleStart   = checkOffset (mesh_pos, data.readInt32());
    int headerSize      = checkOffset (mesh_pos, data.readInt32());
    int textureCoordinateStart  = checkOffset (mesh_pos, data.readInt32());
    int frameStart      = checkOffset (mesh_pos, data.readInt32());
    int meshSize        = checkOffset (mesh_pos, data.readInt32());

    // read vertices
    data.setPosition (mesh_pos + frameStart);
    mesh.frame = new MD3Frame[numFrames];

    for (int i = 0; i < numFrames; i++)
    {
      mesh.frame[i] = new MD3Frame();
      mesh.frame[i].vertex = new MD3Vertex[numVertices];

      for (int j = 0; j < numVertices; j++)
      {
        // Each vertex is three signed 16-bit values then two unsigned bytes; the first value
        // becomes -z, the second -x, the third y, each divided by 64. Raw (128, 64, -192) gives x
        // = -1, y = -3, z = -2.
        mesh.frame[i].vertex[j] = new MD3Vertex();

        // MD3 uses right handed coordinated system
        // Java3D as well but it's a different system
        // no change of basis matrix yielding the same results
        // so use swaps and sign changes as follows

        mesh.frame[i].vertex[j].z  = -data.readInt16() / 64.f; // 64 scaling
        mesh.frame[i].vertex[j].x  = -data.readInt16() / 64.f;
        mesh.frame[i].vertex[j].y  = data.readInt16() / 64.f;
        mesh.frame[i].vertex[j].normal0 = data.readUInt8();
        mesh.frame[i].vertex[j].normal1 = data.readUInt8();        
      }
    }

    // read texture coordinates
    data.setPosition (mesh_pos + textureCoordinateStart);
    // One texture coordinate per vertex, shared by every frame.
    mesh.textureCoordinate = new MD3TextureCoordinate[numVertices];

    for (int i = 0; i < numVertices; i++)
    {
      mesh.textureCoordinate[i] = new MD3TextureCoordinate();

      mesh.textureCoordinate[i].u = data.readFloat32();
      // v is flipped, so a stored 0.25 becomes 0.75.
      mesh.textureCoordinate[i].v = 1-data.readFloat32();
    }

    // read triangles
    data.setPosition (mesh_pos + triangleStart);
    mesh.triangle = new MD3Triangle[numTriangles];
    for (int i = 0; i < numTriangles; i++)
    {
      mesh.triangle[i] = new MD3Triangle();
      
      // Indices fill vertex2, vertex1, vertex0 in that order, reversing the file's winding; each
      // must lie in 0..numVertices-1.
      mesh.triangle[i].vertex2    = checkIndex (data.readInt32(), numVertices);
      mesh.triangle[i].vertex1    = checkIndex (data.readInt32(), numVertices);
      mesh.triangle[i].vertex0    = checkIndex (data.readInt32(), numVertices);
    }

    // read texture names
    data.setPosition (mesh_pos + headerSize);
    // headerSize serves as the offset of the texture name records.
    mesh.textureName = new String[numTextures];
    for (int i = 0; i < numTextures; i++)
      mesh.textureName[i] = data.readString (64+4);

    // the next mesh starts at the end of this one
    data.setPosition (mesh_pos + meshSize);

    // The position now rests at mesh_pos + meshSize, where the loop in load reads the next mesh.
    return mesh;
  }

  /**
   * Zero passes; only negative counts are rejected.
   */
  private static int checkCount (int count)
    throws MD3LoadingException
  {
    if (count < 0)
      throw new MD3LoadingException ("Invalid data format");
    return count;
  }

  private static int checkOffset (int offset)
    throws MD3LoadingException
  {
    return checkOffset (0, offset);
  }

  private static int checkOffset (int base, int offset)
    throws MD3LoadingException
  {
    // The sum is taken as long so it cannot wrap: base 2,000,000,000 plus offset 200,000,000 is
    // 2,200,000,000, above Integer.MAX_VALUE, and is rejected instead of turning negative.
    if (offset < 0 || (long) base + offset > Integer.MAX_VALUE)
      throw new MD3LoadingException ("Invalid data format");
    return offset;
  }

  /**
   * Accepts 0..size-1, so with size 0 every index fails.
   */
  private static int checkIndex (int index, int size)
    throws MD3LoadingException
  {
    if (index < 0 || index >= size)
      throw new MD3LoadingException ("Invalid data format");
    return index;
  }

  /**
   * Reads min, max and origin points and a scale, then skips 16 bytes; tags are attached later by
   * load.
   */
  private MD3BoneFrame readBoneFrame (BinaryInput data)
  {
    MD3BoneFrame frame = new MD3BoneFrame();

    frame.min    = readPoint3d (data);
    frame.max    = readPoint3d (data);
    frame.origin = readPoint3d (data);
    frame.scale  = data.readFloat32();

    // read creator (16 bytes)
    data.skip (16); // creator isn't necessary

    return frame;
  }

  /**
   * Applies the same axis remapping as the vertices in readMesh, without the scaling: stored (1,
   * 2, 3) becomes x = -2, y = 3, z = -1.
   */
  private Point3d readPoint3d (BinaryInput data)
  {  
    Point3d v = new Point3d();
    
    v.z    = -data.readFloat32();
    v.x    = -data.readFloat32();
    v.y    = data.readFloat32();
    
    return v;
  }

  /**
   * Reads a 64-byte name with surrounding whitespace trimmed, an origin point and a 3×3
   * orientation matrix, in that order.
   */
  private MD3Tag readTag (BinaryInput data)
  {
    MD3Tag tag = new MD3Tag();

    // read name
    tag.name   = data.readString (64).trim();

    // read origin point
    tag.origin = readPoint3d (data);

    // read orientation matrix
    tag.matrix = readMatrix3d (data);

    return tag;
  }

  private Matrix3d readMatrix3d (BinaryInput data)
  {
    Matrix3d m = new Matrix3d();
    // Each group of three floats fills one column, a being the column index.
    for (int a = 0; a < 3; a++)
      for (int x = 0; x < 3; x++)
      {
        m.setElement (x, a, data.readFloat32());
      }

    // change of basis matrix C * M * C^(-1)
    for (int x = 0; x < 3; x++)
    {
      // Every column's rows are remapped as readPoint3d remaps a point: new row 0 is -old row 1,
      // row 1 is old row 2, row 2 is -old row 0. A column (1,0,0) becomes (0,0,-1), the same point
      // readPoint3d makes from stored (1,0,0).
      double y = m.getElement (1, x);
      double z = m.getElement (2, x);
      double w = m.getElement (0, x);

      m.setElement (0, x, -y);
      m.setElement (1, x, z);
      m.setElement (2, x, -w);
    }

    return m;
  }

  /**
   * Looks up the entry by its full path inside the zip and returns a stream over it; a missing
   * entry becomes FileNotFoundException naming the path.
   */
  private static InputStream getZipInputStream(ZipFile zipFile,
                                               String url)
    throws FileNotFoundException, IOException
  {
    ZipEntry entry = null;

    // locate the zip entry
    entry = zipFile.getEntry(url);

    if (entry == null)
      throw new FileNotFoundException("Couldn't open " + url +
                                      " inside pk3 file.");

    return(zipFile.getInputStream(entry));
  }
}
