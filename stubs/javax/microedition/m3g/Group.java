// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public class Group extends Node {
    ArrayList<Node> children = new ArrayList<Node>();

    public Group() {}

    /**
     * Accepts a child with a parent; JSR-184 throws IllegalArgumentException.
     */
    public void addChild(Node child) {
        children.add(child);
        child.parent = this;
    }

    public void removeChild(Node child) {
        if (children.remove(child)) child.parent = null;
    }

    public Node getChild(int index) { return children.get(index); }

    public int getChildCount() { return children.size(); }

    public Object3D find(int userID) {
        Object3D o = super.find(userID);
        for (int i = 0; o == null && i < children.size(); i++) o = children.get(i).find(userID);
        return o;
    }

    void copied() {
        super.copied();
        ArrayList<Node> old = children;
        children = new ArrayList<Node>();
        for (int i = 0; i < old.size(); i++) {
            Node c = (Node) old.get(i).duplicate();
            c.parent = this;
            children.add(c);
        }
    }
}
