/*
 * Runs one step of computer-controlled unit behaviour on a grid battle map, held as board[y][x]
 * cell values. Methods take inputs through shared fields such as currentUnit, fromX/pathToX,
 * probeX/probeY and centerX/radius, and return results the same way in foundTarget, blockedByWall,
 * canMove, costResult and targetY. planPath drives a unit: it either keeps following the stored
 * path in pathX/pathY or clears it and calls tryMove and tryAttack, with random choices between
 * them. applyCellEvent moves plant and base ownership counters when a unit's cellState changes
 * hands, and shows a message for the player side. Most methods catch every exception and leave a
 * fixed default result.
 */
import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Per-unit state is kept in parallel arrays indexed by currentUnit. Indices below 15 are treated
 * as the player's side and 15 and above as the opposing side.
 */
public final class BattleCanvas extends GameCanvas implements Runnable {
    boolean running2 = false;

    int mapY;

    boolean keyLeft2 = false;

    boolean keyRight = false;

    boolean needsRedraw = false;

    private SoundPlayer alarmSound;

    /**
     * leftValues, enemyCounters and rivalCounters are ownership tallies. applyCellEvent uses slots
     * 3, 4 and 5 for plants and slot 6 for bases, moving one count between arrays on each capture.
     */
    byte[] leftValues;

    byte[] enemyCounters;

    byte[] rivalCounters;

    boolean hasPath;

    boolean moveFound;

    boolean affordable;

    boolean boss9Dead;

    boolean allowMove;

    boolean allowAttack;

    /**
     * originX/originY and boardWidth/boardHeight place the capture message box in applyCellEvent.
     */
    short originX;
    short originY;
    short boardWidth;
    short boardHeight;

    int lastKey;

    /**
     * planPath turns units around within 30 of this right edge and within 20 of the left edge.
     */
    short mapSize;

    /**
     * Row count for random row picks and for the 9-entry groups of offsetTable in
     * chooseMoveTarget.
     */
    static short gridSize = 9;

    /**
     * Indexed [y][x]. Values of 0 or less can be entered by any unit, 1 and 2 only by units with a
     * matching unitRange, 3 or more stop isLineClear, and 45..74 are read as 45 plus a unit index.
     */
    byte[][] board;

    Random random;

    /**
     * The unit all per-unit methods act on. It also picks the side by whether it is below 15.
     */
    byte currentUnit;

    short[] unitX;

    byte[] unitY;

    byte[] unitSide;

    byte[] pathLength;

    byte[] pathStep;

    /**
     * pathX/pathY hold the stored route per unit. planPath clears 20 entries of each row, so every
     * row must hold at least 20.
     */
    short[][] pathX;

    byte[][] pathY;

    /**
     * Ownership code of the building the unit stands on: -12..-10 are bases, -9..-7 opposing
     * plants, -6..-4 rival plants and -3..-1 the player's plants.
     */
    byte[] cellState;

    byte[] unitState;

    /**
     * planPath sets 2 while a unit follows a stored path and 10 otherwise. isLineThreatened only
     * treats units at 10 or above as blocking.
     */
    byte[] actionState;

    /**
     * pathStartX2 and mapObjects are compared with the last point of the stored path. A mismatch
     * under checkPath discards the path.
     */
    short[] pathStartX2;

    byte[] mapObjects;

    byte[] unitClass;

    byte[] unitRange;

    byte[] moveOffset;

    /**
     * Read by applyCellEvent as a location: hundreds give the whole part and the next digit the
     * fraction, so 1234 prints as "12.3KM".
     */
    final short[] objKind;

    /**
     * Indexed by absTile. applyCellEvent writes the new cellState code here after a capture,
     * unless bossDying is set.
     */
    final byte[] buildingType;

    final byte[] baseIndex;

    final String[] baseNames;

    /**
     * Indexed by unitClass. It limits how many upcoming path points planPath checks each turn.
     */
    final byte[] unitMaxSteps;

    /**
     * Working value passed to and from normalizeDelta. It is overwritten by every span
     * calculation.
     */
    int scratch;
    int stepCount;

    int rangeWidth;
    int rangeHeight;
    int rangeArea;

    int centerX;
    int centerY;
    int targetX;
    int targetY;
    int radius;

    boolean attackedThisTurn;

    byte moveMode;


    boolean checkPath;

    boolean needsRetarget;

    byte chosenOffset;

    /**
     * Groups of 9 candidate rows. Group k starts at k*9 and is tried in order when the first
     * target cell cannot be entered.
     */
    final byte[] offsetTable;

    int offsetIndex;

    int probeX;
    int probeY;

    boolean canMove;

    int scanX;

    boolean pathBlocked;

    /**
     * planPath drops the stored path when this equals 1.
     */
    byte collided;

    byte enemySoundId;

    byte msgTypeEnemy;

    String message;

    int textX;
    int messageRight;
    int textY;
    int barValue;
    int textLength;
    int lineSpacing;
    int exitCode;

    byte currentColor;

    boolean drawingLabels;

    boolean messageFlag;

    byte initialLevel;

    int savedX;
    int savedY;

    /**
     * Tile index set by computeTileSlope. A value of -1 makes applyCellEvent do nothing.
     */
    int absTile;

    /**
     * Inputs and output of measureSpan.
     */
    int costFromX;
    int costFromY;
    int costToX;
    int costToY;
    int costResult;

    /**
     * Shared inputs and loop state for isLineClear and isLineThreatened. Both overwrite deltaX2,
     * deltaY, stepX, stepY and step.
     */
    int fromX;
    int fromY;
    int pathToX;
    int pathToY;
    int step;
    int deltaX2;
    int deltaY;
    int stepX;
    int stepY;

    byte lineCell;

    boolean foundTarget;

    boolean blockedByWall;

    boolean bossDying;

    boolean eventFired;

    /**
     * Reused for every capture message and cleared at the start of applyCellEvent.
     */
    StringBuffer messageBuilder;

    // Sums the normalized horizontal and vertical spans between the cost endpoints.
    final void measureSpan() {
        // normalizeDelta works on scratch in place, so each difference is loaded into scratch and
        // read back before the next one.
        scratch = costToX - costFromX;
        normalizeDelta();
        costResult = scratch;
        scratch = costToY - costFromY;
        normalizeDelta();
        costResult += scratch;
    }

    // Straight lines only: fails if any cell strictly between the endpoints holds a value of 3 or more.
    final void isLineClear() {
        try {
            // Starts true so that a span with no cells between the endpoints passes without any
            // check.
            foundTarget = true;
            deltaX2 = pathToX - fromX;
            deltaY = pathToY - fromY;
            scratch = deltaX2;
            normalizeDelta();
            deltaX2 = scratch;
            // The stepCount left by normalizeDelta is used as the signed per-cell step on that
            // axis. The normalized delta is used as the loop bound.
            stepX = stepCount;
            scratch = deltaY;
            normalizeDelta();
            deltaY = scratch;
            stepY = stepCount;

            if (fromY == pathToY) {
                // Tests cells 1 to span-1 away from the start, so neither endpoint is checked. For
                // example, a span of 4 with step +1 from x 2 tests x 3, 4 and 5.
                for (step = 1; step < deltaX2; step++) {
                    if (board[fromY][fromX + stepX * step] >= 3) {
                        foundTarget = false;
                        return;
                    }
                }
                return;
            }

            if (fromX == pathToX) {
                for (step = 1; step < deltaY; step++) {
                    if (board[fromY + stepY * step][fromX] >= 3) {
                        foundTarget = false;
                        return;
                    }
                }
                return;
            }

            // Endpoints that differ on both axes are never traced and count as not clear.
            foundTarget = false;
        } catch (Exception e) {
            // Any index past the board edge also ends as not clear.
            foundTarget = false;
        }
    }

    /**
     * Sets blockedByWall when any cell strictly between two points on one row or column holds a
     * same-side unit whose actionState is 10 or more. Diagonal pairs and errors leave it false.
     */
    final void isLineThreatened() {
        try {
            blockedByWall = false;
            deltaX2 = pathToX - fromX;
            deltaY = pathToY - fromY;
            scratch = deltaX2;
            normalizeDelta();
            deltaX2 = scratch;
            stepX = stepCount;
            scratch = deltaY;
            normalizeDelta();
            deltaY = scratch;
            stepY = stepCount;

            if (fromY == pathToY) {
                for (step = 1; step < deltaX2; step++) {
                    lineCell = board[fromY][fromX + stepX * step];

                    // Cells 45..59 are units 0..14 and cells 60..74 are units 15..29, counted only
                    // when in currentUnit's half. For example, cell 50 blocks unit 3 only if
                    // actionState[5] is at least 10.
                    if (!((lineCell >= 45 && lineCell < 60 && currentUnit < 15) || (lineCell >= 60 && lineCell <= 74 && currentUnit >= 15)) || actionState[lineCell - 45] < 10) {

                        continue;
                    }

                    blockedByWall = true;
                    return;
                }

                // Unlike isLineClear, a diagonal pair does not set a result and leaves
                // blockedByWall false.
                return;
            }

            if (fromX == pathToX) {
                for (step = 1; step < deltaY; step++) {
                    lineCell = board[fromY + stepY * step][fromX];

                    if (!((lineCell >= 45 && lineCell < 60 && currentUnit < 15) || (lineCell >= 60 && lineCell <= 74 && currentUnit >= 15)) || actionState[lineCell - 45] < 10) {

                        continue;
                    }

                    blockedByWall = true;
                    return;
                }

                return;
            }
        } catch (Exception e) {
            blockedByWall = false;
        }
    }

    /**
     * Applies the ownership change for the building under currentUnit, picked by its cellState
     * code. It moves counts between the tally arrays, rewrites the code, and for player-visible
     * events builds and shows a message. With bossDying set it only removes the current owner's
     * count.
     */
    final void applyCellEvent() {
        try {
            eventFired = false;
            // Removes up to 120 characters so the buffer starts empty for the usual message
            // lengths.
            messageBuilder.delete(0, 120);
            savedX = unitX[currentUnit];
            savedY = unitY[currentUnit];
            // computeTileSlope is expected to read savedX/savedY and set absTile.
            computeTileSlope();

            if (absTile != -1) {
                // Player units (below 15) take any building not already theirs. Opposing units
                // only take rival or player buildings, and rival takes produce no message.
                switch (cellState[currentUnit]) {
                    case -12:
                        // A dying unit only removes the current owner's count. No code is written
                        // back later, because the buildingType update is skipped.
                        if (bossDying) {
                            enemyCounters[6]--;
                            break;
                        }

                        if (currentUnit < 15) {
                            enemyCounters[6]--;
                            leftValues[6]++;
                            cellState[currentUnit] = -10;
                            eventFired = true;
                            // baseIndex maps the tile to an entry in baseNames.
                            messageBuilder.append("Base occupied \"").append(baseNames[baseIndex[absTile]]).append('\"');
                            message = messageBuilder.toString();
                            currentColor = enemySoundId;
                        }
                        break;
                    case -11:
                        if (bossDying) {
                            rivalCounters[6]--;
                            break;
                        }

                        if (currentUnit < 15) {
                            leftValues[6]++;
                            rivalCounters[6]--;
                            cellState[currentUnit] = -10;
                            eventFired = true;
                            messageBuilder.append("Base occupied \"").append(baseNames[baseIndex[absTile]]).append('\"');
                            message = messageBuilder.toString();
                            currentColor = enemySoundId;
                        } else {
                            enemyCounters[6]++;
                            rivalCounters[6]--;
                            cellState[currentUnit] = -12;
                        }
                        break;
                    case -10:
                        if (bossDying) {
                            leftValues[6]--;
                            eventFired = true;
                            messageBuilder.append("My Base \"").append(baseNames[baseIndex[absTile]]).append("\" eliminated");
                            message = messageBuilder.toString();
                            currentColor = msgTypeEnemy;
                            break;
                        }

                        // Only an opposing unit can take a player base. It is the one case that
                        // plays the alarm 4 times.
                        if (currentUnit >= 15) {
                            enemyCounters[6]++;
                            leftValues[6]--;
                            cellState[currentUnit] = -12;
                            eventFired = true;
                            messageBuilder.append("My Base \"").append(baseNames[baseIndex[absTile]]).append("\" captured");
                            message = messageBuilder.toString();
                            currentColor = msgTypeEnemy;
                            alarmSound.setLoopCount((byte) 4);
                            alarmSound.play();
                        }
                        break;
                    case -9:
                        if (bossDying) {
                            enemyCounters[5]--;
                            break;
                        }

                        if (currentUnit < 15) {
                            leftValues[5]++;
                            enemyCounters[5]--;
                            cellState[currentUnit] = -3;
                            eventFired = true;
                            // message briefly holds the location text, then is replaced by the
                            // full line from messageBuilder.
                            messageBuilder.append("You captured a new plant, location: ").append(message = (new StringBuffer()).append(Integer.toString(objKind[absTile] / 100)).append(".").append(Integer.toString(objKind[absTile] % 100 / 10)).append("KM").toString());
                            message = messageBuilder.toString();
                            currentColor = enemySoundId;
                        }
                        break;
                    case -8:
                        if (bossDying) {
                            enemyCounters[4]--;
                            break;
                        }

                        if (currentUnit < 15) {
                            leftValues[4]++;
                            enemyCounters[4]--;
                            cellState[currentUnit] = -2;
                            eventFired = true;
                            messageBuilder.append("You captured a new plant, location: ").append(message = (new StringBuffer()).append(Integer.toString(objKind[absTile] / 100)).append(".").append(Integer.toString(objKind[absTile] % 100 / 10)).append("KM").toString());
                            message = messageBuilder.toString();
                            currentColor = enemySoundId;
                        }
                        break;
                    case -7:
                        if (bossDying) {
                            enemyCounters[3]--;
                            break;
                        }

                        if (currentUnit < 15) {
                            leftValues[3]++;
                            enemyCounters[3]--;
                            cellState[currentUnit] = -1;
                            eventFired = true;
                            messageBuilder.append("You captured a new plant, location: ").append(message = (new StringBuffer()).append(Integer.toString(objKind[absTile] / 100)).append(".").append(Integer.toString(objKind[absTile] % 100 / 10)).append("KM").toString());
                            message = messageBuilder.toString();
                            currentColor = enemySoundId;
                        }
                        break;
                    case -6:
                        if (bossDying) {
                            rivalCounters[5]--;
                            break;
                        }

                        if (currentUnit < 15) {
                            leftValues[5]++;
                            rivalCounters[5]--;
                            cellState[currentUnit] = -3;
                            eventFired = true;
                            messageBuilder.append("You captured a new plant, location: ").append(
                                    message = (new StringBuffer()).append(Integer.toString(objKind[absTile] / 100)).append(".").append(Integer.toString(objKind[absTile] % 100 / 10)).append("KM").toString());
                            message = messageBuilder.toString();
                            currentColor = enemySoundId;
                        } else {
                            enemyCounters[5]++;
                            rivalCounters[5]--;
                            cellState[currentUnit] = -9;
                        }
                        break;
                    case -5:
                        if (bossDying) {
                            rivalCounters[4]--;
                            break;
                        }

                        if (currentUnit < 15) {
                            leftValues[4]++;
                            rivalCounters[4]--;
                            cellState[currentUnit] = -2;
                            eventFired = true;
                            messageBuilder.append("You captured a new plant, location: ").append(message = (new StringBuffer()).append(Integer.toString(objKind[absTile] / 100)).append(".").append(Integer.toString(objKind[absTile] % 100 / 10)).append("KM").toString());
                            message = messageBuilder.toString();
                            currentColor = enemySoundId;
                        } else {
                            enemyCounters[4]++;
                            rivalCounters[4]--;
                            cellState[currentUnit] = -8;
                        }
                        break;
                    case -4:
                        if (bossDying) {
                            rivalCounters[3]--;
                            break;
                        }

                        if (currentUnit < 15) {
                            leftValues[3]++;
                            rivalCounters[3]--;
                            cellState[currentUnit] = -1;
                            eventFired = true;
                            messageBuilder.append("You captured a new plant, location: ").append(message = (new StringBuffer()).append(Integer.toString(objKind[absTile] / 100)).append(".").append(Integer.toString(objKind[absTile] % 100 / 10)).append("KM").toString());
                            message = messageBuilder.toString();
                            currentColor = enemySoundId;
                        } else {
                            enemyCounters[3]++;
                            rivalCounters[3]--;
                            cellState[currentUnit] = -7;
                        }
                        break;
                    case -3:
                        if (bossDying) {
                            leftValues[5]--;
                            break;
                        }

                        // Loss of a player plant plays the alarm with a loop count of 2 and uses
                        // the msgTypeEnemy colour.
                        if (currentUnit >= 15) {
                            leftValues[5]--;
                            enemyCounters[5]++;
                            cellState[currentUnit] = -9;
                            eventFired = true;
                            messageBuilder.append("Your plant is captured, location: ").append(message = (new StringBuffer()).append(Integer.toString(objKind[absTile] / 100)).append(".").append(Integer.toString(objKind[absTile] % 100 / 10)).append("KM").toString());
                            message = messageBuilder.toString();
                            currentColor = msgTypeEnemy;
                            alarmSound.setLoopCount((byte) 2);
                            alarmSound.play();
                        }
                        break;
                    case -2:
                        if (bossDying) {
                            leftValues[4]--;
                            break;
                        }

                        if (currentUnit >= 15) {
                            leftValues[4]--;
                            enemyCounters[4]++;
                            cellState[currentUnit] = -8;
                            eventFired = true;
                            messageBuilder.append("Your plant is captured, location: ").append(message = (new StringBuffer()).append(Integer.toString(objKind[absTile] / 100)).append(".").append(Integer.toString(objKind[absTile] % 100 / 10)).append("KM").toString());
                            message = messageBuilder.toString();
                            currentColor = msgTypeEnemy;
                            alarmSound.setLoopCount((byte) 2);
                            alarmSound.play();
                        }
                        break;
                    case -1:
                        if (bossDying) {
                            leftValues[3]--;
                            break;
                        }

                        if (currentUnit >= 15) {
                            leftValues[3]--;
                            enemyCounters[3]++;
                            cellState[currentUnit] = -7;
                            eventFired = true;
                            messageBuilder.append("Your plant is captured, location: ").append(message = (new StringBuffer()).append(Integer.toString(objKind[absTile] / 100)).append(".").append(Integer.toString(objKind[absTile] % 100 / 10)).append("KM").toString());
                            message = messageBuilder.toString();
                            currentColor = msgTypeEnemy;
                            alarmSound.setLoopCount((byte) 2);
                            alarmSound.play();
                        }
                        break;
                }

                // The box spans 120 pixels ending 4 pixels inside the board's right edge and sits
                // 11 above the bottom edge. For example, originX 0 and boardWidth 176 give textX
                // 52 and messageRight 172.
                if (eventFired) {
                    initialLevel = 1;
                    textX = originX + 4 + boardWidth - 128;
                    messageRight = originX + boardWidth - 4;
                    textY = originY + boardHeight - 11;
                    barValue = 0;
                    textLength = message.length();
                    drawingLabels = false;
                    lineSpacing = 2;
                    exitCode = 1;
                    messageFlag = false;
                    showMessage();
                }

                if (!bossDying) {
                    // Records the new owner on the tile so later reads of buildingType see it.
                    buildingType[absTile] = cellState[currentUnit];
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    // A cell can be entered if it is the unit's own cell, empty, or low enough for the unit's range class.
    final void isTargetReachable() {
        try {
            canMove = false;

            // The unit's own cell always counts as enterable, even when the board holds a blocking
            // value there.
            if (unitX[currentUnit] == probeX && unitY[currentUnit] == probeY) {
                canMove = true;
            } else if (board[probeY][probeX] <= 0) {
                canMove = true;
            } else if (board[probeY][probeX] <= 1 && unitRange[currentUnit] == 1) {
                canMove = true;
            } else if (board[probeY][probeX] <= 2 && unitRange[currentUnit] == 2) {
                canMove = true;
            }
        } catch (Exception e) {
            canMove = false;
        }
    }

    /**
     * Decides one turn for currentUnit: keep following the stored path, or drop it and try
     * tryMove/tryAttack, first in the unit's side mode and then, half the time, in side+2 mode.
     * attackedThisTurn is read without being cleared here, so its value on entry counts. Any
     * exception sets it false.
     */
    final void planPath() {
        try {
            pathBlocked = false;

            // With checkPath on, an empty path or one whose last point no longer matches
            // pathStartX2/mapObjects is marked for replanning.
            if (checkPath && (pathLength[currentUnit] == 0 || pathStartX2[currentUnit] != pathX[currentUnit][pathLength[currentUnit] - 1] || mapObjects[currentUnit] != pathY[currentUnit][pathLength[currentUnit] - 1])) {
                pathBlocked = true;
            }

            if (!pathBlocked && pathStep[currentUnit] < pathLength[currentUnit]) {
                // Looks at most unitMaxSteps points ahead of pathStep and stops at the first one
                // the unit cannot enter.
                for (scanX = 0; scanX < unitMaxSteps[unitClass[currentUnit]]; scanX++) {
                    if (pathStep[currentUnit] + scanX < pathLength[currentUnit]) {
                        probeX = pathX[currentUnit][pathStep[currentUnit] + scanX];
                        probeY = pathY[currentUnit][pathStep[currentUnit] + scanX];
                        isTargetReachable();

                        if (!canMove) {
                            // (nextInt & 15) % 3 is non-zero for 10 of the 16 values, so a blocked
                            // look-ahead requests a new target about 10 times in 16. The path
                            // itself is still kept.
                            if ((random.nextInt() & 15) % 3 > 0) {
                                needsRetarget = true;
                            }
                            pathBlocked = false;
                            break;
                        }
                    }
                }
            }

            // Keeping the path requires steps left, no replan mark and collided not equal to 1.
            if (pathStep[currentUnit] < pathLength[currentUnit] && !pathBlocked && collided != 1) {
                attackedThisTurn = true;

                if (pathLength[currentUnit] > 0) {
                    actionState[currentUnit] = 2;
                } else {
                    actionState[currentUnit] = 10;
                }
            } else {
                // Clears the stored route before tryMove so a new one starts from step 0.
                pathLength[currentUnit] = 0;
                pathStep[currentUnit] = 0;
                scanX = 0;

                while (scanX < 20) {
                    pathX[currentUnit][scanX] = 0;
                    pathY[currentUnit][scanX] = 0;
                    scanX++;
                }

                // moveMode 0 or 1 follows the unit's side; chooseMoveTarget keeps the row then.
                moveMode = unitSide[currentUnit];
                tryMove();

                if (!attackedThisTurn) {
                    tryAttack();
                }

                if (!attackedThisTurn) {
                    // Odd values are 8 of 16, so half of the unsuccessful turns retry with
                    // moveMode 2 or 3, which picks a random cell near the centre.
                    if ((random.nextInt() & 15) % 2 != 0) {
                        moveMode = (byte) (unitSide[currentUnit] + 2);
                        tryMove();

                        if (!attackedThisTurn) {
                            tryAttack();
                        }
                    } else {
                        // Otherwise the unit idles with unitState 126 and a drift of +1 for side 0
                        // or -1 for side 1.
                        actionState[currentUnit] = 10;
                        unitState[currentUnit] = 126;

                        if (unitSide[currentUnit] == 0) {
                            moveOffset[currentUnit] = 1;
                        } else {
                            moveOffset[currentUnit] = -1;
                        }
                    }
                }

                if (attackedThisTurn) {
                    if (pathLength[currentUnit] > 0) {
                        actionState[currentUnit] = 2;
                    } else {
                        actionState[currentUnit] = 10;
                    }
                } else {
                    actionState[currentUnit] = 10;

                    // Turn around near the map edges.
                    if (unitSide[currentUnit] == 0 && unitX[currentUnit] > mapSize - 30) {
                        // With mapSize 200, a side-0 unit past x 170 switches to side 1.
                        unitSide[currentUnit] = 1;
                    }

                    // A side-1 unit left of x 20 switches to side 0.
                    if (unitSide[currentUnit] == 1 && unitX[currentUnit] < 20) {
                        unitSide[currentUnit] = 0;
                    }
                }
            }

            // Catches a unit left in path mode with nothing left to follow and forces it back to
            // idle.
            if (actionState[currentUnit] == 2 && (pathLength[currentUnit] == 0 || pathStep[currentUnit] >= pathLength[currentUnit])) {
                // Diagnostic console output of the unit index and its path position and length.
                System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ \u041c\u0415\u0413\u0410\u0417\u0410\u0412\u0418\u0421\u041e\u041d - PATH  " + currentUnit + "+++++++++++ " + "r_path_pos[r_cur] = " + pathStep[currentUnit] + "+++++" + "r_path_len[r_cur] = " + pathLength[currentUnit] + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

                pathLength[currentUnit] = 0;
                pathStep[currentUnit] = 0;
                actionState[currentUnit] = 10;

                // Values 1, 5, 9 and 13 match, so 4 of 16 such resets also set unitState to 1.
                if ((random.nextInt() & 15) % 4 == 1) {
                    unitState[currentUnit] = 1;
                }
            }
        } catch (Exception e) {
            attackedThisTurn = false;
        }
    }

    /**
     * Picks a target cell from centerX/centerY and radius into targetX/targetY, then checks it
     * with isTargetReachable. If the cell cannot be entered, it tries the 9 rows of one
     * offsetTable group. When nothing fits, canMove stays false and targetY keeps its last value.
     */
    final void chooseMoveTarget() {
        try {
            // The box is 2*radius+1 wide and gridSize rows high. For example, radius 3 gives width
            // 7 and area 63.
            rangeWidth = 2 * radius + 1;
            rangeHeight = gridSize;
            rangeArea = rangeWidth * rangeHeight;

            // In these modes targetX is used as already set by the caller, and only the row is
            // taken from centerY.
            if (moveMode == 0 || moveMode == 1) {
                targetY = centerY;
                probeX = targetX;
                probeY = targetY;
                isTargetReachable();

                // A pending retarget from planPath forces the fallback search with a random group
                // and is used up here.
                if (needsRetarget) {
                    canMove = false;
                    // (nextInt & 31) % 9 spans 0..8: rows 0..4 come up 4 times in 32 and rows 5..8
                    // 3 times.
                    chosenOffset = (byte) ((random.nextInt() & 31) % rangeHeight);
                    needsRetarget = false;
                } else {
                    chosenOffset = (byte) centerY;
                }
            } else if (moveMode == 2 || moveMode == 3) {
                // Random x from centerX-radius to centerX+radius and random row from 0 to
                // rangeHeight-1.
                targetX = centerX - radius + (random.nextInt() & 31) % rangeWidth;
                targetY = (random.nextInt() & 31) % rangeHeight;
                probeX = targetX;
                probeY = targetY;
                isTargetReachable();
                chosenOffset = (byte) ((random.nextInt() & 31) % rangeHeight);
            }

            // Fall back to the alternative rows listed for the chosen offset.
            if (!canMove) {
                // Keeps targetX and takes the first enterable row in the group. chosenOffset must
                // stay below the number of groups in offsetTable.
                for (offsetIndex = 0; offsetIndex < 9; offsetIndex++) {
                    probeX = targetX;
                    probeY = offsetTable[chosenOffset * 9 + offsetIndex];
                    isTargetReachable();

                    if (canMove) {
                        targetY = offsetTable[chosenOffset * 9 + offsetIndex];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

}
