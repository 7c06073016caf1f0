/*
 * Steps every active unit of a grid battle by one tick, then updates the cursor's countdown and a
 * block animation. Units are slots 0 to 29 held in parallel arrays indexed by slot. Each call
 * walks the slots, taking the slot named by currentTeam or otherIndex first. For each live unit it
 * either runs a scheduled action (turn toward a path waypoint, wait, or start a step) or completes
 * a half-done step. A step first reserves the target cell with code 75, then moves the unit's code
 * 45 + slot into it once moveDelay counts down to fogSeen, while dead units run a countdown that
 * restores the board and writes frames into rowBuffer through packTile.
 */
import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The helpers called below (updateUnit, packTile, applyCellEvent, updateShot) take no arguments;
 * updateUnits sets fields such as currentUnit, collided, tileWord and lastTarget just before
 * calling them.
 */
public final class BattleCanvas extends GameCanvas implements Runnable {
    boolean running2 = false;
    boolean dirty = false;
    int score = 0;
    boolean hasPath;
    int relCol;
    int rowIdx;
    /**
     * Number of board rows; a step toward a higher row (direction 1) is tried only while the
     * unit's row is below gridSize - 1, which is 8 here.
     */
    static short gridSize = 9;
    /**
     * Board column shown at screen column 0: board column = screen column + cursorOffset, so
     * cursorCol + cursorOffset is the board column under the cursor.
     */
    short cursorOffset;
    /**
     * Visible column count; a screen column c is drawn here only when 0 < c < boardCols -
     * cameraOffset - 1, e.g. columns 1 to 15 when cameraOffset is 0.
     */
    static short boardCols = 17;
    short cameraOffset;
    /**
     * Floor layer with the same indexing as board; codes 94 to 96 are debris laid where a unit
     * dies and cleared later when a unit stands on them far from cursorOffset.
     */
    byte[][] floorMap;
    /**
     * Occupancy grid indexed [row][column]: 45 + slot marks a unit, 75 marks a cell reserved by a
     * unit mid-step, and a unit may enter a cell whose code is at most its passLimit.
     */
    byte[][] board;
    /**
     * Tile words indexed by row and screen column (board column minus cursorOffset); death frames
     * and the block animation are written here.
     */
    int[][] rowBuffer;
    /**
     * Scratch flag: first whether a death frame lies in view, then whether a step may start.
     */
    int anchorX;
    int anchorY;
    int level;
    Random random;
    /**
     * Cursor screen column; with cursorRow2 it names the board cell the cursor sits on, which
     * units may shove sideways or be blocked by.
     */
    short cursorCol;
    short cursorRow2;
    byte[] levelData;
    /**
     * When mode is 2, updateUnits never lowers decayTimer.
     */
    byte mode;
    /**
     * Countdown compared with each unit's robotScore: only a unit scoring higher can shove the
     * cursor sideways, and it drops by one per tick while the cursor stands on a weaker cell.
     */
    short decayTimer;
    /**
     * Slot taken first each tick and kept out of the updateUnit decision step; 30 means none.
     */
    byte currentTeam;
    /**
     * Second specially handled slot: run first only when currentTeam is 30, and skipped in the
     * regular pass; 30 means none.
     */
    byte otherIndex;
    /**
     * Slot processed in the current iteration; it differs from loopIndex3 only in the leading -1
     * iteration.
     */
    byte currentUnit;
    /**
     * Loop counter from -1 to 29; -1 is the extra leading iteration for the selected slot.
     */
    byte loopIndex3;
    /**
     * Step duration indexed by robotRange, copied into moveDelay when a step starts.
     */
    final byte[] delayTable;
    /**
     * Board column of each slot; 0 marks an empty slot.
     */
    short[] unitX;
    byte[] unitY;
    /**
     * Ticks left in the current step, lowered by one each tick while above 0.
     */
    byte[] moveDelay;
    /**
     * Speed level: the action interval is 8 - robotRange ticks, so 3 gives an action every 5
     * ticks; also indexes delayTable.
     */
    byte[] robotRange;
    /**
     * Strength compared with decayTimer to decide whether this unit can shove the cursor.
     */
    byte[] robotScore;
    /**
     * Pending motor command: 0 lets updateUnit decide, 1 starts a step, 3/4 and 6/7 are multi-tick
     * turn sequences ending at 5, 9 marks a turn toward a waypoint.
     */
    byte[] actionState2;
    /**
     * Tick of this unit's next action, matched with == against score.
     */
    int[] nextActionTick;
    /**
     * Facing on a ring 1 to 8, wrapped after changes: 3 is column + 1, 7 is column - 1, 5 is row -
     * 1, 1 is row + 1; even values are passed through while turning.
     */
    byte[] direction;
    /**
     * Index into pathX/pathY of the waypoint being approached; advanced when the unit starts a
     * step toward it.
     */
    byte[] pathStep;
    short[][] pathX;
    byte[][] pathY;
    /**
     * Board code of the cell under the unit, written back when it leaves or dies; negative codes
     * count toward stuckCounter.
     */
    byte[] cellState;
    /**
     * Code of the target cell saved before it becomes 75; it turns into cellState when the step
     * completes, or is written back if the unit dies mid-step.
     */
    byte[] savedCell;
    /**
     * A path flag (1 and 2) during path following, a gate on turn goals (they run only at 0 or
     * above 4), and the frame counter of the death countdown.
     */
    byte[] needsReplan;
    byte[] unitState;
    /**
     * Current goal: 1/3/5/7 turn to that facing, 2 follow the path, 10 after a blocked step or a
     * finished command, 11 to 13 wait 2, 4 or 10 ticks.
     */
    byte[] actionState;
    /**
     * Ticks spent on a negative cell: 300 triggers applyCellEvent for codes -1 to -9, 600 for
     * codes -10 to -12.
     */
    short[] stuckCounter;
    /**
     * Highest board code this unit may enter.
     */
    byte[] passLimit;
    /**
     * Hit points; at 0 or below it keeps falling by one per tick as the death timer, and the slot
     * is freed at -7.
     */
    byte[] unitHealth;
    /**
     * moveDelay value at which the current step commits, half the step's delay; 0 when no step is
     * in progress.
     */
    byte[] fogSeen;
    int tileWord;
    int lastTarget;
    /**
     * Picks the groupWidth/groupHeight pair of the block animation.
     */
    byte groupIndex;
    /**
     * Picks the deathCol/deathRow entry the block animation is drawn at.
     */
    byte groupSlot;
    /**
     * Current frame of the block animation, 1 to 4; 0 means idle.
     */
    byte animPhase;
    final byte[] animBase;
    final byte[] groupWidth;
    final byte[] groupHeight;
    /**
     * Board column of an animated block's left edge; deathRow holds its bottom row and the block
     * extends toward lower rows.
     */
    final short[] deathCol;
    final byte[] deathRow;
    boolean anyPlaced;
    /**
     * loopIndex and chunkType are the row and column counters of the block fill.
     */
    int loopIndex;
    int chunkType;
    short animIndex;
    short cellUnder;
    /**
     * Set to 1 before updateUnit is called after a blocked step or an unusable waypoint.
     */
    byte collided;
    boolean bossDying;

    /**
     * One tick for all slots: each slot finishes its action or step before updateShot runs for it,
     * and the cursor countdown and block animation run only after every slot has moved.
     */
    final void updateUnits() {
        // An exception anywhere ends the pass at that point with the changes made so far kept;
        // slots after the failing one are not updated in this call.
        try {
            this.loopIndex3 = -1;
            while (this.loopIndex3 < 30) {
                this.currentUnit = this.loopIndex3;
                // Slot -1 runs currentTeam, or otherIndex when currentTeam is unset (30)
                if (this.currentUnit == -1) {
                    // With neither slot set, iteration -1 does nothing.
                    if (this.currentTeam == 30 && this.otherIndex == 30) {
                        this.loopIndex3 += 1;
                        continue;
                    }
                    if (this.currentTeam != 30) {
                        this.currentUnit = this.currentTeam;
                    } else if (this.otherIndex != 30) {
                        this.currentUnit = this.otherIndex;
                    }
                }
                // The selected slots were already run in iteration -1 (otherIndex not at all while
                // currentTeam is set), so their regular index is skipped to avoid running them
                // twice.
                if (this.loopIndex3 == this.currentTeam || this.loopIndex3 == this.otherIndex) {
                    this.loopIndex3 += 1;
                    continue;
                }
                // This check runs before the empty-slot test, so it also counts for slots with
                // unitX 0 that still have health.
                if (this.unitHealth[this.currentUnit] > 0) {
                    if (this.cellState[this.currentUnit] >= 0) {
                        this.stuckCounter[this.currentUnit] = 0;
                    } else {
                        this.stuckCounter[this.currentUnit] += 1;
                        // The counter keeps rising past the threshold, so this fires again on each
                        // later tick while cellState stays in range; e.g. cellState -4 fires from
                        // count 300, -11 only from 600.
                        if (this.stuckCounter[this.currentUnit] >= 300 && this.cellState[this.currentUnit] >= -9 && this.cellState[this.currentUnit] <= -1) {
                            this.bossDying = false;
                            this.applyCellEvent();
                            this.unitState[this.currentUnit] = 1;
                        }
                        if (this.stuckCounter[this.currentUnit] >= 600 && this.cellState[this.currentUnit] >= -12 && this.cellState[this.currentUnit] <= -10) {
                            this.bossDying = false;
                            this.applyCellEvent();
                            this.unitState[this.currentUnit] = 1;
                        }
                    }
                }
                // unitX 0 is a free slot; nothing below runs for it.
                if (this.unitX[this.currentUnit] == 0) {
                    this.loopIndex3 += 1;
                    continue;
                }
                if (this.moveDelay[this.currentUnit] > 0) {
                    this.moveDelay[this.currentUnit] -= 1;
                }
                // Dead unit: health keeps counting down as a timer; the board is restored when it
                // reaches -2 and the slot is freed at -7, while needsReplan advances one frame per
                // tick.
                if (this.unitHealth[this.currentUnit] <= 0) {
                    this.unitHealth[this.currentUnit] -= 1;
                    if (this.unitHealth[this.currentUnit] == -2) {
                        // fogSeen 0 means no step was in progress; otherwise the neighbour
                        // reserved with 75 in the facing direction also gets its savedCell back.
                        if (this.fogSeen[this.currentUnit] == 0) {
                            this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit]] = this.cellState[this.currentUnit];
                        } else {
                            this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit]] = this.cellState[this.currentUnit];
                            if (this.direction[this.currentUnit] == 3) {
                                this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] + 1] = this.savedCell[this.currentUnit];
                            } else if (this.direction[this.currentUnit] == 7) {
                                this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] - 1] = this.savedCell[this.currentUnit];
                            } else if (this.direction[this.currentUnit] == 1) {
                                this.board[this.unitY[this.currentUnit] + 1][this.unitX[this.currentUnit]] = this.savedCell[this.currentUnit];
                            } else if (this.direction[this.currentUnit] == 5) {
                                this.board[this.unitY[this.currentUnit] - 1][this.unitX[this.currentUnit]] = this.savedCell[this.currentUnit];
                            }
                        }
                        // (nextInt & 7) % 3 is 0 to 2, so debris code 94, 95 or 96, laid only
                        // where both the floor and the board cell are empty.
                        if (this.floorMap[this.unitY[this.currentUnit]][this.unitX[this.currentUnit]] == 0 && this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit]] == 0) {
                            this.floorMap[this.unitY[this.currentUnit]][this.unitX[this.currentUnit]] = (byte)(94 + (this.random.nextInt() & 7) % 3);
                        }
                    } else if (this.unitHealth[this.currentUnit] == -7) {
                        // Clearing unitX frees the slot; needsReplan -1 becomes 0 after the
                        // increment below.
                        this.unitX[this.currentUnit] = 0;
                        this.needsReplan[this.currentUnit] = -1;
                    }
                    // Board column to screen column; only cells strictly inside the visible strip
                    // get a death frame.
                    this.relCol = this.unitX[this.currentUnit] - this.cursorOffset;
                    this.rowIdx = this.unitY[this.currentUnit];
                    this.anyPlaced = false;
                    if (this.relCol > 0 && this.relCol < boardCols - this.cameraOffset - 1) {
                        this.anyPlaced = true;
                    }
                    if (this.anyPlaced) {
                        // packTile gets the current tile in tileWord and the frame number in
                        // lastTarget, and lastTarget is then stored as the new tile.
                        this.tileWord = this.rowBuffer[this.rowIdx][this.relCol];
                        this.lastTarget = this.needsReplan[this.currentUnit];
                        this.packTile();
                        this.rowBuffer[this.rowIdx][this.relCol] = this.lastTarget;
                    }
                    this.needsReplan[this.currentUnit] += 1;
                    this.loopIndex3 += 1;
                    continue;
                }
                // Scheduled action: the next one is booked first, e.g. score 40 and robotRange 3
                // give 45; each turn below then subtracts half the interval, (8 - 3) / 2 = 2,
                // moving it to 43.
                if (this.nextActionTick[this.currentUnit] == this.score) {
                    this.nextActionTick[this.currentUnit] = this.score + (8 - this.robotRange[this.currentUnit]);
                    // The selected slot skips this decision part and acts only on the actionState2
                    // it already holds.
                    if (this.currentUnit != this.currentTeam) {
                        // 0 means the previous command is finished, so updateUnit picks the next
                        // goal.
                        if (this.actionState2[this.currentUnit] == 0) {
                            this.updateUnit();
                        }
                        // Path following needs the waypoint to differ from the unit on exactly one
                        // axis.
                        if (this.actionState[this.currentUnit] == 2) {
                            // Waypoint differs on both axes, so no straight step reaches it: flag
                            // a collision and ask updateUnit for a new plan.
                            if (this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] != this.unitX[this.currentUnit]
                                    && this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] != this.unitY[this.currentUnit]) {
                                this.collided = 1;
                                this.actionState[this.currentUnit] = 10;
                                this.actionState2[this.currentUnit] = 0;
                                this.updateUnit();
                                this.loopIndex3 += 1;
                                continue;
                            } else if (this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] == this.unitX[this.currentUnit]
                                    && this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] == this.unitY[this.currentUnit]) {
                                this.collided = 1;
                                this.actionState[this.currentUnit] = 10;
                                this.actionState2[this.currentUnit] = 0;
                                this.updateUnit();
                                this.loopIndex3 += 1;
                                continue;
                            } else {
                                // Flag 1 becomes 2 for this action; it returns to 1 only if the
                                // unit steps, otherwise the check after these branches clears it
                                // to 0.
                                if (this.needsReplan[this.currentUnit] == 1) {
                                    this.needsReplan[this.currentUnit] = 2;
                                }
                                // Turn one notch toward facing 7: from 4 to 6 count up, otherwise
                                // count down through the wrap, e.g. 1 → 0, wrapped to 8, then 7.
                                if (this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] < this.unitX[this.currentUnit]
                                        && this.direction[this.currentUnit] != 7) {
                                    if (this.direction[this.currentUnit] > 3 && this.direction[this.currentUnit] < 7) {
                                        this.direction[this.currentUnit] += 1;
                                    } else {
                                        this.direction[this.currentUnit] -= 1;
                                    }
                                    this.actionState2[this.currentUnit] = 9;
                                    this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                                } else if (this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] > this.unitX[this.currentUnit]
                                        && this.direction[this.currentUnit] != 3) {
                                    if (this.direction[this.currentUnit] <= 7 && this.direction[this.currentUnit] >= 3) {
                                        this.direction[this.currentUnit] -= 1;
                                    } else {
                                        this.direction[this.currentUnit] += 1;
                                    }
                                    this.actionState2[this.currentUnit] = 9;
                                    this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                                } else if (this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] < this.unitY[this.currentUnit]
                                        && this.direction[this.currentUnit] != 5) {
                                    if (this.direction[this.currentUnit] < 5) {
                                        this.direction[this.currentUnit] += 1;
                                    } else {
                                        this.direction[this.currentUnit] -= 1;
                                    }
                                    this.actionState2[this.currentUnit] = 9;
                                    this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                                } else if (this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] > this.unitY[this.currentUnit]
                                        && this.direction[this.currentUnit] != 1) {
                                    if (this.direction[this.currentUnit] > 5) {
                                        this.direction[this.currentUnit] += 1;
                                    } else {
                                        this.direction[this.currentUnit] -= 1;
                                    }
                                    this.actionState2[this.currentUnit] = 9;
                                    this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                                } else {
                                    this.actionState2[this.currentUnit] = 1;
                                    this.pathStep[this.currentUnit] += 1;
                                    if (this.needsReplan[this.currentUnit] == 2) {
                                        this.needsReplan[this.currentUnit] = 1;
                                    }
                                }
                            }
                        } else if (this.actionState[this.currentUnit] == this.direction[this.currentUnit]) {
                            this.actionState2[this.currentUnit] = 0;
                        } else if (this.actionState[this.currentUnit] == 1
                                && (this.needsReplan[this.currentUnit] > 4 || this.needsReplan[this.currentUnit] == 0)) {
                            if (this.direction[this.currentUnit] > 5) {
                                this.direction[this.currentUnit] += 1;
                            } else {
                                this.direction[this.currentUnit] -= 1;
                            }
                            this.actionState2[this.currentUnit] = 9;
                            this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                        } else if (this.actionState[this.currentUnit] == 3
                                && (this.needsReplan[this.currentUnit] > 4 || this.needsReplan[this.currentUnit] == 0)) {
                            if (this.direction[this.currentUnit] <= 7 && this.direction[this.currentUnit] >= 3) {
                                this.direction[this.currentUnit] -= 1;
                            } else {
                                this.direction[this.currentUnit] += 1;
                            }
                            this.actionState2[this.currentUnit] = 9;
                            this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                        } else if (this.actionState[this.currentUnit] == 5
                                && (this.needsReplan[this.currentUnit] > 4 || this.needsReplan[this.currentUnit] == 0)) {
                            if (this.direction[this.currentUnit] < 5) {
                                this.direction[this.currentUnit] += 1;
                            } else {
                                this.direction[this.currentUnit] -= 1;
                            }
                            this.actionState2[this.currentUnit] = 9;
                            this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                        } else if (this.actionState[this.currentUnit] == 7
                                && (this.needsReplan[this.currentUnit] > 4 || this.needsReplan[this.currentUnit] == 0)) {
                            if (this.direction[this.currentUnit] < 7 && this.direction[this.currentUnit] > 3) {
                                this.direction[this.currentUnit] += 1;
                            } else {
                                this.direction[this.currentUnit] -= 1;
                            }
                            this.actionState2[this.currentUnit] = 9;
                            this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                        } else if (this.actionState[this.currentUnit] == 11) {
                            this.nextActionTick[this.currentUnit] = this.score + 2;
                            this.actionState2[this.currentUnit] = 0;
                        } else if (this.actionState[this.currentUnit] == 12) {
                            this.nextActionTick[this.currentUnit] = this.score + 4;
                            this.actionState2[this.currentUnit] = 0;
                        } else if (this.actionState[this.currentUnit] == 13) {
                            this.nextActionTick[this.currentUnit] = this.score + 10;
                            this.actionState2[this.currentUnit] = 0;
                        }
                        // A 2 left here means the unit turned instead of stepping, so the path
                        // flag drops to 0.
                        if (this.needsReplan[this.currentUnit] == 2) {
                            this.needsReplan[this.currentUnit] = 0;
                        }
                        // Keep direction on the 1 to 8 ring after the one-notch turns above.
                        if (this.direction[this.currentUnit] < 1) {
                            this.direction[this.currentUnit] = 8;
                        } else if (this.direction[this.currentUnit] > 8) {
                            this.direction[this.currentUnit] = 1;
                        }
                    }
                    // Step start, also for the selected slot: reserve the target now; the move
                    // itself happens when moveDelay counts down to fogSeen.
                    if (this.actionState2[this.currentUnit] == 1) {
                        this.anyPlaced = false;
                        // Set to 2 before the checks so a started step resumes path following; a
                        // blocked step overwrites it with 10.
                        this.actionState[this.currentUnit] = 2;
                        if (this.direction[this.currentUnit] == 3) {
                            if (this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] + 1] <= this.passLimit[this.currentUnit]) {
                                // Target is the cursor cell and this unit outranks decayTimer: it
                                // shoves the cursor one column on, but only if the cell beyond is
                                // also enterable.
                                if (this.unitY[this.currentUnit] == this.cursorRow2
                                        && this.unitX[this.currentUnit] + 1 == this.cursorCol + this.cursorOffset
                                        && this.robotScore[this.currentUnit] > this.decayTimer) {
                                    if (this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] + 2] <= this.passLimit[this.currentUnit]) {
                                        this.cursorOffset += 1;
                                        this.anyPlaced = true;
                                    } else {
                                        this.collided = 1;
                                        this.actionState[this.currentUnit] = 10;
                                        this.updateUnit();
                                    }
                                } else {
                                    this.anyPlaced = true;
                                }
                                // Reserve: save the old code, mark 75, and set fogSeen to half the
                                // delay, e.g. a delayTable value of 8 gives fogSeen 4, so the unit
                                // changes cell when moveDelay reaches 4.
                                if (this.anyPlaced) {
                                    this.savedCell[this.currentUnit] = this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] + 1];
                                    this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] + 1] = 75;
                                    this.moveDelay[this.currentUnit] = this.delayTable[this.robotRange[this.currentUnit]];
                                    this.fogSeen[this.currentUnit] = (byte)(this.moveDelay[this.currentUnit] / 2);
                                }
                            } else if (this.currentUnit != this.currentTeam) {
                                this.collided = 1;
                                this.actionState[this.currentUnit] = 10;
                                this.updateUnit();
                            }
                        } else if (this.direction[this.currentUnit] == 7) {
                            // Mirror of the column + 1 case for column - 1, shoving the cursor one
                            // column back.
                            if (this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] - 1] <= this.passLimit[this.currentUnit]) {
                                if (this.unitY[this.currentUnit] == this.cursorRow2
                                        && this.unitX[this.currentUnit] - 1 == this.cursorCol + this.cursorOffset
                                        && this.robotScore[this.currentUnit] > this.decayTimer) {
                                    if (this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] - 2] <= this.passLimit[this.currentUnit]) {
                                        this.cursorOffset -= 1;
                                        this.anyPlaced = true;
                                    } else {
                                        this.collided = 1;
                                        this.actionState[this.currentUnit] = 10;
                                        this.updateUnit();
                                    }
                                } else {
                                    this.anyPlaced = true;
                                }
                                if (this.anyPlaced) {
                                    this.savedCell[this.currentUnit] = this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] - 1];
                                    this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] - 1] = 75;
                                    this.moveDelay[this.currentUnit] = this.delayTable[this.robotRange[this.currentUnit]];
                                    this.fogSeen[this.currentUnit] = (byte)(this.moveDelay[this.currentUnit] / 2);
                                }
                            } else if (this.currentUnit != this.currentTeam) {
                                this.collided = 1;
                                this.actionState[this.currentUnit] = 10;
                                this.updateUnit();
                            }
                        } else if (this.direction[this.currentUnit] == 5) {
                            // Only from rows above 0, since row 0 has no cell above it.
                            if (this.unitY[this.currentUnit] > 0) {
                                if (this.board[this.unitY[this.currentUnit] - 1][this.unitX[this.currentUnit]] <= this.passLimit[this.currentUnit]) {
                                    // Vertical steps never shove the cursor: a stronger unit
                                    // meeting it is blocked and replans.
                                    if (this.unitY[this.currentUnit] - 1 == this.cursorRow2
                                            && this.unitX[this.currentUnit] == this.cursorCol + this.cursorOffset
                                            && this.robotScore[this.currentUnit] > this.decayTimer) {
                                        this.collided = 1;
                                        this.actionState[this.currentUnit] = 10;
                                        this.updateUnit();
                                    } else {
                                        this.anyPlaced = true;
                                    }
                                    if (this.anyPlaced) {
                                        this.savedCell[this.currentUnit] = this.board[this.unitY[this.currentUnit] - 1][this.unitX[this.currentUnit]];
                                        this.board[this.unitY[this.currentUnit] - 1][this.unitX[this.currentUnit]] = 75;
                                        this.moveDelay[this.currentUnit] = this.delayTable[this.robotRange[this.currentUnit]];
                                        this.fogSeen[this.currentUnit] = (byte)(this.moveDelay[this.currentUnit] / 2);
                                    }
                                } else if (this.currentUnit != this.currentTeam) {
                                    this.collided = 1;
                                    this.actionState[this.currentUnit] = 10;
                                    this.updateUnit();
                                }
                            }
                        } else if (this.direction[this.currentUnit] == 1) {
                            // Only while below the last row, gridSize - 1.
                            if (this.unitY[this.currentUnit] < gridSize - 1) {
                                if (this.board[this.unitY[this.currentUnit] + 1][this.unitX[this.currentUnit]] <= this.passLimit[this.currentUnit]) {
                                    if (this.unitY[this.currentUnit] + 1 == this.cursorRow2
                                            && this.unitX[this.currentUnit] == this.cursorCol + this.cursorOffset
                                            && this.robotScore[this.currentUnit] > this.decayTimer) {
                                        this.collided = 1;
                                        this.actionState[this.currentUnit] = 10;
                                        this.updateUnit();
                                    } else {
                                        this.anyPlaced = true;
                                    }
                                    if (this.anyPlaced) {
                                        this.savedCell[this.currentUnit] = this.board[this.unitY[this.currentUnit] + 1][this.unitX[this.currentUnit]];
                                        this.board[this.unitY[this.currentUnit] + 1][this.unitX[this.currentUnit]] = 75;
                                        this.moveDelay[this.currentUnit] = this.delayTable[this.robotRange[this.currentUnit]];
                                        this.fogSeen[this.currentUnit] = (byte)(this.moveDelay[this.currentUnit] / 2);
                                    }
                                } else if (this.currentUnit != this.currentTeam) {
                                    this.collided = 1;
                                    this.actionState[this.currentUnit] = 10;
                                    this.updateUnit();
                                }
                            }
                        }
                        // The command is used up whether or not the step started.
                        this.actionState2[this.currentUnit] = 0;
                    } else if (this.actionState2[this.currentUnit] == 6 || this.actionState2[this.currentUnit] == 7) {
                        this.direction[this.currentUnit] -= 1;
                        this.actionState2[this.currentUnit] -= 1;
                        this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                        this.actionState[this.currentUnit] = 10;
                    } else if (this.actionState2[this.currentUnit] == 3 || this.actionState2[this.currentUnit] == 4) {
                        this.direction[this.currentUnit] += 1;
                        this.actionState2[this.currentUnit] += 1;
                        this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                        this.actionState[this.currentUnit] = 10;
                    } else {
                        // 5 ends a sequence with a half-interval pause and actionState 10.
                        if (this.actionState2[this.currentUnit] == 5) {
                            this.actionState2[this.currentUnit] = 0;
                            this.nextActionTick[this.currentUnit] -= (8 - this.robotRange[this.currentUnit]) / 2;
                            this.actionState[this.currentUnit] = 10;
                        } else if (this.currentUnit == this.currentTeam) {
                            this.actionState[this.currentUnit] = 10;
                        }
                    }
                } else if (this.moveDelay[this.currentUnit] == this.fogSeen[this.currentUnit] && this.fogSeen[this.currentUnit] != 0) {
                    // Write back the code of the cell being left.
                    this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit]] = this.cellState[this.currentUnit];
                    if (this.direction[this.currentUnit] == 3) {
                        // The cursor travels with the selected unit, or with any unit standing on
                        // the cursor cell.
                        if (this.currentTeam == this.currentUnit
                                || this.unitX[this.currentUnit] == this.cursorCol + this.cursorOffset
                                && this.unitY[this.currentUnit] == this.cursorRow2) {
                            this.cursorOffset += 1;
                        }
                        unitX[currentUnit]++;
                    } else if (this.direction[this.currentUnit] == 7) {
                        if (this.currentTeam == this.currentUnit
                                || this.unitX[this.currentUnit] == this.cursorCol + this.cursorOffset
                                && this.unitY[this.currentUnit] == this.cursorRow2) {
                            this.cursorOffset -= 1;
                        }
                        unitX[currentUnit]--;
                    } else if (this.direction[this.currentUnit] == 5) {
                        if (this.currentTeam == this.currentUnit
                                || this.unitX[this.currentUnit] == this.cursorCol + this.cursorOffset
                                && this.unitY[this.currentUnit] == this.cursorRow2) {
                            // Moving up while cursorCol + cursorRow2 is at most levelData[3] + 1
                            // shifts the view: cursorOffset - 1 and cursorCol + 1 keep the board
                            // column fixed, e.g. 4 + 10 becomes 5 + 9.
                            if (this.cursorCol + this.cursorRow2 <= this.levelData[3] + 1) {
                                this.cursorOffset -= 1;
                                this.cursorCol += 1;
                            }
                            this.cursorRow2 -= 1;
                        }
                        unitY[currentUnit]--;
                    } else if (this.direction[this.currentUnit] == 1) {
                        if (this.currentTeam == this.currentUnit
                                || this.unitX[this.currentUnit] == this.cursorCol + this.cursorOffset
                                && this.unitY[this.currentUnit] == this.cursorRow2) {
                            // Moving down mirrors this when cursorCol + cursorRow2 is at least
                            // levelData[0] + 1.
                            if (this.cursorCol + this.cursorRow2 >= this.levelData[0] + 1) {
                                this.cursorOffset += 1;
                                this.cursorCol -= 1;
                            }
                            this.cursorRow2 += 1;
                        }
                        unitY[currentUnit]++;
                    }
                    // The target's pre-reservation code becomes what the unit stands on, and its
                    // own code 45 + slot replaces the 75.
                    this.cellState[this.currentUnit] = this.savedCell[this.currentUnit];
                    this.board[this.unitY[this.currentUnit]][this.unitX[this.currentUnit]] = (byte)(45 + this.currentUnit);
                    this.fogSeen[this.currentUnit] = 0;
                    // Debris under the unit is cleared when cellState is 0 and the column is far
                    // from cursorOffset by a random margin: (nextInt & 31) % 30 is 0 to 29, so the
                    // limits are 5 to 34 columns back and 10 to 39 ahead.
                    if (this.floorMap[this.unitY[this.currentUnit]][this.unitX[this.currentUnit]] >= 94
                            && (this.unitX[this.currentUnit] < this.cursorOffset - 5 - (this.random.nextInt() & 31) % 30
                            || this.unitX[this.currentUnit] > this.cursorOffset + 10 + (this.random.nextInt() & 31) % 30)
                            && this.cellState[this.currentUnit] == 0) {
                        this.floorMap[this.unitY[this.currentUnit]][this.unitX[this.currentUnit]] = 0;
                    }
                }
                // Also wraps facings changed by the scripted turns.
                if (this.direction[this.currentUnit] < 1) {
                    this.direction[this.currentUnit] = 8;
                } else if (this.direction[this.currentUnit] > 8) {
                    this.direction[this.currentUnit] = 1;
                }
                // Half-interval turns can leave nextActionTick before score; it is matched with
                // ==, so a past tick would never fire, and a live unit is rebooked for the next
                // tick, e.g. score 20 and tick 18 become 21.
                if (this.score > this.nextActionTick[this.currentUnit] && this.unitHealth[this.currentUnit] > 0) {
                    this.nextActionTick[this.currentUnit] = this.score + 1;
                }
                // Runs for every active slot each tick, after its movement.
                this.updateShot();
                this.loopIndex3 += 1;
            }
            // After all slots, read the code the cursor stands on.
            this.cellUnder = this.board[this.cursorRow2][this.cursorCol + this.cursorOffset];
            // decayTimer drops by one while mode is not 2 and the cursor cell is weaker: a plain
            // cell when twice its code is below the timer (code 3 with timer 10: 6 < 10), a unit
            // cell 45 to 74 when that unit's robotScore is lower.
            if (this.decayTimer > 0 && this.mode != 2
                    && (this.cellUnder < 45 && this.cellUnder * 2 < this.decayTimer
                    || this.cellUnder >= 45 && this.cellUnder <= 74 && this.robotScore[this.cellUnder - 45] < this.decayTimer)) {
                this.decayTimer -= 1;
            }
            // Block animation: while animPhase is 1 to 4, fill a groupWidth by groupHeight
            // rectangle of rowBuffer with animBase[3] + animPhase, starting at deathRow and going
            // to lower rows, clipped to the visible columns.
            if (this.animPhase > 0) {
                this.loopIndex = 0;
                while (this.loopIndex < this.groupHeight[this.groupIndex]) {
                    this.chunkType = 0;
                    while (this.chunkType < this.groupWidth[this.groupIndex]) {
                        if (this.deathCol[this.groupSlot] + this.chunkType - this.cursorOffset > 0
                                && this.deathCol[this.groupSlot] + this.chunkType - this.cursorOffset < boardCols - this.cameraOffset - 1) {
                            this.rowBuffer[this.deathRow[this.groupSlot] - this.loopIndex][this.deathCol[this.groupSlot] + this.chunkType - this.cursorOffset] = this.animBase[3] + this.animPhase;
                        }
                        this.chunkType += 1;
                    }
                    this.loopIndex += 1;
                }
                // Phase 4 is the last frame drawn; then the phase returns to 0 and the deathCol
                // entry at animIndex is cleared.
                if (this.animPhase >= 4) {
                    this.animPhase = 0;
                    this.deathCol[this.animIndex] = 0;
                } else {
                    this.animPhase += 1;
                }
            }
        } catch (Exception e) {
        }
    }

}
