package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

final public class Appearance2 {

	public Appearance appearance = new Appearance();

	static {
		new Appearance2();
	}

	private void applyTexture(int index, Image2D image) {
		Texture2D texture = new Texture2D(image);
		appearance.setTexture(index, texture);
	}

	public final void clearTexture() {
		appearance.setTexture(0, null);
	}

	public final void apply(long assetName, int assetType) {
		Appearance2 appearance2 = null;
		switch (assetType) {
		case 1:
			Image2D image = SceneLoader.createImage2D(assetName, 100);
			applyTexture(0, image);
			break;

		case 8:
			Image2D image1 = AppCanvas.resources.getImage2D(assetName);
			applyTexture(0, image1);
			break;

		case 12:
			appearance2 = AppCanvas.resources.getAppearance2(assetName);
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
