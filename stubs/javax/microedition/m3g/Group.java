// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import java.util.ArrayList;

public class Group extends Node {
    ArrayList<Node> children = new ArrayList<Node>();

    public Group() {}

    public void addChild(Node child) {
        if (child == null) throw new NullPointerException();
        if (child.parent != null || child instanceof World) throw new IllegalArgumentException();
        for (Node n = this; n != null; n = n.parent)
            if (n == child) throw new IllegalArgumentException();
        children.add(child);
        child.parent = this;
    }

    public void removeChild(Node child) {
        if (child != null && child.parent == this && children.remove(child)) child.parent = null;
    }

    public Node getChild(int index) {
        if (index < 0 || index >= children.size()) throw new IndexOutOfBoundsException();
        return children.get(index);
    }

    public int getChildCount() { return children.size(); }

    void refs(ArrayList<Object3D> r) { super.refs(r); r.addAll(children); }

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
