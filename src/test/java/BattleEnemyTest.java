import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Mission 1: on its turn the enemy AI builds a robot at its base, pays for its parts, and the
 * robot sets off from the base like the three the mission starts with.
 */
public class BattleEnemyTest {
  @Test
  public void enemyBuildsARobotThatLeavesItsBase() throws Exception {
    GameScreen s = NewGameTest.startMissionOne();
    int base = -1;
    for (int b = 1; b < 100; b++) {
      if (s.buildingClass[b] == -12) {
        base = b;
      }
    }
    assertTrue("the enemy's base", base > 0);
    int markX = s.buildingMarkCol[base], markY = s.buildingMarkRow[base];
    assertEquals("its build mark is free", -12, s.tileMap[markY][markX]);
    assertEquals("three enemy robots to start with", 3, s.enemyRobotCounts[7]);
    short[] startX = {s.unitX[15], s.unitX[16], s.unitX[17]};
    int slot = 15;
    while (s.unitX[slot] != 0) {
      slot++;
    }
    int robot = slot; // the enemy's first free slot
    int[] before = {s.enemyRobotCounts[0], s.enemyRobotCounts[1], s.enemyRobotCounts[2]};

    s.cursorRow = s.frameTick; // the AI's next turn (tick 100 in a new mission) comes now
    Emulator.waitFor("the enemy to build", () -> s.enemyRobotCounts[7] == 4);
    assertEquals("the new robot stands on the enemy's build mark", markX, s.unitX[robot]);
    assertEquals(markY, s.unitY[robot]);
    assertEquals(-12, s.offsets2[robot]);
    int[] price = BattleRulesTest.price(s.bubbleType[robot], s.bubbleSize[robot], s.bubbleY[robot]);
    assertArrayEquals("the enemy pays the price of its parts",
        new int[] {before[0] - price[0], before[1] - price[1], before[2] - price[2]},
        new int[] {s.enemyRobotCounts[0], s.enemyRobotCounts[1], s.enemyRobotCounts[2]});

    Emulator.waitFor("the new robot to leave the base", () -> s.unitX[robot] < markX);
    assertEquals("the mark is the enemy's base again", -12, s.tileMap[markY][markX]);
    Emulator.waitFor("the first three robots to move", () -> s.unitX[15] != startX[0] && s.unitX[16] != startX[1] && s.unitX[17] != startX[2]);
  }
}
