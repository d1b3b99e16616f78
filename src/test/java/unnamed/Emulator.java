package unnamed;

// Test helper: starts the game once in a headless MicroEmulator (system class loader, so the tests
// see the game's statics), waits until loading has run to the end, then stops the frame loop so the
// tests step the game themselves.
final class Emulator {
    private static boolean started;

    static synchronized void start() throws InterruptedException {
        if (!started) {
            started = true;
            // On its own thread so that start can poll below while the MIDlet loads.
            new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader",
                            "--device", "org/microemu/device/default/vibrating.xml", "unnamed.RacerMIDlet"});
                }
            }.start();
        }
        long end = System.currentTimeMillis() + 60000;
        // Done when the loader is back in state 2 and the last car's updater exists, which means
        // reset has run for all 6 cars; gives up after 60 s.
        while ((AppCanvas.resources == null || AppCanvas.resources.state != 2 || GameState.instance.updaters[5] == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The 200 ms lets a frame in progress finish, so the loop does not tick alongside the
        // tests.
        Game.canvas.stop();
        Thread.sleep(200);
    }

    // Steers the player like a driver would: towards a point ahead on the track, accelerating.
    static void drive() {
        Car car = Game.cars.get(0);
        // Two segments ahead, wrapping past the last one.
        target.set(Game.track.points[(car.segmentIndex + 2) % Game.track.segmentCount]);
        float dx = target.x - car.position.x;
        float dz = target.z - car.position.z;
        // The x-z cross product of forward and the direction to the target; its sign gives the
        // side.
        float side = dx * car.forwardZ - dz * car.forwardX;
        // Always holds accelerate (bit 1); within 2 either side it steers neither way.
        AppCanvas.keyState = 1 | (side < -2f ? 8 : side > 2f ? 4 : 0);
    }

    private static final Coral.Math.Float.crlV4 target = new Coral.Math.Float.crlV4();
}
