/*
 * A small working replacement of Nokia UI (com.nokia.mid.ui) for running the game under MicroEmulator,
 * which has no Nokia UI and no registry serves it. Only what the game calls: the image manipulation
 * constants (Nokia's real values) and drawImage with a manipulation. DirectUtils.getDirectGraphics
 * returns an implementation that draws through MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Lacks Nokia's drawPixels, fillPolygon and its other drawing methods.
 */
public interface DirectGraphics {
	/** Mirror the image left to right. */
	int FLIP_HORIZONTAL = 0x2000;
	/** Mirror the image top to bottom. */
	int FLIP_VERTICAL = 0x4000;
	/** Rotate the image 90 degrees counter-clockwise. */
	int ROTATE_90 = 90;
	/** Rotate the image 180 degrees. */
	int ROTATE_180 = 180;
	/** Rotate the image 270 degrees counter-clockwise (90 clockwise). */
	int ROTATE_270 = 270;

	/**
	 * Draws the whole image flipped and/or rotated with its top-left corner at (x, y): the game's only
	 * anchor is TOP | LEFT. manipulation is 0, one flip, one rotation, or FLIP_HORIZONTAL with ROTATE_90 or
	 * ROTATE_270.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
