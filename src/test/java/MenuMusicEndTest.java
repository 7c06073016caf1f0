import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuMusicEndTest {
  @Test
  public void newGameStartsAfterTheMenuMusicHasEnded() throws Exception {
    Emulator.startToMenu();
    Field field = SoundPlayer.class.getDeclaredField("player");
    field.setAccessible(true);
    Player music = (Player) field.get(GameScreen.menuSound);
    Emulator.waitFor("the end of the menu music", () -> music.getState() == Player.CLOSED);
    NewGameTest.startMissionOne();
  }
}
