import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Everything here lives in fields, including the inputs and results of helper calls. A caller sets
 * fields such as cellX and cellY, calls a method like canOccupy, and then reads a result field
 * such as cellFree. That means no call may change a field its caller still needs to read
 * afterwards.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   Wasteland game;
   boolean paused = false;
   boolean started = false;
   int frameTick = 0;
   int cameraY2 = 0;
   int baseSpeed = 60;
   int cursorRow;
   int cursorCol;
   boolean confirmHeld = false;
   boolean backPressed = false;
   boolean anyKeyHeld = false;
   boolean isDead = false;
   boolean soundOn = false;
   boolean vibrateOn = false;
   boolean menuShown;
   boolean redrawPending = false;
   short levelWidth = 610;
   static short mapRows = 9;
   byte[][] itemMap;
   byte[][] tileMap;
   /**
    * The fixed seed makes every run draw the same random sequence. Every (nextInt() & 15) % n test
    * therefore has odds out of 16: % 8 == 1 is 2/16, % 4 == 1 is 4/16, % 3 == 1 is 5/16 and % 2 ==
    * 1 is 8/16.
    */
   Random rng = new Random(123456L);
   byte blockedBuildingId;
   byte currentUnit;
   /**
    * Units are numbered 0 to 29, and 0 to 14 form the other side from 15 to 29. A unit standing on
    * the tile map shows up as tile id 45 + index, so ids 45 to 59 belong to the first side and 60
    * to 74 to the second.
    */
   short[] unitX;
   byte[] unitY;
   byte[] direction2;
   byte[] directions;
   byte[] pathLength;
   byte[] pathIndex;
   short[][] pathX2;
   byte[][] pathY2;
   byte[] spriteRange;
   short[] spriteYs;
   byte[] spriteVx;
   byte[] spriteH;
   int[] spriteWeights;
   byte[] itemTypes;
   byte[] codes;
   byte[] unitState;
   byte[] bufferB;
   byte[] unitAction;
   short[] bulletVy;
   byte[] bufferC;
   short[] bulletDamage;
   byte[] itemX;
   byte[] bubbleType;
   byte[] unitRank;
   byte[] bombTimer;
   byte[] itemSprites;
   short[] itemScores;
   byte[] pathX;
   final byte[] attackCooldown;
   final short[] buildingMaxHp;
   final byte[] buildingSize;
   final byte[] buildingClass;
   final short[] buildingHealth;
   final byte[] rangeTable;
   boolean found;
   boolean hasDest;
   int cellX;
   int cellY;
   boolean cellFree;
   int scanIndex;
   int chosenX;
   int chosenY;
   boolean repeatLoop;
   byte commandType;
   byte targetTileId;
   byte savedTeam;
   boolean pathFound;
   boolean hasEnemyNear;
   byte loopCount;
   byte nextStateHint;
   boolean hasMoveTarget;
   byte attackMode;
   byte actionTarget;
   int deltaX;
   int sourceX;
   int sourceY;
   int targetX;
   int targetY;
   byte dirDx;
   byte dirDy;
   byte stepIndex;
   byte tileId;
   byte tileKind;
   byte dirOffset;
   byte dirResult;
   int scanX;
   int scanY;
   boolean foundTarget;
   boolean canAttackBuildings;
   int distanceDelta;
   boolean isClear;
   int startX;
   int searchRow;
   boolean columnFree;
   int tileX;
   int tileY;
   int targetIndex;
   int tileValue2;
   int buildingIndex;
   byte buildingId;
   byte attemptCount;
   byte nextTileId;
   byte buildingClassValue;
   boolean continueLoop;
   boolean skipBuilding;
   int clearFlag;
   int fromX2;
   int fromY2;
   int buildingMaxHpCopy;
   int buildingSizeCopy;
   boolean actionSucceeded;
   byte damageLevel;
   int fromX;
   int fromY;
   int loadAmount;
   int loadType;
   boolean hasPlaced;
   boolean enemyBlocks;

   /**
    * Only units 0 to 14 with a positive bombTimer are tested, by x distance (own x minus theirs)
    * only. The blocking window depends on both facings. For facing 1, it is -9..50 against an
    * opposite-facing unit and -40..10 against a same-facing one. For facing 0 the windows are
    * mirrored. A unit facing neither 0 nor 1 is always clear.
    */
   final void isPathClear() {
      this.isClear = true;

      for (this.scanIndex = 0; this.scanIndex < 15; this.scanIndex++) {
         if (this.bombTimer[this.scanIndex] > 0) {
            this.distanceDelta = this.unitX[this.currentUnit] - this.unitX[this.scanIndex];
            if (this.directions[this.currentUnit] == 1) {
               if (this.directions[this.currentUnit] != this.directions[this.scanIndex]) {
                  if (this.distanceDelta > -9 && this.distanceDelta < 50) {
                     this.isClear = false;
                  }
               } else if (this.distanceDelta > -40 && this.distanceDelta < 10) {
                  this.isClear = false;
               }
            } else if (this.directions[this.currentUnit] == 0) {
               if (this.directions[this.currentUnit] != this.directions[this.scanIndex]) {
                  if (this.distanceDelta > -50 && this.distanceDelta < 9) {
                     this.isClear = false;
                  }
               } else if (this.distanceDelta > -9 && this.distanceDelta < 40) {
                  this.isClear = false;
               }
            }

            // The scan stops at the first unit found in range.
            if (!this.isClear) {
               return;
            }
         }
      }
   }

   final void chooseAttackMode() {
      try {
         // Mode 0 stays set unless the target has a positive bombTimer. If an array read throws,
         // the mode stays 0 too.
         this.attackMode = 0;
         this.sourceX = this.unitX[this.currentUnit];
         this.sourceY = this.unitY[this.currentUnit];
         this.targetX = this.unitX[this.actionTarget];
         this.targetY = this.unitY[this.actionTarget];
         this.deltaX = this.targetX - this.sourceX;
         if (this.bombTimer[this.actionTarget] > 0) {
            if (this.directions[this.currentUnit] == 0) {
               if (this.directions[this.currentUnit] != this.directions[this.actionTarget]) {
                  if (this.deltaX >= 0) {
                     if (this.bombTimer[this.currentUnit] < this.bombTimer[this.actionTarget]
                        && this.unitRank[this.currentUnit] - this.unitRank[this.actionTarget] <= 1
                        && this.bubbleType[this.currentUnit] - this.bubbleType[this.actionTarget] <= 1) {
                        this.attackMode = 2;
                     } else {
                        this.attackMode = 4;
                     }

                     // Unless bubbleType is 2, two independent 1-in-8 rolls can flip the choice.
                     // The second roll wins if both hit.
                     if (this.bubbleType[this.currentUnit] != 2) {
                        if ((this.rng.nextInt() & 15) % 8 == 1) {
                           this.attackMode = 4;
                        }

                        if ((this.rng.nextInt() & 15) % 8 == 2) {
                           this.attackMode = 2;
                        }
                     }
                  } else {
                     this.attackMode = 3;
                  }
               }
            } else if (this.directions[this.currentUnit] != this.directions[this.actionTarget]) {
               if (this.deltaX <= 0) {
                  if (this.bombTimer[this.currentUnit] < this.bombTimer[this.actionTarget]
                     && this.unitRank[this.currentUnit] - this.unitRank[this.actionTarget] <= 1
                     && this.bubbleType[this.currentUnit] - this.bubbleType[this.actionTarget] <= 1) {
                     this.attackMode = 2;
                  } else {
                     this.attackMode = 4;
                  }

                  if (this.bubbleType[this.currentUnit] != 2) {
                     if ((this.rng.nextInt() & 15) % 8 == 1) {
                        this.attackMode = 4;
                     }

                     if ((this.rng.nextInt() & 15) % 8 == 2) {
                        this.attackMode = 2;
                     }
                  }
               } else {
                  this.attackMode = 3;
               }
            }

            // A target facing the same way always gets mode 3, whatever was chosen above.
            if (this.directions[this.currentUnit] == this.directions[this.actionTarget]) {
               this.attackMode = 3;
            }

            // A target whose action is idle (10 or more) is never given mode 4.
            if (this.attackMode == 4 && this.unitAction[this.actionTarget] >= 10) {
               this.attackMode = 2;
            }
         }
      } catch (Exception e) {
      }
   }

   final void scanForTarget() {
      try {
         this.foundTarget = false;
         this.dirResult = -1;
         // Only offsets 1, 3, 5 and 7 set a step. Any other value reuses the step left by the
         // previous call.
         switch (this.dirOffset) {
            case 1:
               this.dirDx = 0;
               this.dirDy = 1;
               break;
            case 3:
               this.dirDx = 1;
               this.dirDy = 0;
               break;
            case 5:
               this.dirDx = 0;
               this.dirDy = -1;
               break;
            case 7:
               this.dirDx = -1;
               this.dirDy = 0;
         }

         this.scanX = this.unitX[this.currentUnit];
         this.scanY = this.unitY[this.currentUnit];

         // The ray length comes from rangeTable, indexed by the unit's bubbleType. Leaving the
         // rows ends the scan with no hit. A column outside the map throws, and the catch leaves
         // foundTarget false.
         for (this.stepIndex = 1; this.stepIndex <= this.rangeTable[this.bubbleType[this.currentUnit]]; this.stepIndex++) {
            this.scanX += this.dirDx;
            this.scanY += this.dirDy;
            if (this.scanY < 0 || this.scanY >= mapRows) {
               this.foundTarget = false;
               return;
            }

            this.tileId = this.tileMap[this.scanY][this.scanX];
            this.tileKind = this.itemMap[this.scanY][this.scanX];
            // Tiles 3 to 44 stop the ray. They count as a hit only for a unit in a state below 3
            // when the item there is 108 to 110.
            if (this.tileId >= 3 && this.tileId < 45) {
               if (this.unitState[this.currentUnit] < 3 && this.tileKind >= 108 && this.tileKind <= 110) {
                  this.foundTarget = true;
               }

               return;
            }

            // The first unit tile stops the ray. A unit on the same side blocks with no hit. An
            // enemy hits at once when canAttackBuildings is false. Otherwise the enemy hits only
            // if it is idle, and its index is returned in dirResult.
            if (this.tileId >= 45 && this.tileId <= 74) {
               if (this.currentUnit < 15 && this.tileId >= 60) {
                  if (!this.canAttackBuildings) {
                     this.foundTarget = true;
                     return;
                  }

                  if (this.unitAction[this.tileId - 45] >= 10) {
                     this.dirResult = (byte)(this.tileId - 45);
                     this.foundTarget = true;
                     return;
                  }
               }

               if (this.currentUnit >= 15 && this.tileId < 60) {
                  if (!this.canAttackBuildings) {
                     this.foundTarget = true;
                     return;
                  }

                  if (this.unitAction[this.tileId - 45] >= 10) {
                     this.dirResult = (byte)(this.tileId - 45);
                     this.foundTarget = true;
                     return;
                  }
               }

               this.foundTarget = false;
               return;
            }
         }
      } catch (Exception e) {
      }
   }

   final void updateUnit() {
      try {
         this.loopCount = 0;

         // Re-run the update while a state change asks for it, at most a few times.
         do {
            this.hasDest = false;
            this.repeatLoop = false;
            this.hasMoveTarget = false;
            this.found = false;
            this.unitAction[this.currentUnit] = 10;
            if (this.currentUnit >= 15 && this.codes[this.currentUnit] == 31 && this.bufferB[this.currentUnit] == 0) {
               this.bufferB[this.currentUnit] = 1;
            }

            // Command 2 forces a replan and makes units 0 to 14 face 0 and the rest face 1.
            if (this.commandType == 2) {
               this.unitState[this.currentUnit] = 1;
               if (this.currentUnit < 15) {
                  this.directions[this.currentUnit] = 0;
               } else {
                  this.directions[this.currentUnit] = 1;
               }
            }

            this.foundTarget = false;
            this.canAttackBuildings = false;
            this.hasEnemyNear = false;
            this.dirOffset = this.direction2[this.currentUnit];
            this.scanForTarget();
            // Fire only after the rank's cooldown has passed since the last shot. The time stamp
            // is restarted at the same moment.
            if (this.frameTick - this.spriteWeights[this.currentUnit] > this.attackCooldown[this.unitRank[this.currentUnit]] && this.foundTarget) {
               this.spriteRange[this.currentUnit] = 1;
               this.spriteWeights[this.currentUnit] = this.frameTick;
            }

            if (this.foundTarget) {
               this.hasEnemyNear = true;
            }

            if (this.unitState[this.currentUnit] < 3 || this.unitState[this.currentUnit] == 126) {
               if (this.unitState[this.currentUnit] == 2) {
                  this.nextStateHint = 1;
               } else if (this.unitState[this.currentUnit] == 1 || this.unitState[this.currentUnit] == 126) {
                  if (this.bufferB[this.currentUnit] != 0) {
                     this.bufferB[this.currentUnit] = 1;
                  }

                  this.pathIndex[this.currentUnit] = 0;
                  this.pathLength[this.currentUnit] = 0;
                  this.nextStateHint = 0;
                  if (this.codes[this.currentUnit] != 50 && this.unitState[this.currentUnit] != 126) {
                     this.unitState[this.currentUnit] = 2;
                  } else {
                     if (this.codes[this.currentUnit] != 0) {
                        // itemSprites holds a move in tens of columns. For example, unitX 100 with
                        // itemSprites -1 gives a target of 90. The clamps below then keep the
                        // target between 20 and levelWidth - 25, which is 585 for a width of 610.
                        this.itemScores[this.currentUnit] = (short)(this.unitX[this.currentUnit] + this.itemSprites[this.currentUnit] * 10);
                     }

                     if (this.itemScores[this.currentUnit] > this.levelWidth - 25) {
                        this.itemScores[this.currentUnit] = (short)(this.levelWidth - 25);
                     }

                     if (this.itemScores[this.currentUnit] < 20) {
                        this.itemScores[this.currentUnit] = 20;
                     }

                     this.pathFound = false;

                     // Walk the target column until one with a free cell is found.
                     while (true) {
                        this.scanIndex = 0;

                        while (true) {
                           if (this.scanIndex >= mapRows) {
                              break;
                           }

                           this.cellX = this.itemScores[this.currentUnit];
                           this.cellY = this.scanIndex;
                           this.canOccupy();
                           if (this.cellFree) {
                              this.pathFound = true;
                              break;
                           }

                           ++this.scanIndex;
                        }

                        if (!this.pathFound) {
                           if (this.itemScores[this.currentUnit] > 0) {
                              --this.itemScores[this.currentUnit];
                           } else {
                              ++this.itemScores[this.currentUnit];
                           }
                        }

                        if (this.pathFound) {
                           this.unitState[this.currentUnit] = 127;
                           break;
                        }
                     }
                  }

                  if (this.unitState[this.currentUnit] != 127) {
                     this.unitState[this.currentUnit] = 2;
                  }
               }

               if (this.currentUnit >= 15) {
                  // Units 15 and up re-check their lane only when their bufferB counter is 1. The
                  // counter cycles 2, 3 … 10 and then back to 1, so the check runs once every ten
                  // updates. Resetting bufferB to 1 above forces a check on the next pass.
                  if (this.bufferB[this.currentUnit] == 1 && (this.codes[this.currentUnit] == 31 || this.codes[this.currentUnit] == 11)) {
                     this.isPathClear();
                     if (this.isClear) {
                        this.codes[this.currentUnit] = 11;
                     } else {
                        this.codes[this.currentUnit] = 31;
                     }
                  }

                  if (this.bufferB[this.currentUnit] != 0) {
                     ++this.bufferB[this.currentUnit];
                     if (this.bufferB[this.currentUnit] > 10) {
                        this.bufferB[this.currentUnit] = 1;
                     }
                  }
               }

               this.hasMoveTarget = false;
               if (this.unitState[this.currentUnit] != 127) {
                  this.checkTarget();
               }

               // A target from checkTarget is stored as the destination, in bulletVy for x and
               // bufferC for y. The attack states compare the unit's position against it.
               if (this.hasMoveTarget) {
                  this.unitState[this.currentUnit] = 3;
                  this.bulletVy[this.currentUnit] = (short)this.chosenX;
                  this.bufferC[this.currentUnit] = (byte)this.chosenY;
                  this.pathIndex[this.currentUnit] = 0;
                  this.pathLength[this.currentUnit] = 0;
               } else if (this.codes[this.currentUnit] >= 10 && this.codes[this.currentUnit] <= 49) {
                  this.planMove();
               } else {
                  this.unitAction[this.currentUnit] = 10;
               }
            }

            if (this.unitState[this.currentUnit] >= 3) {
               if (this.unitState[this.currentUnit] < 127) {
                  if (this.codes[this.currentUnit] >= 10 && this.codes[this.currentUnit] <= 29) {
                     this.handleAttack();
                  }

                  if (this.codes[this.currentUnit] == 31) {
                     this.runUnitAi();
                  }

                  if (this.codes[this.currentUnit] >= 32 && this.codes[this.currentUnit] <= 49) {
                     this.handleBuildingAttack();
                  }

                  if (this.codes[this.currentUnit] == 0) {
                     if (this.hasMoveTarget) {
                        this.itemScores[this.currentUnit] = this.unitX[this.currentUnit];
                        this.unitState[this.currentUnit] = 100;
                     }

                     if (this.unitState[this.currentUnit] >= 100 && this.unitState[this.currentUnit] <= 114) {
                        this.runUnitAi();
                     } else if (this.unitState[this.currentUnit] == 91 || this.unitState[this.currentUnit] == 90) {
                        this.handleSearch();
                     }
                  }
               }

               // On reaching the target column, a pass is repeated at once from state 1, and code
               // 50 becomes 0.
               if (this.unitState[this.currentUnit] >= 127) {
                  if (this.itemScores[this.currentUnit] == this.unitX[this.currentUnit]) {
                     this.unitState[this.currentUnit] = 1;
                     this.repeatLoop = true;
                     if (this.codes[this.currentUnit] == 50) {
                        this.codes[this.currentUnit] = 0;
                     }
                  } else {
                     // Facing is turned toward the walk target only for planMove and is restored
                     // right after. The remaining distance is then stored in tens, truncated
                     // toward zero, so 25 gives 2 and -7 gives 0.
                     this.savedTeam = this.directions[this.currentUnit];
                     if (this.itemScores[this.currentUnit] - this.unitX[this.currentUnit] >= 0) {
                        this.directions[this.currentUnit] = 0;
                     } else {
                        this.directions[this.currentUnit] = 1;
                     }

                     this.planMove();
                     this.directions[this.currentUnit] = this.savedTeam;
                     this.itemSprites[this.currentUnit] = (byte)((this.itemScores[this.currentUnit] - this.unitX[this.currentUnit]) / 10);
                  }
               }
            }

            // Action 2 means following a path. A path that is empty or used up sends the unit back
            // to idle, and 1 time in 4 it also restarts planning in state 1.
            if (this.unitAction[this.currentUnit] == 2 && (this.pathLength[this.currentUnit] == 0 || this.pathIndex[this.currentUnit] >= this.pathLength[this.currentUnit])) {
               this.pathLength[this.currentUnit] = 0;
               this.pathIndex[this.currentUnit] = 0;
               this.unitAction[this.currentUnit] = 10;
               if ((this.rng.nextInt() & 15) % 4 == 1) {
                  this.unitState[this.currentUnit] = 1;
               }
            }

            // When the pass limit is hit, the unit either idles or, half the time, is sent into
            // state 126. In state 126 it walks 10 columns (itemSprites ±1) in its facing
            // direction.
            if (this.loopCount >= 4) {
               if ((this.rng.nextInt() & 15) % 2 == 1) {
                  this.unitAction[this.currentUnit] = 10;
               } else {
                  this.unitAction[this.currentUnit] = 10;
                  this.unitState[this.currentUnit] = 126;
                  if (this.directions[this.currentUnit] == 0) {
                     this.itemSprites[this.currentUnit] = 1;
                  } else {
                     this.itemSprites[this.currentUnit] = -1;
                  }
               }
               break;
            }

            ++this.loopCount;
         } while (this.repeatLoop);

         // commandType and pathX apply to a single update only and are cleared here.
         this.commandType = 0;
         this.pathX[this.currentUnit] = 0;

         // While spriteRange is set, the unit's facing, x and y are copied into spriteH, spriteYs
         // and spriteVx every update.
         if (this.spriteRange[this.currentUnit] == 1) {
            this.spriteH[this.currentUnit] = this.direction2[this.currentUnit];
            this.spriteYs[this.currentUnit] = this.unitX[this.currentUnit];
            this.spriteVx[this.currentUnit] = this.unitY[this.currentUnit];
         }
      } catch (Exception e) {
      }
   }

   final void handleSearch() {
      try {
         if (this.unitState[this.currentUnit] == 91) {
            this.startX = this.unitX[this.currentUnit];
            this.columnFree = false;

            for (this.searchRow = this.unitY[this.currentUnit] + 1; this.searchRow < mapRows; this.searchRow++) {
               this.cellX = this.startX;
               this.cellY = this.searchRow;
               this.canOccupy();
               if (this.cellFree) {
                  this.columnFree = true;
               }
            }
         }

         // For state 90, columnFree keeps the value left by the previous call, because only state
         // 91 recomputes it. The unit then moves just one row down per step.
         if (this.columnFree && this.unitY[this.currentUnit] < mapRows - 1) {
            this.cellX = this.unitX[this.currentUnit];
            this.cellY = this.unitY[this.currentUnit] + 1;
            this.canOccupy();
            if (this.cellFree) {
               this.pathLength[this.currentUnit] = 1;
               this.pathIndex[this.currentUnit] = 0;
               this.pathX2[this.currentUnit][0] = (short)this.cellX;
               this.pathY2[this.currentUnit][0] = (byte)this.cellY;
               this.unitAction[this.currentUnit] = 2;
            } else {
               this.unitAction[this.currentUnit] = 10;
            }
         } else {
            this.codes[this.currentUnit] = 0;
            this.unitState[this.currentUnit] = 1;
            this.unitAction[this.currentUnit] = 10;
         }
      } catch (Exception e) {
      }
   }

   final void handleAttack() {
      try {
         // itemTypes holds a building index, and -1 means none. A missing or destroyed building
         // ends the attack.
         if (this.itemTypes[this.currentUnit] != -1 && this.buildingHealth[this.itemTypes[this.currentUnit]] > 0) {
            if (this.unitState[this.currentUnit] == 3 || this.unitState[this.currentUnit] == 11) {
               if (this.unitX[this.currentUnit] == this.bulletVy[this.currentUnit]
                  && this.unitY[this.currentUnit] == this.bufferC[this.currentUnit]) {
                  // The attack action (1 or 7, by side) is set only on the first arrival. After
                  // that, state 12 keeps it.
                  if (this.unitState[this.currentUnit] != 12) {
                     if (this.currentUnit < 15) {
                        this.unitAction[this.currentUnit] = 1;
                     } else {
                        this.unitAction[this.currentUnit] = 7;
                     }
                  }

                  this.unitState[this.currentUnit] = 12;
               }

               if (this.unitState[this.currentUnit] == 3 || this.unitState[this.currentUnit] == 11) {
                  this.targetTileId = this.tileMap[this.bufferC[this.currentUnit]][this.bulletVy[this.currentUnit]];
                  if (this.targetTileId >= 45 && this.targetTileId <= 74) {
                     // The unit gives up on a destination when an idle unit stands there or it is
                     // the blocked building. It then backs off 10 columns.
                     if (this.unitAction[this.targetTileId - 45] >= 10 || this.blockedBuildingId == this.targetTileId - 45) {
                        this.unitAction[this.currentUnit] = 10;
                        this.unitState[this.currentUnit] = 126;
                        if (this.directions[this.currentUnit] == 0) {
                           this.itemSprites[this.currentUnit] = 1;
                        } else {
                           this.itemSprites[this.currentUnit] = -1;
                        }
                     }
                  } else {
                     this.hasDest = true;
                     this.planMove();
                  }

                  if (this.found && this.unitState[this.currentUnit] == 3) {
                     this.unitState[this.currentUnit] = 11;
                  }
               }
            }

            if (this.unitState[this.currentUnit] == 12) {
               if (this.pathX[this.currentUnit] == 0) {
                  if (this.unitAction[this.currentUnit] != 1 && this.unitAction[this.currentUnit] != 7) {
                     this.unitAction[this.currentUnit] = 13;
                  }
               } else if (this.direction2[this.currentUnit] != this.pathX[this.currentUnit] && !this.hasEnemyNear) {
                  this.unitAction[this.currentUnit] = this.pathX[this.currentUnit];
               } else {
                  this.unitAction[this.currentUnit] = 13;
               }
            }
         } else {
            this.unitState[this.currentUnit] = 1;
            this.unitAction[this.currentUnit] = 10;
         }
      } catch (Exception e) {
      }
   }

   final void computeTileDistance() {
      try {
         this.targetIndex = -1;
         // This reads the item two rows above. Negative entries hold an index stored as its
         // negation, so -5 gives 5. Zero, positive values and out-of-range rows all give -1.
         this.tileValue2 = this.itemMap[this.tileY - 2][this.tileX];
         if (this.tileValue2 < 0) {
            this.targetIndex = this.tileValue2 * -1;
         } else {
            this.targetIndex = -1;
         }
      } catch (Exception e) {
         this.targetIndex = -1;
      }
   }

   final void regenerateBuildings() {
      for (this.buildingIndex = 0; this.buildingIndex < 100; this.buildingIndex++) {
         // Living buildings heal 10 per call. Classes -9 to -1 stop below 500 and the rest below
         // 1500. Because of the step size they can overshoot by up to 9, so 495 becomes 505.
         // Buildings at 0 stay at 0.
         if (this.buildingClass[this.buildingIndex] >= -9 && this.buildingClass[this.buildingIndex] <= -1) {
            if (this.buildingHealth[this.buildingIndex] > 0 && this.buildingHealth[this.buildingIndex] < 500) {
               this.buildingHealth[this.buildingIndex] = (short)(this.buildingHealth[this.buildingIndex] + 10);
            }
         } else if (this.buildingHealth[this.buildingIndex] > 0 && this.buildingHealth[this.buildingIndex] < 1500) {
            this.buildingHealth[this.buildingIndex] = (short)(this.buildingHealth[this.buildingIndex] + 10);
         }
      }
   }

   final void handleBuildingAttack() {
      try {
         this.attemptCount = 0;
         this.buildingId = this.itemTypes[this.currentUnit];
         this.continueLoop = true;
         // A fresh move target (state 3) begins the building attack at 115.
         if (this.unitState[this.currentUnit] == 3) {
            this.unitState[this.currentUnit] = 115;
         }

         if (this.buildingId != -1 && this.buildingHealth[this.buildingId] > 0) {
            this.skipBuilding = false;
            this.buildingClassValue = this.buildingClass[this.buildingId];
            if (this.currentUnit < 15) {
               // Units 0 to 14 skip classes -1, -2, -3 and -10. Units 15 and up skip -7, -8, -9
               // and -12.
               if (this.buildingClassValue == -1
                  || this.buildingClassValue == -2
                  || this.buildingClassValue == -3
                  || this.buildingClassValue == -10) {
                  this.skipBuilding = true;
               }
            } else if (this.buildingClassValue == -7
               || this.buildingClassValue == -8
               || this.buildingClassValue == -9
               || this.buildingClassValue == -12) {
               this.skipBuilding = true;
            }

            if (!this.skipBuilding) {
               // This repeats only when a pass resets the state to 115 and clears continueLoop.
               // attemptCount caps it at five passes.
               do {
                  this.continueLoop = true;
                  if (this.unitState[this.currentUnit] == 115) {
                     // A class outside -12 to -1 leaves damageLevel as it was after the previous
                     // call.
                     switch (this.buildingClass[this.buildingId]) {
                        case -12:
                        case -11:
                        case -10:
                           this.damageLevel = 0;
                           break;
                        case -9:
                        case -6:
                        case -3:
                           this.damageLevel = 3;
                           break;
                        case -8:
                        case -5:
                        case -2:
                           this.damageLevel = 2;
                           break;
                        case -7:
                        case -4:
                        case -1:
                           this.damageLevel = 1;
                     }

                     this.fromX2 = this.unitX[this.currentUnit];
                     this.fromY2 = this.unitY[this.currentUnit];
                     this.buildingMaxHpCopy = this.buildingMaxHp[this.buildingId];
                     this.buildingSizeCopy = this.buildingSize[this.buildingId];
                     this.scanAroundBase();
                     if (this.actionSucceeded) {
                        this.unitState[this.currentUnit] = 116;
                     } else if ((this.rng.nextInt() & 15) % 2 == 1) {
                        this.unitAction[this.currentUnit] = 10;
                     } else {
                        this.unitAction[this.currentUnit] = 10;
                        this.unitState[this.currentUnit] = 126;
                        if (this.directions[this.currentUnit] == 0) {
                           this.itemSprites[this.currentUnit] = 2;
                        } else {
                           this.itemSprites[this.currentUnit] = -2;
                        }
                     }
                  }

                  if (this.unitState[this.currentUnit] == 116) {
                     this.nextTileId = this.tileMap[this.bufferC[this.currentUnit]][this.bulletVy[this.currentUnit]];
                     // If an idle unit now stands on the destination, the unit searches again.
                     if (this.nextTileId >= 45 && this.nextTileId <= 74 && this.unitAction[this.nextTileId - 45] >= 10) {
                        this.unitState[this.currentUnit] = 115;
                        this.continueLoop = false;
                     }

                     if (this.unitX[this.currentUnit] == this.bulletVy[this.currentUnit]
                        && this.unitY[this.currentUnit] == this.bufferC[this.currentUnit]) {
                        this.unitState[this.currentUnit] = 117;
                     } else {
                        this.hasDest = true;
                        this.planMove();
                     }
                  }

                  if (this.unitState[this.currentUnit] == 117) {
                     this.unitAction[this.currentUnit] = 11;
                     if (this.pathX[this.currentUnit] != 0 && this.direction2[this.currentUnit] != this.pathX[this.currentUnit]) {
                        this.unitAction[this.currentUnit] = this.pathX[this.currentUnit];
                     } else {
                        this.clearFlag = 0;
                        if (!this.hasEnemyNear) {
                           this.chooseDirection();
                        }

                        if (this.unitAction[this.currentUnit] == 11) {
                           this.fromX = this.unitX[this.currentUnit];
                           this.fromY = this.unitY[this.currentUnit];
                           this.loadAmount = this.bulletDamage[this.currentUnit];
                           this.loadType = this.itemX[this.currentUnit];
                           this.hasBlockingUnit();
                           if (this.enemyBlocks) {
                              // When another unit blocks the shot, 5 times in 16 the unit idles.
                              // Otherwise it searches again in another pass.
                              if ((this.rng.nextInt() & 15) % 3 == 1) {
                                 this.unitAction[this.currentUnit] = 10;
                              } else {
                                 this.unitState[this.currentUnit] = 115;
                                 this.continueLoop = false;
                              }
                           } else if (this.frameTick - this.spriteWeights[this.currentUnit] >= this.attackCooldown[this.unitRank[this.currentUnit]]) {
                              this.isPathClear2();
                              if (this.hasPlaced) {
                                 this.spriteRange[this.currentUnit] = 1;
                                 if (this.unitRank[this.currentUnit] == 0) {
                                    this.unitAction[this.currentUnit] = 12;
                                 }

                                 this.spriteWeights[this.currentUnit] = this.frameTick;
                              }
                           }
                        }
                     }
                  }

                  // When retries run out, the unit goes idle. Half the time it also restarts from
                  // state 1 in a new updateUnit pass.
                  if (this.attemptCount >= 4) {
                     System.out.println(new StringBuffer()
                        .append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ \u041c\u0415\u0413\u0410\u0417\u0410\u0412\u0418\u0421\u041e\u041d DestroyBuilding")
                        .append(this.currentUnit)
                        .append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++")
                        .toString());
                     this.unitAction[this.currentUnit] = 10;
                     if ((this.rng.nextInt() & 15) % 2 == 1) {
                        this.unitState[this.currentUnit] = 1;
                        this.repeatLoop = true;
                     }
                     return;
                  }

                  ++this.attemptCount;
               } while (!this.continueLoop);
            } else {
               this.unitAction[this.currentUnit] = 10;
               this.unitState[this.currentUnit] = 1;
            }
         } else {
            this.unitAction[this.currentUnit] = 10;
            this.unitState[this.currentUnit] = 1;
         }
      } catch (Exception e) {
      }
   }
}
