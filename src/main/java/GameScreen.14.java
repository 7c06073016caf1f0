import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    
    boolean allUnlocked = false;
    boolean fullRepaint = false;
    short frameDelay = (short)100;
    boolean paused = false;
    int frameTick = 0;
    byte layoutMode = (byte)3;
    int cursorCol = 0;
    boolean drawPending = false;
    byte masterVolume = (byte)50;
    /**
     * Only indices 0..7 are read by the status panel.
     */
    byte[] budget = { 44, 22, 11, 0, 0, 0, 0, 0, 0, 0 };
    byte[] enemyRobotCounts = { 64, 32, 11, 0, 0, 0, 0, 0, 0, 0 };
    byte facing = (byte)1;
    short canvasWidth = (short)0;
    short canvasHeight = (short)0;
    short clipX2;
    short clipY2;
    short clipWidth;
    short clipHeight;
    int drawX;
    int drawY;
    int cellIndex = 0;
    /**
     * A null slot means the image is not loaded, and the renderer falls back to other drawing.
     */
    Image[] images = new Image[127];
    private static final short IMG_MAP = 48;
    private static final short IMG_MENU = 69;
    private static final short IMG_MAP_POINT = 49;
    private static final short IMG_FRAME = 46;
    private static final short IMG_SCENE = 50;
    private static final short IMG_SCENE_MASK = 53;
    private static final short IMG_KOFA = 47;
    private static final short IMG_GROUND1 = 52;
    byte unitAction[];
    final String labels2[],
        mainMenuItems[],
        levelNames[],
        optionItems[],
        helpTexts[],
        pauseMenuItems[],
        difficultyNames[];

    boolean dirty2 = false;
    byte menuState;
    byte bannerMode;
    byte dialogType;
    short animOffset;

    short fuel;

    final short[] columnX;
    final short[] rowTableB;
    final short[] bottomX;
    final short[] bottomY2;

    /**
     * These share the MapTables arrays, so a write through them changes MapTables too.
     */
    static final short[] labelOffsetX = MapTables.frameDelays;
    static final short[] labelOffsetY = MapTables.labelYOffsets;
    final short[] menuRowY;
    byte ambientType;
    final short[] optionX;
    final short[] optionY;
    String[] dialogText;
    boolean animating;

    byte difficulty = (byte)0;

    byte[] scriptBuffer;

    byte[] scriptData;

    short blockStart;

    short maxPage;

    short blockLength;

    short pageIndex;

    short lineCount;

    short textOffset;

    short textStart;

    /**
     * These also share MapTables arrays. Index 9 splits the scene pieces between the two sheets.
     */
    static final int clipX[] = MapTables.soundIds;
    static final int clipY[] = MapTables.soundVolumes;
    static final int imageOffsetX[] = MapTables.soundLoops;
    static final int imageOffsetY[] = MapTables.musicIds;
    static final int clipWidths[] = MapTables.musicLoops;
    static final int clipHeights[] = MapTables.musicVolumes;
    short cursorOffsetX;
    short cursorOffsetY;
    int loopIndex;
    int colIndex;
    short days;

    byte aiStep = (byte)0;

    byte colorNormal = (byte)0;

    byte colorHighlight = (byte)0;
    String message;

    byte[] activeBuffer;
    int msgX;
    int msgY;
    int msgLeft;
    int msgStart;
    int textLength;
    int anchorX;
    int anchorY;
    byte currentColor;
    boolean msgWrap;
    boolean fromBytes;
    byte fontSize;
    Graphics graphics;
    String[] promptTexts;
    String[] bottomLines;
    int thresholdTable[];
    int bottomOffsets[];
    short[] optionOffsetsY;

    /**
     * Draws one whole frame: clear, background, the panel for menuState, an optional dialog
     * overlay, then flush. Any exception ends the frame silently, so nothing is flushed and
     * drawPending stays true.
     */
    final void renderFrame() {
        try {
            graphics.setClip(0, 0, canvasWidth, canvasHeight);

            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);

            graphics.setColor(0xA1900);
            if (bannerMode != 0) {
                if (images[IMG_MAP] != null) {
                    renderScene();
                } else if (layoutMode == 6 && images[IMG_MENU] != null) {
                    graphics.drawImage(images[IMG_MENU], clipX2 + (clipWidth - images[IMG_MENU].getWidth()) / 2 + 3, clipY2 + 10, 20);
                }
            } else if (images[IMG_MENU] != null) {
                // Images taller than 29 px are centred both ways. Shorter ones sit 10 px below the
                // top as a banner, nudged 3 px right.
                if (images[IMG_MENU].getHeight() > 29) {

                    graphics.drawImage(images[IMG_MENU], clipX2 + (clipWidth - images[IMG_MENU].getWidth()) / 2, clipY2 + (clipHeight - images[IMG_MENU].getHeight()) / 2, 20);
                } else {
                    graphics.drawImage(images[IMG_MENU], clipX2 + (clipWidth - images[IMG_MENU].getWidth()) / 2 + 3, clipY2 + 10, 20);
                }
            }

            // The panel is anchored from the bottom-right of the clip area: animOffset is its
            // distance from the right edge and fuel from the bottom. With clipWidth 176 and
            // animOffset 120, drawX is clipX2+56.
            drawX = clipX2 + clipWidth - animOffset;
            drawY = clipY2 + clipHeight - fuel;
            if (layoutMode == 7 && bannerMode != 0) {
                // Layout 7 with a banner lifts the panel 26 px.
                drawY -= 26;
            }
            if (images[IMG_MAP] != null) {
                graphics.drawImage(images[IMG_MAP], drawX, drawY, 20);
                if (layoutMode == 9) {
                    // Layout 9 redraws the map 20 px further left through a 26-px strip to widen
                    // the panel. Text then moves 10 px left to stay centred on it.
                    graphics.setClip(drawX - 20, drawY, 26, clipHeight);
                    graphics.drawImage(images[IMG_MAP], drawX - 20, drawY, 20);
                    drawX -= 10;
                }
            } else if (images[IMG_SCENE] != null) {
                // Pieces from index 9 on are cut from IMG_SCENE first, then pieces 0..8 from
                // IMG_SCENE_MASK are drawn over them. Each piece is clipped to its rectangle and
                // the sheet is shifted by the image offset. All six tables must match clipX in
                // length, and IMG_SCENE_MASK must be loaded whenever IMG_SCENE is.
                for (loopIndex = 9; loopIndex < clipX.length; ++loopIndex) {
                    graphics.setClip(clipX2 + clipX[loopIndex], clipY2 + clipY[loopIndex], clipWidths[loopIndex], clipHeights[loopIndex]);
                    graphics.drawImage(images[IMG_SCENE], clipX2 + clipX[loopIndex] - imageOffsetX[loopIndex], clipY2 + clipY[loopIndex] - imageOffsetY[loopIndex], 20);
                }
                for (loopIndex = 0; loopIndex < 9; ++loopIndex) {
                    graphics.setClip(clipX2 + clipX[loopIndex], clipY2 + clipY[loopIndex], clipWidths[loopIndex], clipHeights[loopIndex]);
                    graphics.drawImage(images[IMG_SCENE_MASK], clipX2 + clipX[loopIndex] - imageOffsetX[loopIndex], clipY2 + clipY[loopIndex] - imageOffsetY[loopIndex], 20);
                }
                // This resets the clip so later text is not cut to the last scene piece.
                graphics.setClip(0, 0, canvasWidth, canvasHeight);
            }

            // These are drawFrame defaults for every screen below. msgY holds the right edge of
            // the clip area.
            fontSize = 4;
            msgStart = 0;
            message = "";
            textLength = message.length();
            msgWrap = true;
            anchorX = 1;
            anchorY = 1;
            currentColor = colorNormal;
            msgY = clipX2 + clipWidth;
            if (menuState == 3) {
                int yShift;

                if (images[IMG_MAP] != null) {
                    graphics.drawImage(images[IMG_MAP_POINT], drawX + 8, drawY + 12, 20);
                } else {
                    drawX += 0;
                    drawY += 0;

                    // The fallback panel is drawn by hand, 96 px wide. It has a 12-px header, a
                    // 60-px table ruled every 12 px with columns at 56 and 76, and two 24-px boxes
                    // below.
                    graphics.setColor(0x122C00);
                    graphics.fillRect(drawX + 0, drawY + 0, 96, 12);
                    graphics.fillRect(drawX + 0, drawY + 84, 48, 12);
                    graphics.fillRect(drawX + 52, drawY + 84, 44, 14);

                    graphics.setColor(0x113C00);
                    graphics.drawRect(drawX + 0, drawY + 0, 96, 12);
                    graphics.drawRect(drawX + 0, drawY + 16, 96, 60);
                    graphics.drawRect(drawX + 0, drawY + 84, 48, 24);
                    graphics.drawRect(drawX + 52, drawY + 84, 44, 24);

                    graphics.setColor(0x113C00);
                    graphics.drawLine(drawX + 56, drawY + 0, drawX + 56, drawY + 12);
                    graphics.drawLine(drawX + 76, drawY + 0, drawX + 76, drawY + 12);

                    graphics.drawLine(drawX + 56, drawY + 16, drawX + 56, drawY + 76);
                    graphics.drawLine(drawX + 76, drawY + 16, drawX + 76, drawY + 76);

                    graphics.drawLine(drawX + 0, drawY + 28, drawX + 96, drawY + 28);
                    graphics.drawLine(drawX + 0, drawY + 40, drawX + 96, drawY + 40);
                    graphics.drawLine(drawX + 0, drawY + 52, drawX + 96, drawY + 52);
                    graphics.drawLine(drawX + 0, drawY + 64, drawX + 96, drawY + 64);

                    graphics.drawLine(drawX + 0, drawY + 96, drawX + 48, drawY + 96);
                    graphics.drawLine(drawX + 16, drawY + 84, drawX + 16, drawY + 108);
                    graphics.drawLine(drawX + 32, drawY + 84, drawX + 32, drawY + 108);
                    graphics.drawLine(drawX + 52, drawY + 98, drawX + 96, drawY + 98);

                    graphics.setClip(drawX + 60, drawY + 1, 13, 10);
                    // The sheet is offset so its (0,59) lands at drawX+60 and (13,59) at drawX+81.
                    graphics.drawImage(images[IMG_FRAME], drawX + 60 - 0, drawY + 1 - 59, 20);
                    graphics.setClip(drawX + 81, drawY + 1, 11, 10);
                    graphics.drawImage(images[IMG_FRAME], drawX + 81 - 13, drawY + 1 - 59, 20);

                    if (images[IMG_GROUND1] != null) {
                        // These are three 6x7 icons stacked 7 px apart on the sheet at x 14.
                        graphics.setClip(drawX + 5, drawY + 87, 6, 7);
                        graphics.drawImage(images[IMG_GROUND1], drawX + 5 - 14, drawY + 87 - 58, 20);
                        graphics.setClip(drawX + 21, drawY + 87, 6, 7);
                        graphics.drawImage(images[IMG_GROUND1], drawX + 21 - 14, drawY + 87 - 65, 20);
                        graphics.setClip(drawX + 37, drawY + 87, 6, 7);
                        graphics.drawImage(images[IMG_GROUND1], drawX + 37 - 14, drawY + 87 - 72, 20);
                    } else if (images[IMG_KOFA] != null) {
                        yShift = 0;
                        // Layout 1 reads the same icons 31 px lower on the sheet.
                        if (layoutMode == 1) {
                            yShift = 31;
                        }

                        graphics.setClip(drawX + 5, drawY + 87, 6, 7);
                        graphics.drawImage(images[IMG_KOFA], drawX + 5 - 87, drawY + 87 - 60 - yShift, 20);
                        graphics.setClip(drawX + 21, drawY + 87, 6, 7);
                        graphics.drawImage(images[IMG_KOFA], drawX + 21 - 99, drawY + 87 - 60 - yShift, 20);
                        graphics.setClip(drawX + 37, drawY + 87, 6, 7);
                        graphics.drawImage(images[IMG_KOFA], drawX + 37 - 111, drawY + 87 - 60 - yShift, 20);
                    }
                    // labelOffsetX and labelOffsetY must have at least labels2.length entries.
                    for (loopIndex = 0; loopIndex < labels2.length; ++loopIndex) {
                        msgWrap = false;
                        message = labels2[loopIndex];
                        msgX = drawX + labelOffsetX[loopIndex];
                        msgLeft = drawY + labelOffsetY[loopIndex];
                        textLength = message.length();
                        drawFrame(graphics);
                    }
                    drawX -= 0;
                    drawY -= 0;
                }
                // Rows pair budget and enemyRobotCounts at the same index, in order 6, 3, 4, 5, 7.
                // Indices 0..2 of budget go to the bottom boxes. Values are bytes, so they print
                // as -128..127.
                msgWrap = true;

                message = Integer.toString(budget[6]);
                msgX = drawX + columnX[0];
                msgLeft = drawY + rowTableB[0];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[6]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[3]);
                msgX = drawX + columnX[0];
                msgLeft = drawY + rowTableB[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[3]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[4]);
                msgX = drawX + columnX[0];
                msgLeft = drawY + rowTableB[2];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[4]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[5]);
                msgX = drawX + columnX[0];
                msgLeft = drawY + rowTableB[3];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[5]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[7]);
                msgX = drawX + columnX[0];
                msgLeft = drawY + rowTableB[4];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[7]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[0]);
                msgX = drawX + bottomX[0];
                msgLeft = drawY + bottomY2[0];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[1]);
                msgX = drawX + bottomX[1];
                msgLeft = drawY + bottomY2[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[2]);
                msgX = drawX + bottomX[2];
                msgLeft = drawY + bottomY2[2];
                textLength = message.length();
                drawFrame(graphics);

                // This splits frameTick by 60, 60 and 24 into minutes, hours and days. For
                // example, 90000 gives 1500, then 25, then day 1 and hour 1, shown as "01:00".
                // days wraps to 0..30.
                loopIndex = frameTick / 60;
                colIndex = loopIndex / 60;
                days = (short)(colIndex / 24);
                days %= 31;

                colIndex %= 24;

                loopIndex %= 60;

                message = "";
                // Hours and minutes are zero-padded to two digits each.
                if (colIndex < 10) {
                    message = new StringBuffer().append(message).append("0").toString();
                }
                message = new StringBuffer().append(message).append(Integer.toString(colIndex)).append(":").toString();
                if (loopIndex < 10) {
                    message = new StringBuffer().append(message).append("0").toString();
                }

                message = new StringBuffer().append(message).append(Integer.toString(loopIndex)).toString();
                msgX = drawX + bottomX[3];
                msgLeft = drawY + bottomY2[3];
                textLength = message.length();
                drawFrame(graphics);
            } else if (menuState == 0) {
                for (loopIndex = 0; loopIndex < mainMenuItems.length; ++loopIndex) {
                    if (loopIndex == aiStep) {
                        currentColor = colorHighlight;
                    } else {
                        currentColor = colorNormal;
                    }

                    message = mainMenuItems[loopIndex];
                    msgX = drawX + 56;
                    msgLeft = drawY + menuRowY[loopIndex];
                    textLength = message.length();
                    drawFrame(graphics);
                }
            } else if (menuState == 4) {
                // The title takes row 0 and levels start at row 2, so menuRowY needs
                // levelNames.length+2 entries. Locked levels leave empty rows rather than closing
                // up.
                message = "Select level";
                msgX = drawX + 56;
                msgLeft = drawY + menuRowY[0];
                textLength = message.length();
                drawFrame(graphics);
                for (loopIndex = 0; loopIndex < levelNames.length; ++loopIndex) {
                    // Only levels below facing are listed unless allUnlocked is set. facing starts
                    // at 1, so only the first level shows.
                    if (loopIndex < facing || allUnlocked) {
                        if (loopIndex == aiStep) {
                            currentColor = colorHighlight;
                        } else {
                            currentColor = colorNormal;
                        }
                        message = levelNames[loopIndex];

                        msgX = drawX + 56;
                        msgLeft = drawY + menuRowY[loopIndex + 2];
                        textLength = message.length();
                        drawFrame(graphics);
                    }
                }
            } else if (menuState == 7) {
                for (loopIndex = 0; loopIndex < optionItems.length; ++loopIndex) {
                    if (loopIndex == aiStep) {
                        currentColor = colorHighlight;
                    } else {
                        currentColor = colorNormal;
                    }

                    message = optionItems[loopIndex];
                    msgX = drawX + 56;
                    msgLeft = drawY + menuRowY[loopIndex];
                    textLength = message.length();
                    drawFrame(graphics);
                }
            } else if (menuState == 5) {
                for (loopIndex = 0; loopIndex < pauseMenuItems.length; ++loopIndex) {
                    if (loopIndex == aiStep) {
                        currentColor = colorHighlight;
                    } else {
                        currentColor = colorNormal;
                    }
                    message = pauseMenuItems[loopIndex];
                    if (loopIndex == 0) {
                        if (animating) {
                            message = new StringBuffer().append(message).append(" on").toString();
                        } else {
                            message = new StringBuffer().append(message).append(" off").toString();
                        }
                    } else if (loopIndex == 1) {
                        // Volume shows in steps of 20: 50 prints 2.
                        message = new StringBuffer().append(message).append(" ").append(Integer.toString(masterVolume / 20)).toString();
                    } else if (loopIndex == 2) {
                        // Speed is 5 - frameDelay/50: the default 100 prints 3.
                        message = new StringBuffer().append(message).append(" ").append(Integer.toString(5 - frameDelay / 50)).toString();
                    } else if (loopIndex == 3) {
                        message = new StringBuffer().append(message).append(" - ").toString();
                        message = new StringBuffer().append(message).append(difficultyNames[difficulty]).toString();
                    }
                    msgX = drawX + 56;
                    msgLeft = drawY + menuRowY[loopIndex];
                    textLength = message.length();
                    drawFrame(graphics);
                }
            } else if (menuState == 8) {
                for (loopIndex = 0; loopIndex < dialogText.length; ++loopIndex) {
                    // Entry 0 is a heading and is never highlighted. aiStep 0 highlights entry 1.
                    if (loopIndex - 1 == aiStep) {
                        currentColor = colorHighlight;
                    } else {
                        currentColor = colorNormal;
                    }
                    message = dialogText[loopIndex];
                    msgX = drawX + optionX[loopIndex];
                    msgLeft = drawY + optionY[loopIndex];
                    textLength = message.length();
                    drawFrame(graphics);
                }
            } else if (menuState == 9) {
                currentColor = colorNormal;
                message = helpTexts[ambientType];
                msgX = drawX + optionX[0];
                msgLeft = drawY + optionY[1];
                textLength = message.length();
                drawFrame(graphics);
            } else if (menuState == 10) {
                currentColor = colorNormal;
                msgX = drawX + optionX[0];
                for (int index = 0; index < thresholdTable.length; ++index) {
                    message = promptTexts[index];
                    // A null entry keeps the previous textLength.
                    if (message != null) {
                        textLength = message.length();
                    }

                    msgWrap = true;
                    msgLeft = drawY + thresholdTable[index];
                    // Screens at least 208 px tall push this text 20 px down.
                    if (clipHeight >= 208) {
                        msgLeft += 20;
                    }
                    drawFrame(graphics);
                }
                for (loopIndex = 0; loopIndex < dialogText.length; ++loopIndex) {
                    if (loopIndex - 1 == aiStep) {
                        currentColor = colorHighlight;
                    } else {
                        currentColor = colorNormal;
                    }
                    message = dialogText[loopIndex];
                    msgX = drawX + optionX[loopIndex];
                    msgLeft = drawY + optionOffsetsY[loopIndex];
                    if (clipHeight >= 208) {
                        msgLeft += 20;
                    }
                    if (message != null) {
                        textLength = message.length();
                    }
                    drawFrame(graphics);
                }
            } else if (menuState == 11) {
                currentColor = colorNormal;
                msgX = drawX + optionX[0];
                for (loopIndex = 0; loopIndex < bottomOffsets.length; ++loopIndex) {
                    message = bottomLines[loopIndex];
                    if (message != null) {
                        textLength = message.length();
                    }
                    msgWrap = true;
                    msgLeft = drawY + bottomOffsets[loopIndex];
                    if (clipHeight >= 208) {
                        msgLeft += 20;
                    }
                    drawFrame(graphics);
                }
            }
            // The overlay waits until animOffset reaches 0. It clears the whole canvas and redraws
            // only the scene pieces, so the menu text drawn above does not survive under a dialog.
            if (dialogType != 0 && animOffset == 0) {
                currentColor = colorNormal;
                graphics.setClip(0, 0, canvasWidth, canvasHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                if (images[IMG_SCENE] != null) {
                    for (loopIndex = 9; loopIndex < clipX.length; ++loopIndex) {
                        graphics.setClip(clipX2 + clipX[loopIndex], clipY2 + clipY[loopIndex], clipWidths[loopIndex], clipHeights[loopIndex]);
                        graphics.drawImage(images[IMG_SCENE], clipX2 + clipX[loopIndex] - imageOffsetX[loopIndex], clipY2 + clipY[loopIndex] - imageOffsetY[loopIndex], 20);
                    }
                    for (loopIndex = 0; loopIndex < 9; ++loopIndex) {
                        graphics.setClip(clipX2 + clipX[loopIndex], clipY2 + clipY[loopIndex], clipWidths[loopIndex], clipHeights[loopIndex]);
                        graphics.drawImage(images[IMG_SCENE_MASK], clipX2 + clipX[loopIndex] - imageOffsetX[loopIndex], clipY2 + clipY[loopIndex] - imageOffsetY[loopIndex], 20);
                    }
                }
                graphics.setClip(0, 0, canvasWidth, canvasHeight);
                // Dialog block: big-endian offset table, then page count, line count and text start
                blockStart = (short)((scriptData[dialogType * 2 - 1] & 0xFF) << 8 | scriptData[dialogType * 2] & 0xFF);
                // The first byte of a block is the page count. The byte at blockStart+pageIndex is
                // the page record's distance from blockStart, so pageIndex starts at 1 and index 0
                // is the count itself.
                maxPage = (short)(scriptData[blockStart] & 0xFF);
                blockLength = (short)(scriptData[blockStart + pageIndex] & 0xFF);
                lineCount = (short)(scriptData[blockStart + blockLength] & 0xFF);
                // A page record holds the line count, then a 2-byte big-endian offset of its text
                // in scriptBuffer, then one length byte per line starting at textStart.
                textOffset = (short)((scriptData[blockStart + blockLength + 1] & 0xFF) << 8 | scriptData[blockStart + blockLength + 2] & 0xFF);
                textStart = (short)(blockStart + blockLength + 3);

                fromBytes = true;

                fontSize = 0;
                activeBuffer = scriptBuffer;
                msgWrap = false;
                // Lines are drawn 10 px apart from clipY2+13. Each line's text follows the
                // previous one in scriptBuffer, so textOffset advances by that line's length.
                // Length bytes are signed, so each must stay within 0..127.
                for (loopIndex = 0; loopIndex < lineCount; ++loopIndex) {
                    msgStart = textOffset;
                    textLength = scriptData[textStart + loopIndex];
                    msgX = clipX2 + 20;
                    msgLeft = clipY2 + loopIndex * 10 + 13;

                    drawFrame(graphics);
                    textOffset += scriptData[textStart + loopIndex];
                }
                // fromBytes is true only while the byte-sourced lines above are drawn.
                fromBytes = false;

                message = "";
                textLength = message.length();

                drawFrame(graphics);
                // loopIndex and colIndex serve as scratch coordinates here. The arrows are 6x3
                // cuts of IMG_FRAME at sheet (0,11) and (0,13). The up arrow appears after page 1,
                // and the down arrow while pageIndex is at most maxPage.
                if (pageIndex > 1) {
                    graphics.setClip(loopIndex = clipX2 + cursorOffsetX, colIndex = clipY2 + cursorOffsetY, 6, 3);
                    graphics.drawImage(images[IMG_FRAME], loopIndex - 0, colIndex - 11, 20);
                }
                if (pageIndex <= maxPage) {
                    graphics.setClip(loopIndex = clipX2 + cursorOffsetX, colIndex = clipY2 + cursorOffsetY + 4, 6, 3);
                    graphics.drawImage(images[IMG_FRAME], loopIndex - 0, colIndex - 13, 20);
                }
            }
            // The full canvas is cleared every frame, but without fullRepaint only the clip area
            // is flushed.
            if (fullRepaint) {
                flushGraphics(0, 0, canvasWidth, canvasHeight);
            } else {
                flushGraphics(clipX2, clipY2, clipWidth, clipHeight);
            }
            // These flags change only after a frame completes.
            drawPending = false;
            dirty2 = true;
        } catch (Exception ex) {
        }
    }
}
