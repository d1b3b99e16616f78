/*
 * Checks HUD, font and sprite drawing by painting into off-screen images and reading single
 * pixels. Each test first starts the shared emulator. hud paints the HUD over a background-filled
 * screen-sized image. Shared statics that a test changes, such as options, game state, medal
 * index, clip bounds and font alignment, are restored in finally blocks so later tests see the
 * loaded values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class HudTest {
    /**
     * Background fill. A pixel still this colour shows that nothing was drawn there.
     */
    private static final int BG = 0x123456;
    private static final int GLYPH = 0xE6E6E6;

    @Before
    public void start() throws InterruptedException {
        Emulator.start();
    }

    private static int rgb(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so only RGB is compared.
        return px[0] & 0xFFFFFF;
    }

    private static Graphics clear(Image img) {
        Graphics g = img.getGraphics();
        g.setColor(BG);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        return g;
    }

    private static Image hud() {
        Image img = Image.createImage(AppCanvas.screenWidth(), AppCanvas.screenHeight());
        Game.hudPanel.paint(clear(img));
        return img;
    }

    private static byte[] text(String s) {
        // Ends each test string with a zero byte.
        return (s + "\0").getBytes();
    }

    @Test
    public void hudDrawsTimeBarsGaugeAndMinimapFromTheRace() {
        GameState race = GameState.instance;
        race.restart();
        // The first 100 ticks are the 5 s countdown; the other 300 drive, so the gauge and map
        // show a moving car.
        for (int i = 0; i < 400; i++) {
            Emulator.drive();
            Game.tick();
        }
        AppCanvas.keyState = 0;
        int w = AppCanvas.screenWidth();
        int h = AppCanvas.screenHeight();
        Image img = hud();
        assertEquals(15373840, rgb(img, 0, 14));
        assertEquals(GLYPH, rgb(img, 1, 14));
        assertEquals(15421454, rgb(img, 0, 36));
        assertEquals(15470608, rgb(img, 0, 58));
        Image gauge = AppCanvas.resources.getImage(256803438780306L);
        assertEquals(0x282828, rgb(img, w - gauge.getWidth(), h - gauge.getHeight() - 10));
        Car car = Game.cars.get(0);
        // Recomputes the minimap dot: position at 0.04 scale, less the map offset, plus a 2 px
        // margin. Vertically the map sits 4 px above the bottom, less HudPanel.maxY.
        int dotX = 2 + (int) (car.position.x * 0.04f) - Game.mapOffsetX;
        int dotY = h - HudPanel.maxY - 4 + (int) (car.position.z * 0.04f) - Game.mapOffsetY;
        assertEquals(4474111, rgb(img, dotX, dotY));

        int minimap = Game.options[11];
        int state = Game.gameState;
        int medal = Game.medalIndex;
        try {
            Game.options[11] = 0;
            // With the minimap option off, the dot's pixel stays background.
            assertEquals(BG, rgb(hud(), dotX, dotY));
            Game.gameState = 2;
            race.finished[0] = true;
            // In the finished state, the winner and a second-place medal index each show their own
            // colour at the screen centre.
            assertEquals(0xE6BE28, rgb(hud(), w / 2, h / 2));
            race.finished[0] = false;
            Game.medalIndex = 1;
            assertEquals(0xAA8C78, rgb(hud(), w / 2, h / 2));
        } finally {
            Game.options[11] = minimap;
            Game.gameState = state;
            Game.medalIndex = medal;
        }
    }

    @Test
    public void fontMeasuresWrapsAlignsAndClipsText() {
        BitmapFont f = Game.fonts[0];
        int top = BitmapFont.clipTop;
        int bottom = BitmapFont.clipBottom;
        Image img = Image.createImage(120, 80);
        Graphics g = clear(img);
        try {
            assertEquals(18, f.width(text("AB C")));

            // wraps at the space past 20 px and at '|'; '~' centres the last line in the 20 px
            assertEquals(11, f.drawWrapped(g, 0, 0, 20, 40, text("AAA BBB|~CD"), null, 0));
            assertEquals(GLYPH, rgb(img, 14, 0));
            assertEquals(BG, rgb(img, 16, 0));
            assertEquals(GLYPH, rgb(img, 0, 10));
            assertEquals(BG, rgb(img, 4, 20));
            assertEquals(GLYPH, rgb(img, 5, 20));
            assertEquals(GLYPH, rgb(img, 14, 20));
            assertEquals(BG, rgb(img, 15, 20));
            assertEquals(10, f.cursorX);
            // With '}' the line shifts right in its 20 px box: the first lit column is 70, not 60.
            f.drawWrapped(g, 60, 0, 20, 20, text("}AB"), null, 0);
            assertEquals(BG, rgb(img, 69, 0));
            assertEquals(GLYPH, rgb(img, 70, 0));
            // stops at the height and returns where the undrawn line starts
            assertEquals(4, f.drawWrapped(g, 60, 30, 100, 20, text("{AB|CD|EF"), null, 0));
            assertEquals(BG, rgb(img, 60, 40));
            // The same index comes back when the undrawn line is the last one.
            assertEquals(4, f.drawWrapped(g, 60, 30, 100, 20, text("{AB|CD"), null, 0));

            // rotated by 270 degrees the text runs down the screen
            BitmapFont down = new BitmapFont();
            down.init(AppCanvas.resources.getSpriteSheet(Game.FONT_KEYS[0]), 6, 10, DirectGraphics.ROTATE_270);
            g = clear(img);
            assertEquals(50, down.drawString(g, 60, 0, text("ABC")));
            assertEquals(GLYPH, rgb(img, 62, 12));
            assertEquals(BG, rgb(img, 72, 2));

            // lines outside the clip bounds are counted but not drawn nor measured
            g = clear(img);
            // The three lines fall at y 0, 11 and 22. Only the one at 11 lies inside 11 to 32, so
            // it is the only one drawn.
            BitmapFont.clipTop = 11;
            BitmapFont.clipBottom = 32;
            assertEquals(32, f.drawParagraph(g, 0, 0, text("ABC DE FG"), new byte[16], 30, true));
            assertEquals(3, f.lineCount);
            assertEquals(10, f.maxLineWidth);
            assertEquals(BG, rgb(img, 0, 0));
            assertEquals(GLYPH, rgb(img, 0, 11));
            assertEquals(BG, rgb(img, 0, 22));
            // one line, centred in a region 40 px wide
            BitmapFont.clipTop = 0;
            BitmapFont.clipBottom = 80;
            f.drawParagraph(g, 40, 40, text("AB"), new byte[16], 60, false);
            assertEquals(1, f.lineCount);
            assertEquals(BG, rgb(img, 14, 40));
            assertEquals(GLYPH, rgb(img, 15, 40));
            BitmapFont.clipBottom = 40;
            f.drawParagraph(g, 40, 40, text("AB"), new byte[16], 60, false);
            // Clip bottom 40 excludes a line starting at y 40, so nothing is counted.
            assertEquals(0, f.lineCount);
        } finally {
            // The fonts are shared statics, so the clip and alignment changes are undone for other
            // tests.
            f.alignment = 0;
            BitmapFont.clipTop = top;
            BitmapFont.clipBottom = bottom;
        }
    }

    @Test
    public void spriteSheetDecodesPackedFramesAndDrawsTransformedCells() {
        // Cell i fills the 6x4 block at (i % 4 * 6, i / 4 * 4) with a white top-left marker. For
        // example, cell 5 is grey at (6,4), which is frame 0's cell.
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0x808080, 0x800000, 0x008000};
        Image src = Image.createImage(24, 8);
        Graphics sg = src.getGraphics();
        for (int i = 0; i < 8; i++) {
            sg.setColor(colours[i]);
            sg.fillRect(i % 4 * 6, i / 4 * 4, 6, 4);
            sg.setColor(0xFFFFFF);
            sg.fillRect(i % 4 * 6, i / 4 * 4, 1, 1);
        }
        SpriteSheet sheet = new SpriteSheet();
        // frame 0 cell (6,4) 6x4; frame 1 skipped; frame 2 cell (18,0) 4x4 offset (-2,1); frame 3 = frames 2 and 0
        sheet.load(src, new short[] {0x2804, 0x0604, 0x0604, (short) 0x8080, -1, 0x1200, 0x0404, 0x7E81,
            -2, 2, 0, -1, 0, 0});
        assertEquals(6, sheet.getFrameWidth(0));
        assertEquals(0, sheet.getFrameWidth(1));
        assertEquals(4, sheet.getFrameWidth(2));
        assertEquals(4, sheet.getFrameWidth(3));
        SpriteSheet plain = new SpriteSheet();
        plain.load(src, new short[] {0x2002, -1, 18, 0, 4, 4, 0, 0});
        assertEquals(4, plain.getFrameWidth(1));

        // transform, drawn width and height, where the cell's top-left marker lands
        int[][] cases = {{0, 6, 4, 0, 0}, {DirectGraphics.ROTATE_90, 4, 6, 0, 5}, {DirectGraphics.ROTATE_180, 6, 4, 5, 3},
            {DirectGraphics.ROTATE_270, 4, 6, 3, 0}, {DirectGraphics.FLIP_HORIZONTAL, 6, 4, 5, 0},
            {DirectGraphics.FLIP_VERTICAL, 6, 4, 0, 3}};
        Image img = Image.createImage(40, 40);
        for (int[] c : cases) {
            sheet.drawFrame(clear(img), 10, 10, 0, c[0]);
            String t = "transform " + c[0];
            // The marker must land at the transformed corner and the cell colour at the opposite
            // one. For ROTATE_90 the drawn block is 4 by 6 with the marker at (10,15). The last
            // three checks show nothing is drawn past the width, past the height, or left of x.
            assertEquals(t, 0xFFFFFF, rgb(img, 10 + c[3], 10 + c[4]));
            assertEquals(t, colours[5], rgb(img, 10 + c[1] - 1 - c[3], 10 + c[2] - 1 - c[4]));
            assertEquals(t, BG, rgb(img, 10 + c[1], 10));
            assertEquals(t, BG, rgb(img, 10, 10 + c[2]));
            assertEquals(t, BG, rgb(img, 9, 10));
        }
        sheet.drawFrame(clear(img), 10, 10, 3, 0);
        // Frame 3 draws frame 2's yellow cell with its marker at (12,9), then frame 0's cell at
        // (10,10).
        assertEquals(0xFFFFFF, rgb(img, 12, 9));
        assertEquals(colours[3], rgb(img, 15, 9));
        assertEquals(BG, rgb(img, 16, 9));
        assertEquals(0xFFFFFF, rgb(img, 10, 10));
        assertEquals(colours[5], rgb(img, 15, 13));
    }
}
