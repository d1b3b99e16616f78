// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 48, PARALLEL = 49, PERSPECTIVE = 50;

    int projection = GENERIC;
    float[] params = new float[4]; // fovy (or height), aspect, near, far
    Transform matrix = new Transform();

    public Camera() {}

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0f || fovy >= 180f) throw new IllegalArgumentException();
        set(PERSPECTIVE, fovy, aspectRatio, near, far);
        float h = (float) Math.tan(Math.toRadians(fovy) / 2), d = far - near;
        matrix.set(new float[] { 1f / (aspectRatio * h), 0, 0, 0, 0, 1f / h, 0, 0,
            0, 0, -(near + far) / d, -2f * near * far / d, 0, 0, -1, 0 });
    }

    public void setGeneric(Transform transform) {
        projection = GENERIC;
        matrix.copyFrom(transform);
    }

    /** Returns GENERIC, PARALLEL or PERSPECTIVE; transform (if not null) receives the projection matrix. */
    public int getProjection(Transform transform) {
        if (transform != null) transform.copyFrom(matrix);
        return projection;
    }

    /** params receives fovy (or height for PARALLEL), aspect ratio, near, far. */
    public int getProjection(float[] params) {
        if (params != null && projection != GENERIC) {
            if (params.length < 4) throw new IllegalArgumentException();
            System.arraycopy(this.params, 0, params, 0, 4);
        }
        return projection;
    }

    /** PARALLEL projection, as read from a file. */
    void setParallel(float height, float aspectRatio, float near, float far) {
        if (height <= 0f) throw new IllegalArgumentException();
        set(PARALLEL, height, aspectRatio, near, far);
        float d = far - near;
        matrix.set(new float[] { 2f / (aspectRatio * height), 0, 0, 0, 0, 2f / height, 0, 0,
            0, 0, -2f / d, -(near + far) / d, 0, 0, 0, 1 });
    }

    private void set(int type, float a, float aspectRatio, float near, float far) {
        if (aspectRatio <= 0f || near == far || (type == PERSPECTIVE && (near <= 0f || far <= 0f)))
            throw new IllegalArgumentException();
        projection = type;
        params = new float[] { a, aspectRatio, near, far };
    }

    void copied() {
        super.copied();
        params = params.clone();
        Transform c = new Transform(); c.copyFrom(matrix); matrix = c;
    }
}
