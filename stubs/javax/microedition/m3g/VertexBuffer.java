// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** Keeps the positions array; scale, bias and texture coordinates only steer drawing and are not kept. */
public class VertexBuffer extends Object3D {
    VertexArray positions;

    public VertexBuffer() {}

    public void setPositions(VertexArray positions, float scale, float[] bias) { this.positions = positions; }

    /** scaleBias is left alone (the game passes null). */
    public VertexArray getPositions(float[] scaleBias) { return positions; }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {}
}
