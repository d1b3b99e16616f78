// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** The pixels only feed drawing and are not kept. */
public class Image2D extends Object3D {
    public static final int RGBA = 100;

    Image2D() {}

    public Image2D(int format, Object image) {}
}
