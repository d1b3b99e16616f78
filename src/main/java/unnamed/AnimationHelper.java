/*
 * Acts as the 3D world: it holds entity groups as children, keeps a background whose color
 * clearing is off, and renders through a Renderable that first updates the camera and then draws.
 */
package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public final class AnimationHelper extends World {

	public Renderable renderable;

	/**
	 * Visits the leaf nodes under root's group depth-first and passes each one to target.apply. It
	 * stops and returns false at the first false result, and it skips any Group deeper than
	 * maxDepth as if that Group had succeeded.
	 */
	public static boolean walk(SceneObject target, int mode, Object arg,
			SceneObject root, int maxDepth) {
		return walkNode(target, mode, arg, root.getGroup(), maxDepth, 0);
	}

	private static boolean walkNode(SceneObject target, int mode, Object arg,
			Node node, int maxDepth, int level) {
		if (level <= maxDepth) {
			if (!(node instanceof Group)) {
				return target.apply(node, mode, arg);
			} else {
				Group group = (Group) node;
				for (int i = 0; i < group.getChildCount(); i++)
					if (!walkNode(target, mode, arg, group.getChild(i),
							maxDepth, level + 1))
						return false;

			}
		}
		return true;
	}

	public AnimationHelper() {
		renderable = new SceneBackground();
		Background background = new Background();
		background.setColorClearEnable(false);
		super.setBackground(background);
	}

	public final void setCamera(ViewCamera camera) {
		super.setActiveCamera(camera);
	}

	public final void render(Graphics3D g) {
		renderable.updateCamera();
		renderable.render(g);
	}

	public final void addEntity(SceneObject entity) {
		super.addChild(entity.getGroup());
	}

	public final void removeEntity(SceneObject entity) {
		super.removeChild(entity.getGroup());
	}
}
