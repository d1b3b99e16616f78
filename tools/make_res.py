#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources/res/ (blank art in the real formats).

M_3D.spg is the pack: at each key's offset (the key's high word) an entry header
int32 length, int32 id (the key's low word), byte type; every entry here is kept in its
own file (type | 0x80), so its payload is int32 file length + the file's name.
Run: python3 tools/make_res.py
"""
import os, struct, zlib
from m3g import group_file, world_file

RES = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'res')


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, rgb, palette=None):
    """A plain w x h PNG of one colour (palette PNGs hold index 1)."""
    if palette:
        head = struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)
        rows = b''.join(b'\0' + b'\1' * w for _ in range(h))
        extra = chunk(b'PLTE', b''.join(bytes(c) for c in palette))
    else:
        head = struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)
        rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
        extra = b''
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', head) + extra + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')


def strip(w, h, cells):
    """An RGB PNG of cells side by side, each of its own colour."""
    cw = w // len(cells)
    rows = b''.join(b'\0' + b''.join(bytes(c) * cw for c in cells) for _ in range(h))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', cw * len(cells), h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')


def font(gw, gh):
    """Sprite sheet: int32 byte count, 84 frames of 6 shorts (x, y, w, h, dx, dy), then the glyph PNG."""
    frames = [84]
    for i in range(84):
        frames += [i * gw, 0, 0 if i == 0 else gw - 1, gh, 0, 0]
    table = struct.pack('>%dh' % len(frames), *frames)
    return struct.pack('>i', len(table)) + table + png(84 * gw, gh, (230, 230, 230))


def wav(ms):
    samples = 8 * ms
    return b'RIFF' + struct.pack('<I', 36 + samples) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + \
        b'data' + struct.pack('<I', samples) + b'\x80' * samples


def track():
    """Track data: width, a closed oval of points, a skipped section, the segment items."""
    import math
    n = 160
    pts = b''.join(struct.pack('>fff', 420 * math.cos(2 * math.pi * i / n), 0.0, -300 * math.sin(2 * math.pi * i / n))
                   for i in range(n))
    items = b''
    for seg, entries in [(0, [(3, struct.pack('>h', 0))]), (20, [(2, b'\x02')]), (40, [(3, struct.pack('>h', 5))]),
                         (50, [(3, struct.pack('>h', 0))]),
                         (60, [(4, struct.pack('>hb', 600, 0))]), (90, [(2, b'\x05')]), (120, [(4, struct.pack('>hb', 601, 1))])]:
        items += struct.pack('>iB', seg, len(entries)) + b''.join(struct.pack('>i', t) + p for t, p in entries)
    return b'\0' + struct.pack('>f', 16.0) + b'\0' * 4 + struct.pack('>i', len(pts)) + pts + \
        struct.pack('>i', 0) + struct.pack('>i', len(items)) + items


def texts():
    cells = ['V1 #'] + [''] * 13 + ['LAP', 'POS', 'TIME', 'LAP', 'LAST']
    return b''.join(struct.pack('<H', len(t)) + t.encode('latin-1') for t in cells)


def main():
    files = {}
    entries = []  # (key, type, file name)

    def add(key, kind, name, data):
        files[name] = data
        entries.append((key, kind, name))

    def chosen(k, kind, name, data):
        add(((80000 + 64 * k) << 32) | (k + 1), kind, name, data)

    chosen(0, 2, 'track.bin', track())
    chosen(1, 12, 'track_a.m3g', world_file())
    chosen(2, 12, 'track_b.m3g', world_file())
    chosen(3, 5, 'track_main.m3g', group_file([500, 1000, 600, 601], anims={600: 2000, 601: 1500}))
    chosen(4, 5, 'track_body.m3g', group_file([]))
    chosen(5, 5, 'track_head.m3g', group_file([]))
    chosen(6, 5, 'car.m3g', group_file([3, 4]))
    chosen(7, 11, 'font0.bin', font(6, 10))
    chosen(8, 11, 'font1.bin', font(10, 16))
    chosen(9, 5, 'sky.m3g', group_file([]))
    for i in range(17):
        chosen(10 + i, 2, 'snd%d.wav' % i, wav(300))
    add(40152077078831, 12, 'shadow.m3g', world_file())
    add(113514746782572, 5, 'prop.m3g', group_file([]))
    add(115329633643640, 12, 'track_c.m3g', world_file())
    # Gauge digits: one palette PNG each, split into the shared chunks after IHDR and each
    # digit's [IDAT..IEND][signature+IHDR], as SceneLoader.combineImages joins them
    digit_keys = [241672903327864, 242022430461309, 242358805588600, 242713294414234, 243075643161094,
                  243446662365813, 243794716553013, 244148666993158, 244499421955927, 244851399216778]
    for i, key in enumerate(digit_keys):
        whole = png(3, 5, None, [(0, 0, 0), (255, 255, 255)])
        idat = whole.index(b'IDAT') - 4
        if i == 0:
            add(237804033262402, 2, 'digits.bin', whole[33:idat])
        add(key, 2, 'digit%d.bin' % i, whole[idat:] + whole[:33])
    add(245206326959118, 1, 'items.png', strip(576, 36, [(40 + 10 * i, 40, 120) for i in range(17)] + [(220, 0, 0)]))
    add(256803438780306, 1, 'gauge.png', png(40, 40, (40, 40, 40)))
    add(270716979403709, 1, 'trophy.png', png(48, 48, (230, 190, 40)))
    for i, key in enumerate([278547323299847, 284239604606649, 304102059790230, 295989368999516, 315126866282900]):
        add(key, 1, 'medal%d.png' % i, png(40, 40, (200 - 30 * i, 170 - 30 * i, 120)))

    pack = bytearray()
    for key, kind, name in sorted(entries):
        offset = key >> 32
        assert len(pack) <= offset, name
        pack += b'\0' * (offset - len(pack))
        payload = struct.pack('>i', len(files[name])) + name.encode()
        pack += struct.pack('>iIB', len(payload), key & 0xFFFFFFFF, kind | 0x80) + payload
    files['M_3D.spg'] = bytes(pack)
    files['cUItext_en.bin'] = texts()
    os.makedirs(RES, exist_ok=True)
    for name, data in files.items():
        with open(os.path.join(RES, name), 'wb') as f:
            f.write(data)


if __name__ == '__main__':
    main()
