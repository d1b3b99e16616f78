// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** Keeps the vertex buffer and the appearances; the index buffers only steer drawing and are not kept. */
public class Mesh extends Node {
    VertexBuffer vertices;
    Appearance[] appearances;

    Mesh() {}

    /**
     * Null vertices or submesh are kept here; JSR-184 throws NullPointerException.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        appearances = new Appearance[] { appearance };
    }

    public VertexBuffer getVertexBuffer() { return vertices; }

    public Appearance getAppearance(int index) { return appearances[index]; }

    public void setAppearance(int index, Appearance appearance) { appearances[index] = appearance; }

    void copied() { super.copied(); appearances = appearances.clone(); }
}
