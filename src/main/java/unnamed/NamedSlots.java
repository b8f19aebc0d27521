/*
 * Holds a name with five two-value slots, both values starting at -1, and one used flag per slot
 * that starts false.
 */
package unnamed;

public final class NamedSlots
{
	public String name;
	
	private static int SLOT_COUNT = 5;
	public int[][] slots;
	public boolean[] used;
	
	public NamedSlots(String name)
	{
		int i;
		this.name = name;
		this.slots = new int[SLOT_COUNT][2];
		this.used = new boolean[SLOT_COUNT];
		for(i = 0; i < this.slots.length; i++)
		{
			this.slots[i][0] = -1;
			this.slots[i][1] = -1;
		}
		
		for(i = 0; i < this.used.length; i++)
		{
			this.used[i] = false;
		}
	}
}
