/*
 * Turns key events into held-key flags and uses them to step a cursor across a tile board, at most
 * one cell every two calls. keyPressed and keyReleased set and clear the direction, fire, pound
 * and zero flags from both raw key codes and game actions. movePlayer reads those flags along with
 * board, levelData bounds, robotScore and decayTimer to decide whether the next cell may be
 * entered. The board column is the screen column plus a scroll offset, so a step either moves the
 * cursor or, at the levelData edges, changes the offset.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable {

    boolean running2 = false;
    /**
     * extraKey1 and extraKey2 are extra raw key codes that act like pound and zero, in addition to
     * the fixed KEY_POUND and KEY_NUM0.
     */
    int gameAction, extraKey1, extraKey2;
    boolean keyUp = false,
            keyDown = false,
            keyLeft = false,
            keyRight = false,
            keyFire = false,
            key0Held = false,
            keyPound = false,
            anyKeyHeld = false;
    short tileCol, cursorOffset;
    byte robotState;
    int buildingCount;
    byte[][] board;
    /**
     * cursorCol is the screen column and cursorRow2 the board row; movePlayer adds cursorOffset to
     * cursorCol to get tileCol, the board column.
     */
    short cursorCol, cursorRow2;
    byte[] levelData;
    /**
     * decayTimer is the budget a tile's cost must fit within for it to be entered; movePlayer adds
     * staminaRegen to it.
     */
    short decayTimer, staminaRegen;
    /**
     * cooldown holds the direction of the last step (1 down, 2 right, 3 up, 4 left) and is cleared
     * on the next movePlayer call, so a held key moves on every second call.
     */
    byte cooldown;
    byte[] robotScore;
    short cellUnder;

    // Key event handlers
    protected final void keyPressed( int keyCode ) {
        try {
            // anyKeyHeld is set on any press and cleared on any release, so if two keys are down,
            // releasing either one clears it.
            anyKeyHeld = true;
            if ( keyCode == extraKey1 ) keyPound = true;
            if ( keyCode == extraKey2 ) key0Held = true;
            switch (keyCode) {
                case Canvas.KEY_POUND:
                    keyPound = true;
                    break;
                case Canvas.KEY_STAR:
                    keyFire = true;
                    break;
                case Canvas.KEY_NUM0:
                    key0Held = true;
                    break;
            }
            // getGameAction can throw for a key code with no game action; the catch drops that,
            // and the raw-key flags already set are kept.
            gameAction = getGameAction(keyCode);
            switch (gameAction) {
                case Canvas.LEFT:
                    keyLeft = true;
                    break;
                case Canvas.UP:
                    keyUp = true;
                    break;
                case Canvas.DOWN:
                    keyDown = true;
                    break;
                case Canvas.RIGHT:
                    keyRight = true;
                    break;
                case Canvas.FIRE:
                    keyFire = true;
                    break;
            }
        } catch ( Exception ex ) {}
    }// end of keyPressed(int)

    protected final void keyReleased( int keyCode ) {
        anyKeyHeld = false;
        if ( keyCode == extraKey1 ) keyPound = false;
        if ( keyCode == extraKey2 ) key0Held = false;
        switch (keyCode) {

            case Canvas.KEY_POUND:

                keyPound = false;
                break;
            case Canvas.KEY_STAR:
                keyFire = false;
                break;
            case Canvas.KEY_NUM0:
                key0Held = false;
                break;
        }
        gameAction = getGameAction(keyCode);
        switch (gameAction) {

            case Canvas.LEFT:
                keyLeft = false;
                break;
            case Canvas.UP:
                keyUp = false;
                break;
            case Canvas.DOWN:
                keyDown = false;
                break;
            case Canvas.RIGHT:
                keyRight = false;
                break;
            case Canvas.FIRE:
                keyFire = false;
                break;
        }
    }// end of keyReleased(int)

    final  void movePlayer() {
        try {
            tileCol = (short) ( cursorCol + cursorOffset );
            // Directions are checked left, right, up, down, so with several keys held only the
            // first in that order is tried; a nonzero cooldown sends control into its own branch
            // whatever the keys, only to reset it.
            if ( !keyLeft && cooldown != 4 ) {
                if ( !keyRight && cooldown != 2 ) {
                    if ( !keyUp && cooldown != 3 ) {
                        if ( keyDown || cooldown == 1 ) {
                            if ( cooldown == 1 ) cooldown = 0;
                            else if ( cursorRow2 < 8 ) {
                                cellUnder = board[ cursorRow2 + 1 ][ tileCol];
                                // A tile of value 2 or less adds staminaRegen to decayTimer when
                                // it is 3 or below, so cheap moves stay possible on a low budget.
                                if ( cellUnder < 45 && cellUnder <= 2 && decayTimer <= 3 ) decayTimer += staminaRegen;
                                // A tile below 45 can be entered when twice its value fits in
                                // decayTimer, e.g. tile 3 needs at least 6; tiles 45 to 74 look up
                                // robotScore at the value minus 45, which must be strictly less
                                // than decayTimer.
                                if ( ( cellUnder < 45 && cellUnder * 2 <= decayTimer ) || ( cellUnder >= 45 && cellUnder <= 74 && robotScore[ cellUnder - 45] < decayTimer ) ) {
                                    // Past the levelData[1] diagonal the screen column steps back
                                    // instead, and with robotState 0 the offset grows so tileCol
                                    // is unchanged.
                                    if ( cursorCol + cursorRow2 >= levelData[ 1] ) {
                                        if ( robotState == 0 ) cursorOffset++;
                                        cursorCol--;
                                    }
                                    cursorRow2++;
                                    cooldown = 1;
                                }
                            }
                        }
                    } else if ( cooldown == 3 ) cooldown = 0;
                    else if ( cursorRow2 > 0 ) {
                        cellUnder = board[ cursorRow2 - 1 ][ tileCol];
                        if ( cellUnder < 45 && cellUnder <= 2 && decayTimer <= 3 ) decayTimer += staminaRegen;
                        if ( ( cellUnder < 45 && cellUnder * 2 <= decayTimer ) || ( cellUnder >= 45 && cellUnder <= 74 && robotScore[ cellUnder - 45] < decayTimer ) ) {
                            // This mirrors the down case: at or below the levelData[3] diagonal,
                            // cursorCol rises while, with robotState 0, the offset falls, so
                            // tileCol is unchanged.
                            if ( cursorCol + cursorRow2 <= levelData[ 3] ) {
                                if ( robotState == 0 ) cursorOffset--;
                                cursorCol++;
                            }
                            cursorRow2--;
                            cooldown = 3;
                        }
                    }
                } else if ( cooldown == 2 ) cooldown = 0;
                else {
                    // Reading past either end of the row throws; the catch at the end of the
                    // method then ends the call with no step and no regeneration.
                    cellUnder = board[ cursorRow2][ tileCol + 1];
                    if ( cellUnder < 45 && cellUnder <= 2 && decayTimer <= 3 ) decayTimer += staminaRegen;
                    // Horizontal steps also accept tile 75 once decayTimer reaches 20.
                    if ( ( cellUnder < 45 && cellUnder * 2 <= decayTimer ) || ( cellUnder >= 45 && cellUnder <= 74 && robotScore[ cellUnder - 45] < decayTimer ) || cellUnder == 75 && 20 <= decayTimer ) {
                        // Inside levelData[0] and the levelData[1] diagonal the cursor itself
                        // moves. At the edge, with robotState 0, the board scrolls instead;
                        // otherwise nothing moves, yet cooldown is still set and the turn is
                        // spent.
                        if ( cursorCol < levelData[ 0] && cursorCol + cursorRow2 < levelData[ 1] ) {
                            cursorCol++;
                        } else if ( robotState == 0 ) cursorOffset++;
                        cooldown = 2;
                    }
                }
            } else if ( cooldown == 4 ) cooldown = 0;
            else {
                cellUnder = board[ cursorRow2][ tileCol - 1];
                if ( cellUnder < 45 && cellUnder <= 2 && decayTimer <= 3 ) decayTimer += staminaRegen;
                if ( ( cellUnder < 45 && cellUnder * 2 <= decayTimer ) || ( cellUnder >= 45 && cellUnder <= 74 && robotScore[ cellUnder - 45] < decayTimer ) || cellUnder == 75 && 20 <= decayTimer ) {
                    // Left mirrors right, using levelData[2] for the column bound and levelData[3]
                    // for the diagonal.
                    if ( cursorCol > levelData[ 2] && cursorRow2 + cursorCol > levelData[ 3] ) {
                        cursorCol--;
                    } else if ( robotState == 0 ) cursorOffset--;
                    cooldown = 4;
                }
            }
            // Holding fire, or having decayTimer at 0, adds staminaRegen on each call while
            // decayTimer is below 70; e.g. with a regen of 5, 68 becomes 73, so the limit can be
            // passed by one step.
            if ( ( keyFire || decayTimer == 0 ) && decayTimer < 70 ) decayTimer += staminaRegen;
        } catch ( Exception ex ) {}
    }// end of movePlayer()

}// end of class
