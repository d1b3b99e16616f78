/*
 * Runs one step per update in counter order. Step 0 updates the intro camera, 1 restarts the game,
 * 2–22 render the scene, 43–48 run updaters 0–5, and 23–42 and 49 onward only advance the counter.
 */
package unnamed;

public final class StageController extends BaseScreen {
	public static int stepIndex;

	public final void update() {
		switch(stepIndex) {
		case 0:
			Game.introCamera.update();
			break;
		case 1:
			GameState.instance.restart();
			break;
		default:
			if (stepIndex >= 23) {
				if (stepIndex >= 33) {
					if (stepIndex >= 43) {
						if (stepIndex < 43 + 6) {
							GameState.instance.updaters[stepIndex - 43].update();
						}
					}
				}
			} else {
				Game.renderer.render(AppCanvas.graphics, Game.scene);
			}
		}

		stepIndex++;
	}
}
