// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** Translation T, orientation R, scale S and general matrix M; composite = T R S M. */
public abstract class Transformable extends Object3D {
    float[] t = { 0, 0, 0 }, s = { 1, 1, 1 }, q = { 0, 0, 0, 1 };
    Transform m = new Transform();

    Transformable() {}

    public void setTranslation(float tx, float ty, float tz) { t[0] = tx; t[1] = ty; t[2] = tz; }

    public void translate(float tx, float ty, float tz) { t[0] += tx; t[1] += ty; t[2] += tz; }

    public void getTranslation(float[] xyz) {
        if (xyz.length < 3) throw new IllegalArgumentException();
        System.arraycopy(t, 0, xyz, 0, 3);
    }

    public void setOrientation(float angle, float ax, float ay, float az) { q = Transform.quat(angle, ax, ay, az); }

    public void postRotate(float angle, float ax, float ay, float az) { q = Transform.qmul(q, Transform.quat(angle, ax, ay, az)); }

    public void setScale(float sx, float sy, float sz) { s[0] = sx; s[1] = sy; s[2] = sz; }

    public void scale(float sx, float sy, float sz) { s[0] *= sx; s[1] *= sy; s[2] *= sz; }

    public void getTransform(Transform transform) { transform.copyFrom(m); }

    public void setTransform(Transform transform) {
        if (transform == null) m.setIdentity(); else m.copyFrom(transform);
    }

    public void getCompositeTransform(Transform transform) {
        transform.setIdentity();
        transform.postTranslate(t[0], t[1], t[2]);
        transform.mulQuat(q);
        transform.postScale(s[0], s[1], s[2]);
        transform.postMultiply(m);
    }

    void copied() {
        super.copied();
        t = t.clone(); s = s.clone(); q = q.clone();
        Transform c = new Transform(); c.copyFrom(m); m = c;
    }
}
