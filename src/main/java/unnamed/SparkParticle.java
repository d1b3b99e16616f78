/*
 * Spark placed at z = 30, shifted 10 along x when car.toggle is set, with a mostly upward
 * velocity. Each update damps it by 0.9, moves it scaled by Game.frameTime and disables it after
 * 250–349 ms.
 */
package unnamed;

import Coral.Math.Float.crlV4;

public final class SparkParticle extends Effect {
	private crlV4 velocity = new crlV4();
	private long expireTime;
	public Car car;

	public SparkParticle(Object owner) {
		car = (Car) owner;
	}

	public final void update() {
		velocity.scale(0.9F);
		translate(velocity.x * Game.frameTime, velocity.y * Game.frameTime, velocity.z * Game.frameTime);

		if (System.currentTimeMillis() > expireTime) {
			setEnabled(false);
		}
	}

	public final void onActivate() {
		// Below a speed ratio of 0.5 the lifetime is zero, so it vanishes on the next update.
		if (car.getSpeedRatio() < 0.5F) {
			expireTime = 0L;
			return;
		} else {
			expireTime = System.currentTimeMillis() + (250 + AppCanvas.random.nextInt(100));
			float x = (-4.5F + AppCanvas.random.nextFloat());
			float y = 0.0F;
			float z = 30.0F;

			if (car.toggle) {
				x += 10.0F;
			}

			velocity.set((-0.5F + AppCanvas.random.nextFloat()) * 12.0F, (4.0F + AppCanvas.random.nextFloat()) * 12.0F, (-0.5F + AppCanvas.random.nextFloat()) * 12.0F);
			setPosition(x, y, z);
		}
	}
}
