/*
 * Lets mission one run past tick 20, lowers two resources in the in-game menu and answers Replay
 * with yes; the briefing must come back with the clock, resources, bases, enemy robots and first
 * enemy slot as at the start, and play then goes on with mission one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Replay in the in-game menu, answered yes, starts the mission again from its briefing. */
public class MissionReplayTest {
  @Test
  public void replayRestartsTheMission() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();
    // Past tick 20, the later check that frameTick is 0 shows a reset, not a clock that never ran.
    Emulator.waitFor("time to pass", () -> screen.frameTick > 20);
    MissionMenuTest.openGameMenu(screen);
    // Resources spent on robots before the restart.
    screen.budget[0] = 2;
    screen.budget[1] = 1;
    MissionMenuTest.choose(screen, MissionMenuTest.REPLAY);
    assertEquals("Replay ?", screen.dialogText[0]);
    MissionMenuTest.answerYes(screen);
    // Dialog type 3 is the mission one briefing, the same page NewGameTest waits for.
    MissionMenuTest.awaitDialog(screen, 3);
    assertEquals("the clock starts again", 0, screen.frameTick);
    assertEquals(74, screen.budget[0]);
    assertEquals(53, screen.budget[1]);
    assertEquals(21, screen.budget[2]);
    assertEquals("the player's base", 1, screen.budget[6]);
    assertEquals("the enemy's base", 1, screen.enemyRobotCounts[6]);
    assertEquals("the enemy's three robots", 3, screen.enemyRobotCounts[7]);
    // Slot 15 is the first slot of side 2.
    assertEquals(176, screen.unitX[15]);
    assertEquals(5, screen.unitY[15]);

    Emulator.press(Emulator.FIRE);
    MissionMenuTest.awaitPlay(screen);
    assertEquals(1, screen.direction);
  }
}
