/*
 * Leaves the game through Exit in the main menu, answered yes, and checks the screen's private
 * running flag is false once the emulator's launcher has replaced the MIDlet.
 */
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
  @Test
  public void exitEndsTheMidlet() throws Exception {
    GameScreen screen = Emulator.startToMenu();
    exitFromMainMenu(screen);
    // running is private, so it is read by reflection after setAccessible.
    Field running = GameScreen.class.getDeclaredField("running");
    running.setAccessible(true);
    assertFalse(running.getBoolean(screen));
  }

  /** Exit from the main menu, answered yes: the emulator shows its launcher. */
  static void exitFromMainMenu(GameScreen screen) throws Exception {
    Emulator.press(Emulator.UP);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the question", () -> screen.menuState == 8);
    // RIGHT moves to the second answer, yes, as MissionMenuTest.answerYes does.
    Emulator.press(Emulator.RIGHT);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the emulator's launcher", () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
  }
}
