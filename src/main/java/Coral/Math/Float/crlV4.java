/*
 * Three-component float vector with in-place arithmetic, static helpers that write into a
 * caller-supplied output, and scalar utilities such as lerp, clamp, NaN checks, a rational
 * atan/atan2 and the bit-trick inverse square root. The static forms let callers reuse objects
 * instead of allocating. normalize combines invSqrt and isNaN: it scales by an approximate
 * reciprocal length and leaves any component whose product is NaN unchanged.
 */
package Coral.Math.Float;

public class crlV4 {

  public float x;
  public float y;
  public float z;

  /**
   * Shared instance with public mutable fields; a write to it changes it for every user.
   */
  public static final crlV4 UP = new crlV4(0,1,0);


  public final void add(crlV4 other){
    this.x += other.x;
    this.y += other.y;
    this.z += other.z;
  }

  public final void subtract(crlV4 other){
    this.x -= other.x;
    this.y -= other.y;
    this.z -= other.z;
  }

  

  /**
   * output may be the same object as a or b, since each component is read before it is written.
   */
  public static final void subtract(crlV4 output, crlV4 a, crlV4 b){
    output.x = a.x - b.x;
    output.y = a.y - b.y;
    output.z = a.z - b.z;
  }

  public static final void add(crlV4 output, crlV4 a, crlV4 b){
    output.x = a.x + b.x;
    output.y = a.y + b.y;
    output.z = a.z + b.z;
  }

  /**
   * out[0] = (v1[1] * v2[2]) - (v1[2] * v2[1])
   out[1] = (v1[2] * v2[0]) - (v1[0] * v2[2])
   out[2] = (v1[0] * v2[1]) - (v1[1] * v2[0])
   */
  public static void cross(crlV4 output, crlV4 a, crlV4 b){
    output.x = (a.y * b.z) - (a.z * b.y);
    output.y = (a.z * b.x) - (a.x * b.z);
    output.z = (a.x * b.y) - (a.y * b.x);
  }


  public final void set(crlV4 other){
    this.x = other.x;
    this.y = other.y;
    this.z = other.z;
  }

  public crlV4(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public final void set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public final void add(float x, float y, float z){
    this.x += x;
    this.y += y;
    this.z += z;
  }

  public final void subtract(float x, float y, float z){
    this.x -= x;
    this.y -= y;
    this.z -= z;
  }

  public final void scale(float amt){
    this.x *= amt;
    this.y *= amt;
    this.z *= amt;
  }

  public final void scaleXY(float amt){
    this.x *= amt;
    this.y *= amt;
    this.z = 0f;
  }

  /**
   * Divides x and y by their planar length and zeroes z; with x and y both 0, len is 0, invLength
   * is infinity and both become NaN, as there is no NaN check here.
   */
  public final void normalizeXY(){
    float len = (float)Math.sqrt((x*x) + (y*y));
    float invLength = 1f / len;
    this.x *= invLength;
    this.y *= invLength;
    this.z = 0f;
  }



  public final void normalize(){
    float a2 = (x*x) + (y*y) + (z*z);
    // Because invSqrt is approximate, the resulting length is close to 1 but not exact.
    float invLength = invSqrt(a2); // note that invSqrt returns *a* value
    // Each product is kept only if it is not NaN; otherwise that component keeps its old value.
    final float x = this.x * invLength;
    if(!isNaN(x)){
      this.x = x;
    }
    final float y = this.y * invLength;
    if(!isNaN(y)){
      this.y = y;
    }
    final float z = this.z * invLength;
    if(!isNaN(z)){
      this.z = z;
    }
  }

  public final void snapToZero(){
    // Values strictly inside (-1e-6, 1e-6) become exactly 0; the bounds themselves are kept.
    if(x > -1e-06f && x < 1e-06f) x = 0f;
    if(y > -1e-06f && y < 1e-06f) y = 0f;
    if(z > -1e-06f && z < 1e-06f) z = 0f;
  }

  public static final float zeroIfTiny(float x){
    if(x < 1e-06f && x > -1e-06f){
      return 0f;
    }
    return x;
  }




  public final float length() {
    return (float) Math.sqrt((x * x) + (y * y) + (z * z));
  }

  /**
   * Squared distance ignoring y, skipping the square root; e.g. (0,5,0) to (3,9,4) gives 9 + 16 =
   * 25.
   */
  public static float distanceSquaredXZ(crlV4 a, crlV4 b) {
    float dx = b.x - a.x;
    float dz = b.z - a.z;
    return (dx * dx) + (dz * dz);
  }

  public static float distanceSquared(crlV4 a, crlV4 b){
    float dx = b.x - a.x;
    float dy = b.y - a.y;
    float dz = b.z - a.z;
    return (dx * dx) + (dy * dy) + (dz * dz);
  }


  public static final float dot(crlV4 a, crlV4 b) {

    return (a.x * b.x) + (a.y * b.y) + (a.z * b.z);
  }


  /**
   * Linear interpolation from a to b by t.
   */
  public static final float lerp(float t, float a, float b) {
    // t=0 yields a, t=1 yields b, values outside [0,1] extrapolate; e.g. t=0.25, a=2, b=6 gives 3.
    return a + (b - a) * t;
  }


  public static final float clamp(float num, float min, float max) {
    // If min exceeds max the result is always max, because the outer Math.min is applied last.
    return Math.min(Math.max(num, min), max);
  }

  public static final boolean isNaN(float a) {
    // NaN is the only float value not equal to itself.
    return a != a;
  }

  // atan2 built on the atan approximation below.
  public static double atan2(double y, double x) {
    double ret;

    // Both zero returns 0 instead of an undefined angle.
    if (y == 0 && x == 0) {
      return 0;
    }
    if (x > 0) {
      return atan(y / x);
    }
    // Left half-plane: the result is offset by Math.PI toward the sign of y, so y<0 gives a
    // negative angle and y>=0 a positive one.
    if (x < 0) {
      if (y < 0) {
        ret = Math.PI - atan(y / x);
        return -ret;
      }
      else {
        ret = Math.PI - atan(-y / x);
        return ret;
      }
    }
    // Here x is 0, so the same constant is returned with the sign of y.
    if (y < 0) {
      return -1.5707963267948966;
    }
    return 1.5707963267948966;
  }

  /**
   * Folds the input before approximating: the sign goes into neg, values above 1 are replaced by
   * their reciprocal (rev), then the value is transformed while above a threshold with k counting
   * passes. A rational fit is evaluated on the small value, one fixed angle is added back per
   * pass, then rev and neg are undone.
   */
  public static double atan(double v) {
    int k = 0;
    boolean neg = false;
    boolean rev = false;

    if (v < 0) {
      v = -v;
      neg = true;
    }
    if (v > 1) {
      v = 1 / v;
      rev = true;
    }

    while (v > 0.2617993877991494) {
      k++;
      v = (v * 1.7320508075688772 - 1) * (1 / (v + 1.7320508075688772));
    }

    double v2 = v * v;
    double dp = (v2 + 1.4087812);
    double dq = (v2 * 0.05160454);
    double ret = v * (0.55913709 / dp + 0.60310579 - dq);

    while (k > 0) {
      ret += 0.5235987755982988;
      k--;
    }

    // The reciprocal fold is undone before the sign, the reverse of the order applied on entry.
    if (rev) {
      ret = 1.5707963267948966 - ret;
    }
    if (neg) {
      ret = -ret;
    }

    return ret;
  }

  public static final float zeroIfNaN(float number) {
    if (isNaN(number)) {
      return 0.0f;
    }
    return number;
  }

  /**
   * fast inverse square root
   */
  public static float invSqrt(float a) {
    // Initial estimate from shifting the float's bit pattern; the next line applies one
    // Newton–Raphson step to refine it. No division occurs, so a = 0 gives a finite result.
    float x = Float.intBitsToFloat(1597463174 - (Float.floatToIntBits(a) >> 1));
    return x * (1.5f - 0.5f * a * x * x);
  }

  public crlV4() {}
}
