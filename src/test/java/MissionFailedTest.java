import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A lost mission: "Mission is failed!", the status table, then the main menu. */
public class MissionFailedTest {
  @Test
  public void lostMissionReturnsToTheMainMenu() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();
    MissionMenuTest.openGameMenu(screen);
    assertEquals("no robots of the player's own on mission 1", 0, screen.budget[7]);
    // The enemy has taken the player's only base.
    screen.budget[6] = 0;
    screen.enemyRobotCounts[6] = 2;
    Emulator.press(Emulator.FIRE);

    MissionCampaignTest.awaitEndMessage(screen, 4);
    assertEquals("Mission is failed!", Texts.messages[screen.ambientType]);
    MissionCampaignTest.closeEndMessage(screen);
    Emulator.waitFor("the main menu", () -> Emulator.inMenu(screen, 0));
    assertEquals("the same mission is next", 1, screen.direction);
    assertEquals("no mission unlocked", 1, screen.facing);
  }
}
