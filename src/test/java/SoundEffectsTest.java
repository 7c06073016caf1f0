/*
 * Starts the menu music, which must be in STARTED state, then plays the click sound. The music
 * player must drop back to PREFETCHED, the state a stopped MIDP Player returns to.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundEffectsTest {
  @Test
  public void aNewSoundStopsTheOneStillPlaying() throws Exception {
    Emulator.startToMenu();
    Player music = MenuMusicEndTest.player(GameScreen.menuSound);
    assertEquals("the menu music plays", Player.STARTED, music.getState());
    GameScreen.clickSound.play();
    assertEquals("the music stopped", Player.PREFETCHED, music.getState());
  }
}
