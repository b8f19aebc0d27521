/*
 * Turns a Hero into a drawn battle unit. Each render first applies the queued HP and MP changes to
 * the hero, then picks an idle, low-health or death animation from the hero's state, and last
 * draws the shadow, body, HP bar and damage, heal and mark markers. setAction maps an action code
 * to an animation number and hands it, with the current facing, to the Animation inherited from
 * Actor. offsetX and offsetY are shared: updateEffects counts them down as marker timers, and getX
 * and getY add them to the hero's position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Battler2 extends Actor {

    public Hero hero;
    public int pendingHeal;
    /**
     * Subtracted from hero.hp on the next render and then zeroed; if hp goes below zero it is set
     * to 0 and subState to 7.
     */
    public int pendingDamage;
    public int pendingMana;
    public int knockback;

    // The animation number this unit plays; it stands beside Actor's Animation.
    public int animation;
    public Actor owner;
    public int[][] slots;
    public int[][] parts;
    public boolean removed, dying, charging, guarding, marked, lowHp, canAttack;
    public int screenX, screenY, baseX, baseY;
    /**
     * pendingRecover and pendingMpGain are added, capped at maxHp and maxMp, and pendingMpLoss is
     * subtracted, floored at 0. A non-zero hitPower forces action 6 until reset clears it.
     */
    public int pendingRecover, pendingMpLoss, pendingMpGain, hitPower, action, subState;


    /**
     * owner starts as the hero itself. slots gets seven rows and parts six, all null until set,
     * and render nulls them again when the hero dies.
     */
    public Battler2(Painter ctx, Hero h) {
        super(ctx);
        this.hero = h;
        this.owner = h;
        this.active = true;
        this.slots = new int[7][];
        this.parts = new int[6][];
    }

    public final void render(Graphics g) {
        // A removed unit neither applies its queued changes nor draws.
        if (this.removed) return;
        int savedX = this.screenX;
        int savedY = this.screenY;

        // Example: hp 90, maxHp 100 and pendingRecover 25 give 115, which is capped to 100.
        if (this.pendingRecover > 0) {
            this.hero.hp += this.pendingRecover;
            this.pendingRecover = 0;
            if (this.hero.hp > this.hero.maxHp) this.hero.hp = this.hero.maxHp;
        }
        if (this.pendingMpLoss > 0) {
            this.hero.mp -= this.pendingMpLoss;
            this.pendingMpLoss = 0;
            if (this.hero.mp < 0) this.hero.mp = 0;
        }
        if (this.pendingMpLoss > 0) {
            this.hero.mp -= this.pendingMpLoss;
            this.pendingMpLoss = 0;
            if (this.hero.mp < 0) this.hero.mp = 0;
        }
        if (this.pendingMpGain > 0) {
            this.hero.mp += this.pendingMpGain;
            this.pendingMpGain = 0;
            if (this.hero.mp > this.hero.maxMp) this.hero.mp = this.hero.maxMp;
        }
        if (this.hitPower != 0) this.action = 6;
        // dying predicts whether the queued hit kills: hp 30 with hitPower 30 leaves 0, so dying
        // is true.
        if ((this.hero.hp - this.hitPower) <= 0) {
            this.dying = true;
        } else {
            this.dying = false;
        }

        // A frame that applies damage skips the branch below. Death and low-health handling
        // therefore run on the next render, once pendingDamage is zero.
        if (this.pendingDamage > 0) {
            this.hero.hp -= this.pendingDamage;
            this.pendingDamage = 0;
            if (this.hero.hp < 0) {
                this.hero.hp = 0;
                this.subState = 7;
            }
            if (this.hero.mp < 0) this.hero.mp = 0;
        } else {
            int activeIdx = 0;
            this.knockback = 0;
            this.pendingDamage = 0;
            // On death, action 8 plays animation 5, the status flags drop, zero offsets end any
            // markers, and every part and slot row is emptied.
            if (this.hero.hp <= 0) {
                this.setAction(8);
                this.subState = 7;
                this.charging = false;
                this.guarding = false;
                this.marked = false;
                this.offsetX = 0;
                this.offsetY = 0;
                for (activeIdx = 0; activeIdx < this.parts.length; ++activeIdx) {
                    this.parts[activeIdx] = null;
                }
                for (activeIdx = 0; activeIdx < this.slots.length; ++activeIdx) {
                    this.slots[activeIdx] = null;
                }
            }
            // Only an idle unit (action 0) has its animation swapped here, so a playing action is
            // not cut short. lowHp is still updated, and setAction(0) reads it later.
            if (this.hero.hp <= Painter.percentOf(this.hero.maxHp, 20)) {
                if (this.action == 0) {
                    if (this.phase == 2) {
                        this.setFacing((byte) 0);
                        this.setAnimation(0, (byte) 0);
                    } else {
                        this.setAnimation(4, (byte) 0);
                    }
                }
                this.lowHp = true;
            } else {
                if (this.action == 0) {
                    if (this.canAttack) {
                        this.setAnimation(3, (byte) 0);
                    } else {
                        this.setAnimation(0, (byte) 0);
                    }
                }
                this.lowHp = false;
            }
        }

        Painter.drawShadow(g, savedX, savedY);
        this.drawBody(g, savedX, savedY);
        // Runs before the marker checks, so a marker with offsetX 1 is counted down to 0 and is
        // not drawn this frame.
        this.updateEffects();
        if (this.action == 0) {
            Painter.drawHpBar(g, this);
        }
        // Markers show only in phase 0 or 1. marked lifts the damage and heal numbers by 30, and
        // the damage number rises 15 more while a heal shows, so the two stack.
        if (this.phase == 0 || this.phase == 1) {
            int off = 0;
            if (this.marked) off = 30;
            // markX is one fifth of the width of animation 0; a width of 40 gives 8.
            int markX = this.getSpriteWidth(0) / 5;
            if (this.offsetX > 0) {
                Painter.drawDamage(g, this.baseX + markX, -off + this.baseY - this.getSpriteHeight(0) - 10 - (this.offsetY > 0 ? 15 : 0));
            }
            if (this.offsetY > 0) {
                Painter.drawHeal(g, this.baseX + markX, -off + this.baseY - this.getSpriteHeight(0) - 10);
            }
            if (this.marked) {
                Painter.drawMark(g, this.baseX + markX, this.baseY - this.getSpriteHeight(0) - 10);
            }
        }
        if (this.hitPower != 0) {
            this.action = 6;
        }
        // dying is re-evaluated with the hp just updated; a dead unit (action 8) keeps the earlier
        // value.
        if (this.action != 8) {
            if (this.hero.hp - this.hitPower <= 0) {
                this.dying = true;
            } else {
                this.dying = false;
            }
        }
    }

    /**
     * Sets the action code and the animation it plays. Code 3 uses 7 instead of 1 when subState is
     * 4, and code 18 depends on hero.id. An unlisted code keeps the current animation number. The
     * result is always reapplied with the current facing.
     */
    public final void setAction(int act) {
        this.action = act;
        switch (act) {
            case 0:
                if (this.canAttack) {
                    this.animation = 3;
                } else if (this.lowHp) {
                    this.animation = 4;
                } else {
                    this.animation = 0;
                }
                break;
            case 3:
                this.animation = 1;
                if (this.subState == 4) {
                    this.animation = 7;
                }
                break;
            case 2:
                this.animation = 0;
                break;
            case 6:
                if (this.canAttack) {
                    this.animation = 3;
                } else {
                    this.animation = 0;
                }
                break;
            case 7:
                this.animation = 4;
                break;
            case 9:
                this.animation = 0;
                break;
            case 10:
                this.animation = 0;
                break;
            case 1:
                this.animation = 0;
                break;
            case 4:
                this.animation = 2;
                break;
            case 8:
                this.animation = 5;
                break;
            case 18:
                this.animation = this.hero.id == 1001 ? 8 : 0;
                break;
            case 11:
                this.animation = 0;
                break;
            default:
                break;
        }
        this.setAnimation(this.animation, this.getFacing());
    }

    @Override
    public final int getX() {
        return this.hero.x + this.offsetX;
    }

    @Override
    public final int getY() {
        return this.hero.y + this.offsetY;
    }

    /**
     * Gives the same sum as getX.
     */
    @Override
    public final int getAbsX() {
        return this.hero.x + this.offsetX;
    }

    /** Back to standing once a hit or an action has played. */
    public final void reset() {
        // A dead hero keeps its action, so the death animation is not replaced by standing.
        this.hitPower = 0;
        if (this.hero.hp > 0) this.setAction(0);
    }

    /**
     * Passes state to setAction as an action code.
     */
    public final void update(int state) {
        this.setAction(state);
    }

    public final void draw(Graphics g) {
        render(g);
    }

    private void setFacing(byte facing) {
        this.facing = facing;
    }

    /**
     * Goes through super.animation because this class's own animation field is an int that shadows
     * Actor's object.
     */
    private void setAnimation(int anim, byte facing) {
        super.animation.setFrame(anim, facing);
    }

    private byte getFacing() {
        return facing;
    }

    /**
     * Each call draws the current frame and then advances one, so every render steps the animation
     * once.
     */
    private void drawBody(Graphics g, int x, int y) {
        super.animation.draw(g, x, y);
        super.animation.advance();
    }

    /** Counts the damage and heal marks (offsetX, offsetY) down. */
    private void updateEffects() {
        if (this.offsetX > 0) this.offsetX--;
        if (this.offsetY > 0) this.offsetY--;
    }

    private int getSpriteWidth(int anim) {
        return super.animation.getWidth(anim);
    }

    private int getSpriteHeight(int anim) {
        return super.animation.getHeight(anim);
    }
}
