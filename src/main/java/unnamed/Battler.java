/*
 * Draws one battle unit and, in the same call, applies its pending healing, mana loss and damage
 * to its Stats, then checks whether it has died. The draw method also serves as the per-frame
 * update: reaching state 8 freezes the battler, and while frozen it only counts timer ticks until
 * stateDuration passes, then moves to state 11. setState turns a state number into an animation
 * frame and applies it with the current facing. The anchor and edge getters add unit offsets to
 * the Stats position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Battler
extends Unit
{
	public Stats stats;
	public boolean showBar;
	public int recoil;
	public int incomingDamage;
	private Painter painter;

	private int stateDuration;
	private boolean autoEscape = true;
	private int actionResult;
	public boolean defending;
	public boolean stunned;

	/**
	 * The same Stats object is stored both here and in unitStats, so HP changes made in draw are
	 * seen through either field; canAct starts false, and both tables get their row counts but no
	 * rows.
	 */
	public Battler(Sprite s, Stats fighterStats, Painter p)
	{
		super(s);
		stats = fighterStats;
		unitStats = fighterStats;
		painter = p;
		canAct = false;

		effectTable = new int[7][];
		valueTable = new int[6][];
	}

	public final void draw(Graphics g)
	{
		int x = posX;
		int y = posY;

		if (frozen)
		{
			timer++;
			if (timer > stateDuration)
				state = 11;
			return;
		}

		// Any damage recorded on the unit switches it to state 6 before the death and freeze
		// checks below run.
		if ((damageTaken != 0) && (autoEscape))
			setState(6);

		if (state == 8)
		{
			// The result passed to the painter picks how many ticks to stay frozen; result 3 gives
			// 10 ticks.
			actionResult = 3;
			painter.setResult(this, actionResult);
			switch (actionResult)
			{
				case 0:
				{
					stateDuration = 15;
					break;
				}
				case 1:
				case 2:
				{
					stateDuration = 12;
					break;
				}
				case 3:
				{
					stateDuration = 10;
					break;
				}
				case 4:
				{
					stateDuration = 15;
					break;
				}
			}
			timer = 0;
			frozen = true;
			actionDone = false;
			return;
		}

		Painter.drawShadow(g, x, y);

		// Scales HP to a bar at most 30 pixels wide, e.g. hp 50 of maxHp 100 gives 150000/100/100
		// = 15.
		int hpBar = (100 * (30 * stats.hp) / stats.maxHp) / 100;
		if (showBar) // show HP bar
			Painter.drawBar(g, centerX - 15,
			centerY - getHeight(0) - 5
			- (stats.flipped ? Painter.flipOffset : 0),
			30, hpBar, 6, 2505282, 32356, 10354438);

		drawAt(g, x, y);
		updateBars();

		if (state == 0)
		{
			Painter.drawName(g, this);
		}

		if ((kind == 0) || (kind == 1))
		{
			int offset = 0;
			if (targeted)
				offset = 30;


			// When the stun icon is also drawn, the poison icon is raised 15 more pixels so the
			// two stack.
			if (offsetX > 0)
			{
				Painter.drawPoison(g,
					posX + -getWidth(0)/4,
					posY + -offset - getHeight(0) - 10 - ((offsetY > 0) ? 15 : 0));
			}

			if (offsetY > 0)
			{
				Painter.drawStun(g,
					posX + -getWidth(0)/4,
					posY + -offset - getHeight(0) - 10);
			}

			if (targeted)
				Painter.drawTarget(g,
					posX + getWidth(0)/4,
					posY + -getHeight(0) - 10);
		}

		// HP
		if (heal > 0)
		{
			// Healing is capped at maxHp; damage below is floored at 0.
			stats.hp += heal;
			heal = 0;
			if (stats.hp > stats.maxHp)
				stats.hp = stats.maxHp;
		}

		// MP
		if (manaDrain > 0)
		{
			stats.mp -= manaDrain;
			manaDrain = 0;
		}

		if (incomingDamage > 0)
		{
			stats.hp -= incomingDamage;
			incomingDamage = 0;
			if (stats.hp < 0)
				stats.hp = 0;
			showBar = true;
		}
		else
		{
			// With no damage pending the bar is hidden, and a battler at 0 HP that is not already
			// in state 6 or 8 turns to facing 1 and enters state 8, which freezes it on the next
			// draw.
			recoil = 0;
			incomingDamage = 0;
			showBar = false;

			if (state != 8)
			{
				if (state != 6)
				{
					if (stats.hp <= 0) // dead
					{
						setFacing((byte)1);
						setState(8);
						timer = 0;
					}
				}
			}
		}
		if (state != 8)
		{
			// Flags death ahead of time, e.g. hp 10 with damageTaken 10 sets dead even before HP
			// drops.
			if (stats.hp - damageTaken <= 0)
				dead = true;
			else dead = false;
		}
	}

	public final void setState(int set)
	{
		state = set;
		// States 0, 18 and 6 use frame 2 when guarded; states not listed keep the previous
		// animFrame.
		switch (state)
		{
			case 0:
			case 18:
			{
				if (!guarded)
					animFrame = 0;
				else animFrame = 2;
				break;
			}
			case 1:
			{
				animFrame = 0;
				break;
			}
			case 2:
			{
				animFrame = 0;
				break;
			}
			case 3:
			{
				animFrame = 1;
				break;
			}
			case 4:
			{
				animFrame = 2;
				break;
			}
			case 5:
			{
				animFrame = 2;
				break;
			}
			case 6:
			{
				if (!guarded)
					animFrame = 0;
				else animFrame = 2;
				break;
			}
			case 7:
			{
				animFrame = 0;
				break;
			}
			case 8:
			{
				animFrame = 0;
				break;
			}
			case 9:
			{
				animFrame = 0;
				break;
			}
			case 10:
			{
				animFrame = 0;
				break;
			}
			case 11:
			{
				animFrame = 0;
				break;
			}
		}
		setAnimation(animFrame, getFacing());
	}

	public final int getAnchorX()
	{
		return stats.x + offsetX;
	}

	public final int getAnchorY()
	{
		return stats.y + offsetY;
	}

	public final int getEdgeY()
	{
		return stats.y + edgeOffset;
	}
}
