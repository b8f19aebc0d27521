package unnamed;

import dream.DreamEngine;
import javax.microedition.lcdui.Graphics;

/**
 * The battle: the party's Battler2 units on the right against the monsters' Battlers on the left,
 * built from /script/monster.txt (id, name, palette, hp, mp, attack, defense, exp, gold). Each round
 * every standing hero chooses attack, a skill or an item and a target, then every monster strikes a
 * hero. Hits, heals and mana land on the units' next draw. A scripted battle waits between the
 * commands a scene gives it.
 */
public final class Painter {
	public static boolean visible;
	public static boolean active;
	/** How much higher the hp bar of a flipped unit stands. */
	public static int flipOffset = 6;
	public boolean needsRedraw;
	public boolean autoBattle;
	/** Driven by a scene's commands: between them the battle waits. */
	public boolean scripted;
	private final DreamEngine engine;
	private static Painter current;

	public final Animator heroes = new Animator();
	public final Animator monsters = new Animator();
	private final Animator rows = new Animator();
	private final String[][] monsterTable;
	private final Animator numbers = new Animator();

	/**
	 * Turn states: INTRO walks the party in; MENU, LIST and TARGET take a hero's command; ACTION
	 * and FOES wait out a hero's move and each monster's strike; OVER shows the end; WAIT holds a
	 * scripted battle between commands.
	 */
	private static final int INTRO = 0, MENU = 1, LIST = 2, TARGET = 3, ACTION = 4, FOES = 5, OVER = 6, WAIT = 7;
	private static final String[] MENU_NAMES = { "攻击", "技能", "物品" };
	private int turn, timer, actor, menu, choice, target, foe;
	private boolean atFoes;
	/**
	 * cooldowns[hero][skill record] counts the rounds left before that skill is usable again.
	 */
	private int[][] cooldowns;
	private int exp, gold;
	private boolean won, menuDone;
	private int moving = -1, moveX, moveY;
	private final SkillTable skills = DreamEngine.skillData;

	public Painter(DreamEngine engine) {
		this.engine = engine;
		current = this;
		monsterTable = Tools.readStringTable("/script/monster.txt");
	}

	/**
	 * Puts the monsters of the ids on the field, their hp and attack grown by their levels.
	 */
	public final void setup(int[] monsterIds, int[] levels) {
		// monsters and rows stay parallel: rows.get(i) is the table row of monster i.
		monsters.clear();
		rows.clear();
		exp = gold = 0;
		won = false;
		turn = WAIT;
		for (int i = 0; i < monsterIds.length; i++) {
			// An unknown id falls back to the table's first row; when ids repeat, the last
			// matching row wins.
			String[] row = monsterTable[0];
			for (int j = 0; j < monsterTable.length; j++)
				if (Integer.parseInt(monsterTable[j][0]) == monsterIds[i])
					row = monsterTable[j];
			// Missing or lower levels count as 1. Level 3 on hp 40 and attack 5 gives 120 hp and
			// attack 9.
			int level = i < levels.length ? Math.max(1, levels[i]) : 1;
			Stats stats = new Stats();
			stats.hp = stats.maxHp = Integer.parseInt(row[3]) * level;
			stats.mp = Integer.parseInt(row[4]);
			stats.attack = Integer.parseInt(row[5]) + 2 * (level - 1);
			stats.defense = Integer.parseInt(row[6]);
			stats.x = 60;
			stats.y = 110 + 56 * i;
			Battler unit = new Battler(new Sprite("/npc/chr_map_guaiwu.j10", Integer.parseInt(row[2])), stats, this);
			unit.posX = stats.x;
			unit.posY = stats.y;
			unit.setState(0);
			monsters.add(unit);
			rows.add(row);
		}
		visible = true;
	}

	/**
	 * The party takes the field, the hero playerId first, and walks in; then the battle starts.
	 */
	public final void begin(int playerId) {
		heroes.clear();
		for (int i = 0; i < DreamEngine.sprites.size(); i++) {
			Hero hero = (Hero) DreamEngine.sprites.get(i);
			Battler2 unit = new Battler2(this, hero);
			((Actor) unit).animation = new Animation(new Sprite("/npc/" + DreamEngine.getNpcName(hero.id, 2) + ".j10"));
			unit.setAction(0);
			// The player goes first, so index 0 is its unit and the first to act.
			if (hero.id == playerId)
				heroes.insert(0, unit);
			else
				heroes.add(unit);
		}
		for (int i = 0; i < heroes.size(); i++) {
			Battler2 unit = (Battler2) heroes.get(i);
			// Each hero starts off screen at 260; INTRO slides it 6 pixels a frame to 190, which
			// takes 12 frames.
			unit.screenX = 260;
			unit.baseX = 190;
			unit.screenY = unit.baseY = 120 + 60 * i;
		}
		cooldowns = new int[heroes.size()][skills.skillData.length / skills.recordSize];
		turn = INTRO;
		active = true;
	}

	private Battler2 hero(int i) {
		return (Battler2) heroes.get(i);
	}

	private Battler monster(int i) {
		return (Battler) monsters.get(i);
	}

	/**
	 * Monsters in state 8 have fallen and count as down while they are still listed.
	 */
	private static boolean standing(Battler unit) {
		return unit.stats.hp > 0 && unit.state != 8 && !unit.frozen;
	}

	/**
	 * Heroes stand on hp alone. Returns the first standing index from from on, or -1.
	 */
	private int firstStanding(boolean foes, int from) {
		for (int i = from; i < (foes ? monsters.size() : heroes.size()); i++)
			if (foes ? standing(monster(i)) : hero(i).hero.hp > 0)
				return i;
		return -1;
	}

	/** One frame of the battle's rules; the engine draws it next. */
	public final void update() {
		InputHandler input = DreamEngine.input;
		// Monsters in state 11 leave, and their rows go with them so the lists stay aligned.
		for (int i = 0; i < monsters.size(); i++)
			if (monster(i).state == 11) {
				monsters.removeAt(i);
				rows.removeAt(i);
				// the target cursor stays on its monster, or goes to the first standing one
				if (atFoes || turn != TARGET)
					target = target > i ? target - 1 : target == i ? Math.max(0, firstStanding(true, 0)) : target;
				// The next monster has shifted into i, so i is looked at again.
				i--;
			}
		if (moving >= 0) {
			Battler2 unit = hero(moving);
			// At most 4 pixels per axis per frame; the base follows so the hero rests where it
			// walked.
			unit.screenX += Math.max(-4, Math.min(4, moveX - unit.screenX));
			unit.screenY += Math.max(-4, Math.min(4, moveY - unit.screenY));
			unit.baseX = unit.screenX;
			unit.baseY = unit.screenY;
			if (unit.screenX == moveX && unit.screenY == moveY)
				moving = -1;
		}
		// Checked before the switch, so whatever turn was running, an ended battle goes to OVER at
		// once. It is won when no monster stands.
		if (turn != OVER && isBattleOver()) {
			won = firstStanding(true, 0) == -1;
			turn = OVER;
			timer = 0;
		}
		switch (turn) {
		case INTRO:
			boolean arrived = true;
			for (int i = 0; i < heroes.size(); i++) {
				hero(i).screenX = Math.max(hero(i).baseX, hero(i).screenX - 6);
				arrived &= hero(i).screenX == hero(i).baseX;
			}
			if (arrived) {
				engine.controller.actionFinished = true;
				startRound();
			}
			break;
		case MENU:
			hero(actor).marked = true;
			if (autoBattle) {
				act(actor, 0, 0, firstStanding(true, 0));
			} else if (input.isPressed(4 | 16384)) {
				// (menu + 2) % 3 steps back one and wraps, 0 to 2.
				menu = (menu + 2) % 3;
			} else if (input.isPressed(256 | 131072)) {
				menu = (menu + 1) % 3;
			} else if (input.isPressed(32 | 4096)) {
				choice = 0;
				// Attack aims at monsters at once; skills and items open their list only when it
				// has entries, else the menu stays.
				if (menu == 0)
					chooseTarget(true);
				else if (listSize() > 0)
					turn = LIST;
			}
			break;
		case LIST:
			if (input.isPressed(4 | 16384))
				choice = (choice + listSize() - 1) % listSize();
			else if (input.isPressed(256 | 131072))
				choice = (choice + 1) % listSize();
			else if (input.isPressed(8192))
				turn = MENU;
			else if (input.isPressed(32 | 4096) && usable())
				chooseTarget(menu == 1 && skillSide(listId()) == 0);
			break;
		case TARGET:
			int count = atFoes ? monsters.size() : heroes.size();
			if (input.isPressed(4 | 16384 | 16 | 32768))
				target = (target + count - 1) % count;
			else if (input.isPressed(256 | 131072 | 64 | 65536))
				target = (target + 1) % count;
			else if (input.isPressed(8192))
				turn = MENU;
			else if (input.isPressed(32 | 4096) && (!atFoes || standing(monster(target))))
				act(actor, menu, menu == 0 ? 0 : listId(), target);
			for (int i = 0; i < monsters.size(); i++)
				monster(i).targeted = atFoes && i == target;
			break;
		case ACTION:
			// ACTION holds for timer frames (12 from act) so the hit can show.
			if (--timer > 0)
				break;
			for (int i = 0; i < monsters.size(); i++) {
				monster(i).damageTaken = 0;
				if (monster(i).state == 6)
					monster(i).setState(0);
			}
			for (int i = 0; i < heroes.size(); i++)
				hero(i).reset();
			// A scripted battle waits again and reports the turn through menuDone; otherwise the
			// next standing hero after actor acts, and after the last one the monsters strike.
			if (scripted) {
				turn = WAIT;
				menuDone = true;
			} else if ((actor = firstStanding(false, actor + 1)) == -1) {
				turn = FOES;
				foe = 0;
			} else
				turn = MENU;
			break;
		case FOES:
			if (--timer > 0)
				break;
			for (int i = 0; i < heroes.size(); i++)
				hero(i).reset();
			for (int i = 0; i < monsters.size(); i++)
				monster(i).setState(0);
			// Fallen monsters lose their strike; after the last monster a new round starts.
			while (foe < monsters.size() && !standing(monster(foe)))
				foe++;
			if (foe < monsters.size())
				strike(foe++, -1);
			else
				startRound();
			break;
		case OVER:
			timer++;
			break;
		}
		// Each floating number lives 16 frames; removeAt(i--) keeps the next one from being
		// skipped.
		for (int i = 0; i < numbers.size(); i++)
			if (--((int[]) numbers.get(i))[3] <= 0)
				numbers.removeAt(i--);
	}

	private void startRound() {
		// Cooldowns drop once per round and stop at 0.
		for (int i = 0; i < cooldowns.length; i++)
			for (int j = 0; j < cooldowns[i].length; j++)
				if (cooldowns[i][j] > 0)
					cooldowns[i][j]--;
		actor = Math.max(0, firstStanding(false, 0));
		menu = 0;
		turn = scripted ? WAIT : MENU;
	}

	private void chooseTarget(boolean foes) {
		atFoes = foes;
		// A foe target starts on the first standing monster, a hero target on the acting hero.
		target = foes ? Math.max(0, firstStanding(true, 0)) : actor;
		turn = TARGET;
	}

	private int listSize() {
		if (menu == 1)
			return hero(actor).hero.skills.length;
		int size = 0;
		for (int i = 0; i < DreamEngine.itemTable.size(); i++)
			if (((int[]) DreamEngine.itemTable.get(i))[1] > 0)
				size++;
		return size;
	}

	/** The skill or item under the list's cursor. */
	private int listId() {
		if (menu == 1)
			return hero(actor).hero.skills[choice];
		// choice counts held items only: the n-th row with a count above 0. Gives -1 when choice
		// runs past them.
		for (int i = 0, n = 0; i < DreamEngine.itemTable.size(); i++)
			if (((int[]) DreamEngine.itemTable.get(i))[1] > 0 && n++ == choice)
				return ((int[]) DreamEngine.itemTable.get(i))[0];
		return -1;
	}

	private int skillSide(int skill) {
		// Column 3 of the skill's record is its side: 0 aims at monsters.
		return skills.skillData[skills.findIndex(skill) * skills.recordSize + 3];
	}

	private boolean usable() {
		if (menu == 2)
			return true;
		int skill = listId();
		return hero(actor).hero.mp >= skills.getCost(skill) && cooldowns[actor][skills.findIndex(skill)] == 0;
	}

	/**
	 * Hero user attacks (what 0), uses skill id (1) or item id (2) on target: a monster for an attack
	 * or a foe skill, a hero otherwise.
	 */
	public final void act(int user, int what, int id, int target) {
		Battler2 unit = hero(user);
		int attack = unit.hero.attack;
		// Attack less half the defence, plus randomRange(0, 2), at least 1. Attack 12 on defence 3
		// gives 11 before the random part.
		if (what == 0) {
			hit(monster(target), Math.max(1, attack - monster(target).stats.defense / 2 + Tools.randomRange(0, 2)));
		} else if (what == 1) {
			// The mana cost lands on the hero's next draw; the cooldown starts now.
			unit.pendingMpLoss = skills.getCost(id);
			cooldowns[user][skills.findIndex(id)] = skills.getCooldown(id);
			boolean foes = skillSide(id) == 0;
			ItemList effects = skills.getEffects(id);
			// Range 2 or more reaches every unit on that side; below it only the target.
			for (int i = 0; i < (foes ? monsters.size() : heroes.size()); i++)
				if (i == target || skills.getRange(id) >= 2)
					for (int j = 0; j < effects.size(); j++)
						apply((int[]) effects.get(j), foes ? (Object) monster(i) : hero(i), attack);
		} else {
			// Items act on a hero with no attack added, and every row holding the item loses one.
			ItemList effects = DreamEngine.itemData.getEffects(id);
			for (int j = 0; j < effects.size(); j++)
				apply((int[]) effects.get(j), hero(target), 0);
			for (int i = 0; i < DreamEngine.itemTable.size(); i++)
				if (((int[]) DreamEngine.itemTable.get(i))[0] == id)
					((int[]) DreamEngine.itemTable.get(i))[1]--;
		}
		unit.setAction(3);
		unit.marked = false;
		turn = ACTION;
		timer = 12;
	}

	/**
	 * An effect {type, amount, ...}: type 1 hits a monster for amount plus the user's attack, or
	 * heals a hero by amount; type 3 drains a monster's mana, or gives a hero mana.
	 */
	private void apply(int[] effect, Object unit, int attack) {
		if (unit instanceof Battler) {
			Battler foe = (Battler) unit;
			// Amount plus attack less half the defence, at least 1: amount 8, attack 12, defence 2
			// gives 19.
			if (effect[0] == 1)
				hit(foe, Math.max(1, effect[1] + attack - foe.stats.defense / 2));
			else if (effect[0] == 3)
				foe.manaDrain = effect[1];
		} else {
			Battler2 friend = (Battler2) unit;
			if (effect[0] == 1) {
				friend.pendingRecover = effect[1];
				friend.offsetY = 15;
				number(effect[1], friend.baseX, friend.baseY, 0x40E040);
			} else if (effect[0] == 3)
				friend.pendingMpGain = effect[1];
		}
	}

	private void hit(Battler foe, int damage) {
		// incomingDamage lands on the next draw; damageTaken stays until ACTION ends.
		foe.incomingDamage = damage;
		foe.damageTaken = damage;
		number(damage, foe.posX, foe.posY, 0xFF4040);
	}

	/** Monster index strikes hero index, or a random standing hero when index is -1. */
	private void strike(int index, int heroIndex) {
		// Draws again until the hero has hp above 0, so at least one hero must have hp.
		if (heroIndex < 0)
			do
				heroIndex = Tools.randomRange(0, heroes.size() - 1);
			while (hero(heroIndex).hero.hp <= 0);
		Battler2 unit = hero(heroIndex);
		int damage = Math.max(1, monster(index).stats.attack - unit.hero.defense / 2 + Tools.randomRange(0, 2));
		monster(index).setState(3);
		unit.pendingDamage = damage;
		unit.hitPower = damage;
		unit.offsetX = 15;
		number(damage, unit.baseX, unit.baseY, 0xFF4040);
		// The next FOES strike waits these 12 frames.
		timer = 12;
	}

	private void number(int value, int x, int y, int color) {
		// {value, x, y 30 above the unit, frames left 16, color}.
		numbers.add(new int[] { value, x, y - 30, 16, color });
	}

	public final void draw(Graphics g) {
		needsRedraw = false;
		g.setClip(0, 0, 240, 320);
		g.setColor(0x1C3A1C);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x2E5A2E);
		g.fillRect(0, 70, 240, 170);
		for (int i = 0; i < monsters.size(); i++)
			monster(i).draw(g);
		for (int i = 0; i < heroes.size(); i++)
			hero(i).render(g);
		for (int i = 0; i < numbers.size(); i++) {
			int[] n = (int[]) numbers.get(i);
			g.setColor(n[4]);
			// 16 less the frames left lifts the number 1 pixel a frame, 15 in all.
			Tools.drawText(g, String.valueOf(n[0]), n[1], n[2] - (16 - n[3]), Graphics.TOP | Graphics.HCENTER);
		}
		DreamEngine.fillBox(0, 250, 240, 70, 0x202850);
		DreamEngine.drawFrame(0, 250, 240, 70);
		int line = DreamEngine.font.getHeight();
		for (int i = 0; i < heroes.size(); i++) {
			Hero hero = hero(i).hero;
			g.setColor(i == actor && turn <= TARGET ? 0xFFE080 : 0xFFFFFF);
			Tools.drawText(g, DreamEngine.getNpcName(hero.id, 1) + " " + hero.hp + "/" + hero.maxHp + " " + hero.mp + "/"
					+ hero.maxMp, 90, 254 + i * line, Graphics.TOP | Graphics.LEFT);
		}
		if (turn == MENU || turn == LIST || turn == TARGET)
			for (int i = 0; i < 3; i++) {
				g.setColor(i == menu ? 0xFFE080 : 0xA0A0A0);
				Tools.drawText(g, MENU_NAMES[i], 8, 254 + i * line, Graphics.TOP | Graphics.LEFT);
			}
		if (turn == LIST)
			for (int i = 0; i < listSize(); i++) {
				int id = menu == 1 ? hero(actor).hero.skills[i] : -1;
				String name = menu == 1 ? skills.getName(id) + " " + skills.getCost(id) : null;
				if (menu == 2) {
					// listId reads choice, so choice is set to i for the lookup and put back.
					int saved = choice;
					choice = i;
					name = DreamEngine.itemData.getName(listId());
					choice = saved;
				}
				g.setColor(i == choice ? 0xFFE080 : 0xFFFFFF);
				Tools.drawText(g, name, 44, 254 + i * line, Graphics.TOP | Graphics.LEFT);
			}
		if (turn == TARGET && !atFoes)
			DreamEngine.cursor.draw(g, hero(target).baseX, hero(target).baseY - 30);
		if (turn == OVER) {
			g.setColor(0xFFFFFF);
			Tools.drawText(g, won ? "胜利 经验" + exp + " 金钱" + gold : "战败", 120, 30, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** The battle has shown its end long enough. */
	public final boolean isFinished() {
		return turn == OVER && timer > 30;
	}

	public static int percentOf(int value, int percent) {
		// Integer math truncates: 7 percent of 50 is 3. value * percent must fit an int.
		return value * percent / 100;
	}

	public static void drawShadow(Graphics g, int x, int y) {
		if (DreamEngine.shadowImage == null)
			DreamEngine.shadowImage = Tools.loadImage("/UI/shadow_map.png");
		Tools.drawImage(g, DreamEngine.shadowImage, x - DreamEngine.shadowImage.getWidth() / 2,
				y - DreamEngine.shadowImage.getHeight() / 2);
	}

	/** A bar width wide, filled filled pixels, on back in fill, framed in frame. */
	public static void drawBar(Graphics g, int x, int y, int width, int filled, int height, int back, int fill, int frame) {
		// The clip is reset to the whole 240 by 320 screen. filled is not held to width; the frame
		// covers width + 1 pixels.
		g.setClip(0, 0, 240, 320);
		g.setColor(back);
		g.fillRect(x, y, width, height);
		g.setColor(fill);
		g.fillRect(x, y, filled, height);
		g.setColor(frame);
		g.drawRect(x, y, width, height);
	}

	/** A standing monster's name under it. */
	public static void drawName(Graphics g, Battler unit) {
		// Searches from the end; a unit no longer listed draws no name. Column 1 of its row is the
		// name.
		int index = current.monsters.size();
		while (--index >= 0 && current.monsters.get(index) != unit)
			;
		g.setColor(0xFFFFFF);
		if (index >= 0)
			Tools.drawText(g, ((String[]) current.rows.get(index))[1], unit.posX, unit.posY + 2, Graphics.TOP | Graphics.HCENTER);
	}

	/** A standing hero's hp bar over it. */
	public static void drawHpBar(Graphics g, Battler2 unit) {
		// 60 of 120 hp fills 15 of the 30 pixels; Math.max keeps a maxHp of 0 from dividing by
		// zero.
		drawBar(g, unit.screenX - 15, unit.screenY - 32, 30, 30 * unit.hero.hp / Math.max(1, unit.hero.maxHp), 3,
				0x202020, 0x40C040, 0x000000);
	}

	private static void drawMark(Graphics g, int x, int y, int color) {
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		g.fillRect(x - 3, y - 3, 6, 6);
	}

	public static void drawPoison(Graphics g, int x, int y) {
		drawMark(g, x, y, 0xA040E0);
	}

	public static void drawStun(Graphics g, int x, int y) {
		drawMark(g, x, y, 0xF0E040);
	}

	public static void drawTarget(Graphics g, int x, int y) {
		DreamEngine.cursor.draw(g, x, y);
	}

	public static void drawDamage(Graphics g, int x, int y) {
		drawMark(g, x, y, 0xFF4040);
	}

	public static void drawHeal(Graphics g, int x, int y) {
		drawMark(g, x, y, 0x40E040);
	}

	public static void drawMark(Graphics g, int x, int y) {
		drawMark(g, x, y, 0xFFE080);
	}

	/** A monster fell: its exp and gold go into the win. */
	public final void setResult(Battler unit, int result) {
		// Column 7 is exp and 8 is gold; a unit not in the list adds nothing.
		for (int i = 0; i < monsters.size(); i++)
			if (monsters.get(i) == unit) {
				exp += Integer.parseInt(((String[]) rows.get(i))[7]);
				gold += Integer.parseInt(((String[]) rows.get(i))[8]);
			}
	}

	public final int getExp() {
		return exp;
	}

	public final int getGold() {
		return gold;
	}

	/** Clears monster id's poison and stun. */
	public static void cureMonster(int id) {
		// offsetX and offsetY hold the poison and stun frames that afflict set.
		current.monster(id).offsetX = current.monster(id).offsetY = 0;
	}

	public static boolean isMonsterCured(int id) {
		return current.monster(id).offsetX == 0 && current.monster(id).offsetY == 0;
	}

	/** The target cursor goes onto monster id. */
	public final void targetMonster(int id) {
		target = id;
		for (int i = 0; i < monsters.size(); i++)
			monster(i).targeted = i == id;
	}

	public static boolean isMonsterTargeted(int id) {
		return current.target == id && current.monster(id).targeted;
	}

	/** The monsters fight at level: their hp and attack grow with it. */
	public final void setMonsterLevel(int stage, int level, int layer) {
		for (int i = 0; i < monsters.size(); i++) {
			Stats stats = monster(i).stats;
			// Multiplies the current maxHp, so it compounds with setup's level and earlier calls.
			// A level below 1 keeps hp but lowers attack: level 0 takes 2 off.
			stats.hp = stats.maxHp = stats.maxHp * Math.max(1, level);
			stats.attack += 2 * (level - 1);
		}
	}

	/** The player takes one turn from the menu; true once it has played. */
	public final boolean isPlayerTurnDone() {
		// The first call in WAIT opens the menu for the first standing hero.
		if (turn == WAIT && !menuDone) {
			actor = Math.max(0, firstStanding(false, 0));
			turn = MENU;
		}
		// True once per played turn: the flag is cleared as it is read.
		boolean done = menuDone;
		menuDone = false;
		return done;
	}

	/** Hero unit walks to (x, y); isHeroMoveDone is true once it is there. */
	public final void moveHero(int unit, int x, int y) {
		moving = unit;
		moveX = x;
		moveY = y;
	}

	public final boolean isHeroMoveDone() {
		return moving == -1;
	}

	/** Hero unit's hp and mp are set, and the battle fights on to its end. */
	public final void fightToEnd(int unit, int hp, int mp) {
		hero(unit).hero.hp = Math.min(hp, hero(unit).hero.maxHp);
		hero(unit).hero.mp = Math.min(mp, hero(unit).hero.maxMp);
		scripted = false;
		if (turn == WAIT)
			startRound();
	}

	/** Hero unit does what (0 attack, 1 skill, 2 item) with id on target; auto sets auto battle. */
	public final void playHeroAction(int unit, int what, int id, int target, int frames, int auto) {
		// Cleared first so the next report belongs to this action.
		menuDone = false;
		act(unit, what, id, target);
		timer = Math.max(timer, frames);
		autoBattle = auto != 0;
	}

	/** Monster index strikes hero heroIndex. */
	public final void strikeHero(int index, int heroIndex) {
		strike(index, heroIndex);
		turn = ACTION;
	}

	public final boolean isWaiting() {
		return turn == WAIT;
	}

	/** Monster unit is poisoned and stunned for so many frames. */
	public final void afflict(int unit, int poison, int stun) {
		monster(unit).offsetX = poison;
		monster(unit).offsetY = stun;
	}

	public final boolean isAfflictionOver() {
		for (int i = 0; i < monsters.size(); i++)
			if (monster(i).offsetX > 0 || monster(i).offsetY > 0)
				return false;
		return true;
	}

	public final boolean isBattleOver() {
		// && binds before ||: over when no monster is left listed, or no hero has hp. Fallen
		// monsters still listed keep it going.
		return firstStanding(true, 0) == -1 && monsters.size() == 0 || firstStanding(false, 0) == -1;
	}

	/** The win pays exp and gold more. */
	public final void addReward(int exp, int gold) {
		this.exp += exp;
		this.gold += gold;
	}

	public final boolean hasWon() {
		return won;
	}
}
