import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
   Wasteland game;
   boolean paused = false;
   int cursorCol;
   boolean autoFire = false;
   boolean downHeld = false;
   boolean boostMode = false;
   boolean downPressed = false;
   boolean autoRepair = false;
   boolean confirmHeld = false;
   boolean backPressed = false;
   boolean anyKeyHeld = false;
   short tileCol;
   int bottomY;
   short playerCol = 11;
   byte facingDir = 0;
   byte[][] tileMap;
   int elapsedTicks;
   short playerX;
   short cursorY2;
   byte[] levelData;
   short threshold = 40;
   short staminaRegen = 4;
   /**
    * 0 means idle. Values 1 to 4 mark the last move as down, right, up or left.
    */
   byte attackState = 0;
   byte[] costTable;
   short tileValue;
   boolean inUpdate;

   // Sets the clip only when it starts above bottomY, cutting its height off at bottomY.
   final void setBoundedClip(Graphics g, int x, int y, int width, int height) {
      if (y < this.bottomY) {
         if (y + height >= this.bottomY) {
            height = this.bottomY - y;
         }

         g.setClip(x, y, width, height);
      }

   }

   protected final void keyPressed(int keyCode) {
      try {
         this.anyKeyHeld = true;
         if (keyCode != -6 && keyCode != 6) {
            if (keyCode == -7 || keyCode == 7) {
               this.confirmHeld = true;
               return;
            }

            switch(keyCode) {
            case 35:
               this.backPressed = true;
               break;
            case 42:
               this.autoRepair = true;
               break;
            case 48:
               this.confirmHeld = true;
            }

            // Game actions 1, 2, 5, 6 and 8 are Canvas UP, LEFT, RIGHT, DOWN and FIRE.
            // getGameAction throws on an unknown code, and the catch absorbs that.
            this.cursorCol = this.getGameAction(keyCode);
            switch(this.cursorCol) {
            case 1:
               this.autoFire = true;
               break;
            case 2:
               this.boostMode = true;
               break;
            case 5:
               this.downPressed = true;
               break;
            case 6:
               this.downHeld = true;
               break;
            case 8:
               this.autoRepair = true;
            }

            return;
         }

         this.backPressed = true;
      } catch (Exception e) {
      }

   }

   protected final void keyReleased(int keyCode) {
      // Releases that arrive while inUpdate is set are dropped, so their flags stay set.
      if (this.inUpdate) {
         return;
      }

      // Releasing any key clears this, even while another key is still down.
      this.anyKeyHeld = false;
      if (keyCode != -6 && keyCode != 6) {
         if (keyCode != -7 && keyCode != 7) {
            switch(keyCode) {
            case 35:
               this.backPressed = false;
               break;
            case 42:
               this.autoRepair = false;
               break;
            case 48:
               this.confirmHeld = false;
            }

            this.cursorCol = this.getGameAction(keyCode);
            switch(this.cursorCol) {
            case 0:
            case 3:
            case 4:
            default:
               break;
            case 1:
               this.autoFire = false;
               return;
            case 2:
               this.boostMode = false;
               return;
            case 5:
               this.downPressed = false;
               break;
            case 6:
               this.downHeld = false;
               return;
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
               return;
            case 8:
               this.autoRepair = false;
            }

            return;
         }

         this.confirmHeld = false;
      } else {
         this.backPressed = false;
      }

   }

   // Moves one tile in the held direction when the target tile is passable for the current
   // threshold; every second call only resets attackState, and the threshold regenerates.
   final void updatePlayer() {
      // An index outside tileMap or costTable throws here and is swallowed. The call then ends
      // without moving and without the regen at the end.
      try {
         this.tileCol = (short)(this.playerX + this.playerCol);
         // Left is checked first, then right, up and down. A move records its direction in
         // attackState, and the next call only clears it, so a held key moves one tile every
         // second call.
         if (this.boostMode || this.attackState == 4) {
            if (this.attackState == 4) {
               this.attackState = 0;
            } else {
               this.tileValue = (short)this.tileMap[this.cursorY2][this.tileCol - 1];
               // A nearly drained threshold gets one regen step before a cheap tile is tested.
               // With threshold 3 and regen 4 it becomes 7, so tile 2, which needs 4, passes.
               if (this.tileValue < 45 && this.tileValue <= 2 && this.threshold <= 3) {
                  this.threshold = (short)(this.threshold + this.staminaRegen);
               }

               // Tiles below 45 pass when twice their value fits the threshold (threshold 40: tile
               // 20 passes, tile 21 does not). Tiles 45 to 74 pass when their costTable entry is
               // strictly below the threshold. Tile 75 passes only sideways and needs at least 20.
               // Tiles above 75 never pass.
               if (this.tileValue < 45 && this.tileValue * 2 <= this.threshold || this.tileValue >= 45 && this.tileValue <= 74 && this.costTable[this.tileValue - 45] < this.threshold || this.tileValue == 75 && 20 <= this.threshold) {
                  // Near the level bounds in levelData the view stays put and playerCol moves
                  // instead, but only while facingDir is 0. attackState is set even when nothing
                  // moved.
                  if (this.playerX <= this.levelData[2] || this.cursorY2 + this.playerX <= this.levelData[3]) {
                     if (this.facingDir == 0) {
                        --this.playerCol;
                     }
                  } else {
                     --this.playerX;
                  }

                  this.attackState = 4;
               }
            }
         } else if (!this.downPressed && this.attackState != 2) {
            if (!this.autoFire && this.attackState != 3) {
               if (this.downHeld || this.attackState == 1) {
                  if (this.attackState == 1) {
                     this.attackState = 0;
                  } else if (this.cursorY2 < 8) {
                     this.tileValue = (short)this.tileMap[this.cursorY2 + 1][this.tileCol];
                     if (this.tileValue < 45 && this.tileValue <= 2 && this.threshold <= 3) {
                        this.threshold = (short)(this.threshold + this.staminaRegen);
                     }

                     if (this.tileValue < 45 && this.tileValue * 2 <= this.threshold || this.tileValue >= 45 && this.tileValue <= 74 && this.costTable[this.tileValue - 45] < this.threshold) {
                        // playerCol and playerX shift in opposite directions, so tileCol stays the
                        // same when facingDir is 0.
                        if (this.playerX + this.cursorY2 >= this.levelData[1]) {
                           if (this.facingDir == 0) {
                              ++this.playerCol;
                           }

                           --this.playerX;
                        }

                        ++this.cursorY2;
                        this.attackState = 1;
                     }
                  }
               }
            } else if (this.attackState == 3) {
               this.attackState = 0;
            } else if (this.cursorY2 > 0) {
               this.tileValue = (short)this.tileMap[this.cursorY2 - 1][this.tileCol];
               if (this.tileValue < 45 && this.tileValue <= 2 && this.threshold <= 3) {
                  this.threshold = (short)(this.threshold + this.staminaRegen);
               }

               if (this.tileValue < 45 && this.tileValue * 2 <= this.threshold || this.tileValue >= 45 && this.tileValue <= 74 && this.costTable[this.tileValue - 45] < this.threshold) {
                  if (this.playerX + this.cursorY2 <= this.levelData[3]) {
                     if (this.facingDir == 0) {
                        --this.playerCol;
                     }

                     ++this.playerX;
                  }

                  --this.cursorY2;
                  this.attackState = 3;
               }
            }
         } else if (this.attackState == 2) {
            this.attackState = 0;
         } else {
            this.tileValue = (short)this.tileMap[this.cursorY2][this.tileCol + 1];
            if (this.tileValue < 45 && this.tileValue <= 2 && this.threshold <= 3) {
               this.threshold = (short)(this.threshold + this.staminaRegen);
            }

            if (this.tileValue < 45 && this.tileValue * 2 <= this.threshold || this.tileValue >= 45 && this.tileValue <= 74 && this.costTable[this.tileValue - 45] < this.threshold || this.tileValue == 75 && 20 <= this.threshold) {
               if (this.playerX >= this.levelData[0] || this.playerX + this.cursorY2 >= this.levelData[1]) {
                  if (this.facingDir == 0) {
                     ++this.playerCol;
                  }
               } else {
                  ++this.playerX;
               }

               this.attackState = 2;
            }
         }

         // Regen stops once the threshold reaches 70, but one step can carry it past 70, for
         // example 68 to 72.
         if ((this.autoRepair || this.threshold == 0) && this.threshold < 70) {
            this.threshold = (short)(this.threshold + this.staminaRegen);
         }
      } catch (Exception e) {
      }

   }
}
