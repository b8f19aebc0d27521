package unnamed;

final class Step
{
	public byte originX;
	public byte originY;
	public byte deltaX;
	public byte deltaY;
	public byte distance;
	public int flags;
	public Step next;
	
	public Step(byte originX, byte originY, byte deltaX, byte deltaY)
	{
		this.originX = originX;
		this.originY = originY;
		if(deltaX != 0 || deltaY != 0)
		{
			this.deltaX = deltaX;
			this.deltaY = deltaY;
			// Byte sum of the deltas; it can overflow past 127. With both deltas zero, the deltas
			// and distance keep their default of 0.
			this.distance = (byte)(this.deltaX + this.deltaY);
		}
	}
}
