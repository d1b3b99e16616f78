package unnamed;

public final class ByteSlot extends Item
{
  public final int getTypeCode()
  {
    return 2;
  }
 
  public final int getSubtypeCode()
  {
    return 1;
  }
 
  public byte value;
 
  public ByteSlot(byte[] paramArrayOfByte, int paramInt)
  {
    this.value = paramArrayOfByte[paramInt];
  }
}
