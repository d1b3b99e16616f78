/*
 * Engine layer holding a list of scene nodes: init creates it, add appends, updateAll refreshes
 * each visible non-null node, release clears it. state moves 1 then 2 during init and 5 then 0
 * during release.
 */
package unnamed;

public final class ObjectLayer extends Engine {
  private ObjectList objects;

  public final int init(int baseCapacity, int growThreshold) {
    this.state = 1;
    objects = new ObjectList(baseCapacity, growThreshold);
    this.state = 2;
    return 0;
  }

  public final int release() {
    state = 5;
    objects.clear();
    objects = null;
    state = 0;
    return 0;
  }

  public final int add(SceneNode node) {
    objects.add(node);
    return 0;
  }

  public final int updateAll() {
    // Size is read once, so nodes added during the loop wait for the next pass.
    int size = objects.size;
    for (int i = 0; i < size; i++) {
      SceneNode node = (SceneNode) objects.get(i);
      if (node != null && node.visible) {
        node.updateChildren();
      }
    }
    return 0;
  }

}
