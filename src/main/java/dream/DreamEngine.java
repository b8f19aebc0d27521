package dream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import unnamed.Actor;
import unnamed.Animation;
import unnamed.Animator;
import unnamed.BubbleText;
import unnamed.Character;
import unnamed.DreamScriptAct;
import unnamed.Effect;
import unnamed.GameMap;
import unnamed.Hero;
import unnamed.InputHandler;
import unnamed.MessageBox;
import unnamed.NpcScriptController;
import unnamed.ObjectList;
import unnamed.Painter;
import unnamed.ScriptData;
import unnamed.ScriptData2;
import unnamed.ScriptPlayer;
import unnamed.SkillTable;
import unnamed.Sprite;
import unnamed.Tools;

/**
 * The game: a full-screen 240x320 canvas whose frame loop reads the keys, runs the current map
 * and paints it into an off-screen buffer that paint shows.
 */
public final class DreamEngine extends Canvas implements Runnable {
	// The screen
	public static Graphics graphics;
	public static Font font;
	public static int fontStyle, fontSize;
	/** Text padding by font style and size. */
	public static int[][] fontPadding = { { 2, 2, 2 } };
	/** Box padding: sizes[0][padXIndex] across, sizes[0][padYIndex] down. */
	public static int[][] sizes = { { 8, 8 } };
	public static int padXIndex = 0, padYIndex = 1;
	public static int[][] padding = { { 8, 8 } };
	public static int colPad = 0, rowPad = 1, shadowRow = 0;
	public static int[][] frameSizes = { { 64, 16 } };
	public static int baseWidth = 160;
	public static int boxWidth = 200, boxHeight = 200;
	public static Image shadowImage, shopImage, shopNameImage, uiImage;
	public static Animation cursor;
	public static InputHandler input;
	public static boolean keyFiveRemapped;
	public static final int confirmKey = 0x3020;
	public Image buffer;
	volatile boolean running = true;
	public int frames;

	// The world
	public static String[][] mapTable;
	public static String[][] npcTable;
	public static String[][] sheet;
	public static GameMap map;
	public static String currentMap;
	public static String currentRegion;
	public static final int playerId = 1001;
	public Hero player;
	public ObjectList actors;
	public Animator npcs;
	public Animator mapObjects;
	public static Animator teamList;
	public static ObjectList sprites;
	public static ObjectList items;
	public static ObjectList itemTable;
	public static boolean paused, inCutscene, screenTinted, weatherActive, cloudsPaused;
	public static boolean modeOn;
	public static int modeValue;
	public static int screenMode;
	public static int tintColor;
	public static int selectedSlot;
	public static int[][] palettes;
	public static int[] sourcePalette, targetPalette;
	public static boolean recolor;
	public boolean showingText, showingMenu;
	private PartyMenu partyMenu;

	// Scripts, scenes and events
	public static DreamScriptAct scriptAct;
	public static ScriptPlayer loader;
	public NpcScriptController controller;
	public static String pendingScript;
	public static int sceneId;
	public static int engineState;
	public int nextMode;
	public boolean sceneBusy, sceneChanging;
	public int sceneTimer;
	public String currentScene = "", nextScene = "";
	/** Frames a scene change takes to fade out, and again to fade in. */
	private static final int FADE_FRAMES = 8;
	private int transitionColor;
	private int transitionFrames = FADE_FRAMES;
	/** Npcs a scene walks to a tile; each goes on a step a frame until it arrives. */
	private static final Animator walkers = new Animator();
	/** The story route a scene chose. */
	public int route;
	public static String[][] speakerTable;
	/** The current map's events, one a row: condition calls, then action calls, each "name arg arg". */
	private String[][] events;
	private boolean[] eventsHeld;
	public Actor selectedActor;
	public boolean[] switches = new boolean[32];
	public int stepCounter;
	public boolean stopRequested;
	public Painter battle;
	public static Fader fader = new Fader();
	public Image fadeTarget;
	public static MessageBox messageBox;
	public static BubbleText popupBox;
	public static boolean boolFlag;
	public static String statusText;
	public static Actor pendingActor;
	public ObjectList dropList;
	public int currentIndex, sequenceIndex;
	private int[] sequence;
	private int sequenceTimer;
	private Animation sequenceAnimation;
	/** Flags that events set once (unlockIfNotSet) and test (isFlagSet). */
	public static boolean[] flags;
	private boolean noticeShown;
	public boolean needsRedraw, redraw;
	public boolean[] slotEnabled = new boolean[8];
	public static SaveManager saveManager;
	/** The story's progress, kept in the save. */
	public int progress;
	private static DreamEngine instance;
	public static int saveSlot;
	public Music music = new Music();
	public static boolean musicPlaying;

	// The shop
	private static final int SHOP = 6;
	private static int returnState;
	public static ScriptData2 itemData;
	public static ScriptData equipData;
	public static SkillTable skillData;
	public ObjectList selectedItem = new ObjectList();
	public boolean[] shopAvailable;
	public Image shopFrame, shopIcon;
	public boolean shopOpen;
	public static boolean shopShown;
	public boolean canBuy, forceDraw, keyPressed, pendingSave;
	public int mode, scroll;

	public DreamEngine() {
		// loadSavedMap is static and works on the last engine constructed.
		instance = this;
		setFullScreenMode(true);
		// A new game: an empty bag but a herb, no flags, and the map to walk.
		items = new ObjectList();
		itemTable = new ObjectList();
		flags = new boolean[64];
		messageBox = new MessageBox();
		boolFlag = inCutscene = paused = modeOn = false;
		engineState = 0;
		pendingScript = statusText = null;
		saveManager = new SaveManager(this);
		input = new InputHandler(this);
		buffer = Image.createImage(240, 320);
		graphics = buffer.getGraphics();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(font);
		mapTable = Tools.readStringTable("/script/map_des.txt");
		npcTable = Tools.readStringTable("/script/npc.txt");
		speakerTable = Tools.readStringTable("/script/speaker.txt");
		sheet = Tools.readStringTable("/script/text.txt");
		popupBox = new BubbleText(font.getHeight());
		itemData = new ScriptData2("item");
		equipData = new ScriptData("equip");
		skillData = new SkillTable("skill");
		itemTable.add(new int[] { 1, 1 });
		palettes = Tools.readPixelTable("/npc/palette.bmp");
		// Both palettes are the palette table's last row.
		sourcePalette = targetPalette = palettes[palettes.length - 1];
		recolor = true;
		map = new GameMap(this);
		mapObjects = new Animator();
		// npcs and actors are one list, as teamList and sprites are.
		npcs = actors = new ObjectList();
		teamList = sprites = new ObjectList();
		player = new Hero(playerId);
		player.gold = 100;
		sprites.add(player);
		sprites.add(new Hero(1002));
		cursor = new Animation(new Sprite("/npc/jiantou.j10"));
		cursor.setFrame(3, (byte) 0);
		loader = new ScriptPlayer();
		controller = new NpcScriptController(this);
		loader.setHandler(controller);
		scriptAct = new DreamScriptAct(this);
		partyMenu = new PartyMenu(this);
		// The first row of map_des.txt names the starting map.
		nextScene = mapTable[0][0];
		loadScene(nextScene);
		// A saved game is loaded over the starting map once that is in place.
		String saved = saveManager.savedMap(saveSlot);
		if (saved != null)
			scriptAct.loadGame(saved);
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			frame();
			frames++;
			repaint();
			serviceRepaints();
			try {
				// Frames aim at 66 ms; a 20 ms frame sleeps 46 ms, and one of 80 ms still sleeps 5
				// ms.
				Thread.sleep(Math.max(5, 66 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * One frame: a scene change steps on, or else the player walks, the map's events run and a
	 * confirm next to an npc starts its scene; then the map and the running scene are drawn.
	 */
	private void frame() {
		input.update();
		boolean shopping = engineState == SHOP; // the key that opens the shop buys nothing
		if (sceneBusy) {
			// A change of transitionFrames 8 darkens over frames 1..7, does its work on frame 8
			// when the screen is fully covered, lightens over 9..15 and ends on 16.
			if (++sceneTimer == transitionFrames) {
				if (engineState == 10)
					scriptAct.loadMap(nextScene);
				else if (nextMode == 3 || nextMode == 4)
					startBattle();
				else if (engineState == BATTLE)
					engineState = 0;
			} else if (sceneTimer >= 2 * transitionFrames) {
				sceneBusy = false;
				sceneChanging = false;
				// State 10 is cleared only once the fade back in is done.
				if (engineState == 10)
					engineState = 0;
			}
		} else if (showingMenu) {
			partyMenu.update();
		} else if (engineState == 0 && !inCutscene && input.isPressed(8192)) {
			showingMenu = true;
		} else if (engineState == 0 && !inCutscene) {
			walkPlayer();
			if (input.isPressed(confirmKey))
				for (int i = 0; i < actors.size(); i++) {
					Actor npc = (Actor) actors.get(i);
					if (npc.selected) {
						npc.flagged = true;
						// Rows of seven columns or more name a script; with several npcs selected,
						// the last one in the list sets it.
						if (npcRow(npc.id).length > 6)
							pendingScript = "/script/" + getNpcName(npc.id, 6) + ".txt";
					}
				}
			runEvents();
		}
		// A script asked for during a cutscene waits until that cutscene ends.
		if (pendingScript != null && !inCutscene) {
			loader.load(pendingScript);
			inCutscene = paused = true;
			selectedActor = null;
		}
		for (int i = 0; i < actors.size(); i++) {
			Actor npc = (Actor) actors.get(i);
			if (npc.actionTimer > 0)
				npc.state = --npc.actionTimer > 0 ? 14 : 0;
		}
		for (int i = 0; i < walkers.size(); i++) {
			Actor walker = (Actor) walkers.get(i);
			moveActor(walker, walker.tileX, walker.tileY, walker.speed);
			walker.update(walker.arrived == 1 ? 0 : 1);
			if (walker.arrived == 1)
				walkers.removeAt(i--);
		}
		// During a cutscene with no selected actor the camera stays where it is.
		if (selectedActor != null)
			map.followTarget(selectedActor);
		else if (!inCutscene)
			map.followTarget(player);
		if (engineState == BATTLE) {
			battle.update();
			battle.draw(graphics);
			// Without !sceneBusy, endBattle would run again every frame of its own fade, since
			// isFinished stays true until the map comes back.
			if (battle.isFinished() && !sceneBusy)
				endBattle();
		} else {
			map.draw(graphics);
			if (engineState == 0 && !inCutscene && !sceneBusy && !showingMenu)
				meetMonsters();
		}
		// The fader steps only in a cutscene but is drawn on every frame, so its cover stays put
		// outside them.
		if (inCutscene && !fader.isFinished())
			fader.step();
		fader.draw(graphics);
		if (inCutscene) {
			loader.run();
			if (loader.isFinished() || stopRequested) {
				loader.reset();
				inCutscene = paused = stopRequested = false;
				pendingScript = null;
				selectedActor = null;
			}
		}
		if (currentIndex != 0 && !scriptAct.finished) {
			needsRedraw = true; // the map is drawn anew each frame, so the sequence's box is too
			scriptAct.runSequence();
		}
		// shopping is the state at the start of the frame, so the shop first updates on the frame
		// after SHOP is set.
		if (shopping)
			scriptAct.updateShop();
		if (noticeShown && !inCutscene)
			noticeShown = !controller.isPopupClosed();
		if (showingMenu)
			partyMenu.draw(graphics);
		else if (engineState != BATTLE)
			messageBox.draw(graphics);
		if (!showingMenu && engineState != BATTLE && statusText != null && statusText.length() > 0) {
			fillBox(0, 300, 240, 20, 0x202850);
			graphics.setColor(0xFFFFFF);
			Tools.drawText(graphics, statusText, 120, 303, Graphics.TOP | Graphics.HCENTER);
		}
		// A redraw asked for in this frame becomes needsRedraw once, then redraw is cleared.
		if (redraw)
			needsRedraw = true;
		redraw = false;
		if (sceneBusy)
			Tools.fillAlphaBand(graphics, 0, 0, 240, 320, transitionColor,
					255 * (transitionFrames - Math.abs(transitionFrames - sceneTimer)) / transitionFrames);
	}

	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		int action = input.keyToAction(keyCode);
		if (action != -1)
			input.pressKey(action);
	}

	protected void keyReleased(int keyCode) {
		int action = input.keyToAction(keyCode);
		if (action != -1)
			input.releaseKey(action);
	}

	/**
	 * Moves the player one step the way a held direction key points, facing that way; GameMap.canMove
	 * stops it at walls and blocking actors.
	 */
	private void walkPlayer() {
		int direction = -1;
		// Each direction accepts either of two key bits; the first match wins, so down beats left,
		// right and up.
		if (input.isHeld(256 | 131072))
			direction = 0;
		else if (input.isHeld(16 | 32768))
			direction = 1;
		else if (input.isHeld(64 | 65536))
			direction = 2;
		else if (input.isHeld(4 | 16384))
			direction = 3;
		// A blocked, paused or idle player stands: state 0.
		if (direction == -1 || paused || inCutscene) {
			player.state = 0;
			return;
		}
		player.facing = (byte) direction;
		player.baseFrame = direction;
		player.state = 1;
		// The facing turns even when canMove stops the step.
		if (map.canMove(player, WALK_SPEED, direction, 0, 0)) {
			player.x += direction == 1 ? -WALK_SPEED : direction == 2 ? WALK_SPEED : 0;
			player.y += direction == 3 ? -WALK_SPEED : direction == 0 ? WALK_SPEED : 0;
		}
	}

	private static final int WALK_SPEED = 4;

	/**
	 * Runs each event row whose conditions have just come to hold: it runs once when they come
	 * true, and again only after they have failed in between.
	 */
	private void runEvents() {
		for (int i = 0; events != null && i < events.length; i++) {
			boolean holds = true;
			int at = 0;
			// Leading cells whose name is in CONDITIONS are conditions, and the first other cell
			// starts the actions. The spaces round the name keep " checkPosition " from matching
			// inside " checkPositionOf ".
			for (; at < events[i].length && CONDITIONS.indexOf(" " + call(events[i][at])[0] + " ") >= 0; at++)
				holds &= test(call(events[i][at]));
			// A row with no conditions holds from its first frame, so it runs once and never again
			// on this map.
			if (holds && !eventsHeld[i])
				for (; at < events[i].length; at++)
					perform(call(events[i][at]));
			// Remembering the result makes a row fire on the frame its conditions turn true, not
			// on every frame they stay true.
			eventsHeld[i] = holds;
		}
	}

	/**
	 * The leading and trailing spaces let every name, first and last included, be found as " name
	 * ".
	 */
	private static final String CONDITIONS = " isFromScene checkPosition checkPositionOf isTouchingActor isActorAt"
			+ " hasAtLeastActors hasActorOfKind hasItemCount isActorFlagged isPendingFor isFlagSet checkConfirm"
			+ " isBoxOpen updateFade ";

	private static String[] call(String cell) {
		return Animation.splitStrings(cell.trim(), " ", -1);
	}

	private static int arg(String[] call, int i) {
		// A cell that is not a number throws NumberFormatException.
		return Integer.parseInt(call[i]);
	}

	/** A condition of an event row: a DreamScriptAct test by its name. */
	private boolean test(String[] c) {
		DreamScriptAct act = scriptAct;
		switch (c[0]) {
		case "isFromScene":
			return act.isFromScene(c[1]);
		case "checkPosition":
			return act.checkPosition(arg(c, 1), arg(c, 2));
		case "checkPositionOf":
			return act.checkPositionOf(c[1], arg(c, 2), arg(c, 3));
		case "isTouchingActor":
			return act.isTouchingActor(arg(c, 1), arg(c, 2), arg(c, 3), arg(c, 4), arg(c, 5));
		case "isActorAt":
			return act.isActorAt(arg(c, 1), arg(c, 2), arg(c, 3));
		case "hasAtLeastActors":
			return act.hasAtLeastActors(arg(c, 1));
		case "hasActorOfKind":
			return act.hasActorOfKind(arg(c, 1));
		case "hasItemCount":
			return act.hasItemCount(arg(c, 1), arg(c, 2));
		case "isActorFlagged":
			return act.isActorFlagged(arg(c, 1));
		case "isPendingFor":
			return act.isPendingFor(arg(c, 1));
		case "isFlagSet":
			return act.isFlagSet(arg(c, 1));
		case "checkConfirm":
			return act.checkConfirm();
		case "isBoxOpen":
			return act.isBoxOpen();
		default:
			// Only names in CONDITIONS reach test, so the one name left for the default is
			// updateFade.
			return act.updateFade();
		}
	}

	/** An action of an event row: a DreamScriptAct call by its name. */
	private void perform(String[] c) {
		DreamScriptAct act = scriptAct;
		// An action name not listed here is ignored.
		switch (c[0]) {
		case "enterScene":
			act.enterScene(c[1]);
			break;
		case "loadMap":
			act.loadMap(c[1]);
			break;
		case "showBox":
			act.showBox(arg(c, 1), arg(c, 2), arg(c, 3), arg(c, 4));
			break;
		case "showMessage":
			act.showMessage(c[1]);
			break;
		case "clearBox":
			act.clearBox();
			break;
		case "setCursor":
			act.setCursor(arg(c, 1), arg(c, 2));
			break;
		case "resetSelection":
			act.resetSelection();
			break;
		case "resetState":
			act.resetState();
			break;
		case "setActorBounds":
			act.setActorBounds(arg(c, 1), arg(c, 2), arg(c, 3), arg(c, 4), arg(c, 5));
			break;
		case "playAnimation":
			// c[2] holds paths separated by "|", one effect for each path.
			String[] paths = Animation.splitStrings(c[2], "|", -1);
			int[][][] steps = new int[paths.length][][];
			for (int i = 0; i < paths.length; i++)
				steps[i] = Animation.parseGrid(paths[i], "/", ":");
			act.playAnimation(arg(c, 1), steps);
			break;
		case "startSequence":
			act.startSequence(Animation.parseInts(c[1], "/"));
			break;
		case "playSoundEffect":
			act.playSoundEffect(arg(c, 1));
			break;
		case "unlockIfNotSet":
			act.unlockIfNotSet(arg(c, 1));
			break;
		case "requestRedraw":
			act.requestRedraw(arg(c, 1));
			break;
		case "setBooleanFlag":
			act.setBooleanFlag(c[1]);
			break;
		case "setStatusText":
			act.setStatusText(c[1]);
			break;
		case "setSlotEnabled":
			act.setSlotEnabled(arg(c, 1), arg(c, 2));
			break;
		case "openShop":
			act.openShop(c[1]);
			break;
		}
	}

	/**
	 * Loads map name (its file is /map/name.map) and puts on it the actors its layer 4 places: npc
	 * ids from the npc table, and the player at 1001. The last column of its map_des.txt row, past
	 * the third, names its events (/script/events.txt). The monsters of the map left stay with it.
	 */
	public void loadScene(String name) {
		if (map.map != null)
			map.release();
		// Reloading the same map keeps its roaming monsters; only a different map clears them.
		if (!name.equals(currentMap))
			mapObjects.clear();
		currentMap = name;
		map.loadMap("/map/" + name + ".map");
		events = null;
		// The last matching row wins; a row of three columns or fewer gives the map no events.
		for (int i = 0; i < mapTable.length; i++)
			if (mapTable[i][0].equals(name) && mapTable[i].length > 3)
				events = Tools.readStringTable("/script/" + mapTable[i][mapTable[i].length - 1] + ".txt");
		// eventsHeld must have one entry per events row, and starts all false so each row can fire
		// on the new map.
		eventsHeld = new boolean[events == null ? 0 : events.length];
		messageBox.textArea.clear(); // the last map's message goes with its events
		actors.clear();
		// Layer 4 holds actor ids: 0 is empty, playerId places the player, and any other id must
		// have a row in the npc table.
		for (int row = 0; row < map.map.getRowCount(4); row++) {
			for (int col = 0; col < map.map.getColCount(4); col++) {
				int id = map.map.getTile(4, row, col);
				if (id == playerId) {
					player.setLocation(col, row);
				} else if (id != 0) {
					Character npc = new Character(Integer.parseInt(getNpcName(id, 4)), id);
					npc.npcId = id;
					npc.name = getNpcName(id, 1);
					npc.setLocation(col, row);
					// Wander box: an npc at x 100 with range 16 may roam 84..116 in the units of
					// x; range 0 keeps it still with moveSpeed 0.
					int range = Integer.parseInt(getNpcName(id, 5));
					npc.minX = npc.x - range;
					npc.maxX = npc.x + range;
					npc.minY = npc.y - range;
					npc.maxY = npc.y + range;
					npc.moveSpeed = range > 0 ? 1 : 0;
					map.addTrigger(npc);
					actors.add(npc);
				}
			}
		}
		map.objects.add(player);
		map.followTarget(player);
	}

	// Tables

	private static String[] npcRow(int id) {
		for (int i = 0; i < npcTable.length; i++)
			if (Integer.parseInt(npcTable[i][0]) == id)
				return npcTable[i];
		return null;
	}

	/**
	 * Column col of the npc table row for id: 1 name, 2 sprite, 3 actor type, 4 kind, 5 wander range.
	 */
	public static String getNpcName(int id, int col) {
		// An id with no row makes npcRow give null, and this throws a NullPointerException.
		return npcRow(id)[col];
	}

	public static int getActorType(int id) {
		return Integer.parseInt(getNpcName(id, 3));
	}

	/**
	 * The current map's mode: the one a scene set, else column 2 of its map_des.txt row.
	 */
	public static int getMode() {
		if (modeOn)
			return modeValue;
		for (int i = 0; i < mapTable.length; i++)
			if (mapTable[i][0].equals(currentMap))
				return Integer.parseInt(mapTable[i][2]);
		return 0;
	}

	/**
	 * Column col of the speaker table row for id: 1 the name, 2 the face image (or "null").
	 */
	public static String getText(int id, int col) {
		for (int i = 0; i < speakerTable.length; i++)
			if (Integer.parseInt(speakerTable[i][0]) == id)
				return speakerTable[i][col];
		// A missing speaker gives "null", the same value a speaker without a face image has.
		return "null";
	}

	private static String sheetText(String[][] sheet, int textId) {
		for (int i = 0; i < sheet.length; i++)
			if (Integer.parseInt(sheet[i][0]) == textId)
				return sheet[i][1];
		// A missing text id lays out as an empty string.
		return "";
	}

	public static int indexOfActor(ObjectList list, int id) {
		for (int i = 0; i < list.size(); i++)
			if (((Actor) list.get(i)).id == id)
				return i;
		return -1;
	}

	public int findActorIndex(int id) {
		return indexOfActor(actors, id);
	}

	public int findNpcIndex(int npcId) {
		for (int i = 0; i < npcs.size(); i++)
			if (((Actor) npcs.get(i)).npcId == npcId)
				return i;
		return -1;
	}

	public int tileValue(int layer, int row, int col) {
		return map.map.getTile(layer, row, col);
	}

	// Drawing helpers

	public static void fillBox(int x, int y, int width, int height, int color) {
		// The clip is reset so that an earlier setClip can't cut the box.
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	public static void drawFrame(int x, int y, int width, int height) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0xFFFFFF);
		// drawRect covers width + 1 pixels, so width - 1 makes the outline exactly width across.
		graphics.drawRect(x, y, width - 1, height - 1);
	}

	/**
	 * Draws text in white with its vertical centre at y; align 1 centres it on x, else it starts at x.
	 */
	public void drawText(int x, int y, String text, int align) {
		graphics.setColor(0xFFFFFF);
		// Moving up half the font height puts the text's middle at y.
		Tools.drawText(graphics, text, x, y - font.getHeight() / 2,
				Graphics.TOP | (align == 1 ? Graphics.HCENTER : Graphics.LEFT));
	}

	/**
	 * The dialogue panel: a box across the screen with the speaker's name on its top edge.
	 */
	public static void drawTextBox(int x, int y, int width, int height, String name) {
		fillBox(x, y, width, height, 0x202850);
		drawFrame(x, y, width, height);
		graphics.setColor(0xFFE080);
		Tools.drawText(graphics, name, x + 10, y + 3, Graphics.TOP | Graphics.LEFT);
	}

	public void drawPopupBox(int x, int y, int width, int height) {
		fillBox(x, y, width, height, 0x202850);
		drawFrame(x, y, width, height);
	}

	public static void drawPopup(BubbleText box, int page, int x, int y, int anchor, int color) {
		drawBubble(box, page, x, y, anchor, color);
	}

	public static void drawBubble(BubbleText bubble, int page, int x, int y, int anchor, int color) {
		graphics.setColor(color);
		bubble.draw(graphics, page, x, y);
	}

	/**
	 * Lays the sheet's text textId out in bubble, pages of height; gives the page count.
	 */
	public static int layoutBubble(String[][] sheet, BubbleText bubble, int textId, int y, int height) {
		return bubble.layout(sheetText(sheet, textId), 220, height);
	}

	/**
	 * Lays the sheet's text textId out in the popup box; gives its height.
	 */
	public static int layoutPopup(String[][] sheet, int textId) {
		popupBox.layout(sheetText(sheet, textId), baseWidth, 320);
		return popupBox.getHeight();
	}

	private static final String[] SHOP_TABS = { "物品", "武具", "饰品" };

	/**
	 * Draws icon 0 (ui_1), 1 (ui_2) or 2 (the shop's name plate) at (x, y); centred writes the
	 * shop's selected category in its middle.
	 */
	public static void drawIcon(int icon, int x, int y, boolean centred) {
		Image image = icon == 0 ? shopImage : icon == 1 ? uiImage : shopNameImage;
		if (image == null)
			return;
		Tools.drawImage(graphics, image, x, y);
		if (centred) {
			graphics.setColor(0xFFFFFF);
			// % 3 keeps the tab within the three names; tab 32 shows the third.
			Tools.drawText(graphics, SHOP_TABS[selectedSlot % 3], x + image.getWidth() / 2,
					y + (image.getHeight() - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// Map life

	/**
	 * Walks actor mode pixels a call along the path to the tile (col, row) that GameMap.setPath
	 * finds when it has none; arrived is set at the end, or at once when no path is found.
	 */
	public static void moveActor(Actor actor, int col, int row, int mode) {
		if (actor.path == null)
			GameMap.setPath(actor, col, row, mode);
		if (actor.path == null || actor.path.size() == 0) {
			actor.path = null;
			actor.arrived = 1;
			return;
		}
		// The path is used from its end: the last entry is the next tile.
		int[] next = (int[]) actor.path.get(actor.path.size() - 1);
		int dx = GameMap.tileCenterX(next[0]) - actor.x;
		int dy = GameMap.tileCenterY(next[1]) - actor.y;
		// Moving down takes precedence for the facing, then left, right and up.
		actor.baseFrame = dy > 0 ? 0 : dx < 0 ? 1 : dx > 0 ? 2 : 3;
		// Each axis moves at most mode pixels: with mode 4, dx 10 moves 4 and dx 3 moves 3.
		actor.x += Math.max(-mode, Math.min(mode, dx));
		actor.y += Math.max(-mode, Math.min(mode, dy));
		// Within mode on both axes the actor reaches the tile this step, so that waypoint is
		// dropped.
		if (Math.abs(dx) <= mode && Math.abs(dy) <= mode)
			actor.path.removeAt(actor.path.size() - 1);
	}

	/**
	 * A scene's walk: the actor goes to tile (col, row), moveType times speedScale pixels a frame,
	 * until it arrives (isMoveDone).
	 */
	public static void moveActor(Actor actor, int col, int row, int moveType, int steps, int speedScale) {
		actor.tileX = col;
		actor.tileY = row;
		// At least 1 so a walk with moveType 0 still arrives; moveType 2 with speedScale 3 walks 6
		// pixels a frame.
		actor.speed = Math.max(1, moveType * speedScale);
		actor.path = null;
		actor.arrived = 0;
		walkers.add(actor);
		moveActor(actor, col, row, actor.speed);
	}

	/**
	 * Turns a wandering npc towards its target; hasReached then moves it there.
	 */
	public static void startWalk(Character actor) {
		int dx = actor.targetX - actor.startX, dy = actor.targetY - actor.startY;
		// A tie between the axes faces vertically.
		if (Math.abs(dx) > Math.abs(dy))
			actor.baseFrame = dx < 0 ? 1 : 2;
		else
			actor.baseFrame = dy < 0 ? 3 : 0;
	}

	/**
	 * Moves a wandering npc one of its stepCount steps from start to target; true once there.
	 */
	public static boolean hasReached(Character actor) {
		// The last step snaps to the target so rounding leaves no gap: from 0 to 10 in 3 steps
		// gives 3, 6, then 10.
		if (++actor.step >= actor.stepCount) {
			actor.x = actor.targetX;
			actor.y = actor.targetY;
			return true;
		}
		// Multiplying before dividing keeps each step's share of the distance in integer
		// arithmetic.
		actor.x = actor.startX + (actor.targetX - actor.startX) * actor.step / actor.stepCount;
		actor.y = actor.startY + (actor.targetY - actor.startY) * actor.step / actor.stepCount;
		return false;
	}

	public static boolean isMoveDone(Actor actor) {
		return actor.arrived == 1;
	}

	// Scene commands

	/** Puts the player on the tile at column x, row y. */
	public void setPosition(int x, int y) {
		player.setLocation(x, y);
	}

	/**
	 * Starts a scene change: the screen fades to black, or to color when colored, over frames
	 * frames (8 when 0), nextMode's work is done, and it fades back.
	 */
	public void changeScene(int frames, int color, int action, boolean colored) {
		transitionColor = colored ? color : 0;
		// frames 0 takes FADE_FRAMES.
		transitionFrames = frames > 0 ? frames : FADE_FRAMES;
		sceneTimer = 0;
		sceneBusy = true;
	}

	/** Ends what the scene left going: npc walks, the camera's follow and the music. */
	public void stopAll() {
		walkers.clear();
		selectedActor = null;
		music.stop(0);
		musicPlaying = false;
	}

	public boolean isSceneDone() {
		// A scene waits until every walk has arrived and no fade is running.
		return walkers.size() == 0 && !sceneBusy;
	}

	/** Tints the screen (active) and stills the clouds (paused). */
	public static void tintScreen(int active, int paused) {
		screenTinted = active != 0;
		cloudsPaused = paused != 0;
	}

	/** Fades the screen's dark cover to opacity (0..255), speed a frame. */
	public static void fadeTo(int opacity, int speed) {
		fader.start(opacity, speed);
	}

	/** Swaps two places of the party. */
	public void swapSlots(int a, int b) {
		sprites.swap(a, b);
	}

	/** The actor on the tile at column x, row y blinks. */
	public void blink(int x, int y) {
		for (int i = 0; i < actors.size(); i++) {
			Character actor = (Character) actors.get(i);
			if (actor.getColumn() == x && actor.getRow() == y)
				actor.blinking = true;
		}
	}

	/** Opens length tiles of the map's row from column col: path ground, nothing in the way. */
	public void openPath(int row, int col, int length) {
		for (int i = col; i < col + length; i++) {
			map.map.setTile(0, row, i, 2);
			map.map.setTile(1, row, i, 0);
			map.map.setTile(3, row, i, 0);
			map.map.setTile(5, row - 1, i, 0);
		}
	}

	/** Selects a tab: the shop's category; 32 turns the npc selection off. */
	public void setTab(int tab) {
		selectedSlot = tab;
	}

	public void setRoute(int route) {
		this.route = route;
	}

	public boolean isKeyHeld(int key) {
		return input.isHeld(key);
	}

	/** A short tone; a phone with no sound goes on silently. */
	public void playSound(int id) {
		try {
			// The note is 60 + id, middle C for id 0, for 150 ms at volume 80; a note beyond 127
			// throws and is ignored too.
			Manager.playTone(60 + id, 150, 80);
		} catch (Exception e) {
		}
	}

	public void loadMusic(String path) {
		music.load(path);
	}

	public void playMusic() {
		musicPlaying = music.play();
	}

	// Battles

	private static final int BATTLE = 3;
	private Character fought;

	/** A roaming monster that reaches the player starts a battle against it. */
	private void meetMonsters() {
		for (int i = 0; i < mapObjects.size(); i++) {
			Character monster = (Character) mapObjects.get(i);
			if (!monster.hidden && !monster.blinking
					&& Tools.approxDistance(monster.x, monster.y, player.x, player.y) < 10) {
				fought = monster;
				controller.actionData = new int[] { monster.kind == -2 ? 2 : 1 };
				controller.actionExtra = new int[] { 1 };
				// The fade's halfway point starts the battle, with nextMode 3.
				nextMode = 3;
				changeScene(0, 0, 0, false);
				return;
			}
		}
	}

	/**
	 * Halfway through the scene change: the battle against the monsters the scene or the map named.
	 * A scene's battle of mode 3 waits for the scene's commands; any other starts at once.
	 */
	private void startBattle() {
		if (battle == null)
			battle = new Painter(this);
		battle.setup(controller.actionData, controller.actionExtra);
		// A mode 4 battle, or one met outside a scene, begins at once; mode 3 in a cutscene waits
		// for the script.
		battle.scripted = inCutscene && nextMode == 3;
		battle.autoBattle = false;
		if (!battle.scripted)
			battle.begin(playerId);
		controller.ready = true;
		engineState = BATTLE;
	}

	/**
	 * The battle is over: a win gives its experience to the standing heroes and its gold to the
	 * party, a loss leaves the party on 1 hp; the monster fought hides, and the map comes back.
	 */
	private void endBattle() {
		for (int i = 0; i < sprites.size(); i++) {
			Hero hero = (Hero) sprites.get(i);
			if (battle.hasWon() && hero.hp > 0)
				hero.exp += battle.getExp();
			// Win or lose, no hero leaves with less than 1 hp; experience goes only to those
			// standing before this.
			hero.hp = Math.max(1, hero.hp);
		}
		if (battle.hasWon())
			player.gold += battle.getGold();
		if (fought != null)
			fought.hide();
		fought = null;
		Painter.visible = Painter.active = false;
		controller.ready = false;
		// Mode 4 reports the end to the controller so its script can go on.
		if (nextMode == 4)
			controller.actionDone = true;
		// nextMode is cleared before the second fade starts, so its halfway point takes the
		// engineState == BATTLE branch and returns the map instead of starting another battle.
		nextMode = 0;
		changeScene(0, 0, 0, false);
	}

	// Events, shop and saves

	public void startTransition(int frames, int color, int action, boolean colored) {
		changeScene(frames, color, action, colored);
	}

	/** Ends the sequence that an event waited for. */
	public void resetState() {
		currentIndex = 0;
		sequenceIndex = 0;
	}

	/** Selects the npc at index of the map's actors; -1 selects none. */
	public void select(int index) {
		for (int i = 0; i < actors.size(); i++)
			((Actor) actors.get(i)).selected = i == index;
	}

	/** The selection cursor shows its animation index at key frame pos. */
	public void moveCursor(int index, int pos) {
		cursor.setState(index, pos, (byte) 0);
	}

	public void setFlag(int index) {
		flags[index] = true;
	}

	public static boolean isFlagSet(int index) {
		return flags[index];
	}

	public boolean isBoxOpen() {
		return messageBox.isOpen();
	}

	/** Puts on the map an effect for each path of {x, y, frames} steps, playing animation id. */
	public void runAnimation(int id, String region, int[][][] frames) {
		for (int i = 0; i < frames.length; i++)
			map.addEffect(new Effect(new Animation(new Sprite("/npc/phiz.j10")), id, frames[i], region));
	}

	/** A sequence: the animations of the ids, one after another, in a box. */
	public void playSequence(int[] sequence) {
		this.sequence = sequence;
		sequenceIndex = 0;
		sequenceTimer = 0;
		if (sequenceAnimation == null)
			sequenceAnimation = new Animation(new Sprite("/npc/phiz.j10"));
	}

	/**
	 * Draws the sequence's current animation in the middle of the box, each for three frames a key
	 * frame; true once all have played.
	 */
	public boolean isAnimationDone(int x, int y, int width, int height) {
		// playSequence must have set the sequence first.
		if (sequenceIndex >= sequence.length)
			return true;
		int anim = sequence[sequenceIndex];
		sequenceAnimation.draw(graphics, x + width / 2, y + height / 2, anim, sequenceTimer / 3);
		// An animation of 4 key frames stays 12 frames before the next id.
		if (++sequenceTimer >= 3 * sequenceAnimation.getFrameCount(anim)) {
			sequenceTimer = 0;
			sequenceIndex++;
		}
		return false;
	}

	/** After a sound effect the music goes on. */
	public void updateSound() {
		if (musicPlaying)
			music.play();
	}

	/** The rows of /script/shop.txt (shop, category, item, price) for shop id, as {category, item, price}. */
	public static ObjectList getShop(int id) {
		ObjectList shop = new ObjectList();
		short[][] rows = Tools.readShortTable("/script/shop.txt");
		for (int i = 0; i < rows.length; i++)
			if (rows[i][0] == id)
				shop.add(new int[] { rows[i][1], rows[i][2], rows[i][3] });
		return shop;
	}

	/** The shop's items of one category (0 items, 1 and 2 equipment), as {item, price}. */
	public static ObjectList getShopItem(int category, ObjectList shop) {
		ObjectList stock = new ObjectList();
		for (int i = 0; i < shop.size(); i++) {
			int[] row = (int[]) shop.get(i);
			if (row[0] == category)
				stock.add(new int[] { row[1], row[2] });
		}
		return stock;
	}

	public void setReturnState(int state) {
		returnState = state;
		engineState = SHOP;
	}

	public void prepareShop() {
		mode = 0;
		forceDraw = false;
		shopIcon = uiImage;
	}

	private int[] shopRow() {
		// null when the category has no rows.
		return selectedItem.size() == 0 ? null : (int[]) selectedItem.get(selectedItem.cursor);
	}

	public boolean checkCanBuy() {
		return shopRow() != null && player.gold >= shopRow()[1];
	}

	public void drawBackground(int x, int y, int width, int height) {
		fillBox(x, y, width, height, 0x202850);
		drawFrame(x, y, width, height);
		if (shopFrame != null)
			Tools.drawImage(graphics, shopFrame, x + width - shopFrame.getWidth() - 4, y + 4);
	}

	private String itemName(int id) {
		return selectedSlot == 0 ? itemData.getName(id) : equipData.getName(id);
	}

	/** The rows of the selected category: icon, name and price, then the gold held. */
	public void drawShopList(int x, int y, int width, int height, Image icon, ObjectList list) {
		int line = font.getHeight() + 4;
		for (int i = scroll; i < list.size() && (i - scroll + 1) * line < height; i++) {
			int[] row = (int[]) list.get(i);
			int top = y + 4 + (i - scroll) * line;
			if (icon != null)
				Tools.drawImage(graphics, icon, x + 4, top);
			graphics.setColor(0xFFFFFF);
			Tools.drawText(graphics, itemName(row[0]), x + 24, top, Graphics.TOP | Graphics.LEFT);
			Tools.drawText(graphics, String.valueOf(row[1]), x + width - 8, top, Graphics.TOP | Graphics.RIGHT);
		}
		graphics.setColor(0xFFE080);
		Tools.drawText(graphics, "金钱 " + player.gold, x + 4, y + height - line, Graphics.TOP | Graphics.LEFT);
	}

	/** A frame round the row under the cursor: white when it can be bought, grey when not. */
	public void drawShopCursor() {
		int line = font.getHeight() + 4;
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(canBuy ? 0xFFFFFF : 0x808080);
		graphics.drawRect((240 - boxWidth + padding[0][colPad]) / 2 + 1,
				(320 - boxHeight + padding[0][rowPad]) / 2 + 2 + (selectedItem.cursor - scroll) * line,
				boxWidth - padding[0][colPad] - 3, line);
	}

	public void updateInput() {
		// Any of the low 28 action bits counts as a key pressed.
		keyPressed = input.isPressed(0xFFFFFFF);
	}

	/**
	 * In the shop: up and down move the cursor, left and right change the category, confirm buys
	 * (or tells the player there is not gold enough), the right soft key closes it and # asks for a
	 * save. Gives whether key was pressed.
	 */
	public boolean handleKey(int key) {
		if (engineState == SHOP && phase() == 1) {
			int rows = selectedItem.size();
			// The cursor wraps: at 0 of 5 rows, up gives 4. rows > 0 keeps % from dividing by
			// zero.
			if (input.isPressed(4 | 16384) && rows > 0)
				selectedItem.cursor = (selectedItem.cursor + rows - 1) % rows;
			else if (input.isPressed(256 | 131072) && rows > 0)
				selectedItem.cursor = (selectedItem.cursor + 1) % rows;
			else if (input.isPressed(16 | 32768 | 64 | 65536)) {
				// A step of 2 is one back in three: from category 0 it tries 2, then 1. The first
				// category available is taken, and with neither available the category stays.
				int step = input.isPressed(16 | 32768) ? 2 : 1;
				for (int i = 1; i < 3; i++) {
					int category = (selectedSlot + step * i) % 3;
					if (shopAvailable[category]) {
						selectedSlot = category;
						selectedItem = getShopItem(category, scriptAct.shop);
						break;
					}
				}
			} else if (input.isPressed(8192))
				scriptAct.phase = 2;
			else if (input.isPressed(2048))
				pendingSave = true;
			else if (input.isPressed(32 | 4096))
				buy();
			// The list scrolls up to the cursor, or down until the row below it fits the box.
			if (selectedItem.cursor < scroll)
				scroll = selectedItem.cursor;
			while ((selectedItem.cursor - scroll + 2) * (font.getHeight() + 4) >= boxHeight - padding[0][rowPad] - 5)
				scroll++;
		}
		// The pressed state of key is given whether or not the shop is open.
		return input.isPressed(key);
	}

	private int phase() {
		return scriptAct.phase;
	}

	/** Buys the row under the cursor: items (0..99) into the item table, equipment into items. */
	private void buy() {
		int[] row = shopRow();
		// Gold is checked before it is taken, so a purchase leaves at least 0; a price equal to
		// the gold is enough.
		if (!checkCanBuy()) {
			notice("金钱不足");
			return;
		}
		player.gold -= row[1];
		// Ids below 100 go to itemTable, the rest to items; a held id counts up and a new one
		// starts at 1.
		ObjectList held = row[0] < 100 ? itemTable : items;
		for (int i = 0; i < held.size(); i++)
			if (((int[]) held.get(i))[0] == row[0]) {
				((int[]) held.get(i))[1]++;
				return;
			}
		held.add(new int[] { row[0], 1 });
	}

	public static void closeShop() {
		engineState = returnState;
	}

	/**
	 * A loaded game's map: loaded afresh with its monsters, the player where the save left it.
	 */
	public static int loadSavedMap() {
		// loadScene keeps the monsters when the map name is unchanged, and currentMap is that name
		// here, so they are cleared first to load them afresh.
		instance.mapObjects.clear();
		instance.loadScene(currentMap);
		instance.nextScene = currentMap;
		// The saved position overrides the start tile that layer 4 gave the player.
		if (pendingActor != null)
			instance.player.setPosition(pendingActor.x, pendingActor.y);
		return instance.progress;
	}

	/** The engine's one-line notice. */
	public void notice(String text) {
		controller.showPopupText(text, 10, true);
		noticeShown = true;
	}
}
