/*
 * Item of type code 4 whose 3-byte payload is a big-endian short index then one kind byte, read
 * from the given offset.
 */
package unnamed;

public final class MeshEntry extends Item {

  public short index;
  public byte kind;

  public final int getTypeCode() {
    return 4;
  }

  public final int getPayloadSize() {
    return 3;
  }

  public MeshEntry(byte[] bytes, int position){
    index = SceneLoader.readShortBE(bytes, position);
    position += 2;
    kind = bytes[position];
  }
}
