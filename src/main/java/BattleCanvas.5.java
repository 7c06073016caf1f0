/*
 * Runs a real-time battle game on a MIDP GameCanvas in its own thread. start() launches run(),
 * which calls init() once to paint splash screens, load the packed images, the text tables and the
 * sounds, and then loops. Each pass draws a splash and calls runMainLoop with a chosen menuScreen;
 * if that leaves playing set, it steps fixed-time frames that check for a win or defeat, move the
 * cursor or the selected unit, update units, attacks and entities, draw, grant income to both
 * sides, sleep out the frame and handle what the cursor hovers over. All state lives in package
 * fields shared with the other methods, and release() stops both loops and closes the sounds.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable {
    Wasteland midlet;
    private boolean running;
    private boolean playing;
    boolean initialized = false;
    boolean optionFlag = false;
    boolean drawFPS = false;
    /**
     * Also the 100% reference of the frame-load readout, so a frame whose work takes 50 ms shows
     * as 50%.
     */
    short targetDelayPerFrame = 100;   // target frame time (ms) for timing loop
    boolean paused = false;
    int frameCount = 0;
    /**
     * Frames between player income ticks; at the 100 ms target, 180 frames is about 18 seconds.
     */
    int playerIncomeInterval = 180;
    /**
     * Set by init() from difficulty to 180, 120 or 60 frames, so a higher difficulty gives the
     * enemy income more often.
     */
    int enemyIncomeInterval;
    /**
     * Frame count at which the next player income is due; starting at 0 makes the first tick
     * happen on the first frame.
     */
    int nextPlayerIncome = 0;
    int nextEnemyIncome = 0;
    /**
     * Set before each pauseFrame call: 1000 while paused, 200 after a mission result screen.
     */
    short idleDelayFrames;
    int framePercent;
    long frameTime;
    long frameStart;
    long frameEnd;
    byte screenMode;
    int tick;
    boolean key0Held = false;
    boolean keyFire = false;
    private SoundPlayer music;
    private SoundPlayer machineGunSound;
    private SoundPlayer laserSound;
    private SoundPlayer gunSound;
    private SoundPlayer warnSound;
    private SoundPlayer createdSound;
    byte volume = 50;
    /**
     * Slots 0 to 2 are stocks that gain the rates in slots 3 to 5 on each income tick; slots 6 and
     * 7 are tested against zero in the win and defeat checks.
     */
    byte[] playerStock;
    byte[] enemyStock;
    /**
     * Current mission, 1 to 3; it picks the win condition, and winning mission 3 ends the campaign
     * and resets it to 1.
     */
    byte aiLevel;
    byte enemySide;
    boolean mission2GoalA;
    boolean mission2GoalB;
    boolean mission3Goal;
    Graphics gfx;
    short canvasWidth;
    short canvasHeight;
    short boardOffsetX;
    short boardOffsetY;
    short boardWidth;
    short boardHeight;
    short boardShiftY;
    int fpsBoxWidth;
    int fpsBoxHeight;
    int tempX;
    int tempY;
    int tempZ;
    /**
     * Multiplies the padded column count to size each tile layer in init().
     */
    static short gridSize = 9;
    short viewRow;
    byte rowOffset;
    short scrollCol;
    byte moveLock;
    /**
     * Replaced by LevelData.mapWidth in init().
     */
    static short boardCols = 17;
    short colOffset;
    int targetX;
    int targetY;
    /**
     * Indexed [row][column], where the column is cursorCol + scrollCol; unitMap cells from 45 to
     * 74 stand for unit slots 0 to 29.
     */
    byte[][] map;
    byte[][] unitMap;
    int[][] tileObjects;
    short[] tileLayer1;
    short[] tileLayer2;
    short[] tileLayer3;
    short[] tileLayer4;
    short[] tileLayer5;
    int tileIndex;
    byte baseCount;
    Image[] images;
    short cursorCol;
    short cursorRow;
    int imageIndex;
    byte[] levelData;
    byte selectionMode;
    short playerOwnerId;
    int unitCount;
    byte actionLock;
    byte selectedUnit;
    byte hoverUnit;
    byte unitIndex;
    byte infoIndex;
    byte infoOffset;
    /**
     * Per-unit arrays, all indexed by the unit slot taken from unitMap minus 45.
     */
    byte[] unitOwner;
    byte[] unitState;
    byte[] unitTimer;
    byte[] unitHealth;
    byte[] unitType;
    byte[] unitDestX;
    byte[] unitDestY;
    byte[] unitAmmo;
    byte[] unitFlags;
    /**
     * Element 1 is the ceiling that hoverTime is clamped to.
     */
    final short[] hoverLimits;
    /**
     * Grows by doubling while the cursor rests on plain terrain and shrinks by halving otherwise.
     */
    short hoverTime;
    byte infoPanelMode;
    byte menuScreen;
    byte messageType;
    boolean missionFlag;
    byte storyPage;
    short progressYPos;
    byte missionResult;
    byte difficulty;
    short chunkLength;
    byte[] textBody;
    byte[] textHeader;
    short lowerPanelY;
    short bottomPanelY;
    long nextPeriodicFrame;
    DataInputStream input;
    boolean splashPending;
    int temp;
    int lowByte;
    short cellUnit;
    byte cellTerrain;
    byte smallFontOffset;
    byte fontOffset;
    String message;
    int alertX;
    int alertY;
    int alertKind;
    byte drawMode;
    /**
     * Index 2 of both arrays is reset by the hover code whenever the cursor leaves plain terrain.
     */
    int[] animCounters;
    int[] animDelays;
    int bonusScore;

    public final void start() {
        checkStart();
        // running is set before the thread starts so the loop in run() sees it as true on entry.
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        try {
            // The initialized guard keeps a later start() from repeating the splash and resource
            // loading.
            if (!initialized) {
                init();
                initialized = true;
            }

            while (running) {
                // Cleared before runMainLoop, so the frame loop below runs only if that call
                // leaves playing true.
                playing = false;
                gfx.setClip(0, 0, canvasWidth, canvasHeight);
                gfx.setColor(0);
                gfx.fillRect(0, 0, canvasWidth, canvasHeight);
                try {
                    // Slot 69 holds the second splash only if init() drew it during a slow load;
                    // the null check and the empty catch let the screen stay black otherwise.
                    if (images[69] != null) {
                        gfx.drawImage(images[69], boardOffsetX + (boardWidth - images[69].getWidth()) / 2, boardOffsetY + (boardHeight - images[69].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Exception e) {
                }
                flushGraphics(0, 0, canvasWidth, canvasHeight);

                // Music plays over the menu and is stopped once a game actually begins.
                if (music != null) {
                    music.play();
                }
                menuScreen = 0;
                runMainLoop();
                if (playing && music != null) {
                    music.stop();
                }
                while (playing) {
                    // Repeats pauseFrame with the long delay until paused is cleared elsewhere.
                    while (paused) {
                        idleDelayFrames = 1000;
                        pauseFrame();
                    }

                    // Timing starts before the result checks, so every step of the frame counts
                    // toward targetDelayPerFrame.
                    frameStart = System.currentTimeMillis();

                    // win or defeat
                    if ((aiLevel == 1 && enemyStock[6] == 0 && enemyStock[7] == 0) ||
                            (aiLevel == 2 && enemyStock[6] == 0 && mission2GoalB && mission2GoalA) ||
                            (aiLevel == 3 && enemyStock[6] == 0 && enemyStock[7] == 0 && mission3Goal)) {
                        // Reached when the current mission's win test passes: mission 1 needs
                        // enemy slots 6 and 7 at zero, mission 2 needs slot 6 at zero plus both
                        // mission-2 goals, and mission 3 needs slots 6 and 7 at zero plus its
                        // goal. Music restarts for the result screen.
                        if (music != null) {
                            music.play();
                        }
                        // Result 3 marks a win here and 4 a loss below; both show through
                        // messageType 3 on menuScreen 9.
                        missionResult = 3;
                        messageType = 3;
                        menuScreen = 9;
                        runMainLoop();
                        idleDelayFrames = 200;
                        pauseFrame();
                        // Advances to the next mission; when this makes aiLevel 4, story page 6 is
                        // shown, the level resets to 1 and the frame loop ends.
                        aiLevel++;
                        missionFlag = false;
                        menuScreen = 6;
                        if (aiLevel >= 4) {
                            storyPage = 6;
                            runMainLoop();
                            playing = false;
                            aiLevel = 1;
                            break;
                        }
                        // The enemy side follows the mission number, and story page 4 or 5 is
                        // shown before loadMission sets up the new map; music then stops so play
                        // resumes silently.
                        enemySide = aiLevel;
                        if (aiLevel == 2)
                            storyPage = 4;
                        else if (aiLevel == 3)
                            storyPage = 5;
                        runMainLoop();
                        loadMission();
                        if (music != null) {
                            music.stop();
                        }
                    } else if ((playerStock[6] == 0 && playerStock[7] == 0) || (playerStock[6] == 1 && playerStock[7] == 0 && playerStock[3] == 0 && playerStock[0] < 5 && playerStock[4] == 0 && playerStock[1] < 3)) {
                        // Defeat when player slots 6 and 7 are both zero, or when slot 6 is
                        // exactly 1 with slot 7 zero, rate slots 3 and 4 zero, slot 0 below 5 and
                        // slot 1 below 3.
                        if (music != null) {
                            music.play();
                        }
                        missionResult = 4;
                        messageType = 3;
                        menuScreen = 9;
                        runMainLoop();
                        idleDelayFrames = 200;
                        pauseFrame();
                        // Leaving the frame loop returns to the outer loop, which redraws the
                        // splash and calls runMainLoop again.
                        playing = false;
                        break; // mission failed
                    }

                    // Mode 2 means a unit is selected; input then moves that unit only while its
                    // state is 0 or 1, and in any other state neither the unit nor the cursor
                    // moves.
                    if (selectionMode != 2) {
                        moveGridCursor();
                    } else if (selectionMode == 2 && unitState[selectedUnit] <= 1) {
                        moveSelectedUnit();
                    }

                    // Units move before attacks are resolved and entities are updated, so drawMap
                    // shows the results of this frame.
                    moveUnits(); // move units

                    // attacks
                    updateAttacks();
                    updateEntities();
                    // Reset each frame before drawing; the hover code below sets it to 2 just
                    // before calling showAlert.
                    drawMode = 100;

                    drawMap(gfx);

                    frameCount++;
                    // nextPeriodicFrame starts at 0, so periodicUpdate runs on frame 1 and then
                    // every 50 frames: 51, 101, and so on.
                    if (frameCount >= nextPeriodicFrame) {
                        periodicUpdate();
                        nextPeriodicFrame = frameCount + 50;
                    }

                    // player resource income, capped at 99
                    if (nextPlayerIncome <= frameCount) {
                        // Adding the interval rather than resetting from frameCount keeps ticks on
                        // a fixed schedule; with 180 the ticks fall on frames 1, 180, 360 and so
                        // on.
                        nextPlayerIncome += playerIncomeInterval;
                        temp = 0;
                        while (temp <= 2) {
                            // Each stock slot 0 to 2 gains the rate stored three slots later; for
                            // example 95 plus a rate of 10 gives 105, which is capped to 99.
                            playerStock[temp] += playerStock[temp + 3];
                            if (playerStock[temp] > 99) playerStock[temp] = 99;
                            temp++;
                        }
                    }

                    // enemy resource income, capped at 99
                    if (nextEnemyIncome <= frameCount) {
                        // Same schedule and cap as the player income, driven by the
                        // difficulty-based interval.
                        nextEnemyIncome += enemyIncomeInterval;
                        temp = 0;
                        while (temp <= 2) {
                            enemyStock[temp] += enemyStock[temp + 3];
                            if (enemyStock[temp] > 99) enemyStock[temp] = 99;
                            temp++;
                        }
                    }

                    frameEnd = System.currentTimeMillis();
                    // Measures only the work done in this frame, before the sleep.
                    frameTime = frameEnd - frameStart;

                    if (drawFPS) {
                        // Work time as a percentage of the target: 150 ms of work against 100 ms
                        // shows 150%. The box is sized to the text width plus 2 and sits at the
                        // bottom-right corner of the canvas.
                        framePercent = (int) (frameTime * 100L / targetDelayPerFrame);
                        message = new StringBuffer().append(Integer.toString(framePercent)).append("%").toString();
                        fpsBoxWidth = gfx.getFont().stringWidth(message) + 2;
                        fpsBoxHeight = gfx.getFont().getHeight();
                        gfx.setColor(0);
                        gfx.setClip(0, 0, canvasWidth, canvasHeight);
                        gfx.drawRect(canvasWidth - fpsBoxWidth, canvasHeight - fpsBoxHeight, fpsBoxWidth, fpsBoxHeight);
                        gfx.drawString(new StringBuffer().append(framePercent).append("%").toString(), canvasWidth, canvasHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    }

                    // The readout sits at the canvas corner, which can lie outside the board
                    // rectangle, so the whole canvas is flushed while it is shown.
                    if (drawFPS) {
                        flushGraphics(0, 0, canvasWidth, canvasHeight);
                    } else {
                        flushGraphics(boardOffsetX, boardOffsetY, boardWidth, boardHeight);
                    }

                    try {
                        // sleep for the rest of the frame time
                        frameTime = (short) (targetDelayPerFrame - frameTime);
                        if (frameTime < 0L) frameTime = 0L;
                        Thread.sleep(frameTime);
                    } catch (InterruptedException ie) {
                    }

                    // Each flag is cleared before its menu opens, so one press opens one menu;
                    // fire wins if both are set, and a pending key 0 stays set for the next frame.
                    if (keyFire) {
                        keyFire = false;
                        menuScreen = 3;
                        runMainLoop();
                    } else if (key0Held) {
                        key0Held = false;
                        menuScreen = 7;
                        runMainLoop();
                    }

                    // 30 lies past the highest unit slot, 29, so it marks that no unit is hovered
                    // until a unit cell sets it.
                    hoverUnit = 30;

                    cellUnit = unitMap[cursorRow][cursorCol + scrollCol];
                    cellTerrain = map[cursorRow][cursorCol + scrollCol];

                    temp = 59;
                    if (drawFPS) {
                        temp = 74;
                    }
                    if (cellUnit >= 45 && cellUnit <= temp) {		// show unit
                        // The cell value minus 45 gives the unit slot; for example, cell 47 is
                        // slot 2.
                        unitIndex = (byte) (cellUnit - 45);
                        infoIndex = unitIndex;
                        hoverUnit = unitIndex;
                        if (unitOwner[unitIndex] > playerOwnerId) {
                            playerOwnerId += 30;
                        }
                        // Only the player's own unit can be selected, and only when no move or
                        // action lock is held; slots 0 to 14 become the selected unit and open
                        // menu 2, while higher slots only show the info panel.
                        if (selectionMode != 2 && unitOwner[unitIndex] == playerOwnerId && moveLock == 0 && actionLock == 0) {
                            if (unitIndex < 15) {
                                unitState[unitIndex] = 0;
                                selectedUnit = unitIndex;
                                hoverUnit = 30;
                                selectionMode = 2;
                                menuScreen = 2;
                                openMenu();
                                unitTimer[unitIndex] = 0;
                            } else {
                                infoPanelMode = 1;
                            }
                        } else if (hoverTime > 0) {
                            infoPanelMode = 1;
                        } else {
                            infoPanelMode = 1;
                        }
                        if (hoverTime < 1) {
                            hoverTime = 0;
                        }
                    } else if (selectionMode != 2 && map[cursorRow][cursorCol + scrollCol] == 100 && playerOwnerId == unitMap[cursorRow][cursorCol + scrollCol] * 2 && moveLock == 0 && actionLock == 0 && unitMap[cursorRow + 2][cursorCol + scrollCol - 1] == -10) {
                        selectionMode = 3;
                        menuScreen = 1;
                        openMenu();
                    } else if (cellTerrain >= 0) { 				// map location
                        // A hoverTime of 0 stays 0 when doubled, so the first frame on terrain
                        // sets it to 1 to start the growth.
                        if (hoverTime == 0) {
                            infoPanelMode = 0;
                            hoverTime++;
                        } else if (hoverTime < hoverLimits[1]) {
                            infoPanelMode = 0;
                        } else {
                            infoPanelMode = 0;
                        }
                    }
                    // Negative terrain without a unit cell switches the panel to mode 2 and uses
                    // the terrain value as its index.
                    if (cellTerrain < 0 && (cellUnit < 45 || cellUnit > 74)) {
                        infoPanelMode = 2;	// show on terrain map
                        infoIndex = cellTerrain;
                    }

                    if (infoPanelMode == 0) {
                        // Doubling from 1 gives 2, 4, 8 and so on until it reaches hoverLimits[1];
                        // it is then clamped there and showAlert runs with alert kind 3 at
                        // position 0, 0.
                        hoverTime *= 2;
                        if (hoverTime >= hoverLimits[1]) {
                            infoOffset = -100;
                            hoverTime = hoverLimits[1];
                            infoOffset = -100;
                            drawMode = 2;
                            alertX = 0;
                            alertY = 0;
                            alertKind = 3;
                            showAlert();
                        }
                    } else if (hoverTime > 0) {
                        // Halves back toward 0 while the cursor is off plain terrain and restarts
                        // animation index 2 with a delay of 2.
                        hoverTime /= 2;
                        if (hoverTime < 1) {
                            hoverTime = 0;
                        }
                        animCounters[2] = 0;
                        animDelays[2] = 2;
                    } else if (hoverTime == 0) {
                        animDelays[2] = 1;
                    }
                    if (hoverTime > hoverLimits[1]) hoverTime = hoverLimits[1];
                }

                // Frees the memory of the finished game before the splash and menu run again.
                System.gc();
            }   // while running

            System.gc();
        } catch (Exception ex) {
        }
    }

    final void init() {
        try {
            isDoubleBuffered();

            // Width and height are read once here; the height is overridden just below.
            canvasWidth = (short) getWidth();
            canvasHeight = (short) getHeight();

            screenMode = 2;
            boardWidth = 176;
            boardHeight = 208;
            baseCount = 5;
            boardCols = LevelData.mapWidth;
            colOffset = -5;
            tileObjects = LevelData.grid;
            rowOffset = 0;
            boardShiftY = 0;
            levelData = LevelData.levelData;

            progressYPos = 170;
            lowerPanelY = 157;
            bottomPanelY = 184;

            // screenMode is 2 at this point, so the logical canvas height becomes 208 whatever the
            // device reports.
            if (screenMode == 2) {
                canvasHeight = 208;
            } else if (screenMode == 1 && canvasHeight == 176) {
                screenMode = 0;
            }

            // On canvases up to 208 pixels wide the board fills the canvas, keeping the 208 height
            // only when the canvas is 130 high.
            if (canvasWidth <= 208) {
                boardWidth = canvasWidth;
                if (canvasHeight != 130) boardHeight = canvasHeight;
            }

            // Centers the board: a canvas 240 wide with the 176-wide board gives an X offset of
            // 32, and boardShiftY raises the board by its value.
            boardOffsetX = (short) ((canvasWidth - boardWidth) / 2);
            boardOffsetY = (short) ((canvasHeight - boardHeight) / 2 - boardShiftY);

            if (difficulty == 0) {
                enemyIncomeInterval = 180;
            } else if (difficulty == 1) {
                enemyIncomeInterval = 120;
            } else if (difficulty == 2) {
                enemyIncomeInterval = 60;
            }

            viewRow = rowOffset;

            // paint splash screen
            gfx.setClip(0, 0, canvasWidth, canvasHeight);
            gfx.setColor(0xffffff);
            gfx.fillRect(0, 0, canvasWidth, canvasHeight);
            try {
                images[76] = Image.createImage("/graphics/splash0.png");
                gfx.drawImage(images[76], boardOffsetX + (boardWidth - images[76].getWidth()) / 2, boardOffsetY + (boardHeight - images[76].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }
            images[76] = null;

            flushGraphics(0, 0, canvasWidth, canvasHeight);

            temp = 0;
            // colOffset of -5 pads each layer by five extra columns; if mapWidth were 40, each
            // layer would hold (40 + 5) * 9 = 405 entries.
            tileLayer1 = new short[(boardCols - colOffset) * gridSize + temp];
            tileLayer2 = new short[(boardCols - colOffset) * gridSize + temp];
            tileLayer3 = new short[(boardCols - colOffset) * gridSize + temp];
            tileLayer4 = new short[(boardCols - colOffset) * gridSize + temp];
            tileLayer5 = new short[(boardCols - colOffset) * gridSize];

            try {
                short[] imageSlots = LevelData.imageSlots;
                if (screenMode != 8) {
                    // packed images: each entry has a two-byte length, a first byte of 0xFF ends the file
                    input = new DataInputStream(getClass().getResourceAsStream("/graphics/file.dat"));
                    try {
                        frameStart = System.currentTimeMillis();
                        splashPending = true;
                        unitIndex = 0;
                        while (true) {
                            // readByte is signed, so the value is masked with 0xff before it is
                            // compared against the 255 end marker.
                            temp = input.readByte();
                            if ((temp & 0xff) == 255) {
                                input.close();
                                break;
                            }
                            lowByte = input.readByte();
                            // The length is big-endian, high byte first: bytes 0x01 and 0x2C give
                            // a 300-byte chunk.
                            chunkLength = (short) ((temp & 0xff) << 8 | lowByte & 0xff);
                            byte[] chunk = new byte[chunkLength];
                            input.readFully(chunk, 0, chunkLength);
                            System.gc();
                            // show the second splash once loading takes longer than two seconds
                            if (frameStart + 2000L < System.currentTimeMillis() && splashPending) {
                                try {
                                    gfx.setClip(0, 0, canvasWidth, canvasHeight);
                                    gfx.setColor(0);
                                    gfx.fillRect(0, 0, canvasWidth, canvasHeight);
                                    images[69] = Image.createImage("/graphics/splash.png");
                                    gfx.drawImage(images[69], boardOffsetX + (boardWidth - images[69].getWidth()) / 2, boardOffsetY + (boardHeight - images[69].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                                } catch (Exception e) {
                                }
                                flushGraphics(0, 0, canvasWidth, canvasHeight);
                                splashPending = false;
                            }
                            try {
                                // imageSlots maps the order of each chunk in the file to its image
                                // slot; a chunk that fails to decode leaves its slot empty, but
                                // the counter still advances so later chunks keep their slots.
                                images[imageSlots[unitIndex]] = Image.createImage(chunk, 0, chunkLength);
                            } catch (Exception e) {
                            }
                            unitIndex++;
                        }
                    } catch (Exception e) {
                    }
                    // An end-of-file or read error ends loading quietly, keeping the images loaded
                    // so far.
                    System.gc();
                } else {
                    images[31] = Image.createImage("/graphics/chassis_green_1.png");
                    images[32] = Image.createImage("/graphics/chassis_green_2.png");
                    images[33] = Image.createImage("/graphics/chassis_green_3.png");
                    images[41] = Image.createImage("/graphics/chassis_red_1.png");
                    images[42] = Image.createImage("/graphics/chassis_red_2.png");
                    images[43] = Image.createImage("/graphics/chassis_red_3.png");
                    images[34] = Image.createImage("/graphics/body1.png");
                    images[35] = Image.createImage("/graphics/body2.png");
                    images[36] = Image.createImage("/graphics/body3.png");
                    images[37] = Image.createImage("/graphics/body4.png");
                    images[38] = Image.createImage("/graphics/head1.png");
                    images[39] = Image.createImage("/graphics/head2.png");
                    images[40] = Image.createImage("/graphics/head3.png");
                    images[76] = Image.createImage("/graphics/base_left.png");
                    images[77] = Image.createImage("/graphics/factory_m.png");
                    images[120] = Image.createImage("/graphics/fac_signs.png");
                    images[81] = Image.createImage("/graphics/rock1.png");
                    images[82] = Image.createImage("/graphics/rock2.png");
                    images[86] = Image.createImage("/graphics/ruins_big_1.png");
                    images[88] = Image.createImage("/graphics/ruins_big_3.png");
                    images[89] = Image.createImage("/graphics/building1.png");

                    try {
                        gfx.setClip(0, 0, canvasWidth, canvasHeight);
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, canvasWidth, canvasHeight);
                        images[69] = Image.createImage("/graphics/splash.png");
                        gfx.drawImage(images[69], boardOffsetX + (boardWidth - images[69].getWidth()) / 2, boardOffsetY + (boardHeight - images[69].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                        images[69] = null;
                    } catch (Exception e) {
                    }
                    flushGraphics(0, 0, canvasWidth, canvasHeight);

                    images[113] = Image.createImage("/graphics/stones2.png");
                    images[116] = Image.createImage("/graphics/stones5.png");
                    images[117] = Image.createImage("/graphics/stones6.png");
                    images[44] = Image.createImage("/graphics/panel128.png");
                    images[51] = Image.createImage("/graphics/panel_r.png");
                    images[46] = Image.createImage("/graphics/icons.png");
                    images[97] = Image.createImage("/graphics/shadow.png");
                    images[101] = Image.createImage("/graphics/cursor1.png");
                    images[102] = Image.createImage("/graphics/signs.png");
                    images[60] = Image.createImage("/graphics/rockets.png");
                    images[61] = Image.createImage("/graphics/gun_fire.png");
                    images[62] = Image.createImage("/graphics/mining_fire.png");
                    images[63] = Image.createImage("/graphics/rocket_boom.png");
                    images[64] = Image.createImage("/graphics/laser_boom.png");
                    images[65] = Image.createImage("/graphics/mining_boom.png");
                    images[68] = Image.createImage("/graphics/desert.png");
                    images[75] = Image.createImage("/graphics/font.png");
                    images[47] = Image.createImage("/graphics/base_inside.png");
                }

                // Two length-prefixed blocks in order, header then body, each with a big-endian
                // short length.
                input = new DataInputStream(getClass().getResourceAsStream("/text.dat"));
                chunkLength = input.readShort();
                textHeader = new byte[chunkLength];
                input.readFully(textHeader, 0, chunkLength);

                chunkLength = input.readShort();
                textBody = new byte[chunkLength];
                input.readFully(textBody, 0, chunkLength);

                input.close();

                // Sound
                try {
                    // Any failure leaves music null, which run() checks before every play or stop.
                    music = new SoundPlayer("phase_one.mid", "audio/midi");
                    music.setLoopCount((byte) 20);
                    music.setVolume(volume);
                } catch (Exception ex) {
                    music = null;
                }
                try {
                    // All five effects share one try, so a failure on any one of them sets every
                    // effect to null.
                    machineGunSound = new SoundPlayer("m_gun.wav", "audio/x-wav");
                    laserSound = new SoundPlayer("laser.wav", "audio/x-wav");
                    gunSound = new SoundPlayer("gun.wav", "audio/x-wav");
                    warnSound = new SoundPlayer("warn.wav", "audio/x-wav");
                    createdSound = new SoundPlayer("created.wav", "audio/x-wav");

                    machineGunSound.setVolume(volume);
                    laserSound.setVolume(volume);
                    gunSound.setVolume(volume);
                    warnSound.setVolume(volume);
                    createdSound.setVolume(volume);
                } catch (Exception ex) {
                    machineGunSound = null;
                    laserSound = null;
                    gunSound = null;
                    warnSound = null;
                    createdSound = null;
                }
                // A font image with a height other than 63 selects the small-font offset.
                if (images[75].getHeight() != 63) {
                    fontOffset = smallFontOffset;
                }
            } catch (Exception e) {
            }
        } catch (Exception ex) {
        }
    }	// end of init()

    public final void release() {
        try {
            // Blanks the screen white, then clears running and playing so run() leaves both loops
            // once its current frame is finished.
            gfx.setColor(0xFFFFFF);
            gfx.setClip(0, 0, canvasWidth, canvasHeight);
            gfx.fillRect(0, 0, canvasWidth, canvasHeight);
            running = false;
            playing = false;
            stopGame();
            music.close();
            machineGunSound.close();
            laserSound.close();
            gunSound.close();
            warnSound.close();
            createdSound.close();
        } catch (Exception ex) {
        }
    }
}
