import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Mission 1 with the keys: a robot built at the base gets the order "Move east 0.2 km" from its
 * command menu, which opens when the map cursor settles on the robot, and walks off.
 */
public class BattleCommandTest {
  // Command menu rows (aiStep): 1 capture, 2 destroy, 3 move, 4 defend, 5 direction, 6 release
  // (leave with the order), 7 combat (steer the robot).
  static final int MOVE = 3, RELEASE = 6;

  @Test
  public void moveOrderSendsTheRobotOff() throws Exception {
    GameScreen s = NewGameTest.startMissionOne();
    BattleBuildTest.moveCursorTo(s, BattleBuildTest.DOOR_ROW, BattleBuildTest.DOOR_COL);
    BattleBuildTest.awaitDesigner(s);
    // The default parts (TT-logic, Machine gun, Wheels) fit mission 1's resources.
    assertTrue("affordable", s.active);
    BattleBuildTest.press(Emulator.DOWN, BattleBuildTest.BUILD - 1);
    assertEquals(BattleBuildTest.BUILD, s.aiStep);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the designer to close", () -> !Emulator.threadIn("gameLoop"));
    assertEquals("the robot in slot 0", BattleBuildTest.MARK_COL, s.unitX[0]);
    Emulator.waitFor("the robot to step off the mark", () -> s.unitY[0] == BattleBuildTest.MARK_ROW + 1);
    int row = s.unitY[0], col = s.unitX[0];
    assertEquals("it stands still, defending", 0, s.codes[0]);

    BattleBuildTest.moveCursorTo(s, row, col);
    Emulator.waitFor("the command menu", () -> s.menuState == 2 && s.facing2 == 2 && Emulator.threadIn("gameLoop"));
    assertEquals("the robot's menu", 0, s.currentUnit);
    assertEquals("the cursor starts on capture", 1, s.aiStep);

    BattleBuildTest.press(Emulator.DOWN, MOVE - 1);
    Emulator.press(Emulator.FIRE); // edit the move row: code 50, 0.0 km
    assertEquals("move", 50, s.codes[0]);
    BattleBuildTest.press(Emulator.RIGHT, 2);
    assertEquals("0.2 km", 2, s.itemSprites[0]);
    assertEquals("east", 0, s.directions[0]);
    Emulator.press(Emulator.FIRE); // end editing
    BattleBuildTest.press(Emulator.DOWN, RELEASE - MOVE);
    assertEquals(RELEASE, s.aiStep);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the menu to close", () -> !Emulator.threadIn("gameLoop"));
    assertEquals("back to the map cursor", 1, s.facing2);
    assertEquals("the order is kept", 50, s.codes[0]);
    // Leaving raised the cursor by 12; off the robot before it sinks back, or the menu reopens.
    BattleBuildTest.moveCursorTo(s, row - 1, col);

    // The changed order re-plans the robot (unitState 1), which walks to column col + 20 (127).
    Emulator.waitFor("the walk target 20 columns east", () -> s.unitState[0] == 127 && s.itemScores[0] == col + 20);
    Emulator.waitFor("the robot to leave its cell", () -> s.unitX[0] != col || s.unitY[0] != row);
    assertEquals("its cell is free", 0, s.tileMap[row][col]);
  }
}

