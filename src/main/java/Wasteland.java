import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Wasteland extends MIDlet {
  GameScreen game;
  SplashCanvas splash;



  public final void startApp () {
    // Nothing on screen means first launch, so show the splash and load later. Otherwise this is
    // a resume after pauseApp.
    if (Display.getDisplay(this).getCurrent()==null) {
      splash = new SplashCanvas(this);
      Display.getDisplay(this).setCurrent(splash);

      LoadTask task = new LoadTask(this);
      task.stage=0;

      Timer timer = new Timer();
      // The one-second delay lets the first splash appear before loading starts.
      timer.schedule(task,1000L);
    }
    else if (game!=null) {
      game.paused=false;
    }
  }



  public final void pauseApp () {
    // the game screen does not exist yet while the splash is shown
    if (game!=null) {
      game.paused=true;
    }
  }



  public final void destroyApp (boolean unconditional) {
    if (game!=null) {
      game.shutdown();
    }
  }



}
