/*
 * Moves the camera along pairs of offset points in the car's local frame as Game.countdown runs,
 * then aims it at the car. setCar must run before update.
 */
package unnamed;

import Coral.Math.Float.crlM44;
import Coral.Math.Float.crlV4;

public final class PathCamera extends ValueBase {
	private static final crlV4[] pathPoints = new crlV4[] {
		new crlV4(1.0F, 10.0F, 1.0F),
		new crlV4(0.0F, 1.0F, 7.0F),
		new crlV4(3.0F, 2.0F, 7.0F),
		new crlV4(6.0F, 5.0F, -4.0F)
	};
	
	private static crlV4 carPosition = new crlV4();
	private static crlV4 position = new crlV4();

	private static crlM44 carMatrix;

	public final void reset() {}

	public static void setCar(Car car) {
		carMatrix = car.matrix;
	}

	public final void update() {
		// With four points there are two pairs, and each spans 2500 countdown units. At 3000,
		// rawIndex is 1.2, baseIndex 1 and lerpFactor 0.2, so idx 0 blends points 0 and 1 with
		// weight 0.8.
		float intervalLength = 5000 / (pathPoints.length / 2);
		float rawIndex = Game.countdown / intervalLength;
		int maxIndex = (pathPoints.length / 2) - 1;
		int baseIndex = (int) rawIndex;
		float lerpFactor = rawIndex - baseIndex;
		int idx = (maxIndex - baseIndex) * 2;

		int i0;
		if (idx < 0) {
			i0 = 0;
		} else {
			i0 = idx;
			if (i0 >= pathPoints.length) {
				i0 = pathPoints.length - 1;
			}
		}

		float invT = 1.0F - lerpFactor;
		float lx = crlV4.lerp(invT, pathPoints[i0].x, pathPoints[i0 + 1].x);
		float ly = crlV4.lerp(invT, pathPoints[i0].y, pathPoints[i0 + 1].y);
		float lz = crlV4.lerp(invT, pathPoints[i0].z, pathPoints[i0 + 1].z);

		carPosition.set(carMatrix.m30, carMatrix.m31, carMatrix.m32);
		position.set(carPosition);

		// The offset is turned by the rotation part of the car matrix and added to its
		// translation.
		position.x += (lx * carMatrix.m00) + (ly * carMatrix.m01) + (lz * carMatrix.m02);
		position.y += (lx * carMatrix.m10) + (ly * carMatrix.m11) + (lz * carMatrix.m12);
		position.z += (lx * carMatrix.m20) + (ly * carMatrix.m21) + (lz * carMatrix.m22);

		crlM44.lookAt(super.matrix, position, carPosition, crlV4.UP);
	}
}
