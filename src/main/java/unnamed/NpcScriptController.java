/*
 * Runs scripted scene commands against the engine: camera moves, NPC lookup and changes, emotes,
 * floating text, popups, dialogue, overlays, fades and battle hooks. Most commands come in pairs.
 * A start method records its request in fields or queues, and a matching is... method is called
 * once per frame to advance and draw that request and report when it ends. NPC commands look for
 * the id in the engine's npc list first and then in DreamEngine.teamList. The bubbles array is
 * shared: floatText picks any free slot, and dialogue always draws slot 1. Queues and sprites are
 * created lazily, so showEmote, floatText, startWait and startTalk must each run before their
 * polling method.
 */
package unnamed;

import dream.DreamEngine;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcScriptController implements GameHooks {
    /**
     * Same list object as engine.npcs, taken in the constructor; it is searched by npcId before
     * the team list.
     */
    public Animator        npcList            ;
    private GameMap        map                ;
    /**
     * Sizes the bubbles array and bounds the slot search in floatText.
     */
    public int             slotCount           = 2;
    public BubbleText[]    bubbles            ;
    /**
     * Bubble frame that dialogue is drawing now, counted from 1 up to frameCount, which is the
     * value layoutBubble returned for the current text.
     */
    private int            frameIndex         ;
    private int            frameCount         ;
    DreamEngine            engine             ;
    /**
     * Set by scrollCamera and cleared by isScrollDone; while it is set, new scrollCamera calls
     * only clear the selected actor.
     */
    private boolean        isScrolling        ;
    private int            scrollTargetX      ;
    private int            scrollTargetY      ;
    private int            scrollStartX       ;
    private int            scrollStartY       ;
    private int            scrollSteps        ;
    private int            scrollStep         ;
    private int            scrollSpeed        ;
    /**
     * Pending emotes as int[6]: npcId, face, duration, elapsed frames, list index, and list flag
     * (0 for npcList, 1 for teamList).
     */
    public Animator        popupQueue         ;
    public Animation       faceAnim           ;
    public int             actionId            ;
    public int[]           actionData          ;
    public int[]           actionExtra         ;
    /**
     * Combined with Painter.visible by isBattleOpen.
     */
    public boolean         ready              ;
    public boolean         actionDone         ;
    /**
     * With finishNotified, makes isBattleBegun report true once per beginBattle.
     */
    public boolean         actionFinished     ;
    private boolean        finishNotified     ;
    /**
     * Countdown entries of {id, remaining calls}, used by startWait and isWaitOver.
     */
    private Animator       waitCounts         ;
    /**
     * Popup phase in isPopupClosed: 0 grows the box, 1 shows the content, 2 closes it and resets
     * the fields.
     */
    private int            popupState         ;
    private int            popupFrames        ;
    private int            popupAutoClose      ;
    private int            popupHeight        ;
    private int            popupWidth          = DreamEngine.baseWidth + 2 * DreamEngine.sizes[0][DreamEngine.padXIndex];
    /**
     * Number of growth steps before the popup reaches full size.
     */
    private int            popupSteps          = 3;
    private int            popupStep          ;
    private int            popupFaceSize      ;
    private boolean        popupIsFace        ;
    private boolean        popupActive        ;
    /**
     * Frames spent in phase 1; the confirm key is accepted only once this exceeds 4.
     */
    private int            popupTicks         ;
    private Animator       popupLines         ;
    private boolean        talkStarted        ;
    /**
     * Script row whose text id fills the dialogue bubble; it moves only on rows of type 0 or 1.
     */
    private int            faceIndex        ;
    /**
     * Script row whose speaker name and face are shown.
     */
    private int            lineIndex       ;
    /**
     * Each row holds a speaker text id at [0], a row type from 0 to 3 at [1], and a text id at
     * [2].
     */
    private int[][]        talkScript         ;
    private int            nameX              ;
    private int            talkBoxHeight      ;
    private int            talkBoxTop         ;
    private int            talkPadding        ;
    private int            talkPanelHeight    ;
    private Image          faceImage          ;
    private Animation      continueAnim       ;
    private String         talkName           ;
    /**
     * Dialogue phase: -1 is idle, 0 lays out a new bubble, 1 types in, 2 shows and waits for the
     * confirm key, 4 ends on the next call.
     */
    private int            talkState          ;
    private int            typeFrames          = 2;
    private int            typeCounter         ;
    private int            faceX              ;
    private int            faceY              ;
    private boolean        lineTyped          ;
    /**
     * Cooldown in frames after a confirm press; it drops by one on each isTalkDone call and must
     * be below zero before another press counts.
     */
    private int            talkWait           ;
    /**
     * Colour handed to new floating text, and also the overlay colour that fadeScene saves and
     * isFadeDone applies again.
     */
    private int            textColor           = 0xFFFFFF;
    /**
     * Floating text entries as int[8]: slot, text id, start x, start y, end x, end y, total
     * frames, elapsed frames.
     */
    private Animator       floatingWords      ;
    /**
     * Set by fadeScene; when it is 0, isFadeDone puts the saved overlay back once the scene change
     * is finished.
     */
    private int            pendingAction      ;

    /**
     * The talk box is three font lines plus 6 pixels. For example, a 16-pixel font gives 54, and
     * with padding 20 the panel is 74 pixels tall.
     */
    public NpcScriptController(DreamEngine engine) {
        this.talkBoxHeight    = 3 * DreamEngine.font.getHeight() + 6;
        this.talkBoxTop       = 222;
        this.talkPadding      = 20;
        this.talkPanelHeight  = talkPadding + talkBoxHeight;
        this.engine           = engine;
        this.npcList          = this.engine.npcs;
        this.map              = DreamEngine.map;
        // One BubbleText is created for each slot, so a slot index below slotCount always has a
        // bubble.
        bubbles               = new BubbleText[slotCount];
        for (int i = 0; i < slotCount; i++)
            bubbles[i] = new BubbleText(DreamEngine.font.getHeight());
    }

    // 镜头跟随指定编号的角色
    public final void followNpc(int idx) {
        // When the engine reports no npc index, the search falls back to the team list, where the
        // first member with this id is used.
        int i = engine.findNpcIndex(idx);
        if (i < 0) {
            Animator teamList = DreamEngine.teamList;
            boolean b = false;
            for (int j = 0; j < teamList.size(); j++)
                if (((Actor)teamList.get(j)).npcId == idx) {
                    map.followTarget((Actor)teamList.get(j));
                    engine.selectedActor  = (Actor)teamList.get(j);
                    b       = true;
                    break;
                }
            // If neither list holds the id, the camera and the selected actor are left as they
            // were.
            if (!b) return;
        } else {
            map.followTarget((Actor)npcList.get(i));
            engine.selectedActor   = (Actor)npcList.get(i);
        }
    }

    // 镜头立即移动到以指定坐标为中心的位置
    public final void centerCamera(int tx, int ty) {
        // 120 and 160 are half of the 240x320 screen, so the point ends up in the middle. For
        // example, tx 50 gives -70, which is clamped to 0.
        int cx = tx - 120;
        int cy = ty - 160;
        // The right edge is clamped before the left, so a map narrower than 240 still ends at
        // camera x 0.
        if (cx >= map.pixelWidth - 240)
            cx   = map.pixelWidth - 240;
        if (cx < 0) cx        = 0;
        if (cy >= map.pixelHeight - 320)
            cy    = map.pixelHeight - 320;
        if (cy < 0) cy        = 0;
        GameMap.setCameraX(cx);
        GameMap.setCameraY(cy);
        // Clears the actor that followNpc selected, so the camera is not pulled back to it.
        engine.selectedActor   = null;
    }

    // 启动镜头平滑移动到目标坐标
    public final void scrollCamera(int tx, int ty, int speed) {
        // The selection is cleared even when a scroll is already running and this request is
        // dropped.
        engine.selectedActor   = null;
        if (isScrolling) return;
        this.scrollStep       = 0;
        // Uses the same clamping as centerCamera, so the camera never shows past the map edge. For
        // example, with a 480-wide map and tx 400, tx >= 360 gives target x 240. Maps smaller than
        // the 240x320 screen are not clamped, and their targets can go negative.
        if (map.pixelWidth >= 240 && map.pixelHeight >= 320) {
            if (tx >= map.pixelWidth - 120)
                this.scrollTargetX    = map.pixelWidth - 240;
            else if (tx <= 120) this.scrollTargetX    = 0;
            else this.scrollTargetX    = tx - 120;
            if (ty >= map.pixelHeight - 160)
                this.scrollTargetY    = map.pixelHeight - 320;
            else if (ty <= 160) this.scrollTargetY    = 0;
            else this.scrollTargetY    = ty - 160;
        } else {
            this.scrollTargetX    = tx - 120;
            this.scrollTargetY    = ty - 160;
        }
        // scrollSteps is an approximate distance from the current camera; isScrollDone divides by
        // it to place each step along a straight line.
        this.scrollSteps      = Tools.approxDistance(scrollTargetX, scrollTargetY, GameMap.cameraX, GameMap.cameraY);
        // The start point is fixed here; each frame is interpolated from it rather than from the
        // last position.
        this.scrollStartX     = GameMap.cameraX;
        this.scrollStartY     = GameMap.cameraY;
        this.isScrolling      = true;
        this.scrollSpeed      = speed;
    }

    // 推进镜头平滑移动一帧，到达目标返回 true
    public final boolean isScrollDone() {
        // Keeps stepping while either axis is more than one speed unit from the target and the
        // step bound is not passed. The bound divides by scrollSpeed, so the speed passed to
        // scrollCamera must be above zero.
        if ((Math.abs(GameMap.cameraX - scrollTargetX) > scrollSpeed ||
             Math.abs(GameMap.cameraY - scrollTargetY) > scrollSpeed) &&
            scrollStep <= scrollSteps / scrollSpeed) {
            // For example, with start 0, target 100, scrollSteps 100 and speed 4, step 10 puts the
            // camera at 0 + 100*10*4/100 = 40, about speed pixels per call.
            GameMap.cameraX   = scrollStartX + (scrollTargetX - scrollStartX) * scrollStep * scrollSpeed / scrollSteps;
            GameMap.cameraY   = scrollStartY + (scrollTargetY - scrollStartY) * scrollStep * scrollSpeed / scrollSteps;
            scrollStep++;
            return false;
        } else {
            // Snaps to the exact target, so integer rounding never leaves the camera short of it.
            // It also clears the scroll so a new scrollCamera is accepted.
            GameMap.cameraX   = scrollTargetX;
            GameMap.cameraY   = scrollTargetY;
            scrollStep        = 0;
            isScrolling       = false;
            return true;
        }
    }

    // 让地图播放抖动效果
    public final void shakeMap(int a, int b, int c) {
        // Starts the shake on the map; isShakeDone reports when map.shaking has cleared.
        map.shake(a, b, c);
    }

    public final boolean isShakeDone() {
        return !map.shaking;
    }

    public final void setMapMode(int a) {
        // Sets static engine flags, so the mode applies until clearMapMode runs.
        DreamEngine.modeOn      = true;
        DreamEngine.modeValue   = a;
    }

    public final void clearMapMode() {
        DreamEngine.modeOn      = false;
    }

    public final void setPosition(int a, int b) {
        engine.setPosition(a, b);
    }

    // 删除指定编号的 NPC
    public final void removeNpc(int npcId) {
        for (int i = 0; i < npcList.size(); i++) {
            if (((Actor)npcList.get(i)).npcId == npcId) {
                Actor sprite = (Actor)npcList.get(i);
                // The sprite is moved to the origin and given id -1 before map.updateObject sees
                // it, and only then is it taken out of the list.
                sprite.x     = 0;
                sprite.y     = 0;
                sprite.npcId     = -1;
                map.updateObject(sprite);
                sprite.animation   = null;
                npcList.remove(sprite);
                System.gc();
                // Only the first npc with this id is removed.
                return;
            }
        }
        System.out.println("Wrong in delNpc()! Do not Find a npc with gutid :" + npcId);
    }

    // 给指定 NPC 执行动作和动画效果
    public final void setNpcAction(int npcId, int idx, int speed, int a) {
        for (int i = 0; i < engine.npcs.size(); i++) {
            if (((Actor)engine.npcs.get(i)).npcId != npcId) continue;
            // Movement codes 2 and 3 both become 3, and code 3 also puts the npc in mode 2; other
            // codes pass through as a byte.
            byte movement = (byte)a;
            if (a == 2) movement = 3;
            if (a == 3) {
                movement   = 3;
                ((Actor)engine.npcs.get(i)).mode = 2;
            }
            // Npcs of kind 300 to 400 always play action 0, whatever idx is asked for.
            if ((((Actor)engine.npcs.get(i)).kind >= 300) &&
                (((Actor)engine.npcs.get(i)).kind <= 400))
                idx  = 0;
            // An npc without an animation ends the whole call: no fields are set and the team list
            // is not searched.
            if (((Actor)engine.npcs.get(i)).animation == null) return;
            ((Actor)engine.npcs.get(i)).animation.move(idx, (speed - 1 >= 0) ? (speed - 1) : speed, movement);
            ((Actor)engine.npcs.get(i)).actionArg     = idx;
            ((Actor)engine.npcs.get(i)).direction     = movement;
            ((Actor)engine.npcs.get(i)).actionTimer    = 14;
            return;
        }

        // Team members get only the 2-to-3 mapping: no mode change, no kind override, and their
        // direction is not updated.
        for (int i = 0; i < DreamEngine.teamList.size(); i++) {
            if (((Actor)DreamEngine.teamList.get(i)).npcId == npcId) {
                byte b1 = (byte)a;
                if (a == 2) b1 = 3;
                if (((Actor)DreamEngine.teamList.get(i)).animation == null) return;
                ((Actor)DreamEngine.teamList.get(i)).animation.move(idx, (speed - 1 >= 0) ? (speed - 1) : speed, b1);
                ((Actor)DreamEngine.teamList.get(i)).actionArg     = idx;
                ((Actor)DreamEngine.teamList.get(i)).actionTimer    = 14;
                return;
            }
        }
        System.out.println("Wrong in setNpcAction()! do not find sb with gutid:" + npcId + " in teamList");
    }

    // 将 NPC 瞬移到地图指定位置
    public final void setNpcLocation(int npcId, int x, int y) {
        // Looks in the npc list first, then the team list, and moves only the first match.
        for (int i = 0; i < npcList.size(); i++) {
            if (((Actor)npcList.get(i)).npcId == npcId) {
                ((Actor)npcList.get(i)).setLocation(x, y);
                return;
            }
        }
        for (int i = 0; i < DreamEngine.teamList.size(); i++) {
            if (((Actor)DreamEngine.teamList.get(i)).npcId == npcId) {
                ((Actor)DreamEngine.teamList.get(i)).setLocation(x, y);
                return;
            }
        }
        System.out.println("Wrong in setNpcLocation! do not have the npc with gutid : " + npcId);
    }

    // 修改指定 NPC 的属性值
    public final void changeNpcStat(int npcId, int type, int a, int b) {
        for (int i = 0; i < npcList.size(); i++) {
            if (((Actor)npcList.get(i)).npcId == npcId) {
                // Uses the same search order as setNpcLocation and applies the change to the first
                // match.
                applyStatChange(((Actor)npcList.get(i)), type, a, b);
                return;
            }
        }
        for (int i = 0; i < DreamEngine.teamList.size(); i++) {
            if (((Actor)DreamEngine.teamList.get(i)).npcId == npcId) {
                applyStatChange(((Actor)DreamEngine.teamList.get(i)), type, a, b);
                return;
            }
        }
        System.out.println("Wrong in setNpcLocation! do not have the npc with gutid : " + npcId);
    }

    /**
     * When a is 0, b is a percentage of the current or maximum value; otherwise b is added as is.
     * For example, with maxHp 200, a 0 and b 25, hp rises by 50 and is capped at 200. Types
     * outside 1 to 7 change nothing.
     */
    private static void applyStatChange(Actor npc, int type, int a, int b) {
        switch (type) {
            case 1:
                npc.hp    += (a == 0) ? npc.maxHp * b / 100 : b;
                npc.hp     = (npc.hp > npc.maxHp) ? npc.maxHp : npc.hp;
                break;

            case 2:
                // Raising the maximum leaves the current hp as it is.
                npc.maxHp += (a == 0) ? npc.maxHp * b / 100 : b;
                break;

            case 3:
                npc.mp    += (a == 0) ? npc.maxMp * b / 100 : b;
                npc.mp     = (npc.mp > npc.maxMp) ? npc.maxMp : npc.mp;
                break;

            case 4:
                npc.maxMp += (a == 0) ? npc.maxMp * b / 100 : b;
                break;

            case 5:
                npc.attack += (a == 0) ? npc.attack * b / 100 : b;
                break;

            case 6:
                npc.defense += (a == 0) ? npc.defense * b / 100 : b;
                break;

            case 7:
                npc.speed  += (a == 0) ? npc.speed * b / 100 : b;
                break;
        }

    }

    // 让 NPC 移动到指定位置
    public final void moveNpc(int npcId, int x, int y, int moveType, int speedScale) {
        for (int i = 0; i < npcList.size(); i++) {
            if (((Actor)npcList.get(i)).npcId == npcId) {
                // Only starts the move with a fixed 1 for the engine's fifth argument; callers
                // poll isNpcMoveDone each frame until it is done.
                DreamEngine.moveActor(((Actor)npcList.get(i)), x, y, moveType, 1, speedScale);
                return;
            }
        }
        for (int i = 0; i < DreamEngine.teamList.size(); i++) {
            if (((Actor)DreamEngine.teamList.get(i)).npcId == npcId) {
                DreamEngine.moveActor(((Actor)DreamEngine.teamList.get(i)), x, y, moveType, 1, speedScale);
                return;
            }
        }
        System.out.println("Wrong in DreamGutAct::moveNpc() ! don't find the gutid:" + npcId);
    }

    // 检查 NPC 是否已完成移动
    public final boolean isNpcMoveDone(int npcId) {
        for (int i = 0; i < npcList.size(); i++) {
            if (((Actor)npcList.get(i)).npcId == npcId) return DreamEngine.isMoveDone(((Actor)npcList.get(i)));
        }

        for (int i = 0; i < DreamEngine.teamList.size(); i++) {
            if (((Actor)DreamEngine.teamList.get(i)).npcId == npcId) return DreamEngine.isMoveDone(((Actor)
                                                                                                   DreamEngine.teamList.get(i)));
        }
        System.out.println("Wrong in isMoveNpcEnd()! i can't find the Unit");
        // An unknown id counts as finished, so a caller that is polling it moves on.
        return true;
    }

    // 为指定 NPC 排队显示表情动画
    public final void showEmote(int npcId, int face, int duration) {
        // The face sprite loads once and is kept. The queue is created here, so this must run
        // before isEmoteDone.
        if (popupQueue == null || faceAnim == null) {
            popupQueue = new Animator();
            if (faceAnim == null) faceAnim = new Animation(new Sprite("/npc/phiz.j10"));

            faceAnim.setFrame((byte)0);
        }

        // Several emotes for the same npc can be queued; each has its own entry and elapsed count.
        int entry[] = new int[6];
        entry[0] = npcId;
        entry[1] = face;
        entry[2] = duration;
        entry[3] = 0;
        // The index is stored now, so drawing uses the npc's position in the list at queue time.
        entry[4] = engine.findNpcIndex(npcId);
        entry[5] = 0;
        if (entry[4] == -1) {
            // The loop does not stop at a match, so the last team member with this id is the one
            // used.
            for (int i = 0; i < DreamEngine.teamList.size(); i++) {
                if (((Actor)DreamEngine.teamList.get(i)).npcId == npcId) {
                    entry[4] = i;
                    entry[5] = 1;
                }
            }
            if (entry[4] == -1) {
                System.out.println("Wrong in setNpcPopFace! I can't find a npc with npcid = " + npcId);
                return;
            }
        }
        popupQueue.add(entry);
    }

    // 绘制表情动画，返回是否完成
    public final boolean isEmoteDone(int npcId) {
        // An empty queue reports done straight away.
        if (popupQueue.size() == 0) return true;
        for (int i = 0; i < popupQueue.size(); i++) {
            // Every entry for this id is drawn and aged on this call until one reaches its
            // duration, which ends the call with true.
            if (((int[])popupQueue.get(i))[0] == npcId) {
                int x, y, entry[] = (int[])popupQueue.get(i);
                if (entry[5] == 0) {
                    // The emote is placed at the npc's x plus the face offset, raised by the step
                    // height of its current action.
                    x  = ((Actor)npcList.get(entry[4])).x + faceAnim.getOffsetX(entry[1]) - 2;
                    y  = ((Actor)npcList.get(entry[4])).y - ((Actor)npcList.get(entry[4])).animation.getStepHeight(((
                                                                                                                       Actor)npcList.get(entry[4])).actionArg);
                } else {
                    x  = ((Actor)DreamEngine.teamList.get(entry[4])).x + faceAnim.getOffsetX(entry[1]) - 2;
                    y  = ((Actor)DreamEngine.teamList.get(entry[4])).y - ((Actor)DreamEngine.teamList.get(entry[4])).
                        animation.getStepHeight(((Actor)DreamEngine.teamList.get(entry[4])).actionArg);
                }
                // The frame cycles through frameCount + 1 values. For example, with a count of 3
                // the elapsed frames show 0, 1, 2, 3, 0 and so on.
                faceAnim.draw(DreamEngine.graphics, x - GameMap.cameraX, y - GameMap.cameraY, entry[1], entry[3] %
                              (faceAnim.getFrameCount(entry[1]) + 1));
                entry[3]++;
                if (entry[3] >= entry[2]) {
                    entry[3]       = 0;
                    // The finished entry is removed before returning, so later calls for the same
                    // id move on to its next queued emote.
                    popupQueue.removeAt(i);
                    return true;
                }
            }
        }
        return false;
    }

    public final void tintScreen(int a, int b) {
        DreamEngine.tintScreen(a, b);
    }

    public final void fadeTo(int a, int b) {
        DreamEngine.fadeTo(a, b);
    }

    public final void swapSlots(int a, int b) {
        engine.swapSlots(a, b);
    }

    public final void blinkAt(int a, int b) {
        engine.blink(a, b);
    }

    public final void openPath(int a, int b, int c) {
        engine.openPath(a, b, c);
    }

    public final void selectTab(int a) {
        engine.setTab(a);
    }

    public final void playSound(int a) {
        engine.playSound(a);
    }

    // 登记一段从起点移动到终点的飘字文本
    public final void floatText(int id, int x1, int y1, int x2, int y2, int frames) {
        // frames is the divisor of the position interpolation in isFloatDone, so it must be
        // positive.
        if (frames <= 0) {
            System.out.println("Wrong in DreamGutAct::paintString()! the frame is minus");
            return;
        }
        int emptyWordIndex;
        boolean occupied;
        if (floatingWords == null) {
            floatingWords   = new Animator();
            BubbleText.init(DreamEngine.sheet);
        }
        // An empty list always gets slot 0.
        if (floatingWords.size() == 0) {
            emptyWordIndex     = 0;
        } else {
            // Picks the lowest slot that no entry uses. For example, with slot 0 taken and
            // slotCount 2, the text goes to slot 1.
            for (emptyWordIndex  = 0; emptyWordIndex < slotCount; emptyWordIndex++) {
                occupied   = false;
                for (int j = 0; j < floatingWords.size(); j++) {
                    if (emptyWordIndex == ((int[])floatingWords.get(j))[0])
                        occupied   = true;
                }
                if (!occupied) break;
            }
            // 没有空闲槽位时复用第 0 个
            if (emptyWordIndex == slotCount) emptyWordIndex = 0;
        }
        if (emptyWordIndex == -1) {
            System.out.println("Wrong in DreamGutAct::paintString()! all the word has been emploied");
            return;
        }
        // Elapsed frames start at 0; isFloatDone raises them before it draws.
        int word[] = {
            emptyWordIndex, id, x1, y1, x2, y2, frames,
            0
        };
        floatingWords.add(word);
        // Lays out text id word[1] into the chosen slot's bubble using the full 240x320 screen
        // size.
        DreamEngine.layoutBubble(DreamEngine.sheet, bubbles[emptyWordIndex], word[1], 240, 320);
        // The third argument is a fifth of the frame count. For example, 30 frames give 6.
        bubbles[emptyWordIndex].start(textColor, frames, frames * 2 / 10);
        bubbles[emptyWordIndex].setActive(true);
    }

    // 绘制飘字一帧，播放结束时返回 true
    public final boolean isFloatDone(int id) {
        boolean removed = false;
        // floatText must have run first, since it creates floatingWords.
        for (int i = 0; i < floatingWords.size(); i++) {
            // Only the first entry with this id is handled on each call.
            if (((int[])floatingWords.get(i))[1] == id) {
                int word[] = (int[])floatingWords.get(i);
                // The count rises before the check, so the text is drawn on elapsed 1 through
                // frames, and the next call returns true. For example, frames 10 draws ten times
                // and ends on the eleventh call.
                word[7]++;
                if (word[7] > word[6]) {
                    bubbles[word[0]].setActive(false);
                    floatingWords.removeAt(i);
                    removed    = true;
                    return true;
                }
                // Linear interpolation, which lands on the end point at the last frame. For
                // example, x1 0, x2 100, frames 10 and elapsed 5 give x 50.
                bubbles[word[0]].draw(DreamEngine.graphics, 1, word[2] + (word[4] - word[2]) * word[7] / word[6], word[3] +
                                      (word[5] - word[3]) * word[7] / word[6]);
                break;
            }
        }
        // Returns false while the text is still drawing, and also when no entry has this id.
        return removed;
    }

    // 清除叠加层并切换到模式 5
    public final void fadeScene(int a, int b, int c) {
        // The overlay is cleared at the start; the colour saved below is what isFadeDone may apply
        // again.
        clearOverlay();
        // The arguments are passed to changeScene in reverse order (c, b, a).
        engine.changeScene(c, b, a, true);
        engine.nextMode         = 5;
        textColor = b;
        pendingAction     = a;
    }

    public final boolean isFadeDone() {
        // Once the scene change ends and pendingAction is 0, the overlay colour saved by
        // fadeScene is applied again.
        if (!engine.sceneBusy && pendingAction == 0) setOverlay(textColor);
        // Reports completion only from engine.sceneBusy.
        return !engine.sceneBusy;
    }

    public final void setRoute(int a) {
        engine.setRoute(a);
    }

    public final boolean isConfirmHeld() {
        return engine.isKeyHeld(DreamEngine.confirmKey);
    }

    public final void stopScene(int a) {
        // Only raises the engine's stop flag; the argument is not read.
        engine.stopRequested = true;
    }

    // 加载并播放指定编号的音乐
    public final void playMusic(int a) {
        // The file name is built from the number. For example, 3 loads /music/sg3.mid.
        engine.loadMusic("/music/sg" + a + ".mid");
        engine.playMusic();
    }

    // 设置开关状态
    public final void setSwitch(int index, int a) {
        // Switch numbers start at 1, so index 1 sets switches[0]; any non-zero a turns the switch
        // on.
        engine.switches[index - 1] = a != 0;
    }

    // 设置叠加层颜色和透明度
    public final void setOverlay(int color) {
        // Only a fully opaque (0xFF) or zero alpha byte is accepted. For example, 0x80FF0000 is
        // ignored and leaves the overlay unchanged.
        if ((color & 0xFF000000) != 0xFF000000 && (color & 0xFF000000) != 0) return;
        map.showOverlay = true;
        map.overlayColor = color & 0xFFFFFF;
        // The arithmetic shift is masked, so 0xFF alpha comes out as 255 rather than as a negative
        // value.
        map.overlayAlpha = color >> 24 & 0xFF;
        // Only the RGB part is kept, so a later setOverlay(textColor) from isFadeDone has
        // alpha 0.
        textColor = color & 0xFFFFFF;
    }

    // 清除叠加层
    public final void clearOverlay() {
        // Restores white with zero alpha and hides the overlay; fadeScene calls this before
        // changing scene.
        map.showOverlay = false;
        map.overlayColor = 0xFFFFFF;
        map.overlayAlpha = 0;
    }

    public final boolean isBattleOpen() {
        return Painter.visible && ready;
    }

    // 切换到模式 3 并记录动作参数
    public final void openBattle(int a, int b[], int c[]) {
        // Requests mode 3 through a scene change with zero arguments and no flag set. The arrays
        // are stored by reference, not copied.
        engine.changeScene(0, 0, 0, false);
        engine.nextMode        = 3;
        actionId        = a;
        actionData      = b;
        actionExtra     = c;
        // Creates the battle painter on first use; the battle methods below dereference
        // engine.battle.
        if (engine.battle == null) engine.battle   = new Painter(engine);
        engine.battle.needsRedraw = true;
    }

    // 切换到模式 4 并记录动作参数
    public final void fightBattle(int a, int b[], int c[]) {
        // Same as openBattle but for mode 4, and it clears actionDone, which isBattleFought
        // reports.
        engine.changeScene(0, 0, 0, false);
        engine.nextMode         = 4;
        actionId         = a;
        actionData       = b;
        actionExtra      = c;
        actionDone      = false;
    }

    public final boolean isBattleFought() {
        return actionDone;
    }

    public final void beginBattle() {
        // Resets actionFinished and arms finishNotified so that isBattleBegun can fire once; auto
        // battle is switched off.
        engine.battle.begin(DreamEngine.playerId);
        actionFinished  = false;
        finishNotified  = true;
        Painter.active   = true;
        engine.battle.autoBattle = false;
    }

    public final boolean isBattleBegun() {
        // beginBattle arms this, and it reports true only once after actionFinished is set.
        if (actionFinished && finishNotified) {
            finishNotified     = false;
            return true;
        }
        return false;
    }

    public final void playHeroAction(int a, int b, int c, int d, int e, int f, int g) {
        // Only the first six arguments are forwarded.
        engine.battle.playHeroAction(a, b, c, d, e, f);
    }

    public final boolean isHeroActionDone() {
        // Both this and isStrikeDone report the painter's waiting state.
        return engine.battle.isWaiting();
    }

    public final boolean isStrikeDone() {
        return engine.battle.isWaiting();
    }

    public final void afflictMonster(int a, int b) {
        // Forwards b as the first and third arguments and a as the second.
        engine.battle.afflict(b, a, b);
    }

    public final boolean isAfflictionOver() {
        return engine.battle.isAfflictionOver();
    }

    public final void cureMonster(int a) {
        Painter.cureMonster(a);
    }

    public final boolean isMonsterCured(int a) {
        return Painter.isMonsterCured(a);
    }

    public final void targetMonster(int a) {
        engine.battle.targetMonster(a);
    }

    public final boolean isMonsterTargeted(int id) {
        return Painter.isMonsterTargeted(id);
    }

    public final void setMonsterLevel(int a, int b, int c) {
        engine.battle.setMonsterLevel(a, b, c);
    }

    public final boolean isPlayerTurnDone() {
        return engine.battle.isPlayerTurnDone();
    }

    public final void moveHero(int a, int b, int c) {
        engine.battle.moveHero(a, b, c);
    }

    public final boolean isHeroMoveDone() {
        return engine.battle.isHeroMoveDone();
    }

    public final void strikeHero(int a, int b, int c, int d) {
        // Only a and b are forwarded.
        engine.battle.strikeHero(a, b);
    }

    public final void fightToEnd(int a, int b, int c) {
        engine.battle.fightToEnd(a, b, c);
    }

    public final boolean isBattleOver() {
        return engine.battle.isBattleOver();
    }

    public final void addReward(int a, int b) {
        engine.battle.addReward(a, b);
    }

    public final boolean hasWon() {
        return engine.battle.hasWon();
    }

    // 登记一个计数器，由 isWaitOver 逐次递减
    public final void startWait(int a, int b) {
        // The list is created on first use; repeated ids are added as separate entries, and
        // isWaitOver counts down the first one.
        if (waitCounts == null) waitCounts = new Animator();
        waitCounts.add(new int[]{
            a, b
        });
    }

    // 递减指定编号的计数，计满时移除并返回 true
    public final boolean isWaitOver(int a) {
        for (int i = 0; i < waitCounts.size(); i++) {
            int entry[];
            if ((entry = (int[])waitCounts.get(i))[0] == a) {
                // The old count is compared before it drops, so b counts the calls that end it.
                // For example, b 3 gives false, false, true, and b 1 or less gives true on the
                // first call. startWait must run first.
                if (entry[1]-- <= 1) {
                    waitCounts.removeAt(i);
                    return true;
                }
                return false;
            }
        }
        // An id with no entry reports false, so a caller polling it keeps waiting.
        return false;
    }

    // 显示弹出框（内容由 popupBox 绘制）
    public final void showPopup(int textId, int frames, int autoClose) {
        // The face popup sizes itself from its laid-out text plus vertical padding.
        popupHeight = DreamEngine.layoutPopup(DreamEngine.sheet, textId) + DreamEngine.sizes[0][DreamEngine.padYIndex];
        // The raw text height is kept apart so that phase 1 can centre the text inside the padded
        // box.
        popupFaceSize = DreamEngine.layoutPopup(DreamEngine.sheet, textId);
        // The box is never shorter than two vertical paddings.
        if (popupHeight < 2 * DreamEngine.sizes[0][DreamEngine.padYIndex]) popupHeight  = 2 * DreamEngine.sizes[0][DreamEngine.padYIndex];
        popupWidth = 2 * DreamEngine.sizes[0][DreamEngine.padXIndex] + DreamEngine.baseWidth;
        popupFrames = frames;
        popupAutoClose = autoClose;
        // popupIsFace selects the popupBox drawing path in phase 1. State and step are not reset
        // here; case 2 of isPopupClosed leaves them at 0.
        DreamEngine.popupBox.setVisible(false);
        popupIsFace  = true;
        popupActive  = true;
    }

    // 显示弹出框（绘制边框多行文字）
    public final void showPopupText(String oldText, int frames, boolean autoClose) {
        // A fresh single-line list replaces any earlier text.
        popupLines = new Animator();
        popupLines.add(oldText);
        // One text line plus two line heights of margin. For example, a 16-pixel font gives 48.
        popupHeight     = DreamEngine.font.getHeight() * popupLines.size() + 2 * DreamEngine.font.getHeight();
        popupWidth      = DreamEngine.font.stringWidth((String)popupLines.get(0)) + 2 * DreamEngine.sizes[0][DreamEngine.padXIndex];
        if (popupHeight < 2 * DreamEngine.sizes[0][DreamEngine.padYIndex]) popupHeight  = 2 * DreamEngine.sizes[0][DreamEngine.padYIndex];
        // This popup always shows for 10 frames with autoClose 0, so the confirm key can close it
        // early. In showPopup, a frames value of 0 goes negative on the first shown frame and
        // never reaches zero, so then only the confirm key closes it, and only when autoClose is
        // 0.
        popupFrames     = 10;
        popupAutoClose = 0;
        popupIsFace = false;
        popupActive  = true;
    }

    // 绘制弹出框一帧，关闭后返回 true
    public final boolean isPopupClosed() {
        boolean flag = popupIsFace;
        // Without an active popup, or without lines for a text popup, this reports closed and
        // draws nothing.
        if (!popupActive) return true;
        if (popupLines == null && !flag) return true;
        switch (popupState) {
            case 0:
                // The width grows from three horizontal paddings to popupWidth. For example, with
                // padding 8, width 200 and 3 steps, it is 24, 82, 141 and then 200.
                int w = 3 * DreamEngine.sizes[0][DreamEngine.padXIndex] + popupStep * (popupWidth - 3 * DreamEngine.sizes[0][DreamEngine.padXIndex]) / popupSteps;
                // The remainder term is 0 at the last step, so the height ends exactly at
                // popupHeight.
                int h = 2 * DreamEngine.sizes[0][DreamEngine.padYIndex] + popupStep * (popupHeight -
                                                      2 * DreamEngine.sizes[0][DreamEngine.padYIndex]) / popupSteps + popupStep * (popupHeight -
                                                          2 * DreamEngine.sizes[0][DreamEngine.padYIndex]) % popupSteps;
                engine.drawPopupBox((240 - w) / 2, (320 - h) / 2, w, h);
                // The phase changes only after the full-size frame is drawn, so growth takes
                // popupSteps + 1 calls.
                if (popupStep == popupSteps) popupState++;
                popupStep++;
                popupTicks       = 0;
                break;

            case 1:
                engine.drawPopupBox((240 - popupWidth) / 2, (320 - popupHeight) / 2, popupWidth, popupHeight);
                // The face popup text is centred using the raw text height saved by showPopup.
                if (flag) DreamEngine.drawPopup(DreamEngine.popupBox, 1, (240 - popupWidth) / 2 + DreamEngine.sizes[0][
                                                 DreamEngine.padXIndex], (320 - popupFaceSize) / 2 + 0, 4, 0xFFFFFF);
                else {
                    // Each line is drawn white, one font height plus 1 pixel below the previous
                    // one.
                    for (int i = 0; i < popupLines.size(); i++) {
                        DreamEngine.graphics.setColor(0xFFFFFF);
                        Tools.drawText(DreamEngine.graphics, (String)popupLines.get(i), (240 - popupWidth) / 2 + DreamEngine.sizes[0][
                                 DreamEngine.padXIndex], (320 - popupHeight) / 2 + DreamEngine.sizes[0][DreamEngine.padYIndex] / 2 + 10 + i * (DreamEngine.font.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
                    }

                }
                popupFrames--;
                // The popup closes when the count reaches exactly zero.
                if (popupFrames == 0) popupState++;
                popupTicks++;
                break;

            case 2:
                // The reset leaves the next popup starting from growth step 0.
                popupStep        = 0;
                popupFrames     = 0;
                popupState     = 0;
                popupLines      = null;
                popupActive   = false;
                if (DreamEngine.sceneId == 17) engine.stepCounter--;
                return true;

            default:
                break;
        }
        // The confirm key closes the popup only when autoClose is 0, in phase 1, after more than
        // four shown frames.
        if (popupAutoClose == 0 && popupState == 1 && popupTicks > 4 && DreamEngine.input.isPressed(DreamEngine.confirmKey))
            popupState     = 2;
        return false;
    }

    // 开始对话流程，加载对话脚本数据
    public final void startTalk(int script[][]) {
        talkScript = script;
        // Rows of type 2 or 3 leave the dialogue idle at -1; rows of type 0 or 1 start it at
        // layout. For any other type, the phase from the previous dialogue stays.
        if ((script[0][1] == 3) || (script[0][1] == 2)) {
            talkState      = -1;
            lineIndex = 0;
        } else if (script[0][1] == 1 || script[0][1] == 0) {
            talkState = 0;
            lineIndex = 0;
            faceIndex    = 0;
        }
        // continueAnim is built on every startTalk and released in state 4.
        talkName    = DreamEngine.getText(script[0][0], 1);
        nameX       = 10;
        // Slot 1 is also a floatText slot; it is switched off here because dialogue now draws it.
        bubbles[1].setActive(false);
        continueAnim   = new Animation(new Sprite("/UI/buttom.j10"));
    }

    public final boolean isTalkDone() {
        // Phase 4 is set by the final confirm press, so the true result comes on the following
        // call, after the fields are cleared.
        if (talkState == 4) {
            talkState      = -1;
            lineIndex = 0;
            faceIndex    = 0;
            talkStarted     = false;
            faceImage        = null;
            continueAnim  = null;
            return true;
        }
        switch (talkState) {
            case 0:
                // Once one row has been typed in, later rows go straight to phase 2 and skip the
                // type-in frames.
                if (talkStarted) talkState     = 2;
                else {
                    typeCounter      = 0;
                    talkState     = 1;
                }
                // The bubble text comes from the faceIndex row, and its frame count limits how far
                // the confirm key can page.
                frameCount        = DreamEngine.layoutBubble(DreamEngine.sheet, bubbles[1], talkScript[faceIndex][2], 0 + talkBoxTop, talkBoxHeight);
                frameIndex        = 1;
                // A face name of "null" means no face image is loaded.
                if (!DreamEngine.getText(talkScript[lineIndex][0], 2).equals("null")) {
                    faceImage    = Tools.loadImage("/face/" + DreamEngine.getText(talkScript[lineIndex][0], 2));
                    // Rows of type 1 and 3 put the face at the left edge; the others put it at the
                    // right.
                    if ((talkScript[lineIndex][1] == 3) || (talkScript[lineIndex][1] == 1)) faceX = DreamEngine.sizes[0][
                             DreamEngine.padXIndex] / 2;
                    else faceX = 240 - faceImage.getWidth() - DreamEngine.sizes[0][DreamEngine.padXIndex] / 2;
                    // The face sits on top of the panel and overlaps it by half a vertical
                    // padding.
                    faceY        = (320 - talkPanelHeight - faceImage.getHeight()) + DreamEngine.sizes[0][DreamEngine.padYIndex] /
                                    2;
                }
                talkName       = DreamEngine.getText(talkScript[lineIndex][0], 1);
                break;

            case 1:
                // The type-in lasts typeFrames calls (2), and the face is drawn with typeCounter
                // out of typeFrames as its progress.
                typeCounter++;
                if (typeCounter == typeFrames) {
                    talkState++;
                    talkStarted = true;
                    lineTyped      = true;
                }
                Tools.drawTiledImage(DreamEngine.graphics, faceImage, faceX, faceY, typeCounter, typeFrames, 2, 20);
                DreamEngine.drawTextBox(0, 320 - talkPanelHeight, 240, talkPanelHeight, talkName);
                DreamEngine.drawBubble(bubbles[1], frameIndex, nameX, (320 - talkPanelHeight + DreamEngine.font.getHeight()) + 9, 1,
                                9597530);
                break;

            case 2:
                // lineTyped stays set for only one phase 2 frame; while it is set, a press does
                // not move to the next bubble frame.
                if (lineTyped) lineTyped = false;
                if (faceImage != null) Tools.drawImage(DreamEngine.graphics, faceImage, faceX, faceY);
                DreamEngine.drawTextBox(0, 320 - talkPanelHeight, 240, talkPanelHeight, talkName);
                DreamEngine.drawBubble(bubbles[1], frameIndex, nameX, 320 - talkPanelHeight + 9 + DreamEngine.font.getHeight(), 1,
                                9597530);
                // The continue marker shows only after the press cooldown has run out.
                if (talkWait < 0) {
                    continueAnim.drawAt(DreamEngine.graphics, 240 - DreamEngine.sizes[0][DreamEngine.padXIndex] / 2 - 1, 313);
                    continueAnim.advance();
                }
                break;
            case 4: typeCounter = 0;
                DreamEngine.input.reset();
        }
        // The cooldown drops on every call, whatever the phase.
        talkWait--;
        if ((talkState == 2) && (talkWait < 0) && DreamEngine.input.isPressed(DreamEngine.confirmKey)) {
            talkWait = 5;
            // Presses move through the bubble's frames first. For example, with frameCount 3, two
            // presses show frames 2 and 3, and a third press moves to the next row.
            if (frameIndex < frameCount) {
                if (!lineTyped) frameIndex++;
            } else {
                lineIndex++;
                // After the last row, the phase becomes 4 and the next call returns true.
                if (lineIndex >= talkScript.length) {
                    lineIndex = 0;
                    talkState = 4;
                } else {
                    // Moving to a new row always replaces the face, with null when the row has
                    // none.
                    if (!DreamEngine.getText(talkScript[lineIndex][0], 2).equals("null")) faceImage   = Tools.loadImage("/face/" +
                                      DreamEngine.getText(talkScript[lineIndex][0], 2));
                    else faceImage = null;
                    talkName = DreamEngine.getText(talkScript[lineIndex][0], 1);
                    // Rows of type 0 or 1 start a new bubble from their own text with a new
                    // type-in. Rows of type 2 or 3 change only the name and face, and the bubble
                    // text stays.
                    if ((talkScript[lineIndex][1] == 1) || (talkScript[lineIndex][1] == 0)) {
                        faceIndex = lineIndex;
                        talkState = 0;
                        talkStarted = false;
                    }
                    nameX = 10;
                }
            }
            // Input is reset so that one press is not counted on later frames.
            DreamEngine.input.reset();
        }
        return false;
    }

    public final void stopAll() {
        engine.stopAll();
    }

    public final boolean isSceneDone() {
        // When the engine reports the scene done, its pending script is cleared.
        if (engine.isSceneDone()) {
            DreamEngine.pendingScript = null;
            return true;
        }
        return false;
    }
}
