/**
 * Статические таблицы игровых данных.
 */
public final class GameData
{
    /**
     * The arrays from here through boxY have six entries each; an index valid in one
     * stays valid in all only while their lengths stay equal.
     */
    static final short[] boxAnchorX = {0, 0, 27, 0, 3, 0};

    /**
     * The six box arrays are read as one box per index, so adding or removing a box means editing
     * all six at the same position.
     */
    static final short[] boxAnchorY = {0, 0, 0, 11, 11, 46};

    static final short[] boxW = {128, 27, 33, 3, 3, 4};

    static final short[] boxH = {0, 11, 11, 5, 5, 30};

    static final short[] boxX = {0, 7, 52, 9, 0, 6};

    static final short[] boxY = {0, 143, 143, 0, 0, 65};

    /**
     * Both slot arrays hold eight entries.
     */
    static final short[] slotX = {7, 51, 10, 79, 10, 79, 10, 79};

    static final short[] slotY = {9, 9, 116, 116, 126, 126, 136, 136};

    /**
     * headerX holds seven entries while headerY holds nine, so an index past 6 is valid only in
     * headerY.
     */
    static final short[] headerX = {45, 45, 45, 30, 90, 102, 114};

    static final short[] headerY = {115, 125, 135, 8, 102, 115, 125, 135, 146};

    /**
     * Entry i equals 4 times i, so index 3 yields 12.
     */
    static final short[] barOffsets = {0, 4, 8, 12};

    /**
     * colorRampA and colorRampB hold 21 entries each, so an index from 0 to 20 is valid in both.
     */
    static final short[] colorRampA = 
{63,63,63,63,63,63,17,43,17,43,78,21,39,21,39,7,5,118,7,113,45};
    static final short[] colorRampB =
{90,104,112,120,128,136,38,9,29,9,146,20,9,11,9,146,86,71,88,10,91};

    /**
     * panelX and panelY hold six entries each.
     */
    static final short[] panelX = {5, 117, 7, 113, 7, 113};
    static final short[] panelY = {86, 70, 88, 10, 100, 46};

    /**
     * Eight x values rising by 6 from 69 to 111.
     */
    static final short[] barX = {69, 75, 81, 87, 93, 99, 105, 111};

    /**
     * Six y values rising by 11 from 16 to 71.
     */
    static final short[] barY = {16, 27, 38, 49, 60, 71};

    /**
     * The six HUD part arrays from here each hold eight entries.
     */
    static final short[] hudPartX = {0, 0, 61, 5, 66, 66, 15, 34};

    static final short[] hudPartY = {0, 0, 42, 24, 23, 18, 49, 56};

    /**
     * The entry at index 6 has zero width here and zero height in hudPartHeights.
     */
    static final short[] hudPartWidths = {129, 84, 59, 20, 4, 4, 0, 34};

    static final short[] hudPartHeights = {39, 34, 18, 3, 4, 4, 0, 17};

    static final short[] hudImageX = {0, 0, 15, 0, 6, 10, 0, 2};

    static final short[] hudImageY = {0, 0, 36, 0, 15, 15, 0, 21};

    /**
     * The three level arrays hold four entries each, and each levelSizes entry is twice the
     * levelIndexes entry plus one: index 2 gives 4 and 9.
     */
    static final short[] levelIndexes = {1, 2, 4, 6};

    static final short[] levelSizes = {3, 5, 9, 13};

    static final short[] levelThresholds = {19, 23, 28, 37};

    static final short[] soundIdsA = {53, 66};

    /**
     * Two columns 16 apart, paired with five rows 8 apart from 28 to 60.
     */
    static final short[] columnX = {60, 76};

    static final short[] rowY = {28, 36, 44, 52, 60};

    static final short[] bottomTextX = {14, 26, 38, 66};

    /**
     * Every entry is 84, so the four x positions in bottomTextX lie on one line.
     */
    static final short[] bottomTextY = {84, 84, 84, 84};

    /**
     * The rows rise by 10 from 20 to 90 across eight entries.
     */
    static final short[] menuRowY = {20, 30, 40, 50, 60, 70, 80, 90};

    /**
     * Three options; the second and third share y 44 and differ only in x.
     */
    static final short[] optionX = {46, 56, 36};

    static final short[] optionY = {34, 44, 44};

    static {
        // Краткие названия уровней сложности; нигде не используются.
        String[] shortDifficultyNames = {"лег.", "сред.", "тяж."};
    }

    /**
     * This field is not final and is separate from GameScreen.mapWidth, which alone sizes mapGrid,
     * so changing it leaves mapGrid's rows at their first size.
     */
    static short mapWidth = 17;

    /**
     * Two columns more than the map width, so with a width of 10 each row holds 12 ints. The size
     * comes from GameScreen's values at the moment GameData is first initialized.
     */
    static final int[][] mapGrid = new int[GameScreen.mapRows][GameScreen.mapWidth + 2];

    static final byte[] levelData = {12, 14, 5, 12};

    /**
     * The six icon arrays hold 18 entries each, while labelX and labelY hold seven.
     */
    static final short[] iconX = {0, 86, 86, 5, 5, 5, 5, 75, 86, 163, 5, 166, 16, 16, 64, 120, 136, 152};
    static final short[] iconY = {0, 0, 104, 104, 113, 189, 46, 46, 23, 23, 118, 118, 48, 96, 47, 123, 123, 123};
    static final short[] iconW = {86, 90, 90, 75, 166, 166, 10, 10, 4, 8, 5, 5, 13, 14, 10, 6, 6, 6};
    static final short[] iconH = {46, 23, 8, 8, 5, 16, 58, 58, 81, 81, 71, 71, 11, 7, 10, 7, 7, 7};
    static final short[] iconAnchorX = {0, 86, 86, 86, 0, 0, 0, 10, 20, 24, 32, 37, 0, 0, 32, 14, 14, 14};
    static final short[] iconAnchorY = {0, 0, 23, 31, 46, 51, 0, 0, 0, 0, 0, 0, 58, 70, 71, 58, 65, 72};
    /**
     * The first six labels share x 94 with y rising by 12 from 28 to 88; the seventh sits apart at
     * (50, 133).
     */
    static final short[] labelX = {94, 94, 94, 94, 94, 94, 50};
    static final short[] labelY = {28, 40, 52, 64, 76, 88, 133};

    /**
     * moveDeltasX and moveDeltasY are both four rows of 15 steps, so one [row][step] pair indexes
     * both.
     */
    static final byte[][] moveDeltasX = {
    	{-4,-4,-4,-4,-4,-3,-2,0,1,3,4,4,4,4,4},
    	{1,0,0,1,0,0,0,1,2,2,2,2,2,2,2},
    	{-1,1,-1,-1,-1,-1,0,1,2,3,3,3,3,3,3},
    	{1,0,0,0,1,0,1,2,3,3,3,3,3,3,3} };
    static final byte[][] moveDeltasY = {
    	{-1,-2,-3,-4,-5,-1,-1,-1,-1,-1,-5,-4,-3,-2,-1},
    	{0,-1,-2,0,-1,-1,0,0,0,0,-1,0,-1,0,0},
    	{-1,0,-2,-3,-1,-1,-1,0,0,0,0,-1,-2,-3,0},
    	{0,-1,-2,-3,0,-1,0,0,0,0,0,-1,-2,-3,0} };

    /**
     * Five rows of nine entries, while turnTableB has four rows of two.
     */
    static final byte[][] turnTableA = {
    		{24, 32, 58, 52, 76, 76, 76, 76, 76},
    		{24, 32, 52, 52, 76, 76, 76, 76, 76},
    	    {24, 24, 52, 52, 64, 52, 64, 40, 40},
    		{24, 24, 52, 52, 52, 52, 52, 40, 40},
    		{22, 22, 52, 52, 52, 52, 52, 20, 20},
    };
    static final byte[][] turnTableB = {
    		{76, 76}, {76, 76}, {40, 40}, {40, 40}
    };

    /**
     * slopeTable is three rows of four, heightTable four rows of five and widthTable four rows of
     * four.
     */
    static final byte[][] slopeTable = {
    		{60, 36, 26, 60}, {0, 12, 20, 60}, {0, 0, 20, 60}
    };

    static final byte[][] heightTable = {
    		{16, 22, 22, 34, 34}, {16, 26, 26, 40, 34},
    		{16, 32, 32, 34, 34}, {0, 0, 20, 40, 26}
    }; 

    static final byte[][] widthTable = {
    		{30, 74, 48, 48}, {30, 38, 54, 30},
    		{24, 38, 48, 56}, {0, 20, 20, 56}
    };

    /**
     * Maps each of 44 indexes to the first index of its group: 18 to 20 fold to 18, 21 to 24 to
     * 21, 26 and 27 to 26, 28 to 31 to 28 and 32 to 35 to 32, while every other index maps to
     * itself. Each result maps to itself, so index 30 gives 28 on the first and on any later
     * remap.
     */
    static final byte[] indexRemap = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,18,18,21,21,21,21,25,26,26,28,28,28,28,32,32,32,32,36,37,38,39,40,41,42,43};
    /**
     * This and the seven arrays after it hold 44 entries each, matching indexRemap, so a remapped
     * index is valid in all of them.
     */
    static final short[] spriteW = {218,144,128,142,71,76,58,66,55,52,55,63,24,61,60,34,69,92,34,34,34,17,13,9,5,18,19,19,24,26,18,17,17,17,16,14,54,57,30,58,59,30,30,30};
    static final short[] curveB = {173,98,128,85,118,49,52,33,29,49,37,29,14,39,42,22,64,71,23,23,23,7,7,7,7,15,12,12,17,17,17,17,28,28,28,28,32,30,16,32,31,16,48,70};
    static final byte[] spriteOffX = {-64,-34,-48,-48,-13,-9,-18,-24,-7,-13,-14,-16,4,-15,-15,-2,-13,-29,-4,-4,-4,7,9,11,13,6,0,0,0,0,2,3,5,5,5,3,-13,-10,0,-14,-13,0,0,0};
    static final byte[] signedOffsetsB = {-3,-7,0,-8,6,-8,-2,-7,-3,-1,-3,-4,-1,-5,-3,0,-2,-3,7,7,7,-4,-4,-4,-4,-4,0,0,0,0,-1,0,0,0,0,0,2,2,5,4,4,4,0,0};
    /**
     * Both span arrays hold only values of 1 or more.
     */
    static final byte[] cellSpanX = {7,4,4,5,2,3,2,2,2,2,2,2,1,2,2,1,3,3,1,1,1,1,1,1,1,1,1,1,1,1,1,1,
    	1,1,1,1,2,2,1,2,2,1,1,1};
    static final byte[] cellSpanY = {5,3,4,4,4,2,2,3,2,2,2,2,1,2,2,1,2,3,1,1,1,1,1,1,1,1,1,1,1,1,1,1,
    	1,1,1,1,2,2,1,2,2,1,1,1};
    static final byte[] iconOffX = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,-34,-65,0,-17,-30,-39,0,0,-19,
    	0,-24,-50,-68,0,-17,-34,-50,0,0,0,0,0,0,0,0};
    static final byte[] zeroPad = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * The six arrays from here hold four entries each, read by one shared index.
     */
    static final byte[] markOffsetCol = {4,1,0,1};
    static final byte[] markOffsetRow = {1,0,0,0};
    static final byte[] entranceOffsetCol = {5,0,0,0};
    static final byte[] entranceOffsetRow = {1,0,0,0};
    static final short[] bodyOffX = {162,74,41,86};
    static final byte[] bodyOffY = {-96,-30,-35,-30};

    /**
     * 66 distinct values covering every number from 31 to 51 and further values up to 121.
     */
    static final short[] imageSlots = 
    { 67 , 70 , 47 , 76 , 80 , 34 , 35 , 36 
    , 37 , 89 , 90 , 91 , 92 , 93 
    , 104 , 31 , 32 , 33 , 41 , 42 , 43
    , 101 , 68 , 79 , 78 , 77 , 71
    , 75 , 50 , 61 , 38 , 39 , 40 , 46
    , 64 , 48 , 65 , 62 , 44 , 51 , 45
    , 81 , 82 , 83 , 84 , 85 , 60 , 63
    , 94 , 86 , 87 , 88 , 121 , 97 , 102
    , 66 , 49 , 112 , 113
    , 114 , 115 , 116 , 117 , 108 , 118
    , 72 };
}
