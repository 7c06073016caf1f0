/*
 * Wraps one media player loaded from the sound resource folder, alongside static state shared by
 * every instance: the most recently started player and a volume control. play is gated by
 * GameScreen.effectsEnabled and stops any still-running player before starting its own, so a new
 * sound cuts off the last one. Every method swallows exceptions, and a player that failed to load
 * makes each method return at once.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
  private static Player currentPlayer;
  private static VolumeControl volumeControl;
  
  private Player player;



  public SoundPlayer (String fileName,String mimeType) {
    try {
      // Any failure while creating or realizing the player leaves player null, which every method
      // checks first.
      player = Manager.createPlayer(getClass().getResourceAsStream("/sound/"+fileName),mimeType);
      player.realize();
    }
    catch (Exception ignored) {

    }
  }



  public final void play () {
    try {
      if (player==null||!GameScreen.effectsEnabled) {
        return;
      }
      if (currentPlayer!=null&&currentPlayer.getState()==Player.STARTED) {
        currentPlayer.stop();
      }
      player.start();
      currentPlayer=player;
    }
    catch (Exception ignored) {

    }
  }



  public final void stop () {
    try {
      if (player==null) {
        return;
      }
      if (currentPlayer!=null) {
        currentPlayer.setMediaTime(0L);
        currentPlayer.stop();
      }
    }
    catch (Exception ignored) {

    }
  }



  public final void release () {
    try {
      if (player==null) {
        return;
      }
      player.close();
    }
    catch (Exception ignored) {

    }
  }



  public final void setLoopCount (byte count) {
    try {
      if (player==null) {
        return;
      }
      player.setLoopCount(count);
    }
    catch (Exception ignored) {

    }
  }



  public final void setVolume (byte level) {
    try {
      if (player==null) {
        return;
      }
      // A level of 0 turns effects off for play, a positive level turns them on, and a negative
      // level leaves the flag unchanged; in every case the level is still passed to the volume
      // control.
      if (level==0) {
        GameScreen.effectsEnabled=false;
      }
      else if (level>0) {
        GameScreen.effectsEnabled=true;
      }

      volumeControl=(VolumeControl)player.getControl("VolumeControl");
      volumeControl.setLevel(level);
    }
    catch (Exception ignored) {

    }
  }



}
