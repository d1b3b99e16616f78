package unnamed;

import Coral.Math.Float.crlV4;

// Player movement controller. Translates key state into throttle,
// brake and steering input for the car, with an auto-forward mode.
public final class MovementController extends ControllerBase
{
    // --- References (set via class-level setters) ---
    public static Car car;                // player's car object
    private boolean brakeHeld;         // key bit 2 held (brake)
    private boolean leftHeld;          // key bit 4 held (steer left)
    private boolean forwardHeld;       // key bit 1 or 64 held (accelerate)
    private boolean rightHeld;         // key bit 8 held (steer right)
    /**
     * Static, so shared by every controller. enableAuto and reset both set it.
     */
    private static boolean autoEnabled;     // auto-forward mode is active
    private long autoTimer;           // game clock for auto-forward timeout

    // Link MovementController to the car object
    public static void setCar(Car car)
    {
        MovementController.car = car;
    }

    // Enable auto-forward mode
    public static void enableAuto()
    {
        autoEnabled = true;
    }

    // Reset state
    public final void reset()
    {
        forwardHeld = false;
        leftHeld = false;
        brakeHeld = false;
        rightHeld = false;
        autoTimer = 0;
        autoEnabled = true;
    }

    // Each frame: read key state and translate it to car input.
    public final void update()
    {
        if (Game.gameState != 1)
            return;  // only process when gameplay state is active

        int input = AppCanvas.keyState;

        // --- Read key states ---
        brakeHeld = (input & 2) == 2;
        // Either key bit 1 or bit 64 accelerates.
        forwardHeld = (input & 1) == 1 || (input & 64) == 64;

        // auto-forward handling is active only when options[4] is 1
        if (Game.options[4] == 1)
        {
            if (brakeHeld)
            {
                // braking cancels auto-forward
                autoEnabled = false;
                forwardHeld = false;
                // Braking holds off auto-forward until 500 game time units pass and the steering
                // angle is below 0.1.
                autoTimer = Game.gameTime + 500;  // resume later
            }
            else if (forwardHeld)
            {
                autoEnabled = true;  // enable auto-forward
            }

            // Runs before the resume check, so a resume in this frame also sets forward below.
            if (autoEnabled)
                forwardHeld = true;  // auto mode auto-accelerates

            // resume auto after timer expires and steering is near zero
            if (!autoEnabled && autoTimer != 0
                    && Game.gameTime > autoTimer
                    && Math.abs(car.steerAngle) < 0.1f)
            {
                autoEnabled = true;
                forwardHeld = true;
                autoTimer = 0;
            }
        }
        else
        {
            autoEnabled = false;  // auto-forward disabled
        }

        leftHeld = (input & 4) == 4;
        rightHeld = (input & 8) == 8;

        // --- Translate key states to car controls ---
        car.throttle = 0;
        // Both inputs are cleared every frame, and braking overrides throttle.
        car.brakeInput = 0;

        if (!brakeHeld)
        {
            if (forwardHeld)
            {
                car.throttle = 1.0f;  // accelerate
            }
        }
        else
        {
            car.brakeInput = 1.0f;  // brake
        }

        // With no steer key, the previous angle stays and is halved each frame, e.g. 0.15, 0.075,
        // 0.0375.
        if (leftHeld)
        {
            car.steerAngle = 0.15f;
        }
        else if (rightHeld)
        {
            car.steerAngle = -0.15f;
        }

        // --- Coasting above half speed amplifies steering ---
        if (!autoEnabled && !forwardHeld && !brakeHeld && car.getSpeedRatio() > 0.5f)
        {
            // E.g. a speed ratio of 0.8 scales steering by 1.3.
            car.steerAngle *= 1.0f + (car.getSpeedRatio() - 0.5f);  // boost steering
            GameState.instance.player.trigger();
        }

        // --- Input state 1 follows acceleration ---
        if (forwardHeld || autoEnabled)
        {
            Feedback.resetFlags();

            // Started only when not already playing, so it is not restarted every frame.
            if (!Game.sound.isPlaying(1))
            {
                Game.sound.playOnce(1);
            }
        }
        else if (!forwardHeld && !autoEnabled)
        {
            if (Game.sound.isPlaying(1))
            {
                Game.sound.stop(1);
            }
        }

        // Dampen steering for stability
        car.steerAngle *= 0.5f;
        // Applied after halving, so a decaying angle eventually settles at zero.
        car.steerAngle = crlV4.zeroIfTiny(car.steerAngle);
    }
}
