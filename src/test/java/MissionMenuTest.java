import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The in-game menu (menuState 7): the right soft key opens it from the battle map, the game stands
 * still while it is shown, and Continue goes back to the map. The static helpers are shared by the
 * other Mission and Save tests.
 */
public class MissionMenuTest {
  static final int CONTINUE = 0, SAVE = 1, LOAD = 2, MISSION = 3, OPTIONS = 4, REPLAY = 5, EXIT = 6;

  /**
   * Holds a key down until the condition holds, then lets it go. The game's map loop looks at its
   * key flags once a frame; holding the key means a slow frame cannot miss the press.
   */
  static void hold(int keyCode, String what, Emulator.Condition condition) throws Exception {
    DisplayAccess display = MIDletBridge.getMIDletAccess(Emulator.midlet).getDisplayAccess();
    display.keyPressed(keyCode);
    try {
      Emulator.waitFor(what, condition);
    } finally {
      display.keyReleased(keyCode);
    }
  }

  /** From the battle map: the right soft key, which sets confirmHeld, opens the in-game menu. */
  static void openGameMenu(GameScreen screen) throws Exception {
    hold(Emulator.RIGHT_SOFT, "the in-game menu", () -> Emulator.inMenu(screen, 7));
  }

  /** In the in-game menu (cursor on Continue): moves down to the item and presses fire. */
  static void choose(GameScreen screen, int item) throws Exception {
    for (int i = 0; i < item; i++) {
      Emulator.press(Emulator.DOWN);
    }
    Emulator.waitFor("item " + Texts.gameMenuItems[item], () -> screen.aiStep == item);
    Emulator.press(Emulator.FIRE);
  }

  /** In the yes/no question (menuState 8): moves to the second answer, yes, and confirms it. */
  static void answerYes(GameScreen screen) throws Exception {
    Emulator.waitFor("the question", () -> screen.menuState == 8 && Emulator.threadIn("awaitConfirmKey"));
    Emulator.press(Emulator.RIGHT);
    Emulator.waitFor("the answer yes", () -> screen.aiStep == 1);
    Emulator.press(Emulator.FIRE);
  }

  /** Waits for a dialog page of that type (briefing, campaign end) to take keys. */
  static void awaitDialog(GameScreen screen, int dialogType) throws Exception {
    Emulator.waitFor("dialog " + dialogType,
        () -> screen.dialogType == dialogType && screen.loopState == 9 && Emulator.threadIn("gameLoop2"));
  }

  /**
   * Waits until the battle loop runs: frames counted on three times in a row outside the menus.
   * frameTick is not compared with an earlier value because a load or a new mission sets it back.
   */
  static void awaitPlay(GameScreen screen) throws Exception {
    int[] last = {-1};
    int[] steps = {0};
    Emulator.waitFor("the battle map", () -> {
      if (Emulator.threadIn("gameLoop2")) {
        last[0] = -1;
        steps[0] = 0;
        return false;
      }
      int tick = screen.frameTick;
      if (last[0] >= 0 && tick != last[0]) {
        steps[0]++;
      }
      last[0] = tick;
      return steps[0] >= 3;
    });
  }

  /** The lines of the dialog page on screen, read from text.dat the way renderFrame draws them. */
  static String dialogPage(GameScreen screen) throws Exception {
    byte[] data = screen.scriptData;
    int block = (data[screen.dialogType * 2 - 1] & 0xFF) << 8 | data[screen.dialogType * 2] & 0xFF;
    int page = block + (data[block + screen.pageIndex] & 0xFF);
    int lines = data[page] & 0xFF;
    int offset = (data[page + 1] & 0xFF) << 8 | data[page + 2] & 0xFF;
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < lines; i++) {
      int length = data[page + 3 + i];
      text.append(new String(screen.scriptBuffer, offset, length, "ISO-8859-1").trim()).append('\n');
      offset += length;
    }
    return text.toString();
  }

  @Test
  public void rightSoftKeyOpensTheGameMenuAndContinueResumes() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();
    openGameMenu(screen);
    assertArrayEquals(Texts.gameMenuItems, screen.gameMenuItems);
    assertEquals("the cursor on Continue", 0, screen.aiStep);
    int tick = screen.frameTick;
    Thread.sleep(400);
    assertEquals("no frames while the menu is shown", tick, screen.frameTick);

    Emulator.press(Emulator.FIRE);
    awaitPlay(screen);
    assertEquals(1, screen.direction);
    assertEquals("the map of mission 1 goes on", 1, screen.budget[6]);
  }
}
