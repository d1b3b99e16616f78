// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public class Appearance extends Object3D {
    static final int TEXTURE_UNITS = 4;

    int layer;
    CompositingMode compositingMode;
    PolygonMode polygonMode;
    Texture2D[] textures = new Texture2D[TEXTURE_UNITS];

    public Appearance() {}

    public void setLayer(int layer) {
        if (layer < -63 || layer > 63) throw new IndexOutOfBoundsException();
        this.layer = layer;
    }

    public int getLayer() { return layer; }

    public void setCompositingMode(CompositingMode compositingMode) { this.compositingMode = compositingMode; }

    public CompositingMode getCompositingMode() { return compositingMode; }

    public void setPolygonMode(PolygonMode polygonMode) { this.polygonMode = polygonMode; }

    public PolygonMode getPolygonMode() { return polygonMode; }

    public void setTexture(int index, Texture2D texture) { textures[unit(index)] = texture; }

    public Texture2D getTexture(int index) { return textures[unit(index)]; }

    private static int unit(int index) {
        if (index < 0 || index >= TEXTURE_UNITS) throw new IndexOutOfBoundsException();
        return index;
    }

    void refs(ArrayList<Object3D> r) {
        super.refs(r);
        add(r, compositingMode);
        add(r, polygonMode);
        for (int i = 0; i < TEXTURE_UNITS; i++) add(r, textures[i]);
    }

    void copied() { super.copied(); textures = textures.clone(); }
}
