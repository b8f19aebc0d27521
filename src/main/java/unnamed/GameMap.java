/*
 * Loads a named tile map and its actors, then draws and updates one frame of the field view each
 * time draw is called. loadMap finds the map's row in DreamEngine.mapTable and hands off to
 * initMap. initMap builds the tile layers, one detector Character for each tile 1 or 2 on layer 2
 * (or reuses game.mapObjects), and arrow markers for tiles 10 to 14. The camera position and map
 * size live in static fields, so the static helpers and every instance share them. Map layer 1 and
 * actor boxes feed the collision checks isWalkable and canMove. loadMap must run before draw,
 * which reads objects, map and markers; release clears them.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import dream.DreamEngine;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap {
	public Resources map;
	private DreamEngine game;
	public Animator mapRecords;
	/**
	 * Layer indices passed to Resources.load; only row 0 is used.
	 */
	private static int[][] layers = { { 0, 1, 2, 3, 4, 5 } };
	public String mapName;
	public static String regionName;
	public static String backgroundFile = "b1.png";
	/**
	 * Static, like mapRows, so the static clampCol, clampRow and setPath can read the size of the
	 * map loaded last.
	 */
	private static int mapCols;
	private static int mapRows;
	public int pixelHeight, pixelWidth;
	/**
	 * Top-left of the view in map pixels; draw clamps it to the map and may shift it while
	 * shaking.
	 */
	public static int cameraX, cameraY;
	private static int viewWidth;
	private static int viewHeight;
	public Animator objects;
	private Animator markers;
	public Animation arrowAnim;
	private Animator tempObjects;
	private Random random;
	private int mapLayer;
	/**
	 * Number of kind 13 and 18 actors that draw moves to the front of the list each frame; they
	 * are drawn first, under everything else.
	 */
	private static int frontCount;
	private static int pickupCount;
	private int shakeStep;
	private int savedCameraX, savedCameraY;
	public boolean shakeSaved;
	public boolean shaking;
	private int shakeRangeX;
	private int shakeRangeY;
	private int shakeSteps;
	/**
	 * Alpha and RGB of the band drawn over the whole screen while showOverlay is set.
	 */
	public int overlayAlpha;
	public int overlayColor;
	public boolean showOverlay;
	private Animator clouds;
	private Image cloudImage;
	private Image cloudImageB;
	private int cloudCount;
	private boolean cloudsLeftToRight;
	private int cloudMinWait;
	private int cloudMaxWait;
	private int cloudTimer;

	/**
	 * Static and shared; setPath depends on it. initMap rebuilds it except in three listed
	 * regions, and release sets it to null.
	 */
	private static PathFinder pathFinder;

	/**
	 * Sets overlay and cloud defaults. mapRecords is created here only once, so spot records
	 * outlive later loadMap calls.
	 */
	public GameMap(DreamEngine engine) {
		overlayAlpha = 191;
		overlayColor = 13420243;
		mapLayer = 2;
		cloudCount = 10;
		cloudsLeftToRight = true;
		cloudMinWait = 10;
		cloudMaxWait = 20;
		game = engine;
		random = new Random(System.currentTimeMillis());
		mapRecords = new Animator();
	}

	private void addObject(Actor object) {
		objects.add(object);
	}

	/**
	 * Removes the actor from objects; returns early when the list is empty.
	 */
	public final void updateObject(Actor object) {
		if (objects.size() <= 0) {
			return;
		}

		objects.remove(object);
	}

	public static void setCameraX(int x) {
		cameraX = x;
	}

	public static void setCameraY(int y) {
		cameraY = y;
	}

	/**
	 * Pixel x to column, capped at the last column (mapCols 15, x 300 gives 18, capped to 14).
	 * Negative x is not raised to 0, and Java division truncates, so x -5 gives column 0.
	 */
	private static int clampCol(int x) {
		return x / 16 >= mapCols - 1 ? mapCols - 1 : x / 16;
	}

	private static int clampRow(int y) {
		return y / 16 >= mapRows - 1 ? mapRows - 1 : y / 16;
	}

	/**
	 * Returns the second column of the first table row whose key occurs in mapName past index 0,
	 * so a key at the very start does not match. Returns a fixed fallback name when no row
	 * matches.
	 */
	public final String findRegionName(String mapName) {
		for (var i = 0; i < DreamEngine.mapTable.length; ++i) {
			if (mapName.indexOf(DreamEngine.mapTable[i][0]) > 0)
				return DreamEngine.mapTable[i][1];
		}
		return "无名之地";
	}

	/**
	 * Pixel centre of a 16-pixel tile: column 3 gives 56.
	 */
	public static int tileCenterX(int col) {
		return col * 16 + 8;
	}

	public static int tileCenterY(int row) {
		return row * 16 + 8;
	}

	/**
	 * Centres the view on coordinate, then keeps it between 0 and mapSize - viewport. Viewport
	 * 240, map 480: coordinate 400 reaches 480 - 120 and gives 240; 200 gives 80; 50 gives -70,
	 * raised to 0. A map no larger than the view gives 0.
	 */
	private static int clampCamera(int viewport, int mapSize, int coordinate) {
		if (viewport < mapSize) {
			if (mapSize - (viewport >> 1) <= coordinate) {
				return mapSize - viewport;
			} else {
				coordinate -= viewport >> 1;
				return coordinate < 0 ? 0 : coordinate;
			}
		}
		return 0;
	}

	public final void loadMap(String mapName) {
		// The table is read once and kept in a static field for all later loads.
		if (DreamEngine.mapTable == null) {
			DreamEngine.mapTable = Tools.readStringTable("/script/map_des.txt");
		}

		var matchIndex = -1;
		for (var i = 0; i < DreamEngine.mapTable.length; ++i) {
			if (mapName.indexOf(DreamEngine.mapTable[i][0]) > 0) {
				matchIndex = i;
				break;
			}
		}

		// An unmatched name is only logged here.
		if (matchIndex == -1) {
			System.out.println("Error in MyMap::getMapNameIndex() ! do not find the map with name:" + mapName);
		}

		var row = matchIndex;
		var columns = DreamEngine.mapTable[row].length;

		// Columns from index 3 on are read as map/script pairs, and (columns - 4) / 2 pairs are
		// taken. With 8 columns there are two pairs: maps from columns 3 and 5, scripts from 4 and
		// 6.
		if (columns > 4) {
			var maps = new String[(columns - 4) / 2];
			var scripts = new String[(columns - 4) / 2];
			for (var i = 0; i < (columns - 4) / 2; ++i) {
				maps[i] = DreamEngine.mapTable[row][(i << 1) + 3];
				scripts[i] = DreamEngine.mapTable[row][i + i + 1 + 3];
			}
			initMap(mapName, 240, 320, maps, scripts);
		} else {
			initMap(mapName, 240, 320, null, null);
		}
	}

	/**
	 * Resets the per-map state (objects, tile layers, sizes, region) and then builds actors and
	 * markers from layer 2. The view is fixed at 240 by 320 pixels.
	 */
	private void initMap(String mapName, int width, int height, String[] maps, String[] scripts) {
		this.mapName = mapName;
		objects = new Animator();
		tempObjects = new Animator();
		map = new Resources(240, 320, 16, 16);
		map.load(mapName, layers[0]);
		viewWidth = 240;
		viewHeight = 320;
		// Grid size comes from layer 0; tiles are 16 pixels, hence the shifts by 4.
		mapCols = map.getColCount(0);
		mapRows = map.getRowCount(0);
		pixelHeight = mapRows << 4;
		pixelWidth = mapCols << 4;
		regionName = findRegionName(mapName);

		if (!regionName.equals("忘忧镇") && !regionName.equals("青城大厅") && !regionName.equals("华山大厅")) {
			// Row and column counts are cast to byte, so they must fit in a byte.
			pathFinder = new PathFinder((byte) mapRows, (byte) mapCols);
		}

		// In mode 2, clouds are started with random count and wait range, and weatherActive lets
		// draw paint and move them.
		if (DreamEngine.getMode() == 2) {
			DreamEngine.weatherActive = true;
			var amount = Tools.randomRange(3, 8);
			var waitRange = Tools.randomRange(10, 15);
			var mode = 6;
			this.initClouds(amount, true, mode, waitRange);
		} else {
			DreamEngine.weatherActive = false;
		}

		// Detectors are built only while game.mapObjects is empty. After that, the same objects
		// are copied into objects on each load.
		if (game.mapObjects.size() == 0) {
			var rowCount = this.map.getRowCount(mapLayer);
			var columnCount = this.map.getColCount(mapLayer);

			for (var y = 0; y < rowCount; ++y) {
				for (var x = 0; x < columnCount; ++x) {
					var tile = this.map.getTile(mapLayer, y, x);
					if (tile != 0) {
						// Tile 2 marks a one-time spot tracked per map in mapRecords; once its
						// slot is used, it is treated as tile 1. A new position takes the first
						// free slot, one holding (-1,-1).
						if (tile == 2) {
							var contains = false;
							NamedSlots entry;
							for (var j = 0; j < mapRecords.size(); ++j) {
								entry = (NamedSlots) mapRecords.get(j);
								if (entry.name.equals(this.mapName)) {
									contains = true;
									var contains1 = false;
									for (var k = 0; k < entry.slots.length; ++k) {
										if (entry.slots[k][0] == x && entry.slots[k][1] == y) {
											contains1 = true;
											if (entry.used[k])
												tile = 1;
										}
									}

									if (!contains1) {
										for (var k = 0; k < entry.slots.length; ++k) {
											if (entry.slots[k][0] == -1 && entry.slots[k][1] == -1) {
												entry.slots[k][0] = x;
												entry.slots[k][1] = y;
												entry.used[k] = false;
												break;
											}
										}
									}
								}
							}

							if (!contains) {
								entry = new NamedSlots(this.mapName);
								entry.slots[0][0] = x;
								entry.slots[0][1] = y;
								entry.used[0] = false;
								this.mapRecords.add(entry);
							}
						}

						if (tile == 1 || tile == 2) {
							// Detector id is -1 or -2. Its bounds reach two tiles each way in
							// pixels, since the minus binds before the shift: tile x 5 gives minX
							// 48, maxX 112, x 80.
							var detectorId = -tile;
							var lookAhead = 2;
							var detectorX = x;
							var detectorY = y;
							var detector = new Character(detectorId, 0);
							detector.minX = detectorX - lookAhead << 4;
							detector.maxX = detectorX + lookAhead << 4;
							detector.minY = detectorY - lookAhead << 4;
							detector.maxY = detectorY + lookAhead << 4;
							detector.x = detectorX << 4;
							detector.y = detectorY << 4;
							this.game.mapObjects.add(detector);
							this.objects.add(detector);
						}
					}
				}
			}

		} else {
			for (var i = 0; i < game.mapObjects.size(); ++i) {
				objects.add(game.mapObjects.get(i));
			}
		}

		// The arrow animation and the marker list are kept across loads until release nulls them.
		if (arrowAnim == null) {
			arrowAnim = new Animation(new Sprite("/npc/jiantou.j10"));
		}

		if (markers == null) {
			markers = new Animator();
		}

		var rowCount = map.getRowCount(mapLayer);
		var columnCount = map.getColCount(mapLayer);

		// Adds {animation, frame, x, y} markers. Tile 10 uses animation 0 at the tile's top
		// centre, 11 uses 3 at its bottom centre, 12 uses 2 at its right edge, 13 uses 1 at its
		// left edge, and 14 uses 0 at its top-right corner. Tile 11 at column 2, row 3 gives {3,
		// 0, 40, 64}.
		for (var y = 0; y < rowCount; ++y) {
			for (var x = 0; x < columnCount; ++x) {
				var tile = map.getTile(mapLayer, y, x);
				switch (tile) {
					case 10:
						markers.add(new int[] { 0, 0, (x << 4) + 8, y << 4 });
						break;
					case 11:
						markers.add(new int[] { 3, 0, (x << 4) + 8, y + 1 << 4 });
						break;
					case 12:
						markers.add(new int[] { 2, 0, (x << 4) + 16, (y << 4) + 8 });
						break;
					case 13:
						markers.add(new int[] { 1, 0, x << 4, (y << 4) + 8 });
						break;
					case 14:
						markers.add(new int[] { 0, 0, (x << 4) + 16, y << 4 });
				}
			}
		}

	}

	public final void release() {
		map.release();
		objects.clear();
		arrowAnim = null;
		markers = null;
		tempObjects.clear();
		tempObjects = null;
		// pathFinder is static, so this clears it for every GameMap.
		pathFinder = null;
		System.gc();
	}

	/**
	 * Whether the player stands on the tile at column x, row y.
	 */
	public final boolean checkPosition(int x, int y) {
		return game.player.getColumn() == x && game.player.getRow() == y;
	}

	/**
	 * Whether an actor of the map named name stands on the tile at column x, row y.
	 */
	public final boolean checkPositionOf(String name, int x, int y) {
		for (int i = 0; i < objects.size(); i++) {
			Actor actor = (Actor) objects.get(i);
			if (name.equals(actor.name) && actor.getColumn() == x && actor.getRow() == y)
				return true;
		}
		return false;
	}

	public final void addTrigger(Character trigger) {
		addObject(trigger);
	}

	public final void addEffect(Effect effect) {
		addObject(effect);
	}

	/**
	 * Horizontally the target is centred. Vertically the view centres on a point a quarter view
	 * above the target: y 400 on a 640-pixel map gives cameraY 160, with the target 240 pixels
	 * down the screen.
	 */
	public final void followTarget(Actor target) {
		cameraX = clampCamera(viewWidth, pixelWidth, target.x);
		cameraY = clampCamera(viewHeight, pixelHeight, target.y - viewHeight / 4);
	}

	public final void draw(Graphics g) {
		// When the map is smaller than the screen, the later checks against 0 win, so the camera
		// ends at 0.
		if (cameraX + 240 > pixelWidth) {
			cameraX = pixelWidth - 240;
		}

		if (cameraY + 320 > pixelHeight) {
			cameraY = pixelHeight - 320;
		}

		if (cameraX < 0) {
			cameraX = 0;
		}

		if (cameraY < 0) {
			cameraY = 0;
		}

		// Actors in state 11 are dropped from objects before this frame is drawn.
		for (var i = 0; i < objects.size(); ++i) {
			var object = (Actor) objects.get(i);
			if (object.state == 11) {
				updateObject(object);
			}
		}

		for (var i = 0; i < objects.size(); ++i) {
			((Actor) objects.get(i)).reset();
		}

		// This is the same list, not a copy, so the sort and the front moves below reorder objects
		// itself.
		var sortedObjects = objects;

		// Insertion sort by ascending y, so actors higher on screen are drawn first. A kind 507
		// actor counts as 15 pixels lower: at y 100 against another at y 110, 115 < 110 fails, so
		// it stays after the other and is drawn on top.
		for (int i = 1; i < sortedObjects.size(); ++i) {
			for (int j = i; j > 0; --j) {
				var previous = (Actor) sortedObjects.get(j);
				var current = (Actor) sortedObjects.get(j - 1);
				boolean swap;
				if (previous.kind == 507 && current.kind != 507) {
					swap = previous.y + 15 < current.y;
				} else if (current.kind == 507 && previous.kind != 507) {
					swap = previous.y < current.y + 15;
				} else {
					swap = previous.y < current.y;
				}

				if (!swap)
					break;

				var temp = (Actor) sortedObjects.get(j);
				sortedObjects.set(j, sortedObjects.get(j - 1));
				sortedObjects.set(j - 1, temp);
			}
		}

		frontCount = 0;
		pickupCount = 0;

		// Moving an actor from index i to 0 shifts the earlier ones right by one, so the next
		// index still holds an unvisited actor. Index 0 is not examined.
		for (var i = 1; i < sortedObjects.size(); ++i) {
			var actor = (Actor) sortedObjects.get(i);
			switch (actor.kind) {
				case 13:
				case 18:
					sortedObjects.remove(actor);
					sortedObjects.insert(0, actor);
					++frontCount;
					break;
				case 19:
					++pickupCount;
			}
		}

		// Clears the whole screen to black before the base map layers are drawn.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		this.map.draw(g, cameraX, cameraY);

		Actor other;
		// Each kind 18 actor gets animation state 1 when its 16x16 box above its feet overlaps the
		// 12x6 foot box of a kind 15, 16 or 17 actor, or of the player while not in a cutscene. A
		// kind 17 counts only at the exact same position, and it then becomes kind 16. A
		// non-overlapping candidate sets state 0, and the first hit breaks out.
		for (int i = 0; i < this.objects.size(); ++i) {
			var source = (Actor) this.objects.get(i);
			if (source.kind == 18) {
				for (int j = 0; j < this.objects.size(); ++j) {
					other = (Actor) this.objects.get(j);
					if (other.kind == 16 || other.kind == 17 || other.kind == 15
							|| (other.id == 1001 && !DreamEngine.inCutscene)) {
						if (Tools.rectsIntersect(source.x - 8, source.y - 16, 16, 16, other.x - 6, other.y - 6, 12, 6)) {
							if (other.kind == 17) {
								if (source.x == other.x && source.y == other.y) {
									other.kind = 16;
									source.animation.setState(1, 0, (byte) 0);
									break;
								}
							} else {
								source.animation.setState(1, 0, (byte) 0);
								break;
							}
						} else {
							source.animation.setState(0, 0, (byte) 0);
						}
					}
				}
			}
		}

		Actor current;
		Actor curr;

		for (int i = 0; i < frontCount; ++i) {
			curr = (Actor) sortedObjects.get(i);
			if (isOnScreen(curr.x, curr.y, 0, 0)) {
				curr.draw(g);
			}
		}

		g.setClip(0, 0, viewWidth, viewHeight);

		// Shadows go under every non-front actor except kind 19, ids 0 and 44, ids 900 to 1000,
		// and the player during cutscenes. The image is loaded on first use and centred 2 pixels
		// above the feet.
		for (int i = frontCount; i < this.objects.size(); ++i) {
			curr = (Actor) this.objects.get(i);
			if (isOnScreen(curr.x, curr.y, 0, 0) && curr.kind != 19
					&& (curr.id != 1001 || !DreamEngine.inCutscene)
					&& curr.id != 902 && curr.id != 0
					&& (curr.id < 900 || curr.id > 1000)
					&& curr.id != 44) {
				if (DreamEngine.shadowImage == null) {
					DreamEngine.shadowImage = Tools.loadImage("/UI/shadow_map.png");
				}

				Tools.drawImage(g, DreamEngine.shadowImage,
						curr.x - DreamEngine.shadowImage.getWidth() / 2 - cameraX,
						curr.y - DreamEngine.shadowImage.getHeight() / 2 - cameraY - 2);
			}
		}

		int roleIndex;
		int distance;
		int otherIndex;
		// Outside cutscenes, a map object within 32 pixels of the player that is still within 64
		// of the centre of its own bounds enters state 15 and is sent toward the player's tile.
		// Objects already in state 15 are updated once per frame.
		if (!DreamEngine.inCutscene) {
			for (roleIndex = 0; roleIndex < this.game.mapObjects.size(); ++roleIndex) {
				current = (Actor) this.game.mapObjects.get(roleIndex);
				distance = Tools.approxDistance(current.x, current.y, this.game.player.x, this.game.player.y);
				if (distance <= 32) {
					int otherDistance = Tools.approxDistance(current.x, current.y,
							(current.minX + current.maxX) / 2, (current.minY + current.maxY) / 2);
					if (otherDistance < 64) {
						current.state = 15;
						current.tileX = this.game.player.x / 16;
						current.tileY = this.game.player.y / 16;
						current.path = null;
						DreamEngine.moveActor(current, current.tileX, current.tileY, 3);
						continue;
					}
				}

				if (current.state == 15) {
					current.update(0);
				}
			}
		}

		// Layer 3 goes over shadows. The tint then fills the whole view, and layer 5 is skipped
		// while tinted.
		this.map.drawLayer(g, 3, 0, 0, cameraX, cameraY, viewWidth, viewHeight);
		if (DreamEngine.screenTinted) {
			g.setClip(0, 0, viewWidth, viewHeight);
			g.setColor(DreamEngine.tintColor);
			g.fillRect(0, 0, viewWidth, viewHeight);
		}

		if (this.markers != null) {
			// Marker arrays hold {animation, frame, x, y}. The frame advances only while the
			// marker is near the view, and goes back to 0 when it reaches the frame count.
			for (var i = 0; i < this.markers.size(); ++i) {
				// A marker is drawn only within 32 pixels outside the 240x320 view: x over -32 and
				// up to 272, y from -32 to 352.
				if (((int[]) this.markers.get(i))[2] - cameraX > -32
						&& ((int[]) this.markers.get(i))[2] - cameraX <= 272
						&& ((int[]) this.markers.get(i))[3] - cameraY >= -32
						&& ((int[]) this.markers.get(i))[3] - cameraY <= 352) {
					this.arrowAnim.draw(g, ((int[]) this.markers.get(i))[2] - cameraX,
							((int[]) this.markers.get(i))[3] - cameraY, ((int[]) this.markers.get(i))[0],
							((int[]) this.markers.get(i))[1]);
					++((int[]) this.markers.get(i))[1];
					if (((int[]) this.markers.get(i))[1] >= this.arrowAnim
							.getFrameCount(((int[]) this.markers.get(i))[0])) {
						((int[]) this.markers.get(i))[1] = 0;
					}
				}
			}
		}

		// The remaining actors are drawn in sorted order between layer 3 and layer 5. Kind 19
		// actors wait until after layer 5 so they stay on top of it.
		for (roleIndex = frontCount; roleIndex < this.objects.size(); ++roleIndex) {
			current = (Actor) this.objects.get(roleIndex);
			if (isOnScreen(current.x, current.y, 0, 0) && current.kind != 19
					&& (current.id != 1001 || !DreamEngine.inCutscene)) {
				current.draw(g);
			}
		}

		if (!DreamEngine.screenTinted) {
			this.map.drawLayer(g, 5, 0, 0, cameraX, cameraY, viewWidth, viewHeight);
		}

		for (roleIndex = frontCount; roleIndex < this.objects.size(); ++roleIndex) {
			current = (Actor) this.objects.get(roleIndex);
			if (isOnScreen(current.x, current.y, 0, 0) && current.kind == 19) {
				current.draw(g);
			}
		}

		// Picks the actor nearest the player, by objectDistance under 32, among ids 0 to 899 and
		// 1002 to 1999. Kinds 21 and 22 must also be under 16, and id 44 is never picked. With a
		// strict less-than, an earlier actor wins a tie. Example: an actor at 20 is picked, then a
		// kind 21 at 12 replaces it.
		if (DreamEngine.selectedSlot != 32 && this.game.actors != null && !this.game.paused
				&& !DreamEngine.inCutscene && !this.game.showingText && !this.game.showingMenu) {
			roleIndex = -1;
			distance = 32;

			for (otherIndex = 0; otherIndex < this.game.actors.size(); ++otherIndex) {
				if (((((Actor) this.game.actors.get(otherIndex)).id <= 899
						&& ((Actor) this.game.actors.get(otherIndex)).id >= 0)
						|| (((Actor) this.game.actors.get(otherIndex)).id <= 1999
								&& ((Actor) this.game.actors.get(otherIndex)).id >= 1001
								&& ((Actor) this.game.actors.get(otherIndex)).id != 1001))
						&& distance > objectDistance((Actor) this.game.actors.get(otherIndex), this.game.player)) {
					if (((Actor) this.game.actors.get(otherIndex)).kind == 21
							|| ((Actor) this.game.actors.get(otherIndex)).kind == 22) {
						if (objectDistance((Actor) this.game.actors.get(otherIndex), this.game.player) < 16) {
							distance = objectDistance((Actor) this.game.actors.get(otherIndex), this.game.player);
							roleIndex = otherIndex;
						}
					} else if (((Actor) this.game.actors.get(otherIndex)).id != 44) {
						distance = objectDistance((Actor) this.game.actors.get(otherIndex), this.game.player);
						roleIndex = otherIndex;
					}
				}
			}

			// The cursor sits 2 pixels above the chosen actor's sprite height. Only that actor is
			// left selected, and all are cleared when none qualifies.
			if (roleIndex != -1) {
				DreamEngine.cursor.draw(g, ((Actor) this.game.actors.get(roleIndex)).x - cameraX,
						((Actor) this.game.actors.get(roleIndex)).y - cameraY
								- ((Actor) this.game.actors.get(roleIndex)).animation
										.getHeight(((Actor) this.game.actors.get(roleIndex)).animFrame)
								- 2);
				DreamEngine.cursor.update();

				for (otherIndex = 0; otherIndex < this.game.actors.size(); ++otherIndex) {
					((Actor) this.game.actors.get(otherIndex)).selected = false;
				}

				((Actor) this.game.actors.get(roleIndex)).selected = true;
			} else {
				for (otherIndex = 0; otherIndex < this.game.actors.size(); ++otherIndex) {
					((Actor) this.game.actors.get(otherIndex)).selected = false;
				}
			}
		}

		// During a cutscene, the player with id 1001 is skipped above and drawn here, with its
		// shadow, over the map layers.
		if (this.game.player.id == 1001 && DreamEngine.inCutscene) {
			Tools.drawImage(g, DreamEngine.shadowImage,
					this.game.player.x - DreamEngine.shadowImage.getWidth() / 2 - cameraX,
					this.game.player.y - DreamEngine.shadowImage.getHeight() / 2 - cameraY);
			this.game.player.draw(g);
		}

		if (DreamEngine.weatherActive) {
			g.setClip(0, 0, viewWidth, viewHeight);
			g.setColor(16777215);

			// Each group holds four ints per cloud. Type 1 draws cloudImage and type 2 draws
			// cloudImageB, and each is drawn only while within its own size plus 15 pixels of the
			// view.
			for (var i = 0; i < this.clouds.size(); ++i) {
				if (this.cloudImage != null && this.cloudImageB != null) {
					for (var slot = 0; slot < ((int[]) this.clouds.get(i)).length / 4; ++slot) {
						var x = ((int[]) this.clouds.get(i))[slot << 2];
						var y = ((int[]) this.clouds.get(i))[(slot << 2) + 1];
						var type = ((int[]) this.clouds.get(i))[(slot << 2) + 2];
						if (type == 1 && isOnScreen(x, y, this.cloudImage.getWidth(), this.cloudImage.getHeight())) {
							Tools.drawImageRegion(g, this.cloudImage, x - cameraX, y - cameraY, 0, 0,
									this.cloudImage.getWidth(), this.cloudImage.getHeight());
						}

						if (type == 2 && isOnScreen(x, y, this.cloudImageB.getWidth(), this.cloudImageB.getHeight())) {
							Tools.drawImageRegion(g, this.cloudImageB, x - cameraX, y - cameraY, 0, 0,
									this.cloudImageB.getWidth(), this.cloudImageB.getHeight());
						}
					}
				}
			}
		}

		if (DreamEngine.weatherActive && !DreamEngine.cloudsPaused) {
			for (var i = 0; i < this.clouds.size(); ++i) {
				var part = (int[]) this.clouds.get(i);
				// With cloudsLeftToRight set, x shrinks by each cloud's speed, and the group is
				// dropped once every cloud is left of -40. Otherwise x grows, and the group is
				// dropped when its first cloud passes pixelWidth + 40. The index steps back after
				// a removal so no group is skipped.
				if (this.cloudsLeftToRight) {
					var offscreen = 0;

					for (var slot = 0; slot < part.length / 4; ++slot) {
						if (part[slot << 2] < -40) {
							++offscreen;
						}
					}

					if (offscreen >= part.length / 4) {
						this.clouds.removeAt(i);
						--i;
						continue;
					}
				} else if (part[0] > this.pixelWidth + 40) {
					this.clouds.removeAt(i);
					--i;
					continue;
				}

				for (var slot = 0; slot < part.length / 4; ++slot) {
					part[slot << 2] = this.cloudsLeftToRight ? part[slot << 2] - part[(slot << 2) + 3]
							: part[slot << 2] + part[(slot << 2) + 3];
				}
			}

			// Counts down once per frame. At 0 it adds an edge group if there are fewer than
			// cloudCount groups, then waits a random cloudMinWait to cloudMaxWait frames.
			if (this.cloudTimer > 0) {
				--this.cloudTimer;
			} else {
				if (this.clouds.size() < this.cloudCount) {
					this.clouds.add(createCloudGroup(true));
				}

				this.cloudTimer = Tools.randomRange(this.cloudMinWait, this.cloudMaxWait);
			}
		}

		// The shake runs after everything is drawn, so each offset shows on the next frame, after
		// that frame's top clamps. The camera saved on the first shaking frame is restored after
		// shakeSteps frames.
		if (shaking) {
			if (!this.shakeSaved) {
				this.savedCameraX = cameraX;
				this.savedCameraY = cameraY;
				this.shakeSaved = true;
			}

			if (this.shakeStep == this.shakeSteps) {
				this.shakeStep = 0;
				this.shaking = false;
				this.shakeSaved = false;
				cameraX = this.savedCameraX;
				cameraY = this.savedCameraY;
			} else {
				if (this.shakeRangeX != 0) {
					// The unsigned shift keeps the value non-negative, so the offset lies in
					// -range to +range: range 3 gives 0 to 6, minus 3.
					cameraX = this.savedCameraX
							+ ((this.random.nextInt() >>> 1) % (2 * this.shakeRangeX + 1) - this.shakeRangeX);
					if (cameraX < 0) {
						cameraX = 0;
					}
				}

				if (this.shakeRangeY != 0) {
					cameraY = this.savedCameraY
							+ ((this.random.nextInt() >>> 1) % (2 * this.shakeRangeY + 1) - this.shakeRangeY);
					if (cameraY < 0) {
						cameraY = 0;
					}
				}

				++this.shakeStep;
			}
		}

		if (showOverlay) {
			Tools.fillAlphaBand(g, 0, 0, 240, 320, overlayColor, overlayAlpha);
		}

		// The region label box is two half-height fills in two colours, the text near the box's
		// middle, then a frame. Its width is text width plus twice the padding plus two pixels per
		// character.
		DreamEngine.fillBox(2, 2,
				DreamEngine.font.stringWidth(regionName)
						+ (DreamEngine.fontPadding[DreamEngine.fontStyle][DreamEngine.fontSize] << 1)
						+ (regionName.length() << 1),
				(DreamEngine.font.getHeight() + 4) / 2, 11878656);
		DreamEngine.fillBox(2, (DreamEngine.font.getHeight() + 4) / 2 + 2,
				DreamEngine.font.stringWidth(regionName)
						+ (DreamEngine.fontPadding[DreamEngine.fontStyle][DreamEngine.fontSize] << 1)
						+ (regionName.length() << 1),
				(DreamEngine.font.getHeight() + 4) / 2, 9507840);
		this.game.drawText(
				DreamEngine.font.stringWidth(regionName) / 2
						+ DreamEngine.fontPadding[DreamEngine.fontStyle][DreamEngine.fontSize] + regionName.length()
						+ 1,
				DreamEngine.font.getHeight() / 2 + 4, regionName, 1);
		DreamEngine.drawFrame(2, 2,
				DreamEngine.font.stringWidth(regionName)
						+ (DreamEngine.fontPadding[DreamEngine.fontStyle][DreamEngine.fontSize] << 1)
						+ (regionName.length() << 1),
				DreamEngine.font.getHeight() + 4);
	}

	/**
	 * When either actor has id 18, the distance is scaled by 2/3 so it counts as nearer: 30
	 * becomes 20.
	 */
	private static int objectDistance(Actor a, Actor b) {
		return a.id != 18 && b.id != 18 ? Tools.approxDistance(a.x, a.y, b.x, b.y)
				: (Tools.approxDistance(a.x, a.y, b.x, b.y) << 1) / 3;
	}

	/**
	 * Treats a point as visible within 15 pixels outside the view, and the right and bottom limits
	 * grow by width and height. With cameraX 100, x 80 is off screen and x 90 is on.
	 */
	private static boolean isOnScreen(int x, int y, int width, int height) {
		boolean onScreen = true;
		if (x + width < cameraX - 15 || x > cameraX + viewWidth + width + 15 || y + height < cameraY - 15
				|| y > viewHeight + cameraY + height + 15) {
			onScreen = false;
		}

		return onScreen;
	}

	/**
	 * Only sets the parameters; draw saves the camera and steps the shake. A call during a shake
	 * keeps the saved camera and the current step.
	 */
	public final void shake(int rangeX, int rangeY, int steps) {
		shaking = true;
		shakeRangeX = rangeX;
		this.shakeRangeY = rangeY;
		this.shakeSteps = steps;
	}

	/**
	 * cloudMaxWait becomes cloudMinWait plus waitRange. Both image fields point at the one loaded
	 * image, and draw paints nothing while either is null. Between 0 and count groups start
	 * scattered over the map.
	 */
	private void initClouds(int count, boolean leftToRight, int mode, int waitRange) {
		cloudCount = count;
		cloudsLeftToRight = leftToRight;
		cloudMaxWait = cloudMinWait + waitRange;
		clouds = new Animator(cloudCount);

		try {
			cloudImage = Image.createImage("/yun.png");
			cloudImageB = cloudImage;
		} catch (IOException e) {
			e.printStackTrace();
		}

		var cloudsCount = Tools.randomRange(0, cloudCount);

		for (var index = 0; index < cloudsCount; ++index) {
			var cloud = createCloudGroup(false);
			clouds.add(cloud);
		}

	}

	// Each cloud in a group takes four ints: x, y, image type and speed.
	// New groups start at the map edge they drift in from, initial ones anywhere on the map.
	private int[] createCloudGroup(boolean atEdge) {
		var part = new int[4 * Tools.randomRange(2, 5)];
		for (var i = 0; i < part.length / 4; ++i) {
			if (i != 0) {
				// Later clouds sit right of the first by twice randomRange(30, 100). Each one's y
				// is the previous cloud's y plus a random multiple, from randomRange(-1, 2), of an
				// image height; the image is chosen by the first cloud's type.
				part[i << 2] = part[0] + (Tools.randomRange(30, 100) << 1);
				part[(i << 2) + 1] = part[(i << 2) - 3]
						+ (part[2] == 1 ? cloudImage.getHeight() : cloudImageB.getHeight()) * Tools.randomRange(-1, 2);
			} else if (atEdge) {
				part[0] = cloudsLeftToRight ? pixelWidth + 5 : -5 - cloudImage.getWidth();
				part[1] = Tools.randomRange(0, pixelHeight);
			} else {
				part[0] = Tools.randomRange(0, pixelWidth);
				part[1] = Tools.randomRange(0, pixelHeight);
			}

			if (Tools.randomRange(0, 100) < 50) {
				part[(i << 2) + 2] = 1;
			} else {
				part[(i << 2) + 2] = 2;
			}

			if (i == 0) {
				// The first cloud gets speed 1 or 3, and the others copy it so the group moves as
				// one.
				part[(i << 2) + 3] = Tools.randomRange(1, 2) == 1 ? 1 : 3;
			} else {
				part[(i << 2) + 3] = part[3];
			}
		}
		return part;
	}

	public static void setPath(Actor actor, int targetX, int targetY, int direction) {
		// Start row and column come from the actor's pixel position, capped to the grid; 16 is
		// passed as the last argument.
		actor.path = pathFinder.findPath(clampRow(actor.y), clampCol(actor.x), targetX, targetY, 16);
	}

	public final boolean isWalkable(int x, int y) {
		// Out-of-grid tiles and layer-1 tiles equal to 1 are unwalkable. After that, only actors
		// near the view are checked.
		if (x >= 0 && y >= 0 && y < this.map.getRowCount(1) && x < this.map.getColCount(1)) {
			if (this.map.getTile(1, y, x) == 1) {
				return false;
			}

			for (var i = 0; i < this.objects.size(); ++i) {
				var actor = (Actor) this.objects.get(i);
				if (isOnScreen(actor.x, actor.y, 0, 0)) {
					// The tile's centre; only actors at most 12 pixels left of it and at most 6
					// above it pass the first test.
					var checkX = (x << 4) + 8;
					var checkY = (y << 4) + 8;
					if (checkX - actor.x <= 12 && checkY - actor.y <= 6) {
						// A kind 20 actor blocks any tile whose centre is within 16 pixels of it
						// on both axes.
						if (actor.kind == 20) {
							if (Math.abs(checkX - actor.x) < 16 && Math.abs(checkY - actor.y) < 16) {
								return false;
							}
						}

						// A nearby actor with no animation has no blocking parts; later actors are
						// still checked.
						if (actor.animation == null) {
							continue;
						}

						// Animation entries whose field 1 is 10 are blocking boxes. Fields 2 and 3
						// are offsets from the actor, fields 4 and 5 are size, and each is tested
						// against a 12x6 box at the tile centre.
						if (actor.animation.getCount() > 0) {
							for (var attrIndex = 0; attrIndex < actor.animation.getCount(); ++attrIndex) {
								if (actor.animation.getField(attrIndex, (byte) 1) == 10) {
									var rectX = actor.x + actor.animation.getField(attrIndex, (byte) 2);
									var rectY = actor.y + actor.animation.getField(attrIndex, (byte) 3);
									var rectWidth = actor.animation.getField(attrIndex, (byte) 4);
									var rectHeight = actor.animation.getField(attrIndex, (byte) 5);
									if (Tools.rectsIntersect(checkX, checkY, 12, 6, rectX, rectY, rectWidth,
											rectHeight)) {
										return false;
									}
								}
							}
						}
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Directions 0 to 3 move down, left, right and up. The 12-wide foot box is tested at two
	 * corners: left and right ends for vertical moves, rows y and y - 6 for horizontal ones. Both
	 * tiles must be 0 on layer 1. Truncating division maps x -5 to column 0, so the sign checks
	 * catch only positions below -15.
	 */
	public final boolean canMove(Actor actor, int distance, int direction, int speedX, int speedY) {
		int nextAnchorX = 0;
		int nextAnchorY = 0;
		int nextAnchorRow = 0;
		int nextAnchorColumn = 0;
		int nextOppositeRow = 0;
		int nextOppositeColumn = 0;

		switch (direction) {
			case 0:
				nextAnchorX = actor.x - 6;
				nextAnchorY = actor.y + distance;
				nextAnchorRow = clampRow(nextAnchorY);
				nextAnchorColumn = clampCol(nextAnchorX);
				nextOppositeRow = clampRow(nextAnchorY);
				nextOppositeColumn = clampCol(nextAnchorX + 12);
				break;
			case 1:
				nextAnchorX = actor.x - 6 - distance;
				nextAnchorY = actor.y;
				nextAnchorRow = clampRow(nextAnchorY);
				nextAnchorColumn = clampCol(nextAnchorX);
				nextOppositeRow = clampRow(nextAnchorY - 6);
				nextOppositeColumn = clampCol(nextAnchorX);
				break;
			case 2:
				nextAnchorX = actor.x + 6 + distance;
				nextAnchorY = actor.y;
				nextAnchorRow = clampRow(nextAnchorY);
				nextAnchorColumn = clampCol(nextAnchorX);
				nextOppositeRow = clampRow(nextAnchorY - 6);
				nextOppositeColumn = clampCol(nextAnchorX);
				break;
			case 3:
				nextAnchorX = actor.x - 6;
				nextAnchorY = actor.y - 6 - distance;
				nextAnchorRow = clampRow(nextAnchorY);
				nextAnchorColumn = clampCol(nextAnchorX);
				nextOppositeRow = clampRow(nextAnchorY);
				nextOppositeColumn = clampCol(nextAnchorX + 12);
		}

		if (nextAnchorColumn >= 0 && nextOppositeColumn >= 0 && nextAnchorRow >= 0 && nextOppositeRow >= 0) {
			if (this.map.getTile(1, nextAnchorRow, nextAnchorColumn) == 0
					&& this.map.getTile(1, nextOppositeRow, nextOppositeColumn) == 0) {
				boolean blocked = false;
				Actor other;

				for (int i = 0; i < this.objects.size(); ++i) {
					// the door check below moves the test box for that door alone
					int checkX = nextAnchorX;
					int checkY = nextAnchorY;
					// Kinds 16 and 20 block when the 12x6 box at the anchor overlaps their 16x17
					// box above their feet.
					if (((other = (Actor) this.objects.get(i)).kind == 16 || other.kind == 20)
							&& Tools.rectsIntersect(checkX, checkY, 12, 6, other.x - 8, other.y - 16, 16, 17)) {
						blocked = true;
						break;
					}

					// For kinds 21 and 22, the test box is the actor's foot box shifted 6 pixels
					// along its facing, not along direction, against a 16x16 box above the door's
					// feet.
					if (other.kind == 21 || other.kind == 22) {
						int doorX = other.x - 8;
						int doorY = other.y - 16;
						int doorWidth = 16;
						int doorHeight = 16;
						int actorX = actor.x - 6;
						int actorY = actor.y - 6;
						switch (actor.facing) {
							case 0:
								checkX = actorX;
								checkY = actorY + 6;
								break;
							case 1:
								checkX = actorX - 6;
								checkY = actorY;
								break;
							case 2:
								checkX = actorX + 6;
								checkY = actorY;
								break;
							case 3:
								checkX = actorX;
								checkY = actorY - 6;
								break;
							default:
								break;
						}

						if (Tools.rectsIntersect(checkX, checkY, 12, 6, doorX, doorY, doorWidth, doorHeight)) {
							blocked = true;
							break;
						}
					}
				}

				return !blocked;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
