/*
 * A small working replacement of the MMAPI (JSR-135) members the game calls, for running the game under
 * MicroEmulator: MicroEmulator 2.0.4's own players always report state 0 and give no VolumeControl.
 * Same package and names, so these come ahead of MicroEmulator's classes on the class path.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {
	private Manager() {
	}

	/**
	 * Creates an UNREALIZED player for the content of the stream, which is read here (the caller may
	 * close it afterwards). Sampled audio (the game's WAV) plays through javax.sound.sampled; content Java
	 * Sound cannot read gives a silent player. The kind is recognised from the bytes, whatever
	 * contentType says.
	 *
	 * @throws IOException if the stream cannot be read
	 */
	public static Player createPlayer(InputStream stream, String contentType) throws IOException, MediaException {
		return new BufferedPlayer(stream);
	}
}
