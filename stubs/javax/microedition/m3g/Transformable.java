// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** Keeps the general matrix M, which getTransform reads back; translation, orientation and scale only steer drawing and are not kept. */
public abstract class Transformable extends Object3D {
    Transform m = new Transform();

    Transformable() {}

    public void setTranslation(float tx, float ty, float tz) {}

    public void setOrientation(float angle, float ax, float ay, float az) {}

    public void setScale(float sx, float sy, float sz) {}

    public void scale(float sx, float sy, float sz) {}

    public void getTransform(Transform transform) { transform.copyFrom(m); }

    /**
     * Null throws NullPointerException here; in JSR-184 it resets the matrix to identity.
     */
    public void setTransform(Transform transform) { m.copyFrom(transform); }

    void copied() {
        super.copied();
        Transform c = new Transform(); c.copyFrom(m); m = c;
    }
}
