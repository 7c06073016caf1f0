import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class GameScreen
extends GameCanvas
implements Runnable {
    Wasteland midlet;
    private boolean running;
    private boolean looping;
    boolean flag1 = false;
    boolean flag2 = false;
    boolean flag3 = false;
    short shortState1 = 100;
    boolean flag4 = false;
    int intState1 = 0;
    int intState2 = 0;
    int intState3 = 180;
    int intState4;
    int intState5 = 0;
    int intState6 = 0;
    int intState7 = 60;
    int intState8;
    short shortState2;
    long longState1;
    long longState2;
    long longState3;
    byte byteState1 = 3;
    int intState9;
    boolean flag5 = false;
    boolean flag6 = false;
    boolean flag7 = false;
    boolean flag8 = false;
    boolean flag9 = false;
    boolean flag10 = false;
    boolean flag11 = false;
    boolean flag12 = false;
    boolean flag13 = false;
    boolean flag14 = false;
    boolean flag15 = false;
    boolean flag16 = false;
    static SoundPlayer menuSound;
    static SoundPlayer clickSound;
    static SoundPlayer backgrounds;
    static SoundPlayer engineSound;
    static SoundPlayer doorSound;
    static SoundPlayer ambientSound;
    byte byteState2 = 50;
    byte byteState3 = 0;
    byte byteState4 = 2;
    byte[] byteTable1 = new byte[]{44, 22, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] byteTable2 = new byte[]{64, 32, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] byteTable3 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    short shortState3;
    byte byteState5;
    short shortState4;
    byte byteState6;
    boolean flag17 = false;
    boolean flag18 = false;
    boolean flag19;
    String text1;
    byte byteState7 = 1;
    byte byteState8 = 1;
    boolean flag20 = false;
    boolean flag21 = false;
    boolean flag22 = false;
    short shortState5 = 0;
    short shortState6 = 0;
    short shortState7;
    short shortState8;
    short shortState9;
    short shortState10;
    short shortState11;
    int intState10;
    int intState11;
    int intState12;
    int intState13;
    short shortState12;
    int intState14;
    int intState15;
    byte byteState9;
    int intState16;
    int intState17;
    int intState18;
    int intState19;
    int intState20;
    int intState21;
    int intState22;
    int intState23;
    int intState24;
    int intState25;
    int intState26;
    short shortState13 = 610;
    // number of rows in the occupancy map
    static short mapRows = 9;
    /**
     * Holds the initial 9 taken from mapRows at class load; assigning mapRows later does not
     * change this copy.
     */
    static short defaultMapRows = mapRows;
    short shortState14 = 0;
    byte byteState10 = 0;
    int intState27;
    short shortState15 = 11;
    short shortState16 = 11;
    byte byteState11 = 0;
    static short sharedShortState = 17;
    short shortState17 = -4;
    int intState28 = 0;
    int intState29 = 0;
    byte[][] byteGrid1;
    // indexed [row][column]; 45..74 mark a unit (index + 45), negative values mark other cell kinds
    byte[][] occupancyMap;
    int[][] intGrid1;
    short[] shortTable1;
    short[] shortTable2;
    short[] shortTable3;
    short[] shortTable4;
    short[] shortTable5;
    short[] shortTable6;
    short shortState18 = 0;
    byte[] byteTable4 = new byte[1007];
    int intState30;
    int intState31;
    int intState32;
    int intState33;
    byte byteState12;
    byte byteState13;
    byte byteState14;
    Image[] images = new Image[127];
    /**
     * The fixed seed makes the sequence of random choices, including the target pick in
     * findTarget, the same on every run.
     */
    Random random = new Random(123456L);
    short shortState19;
    short shortState20;
    int intState34 = 0;
    byte[] byteTable5;
    byte byteState15 = 1;
    short shortState21 = 40;
    int intState35 = 0;
    short shortState22 = 4;
    byte byteState16 = 0;
    final int[] xOffsets = new int[]{0, -8, -8, 8, 8};
    final int[] yOffsets = new int[]{0, -4, 4, 4, -4};
    byte byteState17;
    byte byteState18;
    byte currentUnit;
    byte byteState19;
    byte byteState20;
    byte byteState21;
    byte byteState22;
    byte byteState23;
    byte byteState24;
    final byte[] byteTable6;
    final byte[] byteTable7;
    final byte[] byteTable8;
    final byte[][] byteGrid2;
    final byte[][] byteGrid3;
    short[] unitCols;
    byte[] unitRows;
    byte[] byteTable9;
    byte[] byteTable10;
    byte[] byteTable11;
    byte[] byteTable12;
    byte[] byteTable13;
    byte[] byteTable14;
    int[] intTable1;
    byte[] byteTable15;
    byte[] byteTable16;
    byte[] byteTable17;
    byte[] byteTable18;
    short[][] shortGrid1;
    byte[][] byteGrid4;
    // the map cell that lies under each unit
    byte[] underlyingCells;
    byte[] byteTable19;
    byte[] byteTable20;
    byte[] byteTable21;
    byte[] byteTable22;
    int[] intTable2;
    short[] shortTable7;
    byte[] byteTable23;
    short[] shortTable8;
    byte[] byteTable24;
    byte[] byteTable25;
    byte[] byteTable26;
    byte[] byteTable27;
    byte[] byteTable28;
    int[] intTable3;
    /**
     * Holds either a cell result from resolveCellTarget or a unit index from the fallback pick in
     * findTarget, so readers must know which path set it.
     */
    byte[] unitTargets;
    /**
     * Written only when a unit is chosen as target; a cell target leaves the earlier value in
     * place.
     */
    byte[] unitTargetKinds;
    byte[] unitTypes;
    byte[] byteTable29;
    byte[] byteTable30;
    byte[] byteTable31;
    byte[] byteTable32;
    byte[] byteTable33;
    short[] shortTable9;
    byte[] byteTable34;
    byte[] byteTable35;
    short[] shortTable10;
    byte[] byteTable36;
    byte[] byteTable37;
    short[] shortTable11;
    byte[] unitWeapons;
    byte[] byteTable38;
    byte[] byteTable39;
    byte[] byteTable40;
    byte[] byteTable41;
    byte[] byteTable42;
    byte[] byteTable43;
    short[] shortTable12;
    byte[] byteTable44;
    byte[] byteTable45;
    final short[][] shortGrid2;
    final short[][] shortGrid3;
    final short[][] shortGrid4;
    final short[][] shortGrid5;
    final short[][] shortGrid6;
    final short[][] shortGrid7;
    final short[][] shortGrid8;
    final short[][] shortGrid9;
    final short[][] shortGrid10;
    final byte[][] byteGrid5;
    final byte[][] byteGrid6;
    final String[] texts1;
    final String[] texts2;
    final String[] texts3;
    final String[] texts4;
    final String[] texts5;
    final String[] texts6;
    final String[] texts7;
    final String[] texts8;
    final String[][] textGroups;
    final String[] texts9;
    final String[] texts10;
    final String[] texts11;
    final String[] texts12;
    final String[] texts13;
    final String[] texts14;
    int intState36;
    int intState37;
    byte[] byteTable46;
    byte byteState25;
    byte byteState26;
    byte byteState27;
    byte byteState28;
    byte byteState29;
    boolean flag23;
    final byte[] byteTable47;
    final byte[] byteTable48;
    final byte[] byteTable49;
    final byte[] byteTable50;
    final byte[] byteTable51;
    final byte[] byteTable52;
    final byte[] byteTable53;
    final byte[] byteTable54;
    final byte[] byteTable55;
    final byte[] byteTable56;
    final byte[] byteTable57;
    final byte[] byteTable58;
    final byte[] byteTable59;
    final byte[] byteTable60;
    final byte[] byteTable61;
    final byte[] byteTable62;
    final byte[] byteTable63;
    final byte[] byteTable64;
    final byte[] byteTable65;
    final byte[] byteTable66;
    final byte[] byteTable67;
    final byte[] byteTable68;
    final byte[] byteTable69;
    final short[] shortTable13;
    final short[] shortTable14;
    final short[] shortTable15;
    byte[] byteTable70;
    final short[] shortTable16;
    final short[] shortTable17;
    final short[] shortTable18;
    final short[] shortTable19;
    final short[] shortTable20;
    final short[] shortTable21;
    short shortState23;
    final short[] shortTable22;
    byte byteState30;
    byte byteState31;
    boolean flag24;
    byte byteState32;
    byte byteState33;
    boolean flag25;
    byte byteState34;
    byte byteState35;
    byte byteState36;
    short shortState24;
    short shortState25;
    final short[] shortTable23;
    final short[] shortTable24;
    final short[] shortTable25;
    final short[] shortTable26;
    static final short[] firstSharedShorts = GameData.firstShorts;
    static final short[] secondSharedShorts = GameData.secondShorts;
    final short[] shortTable27;
    byte byteState37;
    final short[] shortTable28;
    final short[] shortTable29;
    String[] texts15;
    static boolean sharedFlag = true;
    boolean flag26;
    boolean flag27;
    boolean flag28;
    byte byteState38;
    short shortState26;
    byte[] byteTable71;
    byte[] byteTable72;
    short shortState27;
    short shortState28;
    short shortState29;
    short shortState30;
    short shortState31;
    short shortState32;
    short shortState33;
    static final int[] firstSharedInts = GameData.firstInts;
    static final int[] secondSharedInts = GameData.secondInts;
    static final int[] thirdSharedInts = GameData.thirdInts;
    static final int[] fourthSharedInts = GameData.fourthInts;
    static final int[] fifthSharedInts = GameData.fifthInts;
    static final int[] sixthSharedInts = GameData.sixthInts;
    short shortState34;
    short shortState35;
    short[] shortTable30;
    short[] shortTable31;
    short[] shortTable32;
    short[] shortTable33;
    short[] shortTable34;
    short[] shortTable35;
    short[] shortTable36;
    short[] shortTable37;
    final short[] shortTable38;
    final short[] shortTable39;
    final short[] shortTable40;
    final short[] shortTable41;
    final short[] shortTable42;
    final short[] shortTable43;
    final int[] intTable4;
    final int[] intTable5;
    final int[] intTable6;
    final int[] intTable7;
    final short[] shortTable44;
    final short[] shortTable45;
    final short[] shortTable46;
    final short[] shortTable47;
    final short[] shortTable48;
    byte[] byteTable73;
    final short[] shortTable49;
    final short[] shortTable50;
    short[] shortTable51;
    short[] shortTable52;
    byte[] byteTable74;
    final short[] shortTable53;
    final short[] shortTable54;
    final byte[][] byteGrid7;
    final byte[][] byteGrid8;
    final byte[][] byteGrid9;
    final byte[][] byteGrid10;
    final byte[][] byteGrid11;
    final byte[][] byteGrid12;
    final byte[][] byteGrid13;
    final byte[][] byteGrid14;
    final byte[][] byteGrid15;
    final byte[][] byteGrid16;
    final byte[][] byteGrid17;
    final byte[][] byteGrid18;
    final byte[][] byteGrid19;
    final byte[][] byteGrid20;
    final byte[][] byteGrid21;
    final byte[][] byteGrid22;
    final byte[][] byteGrid23;
    final byte[][] byteGrid24;
    final byte[][] byteGrid25;
    final byte[][] byteGrid26;
    final byte[][] byteGrid27;
    final byte[][] byteGrid28;
    final byte[][] byteGrid29;
    final byte[][] byteGrid30;
    final byte[][] byteGrid31;
    final byte[][] byteGrid32;
    final byte[][] byteGrid33;
    final byte[][] byteGrid34;
    final byte[][] byteGrid35;
    final byte[][] byteGrid36;
    final byte[][] byteGrid37;
    final byte[][] byteGrid38;
    final byte[][] byteGrid39;
    final byte[][] byteGrid40;
    final byte[][] byteGrid41;
    static final byte[] sharedBytes = GameData.byteTable;
    final short[] shortTable55;
    final short[] shortTable56;
    final byte[] byteTable75;
    final byte[] byteTable76;
    final byte[] byteTable77;
    final byte[] byteTable78;
    final byte[] byteTable79;
    final byte[] byteTable80;
    final byte[] byteTable81;
    final byte[] byteTable82;
    final byte[] byteTable83;
    final byte[] byteTable84;
    final short[] shortTable57;
    final byte[] byteTable85;
    final byte[][][] byteCube;
    final byte[][] byteGrid42;
    final byte[][] byteGrid43;
    final byte[][] byteGrid44;
    final byte[][] byteGrid45;
    byte[][] byteGrid46;
    final short[] shortTable58;
    final byte[] byteTable86;
    final short[] shortTable59;
    final byte[] byteTable87;
    final byte[] byteTable88;
    final short[] shortTable60;
    final byte[] byteTable89;
    final byte[] byteTable90;
    long longState4;
    final short[] shortTable61;
    final byte[] byteTable91;
    final byte[] byteTable92;
    final byte[] byteTable93;
    byte byteState39;
    byte byteState40;
    ByteArrayOutputStream byteOutput;
    DataOutputStream dataOutput;
    DataInputStream dataInput;
    DataInputStream secondDataInput;
    RecordStore recordStore;
    boolean flag29;
    short shortState36;
    int intState38;
    int intState39;
    int intState40;
    int intState41;
    short shortState37;
    short shortState38;
    short shortState39;
    short shortState40;
    short shortState41;
    byte byteState41;
    byte byteState42;
    final short[][] shortGrid11;
    final byte[] byteTable94;
    // search reach around a unit's column, indexed by weapon
    final byte[] weaponRanges;
    final byte[] byteTable95;
    final byte[][] byteGrid47;
    final byte[][] byteGrid48;
    int intState42;
    int intState43;
    int intState44;
    int intState45;
    byte[] byteTable96;
    int intState46;
    int intState47;
    int intState48;
    int intState49;
    int intState50;
    int intState51;
    int intState52;
    int intState53;
    int intState54;
    int intState55;
    int intState56;
    boolean flag30;
    byte byteState43;
    boolean flag31;
    boolean flag32;
    byte byteState44;
    final byte[] byteTable97;
    short[] shortTable62;
    int intState57;
    int intState58;
    int intState59;
    short shortState42;
    int intState60;
    int[] intTable8;
    int[] intTable9;
    int[] intTable10;
    int intState61;
    int intState62;
    int intState63;
    int intState64;
    int intState65;
    int intState66;
    int intState67;
    int intState68;
    int intState69;
    boolean flag33;
    /**
     * After findTarget finds a cell match, scanCol and scanRow still hold the matching cell,
     * because every loop exits before advancing.
     */
    int scanCol;
    int scanRow;
    int intState70;
    int targetCol;
    int targetRow;
    boolean flag34;
    boolean flag35;
    byte byteState45;
    byte byteState46;
    byte byteState47;
    boolean flag36;
    boolean flag37;
    byte byteState48;
    /**
     * Zero scans every column within reach; any other value scans only the two outermost columns
     * on each side.
     */
    byte scanMode;
    int scanFrom;
    int scanTo;
    byte cellValue;
    boolean targetFound;
    byte targetKind;
    byte chosenUnit;
    int intState71;
    int intState72;
    int intState73;
    int intState74;
    int intState75;
    byte byteState49;
    byte byteState50;
    byte byteState51;
    byte byteState52;
    byte byteState53;
    byte byteState54;
    byte byteState55;
    int intState76;
    int intState77;
    boolean flag38;
    boolean flag39;
    byte byteState56;
    byte byteState57;
    byte byteState58;
    String text2;
    byte[] byteTable98;
    int intState78;
    int intState79;
    int intState80;
    int intState81;
    int intState82;
    int intState83;
    int intState84;
    byte byteState59;
    boolean flag40;
    boolean flag41;
    boolean flag42;
    char charState;
    int intState85;
    int intState86;
    int intState87;
    int intState88;
    int intState89;
    int intState90;
    int intState91;
    boolean flag43;
    byte byteState60;
    byte[][] byteGrid49;
    byte[][] byteGrid50;
    int[] intTable11;
    int[] intTable12;
    int[] intTable13;
    int[] intTable14;
    int[] intTable15;
    int[] intTable16;
    int[] intTable17;
    int[] intTable18;
    byte[] byteTable99;
    boolean[] flagTable1;
    boolean[] flagTable2;
    boolean[] flagTable3;
    /**
     * Holds raw map values (45..74), not unit indices; 45 is subtracted only when one is picked.
     */
    byte[] candidates;
    byte candidateCount;
    byte candidate;
    int scanPass;
    byte actorType;
    int intState92;
    boolean flag44;
    int intState93;
    int intState94;
    boolean flag45;
    int searchCol;
    int searchRow;
    /**
     * -1 means the cell was rejected; findTarget then drops its target.
     */
    int cellTargetResult;
    int intState95;
    int intState96;
    byte byteState61;
    byte byteState62;
    byte byteState63;
    byte byteState64;
    boolean flag46;
    boolean flag47;
    byte byteState65;
    byte byteState66;
    byte byteState67;
    byte byteState68;
    byte byteState69;
    int intState97;
    int intState98;
    boolean flag48;
    int intState99;
    int intState100;
    int intState101;
    int intState102;
    int intState103;
    int intState104;
    int intState105;
    int intState106;
    int intState107;
    int intState108;
    int intState109;
    int intState110;
    int intState111;
    int intState112;
    int intState113;
    int intState114;
    int intState115;
    int intState116;
    int intState117;
    int intState118;
    boolean flag49;
    byte byteState70;
    byte byteState71;
    int intState119;
    int intState120;
    int intState121;
    int intState122;
    int intState123;
    int intState124;
    int intState125;
    int intState126;
    int intState127;
    int intState128;
    int intState129;
    int intState130;
    int intState131;
    int intState132;
    byte byteState72;
    boolean flag50;
    boolean flag51;
    boolean flag52;
    boolean flag53;
    StringBuffer textBuffer;
    int intState133;
    int intState134;
    int intState135;
    int intState136;
    int intState137;
    int intState138;
    int intState139;
    int intState140;
    boolean flag54;
    byte byteState73;
    byte byteState74;
    int intState141;
    int intState142;
    int intState143;
    int intState144;
    int intState145;
    int intState146;
    int intState147;
    Graphics graphics;
    boolean flag55;
    String text3;
    String text4;
    String[] texts16;
    String[] texts17;
    int[] intTable19;
    int[] intTable20;
    short[] shortTable63;

    /**
     * Looks for a target for currentUnit within its weapon's reach. A matching map cell wins over
     * enemy units. Enemy units are only used, picked at random, when no cell matches. Sets
     * targetFound, and on success targetCol/targetRow. A cell target also sets unitTargets; a unit
     * target sets unitTargets and unitTargetKinds.
     */
    final void findTarget() {
        this.targetFound = false;
        this.candidateCount = 0;
        this.actorType = this.unitTypes[this.currentUnit];
        // targetFound was cleared just above, so this block always runs.
        if (!this.targetFound) {
            // two passes: the columns on one side of the unit, then the other
            this.scanPass = 0;
            while (this.scanPass < 2) {
                // Example with column 20 and reach 3: the first pass covers columns 17..20 and the
                // second 21..23, so each column in 17..23 is visited once.
                if (this.scanMode == 0) {
                    if (this.scanPass == 0) {
                        this.scanFrom = this.unitCols[this.currentUnit] - this.weaponRanges[this.unitWeapons[this.currentUnit]];
                        this.scanTo = this.unitCols[this.currentUnit];
                    } else {
                        this.scanFrom = this.unitCols[this.currentUnit] + 1;
                        this.scanTo = this.unitCols[this.currentUnit] + this.weaponRanges[this.unitWeapons[this.currentUnit]];
                    }
                } else if (this.scanPass == 0) {
                    this.scanFrom = this.unitCols[this.currentUnit] - this.weaponRanges[this.unitWeapons[this.currentUnit]];
                    this.scanTo = this.scanFrom + 1;
                } else {
                    this.scanTo = this.unitCols[this.currentUnit] + this.weaponRanges[this.unitWeapons[this.currentUnit]];
                    this.scanFrom = this.scanTo - 1;
                }
                // Columns are not clamped here, so column minus reach and column plus reach must
                // both be valid indexes into every map row.
                this.scanCol = this.scanFrom;
                while (this.scanCol <= this.scanTo) {
                    this.scanRow = 0;
                    while (this.scanRow < mapRows) {
                        // Within a column, rows are read from 0 upward. A match in a lower row or
                        // an earlier column always wins.
                        this.cellValue = this.occupancyMap[this.scanRow][this.scanCol];
                        // The map shows the unit itself at its own position. Reading the cell
                        // beneath it instead keeps the unit from listing itself and still lets
                        // that cell's code match.
                        if (this.scanCol == this.unitCols[this.currentUnit] && this.scanRow == this.unitRows[this.currentUnit]) {
                            this.cellValue = this.underlyingCells[this.currentUnit];
                        }
                        this.candidate = 0;
                        // Values 45..74 stand for units 0..29.
                        if (this.cellValue >= 45 && this.cellValue <= 74) {
                            // units 0..14 and 15..29 belong to opposite sides
                            if ((this.cellValue < 60 && this.currentUnit >= 15 || this.cellValue >= 60 && this.currentUnit < 15) && (this.actorType == 31 || this.actorType == 0)) {
                                // Only actor types 31 and 0 collect enemy units as candidates;
                                // other types ignore units and react only to cell codes.
                                this.candidate = this.cellValue;
                            }
                            if (this.candidate != 0) {
                                this.candidates[this.candidateCount] = this.candidate;
                                this.candidateCount++;
                            }
                            // Continues with the code stored under that unit, so a unit standing
                            // on a matching cell does not hide it.
                            this.cellValue = this.underlyingCells[this.cellValue - 45];
                        }
                        // The two sides react to different sets of negative cell codes. Only -11,
                        // -6, -5 and -4 are shared.
                        if (this.currentUnit < 15) {
                            // Types 11 and 36 accept every code in this set; each other type
                            // accepts only some of the codes.
                            switch (this.cellValue) {
                                case -12:
                                    if (this.actorType != 11 && this.actorType != 15 && this.actorType != 33 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -11:
                                    if (this.actorType != 11 && this.actorType != 15 && this.actorType != 35 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -9:
                                    if (this.actorType != 11 && this.actorType != 14 && this.actorType != 32 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -8:
                                    if (this.actorType != 11 && this.actorType != 13 && this.actorType != 32 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -7:
                                    if (this.actorType != 11 && this.actorType != 12 && this.actorType != 32 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -6:
                                    if (this.actorType != 11 && this.actorType != 14 && this.actorType != 34 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -5:
                                    if (this.actorType != 11 && this.actorType != 13 && this.actorType != 34 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -4:
                                    if (this.actorType != 11 && this.actorType != 12 && this.actorType != 34 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Same rules for the side of units 15..29: 11 and 36 accept every
                            // code, the rest only some.
                            switch (this.cellValue) {
                                case -11:
                                    if (this.actorType != 11 && this.actorType != 15 && this.actorType != 35 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -10:
                                    if (this.actorType != 11 && this.actorType != 15 && this.actorType != 33 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -6:
                                    if (this.actorType != 11 && this.actorType != 14 && this.actorType != 34 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -5:
                                    if (this.actorType != 11 && this.actorType != 13 && this.actorType != 34 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -4:
                                    if (this.actorType != 11 && this.actorType != 12 && this.actorType != 34 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -3:
                                    if (this.actorType != 11 && this.actorType != 14 && this.actorType != 32 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -2:
                                    if (this.actorType != 11 && this.actorType != 13 && this.actorType != 32 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                case -1:
                                    if (this.actorType != 11 && this.actorType != 12 && this.actorType != 32 && this.actorType != 36) {
                                        break;
                                    }
                                    this.targetFound = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The first match ends all three loops at once. Units in later cells are
                        // then never added as candidates, but they are not needed because the cell
                        // target wins.
                        if (this.targetFound) {
                            break;
                        }
                        this.scanRow++;
                    }
                    if (this.targetFound) {
                        break;
                    }
                    this.scanCol++;
                }
                if (this.targetFound) {
                    break;
                }
                this.scanPass++;
            }
        }
        if (this.targetFound) {
            this.targetCol = this.scanCol;
            this.targetRow = this.scanRow;
            // Every type that can match a cell above (11..15 and 32..36) lies in these ranges, so
            // this check always holds when this branch runs.
            if (this.unitTypes[this.currentUnit] >= 32 && this.unitTypes[this.currentUnit] <= 49 || this.unitTypes[this.currentUnit] >= 10 && this.unitTypes[this.currentUnit] <= 29) {
                this.searchCol = this.targetCol;
                this.searchRow = this.targetRow;
                this.resolveCellTarget();
                this.unitTargets[this.currentUnit] = (byte) this.cellTargetResult;
                // A rejected cell clears targetFound. The return below still runs, so the unit
                // candidates are not tried as a fallback.
                if (this.cellTargetResult == -1) {
                    this.targetFound = false;
                }
            }
            return;
        }
        // Reached only when no cell matched; non-empty only for actor types 31 and 0.
        if (this.candidateCount > 0) {
            // pick one of the enemy units seen in range at random
            this.chosenUnit = (byte) (this.candidates[(this.random.nextInt() & 0x3f) % this.candidateCount] - 45);
            this.evaluateUnitTarget();
            // A targetKind of 0 from evaluateUnitTarget rejects the pick. No other candidate is
            // tried, and targetFound stays false.
            if (this.targetKind != 0) {
                this.unitTargets[this.currentUnit] = this.chosenUnit;
                this.unitTargetKinds[this.currentUnit] = this.targetKind;
                this.targetFound = true;
                // The target position is the chosen unit's current cell, not the cell where the
                // scan stopped.
                this.targetCol = this.unitCols[this.chosenUnit];
                this.targetRow = this.unitRows[this.chosenUnit];
            }
        }
    }
}
