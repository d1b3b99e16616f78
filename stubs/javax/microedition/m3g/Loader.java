// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the M3G file format (JSR-184 file format appendix), little-endian throughout:
 * 12-byte identifier, then sections {compressionScheme byte, totalSectionLength, uncompressedLength,
 * objects {objectType byte, length, data}, Adler32 checksum (not verified)}. The header object gives
 * the file's total size, so trailing bytes after the file are left alone. Object types the game does
 * not use (Fog, Light, Material, MorphingMesh, SkinnedMesh, Sprite3D, external references) are skipped
 * and stay null in the reference table. PNG data is not read.
 */
public class Loader {
    private static final byte[] ID = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

    private byte[] b; // current section's object data
    private int p;
    private final ArrayList<Object3D> objects = new ArrayList<Object3D>(); // index i holds reference i + 1
    private final ArrayList<Boolean> referenced = new ArrayList<Boolean>();
    private long fileSize = -1;

    private Loader() {}

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (data == null) throw new NullPointerException();
        if (offset < 0 || offset >= data.length) throw new IndexOutOfBoundsException();
        try {
            return new Loader().file(data, offset);
        } catch (RuntimeException e) {
            throw new IOException("bad M3G data: " + e);
        }
    }

    private Object3D[] file(byte[] data, int offset) throws IOException {
        for (int i = 0; i < ID.length; i++)
            if (offset + i >= data.length || data[offset + i] != ID[i]) throw new IOException("not an M3G file");
        int pos = offset + ID.length;
        do {
            b = data;
            p = pos;
            int scheme = u8(), total = i32(), uncompressed = i32();
            int start = p, end = pos + total - 4;
            if (total < 13 || end > data.length) throw new IOException("bad section length");
            if (scheme == 1) {
                b = inflate(data, start, end - start, uncompressed);
                start = 0;
                end = b.length;
            } else if (scheme != 0) throw new IOException("unsupported compression scheme " + scheme);
            p = start;
            while (p < end) object();
            if (p != end) throw new IOException("objects overrun their section");
            pos += total;
            if (fileSize < 0) throw new IOException("no header object");
        } while (pos < offset + fileSize);
        ArrayList<Object3D> roots = new ArrayList<Object3D>();
        for (int i = 0; i < objects.size(); i++)
            if (objects.get(i) != null && !referenced.get(i)) roots.add(objects.get(i));
        return roots.toArray(new Object3D[roots.size()]);
    }

    private static byte[] inflate(byte[] data, int off, int len, int size) throws IOException {
        Inflater inf = new Inflater();
        inf.setInput(data, off, len);
        byte[] out = new byte[size];
        try {
            if (inf.inflate(out) != size) throw new IOException("bad compressed section");
        } catch (DataFormatException e) {
            throw new IOException(e.toString());
        } finally {
            inf.end();
        }
        return out;
    }

    private void object() throws IOException {
        int type = u8(), length = i32(), next = p + length;
        Object3D o = null;
        switch (type) {
        case 0: // Header
            if (fileSize >= 0) throw new IOException("second header object");
            p += 3; // version number, hasExternalReferences
            fileSize = i32() & 0xFFFFFFFFL;
            break;
        case 1: {
            AnimationController c = new AnimationController();
            obj(c);
            c.speed = f32(); c.weight = f32(); c.activeStart = i32(); c.activeEnd = i32();
            c.refSequenceTime = f32(); c.refWorldTime = i32();
            o = c;
        } break;
        case 2: {
            AnimationTrack t = new AnimationTrack();
            obj(t);
            t.sequence = (KeyframeSequence) ref(); t.controller = (AnimationController) ref(); t.property = i32();
            o = t;
        } break;
        case 3: {
            Appearance a = new Appearance();
            obj(a);
            a.layer = b[p++];
            a.compositingMode = (CompositingMode) ref();
            ref(); // fog
            a.polygonMode = (PolygonMode) ref();
            ref(); // material
            for (int i = 0, n = i32(); i < n; i++) a.setTexture(i, (Texture2D) ref());
            o = a;
        } break;
        case 4: {
            Background g = new Background();
            obj(g);
            g.color = rgba(); g.image = (Image2D) ref(); g.imageModeX = u8(); g.imageModeY = u8();
            g.cropX = i32(); g.cropY = i32(); g.cropWidth = i32(); g.cropHeight = i32();
            g.depthClear = bool(); g.colorClear = bool();
            o = g;
        } break;
        case 5: {
            Camera c = new Camera();
            node(c);
            int projection = u8();
            if (projection == Camera.GENERIC) {
                Transform t = new Transform();
                t.set(floats(16));
                c.setGeneric(t);
            } else {
                float[] f = floats(4);
                if (projection == Camera.PERSPECTIVE) c.setPerspective(f[0], f[1], f[2], f[3]);
                else if (projection == Camera.PARALLEL) c.setParallel(f[0], f[1], f[2], f[3]);
                else throw new IOException("bad projection " + projection);
            }
            o = c;
        } break;
        case 6: {
            CompositingMode c = new CompositingMode();
            obj(c);
            c.depthTest = bool(); c.depthWrite = bool(); c.colorWrite = bool(); c.alphaWrite = bool();
            c.blending = u8(); c.alphaThreshold = u8() / 255f;
            c.depthOffsetFactor = f32(); c.depthOffsetUnits = f32();
            o = c;
        } break;
        case 8: {
            PolygonMode m = new PolygonMode();
            obj(m);
            m.culling = u8(); m.shading = u8(); m.winding = u8();
            m.twoSidedLighting = bool(); m.localCameraLighting = bool(); m.perspectiveCorrection = bool();
            o = m;
        } break;
        case 9: o = group(new Group()); break;
        case 10: {
            Image2D img = new Image2D();
            obj(img);
            int format = u8();
            boolean mutable = bool();
            img.init(format, i32(), i32(), mutable);
            if (!mutable) {
                byte[] palette = bytes(i32());
                img.palette = palette.length == 0 ? null : palette;
                img.pixels = bytes(i32());
            }
            o = img;
        } break;
        case 11: {
            TriangleStripArray s = new TriangleStripArray();
            obj(s);
            int enc = u8();
            int[] indices;
            if (enc < 128) {
                indices = new int[] { enc == 0 ? i32() : enc == 1 ? u8() : u16() };
            } else {
                indices = new int[i32()];
                for (int i = 0; i < indices.length; i++) indices[i] = enc == 128 ? i32() : enc == 129 ? u8() : u16();
            }
            if ((enc & 127) > 2) throw new IOException("bad index encoding " + enc);
            int[] lengths = new int[i32()];
            for (int i = 0; i < lengths.length; i++) lengths[i] = i32();
            s.init(enc < 128 ? TriangleStripArray.implicit(indices[0], lengths) : indices, lengths);
            o = s;
        } break;
        case 14: {
            Mesh m = new Mesh();
            node(m);
            m.vertices = (VertexBuffer) ref();
            int n = i32();
            m.submeshes = new IndexBuffer[n];
            m.appearances = new Appearance[n];
            for (int i = 0; i < n; i++) { m.submeshes[i] = (IndexBuffer) ref(); m.appearances[i] = (Appearance) ref(); }
            o = m;
        } break;
        case 17: {
            Texture2D t = new Texture2D();
            transformable(t);
            t.image = (Image2D) ref();
            t.blendColor = (u8() << 16) | (u8() << 8) | u8();
            t.blending = u8(); t.wrappingS = u8(); t.wrappingT = u8(); t.levelFilter = u8(); t.imageFilter = u8();
            o = t;
        } break;
        case 19: {
            KeyframeSequence k = new KeyframeSequence();
            obj(k);
            k.interpolation = u8(); k.repeatMode = u8();
            p++; // encoding; the keyframes that follow are skipped
            k.duration = i32();
            p += 8; // valid range
            k.componentCount = i32(); k.keyframeCount = i32();
            o = k;
        } break;
        case 20: {
            VertexArray a = new VertexArray();
            obj(a);
            int size = u8(), comps = u8(), enc = u8(), n = u16();
            a.init(n, comps, size);
            if (enc > 1) throw new IOException("bad vertex encoding " + enc);
            for (int i = 0; i < n * comps; i++) {
                int v = size == 1 ? b[p++] : (short) u16();
                if (enc == 1 && i >= comps) v += size == 1 ? a.bytes[i - comps] : a.shorts[i - comps]; // deltas
                if (size == 1) a.bytes[i] = (byte) v; else a.shorts[i] = (short) v;
            }
            o = a;
        } break;
        case 21: {
            VertexBuffer v = new VertexBuffer();
            obj(v);
            v.defaultColor = rgba();
            VertexArray positions = (VertexArray) ref();
            float[] bias = floats(3);
            v.setPositions(positions, f32(), bias);
            v.normals = (VertexArray) ref();
            v.setColors((VertexArray) ref());
            for (int i = 0, n = i32(); i < n; i++) {
                VertexArray t = (VertexArray) ref();
                bias = floats(3);
                v.setTexCoords(i, t, f32(), bias);
            }
            o = v;
        } break;
        case 22: {
            World w = new World();
            group(w);
            w.activeCamera = (Camera) ref();
            w.background = (Background) ref();
            o = w;
        } break;
        default: // Fog, Light, Material, MorphingMesh, SkinnedMesh, Sprite3D, external reference: skipped
        }
        if (p > next) throw new IOException("object of type " + type + " overruns its length");
        p = next;
        objects.add(o);
        referenced.add(Boolean.FALSE);
    }

    private void obj(Object3D o) {
        o.userID = i32();
        for (int i = 0, n = i32(); i < n; i++) {
            AnimationTrack t = (AnimationTrack) ref();
            if (t != null) o.addAnimationTrack(t);
        }
        int n = i32();
        if (n > 0) {
            Hashtable<Integer, byte[]> params = new Hashtable<Integer, byte[]>();
            for (int i = 0; i < n; i++) {
                int id = i32();
                params.put(Integer.valueOf(id), bytes(i32()));
            }
            o.userObject = params;
        }
    }

    private void transformable(Transformable t) {
        obj(t);
        if (bool()) {
            float[] tr = floats(3), sc = floats(3);
            float angle = f32();
            float[] axis = floats(3);
            t.setTranslation(tr[0], tr[1], tr[2]);
            t.setScale(sc[0], sc[1], sc[2]);
            t.setOrientation(angle, axis[0], axis[1], axis[2]);
        }
        if (bool()) t.m.set(floats(16));
    }

    private void node(Node n) {
        transformable(n);
        n.rendering = bool();
        n.picking = bool();
        n.alphaFactor = u8() / 255f;
        n.scope = i32();
        if (bool()) {
            int zTarget = u8(), yTarget = u8();
            Node zRef = (Node) ref(), yRef = (Node) ref();
            n.setAlignment(zRef, zTarget, yRef, yTarget);
        }
    }

    private Group group(Group g) {
        node(g);
        for (int i = 0, n = i32(); i < n; i++) g.addChild((Node) ref());
        return g;
    }

    private Object3D ref() {
        int i = i32();
        if (i == 0) return null;
        if (i < 0 || i > objects.size()) throw new IllegalArgumentException("reference " + i + " to an object not yet loaded");
        referenced.set(i - 1, Boolean.TRUE);
        return objects.get(i - 1);
    }

    private int u8() { return b[p++] & 0xFF; }

    private int u16() { return u8() | (u8() << 8); }

    private int i32() { return u8() | (u8() << 8) | (u8() << 16) | (u8() << 24); }

    private float f32() { return Float.intBitsToFloat(i32()); }

    private boolean bool() { return u8() != 0; }

    private int rgba() { int r = u8(), g = u8(), bl = u8(); return (u8() << 24) | (r << 16) | (g << 8) | bl; }

    private float[] floats(int n) {
        float[] f = new float[n];
        for (int i = 0; i < n; i++) f[i] = f32();
        return f;
    }

    private byte[] bytes(int n) {
        if (n < 0 || p + n > b.length) throw new IllegalArgumentException("bad array length " + n);
        byte[] r = new byte[n];
        System.arraycopy(b, p, r, 0, n);
        p += n;
        return r;
    }
}
