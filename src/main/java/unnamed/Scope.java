package unnamed;

// The M3G scope that SceneObject.apply gives to meshes (null means -1).
public final class Scope {
    /**
     * -1 sets all 32 bits, matching every scope.
     */
    public int scope;
}
