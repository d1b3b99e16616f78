/*
 * Effect that appears at a random point in a ±110 square and waits 2–3 s of game time. It then
 * drifts outward from the centre, faster with the car's speed ratio and 1% more each update, until
 * it leaves the square or 12 s pass after firing.
 */
package unnamed;

import Coral.Math.Float.crlV4;

public final class Projectile extends Effect {
	private long fireTime;
	private long expireTime;
	private Car car;
	private crlV4 offset;

	public Projectile(Object owner) {
		car = (Car) owner;
		offset = new crlV4();
	}

	public final void onActivate() {
		float spreadX = -110.0F + AppCanvas.random.nextFloat() * 220.0F;
		float spreadY = -110.0F + AppCanvas.random.nextFloat() * 220.0F;

		fireTime = Game.gameTime + (2000 + AppCanvas.random.nextInt(1000));
		expireTime = fireTime + 12000;

		setSize(2.0F + AppCanvas.random.nextFloat() * 6.0F);
		offset.set(spreadX * 0.03F, spreadY * 0.03F, 0.0F);
		setPosition(spreadX, spreadY, 0.0F);
	}

	public final void update() {
		if(Game.gameTime >= fireTime) {
			translate(offset.x * car.getSpeedRatio(), offset.y * car.getSpeedRatio(), 0.0F);
			offset.scale(1.01F);

			boolean triggered = position.x > 110.0F || position.x < -110.0F || position.y > 110.0F || position.y < -110.0F || (Game.gameTime > expireTime);

			if (triggered) {
				setEnabled(false);
			}
		}
	}
}
