import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that also runs the menu, settings and dialog screens. The loops consume boolean key
 * flags: autoFire moves up, downHeld moves down, and autoRepair or confirmHeld select.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    Wasteland game;

    private boolean looping;

    boolean allUnlocked = false;

    boolean fullRepaint = false;

    boolean autoPlay = false;

    /**
     * Kept within 10..200 by the settings menu.
     */
    short frameDelay = 100;

    boolean paused = false;

    int cycleInterval = 180;

    int score;

    int baseSpeed = 60;

    short frameDelay2;

    byte layoutMode = 3;

    boolean autoFire = false;

    boolean downHeld = false;

    boolean boostMode = false;

    boolean downPressed = false;

    boolean autoRepair = false;

    boolean confirmHeld = false;

    boolean backPressed = false;

    boolean anyKeyHeld = false;

    boolean isMenu = false;

    boolean isDead = false;

    boolean dragging = false;

    boolean drawPending = false;

    static SoundPlayer menuSound;

    static SoundPlayer clickSound;

    static SoundPlayer backgrounds;

    static SoundPlayer engineSound;

    static SoundPlayer doorSound;

    static SoundPlayer ambientSound;

    /**
     * Kept within 0..100 by the settings menu.
     */
    byte masterVolume = 50;

    /**
     * The 1-based level chosen in the level list, from 1 to 3.
     */
    byte direction = 1;

    byte facing = 1;

    short clipX2;

    short clipY2;

    short clipWidth;

    short clipHeight;

    int cursorX = 0;

    Image[] images = new Image[127];

    byte[] bufferB;

    byte[] unitAction;

    byte[] bufferC;

    byte[] bufferE;

    byte[] bufferD;

    final String[] mainMenuItems;

    final String[] optionItems;

    final String[] pauseMenuItems;

    boolean dirty2;

    byte menuState;

    byte bannerMode;

    boolean bossAlive;

    byte loopState;

    byte dialogType;

    byte maxVolume;

    /**
     * Panel slide position, from 0 (hidden) to 147 (fully shown).
     */
    short animOffset;

    byte ambientType;

    String[] dialogText;

    static boolean effectsEnabled = true;

    boolean animating;

    boolean isHintOn;

    /**
     * Kept within 0..2 by the settings menu.
     */
    byte difficulty;

    short maxPage;

    short pageIndex;

    /**
     * The selected row of whichever list is active.
     */
    byte aiStep;

    int anchorY;

    Graphics graphics;

    boolean inUpdate;

    // Runs the menu and dialog screens until a menu action leaves them, then returns to the game.
    final void gameLoop2() {
        try {
            inUpdate = true;
            // In layout 9 the waiting screen is skipped entirely. The finally block still clears
            // inUpdate.
            if (layoutMode == 9 && menuState == 3)
                return;
            dirty2 = true;
            // bannerMode records the menu to return to from settings and error screens: 0 for the
            // main menu, 7 for the in-game menu.
            if (menuState == 0)
                bannerMode = 0;
            else if (menuState == 7 || menuState == 3)
                bannerMode = 7;
            // loopState drives every loop here: 9 means a list is taking keys, 10 means the
            // menuState dispatch below runs again, 12 leaves the menu to show a dialog, and 13
            // leaves this method's screens altogether.
            while (loopState != 13) {
                graphics.setClip(clipX2, clipY2, clipWidth, clipHeight);
                aiStep = 0;
                // Sliding needs image 48, isHintOn and the animating setting from the settings
                // menu. Otherwise the panel jumps straight to fully shown.
                if (images[48] != null && isHintOn && animating) {
                    // The slide-in runs only if bossAlive is still true from the last exit. Each
                    // step adds maxVolume and is clamped at 147, so with a step of 50 it draws at
                    // 50, 100 and 147.
                    if (bossAlive)
                        while (animOffset < 147) {
                            animOffset += maxVolume;
                            if (animOffset >= 147)
                                animOffset = 147;
                            renderFrame();
                        }
                } else {
                    animOffset = 147;
                }
                renderFrame();
                anyKeyHeld = false;
                drawPending = true;
                loopState = 10;
                // With menuState 6 no menu is handled. The pass goes straight to the slide-out and
                // the dialog.
                if (menuState != 6) {
                    while (loopState == 10) {
                        // Cleared on every dispatch pass. Only exits that set it back to true
                        // (loopState 12 or 13) play the slide-out below.
                        bossAlive = false;
                        if (menuState == 3) {
                            if (drawPending) {
                                renderFrame();
                                anyKeyHeld = false;
                                drawPending = false;
                            }
                            // Spins until anyKeyHeld or backPressed becomes true. Nothing in this
                            // method sets them, so the wait ends only when they are set from
                            // outside.
                            if (!anyKeyHeld && !backPressed)
                                continue;
                            anyKeyHeld = false;
                            backPressed = false;
                            bossAlive = true;
                            loopState = 13;
                            continue;
                        }
                        if (menuState == 0) {
                            aiStep = 0;
                            loopState = 9;
                            while (loopState == 9) {
                                if (anyKeyHeld)
                                    renderFrame();
                                if (autoFire) {
                                    autoFire = false;
                                    // Up wraps from the first item to the last, and down wraps
                                    // back to 0. aiStep is a byte, so the length is cast before
                                    // comparing.
                                    aiStep = (byte) (aiStep - 1);
                                    if (aiStep < 0)
                                        aiStep = (byte) (mainMenuItems.length - 1);
                                    continue;
                                }
                                if (downHeld) {
                                    downHeld = false;
                                    aiStep = (byte) (aiStep + 1);
                                    if (aiStep == (byte) mainMenuItems.length)
                                        aiStep = 0;
                                    continue;
                                }
                                // Each key flag is cleared before acting, so one press triggers
                                // one action.
                                if ((autoRepair || confirmHeld) && aiStep == 0) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    loopState = 10;
                                    menuState = 4;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 1) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    bannerMode = menuState;
                                    dialogType = 1;
                                    bossAlive = true;
                                    loopState = 12;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 2) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    // menuState 8 shows the question while awaitConfirmKey waits.
                                    // A decline restores the previous menu and keeps the list
                                    // active.
                                    dialogText[0] = mainMenuItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        // A failed load shows error screen 9 with ambientType 1.
                                        // Its confirm key returns to bannerMode.
                                        if (!loadGame()) {
                                            ambientType = 1;
                                            bannerMode = 0;
                                            menuState = 9;
                                            loopState = 10;
                                            continue;
                                        }
                                        looping = true;
                                        loopState = 13;
                                        continue;
                                    }
                                    looping = true;
                                    menuState = 0;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 3) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    bannerMode = menuState;
                                    dialogType = 2;
                                    bossAlive = true;
                                    loopState = 12;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 4) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    loopState = 10;
                                    menuState = 5;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 5) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogType = 7;
                                    bossAlive = true;
                                    loopState = 12;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 6) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogText[0] = mainMenuItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        bossAlive = true;
                                        loopState = 13;
                                        shutdown();
                                        ((MIDlet) game).notifyDestroyed();
                                        continue;
                                    }
                                    menuState = 0;
                                }
                            }
                            continue;
                        }
                        if (menuState == 4) {
                            // direction is the 1-based level, aiStep the 0-based row, so the list
                            // opens on the current level.
                            aiStep = (byte) (direction - 1);
                            loopState = 9;
                            while (loopState == 9) {
                                if (anyKeyHeld)
                                    renderFrame();
                                if (autoFire) {
                                    autoFire = false;
                                    if (aiStep > 0)
                                        aiStep = (byte) (aiStep - 1);
                                    continue;
                                }
                                if (downHeld) {
                                    downHeld = false;
                                    // facing caps how many levels can be picked: with facing 2
                                    // only rows 0 and 1 are reachable. allUnlocked opens all
                                    // three.
                                    if (aiStep + 1 < facing || (allUnlocked && aiStep + 1 < 3))
                                        aiStep = (byte) (aiStep + 1);
                                    continue;
                                }
                                if (autoRepair || confirmHeld) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    if (aiStep == 0)
                                        direction = 1;
                                    else if (aiStep == 1)
                                        direction = 2;
                                    else if (aiStep == 2)
                                        direction = 3;
                                    // Level 1 to 3 maps to dialog type 3 to 5, so direction 2
                                    // gives 4. Those types end the menu once the dialog closes.
                                    dialogType = (byte) (direction + 3 - 1);
                                    bossAlive = true;
                                    loopState = 12;
                                    resetLevel();
                                    looping = true;
                                }
                            }
                            continue;
                        }
                        if (menuState == 7) {
                            aiStep = 0;
                            loopState = 9;
                            while (loopState == 9) {
                                if (anyKeyHeld)
                                    renderFrame();
                                if (autoFire) {
                                    autoFire = false;
                                    aiStep = (byte) (aiStep - 1);
                                    if (aiStep < 0)
                                        aiStep = (byte) (optionItems.length - 1);
                                    continue;
                                }
                                if (downHeld) {
                                    downHeld = false;
                                    aiStep = (byte) (aiStep + 1);
                                    if (aiStep == (byte) optionItems.length)
                                        aiStep = 0;
                                    continue;
                                }
                                // The back key resumes the game the same way as item 0.
                                if (((autoRepair || confirmHeld) && aiStep == 0) || backPressed) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    backPressed = false;
                                    bossAlive = true;
                                    loopState = 13;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 1) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    // loopState is set to 13 before saving, so a successful save
                                    // resumes the game. A failed save overrides it with the error
                                    // screen.
                                    bossAlive = true;
                                    loopState = 13;
                                    if (!saveGame()) {
                                        ambientType = 2;
                                        bannerMode = 7;
                                        menuState = 9;
                                        loopState = 10;
                                    }
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 2) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogText[0] = optionItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        if (!loadGame()) {
                                            ambientType = 1;
                                            bannerMode = 7;
                                            menuState = 9;
                                            loopState = 10;
                                            continue;
                                        }
                                        bossAlive = true;
                                        loopState = 13;
                                        continue;
                                    }
                                    menuState = 7;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 3) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    // Shows the current level's dialog again. Its type is not 1, 2
                                    // or 7, so the game resumes after it.
                                    dialogType = (byte) (direction + 3 - 1);
                                    bossAlive = true;
                                    loopState = 12;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 4) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    loopState = 10;
                                    menuState = 5;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 5) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogText[0] = optionItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        // A confirmed restart resets the level and then shows its
                                        // dialog before play resumes.
                                        dialogType = (byte) (direction + 3 - 1);
                                        bossAlive = true;
                                        loopState = 12;
                                        resetLevel();
                                        looping = true;
                                        continue;
                                    }
                                    menuState = 7;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 6) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogText[0] = optionItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        looping = false;
                                        bossAlive = true;
                                        loopState = 13;
                                        continue;
                                    }
                                    menuState = 7;
                                }
                            }
                            continue;
                        }
                        if (menuState == 5) {
                            aiStep = 0;
                            loopState = 9;
                            while (loopState == 9) {
                                if (anyKeyHeld)
                                    renderFrame();
                                if (autoFire) {
                                    autoFire = false;
                                    aiStep = (byte) (aiStep - 1);
                                    if (aiStep < 0)
                                        aiStep = (byte) (pauseMenuItems.length - 1);
                                    continue;
                                }
                                if (downHeld) {
                                    downHeld = false;
                                    aiStep = (byte) (aiStep + 1);
                                    if (aiStep == (byte) pauseMenuItems.length)
                                        aiStep = 0;
                                    continue;
                                }
                                // Item 0 toggles animating, which turns the slide-in and slide-out
                                // on or off.
                                if (((boostMode || downPressed || autoRepair) && aiStep == 0)) {
                                    boostMode = false;
                                    downPressed = false;
                                    autoRepair = false;
                                    animating = !animating;
                                    continue;
                                }
                                if ((downPressed || boostMode) && aiStep == 1) {
                                    if (downPressed) {
                                        downPressed = false;
                                        // Volume moves in steps of 20 within 0..100. From the
                                        // default 50, up gives 70 then 100, and down gives 30 then
                                        // 0. 100 + 20 = 120 still fits in a byte before the clamp.
                                        masterVolume += 20;
                                        if (masterVolume > 80)
                                            masterVolume = 100;
                                        // Reaching exactly 20 only happens when stepping up from
                                        // 0. Unmuting in the main menu turns effects back on and
                                        // restarts the menu sound.
                                        if (masterVolume == 20 && bannerMode == 0) {
                                            effectsEnabled = true;
                                            menuSound.play();
                                        }
                                    }
                                    if (boostMode) {
                                        boostMode = false;
                                        masterVolume -= 20;
                                        if (masterVolume < 20)
                                            masterVolume = 0;
                                    }
                                    // All six players always share the one master volume.
                                    menuSound.setVolume(masterVolume);
                                    clickSound.setVolume(masterVolume);
                                    backgrounds.setVolume(masterVolume);
                                    engineSound.setVolume(masterVolume);
                                    doorSound.setVolume(masterVolume);
                                    ambientSound.setVolume(masterVolume);
                                    continue;
                                }
                                if (boostMode && aiStep == 2) {
                                    boostMode = false;
                                    // frameDelay stays within 10..200 in steps of 50. From 100,
                                    // two presses up reach 200, and two down reach 10, since 0 is
                                    // clamped.
                                    frameDelay += 50;
                                    if (frameDelay > 200)
                                        frameDelay = 200;
                                    continue;
                                }
                                if (downPressed && aiStep == 2) {
                                    downPressed = false;
                                    frameDelay -= 50;
                                    if (frameDelay < 10)
                                        frameDelay = 10;
                                    continue;
                                }
                                if ((boostMode || downPressed) && aiStep == 3) {
                                    // The continue after this branch means that if both keys are
                                    // set, downPressed is left for the next pass.
                                    if (boostMode) {
                                        boostMode = false;
                                        if (difficulty > 0) {
                                            // Each difficulty step moves score by baseSpeed in the
                                            // opposite direction. With the default 60, going from
                                            // difficulty 1 to 0 adds 60. difficulty stays within
                                            // 0..2.
                                            score += baseSpeed;
                                            difficulty--;
                                        }
                                        continue;
                                    }
                                    if (downPressed) {
                                        downPressed = false;
                                        if (difficulty < 2) {
                                            score -= baseSpeed;
                                            difficulty++;
                                        }
                                    }
                                    continue;
                                }
                                // Returns to bannerMode, which is 0 when the settings were opened
                                // from the main menu and 7 when opened from the in-game menu.
                                if (((autoRepair || confirmHeld) && aiStep == 4) || backPressed) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    backPressed = false;
                                    loopState = 10;
                                    menuState = bannerMode;
                                    continue;
                                }
                                // These toggles are checked only after every item action, so they
                                // act only on a pass where no item key was pending, whatever row
                                // is selected.
                                if (isMenu) {
                                    isMenu = false;
                                    fullRepaint = !fullRepaint;
                                    continue;
                                }
                                if (isDead) {
                                    isDead = false;
                                    autoPlay = !autoPlay;
                                    continue;
                                }
                                if (dragging) {
                                    dragging = false;
                                    allUnlocked = !allUnlocked;
                                }
                            }
                            continue;
                        }
                        if (menuState == 9) {
                            // Clears a confirm left over from the action that failed, so the
                            // message is not dismissed at once.
                            autoRepair = false;
                            loopState = 9;
                            while (loopState == 9) {
                                // Redraws only when a key flag asks, then sleeps a frame with
                                // frameDelay2 set to 100 first.
                                if (anyKeyHeld) {
                                    renderFrame();
                                    frameDelay2 = 100;
                                    sleepFrame();
                                }
                                if (autoRepair || confirmHeld) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    anyKeyHeld = false;
                                    menuState = bannerMode;
                                    loopState = 10;
                                }
                            }
                            aiStep = 0;
                            continue;
                        }
                        if (menuState == 10) {
                            dialogText[0] = "отправить SMS?";
                            aiStep = 0;
                            while (true) {
                                renderFrame();
                                // Either key flips the choice between rows 0 and 1. Only
                                // confirming row 0 leaves this screen.
                                if (boostMode || downPressed) {
                                    boostMode = false;
                                    downPressed = false;
                                    if (aiStep == 0) {
                                        aiStep = 1;
                                        continue;
                                    }
                                    aiStep = 0;
                                    continue;
                                }
                                if (autoRepair && aiStep == 0) {
                                    autoRepair = false;
                                    loopState = 13;
                                    break;
                                }
                                if (!autoRepair || aiStep != 1)
                                    continue;
                                autoRepair = false;
                            }
                        }
                    }
                }
                // The slide-out mirrors the slide-in, stepping animOffset down by maxVolume and
                // clamping at 0.
                if (images[48] != null && isHintOn && animating) {
                    if (bossAlive)
                        while (animOffset > 0) {
                            animOffset = (short) (animOffset - maxVolume);
                            if (animOffset <= 0)
                                animOffset = 0;
                            renderFrame();
                        }
                } else {
                    animOffset = 0;
                }
                // Dialog pages run from 1 to maxPage. Down past the last page, or any confirm or
                // back key, closes it.
                if (dialogType != 0) {
                    pageIndex = 1;
                    loopState = 9;
                    autoRepair = false;
                    renderFrame();
                    while (loopState == 9) {
                        if (autoFire) {
                            autoFire = false;
                            if (pageIndex > 1)
                                pageIndex--;
                        } else if (downHeld || autoRepair || confirmHeld || backPressed) {
                            if (downHeld && pageIndex < maxPage) {
                                pageIndex++;
                            } else if (dialogType != 7 && dialogType != 2 && dialogType != 1) {
                                bossAlive = true;
                                loopState = 13;
                            } else {
                                loopState = 10;
                            }
                            downHeld = false;
                            autoRepair = false;
                            confirmHeld = false;
                            backPressed = false;
                        }
                        if (anyKeyHeld)
                            renderFrame();
                    }
                    pageIndex = 1;
                    dialogType = 0;
                }
            }
            // These resets make the next call start with a dispatch pass and play the slide-in.
            loopState = 10;
            bossAlive = true;
            anchorY = 0;
            startGame();
            drawText(graphics);
            // Clears the key flags that closed the menu so they do not carry into play.
            confirmHeld = false;
            backPressed = false;
            autoRepair = false;
            System.gc();
        } catch (Exception e) {
            inUpdate = false;
            return;
        } finally {
            inUpdate = false;
        }
    }
}
