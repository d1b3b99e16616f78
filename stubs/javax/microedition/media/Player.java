/*
 * A small working replacement of the MMAPI (JSR-135) members the game calls, for running the game under
 * MicroEmulator: MicroEmulator 2.0.4's own players always report state 0 and give no VolumeControl.
 * Same package and names, so these come ahead of MicroEmulator's classes on the class path.
 */
package javax.microedition.media;

/**
 * A media player: UNREALIZED -> REALIZED -> PREFETCHED -> STARTED, back to PREFETCHED at the end of
 * the media or on stop(), CLOSED after close(). Times are in microseconds.
 */
public interface Player extends Controllable {
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;

	void realize() throws MediaException;

	void prefetch() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void deallocate();

	void close();

	long setMediaTime(long now) throws MediaException;

	long getMediaTime();

	int getState();

	void setLoopCount(int count);
}
