import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Exit to menu in the in-game menu, answered yes, leaves the battle for the main menu. */
public class MissionExitTest {
  @Test
  public void exitToMenuReturnsToTheMainMenu() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();
    MissionMenuTest.openGameMenu(screen);
    MissionMenuTest.choose(screen, MissionMenuTest.EXIT);
    assertEquals("Exit to menu ?", screen.dialogText[0]);
    MissionMenuTest.answerYes(screen);
    Emulator.waitFor("the main menu", () -> Emulator.inMenu(screen, 0));
    assertEquals(0, screen.bannerMode);
    assertEquals(0, screen.aiStep);
  }
}
