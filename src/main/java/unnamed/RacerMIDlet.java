/*
 * Starts the game once: startApp builds and shows the canvas and starts its loop, skipping this
 * when Game.canvas already exists. destroyApp stops the loop and releases the sounds.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Starts the game: the canvas, its loading and its frame loop.
public final class RacerMIDlet extends MIDlet {
    protected final void startApp() {
        if (Game.canvas == null) {
            SoundPlayer.midlet = this;
            AppCanvas canvas = new AppCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        Game.canvas.stop();
        if (Game.sound != null) {
            Game.sound.releaseAll();
        }
    }
}
