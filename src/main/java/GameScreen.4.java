import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas holding the tile map and the per-unit arrays, all indexed by uBuff. The helpers take
 * their inputs and leave their results in fields rather than parameters, so each one must be set
 * up and read in the order its caller uses.
 */
public final
class GameScreen extends GameCanvas
        implements Runnable {

    boolean running = false;
    int menuState;
    boolean paused = false;
    static SoundPlayer sound;
    /**
     * Slot 6 counts bases and slots 3 to 5 count factories of each kind. robotStats uses the same
     * slots for the other side, and robotCosts for unowned buildings.
     */
    byte[] playerProductionLevels = new byte[]{44, 22, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] robotStats = new byte[]{64, 32, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] robotCosts = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    boolean needsRedraw = false;
    boolean needsFullRedraw = false;
    boolean motionEnabled;
    boolean startPressed = false;
    boolean inMenu = false;
    boolean gameLoaded = false;
    short viewX;
    short hudWidth;
    int cursorX;
    int cursorY;
    short ussrX = 610;
    /**
     * Scans that loop over rows use a fixed count of 9, which matches this value.
     */
    static short mapRows = 9;
    int screenHeight;
    byte[][] tileMap;
    /**
     * The fixed seed makes every run follow the same random sequence.
     */
    Random random = new Random(123456L);
    /**
     * Index of the current unit. Values below 15 are the player's side and 15 and up the other
     * side.
     */
    byte uBuff;
    short[] unitCol;
    byte[] unitRow;
    byte[] unitDirection;
    byte[] pathLength;
    byte[] pathPos;
    short[][] pathCols;
    byte[][] pathRows;
    byte[] unitBuildingState;
    byte[] unitWaitTimer;
    byte[] unitMode;
    short[] unitTargetCol;
    byte[] unitTargetRow;
    byte[] unitType;
    byte[] unitEnergy;
    byte[] unitTerrainLevel;
    byte[] unitFacing;
    final String[] baseNames;
    final short[] buildingDistances;
    final byte[] buildingOwners;
    final byte[] buildingNameIndex;
    final byte[] typeLookahead;
    int absValue;
    int signValue;
    int searchWidth;
    int searchHeight;
    int searchArea;
    int searchCenterCol;
    int targetRow;
    int candidateCol;
    int candidateRow;
    int searchRadius;
    boolean pathFound;
    byte searchDirection;
    boolean followTarget;
    boolean pathBlocked;
    byte startRow;
    final byte[] rowOrder;
    int rowIndex;
    int testCol;
    int testRow;
    boolean cellFree;
    int stepIndex;
    boolean repath;
    byte aiMode;
    byte friendlyColor;
    byte enemyColor;
    String messageText;
    int messageLeft;
    int messageRight;
    int messageY;
    int messageOffset;
    int messageLength;
    int messageSpeed;
    int messageStep;
    byte messageColor;
    boolean messageScrolling;
    boolean messageDone;
    byte messageState;
    int lookupCol;
    int lookupRow;
    int buildingIndex;
    int lineFromCol;
    int lineFromRow;
    int lineToCol;
    int lineToRow;
    int lineStep;
    int lineDeltaCol;
    int lineDeltaRow;
    int lineStepCol;
    int lineStepRow;
    byte cellValue;
    boolean lineClear;
    boolean lineHasIdleAlly;
    boolean buildingDestroyed;
    boolean messageChanged;
    StringBuffer messageBuffer;

    // Checks that no tile of value 3 or more lies strictly between the two cells of a row or column.
    final
    void checkLineClear() {
        try {
            lineClear = true;
            lineDeltaCol = lineToCol - lineFromCol;
            lineDeltaRow = lineToRow - lineFromRow;
            // After splitSign, absValue and signValue serve as the step count and step direction
            // of each axis.
            absValue = lineDeltaCol;
            splitSign();
            lineDeltaCol = absValue;
            lineStepCol = signValue;
            absValue = lineDeltaRow;
            splitSign();
            lineDeltaRow = absValue;
            lineStepRow = signValue;
            if (lineFromRow == lineToRow) {
                // The steps run from 1 to delta - 1, so both end cells are never tested. When both
                // ends are the same cell, the result is clear.
                for (lineStep = 1; lineStep < lineDeltaCol; ++lineStep) {
                    if (tileMap[lineFromRow][lineFromCol + lineStepCol * lineStep] >= 3) {
                        lineClear = false;
                        return;
                    }
                }
                return;
            }
            if (lineFromCol == lineToCol) {
                for (lineStep = 1; lineStep < lineDeltaRow; ++lineStep) {
                    if (tileMap[lineFromRow + lineStepRow * lineStep][lineFromCol] >= 3) {
                        lineClear = false;
                        return;
                    }
                }
                return;
            }
            // Two cells sharing neither a row nor a column are never clear.
            lineClear = false;
        } catch (Exception e) {
            // An index outside the map counts as blocked.
            lineClear = false;
        }
    }

    // Looks for an idle unit of the current unit's side between the two cells of a row or column.
    final
    void checkLineForIdleAlly() {
        try {
            lineHasIdleAlly = false;
            lineDeltaCol = lineToCol - lineFromCol;
            lineDeltaRow = lineToRow - lineFromRow;
            absValue = lineDeltaCol;
            splitSign();
            lineDeltaCol = absValue;
            lineStepCol = signValue;
            absValue = lineDeltaRow;
            splitSign();
            lineDeltaRow = absValue;
            lineStepRow = signValue;
            if (lineFromRow == lineToRow) {
                for (lineStep = 1; lineStep < lineDeltaCol; ++lineStep) {
                    cellValue = tileMap[lineFromRow][lineFromCol + lineStepCol * lineStep];
                    // Tiles 45 to 74 hold units, and the unit index is the value minus 45. So 45
                    // to 59 are units 0 to 14, which are the player's side because uBuff is below
                    // 15, and 60 to 74 are units 15 to 29. For example, cell 62 is unit 17 and
                    // counts only when uBuff is also 15 or more. A unitMode of 10 or above is
                    // taken as idle.
                    if ((cellValue >= 45 && cellValue < 60 && uBuff < 15 || cellValue >= 60 && cellValue <= 74 && uBuff >= 15) && unitMode[cellValue - 45] >= 10) {
                        lineHasIdleAlly = true;
                        return;
                    }
                }
                return;
            }
            if (lineFromCol == lineToCol) {
                for (lineStep = 1; lineStep < lineDeltaRow; ++lineStep) {
                    cellValue = tileMap[lineFromRow + lineStepRow * lineStep][lineFromCol];
                    if ((cellValue >= 45 && cellValue < 60 && uBuff < 15 || cellValue >= 60 && cellValue <= 74 && uBuff >= 15) && unitMode[cellValue - 45] >= 10) {
                        lineHasIdleAlly = true;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            lineHasIdleAlly = false;
        }
    }

    // Updates base and factory counts when the current unit captures or destroys the building it stands on.
    final
    void updateBuildingCapture() {
        try {
            messageChanged = false;
            // StringBuffer.delete clamps the end index to the current length, so this empties any
            // message of up to 120 characters.
            messageBuffer.delete(0, 120);
            lookupCol = unitCol[uBuff];
            lookupRow = unitRow[uBuff];
            findBuildingAt();
            if (buildingIndex != -1) {
                // Building states follow this scheme. Bases are -10 for the player, -11 unowned
                // and -12 for the other side. Factories are -1 to -3 for the player, -4 to -6
                // unowned and -7 to -9 for the other side. Each factory kind sits three states
                // apart and maps to counter slots 3 to 5.
                switch (unitBuildingState[uBuff]) {
                case -12:
                    if (buildingDestroyed) {
                        robotStats[6]--;
                        break;
                    }
                    if (uBuff < 15) {
                        robotStats[6]--;
                        playerProductionLevels[6]++;
                        unitBuildingState[uBuff] = -10;
                        messageChanged = true;
                        messageBuffer.append("You have captured base \"").append(baseNames[buildingNameIndex[buildingIndex]]).append('"');
                        messageText = messageBuffer.toString();
                        messageColor = friendlyColor;
                    }
                    break;
                case -11:
                    if (buildingDestroyed) {
                        robotCosts[6]--;
                        break;
                    }
                    if (uBuff < 15) {
                        playerProductionLevels[6]++;
                        unitBuildingState[uBuff] = -10;
                        messageChanged = true;
                        messageBuffer.append("You have captured base \"").append(baseNames[buildingNameIndex[buildingIndex]]).append('"');
                        messageText = messageBuffer.toString();
                        messageColor = friendlyColor;
                        break;
                    }
                    robotStats[6]++;
                    unitBuildingState[uBuff] = -12;
                    break;
                case -10:
                    if (buildingDestroyed) {
                        playerProductionLevels[6]--;
                        messageChanged = true;
                        messageBuffer.append("Your base \"").append(baseNames[buildingNameIndex[buildingIndex]]).append("\" is destroyed");
                        messageText = messageBuffer.toString();
                        messageColor = enemyColor;
                        break;
                    }
                    if (uBuff >= 15) {
                        robotStats[6]++;
                        playerProductionLevels[6]--;
                        unitBuildingState[uBuff] = -12;
                        messageChanged = true;
                        messageBuffer.append("Your base \"").append(baseNames[buildingNameIndex[buildingIndex]]).append("\" is captured");
                        messageText = messageBuffer.toString();
                        messageColor = enemyColor;
                        // Only the other side capturing a player's building plays a sound, looping
                        // 4 times for a base and 2 for a factory.
                        sound.setLoopCount((byte) 4);
                        sound.play();
                    }
                    break;
                case -9:
                    if (buildingDestroyed) {
                        robotStats[5]--;
                        break;
                    }
                    if (uBuff < 15) {
                        playerProductionLevels[5]++;
                        robotStats[5]--;
                        unitBuildingState[uBuff] = -3;
                        messageChanged = true;
                        // The distance is read as hundredths of a km, truncated to one decimal
                        // place. For example, 1234 gives "12.3km".
                        messageBuffer.append("You have captured a factory at ").append(buildingDistances[buildingIndex] / 100).append('.').append(buildingDistances[buildingIndex] % 100 / 10).append("km");
                        messageText = messageBuffer.toString();
                        messageColor = friendlyColor;
                    }
                    break;
                case -8:
                    if (buildingDestroyed) {
                        robotStats[4]--;
                        break;
                    }
                    if (uBuff < 15) {
                        playerProductionLevels[4]++;
                        robotStats[4]--;
                        unitBuildingState[uBuff] = -2;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(buildingDistances[buildingIndex] / 100).append('.').append(buildingDistances[buildingIndex] % 100 / 10).append("km");
                        messageText = messageBuffer.toString();
                        messageColor = friendlyColor;
                    }
                    break;
                case -7:
                    if (buildingDestroyed) {
                        robotStats[3]--;
                        break;
                    }
                    if (uBuff < 15) {
                        playerProductionLevels[3]++;
                        robotStats[3]--;
                        unitBuildingState[uBuff] = -1;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(buildingDistances[buildingIndex] / 100).append('.').append(buildingDistances[buildingIndex] % 100 / 10).append("km");
                        messageText = messageBuffer.toString();
                        messageColor = friendlyColor;
                    }
                    break;
                case -6:
                    if (buildingDestroyed) {
                        robotCosts[5]--;
                        break;
                    }
                    if (uBuff < 15) {
                        playerProductionLevels[5]++;
                        robotCosts[5]--;
                        unitBuildingState[uBuff] = -3;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(buildingDistances[buildingIndex] / 100).append('.').append(buildingDistances[buildingIndex] % 100 / 10).append("km");
                        messageText = messageBuffer.toString();
                        messageColor = friendlyColor;
                        break;
                    }
                    robotStats[5]++;
                    robotCosts[5]--;
                    unitBuildingState[uBuff] = -9;
                    break;
                case -5:
                    if (buildingDestroyed) {
                        robotCosts[4]--;
                        break;
                    }
                    if (uBuff < 15) {
                        playerProductionLevels[4]++;
                        robotCosts[4]--;
                        unitBuildingState[uBuff] = -2;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(buildingDistances[buildingIndex] / 100).append('.').append(buildingDistances[buildingIndex] % 100 / 10).append("km");
                        messageText = messageBuffer.toString();
                        messageColor = friendlyColor;
                        break;
                    }
                    robotStats[4]++;
                    robotCosts[4]--;
                    unitBuildingState[uBuff] = -8;
                    break;
                case -4:
                    if (buildingDestroyed) {
                        robotCosts[3]--;
                        break;
                    }
                    if (uBuff < 15) {
                        playerProductionLevels[3]++;
                        robotCosts[3]--;
                        unitBuildingState[uBuff] = -1;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(buildingDistances[buildingIndex] / 100).append('.').append(buildingDistances[buildingIndex] % 100 / 10).append("km");
                        messageText = messageBuffer.toString();
                        messageColor = friendlyColor;
                        break;
                    }
                    robotStats[3]++;
                    robotCosts[3]--;
                    unitBuildingState[uBuff] = -7;
                    break;
                case -3:
                    if (buildingDestroyed) {
                        playerProductionLevels[5]--;
                        break;
                    }
                    if (uBuff >= 15) {
                        playerProductionLevels[5]--;
                        robotStats[5]++;
                        unitBuildingState[uBuff] = -9;
                        messageChanged = true;
                        messageBuffer.append("your factory is captured at ").append(buildingDistances[buildingIndex] / 100).append('.').append(buildingDistances[buildingIndex] % 100 / 10).append("km");
                        messageText = messageBuffer.toString();
                        messageColor = enemyColor;
                        sound.setLoopCount((byte) 2);
                        sound.play();
                    }
                    break;
                case -2:
                    if (buildingDestroyed) {
                        playerProductionLevels[4]--;
                        break;
                    }
                    if (uBuff >= 15) {
                        playerProductionLevels[4]--;
                        robotStats[4]++;
                        unitBuildingState[uBuff] = -8;
                        messageChanged = true;
                        messageBuffer.append("your factory is captured at ").append(buildingDistances[buildingIndex] / 100).append('.').append(buildingDistances[buildingIndex] % 100 / 10).append("km");
                        messageText = messageBuffer.toString();
                        messageColor = enemyColor;
                        sound.setLoopCount((byte) 2);
                        sound.play();
                    }
                    break;
                case -1:
                    if (buildingDestroyed) {
                        playerProductionLevels[3]--;
                        break;
                    }
                    if (uBuff >= 15) {
                        playerProductionLevels[3]--;
                        robotStats[3]++;
                        unitBuildingState[uBuff] = -7;
                        messageChanged = true;
                        messageBuffer.append("your factory is captured at ").append(buildingDistances[buildingIndex] / 100).append('.').append(buildingDistances[buildingIndex] % 100 / 10).append("km");
                        messageText = messageBuffer.toString();
                        messageColor = enemyColor;
                        sound.setLoopCount((byte) 2);
                        sound.play();
                    }
                    break;
                default:
                    break;
                }
                if (messageChanged) {
                    messageState = 1;
                    // The message strip spans 120 pixels ending 4 pixels short of the right edge
                    // of the view, 11 pixels above the bottom.
                    messageLeft = viewX + 4 + hudWidth - 128;
                    messageRight = viewX + hudWidth - 4;
                    messageY = screenHeight - 11;
                    messageOffset = 0;
                    messageLength = messageText.length();
                    messageScrolling = false;
                    messageSpeed = 2;
                    messageStep = 1;
                    messageDone = false;
                    startMessage();
                }
                if (!buildingDestroyed) {
                    // This runs after the switch so the building takes the unit's updated state. A
                    // destroyed building keeps its old owner value.
                    buildingOwners[buildingIndex] = unitBuildingState[uBuff];
                }
            }
        } catch (Exception e) {
        }
    }

    // A cell is free when the unit stands on it or its terrain is low enough for the unit.
    final
    void checkCellFree() {
        try {
            cellFree = false;
            // The unit's own cell always counts as free, even though its own unit value is on the
            // map there.
            if (unitCol[uBuff] == testCol && unitRow[uBuff] == testRow) {
                cellFree = true;
            } else if (tileMap[testRow][testCol] <= 0) {
                cellFree = true;
            } else if (tileMap[testRow][testCol] <= 1 && unitTerrainLevel[uBuff] == 1) {
                cellFree = true;
            } else if (tileMap[testRow][testCol] <= 2 && unitTerrainLevel[uBuff] == 2) {
                cellFree = true;
            }
        } catch (Exception e) {
            // An index outside the map makes the cell count as taken.
            cellFree = false;
        }
    }

    /**
     * Keeps the current path or searches for a new one, then sets unitMode to 2 (moving) or 10
     * (waiting). Its output is pathFound, unitMode and the path arrays.
     */
    final
    void updateUnitPath() {
        try {
            repath = false;
            // When following a target, an empty path or a path whose last waypoint is not the
            // target forces a new search.
            if (followTarget && (pathLength[uBuff] == 0 || unitTargetCol[uBuff] != pathCols[uBuff][pathLength[uBuff] - 1] || unitTargetRow[uBuff] != pathRows[uBuff][pathLength[uBuff] - 1])) {
                repath = true;
            }

            // look a few steps ahead on the current path for blocked cells
            if (!repath && pathPos[uBuff] < pathLength[uBuff]) {
                // Only the next typeLookahead[unitType] waypoints are tested, so the lookahead
                // depth depends on the unit type.
                for (stepIndex = 0; stepIndex < typeLookahead[unitType[uBuff]]; ++stepIndex) {
                    if (pathPos[uBuff] + stepIndex < pathLength[uBuff]) {
                        testCol = pathCols[uBuff][pathPos[uBuff] + stepIndex];
                        testRow = pathRows[uBuff][pathPos[uBuff] + stepIndex];
                        checkCellFree();
                        if (!cellFree) {
                            // A blocked waypoint does not force a search here. With a chance of 10
                            // in 16 (the values 0 to 15 not divisible by 3) it sets pathBlocked,
                            // which pickTargetCell later uses and clears.
                            if ((random.nextInt() & 15) % 3 > 0) {
                                pathBlocked = true;
                            }

                            repath = false;
                            break;
                        }
                    }
                }
            }

            // An unfinished path is kept unless a new search was requested. An aiMode of 1 always
            // forces a fresh search.
            if (pathPos[uBuff] < pathLength[uBuff] && !repath && aiMode != 1) {
                pathFound = true;
                if (pathLength[uBuff] > 0) {
                    unitMode[uBuff] = 2;
                } else {
                    unitMode[uBuff] = 10;
                }
            } else {
                pathLength[uBuff] = 0;
                pathPos[uBuff] = 0;

                // Clearing 20 entries requires each unit's path arrays to hold at least 20
                // waypoints. A shorter array throws, and the catch leaves pathFound false.
                for (stepIndex = 0; stepIndex < 20; ++stepIndex) {
                    pathCols[uBuff][stepIndex] = 0;
                    pathRows[uBuff][stepIndex] = 0;
                }

                searchDirection = unitDirection[uBuff];
                searchPath();
                if (!pathFound) {
                    searchPathWide();
                }

                if (!pathFound) {
                    // Half the time (odd values of 0 to 15) the search is retried with direction 2
                    // or 3, which pickTargetCell treats as a random cell near the unit. Otherwise
                    // the unit waits.
                    if ((random.nextInt() & 15) % 2 != 0) {
                        searchDirection = (byte) (unitDirection[uBuff] + 2);
                        searchPath();
                        if (!pathFound) {
                            searchPathWide();
                        }
                    } else {
                        unitMode[uBuff] = 10;
                        // This is a long wait, facing 1 when the direction is 0 and -1 otherwise.
                        unitWaitTimer[uBuff] = 126;
                        if (unitDirection[uBuff] == 0) {
                            unitFacing[uBuff] = 1;
                        } else {
                            unitFacing[uBuff] = -1;
                        }
                    }
                }

                if (pathFound) {
                    if (pathLength[uBuff] > 0) {
                        unitMode[uBuff] = 2;
                    } else {
                        unitMode[uBuff] = 10;
                    }
                } else {
                    unitMode[uBuff] = 10;
                    // With no path, the unit turns back near the map ends. Direction 0 flips once
                    // the column passes ussrX - 30 (580 with the initial 610), and direction 1
                    // flips below column 20.
                    if (unitDirection[uBuff] == 0 && unitCol[uBuff] > ussrX - 30) {
                        unitDirection[uBuff] = 1;
                    }

                    if (unitDirection[uBuff] == 1 && unitCol[uBuff] < 20) {
                        unitDirection[uBuff] = 0;
                    }
                }
            }

            // A unit marked as moving with no waypoints left is reset to waiting. One time in four
            // (values 1, 5, 9 and 13 of 0 to 15) its wait timer is set to 1.
            if (unitMode[uBuff] == 2 && (pathLength[uBuff] == 0 || pathPos[uBuff] >= pathLength[uBuff])) {
                System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ \u041c\u0415\u0413\u0410\u0417\u0410\u0412\u0418\u0421\u041e\u041d - PATH  " + uBuff + "+++++++++++ r_path_pos[r_cur] = " + pathPos[uBuff] + "+++++r_path_len[r_cur] = " + pathLength[uBuff] + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                pathLength[uBuff] = 0;
                pathPos[uBuff] = 0;
                unitMode[uBuff] = 10;
                if ((random.nextInt() & 15) % 4 == 1) {
                    unitWaitTimer[uBuff] = 1;
                }
            }
        } catch (Exception e) {
            pathFound = false;
        }
    }

    // Picks a free cell to head for, trying the rows in rowOrder when the first choice is taken.
    final
    void pickTargetCell() {
        try {
            // Example: a searchRadius of 5 gives 11 columns centred on searchCenterCol, times
            // mapRows rows.
            searchWidth = searchRadius * 2 + 1;
            searchHeight = mapRows;
            searchArea = searchWidth * searchHeight;
            if (searchDirection != 0 && searchDirection != 1) {
                if (searchDirection == 2 || searchDirection == 3) {
                    // The random offset is 0 to 31 folded into the width, so only widths up to 32
                    // can reach every column.
                    candidateCol = searchCenterCol - searchRadius + (random.nextInt() & 31) % searchWidth;
                    candidateRow = (random.nextInt() & 31) % searchHeight;
                    testCol = candidateCol;
                    testRow = candidateRow;
                    checkCellFree();
                    startRow = (byte) ((random.nextInt() & 31) % searchHeight);
                }
            } else {
                candidateRow = targetRow;
                testCol = candidateCol;
                testRow = candidateRow;
                checkCellFree();
                // A blocked path ahead makes the chosen cell count as taken and starts the
                // fallback scan at a random row. The flag is cleared so that it affects only one
                // pick.
                if (pathBlocked) {
                    cellFree = false;
                    startRow = (byte) ((random.nextInt() & 31) % searchHeight);
                    pathBlocked = false;
                } else {
                    startRow = (byte) targetRow;
                }
            }

            if (!cellFree) {
                // The fallback tries only candidateCol, scanning 9 rows in the order rowOrder
                // gives for startRow. rowOrder therefore needs 9 entries per start row, 81 in all.
                // If no row is free, candidateRow keeps its first value.
                for (rowIndex = 0; rowIndex < 9; ++rowIndex) {
                    testCol = candidateCol;
                    testRow = rowOrder[startRow * 9 + rowIndex];
                    checkCellFree();
                    if (cellFree) {
                        candidateRow = rowOrder[startRow * 9 + rowIndex];
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
