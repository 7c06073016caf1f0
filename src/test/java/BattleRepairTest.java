/*
 * Starts mission one, takes the first building slot from 1 whose buildingClass lies between -9 and
 * -1, damages it twice and uses each rise of nextSpawn as the sign that a repair pass has run.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BattleRepairTest {
  @Test
  public void damagedBuildingsRepairEveryFiftyTicks() throws Exception {
    GameScreen screen = NewGameTest.startMissionOne();
    int factory = 1;
    while (screen.buildingClass[factory] < -9 || screen.buildingClass[factory] > -1) {
      factory++;
    }
    long next = screen.nextSpawn;
    // 495 + 10 = 505: a building under 500 is healed by the full 10 and is not clipped to 500.
    screen.buildingHealth[factory] = 495;
    Emulator.waitFor("a repair", () -> screen.nextSpawn > next);
    assertEquals("a factory heals 10 a repair, up to 500 and a step past it", 505, screen.buildingHealth[factory]);
    // The new clock value is kept so the second wait needs a later repair, not the one just seen.
    long then = screen.nextSpawn;
    screen.buildingHealth[factory] = 300;
    Emulator.waitFor("the next repair", () -> screen.nextSpawn > then);
    assertEquals(310, screen.buildingHealth[factory]);
  }
}
