// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Binds an lcdui Graphics; clear() fills the viewport with the background colour, render() draws nothing. */
public class Graphics3D {
    private static Graphics3D instance;

    private Graphics target;
    private int clipX, clipY, clipW, clipH, vpX, vpY, vpW, vpH;
    private Camera camera;
    private final Transform cameraTransform = new Transform();

    private Graphics3D() {}

    public static Graphics3D getInstance() {
        if (instance == null) instance = new Graphics3D();
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (target == null) throw new NullPointerException();
        if (this.target != null) throw new IllegalStateException("a target is already bound");
        if (!(target instanceof Graphics)) throw new IllegalArgumentException("only javax.microedition.lcdui.Graphics targets");
        Graphics g = (Graphics) target;
        this.target = g;
        clipX = g.getClipX(); clipY = g.getClipY(); clipW = g.getClipWidth(); clipH = g.getClipHeight();
        vpX = clipX; vpY = clipY; vpW = clipW; vpH = clipH;
    }

    public void releaseTarget() { target = null; }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException();
        vpX = x; vpY = y; vpW = width; vpH = height;
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        if (transform == null) cameraTransform.setIdentity(); else cameraTransform.copyFrom(transform);
    }

    /** No lights are kept (nothing is lit). */
    public void resetLights() {}

    /** Fills the viewport (inside the clip at bind time) with the colour: black for no Background. */
    public void clear(Background background) {
        Graphics g = bound();
        if (background != null && !background.colorClear) return;
        int x0 = Math.max(vpX, clipX), y0 = Math.max(vpY, clipY);
        int x1 = Math.min(vpX + vpW, clipX + clipW), y1 = Math.min(vpY + vpH, clipY + clipH);
        if (x1 <= x0 || y1 <= y0) return;
        int oldColor = g.getColor();
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(x0, y0, x1 - x0, y1 - y0);
        g.setColor(background == null ? 0 : background.color & 0xFFFFFF);
        g.fillRect(x0, y0, x1 - x0, y1 - y0);
        g.setColor(oldColor);
        g.setClip(cx, cy, cw, ch);
    }

    /** Clears with the world's background, as JSR-184 does; draws no 3D. */
    public void render(World world) {
        if (world == null) throw new NullPointerException();
        clear(world.getBackground());
    }

    /** Draws nothing. */
    public void render(Node node, Transform transform) {
        if (node == null) throw new NullPointerException();
        bound();
    }

    private Graphics bound() {
        if (target == null) throw new IllegalStateException("no target bound");
        return target;
    }
}
