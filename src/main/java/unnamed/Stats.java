package unnamed;

/**
 * A monster's battle figures and where it stands on the battle screen.
 */
public final class Stats {
	public int hp;
	public int maxHp;
	public int mp;
	public int attack;
	public int defense;
	/**
	 * setup stands monster i at x 60, y 110 + 56 * i.
	 */
	public int x;
	public int y;
	public boolean flipped;
}
