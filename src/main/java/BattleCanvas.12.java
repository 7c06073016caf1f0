/*
 * Draws one frame of a fixed-size board screen and offers a blocking two-way choice built on that
 * drawing. drawScreen clears the canvas, lays down a grid or background image and a frame image,
 * then switches on menuState to draw a stats panel, a list of highlighted menu rows, settings with
 * their current values, a dialog or a hint line. It can then replace all of that with a paged text
 * screen read from byte tables, and finally flushes to the display. Every piece of text goes
 * through drawText, whose inputs are passed in fields (message, textX, textY, textLength,
 * currentColor and the flags) that are set just before each call. waitForChoice redraws in a loop
 * and reads the key flags, clearing each flag it acts on.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable {
	boolean initialized = false;
	boolean paused = false;
	/**
	 * When true, drawScreen adds a debug overlay in the top-left corner and flushes the whole
	 * canvas instead of only the board.
	 */
	boolean running2 = false;
	/**
	 * Shown in settings row 2 as 5 - brightness / 50, so the default 100 reads as 3.
	 */
	short brightness = 100;
	/**
	 * Shown in the stats panel as HH:MM after dividing by 60 once for minutes and again for hours.
	 */
	int tickCount2 = 0;
	int keyHash;
	boolean downHeld = false;
	boolean keyUp = false;
	boolean keyDown = false;
	boolean confirmPending = false;
	boolean keyFire = false;
	boolean needsRedraw = false;
	/**
	 * Shown in settings row 1 as volume / 10, so the default 50 reads as 5.
	 */
	byte volume = 50;
	/**
	 * The stats panel reads indexes 0 to 7, so this needs at least eight entries.
	 */
	byte[] leftValues;
	/**
	 * The stats panel reads indexes 3 to 7, beside the matching leftValues entries.
	 */
	byte[] enemyCounters;
	byte enemySide;
	Graphics canvasGraphics;
	short canvasWidth;
	short canvasHeight;
	short originX;
	short originY;
	short boardWidth;
	short boardHeight;
	int cameraDelay;
	int labelHeight;
	short cursorOffset;
	int frameCount;
	/**
	 * drawScreen uses slots 46, 47, 48, 49, 50, 52 and 69, and checks most of them for null so
	 * missing art falls back to hand drawing.
	 */
	Image[] images;
	short cursorCol;
	short cursorRow2;
	byte[] mapObjects;
	final String[] menuLabels;
	byte menuState;
	byte lockMode;
	byte cursorBlink;
	byte cursorAnim;
	short animOffset;
	short minimapY;
	/**
	 * Two x offsets for the left and right value columns of the stats panel; panelYs holds the
	 * five row offsets they share.
	 */
	final short[] panelXs;
	final short[] panelYs;
	final short[] bottomTextX;
	final short[] bottomTextY;
	/**
	 * Row y offset for each menu item by index, used by all four menu lists and the settings list.
	 */
	final short[] menuRowY;
	final String[] mainMenuItems;
	final String[] helpItems;
	final String[] creditItems;
	byte errorCode;
	final String[] hintLines;
	/**
	 * Dialog line positions by line index; the hint screen also reuses entries 0 and 1.
	 */
	final short[] columnX;
	final short[] columnY;
	String[] dialogText;
	boolean animationsOn;
	final String[] settingNames;
	final String[] difficultyNames;
	byte difficulty;
	byte[] messageTable;
	byte[] labelTable;
	short tableOffset;
	short maxScroll;
	short entryOffset;
	short entryIndex;
	short rowCount;
	short fillStart;
	short dataStart;
	short hudX;
	short hudY;
	int loopIndex;
	int chunkType;
	int gridX;
	int gridY;
	short bestIndex;
	byte focusIndex;
	byte enemySoundId;
	byte fallbackSkin;
	String message;
	byte[] activeTable;
	/**
	 * textX through drawingBar and initialLevel are the inputs that drawScreen sets before each
	 * drawText call.
	 */
	int textX;
	int messageRight;
	int textY;
	int barValue;
	int textLength;
	int lineSpacing;
	int exitCode;
	byte currentColor;
	boolean drawingLabels;
	boolean drawingBar;
	byte initialLevel;

	final void drawScreen() {
		try {
			// A full clip comes first because the sprite cutouts below leave small clip rectangles
			// in place from the previous frame.
			this.canvasGraphics.setClip(0, 0, this.canvasWidth,
					this.canvasHeight);
			this.canvasGraphics.setColor(0);
			this.canvasGraphics.fillRect(0, 0, this.canvasWidth,
					this.canvasHeight);
			this.canvasGraphics.setColor(661760);
			// Without the frame image, draw a plain background grid
			if (this.images[48] == null) {
				// Lines are spaced 4 pixels apart across the board, starting at the board origin.
				for (this.gridX = 0; this.gridX <= this.boardWidth; this.gridX += 4) {
					for (this.gridY = 0; this.gridY <= this.boardHeight; this.gridY += 4) {
						this.canvasGraphics.drawLine(this.originX + this.gridX,
								this.originY + 0, this.originX + this.gridX,
								this.originY + this.boardHeight);
						this.canvasGraphics.drawLine(this.originX + 0,
								this.originY + this.gridY,
								this.originX + this.boardWidth,
								this.originY + this.gridY);
					}
				}
			}
			// With lockMode set, the overlay is drawn only when the frame image exists. Otherwise
			// image 69 is centred on the board.
			if (this.lockMode != 0) {
				if (this.images[48] != null) {
					drawOverlay();
				}
			} else if (this.images[69] != null) {
				this.canvasGraphics.drawImage(this.images[69],
						this.originX + (this.boardWidth - this.images[69]
								.getWidth()) / 2, this.originY
								+ (this.boardHeight - this.images[69]
										.getHeight()) / 2,
						Graphics.LEFT | Graphics.TOP);
			}
			// The panel's top-left corner is measured back from the board's bottom-right corner.
			// For example, with animOffset 0 the panel starts right at the board's right edge, and
			// raising animOffset slides it left.
			this.cameraDelay = this.originX + this.boardWidth - this.animOffset;
			this.labelHeight = this.originY + this.boardHeight
					- this.minimapY;
			if (this.images[48] != null) {
				this.canvasGraphics.drawImage(this.images[48],
						this.cameraDelay, this.labelHeight,
						Graphics.LEFT | Graphics.TOP);
			}
			// Defaults for drawText that the menu branches below build on; most branches change
			// only the message, position and colour.
			this.initialLevel = 4;
			this.barValue = 0;
			this.message = "";
			this.textLength = this.message.length();
			this.drawingLabels = true;
			this.lineSpacing = 1;
			this.exitCode = 1;
			this.currentColor = this.enemySoundId;
			this.messageRight = this.originX + this.boardWidth;
			if (this.menuState == 3) {
				if (this.images[48] != null) {
					this.canvasGraphics.drawImage(this.images[49],
							this.cameraDelay + 8, this.labelHeight + 8 + 4,
							Graphics.LEFT | Graphics.TOP);
				} else {
					// No panel image: draw the stats panel by hand
					this.cameraDelay += 8;
					this.labelHeight += 8 + 4;
					this.canvasGraphics.setColor(1190912);
					this.canvasGraphics.fillRect(this.cameraDelay + 0,
							this.labelHeight + 0, 96, 12);
					this.canvasGraphics.fillRect(this.cameraDelay + 0,
							this.labelHeight + 84, 48, 12);
					this.canvasGraphics.fillRect(this.cameraDelay + 52,
							this.labelHeight + 84, 44, 14);
					this.canvasGraphics.setColor(1129472);
					this.canvasGraphics.drawRect(this.cameraDelay + 0,
							this.labelHeight + 0, 96, 12);
					this.canvasGraphics.drawRect(this.cameraDelay + 0,
							this.labelHeight + 16, 96, 60);
					this.canvasGraphics.drawRect(this.cameraDelay + 0,
							this.labelHeight + 84, 48, 24);
					this.canvasGraphics.drawRect(this.cameraDelay + 52,
							this.labelHeight + 84, 44, 24);
					this.canvasGraphics.setColor(1129472);
					this.canvasGraphics.drawLine(this.cameraDelay + 56,
							this.labelHeight + 0, this.cameraDelay + 56,
							this.labelHeight + 12);
					this.canvasGraphics.drawLine(this.cameraDelay + 76,
							this.labelHeight + 0, this.cameraDelay + 76,
							this.labelHeight + 12);
					this.canvasGraphics.drawLine(this.cameraDelay + 56,
							this.labelHeight + 16, this.cameraDelay + 56,
							this.labelHeight + 76);
					this.canvasGraphics.drawLine(this.cameraDelay + 76,
							this.labelHeight + 16, this.cameraDelay + 76,
							this.labelHeight + 16 + 60);
					this.canvasGraphics.drawLine(this.cameraDelay + 0,
							this.labelHeight + 28, this.cameraDelay + 96,
							this.labelHeight + 28);
					this.canvasGraphics.drawLine(this.cameraDelay + 0,
							this.labelHeight + 40, this.cameraDelay + 96,
							this.labelHeight + 40);
					this.canvasGraphics.drawLine(this.cameraDelay + 0,
							this.labelHeight + 52, this.cameraDelay + 96,
							this.labelHeight + 52);
					this.canvasGraphics.drawLine(this.cameraDelay + 0,
							this.labelHeight + 64, this.cameraDelay + 96,
							this.labelHeight + 64);
					this.canvasGraphics.drawLine(this.cameraDelay + 0,
							this.labelHeight + 96, this.cameraDelay + 48,
							this.labelHeight + 96);
					this.canvasGraphics.drawLine(this.cameraDelay + 16,
							this.labelHeight + 84, this.cameraDelay + 16,
							this.labelHeight + 84 + 24);
					this.canvasGraphics.drawLine(this.cameraDelay + 32,
							this.labelHeight + 84, this.cameraDelay + 32,
							this.labelHeight + 84 + 24);
					this.canvasGraphics.drawLine(this.cameraDelay + 52,
							this.labelHeight + 98, this.cameraDelay + 96,
							this.labelHeight + 98);
					// Each cutout sets a clip and offsets the sheet image so only one sprite
					// region shows. Here the 13x10 region at (0, 59) of image 46 lands at panel
					// (60, 1).
					this.canvasGraphics.setClip(this.cameraDelay + 60,
							this.labelHeight + 1, 13, 10);
					this.canvasGraphics.drawImage(this.images[46],
							this.cameraDelay + 60 - 0,
							this.labelHeight + 1 - 59,
							Graphics.LEFT | Graphics.TOP);
					// Same technique for the 11x10 region at (13, 59), which lands at panel (81,
					// 1).
					this.canvasGraphics.setClip(this.cameraDelay + 81,
							this.labelHeight + 1, 11, 10);
					this.canvasGraphics.drawImage(this.images[46],
							this.cameraDelay + 81 - 13,
							this.labelHeight + 1 - 59,
							Graphics.LEFT | Graphics.TOP);
					// Three 6x7 icons go in the bottom-left boxes, taken from image 52 at (14,
					// 58), (14, 65) and (14, 72). If image 52 is absent they come from image 47 at
					// (87, 60), (99, 60) and (111, 60).
					if (this.images[52] != null) {
						this.canvasGraphics.setClip(this.cameraDelay + 5,
								this.labelHeight + 87, 6, 7);
						this.canvasGraphics.drawImage(this.images[52],
								this.cameraDelay + 5 - 14,
								this.labelHeight + 87 - 58,
								Graphics.LEFT | Graphics.TOP);
						this.canvasGraphics.setClip(this.cameraDelay + 21,
								this.labelHeight + 87, 6, 7);
						this.canvasGraphics.drawImage(this.images[52],
								this.cameraDelay + 21 - 14,
								this.labelHeight + 87 - 65,
								Graphics.LEFT | Graphics.TOP);
						this.canvasGraphics.setClip(this.cameraDelay + 37,
								this.labelHeight + 87, 6, 7);
						this.canvasGraphics.drawImage(this.images[52],
								this.cameraDelay + 37 - 14,
								this.labelHeight + 87 - 72,
								Graphics.LEFT | Graphics.TOP);
					} else if (this.images[47] != null) {
						this.canvasGraphics.setClip(this.cameraDelay + 5,
								this.labelHeight + 87, 6, 7);
						this.canvasGraphics.drawImage(this.images[47],
								this.cameraDelay + 5 - 87,
								this.labelHeight + 87 - 60,
								Graphics.LEFT | Graphics.TOP);
						this.canvasGraphics.setClip(this.cameraDelay + 21,
								this.labelHeight + 87, 6, 7);
						this.canvasGraphics.drawImage(this.images[47],
								this.cameraDelay + 21 - 99,
								this.labelHeight + 87 - 60,
								Graphics.LEFT | Graphics.TOP);
						this.canvasGraphics.setClip(this.cameraDelay + 37,
								this.labelHeight + 87, 6, 7);
						this.canvasGraphics.drawImage(this.images[47],
								this.cameraDelay + 37 - 111,
								this.labelHeight + 87 - 60,
								Graphics.LEFT | Graphics.TOP);
					}
					// Label positions relative to the shifted origin. These arrays hold eight
					// entries, so menuLabels can hold at most eight labels.
					final short[] menuLabelXs = { 4, 4, 4, 4, 4, 4, 55, 55 };
					final short[] menuLabelYs = { 3, 19, 31, 43, 55, 67, 85, 91 };
					for (this.loopIndex = 0; this.loopIndex < this.menuLabels.length; this.loopIndex++) {
						// Labels are drawn with drawingLabels cleared, while the numbers drawn
						// after the panel use drawingLabels set.
						this.drawingLabels = false;
						this.message = this.menuLabels[this.loopIndex];
						this.textX = this.cameraDelay + menuLabelXs[this.loopIndex];
						this.textY = this.labelHeight + menuLabelYs[this.loopIndex];
						this.textLength = this.message.length();
						drawText(this.canvasGraphics);
					}
					// Undoing the (8, 12) shift puts both branches back on the same origin, so
					// panelXs and panelYs are measured from the unshifted corner.
					this.cameraDelay -= 8;
					this.labelHeight -= 8 + 4;
				}
				this.drawingLabels = true;
				// Each of the five rows pairs a leftValues entry with the enemyCounters entry of
				// the same index, in the order 6, 3, 4, 5, 7. They go to column panelXs[0] and
				// panelXs[1] on row panelYs[n].
				this.message = Integer.toString(this.leftValues[6]);
				this.textX = this.cameraDelay + this.panelXs[0];
				this.textY = this.labelHeight + this.panelYs[0];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.enemyCounters[6]);
				this.textX = this.cameraDelay + this.panelXs[1];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.leftValues[3]);
				this.textX = this.cameraDelay + this.panelXs[0];
				this.textY = this.labelHeight + this.panelYs[1];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.enemyCounters[3]);
				this.textX = this.cameraDelay + this.panelXs[1];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.leftValues[4]);
				this.textX = this.cameraDelay + this.panelXs[0];
				this.textY = this.labelHeight + this.panelYs[2];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.enemyCounters[4]);
				this.textX = this.cameraDelay + this.panelXs[1];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.leftValues[5]);
				this.textX = this.cameraDelay + this.panelXs[0];
				this.textY = this.labelHeight + this.panelYs[3];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.enemyCounters[5]);
				this.textX = this.cameraDelay + this.panelXs[1];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.leftValues[7]);
				this.textX = this.cameraDelay + this.panelXs[0];
				this.textY = this.labelHeight + this.panelYs[4];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.enemyCounters[7]);
				this.textX = this.cameraDelay + this.panelXs[1];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				// Entries 0 to 2 of leftValues stand alone at the first three bottomTextX and
				// bottomTextY slots; slot 3 holds the clock.
				this.message = Integer.toString(this.leftValues[0]);
				this.textX = this.cameraDelay + this.bottomTextX[0];
				this.textY = this.labelHeight + this.bottomTextY[0];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.leftValues[1]);
				this.textX = this.cameraDelay + this.bottomTextX[1];
				this.textY = this.labelHeight + this.bottomTextY[1];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				this.message = Integer.toString(this.leftValues[2]);
				this.textX = this.cameraDelay + this.bottomTextX[2];
				this.textY = this.labelHeight + this.bottomTextY[2];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				// Format the elapsed time as HH:MM
				this.loopIndex = this.tickCount2 / 60;
				this.chunkType = this.loopIndex / 60;
				this.bestIndex = (short) (this.chunkType / 24);
				this.bestIndex %= 31;
				this.chunkType %= 24;
				this.loopIndex %= 60;
				this.message = "";
				// Each field is padded with a leading zero, so values below 10 still take two
				// digits.
				if (this.chunkType < 10) {
					this.message = this.message + "0";
				}
				this.message = this.message + Integer.toString(this.chunkType)
						+ ":";
				if (this.loopIndex < 10) {
					this.message = this.message + "0";
				}
				this.message = this.message + Integer.toString(this.loopIndex);
				this.textX = this.cameraDelay + this.bottomTextX[3];
				this.textY = this.labelHeight + this.bottomTextY[3];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
			} else if (this.menuState == 0) {
				for (this.loopIndex = 0; this.loopIndex < this.mainMenuItems.length; this.loopIndex++) {
					// The focused row is coloured with fallbackSkin and every other row with
					// enemySoundId. The same pattern repeats in the branches below.
					if (this.loopIndex == this.focusIndex) {
						this.currentColor = this.fallbackSkin;
					} else {
						this.currentColor = this.enemySoundId;
					}
					this.message = this.mainMenuItems[this.loopIndex];
					this.textX = this.cameraDelay + 56;
					// Item y offsets come from menuRowY by item index. It must be at least as
					// long as every menu list drawn this way.
					this.textY = this.labelHeight + this.menuRowY[this.loopIndex];
					this.textLength = this.message.length();
					drawText(this.canvasGraphics);
				}
			} else if (this.menuState == 4) {
				for (this.loopIndex = 0; this.loopIndex < this.helpItems.length; this.loopIndex++) {
					// Rows at or beyond enemySide are skipped unless paused is set. A skipped row
					// still keeps its menuRowY slot, so it leaves a gap rather than pulling later
					// rows up.
					if (this.loopIndex < this.enemySide || this.paused) {
						if (this.loopIndex == this.focusIndex) {
							this.currentColor = this.fallbackSkin;
						} else {
							this.currentColor = this.enemySoundId;
						}
						this.message = this.helpItems[this.loopIndex];
						this.textX = this.cameraDelay + 56;
						this.textY = this.labelHeight + this.menuRowY[this.loopIndex];
						this.textLength = this.message.length();
						drawText(this.canvasGraphics);
					}
				}
			} else if (this.menuState == 7) {
				for (this.loopIndex = 0; this.loopIndex < this.creditItems.length; this.loopIndex++) {
					if (this.loopIndex == this.focusIndex) {
						this.currentColor = this.fallbackSkin;
					} else {
						this.currentColor = this.enemySoundId;
					}
					this.message = this.creditItems[this.loopIndex];
					this.textX = this.cameraDelay + 56;
					this.textY = this.labelHeight + this.menuRowY[this.loopIndex];
					this.textLength = this.message.length();
					drawText(this.canvasGraphics);
				}
			} else if (this.menuState == 5) {
				for (this.loopIndex = 0; this.loopIndex < this.settingNames.length; this.loopIndex++) {
					if (this.loopIndex == this.focusIndex) {
						this.currentColor = this.fallbackSkin;
					} else {
						this.currentColor = this.enemySoundId;
					}
					this.message = this.settingNames[this.loopIndex];
					// Rows 0 to 3 get their current value appended and any further rows are shown
					// bare. For example, brightness 100 shows 3 and brightness 250 shows 0.
					// difficulty must be a valid index into difficultyNames.
					if (this.loopIndex == 0) {
						if (this.animationsOn) {
							this.message = this.message + " On";
						} else {
							this.message = this.message + " Off";
						}
					} else if (this.loopIndex == 1) {
						this.message = this.message + " "
								+ Integer.toString(this.volume / 10);
					} else if (this.loopIndex == 2) {
						this.message = this.message + " "
								+ Integer.toString(5 - this.brightness / 50);
					} else if (this.loopIndex == 3) {
						this.message = this.message + " - ";
						this.message = this.message
								+ this.difficultyNames[this.difficulty];
					}
					this.textX = this.cameraDelay + 56;
					this.textY = this.labelHeight + this.menuRowY[this.loopIndex];
					this.textLength = this.message.length();
					drawText(this.canvasGraphics);
				}
			} else if (this.menuState == 8) {
				for (this.loopIndex = 0; this.loopIndex < this.dialogText.length; this.loopIndex++) {
					if (this.loopIndex - 1 == this.focusIndex) {
						this.currentColor = this.fallbackSkin;
					} else {
						this.currentColor = this.enemySoundId;
					}
					this.message = this.dialogText[this.loopIndex];
					this.textX = this.cameraDelay + this.columnX[this.loopIndex];
					this.textY = this.labelHeight + this.columnY[this.loopIndex];
					this.textLength = this.message.length();
					drawText(this.canvasGraphics);
				}
			} else if (this.menuState == 9) {
				this.currentColor = this.enemySoundId;
				// errorCode picks the hint line, which is drawn at the x of dialog column 0 and
				// the y of dialog row 1.
				this.message = this.hintLines[this.errorCode];
				this.textX = this.cameraDelay + this.columnX[0];
				this.textY = this.labelHeight + this.columnY[1];
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
			}
			// This screen runs only when cursorAnim is nonzero and animOffset is 0. It clears the
			// canvas again, so everything drawn above for this frame is discarded before the
			// flush.
			if (this.cursorAnim != 0 && this.animOffset == 0) {
				this.currentColor = this.enemySoundId;
				this.canvasGraphics.setClip(0, 0, this.canvasWidth,
						this.canvasHeight);
				this.canvasGraphics.setColor(0);
				this.canvasGraphics.fillRect(0, 0, this.canvasWidth,
						this.canvasHeight);
				if (this.images[50] != null) {
					this.canvasGraphics.drawImage(this.images[50],
							this.originX, this.originY, Graphics.LEFT
									| Graphics.TOP);
				}
				// Look up the text page: a 16-bit offset table, then page count, rows and line lengths
				this.tableOffset = (short) (((this.labelTable[this.cursorAnim
						* 2 - 1] & 255) << 8) | (this.labelTable[this.cursorAnim
						* 2] & 255));
				// At the base sits the page count, and entryIndex selects a byte holding the
				// entry's offset from that base. At the entry are the row count, a 16-bit start
				// index into the text and one length byte per row.
				this.maxScroll = (short) (this.labelTable[this.tableOffset] & 255);
				this.entryOffset = (short) (this.labelTable[this.tableOffset
						+ this.entryIndex] & 255);
				this.rowCount = (short) (this.labelTable[this.tableOffset
						+ this.entryOffset] & 255);
				this.fillStart = (short) (((this.labelTable[this.tableOffset
						+ this.entryOffset + 1] & 255) << 8) | (this.labelTable[this.tableOffset
						+ this.entryOffset + 2] & 255));
				this.dataStart = (short) (this.tableOffset + this.entryOffset + 3);
				this.drawingBar = true;
				this.initialLevel = 0;
				this.activeTable = this.messageTable;
				this.drawingLabels = false;
				// Each row starts where the previous one ended. For example, with a start of 100
				// and lengths 12 then 8, row 0 begins at 100 and row 1 at 112. Rows sit 10 pixels
				// apart from originY + 13, 20 pixels in from originX.
				for (this.loopIndex = 0; this.loopIndex < this.rowCount; this.loopIndex++) {
					this.barValue = this.fillStart;
					// Length bytes are read without masking, so a row length must stay below 128
					// to remain positive.
					this.textLength = this.labelTable[this.dataStart + this.loopIndex];
					this.textX = this.originX + 10 * 2;
					this.textY = this.originY + this.loopIndex * 10 + 13;
					drawText(this.canvasGraphics);
					this.fillStart += this.labelTable[this.dataStart + this.loopIndex];
				}
				this.drawingBar = false;
				this.message = "";
				this.textLength = this.message.length();
				drawText(this.canvasGraphics);
				// The up marker is the 6x3 region at (0, 11) of image 46 and shows for any entry
				// after the first. The down marker is the region at (0, 13), drawn 4 pixels lower,
				// and shows while entryIndex is at most the page count.
				if (this.entryIndex > 1) {
					this.loopIndex = this.originX + this.hudX;
					this.chunkType = this.originY + this.hudY;
					this.canvasGraphics.setClip(this.loopIndex,
							this.chunkType, 6, 3);
					this.canvasGraphics.drawImage(this.images[46],
							this.loopIndex - 0, this.chunkType - 11,
							Graphics.LEFT | Graphics.TOP);
				}
				if (this.entryIndex <= this.maxScroll) {
					this.loopIndex = this.originX + this.hudX;
					this.chunkType = this.originY + this.hudY + 4;
					this.canvasGraphics.setClip(this.loopIndex,
							this.chunkType, 6, 3);
					this.canvasGraphics.drawImage(this.images[46],
							this.loopIndex - 0, this.chunkType - 13,
							Graphics.LEFT | Graphics.TOP);
				}
			}
			if (this.running2) {
				this.canvasGraphics.setColor(0, 255, 0);
				// The debug lines show the last key code, free heap memory, focus and cursor
				// state, menuState and the double-buffer flag.
				this.canvasGraphics.drawString(
						"kc:" + this.keyHash + "mem="
								+ Runtime.getRuntime().freeMemory(), 0, 0,
						Graphics.LEFT | Graphics.TOP);
				this.canvasGraphics.drawString("Down:" + this.downHeld
						+ ";pos:" + this.focusIndex, 0, 15, Graphics.LEFT
						| Graphics.TOP);
				this.canvasGraphics.drawString(
						"X:" + (this.cursorCol + this.cursorOffset) + ";Y:"
								+ this.cursorRow2 + ";DB:"
								+ isDoubleBuffered(), 0, 30, Graphics.LEFT
								| Graphics.TOP);
				this.canvasGraphics.drawString("mI:" + this.menuState + ";m_s:"
						+ this.cursorBlink + ";kI:" + this.keyFire, 0, 60,
						Graphics.LEFT | Graphics.TOP);
			}
			// Outside debug mode only the board rectangle is flushed, so drawing outside the board
			// never reaches the display.
			if (this.running2) {
				flushGraphics(0, 0, this.canvasWidth, this.canvasHeight);
			} else {
				flushGraphics(this.originX, this.originY, this.boardWidth,
						this.boardHeight);
			}
			// Any exception above skips this line, so a frame that fails part-way leaves
			// needsRedraw set.
			this.needsRedraw = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Blocks until the user confirms one of two options. Focus 0 returns false and focus 1 returns
	 * true. Up and down both toggle focus because there are only two options. The screen is
	 * redrawn on every pass of the loop.
	 */
	final boolean waitForChoice() {
		try {
			this.focusIndex = 0;
			while (true) {
				drawScreen();
				if (this.keyUp || this.keyDown) {
					this.keyUp = false;
					this.keyDown = false;
					if (this.focusIndex == 0) {
						this.focusIndex = 1;
					} else {
						this.focusIndex = 0;
					}
				} else if (this.confirmPending && this.focusIndex == 0) {
					this.confirmPending = false;
					return false;
				} else if (this.confirmPending && this.focusIndex == 1) {
					this.confirmPending = false;
					return true;
				}
			}
		} catch (Exception e) {
		}
		// Reached only through an exception, which counts as choosing the first option.
		return false;
	}
}
