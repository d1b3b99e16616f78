// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public class Texture2D extends Transformable {
    public static final int FILTER_BASE_LEVEL = 208, FILTER_LINEAR = 209, FILTER_NEAREST = 210;
    public static final int FUNC_ADD = 224, FUNC_BLEND = 225, FUNC_DECAL = 226, FUNC_MODULATE = 227, FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240, WRAP_REPEAT = 241;

    Image2D image;
    int blendColor; // RGB
    int blending = FUNC_MODULATE, wrappingS = WRAP_REPEAT, wrappingT = WRAP_REPEAT;
    int levelFilter = FILTER_BASE_LEVEL, imageFilter = FILTER_NEAREST;

    Texture2D() {}

    public Texture2D(Image2D image) {
        if (image == null) throw new NullPointerException();
        this.image = image;
    }

    public Image2D getImage() { return image; }

    public void setBlending(int func) {
        if (func < FUNC_ADD || func > FUNC_REPLACE) throw new IllegalArgumentException();
        blending = func;
    }

    public int getBlending() { return blending; }

    public void setFiltering(int levelFilter, int imageFilter) {
        if (levelFilter < FILTER_BASE_LEVEL || levelFilter > FILTER_NEAREST
                || imageFilter < FILTER_LINEAR || imageFilter > FILTER_NEAREST) throw new IllegalArgumentException();
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public int getLevelFilter() { return levelFilter; }

    public int getImageFilter() { return imageFilter; }

    public void setWrapping(int wrapS, int wrapT) {
        if (wrapS < WRAP_CLAMP || wrapS > WRAP_REPEAT || wrapT < WRAP_CLAMP || wrapT > WRAP_REPEAT)
            throw new IllegalArgumentException();
        wrappingS = wrapS;
        wrappingT = wrapT;
    }

    public int getWrappingS() { return wrappingS; }

    public int getWrappingT() { return wrappingT; }

    void refs(ArrayList<Object3D> r) { super.refs(r); add(r, image); }
}
