// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** A 4x4 float matrix, row-major as in JSR-184 (translation at [3], [7], [11]). */
public class Transform {
    final float[] m = new float[16];

    public Transform() { setIdentity(); }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) m[i] = (i % 5 == 0) ? 1f : 0f;
    }

    public void set(float[] matrix) {
        if (matrix.length < 16) throw new IllegalArgumentException();
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        if (matrix.length < 16) throw new IllegalArgumentException();
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postMultiply(Transform transform) { mul(transform.m); }

    public void postTranslate(float tx, float ty, float tz) {
        mul(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    public void postScale(float sx, float sy, float sz) {
        mul(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
    }

    public void postRotate(float angle, float ax, float ay, float az) { mulQuat(quat(angle, ax, ay, az)); }

    /** Multiplies each 4-component vector (x, y, z, w) of vectors by this matrix, in place. */
    public void transform(float[] vectors) {
        if (vectors.length % 4 != 0) throw new IllegalArgumentException();
        for (int v = 0; v < vectors.length; v += 4) {
            float x = vectors[v], y = vectors[v + 1], z = vectors[v + 2], w = vectors[v + 3];
            for (int r = 0; r < 4; r++)
                vectors[v + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
        }
    }

    // ---- package helpers ----
    void copyFrom(Transform t) { System.arraycopy(t.m, 0, m, 0, 16); }

    /** this = this * b */
    void mul(float[] b) {
        float[] a = m.clone();
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                m[r * 4 + c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c] + a[r * 4 + 2] * b[8 + c] + a[r * 4 + 3] * b[12 + c];
    }

    /** this = this * R(q), q = (x, y, z, w) unit quaternion */
    void mulQuat(float[] q) {
        float x = q[0], y = q[1], z = q[2], w = q[3];
        mul(new float[] {
            1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w), 0,
            2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w), 0,
            2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y), 0,
            0, 0, 0, 1 });
    }

    /** Unit quaternion of a rotation of angle degrees about (ax, ay, az). */
    static float[] quat(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle == 0f) return new float[] { 0, 0, 0, 1 };
        if (len == 0f) throw new IllegalArgumentException("zero rotation axis");
        double h = Math.toRadians(angle) / 2;
        float s = (float) Math.sin(h) / len;
        return new float[] { ax * s, ay * s, az * s, (float) Math.cos(h) };
    }

    /** a * b */
    static float[] qmul(float[] a, float[] b) {
        return new float[] {
            a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
            a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
            a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
            a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2] };
    }
}
