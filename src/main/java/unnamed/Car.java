package unnamed;

import Coral.Math.Float.crlM44;
import Coral.Math.Float.crlV4;

public final class Car implements EntryHandler {
    private static final float[][] TUNING = {
        {0.2185f, 0.1875f, 0.15625f, 0.125f, 0.09375f, 0.0625f, 0.0625f, 0.1875f},
        {0.19675f, 0.16875f, 0.140625f, 0.1125f, 0.084375f, 0.05625f, 0.05625f, 0.16875f},
        {0.175f, 0.15f, 0.125f, 0.1f, 0.075f, 0.05f, 0.05f, 0.15f}
    };
    private static Item[] roadItems = new Item[1];
    private static byte stuckCounter;
    public static int crashCount;
    public static crlV4 upVector = new crlV4();
    public static crlV4 scratchVector = new crlV4();
    public static crlV4[] corners = {new crlV4(), new crlV4(), new crlV4(), new crlV4()};
    public static boolean[] cornerHit = {false, false, false, false};
    
    private ObjectList listeners;
    public crlM44 matrix;
    private float[] matrixArray;
    public crlV4 position;
    public FloatGroup values;
    public short road;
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
    public float gripFactor;
    private float halfTrack;
    private float halfLength;
    private float axleSpacing;
    public float speed;
    private float invMaxSpeed;
    public float topSpeed;
    public crlV4 newVelocity;
    private crlV4 oldVelocity;
    public float trackSpeed;
    private crlV4 velocity;
    private crlV4 rotationRate;
    private crlV4 quadA;
    private crlV4 quadC;
    private crlV4 quadB;
    private crlV4 quadD;
    public int quadIndex;
    private int lastSegment;
    private crlV4 sampleVector;
    private crlV4 offsetVector;
    public float forceX;
    public float forceY;
    public float forceZ;
    private crlV4 edgeVector;
    private crlV4 groundNormal;
    public float slopeFactor;
    public int segmentIndex;
    public int prevSegment;
    public boolean lapPending;
    public boolean active = true;
    public boolean leftWallHit;
    public boolean hitWall;
    public float frontClearance;
    public float sideClearance;

    public final void addListener(EntryHandler handler) {
        listeners.add(handler);
    }

    public final int getLapPosition() {
        if (Game.raceState.lapCounts[index] == 1 && !lapPending && segmentIndex > Game.track.segmentCount - 10) {
            return segmentIndex - Game.track.segmentCount;
        }
        return segmentIndex + (Game.raceState.lapCounts[index] - 1) * Game.track.segmentCount;
    }

    public final boolean isNear(Car other) {
        int segmentDiff = Math.abs(segmentIndex - other.segmentIndex);
        if ((segmentDiff >= 3 && segmentDiff <= Game.track.segmentCount - 4) ||
            !(crlV4.I(position, other.position) < 27.0f)) {
            return false;
        }
        return true;
    }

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

    public final float getSpeed() {
        if (speed < 0.0f) {
            return 0.0f;
        }
        return speed;
    }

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

    public final void setValues(float x, float y, float z) {
        values.centerX = x;
        values.centerY = y;
        values.centerZ = z;
    }

    private void copyMatrixToView(crlM44 source) {
        values.rightX = source.Code_2;
        values.rightY = source.B;
        values.rightZ = source.D;
        values.upX = source.V_2;
        values.upY = source.C;
        values.upZ = source.L;
        values.forwardX = source.I_2;
        values.forwardY = source.S;
        values.forwardZ = source.a;
        values.centerX = source.Z;
        values.centerY = source.F;
        values.centerZ = source.b;
    }

    private final void readMatrixAxes() {
        rightX = matrix.Code_2;
        rightY = matrix.B;
        rightZ = matrix.D;
        forwardX = matrix.I_2;
        forwardY = matrix.S;
        forwardZ = matrix.a;
    }

    private void syncPositionFromMatrix() {
        position.Code_2 = matrix.Z;
        position.V = matrix.F;
        position.I = matrix.b;
    }

    public final void release() {
        quadD = null;
        quadC = null;
        quadB = null;
        quadA = null;
        rotationRate = null;
        newVelocity = null;
        values = null;
        position = null;
        matrixArray = null;
        matrix = null;
        listeners = null;
    }

    public Car() {
        lapPending = true;
        sampleVector = new crlV4();
        offsetVector = new crlV4();
        edgeVector = new crlV4();
        groundNormal = new crlV4();
    }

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

    private void offsetMatrix(crlM44 matrix, float dx, float dy) {
        matrix.Z += crlV4.I(dy * forwardX + dx * forwardZ);
        matrix.b += crlV4.I(dy * rightX + dx * rightZ);
    }

    public final void onItem(Item item) {
        if (item.getType() == 3) {
            road = ((ShortEntry) item).value;
            new StringBuffer().append("id ").append(index).append(" setting road to ").append(road).toString();
        }
    }

    private final void updateQuadPoints() {
        try {
            quadIndex = segmentIndex << 1;
            quadA = Game.track.quads[quadIndex];
            quadB = Game.track.quads[quadIndex + 1];
            if (quadIndex + 2 >= Game.track.pointCount) {
                quadC = Game.track.quads[0];
                quadD = Game.track.quads[1];
            } else {
                quadC = Game.track.quads[quadIndex + 2];
                quadD = Game.track.quads[quadIndex + 3];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            new StringBuffer().append("quadpoints - mSegIDx2 = ").append(quadIndex).toString();
            if (Game.track.quads != null) {
                new StringBuffer().append("trackquads len = ").append(Game.track.quads.length).toString();
            }
            throw e;
        }
    }

    // Searches the segments around startSegment, alternating forward and backward, for a quad the point lies on.
    private static boolean checkWall(crlV4 position, int startSegment, crlV4 output) {
        boolean found = false;
        int step = 1;
        int segment = startSegment;
        while (!found && step < 5) {
            int idx = segment << 1;
            crlV4 a = Game.track.quads[idx];
            crlV4 b = Game.track.quads[idx + 1];
            crlV4 c, d;
            if (idx + 2 >= Game.track.pointCount) {
                c = Game.track.quads[0];
                d = Game.track.quads[1];
            } else {
                c = Game.track.quads[idx + 2];
                d = Game.track.quads[idx + 3];
            }
            if (!Contact.hits(position, a, b, c, output) && !Contact.hits(position, c, b, d, output)) {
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

    public final void setPose(crlV4 pos, float rotation) {
        matrix.Code();
        float x = pos.Code_2;
        float y = pos.V;
        float z = pos.I;
        matrix.Z = x;
        matrix.F = y;
        matrix.b = z;
        position.Code_2 = x;
        position.V = y;
        position.I = z;
        rotateMatrixYaw(matrix, (float) Math.toRadians(rotation));
        syncPositionFromMatrix();
        readMatrixAxes();
        setValues(position.Code_2, position.V, position.I);
        copyMatrixToView(matrix);
    }

    private void rotateMatrixYaw(crlM44 matrix, float angle) {
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        matrixArray[0] = cos * matrix.Code_2 + sin * (-matrix.I_2);
        matrixArray[1] = matrix.V_2;
        matrixArray[2] = sin * matrix.Code_2 + cos * matrix.I_2;
        matrixArray[3] = matrix.Z;
        matrixArray[4] = cos * matrix.B + sin * (-matrix.S);
        matrixArray[5] = matrix.C;
        matrixArray[6] = sin * matrix.B + cos * matrix.S;
        matrixArray[7] = matrix.F;
        matrixArray[8] = cos * matrix.D + sin * (-matrix.a);
        matrixArray[9] = matrix.L;
        matrixArray[10] = sin * matrix.D + cos * matrix.a;
        matrixArray[11] = matrix.b;
        this.matrix.Code(matrixArray);
    }

    public final void init(SceneNode node) {
        index = node.layer;
        matrix = new crlM44();
        matrixArray = new float[16];
        position = new crlV4();
        values = new FloatGroup();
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
        crlM44 nodeMatrix = node.transform;
        matrix.Code(nodeMatrix);
        syncPositionFromMatrix();
        listeners = new ObjectList(3, 1);
        road = (short) 0;
        crashCount = 0;
        addListener(this);
    }

    public final void setTuning(int difficulty) {
        quadDrag = Game.tuningTable[Game.raceState.difficulty][4];
        gripScale = Game.tuningTable[Game.raceState.difficulty][7];
        engineScale = Game.tuningTable[Game.raceState.difficulty][6];
        linearDrag = Game.tuningTable[Game.raceState.difficulty][5];
        topSpeed = Game.tuningTable[difficulty][8];
        halfTrack = Game.tuningTable[difficulty][0];
        halfLength = Game.tuningTable[difficulty][1];
        axleSpacing = Game.tuningTable[difficulty][3];
        if (index != 0) {
            gripScale = (0.95f + AppCanvas.random.nextFloat() * 0.3f) * gripScale;
            quadDrag = (0.95f + AppCanvas.random.nextFloat() * 0.3f) * quadDrag;
            engineScale = (0.95f + AppCanvas.random.nextFloat() * 0.3f) * engineScale;
            linearDrag = (0.95f + AppCanvas.random.nextFloat() * 0.3f) * linearDrag;
            AppCanvas.random.nextFloat();
            topSpeed = 1000.0f;
        }
        float width = halfLength * 1.2f;
        float length = halfTrack * 1.2f;
        values.extentX = width;
        values.extentY = 0.0f;
        values.extentZ = length;
        invMaxSpeed = 1.0f / (Game.tuningTable[difficulty][8] * 0.447f);
    }

    public final void reset() {
        steerAngle = 0.0f;
        throttle = 0.0f;
        brakeInput = 0.0f;
        speed = 0.0f;
        lastSegment = -1;
        newVelocity.Code(0.0f, 0.0f, 0.0f);
        oldVelocity.Code(0.0f, 0.0f, 0.0f);
        trackSpeed = 0.0f;
        velocity.Code(0.0f, 0.0f, 0.0f);
        rotationRate.Code(0.0f, 0.0f, 0.0f);
        segmentIndex = Game.track.segmentCount - 1;
        lapPending = true;
        road = (short) 0;
        crashCount = 0;
        stuckCounter = 0;
        setIdentity(matrixArray);
        copyMatrixToView(matrix);
        boolean found = false;
        // step back along the track until the car lies on a segment quad
        while (!found) {
            updateQuadPoints();
            found = Contact.hitsAlong(position, quadA, quadB, quadC, upVector);
            if (!found) {
                found = Contact.hitsAlong(position, quadC, quadB, quadD, upVector);
            }
            if (!found) {
                segmentIndex--;
            }
        }
    }

    public final void update(float deltaTime) {
        if (active) {
            boolean t = !toggle;
            toggle = t;
            readMatrixAxes();
            float throttleForce = throttle * 5000.0f;
            float gripRange = TUNING[0][road] - TUNING[0][0];
            gripFactor = TUNING[0][0] + gripRange * getSpeedRatio();
            gripFactor *= gripScale;
            gripFactor = crlV4.Code_3(0.0f, gripFactor, 1.0f);
            groundNormal.Code(-forceX, -forceY, -forceZ);
            groundNormal.Code();
            slopeFactor = crlV4.Code(groundNormal, Game.track.segmentDirections[segmentIndex]);
            if (index == 0) {
                if (Math.abs(steerAngle) > 0.05f && getSpeedRatio() > 0.5f) {
                    stuckCounter++;
                    if (stuckCounter >= 10) {
                        int soundId;
                        if (road != 4 && road != 5 && road != 6 && road != 7) {
                            soundId = 15;
                        } else {
                            soundId = 14;
                        }
                        Game.soundPlayer.play(soundId);
                        stuckCounter = (byte) -35;
                    }
                } else {
                    stuckCounter = 0;
                }
            }
            float driveForce = (throttleForce + -quadDrag * trackSpeed * Math.abs(trackSpeed) + -linearDrag * trackSpeed + 0.0f) * engineScale;
            float brakeForce = brakeInput * 33.3f;
            float newSpeed;
            if (throttle == 0.0f && brakeInput == 0.0f) {
                newSpeed = trackSpeed * 0.999f;
            } else {
                newSpeed = trackSpeed + (driveForce - brakeForce) * Game.timeStep;
            }
            trackSpeed = newSpeed;
            trackSpeed = (1.0f - forwardY * Game.timeStep * 0.15f) * trackSpeed;
            if (trackSpeed < 0.0f) {
                trackSpeed = 0.0f;
            }
            if (getSpeed() > topSpeed) {
                trackSpeed *= 0.95f;
            }
            float drive = trackSpeed * gripFactor;
            forceX = drive * forwardX;
            forceY = drive * forwardY;
            forceZ = drive * forwardZ;
            oldVelocity.Code(newVelocity);
            newVelocity.Code(velocity);
            newVelocity.Code(1.0f - gripFactor);
            newVelocity.Code_2 += forceX;
            newVelocity.V += forceY;
            newVelocity.I += forceZ;
            newVelocity.I();
            velocity.Code(newVelocity);
            position.Code_2 += 1.0f * (0.5f * newVelocity.Code_2 + 0.5f * oldVelocity.Code_2) * deltaTime;
            position.V += 1.0f * (0.5f * newVelocity.V + 0.5f * oldVelocity.V) * deltaTime;
            position.I += 1.0f * (0.5f * newVelocity.I + 0.5f * oldVelocity.I) * deltaTime;
            speed = newVelocity.Code_2();
            if (steerAngle != 0.0f) {
                // turn around a pivot point beside the rear axle
                float wheelBase = axleSpacing + axleSpacing;
                float pivotX = wheelBase / (float) Math.tan(steerAngle);
                float pivotY = -wheelBase;
                offsetMatrix(matrix, pivotX, pivotY);
                if (speed < 5.0f) {
                    if (steerAngle < 0.0f && leftWallHit || hitWall) {
                        rotateMatrixYaw(matrix, steerAngle);
                    }
                } else {
                    float yaw;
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
            speed = newVelocity.Code_2();
            if (trackSpeed > speed + 2.0f) {
                trackSpeed = speed;
            }
            matrix.Z = position.Code_2;
            matrix.F = position.V;
            matrix.b = position.I;
            readMatrixAxes();
            hitWall = false;
            leftWallHit = false;
            boolean placed;
            // advance through segments until the car is resolved on the current one
            do {
                sampleVector.Code(position);
                sampleVector.I(Game.track.segmentPoints[segmentIndex]);
                float ahead = crlV4.Code(Game.track.segmentDirections[segmentIndex], sampleVector);
                float range = 22.0f;
                if (Game.raceState.courseType == 5) {
                    range = 27.0f;
                }
                frontClearance = crlV4.Code_3(0.0f, range - ahead, range);
                offsetVector.Code(quadD);
                offsetVector.I(quadC);
                sideClearance = crlV4.Code_3(-350.0f, crlV4.Code(offsetVector, sampleVector), 350.0f);
                if (!(ahead <= 0.0f)) {
                    sampleVector.Code(position);
                    float behind;
                    if (segmentIndex <= 0) {
                        sampleVector.I(Game.track.segmentPoints[Game.track.segmentCount - 1]);
                        behind = crlV4.Code(Game.track.segmentDirections[Game.track.segmentCount - 1], sampleVector);
                    } else {
                        sampleVector.I(Game.track.segmentPoints[segmentIndex - 1]);
                        behind = crlV4.Code(Game.track.segmentDirections[segmentIndex - 1], sampleVector);
                    }
                    if (index == 0 && behind > 0.0f) {
                        // driving backwards into the previous segment
                        segmentIndex = prevSegment;
                        prevSegment--;
                        if (prevSegment < 0) {
                            prevSegment = Game.track.segmentCount - 1;
                        }
                        updateQuadPoints();
                        crashCount++;
                        if (crashCount > 3) {
                            if (crashCount >= 10) {
                                AppCanvas.showMessage(16, 16777215);
                                crashCount = 0;
                                Game.screen.wrongWayIndicator.reset();
                                prevSegment = segmentIndex - 1;
                                if (prevSegment < 0) {
                                    prevSegment = Game.track.segmentCount - 1;
                                }
                                position.Code(Game.track.segmentPoints[segmentIndex]);
                                crlV4 direction = Game.track.segmentDirections[segmentIndex];
                                float heading = (float) (crlV4.Code(-direction.Code_2, -direction.I) * 57.2957763671875);
                                setPose(position, heading);
                                steerAngle = 0.0f;
                                newVelocity.Code(0.0f, 0.0f, 0.0f);
                                oldVelocity.Code(0.0f, 0.0f, 0.0f);
                                trackSpeed = 0.0f;
                                velocity.Code(0.0f, 0.0f, 0.0f);
                                rotationRate.Code(0.0f, 0.0f, 0.0f);
                            } else {
                                Game.screen.wrongWayIndicator.visible = true;
                            }
                        }
                        placed = false;
                    } else {
                        offsetVector.Code(quadA);
                        offsetVector.I(quadC);
                        offsetVector.V = -offsetVector.Code_2;
                        offsetVector.Code_2 = offsetVector.I;
                        offsetVector.I = offsetVector.V;
                        offsetVector.V = 0.0f;
                        offsetVector.Code();
                        sampleVector.Code(position);
                        sampleVector.I(quadA);
                        if (!(crlV4.Code(offsetVector, sampleVector) < 0.0f)) {
                            sampleVector.Code(position);
                            sampleVector.I(quadB);
                            offsetVector.Code(quadD);
                            offsetVector.I(quadB);
                            offsetVector.Code();
                            offsetVector.V = -offsetVector.Code_2;
                            offsetVector.Code_2 = offsetVector.I;
                            offsetVector.I = offsetVector.V;
                            offsetVector.V = 0.0f;
                            if (!(crlV4.Code(offsetVector, sampleVector) < 0.0f)) {
                                if (lastSegment != segmentIndex) {
                                    Item[] items = null;
                                    lastSegment = segmentIndex;
                                    int segment = lastSegment;
                                    if (index == 0 && Game.screen.wrongWayIndicator.visible) {
                                        roadItems[0] = ItemRegistry.getInstance().getItem(3, segment);
                                        if (((ShortEntry) roadItems[0]).value != road) {
                                            items = roadItems;
                                        }
                                    } else {
                                        items = ItemRegistry.getInstance().getItems(segment);
                                    }
                                    if (items != null) {
                                        for (int i = 0; i < listeners.size; i++) {
                                            EntryHandler handler = (EntryHandler) listeners.get(i);
                                            for (int j = 0; j < items.length; j++) {
                                                if (items[j].enabled) {
                                                    handler.onItem(items[j]);
                                                }
                                            }
                                        }
                                    }
                                }
                                checkWall(position, segmentIndex, upVector);
                                position.Code(upVector);
                                matrix.Z = position.Code_2;
                                matrix.F = position.V;
                                matrix.b = position.I;
                                scratchVector.Code(forwardX, forwardY, forwardZ);
                                scratchVector.Code(halfTrack);
                                scratchVector.V(upVector);
                                cornerHit[0] = checkWall(scratchVector, segmentIndex, corners[0]);
                                scratchVector.Code(forwardX, forwardY, forwardZ);
                                scratchVector.Code(-halfTrack);
                                scratchVector.V(upVector);
                                cornerHit[1] = checkWall(scratchVector, segmentIndex, corners[1]);
                                scratchVector.Code(rightX, rightY, rightZ);
                                scratchVector.Code(halfLength);
                                scratchVector.V(upVector);
                                cornerHit[2] = checkWall(scratchVector, segmentIndex, corners[2]);
                                scratchVector.Code(rightX, rightY, rightZ);
                                scratchVector.Code(-halfLength);
                                scratchVector.V(upVector);
                                cornerHit[3] = checkWall(scratchVector, segmentIndex, corners[3]);
                                // align the forward axis with the ground contacts
                                if (cornerHit[0] || cornerHit[1]) {
                                    if (cornerHit[0]) {
                                        scratchVector.Code(corners[0]);
                                        if (cornerHit[1]) {
                                            scratchVector.I(corners[1]);
                                            position.Code(corners[1].Code_2 + scratchVector.Code_2 * 0.5f,
                                                    corners[1].V + scratchVector.V * 0.5f,
                                                    corners[1].I + scratchVector.I * 0.5f);
                                            matrix.Z = position.Code_2;
                                            matrix.F = position.V;
                                            matrix.b = position.I;
                                        } else {
                                            scratchVector.I(upVector);
                                        }
                                    } else {
                                        scratchVector.Code(upVector);
                                        scratchVector.I(corners[1]);
                                    }
                                    scratchVector.Code();
                                    matrix.I_2 = scratchVector.Code_2;
                                    matrix.S = scratchVector.V;
                                    matrix.a = scratchVector.I;
                                }
                                // align the right axis with the ground contacts
                                if (cornerHit[2] || cornerHit[3]) {
                                    if (cornerHit[2]) {
                                        scratchVector.Code(corners[2]);
                                        if (!cornerHit[3]) {
                                            scratchVector.I(upVector);
                                        } else {
                                            scratchVector.I(corners[3]);
                                        }
                                    } else {
                                        scratchVector.Code(upVector);
                                        scratchVector.I(corners[3]);
                                    }
                                    scratchVector.Code();
                                    matrix.Code_2 = crlV4.I(scratchVector.Code_2);
                                    matrix.B = crlV4.I(scratchVector.V);
                                    matrix.D = crlV4.I(scratchVector.I);
                                }
                                // up axis from the right and forward axes
                                matrix.V_2 = -(matrix.B * matrix.a - matrix.D * matrix.S);
                                matrix.C = -(matrix.D * matrix.I_2 - matrix.Code_2 * matrix.a);
                                matrix.L = -(matrix.Code_2 * matrix.S - matrix.B * matrix.I_2);
                                placed = true;
                            } else {
                                // pushed back onto the quadB-quadD edge
                                edgeVector.Code(quadD);
                                edgeVector.I(quadB);
                                edgeVector.Code();
                                float along = crlV4.Code(sampleVector, edgeVector);
                                position.Code_2 = quadB.Code_2 + edgeVector.Code_2 * along + offsetVector.Code_2 * 0.001f;
                                position.V = quadB.V + edgeVector.V * along + offsetVector.V * 0.001f;
                                position.I = quadB.I + edgeVector.I * along + offsetVector.I * 0.001f;
                                trackSpeed = crlV4.I(trackSpeed * Math.abs(slopeFactor));
                                if (trackSpeed < 0.0f) {
                                    trackSpeed = 0.0f;
                                }
                                hitWall = true;
                                matrix.Z = position.Code_2;
                                matrix.F = position.V;
                                matrix.b = position.I;
                                setValues(position.Code_2, position.V, position.I);
                                placed = false;
                            }
                        } else {
                            // pushed back onto the quadA-quadC edge
                            edgeVector.Code(quadC);
                            edgeVector.I(quadA);
                            edgeVector.Code();
                            float along = crlV4.Code(sampleVector, edgeVector);
                            position.Code_2 = quadA.Code_2 + edgeVector.Code_2 * along + offsetVector.Code_2 * 0.001f;
                            position.V = quadA.V + edgeVector.V * along + offsetVector.V * 0.001f;
                            position.I = quadA.I + edgeVector.I * along + offsetVector.I * 0.001f;
                            trackSpeed = crlV4.I(trackSpeed * Math.abs(slopeFactor));
                            if (trackSpeed < 0.0f) {
                                trackSpeed = 0.0f;
                            }
                            placed = false;
                            leftWallHit = true;
                            matrix.Z = position.Code_2;
                            matrix.F = position.V;
                            matrix.b = position.I;
                            setValues(position.Code_2, position.V, position.I);
                        }
                    }
                } else {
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
                            Game.raceState.completeLap(index);
                        }
                    }
                    updateQuadPoints();
                    if (index == 0) {
                        if (crashCount <= 0) {
                            Game.screen.wrongWayIndicator.visible = false;
                        } else {
                            crashCount--;
                        }
                    }
                    placed = false;
                }
            } while (!placed);
            copyMatrixToView(matrix);
            readMatrixAxes();
            syncPositionFromMatrix();
        }
    }
}
