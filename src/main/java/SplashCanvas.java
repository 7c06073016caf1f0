/*
 * Full-screen canvas that draws splash image number stage, centered on a 208-pixel square, over
 * white at stage 0 and black otherwise. A paint at stage 1 schedules a stage-1 LoadTask 3.5
 * seconds later, which starts the game.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashCanvas extends GameCanvas {
  private Wasteland midlet;
  byte stage = 0;



  public SplashCanvas (Wasteland midlet) {
    super(false);
    setFullScreenMode(true);

    this.midlet = midlet;
  }



  public final void paint (Graphics g) {
    try {
      if (stage==0) {
        g.setColor(0xFFFFFF);
      }
      else {
        g.setColor(0x000000);
      }

      g.fillRect(0,0,208,208);

      try {
        Image splash = Image.createImage(new StringBuffer().append("/graphics/splash").append(stage).append(".png").toString());
        // Centers the image: a 100-pixel-wide image gets x = (208 - 100) / 2 = 54, and a missing
        // image leaves only the filled background.
        g.drawImage(splash,(208-splash.getWidth())/2,(208-splash.getHeight())/2,Graphics.TOP|Graphics.LEFT);
      }
      catch (Exception ignored) {
      }

      // the second splash starts the game after a delay
      if (stage==1) {
        Timer timer = new Timer();
        LoadTask task = new LoadTask(midlet);
        task.stage=1;

        timer.schedule(task,3500L);
      }
    }
    catch (Exception ignored) {

    }
  }



}
