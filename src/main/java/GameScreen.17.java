import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Game canvas that also saves and restores its settings and game state through RMS record stores.
 * Every load method reads fields in exactly the order its save method writes them, so any change
 * to one side must be made to the other.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    short frameDelay = 100;
    boolean isActive = false;
    int frameTick = 0;
    int cycleInterval = 180;
    int score;
    int cameraX = 0;
    int cameraY2 = 0;
    boolean isPending = false;
    byte masterVolume = 50;
    /**
     * Written and read back as raw bytes, so the arrays in memory must be the same length at load
     * time as they were when saved.
     */
    byte[] budget = {44, 22, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] enemyRobotCounts = {64, 32, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] pendingItems = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    String levelFile;
    byte direction = 1;
    byte facing = 1;
    boolean hasPowerA = false;
    boolean attacking = false;
    boolean done = false;
    int drawX;
    int drawY;
    short tileCol;
    int curX;
    int curY;
    short levelWidth = 610;
    static short mapRows = 9;
    short playerCol = 11;
    short heroY = 11;
    byte facingDir = 0;
    byte[][] itemMap;
    byte[][] tileMap;
    short[] layerLengths;
    /**
     * Holds one level-file row during saving. Its 1007 cells match the 1007 columns cleared per
     * row in loadGame.
     */
    byte[] scratchCells = new byte[1007];
    Image[] images = new Image[127];
    short playerX;
    short cursorY2;
    byte facing2 = 1;
    short threshold = 40;
    byte attackState = 0;
    byte blockedBuildingId;
    short[] unitX;
    byte[] unitY;
    byte[] slotState;
    byte[] slotTimer;
    byte[] moveDelay;
    byte[] slotFlags;
    byte[] costTable;
    byte[] actionState;
    int[] nextActionTick;
    byte[] direction2;
    byte[] directions;
    byte[] pathLength;
    byte[] pathIndex;
    short[][] pathX2;
    byte[][] pathY2;
    byte[] offsets2;
    byte[] savedTile;
    byte[] spriteHealth;
    byte[] spriteRange;
    int[] reloadTimer;
    short[] spriteYs;
    byte[] spriteVx;
    byte[] spriteH;
    byte[] spriteFrameSet;
    byte[] cycleState;
    byte[] spriteDamage;
    int[] spriteWeights;
    byte[] itemTypes;
    byte[] itemState;
    byte[] codes;
    byte[] unitState;
    byte[] itemCount;
    byte[] bufferA;
    byte[] bufferB;
    byte[] unitAction;
    short[] bulletVy;
    byte[] bufferC;
    byte[] bufferD;
    short[] bulletDamage;
    byte[] itemX;
    byte[] bufferE;
    short[] itemKind;
    byte[] bubbleType;
    byte[] bufferF;
    byte[] bubbleY;
    byte[] bombTimer;
    byte[] bubbleFrame;
    byte[] choiceIndex;
    byte[] itemSprites;
    short[] itemScores;
    byte[] pathX;
    byte[] pathY;
    byte explosionIndex;
    byte explosionSlot;
    byte explosionPhase;
    byte menuState;
    byte ambientType;
    static boolean effectsEnabled = true;
    boolean isSkipAllowed;
    boolean animating;
    byte difficulty;
    static final byte[] spriteIconIdx = GameTables.spriteIconIndex;
    final byte[] cellSpanX;
    final byte[] cellSpanY;
    final byte[][][] tileSprites;
    final short[] enemyCol;
    final byte[] enemyRow;
    final short[] buildingMaxHp;
    final byte[] buildingSize;
    final byte[] buildingClass;
    final short[] buildingHealth;
    final byte[] baseSide;
    final byte[] baseIndex;
    ByteArrayOutputStream saveBuffer;
    DataOutputStream saveOutput;
    DataInputStream saveInput;
    DataInputStream levelInput;
    RecordStore recordStore;
    boolean canMove;
    int loopIndex;
    int colIndex;
    int colLoop;
    int rowLoop;
    short days;
    short kindValue;

    /**
     * Stores settings as record 1 of "RobotSaveSettings". The order of the writes must match the
     * reads in loadSettings. Any exception is caught and ignored.
     */
    public final void saveSettings() {
        try {
            saveBuffer = new ByteArrayOutputStream();
            saveOutput = new DataOutputStream(saveBuffer);
            saveOutput.writeByte(facing);
            saveOutput.writeBoolean(effectsEnabled);
            saveOutput.writeBoolean(isSkipAllowed);
            saveOutput.writeBoolean(animating);
            saveOutput.writeShort(frameDelay);
            saveOutput.writeByte(masterVolume);
            saveOutput.writeByte(difficulty);
            recordStore = RecordStore.openRecordStore("RobotSaveSettings", true);
            // A store that has no records yet gets its first record through addRecord; after that,
            // record 1 is overwritten.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, saveBuffer.toByteArray(), 0, saveBuffer.size());
            } else {
                recordStore.addRecord(saveBuffer.toByteArray(), 0, saveBuffer.size());
            }
            recordStore.closeRecordStore();
            saveOutput.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false only when the store has no records. Otherwise the fields are overwritten in
     * the same order saveSettings wrote them.
     */
    public final boolean loadSettings() {
        try {
            recordStore = RecordStore.openRecordStore("RobotSaveSettings", true);
            if (recordStore.getNumRecords() <= 0) {
                return false;
            }
            saveInput = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            facing = saveInput.readByte();
            effectsEnabled = saveInput.readBoolean();
            isSkipAllowed = saveInput.readBoolean();
            animating = saveInput.readBoolean();
            frameDelay = saveInput.readShort();
            masterVolume = saveInput.readByte();
            difficulty = saveInput.readByte();
            saveInput.close();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }

        return true;
    }


    /**
     * Splits the state across two stores: "RobotSave_1" holds the scalars, the map differences,
     * the buildings and the first block of arrays; "RobotSave_2" holds the rest and ends with a
     * marker byte. A full store makes this return false. That can happen on the second store after
     * "RobotSave_1" has already been replaced.
     */
    public final boolean saveGame() {
        try {
            ambientType = 5;
            menuState = 9;
            renderFrame();
            recordStore = RecordStore.openRecordStore("RobotSave_1", true);
            saveBuffer = new ByteArrayOutputStream();
            saveOutput = new DataOutputStream(saveBuffer);
            saveOutput.writeInt(frameTick);
            saveOutput.writeShort(playerX);
            saveOutput.writeShort(cursorY2);
            saveOutput.writeShort(threshold);
            // facing2 is written here and again below. loadGame reads both, so neither write can
            // be removed on its own.
            saveOutput.writeByte((byte)facing2);
            saveOutput.writeShort(playerCol);
            saveOutput.writeShort(heroY);
            saveOutput.writeByte(direction);
            saveOutput.writeByte(facingDir);
            saveOutput.writeByte((byte)facing2);
            saveOutput.writeByte(attackState);
            saveOutput.writeByte(blockedBuildingId);
            saveOutput.writeInt(cameraX);
            saveOutput.writeInt(cycleInterval);
            saveOutput.writeInt(cameraY2);
            saveOutput.writeInt(score);
            saveOutput.writeByte(explosionPhase);
            saveOutput.writeByte(explosionIndex);
            saveOutput.writeByte(explosionSlot);
            saveOutput.writeBoolean(attacking);
            saveOutput.writeBoolean(done);
            saveOutput.writeBoolean(hasPowerA);
            System.gc();
            saveOutput.writeShort(levelWidth);
            saveOutput.writeShort((short)mapRows);
            // Only values 1 to 3 choose a level file. Any other direction keeps the previous
            // levelFile.
            if (direction == 1) {
                levelFile = "lev1.dat";
            } else if (direction == 2) {
                levelFile = "lev2.dat";
            } else if (direction == 3) {
                levelFile = "lev3.dat";
            }
            saveInput = new DataInputStream(getClass().getResourceAsStream(levelFile));
            // The level file starts with one short per row. Each row then has layerLengths[row] /
            // 2 entries, each a short column and a byte code. For example, 14 gives 7 cells.
            layerLengths = new short[mapRows];
            curY = 0;
            while (curY < (int)mapRows) {
                layerLengths[curY] = saveInput.readShort();
                curY++;
            }
            // For each row: first pass counts the cells that differ from the level file,
            // second pass (same row again) writes those cells and their differences.
            canMove = false;
            days = 0;
            loopIndex = 0;
            while (loopIndex < (int)mapRows) {                
                // The level file is read only on the first pass of a row. The second pass reuses
                // scratchCells because the stream cannot be read a second time.
                if (!canMove) {
                    curX = 0;
                    while (curX < scratchCells.length) {                       
                        // Cleared per row because the level file lists only non-empty cells.
                        scratchCells[curX] = 0;
                        curX++;
                    }
                    curX = 0;
                    while (curX < layerLengths[loopIndex] / 2) {
                        drawX = saveInput.readShort();
                        // Cell codes are stored with 76 added, so a kind-0 cell holds 76 and an
                        // empty cell holds 0.
                        scratchCells[drawX] = (byte)(saveInput.readByte() + 76);
                        curX++;
                    }                    
                }                
                colIndex = 0;
                while (colIndex < levelWidth) {                    
                    if (!canMove) {                        
                        // Negative itemMap cells are skipped. loadGame rebuilds them from the
                        // building records.
                        if ((scratchCells[colIndex] - itemMap[loopIndex][colIndex] != (byte)0) && (itemMap[loopIndex][colIndex] >= (byte)0)) {                            
                            days++;
                        }
                        if (colIndex == (int)(levelWidth - 1)) {
                            // The count has to come before the cells it describes. Decrementing
                            // loopIndex makes the same row run again, this time in write mode.
                            saveOutput.writeShort(days);
                            canMove = true;
                            loopIndex--;
                        }
                    } else {
                        if ((scratchCells[colIndex] - itemMap[loopIndex][colIndex] != (byte)0) && (itemMap[loopIndex][colIndex] >= (byte)0)) {                            
                            saveOutput.writeShort(colIndex);
                            // The stored byte is level code minus current code. For example, level
                            // 80 and current 76 store 4, and a cell that is now empty stores 80.
                            // Loading subtracts this value to get the current code back.
                            saveOutput.writeByte((scratchCells[colIndex] - itemMap[loopIndex][colIndex]));
                        }
                        if (colIndex == (int)(levelWidth - 1)) {
                            canMove = false;
                            days = 0;
                        }
                    }
                    colIndex++;
                }
                loopIndex++;
            }
            saveInput.close(); 
            loopIndex = 1;
            days = 0;
            // Building slots start at index 1, and the first zero baseIndex ends the list.
            while (baseIndex[loopIndex] != 0) {
                days++;
                loopIndex++;
            }
            // The building count is written as a single byte.
            saveOutput.writeByte((byte) days);
            loopIndex = 1;
            days = 0;
            while (baseIndex[loopIndex] != 0) {
                saveOutput.writeByte(enemyRow[loopIndex]);
                saveOutput.writeByte(buildingSize[loopIndex]);
                saveOutput.writeByte(buildingClass[loopIndex]);
                saveOutput.writeByte(baseSide[loopIndex]);
                saveOutput.writeByte(baseIndex[loopIndex]);
                // buildingHealth is written twice. The load reads it twice, and the second read is
                // the value kept.
                saveOutput.writeShort(buildingHealth[loopIndex]);
                saveOutput.writeShort(enemyCol[loopIndex]);
                saveOutput.writeShort(buildingMaxHp[loopIndex]);
                saveOutput.writeShort(buildingHealth[loopIndex]);
                days++;
                loopIndex++;
            }
            saveOutput.write(budget);
            saveOutput.write(enemyRobotCounts);
            saveOutput.write(pendingItems);
            saveOutput.write(unitY);
            saveOutput.write(slotState);
            saveOutput.write(slotTimer);
            saveOutput.write(moveDelay);
            saveOutput.write(slotFlags);
            saveOutput.write(costTable);
            saveOutput.write(actionState);
            saveOutput.write(direction2);
            saveOutput.write(directions);
            saveOutput.write(pathLength);
            saveOutput.write(pathIndex);
            saveOutput.write(offsets2);
            saveOutput.write(savedTile);
            saveOutput.write(spriteHealth);
            loopIndex = 0;
            // Every row is assumed to be as long as row 0.
            while (loopIndex < pathX2.length) {
                colIndex = 0;
                while (colIndex < pathX2[0].length) {                    
                    saveOutput.writeShort(pathX2[loopIndex][colIndex]);
                    colIndex++;
                }
                loopIndex++;
            }

            if (recordStore.getNumRecords() > 0) {
                try {
                    recordStore.setRecord(1, saveBuffer.toByteArray(), 0, saveBuffer.size());
                } catch (RecordStoreFullException rsfe) {
                    return false;
                }
            } else {
                recordStore.addRecord(saveBuffer.toByteArray(), 0, saveBuffer.size());
            }

            recordStore.closeRecordStore();
            saveOutput.close();
            System.gc();

            recordStore = RecordStore.openRecordStore("RobotSave_2", true);
            saveBuffer = new ByteArrayOutputStream();
            saveOutput = new DataOutputStream(saveBuffer);
            loopIndex = 0;
            while (loopIndex < pathY2.length) {
                colIndex = 0;
                while (colIndex < pathY2[0].length) {
                    saveOutput.writeByte(pathY2[loopIndex][colIndex]);
                    colIndex++;
                }
                loopIndex++;
            }
            saveOutput.write(spriteRange);
            saveOutput.write(spriteVx);
            saveOutput.write(spriteH);
            saveOutput.write(spriteFrameSet);
            saveOutput.write(cycleState);
            saveOutput.write(spriteDamage);
            saveOutput.write(itemTypes);
            saveOutput.write(itemState);
            saveOutput.write(codes);
            saveOutput.write(unitState);
            saveOutput.write(itemCount);
            saveOutput.write(bufferA);
            saveOutput.write(unitAction);
            saveOutput.write(bufferC);
            saveOutput.write(bufferD);
            saveOutput.write(itemX);
            saveOutput.write(bufferE);
            saveOutput.write(bubbleType);
            saveOutput.write(bufferF);
            saveOutput.write(bubbleY);
            saveOutput.write(bombTimer);
            saveOutput.write(bubbleFrame);
            saveOutput.write(choiceIndex);
            saveOutput.write(itemSprites);
            saveOutput.write(pathX);
            saveOutput.write(pathY);
            saveOutput.write(bufferB);
            loopIndex = 0;
            // Assumes 30 entries in each of these arrays. The load uses the same count.
            while (loopIndex < 30) {
                saveOutput.writeShort(unitX[loopIndex]);
                saveOutput.writeInt(nextActionTick[loopIndex]);
                saveOutput.writeInt(reloadTimer[loopIndex]);
                saveOutput.writeShort(spriteYs[loopIndex]);
                saveOutput.writeInt(spriteWeights[loopIndex]);
                saveOutput.writeShort(bulletVy[loopIndex]);
                saveOutput.writeShort(bulletDamage[loopIndex]);
                saveOutput.writeShort(itemKind[loopIndex]);
                saveOutput.writeShort(itemScores[loopIndex]);
                loopIndex++;
            }
            // End marker checked on load
            saveOutput.writeByte((byte)123);

            if (recordStore.getNumRecords() > 0) {
                try {
                    recordStore.setRecord(1, saveBuffer.toByteArray(), 0,
                            saveBuffer.size());
                } catch (RecordStoreFullException rsfe) {
                    return false;
                }
            } else {
                recordStore.addRecord(saveBuffer.toByteArray(), 0,
                        saveBuffer.size());
            }

            recordStore.closeRecordStore();
            saveOutput.close();
            System.gc();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads the two stores back in the same field order saveGame wrote them. Returns false on an
     * empty store, a read failure or a wrong end marker.
     */
    public final boolean loadGame() {
        try {
            ambientType = 6;
            menuState = 9;
            renderFrame();
            recordStore = RecordStore.openRecordStore("RobotSave_1", true);
            if (recordStore.getNumRecords() < 1) {
                return false;
            }
            if (recordStore.getNumRecords() > 0) {
                saveInput = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                frameTick = saveInput.readInt();
                playerX = saveInput.readShort();
                cursorY2 = saveInput.readShort();
                threshold = saveInput.readShort();
                facing2 = saveInput.readByte();
                playerCol = saveInput.readShort();
                heroY = saveInput.readShort();
                direction = saveInput.readByte();
                facingDir = saveInput.readByte();
                facing2 = saveInput.readByte();
                attackState = saveInput.readByte();
                blockedBuildingId = saveInput.readByte();
                cameraX = saveInput.readInt();
                cycleInterval = saveInput.readInt();
                cameraY2 = saveInput.readInt();
                score = saveInput.readInt();
                explosionPhase = saveInput.readByte();
                explosionIndex = saveInput.readByte();
                explosionSlot = saveInput.readByte();
                attacking = saveInput.readBoolean();
                done = saveInput.readBoolean();
                hasPowerA = saveInput.readBoolean();
                System.gc();
                levelWidth = saveInput.readShort();
                // mapRows is static, so this value also replaces the row count for every other
                // use.
                mapRows = saveInput.readShort();

                loopIndex = 0;
                while (loopIndex < mapRows) {
                    colIndex = 0;
                    // Clears all 1007 columns rather than levelWidth, so no cells left over from
                    // an earlier, wider map remain.
                    while (colIndex < 1007) {
                        itemMap[loopIndex][colIndex] = 0;
                        tileMap[loopIndex][colIndex] = 0;
                        colIndex++;
                    }
                    loopIndex++;
                }

                if (direction == 1) {
                    levelFile = "lev1.dat";
                } else if (direction == 2) {
                    levelFile = "lev2.dat";
                } else if (direction == 3) {
                    levelFile = "lev3.dat";
                }

                levelInput = new DataInputStream(getClass().getResourceAsStream(levelFile));
                layerLengths = new short[mapRows];
                curY = 0;
                while (curY < (int)mapRows) {
                    layerLengths[curY] = levelInput.readShort();
                    curY++;
                }
                // Rebuild each row from the level file, then apply the saved differences
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    curX = 0;
                    while (curX < layerLengths[loopIndex] / 2) {
                        drawX = levelInput.readShort();
                        // The same +76 offset used when saving.
                        itemMap[loopIndex][drawX] = (byte)(levelInput.readByte() + 76);
                        curX++;
                    }
                    days = saveInput.readShort();
                    colIndex = 0;
                    while (colIndex < days) {
                        tileCol = saveInput.readShort();
                        drawX = saveInput.readByte();
                        // Subtracting the saved difference restores the current code. For example,
                        // level 80 minus a stored 4 gives 76.
                        itemMap[loopIndex][tileCol] = (byte)(itemMap[loopIndex][tileCol] - drawX);
                        colIndex++;
                    }
                    loopIndex++;
                }
                levelInput.close();
                System.gc();

                drawY = 0;
                while (drawY < (int)mapRows) {
                    drawX = 0;
                    while (drawX < (int)levelWidth) {
                        // Only positive cells are rebuilt here. Empty cells are 0, and building
                        // markers are negative.
                        if (itemMap[drawY][drawX] > 0) {
                            kindValue = (short) (itemMap[drawY][drawX] - 76);
                            colLoop = cellSpanX[kindValue];
                            if ((images[80] != null) && (kindValue == 0)) {
                                // Kind 0 spans 2 extra columns when images[80] is loaded. The same
                                // widening is applied below.
                                colLoop += 2;
                            }
                            // Kinds above 3 fill tileMap with their sprite footprint. The
                            // footprint spans cellSpanY rows upward from drawY and colLoop columns
                            // to the right. Sprite rows are taken bottom-up to match.
                            if (kindValue > 3) {
                                loopIndex = 0;
                                while (loopIndex < cellSpanY[kindValue]) {
                                    colIndex = 0;
                                    while (colIndex < colLoop) {
                                        tileMap[drawY - loopIndex][drawX + colIndex] = (byte)(tileSprites[kindValue][cellSpanY[kindValue] - 1 - loopIndex][colIndex] / 2);
                                        colIndex++;
                                    }
                                    loopIndex++;
                                }
                            }
                        }
                        drawX++;
                    }
                    drawY++;
                }
                // Matches the single-byte building count from saveGame. The records are filled
                // from index 1.
                days = (short) saveInput.readByte();
                loopIndex = 1;
                while (loopIndex <= days) {
                    enemyRow[loopIndex] = saveInput.readByte();
                    buildingSize[loopIndex] = saveInput.readByte();
                    buildingClass[loopIndex] = saveInput.readByte();
                    baseSide[loopIndex] = saveInput.readByte();
                    baseIndex[loopIndex] = saveInput.readByte();
                    buildingHealth[loopIndex] = saveInput.readShort();
                    enemyCol[loopIndex] = saveInput.readShort();
                    buildingMaxHp[loopIndex] = saveInput.readShort();
                    buildingHealth[loopIndex] = saveInput.readShort();
                    // A zero enemyCol skips map placement, but the record is still loaded.
                    if (enemyCol[loopIndex] != 0) {
                        tileMap[buildingSize[loopIndex]][buildingMaxHp[loopIndex]] = buildingClass[loopIndex];
                        drawX = enemyCol[loopIndex];
                        drawY = enemyRow[loopIndex];
                        kindValue = (short) (itemMap[drawY][drawX] - 76);
                        colLoop = cellSpanX[kindValue];
                        if ((images[80] != null) && (kindValue == 0)) {
                            colLoop += 2;
                        }
                        if ((images[spriteIconIdx[kindValue] + 76] != null) || (kindValue + 76 == 119)) {
                            rowLoop = 0;
                            while (rowLoop < cellSpanY[kindValue]) {
                                colIndex = 0;
                                while (colIndex < colLoop) {
                                    // Only empty tileMap cells are filled, so tiles placed by the
                                    // rebuild pass above are kept.
                                    if (tileMap[drawY - rowLoop][drawX + colIndex] == 0) {
                                        tileMap[drawY - rowLoop][drawX + colIndex] = (byte)(tileSprites[kindValue][cellSpanY[kindValue] - 1 - rowLoop][colIndex] / 2);
                                    }
                                    // For item codes 76 to 79, the empty itemMap cells under the
                                    // footprint are marked with the negative building number.
                                    // These are the negative cells that saveGame skips.
                                    if ((itemMap[drawY][drawX] >= 76) && (itemMap[drawY][drawX] <= 79) && (itemMap[drawY - rowLoop][drawX + colIndex] == 0) && (tileMap[drawY - rowLoop][drawX + colIndex] > 0)) {
                                        itemMap[drawY - rowLoop][drawX + colIndex] = (byte) (-1 * loopIndex);
                                    }
                                    colIndex++;
                                }
                                rowLoop++;
                            }
                        }
                    }
                    loopIndex++;
                }
                loopIndex++;
                baseIndex[loopIndex] = 0;
                // These reads must follow the same order and array lengths as the writes in
                // saveGame.
                saveInput.read(budget);
                saveInput.read(enemyRobotCounts);
                saveInput.read(pendingItems);
                saveInput.read(unitY);
                saveInput.read(slotState);
                saveInput.read(slotTimer);
                saveInput.read(moveDelay);
                saveInput.read(slotFlags);
                saveInput.read(costTable);
                saveInput.read(actionState);
                saveInput.read(direction2);
                saveInput.read(directions);
                saveInput.read(pathLength);
                saveInput.read(pathIndex);
                saveInput.read(offsets2);
                saveInput.read(savedTile);
                saveInput.read(spriteHealth);
                loopIndex = 0;
                while (loopIndex < pathX2.length) {
                    colIndex = 0;
                    while (colIndex < pathX2[0].length) {
                        pathX2[loopIndex][colIndex] = saveInput.readShort();
                        colIndex++;
                    }
                    loopIndex++;
                }

            } else {
                return false;
            }

            recordStore.closeRecordStore();
            saveInput.close();

            recordStore = RecordStore.openRecordStore("RobotSave_2", true);
            saveInput = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            loopIndex = 0;
            while (loopIndex < pathY2.length) {
                colIndex = 0;
                while (colIndex < pathY2[0].length) {
                    pathY2[loopIndex][colIndex] = saveInput.readByte();
                    colIndex++;
                }
                loopIndex++;
            }

            saveInput.read(spriteRange);
            saveInput.read(spriteVx);
            saveInput.read(spriteH);
            saveInput.read(spriteFrameSet);
            saveInput.read(cycleState);
            saveInput.read(spriteDamage);
            saveInput.read(itemTypes);
            saveInput.read(itemState);
            saveInput.read(codes);
            saveInput.read(unitState);
            saveInput.read(itemCount);
            saveInput.read(bufferA);
            saveInput.read(unitAction);
            saveInput.read(bufferC);
            saveInput.read(bufferD);
            saveInput.read(itemX);
            saveInput.read(bufferE);
            saveInput.read(bubbleType);
            saveInput.read(bufferF);
            saveInput.read(bubbleY);
            saveInput.read(bombTimer);
            saveInput.read(bubbleFrame);
            saveInput.read(choiceIndex);
            saveInput.read(itemSprites);
            saveInput.read(pathX);
            saveInput.read(pathY);
            saveInput.read(bufferB);
            loopIndex = 0;
            while (loopIndex < 30) {
                unitX[loopIndex] = saveInput.readShort();
                nextActionTick[loopIndex] = saveInput.readInt();
                reloadTimer[loopIndex] = saveInput.readInt();
                spriteYs[loopIndex] = saveInput.readShort();
                spriteWeights[loopIndex] = saveInput.readInt();
                bulletVy[loopIndex] = saveInput.readShort();
                bulletDamage[loopIndex] = saveInput.readShort();
                itemKind[loopIndex] = saveInput.readShort();
                itemScores[loopIndex] = saveInput.readShort();
                // Marks each of the 30 slots on tileMap as 45 plus the slot number. unitY, which
                // this uses, has already been loaded from the first store.
                tileMap[unitY[loopIndex]][unitX[loopIndex]] = (byte) (loopIndex + 45);
                loopIndex++;
            }
            // A different byte means the second record does not line up with these reads, and the
            // load reports failure.
            if (saveInput.readByte() != (byte) 123) {
                System.out.println("LOOSER!!! 123");
                return false;
            }

            recordStore.closeRecordStore();
            saveInput.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

}
