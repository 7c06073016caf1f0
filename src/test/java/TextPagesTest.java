/*
 * Opens text dialogs from the main menu and checks how they are moved through and closed. The
 * instruction pages move with DOWN and UP and close with FIRE, while the legend and about items
 * close with the left soft key.
 */
import org.junit.Test;

public class TextPagesTest {
  @Test
  public void instructionPagesThenBackToTheMenu() throws Exception {
    GameScreen screen = Emulator.startToMenu();
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the first instruction page", () -> screen.dialogType == 1 && screen.pageIndex == 1 && screen.loopState == 9);
    Emulator.press(Emulator.DOWN);
    Emulator.waitFor("the second page", () -> screen.pageIndex == 2);
    Emulator.press(Emulator.UP);
    Emulator.waitFor("the first page again", () -> screen.pageIndex == 1);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the main menu", () -> Emulator.inMenu(screen, 0) && screen.dialogType == 0);
  }

  @Test
  public void legendAndAboutOpenTheirOwnText() throws Exception {
    GameScreen screen = Emulator.startToMenu();
    // Each pair is a main-menu item and the dialogType it opens: item 3 opens dialog 2, and item 5
    // opens dialog 7.
    int[][] itemAndDialog = {{3, 2}, {5, 7}};
    for (int[] pair : itemAndDialog) {
      while (screen.aiStep != pair[0]) {
        Emulator.press(Emulator.DOWN);
      }
      Emulator.press(Emulator.FIRE);
      Emulator.waitFor("dialog " + pair[1], () -> screen.dialogType == pair[1] && screen.loopState == 9);
      Emulator.press(Emulator.LEFT_SOFT);
      Emulator.waitFor("the main menu", () -> Emulator.inMenu(screen, 0));
    }
  }
}
