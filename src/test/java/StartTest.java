/*
 * Checks that the emulator's current screen is the game screen and follows the highlighted
 * main-menu item in aiStep. DOWN moves it to 1, and two UPs from there wrap it to the last item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
  @Test
  public void splashThenMainMenuOnTheGameThread() throws Exception {
    GameScreen screen = Emulator.startToMenu();
    assertSame(screen, Emulator.current());
    assertEquals(0, screen.aiStep);
    Emulator.press(Emulator.DOWN);
    Emulator.waitFor("the second menu item", () -> screen.aiStep == 1);
    Emulator.press(Emulator.UP);
    Emulator.press(Emulator.UP);
    Emulator.waitFor("the last menu item", () -> screen.aiStep == Texts.menuItems.length - 1);
  }
}
