/*
 * Sets two options from the options menu through the soft-key flags its loop reads, goes back to
 * the main menu, checks that the level list cursor can reach the third mission, then starts
 * mission one and waits for the player's robot count to rise without any key.
 */
import org.junit.Test;

/**
 * The options menu reads three more flags (fullRepaint, autoPlay, allUnlocked toggles). No key
 * sets them in keyPressed, so the test sets the flag as a key would.
 */
public class BattleTogglesTest {
  @Test
  public void allUnlockedOpensEveryLevelAndAutoPlayBuildsForThePlayer() throws Exception {
    GameScreen screen = Emulator.startToMenu();
    // Four steps down from the first main menu item reach the options entry.
    for (int i = 0; i < 4; i++) {
      Emulator.press(Emulator.DOWN);
    }
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the options", () -> Emulator.inMenu(screen, 5));
    screen.rightSoftPressed = true;
    Emulator.waitFor("all levels open", () -> screen.allUnlocked);
    screen.leftSoftPressed = true;
    Emulator.waitFor("the AI on the player's side", () -> screen.autoPlay);
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the main menu", () -> Emulator.inMenu(screen, 0));

    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the level list", () -> Emulator.inMenu(screen, 4));
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.DOWN);
    // aiStep is the list cursor; its reaching 2 shows a third mission is listed.
    Emulator.waitFor("mission 3 in the list", () -> screen.aiStep == 2);
    Emulator.press(Emulator.UP);
    Emulator.press(Emulator.UP);
    // The cursor goes back to mission one, whose briefing is dialog type 3.
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the briefing", () -> screen.dialogType == 3 && screen.loopState == 9);
    Emulator.press(Emulator.FIRE);
    // The count is read before play starts so the wait needs a robot added after the briefing.
    int robots = screen.budget[7];
    screen.cursorRow = screen.frameTick;
    Emulator.waitFor("a robot built for the player", () -> screen.budget[7] > robots);
  }
}
