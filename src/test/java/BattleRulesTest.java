import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The battle rules on a GameScreen of its own (no game thread), on an empty map unless a test
 * draws on it. Robots are built the way the designer and the AI build them (slot 30 as template,
 * then placeRobot), and time passes the way run() passes it: updateWorld, then frameTick + 1.
 */
public class BattleRulesTest {
  /** Tile that only Antigrav (chassis 2) can cross; a wall for the other chassis. */
  static final byte ROCK = 2;

  @Test
  public void robotsGoAroundBlockedCells() throws Exception {
    GameScreen s = map();
    // A wall in column 25 over rows 0 to 7; row 8 is open.
    for (int row = 0; row <= 7; row++) {
      s.tileMap[row][25] = ROCK;
    }
    int robot = place(s, 1, 20, 4, 0, 0, 0);
    // The order "Move east 0.2 km" (code 50, itemSprites 2) from the command menu.
    s.codes[robot] = 50;
    s.itemSprites[robot] = 2;
    int x = s.unitX[robot], y = s.unitY[robot];
    for (int t = 0; t < 1000 && s.unitX[robot] < 30; t++) {
      tick(s);
      if (s.unitX[robot] != x || s.unitY[robot] != y) {
        assertEquals("one cell at a time", 1, Math.abs(s.unitX[robot] - x) + Math.abs(s.unitY[robot] - y));
        x = s.unitX[robot];
        y = s.unitY[robot];
        assertEquals("open ground under the robot at " + x + "," + y, 0, s.offsets2[robot]);
      }
    }
    assertEquals("past the wall", 30, s.unitX[robot]);
  }

  @Test
  public void shotsDamageAndDestroyRobots() throws Exception {
    GameScreen s = map();
    // In the right-hand part of the player's view: columns 20 and 23 of the 0 to 23 it shows.
    s.playerCol = 97;
    int a = place(s, 1, 117, 4, 0, 3, 0); // TT-logic, Gun, Wheels
    int b = place(s, 2, 120, 4, 0, 0, 0); // TT-logic, Machine gun, Wheels
    s.enemyTileId[a] = 3; // facing +x
    s.enemyTileId[b] = 7; // facing -x
    s.tileMap[8][300] = -4; // a neutral metal factory's mark, far away,
    int c = place(s, 2, 300, 8, 0, 0, 0); // where another enemy robot counts the ticks to take it
    assertEquals("armour 15 + 50 + 10", 75, s.bombTimer[a]);
    assertEquals("armour 15 + 15 + 10", 40, s.bombTimer[b]);
    assertEquals(1, s.budget[7]);
    assertEquals(2, s.enemyRobotCounts[7]);

    int hitsOnA = 0, hitsOnB = 0;
    for (int t = 0; t < 1000 && s.bombTimer[b] > 0; t++) {
      int hpA = s.bombTimer[a], hpB = s.bombTimer[b];
      tick(s);
      if (s.bombTimer[a] != hpA) {
        hitsOnA++;
        assertInRange("a machine gun hit: 3 + 0..1", 3, 4, hpA - s.bombTimer[a]);
      }
      if (s.bombTimer[b] > 0 && s.bombTimer[b] != hpB) {
        hitsOnB++;
        assertInRange("a gun hit: 27 + 0..12", 27, 39, hpB - s.bombTimer[b]);
      } else if (s.bombTimer[b] <= 0) {
        hitsOnB++;
        assertInRange("the last hit was strong enough", 1, 39, hpB);
      }
    }
    assertTrue("both robots were hit", hitsOnA > 0 && hitsOnB > 1);
    assertTrue("robot a survives", s.bombTimer[a] > 0);
    assertTrue("robot b is destroyed", s.bombTimer[b] <= 0);
    assertEquals("the enemy has one robot left", 1, s.enemyRobotCounts[7]);
    assertEquals(1, s.budget[7]);
    assertEquals("Enemy's robot is destroyed", s.message);
    int wreckX = s.unitX[b], wreckY = s.unitY[b];
    assertEquals("the wreck still holds its cell", 45 + b, s.tileMap[wreckY][wreckX]);

    // The wreck burns (its death frame counts on from 50 every tick), then the slot is freed and
    // its cell is given back. The other robots are updated meanwhile: robot c's capture clock runs.
    int frame = s.spriteRange[b];
    for (int t = 0; t < 10 && s.unitX[b] != 0; t++) {
      int clock = s.itemKind[c];
      tick(s);
      String when = " at tick " + s.frameTick + ", the wreck in view column " + (wreckX - s.playerCol);
      assertEquals("the capture clock of robot " + c + when, clock + 1, s.itemKind[c]);
      if (s.unitX[b] != 0) {
        assertEquals("the wreck's death frame" + when, frame + 1, s.spriteRange[b]);
        frame = s.spriteRange[b];
      }
    }
    assertEquals("the slot is free", 0, s.unitX[b]);
    assertEquals("the cell is free", 0, s.tileMap[wreckY][wreckX]);
  }

  @Test
  public void aSideHasAtMost15Robots() throws Exception {
    GameScreen s = map();
    for (int i = 0; i < 15; i++) {
      assertEquals(i, place(s, 1, 20 + 2 * i, 4, 0, 0, 0));
    }
    assertEquals(15, s.budget[7]);
    template(s, 1, 60, 4, 0, 0, 0);
    assertFalse("a 16th robot", s.placeRobot());
    assertEquals(15, s.budget[7]);
    assertEquals("the cell stays empty", 0, s.tileMap[4][60]);
    assertEquals("The limit of robots is achieved!", s.message);
    assertEquals("shown in the message line", s.message.length(), s.slotLength[1]);
    assertEquals("the other side still builds", 15, place(s, 2, 60, 4, 0, 0, 0));
  }

  @Test
  public void routesGoCellByCellAndAroundRock() throws Exception {
    GameScreen s = map();
    int robot = place(s, 1, 30, 4, 0, 0, 0);
    s.tileMap[4][31] = ROCK; // east is blocked: down first, then east along row 6
    planTo(s, robot, 33, 6, false);
    assertRoute(s, robot, new int[] {30, 30, 31, 32, 33}, new int[] {5, 6, 6, 6, 6});

    s.tileMap[4][31] = 0;
    s.tileMap[4][32] = ROCK; // on the robot's row
    s.tileMap[5][31] = ROCK; // and in the row below: only the row above leads past
    for (int i = 0; i < 8; i++) { // the side row first tried is random
      planTo(s, robot, 33, 4, false);
      assertRoute(s, robot, new int[] {30, 31, 32, 33, 33}, new int[] {3, 3, 3, 3, 4});
    }

    s.tileMap[4][32] = 0;
    s.tileMap[5][31] = 0;
    planTo(s, robot, 32, 4, true); // a short detour search
    assertTrue(s.found);
    planTo(s, robot, 36, 4, true); // then a wider one
    assertTrue("a route 7 columns wide", s.found);
  }

  @Test(timeout = 20000)
  public void aMoveOntoSolidRockLeavesTheRobotWaiting() throws Exception {
    GameScreen s = map();
    for (int row = 0; row < GameScreen.mapRows; row++) {
      for (int col = 0; col <= 25; col++) {
        s.tileMap[row][col] = ROCK;
      }
    }
    int robot = place(s, 1, 30, 4, 0, 0, 0);
    s.codes[robot] = 50; // "Move west 0.2 km"
    s.itemSprites[robot] = -2;
    for (int t = 0; t < 100; t++) {
      tick(s);
    }
    assertEquals(30, s.unitX[robot]);
  }

  @Test
  public void aTakenOverRobotFiresAfterItsOwnReload() throws Exception {
    GameScreen s = map();
    int robot = place(s, 1, 20, 4, 0, 0, 0);
    int other = place(s, 1, 22, 4, 0, 0, 0); // ready to fire, the last one the update handled
    s.blockedBuildingId = (byte) robot; // taken over from the command menu
    s.reloadTimer[robot] = s.frameTick + 10; // it has just fired
    s.autoRepair = true; // fire held
    s.updateCurrentUnit();
    assertEquals(other, s.currentUnit);
    assertEquals("no shot while it reloads", 0, s.spriteRange[robot]);
    s.frameTick += 10;
    s.updateCurrentUnit();
    assertEquals("a shot once reloaded", 1, s.spriteRange[robot]);
  }

  // --- the map, robots and time ---

  /** A GameScreen with an empty map and the view the game sets up in initialize(). */
  static GameScreen map() throws Exception {
    Emulator.startToMenu(); // MIDP up, and the sounds the shots play loaded
    GameScreen s = new GameScreen(Emulator.midlet);
    s.tileMap = new byte[GameScreen.mapRows][1007];
    s.itemMap = new byte[GameScreen.mapRows][1007];
    s.colorMap = new int[MapTables.mapTable.length][MapTables.mapTable[0].length];
    s.levelData = GameData.levelData;
    s.mapOriginX = -8;
    // The cursor and the view far from where the robots are, unless a test moves them.
    s.playerX = 0;
    s.playerCol = 800;
    s.cursorY2 = 0;
    return s;
  }

  /** Fills the template slot 30 for side 1 (slots 0-14) or side 2 (slots 15-29). */
  static void template(GameScreen s, int side, int x, int y, int logic, int weapon, int chassis) {
    s.currentUnit = 30;
    s.activeSide = (byte) side;
    s.unitX[30] = (short) x;
    s.unitY[30] = (byte) y;
    s.directions[30] = (byte) (side - 1);
    s.codes[30] = 0; // defend
    s.unitState[30] = 1;
    s.offsets2[30] = s.tileMap[y][x];
    s.bubbleType[30] = (byte) logic;
    s.bubbleSize[30] = (byte) weapon;
    s.bubbleY[30] = (byte) chassis;
    s.choiceIndex[30] = 100;
  }

  /** Builds a robot and returns its slot. */
  static int place(GameScreen s, int side, int x, int y, int logic, int weapon, int chassis) {
    template(s, side, x, y, logic, weapon, chassis);
    assertTrue("robot placed at " + x + "," + y, s.placeRobot());
    return s.currentUnit;
  }

  /** Plans the robot's route to (x, y) as updateUnitPath does for a set destination. */
  static void planTo(GameScreen s, int robot, int x, int y, boolean detour) {
    s.currentUnit = (byte) robot;
    s.bulletVy[robot] = (short) x;
    s.bufferC[robot] = (byte) y;
    s.hasDest = true;
    if (detour) {
      s.planDetourPath();
    } else {
      s.planStraightPath();
    }
  }

  static void assertRoute(GameScreen s, int robot, int[] xs, int[] ys) {
    assertTrue("a route", s.found);
    int[] x = new int[s.pathLength[robot]], y = new int[x.length];
    for (int i = 0; i < x.length; i++) {
      x[i] = s.pathX2[robot][i];
      y[i] = s.pathY2[robot][i];
    }
    assertArrayEquals("columns", xs, x);
    assertArrayEquals("rows", ys, y);
  }

  /** One frame of run(): no unit under the cursor, the world update, the next tick. */
  static void tick(GameScreen s) {
    s.frameIndex = 30;
    s.updateWorld();
    s.frameTick++;
  }

  /** Price of a robot in the three resources: logic + weapon + chassis, as the designer lists them. */
  static int[] price(int logic, int weapon, int chassis) {
    int[][] logics = {{1, 0, 0}, {2, 2, 1}, {4, 2, 6}};
    int[][] weapons = {{2, 1, 0}, {4, 6, 2}, {7, 3, 4}, {10, 6, 8}};
    int[][] chassis3 = {{2, 1, 0}, {9, 3, 2}, {9, 6, 8}};
    int[] p = new int[3];
    for (int r = 0; r < 3; r++) {
      p[r] = logics[logic][r] + weapons[weapon][r] + chassis3[chassis][r];
    }
    return p;
  }

  static void assertInRange(String what, int min, int max, int value) {
    assertTrue(what + ": " + value, value >= min && value <= max);
  }

}
