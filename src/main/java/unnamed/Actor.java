/*
 * Holds the state an actor in the game shares as public fields: combat stats, sprite and animation
 * data, and the walking and script state of a map actor. Other code reads and writes these fields
 * directly. Subclasses supply reset, update and draw. initialize sets the type from its first
 * parameter, runs the onInit hook, and then sets the stance, the idle animator and lastAction. The
 * position is kept in pixels, and the tile column and row come from dividing it by 16.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {

    public static int count = 0;
    public int lastAction;
    public int type;
    public int frameIndex;
    public int frameCount;
    public int speed;
    public int phase;
    public int level;
    public byte direction;
    public int x;
    public int y;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int attack;
    public int defense;
    public int agility;
    public String label;
    public int dirX;
    public int dirY;
    public int[] stats;
    public int turn;
    public int delay;
    public Animation animation;
    public Animator animator;

    public short flags = 0;
    public String name;
    public int[][][] frameData;
    public int timer;
    public boolean visible;
    public boolean active;
    public int cooldown;
    public int range;
    public int power;
    public int cost;
    public byte mode;

    public Animator idleAnimator;

    public int exp;
    public int gold;

    public int spriteX;
    public int spriteY;
    public int spriteW;
    public int spriteH;
    public int offsetX;
    public int offsetY;

    public int tick;

    public byte stance;

    public byte facing;

    // Map actor: identity, tile, wander box, walking and script state.
    public int id;
    public int kind;
    public int npcId;
    public int actorType;
    public int status;
    public int state;
    public int tileX;
    public int tileY;
    public ItemList path;
    public boolean selected;
    public boolean flagged;
    public int moveState;
    public int animFrame;
    public int frame;
    public int baseFrame;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int moveSpeed;
    public int startX;
    public int startY;
    public int targetX;
    public int targetY;
    public int stepCount;
    public int step;
    public int arrived;
    public int actionArg;
    public int actionTimer;
    /**
     * The actor's tile, read through getColumn and getRow.
     */
    public final Actor position = this;
    public Painter painter;

    public Actor() {
    }

    public Actor(Painter painter) {
        this.painter = painter;
    }

    /**
     * Only params[0] is read, so the array needs at least one element. onInit runs before stance,
     * idleAnimator and lastAction are assigned, so any value a subclass gives those three in
     * onInit is overwritten here.
     */
    public final void initialize(short[] params) {
        this.type = params[0];

        onInit();

        stance = 7; // initial stance

        this.idleAnimator = new Animator();
        lastAction = -1;
    }

    /**
     * Both values pass through a short cast, so anything outside -32768..32767 wraps around. For
     * example, 40000 is stored as -25536.
     */
    public final void setPosition(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    /**
     * Places the actor on the centre of the tile at column col, row row.
     */
    public final void setLocation(int col, int row) {
        setPosition(GameMap.tileCenterX(col), GameMap.tileCenterY(row));
    }

    /**
     * Integer division by 16 pixels per tile: x = 37 gives column 2. Java division truncates
     * toward zero, so x from -15 to -1 also gives column 0.
     */
    public final int getColumn() {
        return x / 16;
    }

    public final int getRow() {
        return y / 16;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Returns the same value as getX. Neither method is final, so a subclass can override each one
     * on its own.
     */
    public int getAbsX() {
        return x;
    }

    /**
     * Hook for subclasses, empty here. initialize calls it once type is set.
     */
    public void onInit() {
    }

    public abstract void reset();

    public abstract void update(int deltaTime);

    public abstract void draw(Graphics g);
}
