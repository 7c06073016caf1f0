/*
 * Takes the game from the main menu through the level list and the mission one briefing onto the
 * battle map; the other tests reuse this path, and the test here checks the mission number, both
 * bases and the factories.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
  static GameScreen startMissionOne() throws Exception {
    GameScreen screen = Emulator.startToMenu();
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the level list", () -> Emulator.inMenu(screen, 4));
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the mission 1 briefing", () -> screen.dialogType == 3 && screen.loopState == 9);
    Emulator.press(Emulator.FIRE);
    int start = screen.frameTick;
    // The map counts as reached once frameTick is more than five frames past the briefing and no
    // thread is inside gameLoop2, the menu loop.
    Emulator.waitFor("the battle map", () -> screen.frameTick > start + 5 && !Emulator.threadIn("gameLoop2"));
    return screen;
  }

  @Test
  public void briefingThenTheMapOfMissionOne() throws Exception {
    GameScreen screen = startMissionOne();
    assertEquals(1, screen.direction);
    assertEquals("the player's base", 1, screen.budget[6]);
    assertEquals("the enemy's base", 1, screen.enemyRobotCounts[6]);
    // At least one of the three factory counts must be above zero.
    assertTrue("factories", screen.pendingItems[3] + screen.pendingItems[4] + screen.pendingItems[5] > 0);
  }
}
