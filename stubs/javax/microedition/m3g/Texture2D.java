// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** The image and the settings only steer drawing and are not kept. */
public class Texture2D extends Transformable {
    public static final int FILTER_LINEAR = 209, FUNC_MODULATE = 227;

    Texture2D() {}

    /**
     * A null image is accepted; JSR-184 throws NullPointerException.
     */
    public Texture2D(Image2D image) {}

    public void setBlending(int func) {}

    public void setFiltering(int levelFilter, int imageFilter) {}
}
