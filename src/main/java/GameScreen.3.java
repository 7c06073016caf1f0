import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas 
                         implements Runnable {

    boolean dragging = false;
    boolean dirty = false;
    boolean drawPending = false;
    boolean anyKeyHeld = false;
    boolean paused = false;
    boolean backPressed = false;
    boolean isMenu = false;
    boolean isDead = false;
    boolean active;
    boolean hasPowerA = false;
    int scrollY;
    static short mapRows = 9; 
    Random rng = new Random(123456L);
    byte blockedBuildingId;
    byte currentUnit;
    short unitX[];
    byte unitY[];
    byte direction2[];
    byte directions[];
    byte pathIndex[];
    byte pathLength[];
    byte itemTypes[];
    byte itemState[];
    byte codes[];
    byte unitState[];
    byte itemCount[];
    byte unitAction[];
    short bulletVy[];
    byte bufferC[];
    short bulletDamage[];
    byte itemX[];
    byte unitKind[];
    byte bombTimer[];
    final byte directionTable[];
    final byte rangeTable[];
    final byte offsetX[][];
    final byte offsetY[][];
    int scratch;
    int deltaSign;
    boolean hasDest;
    int cellX;
    int cellY;
    boolean cellFree;
    boolean repeatLoop;
    byte attackMode;
    byte actionTarget;
    byte dirOffset;
    byte dirResult;
    boolean canAttackBuildings;
    byte targetUnit;
    byte moveStep;
    byte dirIndex;
    byte dirGroup;
    byte iteratio;
    int deltaX3;
    int prevDist;
    boolean continueLoop2;
    int moveDeltaX;
    int moveDeltaY;
    int bumpBack;
    int fromX2;
    int fromY2;
    int buildingMaxHpCopy;
    int buildingSizeCopy;
    int moveType;
    int stepIndex2;
    int loopIndex3;
    int deltaX;
    int deltaY;
    int stepDx;
    int stepDy;
    int signX;
    int signY;
    int probeX;
    int probeY;
    int bestCost;
    int actionsFrame;
    boolean actionSucceeded;
    byte scanSteps;
    byte damageLevel;
    int costFromX;
    int costFromY;
    int costToX;
    int costToY;
    int distance;
    int fromX;
    int fromY;
    int loadAmount;
    int loadType;
    boolean hasPlaced;
    boolean enemyBlocks;

    final void runUnitAi() {
		try {
		    iteratio = 0;

		    targetUnit = itemTypes[currentUnit];
		    continueLoop2 = true;
		    if(unitState[currentUnit] == 3) {
			unitState[currentUnit] = 100;
			itemCount[currentUnit] = 0;
		    }
		    // Item types above 74 are not treated as unit indices. The unit drops back to state 1
		    // with no target.
		    if(targetUnit > 74) {
			targetUnit = 0;
			unitState[currentUnit] = 1;

			return;
		    }
		    // itemCount acts as a 0/1 flag for whether the target is blockedBuildingId. A change
		    // in either direction forces a re-plan.
		    if(blockedBuildingId == targetUnit && itemCount[currentUnit] == 0) {
			itemCount[currentUnit] = 1;
			unitState[currentUnit] = 100;
		    } else if(blockedBuildingId != targetUnit && itemCount[currentUnit] == 1) {
			itemCount[currentUnit] = 0;
			unitState[currentUnit] = 100;
		    }
		    // target out of range or gone: give up on it
		    if(unitX[targetUnit] < unitX[currentUnit] - rangeTable[unitKind[currentUnit]] || unitX[targetUnit] > unitX[currentUnit] + rangeTable[unitKind[currentUnit]] || bombTimer[targetUnit] <= 0) {
			// repeatLoop tells the caller to run again. The state becomes 1 when codes is nonzero,
			// otherwise 126.
			if(codes[currentUnit] != 0)
			    unitState[currentUnit] = 1;
			else
			    unitState[currentUnit] = 126;
			repeatLoop = true;
			return;
		    }
		    // Each pass may set unitState back to 100 and clear continueLoop2, which re-plans
		    // within the same call. iteratio caps this at four passes.
		    do {
			if(unitState[currentUnit] == 100) {
			    actionTarget = targetUnit;
			    chooseAttackMode();
			    itemState[currentUnit] = attackMode;
			    pathLength[currentUnit] = 0;
			    pathIndex[currentUnit] = 0;
			    // Mode 4 tries the cell in this unit's column on the target's row. If that cell is
			    // taken or has no clear line, it falls back to mode 2.
			    if(itemState[currentUnit] == 4) {
				cellX = unitX[currentUnit];
				cellY = unitY[targetUnit];
				canOccupy();
				if(cellFree) {
				    fromX = cellX;
				    fromY = cellY;
				    loadAmount = unitX[targetUnit];
				    loadType = unitY[targetUnit];
				    isPathClear2();
				    if(hasPlaced) {
					bulletVy[currentUnit] = (short)cellX;
					bufferC[currentUnit] = (byte)cellY;
					bulletDamage[currentUnit] = unitX[targetUnit];
					itemX[currentUnit] = unitY[targetUnit];
					unitState[currentUnit] = 102;
				    }
				}
				if(unitState[currentUnit] == 100) {
				    itemState[currentUnit] = 2;
				}
			    }
			    if(itemState[currentUnit] == 2) {
				if(unitState[targetUnit] >= 100) {
				    fromX = unitX[currentUnit];
				    fromY = unitY[currentUnit];
				    loadAmount = unitX[targetUnit];
				    loadType = unitY[targetUnit];
				    // A straight line is only tested when the unit already shares a column or row
				    // with the target.
				    if(fromX == loadAmount || fromY == loadType) {
					isPathClear2();
					if(hasPlaced) {
					    bulletVy[currentUnit] = unitX[currentUnit];
					    bufferC[currentUnit] = unitY[currentUnit];
					    bulletDamage[currentUnit] = unitX[targetUnit];
					    itemX[currentUnit] = unitY[targetUnit];
					    unitState[currentUnit] = 109;
					}
				    }
				}
				if(unitState[currentUnit] == 100) {
				    if(unitAction[targetUnit] == 2) {
					bulletDamage[currentUnit] = unitX[targetUnit];
					itemX[currentUnit] = unitY[targetUnit];
					// Coin flip: the low four bits give 0 to 15, and odd values pass, so the odds
					// are 8 in 16.
					if((rng.nextInt() & 0xf) % 2 == 1) {
					    // Aim halfway to the target row. Rows 2 and 7 give 5 / 2 = 2, so the cell
					    // is row 4. Division truncates toward zero, so -5 / 2 is -2.
					    deltaX3 = unitY[targetUnit] - unitY[currentUnit];
					    cellX = unitX[currentUnit];
					    cellY = unitY[currentUnit] + deltaX3 / 2;
					    // Row 0 is excluded here, while scanDirections accepts it.
					    if(cellY > 0 && cellY < mapRows) {
						canOccupy();
						if(cellFree) {
						    bulletVy[currentUnit] = (short)cellX;
						    bufferC[currentUnit] = (byte)cellY;
						    unitState[currentUnit] = 102;
						}
					    }
					}
					if(unitState[currentUnit] == 100) {
					    bulletVy[currentUnit] = unitX[currentUnit];
					    bufferC[currentUnit] = unitY[currentUnit];
					    unitState[currentUnit] = 110;
					}
				    } else {
					fromX2 = unitX[currentUnit];
					fromY2 = unitY[currentUnit];
					buildingMaxHpCopy = unitX[targetUnit];
					buildingSizeCopy = unitY[targetUnit];
					moveType = direction2[targetUnit];
					scanDirections();
					if(actionSucceeded) {
					    bulletDamage[currentUnit] = unitX[targetUnit];
					    itemX[currentUnit] = unitY[targetUnit];
					    unitState[currentUnit] = 103;
					} else {
					    unitAction[currentUnit] = 10;
					}
				    }
				}
			    } else if(itemState[currentUnit] == 1) {
				// Mode 1 needs the same waypoint to be both free and in clear line of the target,
				// otherwise it falls back to mode 3.
				bulletVy[currentUnit] = unitX[currentUnit];
				bufferC[currentUnit] = unitY[targetUnit];
				bulletDamage[currentUnit] = unitX[targetUnit];
				itemX[currentUnit] = unitY[targetUnit];
				cellX = bulletVy[currentUnit];
				cellY = bufferC[currentUnit];
				canOccupy();
				fromX = bulletVy[currentUnit];
				fromY = bufferC[currentUnit];
				loadAmount = unitX[targetUnit];
				loadType = unitY[targetUnit];
				isPathClear2();
				if(!cellFree || !hasPlaced)
				    itemState[currentUnit] = 3;
				else
				    unitState[currentUnit] = 104;
			    }
			    if(itemState[currentUnit] == 3) {
				if(unitAction[targetUnit] == 2) {
				    bulletVy[currentUnit] = unitX[targetUnit];
				    bufferC[currentUnit] = unitY[targetUnit];
				    bulletDamage[currentUnit] = unitX[targetUnit];
				    itemX[currentUnit] = unitY[targetUnit];
				    unitState[currentUnit] = 113;
				} else {
				    fromX2 = unitX[currentUnit];
				    fromY2 = unitY[currentUnit];
				    buildingMaxHpCopy = unitX[targetUnit];
				    buildingSizeCopy = unitY[targetUnit];
				    moveType = direction2[targetUnit];
				    scanDirections();
				    if(actionSucceeded) {
					bulletDamage[currentUnit] = unitX[targetUnit];
					itemX[currentUnit] = unitY[targetUnit];
					unitState[currentUnit] = 106;
				    } else {
					unitAction[currentUnit] = 10;
				    }
				}
			    }
			}
			// This is reset on every pass, so only a branch below that clears it can cause another
			// pass.
			continueLoop2 = true;
			bumpBack = 0;
			// states 101..107: moving towards the chosen cell
			if(unitState[currentUnit] >= 101 && unitState[currentUnit] <= 107) {
			    if(unitState[currentUnit] == 102) {
				if(unitX[currentUnit] == bulletVy[currentUnit] && unitY[currentUnit] == bufferC[currentUnit])
				    unitState[currentUnit] = 110;
				else {
				    hasDest = true;
				    planMove();
				}
			    }
			    if(unitState[currentUnit] == 103) {
				// The recorded aim point is compared with the target's current cell, and a moved
				// target forces a re-plan. State 104 compares only the row.
				if(bulletDamage[currentUnit] != unitX[targetUnit] || itemX[currentUnit] != unitY[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				if(unitX[currentUnit] == bulletVy[currentUnit] && unitY[currentUnit] == bufferC[currentUnit])
				    unitState[currentUnit] = 111;
				else {
				    hasDest = true;
				    planMove();
				}
			    }
			    if(unitState[currentUnit] == 104) {
				if(itemX[currentUnit] != unitY[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				if(unitX[currentUnit] == bulletVy[currentUnit] && unitY[currentUnit] == bufferC[currentUnit])
				    unitState[currentUnit] = 112;
				else {
				    hasDest = true;
				    planMove();
				}
			    }
			    if(unitState[currentUnit] == 105) {
				costFromX = unitX[currentUnit];
				costFromY = unitY[currentUnit];
				costToX = bulletVy[currentUnit];
				costToY = bufferC[currentUnit];
				manhattanDistance();
				prevDist = distance;
				costFromX = unitX[currentUnit];
				costFromY = unitY[currentUnit];
				costToX = unitX[targetUnit];
				costToY = unitY[targetUnit];
				manhattanDistance();
				// Keep heading for the waypoint while it is no farther than the target and not yet
				// reached. Otherwise chase the target directly in state 113.
				if(prevDist <= distance && (unitX[currentUnit] != bulletVy[currentUnit] || unitY[currentUnit] != bufferC[currentUnit])) {
				    hasDest = true;
				    planMove();
				} else {
				    unitState[currentUnit] = 113;
				    bulletVy[currentUnit] = unitX[targetUnit];
				    bufferC[currentUnit] = unitY[targetUnit];
				}
			    }
			    if(unitState[currentUnit] == 106) {
				cellX = bulletVy[currentUnit];
				cellY = bufferC[currentUnit];
				canOccupy();
				if(unitX[currentUnit] == bulletVy[currentUnit] && unitY[currentUnit] == bufferC[currentUnit])
				    unitState[currentUnit] = 111;
				else if(cellFree) {
				    hasDest = true;
				    planMove();
				} else
				if((rng.nextInt() & 0xf) % 2 == 1)
				    unitAction[currentUnit] = 10;
				else {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
			    }
			}
			// states 108..114: in position, keep facing the target
			if(unitState[currentUnit] >= 108 && unitState[currentUnit] <= 114) {
			    if(unitState[currentUnit] == 109 || unitState[currentUnit] == 110) {
				// Odd facings 1, 3, 5 and 7 map to groups 0 to 3, each owning four entries of
				// directionTable. For example, facing 5 gives group 2 and reads entries 8 to 11.
				dirGroup = (byte)((direction2[currentUnit] - 1) / 2);
				dirIndex = 0;
				do {
				    if(dirIndex >= 4)
					break;
				    canAttackBuildings = true;
				    dirOffset = directionTable[dirGroup * 4 + dirIndex];
				    scanForTarget();
				    if(dirResult != -1) {
					// Finding a different unit on the scan switches targets and forces a re-plan.
					if(targetUnit != dirResult) {
					    unitState[currentUnit] = 100;
					    continueLoop2 = false;
					}
					targetUnit = dirResult;
					break;
				    }
				    dirIndex++;
				} while(true);
			    }
			    if(unitState[currentUnit] == 109) {
				// Re-plan when the target is behind the unit's facing, or no longer shares a row
				// or a column.
				if(directions[currentUnit] == 0 && unitX[currentUnit] > unitX[targetUnit] || directions[currentUnit] == 1 && unitX[currentUnit] < unitX[targetUnit] || unitX[targetUnit] != unitX[currentUnit] && unitY[targetUnit] != unitY[currentUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				bulletDamage[currentUnit] = unitX[targetUnit];
				itemX[currentUnit] = unitY[targetUnit];
			    }
			    if(unitState[currentUnit] == 110) {
				if(unitAction[targetUnit] >= 10 || directions[currentUnit] == 0 && unitX[currentUnit] > unitX[targetUnit] || directions[currentUnit] == 1 && unitX[currentUnit] < unitX[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				bulletDamage[currentUnit] = unitX[targetUnit];
				itemX[currentUnit] = unitY[targetUnit];
				// chooseDirection reads this and adds 2 to the vertical weight when rows differ,
				// so lining up on the target row wins.
				bumpBack = 1;
				if(itemX[currentUnit] != unitY[currentUnit]) {
				    fromX = unitX[currentUnit];
				    fromY = unitY[currentUnit];
				    loadAmount = bulletDamage[currentUnit];
				    loadType = unitY[currentUnit];
				    checkLineBlocked();
				    if(enemyBlocks) {
					cellX = unitX[currentUnit];
					cellY = unitY[targetUnit];
					canOccupy();
					if(cellFree) {
					    fromX = cellX;
					    fromY = cellY;
					    loadAmount = unitX[targetUnit];
					    loadType = unitY[targetUnit];
					    isPathClear2();
					    if(hasPlaced) {
						bulletVy[currentUnit] = (short)cellX;
						bufferC[currentUnit] = (byte)cellY;
						bulletDamage[currentUnit] = unitX[targetUnit];
						itemX[currentUnit] = unitY[targetUnit];
						unitState[currentUnit] = 102;
					    }
					}
				    }
				}
			    }
			    if(unitState[currentUnit] == 111) {
				fromX = unitX[currentUnit];
				fromY = unitY[currentUnit];
				loadAmount = bulletDamage[currentUnit];
				loadType = itemX[currentUnit];
				checkLineBlocked();
				if(enemyBlocks && (rng.nextInt() & 0xf) % 2 == 1) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				if(bulletDamage[currentUnit] != unitX[targetUnit] || itemX[currentUnit] != unitY[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
			    }
			    if(unitState[currentUnit] == 112) {
				if(directions[currentUnit] != directions[targetUnit] && (directions[currentUnit] == 0 && unitX[currentUnit] <= unitX[targetUnit] || directions[currentUnit] == 1 && unitX[currentUnit] >= unitX[targetUnit])) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				if(unitY[currentUnit] != unitY[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
			    }
			    if(unitState[currentUnit] == 113) {
				bulletDamage[currentUnit] = unitX[targetUnit];
				itemX[currentUnit] = unitY[targetUnit];
				if(directions[currentUnit] != directions[targetUnit] && (directions[currentUnit] == 0 && unitX[currentUnit] <= unitX[targetUnit] || directions[currentUnit] == 1 && unitX[currentUnit] >= unitX[targetUnit] || unitAction[targetUnit] >= 10)) {
				    unitState[currentUnit] = 100;
				    if((rng.nextInt() & 0xf) % 2 == 1) {
					continueLoop2 = false;
				    }
				}
				if(unitX[currentUnit] != bulletVy[currentUnit] || unitY[currentUnit] != bufferC[currentUnit]) {
				    if(unitX[currentUnit] == unitX[targetUnit] && unitX[currentUnit] != bulletVy[currentUnit] || unitY[currentUnit] == unitY[targetUnit] && unitY[currentUnit] != bufferC[currentUnit]) {
					bulletVy[currentUnit] = unitX[targetUnit];
					bufferC[currentUnit] = unitY[targetUnit];
				    }
				}
				if(unitX[targetUnit] != bulletVy[currentUnit] || unitY[targetUnit] != bufferC[currentUnit]) {
				    unitState[currentUnit] = 105;
				    if((rng.nextInt() & 0xf) % 2 == 1)
					continueLoop2 = false;
				}
			    }
			    chooseDirection();
			}
			// too many re-plans in one turn: stop the unit
			if(iteratio >= 4) {
			    System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ МЕГАЗАВИСОН - DR  " + currentUnit + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			    unitAction[currentUnit] = 10;
			    // Half the time the unit also drops to state 1 and the caller is asked to run
			    // again.
			    if((rng.nextInt() & 0xf) % 2 == 1) {
				unitState[currentUnit] = 1;
				repeatLoop = true;
			    }
			    return;
			}
			iteratio++;
		    } while(!continueLoop2);
	    }
	    catch(Exception e) {
		// failures are ignored
	    }
	}

    /**
     * Moves toward the aim point (bulletDamage, itemX) along the axis with the larger normalized
     * gap. 3 is +x, 7 is -x, 1 is +y and 5 is -y.
     */
    final void chooseDirection()
    {
	scratch = unitX[currentUnit] - bulletDamage[currentUnit];
	normalizeDelta();
	moveDeltaX = scratch;
	scratch = unitY[currentUnit] - itemX[currentUnit];
	normalizeDelta();
	moveDeltaY = scratch;
	// Ties go by the target's facing: 1 or 5 favours x, and anything else favours y.
	if(moveDeltaX == moveDeltaY) {
	    switch(direction2[targetUnit]) {
		case 1:
		case 5:
		    moveDeltaX++;
		    break;

		case 3:
		case 7:
		    moveDeltaY++;
		    break;

		default:
		    moveDeltaY++;
		    break;
	    }
	}
	if(bumpBack == 1) {
	    if(unitY[currentUnit] != itemX[currentUnit]) {
		moveDeltaY++;
		moveDeltaY++;
	    }
	    bumpBack = 0;
	}
	if(moveDeltaX > moveDeltaY) {
	    if(unitX[currentUnit] < bulletDamage[currentUnit]) {
		moveStep = 3;
	    } else
	    if(unitX[currentUnit] > bulletDamage[currentUnit]) {
		moveStep = 7;
	    }
	} else
	if(moveDeltaX < moveDeltaY) {
	    if(unitY[currentUnit] < itemX[currentUnit]) {
		moveStep = 1;
	    } else
	    if(unitY[currentUnit] > itemX[currentUnit]) {
		moveStep = 5;
	    }
	}
	// turn first, then move
	if(direction2[currentUnit] != moveStep) {
	    unitAction[currentUnit] = moveStep;
	    return;
	}
	unitAction[currentUnit] = 11;
    }

    /**
     * Casts four rays from the target cell in an order set by the target's facing moveType. It
     * keeps the free cell with a clear line to the target that lies nearest the unit.
     */
    final void scanDirections()
    {
	// fromX and fromY are overwritten by the probes below, so the unit's own position must come
	// from fromX2 and fromY2.
	deltaX = buildingMaxHpCopy - fromX2;
	deltaY = buildingSizeCopy - fromY2;
	scratch = deltaX;
	normalizeDelta();
	deltaX = scratch;
	signX = deltaSign;
	// A zero sign becomes 1 so the first and third rays still point somewhere.
	if(signX == 0)
	    signX = 1;
	scratch = deltaY;
	normalizeDelta();
	deltaY = scratch;
	signY = deltaSign;
	if(signY == 0)
	    signY = 1;
	actionSucceeded = false;
	// 1000 acts as "nothing found yet" and exceeds any on-map distance.
	bestCost = 1000;

	for (loopIndex3 = 0; loopIndex3 < 4; loopIndex3++) {
	    // After two rays, a found cell ends the search, so the last two rays are only tried when
	    // the first two fail.
	    if(loopIndex3 > 1 && actionSucceeded)
		break;
	    switch(moveType) {
		case 1:
		    if(loopIndex3 == 0)
		    { stepDx = 0 - signX; stepDy = 0; }
		    else
		    if(loopIndex3 == 1)
		    { stepDx = 0; stepDy = -1; }
		    else
		    if(loopIndex3 == 2)
		    { stepDx = signX; stepDy = 0; }
		    else
		    if(loopIndex3 == 3)
		    { stepDx = 0; stepDy = 1; }
		    break;

		case 3:
		    if(loopIndex3 == 0)
		    { stepDx = 0; stepDy = 0 - signY; }
		    else
		    if(loopIndex3 == 1)
		    { stepDx = -1; stepDy = 0; }
		    else
		    if(loopIndex3 == 2)
		    { stepDx = 0; stepDy = signY; }
		    else
		    if(loopIndex3 == 3)
		    { stepDx = 1; stepDy = 0; }
		    break;

		case 5:
		    if(loopIndex3 == 0)
		    { stepDx = 0 - signX; stepDy = 0; }
		    else
		    if(loopIndex3 == 1)
		    { stepDx = 0; stepDy = 1; }
		    else
		    if(loopIndex3 == 2)
		    { stepDx = signX; stepDy = 0; }
		    else
		    if(loopIndex3 == 3)
		    { stepDx = 0; stepDy = -1; }
		    break;

		case 7:
		    if(loopIndex3 == 0)
		    { stepDx = 0; stepDy = 0 - signY; }
		    else
		    if(loopIndex3 == 1)
		    { stepDx = 1; stepDy = 0; }
		    else
		    if(loopIndex3 == 2)
		    { stepDx = 0; stepDy = signY; }
		    else
		    if(loopIndex3 == 3)
		    { stepDx = -1; stepDy = 0; }
		    break;

		default:
		    // An unknown facing skips every ray, leaving actionSucceeded false.
		    continue;
	    }
	    probeX = buildingMaxHpCopy;
	    probeY = buildingSizeCopy;

	    // Each ray is as long as the unit's range. Only rows are bounds-checked, not x.
	    for(stepIndex2 = 0; stepIndex2 < rangeTable[unitKind[currentUnit]]; stepIndex2++) {
		probeX += stepDx;
		probeY += stepDy;
		if(probeY >= 0 && probeY < mapRows) {
		    cellX = probeX;
		    cellY = probeY;
		    canOccupy();
		    if(cellFree) {
			fromX = probeX;
			fromY = probeY;
			loadAmount = buildingMaxHpCopy;
			loadType = buildingSizeCopy;
			isPathClear2();
			if(hasPlaced) {
			    costFromX = probeX;
			    costFromY = probeY;
			    costToX = fromX2;
			    costToY = fromY2;
			    manhattanDistance();
			    if(distance < bestCost) {
				bestCost = distance;
				bulletVy[currentUnit] = (short)probeX;
				bufferC[currentUnit] = (byte)probeY;
				actionSucceeded = true;
			    }
			}
		    }
		}
	    }
	}

    }

    /**
     * Picks a cell two steps off one of the offset points around the target. It keeps the one
     * nearest the unit and records the offset point as the aim.
     */
    final void scanAroundBase()
    {
	deltaX = buildingMaxHpCopy - fromX2;
	deltaY = buildingSizeCopy - fromY2;
	actionSucceeded = false;
	bestCost = 1000;
	if(directions[currentUnit] == 0) {
	    loopIndex3 = 0;
	    moveType = 1;
	} else {
	    loopIndex3 = 14;
	    moveType = -1;
	}
	// Here (nextInt & 0xf) % 3 == 0 holds for 0, 3, 6, 9, 12 and 15, which is 6 in 16. Near the
	// target row this sometimes starts the walk mid-table.
	if(deltaY < 2 && (rng.nextInt() & 0xf) % 3 == 0)
	    if(directions[currentUnit] == 0) {
		loopIndex3 = 5;
		moveType = 1;
	    } else {
		loopIndex3 = 9;
		moveType = -1;
	    }
	scanSteps = 8;

	for(stepIndex2 = 0; stepIndex2 < scanSteps; stepIndex2++) {
	    // Facing 0 walks slots 0 to 7 and skips slot 0. Any other facing walks 14 down to 7. A mid
	    // start gives 5 to 12 or 9 down to 2.
	    actionsFrame = loopIndex3 + stepIndex2 * moveType;
	    if(actionsFrame > 0 && actionsFrame < 15) {
		probeX = buildingMaxHpCopy;
		probeY = buildingSizeCopy;
		probeX += offsetX[damageLevel][actionsFrame];
		probeY += offsetY[damageLevel][actionsFrame];
		// Slots 1 to 4 push the cell 2 left, slots 5 to 9 push it 2 down the rows, and slots 10 to
		// 14 push it 2 right of the offset point.
		if(actionsFrame < 5) {
		    stepDx = -2;
		    stepDy = 0;
		} else
		if(actionsFrame >= 5 && actionsFrame < 10) {
		    stepDx = 0;
		    stepDy = 2;
		} else
		if(actionsFrame >= 10) {
		    stepDx = 2;
		    stepDy = 0;
		}
		cellX = probeX + stepDx;
		cellY = probeY + stepDy;
		if(cellY >= 0 && cellY < mapRows) {
		    canOccupy();
		    // the unit's own cell counts as free
		    if(cellX == unitX[currentUnit] && cellY == unitY[currentUnit])
			cellFree = true;
		    if(cellFree) {
			fromX = cellX;
			fromY = cellY;
			loadAmount = probeX;
			loadType = probeY;
			isPathClear2();
			if(hasPlaced) {
			    costFromX = unitX[currentUnit];
			    costFromY = unitY[currentUnit];
			    costToX = cellX;
			    costToY = cellY;
			    manhattanDistance();
			    if(distance < bestCost) {
				bestCost = distance;
				bulletVy[currentUnit] = (short)cellX;
				bufferC[currentUnit] = (byte)cellY;
				bulletDamage[currentUnit] = (short)probeX;
				itemX[currentUnit] = (byte)probeY;
				actionSucceeded = true;
			    }
			}
		    }
		}
	    }
	}

    }

    /**
     * Adds the x and y gaps, each passed through normalizeDelta, into distance.
     */
    final void manhattanDistance()
    {
	scratch = costToX - costFromX;
	normalizeDelta();
	distance = scratch;
	scratch = costToY - costFromY;
	normalizeDelta();
	distance += scratch;
    }

}
