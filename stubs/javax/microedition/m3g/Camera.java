// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** The projection only steers drawing and is not kept. */
public class Camera extends Node {
    public Camera() {}

    /**
     * No range checks; JSR-184 throws IllegalArgumentException.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {}
}
