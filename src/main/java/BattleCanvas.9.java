/*
 * Runs the per-tick shot logic of a grid battle. For the unit in currentUnit, updateShot ages its
 * shot and draws launch flashes, trails and explosions by layering tile codes into rowBuffer
 * through packTile; on the first hit it calls damageUnit, which lowers a unit's or structure's
 * health and, on a kill, shows a message or turns the structure into rubble. applyUnitInput turns
 * the selected unit's key flags into a queued facing, a deselect, or a new shot that updateShot
 * then takes over. The methods pass data through instance fields, not parameters: packTile reads
 * tileWord and lastTarget, damageUnit reads the cellUnder, cellCode and impact fields updateShot
 * has just set, and temporaries such as gridX, gridY and animIndex are reused across calls.
 */
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Per-unit arrays are indexed by unit slot; slot 30 stands for no selected unit and is also used
 * as a scratch slot in damageUnit, so those arrays need at least 31 entries.
 */
public final class BattleCanvas extends GameCanvas implements Runnable {
   boolean running2 = false;
   int tickCount2 = 0;
   boolean keyLeft = false;
   boolean downHeld = false;
   boolean keyUp = false;
   boolean keyDown = false;
   boolean confirmPending = false;
   private SoundPlayer cannon;
   private SoundPlayer explosionSound;
   private SoundPlayer engineSound;
   private SoundPlayer alarmSound;
   byte[] leftValues;
   byte[] enemyCounters;
   boolean hasPath;
   boolean boss9Dead;
   boolean allowMove;
   boolean allowAttack;
   short originX;
   short originY;
   short boardWidth;
   short boardHeight;
   int relCol;
   int rowIdx;
   short mapSize;
   /**
    * mapRowCount copies this value once at class initialisation, so changing gridSize later does
    * not move the row bound that updateShot uses.
    */
   static short gridSize = 9;
   static short mapRowCount = gridSize;
   /**
    * Absolute column shown at screen column 0; board and floorMap are indexed by absolute column
    * and rowBuffer by screen column, so the code subtracts cursorOffset when going from one to the
    * other.
    */
   short cursorOffset;
   /**
    * A screen column c counts as visible while c stays below boardCols - cameraOffset - 1, the
    * bound repeated throughout updateShot and damageUnit.
    */
   static short boardCols = 17;
   short cameraOffset;
   /**
    * Floor-layer codes by row and absolute column; a negative code names a structure whose health
    * is bossHealth[-code], and rubble codes written here are 76 or more, checked against images
    * before use.
    */
   byte[][] floorMap;
   /**
    * Occupancy codes by row and absolute column; a unit in slot i appears as 45 + i (45 to 74),
    * and damageUnit writes 6 for rubble and 0 for cleared cells.
    */
   byte[][] board;
   /**
    * Per visible cell, up to four one-byte tile codes packed into an int by packTile, lowest byte
    * first; indexed by row and screen column.
    */
   int[][] rowBuffer;
   int anchorY;
   int highScore;
   int level;
   Image[] images;
   Random random;
   int frame;
   byte mode;
   short decayTimer;
   byte currentTeam;
   byte currentUnit;
   byte animFrame;
   short[] unitX;
   byte[] unitY;
   byte[] actionState2;
   /**
    * Facing of each unit; a shot fired with facing 3 moves toward +x, 7 toward -x, 1 toward +y and
    * 5 toward -y.
    */
   byte[] direction;
   byte[] pathLength;
   byte[] pathStep;
   byte[] cellState;
   /**
    * Per-unit shot age: 0 means no shot, 1 to 49 means in flight or exploding (it rises by one per
    * updateShot call), and 50 marks a destroyed unit, which updateShot then skips.
    */
   byte[] needsReplan;
   /**
    * Shot age at the moment of impact, subtracted from the current age to pick the explosion
    * frame.
    */
   byte[] unitKills;
   /**
    * Tick from which the unit may fire again, set at launch from rethinkDelays.
    */
   int[] unitNextTick;
   /**
    * Shot origin column captured at launch; weapon kind 2 moves it one cell per call.
    */
   short[] buildingXs;
   byte[] buildingYs;
   /**
    * Absolute column of the impact cell; buildingTeams holds its row.
    */
   short[] impactCols;
   byte[] buildingTeams;
   /**
    * Facing captured at launch, so turning the unit later does not bend the shot.
    */
   byte[] buildingTypes;
   /**
    * 11 after launch, 12 once the shot has hit, 0 after the explosion ends.
    */
   byte[] unitStatus;
   byte[] buildingOwners;
   byte[] levelSelections;
   /**
    * Weapon kind 0 to 3 of each unit, the index into the per-weapon tables such as shotRanges and
    * damageSpread.
    */
   byte[] unitState;
   byte[] unitFlags;
   byte[] unitHealth;
   byte[] nameIndexes;
   byte[] fogCells;
   final String[] robotNames;
   int tileWord;
   int lastTarget;
   /**
    * Scratch bytes for packTile's unpacked layers.
    */
   byte[] tileLayers;
   byte hasLightUnits;
   byte hasHeavyUnits;
   byte groupIndex;
   byte groupSlot;
   byte animPhase;
   boolean missionActive;
   final byte[] soundIds;
   /**
    * Must be non-zero for every weapon kind: a zero makes the modulo throw, and the catch in
    * damageUnit then skips the damage.
    */
   final byte[] damageSpread;
   final byte[] rethinkDelays;
   final byte[] rightTile;
   final byte[] downTile;
   final byte[] leftTile;
   final byte[] upTile;
   final byte[] animBase;
   final byte[] hitThreshold;
   final byte[] shotLifetimes;
   final byte[] shotRanges;
   final byte[] flashFrames;
   final byte[] hudFrameCounts;
   byte[] trailFrames;
   static boolean soundOn = true;
   final byte[] groupWidth;
   final byte[] groupHeight;
   final byte[][] shape0Tiles;
   final byte[][] shape1Tiles;
   final byte[][] shape3Tiles;
   final byte[][] shape2Tiles;
   byte[][] currentShape;
   /**
    * Bottom-left cell of each structure's footprint; rubble is laid upward and rightward from it.
    */
   final short[] deathCol;
   final byte[] deathRow;
   /**
    * Marker cell of each structure, cleared when the structure is destroyed.
    */
   final short[] buildingMarkCol;
   final byte[] buildingMarkRow;
   final short[] bossHealth;
   final byte[] baseIndex;
   boolean anyPlaced;
   short sectionIndex;
   int loopIndex;
   int gridX;
   int gridY;
   short bestIndex;
   short cellIndex;
   short costIndex;
   short animIndex;
   short cellUnder;
   byte cellCode;
   byte focusIndex;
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
   boolean bossDying;

   // Advances the current unit's shot along its direction, draws it and resolves what it hits.
   final void updateShot() {
      // anyPlaced doubles as the draw flag for packTile: it starts false and ends true only if
      // both the shot origin and the firing unit lie within the visible columns.
      this.anyPlaced = false;
      // Age 0 means no shot and 50 a destroyed unit; both leave before anything changes, including
      // the age increment at the end.
      if (this.needsReplan[this.currentUnit] <= 0 || this.needsReplan[this.currentUnit] >= 50) {
         return;
      }

      this.relCol = this.buildingXs[this.currentUnit];
      this.rowIdx = this.buildingYs[this.currentUnit];
      // missionActive lets the launch flash of weapon kinds 0 and 3 be drawn once per call even
      // though the cell loop below runs several times.
      this.missionActive = true;
      // Example: with cursorOffset 20, cameraOffset 0 and boardCols 17, an origin at column 20 is
      // visible (screen column 0) and one at column 36 is not (screen column 16).
      if (this.relCol - this.cursorOffset + 1 > 0 && this.relCol - this.cursorOffset < boardCols - this.cameraOffset - 1) {
         this.anyPlaced = true;
      }

      // With cameraOffset 0 the firing unit may sit up to four columns left of screen column 0
      // before the shot is hidden.
      if (this.unitX[this.currentUnit] - this.cursorOffset - this.cameraOffset + 5 <= 0 || this.unitX[this.currentUnit] - this.cursorOffset >= boardCols - this.cameraOffset - 1) {
         this.anyPlaced = false;
      }

      // Launch step, run only on the first call after applyUnitInput sets age 1: starts the fire
      // cooldown and plays the weapon's sound when the shot is visible.
      if (this.needsReplan[this.currentUnit] == 1) {
         this.unitNextTick[this.currentUnit] = this.tickCount2 + this.rethinkDelays[this.unitState[this.currentUnit]];
         this.unitStatus[this.currentUnit] = 11;
         if (this.anyPlaced && soundOn) {
            if (this.unitState[this.currentUnit] == 0) {
               this.cannon.play();
            } else if (this.unitState[this.currentUnit] == 1) {
               this.explosionSound.play();
            } else if (this.unitState[this.currentUnit] == 2) {
               // Weapon kind 2 plays nothing at launch; its sound plays at impact instead.
               ;
            } else if (this.unitState[this.currentUnit] == 3) {
               this.engineSound.play();
            }
         }
      }

      this.animFrame = this.buildingTypes[this.currentUnit];

      // Walks the cells from 1 up to shotRanges cells away from the shot origin along its facing.
      for(this.bestIndex = 1; this.bestIndex <= this.shotRanges[this.unitState[this.currentUnit]]; ++this.bestIndex) {
         try {
            // costIndex takes the tile base for this facing from one of the four per-weapon tile
            // tables; gridX is a screen column and gridY a row.
            if (this.animFrame == 3) {
               this.gridY = this.rowIdx;
               this.gridX = this.relCol + this.bestIndex - this.cursorOffset;
               this.costIndex = this.downTile[this.unitState[this.currentUnit]];
            } else if (this.animFrame == 7) {
               this.gridY = this.rowIdx;
               this.gridX = this.relCol - this.bestIndex - this.cursorOffset;
               this.costIndex = this.upTile[this.unitState[this.currentUnit]];
            } else if (this.animFrame == 1) {
               this.gridY = this.rowIdx + this.bestIndex;
               this.gridX = this.relCol - this.cursorOffset;
               this.costIndex = this.rightTile[this.unitState[this.currentUnit]];
            } else if (this.animFrame == 5) {
               this.gridY = this.rowIdx - this.bestIndex;
               this.gridX = this.relCol - this.cursorOffset;
               this.costIndex = this.leftTile[this.unitState[this.currentUnit]];
            }

            // A cell outside the visible columns only stops drawing; weapon kind 2 is exempt from
            // this check and the next.
            if ((this.gridX < 0 || this.gridX >= boardCols - this.cameraOffset - 1) && this.unitState[this.currentUnit] != 2) {
               this.anyPlaced = false;
            }

            // Leaving the map rows ends the call after one age step; here the age resets once it
            // passes 15, and the lifetime test below is never reached.
            if ((this.gridY < 0 || this.gridY >= mapRowCount) && this.unitState[this.currentUnit] != 2) {
               ++this.needsReplan[this.currentUnit];
               if (this.needsReplan[this.currentUnit] > 15) {
                  this.needsReplan[this.currentUnit] = 0;
               }

               return;
            }

            // An out-of-range column throws here and is swallowed, so cellUnder and cellCode keep
            // the values from the previous cell.
            if (this.gridY >= 0 && this.gridY < mapRowCount) {
               this.cellUnder = this.board[this.gridY][this.gridX + this.cursorOffset];
               this.cellCode = this.board[this.gridY][this.gridX + this.cursorOffset];
            }
         } catch (Exception e) {
         }

         try {
            // The shot ends outright once its age reaches the weapon's shotLifetimes limit.
            if (this.needsReplan[this.currentUnit] >= this.shotLifetimes[this.unitState[this.currentUnit]]) {
               this.needsReplan[this.currentUnit] = 0;
               return;
            }

            // Flash drawing runs while the age is at most flashFrames for the weapon.
            if (this.needsReplan[this.currentUnit] <= this.flashFrames[this.unitState[this.currentUnit]] && this.missionActive) {
               if (this.unitState[this.currentUnit] == 0) {
                  if (this.images[62] != null && this.anyPlaced) {
                     this.tileWord = this.rowBuffer[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] - this.cursorOffset];
                     // The launch frame advances with age: age 1 draws costIndex, age 2 draws
                     // costIndex + 1, and so on.
                     this.lastTarget = this.costIndex + this.needsReplan[this.currentUnit] - 1;
                     this.packTile();
                     this.rowBuffer[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] - this.cursorOffset] = this.lastTarget;
                  }

                  this.missionActive = false;
               } else if (this.unitState[this.currentUnit] == 1) {
                  // Weapon kind 1 paints every cell of its range whose board code is below 6, one
                  // tile per cell per call.
                  if (this.anyPlaced && this.board[this.gridY][this.gridX + this.cursorOffset] < 6) {
                     this.tileWord = this.rowBuffer[this.gridY][this.gridX];
                     this.lastTarget = this.costIndex;
                     this.packTile();
                     this.rowBuffer[this.gridY][this.gridX] = this.lastTarget;
                  }
               } else if (this.unitState[this.currentUnit] == 3) {
                  if (this.unitStatus[this.currentUnit] != 12) {
                     if (this.images[61] != null && this.anyPlaced) {
                        this.tileWord = this.rowBuffer[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] - this.cursorOffset];
                        this.lastTarget = this.costIndex + this.needsReplan[this.currentUnit] - 1;
                        this.packTile();
                        this.rowBuffer[this.unitY[this.currentUnit]][this.unitX[this.currentUnit] - this.cursorOffset] = this.lastTarget;
                        // buildingOwners is raised once per shot, on the launch call.
                        if (this.needsReplan[this.currentUnit] == 1) {
                           ++this.buildingOwners[this.currentUnit];
                        }
                     }

                     this.missionActive = false;
                  }
               } else if (this.unitState[this.currentUnit] == 2 && this.bestIndex == 1) {
                  if (this.gridY >= 0 && this.gridY < mapRowCount && (this.board[this.gridY][this.gridX + this.cursorOffset] < 45 || this.board[this.gridY][this.gridX + this.cursorOffset] > 75) && this.unitStatus[this.currentUnit] != 12 && this.anyPlaced && this.gridY >= 0 && this.gridY < mapRowCount) {
                     this.tileWord = this.rowBuffer[this.gridY][this.gridX];
                     this.lastTarget = this.costIndex;
                     this.packTile();
                     this.rowBuffer[this.gridY][this.gridX] = this.lastTarget;
                  }

                  // Trail tiles drawn behind the shot, up to four cells back.
                  if (this.animFrame == 3) {
                     // Column movement is held between 15 and mapSize - 15; row movement has no
                     // such limit and ends through the map-row exit above.
                     if (this.buildingXs[this.currentUnit] < this.mapSize - 15) {
                        ++this.buildingXs[this.currentUnit];
                     }

                     if (this.images[66] != null && this.anyPlaced) {
                        for(this.sectionIndex = 1; this.sectionIndex <= 4; ++this.sectionIndex) {
                           // The trail grows with age: at age 3 only the cells 1 and 2 behind are
                           // drawn. After impact the trail is also cut at the impact column.
                           // trailFrames holds four trail frames per direction: 0–3 for +x, 4–7
                           // for -x, 8–11 for +y and 12–15 for -y.
                           if ((this.unitStatus[this.currentUnit] == 12 && this.impactCols[this.currentUnit] >= this.gridX + this.cursorOffset - this.sectionIndex || this.unitStatus[this.currentUnit] != 12) && this.needsReplan[this.currentUnit] > this.sectionIndex) {
                              this.tileWord = this.rowBuffer[this.gridY][this.gridX - this.sectionIndex];
                              this.lastTarget = 56 + this.trailFrames[this.sectionIndex - 1];
                              this.packTile();
                              this.rowBuffer[this.gridY][this.gridX - this.sectionIndex] = this.lastTarget;
                           }
                        }
                     }
                  } else if (this.animFrame == 7) {
                     if (this.buildingXs[this.currentUnit] > 15) {
                        --this.buildingXs[this.currentUnit];
                     }

                     if (this.images[66] != null && this.anyPlaced) {
                        for(this.sectionIndex = 1; this.sectionIndex <= 4; ++this.sectionIndex) {
                           if ((this.unitStatus[this.currentUnit] == 12 && this.impactCols[this.currentUnit] <= this.gridX + this.cursorOffset + this.sectionIndex || this.unitStatus[this.currentUnit] != 12) && this.needsReplan[this.currentUnit] > this.sectionIndex) {
                              this.tileWord = this.rowBuffer[this.gridY][this.gridX + this.sectionIndex];
                              this.lastTarget = 56 + this.trailFrames[this.sectionIndex + 3];
                              this.packTile();
                              this.rowBuffer[this.gridY][this.gridX + this.sectionIndex] = this.lastTarget;
                           }
                        }
                     }
                  } else if (this.animFrame == 1) {
                     ++this.buildingYs[this.currentUnit];
                     if (this.images[66] != null && this.anyPlaced) {
                        for(this.sectionIndex = 1; this.sectionIndex <= 4; ++this.sectionIndex) {
                           // For row movement the impact row in buildingTeams cuts the trail, as
                           // impactCols does for column movement.
                           if ((this.unitStatus[this.currentUnit] == 12 && this.buildingTeams[this.currentUnit] >= this.gridY - this.sectionIndex || this.unitStatus[this.currentUnit] != 12) && this.needsReplan[this.currentUnit] > this.sectionIndex && this.gridY - this.sectionIndex < mapRowCount) {
                              this.tileWord = this.rowBuffer[this.gridY - this.sectionIndex][this.gridX];
                              this.lastTarget = 56 + this.trailFrames[this.sectionIndex + 7];
                              this.packTile();
                              this.rowBuffer[this.gridY - this.sectionIndex][this.gridX] = this.lastTarget;
                           }
                        }
                     }
                  } else if (this.animFrame == 5) {
                     --this.buildingYs[this.currentUnit];
                     if (this.images[66] != null && this.anyPlaced) {
                        for(this.sectionIndex = 1; this.sectionIndex <= 4; ++this.sectionIndex) {
                           if ((this.unitStatus[this.currentUnit] == 12 && this.buildingTeams[this.currentUnit] <= this.gridY + this.sectionIndex || this.unitStatus[this.currentUnit] != 12) && this.needsReplan[this.currentUnit] > this.sectionIndex && this.gridY + this.sectionIndex >= 0) {
                              this.tileWord = this.rowBuffer[this.gridY + this.sectionIndex][this.gridX];
                              this.lastTarget = 56 + this.trailFrames[this.sectionIndex + 11];
                              this.packTile();
                              this.rowBuffer[this.gridY + this.sectionIndex][this.gridX] = this.lastTarget;
                           }
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
         }

         try {
            // Hit test: a board code from 4 to 74 other than the shooter's own code 45 +
            // currentUnit, once the age passes hitThreshold. After impact this branch is taken at
            // the first cell, so no later cells are scanned.
            if (this.cellUnder > 3 && this.cellUnder <= 74 && this.cellUnder != this.currentUnit + 45 && this.cellUnder != 75 && this.needsReplan[this.currentUnit] > this.hitThreshold[this.unitState[this.currentUnit]] || this.unitStatus[this.currentUnit] == 12) {
               // The impact is recorded once; cellUnder is reread from board and cellCode from
               // floorMap at that cell before damageUnit, since the values scanned along the path
               // both came from board.
               if (this.unitStatus[this.currentUnit] != 12) {
                  this.impactCols[this.currentUnit] = (short)(this.gridX + this.cursorOffset);
                  this.buildingTeams[this.currentUnit] = (byte)this.gridY;
                  this.unitKills[this.currentUnit] = this.needsReplan[this.currentUnit];
                  this.unitStatus[this.currentUnit] = 12;
                  if (this.anyPlaced && this.unitState[this.currentUnit] == 2) {
                     this.engineSound.play();
                  }

                  if (this.gridY >= 0 && this.gridY < mapRowCount) {
                     this.cellUnder = this.board[this.buildingTeams[this.currentUnit]][this.impactCols[this.currentUnit]];
                     this.cellCode = this.floorMap[this.buildingTeams[this.currentUnit]][this.impactCols[this.currentUnit]];
                     this.damageUnit();
                  }
               }

               // The explosion lasts hudFrameCounts ticks past the impact. For example, an impact at
               // age 5 with hudFrameCounts 4 shows frames animBase+0 to animBase+3 at ages 5 to 8, and
               // the shot is cleared at age 9.
               if (this.needsReplan[this.currentUnit] < this.hudFrameCounts[this.unitState[this.currentUnit]] + this.unitKills[this.currentUnit]) {
                  // Explosion frames are written only while the impact cell is on screen; this
                  // draw is not conditioned on anyPlaced, so when that flag is false packTile
                  // returns the bare frame code and the whole word is replaced.
                  if (this.impactCols[this.currentUnit] - this.cursorOffset > 0 && this.impactCols[this.currentUnit] - this.cursorOffset < boardCols - this.cameraOffset - 1 && this.buildingTeams[this.currentUnit] >= 0 && this.buildingTeams[this.currentUnit] < gridSize) {
                     this.gridX = this.impactCols[this.currentUnit] - this.cursorOffset;
                     this.gridY = this.buildingTeams[this.currentUnit];
                     this.tileWord = this.rowBuffer[this.gridY][this.gridX];
                     this.lastTarget = this.animBase[this.unitState[this.currentUnit]] + this.needsReplan[this.currentUnit] - this.unitKills[this.currentUnit];
                     this.packTile();
                     this.rowBuffer[this.gridY][this.gridX] = this.lastTarget;
                  }
                  // Breaking skips the remaining cells but still reaches the age increment below,
                  // which advances the explosion frame.
                  break;
               }

               // Explosion finished: the shot and its status are cleared, so the unit can fire
               // again once its cooldown passes.
               this.needsReplan[this.currentUnit] = 0;
               this.unitStatus[this.currentUnit] = 0;
               return;
            }
         } catch (Exception e) {
         }
      }

      ++this.needsReplan[this.currentUnit];
   }

   // Applies the current shot's damage to the unit or structure at the impact cell.
   final void damageUnit() {
      try {
         // cellUnder of 45 or more is the unit in slot cellUnder - 45; slots below 15 are the
         // player's and the rest the enemy's, as the messages below show.
         if (this.cellUnder >= 45) {
            this.animIndex = (byte)(this.cellUnder - 45);
            if (this.animIndex < 15) {
               this.hasLightUnits = 1;
            } else if (this.animIndex >= 15) {
               this.hasHeavyUnits = 1;
            }

            // Stores the facing opposite the shot, (facing + 4) mod 8; a shot moving with facing 3
            // leaves 7.
            this.fogCells[this.animIndex] = (byte)((this.buildingTypes[this.currentUnit] + 4) % 8);
            // Units already at 0 take no more damage and trigger no second message. Example: with
            // base 10 and damageSpread 5 the loss is 10 to 14.
            if (this.unitHealth[this.animIndex] > 0) {
               // Damage is the weapon base plus a random part from 0 to damageSpread - 1, taken
               // from the low 7 bits of nextInt.
               this.unitHealth[this.animIndex] -= this.soundIds[this.unitState[this.currentUnit]] + (this.random.nextInt() & 0x7F) % this.damageSpread[this.unitState[this.currentUnit]];
               if (this.unitHealth[this.animIndex] <= 0) {
                  this.unitHealth[this.animIndex] = 0;
                  // If the destroyed unit was selected, the selection drops to slot 30 and the
                  // mode change that deselect performs in applyUnitInput is repeated here.
                  if (this.animIndex == this.currentTeam) {
                     this.currentTeam = 30;
                     this.mode = 1;
                     this.decayTimer += 12;
                  }

                  // Marks the unit dead so updateShot and the fire check in applyUnitInput ignore it
                  // from now on.
                  this.needsReplan[this.animIndex] = 50;
                  // Per-side live counters, one less for each destroyed unit.
                  if (this.animIndex < 15) {
                     --this.leftValues[7];
                  } else if (this.animIndex >= 15) {
                     --this.enemyCounters[7];
                  }

                  if (this.animIndex < 15) {
                     this.message = (new StringBuffer()).append("My Robot").append(this.robotNames[this.nameIndexes[this.animIndex]]).append(" destroyed.").toString();
                     this.currentColor = this.msgTypeEnemy;
                  } else {
                     this.message = "Enemy is destroyed!";
                     this.currentColor = this.enemySoundId;
                  }

                  this.initialLevel = 1;
                  // The message band runs from 4 in from the left of a 128-wide strip at the
                  // board's right edge to 4 before that edge, 11 above the bottom; these fields
                  // are filled before showMessage is called.
                  this.textX = this.originX + 4 + this.boardWidth - 128;
                  this.messageRight = this.originX + this.boardWidth - 4;
                  this.textY = this.originY + this.boardHeight - 11;
                  this.barValue = 0;
                  this.textLength = this.message.length();
                  this.drawingLabels = false;
                  this.lineSpacing = 2;
                  this.exitCode = 1;
                  this.messageFlag = false;
                  this.showMessage();
               }
            }
         } else if (this.cellCode < 0) {
            // Structures take only the weapon's base damage with no random part; -cellCode indexes
            // bossHealth and the death and marker tables.
            this.bossHealth[this.cellCode * -1] -= this.soundIds[this.unitState[this.currentUnit]];
            if (this.bossHealth[this.cellCode * -1] <= 0) {
               this.animIndex = (short)(this.cellCode * -1);
               // cellIndex is the structure's shape kind, its death-origin floor code minus 76,
               // and picks one of the four shape tables below.
               this.cellIndex = (short)(this.floorMap[this.deathRow[this.animIndex]][this.deathCol[this.animIndex]] - 76);
               // currentUnit is switched to 30 around applyCellEvent and restored from loopIndex
               // afterwards, so cellState[30] carries the marker cell's state into that call.
               this.loopIndex = this.currentUnit;
               this.currentUnit = 30;
               if (this.board[this.buildingMarkRow[this.animIndex]][this.buildingMarkCol[this.animIndex]] >= 45 && this.board[this.buildingMarkRow[this.animIndex]][this.buildingMarkCol[this.animIndex]] <= 74) {
                  // If a unit stands on the marker cell its own cellState is copied; otherwise the
                  // raw board code is used.
                  this.cellState[this.currentUnit] = this.cellState[this.board[this.buildingMarkRow[this.animIndex]][this.buildingMarkCol[this.animIndex]] - 45];
               } else {
                  this.cellState[this.currentUnit] = this.board[this.buildingMarkRow[this.animIndex]][this.buildingMarkCol[this.animIndex]];
               }

               this.bossDying = true;
               this.applyCellEvent();
               this.currentUnit = (byte)this.loopIndex;
               if (this.cellIndex == 0) {
                  this.currentShape = this.shape0Tiles;
               } else if (this.cellIndex == 1) {
                  this.currentShape = this.shape1Tiles;
               } else if (this.cellIndex == 3) {
                  this.currentShape = this.shape3Tiles;
               } else if (this.cellIndex == 2) {
                  this.currentShape = this.shape2Tiles;
               }

               this.groupSlot = (byte)this.animIndex;
               this.groupIndex = (byte)this.cellIndex;
               this.animPhase = 1;
               // Shape kind 0 is processed two columns wider than its groupWidth entry.
               this.focusIndex = this.groupWidth[this.cellIndex];
               if (this.cellIndex == 0) {
                  this.focusIndex = (byte)(this.focusIndex + 2);
               }

               // Replace the destroyed structure's tiles with rubble.
               for(this.gridY = 0; this.gridY < this.groupHeight[this.cellIndex]; ++this.gridY) {
                  for(this.gridX = 0; this.gridX < this.focusIndex; ++this.gridX) {
                     // Only cells with a board code below 45 and not 0 (no unit, not empty) become
                     // rubble; the shape is read bottom row first because gridY counts upward from
                     // deathRow, and an entry above 0 becomes entry + 76 if that image exists,
                     // else 86.
                     if (this.board[this.deathRow[this.animIndex] - this.gridY][this.deathCol[this.animIndex] + this.gridX] < 45 && this.board[this.deathRow[this.animIndex] - this.gridY][this.deathCol[this.animIndex] + this.gridX] != 0) {
                        if (this.currentShape[this.groupHeight[this.cellIndex] - 1 - this.gridY][this.gridX] > 0) {
                           if (this.images[this.currentShape[this.groupHeight[this.cellIndex] - 1 - this.gridY][this.gridX] + 76] == null) {
                              this.floorMap[this.deathRow[this.animIndex] - this.gridY][this.deathCol[this.animIndex] + this.gridX] = 86;
                           } else {
                              this.floorMap[this.deathRow[this.animIndex] - this.gridY][this.deathCol[this.animIndex] + this.gridX] = (byte)(this.currentShape[this.groupHeight[this.cellIndex] - 1 - this.gridY][this.gridX] + 76);
                           }
                        } else {
                           this.floorMap[this.deathRow[this.animIndex] - this.gridY][this.deathCol[this.animIndex] + this.gridX] = 0;
                        }

                        this.board[this.deathRow[this.animIndex] - this.gridY][this.deathCol[this.animIndex] + this.gridX] = 6;
                     }

                     // Every visible footprint cell, rubble or not, has its rowBuffer word
                     // replaced outright by animBase[3], dropping any layered tiles.
                     if (this.deathCol[this.animIndex] + this.gridX - this.cursorOffset > 0 && this.deathCol[this.animIndex] + this.gridX - this.cursorOffset < boardCols - this.cameraOffset - 1) {
                        this.rowBuffer[this.deathRow[this.animIndex] - this.gridY][this.deathCol[this.animIndex] + this.gridX - this.cursorOffset] = this.animBase[3];
                     }
                  }
               }

               // The marker is cleared through the standing unit's cellState if one is there,
               // otherwise on the board itself.
               if (this.board[this.buildingMarkRow[this.animIndex]][this.buildingMarkCol[this.animIndex]] >= 45 && this.board[this.buildingMarkRow[this.animIndex]][this.buildingMarkCol[this.animIndex]] <= 74) {
                  this.cellState[this.board[this.buildingMarkRow[this.animIndex]][this.buildingMarkCol[this.animIndex]] - 45] = 0;
               } else {
                  this.board[this.buildingMarkRow[this.animIndex]][this.buildingMarkCol[this.animIndex]] = 0;
               }

               this.floorMap[this.deathRow[this.animIndex]][this.deathCol[this.animIndex]] = 0;
               this.floorMap[this.buildingMarkRow[this.animIndex]][this.buildingMarkCol[this.animIndex]] = 0;
               // Destroying a structure with baseIndex 9, 10 or 8 sets the matching flag; other
               // values set none.
               if (this.baseIndex[this.animIndex] == 9) {
                  this.boss9Dead = true;
               } else if (this.baseIndex[this.animIndex] == 10) {
                  this.allowMove = true;
               } else if (this.baseIndex[this.animIndex] == 8) {
                  this.allowAttack = true;
               }

               // The alarm is set to loop three times before it is played.
               this.alarmSound.setLoopCount((byte)3);
               this.alarmSound.play();
            }
         } else if (this.cellCode == 108 || this.cellCode == 109 || this.cellCode == 110) {
            this.floorMap[this.buildingTeams[this.currentUnit]][this.impactCols[this.currentUnit]] = 111;
            this.board[this.buildingTeams[this.currentUnit]][this.impactCols[this.currentUnit]] = 0;
         }
      } catch (Exception e) {
      }
   }

   // Stores lastTarget in the first free byte of the four-layer tile word tileWord.
   final void packTile() {
      try {
         // Layer 0 is the low byte. Example: tileWord 0x2A05 holds layers 5 and 42; with
         // lastTarget 60, layer 2 takes 60 and the result is 0x3C2A05.
         this.tileLayers[0] = (byte)(this.tileWord & 255);
         this.tileLayers[1] = (byte)(this.tileWord >> 8 & 255);
         this.tileLayers[2] = (byte)(this.tileWord >> 16 & 255);
         this.tileLayers[3] = (byte)(this.tileWord >> 24 & 255);
         // With anyPlaced false nothing is packed and lastTarget stays the bare code, so a caller
         // that stores it overwrites the whole word.
         if (this.anyPlaced) {
            // A layer of 0 counts as free, so code 0 is never kept as a layer, and when all four
            // layers are taken the new code is dropped.
            if (this.tileLayers[0] == 0) {
               this.tileLayers[0] = (byte)this.lastTarget;
            } else if (this.tileLayers[1] == 0) {
               this.tileLayers[1] = (byte)this.lastTarget;
            } else if (this.tileLayers[2] == 0) {
               this.tileLayers[2] = (byte)this.lastTarget;
            } else if (this.tileLayers[3] == 0) {
               this.tileLayers[3] = (byte)this.lastTarget;
            }

            this.lastTarget = (this.tileLayers[3] << 24) + (this.tileLayers[2] << 16) + (this.tileLayers[1] << 8) + this.tileLayers[0];
         }
      } catch (Exception e) {
      }
   }

   // Applies the player's key input to the selected unit.
   final void applyUnitInput() {
      try {
         // Facing changes to 7 or 3 are refused while the unit's own shot is 1 to 6 ticks old; a
         // change to facing 1 has no such check.
         if (this.keyDown && (this.needsReplan[this.currentTeam] < 1 || this.needsReplan[this.currentTeam] > 6)) {
            this.actionState2[this.currentTeam] = 7;
         } else if (this.keyUp && (this.needsReplan[this.currentTeam] < 1 || this.needsReplan[this.currentTeam] > 6)) {
            this.actionState2[this.currentTeam] = 3;
         } else if (this.keyLeft) {
            this.actionState2[this.currentTeam] = 1;
         } else if (this.downHeld) {
            // Deselect: clears the path, moves the selection to slot 30 and then resets slot 30's
            // actionState2, not the old unit's.
            this.mode = 1;
            this.decayTimer += 12;
            this.levelSelections[this.currentTeam] = 1;
            this.pathStep[this.currentTeam] = 0;
            this.pathLength[this.currentTeam] = this.pathStep[this.currentTeam];
            this.currentTeam = 30;
            this.actionState2[this.currentTeam] = 0;
         }

         // Firing needs age 0, which a live shot (1 to 49) or a destroyed unit (50) blocks, no
         // facing key this tick, and the cooldown passed. Example: fired at tick 100 with
         // rethinkDelays 20, the unit may fire again from tick 120 once its shot has cleared.
         if (this.confirmPending && this.needsReplan[this.currentTeam] == 0 && !this.keyDown && !this.keyUp && this.unitNextTick[this.currentTeam] <= this.tickCount2) {
            // Age 1 makes the next updateShot call run the launch step. Facing and origin are
            // copied so the shot keeps its path if the unit moves.
            this.needsReplan[this.currentTeam] = 1;
            this.buildingTypes[this.currentTeam] = this.direction[this.currentTeam];
            this.buildingXs[this.currentTeam] = this.unitX[this.currentTeam];
            this.buildingYs[this.currentTeam] = this.unitY[this.currentTeam];
            return;
         }
      } catch (Exception e) {
      }
   }
}
