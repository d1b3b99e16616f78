// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public abstract class Object3D implements Cloneable {
    int userID;
    ArrayList<AnimationTrack> tracks = new ArrayList<AnimationTrack>();
    Object userObject; // user parameters from a file: Hashtable of Integer -> byte[]

    Object3D() {}

    public int getUserID() { return userID; }

    public void setUserID(int userID) { this.userID = userID; }

    /** Depth first through getReferences, this object first. */
    public Object3D find(int userID) {
        if (this.userID == userID) return this;
        ArrayList<Object3D> r = new ArrayList<Object3D>();
        refs(r);
        for (int i = 0; i < r.size(); i++) {
            Object3D o = r.get(i).find(userID);
            if (o != null) return o;
        }
        return null;
    }

    public int getReferences(Object3D[] references) {
        ArrayList<Object3D> r = new ArrayList<Object3D>();
        refs(r);
        if (references != null) {
            if (references.length < r.size()) throw new IllegalArgumentException();
            for (int i = 0; i < r.size(); i++) references[i] = r.get(i);
        }
        return r.size();
    }

    /** Nodes copy their descendants; component objects are shared, as in JSR-184. */
    public Object3D duplicate() {
        try {
            Object3D c = (Object3D) clone();
            c.tracks = new ArrayList<AnimationTrack>(tracks);
            c.copied();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }
    }

    /** Keyframes are not applied (nothing is drawn); returns 0. */
    public int animate(int time) { return 0; }

    public void addAnimationTrack(AnimationTrack track) {
        if (track == null) throw new NullPointerException();
        if (tracks.contains(track)) throw new IllegalArgumentException();
        tracks.add(track);
    }

    public AnimationTrack getAnimationTrack(int index) {
        if (index < 0 || index >= tracks.size()) throw new IndexOutOfBoundsException();
        return tracks.get(index);
    }

    public int getAnimationTrackCount() { return tracks.size(); }

    // ---- package helpers ----
    void refs(ArrayList<Object3D> r) { for (int i = 0; i < tracks.size(); i++) r.add(tracks.get(i)); }

    void copied() {}

    static void add(ArrayList<Object3D> r, Object3D o) { if (o != null) r.add(o); }
}
