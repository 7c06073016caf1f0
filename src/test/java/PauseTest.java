/*
 * Pauses the MIDlet and lets half a second pass so the loop can settle. frameTick must then hold
 * still for 1.5 seconds, and startApp must bring at least four more ticks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
  @Test
  public void pauseAndResumeTheGameThread() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();
    MIDletBridge.getMIDletAccess(Emulator.midlet).pauseApp();
    assertTrue(screen.paused);
    Thread.sleep(500);
    int paused = screen.frameTick;
    Thread.sleep(1500);
    assertEquals(paused, screen.frameTick);
    MIDletBridge.getMIDletAccess(Emulator.midlet).startApp();
    Emulator.waitFor("the game to go on", () -> screen.frameTick > paused + 3);
  }
}
