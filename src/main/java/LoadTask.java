/*
 * Timer task that, at stage 0, switches the splash to its second image, drops it and builds the
 * game screen; at stage 1 it starts the game.
 */
import java.util.TimerTask;

public final class LoadTask extends TimerTask {
  Wasteland midlet;

  byte stage = 0;



  LoadTask (Wasteland midlet) {
    this.midlet = midlet;
  }



  public final void run () {
    if (stage==0) {
      midlet.splash.stage=1;
      midlet.splash.repaint();
      midlet.splash=null;
      System.gc();

      midlet.game=new GameScreen(midlet);
    }
    else if (stage==1) {
      System.gc();
      midlet.game.startGame();
    }
  }



}
