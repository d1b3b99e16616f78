// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int ALPHA = 96, LUMINANCE = 97, LUMINANCE_ALPHA = 98, RGB = 99, RGBA = 100;

    int format, width, height;
    boolean mutable;
    byte[] palette; // null, or paletted: 1 index byte a pixel
    byte[] pixels;  // row by row, bytesPerPixel(format) a pixel (or palette indices)

    Image2D() {}

    /** As read from a file. */
    void init(int format, int width, int height, boolean mutable) {
        bytesPerPixel(format);
        this.format = format; this.width = width; this.height = height; this.mutable = mutable;
        if (mutable) pixels = new byte[width * height * bytesPerPixel(format)];
    }

    /** Immutable copy of a javax.microedition.lcdui.Image, converted to format. */
    public Image2D(int format, Object image) {
        if (image == null) throw new NullPointerException();
        if (!(image instanceof Image)) throw new IllegalArgumentException();
        Image img = (Image) image;
        int bpp = bytesPerPixel(format);
        this.format = format;
        width = img.getWidth();
        height = img.getHeight();
        int[] argb = new int[width * height];
        img.getRGB(argb, 0, width, 0, 0, width, height);
        pixels = new byte[argb.length * bpp];
        for (int i = 0, p = 0; i < argb.length; i++) {
            int c = argb[i], a = c >>> 24, r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            int l = (r * 77 + g * 150 + b * 29) >> 8;
            switch (format) {
            case ALPHA: pixels[p++] = (byte) a; break;
            case LUMINANCE: pixels[p++] = (byte) l; break;
            case LUMINANCE_ALPHA: pixels[p++] = (byte) l; pixels[p++] = (byte) a; break;
            default:
                pixels[p++] = (byte) r; pixels[p++] = (byte) g; pixels[p++] = (byte) b;
                if (format == RGBA) pixels[p++] = (byte) a;
            }
        }
    }

    public int getFormat() { return format; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public boolean isMutable() { return mutable; }

    static int bytesPerPixel(int format) {
        switch (format) {
        case ALPHA: case LUMINANCE: return 1;
        case LUMINANCE_ALPHA: return 2;
        case RGB: return 3;
        case RGBA: return 4;
        }
        throw new IllegalArgumentException("Image2D format " + format);
    }

    void copied() {
        super.copied();
        if (pixels != null) pixels = pixels.clone();
        if (palette != null) palette = palette.clone();
    }
}
