/*
 * Drives a camera that follows an attached car, and also holds static geometry tests that use no
 * instance state. Callers run initialize, then attachCar, then setEyeOffset. After that, each
 * update reads the car's matrix and writes the view into the inherited matrix through
 * crlM44.lookAt. The firstPerson flag picks either a smoothed follow view or a fixed seat view.
 * reset arms an override that pins the eye to a per-track start point, and resetPosition clears
 * it.
 */
package unnamed;

import Coral.Math.Float.crlM44;
import Coral.Math.Float.crlV4;

public final class Contact extends ValueBase {

	/**
	 * Holds one (x, y, z) row per trackIndex value. update reads a row only while snapPending is
	 * set, so trackIndex must be 0 to 8 at that time.
	 */
	private static final float[][] POSITIONS = new float[][] {
			{ -270.0F, -2.0F, -100.0F }, { 481.0F, -2.0F, 366.0F },
			{ -301.0F, -2.0F, -52.0F }, { -572.0F, -5.0F, -63.0F },
			{ -419.0F, 16.0F, 363.0F }, { -511.0F, -2.0F, 181.0F },
			{ 632.0F, -2.0F, 345.0F }, { -515.0F, -10.0F, -155.0F },
			{ 215.0F, 12.0F, 291.0F } };
	private crlV4 smoothedPos;
	private crlV4 eyeOffset;
	private crlV4 scratch;
	private boolean firstPerson;
	private crlV4 focusOffset;
	private crlV4 upVector;
	private boolean snapPending;
	private crlV4 desiredPos;
	private crlM44 carMatrix;
	private Car car;
	public crlV4 focusPoint;
	public crlV4 lookTarget;

	// Tests whether the vertical line through ray falls inside the triangle
	// in the XZ plane.
	public static final boolean rayHitsTriangle(crlV4 ray, crlV4 p0,
			crlV4 p1, crlV4 p2, crlV4 out) {
		float e1x = p1.x - p0.x;
		float e1z = p1.z - p0.z;
		float e2x = p2.x - p0.x;
		float e2z = p2.z - p0.z;
		// crossProd is the XZ cross product of the two edges from p0. Multiplying each edge test
		// by it gives the same result for either winding.
		float crossProd = e1z * e2x - e1x * e2z;
		float z0 = 1000.0F * crossProd;
		float z1 = -1000.0F * crossProd;
		float z = z0 - z1;
		out.x = (ray.x * z0 - ray.x * z1) / z;
		out.y = (-1000.0F * z0 - 1000.0F * z1) / z;
		out.z = (ray.z * z0 - ray.z * z1) / z;
		// Each test keeps the point on the same side of one edge as the third vertex, and zero
		// counts as inside. Example in (x, z): p0 = (0, 0), p1 = (0, 2), p2 = (2, 0) give
		// crossProd 4, and ray (0.5, 0.5) scores 4, 8 and 4, so it hits.
		if (!(-(e2z * crossProd) * (out.x - p0.x) + e2x * crossProd
				* (out.z - p0.z) < 0.0F)) {
			float e0x = (p1.x - p2.x) * crossProd;
			if (!(-((p1.z - p2.z) * crossProd) * (out.x - p2.x) + e0x
					* (out.z - p2.z) < 0.0F)) {
				float side = (p0.x - p1.x) * crossProd;
				if (!(-((p0.z - p1.z) * crossProd) * (out.x - p1.x) + side
						* (out.z - p1.z) < 0.0F)) {
					return true;
				}
			}
		}
		return false;
	}

	// Intersects a vertical segment through ray (y - 1000 to y + 1000) with
	// the triangle's plane and tests whether the hit lies inside the triangle.
	public static final boolean rayHitsTriangleAlt(crlV4 ray, crlV4 p0,
			crlV4 p1, crlV4 p2, crlV4 out) {
		float e1x = p1.x - p0.x;
		float e1y = p1.y - p0.y;
		float e1z = p1.z - p0.z;
		float e2x = p2.x - p0.x;
		float e2y = p2.y - p0.y;
		float e2z = p2.z - p0.z;
		float nz = e2y * e1x - e1y * e2x;
		float ny = e1z * e2x - e1x * e2z;
		float nx = e1y * e2z - e1z * e2y;
		float dx = ray.x - p0.x;
		float dy = ray.y - p0.y + 1000.0F;
		float dz = ray.z - p0.z;
		// num1 and num2 are the plane distances of the segment's top end (y + 1000) and bottom end
		// (y - 1000), each scaled by the normal's length. The ratio between them places the
		// crossing point.
		float num1 = dx * nx + dy * ny + dz * nz;
		float num2 = dx * nx + (dy - 2000.0F) * ny + dz * nz;
		float denom = num1 - num2;
		out.x = crlV4.zeroIfTiny((ray.x * num1 - ray.x * num2) / denom);
		// Example: a flat triangle at y = 5 with ray.y = 0 gives num1 = 995·ny and num2 =
		// -1005·ny, so out.y = (-1000·995 + 1000·1005) / 2000 = 5. Because the segment is
		// vertical, x and z equal ray.x and ray.z.
		out.y = crlV4
				.zeroIfTiny(((ray.y - 1000.0F) * num1 - (ray.y + 1000.0F)
						* num2)
						/ denom);
		out.z = crlV4.zeroIfTiny((ray.z * num1 - ray.z * num2) / denom);
		// Each test dots out's offset from a vertex with edge × normal, which is an in-plane
		// vector pointing toward the interior. Either winding works, and zero counts as inside.
		if (!((nz * e2y - e2z * ny) * (out.x - p0.x) + (nx * e2z - e2x * nz)
				* (out.y - p0.y) + (ny * e2x - nx * e2y) * (out.z - p0.z) < 0.0F)) {
			float ex1 = p1.x - p2.x;
			float ex2 = p1.y - p2.y;
			float ex3 = p1.z - p2.z;
			if (!((nz * ex2 - ny * ex3) * (out.x - p2.x) + (nx * ex3 - nz
					* ex1)
					* (out.y - p2.y) + (ny * ex1 - nx * ex2)
					* (out.z - p2.z) < 0.0F)) {
				float ex4 = p0.x - p1.x;
				float ex5 = p0.y - p1.y;
				float ex6 = p0.z - p1.z;
				if (!((nz * ex5 - ny * ex6) * (out.x - p1.x) + (nx * ex6 - nz
						* ex4)
						* (out.y - p1.y) + (ny * ex4 - nx * ex5)
						* (out.z - p1.z) < 0.0F)) {
					return true;
				}
			}
		}
		return false;
	}

	// Separating-axis overlap test between two oriented boxes.
	public static boolean boxesOverlap(FloatGroup box1, FloatGroup box2) {
		// Each box supplies a center, three axis vectors and a half-extent along each axis. The
		// formulas treat the axes as unit length and mutually perpendicular.
		float a00 = box1.axis0X;
		float a01 = box1.axis0Y;
		float a02 = box1.axis0Z;
		float a10 = box1.axis1X;
		float a11 = box1.axis1Y;
		float a12 = box1.axis1Z;
		float a20 = box1.axis2X;
		float a21 = box1.axis2Y;
		float a22 = box1.axis2Z;
		float b00 = box2.axis0X;
		float b01 = box2.axis0Y;
		float b02 = box2.axis0Z;
		float b10 = box2.axis1X;
		float b11 = box2.axis1Y;
		float b12 = box2.axis1Z;
		float b20 = box2.axis2X;
		float b21 = box2.axis2Y;
		float b22 = box2.axis2Z;
		float ah0 = box1.extent0;
		float ah1 = box1.extent1;
		float ah2 = box1.extent2;
		float bh0 = box2.extent0;
		float bh1 = box2.extent1;
		float bh2 = box2.extent2;
		float dx = box2.centerX - box1.centerX;
		float dy = box2.centerY - box1.centerY;
		float dz = box2.centerZ - box1.centerZ;
		float tA1 = dx * a00 + dy * a01 + dz * a02;
		float tA2 = dx * a10 + dy * a11 + dz * a12;
		float tA3 = dx * a20 + dy * a21 + dz * a22;
		float ab00 = a00 * b00 + a01 * b01 + a02 * b02;
		float ab01 = a00 * b10 + a01 * b11 + a02 * b12;
		float ab02 = a00 * b20 + a01 * b21 + a02 * b22;
		float ab10 = a10 * b00 + a11 * b01 + a12 * b02;
		float ab11 = a10 * b10 + a11 * b11 + a12 * b12;
		float ab12 = a10 * b20 + a11 * b21 + a12 * b22;
		float ab20 = a20 * b00 + a21 * b01 + a22 * b02;
		float ab21 = a20 * b10 + a21 * b11 + a22 * b12;
		float ab22 = a20 * b20 + a21 * b21 + a22 * b22;
		float t = (ab00 < 0.0F) ? -ab00 : ab00;
		// Every absolute cosine is padded by 0.1, which enlarges the projected radii. Example: two
		// axis-aligned boxes with half-extents 1 and centers 2.2 apart on x face a first test of
		// 2.2 against 1 + 1.1 + 0.1 + 0.1 = 2.3. They pass every test and count as overlapping,
		// though their faces are 0.2 apart. At 2.5 apart the method returns false.
		float c00 = t + 1.0E-001F;
		t = (ab01 < 0.0F) ? -ab01 : ab01;
		float c01 = t + 1.0E-001F;
		t = (ab02 < 0.0F) ? -ab02 : ab02;
		float c02 = t + 1.0E-001F;
		t = (ab10 < 0.0F) ? -ab10 : ab10;
		float c10 = t + 1.0E-001F;
		t = (ab11 < 0.0F) ? -ab11 : ab11;
		float c11 = t + 1.0E-001F;
		t = (ab12 < 0.0F) ? -ab12 : ab12;
		float c12 = t + 1.0E-001F;
		t = (ab20 < 0.0F) ? -ab20 : ab20;
		float c20 = t + 1.0E-001F;
		t = (ab21 < 0.0F) ? -ab21 : ab21;
		float c21 = t + 1.0E-001F;
		t = (ab22 < 0.0F) ? -ab22 : ab22;
		float c22 = t + 1.0E-001F;
		// The tests cover box1's three axes, then box2's three, then the nine cross products
		// pairing one axis from each box. The first axis on which the projected center distance
		// exceeds the summed projected radii separates the boxes.
		float rA = ah0 + bh0 * c00 + bh1 * c01 + bh2 * c02;
		t = (tA1 < 0.0F) ? -tA1 : tA1;
		if (t > rA) {
			return false;
		}
		rA = ah1 + bh0 * c10 + bh1 * c11 + bh2 * c12;
		t = (tA2 < 0.0F) ? -tA2 : tA2;
		if (t > rA) {
			return false;
		}
		rA = ah2 + bh0 * c20 + bh1 * c21 + bh2 * c22;
		t = (tA3 < 0.0F) ? -tA3 : tA3;
		if (t > rA) {
			return false;
		}
		rA = ah0 * c00 + ah1 * c10 + ah2 * c20 + bh0;
		t = (tA1 * ab00 + tA2 * ab10 + tA3 * ab20 < 0.0F) ? -(tA1 * ab00 + tA2
				* ab10 + tA3 * ab20) : (tA1 * ab00 + tA2 * ab10 + tA3 * ab20);
		if (t > rA) {
			return false;
		}
		rA = ah0 * c01 + ah1 * c11 + ah2 * c21 + bh1;
		t = (tA1 * ab01 + tA2 * ab11 + tA3 * ab21 < 0.0F) ? -(tA1 * ab01 + tA2
				* ab11 + tA3 * ab21) : (tA1 * ab01 + tA2 * ab11 + tA3 * ab21);
		if (t > rA) {
			return false;
		}
		rA = ah0 * c02 + ah1 * c12 + ah2 * c22 + bh2;
		t = (tA1 * ab02 + tA2 * ab12 + tA3 * ab22 < 0.0F) ? -(tA1 * ab02 + tA2
				* ab12 + tA3 * ab22) : (tA1 * ab02 + tA2 * ab12 + tA3 * ab22);
		if (t > rA) {
			return false;
		}
		rA = ah1 * c20 + ah2 * c10 + bh1 * c02 + bh2 * c01;
		t = (tA3 * ab10 - tA2 * ab20 < 0.0F) ? -(tA3 * ab10 - tA2 * ab20)
				: (tA3 * ab10 - tA2 * ab20);
		if (t > rA) {
			return false;
		}
		rA = ah1 * c21 + ah2 * c11 + bh0 * c02 + bh2 * c00;
		t = (tA3 * ab11 - tA2 * ab21 < 0.0F) ? -(tA3 * ab11 - tA2 * ab21)
				: (tA3 * ab11 - tA2 * ab21);
		if (t > rA) {
			return false;
		}
		rA = ah1 * c22 + ah2 * c12 + bh0 * c01 + bh1 * c00;
		t = (tA3 * ab12 - tA2 * ab22 < 0.0F) ? -(tA3 * ab12 - tA2 * ab22)
				: (tA3 * ab12 - tA2 * ab22);
		if (t > rA) {
			return false;
		}
		rA = ah0 * c20 + ah2 * c00 + bh1 * c12 + bh2 * c11;
		t = (tA1 * ab20 - tA3 * ab00 < 0.0F) ? -(tA1 * ab20 - tA3 * ab00)
				: (tA1 * ab20 - tA3 * ab00);
		if (t > rA) {
			return false;
		}
		rA = ah0 * c21 + ah2 * c01 + bh0 * c12 + bh2 * c10;
		t = (tA1 * ab21 - tA3 * ab01 < 0.0F) ? -(tA1 * ab21 - tA3 * ab01)
				: (tA1 * ab21 - tA3 * ab01);
		if (t > rA) {
			return false;
		}
		rA = ah0 * c22 + ah2 * c02 + bh0 * c11 + bh1 * c10;
		t = (tA1 * ab22 - tA3 * ab02 < 0.0F) ? -(tA1 * ab22 - tA3 * ab02)
				: (tA1 * ab22 - tA3 * ab02);
		if (t > rA) {
			return false;
		}
		rA = ah0 * c10 + ah1 * c00 + bh1 * c22 + bh2 * c21;
		t = (tA2 * ab00 - tA1 * ab10 < 0.0F) ? -(tA2 * ab00 - tA1 * ab10)
				: (tA2 * ab00 - tA1 * ab10);
		if (t > rA) {
			return false;
		}
		rA = ah0 * c11 + ah1 * c01 + bh0 * c22 + bh2 * c20;
		t = (tA2 * ab01 - tA1 * ab11 < 0.0F) ? -(tA2 * ab01 - tA1 * ab11)
				: (tA2 * ab01 - tA1 * ab11);
		if (t > rA) {
			return false;
		}
		rA = ah0 * c12 + ah1 * c02 + bh0 * c21 + bh1 * c20;
		t = (tA2 * ab02 - tA1 * ab12 < 0.0F) ? -(tA2 * ab02 - tA1 * ab12)
				: (tA2 * ab02 - tA1 * ab12);
		if (t > rA) {
			return false;
		}
		return true;
	}

	public final void update() {
		// Follow mode places focusPoint and desiredPos at the car's position plus focusOffset and
		// eyeOffset, expressed in the car's frame. Rows m0x, m1x and m2x serve as its x, y and z
		// axes, and m3x as its position.
		if (!firstPerson) {
			focusPoint.set(carMatrix.m30, carMatrix.m31, carMatrix.m32);
			scratch.set(carMatrix.m20, carMatrix.m21, carMatrix.m22);
			scratch.scale(focusOffset.z);
			focusPoint.add(scratch);
			scratch.set(carMatrix.m00, carMatrix.m01, carMatrix.m02);
			scratch.scale(focusOffset.x);
			focusPoint.add(scratch);
			scratch.set(carMatrix.m10, carMatrix.m11, carMatrix.m12);
			scratch.scale(focusOffset.y);
			focusPoint.add(scratch);
			desiredPos.set(carMatrix.m30, carMatrix.m31, carMatrix.m32);
			scratch.set(carMatrix.m20, carMatrix.m21, carMatrix.m22);
			scratch.scale(eyeOffset.z);
			desiredPos.add(scratch);
			scratch.set(carMatrix.m00, carMatrix.m01, carMatrix.m02);
			scratch.scale(eyeOffset.x);
			desiredPos.add(scratch);
			scratch.set(carMatrix.m10, carMatrix.m11, carMatrix.m12);
			scratch.scale(eyeOffset.y);
			desiredPos.add(scratch);
			if (smoothedPos.x == 0.0F && smoothedPos.y == 0.0F
					&& smoothedPos.z == 0.0F) {
				smoothedPos.set(desiredPos);
			} else {
				smoothedPos.x = crlV4.lerp(0.35F, smoothedPos.x,
						desiredPos.x);
				smoothedPos.y = crlV4.lerp(0.8F, smoothedPos.y,
						desiredPos.y);
				smoothedPos.z = crlV4.lerp(0.35F, smoothedPos.z,
						desiredPos.z);
				// scratch packs the horizontal car-to-camera offset into x and y. After it is
				// rescaled by -eyeOffset.z, it is added back to the car's x and z. The blend
				// therefore sets the direction around the car, and eyeOffset.z sets the length.
				scratch.set(smoothedPos.x - carMatrix.m30, smoothedPos.z
						- carMatrix.m32, 0.0F);
				scratch.normalizeXY();
				scratch.scaleXY(-eyeOffset.z);
				smoothedPos.x = carMatrix.m30 + scratch.x;
				smoothedPos.z = carMatrix.m32 + scratch.y;
			}
			lookTarget.set(focusPoint);
		} else {
			// Seat mode puts the eye 1.75 above the car origin and 2.5 along the forward (m2x)
			// axis. The target sits 10 further ahead in x and z, and its height is blended toward
			// 20 times the forward y component, so pitch changes are eased.
			smoothedPos.set(carMatrix.m30, carMatrix.m31 + 1.75F,
					carMatrix.m32);
			smoothedPos.add(carMatrix.m20 * 2.5F, 0.0F, carMatrix.m22 * 2.5F);
			lookTarget.x = smoothedPos.x + carMatrix.m20 * 10.0F;
			lookTarget.z = smoothedPos.z + carMatrix.m22 * 10.0F;
			lookTarget.y = crlV4.lerp(0.35F, lookTarget.y,
					smoothedPos.y + carMatrix.m21 * 20.0F);
		}
		if (false) {
			if (upVector.x > -0.000001F && upVector.x < 0.000001F)
				upVector.x = 0.0F;
			if (upVector.z > -0.000001F && upVector.z < 0.000001F)
				upVector.z = 0.0F;
			upVector.x *= 0.8F;
			upVector.z *= 0.8F;
			float ang = car.getSpeedRatio() * 1.0F * car.steerAngle;
			if (ang > -0.000001F && ang < 0.000001F)
				ang = 0.0F;
			if (firstPerson)
				ang = -ang;
			upVector.x += -carMatrix.m22 * ang;
			upVector.z += carMatrix.m20 * ang;
		}
		if (false) {
			smoothedPos.add(AppCanvas.random.nextFloat() / 10.0F,
					AppCanvas.random.nextFloat() / 4.0F,
					AppCanvas.random.nextFloat() / 10.0F);
		}
		// While snapPending is set, every update pins the eye to the track's start row, overriding
		// both modes. Only resetPosition clears the flag.
		if (snapPending) {
			smoothedPos.set(POSITIONS[GameState.instance.trackIndex][0],
					POSITIONS[GameState.instance.trackIndex][1],
					POSITIONS[GameState.instance.trackIndex][2]);
		}
		// Aims the view from smoothedPos at lookTarget, with upVector as up.
		crlM44.lookAt(super.matrix, smoothedPos, lookTarget, upVector);
	}

	/**
	 * Flips between seat and follow view and sets the matching renderer camera Y offset: -0.15 for
	 * seat and -0.25 for follow.
	 */
	public final void toggleViewMode() {
		firstPerson = !firstPerson;
		Renderer.setCameraOffsetY(firstPerson ? -0.15F : -0.25F);
	}

	public final void releaseRefs() {
		carMatrix = null;
		lookTarget = null;
		focusOffset = null;
		scratch = null;
		smoothedPos = null;
		eyeOffset = null;
		upVector = null;
		car = null;
	}

	/**
	 * Setting firstPerson true before toggling always ends in follow view. Unlike resetPosition,
	 * this also arms the start-point snap.
	 */
	public final void reset() {
		snapPending = true;
		firstPerson = true;
		toggleViewMode();
	}

	/**
	 * Zeroing smoothedPos makes the next follow update jump to desiredPos instead of blending from
	 * a stale point.
	 */
	public final void resetPosition() {
		smoothedPos.set(0.0F, 0.0F, 0.0F);
		snapPending = false;
		firstPerson = true;
		toggleViewMode();
	}

	/**
	 * Allocates every vector before resetPosition touches smoothedPos. eyeOffset stays zero until
	 * setEyeOffset is called.
	 */
	public final void initialize() {
		lookTarget = new crlV4();
		focusOffset = new crlV4(0.0F, 10.0F, 20.0F);
		smoothedPos = new crlV4();
		desiredPos = new crlV4();
		focusPoint = new crlV4();
		eyeOffset = new crlV4();
		scratch = new crlV4();
		upVector = new crlV4(0.0F, 1.0F, 0.0F);
		resetPosition();
	}

	public final void setFocusOffset(float x, float y, float z) {
		focusOffset.set(x, y, z);
	}

	public final void setEyeOffset(float x, float y, float z) {
		eyeOffset.set(x, y, z);
	}

	/**
	 * carMatrix refers to the same object as car.matrix, so update reads the car's current
	 * transform on each call.
	 */
	public final void attachCar(Car car) {
		this.car = car;
		carMatrix = car.matrix;
	}
}
