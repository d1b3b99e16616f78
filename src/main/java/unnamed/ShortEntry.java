/*
 * Item with type code 3 whose two-byte payload is read as one short.
 */
package unnamed;

public final class ShortEntry extends Item {
	public short value;
	public ShortEntry(byte[] data, int offset) {
		value = SceneLoader.readShortBE(data, offset);
	}

	public final int getTypeCode() {
		return 3;
	}

	public final int getPayloadSize() {
		return 2;
	}
}
