// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** A 4x4 float matrix, row-major as in JSR-184 (translation at [3], [7], [11]). */
public class Transform {
    final float[] m = new float[16];

    public Transform() { m[0] = m[5] = m[10] = m[15] = 1f; }

    /**
     * A matrix shorter than 16 throws ArrayIndexOutOfBoundsException here, not JSR-184's
     * IllegalArgumentException.
     */
    public void set(float[] matrix) { System.arraycopy(matrix, 0, m, 0, 16); }

    public void get(float[] matrix) { System.arraycopy(m, 0, matrix, 0, 16); }

    /** this = this * T(tx, ty, tz) */
    public void postTranslate(float tx, float ty, float tz) {
        for (int r = 0; r < 16; r += 4) m[r + 3] += m[r] * tx + m[r + 1] * ty + m[r + 2] * tz;
    }

    void copyFrom(Transform t) { System.arraycopy(t.m, 0, m, 0, 16); }
}
