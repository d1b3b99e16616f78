/*
 * Drives one AI car each frame by writing its throttle, brake and steering inputs. setCar must run
 * before reset or update, because it allocates the vectors they use, and setType narrows speed and
 * lookahead. update does nothing while Game.gameState is 0. Otherwise state 0 gives full throttle
 * up to speed 4, state 1 follows lane points through steer and paces against car 0, and state 4
 * aims 5 units beside the car that findTarget picks, then goes back to state 1 once findTarget
 * finds none.
 */
package unnamed;

import Coral.Math.Float.crlV4;

// AI driver controller: follows the track's lane points, sets its target speed from the race ranks
// and steers past slower cars close ahead.
public final class TargetSteering extends ControllerBase
{
    public Car car;

    /**
     * Point ahead of the car along its velocity, as far away as the current aim; steer measures
     * from here.
     */
    private crlV4 offset;
    public int currentSegment;
    public int targetSegment;
    public crlV4 lanePoint;
    private byte typeCode;

    /**
     * Upper clamp for targetSpeed; no limit until setType picks a capped type.
     */
    private float maxSpeed = Float.MAX_VALUE;
    public CarMarker carMarker;
    public float targetSpeed;
    private float speed;
    private float rightX;
    private float rightY;
    private float rightZ;
    private float dotValue;
    /**
     * Most segments steer may look ahead of the car; 5000 leaves the lookahead uncapped on any
     * loop of 275 points or fewer.
     */
    private int range = 5000;
    public float steer;
    public float distance;
    public float deltaX;
    public float targetDistance;
    private crlV4 aimPoint;
    public boolean hasTarget;

    /**
     * Indexed by difficulty 0-2, like OFFSETS: how much targetSpeed changes per unit of
     * lap-position gap.
     */
    private static final float[] SPEED_FACTORS = { 0.02f, 0.0175f, 0.02f };
    private static final int[] OFFSETS = { 20, 13, 10 };

    public float baseSpeed;

    /**
     * 0 = getting moving, 1 = lane following, 4 = passing; no other value is set.
     */
    public int state;
    private static final float[] GAINS = { 1.0f, 1.0f, 1.05f, 1.05f, 1.1f, 5.5f, 1.2f, 1.0f };
    private static final float[] GAINS_LOW = { 0.8f, 0.85f, 0.9f, 0.95f };
    private static final float[] GAINS_MID = { 0.8f, 0.95f, 1.1f, 1.25f };
    private static final float[] GAINS_HIGH = { 1.2f, 1.15f, 1.1f, 1.05f };
    private static crlV4 sideVector = new crlV4();

    public TargetSteering()
    {
        aimPoint = new crlV4();
    }

    /**
     * Allocates offset and lanePoint afresh on each call; the marker is created once and kept.
     */
    public final void setCar(Car car)
    {
        this.car = car;

        offset = new crlV4();
        lanePoint = new crlV4();

        if (carMarker == null)
        {
            carMarker = new CarMarker(this);
        }
    }

    // Sets the car type which determines max speed and lookahead range.
    public final void setType(byte type)
    {
        typeCode = type;
        // Types 5-8 allow 4 segments of lookahead and speed 60, 13-14 allow 3 and 50, 16-17 allow
        // 2 and 40; any other type removes both limits.
        switch (type)
        {
        default:
            range = 5000;
            maxSpeed = Float.MAX_VALUE;
            break;

        case 5:
        case 6:
        case 7:
        case 8:
            range = 4;
            maxSpeed = 60f;
            break;

        case 16:
        case 17:
            range = 2;
            maxSpeed = 40f;
            break;

        case 13:
        case 14:
            range = 3;
            maxSpeed = 50f;
            break;
        }
    }

    // Scans all 6 cars for the nearest slower car close ahead to pass.
    private boolean findTarget()
    {
        boolean found = false;
        // A candidate replaces the marked car only when it is closer than the stored distance.
        carMarker.reset();
        hasTarget = false;

        for (int i = 0; i < 6; i++)
        {
            if (i == car.index)
                continue;
            Car other = Game.cars.get(i);
            // Skip unless we are at least 5 faster than the other car
            if (car.getSpeed() - other.getSpeed() < 5f)
                continue;
            // Cars with a segmentDelta outside 0..5 are skipped.
            int compResult = car.segmentDelta(other);
            if (compResult < 0 || compResult > 5)
                continue;
            // On the same segment, skip if our front clearance is larger
            if (compResult == 0 && car.frontClearance > other.frontClearance)
                continue;
            // Check lateral distance between cars
            deltaX = car.sideClearance - other.sideClearance;
            if (Math.abs(deltaX) > 100f)
                continue;
            // Below 2500 squared means within 50 units: a car 40 units away gives 1600 and is
            // accepted.
            distance = crlV4.distanceSquared(car.position, other.position);
            if (distance < 2500f)
            {
                if (distance < carMarker.distance)
                {
                    carMarker.car = other;
                    carMarker.distance = distance;
                    carMarker.sideOffset = deltaX;
                }
                hasTarget = true;
                found = true;
            }
        }
        // deltaX and distance keep the last checked car's values, which may not be the marked
        // car's.
        return found;
    }

    private void resetSpeed()
    {
        car.throttle = 1f;
        car.brakeInput = 0f;
    }

    // Resets the controller state for the start of a race.
    public final void reset()
    {
        // targetSpeed starts at this car's own top speed until state 1 recomputes it.
        state = 0;
        currentSegment = 1;
        baseSpeed = car.topSpeed;
        targetSpeed = baseSpeed;
        offset.set(0.0f, 0.0f, 0.0f);
        lanePoint.set(0.0f, 0.0f, 0.0f);
        // The drawn value is discarded; the call only advances the shared random sequence.
        AppCanvas.random.nextFloat();
    }

    // Runs the AI state machine.
    public final void update()
    {
        speed = car.getSpeed();

        // Returning here also skips the final clamps, so the inputs stay as they were.
        if (Game.gameState == 0) return;

        switch (state)
        {
            case 0:
                // Waiting to get moving - full throttle, no brake
                resetSpeed();
                if (speed >= 4f)
                {
                    state = 1;
                }
                break;

            case 1:
                // Racing - pass a nearby slower car if there is one, otherwise follow the lane points
                if (findTarget())
                {
                    // Passing starts in the same frame the target is found, before any lane
                    // steering.
                    state = 4;
                    break;
                }

                currentSegment = car.segmentIndex;

                // Project the distance to the current lane point along the car's velocity
                lanePoint.set(car.position);
                lanePoint.subtract(Game.track.pointSets[0][currentSegment]);
                targetDistance = lanePoint.length();
                offset.set(car.newVelocity);
                offset.normalize();
                offset.scale(targetDistance);
                // offset = position + unit velocity × distance: 30 units from the lane point while
                // heading along x puts offset 30 units ahead along x.
                crlV4.add(offset, car.position, offset);

                steer();

                // Compute target speed with difficulty-based multiplier
                if (true)
                {
                    // At difficulty 0, player 100 and own 70 + 20 = 90 is behind, so the factor is
                    // 10 and the clamps decide; own 95 + 20 = 115 gives (100 - 115) × 0.02 + 1 =
                    // 0.7 of car 0's top speed.
                    int playerProgress = Game.cars.get(0).getLapPosition();
                    int ownProgress = car.getLapPosition() + OFFSETS[GameState.instance.difficulty];
                    float factor = (playerProgress - ownProgress) * SPEED_FACTORS[GameState.instance.difficulty] + 1f;
                    targetSpeed = Game.cars.get(0).topSpeed * factor;
                    if (ownProgress < playerProgress)
                    {
                        factor = 10f;
                        targetSpeed = Game.cars.get(0).topSpeed * factor;
                    }
                    else
                    {
                        targetSpeed = Game.cars.get(0).topSpeed * factor;
                    }
                    if (targetSpeed < 20f)
                        targetSpeed = 20f;
                    else
                    if (targetSpeed > maxSpeed)
                        targetSpeed = maxSpeed;
                    // Dead band of ±1: more than 1 too fast brakes fully, more than 1 too slow
                    // gives full throttle, and inside the band the brake is released while the
                    // throttle keeps its last value.
                    float speedGap = targetSpeed - speed;
                    if (speedGap < -1f)
                    {
                        car.throttle = 0f;
                        car.brakeInput = 1f;
                    }
                    else
                    if (speedGap > 1f)
                    {
                        car.brakeInput = 0f;
                        resetSpeed();
                    }
                    else
                    {
                        car.brakeInput = 0f;
                    }
                } else
                {
                    car.brakeInput = 0.1f;
                    car.throttle = 1.0f;
                }

                if (speed < 4f)
                    state = 0;
                break;

            case 4:
                // Passing - aim beside the target car, or follow the lane points
                if (hasTarget && carMarker.car != null)
                {
                    boolean isFollow = true;
                    boolean isDrift = true;
                    boolean isDriftForced = false;

                    // A negative sideOffset prefers the subtract side when both sides stay
                    // allowed.
                    if (carMarker.sideOffset < 0f)
                    {
                        isDriftForced = true;
                    }

                    // Beyond ±250 only one side stays open: below -250 only the add side, above
                    // 250 only the subtract side.
                    if (carMarker.car.sideClearance < -250f)
                    {
                        isFollow = false;
                        isDriftForced = false;
                    }
                    else
                    if (carMarker.car.sideClearance > 250f)
                    {
                        isDriftForced = true;
                        isDrift = false;
                    }

                    // Types 1, 5, 13 and 16 forbid the subtract side, and 2, 6, 14 and 17 forbid
                    // the add side, which can leave neither.
                    switch (typeCode)
                    {
                    case 1:
                    case 5:
                    case 13:
                    case 16:
                        isFollow = false;
                        break;

                    case 2:
                    case 6:
                    case 14:
                    case 17:
                        isDrift = false;
                        break;
                    }

                    // Decide which side to pass on
                    if (isFollow && isDrift)
                    {
                        if (isDriftForced)
                            isDrift = false;
                        else
                            isFollow = false;
                    }

                    // steer then uses offset as last computed, because this branch does not
                    // recompute it.
                    if (!isDrift && !isFollow)
                    {
                        // Neither side allowed: normal lane following
                        steer();
                    }
                    else
                    {
                        if (isDrift)
                        {
                            // Aim at one side of the target car
                            aimPoint.set(carMarker.car.position);
                            // The side vector is the target segment's normal turned a quarter
                            // turn, so aim points lie 5 units to either side of the target car.
                            crlV4 pt = Game.track.normals[carMarker.car.segmentIndex];
                            sideVector.set(pt.z, pt.y, -pt.x);
                            aimPoint.add(sideVector.x * 5f, sideVector.y * 5f, sideVector.z * 5f);
                        }
                        else
                        {
                            // Aim at the other side of the target car
                            aimPoint.set(carMarker.car.position);
                            crlV4 pt = Game.track.normals[carMarker.car.segmentIndex];
                            sideVector.set(pt.z, pt.y, -pt.x);
                            aimPoint.subtract(sideVector.x * 5f, sideVector.y * 5f, sideVector.z * 5f);
                        }

                        // Compute steer from the offset target position
                        lanePoint.set(car.position);
                        lanePoint.subtract(aimPoint);
                        targetDistance = lanePoint.length();
                        offset.set(car.newVelocity);
                        offset.normalize();
                        offset.scale(targetDistance);
                        offset.add(car.position);

                        // The aim becomes relative to the predicted point, the same measure steer
                        // uses, but with gain 0.15 instead of 0.05.
                        aimPoint.subtract(offset);

                        rightX = car.rightX;
                        rightY = car.rightY;
                        rightZ = car.rightZ;
                        dotValue = aimPoint.x * rightX + aimPoint.y * rightY + aimPoint.z * rightZ;

                        steer = crlV4.clamp(-0.15f, (dotValue * 0.15f * Game.frameTime), 0.15f);
                        car.steerAngle = car.steerAngle * 0.3f + steer * 0.7f;
                    }
                }

                // findTarget runs again and may pick another car; when none is found, lane
                // following resumes next frame.
                if (!findTarget())
                    state = 1;
                break;
        }

        // Clamp the control inputs
        car.throttle = crlV4.clamp(0f, car.throttle, 1f);
        car.brakeInput = crlV4.clamp(0f, car.brakeInput, 1f);
        car.steerAngle = crlV4.clamp(-1f, car.steerAngle, 1f);
    }

    // Lane-following steering: aims at a lane point a few segments ahead.
    private void steer()
    {
        // Look 3 segments ahead, one more when fast, two more for car kinds 5 and 6, limited by range
        targetSegment = car.segmentIndex + 3;
        if (car.getSpeedRatio() > 0.65f)
        {
            targetSegment++;
        }
        if (car.road == 5 || car.road == 6)
        {
            targetSegment += 2;
        }
        // At segment 10 with range 2 and a speed ratio of 0.7 the target is 14, capped to 12, then
        // 11 if speed is under 20.
        if (car.segmentIndex + range < targetSegment)
        {
            targetSegment = car.segmentIndex + range;
            if (car.getSpeed() < 20.0f)
            {
                targetSegment--;
            }
        }
        // wrap carries indices past the last point back to the start of the loop.
        lanePoint.set(Game.track.wrap(Game.track.pointSets[0], targetSegment));
        lanePoint.subtract(offset);
        // Dot product with the car's right vector gives the steering direction
        rightX = car.rightX;
        rightY = car.rightY;
        rightZ = car.rightZ;
        dotValue = lanePoint.x * rightX + lanePoint.y * rightY + lanePoint.z * rightZ;
        // Scale by 0.05, clamp, and blend with the previous steer 30/70
        steer = crlV4.clamp(-0.15f, (dotValue * 0.05f * Game.frameTime), 0.15f);
        // Dot 40 with frameTime 0.05 gives 0.1, inside the ±0.15 clamp; the new steerAngle is 0.3
        // of the old one plus 0.07.
        car.steerAngle = car.steerAngle * 0.3f + steer * 0.7f;
    }
}
