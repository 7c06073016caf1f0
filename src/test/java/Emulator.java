import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet Wasteland in MicroEmulator without a window (org.microemu.app.Headless, record
 * stores in memory) and sends keys to the screen the way the phone's keypad does. One MIDlet per
 * JVM: surefire forks a fresh JVM for each test class.
 */
final class Emulator {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  static Wasteland midlet;

  static Wasteland start() throws Exception {
    if (midlet == null) {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "Wasteland"});
      midlet = (Wasteland) MIDletBridge.getCurrentMIDlet();
    }
    return midlet;
  }

  /** Waits until the main menu runs on the game thread and returns the screen. */
  static GameScreen startToMenu() throws Exception {
    start();
    waitFor("the main menu", () -> midlet.game != null && inMenu(midlet.game, 0));
    return midlet.game;
  }

  /** True when a thread runs the menu loop of screen with that menuState, waiting for keys. */
  static boolean inMenu(GameScreen screen, int menuState) {
    return screen.menuState == menuState && screen.loopState == 9 && threadIn("gameLoop2");
  }

  static boolean threadIn(String method) {
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
      for (StackTraceElement e : stack) {
        if (e.getClassName().equals("GameScreen") && e.getMethodName().equals(method)) {
          return true;
        }
      }
    }
    return false;
  }

  static Object current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Presses and releases a key on the current screen. */
  static void press(int keyCode) throws InterruptedException {
    DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    display.keyPressed(keyCode);
    Thread.sleep(120);
    display.keyReleased(keyCode);
    Thread.sleep(120);
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(String what, Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(50);
    }
  }
}
