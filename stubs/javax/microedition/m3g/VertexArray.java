// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** Keeps 16-bit values, which get reads back; 8-bit ones (texture coordinates here) only steer drawing and are not kept. */
public class VertexArray extends Object3D {
    int vertexCount, componentCount;
    short[] shorts; // componentSize 2

    VertexArray() {}

    public VertexArray(int numVertices, int numComponents, int componentSize) { init(numVertices, numComponents, componentSize); }

    void init(int numVertices, int numComponents, int componentSize) {
        vertexCount = numVertices; componentCount = numComponents;
        // For 8-bit arrays shorts stays null, so the short set and get throw NullPointerException,
        // not JSR-184's IllegalStateException.
        if (componentSize == 2) shorts = new short[numVertices * numComponents];
    }

    public int getVertexCount() { return vertexCount; }

    public void set(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(values, 0, shorts, firstVertex * componentCount, numVertices * componentCount);
    }

    public void set(int firstVertex, int numVertices, byte[] values) {}

    public void get(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(shorts, firstVertex * componentCount, values, 0, numVertices * componentCount);
    }
}
