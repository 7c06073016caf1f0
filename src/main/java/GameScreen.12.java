import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * gameLoop draws this screen and reads its keys in its own loop, returning when a menu is left.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    boolean fullRepaint = false;
    boolean paused = false;
    int tickCount = 0;
    long frameStart;
    byte layoutMode = 3;
    int mapIndex;
    boolean upPressed = false;
    boolean downPressed = false;
    boolean leftPressed = false;
    boolean rightPressed = false;
    boolean firePressed = false;
    boolean leftSoftPressed = false;
    boolean rightSoftPressed = false;
    boolean drawPending = false;
    static BuildHandler buildHandler;
    byte fontScale = 0;
    /**
     * Entries 0..2 are the three budgets charged by a placement. Entry 7 equal to 15 switches the
     * menuState 1 labels to limit messages.
     */
    byte[] budget = {44, 22, 11, 0, 0, 0, 0, 0, 0, 0};
    boolean active;
    short canvasWidth = 0;
    short canvasHeight = 0;
    short clipX2;
    short clipY2;
    short clipWidth;
    short clipHeight;
    short playerCol = 11;
    byte[][] mapData;
    int spriteX;
    int spriteY;
    Image[] images = new Image[127];
    /**
     * With a fixed seed, the starting difficulty drawn in gameLoop repeats on every run for the
     * same sequence of calls.
     */
    Random rng = new Random(123456L);
    short playerX;
    short cursorY2;
    byte facing2 = 1;
    /**
     * Raised by 12 each time a menu is left through aiStep 4, 5 or 6.
     */
    short threshold = 40;
    byte blockedBuildingId;
    byte currentUnit;
    byte gravity;
    /**
     * Cycles 1..8, one step per 800 ms tick.
     */
    byte animFrame;
    byte frameIndex2;
    byte savedG2;
    short[] unitX;
    byte[] unitY;
    byte[] actionState;
    byte[] direction2;
    byte[] directions;
    byte[] unitOffset;
    byte[] codes;
    byte[] orderCode;
    byte[] unitFlags;
    byte[] bubbleType;
    byte[] bubbleSize;
    byte[] bubbleY;
    byte[] bombTimer;
    byte[] bubbleFrame;
    byte[] choiceIndex;
    byte[] itemSprites;
    final short[][] frameStrides;
    final short[][] frameEdges;
    final short[][] anchorY2;
    final short[][] anchorX2;
    final byte[][] levelBonus;
    final byte[][] costs;
    final String[] labels;
    final String[] difficulties;
    final String[][] labelTable;
    final String[] menuLabels;
    final String[] itemNames;
    final String[] categoryNames;
    final String[] statusNames;
    final String[] baseNames;
    final byte[] attackCooldown;
    final short[] defaultTimes;
    short baseFrame;
    boolean dirty2;
    byte menuState;
    short[] cellStates;
    short[] cellColors;
    short[] cellCounts;
    short[] cellLinks;
    short[] iconAnchorX;
    short[] iconAnchorY;
    short[] labelX;
    short[] labelY;
    final short[] boxAnchorX;
    final short[] boxAnchorY;
    final short[] boxW;
    final short[] boxH;
    final short[] boxX;
    final short[] boxY;
    final int[] lineX1;
    final int[] lineY1;
    final int[] lineX2;
    final int[] lineY2;
    final short[] slotX;
    final short[] slotY;
    final short[] headerX;
    final short[] headerY;
    final short[] barOffsets;
    byte[] placementCost;
    final short[] itemX2;
    final short[] itemY;
    short[] panelX;
    short[] panelY;
    byte[] gauges;
    final short[] barX;
    final short[] barY;
    final byte[] baseIndex;
    byte baseCode;
    boolean canMove;
    short charIndex;
    int loopIndex;
    int colIndex;
    short days;
    short kindValue;
    short col;
    short enemyIndex;
    byte aiStep;
    byte colorNormal;
    byte colorHighlight;
    byte colorWarn;
    String message;
    int msgX;
    int msgY;
    int msgLeft;
    int msgStart;
    int textLength;
    int anchorY;
    byte currentColor;
    boolean msgWrap;
    byte fontSize;
    Graphics graphics;

    /**
     * Runs one menu for menuState 1 or 2 until a leave key is pressed. aiStep on return tells how
     * it was left: 4 or 5 for menuState 1, 6 or 7 for menuState 2. All drawing is offset from
     * (clipX2, clipY2).
     */
    final void gameLoop() {
        try {
            this.baseFrame = this.defaultTimes[1];
            this.gravity = -100;
            this.fontSize = 2;
            this.msgX = 0;
            this.msgY = 0;
            this.anchorY = 3;
            prepareMenu();
            this.dirty2 = true;
            // Snapshot taken after prepareMenu. On leaving menuState 2 it is compared with the
            // current code to tell whether the order changed.
            this.savedG2 = this.codes[this.currentUnit];
            this.frameStart = System.currentTimeMillis();
            // Set so the first pass draws at once instead of waiting for a key or a tick.
            this.drawPending = true;
            if (this.menuState == 1) {
                // menuState 1 always edits slot 30, starting each part at option 0 with a random
                // difficulty.
                this.currentUnit = 30;
                this.bubbleY[this.currentUnit] = 0;
                this.bubbleSize[this.currentUnit] = 0;
                this.bubbleType[this.currentUnit] = 0;
                // Masking to 0..63 keeps the value non-negative before the modulo, since nextInt
                // can return negatives. The result stays below difficulties.length.
                this.choiceIndex[this.currentUnit] = (byte)((this.rng.nextInt() & 0x3F) % this.difficulties.length);
                this.bubbleFrame[this.currentUnit] = 99;
                this.directions[this.currentUnit] = 0;
            } else if (this.menuState == 2) {
                this.blockedBuildingId = 30;
                // An even direction2 of 2, 4, 6 or 8 is stepped down to the odd value just below
                // it. Other values are left unchanged.
                if (this.direction2[this.currentUnit] == 2 || this.direction2[this.currentUnit] == 4 || this.direction2[this.currentUnit] == 6 || this.direction2[this.currentUnit] == 8) {
                    int n = this.currentUnit;
                    int n2 = this.direction2[n];
                    this.direction2[n] = (byte)(n2 - 1);
                }
            }
            this.canMove = false;
            this.active = true;
            this.enemyIndex = 0;
            this.msgY = this.clipX2 + this.clipWidth;
            this.msgStart = 0;
            this.msgWrap = true;
            this.anchorY = 1;
            this.currentColor = this.colorNormal;
            // Slot 30 always gets bombTimer 99. Together with bubbleFrame 99 set above for
            // menuState 1, this makes the bottom bar full.
            this.bombTimer[30] = 99;
            this.actionState[this.currentUnit] = 0;
            this.aiStep = 1;
            // Starting at 8 makes the first tick wrap to frame 1. The very first pass draws frame
            // 8, because drawPending is already set and the key wait is skipped.
            this.animFrame = 8;
            while (true) {
                // Clear the whole canvas. Everything else is drawn at offsets from (clipX2,
                // clipY2).
                this.graphics.setClip(0, 0, (int)this.canvasWidth, (int)this.canvasHeight);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, (int)this.canvasWidth, (int)this.canvasHeight);
                if (this.menuState == 2) {
                    this.graphics.setColor(0);
                    // Grid every 5 px inside panel 0, whose size is in panelX[1] and panelY[1].
                    this.graphics.fillRect((int)(this.clipX2 + this.panelX[0]), (int)(this.clipY2 + this.panelY[0]), (int)this.panelX[1], (int)this.panelY[1]);
                    this.graphics.setColor(661760);
                    for (this.loopIndex = this.panelX[0]; this.loopIndex < this.panelX[0] + this.panelX[1]; this.loopIndex += 5) {
                        this.graphics.drawLine((int)(this.clipX2 + this.loopIndex), (int)(this.clipY2 + this.panelY[0]), (int)(this.clipX2 + this.loopIndex), (int)(this.clipY2 + this.panelY[0] + this.panelY[1]));
                    }
                    this.graphics.setColor(661760);
                    for (this.loopIndex = this.panelY[0]; this.loopIndex < this.panelY[0] + this.panelY[1]; this.loopIndex += 5) {
                        this.graphics.drawLine((int)(this.clipX2 + this.panelX[0]), (int)(this.clipY2 + this.loopIndex), (int)(this.clipX2 + this.panelX[0] + this.panelX[1]), (int)(this.clipY2 + this.loopIndex));
                    }
                    this.graphics.setColor(1129472);
                    this.graphics.drawRect((int)(this.clipX2 + this.panelX[4]), (int)(this.clipY2 + this.panelY[4]), (int)this.panelX[5], (int)this.panelY[5]);
                    this.graphics.setColor(1190912);
                    this.graphics.fillRect((int)(this.clipX2 + this.panelX[2]), (int)(this.clipY2 + this.panelY[2]), (int)this.panelX[3], (int)this.panelY[3]);
                    this.graphics.setColor(1129472);
                    this.graphics.drawRect((int)(this.clipX2 + this.panelX[2]), (int)(this.clipY2 + this.panelY[2]), (int)this.panelX[3], (int)this.panelY[3]);
                    // Layout 9 draws plain rectangles here, where other layouts use image parts.
                    if (this.layoutMode == 9) {
                        this.graphics.setColor(1190912);
                        this.graphics.fillRect((int)(this.clipX2 + this.panelX[6]), (int)(this.clipY2 + this.panelY[6]), (int)this.panelX[7], (int)this.panelY[7]);
                        this.graphics.fillRect((int)(this.clipX2 + this.panelX[8]), (int)(this.clipY2 + this.panelY[8]), (int)this.panelX[9], (int)this.panelY[9]);
                        this.graphics.setColor(1129472);
                        this.graphics.drawRect((int)(this.clipX2 + this.panelX[6]), (int)(this.clipY2 + this.panelY[6]), (int)this.panelX[7], (int)this.panelY[7]);
                        this.graphics.drawRect((int)(this.clipX2 + this.panelX[8]), (int)(this.clipY2 + this.panelY[8]), (int)this.panelX[9], (int)this.panelY[9]);
                    }
                }
                this.graphics.setColor(1190912);
                this.graphics.fillRect((int)(this.clipX2 + this.lineX1[0]), (int)(this.clipY2 + this.lineY1[0]), (int)this.lineX2[0], (int)this.lineY2[0]);
                if (this.menuState == 1) {
                    this.graphics.fillRect((int)(this.clipX2 + this.lineX1[1]), (int)(this.clipY2 + this.lineY1[1]), (int)this.lineX2[1], (int)this.lineY2[1]);
                    this.graphics.setColor(1129472);
                    this.graphics.drawRect((int)(this.clipX2 + this.lineX1[2]), (int)(this.clipY2 + this.lineY1[2]), (int)this.lineX2[2], (int)this.lineY2[2]);
                    this.graphics.drawRect((int)(this.clipX2 + this.lineX1[3]), (int)(this.clipY2 + this.lineY1[3]), (int)this.lineX2[3], (int)this.lineY2[3]);
                    this.graphics.drawLine((int)(this.clipX2 + this.lineX1[4]), (int)(this.clipY2 + this.lineY1[4]), (int)this.lineX2[4], (int)this.lineY2[4]);
                    this.graphics.drawLine((int)(this.clipX2 + this.lineX1[5]), (int)(this.clipY2 + this.lineY1[5]), (int)this.lineX2[5], (int)this.lineY2[5]);
                    this.graphics.setColor(1129472);
                    for (int i = 6; i <= 16; ++i) {
                        this.graphics.drawLine((int)(this.clipX2 + this.lineX1[i]), (int)(this.clipY2 + this.lineY1[i]), (int)this.lineX2[i], (int)this.lineY2[i]);
                    }
                    if (this.layoutMode == 9) {
                        this.graphics.setColor(1190912);
                        this.graphics.fillRect((int)(this.clipX2 + this.boxX[7]), (int)(this.clipY2 + this.boxY[7]), (int)this.boxW[7], (int)this.boxH[7]);
                        this.graphics.fillRect((int)(this.clipX2 + this.boxX[6]), (int)(this.clipY2 + this.boxY[6]), (int)this.boxW[6], (int)this.boxH[6]);
                        this.graphics.setColor(1129472);
                        this.graphics.drawRect((int)(this.clipX2 + this.boxX[7]), (int)(this.clipY2 + this.boxY[7]), (int)this.boxW[7], (int)this.boxH[7]);
                        this.graphics.drawRect((int)(this.clipX2 + this.boxX[6]), (int)(this.clipY2 + this.boxY[6]), (int)this.boxW[6], (int)this.boxH[6]);
                    } else {
                        // Image 46 is a sheet of parts. Clipping to the box and shifting the draw
                        // by the part's anchor shows only that part inside the box. Anchor 20 is
                        // Graphics.TOP | Graphics.LEFT.
                        this.graphics.setClip((int)(this.clipX2 + this.boxX[7]), (int)(this.clipY2 + this.boxY[7]), (int)this.boxW[7], (int)this.boxH[7]);
                        this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.boxX[7] - this.boxAnchorX[7]), (int)(this.clipY2 + this.boxY[7] - this.boxAnchorY[7]), 20);
                        this.graphics.setClip((int)(this.clipX2 + this.boxX[6]), (int)(this.clipY2 + this.boxY[6]), (int)this.boxW[6], (int)this.boxH[6]);
                        this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.boxX[6] - this.boxAnchorX[6]), (int)(this.clipY2 + this.boxY[6] - this.boxAnchorY[6]), 20);
                    }
                }
                // Reset the clip after the part draws so the lines below are not cut to the last
                // box.
                this.graphics.setClip(0, 0, (int)this.canvasWidth, (int)this.canvasHeight);
                this.graphics.setColor(1129472);
                this.graphics.drawLine((int)(this.clipX2 + this.lineX1[17]), (int)(this.clipY2 + this.lineY1[17]), (int)this.lineX2[17], (int)this.lineY2[17]);
                this.graphics.drawLine((int)(this.clipX2 + this.lineX1[18]), (int)(this.clipY2 + this.lineY1[18]), (int)this.lineX2[18], (int)this.lineY2[18]);
                for (this.loopIndex = 0; this.loopIndex < 24 && this.loopIndex * 4 <= this.lineX2[20] - this.lineX1[20]; ++this.loopIndex) {
                    this.graphics.setColor(661760);
                    this.graphics.drawLine((int)(this.clipX2 + this.lineX1[19] + this.loopIndex * 4), (int)(this.clipY2 + this.lineY1[19]), (int)(this.clipX2 + this.lineX2[19] + this.loopIndex * 4), (int)(this.clipY2 + this.lineY2[19]));
                    this.graphics.drawLine((int)(this.clipX2 + this.lineX1[20]), (int)(this.clipY2 + this.lineY1[20] + this.loopIndex * 4), (int)(this.clipX2 + this.lineX2[20]), (int)(this.clipY2 + this.lineY2[20] + this.loopIndex * 4));
                }
                this.loopIndex = 0;
                // All labels but the last are drawn with wrapping off. In menuState 2 the last
                // label is not drawn.
                while (this.loopIndex < this.labelX.length) {
                    if (this.loopIndex < this.labelX.length - 1) {
                        this.msgWrap = false;
                    } else {
                        this.msgWrap = true;
                    }
                    this.currentColor = this.colorNormal;
                    this.message = this.labels[this.loopIndex];
                    this.msgX = this.clipX2 + this.labelX[this.loopIndex];
                    this.msgLeft = this.clipY2 + this.labelY[this.loopIndex];
                    this.textLength = this.message.length();
                    if (this.menuState == 1 || this.menuState == 2 && this.loopIndex < this.labelX.length - 1) {
                        this.drawFrame(this.graphics);
                    }
                    ++this.loopIndex;
                }
                this.msgWrap = true;
                this.loopIndex = 0;
                // Cells 0 to 5 come from image 47 and the rest from image 52. menuState 2 hides
                // the last three.
                while (this.loopIndex < 6) {
                    this.graphics.setClip((int)(this.clipX2 + this.cellStates[this.loopIndex]), (int)(this.clipY2 + this.cellColors[this.loopIndex]), (int)this.cellCounts[this.loopIndex], (int)this.cellLinks[this.loopIndex]);
                    this.graphics.drawImage(this.images[47], (int)(this.clipX2 + this.cellStates[this.loopIndex] - this.iconAnchorX[this.loopIndex]), (int)(this.clipY2 + this.cellColors[this.loopIndex] - this.iconAnchorY[this.loopIndex]), 20);
                    ++this.loopIndex;
                }
                this.loopIndex = 6;
                while (this.loopIndex < this.cellStates.length) {
                    this.graphics.setClip((int)(this.clipX2 + this.cellStates[this.loopIndex]), (int)(this.clipY2 + this.cellColors[this.loopIndex]), (int)this.cellCounts[this.loopIndex], (int)this.cellLinks[this.loopIndex]);
                    if (this.menuState == 1 || (this.menuState == 2 && this.loopIndex < this.cellStates.length - 3)) {
                        this.graphics.drawImage(this.images[52], (int)(this.clipX2 + this.cellStates[this.loopIndex] - this.iconAnchorX[this.loopIndex]), (int)(this.clipY2 + this.cellColors[this.loopIndex] - this.iconAnchorY[this.loopIndex]), 20);
                    }
                    ++this.loopIndex;
                }
                // Poll keys until the next animation tick; a handled key requests a redraw
                while (!this.drawPending) {
                    // Each handled key flag is cleared, so one press moves one step. The loop
                    // polls without sleeping until the tick time passes.
                    if (System.currentTimeMillis() <= this.frameStart) {
                        if (this.menuState == 1) {
                            // menuState 1 rows are 0 difficulty, 1 bubbleType, 2 bubbleSize, 3
                            // bubbleY, 4 placeUnit and 5 leave without placing. Row 4 is skipped
                            // in both directions while active is false.
                            if (this.downPressed && this.aiStep < 5) {
                                this.downPressed = false;
                                this.aiStep++;
                                if (this.aiStep == 4 && !this.active) {
                                    this.aiStep++;
                                }
                                this.drawPending = true;
                                continue;
                            }
                            if (this.upPressed && this.aiStep > 0) {
                                this.upPressed = false;
                                this.aiStep--;
                                if (this.aiStep == 4 && !this.active) {
                                    this.aiStep--;
                                }
                                this.drawPending = true;
                                continue;
                            }
                            // Right steps the current row's value upward and wraps: difficulty
                            // 0..length-1, bubbleType 0..2, bubbleSize 0..3, bubbleY 0..2. These
                            // ranges must stay within labelTable[0], [1] and [2] and within the
                            // matching cost and sprite rows.
                            if (this.rightPressed) {
                                this.rightPressed = false;
                                if (this.aiStep == 0) {
                                    if (this.choiceIndex[this.currentUnit] < this.difficulties.length - 1) {
                                        this.choiceIndex[this.currentUnit]++;
                                    } else {
                                        this.choiceIndex[this.currentUnit] = 0;
                                    }
                                } else if (this.aiStep == 1) {
                                    if (this.bubbleType[this.currentUnit] < 2) {
                                        this.bubbleType[this.currentUnit]++;
                                    } else {
                                        this.bubbleType[this.currentUnit] = 0;
                                    }
                                } else if (this.aiStep == 2) {
                                    if (this.bubbleSize[this.currentUnit] < 3) {
                                        this.bubbleSize[this.currentUnit]++;
                                    } else {
                                        this.bubbleSize[this.currentUnit] = 0;
                                    }
                                } else if (this.aiStep == 3) {
                                    if (this.bubbleY[this.currentUnit] < 2) {
                                        this.bubbleY[this.currentUnit]++;
                                    } else {
                                        this.bubbleY[this.currentUnit] = 0;
                                    }
                                }
                                this.drawPending = true;
                                continue;
                            }
                            // Left mirrors right, wrapping from 0 to the top value.
                            if (this.leftPressed) {
                                this.leftPressed = false;
                                if (this.aiStep == 0) {
                                    if (this.choiceIndex[this.currentUnit] > 0) {
                                        this.choiceIndex[this.currentUnit]--;
                                    } else {
                                        this.choiceIndex[this.currentUnit] = (byte)(this.difficulties.length - 1);
                                    }
                                } else if (this.aiStep == 1) {
                                    if (this.bubbleType[this.currentUnit] > 0) {
                                        this.bubbleType[this.currentUnit]--;
                                    } else {
                                        this.bubbleType[this.currentUnit] = 2;
                                    }
                                } else if (this.aiStep == 2) {
                                    if (this.bubbleSize[this.currentUnit] > 0) {
                                        this.bubbleSize[this.currentUnit]--;
                                    } else {
                                        this.bubbleSize[this.currentUnit] = 3;
                                    }
                                } else if (this.aiStep == 3) {
                                    if (this.bubbleY[this.currentUnit] > 0) {
                                        this.bubbleY[this.currentUnit]--;
                                    } else {
                                        this.bubbleY[this.currentUnit] = 2;
                                    }
                                }
                                this.drawPending = true;
                                continue;
                            }
                            // The left soft key places only while active, and fire places only
                            // from row 4. Either way the loop leaves with aiStep 4.
                            if (this.firePressed && this.aiStep == 4 || this.leftSoftPressed && this.active) {
                                this.leftSoftPressed = false;
                                this.aiStep = 4;
                            } else {
                                // The right soft key, or fire on row 5, leaves with aiStep 5. Any
                                // other key keeps polling.
                                if ((!this.firePressed || this.aiStep != 5) && !this.rightSoftPressed) {
                                    continue;
                                }
                                this.rightSoftPressed = false;
                                this.aiStep = 5;
                            }
                        } else {
                            // Other menu states handle no keys and only animate.
                            if (this.menuState != 2) {
                                continue;
                            }
                            // While canMove is set, the selected row is being edited: left and
                            // right change the value and fire ends editing. Row 1 cycles codes
                            // 11..15 and row 2 cycles 31..36. Row 3 moves itemSprites by one
                            // within -50..50 without wrapping. Row 4 forces code 0, and row 5 sets
                            // directions, left to 1 and right to 0.
                            if (this.canMove) {
                                if (this.leftPressed) {
                                    this.leftPressed = false;
                                    if (this.aiStep == 1) {
                                        if (this.codes[this.currentUnit] > 11) {
                                            this.codes[this.currentUnit]--;
                                        } else {
                                            this.codes[this.currentUnit] = 15;
                                        }
                                    } else if (this.aiStep == 2) {
                                        if (this.codes[this.currentUnit] > 31) {
                                            this.codes[this.currentUnit]--;
                                        } else {
                                            this.codes[this.currentUnit] = 36;
                                        }
                                    } else if (this.aiStep == 3) {
                                        if (this.itemSprites[this.currentUnit] > -50) {
                                            this.itemSprites[this.currentUnit]--;
                                        }
                                    } else if (this.aiStep == 4) {
                                        this.codes[this.currentUnit] = 0;
                                    } else if (this.aiStep == 5) {
                                        this.directions[this.currentUnit] = 1;
                                    }
                                    this.drawPending = true;
                                    continue;
                                }
                                if (this.rightPressed) {
                                    this.rightPressed = false;
                                    if (this.aiStep == 1) {
                                        if (this.codes[this.currentUnit] < 15) {
                                            this.codes[this.currentUnit]++;
                                        } else {
                                            this.codes[this.currentUnit] = 11;
                                        }
                                    } else if (this.aiStep == 2) {
                                        if (this.codes[this.currentUnit] < 36) {
                                            this.codes[this.currentUnit]++;
                                        } else {
                                            this.codes[this.currentUnit] = 31;
                                        }
                                    } else if (this.aiStep == 3) {
                                        if (this.itemSprites[this.currentUnit] < 50) {
                                            this.itemSprites[this.currentUnit]++;
                                        }
                                    } else if (this.aiStep == 4) {
                                        this.codes[this.currentUnit] = 0;
                                    } else if (this.aiStep == 5) {
                                        this.directions[this.currentUnit] = 0;
                                    }
                                    this.drawPending = true;
                                    continue;
                                }
                                if (this.firePressed) {
                                    this.firePressed = false;
                                    this.canMove = false;
                                    this.drawPending = true;
                                }
                                continue;
                            }
                            // Outside editing, the cursor moves over rows 1..7.
                            if (this.downPressed && this.aiStep <= 6) {
                                this.downPressed = false;
                                this.aiStep++;
                                this.drawPending = true;
                                continue;
                            }
                            if (this.upPressed && this.aiStep > 1) {
                                this.upPressed = false;
                                this.aiStep--;
                                this.drawPending = true;
                                continue;
                            }
                            // Fire on rows 1..5 starts editing and immediately sets the row's
                            // first value: 11, 31, 50 with itemSprites 0, or 0. Row 5 keeps the
                            // code.
                            if (this.firePressed && this.aiStep <= 5) {
                                this.firePressed = false;
                                this.canMove = true;
                                if (this.aiStep == 1) {
                                    this.codes[this.currentUnit] = 11;
                                } else if (this.aiStep == 2) {
                                    this.codes[this.currentUnit] = 31;
                                } else if (this.aiStep == 3) {
                                    this.itemSprites[this.currentUnit] = 0;
                                    this.codes[this.currentUnit] = 50;
                                } else if (this.aiStep == 4) {
                                    this.codes[this.currentUnit] = 0;
                                }
                                this.drawPending = true;
                                continue;
                            }
                            // The right soft key, or fire on row 6, leaves with aiStep 6.
                            if (this.firePressed && this.aiStep == 6 || this.rightSoftPressed) {
                                this.rightSoftPressed = false;
                                this.aiStep = 6;
                            } else {
                                // The left soft key, or fire on row 7, leaves with aiStep 7 and
                                // records the unit in blockedBuildingId.
                                if ((!this.firePressed || this.aiStep != 7) && !this.leftSoftPressed) {
                                    continue;
                                }
                                this.firePressed = false;
                                this.leftSoftPressed = false;
                                this.aiStep = 7;
                            }
                        }
                        // Only menuState 1 can get here with aiStep 4, because menuState 2 leaves
                        // only with 6 or 7. The new unit always goes into slot 30, at column
                        // playerX + playerCol - 1 and row cursorY2 + 2.
                        if (this.aiStep == 4) {
                            this.currentUnit = 30;
                            this.fontScale = 1;
                            this.unitX[this.currentUnit] = (short)(this.playerX - 1 + this.playerCol);
                            this.unitY[this.currentUnit] = (byte)(this.cursorY2 + 2);
                            this.codes[this.currentUnit] = 0;
                            this.orderCode[this.currentUnit] = 91;
                            this.unitOffset[this.currentUnit] = -10;
                            // The budget is charged only when placeUnit reports success. facing2
                            // and threshold change either way.
                            if (placeUnit()) {
                                for (this.loopIndex = 0; this.loopIndex <= 2; ++this.loopIndex) {
                                    this.budget[this.loopIndex] -= this.placementCost[this.loopIndex];
                                }
                                // The map cell at the cursor must be 0 or negative, because its
                                // negation is used as an index. The same cell selects the base
                                // name in the menuState 1 footer.
                                this.baseCode = (byte)(this.mapData[this.cursorY2][this.playerX + this.playerCol - 1] * -1);
                                buildHandler.unitBuilt();
                            }
                            this.facing2 = 1;
                            this.threshold += 12;
                        } else if (this.aiStep == 7 && this.menuState == 2) {
                            this.facing2 = 2;
                            this.blockedBuildingId = this.currentUnit;
                        } else if (this.aiStep == 5 && this.menuState == 1 || this.aiStep == 6 && this.menuState == 2) {
                            this.facing2 = 1;
                            this.threshold += 12;
                            // menuState 1 always sets orderCode to 1. menuState 2 sets it only
                            // when the unit's code differs from the snapshot taken on entry.
                            if (this.savedG2 != this.codes[this.currentUnit] || this.menuState != 2) {
                                this.orderCode[this.currentUnit] = 1;
                            }
                        }
                        System.gc();
                        return;
                    }
                    if (this.animFrame == 8) {
                        this.animFrame = 1;
                    } else {
                        this.animFrame = (byte)(this.animFrame + 1);
                    }
                    // Ticks follow a fixed 800 ms schedule counted from the first frameStart, not
                    // from when drawing ends. When drawing runs late, the next passes skip the
                    // wait until the schedule catches up.
                    this.frameStart += 800L;
                    break;
                }
                this.drawPending = false;
                if (this.menuState == 1) {
                    if (this.aiStep < 4) {
                        // Rows 0..3 each have two slot positions, at 2*row and 2*row + 1, so row 2
                        // uses slots 4 and 5. Rows 4 and 5 are marked by boxes 2 and 1 instead.
                        this.graphics.setClip((int)(this.clipX2 + this.slotX[this.aiStep * 2]), (int)(this.clipY2 + this.slotY[this.aiStep * 2]), (int)this.boxW[3], (int)this.boxH[3]);
                        this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.slotX[this.aiStep * 2] - this.boxAnchorX[3]), (int)(this.clipY2 + this.slotY[this.aiStep * 2] - this.boxAnchorY[3]), 20);
                        this.graphics.setClip((int)(this.clipX2 + this.slotX[this.aiStep * 2 + 1]), (int)(this.clipY2 + this.slotY[this.aiStep * 2 + 1]), (int)this.boxW[4], (int)this.boxH[4]);
                        this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.slotX[this.aiStep * 2 + 1] - this.boxAnchorX[4]), (int)(this.clipY2 + this.slotY[this.aiStep * 2 + 1] - this.boxAnchorY[4]), 20);
                    }
                    if (this.layoutMode != 9) {
                        if (this.images[47] == null) {
                            this.graphics.setClip((int)(this.clipX2 + this.boxX[7]), (int)(this.clipY2 + this.boxY[7]), (int)this.boxW[7], (int)this.boxH[7]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.boxX[7] - this.boxAnchorX[7]), (int)(this.clipY2 + this.boxY[7] - this.boxAnchorY[7]), 20);
                            this.graphics.setClip((int)(this.clipX2 + this.boxX[6]), (int)(this.clipY2 + this.boxY[6]), (int)this.boxW[6], (int)this.boxH[6]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.boxX[6] - this.boxAnchorX[6]), (int)(this.clipY2 + this.boxY[6] - this.boxAnchorY[6]), 20);
                        }
                        if (this.aiStep == 4) {
                            this.graphics.setClip((int)(this.clipX2 + this.boxX[2]), (int)(this.clipY2 + this.boxY[2]), (int)this.boxW[2], (int)this.boxH[2]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.boxX[2] - this.boxAnchorX[2]), (int)(this.clipY2 + this.boxY[2] - this.boxAnchorY[2]), 20);
                        } else if (this.aiStep == 5) {
                            this.graphics.setClip((int)(this.clipX2 + this.boxX[1]), (int)(this.clipY2 + this.boxY[1]), (int)this.boxW[1], (int)this.boxH[1]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.boxX[1] - this.boxAnchorX[1]), (int)(this.clipY2 + this.boxY[1] - this.boxAnchorY[1]), 20);
                        }
                    } else {
                        // Layout 9 writes the two commands as text, with x at the middle of boxes
                        // 7 and 6, instead of drawing image parts.
                        if (this.aiStep == 5) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.msgX = this.clipX2 + this.boxX[7] + this.boxW[7] / 2;
                        this.msgLeft = this.clipY2 + this.boxY[7] + 5;
                        this.message = Texts.unitCommands[1];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        if (this.aiStep == 4) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.msgX = this.clipX2 + this.boxX[6] + this.boxW[6] / 2;
                        this.msgLeft = this.clipY2 + this.boxY[6] + 5;
                        this.message = Texts.unitCommands[0];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                    }
                    this.currentColor = this.colorNormal;
                    // placementCost still holds the totals summed on the previous pass here. It is
                    // zeroed and re-summed further down in this pass.
                    for (this.col = 0; this.col <= 2; ++this.col) {
                        this.message = Integer.toString(this.budget[this.col]);
                        this.msgX = this.clipX2 + this.headerX[this.col + 4];
                        this.msgLeft = this.clipY2 + this.headerY[4];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        if (this.budget[this.col] < this.placementCost[this.col]) {
                            this.currentColor = this.colorWarn;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.message = Integer.toString(this.placementCost[this.col]);
                        this.msgX = this.clipX2 + this.headerX[this.col + 4];
                        this.msgLeft = this.clipY2 + this.headerY[8];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        this.currentColor = this.colorNormal;
                    }
                    // The cell under the cursor must be 0 or negative. Its negation indexes
                    // baseIndex, which in turn indexes baseNames.
                    this.message = new StringBuffer().append("Base - '").append(this.baseNames[(int)this.baseIndex[this.mapData[this.cursorY2][this.playerX + this.playerCol - 1] * -1]]).append("'").toString();
                    this.msgX = this.clipX2 + this.itemX2[20];
                    this.msgLeft = this.clipY2 + this.itemY[20];
                    this.textLength = this.message.length();
                    this.currentColor = this.colorNormal;
                    this.drawFrame(this.graphics);
                } else if (this.menuState == 2) {
                    // Code to text: 11..15 give itemNames[0..4], 31..36 give categoryNames[0..5],
                    // 0 gives statusNames[0], and 50 gives a distance built from itemSprites. Any
                    // other code keeps the previous message.
                    if (this.codes[this.currentUnit] == 11) {
                        this.message = this.itemNames[0];
                    } else if (this.codes[this.currentUnit] == 12) {
                        this.message = this.itemNames[1];
                    } else if (this.codes[this.currentUnit] == 13) {
                        this.message = this.itemNames[2];
                    } else if (this.codes[this.currentUnit] == 14) {
                        this.message = this.itemNames[3];
                    } else if (this.codes[this.currentUnit] == 15) {
                        this.message = this.itemNames[4];
                    } else if (this.codes[this.currentUnit] == 31) {
                        this.message = this.categoryNames[0];
                    } else if (this.codes[this.currentUnit] == 32) {
                        this.message = this.categoryNames[1];
                    } else if (this.codes[this.currentUnit] == 33) {
                        this.message = this.categoryNames[2];
                    } else if (this.codes[this.currentUnit] == 34) {
                        this.message = this.categoryNames[3];
                    } else if (this.codes[this.currentUnit] == 35) {
                        this.message = this.categoryNames[4];
                    } else if (this.codes[this.currentUnit] == 36) {
                        this.message = this.categoryNames[5];
                    } else if (this.codes[this.currentUnit] == 0) {
                        this.message = this.statusNames[0];
                    } else if (this.codes[this.currentUnit] == 50 && this.itemSprites[this.currentUnit] >= 0) {
                        this.message = new StringBuffer().append(Integer.toString(this.itemSprites[this.currentUnit] / 10)).append(".").append(Integer.toString(this.itemSprites[this.currentUnit] % 10)).append(" ").append("km").toString();
                        this.message = new StringBuffer().append(this.statusNames[2]).append(" ").append(this.message).toString();
                        this.directions[this.currentUnit] = 0;
                    } else if (this.codes[this.currentUnit] == 50 && this.itemSprites[this.currentUnit] < 0) {
                        // Java division and remainder truncate toward zero, so -23 gives -2 and
                        // -3. Negating both shows 2.3 km after statusNames[1].
                        this.message = new StringBuffer().append(Integer.toString(this.itemSprites[this.currentUnit] / 10 * -1)).append(".").append(Integer.toString(this.itemSprites[this.currentUnit] % 10 * -1)).append(" ").append("km").toString();
                        this.message = new StringBuffer().append(this.statusNames[1]).append(" ").append(this.message).toString();
                        this.directions[this.currentUnit] = 1;
                    }
                    if (this.canMove) {
                        this.currentColor = this.colorHighlight;
                    } else {
                        this.currentColor = this.colorNormal;
                    }
                    this.msgX = this.clipX2 + this.itemX2[0];
                    this.msgLeft = this.clipY2 + this.itemY[0];
                    this.textLength = this.message.length();
                    this.drawFrame(this.graphics);
                    // Edit arrows sit on the value line itemY[0], or on itemY[5] for row 5. Row 4
                    // has a fixed value and gets none. The right part mirrors boxX[3] across a
                    // fixed width: for canvasWidth 240 and boxX[3] 10, it sits at clipX2 + 228.
                    if (this.canMove && this.aiStep != 4) {
                        this.colIndex = this.boxX[3];
                        if (this.aiStep != 5) {
                            this.days = (short)(this.itemY[0] + 1);
                        } else {
                            this.days = (short)(this.itemY[5] + 1);
                        }
                        this.graphics.setClip((int)(this.clipX2 + this.colIndex), (int)(this.clipY2 + this.days), (int)this.boxW[3], (int)this.boxH[3]);
                        this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.colIndex - this.boxAnchorX[3]), (int)(this.clipY2 + this.days - this.boxAnchorY[3]), 20);
                        if (this.canvasWidth == 240) {
                            this.graphics.setClip((int)(this.clipX2 + 240 - this.colIndex - 2), (int)(this.clipY2 + this.days), (int)this.boxW[4], (int)this.boxH[4]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + 240 - this.colIndex - 2 - this.boxAnchorX[4]), (int)(this.clipY2 + this.days - this.boxAnchorY[4]), 20);
                        } else if (this.canvasWidth > 176) {
                            this.graphics.setClip((int)(this.clipX2 + 176 - this.colIndex - 2), (int)(this.clipY2 + this.days), (int)this.boxW[4], (int)this.boxH[4]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + 176 - this.colIndex - 2 - this.boxAnchorX[4]), (int)(this.clipY2 + this.days - this.boxAnchorY[4]), 20);
                        } else if (this.canvasWidth == 130) {
                            this.graphics.setClip((int)(this.clipX2 + this.clipWidth - this.colIndex - 2 - 4), (int)(this.clipY2 + this.days), (int)this.boxW[4], (int)this.boxH[4]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.clipWidth - this.colIndex - 2 - this.boxAnchorX[4] - 4), (int)(this.clipY2 + this.days - this.boxAnchorY[4]), 20);
                        } else if (this.canvasWidth == 132) {
                            this.graphics.setClip((int)(this.clipX2 + this.clipWidth - this.colIndex - 2 - 6), (int)(this.clipY2 + this.days), (int)this.boxW[4], (int)this.boxH[4]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.clipWidth - this.colIndex - 2 - this.boxAnchorX[4] - 6), (int)(this.clipY2 + this.days - this.boxAnchorY[4]), 20);
                        } else {
                            this.graphics.setClip((int)(this.clipX2 + this.clipWidth - this.colIndex - 2), (int)(this.clipY2 + this.days), (int)this.boxW[4], (int)this.boxH[4]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.clipWidth - this.colIndex - 2 - this.boxAnchorX[4]), (int)(this.clipY2 + this.days - this.boxAnchorY[4]), 20);
                        }
                    }
                    // Labels for rows 1..5. Row 5 gets East or West for directions 0 or 1, and no
                    // suffix for any other value.
                    for (this.loopIndex = 1; this.loopIndex <= 5; ++this.loopIndex) {
                        if (this.aiStep == this.loopIndex) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.message = this.menuLabels[this.loopIndex];
                        if (this.loopIndex == 5) {
                            if (this.directions[this.currentUnit] == 0) {
                                this.message = new StringBuffer().append(this.message).append("East").toString();
                            } else if (this.directions[this.currentUnit] == 1) {
                                this.message = new StringBuffer().append(this.message).append("West").toString();
                            }
                        }
                        this.msgX = this.clipX2 + this.itemX2[this.loopIndex];
                        this.msgLeft = this.clipY2 + this.itemY[this.loopIndex];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        this.currentColor = this.colorNormal;
                    }
                    if (this.layoutMode != 9) {
                        // Entries 10 and 15 position the row 7 and row 6 buttons. 9/8 and 14/13
                        // are their plain sizes and anchors, and 7/6 and 12/11 are the highlighted
                        // sizes and anchors.
                        this.graphics.setClip((int)(this.clipX2 + this.itemX2[10]), (int)(this.clipY2 + this.itemY[10]), (int)this.itemX2[9], (int)this.itemY[9]);
                        this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.itemX2[10] - this.itemX2[8]), (int)(this.clipY2 + this.itemY[10] - this.itemY[8]), 20);
                        this.graphics.setClip((int)(this.clipX2 + this.itemX2[15]), (int)(this.clipY2 + this.itemY[15]), (int)this.itemX2[14], (int)this.itemY[14]);
                        this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.itemX2[15] - this.itemX2[13]), (int)(this.clipY2 + this.itemY[15] - this.itemY[13]), 20);
                        if (this.aiStep == 7) {
                            this.graphics.setClip((int)(this.clipX2 + this.itemX2[10]), (int)(this.clipY2 + this.itemY[10]), (int)this.itemX2[7], (int)this.itemY[7]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.itemX2[10] - this.itemX2[6]), (int)(this.clipY2 + this.itemY[10] - this.itemY[6]), 20);
                        } else if (this.aiStep == 6) {
                            this.graphics.setClip((int)(this.clipX2 + this.itemX2[15]), (int)(this.clipY2 + this.itemY[15]), (int)this.itemX2[12], (int)this.itemY[12]);
                            this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.itemX2[15] - this.itemX2[11]), (int)(this.clipY2 + this.itemY[15] - this.itemY[11]), 20);
                        }
                    } else {
                        // Layout 9 writes the row 6 and row 7 commands as text, clipped to panels
                        // 6 and 8.
                        this.graphics.setClip((int)(this.clipX2 + this.panelX[6]), (int)(this.clipY2 + this.panelY[6]), (int)this.panelX[7], (int)this.panelY[7]);
                        if (this.aiStep == 6) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.msgX = this.clipX2 + this.panelX[6] + this.panelX[7] / 2;
                        this.msgLeft = this.clipY2 + this.panelY[6] + 5;
                        this.message = Texts.unitCommands[2];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        this.graphics.setClip((int)(this.clipX2 + this.panelX[8]), (int)(this.clipY2 + this.panelY[8]), (int)this.panelX[9], (int)this.panelY[9]);
                        if (this.aiStep == 7) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.msgX = this.clipX2 + this.panelX[8] + this.panelX[9] / 2;
                        this.msgLeft = this.clipY2 + this.panelY[8] + 5;
                        this.message = Texts.unitCommands[3];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                    }
                }
                // Total height of the three unit parts for the current animation frame
                this.days = 0;
                // Every part uses frame animFrame - 1 here, so each frameStrides row needs 8
                // entries, even where drawing below uses fewer frames.
                for (this.charIndex = 0; this.charIndex < 3; ++this.charIndex) {
                    if (this.charIndex == 0) {
                        this.loopIndex = this.bubbleY[this.currentUnit];
                    } else if (this.charIndex == 1) {
                        // Sprite rows are laid out as the bubbleY parts first, then bubbleSize,
                        // then bubbleType. With 3 entries in labelTable[2] and 4 in labelTable[1],
                        // bubbleSize 2 is row 5 and bubbleType 1 is row 8, drawn from image 39.
                        this.loopIndex = this.bubbleSize[this.currentUnit] + this.labelTable[2].length;
                    } else if (this.charIndex == 2) {
                        this.loopIndex = this.bubbleType[this.currentUnit] + this.labelTable[2].length + this.labelTable[1].length;
                    }
                    this.days = (short) (this.days + this.frameStrides[this.loopIndex][this.animFrame - 1]);
                }
                this.spriteX = this.clipX2 + 45;
                // Starting half the stack height below y 73 centres the stack on that line, and
                // each part then moves spriteY up by its stride. Strides 20, 16 and 10 give days
                // 46, so the parts start at 96, 76 and 60 relative to clipY2.
                this.spriteY = this.clipY2 + 73 + this.days / 2;
                // placementCost is re-summed from the three chosen options on every pass, in
                // menuState 1 only.
                for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                    this.placementCost[this.loopIndex] = 0;
                }
                for (this.colIndex = 0; this.colIndex < this.labelTable.length; ++this.colIndex) {
                    if (this.colIndex == 0) {
                        this.loopIndex = this.bubbleY[this.currentUnit];
                        this.kindValue = (short)this.bubbleY[this.currentUnit];
                    } else if (this.colIndex == 1) {
                        this.loopIndex = this.bubbleSize[this.currentUnit] + this.labelTable[2].length;
                        this.kindValue = (short)this.bubbleSize[this.currentUnit];
                    } else if (this.colIndex == 2) {
                        this.loopIndex = this.bubbleType[this.currentUnit] + this.labelTable[2].length + this.labelTable[1].length;
                        this.kindValue = (short)this.bubbleType[this.currentUnit];
                    }
                    if (this.colIndex == 0) {
                        if (this.bubbleY[this.currentUnit] == 2) {
                            // Part 0 has only 2 frames when bubbleY is 2 and 4 frames otherwise.
                            // The other parts use all 8.
                            this.frameIndex2 = (byte)((this.animFrame - 1) % 2);
                        } else {
                            this.frameIndex2 = (byte)((this.animFrame - 1) % 4);
                        }
                    } else {
                        this.frameIndex2 = (byte)(this.animFrame - 1);
                    }
                    // Images 31 and up are horizontal strips of frames. The image is placed so the
                    // frame's anchor falls on spriteX, and the clip spans only frameEdges[f] to
                    // frameEdges[f+1]. Each frameEdges row therefore needs one more entry than
                    // there are frames.
                    this.graphics.setClip((int)(this.spriteX - (this.anchorX2[this.loopIndex][this.frameIndex2] - this.frameEdges[this.loopIndex][this.frameIndex2])), (int)(this.spriteY - this.anchorY2[this.loopIndex][this.frameIndex2]), (int)(this.frameEdges[this.loopIndex][this.frameIndex2 + 1] - this.frameEdges[this.loopIndex][this.frameIndex2]), (int)this.images[31 + this.loopIndex].getHeight());
                    this.graphics.drawImage(this.images[31 + this.loopIndex], (int)(this.spriteX - this.anchorX2[this.loopIndex][this.frameIndex2]), (int)(this.spriteY - this.anchorY2[this.loopIndex][this.frameIndex2]), 20);
                    this.spriteY -= this.frameStrides[this.loopIndex][this.frameIndex2];
                    // Back to the layout area, one pixel short on the right and bottom.
                    this.graphics.setClip(this.clipX2, this.clipY2, this.clipWidth - 1, this.clipHeight - 1);
                    if (this.menuState == 1) {
                        // Part colIndex maps to menu row 3 - colIndex: bubbleY is row 3,
                        // bubbleSize row 2 and bubbleType row 1.
                        if (3 - this.colIndex == this.aiStep) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.message = this.labelTable[2 - this.colIndex][this.kindValue];
                        this.msgX = this.clipX2 + this.headerX[this.colIndex];
                        this.msgLeft = this.clipY2 + this.headerY[2 - this.colIndex];
                        this.textLength = this.message.length();
                        // When budget[7] is 15, the labels become limit messages and the cursor is
                        // put back on row 5 on every redraw.
                        if (this.budget[7] == 15) {
                            this.currentColor = this.colorWarn;
                            this.message = Texts.limitMessage[2 - this.colIndex];
                            this.textLength = this.message.length();
                            this.drawFrame(this.graphics);
                            this.aiStep = 5;
                            this.currentColor = this.colorNormal;
                        } else {
                            this.drawFrame(this.graphics);
                        }
                        for (this.col = 0; this.col < 3; ++this.col) {
                            // Each costs row holds three resource values per option: option k,
                            // resource r is at k*3 + r, so option 2, resource 1 is entry 7. The
                            // byte sums must stay within 127.
                            this.message = Integer.toString(this.costs[2 - this.colIndex][this.kindValue * 3 + this.col]);
                            this.msgX = this.clipX2 + this.headerX[this.col + 4];
                            this.msgLeft = this.clipY2 + this.headerY[2 - this.colIndex + 5];
                            this.drawFrame(this.graphics);
                            byte[] arrby = this.placementCost;
                            int n3 = this.col;
                            arrby[n3] = (byte)(arrby[n3] + this.costs[2 - this.colIndex][this.kindValue * 3 + this.col]);
                        }
                        // active means all three budgets cover the summed costs. It gates row 4
                        // and the left soft key.
                        if (this.budget[0] >= this.placementCost[0] && this.budget[1] >= this.placementCost[1] && this.budget[2] >= this.placementCost[2]) {
                            this.active = true;
                        } else {
                            this.active = false;
                        }
                    }
                    this.currentColor = this.colorNormal;
                }
                if (this.aiStep == 0) {
                    this.currentColor = this.colorHighlight;
                } else {
                    this.currentColor = this.colorNormal;
                }
                this.message = this.difficulties[this.choiceIndex[this.currentUnit]];
                this.msgX = this.clipX2 + this.headerX[3];
                this.msgLeft = this.clipY2 + this.headerY[3];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.currentColor = this.colorNormal;
                // Bar height is boxH[5] scaled by bombTimer over bubbleFrame. bubbleFrame must not
                // be 0, because the division would throw and the catch would end the screen.
                // Example: boxH[5] 40, bombTimer 30 and bubbleFrame 99 give 40*30/99 = 12. In
                // menuState 1 both values are 99, so the bar is always full.
                this.colIndex = this.boxH[5] * this.bombTimer[this.currentUnit] / this.bubbleFrame[this.currentUnit];
                // The part of image 46 is picked by quarter of the full height. Above 3/4 uses
                // barOffsets[0], and a quarter or less uses barOffsets[3].
                if (this.colIndex > this.boxH[5] / 4 * 3) {
                    this.loopIndex = 0;
                } else if (this.colIndex > this.boxH[5] / 4 * 2) {
                    this.loopIndex = 1;
                } else if (this.colIndex > this.boxH[5] / 4) {
                    this.loopIndex = 2;
                } else {
                    this.loopIndex = 3;
                }
                // Clip from boxY[5] upward by the bar height so the bar grows from the bottom.
                this.graphics.setClip((int)(this.clipX2 + this.boxX[5]), (int)(this.clipY2 + this.boxY[5] - this.colIndex), (int)this.boxW[5], (int)this.colIndex);
                this.graphics.drawImage(this.images[46], (int)(this.clipX2 + this.boxX[5] - this.barOffsets[this.loopIndex]), (int)(this.clipY2 + this.boxY[5] - this.boxAnchorY[5]), 20);
                this.graphics.setClip(this.clipX2, this.clipY2, this.clipWidth - 1, this.clipHeight - 1);
                this.colIndex = 0;
                // Segment c, from 0 to 7, is lit when the gauge value is at least c. A value of 0
                // lights one segment, 7 or more lights all eight, and a negative value lights
                // none.
                if (this.bubbleSize[this.currentUnit] == 3) {
                    this.colIndex = 2;
                } else if (this.bubbleSize[this.currentUnit] == 2) {
                    this.colIndex = 1;
                }
                // bubbleSize 2 and 3 lower the first gauge by 1 and 2.
                this.gauges[0] = (byte)(5 + this.bubbleY[this.currentUnit] - this.colIndex);
                this.gauges[1] = (byte)((this.bubbleY[this.currentUnit] + 1) * 2);
                this.gauges[2] = (byte)((this.bubbleType[this.currentUnit] + 1) * 2);
                this.gauges[3] = (byte)(this.bubbleSize[this.currentUnit] * 2 + 1);
                // A cooldown of 10 gives 8 - 9/3 = 5.
                this.gauges[4] = (byte)(8 - (this.attackCooldown[this.bubbleSize[this.currentUnit]] - 1) / 3);
                this.loopIndex = this.levelBonus[0][this.bubbleType[this.currentUnit]] + this.levelBonus[1][this.bubbleSize[this.currentUnit]] + this.levelBonus[2][this.bubbleY[this.currentUnit]];
                // The sum of the three bonuses is scaled to eight steps and lowered by one. A sum
                // of 50 gives 400/99 - 1 = 3, and a sum of 99 gives 7.
                this.gauges[5] = (byte)(this.loopIndex * 8 / 99 - 1);
                for (this.loopIndex = 0; this.loopIndex <= 5; ++this.loopIndex) {
                    for (this.colIndex = 0; this.colIndex < 8; ++this.colIndex) {
                        if (this.gauges[this.loopIndex] >= this.colIndex) {
                            this.graphics.setColor(3521536);
                        } else {
                            this.graphics.setColor(1853696);
                        }
                        this.graphics.drawRect((int)(this.clipX2 + this.barX[this.colIndex]), (int)(this.clipY2 + this.barY[this.loopIndex]), 4, 2);
                    }
                }
                ((GameCanvas)this).flushGraphics((int)this.clipX2, (int)this.clipY2, (int)this.clipWidth, (int)this.clipHeight);
            }
        }
        catch (Exception exception) {
            // Any exception, such as an index past an array's end, ends the screen here without
            // the exit steps above.
            return;
        }
    }
}
