package unnamed;

import Coral.Math.Float.crlM44;

public final class BoneUpdater extends ControllerBase {

  private crlM44 matrix;
  private Car car;
  public SceneNode node;
  public boolean enabled = true;

  public final void update() {
    if(!enabled)
      return;
    car = Game.carPool.acquire(node.layer);
    matrix = car.matrix;
    node.setTransform(matrix);
    node.update(car);
  }

  public final void reset() {}

}
