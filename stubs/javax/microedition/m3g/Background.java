// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public class Background extends Object3D {
    int color; // ARGB
    boolean colorClear = true;

    public Background() {}

    public void setColor(int ARGB) { color = ARGB; }

    public void setColorClearEnable(boolean enable) { colorClear = enable; }
}
