import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundEffectsTest {
  @Test
  public void aNewSoundStopsTheOneStillPlaying() throws Exception {
    Emulator.startToMenu();
    Field field = SoundPlayer.class.getDeclaredField("player");
    field.setAccessible(true);
    Player music = (Player) field.get(GameScreen.menuSound);
    assertEquals("the menu music plays", Player.STARTED, music.getState());
    GameScreen.clickSound.play();
    assertEquals("the music stopped", Player.PREFETCHED, music.getState());
  }
}
