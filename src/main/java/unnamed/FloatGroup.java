/*
 * Plain holder of fifteen floats: a center point, three axis vectors and three extents, each
 * vector split into x, y and z.
 */
package unnamed;

public final class FloatGroup {
    public float centerX;
    public float centerY;
    public float centerZ;
    public float axis0X;
    public float axis0Y;
    public float axis0Z;
    public float axis1X;
    public float axis1Y;
    public float axis1Z;
    public float axis2X;
    public float axis2Y;
    public float axis2Z;
    public float extent0;
    public float extent1;
    public float extent2;
}
