/*
 * Builds M3G meshes under the scene object's group from one shared vertex buffer. setBuffer binds
 * the position and texture arrays with their scale and bias. setVertices and setTexCoords fill
 * ranges of those arrays, and each setIndices call adds another triangle-strip mesh drawn from
 * that buffer.
 */
package unnamed;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

// One M3G mesh in the scene object's group, filled from short positions and
// byte texture coordinates (two a vertex).
public class MeshBuilder extends SceneObject {
    private VertexBuffer vertexBuffer = new VertexBuffer();
    private VertexArray positions;
    private VertexArray texCoords;

    public MeshBuilder(int vertexCount) {
        // Three components per vertex, 2 bytes each, so positions are shorts.
        positions = new VertexArray(vertexCount, 3, 2);
        // Two 1-byte components per vertex.
        texCoords = new VertexArray(vertexCount, 2, 1);
    }

    public MeshBuilder(int vertexCount, boolean hasPositions, float[] bias, float scale, boolean hasNormals, float[] texBias, float texScale) {
        this(vertexCount);
        setBuffer(hasPositions, bias, scale, hasNormals, texBias, texScale);
    }

    public final void setBuffer(boolean hasPositions, float[] bias, float scale, boolean hasNormals, float[] texBias, float texScale) {
        // M3G maps each stored value as scale * value + bias.
        vertexBuffer.setPositions(positions, scale, bias);
        vertexBuffer.setTexCoords(0, texCoords, texScale, texBias);
    }

    public final void setVertices(short[] vertices, int first, int count) {
        positions.set(first, count, vertices);
    }

    public final void setTexCoords(byte[] coords, int first, int count) {
        texCoords.set(first, count, coords);
    }

    public final void setIndices(int[] strip, int[] lengths) {
        // Created with a null appearance.
        Mesh mesh = new Mesh(vertexBuffer, new TriangleStripArray(strip, lengths), null);
        group.addChild(mesh);
    }

    public final void setSize(float sx, float sy, float sz) {
        group.setScale(sx, sy, sz);
    }
}
