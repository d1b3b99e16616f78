package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

public final class AlignedNode extends MeshBuilder {
	public AlignedNode(Ribbon owner, int index) {
		super(index);
	}

	public final Group getGroup() {
		super.getGroup();
		((Node) group).setAlignment(null, Node.Z_AXIS, null, Node.Y_AXIS);
		return group;
	}
}
