/*
 * Each test starts a restarted race with every sound stopped, then drives SoundPlayer through game
 * ticks or through direct playOnce and stop calls. It checks isPlaying only after enough update
 * polls, because update is where queued sounds begin and stopped ones are released. Options and
 * gameState are static and shared across tests, so tests that change them put the old values back
 * in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// By name: the pause test's hideNotify stops the vibrator for good (Vibrator.disable), so the hit test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    @Before
    public void startRace() throws InterruptedException {
        Emulator.start();
        GameState.instance.restart();
        AppCanvas.keyState = 0;
        // Stops anything an earlier test left playing, so no slot starts out busy.
        Game.sound.stopAll();
    }

    /**
     * Each update call is one sound frame; a queued sound needs one to three of them before it
     * shows as playing.
     */
    private static void poll(int frames) {
        for (int i = 0; i < frames; i++) {
            Game.sound.update();
        }
    }

    @Test
    public void engineSoundFollowsTheAccelerator() {
        for (int i = 0; i < 100; i++) {
            Game.tick();
        }
        Game.sound.stopAll();
        // keyState 1 is the key this test treats as the accelerator: sound 1 plays after two ticks
        // and stops one tick after release.
        AppCanvas.keyState = 1;
        Game.tick();
        Game.tick();
        assertTrue(Game.sound.isPlaying(1));
        AppCanvas.keyState = 0;
        Game.tick();
        assertFalse(Game.sound.isPlaying(1));
    }

    @Test
    public void pauseHoldsTheSlotsAndTheRebuiltPoolPlaysOn() {
        SoundPlayer s = Game.sound;
        s.playOnce(5);
        poll(1);
        assertTrue(s.isPlaying(5));
        s.playOnce(6);
        poll(1);
        assertFalse(s.isPlaying(6)); // one slot at a time: 6 waits for 5
        // While hidden, sound 5 stops and the queued 6 does not start, even across three polls.
        Game.canvas.hideNotify();
        try {
            assertFalse(s.isPlaying(5));
            poll(3);
            assertFalse(s.isPlaying(6));
        } finally {
            // Restored in finally, so a failed assertion does not leave the canvas hidden for
            // later tests.
            Game.canvas.showNotify();
        }
        poll(2); // players released, then created again
        assertFalse(s.isPlaying(6));
        // Sound 6 starts on the third poll after the canvas is shown.
        poll(1);
        assertTrue(s.isPlaying(6));
    }

    @Test
    public void slotsPlayOnlyWithVolumeAndOnlyJinglesAfterTheFinish() {
        SoundPlayer s = Game.sound;
        int volume = Game.options[1];
        int phase = Game.gameState;
        try {
            // With option 1 at zero, sound 5 is never started.
            Game.options[1] = 0;
            s.playOnce(5);
            poll(2);
            assertFalse(s.isPlaying(5));
            Game.options[1] = volume;
            // In phase 2, sound 5 is refused while sound 0 plays.
            Game.gameState = 2;
            s.playOnce(5);
            poll(2);
            assertFalse(s.isPlaying(5));
            s.playOnce(0);
            poll(1);
            assertTrue(s.isPlaying(0));
        } finally {
            Game.options[1] = volume;
            Game.gameState = phase;
        }
    }

    @Test
    public void pickupVoiceWaitsForTheItemSound() throws InterruptedException {
        SoundPlayer s = Game.sound;
        Game.hudPanel.handle(new ByteSlot(new byte[] {4}, 0)); // item 3: sound 5, then voice 6
        poll(3);
        assertTrue(s.isPlaying(5));
        assertFalse(s.isPlaying(6));
        long end = System.currentTimeMillis() + 2000;
        // Waits at most 2 s of wall-clock time for sound 5 to end.
        while (s.isPlaying(5) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        poll(3);
        assertTrue(s.isPlaying(6));
        // Once stopped, sound 6 must not come back.
        s.stop(6);
        poll(3);
        assertFalse(s.isPlaying(6)); // queued once only
    }

    // Runs one physics step with the player's car and car 1 overlapping; returns what the device printed.
    private static String hit() {
        Game.gameState = 1;
        Game.sound.stopAll();
        // Car 1 is placed at the player's position, so the next step finds them overlapping.
        Game.cars.get(1).setPose(Game.cars.get(0).position, 0f);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Vibration shows up as device output on System.out, so it is captured here and restored
        // in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            Game.cars.step();
            poll(1);
        } finally {
            System.setOut(out);
        }
        // Every hit must start sound 2 or 3, whatever the vibration option.
        assertTrue(Game.sound.isPlaying(2) || Game.sound.isPlaying(3));
        return printed.toString();
    }

    @Test
    public void carsHittingEachOtherVibrateThePhoneWhenTheOptionIsOn() {
        assertTrue(Game.sound.vibrationSupported);
        assertEquals("vibrate 100 ms", hit().trim());
        // With option 3 cleared, nothing is printed, yet hit still asserts the crash sound.
        Game.options[3] = 0;
        try {
            assertEquals("", hit());
        } finally {
            Game.options[3] = 1;
        }
    }
}
