/*
 * Camera that keeps a list of values sharing its view matrix array; apply updates each value
 * before the base pushes the matrix to the M3G camera. setProjection creates the list, so it must
 * run before addValue, and calling it again discards earlier entries.
 */
package unnamed;

public final class SceneCamera extends ViewCamera {
  private ObjectList objects;

  public final void addValue(ValueBase value) {
    objects.add(value);
    // The array reference itself is assigned, so later writes to viewMatrix are seen by each
    // value.
    value.matrix = super.viewMatrix;
  }

  public final void setProjection(float aspect, float fov, float near, float far) {
    super.setProjection(aspect, fov, near, far);
    objects = new ObjectList();
  }

  public final void release() {
    int size = objects.size;
    for (int i = 0; i < size; i++) {
      ValueBase value = (ValueBase) objects.get(i);
      value.releaseRefs();
    }
    objects.clear();
    objects = null;
    super.release();
  }

  public final void clearChildren() {
    objects.clear();
  }

  public final void apply() {
    int size = objects.size;
    for (int i = 0; i < size; i++) {
      ValueBase value = (ValueBase) objects.get(i);
      value.update();
    }
    super.apply();
  }
}
