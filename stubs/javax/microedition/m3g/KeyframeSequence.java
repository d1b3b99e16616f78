// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** Keeps the sequence's shape and duration; keyframe values are not kept (they would only drive drawing). */
public class KeyframeSequence extends Object3D {
    int keyframeCount, componentCount, interpolation, repeatMode = 192, duration; // 192 = CONSTANT

    KeyframeSequence() {}

    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
        if (numKeyframes < 1 || numComponents < 1 || interpolation < 176 || interpolation > 180)
            throw new IllegalArgumentException();
        keyframeCount = numKeyframes; componentCount = numComponents; this.interpolation = interpolation;
    }

    public int getDuration() { return duration; }

    public void setDuration(int duration) {
        if (duration <= 0) throw new IllegalArgumentException();
        this.duration = duration;
    }
}
