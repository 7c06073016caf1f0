import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    boolean paused = false;

    int frameTick = 0;
    int tickCount = 0;

    int cameraX = 0;
    int cameraY2 = 0;

    int cursorRow;

    byte activeSide = 0;
    /**
     * resetLevel zeroes these and refills them per level. enemyRobotCounts and pendingItems must
     * be at least as long as budget, because the clearing loop uses budget.length for all three.
     */
    byte[] budget = {44, 22, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] enemyRobotCounts = {64, 32, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] pendingItems = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // level/map
    String levelFile;
    byte direction = 1;
    int drawX;
    int drawY;
    int curX;
    int curY;
    /**
     * Must not exceed 1007, the row width that resetLevel clears and writes into.
     */
    short levelWidth = 610;
    static short mapRows = 9;
    short playerCol = 11;
    short heroY = 11;
    byte[][] itemMap;
    byte[][] tileMap;
    short[] layerLengths;

    Image[] images = new Image[127];
    Random rng = new Random(123456L);

    short playerX;
    short cursorY2;
    byte facing2 = 1;
    short threshold = 40;
    byte frameIndex;

    byte currentUnit;
    byte gravity;

    // unit slots (indices 0..30)
    short[] unitX;          // column
    byte[] unitY;          // row
    byte[] slotState;
    byte[] slotTimer;
    byte[] moveDelay;
    byte[] slotFlags;
    byte[] costTable;
    byte[] actionState;
    int[] nextActionTick;
    byte[] direction2;
    byte[] directions;
    byte[] pathLength;
    byte[] pathIndex;
    byte[] offsets2;
    byte[] savedTile;
    byte[] spriteHealth;
    byte[] spriteRange;
    byte[] spriteCooldown;
    int[] reloadTimer;
    short[] spriteYs;
    byte[] spriteVx;
    short[] spriteVy;
    byte[] spriteW2;
    byte[] spriteH;
    byte[] spriteFrameSet;
    byte[] cycleState;
    byte[] spriteDamage;
    int[] spriteWeights;
    byte[] itemTypes;
    byte[] itemState;
    byte[] codes;
    byte[] unitState;
    byte[] itemCount;
    byte[] bufferA;
    byte[] bufferB;
    byte[] unitAction;
    short[] bulletVy;
    byte[] bufferC;
    byte[] bufferD;
    short[] bulletDamage;
    byte[] itemX;
    byte[] bufferE;
    short[] itemKind;
    byte[] bubbleType;
    byte[] bubbleStyle;
    byte[] bubbleY;
    byte[] bombTimer;
    byte[] choiceIndex;
    byte[] itemSprites;
    short[] itemScores;
    byte[] pathX;
    byte[] pathY;

    final short[] defaultTimes;
    short baseFrame;

    static final byte[] spriteIconIdx = MapTables.indexMap;
    final byte[] cellSpanX;
    final byte[] cellSpanY;
    final byte[] tileOffsetX;
    final byte[] tileOffsetY;
    final byte[] tileAnchorX;
    final byte[] tileAnchorY;

    final byte[][][] tileSprites;
    final short[] enemyCol;
    final byte[] enemyRow;
    final short[] buildingMaxHp;
    final byte[] buildingSize;
    final byte[] buildingClass;
    final short[] buildingHealth;
    final byte[] baseIndex;
    DataInputStream levelStream;
    short charIndex;
    int loopIndex;
    int colIndex;
    int colLoop;
    short days;
    short kindValue;
    short col;
    String message;
    int msgX;
    int msgY;
    int anchorY;

    byte fontSize;

    /**
     * Rebuilds the level chosen by direction (1 to 3). Steps: zero every slot and counter, read
     * the level file, stamp each object's footprint into tileMap, register buildings in slots 1 to
     * 99, then run that level's setup. Any exception (missing file, column past 1006, footprint
     * off the map, a hundredth building) ends the load where it stands, with only part of the
     * level filled in.
     */
    final void resetLevel() {
        try {
            charIndex = 0;

            // clear all unit/entity slot arrays
            while (charIndex <= 30) {
                unitX[charIndex] = 0;
                spriteRange[charIndex] = 0;
                spriteFrameSet[charIndex] = 0;
                unitAction[charIndex] = 0;
                bombTimer[charIndex] = 0;
                spriteWeights[charIndex] = 0;
                unitX[charIndex] = 0;
                unitY[charIndex] = 0;
                slotState[charIndex] = 0;
                slotTimer[charIndex] = 0;
                moveDelay[charIndex] = 0;
                slotFlags[charIndex] = 0;
                costTable[charIndex] = 0;
                actionState[charIndex] = 0;
                nextActionTick[charIndex] = 0;
                direction2[charIndex] = 0;
                directions[charIndex] = 0;
                pathLength[charIndex] = 0;
                pathIndex[charIndex] = 0;
                offsets2[charIndex] = 0;
                savedTile[charIndex] = 0;
                spriteHealth[charIndex] = 0;
                spriteRange[charIndex] = 0;
                spriteCooldown[charIndex] = 0;
                reloadTimer[charIndex] = 0;
                spriteYs[charIndex] = 0;
                spriteVx[charIndex] = 0;
                spriteVy[charIndex] = 0;
                spriteW2[charIndex] = 0;
                spriteH[charIndex] = 0;
                spriteFrameSet[charIndex] = 0;
                cycleState[charIndex] = 0;
                spriteDamage[charIndex] = 0;
                spriteWeights[charIndex] = 0;
                itemTypes[charIndex] = 0;
                itemState[charIndex] = 0;
                codes[charIndex] = 0;
                unitState[charIndex] = 0;
                itemCount[charIndex] = 0;
                bufferA[charIndex] = 0;
                bufferB[charIndex] = 0;
                unitAction[charIndex] = 0;
                bulletVy[charIndex] = 0;
                bufferC[charIndex] = 0;
                bufferD[charIndex] = 0;
                bulletDamage[charIndex] = 0;
                itemX[charIndex] = 0;
                bufferE[charIndex] = 0;
                itemKind[charIndex] = 0;
                bubbleType[charIndex] = 0;
                bubbleStyle[charIndex] = 0;
                bubbleY[charIndex] = 0;
                bombTimer[charIndex] = 0;
                choiceIndex[charIndex] = 0;
                itemSprites[charIndex] = 0;
                itemScores[charIndex] = 0;
                pathX[charIndex] = 0;
                pathY[charIndex] = 0;
                charIndex++;
            }

            frameIndex = 0;
            facing2 = 1;
            // defaultTimes must hold at least two entries.
            baseFrame = defaultTimes[1];

            gravity = -100;
            fontSize = 2;
            msgX = 0;
            msgY = 0;
            anchorY = 3;

            clearBoard();

            charIndex = 0;
            while (charIndex < budget.length) {
                budget[charIndex] = 0;
                enemyRobotCounts[charIndex] = 0;
                pendingItems[charIndex] = 0;
                charIndex++;
            }

            playerCol = 11;
            heroY = 11;
            playerX = 8;
            cursorY2 = 6;
            threshold = 40;
            facing2 = 1;
            frameTick = 0;
            cursorRow = 100;
            cameraX = 0;
            cameraY2 = 0;

            loopIndex = 0;
            // The building arrays need at least 100 entries. Slot 0 is cleared but never
            // registered, because registration starts at col = 1.
            while (loopIndex < 100) {
                enemyCol[loopIndex] = 0;
                enemyRow[loopIndex] = 0;
                buildingMaxHp[loopIndex] = 0;
                buildingSize[loopIndex] = 0;
                buildingHealth[loopIndex] = 0;
                buildingClass[loopIndex] = 0;
                baseIndex[loopIndex] = 0;
                loopIndex++;
            }

            // clear map tile arrays
            loopIndex = 0;
            while (loopIndex < mapRows) {
                colIndex = 0;
                // Clears the widest level (1007 columns) whatever levelWidth is, so nothing from a
                // wider previous level remains.
                while (colIndex < 1007) {
                    itemMap[loopIndex][colIndex] = 0;
                    tileMap[loopIndex][colIndex] = 0;
                    colIndex++;
                }
                loopIndex++;
            }

            System.gc();

            // pick the level file for the current level number
            if (direction == 1) {
                levelWidth = 610;
                levelFile = "lev1.dat";
            } else if (direction == 2) {
                levelWidth = 1007;
                levelFile = "lev2.dat";
            } else if (direction == 3) {
                levelWidth = 1007;
                levelFile = "lev3.dat";
            }

            // getResourceAsStream returns null for a missing resource. The first readShort then
            // throws and the catch abandons the load.
            levelStream = new DataInputStream(
                    ((Object) this).getClass().getResourceAsStream(levelFile));

            // read per-row entry counts
            layerLengths = new short[mapRows];
            curY = 0;
            while (curY < mapRows) {
                layerLengths[curY] = levelStream.readShort();
                curY++;
            }

            // read sparse tile/item data per row
            curY = 0;
            while (curY < mapRows) {
                curX = 0;
                while (curX < layerLengths[curY] / 2) {
                    drawX = levelStream.readShort();
                    // Stored as kind + 76, so an empty cell stays 0. Kinds 0 to 51 land in 76 to
                    // 127. Larger ones wrap negative in the byte and are skipped by the > 0 scan
                    // below.
                    itemMap[curY][drawX] = (byte) (levelStream.readByte() + 76);
                    curX++;
                }
                curY++;
            }

            levelStream.close();

            // Next free building slot. -col must fit in a byte, and the arrays end at index 99.
            col = 1;
            drawY = 0;
            while (drawY < mapRows) {
                drawX = 0;
                while (drawX < levelWidth) {
                    // Negative footprint marks are skipped. The 80 written below goes into the row
                    // above, which the scan has already passed, so it is not reprocessed here.
                    if (itemMap[drawY][drawX] > 0) {
                        kindValue = (short) (itemMap[drawY][drawX] - 76);

                        // An object is placed only if its icon image is loaded. Kind 43 (stored
                        // 119) is the one exception. spriteIconIdx[kind] + 76 must stay below 127.
                        if (images[spriteIconIdx[kindValue] + 76] != null
                                || kindValue + 76 == 119) {
                            colLoop = cellSpanX[kindValue];
                            // With image 80 loaded, kind 0 is two cells wider, so tileSprites[0]
                            // rows need cellSpanX[0] + 2 entries.
                            if (images[80] != null && kindValue == 0) {
                                colLoop += 2;
                            }

                            // burn tile footprint into tileMap
                            loopIndex = 0;
                            // The footprint grows upward from the anchor row, with the sprite rows
                            // flipped. With cellSpanY = 3, sprite row 2 goes to drawY and sprite
                            // row 0 to drawY - 2. This needs drawY >= cellSpanY - 1 and drawX +
                            // colLoop <= 1007.
                            while (loopIndex < cellSpanY[kindValue]) {
                                colIndex = 0;
                                while (colIndex < colLoop) {
                                    tileMap[drawY - loopIndex][drawX + colIndex] =
                                            (byte) (tileSprites[kindValue][cellSpanY[kindValue]
                                                    - 1 - loopIndex][colIndex] / 2);

                                    // For building kinds 0 to 3, each empty covered cell with a
                                    // non-zero tile gets -col. That links it to the slot
                                    // registered just below with this same col. The anchor cell
                                    // itself is non-zero, so it is never overwritten.
                                    if (itemMap[drawY][drawX] >= 76
                                            && itemMap[drawY][drawX] <= 79
                                            && itemMap[drawY - loopIndex][drawX + colIndex] == 0
                                            && tileMap[drawY - loopIndex][drawX + colIndex] > 0) {
                                        itemMap[drawY - loopIndex][drawX + colIndex] =
                                                (byte) (-1 * col);
                                    }
                                    colIndex++;
                                }
                                loopIndex++;
                            }

                            if (images[80] != null && kindValue == 0) {
                                itemMap[drawY - 1][drawX + 7] = 80;
                            }

                            // register building / base entries
                            if (itemMap[drawY][drawX] == 76) {
                                // budget[6] and enemyRobotCounts[6] are still 0 here, so baseIndex
                                // runs 5, 6, 7 and so on in scan order. The first kind-0 building
                                // gets 0 + 0 + 1 + 4 = 5.
                                pendingItems[6]++;
                                itemMap[drawY - tileAnchorY[kindValue]]
                                        [drawX + tileAnchorX[kindValue]] = 100;
                                // buildingMaxHp and buildingSize hold the column and row where
                                // buildingClass is written back into tileMap at the end.
                                enemyCol[col] = (short) drawX;
                                enemyRow[col] = (byte) drawY;
                                buildingMaxHp[col] = (short) (drawX + tileOffsetX[kindValue]);
                                buildingSize[col] = (byte) (drawY + tileOffsetY[kindValue]);
                                buildingHealth[col] = 1500;
                                baseIndex[col] = (byte) (budget[6]
                                        + enemyRobotCounts[6] + pendingItems[6] + 4);
                                // Default class. A kind-0 building keeps -11 unless its level's
                                // table below remaps its baseIndex.
                                buildingClass[col] = -11;
                                col++;
                            } else if (itemMap[drawY][drawX] >= 77
                                    && itemMap[drawY][drawX] <= 79) {
                                enemyCol[col] = (short) drawX;
                                enemyRow[col] = (byte) drawY;
                                buildingMaxHp[col] = (short) (drawX + tileOffsetX[kindValue]);
                                buildingSize[col] = (byte) (drawY + tileOffsetY[kindValue]);
                                buildingHealth[col] = 500;
                                // Kinds 1 to 3 use their kind as baseIndex, so they never collide
                                // with the 5 and up given to kind 0.
                                baseIndex[col] = (byte) kindValue;
                                col++;
                            }
                        }
                    }
                    drawX++;
                }
                drawY++;
            }

            // ── level-specific setup ──────────────────────────────────────────

            if (direction == 1) {
                budget[0] = 74;
                enemyRobotCounts[0] = 74;
                budget[1] = 53;
                enemyRobotCounts[1] = 53;
                budget[2] = 21;
                enemyRobotCounts[2] = 21;

                // In level 1 the fourth kind-0 building (baseIndex 8) becomes -12. The second,
                // third and any past the fourth keep -11.
                col = 1;
                while (col < 100) {
                    if (baseIndex[col] == 5) buildingClass[col] = -10;
                    if (baseIndex[col] == 8) buildingClass[col] = -12;
                    if (baseIndex[col] == 1) buildingClass[col] = -4;
                    if (baseIndex[col] == 3) buildingClass[col] = -5;
                    if (baseIndex[col] == 2) buildingClass[col] = -6;
                    col++;
                }

                days = 0;
                while (days < 3) {
                    // Every spawn reuses slot 30, so all of its fields are rewritten for each
                    // robot before placeRobot.
                    currentUnit = 30;
                    activeSide = 2;
                    message = "";
                    // Level 1 robots sit on a diagonal: (176,5), (177,6), (178,7).
                    unitX[currentUnit] = (short) (176 + days);
                    unitY[currentUnit] = (byte) (5 + days);
                    directions[currentUnit] = 1;
                    codes[currentUnit] = 31;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = 0;
                    bubbleStyle[currentUnit] = 0;
                    bubbleY[currentUnit] = 1;
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

            } else if (direction == 2) {
                budget[0] = 99;
                enemyRobotCounts[0] = 0;
                budget[1] = 99;
                enemyRobotCounts[1] = 0;
                budget[2] = 99;
                enemyRobotCounts[2] = 0;

                days = 0;
                while (days < 9) {
                    currentUnit = 30;
                    activeSide = 1;
                    message = "";
                    // The mask keeps the value at 0 to 15, so % 3 gives 0 to 2, but unevenly: 0
                    // comes up 6 times in 16 and 1 and 2 five times each. rng has a fixed seed, so
                    // layouts repeat for the same draw history.
                    unitX[currentUnit] = (short) (20 + (rng.nextInt() & 15) % 3);
                    unitY[currentUnit] = (byte) (0 + days);
                    directions[currentUnit] = 0;
                    codes[currentUnit] = 31;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    bubbleStyle[currentUnit] = (byte) ((rng.nextInt() & 15) % 4);
                    bubbleY[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

                col = 1;
                while (col < 100) {
                    // In level 2 every kind-0 building (baseIndex 5 and up) becomes -12.
                    if (baseIndex[col] >= 4) buildingClass[col] = -12;
                    if (baseIndex[col] == 1) buildingClass[col] = -7;
                    if (baseIndex[col] == 3) buildingClass[col] = -8;
                    if (baseIndex[col] == 2) buildingClass[col] = -9;
                    col++;
                }

            } else if (direction == 3) {
                budget[0] = 99;
                enemyRobotCounts[0] = 0;
                budget[1] = 99;
                enemyRobotCounts[1] = 0;
                budget[2] = 99;
                enemyRobotCounts[2] = 0;
                playerCol = 135;

                days = 0;
                while (days < 9) {
                    currentUnit = 30;
                    activeSide = 1;
                    message = "";
                    // Columns 138 to 145.
                    unitX[currentUnit] = (short) (138 + (rng.nextInt() & 15) % 8);
                    unitY[currentUnit] = (byte) (0 + days);
                    directions[currentUnit] = 0;
                    codes[currentUnit] = 0;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    // Gives 1 to 3, never 0.
                    bubbleStyle[currentUnit] = (byte) (((rng.nextInt() & 15) % 3) + 1);
                    bubbleY[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

                days = 0;
                while (days < 4) {
                    currentUnit = 30;
                    activeSide = 2;
                    message = "";
                    unitX[currentUnit] = (short) (168 + days);
                    unitY[currentUnit] = (byte) (2 + days);
                    directions[currentUnit] = 1;
                    codes[currentUnit] = 33;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    bubbleStyle[currentUnit] = (byte) ((rng.nextInt() & 15) % 4);
                    bubbleY[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

                days = 0;
                while (days < 2) {
                    currentUnit = 30;
                    activeSide = 2;
                    message = "";
                    unitX[currentUnit] = (short) (35 + days);
                    unitY[currentUnit] = (byte) (5 + days);
                    directions[currentUnit] = 1;
                    codes[currentUnit] = 33;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    bubbleStyle[currentUnit] = (byte) ((rng.nextInt() & 15) % 4);
                    bubbleY[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

                col = 1;
                while (col < 100) {
                    if (baseIndex[col] == 5) buildingClass[col] = -12;
                    if (baseIndex[col] == 6) buildingClass[col] = -10;
                    if (baseIndex[col] == 7) buildingClass[col] = -12;
                    if (baseIndex[col] == 8) buildingClass[col] = -12;
                    if (baseIndex[col] == 9) buildingClass[col] = -12;
                    if (baseIndex[col] == 1) buildingClass[col] = -7;
                    if (baseIndex[col] == 3) buildingClass[col] = -8;
                    if (baseIndex[col] == 2) buildingClass[col] = -9;
                    col++;
                }
            }

            // write buildings back into the tile map and update counters
            col = 0;
            while (col < 100) {
                tileMap[buildingSize[col]][buildingMaxHp[col]] = buildingClass[col];
                if (buildingClass[col] != -11) {
                    if (buildingClass[col] == -10) {
                        budget[6]++;
                        pendingItems[6]--;
                    } else if (buildingClass[col] == -12) {
                        enemyRobotCounts[6]++;
                        pendingItems[6]--;
                    } else if (buildingClass[col] == -4) {
                        pendingItems[3]++;
                    } else if (buildingClass[col] == -1) {
                        budget[3]++;
                    } else if (buildingClass[col] == -7) {
                        enemyRobotCounts[3]++;
                    } else if (buildingClass[col] == -5) {
                        pendingItems[4]++;
                    } else if (buildingClass[col] == -2) {
                        budget[4]++;
                    } else if (buildingClass[col] == -8) {
                        enemyRobotCounts[4]++;
                    } else if (buildingClass[col] == -6) {
                        pendingItems[5]++;
                    } else if (buildingClass[col] == -3) {
                        budget[5]++;
                    } else if (buildingClass[col] == -9) {
                        enemyRobotCounts[5]++;
                    }
                }
                col++;
            }

        } catch (Exception ex) {
            // load errors are ignored
        }
    }
}
