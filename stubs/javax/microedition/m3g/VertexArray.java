// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    int vertexCount, componentCount, componentSize;
    byte[] bytes;   // componentSize 1
    short[] shorts; // componentSize 2

    VertexArray() {}

    public VertexArray(int numVertices, int numComponents, int componentSize) { init(numVertices, numComponents, componentSize); }

    void init(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) throw new IllegalArgumentException();
        vertexCount = numVertices; componentCount = numComponents; this.componentSize = componentSize;
        if (componentSize == 1) bytes = new byte[numVertices * numComponents];
        else shorts = new short[numVertices * numComponents];
    }

    public int getVertexCount() { return vertexCount; }

    public int getComponentCount() { return componentCount; }

    public int getComponentType() { return componentSize; }

    public void set(int firstVertex, int numVertices, short[] values) {
        if (shorts == null) throw new IllegalStateException();
        System.arraycopy(values, 0, shorts, range(firstVertex, numVertices, values.length), numVertices * componentCount);
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        if (bytes == null) throw new IllegalStateException();
        System.arraycopy(values, 0, bytes, range(firstVertex, numVertices, values.length), numVertices * componentCount);
    }

    public void get(int firstVertex, int numVertices, short[] values) {
        if (shorts == null) throw new IllegalStateException();
        System.arraycopy(shorts, range(firstVertex, numVertices, values.length), values, 0, numVertices * componentCount);
    }

    public void get(int firstVertex, int numVertices, byte[] values) {
        if (bytes == null) throw new IllegalStateException();
        System.arraycopy(bytes, range(firstVertex, numVertices, values.length), values, 0, numVertices * componentCount);
    }

    private int range(int first, int count, int length) {
        if (count < 0 || length < count * componentCount) throw new IllegalArgumentException();
        if (first < 0 || first + count > vertexCount) throw new IndexOutOfBoundsException();
        return first * componentCount;
    }

    void copied() {
        super.copied();
        if (bytes != null) bytes = bytes.clone();
        if (shorts != null) shorts = shorts.clone();
    }
}
