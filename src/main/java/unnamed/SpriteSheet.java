/*
 * Draws frames cut from one image, using a table with a count header followed by six shorts per
 * frame: source x and y, width, height, and the anchor point subtracted from the draw position. A
 * frame starting with -2 instead lists sub-frames drawn at the same spot. drawFrame clips to the
 * frame's rectangle and draws the whole image with a DirectGraphics transform, offset so the frame
 * lands under the clip. Until load runs, drawFrame draws nothing.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private Image image;
	private short[] frames;
	private int frameCount;
	
	public final int getFrameWidth(int frame) {
		return getFrameField(frame, 2);
	}

	// A frame whose first field is -2 is a composite of up to five sub-frames; -1 ends the list
	private int getFrameField(int frame, int field) {
		// Composite frames take every field from their first sub-frame except field 3, which
		// becomes the vertical span of all sub-frames. A sub-frame of height 10 anchored at 10
		// covers -10..0 and one of height 4 anchored at 2 covers -2..2, giving 12.
		int base = 1 + (frame * 6);
		int value = frames[base + field];
		if (frames[base] == -2) {
			switch (field) {
			case 3:
				int minOffset = -getFrameField(frames[base + 1], 5);
				int maxOffset = getFrameField(frames[base + 1], 3) + minOffset;

				int i;
				for (i = 2; i < 6 && frames[base + i] != -1; i++) {
					int offset = -getFrameField(frames[base + i], 5);
					int extent = getFrameField(frames[base + i], 3) + offset;

					if (minOffset == -1 || offset < minOffset) {
						minOffset = offset;
					}

					if (maxOffset < extent) {
						maxOffset = extent;
					}
				}

				return maxOffset - minOffset;
			default:
				return getFrameField(frames[base + 1], field);
			}
		}

		return value;
	}

	public final void drawFrame(Graphics g, int x, int y, int frame, int transform) {
		if (image == null) {
			return;
		}

		// Indices past the end wrap around, so frame 7 of 5 draws frame 2; negatives draw frame 0.
		if (frame >= frameCount) {
			frame = frame % frameCount;
		} else if (frame < 0) {
			frame = 0;
		}

		int base = 1 + (frame * 6);
		int off = base + 1;

		if (frames[base] == -2) {
			int i = off;
			// Up to five sub-frames are drawn, stopping at -1, each untransformed at the same
			// position.
			while (i < (off + 6) - 1) {
				short sub = frames[i];
				if (sub == -1) {
					return;
				}

				i++;
				drawFrame(g, x, y, sub, 0);
			}

			return;
		}

		int srcX = frames[base];
		int srcY = frames[off];
		int width = frames[off + 1];
		int height = frames[off + 2];
		int px = x - frames[off + 3];
		int py = y - frames[off + 4];

		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int blitWidth;
		int blitHeight;
		int offsetX;
		int offsetY;

		// Source rectangle as seen in the transformed image
		switch (transform) {
		case DirectGraphics.ROTATE_90:
			offsetX = srcY;
			offsetY = imageWidth - srcX - width;
			blitWidth = height;
			blitHeight = width;
			break;
		case DirectGraphics.ROTATE_180:
			offsetX = imageWidth - srcX - width;
			offsetY = imageHeight - srcY - height;
			blitWidth = width;
			blitHeight = height;
			break;
		case DirectGraphics.ROTATE_270:
			offsetX = imageHeight - srcY - height;
			offsetY = srcX;
			blitWidth = height;
			blitHeight = width;
			break;
		// For a 100-pixel-wide image and a frame at x 10 of width 20, mirroring puts the frame at
		// 70, so the image is drawn 70 pixels left of px.
		case DirectGraphics.FLIP_HORIZONTAL:
			offsetX = imageWidth - srcX - width;
			offsetY = srcY;
			blitWidth = width;
			blitHeight = height;
			break;
		case DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_90:
			offsetX = imageHeight - srcY - height;
			offsetY = imageWidth - srcX - width;
			blitWidth = height;
			blitHeight = width;
			break;
		case DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_270:
			offsetX = srcY;
			offsetY = srcX;
			blitWidth = height;
			blitHeight = width;
			break;
		case DirectGraphics.FLIP_VERTICAL:
			offsetX = srcX;
			offsetY = imageHeight - srcY - height;
			blitWidth = width;
			blitHeight = height;
			break;
		default:
			offsetX = srcX;
			offsetY = srcY;
			blitWidth = width;
			blitHeight = height;
			break;
		}

		int prevClipX = g.getClipX();
		int prevClipY = g.getClipY();
		int prevClipW = g.getClipWidth();
		int prevClipH = g.getClipHeight();

		// clipRect narrows the current clip, which is restored afterwards so later drawing is
		// unaffected.
		g.clipRect(px, py, blitWidth, blitHeight);
		DirectUtils.getDirectGraphics(g).drawImage(image, px - offsetX, py - offsetY, Graphics.TOP | Graphics.LEFT, transform);
		g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
	}

	public final void load(Image sheetImage, short[] sheetData) {
		image = sheetImage;

		short header = sheetData[0];

		// A header within 0..1023 means the table is already unpacked and is used as given.
		if ((header & 1023) == header) {
			frames = sheetData;
			frameCount = sheetData[0];
			return;
		}

		frameCount = header & 1023;
		frames = new short[1 + (frameCount * 6)];

		if ((header >> 12) == 2) {
			// Bit 11 set: plain frames are packed as bytes in three shorts
			boolean skipEmbedded;
			if (((header >> 11) & 1) != 1) {
				skipEmbedded = false;
			} else {
				skipEmbedded = true;
			}

			int i = 1;
			for (int frame = 0; frame < frameCount; frame++) {
				// A -1 marks an empty frame that takes one short; its six entries stay zero.
				if (sheetData[i] == -1) {
					i++;
				} else {
					int base = 1 + (frame * 6);
					if (!skipEmbedded || sheetData[i] == -2) {
						frames[base] = sheetData[i];
						frames[base + 1] = sheetData[i + 1];
						frames[base + 2] = sheetData[i + 2];
						frames[base + 3] = sheetData[i + 3];
						frames[base + 4] = sheetData[i + 4];
						frames[base + 5] = sheetData[i + 5];
						i += 6;
					} else {
						// Packed frames keep each field in one byte, with anchors biased by 128,
						// so a third short of 0x8A7E gives anchors 10 and -2.
						frames[base] = (short) ((sheetData[i] >> 8) & 255);
						frames[base + 1] = (short) (sheetData[i] & 255);
						frames[base + 2] = (short) ((sheetData[i + 1] >> 8) & 255);
						frames[base + 3] = (short) (sheetData[i + 1] & 255);
						frames[base + 4] = (short) (((sheetData[i + 2] >> 8) & 255) - 128);
						frames[base + 5] = (short) ((sheetData[i + 2] & 255) - 128);
						i += 3;
					}
				}
			}
		}
	}
}
