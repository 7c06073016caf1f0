import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** In the battle loop each factory the player owns adds one of its resource every cycle, up to 99. */
public class BattleIncomeTest {
  @Test
  public void incomeComesEveryCycleAndStopsAt99() throws Exception {
    GameScreen s = NewGameTest.startMissionOne();
    assertEquals(180, s.cycleInterval);
    // Resources 97, 40, 99 with 5 metal factories, 2 chemical factories and 1 power plant.
    s.budget[3] = 5;
    s.budget[4] = 2;
    s.budget[5] = 1;
    s.budget[0] = 97;
    s.budget[1] = 40;
    s.budget[2] = 99;
    int tick = s.frameTick;
    s.cameraX = tick + 1; // the next payout comes now instead of at tick 180
    Emulator.waitFor("the payout", () -> s.budget[1] != 40);
    assertArrayEquals(new byte[] {99, 42, 99}, new byte[] {s.budget[0], s.budget[1], s.budget[2]});
    assertEquals("the next payout one cycle later", tick + 1 + 180, s.cameraX);
  }
}
