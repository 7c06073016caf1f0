import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
	
	boolean allUnlocked= false;
	boolean fullRepaint= false;
	boolean autoPlay= false;	 // when set, the AI also plays side 1
	boolean paused = false;
	int frameTick= 0;           // current game tick
	int tickCount= 0;
	int cursorRow;       // tick at which the AI acts next
	short frameDelay2; // frame delay in milliseconds
	boolean boostMode= false;
	boolean downPressed= false;
	boolean autoRepair= false;
	boolean confirmHeld= false;
	boolean backPressed= false;
	byte activeSide= 0;             // side the current action is for (1 or 2)
	byte aiPhase= 2;    // side the AI moves for next
	byte budget[] = new byte[]{44, 22, 11, 0, 0, 0, 0, 0, 0, 0};	// side 1: 0-2 are spent on robots, 6 must be positive to build, 7 counts robots
	byte enemyRobotCounts[] = new byte[]{64, 32, 11, 0, 0, 0, 0, 0, 0, 0};	// the same for side 2
	short aiBestX;
	byte aiBestY;
	short targetX2;
	byte cursorY;
	boolean dirty= false;
	boolean gameOver= false;
	boolean active;  //general var. Used for several non connected things.
	short clipX2, clipY2, clipWidth;
	int drawX;
	int bestDistance;
	short levelWidth= 610;
	int bottomY;
	short playerCol= 11;
	byte[][] tileMap;	// indexed [row][column]; also holds the codes of the units standing on it
	Random rng= new Random(123456L);

	short playerX, cursorY2;

	short threshold= 40;
	byte currentUnit;

	//Units:
	short unitX[];	// a slot is free while its x is 0
	byte[] unitY;
	byte[] slotFlags;
	byte[] costTable;
	byte[] actionState;
	int[] nextActionTick;
	byte[] direction2;
	byte[] directions;
	byte[] pathLength;
	byte[] pathIndex;
	byte[] offsets2;
	byte[] spriteRange;
	byte[] codes;
	byte[] unitState;
	byte[] bufferA, bufferB, unitAction, bufferC, bufferD;
	byte[] itemX;
	byte[] bubbleType,
		  bubbleX, bubbleY, bombTimer, bubbleFrame, choiceIndex;


	final short[][] frameStrides;
	final byte
	[][] levelBonus,
			costs;
	final String
	[][] labelTable;
	boolean dirty2;
	final short[] headerX;
	final short[] headerY;
	byte[] placementCost;

	final short[] enemyCol;
	final short[] buildingMaxHp;
	
	final byte[] buildingSize;
	final byte[] buildingClass;
	final byte[] baseIndex;	// a 0 entry ends the building list
	byte explosionTimer;
	byte baseCode;
	boolean canMove;
	short charIndex;
	int loopIndex;
	int colIndex;
	short days;
	short kindValue, col;
	byte bestIndex, aiStep;
	byte colorNormal;
	String message;
	int msgX;
	int msgY;
	int msgLeft;
	int msgStart;
	int textLength;
	int anchorX;
	int anchorY;
	byte currentColor;
	boolean msgWrap;
	boolean msgPaused;
	byte fontSize;
	Graphics graphics;
	
	// lets the user switch between two choices; returns true only if the second one is confirmed
	final boolean awaitConfirmKey() {
		try {
			aiStep= 0;
			while (true) {
				renderFrame();
				if (!boostMode && !downPressed) {
				
					// Back, or confirm while the first choice is selected, returns false. The
					// confirm flags are cleared so a held key does not count again.
					if ((!autoRepair && !confirmHeld || aiStep != 0) && !backPressed) {
						if ((autoRepair || confirmHeld) && aiStep == 1) {
							autoRepair= false;
							confirmHeld= false;
							return true;
						}
					} else {
						autoRepair= false;
						confirmHeld= false;
						backPressed= false;
						return false;
					}
				} else {   // switch to the other choice
					boostMode= false;
					downPressed= false;
					if (aiStep == 0)
					aiStep= 1;
					else
					aiStep= 0;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	// creates a robot for the active side from the template kept in slot 30; returns whether it was created
	final boolean placeRobot() {
		try {
			dirty2= true;
			// Slot 30 (2 * 15) lies past both sides' 15 slots and holds the template of the robot
			// to build, so copying from it never touches a live unit.
			charIndex= (short)(2 * 15);
			canMove= false;
			// A unit on the map is stored as a positive code, so any positive tile means the spawn
			// point is occupied and nothing is built.
			if (tileMap[unitY[charIndex]][unitX[charIndex]] > 0)// the spawn tile is taken
				return canMove;
			// Side 1 owns slots 0-14 and side 2 owns slots 15-29. The first slot whose x is 0 gets
			// the robot.
			currentUnit=(byte)(15 * (activeSide - 1)); 
			while (currentUnit < (byte)(15 * activeSide)) {          // each side owns 15 unit slots
				if (unitX[currentUnit] != 0) {
					currentUnit++;
					continue;
				}
				canMove= true;
				unitX[currentUnit]= unitX[charIndex];
				unitY[currentUnit]= unitY[charIndex];
				// The first action is delayed by 0 to 3 ticks: & 7 gives 0..7, and % 4 folds that
				// to 0..3.
				nextActionTick[currentUnit]= frameTick + (rng.nextInt() & 7) % 4;
				direction2[currentUnit]= 1;
				directions[currentUnit]= directions[charIndex];
				actionState[currentUnit]= 0;
				bufferA[currentUnit]= 0;
				codes[currentUnit]= codes[charIndex];
				unitState[currentUnit]=unitState[charIndex];
				unitAction[currentUnit]=10;
				offsets2[currentUnit]= offsets2[charIndex];
				// Slot n is written to the map as n + 45, which keeps unit codes positive and
				// apart from the negative building codes.
				tileMap[unitY[currentUnit]][unitX[currentUnit]] = (byte)(currentUnit +3 * 15);
				spriteRange[currentUnit]= 0;
				bufferB[currentUnit]= 0;
				bubbleType[currentUnit]= bubbleType[charIndex];
				bubbleX[currentUnit]= bubbleX[charIndex];
				bubbleY[currentUnit]= bubbleY[charIndex];
				// The three part choices index consecutive blocks of frameStrides rows: bubbleY
				// rows first, then bubbleX rows, then bubbleType rows. The column is direction2 -
				// 1, which is 0 here.
				costTable[currentUnit] = (byte)(frameStrides[bubbleY[currentUnit]][direction2[currentUnit]-1] +
						frameStrides[bubbleX[currentUnit] + labelTable[2].length][direction2[currentUnit]-1] +
						frameStrides[bubbleType[currentUnit] + labelTable[2].length + labelTable[1].length][direction2[currentUnit]-1] - 5);
				colIndex = 0;
				if (bubbleX[currentUnit] == 3)
					colIndex = 2;
				else if (bubbleX[currentUnit] == 2)
					colIndex = 1;
				// For example, bubbleY 2 with bubbleX 3 gives 2 + 2 - 2 = 2.
				slotFlags[currentUnit] =(byte)( 2 + bubbleY[currentUnit] - colIndex);
				// A template value of 100, set by tryPlaceUnit, means the new robot uses its own
				// slot number.
				if (choiceIndex[charIndex] == 100)
					choiceIndex[currentUnit] = currentUnit;
				else
					choiceIndex[currentUnit] = choiceIndex[charIndex];
				pathLength[currentUnit] = 0;
				pathIndex[currentUnit] = 0;
				loopIndex = levelBonus[0][bubbleType[currentUnit]] + levelBonus[1][bubbleX[currentUnit]] + levelBonus[2][bubbleY[currentUnit]];
				bombTimer[currentUnit] = (byte)loopIndex;
				bubbleFrame[currentUnit] = bombTimer[currentUnit];
				if (unitX[currentUnit] - playerCol == playerX && unitY[currentUnit] == cursorY2 && threshold < costTable[currentUnit])
					threshold = 50;
				break;
			}

			if (canMove) {
				if (activeSide == 1)
				budget[7]++;
				else
				enemyRobotCounts[7]++;
				explosionTimer = 1;
			} else {
				message = "The limit of robots is achieved!";
				fontSize = 1;
				msgX = clipX2 + 4 + clipWidth - 128;
				msgY = clipX2 + clipWidth - 4;
				msgLeft = bottomY - 11;
				msgStart = 0;
				textLength = message.length();
				msgWrap = false;
				anchorX = 2;
				anchorY = 1;
				currentColor = colorNormal;
				msgPaused = false;
				showMessage();
			}
		} catch (Exception e) {
			return false;
		}
		return canMove;
	}
	
	final void sleepFrame() {
		try {
			Thread.sleep(frameDelay2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// AI turn: picks a spawn point and robot settings for a side and tries to build the robot
	final void chooseRobotMove() {
		try {
			// cursorRow holds the tick of the next AI turn, so the AI does nothing before then.
			if (cursorRow <= frameTick) {
				if (aiPhase == 2) {
					// cursorRow is not moved on this return, so side 2 tries again on every call
					// until resource 6 becomes positive.
					if (enemyRobotCounts[6] <= 0)
						return;
					currentUnit = (byte) (2 * 15);
					activeSide = 2;
					directions[currentUnit] = 1;
					if (budget[7] > enemyRobotCounts[7])
					codes[currentUnit] = 31;
					else
					codes[currentUnit] = 11;
					// Code 31 is only chosen while resources 3 and 4 are both at least 1.
					if (enemyRobotCounts[3] < 1 || enemyRobotCounts[4] < 1)
					codes[currentUnit] = 11;
					drawX = 0;
					canMove = false;
					loopIndex = 1;
					while (baseIndex[loopIndex] != 0) {
						// leftmost free spawn point of side 2
						if (buildingClass[loopIndex] == -12 && tileMap[buildingSize[loopIndex]][buildingMaxHp[loopIndex]] == -12) {
							if (!canMove) {
								targetX2 = buildingMaxHp[loopIndex];
								cursorY = buildingSize[loopIndex];
								drawX = targetX2;
								canMove = true;
								bestIndex = (byte) loopIndex;
							} else if (buildingMaxHp[loopIndex] < targetX2) {
								System.out.println(new StringBuffer().append("true b_cx[a]=").append(buildingMaxHp[loopIndex]).append("\tb_cy[a]=").append(buildingSize[loopIndex]).toString());
								targetX2 = buildingMaxHp[loopIndex];
								cursorY = buildingSize[loopIndex];
								drawX = targetX2;
								bestIndex = (byte) loopIndex;
							}
						}
						// gameOver flips on every side-2 turn, so this early stop only applies on
						// every other turn.
						if (canMove && !gameOver && buildingMaxHp[loopIndex] > drawX && buildingClass[loopIndex] != -12 && buildingClass[loopIndex] != -7 && buildingClass[loopIndex] != -8 && buildingClass[loopIndex] != -9 && drawX > 0) {
							directions[currentUnit] = 0;
							codes[currentUnit] = 11;
							break;
						}
						loopIndex++;
					}
					// react to units of side 1 beyond the chosen spawn point
					loopIndex = 0;
					while (loopIndex < 15) {
						if (unitX[loopIndex] > targetX2 && unitX[loopIndex] != 0) {
							// 2 of the 16 masked values give 1 after % 8, so this branch fires
							// about 1 time in 8.
							if ((rng.nextInt() & 15) % 8 == 1) {
								directions[currentUnit] = 0;
								codes[currentUnit] = 31;
								break;
							}
							drawX = unitX[loopIndex];
							bestDistance = levelWidth;
							loopIndex = 0;
							while (loopIndex < 100) {
								if (buildingClass[loopIndex] == -12 &&
								enemyCol[loopIndex] > drawX &&
								enemyCol[loopIndex] < bestDistance) {
									bestDistance = enemyCol[loopIndex];
									days =(short)  loopIndex;
								}
								loopIndex++;
							}
							if (bestDistance != levelWidth) {
								targetX2 = buildingMaxHp[days];
								cursorY = buildingSize[days];
								directions[currentUnit] = 1;
								codes[currentUnit] = 31;
								bestIndex = (byte) loopIndex;
								break;
							}
						}
						loopIndex++;
					}
					unitX[currentUnit] = targetX2;
					unitY[currentUnit] = cursorY;
					unitState[currentUnit] = 1;
					offsets2[currentUnit] = -12;
					// A robot is built only if the side has fewer than 15 robots, resource 6 is
					// positive and a free spawn point was found.
					if (enemyRobotCounts[7] < 15 && enemyRobotCounts[6] > 0 && canMove) {
						tryPlaceUnit();
					}
					gameOver = !gameOver;
					// Without autoPlay, aiPhase stays 2 and the AI only ever plays side 2.
					if (autoPlay) {
						aiPhase = 1;
					}
				} else if (aiPhase == 1) {
					
					currentUnit = (byte) (2 * 15);
					activeSide = 1;
					directions[currentUnit] = 0;
					if (enemyRobotCounts[7] > budget[7])
					codes[currentUnit] = 31;
					else
					codes[currentUnit] = 11;
					if (budget[3] < 1 || budget[4] < 1)
					codes[currentUnit] = 11;
					// The search starts from the previous best x, so the early stop below compares
					// against it until a better point is found.
					drawX = aiBestX;
					canMove = false;
					loopIndex = 1;
					while (baseIndex[loopIndex] != 0) {
						// rightmost free spawn point of side 1
						if (buildingClass[loopIndex] == -10 && tileMap[buildingSize[loopIndex]][buildingMaxHp[loopIndex]] == -10) {
							if (!canMove) {
								aiBestX = buildingMaxHp[loopIndex];
								aiBestY = buildingSize[loopIndex];
								canMove = true;
								bestIndex = (byte) loopIndex;
							} else if (buildingMaxHp[loopIndex] > aiBestX) {
								aiBestX = buildingMaxHp[loopIndex];
								aiBestY = buildingSize[loopIndex];
								drawX = aiBestX;
								bestIndex = (byte) loopIndex;
							}
						}
						if (canMove && !dirty && buildingMaxHp[loopIndex] < drawX && buildingClass[loopIndex] != -10 && buildingClass[loopIndex] != -1 && buildingClass[loopIndex] != -2 && buildingClass[loopIndex] != -3) {
							directions[currentUnit] = 1; 
							codes[currentUnit] = 11;
							break;
						}
						loopIndex++;
					}
					// units of side 2 behind the chosen spawn point
					loopIndex = 0;
					while (loopIndex < 15) {
						// Side 2 units are in slots 15-29.
						if (unitX[loopIndex + 15] < aiBestX && unitX[loopIndex + 15] != 0 && !dirty) {
								directions[currentUnit] = 1;
								codes[currentUnit] = 31;
								break;
						}
						loopIndex++;
					}
					unitX[currentUnit] = aiBestX;
					unitY[currentUnit] = aiBestY;
					unitState[currentUnit] = 1;
					offsets2[currentUnit] = -10;
					if (budget[7] < 15 && budget[6] > 0 && canMove) {
						tryPlaceUnit();
					}
					// dirty flips on every side-1 turn, so the checks that depend on it alternate.
					dirty = !dirty;
					aiPhase = 2;
				}
				if (autoPlay) {
					loopIndex = 200;
				} else {
					loopIndex = 300;
				}
				// A positive mask keeps the delay from going negative. The masked value only has
				// bits of 200 or 300, so the next turn comes 50 to 250 or 50 to 350 ticks later,
				// and not evenly spread.
				cursorRow = frameTick + (rng.nextInt() & loopIndex) + 50;
			}
		} catch (Exception e) {
		}
	}
	
	// picks random robot parts, lowers them until the active side can pay, then builds the robot
	final void tryPlaceUnit() {
		try {
			// (x & 15) % 3 gives 0 for 6 of the 16 values and 1 or 2 for 5 each.
			bubbleType[currentUnit] = (byte)((rng.nextInt() & 15) % 3);
			bubbleX[currentUnit] = (byte)((rng.nextInt() & 15) % 4);
			bubbleY[currentUnit] = (byte)((rng.nextInt() & 15) % 3);
			choiceIndex[currentUnit] = 100;
			active = false;
			while (!active) {
				loopIndex = 0;
				while (loopIndex < 3) {
					// The sums are reset on each pass, so a free build by the rule below pays
					// nothing.
					placementCost[loopIndex] = 0;
					loopIndex++;
				}
				// After tick 3600, side 2 with exactly 1 in resource 6 builds without the price
				// check.
				if (activeSide == 2 && enemyRobotCounts[6] == 1 && frameTick > 3600) {
					active = true;
					break;
				}
				colIndex = 0;
				while (colIndex < labelTable.length) {
					if (colIndex == 0)
						kindValue = (short)(bubbleY[currentUnit]);
					else if (colIndex == 1)
						kindValue = (short)(bubbleX[currentUnit]);
					else if (colIndex == 2)
						kindValue = (short)(bubbleType[currentUnit]);
					col = 0;
					while (col <= 2) {
						// Each cost figure is drawn as it is added to the total.
						message = Integer.toString(costs[2 - colIndex][kindValue * 3 + col]);
						msgX = clipX2 + headerX[col + 4];
						msgLeft = clipY2 + headerY[2 - colIndex + 5];
						drawFrame(graphics);
						placementCost[col] += costs[2 - colIndex][kindValue * 3 + col]; // total cost per resource
						col++;
					}
					colIndex++;
				}
				col = 0;
				while (col <= 2) { // check that the active side can pay every resource
					if (activeSide == 1) {
						if (budget[col] < placementCost[col]) {
							active = false;
							break;
						}
						active = true;
					} else if (activeSide == 2) {
						if (enemyRobotCounts[col] < placementCost[col]) {
							active = false;
							break;
						}
						active = true;
					}
					col++;
				}
				// bubbleY is lowered first, then bubbleType. bubbleX is never lowered, and the
				// loop gives up once both are 0.
				if (!active) {// try cheaper parts
					if (bubbleY[currentUnit] > 0)
						bubbleY[currentUnit]--;
					else if (bubbleType[currentUnit] > 0)
						bubbleType[currentUnit]--;
					else
						break;
				}
			}
			if (active) {
				col = 0;
				while (col <= 2) { // pay the cost
					if (activeSide == 1) {
						budget[col] -= placementCost[col];
					} else if (activeSide == 2) {
						enemyRobotCounts[col] -= placementCost[col];
					}
					col++;
				}
				baseCode = bestIndex;
				placeRobot();
			} else {
				col = 0;
				while (col <= 2) {
					col++;
				}
			}
		} catch (Exception e) {
		}
	}
}
