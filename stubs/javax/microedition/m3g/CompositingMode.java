// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    int blending = 68; // REPLACE
    float alphaThreshold, depthOffsetFactor, depthOffsetUnits;
    boolean depthTest = true, depthWrite = true, colorWrite = true, alphaWrite = true;

    public CompositingMode() {}

    public void setAlphaThreshold(float threshold) {
        if (threshold < 0f || threshold > 1f) throw new IllegalArgumentException();
        alphaThreshold = threshold;
    }

    public float getAlphaThreshold() { return alphaThreshold; }

    public void setDepthTestEnable(boolean enable) { depthTest = enable; }

    public boolean isDepthTestEnabled() { return depthTest; }

    public void setDepthWriteEnable(boolean enable) { depthWrite = enable; }

    public boolean isDepthWriteEnabled() { return depthWrite; }

    public void setAlphaWriteEnable(boolean enable) { alphaWrite = enable; }

    public boolean isAlphaWriteEnabled() { return alphaWrite; }
}
