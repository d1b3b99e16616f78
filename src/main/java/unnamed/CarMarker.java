package unnamed;

public final class CarMarker {
    public Car car;
    public float lastX;
    public float lastY;
    public CarMarker(final TargetSteering steering) {
        reset();
    }
    
    public final void reset() {
        this.car = null;
        this.lastX = Float.MAX_VALUE;
        this.lastY = -1.0f;
    }
}
