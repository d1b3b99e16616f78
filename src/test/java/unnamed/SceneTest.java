/*
 * Each test restarts the race in the emulator, then moves it on with Game.tick, either idle
 * through ticks or driving through drive, and reads back the scene graph. Node poses come from
 * matrix, camera aim from facing and distance, dust particles from enabled, and animation players
 * from EntryRegistry. Game, GameState and the registry are static and live for the whole JVM, so
 * the @Before reset and the explicit clearing in the animation test keep an earlier race from
 * leaking in. Matrices are M3G's row-major 4x4, so translation sits in elements 3, 7 and 11 and
 * the node's Z axis in 2, 6 and 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import org.junit.Before;
import org.junit.Test;

// The 3D side of the race, stepped through Game.tick(): car nodes, cameras, ribbons, track animations.
public class SceneTest {
    /**
     * Runs before every test, so each starts from a restarted race with no key held; without
     * clearing keyState, a key left down by an earlier test would drive the car.
     */
    @Before
    public void startRace() throws InterruptedException {
        Emulator.start();
        GameState.instance.restart();
        AppCanvas.keyState = 0;
    }

    /**
     * Advances the game n frames without touching input.
     */
    private static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Game.tick();
        }
    }

    // Drives the player n ticks, or up to segment seg when n is 0; sleeps ms a tick (ribbons run on wall-clock time).
    private static void drive(int n, int seg, long ms) throws InterruptedException {
        // With n > 0 the loop runs exactly n ticks; with n == 0 it stops once car 0 reaches
        // segment seg, capped at 2000 ticks so an unreachable segment ends instead of hanging.
        // Emulator.drive comes before each tick so the input is in place when the tick reads it.
        for (int i = 0; n > 0 ? i < n : i < 2000 && Game.cars.get(0).segmentIndex != seg; i++) {
            Emulator.drive();
            Game.tick();
            Thread.sleep(ms);
        }
        // Only a segment search that ran out of ticks fails here; a counted run always passes.
        assertTrue(n > 0 || Game.cars.get(0).segmentIndex == seg);
    }

    /**
     * Copies the node's transform into a fresh array, so later ticks cannot change a reading
     * already taken.
     */
    private static float[] matrix(Node node) {
        Transform t = new Transform();
        node.getTransform(t);
        float[] m = new float[16];
        t.get(m);
        return m;
    }

    // The camera's view direction (its -Z axis) against the unit vector towards (x, y, z).
    private static float facing(float[] cam, float x, float y, float z) {
        float dx = x - cam[3], dy = y - cam[7], dz = z - cam[11];
        // Dotting with the camera's Z axis and negating gives the cosine between its -Z view
        // direction and the direction to the point: 1 dead ahead, 0 sideways, -1 behind. Example:
        // a camera at the origin with no rotation and a point at (0, 0, -5) gives dz = -5, dot -5,
        // negated 5, divided by length 5 = 1.
        return -(cam[2] * dx + cam[6] * dy + cam[10] * dz) / (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static float distance(float[] cam, Car car) {
        // m30, m31 and m32 are the car's position, matched against the camera's translation at 3,
        // 7 and 11.
        float dx = car.matrix.m30 - cam[3], dy = car.matrix.m31 - cam[7], dz = car.matrix.m32 - cam[11];
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Counts the enabled effects among the first ribbon.count, which are the live particles; slots
     * past count are ignored.
     */
    private static int enabled(Ribbon ribbon) {
        int n = 0;
        for (int i = 0; i < ribbon.count; i++) {
            n += ribbon.effects[i].enabled ? 1 : 0;
        }
        return n;
    }

    @Test
    public void sceneHoldsTrackAndCarsAndNodesFollowTheCars() throws InterruptedException {
        assertSame(Game.scene, Game.track.root.getGroup().getParent());
        // The scene starts with exactly seven direct children, so adding a scene-level node
        // changes this count.
        assertEquals(7, Game.scene.getChildCount());
        assertTrue(GameState.instance.standings[0] instanceof Feedback);
        // The 100 idle ticks cover the countdown, and the 60 driving ticks move the player off the
        // grid before poses are compared.
        ticks(100);
        drive(60, 0, 0);
        // Each of the six standings is checked against Game.cars at the same index: its group
        // hangs off the scene, holds a node with user ID 3, and carries the car's pose.
        for (int i = 0; i < 6; i++) {
            Group group = GameState.instance.standings[i].sceneObject.getGroup();
            assertSame(Game.scene, group.getParent());
            assertTrue(group.find(3) != null);
            Car car = Game.cars.get(i);
            float[] m = matrix(group);
            assertEquals(car.matrix.m30, m[3], 1e-3f);
            assertEquals(car.matrix.m31, m[7], 1e-3f);
            assertEquals(car.matrix.m32, m[11], 1e-3f);
            // Element 2 is row 0, column 2 of the node matrix, compared with car.matrix.m20. The
            // car's mRC therefore lands at element C*4+R, transposed against M3G's layout, just as
            // m30 lands at 3.
            assertEquals(car.matrix.m20, m[2], 1e-5f);
        }
    }

    @Test
    public void cameraFliesTheIntroThenChasesThePlayer() throws InterruptedException {
        Car car = Game.cars.get(0);
        // The scene renders through Game.camera, so its transform is the view being tested.
        assertSame(Game.camera, Game.scene.getActiveCamera());
        ticks(10);
        float[] a = matrix(Game.camera);
        ticks(60);
        float[] b = matrix(Game.camera);
        for (float[] m : new float[][] {a, b}) {
            // During the intro, both readings must sit 4 to 11 units from the car and aim straight
            // at it, with facing within 1e-3 of 1.
            assertTrue(distance(m, car) > 4f && distance(m, car) < 11f);
            assertEquals(1f, facing(m, car.matrix.m30, car.matrix.m31, car.matrix.m32), 1e-3f);
        }
        // The camera must move more than one unit in X plus Z between the readings, which tells a
        // flight from a fixed intro camera.
        assertTrue(Math.abs(a[3] - b[3]) + Math.abs(a[11] - b[11]) > 1f);
        // 10 + 60 + 30 = 100 idle ticks, the same count other tests use to get past the countdown.
        ticks(30);
        drive(40, 0, 0);
        float[] c = chaseCamera(car);
        float x = car.matrix.m30, z = car.matrix.m32;
        drive(40, 0, 0);
        float[] d = chaseCamera(car);
        // The car must cover more than 30 units between the two chase readings, or the follow
        // check below would prove nothing.
        assertTrue(Math.abs(car.matrix.m30 - x) + Math.abs(car.matrix.m32 - z) > 30f);
        // The camera's displacement must match the car's within 5 units on each axis, so it
        // travels with the car.
        assertEquals(car.matrix.m30 - x, d[3] - c[3], 5f);
        assertEquals(car.matrix.m32 - z, d[11] - c[11], 5f);
    }

    // The chase camera: close to the car, the car in view, looking the way the car drives.
    private static float[] chaseCamera(Car car) {
        float[] m = matrix(Game.camera);
        // A tighter band than the intro's 4 to 11.
        assertTrue(distance(m, car) > 5f && distance(m, car) < 10f);
        // A facing above 0.7 keeps the car within about 45 degrees of the view axis, since cos 45°
        // ≈ 0.707.
        assertTrue(facing(m, car.matrix.m30, car.matrix.m31, car.matrix.m32) > 0.7f);
        // The view direction against the car matrix's third row; above 0.9 means within about 26
        // degrees of it.
        assertTrue(-(m[2] * car.matrix.m20 + m[6] * car.matrix.m21 + m[10] * car.matrix.m22) > 0.9f);
        return m;
    }

    @Test
    public void dustRibbonEmitsOnRoughRoadAndItsParticlesExpire() throws InterruptedException {
        Ribbon dust = GameState.instance.player.ribbon;
        // The dust mesh hangs under the player's car group, so particles are placed relative to
        // the car.
        assertSame(GameState.instance.player.sceneObject.getGroup(), dust.mesh.getGroup().getParent());
        VertexArray positions = ((Mesh) dust.mesh.getGroup().getChild(0)).getVertexBuffer().getPositions(null);
        // Sized for three components per vertex; last starts as zeros, so the first changed
        // reading counts as a change.
        short[] v = new short[positions.getVertexCount() * 3];
        short[] last = new short[v.length];
        for (int i = 0; i < 100; i++) {
            Game.tick(); // the countdown, letting particles of an earlier race in this JVM expire
            // Particles age on wall-clock time, so the loop sleeps only while some are still
            // alive.
            Thread.sleep(enabled(dust) > 0 ? 20 : 0);
        }
        // Up to segment 39 there is no dust.
        drive(0, 39, 0);
        assertFalse(dust.emitting);
        assertEquals(0, enabled(dust));
        // The 5 ms sleeps let wall-clock-timed particles age while driving.
        drive(0, 40, 5);
        assertTrue(dust.emitting);
        int on = 0;
        int changes = 0;
        for (int i = 0; i < 20; i++) {
            drive(1, 0, 5);
            on = Math.max(on, enabled(dust));
            positions.get(0, positions.getVertexCount(), v);
            changes += Arrays.equals(v, last) ? 0 : 1;
            System.arraycopy(v, 0, last, 0, v.length);
        }
        assertTrue(on > 1);
        // Vertex data must change on more than half of the 20 ticks, so particles both spawn and
        // move.
        assertTrue(changes > 10);
        drive(0, 50, 5);
        assertFalse(dust.emitting);
        // At 25 ms a tick, the up to 60 ticks give about 1.5 s for the last particles to expire.
        for (int i = 0; i < 60 && enabled(dust) > 0; i++) {
            drive(1, 0, 25);
        }
        assertEquals(0, enabled(dust));
        positions.get(0, positions.getVertexCount(), v);
        // With no particle left, every position component reads zero.
        assertTrue(Arrays.equals(new short[v.length], v));
    }

    @Test
    public void trackItemsStartLoopingAndOneShotAnimations() throws InterruptedException {
        ObjectList players = EntryRegistry.getInstance().animations;
        // A race run earlier in this JVM may have passed segment 60 already: start as a fresh track does.
        players.clear();
        // The segment-60 entry is switched back on too, so reaching the segment starts its
        // animation again.
        EntryRegistry.getInstance().getEntries(60)[0].enabled = true;
        ticks(100);
        drive(0, 60, 0);
        assertEquals(1, players.size);
        AnimationPlayer loop = (AnimationPlayer) players.get(0);
        assertSame(Game.scene.find(600), loop.target);
        // An endTime of -1 marks the looping player, whose cycle is 2000 ms.
        assertEquals(-1L, loop.endTime);
        assertEquals(2000, loop.duration);
        drive(0, 120, 0);
        AnimationPlayer shot = (AnimationPlayer) players.get(1);
        Node mesh = (Node) Game.scene.find(601);
        assertSame(mesh, shot.target);
        // The one-shot started 50 ms before the current game time and ends 1500 ms after it, 1550
        // ms in all.
        assertEquals(Game.gameTime - 50, shot.startTime);
        assertEquals(Game.gameTime + 1500, shot.endTime);
        // Checked one tick at a time until gameTime reaches endTime, then the mesh must be hidden.
        while (Game.gameTime < shot.endTime) {
            assertTrue(mesh.isRenderingEnabled());
            drive(1, 0, 0);
        }
        assertFalse(mesh.isRenderingEnabled());
        assertTrue(((Node) loop.target).isRenderingEnabled());
        // Next lap: the loop is not started twice; the one-shot plays again, shown.
        drive(0, 61, 0);
        int loops = 0;
        for (int i = 0; i < players.size; i++) {
            loops += ((AnimationPlayer) players.get(i)).target == loop.target ? 1 : 0;
        }
        assertEquals(1, loops);
        drive(0, 120, 0);
        // One tick after segment 120 is reached again, the one-shot's mesh is shown again.
        drive(1, 0, 0);
        assertTrue(mesh.isRenderingEnabled());
    }
}
