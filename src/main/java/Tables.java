/**
 * Holds fixed lookup data as static arrays, mostly in groups of parallel arrays read with one
 * shared index, so entry i of each array in a group describes the same item. The class has no
 * methods, and other code reads every table directly. Arrays typed byte can only hold values from
 * -128 to 127, so tables with larger entries, such as spriteW or bodyOffX, are typed short. Only
 * the array references are final, so grid's cells and the non-final mapWidth can change at run
 * time.
 */
public final class Tables 
{
	/**
	 * All eight arrays from boxAnchorX to slotY hold 8 entries. A new entry must be added to each
	 * one.
	 */
	final static short[] boxAnchorX		=	{0, 0, 27, 0, 3, 0, 32, 27};
	final static short[] boxAnchorY		=	{0, 0, 0, 11, 11, 46, 46, 57};
	final static short[] boxW		=	{128, 27, 33, 3, 3, 4, 27, 33};
	final static short[] boxH		=	{0, 11, 11, 5, 5, 30, 11, 11};
	final static short[] boxX	=	{0, 7, 52, 9, 0, 6, 7, 52};
	final static short[] boxY		=	{0, 112, 112, 0, 0, 44, 112, 112};
	final static short[] slotX =	{6, 50, 10, 79, 10, 79, 10, 79};
	final static short[] slotY	=	{5, 5, 85, 85, 95, 95, 105, 105};
	
	/**
	 * headerX has 7 entries and headerY has 9, so an index that is valid for the group above
	 * may be out of range here.
	 */
	final static short[] headerX	=	{45, 45, 45, 29, 90, 103, 115};
	final static short[] headerY	=	{84, 94, 104, 4, 70, 84, 94, 104, 114};
	/**
	 * Four offsets rising by 4, from 0 to 12.
	 */
	final static short[] barOffsets	=	{0, 4, 8, 12};

	/**
	 * tileIdsLow and tileIdsHigh each hold 21 entries and are indexed together. The first six low
	 * entries are all 64, while the matching high entries are 60 and then 72 to 104 in steps of 8.
	 */
	final static short[] tileIdsLow		= {64, 64, 64, 64, 64, 64, 17, 43, 17, 43, 78, 21, 39, 21, 39, 7, 7, 118, 7, 114, 45};
	final static short[] tileIdsHigh	=	{60, 72, 80, 88, 96, 104, 38, 9, 29, 9, 114, 20, 9, 11, 9, 114, 58, 65, 58, 11, 60};

	/**
	 * panelX and panelY pair six points by index.
	 */
	final static short[] panelX = {5, 117, 7, 113, 7, 113};
	final static short[] panelY = {56, 68, 58, 10, 67, 47};
	/**
	 * Holds a single entry, so its only valid index is 0.
	 */
	final static short[] paletteC = {114};
	/**
	 * Six rows 8 apart, from 5 to 45.
	 */
	final static short[] barY = {5, 13, 21, 29, 37, 45};

	/**
	 * The four hudPart arrays and the two hudImage arrays hold 8 entries each and share an index.
	 * Entry 6 has a width and height of 0.
	 */
	final static short[] hudPartX	=	{0, 0, 60, 5, 65, 65, 15, 34};
	final static short[] hudPartY	=	{0, 0, 42, 24, 7, 2, 32, 39};
	
	final static short[] hudPartWidths	=	{128, 81, 59, 20, 4, 4, 0, 34};
	final static short[] hudPartHeights	=	{23, 27, 18, 3, 4, 4, 0, 17};
	
	final static short[] hudImageX	=	{0, 0, 15, 0, 6, 10, 0, 2};
	final static short[] hudImageY	=	{0, 0, 20, 0, 15, 15, 0, 20};
	
	/**
	 * lanesA, lanesB and lanesC hold 4 entries each. At every index the lanesB value is larger
	 * than the lanesA value, and the lanesC value is larger than the lanesB value; for example,
	 * index 0 gives 1, 3 and 19.
	 */
	final static short[] lanesA		=	{1, 2, 4, 6};
	final static short[] lanesB	=	{3, 5, 9, 13};
	final static short[] lanesC	=	{19, 23, 28, 37};
	final static short[] pairsA	=	{53, 66};
    /**
     * Holds three text labels, so the valid indexes are 0 to 2.
     */
    final static String[] unitLabels =	{"лег.", "сред.", "тяж."};
	final static short[] columnX	=	{60, 76};
	/**
	 * Five rows 8 apart, from 28 to 60, used with the two entries of columnX, which are 16 apart.
	 */
	final static short[] rowY		=	{28, 36, 44, 52, 60};
	/**
	 * Pairs with bottomTextY, whose four entries are all 84, so the four points lie on one
	 * horizontal line.
	 */
	final static short[] bottomTextX	=	{14, 26, 38, 66};
	final static short[] bottomTextY	=	{84, 84, 84, 84};
	/**
	 * Eight rows 10 apart, from 20 to 90.
	 */
	final static short[] menuRowY		=	{20, 30, 40, 50, 60, 70, 80, 90};
	/**
	 * optionX and optionY pair three points by index.
	 */
	final static short[] optionX	=	{46, 56, 36};
	final static short[] optionY	=	{34, 44, 44};

	/** ИНЫЕ ЗНАЧЕНИЯ */
	static short mapWidth =	17;
	
	/**
	 * Sized when the class loads, with GameScreen.mapRows rows and GameScreen.mapWidth + 2
	 * columns; Tables.mapWidth is not used for the size. Every cell starts at 0.
	 */
	static final int[][] grid = new int[GameScreen.mapRows][GameScreen.mapWidth+2];
	
    /**
     * Holds four entries, and the mark and entrance offset arrays further down have the same
     * length.
     */
    final static byte[] levelData     =   { 12, 14, 6, 13  };

    /**
     * The six icon arrays each hold 18 entries and are indexed together.
     */
    final static short[] iconX  = {   0,  86,  86,   5,   5,    5,   5,  75,
            86, 163,   5, 166,  16,  16,  64, 120,
            136, 152 };
    final static short[] iconY  = {   0,   0, 104, 104, 113, 189,  46,  46,  23,  23, 118, 118,  48,  96,  47, 123, 123, 123 };
    final static short[] iconW = {  86,  90,  90,  75, 166,  166,  10,  10,   4,   8,   5,   5,  13,  14,  10,   6,   6,  6 };
    final static short[] iconH = {  46,  23,  8,   8, 5,  16,  58,  58,  81,  81,  71,  71,  11,   7,  10,   7,   7,  7 };
    final static short[] iconAnchorX   = { 0,  86,  86,  86,   0,    0,    0,  10,  20,  24,  32,  37,   0,  0,  32,  14,  14,14 };
    final static short[] iconAnchorY    = {   0,    0,  23,  31,   46,   51,  0,  0,  0,  0, 0,  0, 58,  70,  71,  58,  65, 72 };
    /**
     * labelX and labelY hold 7 entries each and are paired by index.
     */
    final static short[] labelX = { 94,  94,  94,  94,  94,   94, 50  };
    final static short[] labelY = { 28,  40,  52,  64,  76,   88, 133 };

    /**
     * deltaXs and deltaYs are both 4 rows of 15 steps and are read with the same row and step.
     * Every deltaYs value is 0 or negative.
     */
    final static byte[][] deltaXs  = { {-4, -4, -4,  -4,  -4,  -3, -2, 0, 1, 3,  4,  4,  4,  4,  4},
            { 1,  0,  0,   1,   0,  0,  0, 1, 2,  2,  2,  2,  2,  2,  2  },
            {-1,  1, -1,  -1,  -1, -1,  0, 1, 2,  3,  3,  3,  3,   3,  3 },
            { 1,  0,  0,   0,   1,  0,  1, 2, 3,  3,  3,  3,  3,   3,  3 }
    };

    final static byte[][] deltaYs = { {-1, -2, -3, -4,  -5,  -1, -1, -1, -1, -1, -5, -4, -3, -2, -1},
            {0, -1, -2,   0,  -1, -1,  0,  0, 0,  0, -1,  0, -1,  0, 0},
            {-1,  0, -2, -3,  -1, -1, -1,  0, 0,  0,  0, -1, -2, -3, 0},
            {0, -1, -2, -3,  0,  -1,  0, 0,   0,  0,  0, -1, -2, -3,  0 }
    };

    /**
     * Five rows of 9 entries. The largest entry is 76, which fits in a byte.
     */
    final static byte[][] sizes = {
            { 24, 32,  58,  52,  76,  76,  76, 76, 76 },
            { 24, 32,  52,  52,  76,  76,  76, 76, 76 },
            { 24, 24,  52,  52,  64,  52,  64, 40, 40 },
            { 24, 24,  52,  52,  52,  52,  52, 40, 40 },
            { 22, 22,  52,  52,  52,  52,  52, 20, 20 }
    };

    /**
     * Four rows of 2 entries each.
     */
    final static byte[][] bounds = {
            { 76,  76  },
            { 76,  76  },
            { 40,  40  },
            { 40,  40  }
    };

    /**
     * weights has 3 rows of 4, masks has 4 rows of 5 and altWeights has 4 rows of 4. Because these
     * shapes differ, a row or column that is valid in one table may be out of range in another.
     */
    final static byte[][] weights = { {60, 36, 26, 60},
            {0, 12, 20, 60},
            {0,  0, 20, 60}
    };

    final static byte[][] masks = { { 16, 22, 22, 34, 34},
            { 16, 26, 26, 40, 34},
            { 16, 32, 32, 34, 34},
            { 0, 0, 20, 40, 26 }
    };

    final static byte[][] altWeights = { { 30, 74, 48, 48},
            { 30, 38, 54, 30},
            { 24, 38, 48, 56},
            { 0, 20, 20, 56 }
    };

    /**
     * Maps each of 44 indexes to an index no larger than itself, and every target maps to itself,
     * so applying the map twice gives the same result as applying it once; for example, 30 gives
     * 28, and 28 gives 28. Its values run from 0 to 43, so they stay valid for the 44-entry arrays
     * below.
     */
    final static byte[] indexMap  = { 0, 1, 2,   3,  4, 5, 6,  7,  8,  9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
            18, 18, 21, 21, 21, 21,  25, 26, 26, 28, 28, 28,
            28, 32, 32, 32, 32, 36,  37, 38, 39, 40, 41, 42, 43 };

    /**
     * spriteW, coeffsB, spriteOffX, biasB, cellSpanX, cellSpanY, iconOffX and iconOffY all hold 44
     * entries. Keep their lengths equal.
     */
    final static short[] spriteW = {218, 144, 128,  142,   71, 76, 58, 66, 55, 52, 55, 63,  24,  61, 60, 34, 69, 92,  34, 34, 34,
            17,  13,  9,  5, 18, 19, 19, 24, 26, 18, 17, 17, 17, 16, 14,
            54,  57, 30, 58, 59, 30, 30, 30};

    /**
     * Typed short like spriteW, because entries such as 173 are beyond the byte range.
     */
    final static short[] coeffsB = {173,  98, 128, 85, 118,  49, 52, 33, 29,  49, 37, 29,  14,  39, 42, 22, 64, 71,  23,   23,   23,
            7,   7,   7,  7,  15, 12, 12, 17, 17, 17, 17,
            28, 28, 28, 28, 32, 30, 16, 32, 31,  16, 48,  70 };

    final static byte[] spriteOffX = { -64, -34, -48,  -48,  -13, -9,  -18, -24, -7,  -13, -14, -16,
            4, -15, -15, -2, -13, -29, -4, -4, -4,
            7,   9,  11, 13, 6,    0,  0, 0,   0,   2,
            3,   5,   5,  5, 3,  -13, -10,  0, -14, -13,
            0,   0,   0};

    final static byte[] biasB = { -3, -7, 0, -8, 6, -8, -2, -7, -3, -1, -3, -4,
            -1, -5,  -3, 0, -2,  -3, 7, 7, 7,
            -4, -4, -4, -4, -4,  0,  0, 0, 0, -1,
            0, 0, 0, 0, 0, 2, 2, 5,  4, 4,  4,
            0, 0};

    /**
     * cellSpanX and cellSpanY are at least 1 at every index, with their largest values, 7 and 5,
     * at entry 0.
     */
    final static byte[] cellSpanX = { 7, 4, 4, 5, 2, 3, 2,   2,   2,   2,   2,  2,
            1, 2, 2, 1, 3, 3,  1, 1, 1,
            1,   1,   1,  1,   1, 1, 1, 1,   1, 1,
            1, 1, 1, 1, 1,
            2,  2, 1, 2, 2, 1, 1, 1 };

    final static byte[] cellSpanY = { 5, 3, 4, 4, 4, 2, 2, 3, 2, 2, 2, 2,
            1, 2, 2, 1, 2,  3, 1, 1, 1,
            1,   1,   1,  1,  1,   1, 1, 1, 1, 1,
            1, 1, 1, 1, 1,
            2,   2,   1,  2, 2,   1, 1, 1};

    final static byte[] iconOffX  = {0, 0, 0,  0, 0, 0, 0,  0,  0,  0,   0,   0,
            0, 0, 0, 0, 0, 0, 0, -34,  -65, 0,
            -17,   -30,   -39,   0,   0, -19,    0, -24,   -50, -68,
            0,   -17, -34, -50,    0, 0, 0, 0,  0, 0, 0, 0};

    /**
     * Each of the 44 entries is -1.
     */
    final static byte[] iconOffY = {-1, -1, -1, -1, -1, -1, -1, -1,  -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1,  -1, -1, -1,  -1, -1,
            -1,   -1,   -1, -1,  -1,  -1, -1, -1, -1, -1,
            -1,   -1};

    /**
     * The four mark and entrance offset arrays hold 4 entries each, the same length as levelData.
     */
    final static byte[] markOffsetCol = { 0x04, 0x01, 0x00, 0x01 };
    final static byte[] markOffsetRow = { 0x01, 0x00, 0x00, 0x00 };
    final static byte[] entranceOffsetCol = { 0x05, 0x00, 0x00, 0x00 };
    final static byte[] entranceOffsetRow = { 0x01, 0x00, 0x00, 0x00 };

    /**
     * bodyOffX is typed short because 162 is beyond the byte range, while bodyOffY fits in a byte.
     * Both hold 4 entries.
     */
    final static short[] bodyOffX = { 162, 74, 41, 86 };
    final static byte[] bodyOffY = { -96, -30, -35, -30 };

    /**
     * Holds 49 codes. Java allows the comma after the last value, and it adds no entry.
     */
    final static short[] keyCodes = { 47, 76, 80, 34, 35, 36, 37, 89, 31, 32, 33, 41, 42, 43,
            101, 68, 79, 78, 77, 75, 50, 61, 38, 39, 40, 46,
            64, 48, 65, 62, 44, 51, 45, 81, 82, 83, 60, 63,
                    94, 86, 88, 97, 102, 49, 113, 116, 117, 118, 72, };


}
