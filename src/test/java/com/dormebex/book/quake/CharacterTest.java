/*
 * Writes a complete Quake 3 style player into a temporary .pk3: three MD3 body parts, their skins,
 * a TGA texture and an animation.cfg. It then loads the player through CharacterModel and
 * Character and checks the Java 3D scene graph that results. md3 builds the bytes of each part in
 * little-endian order with computed offsets, pk3 zips everything under one player directory, and
 * assertLoadFails breaks one input at a time to check the error raised. Each test gets its own
 * TemporaryFolder, so the file names reused here don't collide across tests.
 */
package com.dormebex.book.quake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dormebex.book.quake.md3.Animation;
import com.dormebex.book.quake.md3.AnimationCfg;
import com.dormebex.book.quake.md3.AnimationLoadingException;
import com.dormebex.book.quake.md3.MD3LoadingException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.media.j3d.Group;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.TexCoord2f;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loads a small .pk3 that the test writes, in the layout MD3BodyPart reads. */
public class CharacterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** upper.md3 holds the 6 BOTH frames, then the 7 torso ones; lower.md3 the BOTH frames, then the 13 legs ones. */
    static final int HEAD_FRAMES = 1, TORSO_FRAMES = 13, LEGS_FRAMES = 19;

    /** The raw MD3 vertex j of frame f: x, y, z in 1/64 units. */
    static short[] rawVertex(int f, int j) {
        return new short[] {(short) (64 * (j + 1)), (short) (32 * f - 16), (short) (-64 * j)};
    }

    /** An MD3 body part of frames bone frames, each with one tag, and meshes triangles of 3 vertices. */
    static byte[] md3(String ident, int version, int frames, int meshes) {
        // The header is 108 bytes, each frame 56 bytes (ten floats and a 16-byte name) and each
        // tag 112 bytes (a 64-byte name and twelve floats). A mesh is 212 bytes plus 24 per frame.
        // For 13 frames: tags start at 108 + 728 = 836, meshes at 836 + 1456 = 2292, and each mesh
        // is 524 bytes.
        int tagOffset = 108 + 56 * frames, meshOffset = tagOffset + 112 * frames, meshSize = 212 + 24 * frames;
        ByteBuffer b = ByteBuffer.allocate(meshOffset + meshes * meshSize).order(ByteOrder.LITTLE_ENDIAN);
        // The 4-byte ident, the version and 68 zero bytes bring the position to 76. The four
        // counts follow: frames, one tag, the meshes, and zero.
        b.put(ident.getBytes(StandardCharsets.ISO_8859_1)).putInt(version).put(new byte[68]);
        b.putInt(frames).putInt(1).putInt(meshes).putInt(0);
        // The offsets are: frames right after the header at 108, then tags, meshes, and the end of
        // the data, which is the whole buffer.
        b.putInt(108).putInt(tagOffset).putInt(meshOffset).putInt(b.capacity());
        for (int f = 0; f < frames; ++f) {
            for (int i = 0; i < 10; ++i) {
                // All ten floats of a frame hold the frame number f, and 16 zero bytes fill the
                // frame's name.
                b.putFloat(f);
            }
            b.put(new byte[16]);
        }
        for (int f = 0; f < frames; ++f) {
            b.put(name("tag_head", 64));
            for (int i = 0; i < 12; ++i) {
                // The twelve floats have 1 at positions 3, 7 and 11. Read as an origin followed by
                // three axes, this is the origin with the axes (1, 0, 0), (0, 1, 0) and (0, 0, 1).
                b.putFloat(i % 4 == 3 ? 1 : 0);
            }
        }
        for (int m = 0; m < meshes; ++m) {
            int start = b.position();
            b.put("IDP3".getBytes(StandardCharsets.ISO_8859_1)).put(new byte[68]);
            b.putInt(frames).putInt(1).putInt(3).putInt(1);
            // These are offsets inside the mesh. The 68-byte shader at 108 ends at 176, where the
            // triangle starts. Its three ints end at 188, where the texture coordinates start.
            // Their 24 bytes end at 212, where the vertices begin.
            b.putInt(176).putInt(108).putInt(188).putInt(212).putInt(meshSize);
            b.put(name("skin", 68));
            // The single triangle lists vertices 0, 1, 2 in that order; the scene-graph test
            // expects to read them back as 2, 1, 0.
            b.putInt(0).putInt(1).putInt(2);
            for (int j = 0; j < 3; ++j) {
                b.putFloat(0.25f * j).putFloat(0.25f);
            }
            for (int f = 0; f < frames; ++f) {
                for (int j = 0; j < 3; ++j) {
                    for (short c : rawVertex(f, j)) {
                        b.putShort(c);
                    }
                    // Two normal bytes finish each 8-byte vertex after its three shorts.
                    b.put((byte) 1).put((byte) 2);
                }
            }
            // Checks the computed meshSize against what was actually written, so a miscount in the
            // layout above fails here rather than inside the loader.
            assertEquals(start + meshSize, b.position());
        }
        return b.array();
    }

    static byte[] name(String s, int length) {
        byte[] bytes = new byte[length];
        // Copies the name into a zero-filled field of fixed length. A name longer than length
        // makes arraycopy throw.
        System.arraycopy(s.getBytes(StandardCharsets.ISO_8859_1), 0, bytes, 0, s.length());
        return bytes;
    }

    /** animation.cfg as Quake 3 numbers it: 25 lines of one frame each, LEGS_TURN's two, first frames in sequence. */
    static String animationCfg(String footsteps) {
        // The header lines give the parser a comment, sex, a headoffset of three numbers and
        // footsteps, followed by a blank line.
        StringBuilder s = new StringBuilder("// test character\nsex m\nheadoffset 0 1.5 -2\nfootsteps " + footsteps + "\n\n");
        for (int i = 0; i < 25; ++i) {
            s.append(i).append('\t').append(i == 24 ? 2 : 1).append(" 0 15\t// line ").append(i).append('\n');
        }
        return s.toString();
    }

    File pk3(String fileName, String ident, int version, int legsFrames, String footsteps, String headSkin)
        throws Exception {
        File file = new File(folder.getRoot(), fileName);
        // All entries go under this directory. The upper skin points at skin.tga, and the lower
        // one at skin.TGA after a space and a CRLF. Both files exist and every part is expected to
        // be textured, so each form has to resolve.
        String dir = "models/players/tester/";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Only head.md3 takes the ident and version under test, so format errors come from
            // that one part. The head has two meshes; the other parts have one each.
            put(zip, dir + "head.md3", md3(ident, version, HEAD_FRAMES, 2));
            put(zip, dir + "upper.md3", md3("IDP3", 15, TORSO_FRAMES, 1));
            put(zip, dir + "lower.md3", md3("IDP3", 15, legsFrames, 1));
            put(zip, dir + "head_default.skin", headSkin.getBytes(StandardCharsets.ISO_8859_1));
            put(zip, dir + "upper_default.skin", ("u_torso," + dir + "skin.tga\n").getBytes(StandardCharsets.ISO_8859_1));
            put(zip, dir + "lower_default.skin", ("l_legs, " + dir + "skin.TGA\r\n").getBytes(StandardCharsets.ISO_8859_1));
            put(zip, dir + "skin.tga", TGA);
            put(zip, dir + "skin.TGA", TGA);
            put(zip, dir + "animation.cfg", animationCfg(footsteps).getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    /**
     * The first line names a tag and leaves the path after its comma empty; the h_head line
     * carries the texture.
     */
    static final String HEAD_SKIN = "tag_head,\nh_head,models/players/tester/skin.tga\n";

    /** A 2 x 2 24-bit TGA: blue, green on the top row; red, white below (stored bottom-up). */
    static final byte[] TGA = {
        0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 2, 0, 24, 0,
        0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, 0, 0, 0, (byte) 255, 0
    };

    static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    CharacterModel load() throws Exception {
        // loadingErrors shows that tester.pk3 and md3-tester.zip are both rejected, so this
        // file-name form is required.
        return new CharacterModel(pk3("md3-tester.pk3", "IDP3", 15, LEGS_FRAMES, "Boot", HEAD_SKIN).getPath());
    }

    @Test
    public void loadsACharacterIntoAJava3DSceneGraph() throws Exception {
        CharacterModel model = load();
        assertEquals("tester", model.getName());
        AnimationCfg cfg = model.animationData;
        assertEquals('m', cfg.sex);
        // "Boot" in the file comes back lower-cased.
        assertEquals("boot", cfg.footsteps);
        assertEquals(new Point3d(0, 1.5, -2), cfg.headOffset);
        Animation gesture = cfg.animation[AnimationCfg.TORSO_GESTURE];
        assertEquals(6, gesture.torsoFirstFrameIndex);
        assertEquals(Animation.TORSO, gesture.whichPart);
        assertEquals(Animation.BOTH, cfg.animation[AnimationCfg.BOTH_DEAD3].whichPart);
        Animation walk = cfg.animation[AnimationCfg.LEGS_WALKCR];
        assertEquals(Animation.LEGS, walk.whichPart);
        assertEquals(13, walk.torsoFirstFrameIndex);
        // LEGS_WALKCR's legs frames start at TORSO_GESTURE's first frame; later legs lines keep the offset.
        assertEquals(gesture.torsoFirstFrameIndex, walk.legsFirstFrameIndex);
        // Legs lines start at file frame 13, but lower.md3 holds no torso frames, so they shift
        // down by 13 − 6 = 7. LEGS_TURN at 24 becomes 17, and its two frames, 17 and 18, end at
        // LEGS_FRAMES − 1.
        assertEquals(24 - 13 + 6, cfg.animation[AnimationCfg.LEGS_TURN].legsFirstFrameIndex);
        assertEquals(15, walk.framesPerSecond);

        Character character = new Character(model);
        TransformGroup root = (TransformGroup) character.getSceneGraph();
        // The root holds one TransformGroup per part, in the order head, upper, lower. Each part
        // holds a Switch whose children are one Group per frame, and each Group has one Shape3D
        // per mesh.
        assertEquals(3, root.numChildren());
        int[] frames = {HEAD_FRAMES, TORSO_FRAMES, LEGS_FRAMES};
        int[] meshes = {2, 1, 1};
        for (int part = 0; part < 3; ++part) {
            Switch frameSwitch = (Switch) ((TransformGroup) root.getChild(part)).getChild(0);
            assertEquals(frames[part], frameSwitch.numChildren());
            for (int f = 0; f < frames[part]; ++f) {
                Group frame = (Group) frameSwitch.getChild(f);
                assertEquals(meshes[part], frame.numChildren());
                // Only the last mesh of each frame is inspected.
                Shape3D shape = (Shape3D) frame.getChild(meshes[part] - 1);
                IndexedTriangleArray triangles = (IndexedTriangleArray) shape.getGeometry();
                assertEquals(3, triangles.getIndexCount());
                for (int j = 0; j < 3; ++j) {
                    short[] raw = rawVertex(f, j);
                    Point3d p = new Point3d();
                    triangles.getCoordinate(j, p);
                    // Raw coordinates are in 1/64 units and are remapped as (−y, z, −x). For frame
                    // 0, vertex 0, the raw (64, −16, 0) becomes (0.25, 0, −1).
                    assertEquals(new Point3d(-raw[1] / 64.0, raw[2] / 64.0, -raw[0] / 64.0), p);
                    // The written order 0, 1, 2 comes back as 2, 1, 0, which reverses the
                    // triangle's winding.
                    assertEquals(2 - j, triangles.getCoordinateIndex(j));
                    TexCoord2f uv = new TexCoord2f();
                    triangles.getTextureCoordinate(0, j, uv);
                    // v is flipped: the stored 0.25 comes back as 1 − 0.25 = 0.75.
                    assertEquals(new TexCoord2f(0.25f * j, 0.75f), uv);
                }
                Texture2D texture = (Texture2D) shape.getAppearance().getTexture();
                assertNotNull(texture);
                java.awt.image.BufferedImage image = ((javax.media.j3d.ImageComponent2D) texture.getImage(0)).getImage();
                // By the TGA's comment, blue at the top left and red below it mean the bottom-up
                // rows are put the right way up.
                assertEquals(0xFF0000FF, image.getRGB(0, 0));
                assertEquals(0xFFFF0000, image.getRGB(0, 1));
            }
        }

        // setFrame takes frame numbers for the head, torso and legs, and selects that child in
        // each part's Switch.
        character.setFrame(0, TORSO_FRAMES - 1, LEGS_FRAMES - 1);
        assertWhichChild(root, 0, TORSO_FRAMES - 1, LEGS_FRAMES - 1);
        assertThrows(IndexOutOfBoundsException.class, () -> character.setFrame(0, 1, LEGS_FRAMES));
        assertThrows(IndexOutOfBoundsException.class, () -> character.setFrame(0, TORSO_FRAMES, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> character.setFrame(HEAD_FRAMES, 1, 1));
        // Each failed call had one number just past its part's range and the others valid, yet
        // every Switch still shows the earlier selection.
        assertWhichChild(root, 0, TORSO_FRAMES - 1, LEGS_FRAMES - 1);
    }

    static void assertWhichChild(TransformGroup root, int... expected) {
        for (int part = 0; part < 3; ++part) {
            assertEquals(expected[part], ((Switch) ((TransformGroup) root.getChild(part)).getChild(0)).getWhichChild());
        }
    }

    @Test
    public void loadingErrors() throws Exception {
        assertThrows(IllegalArgumentException.class,
            () -> new CharacterModel(pk3("tester.pk3", "IDP3", 15, LEGS_FRAMES, "boot", HEAD_SKIN).getPath()));
        assertThrows(IllegalArgumentException.class,
            () -> new CharacterModel(pk3("md3-tester.zip", "IDP3", 15, LEGS_FRAMES, "boot", HEAD_SKIN).getPath()));
        // Each case breaks one input: the head's ident or version, one frame in lower.md3 beyond
        // the 19 the cfg accounts for, an unknown footsteps value, or a head skin whose texture
        // path isn't in the archive.
        assertLoadFails(MD3LoadingException.class, "Invalid data format", "IDP2", 15, LEGS_FRAMES, "boot", HEAD_SKIN);
        assertLoadFails(MD3LoadingException.class, "version (16)", "IDP3", 16, LEGS_FRAMES, "boot", HEAD_SKIN);
        assertLoadFails(MD3LoadingException.class, "Leg animation", "IDP3", 15, LEGS_FRAMES + 1, "boot", HEAD_SKIN);
        assertLoadFails(AnimationLoadingException.class, "'boots'", "IDP3", 15, LEGS_FRAMES, "boots", HEAD_SKIN);
        assertLoadFails(MD3LoadingException.class, "texture", "IDP3", 15, LEGS_FRAMES, "boot", "h_head,skin.png\n");
    }

    void assertLoadFails(Class<? extends Exception> type, String message, String ident, int version,
                         int legsFrames, String footsteps, String headSkin) throws Exception {
        String path = pk3("md3-tester.pk3", ident, version, legsFrames, footsteps, headSkin).getPath();
        Exception e = assertThrows(type, () -> new CharacterModel(path));
        // The actual message is passed as the assertion text, so a mismatch shows what the loader
        // reported.
        assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
}
