import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuMusicEndTest {
  @Test
  public void newGameStartsAfterTheMenuMusicHasEnded() throws Exception {
    Emulator.startToMenu();
    Player music = player(GameScreen.menuSound);
    Emulator.waitFor("the end of the menu music", () -> music.getState() == Player.CLOSED);
    NewGameTest.startMissionOne();
  }

  /** The MIDP player inside a SoundPlayer; null when its sound did not load. */
  static Player player(SoundPlayer sound) throws Exception {
    Field field = SoundPlayer.class.getDeclaredField("player");
    field.setAccessible(true);
    return (Player) field.get(sound);
  }
}
