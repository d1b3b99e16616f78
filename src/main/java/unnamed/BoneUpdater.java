/*
 * When enabled, each update fetches the car by the node's index, copies its matrix onto the node
 * and notifies it; node must be set first.
 */
package unnamed;

public final class BoneUpdater extends ControllerBase {

  private Car car;
  public SceneNode node;
  public boolean enabled = true;

  public final void update() {
    if(!enabled)
      return;
    car = Game.cars.get(node.carIndex);
    node.setMatrix(car.matrix);
    node.onCarUpdate(car);
  }

  public final void reset() {}

}
