// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the M3G file format (JSR-184 file format appendix) as tools/m3g.py writes it, little-endian
 * throughout: 12-byte identifier, then uncompressed sections {compressionScheme byte, totalSectionLength,
 * uncompressedLength, objects {objectType byte, length, data}, Adler32 checksum (not verified)}. The header
 * object gives the file's total size, so trailing bytes after the file are left alone. Each object is read
 * as far as the stand-in keeps its fields (every reference is read, so that the roots come out right) and
 * the rest is skipped by its length; object types the placeholders do not hold are skipped and stay null
 * in the reference table.
 */
public class Loader {
    private byte[] b;
    private int p;
    private final ArrayList<Object3D> objects = new ArrayList<Object3D>(); // index i holds reference i + 1
    private final ArrayList<Boolean> referenced = new ArrayList<Boolean>();
    private long fileSize;

    private Loader() {}

    /** The objects nothing else in the file refers to. */
    public static Object3D[] load(byte[] data, int offset) throws IOException { return new Loader().file(data, offset); }

    private Object3D[] file(byte[] data, int offset) {
        b = data;
        // The identifier is not checked; JSR-184 throws IOException for data without it.
        int pos = offset + 12; // identifier
        do {
            // A zlib section, which JSR-184 inflates, is read here as raw objects.
            p = pos + 1; // compression scheme: 0
            int total = i32(), end = pos + total - 4;
            p += 4; // uncompressed length
            while (p < end) object();
            pos += total;
        } while (pos < offset + fileSize);
        ArrayList<Object3D> roots = new ArrayList<Object3D>();
        for (int i = 0; i < objects.size(); i++)
            if (objects.get(i) != null && !referenced.get(i)) roots.add(objects.get(i));
        return roots.toArray(new Object3D[roots.size()]);
    }

    private void object() {
        int type = u8(), length = i32(), next = p + length;
        Object3D o = null;
        switch (type) {
        case 0: // Header
            // External references are never loaded, unlike JSR-184.
            p += 3; // version number, hasExternalReferences
            fileSize = i32() & 0xFFFFFFFFL;
            break;
        case 1: o = obj(new AnimationController()); break;
        case 2: {
            AnimationTrack t = new AnimationTrack();
            obj(t);
            t.sequence = (KeyframeSequence) ref();
            ref(); // controller
            o = t;
        } break;
        case 3: {
            Appearance a = new Appearance();
            obj(a);
            p++; // layer
            a.compositingMode = (CompositingMode) ref();
            ref(); // fog
            a.polygonMode = (PolygonMode) ref();
            ref(); // material
            for (int i = 0, n = i32(); i < n; i++) a.textures[i] = (Texture2D) ref();
            o = a;
        } break;
        case 4: {
            Background g = new Background();
            obj(g);
            g.color = (u8() << 16) | (u8() << 8) | u8() | (u8() << 24); // RGBA -> ARGB
            ref(); // image
            p += 19; // image modes, crop, depth clear
            g.colorClear = u8() != 0;
            o = g;
        } break;
        case 6: o = obj(new CompositingMode()); break;
        case 8: o = obj(new PolygonMode()); break;
        case 9: o = group(new Group()); break;
        case 10: o = obj(new Image2D()); break;
        case 11: o = obj(new TriangleStripArray()); break;
        case 14: {
            Mesh m = new Mesh();
            node(m);
            m.vertices = (VertexBuffer) ref();
            m.appearances = new Appearance[i32()];
            for (int i = 0; i < m.appearances.length; i++) {
                ref(); // index buffer
                m.appearances[i] = (Appearance) ref();
            }
            o = m;
        } break;
        case 17: {
            Texture2D t = new Texture2D();
            transformable(t);
            ref(); // image
            o = t;
        } break;
        case 19: {
            KeyframeSequence k = new KeyframeSequence();
            obj(k);
            p += 3; // interpolation, repeat mode, encoding
            k.duration = i32();
            o = k;
        } break;
        case 20: { // 16-bit values, not delta encoded
            VertexArray a = new VertexArray();
            obj(a);
            int size = u8(), comps = u8();
            p++; // encoding
            int n = u16();
            a.init(n, comps, size);
            for (int i = 0; i < n * comps; i++) a.shorts[i] = (short) u16();
            o = a;
        } break;
        case 21: {
            VertexBuffer v = new VertexBuffer();
            obj(v);
            p += 4; // default colour
            v.positions = (VertexArray) ref();
            p += 16; // bias, scale
            ref(); // normals
            ref(); // colours
            for (int i = 0, n = i32(); i < n; i++) {
                ref(); // texture coordinates
                p += 16; // bias, scale
            }
            o = v;
        } break;
        case 22: {
            World w = new World();
            group(w);
            ref(); // camera
            w.background = (Background) ref();
            o = w;
        } break;
        default: // not in the placeholders: skipped
        }
        p = next;
        objects.add(o);
        referenced.add(Boolean.FALSE);
    }

    /** userID and animation tracks; the files hold no user parameters. */
    private Object3D obj(Object3D o) {
        o.userID = i32();
        for (int i = 0, n = i32(); i < n; i++) o.tracks.add((AnimationTrack) ref());
        p += 4; // user parameter count: 0
        return o;
    }

    /** The files hold no component or general transforms. */
    private void transformable(Transformable t) {
        obj(t);
        p += 2;
    }

    private void node(Node n) {
        transformable(n);
        n.rendering = u8() != 0;
        p += 7; // picking, alpha factor, scope; no alignment
    }

    private Group group(Group g) {
        node(g);
        for (int i = 0, n = i32(); i < n; i++) g.addChild((Node) ref());
        return g;
    }

    private Object3D ref() {
        int i = i32();
        // A bad index throws IndexOutOfBoundsException here; JSR-184 throws IOException.
        if (i == 0) return null;
        referenced.set(i - 1, Boolean.TRUE);
        return objects.get(i - 1);
    }

    private int u8() { return b[p++] & 0xFF; }

    private int u16() { return u8() | (u8() << 8); }

    private int i32() { return u8() | (u8() << 8) | (u8() << 16) | (u8() << 24); }
}
