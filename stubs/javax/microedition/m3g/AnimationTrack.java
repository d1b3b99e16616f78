// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public class AnimationTrack extends Object3D {
    KeyframeSequence sequence;
    AnimationController controller;
    int property;

    AnimationTrack() {}

    public AnimationTrack(KeyframeSequence sequence, int property) {
        if (sequence == null) throw new NullPointerException();
        if (property < 256 || property > 276) throw new IllegalArgumentException();
        this.sequence = sequence;
        this.property = property;
    }

    public KeyframeSequence getKeyframeSequence() { return sequence; }

    public AnimationController getController() { return controller; }

    public void setController(AnimationController controller) { this.controller = controller; }

    void refs(ArrayList<Object3D> r) { super.refs(r); add(r, sequence); add(r, controller); }
}
