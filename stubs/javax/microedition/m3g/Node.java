// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** Scope and alignment only steer drawing and are not kept. */
public abstract class Node extends Transformable {
    public static final int Y_AXIS = 147, Z_AXIS = 148;

    Node parent;
    boolean rendering = true;

    Node() {}

    public Node getParent() { return parent; }

    public void setRenderingEnable(boolean enable) { rendering = enable; }

    public boolean isRenderingEnabled() { return rendering; }

    public void setScope(int scope) {}

    public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {}

    public void align(Node reference) {}

    void copied() { super.copied(); parent = null; }
}
