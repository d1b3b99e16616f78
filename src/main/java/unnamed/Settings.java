/*
 * Singleton that holds up to ten Ribbons. init allocates the array and sets state 2, add appends
 * until the array is full, and update advances each added ribbon only while state is 2. release
 * empties the array and sets state 0.
 */
package unnamed;

final public class Settings extends Engine {

	private int count;
	private Ribbon ribbons[];
	public ViewCamera camera;
	private static Settings instance;

	private Settings() {
	}

	public final int update(float dt) {
		if (super.state == 2) {
			for (int i = 0; i < count; i++) {
				ribbons[i].update(dt);
			}
			return 0;
		} else {
			return -1;
		}
	}

	public final int release() {
		for (int i = 0; i < 10; i++)
			ribbons[i] = null;

		ribbons = null;
		super.state = 0;
		return 0;
	}

	public final int init(AppCanvas canvas) {
		try {
			ribbons = new Ribbon[10];
		} catch (Exception e) {
			return -1;
		}
		count = 0;
		super.state = 2;
		return 0;
	}

	/**
	 * Returns -1 once ten ribbons are stored. init must run before this.
	 */
	public final int add(Ribbon ribbon) {
		if (count != 10) {
			ribbons[count++] = ribbon;
			return 0;
		} else {
			return -1;
		}
	}

	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

}
