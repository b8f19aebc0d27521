package unnamed;

final class Step
{
	public byte x;
	public byte y;
	public byte cost;
	public byte estimate;
	public byte total;
	public int heapIndex;
	public Step parent;
	
	public Step(byte x, byte y, byte cost, byte estimate)
	{
		this.x = x;
		this.y = y;
		if(cost != 0 || estimate != 0)
		{
			this.cost = cost;
			this.estimate = estimate;
			// Byte sum of the cost so far and the estimate left; it can overflow past 127. With
			// both zero, they and the total keep their default of 0.
			this.total = (byte)(this.cost + this.estimate);
		}
	}
}
