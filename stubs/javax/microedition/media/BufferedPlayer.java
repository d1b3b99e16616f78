/*
 * A small working replacement of the MMAPI (JSR-135) members the game calls, for running the game under
 * MicroEmulator: MicroEmulator 2.0.4's own players always report state 0 and give no VolumeControl.
 * Same package and names, so these come ahead of MicroEmulator's classes on the class path.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The Player that Manager.createPlayer returns.
 *
 * Time: the player's clock is the system clock (MMAPI's default time base). A start() begins a run at
 * the current media time with the loops still to play; the media time, the end of the media and the
 * fall back to PREFETCHED are worked out from the time elapsed since then, whenever the player is
 * asked (no timer). Sampled audio is decoded to PCM when the player is created; prefetch opens a
 * SourceDataLine, and while started a writer thread feeds the line, keeping about LEAD_MS ahead of the
 * player's clock. (A Clip is not used: on an ALSA null device a Clip runs through its whole content at
 * once and a looping one keeps a core busy; paced writes behave the same on a null device and on a sound
 * card.) Content Java Sound cannot read is played silently for NOMINAL_US.
 */
final class BufferedPlayer implements Player {
	private static final long NOMINAL_US = 1000000L;
	private static final int LEAD_MS = 100;
	private static final int STEP_MS = 20;
	private static final int BUFFER_MS = 250;

	private final Volume volume = new Volume();
	private final Object writeLock = new Object();

	private int state = UNREALIZED;

	// Set on creation. format == null: a silent player.
	private AudioFormat format;
	private byte[] pcm;
	private int frameSize;
	private long frameCount;
	private long length = NOMINAL_US; // microseconds a pass lasts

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

	/** Reads the content and decodes it to PCM, or leaves the player silent if Java Sound cannot read it. */
	BufferedPlayer(InputStream stream) throws IOException {
		AudioInputStream in;
		try {
			in = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
		} catch (UnsupportedAudioFileException silent) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		format = in.getFormat();
		frameSize = format.getFrameSize();
		pcm = out.toByteArray();
		frameCount = pcm.length / frameSize;
		length = (long) (frameCount * 1e6 / format.getFrameRate());
	}

	public synchronized void realize() {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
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
			} catch (Exception e) {
				if (l != null) {
					l.close();
				}
				throw new MediaException("no audio line: " + e);
			}
			line = l;
			applyVolume();
		}
		state = PREFETCHED;
	}

	public synchronized void start() throws MediaException {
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
		if (line == null) {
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
		position = e % length;
		if (run.loops != -1) {
			loopsLeft = run.loops - (int) (e / length);
		}
	}

	public synchronized void stop() throws MediaException {
		update();
		if (state != STARTED) {
			return;
		}
		freeze();
		haltOutput();
		state = PREFETCHED;
	}

	public synchronized void deallocate() {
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

	/**
	 * Calls after close are not rejected, as MMAPI's IllegalStateException would: start, for one,
	 * opens a new line.
	 */
	public synchronized void close() {
		haltOutput();
		closeLine();
		state = CLOSED;
	}

	private void closeLine() {
		if (line != null) {
			synchronized (writeLock) {
				line.close();
			}
			line = null;
		}
	}

	public synchronized long setMediaTime(long now) {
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
		update();
		if (state == STARTED) {
			return run.elapsed(System.nanoTime()) % length;
		}
		return position;
	}

	public synchronized int getState() {
		update();
		return state;
	}

	/**
	 * Unlike MMAPI, a count of 0 and calls while STARTED are taken; MMAPI throws
	 * IllegalArgumentException and IllegalStateException.
	 */
	public synchronized void setLoopCount(int count) {
		loopCount = count;
		loopsLeft = count;
	}

	public Control getControl(String controlType) {
		// Only the short name matches, in any state; MMAPI also takes the fully qualified name and
		// throws IllegalStateException while UNREALIZED or CLOSED.
		return "VolumeControl".equals(controlType) ? volume : null;
	}

	/** Sets the line's MUTE and MASTER_GAIN (amplitude level/100) where the line has them. */
	private void applyVolume() {
		SourceDataLine l = line;
		if (l == null) {
			return;
		}
		if (l.isControlSupported(BooleanControl.Type.MUTE)) {
			((BooleanControl) l.getControl(BooleanControl.Type.MUTE)).setValue(muted);
		}
		if (l.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			FloatControl gain = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
			float db = level == 0 ? gain.getMinimum() : (float) (20.0 * Math.log10(level / 100.0));
			gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
		}
	}

	private final class Volume implements VolumeControl {
		public void setMute(boolean mute) {
			synchronized (BufferedPlayer.this) {
				muted = mute;
				applyVolume();
			}
		}

		public int setLevel(int newLevel) {
			synchronized (BufferedPlayer.this) {
				level = Math.max(0, Math.min(100, newLevel));
				applyVolume();
				return level;
			}
		}
	}
}
