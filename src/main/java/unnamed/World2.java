package unnamed;

import Coral.Math.Float.crlV4;

public final class World2
extends Engine
{
	private ObjectList objects;
	public boolean[] enabled;
	public static int count;

	  public final int clear()
	  {

	    int i = this.objects.size;
	    for (int j = 0; j < i; j++)
	    {
	    	Car localBody = (Car)this.objects.get(j);
	    	if (localBody != null)
	    		localBody.release();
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
	
	  public final int init(int width, int height) {

	    this.objects = new ObjectList(width, height);
	    this.enabled = new boolean[width * width];
	    for (int i = 0; i < this.enabled.length; i++)
	      this.enabled[i] = true;
	    return 0;
	  }

	public final int spawn(SceneNode paramSceneNode)
	{
		return spawn(paramSceneNode, true);
	}

	public final int spawn(SceneNode sceneNode, boolean paramBoolean)
	{
		Car localBody = new Car();
		localBody.active = paramBoolean;
		localBody.init(sceneNode);
		this.objects.add(localBody);
		count += 1;
		return 0;
	}

	public final int step() {
		float timeStep = Game.frameTime;
		int size = this.objects.size;
		for (int i = 0; i < size; i++)
		{
			Car localBody = (Car)this.objects.get(i);
			if (localBody != null)
				localBody.update(timeStep);
		}
		int j = this.objects.size;
		int k = 0;
		while (k < j) {
			Car localBody1 = (Car)this.objects.get(k);
			if (localBody1.active)
			{
				int m = 0;
				while (m < j)
				{
					if (k !=m) {
					Car localBody2 = (Car)this.objects.get(m);
					if (localBody2.active) {
						if ((localBody1.isNear(localBody2)) && (Contact.boxesOverlap(localBody1.values, localBody2.values)))
						{
							if  (k == 0 || m == 0) {
								if (Game.gameState == 1)
	                                if ((!Game.sound.isPlaying(2)) && (!Game.sound.isPlaying(3))) {
	                                    int type = 2;
	                                    if (AppCanvas.random.nextInt(10) > 5) type = 3;
	                                    Game.sound.playOnce(type);
	                                    Game.sound.vibrate(100);
	                                }

							}
							
							float normalX = localBody1.position.x - localBody2.position.x;
							float normalY = localBody1.position.z - localBody2.position.z;
							if ((normalX == 0.0F) && (normalY == 0.0F))
							{
								normalX = 0.01F;
								normalY = 0.01F;
							}
							// push apart along the scaled offset, or along the raw offset when a scaled component fails the check
							float length = crlV4.invSqrt(normalX * normalX + normalY * normalY);
							float unitY = normalY * length;
							float stepX = normalX * length;
							if (!crlV4.isNaN(stepX))
							{
								if (crlV4.isNaN(unitY))
									stepX = normalX;
								else
									normalY = unitY;
							}
							else
							{
								stepX = normalX;
							}
							do
							{
								Car localBody;
								float x;
								float y;
								if ((localBody1.leftWallHit) && (localBody2.sideClearance > localBody1.sideClearance))
								{
									localBody2.position.x -= stepX;
									localBody2.position.z -= normalY;
									x = localBody2.position.x;
									y = localBody2.position.y;
									localBody = localBody2;
								}
								else
								{
									localBody1.position.x += stepX;
									localBody1.position.z += normalY;
									x = localBody1.position.x;
									y = localBody1.position.y;
									localBody = localBody1;
								}
								localBody.setValues(x, y, localBody.position.z);
							}
							while (Contact.boxesOverlap(localBody1.values, localBody2.values));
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
