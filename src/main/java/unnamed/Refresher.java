/*
 * Screen whose update step only flushes the shared game canvas.
 */
package unnamed;

public final class Refresher extends BaseScreen
{
  public final void update()
  {
    Game.canvas.flush();
  }
}
