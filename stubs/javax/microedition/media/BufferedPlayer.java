/*
 * A small working replacement of the MMAPI (JSR-135) members the game calls, for running the game under
 * MicroEmulator: MicroEmulator 2.0.4's own players always report state 0 and give no VolumeControl.
 * Same package and names, so these come ahead of MicroEmulator's classes on the class path.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * The Player that Manager.createPlayer returns.
 *
 * Time: the player's clock is the system clock (MMAPI's default time base). A start() begins a run at
 * the current media time with the loops still to play; the media time, the end of the media and the
 * fall back to PREFETCHED are worked out from the time elapsed since then, whenever the player is
 * asked (no timer). Sampled audio is decoded to PCM when realized; prefetch opens a SourceDataLine, and
 * while started a writer thread feeds the line, keeping about LEAD_MS ahead of the player's clock.
 * (A Clip is not used: on an ALSA null device a Clip runs through its whole content at once and a
 * looping one keeps a core busy; paced writes behave the same on a null device and on a sound card.)
 * Content Java Sound cannot decode is played silently: its length comes from the file (WAV header, MIDI
 * sequence, AMR frames) or, if unknown, is taken as NOMINAL_US (getDuration then says TIME_UNKNOWN).
 */
final class BufferedPlayer implements Player {
	private static final long NOMINAL_US = 1000000L;
	private static final int LEAD_MS = 100;
	private static final int STEP_MS = 20;
	private static final int BUFFER_MS = 250;

	private static final String VOLUME_CONTROL = "VolumeControl";
	private static final String VOLUME_CONTROL_CLASS = "javax.microedition.media.control.VolumeControl";

	private final Volume volume = new Volume();
	private final Object writeLock = new Object();

	private byte[] data; // the content, until realized
	private int state = UNREALIZED;

	// Set by realize(). format == null: a silent player.
	private AudioFormat format;
	private byte[] pcm;
	private int frameSize;
	private long frameCount;
	private long duration = TIME_UNKNOWN; // as reported
	private long length; // microseconds a pass lasts

	private SourceDataLine line; // open while PREFETCHED or STARTED

	private int loopCount = 1; // as set; -1 forever
	private int loopsLeft = 1; // passes still to play, the current one included; -1 forever
	private long position; // media time while not started
	private boolean atEnd; // stopped by reaching the end: the next start plays from 0
	private Run run; // the last started run

	private int level = 100;
	private boolean muted;

	/** One start(): from startUs media time at startNanos, for loops passes (-1 forever). */
	private static final class Run {
		final long startNanos;
		final long startUs;
		final int loops;
		volatile boolean cancelled;

		Run(long startNanos, long startUs, int loops) {
			this.startNanos = startNanos;
			this.startUs = startUs;
			this.loops = loops;
		}

		/** Media time since the start of the first pass of this run, in microseconds. */
		long elapsed(long nowNanos) {
			return startUs + (nowNanos - startNanos) / 1000L;
		}
	}

	BufferedPlayer(byte[] content) {
		this.data = content;
	}

	public synchronized void realize() throws MediaException {
		checkNotClosed();
		if (state != UNREALIZED) {
			return;
		}
		decode(data);
		data = null;
		state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		checkNotClosed();
		if (state >= PREFETCHED) {
			return;
		}
		realize();
		if (format != null) {
			SourceDataLine l = null;
			try {
				l = AudioSystem.getSourceDataLine(format);
				int frames = Math.max(1, (int) (format.getFrameRate() * BUFFER_MS / 1000f));
				l.open(format, frames * frameSize);
			} catch (LineUnavailableException e) {
				throw noLine(l, e);
			} catch (IllegalArgumentException e) {
				throw noLine(l, e);
			} catch (SecurityException e) {
				throw noLine(l, e);
			}
			line = l;
			applyVolume();
		}
		state = PREFETCHED;
	}

	private static MediaException noLine(SourceDataLine l, Exception cause) {
		if (l != null) {
			l.close();
		}
		return new MediaException("no audio line: " + cause);
	}

	public synchronized void start() throws MediaException {
		checkNotClosed();
		update();
		if (state == STARTED) {
			return;
		}
		prefetch();
		if (atEnd) {
			position = 0;
			atEnd = false;
		}
		begin();
		state = STARTED;
	}

	/** Starts a run from position with loopsLeft passes, and the writer that feeds the line. */
	private void begin() {
		haltOutput();
		final Run r = new Run(System.nanoTime(), position, loopsLeft);
		run = r;
		if (line == null || frameCount == 0) {
			return;
		}
		final SourceDataLine out = line;
		synchronized (writeLock) {
			out.start();
		}
		Thread writer = new Thread("MMAPI player") {
			public void run() {
				feed(r, out);
			}
		};
		writer.setDaemon(true);
		writer.start();
	}

	/** Writes the run's PCM to the line, LEAD_MS ahead of the player's clock, until done or cancelled. */
	private void feed(Run r, SourceDataLine out) {
		final byte[] samples = pcm;
		final int fs = frameSize;
		final long frames = frameCount;
		final double framesPerUs = format.getFrameRate() / 1e6;
		final long total = r.loops == -1 ? Long.MAX_VALUE : r.loops * frames;
		long written = Math.min(frames, (long) (r.startUs * framesPerUs));
		while (true) {
			synchronized (writeLock) {
				if (r.cancelled) {
					return;
				}
				long ahead = (long) ((r.elapsed(System.nanoTime()) + LEAD_MS * 1000L) * framesPerUs);
				long n = Math.min(Math.min(total, ahead) - written, out.available() / fs);
				while (n > 0) {
					int at = (int) (written % frames);
					int chunk = (int) Math.min(n, frames - at);
					int wrote = out.write(samples, at * fs, chunk * fs) / fs;
					written += wrote;
					n -= wrote;
					if (wrote < chunk) {
						break;
					}
				}
				if (written >= total) {
					return; // the tail plays out; the next start or stop flushes the line
				}
			}
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Ends the last run's output: no more writes, the line stopped and emptied. */
	private void haltOutput() {
		if (run != null) {
			run.cancelled = true;
		}
		if (line != null) {
			synchronized (writeLock) {
				line.stop();
				line.flush();
			}
		}
	}

	/** While STARTED: falls back to PREFETCHED when the run has played all its passes. */
	private void update() {
		if (state != STARTED || run.loops == -1) {
			return;
		}
		if (run.elapsed(System.nanoTime()) >= run.loops * length) {
			state = PREFETCHED;
			position = length;
			atEnd = true;
			loopsLeft = loopCount;
		}
	}

	/** While STARTED: keeps the current media time and passes left in position and loopsLeft. */
	private void freeze() {
		long e = run.elapsed(System.nanoTime());
		position = length > 0 ? e % length : 0;
		if (run.loops != -1 && length > 0) {
			loopsLeft = run.loops - (int) (e / length);
		}
	}

	public synchronized void stop() throws MediaException {
		checkNotClosed();
		update();
		if (state != STARTED) {
			return;
		}
		freeze();
		haltOutput();
		state = PREFETCHED;
	}

	public synchronized void deallocate() {
		checkNotClosed();
		update();
		if (state == STARTED) {
			freeze();
			state = PREFETCHED;
		}
		if (state == PREFETCHED) {
			haltOutput();
			closeLine();
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state == CLOSED) {
			return;
		}
		haltOutput();
		closeLine();
		state = CLOSED;
		data = null;
		pcm = null;
		Manager.unregister(this);
	}

	private void closeLine() {
		if (line != null) {
			synchronized (writeLock) {
				line.close();
			}
			line = null;
		}
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkNotClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
		update();
		long t = Math.max(0, Math.min(now, length));
		if (state == STARTED) {
			freeze();
			position = t;
			begin();
		} else {
			position = t;
		}
		atEnd = false;
		return t;
	}

	public synchronized long getMediaTime() {
		checkNotClosed();
		if (state == UNREALIZED) {
			return TIME_UNKNOWN;
		}
		update();
		if (state == STARTED) {
			return length > 0 ? run.elapsed(System.nanoTime()) % length : 0;
		}
		return position;
	}

	public synchronized int getState() {
		update();
		return state;
	}

	public synchronized long getDuration() {
		checkNotClosed();
		return duration;
	}

	public synchronized void setLoopCount(int count) {
		checkNotClosed();
		update();
		if (state == STARTED) {
			throw new IllegalStateException("started");
		}
		if (count == 0 || count < -1) {
			throw new IllegalArgumentException("loop count " + count);
		}
		loopCount = count;
		loopsLeft = count;
	}

	public synchronized Control getControl(String controlType) {
		checkControls();
		if (controlType == null) {
			throw new IllegalArgumentException("controlType is null");
		}
		if (VOLUME_CONTROL.equals(controlType) || VOLUME_CONTROL_CLASS.equals(controlType)) {
			return volume;
		}
		return null;
	}

	public synchronized Control[] getControls() {
		checkControls();
		return new Control[] { volume };
	}

	private void checkControls() {
		checkNotClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
	}

	private void checkNotClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	/** Sets the line's MUTE and MASTER_GAIN (amplitude level/100) where the line has them. */
	private void applyVolume() {
		SourceDataLine l = line;
		if (l == null) {
			return;
		}
		try {
			boolean muteControl = l.isControlSupported(BooleanControl.Type.MUTE);
			if (muteControl) {
				((BooleanControl) l.getControl(BooleanControl.Type.MUTE)).setValue(muted);
			}
			if (l.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
				FloatControl gain = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
				float db;
				if (level == 0 || (muted && !muteControl)) {
					db = gain.getMinimum();
				} else {
					db = (float) (20.0 * Math.log10(level / 100.0));
				}
				gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
			}
		} catch (IllegalArgumentException ignored) {
		}
	}

	private final class Volume implements VolumeControl {
		public void setMute(boolean mute) {
			synchronized (BufferedPlayer.this) {
				muted = mute;
				applyVolume();
			}
		}

		public boolean isMuted() {
			synchronized (BufferedPlayer.this) {
				return muted;
			}
		}

		public int setLevel(int newLevel) {
			synchronized (BufferedPlayer.this) {
				level = Math.max(0, Math.min(100, newLevel));
				applyVolume();
				return level;
			}
		}

		public int getLevel() {
			synchronized (BufferedPlayer.this) {
				return level;
			}
		}
	}

	// ---- content ----

	/** Sets format/pcm (sampled audio) or leaves format null (silent), and duration and length. */
	private void decode(byte[] bytes) {
		if (startsWith(bytes, 0, "RIFF") || startsWith(bytes, 0, ".snd") || startsWith(bytes, 0, "FORM")) {
			try {
				decodeSampled(bytes);
				return;
			} catch (Exception undecodable) {
				format = null;
				pcm = null;
			}
			setLength(riffDuration(bytes));
		} else if (startsWith(bytes, 0, "MThd")) {
			long us = TIME_UNKNOWN;
			try {
				us = MidiSystem.getSequence(new ByteArrayInputStream(bytes)).getMicrosecondLength();
			} catch (Exception unreadable) {
			}
			setLength(us);
		} else if (startsWith(bytes, 0, "#!AMR")) {
			setLength(amrDuration(bytes));
		} else {
			setLength(TIME_UNKNOWN);
		}
	}

	private void setLength(long us) {
		duration = us;
		length = us >= 0 ? us : NOMINAL_US;
	}

	/** Decodes WAV/AU/AIFF to PCM, 16-bit signed little-endian where Java Sound can convert it. */
	private void decodeSampled(byte[] bytes) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(bytes));
		AudioFormat f = in.getFormat();
		boolean pcm16le = f.getEncoding() == AudioFormat.Encoding.PCM_SIGNED && f.getSampleSizeInBits() == 16
				&& !f.isBigEndian();
		if (!pcm16le) {
			AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16,
					f.getChannels(), 2 * f.getChannels(), f.getSampleRate(), false);
			if (AudioSystem.isConversionSupported(target, f)) {
				in = AudioSystem.getAudioInputStream(target, in);
				f = target;
			}
		}
		byte[] samples = readAll(in);
		int fs = f.getFrameSize();
		if (fs <= 0 || f.getFrameRate() <= 0) {
			throw new IOException("no frame size or rate");
		}
		format = f;
		frameSize = fs;
		frameCount = samples.length / fs;
		pcm = samples;
		setLength((long) (frameCount * 1e6 / f.getFrameRate()));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Length of a RIFF WAVE file from its fmt byte rate and data size (any encoding), or TIME_UNKNOWN. */
	private static long riffDuration(byte[] b) {
		if (!startsWith(b, 0, "RIFF") || !startsWith(b, 8, "WAVE")) {
			return TIME_UNKNOWN;
		}
		long byteRate = 0;
		long dataSize = -1;
		int off = 12;
		while (off + 8 <= b.length) {
			long size = le32(b, off + 4) & 0xffffffffL;
			if (startsWith(b, off, "fmt ") && off + 20 <= b.length) {
				byteRate = le32(b, off + 16) & 0xffffffffL;
			} else if (startsWith(b, off, "data")) {
				dataSize = Math.min(size, b.length - off - 8);
			}
			off += 8 + size + (size & 1);
		}
		if (byteRate <= 0 || dataSize < 0) {
			return TIME_UNKNOWN;
		}
		return dataSize * 1000000L / byteRate;
	}

	/** Length of an AMR (narrow or wide band) file: 20 ms a frame. */
	private static long amrDuration(byte[] b) {
		int[] sizes;
		int off;
		if (startsWith(b, 0, "#!AMR-WB\n")) {
			sizes = new int[] { 18, 24, 33, 37, 41, 47, 51, 59, 61, 6, 1, 1, 1, 1, 1, 1 };
			off = 9;
		} else if (startsWith(b, 0, "#!AMR\n")) {
			sizes = new int[] { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };
			off = 6;
		} else {
			return TIME_UNKNOWN;
		}
		long frames = 0;
		while (off < b.length) {
			off += sizes[(b[off] >> 3) & 15];
			frames++;
		}
		return frames * 20000L;
	}

	private static int le32(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	private static boolean startsWith(byte[] b, int off, String s) {
		if (b == null || b.length < off + s.length()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (b[off + i] != (byte) s.charAt(i)) {
				return false;
			}
		}
		return true;
	}
}
