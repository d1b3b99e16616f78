// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    int culling = 160, shading = 165, winding = 168; // CULL_BACK, SHADE_SMOOTH, WINDING_CCW
    boolean twoSidedLighting, localCameraLighting, perspectiveCorrection;

    public PolygonMode() {}

    public void setPerspectiveCorrectionEnable(boolean enable) { perspectiveCorrection = enable; }

    public boolean isPerspectiveCorrectionEnabled() { return perspectiveCorrection; }
}
