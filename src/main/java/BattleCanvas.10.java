/*
 * Runs a modal unit screen in one of two layouts chosen by menuState. State 1 builds a new unit in
 * slot 30 from a name, class, level and variant, totals its three costs against leftValues, and
 * can place the unit at the cursor. State 2 edits the current unit's buildingOutputs, moveOffset
 * and unitSide. Each pass of the outer loop repaints the fixed frame, polls boolean key flags
 * until an input sets needsRedraw or the 800 ms animation deadline passes, then paints the focus
 * marks, the animated preview, the health bar and six gauges, and flushes the board area. Leaving
 * sets mode and returns, and any exception returns at once.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable {
    boolean paused = false;
    boolean running = false;
    int elapsedTicks = 0;
    /**
     * Time in milliseconds of the next animation step. The input loop reads keys only while the
     * clock has not passed it.
     */
    long nextFrameTime;
    /**
     * Key flags are read by runUnitMenu, which clears each flag it acts on. downHeld moves focus
     * forward and keyLeft moves it back, while keyDown and keyUp change the focused value.
     */
    boolean keyLeft = false;
    boolean downHeld = false;
    boolean keyUp = false;
    boolean keyDown = false;
    boolean confirmPending = false;
    boolean key0Held = false;
    boolean keyFire = false;
    /**
     * When true, the input loop is skipped or left so the screen is repainted on the next pass. It
     * is cleared before the dynamic part is drawn.
     */
    boolean needsRedraw = false;
    private SoundPlayer ambientSound;
    byte actionType2;
    /**
     * Three amounts that are compared with targets to set affordable. They are reduced by targets
     * when a built unit is placed.
     */
    byte[] leftValues;
    /**
     * Recomputed on every state 1 repaint from leftValues and targets. While false, focus
     * navigation steps over the place option at focus 4.
     */
    boolean affordable;
    Graphics g;
    short canvasWidth;
    short canvasHeight;
    /**
     * Every drawing coordinate on this screen is offset by originX and originY, so the layout
     * moves as one block.
     */
    short originX;
    short originY;
    short boardWidth;
    short boardHeight;
    short cursorOffset;
    byte[][] floorMap;
    int anchorX;
    int anchorY;
    Image[] images;
    Random random;
    short cursorCol;
    short cursorRow2;
    /**
     * Set to 1 or 2 just before runUnitMenu returns; it is the only value the screen hands back
     * besides the unit arrays.
     */
    byte mode;
    short decayTimer;
    int frameCount;
    byte currentTeam;
    /**
     * Index into the per-unit arrays below. State 1 always works on slot 30.
     */
    byte currentUnit;
    byte pendingVelocity;
    /**
     * Animation frame counted from 1 to 8. It starts at 8, so the first step wraps to 1, and
     * arrays are read at animFrame - 1.
     */
    byte animFrame;
    byte phase;
    /**
     * buildingOutputs of the unit on entry. On a state 2 cancel, unitState is set to 1 only if the
     * current value differs from it.
     */
    byte originalValue;
    short[] unitX;
    byte[] unitY;
    byte[] actionState2;
    byte[] direction;
    byte[] unitSide;
    byte[] cellState;
    /**
     * Codes interpreted by state 2: 0, 11 to 15, 31 to 36, and 50, which means the distance held
     * in moveOffset is shown.
     */
    byte[] buildingOutputs;
    byte[] unitState;
    byte[] unitClass;
    byte[] levelSelections;
    byte[] variants;
    byte[] unitHealth;
    byte[] maxValues;
    byte[] nameIndexes;
    /**
     * Kept between -50 and 50 without wrapping, and shown as tenths. For example, 23 is shown as
     * 2.3 KM.
     */
    byte[] moveOffset;
    final String[] robotNames;
    /**
     * Indexed by part option, then frame 0 to 7. Variant options come first, then level options
     * offset by labels[2].length, then class options offset by both label lengths.
     */
    final short[][] rowHeights;
    /**
     * Each row holds frame edges, so a frame's width is the next entry minus this one, and each
     * row needs one more entry than there are frames.
     */
    final short[][] clipX;
    final short[][] clipY;
    final short[][] drawX;
    /**
     * labels[2] names the variants, labels[1] the levels and labels[0] the classes, matching the
     * order of parts in rowHeights.
     */
    final String[][] labels;
    final byte[][] valueTable;
    /**
     * Same group order as labels. Each option owns three consecutive entries starting at option *
     * 3, one for each value in leftValues.
     */
    final byte[][] costTable;
    final String[] menuItems;
    /**
     * Indexed by levelSelections (0 to 3), and feeds the fifth gauge.
     */
    final byte[] rethinkDelays;
    final short[] levelCodes;
    short defaultSpeed;
    /**
     * 1 selects the build layout and 2 the edit layout. Any other value draws only the shared
     * parts and ignores keys.
     */
    byte menuState;
    short[] iconX;
    short[] iconY;
    short[] iconWidth;
    short[] iconHeight;
    short[] iconOffsetX;
    short[] iconOffsetY;
    short[] labelX;
    short[] labelY2;
    final short[] anchorOffsetX;
    final short[] anchorOffsetY;
    final short[] clipWidths;
    final short[] clipHeights;
    final short[] clipXs;
    final short[] clipYs;
    final short[] segmentX;
    final short[] segmentY;
    final short[] labelXs;
    final short[] labelYs;
    final short[] barXs;
    /**
     * Per-value cost totals of the chosen parts. They are zeroed and summed again during each
     * repaint.
     */
    byte[] targets;
    final short[] textXs;
    final short[] textYs;
    short[] barX;
    short[] barY;
    final String[] menuLabels2;
    final String[] levelNames;
    final String[] optionNames;
    final String[] statusNames;
    /**
     * Six gauge values. A value v lights segments 0 through v, so 0 lights one segment and 7
     * lights all eight.
     */
    byte[] levels;
    final short[] gaugeX;
    final short[] gaugeY;
    final byte[] baseIndex;
    final String[] baseNames;
    byte lastHit;
    /**
     * In state 2, true while a field is being edited. Up and down then change its value instead of
     * moving focus.
     */
    boolean anyPlaced;
    /**
     * sectionIndex, loopIndex, chunkType, bestIndex, cellIndex and costIndex are reused as scratch
     * counters and coordinates. Their meaning changes from block to block.
     */
    short sectionIndex;
    int loopIndex;
    int chunkType;
    short bestIndex;
    short cellIndex;
    short costIndex;
    short animIndex;
    /**
     * Focus runs from 0 to 5 in state 1: name, class, level, variant, place and cancel. In state 2
     * it runs from 1 to 7: five fields, then two exit buttons at 6 and 7.
     */
    byte focusIndex;
    byte enemySoundId;
    byte fallbackSkin;
    byte msgTypeEnemy;
    /**
     * message, textX, textY and textLength are set before each drawLabel call. currentColor is
     * enemySoundId for normal text, fallbackSkin for focused text and msgTypeEnemy for a cost that
     * leftValues cannot cover.
     */
    String message;
    int textX;
    int messageRight;
    int textY;
    int barValue;
    int textLength;
    int labelMode;
    byte currentColor;
    boolean drawingLabels;
    byte initialLevel;

    final void runUnitMenu() {
        try {
            // labelMode and messageRight are given provisional values here and set again further
            // down, after resetState has run.
            defaultSpeed = levelCodes[1];
            pendingVelocity = -100;
            initialLevel = 2;
            textX = 0;
            messageRight = 0;
            labelMode = 3;
            resetState();
            // Captured before state 1 switches currentUnit to slot 30, so it holds the value of
            // the unit selected on entry.
            originalValue = buildingOutputs[currentUnit];
            // The deadline starts at the current time, so the first animation step comes almost at
            // once. After that, steps come every 800 ms.
            nextFrameTime = System.currentTimeMillis();
            // Starting with true skips the input loop on the first pass, so the whole screen is
            // painted before any key is read.
            needsRedraw = true;

            if (menuState == 1) {
                // Slot 30 is cleared to option 0 for every part and gets a full health scale of
                // 99.
                currentUnit = 30;
                variants[currentUnit] = 0;
                levelSelections[currentUnit] = 0;
                unitClass[currentUnit] = 0;
                // & 63 keeps the random value between 0 and 63 before the modulo. For example, 45
                // with 10 names gives index 5.
                nameIndexes[currentUnit] = (byte) ((random.nextInt() & 63) % robotNames.length);
                maxValues[currentUnit] = 99;
                unitSide[currentUnit] = 0;
            } else if (menuState == 2) {
                currentTeam = 30;
                // Even directions 2, 4, 6 and 8 are lowered to the odd value below. For example, 6
                // becomes 5, and odd values are left as they are.
                if (direction[currentUnit] == 2 || direction[currentUnit] == 4 || direction[currentUnit] == 6 || direction[currentUnit] == 8) {
                    direction[currentUnit]--;
                }
            }

            // Shared start values: nothing is being edited, focus starts on item 1 in both
            // layouts, and slot 30's health is 99. With maxValues[30] also 99 in state 1, the bar
            // starts full.
            anyPlaced = false;
            affordable = true;
            animIndex = 0;
            messageRight = originX + boardWidth;
            barValue = 0;
            drawingLabels = true;
            labelMode = 1;
            currentColor = enemySoundId;
            unitHealth[30] = 99;
            actionState2[currentUnit] = 0;
            focusIndex = 1;
            animFrame = 8;

            // Only the return paths and the exception handler leave this loop. Every pass clears
            // the whole canvas and repaints from scratch.
            while (true) {
                // The clip is reset to the whole canvas because the previous pass ended with
                // sprite clips still set.
                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                if (menuState == 2) {
                    g.setColor(0);
                    // State 2 draws a 5 px grid inside the rectangle at barX[0], barY[0] of size
                    // barX[1] by barY[1]. For example, a width of 20 gives vertical lines at
                    // offsets 0, 5, 10 and 15.
                    g.fillRect((originX + barX[0]), (originY + barY[0]), barX[1], barY[1]);
                    g.setColor(661760);
                    loopIndex = barX[0];
                    while (loopIndex < barX[0] + barX[1]) {
                        g.drawLine((originX + loopIndex), (originY + barY[0]), (originX + loopIndex), (originY + barY[0] + barY[1]));
                        loopIndex += 5;
                    }
                    g.setColor(661760);
                    loopIndex = barY[0];
                    while (loopIndex < barY[0] + barY[1]) {
                        g.drawLine((originX + barX[0]), (originY + loopIndex), (originX + barX[0] + barX[1]), (originY + loopIndex));
                        loopIndex += 5;
                    }
                    g.setColor(1129472);
                    g.drawRect((originX + barX[4]), (originY + barY[4]), barX[5], barY[5]);
                    g.setColor(1190912);
                    g.fillRect((originX + barX[2]), (originY + barY[2]), barX[3], barY[3]);
                    g.setColor(1129472);
                    g.drawRect((originX + barX[2]), (originY + barY[2]), barX[3], barY[3]);
                }

                g.setColor(1190912);
                // Preview box at (15, 46), 59 by 57 px. The crosshair drawn in state 1 crosses it
                // at x 45 and y 75, and the animated unit is anchored at the same x 45.
                g.fillRect(originX + 15, originY + 46, 59, 57);
                if (menuState == 1) {
                    g.fillRect((originX + 12), (originY + 121), 151, 10);
                    g.setColor(2648832);
                    g.drawLine((originX + 15), (originY + 75), (originX + 74), (originY + 75));
                    g.drawLine((originX + 45), (originY + 46), (originX + 45), (originY + 103));
                    g.setColor(1129472);
                    // Two bordered tables, 151 px wide, share dividers at x 115, 131 and 147. This
                    // gives one wide column and three 16 px columns.
                    g.drawRect((originX + 12), (originY + 121), 151, 20);
                    g.drawRect((originX + 12), (originY + 145), 151, 30);
                    g.drawLine((originX + 12), (originY + 131), (originX + 163), (originY + 131));
                    g.drawLine((originX + 12), (originY + 155), (originX + 163), (originY + 155));
                    g.drawLine((originX + 12), (originY + 165), (originX + 163), (originY + 165));
                    g.drawLine((originX + 115), (originY + 185), (originX + 163), (originY + 185));
                    g.drawLine((originX + 163), (originY + 185), (originX + 163), (originY + 175));
                    g.drawLine((originX + 115), (originY + 121), (originX + 115), (originY + 141));
                    g.drawLine((originX + 115), (originY + 145), (originX + 115), (originY + 185));
                    g.drawLine((originX + 131), (originY + 121), (originX + 131), (originY + 141));
                    g.drawLine((originX + 147), (originY + 121), (originX + 147), (originY + 141));
                    g.drawLine((originX + 131), (originY + 145), (originX + 131), (originY + 185));
                    g.drawLine((originX + 147), (originY + 145), (originX + 147), (originY + 185));
                    g.drawLine((originX + 15), (originY + 75), (originX + 74), (originY + 75));
                    g.drawLine((originX + 45), (originY + 46), (originX + 45), (originY + 103));

                    // Sprites are cut from sheet images[46] by clipping to the target rectangle
                    // and drawing the whole sheet shifted by the anchor offset, so only the wanted
                    // cell shows. Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    g.setClip(originX + clipXs[7], originY + clipYs[7], clipWidths[7], clipHeights[7]);
                    g.drawImage(images[46], (originX + clipXs[7] - anchorOffsetX[7]), (originY + clipYs[7] - anchorOffsetY[7]), 20);
                    g.setClip((originX + clipXs[6]), (originY + clipYs[6]), clipWidths[6], clipHeights[6]);
                    g.drawImage(images[46], (originX + clipXs[6] - anchorOffsetX[6]), (originY + clipYs[6] - anchorOffsetY[6]), 20);
                }

                loopIndex = 0;
                // Draws 21 lines each way, 4 px apart. They span x 86 to 166 and y 23 to 103, an
                // 80 by 80 px grid.
                while (loopIndex < 21) {
                    g.setColor(661760);
                    g.drawLine((originX + 86 + loopIndex * 4), (originY + 23), (originX + 86 + loopIndex * 4), (originY + 103));
                    g.drawLine((originX + 86), (originY + 23 + loopIndex * 4), (originX + 166), (originY + 23 + loopIndex * 4));
                    ++loopIndex;
                }

                loopIndex = 0;
                while (loopIndex < labelX.length) {
                    // drawingLabels is false only while these fixed captions are drawn. It is set
                    // back to true right after the loop.
                    drawingLabels = false;
                    currentColor = enemySoundId;
                    message = menuItems[loopIndex];
                    textX = originX + labelX[loopIndex];
                    textY = originY + labelY2[loopIndex];
                    textLength = message.length();
                    if (menuState == 1) {
                        drawLabel(g);
                    } else if (menuState == 2) {
                        // The edit layout leaves out the last caption of menuItems.
                        if (loopIndex < labelX.length - 1) {
                            drawLabel(g);
                        }
                    }
                    ++loopIndex;
                }
                drawingLabels = true;

                loopIndex = 0;
                // Icons 0 to 5 come from images[47] in both layouts. Those from 6 onward come from
                // images[52], and state 2 leaves out the last three.
                while (loopIndex <= 5) {
                    g.setClip((originX + iconX[loopIndex]), (originY + iconY[loopIndex]), iconWidth[loopIndex], iconHeight[loopIndex]);
                    g.drawImage(images[47], ((originX + iconX[loopIndex]) - iconOffsetX[loopIndex]), ((originY + iconY[loopIndex]) - iconOffsetY[loopIndex]), 20);
                    ++loopIndex;
                }
                loopIndex = 6;
                while (loopIndex < iconX.length) {
                    g.setClip(originX + iconX[loopIndex], originY + iconY[loopIndex], iconWidth[loopIndex], iconHeight[loopIndex]);
                    if (menuState == 1) {
                        g.drawImage(images[52], (originX + iconX[loopIndex] - iconOffsetX[loopIndex]), (originY + iconY[loopIndex] - iconOffsetY[loopIndex]), 20);
                    } else if (menuState == 2) {
                        if (loopIndex < iconX.length - 3) {
                            g.drawImage(images[52], (originX + iconX[loopIndex] - iconOffsetX[loopIndex]), (originY + iconY[loopIndex] - iconOffsetY[loopIndex]), 20);
                        }
                    }
                    ++loopIndex;
                }

                // Handle input until a redraw is needed or the animation frame is due
                while (!needsRedraw) {
                    // Keys are read only before the deadline. Once it passes, the else path below
                    // steps the animation and leaves to repaint.
                    if (System.currentTimeMillis() <= nextFrameTime) {
                        if (menuState == 1) {
                            // Moving past focus 4 while it is unaffordable jumps two steps. For
                            // example, 3 goes to 5, and going back 5 goes to 3.
                            if (downHeld && focusIndex < 5) {
                                downHeld = false;
                                ++focusIndex;
                                if (focusIndex == 4 && !affordable) {
                                    ++focusIndex;
                                }
                                needsRedraw = true;
                                continue;
                            }
                            if (keyLeft && focusIndex > 0) {
                                keyLeft = false;
                                --focusIndex;
                                if (focusIndex == 4 && !affordable) {
                                    --focusIndex;
                                }
                                needsRedraw = true;
                                continue;
                            }
                            // keyDown moves the focused value forward with wraparound: names over
                            // robotNames, class 0 to 2, level 0 to 3, variant 0 to 2. For example,
                            // class 2 becomes 0.
                            if (keyDown) {
                                keyDown = false;
                                if (focusIndex == 0) {
                                    if (nameIndexes[currentUnit] < robotNames.length - 1) {
                                        ++nameIndexes[currentUnit];
                                    } else {
                                        nameIndexes[currentUnit] = 0;
                                    }
                                } else if (focusIndex == 1) {
                                    if (unitClass[currentUnit] < 2) {
                                        ++unitClass[currentUnit];
                                    } else {
                                        unitClass[currentUnit] = 0;
                                    }
                                } else if (focusIndex == 2) {
                                    if (levelSelections[currentUnit] < 3) {
                                        ++levelSelections[currentUnit];
                                    } else {
                                        levelSelections[currentUnit] = 0;
                                    }
                                } else if (focusIndex == 3) {
                                    if (variants[currentUnit] < 2) {
                                        ++variants[currentUnit];
                                    } else {
                                        variants[currentUnit] = 0;
                                    }
                                }
                                needsRedraw = true;
                                continue;
                            }
                            // keyUp is the mirror of keyDown. Going below 0 wraps to the top
                            // option, so level 0 becomes 3.
                            if (keyUp) {
                                keyUp = false;
                                if (focusIndex == 0) {
                                    if (nameIndexes[currentUnit] > 0) {
                                        --nameIndexes[currentUnit];
                                    } else {
                                        nameIndexes[currentUnit] = (byte) (robotNames.length - 1);
                                    }
                                } else if (focusIndex == 1) {
                                    if (unitClass[currentUnit] > 0) {
                                        --unitClass[currentUnit];
                                    } else {
                                        unitClass[currentUnit] = 2;
                                    }
                                } else if (focusIndex == 2) {
                                    if (levelSelections[currentUnit] > 0) {
                                        --levelSelections[currentUnit];
                                    } else {
                                        levelSelections[currentUnit] = 3;
                                    }
                                } else if (focusIndex == 3) {
                                    if (variants[currentUnit] > 0) {
                                        --variants[currentUnit];
                                    } else {
                                        variants[currentUnit] = 2;
                                    }
                                }
                                needsRedraw = true;
                                continue;
                            }
                            // Parsed as (confirm on focus 4) or (key0Held while affordable). Focus
                            // can only reach 4 while affordable, because navigation skips it
                            // otherwise. Either way, control falls through to the exit code with
                            // focus 4.
                            if (confirmPending && focusIndex == 4 || key0Held && affordable) {
                                key0Held = false;
                                focusIndex = 4;
                            } else {
                                // Without a confirm on focus 5 or keyFire, polling simply goes on.
                                // With one, focus becomes 5 and the screen is left as a cancel.
                                if ((!confirmPending || focusIndex != 5) && !keyFire) {
                                    continue;
                                }
                                keyFire = false;
                                focusIndex = 5;
                            }
                        } else {
                            if (menuState != 2) {
                                continue;
                            }
                            // While editing, only up, down and confirm are acted on. Confirm ends
                            // the edit without leaving the screen.
                            if (anyPlaced) {
                                if (keyUp) {
                                    keyUp = false;
                                    if (focusIndex == 1) {
                                        // Focus 1 cycles 11 to 15 and focus 2 cycles 31 to 36,
                                        // both wrapping. Focus 3 steps moveOffset and stops at -50
                                        // or 50.
                                        if (buildingOutputs[currentUnit] > 11) {
                                            --buildingOutputs[currentUnit];
                                        } else {
                                            buildingOutputs[currentUnit] = 15;
                                        }
                                    } else if (focusIndex == 2) {
                                        if (buildingOutputs[currentUnit] > 31) {
                                            --buildingOutputs[currentUnit];
                                        } else {
                                            buildingOutputs[currentUnit] = 36;
                                        }
                                    } else if (focusIndex == 3) {
                                        if (moveOffset[currentUnit] > -50) {
                                            --moveOffset[currentUnit];
                                        }
                                    } else if (focusIndex == 4) {
                                        buildingOutputs[currentUnit] = 0;
                                    } else if (focusIndex == 5) {
                                        // On focus 5, up selects side 1, shown as West, and down
                                        // selects side 0, shown as East.
                                        unitSide[currentUnit] = 1;
                                    }
                                    needsRedraw = true;
                                    continue;
                                }
                                if (keyDown) {
                                    keyDown = false;
                                    if (focusIndex == 1) {
                                        if (buildingOutputs[currentUnit] < 15) {
                                            ++buildingOutputs[currentUnit];
                                        } else {
                                            buildingOutputs[currentUnit] = 11;
                                        }
                                    } else if (focusIndex == 2) {
                                        if (buildingOutputs[currentUnit] < 36) {
                                            ++buildingOutputs[currentUnit];
                                        } else {
                                            buildingOutputs[currentUnit] = 31;
                                        }
                                    } else if (focusIndex == 3) {
                                        if (moveOffset[currentUnit] < 50) {
                                            ++moveOffset[currentUnit];
                                        }
                                    } else if (focusIndex == 4) {
                                        buildingOutputs[currentUnit] = 0;
                                    } else if (focusIndex == 5) {
                                        unitSide[currentUnit] = 0;
                                    }
                                    needsRedraw = true;
                                    continue;
                                }
                                if (confirmPending) {
                                    confirmPending = false;
                                    anyPlaced = false;
                                    needsRedraw = true;
                                }
                                continue;
                            }
                            // Outside editing, focus moves between 1 and 7.
                            if (downHeld && focusIndex <= 6) {
                                downHeld = false;
                                ++focusIndex;
                                needsRedraw = true;
                                continue;
                            }
                            if (keyLeft && focusIndex > 1) {
                                keyLeft = false;
                                --focusIndex;
                                needsRedraw = true;
                                continue;
                            }
                            // Confirm on a field starts editing and seeds its value, so it shows
                            // at once. For example, focus 2 sets 31, which is displayed as
                            // optionNames[0], and focus 3 sets code 50 with a zero offset.
                            if (confirmPending && focusIndex <= 5) {
                                confirmPending = false;
                                anyPlaced = true;
                                if (focusIndex == 1) {
                                    buildingOutputs[currentUnit] = 11;
                                } else if (focusIndex == 2) {
                                    buildingOutputs[currentUnit] = 31;
                                } else if (focusIndex == 3) {
                                    moveOffset[currentUnit] = 0;
                                    buildingOutputs[currentUnit] = 50;
                                } else if (focusIndex == 4) {
                                    buildingOutputs[currentUnit] = 0;
                                }
                                needsRedraw = true;
                                continue;
                            }
                            // Confirm on focus 6 or keyFire leaves as a cancel. Confirm on focus 7
                            // or key0Held switches mode to 2.
                            if (confirmPending && focusIndex == 6 || keyFire) {
                                keyFire = false;
                                focusIndex = 6;
                            } else {
                                if ((!confirmPending || focusIndex != 7) && !key0Held) {
                                    continue;
                                }
                                confirmPending = false;
                                key0Held = false;
                                focusIndex = 7;
                            }
                        }

                        // A menu choice was confirmed: apply it and leave the screen
                        if (focusIndex == 4) {
                            // Places slot 30 one column left of cursorCol + cursorOffset and two
                            // rows below cursorRow2.
                            currentUnit = 30;
                            actionType2 = 1;
                            unitX[currentUnit] = (short) (cursorCol - 1 + cursorOffset);
                            unitY[currentUnit] = (byte) (cursorRow2 + 2);
                            buildingOutputs[currentUnit] = 0;
                            unitState[currentUnit] = 91;
                            cellState[currentUnit] = -10;
                            // Costs come off only when spawnRobot returns true. For example,
                            // leftValues {20, 10, 5} less targets {8, 4, 5} gives {12, 6, 0}. mode
                            // and decayTimer change whether or not the unit is placed.
                            if (spawnRobot()) {
                                loopIndex = 0;
                                while (loopIndex <= 2) {
                                    leftValues[loopIndex] -= targets[loopIndex];
                                    ++loopIndex;
                                }
                                // unitX uses column cursorCol - 1 + cursorOffset, and floorMap is
                                // read at that same column. Cells there are stored zero or
                                // negative, so negating gives the index that baseIndex is also
                                // read with at the base-name label.
                                lastHit = (byte) (floorMap[cursorRow2][cursorCol + cursorOffset - 1] * -1);
                                ambientSound.play();
                            }
                            mode = 1;
                            decayTimer += 12;
                        } else if (focusIndex == 7 && menuState == 2) {
                            mode = 2;
                            currentTeam = currentUnit;
                        } else if ((focusIndex == 5 && menuState == 1)
                                || (focusIndex == 6 && menuState == 2)) {
                            mode = 1;
                            decayTimer += 12;
                            // In state 1 this condition always holds. In state 2, unitState is
                            // marked only when the edit changed buildingOutputs from its entry
                            // value.
                            if (originalValue != buildingOutputs[currentUnit] || menuState != 2) {
                                unitState[currentUnit] = 1;
                            }
                        }
                        // System.gc is only a request to collect garbage before the screen hands
                        // control back.
                        System.gc();
                        return;
                    }
                    // Wraps the frame from 8 back to 1.
                    if (animFrame == 8) {
                        animFrame = 1;
                    } else {
                        ++animFrame;
                    }
                    // The deadline moves by a fixed 800 ms rather than from now, so the frame rate
                    // stays even when painting is slow.
                    nextFrameTime += 800L;
                    break;
                }

                // The dynamic part below is painted on every pass, whether a key or the timer
                // caused it.
                needsRedraw = false;
                if (menuState == 1) {
                    if (focusIndex < 4) {
                        // Focus 0 to 3 marks a row with two sprites at segment pairs focus * 2 and
                        // focus * 2 + 1. For example, focus 2 uses segments 4 and 5.
                        g.setClip(originX + segmentX[focusIndex * 2], originY + segmentY[focusIndex * 2], clipWidths[3], clipHeights[3]);
                        g.drawImage(images[46], originX + segmentX[focusIndex * 2] - anchorOffsetX[3], originY + segmentY[focusIndex * 2] - anchorOffsetY[3], 20);
                        g.setClip(originX + segmentX[focusIndex * 2 + 1], originY + segmentY[focusIndex * 2 + 1], clipWidths[4], clipHeights[4]);
                        g.drawImage(images[46], originX + segmentX[focusIndex * 2 + 1] - anchorOffsetX[4], originY + segmentY[focusIndex * 2 + 1] - anchorOffsetY[4], 20);
                    } else if (focusIndex == 4) {
                        g.setClip(originX + clipXs[2], originY + clipYs[2], clipWidths[2], clipHeights[2]);
                        g.drawImage(images[46], originX + clipXs[2] - anchorOffsetX[2], originY + clipYs[2] - anchorOffsetY[2], 20);
                    } else if (focusIndex == 5) {
                        g.setClip(originX + clipXs[1], originY + clipYs[1], clipWidths[1], clipHeights[1]);
                        g.drawImage(images[46], originX + clipXs[1] - anchorOffsetX[1], originY + clipYs[1] - anchorOffsetY[1], 20);
                    }

                    // For each of the three values, the stock in leftValues is drawn first. Then
                    // the colour is chosen, so only the required amount turns msgTypeEnemy when
                    // stock falls short.
                    costIndex = 0;
                    while (costIndex <= 2) {
                        message = Integer.toString(leftValues[costIndex]);
                        textX = originX + labelXs[(costIndex + 4)];
                        textY = originY + labelYs[4];
                        textLength = message.length();
                        drawLabel(g);
                        if (leftValues[costIndex] < targets[costIndex]) {
                            currentColor = msgTypeEnemy;
                        } else {
                            currentColor = enemySoundId;
                        }
                        message = Integer.toString(targets[costIndex]);
                        textX = originX + labelXs[(costIndex + 4)];
                        textY = originY + labelYs[8];
                        textLength = message.length();
                        drawLabel(g);
                        currentColor = enemySoundId;
                        ++costIndex;
                    }
                    // Rebuilt on every pass from the map cell in the same column that placement
                    // uses.
                    message = "Base - \'"
                            + baseNames[baseIndex
                            [floorMap[cursorRow2]
                            [cursorCol + cursorOffset - 1] * -1]]
                            + "\'";
                    textX = originX + textXs[20];
                    textY = originY + textYs[20];
                    textLength = message.length();
                    currentColor = enemySoundId;
                    drawLabel(g);
                } else if (menuState == 2) {
                    // Turns the edit code into a caption: 11 to 15 map to levelNames[0..4], 31 to
                    // 36 map to optionNames[0..5], and 0 maps to statusNames[0].
                    if (buildingOutputs[currentUnit] == 11) {
                        message = levelNames[0];
                    } else if (buildingOutputs[currentUnit] == 12) {
                        message = levelNames[1];
                    } else if (buildingOutputs[currentUnit] == 13) {
                        message = levelNames[2];
                    } else if (buildingOutputs[currentUnit] == 14) {
                        message = levelNames[3];
                    } else if (buildingOutputs[currentUnit] == 15) {
                        message = levelNames[4];
                    } else if (buildingOutputs[currentUnit] == 31) {
                        message = optionNames[0];
                    } else if (buildingOutputs[currentUnit] == 32) {
                        message = optionNames[1];
                    } else if (buildingOutputs[currentUnit] == 33) {
                        message = optionNames[2];
                    } else if (buildingOutputs[currentUnit] == 34) {
                        message = optionNames[3];
                    } else if (buildingOutputs[currentUnit] == 35) {
                        message = optionNames[4];
                    } else if (buildingOutputs[currentUnit] == 36) {
                        message = optionNames[5];
                    } else if (buildingOutputs[currentUnit] == 0) {
                        message = statusNames[0];
                    } else if (buildingOutputs[currentUnit] == 50 && moveOffset[currentUnit] >= 0) {
                        // Distance shown as tenths. For example, 23 gives "2.3 KM" with
                        // statusNames[2], and the side is set to 0.
                        message = Integer.toString(moveOffset[currentUnit] / 10)
                                + "." + Integer.toString(moveOffset[currentUnit] % 10)
                                + " " + "KM";
                        message = statusNames[2] + " " + message;
                        unitSide[currentUnit] = 0;
                    } else if (buildingOutputs[currentUnit] == 50 && moveOffset[currentUnit] < 0) {
                        // For negative offsets, division and remainder both keep the sign, so each
                        // is negated. For example, -17 gives 1 and 7, shown as "1.7 KM" with
                        // statusNames[1], and the side is set to 1.
                        message = Integer.toString(moveOffset[currentUnit] / 10 * -1)
                                + "." + Integer.toString(moveOffset[currentUnit] % 10 * -1)
                                + " " + "KM";
                        message = statusNames[1] + " " + message;
                        unitSide[currentUnit] = 1;
                    }
                    if (anyPlaced) {
                        currentColor = fallbackSkin;
                    } else {
                        currentColor = enemySoundId;
                    }
                    textX = originX + textXs[0];
                    textY = originY + textYs[0];
                    textLength = message.length();
                    drawLabel(g);
                    // While a field is edited, two arrow sprites bracket the value line, or the
                    // side line for focus 5. Focus 4 has no value to step, so it gets no arrows.
                    if (anyPlaced && focusIndex != 4) {
                        chunkType = clipXs[3];
                        if (focusIndex != 5) {
                            bestIndex = (short) (textYs[0] + 1);
                        } else {
                            bestIndex = (short) (textYs[5] + 1);
                        }

                        g.setClip(originX + chunkType, originY + bestIndex, clipWidths[3], clipHeights[3]);
                        g.drawImage(images[46], originX + chunkType - anchorOffsetX[3], originY + bestIndex - anchorOffsetY[3], 20);
                        // The right arrow mirrors the left one. It is measured from x 176 on wider
                        // canvases and from boardWidth otherwise, moved in a further 4 px on 130
                        // px canvases and 6 px on 132 px canvases.
                        if (canvasWidth > 176) {
                            g.setClip(originX + 176 - chunkType - 2, originY + bestIndex, clipWidths[4], clipHeights[4]);
                            g.drawImage(images[46], originX + 176 - chunkType - 2 - anchorOffsetX[4], originY + bestIndex - anchorOffsetY[4], 20);
                        } else if (canvasWidth == 130) {
                            g.setClip(originX + boardWidth - chunkType - 2 - 4, originY + bestIndex, clipWidths[4], clipHeights[4]);
                            g.drawImage(images[46], originX + boardWidth - chunkType - 2 - anchorOffsetX[4] - 4, originY + bestIndex - anchorOffsetY[4], 20);
                        } else if (canvasWidth == 132) {
                            g.setClip(originX + boardWidth - chunkType - 2 - 6, originY + bestIndex, clipWidths[4], clipHeights[4]);
                            g.drawImage(images[46], originX + boardWidth - chunkType - 2 - anchorOffsetX[4] - 6, originY + bestIndex - anchorOffsetY[4], 20);
                        } else {
                            g.setClip(originX + boardWidth - chunkType - 2, originY + bestIndex, clipWidths[4], clipHeights[4]);
                            g.drawImage(images[46], originX + boardWidth - chunkType - 2 - anchorOffsetX[4], originY + bestIndex - anchorOffsetY[4], 20);
                        }
                    }

                    loopIndex = 1;
                    // The five field captions are drawn with the focused one highlighted. Caption
                    // 5 gets East or West appended from unitSide.
                    while (loopIndex
                            <= 5) {
                        if (focusIndex == loopIndex) {
                            currentColor = fallbackSkin;
                        } else {
                            currentColor = enemySoundId;
                        }
                        message = menuLabels2[loopIndex];
                        if (loopIndex == 5) {
                            if (unitSide[currentUnit] == 0) {
                                message += "East";
                            } else if (unitSide[currentUnit] == 1) {
                                message += "West";
                            }
                        }
                        textX = originX + textXs[loopIndex];
                        textY = originY + textYs[loopIndex];
                        textLength = message.length();
                        drawLabel(g);
                        currentColor = enemySoundId;
                        ++loopIndex;
                    }
                    // The two exit buttons are drawn plainly. The focused one, 7 or 6, is drawn
                    // again from another cell of the sheet.
                    g.setClip(originX + textXs[10], originY + textYs[10], textXs[9], textYs[9]);
                    g.drawImage(images[46], originX + textXs[10] - textXs[8], originY + textYs[10] - textYs[8], 20);
                    g.setClip(originX + textXs[15], originY + textYs[15], textXs[14], textYs[14]);
                    g.drawImage(images[46], originX + textXs[15] - textXs[13], originY + textYs[15] - textYs[13], 20);
                    if (focusIndex == 7) {
                        g.setClip(originX + textXs[10], originY + textYs[10], textXs[7], textYs[7]);
                        g.drawImage(images[46], originX + textXs[10] - textXs[6], originY + textYs[10] - textYs[6], 20);
                    } else if (focusIndex == 6) {
                        g.setClip(originX + textXs[15], originY + textYs[15], textXs[12], textYs[12]);
                        g.drawImage(images[46], originX + textXs[15] - textXs[11], originY + textYs[15] - textYs[11], 20);
                    }
                }

                // Total height of the three stacked robot parts for this frame
                bestIndex = 0;
                sectionIndex = 0;
                while (sectionIndex < 3) {
                    if (sectionIndex == 0) {
                        loopIndex = variants[currentUnit];
                    } else if (sectionIndex == 1) {
                        // For example, with labels[2].length 3 and labels[1].length 4, level 1
                        // reads row 4 and class 2 reads row 9.
                        loopIndex = levelSelections[currentUnit]
                                + labels[2].length;
                    } else if (sectionIndex == 2) {
                        loopIndex = unitClass[currentUnit]
                                + labels[2].length
                                + labels[1].length;
                    }
                    bestIndex += rowHeights[loopIndex][animFrame - 1];
                    ++sectionIndex;
                }
                anchorX = originX + 45;
                // Half the total height is added so the stacked parts are centred vertically
                // around y 73.
                anchorY = originY + 73 + bestIndex / 2;

                loopIndex = 0;
                while (loopIndex < 3) {
                    targets[loopIndex] = 0;
                    ++loopIndex;
                }

                // Parts are drawn bottom up: variant, then level, then class. Each is placed at
                // anchorY, and anchorY is then raised by that part's height.
                chunkType = 0;
                while (chunkType < labels.length) {
                    if (chunkType == 0) {
                        loopIndex = variants[currentUnit];
                        cellIndex = variants[currentUnit];
                    } else if (chunkType == 1) {
                        loopIndex = levelSelections[currentUnit]
                                + labels[2].length;
                        cellIndex = levelSelections[currentUnit];
                    } else if (chunkType == 2) {
                        loopIndex = unitClass[currentUnit]
                                + labels[2].length
                                + labels[1].length;
                        cellIndex = unitClass[currentUnit];
                    }
                    // With variant 2 the base part loops over 2 frames; otherwise it loops over 4.
                    // The other parts use all 8. For example, frame 7 gives phase 0, 2 or 6.
                    if (chunkType == 0) {
                        if (variants[currentUnit] == 2) {
                            phase = (byte) ((animFrame - 1) % 2);
                        } else {
                            phase = (byte) ((animFrame - 1) % 4);
                        }
                    } else {
                        phase = (byte) (animFrame - 1);
                    }
                    // The clip is one frame wide, taken from neighbouring clipX edges and the full
                    // sheet height. The sheet is shifted so the chosen frame lands inside the
                    // clip.
                    g.setClip(anchorX - (drawX[loopIndex][phase] - clipX[loopIndex][phase]), anchorY - clipY[loopIndex][phase], clipX[loopIndex][phase + 1] - clipX[loopIndex][phase], images[31 + loopIndex].getHeight());
                    g.drawImage(images[(31 + loopIndex)], anchorX - drawX[loopIndex][phase], anchorY - clipY[loopIndex][phase], 20);
                    anchorY -= rowHeights[loopIndex][phase];
                    // The clip is reset to the board so the text that follows is not cut to the
                    // sprite frame.
                    g.setClip(originX, originY, boardWidth - 1, boardHeight - 1);
                    if (menuState == 1) {
                        // Part order is the reverse of focus order: variant matches focus 3, level
                        // focus 2 and class focus 1.
                        if (3 - chunkType == focusIndex) {
                            currentColor = fallbackSkin;
                        } else {
                            currentColor = enemySoundId;
                        }
                        message = labels[2 - chunkType][cellIndex];
                        textX = originX + labelXs[chunkType];
                        textY = originY + labelYs[2 - chunkType];
                        textLength = message.length();
                        drawLabel(g);
                        costIndex = 0;
                        while (costIndex < 3) {
                            // Costs are read at cellIndex * 3 + costIndex. For example, variant 1
                            // reads costTable[2][3..5], and each cost is added to targets.
                            message = Integer.toString(costTable[2 - chunkType][cellIndex * 3 + costIndex]);
                            textX = originX + labelXs[(costIndex + 4)];
                            textY = originY + labelYs[2 - chunkType + 5];
                            drawLabel(g);
                            targets[costIndex] += costTable[2 - chunkType][cellIndex * 3 + costIndex];
                            ++costIndex;
                        }
                        // Checked after each part, but the check after the third part decides,
                        // because by then targets holds the full total.
                        if (leftValues[0] >= targets[0] && leftValues[1] >= targets[1] && leftValues[2] >= targets[2]) {
                            affordable = true;
                        } else {
                            affordable = false;
                        }
                    }
                    currentColor = enemySoundId;
                    ++chunkType;
                }
                if (focusIndex == 0) {
                    currentColor = fallbackSkin;
                } else {
                    currentColor = enemySoundId;
                }
                message = robotNames[nameIndexes[currentUnit]];
                textX = originX + labelXs[3];
                textY = originY + labelYs[3];
                textLength = message.length();
                drawLabel(g);
                currentColor = enemySoundId;

                // Health bar height and its colour band
                chunkType = clipHeights[5] * unitHealth[currentUnit] / maxValues[currentUnit];
                if (chunkType > clipHeights[5] / 4 * 3) {
                    loopIndex = 0;
                } else if (chunkType > clipHeights[5] / 4 * 2) {
                    loopIndex = 1;
                } else if (chunkType > clipHeights[5] / 4) {
                    loopIndex = 2;
                } else {
                    loopIndex = 3;
                }

                // The clip grows upward from clipYs[5], so the bar fills from the bottom.
                // barXs[band] picks the sheet column for the bar's colour.
                g.setClip(originX + clipXs[5], originY + clipYs[5] - chunkType, clipWidths[5], chunkType);
                g.drawImage(images[46], (originX + clipXs[5] - barXs[loopIndex]), (originY + clipYs[5] - anchorOffsetY[5]), 20);

                g.setClip(originX, originY, boardWidth - 1, boardHeight - 1);

                chunkType = 0;
                // Level penalty for the first gauge: 0 for levels 0 and 1, 1 for level 2, 2 for
                // level 3.
                if (levelSelections[currentUnit] == 3) {
                    chunkType = 2;
                } else if (levelSelections[currentUnit] == 2) {
                    chunkType = 1;
                }
                // For example, variant 2 at level 3 gives 5 + 2 - 2 = 5, and class 1 gives a third
                // gauge of 4.
                levels[0] = (byte) (5 + variants[currentUnit] - chunkType);
                levels[1] = (byte) ((variants[currentUnit] + 1) * 2);
                levels[2] = (byte) ((unitClass[currentUnit] + 1) * 2);
                levels[3] = (byte) (levelSelections[currentUnit] * 2 + 1);
                // For example, a delay of 10 gives 8 - 3 = 5.
                levels[4] = (byte) (8 - (rethinkDelays[levelSelections[currentUnit]] - 1) / 3);
                loopIndex = valueTable[0][unitClass[currentUnit]] + valueTable[1][levelSelections[currentUnit]] + valueTable[2][variants[currentUnit]];
                // The sum of the three valueTable entries is scaled to eight steps. For example,
                // 50 gives 400 / 99 = 4, minus 1, which is 3.
                levels[5] = (byte) ((loopIndex * 8 / 99) - 1);

                loopIndex = 0;
                // Six gauges of eight segments each. A negative value lights none.
                while (loopIndex <= 5) {
                    chunkType = 0;
                    while (chunkType < 8) {
                        if (levels[loopIndex] >= chunkType) {
                            g.setColor(3521536);
                        } else {
                            g.setColor(1853696);
                        }
                        g.drawRect((originX + gaugeX[chunkType]), (originY + gaugeY[loopIndex]), 4, 2);
                        ++chunkType;
                    }
                    ++loopIndex;
                }
                // Only the board rectangle of the off-screen buffer is copied to the display, once
                // per pass, after all drawing.
                flushGraphics(originX, originY, boardWidth, boardHeight);
            }
        } catch (Exception exception) {
            return;
        }
    }
}
