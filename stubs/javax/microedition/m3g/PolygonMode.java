// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** Its settings only steer drawing and are not kept. */
public class PolygonMode extends Object3D {
    public PolygonMode() {}

    public void setPerspectiveCorrectionEnable(boolean enable) {}
}
