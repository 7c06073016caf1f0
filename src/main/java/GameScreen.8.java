import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game view canvas. renderScene() paints the scene, units and HUD into graphics. Many fields
 * double as scratch values inside it.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    Wasteland game;
    boolean fullRepaint = false;
    boolean paused = false;
    int frameTick = 0;
    int tickCount = 0;
    /**
     * layoutMode 8 adds the building strip, and 9 adds the status panel and an extra HUD strip.
     */
    byte layoutMode = 3;
    /**
     * Shown in the status panel: indices 6, 3, 4, 5 and 7 in the rows, 0 to 2 at the bottom.
     */
    byte[] budget = {44, 22, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] enemyRobotCounts = {64, 32, 11, 0, 0, 0, 0, 0, 0, 0};
    short canvasWidth = 0;
    short canvasHeight = 0;
    short clipX2;
    short clipY2;
    short clipWidth;
    short clipHeight;
    short hudHeight;
    int drawX;
    int drawY;
    int health;
    int ammo;
    short tileCol;
    int bestDistance;
    int spriteY;
    byte scanMode;
    int curX;
    int curY;
    int rowStart;
    int rowEnd;
    int colStart;
    int colEnd;
    int savedRowEnd;
    int counter;
    int level;
    int savedColEnd;
    int savedMarkCol;
    /**
     * The scan covers rows 0 to mapRows - 1 and screen columns mapWidth down to mapOriginX + 1,
     * which is 17 to -3 initially, each offset by playerCol.
     */
    static short mapRows = 9;
    short lastPage = 0;
    byte extraHeight = 0;
    int bottomY;
    short playerCol = 11;
    short heroY = 11;
    byte facingDir = 0;
    static short mapWidth = 17;
    short mapOriginX = -4;
    int cursorX = 0;
    int cellIndex = 0;
    byte[][] itemMap;
    byte[][] tileMap;
    int[][] colorMap;
    short[] drawXs;
    short[] drawYs;
    short[] drawKinds;
    short[] drawOrder;
    short[] drawExtras;
    short drawCount = 0;
    int elapsedTicks;
    int bufferRows;
    int bufferCols;
    int cameraY;
    byte pushDX;
    byte pushDY;
    byte playerRow;
    Image[] images = new Image[127];
    short playerX;
    short cursorY2;
    int frameCounter = 0;
    short threshold = 40;
    int timer = 0;
    byte attackState = 0;
    /**
     * Half-cell screen steps indexed by facingDir and attackState. Index 0 means no shift; every
     * other entry moves 8 px across and 4 px up or down, half of a cell's 16 by 8 step.
     */
    final int[] dirOffsetX = {0, -8, -8, 8, 8};
    final int[] dirOffsetY = {0, -4, 4, 4, -4};
    byte currentUnit;
    byte lastButton;
    byte gravity;
    byte animFrame;
    byte frameIndex2;
    final byte[] dirX;
    final byte[] dirY;
    final byte[][] cellWidths;
    final byte[][] angleTable;
    byte[] moveDelay;
    byte[] slotFlags;
    byte[] costTable;
    byte[] direction2;
    byte[] cycleState;
    byte[] codes;
    byte[] bubbleType;
    byte[] slotCounts;
    byte[] bubbleY;
    byte[] bombTimer;
    byte[] bubbleFrame;
    byte[] choiceIndex;
    byte[] itemSprites;
    byte[] pathY;
    final short[][] frameStrides;
    final short[][] frameEdges;
    final short[][] anchorY2;
    final short[][] anchorX2;
    final short[][] frameSizes;
    final short[][] frameOffY;
    final short[][] frameWidths;
    final short[][] frameOffsetsY;
    final short[][] frameOffsetsX;
    final String[] labels2;
    final String[] difficulties;
    final String[][] labelTable;
    final String[] itemNames;
    final String[] categoryNames;
    final String[] statusNames;
    final String[] baseNames;
    int lastMapCell;
    byte[] keyBuffer;
    byte flashTimer;
    byte enemyHitFlag;
    final byte[] fontSpacings;
    final byte[] fontBases;
    final byte[] colorB;
    final byte[] markerWidths;
    final byte[] markerHeights;
    final byte[] gravityA;
    final byte[] gravityB;
    final byte[] accelX;
    final byte[] accelY;
    final byte[] hitRange;
    final byte[] friction;
    final byte[] bounce;
    final byte[] drag;
    final byte[] knockback;
    final short[] digitOffX;
    final short[] digitOffY;
    final short[] levelSpeeds;
    final short[] frameTableA;
    final short[] frameTableB;
    final short[] frameTableC;
    final short[] defaultTimes;
    final short[] frameTableE;
    final short[] frameTableF;
    short baseFrame;
    final short[] gaugeOffs;
    byte iconPhase;
    boolean dirty2;
    final short[] columnX;
    final short[] rowTableB;
    final short[] bottomX;
    final short[] bottomY2;
    /**
     * These refer to the same arrays as the MapTables fields, since array assignment copies only
     * the reference.
     */
    static final short[] labelOffsetX = MapTables.frameDelays;
    static final short[] labelOffsetY = MapTables.labelShifts;
    static final byte[] spriteIconIdx = MapTables.indexMap;
    final short[] spriteW;
    final short[] spriteH2;
    final byte[] spriteOffX;
    final byte[] spriteOffY;
    final byte[] cellSpanX;
    final byte[] cellSpanY;
    final byte[] iconOffX;
    final byte[] iconOffY;
    final short[] bodyOffX;
    final byte[] bodyOffY;
    final byte[] buildingClass;
    final short[] buildingHealth;
    final byte[] baseIndex;
    final short[] tokenOffX;
    final byte[] tokenOffY;
    final byte[] tokenW;
    final byte[] tokenH;
    byte explosionTimer;
    byte baseCode;
    boolean canMove;
    short charIndex;
    int loopIndex;
    int colIndex;
    int colLoop;
    int rowLoop;
    short days;
    short kindValue;
    short col;
    short tileValue;
    byte bestIndex;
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
    int[] hudLayout;
    Graphics graphics;

    /**
     * Draws one frame. It clears the scene, lays down the background, and walks the map back to
     * front collecting entries into drawXs, drawYs, drawKinds, drawOrder and drawExtras. It then
     * draws those entries and finally the HUD. Each stage has its own try block, so an exception
     * abandons only the rest of that stage.
     */
    final void renderScene() {
        try {
            // The clip also covers the HUD strip of hudHeight below the scene, but only the scene
            // area is cleared.
            this.setBoundedClip(graphics, 0, 0, this.canvasWidth, this.canvasHeight + this.hudHeight);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            // heroY holds last frame's playerCol, set at the end of this method. On the first
            // frame after the column changes, the scene and every entry are shifted by half a
            // cell: 8 px right and 4 px up when the column grew, the opposite when it shrank. That
            // puts the view halfway between the old and new positions, so a one-column move shows
            // in two steps.
            if (this.playerCol > this.heroY) {
                this.facingDir = 4;
                this.cursorX = 8;
                this.cellIndex = -4;
            } else if (this.playerCol < this.heroY) {
                this.facingDir = 2;
                this.cursorX = -8;
                this.cellIndex = 4;
            } else {
                this.cursorX = 0;
                this.cellIndex = 0;
                this.facingDir = 0;
            }

            this.health = 0;
            this.ammo = 0;
            this.tileValue = (short)this.tileMap[this.cursorY2][this.playerX + this.playerCol];
            // Here the player's cell holds a unit, with code 45 to 74 and index 0 to 29, moving in
            // direction 3 or 7. The whole view then follows that unit's in-cell offset: health and
            // ammo receive its pixel offset and the half-cell shift is dropped. Direction 3 moves
            // right by cellWidths and up by angleTable, and 7 mirrors it. The sign flips when
            // moveDelay exceeds a nonzero pathY.
            if (this.tileValue >= 45 && this.tileMap[this.cursorY2][this.playerX + this.playerCol] <= 74 && (this.direction2[this.tileValue - 45] == 3 || this.direction2[this.tileValue - 45] == 7)) {
                this.currentUnit = (byte)(this.tileMap[this.cursorY2][this.playerX + this.playerCol] - 45);
                this.animFrame = this.direction2[this.currentUnit];
                if (this.moveDelay[this.currentUnit] > this.pathY[this.currentUnit] && this.pathY[this.currentUnit] != 0) {
                    this.loopIndex = -1;
                } else {
                    this.loopIndex = 1;
                }

                if (this.animFrame == 3) {
                    this.health = this.loopIndex * this.cellWidths[this.slotFlags[this.currentUnit]][this.moveDelay[this.currentUnit]];
                    this.ammo = this.loopIndex * -this.angleTable[this.slotFlags[this.currentUnit]][this.moveDelay[this.currentUnit]];
                } else if (this.animFrame == 7) {
                    this.health = this.loopIndex * -this.cellWidths[this.slotFlags[this.currentUnit]][this.moveDelay[this.currentUnit]];
                    this.ammo = this.loopIndex * this.angleTable[this.slotFlags[this.currentUnit]][this.moveDelay[this.currentUnit]];
                }

                this.cursorX = 0;
                this.cellIndex = 0;
            }

            this.loopIndex = -56;
            this.colIndex = -147;
            // The background repeats every 8 columns. Each column shifts it 16 px left and 8 px
            // down, so playerCol 11 gives 3 steps: 48 px left and 24 px down.
            this.col = (short)(this.playerCol % 8);
            this.drawX = this.clipX2 + this.loopIndex - this.col * 16 + this.cursorX + this.health;
            this.drawY = this.clipY2 + 8 * this.playerRow + this.clipHeight + this.lastPage + this.colIndex + this.col * 8 + this.cellIndex + this.ammo;
            this.days = 45;
            int repeat;
            // Background: small tiles are laid out in a grid, large ones three times along the diagonal
            if (this.images[68] != null && this.images[68].getWidth() == 32) {
                for(this.colLoop = 0; this.colLoop < 11; ++this.colLoop) {
                    for(this.rowLoop = 0; this.rowLoop < 3; ++this.rowLoop) {
                        // Anchor 36 is BOTTOM | LEFT. Small tiles step 32 px right and 16 px up
                        // per column, the same 2:1 slope as the large tiles, which step 128 right
                        // and 64 up.
                        this.graphics.drawImage(this.images[68], this.drawX + this.days + this.colLoop * 32, this.drawY + this.rowLoop * 49 - this.colLoop * 16 + 48, 36);
                    }
                }
            } else if (this.images[68] != null) {
                for(repeat = 0; repeat < 3; ++repeat) {
                    this.graphics.drawImage(this.images[68], this.drawX + this.days + repeat * 128, this.drawY + 147 - repeat * 64, 36);
                }
            }

            if (this.images[67] != null) {
                for(repeat = 0; repeat < 3; ++repeat) {
                    this.graphics.drawImage(this.images[67], this.drawX + this.days + repeat * 128, this.drawY - repeat * 64, 36);
                }
            }
            this.drawCount = 0;
        } catch (Exception ignored) {
        }

        this.colStart = 0;
        this.colEnd = mapRows;
        this.curY = this.colStart;

        // Walk the map back to front and collect everything that has to be drawn
        while (this.curY < this.colEnd) {
            if (this.scanMode == 0) {
                this.rowStart = mapWidth;
                this.rowEnd = this.mapOriginX;
            } else {
                // Outside normal scanning the row bounds are kept, and only the left end moves.
                // Each new row of a footprint sub-scan reaches one column further left. In mode 2
                // this runs once more, and the first cell of that row restores the full bounds.
                --this.rowEnd;
            }

            this.curX = this.rowStart;

            while(this.curX > this.rowEnd) {
                try {
                    // Isometric placement: one row further (curY + 1) moves a cell 16 px right and
                    // 8 px down, and one column further left (curX - 1) moves it 16 px left and 8
                    // px down. With mapWidth 17 and mapRows 9, the first cell (row 0, column 17)
                    // lands 16 px left of the clip's right edge and 184 px above its bottom.
                    // Screen y grows with both steps, so this scan order is back to front.
                    this.drawX = this.clipX2 + this.clipWidth + this.curY * 16 - 16 * (mapWidth - this.curX + 1);
                    this.drawY = this.clipY2 + this.clipHeight - 16 * (mapRows + 3) + this.curY * 8 + 8 * (mapWidth - this.curX + 1);
                    this.tileValue = (short)this.tileMap[this.cursorY2][this.playerX + this.playerCol];
                    // The half-cell shift is skipped while the view follows a unit, as for the
                    // background.
                    if (this.tileValue < 45 || this.tileValue > 74 || this.direction2[this.tileValue - 45] != 3 && this.direction2[this.tileValue - 45] != 7) {
                        this.drawX += this.dirOffsetX[this.facingDir];
                        this.drawY += this.dirOffsetY[this.facingDir];
                    }

                    // lastPage, the vertical scroll set at the end of the previous frame, moves
                    // every entry down.
                    this.drawY += this.lastPage;
                    this.bestDistance = this.drawX + this.health;
                    this.spriteY = this.drawY + this.ammo;
                    this.tileCol = (short)(this.curX + this.playerCol);
                    this.tileValue = (short)this.tileMap[this.curY][this.tileCol];
                    this.bestIndex = this.itemMap[this.curY][this.tileCol];
                    this.canMove = false;
                    // Items are collected only in mode 0. Without that, the building would be
                    // added twice and would start another sub-scan when its cell is revisited.
                    // Codes 76 to 118 map to index 0 to 42 of the per-item tables.
                    if (this.bestIndex >= 76 && this.bestIndex <= 118 && this.scanMode == 0 && this.images[spriteIconIdx[this.bestIndex - 76] + 76] != null) {
                        this.kindValue = (short)(this.bestIndex - 76);
                        this.drawXs[this.drawCount] = (short)this.bestDistance;
                        this.drawYs[this.drawCount] = (short)this.spriteY;
                        this.drawKinds[this.drawCount] = (short)this.bestIndex;
                        this.drawOrder[this.drawCount] = this.drawCount;
                        ++this.drawCount;
                        if (this.bestIndex >= 76 && this.bestIndex <= 79) {
                            // The cell one row up and one column right holds the building number
                            // negated. It is stored positive so it can index buildingClass when
                            // drawing.
                            this.drawExtras[this.drawCount - 1] = (short)((byte)(this.itemMap[this.curY - 1][this.tileCol + 1] * -1));
                        }

                        // A building spanning several cells: scan its footprint first, then resume
                        if (this.bestIndex >= 76 && this.cellSpanX[this.kindValue] > 1 && this.cellSpanY[this.kindValue] > 1) {
                            // Saves where the normal scan stands so it can come back to this cell
                            // once the building's footprint has been visited.
                            this.savedRowEnd = this.rowEnd;
                            this.counter = this.curX;
                            this.level = this.curY;
                            this.savedColEnd = this.colEnd;
                            // Worked example for a building at row 5, column 3 with a 2 by 2
                            // footprint: rowStart 4, colStart 4, colEnd 6. The left end of each
                            // row is lowered by one as the row starts, so row 4 covers columns 4
                            // to 2 and row 5 covers columns 4 to 1. A unit standing to the left
                            // can widen a row further.
                            this.rowStart = this.curX + this.cellSpanX[this.kindValue] - 1;
                            this.rowEnd = this.curX - 1;
                            this.colStart = this.curY - this.cellSpanY[this.kindValue] + 1;
                            this.colEnd = this.curY + 1;
                            this.curX = this.rowStart;
                            // curY is set one below colStart because the outer loop increments it
                            // right after the break. curX is read again from rowStart when the row
                            // begins.
                            this.curY = this.colStart - 1;
                            this.savedMarkCol = this.colEnd - 1;
                            // Footprint cells that were already scanned are visited again after
                            // the building entry. Units, overlays and the player marker there are
                            // added a second time, so they are drawn over the building.
                            this.scanMode = 1;
                            break;
                        }
                    }

                    if (this.scanMode == 1) {
                        // A unit just left of this cell widens the current sub-scan row by one
                        // column, so that unit is also visited again after the building.
                        if (this.tileMap[this.curY][this.tileCol - 1] >= 45 && this.tileMap[this.curY][this.tileCol - 1] <= 74) {
                            --this.rowEnd;
                        }

                        // This is the last cell of the footprint's final row, column 1 in the
                        // example above. The saved bounds are restored and the interrupted row
                        // resumes at the building's own column. scanMode 2 marks that the building
                        // cell is being visited again.
                        if (this.curX == this.rowEnd + 1 && this.curY == this.savedMarkCol) {
                            this.rowStart = this.counter;
                            this.rowEnd = this.savedRowEnd;
                            this.colStart = this.level;
                            this.colEnd = this.savedColEnd;
                            this.curX = this.rowStart;
                            this.curY = this.colStart - 1;
                            this.scanMode = 2;
                            break;
                        }
                    } else if (this.scanMode == 2) {
                        this.scanMode = 0;
                        this.colStart = 0;
                        this.colEnd = mapRows;
                        this.rowStart = mapWidth;
                        this.rowEnd = this.mapOriginX;
                    }
                } catch (Exception ignored) {
                }

                try {
                    // A bombTimer of -2 or less keeps the unit from being drawn. Its in-cell
                    // offset is dirX and dirY of its direction times the step sizes from
                    // cellWidths and angleTable, with the same sign rule as above. elapsedTicks
                    // and bufferRows only hold scratch values here.
                    if (this.tileValue >= 45 && this.tileValue <= 74 && this.bombTimer[this.tileValue - 45] > -2) {
                        this.currentUnit = (byte)(this.tileValue - 45);
                        this.animFrame = this.direction2[this.currentUnit];
                        if (this.moveDelay[this.currentUnit] > this.pathY[this.currentUnit] && this.pathY[this.currentUnit] != 0) {
                            this.loopIndex = -1;
                        } else {
                            this.loopIndex = 1;
                        }

                        this.elapsedTicks = this.loopIndex * this.dirX[this.animFrame] * this.cellWidths[this.slotFlags[this.currentUnit]][this.moveDelay[this.currentUnit]];
                        this.bufferRows = this.loopIndex * this.dirY[this.animFrame] * this.angleTable[this.slotFlags[this.currentUnit]][this.moveDelay[this.currentUnit]];
                        this.bestDistance += this.elapsedTicks;
                        this.spriteY += this.bufferRows;
                        // The unit being followed is pinned to its cell's base position, since the
                        // view already moves with it through health and ammo.
                        if (this.tileMap[this.cursorY2][this.playerX + this.playerCol] - 45 == this.currentUnit && (this.animFrame == 3 || this.animFrame == 7)) {
                            this.bestDistance = this.drawX;
                            this.spriteY = this.drawY;
                        }

                        this.drawXs[this.drawCount] = (short)this.bestDistance;
                        this.drawYs[this.drawCount] = (short)this.spriteY;
                        this.drawKinds[this.drawCount] = (short)this.tileValue;
                        this.drawOrder[this.drawCount] = this.drawCount;
                        ++this.drawCount;
                        this.canMove = true;
                    }
                } catch (Exception ignored) {
                }

                try {
                    // colorMap is indexed by screen column curX, not map column. Only columns 0 to
                    // mapWidth - mapOriginX - 2 are read, which is 0 to 19 with the initial
                    // values. During a footprint sub-scan, its rightmost column is skipped except
                    // on the last row.
                    if ((this.scanMode != 1 || this.curX != this.rowStart || this.curY >= this.colEnd - 1) && this.curX >= 0 && this.curX < mapWidth - this.mapOriginX - 1 && this.colorMap[this.curY][this.curX] > 0) {
                        this.lastMapCell = this.colorMap[this.curY][this.curX];
                        this.canMove = false;
                        this.packValue();
                        this.loopIndex = 0;

                        while(this.loopIndex < this.keyBuffer.length) {
                            if (this.keyBuffer[this.loopIndex] > 0) {
                                this.drawXs[this.drawCount] = (short)this.bestDistance;
                                this.drawKinds[this.drawCount] = (short)this.keyBuffer[this.loopIndex];
                                // Overlays below colorB[0] on a unit's cell are raised 10 px, or
                                // 12 px when that unit's bubbleY is 2.
                                if (this.tileValue >= 45 && this.tileValue <= 74 && this.drawKinds[this.drawCount] < this.colorB[0]) {
                                    if (this.bubbleY[this.tileValue - 45] == 2) {
                                        this.drawYs[this.drawCount] = (short)(this.spriteY - 12);
                                    } else {
                                        this.drawYs[this.drawCount] = (short)(this.spriteY - 10);
                                    }
                                } else {
                                    this.drawYs[this.drawCount] = (short)this.spriteY;
                                }

                                // Overlay kinds are stored negated so the draw loop can tell them
                                // apart from units (45 to 74) and items (76 and up). They are
                                // flipped back just before the overlay branches.
                                this.drawKinds[this.drawCount] = (short)(this.drawKinds[this.drawCount] * -1);
                                this.drawOrder[this.drawCount] = this.drawCount;
                                ++this.drawCount;
                            }

                            ++this.loopIndex;
                        }
                    }
                } catch (Exception ignored) {
                }

                try {
                    // The player marker sits at the cell (cursorY2, playerX + playerCol).
                    // frameCounter keeps its screen y without the scroll offset, for the scroll
                    // check at the end.
                    if (this.playerCol + this.playerX == this.tileCol && this.cursorY2 == this.curY) {
                        this.bestDistance += this.dirOffsetX[this.attackState];
                        this.spriteY += this.dirOffsetY[this.attackState];
                        this.frameCounter = this.spriteY - this.lastPage;
                        this.timer = this.tileValue * 2;
                        if (this.tileValue <= 0 || this.tileValue > 74) {
                            this.timer = 0;
                        }

                        // The marker height comes from timer, which is twice the tile code, or 0
                        // for codes of 0 or less or above 74. The level is (threshold - timer) as
                        // a percentage of 70, split into quarters for kinds 97 to 100. Example:
                        // threshold 40 over an empty tile gives 40 * 100 / 70 = 57, kind 99. Over
                        // tile 10 it gives 20 * 100 / 70 = 28, kind 98.
                        this.loopIndex = this.threshold - this.timer;
                        this.colIndex = this.loopIndex * 100 / 70;
                        if (this.colIndex < 25) {
                            this.drawKinds[this.drawCount] = 97;
                        } else if (this.colIndex < 50) {
                            this.drawKinds[this.drawCount] = 98;
                        } else if (this.colIndex < 75) {
                            this.drawKinds[this.drawCount] = 99;
                        } else {
                            this.drawKinds[this.drawCount] = 100;
                        }

                        // On a unit, the marker is lifted by that unit's costTable value and
                        // always uses kind 99. A timer of 56 or 60 (tile codes 28 and 30) forces
                        // kind 100.
                        if (this.tileValue >= 45 && this.tileValue <= 74) {
                            this.timer = this.costTable[this.tileValue - 45];
                            this.drawKinds[this.drawCount] = 99;
                        } else if (this.timer == 60 || this.timer == 56) {
                            this.drawKinds[this.drawCount] = 100;
                        }

                        // Two entries are added: the marker at spriteY - timer, and kind 101 at
                        // spriteY - threshold. Both are item kinds above 74, so they draw from
                        // sprite table indices 21 to 25.
                        this.drawXs[this.drawCount] = (short)this.bestDistance;
                        this.drawYs[this.drawCount] = (short)(this.spriteY - this.timer);
                        this.drawOrder[this.drawCount] = this.drawCount;
                        ++this.drawCount;
                        this.drawXs[this.drawCount] = (short)this.bestDistance;
                        this.drawYs[this.drawCount] = (short)(this.spriteY - this.threshold);
                        this.drawKinds[this.drawCount] = 101;
                        this.drawOrder[this.drawCount] = this.drawCount;
                        ++this.drawCount;
                    }
                } catch (Exception ignored) {
                }

                --this.curX;
            }

            ++this.curY;
        }

        // tickCount (0 to 2) picks the frame of the three-frame token strips.
        this.tickCount = this.frameTick % 3;
        // Once started, explosionTimer runs from 1 to 19 and is then reset. A value of 0 means no
        // explosion.
        if (this.explosionTimer != 0) {
            ++this.explosionTimer;
        }

        if (this.explosionTimer > 19) {
            this.explosionTimer = 0;
        }

        // Draw the collected entries
        try {
            // Here drawOrder always holds each entry's own index, so entries are drawn in
            // collection order, which is back to front.
            for(this.charIndex = 0; this.charIndex < this.drawCount; ++this.charIndex) {
                skipEntry: {
                    if (this.drawKinds[this.drawOrder[this.charIndex]] > 74) {
                        this.bestIndex = (byte)(this.drawKinds[this.drawOrder[this.charIndex]] - 76);
                        this.loopIndex = this.drawXs[this.drawOrder[this.charIndex]] + this.spriteOffX[this.bestIndex];
                        this.colIndex = this.drawYs[this.drawOrder[this.charIndex]] + this.spriteOffY[this.bestIndex];
                        // Items are culled only horizontally; vertically, only the clip limits
                        // what is drawn.
                        if (this.loopIndex + this.spriteW[this.bestIndex] < this.clipX2 || this.loopIndex > this.clipX2 + this.clipWidth) {
                            break skipEntry;
                        }
                        this.setBoundedClip(this.graphics, this.loopIndex, this.colIndex - this.spriteH2[this.bestIndex], this.spriteW[this.bestIndex], this.spriteH2[this.bestIndex]);
                        this.graphics.drawImage(this.images[spriteIconIdx[this.bestIndex] + 76], this.loopIndex + this.iconOffX[this.bestIndex], this.colIndex + this.iconOffY[this.bestIndex], 36);
                        if (this.bestIndex >= 0 && this.bestIndex <= 3) {
                            this.col = 0;
                            // drawExtras holds the building number recorded when the entry was
                            // collected. Its buildingClass picks the body sprite: item index 26
                            // for the first group of classes, 27 for the second, and none
                            // otherwise.
                            this.kindValue = (short)((byte)this.drawExtras[this.drawOrder[this.charIndex]]);
                            this.col = 26;
                            this.setBoundedClip(this.graphics, this.loopIndex + this.bodyOffX[this.bestIndex], this.colIndex - this.spriteH2[this.col] + this.bodyOffY[this.bestIndex], this.spriteW[this.col], this.spriteH2[this.col]);
                            if (this.buildingClass[this.kindValue] == -1 || this.buildingClass[this.kindValue] == -2 || this.buildingClass[this.kindValue] == -3 || this.buildingClass[this.kindValue] == -10) {
                                this.col = 26;
                                this.graphics.drawImage(this.images[spriteIconIdx[this.col] + 76], this.loopIndex + this.iconOffX[this.col] + this.bodyOffX[this.bestIndex], this.colIndex + this.iconOffY[this.col] + this.bodyOffY[this.bestIndex], 36);
                            } else if (this.buildingClass[this.kindValue] == -7 || this.buildingClass[this.kindValue] == -9 || this.buildingClass[this.kindValue] == -8 || this.buildingClass[this.kindValue] == -12) {
                                this.col = 27;
                                this.graphics.drawImage(this.images[spriteIconIdx[this.col] + 76], this.loopIndex + this.iconOffX[this.col] + this.bodyOffX[this.bestIndex], this.colIndex + this.iconOffY[this.col] + this.bodyOffY[this.bestIndex], 36);
                            }

                            // images[120] is a strip of 17 px cells. Item indices 1, 2 and 3 show
                            // cells 0, 1 and 2.
                            if (this.layoutMode == 8) {
                                this.loopIndex += 7;
                                this.colIndex -= 45;
                                this.setBoundedClip(this.graphics, this.loopIndex, this.colIndex, 17, 11);
                                if (this.bestIndex == 1) {
                                    this.graphics.drawImage(this.images[120], this.loopIndex, this.colIndex, 20);
                                } else if (this.bestIndex == 3) {
                                    this.graphics.drawImage(this.images[120], this.loopIndex - 34, this.colIndex, 20);
                                } else if (this.bestIndex == 2) {
                                    this.graphics.drawImage(this.images[120], this.loopIndex - 17, this.colIndex, 20);
                                }
                            }
                        }

                        if (this.images[72] != null && this.drawKinds[this.drawOrder[this.charIndex]] == 118) {
                            this.setBoundedClip(this.graphics, this.loopIndex + this.tokenOffX[0], this.colIndex + this.tokenOffY[0] - this.tokenH[0], this.tokenW[0], this.tokenH[0]);
                            // A strip frame is shown by shifting the image left by frame × tokenW
                            // while the clip stays one frame wide. With frame 2 and tokenW 10, the
                            // image moves 20 px left.
                            this.graphics.drawImage(this.images[72], this.loopIndex + this.tokenOffX[0] - this.tickCount * this.tokenW[0], this.colIndex + this.tokenOffY[0], 36);
                        }

                        if (this.images[71] != null && this.drawKinds[this.drawOrder[this.charIndex]] == 77) {
                            for(this.days = 1; this.days <= 4; ++this.days) {
                                this.setBoundedClip(this.graphics, this.loopIndex + this.tokenOffX[this.days], this.colIndex + this.tokenOffY[this.days] - this.tokenH[this.days], this.tokenW[this.days], this.tokenH[this.days]);
                                this.graphics.drawImage(this.images[71], this.loopIndex + this.tokenOffX[this.days] - this.tickCount * this.tokenW[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            }
                        }

                        if (this.images[71] != null && this.drawKinds[this.drawOrder[this.charIndex]] == 78) {
                            for(this.days = 5; this.days <= 7; ++this.days) {
                                this.setBoundedClip(this.graphics, this.loopIndex + this.tokenOffX[this.days], this.colIndex + this.tokenOffY[this.days] - this.tokenH[this.days], this.tokenW[this.days], this.tokenH[this.days]);
                                this.graphics.drawImage(this.images[71], this.loopIndex + this.tokenOffX[this.days] - this.tickCount * this.tokenW[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            }
                        }

                        // kindValue still holds the building number read from drawExtras above,
                        // since kind 76 is item index 0.
                        if (this.images[70] != null && this.drawKinds[this.drawOrder[this.charIndex]] == 76 && this.explosionTimer != 0 && this.kindValue == this.baseCode) {
                            this.days = 8;
                            this.setBoundedClip(this.graphics, this.loopIndex + this.tokenOffX[this.days], this.colIndex + this.tokenOffY[this.days] - this.tokenH[this.days], this.tokenW[this.days], this.tokenH[this.days]);
                            // Steps 1 to 3 show strip frames 2, 1 and 0, steps 4 to 16 hold frame
                            // 0, and steps 17 to 19 show frames 0, 1 and 2.
                            if (this.explosionTimer < 4) {
                                this.graphics.drawImage(this.images[70], this.loopIndex + this.tokenOffX[this.days] - (3 - this.explosionTimer) * this.tokenW[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            } else if (this.explosionTimer >= 17) {
                                this.graphics.drawImage(this.images[70], this.loopIndex + this.tokenOffX[this.days] - (this.explosionTimer - 17) * this.tokenW[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            } else if (this.explosionTimer < 17) {
                                this.graphics.drawImage(this.images[70], this.loopIndex + this.tokenOffX[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            }

                            if (this.explosionTimer > 19) {
                                this.explosionTimer = 0;
                            }
                        }
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= 45) {
                        this.drawKinds[this.drawOrder[this.charIndex]] = this.drawKinds[this.drawOrder[this.charIndex]];
                        this.animFrame = this.direction2[this.drawKinds[this.drawOrder[this.charIndex]] - 45];
                        this.curX = this.drawXs[this.drawOrder[this.charIndex]] + 16 - 2;
                        this.curY = this.drawYs[this.drawOrder[this.charIndex]] - 8 + 2;
                        this.currentUnit = (byte)(this.drawKinds[this.drawOrder[this.charIndex]] - 45);

                        // A unit is drawn from three stacked parts
                        for(this.days = 0; this.days < 3; ++this.days) {
                            // Part sprite sets are numbered consecutively. Part 0 uses bubbleY
                            // directly, part 1 follows the labelTable[2].length sets of part 0,
                            // and part 2 follows both the labelTable[2] and labelTable[1] sets.
                            // Set n is drawn from images[31 + n].
                            if (this.days == 0) {
                                this.loopIndex = this.bubbleY[this.currentUnit];
                            } else if (this.days == 1) {
                                this.loopIndex = this.slotCounts[this.currentUnit] + this.labelTable[2].length;
                            } else if (this.days == 2) {
                                this.loopIndex = this.bubbleType[this.currentUnit] + this.labelTable[2].length + this.labelTable[1].length;
                            }

                            if (this.images[121] != null && this.days == 0 && this.moveDelay[this.currentUnit] != 0) {
                                this.colIndex = this.frameTick % 4;
                                // animFrame is overwritten with a strip row of 0 to 3, computed as
                                // (direction - 1) / 2, for the effect drawn under a moving unit.
                                // It is restored from direction2 further down, before the part
                                // frame is picked.
                                this.animFrame = (byte)((this.animFrame - 1) / 2);
                                this.elapsedTicks = this.curX - (this.frameOffsetsX[this.animFrame][this.colIndex] - this.frameWidths[this.animFrame][this.colIndex]);
                                this.bufferRows = this.curY - this.frameOffsetsY[this.animFrame][this.colIndex];
                                // frameWidths rows hold cumulative left edges, so a frame's width
                                // is the next edge minus its own. Each row needs one entry more
                                // than it has frames, and frameEdges follows the same rule below.
                                this.bufferCols = this.frameWidths[this.animFrame][this.colIndex + 1] - this.frameWidths[this.animFrame][this.colIndex];
                                this.cameraY = this.frameSizes[this.animFrame][0];
                                if (this.bufferRows + this.cameraY > this.clipY2 && this.bufferRows < this.clipY2 + this.clipHeight && this.elapsedTicks + this.bufferCols > this.clipX2 && this.elapsedTicks < this.clipX2 + this.clipWidth) {
                                    this.setBoundedClip(this.graphics, this.elapsedTicks, this.bufferRows, this.bufferCols, this.cameraY);
                                    this.graphics.drawImage(this.images[121], this.curX - this.frameOffsetsX[this.animFrame][this.colIndex], this.bufferRows - this.frameOffY[this.animFrame][0], 20);
                                }
                            }

                            // A part-1 set with slotCounts 3 gets a two-frame kick along its
                            // direction: twice dirX on the first frame, once on the second, after
                            // which cycleState returns to 0. pushDX and pushDY are cleared after
                            // each part, so only this part moves.
                            if (this.days == 1 && this.slotCounts[this.currentUnit] == 3) {
                                if (this.cycleState[this.currentUnit] == 1) {
                                    this.pushDX = (byte)(this.dirX[this.direction2[this.currentUnit]] * 2);
                                    this.pushDY = this.dirY[this.direction2[this.currentUnit]];
                                    ++this.cycleState[this.currentUnit];
                                } else if (this.cycleState[this.currentUnit] == 2) {
                                    this.pushDX = this.dirX[this.direction2[this.currentUnit]];
                                    this.pushDY = this.dirY[this.direction2[this.currentUnit]];
                                    this.cycleState[this.currentUnit] = 0;
                                }
                            }

                            this.animFrame = this.direction2[this.drawKinds[this.drawOrder[this.charIndex]] - 45];
                            // Part 0 has 2 frames when bubbleY is 2 and 4 otherwise, while parts 1
                            // and 2 have one frame per direction. Direction 7 gives frames 0, 2
                            // and 6 respectively.
                            if (this.days == 0) {
                                if (this.bubbleY[this.currentUnit] == 2) {
                                    this.frameIndex2 = (byte)((this.animFrame - 1) % 2);
                                } else {
                                    this.frameIndex2 = (byte)((this.animFrame - 1) % 4);
                                }
                            } else {
                                this.frameIndex2 = (byte)(this.animFrame - 1);
                            }

                            this.elapsedTicks = this.curX - (this.anchorX2[this.loopIndex][this.frameIndex2] - this.frameEdges[this.loopIndex][this.frameIndex2]) + this.pushDX;
                            this.bufferRows = this.curY - this.anchorY2[this.loopIndex][this.frameIndex2] + this.pushDY;
                            this.bufferCols = this.frameEdges[this.loopIndex][this.frameIndex2 + 1] - this.frameEdges[this.loopIndex][this.frameIndex2];
                            this.cameraY = this.images[31 + this.loopIndex].getHeight();
                            if (this.bufferRows + this.cameraY > this.clipY2 && this.bufferRows < this.clipY2 + this.clipHeight && this.elapsedTicks + this.bufferCols > this.clipX2 && this.elapsedTicks < this.clipX2 + this.clipWidth) {
                                this.setBoundedClip(this.graphics, this.elapsedTicks, this.bufferRows, this.bufferCols, this.cameraY);
                                // Units 15 and above, which are codes 60 to 74, take their lowest
                                // part from images[41 + set] and do not add the push offset. The
                                // minimap splits units at the same code.
                                if (this.currentUnit >= 15 && this.days == 0) {
                                    this.graphics.drawImage(this.images[41 + this.loopIndex], this.curX - this.anchorX2[this.loopIndex][this.frameIndex2], this.bufferRows, 20);
                                } else {
                                    this.graphics.drawImage(this.images[31 + this.loopIndex], this.curX - this.anchorX2[this.loopIndex][this.frameIndex2] + this.pushDX, this.bufferRows, 20);
                                }
                            }

                            // Each part is placed above the previous one by its frame's stride.
                            this.curY -= this.frameStrides[this.loopIndex][this.frameIndex2];
                            this.pushDX = 0;
                            this.pushDY = 0;
                        }
                    }

                    // Negative kinds are overlay effects
                    this.drawKinds[this.drawOrder[this.charIndex]] = (short)(this.drawKinds[this.drawOrder[this.charIndex]] * -1);
                    // Every entry that reaches this point is negated, not just overlays. Overlay
                    // kinds were stored negative and become positive, while units and items that
                    // were just drawn turn negative. Because drawKinds changes in place, a
                    // collected list can be drawn only once. A kind goes to the first branch whose
                    // threshold it reaches, so a branch whose threshold is not below the one
                    // before it is never reached.
                    if (this.drawKinds[this.drawOrder[this.charIndex]] >= 56) {
                        this.kindValue = (short)(this.drawKinds[this.drawOrder[this.charIndex]] - 56);
                        // levelSpeeds holds cumulative left edges in images[66], so kind 56 + k is
                        // a frame levelSpeeds[k + 1] - levelSpeeds[k] wide and 26 tall.
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] - 3, this.drawYs[this.drawOrder[this.charIndex]] - 26 - 11, this.levelSpeeds[this.kindValue + 1] - this.levelSpeeds[this.kindValue], 26);
                        this.graphics.drawImage(this.images[66], this.drawXs[this.drawOrder[this.charIndex]] - this.levelSpeeds[this.kindValue] - 3, this.drawYs[this.drawOrder[this.charIndex]] - 11, 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= 50) {
                        // Kinds from 50 up animate two pieces of images[63] that rise 2 px per
                        // step. The left piece shows frame kind - 50 while the kind is below 50 +
                        // hitRange[2]. The right piece, 16 px further right and lower, lags one
                        // frame behind and appears from kind 51.
                        if (this.drawKinds[this.drawOrder[this.charIndex]] < 50 + this.hitRange[2]) {
                            this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] - 16, this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[2] - 8 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * 2, this.accelX[2], this.accelY[2]);
                            this.graphics.drawImage(this.images[63], this.drawXs[this.drawOrder[this.charIndex]] - 16 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * this.accelX[2], this.drawYs[this.drawOrder[this.charIndex]] - 8 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * 2, 36);
                        }

                        if (this.drawKinds[this.drawOrder[this.charIndex]] > 50) {
                            this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] - 0, this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[2] - 8 + 16 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * 2, this.accelX[2], this.accelY[2]);
                            this.graphics.drawImage(this.images[63], this.drawXs[this.drawOrder[this.charIndex]] - 0 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50 - 1) * this.accelX[2], this.drawYs[this.drawOrder[this.charIndex]] - 8 + 16 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * 2, 36);
                        }
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.colorB[2]) {
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.friction[2], this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[2] - 8 - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[2]) * 2, this.accelX[2], this.accelY[2]);
                        this.graphics.drawImage(this.images[63], this.drawXs[this.drawOrder[this.charIndex]] + this.friction[2] - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[2]) * this.accelX[2], this.drawYs[this.drawOrder[this.charIndex]] - 8 - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[2]) * 2, 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.colorB[1]) {
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.friction[1], this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[1] + this.bounce[1] - 8, this.accelX[1], this.accelY[1]);
                        this.graphics.drawImage(this.images[64], this.drawXs[this.drawOrder[this.charIndex]] + this.friction[1] - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[1]) * this.accelX[1], this.drawYs[this.drawOrder[this.charIndex]] + this.bounce[1] - 8, 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.colorB[0]) {
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.friction[0], this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[0] - 8, this.accelX[0], this.accelY[0]);
                        this.graphics.drawImage(this.images[65], this.drawXs[this.drawOrder[this.charIndex]] + this.friction[0] - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[0]) * this.accelX[0], this.drawYs[this.drawOrder[this.charIndex]] - 8, 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.fontSpacings[3]) {
                        // Kinds from fontSpacings[3] up pack a row and a column into the offset,
                        // in groups of four: offset 6 gives row 1, column 2. The row picks drag,
                        // knockback and digitOffY, and the column picks digitOffX.
                        this.loopIndex = (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[3]) / 4;
                        this.colIndex = (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[3]) % 4;
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.drag[this.loopIndex], this.drawYs[this.drawOrder[this.charIndex]] - 16 + this.knockback[this.loopIndex], this.markerWidths[3], this.markerHeights[3]);
                        this.graphics.drawImage(this.images[61], this.drawXs[this.drawOrder[this.charIndex]] + this.drag[this.loopIndex] - this.digitOffX[this.colIndex], this.drawYs[this.drawOrder[this.charIndex]] - 16 + this.knockback[this.loopIndex] - this.digitOffY[this.loopIndex], 20);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.fontSpacings[2]) {
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.gravityA[2], this.drawYs[this.drawOrder[this.charIndex]] - this.markerHeights[2] - 16 + this.gravityB[2], this.markerWidths[2], this.markerHeights[2]);
                        this.graphics.drawImage(this.images[60], this.drawXs[this.drawOrder[this.charIndex]] - (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[2]) * this.markerWidths[2] + this.gravityA[2], this.drawYs[this.drawOrder[this.charIndex]] - 16 + this.gravityB[2], 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] == this.fontSpacings[1]) {
                        this.setBoundedClip(this.graphics, this.clipX2, this.clipY2, this.clipX2 + this.clipWidth, this.clipY2 + this.clipHeight);
                        this.graphics.setColor(16711680);
                        this.graphics.drawLine(this.drawXs[this.drawOrder[this.charIndex]] - 16 + 37 + 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 + 1, this.drawXs[this.drawOrder[this.charIndex]] - 16 + 21 - 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 8 - 1);
                        this.graphics.drawLine(this.drawXs[this.drawOrder[this.charIndex]] - 16 + 37 + 4 + 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 2 + 1, this.drawXs[this.drawOrder[this.charIndex]] - 16 + 21 + 4 - 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 8 - 2 - 1);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] == this.fontBases[1]) {
                        this.setBoundedClip(this.graphics, this.clipX2, this.clipY2, this.clipX2 + this.clipWidth, this.clipY2 + this.clipHeight);
                        this.graphics.setColor(16711680);
                        this.graphics.drawLine(this.drawXs[this.drawOrder[this.charIndex]] - 16 + 18 - 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 1 + 1, this.drawXs[this.drawOrder[this.charIndex]] - 16 + 34 + 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 8 - 1 - 1);
                        this.graphics.drawLine(this.drawXs[this.drawOrder[this.charIndex]] - 16 + 18 + 6 - 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 + 0 + 1, this.drawXs[this.drawOrder[this.charIndex]] - 16 + 34 + 6 + 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 8 + 0 - 1);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.fontSpacings[0]) {
                        // Same packing as above. The image is anchored at its bottom and pushed
                        // down by (4 - row) cell heights, so row 3 shows the lowest band and row 0
                        // the fourth band up.
                        this.loopIndex = (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[0]) / 4;
                        this.colIndex = (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[0]) % 4;
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.gravityA[0], this.drawYs[this.drawOrder[this.charIndex]] - 16 + this.gravityB[0], this.markerWidths[0], this.markerHeights[0]);
                        this.graphics.drawImage(this.images[62], this.drawXs[this.drawOrder[this.charIndex]] - this.colIndex * this.markerWidths[0] + this.gravityA[0], this.drawYs[this.drawOrder[this.charIndex]] + this.markerHeights[0] * (4 - this.loopIndex) - 16 + this.gravityB[0], 36);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // colorMap is cleared after every frame, so an overlay lasts one frame and has to be
            // posted again before the next. Every row is assumed to be as long as row 0.
            for(this.loopIndex = 0; this.loopIndex < this.colorMap.length; ++this.loopIndex) {
                for(this.colIndex = 0; this.colIndex < this.colorMap[0].length; ++this.colIndex) {
                    this.colorMap[this.loopIndex][this.colIndex] = 0;
                }
            }

            this.setBoundedClip(this.graphics, this.clipX2 + this.clipWidth - this.frameTableC[0], this.bottomY - this.defaultTimes[0], this.frameTableC[0], this.defaultTimes[0]);
            // Anchor 24 is TOP | RIGHT and 40 is BOTTOM | RIGHT, so these pieces hang from the
            // right edge of the view.
            this.graphics.drawImage(this.images[44], this.clipX2 + this.clipWidth, this.bottomY - this.defaultTimes[0], 24);
            if (this.layoutMode == 9) {
                this.graphics.setClip(this.clipX2, this.bottomY - 4, this.frameTableC[0], 4);
                this.graphics.drawImage(this.images[44], this.clipX2, this.bottomY, 36);
            }

            this.setBoundedClip(this.graphics, this.clipX2 + this.clipWidth - this.frameTableA[7], this.bottomY - this.frameTableB[7], this.frameTableC[7], this.defaultTimes[7]);
            this.graphics.drawImage(this.images[44], this.clipX2 + this.clipWidth + this.frameTableE[7], this.bottomY - this.frameTableF[7], 40);
            // The draw list is emptied here and refilled from the start next frame.
            this.drawCount = 0;

            // Minimap
            this.curX = this.clipX2 + this.frameTableE[2] - this.playerCol * 2;
            this.setBoundedClip(this.graphics, this.clipX2 + this.clipWidth - this.frameTableA[2], this.bottomY - this.frameTableF[2], this.frameTableC[2], this.defaultTimes[2]);
            // The minimap backdrop steps 2 px per column in a cycle of three, with offsets -1, 1
            // and 3.
            this.iconPhase = (byte)(this.playerCol % 3);
            if (this.images[45] != null) {
                this.graphics.drawImage(this.images[45], this.clipX2 + this.clipWidth + this.iconPhase * 2 - 1, this.bottomY - this.frameTableF[2], 24);
            } else {
                this.graphics.setColor(0, 0, 0);
                this.graphics.fillRect(this.clipX2 + this.clipWidth - this.frameTableA[2], this.bottomY - this.frameTableF[2], 64, 18);
            }

            // The minimap starts at the player's column, and each map cell is a 2 by 2 dot, since
            // drawRect with size 1 covers 2 pixels each way. A unit at column playerCol + 5
            // therefore appears 10 px from the minimap's left edge. Unit codes below 60, unit
            // codes from 60 up, and tile codes 3 to 44 each get their own colour.
            for(this.loopIndex = this.playerCol; this.loopIndex <= this.playerCol + this.frameTableC[2] - this.frameTableE[2] * 2; ++this.loopIndex) {
                for(this.colIndex = 0; this.colIndex < mapRows; ++this.colIndex) {
                    if (this.tileMap[this.colIndex][this.loopIndex] >= 45 && this.tileMap[this.colIndex][this.loopIndex] <= 74) {
                        if (this.tileMap[this.colIndex][this.loopIndex] < 60) {
                            this.graphics.setColor(2031360);
                        } else {
                            this.graphics.setColor(16711680);
                        }
                        this.graphics.drawRect(this.curX + this.clipWidth - this.frameTableA[2] + this.loopIndex * 2 - this.frameTableE[2], this.bottomY - this.frameTableF[2] + this.colIndex * 2, 1, 1);
                    } else if (this.tileMap[this.colIndex][this.loopIndex] > 2 && this.tileMap[this.colIndex][this.loopIndex] < 45) {
                        this.graphics.setColor(10397696);
                        this.graphics.drawRect(this.curX + this.clipWidth - this.frameTableA[2] + this.loopIndex * 2 - this.frameTableE[2], this.bottomY - this.frameTableF[2] + this.colIndex * 2, 1, 1);
                    }
                }
            }

            this.graphics.setColor(61695);
            this.graphics.drawRect(this.curX + this.clipWidth - this.frameTableA[2] + (this.playerX + this.playerCol) * 2 - this.frameTableE[2], this.bottomY - this.frameTableF[2] + this.cursorY2 * 2, 1, 1);
            // A flash set to 1 is shown on two frames. The first draw raises it to 2, and the
            // second takes it past 2, which resets it to 0.
            if (this.flashTimer > 0) {
                this.setBoundedClip(this.graphics, this.clipX2 + this.clipWidth - this.frameTableA[4], this.bottomY - this.frameTableB[4] - this.defaultTimes[4], this.frameTableC[4], this.defaultTimes[4]);
                this.graphics.drawImage(this.images[46], this.clipX2 + this.clipWidth - this.frameTableA[4] - this.frameTableE[4], this.bottomY - this.frameTableB[4] - this.frameTableF[4], 20);
                ++this.flashTimer;
                if (this.flashTimer > 2) {
                    this.flashTimer = 0;
                }
            }

            if (this.enemyHitFlag > 0) {
                this.setBoundedClip(this.graphics, this.clipX2 + this.clipWidth - this.frameTableA[5], this.bottomY - this.frameTableB[5] - this.defaultTimes[5], this.frameTableC[5], this.defaultTimes[5]);
                this.graphics.drawImage(this.images[46], this.clipX2 + this.clipWidth - this.frameTableA[5] - this.frameTableE[5], this.bottomY - this.frameTableB[5] - this.frameTableF[5], 20);
                ++this.enemyHitFlag;
                if (this.enemyHitFlag > 2) {
                    this.enemyHitFlag = 0;
                }
            }

            // The HUD text alternates between the clock and the distance travelled
            this.loopIndex = this.frameTick % 50;
            if (this.loopIndex == 0) {
                this.fontSize = 3;
                // frameTick is divided by 60 and split into hours (mod 24) and minutes, both
                // zero-padded. Example: frameTick 7500 gives 125, shown as "02:05". HUD text is
                // written only on ticks 0 and 25 of every 50. Setting dirty2 makes the status
                // panel repaint on this same frame.
                this.loopIndex = this.frameTick / 60;
                this.colIndex = this.loopIndex / 60;
                this.colIndex %= 24;
                this.loopIndex %= 60;
                this.message = "";
                if (this.colIndex < 10) {
                    this.message = this.message + "0";
                }
                this.message = this.message + Integer.toString(this.colIndex) + ":";
                if (this.loopIndex < 10) {
                    this.message = this.message + "0";
                }
                this.message = this.message + Integer.toString(this.loopIndex);
                this.msgX = this.clipX2 + this.clipWidth - this.frameTableA[6];
                this.msgY = this.clipX2 + this.clipWidth - this.frameTableA[6] + 20;
                this.msgLeft = this.bottomY - this.frameTableB[6];
                this.msgStart = 0;
                this.textLength = this.message.length();
                this.msgWrap = true;
                this.anchorX = 1;
                this.anchorY = 1;
                this.currentColor = this.colorNormal;
                this.showMessage();
                this.dirty2 = true;
            } else if (this.loopIndex == 25) {
                this.fontSize = 3;
                // playerCol counts hundredths of a km and is shown truncated to one decimal.
                // playerCol 1234 gives "12.3km", and 11 gives "0.0km".
                this.message = Integer.toString(this.playerCol / 100) + "." + Integer.toString(this.playerCol % 100 / 10) + "km";
                this.msgX = this.clipX2 + this.clipWidth - this.frameTableA[6];
                this.msgY = this.clipX2 + this.clipWidth - this.frameTableA[6] + 20;
                this.msgLeft = this.bottomY - this.frameTableB[6];
                this.msgStart = 0;
                this.textLength = this.message.length();
                this.msgWrap = true;
                this.anchorX = 1;
                this.anchorY = 1;
                this.currentColor = this.colorNormal;
                this.showMessage();
            }

            this.setBoundedClip(this.graphics, this.clipX2, this.clipY2, this.frameTableC[1], this.defaultTimes[1] - this.baseFrame);
            // The panel moves up by baseFrame. The info bar below is drawn only while baseFrame is
            // less than defaultTimes[1], which leaves a positive clip height.
            this.graphics.drawImage(this.images[51], this.clipX2 - this.frameTableA[1], this.clipY2 - this.frameTableB[1] - this.baseFrame, 20);
            // Info bar of the selected unit or building
            if (this.baseFrame < this.defaultTimes[1]) {
                if (this.lastButton >= 0 && this.lastButton < 30) {
                    this.currentUnit = this.lastButton;
                    // The bar width is frameTableC[3] scaled by bombTimer / bubbleFrame. With
                    // width 60, bombTimer 15 and bubbleFrame 30 it is 30 px. A bubbleFrame of 0
                    // throws, and the catch then skips the rest of the HUD for this frame.
                    this.colIndex = this.frameTableC[3] * this.bombTimer[this.currentUnit] / this.bubbleFrame[this.currentUnit];
                    this.message = this.difficulties[this.choiceIndex[this.currentUnit]] + " - ";
                    // Codes not listed below leave only the difficulty name followed by " - ".
                    if (this.codes[this.currentUnit] == 11) {
                        this.message = this.message + this.itemNames[0];
                    } else if (this.codes[this.currentUnit] == 12) {
                        this.message = this.message + this.itemNames[1];
                    } else if (this.codes[this.currentUnit] == 13) {
                        this.message = this.message + this.itemNames[2];
                    } else if (this.codes[this.currentUnit] == 14) {
                        this.message = this.message + this.itemNames[3];
                    } else if (this.codes[this.currentUnit] == 15) {
                        this.message = this.message + this.itemNames[4];
                    } else if (this.codes[this.currentUnit] == 31) {
                        this.message = this.message + this.categoryNames[0];
                    } else if (this.codes[this.currentUnit] == 32) {
                        this.message = this.message + this.categoryNames[1];
                    } else if (this.codes[this.currentUnit] == 33) {
                        this.message = this.message + this.categoryNames[2];
                    } else if (this.codes[this.currentUnit] == 34) {
                        this.message = this.message + this.categoryNames[3];
                    } else if (this.codes[this.currentUnit] == 35) {
                        this.message = this.message + this.categoryNames[4];
                    } else if (this.codes[this.currentUnit] == 36) {
                        this.message = this.message + this.categoryNames[5];
                    } else if (this.codes[this.currentUnit] == 0) {
                        this.message = this.message + this.statusNames[0];
                    } else if (this.codes[this.currentUnit] == 50 && this.itemSprites[this.currentUnit] >= 0) {
                        // itemSprites is in tenths of a km: 23 shows "2.3 km" after
                        // statusNames[2]. A negative value is shown as its absolute value after
                        // statusNames[1]. Java division truncates toward zero, so -23 gives -2 and
                        // -3, and both are negated.
                        this.message = Integer.toString(this.itemSprites[this.currentUnit] / 10) + "." + Integer.toString(this.itemSprites[this.currentUnit] % 10) + " " + "km";
                        this.message = this.statusNames[2] + " " + this.message;
                    } else if (this.codes[this.currentUnit] == 50 && this.itemSprites[this.currentUnit] < 0) {
                        this.message = Integer.toString(this.itemSprites[this.currentUnit] / 10 * -1) + "." + Integer.toString(this.itemSprites[this.currentUnit] % 10 * -1) + " " + "km";
                        this.message = this.statusNames[1] + " " + this.message;
                    }
                } else if (this.lastButton < 0 && this.buildingClass[this.lastButton * -1] <= -10) {
                    // A negative lastButton selects building number -lastButton. A buildingClass
                    // of -10 or below marks a base, whose health scales against 1500; other
                    // buildings scale against 500.
                    this.currentUnit = (byte)(this.lastButton * -1);
                    this.colIndex = this.frameTableC[3] * this.buildingHealth[this.currentUnit] / 1500;
                    this.message = "Base - '" + this.baseNames[this.baseIndex[this.currentUnit]] + "'";
                } else {
                    this.currentUnit = (byte)(this.lastButton * -1);
                    this.colIndex = this.frameTableC[3] * this.buildingHealth[this.currentUnit] / 500;
                    this.message = this.baseNames[this.baseIndex[this.currentUnit]];
                }

                // The gauge colour row is chosen by quarters of the full width, using integer
                // division. A width of 62 gives limits 45, 30 and 15: above 45 uses row 0, and 15
                // or less uses row 3.
                if (this.colIndex > this.frameTableC[3] / 4 * 3) {
                    this.loopIndex = 0;
                } else if (this.colIndex > this.frameTableC[3] / 4 * 2) {
                    this.loopIndex = 1;
                } else if (this.colIndex > this.frameTableC[3] / 4) {
                    this.loopIndex = 2;
                } else {
                    this.loopIndex = 3;
                }

                // The clip is colIndex wide, so the gauge image is cropped to the bar length.
                this.setBoundedClip(this.graphics, this.clipX2 + this.frameTableA[3], this.clipY2 + this.frameTableB[3] - this.defaultTimes[3] - this.baseFrame, this.colIndex, this.defaultTimes[3]);
                this.graphics.drawImage(this.images[46], this.clipX2 + this.frameTableA[3] - this.frameTableE[3], this.clipY2 + this.frameTableB[3] - this.gaugeOffs[this.loopIndex] - this.baseFrame, 20);
                // gravity holds the selection whose name was last sent to showMessage(), so the
                // name is drawn only when the selection changes.
                if (this.lastButton != this.gravity) {
                    this.fontSize = 2;
                    this.msgX = this.clipX2 + 6;
                    this.msgY = this.clipX2 + 71;
                    this.msgLeft = this.clipY2 + 6 - this.baseFrame;
                    this.msgStart = 0;
                    this.textLength = this.message.length();
                    this.msgWrap = false;
                    this.anchorX = 2;
                    this.anchorY = 1;
                    this.currentColor = this.colorNormal;
                    this.msgPaused = true;
                    this.showMessage();
                    this.gravity = this.lastButton;
                }
                // Updated every frame because the panel's y follows baseFrame.
                this.hudLayout[2] = this.clipY2 + 6 - this.baseFrame;
            }

            // Status panel
            if (this.layoutMode == 9 && this.dirty2) {
                // The status panel is repainted only in layoutMode 9, and only on frames where the
                // clock text was refreshed, which is once every 50 ticks.
                this.dirty2 = false;
                this.drawX = 0;
                this.drawY = this.bottomY;
                this.graphics.setClip(this.drawX, this.drawY, this.canvasWidth, this.canvasHeight);
                this.graphics.setColor(0);
                this.graphics.fillRect(this.drawX, this.drawY, this.canvasWidth, this.canvasHeight - this.bottomY);
                this.graphics.setColor(1190912);
                this.graphics.fillRect(this.drawX + 2, this.drawY + 1, 171, 12);
                this.graphics.fillRect(this.drawX + 177, this.drawY + 1, 60, 12);
                this.graphics.fillRect(this.drawX + 177, this.drawY + 37, 60, 24);
                this.graphics.setColor(1129472);
                this.graphics.drawRect(this.drawX + 2, this.drawY + 1, 171, 72);
                this.graphics.drawRect(this.drawX + 2, this.drawY + 13, 171, 12);
                this.graphics.drawRect(this.drawX + 2, this.drawY + 37, 171, 12);
                this.graphics.drawRect(this.drawX + 2, this.drawY + 61, 171, 12);
                this.graphics.drawRect(this.drawX + 133, this.drawY + 1, 20, 72);
                this.graphics.drawRect(this.drawX + 177, this.drawY + 1, 60, 24);
                this.graphics.drawRect(this.drawX + 177, this.drawY + 13, 60, 0);
                this.graphics.drawRect(this.drawX + 197, this.drawY + 1, 20, 24);
                this.graphics.drawRect(this.drawX + 177, this.drawY + 37, 60, 36);
                this.graphics.drawRect(this.drawX + 177, this.drawY + 61, 60, 0);
                this.graphics.setClip(this.drawX + 137, this.drawY + 2, 13, 10);
                this.graphics.drawImage(this.images[46], this.drawX + 137 - 0, this.drawY + 2 - 59, 20);
                this.graphics.setClip(this.drawX + 158, this.drawY + 2, 11, 10);
                this.graphics.drawImage(this.images[46], this.drawX + 158 - 13, this.drawY + 2 - 59, 20);
                this.graphics.setClip(this.drawX + 185, this.drawY + 4, 6, 7);
                this.graphics.drawImage(this.images[52], this.drawX + 185 - 14, this.drawY + 4 - 58, 20);
                this.graphics.setClip(this.drawX + 204, this.drawY + 4, 6, 7);
                this.graphics.drawImage(this.images[52], this.drawX + 204 - 14, this.drawY + 4 - 65, 20);
                this.graphics.setClip(this.drawX + 224, this.drawY + 4, 6, 7);
                this.graphics.drawImage(this.images[52], this.drawX + 224 - 14, this.drawY + 4 - 72, 20);
                this.msgStart = 0;
                this.anchorX = 1;
                this.anchorY = 1;
                this.currentColor = this.colorNormal;
                this.msgY = this.clipX2 + this.clipWidth;
                for(this.loopIndex = 0; this.loopIndex < this.labels2.length; ++this.loopIndex) {
                    this.msgWrap = false;
                    this.message = this.labels2[this.loopIndex];
                    this.msgX = this.drawX + labelOffsetX[this.loopIndex];
                    this.msgLeft = this.drawY + labelOffsetY[this.loopIndex];
                    this.textLength = this.message.length();
                    this.drawMessage(this.graphics);
                }

                this.drawX -= 0;
                this.drawY -= 0;
                this.msgWrap = true;
                // Each row pairs budget and enemyRobotCounts at indices 6, 3, 4, 5 and 7 in that
                // order. budget[0] to budget[2] go to the bottom positions. Both are byte arrays,
                // so the shown values stay within -128 to 127.
                this.message = Integer.toString(this.budget[6]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgLeft = this.drawY + this.rowTableB[0];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[6]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.budget[3]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgLeft = this.drawY + this.rowTableB[1];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[3]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.budget[4]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgLeft = this.drawY + this.rowTableB[2];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[4]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.budget[5]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgLeft = this.drawY + this.rowTableB[3];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[5]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.budget[7]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgLeft = this.drawY + this.rowTableB[4];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[7]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.budget[0]);
                this.msgX = this.drawX + this.bottomX[0];
                this.msgLeft = this.drawY + this.bottomY2[0];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.budget[1]);
                this.msgX = this.drawX + this.bottomX[1];
                this.msgLeft = this.drawY + this.bottomY2[1];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.message = Integer.toString(this.budget[2]);
                this.msgX = this.drawX + this.bottomX[2];
                this.msgLeft = this.drawY + this.bottomY2[2];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
                this.graphics.setColor(0);
                this.graphics.fillRect(this.drawX + this.bottomX[4], this.drawY + this.bottomY2[4], this.bottomY2[5], this.bottomY2[5]);
                this.loopIndex = this.frameTick / 60;
                this.colIndex = this.loopIndex / 60;
                this.days = (short)(this.colIndex / 24);
                this.days %= 31;
                this.colIndex %= 24;
                this.loopIndex %= 60;
                this.message = "";
                if (this.colIndex < 10) {
                    this.message = this.message + "0";
                }
                this.message = this.message + Integer.toString(this.colIndex) + ":";
                if (this.loopIndex < 10) {
                    this.message = this.message + "0";
                }
                this.message = this.message + Integer.toString(this.loopIndex);
                this.msgX = this.drawX + this.bottomX[3];
                this.msgLeft = this.drawY + this.bottomY2[3];
                this.textLength = this.message.length();
                this.drawMessage(this.graphics);
            }

            this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.graphics.setColor(0);
            this.loopIndex = this.tileMap[this.cursorY2][this.playerX + this.playerCol];
            if (this.loopIndex < 45) {
                this.colIndex = 0;
            } else {
                this.colIndex = this.loopIndex - 45;
            }

            // Scroll the view so the player's marker stays visible
            if (this.threshold > 3 && this.frameCounter - this.threshold - 32 < this.clipY2) {
                this.lastPage = (short)((this.clipY2 - (this.frameCounter - this.threshold - 32) + this.extraHeight - 1) / 4 * 4);
            }

            // Remembers this frame's column for the half-step check at the start of the next
            // frame.
            this.heroY = this.playerCol;
            return;
        } catch (Exception ignored) {
            return;
        }
    }
}
