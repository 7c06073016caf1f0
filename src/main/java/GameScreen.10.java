import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that runs the world tick. Up to 30 enemy slots, 0 to 29, are held in parallel arrays
 * indexed by slot. The bazookaTiles grid stores an enemy in slot n as n + 45, so 45 to 74, and a
 * tile reserved for a step in progress as 75.
 */
public final class GameScreen extends GameCanvas
  implements Runnable
{
  boolean changedMap = false;
  int refreshedTicks = 0;
  boolean bazookaReady = false;
  int curX;
  int curY;
  /**
   * Visible columns for map drawing. An enemy column is drawn only when 0 < column - cameraOffsetX
   * < mapTileSizeX - mapTileMarginX - 1, which is 17 + 4 - 1 = 20 with these defaults.
   */
  static short mapTileSizeY = 9;
  short cameraOffsetX = 11;
  static short mapTileSizeX = 17;
  short mapTileMarginX = -4;
  byte[][] mapItemId;
  byte[][] bazookaTiles;
  int[][] mapTileId;
  int itemMapWidth;
  int itemMapHeight;
  /**
   * A fixed seed gives the same random sequence on every run, so item drops and clean-up repeat
   * exactly.
   */
  Random rand = new Random(123456L);
  short playerTileX;
  short playerTileY;
  int frameCounter = 0;
  byte[] BLOCK_DATA;
  byte playerDirection = 1;
  short playerFreeze = 40;
  byte primaryIndex;
  byte secondaryIndex;
  byte index;
  byte i;
  final byte[] audioCaption;
  /**
   * A value of 0 marks a free slot; updateWorld skips slots whose column is 0.
   */
  short[] enemyX;
  byte[] enemyY;
  byte[] enemyMoveCounter;
  byte[] enemySpeed;
  byte[] enemyHP;
  byte[] enemyAction;
  int[] enemyNextTick;
  byte[] enemyTileId;
  byte[] enemyPathStep;
  short[][] enemyCurX;
  byte[][] enemyCurY;
  byte[] enemyCaution;
  byte[] enemyAnimCounter;
  byte[] enemyAnimIndex;
  byte[] enemyExpired;
  byte[] enemyAvatar;
  short[] enemyIdleTicks;
  byte[] enemyPassLimit;
  byte[] enemyStatus;
  byte[] enemyDir;
  int beforeTileId;
  int afterTileId;
  byte boomKind;
  byte boomIndex;
  byte playerBurnCounter;
  final byte[] bazookaSize;
  final byte[] bazookaLengthX;
  final byte[] bazookaLengthY;
  final short[] bazookaPaneStartX;
  final byte[] bazookaPaneStartY;
  boolean isUsable;
  int boomRow;
  int boomCol;
  short playerItems;
  byte blockedFlag;
  boolean bItemDrop;
  
  /**
   * One world tick: advances every enemy slot, then the player's freeze counter, then any
   * explosion animation. Any exception ends the tick silently, so the remaining slots are not
   * updated that frame.
   */
  final void updateWorld()
  {
    try
    {
      // Slot -1 handles the primary (or secondary) entity first; 30 means none.
      for (i = -1; i < 30; i++)
      {
        index = i;
        process:
        {
          if (index == -1)
          {
            // With neither index set, slot -1 does nothing.
            if ((primaryIndex == 30) && (secondaryIndex == 30)) {
              break process;
            }
            if (primaryIndex != 30) {
              index = primaryIndex;
            } else if (secondaryIndex != 30) {
              index = secondaryIndex;
            }
          }
          // The loop's own passes over the primary and secondary slots are skipped, so those slots
          // are handled only through slot -1 and never twice in one tick.
          if ((i != primaryIndex) && (i != secondaryIndex))
          {
            if (enemyStatus[index] > 0) {
              // A non-negative caution resets the idle count. Negative values in -1..-9 expire
              // after 300 idle ticks and -10..-12 after 600, with no item drop.
              if (enemyCaution[index] >= 0)
              {
                enemyIdleTicks[index] = 0;
              }
              else
              {
                enemyIdleTicks[index]++;
                if ((enemyIdleTicks[index] >= 300) && (enemyCaution[index] >= -9) && (enemyCaution[index] <= -1))
                {
                  bItemDrop = false;
                  resetEnemy();
                  enemyExpired[index] = 1;
                }
                if ((enemyIdleTicks[index] >= 600) && (enemyCaution[index] >= -12) && (enemyCaution[index] <= -10))
                {
                  bItemDrop = false;
                  resetEnemy();
                  enemyExpired[index] = 1;
                }
              }
            }
            if (enemyX[index] != 0)
            {
              if (enemyMoveCounter[index] > 0) {
                enemyMoveCounter[index]--;
              }
              // A status of 0 or less is the removal sequence. It counts down one per tick,
              // restores the tiles at -2 and frees the slot at -7.
              if (enemyStatus[index] <= 0)
              {
                enemyStatus[index]--;
                if (enemyStatus[index] == -2)
                {
                  // Caution holds what lay under the enemy. If it was mid-step, animCounter holds
                  // what lay on the reserved target tile, and both are put back.
                  if (enemyDir[index] == 0)
                  {
                    bazookaTiles[enemyY[index]][enemyX[index]] = enemyCaution[index];
                  }
                  else
                  {
                    bazookaTiles[enemyY[index]][enemyX[index]] = enemyCaution[index];
                    if (enemyTileId[index] == 3) {
                      bazookaTiles[enemyY[index]][(enemyX[index] + 1)] = enemyAnimCounter[index];
                    } else if (enemyTileId[index] == 7) {
                      bazookaTiles[enemyY[index]][(enemyX[index] - 1)] = enemyAnimCounter[index];
                    } else if (enemyTileId[index] == 1) {
                      bazookaTiles[(enemyY[index] + 1)][enemyX[index]] = enemyAnimCounter[index];
                    } else if (enemyTileId[index] == 5) {
                      bazookaTiles[(enemyY[index] - 1)][enemyX[index]] = enemyAnimCounter[index];
                    }
                  }
                  if ((mapItemId[enemyY[index]][enemyX[index]] == 0) && 
                    (bazookaTiles[enemyY[index]][enemyX[index]] == 0)) {
                    // (rand & 7) % 3 maps 0..7 to 0,1,2,0,1,2,0,1. Items 94 and 95 are therefore
                    // each three times in eight, and 96 twice. A drop happens only on an empty
                    // tile.
                    mapItemId[enemyY[index]][enemyX[index]] = ((byte)((rand.nextInt() & 0x7) % 3 + 94));
                  }
                }
                else if (enemyStatus[index] == -7)
                {
                  enemyX[index] = 0;
                  // Set to -1 so the increment below leaves it at 0 for the next use of the slot.
                  enemyAnimIndex[index] = -1;
                }
                curX = (enemyX[index] - cameraOffsetX);
                curY = enemyY[index];
                isUsable = false;
                if ((curX > 0) && (curX < mapTileSizeX - mapTileMarginX - 1)) {
                  isUsable = true;
                }
                if (isUsable)
                {
                  beforeTileId = mapTileId[curY][curX];
                  afterTileId = enemyAnimIndex[index];
                  updateMapData();
                  mapTileId[curY][curX] = afterTileId;
                }
                enemyAnimIndex[index]++;
              }
              else
              {
                // Enemies act only on their scheduled tick. For example, speed 5 gives a new tick
                // every 8 - 5 = 3 ticks.
                if (enemyNextTick[index] == refreshedTicks)
                {
                  enemyNextTick[index] = 
                    (refreshedTicks + (8 - enemySpeed[index]));
                  // The primary slot skips the steering below and only runs its queued
                  // enemyAction.
                  if (index != primaryIndex)
                  {
                    if (enemyAction[index] == 0) {
                      updateEnemy();
                    }
                    if (enemyAvatar[index] == 2)
                    {
                      // The next path point must lie on the same row or column, and must differ
                      // from the current tile. A diagonal point, or one already reached, abandons
                      // the path.
                      if (((enemyCurX[index][enemyPathStep[index]] != enemyX[index]) && 
                        (enemyCurY[index][enemyPathStep[index]] != enemyY[index])) || 
                        ((enemyCurX[index][enemyPathStep[index]] == enemyX[index]) && 
                        (enemyCurY[index][enemyPathStep[index]] == enemyY[index])))
                      {
                        blockedFlag = 1;
                        enemyAvatar[index] = 10;
                        enemyAction[index] = 0;
                        updateEnemy();
                        break process;
                      }
                      if (enemyAnimIndex[index] == 1) {
                        enemyAnimIndex[index] = 2;
                      }
                      // Each branch turns the facing one step toward the target, the shorter way
                      // round. Facing 3 is +x, 7 is -x, 5 is -y and 1 is +y. A turn happens only
                      // while animIndex is 0 or above 4. It pulls the next tick half an interval
                      // earlier; at speed 5 that is (8 - 5) / 2 = 1 tick.
                      if ((enemyCurX[index][enemyPathStep[index]] < enemyX[index]) && 
                        (enemyTileId[index] != 7) && ((enemyAnimIndex[index] > 4) || 
                        (enemyAnimIndex[index] == 0)))
                      {
                        if ((enemyTileId[index] > 3) && (enemyTileId[
                          index] < 7)) {
                          enemyTileId[index]++;
                        } else {
                          enemyTileId[index]--;
                        }
                        enemyAction[index] = 9;
                        enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                      }
                      else if ((enemyCurX[index][enemyPathStep[index]] > enemyX[index]) && 
                        (enemyTileId[index] != 3) && ((enemyAnimIndex[index] > 4) || 
                        (enemyAnimIndex[index] == 0)))
                      {
                        if ((enemyTileId[index] <= 7) && (enemyTileId[
                          index] >= 3)) {
                          enemyTileId[index]--;
                        } else {
                          enemyTileId[index]++;
                        }
                        enemyAction[index] = 9;
                        enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                      }
                      else if ((enemyCurY[index][enemyPathStep[index]] < enemyY[index]) && 
                        (enemyTileId[index] != 5) && ((enemyAnimIndex[index] > 4) || 
                        (enemyAnimIndex[index] == 0)))
                      {
                        if (enemyTileId[index] < 5) {
                          enemyTileId[index]++;
                        } else {
                          enemyTileId[index]--;
                        }
                        enemyAction[index] = 9;
                        enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                      }
                      else if ((enemyCurY[index][enemyPathStep[index]] > enemyY[index]) && 
                        (enemyTileId[index] != 1) && ((enemyAnimIndex[index] > 4) || 
                        (enemyAnimIndex[index] == 0)))
                      {
                        if (enemyTileId[index] > 5) {
                          enemyTileId[index]++;
                        } else {
                          enemyTileId[index]--;
                        }
                        enemyAction[index] = 9;
                        enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                      }
                      else
                      {
                        // Facing the target already: queue a step and advance to the next path
                        // point.
                        enemyAction[index] = 1;
                        enemyPathStep[index]++;
                        if (enemyAnimIndex[index] == 2) {
                          enemyAnimIndex[index] = 1;
                        }
                      }
                    }
                    else if (enemyAvatar[index] == enemyTileId[index])
                    {
                      enemyAction[index] = 0;
                    }
                    else if ((enemyAvatar[index] == 1) && ((enemyAnimIndex[index] > 4) || 
                      (enemyAnimIndex[index] == 0)))
                    {
                      if (enemyTileId[index] > 5) {
                        enemyTileId[index]++;
                      } else {
                        enemyTileId[index]--;
                      }
                      enemyAction[index] = 9;
                      enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                    }
                    else if ((enemyAvatar[index] == 3) && ((enemyAnimIndex[index] > 4) || 
                      (enemyAnimIndex[index] == 0)))
                    {
                      if ((enemyTileId[index] <= 7) && (enemyTileId[index] >= 3)) {
                        enemyTileId[index]--;
                      } else {
                        enemyTileId[index]++;
                      }
                      enemyAction[index] = 9;
                      enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                    }
                    else if ((enemyAvatar[index] == 5) && ((enemyAnimIndex[index] > 4) || 
                      (enemyAnimIndex[index] == 0)))
                    {
                      if (enemyTileId[index] < 5) {
                        enemyTileId[index]++;
                      } else {
                        enemyTileId[index]--;
                      }
                      enemyAction[index] = 9;
                      enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                    }
                    else if ((enemyAvatar[index] == 7) && ((enemyAnimIndex[index] > 4) || 
                      (enemyAnimIndex[index] == 0)))
                    {
                      if ((enemyTileId[index] < 7) && (enemyTileId[index] > 3)) {
                        enemyTileId[index]++;
                      } else {
                        enemyTileId[index]--;
                      }
                      enemyAction[index] = 9;
                      enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                    }
                    else if (enemyAvatar[index] == 11)
                    {
                      enemyNextTick[index] = (refreshedTicks + 2);
                      enemyAction[index] = 0;
                    }
                    else if (enemyAvatar[index] == 12)
                    {
                      enemyNextTick[index] = (refreshedTicks + 4);
                      enemyAction[index] = 0;
                    }
                    else if (enemyAvatar[index] == 13)
                    {
                      enemyNextTick[index] = (refreshedTicks + 10);
                      enemyAction[index] = 0;
                    }
                    if (enemyAnimIndex[index] == 2) {
                      enemyAnimIndex[index] = 0;
                    }
                    // Facings run 1..8 and wrap, so 0 becomes 8 and 9 becomes 1.
                    if (enemyTileId[index] < 1) {
                      enemyTileId[index] = 8;
                    } else if (enemyTileId[index] > 8) {
                      enemyTileId[index] = 1;
                    }
                  }
                  // A step first reserves the target tile with 75 and saves its old contents in
                  // animCounter. The actual move happens later, at half the move count.
                  if (enemyAction[index] == 1)
                  {
                    isUsable = false;
                    enemyAvatar[index] = 2;
                    if (enemyTileId[index] == 3)
                    {
                      if (bazookaTiles[enemyY[index]][(enemyX[index] + 1)] <= 
                        enemyPassLimit[index]) {
                        // Moving onto the player's tile with HP above playerFreeze pushes the
                        // player one column. Because the player's world column is playerTileX +
                        // cameraOffsetX, shifting cameraOffsetX does the push. If the tile beyond
                        // is blocked, the enemy stops.
                        if ((enemyY[index] 
                          == playerTileY) && (enemyX[index] + 1 ==
                          playerTileX + cameraOffsetX) && 
                          (enemyHP[index] > playerFreeze))
                        {
                          if (bazookaTiles[enemyY[index]][(enemyX[index] + 2)] <= 
                            enemyPassLimit[index])
                          {
                            cameraOffsetX++;
                            isUsable = true;
                          }
                          else
                          {
                            blockedFlag = 1;
                            enemyAvatar[index] = 10;
                            updateEnemy();
                          }
                        }
                        else {
                          isUsable = true;
                        }
                        if (isUsable)
                        {
                          enemyAnimCounter[index] = 
                            bazookaTiles[enemyY[index]][(enemyX[index] + 1)];
                          bazookaTiles[enemyY[index]][(enemyX[index] + 1)] = 75;
                          // For example, a move count of 6 sets enemyDir to 3, so the tile change
                          // happens when the counter has dropped to 3.
                          enemyMoveCounter[index] = audioCaption[enemySpeed[index]];
                          enemyDir[index] = ((byte)(enemyMoveCounter[index] / 2));
                        }
                      }
                      else if (index != primaryIndex)
                      {
                        blockedFlag = 1;
                        enemyAvatar[index] = 10;
                        updateEnemy();
                      }
                    }
                    else if (enemyTileId[index] == 7)
                    {
                      if (bazookaTiles[enemyY[index]][(enemyX[index] - 1)] <= 
                        enemyPassLimit[index]) {
                        if ((enemyY[index] 
                          == playerTileY) && (enemyX[index] - 1 ==
                          playerTileX + cameraOffsetX) && 
                          (enemyHP[index] > playerFreeze))
                        {
                          if (bazookaTiles[enemyY[index]][(enemyX[index] - 2)] <= 
                            enemyPassLimit[index])
                          {
                            cameraOffsetX--;
                            isUsable = true;
                          }
                          else
                          {
                            blockedFlag = 1;
                            enemyAvatar[index] = 10;
                            updateEnemy();
                          }
                        }
                        else {
                          isUsable = true;
                        }
                        if (isUsable)
                        {
                          enemyAnimCounter[index] = 
                            bazookaTiles[enemyY[index]][(enemyX[index] - 1)];
                          bazookaTiles[enemyY[index]][(enemyX[index] - 1)] = 75;
                          enemyMoveCounter[index] = audioCaption[enemySpeed[index]];
                          enemyDir[index] = ((byte)(enemyMoveCounter[index] / 2));
                        }
                      }
                      else if (index != primaryIndex)
                      {
                        blockedFlag = 1;
                        enemyAvatar[index] = 10;
                        updateEnemy();
                      }
                    }
                    else if (enemyTileId[index] == 5)
                    {
                      // Vertical steps check the map edges, rows 0 to mapTileSizeY - 1.
                      if (enemyY[index] > 0) {
                        if (bazookaTiles[(enemyY[index] - 1)][enemyX[index]] <= 
                          enemyPassLimit[index]) {
                          if ((enemyY[index] 
                            - 1 == playerTileY) && (
                            enemyX[index] == playerTileX + 
                            cameraOffsetX) && (
                            enemyHP[index] > playerFreeze))
                          {
                            // The player cannot be pushed vertically, so a stronger enemy is
                            // simply blocked.
                            blockedFlag = 1;
                            enemyAvatar[index] = 10;
                            updateEnemy();
                          }
                          else
                          {
                            isUsable = true;
                          }
                          if (isUsable)
                          {
                            enemyAnimCounter[index] = 
                              bazookaTiles[(enemyY[index] - 1)][enemyX[index]];
                            bazookaTiles[(enemyY[index] - 1)][enemyX[index]] = 75;
                            enemyMoveCounter[index] = audioCaption[enemySpeed[index]];
                            enemyDir[index] = ((byte)(enemyMoveCounter[index] / 2));
                          }
                        }
                        else if (index != primaryIndex)
                        {
                          blockedFlag = 1;
                          enemyAvatar[index] = 10;
                          updateEnemy();
                        }
                      }
                    }
                    else if ((enemyTileId[index] == 1) && 
                      (enemyY[index] < mapTileSizeY - 1)) {
                      if (bazookaTiles[(enemyY[index] + 1)][enemyX[index]] <= 
                        enemyPassLimit[index]) {
                        if ((enemyY[index] 
                          + 1 == playerTileY) && (
                          enemyX[index] == playerTileX + 
                          cameraOffsetX) && (
                          enemyHP[index] > playerFreeze))
                        {
                          blockedFlag = 1;
                          enemyAvatar[index] = 10;
                          updateEnemy();
                        }
                        else
                        {
                          isUsable = true;
                        }
                        if (isUsable)
                        {
                          enemyAnimCounter[index] = 
                            bazookaTiles[(enemyY[index] + 1)][enemyX[index]];
                          bazookaTiles[(enemyY[index] + 1)][enemyX[index]] = 75;
                          enemyMoveCounter[index] = audioCaption[enemySpeed[index]];
                          enemyDir[index] = ((byte)(enemyMoveCounter[index] / 2));
                        }
                      }
                      else if (index != primaryIndex)
                      {
                        blockedFlag = 1;
                        enemyAvatar[index] = 10;
                        updateEnemy();
                      }
                    }
                    // A step is attempted once; the next scheduled tick decides again.
                    enemyAction[index] = 0;
                  }
                  else if ((enemyAction[index] == 6) || 
                    (enemyAction[index] == 7))
                  {
                    // Actions 7 and 6 turn by decrementing the facing once per tick until the
                    // action reaches 5. Actions 3 and 4 below increment it up to 5. Action 5 ends
                    // the sequence.
                    enemyTileId[index]--;
                    enemyAction[index]--;
                    enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                    enemyAvatar[index] = 10;
                  }
                  else if ((enemyAction[index] == 3) || 
                    (enemyAction[index] == 4))
                  {
                    enemyTileId[index]++;
                    enemyAction[index]++;
                    enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                    enemyAvatar[index] = 10;
                  }
                  else if (enemyAction[index] == 5)
                  {
                    enemyAction[index] = 0;
                    enemyNextTick[index] -= (8 - enemySpeed[index]) / 2;
                    enemyAvatar[index] = 10;
                  }
                  else if (index == primaryIndex)
                  {
                    enemyAvatar[index] = 10;
                  }
                }
                else if ((enemyMoveCounter[index] == enemyDir[index]) && 
                  (enemyDir[index] != 0))
                {
                  // Halfway through a step: move into the next tile.
                  bazookaTiles[enemyY[index]][enemyX[index]] = enemyCaution[index];
                  if (enemyTileId[index] == 3)
                  {
                    // The player rides along when this is the primary slot or the player stands on
                    // the enemy's tile.
                    if ((primaryIndex == index) || ((enemyX[index] == playerTileX + cameraOffsetX) && (enemyY[index] == playerTileY))) {
                      cameraOffsetX++;
                    }
                    enemyX[index]++;
                  }
                  else if (enemyTileId[index] == 7)
                  {
                    if ((primaryIndex == index) || ((enemyX[index] == playerTileX + cameraOffsetX) && (enemyY[index] == playerTileY))) {
                      cameraOffsetX--;
                    }
                    enemyX[index]--;
                  }
                  else if (enemyTileId[index] == 5)
                  {
                    if ((primaryIndex == index) || ((enemyX[index] == playerTileX + cameraOffsetX) && (enemyY[index] == playerTileY))) {
                      // Inside the BLOCK_DATA band, cameraOffsetX and playerTileX change in
                      // opposite directions, so the player's world column stays the same and only
                      // the screen position shifts.
                      if (playerTileX + playerTileY <= BLOCK_DATA[3] + 1)
                      {
                        cameraOffsetX--;
                        playerTileX++;
                      }
                      playerTileY--;
                    }
                    enemyY[index]--;
                  }
                  else if (enemyTileId[index] == 1)
                  {
                    if ((primaryIndex == index) || ((enemyX[index] == playerTileX + cameraOffsetX) && (enemyY[index] == playerTileY))) {
                      if (playerTileX + playerTileY >= BLOCK_DATA[0] + 1)
                      {
                        cameraOffsetX++;
                        playerTileX--;
                      }
                      playerTileY++;
                    }
                    enemyY[index]++;
                  }
                  enemyCaution[index] = enemyAnimCounter[index];
                  // Mark the new tile as occupied by this slot, which is 45 + index.
                  bazookaTiles[enemyY[index]][enemyX[index]] = ((byte)(index + 45));
                  
                  enemyDir[index] = 0;
                  // A dropped item under the enemy is removed once it lies 5 + r columns left of
                  // the camera or 10 + r right of it, with r from 0 to 29. This applies only when
                  // the tile held nothing before.
                  if ((mapItemId[enemyY[index]][enemyX[index]] >= 94) && (
                    (enemyX[index] < cameraOffsetX - 5 - (rand.nextInt() & 0x1F) % 30) || 
                    (enemyX[index] > cameraOffsetX + 10 + (rand.nextInt() & 0x1F) % 30)) && 
                    (enemyCaution[index] == 0)) {
                    mapItemId[enemyY[index]][enemyX[index]] = 0;
                  }
                }
                if (enemyTileId[index] < 1) {
                  enemyTileId[index] = 8;
                } else if (enemyTileId[index] > 8) {
                  enemyTileId[index] = 1;
                }
                // Scheduling uses an equality test, so a missed tick would never match again.
                // Rescheduling to the next tick prevents this.
                if ((refreshedTicks > enemyNextTick[index]) && (
                  enemyStatus[index] > 0)) {
                  enemyNextTick[index] = (refreshedTicks + 1);
                }
                updateBazooka();
              }
            }
          }
        }
      }
      // The contents of the player's world tile decide whether playerFreeze drains.
      playerItems = bazookaTiles[playerTileY][(playerTileX + cameraOffsetX)];
      // Freeze drains by one per tick on a plain tile with value * 2 < freeze, or on an enemy
      // tile, 45..74, whose enemy has HP below freeze.
      if ((playerFreeze > 0) && (playerDirection != 2) && 
        (((playerItems < 45) && (playerItems * 2 < playerFreeze)) || 
        ((playerItems >= 45) && (playerItems <= 74) && 
        (enemyHP[(playerItems - 45)] < playerFreeze)))) {
        playerFreeze--;
      }
      if (playerBurnCounter > 0)
      {
        System.out.println(new StringBuffer().append(" fire_obj_boom_state = ").append(playerBurnCounter).toString());
        // The explosion frame is painted over a bazookaLengthX by bazookaLengthY block, rows going
        // upward from the start row. Only visible columns are painted.
        for (boomRow = 0; boomRow < bazookaLengthY[boomKind]; boomRow++) {
          for (boomCol = 0; boomCol < bazookaLengthX[boomKind]; boomCol++) {
            if ((bazookaPaneStartX[boomIndex] + boomCol - cameraOffsetX > 0) && 
              (bazookaPaneStartX[boomIndex] + boomCol - cameraOffsetX < 
              mapTileSizeX - mapTileMarginX - 1)) {
              mapTileId[(bazookaPaneStartY[boomIndex] - boomRow)][
                (bazookaPaneStartX[boomIndex] + boomCol - cameraOffsetX)] = 
                bazookaSize[3] + playerBurnCounter;
            }
          }
        }
        // The counter runs to 4, then stops. Clearing the start column frees the pane.
        if (playerBurnCounter >= 4) {
          playerBurnCounter = 0;
          bazookaPaneStartX[boomIndex] = 0;
        } else {
          playerBurnCounter++;
        }
      }
      return;
    }
    catch (Exception ex) {}
  }
}
