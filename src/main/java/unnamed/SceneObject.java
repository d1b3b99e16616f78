package unnamed;

import Coral.Math.Float.crlM44;
import Coral.Math.Float.crlV4;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public class SceneObject {
	public Group group;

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

	public final void setOrientation(float ex, float ey, float ez, float sw) {
		((Transformable) group).setOrientation(ex, ey, ez, sw);
	}

	public final void scaleBy(float sx, float sy, float sz) {
		((Transformable) group).scale(sx, sy, sz);
	}

	// Op 0 sets the appearance of meshes, op 1 their scope
	public final boolean apply(Node node, int op, Object data) {
		switch (op) {
		case 0:
			if (node instanceof Mesh) {
				((Mesh) node).setAppearance(0, data == null ? null : ((Appearance2) data).appearance);
			}
			return true;
		case 1:
			if (node instanceof Mesh) {
				((Mesh) node).setScope(data != null ? ((Scope) data).scope : -1);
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
		if (group == null) {
			group = new Group();
		}

		group.addChild(child.getGroup());
	}

	public void setAppearance(Appearance2 app) {
		setAppearance(app, Integer.MAX_VALUE);
	}

	public final void setPosition(float x, float y, float z) {
		((Transformable) group).setTranslation(x, y, z);
	}

	public final void setPosition(crlV4 v) {
		((Transformable) group).setTranslation(v.x, v.y, v.z);
	}

	public final void setRenderingEnabled(boolean visible) {
		((Node) group).setRenderingEnable(visible);
	}

	public final void setMatrix(crlM44 mat) {
		mat.toArray(matrixBuffer);
		transformBuffer.set(matrixBuffer);
		((Transformable) group).setTransform(transformBuffer);
	}

	public final void setMatrix(float[] matrix) {
		System.arraycopy(matrix, 0, matrixBuffer, 0, 16);

		transformBuffer.set(matrixBuffer);
		((Transformable) group).setTransform(transformBuffer);
	}

	static {
		matrixBuffer = new float[16];
	}

	public final void removeAllChildren() {
		if (group != null) {
			for (int i = group.getChildCount() - 1; i > -1; i--) {
				group.removeChild(group.getChild(i));
			}
		}
	}
}
