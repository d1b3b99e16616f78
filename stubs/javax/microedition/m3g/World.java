// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public class World extends Group {
    Camera activeCamera;
    Background background;

    public World() {}

    /**
     * Null is kept here; JSR-184 throws NullPointerException.
     */
    public void setActiveCamera(Camera camera) { activeCamera = camera; }

    public Camera getActiveCamera() { return activeCamera; }

    public void setBackground(Background background) { this.background = background; }
}
