/*
 * Growable object array: add extends capacity by growSize when full, remove deletes the first
 * equal item and shifts the rest down, and clear drops all references.
 */
package unnamed;

public final class ObjectList {
	private Object[] items;
	public int growSize;
	public byte[] buffer;
	public int size;

	public ObjectList() {
		this(32, 32);
	}

	public ObjectList(boolean compact) {
	}

	public ObjectList(int initialCapacity, int growSize) {
		items = new Object[initialCapacity];
		this.growSize = growSize;
	}

	public void setBuffer(byte[] buffer, int offset, int length) {
		this.buffer = buffer;
		this.size = offset;
		this.growSize = length;
	}

	public final boolean remove(Object obj) {
		int index = -1;

		for (int i = 0; i < size; i++) {
			if (items[i].equals(obj)) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			for (int i = index + 1; i < size; i++) {
				items[i - 1] = items[i];
			}
			// Nulling the freed last slot releases the old reference to the moved item.
			items[--size] = null;
			return true;
		} else {
			return false;
		}
	}

	public final void add(Object obj) {
		Object[] tmp;

		if (size >= items.length) {
			int oldCap = items.length;
			int newCap = oldCap + growSize;
			// With growSize 0 the capacity still grows by one, so add has a free slot to write.
			if (oldCap == newCap) {
				newCap++;
			}

			tmp = new Object[newCap];
			System.arraycopy(items, 0, tmp, 0, size);
			items = tmp;
		}

		items[size] = obj;
		size++;
	}

	public final Object get(int i) {
		return items[i];
	}

	public final void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}

		size = 0;
	}
}
