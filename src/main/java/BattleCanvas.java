/*
 * Runs one decision step for each battle unit on a grid board. updateUnit acts on the unit indexed
 * by currentUnit and, by its unitState and its buildingOutputs order code, hands off to helpers
 * that attack, go after a building or step down a column. Unit data sits in parallel arrays
 * indexed by unit number: indices below 15 form one side and 15 and up the other, and a unit on
 * the board is stored there as 45 plus its index. Helpers take inputs and return results through
 * shared fields such as probeX, probeY and canMove, so a caller sets them right before a call and
 * reads them right after. Apart from repairBuildings, each method catches every exception, so a
 * bad index just ends that step.
 */
import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable {

	Wasteland wasteland;

    boolean paused = false;

	boolean running2 = false;

	boolean dirty = false;

	/**
	 * Tick counter compared with lastReplanTick to space out replans by rethinkDelays.
	 */
	int tickCount2 = 0;

	int cursorY = 0;

	int mapX;
	int mapY;

	int gameAction;
	int extraKey1;
	int extraKey2;

	boolean keyFire = false;

	boolean keyDown2 = false;
	boolean keyRight = false;

	boolean needsRedraw = false;
	
	boolean moveFound;
	boolean affordable;

	/**
	 * Column bound: targetPixelX is clamped to the range 20 to mapSize - 25.
	 */
	short mapSize;

	/**
	 * Number of board rows; row indexes run from 0 to gridSize - 1.
	 */
	static short gridSize = 9;

	/**
	 * Indexed [row][column]. Tiles 108 to 110 make a blocking cell attackable, and negative tiles
	 * are read by computeTileSlope.
	 */
	byte[][] floorMap;

	/**
	 * Indexed [row][column]. Values 3 to 44 block a line of fire, and 45 to 74 hold a unit as 45
	 * plus its index.
	 */
	byte[][] board;

	Random random;

	byte currentTeam;
	/**
	 * Index into every per-unit array; currentTeam is compared with unit indexes in updateAttack.
	 */
	byte currentUnit;


	short[] unitX;
	byte[] unitY;
	byte[] direction;
	/**
	 * 0 means the unit faces growing columns and 1 shrinking ones, as evaluateCombat and the walk
	 * to targetPixelX use it.
	 */
	byte[] unitSide;

	/**
	 * Number of steps stored in pathX/pathY and the index of the next one; both are zeroed
	 * whenever a new goal is taken.
	 */
	byte[] pathLength;
	byte[] pathStep;



	short[][] pathX;
	byte[][] pathY;

	/**
	 * Set to 1 when a replan is due; updateUnit then copies the unit's direction and position into
	 * buildingTypes, buildingXs and buildingYs.
	 */
	byte[] needsReplan;

	short[] buildingXs;
	byte[] buildingYs;
	byte[] buildingTypes;

	int[] lastReplanTick;

	/**
	 * Index of the building each unit is after, or -1 for none.
	 */
	byte[] buildingStates;
	/**
	 * Per-unit order code that picks the handler: 10 to 29 go to updateAttack, 31 to takeTurn, 32
	 * to 49 to updateBuilding, 0 to the walk states, and 50 requests one move by moveOffset.
	 */
	byte[] buildingOutputs;

	/**
	 * Per-unit state: 1 and 2 pick a new goal, 3, 11 and 12 attack, 90/91 step down, 100 to 114
	 * use takeTurn, 115 to 117 go after a building, 126 wanders and 127 walks to targetPixelX.
	 */
	byte[] unitState;

	byte[] attackTimer;
	/**
	 * Several checks split this at 10: codes 1, 2, 7 and a fogCells direction are set below it,
	 * while 10, 11, 12 and 13 are set at or above it.
	 */
	byte[] actionState;
	

	/**
	 * Column and row of the unit's chosen destination cell, compared with unitX/unitY to detect
	 * arrival.
	 */
	short[] pathStartX2;

	byte[] mapObjects;

	short[] goalX;
	byte[] goalY;

	byte[] unitClass;

	byte[] levelSelections;

	byte[] unitHealth;

	/**
	 * Distance to walk in tens of columns; targetPixelX becomes unitX + moveOffset * 10.
	 */
	byte[] moveOffset;

	short[] targetPixelX;

	/**
	 * Per-unit pending facing; a nonzero value overrides actionState, and updateUnit clears it at
	 * the end of each step.
	 */
	byte[] fogCells;

	/**
	 * Minimum ticks between replans, indexed by levelSelections.
	 */
	final byte[] rethinkDelays;

	/**
	 * Each building's marked column and row, handed to scanTargets through moveRange and
	 * moveSpeed.
	 */
	final short[] buildingMarkCol;

	final byte[] buildingMarkRow;

	/**
	 * Building kinds -1 to -12, grouped by threes into search sets in updateBuilding.
	 */
	final byte[] buildingType;

	/**
	 * Building hit points; 0 or less counts as destroyed and stops both attackers and repairs.
	 */
	final short[] bossHealth;

	/**
	 * Cells scanAhead looks ahead, indexed by unitClass.
	 */
	final byte[] attackReach;

	boolean attackedThisTurn;

	boolean checkPath;

	/**
	 * Inputs to isTargetReachable; callers read the answer from canMove.
	 */
	int probeX;
	int probeY;

	boolean canMove;

	int scanX;

	int moveTargetX;
	int moveTargetY;

	boolean keepGoing;
	byte collided;

	byte cellValue;

	byte savedSide;

	boolean pathFound;

	boolean threatened;

	byte retryCount;

	byte idleFlag;

	boolean found;

	/**
	 * Rating from evaluateCombat: 0 for a dead target, 3 for an ally or an enemy behind, 2 or 4
	 * otherwise.
	 */
	byte combatPriority;

	byte actorTarget;

	int deltaX;

	int ownX;
	int ownY;
	int enemyX;
	int enemyY;

	// Rates how the current unit should respond to actorTarget; the result is left in combatPriority.
	final void evaluateCombat() {
		try {
			combatPriority = 0;

			ownX = unitX[currentUnit];
			ownY = unitY[currentUnit];

			enemyX = unitX[actorTarget];
			enemyY = unitY[actorTarget];

			// Positive deltaX means the target sits in a larger column than this unit.
			deltaX = enemyX - ownX;

			if (unitHealth[actorTarget] > 0) {
				if (unitSide[currentUnit] == 0) {
					if (unitSide[currentUnit] != unitSide[actorTarget]) {
						if (deltaX >= 0) {
							// A unit with less health than its target, at most one level and one
							// class above it, gets 2; else 4. Example: health 3 vs 5, levels 1 vs
							// 0, equal classes gives 2.
							if (unitHealth[currentUnit] < unitHealth[actorTarget] &&
									(levelSelections[currentUnit] - levelSelections[actorTarget]) <= 1 &&
									(unitClass[currentUnit] - unitClass[actorTarget]) <= 1) {
								combatPriority = 2;
							} else {
								combatPriority = 4;
							}

							if (unitClass[currentUnit] != 2) {
								// (nextInt() & 15) lies in 0..15, so % 8 is 1 for 1 or 9 and 2 for
								// 2 or 10: each override fires with chance 2/16, and the second
								// wins if both do. Class 2 skips this.
								if ((random.nextInt() & 15 ) % 8 == 1) {
									combatPriority = 4;
								}

								if ((random.nextInt() & 15 ) % 8 == 2) {
									combatPriority = 2;
								}
							}
						} else {
							// An enemy in a smaller column is behind a side-0 unit.
							combatPriority = 3;
						}
					}
				} else if (unitSide[currentUnit] != unitSide[actorTarget]) {
					// Mirror of the side-0 case: for side 1, ahead means a column at or below its
					// own.
					if (deltaX <= 0) {
						if (unitHealth[currentUnit] < unitHealth[actorTarget] &&
								(levelSelections[currentUnit] - levelSelections[actorTarget]) <= 1 &&
								(unitClass[currentUnit] - unitClass[actorTarget]) <= 1) {
							combatPriority = 2;
						} else {
							combatPriority = 4;
						}

						if (unitClass[currentUnit] != 2) {
							if ((random.nextInt() & 15 ) % 8 == 1) {
								combatPriority = 4;
							}

							if ((random.nextInt() & 15 ) % 8 == 2) {
								combatPriority = 2;
							}
						}
					} else {
						combatPriority = 3;
					}
				}

				if (unitSide[currentUnit] == unitSide[actorTarget]) {
					combatPriority = 3;
				}

				// A 4 drops to 2 when the target's actionState is 10 or more.
				if (combatPriority == 4 && actionState[actorTarget] >= 10) {
					combatPriority = 2;
				}
			}
		} catch (Exception ex) {
		}
	}

	byte dirIndex;
	byte dirResult;

    int aheadX;
	int aheadY;

	boolean canAttack;
	boolean allowFire;

	boolean clear;

    byte stepDX;
	byte stepDY;
	byte scanDistance;

    byte scanCell;
	byte scanTile;

	// Looks along dirIndex, up to the unit's attack reach, for something to shoot at.
    final void scanAhead() {
		try {
			canAttack = false;
			dirResult = -1;

			// Only 1, 3, 5 and 7 set a step (row +1, column +1, row -1, column -1); any other
			// value keeps the previous stepDX/stepDY.
			switch (dirIndex) {
			case 1:
				stepDX = 0;
				stepDY = 1;
				break;
			case 7:
				stepDX = -1;
				stepDY = 0;
				break;
			case 3:
				stepDX = 1;
				stepDY = 0;
				break;
			case 5:
				stepDX = 0;
				stepDY = -1;
				break;
			}

			aheadX = unitX[currentUnit];
			aheadY = unitY[currentUnit];

			// Example: reach 3 checks three cells; if all are empty, canAttack stays false and
			// dirResult -1.
			for (scanDistance = 1; scanDistance <= attackReach[unitClass[currentUnit]];
					scanDistance++) {
				aheadX += stepDX;
				aheadY += stepDY;

				// Only rows are bounds-checked; a column off the board throws, and the catch
				// leaves canAttack false.
				if ((aheadY < 0) || (aheadY >= gridSize)) {
					canAttack = false;
					return;
				}

				scanCell = board[aheadY][aheadX];
				scanTile = floorMap[aheadY][aheadX];

				// A blocking cell ends the scan and counts as a target only on floor tiles 108 to
				// 110.
				if (scanCell >= 3 && scanCell < 45) {
					if (scanTile >= 108 && scanTile <= 110) {
						canAttack = true;
					}
					return;
				}

				// Units below 15 look for cells 60 and up (units 15 to 29), the rest for cells
				// below 60. Without allowFire any enemy counts; with it only one whose actionState
				// is 10 or more, whose index goes to dirResult. A friend or a rejected enemy
				// blocks the line.
				if (scanCell >= 45 && scanCell <= 74) {
					if (currentUnit < 15 && scanCell >= 60) {
						if (!allowFire) {
							canAttack = true;
							return;
						}
						if (actionState[scanCell - 45] >= 10) {
							dirResult = (byte) (scanCell - 45);
							canAttack = true;
							return;
						}
					}
					if (currentUnit >= 15 && scanCell < 60) {
						if (!allowFire) {
							canAttack = true;
							return;
						}
						if (actionState[scanCell - 45] >= 10) {
							dirResult = (byte) (scanCell - 45);
							canAttack = true;
							return;
						}
					}
					canAttack = false;
					return;
				}
			}
		} catch (Exception ex) {
		}
	}

    /**
     * Repeats while keepGoing is set, for at most five passes, since retryCount runs 0 to 4 before
     * the forced exit.
     */
    final void updateUnit() {
		try {
			retryCount = 0;

			do 
			{
				checkPath = false;
				keepGoing = false;
				found = false;
				attackedThisTurn = false;
				
				// Reset each pass, so handlers only need to set active actions.
				actionState[currentUnit] = 10;  
				
				// Order 31 on the second side starts its attackTimer at 1 if it is not running.
				if (currentUnit >= 15 && buildingOutputs[currentUnit] == 31 && attackTimer[currentUnit] == 0) { 
					attackTimer[currentUnit] = 1;
				}

				// collided 2 resets the unit to state 1 and its home facing: side 0 below index
				// 15, side 1 otherwise.
				if (collided == 2) {
					unitState[currentUnit] = 1;
					if (currentUnit < 15) {
						unitSide[currentUnit] = 0;
					} else {
						unitSide[currentUnit] = 1;
					}
				}

				canAttack = false;
				allowFire = false;
				threatened = false;
				// scanAhead runs with allowFire false, so any enemy in line or attackable block
				// sets canAttack.
				dirIndex = direction[currentUnit];

				scanAhead();

				// lastReplanTick holds the tick of the last replan. A new one is flagged only after
				// more than rethinkDelays[level] ticks and only when something is ahead.
				if ((tickCount2 - lastReplanTick[currentUnit]) > rethinkDelays[levelSelections[currentUnit]] &&
						canAttack) {
					needsReplan[currentUnit] = 1;
					lastReplanTick[currentUnit] = tickCount2;
				}

				if (canAttack) {
					threatened = true;
				}

				if (unitState[currentUnit] < 3 || unitState[currentUnit] == 126) {  

					if (unitState[currentUnit] == 2) {  
						idleFlag = 1;
					} else if (unitState[currentUnit] == 1 || unitState[currentUnit] == 126) {  
						if (attackTimer[currentUnit] != 0) { 
							attackTimer[currentUnit] = 1;
						}

						pathStep[currentUnit] = 0;
						pathLength[currentUnit] = 0;
						idleFlag = 0;

						// A new column is computed only when an order code is set; with code 0 the
						// earlier targetPixelX is reused. Example: unitX 40, moveOffset -1 gives
						// 30, then clamped.
						if (buildingOutputs[currentUnit] == 50 || unitState[currentUnit] == 126) {  
							if (buildingOutputs[currentUnit] != 0) {  
								targetPixelX[currentUnit] = (short) (unitX[currentUnit] +
										(moveOffset[currentUnit] * 10));
							}

							if (targetPixelX[currentUnit] > (mapSize - 25)) {
								targetPixelX[currentUnit] = (short) (mapSize - 25);
							}
							if (targetPixelX[currentUnit] < 20) {
								targetPixelX[currentUnit] = 20;
							}

							pathFound = false;

							// Shift the target column until some row in it is reachable.
							for (; ;) {
								// The loop ends once some row in the target column is reachable,
								// or when column 0 is not; each miss moves the column by one.
								for (scanX = 0; scanX < gridSize; scanX++) {
									probeX = targetPixelX[currentUnit];
									probeY = scanX;

									isTargetReachable();

									if (canMove) {
										pathFound = true;
										break;
									}
								}

								if (pathFound == false) {
									if (targetPixelX[currentUnit] > 0) {
										targetPixelX[currentUnit] = (short) (targetPixelX[currentUnit] - 1);
                                    } else {
										break;
                                    }
								}

								if (pathFound) {
									// 127 means walking to targetPixelX; if no column fits, the
									// unit goes idle in state 2.
									unitState[currentUnit] = 127;
									break;
								}

							}
						}
						if (unitState[currentUnit] != 127) {
							unitState[currentUnit] = 2;
						}
					}

					// attackTimer cycles 1, 2 ... 10, back to 1, so isPathClear picks between
					// orders 11 and 31 once every ten advances.
					if (currentUnit >= 15) {
						if ((attackTimer[currentUnit] == 1) &&
								((buildingOutputs[currentUnit] == 31) || buildingOutputs[currentUnit] == 11)) {
							isPathClear();
							if (clear) {
								buildingOutputs[currentUnit] = 11;
                            } else {
								buildingOutputs[currentUnit] = 31;
                            }
						}

						if (attackTimer[currentUnit] != 0) {
							attackTimer[currentUnit] = (byte) (attackTimer[currentUnit] + 1);
							if (attackTimer[currentUnit] > 10) {
								attackTimer[currentUnit] = 1;
							}
						}
					}

					found = false;

					// chooseTarget is skipped when a walk was just set up; when it sets found,
					// moveTargetX/Y hold the goal cell.
					if (unitState[currentUnit] != 127) {
						chooseTarget();
					}
					
					if (found) {
						unitState[currentUnit] = 3;   
						pathStartX2[currentUnit] = (short) moveTargetX;
						mapObjects[currentUnit] = (byte) moveTargetY;

						pathStep[currentUnit] = 0;
						pathLength[currentUnit] = 0;
					} else if (buildingOutputs[currentUnit] >= 10 && buildingOutputs[currentUnit] <= 49) {
						planPath();
					} else {
						actionState[currentUnit] = 10;   
					}
				}

				if (unitState[currentUnit] >= 3) {        
					if (unitState[currentUnit] < 127) {
						if (buildingOutputs[currentUnit] >= 10 && buildingOutputs[currentUnit] <= 29) {   
							updateAttack();
						}

						if (buildingOutputs[currentUnit] == 31) {                         
							takeTurn();
						}

						if (buildingOutputs[currentUnit] >= 32 && buildingOutputs[currentUnit] <= 49) {   
							updateBuilding();
						}

						// Order 0: a found goal becomes state 100 handled by takeTurn, and states
						// 90/91 step down a column.
						if (buildingOutputs[currentUnit] == 0) {            
							if (found) {
								targetPixelX[currentUnit] = unitX[currentUnit];
								unitState[currentUnit] = 100;  
							}

							if (unitState[currentUnit] >= 100 && unitState[currentUnit] <= 114) {   
								takeTurn();
							} else if (unitState[currentUnit] == 91 || unitState[currentUnit] == 90) {
								updatePath();
							}
						}
					}

					// On arrival the unit returns to state 1 and keepGoing forces another pass to
					// choose a new goal; order 50 is cleared, so it moves only once.
					if (unitState[currentUnit] >= 127) {  
						if (targetPixelX[currentUnit] == unitX[currentUnit]) {
							unitState[currentUnit] = 1;
							keepGoing = true;

							if (buildingOutputs[currentUnit] == 50) {
								buildingOutputs[currentUnit] = 0;
							}
						} else {
							// unitSide is switched to face the goal only for planPath, then
							// restored. moveOffset keeps the rest in tens: goal 70 from 45 gives
							// 25 / 10 = 2.
							savedSide = unitSide[currentUnit];
							if ((targetPixelX[currentUnit] - unitX[currentUnit]) >= 0) {
								unitSide[currentUnit] = 0;
							} else {
								unitSide[currentUnit] = 1;
							}
							planPath();
							unitSide[currentUnit] = savedSide;
							moveOffset[currentUnit] = (byte) ((targetPixelX[currentUnit] - unitX[currentUnit]) / 10);
						}
					}
				}

				// A finished walk (action 2) goes idle; values 1, 5, 9 and 13 give a 4/16 chance
				// to also pick a new goal.
				if (actionState[currentUnit] == 2 &&
						(pathLength[currentUnit] == 0 ||
								pathStep[currentUnit] >= pathLength[currentUnit])) {
					pathLength[currentUnit] = 0;
					pathStep[currentUnit] = 0;
					actionState[currentUnit] = 10;

					if (((random.nextInt() & 15 ) % 4) == 1) {
						unitState[currentUnit] = 1;
					}
				}

				// After the fifth pass the unit stops: half the time it just idles, else it
				// wanders one step toward its facing in state 126.
				if (retryCount >= 4) {
					if (((random.nextInt() & 15 ) % 2) == 1) {
						actionState[currentUnit] = 10;
					} else {
						actionState[currentUnit] = 10;
						unitState[currentUnit] = 126;  
						if (unitSide[currentUnit] == 0) {
							moveOffset[currentUnit] = 1;
                        } else {
							moveOffset[currentUnit] = -1;
                        }
					}
					break;
				}

				retryCount = (byte) (retryCount + 1);
			} while (keepGoing);

			collided = 0;
			fogCells[currentUnit] = 0;

			// On a flagged replan, the unit's direction and cell are recorded for later use.
			if (needsReplan[currentUnit] == 1) {
				buildingTypes[currentUnit] = direction[currentUnit];
				buildingXs[currentUnit] = unitX[currentUnit];
				buildingYs[currentUnit] = unitY[currentUnit];
			}
		} catch (Exception ex) {
		}
	}

	int pathStartX;
	int pathScanY;
	boolean pathPossible;

    /**
     * In state 90 pathPossible is not recomputed, so the value left by the last state-91 call
     * decides.
     */
    final void updatePath() {
		try {
			if (unitState[currentUnit] == 91) {
				pathStartX = unitX[currentUnit];
				pathPossible = false;


				// Any reachable row below the unit in its column makes a step possible.
				for (pathScanY = unitY[currentUnit] + 1; pathScanY < gridSize; pathScanY++) {
					probeX = pathStartX;
					probeY = pathScanY;

					isTargetReachable();

					if (canMove) {
						pathPossible = true;
					}
				}
			}

			if (pathPossible && unitY[currentUnit] < gridSize - 1) {
				probeX = unitX[currentUnit];
				probeY = unitY[currentUnit] + 1;

				isTargetReachable();

				if (canMove) {
					// A one-cell path to the row below; actionState 2 marks the walk.
					pathLength[currentUnit] = 1;
					pathStep[currentUnit] = 0;

					pathX[currentUnit][0] = (short) probeX;
					pathY[currentUnit][0] = (byte) probeY;
					actionState[currentUnit] = 2;
				} else {
					actionState[currentUnit] = 10;
				}
			} else {
				// Nothing reachable below: the order is dropped and the unit picks anew.
				buildingOutputs[currentUnit] = 0;
				unitState[currentUnit] = 1;
				actionState[currentUnit] = 10;
			}
		} catch (Exception ex) {
		}
	}

	byte attackTarget;

    final void updateAttack() {
		try {
			// No target or a destroyed one ends the attack.
			if (buildingStates[currentUnit] == -1 || bossHealth[buildingStates[currentUnit]] <= 0) {
				unitState[currentUnit] = 1;
				actionState[currentUnit] = 10;
			} else {
				// States 3 and 11 approach; reaching the destination switches to state 12 with
				// action 1 for the first side or 7 for the second.
				if (unitState[currentUnit] == 3 || unitState[currentUnit] == 11) {  
					if (unitX[currentUnit] == pathStartX2[currentUnit] &&
							unitY[currentUnit] == mapObjects[currentUnit]) {
						if (unitState[currentUnit] == 12) {
							;
                        } else if (currentUnit < 15) {
							actionState[currentUnit] = 1;
                        } else {
							actionState[currentUnit] = 7;
                        }
						unitState[currentUnit] = 12;
					}

					if (unitState[currentUnit] == 3 || unitState[currentUnit] == 11) { 
						cellValue = board[mapObjects[currentUnit]][pathStartX2[currentUnit]];

						// If the destination holds an idle unit (actionState 10 or more) or the
						// currentTeam unit, this one backs off by wandering one step. A busy unit
						// there leaves it waiting.
						if (cellValue >= 45 && cellValue <= 74) {
							if (actionState[cellValue - 45] >= 10 ||
									currentTeam == (cellValue - 45)) {
								actionState[currentUnit] = 10;
								unitState[currentUnit] = 126;  

								if (unitSide[currentUnit] == 0) {
									moveOffset[currentUnit] = 1;
                                } else {
									moveOffset[currentUnit] = -1;
                                }
							}
						} else {
							checkPath = true;
							planPath();
						}

						// attackedThisTurn set during planning moves state 3 on to 11.
						if (attackedThisTurn && unitState[currentUnit] == 3) {
							unitState[currentUnit] = 11;                       
                        }
					}
				}

				// In state 12, a pending fogCells facing different from the current one wins
				// unless threatened; otherwise action 13, keeping 1 or 7 if already set.
				if (unitState[currentUnit] == 12) {
					if (fogCells[currentUnit] == 0) {
						if (actionState[currentUnit] == 1 ||
								actionState[currentUnit] == 7) {
							;
                        } else {
							actionState[currentUnit] = 13;
                        }
					} else if (direction[currentUnit] != fogCells[currentUnit] && !threatened) {
						actionState[currentUnit] = fogCells[currentUnit];
					} else {
						actionState[currentUnit] = 13;
					}
				}
			}
		} catch (Exception ex) {
		}
	}
	
	
	int absTile;
	int tileValue;

    int savedX;
	int savedY;

	// Reads the tile two rows above (savedX, savedY); a negative tile yields its magnitude, otherwise -1.
    final void computeTileSlope() {
		try {
			absTile = -1;

			// A savedY below 2 throws, and the catch gives -1. Example: tile -3 gives 3.
			tileValue = floorMap[savedY - 2][savedX];

			if (tileValue < 0) {
				absTile = tileValue * -1;
            } else {
				absTile = -1;
            }
		} catch (Exception ex) {
			absTile = -1;
		}
	}

	int buildingIndex;
	
	// Slowly restores damaged buildings, up to a cap that depends on the building kind.
   final void repairBuildings() {
		// Covers 100 building slots and adds 10 per call, so a cap can be passed once: 495 becomes
		// 505.
		for (buildingIndex = 0; buildingIndex < 100; buildingIndex++) {
			if (buildingType[buildingIndex] >= -9 && buildingType[buildingIndex] <= -1) {
				if (bossHealth[buildingIndex] > 0) {
					if (bossHealth[buildingIndex] < 500) {
						bossHealth[buildingIndex] = (short) (bossHealth[buildingIndex] + 10);
					}
				}
			} else if (bossHealth[buildingIndex] > 0) {
				if (bossHealth[buildingIndex] < 1500) {
					bossHealth[buildingIndex] = (short) (bossHealth[buildingIndex] + 10);
				}
			}
		}
	}

	byte attackLoops;
	byte targetCell;
	byte targetBuildingType;

	boolean continueLoop;
	boolean alreadyOwned;

	int bestScore;

	int scanFromX;
	int scanFromY;
	int moveRange;
	int moveSpeed;

	boolean canEngage;

	byte searchSet;

	int fromX;
	int fromY;
	int pathToX;
	int pathToY;

	boolean foundTarget;
	boolean blockedByWall;

    /**
     * Takes currentUnit to building attackTarget through state 115 (find a spot), 116 (approach)
     * and 117 (act on arrival).
     */
    final void updateBuilding() {
		try {
			attackLoops = 0;

			attackTarget = buildingStates[currentUnit];

			continueLoop = true;

			if (unitState[currentUnit] == 3) {
				unitState[currentUnit] = 115;
			}

			if (attackTarget == -1 || bossHealth[attackTarget] <= 0) {
				actionState[currentUnit] = 10;
				unitState[currentUnit] = 1;
			} else {
				alreadyOwned = false;

				targetBuildingType = buildingType[attackTarget];

				// Kinds -1, -2, -3, -10 count as held for the first side and -7, -8, -9, -12 for
				// the second; a held building sends the unit back to state 1.
				if (currentUnit < 15) {
					if (targetBuildingType == -1 || targetBuildingType == -2
							|| targetBuildingType == -3 || targetBuildingType == -10) {
						alreadyOwned = true;
					}
				} else if (targetBuildingType == -7 || targetBuildingType == -8
						|| targetBuildingType == -9 || targetBuildingType == -12) {
					alreadyOwned = true;
				}

				if (alreadyOwned == false) {
					// Repeats while the approach had to be planned again.
					do 
					{
						continueLoop = true;

						if (unitState[currentUnit] == 115) {   
							// Other kind values keep the previous searchSet.
							switch (buildingType[attackTarget]) {
							case -1:
							case -4:
							case -7:
								searchSet = 1;
								break;
							case -5:
							case -2:
							case -8:
								searchSet = 2;
								break;
							case -3:
							case -6:
							case -9:
								searchSet = 3;
								break;
							case -10:
							case -11:
							case -12:
								searchSet = 0;
								break;
							}

							scanFromX = unitX[currentUnit];
							scanFromY = unitY[currentUnit];

							moveRange = buildingMarkCol[attackTarget];
							moveSpeed = buildingMarkRow[attackTarget];

							// scanTargets reads scanFromX, scanFromY, moveRange, moveSpeed and searchSet
							// and reports canEngage.
							scanTargets();

							// With no spot found, half the time the unit idles and otherwise
							// wanders two steps toward its facing.
							if (canEngage) {
								unitState[currentUnit] = 116;
                            } else if (((random.nextInt() & 15 ) % 2) == 1) {
								actionState[currentUnit] = 10;
                            } else {
								actionState[currentUnit] = 10;
								unitState[currentUnit] = 126;  

								if (unitSide[currentUnit] == 0) {
									moveOffset[currentUnit] = 2;
                                } else {
									moveOffset[currentUnit] = -2;
                                }
							}
						}

						if (unitState[currentUnit] == 116) {
							targetCell = board[mapObjects[currentUnit]][pathStartX2[currentUnit]];

							// An idle unit now on the destination sends the search back to 115 and
							// triggers another loop pass.
							if (targetCell >= 45 && targetCell <= 74) {   
								if (actionState[targetCell - 45] >= 10) {
									unitState[currentUnit] = 115;
									continueLoop = false;
								}
							}

							if (unitX[currentUnit] == pathStartX2[currentUnit] &&
									unitY[currentUnit] == mapObjects[currentUnit]) {
								unitState[currentUnit] = 117;
							} else {
								checkPath = true;
								planPath();
							}
						}

						if (unitState[currentUnit] == 117) {
							actionState[currentUnit] = 11;

							// A pending fogCells facing takes priority over acting on the
							// building.
							if (fogCells[currentUnit] != 0 &&
									direction[currentUnit] != fogCells[currentUnit]) {
								actionState[currentUnit] = fogCells[currentUnit];
                            } else {
								bestScore = 0;
								if (!threatened) {
									chooseDirection();
								}

								if (actionState[currentUnit] == 11) {
									fromX = unitX[currentUnit];
									fromY = unitY[currentUnit];
									pathToX = goalX[currentUnit];
									pathToY = goalY[currentUnit];

									isLineThreatened();

									if (blockedByWall) {
										// (nextInt() & 15) % 3 is 1 for 5 of 16 values, so with
										// 11/16 chance the search restarts; otherwise the unit
										// idles.
										if (((random.nextInt() & 15 ) % 3) != 1) {
											unitState[currentUnit] = 115;
											continueLoop = false;
                                        } else {
											actionState[currentUnit] = 10;
                                        }
									} else if (tickCount2 - lastReplanTick[currentUnit] >= rethinkDelays[levelSelections[currentUnit]] ) {
										isLineClear();

										if (foundTarget) {
											needsReplan[currentUnit] = 1;
											if (levelSelections[currentUnit] == 0) {
												actionState[currentUnit] = 12;
                                            }
											lastReplanTick[currentUnit] = tickCount2;
										}
									}
								}
							}
						}

						// After the fifth pass it logs the unit index, idles, and half the time
						// returns to state 1 with keepGoing so updateUnit runs another pass.
						if (attackLoops >= 4) {
							System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ \u041c\u0415\u0413\u0410\u0417\u0410\u0412\u0418\u0421\u041e\u041d DestroyBuilding" + 
								currentUnit + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");																							
							
							actionState[currentUnit] = 10;
							if (((random.nextInt() & 15 ) % 2) == 1) {
								unitState[currentUnit] = 1;
								keepGoing = true;
							} 
							return;
						}
						
						attackLoops = (byte)(attackLoops+1) ;
					} while (!continueLoop);
				} else {
					actionState[currentUnit] = 10;
					unitState[currentUnit] = 1;
				}
			}
		} catch (Exception ex) {
		}
	}

}
