/*
 * Loads a script of numbered commands and advances it one run() call at a time, forwarding each
 * action to a GameHooks handler. load() turns each line into a Command holding a slot number, a
 * category and code derived from the command number, an argument string and an optional list of
 * prerequisite slots. It then sorts the commands by slot and builds one state entry per command.
 * Each run() pass starts every command whose prerequisites have finished, polls the handler for
 * commands already started, and drops finished ones. setHandler() and load() must come before
 * run(), and isFinished() reports when every entry is done.
 */
package unnamed;

import java.io.DataInputStream;

public final class ScriptPlayer {
  
  /**
   * Receives every action and answers every completion poll issued by run().
   */
  private GameHooks handler;
  private ItemList commands;
  /**
   * Next id handed to startWait, so each wait command gets its own id and is polled separately.
   */
  private int slotCounter;
  /**
   * Slot numbers of the commands in sorted order, searched by slotOf to turn a slot number into an
   * index into states.
   */
  private short[] opcodes;
  // per slot: 0 = not started, 1 = running, 2 = finished
  private byte[] states;
  
  public final void setHandler(GameHooks handler) {
      this.handler = handler;
  }
  
  /**
   * Drops the loaded script; isFinished() then returns true, and run() expects load() to be called
   * again first.
   */
  public final void reset() {
    commands = null;
    opcodes = null;
    states = null;
  }
  
  public final void load(String resource) {
    commands = new ItemList();
    DataInputStream dis = null;
    opcodes = null;
    states = null;
    
    try {
      byte[] bytecodes = Tools.readResourceBytes(resource);
      
      // each line of the script ends with a carriage return
      int numTokens = 0;
      // The resource is read as 16-bit units, two bytes at a time, and the count of units equal to
      // 13 bounds how many lines the parse loop reads; comment and blank lines use up part of that
      // count.
      for (int n = 0; n < bytecodes.length; n += 2)
      {
    	  int code = Animation.readShortAt(bytecodes, n);
          if(code == 13)
          {
              ++numTokens;
          }
      }
      
      System.gc();
      dis = new DataInputStream(ScriptPlayer.class.getResourceAsStream(resource));
      
      // Skips the first two bytes, one 16-bit unit, before lines are read.
      dis.skip(2L);
      for (int i = 0; i < numTokens; ++i) {
        Command cmd = new Command();

        // Only the first field returned by readCsvLine is used, trimmed and lower-cased.
        String str = Tools.readCsvLine(dis, null)[0].trim().toLowerCase();
        
        if (str.startsWith("//") || str.length() == 0) {
          continue;
        }

        // Line layout: slot number, a comma, the command number, its arguments in parentheses,
        // then optionally a second parenthesized list of prerequisite slots and a // comment.
        int commaIdx = str.indexOf(",");
        cmd.slot = Short.parseShort(str.substring(0, commaIdx).trim());

        int openParenIdx = str.indexOf("(", commaIdx + 1);
        String code = str.substring(commaIdx + 1, openParenIdx);
        // Command numbers split into four categories by range, each renumbered from 0: up to 6
        // stay as they are, 7–20 lose 7, 21–32 lose 21 and 33–44 lose 33. For example, 27 becomes
        // category 2 code 6, which run() sends to cureMonster. Numbers above 44 only print a
        // message, and the command is still added.
        if (Integer.parseInt(code.trim()) <= 6) {
          cmd.category = 0;
          cmd.code = Short.parseShort(code.trim());
        } else if (Integer.parseInt(code.trim()) <= 20) {
          cmd.category = 1;
          cmd.code = (short)(Short.parseShort(code.trim()) - 6 - 1);
        } else if (Integer.parseInt(code.trim()) <= 32) {
          cmd.category = 2;
          cmd.code = (short)(Short.parseShort(code.trim()) - 6 - 13 - 2);
        } else if (Integer.parseInt(code.trim()) <= 44) {
          cmd.category = 3;
          cmd.code = (short)(Short.parseShort(code.trim()) - 6 - 13 - 11 - 3);
        } else {
          System.out.println("Error in GutEngine::read()  do not find the command : " + code.trim());
        }

        int closeParenIdx = str.indexOf(")", openParenIdx + 1);
        cmd.args = str.substring(openParenIdx + 1, closeParenIdx).trim();
        // A second parenthesized list counts as prerequisites only when it comes before any //, so
        // parentheses inside a trailing comment are ignored.
        int firstNameParen = str.indexOf("(", closeParenIdx);
        int firstComment = str.indexOf("//", closeParenIdx);
        if ((firstNameParen != -1) && ((firstComment == -1) || (firstComment > firstNameParen))) {
          int nameEnd = str.indexOf(")", firstNameParen + 1);
          cmd.params = Animation.resolveSlots(
        		  Animation.parseInts(
        			str.substring(firstNameParen + 1, nameEnd).trim(),
        			","));
        }

        commands.add(cmd);
      }
      
      // Ascending slot order is both the order run() visits commands and the order of opcodes.
      sortCommands();

      opcodes = new short[commands.size()];
      for (int i = 0; i < opcodes.length; ++i) {
        opcodes[i] = ((Command)commands.get(i)).slot;
      }

      // One entry per command, all 0 (not started) through Java's array default.
      states = new byte[opcodes.length];
    }
    catch (Exception e) {
      // a script that fails to load is left without opcodes
    } finally {
      try { if (dis != null)
          dis.close(); } catch (Exception e) {
      }
    }
  }

  public final void run() {
    // Called once per tick; a single pass can advance many commands, since every ready command is
    // handled in the same loop.
    for (int n = 0; n < commands.size(); ++n) {
      Command cmd = (Command)commands.get(n);

      int idx = slotOf(cmd.slot);
      boolean isReady = true;
      // A command is ready only when each slot in params reads 2, and a command without params is
      // always ready. Because commands are visited in ascending slot order, a lower-slot
      // prerequisite that finishes earlier in this pass lets its dependant start in the same pass.
      if (cmd.params != null)
        for (int i = 0; i < cmd.params.length; ++i) {
          int startupIndex = slotOf(cmd.params[i]);
          if (states[startupIndex] == 2)
            continue;
          isReady = false;
          break;
        }
      if ((isReady) && 
        (states[idx] != 2)) {

        // True only on the first handled pass. There the arguments are parsed and the action
        // issued once; the command then either finishes at once or is polled on later passes until
        // its handler check reports done.
        boolean isReadyToRun = states[idx] == 0;

        int[] args = null;
        switch (cmd.category) {
        case 0:
          switch (cmd.code) {
          case 0:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.followNpc(args[0]);
              markFinished(cmd);
            }
            break;
          case 6:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.fadeScene(args[0], args[1], args[2]);
              markStarted(cmd);
            } else if (this.handler.isFadeDone())
              markFinished(cmd);
            break;
          case 1:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.centerCamera(args[0], args[1]);
              markFinished(cmd);
            }
            break;
          case 2:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.scrollCamera(args[0], args[1], args[2]);
              markStarted(cmd);
            } else if (this.handler.isScrollDone())
              markFinished(cmd);
            break;
          case 3:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.shakeMap(args[0], args[1], args[2]);
              markStarted(cmd);
            } else if (this.handler.isShakeDone()) {
              markFinished(cmd);
            }
            break;
          case 4:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              this.handler.setMapMode(args[0]);
              markFinished(cmd);
            }
            break;
          case 5:
            if (isReadyToRun) {
              this.handler.clearMapMode();
              markFinished(cmd);
            }
          }
          break;
      	  
        case 1:
          switch (cmd.code) {
          case 11:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.openPath(args[0], args[1], args[2]);
              markFinished(cmd);
            }
            break;
          case 0:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.setPosition(args[0], args[1]);
              markFinished(cmd);
            }
            break;
          case 10:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.blinkAt(args[0], args[1]);
              markFinished(cmd);
            }
            break;
          case 5:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.moveNpc(args[0], args[1], args[2], args[3], args[4]);
              // target keeps the NPC number, because markStarted clears args and later passes need
              // it for the poll.
              cmd.target = args[0];
              markStarted(cmd);
            } else if (this.handler.isNpcMoveDone(cmd.target))
              markFinished(cmd);
            break;
          case 6:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.showEmote(args[0], args[1], args[2]);
              cmd.target = args[0];
              markStarted(cmd);
            } else if (this.handler.isEmoteDone(cmd.target))
              markFinished(cmd);
            break;
          case 3:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.setNpcLocation(args[0], args[1], args[2]);
              markFinished(cmd);
            }
            break;
          case 4:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.changeNpcStat(args[0], args[1], args[2], args[3]);
              markFinished(cmd);
            }
            break;
          case 1:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.removeNpc(args[0]);
              markFinished(cmd);
            }
            break;
          case 7:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.tintScreen(args[0], args[1]);
              markFinished(cmd);
            }
            break;
          case 8:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.fadeTo(args[0], args[1]);
              markFinished(cmd);
            }
            break;
          case 2:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.setNpcAction(args[0], args[1], args[2], args[3]);
              markFinished(cmd);
            }
            break;
          case 9:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.swapSlots(args[0], args[1]);
              markFinished(cmd);
            }
            break;
          case 12:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              this.handler.selectTab(args[0]);
              markFinished(cmd);
            }
            break;
          case 13:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              this.handler.playSound(args[0]);
              markFinished(cmd);
            }
            break;
          }
          break;
        case 2:
          switch (cmd.code) {
          case 4:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.strikeHero(args[0], args[1], args[2], args[3]);
              markStarted(cmd);
            } else if (this.handler.isStrikeDone()) {
              markFinished(cmd);
            }
            break;
          case 11:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.addReward(args[0], args[1]);
              markStarted(cmd);
            } else if (this.handler.hasWon()) {
              markFinished(cmd);
            }
            break;
          case 0:
            if (isReadyToRun) {
              // Arguments are three comma parts, an int then two /-separated int lists:
              // "3,1/2,4/5" calls openBattle(3, {1,2}, {4,5}).
              String[] array = Animation.splitStrings(cmd.args, ",", -1);

              args = Animation.parseInts(array[0], null);
              this.handler.openBattle(args[0], Animation.parseInts(array[1], "/"), Animation.parseInts(array[2], "/"));
              markStarted(cmd);
            } else if (this.handler.isBattleOpen()) {
              markFinished(cmd);
            }
            break;
          case 1:
            if (isReadyToRun) {
              String[] array = Animation.splitStrings(cmd.args, ",", -1);

              args = Animation.parseInts(array[0], null);
              this.handler.fightBattle(args[0], Animation.parseInts(array[1], "/"), Animation.parseInts(array[2], "/"));
              markStarted(cmd);
            } else if (this.handler.isBattleFought()) {
              markFinished(cmd);
            }
            break;
          case 5:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.afflictMonster(args[1], args[2]);
              markStarted(cmd);
            } else if (this.handler.isAfflictionOver()) {
              markFinished(cmd);
            }
            break;
          case 9:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.moveHero(args[0], args[1], args[2]);
              markStarted(cmd);
            } else if (this.handler.isHeroMoveDone()) {
              markFinished(cmd);
            }
            break;
          case 2:
            if (isReadyToRun) {
              this.handler.beginBattle();
              markStarted(cmd);
            } else if (this.handler.isBattleBegun()) {
              markFinished(cmd);
            }
            break;
          case 3:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.playHeroAction(args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
              markStarted(cmd);
            } else if (this.handler.isHeroActionDone()) {
              markFinished(cmd);
            }
            break;
          case 10:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.fightToEnd(args[0], args[1], args[2]);
              markStarted(cmd);
            } else if (this.handler.isBattleOver()) {
              markFinished(cmd);
            }
            break;
          case 6:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              this.handler.cureMonster(args[0]);
              cmd.target = args[0];
              markStarted(cmd);
            } else if (this.handler.isMonsterCured(cmd.target))
              markFinished(cmd);
            break;
          case 7:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              this.handler.targetMonster(args[0]);
              cmd.target = args[0];
              markStarted(cmd);
            } else if (this.handler.isMonsterTargeted(cmd.target)) {
              markFinished(cmd);
            }
            break;
          case 8:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.setMonsterLevel(args[0], args[1], args[2]);
              markStarted(cmd);
            } else if (this.handler.isPlayerTurnDone()) {
              markFinished(cmd);
            }
          }
          break;
        case 3:
          switch (cmd.code) {
          case 10:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              this.handler.playMusic(args[0]);
              markFinished(cmd);
            }
            break;
          // Starts on one pass and finishes on the next, which holds dependants back by one run()
          // call.
          case 8:
            if (isReadyToRun) {
              markStarted(cmd);
            } else {
              markFinished(cmd);
            }
            break;
          case 0:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              // Each wait takes a fresh id from slotCounter, so waits that overlap are polled
              // separately.
              this.handler.startWait(this.slotCounter, args[0]);

              cmd.target = this.slotCounter;
              ++this.slotCounter;
              markStarted(cmd);
            } else if (this.handler.isWaitOver(cmd.target)) {
              markFinished(cmd);
            }
            break;
          case 1:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.showPopup(args[0], args[1], args[2]);
              markStarted(cmd);
            } else if (this.handler.isPopupClosed()) {
              markFinished(cmd);
            }
            break;
          case 2:
            if (isReadyToRun) {
              // The argument text goes to parseGrid with / and : as its two separators instead of
              // being parsed as ints.
              this.handler.startTalk(Animation.parseGrid(cmd.args, "/", ":"));
              markStarted(cmd);
            } else if (this.handler.isTalkDone()) {
              markFinished(cmd);
            }
            break;
          case 3:
            if (isReadyToRun) {
              this.handler.stopAll();
              markStarted(cmd);
            } else if (this.handler.isSceneDone()) {
              markFinished(cmd);
            }
            break;
          case 11:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.setSwitch(args[0], args[1]);
              markFinished(cmd);
            }
            break;
          case 4:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              this.handler.setOverlay(args[0]);
              markFinished(cmd);
            }
            break;
          case 5:
            if (isReadyToRun) {
              this.handler.clearOverlay();
              markFinished(cmd);
            }
            break;
          case 9:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              this.handler.stopScene(args[0]);
              markFinished(cmd);
            }
            break;
          case 6:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, ",");
              this.handler.floatText(args[0], args[1], args[2], args[3], args[4], args[5]);
              cmd.target = args[0];
              markStarted(cmd);
            } else if (this.handler.isFloatDone(cmd.target)) {
              markFinished(cmd);
            }
            break;
          case 7:
            if (isReadyToRun) {
              args = Animation.parseInts(cmd.args, null);
              this.handler.setRoute(args[0]);
              markStarted(cmd);
            } else if (this.handler.isConfirmHeld())
              markFinished(cmd);
          }
        }
      }

      // The finished command is removed and n stepped back, so the command shifted into this index
      // is not skipped. Its state stays 2, so later prerequisite checks still see it as done.
      if (states[idx] == 2) {
        commands.removeAt(n);
        --n;
      }
    }
  }

  /**
   * Returns true when no script is loaded, when loading failed before states was built, or when
   * every entry is 2; an empty script also counts as finished.
   */
  public final boolean isFinished() {
    if (states == null) {
      return true;
    }

    for (int i = 0; i < states.length; ++i) {
      if (states[i] == 2) {
        continue;
      }

      return false;
    }

    return true;
  }

  /**
   * Both marks clear args, since arguments are parsed only on the first pass and not read again.
   */
  private void markStarted(Command cmd) {
    states[slotOf(cmd.slot)] = 1;
    cmd.args = null;
  }

  private void markFinished(Command cmd) {
    states[slotOf(cmd.slot)] = 2;
    cmd.args = null;
  }

  /**
   * Exchange sort by ascending slot: each later command with a smaller slot is swapped into
   * position n, so position n ends up with the smallest remaining slot. Commands with equal slots
   * may change their relative order.
   */
  private void sortCommands() {
    for (int n = 0; n < commands.size() - 1; ++n)
      for (int i = n + 1; i < commands.size(); ++i) {
        if (((Command)commands.get(i)).slot >= ((Command)commands.get(n)).slot)
          continue;
        commands.swap(n, i);
      }
  }

  /**
   * Looks the slot number up in the sorted opcodes through Animation.getShortAt, and the result is
   * used as the index into states by the readiness check, run() and both marks.
   */
  private int slotOf(int pos) {
    return Animation.getShortAt(this.opcodes, pos);
  }
}
