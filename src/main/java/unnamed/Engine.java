package unnamed;

// Base of the game's subsystems: their life-cycle state
// (0 released, 1 starting, 2 ready, 5 releasing, 6 loader busy).
public class Engine {
    /**
     * AppCanvas keeps loading while the loader's state is 6.
     */
    public int state;
}
