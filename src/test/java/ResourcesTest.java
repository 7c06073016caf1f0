/*
 * Starts to the menu and checks that each image slot in MapTables.imageSlots, slot 69 and the six
 * named sound players were loaded. It then resets levels 1 to 3 in turn and counts the buildings
 * with positive health in each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ResourcesTest {
  @Test
  public void imagesSoundsTextsAndLevelsLoad() throws Exception {
    GameScreen screen = Emulator.startToMenu();
    for (short slot : MapTables.imageSlots) {
      assertNotNull("image " + slot, screen.images[slot]);
    }
    assertNotNull(screen.images[69]);
    for (SoundPlayer sound : new SoundPlayer[] {GameScreen.menuSound, GameScreen.clickSound, GameScreen.backgrounds,
        GameScreen.engineSound, GameScreen.doorSound, GameScreen.ambientSound}) {
      assertNotNull(MenuMusicEndTest.player(sound));
    }

    // Expected building counts for levels 1, 2 and 3; direction is set to the level before each
    // resetLevel call.
    int[] buildings = {7, 9, 9};
    for (int level = 1; level <= 3; level++) {
      screen.direction = (byte) level;
      screen.resetLevel();
      int registered = 0;
      // Slot 0 is skipped, and slots 1 to 99 with health above zero count as registered buildings.
      for (int slot = 1; slot < 100; slot++) {
        if (screen.buildingHealth[slot] > 0) {
          registered++;
        }
      }
      assertEquals("buildings of level " + level, buildings[level - 1], registered);
    }
  }
}
