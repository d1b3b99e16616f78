"""Write small M3G (JSR-184) files: placeholder resources for the game.

Writes the format read by stubs/javax/microedition/m3g/Loader.java (JSR-184 file format
appendix): identifier, a section holding the header object, a section holding the objects;
uncompressed, little-endian, Adler32 checksums. Object references are 1-based indices
(the header is object 1). Stdlib only.

    open('car.m3g', 'wb').write(group_file([3, 4]))    # a userID-1 Group of quads 3 and 4 in a root Group
"""
import struct
import zlib

IDENTIFIER = b'\xabJSR184\xbb\r\n\x1a\n'
RGB = 99                                       # Image2D format
ALPHA = 64                                     # CompositingMode blending
FUNC_MODULATE = 227                            # Texture2D blending
FILTER_BASE_LEVEL, FILTER_NEAREST = 208, 210
WRAP_REPEAT = 241
CULL_BACK, SHADE_SMOOTH, WINDING_CCW = 160, 165, 168


def u8(*v): return struct.pack('<%dB' % len(v), *v)
def u16(*v): return struct.pack('<%dH' % len(v), *v)
def i32(*v): return struct.pack('<%dI' % len(v), *[x & 0xFFFFFFFF for x in v])
def f32(*v): return struct.pack('<%df' % len(v), *v)
def refs(idx): return i32(len(idx), *idx)      # ObjectIndex[]: count, then indices


class Writer:
    """Collects objects; every method returns the new object's reference index."""

    def __init__(self):
        self.objects = []                      # (type, data)

    def add(self, obj_type, data):
        self.objects.append((obj_type, data))
        return len(self.objects) + 1           # the header object is index 1

    # -- field groups shared by several object types --
    @staticmethod
    def object3d(user_id=0, tracks=()):
        return i32(user_id) + refs(tracks) + i32(0)   # no user parameters

    def node(self, user_id=0, tracks=()):
        # Transformable: no component transform, no general transform; Node: rendering and picking
        # enabled, alpha factor 255, scope -1, no alignment
        return self.object3d(user_id, tracks) + u8(0, 0) + u8(1, 1, 255) + i32(-1) + u8(0)

    # -- objects --
    def textured_appearance(self):
        """A 1x1 white RGB Image2D in a Texture2D, a CompositingMode and a PolygonMode, in an Appearance."""
        image = self.add(10, self.object3d() + u8(RGB, 0) + i32(1, 1) + i32(0) + i32(3) + bytes([255] * 3))
        texture = self.add(17, self.object3d() + u8(0, 0) + i32(image) + u8(0, 0, 0)
                           + u8(FUNC_MODULATE, WRAP_REPEAT, WRAP_REPEAT, FILTER_BASE_LEVEL, FILTER_NEAREST))
        cm = self.add(6, self.object3d() + u8(1, 1, 1, 1, ALPHA, 0) + f32(0, 0))
        pm = self.add(8, self.object3d() + u8(CULL_BACK, SHADE_SMOOTH, WINDING_CCW, 0, 0, 0))
        return self.add(3, self.object3d() + struct.pack('<b', 0) + i32(cm, 0, pm, 0) + refs([texture]))

    def vertex_array(self, components, values):
        return self.add(20, self.object3d() + u8(2, components, 0)
                        + u16(len(values) // components) + struct.pack('<%dh' % len(values), *values))

    def animation(self, duration):
        """An AnimationTrack (alpha, one keyframe) whose KeyframeSequence lasts duration ms."""
        seq = self.add(19, self.object3d() + u8(180, 192, 0) + i32(duration, 0, 0, 1, 1, 0) + f32(1.0))
        ctl = self.add(1, self.object3d() + f32(1.0, 1.0) + i32(0, 0) + f32(0.0) + i32(0))
        return self.add(2, self.object3d() + i32(seq, ctl, 256))

    def quad(self, appearance, user_id=0, anim=None):
        """A 2x2 square in the XY plane with texture coordinates, one strip of 4, as a Mesh."""
        pos = self.vertex_array(3, [-1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0])
        tex = self.vertex_array(2, [0, 1, 1, 1, 0, 0, 1, 0])
        vb = self.add(21, self.object3d() + u8(255, 255, 255, 255) + i32(pos) + f32(0, 0, 0, 1.0)
                      + i32(0, 0) + i32(1, tex) + f32(0, 0, 0, 1.0))
        tracks = [self.animation(anim)] if anim else []
        strips = self.add(11, self.object3d() + u8(0) + i32(0) + refs([4]))
        return self.add(14, self.node(user_id, tracks) + i32(vb, 1) + i32(strips, appearance))

    def group(self, children, user_id=0):
        return self.add(9, self.node(user_id) + refs(children))

    # -- file --
    @staticmethod
    def section(objects):
        body = b''.join(u8(t) + i32(len(d)) + d for t, d in objects)
        data = u8(0) + i32(len(body) + 13, len(body)) + body
        return data + i32(zlib.adler32(data))

    def tobytes(self):
        objects = self.section(self.objects)
        size = len(IDENTIFIER) + len(self.section([(0, bytes(12))])) + len(objects)
        header = u8(1, 0, 0) + i32(size, size) + b'\x00'   # version 1.0, no external refs, authoring ""
        return IDENTIFIER + self.section([(0, header)]) + objects


def group_file(mesh_ids=(), anims=None):
    """A Group (userID 1) of textured quads, one a userID in mesh_ids, inside a root Group (userID 0).
    anims: {mesh userID: animation duration in ms}."""
    w = Writer()
    app = w.textured_appearance() if mesh_ids else 0
    meshes = [w.quad(app, uid, anim=(anims or {}).get(uid)) for uid in mesh_ids]
    w.group([w.group(meshes, 1)])
    return w.tobytes()


def world_file():
    """A World whose child 0 is a quad Mesh (its Appearance has Texture2D, CompositingMode, PolygonMode)
    and whose Background is opaque black."""
    w = Writer()
    mesh = w.quad(w.textured_appearance())
    background = w.add(4, w.object3d() + u8(0, 0, 0, 255) + i32(0) + u8(32, 32) + i32(0, 0, 0, 0) + u8(1, 1))
    w.add(22, w.node() + refs([mesh]) + i32(0, background))
    return w.tobytes()
