/*
 * Records one car with its distance and side offset; reset empties it, so any real distance is
 * smaller.
 */
package unnamed;

public final class CarMarker {
    public Car car;
    public float distance;
    public float sideOffset;
    public CarMarker(final TargetSteering steering) {
        reset();
    }
    
    public final void reset() {
        this.car = null;
        this.distance = Float.MAX_VALUE;
        this.sideOffset = -1.0f;
    }
}
