package unnamed;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;

// Sets up a one-shot or looping animation on a mesh.
public final class AnimationPlayer
{
	public int duration;
	public Object3D target;
	public long startTime;
	public long endTime;

	public AnimationPlayer(EntryRegistry r, Object3D mesh, boolean loop)
	{
		duration = mesh.getAnimationTrack(0).getKeyframeSequence().getDuration();

		target = mesh;
		((Mesh)target).setRenderingEnable(true);

		if (!loop)
		{
			// Starting 50 ms back makes the first update show time 50, not 0.
			startTime = Game.gameTime - 50L;
			endTime = (Game.gameTime + duration);
		}
		else
		{
			// -1 marks a loop for update().
			endTime = -1L;
		}
		update();
	}

	// Advances the animation to the race time: a one-shot ends hidden, a loop wraps.
	public final void update()
	{
		if (endTime != -1L)
		{
			if (Game.gameTime >= endTime)
			{
				target.animate(duration);
				((Mesh)target).setRenderingEnable(false);
			}
			else
			{
				target.animate((int)(Game.gameTime - startTime));
			}
		}
		else
		{			
			// The cast binds before %: time 2500 with duration 1000 plays 500.
			target.animate((int)Game.gameTime % duration);
		}
	}
}
