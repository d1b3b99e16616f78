/*
 * Drives the race inside the shared emulator by calling Game.tick directly instead of the stopped
 * frame loop. Before each test the race is restarted and the keys released. countdown runs the 100
 * ticks of the 5 s start. Emulator.drive steers the player toward the track ahead, so laps, places
 * and finishes come from real driving.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class RaceTest {
    @Before
    public void startRace() throws InterruptedException {
        Emulator.start();
        GameState.instance.restart();
        AppCanvas.keyState = 0;
    }

    private static void countdown() {
        // 100 ticks of 50 ms use up the 5000 ms countdown.
        for (int i = 0; i < 100; i++) {
            Game.tick();
        }
    }

    @Test
    public void loadingRunsTheStageStepsAndCountdownHoldsTheCars() {
        assertEquals(2, StageController.stepIndex);
        // After 99 ticks 50 ms remain. The car stays still with accelerate held, and the 100th
        // tick starts the race.
        for (int i = 0; i < 99; i++) {
            AppCanvas.keyState = 1;
            Game.tick();
        }
        assertEquals(0, Game.gameState);
        assertEquals(0f, Game.cars.get(0).getSpeed(), 0f);
        Game.tick();
        assertEquals(1, Game.gameState);
    }

    @Test
    public void playerSpeedFollowsTheKeys() {
        countdown();
        for (int i = 0; i < 100; i++) {
            Emulator.drive();
            Game.tick();
        }
        float fast = Game.cars.get(0).getSpeed();
        assertTrue(fast > 20f);
        for (int i = 0; i < 20; i++) {
            // Key 2 is down, which must cut the speed below half within 20 frames.
            AppCanvas.keyState = 2;
            Game.tick();
        }
        assertTrue(Game.cars.get(0).getSpeed() < fast / 2);
    }

    @Test
    public void playerDrivesALapAndItIsTimed() {
        countdown();
        // A lap count of 2 means one full lap has been timed. The cap of 3000 ticks is 150 s of
        // game time.
        for (int i = 0; i < 3000 && GameState.instance.lapCounts[0] < 2; i++) {
            Emulator.drive();
            Game.tick();
        }
        assertEquals(2, GameState.instance.lapCounts[0]);
        assertTrue(Game.lapTime > 30000 && Game.lapTime < 90000);
        assertEquals(Game.gameTime, GameState.instance.raceStartTimes[0]);
    }

    @Test
    public void aiCarsLapAndThePlayersPlaceFollowsTheirProgress() {
        countdown();
        // With 10 laps no car finishes within 6000 ticks, so the place keeps updating. The value
        // is put back to 3 for the other tests.
        GameState.instance.lapCount = 10;
        try {
            for (int i = 0; i < 6000; i++) {
                Emulator.drive();
                Game.tick();
            }
        } finally {
            GameState.instance.lapCount = 3;
        }
        int ahead = 0;
        for (int i = 1; i < 6; i++) {
            assertTrue(GameState.instance.lapCounts[i] >= 2);
            if (Game.cars.get(i).getLapPosition() > Game.cars.get(0).getLapPosition()) {
                ahead++;
            }
        }
        // Place must equal 1 plus the AI cars strictly ahead, as updatePlace counts them.
        assertEquals(1 + ahead, GameState.instance.place);
    }

    @Test
    public void aiCarPassingASlowerCarSteersTowardsItsSide() {
        countdown();
        Car car = Game.cars.get(1);
        Car slow = Game.cars.get(2);
        // the slower car 30 ahead of car 1 and 20 to its right: both aim points beside it lie to the right
        Coral.Math.Float.crlV4 ahead = new Coral.Math.Float.crlV4();
        ahead.set(car.position);
        ahead.add(30f * car.forwardX + 20f * car.rightX, 0f, 30f * car.forwardZ + 20f * car.rightZ);
        slow.setPose(ahead, 0f);
        car.newVelocity.set(car.forwardX, car.forwardY, car.forwardZ);
        car.steerAngle = 0f;
        TargetSteering ai = (TargetSteering) GameState.instance.controllers[1];
        ai.state = 4;
        ai.hasTarget = true;
        ai.carMarker.car = slow;
        ai.update();
        assertTrue(car.steerAngle > 0f);
    }

    @Test
    public void overlappingCarsArePushedApart() {
        Car a = Game.cars.get(0);
        Car b = Game.cars.get(1);
        // Placing car 1 on car 0's position overlaps their boxes; one step of the cars must part
        // them.
        b.setPose(a.position, 0f);
        assertTrue(Contact.boxesOverlap(a.box, b.box));
        Game.cars.step();
        assertFalse(Contact.boxesOverlap(a.box, b.box));
    }

    @Test
    public void raceFinishesAfterTheLastLapWithAPlaceAward() {
        countdown();
        for (int i = 0; i < 10000 && Game.gameState != 2; i++) {
            Emulator.drive();
            Game.tick();
        }
        assertEquals(2, Game.gameState);
        // Finishing takes lapCount + 1 crossings, the first only starting lap 1.
        assertEquals(GameState.instance.lapCount + 1, GameState.instance.lapCounts[0]);
        assertEquals(Game.gameTime, GameState.instance.splitTimes[0]);
        int place = GameState.instance.place;
        assertEquals(place == 1, GameState.instance.finished[0]);
        if (place > 1) {
            assertEquals(place - 2, Game.medalIndex);
        }
        // With drive still holding accelerate, the finished player car must come to a stop within
        // 200 ticks.
        for (int i = 0; i < 200; i++) {
            Emulator.drive();
            Game.tick();
        }
        assertEquals(0f, Game.cars.get(0).getSpeed(), 0.01f);
    }
}
