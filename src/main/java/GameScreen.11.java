import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    boolean paused = false;
    int frameTick = 0;
    boolean autoFire = false;
    boolean downHeld = false;
    boolean boostMode = false;
    boolean downPressed = false;
    boolean autoRepair = false;
    static SoundPlayer clickSound;
    static SoundPlayer backgrounds;
    static SoundPlayer engineSound;
    static SoundPlayer doorSound;

    byte[] budget = {44, 22, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] enemyRobotCounts = {64, 32, 11, 0, 0, 0, 0, 0, 0, 0};
    boolean gameOver = false;
    boolean hasPowerA = false;
    boolean attacking = false;
    boolean done = false;
    short clipX2, clipWidth;
    int curX, curY;
    short levelWidth = 610;
    static short mapRows = 9;
    /**
     * mapHeight copies mapRows once at class load; later changes to mapRows do not reach it.
     */
    static short mapHeight = (short) mapRows;
    int bottomY;
    short playerCol = 11;
    static short mapWidth = 17;
    short mapOriginX = -4;
    byte[][] itemMap, tileMap;
    int[][] colorMap;
    int bufferCols;
    int cameraY;
    /**
     * Holds 127 slots. Frame values plus 76 index into it, so frame values must stay below 51.
     */
    Image[] images = new Image[0x7f];
    /**
     * The fixed seed makes damage rolls repeat in the same order every run.
     */
    Random random = new Random(123456L);
    int frameCounter = 0;
    byte facing2 = 1;
    short threshold = 40;
    int timer = 0;
    byte blockedBuildingId;
    byte currentUnit, animFrame;
    short[] unitX;
    byte[] unitY;
    byte[] actionState;
    byte[] direction2;
    byte[] pathLength;
    byte[] pathIndex;
    byte[] offsets2;
    byte[] spriteRange;
    byte[] spriteCooldown;
    int[] reloadTimer;
    short[] spriteYs;
    byte[] spriteVx;
    short[] spriteVy;
    byte[] spriteW2;
    byte[] spriteDirection;
    byte[] spriteFrameSet;
    byte[] cycleState;
    byte[] unitState;
    byte[] unitKind;
    byte[] bombTimer;
    byte[] choiceIndex;
    byte[] pathX;
    final String[] difficulties;
    int lastMapCell, newValue;
    byte[] keyBuffer;
    byte flashTimer, enemyHitFlag, explosionIndex, explosionSlot, explosionPhase;
    boolean canFire;
    final byte[] damageBase;
    final byte[] damageRange;
    final byte[] attackCooldown;
    final byte[] fontSpacings, fontBases, colorR, colorG, colorB, soundIds;
    final byte[] maxState;
    final byte[] maxSteps;
    final byte[] fireThreshold;
    final byte[] hitRange;
    byte[] explosionFrames;
    boolean dirty2;
    static boolean effectsEnabled = true;
    final byte[] cellSpanX;
    final byte[] cellSpanY;
    final byte[][] frameLeft;
    final byte[][] frameRight;
    final byte[][] frameUp;
    final byte[][] frameDown;
    byte[][] currentFrame;
    final short[] enemyCol;
    final byte[] enemyRow;
    final short[] buildingMaxHp;
    final byte[] buildingSize;
    final short[] buildingHealth;
    final byte[] baseIndex;
    boolean canMove;
    short charIndex;
    int loopIndex, colLoop, rowLoop;
    short days, kindValue, col, enemyIndex, tileValue;
    byte bestIndex, aiStep;
    byte colorNormal;
    byte colorWarn;
    String message;
    int msgX, msgY, msgLeft, msgStart, textLength, anchorX, anchorY;
    byte currentColor;
    boolean msgWrap, msgPaused;
    byte fontSize;
    boolean effectRequested, inUpdate;

    /**
     * Advances currentUnit's shot by one frame. spriteRange is the shot's age: 0 is idle, 1 to 49
     * is in flight, and 50 marks a destroyed unit. Each call that does not return adds one.
     * spriteYs and spriteVx hold the shot's column and row. After a hit, spriteVy and spriteW2
     * hold the hit cell and spriteFrameSet is 12.
     */
    final void updateUnits() {
        canMove = false;
        if (spriteRange[currentUnit] > 0 && spriteRange[currentUnit] < 50) {
            curX = spriteYs[currentUnit];
            curY = spriteVx[currentUnit];
            canFire = true;
            // canMove tells whether the shot is on screen. Its column minus playerCol must lie in
            // 0 to 19, because mapWidth 17 minus mapOriginX -4 minus 1 gives 20 columns. canMove
            // also gates sounds and the packed colorMap writes.
            if (curX - playerCol + 1 > 0 && curX - playerCol < mapWidth - mapOriginX - 1) {
                canMove = true;
            }
            // The firing unit must also be near the view. With mapOriginX at -4, this keeps
            // canMove only for unitX - playerCol from -8 to 19.
            if (unitX[currentUnit] - playerCol - mapOriginX + 5 <= 0 || unitX[currentUnit] - playerCol >= mapWidth - mapOriginX - 1) {
                canMove = false;
            }
            if (spriteRange[currentUnit] == 1) {
                // Reload is set on the first frame. updateCurrentUnit cannot start another shot
                // until frameTick passes this value.
                reloadTimer[currentUnit] = frameTick + attackCooldown[unitKind[currentUnit]];
                spriteFrameSet[currentUnit] = 11;
                if (canMove && effectsEnabled) {
                    if (unitKind[currentUnit] == 0) {
                        // Kind 2 makes no launch sound; engineSound plays for it on impact
                        // instead.
                        clickSound.play();
                    } else if (unitKind[currentUnit] == 1) {
                        backgrounds.play();
                    } else if (unitKind[currentUnit] != 2 && unitKind[currentUnit] == 3) {
                        engineSound.play();
                    }
                }
            }
            animFrame = spriteDirection[currentUnit];
            days = 1;
            // Each call scans cells 1 to maxSteps away from the shot. animFrame 3 and 7 move along
            // columns (plus and minus), and 1 and 5 move along rows. col takes the per-kind base
            // value for that direction.
            while (days <= maxSteps[unitKind[currentUnit]]) {
                try {
                    if (animFrame == 3) {
                        rowLoop = curY;
                        colLoop = curX + days - playerCol;
                        col = (short) fontBases[unitKind[currentUnit]];
                    } else if (animFrame == 7) {
                        rowLoop = curY;
                        colLoop = curX - days - playerCol;
                        col = (short) colorG[unitKind[currentUnit]];
                    } else if (animFrame == 1) {
                        rowLoop = curY + days;
                        colLoop = curX - playerCol;
                        col = (short) fontSpacings[unitKind[currentUnit]];
                    } else if (animFrame == 5) {
                        rowLoop = curY - days;
                        colLoop = curX - playerCol;
                        col = (short) colorR[unitKind[currentUnit]];
                    }
                    if (colLoop < 0 || colLoop >= mapWidth - mapOriginX - 1) {
                        if (unitKind[currentUnit] != 2) {
                            canMove = false;
                        }
                    }
                    // Leaving the rows ages the shot and stops the scan, and past age 15 the shot
                    // goes idle. Kind 2 shots are exempt and keep going.
                    if (rowLoop < 0 || rowLoop >= (int) mapHeight) {
                        if (unitKind[currentUnit] != 2) {
                            spriteRange[currentUnit]++;
                            if (spriteRange[currentUnit] > 15) {
                                spriteRange[currentUnit] = 0;
                            }
                            return;
                        }
                    }
                    if (rowLoop >= 0 && rowLoop < (int) mapHeight) {
                        // colorMap columns are relative to playerCol, while tileMap and itemMap
                        // columns are absolute. That is why + playerCol is added here and -
                        // playerCol is taken when colorMap is written. Rows are shared by all
                        // three maps.
                        tileValue = (short) tileMap[rowLoop][colLoop + playerCol];
                        bestIndex = tileMap[rowLoop][colLoop + playerCol];
                    }
                } catch (Exception e) {
                }
                try {
                    // maxState caps a shot's age; reaching it returns the unit to idle.
                    if (spriteRange[currentUnit] >= maxState[unitKind[currentUnit]]) {
                        spriteRange[currentUnit] = 0;
                        return;
                    }
                    // canFire allows one stamp per call for kinds 0 and 3. Kind 1 may stamp every
                    // scanned cell while its age is within fireThreshold.
                    if (spriteRange[currentUnit] <= fireThreshold[unitKind[currentUnit]] && canFire == true) {
                        if (unitKind[currentUnit] == 0) {
                            if (images[62] != null && canMove) {
                                lastMapCell = colorMap[(int) unitY[currentUnit]][unitX[currentUnit] - playerCol];
                                // The stamp advances with age: col 20 at age 3 gives 22.
                                newValue = col + spriteRange[currentUnit] - 1;
                                packValue();
                                colorMap[(int) unitY[currentUnit]][unitX[currentUnit] - playerCol] = newValue;
                            }
                            canFire = false;
                        } else if (unitKind[currentUnit] == 1) {
                            if (canMove) {
                                if (tileMap[rowLoop][colLoop + playerCol] < 6) {
                                    lastMapCell = colorMap[rowLoop][colLoop];
                                    newValue = col;
                                    packValue();
                                    colorMap[rowLoop][colLoop] = newValue;
                                }
                            }
                        } else if (unitKind[currentUnit] == 3 && spriteFrameSet[currentUnit] != 12) {
                            if (images[61] != null && canMove) {
                                lastMapCell = colorMap[(int) unitY[currentUnit]][unitX[currentUnit] - playerCol];
                                newValue = col + spriteRange[currentUnit] - 1;
                                packValue();
                                colorMap[(int) unitY[currentUnit]][unitX[currentUnit] - playerCol] = newValue;
                                if (spriteRange[currentUnit] == 1) {
                                    cycleState[currentUnit]++;
                                }
                            }
                            canFire = false;
                        } else if (unitKind[currentUnit] == 2 && days == 1) {
                            if (rowLoop >= 0 && rowLoop < mapHeight) {
                                if (tileMap[rowLoop][colLoop + playerCol] < 45 || tileMap[rowLoop][colLoop + playerCol] > 75) {
                                    if (spriteFrameSet[currentUnit] != 12 && canMove) {
                                        if (rowLoop >= 0 && rowLoop < mapHeight) {
                                            lastMapCell = colorMap[rowLoop][colLoop];
                                            newValue = col;
                                            packValue();
                                            colorMap[rowLoop][colLoop] = newValue;
                                        }
                                    }
                                }
                            }
                            if (animFrame == 3) {
                                // The column stays at least 15 from either level edge, 15 to 595
                                // with levelWidth 610.
                                if (spriteYs[currentUnit] < levelWidth - 15) {
                                    spriteYs[currentUnit]++;
                                }
                                if (images[66] != null && canMove) {
                                    charIndex = 1;
                                    while (charIndex <= 4) {
                                        if ((spriteFrameSet[currentUnit] != 12) || (spriteFrameSet[currentUnit] == 12 && spriteVy[currentUnit] >= (colLoop + playerCol - charIndex))) {
                                            // The trail grows with age: at age 3 only the two
                                            // nearest cells behind are painted. After a hit, only
                                            // cells up to the hit column are painted.
                                            if (spriteRange[currentUnit] > charIndex) {
                                                lastMapCell = colorMap[rowLoop][colLoop - charIndex];
                                                // explosionFrames holds four entries per direction:
                                                // 0 to 3 for animFrame 3, 4 to 7 for 7, 8 to 11 for
                                                // 1, and 12 to 15 for 5.
                                                newValue = 56 + explosionFrames[charIndex - 1];
                                                packValue();
                                                colorMap[rowLoop][colLoop - charIndex] = newValue;
                                            }
                                        }
                                        charIndex++;
                                    }
                                }
                            } else if (animFrame == 7) {
                                if (spriteYs[currentUnit] > 15) {
                                    spriteYs[currentUnit]--;
                                }
                                if (images[66] != null && canMove) {
                                    charIndex = 1;
                                    while (charIndex <= 4) {
                                        if ((spriteFrameSet[currentUnit] != 12) || (spriteFrameSet[currentUnit] == 12 && spriteVy[currentUnit] <= (colLoop + playerCol + charIndex))) {
                                            if (spriteRange[currentUnit] > charIndex) {
                                                lastMapCell = colorMap[rowLoop][colLoop + charIndex];
                                                newValue = 56 + explosionFrames[charIndex + 3];
                                                packValue();
                                                colorMap[rowLoop][colLoop + charIndex] = newValue;
                                            }
                                        }
                                        charIndex++;
                                    }
                                }
                            } else if (animFrame == 1) {
                                spriteVx[currentUnit]++;
                                if (images[66] != null && canMove) {
                                    charIndex = 1;
                                    while (charIndex <= 4) {
                                        if ((spriteFrameSet[currentUnit] != 12) || (spriteFrameSet[currentUnit] == 12 && spriteW2[currentUnit] >= (rowLoop - charIndex))) {
                                            if (spriteRange[currentUnit] > charIndex) {
                                                if ((rowLoop - charIndex) < mapHeight) {
                                                    lastMapCell = colorMap[rowLoop - charIndex][colLoop];
                                                    newValue = 56 + explosionFrames[charIndex + 7];
                                                    packValue();
                                                    colorMap[rowLoop - charIndex][colLoop] = newValue;
                                                }
                                            }
                                        }
                                        charIndex++;
                                    }
                                }
                            } else if (animFrame == 5) {
                                spriteVx[currentUnit]--;
                                if (images[66] != null && canMove) {
                                    charIndex = 1;
                                    while (charIndex <= 4) {
                                        if ((spriteFrameSet[currentUnit] != 12) || (spriteFrameSet[currentUnit] == 12 && spriteW2[currentUnit] <= (rowLoop + charIndex))) {
                                            if (spriteRange[currentUnit] > charIndex) {
                                                if ((rowLoop + charIndex) >= 0) {
                                                    lastMapCell = colorMap[rowLoop + charIndex][colLoop];
                                                    newValue = 56 + explosionFrames[charIndex + 11];
                                                    packValue();
                                                    colorMap[rowLoop + charIndex][colLoop] = newValue;
                                                }
                                            }
                                        }
                                        charIndex++;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // Because && binds tighter than ||, a shot already in hit state 12 passes
                    // whatever the tile is. A fresh hit needs a tile from 4 to 74, not 75, and not
                    // the shooter's own unit tile (currentUnit + 45). It also needs an age above
                    // soundIds for its kind, a minimum age before hits count.
                    if ((tileValue > 3) && tileValue <= 74 && (tileValue != (currentUnit + 45)) && tileValue != 75 && (spriteRange[currentUnit] > soundIds[unitKind[currentUnit]])
                            || spriteFrameSet[currentUnit] == 12) {
                        // First contact: remember the hit cell and apply the hit
                        if ((spriteFrameSet[currentUnit] != 12)) {
                            spriteVy[currentUnit] = (short) (colLoop + playerCol);
                            spriteW2[currentUnit] = (byte) rowLoop;
                            // The age at impact is kept so the impact frames count from zero.
                            spriteCooldown[currentUnit] = spriteRange[currentUnit];
                            spriteFrameSet[currentUnit] = 12;
                            if (canMove && unitKind[currentUnit] == 2) {
                                engineSound.play();
                            }
                            if (rowLoop >= 0 && rowLoop < (int) mapHeight) {
                                // hitTarget reads tileValue, bestIndex and the hit cell from
                                // spriteW2 and spriteVy, so all of these are set before the call.
                                tileValue = (short) tileMap[(int) spriteW2[currentUnit]][(int) spriteVy[currentUnit]];
                                bestIndex = itemMap[(int) spriteW2[currentUnit]][(int) spriteVy[currentUnit]];
                                hitTarget();
                            }
                        }
                        // The impact shows for hitRange frames. A hit at age 5 with hitRange 4
                        // draws colorB + 0 to 3 at ages 5 to 8, and the shot resets at age 9. The
                        // break ends this call's scan, so spriteRange still advances below.
                        if (spriteRange[currentUnit] < (hitRange[unitKind[currentUnit]] + spriteCooldown[currentUnit])) {
                            if (((int) spriteVy[currentUnit] - playerCol) > 0 && ((int) spriteVy[currentUnit] - playerCol) < (mapWidth - mapOriginX - 1)
                                    && (int) spriteW2[currentUnit] >= 0 && (int) spriteW2[currentUnit] < mapRows) {
                                colLoop = (int) spriteVy[currentUnit] - playerCol;
                                rowLoop = (int) spriteW2[currentUnit];
                                lastMapCell = colorMap[rowLoop][colLoop];
                                newValue = colorB[unitKind[currentUnit]] + spriteRange[currentUnit] - spriteCooldown[currentUnit];
                                packValue();
                                colorMap[rowLoop][colLoop] = newValue;
                            }
                            break;
                        } else {
                            spriteRange[currentUnit] = 0;
                            spriteFrameSet[currentUnit] = 0;
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                days++;
            }
            spriteRange[currentUnit]++;
        }
    }

    // Tile values from 45 up are units, negative item values are buildings.
    final void hitTarget() {
        try {
            if (tileValue >= 45) {
                enemyIndex = (short) ((byte) (tileValue - 45));
                // Unit indexes below 15 belong to the player and 15 and up to the enemy. This
                // picks the flash flag and, on destruction, the counter and the message.
                if (enemyIndex < 15) {
                    flashTimer = 1;
                } else if (enemyIndex >= 15) {
                    enemyHitFlag = 2;
                }
                // The hit unit is turned to face opposite the shot: (dir + 4) % 8 maps 3 to 7 and
                // 1 to 5.
                pathX[enemyIndex] = (byte) ((spriteDirection[currentUnit] + 4) % 8);
                if (bombTimer[enemyIndex] > 0) {
                    // Damage is damageBase plus 0 to damageRange - 1. The mask gives 0 to 127
                    // before the modulo, so base 10 with range 5 deals 10 to 14. damageRange
                    // entries must be nonzero, or the catch below skips the hit.
                    bombTimer[enemyIndex] -= (damageBase[unitKind[currentUnit]] + (random.nextInt() & 0x7f) % damageRange[unitKind[currentUnit]]);
                    if (bombTimer[enemyIndex] <= 0) {
                        bombTimer[enemyIndex] = 0;
                        // Losing the selected unit releases the selection the same way
                        // updateCurrentUnit does for downHeld, with 30 as the no-selection slot.
                        if (enemyIndex == blockedBuildingId) {
                            blockedBuildingId = 30;
                            facing2 = 1;
                            threshold += 12;
                        }
                        // Age 50 keeps updateUnits from running a shot for this unit.
                        spriteRange[enemyIndex] = 50;
                        if (enemyIndex < 15) {
                            // budget[7] and enemyRobotCounts[7] count the surviving robots of each
                            // side.
                            budget[7]--;
                        } else if (enemyIndex >= 15) {
                            enemyRobotCounts[7]--;
                        }
                        if (enemyIndex < 15) {
                            message = new StringBuffer().append("Your robot ").append(difficulties[choiceIndex[enemyIndex]]).append(" is destroyed").toString();
                            currentColor = colorWarn;
                        } else {
                            message = "Enemy's robot is destroyed";
                            currentColor = colorNormal;
                        }
                        fontSize = 1;
                        msgX = clipX2 + 4 + clipWidth - 128;
                        msgY = clipX2 + clipWidth - 4;
                        msgLeft = bottomY - 11;
                        msgStart = 0;
                        textLength = message.length();
                        msgWrap = false;
                        anchorX = 2;
                        anchorY = 1;
                        msgPaused = false;
                        showMessage();
                        dirty2 = true;
                    }
                }
            } else if (bestIndex >= 0) {
                if (bestIndex == 108 || bestIndex == 109 || bestIndex == 110) {
                    itemMap[(int) spriteW2[currentUnit]][(int) spriteVy[currentUnit]] = 111;
                    tileMap[(int) spriteW2[currentUnit]][(int) spriteVy[currentUnit]] = 0;
                }
            } else {
                // Buildings take only damageBase, with no random part.
                buildingHealth[(int) (bestIndex * -1)] -= damageBase[unitKind[currentUnit]];
                if (buildingHealth[(int) (bestIndex * -1)] <= 0) {
                    enemyIndex = (short) (bestIndex * -1);
                    if (enemyCol[enemyIndex] > 0) {
                        // The building's kind is its anchor item minus 76, 0 to 3. It chooses the
                        // frame set and the span below.
                        kindValue = (short) (itemMap[enemyRow[enemyIndex]][enemyCol[enemyIndex]] - 76);
                        // applyTileEvent runs with currentUnit set to the spare slot 30. loopIndex
                        // holds the shooter and must be restored before currentUnit is used again.
                        loopIndex = currentUnit;
                        currentUnit = (byte) 30;
                        if (tileMap[(int) buildingSize[enemyIndex]][(int) buildingMaxHp[enemyIndex]] >= 45
                                && tileMap[(int) buildingSize[enemyIndex]][(int) buildingMaxHp[enemyIndex]] <= 74) {
                            // If a unit stands on the building's linked cell (tile 45 to 74), slot
                            // 30 copies that unit's offsets2. Otherwise it takes the raw tile
                            // value.
                            offsets2[currentUnit] = offsets2[tileMap[(int) buildingSize[enemyIndex]][(int) buildingMaxHp[enemyIndex]] - 45];
                        } else {
                            offsets2[currentUnit] = tileMap[(int) buildingSize[enemyIndex]][(int) buildingMaxHp[enemyIndex]];
                        }
                        effectRequested = true;
                        applyTileEvent();
                        currentUnit = (byte) loopIndex;
                        if (kindValue == 0) {
                            currentFrame = frameLeft;
                        } else if (kindValue == 1) {
                            currentFrame = frameRight;
                        } else if (kindValue == 3) {
                            currentFrame = frameUp;
                        } else if (kindValue == 2) {
                            currentFrame = frameDown;
                        }
                        explosionSlot = (byte) enemyIndex;
                        explosionIndex = (byte) kindValue;
                        explosionPhase = 1;
                        // Kind 0 is two columns wider than cellSpanX says.
                        aiStep = cellSpanX[kindValue];
                        if (kindValue == 0) {
                            aiStep += 2;
                        }
                        // Replace the building's cells with its ruin frame
                        rowLoop = 0;
                        // Cells run upward from the anchor row enemyRow and rightward from
                        // enemyCol. The frame row is flipped, so frame row 0 is the top row. Only
                        // tiles 1 to 44 are replaced, leaving units and empty cells alone. Each
                        // replaced cell becomes tile 6, and its item is the frame value plus 76,
                        // or 0x56 when that image is not loaded, or 0 for an empty frame cell.
                        while (rowLoop < cellSpanY[kindValue]) {
                            colLoop = 0;
                            while (colLoop < aiStep) {
                                if (tileMap[enemyRow[enemyIndex] - rowLoop][enemyCol[enemyIndex] + colLoop] < 45
                                        && tileMap[enemyRow[enemyIndex] - rowLoop][enemyCol[enemyIndex] + colLoop] != 0) {
                                    if (currentFrame[cellSpanY[kindValue] - 1 - rowLoop][colLoop] > 0) {
                                        if (images[currentFrame[cellSpanY[kindValue] - 1 - rowLoop][colLoop] + 76] == null) {
                                            itemMap[enemyRow[enemyIndex] - rowLoop][enemyCol[enemyIndex] + colLoop] = 0x56;
                                        } else {
                                            itemMap[enemyRow[enemyIndex] - rowLoop][enemyCol[enemyIndex] + colLoop] = (byte) (currentFrame[cellSpanY[kindValue] - 1 - rowLoop][colLoop] + 76);
                                        }
                                    } else {
                                        itemMap[enemyRow[enemyIndex] - rowLoop][enemyCol[enemyIndex] + colLoop] = 0;
                                    }
                                    tileMap[enemyRow[enemyIndex] - rowLoop][enemyCol[enemyIndex] + colLoop] = 6;
                                }
                                if (enemyCol[enemyIndex] + colLoop - playerCol > 0
                                        && enemyCol[enemyIndex] + colLoop - playerCol < mapWidth - mapOriginX - 1) {
                                    // Visible columns are repainted with colorB[3] as a whole
                                    // value, without packing.
                                    colorMap[enemyRow[enemyIndex] - rowLoop][enemyCol[enemyIndex] + colLoop - playerCol] = colorB[3];
                                }
                                colLoop++;
                            }
                            rowLoop++;
                        }
                        // The linked cell is cleared: a unit standing there has its offsets2
                        // zeroed, otherwise the tile becomes 0.
                        if (tileMap[(int) buildingSize[enemyIndex]][(int) buildingMaxHp[enemyIndex]] >= 45
                                && tileMap[(int) buildingSize[enemyIndex]][(int) buildingMaxHp[enemyIndex]] <= 74) {
                            offsets2[tileMap[(int) buildingSize[enemyIndex]][(int) buildingMaxHp[enemyIndex]] - 45] = 0;
                        } else {
                            tileMap[(int) buildingSize[enemyIndex]][(int) buildingMaxHp[enemyIndex]] = 0;
                        }
                        itemMap[enemyRow[enemyIndex]][enemyCol[enemyIndex]] = 0;
                        itemMap[(int) buildingSize[enemyIndex]][(int) buildingMaxHp[enemyIndex]] = 0;
                        if (baseIndex[enemyIndex] == 9) {
                            hasPowerA = true;
                        } else if (baseIndex[enemyIndex] == 10) {
                            attacking = true;
                        } else if (baseIndex[enemyIndex] == 8) {
                            done = true;
                        }
                        doorSound.setLoopCount(((byte) 3));
                        doorSound.play();
                        dirty2 = true;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Stores newValue in the first empty byte of lastMapCell.
    final void packValue() {
        try {
            // lastMapCell holds up to four values, one per byte, lowest byte first. A zero byte is
            // a free slot, so 0 cannot be stored. When all four slots are taken the cell keeps its
            // value. For example, 0x00000C05 (5 and 12) with newValue 20 becomes 0x00140C05.
            // keyBuffer must hold at least four bytes.
            keyBuffer[0] = (byte) (lastMapCell & 0xff);
            keyBuffer[1] = (byte) (lastMapCell >> 8 & 0xff);
            keyBuffer[2] = (byte) (lastMapCell >> 16 & 0xff);
            keyBuffer[3] = (byte) (lastMapCell >> 24 & 0xff);
            // When canMove is false, newValue is left unpacked and the caller stores it as the
            // whole cell.
            if (canMove) {
                if (keyBuffer[0] == 0) {
                    keyBuffer[0] = (byte) newValue;
                } else if (keyBuffer[1] == 0) {
                    keyBuffer[1] = (byte) newValue;
                } else if (keyBuffer[2] == 0) {
                    keyBuffer[2] = (byte) newValue;
                } else if (keyBuffer[3] == 0) {
                    keyBuffer[3] = (byte) newValue;
                }
                newValue = (keyBuffer[3] << 24) + (keyBuffer[2] << 16) + (keyBuffer[1] << 8) + keyBuffer[0];
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies input to the selected unit blockedBuildingId, which is 30 when none is selected.
     * downPressed and boostMode only take effect outside shot ages 1 to 6.
     */
    final void updateCurrentUnit() {
        try {
            inUpdate = true;
            if (downPressed
                    && (spriteRange[blockedBuildingId] < 1 || spriteRange[blockedBuildingId] > 6)) {
                actionState[blockedBuildingId] = 7;
            } else if (boostMode
                    && (spriteRange[blockedBuildingId] < 1 || spriteRange[blockedBuildingId] > 6)) {
                actionState[blockedBuildingId] = 3;
            } else if (autoFire) {
                actionState[blockedBuildingId] = 1;
            } else if (downHeld) {
                facing2 = 1;
                threshold += 12;
                unitState[blockedBuildingId] = 1;
                pathIndex[blockedBuildingId] = 0;
                pathLength[blockedBuildingId] = pathIndex[blockedBuildingId];
                blockedBuildingId = 30;
                actionState[blockedBuildingId] = 0;
            }
            // A new shot starts only when the selected unit has none in flight and currentUnit's
            // reload time has passed. It leaves from the unit's cell in its direction2.
            if (autoRepair && spriteRange[blockedBuildingId] == 0 && downPressed == false && boostMode == false
                    && reloadTimer[currentUnit] <= frameTick) {
                spriteRange[blockedBuildingId] = 1;
                spriteDirection[blockedBuildingId] = direction2[blockedBuildingId];
                spriteYs[blockedBuildingId] = unitX[blockedBuildingId];
                spriteVx[blockedBuildingId] = unitY[blockedBuildingId];
            }
        } catch (Exception e) {
            return;
        } finally {
            inUpdate = false;
        }
    }
}
