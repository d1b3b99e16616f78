"""Write small M3G (JSR-184) files: placeholder resources for the game.

Writes the format read by stubs/javax/microedition/m3g/Loader.java (JSR-184 file format
appendix): identifier, a section holding the header object, a section holding the objects;
uncompressed, little-endian, Adler32 checksums. Object references are 1-based indices
(the header is object 1). Stdlib only.

    w = Writer()
    app = w.textured_appearance()          # Texture2D(Image2D) + CompositingMode + PolygonMode
    car = w.group([w.quad(app, user_id=3), w.quad(app, user_id=4)], user_id=1)
    w.group([car])                         # root holding the userID-1 group
    open('car.m3g', 'wb').write(w.tobytes())
"""
import struct
import zlib

IDENTIFIER = b'\xabJSR184\xbb\r\n\x1a\n'
RGB, RGBA = 99, 100                            # Image2D formats
ALPHA, REPLACE = 64, 68                        # CompositingMode blending
FUNC_MODULATE, FUNC_REPLACE = 227, 228         # Texture2D blending
FILTER_BASE_LEVEL, FILTER_LINEAR, FILTER_NEAREST = 208, 209, 210
WRAP_CLAMP, WRAP_REPEAT = 240, 241
CULL_BACK, CULL_NONE, SHADE_SMOOTH, WINDING_CCW = 160, 162, 165, 168


def u8(*v): return struct.pack('<%dB' % len(v), *v)
def u16(*v): return struct.pack('<%dH' % len(v), *v)
def i32(*v): return struct.pack('<%dI' % len(v), *[x & 0xFFFFFFFF for x in v])
def f32(*v): return struct.pack('<%df' % len(v), *v)
def rgba(argb): return u8((argb >> 16) & 255, (argb >> 8) & 255, argb & 255, (argb >> 24) & 255)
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

    def node(self, user_id=0, tracks=(), rendering=True, alpha=255, scope=-1):
        # Transformable: no component transform, no general transform; Node: no alignment
        return (self.object3d(user_id, tracks) + u8(0, 0)
                + u8(int(rendering), 1, alpha) + i32(scope) + u8(0))

    # -- objects --
    def image2d(self, width=1, height=1, rgb=(255, 255, 255), fmt=RGB, alpha=255):
        px = bytes(rgb[:3]) + (bytes([alpha]) if fmt == RGBA else b'')
        px *= width * height
        return self.add(10, self.object3d() + u8(fmt, 0) + i32(width, height) + i32(0) + i32(len(px)) + px)

    def texture2d(self, image, blending=FUNC_MODULATE, wrap=(WRAP_REPEAT, WRAP_REPEAT),
                  filtering=(FILTER_BASE_LEVEL, FILTER_NEAREST), blend_color=0):
        return self.add(17, self.object3d() + u8(0, 0) + i32(image) + rgba(blend_color)[:3]
                        + u8(blending, wrap[0], wrap[1], filtering[0], filtering[1]))

    def compositing_mode(self, blending=ALPHA, alpha_threshold=0.0, depth_test=True, depth_write=True):
        return self.add(6, self.object3d() + u8(int(depth_test), int(depth_write), 1, 1, blending,
                                                round(alpha_threshold * 255)) + f32(0, 0))

    def polygon_mode(self, culling=CULL_BACK, shading=SHADE_SMOOTH, winding=WINDING_CCW, perspective=False):
        return self.add(8, self.object3d() + u8(culling, shading, winding, 0, 0, int(perspective)))

    def appearance(self, textures=(), compositing_mode=0, polygon_mode=0, layer=0):
        return self.add(3, self.object3d() + struct.pack('<b', layer)
                        + i32(compositing_mode, 0, polygon_mode, 0) + refs(textures))

    def textured_appearance(self, width=1, height=1, rgb=(255, 255, 255), texture=True,
                            compositing=True, polygon=True):
        tex = [self.texture2d(self.image2d(width, height, rgb))] if texture else []
        cm = self.compositing_mode() if compositing else 0
        pm = self.polygon_mode() if polygon else 0
        return self.appearance(tex, cm, pm)

    def vertex_array(self, components, values, size=2):
        fmt = '<%d%s' % (len(values), 'h' if size == 2 else 'b')
        return self.add(20, self.object3d() + u8(size, components, 0)
                        + u16(len(values) // components) + struct.pack(fmt, *values))

    def vertex_buffer(self, positions, scale=1.0, texcoords=0, tex_scale=1.0, colors=0, color=0xFFFFFFFF):
        tex = i32(1, texcoords) + f32(0, 0, 0, tex_scale) if texcoords else i32(0)
        return self.add(21, self.object3d() + rgba(color) + i32(positions) + f32(0, 0, 0, scale)
                        + i32(0, colors) + tex)

    def strips(self, lengths, first=0):
        return self.add(11, self.object3d() + u8(0) + i32(first) + refs(lengths))

    def mesh(self, vertex_buffer, submeshes, user_id=0, tracks=()):
        """submeshes: [(index buffer, appearance), ...]"""
        return self.add(14, self.node(user_id, tracks) + i32(vertex_buffer, len(submeshes))
                        + b''.join(i32(ib, ap) for ib, ap in submeshes))

    def animation(self, duration):
        """An AnimationTrack (alpha, one keyframe) whose KeyframeSequence lasts duration ms."""
        seq = self.add(19, self.object3d() + u8(180, 192, 0) + i32(duration, 0, 0, 1, 1, 0) + f32(1.0))
        ctl = self.add(1, self.object3d() + f32(1.0, 1.0) + i32(0, 0) + f32(0.0) + i32(0))
        return self.add(2, self.object3d() + i32(seq, ctl, 256))

    def quad(self, appearance, user_id=0, size=1.0, anim=None):
        """A 2x2 square in the XY plane (times size) with texture coordinates, one strip of 4."""
        pos = self.vertex_array(3, [-1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0])
        tex = self.vertex_array(2, [0, 1, 1, 1, 0, 0, 1, 0])
        vb = self.vertex_buffer(pos, size, tex)
        tracks = [self.animation(anim)] if anim else []
        return self.mesh(vb, [(self.strips([4]), appearance)], user_id, tracks)

    def group(self, children, user_id=0):
        return self.add(9, self.node(user_id) + refs(children))

    def background(self, argb=0xFF000000, color_clear=True):
        return self.add(4, self.object3d() + rgba(argb) + i32(0) + u8(32, 32) + i32(0, 0, 0, 0)
                        + u8(1, int(color_clear)))

    def world(self, children, background=0, camera=0, user_id=0):
        return self.add(22, self.node(user_id) + refs(children) + i32(camera, background))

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


def group_file(mesh_ids=(), user_id=1, texture=True, wrap=True, anims=None):
    """A Group (user_id) of textured quads, one a userID in mesh_ids, inside a root Group (userID 0)
    if wrap. anims: {mesh userID: animation duration in ms}."""
    w = Writer()
    app = w.textured_appearance(texture=texture) if mesh_ids else 0
    meshes = [w.quad(app, uid, anim=(anims or {}).get(uid)) for uid in mesh_ids]
    g = w.group(meshes, user_id)
    if wrap:
        w.group([g])
    return w.tobytes()


def world_file(texture=True, background=0xFF000000, width=1, height=1, rgb=(255, 255, 255)):
    """A World whose child 0 is a quad Mesh; its Appearance has Texture2D, CompositingMode, PolygonMode."""
    w = Writer()
    mesh = w.quad(w.textured_appearance(width, height, rgb, texture))
    w.world([mesh], w.background(background))
    return w.tobytes()


def image2d_file(width=1, height=1, rgb=(255, 255, 255), fmt=RGB):
    """A standalone Image2D."""
    w = Writer()
    w.image2d(width, height, rgb, fmt)
    return w.tobytes()


if __name__ == '__main__':
    for name, data in (('group', group_file((3, 4), anims={4: 500})), ('world', world_file()),
                       ('image', image2d_file(2, 2, (255, 0, 0)))):
        assert data.startswith(IDENTIFIER)
        assert struct.unpack('<I', data[29:33])[0] == len(data)    # header's TotalFileSize
        path = '/tmp/m3g_sample_%s.m3g' % name
        with open(path, 'wb') as f:
            f.write(data)
        print(path, len(data), 'bytes')
