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
	/*
	 * Nokia manipulation -> MIDP 2.0 transform.
	 *
	 * Nokia rotates counter-clockwise (ROTATE_90 = 90 degrees CCW); Sprite.TRANS_ROTn rotates clockwise,
	 * and Sprite.TRANS_MIRROR_ROTn mirrors left-right first, then rotates clockwise.
	 *
	 * A manipulation with both a flip and a rotation is read as: rotate counter-clockwise first, then
	 * flip the rotated picture (the same as: flip first, then rotate by the same angle clockwise).
	 * This is the reading the game's own SpriteSheet.drawFrame relies on: for FLIP_HORIZONTAL+ROTATE_90
	 * it expects source pixel (x, y) of a W x H image at (H-1-y, W-1-x), and for
	 * FLIP_HORIZONTAL+ROTATE_270 at (y, x); flipping before a counter-clockwise rotation would give the
	 * two the other way round and draw the wrong cell of the sheet. Single flips and single rotations
	 * are unaffected by the order.
	 *
	 *   manipulation                       transform
	 *   0                                  TRANS_NONE          (0)
	 *   ROTATE_90                          TRANS_ROT270        (6)
	 *   ROTATE_180                         TRANS_ROT180        (3)
	 *   ROTATE_270                         TRANS_ROT90         (5)
	 *   FLIP_HORIZONTAL                    TRANS_MIRROR        (2)
	 *   FLIP_HORIZONTAL + ROTATE_90        TRANS_MIRROR_ROT90  (7)   used by SpriteSheet
	 *   FLIP_HORIZONTAL + ROTATE_180       TRANS_MIRROR_ROT180 (1)
	 *   FLIP_HORIZONTAL + ROTATE_270       TRANS_MIRROR_ROT270 (4)   used by SpriteSheet
	 *   FLIP_VERTICAL                      TRANS_MIRROR_ROT180 (1)
	 *   FLIP_VERTICAL + ROTATE_90          TRANS_MIRROR_ROT270 (4)
	 *   FLIP_VERTICAL + ROTATE_180         TRANS_MIRROR        (2)
	 *   FLIP_VERTICAL + ROTATE_270         TRANS_MIRROR_ROT90  (7)
	 *   FLIP_HORIZONTAL + FLIP_VERTICAL    TRANS_ROT180        (3)
	 *   both flips + ROTATE_90             TRANS_ROT90         (5)
	 *   both flips + ROTATE_180            TRANS_NONE          (0)
	 *   both flips + ROTATE_270            TRANS_ROT270        (6)
	 */
	private static final int[] NO_FLIP = { Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90 };
	private static final int[] FLIP_H = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };
	private static final int[] FLIP_V = { Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90 };
	private static final int[] FLIP_HV = { Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_NONE, Sprite.TRANS_ROT270 };

	private DirectUtils() {
	}

	/** Returns a DirectGraphics that draws into g. */
	public static DirectGraphics getDirectGraphics(Graphics g) {
		if (g == null) {
			throw new NullPointerException();
		}
		return new Impl(g);
	}

	/** The MIDP 2.0 Sprite transform for a Nokia manipulation; IllegalArgumentException if it is not one. */
	static int toTransform(int manipulation) {
		int flips = manipulation & (DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
		int rotation = manipulation & ~(DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
		int quarter;
		switch (rotation) {
		case 0:
			quarter = 0;
			break;
		case DirectGraphics.ROTATE_90:
			quarter = 1;
			break;
		case DirectGraphics.ROTATE_180:
			quarter = 2;
			break;
		case DirectGraphics.ROTATE_270:
			quarter = 3;
			break;
		default:
			throw new IllegalArgumentException("manipulation " + manipulation);
		}
		switch (flips) {
		case DirectGraphics.FLIP_HORIZONTAL:
			return FLIP_H[quarter];
		case DirectGraphics.FLIP_VERTICAL:
			return FLIP_V[quarter];
		case DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL:
			return FLIP_HV[quarter];
		default:
			return NO_FLIP[quarter];
		}
	}

	private static final class Impl implements DirectGraphics {
		private final Graphics g;

		Impl(Graphics g) {
			this.g = g;
		}

		public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
			if (img == null) {
				throw new NullPointerException();
			}
			int transform = toTransform(manipulation);
			int w = img.getWidth();
			int h = img.getHeight();
			boolean swapped = transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_ROT270
					|| transform == Sprite.TRANS_MIRROR_ROT90 || transform == Sprite.TRANS_MIRROR_ROT270;
			int left = x - anchorOffset(anchor, swapped ? h : w, Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT);
			int top = y - anchorOffset(anchor, swapped ? w : h, Graphics.TOP, Graphics.VCENTER, Graphics.BOTTOM);
			// The anchor is resolved here: MicroEmulator 2.0.4's drawRegion places BOTTOM, RIGHT and the
			// centres one pixel off (it subtracts size - 1); its drawImage and MIDP subtract the size.
			if (transform == Sprite.TRANS_NONE) {
				g.drawImage(img, left, top, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawRegion(img, 0, 0, w, h, transform, left, top, Graphics.TOP | Graphics.LEFT);
			}
		}

		/** How far the anchor point lies from the near edge, for one axis; as Graphics.drawImage checks it. */
		private static int anchorOffset(int anchor, int size, int near, int centre, int far) {
			if (anchor == 0) {
				return 0; // 0 means TOP | LEFT
			}
			int valid = Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM | Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT;
			if ((anchor & ~valid) != 0) {
				throw new IllegalArgumentException("anchor " + anchor);
			}
			int bits = anchor & (near | centre | far);
			if (bits == 0 || bits == near) {
				return 0;
			}
			if (bits == centre) {
				return size / 2;
			}
			if (bits == far) {
				return size;
			}
			throw new IllegalArgumentException("anchor " + anchor);
		}
	}
}
