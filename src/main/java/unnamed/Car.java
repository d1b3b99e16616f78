/*
 * Simulates one car on a closed track built from segments, each with a boundary point, a plane
 * normal and two edge points, so that consecutive segments span a quad of two triangles. init
 * builds the car's matrix and vectors and must run before setTuning, setPose, reset or update;
 * release drops them. Each update turns throttle, brake and steering into a scalar track speed and
 * a velocity blended toward the heading, then moves the position. It then loops until the car is
 * resolved on its segment, by advancing or stepping back segments, pushing it off quad edges, or
 * snapping it and its axes to the ground. Segment changes deliver registry entries to the
 * listeners, which include the car itself, so type-3 entries set the road value that picks grip
 * and skid sound; static vectors and counters are shared by all cars.
 */
package unnamed;

import Coral.Math.Float.crlM44;
import Coral.Math.Float.crlV4;

public final class Car implements EntryHandler {
    /**
     * Grip table with road values as columns; only row 0 is read here. Column 0 gives the grip at
     * rest and the current road's column gives the grip at full speed ratio, so road must stay
     * within 0 to 7.
     */
    private static final float[][] TUNING = {
        {0.2185f, 0.1875f, 0.15625f, 0.125f, 0.09375f, 0.0625f, 0.0625f, 0.1875f},
        {0.19675f, 0.16875f, 0.140625f, 0.1125f, 0.084375f, 0.05625f, 0.05625f, 0.16875f},
        {0.175f, 0.15f, 0.125f, 0.1f, 0.075f, 0.05f, 0.05f, 0.15f}
    };
    /**
     * One-slot array reused to deliver a single road entry to the listeners without allocating.
     */
    private static Item[] roadItems = new Item[1];
    /**
     * Counts frames of continuous hard cornering for the player car; it is static and so shared
     * across cars, but only index 0 changes it in update.
     */
    private static byte skidCounter;
    /**
     * Counts net backward segment steps of the player; it is static, so init or reset of any car
     * sets it back to zero.
     */
    public static int wrongWayCount;
    /**
     * Scratch ground contact and probe points shared by every car; they are overwritten on each
     * placement pass, so their values last only until the next call.
     */
    public static crlV4 groundPoint = new crlV4();
    public static crlV4 scratchVector = new crlV4();
    /**
     * Ground hits of the probes ahead of, behind, right of and left of the contact, in that order;
     * cornerHit records whether each probe found ground.
     */
    public static crlV4[] corners = {new crlV4(), new crlV4(), new crlV4(), new crlV4()};
    public static boolean[] cornerHit = {false, false, false, false};
    
    private ObjectList listeners;
    /**
     * Row 0 is the right axis, row 1 up, row 2 forward and row 3 the translation, as
     * readMatrixAxes, syncPositionFromMatrix and the placement code use them.
     */
    public crlM44 matrix;
    /**
     * Staging buffer for rotateMatrixYaw; entries 12 to 15 are only written by setIdentity.
     */
    private float[] matrixArray;
    public crlV4 position;
    /**
     * Oriented box mirrored from the matrix, with extents set by setTuning.
     */
    public FloatGroup box;
    /**
     * Column into TUNING, set by handle from type-3 entries; values 4 to 7 also select the other
     * skid sound.
     */
    public short road;
    /**
     * Flipped on every active update, so it alternates between frames.
     */
    public boolean toggle;
    public int index;
    public float forwardX;
    public float forwardY;
    public float forwardZ;
    public float rightX;
    public float rightY;
    public float rightZ;
    public float steerAngle;
    public float throttle;
    public float brakeInput;
    private float engineScale;
    private float linearDrag;
    private float quadDrag;
    private float gripScale;
    /**
     * Per-step blend factor in 0..1 between keeping the old velocity and following the heading.
     */
    public float gripFactor;
    private float halfLength;
    private float halfWidth;
    private float axleSpacing;
    /**
     * Magnitude of the velocity vector, unlike trackSpeed, which is the scalar drive speed along
     * the heading.
     */
    public float speed;
    /**
     * Reciprocal scale for getSpeedRatio, derived in setTuning from the table's top-speed column.
     */
    private float invMaxSpeed;
    public float topSpeed;
    public crlV4 newVelocity;
    private crlV4 oldVelocity;
    public float trackSpeed;
    private crlV4 velocity;
    private crlV4 rotationRate;
    /**
     * quadA and quadB are the current segment's edge points and quadC and quadD are the next
     * segment's; A–C and B–D are the side edges the car is held between.
     */
    private crlV4 quadA;
    private crlV4 quadC;
    private crlV4 quadB;
    private crlV4 quadD;
    public int quadIndex;
    /**
     * Segment whose entries were last delivered; the value -1 forces delivery on the first
     * placement after init or reset.
     */
    private int lastSegment;
    private crlV4 sampleVector;
    private crlV4 offsetVector;
    /**
     * Drive vector of this step, equal to trackSpeed times grip along forward; its negation seeds
     * groundNormal at the next update.
     */
    public float forceX;
    public float forceY;
    public float forceZ;
    private crlV4 edgeVector;
    private crlV4 groundNormal;
    /**
     * Dot product of the negated previous drive direction and the segment normal. While driving it
     * is about 1 when heading along the track the way setPose orients the car, and near 0 when
     * heading across the track; it scales speed on wall contact.
     */
    public float slopeFactor;
    public int segmentIndex;
    /**
     * Segment the car came from; stepping back moves segmentIndex to it.
     */
    public int prevSegment;
    /**
     * Set once the car reaches the halfway segment, so crossing the start counts a lap only after
     * half a lap has been driven.
     */
    public boolean lapPending;
    public boolean active = true;
    public boolean leftWallHit;
    public boolean hitWall;
    /**
     * Distance still to go before the current boundary plane, clamped to 0..22 (0..27 on course
     * type 5); sideClearance is the dot product of the position offset with quadD minus quadC,
     * clamped to ±350.
     */
    public float frontClearance;
    public float sideClearance;

    public final void addListener(EntryHandler handler) {
        listeners.add(handler);
    }

    /**
     * Returns a race-order progress value: the segment plus completed laps times segmentCount. On
     * a 100-segment track, lap 2 at segment 30 gives 130.
     */
    public final int getLapPosition() {
        // On lap 1 while lapPending is clear, a car in the last nine segments ranks below segment
        // 0: segment 95 of 100 gives -5 instead of 95.
        if (GameState.instance.lapCounts[index] == 1 && !lapPending && segmentIndex > Game.track.segmentCount - 10) {
            return segmentIndex - Game.track.segmentCount;
        }
        return segmentIndex + (GameState.instance.lapCounts[index] - 1) * Game.track.segmentCount;
    }

    /**
     * True only when the cars are within squared XZ distance 27 and their segments are close, with
     * closeness also counted across the wrap.
     */
    public final boolean isNear(Car other) {
        int segmentDiff = Math.abs(segmentIndex - other.segmentIndex);
        // On a 100-segment track, differences of 0 to 2 or 97 to 99 pass the segment test, while 3
        // to 96 fail it; a NaN distance also fails.
        if ((segmentDiff >= 3 && segmentDiff <= Game.track.segmentCount - 4) ||
            !(crlV4.distanceSquaredXZ(position, other.position) < 27.0f)) {
            return false;
        }
        return true;
    }

    /**
     * Signed number of segments from this car to the other, wrapped to within half the track. On a
     * 100-segment track, with this car at 98 and the other at 2, -96 becomes 4; exactly 50 or -50
     * is kept.
     */
    public final int segmentDelta(Car other) {
        int delta = other.segmentIndex - segmentIndex;
        if (delta <= Game.track.segmentCount >> 1) {
            if (delta < -(Game.track.segmentCount >> 1)) {
                delta += Game.track.segmentCount;
            }
        } else {
            delta -= Game.track.segmentCount;
        }
        return delta;
    }

    /**
     * A negative speed reads as zero.
     */
    public final float getSpeed() {
        if (speed < 0.0f) {
            return 0.0f;
        }
        return speed;
    }

    /**
     * Speed over the tuned maximum, clamped to 1, with values below 1e-6 reading as 0. Example: a
     * table top speed of 100 gives invMaxSpeed 1/44.7, so a speed of 22.35 gives 0.5.
     */
    public final float getSpeedRatio() {
        float ratio = getSpeed() * invMaxSpeed;
        if (ratio > 1.0f) {
            return 1.0f;
        } else if (ratio < 1.0E-6f) {
            return 0.0f;
        } else {
            return ratio;
        }
    }

    public final void setBoxCenter(float x, float y, float z) {
        box.centerX = x;
        box.centerY = y;
        box.centerZ = z;
    }

    /**
     * Copies the three axis rows and the translation of the matrix into the box.
     */
    private void copyMatrixToBox(crlM44 source) {
        box.axis0X = source.m00;
        box.axis0Y = source.m01;
        box.axis0Z = source.m02;
        box.axis1X = source.m10;
        box.axis1Y = source.m11;
        box.axis1Z = source.m12;
        box.axis2X = source.m20;
        box.axis2Y = source.m21;
        box.axis2Z = source.m22;
        box.centerX = source.m30;
        box.centerY = source.m31;
        box.centerZ = source.m32;
    }

    private final void readMatrixAxes() {
        rightX = matrix.m00;
        rightY = matrix.m01;
        rightZ = matrix.m02;
        forwardX = matrix.m20;
        forwardY = matrix.m21;
        forwardZ = matrix.m22;
    }

    private void syncPositionFromMatrix() {
        position.x = matrix.m30;
        position.y = matrix.m31;
        position.z = matrix.m32;
    }

    /**
     * Drops the car's matrix, several vectors and the listener list; init must run again before
     * the car is used.
     */
    public final void release() {
        quadD = null;
        quadC = null;
        quadB = null;
        quadA = null;
        rotationRate = null;
        newVelocity = null;
        box = null;
        position = null;
        matrixArray = null;
        matrix = null;
        listeners = null;
    }

    /**
     * Only the placement scratch vectors are made here; the rest of the state comes from init.
     */
    public Car() {
        lapPending = true;
        sampleVector = new crlV4();
        offsetVector = new crlV4();
        edgeVector = new crlV4();
        groundNormal = new crlV4();
    }

    /**
     * Writes a 4x4 identity into a 16-entry array.
     */
    private static final void setIdentity(float[] arr) {
        arr[0] = 1.0f;
        arr[1] = 0.0f;
        arr[2] = 0.0f;
        arr[3] = 0.0f;
        arr[4] = 0.0f;
        arr[5] = 1.0f;
        arr[6] = 0.0f;
        arr[7] = 0.0f;
        arr[8] = 0.0f;
        arr[9] = 0.0f;
        arr[10] = 1.0f;
        arr[11] = 0.0f;
        arr[12] = 0.0f;
        arr[13] = 0.0f;
        arr[14] = 0.0f;
        arr[15] = 1.0f;
    }

    /**
     * Shifts the translation in X and Z by dx and dy mixed through the current forward and right
     * axes; NaN offsets become zero.
     */
    private void offsetMatrix(crlM44 matrix, float dx, float dy) {
        matrix.m30 += crlV4.zeroIfNaN(dy * forwardX + dx * forwardZ);
        matrix.m32 += crlV4.zeroIfNaN(dy * rightX + dx * rightZ);
    }

    /**
     * Listener callback: a type-3 item carries the road value for the segment being entered, and
     * other types are ignored.
     */
    public final void handle(Item item) {
        if (item.getTypeCode() == 3) {
            road = ((ShortEntry) item).value;
            new StringBuffer().append("id ").append(index).append(" setting road to ").append(road).toString();
        }
    }

    /**
     * Points quadA..quadD at the two edge points of segmentIndex and of the next segment, wrapping
     * to points 0 and 1 after the last segment. An out-of-range index exception is rethrown, so
     * segmentIndex must lie in 0..segmentCount-1.
     */
    private final void updateQuadPoints() {
        try {
            quadIndex = segmentIndex << 1;
            quadA = Game.track.edgePoints[quadIndex];
            quadB = Game.track.edgePoints[quadIndex + 1];
            if (quadIndex + 2 >= Game.track.edgeCount) {
                quadC = Game.track.edgePoints[0];
                quadD = Game.track.edgePoints[1];
            } else {
                quadC = Game.track.edgePoints[quadIndex + 2];
                quadD = Game.track.edgePoints[quadIndex + 3];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            new StringBuffer().append("quadpoints - mSegIDx2 = ").append(quadIndex).toString();
            if (Game.track.edgePoints != null) {
                new StringBuffer().append("trackquads len = ").append(Game.track.edgePoints.length).toString();
            }
            throw e;
        }
    }

    // Searches the segments around startSegment, alternating forward and backward, for a quad the point lies on.
    private static boolean findGroundPoint(crlV4 position, int startSegment, crlV4 output) {
        // Test order from segment s is s, s+1, s-1, s+2, each wrapped into range, stopping at the
        // first hit. The step goes 1, -2, 3, -4 and the loop ends when it reaches 5.
        boolean found = false;
        int step = 1;
        int segment = startSegment;
        while (!found && step < 5) {
            int idx = segment << 1;
            crlV4 a = Game.track.edgePoints[idx];
            crlV4 b = Game.track.edgePoints[idx + 1];
            crlV4 c, d;
            if (idx + 2 >= Game.track.edgeCount) {
                c = Game.track.edgePoints[0];
                d = Game.track.edgePoints[1];
            } else {
                c = Game.track.edgePoints[idx + 2];
                d = Game.track.edgePoints[idx + 3];
            }
            // Each quad is tested as the triangles A-B-C and C-B-D.
            if (!Contact.rayHitsTriangleAlt(position, a, b, c, output) && !Contact.rayHitsTriangleAlt(position, c, b, d, output)) {
                found = false;
            } else {
                found = true;
            }
            segment += step;
            if (step > 0) {
                step = -(step + 1);
            } else {
                step = -step + 1;
            }
            if (segment < 0) {
                segment += Game.track.segmentCount;
            } else if (segment >= Game.track.segmentCount) {
                segment -= Game.track.segmentCount;
            }
        }
        return found;
    }

    /**
     * Places the car at pos, facing rotation degrees about the vertical axis, by rebuilding the
     * matrix from identity; it then refreshes position, axes and box from the matrix.
     */
    public final void setPose(crlV4 pos, float rotation) {
        matrix.setIdentity();
        float x = pos.x;
        float y = pos.y;
        float z = pos.z;
        matrix.m30 = x;
        matrix.m31 = y;
        matrix.m32 = z;
        position.x = x;
        position.y = y;
        position.z = z;
        rotateMatrixYaw(matrix, (float) Math.toRadians(rotation));
        syncPositionFromMatrix();
        readMatrixAxes();
        setBoxCenter(position.x, position.y, position.z);
        copyMatrixToBox(matrix);
    }

    /**
     * Rotates the right and forward rows about the vertical axis by angle radians, keeping the up
     * row and the translation. Right becomes cos·right − sin·forward and forward becomes sin·right
     * + cos·forward, staged in matrixArray and then loaded into this.matrix.
     */
    private void rotateMatrixYaw(crlM44 matrix, float angle) {
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        matrixArray[0] = cos * matrix.m00 + sin * (-matrix.m20);
        matrixArray[1] = matrix.m10;
        matrixArray[2] = sin * matrix.m00 + cos * matrix.m20;
        matrixArray[3] = matrix.m30;
        matrixArray[4] = cos * matrix.m01 + sin * (-matrix.m21);
        matrixArray[5] = matrix.m11;
        matrixArray[6] = sin * matrix.m01 + cos * matrix.m21;
        matrixArray[7] = matrix.m31;
        matrixArray[8] = cos * matrix.m02 + sin * (-matrix.m22);
        matrixArray[9] = matrix.m12;
        matrixArray[10] = sin * matrix.m02 + cos * matrix.m22;
        matrixArray[11] = matrix.m32;
        this.matrix.set(matrixArray);
    }

    /**
     * Allocates all per-car state and copies the node's matrix; this must run before any other
     * method here.
     */
    public final void init(SceneNode node) {
        index = node.carIndex;
        matrix = new crlM44();
        matrixArray = new float[16];
        position = new crlV4();
        box = new FloatGroup();
        newVelocity = new crlV4();
        oldVelocity = new crlV4();
        rotationRate = new crlV4();
        velocity = new crlV4();
        quadA = new crlV4(-1.0f, 1.0f, 2.0f);
        quadB = new crlV4(-1.0f, 1.0f, -1.0f);
        quadC = new crlV4(2.0f, 1.0f, -1.0f);
        quadD = new crlV4(-1.0f, 1.0f, -1.0f);
        lastSegment = -1;
        steerAngle = 0.0f;
        throttle = 0.0f;
        brakeInput = 0.0f;
        speed = 0.0f;
        setIdentity(matrixArray);
        crlM44 nodeMatrix = node.matrix;
        matrix.set(nodeMatrix);
        syncPositionFromMatrix();
        // The car registers itself as its first listener, which is how road entries reach handle.
        listeners = new ObjectList(3, 1);
        road = (short) 0;
        wrongWayCount = 0;
        addListener(this);
    }

    /**
     * Drag, grip and engine coefficients come from the game's current difficulty row, while top
     * speed, body size and axle spacing come from the given row. Requires init first, since it
     * writes the box.
     */
    public final void setTuning(int difficulty) {
        quadDrag = Game.tuningTable[GameState.instance.difficulty][4];
        gripScale = Game.tuningTable[GameState.instance.difficulty][7];
        engineScale = Game.tuningTable[GameState.instance.difficulty][6];
        linearDrag = Game.tuningTable[GameState.instance.difficulty][5];
        topSpeed = Game.tuningTable[difficulty][8];
        halfLength = Game.tuningTable[difficulty][0];
        halfWidth = Game.tuningTable[difficulty][1];
        axleSpacing = Game.tuningTable[difficulty][3];
        // Cars other than index 0 get each coefficient scaled by a random factor in [0.95, 1.25)
        // and a top speed of 1000. One more random value is drawn and not used, which still
        // advances the shared generator.
        if (index != 0) {
            gripScale = (0.95f + AppCanvas.random.nextFloat() * 0.3f) * gripScale;
            quadDrag = (0.95f + AppCanvas.random.nextFloat() * 0.3f) * quadDrag;
            engineScale = (0.95f + AppCanvas.random.nextFloat() * 0.3f) * engineScale;
            linearDrag = (0.95f + AppCanvas.random.nextFloat() * 0.3f) * linearDrag;
            AppCanvas.random.nextFloat();
            topSpeed = 1000.0f;
        }
        // Box extents are the half sizes enlarged by 20 percent, with zero vertical extent.
        float width = halfWidth * 1.2f;
        float length = halfLength * 1.2f;
        box.extent0 = width;
        box.extent1 = 0.0f;
        box.extent2 = length;
        invMaxSpeed = 1.0f / (Game.tuningTable[difficulty][8] * 0.447f);
    }

    /**
     * Clears motion and race state, then finds the segment under the current position, so the car
     * must already be placed by init or setPose.
     */
    public final void reset() {
        steerAngle = 0.0f;
        throttle = 0.0f;
        brakeInput = 0.0f;
        speed = 0.0f;
        lastSegment = -1;
        newVelocity.set(0.0f, 0.0f, 0.0f);
        oldVelocity.set(0.0f, 0.0f, 0.0f);
        trackSpeed = 0.0f;
        velocity.set(0.0f, 0.0f, 0.0f);
        rotationRate.set(0.0f, 0.0f, 0.0f);
        // The search starts at the last segment and walks back. If no quad contains the position,
        // segmentIndex goes below zero and updateQuadPoints throws, so the position must lie over
        // the track.
        segmentIndex = Game.track.segmentCount - 1;
        lapPending = true;
        road = (short) 0;
        wrongWayCount = 0;
        skidCounter = 0;
        setIdentity(matrixArray);
        copyMatrixToBox(matrix);
        boolean found = false;
        // step back along the track until the car lies on a segment quad
        while (!found) {
            updateQuadPoints();
            found = Contact.rayHitsTriangle(position, quadA, quadB, quadC, groundPoint);
            if (!found) {
                found = Contact.rayHitsTriangle(position, quadC, quadB, quadD, groundPoint);
            }
            if (!found) {
                segmentIndex--;
            }
        }
    }

    /**
     * One simulation step. Game.frameTime drives the speed integration while deltaTime scales the
     * position move; nothing happens while active is false.
     */
    public final void update(float deltaTime) {
        if (active) {
            boolean t = !toggle;
            toggle = t;
            readMatrixAxes();
            float throttleForce = throttle * 5000.0f;
            // Grip moves linearly with speed ratio from column 0 toward the road's column. Example
            // on road 3 at ratio 0.5: 0.2185 + (0.125 − 0.2185)·0.5 = 0.17175, which is then
            // scaled by gripScale and clamped.
            float gripRange = TUNING[0][road] - TUNING[0][0];
            gripFactor = TUNING[0][0] + gripRange * getSpeedRatio();
            gripFactor *= gripScale;
            gripFactor = crlV4.clamp(0.0f, gripFactor, 1.0f);
            // Built from the previous step's drive vector, before force is recomputed below.
            groundNormal.set(-forceX, -forceY, -forceZ);
            groundNormal.normalize();
            slopeFactor = crlV4.dot(groundNormal, Game.track.normals[segmentIndex]);
            if (index == 0) {
                // Player only: after ten consecutive frames of steering beyond 0.05 above half
                // speed, a skid sound plays once and the counter drops to -35, so a repeat needs
                // 45 more such frames. Any other frame sets it to 0.
                if (Math.abs(steerAngle) > 0.05f && getSpeedRatio() > 0.5f) {
                    skidCounter++;
                    if (skidCounter >= 10) {
                        int soundId;
                        if (road != 4 && road != 5 && road != 6 && road != 7) {
                            soundId = 15;
                        } else {
                            soundId = 14;
                        }
                        Game.sound.playOnce(soundId);
                        skidCounter = (byte) -35;
                    }
                } else {
                    skidCounter = 0;
                }
            }
            // Engine force minus quadratic and linear drag on trackSpeed, times engineScale; the
            // brake is subtracted separately.
            float driveForce = (throttleForce + -quadDrag * trackSpeed * Math.abs(trackSpeed) + -linearDrag * trackSpeed + 0.0f) * engineScale;
            float brakeForce = brakeInput * 33.3f;
            float newSpeed;
            // With no input the car coasts, losing 0.1 percent per step instead of applying drag.
            if (throttle == 0.0f && brakeInput == 0.0f) {
                newSpeed = trackSpeed * 0.999f;
            } else {
                newSpeed = trackSpeed + (driveForce - brakeForce) * Game.frameTime;
            }
            trackSpeed = newSpeed;
            // Climbing (positive forwardY) slows the car and descending speeds it up; forwardY 0.2
            // at frameTime 0.05 scales speed by 0.9985.
            trackSpeed = (1.0f - forwardY * Game.frameTime * 0.15f) * trackSpeed;
            if (trackSpeed < 0.0f) {
                trackSpeed = 0.0f;
            }
            // Uses the previous step's velocity magnitude; above topSpeed the drive speed is cut
            // by 5 percent per step.
            if (getSpeed() > topSpeed) {
                trackSpeed *= 0.95f;
            }
            float drive = trackSpeed * gripFactor;
            forceX = drive * forwardX;
            forceY = drive * forwardY;
            forceZ = drive * forwardZ;
            // The new velocity keeps (1 − grip) of the old one and adds the drive vector, so low
            // grip keeps the car sliding along its old direction.
            oldVelocity.set(newVelocity);
            newVelocity.set(velocity);
            newVelocity.scale(1.0f - gripFactor);
            newVelocity.x += forceX;
            newVelocity.y += forceY;
            newVelocity.z += forceZ;
            newVelocity.snapToZero();
            velocity.set(newVelocity);
            // Position moves by the average of this step's and the previous step's velocity.
            position.x += 1.0f * (0.5f * newVelocity.x + 0.5f * oldVelocity.x) * deltaTime;
            position.y += 1.0f * (0.5f * newVelocity.y + 0.5f * oldVelocity.y) * deltaTime;
            position.z += 1.0f * (0.5f * newVelocity.z + 0.5f * oldVelocity.z) * deltaTime;
            speed = newVelocity.length();
            if (steerAngle != 0.0f) {
                // turn around a pivot point beside the rear axle
                float wheelBase = axleSpacing + axleSpacing;
                float pivotX = wheelBase / (float) Math.tan(steerAngle);
                float pivotY = -wheelBase;
                offsetMatrix(matrix, pivotX, pivotY);
                // Below speed 5 the car only turns while steering left after touching the A–C
                // edge, or after touching the B–D edge, using the flags from the previous step.
                if (speed < 5.0f) {
                    if (steerAngle < 0.0f && leftWallHit || hitWall) {
                        rotateMatrixYaw(matrix, steerAngle);
                    }
                } else {
                    float yaw;
                    // Between speeds 5 and 20 the yaw is scaled by twice the speed ratio: steer
                    // 0.1 at ratio 0.25 turns by 0.05.
                    if (speed < 20.0f) {
                        yaw = steerAngle * 2.0f * getSpeedRatio();
                    } else {
                        yaw = steerAngle;
                    }
                    rotateMatrixYaw(matrix, yaw);
                }
                readMatrixAxes();
                offsetMatrix(matrix, -pivotX, -pivotY);
            }
            speed = newVelocity.length();
            // Keeps the drive speed from running far ahead of the real motion: trackSpeed 30 with
            // speed 27 drops to 27.
            if (trackSpeed > speed + 2.0f) {
                trackSpeed = speed;
            }
            matrix.m30 = position.x;
            matrix.m31 = position.y;
            matrix.m32 = position.z;
            readMatrixAxes();
            // The wall flags are cleared here, after steering has read them, and are set again by
            // this step's placement.
            hitWall = false;
            leftWallHit = false;
            boolean placed;
            // advance through segments until the car is resolved on the current one
            do {
                // Each pass advances a segment, steps back one, pushes the car off a side edge, or
                // resolves it on the ground; only the last outcome ends the loop.
                sampleVector.set(position);
                sampleVector.subtract(Game.track.points[segmentIndex]);
                // A positive value means the car has not yet crossed the boundary plane of
                // segmentIndex; zero or negative moves it to the next segment.
                float ahead = crlV4.dot(Game.track.normals[segmentIndex], sampleVector);
                float range = 22.0f;
                if (GameState.instance.courseType == 5) {
                    range = 27.0f;
                }
                frontClearance = crlV4.clamp(0.0f, range - ahead, range);
                offsetVector.set(quadD);
                offsetVector.subtract(quadC);
                sideClearance = crlV4.clamp(-350.0f, crlV4.dot(offsetVector, sampleVector), 350.0f);
                if (!(ahead <= 0.0f)) {
                    sampleVector.set(position);
                    float behind;
                    if (segmentIndex <= 0) {
                        sampleVector.subtract(Game.track.points[Game.track.segmentCount - 1]);
                        behind = crlV4.dot(Game.track.normals[Game.track.segmentCount - 1], sampleVector);
                    } else {
                        sampleVector.subtract(Game.track.points[segmentIndex - 1]);
                        behind = crlV4.dot(Game.track.normals[segmentIndex - 1], sampleVector);
                    }
                    // Only the player car steps back; other cars with the same result go on to the
                    // edge tests.
                    if (index == 0 && behind > 0.0f) {
                        // driving backwards into the previous segment
                        segmentIndex = prevSegment;
                        prevSegment--;
                        if (prevSegment < 0) {
                            prevSegment = Game.track.segmentCount - 1;
                        }
                        updateQuadPoints();
                        // Above 3 the HUD shows wrong way. At 10 the car is placed back on the
                        // segment point, facing along the negated normal, with all motion cleared.
                        wrongWayCount++;
                        if (wrongWayCount > 3) {
                            if (wrongWayCount >= 10) {
                                AppCanvas.showMessage(16, 16777215);
                                wrongWayCount = 0;
                                Game.hudPanel.reset();
                                prevSegment = segmentIndex - 1;
                                if (prevSegment < 0) {
                                    prevSegment = Game.track.segmentCount - 1;
                                }
                                position.set(Game.track.points[segmentIndex]);
                                crlV4 direction = Game.track.normals[segmentIndex];
                                // Converts the heading to degrees, matching the yaw convention of
                                // setPose.
                                float heading = (float) (crlV4.atan2(-direction.x, -direction.z) * 57.2957763671875);
                                setPose(position, heading);
                                steerAngle = 0.0f;
                                newVelocity.set(0.0f, 0.0f, 0.0f);
                                oldVelocity.set(0.0f, 0.0f, 0.0f);
                                trackSpeed = 0.0f;
                                velocity.set(0.0f, 0.0f, 0.0f);
                                rotationRate.set(0.0f, 0.0f, 0.0f);
                            } else {
                                Game.hudPanel.wrongWay = true;
                            }
                        }
                        placed = false;
                    } else {
                        // In-plane perpendicular of A minus C: (x, z) becomes (z, −x) with y
                        // dropped, giving the inward normal of the A–C edge.
                        offsetVector.set(quadA);
                        offsetVector.subtract(quadC);
                        offsetVector.y = -offsetVector.x;
                        offsetVector.x = offsetVector.z;
                        offsetVector.z = offsetVector.y;
                        offsetVector.y = 0.0f;
                        offsetVector.normalize();
                        sampleVector.set(position);
                        sampleVector.subtract(quadA);
                        // A non-negative dot product means the car is inside the A–C edge; the
                        // same test follows for the B–D edge with its own normal.
                        if (!(crlV4.dot(offsetVector, sampleVector) < 0.0f)) {
                            sampleVector.set(position);
                            sampleVector.subtract(quadB);
                            offsetVector.set(quadD);
                            offsetVector.subtract(quadB);
                            offsetVector.normalize();
                            offsetVector.y = -offsetVector.x;
                            offsetVector.x = offsetVector.z;
                            offsetVector.z = offsetVector.y;
                            offsetVector.y = 0.0f;
                            if (!(crlV4.dot(offsetVector, sampleVector) < 0.0f)) {
                                // Entries are delivered once per segment change. While wrong way
                                // is showing, the player only gets that segment's road entry, and
                                // only when it differs from the current road.
                                if (lastSegment != segmentIndex) {
                                    Item[] items = null;
                                    lastSegment = segmentIndex;
                                    int segment = lastSegment;
                                    if (index == 0 && Game.hudPanel.wrongWay) {
                                        roadItems[0] = EntryRegistry.getInstance().findItem(3, segment);
                                        if (((ShortEntry) roadItems[0]).value != road) {
                                            items = roadItems;
                                        }
                                    } else {
                                        items = EntryRegistry.getInstance().getEntries(segment);
                                    }
                                    if (items != null) {
                                        // Every enabled item goes to every listener, in list
                                        // order.
                                        for (int i = 0; i < listeners.size; i++) {
                                            EntryHandler handler = (EntryHandler) listeners.get(i);
                                            for (int j = 0; j < items.length; j++) {
                                                if (items[j].enabled) {
                                                    handler.handle(items[j]);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Snaps the car onto the ground of the nearby quads, then probes
                                // four points: half a length ahead and behind, and half a width to
                                // each side.
                                findGroundPoint(position, segmentIndex, groundPoint);
                                position.set(groundPoint);
                                matrix.m30 = position.x;
                                matrix.m31 = position.y;
                                matrix.m32 = position.z;
                                scratchVector.set(forwardX, forwardY, forwardZ);
                                scratchVector.scale(halfLength);
                                scratchVector.add(groundPoint);
                                cornerHit[0] = findGroundPoint(scratchVector, segmentIndex, corners[0]);
                                scratchVector.set(forwardX, forwardY, forwardZ);
                                scratchVector.scale(-halfLength);
                                scratchVector.add(groundPoint);
                                cornerHit[1] = findGroundPoint(scratchVector, segmentIndex, corners[1]);
                                scratchVector.set(rightX, rightY, rightZ);
                                scratchVector.scale(halfWidth);
                                scratchVector.add(groundPoint);
                                cornerHit[2] = findGroundPoint(scratchVector, segmentIndex, corners[2]);
                                scratchVector.set(rightX, rightY, rightZ);
                                scratchVector.scale(-halfWidth);
                                scratchVector.add(groundPoint);
                                cornerHit[3] = findGroundPoint(scratchVector, segmentIndex, corners[3]);
                                // align the forward axis with the ground contacts
                                if (cornerHit[0] || cornerHit[1]) {
                                    // Forward follows front minus back when both probes hit, and
                                    // the car moves to their midpoint. With one hit it runs
                                    // between that probe and the contact point; with no hit the
                                    // old axis stays.
                                    if (cornerHit[0]) {
                                        scratchVector.set(corners[0]);
                                        if (cornerHit[1]) {
                                            scratchVector.subtract(corners[1]);
                                            position.set(corners[1].x + scratchVector.x * 0.5f,
                                                    corners[1].y + scratchVector.y * 0.5f,
                                                    corners[1].z + scratchVector.z * 0.5f);
                                            matrix.m30 = position.x;
                                            matrix.m31 = position.y;
                                            matrix.m32 = position.z;
                                        } else {
                                            scratchVector.subtract(groundPoint);
                                        }
                                    } else {
                                        scratchVector.set(groundPoint);
                                        scratchVector.subtract(corners[1]);
                                    }
                                    scratchVector.normalize();
                                    matrix.m20 = scratchVector.x;
                                    matrix.m21 = scratchVector.y;
                                    matrix.m22 = scratchVector.z;
                                }
                                // align the right axis with the ground contacts
                                if (cornerHit[2] || cornerHit[3]) {
                                    // Right follows the side probes the same way, without moving
                                    // the car; NaN components become zero.
                                    if (cornerHit[2]) {
                                        scratchVector.set(corners[2]);
                                        if (!cornerHit[3]) {
                                            scratchVector.subtract(groundPoint);
                                        } else {
                                            scratchVector.subtract(corners[3]);
                                        }
                                    } else {
                                        scratchVector.set(groundPoint);
                                        scratchVector.subtract(corners[3]);
                                    }
                                    scratchVector.normalize();
                                    matrix.m00 = crlV4.zeroIfNaN(scratchVector.x);
                                    matrix.m01 = crlV4.zeroIfNaN(scratchVector.y);
                                    matrix.m02 = crlV4.zeroIfNaN(scratchVector.z);
                                }
                                // up axis from the right and forward axes
                                matrix.m10 = -(matrix.m01 * matrix.m22 - matrix.m02 * matrix.m21);
                                // Up is set to the negated cross product right × forward, so it
                                // agrees with the rows just replaced.
                                matrix.m11 = -(matrix.m02 * matrix.m20 - matrix.m00 * matrix.m22);
                                matrix.m12 = -(matrix.m00 * matrix.m21 - matrix.m01 * matrix.m20);
                                placed = true;
                            } else {
                                // pushed back onto the quadB-quadD edge
                                edgeVector.set(quadD);
                                edgeVector.subtract(quadB);
                                edgeVector.normalize();
                                float along = crlV4.dot(sampleVector, edgeVector);
                                position.x = quadB.x + edgeVector.x * along + offsetVector.x * 0.001f;
                                position.y = quadB.y + edgeVector.y * along + offsetVector.y * 0.001f;
                                position.z = quadB.z + edgeVector.z * along + offsetVector.z * 0.001f;
                                trackSpeed = crlV4.zeroIfNaN(trackSpeed * Math.abs(slopeFactor));
                                if (trackSpeed < 0.0f) {
                                    trackSpeed = 0.0f;
                                }
                                hitWall = true;
                                matrix.m30 = position.x;
                                matrix.m31 = position.y;
                                matrix.m32 = position.z;
                                setBoxCenter(position.x, position.y, position.z);
                                placed = false;
                            }
                        } else {
                            // pushed back onto the quadA-quadC edge
                            edgeVector.set(quadC);
                            edgeVector.subtract(quadA);
                            edgeVector.normalize();
                            float along = crlV4.dot(sampleVector, edgeVector);
                            position.x = quadA.x + edgeVector.x * along + offsetVector.x * 0.001f;
                            position.y = quadA.y + edgeVector.y * along + offsetVector.y * 0.001f;
                            position.z = quadA.z + edgeVector.z * along + offsetVector.z * 0.001f;
                            trackSpeed = crlV4.zeroIfNaN(trackSpeed * Math.abs(slopeFactor));
                            if (trackSpeed < 0.0f) {
                                trackSpeed = 0.0f;
                            }
                            placed = false;
                            leftWallHit = true;
                            matrix.m30 = position.x;
                            matrix.m31 = position.y;
                            matrix.m32 = position.z;
                            setBoxCenter(position.x, position.y, position.z);
                        }
                    }
                } else {
                    // Crossing the halfway segment arms lapPending, and wrapping to segment 0
                    // counts a lap only if it is armed.
                    prevSegment = segmentIndex;
                    segmentIndex++;
                    if (segmentIndex != Game.track.segmentCount) {
                        if (segmentIndex == Game.track.segmentCount >> 1) {
                            lapPending = true;
                        }
                    } else {
                        segmentIndex = 0;
                        if (lapPending) {
                            lapPending = false;
                            GameState.instance.completeLap(index);
                        }
                    }
                    updateQuadPoints();
                    // Each forward step of the player undoes one wrong-way step, and the HUD flag
                    // is cleared once the count is zero.
                    if (index == 0) {
                        if (wrongWayCount <= 0) {
                            Game.hudPanel.wrongWay = false;
                        } else {
                            wrongWayCount--;
                        }
                    }
                    placed = false;
                }
            } while (!placed);
            // Publishes the resolved matrix to the box, the axes and the position.
            copyMatrixToBox(matrix);
            readMatrixAxes();
            syncPositionFromMatrix();
        }
    }
}
