// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Binds an lcdui Graphics; clear() fills its clip with the background colour, render() draws nothing. */
public class Graphics3D {
    public static final int ANTIALIAS = 2, DITHER = 4, TRUE_COLOR = 8;

    private static Graphics3D instance;

    private Graphics target;

    private Graphics3D() {}

    public static Graphics3D getInstance() {
        if (instance == null) instance = new Graphics3D();
        return instance;
    }

    /**
     * Rebinding replaces the target; JSR-184 throws IllegalStateException while one is bound.
     */
    public void bindTarget(Object target, boolean depthBuffer, int hints) { this.target = (Graphics) target; }

    public void releaseTarget() { target = null; }

    /** No camera is kept (nothing is drawn). */
    public void setCamera(Camera camera, Transform transform) {}

    /** No lights are kept (nothing is lit). */
    public void resetLights() {}

    /** Fills the clip (the whole viewport, which the game never sets) with the colour: black for no Background. */
    public void clear(Background background) {
        if (background != null && !background.colorClear) return;
        Graphics g = target;
        int oldColor = g.getColor();
        g.setColor(background == null ? 0 : background.color & 0xFFFFFF);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setColor(oldColor);
    }

    /** Clears with the world's background, as JSR-184 does; draws no 3D. */
    public void render(World world) { clear(world.background); }

    /** Draws nothing. */
    public void render(Node node, Transform transform) {}
}
