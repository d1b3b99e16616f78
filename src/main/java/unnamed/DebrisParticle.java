/*
 * Debris effect spawned around a car. One activation in six puts it at x = -12, one in six at x =
 * 12, and the rest at z = 30, each with a random flat velocity. Each update damps that velocity by
 * 0.9 and moves the effect until its 750–999 ms lifetime ends.
 */
package unnamed;

import Coral.Math.Float.crlV4;

public final class DebrisParticle extends Effect {
	private crlV4 velocity = new crlV4();
	private long expireTime;
	public Car car;

	public static int spawnCount = 0;

	public DebrisParticle(Object owner) {
		car = (Car) owner;
	}

	public final void update() {
		velocity.scale(0.9F);
		translate(velocity.x, velocity.y, velocity.z);

		if (System.currentTimeMillis() > expireTime) {
			setEnabled(false);
		}
	}

	public final void onActivate() {
		// Below speed 15 the lifetime is zero, so the next update disables it at once.
		if (car.getSpeed() < 15.0F) {
			expireTime = 0L;
		} else {
			expireTime = System.currentTimeMillis() + (750 + AppCanvas.random.nextInt(250));

			int r = AppCanvas.random.nextInt(30);
			float x;
			float z;

			if (r < 5) {
				x = -12.0F;
				z = -15.0F + AppCanvas.random.nextFloat() * 30.0F;
			} else if (r < 10) {
				x = 12.0F;
				z = -15.0F + AppCanvas.random.nextFloat() * 30.0F;
			} else {
				z = 30.0F;
				x = -12.0F + AppCanvas.random.nextFloat() * 24.0F;
			}

			velocity.set(-1.5F + AppCanvas.random.nextFloat() * 3.0F, 0.0F, -1.5F + AppCanvas.random.nextFloat() * 3.0F);
			float y = 0.0F;

			setPosition(x, y, z);
		}
	}
}
