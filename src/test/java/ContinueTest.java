/*
 * Picks the third main menu item, answers the following question with its right-hand choice, and
 * expects "No records" from a record store kept in memory and holding no save, then goes back to
 * the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
  @Test
  public void continueWithoutASavedGameSaysNoRecords() throws Exception {
    GameScreen screen = Emulator.startToMenu();
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the question", () -> screen.menuState == 8);
    Emulator.press(Emulator.RIGHT);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the message screen", () -> screen.menuState == 9);
    // ambientType indexes Texts.messages for the message shown.
    assertEquals("No records", Texts.messages[screen.ambientType]);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the main menu", () -> Emulator.inMenu(screen, 0));
  }
}
