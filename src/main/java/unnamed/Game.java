package unnamed;

import javax.microedition.lcdui.Graphics;

// The game's shared objects and settings, and the race's frame step.
public final class Game {
    public static final int FRAME_MS = 50;
    /**
     * The frame length in seconds, 0.05.
     */
    public static float frameTime = FRAME_MS / 1000f;
    public static long gameTime;
    public static int gameState;
    public static float countdown;
    public static long lapTime;
    public static int medalIndex;
    public static int defaultLanguage;

    // Saved options: [0..2] volume per sound category, [3] vibration, [4] auto-accelerate, [11] minimap, [13] km/h
    public static int[] options = {100, 100, 100, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0};
    // Rows by difficulty; columns: 0 half length, 1 half width, 2 -, 3 axle spacing, 4 quadratic drag,
    // 5 linear drag, 6 engine scale, 7 grip scale, 8 top speed (mph)
    public static float[][] tuningTable = {
        {2f, 1f, 0f, 1.3f, 2f, 21f, 0.0016f, 1f, 100f},
        {2f, 1f, 0f, 1.3f, 2f, 21f, 0.0017f, 1f, 105f},
        {2f, 1f, 0f, 1.3f, 2f, 21f, 0.0018f, 1f, 110f}
    };
    /**
     * Sine of each whole degree 0 to 449 in 8.8 fixed point: 90 gives 256, 45 gives 181.
     */
    public static int[] trigTable = new int[450];

    // Pack keys: the entry's offset in the pack in the high word, its id in the low word
    public static long[][] assetIds = {{key(0), key(1), key(2), key(3), key(4), key(5)}};
    public static final long CAR_KEY = key(6);
    public static final long[] FONT_KEYS = {key(7), key(8)};
    public static final long SKY_KEY = key(9);
    /**
     * Filled in the static block with entries 10 to 26, all of type 3.
     */
    public static final long[] SOUND_KEYS = new long[17];
    public static final int[] SOUND_TYPES = new int[17];
    // Sound slot to category: 0 jingles, 1 effects, 2 voices
    public static int[] soundCategory = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static final long[] LOAD_KEYS;

    public static AppCanvas canvas;
    public static Renderer3D renderer;
    public static AnimationHelper scene;
    public static BodyModel track;
    public static World2 cars;
    public static ObjectLayer layer;
    public static SceneCamera camera;
    public static EntityGroup cameras;
    public static PathCamera introCamera;
    public static SoundPlayer sound;
    public static HudPanel hudPanel;
    public static BitmapFont[] fonts;
    public static int[] mapPoints;
    public static int mapOffsetX;
    public static int mapOffsetY;

    static {
        for (int i = 0; i < trigTable.length; i++) {
            trigTable[i] = (int) (Math.sin(Math.toRadians(i)) * 256);
        }
        for (int i = 0; i < SOUND_KEYS.length; i++) {
            SOUND_KEYS[i] = key(10 + i);
            SOUND_TYPES[i] = 3;
        }
        long[] fixed = {40152077078831L, 113514746782572L, 115329633643640L, 237804033262402L,
            241672903327864L, 242022430461309L, 242358805588600L, 242713294414234L, 243075643161094L,
            243446662365813L, 243794716553013L, 244148666993158L, 244499421955927L, 244851399216778L,
            245206326959118L, 256803438780306L, 270716979403709L, 278547323299847L, 284239604606649L,
            295989368999516L, 304102059790230L, 315126866282900L};
        // The 1 and the 6 count the screen markers: 1 + 10 + 22 + 17 + 6 = 56 slots. Adding or
        // removing a screen line below needs this sum changed, or the last write overruns or a
        // slot stays 0.
        LOAD_KEYS = new long[1 + 10 + fixed.length + SOUND_KEYS.length + 6];
        int n = 0;
        LOAD_KEYS[n++] = screen(0);
        for (int i = 0; i < 10; i++) {
            LOAD_KEYS[n++] = key(i);
        }
        LOAD_KEYS[n++] = screen(1);
        for (int i = 0; i < fixed.length; i++) {
            LOAD_KEYS[n++] = fixed[i];
        }
        LOAD_KEYS[n++] = screen(1);
        for (int i = 0; i < SOUND_KEYS.length; i++) {
            LOAD_KEYS[n++] = SOUND_KEYS[i];
        }
        LOAD_KEYS[n++] = screen(2);
        LOAD_KEYS[n++] = screen(3);
        LOAD_KEYS[n++] = screen(3);
        LOAD_KEYS[n] = screen(4);
    }

    private static long key(int entry) {
        // key(2) = (80128 << 32) | 3: offsets step by 64 from 80000, ids start at 1.
        return ((long) (80000 + 64 * entry) << 32) | (entry + 1);
    }

    private static long screen(int index) {
        // The high word is all ones, which no entry key has, since their high words are 80000 and
        // up.
        return (-1L << 32) | index;
    }

    // The minimap: the track points at 0.04 scale, moved to start at 0, as the HUD draws the cars.
    public static void buildMap() {
        int count = track.segmentCount;
        // One point more than there are segments: the first point is repeated at the end so the
        // drawn loop closes.
        mapPoints = new int[count * 2 + 2];
        // Starts at the largest int so the first point sets the minimum.
        mapOffsetX = Integer.MAX_VALUE;
        mapOffsetY = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            // Scaled and truncated the same way as in the next loop, so every shifted point is 0
            // or more.
            mapOffsetX = Math.min(mapOffsetX, (int) (track.points[i].x * 0.04f));
            mapOffsetY = Math.min(mapOffsetY, (int) (track.points[i].z * 0.04f));
        }
        for (int i = 0; i <= count; i++) {
            mapPoints[i * 2] = (int) (track.points[i % count].x * 0.04f) - mapOffsetX;
            mapPoints[i * 2 + 1] = (int) (track.points[i % count].z * 0.04f) - mapOffsetY;
        }
        HudPanel.computeBounds(mapPoints);
    }

    // A band across the screen at y, under the flashing lap time.
    public static void drawIcon(Graphics g, int y) {
        g.setColor(0xFFFF00);
        g.fillRect(0, y, AppCanvas.screenWidth(), 2);
    }

    // A dark band across the screen at y, behind the trophy.
    public static void drawIconOutline(Graphics g, int y) {
        g.setColor(0);
        g.fillRect(0, y - 30, AppCanvas.screenWidth(), 60);
    }

    // One frame of the race: countdown, cars, controllers and nodes, cameras, effects and sound.
    public static void tick() {
        GameState race = GameState.instance;
        if (gameState == 0) {
            // In ms: the 5000 set by restart lasts 100 ticks.
            countdown -= FRAME_MS;
            if (countdown <= 0) {
                countdown = 0;
                gameState = 1;
                camera.clearChildren();
                race.player.clearAim();
                // Swaps the intro camera that restart adds for the chase camera.
                camera.addValue(race.chaseCamera);
            }
        } else {
            // Race time runs only after the countdown, so lap times leave it out.
            gameTime += FRAME_MS;
        }
        cars.step();
        layer.updateAll();
        race.updatePlace();
        cameras.apply();
        Settings.getInstance().update(frameTime);
        ObjectList animations = EntryRegistry.getInstance().animations;
        for (int i = 0; i < animations.size; i++) {
            AnimationPlayer player = (AnimationPlayer) animations.get(i);
            player.update();
            // An endTime of -1 means the animation never ends by time.
            if (player.endTime != -1L && gameTime >= player.endTime) {
                animations.remove(player);
                // Revisits the same index; removing while counting up would otherwise skip the
                // element that follows.
                i--;
            }
        }
        sound.update();
    }
}
