import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Load in the in-game menu with no saved game: "No records", and fire goes back to the in-game
 * menu (bannerMode 7), not to the main menu as Continue game there does; the mission goes on.
 */
public class SaveNoRecordsTest {
  @Test
  public void loadWithNothingSavedSaysNoRecordsAndReturnsToTheGameMenu() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();
    MissionMenuTest.openGameMenu(screen);
    MissionMenuTest.choose(screen, MissionMenuTest.LOAD);
    assertEquals("Load ?", screen.dialogText[0]);
    MissionMenuTest.answerYes(screen);
    Emulator.waitFor("the message screen", () -> screen.menuState == 9 && screen.loopState == 9 && screen.ambientType == 1);
    assertEquals("No records", Texts.messages[screen.ambientType]);
    assertEquals("the message returns to the in-game menu", 7, screen.bannerMode);

    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the in-game menu again", () -> Emulator.inMenu(screen, 7));
    assertEquals(1, screen.direction);
    assertEquals("the base still stands", 1, screen.budget[6]);
    Emulator.press(Emulator.FIRE);
    MissionMenuTest.awaitPlay(screen);
  }
}
