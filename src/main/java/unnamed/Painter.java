package unnamed;

import dream.DreamEngine;
import javax.microedition.lcdui.Graphics;

/**
 * The battle: the party's Battler2 units against the monsters' Battlers, the turn menu, and the
 * static draws the units call.
 */
public final class Painter {
	public static boolean visible;
	public static boolean active;
	public static int flipOffset;
	public boolean needsRedraw;
	public boolean autoBattle;
	private final DreamEngine engine;

	public Painter(DreamEngine engine) {
		this.engine = engine;
	}

	public static int percentOf(int value, int percent) {
		return value * percent / 100;
	}

	public static void drawShadow(Graphics g, int x, int y) {
		// TODO #7
	}

	public static void drawBar(Graphics g, int x, int y, int width, int filled, int height, int back, int fill, int frame) {
		// TODO #7
	}

	public static void drawBattler(Graphics g, Battler unit) {
		// TODO #7
	}

	public static void drawActor(Graphics g, Battler2 unit) {
		// TODO #7
	}

	public static void drawPoison(Graphics g, int x, int y) {
		// TODO #7
	}

	public static void drawStun(Graphics g, int x, int y) {
		// TODO #7
	}

	public static void drawTarget(Graphics g, int x, int y) {
		// TODO #7
	}

	public static void drawDamage(Graphics g, int x, int y) {
		// TODO #7
	}

	public static void drawHeal(Graphics g, int x, int y) {
		// TODO #7
	}

	public static void drawMark(Graphics g, int x, int y) {
		// TODO #7
	}

	public final void setResult(Battler unit, int result) {
		// TODO #7
	}

	public static void removeEffect(int id) {
		// TODO #7
	}

	public static boolean containsKey(int id) {
		return true; // TODO #7
	}

	public static boolean matchesId(int id) {
		return true; // TODO #7
	}

	public final void begin(int playerId) {
		// TODO #7
	}

	public final void setActiveUnit(int a, int b, int c, int d, int e, int f) {
		// TODO #7
	}

	public final boolean canAct() {
		return true; // TODO #7
	}

	public final void startAction(int a, int b) {
		// TODO #7
	}

	public final boolean canPlayTurn() {
		return true; // TODO #7
	}

	public final void setOffsets(int a, int b, int c) {
		// TODO #7
	}

	public final boolean showHud() {
		return true; // TODO #7
	}

	public final void focusItem(int id) {
		// TODO #7
	}

	public final void setupLevel(int a, int b, int c) {
		// TODO #7
	}

	public final boolean showMenu() {
		return true; // TODO #7
	}

	public final void moveUnit(int unit, int x, int y) {
		// TODO #7
	}

	public final boolean isRunning() {
		return true; // TODO #7
	}

	public final void updateSlot(int a, int b, int c) {
		// TODO #7
	}

	public final boolean isBattleOver() {
		return true; // TODO #7
	}

	public final void setSlotLayout(int a, int b) {
		// TODO #7
	}

	public final boolean hasWon() {
		return true; // TODO #7
	}
}
