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
	
	private static crlV4 tempPoint = new crlV4();
	private static crlV4 position = new crlV4();

	private static crlM44 carMatrix;

	public final void init() {}

	public static void setCar(Car car) {
		carMatrix = car.matrix;
	}

	public final void followPath() {
		float intervalLength = 5000 / (pathPoints.length / 2);
		float rawIndex = Game.trackPosition / intervalLength;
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
		float lx = crlV4.V_3(invT, pathPoints[i0].Code_2, pathPoints[i0 + 1].Code_2);
		float ly = crlV4.V_3(invT, pathPoints[i0].V, pathPoints[i0 + 1].V);
		float lz = crlV4.V_3(invT, pathPoints[i0].I, pathPoints[i0 + 1].I);

		crlV4 carPos = tempPoint;
		carPos.Code(carMatrix.Z, carMatrix.F, carMatrix.b);
		position.Code(carPos);

		position.Code_2 += (lx * carMatrix.Code_2) + (ly * carMatrix.B) + (lz * carMatrix.D);
		position.V += (lx * carMatrix.V_2) + (ly * carMatrix.C) + (lz * carMatrix.L);
		position.I += (lx * carMatrix.I_2) + (ly * carMatrix.S) + (lz * carMatrix.a);

		crlM44.Code(super.result, position, carPos, crlV4.Code);
	}
}
