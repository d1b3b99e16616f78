/*
 * Screen whose update step resets the shared game state instead of reading resources.
 */
package unnamed;

public final class ResetScreen extends BaseScreen {
    @Override
    public final void update() {
        GameState.instance.reset();
    }
}
