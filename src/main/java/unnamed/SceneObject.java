/*
 * Wraps an M3G Group with helpers for children, placement, visibility and transforms.
 * setAppearance passes the appearance and a depth limit to AnimationHelper.walk, with no limit by
 * default.
 */
package unnamed;

import Coral.Math.Float.crlM44;
import Coral.Math.Float.crlV4;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public class SceneObject {
	public Group group;

	/**
	 * Shared scratch buffers for every instance, so each setMatrix call overwrites the previous
	 * contents.
	 */
	public static Transform transformBuffer = new Transform();
	public static float[] matrixBuffer;

	public Group getGroup() {
		return group;
	}

	public SceneObject(boolean unused) {
		this();
	}

	public SceneObject() {
		group = new Group();
	}

	public SceneObject(Group g) {
		group = g;
	}

	public final void setAppearance(Appearance2 app, int maxDepth) {
		AnimationHelper.walk(this, 0, app, this, maxDepth);
	}

	public final void setOrientation(float angle, float ax, float ay, float az) {
		group.setOrientation(angle, ax, ay, az);
	}

	public final void scaleBy(float sx, float sy, float sz) {
		group.scale(sx, sy, sz);
	}

	// Op 0 sets the appearance of meshes, op 1 their scope
	public final boolean apply(Node node, int op, Object data) {
		switch (op) {
		case 0:
			if (node instanceof Mesh) {
				((Mesh) node).setAppearance(0, data == null ? null : ((Appearance2) data).appearance);
			}
			// Op 0 reports true and op 1 reports false, for meshes and other nodes alike. A null
			// scope object gives -1, which sets all scope bits.
			return true;
		case 1:
			if (node instanceof Mesh) {
				node.setScope(data != null ? ((Scope) data).scope : -1);
			}
			break;
		}

		return false;
	}

	public final void removeChild(SceneObject child) {
		if (group != null) {
			group.removeChild(child.getGroup());
		}
	}

	public final void addChild(SceneObject child) {
		// A group wrapped as null is created on the first addChild, while removeChild on it does
		// nothing.
		if (group == null) {
			group = new Group();
		}

		group.addChild(child.getGroup());
	}

	public void setAppearance(Appearance2 app) {
		setAppearance(app, Integer.MAX_VALUE);
	}

	public final void setPosition(float x, float y, float z) {
		group.setTranslation(x, y, z);
	}

	public final void setPosition(crlV4 v) {
		group.setTranslation(v.x, v.y, v.z);
	}

	public final void setRenderingEnabled(boolean visible) {
		group.setRenderingEnable(visible);
	}

	public final void setMatrix(crlM44 mat) {
		mat.toArray(matrixBuffer);
		transformBuffer.set(matrixBuffer);
		group.setTransform(transformBuffer);
	}

	/**
	 * Expects at least 16 floats, in the row-major order that Transform.set reads.
	 */
	public final void setMatrix(float[] matrix) {
		System.arraycopy(matrix, 0, matrixBuffer, 0, 16);

		transformBuffer.set(matrixBuffer);
		group.setTransform(transformBuffer);
	}

	static {
		matrixBuffer = new float[16];
	}

	public final void removeAllChildren() {
		if (group != null) {
			// Walking from the last child keeps the remaining indices valid as children are
			// removed.
			for (int i = group.getChildCount() - 1; i > -1; i--) {
				group.removeChild(group.getChild(i));
			}
		}
	}
}
