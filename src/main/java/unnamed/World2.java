/*
 * Holds a list of Car objects and separates the ones that collide, once per step. init must run
 * before spawn, get or step; clear releases every car and drops the list, so init is needed again
 * afterwards. step first updates every car by the frame time, then checks every ordered pair of
 * distinct active cars and pushes overlapping ones apart, playing a sound when car 0 is one of
 * them.
 */
package unnamed;

import Coral.Math.Float.crlV4;

public final class World2
extends Engine
{
	private ObjectList objects;
	public boolean[] enabled;
	/**
	 * Shared by all instances: spawn adds one per car and clear resets it to 0.
	 */
	public static int count;

	  public final int clear()
	  {

	    int i = this.objects.size;
	    for (int j = 0; j < i; j++)
	    {
	    	Car car = (Car)this.objects.get(j);
	    	if (car != null)
	    		car.release();
	    }
	    this.objects.clear();
	    count = 0;
	    this.objects = null;
	    return 0;
	  }

	public final Car get(int index)
	{
		return (Car)this.objects.get(index);
	}
	
	  public final int init(int capacity, int growSize) {

	    this.objects = new ObjectList(capacity, growSize);
	    // capacity*capacity flags, all starting true; capacity 10 gives 100 entries.
	    this.enabled = new boolean[capacity * capacity];
	    for (int i = 0; i < this.enabled.length; i++)
	      this.enabled[i] = true;
	    return 0;
	  }

	public final int spawn(SceneNode node)
	{
		return spawn(node, true);
	}

	public final int spawn(SceneNode node, boolean active)
	{
		Car car = new Car();
		car.active = active;
		car.init(node);
		// Cars are appended in spawn order, so the first car spawned is index 0, the one that
		// triggers sound in step.
		this.objects.add(car);
		count += 1;
		return 0;
	}

	public final int step() {
		float timeStep = Game.frameTime;
		int size = this.objects.size;
		for (int i = 0; i < size; i++)
		{
			Car car = (Car)this.objects.get(i);
			if (car != null)
				car.update(timeStep);
		}
		// Each unordered pair is visited twice, once as (k,m) and once as (m,k).
		int j = this.objects.size;
		int k = 0;
		while (k < j) {
			Car car = (Car)this.objects.get(k);
			if (car.active)
			{
				int m = 0;
				while (m < j)
				{
					if (k !=m) {
					Car other = (Car)this.objects.get(m);
					if (other.active) {
						if ((car.isNear(other)) && (Contact.boxesOverlap(car.box, other.box)))
						{
							// Sound plays only when index 0 is in the pair, gameState is 1 and
							// neither sound 2 nor 3 is already playing; nextInt(10) > 5 holds for
							// 6..9, so sound 3 is picked 4 times in 10.
							if  (k == 0 || m == 0) {
								if (Game.gameState == 1)
	                                if ((!Game.sound.isPlaying(2)) && (!Game.sound.isPlaying(3))) {
	                                    int type = 2;
	                                    if (AppCanvas.random.nextInt(10) > 5) type = 3;
	                                    Game.sound.playOnce(type);
	                                    Game.sound.vibrate(100);
	                                }

							}
							
							float normalX = car.position.x - other.position.x;
							float normalZ = car.position.z - other.position.z;
							// Coincident centers would give a zero-length offset, so a small
							// diagonal is used instead.
							if ((normalX == 0.0F) && (normalZ == 0.0F))
							{
								normalX = 0.01F;
								normalZ = 0.01F;
							}
							// push apart along the scaled offset, or along the raw offset when a scaled component fails the check
							float length = crlV4.invSqrt(normalX * normalX + normalZ * normalZ);
							float unitZ = normalZ * length;
							float stepX = normalX * length;
							if (!crlV4.isNaN(stepX))
							{
								if (crlV4.isNaN(unitZ))
									stepX = normalX;
								else
									normalZ = unitZ;
							}
							else
							{
								stepX = normalX;
							}
							// Moves one car by a single step per pass, and setBoxCenter keeps its
							// box at the new position so the overlap test sees the move; other
							// moves backwards instead when car has hit the left wall and other has
							// more side clearance.
							do
							{
								Car moved;
								float x;
								float y;
								if ((car.leftWallHit) && (other.sideClearance > car.sideClearance))
								{
									other.position.x -= stepX;
									other.position.z -= normalZ;
									x = other.position.x;
									y = other.position.y;
									moved = other;
								}
								else
								{
									car.position.x += stepX;
									car.position.z += normalZ;
									x = car.position.x;
									y = car.position.y;
									moved = car;
								}
								moved.setBoxCenter(x, y, moved.position.z);
							}
							while (Contact.boxesOverlap(car.box, other.box));
						}
					}
					}
					m++;
				}
			}
			k++;
		}
		return 0;
	}

}
