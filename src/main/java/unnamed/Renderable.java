/*
 * Contract for objects that update a camera and render through an M3G Graphics3D.
 */
package unnamed;

import javax.microedition.m3g.Graphics3D;

public interface Renderable
{
	public abstract void updateCamera();
	public abstract void render(Graphics3D g3d);
}
