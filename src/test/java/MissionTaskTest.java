/*
 * Opens the briefing through Mission in the in-game menu, reads the page from the script data to
 * check its title and task, then closes it and expects the same battle to go on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mission in the in-game menu shows the current mission's briefing with its task, then play goes on. */
public class MissionTaskTest {
  @Test
  public void missionShowsTheTaskOfTheCurrentMission() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();
    MissionMenuTest.openGameMenu(screen);
    MissionMenuTest.choose(screen, MissionMenuTest.MISSION);
    // The dialog type is the mission number plus 2, so mission one shows type 3.
    MissionMenuTest.awaitDialog(screen, screen.direction + 2);
    String page = MissionMenuTest.dialogPage(screen);
    assertTrue(page, page.startsWith("MISSION 1: " + Texts.battleNames[0].toUpperCase() + "\n"));
    assertTrue(page, page.contains("TASK:\nDestroy all enemy robots"));
    // The tick is kept so the last check can tell a resumed battle from a restarted one, which
    // sets frameTick back to 0.
    int tick = screen.frameTick;

    Emulator.press(Emulator.FIRE);
    MissionMenuTest.awaitPlay(screen);
    assertEquals("the same mission goes on", 1, screen.direction);
    assertTrue("not restarted", screen.frameTick > tick);
  }
}
