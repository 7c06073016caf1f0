/*
 * Draws one frame of an isometric battle board onto a MIDP GameCanvas, and keeps all of its
 * working state in instance fields rather than locals. drawBoard fills the background, then walks
 * the board rows top to bottom and the columns right to left. In that painter's order it appends
 * floor objects, units, cell effects and cursor markers to parallel entry arrays, then paints the
 * list in the same order, so later entries cover earlier ones. After that it clears the per-frame
 * effect buffer rowBuffer and draws the minimap, the clock or distance text, the target panel and
 * optional debug text. Some fields are written here for the next frame: cursorRow takes this
 * frame's cursorOffset, scrollX is recomputed from the cursor marker height, and flashTimer,
 * hasLightUnits and hasHeavyUnits advance as frame counters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable {
   /**
    * When true, the frame ends with four lines of debug text in the top-left corner, 15 px apart.
    */
   boolean running2 = false;
   /**
    * Frame counter that is read here but not advanced: % 3 picks the bubble strip frame, % 4 the
    * movement overlay frame, and % 50 and / 60 drive the clock text.
    */
   int tickCount2 = 0;
   int elapsedTicks = 0;
   /**
    * Only the value 8 is tested here; it adds the images[120] badge above building tiles 77 to 79.
    */
   byte gameState;
   int gameAction;
   boolean keyFire = false;
   byte gameSpeed;
   /**
    * Each draw sets its own clip first, because every sprite is cut from a sheet by clipping and
    * the previous clip stays in force until it is replaced.
    */
   Graphics canvasGraphics;
   short canvasWidth;
   short canvasHeight;
   /**
    * originX, originY, boardWidth and boardHeight bound the board viewport; sprites are culled
    * against it and HUD pieces are placed from its edges.
    */
   short originX;
   short originY;
   short boardWidth;
   short boardHeight;
   /**
    * cameraDelay and labelHeight serve as scratch x and y, first for the background and then for
    * each scanned cell before any slide is added.
    */
   int cameraDelay;
   int labelHeight;
   /**
    * Slide of the unit under the cursor while it moves in direction 3 or 7, added to every cell so
    * the board shifts instead of that unit; zero otherwise.
    */
   int offsetX;
   int offsetY;
   short tileCol;
   /**
    * Final screen position of the current cell's entries: the cell position plus offsetX/offsetY,
    * then plus the unit's own slide or the cursor nudge.
    */
   int minimumX;
   int minimumY;
   byte volume2;
   /**
    * Column being walked; relCol plus cursorOffset gives the board column, kept in tileCol.
    */
   int relCol;
   int rowIdx;
   /**
    * rowStart and rowEnd bound the column walk of the current row, from rowStart down to rowEnd +
    * 1, with rowEnd exclusive.
    */
   int rowStart;
   int rowEnd;
   /**
    * Row range of the outer scan loop; a multi-cell floor object narrows it to its own rows for a
    * while.
    */
   int scanFrom;
   int scanTo;
   /**
    * savedRowEnd, savedCol, savedRow and savedScanTo keep the normal scan position while a
    * multi-cell object's rows are walked; blockLastRow is that object's anchor row, and its last
    * column ends the detour.
    */
   int savedRowEnd;
   int savedCol;
   int savedRow;
   int savedScanTo;
   int blockLastRow;
   /**
    * Number of board rows that are scanned and shown on the minimap; the scan's y base also uses
    * it, as 16 * (gridSize + 3).
    */
   static short gridSize = 9;
   /**
    * Vertical shift added to every cell's y; it is recomputed at the end of drawBoard from the
    * cursor marker height and is otherwise kept as it was.
    */
   short scrollX;
   /**
    * Added before the scrollX rounding; a value of 4 makes the overshoot round up to a multiple of
    * 4.
    */
   byte fadeLevel;
   /**
    * Board column shown at relCol 0; it also sets the background wrap, the minimap window and the
    * distance text.
    */
   short cursorOffset;
   /**
    * Holds an earlier cursorOffset, so comparing the two at the start of a frame tells which way
    * the view moved.
    */
   short cursorRow;
   /**
    * Index into dirX/dirY for the per-cell scroll nudge: 4 after cursorOffset grew, 2 after it
    * shrank, 0 when it is unchanged.
    */
   byte lockTimer;
   /**
    * Highest relCol of each row's walk; in normal mode the columns run from here down to
    * cameraOffset + 1.
    */
   static short boardCols = 17;
   /**
    * Exclusive lower bound of the column walk; it also narrows the column range accepted from the
    * effect buffer.
    */
   short cameraOffset;
   /**
    * frameCount and buildingCount shift the background 8 px across and 4 px vertically, following
    * the view's move, and are zeroed while a unit slide is shown.
    */
   int frameCount;
   int buildingCount;
   /**
    * floorMap holds the floor object codes per [row][column] and board holds what stands there;
    * board values 45 to 74 are units, with unit index value - 45.
    */
   byte[][] floorMap;
   byte[][] board;
   /**
    * Effect words per [row][relCol]; they are read during the scan and zeroed after painting, so
    * only values written since the previous drawBoard show.
    */
   int[][] rowBuffer;
   /**
    * Draw list in parallel arrays, all indexed by insertion position: each entry's x, y and id,
    * its order slot, and for building tiles the building index.
    */
   short[] entryX;
   short[] entryY;
   short[] entryId;
   short[] entryOrder;
   short[] entryBuilding;
   /**
    * Number of draw-list entries; zeroed before the scan and again in the minimap stage.
    */
   short selectedCount;
   /**
    * Scratch values: first a unit's slide, later the clip origin of a unit layer.
    */
   int anchorX;
   int anchorY;
   /**
    * Reused as the clip width and height while unit layers are drawn.
    */
   int highScore;
   int level;
   /**
    * Extra shift for layer 1 of a unit during the two-frame buildingOwners sequence; cleared after
    * each layer.
    */
   byte deltaX;
   byte deltaY;
   /**
    * Each unit of this value moves the background 8 px down.
    */
   byte aiLevel;
   /**
    * Sprite sheets in fixed slots: tile sheets sit at 76 plus indexMap, and unit layer sheets at
    * 31 plus the sheet index (41 plus it for layer 0 of units 15 and up).
    */
   Image[] images;
   /**
    * cursorCol counts from cursorOffset and cursorRow2 is the row, so the cursor cell is
    * board[cursorRow2][cursorCol + cursorOffset].
    */
   short cursorCol;
   short cursorRow2;
   /**
    * Cursor cell y without scrollX, recorded during the scan and used by the scrollX update at the
    * end.
    */
   int frame;
   /**
    * Height in pixels of the cursor marker above its cell; it also sets the marker colour and the
    * scrollX check.
    */
   short decayTimer;
   int moveCount;
   byte cooldown;
   /**
    * Pixel nudges, indexed by lockTimer for the whole board and by cooldown for the cursor marker.
    */
   final int[] dirX;
   final int[] dirY;
   byte currentUnit;
   /**
    * Target shown in the panel: 0 to 29 is a unit index, and a negative value is minus a building
    * index.
    */
   byte fogLimit;
   /**
    * Last target whose text was drawn; the panel text is drawn again only when fogLimit differs
    * from it.
    */
   byte pendingVelocity;
   byte animFrame;
   byte phase;
   /**
    * Per-direction multipliers applied to a unit's slide distance on x and y, and to the layer-1
    * shift.
    */
   final byte[] neighborDx;
   final byte[] neighborDy;
   /**
    * Slide distances in pixels per [robotRange][moveDelay]; the first table is used on x and the
    * second on y, whatever their names say.
    */
   final byte[][] terrainMoveCost;
   final byte[][] terrainDefense;
   /**
    * Per-unit step through the slide tables; a nonzero value also turns on the movement overlay.
    */
   byte[] moveDelay;
   /**
    * Row of the slide tables for each unit; also shown as Speed in the debug text.
    */
   byte[] robotRange;
   /**
    * Ground height under the cursor marker when a unit stands on the cursor cell.
    */
   byte[] robotScore;
   /**
    * Per-unit facing, used as the animation frame: 3 and 7 make the board slide with the cursor
    * unit, and direction - 1 picks the layer phases.
    */
   byte[] direction;
   /**
    * For units with levelSelections 3 this is a counter: 1 and 2 each shift layer 1 for one frame,
    * after which it returns to 0.
    */
   byte[] buildingOwners;
   /**
    * Per-unit status code that picks the suffix of the panel text.
    */
   byte[] buildingOutputs;
   /**
    * Per-unit sheet selectors: unitClass for layer 2, levelSelections for layer 1 and variants for
    * layer 0.
    */
   byte[] unitClass;
   byte[] levelSelections;
   byte[] variants;
   /**
    * Units at -2 or lower get no draw entry; otherwise this is the numerator of the panel bar.
    */
   byte[] unitHealth;
   /**
    * Denominator of a unit's panel bar.
    */
   byte[] maxValues;
   byte[] nameIndexes;
   /**
    * Distance in tenths, shown with status code 50; its sign picks statusNames[1] or
    * statusNames[2].
    */
   byte[] moveOffset;
   /**
    * When nonzero and below moveDelay, it turns the slide sign negative.
    */
   byte[] fogSeen;
   final String[] robotNames;
   /**
    * Unit layer tables per [sheet][phase]: rowHeights stacks the next layer, clipX holds
    * cumulative frame edges, clipY the top offset and drawX the sheet shift; the move tables do
    * the same for the movement overlay, with rows picked by (direction - 1) / 2.
    */
   final short[][] rowHeights;
   final short[][] clipX;
   final short[][] clipY;
   final short[][] drawX;
   final short[][] moveClipHeights;
   final short[][] moveDrawY;
   final short[][] moveClipX;
   final short[][] moveClipY;
   final short[][] moveDrawX;
   /**
    * Only the lengths of labels[1] and labels[2] are used here, as offsets into the shared sheet
    * index space.
    */
   final String[][] labels;
   int tileWord;
   byte[] tileLayers;
   /**
    * Frame counters: a value of 1 or 2 draws an indicator, then steps 1, 2 and back to 0, so a
    * counter set to 1 shows for two frames.
    */
   byte hasLightUnits;
   byte hasHeavyUnits;
   /**
    * Id thresholds for effect entries; the draw pass tests them from animBase[2] down to
    * rightTile[0].
    */
   final byte[] rightTile;
   final byte[] downTile;
   final byte[] animBase;
   /**
    * Frame sizes and shifts for the effect sheets: hud index 0, 1 and 2 go with images[65],
    * images[64] and images[63], and icon index 0, 2 and 3 go with images[62], images[60] and
    * images[61].
    */
   final byte[] iconFrameWidths;
   final byte[] iconFrameHeights;
   final byte[] iconShiftX;
   final byte[] iconShiftY;
   final byte[] hudFrameWidths;
   final byte[] hudFrameHeights;
   final byte[] hudFrameCounts;
   final byte[] hudShiftX;
   final byte[] hudShiftY;
   final byte[] iconRowShiftX;
   final byte[] iconRowShiftY;
   /**
    * iconColumnOffsets gives source x per column and pixelOffsets source y per row of the
    * images[61] grid; stepOffsets holds cumulative frame edges for images[66].
    */
   final short[] iconColumnOffsets;
   final short[] pixelOffsets;
   final short[] stepOffsets;
   /**
    * HUD layout per piece index, with levelCodes used as heights: 0 and 7 are corner pieces, 1 is
    * the target panel, 2 the minimap, 3 the health bar, 4 and 5 the indicators, and 6 the text
    * position.
    */
   final short[] spriteX;
   final short[] spriteY;
   final short[] spriteWidths;
   final short[] levelCodes;
   final short[] spriteOffsetsX;
   final short[] spriteOffsetsY;
   /**
    * How far the target panel is pushed up out of view; at levelCodes[1] or more its contents are
    * skipped.
    */
   short defaultSpeed;
   /**
    * Source y of the bar strip for each quarter row.
    */
   final short[] menuPositions;
   byte zoomLevel;
   final String[] levelNames;
   final String[] optionNames;
   final String[] statusNames;
   /**
    * Maps a tile code (floor value - 76) to its sheet, which is drawn from images[indexMap[code] +
    * 76].
    */
   static final byte[] indexMap = LevelData.indexMap;
   /**
    * Per tile code: clip box size, position shift, multi-cell footprint, sheet offsets and
    * building label placement.
    */
   final short[] clipWidths;
   final short[] clipHeights;
   final byte[] drawOffsetX;
   final byte[] drawOffsetY;
   final byte[] groupWidth;
   final byte[] groupHeight;
   final byte[] imageOffsetX;
   final byte[] imageOffsetY;
   final short[] labelOffsetX;
   final byte[] labelOffsetY;
   /**
    * Per building: picks label sprite 26 or 27, and a value of -10 or below makes the panel show a
    * base measured against 1500 instead of 500.
    */
   final byte[] buildingType;
   final short[] bossHealth;
   final byte[] baseIndex;
   final String[] baseNames;
   /**
    * Animated overlay slots: 0 for tile 118, 1 to 4 for tile 77, 5 to 7 for tile 78, and 8 for the
    * hit flash on tile 76.
    */
   final short[] bubbleX;
   final byte[] bubbleY;
   final byte[] bubbleW;
   final byte[] bubbleH;
   /**
    * Hit-flash counter for the building whose index equals lastHit; once nonzero it advances each
    * frame and returns to 0 after 19.
    */
   byte flashTimer;
   byte lastHit;
   boolean anyPlaced;
   short sectionIndex;
   int loopIndex;
   int chunkType;
   int gridX;
   int gridY;
   short bestIndex;
   short cellIndex;
   short costIndex;
   short cellUnder;
   byte cellCode;
   byte enemySoundId;
   /**
    * Inputs set just before each argument-less drawText call.
    */
   String message;
   int textX;
   int messageRight;
   int textY;
   int barValue;
   int textLength;
   int lineSpacing;
   int exitCode;
   byte currentColor;
   boolean textInHud;
   boolean labelChanged;
   byte textMode;
   /**
    * boxTop[2] receives the top of the panel text on each frame the panel is shown.
    */
   int[] boxTop;

   /**
    * Paints one frame in stages: background, a back-to-front scan that fills the draw list
    * (entryX holds x, entryY y, entryId the id), painting of that list, then the minimap,
    * clock, target panel and debug text. Each stage has its own catch, so an exception skips the
    * rest of that stage only.
    */
   final void drawBoard() {
      // The whole canvas is cleared first, so each frame is painted from scratch.
      try {
         this.canvasGraphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
         this.canvasGraphics.setColor(0);
         this.canvasGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
         // Example: cursorOffset 12 against a stored 11 selects lockTimer 4 and a background shift
         // of +8 px in x and -4 px in y.
         if (this.cursorOffset > this.cursorRow) {
            this.lockTimer = 4;
            this.frameCount = 8;
            this.buildingCount = -4;
         } else if (this.cursorOffset < this.cursorRow) {
            this.lockTimer = 2;
            this.frameCount = -8;
            this.buildingCount = 4;
         } else {
            this.frameCount = 0;
            this.buildingCount = 0;
            this.lockTimer = 0;
         }

         // Reset each frame; only a cursor unit moving in direction 3 or 7 sets them below.
         this.offsetX = 0;
         this.offsetY = 0;
         // A board value from 45 to 74 is a unit whose index is value - 45; for example 52 gives
         // unit 7.
         this.cellUnder = this.board[this.cursorRow2][this.cursorCol + this.cursorOffset];
         if (
            this.cellUnder >= 45 &&
            this.board[this.cursorRow2][this.cursorCol + this.cursorOffset] <= 74 &&
            (this.direction[this.cellUnder - 45] == 3 || this.direction[this.cellUnder - 45] == 7)
         ) {
            this.currentUnit = (byte)(this.board[this.cursorRow2][this.cursorCol + this.cursorOffset] - 45);
            this.animFrame = this.direction[this.currentUnit];
            // The slide runs backward (sign -1) once moveDelay has passed a nonzero fogSeen, and
            // forward otherwise.
            if (this.moveDelay[this.currentUnit] > this.fogSeen[this.currentUnit] && this.fogSeen[this.currentUnit] != 0) {
               this.loopIndex = -1;
            } else {
               this.loopIndex = 1;
            }

            // Direction 3 shifts the board right and up by the table distances, and 7 shifts it
            // left and down.
            if (this.animFrame == 3) {
               this.offsetX = this.loopIndex * this.terrainMoveCost[this.robotRange[this.currentUnit]][this.moveDelay[this.currentUnit]];
               this.offsetY = this.loopIndex * -this.terrainDefense[this.robotRange[this.currentUnit]][this.moveDelay[this.currentUnit]];
            } else if (this.animFrame == 7) {
               this.offsetX = this.loopIndex * -this.terrainMoveCost[this.robotRange[this.currentUnit]][this.moveDelay[this.currentUnit]];
               this.offsetY = this.loopIndex * this.terrainDefense[this.robotRange[this.currentUnit]][this.moveDelay[this.currentUnit]];
            }

            // The scroll shift is dropped while the unit slide is shown, so the two don't add up.
            this.frameCount = 0;
            this.buildingCount = 0;
         }

         // The background moves 16 px left and 8 px down per column of cursorOffset and wraps
         // every 8 columns. Its copies lie 128 px across and 64 px up from each other, which is 8
         // columns of 16 by 8 px, so the wrap lands on an identical spot. Example: cursorOffset 10
         // gives costIndex 2, so x moves by -32 and y by +16.
         this.loopIndex = -56;
         this.chunkType = -147;
         this.costIndex = (short)(this.cursorOffset % 8);
         this.cameraDelay = this.originX + this.loopIndex - this.costIndex * 16 + this.frameCount + this.offsetX;
         this.labelHeight = this.originY + 8 * this.aiLevel + this.boardHeight + this.scrollX + this.chunkType + this.costIndex * 8 + this.buildingCount + this.offsetY;
         this.bestIndex = 45;
         // A 32 px wide images[68] is tiled in a 10 by 3 grid that rises 16 px per column; any
         // other width is drawn as three large copies together with images[67], all anchored
         // bottom-left (36).
         if (this.images[68] != null && this.images[68].getWidth() == 32) {
            for (this.gridX = 0; this.gridX < 10; this.gridX++) {
               for (this.gridY = 0; this.gridY < 3; this.gridY++) {
                  this.canvasGraphics
                     .drawImage(this.images[68], this.cameraDelay + this.bestIndex + this.gridX * 32, this.labelHeight + this.gridY * 49 - this.gridX * 16 + 48, 36);
               }
            }
         } else {
            // Each background sheet is optional; a missing one is simply not drawn.
            if (this.images[68] != null) {
               this.canvasGraphics.drawImage(this.images[68], this.cameraDelay + this.bestIndex, this.labelHeight + 147, 36);
               this.canvasGraphics.drawImage(this.images[68], this.cameraDelay + this.bestIndex + 128, this.labelHeight + 147 - 64, 36);
               this.canvasGraphics.drawImage(this.images[68], this.cameraDelay + this.bestIndex + 256, this.labelHeight + 147 - 64 - 64, 36);
            }

            if (this.images[67] != null) {
               this.canvasGraphics.drawImage(this.images[67], this.cameraDelay + this.bestIndex, this.labelHeight, 36);
               this.canvasGraphics.drawImage(this.images[67], this.cameraDelay + this.bestIndex + 128, this.labelHeight - 64, 36);
               this.canvasGraphics.drawImage(this.images[67], this.cameraDelay + this.bestIndex + 256, this.labelHeight - 64 - 64, 36);
            }
         }

         // The draw list starts empty for the scan below.
         this.selectedCount = 0;
      } catch (Exception e) {
      }

      // The scan starts in normal mode over all gridSize rows.
      this.scanFrom = 0;
      this.scanTo = gridSize;
      this.rowIdx = this.scanFrom;

      // volume2: 0 = normal scan, 1 = scanning the cells of a multi-cell object, 2 = object done, resume the normal scan
      while (this.rowIdx < this.scanTo) {
         // In normal mode every row walks columns boardCols down to cameraOffset + 1; in a block
         // detour each new row moves the left end one more column left.
         if (this.volume2 == 0) {
            this.rowStart = boardCols;
            this.rowEnd = this.cameraOffset;
         } else {
            --this.rowEnd;
         }

         this.relCol = this.rowStart;

         while (this.relCol > this.rowEnd) {
            try {
               // Cell position on the 2:1 grid: each row moves 16 px right and 8 px down, and each
               // column step 16 px left and 8 px down, so later cells lie lower and are drawn in
               // front. Example: rowIdx 2 and relCol 15 give x = originX + boardWidth - 16 and y =
               // originY + boardHeight - 152.
               this.cameraDelay = this.originX + this.boardWidth + this.rowIdx * 16 - 16 * (boardCols - this.relCol + 1);
               this.labelHeight = this.originY + this.boardHeight - 16 * (gridSize + 3) + this.rowIdx * 8 + 8 * (boardCols - this.relCol + 1);
               this.cellUnder = this.board[this.cursorRow2][this.cursorCol + this.cursorOffset];
               // Unless the cursor unit's slide is shown, the whole board gets the scroll nudge
               // chosen at the start.
               if (this.cellUnder < 45 || this.cellUnder > 74 || this.direction[this.cellUnder - 45] != 3 && this.direction[this.cellUnder - 45] != 7) {
                  this.cameraDelay = this.cameraDelay + this.dirX[this.lockTimer];
                  this.labelHeight = this.labelHeight + this.dirY[this.lockTimer];
               }

               this.labelHeight = this.labelHeight + this.scrollX;
               this.minimumX = this.cameraDelay + this.offsetX;
               this.minimumY = this.labelHeight + this.offsetY;
               this.tileCol = (short)(this.relCol + this.cursorOffset);
               this.cellUnder = this.board[this.rowIdx][this.tileCol];
               this.cellCode = this.floorMap[this.rowIdx][this.tileCol];
               this.anyPlaced = false;
               // A floor object enters the list only when volume2 is 0 and its sheet is loaded, so
               // neither the detour cells nor the anchor cell revisited in mode 2 add objects
               // again.
               if (this.cellCode >= 76 && this.cellCode <= 118 && this.volume2 == 0 && this.images[indexMap[this.cellCode - 76] + 76] != null) {
                  this.cellIndex = (short)(this.cellCode - 76);
                  this.entryX[this.selectedCount] = (short)this.minimumX;
                  this.entryY[this.selectedCount] = (short)this.minimumY;
                  this.entryId[this.selectedCount] = this.cellCode;
                  this.entryOrder[this.selectedCount] = this.selectedCount;
                  ++this.selectedCount;
                  // Tiles 76 to 79 store the negated floorMap value of the cell one row up, and
                  // the draw pass uses it as the building index, so that cell must hold minus the
                  // index. In row 0 the lookup throws, and the catch skips the rest of this step.
                  if (this.cellCode >= 76 && this.cellCode <= 79) {
                     this.entryBuilding[this.selectedCount - 1] = (byte)(this.floorMap[this.rowIdx - 1][this.tileCol] * -1);
                  }

                  // An object wider and taller than one cell starts a detour over its footprint
                  // rows. Example: anchor relCol 10, rowIdx 5 and size 2 by 3 walk rows 3 to 5,
                  // each starting at column 11, with left ends at 9, 8 and then 7.
                  if (this.cellCode >= 76 && this.groupWidth[this.cellIndex] > 1 && this.groupHeight[this.cellIndex] > 1) {
                     this.savedRowEnd = this.rowEnd;
                     this.savedCol = this.relCol;
                     this.savedRow = this.rowIdx;
                     this.savedScanTo = this.scanTo;
                     this.rowStart = this.relCol + this.groupWidth[this.cellIndex] - 1;
                     this.rowEnd = this.relCol - 1;
                     this.scanFrom = this.rowIdx - this.groupHeight[this.cellIndex] + 1;
                     this.scanTo = this.rowIdx + 1;
                     this.relCol = this.rowStart;
                     // One below scanFrom, because the break is followed by the row increment at
                     // the end of the outer loop.
                     this.rowIdx = this.scanFrom - 1;
                     this.blockLastRow = this.scanTo - 1;
                     this.volume2 = 1;
                     // Leaves the column walk before this cell's unit, effects and marker are
                     // listed; they are added when the cell is revisited after the detour.
                     break;
                  }
               }

               if (this.volume2 == 1) {
                  // A unit just left of the walked cell extends this row's walk by one more
                  // column, so that cell is also visited in the detour.
                  if (this.board[this.rowIdx][this.tileCol - 1] >= 45 && this.board[this.rowIdx][this.tileCol - 1] <= 74) {
                     --this.rowEnd;
                  }

                  // The detour ends at the last column of the anchor row. The saved position comes
                  // back with rowIdx one less for the same increment, and mode 2 makes the
                  // restored walk start again at the anchor column.
                  if (this.relCol == this.rowEnd + 1 && this.rowIdx == this.blockLastRow) {
                     this.rowStart = this.savedCol;
                     this.rowEnd = this.savedRowEnd;
                     this.scanFrom = this.savedRow;
                     this.scanTo = this.savedScanTo;
                     this.relCol = this.rowStart;
                     this.rowIdx = this.scanFrom - 1;
                     this.volume2 = 2;
                     break;
                  }
               } else if (this.volume2 == 2) {
                  this.volume2 = 0;
                  this.scanFrom = 0;
                  this.scanTo = gridSize;
                  this.rowStart = boardCols;
                  this.rowEnd = this.cameraOffset;
               }
            } catch (Exception e) {
            }

            try {
               // Units at health -2 or below get no entry.
               if (this.cellUnder >= 45 && this.cellUnder <= 74 && this.unitHealth[this.cellUnder - 45] > -2) {
                  this.currentUnit = (byte)(this.cellUnder - 45);
                  this.animFrame = this.direction[this.currentUnit];
                  if (this.moveDelay[this.currentUnit] > this.fogSeen[this.currentUnit] && this.fogSeen[this.currentUnit] != 0) {
                     this.loopIndex = -1;
                  } else {
                     this.loopIndex = 1;
                  }

                  // The unit's own slide uses the same tables and sign rule as the board slide,
                  // scaled by neighborDx/neighborDy for its facing.
                  this.anchorX = this.loopIndex * this.neighborDx[this.animFrame] * this.terrainMoveCost[this.robotRange[this.currentUnit]][this.moveDelay[this.currentUnit]];
                  this.anchorY = this.loopIndex * this.neighborDy[this.animFrame] * this.terrainDefense[this.robotRange[this.currentUnit]][this.moveDelay[this.currentUnit]];
                  this.minimumX = this.minimumX + this.anchorX;
                  this.minimumY = this.minimumY + this.anchorY;
                  // The cursor unit sliding in direction 3 or 7 is placed at its bare cell
                  // position, without offsetX/offsetY or its slide, so it stays still on screen
                  // while the rest of the board moves by offsetX/offsetY.
                  if (this.board[this.cursorRow2][this.cursorCol + this.cursorOffset] - 45 == this.currentUnit && (this.animFrame == 3 || this.animFrame == 7)) {
                     this.minimumX = this.cameraDelay;
                     this.minimumY = this.labelHeight;
                  }

                  this.entryX[this.selectedCount] = (short)this.minimumX;
                  this.entryY[this.selectedCount] = (short)this.minimumY;
                  this.entryId[this.selectedCount] = this.cellUnder;
                  this.entryOrder[this.selectedCount] = this.selectedCount;
                  ++this.selectedCount;
                  this.anyPlaced = true;
               }
            } catch (Exception e) {
            }

            try {
               // Effects are keyed by relCol, not by board column, and only for relCol from 0 to
               // boardCols - cameraOffset - 2. In a detour, the first column of each row before
               // the anchor row adds no effects.
               if ((this.volume2 != 1 || this.relCol != this.rowStart || this.rowIdx >= this.scanTo - 1)
                  && this.relCol >= 0
                  && this.relCol < boardCols - this.cameraOffset - 1
                  && this.rowBuffer[this.rowIdx][this.relCol] > 0) {
                  this.tileWord = this.rowBuffer[this.rowIdx][this.relCol];
                  this.anyPlaced = false;
                  // tileWord is set just before this call, and tileLayers is read right
                  // after it.
                  this.unpackCellEffects();

                  for (this.loopIndex = 0; this.loopIndex < this.tileLayers.length; this.loopIndex++) {
                     if (this.tileLayers[this.loopIndex] > 0) {
                        this.entryX[this.selectedCount] = (short)this.minimumX;
                        this.entryId[this.selectedCount] = this.tileLayers[this.loopIndex];
                        // Ids below animBase[0] on a unit cell are raised 12 px above a variant-2
                        // unit and 10 px otherwise. Entries are stored negated so the draw pass
                        // can tell them from tile and unit ids before the sign flip.
                        if (this.cellUnder >= 45 && this.cellUnder <= 74 && this.entryId[this.selectedCount] < this.animBase[0]) {
                           if (this.variants[this.cellUnder - 45] == 2) {
                              this.entryY[this.selectedCount] = (short)(this.minimumY - 12);
                           } else {
                              this.entryY[this.selectedCount] = (short)(this.minimumY - 10);
                           }
                        } else {
                           this.entryY[this.selectedCount] = (short)this.minimumY;
                        }

                        this.entryId[this.selectedCount] = (short)(this.entryId[this.selectedCount] * -1);
                        this.entryOrder[this.selectedCount] = this.selectedCount;
                        ++this.selectedCount;
                     }
                  }
               }
            } catch (Exception e) {
            }

            try {
               // Only the cursor cell gets markers; they are added last for that cell, so they
               // paint over its object, unit and effects.
               if (this.cursorOffset + this.cursorCol == this.tileCol && this.cursorRow2 == this.rowIdx) {
                  this.minimumX = this.minimumX + this.dirX[this.cooldown];
                  this.minimumY = this.minimumY + this.dirY[this.cooldown];
                  // Recorded without scrollX for the scrollX check at the end of drawBoard.
                  this.frame = this.minimumY - this.scrollX;
                  // Ground height is twice the board value for values 1 to 74 and 0 otherwise;
                  // further down, a unit's robotScore replaces it for placement.
                  this.moveCount = this.cellUnder * 2;
                  if (this.cellUnder <= 0 || this.cellUnder > 74) {
                     this.moveCount = 0;
                  }

                  // The colour id comes from the marker's height above ground as a share of 70:
                  // below 25, 50 or 75 percent, or above. Example: decayTimer 40 over board value
                  // 5 gives 40 - 10 = 30, then 30 * 100 / 70 = 42, so id 98.
                  this.loopIndex = this.decayTimer - this.moveCount;
                  this.chunkType = this.loopIndex * 100 / 70;
                  if (this.chunkType < 25) {
                     this.entryId[this.selectedCount] = 97;
                  } else if (this.chunkType < 50) {
                     this.entryId[this.selectedCount] = 98;
                  } else if (this.chunkType < 75) {
                     this.entryId[this.selectedCount] = 99;
                  } else {
                     this.entryId[this.selectedCount] = 100;
                  }

                  // A unit always gets id 99, and board values 28 and 30 (heights 56 and 60) get
                  // id 100.
                  if (this.cellUnder >= 45 && this.cellUnder <= 74) {
                     this.moveCount = this.robotScore[this.cellUnder - 45];
                     this.entryId[this.selectedCount] = 99;
                  } else if (this.moveCount == 60 || this.moveCount == 56) {
                     this.entryId[this.selectedCount] = 100;
                  }

                  // Two entries are added: the coloured marker at ground height and id 101 at the
                  // full decayTimer height.
                  this.entryX[this.selectedCount] = (short)this.minimumX;
                  this.entryY[this.selectedCount] = (short)(this.minimumY - this.moveCount);
                  this.entryOrder[this.selectedCount] = this.selectedCount;
                  ++this.selectedCount;
                  this.entryX[this.selectedCount] = (short)this.minimumX;
                  this.entryY[this.selectedCount] = (short)(this.minimumY - this.decayTimer);
                  this.entryId[this.selectedCount] = 101;
                  this.entryOrder[this.selectedCount] = this.selectedCount;
                  ++this.selectedCount;
               }
            } catch (Exception e) {
            }

            --this.relCol;
         }

         ++this.rowIdx;
      }

      // Bubble strips cycle through 3 frames, one per drawn frame.
      this.elapsedTicks = this.tickCount2 % 3;
      // flashTimer advances before painting, so a flash started at 1 is painted with values 2 to
      // 19 and ends when it reaches 20.
      if (this.flashTimer != 0) {
         ++this.flashTimer;
      }

      if (this.flashTimer > 19) {
         this.flashTimer = 0;
      }

      try {
         for (this.sectionIndex = 0; this.sectionIndex < this.selectedCount; this.sectionIndex++) {
            entry: {
               // Every writer stores the current selectedCount into entryOrder, so the indirection
               // visits entries in storage order. Ids above 74 are floor tiles or cursor markers;
               // after the 76 offset, markers 97..101 use tile sprites 21..25.
               if (this.entryId[this.entryOrder[this.sectionIndex]] > 74) {
                  // Tile ids become table indices by subtracting 76; for example 118 is code 42.
                  this.cellCode = (byte)(this.entryId[this.entryOrder[this.sectionIndex]] - 76);
                  this.loopIndex = this.entryX[this.entryOrder[this.sectionIndex]] + this.drawOffsetX[this.cellCode];
                  this.chunkType = this.entryY[this.entryOrder[this.sectionIndex]] + this.drawOffsetY[this.cellCode];
                  // Culling is horizontal only: a tile fully left of the viewport, or starting
                  // past its right edge, skips the rest of this entry.
                  if (this.loopIndex + this.clipWidths[this.cellCode] < this.originX || this.loopIndex > this.originX + this.boardWidth) {
                     break entry;
                  }

                  // The clip is the tile's box with its bottom at the entry y; the sheet is drawn
                  // bottom-left anchored and shifted so the wanted piece falls inside the clip.
                  this.canvasGraphics
                     .setClip(this.loopIndex, this.chunkType - this.clipHeights[this.cellCode], this.clipWidths[this.cellCode], this.clipHeights[this.cellCode]);
                  this.canvasGraphics
                     .drawImage(this.images[indexMap[this.cellCode] + 76], this.loopIndex + this.imageOffsetX[this.cellCode], this.chunkType + this.imageOffsetY[this.cellCode], 36);
                  // Building tiles 76 to 79 get a label sprite, tile code 26 or 27, chosen by the
                  // building's type; other types set the clip but draw no label.
                  if (this.cellCode >= 0 && this.cellCode <= 3) {
                     this.cellIndex = (byte)this.entryBuilding[this.entryOrder[this.sectionIndex]];
                     this.costIndex = 26;
                     this.canvasGraphics
                        .setClip(
                           this.loopIndex + this.labelOffsetX[this.cellCode],
                           this.chunkType - this.clipHeights[this.costIndex] + this.labelOffsetY[this.cellCode],
                           this.clipWidths[this.costIndex],
                           this.clipHeights[this.costIndex]
                        );
                     if (this.buildingType[this.cellIndex] == -1
                        || this.buildingType[this.cellIndex] == -2
                        || this.buildingType[this.cellIndex] == -3
                        || this.buildingType[this.cellIndex] == -10) {
                        this.costIndex = 26;
                        this.canvasGraphics
                           .drawImage(
                              this.images[indexMap[this.costIndex] + 76],
                              this.loopIndex + this.imageOffsetX[this.costIndex] + this.labelOffsetX[this.cellCode],
                              this.chunkType + this.imageOffsetY[this.costIndex] + this.labelOffsetY[this.cellCode],
                              36
                           );
                     } else if (this.buildingType[this.cellIndex] == -7
                        || this.buildingType[this.cellIndex] == -9
                        || this.buildingType[this.cellIndex] == -8
                        || this.buildingType[this.cellIndex] == -12) {
                        this.costIndex = 27;
                        this.canvasGraphics
                           .drawImage(
                              this.images[indexMap[this.costIndex] + 76],
                              this.loopIndex + this.imageOffsetX[this.costIndex] + this.labelOffsetX[this.cellCode],
                              this.chunkType + this.imageOffsetY[this.costIndex] + this.labelOffsetY[this.cellCode],
                              36
                           );
                     }

                     // In gameState 8 a 17 by 11 badge is drawn above the tile; codes 1, 2 and 3
                     // take the columns at x 0, 17 and 34 of images[120], and code 0 gets none.
                     if (this.gameState == 8) {
                        this.loopIndex += 7;
                        this.chunkType -= 45;
                        this.canvasGraphics.setClip(this.loopIndex, this.chunkType, 17, 11);
                        if (this.cellCode == 1) {
                           this.canvasGraphics.drawImage(this.images[120], this.loopIndex, this.chunkType, 20);
                        } else if (this.cellCode == 3) {
                           this.canvasGraphics.drawImage(this.images[120], this.loopIndex - 34, this.chunkType, 20);
                        } else if (this.cellCode == 2) {
                           this.canvasGraphics.drawImage(this.images[120], this.loopIndex - 17, this.chunkType, 20);
                        }
                     }
                  }

                  // Overlay slots are animated by sliding the strip left by one slot width per
                  // frame inside a fixed clip.
                  if (this.images[72] != null && this.entryId[this.entryOrder[this.sectionIndex]] == 118) {
                     this.canvasGraphics
                        .setClip(
                           this.loopIndex + this.bubbleX[0],
                           this.chunkType + this.bubbleY[0] - this.bubbleH[0],
                           this.bubbleW[0],
                           this.bubbleH[0]
                        );
                     this.canvasGraphics
                        .drawImage(this.images[72], this.loopIndex + this.bubbleX[0] - this.elapsedTicks * this.bubbleW[0], this.chunkType + this.bubbleY[0], 36);
                  }

                  if (this.images[71] != null && this.entryId[this.entryOrder[this.sectionIndex]] == 77) {
                     for (this.bestIndex = 1; this.bestIndex <= 4; this.bestIndex++) {
                        this.canvasGraphics
                           .setClip(
                              this.loopIndex + this.bubbleX[this.bestIndex],
                              this.chunkType + this.bubbleY[this.bestIndex] - this.bubbleH[this.bestIndex],
                              this.bubbleW[this.bestIndex],
                              this.bubbleH[this.bestIndex]
                           );
                        this.canvasGraphics
                           .drawImage(
                              this.images[71], this.loopIndex + this.bubbleX[this.bestIndex] - this.elapsedTicks * this.bubbleW[this.bestIndex], this.chunkType + this.bubbleY[this.bestIndex], 36
                           );
                     }
                  }

                  if (this.images[71] != null && this.entryId[this.entryOrder[this.sectionIndex]] == 78) {
                     for (this.bestIndex = 5; this.bestIndex <= 7; this.bestIndex++) {
                        this.canvasGraphics
                           .setClip(
                              this.loopIndex + this.bubbleX[this.bestIndex],
                              this.chunkType + this.bubbleY[this.bestIndex] - this.bubbleH[this.bestIndex],
                              this.bubbleW[this.bestIndex],
                              this.bubbleH[this.bestIndex]
                           );
                        this.canvasGraphics
                           .drawImage(
                              this.images[71], this.loopIndex + this.bubbleX[this.bestIndex] - this.elapsedTicks * this.bubbleW[this.bestIndex], this.chunkType + this.bubbleY[this.bestIndex], 36
                           );
                     }
                  }

                  // cellIndex was just set from this entry's entryBuilding, because id 76 is code
                  // 0, so only a tile 76 whose building index equals lastHit flashes.
                  if (this.images[70] != null && this.entryId[this.entryOrder[this.sectionIndex]] == 76 && this.flashTimer != 0 && this.cellIndex == this.lastHit) {
                     this.bestIndex = 8;
                     this.canvasGraphics
                        .setClip(
                           this.loopIndex + this.bubbleX[this.bestIndex],
                           this.chunkType + this.bubbleY[this.bestIndex] - this.bubbleH[this.bestIndex],
                           this.bubbleW[this.bestIndex],
                           this.bubbleH[this.bestIndex]
                        );
                     // A value below 4 shows frame 3 - flashTimer (2 gives frame 1), values 4 to
                     // 16 hold frame 0, and 17 to 19 step through frames 0 to 2.
                     if (this.flashTimer < 4) {
                        this.canvasGraphics
                           .drawImage(
                              this.images[70],
                              this.loopIndex + this.bubbleX[this.bestIndex] - (3 - this.flashTimer) * this.bubbleW[this.bestIndex],
                              this.chunkType + this.bubbleY[this.bestIndex],
                              36
                           );
                     } else if (this.flashTimer >= 17) {
                        this.canvasGraphics
                           .drawImage(
                              this.images[70],
                              this.loopIndex + this.bubbleX[this.bestIndex] - (this.flashTimer - 17) * this.bubbleW[this.bestIndex],
                              this.chunkType + this.bubbleY[this.bestIndex],
                              36
                           );
                     } else if (this.flashTimer < 17) {
                        this.canvasGraphics
                           .drawImage(this.images[70], this.loopIndex + this.bubbleX[this.bestIndex], this.chunkType + this.bubbleY[this.bestIndex], 36);
                     }

                     if (this.flashTimer > 19) {
                        this.flashTimer = 0;
                     }
                  }
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] >= 45) {
                  // Units are drawn from a point 14 px right of and 6 px above the entry, with
                  // relCol and rowIdx reused as that pixel point.
                  this.animFrame = this.direction[this.entryId[this.entryOrder[this.sectionIndex]] - 45];
                  this.relCol = this.entryX[this.entryOrder[this.sectionIndex]] + 16 - 2;
                  this.rowIdx = this.entryY[this.entryOrder[this.sectionIndex]] - 8 + 2;
                  this.currentUnit = (byte)(this.entryId[this.entryOrder[this.sectionIndex]] - 45);

                  // Three layers are stacked bottom to top, each raising rowIdx by its rowHeights
                  // entry. Each layer picks a sheet from one shared index space, and sheet n is
                  // images[31 + n]. Layer 0 uses variants, layer 1 uses levelSelections offset by
                  // labels[2].length, and layer 2 uses unitClass offset by both label counts.
                  for (this.bestIndex = 0; this.bestIndex < 3; this.bestIndex++) {
                     if (this.bestIndex == 0) {
                        this.loopIndex = this.variants[this.currentUnit];
                     } else if (this.bestIndex == 1) {
                        this.loopIndex = this.levelSelections[this.currentUnit] + this.labels[2].length;
                     } else if (this.bestIndex == 2) {
                        this.loopIndex = this.unitClass[this.currentUnit] + this.labels[2].length + this.labels[1].length;
                     }

                     // While the unit is moving, image 121 is drawn under layer 0 with frame
                     // tickCount2 % 4. The width lookup reads chunkType + 1, so each
                     // moveClipX row needs at least five entries.
                     if (this.images[121] != null && this.bestIndex == 0 && this.moveDelay[this.currentUnit] != 0) {
                        this.chunkType = this.tickCount2 % 4;
                        // Directions are paired into overlay rows by integer division; for example
                        // 3 and 4 both give row 1.
                        this.animFrame = (byte)((this.animFrame - 1) / 2);
                        this.anchorX = this.relCol - (this.moveDrawX[this.animFrame][this.chunkType] - this.moveClipX[this.animFrame][this.chunkType]);
                        this.anchorY = this.rowIdx - this.moveClipY[this.animFrame][this.chunkType];
                        this.highScore = this.moveClipX[this.animFrame][this.chunkType + 1] - this.moveClipX[this.animFrame][this.chunkType];
                        // The overlay clip height and source y always come from column 0 of their
                        // rows.
                        this.level = this.moveClipHeights[this.animFrame][0];
                        if (this.anchorY + this.level > this.originY
                           && this.anchorY < this.originY + this.boardHeight
                           && this.anchorX + this.highScore > this.originX
                           && this.anchorX < this.originX + this.boardWidth) {
                           this.canvasGraphics.setClip(this.anchorX, this.anchorY, this.highScore, this.level);
                           this.canvasGraphics
                              .drawImage(this.images[121], this.relCol - this.moveDrawX[this.animFrame][this.chunkType], this.anchorY - this.moveDrawY[this.animFrame][0], 20);
                        }
                     }

                     // Layer 1 of units with levelSelections 3 is shifted along the facing: twice
                     // the step on the first frame, once on the second, then not at all.
                     if (this.bestIndex == 1 && this.levelSelections[this.currentUnit] == 3) {
                        if (this.buildingOwners[this.currentUnit] == 1) {
                           this.deltaX = (byte)(this.neighborDx[this.direction[this.currentUnit]] * 2);
                           this.deltaY = this.neighborDy[this.direction[this.currentUnit]];
                           this.buildingOwners[this.currentUnit]++;
                        } else if (this.buildingOwners[this.currentUnit] == 2) {
                           this.deltaX = this.neighborDx[this.direction[this.currentUnit]];
                           this.deltaY = this.neighborDy[this.direction[this.currentUnit]];
                           this.buildingOwners[this.currentUnit] = 0;
                        }
                     }

                     // Restored because the overlay step overwrote animFrame with its row index.
                     this.animFrame = this.direction[this.entryId[this.entryOrder[this.sectionIndex]] - 45];
                     // Layer 0 of variant-2 units has 2 phases, and other layer-0 sheets have 4.
                     // Layers 1 and 2 use direction - 1 directly. clipX rows are cumulative, so a
                     // frame's width is the next entry minus this one.
                     if (this.bestIndex == 0) {
                        if (this.variants[this.currentUnit] == 2) {
                           this.phase = (byte)((this.animFrame - 1) % 2);
                        } else {
                           this.phase = (byte)((this.animFrame - 1) % 4);
                        }
                     } else {
                        this.phase = (byte)(this.animFrame - 1);
                     }

                     // Example: with drawX 30 and clipX 24 for this phase, the clip starts 6 px
                     // left of the draw point and the sheet is drawn 30 px left of it, so the
                     // frame at source x 24 lands in the clip.
                     this.anchorX = this.relCol - (this.drawX[this.loopIndex][this.phase] - this.clipX[this.loopIndex][this.phase]) + this.deltaX;
                     this.anchorY = this.rowIdx - this.clipY[this.loopIndex][this.phase] + this.deltaY;
                     this.highScore = this.clipX[this.loopIndex][this.phase + 1] - this.clipX[this.loopIndex][this.phase];
                     // The clip height is the whole sheet height, and for units 15 and up on layer
                     // 0 it is still taken from the images[31 + n] sheet.
                     this.level = this.images[31 + this.loopIndex].getHeight();
                     if (this.anchorY + this.level > this.originY
                        && this.anchorY < this.originY + this.boardHeight
                        && this.anchorX + this.highScore > this.originX
                        && this.anchorX < this.originX + this.boardWidth) {
                        this.canvasGraphics.setClip(this.anchorX, this.anchorY, this.highScore, this.level);
                        // Units 15 and up (board values 60 to 74) take layer 0 from images[41 +
                        // n]; the same split picks the minimap dot colour.
                        if (this.currentUnit >= 15 && this.bestIndex == 0) {
                           this.canvasGraphics.drawImage(this.images[41 + this.loopIndex], this.relCol - this.drawX[this.loopIndex][this.phase], this.anchorY, 20);
                        } else {
                           this.canvasGraphics.drawImage(this.images[31 + this.loopIndex], this.relCol - this.drawX[this.loopIndex][this.phase] + this.deltaX, this.anchorY, 20);
                        }
                     }

                     // Moves up by this layer's height for the next layer.
                     this.rowIdx = this.rowIdx - this.rowHeights[this.loopIndex][this.phase];
                     this.deltaX = 0;
                     this.deltaY = 0;
                  }
               }

               // Negating here turns the stored negative effect ids positive for the chain below,
               // while tile and unit ids turn negative. An id goes to the first test it passes, so
               // an id of 56 or more, for example, never reaches the animBase tests.
               this.entryId[this.entryOrder[this.sectionIndex]] = (short)(this.entryId[this.entryOrder[this.sectionIndex]] * -1);
               if (this.entryId[this.entryOrder[this.sectionIndex]] >= 56) {
                  // Frame id - 56 of images[66] is stepOffsets[n + 1] - stepOffsets[n] pixels
                  // wide, because the edges are cumulative.
                  this.cellIndex = (short)(this.entryId[this.entryOrder[this.sectionIndex]] - 56);
                  this.canvasGraphics
                     .setClip(
                        this.entryX[this.entryOrder[this.sectionIndex]] - 3,
                        this.entryY[this.entryOrder[this.sectionIndex]] - 26 - 11,
                        this.stepOffsets[this.cellIndex + 1] - this.stepOffsets[this.cellIndex],
                        26
                     );
                  this.canvasGraphics
                     .drawImage(this.images[66], this.entryX[this.entryOrder[this.sectionIndex]] - this.stepOffsets[this.cellIndex] - 3, this.entryY[this.entryOrder[this.sectionIndex]] - 11, 36);
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] >= 50) {
                  // For ids from 50, id - 50 is the frame, drawn 2 px higher per frame. The first
                  // copy shows only while id < 50 + hudFrameCounts[2]. Above 50, a second copy one
                  // frame behind is drawn 16 px lower.
                  if (this.entryId[this.entryOrder[this.sectionIndex]] < 50 + this.hudFrameCounts[2]) {
                     this.canvasGraphics
                        .setClip(
                           this.entryX[this.entryOrder[this.sectionIndex]] - 16,
                           this.entryY[this.entryOrder[this.sectionIndex]] - this.hudFrameHeights[2] - 8 - (this.entryId[this.entryOrder[this.sectionIndex]] - 50) * 2,
                           this.hudFrameWidths[2],
                           this.hudFrameHeights[2]
                        );
                     this.canvasGraphics
                        .drawImage(
                           this.images[63], this.entryX[this.entryOrder[this.sectionIndex]] - 16 - (this.entryId[this.entryOrder[this.sectionIndex]] - 50) * this.hudFrameWidths[2], this.entryY[this.entryOrder[this.sectionIndex]] - 8 - (this.entryId[this.entryOrder[this.sectionIndex]] - 50) * 2, 36
                        );
                  }

                  if (this.entryId[this.entryOrder[this.sectionIndex]] > 50) {
                     this.canvasGraphics
                        .setClip(
                           this.entryX[this.entryOrder[this.sectionIndex]] - 0,
                           this.entryY[this.entryOrder[this.sectionIndex]] - this.hudFrameHeights[2] - 8 + 16 - (this.entryId[this.entryOrder[this.sectionIndex]] - 50) * 2,
                           this.hudFrameWidths[2],
                           this.hudFrameHeights[2]
                        );
                     this.canvasGraphics
                        .drawImage(
                           this.images[63],
                           this.entryX[this.entryOrder[this.sectionIndex]] - 0 - (this.entryId[this.entryOrder[this.sectionIndex]] - 50 - 1) * this.hudFrameWidths[2],
                           this.entryY[this.entryOrder[this.sectionIndex]] - 8 + 16 - (this.entryId[this.entryOrder[this.sectionIndex]] - 50) * 2,
                           36
                        );
                  }
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] >= this.animBase[2]) {
                  this.canvasGraphics
                     .setClip(
                        this.entryX[this.entryOrder[this.sectionIndex]] + this.hudShiftX[2],
                        this.entryY[this.entryOrder[this.sectionIndex]] - this.hudFrameHeights[2] - 8 - (this.entryId[this.entryOrder[this.sectionIndex]] - this.animBase[2]) * 2,
                        this.hudFrameWidths[2],
                        this.hudFrameHeights[2]
                     );
                  this.canvasGraphics
                     .drawImage(
                        this.images[63],
                        this.entryX[this.entryOrder[this.sectionIndex]] + this.hudShiftX[2] - (this.entryId[this.entryOrder[this.sectionIndex]] - this.animBase[2]) * this.hudFrameWidths[2],
                        this.entryY[this.entryOrder[this.sectionIndex]] - 8 - (this.entryId[this.entryOrder[this.sectionIndex]] - this.animBase[2]) * 2,
                        36
                     );
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] >= this.animBase[1]) {
                  // These frames don't rise with the id; hudShiftY[1] moves them as a whole
                  // instead.
                  this.canvasGraphics
                     .setClip(
                        this.entryX[this.entryOrder[this.sectionIndex]] + this.hudShiftX[1],
                        this.entryY[this.entryOrder[this.sectionIndex]] - this.hudFrameHeights[1] + this.hudShiftY[1] - 8,
                        this.hudFrameWidths[1],
                        this.hudFrameHeights[1]
                     );
                  this.canvasGraphics
                     .drawImage(
                        this.images[64],
                        this.entryX[this.entryOrder[this.sectionIndex]] + this.hudShiftX[1] - (this.entryId[this.entryOrder[this.sectionIndex]] - this.animBase[1]) * this.hudFrameWidths[1],
                        this.entryY[this.entryOrder[this.sectionIndex]] + this.hudShiftY[1] - 8,
                        36
                     );
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] >= this.animBase[0]) {
                  this.canvasGraphics
                     .setClip(
                        this.entryX[this.entryOrder[this.sectionIndex]] + this.hudShiftX[0],
                        this.entryY[this.entryOrder[this.sectionIndex]] - this.hudFrameHeights[0] - 8,
                        this.hudFrameWidths[0],
                        this.hudFrameHeights[0]
                     );
                  this.canvasGraphics
                     .drawImage(
                        this.images[65],
                        this.entryX[this.entryOrder[this.sectionIndex]] + this.hudShiftX[0] - (this.entryId[this.entryOrder[this.sectionIndex]] - this.animBase[0]) * this.hudFrameWidths[0],
                        this.entryY[this.entryOrder[this.sectionIndex]] - 8,
                        36
                     );
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] >= this.rightTile[3]) {
                  // The id's offset from rightTile[3] is split into a row (/ 4) and a column (% 4)
                  // of a grid 4 frames wide; for example offset 6 is row 1, column 2.
                  this.loopIndex = (this.entryId[this.entryOrder[this.sectionIndex]] - this.rightTile[3]) / 4;
                  this.chunkType = (this.entryId[this.entryOrder[this.sectionIndex]] - this.rightTile[3]) % 4;
                  this.canvasGraphics
                     .setClip(
                        this.entryX[this.entryOrder[this.sectionIndex]] + this.iconRowShiftX[this.loopIndex],
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 + this.iconRowShiftY[this.loopIndex],
                        this.iconFrameWidths[3],
                        this.iconFrameHeights[3]
                     );
                  this.canvasGraphics
                     .drawImage(
                        this.images[61],
                        this.entryX[this.entryOrder[this.sectionIndex]] + this.iconRowShiftX[this.loopIndex] - this.iconColumnOffsets[this.chunkType],
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 + this.iconRowShiftY[this.loopIndex] - this.pixelOffsets[this.loopIndex],
                        20
                     );
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] >= this.rightTile[2]) {
                  this.canvasGraphics
                     .setClip(
                        this.entryX[this.entryOrder[this.sectionIndex]] + this.iconShiftX[2],
                        this.entryY[this.entryOrder[this.sectionIndex]] - this.iconFrameHeights[2] - 16 + this.iconShiftY[2],
                        this.iconFrameWidths[2],
                        this.iconFrameHeights[2]
                     );
                  this.canvasGraphics
                     .drawImage(
                        this.images[60],
                        this.entryX[this.entryOrder[this.sectionIndex]]
                           - (this.entryId[this.entryOrder[this.sectionIndex]] - this.rightTile[2]) * this.iconFrameWidths[2]
                           + this.iconShiftX[2],
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 + this.iconShiftY[2],
                        36
                     );
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] == this.rightTile[1]) {
                  // Ids equal to rightTile[1] or downTile[1] are drawn as two parallel line
                  // segments instead of sprites.
                  this.canvasGraphics.setClip(this.originX, this.originY, this.originX + this.boardWidth, this.originY + this.boardHeight);
                  this.canvasGraphics.setColor(16711680);
                  this.canvasGraphics
                     .drawLine(
                        this.entryX[this.entryOrder[this.sectionIndex]] - 16 + 37 + 2,
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 + 1,
                        this.entryX[this.entryOrder[this.sectionIndex]] - 16 + 21 - 2,
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 - 8 - 1
                     );
                  this.canvasGraphics
                     .drawLine(
                        this.entryX[this.entryOrder[this.sectionIndex]] - 16 + 37 + 4 + 2,
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 - 2 + 1,
                        this.entryX[this.entryOrder[this.sectionIndex]] - 16 + 21 + 4 - 2,
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 - 8 - 2 - 1
                     );
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] == this.downTile[1]) {
                  this.canvasGraphics.setClip(this.originX, this.originY, this.originX + this.boardWidth, this.originY + this.boardHeight);
                  this.canvasGraphics.setColor(16711680);
                  this.canvasGraphics
                     .drawLine(
                        this.entryX[this.entryOrder[this.sectionIndex]] - 16 + 18 - 2,
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 - 1 + 1,
                        this.entryX[this.entryOrder[this.sectionIndex]] - 16 + 34 + 2,
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 - 8 - 1 - 1
                     );
                  this.canvasGraphics
                     .drawLine(
                        this.entryX[this.entryOrder[this.sectionIndex]] - 16 + 18 + 6 - 2,
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 + 0 + 1,
                        this.entryX[this.entryOrder[this.sectionIndex]] - 16 + 34 + 6 + 2,
                        this.entryY[this.entryOrder[this.sectionIndex]] - 16 - 8 + 0 - 1
                     );
               } else if (this.entryId[this.entryOrder[this.sectionIndex]] >= this.rightTile[0]) {
                  // Same split from rightTile[0], but rows are taken from the bottom: the source y
                  // moves by iconFrameHeights[0] * (4 - row).
                  this.loopIndex = (this.entryId[this.entryOrder[this.sectionIndex]] - this.rightTile[0]) / 4;
                  this.chunkType = (this.entryId[this.entryOrder[this.sectionIndex]] - this.rightTile[0]) % 4;
                  this.canvasGraphics
                     .setClip(this.entryX[this.entryOrder[this.sectionIndex]] + this.iconShiftX[0], this.entryY[this.entryOrder[this.sectionIndex]] - 16 + this.iconShiftY[0], this.iconFrameWidths[0], this.iconFrameHeights[0]);
                  this.canvasGraphics
                     .drawImage(
                        this.images[62],
                        this.entryX[this.entryOrder[this.sectionIndex]] - this.chunkType * this.iconFrameWidths[0] + this.iconShiftX[0],
                        this.entryY[this.entryOrder[this.sectionIndex]] + this.iconFrameHeights[0] * (4 - this.loopIndex) - 16 + this.iconShiftY[0],
                        36
                     );
               }
            }
         }
      } catch (Exception e) {
      }

      try {
         // The effect buffer is cleared now that the scan has read it.
         for (this.loopIndex = 0; this.loopIndex < this.rowBuffer.length; this.loopIndex++) {
            for (this.chunkType = 0; this.chunkType < this.rowBuffer[0].length; this.chunkType++) {
               this.rowBuffer[this.loopIndex][this.chunkType] = 0;
            }
         }

         // Anchor 24 is top-right and 40 is bottom-right, so these pieces hang from the viewport's
         // right edge.
         this.canvasGraphics.setClip(this.originX + this.boardWidth - this.spriteWidths[0], this.originY + this.boardHeight - this.levelCodes[0], this.spriteWidths[0], this.levelCodes[0]);
         this.canvasGraphics.drawImage(this.images[44], this.originX + this.boardWidth, this.originY + this.boardHeight - this.levelCodes[0], 24);
         this.canvasGraphics
            .setClip(this.originX + this.boardWidth - this.spriteX[7], this.originY + this.boardHeight - this.spriteY[7], this.spriteWidths[7], this.levelCodes[7]);
         this.canvasGraphics
            .drawImage(
               this.images[44], this.originX + this.boardWidth + this.spriteOffsetsX[7], this.originY + this.boardHeight - this.spriteOffsetsY[7], 40
            );
         // The draw list is zeroed again, and relCol becomes the minimap's pixel base, which puts
         // board column c at originX + boardWidth - spriteX[2] + 2 * (c - cursorOffset); for
         // example, c = cursorOffset + 5 lies 10 px right of the minimap's left edge.
         this.selectedCount = 0;
         this.relCol = this.originX + this.spriteOffsetsX[2] - this.cursorOffset * 2;
         this.canvasGraphics
            .setClip(this.originX + this.boardWidth - this.spriteX[2], this.originY + this.boardHeight - this.spriteOffsetsY[2], this.spriteWidths[2], this.levelCodes[2]);
         // The minimap backdrop steps 2 px per column of cursorOffset and wraps every 3 columns.
         this.zoomLevel = (byte)(this.cursorOffset % 3);
         if (this.images[45] != null) {
            this.canvasGraphics
               .drawImage(this.images[45], this.originX + this.boardWidth + this.zoomLevel * 2 - 1, this.originY + this.boardHeight - this.spriteOffsetsY[2], 24);
         } else {
            // Without the backdrop sheet, a 64 by 18 black box is filled instead.
            this.canvasGraphics.setColor(0, 0, 0);
            this.canvasGraphics.fillRect(this.originX + this.boardWidth - this.spriteX[2], this.originY + this.boardHeight - this.spriteOffsetsY[2], 64, 18);
         }

         // Walks spriteWidths[2] - 2 * spriteOffsetsX[2] + 1 columns from cursorOffset over every
         // row; a column past the board array throws, and the stage catch drops the rest of this
         // stage.
         for (this.loopIndex = this.cursorOffset; this.loopIndex <= this.cursorOffset + this.spriteWidths[2] - this.spriteOffsetsX[2] * 2; this.loopIndex++) {
            for (this.chunkType = 0; this.chunkType < gridSize; this.chunkType++) {
               // drawRect with size 1 covers 2 by 2 pixels, one dot per cell: units take one
               // colour below board value 60 and another from 60, values 3 to 44 take a third, and
               // other values stay blank.
               if (this.board[this.chunkType][this.loopIndex] >= 45 && this.board[this.chunkType][this.loopIndex] <= 74) {
                  if (this.board[this.chunkType][this.loopIndex] < 60) {
                     this.canvasGraphics.setColor(2031360);
                  } else {
                     this.canvasGraphics.setColor(16711680);
                  }

                  this.canvasGraphics
                     .drawRect(
                        this.relCol + this.boardWidth - this.spriteX[2] + this.loopIndex * 2 - this.spriteOffsetsX[2],
                        this.originY + this.boardHeight - this.spriteOffsetsY[2] + this.chunkType * 2,
                        1,
                        1
                     );
               } else if (this.board[this.chunkType][this.loopIndex] > 2 && this.board[this.chunkType][this.loopIndex] < 45) {
                  this.canvasGraphics.setColor(10397696);
                  this.canvasGraphics
                     .drawRect(
                        this.relCol + this.boardWidth - this.spriteX[2] + this.loopIndex * 2 - this.spriteOffsetsX[2],
                        this.originY + this.boardHeight - this.spriteOffsetsY[2] + this.chunkType * 2,
                        1,
                        1
                     );
               }
            }
         }

         // The cursor dot is drawn last, so it covers any unit dot on the same cell.
         this.canvasGraphics.setColor(61695);
         this.canvasGraphics
            .drawRect(
               this.relCol + this.boardWidth - this.spriteX[2] + (this.cursorCol + this.cursorOffset) * 2 - this.spriteOffsetsX[2],
               this.originY + this.boardHeight - this.spriteOffsetsY[2] + this.cursorRow2 * 2,
               1,
               1
            );
         // Drawn while the counter is 1 or 2, so a counter set to 1 shows for two frames.
         if (this.hasLightUnits > 0) {
            this.canvasGraphics
               .setClip(
                  this.originX + this.boardWidth - this.spriteX[4],
                  this.originY + this.boardHeight - this.spriteY[4] - this.levelCodes[4],
                  this.spriteWidths[4],
                  this.levelCodes[4]
               );
            this.canvasGraphics
               .drawImage(
                  this.images[46],
                  this.originX + this.boardWidth - this.spriteX[4] - this.spriteOffsetsX[4],
                  this.originY + this.boardHeight - this.spriteY[4] - this.spriteOffsetsY[4],
                  20
               );
            ++this.hasLightUnits;
            if (this.hasLightUnits > 2) {
               this.hasLightUnits = 0;
            }
         }

         if (this.hasHeavyUnits > 0) {
            this.canvasGraphics
               .setClip(
                  this.originX + this.boardWidth - this.spriteX[5],
                  this.originY + this.boardHeight - this.spriteY[5] - this.levelCodes[5],
                  this.spriteWidths[5],
                  this.levelCodes[5]
               );
            this.canvasGraphics
               .drawImage(
                  this.images[46],
                  this.originX + this.boardWidth - this.spriteX[5] - this.spriteOffsetsX[5],
                  this.originY + this.boardHeight - this.spriteY[5] - this.spriteOffsetsY[5],
                  20
               );
            ++this.hasHeavyUnits;
            if (this.hasHeavyUnits > 2) {
               this.hasHeavyUnits = 0;
            }
         }

         // Text is drawn here only when tickCount2 % 50 is 0 (clock) or 25 (distance).
         this.loopIndex = this.tickCount2 % 50;
         if (this.loopIndex == 0) {
            this.textMode = 3;
            // tickCount2 / 60 counts as minutes and that / 60 as hours, shown as HH:MM with the
            // hours taken mod 24. Example: tickCount2 4500 gives 75, so hour 1 and minute 15, and
            // the text is 01:15.
            this.loopIndex = this.tickCount2 / 60;
            this.chunkType = this.loopIndex / 60;
            this.chunkType %= 24;
            this.loopIndex %= 60;
            this.message = "";
            if (this.chunkType < 10) {
               this.message = this.message + "0";
            }

            this.message = this.message + Integer.toString(this.chunkType) + ":";
            if (this.loopIndex < 10) {
               this.message = this.message + "0";
            }

            this.message = this.message + Integer.toString(this.loopIndex);
            this.textX = this.originX + this.boardWidth - this.spriteX[6];
            this.messageRight = this.originX + this.boardWidth - this.spriteX[6] + 20;
            this.textY = this.originY + this.boardHeight - this.spriteY[6];
            this.barValue = 0;
            this.textLength = this.message.length();
            this.textInHud = true;
            this.lineSpacing = 1;
            this.exitCode = 1;
            this.currentColor = this.enemySoundId;
            this.drawText();
         } else if (this.loopIndex == 25) {
            this.textMode = 3;
            // cursorOffset is shown with one decimal and the last digit dropped; for example 253
            // gives 2.5KM.
            this.message = Integer.toString(this.cursorOffset / 100) + "." + Integer.toString(this.cursorOffset % 100 / 10) + "KM";
            this.textX = this.originX + this.boardWidth - this.spriteX[6];
            this.messageRight = this.originX + this.boardWidth - this.spriteX[6] + 20;
            this.textY = this.originY + this.boardHeight - this.spriteY[6];
            this.barValue = 0;
            this.textLength = this.message.length();
            this.textInHud = true;
            this.lineSpacing = 1;
            this.exitCode = 1;
            this.currentColor = this.enemySoundId;
            this.drawText();
         }

         // The target panel slides up by defaultSpeed: its clip shrinks by that much and the sheet
         // is drawn that much higher.
         this.canvasGraphics.setClip(this.originX, this.originY, this.spriteWidths[1], this.levelCodes[1] - this.defaultSpeed);
         this.canvasGraphics.drawImage(this.images[51], this.originX - this.spriteX[1], this.originY - this.spriteY[1] - this.defaultSpeed, 20);
         // Contents are skipped once defaultSpeed reaches levelCodes[1], when the panel is fully
         // clipped away.
         if (this.defaultSpeed < this.levelCodes[1]) {
            // A fogLimit from 0 to 29 picks a unit, so its bar is health over maxValues.
            if (this.fogLimit >= 0 && this.fogLimit < 30) {
               this.currentUnit = this.fogLimit;
               // Bar width is spriteWidths[3] * health / max. A zero maxValues throws, and the
               // shared catch drops the rest of this block, including the cursorRow update at the
               // end.
               this.chunkType = this.spriteWidths[3] * this.unitHealth[this.currentUnit] / this.maxValues[this.currentUnit];
               this.message = this.robotNames[this.nameIndexes[this.currentUnit]] + " - ";
               // Codes 11 to 15 and 31 to 36 append a name from levelNames or optionNames, 0
               // appends statusNames[0], and 50 replaces the text with a distance; any other code
               // leaves just the name and the dash.
               if (this.buildingOutputs[this.currentUnit] == 11) {
                  this.message = this.message + this.levelNames[0];
               } else if (this.buildingOutputs[this.currentUnit] == 12) {
                  this.message = this.message + this.levelNames[1];
               } else if (this.buildingOutputs[this.currentUnit] == 13) {
                  this.message = this.message + this.levelNames[2];
               } else if (this.buildingOutputs[this.currentUnit] == 14) {
                  this.message = this.message + this.levelNames[3];
               } else if (this.buildingOutputs[this.currentUnit] == 15) {
                  this.message = this.message + this.levelNames[4];
               } else if (this.buildingOutputs[this.currentUnit] == 31) {
                  this.message = this.message + this.optionNames[0];
               } else if (this.buildingOutputs[this.currentUnit] == 32) {
                  this.message = this.message + this.optionNames[1];
               } else if (this.buildingOutputs[this.currentUnit] == 33) {
                  this.message = this.message + this.optionNames[2];
               } else if (this.buildingOutputs[this.currentUnit] == 34) {
                  this.message = this.message + this.optionNames[3];
               } else if (this.buildingOutputs[this.currentUnit] == 35) {
                  this.message = this.message + this.optionNames[4];
               } else if (this.buildingOutputs[this.currentUnit] == 36) {
                  this.message = this.message + this.optionNames[5];
               } else if (this.buildingOutputs[this.currentUnit] == 0) {
                  this.message = this.message + this.statusNames[0];
               } else if (this.buildingOutputs[this.currentUnit] == 50 && this.moveOffset[this.currentUnit] >= 0) {
                  this.message = Integer.toString(this.moveOffset[this.currentUnit] / 10)
                     + "."
                     + Integer.toString(this.moveOffset[this.currentUnit] % 10)
                     + " "
                     + "KM";
                  this.message = this.statusNames[2] + " " + this.message;
               } else if (this.buildingOutputs[this.currentUnit] == 50 && this.moveOffset[this.currentUnit] < 0) {
                  // Java division truncates toward zero, so moveOffset -23 gives -2 and -3, which
                  // are negated to 2.3 KM with statusNames[1].
                  this.message = Integer.toString(this.moveOffset[this.currentUnit] / 10 * -1)
                     + "."
                     + Integer.toString(this.moveOffset[this.currentUnit] % 10 * -1)
                     + " "
                     + "KM";
                  this.message = this.statusNames[1] + " " + this.message;
               }
            } else if (this.fogLimit < 0 && this.buildingType[this.fogLimit * -1] <= -10) {
               // A negative fogLimit names a building by its negated index. Bases are measured
               // against 1500 and other buildings against 500; for example a base with bossHealth
               // 750 and spriteWidths[3] 40 gets a 20 px bar.
               this.currentUnit = (byte)(this.fogLimit * -1);
               this.chunkType = this.spriteWidths[3] * this.bossHealth[this.currentUnit] / 1500;
               this.message = "Base - '" + this.baseNames[this.baseIndex[this.currentUnit]] + "'";
            } else {
               this.currentUnit = (byte)(this.fogLimit * -1);
               this.chunkType = this.spriteWidths[3] * this.bossHealth[this.currentUnit] / 500;
               this.message = this.baseNames[this.baseIndex[this.currentUnit]];
            }

            // The bar row is picked by quarter, with the quarter computed by integer division
            // first. spriteWidths[3] 40 and width 20 is not above 20 but is above 10, giving row
            // 2.
            if (this.chunkType > this.spriteWidths[3] / 4 * 3) {
               this.loopIndex = 0;
            } else if (this.chunkType > this.spriteWidths[3] / 4 * 2) {
               this.loopIndex = 1;
            } else if (this.chunkType > this.spriteWidths[3] / 4) {
               this.loopIndex = 2;
            } else {
               this.loopIndex = 3;
            }

            // The bar length is the clip width, so only the left chunkType pixels of the chosen
            // strip row show.
            this.canvasGraphics
               .setClip(
                  this.originX + this.spriteX[3],
                  this.originY + this.spriteY[3] - this.levelCodes[3] - this.defaultSpeed,
                  this.chunkType,
                  this.levelCodes[3]
               );
            this.canvasGraphics
               .drawImage(
                  this.images[46],
                  this.originX + this.spriteX[3] - this.spriteOffsetsX[3],
                  this.originY + this.spriteY[3] - this.menuPositions[this.loopIndex] - this.defaultSpeed,
                  20
               );
            // The panel text is drawn only when the target changes, and pendingVelocity then
            // records the new target.
            if (this.fogLimit != this.pendingVelocity) {
               this.textMode = 2;
               this.textX = this.originX + 6;
               this.messageRight = this.originX + 71;
               this.textY = this.originY + 6 - this.defaultSpeed;
               this.barValue = 0;
               this.textLength = this.message.length();
               this.textInHud = false;
               this.lineSpacing = 2;
               this.exitCode = 1;
               this.currentColor = this.enemySoundId;
               this.labelChanged = true;
               this.drawText();
               this.pendingVelocity = this.fogLimit;
            }

            // Tracks the top of the panel text on every frame, including when it has moved with
            // defaultSpeed.
            this.boxTop[2] = this.originY + 6 - this.defaultSpeed;
         }

         // Resets the clip so the debug text can go anywhere on the canvas.
         this.canvasGraphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
         this.canvasGraphics.setColor(0);
         // Unit index under the cursor for the debug line, or 0 when the board value is below 45.
         this.loopIndex = this.board[this.cursorRow2][this.cursorCol + this.cursorOffset];
         if (this.loopIndex < 45) {
            this.chunkType = 0;
         } else {
            this.chunkType = this.loopIndex - 45;
         }

         if (this.running2) {
            this.canvasGraphics.setColor(0, 255, 0);
            this.canvasGraphics.drawString("k_h:" + this.decayTimer + ";kc:" + this.gameAction + ";ClanAI:" + this.gameSpeed, 0, 0, 20);
            this.canvasGraphics
               .drawString(
                  "map_d:"
                     + this.board[this.cursorRow2][this.cursorCol + this.cursorOffset]
                     + ";map_s:"
                     + this.floorMap[this.cursorRow2][this.cursorCol + this.cursorOffset]
                     + ";i:"
                     + this.keyFire,
                  0,
                  15,
                  20
               );
            this.canvasGraphics
               .drawString(
                  "X:"
                     + (this.cursorCol + this.cursorOffset)
                     + ";Y:"
                     + this.cursorRow2
                     + ";Speed:"
                     + this.robotRange[this.chunkType]
                     + ";DB:"
                     + this.isDoubleBuffered(),
                  0,
                  30,
                  20
               );
            this.canvasGraphics.drawString("x_0:" + this.originX + ";p_w:" + this.boardWidth + ";s_w:" + this.canvasWidth, 0, 45, 20);
         }

         // If the top of the cursor marker (its cell y less decayTimer and 32 more pixels) rises
         // above the viewport, scrollX becomes that overshoot plus fadeLevel - 1, rounded down to
         // a multiple of 4. Example: an overshoot of 10 with fadeLevel 4 gives 13 / 4 * 4 = 12.
         if (this.decayTimer > 4 && this.frame - this.decayTimer - 32 < this.originY) {
            this.scrollX = (short)((this.originY - (this.frame - this.decayTimer - 32) + this.fadeLevel - 1) / 4 * 4);
         }

         // Done last, so the comparison at the start of the next frame sees this frame's offset;
         // if anything earlier in this stage throws, this update is skipped and the older value
         // stays.
         this.cursorRow = this.cursorOffset;
      } catch (Exception e) {
      }
   }
}
