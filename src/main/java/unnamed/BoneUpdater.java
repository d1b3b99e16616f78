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
    car = Game.cars.get(node.layer);
    matrix = car.matrix;
    node.setMatrix(matrix);
    node.onCarUpdate(car);
  }

  public final void reset() {}

}
