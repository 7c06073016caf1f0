/*
 * Drives the emulator from the main menu into the options screen, changes four settings by key
 * presses and exits. It then checks the settings twice: once in the raw "RobotSaveSettings"
 * record, read field by field in write order, and once by loading them back into a screen whose
 * fields were reset first. Only some record fields are asserted, and the others are read with the
 * same width and dropped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest {
  @Test
  public void optionsChangeAreSavedOnExitAndLoadedAgain() throws Exception {
    GameScreen screen = Emulator.startToMenu();
    // Four presses of DOWN move from the first main-menu item to the one that opens the options,
    // which is awaited as menu 5.
    for (int i = 0; i < 4; i++) {
      Emulator.press(Emulator.DOWN);
    }
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the options", () -> Emulator.inMenu(screen, 5));
    Emulator.press(Emulator.RIGHT);
    Emulator.waitFor("menu movement off", () -> !screen.animating);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.LEFT);
    Emulator.press(Emulator.LEFT);
    Emulator.waitFor("volume 0", () -> screen.masterVolume == 0);
    assertFalse("volume 0 turns the effects off", GameScreen.effectsEnabled);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.RIGHT);
    Emulator.waitFor("a shorter frame delay", () -> screen.frameDelay == 50);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.RIGHT);
    Emulator.waitFor("a harder level", () -> screen.difficulty == 2);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the main menu", () -> Emulator.inMenu(screen, 0));

    ExitTest.exitFromMainMenu(screen);

    RecordStore store = RecordStore.openRecordStore("RobotSaveSettings", false);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    // Fields not under test are still read, so each asserted value comes from its own offset in
    // the record.
    in.readByte();
    assertFalse(in.readBoolean());
    in.readBoolean();
    assertFalse(in.readBoolean());
    assertEquals(50, in.readShort());
    assertEquals(0, in.readByte());
    assertEquals(2, in.readByte());
    store.closeRecordStore();

    // What startGame does at the next start.
    screen.animating = true;
    screen.frameDelay = 100;
    screen.difficulty = 1;
    assertTrue(screen.loadSettings());
    assertFalse(screen.animating);
    assertEquals(50, screen.frameDelay);
    assertEquals(2, screen.difficulty);
  }
}
