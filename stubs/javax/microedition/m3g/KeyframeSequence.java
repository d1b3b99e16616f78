// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

/** Keeps the sequence's duration; keyframe values are not kept (they would only drive drawing). */
public class KeyframeSequence extends Object3D {
    int duration;

    KeyframeSequence() {}

    public int getDuration() { return duration; }
}
