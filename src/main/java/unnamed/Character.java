/*
 * Drives one map actor per tick: roaming monsters (id 0) and named NPCs each run an idle/walk
 * state machine in reset(), and draw() renders the current animation frame offset by the camera. A
 * monster hidden by hide() counts down, then reappears at a random spot inside its bounds and
 * toggles visibility seven times before it moves again. Named NPCs pick random targets and walk
 * through the engine. reset() ends each active branch with update(), so the frame follows the
 * state. Actors of type 20 have no sprite and are ignored by reloadSprite, reset, draw and update.
 */
package unnamed;

import dream.DreamEngine;
import javax.microedition.lcdui.Graphics;

public final class Character extends Actor
{
	/**
	 * Ticks left before an idle actor picks a new walk target; it is set to a random value after
	 * each arrival.
	 */
	private int waitTimer;
	public boolean hidden;
	public boolean blinking;
	/**
	 * Visibility toggles in the current blink sequence; the sequence ends after the seventh.
	 */
	private int blinkCount;
	public boolean enabled;
	/**
	 * When set, a respawning monster keeps its kind instead of rolling a new one.
	 */
	public boolean fixed;
	/**
	 * Tick countdown shared by the respawn delay that hide() sets and the blink interval of 2.
	 */
	private int blinkTimer;
	
	public Character()
	{
	}
	
	/**
	 * With actorId 0, builds a roaming monster whose sprite depends on kind and starts at a random
	 * animation frame; otherwise loads the sprite the engine names for that id.
	 */
	public Character(int kind, int actorId)
	{
		this.kind = kind;
		if(actorId == 0)
		{
			this.id = 0;
			if(this.kind == -2)
			{
				this.animation = new Animation(new Sprite("/npc/chr_map_guaisp.j10"));
			}
			else
				this.animation = new Animation(new Sprite("/npc/chr_map_guaiwu.j10"));
			
			this.animation.setIndex(Tools.randomRange(0, this.animation.getLength()));
			this.status = 15;
			this.moveSpeed = 3;
		}
		else
		{
			this.id = actorId;
			// Only positive ids get status 15, which reset() requires before it moves an actor.
			if(this.id > 0)
				this.status = 15;
			this.actorType = DreamEngine.getActorType(this.id);
			if(this.actorType != 20)
				this.animation = new Animation(new Sprite("/npc/" + DreamEngine.getNpcName(this.id, 2) + ".j10"));
			this.state = 0;
			this.x = 0;
			this.y = 0;
		}
	}
	
	/**
	 * Kind -1 gets one monster sprite and any other kind the other, which matches the constructor
	 * for kinds -1 and -2.
	 */
	public final void reloadSprite()
	{
		if(this.id == 0)
		{
			if(this.kind == -1)
			{
				this.animation = new Animation(new Sprite("/npc/chr_map_guaiwu.j10"));
			}
			else
				this.animation = new Animation(new Sprite("/npc/chr_map_guaisp.j10"));
			
			this.animation.setIndex(Tools.randomRange(0, this.animation.getLength()));
		}
		else if(this.actorType != 20)
			this.animation = new Animation(new Sprite("/npc/" + DreamEngine.getNpcName(this.id, 2) + ".j10"));
	}

	public final void reset()
	{
		if(this.actorType != 20)
		{
			if(this.hidden && !this.blinking)
			{
				// While paused or in screen mode 32, this increment cancels the decrement below,
				// which freezes the respawn countdown.
				if(DreamEngine.paused || DreamEngine.screenMode == 32)
				{
					++this.blinkTimer;
				}
				
				// The post-decrement tests the old value, so after hide() sets 250 the monster
				// reappears on the 252nd counted tick.
				if(this.blinkTimer-- < 0 && (this.kind == -1 || this.kind == -2))
				{
					this.hidden = false;
					this.blinking = true;
					this.blinkTimer = 2;
					this.x = Tools.randomRange(this.minX, this.maxX);
					this.y = Tools.randomRange(this.minY, this.maxY);
					if(!this.fixed)
					{
						// A roll of 1 makes the monster kind -2 and any other roll kind -1; both
						// branches reload the sprite because the kind may have changed.
						int v = Tools.randomRange(1, 100);
						if(v <= 1)
						{
							this.kind = -2;
							this.reloadSprite();
							return;
						}
						this.kind = -1;
						this.reloadSprite();
					}
				}
			}
			else
			{
				if(this.blinking)
				{
					// With blinkTimer reset to 2, visibility toggles every fourth tick;
					// blinkCount++ > 5 tests the old count, so the seventh toggle ends the
					// sequence and forces the actor visible.
					if(this.blinkTimer-- < 0)
					{
						this.hidden = !this.hidden;
						this.blinkTimer = 2;
						if(this.blinkCount++ > 5)
						{
							this.blinkCount = 0;
							this.blinking = false;
							this.hidden = false;
						}
					}
					// While hidden mid-blink, the actor neither moves nor updates its frame.
					if(this.hidden)
						return;
				}
				
				if(!DreamEngine.paused)
				{
					if(this.status == 15 && this.id != 0 && this.id != 901 && this.id != 905 && this.id != 18 && this.id != 19 && this.id != 903)
					{
						// Ids 301–400 are put back to state 0 on every tick before the switch
						// runs.
						if(this.id >= 301 && this.id <= 400)
							this.state = 0;
						
						switch(this.state)
						{
						case 0: 
							--this.waitTimer;
							if(this.waitTimer <= 0 && this.moveSpeed != 0)
							{
								this.startX = this.x;
								this.startY = this.y;
								this.targetX = Tools.randomRange(this.minX, this.maxX);
								this.targetY = Tools.randomRange(this.minY, this.maxY);
								// Steps needed at this speed: an approximate distance of 30 with
								// moveSpeed 3 gives 10 steps.
								this.stepCount = Tools.approxDistance(this.startX, this.startY, this.targetX, this.targetY) / this.moveSpeed;
								this.step = 0;
								this.state = 1;
								this.arrived = 0;
								DreamEngine.startWalk(this);
							}
							break;
						case 1: 
							if(DreamEngine.hasReached(this))
							{
								this.state = 0;
								this.waitTimer = Tools.randomRange(1, 30);
							}
							break;
						}
						this.update(this.state);
					}
					else if(this.status == 15 && this.id == 0)
					{
						switch(this.state)
						{
						case 0: 
							--this.waitTimer;
							if(this.waitTimer <= 0 && this.moveSpeed != 0)
							{
								// Picks a new tile until one is walkable and differs from the
								// current tile. After 16 tries with none, the monster waits again.
								int tries = 0;
								do
								{
									this.tileX = Tools.randomRange(this.minX, this.maxX) / 16;
									this.tileY = Tools.randomRange(this.minY, this.maxY) / 16;
								}
								while((!DreamEngine.map.isWalkable(this.tileX, this.tileY) || (this.tileX == this.x / 16 && this.tileY == this.y / 16)) && ++tries < 16);
								if(tries == 16)
								{
									this.waitTimer = Tools.randomRange(0, 30);
									break;
								}
								
								this.step = 0;
								this.state = 1;
								this.arrived = 0;
							}
							break;
						case 1:
							// arrived is set to 0 when the tile is chosen and polled here until it
							// reads 1.
							DreamEngine.moveActor(this, this.tileX, this.tileY, 1);
							if(this.arrived == 1)
							{
								this.state = 0;
								this.waitTimer = Tools.randomRange(0, 30);
							}
							break;
						case 15:
							DreamEngine.moveActor(this, this.tileX, this.tileY, 3);
							break;
						}
						this.update(this.state);
					}
				}
			}
		}
	}

	public final void draw(Graphics g)
	{
		if(this.actorType != 20)
		{
			if(this.hidden)
				return;
			
			// In screen mode 32, roaming monsters are not drawn, and reset() freezes their respawn
			// countdown in that mode.
			if(DreamEngine.screenMode == 32 && this.kind < 0 && this.id == 0)
				return;
			
			this.animation.draw(g, this.x - GameMap.cameraX, this.y - GameMap.cameraY);
			this.animation.advance();
		}
	}

	public final void hide()
	{
		this.hidden = true;
		this.blinkTimer = 250;
	}

	/**
	 * Sets the frame to baseFrame for state 0 and baseFrame + 4 for state 1; monsters and ids
	 * 301–400 always show frame 0, and state 14 leaves the animation untouched.
	 */
	public final void update(int state)
	{
		if(this.actorType != 20)
		{
			this.state = state;
			switch(this.state)
			{
			case 0:
				this.frame = 0 + this.baseFrame;
				break;
			case 1:
				this.frame = 4 + this.baseFrame;
				break;
			}
			
			if(this.id == 0)
				this.frame = 0;
			
			if(this.id >= 301 && this.id <= 400)
				this.frame = 0;
			
			if(this.state != 14 && this.animation != null)
			{
				this.animation.setFrame(this.frame, (byte)0);
			}
		}
	}

}
