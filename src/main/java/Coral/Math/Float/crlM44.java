/*
 * Holds a 4x4 float matrix in sixteen public fields that start as identity, and copies it to and
 * from another instance or a 16-float array where field mAB sits at index B*4 + A. set(float[])
 * and toArray use the same layout, so a round trip leaves the matrix unchanged. The static lookAt
 * writes a camera basis straight into a caller's array using three static scratch vectors, so
 * calls from more than one thread would share them.
 */
package Coral.Math.Float;

public class crlM44 {

  public float m00;
  public float m10;
  public float m20;
  public float m30;

  public float m01;
  public float m11;
  public float m21;
  public float m31;

  public float m02;
  public float m12;
  public float m22;
  public float m32;

  public float m03;
  public float m13;
  public float m23;
  public float m33;

  public crlM44() {
    m00 = 1f;
    m10 = 0f;
    m20 = 0f;
    m30 = 0f;
    m01 = 0f;
    m11 = 1f;
    m21 = 0f;
    m31 = 0f;
    m02 = 0f;
    m12 = 0f;
    m22 = 1f;
    m32 = 0f;
    m03 = 0f;
    m13 = 0f;
    m23 = 0f;
    m33 = 1f;
  }

  public final void setIdentity(){
    m00 = 1f;
    m10 = 0f;
    m20 = 0f;
    m30 = 0f;

    m01 = 0f;
    m11 = 1f;
    m21 = 0f;
    m31 = 0f;

    m02 = 0f;
    m12 = 0f;
    m22 = 1f;
    m32 = 0f;

    m03 = 0f;
    m13 = 0f;
    m23 = 0f;
    m33 = 1f;
  }

  public final void set(crlM44 m){
    m00 = m.m00;
    m10 = m.m10;
    m20 = m.m20;
    m30 = m.m30;

    m01 = m.m01;
    m11 = m.m11;
    m21 = m.m21;
    m31 = m.m31;

    m02 = m.m02;
    m12 = m.m12;
    m22 = m.m22;
    m32 = m.m32;

    m03 = m.m03;
    m13 = m.m13;
    m23 = m.m23;
    m33 = m.m33;
  }

  /**
   * Needs at least 16 elements; a shorter array throws ArrayIndexOutOfBoundsException after the
   * fields before the bad index were already overwritten.
   */
  public final void set(float[] values){
    m00 = values[0];
    m10 = values[1];
    m20 = values[2];
    m30 = values[3];

    m01 = values[4];
    m11 = values[5];
    m21 = values[6];
    m31 = values[7];

    m02 = values[8];
    m12 = values[9];
    m22 = values[10];
    m32 = values[11];

    m03 = values[12];
    m13 = values[13];
    m23 = values[14];
    m33 = values[15];
  }

  public final void toArray(float[] values){
    values[0] = m00;
    values[1] = m10;
    values[2] = m20;
    values[3] = m30;

    values[4] = m01;
    values[5] = m11;
    values[6] = m21;
    values[7] = m31;

    values[8] = m02;
    values[9] = m12;
    values[10] = m22;
    values[11] = m32;

    values[12] = m03;
    values[13] = m13;
    values[14] = m23;
    values[15] = m33;
  }

  /**
   * Scratch vectors reused by lookAt so it does not allocate per call; what they hold after a call
   * is only leftover intermediate data.
   */
  private static crlV4 tmpA = new crlV4();
  private static crlV4 tmpB = new crlV4();
  private static crlV4 tmpC = new crlV4();

  /**
   * Writes a look-at matrix built from eye, target and up into values.
   */
  public static void lookAt(float[] values, crlV4 eye, crlV4 target, crlV4 up) {
    // Forward axis = eye minus target, normalized, stored at indices 2, 6 and 10; if eye equals
    // target this axis is zero.
    crlV4.subtract(tmpA, eye, target);
    tmpA.normalize();
    values[2] = tmpA.x;
    values[6] = tmpA.y;
    values[10] = tmpA.z;
    values[14] = 0.0f;

    // Side axis = up × forward, normalized; it collapses to zero when up is parallel to the
    // forward axis.
    crlV4.cross(tmpB, up, tmpA);
    tmpB.normalize();
    values[0] = tmpB.x;
    values[4] = tmpB.y;
    values[8] = tmpB.z;
    values[12] = 0.0f;

    // Third axis = forward × side; both inputs are perpendicular and unit length (when nonzero),
    // so no normalizing is needed.
    crlV4.cross(tmpC, tmpA, tmpB);
    values[1] = tmpC.x;
    values[5] = tmpC.y;
    values[9] = tmpC.z;
    values[13] = 0.0f;

    // Eye position fills indices 3, 7 and 11 and index 15 is 1, completing the matrix.
    values[3] = eye.x;
    values[7] = eye.y;
    values[11] = eye.z;
    values[15] = 1.0f;
  }

}
