/*
 * Common base with abstract update and reset hooks, as BoneUpdater implements.
 */
package unnamed;

public abstract class ControllerBase {
  public abstract void update();
  public abstract void reset();
}
