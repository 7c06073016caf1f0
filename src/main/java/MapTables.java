/**
 * Holds fixed lookup tables as static arrays, mostly short or byte, plus one changeable width and
 * one int grid sized from GameScreen. Many tables form parallel groups that share one index, so an
 * index valid for one member must be valid for every member of its group.
 */
final class MapTables {
  /**
   * These eight arrays down to slotY are parallel with eight entries each, so an index must
   * be valid for all of them.
   */
  static final short[] boxAnchorX = new short[] { 0,0,27,0,3,0,33,27 };
  static final short[] boxAnchorY = new short[] { 0,0,0,11,11,46,46,57 };
  static final short[] boxW = new short[] { 128,27,33,3,3,4,27,33 };
  static final short[] boxH = new short[] { 0,11,11,5,5,30,11,11 };

  static final short[] boxX = new short[] { 0,12,84,16,0,8,12,84 };
  static final short[] boxY = new short[] { 0,175,175,0,0,76,175,175 };
  static final short[] slotX = new short[] { 10,72,15,110,15,110,15,110 };
  static final short[] slotY = new short[] { 11,11,148,148,158,158,168,168 };

  /**
   * headerX has seven entries and headerY has nine, so an index of 7 or 8 is valid only for
   * headerY.
   */
  static final short[] headerX = new short[] { 63,63,63,42,123,139,155 };
  static final short[] headerY = new short[] { 147,157,167,10,133,147,157,167,177 };
  /**
   * Rises in steps of 4: 0, 4, 8, 12.
   */
  static final short[] barOffsets = new short[] { 0,4,8,12 };
  /**
   * angleTable and angleSteps hold 21 entries each and match index by index.
   */
  static final short[] angleTable = new short[] { 87,87,87,87,87,87,17,43,17,43,121,21,39,21,39,12,5,118,7,113,63 };
  static final short[] angleSteps = new short[] { 123,135,143,151,159,167,38,9,29,9,177,20,9,11,9,177,86,71,88,10,123 };
  /**
   * panelX and panelY hold six entries each.
   */
  static final short[] panelX = new short[] { 10,155,12,151,12,151 };
  static final short[] panelY = new short[] { 118,70,121,10,131,46 };
  /**
   * barX rises by 6 from 94 to 136 over eight entries, while barY rises by 12 from 35 to 95 over
   * six, so the two have different index ranges.
   */
  static final short[] barX = new short[] { 94,100,106,112,118,124,130,136 };
  static final short[] barY = new short[] { 35,47,59,71,83,95 };
  /**
   * hudPartX through hudImageY are likewise parallel, eight entries each.
   */
  static final short[] hudPartX = new short[] { 0,0,60,5,65,65,14,34 };
  static final short[] hudPartY = new short[] { 0,0,42,24,23,18,48,56 };
  /**
   * Index 6 has zero width and zero height here.
   */
  static final short[] hudPartWidths = new short[] { 129,81,59,20,4,4,0,34 };
  static final short[] hudPartHeights = new short[] { 39,27,18,3,4,4,0,17 };
  static final short[] hudImageX = new short[] { 0,0,15,0,6,10,0,2 };
  static final short[] hudImageY = new short[] { 0,0,36,0,15,15,0,21 };
  /**
   * shortSteps, midSteps and longSteps hold four rising entries each, and longSteps starts at 19,
   * above every midSteps value.
   */
  static final short[] shortSteps = new short[] { 1,2,4,6 };
  static final short[] midSteps = new short[] { 3,5,9,13 };
  static final short[] longSteps = new short[] { 19,23,28,37 };
  /**
   * pairStops and columnX hold two entries each.
   */
  static final short[] pairStops = new short[] { 53,66 };
  static final short[] columnX = new short[] { 74,94 };
  /**
   * rowY steps by 12 from 31 to 79; menuRowY also steps by 12, from 24 to 108 over eight entries.
   */
  static final short[] rowY = new short[] { 31,43,55,67,79 };
  /**
   * bottomTextX and bottomTextY hold four entries each, and the first three share y 111.
   */
  static final short[] bottomTextX = new short[] { 16,32,48,82 };
  static final short[] bottomTextY = new short[] { 111,111,111,112 };
  static final short[] menuRowY = new short[] { 24,36,48,60,72,84,96,108 };
  /**
   * optionX and optionY hold three entries each.
   */
  static final short[] optionX = new short[] { 56,66,46 };
  static final short[] optionY = new short[] { 34,44,44 };
  /**
   * Not final, so it can be reassigned at run time; it is a separate field from
   * GameScreen.mapWidth, which sizes mapTable.
   */
  static short mapWidth = 17;

  /**
   * Allocated once during class initialization with GameScreen.mapHeight rows of
   * GameScreen.mapWidth plus eight columns; final keeps this grid object, but its cells can still
   * be written.
   */
  static final int[][] mapTable = new int[GameScreen.mapHeight][GameScreen.mapWidth+8];
  static final byte[] levelData = new byte[] { 12,14,2,9 };
  /**
   * The six icon arrays from iconX to iconAnchorY hold 18 entries each.
   */
  static final short[] iconX = new short[] { 0,86,86,5,5,5,5,75,86,163,5,166,16,16,64,120,136,152 };
  /**
   * Every icon array takes the same index, 0 to 17.
   */
  static final short[] iconY = new short[] { 0,0,104,104,113,189,46,46,23,23,118,118,48,96,47,123,123,123 };
  static final short[] iconW = new short[] { 86,90,90,75,166,166,10,10,4,8,5,5,13,14,10,6,6,6 };
  static final short[] iconH = new short[] { 46,23,8,8,5,16,58,58,81,81,71,71,11,7,10,7,7,7 };
  static final short[] iconAnchorX = new short[] { 0,86,86,86,0,0,0,10,20,24,32,37,0,0,32,14,14,14 };
  static final short[] iconAnchorY = new short[] { 0,0,23,31,46,51,0,0,0,0,0,0,58,70,71,58,65,72 };
  /**
   * labelX and labelY hold seven entries each.
   */
  static final short[] labelX = new short[] { 94,94,94,94,94,94,64 };
  /**
   * The first six labelY values step by 12 from 28 to 88 and share labelX 94; index 6 breaks the
   * pattern at (64, 133).
   */
  static final short[] labelY = new short[] { 28,40,52,64,76,88,133 };
  /**
   * lineX1 through lineY2 hold 21 entries each and share one index. Where lineX1 equals lineX2, as
   * at index 5 (45 and 45), an entry varies only in y; where the y values match, as at index 4 (75
   * and 75), it varies only in x.
   */
  static final int[] lineX1 = new int[] { 15,12,12,12,15,45,12,12,12,115,163,115,115,131,147,131,147,15,45,86,86 };
  static final int[] lineY1 = new int[] { 46,121,121,145,75,46,131,155,165,185,185,121,145,121,121,145,145,75,46,23,23 };
  static final int[] lineX2 = new int[] { 59,151,151,151,74,45,163,163,163,163,163,115,115,131,147,131,147,74,45,86,166 };
  static final int[] lineY2 = new int[] { 57,10,20,30,75,103,131,155,165,185,175,141,185,141,141,185,185,75,103,103,23 };
  /**
   * The six scene piece arrays hold eleven entries each.
   */
  static final int[] clipX = new int[] { 17,93,0,17,114,147,164,0,0,0,168 };
  static final int[] clipY = new int[] { 3,3,0,193,193,193,198,0,0,3,3 };
  static final int[] imageOffsetX = new int[] { 0,0,0,0,76,76,97,0,0,0,17 };
  static final int[] imageOffsetY = new int[] { 0,0,0,6,0,0,6,0,0,0,0 };
  /**
   * Indices 2, 7 and 8 have zero width and zero height, while index 9 is the tallest at 202.
   */
  static final int[] clipWidths = new int[] { 76,76,0,97,33,21,12,0,0,17,6 };
  static final int[] clipHeights = new int[] { 6,6,0,12,4,4,12,0,0,202,194 };
  /**
   * labelOffsetX and labelOffsetY hold eight entries each, and labelOffsetY steps by 12 from 19 to
   * 67.
   */
  static final short[] labelOffsetX = new short[] { 4,4,4,4,4,4,55,55 };
  static final short[] labelOffsetY = new short[] { 3,19,31,43,55,67,85,91 };
  /**
   * Three rows of four signed values, indexed as [0..2][0..3]; attackDeltas has the same shape.
   */
  static final short[][] moveDeltas = new short[][] { { 13,13,-7,-7 },{ 18,19,-11,-17 },{ 21,23,-14,-15 } };
  static final short[][] attackDeltas = new short[][] { { -16,-27,-26,-15 },{ -16,-32,-31,-12 },{ -16,-35,-34,-12 } };
  /**
   * Four rows of fifteen; terrainDeltasB has the same shape, so the same row and column index fits
   * both.
   */
  static final byte[][] terrainDeltasA = new byte[][] { { -4,-4,-4,-4,-4,-3,-2,0,1,3,4,4,4,4,4 },{ 1,0,0,1,0,0,0,1,2,2,2,2,2,2,2 },{ -1,1,-1,-1,-1,-1,0,1,2,3,3,3,3,3,3 },{ 1,0,0,0,1,0,1,2,3,3,3,3,3,3,3 } };
  static final byte[][] terrainDeltasB = new byte[][] { { -1,-2,-3,-4,-5,-1,-1,-1,-1,-1,-5,-4,-3,-2,-1 },{ 0,-1,-2,0,-1,-1,0,0,0,0,-1,0,-1,0,0 },{ -1,0,-2,-3,-1,-1,-1,0,0,0,0,-1,-2,-3,0 },{ 0,-1,-2,-3,0,-1,0,0,0,0,0,-1,-2,-3,0 } };
  /**
   * weightTable is five rows of nine, and heightTable below is four rows of two.
   */
  static final byte[][] weightTable = new byte[][] { { 24,32,58,52,76,76,76,76,76 },{ 24,32,52,52,76,76,76,76,76 },{ 24,24,52,52,64,52,64,40,40 },{ 24,24,52,52,52,52,52,40,40 },{ 22,22,52,52,52,52,52,20,20 } };
  static final byte[][] heightTable = new byte[][] { { 76,76 },{ 76,76 },{ 40,40 },{ 40,40 } };
  /**
   * costTable is 3 by 4, damageTable 4 by 5 and speedTable 4 by 4, so each table's first index
   * must stay within its own row count.
   */
  static final byte[][] costTable = new byte[][] { { 60,36,26,60 },{ 0,12,20,60 },{ 0,0,20,60 } };
  static final byte[][] damageTable = new byte[][] { { 16,22,22,34,34 },{ 16,26,26,40,34 },{ 16,32,32,34,34 },{ 0,0,20,40,26 } };
  static final byte[][] speedTable = new byte[][] { { 30,74,48,48 },{ 30,38,54,30 },{ 24,38,48,56 },{ 0,20,20,56 } };
  /**
   * Every 44-entry table from spriteW to iconOffY shares this index range. indexMap[i] never
   * exceeds i, so a mapped index stays in range.
   */
  static final byte[] indexMap = new byte[] { 0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,18,18,21,21,21,21,25,26,26,28,28,28,28,32,32,32,32,36,37,38,39,40,41,42,43 };
  /**
   * spriteW and armorTable are short because values such as 218 and 173 exceed the byte maximum of
   * 127.
   */
  static final short[] spriteW = new short[] { 218,144,128,142,71,76,58,66,55,52,55,63,24,61,60,34,69,92,34,34,34,17,13,9,5,18,19,19,24,26,18,17,17,17,16,14,54,57,30,58,59,30,30,30 };
  static final short[] armorTable = new short[] { 173,98,128,85,118,49,52,33,29,49,37,29,14,39,42,22,64,71,23,23,23,7,7,7,7,15,12,12,17,17,17,17,28,28,28,28,32,30,16,32,31,16,48,70 };
  static final byte[] spriteOffX = new byte[] { -64,-34,-48,-48,-13,-9,-18,-24,-7,-13,-14,-16,4,-15,-15,-2,-13,-29,-4,-4,-4,7,9,11,13,6,0,0,0,0,2,3,5,5,5,3,-13,-10,0,-14,-13,0,0,0 };
  static final byte[] dataB = new byte[] { -3,-7,0,-8,6,-8,-2,-7,-3,-1,-3,-4,-1,-5,-3,0,-2,-3,7,7,7,-4,-4,-4,-4,-4,0,0,0,0,-1,0,0,0,0,0,2,2,5,4,4,4,0,0 };
  /**
   * Spans are at least 1 at every index, and the largest is at index 0 with 7 by 5.
   */
  static final byte[] cellSpanX = new byte[] { 7,4,4,5,2,3,2,2,2,2,2,2,1,2,2,1,3,3,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,2,2,1,1,1 };
  static final byte[] cellSpanY = new byte[] { 5,3,4,4,4,2,2,3,2,2,2,2,1,2,2,1,2,3,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,1,2,2,1,1,1 };
  /**
   * iconOffX is zero except in runs at indices 19-20, 22-24, 27, 29-31 and 33-35; iconOffY is -1
   * at every index.
   */
  static final byte[] iconOffX = new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,-34,-65,0,-17,-30,-39,0,0,-19,0,-24,-50,-68,0,-17,-34,-50,0,0,0,0,0,0,0,0 };
  static final byte[] iconOffY = new byte[] { -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1 };
  /**
   * The mark and entrance offsets, bodyOffX, bodyOffY and levelData all hold four entries.
   */
  static final byte[] markOffsetCol = new byte[] { 4,1,0,1 };
  static final byte[] markOffsetRow = new byte[] { 1,0,0,0 };
  static final byte[] entranceOffsetCol = new byte[] { 5,0,0,0 };
  static final byte[] entranceOffsetRow = new byte[] { 1,0,0,0 };
  /**
   * bodyOffX is short because 162 does not fit in a byte, while bodyOffY's -96 does.
   */
  static final short[] bodyOffX = new short[] { 162,74,41,86 };
  static final byte[] bodyOffY = new byte[] { -96,-30,-35,-30 };
  /**
   * Three rows of 37, 33 and 35 entries, each strictly increasing from 0, so the gap between
   * neighbours, such as 5 - 4 = 1 in row 0, is always positive; rows 0 and 1 both end at 136.
   */
  static final short[][] glyphOffsets = new short[][] { { 0,4,5,9,13,17,21,25,28,32,36,40,44,48,52,56,60,64,68,69,72,76,79,84,88,92,96,100,104,108,111,115,119,124,128,132,136 },{ 0,4,8,12,15,19,23,28,32,36,40,44,48,53,57,61,65,69,73,76,80,85,89,93,97,102,107,112,118,122,126,132,136 },{ 0,3,4,7,10,13,16,19,22,25,28,31,32,33,34,35,36,39,42,46,51,54,56,58,60,62,63,66,71,76,81,86,91,96,101 } };
  /**
   * Holds 68 entries, all distinct, ranging from 31 to 121 and not in sorted order.
   */
  static final short[] imageSlots = new short[] { 67,70,47,52,76,80,34,35,36,37,89,90,91,92,93,104,31,32,33,41,42,43,101,68,79,78,77,71,75,50,53,61,38,39,40,46,64,48,65,62,44,51,45,81,82,83,84,85,60,63,94,86,87,88,121,97,102,66,49,112,113,114,115,116,117,108,118,72 };



}
