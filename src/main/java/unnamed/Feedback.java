package unnamed;

import javax.microedition.m3g.Node;

public final class Feedback extends SceneNode {
  private static boolean bonusSpawned;
  private static long lastPulse;
  public static Appearance2 appearance;
  public Ribbon spark;
  public Ribbon ribbon;
  public Node tailNode;
  public Node bodyNode;
  private long cooldownEnd;
  private float speedFactor;
  private Car car;

  public final void update(final Car car) {
    super.update(car);
    if (this.car == null) {
      this.car = car;
    }
    if (Game.time > cooldownEnd) {
      spark.emitting = false;
      spark.setEnabled(false);
      cooldownEnd = 0;
    }
    if (Game.time > lastPulse + 500) {
      Game.hud.trail.emitting = true;
      Game.hud.trail.setEnabled(true);
      // Long.MAX_VALUE - 501, so lastPulse + 500 is never passed again
      lastPulse = 9223372036854775306L;
    }
    final float rotation = this.car.steerAngle * 550.0f;
    bodyNode.setOrientation(rotation > 55f ? 55f : rotation, 0, 1, 0);
    tailNode.setOrientation(rotation > 55f ? 55f : rotation, 0, 1, 0);
    speedFactor = car.getSpeedRatio() * 0.5f;
    Game.hud.cameraEffect.translate(0f, 3f, -6f + (-4f * speedFactor));
    if (Game.mode == 2) {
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
    if (car.getSpeedRatio() < 0.5f){
      return;
    }
    if (bonusSpawned) {
      return;
    }

    if(cooldownEnd == 0){
      cooldownEnd = Game.time + 1500;
      Game.sound.playOnce(16);
    }
    spark.emitting = true;
    bonusSpawned = true;

  }

  public static void resetFlags() {
    bonusSpawned = false;
  }

  public final void clearAim() {
    Game.hud.cameraEffect.clear();
  }

  public final void show() {
    super.show();
    ribbon.emitting = false;
    ribbon.setEnabled(false);
    spark.emitting = false;
    spark.setEnabled(false);
    Game.hud.trail.emitting = false;
    speedFactor = 0f;
    lastPulse = 9223372036854775306L;
  }

  public final void exit() {
    appearance.dispose();
    if (ribbon != null && group != null) {
      group.removeChild(ribbon.mesh);
      group.removeChild(spark.mesh);
    }
    bodyNode = null;
    tailNode = null;
    super.exit();
  }

  public final void onAttach(SceneObject object, int objectIndex) {
    super.onAttach(object, objectIndex);
    appearance.init(40152077078831l, 12);
    ribbon.emitting = false;
    spark.emitting = false;
    group.addChild(ribbon.mesh);
    group.addChild(spark.mesh);
    bodyNode = (Node) object.getObject().find(3);
    tailNode = (Node) object.getObject().find(4);
  }

  public final void onPickup(Item pickup) {
    super.onPickup(pickup);
    if (pickup.getType() == 3) {
      ribbon.emitting = false;
      Game.hud.trail.emitting = false;
      short subtype = ((ShortEntry) pickup).subtype;
      if (subtype >= 4 && subtype <= 7 && subtype != 4) {
        ribbon.emitting = true;

        int mode = DebrisParticle.spawnCount;
        ribbon.setWidth(15f);

        if (subtype == 5) {
          ribbon.setColor(66, 64, 125, 127);
        }
        else {
          if (subtype == 6) {
            ribbon.setColor(0, 16, 63, 63);
          }
          else if (subtype == 7) {
            ribbon.setColor(0, 16, 63, 63);
            ribbon.setWidth(25f);
            ribbon.emitting = true;
            lastPulse = Game.time;
            Game.sound.playOnce(4);
            setEnabled(false);
          }
        }
      }
    }
  }

  public final boolean init() {
    if (super.init()) {
      if (appearance == null) {
        appearance = new Appearance2();
      }
      ribbon = Ribbon.create(40, appearance, 10, 0, 66, 64, 125, 127);
      ribbon.setup(1, Game.texture, Game.carPool.acquire(layer));
      ribbon.mesh.scaleBy(0.1f, 0.1f, 0.1f);
      ribbon.setWidth(15f);
      Settings.getScene().add(ribbon);

      spark = Ribbon.create(8, appearance, 10, 0, 96, 0, 127, 31);
      spark.setup(3, Game.texture, Game.carPool.acquire(layer));
      spark.mesh.scaleBy(0.1f, 0.1f, 0.1f);
      spark.setWidth(5f);
      Settings.getScene().add(spark);
    }
    return true;
  }

}
