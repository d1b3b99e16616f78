/*
 * Parses a binary block into per-segment arrays of typed Items and finds items of a type outside a
 * given segment. As a handler it turns type-4 entries into animation players. Only the object from
 * getInstance creates the animation list.
 */
package unnamed;

import javax.microedition.m3g.Object3D;

public final class EntryRegistry implements EntryHandler {
	private static EntryRegistry plainInstance;
	private static EntryRegistry instance;

	private Item[][] entries;
	
	public ObjectList animations;

	public void clearAnimations() {
		animations.clear();
	}

	private EntryRegistry(boolean unused) {
		animations = new ObjectList(10, 3);
	}
	
	private EntryRegistry() {}

	public final void clearEntries() {
		entries = null;
	}

	/**
	 * Each record is a 4-byte segment index and a count byte, then for each entry a 4-byte type
	 * code and a payload whose length the entry reports. Unknown codes consume nothing and leave a
	 * null slot, and segments with no record stay null.
	 */
	public final void load(int segmentCount, byte[] data, int pos, int len) {
		entries = new Item[segmentCount][];

		if (len != 0) {
			for (int i = pos; i - pos < len;) {
				int segment = SceneLoader.readBigInt(data, i);
				i += 4;

				byte count = data[i++];
				entries[segment] = new Item[count];

				for (int j = 0; j < count; j++) {
					i += 4;
					int typeCode = SceneLoader.readBigInt(data, i - 4);
					Item entry;
					int consumed;

					switch (typeCode) {
					case 1:
						entries[segment][j] = entry = new Item(data, i);
						consumed = entry.getPayloadSize();
						break;
					case 2:
						entries[segment][j] = entry = new ByteSlot(data, i);
						consumed = entry.getPayloadSize();
						break;
					case 3:
						entries[segment][j] = entry = new ShortEntry(data, i);
						consumed = entry.getPayloadSize();
						break;
					case 4:
						entries[segment][j] = entry = new MeshEntry(data, i);
						consumed = entry.getPayloadSize();
						break;
					default:
						consumed = 0;
						break;
					}

					i += consumed;
				}
			}
		}
	}

	public static EntryRegistry getPlainInstance() {
		if (plainInstance == null) {
			plainInstance = new EntryRegistry();
		}
		return plainInstance;
	}

	public static EntryRegistry getInstance() {
		if (instance == null) {
			instance = new EntryRegistry(false);
		}
		return instance;
	}

	/**
	 * Only type-4 entries are handled. The scene object with the entry's index gets a player, and
	 * kind 0 also disables the entry.
	 */
	public void handle(Item item) {
		if (item.getTypeCode() == 4) {
			MeshEntry entry = (MeshEntry) item;
			Object3D target = Game.scene.find(entry.index);

			if (entry.kind != 0) {
				animations.add(new AnimationPlayer(this, target, false));
				return;
			}

			animations.add(new AnimationPlayer(this, target, true));
			item.enabled = false;
		}
	}

	public final Item findItem(int type, int segment) {
		Item item;

		// Segments below the given one are searched nearest first, then those above from the last
		// down. The segment itself is skipped, so with five segments and segment 2 the order is 1,
		// 0, 4, 3.
		for (int idx = segment - 1; idx >= 0; idx--) {
			Item[] batch = getEntries(idx);

			if (batch != null) {
				for (int i = 0; i < batch.length; i++) {
					item = batch[i];
					if (item.getTypeCode() == type) {
						return item;
					}
				}
			}
		}

		for (int idx = entries.length - 1; idx > segment; idx--) {
			Item[] batch = getEntries(idx);

			if (batch != null) {
				for (int i = 0; i < batch.length; i++) {
					item = batch[i];
					if (item.getTypeCode() == type) {
						return item;
					}
				}
			}
		}

		return null;
	}

	public final Item[] getEntries(int segment) {
		return entries[segment];
	}
}
