// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public class Background extends Object3D {
    int color; // ARGB
    boolean colorClear = true, depthClear = true;
    Image2D image;
    int imageModeX = 32, imageModeY = 32, cropX, cropY, cropWidth, cropHeight; // 32 = BORDER

    public Background() {}

    public void setColor(int ARGB) { color = ARGB; }

    public int getColor() { return color; }

    public void setColorClearEnable(boolean enable) { colorClear = enable; }

    public boolean isColorClearEnabled() { return colorClear; }

    void refs(ArrayList<Object3D> r) { super.refs(r); add(r, image); }
}
