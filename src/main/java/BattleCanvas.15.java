/*
 * Loads a saved game from record 1 of the "RobotSave" store, saves and loads a settings record in
 * "RobotSaveSettings", and lays out and draws lines of bitmap text. loadGame reads the fields in a
 * fixed order into the unit, object and map arrays, then rebuilds the cell layer from the
 * building, object and unit data it has just read. Text output is a two-step path: callers set the
 * shared input fields (textX, textY, message or messageBytes, lineOffset, textLength, lineAlign
 * and the others), layoutText turns the string into glyph codes and widths in slot boxIndex, and
 * drawBoxes then draws one slot or the first five. Many fields are shared scratch counters, so
 * these methods must not be interleaved.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

// Save and load routines for the game record and the settings record,
// and the layout and drawing of text boxes.
public final class BattleCanvas extends GameCanvas implements Runnable
{
Wasteland wasteland;
boolean paused = false;
boolean running2 = false;
short brightness = 100;
int tickCount2 = 0;
int scrollLimit = 180;
int groupCount;
int ammoAmount = 0;
int cursorX = 0;
byte volume = 50;
byte[] levelFlags;
byte[] researchFlags;
byte[] upgradeFlags;
byte mapMode;
byte difficulty;
short originX;
short originY;
short viewWidth;
short viewHeight;
int mapColumn;
int mapRow;
short cellColumn;
short mapWidth;
/**
 * Static, so the height read by loadGame is shared by every instance; it bounds every row loop in
 * loadGame.
 */
static short mapHeight = 9;
short targetColumn;
short targetRow;
byte playerTeam;
byte[][] buildingMap;
byte[][] cellMap;
Image[] images;
short viewColumn;
short viewRow;
byte selectedIndex;
short cursorCell;
byte missionIndex;
byte missionStage;
short[] unitColumns;
byte[] unitRows;
byte[] unitTypes;
byte[] unitTeams;
byte[] unitDirections;
byte[] unitStates;
byte[] unitFrames;
byte[] unitLevels;
int[] unitHealth;
byte[] unitAmmo;
byte[] unitArmor;
byte[] unitSpeeds;
byte[] unitRanges;
short[][] unitPaths;
byte[][] unitOrders;
byte[] unitTargets;
byte[] unitCooldowns;
byte[] unitGroups;
byte[] unitVisibility;
int[] unitEnergy;
short[] unitDestinations;
byte[] unitExperience;
byte[] unitRanks;
byte[] unitKills;
byte[] unitMorale;
byte[] unitWeapons;
int[] unitTimers;
byte[] unitShields;
byte[] unitSensors;
byte[] unitEngines;
byte[] unitCargo;
byte[] unitRepair;
byte[] unitStealth;
byte[] unitAnimations;
byte[] unitModes;
short[] unitPathStarts;
byte[] unitPathSteps;
byte[] unitPathLengths;
short[] unitAttackTargets;
byte[] unitAttackTimers;
byte[] unitAttackPower;
short[] unitBuildTargets;
byte[] unitBuildProgress;
byte[] unitBuildTypes;
byte[] unitCarried;
byte[] unitBonus;
byte[] unitSpecials;
byte[] unitEffects;
byte[] unitEffectTimers;
short[] unitHomeCells;
byte[] unitHomeRows;
byte[] unitAlerts;
byte menuState;
byte loadingStage;
/**
 * Static like mapHeight, so loadSettings changes it for all instances.
 */
static boolean soundOn = true;
boolean showHints;
boolean animationsOn;
byte settingsOption;
/**
 * groupWidth, groupHeight and tileShapes are indexed by building code minus 76 and give each
 * building's footprint on the cell layer.
 */
final byte[] groupWidth;
final byte[] groupHeight;
final byte[][][] tileShapes;
final short[] objectKinds;
final byte[] objectStates;
final short[] objectColumns;
final byte[] objectRows;
final byte[] objectTiles;
final short[] objectValues;
final byte[] objectOwners;
final byte[] objectFlags;
ByteArrayOutputStream saveBuffer;
DataOutputStream saveOut;
DataInputStream saveIn;
RecordStore recordStore;
short sectionIndex;
/**
 * loopIndex, chunkType, gridX, bestIndex, cellIndex and cellColumn serve as loop counters and
 * temporaries in loadGame, so no other method that uses them may run inside its loops.
 */
int loopIndex;
int chunkType;
int gridX;
short bestIndex;
short cellIndex;
/**
 * Indexed [span][code]: each entry is the glyph's left x in the font image images[75], and a
 * glyph's width is the next entry minus this one.
 */
final short[][] charWidths;
/**
 * layoutText reads message when drawingBar is false and messageBytes when it is true, starting at
 * lineOffset.
 */
String message;
byte[] messageBytes;
int textX;
int messageRight;
int textY;
int lineOffset;
int textLength;
int lineAlign;
int lineState;
byte currentColor;
boolean drawingLabels;
boolean messageFlag;
boolean drawingBar;
char currentChar;
int glyphWidth;
int pen;
int boxLoop;
int charLoop;
int boxFirst;
int boxLast;
int boxOffsetY;
boolean clipped;
byte boxIndex;
/**
 * Per box slot and per character: charSpans picks the glyph row of the font image and charCodes
 * the glyph within that row.
 */
byte[][] charCodes;
byte[][] charSpans;
/**
 * Parallel per-slot arrays filled by layoutText and read by drawBoxes; boxIndex selects the slot.
 */
int[] boxLength;
int[] boxWidth;
int[] boxTop;
int[] boxLeft;
int[] boxRight;
int[] boxTextX;
int[] boxAlign;
int[] boxState;
byte[] boxStyle;
boolean[] boxCentered;
boolean[] boxDigits;
boolean[] boxWrap;

/**
 * Returns false when the store has no records or when any read or array access throws; otherwise
 * it fills the game state and returns true.
 */
public final boolean loadGame()
    {
    try
    {
        // drawScreen runs with these two states set before the store is opened.
        loadingStage = 6;
        menuState = 9;
        drawScreen();
        recordStore = RecordStore.openRecordStore("RobotSave", true);
        if(recordStore.getNumRecords() < 1)
            return false;
        if(recordStore.getNumRecords() <= 0)
            return false;
        // Fields are read in a fixed order and sizes; any change here must match the order in
        // which record 1 was written.
        saveIn = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
        tickCount2 = saveIn.readInt();
        viewColumn = saveIn.readShort();
        viewRow = saveIn.readShort();
        cursorCell = saveIn.readShort();
        selectedIndex = saveIn.readByte();
        targetColumn = saveIn.readShort();
        targetRow = saveIn.readShort();
        mapMode = saveIn.readByte();
        playerTeam = saveIn.readByte();
        selectedIndex = saveIn.readByte();
        missionIndex = saveIn.readByte();
        missionStage = saveIn.readByte();
        ammoAmount = saveIn.readInt();
        scrollLimit = saveIn.readInt();
        cursorX = saveIn.readInt();
        groupCount = saveIn.readInt();
        mapWidth = saveIn.readShort();
        // mapWidth and mapHeight come from the save and bound the rebuild loops below, so the map
        // arrays must be at least this large.
        mapHeight = saveIn.readShort();

        // clear both map layers
        for(loopIndex = 0; loopIndex < mapHeight; loopIndex++)
        {
            // The clear always covers 1007 columns per row, whatever mapWidth is.
            for(chunkType = 0; chunkType < 1007; chunkType++)
            {
                buildingMap[loopIndex][chunkType] = 0;
                cellMap[loopIndex][chunkType] = 0;
            }
        }

        // each row is stored as a count followed by (column, building) pairs
        for(loopIndex = 0; loopIndex < mapHeight; loopIndex++)
        {
            // Example: a count of 2 followed by (5, 78) and (12, 76) sets columns 5 and 12 of this
            // row and leaves the rest of the row at 0.
            bestIndex = saveIn.readShort();
            for(chunkType = 0; chunkType < bestIndex; chunkType++)
            {
                cellColumn = saveIn.readShort();
                buildingMap[loopIndex][cellColumn] = saveIn.readByte();
            }
        }

        // rebuild the cell layer from the building shapes; building codes start at 76
        for(mapRow = 0; mapRow < mapHeight; mapRow++)
        {
            for(mapColumn = 0; mapColumn < mapWidth; mapColumn++)
            {
                if(buildingMap[mapRow][mapColumn] > 0)
                {
                    // The footprint grows upward from the building's own row and rightward from
                    // its column. Example: code 77 gives index 1; with height 3 and width 2 at row
                    // 8, column 10, it fills rows 8, 7 and 6 in columns 10 and 11.
                    cellIndex = (short)(buildingMap[mapRow][mapColumn] - 76);
                    gridX = groupWidth[cellIndex];
                    // Only building index 0 changes width, covering two more columns when
                    // images[80] is loaded.
                    if(images[80] != null && cellIndex == 0)
                        gridX += 2;
                    for(loopIndex = 0; loopIndex < groupHeight[cellIndex]; loopIndex++)
                    {
                        // The shape is read bottom-up: loopIndex 0 (the building's own row) takes
                        // the last shape row, and each shape value is halved before it is stored.
                        for(chunkType = 0; chunkType < gridX; chunkType++)
                            cellMap[mapRow - loopIndex][mapColumn + chunkType] = (byte)(tileShapes[cellIndex][groupHeight[cellIndex] - 1 - loopIndex][chunkType] / 2);
                    }
                }
            }
        }

        // These byte arrays are read whole, so their lengths set how many bytes each takes from
        // the record.
        saveIn.read(objectStates);
        saveIn.read(objectRows);
        saveIn.read(objectTiles);
        saveIn.read(objectOwners);
        saveIn.read(objectFlags);
        // Object slot 0 is not read; slots 1 to 99 take three shorts each.
        for(loopIndex = 1; loopIndex < 100; loopIndex++)
        {
            objectKinds[loopIndex] = saveIn.readShort();
            objectColumns[loopIndex] = saveIn.readShort();
            objectValues[loopIndex] = saveIn.readShort();
            // Objects are stamped after buildings, so an object's tile overwrites any building
            // cell under it.
            if(objectKinds[loopIndex] != 0)
                cellMap[objectRows[loopIndex]][objectColumns[loopIndex]] = objectTiles[loopIndex];
        }

        saveIn.read(levelFlags);
        saveIn.read(researchFlags);
        saveIn.read(upgradeFlags);
        saveIn.read(unitRows);
        saveIn.read(unitTypes);
        saveIn.read(unitTeams);
        saveIn.read(unitDirections);
        saveIn.read(unitStates);
        saveIn.read(unitFrames);
        saveIn.read(unitLevels);
        saveIn.read(unitAmmo);
        saveIn.read(unitArmor);
        saveIn.read(unitSpeeds);
        saveIn.read(unitRanges);
        saveIn.read(unitTargets);
        saveIn.read(unitCooldowns);
        saveIn.read(unitGroups);
        // Every row is read with the length of row 0, so both 2-D arrays are read as rectangular
        // blocks.
        for(loopIndex = 0; loopIndex < unitPaths.length; loopIndex++)
        {
            for(chunkType = 0; chunkType < unitPaths[0].length; chunkType++)
                unitPaths[loopIndex][chunkType] = saveIn.readShort();
        }
        for(loopIndex = 0; loopIndex < unitOrders.length; loopIndex++)
        {
            for(chunkType = 0; chunkType < unitOrders[0].length; chunkType++)
                unitOrders[loopIndex][chunkType] = saveIn.readByte();
        }
        saveIn.read(unitVisibility);
        saveIn.read(unitExperience);
        saveIn.read(unitRanks);
        saveIn.read(unitKills);
        saveIn.read(unitMorale);
        saveIn.read(unitWeapons);
        saveIn.read(unitShields);
        saveIn.read(unitSensors);
        saveIn.read(unitEngines);
        saveIn.read(unitCargo);
        saveIn.read(unitRepair);
        saveIn.read(unitStealth);
        saveIn.read(unitModes);
        saveIn.read(unitPathSteps);
        saveIn.read(unitPathLengths);
        saveIn.read(unitAttackTimers);
        saveIn.read(unitAttackPower);
        saveIn.read(unitBuildProgress);
        saveIn.read(unitBuildTypes);
        saveIn.read(unitCarried);
        saveIn.read(unitBonus);
        saveIn.read(unitSpecials);
        saveIn.read(unitEffects);
        saveIn.read(unitEffectTimers);
        saveIn.read(unitHomeRows);
        saveIn.read(unitAlerts);
        saveIn.read(unitAnimations);

        // units are marked on the cell layer with ids starting at 45
        for(loopIndex = 0; loopIndex < 30; loopIndex++)
        {
            // unitRows was read above, so each unit can be stamped as soon as its column is known.
            unitColumns[loopIndex] = saveIn.readShort();
            unitHealth[loopIndex] = saveIn.readInt();
            unitEnergy[loopIndex] = saveIn.readInt();
            unitDestinations[loopIndex] = saveIn.readShort();
            unitTimers[loopIndex] = saveIn.readInt();
            unitPathStarts[loopIndex] = saveIn.readShort();
            unitAttackTargets[loopIndex] = saveIn.readShort();
            unitBuildTargets[loopIndex] = saveIn.readShort();
            unitHomeCells[loopIndex] = saveIn.readShort();
            // Units are stamped last and overwrite any building or object tile; all 30 slots are
            // stamped, unit 0 as 45 up to unit 29 as 74.
            cellMap[unitRows[loopIndex]][unitColumns[loopIndex]] = (byte)(loopIndex + 45);
        }
        // Only the success path closes the store and stream.
        recordStore.closeRecordStore();
        saveIn.close();
        return true;
    }
    catch(Exception e)
    {
        return false;
    }

    }

/**
 * Writes seven fields into one buffer and stores it as record 2; any exception is ignored.
 */
public final void saveSettings()
    {
    try
    {
        saveBuffer = new ByteArrayOutputStream();
        saveOut = new DataOutputStream(saveBuffer);

        // loadSettings reads these fields back in exactly this order and size, so the two lists
        // must change together.
        saveOut.writeByte(difficulty);
        saveOut.writeBoolean(soundOn);
        saveOut.writeBoolean(showHints);
        saveOut.writeBoolean(animationsOn);
        saveOut.writeShort(brightness);
        saveOut.writeByte(volume);
        saveOut.writeByte(settingsOption);

        recordStore = RecordStore.openRecordStore("RobotSaveSettings", true);
        // the settings live in record 2; a fresh store gets two copies so that record 2 exists
        if(recordStore.getNumRecords() > 0)
            recordStore.setRecord(2, saveBuffer.toByteArray(), 0, saveBuffer.size());
        else
        {
            recordStore.addRecord(saveBuffer.toByteArray(), 0, saveBuffer.size());
            recordStore.addRecord(saveBuffer.toByteArray(), 0, saveBuffer.size());
        }
        recordStore.closeRecordStore();
        saveOut.close();
        return;
    } catch(Exception e) {}

    }

/**
 * Reads record 2 in the order saveSettings wrote it; returns false when the store has no records.
 */
public final boolean loadSettings()
    {
    try
    {
        recordStore = RecordStore.openRecordStore("RobotSaveSettings", true);
        if(recordStore.getNumRecords() > 0)
        {
            // Record 2 exists once saveSettings has run on an empty store, since it adds two
            // records there.
            saveIn = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(2)));
            difficulty = saveIn.readByte();
            soundOn = saveIn.readBoolean();
            showHints = saveIn.readBoolean();
            animationsOn = saveIn.readBoolean();
            brightness = saveIn.readShort();
            volume = saveIn.readByte();
            settingsOption = saveIn.readByte();
            saveIn.close();
            recordStore.closeRecordStore();
        }
        else
            return false;
    }
    catch(Exception e) {}
    return true;
    }

/**
 * Fills slot boxIndex from the shared input fields: position, right edge, alignment, state,
 * length, colour and flags, then a glyph span, code and total pixel width for each character. An
 * exception at any point ends layout with only the fields set so far.
 */
final void layoutText()
    {
    try {
    boxTop[boxIndex] = textY;
    boxLeft[boxIndex] = textX;
    boxRight[boxIndex] = messageRight;
    // A right edge of -1 means the right edge of the view.
    if(boxRight[boxIndex] == -1)
        boxRight[boxIndex] = originX + viewWidth;
    boxAlign[boxIndex] = lineAlign;
    boxState[boxIndex] = lineState;
    boxLength[boxIndex] = textLength;
    // The width is summed from zero below, and the text offset starts at zero unless the box is
    // right-aligned.
    boxWidth[boxIndex] = 0;
    boxTextX[boxIndex] = 0;
    boxStyle[boxIndex] = currentColor;
    boxWrap[boxIndex] = messageFlag;
    boxCentered[boxIndex] = drawingLabels;
    if(drawingBar)
    {
        // The length is cut to what remains after lineOffset. Example: a 10-character text with
        // offset 4 and textLength 20 gives length 6.
        if(lineOffset + textLength >= messageBytes.length)
            boxLength[boxIndex] = messageBytes.length - lineOffset;
    } else
    if(lineOffset + textLength >= message.length())
        boxLength[boxIndex] = message.length() - lineOffset;

    for(sectionIndex = 0; sectionIndex < boxLength[boxIndex]; sectionIndex++)
    {
        // map each character to a glyph row (span) and a glyph index (code)
        if(drawingBar)
            currentChar = (char)(messageBytes[lineOffset + sectionIndex] & 0xff);
        else
            currentChar = message.charAt(lineOffset + sectionIndex);
        // Letters in the ranges U+0410-U+042F, U+0430-U+044F, U+00C0-U+00DF and U+00E0-U+00FF use
        // span 1, and within each range both cases share codes 0 to 31. Example: U+0410 (1040)
        // becomes code 0.
        if(currentChar >= '\u0410' && currentChar <= '\u042F')
        {
            charSpans[boxIndex][sectionIndex] = 1;
            charCodes[boxIndex][sectionIndex] = (byte)(currentChar - 1040);
        } else
        if(currentChar >= '\u0430' && currentChar <= '\u044F')
        {
            charSpans[boxIndex][sectionIndex] = 1;
            charCodes[boxIndex][sectionIndex] = (byte)(currentChar - 1072);
        } else
        if(currentChar >= '0' && currentChar <= '9')
        {
            // With boxDigits set, digits come from span 2 instead of span 0; the code is the digit
            // value either way.
            if(boxDigits[boxIndex])
                charSpans[boxIndex][sectionIndex] = 2;
            else
                charSpans[boxIndex][sectionIndex] = 0;
            charCodes[boxIndex][sectionIndex] = (byte)(currentChar - 48);
        } else
        if(currentChar >= 'A' && currentChar <= 'Z')
        {
            charSpans[boxIndex][sectionIndex] = 0; // Latin capital letters
            // Latin letters follow the ten digits in span 0, and both cases share codes. Example:
            // 'C' (67) gives 67 + 10 - 65 = 12.
            charCodes[boxIndex][sectionIndex] = (byte)((currentChar + 10) - 65);
        } else
        if(currentChar >= 'a' && currentChar <= 'z')
        {
            charSpans[boxIndex][sectionIndex] = 0; // Latin small letters
            charCodes[boxIndex][sectionIndex] = (byte)((currentChar + 10) - 97);
        } else
        if(currentChar >= '\u00C0' && currentChar <= '\u00DF')
        {
            charSpans[boxIndex][sectionIndex] = 1;
            charCodes[boxIndex][sectionIndex] = (byte)(currentChar - 192);
        } else
        if(currentChar >= '\u00E0' && currentChar <= '\u00FF')
        {
            charSpans[boxIndex][sectionIndex] = 1;
            charCodes[boxIndex][sectionIndex] = (byte)(currentChar - 224);
        } else
        {
            // special characters
            charSpans[boxIndex][sectionIndex] = 2;
            // Any character not listed below keeps code 10, the same glyph as a space.
            charCodes[boxIndex][sectionIndex] = 10; // space
            switch(currentChar)
            {
            case ' ':
                charCodes[boxIndex][sectionIndex] = 10; // space
                break;

            case '!':
                charCodes[boxIndex][sectionIndex] = 15; // exclamation mark
                break;

            case '"':
                charCodes[boxIndex][sectionIndex] = 26; // quote
                break;

            case '#':
                charCodes[boxIndex][sectionIndex] = 33; // #
                break;

            case '%':
                charCodes[boxIndex][sectionIndex] = 17; // percent
                break;

            case '\'':
            case '`':
            case '\u0091':
            case '\u0092':
                charCodes[boxIndex][sectionIndex] = 25; // apostrophe
                break;

            case '(':
                charCodes[boxIndex][sectionIndex] = 23; // left bracket
                break;

            case ')':
                charCodes[boxIndex][sectionIndex] = 24; // right bracket
                break;

            case '*':
                charCodes[boxIndex][sectionIndex] = 32; // *
                break;

            case '+':
                charCodes[boxIndex][sectionIndex] = 19; // plus
                break;

            case ',':
                charCodes[boxIndex][sectionIndex] = 12; // comma
                break;

            case '-':
            case '\u0096':
            case '\u0097':
            case '\u00AD':
                charCodes[boxIndex][sectionIndex] = 18; // minus
                break;

            case '.':
                charCodes[boxIndex][sectionIndex] = 11; // dot
                break;

            case '/':
                charCodes[boxIndex][sectionIndex] = 20; // slash
                break;

            case ':':
                charCodes[boxIndex][sectionIndex] = 13; // colon
                break;

            case ';':
                charCodes[boxIndex][sectionIndex] = 14; // semicolon
                break;

            case '?':
                charCodes[boxIndex][sectionIndex] = 16; // question mark
                break;

            case '[':
                charCodes[boxIndex][sectionIndex] = 21; // left square bracket
                break;

            case ']':
                charCodes[boxIndex][sectionIndex] = 22; // right square bracket
                break;

            case '\u00A4':
                charCodes[boxIndex][sectionIndex] = 31; // currency sign
                break;

            case '\u00A6':
                charCodes[boxIndex][sectionIndex] = 27; // broken bar
                break;

            case '\u00A7':
                charCodes[boxIndex][sectionIndex] = 28; // section sign
                break;

            case '\u00B0':
                charCodes[boxIndex][sectionIndex] = 29; // degree sign
                break;

            case '\u00B1':
                charCodes[boxIndex][sectionIndex] = 30; // plus-minus sign
                break;

            default:
                break;
            }
        }
        // Each character adds its glyph width plus one pixel of gap. Example: if charWidths[0][12]
        // is 40 and charWidths[0][13] is 45, 'C' adds 5 + 1 = 6.
        boxWidth[boxIndex] += (charWidths[charSpans[boxIndex][sectionIndex]][charCodes[boxIndex][sectionIndex] + 1] - charWidths[charSpans[boxIndex][sectionIndex]][charCodes[boxIndex][sectionIndex]]) + 1;
    }

    // Centring shifts the left edge by half the width less one. Example: width 40 moves it 19
    // pixels left.
    if(boxCentered[boxIndex])
        boxLeft[boxIndex] -= boxWidth[boxIndex] / 2 - 1;
    // Right-aligned text starts at an offset equal to the box width, just past the right edge, and
    // drawBoxes scrolls it leftward from there.
    if(boxAlign[boxIndex] == 2)
        boxTextX[boxIndex] = boxRight[boxIndex] - boxLeft[boxIndex];
    return;
    }
    catch(Exception e)
    {
        return;
    }

    }

/**
 * Draws each glyph by clipping to the glyph's rectangle inside the box and drawing the whole font
 * image offset so that only that glyph shows; an exception stops drawing silently.
 */
final void drawBoxes(Graphics graphics)
    {
    try{
    // box index 100 draws boxes 0 to 4
    if(boxIndex == 100)
    {
        boxFirst = 0;
        boxLast = 5;
    } else
    {
        boxFirst = boxIndex;
        boxLast = boxIndex + 1;
    }
    boxLoop = boxFirst;
    while(boxLoop < boxLast)
    {
        // Alignment 0 marks an unused slot, which is skipped without touching the clip.
        if(boxAlign[boxLoop] != 0)
        {
            pen = 0;
            boxOffsetY = boxStyle[boxLoop] * 7 * 3; // glyph rows are 7 pixels high, 3 rows per colour style
            // Glyphs are drawn only in states 1 and 2; state 2 keeps a right-aligned box still,
            // and state 3 hides it.
            if(boxState[boxLoop] == 1 || boxState[boxLoop] == 2)
            {
                // Each call moves a scrolling box 3 pixels left, so scroll speed depends on how
                // often drawBoxes is called.
                if(boxAlign[boxLoop] == 2 && boxState[boxLoop] != 2)
                {
                    boxTextX[boxLoop] -= 3; // scroll speed
                    // When the last pixel of text has passed the left edge, a wrapping box
                    // restarts at the right edge, and any other box goes to state 3 and stops
                    // drawing.
                    if((boxTextX[boxLoop] + boxWidth[boxLoop]) <= 0)
                        if(boxWrap[boxLoop])
                            boxTextX[boxLoop] = boxRight[boxLoop] - boxLeft[boxLoop];
                        else
                            boxState[boxLoop] = 3;
                }
                charLoop = 0;
                while(charLoop < boxLength[boxLoop])
                {
                    // pen is the glyph's x offset within the text, and boxTextX plus pen is its
                    // position inside the box.
                    glyphWidth = (short)((charWidths[charSpans[boxLoop][charLoop]][charCodes[boxLoop][charLoop] + 1] - charWidths[charSpans[boxLoop][charLoop]][charCodes[boxLoop][charLoop]]));
                    clipped = false;
                    // Three cases: the glyph lies wholly inside the box, straddles the right edge,
                    // or straddles the left edge. Example: box width 60, position -2, glyph width
                    // 5 fails the first two tests and is clipped at the left edge with width 3.
                    if(boxTextX[boxLoop] + pen >= 0 && (boxTextX[boxLoop] + pen) + glyphWidth <= boxRight[boxLoop] - boxLeft[boxLoop])
                    {
                        graphics.setClip(boxTextX[boxLoop] + boxLeft[boxLoop] + pen, boxTop[boxLoop], glyphWidth, 7);
                        clipped = true;
                    } else
                    if(boxTextX[boxLoop] + pen <= boxRight[boxLoop] - boxLeft[boxLoop] && (boxTextX[boxLoop] + pen) + glyphWidth >= boxRight[boxLoop] - boxLeft[boxLoop])
                    {
                        // The clip width is what remains from the glyph's start to the right edge.
                        graphics.setClip(boxTextX[boxLoop] + boxLeft[boxLoop] + pen, boxTop[boxLoop], (boxRight[boxLoop] - boxLeft[boxLoop]) - pen - boxTextX[boxLoop], 7);
                        clipped = true;
                    } else
                    if(boxTextX[boxLoop] + pen <= 0 && (boxTextX[boxLoop] + pen) + glyphWidth >= 0)
                    {
                        // The clip starts at the box's left edge and keeps only the part of the
                        // glyph right of it.
                        graphics.setClip(boxLeft[boxLoop], boxTop[boxLoop], (boxTextX[boxLoop] + pen) + glyphWidth, 7);
                        clipped = true;
                    }
                    // The image x subtracts the glyph's left offset in the font image, and the y
                    // goes up 7 pixels per span and by the colour style offset, so the glyph's
                    // cell lands on the clip.
                    if(clipped)
                        graphics.drawImage(images[75], (boxTextX[boxLoop] + boxLeft[boxLoop] + pen) - charWidths[charSpans[boxLoop][charLoop]][charCodes[boxLoop][charLoop]], boxTop[boxLoop] - 7 * charSpans[boxLoop][charLoop] - boxOffsetY, 20);
                    pen += glyphWidth + 1; // this "1" is the space between chars.
                    charLoop++;
                }
            }

            // Restores the view clip after each drawn box so later drawing is not limited to the
            // last glyph.
            graphics.setClip(originX, originY, viewWidth, viewHeight);
        }
        boxLoop++;
    }

    return;
    }
    catch(Exception e)
    {
        return;
    }

    }

/**
 * Lays out and draws slot 0 at once, with its right edge at the view edge and alignment 1; other
 * input fields must be set by the caller first.
 */
final void drawMessage(Graphics graphics)
    {
    boxIndex = 0;
    messageRight = -1;
    lineAlign = 1;
    layoutText();
    drawBoxes(graphics);
    // Marks slot 0 unused again, so a later drawBoxes call with boxIndex 100 skips it.
    boxAlign[0] = 0;
    }
}
