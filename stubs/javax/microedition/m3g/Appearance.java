// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    CompositingMode compositingMode;
    PolygonMode polygonMode;
    Texture2D[] textures = new Texture2D[4];

    public Appearance() {}

    public void setCompositingMode(CompositingMode compositingMode) { this.compositingMode = compositingMode; }

    public CompositingMode getCompositingMode() { return compositingMode; }

    public void setPolygonMode(PolygonMode polygonMode) { this.polygonMode = polygonMode; }

    public PolygonMode getPolygonMode() { return polygonMode; }

    /**
     * Bounded at 4 here; JSR-184 bounds the index by the device's texture units.
     */
    public void setTexture(int index, Texture2D texture) { textures[index] = texture; }

    public Texture2D getTexture(int index) { return textures[index]; }

    void copied() { super.copied(); textures = textures.clone(); }
}
