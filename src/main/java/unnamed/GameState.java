/*
 * Holds one shared race of six cars, where index 0 is the player, along with per-car lap counts,
 * times and controllers. reset builds the track, sounds, fonts, scene, cars, cameras and HUD from
 * the loaded pack, and must run before restart. restart puts the cars on the grid and begins the 5
 * s countdown. After that, completeLap is called at each line crossing. updatePlace runs on every
 * Game.tick and ranks the player by lap position until the player finishes.
 */
package unnamed;

// The race: its track, cars, controllers and cameras, and the laps, times and places.
public final class GameState {
    public static GameState instance = new GameState();

    public int trackIndex;
    public int difficulty;
    public int courseType;
    public int raceState;
    public int playerCar;
    /**
     * Laps to race. The first crossing only starts lap 1, so a car finishes on crossing lapCount +
     * 1.
     */
    public int lapCount = 3;
    public int place = 1;
    /**
     * Cars finished so far. Its value at a car's finish is that car's finishing position.
     */
    private int finishCount;
    public int[] lapCounts = new int[6];
    /**
     * Game time of each car's latest line crossing, which is the start of its current lap.
     */
    public long[] raceStartTimes = new long[6];
    public long[] splitTimes = new long[6];
    /**
     * True only for the car whose finishing count was 1, that is, the winner.
     */
    public boolean[] finished = new boolean[6];
    public ControllerBase[] controllers = new ControllerBase[6];
    public SceneNode[] standings = new SceneNode[6];
    public BoneUpdater[] updaters = new BoneUpdater[6];
    public Feedback player;
    public Ribbon trail;
    public Contact chaseCamera;

    // Builds the race from the loaded pack: track, sounds, fonts, scene, cars and HUD.
    public final void reset() {
        SceneLoader loader = AppCanvas.resources;
        Game.sound = new SoundPlayer();
        Game.sound.init(Game.SOUND_KEYS.length);
        for (int i = 0; i < Game.SOUND_KEYS.length; i++) {
            Game.sound.load(loader, Game.SOUND_KEYS, Game.SOUND_TYPES);
        }
        Game.fonts = new BitmapFont[2];
        for (int i = 0; i < 2; i++) {
            Game.fonts[i] = new BitmapFont();
            // Font 0 gets 6 and 10 as its size arguments, and font 1 gets 10 and 16.
            Game.fonts[i].init(loader.getSpriteSheet(Game.FONT_KEYS[i]), 6 + 4 * i, 10 + 6 * i, 0);
        }
        Game.renderer = Renderer3D.getInstance();
        Game.scene = new AnimationHelper();
        Game.track = new BodyModel();
        // assetIds has one row, so trackIndex selects row 0.
        Game.track.load(Game.assetIds[trackIndex][0]);
        Game.scene.addEntity(Game.track.root);
        // Sky projection: 60 degree field, screen aspect, near 1 and far 100.
        Renderer sky = new Renderer(60f, (float) AppCanvas.screenWidth() / AppCanvas.screenHeight(), 1f, 100f);
        sky.setRoot(loader.getSceneObject(Game.SKY_KEY));
        sky.apply(40152077078831L, 12);
        Game.scene.renderable = sky;
        Game.renderer.setBackgroundColor(0x6080C0);
        // buildMap reads Game.track's points, so the track must already be loaded here.
        Game.buildMap();

        Settings.getInstance().init(Game.canvas);
        Game.cars = new World2();
        Game.cars.init(6, 1);
        Game.layer = new ObjectLayer();
        Game.layer.init(6, 1);
        for (int i = 0; i < 6; i++) {
            // Car 0 is a Feedback kept as player; the rest are plain nodes.
            SceneNode node = i == 0 ? player = new Feedback() : new SceneNode();
            node.attach(null, i);
            Game.cars.spawn(node);
            node.load();
            node.enter(loader.cloneSceneObject(Game.CAR_KEY), i);
            Car car = Game.cars.get(i);
            car.addListener(node);
            car.setTuning(difficulty);
            // Car 0 is driven by MovementController from the keys; cars 1 to 5 use TargetSteering.
            controllers[i] = i == 0 ? (ControllerBase) new MovementController() : new TargetSteering();
            node.addChild(controllers[i]);
            updaters[i] = new BoneUpdater();
            updaters[i].node = node;
            node.addChild(updaters[i]);
            standings[i] = node;
            Game.layer.add(node);
        }
        standings[1].loadShared();
        Car playerCar = Game.cars.get(0);
        MovementController.setCar(playerCar);
        for (int i = 1; i < 6; i++) {
            ((TargetSteering) controllers[i]).setCar(Game.cars.get(i));
        }
        playerCar.addListener(EntryRegistry.getInstance());
        trail = Ribbon.create(20, Feedback.appearance, 10, 0, 0, 16, 63, 63);
        trail.populate(2, Game.canvas, playerCar);
        Settings.getInstance().add(trail);
        player.sceneObject.addChild(trail.mesh);

        Game.camera = new SceneCamera();
        // The race camera's far plane is 1000, ten times the sky's.
        Game.camera.setProjection((float) AppCanvas.screenWidth() / AppCanvas.screenHeight(), 60f, 1f, 1000f);
        Game.cameras = new EntityGroup();
        Game.cameras.create();
        Game.cameras.add(Game.camera);
        Game.scene.setCamera(Game.camera);
        Settings.getInstance().camera = Game.camera;
        chaseCamera = new Contact();
        chaseCamera.initialize();
        chaseCamera.attachCar(playerCar);
        Game.introCamera = new PathCamera();
        PathCamera.setCar(playerCar);
        // The intro camera runs during the countdown. Game.tick swaps in chaseCamera when the
        // countdown reaches zero.
        Game.camera.addValue(Game.introCamera);

        Game.hudPanel = new HudPanel();
        Game.hudPanel.load();
    }

    // Puts the cars on the grid and starts the countdown.
    public final void restart() {
        for (int i = 0; i < 6; i++) {
            Car car = Game.cars.get(i);
            car.setPose(BodyModel.startPositions[i], BodyModel.startHeadings[i]);
            car.reset();
            controllers[i].reset();
            lapCounts[i] = 0;
            raceStartTimes[i] = 0;
            splitTimes[i] = 0;
            finished[i] = false;
        }
        finishCount = 0;
        place = 1;
        Game.gameTime = 0;
        Game.lapTime = 0;
        Game.gameState = 0;
        // Game.tick subtracts 50 ms per frame, so racing starts on the 100th tick.
        Game.countdown = 5000;
        HudPanel.resetTimers();
        Game.hudPanel.reset();
        chaseCamera.reset();
        Game.camera.clearChildren();
        Game.camera.addValue(Game.introCamera);
    }

    // A car crossed the line: the first crossing starts lap 1, the others end a lap.
    public final void completeLap(int car) {
        // Example with lapCount 3: the first crossing moves 0 to 1 and times nothing. The second
        // moves 1 to 2 and sets lapTime. The fourth reaches 4 and finishes the car.
        lapCounts[car]++;
        if (lapCounts[car] > 1 && car == 0) {
            Game.lapTime = Game.gameTime - raceStartTimes[0];
            HudPanel.showPopup(Game.lapTime);
        }
        raceStartTimes[car] = Game.gameTime;
        if (lapCounts[car] > lapCount) {
            finishCount++;
            splitTimes[car] = Game.gameTime;
            // Only the first finisher gets true; later finishers have finished set to false.
            finished[car] = finishCount == 1;
            if (car == 0) {
                place = finishCount;
                // Place 1 or 2 gives index 0, and from there it rises by one per place: place 3
                // gives 1, place 4 gives 2.
                Game.medalIndex = place > 1 ? place - 2 : 0;
                Game.gameState = 2;
            }
        }
    }

    // The player's place from the cars' progress round the track.
    public final void updatePlace() {
        // Once the player has finished, place keeps the finishing order set by completeLap.
        if (Game.gameState == 2) {
            return;
        }
        int progress = Game.cars.get(0).getLapPosition();
        // Place is 1 plus the number of AI cars strictly further round, so a tie leaves the player
        // ahead.
        place = 1;
        for (int i = 1; i < 6; i++) {
            if (Game.cars.get(i).getLapPosition() > progress) {
                place++;
            }
        }
    }
}
