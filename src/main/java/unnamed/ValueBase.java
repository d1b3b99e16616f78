package unnamed;

// Controller base that writes a view matrix (a float array) each update.
public abstract class ValueBase extends ControllerBase
{
    public float[] matrix;

    /**
     * Empty by default; matrix is left as it is.
     */
    public void releaseRefs() {}
}
