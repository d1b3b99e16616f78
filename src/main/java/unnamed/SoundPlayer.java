/*
 * Front end to an audio player pool and an optional vibrator, gated by game options and pause
 * state. init must run first: it sizes the pool and drops the vibrator when unsupported. update,
 * called each frame, advances the pool, ticks the vibrator and plays a queued voice once no slot
 * is playing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer {

  private AudioPlayerPool pool;
  private Vibrator vibrator;
  /**
   * -1 means no voice queued; playVoice overwrites any earlier queued slot.
   */
  private int pendingSlot = -1;
  private boolean pendingReset;
  private int slotCount;
  public static MIDlet midlet;

  public boolean vibrationSupported;

  public final int resume() {
    return pool.requestRebuild();
  }

  public final int releaseAll() {
    return pool.releaseAll();
  }

  public final void stopAll() {
    pool.stopAll();
  }

  public final void pause() {
    pool.pause();
    if (vibrator != null)
      vibrator.disable();
  }

  public final void stopVibration() {
    if (vibrator != null)
      vibrator.stop();
  }

  public final void stop(int slot) {
    pool.stopPlayer(slot);
  }

  public final void playOnce(int slot) {
    play(slot, 1);
  }

  public final void playVoice(int slot) {
    pendingSlot = slot;
    pendingReset = true;
  }

  public final int load(SceneLoader loader, long[] keys, int[] types) {
    return pool.add(loader, keys, types);
  }

  public final void init(int channelCount) {
    pool = new AudioPlayerPool();
    slotCount = channelCount;
    pool.allocate(channelCount);
    vibrator = new Vibrator();
    vibrator.init(Display.getDisplay(midlet), 0);
    vibrationSupported = Vibrator.isSupported();
    if (!vibrationSupported) {
      vibrator = null;
    }
  }

  public final boolean isPlaying(int slot) {
    return pool.isPlaying(slot);
  }

  public final int update() {
    pool.advance();
    if (vibrator != null)
      vibrator.tick();
    if (pendingSlot != -1) {
      // pendingReset skips one update after playVoice, so the idle check starts on the following
      // call.
      if (pendingReset) {
        pendingReset = false;
      }
      else {
        boolean anyPlaying = false;
        for (int i = 0; i < slotCount; i++) {
          if (pool.isPlaying(i)) {
            anyPlaying = true;
            break;
          }
        }
        if (!anyPlaying) {
          playOnce(pendingSlot);
          pendingSlot = -1;
        }
      }
    }
    return 0;
  }

  public final void vibrate(int duration) {
    if (vibrator != null && Game.options[3] != 0 && AppCanvas.paused == 0) {
      vibrator.addPending(duration);
    }
  }

  public final void play(int slot, int loops) {
    // A slot plays only if its category option is nonzero, the canvas is not paused and that slot
    // is idle; the option value is also the volume, e.g. option value 3 gives volume 3.
    if (Game.options[Game.soundCategory[slot]] != 0 && AppCanvas.paused == 0 && !isPlaying(slot)) {
      // In game state 2 only category-0 sounds may start.
      if (Game.gameState != 2 || Game.soundCategory[slot] == 0) {
        int volume = Game.options[Game.soundCategory[slot]];
        pool.configure(slot, volume, loops);
      }
    }
  }
}
