import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas whose route planners pass data through fields rather than parameters: normalize_()
 * uses absValue and absResult, canOccupy_() is called after setting cellX and cellY and its answer
 * is read from cellFree, and currentUnit picks which unit's arrays are read and written.
 */
public final class GameScreen extends GameCanvas
  implements Runnable
{
  boolean paused = false;
  boolean created;
  boolean active = false;
  boolean attacking = false;

  int level;
  int counter;
  int tileSize;

  static short mapRows = 9;
  short playerCol = 11;

  Random random = new Random(123456L);

  short playerX;
  short cursorY;

  short enemyTimer = 40;

  byte currentUnit;

  /**
   * Per-unit arrays are indexed by currentUnit; pathX2 and pathY2 hold up to 20 route cells per
   * unit, pathLength counts them and pathIndex is the cursor into them.
   */
  short[] unitX;
  byte[] unitY;
  byte[] costTable;
  byte[] directions;
  byte[] pathLength;
  byte[] pathIndex;
  short[][] pathX2;
  byte[][] pathY2;
  short[] bulletVy;
  byte[] bufferC;
  byte[] unitKind;

  final byte[] rangeTable;

  int absValue;
  int absResult;
  int boundary;

  byte[] costGrid;

  int gridWidth;

  int gridColumns;

  int cellCount;

  int centerX;

  int centerY;
  int destX;
  int destY;
  int rangeMax;
  int rangeMin;
  int radius;
  int pathCost;
  boolean found;
  byte moveMode;
  boolean hasDest;
  short[] pathNodes;
  int pathNodeCount;
  int pathScore;
  int delta;
  short neighborCost;
  int infinity;
  int[] distances;
  int[] visited;
  int[] previous;
  int startIndex;
  int goalIndex;
  int cellIndex2;
  int column;
  int pathLen;
  int minDist;
  int bestIndex2;
  int cellX;
  int cellY;

  boolean cellFree;

  int stepsX;

  int stepsY;

  int stepSignX;

  int stepSignY;

  int stepIndexX;

  int stepIndexY;

  int sideIndex;

  int side;

  boolean blocked;

  byte extraLeft;

  byte extraRight;

  int minX;

  int maxX;

  int minY;

  int maxY;

  int openCount;

  int blockedCount;

  int cellCursor;

  // Builds an L-shaped path (first along one axis, then the other) for the current unit.
  final void planStraightPath()
  {
    try
    {
      found = false;
      pathLength[currentUnit] = 0;
      pathIndex[currentUnit] = 0;



      centerX = unitX[currentUnit];
      centerY = unitY[currentUnit];



      rangeMax = 3;

      rangeMin = 3;

      radius = 3;

      if (hasDest)
      {
        destX = bulletVy[currentUnit];
        destY = bufferC[currentUnit];
      }
      else if (moveMode == 0)
        destX = centerX + rangeMax;
      else if (moveMode == 1)
        destX = centerX - rangeMin;

      if (!hasDest)
        pickTarget();


      // Signed distances, split into magnitude and sign below; centerX 5 and destX 8 give stepsX 3
      // and stepSignX 1.
      stepsX = destX - centerX;
      stepsY = destY - centerY;

      if ((destX != centerX) || (destY != centerY))
      {
        absValue = stepsX;
        normalize_();
        stepsX = absValue;
        stepSignX = absResult;


        absValue = stepsY;
        normalize_();
        stepsY = absValue;
        stepSignY = absResult;

        blocked = false;

        for (stepIndexX = 1; stepIndexX <= stepsX; stepIndexX += 1)
        {
          cellX = centerX + stepIndexX * stepSignX;
          cellY = centerY;

          canOccupy_();

          // The player's cell blocks only the first step, and only once costTable[currentUnit] has
          // reached enemyTimer.
          if ((pathIndex[currentUnit] == 0) && (cellX == 
            playerX + playerCol) && (cellY == cursorY) && 
            (costTable[currentUnit] >= enemyTimer))
          {
            cellFree = false;
          }
          if (!cellFree)
          {
            blocked = true;
            break;
          }
          // Routes are capped at 20 entries; steps past that are still checked for blocking but
          // not stored.
          if (pathIndex[currentUnit] < 20)
          {
            pathX2[currentUnit][pathIndex[currentUnit]] = (short)cellX;
            pathY2[currentUnit][pathIndex[currentUnit]] = (byte)cellY;
            
            pathIndex[currentUnit] += 1;
          }
        }

        if (!blocked)
        {
          for (stepIndexY = 1; stepIndexY <= stepsY; stepIndexY += 1)
          {
            cellX = destX;
            cellY = centerY + stepIndexY * stepSignY;

            canOccupy_();

            if ((pathIndex[currentUnit] == 0) && (cellX == 
              playerX + playerCol) && (cellY == cursorY) && 
              (costTable[currentUnit] >= enemyTimer))
            {
              cellFree = false;
            }
            if (!cellFree)
            {
              blocked = true;
              break;
            }
            if (pathIndex[currentUnit] < 20)
            {
              pathX2[currentUnit][pathIndex[currentUnit]] = (short)cellX;
              pathY2[currentUnit][pathIndex[currentUnit]] = (byte)cellY;
              
              pathIndex[currentUnit] += 1;
            }
          }


        }



        // Try the other axis order.
        if (blocked)
        {
          // Discard the partial route from the first axis order before trying the other.
          pathLength[currentUnit] = 0;
          pathIndex[currentUnit] = 0;


          blocked = false;

          for (stepIndexY = 1; stepIndexY <= stepsY; stepIndexY += 1)
          {
            cellX = centerX;
            cellY = centerY + stepIndexY * stepSignY;

            canOccupy_();

            if ((pathIndex[currentUnit] == 0) && (cellX == 
              playerX + playerCol) && (cellY == cursorY) && 
              (costTable[currentUnit] >= enemyTimer))
            {
              cellFree = false;
            }
            if (!cellFree)
            {
              blocked = true;
              break;
            }
            if (pathIndex[currentUnit] < 20)
            {
              pathX2[currentUnit][pathIndex[currentUnit]] = (short)cellX;
              pathY2[currentUnit][pathIndex[currentUnit]] = (byte)cellY;
              
              pathIndex[currentUnit] += 1;
            }

          }

          if (!blocked)
          {
            for (stepIndexX = 1; stepIndexX <= stepsX; stepIndexX += 1)
            {
              cellX = centerX + stepIndexX * stepSignX;
              cellY = destY;

              canOccupy_();

              if ((pathIndex[currentUnit] == 0) && (cellX == 
                playerX + playerCol) && (cellY == cursorY) && 
                (costTable[currentUnit] >= enemyTimer))
              {
                cellFree = false;
              }
              if (!cellFree)
              {
                blocked = true;
                break;
              }
              if (pathIndex[currentUnit] < 20)
              {
                pathX2[currentUnit][pathIndex[currentUnit]] = (short)destX;
                
                pathY2[currentUnit][pathIndex[currentUnit]] = (byte)destY;
                
                pathIndex[currentUnit] += 1;
              }

            }

          }

        }

        // On a horizontal move, try sidestepping to a neighbouring row.
        if (blocked)
        {
          if (centerY == destY)
          {
            // Masking with 0xF keeps the value non-negative before % 2, so side is always 0 or 1,
            // whatever the sign of nextInt().
            side = ((int)random.nextInt() & 0xF) % 2;



            // Tries both neighbouring rows, the randomly chosen one first.
            for (sideIndex = 0; sideIndex < 2; sideIndex += 1)
            {
              if (side == 0)
                cellY = centerY - 1 + sideIndex * 2;
              else
              {
                cellY = centerY + 1 - sideIndex * 2;
              }


              // Row 0 and rows from mapRows upward are never used for a sidestep.
              if (cellY <= 0) {
                continue;
              }
              if (cellY >= mapRows) {
                continue;
              }
              pathLength[currentUnit] = 0;
              pathIndex[currentUnit] = 0;

              blocked = false;

              // Starting at 0 makes the first entry the move into the side row at centerX itself.
              for (stepIndexX = 0; stepIndexX <= stepsX; stepIndexX += 1)
              {
                cellX = centerX + stepIndexX * stepSignX;


                canOccupy_();

                if ((pathIndex[currentUnit] == 0) && (cellX == 
                  playerX + playerCol) && (cellY == cursorY) && 
                  (costTable[currentUnit] >= enemyTimer))
                {
                  cellFree = false;
                }
                if (!cellFree)
                {
                  blocked = true;
                  break;
                }
                if (pathIndex[currentUnit] < 20)
                {
                  pathX2[currentUnit][pathIndex[currentUnit]] = (short)cellX;
                  
                  pathY2[currentUnit][pathIndex[currentUnit]] = (byte)cellY;
                  
                  pathIndex[currentUnit] += 1;
                }

              }

              // With a set destination, the destination cell is appended so the route returns to
              // the target row.
              if ((!blocked) && (hasDest)) {
                pathX2[currentUnit][pathIndex[currentUnit]] = (short)destX;
                
                pathY2[currentUnit][pathIndex[currentUnit]] = (byte)destY;
                
                pathIndex[currentUnit] += 1;
              }



            }



          }





        }





        // pathIndex becomes the playback cursor, so it is rewound once the count moves into
        // pathLength.
        if (!blocked)
        {
          pathLength[currentUnit] = pathIndex[currentUnit];
          
          pathIndex[currentUnit] = 0;

          found = true;
        }
        else
        {
          pathLength[currentUnit] = 0;
          pathIndex[currentUnit] = 0;
          
          found = false;
        }
      }
      else
      {
        // Already at the destination: success with an empty route.
        found = true;
      }
    }
    catch (Exception e){
    	// Any exception, such as an out-of-range index, counts as no route.
    	found = false;
    	
    }
  }

  // Builds a cost grid around the unit and its destination and routes through it with dijkstra().
  final void planDetourPath()
  {
    try
    {
      found = false;
      centerX = unitX[currentUnit];
      centerY = unitY[currentUnit];


      openCount = (this.blockedCount = 0);
      extraLeft = (this.extraRight = 0);
      // Search radius depends on the unit kind.
      radius = rangeTable[unitKind[currentUnit]];

      pathLength[currentUnit] = 0;
      pathIndex[currentUnit] = 0;
      
      if (hasDest)
      {
        destX = bulletVy[currentUnit];
        destY = bufferC[currentUnit];

      }
      else if (moveMode == 0)
      {
        destX = (centerX + radius);

      }
      else if (moveMode == 1)
      {
        destX = (centerX - radius);
      }
      if (!hasDest)
        pickTarget();


      // pathCost starts as the horizontal distance and grows by 2 if extra columns are added.
      absValue = destX - centerX;
      normalize_();
      pathCost = absValue;


      if (centerX <= destX)
      {
        minX = centerX;
        maxX = destX;
      }
      else
      {
        minX = destX;
        maxX = centerX;
      }

      if (centerY <= destY)
      {
        minY = centerY;
        maxY = destY;
      }
      else
      {
        minY = destY;
        maxY = centerY;
      }

      // Count free and blocked cells strictly inside the bounding box.
      cellIndex2 = minY + 1; if (cellIndex2 < maxY)
      {
      do
      {
        column = minX + 1; if (column < maxX) {
          do {
            cellY = cellIndex2;
            cellX = column;

            canOccupy_();
          if (cellFree)
            openCount += 1;
          else {
            blockedCount += 1;
          }

          column += 1; } while (column < maxX);
        }
        cellIndex2 += 1; } while (cellIndex2 < maxY);
      }

      // A mostly blocked box widens the grid by 2 columns on one side; the right side is used only
      // for direction 0 and while gridWidth + 2 stays below boundary.
      if (blockedCount > openCount)
      {
        if ((directions[currentUnit] == 0) && (gridWidth + 2 < boundary))
        {
          extraRight = 2;
          pathCost += extraRight;
        }
        else
        {
          extraLeft = 2;
          pathCost += extraLeft;
        }
      }

      // gridWidth is both the limit checked here and overwritten with the new width, so the next
      // call is checked against this call's width.
      if (pathCost + 1 <= gridWidth)
      {
        gridWidth = (pathCost + 1);
        gridColumns = mapRows;
        // The grid spans every map row; pathCost 4 gives width 5 and, with 9 rows, 45 cells.
        cellCount = (gridWidth * gridColumns);

        if (centerX <= destX)
        {
          rangeMin = centerX;
          rangeMax = destX;
        }
        else
        {
          rangeMin = destX;
          rangeMax = centerX;
        }
        if (extraRight != 0) {
          rangeMax += 2;
        }
        if (extraLeft != 0)
          rangeMin -= 2;
        cellCursor = 0;

        // Free cells cost 3, blocked cells 127.
        column = 0; if (column < gridColumns) {
          do {
            cellIndex2 = rangeMin; if (cellIndex2 <= rangeMax) {
              do {
                cellX = cellIndex2;
                cellY = column;

                costGrid[cellCursor] = 127;

                canOccupy_();
              if (cellFree)
              {
                costGrid[cellCursor] = 3;
              }

              cellCursor += 1;

              cellIndex2 += 1; } while (cellIndex2 <= rangeMax);
            }
          column += 1; } while (column < gridColumns);
        }


        if (centerX <= destX)
        {
          // The start cell costs nothing; it is in the left column when moving right and in the
          // right column when moving left.
          costGrid[(centerY * gridWidth)] = 0;
        }
        else
        {
          costGrid[((centerY + 1) * gridWidth - 1)] = 0;
        }


        cellX = playerX + playerCol;
        cellY = cursorY;

        // When the unit's cost has reached enemyTimer, the player's cell is made blocked if it is
        // one of the 8 neighbours of the unit.
        if ((cellX - centerX >= -1) && (cellX - centerX <= 1) && 
          (cellY - centerY >= -1) && (cellY - centerY <= 1) && (
          (cellX - centerX != 0) || (cellY - centerY != 0)) && (
          costTable[currentUnit] >= enemyTimer))
        {
          cellIndex2 = cellY * gridWidth + cellX - rangeMin;
          if ((cellIndex2 >= 0) && (cellIndex2 < cellCount))
          {
            costGrid[(cellY * gridWidth + cellX - rangeMin)] = 127;
          }
        }


        startIndex = (centerY * gridWidth + rangeMin);
        if (centerX <= destX)
        {
          // Start and goal sit on opposite grid edges, shifted inward by any extra columns.
          startIndex = (centerY * gridWidth + extraLeft);
          goalIndex = ((destY + 1) * gridWidth - 1 - extraRight);
        }
        else
        {
          startIndex = ((centerY + 1) * gridWidth - 1 - extraRight);
          goalIndex = (destY * gridWidth + extraLeft);
        }

        pathLength[currentUnit] = 0;

        pathIndex[currentUnit] = 0;

        if (startIndex == goalIndex)
        {
          found = true;
        }
        else
        {
          dijkstra();

          if (found)
          {
            cellIndex2 = 1;
            // pathNodes[0] is the start cell, so it is skipped; each node is turned back into map
            // x and y.
            while ((cellIndex2 < pathNodeCount) && (pathLength[currentUnit] < 20))
            {
              pathX2[currentUnit][(cellIndex2 - 1)] = (short)(rangeMin + pathNodes[cellIndex2] % gridWidth);
              pathY2[currentUnit][(cellIndex2 - 1)] = (byte)(pathNodes[cellIndex2] / gridWidth);
              pathLength[currentUnit] += 1;
              cellIndex2 += 1;
            }
          }
        }
      } else {
        pathLength[currentUnit] = 0;
       
        pathIndex[currentUnit] = 0;
        
        found = false;
      }

      // A set destination is used for one plan only.
      hasDest = false; return;
    }
    catch (Exception e)
    {
    	found = false;
    	
    }
  }

  // Dijkstra over costGrid from startIndex to goalIndex; the route ends up in pathNodes.
  final void dijkstra()
  {
    try
    {
      found = false;

      // Only the start cell and its 4 orthogonal neighbours begin with a finite distance; the row
      // test stops a ±1 neighbour from wrapping to another row.
      cellIndex2 = 0; if (cellIndex2 < cellCount) {
        do {
          distances[cellIndex2] = infinity;

          delta = (startIndex - cellIndex2);

          if (((delta == 1) || (delta == -1)) && 
            (startIndex / gridWidth == cellIndex2 / gridWidth))
          {
            distances[cellIndex2] = costGrid[cellIndex2];
          }
          else if ((delta == gridWidth) || (delta == -gridWidth))
          {
            distances[cellIndex2] = costGrid[cellIndex2];
          }
          else if (delta == 0)
          {
            distances[cellIndex2] = 0;
          }

          visited[cellIndex2] = -1;

          previous[cellIndex2] = -1;

          cellIndex2 += 1;
        }
      while (cellIndex2 < cellCount);
      }

      visited[startIndex] = 0;
      previous[0] = startIndex;

      // Each of cellCount rounds scans every cell for the nearest unvisited one, so the cost grows
      // with the square of the cell count.
      pathLen = 0; if (pathLen < cellCount) {
        do {
          minDist = infinity;

          cellIndex2 = 0; if (cellIndex2 < cellCount) {
            do {
              if ((visited[cellIndex2] == -1) && 
                (distances[cellIndex2] < minDist))
              {
                minDist = distances[cellIndex2];
                bestIndex2 = cellIndex2;
              }
              cellIndex2 += 1; 
            }
          while (cellIndex2 < cellCount);
          }

          visited[bestIndex2] = 0;

          // Column 0 has no left neighbour, and the last column has no right one below, so moves
          // never wrap between rows.
          if (bestIndex2 % gridWidth != 0)
          {
            neighborCost = (short)costGrid[(bestIndex2 - 1)];

            if (distances[(bestIndex2 - 1)] > 
              distances[bestIndex2] + neighborCost)
            {
              distances[(bestIndex2 - 1)] = (distances[bestIndex2] + neighborCost);
              
              previous[(bestIndex2 - 1)] = bestIndex2;
            }

          }



          if (bestIndex2 % gridWidth != gridWidth - 1)
          {
            neighborCost = (short)costGrid[(bestIndex2 + 1)];

            if (distances[(bestIndex2 + 1)] > 
              distances[bestIndex2] + neighborCost)
            {
              distances[(bestIndex2 + 1)] = (distances[bestIndex2] + neighborCost);
              
              previous[(bestIndex2 + 1)] = bestIndex2;
            }

          }



          if (bestIndex2 - gridWidth >= 0)
          {
            neighborCost = (short)costGrid[(bestIndex2 - gridWidth)];

            if (distances[(bestIndex2 - gridWidth)] > 
              distances[bestIndex2] + neighborCost)
            {
              distances[(bestIndex2 - gridWidth)] = (distances[bestIndex2] + neighborCost);
              
              previous[(bestIndex2 - gridWidth)] = bestIndex2;
            }

          }



          if (bestIndex2 + gridWidth < cellCount)
          {
            neighborCost = (short)costGrid[(bestIndex2 + gridWidth)];

            if (distances[(bestIndex2 + gridWidth)] > 
              distances[bestIndex2] + neighborCost)
            {
              distances[(bestIndex2 + gridWidth)] = (distances[bestIndex2] + neighborCost);
              
              previous[(bestIndex2 + gridWidth)] = bestIndex2;
            }

          }
          pathLen += 1; } while (pathLen < cellCount);
      }
      pathLen = 0;

      // Walk back from the goal, reusing distances as scratch for the route.
      column = goalIndex; if (column != -1) {
        do {
          distances[(pathLen++)] = column;

          column = previous[column];
        }
      while (column != -1);
      }

      distances[pathLen] = startIndex;

      pathNodeCount = 0;
      pathScore = 0;
      // Reverses the route and drops consecutive repeats, since startIndex can appear twice at the
      // end.
      for (cellIndex2 = pathLen; cellIndex2 >= 0; cellIndex2--)
      {
        if ((cellIndex2 == pathLen) || 
          (pathNodes[(pathNodeCount - 1)] != distances[cellIndex2]))
        {
          pathNodes[pathNodeCount] = (short)distances[cellIndex2];
          
          if (cellIndex2 < 20) {
            pathScore += costGrid[pathNodes[pathNodeCount]];
          }

          pathNodeCount += 1;
        }
      }

      // At most 20 cells are scored, at 3 each for free cells (at most 60), so any score under 127
      // means none of them is blocked.
      if (pathScore < 127)
      {
        found = true;
      }
    }
    catch (Exception e)
    {
    }
  }

  // Splits absValue into its magnitude (absValue) and sign (absResult: -1, 0 or 1).
  final void normalize_()
  {
    absResult = 1;
    if (absValue < 0)
    {
      absValue *= -1;
      absResult = -1;
      return;
    }
    if (absValue == 0)
    {
      absResult = 0;
    }
  }
}
