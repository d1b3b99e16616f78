/*
 * Holds a zero-terminated byte string and edits it by whole-array copies: pattern search, range
 * removal and first-match replacement.
 */
package unnamed;

public final class ByteString {
	public byte[] bytes;

	public ByteString(byte[] data) {
		int i;
		// Copies up to the first zero and adds one spare zero slot, so {65, 66, 0, 67} becomes
		// {65, 66, 0}.
		for (i = 0; i < data.length && data[i] != 0; i++) {}

		bytes = new byte[i + 1];
		System.arraycopy(data, 0, bytes, 0, i);
	}

	/**
	 * On a mismatch i steps back by matchCount, so the scan resumes one past the failed start; in
	 * "aab" the needle "ab" completes at 2, and 2 - 1 = 1 is returned.
	 */
	public final int indexOf(byte[] needle, int from) {
		int matchCount = 0;
		int i = from;
		for (; i < bytes.length; i++) {
			if (bytes[i] == needle[matchCount]) {
				matchCount++;
				if (matchCount >= needle.length) {
					break;
				}
			} else {
				i -= matchCount;
				matchCount = 0;
			}
		}

		if (i < bytes.length) {
			return i - (needle.length - 1);
		} else {
			return -1;
		}
	}

	public ByteString(byte[] data, int offset, int len) {
		bytes = new byte[len + 1];
		System.arraycopy(data, offset, bytes, 0, len);
	}

	/**
	 * Deletes from first up to, but not including, last.
	 */
	public final void remove(int first, int last) {
		byte[] tmp = new byte[bytes.length - (last - first)];
		System.arraycopy(bytes, 0, tmp, 0, first);
		System.arraycopy(bytes, last, tmp, first, bytes.length - last);
		bytes = tmp;
	}

	/**
	 * Only the first match is replaced; with none, the bytes stay as they are.
	 */
	public final void replace(byte[] newData, byte[] oldData) {
		int idx = indexOf(oldData, 0);
		if (idx != -1) {
			byte[] tmp = new byte[(bytes.length - oldData.length) + newData.length];
			System.arraycopy(bytes, 0, tmp, 0, idx);
			System.arraycopy(newData, 0, tmp, idx, newData.length);
			System.arraycopy(bytes, idx + oldData.length, tmp, idx + newData.length, tmp.length - (idx + newData.length));
			bytes = tmp;
		}
	}

	public final String toString() {
		int i;
		for (i = 0; i < bytes.length && bytes[i] != 0; i++) {}

		char[] result = new char[i];

		for (int j = 0; j < result.length; j++) {
			result[j] = (char) bytes[j];
		}

		return new String(result);
	}
}
