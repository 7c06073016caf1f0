import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.startsWith;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;

/**
 * The mission 1 map (resetLevel on a GameScreen of its own, without the enemy's three robots):
 * player robots that stand on a building's mark take it, a factory after 300 ticks and a base
 * after 600, and the counters of both sides and of the neutral buildings follow.
 */
public class BattleCaptureTest {
  @Rule
  public final ErrorCollector errors = new ErrorCollector();

  @Test
  public void robotsStandingOnBuildingsCaptureThem() throws Exception {
    GameScreen s = BattleRulesTest.map();
    s.images = Emulator.midlet.game.images; // buildings are placed only where their images are loaded
    s.direction = 1;
    s.resetLevel();
    s.playerCol = 800; // the view away from the robots
    for (int slot = 15; slot < 30; slot++) {
      if (s.unitX[slot] != 0) {
        s.tileMap[s.unitY[slot]][s.unitX[slot]] = s.offsets2[slot];
        s.unitX[slot] = 0;
        s.enemyRobotCounts[7]--;
      }
    }
    int factory = building(s, -4); // neutral metal factory
    int neutralBase = building(s, -11);
    int enemyBase = building(s, -12);
    assertEquals(0, s.budget[3]);
    assertEquals("neutral metal factories", 1, s.pendingItems[3]);
    assertEquals("the player's bases", 1, s.budget[6]);
    assertEquals("the enemy's bases", 1, s.enemyRobotCounts[6]);
    assertEquals("neutral bases", 2, s.pendingItems[6]);

    int onFactory = onMark(s, factory);
    int onNeutralBase = onMark(s, neutralBase);
    int onEnemyBase = onMark(s, enemyBase);
    ticks(s, 299);
    assertEquals("not yet", -4, s.offsets2[onFactory]);
    assertEquals(0, s.budget[3]);
    ticks(s, 1);
    assertEquals("the factory is the player's", -1, s.offsets2[onFactory]);
    assertEquals("one metal factory for the player", 1, s.budget[3]);
    assertEquals("no neutral one left", 0, s.pendingItems[3]);
    assertTrue(s.message, s.message.startsWith("You have captured a factory at "));
    ticks(s, 299);
    assertEquals("bases take 600 ticks", -11, s.offsets2[onNeutralBase]);
    assertEquals(-12, s.offsets2[onEnemyBase]);
    ticks(s, 1);
    assertEquals("both bases are the player's", -10, s.offsets2[onNeutralBase]);
    assertEquals(-10, s.offsets2[onEnemyBase]);
    assertEquals("three bases for the player", 3, s.budget[6]);
    assertEquals("none for the enemy", 0, s.enemyRobotCounts[6]);
    assertEquals("one neutral base left", 1, s.pendingItems[6]);

    // Ordered to capture more (code 11 from the command menu), the robot walks off the factory
    // and leaves the player's factory on the map.
    s.codes[onFactory] = 11;
    s.unitState[onFactory] = 1;
    short markX = s.buildingMarkCol[factory];
    byte markY = s.buildingMarkRow[factory];
    for (int t = 0; t < 300 && s.unitX[onFactory] == markX && s.unitY[onFactory] == markY; t++) {
      BattleRulesTest.tick(s);
    }
    assertTrue("the robot has moved", s.unitX[onFactory] != markX || s.unitY[onFactory] != markY);
    assertEquals("the map shows the player's metal factory", -1, s.tileMap[markY][markX]);

    errors.checkThat("the message for the bases", s.message, startsWith("You have captured base \""));
  }

  /** The first building of that class on the map. */
  static int building(GameScreen s, int buildingClass) {
    for (int b = 1; b < 100; b++) {
      if (s.buildingClass[b] == buildingClass) {
        assertEquals("its mark on the map", buildingClass, s.tileMap[s.buildingMarkRow[b]][s.buildingMarkCol[b]]);
        return b;
      }
    }
    throw new AssertionError("no building of class " + buildingClass);
  }

  /** A player robot (TT-logic, machine gun, wheels, defending) on the building's mark. */
  static int onMark(GameScreen s, int building) {
    return BattleRulesTest.place(s, 1, s.buildingMarkCol[building], s.buildingMarkRow[building], 0, 0, 0);
  }

  static void ticks(GameScreen s, int n) {
    for (int i = 0; i < n; i++) {
      BattleRulesTest.tick(s);
    }
  }
}
