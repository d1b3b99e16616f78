/*
 * Screen whose update runs one Game.tick per call.
 */
package unnamed;

public final class GameUpdate extends BaseScreen
{
	public final void update()
	{
		Game.tick();
	}
}
