import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Mission 1 with the keys: the cursor goes to the player's base, the robot designer opens on its
 * door, parts too dear for the resources cannot be built, cheaper parts are built and paid for,
 * and at the robot limit the designer keeps the cursor on exit.
 */
public class BattleBuildTest {
  // lev1.dat: the player's base has its door (itemMap 100) at row 5, column 27, and the build
  // mark (tile -10) two rows down and one column left, where a new robot appears.
  static final int DOOR_ROW = 5, DOOR_COL = 27, MARK_ROW = 7, MARK_COL = 26;
  // Designer rows (aiStep): 1 logic, 2 weapon, 3 chassis, 4 build, 5 exit.
  static final int BUILD = 4, EXIT = 5;

  @Test
  public void designerBuildsARobotAtTheBase() throws Exception {
    GameScreen s = NewGameTest.startMissionOne();
    assertEquals("the player's base", -10, s.tileMap[MARK_ROW][MARK_COL]);
    assertEquals("its door", 100, s.itemMap[DOOR_ROW][DOOR_COL]);
    assertArrayEquals("mission 1 resources", new byte[] {74, 53, 21}, resources(s));
    assertEquals("no robots yet", 0, s.budget[7]);

    moveCursorTo(s, DOOR_ROW, DOOR_COL);
    awaitDesigner(s);
    assertEquals("the cursor starts on the logic row", 1, s.aiStep);

    // BIO-logic (4, 2, 6) + Gun (10, 6, 8) + Antigrav (9, 6, 8) = (23, 14, 22): 22 > 21.
    press(Emulator.RIGHT, 2);
    press(Emulator.DOWN, 1);
    press(Emulator.RIGHT, 3);
    press(Emulator.DOWN, 1);
    press(Emulator.RIGHT, 2);
    assertArrayEquals("logic, weapon, chassis", new byte[] {2, 3, 2}, parts(s, 30));
    assertArrayEquals(new byte[] {23, 14, 22}, s.placementCost);
    assertFalse("too few resources", s.active);
    press(Emulator.DOWN, 1);
    assertEquals("the build row is skipped", EXIT, s.aiStep);
    press(Emulator.RIGHT_SOFT, 1);
    assertTrue("the build key is refused, the designer stays", Emulator.threadIn("gameLoop"));
    assertEquals("no robot", 0, s.unitX[0]);
    assertArrayEquals("nothing paid", new byte[] {74, 53, 21}, resources(s));

    // Tracks (9, 3, 2) instead: (23, 11, 16) fits.
    press(Emulator.UP, 1);
    press(Emulator.LEFT, 1);
    assertArrayEquals(new byte[] {2, 3, 1}, parts(s, 30));
    assertArrayEquals(new byte[] {23, 11, 16}, s.placementCost);
    assertTrue(s.active);
    press(Emulator.DOWN, 1);
    assertEquals(BUILD, s.aiStep);
    press(Emulator.FIRE, 1);
    Emulator.waitFor("the designer to close", () -> !Emulator.threadIn("gameLoop"));

    assertEquals("a robot in the player's first slot", MARK_COL, s.unitX[0]);
    assertEquals(MARK_ROW, s.unitY[0]);
    assertArrayEquals(new byte[] {2, 3, 1}, parts(s, 0));
    assertEquals("armour 5 + 50 + 35", 90, s.bombTimer[0]);
    assertArrayEquals("the price is paid", new byte[] {74 - 23, 53 - 11, 21 - 16}, resources(s));
    assertEquals("one robot", 1, s.budget[7]);
    assertEquals("the robot stands on the mark", 45, s.tileMap[MARK_ROW][MARK_COL]);
    assertEquals("with the base under it", -10, s.offsets2[0]);
    Emulator.waitFor("the robot to step off the mark", () -> s.tileMap[MARK_ROW][MARK_COL] == -10);
    assertEquals(MARK_COL, s.unitX[0]);
    assertEquals("one row down", MARK_ROW + 1, s.unitY[0]);

    // At the limit of 15 robots the designer puts the cursor back on exit at every redraw.
    s.budget[7] = 15;
    awaitDesigner(s); // the cursor is still on the door
    press(Emulator.UP, 1);
    assertEquals("held on exit", EXIT, s.aiStep);
    press(Emulator.FIRE, 1);
    Emulator.waitFor("the designer to close", () -> !Emulator.threadIn("gameLoop"));
    assertEquals("no second robot", 0, s.unitX[1]);
    assertArrayEquals("nothing paid", new byte[] {51, 42, 5}, resources(s));
  }

  static byte[] resources(GameScreen s) {
    return new byte[] {s.budget[0], s.budget[1], s.budget[2]};
  }

  /** Logic, weapon and chassis of a slot. */
  static byte[] parts(GameScreen s, int slot) {
    return new byte[] {s.bubbleType[slot], s.bubbleSize[slot], s.bubbleY[slot]};
  }

  static void press(int key, int times) throws InterruptedException {
    for (int i = 0; i < times; i++) {
      Emulator.press(key);
    }
  }

  static void awaitDesigner(GameScreen s) throws Exception {
    Emulator.waitFor("the robot designer", () -> s.menuState == 1 && s.facing2 == 3 && Emulator.threadIn("gameLoop"));
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(Emulator.midlet).getDisplayAccess();
  }

  static int cursorCol(GameScreen s) {
    return s.playerX + s.playerCol;
  }

  /**
   * Moves the map cursor one cell at a time, holding FIRE so that it climbs high enough to pass
   * over the base's walls. Each arrow is held until the cursor has moved, then released.
   */
  static void moveCursorTo(GameScreen s, int row, int col) throws Exception {
    display().keyPressed(Emulator.FIRE);
    try {
      while (cursorCol(s) != col || s.cursorY2 != row) {
        int key = cursorCol(s) < col ? Emulator.RIGHT : cursorCol(s) > col ? Emulator.LEFT : s.cursorY2 > row ? Emulator.UP : Emulator.DOWN;
        int fromRow = s.cursorY2, fromCol = cursorCol(s);
        display().keyPressed(key);
        try {
          Emulator.waitFor("the cursor to move", () -> s.cursorY2 != fromRow || cursorCol(s) != fromCol);
        } finally {
          display().keyReleased(key);
        }
      }
    } finally {
      display().keyReleased(Emulator.FIRE);
    }
  }
}
