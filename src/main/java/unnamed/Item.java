/*
 * Item with an enabled flag, fixed type code 1 and payload size 2.
 */
package unnamed;

public class Item
{
	public boolean enabled = true;
	
	public Item(byte[] data, int offset)
	{
		this();
	}

	public Item()
	{
		super();
	}
	
	public int getTypeCode()
	{
		return 1;
	}
	
	public int getPayloadSize()
	{
		return 2;
	}
}
