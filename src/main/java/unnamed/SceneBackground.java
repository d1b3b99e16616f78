/*
 * Renderable that clears the target using this background's settings; updateCamera does nothing.
 */
package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

final public class SceneBackground extends Background implements Renderable {

	@Override
	public final void render(Graphics3D g) {
		g.clear(this);

	}

	@Override
	public final void updateCamera() {
	}
}
