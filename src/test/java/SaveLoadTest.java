/*
 * Copies the game state from the in-game menu, saves, and checks the head of the first record and
 * the last byte of the second. Play then runs on and the budget is overwritten. The MIDlet is
 * paused before Load, so the loaded state can be compared field by field with the copy before play
 * resumes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Save in the in-game menu writes the game to "RobotSave_1" and "RobotSave_2"; Load after the game
 * has gone on gives back the saved state.
 */
public class SaveLoadTest {
  /** The state Save writes and Load reads, copied while the game thread waits in a menu. */
  static final class Snapshot {
    final int frameTick, cameraX;
    final short playerX, playerCol, cursorY2, threshold;
    final byte direction;
    final byte[] budget, enemy, pending, unitY, buildingClass, baseIndex;
    final short[] unitX, buildingHealth;
    final byte[][] itemMap;

    /**
     * Arrays are cloned so that later writes by the game thread to the live arrays leave the copy
     * unchanged; scalars are copied by value.
     */
    Snapshot(GameScreen s) {
      frameTick = s.frameTick;
      cameraX = s.cameraX;
      playerX = s.playerX;
      playerCol = s.playerCol;
      cursorY2 = s.cursorY2;
      threshold = s.threshold;
      direction = s.direction;
      budget = s.budget.clone();
      enemy = s.enemyRobotCounts.clone();
      pending = s.pendingItems.clone();
      unitX = s.unitX.clone();
      unitY = s.unitY.clone();
      buildingClass = s.buildingClass.clone();
      baseIndex = s.baseIndex.clone();
      buildingHealth = s.buildingHealth.clone();
      // itemMap goes through rows rather than clone, because cloning a two-dimensional array would
      // share its row arrays; only the first levelWidth columns are kept.
      itemMap = rows(s.itemMap, s.levelWidth);
    }

    /**
     * Copies each of the mapRows rows, cut to width by Arrays.copyOf, so cells beyond the level's
     * width take no part in the comparison.
     */
    static byte[][] rows(byte[][] map, int width) {
      byte[][] copy = new byte[GameScreen.mapRows][];
      for (int row = 0; row < copy.length; row++) {
        copy[row] = Arrays.copyOf(map[row], width);
      }
      return copy;
    }
  }

  /**
   * Lists every cell where the maps differ, and an empty string means they match; a cell at row 2,
   * column 5 going from 3 to 0 adds " (2, 5: 3 -> 0)". Loops use saved's sizes, so loaded needs at
   * least as many rows and columns.
   */
  static String differences(byte[][] saved, byte[][] loaded) {
    StringBuilder cells = new StringBuilder();
    for (int row = 0; row < saved.length; row++) {
      for (int col = 0; col < saved[row].length; col++) {
        if (saved[row][col] != loaded[row][col]) {
          cells.append(" (").append(row).append(", ").append(col).append(": ")
              .append(saved[row][col]).append(" -> ").append(loaded[row][col]).append(')');
        }
      }
    }
    return cells.toString();
  }

  @Test
  public void loadGivesBackTheSavedGame() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();
    MissionMenuTest.openGameMenu(screen);
    // Taken before Save is chosen, so the copy matches the state that Save writes.
    Snapshot saved = new Snapshot(screen);
    MissionMenuTest.choose(screen, MissionMenuTest.SAVE);
    MissionMenuTest.awaitPlay(screen);
    assertEquals("Saving...", Texts.messages[screen.ambientType]);

    RecordStore first = RecordStore.openRecordStore("RobotSave_1", false);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(first.getRecord(1)));
    // The first record begins with frameTick as an int, followed by playerX as a short.
    assertEquals("frameTick leads the first record", saved.frameTick, in.readInt());
    assertEquals(saved.playerX, in.readShort());
    first.closeRecordStore();
    RecordStore second = RecordStore.openRecordStore("RobotSave_2", false);
    byte[] rest = second.getRecord(1);
    assertEquals("the end marker of the second record", 123, rest[rest.length - 1]);
    second.closeRecordStore();

    // The game goes on, and robots are bought with the resources, before Load.
    Emulator.waitFor("time to pass", () -> screen.frameTick > saved.frameTick + 20);
    MissionMenuTest.openGameMenu(screen);
    // Overwriting the budget gives Load something to restore; the later assertArrayEquals compares
    // against the saved copy.
    screen.budget[0] = 2;
    screen.budget[1] = 1;
    screen.budget[2] = 0;
    // Confirms that time has moved on, so the frameTick check after Load can tell the loaded state
    // from the live one.
    assertNotEquals(saved.frameTick, screen.frameTick);

    // Paused (as on an incoming call) so the loaded state holds still once the menu is left.
    MIDletBridge.getMIDletAccess(Emulator.midlet).pauseApp();
    MissionMenuTest.choose(screen, MissionMenuTest.LOAD);
    assertEquals("Load ?", screen.dialogText[0]);
    MissionMenuTest.answerYes(screen);
    // Waits until the game thread's stack shows sleepFrame but not gameLoop2, which is taken as
    // the loaded game standing paused.
    Emulator.waitFor("the loaded game, paused",
        () -> !Emulator.threadIn("gameLoop2") && Emulator.threadIn("sleepFrame"));
    assertEquals(" Loading...", Texts.messages[screen.ambientType]);

    assertEquals(saved.frameTick, screen.frameTick);
    assertEquals(saved.cameraX, screen.cameraX);
    assertEquals(saved.direction, screen.direction);
    assertEquals(saved.playerX, screen.playerX);
    assertEquals(saved.playerCol, screen.playerCol);
    assertEquals(saved.cursorY2, screen.cursorY2);
    assertEquals(saved.threshold, screen.threshold);
    assertArrayEquals("budget", saved.budget, screen.budget);
    assertArrayEquals("enemy's counts", saved.enemy, screen.enemyRobotCounts);
    assertArrayEquals("neutral counts", saved.pending, screen.pendingItems);
    assertArrayEquals("unit columns", saved.unitX, screen.unitX);
    assertArrayEquals("unit rows", saved.unitY, screen.unitY);
    assertArrayEquals("building owners", saved.buildingClass, screen.buildingClass);
    assertArrayEquals("building names", saved.baseIndex, screen.baseIndex);
    assertArrayEquals("building health", saved.buildingHealth, screen.buildingHealth);
    assertEquals("items on the map (row, column: saved -> loaded)", "", differences(saved.itemMap, screen.itemMap));

    // After resuming, play must carry frameTick past the saved value again.
    MIDletBridge.getMIDletAccess(Emulator.midlet).startApp();
    MissionMenuTest.awaitPlay(screen);
    assertTrue(screen.frameTick > saved.frameTick);
  }
}
