/*
 * A small working replacement of the MMAPI (JSR-135) members the game calls, for running the game under
 * MicroEmulator: MicroEmulator 2.0.4's own players always report state 0 and give no VolumeControl.
 * Same package and names, so these come ahead of MicroEmulator's classes on the class path.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {
	private Manager() {
	}

	/**
	 * Creates an UNREALIZED player for the content of the stream, which is read to its end here (the
	 * caller may close it afterwards). Sampled audio (WAV, AU, AIFF: "audio/x-wav", "audio/wav", ...)
	 * plays through javax.sound.sampled; other content (MIDI, AMR, MP3, tone sequences) gives a silent
	 * player that runs for the content's length. The kind is recognised from the bytes, whatever
	 * contentType says (it may be null).
	 *
	 * @throws IllegalArgumentException if stream is null
	 * @throws IOException if the stream cannot be read
	 */
	public static Player createPlayer(InputStream stream, String contentType) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(stream.available(), 1024));
		byte[] buf = new byte[4096];
		int n;
		while ((n = stream.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		BufferedPlayer player = new BufferedPlayer(out.toByteArray());
		register(player);
		return player;
	}

	// MicroEmulator closes the players it knows of when the MIDlet is destroyed.
	static void register(Player player) {
		try {
			org.microemu.MIDletBridge.addMediaPlayer(player);
		} catch (Throwable notInEmulator) {
		}
	}

	static void unregister(Player player) {
		try {
			org.microemu.MIDletBridge.removeMediaPlayer(player);
		} catch (Throwable notInEmulator) {
		}
	}
}
