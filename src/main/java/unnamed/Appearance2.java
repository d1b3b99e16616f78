/*
 * Wraps one Appearance and fills its texture unit 0 from one of three sources, chosen by a type
 * code.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

final public class Appearance2 {

	public Appearance appearance = new Appearance();

	private void applyTexture(int index, Image2D image) {
		Texture2D texture = new Texture2D(image);
		appearance.setTexture(index, texture);
	}

	public final void clearTexture() {
		appearance.setTexture(0, null);
	}

	/**
	 * Type 1 builds a new RGBA image for key, and type 8 takes a cached Image2D. Type 12 shares
	 * another Appearance2's Texture2D object and also copies its compositing and polygon modes.
	 * Type 5, and any other type, changes nothing.
	 */
	public final void apply(long key, int type) {
		Appearance2 appearance2 = null;
		switch (type) {
		case 1:
			applyTexture(0, SceneLoader.createImage2D(key, Image2D.RGBA));
			break;

		case 8:
			applyTexture(0, AppCanvas.resources.getImage2D(key));
			break;

		case 12:
			appearance2 = AppCanvas.resources.getAppearance2(key);
			Texture2D texture = appearance2.appearance.getTexture(0);
			appearance.setTexture(0, texture);
			appearance.setCompositingMode(appearance2.appearance.getCompositingMode());
			appearance.setPolygonMode(appearance2.appearance.getPolygonMode());
			break;

		case 5:
			break;
		}
	}

}
