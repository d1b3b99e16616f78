/*
 * Runs the game screen: the constructor sets up the resource loader with screens 2 to 4 and queues
 * Game.LOAD_KEYS, and start launches a thread that loops once per Game.FRAME_MS. While the
 * loader's state is 6, each frame loads one more pack entry; after that, each frame calls
 * Game.tick. Every frame then repaints. paint shows a progress bar during loading, or the race and
 * HUD once it is done. Key events are folded into the shared keyState bits, and hide and show
 * events pause and resume the loop and the sound.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The game's screen: loads the pack, runs the frame loop, draws the race and reads the keys.
public final class AppCanvas extends Canvas implements Runnable {
    public static final String RESOURCE_DIR = "/res/";
    public static Random random = new Random();
    /**
     * Bit mask of held keys: 1 up, 2 down, 4 left, 8 right, 64 fire. Holding up and right gives 9.
     */
    public static int keyState;
    public static SceneLoader resources;
    public static boolean interrupted;
    /**
     * Set to 1 while the canvas is hidden. run then skips loading and ticking but still repaints.
     */
    public static int paused;
    public static Display display;
    public static Graphics graphics;
    /**
     * Counted down once per painted frame, so a flash lasts that many paints.
     */
    private static int messageFrames;
    private static int messageColor;
    private Thread thread;
    private boolean failed;

    public AppCanvas(MIDlet midlet) {
        setFullScreenMode(true);
        Game.canvas = this;
        display = Display.getDisplay(midlet);
        graphics = Image.createImage(getWidth(), getHeight()).getGraphics();
        resources = new SceneLoader();
        resources.init(200000, 64, 8192, "M_3D");
        SceneLoader.setCounts(19, 0, 0, 0);
        resources.loadText();
        resources.resizeScreens(5);
        resources.setScreen(2, new ResetScreen());
        resources.setScreen(3, new StageController());
        resources.setScreen(4, new GameUpdate());
        // The loader's state 6 makes run step through these keys one per frame. Entries whose high
        // word is -1 refer to the screens set just above.
        resources.load(Game.LOAD_KEYS);
    }

    public static int screenWidth() {
        return Game.canvas.getWidth();
    }

    public static int screenHeight() {
        return Game.canvas.getHeight();
    }

    // Flashes the screen in the colour for the number of frames.
    public static void showMessage(int frames, int rgb) {
        messageFrames = frames;
        messageColor = rgb;
    }

    // The particle of a ribbon: 1 debris, 2 projectile, 3 spark.
    public final Effect createEffect(int kind, Object owner) {
        if (kind == 1) {
            return new DebrisParticle(owner);
        }
        // Any kind other than 1 or 2 gives a spark.
        return kind == 2 ? new Projectile(owner) : new SparkParticle(owner);
    }

    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        // Clearing the field fails the loop test at its next pass, so the thread ends after its
        // current frame.
        thread = null;
    }

    public final void flush() {
        repaint();
        serviceRepaints();
    }

    public final void run() {
        while (thread == Thread.currentThread() && !failed) {
            long start = System.currentTimeMillis();
            if (paused == 0) {
                if (resources.state == 6) {
                    // A load step returning -1 ends the loop and leaves paint showing the red bar.
                    failed = resources.loadNext() == -1;
                } else {
                    Game.tick();
                }
            }
            flush();
            try {
                // Sleeps for whatever is left of the 50 ms frame, but at least 1 ms. A 30 ms frame
                // sleeps 20 ms; a 70 ms frame sleeps 1 ms.
                Thread.sleep(Math.max(1, Game.FRAME_MS - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if (failed || resources.state == 6) {
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            g.setColor(failed ? 0xFF0000 : 0xFFFFFF);
            g.drawRect(10, h / 2 - 5, w - 21, 10);
            // The fill is the inner width scaled by percent. With w 240 and 60%, 216 * 60 / 100
            // gives 129 px.
            g.fillRect(12, h / 2 - 3, failed ? w - 24 : (w - 24) * resources.getProgress() / 100, 7);
            if (failed) {
                g.drawString("Loading failed", w / 2, h / 2 + 10, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        Game.renderer.render(g, Game.scene);
        Game.hudPanel.paint(g);
        if (messageFrames > 0) {
            messageFrames--;
            g.setColor(messageColor);
            g.drawRect(0, 0, w - 1, h - 1);
        }
    }

    protected final void keyPressed(int keyCode) {
        keyState |= keyBit(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        keyState &= ~keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        switch (getGameAction(keyCode)) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 8;
        case FIRE:
            return 64;
        }
        // Other actions give 0, so they leave keyState unchanged.
        return 0;
    }

    protected final void hideNotify() {
        // Records whether the canvas was hidden while loading was still running.
        interrupted = resources.state == 6;
        paused = 1;
        if (Game.sound != null) {
            Game.sound.pause();
        }
    }

    protected final void showNotify() {
        paused = 0;
        if (Game.sound != null) {
            Game.sound.resume();
        }
    }
}
