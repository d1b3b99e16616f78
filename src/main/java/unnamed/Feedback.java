/*
 * Scene node bound to a car that drives a main ribbon, a spark ribbon and the global trail from
 * game time and item pickups. load builds the ribbons, enter attaches their meshes and finds the
 * body and tail nodes, onCarUpdate runs each frame and exit detaches. bonusSpawned and lastPulse
 * are static, so every instance shares them; resetFlags clears the first and show parks the
 * second.
 */
package unnamed;

import Coral.Math.Float.crlV4;

import javax.microedition.m3g.Node;

public final class Feedback extends SceneNode {
  private static boolean bonusSpawned;
  public boolean locked;
  private static long lastPulse;
  public static Appearance2 appearance;
  public Ribbon spark;
  public Ribbon ribbon;
  public Node tailNode;
  public Node bodyNode;
  private long cooldownEnd;
  private float speedFactor;
  private Car car;

  public final void onCarUpdate(final Car car) {
    super.onCarUpdate(car);
    // The car is latched on the first update and trigger reads this.car, so trigger needs at least
    // one update beforehand.
    if (this.car == null) {
      this.car = car;
    }
    // cooldownEnd is 0 when no window runs, so once game time is positive this keeps the spark off
    // each frame outside a window.
    if (Game.gameTime > cooldownEnd) {
      spark.emitting = false;
      spark.setActive(false);
      cooldownEnd = 0;
    }
    // Fires once, 500 game-time units after a subtype-7 pickup sets lastPulse, turning the trail
    // on.
    if (Game.gameTime > lastPulse + 500) {
      GameState.instance.trail.emitting = true;
      GameState.instance.trail.setActive(true);
      // lastPulse + 500 is never passed again
      lastPulse = Long.MAX_VALUE - 501;
    }
    // Steer angle scaled by 550 and clamped to ±55 before turning body and tail about y; e.g. 0.05
    // gives 27.5, 0.2 gives 110 clamped to 55.
    final float rotation = this.car.steerAngle * 550.0f;
    bodyNode.setOrientation(crlV4.clamp(rotation, -55f, 55f), 0, 1, 0);
    tailNode.setOrientation(crlV4.clamp(rotation, -55f, 55f), 0, 1, 0);
    speedFactor = car.getSpeedRatio() * 0.5f;
    // Camera pulls back with speed: z = -6 - 4*speedFactor, e.g. speed ratio 1 gives factor 0.5
    // and z = -8.
    GameState.instance.chaseCamera.setEyeOffset(0f, 3f, -6f + (-4f * speedFactor));
    // In game state 2 the car is forced to stop: no throttle, heavy braking while moving, reset
    // once speed is not above 0.
    if (Game.gameState == 2) {
      car.throttle = 0f;
      if (car.getSpeed() > 0f) {
        car.brakeInput = 5000f;
      }
      else {
        car.reset();
      }
    }
  }

  public final void trigger() {
    // Ignored below half speed ratio or once a bonus has spawned, until resetFlags.
    if (car.getSpeedRatio() < 0.5f){
      return;
    }
    if (bonusSpawned) {
      return;
    }

    // Only a trigger with no running window starts the 1500-unit window and sound 16.
    if(cooldownEnd == 0){
      cooldownEnd = Game.gameTime + 1500;
      Game.sound.playOnce(16);
    }
    spark.emitting = true;
    bonusSpawned = true;

  }

  public static void resetFlags() {
    bonusSpawned = false;
  }

  public final void clearAim() {
    GameState.instance.chaseCamera.resetPosition();
  }

  public final void show() {
    super.show();
    ribbon.emitting = false;
    ribbon.setActive(false);
    spark.emitting = false;
    spark.setActive(false);
    GameState.instance.trail.emitting = false;
    speedFactor = 0f;
    // Parks lastPulse so the pulse check in onCarUpdate stays off until a subtype-7 pickup sets
    // it.
    lastPulse = Long.MAX_VALUE - 501;
  }

  public final void exit() {
    appearance.clearTexture();
    // Both meshes are detached when ribbon and scene object exist; load creates spark together
    // with ribbon.
    if (ribbon != null && sceneObject != null) {
      sceneObject.removeChild(ribbon.mesh);
      sceneObject.removeChild(spark.mesh);
    }
    bodyNode = null;
    tailNode = null;
    super.exit();
  }

  public final void enter(SceneObject object, int objectIndex) {
    super.enter(object, objectIndex);
    appearance.apply(40152077078831L, 12);
    ribbon.emitting = false;
    spark.emitting = false;
    sceneObject.addChild(ribbon.mesh);
    sceneObject.addChild(spark.mesh);
    bodyNode = (Node) object.getGroup().find(3);
    tailNode = (Node) object.getGroup().find(4);
  }

  public final void handle(Item pickup) {
    super.handle(pickup);
    // Only type 3 entries, read as ShortEntry, matter; each first stops ribbon and trail, then
    // subtypes 5 to 7 restart the ribbon with their own texture region.
    if (pickup.getTypeCode() == 3) {
      ribbon.emitting = false;
      GameState.instance.trail.emitting = false;
      short subtype = ((ShortEntry) pickup).value;
      if (subtype >= 4 && subtype <= 7 && subtype != 4) {
        ribbon.emitting = true;

        ribbon.setWidth(15f);

        if (subtype == 5) {
          ribbon.setTexCoords(66, 64, 125, 127);
        }
        else {
          if (subtype == 6) {
            ribbon.setTexCoords(0, 16, 63, 63);
          }
          else if (subtype == 7) {
            ribbon.setTexCoords(0, 16, 63, 63);
            ribbon.setWidth(25f);
            ribbon.emitting = true;
            lastPulse = Game.gameTime;
            Game.sound.playOnce(4);
            setActive(false);
          }
        }
      }
    }
  }

  public final boolean load() {
    // Ribbons are built only when the base load succeeds, yet true is returned either way; the
    // static appearance is created once for all instances.
    if (super.load()) {
      if (appearance == null) {
        appearance = new Appearance2();
      }
      ribbon = Ribbon.create(40, appearance, 10, 0, 66, 64, 125, 127);
      ribbon.populate(1, Game.canvas, Game.cars.get(carIndex));
      ribbon.mesh.scaleBy(0.1f, 0.1f, 0.1f);
      ribbon.setWidth(15f);
      Settings.getInstance().add(ribbon);

      spark = Ribbon.create(8, appearance, 10, 0, 96, 0, 127, 31);
      spark.populate(3, Game.canvas, Game.cars.get(carIndex));
      spark.mesh.scaleBy(0.1f, 0.1f, 0.1f);
      spark.setWidth(5f);
      Settings.getInstance().add(spark);
    }
    return true;
  }

}
