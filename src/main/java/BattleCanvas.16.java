/*
 * Plays one unit's turn in a grid battle through a numbered state machine kept in per-unit arrays
 * indexed by unit number. takeTurn reads the unit's target from buildingStates. In state 100 it
 * re-plans by choosing a waypoint (pathStartX, moveStartY) and a goal (goalX, goalY). It then
 * moves states 101–107 toward the waypoint through planPath, checks whether states 108–114 still
 * hold, and lets chooseDirection write the unit's action into actionState. Helpers take no
 * arguments: callers set probe, from/to or cost fields, make the call, then read canMove,
 * foundTarget, blockedByWall, costResult or canEngage, so each input must be set just before its
 * call.
 */
import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable {
    boolean running = false;
    int deltaY;
    boolean keyFire = false;
    boolean keyUp = false;
    boolean keyDown = false;
    boolean keyLeft = false;
    boolean keyRight = false;
    boolean needsRedraw = false;
    boolean moveFound;
    boolean affordable;
    int lastKey;
    /**
     * gridSize bounds rows. findBestStep, scanTargets and the halfway probe in takeTurn only use Y
     * from 0 to gridSize - 1; the halfway probe also excludes row 0.
     */
    static short gridSize = 9;
    Random random;
    /**
     * currentTeam is compared with the target's unit index in takeTurn, not with a side value.
     */
    byte currentTeam;
    /**
     * currentUnit indexes every per-unit array for the unit whose turn is being played.
     */
    byte currentUnit;
    /**
     * unitX is a short and unitY a byte, so waypoints and goals are cast to those widths when
     * stored.
     */
    short[] unitX;
    byte[] unitY;
    /**
     * direction holds facings 1, 3, 5 and 7. chooseDirection treats 3 and 7 as toward larger and
     * smaller X, and 1 and 5 as toward larger and smaller Y.
     */
    byte[] direction;
    /**
     * unitSide is 0 or 1 in every test and decides which way along X a unit must stay relative to
     * its target.
     */
    byte[] unitSide;
    /**
     * pathLength and pathStep are both cleared on every re-plan.
     */
    byte[] pathLength;
    byte[] pathStep;
    /**
     * buildingStates holds each unit's target index, read at the start of takeTurn; values above
     * 74 mean no target.
     */
    byte[] buildingStates;
    /**
     * buildingTimers holds the priority evaluateCombat chose at the last re-plan; values 1 to 4
     * have branches.
     */
    byte[] buildingTimers;
    /**
     * buildingOutputs picks the fallback state when the target is lost: nonzero gives 1, zero
     * gives 126.
     */
    byte[] buildingOutputs;
    /**
     * unitState is the planning state: 100 means re-plan, 101–107 travelling to a waypoint,
     * 108–114 in position.
     */
    byte[] unitState;
    /**
     * buildingRepairs is a 0/1 flag per unit recording whether its target index matched
     * currentTeam at the last check.
     */
    byte[] buildingRepairs;
    /**
     * actionState is takeTurn's output: a facing 1, 3, 5 or 7, 11 when the facing is kept, or 10
     * when no placement was found. A target with 2 is chased directly, and a target at 10 or more
     * fails states 110 and 113.
     */
    byte[] actionState;
    /**
     * pathStartX and moveStartY hold the waypoint the unit travels to before its in-position state
     * applies.
     */
    short[] pathStartX;
    byte[] moveStartY;
    /**
     * goalX and goalY hold the cell chooseDirection steers toward, usually the target's position
     * recorded when the plan was made.
     */
    short[] goalX;
    byte[] goalY;
    byte[] unitClass;
    byte[] unitHealth;
    /**
     * directionTable holds four directions per facing group, read at group * 4 + counter, so
     * facings 1 to 7 need at least 16 entries.
     */
    final byte[] directionTable;
    /**
     * attackReach is indexed by unit class. It is the X window for keeping a target and the step
     * count in findBestStep.
     */
    final byte[] attackReach;
    /**
     * offsetX and offsetY are indexed [searchSet][slot]; scanTargets uses slots 1 to 14.
     */
    final byte[][] offsetX;
    final byte[][] offsetY;
    /**
     * scratch is the value absScratch works on; callers load it before the call and read it back
     * after.
     */
    int scratch;
    /**
     * stepCount is read right after absScratch in findBestStep as a step length.
     */
    int stepCount;
    /**
     * checkPath is set true before every planPath call in takeTurn.
     */
    boolean checkPath;
    /**
     * probeX and probeY are the input cell for isTargetReachable, whose answer is read from
     * canMove.
     */
    int probeX;
    int probeY;
    boolean canMove;
    /**
     * keepGoing is raised when the target is lost and when the fallback puts the unit in state 1.
     */
    boolean keepGoing;
    /**
     * combatPriority is read after evaluateCombat, with actorTarget set just before the call.
     */
    byte combatPriority;
    byte actorTarget;
    /**
     * dirIndex is the direction scanAhead looks along; dirResult is the unit it reports, or -1 for
     * none.
     */
    byte dirIndex;
    byte dirResult;
    boolean allowFire;
    /**
     * targetUnit is this turn's working copy of the target index and may be replaced by a unit
     * that scanAhead finds.
     */
    byte targetUnit;
    /**
     * newDirection persists between calls; chooseDirection overwrites it only when the winning
     * axis still has the unit off the goal coordinate.
     */
    byte newDirection;
    byte dirCounter;
    byte dirGroup;
    byte loopCount;
    int targetDeltaY;
    int waypointSpan;
    /**
     * keepLooping false requests another pass of the planning loop; true ends it.
     */
    boolean keepLooping;
    int diffX;
    int diffY;
    /**
     * bestScore works as a flag: state 110 sets it to 1 and chooseDirection clears it after use.
     */
    int bestScore;
    /**
     * scanFromX and scanFromY are the point spans are measured against in findBestStep. moveRange
     * and moveSpeed hold the X and Y of the cell searched around. moveDir is a facing in
     * findBestStep but a slot stride of 1 or -1 in scanTargets.
     */
    int scanFromX;
    int scanFromY;
    int moveRange;
    int moveSpeed;
    int moveDir;
    int stepIndex;
    int dirSlot;
    int distX;
    int distY;
    int stepOffsetX;
    /**
     * stepOffsetY holds the per-step Y offset in findBestStep and scanTargets.
     */
    int stepOffsetY;
    /**
     * stepLenX and stepLenY are the per-step lengths along X and Y in findBestStep, never below 1.
     */
    int stepLenX;
    int stepLenY;
    int nextX;
    int nextY;
    /**
     * bestSpan is the smallest span found so far in a search, starting at 1000.
     */
    int bestSpan;
    int offsetSlot;
    boolean canEngage;
    byte searchCount;
    byte searchSet;
    /**
     * costFromX, costFromY, costToX and costToY are the endpoints measureSpan reads; costResult
     * carries its answer.
     */
    int costFromX;
    int costFromY;
    int costToX;
    int costToY;
    int costResult;
    /**
     * fromX, fromY, pathToX and pathToY are the endpoints for isLineClear and isLineThreatened,
     * answered in foundTarget and blockedByWall.
     */
    int fromX;
    int fromY;
    int pathToX;
    int pathToY;
    boolean foundTarget;
    boolean blockedByWall;

    // Picks the current unit's state toward its target and sets its next action.
    final void takeTurn() {
        // The whole turn runs inside this try. An exception from an index or a helper ends the
        // turn without a message, keeping whatever fields were already written.
        try {
            this.loopCount = 0;
            // The target index is copied into targetUnit, so the direction scan can switch targets
            // for this turn without changing buildingStates.
            this.targetUnit = this.buildingStates[this.currentUnit];
            this.keepLooping = true;
            // State 3 becomes a fresh re-plan (100) with the buildingRepairs flag cleared, so the
            // flag test below starts from 0.
            if (this.unitState[this.currentUnit] == 3) {
                this.unitState[this.currentUnit] = 100;
                this.buildingRepairs[this.currentUnit] = 0;
            }

            // An index above 74 means no target: targetUnit falls back to 0 and the unit goes to
            // state 1, skipping all planning.
            if (this.targetUnit > 74) {
                this.targetUnit = 0;
                this.unitState[this.currentUnit] = 1;
            } else {
                // A change in whether the target index equals currentTeam forces state 100 so the
                // plan is rebuilt. Flag 0 with a matching index sets the flag to 1 and re-plans;
                // the next turn with the same match changes nothing.
                if (this.currentTeam == this.targetUnit && this.buildingRepairs[this.currentUnit] == 0) {
                    this.buildingRepairs[this.currentUnit] = 1;
                    this.unitState[this.currentUnit] = 100;
                } else if (this.currentTeam != this.targetUnit && this.buildingRepairs[this.currentUnit] == 1) {
                    this.buildingRepairs[this.currentUnit] = 0;
                    this.unitState[this.currentUnit] = 100;
                }

                // The target is dropped when its X is more than attackReach away on either side,
                // or its health is 0 or less. With reach 4 and own X 10, any target X below 6 or
                // above 14 fails. Only X is tested, so Y distance never drops a target.
                if (this.unitX[this.targetUnit] < this.unitX[this.currentUnit] - this.attackReach[this.unitClass[this.currentUnit]] || this.unitX[this.targetUnit] > this.unitX[this.currentUnit] + this.attackReach[this.unitClass[this.currentUnit]] || this.unitHealth[this.targetUnit] <= 0) {
                    // Units with a nonzero buildingOutputs go to state 1, others to 126; keepGoing
                    // is raised in both cases.
                    if (this.buildingOutputs[this.currentUnit] != 0) {
                        this.unitState[this.currentUnit] = 1;
                    } else {
                        this.unitState[this.currentUnit] = 126;
                    }

                    this.keepGoing = true;
                } else {
                    // Each pass re-plans if the state is 100, then checks the current state. A
                    // check that sets keepLooping false asks for another pass with the state back
                    // at 100.
                    do {
                        if (this.unitState[this.currentUnit] == 100) {
                            // The priority left in combatPriority is kept in buildingTimers and
                            // picks which branch plans the approach. The old path counters are
                            // reset so planPath starts afresh.
                            this.actorTarget = this.targetUnit;
                            this.evaluateCombat();
                            this.buildingTimers[this.currentUnit] = this.combatPriority;
                            this.pathStep[this.currentUnit] = 0;
                            this.pathLength[this.currentUnit] = 0;
                            // Priority 4 tries the cell at the unit's X and the target's Y. If
                            // that cell is reachable and has a clear line to the target, it
                            // becomes the waypoint (state 102); otherwise the unit falls back to
                            // priority 2 in the same pass.
                            if (this.buildingTimers[this.currentUnit] == 4) {
                                this.probeX = this.unitX[this.currentUnit];
                                this.probeY = this.unitY[this.targetUnit];
                                this.isTargetReachable();
                                if (this.canMove) {
                                    this.fromX = this.probeX;
                                    this.fromY = this.probeY;
                                    this.pathToX = this.unitX[this.targetUnit];
                                    this.pathToY = this.unitY[this.targetUnit];
                                    this.isLineClear();
                                    if (this.foundTarget) {
                                        this.pathStartX[this.currentUnit] = (short)this.probeX;
                                        this.moveStartY[this.currentUnit] = (byte)this.probeY;
                                        this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                        this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                        this.unitState[this.currentUnit] = 102;
                                    }
                                }

                                if (this.unitState[this.currentUnit] == 100) {
                                    this.buildingTimers[this.currentUnit] = 2;
                                }
                            }

                            // Priority 2 first tries a direct attack. The target's state must be
                            // 100 or more, the units must share an X or a Y, and the line between
                            // them must be clear; then the unit's own cell is the waypoint and the
                            // state is 109.
                            if (this.buildingTimers[this.currentUnit] == 2) {
                                if (this.unitState[this.targetUnit] >= 100) {
                                    this.fromX = this.unitX[this.currentUnit];
                                    this.fromY = this.unitY[this.currentUnit];
                                    this.pathToX = this.unitX[this.targetUnit];
                                    this.pathToY = this.unitY[this.targetUnit];
                                    if (this.fromX == this.pathToX || this.fromY == this.pathToY) {
                                        this.isLineClear();
                                        if (this.foundTarget) {
                                            this.pathStartX[this.currentUnit] = this.unitX[this.currentUnit];
                                            this.moveStartY[this.currentUnit] = this.unitY[this.currentUnit];
                                            this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                            this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                            this.unitState[this.currentUnit] = 109;
                                        }
                                    }
                                }

                                if (this.unitState[this.currentUnit] == 100) {
                                    // A target whose actionState is 2 is chased directly. On a
                                    // coin flip (low bit of a random value, 8 of 16 cases) the
                                    // unit aims for the row halfway to the target; otherwise it
                                    // keeps its own cell and enters state 110.
                                    if (this.actionState[this.targetUnit] == 2) {
                                        this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                        this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                        if ((this.random.nextInt() & 15) % 2 == 1) {
                                            // Integer division truncates toward zero. Own Y 2 and
                                            // target Y 7 give delta 5 and probe row 4; own Y 7 and
                                            // target Y 2 give -5 and probe row 5.
                                            this.targetDeltaY = this.unitY[this.targetUnit] - this.unitY[this.currentUnit];
                                            this.probeX = this.unitX[this.currentUnit];
                                            this.probeY = this.unitY[this.currentUnit] + this.targetDeltaY / 2;
                                            if (this.probeY > 0 && this.probeY < gridSize) {
                                                this.isTargetReachable();
                                                if (this.canMove) {
                                                    this.pathStartX[this.currentUnit] = (short)this.probeX;
                                                    this.moveStartY[this.currentUnit] = (byte)this.probeY;
                                                    this.unitState[this.currentUnit] = 102;
                                                }
                                            }
                                        }

                                        if (this.unitState[this.currentUnit] == 100) {
                                            this.pathStartX[this.currentUnit] = this.unitX[this.currentUnit];
                                            this.moveStartY[this.currentUnit] = this.unitY[this.currentUnit];
                                            this.unitState[this.currentUnit] = 110;
                                        }
                                    } else {
                                        // Otherwise findBestStep searches around the target's
                                        // cell, using the target's facing, for the reachable
                                        // stand-off cell nearest this unit and writes the waypoint
                                        // itself. If no cell is found, actionState is set to 10
                                        // and the state stays 100.
                                        this.scanFromX = this.unitX[this.currentUnit];
                                        this.scanFromY = this.unitY[this.currentUnit];
                                        this.moveRange = this.unitX[this.targetUnit];
                                        this.moveSpeed = this.unitY[this.targetUnit];
                                        this.moveDir = this.direction[this.targetUnit];
                                        this.findBestStep();
                                        if (this.canEngage) {
                                            this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                            this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                            this.unitState[this.currentUnit] = 103;
                                        } else {
                                            this.actionState[this.currentUnit] = 10;
                                        }
                                    }
                                }
                            } else if (this.buildingTimers[this.currentUnit] == 1) {
                                this.pathStartX[this.currentUnit] = this.unitX[this.currentUnit];
                                this.moveStartY[this.currentUnit] = this.unitY[this.targetUnit];
                                this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                this.probeX = this.pathStartX[this.currentUnit];
                                this.probeY = this.moveStartY[this.currentUnit];
                                this.isTargetReachable();
                                this.fromX = this.pathStartX[this.currentUnit];
                                this.fromY = this.moveStartY[this.currentUnit];
                                this.pathToX = this.unitX[this.targetUnit];
                                this.pathToY = this.unitY[this.targetUnit];
                                this.isLineClear();
                                if (this.canMove && this.foundTarget) {
                                    this.unitState[this.currentUnit] = 104;
                                } else {
                                    this.buildingTimers[this.currentUnit] = 3;
                                }
                            }

                            // Priority 3 is reached straight from evaluateCombat or by the
                            // fallback above. A target with actionState 2 becomes both waypoint
                            // and goal (state 113); otherwise findBestStep picks a stand-off cell
                            // for state 106.
                            if (this.buildingTimers[this.currentUnit] == 3) {
                                if (this.actionState[this.targetUnit] == 2) {
                                    this.pathStartX[this.currentUnit] = this.unitX[this.targetUnit];
                                    this.moveStartY[this.currentUnit] = this.unitY[this.targetUnit];
                                    this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                    this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                    this.unitState[this.currentUnit] = 113;
                                } else {
                                    this.scanFromX = this.unitX[this.currentUnit];
                                    this.scanFromY = this.unitY[this.currentUnit];
                                    this.moveRange = this.unitX[this.targetUnit];
                                    this.moveSpeed = this.unitY[this.targetUnit];
                                    this.moveDir = this.direction[this.targetUnit];
                                    this.findBestStep();
                                    if (this.canEngage) {
                                        this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                        this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                        this.unitState[this.currentUnit] = 106;
                                    } else {
                                        this.actionState[this.currentUnit] = 10;
                                    }
                                }
                            }
                        }

                        // bestScore is cleared each pass; only state 110 sets it, and
                        // chooseDirection resets it.
                        this.keepLooping = true;
                        this.bestScore = 0;
                        // Travel states move on once the unit stands on its waypoint (102 to 110,
                        // 103 and 106 to 111, 104 to 112). Until then they ask planPath for the
                        // next step, with checkPath set.
                        if (this.unitState[this.currentUnit] >= 101 && this.unitState[this.currentUnit] <= 107) {
                            if (this.unitState[this.currentUnit] == 102) {
                                if (this.unitX[this.currentUnit] == this.pathStartX[this.currentUnit] && this.unitY[this.currentUnit] == this.moveStartY[this.currentUnit]) {
                                    this.unitState[this.currentUnit] = 110;
                                } else {
                                    this.checkPath = true;
                                    this.planPath();
                                }
                            }

                            if (this.unitState[this.currentUnit] == 103) {
                                // State 103 is abandoned when the target has left the goal cell
                                // recorded at planning time.
                                if (this.goalX[this.currentUnit] != this.unitX[this.targetUnit] || this.goalY[this.currentUnit] != this.unitY[this.targetUnit]) {
                                    this.unitState[this.currentUnit] = 100;
                                    this.keepLooping = false;
                                }

                                if (this.unitX[this.currentUnit] == this.pathStartX[this.currentUnit] && this.unitY[this.currentUnit] == this.moveStartY[this.currentUnit]) {
                                    this.unitState[this.currentUnit] = 111;
                                } else {
                                    this.checkPath = true;
                                    this.planPath();
                                }
                            }

                            if (this.unitState[this.currentUnit] == 104) {
                                // State 104 only watches the target's row: a change of target Y
                                // re-plans, a change of X alone does not.
                                if (this.goalY[this.currentUnit] != this.unitY[this.targetUnit]) {
                                    this.unitState[this.currentUnit] = 100;
                                    this.keepLooping = false;
                                }

                                if (this.unitX[this.currentUnit] == this.pathStartX[this.currentUnit] && this.unitY[this.currentUnit] == this.moveStartY[this.currentUnit]) {
                                    this.unitState[this.currentUnit] = 112;
                                } else {
                                    this.checkPath = true;
                                    this.planPath();
                                }
                            }

                            // State 105 compares two spans from the unit: to the waypoint (saved
                            // in waypointSpan first, since measureSpan overwrites costResult) and
                            // to the target. It keeps travelling while the waypoint is no farther
                            // and not yet reached; otherwise it switches to state 113 with the
                            // target's cell as the new waypoint.
                            if (this.unitState[this.currentUnit] == 105) {
                                this.costFromX = this.unitX[this.currentUnit];
                                this.costFromY = this.unitY[this.currentUnit];
                                this.costToX = this.pathStartX[this.currentUnit];
                                this.costToY = this.moveStartY[this.currentUnit];
                                this.measureSpan();
                                this.waypointSpan = this.costResult;
                                this.costFromX = this.unitX[this.currentUnit];
                                this.costFromY = this.unitY[this.currentUnit];
                                this.costToX = this.unitX[this.targetUnit];
                                this.costToY = this.unitY[this.targetUnit];
                                this.measureSpan();
                                if (this.waypointSpan <= this.costResult && (this.unitX[this.currentUnit] != this.pathStartX[this.currentUnit] || this.unitY[this.currentUnit] != this.moveStartY[this.currentUnit])) {
                                    this.checkPath = true;
                                    this.planPath();
                                } else {
                                    this.unitState[this.currentUnit] = 113;
                                    this.pathStartX[this.currentUnit] = this.unitX[this.targetUnit];
                                    this.moveStartY[this.currentUnit] = this.unitY[this.targetUnit];
                                }
                            }

                            // State 106 rechecks the waypoint each pass. If the waypoint is no
                            // longer reachable, a coin flip either sets actionState 10 or re-plans
                            // at once.
                            if (this.unitState[this.currentUnit] == 106) {
                                this.probeX = this.pathStartX[this.currentUnit];
                                this.probeY = this.moveStartY[this.currentUnit];
                                this.isTargetReachable();
                                if (this.unitX[this.currentUnit] == this.pathStartX[this.currentUnit] && this.unitY[this.currentUnit] == this.moveStartY[this.currentUnit]) {
                                    this.unitState[this.currentUnit] = 111;
                                } else if (this.canMove) {
                                    this.checkPath = true;
                                    this.planPath();
                                } else if ((this.random.nextInt() & 15) % 2 == 1) {
                                    this.actionState[this.currentUnit] = 10;
                                } else {
                                    this.unitState[this.currentUnit] = 100;
                                    this.keepLooping = false;
                                }
                            }
                        }

                        // In-position states decide whether the current plan still holds; a
                        // failure sends the unit back to 100.
                        if (this.unitState[this.currentUnit] >= 108 && this.unitState[this.currentUnit] <= 114) {
                            // States 109 and 110 look along up to four directions from
                            // directionTable. Facing 1, 3, 5 or 7 gives group 0, 1, 2 or 3, so
                            // facing 5 reads entries 8 to 11. The first direction where scanAhead
                            // reports a unit sets the target, and a different unit forces a
                            // re-plan.
                            if (this.unitState[this.currentUnit] == 109 || this.unitState[this.currentUnit] == 110) {
                                this.dirGroup = (byte)((this.direction[this.currentUnit] - 1) / 2);
                                for (this.dirCounter = 0; this.dirCounter < 4; ++this.dirCounter) {
                                    this.allowFire = true;
                                    this.dirIndex = this.directionTable[this.dirGroup * 4 + this.dirCounter];
                                    this.scanAhead();
                                    if (this.dirResult != -1) {
                                        if (this.targetUnit != this.dirResult) {
                                            this.unitState[this.currentUnit] = 100;
                                            this.keepLooping = false;
                                        }

                                        this.targetUnit = this.dirResult;
                                        break;
                                    }
                                }
                            }

                            if (this.unitState[this.currentUnit] == 109) {
                                // State 109 holds only while the unit stays on its permitted side
                                // in X and shares a row or column with the target. Side 0 needs
                                // own X at most the target's; side 1 needs it at least the
                                // target's.
                                if (this.unitSide[this.currentUnit] == 0 && this.unitX[this.currentUnit] > this.unitX[this.targetUnit] || this.unitSide[this.currentUnit] == 1 && this.unitX[this.currentUnit] < this.unitX[this.targetUnit] || this.unitX[this.targetUnit] != this.unitX[this.currentUnit] && this.unitY[this.targetUnit] != this.unitY[this.currentUnit]) {
                                    this.unitState[this.currentUnit] = 100;
                                    this.keepLooping = false;
                                }

                                this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                            }

                            if (this.unitState[this.currentUnit] == 110) {
                                // State 110 also fails when the target's actionState is 10 or
                                // more. It sets bestScore to 1, which makes chooseDirection favour
                                // lining up in Y.
                                if (this.actionState[this.targetUnit] >= 10 || this.unitSide[this.currentUnit] == 0 && this.unitX[this.currentUnit] > this.unitX[this.targetUnit] || this.unitSide[this.currentUnit] == 1 && this.unitX[this.currentUnit] < this.unitX[this.targetUnit]) {
                                    this.unitState[this.currentUnit] = 100;
                                    this.keepLooping = false;
                                }

                                this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                this.bestScore = 1;
                                // When the rows differ, isLineThreatened checks the unit's own row
                                // up to the target's X. If blockedByWall is set, the unit tries
                                // the cell at its X and the target's Y as a new waypoint, under
                                // the same tests as priority 4.
                                if (this.goalY[this.currentUnit] != this.unitY[this.currentUnit]) {
                                    this.fromX = this.unitX[this.currentUnit];
                                    this.fromY = this.unitY[this.currentUnit];
                                    this.pathToX = this.goalX[this.currentUnit];
                                    this.pathToY = this.unitY[this.currentUnit];
                                    this.isLineThreatened();
                                    if (this.blockedByWall) {
                                        this.probeX = this.unitX[this.currentUnit];
                                        this.probeY = this.unitY[this.targetUnit];
                                        this.isTargetReachable();
                                        if (this.canMove) {
                                            this.fromX = this.probeX;
                                            this.fromY = this.probeY;
                                            this.pathToX = this.unitX[this.targetUnit];
                                            this.pathToY = this.unitY[this.targetUnit];
                                            this.isLineClear();
                                            if (this.foundTarget) {
                                                this.pathStartX[this.currentUnit] = (short)this.probeX;
                                                this.moveStartY[this.currentUnit] = (byte)this.probeY;
                                                this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                                this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                                this.unitState[this.currentUnit] = 102;
                                            }
                                        }
                                    }
                                }
                            }

                            // State 111 re-plans on a coin flip when isLineThreatened reports
                            // blockedByWall between unit and goal, and always when the target has
                            // left the goal cell.
                            if (this.unitState[this.currentUnit] == 111) {
                                this.fromX = this.unitX[this.currentUnit];
                                this.fromY = this.unitY[this.currentUnit];
                                this.pathToX = this.goalX[this.currentUnit];
                                this.pathToY = this.goalY[this.currentUnit];
                                this.isLineThreatened();
                                if (this.blockedByWall && (this.random.nextInt() & 15) % 2 == 1) {
                                    this.unitState[this.currentUnit] = 100;
                                    this.keepLooping = false;
                                }

                                if (this.goalX[this.currentUnit] != this.unitX[this.targetUnit] || this.goalY[this.currentUnit] != this.unitY[this.targetUnit]) {
                                    this.unitState[this.currentUnit] = 100;
                                    this.keepLooping = false;
                                }
                            }

                            if (this.unitState[this.currentUnit] == 112) {
                                // State 112 holds while the target stays in the unit's row. When
                                // the sides differ, the unit must also stay beyond the target in
                                // X: side 0 above the target's X, side 1 below it.
                                if (this.unitSide[this.currentUnit] != this.unitSide[this.targetUnit] && (this.unitSide[this.currentUnit] == 0 && this.unitX[this.currentUnit] <= this.unitX[this.targetUnit] || this.unitSide[this.currentUnit] == 1 && this.unitX[this.currentUnit] >= this.unitX[this.targetUnit])) {
                                    this.unitState[this.currentUnit] = 100;
                                    this.keepLooping = false;
                                }

                                if (this.unitY[this.currentUnit] != this.unitY[this.targetUnit]) {
                                    this.unitState[this.currentUnit] = 100;
                                    this.keepLooping = false;
                                }
                            }

                            if (this.unitState[this.currentUnit] == 113) {
                                this.goalX[this.currentUnit] = this.unitX[this.targetUnit];
                                this.goalY[this.currentUnit] = this.unitY[this.targetUnit];
                                // In state 113 the goal tracks the target every pass. Differing
                                // sides with the unit not beyond the target in X, or a target
                                // actionState of 10 or more, reset the state to 100, but request
                                // another pass only on a coin flip.
                                if (this.unitSide[this.currentUnit] != this.unitSide[this.targetUnit] && (this.unitSide[this.currentUnit] == 0 && this.unitX[this.currentUnit] <= this.unitX[this.targetUnit] || this.unitSide[this.currentUnit] == 1 && this.unitX[this.currentUnit] >= this.unitX[this.targetUnit] || this.actionState[this.targetUnit] >= 10)) {
                                    this.unitState[this.currentUnit] = 100;
                                    if ((this.random.nextInt() & 15) % 2 == 1) {
                                        this.keepLooping = false;
                                    }
                                }

                                // If the unit has left its waypoint and shares the target's X
                                // while off the waypoint's X, or the target's Y while off the
                                // waypoint's Y, the waypoint moves onto the target's cell.
                                if ((this.unitX[this.currentUnit] != this.pathStartX[this.currentUnit] || this.unitY[this.currentUnit] != this.moveStartY[this.currentUnit]) && (this.unitX[this.currentUnit] == this.unitX[this.targetUnit] && this.unitX[this.currentUnit] != this.pathStartX[this.currentUnit] || this.unitY[this.currentUnit] == this.unitY[this.targetUnit] && this.unitY[this.currentUnit] != this.moveStartY[this.currentUnit])) {
                                    this.pathStartX[this.currentUnit] = this.unitX[this.targetUnit];
                                    this.moveStartY[this.currentUnit] = this.unitY[this.targetUnit];
                                }

                                // A target no longer on the waypoint sends the unit to state 105
                                // to weigh the chase, again asking for another pass only on a coin
                                // flip.
                                if (this.unitX[this.targetUnit] != this.pathStartX[this.currentUnit] || this.unitY[this.targetUnit] != this.moveStartY[this.currentUnit]) {
                                    this.unitState[this.currentUnit] = 105;
                                    if ((this.random.nextInt() & 15) % 2 == 1) {
                                        this.keepLooping = false;
                                    }
                                }
                            }

                            // chooseDirection runs whenever the pass entered the in-position
                            // checks, even if a check just reset the state.
                            this.chooseDirection();
                        }

                        // continue in a do-while jumps to the loop test, so a pass ending with
                        // keepLooping true leaves the loop. Passes 1 to 4 each raise loopCount; a
                        // fifth pass falls through to the fallback.
                        if (this.loopCount < 4) {
                            ++this.loopCount;
                            continue;
                        }

                        // Too many re-evaluations in one turn: stop the unit
                        System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ \u041c\u0415\u0413\u0410\u0417\u0410\u0412\u0418\u0421\u041e\u041d - DR  " + this.currentUnit + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                        // The fallback sets actionState 10; on a coin flip it also puts the unit
                        // in state 1 with keepGoing raised.
                        this.actionState[this.currentUnit] = 10;
                        if ((this.random.nextInt() & 15) % 2 == 1) {
                            this.unitState[this.currentUnit] = 1;
                            this.keepGoing = true;
                        }

                        return;
                    } while (!this.keepLooping);

                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Turns the gap between the unit and its goal into a facing: 3 or 7 when the X gap is larger
     * (3 toward larger X), 1 or 5 when the Y gap is larger (1 toward larger Y). The gaps are the
     * values absScratch leaves in scratch. actionState receives the new facing when it differs
     * from the current one, otherwise 11.
     */
    final void chooseDirection() {
        this.scratch = this.unitX[this.currentUnit] - this.goalX[this.currentUnit];
        this.absScratch();
        this.diffX = this.scratch;
        this.scratch = this.unitY[this.currentUnit] - this.goalY[this.currentUnit];
        this.absScratch();
        this.diffY = this.scratch;
        // Equal gaps are broken by the target's facing, not the unit's. Target facing 1 or 5 adds
        // 1 to the X gap; any other value adds 1 to the Y gap. Gaps 2 and 2 with target facing 5
        // become 3 against 2, so X wins.
        if (this.diffX == this.diffY) {
            switch(this.direction[this.targetUnit]) {
                case 1:
                case 5:
                    ++this.diffX;
                    break;
                case 3:
                case 7:
                    ++this.diffY;
                    break;
                default:
                    ++this.diffY;
            }
        }

        // While the rows still differ, the state-110 flag adds 2 to the Y gap. Gaps 3 in X and 2
        // in Y become 3 against 4, so the unit moves in Y. Clearing the flag here limits it to one
        // call.
        if (this.bestScore == 1) {
            if (this.unitY[this.currentUnit] != this.goalY[this.currentUnit]) {
                ++this.diffY;
                ++this.diffY;
            }

            this.bestScore = 0;
        }

        // If the gaps end equal, or the unit stands on its goal so the tie-break made one gap
        // larger with nothing to close, newDirection keeps its value from an earlier call.
        if (this.diffX > this.diffY) {
            if (this.unitX[this.currentUnit] < this.goalX[this.currentUnit]) {
                this.newDirection = 3;
            } else if (this.unitX[this.currentUnit] > this.goalX[this.currentUnit]) {
                this.newDirection = 7;
            }
        } else if (this.diffX < this.diffY) {
            if (this.unitY[this.currentUnit] < this.goalY[this.currentUnit]) {
                this.newDirection = 1;
            } else if (this.unitY[this.currentUnit] > this.goalY[this.currentUnit]) {
                this.newDirection = 5;
            }
        }

        // direction itself is not changed here; only actionState carries the choice.
        if (this.direction[this.currentUnit] != this.newDirection) {
            this.actionState[this.currentUnit] = this.newDirection;
        } else {
            this.actionState[this.currentUnit] = 11;
        }

    }

    /**
     * Searches up to attackReach steps out from (moveRange, moveSpeed) in four directions set by
     * moveDir. It keeps the reachable cell with a clear line back to that point that is nearest
     * (scanFromX, scanFromY) by measureSpan, storing it in pathStartX and moveStartY and setting
     * canEngage.
     */
    final void findBestStep() {
        // Step lengths come from stepCount as absScratch leaves it, raised to at least 1 so slots
        // 0 and 2 never probe the searched cell itself.
        this.distX = this.moveRange - this.scanFromX;
        this.distY = this.moveSpeed - this.scanFromY;
        this.scratch = this.distX;
        this.absScratch();
        this.distX = this.scratch;
        this.stepLenX = this.stepCount;
        if (this.stepLenX == 0) {
            this.stepLenX = 1;
        }

        this.scratch = this.distY;
        this.absScratch();
        this.distY = this.scratch;
        this.stepLenY = this.stepCount;
        if (this.stepLenY == 0) {
            this.stepLenY = 1;
        }

        // Because the test is strict, a candidate is kept only when measureSpan gives less than
        // 1000, and a tie keeps the earlier cell.
        this.canEngage = false;
        this.bestSpan = 1000;

        for(this.dirSlot = 0; this.dirSlot < 4; ++this.dirSlot) {
            // Slots 2 and 3 are tried only when slots 0 and 1 found nothing; once a cell is kept,
            // the search ends before slot 2.
            if (this.dirSlot > 1 && this.canEngage) {
                return;
            }

            // stepOffsetX and stepOffsetY are the per-step X and Y offsets. Slots 0 and 2 step along the
            // axis of the facing by stepLenX or stepLenY, while slots 1 and 3 move one cell across
            // it.
            switch(this.moveDir) {
                // For facings 1 and 5, slots 0 and 2 step in X by stepLenX and slots 1 and 3 step
                // one cell in Y. Facing 1 tries Y-1 first, facing 5 tries Y+1 first.
                case 1:
                    if (this.dirSlot == 0) {
                        this.stepOffsetX = -this.stepLenX;
                        this.stepOffsetY = 0;
                    } else if (this.dirSlot == 1) {
                        this.stepOffsetX = 0;
                        this.stepOffsetY = -1;
                    } else if (this.dirSlot == 2) {
                        this.stepOffsetX = this.stepLenX;
                        this.stepOffsetY = 0;
                    } else if (this.dirSlot == 3) {
                        this.stepOffsetX = 0;
                        this.stepOffsetY = 1;
                    }
                    break;
                // For facings 3 and 7, slots 0 and 2 step in Y by stepLenY and slots 1 and 3 step
                // one cell in X. Facing 3 tries X-1 first, facing 7 tries X+1 first.
                case 3:
                    if (this.dirSlot == 0) {
                        this.stepOffsetX = 0;
                        this.stepOffsetY = -this.stepLenY;
                    } else if (this.dirSlot == 1) {
                        this.stepOffsetX = -1;
                        this.stepOffsetY = 0;
                    } else if (this.dirSlot == 2) {
                        this.stepOffsetX = 0;
                        this.stepOffsetY = this.stepLenY;
                    } else if (this.dirSlot == 3) {
                        this.stepOffsetX = 1;
                        this.stepOffsetY = 0;
                    }
                    break;
                case 5:
                    if (this.dirSlot == 0) {
                        this.stepOffsetX = -this.stepLenX;
                        this.stepOffsetY = 0;
                    } else if (this.dirSlot == 1) {
                        this.stepOffsetX = 0;
                        this.stepOffsetY = 1;
                    } else if (this.dirSlot == 2) {
                        this.stepOffsetX = this.stepLenX;
                        this.stepOffsetY = 0;
                    } else if (this.dirSlot == 3) {
                        this.stepOffsetX = 0;
                        this.stepOffsetY = -1;
                    }
                    break;
                case 7:
                    if (this.dirSlot == 0) {
                        this.stepOffsetX = 0;
                        this.stepOffsetY = -this.stepLenY;
                    } else if (this.dirSlot == 1) {
                        this.stepOffsetX = 1;
                        this.stepOffsetY = 0;
                    } else if (this.dirSlot == 2) {
                        this.stepOffsetX = 0;
                        this.stepOffsetY = this.stepLenY;
                    } else if (this.dirSlot == 3) {
                        this.stepOffsetX = -1;
                        this.stepOffsetY = 0;
                    }
                    break;
                default:
                    // Not a facing direction: nothing to probe
                    continue;
            }

            // Each slot walks outward from the searched cell for attackReach steps of the current
            // unit's class. Facing 3, stepLenY 2, reach 3 and cell (10,4) probe (10,2), (10,0) and
            // (10,-2), which the row test skips.
            this.nextX = this.moveRange;
            this.nextY = this.moveSpeed;

            for(this.stepIndex = 0; this.stepIndex < this.attackReach[this.unitClass[this.currentUnit]]; ++this.stepIndex) {
                this.nextX += this.stepOffsetX;
                this.nextY += this.stepOffsetY;
                // Only rows are bounds-checked; X goes on unchecked. A cell must be reachable,
                // have a clear line back to the searched cell, and be nearer (scanFromX,
                // scanFromY) than any earlier pick.
                if (this.nextY >= 0 && this.nextY < gridSize) {
                    this.probeX = this.nextX;
                    this.probeY = this.nextY;
                    this.isTargetReachable();
                    if (this.canMove) {
                        this.fromX = this.nextX;
                        this.fromY = this.nextY;
                        this.pathToX = this.moveRange;
                        this.pathToY = this.moveSpeed;
                        this.isLineClear();
                        if (this.foundTarget) {
                            this.costFromX = this.nextX;
                            this.costFromY = this.nextY;
                            this.costToX = this.scanFromX;
                            this.costToY = this.scanFromY;
                            this.measureSpan();
                            if (this.costResult < this.bestSpan) {
                                this.bestSpan = this.costResult;
                                this.pathStartX[this.currentUnit] = (short)this.nextX;
                                this.moveStartY[this.currentUnit] = (byte)this.nextY;
                                this.canEngage = true;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Looks for a stand-off cell near (moveRange, moveSpeed). For each of eight slots it takes an
     * offset cell from row searchSet of offsetX and offsetY, then a probe cell two steps further
     * out. It keeps the probe nearest the current unit by measureSpan whose line to the offset
     * cell is clear, storing the probe as waypoint and the offset cell as goal, and sets canEngage
     * on success.
     */
    final void scanTargets() {
        // Only distY is read below. It is signed, so distY < 2 holds whenever moveSpeed is below
        // scanFromY + 2, including every negative difference.
        this.distX = this.moveRange - this.scanFromX;
        this.distY = this.moveSpeed - this.scanFromY;
        this.canEngage = false;
        this.bestSpan = 1000;
        // By default side 0 walks upward from slot 0, covering slots 1 to 7 because slot 0 fails
        // the > 0 test, and side 1 walks down from 14 to 7.
        if (this.unitSide[this.currentUnit] == 0) {
            this.dirSlot = 0;
            this.moveDir = 1;
        } else {
            this.dirSlot = 14;
            this.moveDir = -1;
        }

        // (nextInt() & 15) % 3 == 0 holds for 6 of the 16 masked values. Then the window starts at
        // slot 5 for side 0 (slots 5 to 12) or 9 for side 1 (slots 9 down to 2).
        if (this.distY < 2 && (this.random.nextInt() & 15) % 3 == 0) {
            if (this.unitSide[this.currentUnit] == 0) {
                this.dirSlot = 5;
                this.moveDir = 1;
            } else {
                this.dirSlot = 9;
                this.moveDir = -1;
            }
        }

        this.searchCount = 8;
        for(this.stepIndex = 0; this.stepIndex < this.searchCount; ++this.stepIndex) {
            this.offsetSlot = this.dirSlot + this.stepIndex * this.moveDir;
            // Slots outside 1 to 14 are skipped, so each offset table row needs at least 15
            // entries.
            if (this.offsetSlot > 0 && this.offsetSlot < 15) {
                this.nextX = this.moveRange + this.offsetX[this.searchSet][this.offsetSlot];
                this.nextY = this.moveSpeed + this.offsetY[this.searchSet][this.offsetSlot];
                // The probe sits two cells beyond the offset cell: toward lower X for slots 1 to
                // 4, higher Y for slots 5 to 9 and higher X for slots 10 to 14. Offset cell (6,3)
                // in slot 7 gives probe (6,5).
                if (this.offsetSlot < 5) {
                    this.stepOffsetX = -2;
                    this.stepOffsetY = 0;
                } else if (this.offsetSlot >= 5 && this.offsetSlot < 10) {
                    this.stepOffsetX = 0;
                    this.stepOffsetY = 2;
                } else if (this.offsetSlot >= 10) {
                    this.stepOffsetX = 2;
                    this.stepOffsetY = 0;
                }

                this.probeX = this.nextX + this.stepOffsetX;
                this.probeY = this.nextY + this.stepOffsetY;
                if (this.probeY >= 0 && this.probeY < gridSize) {
                    this.isTargetReachable();
                    // A probe on the unit's own cell is accepted even when isTargetReachable
                    // rejects it.
                    if (this.probeX == this.unitX[this.currentUnit] && this.probeY == this.unitY[this.currentUnit]) {
                        this.canMove = true;
                    }

                    if (this.canMove) {
                        this.fromX = this.probeX;
                        this.fromY = this.probeY;
                        this.pathToX = this.nextX;
                        this.pathToY = this.nextY;
                        this.isLineClear();
                        // Unlike findBestStep, the span is measured from the unit to the probe,
                        // and the goal is written along with the waypoint.
                        if (this.foundTarget) {
                            this.costFromX = this.unitX[this.currentUnit];
                            this.costFromY = this.unitY[this.currentUnit];
                            this.costToX = this.probeX;
                            this.costToY = this.probeY;
                            this.measureSpan();
                            if (this.costResult < this.bestSpan) {
                                this.bestSpan = this.costResult;
                                this.pathStartX[this.currentUnit] = (short)this.probeX;
                                this.moveStartY[this.currentUnit] = (byte)this.probeY;
                                this.goalX[this.currentUnit] = (short)this.nextX;
                                this.goalY[this.currentUnit] = (byte)this.nextY;
                                this.canEngage = true;
                            }
                        }
                    }
                }
            }
        }

    }

}
