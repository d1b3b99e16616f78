/*
 * M3G Camera storing its projection parameters and a 16-float view matrix; apply loads viewMatrix
 * into a Transform and sets it on the camera. setProjection must set all four parameters before
 * setFar reuses them, and after release apply and getMatrix can no longer run.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public class ViewCamera extends Camera {

  private float far;
  private float near;
  private float fovy;
  private float aspect;

  public float[] viewMatrix = new float[16];
  public static float[] scratchMatrix = new float[16];

  private Transform transform = new Transform();

  public void release() {
    transform = null;
    viewMatrix = null;
  }

  public void apply() {
    // scratchMatrix is a static copy with indices 3, 7 and 11 zeroed, shared by all instances; the
    // camera transform still uses the full viewMatrix.
    System.arraycopy(viewMatrix, 0, scratchMatrix, 0, 16);
    scratchMatrix[3] = 0f;
    scratchMatrix[7] = 0f;
    scratchMatrix[11] = 0f;
    transform.set(viewMatrix);
    this.setTransform(transform);
  }

  public final void getMatrix(float[] output) {
    System.arraycopy(viewMatrix, 0, output, 0, 16);
  }

  public final void setFar(float value) {
    // Rebuilds the perspective from stored fovy, aspect and near, which are 0 before
    // setProjection.
    far = value;
    this.setPerspective(fovy, aspect, near, far);
  }

  public void setProjection(float aspect, float fov, float near, float far) {
    this.near = near;
    this.far = far;
    fovy = fov;
    this.aspect = aspect;
    this.setPerspective(fovy, aspect, near, far);
  }
}
