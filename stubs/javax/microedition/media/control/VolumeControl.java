/*
 * A small working replacement of the MMAPI (JSR-135) members the game calls, for running the game under
 * MicroEmulator: MicroEmulator 2.0.4's own players always report state 0 and give no VolumeControl.
 * Same package and names, so these come ahead of MicroEmulator's classes on the class path.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Unlike MMAPI's, it has no getLevel or isMuted.
 */
public interface VolumeControl extends Control {
	void setMute(boolean mute);

	/** Sets the level, 0..100 (clamped); returns the level set. */
	int setLevel(int level);
}
