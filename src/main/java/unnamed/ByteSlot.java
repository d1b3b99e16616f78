/*
 * Item subtype with type code 2 whose one-byte payload is copied from data[offset] on
 * construction.
 */
package unnamed;

public final class ByteSlot extends Item
{
  public final int getTypeCode()
  {
    return 2;
  }
 
  public final int getPayloadSize()
  {
    return 1;
  }
 
  public byte value;
 
  public ByteSlot(byte[] data, int offset)
  {
    this.value = data[offset];
  }
}
