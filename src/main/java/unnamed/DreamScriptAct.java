/*
 * Provides script commands and conditions that act on a DreamEngine instance and the engine's
 * static state: actor and position checks, item counts, scene changes, message boxes, a shop
 * window and a timed sequence. The shop and the sequence are stepped once per frame: openShop then
 * repeated updateShop calls advance phase, and startSequence then repeated runSequence calls
 * advance stage. Most actor lookups try the scene's actor list first and then the global sprite
 * list. The finished flag is shared: runSequence sets it, resetState clears it and isPendingFor
 * reads it.
 */
package unnamed;

import dream.DreamEngine;
import dream.ResourceTable;

public class DreamScriptAct {
DreamEngine act;

// for breaking loop
public boolean finished; 

// shop step and story sequence step
public int phase;	
public int stage;	
int[] region;		 
public int frames;  

public ObjectList shop;

/**
 * Three times the row padding of padding row 0, computed once when the object is built.
 */
int tileStep = 3 * DreamEngine.padding[0][DreamEngine.rowPad];	

public DreamScriptAct (DreamEngine act) {
	this.act = act;
}

public boolean isFromScene(String destiName) { return act.currentScene.equals(destiName);}

public boolean checkPosition(int x,int y) { return DreamEngine.map.checkPosition(x, y); }

public boolean checkPositionOf(String p1,int x,int y) { return DreamEngine.map.checkPositionOf(p1, x, y); }

/**
 * The box is inclusive on both ends, so x=5 and width=10 match actor.x from 5 through 15. Type 17
 * actors only count while the message box is open, and engine state 32 always yields false.
 */
public boolean isTouchingActor(int p1,int x,int y,int width,int height) {

	if (DreamEngine.engineState == 32) { return  false;}
	int index;
	if((index = DreamEngine.indexOfActor(act.actors, p1)) < 0) {
		if ((index = DreamEngine.indexOfActor(DreamEngine.sprites, p1)) < 0) { return false;}
		Actor actor = (Actor)DreamEngine.sprites.elementAt(index);
		if(	actor.x >= x && actor.x <= x+width     && 
			actor.y >= y && actor.y <= y+height) {
				if (actor.type == 17) {
					if (!act.isBoxOpen()) {
						return false;
					}
				}
				return true;
		}
	} else {
		Actor actor = (Actor)act.actors.elementAt(index);
		if(	actor.x >= x && actor.x <= x+width     && 
			actor.y >= y && actor.y <= y+height) {
				if (actor.type == 17) {
					if (!act.isBoxOpen()) {
						return false;
					}
				}
				return true;
		}
		
	}
	return false;
}

public boolean hasAtLeastActors(int count) {
	return DreamEngine.sprites.size() >= count;
}

public boolean hasActorOfKind(int actorKind) {
	for (int i = 0; i < DreamEngine.sprites.size(); i++) {
		if (((Actor)DreamEngine.sprites.elementAt(i)).kind == actorKind) { return true;}
	}
	return false;
}
	
/**
 * For ids 100 to 200 or -1, an items entry with at least amount returns true at once; otherwise
 * check keeps that entry's count and gains one for each hero slot holding the item. With a stored
 * count of 2, amount 3 and one matching slot, check reaches 3 and the result is true. For ids 0 to
 * 99 the first matching itemTable entry alone decides. Any other id prints a message and returns
 * false.
 */
public boolean hasItemCount(int itemID,int amount) {
	int check = 0;
	if ((itemID >= 100 && itemID <= 200) || (itemID == -1)) {
		for (int i = 0; i < DreamEngine.items.size(); i++) {
			if (((int[])DreamEngine.items.elementAt(i))[0] ==itemID) {
				if (((int[])DreamEngine.items.elementAt(i))[1] >= amount) { return true;}
				else { check = ((int[])DreamEngine.items.elementAt(i))[1]; }
			}
		}
		// also count the items carried by each hero
		for (int i = 0; i < DreamEngine.sprites.size(); i++) {
			for (int j = 0; j < ((Hero)DreamEngine.sprites.elementAt(i)).slots.length; j++) {
				if (((Hero)DreamEngine.sprites.elementAt(i)).slotItem(j) == itemID) {check++;}
			}
		}
		if (check >= amount) { return true;}			
	} else if (itemID >= 0 && itemID <= 99) {
		for (int i = 0; i < DreamEngine.itemTable.size(); i++) {
			if (((int[])DreamEngine.itemTable.elementAt(i))[0] == itemID ) {
				if (((int[])DreamEngine.itemTable.elementAt(i))[1] >= amount) { return true;}
				else { return false;}
			}
		}
	} else {
		System.out.println("Wrong in dreamScriptAct::ifHasItem()! your itemID exceed");
	}
	return false;
}

public boolean isActorFlagged(int p1) {
	// The scene's actor list first, then the global sprite list; an id in neither is not flagged.
	int index = act.findActorIndex(p1);
	if (index < 0) {
		return (index = DreamEngine.indexOfActor(DreamEngine.sprites, p1)) >= 0 && ((Actor)DreamEngine.sprites.elementAt(index)).flagged;
	}
	return ((Actor)act.actors.elementAt(index)).flagged;
}

public void resetSelection() {
	act.select(-1);
}

/**
 * True only once a sequence has finished and currentIndex equals p1.
 */
public boolean isPendingFor(int p1) {
	return act.currentIndex == p1 && finished;
}

public void resetState() {
	finished = false;
	act.resetState();
}

public boolean isActorAt(int id,int x,int y) {
	int index = act.findActorIndex(id);
	Actor actor = null;
	if (index < 0) {
		for (int i = 0; i < DreamEngine.sprites.size(); i++) {
			if (((Actor)DreamEngine.sprites.elementAt(i)).id == id) { actor = (Actor)DreamEngine.sprites.elementAt(i); }
		}
	} else {
		actor = (Actor)act.actors.elementAt(index);
	}
	// The row is compared with y - 1, so a script's y is one more than the stored row: an actor on
	// row 4 matches y = 5.
	return actor.position.getColumn() == x && actor.position.getRow() == y -1;
}

/**
 * The previous nextScene becomes currentScene before mapName is stored as the new target. A
 * transition starts, the scene timer is reset, the engine state is set to 10, and any playing
 * music is stopped.
 */
public void enterScene(String mapName) {
	act.sceneChanging = true;
	act.currentScene = act.nextScene;
	act.nextScene = mapName;
	act.startTransition(0, 0, 0, false);
	act.sceneTimer = 0;
	DreamEngine.engineState = 10;
	if (DreamEngine.musicPlaying) {
		act.music.stop(0);
		DreamEngine.musicPlaying = false;
	}
}

/**
 * Drops are reset before the save for mapName is loaded, and Progress.current takes the map
 * rebuilt from that save.
 */
public void loadGame(String mapName) {
	act.dropList = new ObjectList();
	DreamEngine.saveManager.load(mapName);
	DreamEngine.currentMap = mapName;
	Progress.current = DreamEngine.loadSavedMap();
	DreamEngine.pendingActor = null;
	System.gc();
}

/**
 * Calls nextLine lineCount + 1 times before printing the region text, and records region as the
 * current region.
 */
public void showMessage(String region) {
	for (int i = 0; i < DreamEngine.messageBox.lineCount ; i++) {
		TextPrinter.nextLine();
	}
	DreamEngine.currentRegion = region;
	TextPrinter.nextLine();
	TextPrinter.print(region);
}

public void setCursor(int index,int pos) {
	act.moveCursor(index, pos);
}

/**
 * The corners are normalised, so (10,20) and (4,8) give min (4,8) and max (10,20), while the
 * position is set to the first corner. Equal corners stop the actor with moveState 0, and any
 * other pair gives moveState 3. In the sprite fallback the last matching sprite wins, and an id
 * found in neither list changes nothing.
 */
public void setActorBounds(int id,int x1,int y1,int x2,int y2) {
	ObjectList list = act.actors;
	int index;
	if ((index = act.findActorIndex(id)) < 0) {
		// fall back to the global sprite list
		for (int i = 0; i < DreamEngine.sprites.size(); i++) {
		if (((Actor)DreamEngine.sprites.elementAt(i)).id == id) { 
			index = i;
			list = DreamEngine.sprites; 
		}
	}
		if (index < 0) {return ;}
	}
	Actor actor = (Actor)list.elementAt(index);
	actor.minX = x1 <= x2?x1:x2;
	actor.minY = y1 <= y2?y1:y2;
	actor.maxX = x1 >= x2?x1:x2;
	actor.maxY = y1 >= y2?y1:y2;
	actor.x = x1;
	actor.y = y1;
	if (x1 == x2 && y1 == y2) {
		actor.moveState = 0;
	} else {
		actor.moveState = 3;
		
	}
}

public void playAnimation(int id,int[][][] p2) {
	act.runAnimation(id,DreamEngine.currentRegion,p2);
}

public void loadMap(String mapName) {
	DreamEngine.loader.reset();
	act.loadScene(mapName);	
}

/**
 * Meant to be polled each frame: it steps the fader and returns false until the fader is finished,
 * then clears fadeTarget and returns true.
 */
public boolean updateFade() {
	if (DreamEngine.fader.isFinished()) {
		act.fadeTarget = null;
		return true;
	} else {
		DreamEngine.fader.step();
		return false;
	}
}

public void showBox(int row,int column,int height,int width) {
	 DreamEngine.messageBox.show(row, column, height, width);
}

public void clearBox() {
	DreamEngine.messageBox.textArea.clear();
}

public boolean isBoxOpen() {
	return DreamEngine.messageBox.isOpen();
}

/**
 * The shop id must parse as an int. Each of the three categories is marked available if it has
 * items, and the check flag makes the first available one the selected list. The UI images are
 * loaded, the shop is flagged open, and scroll and cursor start at 0.
 */
public void openShop(String shopID) {
	phase = 0;
	shop = DreamEngine.getShop(Integer.parseInt(shopID));
	act.setReturnState(DreamEngine.engineState);
	act.shopAvailable = new boolean[] {false,false,false};
	int check = 0;
	for (int i = 0; i < 3; i++) {
		if (DreamEngine.getShopItem(i, shop).size() != 0) {
			act.shopAvailable[i] = true;
		}
	}
	for (int i = 0; i < 3; i++) {
		if (act.shopAvailable[i] && check == 0) {
			act.selectedItem = DreamEngine.getShopItem(i, shop);
			check = 1;
			act.selectedSlot = i;
		}
	}
	if (check == 0) {
		System.out.println("Error in DreamScriptAct::openShopWindow() ! "+
						   "Do not find any item can be saled!! please check /script/shop.txt");
	}
	if (DreamEngine.shopNameImage == null) { DreamEngine.shopNameImage = Tools.loadImage("/UI/shop_name.png");}
	if (DreamEngine.uiImage == null) { DreamEngine.uiImage = Tools.loadImage("/UI/ui_2.png"); }
	act.shopFrame = Tools.loadImage("/UI/ui_5.png");
	act.shopOpen = true;
	DreamEngine.shopShown = true;
	DreamEngine.shopImage = Tools.loadImage("/UI/ui_1.png");
	act.scroll = 0;
	act.selectedItem.cursor = 0;
}

/**
 * Returns true when the shop is closed or once phase 2 has released its images. Phase 0 prepares
 * the shop once and moves on to phase 1, which redraws and takes input every frame; this method
 * never moves phase from 1 to 2.
 */
public boolean updateShop() {
	if (! act.shopOpen) { return true;}
	// A pending save is written only when the engine state is not 11, and is then cleared.
	if (act.pendingSave && DreamEngine.engineState != 11) { DreamEngine.saveManager.save(DreamEngine.saveSlot);act.pendingSave = false;}
	
	int shopWidth = DreamEngine.boxWidth;
	int shopHeight = DreamEngine.boxHeight;
	switch (phase) {
		case 0:
			phase++;
			act.prepareShop();
			break;
		case 1:
			act.canBuy = act.checkCanBuy();
			if ((act.mode == 0 || act.forceDraw)) {
				// The background is redrawn when nothing can be bought in mode 0, when the
				// selected list is empty, or when forceDraw is set.
				if (!(act.canBuy && act.mode == 0 && act.selectedItem != null) || 
						(act.selectedItem.size() == 0) || act.forceDraw) {
					// Centres the box on a 240 by 320 area, so a width of 200 gives x = 20.
					act.drawBackground((240-shopWidth)/2, (320-shopHeight)/2,shopWidth, shopHeight);
				}
			}

			act.drawShopList((240-shopWidth+DreamEngine.padding[0][DreamEngine.colPad])/2, (320-shopHeight+DreamEngine.padding[0][DreamEngine.rowPad])/2,
					shopWidth-DreamEngine.padding[0][DreamEngine.colPad],
					shopHeight-DreamEngine.padding[0][DreamEngine.rowPad]-DreamEngine.padding[DreamEngine.shadowRow][DreamEngine.rowPad]-5,
					act.shopIcon,act.selectedItem);
			DreamEngine.drawIcon(2,(240-DreamEngine.frameSizes[0][DreamEngine.colPad])/2,(320-shopHeight)/2-17, true);
			break;
		case 2:
			DreamEngine.shopNameImage = null;
			act.shopFrame = null;
			DreamEngine.closeShop();
			act.shopOpen = false;
			DreamEngine.shopShown = false;
			DreamEngine.shopImage = null;
			return true;
	}
	act.updateInput();
	if (act.keyPressed) {
		act.handleKey(DreamEngine.confirmKey);
	}
	if (phase == 1) {
		act.drawShopCursor();
	}
	return false;
}

public void startSequence(int[] p1) {
	region = p1;
	stage = 0;
	frames = 0;
	act.currentIndex = 1;
	act.sequenceIndex = 0;
}

/**
 * Stage 0 starts the sequence and stage 1 draws the box and resets frames. Stage 2 redraws on
 * request and waits until the animation, inset by the padding on each side, is done, counting
 * frames. Stage 3 idles one frame, and stage 4 sets finished and resets stage to 0. The returned
 * flag stays true until resetState clears it.
 */
public boolean runSequence() {		
	switch (stage) {
		case 0:
			stage++;
			act.playSequence(region);			
			break;
		case 1:
			stage++;
			frames = 0;
			act.drawBackground((240-DreamEngine.boxWidth)/2, (320-DreamEngine.boxHeight)/2, DreamEngine.boxWidth, DreamEngine.boxHeight);
			break;
		case 2:
			if (act.needsRedraw) {
				act.drawBackground((240-DreamEngine.boxWidth)/2, (320-DreamEngine.boxHeight)/2, DreamEngine.boxWidth, DreamEngine.boxHeight);	
				act.needsRedraw = false;
			} 
			if (act.isAnimationDone((240-DreamEngine.boxWidth+2*DreamEngine.padding[0][DreamEngine.colPad])/2, 
					(320-DreamEngine.boxHeight+2*DreamEngine.padding[0][DreamEngine.rowPad])/2, DreamEngine.boxWidth-2*DreamEngine.padding[0][DreamEngine.colPad], DreamEngine.boxHeight-2*DreamEngine.padding[0][DreamEngine.rowPad])) {					
				stage++;
			}
			frames++;				
			break;
 		case 3:
 			stage++;		
			break;
 		case 4:
 			finished = true;
 			stage = 0;
 			break;
	}
	return finished;
}

public void playSoundEffect(int index) {
	act.playSound(ResourceTable.sounds[index]);
	act.updateSound();
}

public boolean isFlagSet(int index) {
	return DreamEngine.isFlagSet(index);
}

/**
 * Sets the flag only when it is not already set.
 */
public void unlockIfNotSet(int index) {
	if(isFlagSet(index)) return;
	act.setFlag(index);
}

public boolean checkConfirm() {
	return act.handleKey(DreamEngine.confirmKey);
}

/**
 * p1 is ignored; every call just requests a redraw.
 */
public void requestRedraw(int p1) {
	act.redraw = true;
}

public void setBooleanFlag(String p1) {
	// Only the exact string "true" sets the flag, so "TRUE" clears it.
	DreamEngine.boolFlag = p1.equals("true");
}

public void setStatusText(String statusEffect) {
	DreamEngine.statusText = statusEffect;
}

public void setSlotEnabled(int p1,int p2) {
	// p1 is 1-based: p1 = 1 sets slotEnabled[0], and any nonzero p2 enables the slot.
	act.slotEnabled[p1 - 1] = p2 != 0;
}
		
}
