/*
 * A small working replacement of Nokia UI (com.nokia.mid.ui) for running the game under MicroEmulator,
 * which has no Nokia UI and no registry serves it. Only what the game calls: getDirectGraphics, whose
 * DirectGraphics draws through MIDP 2.0 Graphics.drawRegion with the matching Sprite transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
	private DirectUtils() {
	}

	/** Returns a DirectGraphics that draws into g. */
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				// anchor is ignored and TOP | LEFT used; Nokia's drawImage honours the anchor.
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation), x, y,
						Graphics.TOP | Graphics.LEFT);
			}
		};
	}

	/*
	 * Nokia manipulation -> MIDP 2.0 transform, for the manipulations the game uses.
	 *
	 * Nokia rotates counter-clockwise (ROTATE_90 = 90 degrees CCW); Sprite.TRANS_ROTn rotates clockwise,
	 * and Sprite.TRANS_MIRROR_ROTn mirrors left-right first, then rotates clockwise.
	 *
	 * A manipulation with both a flip and a rotation is read as: rotate counter-clockwise first, then
	 * flip the rotated picture (the same as: flip first, then rotate by the same angle clockwise).
	 * This is the reading the game's own SpriteSheet.drawFrame relies on: for FLIP_HORIZONTAL+ROTATE_90
	 * it expects source pixel (x, y) of a W x H image at (H-1-y, W-1-x), and for
	 * FLIP_HORIZONTAL+ROTATE_270 at (y, x); flipping before a counter-clockwise rotation would give the
	 * two the other way round and draw the wrong cell of the sheet.
	 */
	static int toTransform(int manipulation) {
		switch (manipulation) {
		case DirectGraphics.ROTATE_90:
			return Sprite.TRANS_ROT270;
		case DirectGraphics.ROTATE_180:
			return Sprite.TRANS_ROT180;
		case DirectGraphics.ROTATE_270:
			return Sprite.TRANS_ROT90;
		case DirectGraphics.FLIP_HORIZONTAL:
			return Sprite.TRANS_MIRROR;
		case DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_90:
			return Sprite.TRANS_MIRROR_ROT90;
		case DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_270:
			return Sprite.TRANS_MIRROR_ROT270;
		case DirectGraphics.FLIP_VERTICAL:
			return Sprite.TRANS_MIRROR_ROT180;
		default:
			return Sprite.TRANS_NONE;
		}
	}
}
