// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public class AnimationController extends Object3D {
    float speed = 1f, weight = 1f, refSequenceTime;
    int refWorldTime, activeStart, activeEnd;

    public AnimationController() {}

    public void setActiveInterval(int start, int end) {
        if (start > end) throw new IllegalArgumentException();
        activeStart = start; activeEnd = end;
    }

    public void setPosition(float sequenceTime, int worldTime) { refSequenceTime = sequenceTime; refWorldTime = worldTime; }

    /** Keeps the current position at worldTime, as JSR-184 does. */
    public void setSpeed(float speed, int worldTime) {
        refSequenceTime += this.speed * (worldTime - refWorldTime);
        refWorldTime = worldTime;
        this.speed = speed;
    }
}
