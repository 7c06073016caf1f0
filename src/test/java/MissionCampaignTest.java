import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The campaign: each won mission shows "Mission is complete!", the status table, the next
 * mission's briefing and then its map; after mission 3 the victory page and the main menu. The
 * win is reached by setting what the play would have changed, in the in-game menu, while the game
 * thread waits there.
 */
public class MissionCampaignTest {
  static void awaitEndMessage(GameScreen screen, int ambientType) throws Exception {
    Emulator.waitFor("message " + Texts.messages[ambientType], () -> screen.menuState == 9
        && screen.ambientType == ambientType && screen.loopState == 9 && Emulator.threadIn("gameLoop2"));
  }

  /** Fire closes the message; the status table (menuState 3) follows and any key closes it. */
  static void closeEndMessage(GameScreen screen) throws Exception {
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the status table", () -> screen.menuState == 3 && Emulator.threadIn("gameLoop2"));
    Emulator.press(Emulator.FIRE);
  }

  static void winAndReachBriefing(GameScreen screen, int nextDialog) throws Exception {
    Emulator.press(Emulator.FIRE);
    awaitEndMessage(screen, 3);
    assertEquals("Mission is complete!", Texts.messages[screen.ambientType]);
    closeEndMessage(screen);
    MissionMenuTest.awaitDialog(screen, nextDialog);
  }

  @Test
  public void wonMissionsLeadToTheNextAndTheLastBackToTheMenu() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();

    // Mission 1: the three enemy robots destroyed and the base Omega destroyed (hitTarget sets
    // done when the building with name index 8, Omega, falls).
    MissionMenuTest.openGameMenu(screen);
    screen.enemyRobotCounts[7] = 0;
    screen.enemyRobotCounts[6] = 0;
    screen.done = true;
    winAndReachBriefing(screen, 4);
    assertEquals(2, screen.direction);
    assertEquals("mission 2 unlocked in the level list", 2, screen.facing);
    assertTrue(MissionMenuTest.dialogPage(screen).startsWith("MISSION 2: BREAK-THROUGH\n"));
    Emulator.press(Emulator.FIRE);
    MissionMenuTest.awaitPlay(screen);
    assertEquals(2, screen.direction);
    assertEquals(1007, screen.levelWidth);
    assertEquals("no base of the player's own", 0, screen.budget[6]);
    assertEquals("nine robots", 9, screen.budget[7]);
    assertTrue("enemy bases", screen.enemyRobotCounts[6] > 0);

    // Mission 2: Shtasi (hasPowerA) and Gynes (attacking) destroyed, the other bases taken.
    MissionMenuTest.openGameMenu(screen);
    screen.enemyRobotCounts[6] = 0;
    screen.hasPowerA = true;
    screen.attacking = true;
    winAndReachBriefing(screen, 5);
    assertEquals(3, screen.direction);
    assertEquals(3, screen.facing);
    assertTrue(MissionMenuTest.dialogPage(screen).startsWith("MISSION 3: ENEMY IN REAR\n"));
    Emulator.press(Emulator.FIRE);
    MissionMenuTest.awaitPlay(screen);
    assertEquals(3, screen.direction);
    assertEquals("nine robots", 9, screen.budget[7]);
    assertTrue("enemy bases", screen.enemyRobotCounts[6] > 0);

    // Mission 3: all enemy robots and bases gone, Omega destroyed.
    MissionMenuTest.openGameMenu(screen);
    screen.enemyRobotCounts[7] = 0;
    screen.enemyRobotCounts[6] = 0;
    screen.done = true;
    winAndReachBriefing(screen, 6);
    assertTrue(MissionMenuTest.dialogPage(screen).startsWith("VICTORY\n"));
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the main menu", () -> Emulator.inMenu(screen, 0));
    assertEquals("a new game starts at mission 1", 1, screen.direction);

  }
}
