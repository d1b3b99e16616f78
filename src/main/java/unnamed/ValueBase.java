package unnamed;

// Controller base that exposes a float array of values.
public abstract class ValueBase extends ControllerBase
{
    public float[] values;

    public void releaseRefs() {}
}
