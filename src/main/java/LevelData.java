/**
 * Holds fixed layout, sprite and map tables as static arrays with no methods, so other code reads
 * them directly by index. Most tables are parallel: entries at one index across a group, such as
 * the sprite arrays or the icon arrays, describe one item, so a group's lengths must stay equal.
 * The final modifier fixes only each array reference, so elements can still be written at run
 * time. mapWidth is the only field that is not final, and grid is allocated once when the class
 * initializes, with dimensions taken from BattleCanvas.
 */
final class LevelData {
    /**
     * boxAnchorX and boxAnchorY pair index by index with boxW, boxH, boxX and boxY, so an index
     * from 0 to 7 is valid in all six.
     */
    static final short[] boxAnchorX = {0, 0, 27, 0, 3, 0, 33, 27};
    static final short[] boxAnchorY = {0, 0, 0, 11, 11, 46, 46, 57};
    /**
     * The box and slot arrays hold eight entries; headerX has seven and headerY nine, so index
     * ranges differ.
     */
    static final short[] boxW = {128, 27, 33, 3, 3, 4, 27, 33};
    /**
     * Index 0 pairs a width of 128 with a height of 0, the only zero height in this table.
     */
    static final short[] boxH = {0, 11, 11, 5, 5, 30, 11, 11};
    static final short[] boxX = {0, 12, 83, 16, 0, 8, 12, 83};
    static final short[] boxY = {0, 175, 175, 0, 0, 76, 175, 175};
    /**
     * slotY repeats in pairs (11, 148, 158, 168), so entries 2k and 2k+1 share a y value; from 148
     * onward the pairs step by 10.
     */
    static final short[] slotX = {10, 72, 15, 110, 15, 110, 15, 110};
    static final short[] slotY = {11, 11, 148, 148, 158, 158, 168, 168};
    static final short[] headerX = {63, 63, 63, 42, 123, 139, 155};
    static final short[] headerY = {147, 157, 167, 10, 133, 147, 157, 167, 177};
    /**
     * Steps of 4 from 0 to 12.
     */
    static final short[] barOffsets = {0, 4, 8, 12};
    /**
     * itemX and itemY both hold 21 entries.
     */
    static final short[] itemX = {87, 87, 87, 87, 87, 87, 17, 43, 17, 43, 121, 21, 39, 21, 39, 12, 5, 118, 7, 113, 63};
    static final short[] itemY = {123, 135, 143, 151, 159, 167, 38, 9, 29, 9, 177, 20, 9, 11, 9, 177, 86, 71, 88, 10, 123};
    /**
     * barX and barY are parallel, six entries each.
     */
    static final short[] barX = {10, 155, 12, 151, 12, 151};
    static final short[] barY = {118, 70, 121, 10, 131, 46};
    /**
     * Eight values rising by 6 from 94 to 136.
     */
    static final short[] effectFrameH = {94, 100, 106, 112, 118, 124, 130, 136};
    /**
     * Steps of 12 from 35 up to 95; menuRowY steps by 12 from 24 to 108.
     */
    static final short[] shadowFrames = {35, 47, 59, 71, 83, 95};
    /**
     * The four hudPart arrays and hudImageX and hudImageY are parallel with eight entries; index 6
     * has a width and height of 0.
     */
    static final short[] hudPartX = {0, 0, 61, 5, 66, 66, 15, 34};
    static final short[] hudPartY = {0, 0, 42, 24, 23, 18, 49, 56};
    static final short[] hudPartWidths = {129, 81, 59, 20, 4, 4, 0, 34};
    static final short[] hudPartHeights = {39, 27, 18, 3, 4, 4, 0, 17};
    static final short[] hudImageX = {0, 0, 15, 0, 6, 10, 0, 2};
    static final short[] hudImageY = {0, 0, 36, 0, 15, 15, 0, 21};
    /**
     * indexX, indexY and indexZ each hold four entries, and each array rises strictly.
     */
    static final short[] indexX = {1, 2, 4, 6};
    static final short[] indexY = {3, 5, 9, 13};
    static final short[] indexZ = {19, 23, 28, 37};
    static final short[] pairA = {53, 66};
    /**
     * The two x values sit 20 apart; panelYs steps by 12 from 31 to 79.
     */
    static final short[] panelXs = {74, 94};
    static final short[] panelYs = {31, 43, 55, 67, 79};
    /**
     * bottomTextX steps by 16 for the first three entries, which share y 111; the fourth sits at
     * 82, 112.
     */
    static final short[] bottomTextX = {16, 32, 48, 82};
    static final short[] bottomTextY = {111, 111, 111, 112};
    static final short[] menuRowY = {24, 36, 48, 60, 72, 84, 96, 108};
    /**
     * messageOffsets, messageWidths and difficultyNames each hold three entries, so they can share
     * an index from 0 to 2.
     */
    static final short[] messageOffsets = {56, 66, 46};
    static final short[] messageWidths = {34, 44, 44};
    static final String[] difficultyNames = {"Easy", "Normal", "Hard"};
    /**
     * Starts at 17 and can be reassigned at run time.
     */
    static short mapWidth = 17;
    /**
     * Has BattleCanvas.mapRowCount rows and five more columns than BattleCanvas.boardCols; Java
     * fills every cell with 0 at allocation.
     */
    static final int[][] grid = new int[BattleCanvas.mapRowCount][BattleCanvas.boardCols + 5];
    static final byte[] levelData = {12, 14, 2, 9};
    /**
     * iconX through iconOffsetY are parallel, each 18 entries; change all six together.
     */
    static final short[] iconX = {0, 86, 86, 5, 5, 5, 5, 75, 86, 163, 5, 166, 16, 16, 64, 120, 136, 152};
    static final short[] iconY = {0, 0, 104, 104, 113, 189, 46, 46, 23, 23, 118, 118, 48, 96, 47, 123, 123, 123};
    static final short[] iconWidth = {86, 90, 90, 75, 166, 166, 10, 10, 4, 8, 5, 5, 13, 14, 10, 6, 6, 6};
    static final short[] iconHeight = {46, 23, 8, 8, 5, 16, 58, 58, 81, 81, 71, 71, 11, 7, 10, 7, 7, 7};
    static final short[] iconOffsetX = {0, 86, 86, 86, 0, 0, 0, 10, 20, 24, 32, 37, 0, 0, 32, 14, 14, 14};
    static final short[] iconOffsetY = {0, 0, 23, 31, 46, 51, 0, 0, 0, 0, 0, 0, 58, 70, 71, 58, 65, 72};
    /**
     * statLabelX and statLabelY both hold seven entries.
     */
    static final short[] statLabelX = {94, 94, 94, 94, 94, 94, 50};
    static final short[] statLabelY = {28, 40, 52, 64, 76, 88, 133};
    /**
     * Four rows of 15 signed steps each; deltaYs has the same shape.
     */
    static final byte[][] deltaXs = {{-4, -4, -4, -4, -4, -3, -2, 0, 1, 3, 4, 4, 4, 4, 4}, {1, 0, 0, 1, 0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 2}, {-1, 1, -1, -1, -1, -1, 0, 1, 2, 3, 3, 3, 3, 3, 3}, {1, 0, 0, 0, 1, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3}};
    static final byte[][] deltaYs = {{-1, -2, -3, -4, -5, -1, -1, -1, -1, -1, -5, -4, -3, -2, -1}, {0, -1, -2, 0, -1, -1, 0, 0, 0, 0, -1, 0, -1, 0, 0}, {-1, 0, -2, -3, -1, -1, -1, 0, 0, 0, 0, -1, -2, -3, 0}, {0, -1, -2, -3, 0, -1, 0, 0, 0, 0, 0, -1, -2, -3, 0}};
    /**
     * Five rows of nine; plantSizes has four rows of two.
     */
    static final byte[][] baseSizes = {{24, 32, 58, 52, 76, 76, 76, 76, 76}, {24, 32, 52, 52, 76, 76, 76, 76, 76}, {24, 24, 52, 52, 64, 52, 64, 40, 40}, {24, 24, 52, 52, 52, 52, 52, 40, 40}, {22, 22, 52, 52, 52, 52, 52, 20, 20}};
    static final byte[][] plantSizes = {{76, 76}, {76, 76}, {40, 40}, {40, 40}};
    /**
     * robotSizes has three rows of four, treeSizes four rows of five and rockSizes four rows of
     * four, and every row within one table has the same length.
     */
    static final byte[][] robotSizes = {{60, 36, 26, 60}, {0, 12, 20, 60}, {0, 0, 20, 60}};
    static final byte[][] treeSizes = {{16, 22, 22, 34, 34}, {16, 26, 26, 40, 34}, {16, 32, 32, 34, 34}, {0, 0, 20, 40, 26}};
    static final byte[][] rockSizes = {{30, 74, 48, 48}, {30, 38, 54, 30}, {24, 38, 48, 56}, {0, 20, 20, 56}};
    /**
     * Has 44 entries, the same length as the sprite arrays below. Most map to themselves, but runs
     * map to their first index: 19 and 20 give 18, 22 to 24 give 21, 27 gives 26, 29 to 31 give
     * 28, and 33 to 35 give 32; for example, indexMap[23] is 21.
     */
    static final byte[] indexMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 18, 18, 21, 21, 21, 21, 25, 26, 26, 28, 28, 28, 28, 32, 32, 32, 32, 36, 37, 38, 39, 40, 41, 42, 43};
    /**
     * short because values such as 218 exceed the byte maximum of 127; spriteW, spriteH,
     * spriteOffX, spriteOffY, cellSpanX, cellSpanY, iconOffX and iconOffY hold 44 entries each.
     */
    static final short[] spriteW = {218, 144, 128, 142, 71, 76, 58, 66, 55, 52, 55, 63, 24, 61, 60, 34, 69, 92, 34, 34, 34, 17, 13, 9, 5, 18, 19, 19, 24, 26, 18, 17, 17, 17, 16, 14, 54, 57, 30, 58, 59, 30, 30, 30};
    static final short[] spriteH = {173, 98, 128, 85, 118, 49, 52, 33, 29, 49, 37, 29, 14, 39, 42, 22, 64, 71, 23, 23, 23, 7, 7, 7, 7, 15, 12, 12, 17, 17, 17, 17, 28, 28, 28, 28, 32, 30, 16, 32, 31, 16, 48, 70};
    /**
     * spriteOffX and spriteOffY stay within the byte range of -128 to 127; the largest magnitude
     * is -64 at index 0.
     */
    static final byte[] spriteOffX = {-64, -34, -48, -48, -13, -9, -18, -24, -7, -13, -14, -16, 4, -15, -15, -2, -13, -29, -4, -4, -4, 7, 9, 11, 13, 6, 0, 0, 0, 0, 2, 3, 5, 5, 5, 3, -13, -10, 0, -14, -13, 0, 0, 0};
    static final byte[] spriteOffY = {-3, -7, 0, -8, 6, -8, -2, -7, -3, -1, -3, -4, -1, -5, -3, 0, -2, -3, 7, 7, 7, -4, -4, -4, -4, -4, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 2, 2, 5, 4, 4, 4, 0, 0};
    static final byte[] cellSpanX = {7, 4, 4, 5, 2, 3, 2, 2, 2, 2, 2, 2, 1, 2, 2, 1, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 2, 2, 1, 1, 1};
    static final byte[] cellSpanY = {5, 3, 4, 4, 4, 2, 2, 3, 2, 2, 2, 2, 1, 2, 2, 1, 2, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 2, 2, 1, 1, 1};
    /**
     * Nonzero only at indices 19, 20, 22 to 24, 27, 29 to 31 and 33 to 35, all inside the runs
     * that indexMap folds together; iconOffY is 0 at every index.
     */
    static final byte[] iconOffX = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -34, -65, 0, -17, -30, -39, 0, 0, -19, 0, -24, -50, -68, 0, -17, -34, -50, 0, 0, 0, 0, 0, 0, 0, 0};
    static final byte[] iconOffY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The mark and entrance offsets, bodyOffX and bodyOffY each hold four entries; bodyOffX is
     * short because 162 does not fit in a byte.
     */
    static final byte[] markOffsetCol = {4, 1, 0, 1};
    static final byte[] markOffsetRow = {1, 0, 0, 0};
    static final byte[] entranceOffsetCol = {5, 0, 0, 0};
    static final byte[] entranceOffsetRow = {1, 0, 0, 0};
    static final short[] bodyOffX = {162, 74, 41, 86};
    static final byte[] bodyOffY = {-96, -30, -35, -30};
    /**
     * Holds 67 entries, a length shared by no other table here, so it does not index in parallel
     * with any of them.
     */
    static final short[] imageSlots = {67, 70, 47, 52, 76, 80, 34, 35, 36, 37, 89, 90, 91, 92, 93, 104, 31, 32, 33, 41, 42, 43, 101, 68, 79, 78, 77, 71, 75, 50, 61, 38, 39, 40, 46, 64, 48, 65, 62, 44, 51, 45, 81, 82, 83, 84, 85, 60, 63, 94, 86, 87, 88, 121, 97, 102, 66, 49, 112, 113, 114, 115, 116, 117, 108, 118, 72};
}
