/*
 * Holds a perspective camera and a root object that share one appearance. render draws the root's
 * group from that camera, and updateCamera refreshes the camera transform from
 * ViewCamera.scratchMatrix.
 */
package unnamed;

import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public final class Renderer implements Renderable {
	private static float cameraOffsetY = -0.1F;
	public SceneObject root;
	public Appearance2 appearance2 = new Appearance2();
	/**
	 * Static, so each new Renderer replaces the transform that all instances use.
	 */
	public static Transform cameraTransform;
	public ViewCamera camera;

	public static void setCameraOffsetY(float y) {
		cameraOffsetY = y;
	}

	public final void clearTexture() {
		appearance2.clearTexture();
	}

	public final void apply(long key, int type) {
		appearance2.apply(key, type);
	}

	public final void render(Graphics3D g3d) {
		g3d.setCamera(camera, cameraTransform);
		g3d.render(root.getGroup(), null);
	}

	public final void setRoot(SceneObject node) {
		root = node;
		// A null root is stored but gets no appearance.
		if (root != null) {
			root.setAppearance(appearance2);
		}
	}

	public final void updateCamera() {
		// The matrix is copied only when its last element is 1. It is then shifted along its local
		// y by cameraOffsetY, which is -0.1 by default.
		if (ViewCamera.scratchMatrix[15] == 1.0F) {
			cameraTransform.set(ViewCamera.scratchMatrix);
			cameraTransform.postTranslate(0.0F, cameraOffsetY, 0.0F);
			camera.setTransform(cameraTransform);
		}
	}

	public Renderer(float fovy, float aspect, float near, float far) {
		CompositingMode cm = new CompositingMode();
		cm.setDepthTestEnable(false);
		cm.setDepthWriteEnable(true);
		cm.setAlphaWriteEnable(true);
		appearance2.appearance.setCompositingMode(cm);

		camera = new ViewCamera();
		camera.setPerspective(fovy, aspect, near, far);
		cameraTransform = new Transform();
	}
}
