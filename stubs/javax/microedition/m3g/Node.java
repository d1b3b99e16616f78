// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    public static final int NONE = 144, ORIGIN = 145, X_AXIS = 146, Y_AXIS = 147, Z_AXIS = 148;

    Node parent;
    boolean rendering = true, picking = true;
    float alphaFactor = 1f;
    int scope = -1;
    Node zRef, yRef;
    int zTarget = NONE, yTarget = NONE;

    Node() {}

    public Node getParent() { return parent; }

    public void setRenderingEnable(boolean enable) { rendering = enable; }

    public boolean isRenderingEnabled() { return rendering; }

    public void setPickingEnable(boolean enable) { picking = enable; }

    public boolean isPickingEnabled() { return picking; }

    public void setAlphaFactor(float alphaFactor) {
        if (alphaFactor < 0f || alphaFactor > 1f) throw new IllegalArgumentException();
        this.alphaFactor = alphaFactor;
    }

    public float getAlphaFactor() { return alphaFactor; }

    public void setScope(int scope) { this.scope = scope; }

    public int getScope() { return scope; }

    public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {
        if (zTarget < NONE || zTarget > Z_AXIS || yTarget < NONE || yTarget > Z_AXIS
                || zRef == this || yRef == this || (zRef == yRef && zTarget == yTarget && zTarget != NONE))
            throw new IllegalArgumentException();
        this.zRef = zRef; this.zTarget = zTarget; this.yRef = yRef; this.yTarget = yTarget;
    }

    /** axis: Y_AXIS or Z_AXIS */
    public Node getAlignmentReference(int axis) { return axis(axis) ? yRef : zRef; }

    public int getAlignmentTarget(int axis) { return axis(axis) ? yTarget : zTarget; }

    /** The alignment only steers drawing, and nothing is drawn: the settings are kept, orientations are left as they are. */
    public void align(Node reference) {}

    private static boolean axis(int axis) {
        if (axis != Y_AXIS && axis != Z_AXIS) throw new IllegalArgumentException();
        return axis == Y_AXIS;
    }

    void copied() { super.copied(); parent = null; }
}
