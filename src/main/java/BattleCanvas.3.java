/*
 * Plans a route for the unit selected by currentUnit on a grid that is gridSize rows tall, and
 * stores up to 20 steps per unit in pathX and pathY, with the step count in pathLength. planMove
 * tries straight walks: across then along, along then across, and, for a target on the same row, a
 * sidestep onto a neighbouring row. Each cell is tested by calling isTargetReachable and then
 * reading canMove. planAttack instead builds a cost grid over the columns between the unit and its
 * target and calls findPath, a Dijkstra search whose route in pathNodes is converted back to map
 * coordinates. The methods share instance fields rather than parameters: currentUnit, checkPath
 * and moveMode must be set before a plan call, and pathFound reports the outcome.
 */
import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable {
    boolean running2 = false;
    boolean moveFound;
    boolean boss9Dead;
    boolean allowMove;
    boolean allowAttack;
    int keyTicks;
    int lastKey;
    /**
     * Map height in rows. planMove only sidesteps onto rows 1 to gridSize-1, and planAttack gives
     * its cost grid exactly this many rows, so a grid row equals a map y.
     */
    static short gridSize = 9;
    short cursorOffset;
    Random random;
    short cursorCol;
    short cursorRow;
    short decayTimer;
    /**
     * Index into every per-unit array below; each plan method reads and writes only this unit's
     * entries.
     */
    byte currentUnit;
    short[] unitX;
    byte[] unitY;
    byte[] robotScore;
    byte[] unitSide;
    /**
     * Per unit, the number of stored route steps after a plan. It is zero after a failure, and
     * also when the unit already stands on its target.
     */
    byte[] pathLength;
    /**
     * Per unit, the write position while a route is being built; every normal return of both plan
     * methods leaves it at zero.
     */
    byte[] pathStep;
    /**
     * Per-unit route cells, x as short and y as byte; the step loops store at most 20 entries per
     * unit.
     */
    short[][] pathX;
    byte[][] pathY;
    /**
     * When checkPath is set, the target x is read from this array and the target y from
     * mapObjects, both at currentUnit.
     */
    short[] pathStartX2;
    byte[] mapObjects;
    byte[] unitClass;
    /**
     * Indexed by unitClass; planAttack uses the entry as the horizontal distance to the
     * provisional target.
     */
    final byte[] moveRange;
    int scratch;
    int stepCount;
    int mapWidth;
    /**
     * Flat cost grid with rangeWidth cells per row: 3 for a free cell, 127 for a blocked one and 0
     * for the start. In findPath, entering a cell costs its entry.
     */
    byte[] costs;
    /**
     * Columns of the current cost grid. planAttack reads the value left by its previous call when
     * it decides whether extra columns may go on the right.
     */
    int rangeWidth;
    /**
     * Upper bound on rangeWidth; planAttack gives up without a route when the width it needs
     * exceeds this.
     */
    int gridCols;
    int rangeHeight;
    int rangeArea;
    int centerX;
    int centerY;
    int targetX;
    int targetY;
    int rightSpan;
    int leftSpan;
    int radius;
    int pathCost;
    boolean pathFound;
    byte moveMode;
    boolean checkPath;
    /**
     * Grid indices of the route found by findPath, start cell first; pathCount holds how many are
     * valid.
     */
    short[] pathNodes;
    int pathCount;
    int pathCostSum;
    int neighborDiff;
    short tileCost;
    /**
     * Distance of a cell not yet reached; findPath only selects cells whose distance is strictly
     * below it.
     */
    int infinity;
    /**
     * Best known cost per cell during the search; after the search it is reused to hold the chain
     * from goal back to start.
     */
    int[] dist;
    /**
     * -1 for a cell not yet settled, 0 once settled.
     */
    int[] visited;
    /**
     * Cell from which each cell's best cost was reached, or -1 where no step was recorded.
     */
    int[] prev;
    int startIdx;
    int goalIdx;
    int offsetIndex;
    int yIndex;
    int iter;
    int bestDist;
    int bestIdx;
    int probeX;
    int probeY;
    boolean canMove;
    int dx;
    int dy;
    int stepX;
    int stepY;
    int iX;
    int iY;
    int sideIdx;
    int startSide;
    boolean blocked;
    byte leftExtra;
    byte rightExtra;
    int leftX;
    int rightX;
    int topY;
    int bottomY;
    int reachCount;
    int blockedCount;
    int cellIdx;

    /**
     * Builds the current unit's route from straight runs of cells, with no cost search. pathFound
     * is true when some shape reaches the target without a refused cell.
     */
    final void planMove() {
        try {
            this.pathFound = false;

            this.pathLength[this.currentUnit] = 0;
            this.pathStep[this.currentUnit] = 0;

            this.centerX = this.unitX[this.currentUnit];
            this.centerY = this.unitY[this.currentUnit];

            // Fixed reach of 3 columns: with moveMode 0 the provisional target is 3 columns to the
            // right, with moveMode 1 it is 3 columns to the left. It is then handed to
            // chooseMoveTarget through targetX.
            this.rightSpan = 3;
            this.leftSpan = 3;
            this.radius = 3;

            if (this.checkPath) {
                this.targetX = this.pathStartX2[this.currentUnit];
                this.targetY = this.mapObjects[this.currentUnit];
            } else if (this.moveMode == 0) {
                this.targetX = this.centerX + this.rightSpan;
            } else if (this.moveMode == 1) {
                this.targetX = this.centerX - this.leftSpan;
            }

            if (!this.checkPath) {
                this.chooseMoveTarget();
            }

            // After computeDirection, dx and dy hold distances and stepX and stepY hold signs. For
            // example, a move from (5,4) to (2,6) gives dx 3, stepX -1, dy 2 and stepY 1.
            this.dx = this.targetX - this.centerX;
            this.dy = this.targetY - this.centerY;
            // A target equal to the unit's own cell skips all walks and ends with pathFound true
            // and an empty route.
            if (this.targetX != this.centerX || this.targetY != this.centerY) {
                this.scratch = this.dx;
                this.computeDirection();
                this.dx = this.scratch;
                this.stepX = this.stepCount;
                this.scratch = this.dy;
                this.computeDirection();
                this.dy = this.scratch;
                this.stepY = this.stepCount;

                // First try: horizontally, then vertically
                this.blocked = false;
                this.iX = 1;

                // Walks the unit's row from one column past the unit up to targetX. In the example
                // this probes (4,4), (3,4) and (2,4).
                while (this.iX <= this.dx) {
                    this.probeX = this.centerX + this.iX * this.stepX;
                    this.probeY = this.centerY;
                    this.isTargetReachable();
                    // Only on the very first step, the cell at cursorCol+cursorOffset, cursorRow
                    // is refused while the unit's robotScore is at least decayTimer.
                    if (this.pathStep[this.currentUnit] == 0) {
                        if (this.probeX == this.cursorCol + this.cursorOffset
                                && this.probeY == this.cursorRow
                                && this.robotScore[this.currentUnit] >= this.decayTimer) {
                            this.canMove = false;
                        }
                    }

                    // One refused cell abandons the whole shape; the cells already stored are
                    // dropped when the next attempt clears the route.
                    if (!this.canMove) {
                        this.blocked = true;
                        break;
                    }

                    // Steps beyond 20 are still walked and checked but not stored, so a long clear
                    // route keeps only its first 20 cells.
                    if (this.pathStep[this.currentUnit] < 20) {
                        this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] = (short) this.probeX;
                        this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] = (byte) this.probeY;
                        ++this.pathStep[this.currentUnit];
                    }
                    ++this.iX;
                }

                if (!this.blocked) {
                    this.iY = 1;

                    while (this.iY <= this.dy) {
                        // Then walks the target column from the row after the unit's row to
                        // targetY, so the route ends on the target cell.
                        this.probeX = this.targetX;
                        this.probeY = this.centerY + this.iY * this.stepY;
                        this.isTargetReachable();
                        if (this.pathStep[this.currentUnit] == 0) {
                            if (this.probeX == this.cursorCol + this.cursorOffset
                                    && this.probeY == this.cursorRow
                                    && this.robotScore[this.currentUnit] >= this.decayTimer) {
                                this.canMove = false;
                            }
                        }

                        if (!this.canMove) {
                            this.blocked = true;
                            break;
                        }

                        if (this.pathStep[this.currentUnit] < 20) {
                            this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] = (short) this.probeX;
                            this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] = (byte) this.probeY;
                            ++this.pathStep[this.currentUnit];
                        }
                        ++this.iY;
                    }
                }

                // Second try: vertically, then horizontally
                if (this.blocked) {
                    // Restarts the route from empty. This shape runs along the unit's own column
                    // first and then along row targetY; in the example it probes (5,5), (5,6),
                    // (4,6), (3,6) and (2,6).
                    this.pathLength[this.currentUnit] = 0;
                    this.pathStep[this.currentUnit] = 0;
                    this.blocked = false;
                    this.iY = 1;

                    while (this.iY <= this.dy) {
                        this.probeX = this.centerX;
                        this.probeY = this.centerY + this.iY * this.stepY;
                        this.isTargetReachable();
                        if (this.pathStep[this.currentUnit] == 0) {
                            if (this.probeX == this.cursorCol + this.cursorOffset
                                    && this.probeY == this.cursorRow
                                    && this.robotScore[this.currentUnit] >= this.decayTimer) {
                                this.canMove = false;
                            }
                        }

                        if (!this.canMove) {
                            this.blocked = true;
                            break;
                        }

                        if (this.pathStep[this.currentUnit] < 20) {
                            this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] = (short) this.probeX;
                            this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] = (byte) this.probeY;
                            ++this.pathStep[this.currentUnit];
                        }
                        ++this.iY;
                    }

                    if (!this.blocked) {
                        this.iX = 1;

                        while (this.iX <= this.dx) {
                            this.probeX = this.centerX + this.iX * this.stepX;
                            this.probeY = this.targetY;
                            this.isTargetReachable();
                            if (this.pathStep[this.currentUnit] == 0) {
                                if (this.probeX == this.cursorCol + this.cursorOffset
                                        && this.probeY == this.cursorRow
                                        && this.robotScore[this.currentUnit] >= this.decayTimer) {
                                    this.canMove = false;
                                }
                            }

                            if (!this.canMove) {
                                this.blocked = true;
                                break;
                            }

                            if (this.pathStep[this.currentUnit] < 20) {
                                this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] = (short) this.probeX;
                                this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] = (byte) this.targetY;
                                ++this.pathStep[this.currentUnit];
                            }
                            ++this.iX;
                        }
                    }
                }

                // Still blocked on the same row: try sidestepping to a neighbouring row
                if (this.blocked && this.centerY == this.targetY) {
                    // startSide is 0 or 1 at random. With 0, row centerY-1 is tried first; with 1,
                    // row centerY+1 is tried first. For example, centerY 4 with startSide 1 probes
                    // row 5 and then row 3.
                    this.startSide = (this.random.nextInt() & 15) % 2;
                    this.sideIdx = 0;

                    // The loop stops as soon as one side yields an unblocked walk.
                    while (this.sideIdx < 2 && this.blocked) {
                        if (this.startSide == 0) {
                            this.probeY = this.centerY - 1 + this.sideIdx * 2;
                        } else {
                            this.probeY = this.centerY + 1 - this.sideIdx * 2;
                        }

                        // Row 0 and rows at or beyond gridSize are skipped, so a unit on row 1 can
                        // only sidestep to row 2.
                        if (this.probeY > 0 && this.probeY < gridSize) {
                            this.pathLength[this.currentUnit] = 0;
                            this.pathStep[this.currentUnit] = 0;
                            this.blocked = false;
                            // iX starts at 0, so the first probe is the cell directly beside the
                            // unit on the neighbouring row. The walk then follows that row to
                            // targetX and ends one row off the target.
                            this.iX = 0;

                            while (this.iX <= this.dx) {
                                this.probeX = this.centerX + this.iX * this.stepX;
                                this.isTargetReachable();
                                if (this.pathStep[this.currentUnit] == 0) {
                                    if (this.probeX == this.cursorCol + this.cursorOffset
                                            && this.probeY == this.cursorRow
                                            && this.robotScore[this.currentUnit] >= this.decayTimer) {
                                        this.canMove = false;
                                    }
                                }

                                if (!this.canMove) {
                                    this.blocked = true;
                                    break;
                                }

                                if (this.pathStep[this.currentUnit] < 20) {
                                    this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] = (short) this.probeX;
                                    this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] = (byte) this.probeY;
                                    ++this.pathStep[this.currentUnit];
                                }

                                ++this.iX;
                            }

                            // When the target came from pathStartX2 and mapObjects, the target
                            // cell itself is appended as the final step.
                            if (!this.blocked && this.checkPath) {
                                this.pathX[this.currentUnit][this.pathStep[this.currentUnit]] = (short) this.targetX;
                                this.pathY[this.currentUnit][this.pathStep[this.currentUnit]] = (byte) this.targetY;
                                ++this.pathStep[this.currentUnit];
                            }
                        }
                        ++this.sideIdx;
                    }
                }

                // On success, pathLength takes the number of steps written and pathStep goes back
                // to zero.
                if (!this.blocked) {
                    this.pathLength[this.currentUnit] = this.pathStep[this.currentUnit];
                    this.pathStep[this.currentUnit] = 0;
                    this.pathFound = true;
                    return;
                }
                // Every shape was blocked, so the route is cleared.
                this.pathLength[this.currentUnit] = 0;
                this.pathStep[this.currentUnit] = 0;
                this.pathFound = false;
                return;
            }
            this.pathFound = true;
        } catch (Exception e) {
            this.pathFound = false;
        }

    }

    /**
     * Plans the current unit's route by cost search over a grid that spans the full map height and
     * the columns from the unit to its target, sometimes with two extra columns. It then copies
     * the found route into pathX and pathY and clears checkPath on a normal finish.
     */
    final void planAttack() {
        try {
            this.pathFound = false;
            this.centerX = this.unitX[this.currentUnit];
            this.centerY = this.unitY[this.currentUnit];
            this.reachCount = 0;
            this.blockedCount = 0;
            this.leftExtra = 0;
            this.rightExtra = 0;
            // The horizontal reach comes from the unit's class instead of the fixed 3 used by
            // planMove.
            this.radius = this.moveRange[this.unitClass[this.currentUnit]];

            this.pathLength[this.currentUnit] = 0;
            this.pathStep[this.currentUnit] = 0;

            if (this.checkPath) {
                this.targetX = this.pathStartX2[this.currentUnit];
                this.targetY = this.mapObjects[this.currentUnit];
            } else if (this.moveMode == 0) {
                this.targetX = this.centerX + this.radius;
            } else if (this.moveMode == 1) {
                this.targetX = this.centerX - this.radius;
            }

            if (!this.checkPath) {
                this.chooseMoveTarget();
            }

            // pathCost starts as the horizontal distance to the target; for example, 3 from x 5 to
            // x 2.
            this.scratch = this.targetX - this.centerX;
            this.computeDirection();
            this.pathCost = this.scratch;
            if (this.centerX <= this.targetX) {
                this.leftX = this.centerX;
                this.rightX = this.targetX;
            } else {
                this.leftX = this.targetX;
                this.rightX = this.centerX;
            }

            if (this.centerY <= this.targetY) {
                this.topY = this.centerY;
                this.bottomY = this.targetY;
            } else {
                this.topY = this.targetY;
                this.bottomY = this.centerY;
            }

            // Count free and blocked cells strictly inside the bounding box
            this.offsetIndex = this.topY + 1;

            // Only cells strictly inside the box are counted. From (5,4) to (2,6) that is columns
            // 3 and 4 of row 5, two cells in all. A box only one or two cells wide or tall has no
            // interior, so it counts nothing and adds no columns.
            while (this.offsetIndex < this.bottomY) {
                this.yIndex = this.leftX + 1;
                while (this.yIndex < this.rightX) {
                    this.probeY = this.offsetIndex;
                    this.probeX = this.yIndex;
                    this.isTargetReachable();
                    if (this.canMove) {
                        ++this.reachCount;
                    } else {
                        ++this.blockedCount;
                    }
                    ++this.yIndex;
                }
                ++this.offsetIndex;
            }

            // Mostly blocked: widen the search area by two columns on one side
            if (this.blockedCount > this.reachCount) {
                // A unit whose unitSide is 0 gets the extra columns on the right, provided the
                // previous grid width plus 2 stays below mapWidth; otherwise they go on the left.
                // Either way the grid grows by 2 columns.
                if (this.unitSide[this.currentUnit] == 0 && this.rangeWidth + 2 < this.mapWidth) {
                    this.rightExtra = 2;
                    this.pathCost += 2;
                } else {
                    this.leftExtra = 2;
                    this.pathCost += 2;
                }
            }

            // The grid is rebuilt only if its new width (pathCost + 1) fits within the gridCols
            // columns of the search arrays. If it does not fit, the call ends with no path.
            if (this.pathCost + 1 <= this.gridCols) {
                // Columns run from leftSpan to rightSpan inclusive, which is |dx| + 1 columns,
                // plus 2 if widened. For example, x 5 to x 2 gives a width of 4, or 6 when
                // widened.
                this.rangeWidth = this.pathCost + 1;
                this.rangeHeight = gridSize;
                this.rangeArea = this.rangeWidth * this.rangeHeight;

                if (this.centerX <= this.targetX) {
                    this.leftSpan = this.centerX;
                    this.rightSpan = this.targetX;
                } else {
                    this.leftSpan = this.targetX;
                    this.rightSpan = this.centerX;
                }

                if (this.rightExtra != 0) {
                    this.rightSpan += 2;
                }

                if (this.leftExtra != 0) {
                    this.leftSpan -= 2;
                }

                // Build the cost grid: 3 for free cells, 127 for blocked ones
                this.cellIdx = 0;

                for (this.yIndex = 0; this.yIndex < this.rangeHeight; ++this.yIndex) {
                    for (this.offsetIndex = this.leftSpan; this.offsetIndex <= this.rightSpan; ++this.offsetIndex) {
                        this.probeX = this.offsetIndex;
                        this.probeY = this.yIndex;
                        // Each cell starts at the blocked cost and drops to 3 only if the
                        // reachability check leaves canMove true.
                        this.costs[this.cellIdx] = 127;
                        this.isTargetReachable();
                        if (this.canMove) {
                            this.costs[this.cellIdx] = 3;
                        }
                        ++this.cellIdx;
                    }
                }

                // The start cell costs nothing: the first column of the centre row, or the last
                // column when heading left, inside any extra columns.
                if (this.centerX <= this.targetX) {
                    // For example, heading left from x 5 to x 2 on row 4 with width 4 gives index
                    // (4+1)*4-1 = 19. That is row 4, column 3, which is map x 2+3 = 5, the unit's
                    // own cell.
                    this.costs[this.centerY * this.rangeWidth + this.leftExtra] = 0;
                } else {
                    this.costs[(this.centerY + 1) * this.rangeWidth - 1 - this.rightExtra] = 0;
                }

                // If the cursor cell is one of the eight cells around the unit, and the unit's
                // robotScore is at least decayTimer, that cell gets the blocked cost so the search
                // routes around it.
                this.probeX = this.cursorCol + this.cursorOffset;
                this.probeY = this.cursorRow;
                if (this.probeX - this.centerX >= -1 && this.probeX - this.centerX <= 1 && this.probeY - this.centerY >= -1 && this.probeY - this.centerY <= 1 && (this.probeX - this.centerX != 0 || this.probeY - this.centerY != 0)) {
                    if (this.robotScore[this.currentUnit] >= this.decayTimer) {
                        // Map x becomes a grid column by subtracting leftSpan; the cost is written
                        // only when the resulting index lies inside the grid.
                        this.offsetIndex = this.probeY * this.rangeWidth + this.probeX - this.leftSpan;
                        if (this.offsetIndex >= 0 && this.offsetIndex < this.rangeArea) {
                            this.costs[this.probeY * this.rangeWidth + this.probeX - this.leftSpan] = 127;
                        }
                    }
                }

                this.startIdx = this.centerY * this.rangeWidth + this.leftSpan;
                if (this.centerX <= this.targetX) {
                    // The goal sits at the far end from the start, inside any extra columns, so it
                    // maps back to targetX. For example, from (2,4) to (5,6) with rightExtra 2:
                    // width 6 and leftSpan 2 give goal 7*6-1-2 = 39. That is row 6, column 3,
                    // which is x 5.
                    this.startIdx = this.centerY * this.rangeWidth + this.leftExtra;
                    this.goalIdx = (this.targetY + 1) * this.rangeWidth - 1 - this.rightExtra;
                } else {
                    this.startIdx = (this.centerY + 1) * this.rangeWidth - 1 - this.rightExtra;
                    this.goalIdx = this.targetY * this.rangeWidth + this.leftExtra;
                }

                this.pathLength[this.currentUnit] = 0;
                this.pathStep[this.currentUnit] = 0;
                // Start and goal in the same cell count as found, with an empty route.
                if (this.startIdx == this.goalIdx) {
                    this.pathFound = true;
                } else {
                    this.findPath();
                    if (this.pathFound) {
                        // Skips pathNodes[0], the start cell, and converts each later index back
                        // to map coordinates as x = leftSpan + index % rangeWidth and y = index /
                        // rangeWidth. Index 39 with width 6 and leftSpan 2 gives (5,6).
                        // offsetIndex and pathLength advance together, and the copy stops at 20
                        // steps.
                        for (this.offsetIndex = 1; this.offsetIndex < this.pathCount && this.pathLength[this.currentUnit] < 20; ++this.pathLength[this.currentUnit]) {
                            this.pathX[this.currentUnit][this.offsetIndex - 1] = (short) (this.leftSpan + this.pathNodes[this.offsetIndex] % this.rangeWidth);
                            this.pathY[this.currentUnit][this.offsetIndex - 1] = (byte) (this.pathNodes[this.offsetIndex] / this.rangeWidth);
                            ++this.offsetIndex;
                        }
                    }
                }
            } else {
                this.pathLength[this.currentUnit] = 0;
                this.pathStep[this.currentUnit] = 0;
                this.pathFound = false;
            }

            // Cleared only on a normal finish, so the next call uses moveMode and chooseMoveTarget
            // unless checkPath is set again.
            this.checkPath = false;

        } catch (Exception e) {
            this.pathFound = false;
        }

    }

    // Dijkstra search over the costs grid from startIdx to goalIdx; the route ends up in pathNodes
    final void findPath() {
        try {
            this.pathFound = false;

            // Cells next to the start begin at their own entry cost and the start itself at 0. A
            // horizontal neighbour must share the start's row, so the cell just past a row edge is
            // not treated as adjacent.
            for (this.offsetIndex = 0; this.offsetIndex < this.rangeArea; ++this.offsetIndex) {
                this.dist[this.offsetIndex] = this.infinity;
                this.neighborDiff = this.startIdx - this.offsetIndex;
                if ((this.neighborDiff == 1 || this.neighborDiff == -1)
                        && this.startIdx / this.rangeWidth == this.offsetIndex / this.rangeWidth
                        || this.neighborDiff == this.rangeWidth || this.neighborDiff == -this.rangeWidth) {
                    this.dist[this.offsetIndex] = this.costs[this.offsetIndex];
                } else if (this.neighborDiff == 0) {
                    this.dist[this.offsetIndex] = 0;
                }

                this.visited[this.offsetIndex] = -1;
                this.prev[this.offsetIndex] = -1;
            }

            // The start is settled before the loop, so the first pick is one of its neighbours.
            // Their prev stays -1, since no other route can reach them more cheaply than their own
            // cost, which is why the start is appended by hand after the walk back.
            this.visited[this.startIdx] = 0;
            this.prev[0] = this.startIdx;
            this.iter = 0;

            // Each pass settles one cell, for rangeArea passes in all. The cheapest unsettled cell
            // is found by a linear scan, so the work grows with the square of the grid area.
            while (this.iter < this.rangeArea) {
                this.bestDist = this.infinity;

                for (this.offsetIndex = 0; this.offsetIndex < this.rangeArea; ++this.offsetIndex) {
                    if (this.visited[this.offsetIndex] == -1 && this.dist[this.offsetIndex] < this.bestDist) {
                        this.bestDist = this.dist[this.offsetIndex];
                        this.bestIdx = this.offsetIndex;
                    }
                }

                this.visited[this.bestIdx] = 0;
                // Relaxes the four neighbours. Column checks stop left and right moves from
                // wrapping into another row, and index checks stop up and down moves from leaving
                // the grid. Any route through a blocked cell costs at least 127.
                if (this.bestIdx % this.rangeWidth != 0) {
                    this.tileCost = this.costs[this.bestIdx - 1];
                    if (this.dist[this.bestIdx - 1] > this.dist[this.bestIdx] + this.tileCost) {
                        this.dist[this.bestIdx - 1] = this.dist[this.bestIdx] + this.tileCost;
                        this.prev[this.bestIdx - 1] = this.bestIdx;
                    }
                }

                if (this.bestIdx % this.rangeWidth != this.rangeWidth - 1) {
                    this.tileCost = this.costs[this.bestIdx + 1];
                    if (this.dist[this.bestIdx + 1] > this.dist[this.bestIdx] + this.tileCost) {
                        this.dist[this.bestIdx + 1] = this.dist[this.bestIdx] + this.tileCost;
                        this.prev[this.bestIdx + 1] = this.bestIdx;
                    }
                }

                if (this.bestIdx - this.rangeWidth >= 0) {
                    this.tileCost = this.costs[this.bestIdx - this.rangeWidth];
                    if (this.dist[this.bestIdx - this.rangeWidth] > this.dist[this.bestIdx] + this.tileCost) {
                        this.dist[this.bestIdx - this.rangeWidth] = this.dist[this.bestIdx] + this.tileCost;
                        this.prev[this.bestIdx - this.rangeWidth] = this.bestIdx;
                    }
                }

                if (this.bestIdx + this.rangeWidth < this.rangeArea) {
                    this.tileCost = this.costs[this.bestIdx + this.rangeWidth];
                    if (this.dist[this.bestIdx + this.rangeWidth] > this.dist[this.bestIdx] + this.tileCost) {
                        this.dist[this.bestIdx + this.rangeWidth] = this.dist[this.bestIdx] + this.tileCost;
                        this.prev[this.bestIdx + this.rangeWidth] = this.bestIdx;
                    }
                }

                ++this.iter;
            }

            // Walk back from the goal, reusing dist as scratch for the reversed route
            this.iter = 0;

            // Follows prev from goalIdx until it meets -1, so the list runs goal, ..., the start's
            // neighbour, and the start is then stored at position iter.
            for (this.yIndex = this.goalIdx; this.yIndex != -1; this.yIndex = this.prev[this.yIndex]) {
                this.dist[this.iter++] = this.yIndex;
            }

            this.dist[this.iter] = this.startIdx;
            this.pathCount = 0;
            this.pathCostSum = 0;

            // Reading the chain backwards gives start-to-goal order; a node equal to the
            // previously kept one is skipped.
            for (this.offsetIndex = this.iter; this.offsetIndex >= 0; --this.offsetIndex) {
                if (this.offsetIndex == this.iter
                        || this.pathNodes[this.pathCount - 1] != this.dist[this.offsetIndex]) {
                    this.pathNodes[this.pathCount] = (short) this.dist[this.offsetIndex];
                    // Only entries below position 20 of the reversed chain add to the cost; these
                    // are the nodes nearest the goal.
                    if (this.offsetIndex < 20) {
                        this.pathCostSum += this.costs[this.pathNodes[this.pathCount]];
                    }
                    ++this.pathCount;
                }
            }

            // At most 20 counted nodes at a cost of 3 sum to 60, so the check passes exactly when
            // no counted node is blocked. For example, five free cells sum to 15.
            if (this.pathCostSum < 127) {
                this.pathFound = true;
            }
        } catch (Exception e) {
            // an out-of-range index leaves pathFound false
        }

    }

    // Turns scratch into its absolute value and stores its sign in stepCount
    final void computeDirection() {
        // For example, scratch -3 gives 3 and stepCount -1, 4 gives 4 and 1, and 0 gives 0 and 0.
        this.stepCount = 1;
        if (this.scratch < 0) {
            this.scratch *= -1;
            this.stepCount = -1;
        } else if (this.scratch == 0) {
            this.stepCount = 0;
        }

    }
}
