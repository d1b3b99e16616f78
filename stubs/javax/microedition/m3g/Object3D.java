// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public abstract class Object3D implements Cloneable {
    int userID;
    ArrayList<AnimationTrack> tracks = new ArrayList<AnimationTrack>();

    Object3D() {}

    /** This object if it has the userID; a Group also searches its descendants depth first (the files give user IDs to nodes only). */
    public Object3D find(int userID) { return this.userID == userID ? this : null; }

    /** Nodes copy their descendants; component objects are shared, as in JSR-184. */
    public Object3D duplicate() {
        try {
            Object3D c = (Object3D) clone();
            c.copied();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }
    }

    /** Keyframes are not applied (nothing is drawn); returns 0. */
    public int animate(int time) { return 0; }

    public AnimationTrack getAnimationTrack(int index) { return tracks.get(index); }

    void copied() {}
}
