/*
 * Returns the group built by the parent class with M3G alignment set so its Z and Y axes follow
 * the active camera's.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

public final class AlignedNode extends MeshBuilder {
	public AlignedNode(Ribbon owner, int vertexCount) {
		super(vertexCount);
	}

	public final Group getGroup() {
		super.getGroup();
		group.setAlignment(null, Node.Z_AXIS, null, Node.Y_AXIS);
		return group;
	}
}
