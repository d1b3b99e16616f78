package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

// 3D rendering pipeline. Manages the M3G Graphics3D instance,
// background, and rendering of world/scene nodes to the screen.
public final class Renderer3D
{
    private static Renderer3D instance;

    // Graphics3D rendering hints
    private static int bindFlags = Graphics3D.ANTIALIAS | Graphics3D.DITHER | Graphics3D.TRUE_COLOR;

    // Graphics3D depth buffer setting
    private static boolean useDepth = true;

    private Graphics3D g3d;
    public SceneBackground background;

    private Renderer3D()
    {
        background = new SceneBackground();
        // g3d.clear uses this background, so color clearing wipes each frame.
        background.setColorClearEnable(true);

        // create Graphics3DObject
        g3d = Graphics3D.getInstance();
    }

    /**
     * Dispose a Renderer3D object
     */
    public final void dispose()
    {
        // clear the active camera
        g3d.setCamera(null, null);

        // reset lights configuration
        g3d.resetLights();
        // getInstance keeps returning this object, and a later render has no Graphics3D.
        g3d = null;
    }

    // change background color to the specified RGB value
    public final void setBackgroundColor(int color)
    {
        background.setColor(color);
    }

    public static Renderer3D getInstance()
    {
        if(instance == null)
        {
            instance = new Renderer3D();
        }

        return instance;
    }

    /**
     * Render a world to the specified Graphics object
     * @param g Graphics object to render to
     * @param animHelper world to prepare and render
     */
    public final void render(Graphics g, AnimationHelper animHelper)
    {
        // BeginScene
        g3d.bindTarget(g, useDepth, bindFlags);

        // releaseTarget runs in finally because every bindTarget needs a matching release.
        // Otherwise the next bind fails.
        try
        {
            // Before Render

            g3d.clear(background);

            // Render target
            animHelper.render(g3d);

            // The single-argument Graphics3D.render takes a World, so AnimationHelper must be one.
            g3d.render(animHelper);
        }
        catch(Exception e)
        {
        }
        finally
        {
            // EndScene
            g3d.releaseTarget();
        }
    }
}
