// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public class VertexBuffer extends Object3D {
    VertexArray positions, normals, colors;
    VertexArray[] texCoords = new VertexArray[Appearance.TEXTURE_UNITS];
    float[] positionScaleBias = { 1, 0, 0, 0 };
    float[][] texScaleBias = new float[Appearance.TEXTURE_UNITS][];
    int defaultColor = 0xFFFFFFFF;

    public VertexBuffer() {}

    public int getVertexCount() {
        VertexArray[] all = arrays();
        for (int i = 0; i < all.length; i++) if (all[i] != null) return all[i].vertexCount;
        return 0;
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        if (positions != null && positions.componentCount != 3) throw new IllegalArgumentException();
        fits(positions, this.positions);
        this.positions = positions;
        positionScaleBias = scaleBias(scale, bias);
    }

    /** scaleBias (if not null) receives scale, then the three bias values. */
    public VertexArray getPositions(float[] scaleBias) {
        if (positions != null && scaleBias != null) System.arraycopy(positionScaleBias, 0, scaleBias, 0, 4);
        return positions;
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        if (index < 0 || index >= this.texCoords.length) throw new IndexOutOfBoundsException();
        if (texCoords != null && texCoords.componentCount == 4) throw new IllegalArgumentException();
        fits(texCoords, this.texCoords[index]);
        this.texCoords[index] = texCoords;
        texScaleBias[index] = scaleBias(scale, bias);
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        if (index < 0 || index >= texCoords.length) throw new IndexOutOfBoundsException();
        if (texCoords[index] != null && scaleBias != null)
            System.arraycopy(texScaleBias[index], 0, scaleBias, 0, texCoords[index].componentCount + 1);
        return texCoords[index];
    }

    public void setColors(VertexArray colors) {
        if (colors != null && (colors.componentSize != 1 || colors.componentCount < 3)) throw new IllegalArgumentException();
        fits(colors, this.colors);
        this.colors = colors;
    }

    public VertexArray getColors() { return colors; }

    public void setDefaultColor(int ARGB) { defaultColor = ARGB; }

    public int getDefaultColor() { return defaultColor; }

    private VertexArray[] arrays() {
        VertexArray[] all = new VertexArray[3 + texCoords.length];
        all[0] = positions; all[1] = normals; all[2] = colors;
        System.arraycopy(texCoords, 0, all, 3, texCoords.length);
        return all;
    }

    /** A new array must have as many vertices as the others it will sit beside. */
    void fits(VertexArray a, VertexArray replaced) {
        if (a == null) return;
        VertexArray[] all = arrays();
        for (int i = 0; i < all.length; i++)
            if (all[i] != null && all[i] != replaced && all[i].vertexCount != a.vertexCount) throw new IllegalArgumentException();
    }

    private static float[] scaleBias(float scale, float[] bias) {
        float[] r = { scale, 0, 0, 0 };
        if (bias != null) System.arraycopy(bias, 0, r, 1, Math.min(3, bias.length));
        return r;
    }

    void refs(ArrayList<Object3D> r) {
        super.refs(r);
        VertexArray[] all = arrays();
        for (int i = 0; i < all.length; i++) add(r, all[i]);
    }

    void copied() {
        super.copied();
        texCoords = texCoords.clone();
        positionScaleBias = positionScaleBias.clone();
        texScaleBias = texScaleBias.clone();
    }
}
