package unnamed;

public final class ResetScreen extends BaseScreen {
    @Override
    public final void onLeave() {
        Game.race.reset();
    }
}
