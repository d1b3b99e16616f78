// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public class Mesh extends Node {
    VertexBuffer vertices;
    IndexBuffer[] submeshes;
    Appearance[] appearances;

    Mesh() {}

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        if (vertices == null || submesh == null) throw new NullPointerException();
        this.vertices = vertices;
        submeshes = new IndexBuffer[] { submesh };
        appearances = new Appearance[] { appearance };
    }

    public VertexBuffer getVertexBuffer() { return vertices; }

    public IndexBuffer getIndexBuffer(int index) { return submeshes[check(index)]; }

    public Appearance getAppearance(int index) { return appearances[check(index)]; }

    public void setAppearance(int index, Appearance appearance) { appearances[check(index)] = appearance; }

    public int getSubmeshCount() { return submeshes.length; }

    private int check(int index) {
        if (index < 0 || index >= submeshes.length) throw new IndexOutOfBoundsException();
        return index;
    }

    void refs(ArrayList<Object3D> r) {
        super.refs(r);
        add(r, vertices);
        for (int i = 0; i < submeshes.length; i++) { add(r, submeshes[i]); add(r, appearances[i]); }
    }

    void copied() { super.copied(); submeshes = submeshes.clone(); appearances = appearances.clone(); }
}
