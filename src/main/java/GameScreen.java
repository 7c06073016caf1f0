import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Canvas and game thread. startGame shows the splash and starts run, which alternates between the
 * menu and the per-frame game loop until shutdown clears running.
 *
 * Everything here lives in fields, including the inputs and results of helper calls. A caller sets
 * fields such as cellX and cellY, calls a method like checkCellFree, and then reads a result field
 * such as cellFree. That means no call may change a field its caller still needs to read
 * afterwards.
 *
 * Game view canvas. renderScene() paints the scene, units and HUD into graphics. Many fields
 * double as scratch values inside it.
 *
 * Canvas that also runs the menu, settings and dialog screens. The loops consume boolean key
 * flags: autoFire moves up, downHeld moves down, and autoRepair or confirmHeld select.
 *
 * Game canvas that also saves and restores its settings and game state through RMS record stores.
 * Every load method reads fields in exactly the order its save method writes them, so any change
 * to one side must be made to the other.
 *
 * Draws short text strings from one font strip image (images[75]) into up to five slots, each with
 * its own position, clip edge and scrolling state.
 */
public final class GameScreen
extends GameCanvas
implements Runnable {
   Wasteland game;
   private boolean running;
   private boolean looping;
    boolean allUnlocked = false;
   boolean fullRepaint = false;
    int menuState2;
    boolean autoPlay = false;
    /**
     * Kept within 10..200 by the settings menu.
     */
    short frameDelay = 100;
   boolean paused = false;
   int frameTick = 0;
    int tickCount = 0;
   int cycleInterval = 180;
   int score;
   int cameraX = 0;
   int cameraY2 = 0;
   int baseSpeed = 60;
	int cursorRow;       // tick at which the AI acts next
   short frameDelay2;
   long frameTime;
   long frameStart;
   long elapsedTime;
    /**
     * layoutMode 8 adds the building strip, and 9 adds the status panel and an extra HUD strip.
     */
    byte layoutMode = 3;
   int cursorCol;
   // Set by the key callbacks on the event thread and polled by the loops on the game thread.
   volatile boolean autoFire = false;
   volatile boolean downHeld = false;
   volatile boolean boostMode = false;
   volatile boolean downPressed = false;
   volatile boolean autoRepair = false;
   volatile boolean confirmHeld = false;
   volatile boolean backPressed = false;
   volatile boolean anyKeyHeld = false;
    boolean firePressed = false;
    boolean leftSoftPressed = false;
    boolean rightSoftPressed = false;
    boolean drawPending = false;
    /**
     * Static, so these sound players are shared by every GameScreen instance rather than owned by
     * one.
     */
    static SoundPlayer menuSound;
   static SoundPlayer clickSound;
   static SoundPlayer backgrounds;
   static SoundPlayer engineSound;
   static SoundPlayer doorSound;
   static SoundPlayer ambientSound;
    /**
     * Kept within 0..100 by the settings menu.
     */
    byte masterVolume = 50;

	byte activeSide= 0;             // side the current action is for (1 or 2)
	byte aiPhase= 2;    // side the AI moves for next
    /**
     * Shown in the status panel: indices 6, 3, 4, 5 and 7 in the rows, 0 to 2 at the bottom.
     */
    byte[] budget = {44, 22, 11, 0, 0, 0, 0, 0, 0, 0};
   byte[] enemyRobotCounts = new byte[]{64, 32, 11, 0, 0, 0, 0, 0, 0, 0};
    byte[] pendingItems = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	short aiBestX;
	byte aiBestY;
	short targetX2;
	byte cursorY;
	boolean dirty= false;
	boolean gameOver= false;
    boolean active;
    // level/map
    String levelFile;
    /**
     * The 1-based level chosen in the level list, from 1 to 3.
     */
    byte direction = 1;
   byte facing = 1;
   boolean hasPowerA = false;
   boolean attacking = false;
   boolean done = false;
   short canvasWidth = 0;
   short canvasHeight = 0;
   short originX;
   short originY;
   short clipWidth;
   short clipHeight;
   short hudHeight;
    short viewX;
    int drawX;
  int counter2;
    int drawY;
    int health;
    int ammo;
    short tileCol;
    int bestDistance;
    int spriteY;
    byte scanMode;
    int curX;
    int curY;
    int rowStart;
    int rowEnd;
    int colStart;
    int colEnd;
    int savedRowEnd;
    int counter;
    int level;
    int savedColEnd;
    int savedMarkCol;
    /**
     * Must not exceed 1007, the row width that resetLevel clears and writes into.
     */
    short levelWidth = 610;
    /**
     * Scans that loop over rows use a fixed count of 9, which matches this value.
     */
    static short mapRows = 9;
    /**
     * mapHeight copies mapRows once at class load; later changes to mapRows do not reach it.
     */
    static short mapHeight = mapRows;
    short lastPage = 0;
   byte mapYShift = 0;
   int bottomY;
  short playerCol = 11;
    short heroY = 11;
   byte facingDir = 0;
   static short mapWidth = 17;
   short mapOriginX = -4;
    int cursorX = 0;
    int cellIndex = 0;
   byte[][] itemMap;
   byte[][] tileMap;
   int[][] colorMap;
   short[] drawXs;
   short[] drawYs;
   short[] drawKinds;
   short[] drawOrder;
   short[] drawExtras;
    short[] layerLengths;
    short drawCount = 0;
    /**
     * Holds one level-file row during saving. Its 1007 cells match the 1007 columns cleared per
     * row in loadGame.
     */
    byte[] scratchCells = new byte[1007];
    int elapsedTicks;
    int bufferRows;
    int bufferCols;
    int cameraY;
    byte pushDX;
    byte pushDY;
   byte playerRow;
    /**
     * Holds 127 slots. Frame values plus 76 index into it, so frame values must stay below 51.
     */
    Image[] images = new Image[0x7f];
   /**
    * The fixed seed makes every run draw the same random sequence. Every (nextInt() & 15) % n test
    * therefore has odds out of 16: % 8 == 1 is 2/16, % 4 == 1 is 4/16, % 3 == 1 is 5/16 and % 2 ==
    * 1 is 8/16.
    */
   Random rng = new Random(123456L);
  short playerX;
   short cursorY2;
    int frameCounter = 0;
   byte[] levelData;
   byte facing2 = 1;
    /**
     * Raised by 12 each time a menu is left through aiStep 4, 5 or 6.
     */
    short threshold = 40;
    int timer = 0;
   short staminaRegen = 4;
   /**
    * 0 means idle. Values 1 to 4 mark the last move as down, right, up or left.
    */
   byte attackState = 0;
    /**
     * Half-cell screen steps indexed by facingDir and attackState. Index 0 means no shift; every
     * other entry moves 8 px across and 4 px up or down, half of a cell's 16 by 8 step.
     */
    final int[] dirOffsetX = {0, -8, -8, 8, 8};
    final int[] dirOffsetY = {0, -4, 4, 4, -4};
   byte blockedBuildingId;
    byte frameIndex;
   byte currentUnit;
    /**
     * Index of the current unit. Values below 15 are the player's side and 15 and up the other
     * side.
     */
    byte uBuff;
    byte lastButton;
    byte gravity;
    /**
     * Cycles 1..8, one step per 800 ms tick.
     */
    byte animFrame;
    byte frameIndex2;
  byte i;
    final byte[] dirX;
    final byte[] dirY;
    final byte[] dirOrder;
    final byte[][] cellWidths;
    final byte[][] angleTable;
   /**
    * Units are numbered 0 to 29, and 0 to 14 form the other side from 15 to 29. A unit standing on
    * the tile map shows up as tile id 45 + index, so ids 45 to 59 belong to the first side and 60
    * to 74 to the second.
    */
   short[] unitX;
   byte[] unitY;
    byte[] unitDirection;
  byte[] enemyY;
    byte[] moveDelay;
  byte[] enemySpeed;
  byte[] costTable;
  byte[] enemyAction;
  int[] enemyNextTick;
  byte[] enemyTileId;
   byte[] directions;
   byte[] pathLength;
   byte[] pathIndex;
   short[][] pathX2;
   byte[][] pathY2;
    byte[] offsets2;
    byte[] savedTile;
    byte[] unitMode;
   byte[] spriteRange;
  byte[] enemyAnimCounter;
    int[] reloadTimer;
   short[] spriteYs;
   byte[] spriteVx;
    short[] spriteVy;
    byte[] spriteW2;
  byte[] enemyAnimIndex;
    byte[] spriteFrameSet;
    byte[] cycleState;
    byte[] spriteDamage;
   int[] spriteWeights;
  byte[] enemyAvatar;
    byte itemState[];
   byte[] codes;
   byte[] unitState;
    byte itemCount[];
    byte[] bufferA;
   byte[] bufferB;
    private static final short IMG_MAP = 48;
    private static final short IMG_MENU = 69;
    private static final short IMG_MAP_POINT = 49;
    private static final short IMG_FRAME = 46;
    private static final short IMG_SCENE = 50;
    private static final short IMG_SCENE_MASK = 53;
    private static final short IMG_KOFA = 47;
    private static final short IMG_GROUND1 = 52;
   byte[] unitAction;
   short[] bulletVy;
   byte[] bufferC;
  byte[] enemyStatus;
   short[] bulletDamage;
   byte[] itemX;
    byte unitKind[];
    short[] itemKind;
   byte[] bubbleType;
    byte[] bubbleSize;
    byte[] bubbleY;
   byte[] bombTimer;
    byte[] bubbleFrame;
    byte[] choiceIndex;
   byte[] itemSprites;
   short[] itemScores;
   byte[] pathX;
    byte[] pathY;
    final short[][] frameStrides;
    final short[][] frameEdges;
    final short[][] anchorY2;
    final short[][] anchorX2;
    final short[][] frameSizes;
    final short[][] frameOffY;
    final short[][] frameWidths;
    final short[][] frameOffsetsY;
    final short[][] frameOffsetsX;
    final byte[][] levelBonus;
    final byte[][] costs;
    final String[] statNames;
    final String[] statusLabels;
    final String[] mainMenuItems;
    final String[] levelNames;
    final String[] gameMenuItems;
    final String[] messages;
    final String[] optionLabels;
    final String[] robotNames;
    final String[][] componentNames;
    final String[] taskLabels;
    final String[] captureTasks;
    final String[] destroyTasks;
    final String[] moveTasks;
    final String[] baseNames;
    final String[] difficultyNames;
    int lastMapCell;
    int newValue;
    byte[] keyBuffer;
    byte flashTimer;
    byte enemyHitFlag;
    byte explosionIndex;
    byte explosionSlot;
    byte explosionPhase;
    boolean canFire;
    final byte[] damageBase;
    final byte[] damageRange;
   final byte[] attackCooldown;
    final byte[] fontSpacings;
    final byte[] fontBases;
    final byte[] colorR;
    final byte[] colorG;
    final byte[] colorB;
    final byte[] soundIds;
    final byte[] maxState;
    final byte[] maxSteps;
    final byte[] markerWidths;
    final byte[] markerHeights;
    final byte[] fireThreshold;
    final byte[] gravityA;
    final byte[] gravityB;
    final byte[] accelX;
    final byte[] accelY;
    final byte[] hitRange;
    final byte[] friction;
    final byte[] bounce;
    final byte[] drag;
    final byte[] knockback;
    final short[] digitOffX;
    final short[] digitOffY;
    final short[] levelSpeeds;
    final byte directionTable[];
    final short[] hudPartX;
    final short[] hudPartY;
    final short[] hudPartWidths;
    final short[] hudPartHeights;
    final short[] hudImageX;
    final short[] hudImageY;
    short baseFrame;
    final short[] gaugeOffs;
   byte heatState;
    byte iconPhase;
   boolean dirty2;
   byte menuState;
   byte bannerMode;
    boolean bossAlive;
    byte loopState;
   byte dialogType;
  byte boomKind;
    /**
     * Panel slide position, from 0 (hidden) to 147 (fully shown).
     */
    short animOffset;
   short fuel;
    final short[] columnX;
    final short[] rowY;
    final short[] bottomTextX;
    final short[] bottomTextY;
    /**
     * These refer to the same arrays as the MapTables fields, since array assignment copies only
     * the reference.
     */
    static final short[] labelOffsetX = MapTables.labelOffsetX;
    static final short[] labelOffsetY = MapTables.labelOffsetY;
    final short[] menuRowY;
    byte ambientType;
    final short[] optionX;
    final short[] optionY;
    String[] dialogText;
    static boolean effectsEnabled = true;
    boolean isSkipAllowed;
    boolean animating;
    boolean isHintOn;
    /**
     * Kept within 0..2 by the settings menu.
     */
    byte difficulty;
   short chunkLength;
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
    static final int clipX[] = MapTables.clipX;
    static final int clipY[] = MapTables.clipY;
    static final int imageOffsetX[] = MapTables.imageOffsetX;
    static final int imageOffsetY[] = MapTables.imageOffsetY;
    static final int clipWidths[] = MapTables.clipWidths;
    static final int clipHeights[] = MapTables.clipHeights;
    short cursorOffsetX;
    short cursorOffsetY;
    short[] iconX;
    short[] iconY;
    short[] iconW;
    short[] iconH;
    final short[] iconAnchorX;
    short[] iconAnchorY;
    short[] labelX;
    short[] labelY;
    final short[] boxAnchorX;
    final short[] boxAnchorY;
    final short[] boxW;
    final short[] boxH;
    final short[] boxX;
    final short[] boxY;
    final int[] lineX1;
    final int[] lineY1;
    final int[] lineX2;
    final int[] lineY2;
    final short[] slotX;
    final short[] slotY;
    final short[] headerX;
    final short[] headerY;
    final short[] barOffsets;
    byte[] placementCost;
    final short[] itemX2;
    final short[] itemY;
    short[] panelX;
    short[] panelY;
    final short[] barX;
    final short[] barY;
    final byte[][] offsetsKind0;
    final byte[][] offsetsKind1;
    final byte[][] offsetsKind2;
    final byte[][] offsetsKind3;
    final byte[][] offsetsKind4;
    final byte[][] offsetsKind5;
    final byte[][] offsetsKind6;
    final byte[][] offsetsKind7;
    final byte[][] offsetsKind8;
    final byte[][] offsetsKind9;
    final byte[][] offsetsKind10;
    final byte[][] offsetsKind11;
    final byte[][] offsetsKind12;
    final byte[][] offsetsKind13;
    final byte[][] offsetsKind14;
    final byte[][] offsetsKind15;
    final byte[][] offsetsKind16;
    final byte[][] offsetsKind17;
    final byte[][] emptyOffsets;
    final byte[][] offsetsKind28;
    final byte[][] offsetsKind29;
    final byte[][] offsetsKind30;
    final byte[][] offsetsKind31;
    final byte[][] offsetsKind32;
    final byte[][] offsetsKind33;
    final byte[][] offsetsKind34;
    final byte[][] offsetsKind35;
    final byte[][] offsetsKind36;
    final byte[][] offsetsKind37;
    final byte[][] offsetsKind38;
    final byte[][] offsetsKind39;
    final byte[][] offsetsKind40;
    final byte[][] offsetsKind41;
    final byte[][] offsetsKind42;
    final byte[][] offsetsKind43;
    static final byte[] spriteIconIdx = MapTables.indexMap;
    final short[] spriteW;
    final short[] spriteH2;
    final byte[] spriteOffX;
    final byte[] typeLookahead;
    final byte[] cellSpanX;
    final byte[] cellSpanY;
    final byte[] iconOffX;
    final byte[] iconOffY;
  final byte[] markOffsetCol;
  final byte[] markOffsetRow;
  final byte[] entranceOffsetCol;
    byte[] gauges;
    final short[] bodyOffX;
    final byte[] bodyOffY;
    final byte[][][] tileSprites;
    final byte[][] frameLeft;
    final byte[][] frameRight;
    final byte[][] frameUp;
    final byte[][] frameDown;
    byte[][] currentFrame;
    final short[] enemyCol;
    final byte[] enemyRow;
   final short[] buildingMarkCol;
   final byte[] buildingMarkRow;
   final byte[] buildingClass;
   final short[] buildingHealth;
    final byte[] baseSide;
    final byte[] baseIndex;
    final short[] tokenOffX;
    final byte[] tokenOffY;
    final byte[] tokenW;
   long nextSpawn;
    final byte[] tokenH;
    byte explosionTimer;
    byte baseCode;
    ByteArrayOutputStream saveBuffer;
    DataOutputStream saveOutput;
   DataInputStream saveInput;
    DataInputStream levelStream;
    RecordStore recordStore;
   boolean canMove;
    short charIndex;
   int loopIndex;
   int colIndex;
    int colLoop;
    int rowLoop;
    short days;
    short kindValue;
    short col;
    short enemyIndex;
   short tileValue;
  short playerItems;
   byte bestIndex;
    /**
     * The selected row of whichever list is active.
     */
    byte aiStep;
    byte colorNormal;
    final short[][] glyphOffsets;
    final byte[] byteTable94;
    // search reach around a unit's column, indexed by weapon
    final byte[] weaponRanges;
    final byte[] byteTable95;
    final byte offsetX[][];
    final byte offsetY[][];
    int absValue;
    int scratch;
    int deltaSign;
    int signValue;
  byte[] costGrid;
  int gridWidth;
    int searchHeight;
  int cellCount;
  int centerX;
  int centerY;
  int destX;
  int destY;
  int rangeMax;
  int rangeMin;
  int radius;
  int pathCost;
   boolean found;
   byte colorHighlight;
   boolean hasDest;
    boolean pathBlocked;
    byte startRow;
    final byte[] rowOrder;
  short[] pathNodes;
  int pathNodeCount;
    int testCol;
    int testRow;
  short neighborCost;
  int infinity;
  int[] distances;
  int[] visited;
  int[] previous;
  int startIndex;
  int goalIndex;
  int cellIndex2;
  int column;
  int pathLen;
  int minDist;
  int bestIndex2;
   int cellX;
   int cellY;
   boolean cellFree;
    int stepIndex;
   int scanIndex;
   int chosenX;
    int targetCol;
  int stepsX;
   boolean repeatLoop;
    boolean repath;
   byte commandType;
   byte targetTileId;
   byte savedTeam;
   boolean pathFound;
   boolean hasEnemyNear;
   byte loopCount;
   byte nextStateHint;
    int scanFrom;
    int scanTo;
    byte aiMode;
    boolean targetFound;
   byte attackMode;
   byte actionTarget;
   int deltaX2;
   int sourceX;
   int sourceY;
   int targetX;
   int targetY;
   byte dirDx;
   byte dirDy;
   byte stepIndex22;
   byte tileId;
   byte tileKind;
   byte dirOffset;
   byte dirResult;
   int scanX;
   int scanY;
   boolean foundTarget;
   boolean canAttackBuildings;
    byte targetUnit;
    byte moveStep;
    byte dirIndex;
    String message;
    byte[] activeBuffer;
   int msgX;
   int msgRight;
    int msgY;
    int msgStart;
    int textLength;
    int msgMode;
    int msgScrollState;
    byte currentColor;
    boolean msgWrap;
    boolean msgPaused;
    boolean fromBytes;
    char currentChar;
   int glyphWidth;
   int drawOffset;
  int slotIndex;
  int stepIndexX;
  int stepIndexY;
  int sideIndex;
  int side;
    boolean clipped;
   byte textSlot;
    byte[][] charCodes;
    byte[][] charTypes;
    int[] slotLength;
    int[] slotTextWidth;
    int[] slotTop;
    int[] slotLeft;
    int[] slotRight;
   int[] slotScrollX;
    int[] slotMode;
   int[] slotScrollState;
    byte[] slotColors;
    boolean[] slotCentered;
    boolean[] digitsBold;
    boolean[] slotWrapping;
    /**
     * Holds raw map values (45..74), not unit indices; 45 is subtracted only when one is picked.
     */
    byte[] candidates;
    byte candidateCount;
    byte candidate;
    int scanPass;
    byte actorType;
    int prevDist;
    boolean continueLoop2;
    int moveDeltaX;
    int moveDeltaY;
  boolean blocked;
   int buildingIndex;
    int fromX2;
    int fromY2;
    int buildingMarkColCopy;
    int buildingMarkRowCopy;
   byte buildingId;
   byte attemptCount;
   byte nextTileId;
   byte buildingClassValue;
   boolean continueLoop;
   boolean skipBuilding;
  byte extraLeft;
  byte extraRight;
  byte blockedFlag;
    byte byteState68;
    byte byteState69;
    int moveType;
    int stepIndex2;
  boolean bItemDrop;
    int loopIndex3;
    int deltaX;
   int buildingMarkColCopy2;
   int buildingMarkRowCopy2;
    int deltaY;
    int stepDx;
    int stepDy;
    int signX;
    int signY;
    int probeX;
    int probeY;
    int bestCost;
    int actionsFrame;
    int lineFromCol;
    int lineFromRow;
    int lineToCol;
    int lineToRow;
    int lineStep;
    int lineDeltaCol;
    int lineDeltaRow;
   boolean actionSucceeded;
    byte scanSteps;
   byte damageLevel;
    byte byteState71;
    int costFromX;
    int costFromY;
    int costToX;
    int costToY;
    int distance;
   int fromX;
   int fromY;
   int loadAmount;
   int loadType;
    int lineStepCol;
    int lineStepRow;
  int minX;
  int maxX;
  int minY;
    byte cellValue;
   boolean hasPlaced;
    boolean lineHasIdleAlly;
    boolean buildingDestroyed;
    boolean messageChanged;
    StringBuffer messageBuffer;
  int maxY;
  int openCount;
  int blockedCount;
  int cellCursor;
    int intState137;
    int intState138;
    int intState139;
    int intState140;
    boolean effectRequested;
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
    byte[] entranceOffsetRow;
    // Set by the constructor; no other code reads them.
    int panelIndex;
    int panelScroll;
    int gridColumns;
    int gridRows;
    int targetCell;
    int sourceCell;
    boolean targetLocked;
    int turnNumber;
    int enemyTurnIndex;
    int enemyTurnStep;
    boolean enemyThinking;
    int enemyCount;
    int sideNeutral;
    int sidePlayer;
    int sideEnemy;
    int menuSelection;
    int menuPage;
    int menuOffset;
    boolean menuOpen;
    int menuTimer;
    int textLine;
    int textScale;
    boolean textReady;
   boolean inUpdate;
   String sendCost;
   String sendPhone;
   String[] smsOfferText;
   String[] smsErrorText;
    int thresholdTable[];
    int bottomOffsets[];
   short[] menuOffsets;

    /**
     * Looks for a target for currentUnit within its weapon's reach. A matching map cell wins over
     * enemy units. Enemy units are only used, picked at random, when no cell matches. Sets
     * targetFound, and on success targetCol/targetRow. A cell target also sets unitTargets; a unit
     * target sets unitTargets and unitTargetKinds.
     */
    final void findTarget() {
        this.targetFound = false;
        this.candidateCount = 0;
        this.actorType = this.codes[this.currentUnit];
        // targetFound was cleared just above, so this block always runs.
        if (!this.targetFound) {
            // two passes: the columns on one side of the unit, then the other
            this.scanPass = 0;
            while (this.scanPass < 2) {
                // Example with column 20 and reach 3: the first pass covers columns 17..20 and the
                // second 21..23, so each column in 17..23 is visited once.
                if (this.nextStateHint == 0) {
                    if (this.scanPass == 0) {
                        this.scanFrom = this.unitX[this.currentUnit] - this.weaponRanges[this.bubbleType[this.currentUnit]];
                        this.scanTo = this.unitX[this.currentUnit];
                    } else {
                        this.scanFrom = this.unitX[this.currentUnit] + 1;
                        this.scanTo = this.unitX[this.currentUnit] + this.weaponRanges[this.bubbleType[this.currentUnit]];
                    }
                } else if (this.scanPass == 0) {
                    this.scanFrom = this.unitX[this.currentUnit] - this.weaponRanges[this.bubbleType[this.currentUnit]];
                    this.scanTo = this.scanFrom + 1;
                } else {
                    this.scanTo = this.unitX[this.currentUnit] + this.weaponRanges[this.bubbleType[this.currentUnit]];
                    this.scanFrom = this.scanTo - 1;
                }
                // Columns are not clamped here, so column minus reach and column plus reach must
                // both be valid indexes into every map row.
                this.stepIndex = this.scanFrom;
                while (this.stepIndex <= this.scanTo) {
                    this.scanIndex = 0;
                    while (this.scanIndex < mapRows) {
                        // Within a column, rows are read from 0 upward. A match in a lower row or
                        // an earlier column always wins.
                        this.aiMode = this.tileMap[this.scanIndex][this.stepIndex];
                        // The map shows the unit itself at its own position. Reading the cell
                        // beneath it instead keeps the unit from listing itself and still lets
                        // that cell's code match.
                        if (this.stepIndex == this.unitX[this.currentUnit] && this.scanIndex == this.unitY[this.currentUnit]) {
                            this.aiMode = this.offsets2[this.currentUnit];
                        }
                        this.candidate = 0;
                        // Values 45..74 stand for units 0..29.
                        if (this.aiMode >= 45 && this.aiMode <= 74) {
                            // units 0..14 and 15..29 belong to opposite sides
                            if ((this.aiMode < 60 && this.currentUnit >= 15 || this.aiMode >= 60 && this.currentUnit < 15) && (this.actorType == 31 || this.actorType == 0)) {
                                // Only actor types 31 and 0 collect enemy units as candidates;
                                // other types ignore units and react only to cell codes.
                                this.candidate = this.aiMode;
                            }
                            if (this.candidate != 0) {
                                this.candidates[this.candidateCount] = this.candidate;
                                this.candidateCount++;
                            }
                            // Continues with the code stored under that unit, so a unit standing
                            // on a matching cell does not hide it.
                            this.aiMode = this.offsets2[this.aiMode - 45];
                        }
                        // The two sides react to different sets of negative cell codes. Only -11,
                        // -6, -5 and -4 are shared.
                        if (this.currentUnit < 15) {
                            // Types 11 and 36 accept every code in this set; each other type
                            // accepts only some of the codes.
                            switch (this.aiMode) {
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
                            switch (this.aiMode) {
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
                        this.scanIndex++;
                    }
                    if (this.targetFound) {
                        break;
                    }
                    this.stepIndex++;
                }
                if (this.targetFound) {
                    break;
                }
                this.scanPass++;
            }
        }
        if (this.targetFound) {
            this.targetCol = this.stepIndex;
            this.stepsX = this.scanIndex;
            // Every type that can match a cell above (11..15 and 32..36) lies in these ranges, so
            // this check always holds when this branch runs.
            if (this.codes[this.currentUnit] >= 32 && this.codes[this.currentUnit] <= 49 || this.codes[this.currentUnit] >= 10 && this.codes[this.currentUnit] <= 29) {
                this.buildingIndex = this.targetCol;
                this.fromX2 = this.stepsX;
                this.computeTileDistance();
                this.enemyAvatar[this.currentUnit] = (byte) this.fromY2;
                // A rejected cell clears targetFound. The return below still runs, so the unit
                // candidates are not tried as a fallback.
                if (this.fromY2 == -1) {
                    this.targetFound = false;
                }
            }
            return;
        }
        // Reached only when no cell matched; non-empty only for actor types 31 and 0.
        if (this.candidateCount > 0) {
            // pick one of the enemy units seen in range at random
            this.actionTarget = (byte) (this.candidates[(this.rng.nextInt() & 0x3f) % this.candidateCount] - 45);
            this.chooseAttackMode();
            // A targetKind of 0 from evaluateUnitTarget rejects the pick. No other candidate is
            // tried, and targetFound stays false.
            if (this.attackMode != 0) {
                this.enemyAvatar[this.currentUnit] = this.actionTarget;
                this.itemState[this.currentUnit] = this.attackMode;
                this.targetFound = true;
                // The target position is the chosen unit's current cell, not the cell where the
                // scan stopped.
                this.targetCol = this.unitX[this.actionTarget];
                this.stepsX = this.unitY[this.actionTarget];
            }
        }
    }

   /**
    * Only units 0 to 14 with a positive bombTimer are tested, by x distance (own x minus theirs)
    * only. The blocking window depends on both facings. For facing 1, it is -9..50 against an
    * opposite-facing unit and -40..10 against a same-facing one. For facing 0 the windows are
    * mirrored. A unit facing neither 0 nor 1 is always clear.
    */
   final void isPathClear() {
      this.msgWrap = true;

      for (this.scanIndex = 0; this.scanIndex < 15; this.scanIndex++) {
         if (this.bombTimer[this.scanIndex] > 0) {
            this.msgX = this.unitX[this.currentUnit] - this.unitX[this.scanIndex];
            if (this.directions[this.currentUnit] == 1) {
               if (this.directions[this.currentUnit] != this.directions[this.scanIndex]) {
                  if (this.msgX > -9 && this.msgX < 50) {
                     this.msgWrap = false;
                  }
               } else if (this.msgX > -40 && this.msgX < 10) {
                  this.msgWrap = false;
               }
            } else if (this.directions[this.currentUnit] == 0) {
               if (this.directions[this.currentUnit] != this.directions[this.scanIndex]) {
                  if (this.msgX > -50 && this.msgX < 9) {
                     this.msgWrap = false;
                  }
               } else if (this.msgX > -9 && this.msgX < 40) {
                  this.msgWrap = false;
               }
            }

            // The scan stops at the first unit found in range.
            if (!this.msgWrap) {
               return;
            }
         }
      }
   }

   final void chooseAttackMode() {
      try {
         // Mode 0 stays set unless the target has a positive bombTimer. If an array read throws,
         // the mode stays 0 too.
         this.attackMode = 0;
         this.sourceX = this.unitX[this.currentUnit];
         this.sourceY = this.unitY[this.currentUnit];
         this.targetX = this.unitX[this.actionTarget];
         this.targetY = this.unitY[this.actionTarget];
         this.deltaX2 = this.targetX - this.sourceX;
         if (this.bombTimer[this.actionTarget] > 0) {
            if (this.directions[this.currentUnit] == 0) {
               if (this.directions[this.currentUnit] != this.directions[this.actionTarget]) {
                  if (this.deltaX2 >= 0) {
                     if (this.bombTimer[this.currentUnit] < this.bombTimer[this.actionTarget]
                        && this.bubbleSize[this.currentUnit] - this.bubbleSize[this.actionTarget] <= 1
                        && this.bubbleType[this.currentUnit] - this.bubbleType[this.actionTarget] <= 1) {
                        this.attackMode = 2;
                     } else {
                        this.attackMode = 4;
                     }

                     // Unless bubbleType is 2, two independent 1-in-8 rolls can flip the choice.
                     // The second roll wins if both hit.
                     if (this.bubbleType[this.currentUnit] != 2) {
                        if ((this.rng.nextInt() & 15) % 8 == 1) {
                           this.attackMode = 4;
                        }

                        if ((this.rng.nextInt() & 15) % 8 == 2) {
                           this.attackMode = 2;
                        }
                     }
                  } else {
                     this.attackMode = 3;
                  }
               }
            } else if (this.directions[this.currentUnit] != this.directions[this.actionTarget]) {
               if (this.deltaX2 <= 0) {
                  if (this.bombTimer[this.currentUnit] < this.bombTimer[this.actionTarget]
                     && this.bubbleSize[this.currentUnit] - this.bubbleSize[this.actionTarget] <= 1
                     && this.bubbleType[this.currentUnit] - this.bubbleType[this.actionTarget] <= 1) {
                     this.attackMode = 2;
                  } else {
                     this.attackMode = 4;
                  }

                  if (this.bubbleType[this.currentUnit] != 2) {
                     if ((this.rng.nextInt() & 15) % 8 == 1) {
                        this.attackMode = 4;
                     }

                     if ((this.rng.nextInt() & 15) % 8 == 2) {
                        this.attackMode = 2;
                     }
                  }
               } else {
                  this.attackMode = 3;
               }
            }

            // A target facing the same way always gets mode 3, whatever was chosen above.
            if (this.directions[this.currentUnit] == this.directions[this.actionTarget]) {
               this.attackMode = 3;
            }

            // A target whose action is idle (10 or more) is never given mode 4.
            if (this.attackMode == 4 && this.unitAction[this.actionTarget] >= 10) {
               this.attackMode = 2;
            }
         }
      } catch (Exception e) {
      }
   }

   final void scanForTarget() {
      try {
         this.foundTarget = false;
         this.dirResult = -1;
         // Only offsets 1, 3, 5 and 7 set a step. Any other value reuses the step left by the
         // previous call.
         switch (this.dirOffset) {
            case 1:
               this.dirDx = 0;
               this.dirDy = 1;
               break;
            case 3:
               this.dirDx = 1;
               this.dirDy = 0;
               break;
            case 5:
               this.dirDx = 0;
               this.dirDy = -1;
               break;
            case 7:
               this.dirDx = -1;
               this.dirDy = 0;
         }

         this.scanX = this.unitX[this.currentUnit];
         this.scanY = this.unitY[this.currentUnit];

         // The ray length comes from weaponRanges, indexed by the unit's bubbleType. Leaving the
         // rows ends the scan with no hit. A column outside the map throws, and the catch leaves
         // foundTarget false.
         for (this.stepIndex22 = 1; this.stepIndex22 <= this.weaponRanges[this.bubbleType[this.currentUnit]]; this.stepIndex22++) {
            this.scanX += this.dirDx;
            this.scanY += this.dirDy;
            if (this.scanY < 0 || this.scanY >= mapRows) {
               this.foundTarget = false;
               return;
            }

            this.tileId = this.tileMap[this.scanY][this.scanX];
            this.tileKind = this.itemMap[this.scanY][this.scanX];
            // Tiles 3 to 44 stop the ray. They count as a hit only for a unit in a state below 3
            // when the item there is 108 to 110.
            if (this.tileId >= 3 && this.tileId < 45) {
               if (this.unitState[this.currentUnit] < 3 && this.tileKind >= 108 && this.tileKind <= 110) {
                  this.foundTarget = true;
               }

               return;
            }

            // The first unit tile stops the ray. A unit on the same side blocks with no hit. An
            // enemy hits at once when canAttackBuildings is false. Otherwise the enemy hits only
            // if it is idle, and its index is returned in dirResult.
            if (this.tileId >= 45 && this.tileId <= 74) {
               if (this.currentUnit < 15 && this.tileId >= 60) {
                  if (!this.canAttackBuildings) {
                     this.foundTarget = true;
                     return;
                  }

                  if (this.unitAction[this.tileId - 45] >= 10) {
                     this.dirResult = (byte)(this.tileId - 45);
                     this.foundTarget = true;
                     return;
                  }
               }

               if (this.currentUnit >= 15 && this.tileId < 60) {
                  if (!this.canAttackBuildings) {
                     this.foundTarget = true;
                     return;
                  }

                  if (this.unitAction[this.tileId - 45] >= 10) {
                     this.dirResult = (byte)(this.tileId - 45);
                     this.foundTarget = true;
                     return;
                  }
               }

               this.foundTarget = false;
               return;
            }
         }
      } catch (Exception e) {
      }
   }

   final void updateUnit() {
      try {
         this.loopCount = 0;

         // Re-run the update while a state change asks for it, at most a few times.
         do {
            this.hasDest = false;
            this.repeatLoop = false;
            this.targetFound = false;
            this.found = false;
            this.unitAction[this.currentUnit] = 10;
            if (this.currentUnit >= 15 && this.codes[this.currentUnit] == 31 && this.bufferB[this.currentUnit] == 0) {
               this.bufferB[this.currentUnit] = 1;
            }

            // Command 2 forces a replan and makes units 0 to 14 face 0 and the rest face 1.
            if (this.commandType == 2) {
               this.unitState[this.currentUnit] = 1;
               if (this.currentUnit < 15) {
                  this.directions[this.currentUnit] = 0;
               } else {
                  this.directions[this.currentUnit] = 1;
               }
            }

            this.foundTarget = false;
            this.canAttackBuildings = false;
            this.hasEnemyNear = false;
            this.dirOffset = this.enemyTileId[this.currentUnit];
            this.scanForTarget();
            // Fire only after the rank's cooldown has passed since the last shot. The time stamp
            // is restarted at the same moment.
            if (this.frameTick - this.spriteWeights[this.currentUnit] > this.attackCooldown[this.bubbleSize[this.currentUnit]] && this.foundTarget) {
               this.spriteRange[this.currentUnit] = 1;
               this.spriteWeights[this.currentUnit] = this.frameTick;
            }

            if (this.foundTarget) {
               this.hasEnemyNear = true;
            }

            if (this.unitState[this.currentUnit] < 3 || this.unitState[this.currentUnit] == 126) {
               if (this.unitState[this.currentUnit] == 2) {
                  this.nextStateHint = 1;
               } else if (this.unitState[this.currentUnit] == 1 || this.unitState[this.currentUnit] == 126) {
                  if (this.bufferB[this.currentUnit] != 0) {
                     this.bufferB[this.currentUnit] = 1;
                  }

                  this.pathIndex[this.currentUnit] = 0;
                  this.pathLength[this.currentUnit] = 0;
                  this.nextStateHint = 0;
                  if (this.codes[this.currentUnit] != 50 && this.unitState[this.currentUnit] != 126) {
                     this.unitState[this.currentUnit] = 2;
                  } else {
                     if (this.codes[this.currentUnit] != 0) {
                        // itemSprites holds a move in tens of columns. For example, unitX 100 with
                        // itemSprites -1 gives a target of 90. The clamps below then keep the
                        // target between 20 and levelWidth - 25, which is 585 for a width of 610.
                        this.itemScores[this.currentUnit] = (short)(this.unitX[this.currentUnit] + this.itemSprites[this.currentUnit] * 10);
                     }

                     if (this.itemScores[this.currentUnit] > this.levelWidth - 25) {
                        this.itemScores[this.currentUnit] = (short)(this.levelWidth - 25);
                     }

                     if (this.itemScores[this.currentUnit] < 20) {
                        this.itemScores[this.currentUnit] = 20;
                     }

                     this.pathFound = false;

                     // Walk the target column down to one with a free cell; column 0 ends the walk.
                     while (true) {
                        this.scanIndex = 0;

                        while (true) {
                           if (this.scanIndex >= mapRows) {
                              break;
                           }

                           this.cellX = this.itemScores[this.currentUnit];
                           this.cellY = this.scanIndex;
                           this.checkCellFree();
                           if (this.cellFree) {
                              this.pathFound = true;
                              break;
                           }

                           ++this.scanIndex;
                        }

                        if (!this.pathFound) {
                           if (this.itemScores[this.currentUnit] > 0) {
                              --this.itemScores[this.currentUnit];
                           } else {
                              break;
                           }
                        }

                        if (this.pathFound) {
                           this.unitState[this.currentUnit] = 127;
                           break;
                        }
                     }
                  }

                  if (this.unitState[this.currentUnit] != 127) {
                     this.unitState[this.currentUnit] = 2;
                  }
               }

               if (this.currentUnit >= 15) {
                  // Units 15 and up re-check their lane only when their bufferB counter is 1. The
                  // counter cycles 2, 3 … 10 and then back to 1, so the check runs once every ten
                  // updates. Resetting bufferB to 1 above forces a check on the next pass.
                  if (this.bufferB[this.currentUnit] == 1 && (this.codes[this.currentUnit] == 31 || this.codes[this.currentUnit] == 11)) {
                     this.isPathClear();
                     if (this.msgWrap) {
                        this.codes[this.currentUnit] = 11;
                     } else {
                        this.codes[this.currentUnit] = 31;
                     }
                  }

                  if (this.bufferB[this.currentUnit] != 0) {
                     ++this.bufferB[this.currentUnit];
                     if (this.bufferB[this.currentUnit] > 10) {
                        this.bufferB[this.currentUnit] = 1;
                     }
                  }
               }

               this.targetFound = false;
               if (this.unitState[this.currentUnit] != 127) {
                  this.findTarget();
               }

               // A target from checkTarget is stored as the destination, in bulletVy for x and
               // bufferC for y. The attack states compare the unit's position against it.
               if (this.targetFound) {
                  this.unitState[this.currentUnit] = 3;
                  this.bulletVy[this.currentUnit] = (short)this.targetCol;
                  this.bufferC[this.currentUnit] = (byte)this.stepsX;
                  this.pathIndex[this.currentUnit] = 0;
                  this.pathLength[this.currentUnit] = 0;
               } else if (this.codes[this.currentUnit] >= 10 && this.codes[this.currentUnit] <= 49) {
                  this.updateUnitPath();
               } else {
                  this.unitAction[this.currentUnit] = 10;
               }
            }

            if (this.unitState[this.currentUnit] >= 3) {
               if (this.unitState[this.currentUnit] < 127) {
                  if (this.codes[this.currentUnit] >= 10 && this.codes[this.currentUnit] <= 29) {
                     this.handleAttack();
                  }

                  if (this.codes[this.currentUnit] == 31) {
                     this.runUnitAi();
                  }

                  if (this.codes[this.currentUnit] >= 32 && this.codes[this.currentUnit] <= 49) {
                     this.handleBuildingAttack();
                  }

                  if (this.codes[this.currentUnit] == 0) {
                     if (this.targetFound) {
                        this.itemScores[this.currentUnit] = this.unitX[this.currentUnit];
                        this.unitState[this.currentUnit] = 100;
                     }

                     if (this.unitState[this.currentUnit] >= 100 && this.unitState[this.currentUnit] <= 114) {
                        this.runUnitAi();
                     } else if (this.unitState[this.currentUnit] == 91 || this.unitState[this.currentUnit] == 90) {
                        this.handleSearch();
                     }
                  }
               }

               // On reaching the target column, a pass is repeated at once from state 1, and code
               // 50 becomes 0.
               if (this.unitState[this.currentUnit] >= 127) {
                  if (this.itemScores[this.currentUnit] == this.unitX[this.currentUnit]) {
                     this.unitState[this.currentUnit] = 1;
                     this.repeatLoop = true;
                     if (this.codes[this.currentUnit] == 50) {
                        this.codes[this.currentUnit] = 0;
                     }
                  } else {
                     // Facing is turned toward the walk target only for planMove and is restored
                     // right after. The remaining distance is then stored in tens, truncated
                     // toward zero, so 25 gives 2 and -7 gives 0.
                     this.savedTeam = this.directions[this.currentUnit];
                     if (this.itemScores[this.currentUnit] - this.unitX[this.currentUnit] >= 0) {
                        this.directions[this.currentUnit] = 0;
                     } else {
                        this.directions[this.currentUnit] = 1;
                     }

                     this.updateUnitPath();
                     this.directions[this.currentUnit] = this.savedTeam;
                     this.itemSprites[this.currentUnit] = (byte)((this.itemScores[this.currentUnit] - this.unitX[this.currentUnit]) / 10);
                  }
               }
            }

            // Action 2 means following a path. A path that is empty or used up sends the unit back
            // to idle, and 1 time in 4 it also restarts planning in state 1.
            if (this.unitAction[this.currentUnit] == 2 && (this.pathLength[this.currentUnit] == 0 || this.pathIndex[this.currentUnit] >= this.pathLength[this.currentUnit])) {
               this.pathLength[this.currentUnit] = 0;
               this.pathIndex[this.currentUnit] = 0;
               this.unitAction[this.currentUnit] = 10;
               if ((this.rng.nextInt() & 15) % 4 == 1) {
                  this.unitState[this.currentUnit] = 1;
               }
            }

            // When the pass limit is hit, the unit either idles or, half the time, is sent into
            // state 126. In state 126 it walks 10 columns (itemSprites ±1) in its facing
            // direction.
            if (this.loopCount >= 4) {
               if ((this.rng.nextInt() & 15) % 2 == 1) {
                  this.unitAction[this.currentUnit] = 10;
               } else {
                  this.unitAction[this.currentUnit] = 10;
                  this.unitState[this.currentUnit] = 126;
                  if (this.directions[this.currentUnit] == 0) {
                     this.itemSprites[this.currentUnit] = 1;
                  } else {
                     this.itemSprites[this.currentUnit] = -1;
                  }
               }
               break;
            }

            ++this.loopCount;
         } while (this.repeatLoop);

         // commandType and pathX apply to a single update only and are cleared here.
         this.commandType = 0;
         this.pathX[this.currentUnit] = 0;

         // While spriteRange is set, the unit's facing, x and y are copied into spriteH, spriteYs
         // and spriteVx every update.
         if (this.spriteRange[this.currentUnit] == 1) {
            this.enemyAnimIndex[this.currentUnit] = this.enemyTileId[this.currentUnit];
            this.spriteYs[this.currentUnit] = this.unitX[this.currentUnit];
            this.spriteVx[this.currentUnit] = this.unitY[this.currentUnit];
         }
      } catch (Exception e) {
      }
   }

   final void handleSearch() {
      try {
         if (this.unitState[this.currentUnit] == 91) {
            this.glyphWidth = this.unitX[this.currentUnit];
            this.clipped = false;

            for (this.drawOffset = this.unitY[this.currentUnit] + 1; this.drawOffset < mapRows; this.drawOffset++) {
               this.cellX = this.glyphWidth;
               this.cellY = this.drawOffset;
               this.checkCellFree();
               if (this.cellFree) {
                  this.clipped = true;
               }
            }
         }

         // For state 90, columnFree keeps the value left by the previous call, because only state
         // 91 recomputes it. The unit then moves just one row down per step.
         if (this.clipped && this.unitY[this.currentUnit] < mapRows - 1) {
            this.cellX = this.unitX[this.currentUnit];
            this.cellY = this.unitY[this.currentUnit] + 1;
            this.checkCellFree();
            if (this.cellFree) {
               this.pathLength[this.currentUnit] = 1;
               this.pathIndex[this.currentUnit] = 0;
               this.pathX2[this.currentUnit][0] = (short)this.cellX;
               this.pathY2[this.currentUnit][0] = (byte)this.cellY;
               this.unitAction[this.currentUnit] = 2;
            } else {
               this.unitAction[this.currentUnit] = 10;
            }
         } else {
            this.codes[this.currentUnit] = 0;
            this.unitState[this.currentUnit] = 1;
            this.unitAction[this.currentUnit] = 10;
         }
      } catch (Exception e) {
      }
   }

   final void handleAttack() {
      try {
         // itemTypes holds a building index, and -1 means none. A missing or destroyed building
         // ends the attack.
         if (this.enemyAvatar[this.currentUnit] != -1 && this.buildingHealth[this.enemyAvatar[this.currentUnit]] > 0) {
            if (this.unitState[this.currentUnit] == 3 || this.unitState[this.currentUnit] == 11) {
               if (this.unitX[this.currentUnit] == this.bulletVy[this.currentUnit]
                  && this.unitY[this.currentUnit] == this.bufferC[this.currentUnit]) {
                  // The attack action (1 or 7, by side) is set only on the first arrival. After
                  // that, state 12 keeps it.
                  if (this.unitState[this.currentUnit] != 12) {
                     if (this.currentUnit < 15) {
                        this.unitAction[this.currentUnit] = 1;
                     } else {
                        this.unitAction[this.currentUnit] = 7;
                     }
                  }

                  this.unitState[this.currentUnit] = 12;
               }

               if (this.unitState[this.currentUnit] == 3 || this.unitState[this.currentUnit] == 11) {
                  this.targetTileId = this.tileMap[this.bufferC[this.currentUnit]][this.bulletVy[this.currentUnit]];
                  if (this.targetTileId >= 45 && this.targetTileId <= 74) {
                     // The unit gives up on a destination when an idle unit stands there or it is
                     // the blocked building. It then backs off 10 columns.
                     if (this.unitAction[this.targetTileId - 45] >= 10 || this.blockedBuildingId == this.targetTileId - 45) {
                        this.unitAction[this.currentUnit] = 10;
                        this.unitState[this.currentUnit] = 126;
                        if (this.directions[this.currentUnit] == 0) {
                           this.itemSprites[this.currentUnit] = 1;
                        } else {
                           this.itemSprites[this.currentUnit] = -1;
                        }
                     }
                  } else {
                     this.hasDest = true;
                     this.updateUnitPath();
                  }

                  if (this.found && this.unitState[this.currentUnit] == 3) {
                     this.unitState[this.currentUnit] = 11;
                  }
               }
            }

            if (this.unitState[this.currentUnit] == 12) {
               if (this.pathX[this.currentUnit] == 0) {
                  if (this.unitAction[this.currentUnit] != 1 && this.unitAction[this.currentUnit] != 7) {
                     this.unitAction[this.currentUnit] = 13;
                  }
               } else if (this.enemyTileId[this.currentUnit] != this.pathX[this.currentUnit] && !this.hasEnemyNear) {
                  this.unitAction[this.currentUnit] = this.pathX[this.currentUnit];
               } else {
                  this.unitAction[this.currentUnit] = 13;
               }
            }
         } else {
            this.unitState[this.currentUnit] = 1;
            this.unitAction[this.currentUnit] = 10;
         }
      } catch (Exception e) {
      }
   }

   final void computeTileDistance() {
      try {
         this.fromY2 = -1;
         // This reads the item two rows above. Negative entries hold an index stored as its
         // negation, so -5 gives 5. Zero, positive values and out-of-range rows all give -1.
         this.buildingMarkColCopy = this.itemMap[this.fromX2 - 2][this.buildingIndex];
         if (this.buildingMarkColCopy < 0) {
            this.fromY2 = this.buildingMarkColCopy * -1;
         } else {
            this.fromY2 = -1;
         }
      } catch (Exception e) {
         this.fromY2 = -1;
      }
   }

   final void regenerateBuildings() {
      for (this.buildingIndex = 0; this.buildingIndex < 100; this.buildingIndex++) {
         // Living buildings heal 10 per call. Classes -9 to -1 stop below 500 and the rest below
         // 1500. Because of the step size they can overshoot by up to 9, so 495 becomes 505.
         // Buildings at 0 stay at 0.
         if (this.buildingClass[this.buildingIndex] >= -9 && this.buildingClass[this.buildingIndex] <= -1) {
            if (this.buildingHealth[this.buildingIndex] > 0 && this.buildingHealth[this.buildingIndex] < 500) {
               this.buildingHealth[this.buildingIndex] = (short)(this.buildingHealth[this.buildingIndex] + 10);
            }
         } else if (this.buildingHealth[this.buildingIndex] > 0 && this.buildingHealth[this.buildingIndex] < 1500) {
            this.buildingHealth[this.buildingIndex] = (short)(this.buildingHealth[this.buildingIndex] + 10);
         }
      }
   }

   final void handleBuildingAttack() {
      try {
         this.attemptCount = 0;
         this.buildingId = this.enemyAvatar[this.currentUnit];
         this.continueLoop = true;
         // A fresh move target (state 3) begins the building attack at 115.
         if (this.unitState[this.currentUnit] == 3) {
            this.unitState[this.currentUnit] = 115;
         }

         if (this.buildingId != -1 && this.buildingHealth[this.buildingId] > 0) {
            this.skipBuilding = false;
            this.buildingClassValue = this.buildingClass[this.buildingId];
            if (this.currentUnit < 15) {
               // Units 0 to 14 skip classes -1, -2, -3 and -10. Units 15 and up skip -7, -8, -9
               // and -12.
               if (this.buildingClassValue == -1
                  || this.buildingClassValue == -2
                  || this.buildingClassValue == -3
                  || this.buildingClassValue == -10) {
                  this.skipBuilding = true;
               }
            } else if (this.buildingClassValue == -7
               || this.buildingClassValue == -8
               || this.buildingClassValue == -9
               || this.buildingClassValue == -12) {
               this.skipBuilding = true;
            }

            if (!this.skipBuilding) {
               // This repeats only when a pass resets the state to 115 and clears continueLoop.
               // attemptCount caps it at five passes.
               do {
                  this.continueLoop = true;
                  if (this.unitState[this.currentUnit] == 115) {
                     // A class outside -12 to -1 leaves damageLevel as it was after the previous
                     // call.
                     switch (this.buildingClass[this.buildingId]) {
                        case -12:
                        case -11:
                        case -10:
                           this.damageLevel = 0;
                           break;
                        case -9:
                        case -6:
                        case -3:
                           this.damageLevel = 3;
                           break;
                        case -8:
                        case -5:
                        case -2:
                           this.damageLevel = 2;
                           break;
                        case -7:
                        case -4:
                        case -1:
                           this.damageLevel = 1;
                     }

                     this.fromX2 = this.unitX[this.currentUnit];
                     this.fromY2 = this.unitY[this.currentUnit];
                     this.buildingMarkColCopy = this.buildingMarkCol[this.buildingId];
                     this.buildingMarkRowCopy = this.buildingMarkRow[this.buildingId];
                     this.scanAroundBase();
                     if (this.actionSucceeded) {
                        this.unitState[this.currentUnit] = 116;
                     } else if ((this.rng.nextInt() & 15) % 2 == 1) {
                        this.unitAction[this.currentUnit] = 10;
                     } else {
                        this.unitAction[this.currentUnit] = 10;
                        this.unitState[this.currentUnit] = 126;
                        if (this.directions[this.currentUnit] == 0) {
                           this.itemSprites[this.currentUnit] = 2;
                        } else {
                           this.itemSprites[this.currentUnit] = -2;
                        }
                     }
                  }

                  if (this.unitState[this.currentUnit] == 116) {
                     this.nextTileId = this.tileMap[this.bufferC[this.currentUnit]][this.bulletVy[this.currentUnit]];
                     // If an idle unit now stands on the destination, the unit searches again.
                     if (this.nextTileId >= 45 && this.nextTileId <= 74 && this.unitAction[this.nextTileId - 45] >= 10) {
                        this.unitState[this.currentUnit] = 115;
                        this.continueLoop = false;
                     }

                     if (this.unitX[this.currentUnit] == this.bulletVy[this.currentUnit]
                        && this.unitY[this.currentUnit] == this.bufferC[this.currentUnit]) {
                        this.unitState[this.currentUnit] = 117;
                     } else {
                        this.hasDest = true;
                        this.updateUnitPath();
                     }
                  }

                  if (this.unitState[this.currentUnit] == 117) {
                     this.unitAction[this.currentUnit] = 11;
                     if (this.pathX[this.currentUnit] != 0 && this.enemyTileId[this.currentUnit] != this.pathX[this.currentUnit]) {
                        this.unitAction[this.currentUnit] = this.pathX[this.currentUnit];
                     } else {
                        this.buildingIndex = 0;
                        if (!this.hasEnemyNear) {
                           this.chooseDirection();
                        }

                        if (this.unitAction[this.currentUnit] == 11) {
                           this.fromX = this.unitX[this.currentUnit];
                           this.fromY = this.unitY[this.currentUnit];
                           this.loadAmount = this.bulletDamage[this.currentUnit];
                           this.loadType = this.itemX[this.currentUnit];
                           this.checkLineForIdleAlly();
                           if (this.lineHasIdleAlly) {
                              // When another unit blocks the shot, 5 times in 16 the unit idles.
                              // Otherwise it searches again in another pass.
                              if ((this.rng.nextInt() & 15) % 3 == 1) {
                                 this.unitAction[this.currentUnit] = 10;
                              } else {
                                 this.unitState[this.currentUnit] = 115;
                                 this.continueLoop = false;
                              }
                           } else if (this.frameTick - this.spriteWeights[this.currentUnit] >= this.attackCooldown[this.bubbleSize[this.currentUnit]]) {
                              this.checkLineClear();
                              if (this.hasPlaced) {
                                 this.spriteRange[this.currentUnit] = 1;
                                 if (this.bubbleSize[this.currentUnit] == 0) {
                                    this.unitAction[this.currentUnit] = 12;
                                 }

                                 this.spriteWeights[this.currentUnit] = this.frameTick;
                              }
                           }
                        }
                     }
                  }

                  // When retries run out, the unit goes idle. Half the time it also restarts from
                  // state 1 in a new updateUnit pass.
                  if (this.attemptCount >= 4) {
                     System.out.println(new StringBuffer()
                        .append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ \u041c\u0415\u0413\u0410\u0417\u0410\u0412\u0418\u0421\u041e\u041d DestroyBuilding")
                        .append(this.currentUnit)
                        .append("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++")
                        .toString());
                     this.unitAction[this.currentUnit] = 10;
                     if ((this.rng.nextInt() & 15) % 2 == 1) {
                        this.unitState[this.currentUnit] = 1;
                        this.repeatLoop = true;
                     }
                     return;
                  }

                  ++this.attemptCount;
               } while (!this.continueLoop);
            } else {
               this.unitAction[this.currentUnit] = 10;
               this.unitState[this.currentUnit] = 1;
            }
         } else {
            this.unitAction[this.currentUnit] = 10;
            this.unitState[this.currentUnit] = 1;
         }
      } catch (Exception e) {
      }
   }


    final void runUnitAi() {
		try {
		    candidate = 0;

		    targetUnit = enemyAvatar[currentUnit];
		    continueLoop2 = true;
		    if(unitState[currentUnit] == 3) {
			unitState[currentUnit] = 100;
			itemCount[currentUnit] = 0;
		    }
		    // Item types above 74 are not treated as unit indices. The unit drops back to state 1
		    // with no target.
		    if(targetUnit > 74) {
			targetUnit = 0;
			unitState[currentUnit] = 1;

			return;
		    }
		    // itemCount acts as a 0/1 flag for whether the target is blockedBuildingId. A change
		    // in either direction forces a re-plan.
		    if(blockedBuildingId == targetUnit && itemCount[currentUnit] == 0) {
			itemCount[currentUnit] = 1;
			unitState[currentUnit] = 100;
		    } else if(blockedBuildingId != targetUnit && itemCount[currentUnit] == 1) {
			itemCount[currentUnit] = 0;
			unitState[currentUnit] = 100;
		    }
		    // target out of range or gone: give up on it
		    if(unitX[targetUnit] < unitX[currentUnit] - weaponRanges[bubbleType[currentUnit]] || unitX[targetUnit] > unitX[currentUnit] + weaponRanges[bubbleType[currentUnit]] || bombTimer[targetUnit] <= 0) {
			// repeatLoop tells the caller to run again. The state becomes 1 when codes is nonzero,
			// otherwise 126.
			if(codes[currentUnit] != 0)
			    unitState[currentUnit] = 1;
			else
			    unitState[currentUnit] = 126;
			repeatLoop = true;
			return;
		    }
		    // Each pass may set unitState back to 100 and clear continueLoop2, which re-plans
		    // within the same call. iteratio caps this at four passes.
		    do {
			if(unitState[currentUnit] == 100) {
			    actionTarget = targetUnit;
			    chooseAttackMode();
			    itemState[currentUnit] = attackMode;
			    pathIndex[currentUnit] = 0;
			    pathLength[currentUnit] = 0;
			    // Mode 4 tries the cell in this unit's column on the target's row. If that cell is
			    // taken or has no clear line, it falls back to mode 2.
			    if(itemState[currentUnit] == 4) {
				cellX = unitX[currentUnit];
				cellY = unitY[targetUnit];
				checkCellFree();
				if(cellFree) {
				    fromX = cellX;
				    fromY = cellY;
				    loadAmount = unitX[targetUnit];
				    loadType = unitY[targetUnit];
				    checkLineClear();
				    if(hasPlaced) {
					bulletVy[currentUnit] = (short)cellX;
					bufferC[currentUnit] = (byte)cellY;
					bulletDamage[currentUnit] = unitX[targetUnit];
					itemX[currentUnit] = unitY[targetUnit];
					unitState[currentUnit] = 102;
				    }
				}
				if(unitState[currentUnit] == 100) {
				    itemState[currentUnit] = 2;
				}
			    }
			    if(itemState[currentUnit] == 2) {
				if(unitState[targetUnit] >= 100) {
				    fromX = unitX[currentUnit];
				    fromY = unitY[currentUnit];
				    loadAmount = unitX[targetUnit];
				    loadType = unitY[targetUnit];
				    // A straight line is only tested when the unit already shares a column or row
				    // with the target.
				    if(fromX == loadAmount || fromY == loadType) {
					checkLineClear();
					if(hasPlaced) {
					    bulletVy[currentUnit] = unitX[currentUnit];
					    bufferC[currentUnit] = unitY[currentUnit];
					    bulletDamage[currentUnit] = unitX[targetUnit];
					    itemX[currentUnit] = unitY[targetUnit];
					    unitState[currentUnit] = 109;
					}
				    }
				}
				if(unitState[currentUnit] == 100) {
				    if(unitAction[targetUnit] == 2) {
					bulletDamage[currentUnit] = unitX[targetUnit];
					itemX[currentUnit] = unitY[targetUnit];
					// Coin flip: the low four bits give 0 to 15, and odd values pass, so the odds
					// are 8 in 16.
					if((rng.nextInt() & 0xf) % 2 == 1) {
					    // Aim halfway to the target row. Rows 2 and 7 give 5 / 2 = 2, so the cell
					    // is row 4. Division truncates toward zero, so -5 / 2 is -2.
					    scanPass = unitY[targetUnit] - unitY[currentUnit];
					    cellX = unitX[currentUnit];
					    cellY = unitY[currentUnit] + scanPass / 2;
					    // Row 0 is excluded here, while scanDirections accepts it.
					    if(cellY > 0 && cellY < mapRows) {
						checkCellFree();
						if(cellFree) {
						    bulletVy[currentUnit] = (short)cellX;
						    bufferC[currentUnit] = (byte)cellY;
						    unitState[currentUnit] = 102;
						}
					    }
					}
					if(unitState[currentUnit] == 100) {
					    bulletVy[currentUnit] = unitX[currentUnit];
					    bufferC[currentUnit] = unitY[currentUnit];
					    unitState[currentUnit] = 110;
					}
				    } else {
					fromX2 = unitX[currentUnit];
					fromY2 = unitY[currentUnit];
					buildingMarkColCopy = unitX[targetUnit];
					buildingMarkRowCopy = unitY[targetUnit];
					moveType = enemyTileId[targetUnit];
					scanDirections();
					if(actionSucceeded) {
					    bulletDamage[currentUnit] = unitX[targetUnit];
					    itemX[currentUnit] = unitY[targetUnit];
					    unitState[currentUnit] = 103;
					} else {
					    unitAction[currentUnit] = 10;
					}
				    }
				}
			    } else if(itemState[currentUnit] == 1) {
				// Mode 1 needs the same waypoint to be both free and in clear line of the target,
				// otherwise it falls back to mode 3.
				bulletVy[currentUnit] = unitX[currentUnit];
				bufferC[currentUnit] = unitY[targetUnit];
				bulletDamage[currentUnit] = unitX[targetUnit];
				itemX[currentUnit] = unitY[targetUnit];
				cellX = bulletVy[currentUnit];
				cellY = bufferC[currentUnit];
				checkCellFree();
				fromX = bulletVy[currentUnit];
				fromY = bufferC[currentUnit];
				loadAmount = unitX[targetUnit];
				loadType = unitY[targetUnit];
				checkLineClear();
				if(!cellFree || !hasPlaced)
				    itemState[currentUnit] = 3;
				else
				    unitState[currentUnit] = 104;
			    }
			    if(itemState[currentUnit] == 3) {
				if(unitAction[targetUnit] == 2) {
				    bulletVy[currentUnit] = unitX[targetUnit];
				    bufferC[currentUnit] = unitY[targetUnit];
				    bulletDamage[currentUnit] = unitX[targetUnit];
				    itemX[currentUnit] = unitY[targetUnit];
				    unitState[currentUnit] = 113;
				} else {
				    fromX2 = unitX[currentUnit];
				    fromY2 = unitY[currentUnit];
				    buildingMarkColCopy = unitX[targetUnit];
				    buildingMarkRowCopy = unitY[targetUnit];
				    moveType = enemyTileId[targetUnit];
				    scanDirections();
				    if(actionSucceeded) {
					bulletDamage[currentUnit] = unitX[targetUnit];
					itemX[currentUnit] = unitY[targetUnit];
					unitState[currentUnit] = 106;
				    } else {
					unitAction[currentUnit] = 10;
				    }
				}
			    }
			}
			// This is reset on every pass, so only a branch below that clears it can cause another
			// pass.
			continueLoop2 = true;
			buildingIndex = 0;
			// states 101..107: moving towards the chosen cell
			if(unitState[currentUnit] >= 101 && unitState[currentUnit] <= 107) {
			    if(unitState[currentUnit] == 102) {
				if(unitX[currentUnit] == bulletVy[currentUnit] && unitY[currentUnit] == bufferC[currentUnit])
				    unitState[currentUnit] = 110;
				else {
				    hasDest = true;
				    updateUnitPath();
				}
			    }
			    if(unitState[currentUnit] == 103) {
				// The recorded aim point is compared with the target's current cell, and a moved
				// target forces a re-plan. State 104 compares only the row.
				if(bulletDamage[currentUnit] != unitX[targetUnit] || itemX[currentUnit] != unitY[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				if(unitX[currentUnit] == bulletVy[currentUnit] && unitY[currentUnit] == bufferC[currentUnit])
				    unitState[currentUnit] = 111;
				else {
				    hasDest = true;
				    updateUnitPath();
				}
			    }
			    if(unitState[currentUnit] == 104) {
				if(itemX[currentUnit] != unitY[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				if(unitX[currentUnit] == bulletVy[currentUnit] && unitY[currentUnit] == bufferC[currentUnit])
				    unitState[currentUnit] = 112;
				else {
				    hasDest = true;
				    updateUnitPath();
				}
			    }
			    if(unitState[currentUnit] == 105) {
				costFromX = unitX[currentUnit];
				costFromY = unitY[currentUnit];
				costToX = bulletVy[currentUnit];
				costToY = bufferC[currentUnit];
				manhattanDistance();
				prevDist = distance;
				costFromX = unitX[currentUnit];
				costFromY = unitY[currentUnit];
				costToX = unitX[targetUnit];
				costToY = unitY[targetUnit];
				manhattanDistance();
				// Keep heading for the waypoint while it is no farther than the target and not yet
				// reached. Otherwise chase the target directly in state 113.
				if(prevDist <= distance && (unitX[currentUnit] != bulletVy[currentUnit] || unitY[currentUnit] != bufferC[currentUnit])) {
				    hasDest = true;
				    updateUnitPath();
				} else {
				    unitState[currentUnit] = 113;
				    bulletVy[currentUnit] = unitX[targetUnit];
				    bufferC[currentUnit] = unitY[targetUnit];
				}
			    }
			    if(unitState[currentUnit] == 106) {
				cellX = bulletVy[currentUnit];
				cellY = bufferC[currentUnit];
				checkCellFree();
				if(unitX[currentUnit] == bulletVy[currentUnit] && unitY[currentUnit] == bufferC[currentUnit])
				    unitState[currentUnit] = 111;
				else if(cellFree) {
				    hasDest = true;
				    updateUnitPath();
				} else
				if((rng.nextInt() & 0xf) % 2 == 1)
				    unitAction[currentUnit] = 10;
				else {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
			    }
			}
			// states 108..114: in position, keep facing the target
			if(unitState[currentUnit] >= 108 && unitState[currentUnit] <= 114) {
			    if(unitState[currentUnit] == 109 || unitState[currentUnit] == 110) {
				// Odd facings 1, 3, 5 and 7 map to groups 0 to 3, each owning four entries of
				// directionTable. For example, facing 5 gives group 2 and reads entries 8 to 11.
				candidateCount = (byte)((enemyTileId[currentUnit] - 1) / 2);
				dirIndex = 0;
				do {
				    if(dirIndex >= 4)
					break;
				    canAttackBuildings = true;
				    dirOffset = directionTable[candidateCount * 4 + dirIndex];
				    scanForTarget();
				    if(dirResult != -1) {
					// Finding a different unit on the scan switches targets and forces a re-plan.
					if(targetUnit != dirResult) {
					    unitState[currentUnit] = 100;
					    continueLoop2 = false;
					}
					targetUnit = dirResult;
					break;
				    }
				    dirIndex++;
				} while(true);
			    }
			    if(unitState[currentUnit] == 109) {
				// Re-plan when the target is behind the unit's facing, or no longer shares a row
				// or a column.
				if(directions[currentUnit] == 0 && unitX[currentUnit] > unitX[targetUnit] || directions[currentUnit] == 1 && unitX[currentUnit] < unitX[targetUnit] || unitX[targetUnit] != unitX[currentUnit] && unitY[targetUnit] != unitY[currentUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				bulletDamage[currentUnit] = unitX[targetUnit];
				itemX[currentUnit] = unitY[targetUnit];
			    }
			    if(unitState[currentUnit] == 110) {
				if(unitAction[targetUnit] >= 10 || directions[currentUnit] == 0 && unitX[currentUnit] > unitX[targetUnit] || directions[currentUnit] == 1 && unitX[currentUnit] < unitX[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				bulletDamage[currentUnit] = unitX[targetUnit];
				itemX[currentUnit] = unitY[targetUnit];
				// chooseDirection reads this and adds 2 to the vertical weight when rows differ,
				// so lining up on the target row wins.
				buildingIndex = 1;
				if(itemX[currentUnit] != unitY[currentUnit]) {
				    fromX = unitX[currentUnit];
				    fromY = unitY[currentUnit];
				    loadAmount = bulletDamage[currentUnit];
				    loadType = unitY[currentUnit];
				    checkLineForIdleAlly();
				    if(lineHasIdleAlly) {
					cellX = unitX[currentUnit];
					cellY = unitY[targetUnit];
					checkCellFree();
					if(cellFree) {
					    fromX = cellX;
					    fromY = cellY;
					    loadAmount = unitX[targetUnit];
					    loadType = unitY[targetUnit];
					    checkLineClear();
					    if(hasPlaced) {
						bulletVy[currentUnit] = (short)cellX;
						bufferC[currentUnit] = (byte)cellY;
						bulletDamage[currentUnit] = unitX[targetUnit];
						itemX[currentUnit] = unitY[targetUnit];
						unitState[currentUnit] = 102;
					    }
					}
				    }
				}
			    }
			    if(unitState[currentUnit] == 111) {
				fromX = unitX[currentUnit];
				fromY = unitY[currentUnit];
				loadAmount = bulletDamage[currentUnit];
				loadType = itemX[currentUnit];
				checkLineForIdleAlly();
				if(lineHasIdleAlly && (rng.nextInt() & 0xf) % 2 == 1) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				if(bulletDamage[currentUnit] != unitX[targetUnit] || itemX[currentUnit] != unitY[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
			    }
			    if(unitState[currentUnit] == 112) {
				if(directions[currentUnit] != directions[targetUnit] && (directions[currentUnit] == 0 && unitX[currentUnit] <= unitX[targetUnit] || directions[currentUnit] == 1 && unitX[currentUnit] >= unitX[targetUnit])) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
				if(unitY[currentUnit] != unitY[targetUnit]) {
				    unitState[currentUnit] = 100;
				    continueLoop2 = false;
				}
			    }
			    if(unitState[currentUnit] == 113) {
				bulletDamage[currentUnit] = unitX[targetUnit];
				itemX[currentUnit] = unitY[targetUnit];
				if(directions[currentUnit] != directions[targetUnit] && (directions[currentUnit] == 0 && unitX[currentUnit] <= unitX[targetUnit] || directions[currentUnit] == 1 && unitX[currentUnit] >= unitX[targetUnit] || unitAction[targetUnit] >= 10)) {
				    unitState[currentUnit] = 100;
				    if((rng.nextInt() & 0xf) % 2 == 1) {
					continueLoop2 = false;
				    }
				}
				if(unitX[currentUnit] != bulletVy[currentUnit] || unitY[currentUnit] != bufferC[currentUnit]) {
				    if(unitX[currentUnit] == unitX[targetUnit] && unitX[currentUnit] != bulletVy[currentUnit] || unitY[currentUnit] == unitY[targetUnit] && unitY[currentUnit] != bufferC[currentUnit]) {
					bulletVy[currentUnit] = unitX[targetUnit];
					bufferC[currentUnit] = unitY[targetUnit];
				    }
				}
				if(unitX[targetUnit] != bulletVy[currentUnit] || unitY[targetUnit] != bufferC[currentUnit]) {
				    unitState[currentUnit] = 105;
				    if((rng.nextInt() & 0xf) % 2 == 1)
					continueLoop2 = false;
				}
			    }
			    chooseDirection();
			}
			// too many re-plans in one turn: stop the unit
			if(candidate >= 4) {
			    System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ МЕГАЗАВИСОН - DR  " + currentUnit + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			    unitAction[currentUnit] = 10;
			    // Half the time the unit also drops to state 1 and the caller is asked to run
			    // again.
			    if((rng.nextInt() & 0xf) % 2 == 1) {
				unitState[currentUnit] = 1;
				repeatLoop = true;
			    }
			    return;
			}
			candidate++;
		    } while(!continueLoop2);
	    }
	    catch(Exception e) {
		// failures are ignored
	    }
	}

    /**
     * Moves toward the aim point (bulletDamage, itemX) along the axis with the larger normalized
     * gap. 3 is +x, 7 is -x, 1 is +y and 5 is -y.
     */
    final void chooseDirection()
    {
	absValue = unitX[currentUnit] - bulletDamage[currentUnit];
	normalize_();
	moveDeltaX = absValue;
	absValue = unitY[currentUnit] - itemX[currentUnit];
	normalize_();
	moveDeltaY = absValue;
	// Ties go by the target's facing: 1 or 5 favours x, and anything else favours y.
	if(moveDeltaX == moveDeltaY) {
	    switch(enemyTileId[targetUnit]) {
		case 1:
		case 5:
		    moveDeltaX++;
		    break;

		case 3:
		case 7:
		    moveDeltaY++;
		    break;

		default:
		    moveDeltaY++;
		    break;
	    }
	}
	if(buildingIndex == 1) {
	    if(unitY[currentUnit] != itemX[currentUnit]) {
		moveDeltaY++;
		moveDeltaY++;
	    }
	    buildingIndex = 0;
	}
	if(moveDeltaX > moveDeltaY) {
	    if(unitX[currentUnit] < bulletDamage[currentUnit]) {
		moveStep = 3;
	    } else
	    if(unitX[currentUnit] > bulletDamage[currentUnit]) {
		moveStep = 7;
	    }
	} else
	if(moveDeltaX < moveDeltaY) {
	    if(unitY[currentUnit] < itemX[currentUnit]) {
		moveStep = 1;
	    } else
	    if(unitY[currentUnit] > itemX[currentUnit]) {
		moveStep = 5;
	    }
	}
	// turn first, then move
	if(enemyTileId[currentUnit] != moveStep) {
	    unitAction[currentUnit] = moveStep;
	    return;
	}
	unitAction[currentUnit] = 11;
    }

    /**
     * Casts four rays from the target cell in an order set by the target's facing moveType. It
     * keeps the free cell with a clear line to the target that lies nearest the unit.
     */
    final void scanDirections()
    {
	// fromX and fromY are overwritten by the probes below, so the unit's own position must come
	// from fromX2 and fromY2.
	deltaX = buildingMarkColCopy - fromX2;
	deltaY = buildingMarkRowCopy - fromY2;
	absValue = deltaX;
	normalize_();
	deltaX = absValue;
	signX = scratch;
	// A zero sign becomes 1 so the first and third rays still point somewhere.
	if(signX == 0)
	    signX = 1;
	absValue = deltaY;
	normalize_();
	deltaY = absValue;
	signY = scratch;
	if(signY == 0)
	    signY = 1;
	actionSucceeded = false;
	// 1000 acts as "nothing found yet" and exceeds any on-map distance.
	bestCost = 1000;

	for (loopIndex3 = 0; loopIndex3 < 4; loopIndex3++) {
	    // After two rays, a found cell ends the search, so the last two rays are only tried when
	    // the first two fail.
	    if(loopIndex3 > 1 && actionSucceeded)
		break;
	    switch(moveType) {
		case 1:
		    if(loopIndex3 == 0)
		    { stepDx = 0 - signX; stepDy = 0; }
		    else
		    if(loopIndex3 == 1)
		    { stepDx = 0; stepDy = -1; }
		    else
		    if(loopIndex3 == 2)
		    { stepDx = signX; stepDy = 0; }
		    else
		    if(loopIndex3 == 3)
		    { stepDx = 0; stepDy = 1; }
		    break;

		case 3:
		    if(loopIndex3 == 0)
		    { stepDx = 0; stepDy = 0 - signY; }
		    else
		    if(loopIndex3 == 1)
		    { stepDx = -1; stepDy = 0; }
		    else
		    if(loopIndex3 == 2)
		    { stepDx = 0; stepDy = signY; }
		    else
		    if(loopIndex3 == 3)
		    { stepDx = 1; stepDy = 0; }
		    break;

		case 5:
		    if(loopIndex3 == 0)
		    { stepDx = 0 - signX; stepDy = 0; }
		    else
		    if(loopIndex3 == 1)
		    { stepDx = 0; stepDy = 1; }
		    else
		    if(loopIndex3 == 2)
		    { stepDx = signX; stepDy = 0; }
		    else
		    if(loopIndex3 == 3)
		    { stepDx = 0; stepDy = -1; }
		    break;

		case 7:
		    if(loopIndex3 == 0)
		    { stepDx = 0; stepDy = 0 - signY; }
		    else
		    if(loopIndex3 == 1)
		    { stepDx = 1; stepDy = 0; }
		    else
		    if(loopIndex3 == 2)
		    { stepDx = 0; stepDy = signY; }
		    else
		    if(loopIndex3 == 3)
		    { stepDx = -1; stepDy = 0; }
		    break;

		default:
		    // An unknown facing skips every ray, leaving actionSucceeded false.
		    continue;
	    }
	    probeX = buildingMarkColCopy;
	    probeY = buildingMarkRowCopy;

	    // Each ray is as long as the unit's range. Only rows are bounds-checked, not x.
	    for(stepIndex2 = 0; stepIndex2 < weaponRanges[bubbleType[currentUnit]]; stepIndex2++) {
		probeX += stepDx;
		probeY += stepDy;
		if(probeY >= 0 && probeY < mapRows) {
		    cellX = probeX;
		    cellY = probeY;
		    checkCellFree();
		    if(cellFree) {
			fromX = probeX;
			fromY = probeY;
			loadAmount = buildingMarkColCopy;
			loadType = buildingMarkRowCopy;
			checkLineClear();
			if(hasPlaced) {
			    costFromX = probeX;
			    costFromY = probeY;
			    costToX = fromX2;
			    costToY = fromY2;
			    manhattanDistance();
			    if(distance < bestCost) {
				bestCost = distance;
				bulletVy[currentUnit] = (short)probeX;
				bufferC[currentUnit] = (byte)probeY;
				actionSucceeded = true;
			    }
			}
		    }
		}
	    }
	}

    }

    /**
     * Picks a cell two steps off one of the offset points around the target. It keeps the one
     * nearest the unit and records the offset point as the aim.
     */
    final void scanAroundBase()
    {
	deltaX = buildingMarkColCopy - fromX2;
	deltaY = buildingMarkRowCopy - fromY2;
	actionSucceeded = false;
	bestCost = 1000;
	if(directions[currentUnit] == 0) {
	    loopIndex3 = 0;
	    moveType = 1;
	} else {
	    loopIndex3 = 14;
	    moveType = -1;
	}
	// Here (nextInt & 0xf) % 3 == 0 holds for 0, 3, 6, 9, 12 and 15, which is 6 in 16. Near the
	// target row this sometimes starts the walk mid-table.
	if(deltaY < 2 && (rng.nextInt() & 0xf) % 3 == 0)
	    if(directions[currentUnit] == 0) {
		loopIndex3 = 5;
		moveType = 1;
	    } else {
		loopIndex3 = 9;
		moveType = -1;
	    }
	scanSteps = 8;

	for(stepIndex2 = 0; stepIndex2 < scanSteps; stepIndex2++) {
	    // Facing 0 walks slots 0 to 7 and skips slot 0. Any other facing walks 14 down to 7. A mid
	    // start gives 5 to 12 or 9 down to 2.
	    actionsFrame = loopIndex3 + stepIndex2 * moveType;
	    if(actionsFrame > 0 && actionsFrame < 15) {
		probeX = buildingMarkColCopy;
		probeY = buildingMarkRowCopy;
		probeX += offsetX[damageLevel][actionsFrame];
		probeY += offsetY[damageLevel][actionsFrame];
		// Slots 1 to 4 push the cell 2 left, slots 5 to 9 push it 2 down the rows, and slots 10 to
		// 14 push it 2 right of the offset point.
		if(actionsFrame < 5) {
		    stepDx = -2;
		    stepDy = 0;
		} else
		if(actionsFrame >= 5 && actionsFrame < 10) {
		    stepDx = 0;
		    stepDy = 2;
		} else
		if(actionsFrame >= 10) {
		    stepDx = 2;
		    stepDy = 0;
		}
		cellX = probeX + stepDx;
		cellY = probeY + stepDy;
		if(cellY >= 0 && cellY < mapRows) {
		    checkCellFree();
		    // the unit's own cell counts as free
		    if(cellX == unitX[currentUnit] && cellY == unitY[currentUnit])
			cellFree = true;
		    if(cellFree) {
			fromX = cellX;
			fromY = cellY;
			loadAmount = probeX;
			loadType = probeY;
			checkLineClear();
			if(hasPlaced) {
			    costFromX = unitX[currentUnit];
			    costFromY = unitY[currentUnit];
			    costToX = cellX;
			    costToY = cellY;
			    manhattanDistance();
			    if(distance < bestCost) {
				bestCost = distance;
				bulletVy[currentUnit] = (short)cellX;
				bufferC[currentUnit] = (byte)cellY;
				bulletDamage[currentUnit] = (short)probeX;
				itemX[currentUnit] = (byte)probeY;
				actionSucceeded = true;
			    }
			}
		    }
		}
	    }
	}

    }

    /**
     * Adds the x and y gaps, each passed through normalizeDelta, into distance.
     */
    final void manhattanDistance()
    {
	absValue = costToX - costFromX;
	normalize_();
	distance = absValue;
	absValue = costToY - costFromY;
	normalize_();
	distance += absValue;
    }


    // Checks that no tile of value 3 or more lies strictly between the two cells of a row or column.
    final
    void checkLineClear() {
        try {
            hasPlaced = true;
            lineDeltaCol = loadAmount - fromX;
            lineDeltaRow = loadType - fromY;
            // After normalize_, absValue and scratch serve as the step count and step direction
            // of each axis.
            absValue = lineDeltaCol;
            normalize_();
            lineDeltaCol = absValue;
            lineStepCol = scratch;
            absValue = lineDeltaRow;
            normalize_();
            lineDeltaRow = absValue;
            lineStepRow = scratch;
            if (fromY == loadType) {
                // The steps run from 1 to delta - 1, so both end cells are never tested. When both
                // ends are the same cell, the result is clear.
                for (lineStep = 1; lineStep < lineDeltaCol; ++lineStep) {
                    if (tileMap[fromY][fromX + lineStepCol * lineStep] >= 3) {
                        hasPlaced = false;
                        return;
                    }
                }
                return;
            }
            if (fromX == loadAmount) {
                for (lineStep = 1; lineStep < lineDeltaRow; ++lineStep) {
                    if (tileMap[fromY + lineStepRow * lineStep][fromX] >= 3) {
                        hasPlaced = false;
                        return;
                    }
                }
                return;
            }
            // Two cells sharing neither a row nor a column are never clear.
            hasPlaced = false;
        } catch (Exception e) {
            // An index outside the map counts as blocked.
            hasPlaced = false;
        }
    }

    // Looks for an idle unit of the current unit's side between the two cells of a row or column.
    final
    void checkLineForIdleAlly() {
        try {
            lineHasIdleAlly = false;
            lineDeltaCol = loadAmount - fromX;
            lineDeltaRow = loadType - fromY;
            absValue = lineDeltaCol;
            normalize_();
            lineDeltaCol = absValue;
            lineStepCol = scratch;
            absValue = lineDeltaRow;
            normalize_();
            lineDeltaRow = absValue;
            lineStepRow = scratch;
            if (fromY == loadType) {
                for (lineStep = 1; lineStep < lineDeltaCol; ++lineStep) {
                    cellValue = tileMap[fromY][fromX + lineStepCol * lineStep];
                    // Tiles 45 to 74 hold units, and the unit index is the value minus 45. So 45
                    // to 59 are units 0 to 14, which are the player's side because uBuff is below
                    // 15, and 60 to 74 are units 15 to 29. For example, cell 62 is unit 17 and
                    // counts only when uBuff is also 15 or more. A unitAction of 10 or above is
                    // taken as idle.
                    if ((cellValue >= 45 && cellValue < 60 && currentUnit < 15 || cellValue >= 60 && cellValue <= 74 && currentUnit >= 15) && unitAction[cellValue - 45] >= 10) {
                        lineHasIdleAlly = true;
                        return;
                    }
                }
                return;
            }
            if (fromX == loadAmount) {
                for (lineStep = 1; lineStep < lineDeltaRow; ++lineStep) {
                    cellValue = tileMap[fromY + lineStepRow * lineStep][fromX];
                    if ((cellValue >= 45 && cellValue < 60 && currentUnit < 15 || cellValue >= 60 && cellValue <= 74 && currentUnit >= 15) && unitAction[cellValue - 45] >= 10) {
                        lineHasIdleAlly = true;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            lineHasIdleAlly = false;
        }
    }

    // Updates base and factory counts when the current unit captures or destroys the building it stands on.
    final
    void updateBuildingCapture() {
        try {
            messageChanged = false;
            // StringBuffer.delete clamps the end index to the current length, so this empties any
            // message of up to 120 characters.
            messageBuffer.delete(0, 120);
            buildingIndex = unitX[currentUnit];
            fromX2 = unitY[currentUnit];
            computeTileDistance();
            if (fromY2 != -1) {
                // Building states follow this scheme. Bases are -10 for the player, -11 unowned
                // and -12 for the other side. Factories are -1 to -3 for the player, -4 to -6
                // unowned and -7 to -9 for the other side. Each factory kind sits three states
                // apart and maps to counter slots 3 to 5.
                switch (offsets2[currentUnit]) {
                case -12:
                    if (buildingDestroyed) {
                        enemyRobotCounts[6]--;
                        break;
                    }
                    if (currentUnit < 15) {
                        enemyRobotCounts[6]--;
                        budget[6]++;
                        offsets2[currentUnit] = -10;
                        messageChanged = true;
                        messageBuffer.append("You have captured base \"").append(baseNames[baseIndex[fromY2]]).append('"');
                        message = messageBuffer.toString();
                        currentColor = colorNormal;
                    }
                    break;
                case -11:
                    if (buildingDestroyed) {
                        pendingItems[6]--;
                        break;
                    }
                    if (currentUnit < 15) {
                        budget[6]++;
                        pendingItems[6]--;
                        offsets2[currentUnit] = -10;
                        messageChanged = true;
                        messageBuffer.append("You have captured base \"").append(baseNames[baseIndex[fromY2]]).append('"');
                        message = messageBuffer.toString();
                        currentColor = colorNormal;
                        break;
                    }
                    enemyRobotCounts[6]++;
                    pendingItems[6]--;
                    offsets2[currentUnit] = -12;
                    break;
                case -10:
                    if (buildingDestroyed) {
                        budget[6]--;
                        messageChanged = true;
                        messageBuffer.append("Your base \"").append(baseNames[baseIndex[fromY2]]).append("\" is destroyed");
                        message = messageBuffer.toString();
                        currentColor = startRow;
                        break;
                    }
                    if (currentUnit >= 15) {
                        enemyRobotCounts[6]++;
                        budget[6]--;
                        offsets2[currentUnit] = -12;
                        messageChanged = true;
                        messageBuffer.append("Your base \"").append(baseNames[baseIndex[fromY2]]).append("\" is captured");
                        message = messageBuffer.toString();
                        currentColor = startRow;
                        // Only the other side capturing a player's building plays a sound, looping
                        // 4 times for a base and 2 for a factory.
                        doorSound.setLoopCount((byte) 4);
                        doorSound.play();
                    }
                    break;
                case -9:
                    if (buildingDestroyed) {
                        enemyRobotCounts[5]--;
                        break;
                    }
                    if (currentUnit < 15) {
                        budget[5]++;
                        enemyRobotCounts[5]--;
                        offsets2[currentUnit] = -3;
                        messageChanged = true;
                        // The distance is read as hundredths of a km, truncated to one decimal
                        // place. For example, 1234 gives "12.3km".
                        messageBuffer.append("You have captured a factory at ").append(enemyCol[fromY2] / 100).append('.').append(enemyCol[fromY2] % 100 / 10).append("km");
                        message = messageBuffer.toString();
                        currentColor = colorNormal;
                    }
                    break;
                case -8:
                    if (buildingDestroyed) {
                        enemyRobotCounts[4]--;
                        break;
                    }
                    if (currentUnit < 15) {
                        budget[4]++;
                        enemyRobotCounts[4]--;
                        offsets2[currentUnit] = -2;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(enemyCol[fromY2] / 100).append('.').append(enemyCol[fromY2] % 100 / 10).append("km");
                        message = messageBuffer.toString();
                        currentColor = colorNormal;
                    }
                    break;
                case -7:
                    if (buildingDestroyed) {
                        enemyRobotCounts[3]--;
                        break;
                    }
                    if (currentUnit < 15) {
                        budget[3]++;
                        enemyRobotCounts[3]--;
                        offsets2[currentUnit] = -1;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(enemyCol[fromY2] / 100).append('.').append(enemyCol[fromY2] % 100 / 10).append("km");
                        message = messageBuffer.toString();
                        currentColor = colorNormal;
                    }
                    break;
                case -6:
                    if (buildingDestroyed) {
                        pendingItems[5]--;
                        break;
                    }
                    if (currentUnit < 15) {
                        budget[5]++;
                        pendingItems[5]--;
                        offsets2[currentUnit] = -3;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(enemyCol[fromY2] / 100).append('.').append(enemyCol[fromY2] % 100 / 10).append("km");
                        message = messageBuffer.toString();
                        currentColor = colorNormal;
                        break;
                    }
                    enemyRobotCounts[5]++;
                    pendingItems[5]--;
                    offsets2[currentUnit] = -9;
                    break;
                case -5:
                    if (buildingDestroyed) {
                        pendingItems[4]--;
                        break;
                    }
                    if (currentUnit < 15) {
                        budget[4]++;
                        pendingItems[4]--;
                        offsets2[currentUnit] = -2;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(enemyCol[fromY2] / 100).append('.').append(enemyCol[fromY2] % 100 / 10).append("km");
                        message = messageBuffer.toString();
                        currentColor = colorNormal;
                        break;
                    }
                    enemyRobotCounts[4]++;
                    pendingItems[4]--;
                    offsets2[currentUnit] = -8;
                    break;
                case -4:
                    if (buildingDestroyed) {
                        pendingItems[3]--;
                        break;
                    }
                    if (currentUnit < 15) {
                        budget[3]++;
                        pendingItems[3]--;
                        offsets2[currentUnit] = -1;
                        messageChanged = true;
                        messageBuffer.append("You have captured a factory at ").append(enemyCol[fromY2] / 100).append('.').append(enemyCol[fromY2] % 100 / 10).append("km");
                        message = messageBuffer.toString();
                        currentColor = colorNormal;
                        break;
                    }
                    enemyRobotCounts[3]++;
                    pendingItems[3]--;
                    offsets2[currentUnit] = -7;
                    break;
                case -3:
                    if (buildingDestroyed) {
                        budget[5]--;
                        break;
                    }
                    if (currentUnit >= 15) {
                        budget[5]--;
                        enemyRobotCounts[5]++;
                        offsets2[currentUnit] = -9;
                        messageChanged = true;
                        messageBuffer.append("your factory is captured at ").append(enemyCol[fromY2] / 100).append('.').append(enemyCol[fromY2] % 100 / 10).append("km");
                        message = messageBuffer.toString();
                        currentColor = startRow;
                        doorSound.setLoopCount((byte) 2);
                        doorSound.play();
                    }
                    break;
                case -2:
                    if (buildingDestroyed) {
                        budget[4]--;
                        break;
                    }
                    if (currentUnit >= 15) {
                        budget[4]--;
                        enemyRobotCounts[4]++;
                        offsets2[currentUnit] = -8;
                        messageChanged = true;
                        messageBuffer.append("your factory is captured at ").append(enemyCol[fromY2] / 100).append('.').append(enemyCol[fromY2] % 100 / 10).append("km");
                        message = messageBuffer.toString();
                        currentColor = startRow;
                        doorSound.setLoopCount((byte) 2);
                        doorSound.play();
                    }
                    break;
                case -1:
                    if (buildingDestroyed) {
                        budget[3]--;
                        break;
                    }
                    if (currentUnit >= 15) {
                        budget[3]--;
                        enemyRobotCounts[3]++;
                        offsets2[currentUnit] = -7;
                        messageChanged = true;
                        messageBuffer.append("your factory is captured at ").append(enemyCol[fromY2] / 100).append('.').append(enemyCol[fromY2] % 100 / 10).append("km");
                        message = messageBuffer.toString();
                        currentColor = startRow;
                        doorSound.setLoopCount((byte) 2);
                        doorSound.play();
                    }
                    break;
                default:
                    break;
                }
                if (messageChanged) {
                    textSlot = 1;
                    // The message strip spans 120 pixels ending 4 pixels short of the right edge
                    // of the view, 11 pixels above the bottom.
                    msgX = originX + 4 + clipWidth - 128;
                    msgRight = originX + clipWidth - 4;
                    msgY = bottomY - 11;
                    msgStart = 0;
                    textLength = message.length();
                    msgPaused = false;
                    msgMode = 2;
                    msgScrollState = 1;
                    fromBytes = false;
                    setupSlot();
                }
                if (!buildingDestroyed) {
                    // This runs after the switch so the building takes the unit's updated state. A
                    // destroyed building keeps its old owner value.
                    baseSide[fromY2] = offsets2[currentUnit];
                }
            }
        } catch (Exception e) {
        }
    }

    // A cell is free when the unit stands on it or its terrain is low enough for the unit.
    final
    void checkCellFree() {
        try {
            cellFree = false;
            // The unit's own cell always counts as free, even though its own unit value is on the
            // map there.
            if (unitX[currentUnit] == cellX && unitY[currentUnit] == cellY) {
                cellFree = true;
            } else if (tileMap[cellY][cellX] <= 0) {
                cellFree = true;
            } else if (tileMap[cellY][cellX] <= 1 && bubbleY[currentUnit] == 1) {
                cellFree = true;
            } else if (tileMap[cellY][cellX] <= 2 && bubbleY[currentUnit] == 2) {
                cellFree = true;
            }
        } catch (Exception e) {
            // An index outside the map makes the cell count as taken.
            cellFree = false;
        }
    }

    /**
     * Keeps the current path or searches for a new one, then sets unitAction to 2 (moving) or 10
     * (waiting). Its output is pathFound, unitAction and the path arrays.
     */
    final
    void updateUnitPath() {
        try {
            repath = false;
            // When following a target, an empty path or a path whose last waypoint is not the
            // target forces a new search.
            if (hasDest && (pathLength[currentUnit] == 0 || bulletVy[currentUnit] != pathX2[currentUnit][pathLength[currentUnit] - 1] || bufferC[currentUnit] != pathY2[currentUnit][pathLength[currentUnit] - 1])) {
                repath = true;
            }

            // look a few steps ahead on the current path for blocked cells
            if (!repath && pathIndex[currentUnit] < pathLength[currentUnit]) {
                // Only the next typeLookahead[unitType] waypoints are tested, so the lookahead
                // depth depends on the unit type.
                for (stepIndex = 0; stepIndex < typeLookahead[bubbleType[currentUnit]]; ++stepIndex) {
                    if (pathIndex[currentUnit] + stepIndex < pathLength[currentUnit]) {
                        cellX = pathX2[currentUnit][pathIndex[currentUnit] + stepIndex];
                        cellY = pathY2[currentUnit][pathIndex[currentUnit] + stepIndex];
                        checkCellFree();
                        if (!cellFree) {
                            // A blocked waypoint does not force a search here. With a chance of 10
                            // in 16 (the values 0 to 15 not divisible by 3) it sets pathBlocked,
                            // which pickTargetCell later uses and clears.
                            if ((rng.nextInt() & 15) % 3 > 0) {
                                pathBlocked = true;
                            }

                            repath = false;
                            break;
                        }
                    }
                }
            }

            // An unfinished path is kept unless a new search was requested. An commandType of 1 always
            // forces a fresh search.
            if (pathIndex[currentUnit] < pathLength[currentUnit] && !repath && commandType != 1) {
                found = true;
                if (pathLength[currentUnit] > 0) {
                    unitAction[currentUnit] = 2;
                } else {
                    unitAction[currentUnit] = 10;
                }
            } else {
                pathLength[currentUnit] = 0;
                pathIndex[currentUnit] = 0;

                // Clearing 20 entries requires each unit's path arrays to hold at least 20
                // waypoints. A shorter array throws, and the catch leaves pathFound false.
                for (stepIndex = 0; stepIndex < 20; ++stepIndex) {
                    pathX2[currentUnit][stepIndex] = 0;
                    pathY2[currentUnit][stepIndex] = 0;
                }

                colorHighlight = directions[currentUnit];
                planStraightPath();
                if (!found) {
                    planDetourPath();
                }

                if (!found) {
                    // Half the time (odd values of 0 to 15) the search is retried with direction 2
                    // or 3, which pickTargetCell treats as a random cell near the unit. Otherwise
                    // the unit waits.
                    if ((rng.nextInt() & 15) % 2 != 0) {
                        colorHighlight = (byte) (directions[currentUnit] + 2);
                        planStraightPath();
                        if (!found) {
                            planDetourPath();
                        }
                    } else {
                        unitAction[currentUnit] = 10;
                        // This is a long wait, facing 1 when the direction is 0 and -1 otherwise.
                        unitState[currentUnit] = 126;
                        if (directions[currentUnit] == 0) {
                            itemSprites[currentUnit] = 1;
                        } else {
                            itemSprites[currentUnit] = -1;
                        }
                    }
                }

                if (found) {
                    if (pathLength[currentUnit] > 0) {
                        unitAction[currentUnit] = 2;
                    } else {
                        unitAction[currentUnit] = 10;
                    }
                } else {
                    unitAction[currentUnit] = 10;
                    // With no path, the unit turns back near the map ends. Direction 0 flips once
                    // the column passes ussrX - 30 (580 with the initial 610), and direction 1
                    // flips below column 20.
                    if (directions[currentUnit] == 0 && unitX[currentUnit] > levelWidth - 30) {
                        directions[currentUnit] = 1;
                    }

                    if (directions[currentUnit] == 1 && unitX[currentUnit] < 20) {
                        directions[currentUnit] = 0;
                    }
                }
            }

            // A unit marked as moving with no waypoints left is reset to waiting. One time in four
            // (values 1, 5, 9 and 13 of 0 to 15) its wait timer is set to 1.
            if (unitAction[currentUnit] == 2 && (pathLength[currentUnit] == 0 || pathIndex[currentUnit] >= pathLength[currentUnit])) {
                System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ \u041c\u0415\u0413\u0410\u0417\u0410\u0412\u0418\u0421\u041e\u041d - PATH  " + currentUnit + "+++++++++++ r_path_pos[r_cur] = " + pathIndex[currentUnit] + "+++++r_path_len[r_cur] = " + pathLength[currentUnit] + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                pathLength[currentUnit] = 0;
                pathIndex[currentUnit] = 0;
                unitAction[currentUnit] = 10;
                if ((rng.nextInt() & 15) % 4 == 1) {
                    unitState[currentUnit] = 1;
                }
            }
        } catch (Exception e) {
            found = false;
        }
    }

    // Picks a free cell to head for, trying the rows in rowOrder when the first choice is taken.
    final
    void pickTargetCell() {
        try {
            // Example: a searchRadius of 5 gives 11 columns centred on searchCenterCol, times
            // mapRows rows.
            gridWidth = radius * 2 + 1;
            searchHeight = mapRows;
            cellCount = gridWidth * searchHeight;
            if (colorHighlight != 0 && colorHighlight != 1) {
                if (colorHighlight == 2 || colorHighlight == 3) {
                    // The random offset is 0 to 31 folded into the width, so only widths up to 32
                    // can reach every column.
                    destX = centerX - radius + (rng.nextInt() & 31) % gridWidth;
                    destY = (rng.nextInt() & 31) % searchHeight;
                    cellX = destX;
                    cellY = destY;
                    checkCellFree();
                    startRow = (byte) ((rng.nextInt() & 31) % searchHeight);
                }
            } else {
                destY = centerY;
                cellX = destX;
                cellY = destY;
                checkCellFree();
                // A blocked path ahead makes the chosen cell count as taken and starts the
                // fallback scan at a random row. The flag is cleared so that it affects only one
                // pick.
                if (pathBlocked) {
                    cellFree = false;
                    startRow = (byte) ((rng.nextInt() & 31) % searchHeight);
                    pathBlocked = false;
                } else {
                    startRow = (byte) centerY;
                }
            }

            if (!cellFree) {
                // The fallback tries only candidateCol, scanning 9 rows in the order rowOrder
                // gives for startRow. rowOrder therefore needs 9 entries per start row, 81 in all.
                // If no row is free, candidateRow keeps its first value.
                for (cellIndex2 = 0; cellIndex2 < 9; ++cellIndex2) {
                    cellX = destX;
                    cellY = rowOrder[startRow * 9 + cellIndex2];
                    checkCellFree();
                    if (cellFree) {
                        destY = rowOrder[startRow * 9 + cellIndex2];
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }



































  // Builds an L-shaped path (first along one axis, then the other) for the current unit.
  final void planStraightPath()
  {
    try
    {
      found = false;
      pathLength[currentUnit] = 0;
      pathIndex[currentUnit] = 0;



      centerX = unitX[currentUnit];
      centerY = unitY[currentUnit];



      rangeMax = 3;

      rangeMin = 3;

      radius = 3;

      if (hasDest)
      {
        destX = bulletVy[currentUnit];
        destY = bufferC[currentUnit];
      }
      else if (colorHighlight == 0)
        destX = centerX + rangeMax;
      else if (colorHighlight == 1)
        destX = centerX - rangeMin;

      if (!hasDest)
        pickTargetCell();


      // Signed distances, split into magnitude and sign below; centerX 5 and destX 8 give stepsX 3
      // and stepSignX 1.
      stepsX = destX - centerX;
      scanFrom = destY - centerY;

      if ((destX != centerX) || (destY != centerY))
      {
        absValue = stepsX;
        normalize_();
        stepsX = absValue;
        scanTo = scratch;


        absValue = scanFrom;
        normalize_();
        scanFrom = absValue;
        slotIndex = scratch;

        blocked = false;

        for (stepIndexX = 1; stepIndexX <= stepsX; stepIndexX += 1)
        {
          cellX = centerX + stepIndexX * scanTo;
          cellY = centerY;

          checkCellFree();

          // The player's cell blocks only the first step, and only once costTable[currentUnit] has
          // reached enemyTimer.
          if ((pathIndex[currentUnit] == 0) && (cellX == 
            playerX + playerCol) && (cellY == cursorY2) && 
            (costTable[currentUnit] >= threshold))
          {
            cellFree = false;
          }
          if (!cellFree)
          {
            blocked = true;
            break;
          }
          // Routes are capped at 20 entries; steps past that are still checked for blocking but
          // not stored.
          if (pathIndex[currentUnit] < 20)
          {
            pathX2[currentUnit][pathIndex[currentUnit]] = (short)cellX;
            pathY2[currentUnit][pathIndex[currentUnit]] = (byte)cellY;
            
            pathIndex[currentUnit] += 1;
          }
        }

        if (!blocked)
        {
          for (stepIndexY = 1; stepIndexY <= scanFrom; stepIndexY += 1)
          {
            cellX = destX;
            cellY = centerY + stepIndexY * slotIndex;

            checkCellFree();

            if ((pathIndex[currentUnit] == 0) && (cellX == 
              playerX + playerCol) && (cellY == cursorY2) && 
              (costTable[currentUnit] >= threshold))
            {
              cellFree = false;
            }
            if (!cellFree)
            {
              blocked = true;
              break;
            }
            if (pathIndex[currentUnit] < 20)
            {
              pathX2[currentUnit][pathIndex[currentUnit]] = (short)cellX;
              pathY2[currentUnit][pathIndex[currentUnit]] = (byte)cellY;
              
              pathIndex[currentUnit] += 1;
            }
          }


        }



        // Try the other axis order.
        if (blocked)
        {
          // Discard the partial route from the first axis order before trying the other.
          pathLength[currentUnit] = 0;
          pathIndex[currentUnit] = 0;


          blocked = false;

          for (stepIndexY = 1; stepIndexY <= scanFrom; stepIndexY += 1)
          {
            cellX = centerX;
            cellY = centerY + stepIndexY * slotIndex;

            checkCellFree();

            if ((pathIndex[currentUnit] == 0) && (cellX == 
              playerX + playerCol) && (cellY == cursorY2) && 
              (costTable[currentUnit] >= threshold))
            {
              cellFree = false;
            }
            if (!cellFree)
            {
              blocked = true;
              break;
            }
            if (pathIndex[currentUnit] < 20)
            {
              pathX2[currentUnit][pathIndex[currentUnit]] = (short)cellX;
              pathY2[currentUnit][pathIndex[currentUnit]] = (byte)cellY;
              
              pathIndex[currentUnit] += 1;
            }

          }

          if (!blocked)
          {
            for (stepIndexX = 1; stepIndexX <= stepsX; stepIndexX += 1)
            {
              cellX = centerX + stepIndexX * scanTo;
              cellY = destY;

              checkCellFree();

              if ((pathIndex[currentUnit] == 0) && (cellX == 
                playerX + playerCol) && (cellY == cursorY2) && 
                (costTable[currentUnit] >= threshold))
              {
                cellFree = false;
              }
              if (!cellFree)
              {
                blocked = true;
                break;
              }
              if (pathIndex[currentUnit] < 20)
              {
                pathX2[currentUnit][pathIndex[currentUnit]] = (short)cellX;
                
                pathY2[currentUnit][pathIndex[currentUnit]] = (byte)destY;
                
                pathIndex[currentUnit] += 1;
              }

            }

          }

        }

        // On a horizontal move, try sidestepping to a neighbouring row.
        if (blocked)
        {
          if (centerY == destY)
          {
            // Masking with 0xF keeps the value non-negative before % 2, so side is always 0 or 1,
            // whatever the sign of nextInt().
            side = (rng.nextInt() & 0xF) % 2;



            // Tries the neighbouring rows, the randomly chosen one first, until one gives a route.
            for (sideIndex = 0; (sideIndex < 2) && (blocked); sideIndex += 1)
            {
              if (side == 0)
                cellY = centerY - 1 + sideIndex * 2;
              else
              {
                cellY = centerY + 1 - sideIndex * 2;
              }


              // Row 0 and rows from mapRows upward are never used for a sidestep.
              if (cellY <= 0) {
                continue;
              }
              if (cellY >= mapRows) {
                continue;
              }
              pathLength[currentUnit] = 0;
              pathIndex[currentUnit] = 0;

              blocked = false;

              // Starting at 0 makes the first entry the move into the side row at centerX itself.
              for (stepIndexX = 0; stepIndexX <= stepsX; stepIndexX += 1)
              {
                cellX = centerX + stepIndexX * scanTo;


                checkCellFree();

                if ((pathIndex[currentUnit] == 0) && (cellX == 
                  playerX + playerCol) && (cellY == cursorY2) && 
                  (costTable[currentUnit] >= threshold))
                {
                  cellFree = false;
                }
                if (!cellFree)
                {
                  blocked = true;
                  break;
                }
                if (pathIndex[currentUnit] < 20)
                {
                  pathX2[currentUnit][pathIndex[currentUnit]] = (short)cellX;
                  
                  pathY2[currentUnit][pathIndex[currentUnit]] = (byte)cellY;
                  
                  pathIndex[currentUnit] += 1;
                }

              }

              // With a set destination, the destination cell is appended so the route returns to
              // the target row.
              if ((!blocked) && (hasDest)) {
                pathX2[currentUnit][pathIndex[currentUnit]] = (short)destX;
                
                pathY2[currentUnit][pathIndex[currentUnit]] = (byte)destY;
                
                pathIndex[currentUnit] += 1;
              }



            }



          }





        }





        // pathIndex becomes the playback cursor, so it is rewound once the count moves into
        // pathLength.
        if (!blocked)
        {
          pathLength[currentUnit] = pathIndex[currentUnit];
          
          pathIndex[currentUnit] = 0;

          found = true;
        }
        else
        {
          pathLength[currentUnit] = 0;
          pathIndex[currentUnit] = 0;
          
          found = false;
        }
      }
      else
      {
        // Already at the destination: success with an empty route.
        found = true;
      }
    }
    catch (Exception e){
    	// Any exception, such as an out-of-range index, counts as no route.
    	found = false;
    	
    }
  }

  // Builds a cost grid around the unit and its destination and routes through it with dijkstra().
  final void planDetourPath()
  {
    try
    {
      found = false;
      centerX = unitX[currentUnit];
      centerY = unitY[currentUnit];


      openCount = (this.blockedCount = 0);
      extraLeft = (this.extraRight = 0);
      // Search radius depends on the unit kind.
      radius = weaponRanges[bubbleType[currentUnit]];

      pathLength[currentUnit] = 0;
      pathIndex[currentUnit] = 0;
      
      if (hasDest)
      {
        destX = bulletVy[currentUnit];
        destY = bufferC[currentUnit];

      }
      else if (colorHighlight == 0)
      {
        destX = (centerX + radius);

      }
      else if (colorHighlight == 1)
      {
        destX = (centerX - radius);
      }
      if (!hasDest)
        pickTargetCell();


      // pathCost starts as the horizontal distance and grows by 2 if extra columns are added.
      absValue = destX - centerX;
      normalize_();
      pathCost = absValue;


      if (centerX <= destX)
      {
        minX = centerX;
        maxX = destX;
      }
      else
      {
        minX = destX;
        maxX = centerX;
      }

      if (centerY <= destY)
      {
        minY = centerY;
        maxY = destY;
      }
      else
      {
        minY = destY;
        maxY = centerY;
      }

      // Count free and blocked cells strictly inside the bounding box.
      cellIndex2 = minY + 1; if (cellIndex2 < maxY)
      {
      do
      {
        column = minX + 1; if (column < maxX) {
          do {
            cellY = cellIndex2;
            cellX = column;

            checkCellFree();
          if (cellFree)
            openCount += 1;
          else {
            blockedCount += 1;
          }

          column += 1; } while (column < maxX);
        }
        cellIndex2 += 1; } while (cellIndex2 < maxY);
      }

      // A mostly blocked box widens the grid by 2 columns on one side; the right side is used only
      // for direction 0 and while gridWidth + 2 stays below boundary.
      if (blockedCount > openCount)
      {
        if ((directions[currentUnit] == 0) && (gridWidth + 2 < deltaSign))
        {
          extraRight = 2;
          pathCost += extraRight;
        }
        else
        {
          extraLeft = 2;
          pathCost += extraLeft;
        }
      }

      // The new width must fit the gridColumns columns that the search arrays were made for.
      if (pathCost + 1 <= gridColumns)
      {
        gridWidth = (pathCost + 1);
        searchHeight = mapRows;
        // The grid spans every map row; pathCost 4 gives width 5 and, with 9 rows, 45 cells.
        cellCount = (gridWidth * searchHeight);

        if (centerX <= destX)
        {
          rangeMin = centerX;
          rangeMax = destX;
        }
        else
        {
          rangeMin = destX;
          rangeMax = centerX;
        }
        if (extraRight != 0) {
          rangeMax += 2;
        }
        if (extraLeft != 0)
          rangeMin -= 2;
        cellCursor = 0;

        // Free cells cost 3, blocked cells 127.
        column = 0; if (column < searchHeight) {
          do {
            cellIndex2 = rangeMin; if (cellIndex2 <= rangeMax) {
              do {
                cellX = cellIndex2;
                cellY = column;

                costGrid[cellCursor] = 127;

                checkCellFree();
              if (cellFree)
              {
                costGrid[cellCursor] = 3;
              }

              cellCursor += 1;

              cellIndex2 += 1; } while (cellIndex2 <= rangeMax);
            }
          column += 1; } while (column < searchHeight);
        }


        if (centerX <= destX)
        {
          // The start cell costs nothing; it is in the left column when moving right and in the
          // right column when moving left, inside any extra columns.
          costGrid[centerY * gridWidth + extraLeft] = 0;
        }
        else
        {
          costGrid[((centerY + 1) * gridWidth - 1 - extraRight)] = 0;
        }


        cellX = playerX + playerCol;
        cellY = cursorY2;

        // When the unit's cost has reached enemyTimer, the player's cell is made blocked if it is
        // one of the 8 neighbours of the unit.
        if ((cellX - centerX >= -1) && (cellX - centerX <= 1) && 
          (cellY - centerY >= -1) && (cellY - centerY <= 1) && (
          (cellX - centerX != 0) || (cellY - centerY != 0)) && (
          costTable[currentUnit] >= threshold))
        {
          cellIndex2 = cellY * gridWidth + cellX - rangeMin;
          if ((cellIndex2 >= 0) && (cellIndex2 < cellCount))
          {
            costGrid[cellY * gridWidth + cellX - rangeMin] = 127;
          }
        }


        startIndex = (centerY * gridWidth + rangeMin);
        if (centerX <= destX)
        {
          // Start and goal sit on opposite grid edges, shifted inward by any extra columns.
          startIndex = (centerY * gridWidth + extraLeft);
          goalIndex = ((destY + 1) * gridWidth - 1 - extraRight);
        }
        else
        {
          startIndex = ((centerY + 1) * gridWidth - 1 - extraRight);
          goalIndex = (destY * gridWidth + extraLeft);
        }

        pathLength[currentUnit] = 0;

        pathIndex[currentUnit] = 0;

        if (startIndex == goalIndex)
        {
          found = true;
        }
        else
        {
          dijkstra();

          if (found)
          {
            cellIndex2 = 1;
            // pathNodes[0] is the start cell, so it is skipped; each node is turned back into map
            // x and y.
            while ((cellIndex2 < pathNodeCount) && (pathLength[currentUnit] < 20))
            {
              pathX2[currentUnit][cellIndex2 - 1] = (short)(rangeMin + pathNodes[cellIndex2] % gridWidth);
              pathY2[currentUnit][cellIndex2 - 1] = (byte)(pathNodes[cellIndex2] / gridWidth);
              pathLength[currentUnit] += 1;
              cellIndex2 += 1;
            }
          }
        }
      } else {
        pathLength[currentUnit] = 0;
       
        pathIndex[currentUnit] = 0;
        
        found = false;
      }

      // A set destination is used for one plan only.
      hasDest = false; return;
    }
    catch (Exception e)
    {
    	found = false;
    	
    }
  }

  // Dijkstra over costGrid from startIndex to goalIndex; the route ends up in pathNodes.
  final void dijkstra()
  {
    try
    {
      found = false;

      // Only the start cell and its 4 orthogonal neighbours begin with a finite distance; the row
      // test stops a ±1 neighbour from wrapping to another row.
      cellIndex2 = 0; if (cellIndex2 < cellCount) {
        do {
          distances[cellIndex2] = infinity;

          testRow = (startIndex - cellIndex2);

          if (((testRow == 1) || (testRow == -1)) && 
            (startIndex / gridWidth == cellIndex2 / gridWidth))
          {
            distances[cellIndex2] = costGrid[cellIndex2];
          }
          else if ((testRow == gridWidth) || (testRow == -gridWidth))
          {
            distances[cellIndex2] = costGrid[cellIndex2];
          }
          else if (testRow == 0)
          {
            distances[cellIndex2] = 0;
          }

          visited[cellIndex2] = -1;

          previous[cellIndex2] = -1;

          cellIndex2 += 1;
        }
      while (cellIndex2 < cellCount);
      }

      visited[startIndex] = 0;
      previous[0] = startIndex;

      // Each of cellCount rounds scans every cell for the nearest unvisited one, so the cost grows
      // with the square of the cell count.
      pathLen = 0; if (pathLen < cellCount) {
        do {
          minDist = infinity;

          cellIndex2 = 0; if (cellIndex2 < cellCount) {
            do {
              if ((visited[cellIndex2] == -1) && 
                (distances[cellIndex2] < minDist))
              {
                minDist = distances[cellIndex2];
                bestIndex2 = cellIndex2;
              }
              cellIndex2 += 1; 
            }
          while (cellIndex2 < cellCount);
          }

          visited[bestIndex2] = 0;

          // Column 0 has no left neighbour, and the last column has no right one below, so moves
          // never wrap between rows.
          if (bestIndex2 % gridWidth != 0)
          {
            neighborCost = costGrid[bestIndex2 - 1];

            if (distances[bestIndex2 - 1] > 
              distances[bestIndex2] + neighborCost)
            {
              distances[bestIndex2 - 1] = (distances[bestIndex2] + neighborCost);
              
              previous[bestIndex2 - 1] = bestIndex2;
            }

          }



          if (bestIndex2 % gridWidth != gridWidth - 1)
          {
            neighborCost = costGrid[bestIndex2 + 1];

            if (distances[bestIndex2 + 1] > 
              distances[bestIndex2] + neighborCost)
            {
              distances[bestIndex2 + 1] = (distances[bestIndex2] + neighborCost);
              
              previous[bestIndex2 + 1] = bestIndex2;
            }

          }



          if (bestIndex2 - gridWidth >= 0)
          {
            neighborCost = costGrid[bestIndex2 - gridWidth];

            if (distances[bestIndex2 - gridWidth] > 
              distances[bestIndex2] + neighborCost)
            {
              distances[bestIndex2 - gridWidth] = (distances[bestIndex2] + neighborCost);
              
              previous[bestIndex2 - gridWidth] = bestIndex2;
            }

          }



          if (bestIndex2 + gridWidth < cellCount)
          {
            neighborCost = costGrid[bestIndex2 + gridWidth];

            if (distances[bestIndex2 + gridWidth] > 
              distances[bestIndex2] + neighborCost)
            {
              distances[bestIndex2 + gridWidth] = (distances[bestIndex2] + neighborCost);
              
              previous[bestIndex2 + gridWidth] = bestIndex2;
            }

          }
          pathLen += 1; } while (pathLen < cellCount);
      }
      pathLen = 0;

      // Walk back from the goal, reusing distances as scratch for the route.
      column = goalIndex; if (column != -1) {
        do {
          distances[pathLen++] = column;

          column = previous[column];
        }
      while (column != -1);
      }

      distances[pathLen] = startIndex;

      pathNodeCount = 0;
      testCol = 0;
      // Reverses the route and drops consecutive repeats, since startIndex can appear twice at the
      // end.
      for (cellIndex2 = pathLen; cellIndex2 >= 0; cellIndex2--)
      {
        if ((cellIndex2 == pathLen) || 
          (pathNodes[pathNodeCount - 1] != distances[cellIndex2]))
        {
          pathNodes[pathNodeCount] = (short)distances[cellIndex2];
          
          if (cellIndex2 < 20) {
            testCol += costGrid[pathNodes[pathNodeCount]];
          }

          pathNodeCount += 1;
        }
      }

      // At most 20 cells are scored, at 3 each for free cells (at most 60), so any score under 127
      // means none of them is blocked.
      if (testCol < 127)
      {
        found = true;
      }
    }
    catch (Exception e)
    {
    }
  }

  // Splits absValue into its magnitude (absValue) and sign (absResult: -1, 0 or 1).
  final void normalize_()
  {
    scratch = 1;
    if (absValue < 0)
    {
      absValue *= -1;
      scratch = -1;
      return;
    }
    if (absValue == 0)
    {
      scratch = 0;
    }
  }












    public GameScreen(Wasteland game)
    {
        // Passing false keeps key events flowing to the keyPressed and keyReleased callbacks, in
        // addition to the polled key state.
        super(false);

        byte[] stepOffsets = {0, 17, 30, 39, 44};
        blockedBuildingId = 30;
        frameIndex = 30;
        currentUnit = 0;
        uBuff = 0;
        lastButton = -100;
        gravity = 0;
        // Index 0 of dirX and dirY is the zero move (0, 0). dirOrder lists only 1 to 8, in
        // reverse, so iterating it never picks that zero move.
        dirX = new byte[]{0, -1, 1, -1, 1, 1, 1, 1, 1};
        dirY = new byte[]{0, -1, 1, 1, 1, 1, 1, -1, 1};
        dirOrder = new byte[]{8, 7, 6, 5, 4, 3, 2, 1};
        // Row r has 9 - r entries and starts with 0, and angleTable below has the same row
        // lengths. Both tables must be resized together, or indexing one by the other's length
        // goes out of bounds.
        cellWidths = new byte[][]{{0, 1, 3, 5, 7, 7, 5, 3, 1}, {0, 1, 3, 6, 8, 6, 3, 1}, {0, 2, 5, 7, 6, 3, 1},
                {0, 2, 5, 8, 5, 2}, {0, 2, 6, 6, 2}};
        angleTable = new byte[][]{{0, 0, 1, 2, 3, 4, 3, 2, 1}, {0, 1, 2, 3, 4, 3, 2, 1}, {0, 1, 2, 4, 3, 2, 0},
                {0, 1, 3, 4, 2, 1}, {0, 1, 3, 3, 1}};
        // Every per-slot array below is sized 31 and is indexed by the same slot number, so a
        // change to the slot count must be made to all of them. pathX2 and pathY2 hold at most 20
        // path points per slot.
        unitX = new short[31];
        unitY = new byte[31];
        unitDirection = new byte[31];
        enemyY = new byte[31];
        moveDelay = new byte[31];
        enemySpeed = new byte[31];
        costTable = new byte[31];
        enemyAction = new byte[31];
        enemyNextTick = new int[31];
        enemyTileId = new byte[31];
        directions = new byte[31];
        pathLength = new byte[31];
        pathIndex = new byte[31];
        pathX2 = new short[31][20];
        pathY2 = new byte[31][20];
        offsets2 = new byte[31];
        savedTile = new byte[31];
        unitMode = new byte[31];
        spriteRange = new byte[31];
        enemyAnimCounter = new byte[31];
        reloadTimer = new int[31];
        spriteYs = new short[31];
        spriteVx = new byte[31];
        spriteVy = new short[31];
        spriteW2 = new byte[31];
        enemyAnimIndex = new byte[31];
        spriteFrameSet = new byte[31];
        cycleState = new byte[31];
        spriteDamage = new byte[31];
        spriteWeights = new int[31];
        enemyAvatar = new byte[31];
        itemState = new byte[31];
        codes = new byte[31];
        unitState = new byte[31];
        itemCount = new byte[31];
        bufferA = new byte[31];
        bufferB = new byte[31];
        unitAction = new byte[31];
        bulletVy = new short[31];
        bufferC = new byte[31];
        enemyStatus = new byte[31];
        bulletDamage = new short[31];
        itemX = new byte[31];
        unitKind = new byte[31];
        itemKind = new short[31];
        bubbleType = new byte[31];
        bubbleSize = new byte[31];
        bubbleY = new byte[31];
        bombTimer = new byte[31];
        bubbleFrame = new byte[31];
        choiceIndex = new byte[31];
        itemSprites = new byte[31];
        itemScores = new short[31];
        pathX = new byte[31];
        pathY = new byte[31];
        frameStrides = new short[][]{{10, 10, 10, 10, 10, 10, 10, 10}, {10, 10, 10, 10, 10, 10, 10, 10},
                {12, 12, 12, 12, 12, 12, 12, 12}, {11, 10, 11, 10, 11, 10, 11, 10}, {8, 8, 8, 8, 8, 8, 8, 8},
                {13, 12, 13, 12, 13, 12, 13, 12}, {11, 10, 11, 10, 11, 10, 11, 10}, {5, 5, 5, 5, 5, 5, 5, 5},
                {5, 5, 5, 5, 5, 5, 5, 5}, {5, 5, 5, 5, 5, 5, 5, 5}};
        // Each row has one more entry than the eight frames in the matching frameStrides row, so
        // frame k spans edges[k] to edges[k+1]. For example, row 0, frame 1 runs from 24 to 44 and
        // is 20 wide.
        frameEdges = new short[][]{{0, 24, 44, 68, 86, 110, 130, 154, 172}, {0, 25, 45, 70, 88, 113, 133, 158, 176},
                {0, 22, 40, 62, 80, 102, 120, 142, 160}, {0, 26, 43, 68, 86, 111, 128, 154, 172},
                {0, 21, 39, 59, 73, 93, 111, 132, 146}, {0, 24, 41, 65, 87, 111, 128, 152, 174},
                {0, 30, 51, 81, 105, 135, 156, 186, 210}, {0, 10, 18, 28, 40, 50, 58, 68, 80},
                {0, 10, 20, 30, 40, 50, 60, 70, 80}, {0, 10, 20, 30, 40, 50, 60, 70, 80}};
        anchorY2 = new short[][]{{14, 14, 14, 14, 14, 14, 14, 14}, {14, 14, 14, 14, 14, 14, 14, 14},
                {16, 16, 16, 16, 16, 16, 16, 16}, {13, 13, 13, 13, 13, 13, 13, 13}, {12, 12, 12, 12, 12, 12, 12, 12},
                {18, 18, 18, 18, 18, 18, 18, 18}, {16, 15, 15, 16, 15, 15, 16, 14}, {10, 10, 10, 10, 10, 10, 10, 10},
                {9, 9, 9, 9, 9, 9, 9, 9}, {8, 8, 8, 8, 8, 8, 8, 8}};
        // Each anchor lies inside its frame's span in frameEdges. For example, row 0, frame 1 has
        // anchor 34, which is between 24 and 44. Rows here and in anchorY2 and frameStrides must
        // stay 8 long and 10 in number.
        anchorX2 = new short[][]{{11, 34, 55, 76, 97, 119, 141, 162}, {11, 34, 57, 78, 99, 122, 145, 166},
                {10, 30, 50, 70, 90, 110, 130, 150}, {11, 32, 54, 76, 98, 120, 141, 162},
                {8, 27, 47, 65, 83, 103, 122, 138}, {10, 30, 51, 75, 99, 120, 140, 162},
                {14, 39, 65, 92, 119, 145, 170, 197}, {4, 13, 22, 33, 44, 53, 62, 73}, {4, 14, 24, 34, 44, 54, 64, 74},
                {4, 14, 24, 34, 44, 54, 64, 74}};
        frameSizes = new short[][]{{17}, {13}, {13}, {17}};
        // Each offset is the running sum of the frameSizes entries above it: 0, then 0+17=17,
        // 17+13=30 and 30+13=43. Changing one size means shifting every later offset.
        frameOffY = new short[][]{{0}, {17}, {30}, {43}};
        frameWidths = new short[][]{{0, 18, 36, 54, 72}, {0, 29, 58, 87, 115}, {0, 29, 58, 87, 115}, {0, 18, 36, 54, 72}};
        frameOffsetsY = new short[][]{{9, 9, 9, 9}, {2, 2, 2, 2}, {2, 2, 2, 2}, {9, 9, 9, 9}};
        frameOffsetsX = new short[][]{{17, 35, 53, 71}, {17, 46, 75, 104}, {11, 40, 69, 98}, {0, 18, 36, 54, 72}};
        // Rows differ in length (3, 4, 3 here and 9, 12, 9 in costs), so each row must be bounded
        // by its own length.
        levelBonus = new byte[][]{{15, 10, 5}, {15, 25, 35, 50}, {10, 35, 20}};
        costs = new byte[][]{{1, 0, 0, 2, 2, 1, 4, 2, 6}, {2, 1, 0, 4, 6, 2, 7, 3, 4, 10, 6, 8},
                {2, 1, 0, 9, 3, 2, 9, 6, 8}};
        // These fields hold references to the Texts arrays rather than copies. An element written
        // through them changes the shared Texts array as well.
        statNames = Texts.statNames;
        statusLabels = Texts.statusLabels;
        mainMenuItems = Texts.menuItems;
        levelNames = Texts.battleNames;
        gameMenuItems = Texts.gameMenuItems;
        messages = Texts.messages;
        optionLabels = Texts.optionLabels;
        robotNames = Texts.robotNames;
        componentNames = Texts.componentNames;
        taskLabels = Texts.taskLabels;
        captureTasks = Texts.captureTasks;
        destroyTasks = Texts.destroyTasks;
        moveTasks = Texts.moveTasks;
        baseNames = Texts.factoryNames;
        difficultyNames = Texts.difficultyNames;
        lastMapCell = 0;
        newValue = 0;
        keyBuffer = new byte[]{0, 0, 0, 0};
        flashTimer = 0;
        enemyHitFlag = 0;
        explosionIndex = 0;
        explosionSlot = 0;
        explosionPhase = 0;
        canFire = true;
        // This table and the ones down to knockback each have four entries and are indexed by the
        // same kind number 0 to 3. They must stay the same length.
        damageBase = new byte[]{3, 15, 18, 27};
        damageRange = new byte[]{2, 5, 8, 13};
        attackCooldown = new byte[]{4, 17, 15, 20};
        fontSpacings = new byte[]{1, 18, 19, 23};
        fontBases = new byte[]{5, 17, 20, 27};
        colorR = new byte[]{9, 18, 21, 31};
        colorG = new byte[]{13, 17, 22, 35};
        colorB = new byte[]{39, 42, 45, 45};
        soundIds = new byte[]{1, 0, 0, 2};
        maxState = new byte[]{10, 10, 13, 10};
        maxSteps = new byte[]{10, 10, 2, 10};
        markerWidths = new byte[]{40, 0, 20, 60};
        markerHeights = new byte[]{32, 0, 11, 32};
        fireThreshold = new byte[]{4, 2, 10, 4};
        gravityA = new byte[]{-5, 0, 0, 30};
        gravityB = new byte[]{-7, 0, -2, 0};
        accelX = new byte[]{23, 13, 38, 38};
        accelY = new byte[]{27, 28, 50, 50};
        hitRange = new byte[]{3, 3, 5, 5};
        friction = new byte[]{6, 8, -4, -4};
        bounce = new byte[]{0, -8, 0, 0};
        drag = new byte[]{-13, -13, -17, -17};
        knockback = new byte[]{-4, -21, -22, -5};
        // Entry k is 60 * k here and 32 * k in digitOffY. For example, k = 3 gives 180 and 96.
        digitOffX = new short[]{0, 60, 120, 180, 240};
        digitOffY = new short[]{0, 32, 64, 96, 128};
        levelSpeeds = new short[]{0, 26, 53, 79, 106, 136, 172, 194};
        // Sixteen entries in four groups. Each group opens with one of 0, 3, 2, 1 and then repeats
        // 4, 5, 6.
        directionTable = new byte[]{0, 4, 5, 6, 3, 4, 5, 6, 2, 4, 5, 6, 1, 4, 5, 6};
        short[] shadowOffsetsX = {16, 18, -5, -4};
        short[] shadowOffsetsY = {-14, -23, -25, -14};
        // Same as with Texts: these share the Tables arrays, so element writes affect every user
        // of Tables.
        hudPartX = Tables.hudPartX;
        hudPartY = Tables.hudPartY;
        hudPartWidths = Tables.hudPartWidths;
        hudPartHeights = Tables.hudPartHeights;
        hudImageX = Tables.hudImageX;
        hudImageY = Tables.hudImageY;
        // hudPartHeights must be assigned first. Tables.hudPartHeights also needs at least two
        // entries, or this line throws.
        baseFrame = hudPartHeights[1];
        gaugeOffs = new short[]{50, 53, 56, 59};
        heatState = 0;
        iconPhase = 1;
        menuState = 0;
        bannerMode = 0;
        bossAlive = true;
        loopState = 10;
        dialogType = 0;
        boomKind = 8;
        animOffset = 0;
        fuel = 0;
        columnX = Tables.columnX;
        rowY = Tables.rowY;
        bottomTextX = Tables.bottomTextX;
        bottomTextY = Tables.bottomTextY;
        menuRowY = Tables.menuRowY;
        ambientType = 0;
        optionX = Tables.optionX;
        optionY = Tables.optionY;
        // Index 1 is "no" and index 2 is "yes".
        dialogText = new String[]{"", "no", "yes"};
        isSkipAllowed = false;
        animating = true;
        isHintOn = true;
        difficulty = 1;
        pageIndex = 1;
        cursorOffsetX = 114;
        cursorOffsetY = 139;
        iconX = Tables.iconX;
        iconY = Tables.iconY;
        iconW = Tables.iconW;
        iconH = Tables.iconH;
        iconAnchorX = Tables.iconAnchorX;
        iconAnchorY = Tables.iconAnchorY;
        labelX = Tables.labelX;
        labelY = Tables.labelY;
        boxAnchorX = Tables.boxAnchorX;
        boxAnchorY = Tables.boxAnchorY;
        boxW = Tables.boxW;
        boxH = Tables.boxH;
        boxX = Tables.boxX;
        boxY = Tables.boxY;
        lineX1 = MapTables.lineX1;
        lineY1 = MapTables.lineY1;
        lineX2 = MapTables.lineX2;
        lineY2 = MapTables.lineY2;
        slotX = Tables.slotX;
        slotY = Tables.slotY;
        headerX = Tables.headerX;
        headerY = Tables.headerY;
        barOffsets = Tables.barOffsets;
        // A fresh array per screen, unlike the shared Tables references around it, so resource
        // counts start at zero for each new GameScreen.
        placementCost = new byte[]{0, 0, 0};
        itemX2 = Tables.tileIdsLow;
        itemY = Tables.tileIdsHigh;
        panelX = Tables.panelX;
        panelY = Tables.panelY;
        gauges = new byte[]{0, 0, 0, 0, 0, 0};
        barX = MapTables.barX;
        barY = Tables.barY;
        // Assignment order here does not matter. Each table's position in kindOffsets decides its
        // kind number, so offsetsKind4, assigned before offsetsKind1, still lands at index 4.
        // Every offsetsKind field must be assigned before kindOffsets is built, because the array
        // initializer stores whatever each field holds at that moment, and an unassigned field
        // would go in as null.
        offsetsKind0 = Tables.sizes;
        offsetsKind4 = Tables.bounds;
        offsetsKind1 = Tables.weights;
        offsetsKind3 = Tables.masks;
        offsetsKind2 = Tables.altWeights;
        offsetsKind5 = new byte[][]{{12, 16, 28}, {12, 12, 20}};
        offsetsKind6 = new byte[][]{{32, 26}, {20, 20}};
        offsetsKind7 = new byte[][]{{10, 10}, {12, 16}, {10, 8}};
        offsetsKind9 = new byte[][]{{12, 24}, {22, 14}};
        offsetsKind8 = new byte[][]{{10, 8}, {6, 6}};
        offsetsKind43 = new byte[][]{{80}};
        // Result is discarded; kept as in the original build
        (new byte[1][])[0] = new byte[]{0};
        offsetsKind10 = new byte[][]{{8, 10}, {8, 12}};
        offsetsKind11 = new byte[][]{{8, 8}, {6, 8}};
        offsetsKind12 = new byte[][]{{6}};
        offsetsKind13 = new byte[][]{{20, 14}, {18, 10}};
        offsetsKind14 = new byte[][]{{8, 12}, {8, 8}};
        offsetsKind15 = new byte[][]{{12}};
        offsetsKind16 = new byte[][]{{6, 26, 28}, {0, 26, 22}};
        offsetsKind17 = new byte[][]{{28, 28, 28}, {28, 28, 28}, {8, 28, 22}};
        emptyOffsets = new byte[][]{{0}};
        offsetsKind28 = new byte[][]{{5}};
        offsetsKind29 = new byte[][]{{6}};
        offsetsKind30 = new byte[][]{{6}};
        offsetsKind31 = new byte[][]{{5}};
        offsetsKind32 = new byte[][]{{14}};
        offsetsKind33 = new byte[][]{{18}};
        offsetsKind34 = new byte[][]{{16}};
        offsetsKind35 = new byte[][]{{0}};
        offsetsKind36 = new byte[][]{{4, 4}, {4, 4}};
        offsetsKind37 = new byte[][]{{4, 4}, {4, 4}};
        offsetsKind38 = new byte[][]{{4}};
        offsetsKind39 = new byte[][]{{2, 2}, {2, 2}};
        offsetsKind40 = new byte[][]{{2, 2}, {2, 2}};
        offsetsKind41 = new byte[][]{{2}};
        offsetsKind42 = new byte[][]{{80}};
        spriteW = Tables.spriteW;
        spriteH2 = Tables.coeffsB;
        spriteOffX = Tables.spriteOffX;
        typeLookahead = Tables.biasB;
        cellSpanX = Tables.cellSpanX;
        cellSpanY = Tables.cellSpanY;
        iconOffX = Tables.iconOffX;
        iconOffY = Tables.iconOffY;
        markOffsetCol = Tables.markOffsetCol;
        markOffsetRow = Tables.markOffsetRow;
        entranceOffsetCol = Tables.entranceOffsetCol;
        entranceOffsetRow = Tables.entranceOffsetRow;
        bodyOffX = Tables.bodyOffX;
        bodyOffY = Tables.bodyOffY;
        // Offset tables indexed by kind; kinds 18 to 27 share the empty table
        tileSprites = new byte[][][]{offsetsKind0, offsetsKind1, offsetsKind2, offsetsKind3, offsetsKind4,
                offsetsKind5, offsetsKind6, offsetsKind7, offsetsKind8, offsetsKind9, offsetsKind10, offsetsKind11,
                offsetsKind12, offsetsKind13, offsetsKind14, offsetsKind15, offsetsKind16, offsetsKind17,
                emptyOffsets, emptyOffsets, emptyOffsets, emptyOffsets, emptyOffsets, emptyOffsets, emptyOffsets,
                emptyOffsets, emptyOffsets, emptyOffsets, offsetsKind28, offsetsKind29, offsetsKind30, offsetsKind31,
                offsetsKind32, offsetsKind33, offsetsKind34, offsetsKind35, offsetsKind36, offsetsKind37,
                offsetsKind38, offsetsKind39, offsetsKind40, offsetsKind41, offsetsKind42, offsetsKind43};
        frameLeft = new byte[][]{{0, 0, 12, 12, 0, 0, 0, 0, 12}, {10, 0, 0, 0, 10, 0, 10, 0, 12},
                {0, 0, 11, 0, 11, 0, 12, 0, 0}, {11, 0, 0, 0, 0, 0, 0, 10, 0}, {12, 12, 10, 0, 11, 0, 10, 0, 12}};
        frameRight = new byte[][]{{0, 0, 0, 12}, {0, 11, 0, 0}, {0, 0, 10, 0}};
        frameUp = new byte[][]{{0, 0, 0, 0, 12}, {11, 0, 10, 0, 12}, {10, 0, 12, 0, 0}, {0, 0, 12, 11, 0}};
        frameDown = new byte[][]{{0, 0, 0, 0}, {10, 0, 11, 0}, {12, 12, 0, 0}, {0, 12, 10, 0}};
        // tilePatternCurrent refers to the same array as tilePatternSmall, so writes through
        // either one are seen by both.
        currentFrame = frameRight;
        // All effect arrays are parallel and indexed by the same effect slot, 100 slots in all.
        enemyCol = new short[100];
        enemyRow = new byte[100];
        buildingMarkCol = new short[100];
        buildingMarkRow = new byte[100];
        buildingClass = new byte[100];
        buildingHealth = new short[100];
        baseSide = new byte[100];
        baseIndex = new byte[100];
        // The panel arrays each have nine entries and are indexed together by panelIndex.
        tokenOffX = new short[]{2, 63, 73, 83, 93, 98, 106, 114, 139};
        tokenOffY = new byte[]{-48, -98, -93, -88, -83, -97, -93, -89, -29};
        tokenW = new byte[]{34, 13, 13, 13, 13, 13, 13, 13, 27};
        tokenH = new byte[]{37, 22, 22, 22, 22, 22, 22, 22, 47};
        panelIndex = 0;
        panelScroll = 0;
        glyphOffsets = MapTables.glyphOffsets;
        // Sixteen entries in four groups of four, and each group is an ordering of 1, 3, 5 and 7.
        // For example, the first group is 1, 3, 7, 5 and the second is 3, 5, 1, 7. Keep that
        // property if entries are edited.
        byteTable94 = new byte[]{1, 3, 7, 5, 3, 5, 1, 7, 5, 7, 3, 1, 7, 1, 5, 3};
        weaponRanges = new byte[]{3, 6, 9};
        byte[] levelSteps = {1, 2, 3};
        byteTable95 = new byte[]{1, 2, 3};
        offsetX = Tables.deltaXs;
        offsetY = Tables.deltaYs;
        gridColumns = 12;
        gridRows = 9;
        // gridColumns * gridRows is read at this point, 12 * 9 = 108 cells. Changing gridColumns
        // or gridRows later does not resize gridCells or the per-cell search arrays below.
        costGrid = new byte[gridColumns * gridRows];
        gridWidth = 12;
        searchHeight = 9;
        cellCount = gridWidth * searchHeight;
        found = false;
        colorHighlight = 0;
        hasDest = false;
        pathBlocked = false;
        startRow = 0;
        // Nine rows of nine: for each index, the other indices ordered by distance
        rowOrder = new byte[]{0, 3, 2, 1, 4, 5, 6, 7, 8, 1, 0, 4, 2, 3, 5, 6, 7, 8, 2, 1, 3, 0, 4, 5, 6, 7, 8, 3, 2, 4, 1, 5,
                0, 6, 7, 8, 4, 3, 5, 2, 6, 1, 7, 0, 8, 5, 4, 6, 3, 7, 2, 8, 1, 0, 6, 5, 7, 4, 8, 3, 2, 1, 0, 7, 5, 8, 6,
                4, 3, 2, 1, 0, 8, 5, 6, 7, 4, 3, 2, 1, 0};
        // viewCellCount must already hold 12 * 9 = 108 here, so it has to be computed before this
        // allocation.
        pathNodes = new short[cellCount];
        pathNodeCount = 0;
        testCol = 0;
        testRow = 0;
        neighborCost = 0;
        infinity = 2000;
        distances = new int[gridColumns * gridRows];
        visited = new int[gridColumns * gridRows];
        previous = new int[gridColumns * gridRows];
        startIndex = 0;
        goalIndex = 0;
        cellIndex2 = 0;
        column = 0;
        pathLen = 0;
        minDist = 0;
        // -1 is outside the cell index range 0 to 107, so it cannot be mistaken for a real cell.
        targetCell = -1;
        sourceCell = -1;
        cellFree = false;
        targetLocked = false;
        turnNumber = 0;
        enemyTurnIndex = 0;
        enemyTurnStep = 0;
        enemyThinking = false;
        enemyCount = 0;
        sideNeutral = 0;
        sidePlayer = 1;
        sideEnemy = 2;
        menuSelection = 0;
        menuPage = 1;
        menuOffset = 0;
        menuOpen = false;
        menuTimer = 0;
        // Five tracks of up to 200 points each. The per-track arrays that follow are all indexed
        // by the same track number 0 to 4.
        charCodes = new byte[5][200];
        charTypes = new byte[5][200];
        slotLength = new int[5];
        slotTextWidth = new int[5];
        slotTop = new int[5];
        slotLeft = new int[5];
        slotRight = new int[5];
        slotScrollX = new int[5];
        slotMode = new int[5];
        slotScrollState = new int[5];
        slotColors = new byte[5];
        slotCentered = new boolean[5];
        digitsBold = new boolean[5];
        slotWrapping = new boolean[5];
        byte[] clearedRow = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] clearedColumn = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] clearedMask = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] clearedMarks = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        candidates = new byte[15];
        textLength = 0;
        textOffset = 0;
        textLine = 0;
        messageBuffer = new StringBuffer(120);
        textScale = 1;
        textReady = false;
        // Full screen first: the canvas size changes with it, and a GameCanvas gets a new
        // off-screen buffer then.
        setFullScreenMode(true);
        // This Graphics draws into the GameCanvas off-screen buffer. Nothing drawn with it appears
        // until flushGraphics is called.
        graphics = getGraphics();
        // game is assigned last, so no code above may use it, because it is still null until this
        // line.
        this.game = game;
    }

   public final void startGame() {
      try {
         Image iSplash = Image.createImage("/graphics/splash1.png");
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, this.clipWidth, this.clipHeight);
         // Anchor 20 is Graphics.TOP | Graphics.LEFT.
         this.graphics.drawImage(iSplash, 0, 0, 20);
      } catch (Exception e) {
      }

      // Forces the splash onto the screen before loadSettings and the loading in initialize, both
      // of which take time before the first menu.
      this.repaint();
      this.serviceRepaints();
      // Settings load before the game thread starts, so difficulty is known when initialize picks
      // the enemy income interval.
      this.loadSettings();
      this.running = true;
      new Thread(this).start();
   }

   /**
    * The outer loop shows the menu. Each pass of the inner loop is one frame: win and loss checks,
    * updates, income ticks, flush and frame sleep. Any exception ends the thread.
    */
   public final void run() {
      try {
         this.initialize();

         while(this.running) {
            // looping is cleared before the menu. The game loop below runs only if looping is true
            // once gameLoop2 returns.
            this.looping = false;
            this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

            try {
               if (this.images[IMG_MENU] != null) {
                  this.graphics.drawImage(this.images[IMG_MENU], this.originX + (this.clipWidth - this.images[IMG_MENU].getWidth()) / 2, this.originY + (this.clipHeight - this.images[IMG_MENU].getHeight()) / 2, 20);
               }
            } catch (Exception e) {
            }

            this.flushGraphics(0, 0, this.canvasWidth, this.canvasHeight);
            menuSound.play();
            this.menuState = 0;
            this.gameLoop2();
            if (this.looping) {
               menuSound.stop();
            }

            while(this.looping) {
               // While paused, only sleepFrame runs, with frameDelay2 set to 1000 on each pass.
               while(this.paused) {
                  this.frameDelay2 = 1000;
                  this.sleepFrame();
               }

               this.frameStart = System.currentTimeMillis();
               // Per-level win test. direction is the current level 1..3, and each level has its
               // own condition on enemyRobotCounts[6], enemyRobotCounts[7] and the flags.
               if (this.direction == 1 && this.enemyRobotCounts[6] == 0 && this.enemyRobotCounts[7] == 0 || this.direction == 2 && this.enemyRobotCounts[6] == 0 && this.attacking && this.hasPowerA || this.direction == 3 && this.enemyRobotCounts[6] == 0 && this.enemyRobotCounts[7] == 0 && this.done) {
                  menuSound.play();
                  this.ambientType = 3;
                  this.bannerMode = 3;
                  this.menuState = 9;
                  this.gameLoop2();
                  this.frameDelay2 = 200;
                  this.sleepFrame();
                  ++this.direction;
                  this.bossAlive = false;
                  this.menuState = 6;
                  // Past level 3 the campaign ends, and direction goes back to 1 for the next
                  // game.
                  if (this.direction >= 4) {
                     this.dialogType = 6;
                     this.gameLoop2();
                     this.looping = false;
                     this.direction = 1;
                     break;
                  }

                  this.facing = this.direction;
                  if (this.direction == 2) {
                     this.dialogType = 4;
                  } else if (this.direction == 3) {
                     this.dialogType = 5;
                  }

                  this.gameLoop2();
                  this.resetLevel();
                  menuSound.stop();
               } else if (this.budget[6] == 0 && this.budget[7] == 0 || this.budget[6] == 1 && this.budget[7] == 0 && this.budget[3] == 0 && this.budget[0] < 5 && this.budget[4] == 0 && this.budget[1] < 3) {
                  menuSound.play();
                  this.ambientType = 4;
                  this.bannerMode = 3;
                  this.menuState = 9;
                  this.gameLoop2();
                  this.frameDelay2 = 200;
                  this.sleepFrame();
                  this.looping = false;
                  break;
               }

               if (this.facing2 != 2) {
                  this.updatePlayer();
               } else if (this.facing2 == 2 && this.enemyAction[this.blockedBuildingId] <= 1) {
                  this.updateCurrentUnit();
               }

               this.chooseRobotMove();
               this.updateWorld();
               this.renderScene();
               this.textSlot = 100;
               this.drawText(this.graphics);
               ++this.frameTick;
               // nextSpawn starts at 0, so buildings regenerate on the first tick and then every
               // 50 ticks.
               if (this.frameTick >= this.nextSpawn) {
                  this.regenerateBuildings();
                  this.nextSpawn = (long)(this.frameTick + 50);
               }

               // Player income: every cycleInterval ticks, budget slots 0..2 grow by slots 3..5
               // and are capped at 99. cameraX starts at 0, so the first payout comes on the first
               // tick.
               if (this.cameraX <= this.frameTick) {
                  this.cameraX += this.cycleInterval;

                  for(this.loopIndex = 0; this.loopIndex <= 2; ++this.loopIndex) {
                     this.budget[this.loopIndex] += this.budget[this.loopIndex + 3];
                     if (this.budget[this.loopIndex] > 99) {
                        this.budget[this.loopIndex] = 99;
                     }
                  }

                  this.dirty2 = true;
               }

               // Enemy income follows the same rule on its own clock, spaced by score: every 180
               // ticks on difficulty 0, 120 on 1 and 60 on 2.
               if (this.cameraY2 <= this.frameTick) {
                  this.cameraY2 += this.score;

                  for(this.loopIndex = 0; this.loopIndex <= 2; ++this.loopIndex) {
                     this.enemyRobotCounts[this.loopIndex] += this.enemyRobotCounts[this.loopIndex + 3];
                     if (this.enemyRobotCounts[this.loopIndex] > 99) {
                        this.enemyRobotCounts[this.loopIndex] = 99;
                     }
                  }

                  this.dirty2 = true;
               }

               this.elapsedTime = System.currentTimeMillis();
               this.frameTime = this.elapsedTime - this.frameStart;
               if (this.fullRepaint) {
                  this.flushGraphics(0, 0, this.canvasWidth, this.canvasHeight);
               } else {
                  this.flushGraphics(this.originX, this.originY, this.clipWidth, this.clipHeight);
               }

               // Sleep off the rest of the frame time
               try {
                  // Sleep for whatever is left of the frameDelay budget: a 30 ms frame with a 100
                  // ms delay sleeps 70 ms. A frame that ran over gives a negative value, which is
                  // reset to 0 so no sleep happens.
                  this.frameTime = (short)(this.frameDelay - this.frameTime);
                  if (this.frameTime < 0L || this.frameTime > 200L) {
                     this.frameTime = 0L;
                  }

                  Thread.sleep(this.frameTime);
               } catch (InterruptedException e) {
               }

               // Each flag is cleared before its screen is shown, so one key press opens that
               // screen once.
               if (this.backPressed) {
                  this.backPressed = false;
                  this.menuState = 3;
                  this.gameLoop2();
               } else if (this.confirmHeld) {
                  this.confirmHeld = false;
                  this.menuState = 7;
                  this.gameLoop2();
               }

               this.frameIndex = 30;
               // The column playerX + playerCol must stay below the 1007 columns of even and odd.
               this.tileValue = this.tileMap[this.cursorY2][this.playerX + this.playerCol];
               this.bestIndex = this.itemMap[this.cursorY2][this.playerX + this.playerCol];
               this.loopIndex = 59;
               if (this.fullRepaint) {
                  this.loopIndex = 74;
               }

               // Tiles 45..59 name units 0..14, or 45..74 name units 0..29 with fullRepaint; the
               // unit index is tileValue - 45.
               if (this.tileValue >= 45 && this.tileValue <= this.loopIndex) {
                  this.currentUnit = (byte)(this.tileValue - 45);
                  this.lastButton = this.currentUnit;
                  this.frameIndex = this.currentUnit;
                  if (this.costTable[this.currentUnit] > this.threshold) {
                     this.threshold += 30;
                  }

                  if (this.facing2 != 2 && this.costTable[this.currentUnit] == this.threshold && this.facingDir == 0 && this.attackState == 0) {
                     // Only units below 15 enter building mode (facing2 = 2). blockedBuildingId
                     // then selects the actionState entry tested before each call to
                     // updateCurrentUnit.
                     if (this.currentUnit < 15) {
                        this.enemyAction[this.currentUnit] = 0;
                        this.blockedBuildingId = this.currentUnit;
                        this.frameIndex = 30;
                        this.facing2 = 2;
                        this.menuState = 2;
                        this.gameLoop();
                        this.spriteRange[this.currentUnit] = 0;
                     } else {
                        this.heatState = 1;
                     }
                  } else if (this.baseFrame > 0) {
                     this.heatState = 1;
                  } else {
                     this.heatState = 1;
                  }

                  if (this.baseFrame < 1) {
                     this.baseFrame = 0;
                  }
               } else if (this.facing2 != 2 && this.itemMap[this.cursorY2][this.playerX + this.playerCol] == 100 && this.threshold == this.tileMap[this.cursorY2][this.playerX + this.playerCol] * 2 && this.facingDir == 0 && this.attackState == 0 && this.tileMap[this.cursorY2 + 2][this.playerX + this.playerCol - 1] == -10) {
                  this.facing2 = 3;
                  this.menuState = 1;
                  this.gameLoop();
               } else if (this.bestIndex >= 0) {
                  // baseFrame is bumped from 0 to 1 so the doubling below can grow: 1, 2, 4, 8 and
                  // so on until it reaches hudPartHeights[1].
                  if (this.baseFrame == 0) {
                     this.heatState = 0;
                     ++this.baseFrame;
                  } else if (this.baseFrame < this.hudPartHeights[1]) {
                     this.heatState = 0;
                  } else {
                     this.heatState = 0;
                  }
               }

               if (this.bestIndex < 0 && (this.tileValue < 45 || this.tileValue > 74)) {
                  this.heatState = 2;
                  this.lastButton = this.bestIndex;
               }

               // heatState 0 doubles baseFrame; once it reaches hudPartHeights[1], it is capped
               // there and the alarm is raised. Any other state halves baseFrame back toward 0.
               if (this.heatState == 0) {
                  this.baseFrame *= 2;
                  if (this.baseFrame >= this.hudPartHeights[1]) {
                     this.gravity = -100;
                     this.baseFrame = this.hudPartHeights[1];
                     this.gravity = -100;
                     this.textSlot = 2;
                     this.msgX = 0;
                     this.msgRight = 0;
                     this.msgScrollState = 3;
                     this.setupSlot();
                  }
               } else if (this.baseFrame > 0) {
                  this.baseFrame /= 2;
                  if (this.baseFrame < 1) {
                     this.baseFrame = 0;
                  }

                  this.slotScrollX[2] = 0;
                  this.slotScrollState[2] = 2;
               } else if (this.baseFrame == 0) {
                  this.slotScrollState[2] = 1;
               }

               // Keeps baseFrame within hudPartHeights[1] whichever branch ran.
               if (this.baseFrame > this.hudPartHeights[1]) {
                  this.baseFrame = this.hudPartHeights[1];
               }
            }

            System.gc();
         }

         System.gc();
      } catch (Exception e) {
      }

   }

   /**
    * Fixes the screen layout, loads images, texts and sounds, and allocates the map and draw
    * buffers. Runs on the game thread before the first menu.
    */
   final void initialize() {
      try {
         // getAppProperty returns null for a missing attribute, and that null is then placed in
         // the text arrays.
         this.sendCost = this.game.getAppProperty("send-cost");
         this.sendPhone = this.game.getAppProperty("send-phone");
         this.game.getAppProperty("send-msg");
         // Texts for the SMS offer and for the manual-send fallback
         this.smsOfferText = new String[]{"\u0425\u043e\u0442\u0438\u0442\u0435 \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?",
               "\u041e\u0442\u043f\u0440\u0430\u0432\u044c\u0442\u0435 SMS \u0438",
               "\u043f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043f\u043e\u043b\u043d\u0443\u044e",
               "\u0432\u0435\u0440\u0441\u0438\u044e \u0438\u0433\u0440\u044b!",
               "\u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c SMS", this.sendCost};
         this.smsErrorText = new String[]{"\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438.",
               "\u041e\u0442\u043f\u0440\u0430\u0432\u044c\u0442\u0435 SMS",
               "\u0441 \u043a\u043e\u0434\u043e\u043c", this.sendCost, "\u043d\u0430 \u043d\u043e\u043c\u0435\u0440", this.sendPhone,
               "\u0432\u0440\u0443\u0447\u043d\u0443\u044e."};
         // Each y array has one entry per text line and must keep the same length as its text
         // array: 6 offer lines and 7 error lines.
         this.thresholdTable = new int[]{10, 20, 30, 40, 70, 80};
         this.bottomOffsets = new int[]{10, 20, 30, 40, 50, 60, 70};
         this.menuOffsets = new short[]{50, 60, 60};
      } catch (Exception e) {
      }

      try {
         this.canvasWidth = (short)this.getWidth();
         this.canvasHeight = (short)this.getHeight();
         this.layoutMode = 3;
         this.clipWidth = 208;
         this.clipHeight = 208;
         this.playerRow = 7;
         mapWidth = GameData.mapWidth;
         this.mapOriginX = -8;
         this.colorMap = MapTables.mapTable;
         this.mapYShift = 0;
         this.hudHeight = 0;
         this.levelData = GameData.levelData;
         this.fuel = 170;
         this.cursorOffsetX = 157;
         this.cursorOffsetY = 184;
         if (this.layoutMode == 2) {
            this.canvasHeight = 208;
         } else if (this.canvasHeight == 96) {
            this.canvasHeight = 116;
         } else if (this.canvasHeight == 182) {
            this.canvasHeight = 204;
         } else if (this.layoutMode == 1) {
            if (this.canvasHeight == 176) {
               this.layoutMode = 0;
            }
         } else if (this.clipWidth == 128 && this.clipHeight > 128) {
            this.canvasHeight = 160;
         }

         // The play area is at most 208 x 208. On wider screens the canvas size is cut down to it;
         // otherwise the clip follows the screen, except that a 130 px high screen keeps a 208 px
         // clip height.
         if (this.canvasWidth <= 208) {
            this.clipWidth = this.canvasWidth;
            if (this.canvasHeight != 130) {
               this.clipHeight = this.canvasHeight;
            }
         } else {
            this.canvasWidth = this.clipWidth;
            this.canvasHeight = this.clipHeight;
         }

         this.originX = (short)((this.canvasWidth - this.clipWidth) / 2);
         this.originY = (short)((this.canvasHeight - this.clipHeight) / 2 - this.hudHeight);
         this.originX = 0;
         this.originY = 0;
         this.bottomY = this.originY + this.clipHeight;
         if (this.layoutMode == 9) {
            this.bottomY += this.mapYShift;
         }

         // score is the enemy income interval in ticks: 180, 120 or 60 with baseSpeed 60.
         if (this.difficulty == 0) {
            this.score = this.baseSpeed * 3;
         } else if (this.difficulty == 1) {
            this.score = this.baseSpeed * 2;
         } else if (this.difficulty == 2) {
            this.score = this.baseSpeed;
         }

         this.lastPage = this.mapYShift;

         try {
            // The two literals never match, so the splash is always kept for the menu screen.
            if (!"full".equals("cast")) {
               this.images[IMG_MENU] = Image.createImage("/graphics/splash1.png");
            }
         } catch (Exception e) {
         }

         Display.getDisplay(this.game).setCurrent(this);
         System.gc();
         this.loopIndex = 0;
         // One draw slot per visible cell: (mapWidth - mapOriginX) * mapRows. With mapWidth 17
         // that is (17 + 8) * 9 = 225 slots.
         this.drawXs = new short[(mapWidth - this.mapOriginX) * mapRows + this.loopIndex];
         this.drawYs = new short[(mapWidth - this.mapOriginX) * mapRows + this.loopIndex];
         this.drawKinds = new short[(mapWidth - this.mapOriginX) * mapRows + this.loopIndex];
         this.drawOrder = new short[(mapWidth - this.mapOriginX) * mapRows + this.loopIndex];
         this.drawExtras = new short[(mapWidth - this.mapOriginX) * mapRows];

         try {
            short[] imageIds = MapTables.imageSlots;
            if (this.layoutMode != 8) {
               this.saveInput = new DataInputStream(this.getClass().getResourceAsStream("/graphics/file.dat"));

               try {
                  this.frameStart = System.currentTimeMillis();
                  this.canMove = true;
                  this.currentUnit = 0;
                  byte loadedCount = 0;
                  byte totalCount = 0;

                  // Each entry: two-byte length followed by the image bytes; 0xFF ends the list
                  while(true) {
                     // A high length byte of 0xFF marks the end of the list, so no entry may be
                     // 0xFF00 bytes or longer.
                     this.loopIndex = this.saveInput.readByte();
                     if ((this.loopIndex & 0xff) == 255) {
                        this.saveInput.close();
                        break;
                     }

                     this.colIndex = this.saveInput.readByte();
                     // The two bytes form a big-endian length: 0x12 then 0x34 gives 0x1234 = 4660
                     // bytes. chunkLength is a short, so each entry must stay below 32768 bytes.
                     this.chunkLength = (short)((this.loopIndex & 0xff) << 8 | this.colIndex & 0xff);
                     byte[] imageBytes = new byte[this.chunkLength];
                     this.saveInput.readFully(imageBytes, 0, this.chunkLength);
                     System.gc();
                     // Show a progress bar once loading takes longer than two seconds
                     if (this.frameStart + 2000L < System.currentTimeMillis() && this.canMove) {
                        this.canMove = false;
                        // canMove acts as a one-shot flag. totalCount is fixed at the number of
                        // images still to come when the bar first appears.
                        totalCount = (byte)(MapTables.imageSlots.length - this.currentUnit);
                     }

                     try {
                        // The n-th entry in the file goes to slot imageIds[n]. A failed decode
                        // leaves that slot null but still advances currentUnit, so later entries
                        // keep their slots.
                        this.images[imageIds[this.currentUnit]] = Image.createImage(imageBytes, 0, this.chunkLength);
                        System.gc();
                     } catch (Exception e) {
                     }

                     if (!this.canMove) {
                        ++loadedCount;
                        this.graphics.setColor(3521536);
                        // The bar grows along the last row of the clip area. With a 208 px clip
                        // and 10 of 40 images loaded, it is 52 px wide.
                        this.graphics.fillRect(this.originX, this.originY + this.clipHeight - 1, this.clipWidth * loadedCount / totalCount, 1);
                        this.flushGraphics();
                     }

                     ++this.currentUnit;
                  }
               } catch (Exception e) {
               }

               System.gc();
            } else {
               this.images[31] = Image.createImage("/graphics/chassis_green_1.png");
               this.images[32] = Image.createImage("/graphics/chassis_green_2.png");
               this.images[33] = Image.createImage("/graphics/chassis_green_3.png");
               this.images[41] = Image.createImage("/graphics/chassis_red_1.png");
               this.images[42] = Image.createImage("/graphics/chassis_red_2.png");
               this.images[43] = Image.createImage("/graphics/chassis_red_3.png");
               this.images[34] = Image.createImage("/graphics/body1.png");
               this.images[35] = Image.createImage("/graphics/body2.png");
               this.images[36] = Image.createImage("/graphics/body3.png");
               this.images[37] = Image.createImage("/graphics/body4.png");
               this.images[38] = Image.createImage("/graphics/head1.png");
               this.images[39] = Image.createImage("/graphics/head2.png");
               this.images[40] = Image.createImage("/graphics/head3.png");
               System.gc();
               this.images[76] = Image.createImage("/graphics/base_left.png");
               this.images[77] = Image.createImage("/graphics/factory_m.png");
               this.images[120] = Image.createImage("/graphics/fac_signs.png");
               this.images[81] = Image.createImage("/graphics/rock1.png");
               this.images[82] = Image.createImage("/graphics/rock2.png");
               this.images[86] = Image.createImage("/graphics/ruins_big_1.png");
               this.images[88] = Image.createImage("/graphics/ruins_big_3.png");
               this.images[89] = Image.createImage("/graphics/building1.png");
               this.images[113] = Image.createImage("/graphics/stones2.png");
               this.images[116] = Image.createImage("/graphics/stones5.png");
               this.images[117] = Image.createImage("/graphics/stones6.png");
               this.images[44] = Image.createImage("/graphics/panel128.png");
               this.images[51] = Image.createImage("/graphics/panel_r.png");
               this.images[IMG_FRAME] = Image.createImage("/graphics/icons.png");
               System.gc();
               this.images[97] = Image.createImage("/graphics/shadow.png");
               this.images[101] = Image.createImage("/graphics/cursor1.png");
               this.images[102] = Image.createImage("/graphics/signs.png");
               this.images[60] = Image.createImage("/graphics/rockets.png");
               this.images[61] = Image.createImage("/graphics/gun_fire.png");
               this.images[62] = Image.createImage("/graphics/mining_fire.png");
               this.images[63] = Image.createImage("/graphics/rocket_boom.png");
               this.images[64] = Image.createImage("/graphics/laser_boom.png");
               this.images[65] = Image.createImage("/graphics/mining_boom.png");
               this.images[68] = Image.createImage("/graphics/desert.png");
               this.images[75] = Image.createImage("/graphics/font.png");
               System.gc();
               this.images[IMG_KOFA] = Image.createImage("/graphics/base_inside.png");
            }

            System.gc();
            // text.dat holds two blocks, each a big-endian short length followed by that many
            // bytes: first scriptData, then scriptBuffer.
            this.saveInput = new DataInputStream(this.getClass().getResourceAsStream("/text.dat"));
            this.chunkLength = this.saveInput.readShort();
            this.scriptData = new byte[this.chunkLength];
            this.saveInput.readFully(this.scriptData, 0, this.chunkLength);
            this.chunkLength = this.saveInput.readShort();
            this.scriptBuffer = new byte[this.chunkLength];
            this.saveInput.readFully(this.scriptBuffer, 0, this.chunkLength);
            this.saveInput.close();
            System.gc();

            try {
               menuSound = new SoundPlayer("phase_one.mid", "audio/midi");
               menuSound.setLoopCount((byte)20);
               menuSound.setVolume(this.masterVolume);
            } catch (Exception e) {
               menuSound = null;
            }

            try {
               clickSound = new SoundPlayer("m_gun.wav", "audio/x-wav");
               backgrounds = new SoundPlayer("laser.wav", "audio/x-wav");
               engineSound = new SoundPlayer("gun.wav", "audio/x-wav");
               doorSound = new SoundPlayer("warn.wav", "audio/x-wav");
               ambientSound = new SoundPlayer("created.wav", "audio/x-wav");
               clickSound.setVolume(this.masterVolume);
               backgrounds.setVolume(this.masterVolume);
               engineSound.setVolume(this.masterVolume);
               doorSound.setVolume(this.masterVolume);
               ambientSound.setVolume(this.masterVolume);
            } catch (Exception e) {
            }

            // A font strip shorter than 63 px draws warnings in the highlight colour.
            if (this.images[75].getHeight() < 63) {
               this.startRow = this.colorHighlight;
            }
         } catch (Exception e) {
         }

         System.gc();
         // The map buffers are allocated last: mapRows rows of 1007 columns each, for both even
         // and odd.
         this.itemMap = new byte[mapRows][1007];
         this.tileMap = new byte[mapRows][1007];
      } catch (Exception e) {
      }
   }

   public final void shutdown() {
      try {
         this.graphics.setColor(16777215);
         this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
         this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
         // Clearing both flags lets run leave its inner and outer loops after the current pass.
         this.running = false;
         this.looping = false;
         this.saveSettings();
         menuSound.release();
         clickSound.release();
         backgrounds.release();
         engineSound.release();
         doorSound.release();
         ambientSound.release();
      } catch (Exception e) {
      }

   }

    /**
     * Draws one frame. It clears the scene, lays down the background, and walks the map back to
     * front collecting entries into drawXs, drawYs, drawKinds, drawOrder and drawExtras. It then
     * draws those entries and finally the HUD. Each stage has its own try block, so an exception
     * abandons only the rest of that stage.
     */
    final void renderScene() {
        try {
            // The clip also covers the HUD strip of hudHeight below the scene, but only the scene
            // area is cleared.
            this.setBoundedClip(graphics, 0, 0, this.canvasWidth, this.canvasHeight + this.hudHeight);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            // heroY holds last frame's playerCol, set at the end of this method. On the first
            // frame after the column changes, the scene and every entry are shifted by half a
            // cell: 8 px right and 4 px up when the column grew, the opposite when it shrank. That
            // puts the view halfway between the old and new positions, so a one-column move shows
            // in two steps.
            if (this.playerCol > this.heroY) {
                this.facingDir = 4;
                this.cursorX = 8;
                this.cellIndex = -4;
            } else if (this.playerCol < this.heroY) {
                this.facingDir = 2;
                this.cursorX = -8;
                this.cellIndex = 4;
            } else {
                this.cursorX = 0;
                this.cellIndex = 0;
                this.facingDir = 0;
            }

            this.health = 0;
            this.ammo = 0;
            this.tileValue = this.tileMap[this.cursorY2][this.playerX + this.playerCol];
            // Here the player's cell holds a unit, with code 45 to 74 and index 0 to 29, moving in
            // direction 3 or 7. The whole view then follows that unit's in-cell offset: health and
            // ammo receive its pixel offset and the half-cell shift is dropped. Direction 3 moves
            // right by cellWidths and up by angleTable, and 7 mirrors it. The sign flips when
            // moveDelay exceeds a nonzero pathY.
            if (this.tileValue >= 45 && this.tileMap[this.cursorY2][this.playerX + this.playerCol] <= 74 && (this.enemyTileId[this.tileValue - 45] == 3 || this.enemyTileId[this.tileValue - 45] == 7)) {
                this.currentUnit = (byte)(this.tileMap[this.cursorY2][this.playerX + this.playerCol] - 45);
                this.animFrame = this.enemyTileId[this.currentUnit];
                if (this.moveDelay[this.currentUnit] > this.pathY[this.currentUnit] && this.pathY[this.currentUnit] != 0) {
                    this.loopIndex = -1;
                } else {
                    this.loopIndex = 1;
                }

                if (this.animFrame == 3) {
                    this.health = this.loopIndex * this.cellWidths[this.enemySpeed[this.currentUnit]][this.moveDelay[this.currentUnit]];
                    this.ammo = this.loopIndex * -this.angleTable[this.enemySpeed[this.currentUnit]][this.moveDelay[this.currentUnit]];
                } else if (this.animFrame == 7) {
                    this.health = this.loopIndex * -this.cellWidths[this.enemySpeed[this.currentUnit]][this.moveDelay[this.currentUnit]];
                    this.ammo = this.loopIndex * this.angleTable[this.enemySpeed[this.currentUnit]][this.moveDelay[this.currentUnit]];
                }

                this.cursorX = 0;
                this.cellIndex = 0;
            }

            this.loopIndex = -56;
            this.colIndex = -147;
            // The background repeats every 8 columns. Each column shifts it 16 px left and 8 px
            // down, so playerCol 11 gives 3 steps: 48 px left and 24 px down.
            this.col = (short)(this.playerCol % 8);
            this.drawX = this.originX + this.loopIndex - this.col * 16 + this.cursorX + this.health;
            this.drawY = this.originY + 8 * this.playerRow + this.clipHeight + this.lastPage + this.colIndex + this.col * 8 + this.cellIndex + this.ammo;
            this.days = 45;
            int repeat;
            // Background: small tiles are laid out in a grid, large ones three times along the diagonal
            if (this.images[68] != null && this.images[68].getWidth() == 32) {
                for(this.colLoop = 0; this.colLoop < 11; ++this.colLoop) {
                    for(this.rowLoop = 0; this.rowLoop < 3; ++this.rowLoop) {
                        // Anchor 36 is BOTTOM | LEFT. Small tiles step 32 px right and 16 px up
                        // per column, the same 2:1 slope as the large tiles, which step 128 right
                        // and 64 up.
                        this.graphics.drawImage(this.images[68], this.drawX + this.days + this.colLoop * 32, this.drawY + this.rowLoop * 49 - this.colLoop * 16 + 48, 36);
                    }
                }
            } else if (this.images[68] != null) {
                for(repeat = 0; repeat < 3; ++repeat) {
                    this.graphics.drawImage(this.images[68], this.drawX + this.days + repeat * 128, this.drawY + 147 - repeat * 64, 36);
                }
            }

            if (this.images[67] != null) {
                for(repeat = 0; repeat < 3; ++repeat) {
                    this.graphics.drawImage(this.images[67], this.drawX + this.days + repeat * 128, this.drawY - repeat * 64, 36);
                }
            }
            this.drawCount = 0;
        } catch (Exception ignored) {
        }

        this.colStart = 0;
        this.colEnd = mapRows;
        this.curY = this.colStart;

        // Walk the map back to front and collect everything that has to be drawn
        while (this.curY < this.colEnd) {
            if (this.scanMode == 0) {
                this.rowStart = mapWidth;
                this.rowEnd = this.mapOriginX;
            } else {
                // Outside normal scanning the row bounds are kept, and only the left end moves.
                // Each new row of a footprint sub-scan reaches one column further left. In mode 2
                // this runs once more, and the first cell of that row restores the full bounds.
                --this.rowEnd;
            }

            this.curX = this.rowStart;

            while(this.curX > this.rowEnd) {
                try {
                    // Isometric placement: one row further (curY + 1) moves a cell 16 px right and
                    // 8 px down, and one column further left (curX - 1) moves it 16 px left and 8
                    // px down. With mapWidth 17 and mapRows 9, the first cell (row 0, column 17)
                    // lands 16 px left of the clip's right edge and 184 px above its bottom.
                    // Screen y grows with both steps, so this scan order is back to front.
                    this.drawX = this.originX + this.clipWidth + this.curY * 16 - 16 * (mapWidth - this.curX + 1);
                    this.drawY = this.originY + this.clipHeight - 16 * (mapRows + 3) + this.curY * 8 + 8 * (mapWidth - this.curX + 1);
                    this.tileValue = this.tileMap[this.cursorY2][this.playerX + this.playerCol];
                    // The half-cell shift is skipped while the view follows a unit, as for the
                    // background.
                    if (this.tileValue < 45 || this.tileValue > 74 || this.enemyTileId[this.tileValue - 45] != 3 && this.enemyTileId[this.tileValue - 45] != 7) {
                        this.drawX += this.dirOffsetX[this.facingDir];
                        this.drawY += this.dirOffsetY[this.facingDir];
                    }

                    // lastPage, the vertical scroll set at the end of the previous frame, moves
                    // every entry down.
                    this.drawY += this.lastPage;
                    this.bestDistance = this.drawX + this.health;
                    this.spriteY = this.drawY + this.ammo;
                    this.tileCol = (short)(this.curX + this.playerCol);
                    this.tileValue = this.tileMap[this.curY][this.tileCol];
                    this.bestIndex = this.itemMap[this.curY][this.tileCol];
                    this.canMove = false;
                    // Items are collected only in mode 0. Without that, the building would be
                    // added twice and would start another sub-scan when its cell is revisited.
                    // Codes 76 to 118 map to index 0 to 42 of the per-item tables.
                    if (this.bestIndex >= 76 && this.bestIndex <= 118 && this.scanMode == 0 && this.images[spriteIconIdx[this.bestIndex - 76] + 76] != null) {
                        this.kindValue = (short)(this.bestIndex - 76);
                        this.drawXs[this.drawCount] = (short)this.bestDistance;
                        this.drawYs[this.drawCount] = (short)this.spriteY;
                        this.drawKinds[this.drawCount] = this.bestIndex;
                        this.drawOrder[this.drawCount] = this.drawCount;
                        ++this.drawCount;
                        if (this.bestIndex >= 76 && this.bestIndex <= 79) {
                            // The cell one row up and one column right holds the building number
                            // negated. It is stored positive so it can index buildingClass when
                            // drawing.
                            this.drawExtras[this.drawCount - 1] = (short)((byte)(this.itemMap[this.curY - 1][this.tileCol + 1] * -1));
                        }

                        // A building spanning several cells: scan its footprint first, then resume
                        if (this.bestIndex >= 76 && this.cellSpanX[this.kindValue] > 1 && this.cellSpanY[this.kindValue] > 1) {
                            // Saves where the normal scan stands so it can come back to this cell
                            // once the building's footprint has been visited.
                            this.savedRowEnd = this.rowEnd;
                            this.counter = this.curX;
                            this.level = this.curY;
                            this.savedColEnd = this.colEnd;
                            // Worked example for a building at row 5, column 3 with a 2 by 2
                            // footprint: rowStart 4, colStart 4, colEnd 6. The left end of each
                            // row is lowered by one as the row starts, so row 4 covers columns 4
                            // to 2 and row 5 covers columns 4 to 1. A unit standing to the left
                            // can widen a row further.
                            this.rowStart = this.curX + this.cellSpanX[this.kindValue] - 1;
                            this.rowEnd = this.curX - 1;
                            this.colStart = this.curY - this.cellSpanY[this.kindValue] + 1;
                            this.colEnd = this.curY + 1;
                            this.curX = this.rowStart;
                            // curY is set one below colStart because the outer loop increments it
                            // right after the break. curX is read again from rowStart when the row
                            // begins.
                            this.curY = this.colStart - 1;
                            this.savedMarkCol = this.colEnd - 1;
                            // Footprint cells that were already scanned are visited again after
                            // the building entry. Units, overlays and the player marker there are
                            // added a second time, so they are drawn over the building.
                            this.scanMode = 1;
                            break;
                        }
                    }

                    if (this.scanMode == 1) {
                        // A unit just left of this cell widens the current sub-scan row by one
                        // column, so that unit is also visited again after the building.
                        if (this.tileMap[this.curY][this.tileCol - 1] >= 45 && this.tileMap[this.curY][this.tileCol - 1] <= 74) {
                            --this.rowEnd;
                        }

                        // This is the last cell of the footprint's final row, column 1 in the
                        // example above. The saved bounds are restored and the interrupted row
                        // resumes at the building's own column. scanMode 2 marks that the building
                        // cell is being visited again.
                        if (this.curX == this.rowEnd + 1 && this.curY == this.savedMarkCol) {
                            this.rowStart = this.counter;
                            this.rowEnd = this.savedRowEnd;
                            this.colStart = this.level;
                            this.colEnd = this.savedColEnd;
                            this.curX = this.rowStart;
                            this.curY = this.colStart - 1;
                            this.scanMode = 2;
                            break;
                        }
                    } else if (this.scanMode == 2) {
                        this.scanMode = 0;
                        this.colStart = 0;
                        this.colEnd = mapRows;
                        this.rowStart = mapWidth;
                        this.rowEnd = this.mapOriginX;
                    }
                } catch (Exception ignored) {
                }

                try {
                    // A bombTimer of -2 or less keeps the unit from being drawn. Its in-cell
                    // offset is dirX and dirY of its direction times the step sizes from
                    // cellWidths and angleTable, with the same sign rule as above. elapsedTicks
                    // and bufferRows only hold scratch values here.
                    if (this.tileValue >= 45 && this.tileValue <= 74 && this.bombTimer[this.tileValue - 45] > -2) {
                        this.currentUnit = (byte)(this.tileValue - 45);
                        this.animFrame = this.enemyTileId[this.currentUnit];
                        if (this.moveDelay[this.currentUnit] > this.pathY[this.currentUnit] && this.pathY[this.currentUnit] != 0) {
                            this.loopIndex = -1;
                        } else {
                            this.loopIndex = 1;
                        }

                        this.elapsedTicks = this.loopIndex * this.dirX[this.animFrame] * this.cellWidths[this.enemySpeed[this.currentUnit]][this.moveDelay[this.currentUnit]];
                        this.bufferRows = this.loopIndex * this.dirY[this.animFrame] * this.angleTable[this.enemySpeed[this.currentUnit]][this.moveDelay[this.currentUnit]];
                        this.bestDistance += this.elapsedTicks;
                        this.spriteY += this.bufferRows;
                        // The unit being followed is pinned to its cell's base position, since the
                        // view already moves with it through health and ammo.
                        if (this.tileMap[this.cursorY2][this.playerX + this.playerCol] - 45 == this.currentUnit && (this.animFrame == 3 || this.animFrame == 7)) {
                            this.bestDistance = this.drawX;
                            this.spriteY = this.drawY;
                        }

                        this.drawXs[this.drawCount] = (short)this.bestDistance;
                        this.drawYs[this.drawCount] = (short)this.spriteY;
                        this.drawKinds[this.drawCount] = this.tileValue;
                        this.drawOrder[this.drawCount] = this.drawCount;
                        ++this.drawCount;
                        this.canMove = true;
                    }
                } catch (Exception ignored) {
                }

                try {
                    // colorMap is indexed by screen column curX, not map column. Only columns 0 to
                    // mapWidth - mapOriginX - 2 are read, which is 0 to 19 with the initial
                    // values. During a footprint sub-scan, its rightmost column is skipped except
                    // on the last row.
                    if ((this.scanMode != 1 || this.curX != this.rowStart || this.curY >= this.colEnd - 1) && this.curX >= 0 && this.curX < mapWidth - this.mapOriginX - 1 && this.colorMap[this.curY][this.curX] > 0) {
                        this.lastMapCell = this.colorMap[this.curY][this.curX];
                        this.canMove = false;
                        this.packValue();
                        this.loopIndex = 0;

                        while(this.loopIndex < this.keyBuffer.length) {
                            if (this.keyBuffer[this.loopIndex] > 0) {
                                this.drawXs[this.drawCount] = (short)this.bestDistance;
                                this.drawKinds[this.drawCount] = this.keyBuffer[this.loopIndex];
                                // Overlays below colorB[0] on a unit's cell are raised 10 px, or
                                // 12 px when that unit's bubbleY is 2.
                                if (this.tileValue >= 45 && this.tileValue <= 74 && this.drawKinds[this.drawCount] < this.colorB[0]) {
                                    if (this.bubbleY[this.tileValue - 45] == 2) {
                                        this.drawYs[this.drawCount] = (short)(this.spriteY - 12);
                                    } else {
                                        this.drawYs[this.drawCount] = (short)(this.spriteY - 10);
                                    }
                                } else {
                                    this.drawYs[this.drawCount] = (short)this.spriteY;
                                }

                                // Overlay kinds are stored negated so the draw loop can tell them
                                // apart from units (45 to 74) and items (76 and up). They are
                                // flipped back just before the overlay branches.
                                this.drawKinds[this.drawCount] = (short)(this.drawKinds[this.drawCount] * -1);
                                this.drawOrder[this.drawCount] = this.drawCount;
                                ++this.drawCount;
                            }

                            ++this.loopIndex;
                        }
                    }
                } catch (Exception ignored) {
                }

                try {
                    // The player marker sits at the cell (cursorY2, playerX + playerCol).
                    // frameCounter keeps its screen y without the scroll offset, for the scroll
                    // check at the end.
                    if (this.playerCol + this.playerX == this.tileCol && this.cursorY2 == this.curY) {
                        this.bestDistance += this.dirOffsetX[this.attackState];
                        this.spriteY += this.dirOffsetY[this.attackState];
                        this.frameCounter = this.spriteY - this.lastPage;
                        this.timer = this.tileValue * 2;
                        if (this.tileValue <= 0 || this.tileValue > 74) {
                            this.timer = 0;
                        }

                        // The marker height comes from timer, which is twice the tile code, or 0
                        // for codes of 0 or less or above 74. The level is (threshold - timer) as
                        // a percentage of 70, split into quarters for kinds 97 to 100. Example:
                        // threshold 40 over an empty tile gives 40 * 100 / 70 = 57, kind 99. Over
                        // tile 10 it gives 20 * 100 / 70 = 28, kind 98.
                        this.loopIndex = this.threshold - this.timer;
                        this.colIndex = this.loopIndex * 100 / 70;
                        if (this.colIndex < 25) {
                            this.drawKinds[this.drawCount] = 97;
                        } else if (this.colIndex < 50) {
                            this.drawKinds[this.drawCount] = 98;
                        } else if (this.colIndex < 75) {
                            this.drawKinds[this.drawCount] = 99;
                        } else {
                            this.drawKinds[this.drawCount] = 100;
                        }

                        // On a unit, the marker is lifted by that unit's costTable value and
                        // always uses kind 99. A timer of 56 or 60 (tile codes 28 and 30) forces
                        // kind 100.
                        if (this.tileValue >= 45 && this.tileValue <= 74) {
                            this.timer = this.costTable[this.tileValue - 45];
                            this.drawKinds[this.drawCount] = 99;
                        } else if (this.timer == 60 || this.timer == 56) {
                            this.drawKinds[this.drawCount] = 100;
                        }

                        // Two entries are added: the marker at spriteY - timer, and kind 101 at
                        // spriteY - threshold. Both are item kinds above 74, so they draw from
                        // sprite table indices 21 to 25.
                        this.drawXs[this.drawCount] = (short)this.bestDistance;
                        this.drawYs[this.drawCount] = (short)(this.spriteY - this.timer);
                        this.drawOrder[this.drawCount] = this.drawCount;
                        ++this.drawCount;
                        this.drawXs[this.drawCount] = (short)this.bestDistance;
                        this.drawYs[this.drawCount] = (short)(this.spriteY - this.threshold);
                        this.drawKinds[this.drawCount] = 101;
                        this.drawOrder[this.drawCount] = this.drawCount;
                        ++this.drawCount;
                    }
                } catch (Exception ignored) {
                }

                --this.curX;
            }

            ++this.curY;
        }

        // tickCount (0 to 2) picks the frame of the three-frame token strips.
        this.tickCount = this.frameTick % 3;
        // Once started, explosionTimer runs from 1 to 19 and is then reset. A value of 0 means no
        // explosion.
        if (this.explosionTimer != 0) {
            ++this.explosionTimer;
        }

        if (this.explosionTimer > 19) {
            this.explosionTimer = 0;
        }

        // Draw the collected entries
        try {
            // Here drawOrder always holds each entry's own index, so entries are drawn in
            // collection order, which is back to front.
            for(this.charIndex = 0; this.charIndex < this.drawCount; ++this.charIndex) {
                skipEntry: {
                    if (this.drawKinds[this.drawOrder[this.charIndex]] > 74) {
                        this.bestIndex = (byte)(this.drawKinds[this.drawOrder[this.charIndex]] - 76);
                        this.loopIndex = this.drawXs[this.drawOrder[this.charIndex]] + this.spriteOffX[this.bestIndex];
                        this.colIndex = this.drawYs[this.drawOrder[this.charIndex]] + this.typeLookahead[this.bestIndex];
                        // Items are culled only horizontally; vertically, only the clip limits
                        // what is drawn.
                        if (this.loopIndex + this.spriteW[this.bestIndex] < this.originX || this.loopIndex > this.originX + this.clipWidth) {
                            break skipEntry;
                        }
                        this.setBoundedClip(this.graphics, this.loopIndex, this.colIndex - this.spriteH2[this.bestIndex], this.spriteW[this.bestIndex], this.spriteH2[this.bestIndex]);
                        this.graphics.drawImage(this.images[spriteIconIdx[this.bestIndex] + 76], this.loopIndex + this.iconOffX[this.bestIndex], this.colIndex + this.iconOffY[this.bestIndex], 36);
                        if (this.bestIndex >= 0 && this.bestIndex <= 3) {
                            this.col = 0;
                            // drawExtras holds the building number recorded when the entry was
                            // collected. Its buildingClass picks the body sprite: item index 26
                            // for the first group of classes, 27 for the second, and none
                            // otherwise.
                            this.kindValue = (byte)this.drawExtras[this.drawOrder[this.charIndex]];
                            this.col = 26;
                            this.setBoundedClip(this.graphics, this.loopIndex + this.bodyOffX[this.bestIndex], this.colIndex - this.spriteH2[this.col] + this.bodyOffY[this.bestIndex], this.spriteW[this.col], this.spriteH2[this.col]);
                            if (this.buildingClass[this.kindValue] == -1 || this.buildingClass[this.kindValue] == -2 || this.buildingClass[this.kindValue] == -3 || this.buildingClass[this.kindValue] == -10) {
                                this.col = 26;
                                this.graphics.drawImage(this.images[spriteIconIdx[this.col] + 76], this.loopIndex + this.iconOffX[this.col] + this.bodyOffX[this.bestIndex], this.colIndex + this.iconOffY[this.col] + this.bodyOffY[this.bestIndex], 36);
                            } else if (this.buildingClass[this.kindValue] == -7 || this.buildingClass[this.kindValue] == -9 || this.buildingClass[this.kindValue] == -8 || this.buildingClass[this.kindValue] == -12) {
                                this.col = 27;
                                this.graphics.drawImage(this.images[spriteIconIdx[this.col] + 76], this.loopIndex + this.iconOffX[this.col] + this.bodyOffX[this.bestIndex], this.colIndex + this.iconOffY[this.col] + this.bodyOffY[this.bestIndex], 36);
                            }

                            // images[120] is a strip of 17 px cells. Item indices 1, 2 and 3 show
                            // cells 0, 1 and 2.
                            if (this.layoutMode == 8) {
                                this.loopIndex += 7;
                                this.colIndex -= 45;
                                this.setBoundedClip(this.graphics, this.loopIndex, this.colIndex, 17, 11);
                                if (this.bestIndex == 1) {
                                    this.graphics.drawImage(this.images[120], this.loopIndex, this.colIndex, 20);
                                } else if (this.bestIndex == 3) {
                                    this.graphics.drawImage(this.images[120], this.loopIndex - 34, this.colIndex, 20);
                                } else if (this.bestIndex == 2) {
                                    this.graphics.drawImage(this.images[120], this.loopIndex - 17, this.colIndex, 20);
                                }
                            }
                        }

                        if (this.images[72] != null && this.drawKinds[this.drawOrder[this.charIndex]] == 118) {
                            this.setBoundedClip(this.graphics, this.loopIndex + this.tokenOffX[0], this.colIndex + this.tokenOffY[0] - this.tokenH[0], this.tokenW[0], this.tokenH[0]);
                            // A strip frame is shown by shifting the image left by frame × tokenW
                            // while the clip stays one frame wide. With frame 2 and tokenW 10, the
                            // image moves 20 px left.
                            this.graphics.drawImage(this.images[72], this.loopIndex + this.tokenOffX[0] - this.tickCount * this.tokenW[0], this.colIndex + this.tokenOffY[0], 36);
                        }

                        if (this.images[71] != null && this.drawKinds[this.drawOrder[this.charIndex]] == 77) {
                            for(this.days = 1; this.days <= 4; ++this.days) {
                                this.setBoundedClip(this.graphics, this.loopIndex + this.tokenOffX[this.days], this.colIndex + this.tokenOffY[this.days] - this.tokenH[this.days], this.tokenW[this.days], this.tokenH[this.days]);
                                this.graphics.drawImage(this.images[71], this.loopIndex + this.tokenOffX[this.days] - this.tickCount * this.tokenW[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            }
                        }

                        if (this.images[71] != null && this.drawKinds[this.drawOrder[this.charIndex]] == 78) {
                            for(this.days = 5; this.days <= 7; ++this.days) {
                                this.setBoundedClip(this.graphics, this.loopIndex + this.tokenOffX[this.days], this.colIndex + this.tokenOffY[this.days] - this.tokenH[this.days], this.tokenW[this.days], this.tokenH[this.days]);
                                this.graphics.drawImage(this.images[71], this.loopIndex + this.tokenOffX[this.days] - this.tickCount * this.tokenW[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            }
                        }

                        // kindValue still holds the building number read from drawExtras above,
                        // since kind 76 is item index 0.
                        if (this.images[70] != null && this.drawKinds[this.drawOrder[this.charIndex]] == 76 && this.explosionTimer != 0 && this.kindValue == this.baseCode) {
                            this.days = 8;
                            this.setBoundedClip(this.graphics, this.loopIndex + this.tokenOffX[this.days], this.colIndex + this.tokenOffY[this.days] - this.tokenH[this.days], this.tokenW[this.days], this.tokenH[this.days]);
                            // Steps 1 to 3 show strip frames 2, 1 and 0, steps 4 to 16 hold frame
                            // 0, and steps 17 to 19 show frames 0, 1 and 2.
                            if (this.explosionTimer < 4) {
                                this.graphics.drawImage(this.images[70], this.loopIndex + this.tokenOffX[this.days] - (3 - this.explosionTimer) * this.tokenW[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            } else if (this.explosionTimer >= 17) {
                                this.graphics.drawImage(this.images[70], this.loopIndex + this.tokenOffX[this.days] - (this.explosionTimer - 17) * this.tokenW[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            } else if (this.explosionTimer < 17) {
                                this.graphics.drawImage(this.images[70], this.loopIndex + this.tokenOffX[this.days], this.colIndex + this.tokenOffY[this.days], 36);
                            }

                            if (this.explosionTimer > 19) {
                                this.explosionTimer = 0;
                            }
                        }
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= 45) {
                        this.drawKinds[this.drawOrder[this.charIndex]] = this.drawKinds[this.drawOrder[this.charIndex]];
                        this.animFrame = this.enemyTileId[this.drawKinds[this.drawOrder[this.charIndex]] - 45];
                        this.curX = this.drawXs[this.drawOrder[this.charIndex]] + 16 - 2;
                        this.curY = this.drawYs[this.drawOrder[this.charIndex]] - 8 + 2;
                        this.currentUnit = (byte)(this.drawKinds[this.drawOrder[this.charIndex]] - 45);

                        // A unit is drawn from three stacked parts
                        for(this.days = 0; this.days < 3; ++this.days) {
                            // Part sprite sets are numbered consecutively. Part 0 uses bubbleY
                            // directly, part 1 follows the componentNames[2].length sets of part 0,
                            // and part 2 follows both the componentNames[2] and componentNames[1] sets.
                            // Set n is drawn from images[31 + n].
                            if (this.days == 0) {
                                this.loopIndex = this.bubbleY[this.currentUnit];
                            } else if (this.days == 1) {
                                this.loopIndex = this.bubbleSize[this.currentUnit] + this.componentNames[2].length;
                            } else if (this.days == 2) {
                                this.loopIndex = this.bubbleType[this.currentUnit] + this.componentNames[2].length + this.componentNames[1].length;
                            }

                            if (this.images[121] != null && this.days == 0 && this.moveDelay[this.currentUnit] != 0) {
                                this.colIndex = this.frameTick % 4;
                                // animFrame is overwritten with a strip row of 0 to 3, computed as
                                // (direction - 1) / 2, for the effect drawn under a moving unit.
                                // It is restored from direction2 further down, before the part
                                // frame is picked.
                                this.animFrame = (byte)((this.animFrame - 1) / 2);
                                this.elapsedTicks = this.curX - (this.frameOffsetsX[this.animFrame][this.colIndex] - this.frameWidths[this.animFrame][this.colIndex]);
                                this.bufferRows = this.curY - this.frameOffsetsY[this.animFrame][this.colIndex];
                                // frameWidths rows hold cumulative left edges, so a frame's width
                                // is the next edge minus its own. Each row needs one entry more
                                // than it has frames, and frameEdges follows the same rule below.
                                this.bufferCols = this.frameWidths[this.animFrame][this.colIndex + 1] - this.frameWidths[this.animFrame][this.colIndex];
                                this.cameraY = this.frameSizes[this.animFrame][0];
                                if (this.bufferRows + this.cameraY > this.originY && this.bufferRows < this.originY + this.clipHeight && this.elapsedTicks + this.bufferCols > this.originX && this.elapsedTicks < this.originX + this.clipWidth) {
                                    this.setBoundedClip(this.graphics, this.elapsedTicks, this.bufferRows, this.bufferCols, this.cameraY);
                                    this.graphics.drawImage(this.images[121], this.curX - this.frameOffsetsX[this.animFrame][this.colIndex], this.bufferRows - this.frameOffY[this.animFrame][0], 20);
                                }
                            }

                            // A part-1 set with slotCounts 3 gets a two-frame kick along its
                            // direction: twice dirX on the first frame, once on the second, after
                            // which cycleState returns to 0. pushDX and pushDY are cleared after
                            // each part, so only this part moves.
                            if (this.days == 1 && this.bubbleSize[this.currentUnit] == 3) {
                                if (this.cycleState[this.currentUnit] == 1) {
                                    this.pushDX = (byte)(this.dirX[this.enemyTileId[this.currentUnit]] * 2);
                                    this.pushDY = this.dirY[this.enemyTileId[this.currentUnit]];
                                    ++this.cycleState[this.currentUnit];
                                } else if (this.cycleState[this.currentUnit] == 2) {
                                    this.pushDX = this.dirX[this.enemyTileId[this.currentUnit]];
                                    this.pushDY = this.dirY[this.enemyTileId[this.currentUnit]];
                                    this.cycleState[this.currentUnit] = 0;
                                }
                            }

                            this.animFrame = this.enemyTileId[this.drawKinds[this.drawOrder[this.charIndex]] - 45];
                            // Part 0 has 2 frames when bubbleY is 2 and 4 otherwise, while parts 1
                            // and 2 have one frame per direction. Direction 7 gives frames 0, 2
                            // and 6 respectively.
                            if (this.days == 0) {
                                if (this.bubbleY[this.currentUnit] == 2) {
                                    this.frameIndex2 = (byte)((this.animFrame - 1) % 2);
                                } else {
                                    this.frameIndex2 = (byte)((this.animFrame - 1) % 4);
                                }
                            } else {
                                this.frameIndex2 = (byte)(this.animFrame - 1);
                            }

                            this.elapsedTicks = this.curX - (this.anchorX2[this.loopIndex][this.frameIndex2] - this.frameEdges[this.loopIndex][this.frameIndex2]) + this.pushDX;
                            this.bufferRows = this.curY - this.anchorY2[this.loopIndex][this.frameIndex2] + this.pushDY;
                            this.bufferCols = this.frameEdges[this.loopIndex][this.frameIndex2 + 1] - this.frameEdges[this.loopIndex][this.frameIndex2];
                            this.cameraY = this.images[31 + this.loopIndex].getHeight();
                            if (this.bufferRows + this.cameraY > this.originY && this.bufferRows < this.originY + this.clipHeight && this.elapsedTicks + this.bufferCols > this.originX && this.elapsedTicks < this.originX + this.clipWidth) {
                                this.setBoundedClip(this.graphics, this.elapsedTicks, this.bufferRows, this.bufferCols, this.cameraY);
                                // Units 15 and above, which are codes 60 to 74, take their lowest
                                // part from images[41 + set] and do not add the push offset. The
                                // minimap splits units at the same code.
                                if (this.currentUnit >= 15 && this.days == 0) {
                                    this.graphics.drawImage(this.images[41 + this.loopIndex], this.curX - this.anchorX2[this.loopIndex][this.frameIndex2], this.bufferRows, 20);
                                } else {
                                    this.graphics.drawImage(this.images[31 + this.loopIndex], this.curX - this.anchorX2[this.loopIndex][this.frameIndex2] + this.pushDX, this.bufferRows, 20);
                                }
                            }

                            // Each part is placed above the previous one by its frame's stride.
                            this.curY -= this.frameStrides[this.loopIndex][this.frameIndex2];
                            this.pushDX = 0;
                            this.pushDY = 0;
                        }
                    }

                    // Negative kinds are overlay effects
                    this.drawKinds[this.drawOrder[this.charIndex]] = (short)(this.drawKinds[this.drawOrder[this.charIndex]] * -1);
                    // Every entry that reaches this point is negated, not just overlays. Overlay
                    // kinds were stored negative and become positive, while units and items that
                    // were just drawn turn negative. Because drawKinds changes in place, a
                    // collected list can be drawn only once. A kind goes to the first branch whose
                    // threshold it reaches, so a branch whose threshold is not below the one
                    // before it is never reached.
                    if (this.drawKinds[this.drawOrder[this.charIndex]] >= 56) {
                        this.kindValue = (short)(this.drawKinds[this.drawOrder[this.charIndex]] - 56);
                        // levelSpeeds holds cumulative left edges in images[66], so kind 56 + k is
                        // a frame levelSpeeds[k + 1] - levelSpeeds[k] wide and 26 tall.
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] - 3, this.drawYs[this.drawOrder[this.charIndex]] - 26 - 11, this.levelSpeeds[this.kindValue + 1] - this.levelSpeeds[this.kindValue], 26);
                        this.graphics.drawImage(this.images[66], this.drawXs[this.drawOrder[this.charIndex]] - this.levelSpeeds[this.kindValue] - 3, this.drawYs[this.drawOrder[this.charIndex]] - 11, 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= 50) {
                        // Kinds from 50 up animate two pieces of images[63] that rise 2 px per
                        // step. The left piece shows frame kind - 50 while the kind is below 50 +
                        // hitRange[2]. The right piece, 16 px further right and lower, lags one
                        // frame behind and appears from kind 51.
                        if (this.drawKinds[this.drawOrder[this.charIndex]] < 50 + this.hitRange[2]) {
                            this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] - 16, this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[2] - 8 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * 2, this.accelX[2], this.accelY[2]);
                            this.graphics.drawImage(this.images[63], this.drawXs[this.drawOrder[this.charIndex]] - 16 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * this.accelX[2], this.drawYs[this.drawOrder[this.charIndex]] - 8 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * 2, 36);
                        }

                        if (this.drawKinds[this.drawOrder[this.charIndex]] > 50) {
                            this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] - 0, this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[2] - 8 + 16 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * 2, this.accelX[2], this.accelY[2]);
                            this.graphics.drawImage(this.images[63], this.drawXs[this.drawOrder[this.charIndex]] - 0 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50 - 1) * this.accelX[2], this.drawYs[this.drawOrder[this.charIndex]] - 8 + 16 - (this.drawKinds[this.drawOrder[this.charIndex]] - 50) * 2, 36);
                        }
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.colorB[2]) {
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.friction[2], this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[2] - 8 - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[2]) * 2, this.accelX[2], this.accelY[2]);
                        this.graphics.drawImage(this.images[63], this.drawXs[this.drawOrder[this.charIndex]] + this.friction[2] - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[2]) * this.accelX[2], this.drawYs[this.drawOrder[this.charIndex]] - 8 - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[2]) * 2, 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.colorB[1]) {
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.friction[1], this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[1] + this.bounce[1] - 8, this.accelX[1], this.accelY[1]);
                        this.graphics.drawImage(this.images[64], this.drawXs[this.drawOrder[this.charIndex]] + this.friction[1] - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[1]) * this.accelX[1], this.drawYs[this.drawOrder[this.charIndex]] + this.bounce[1] - 8, 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.colorB[0]) {
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.friction[0], this.drawYs[this.drawOrder[this.charIndex]] - this.accelY[0] - 8, this.accelX[0], this.accelY[0]);
                        this.graphics.drawImage(this.images[65], this.drawXs[this.drawOrder[this.charIndex]] + this.friction[0] - (this.drawKinds[this.drawOrder[this.charIndex]] - this.colorB[0]) * this.accelX[0], this.drawYs[this.drawOrder[this.charIndex]] - 8, 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.fontSpacings[3]) {
                        // Kinds from fontSpacings[3] up pack a row and a column into the offset,
                        // in groups of four: offset 6 gives row 1, column 2. The row picks drag,
                        // knockback and digitOffY, and the column picks digitOffX.
                        this.loopIndex = (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[3]) / 4;
                        this.colIndex = (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[3]) % 4;
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.drag[this.loopIndex], this.drawYs[this.drawOrder[this.charIndex]] - 16 + this.knockback[this.loopIndex], this.markerWidths[3], this.markerHeights[3]);
                        this.graphics.drawImage(this.images[61], this.drawXs[this.drawOrder[this.charIndex]] + this.drag[this.loopIndex] - this.digitOffX[this.colIndex], this.drawYs[this.drawOrder[this.charIndex]] - 16 + this.knockback[this.loopIndex] - this.digitOffY[this.loopIndex], 20);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.fontSpacings[2]) {
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.gravityA[2], this.drawYs[this.drawOrder[this.charIndex]] - this.markerHeights[2] - 16 + this.gravityB[2], this.markerWidths[2], this.markerHeights[2]);
                        this.graphics.drawImage(this.images[60], this.drawXs[this.drawOrder[this.charIndex]] - (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[2]) * this.markerWidths[2] + this.gravityA[2], this.drawYs[this.drawOrder[this.charIndex]] - 16 + this.gravityB[2], 36);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] == this.fontSpacings[1]) {
                        this.setBoundedClip(this.graphics, this.originX, this.originY, this.originX + this.clipWidth, this.originY + this.clipHeight);
                        this.graphics.setColor(16711680);
                        this.graphics.drawLine(this.drawXs[this.drawOrder[this.charIndex]] - 16 + 37 + 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 + 1, this.drawXs[this.drawOrder[this.charIndex]] - 16 + 21 - 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 8 - 1);
                        this.graphics.drawLine(this.drawXs[this.drawOrder[this.charIndex]] - 16 + 37 + 4 + 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 2 + 1, this.drawXs[this.drawOrder[this.charIndex]] - 16 + 21 + 4 - 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 8 - 2 - 1);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] == this.fontBases[1]) {
                        this.setBoundedClip(this.graphics, this.originX, this.originY, this.originX + this.clipWidth, this.originY + this.clipHeight);
                        this.graphics.setColor(16711680);
                        this.graphics.drawLine(this.drawXs[this.drawOrder[this.charIndex]] - 16 + 18 - 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 1 + 1, this.drawXs[this.drawOrder[this.charIndex]] - 16 + 34 + 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 8 - 1 - 1);
                        this.graphics.drawLine(this.drawXs[this.drawOrder[this.charIndex]] - 16 + 18 + 6 - 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 + 0 + 1, this.drawXs[this.drawOrder[this.charIndex]] - 16 + 34 + 6 + 2, this.drawYs[this.drawOrder[this.charIndex]] - 16 - 8 + 0 - 1);
                    } else if (this.drawKinds[this.drawOrder[this.charIndex]] >= this.fontSpacings[0]) {
                        // Same packing as above. The image is anchored at its bottom and pushed
                        // down by (4 - row) cell heights, so row 3 shows the lowest band and row 0
                        // the fourth band up.
                        this.loopIndex = (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[0]) / 4;
                        this.colIndex = (this.drawKinds[this.drawOrder[this.charIndex]] - this.fontSpacings[0]) % 4;
                        this.setBoundedClip(this.graphics, this.drawXs[this.drawOrder[this.charIndex]] + this.gravityA[0], this.drawYs[this.drawOrder[this.charIndex]] - 16 + this.gravityB[0], this.markerWidths[0], this.markerHeights[0]);
                        this.graphics.drawImage(this.images[62], this.drawXs[this.drawOrder[this.charIndex]] - this.colIndex * this.markerWidths[0] + this.gravityA[0], this.drawYs[this.drawOrder[this.charIndex]] + this.markerHeights[0] * (4 - this.loopIndex) - 16 + this.gravityB[0], 36);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // colorMap is cleared after every frame, so an overlay lasts one frame and has to be
            // posted again before the next. Every row is assumed to be as long as row 0.
            for(this.loopIndex = 0; this.loopIndex < this.colorMap.length; ++this.loopIndex) {
                for(this.colIndex = 0; this.colIndex < this.colorMap[0].length; ++this.colIndex) {
                    this.colorMap[this.loopIndex][this.colIndex] = 0;
                }
            }

            this.setBoundedClip(this.graphics, this.originX + this.clipWidth - this.hudPartWidths[0], this.bottomY - this.hudPartHeights[0], this.hudPartWidths[0], this.hudPartHeights[0]);
            // Anchor 24 is TOP | RIGHT and 40 is BOTTOM | RIGHT, so these pieces hang from the
            // right edge of the view.
            this.graphics.drawImage(this.images[44], this.originX + this.clipWidth, this.bottomY - this.hudPartHeights[0], 24);
            if (this.layoutMode == 9) {
                this.graphics.setClip(this.originX, this.bottomY - 4, this.hudPartWidths[0], 4);
                this.graphics.drawImage(this.images[44], this.originX, this.bottomY, 36);
            }

            this.setBoundedClip(this.graphics, this.originX + this.clipWidth - this.hudPartX[7], this.bottomY - this.hudPartY[7], this.hudPartWidths[7], this.hudPartHeights[7]);
            this.graphics.drawImage(this.images[44], this.originX + this.clipWidth + this.hudImageX[7], this.bottomY - this.hudImageY[7], 40);
            // The draw list is emptied here and refilled from the start next frame.
            this.drawCount = 0;

            // Minimap
            this.curX = this.originX + this.hudImageX[2] - this.playerCol * 2;
            this.setBoundedClip(this.graphics, this.originX + this.clipWidth - this.hudPartX[2], this.bottomY - this.hudImageY[2], this.hudPartWidths[2], this.hudPartHeights[2]);
            // The minimap backdrop steps 2 px per column in a cycle of three, with offsets -1, 1
            // and 3.
            this.iconPhase = (byte)(this.playerCol % 3);
            if (this.images[45] != null) {
                this.graphics.drawImage(this.images[45], this.originX + this.clipWidth + this.iconPhase * 2 - 1, this.bottomY - this.hudImageY[2], 24);
            } else {
                this.graphics.setColor(0, 0, 0);
                this.graphics.fillRect(this.originX + this.clipWidth - this.hudPartX[2], this.bottomY - this.hudImageY[2], 64, 18);
            }

            // The minimap starts at the player's column, and each map cell is a 2 by 2 dot, since
            // drawRect with size 1 covers 2 pixels each way. A unit at column playerCol + 5
            // therefore appears 10 px from the minimap's left edge. Unit codes below 60, unit
            // codes from 60 up, and tile codes 3 to 44 each get their own colour.
            for(this.loopIndex = this.playerCol; this.loopIndex <= this.playerCol + this.hudPartWidths[2] - this.hudImageX[2] * 2; ++this.loopIndex) {
                for(this.colIndex = 0; this.colIndex < mapRows; ++this.colIndex) {
                    if (this.tileMap[this.colIndex][this.loopIndex] >= 45 && this.tileMap[this.colIndex][this.loopIndex] <= 74) {
                        if (this.tileMap[this.colIndex][this.loopIndex] < 60) {
                            this.graphics.setColor(2031360);
                        } else {
                            this.graphics.setColor(16711680);
                        }
                        this.graphics.drawRect(this.curX + this.clipWidth - this.hudPartX[2] + this.loopIndex * 2 - this.hudImageX[2], this.bottomY - this.hudImageY[2] + this.colIndex * 2, 1, 1);
                    } else if (this.tileMap[this.colIndex][this.loopIndex] > 2 && this.tileMap[this.colIndex][this.loopIndex] < 45) {
                        this.graphics.setColor(10397696);
                        this.graphics.drawRect(this.curX + this.clipWidth - this.hudPartX[2] + this.loopIndex * 2 - this.hudImageX[2], this.bottomY - this.hudImageY[2] + this.colIndex * 2, 1, 1);
                    }
                }
            }

            this.graphics.setColor(61695);
            this.graphics.drawRect(this.curX + this.clipWidth - this.hudPartX[2] + (this.playerX + this.playerCol) * 2 - this.hudImageX[2], this.bottomY - this.hudImageY[2] + this.cursorY2 * 2, 1, 1);
            // A flash set to 1 is shown on two frames. The first draw raises it to 2, and the
            // second takes it past 2, which resets it to 0.
            if (this.flashTimer > 0) {
                this.setBoundedClip(this.graphics, this.originX + this.clipWidth - this.hudPartX[4], this.bottomY - this.hudPartY[4] - this.hudPartHeights[4], this.hudPartWidths[4], this.hudPartHeights[4]);
                this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.clipWidth - this.hudPartX[4] - this.hudImageX[4], this.bottomY - this.hudPartY[4] - this.hudImageY[4], 20);
                ++this.flashTimer;
                if (this.flashTimer > 2) {
                    this.flashTimer = 0;
                }
            }

            if (this.enemyHitFlag > 0) {
                this.setBoundedClip(this.graphics, this.originX + this.clipWidth - this.hudPartX[5], this.bottomY - this.hudPartY[5] - this.hudPartHeights[5], this.hudPartWidths[5], this.hudPartHeights[5]);
                this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.clipWidth - this.hudPartX[5] - this.hudImageX[5], this.bottomY - this.hudPartY[5] - this.hudImageY[5], 20);
                ++this.enemyHitFlag;
                if (this.enemyHitFlag > 2) {
                    this.enemyHitFlag = 0;
                }
            }

            // The HUD text alternates between the clock and the distance travelled
            this.loopIndex = this.frameTick % 50;
            if (this.loopIndex == 0) {
                this.textSlot = 3;
                // frameTick is divided by 60 and split into hours (mod 24) and minutes, both
                // zero-padded. Example: frameTick 7500 gives 125, shown as "02:05". HUD text is
                // written only on ticks 0 and 25 of every 50. Setting dirty2 makes the status
                // panel repaint on this same frame.
                this.loopIndex = this.frameTick / 60;
                this.colIndex = this.loopIndex / 60;
                this.colIndex %= 24;
                this.loopIndex %= 60;
                this.message = "";
                if (this.colIndex < 10) {
                    this.message = this.message + "0";
                }
                this.message = this.message + Integer.toString(this.colIndex) + ":";
                if (this.loopIndex < 10) {
                    this.message = this.message + "0";
                }
                this.message = this.message + Integer.toString(this.loopIndex);
                this.msgX = this.originX + this.clipWidth - this.hudPartX[6];
                this.msgRight = this.originX + this.clipWidth - this.hudPartX[6] + 20;
                this.msgY = this.bottomY - this.hudPartY[6];
                this.msgStart = 0;
                this.textLength = this.message.length();
                this.msgWrap = true;
                this.msgMode = 1;
                this.msgScrollState = 1;
                this.currentColor = this.colorNormal;
                this.setupSlot();
                this.dirty2 = true;
            } else if (this.loopIndex == 25) {
                this.textSlot = 3;
                // playerCol counts hundredths of a km and is shown truncated to one decimal.
                // playerCol 1234 gives "12.3km", and 11 gives "0.0km".
                this.message = Integer.toString(this.playerCol / 100) + "." + Integer.toString(this.playerCol % 100 / 10) + "km";
                this.msgX = this.originX + this.clipWidth - this.hudPartX[6];
                this.msgRight = this.originX + this.clipWidth - this.hudPartX[6] + 20;
                this.msgY = this.bottomY - this.hudPartY[6];
                this.msgStart = 0;
                this.textLength = this.message.length();
                this.msgWrap = true;
                this.msgMode = 1;
                this.msgScrollState = 1;
                this.currentColor = this.colorNormal;
                this.setupSlot();
            }

            this.setBoundedClip(this.graphics, this.originX, this.originY, this.hudPartWidths[1], this.hudPartHeights[1] - this.baseFrame);
            // The panel moves up by baseFrame. The info bar below is drawn only while baseFrame is
            // less than hudPartHeights[1], which leaves a positive clip height.
            this.graphics.drawImage(this.images[51], this.originX - this.hudPartX[1], this.originY - this.hudPartY[1] - this.baseFrame, 20);
            // Info bar of the selected unit or building
            if (this.baseFrame < this.hudPartHeights[1]) {
                if (this.lastButton >= 0 && this.lastButton < 30) {
                    this.currentUnit = this.lastButton;
                    // The bar width is hudPartWidths[3] scaled by bombTimer / bubbleFrame. With
                    // width 60, bombTimer 15 and bubbleFrame 30 it is 30 px. A bubbleFrame of 0
                    // throws, and the catch then skips the rest of the HUD for this frame.
                    this.colIndex = this.hudPartWidths[3] * this.bombTimer[this.currentUnit] / this.bubbleFrame[this.currentUnit];
                    this.message = this.robotNames[this.choiceIndex[this.currentUnit]] + " - ";
                    // Codes not listed below leave only the difficulty name followed by " - ".
                    if (this.codes[this.currentUnit] == 11) {
                        this.message = this.message + this.captureTasks[0];
                    } else if (this.codes[this.currentUnit] == 12) {
                        this.message = this.message + this.captureTasks[1];
                    } else if (this.codes[this.currentUnit] == 13) {
                        this.message = this.message + this.captureTasks[2];
                    } else if (this.codes[this.currentUnit] == 14) {
                        this.message = this.message + this.captureTasks[3];
                    } else if (this.codes[this.currentUnit] == 15) {
                        this.message = this.message + this.captureTasks[4];
                    } else if (this.codes[this.currentUnit] == 31) {
                        this.message = this.message + this.destroyTasks[0];
                    } else if (this.codes[this.currentUnit] == 32) {
                        this.message = this.message + this.destroyTasks[1];
                    } else if (this.codes[this.currentUnit] == 33) {
                        this.message = this.message + this.destroyTasks[2];
                    } else if (this.codes[this.currentUnit] == 34) {
                        this.message = this.message + this.destroyTasks[3];
                    } else if (this.codes[this.currentUnit] == 35) {
                        this.message = this.message + this.destroyTasks[4];
                    } else if (this.codes[this.currentUnit] == 36) {
                        this.message = this.message + this.destroyTasks[5];
                    } else if (this.codes[this.currentUnit] == 0) {
                        this.message = this.message + this.moveTasks[0];
                    } else if (this.codes[this.currentUnit] == 50 && this.itemSprites[this.currentUnit] >= 0) {
                        // itemSprites is in tenths of a km: 23 shows "2.3 km" after
                        // moveTasks[2]. A negative value is shown as its absolute value after
                        // moveTasks[1]. Java division truncates toward zero, so -23 gives -2 and
                        // -3, and both are negated.
                        this.message = Integer.toString(this.itemSprites[this.currentUnit] / 10) + "." + Integer.toString(this.itemSprites[this.currentUnit] % 10) + " " + "km";
                        this.message = this.moveTasks[2] + " " + this.message;
                    } else if (this.codes[this.currentUnit] == 50 && this.itemSprites[this.currentUnit] < 0) {
                        this.message = Integer.toString(this.itemSprites[this.currentUnit] / 10 * -1) + "." + Integer.toString(this.itemSprites[this.currentUnit] % 10 * -1) + " " + "km";
                        this.message = this.moveTasks[1] + " " + this.message;
                    }
                } else if (this.lastButton < 0 && this.buildingClass[this.lastButton * -1] <= -10) {
                    // A negative lastButton selects building number -lastButton. A buildingClass
                    // of -10 or below marks a base, whose health scales against 1500; other
                    // buildings scale against 500.
                    this.currentUnit = (byte)(this.lastButton * -1);
                    this.colIndex = this.hudPartWidths[3] * this.buildingHealth[this.currentUnit] / 1500;
                    this.message = "Base - '" + this.baseNames[this.baseIndex[this.currentUnit]] + "'";
                } else {
                    this.currentUnit = (byte)(this.lastButton * -1);
                    this.colIndex = this.hudPartWidths[3] * this.buildingHealth[this.currentUnit] / 500;
                    this.message = this.baseNames[this.baseIndex[this.currentUnit]];
                }

                // The gauge colour row is chosen by quarters of the full width, using integer
                // division. A width of 62 gives limits 45, 30 and 15: above 45 uses row 0, and 15
                // or less uses row 3.
                if (this.colIndex > this.hudPartWidths[3] / 4 * 3) {
                    this.loopIndex = 0;
                } else if (this.colIndex > this.hudPartWidths[3] / 4 * 2) {
                    this.loopIndex = 1;
                } else if (this.colIndex > this.hudPartWidths[3] / 4) {
                    this.loopIndex = 2;
                } else {
                    this.loopIndex = 3;
                }

                // The clip is colIndex wide, so the gauge image is cropped to the bar length.
                this.setBoundedClip(this.graphics, this.originX + this.hudPartX[3], this.originY + this.hudPartY[3] - this.hudPartHeights[3] - this.baseFrame, this.colIndex, this.hudPartHeights[3]);
                this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.hudPartX[3] - this.hudImageX[3], this.originY + this.hudPartY[3] - this.gaugeOffs[this.loopIndex] - this.baseFrame, 20);
                // gravity holds the selection whose name was last sent to showMessage(), so the
                // name is drawn only when the selection changes.
                if (this.lastButton != this.gravity) {
                    this.textSlot = 2;
                    this.msgX = this.originX + 6;
                    this.msgRight = this.originX + 71;
                    this.msgY = this.originY + 6 - this.baseFrame;
                    this.msgStart = 0;
                    this.textLength = this.message.length();
                    this.msgWrap = false;
                    this.msgMode = 2;
                    this.msgScrollState = 1;
                    this.currentColor = this.colorNormal;
                    this.msgPaused = true;
                    this.setupSlot();
                    this.gravity = this.lastButton;
                }
                // Updated every frame because the panel's y follows baseFrame.
                this.slotTop[2] = this.originY + 6 - this.baseFrame;
            }

            // Status panel
            if (this.layoutMode == 9 && this.dirty2) {
                // The status panel is repainted only in layoutMode 9, and only on frames where the
                // clock text was refreshed, which is once every 50 ticks.
                this.dirty2 = false;
                this.drawX = 0;
                this.drawY = this.bottomY;
                this.graphics.setClip(this.drawX, this.drawY, this.canvasWidth, this.canvasHeight);
                this.graphics.setColor(0);
                this.graphics.fillRect(this.drawX, this.drawY, this.canvasWidth, this.canvasHeight - this.bottomY);
                this.graphics.setColor(1190912);
                this.graphics.fillRect(this.drawX + 2, this.drawY + 1, 171, 12);
                this.graphics.fillRect(this.drawX + 177, this.drawY + 1, 60, 12);
                this.graphics.fillRect(this.drawX + 177, this.drawY + 37, 60, 24);
                this.graphics.setColor(1129472);
                this.graphics.drawRect(this.drawX + 2, this.drawY + 1, 171, 72);
                this.graphics.drawRect(this.drawX + 2, this.drawY + 13, 171, 12);
                this.graphics.drawRect(this.drawX + 2, this.drawY + 37, 171, 12);
                this.graphics.drawRect(this.drawX + 2, this.drawY + 61, 171, 12);
                this.graphics.drawRect(this.drawX + 133, this.drawY + 1, 20, 72);
                this.graphics.drawRect(this.drawX + 177, this.drawY + 1, 60, 24);
                this.graphics.drawRect(this.drawX + 177, this.drawY + 13, 60, 0);
                this.graphics.drawRect(this.drawX + 197, this.drawY + 1, 20, 24);
                this.graphics.drawRect(this.drawX + 177, this.drawY + 37, 60, 36);
                this.graphics.drawRect(this.drawX + 177, this.drawY + 61, 60, 0);
                this.graphics.setClip(this.drawX + 137, this.drawY + 2, 13, 10);
                this.graphics.drawImage(this.images[IMG_FRAME], this.drawX + 137 - 0, this.drawY + 2 - 59, 20);
                this.graphics.setClip(this.drawX + 158, this.drawY + 2, 11, 10);
                this.graphics.drawImage(this.images[IMG_FRAME], this.drawX + 158 - 13, this.drawY + 2 - 59, 20);
                this.graphics.setClip(this.drawX + 185, this.drawY + 4, 6, 7);
                this.graphics.drawImage(this.images[IMG_GROUND1], this.drawX + 185 - 14, this.drawY + 4 - 58, 20);
                this.graphics.setClip(this.drawX + 204, this.drawY + 4, 6, 7);
                this.graphics.drawImage(this.images[IMG_GROUND1], this.drawX + 204 - 14, this.drawY + 4 - 65, 20);
                this.graphics.setClip(this.drawX + 224, this.drawY + 4, 6, 7);
                this.graphics.drawImage(this.images[IMG_GROUND1], this.drawX + 224 - 14, this.drawY + 4 - 72, 20);
                this.msgStart = 0;
                this.msgMode = 1;
                this.msgScrollState = 1;
                this.currentColor = this.colorNormal;
                this.msgRight = this.originX + this.clipWidth;
                for(this.loopIndex = 0; this.loopIndex < this.statusLabels.length; ++this.loopIndex) {
                    this.msgWrap = false;
                    this.message = this.statusLabels[this.loopIndex];
                    this.msgX = this.drawX + labelOffsetX[this.loopIndex];
                    this.msgY = this.drawY + labelOffsetY[this.loopIndex];
                    this.textLength = this.message.length();
                    this.drawFrame(this.graphics);
                }

                this.drawX -= 0;
                this.drawY -= 0;
                this.msgWrap = true;
                // Each row pairs budget and enemyRobotCounts at indices 6, 3, 4, 5 and 7 in that
                // order. budget[0] to budget[2] go to the bottom positions. Both are byte arrays,
                // so the shown values stay within -128 to 127.
                this.message = Integer.toString(this.budget[6]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgY = this.drawY + this.rowY[0];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[6]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.budget[3]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgY = this.drawY + this.rowY[1];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[3]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.budget[4]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgY = this.drawY + this.rowY[2];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[4]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.budget[5]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgY = this.drawY + this.rowY[3];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[5]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.budget[7]);
                this.msgX = this.drawX + this.columnX[0];
                this.msgY = this.drawY + this.rowY[4];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.enemyRobotCounts[7]);
                this.msgX = this.drawX + this.columnX[1];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.budget[0]);
                this.msgX = this.drawX + this.bottomTextX[0];
                this.msgY = this.drawY + this.bottomTextY[0];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.budget[1]);
                this.msgX = this.drawX + this.bottomTextX[1];
                this.msgY = this.drawY + this.bottomTextY[1];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.message = Integer.toString(this.budget[2]);
                this.msgX = this.drawX + this.bottomTextX[2];
                this.msgY = this.drawY + this.bottomTextY[2];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.graphics.setColor(0);
                this.graphics.fillRect(this.drawX + this.bottomTextX[4], this.drawY + this.bottomTextY[4], this.bottomTextY[5], this.bottomTextY[5]);
                this.loopIndex = this.frameTick / 60;
                this.colIndex = this.loopIndex / 60;
                this.days = (short)(this.colIndex / 24);
                this.days %= 31;
                this.colIndex %= 24;
                this.loopIndex %= 60;
                this.message = "";
                if (this.colIndex < 10) {
                    this.message = this.message + "0";
                }
                this.message = this.message + Integer.toString(this.colIndex) + ":";
                if (this.loopIndex < 10) {
                    this.message = this.message + "0";
                }
                this.message = this.message + Integer.toString(this.loopIndex);
                this.msgX = this.drawX + this.bottomTextX[3];
                this.msgY = this.drawY + this.bottomTextY[3];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
            }

            this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.graphics.setColor(0);
            this.loopIndex = this.tileMap[this.cursorY2][this.playerX + this.playerCol];
            if (this.loopIndex < 45) {
                this.colIndex = 0;
            } else {
                this.colIndex = this.loopIndex - 45;
            }

            // Scroll the view so the player's marker stays visible
            if (this.threshold > 3 && this.frameCounter - this.threshold - 32 < this.originY) {
                this.lastPage = (short)((this.originY - (this.frameCounter - this.threshold - 32) + this.mapYShift - 1) / 4 * 4);
            }

            // Remembers this frame's column for the half-step check at the start of the next
            // frame.
            this.heroY = this.playerCol;
            return;
        } catch (Exception ignored) {
            return;
        }
    }

   // Sets the clip only when it starts above bottomY, cutting its height off at bottomY.
   final void setBoundedClip(Graphics g, int x, int y, int width, int height) {
      if (y < this.bottomY) {
         if (y + height >= this.bottomY) {
            height = this.bottomY - y;
         }

         g.setClip(x, y, width, height);
      }

   }

   protected final void keyPressed(int keyCode) {
      try {
         this.anyKeyHeld = true;
         if (keyCode != -6 && keyCode != 6) {
            if (keyCode == -7 || keyCode == 7) {
               this.confirmHeld = true;
               return;
            }

            switch(keyCode) {
            case 35:
               this.backPressed = true;
               break;
            case 42:
               this.autoRepair = true;
               break;
            case 48:
               this.confirmHeld = true;
            }

            // Game actions 1, 2, 5, 6 and 8 are Canvas UP, LEFT, RIGHT, DOWN and FIRE.
            // getGameAction throws on an unknown code, and the catch absorbs that.
            this.cursorCol = this.getGameAction(keyCode);
            switch(this.cursorCol) {
            case 1:
               this.autoFire = true;
               break;
            case 2:
               this.boostMode = true;
               break;
            case 5:
               this.downPressed = true;
               break;
            case 6:
               this.downHeld = true;
               break;
            case 8:
               this.autoRepair = true;
            }

            return;
         }

         this.backPressed = true;
      } catch (Exception e) {
      }

   }

   protected final void keyReleased(int keyCode) {
      // Releases that arrive while inUpdate is set are dropped, so their flags stay set.
      if (this.inUpdate) {
         return;
      }

      // Releasing any key clears this, even while another key is still down.
      this.anyKeyHeld = false;
      if (keyCode != -6 && keyCode != 6) {
         if (keyCode != -7 && keyCode != 7) {
            switch(keyCode) {
            case 35:
               this.backPressed = false;
               break;
            case 42:
               this.autoRepair = false;
               break;
            case 48:
               this.confirmHeld = false;
            }

            this.cursorCol = this.getGameAction(keyCode);
            switch(this.cursorCol) {
            case 0:
            case 3:
            case 4:
            default:
               break;
            case 1:
               this.autoFire = false;
               return;
            case 2:
               this.boostMode = false;
               return;
            case 5:
               this.downPressed = false;
               break;
            case 6:
               this.downHeld = false;
               return;
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
               return;
            case 8:
               this.autoRepair = false;
            }

            return;
         }

         this.confirmHeld = false;
      } else {
         this.backPressed = false;
      }

   }

   // Moves one tile in the held direction when the target tile is passable for the current
   // threshold; every second call only resets attackState, and the threshold regenerates.
   final void updatePlayer() {
      // An index outside tileMap or costTable throws here and is swallowed. The call then ends
      // without moving and without the regen at the end.
      try {
         this.tileCol = (short)(this.playerX + this.playerCol);
         // Left is checked first, then right, up and down. A move records its direction in
         // attackState, and the next call only clears it, so a held key moves one tile every
         // second call.
         if (this.boostMode || this.attackState == 4) {
            if (this.attackState == 4) {
               this.attackState = 0;
            } else {
               this.tileValue = this.tileMap[this.cursorY2][this.tileCol - 1];
               // A nearly drained threshold gets one regen step before a cheap tile is tested.
               // With threshold 3 and regen 4 it becomes 7, so tile 2, which needs 4, passes.
               if (this.tileValue < 45 && this.tileValue <= 2 && this.threshold <= 3) {
                  this.threshold = (short)(this.threshold + this.staminaRegen);
               }

               // Tiles below 45 pass when twice their value fits the threshold (threshold 40: tile
               // 20 passes, tile 21 does not). Tiles 45 to 74 pass when their costTable entry is
               // strictly below the threshold. Tile 75 passes only sideways and needs at least 20.
               // Tiles above 75 never pass.
               if (this.tileValue < 45 && this.tileValue * 2 <= this.threshold || this.tileValue >= 45 && this.tileValue <= 74 && this.costTable[this.tileValue - 45] < this.threshold || this.tileValue == 75 && 20 <= this.threshold) {
                  // Near the level bounds in levelData the view stays put and playerCol moves
                  // instead, but only while facingDir is 0. attackState is set even when nothing
                  // moved.
                  if (this.playerX <= this.levelData[2] || this.cursorY2 + this.playerX <= this.levelData[3]) {
                     if (this.facingDir == 0) {
                        --this.playerCol;
                     }
                  } else {
                     --this.playerX;
                  }

                  this.attackState = 4;
               }
            }
         } else if (!this.downPressed && this.attackState != 2) {
            if (!this.autoFire && this.attackState != 3) {
               if (this.downHeld || this.attackState == 1) {
                  if (this.attackState == 1) {
                     this.attackState = 0;
                  } else if (this.cursorY2 < 8) {
                     this.tileValue = this.tileMap[this.cursorY2 + 1][this.tileCol];
                     if (this.tileValue < 45 && this.tileValue <= 2 && this.threshold <= 3) {
                        this.threshold = (short)(this.threshold + this.staminaRegen);
                     }

                     if (this.tileValue < 45 && this.tileValue * 2 <= this.threshold || this.tileValue >= 45 && this.tileValue <= 74 && this.costTable[this.tileValue - 45] < this.threshold) {
                        // playerCol and playerX shift in opposite directions, so tileCol stays the
                        // same when facingDir is 0.
                        if (this.playerX + this.cursorY2 >= this.levelData[1]) {
                           if (this.facingDir == 0) {
                              ++this.playerCol;
                           }

                           --this.playerX;
                        }

                        ++this.cursorY2;
                        this.attackState = 1;
                     }
                  }
               }
            } else if (this.attackState == 3) {
               this.attackState = 0;
            } else if (this.cursorY2 > 0) {
               this.tileValue = this.tileMap[this.cursorY2 - 1][this.tileCol];
               if (this.tileValue < 45 && this.tileValue <= 2 && this.threshold <= 3) {
                  this.threshold = (short)(this.threshold + this.staminaRegen);
               }

               if (this.tileValue < 45 && this.tileValue * 2 <= this.threshold || this.tileValue >= 45 && this.tileValue <= 74 && this.costTable[this.tileValue - 45] < this.threshold) {
                  if (this.playerX + this.cursorY2 <= this.levelData[3]) {
                     if (this.facingDir == 0) {
                        --this.playerCol;
                     }

                     ++this.playerX;
                  }

                  --this.cursorY2;
                  this.attackState = 3;
               }
            }
         } else if (this.attackState == 2) {
            this.attackState = 0;
         } else {
            this.tileValue = this.tileMap[this.cursorY2][this.tileCol + 1];
            if (this.tileValue < 45 && this.tileValue <= 2 && this.threshold <= 3) {
               this.threshold = (short)(this.threshold + this.staminaRegen);
            }

            if (this.tileValue < 45 && this.tileValue * 2 <= this.threshold || this.tileValue >= 45 && this.tileValue <= 74 && this.costTable[this.tileValue - 45] < this.threshold || this.tileValue == 75 && 20 <= this.threshold) {
               if (this.playerX >= this.levelData[0] || this.playerX + this.cursorY2 >= this.levelData[1]) {
                  if (this.facingDir == 0) {
                     ++this.playerCol;
                  }
               } else {
                  ++this.playerX;
               }

               this.attackState = 2;
            }
         }

         // Regen stops once the threshold reaches 70, but one step can carry it past 70, for
         // example 68 to 72.
         if ((this.autoRepair || this.threshold == 0) && this.threshold < 70) {
            this.threshold = (short)(this.threshold + this.staminaRegen);
         }
      } catch (Exception e) {
      }

   }
  
  /**
   * One world tick: advances every enemy slot, then the player's freeze counter, then any
   * explosion animation. Any exception ends the tick silently, so the remaining slots are not
   * updated that frame.
   */
  final void updateWorld()
  {
    try
    {
      // Slot -1 handles the primary (or secondary) entity first; 30 means none.
      for (i = -1; i < 30; i++)
      {
        currentUnit = i;
        process:
        {
          if (currentUnit == -1)
          {
            // With neither index set, slot -1 does nothing.
            if ((blockedBuildingId == 30) && (frameIndex == 30)) {
              break process;
            }
            if (blockedBuildingId != 30) {
              currentUnit = blockedBuildingId;
            } else if (frameIndex != 30) {
              currentUnit = frameIndex;
            }
          }
          // The loop's own passes over the primary and secondary slots are skipped, so those slots
          // are handled only through slot -1 and never twice in one tick.
          if ((i != blockedBuildingId) && (i != frameIndex))
          {
            if (bombTimer[currentUnit] > 0) {
              // A non-negative caution resets the idle count. Negative values in -1..-9 expire
              // after 300 idle ticks and -10..-12 after 600, with no item drop.
              if (offsets2[currentUnit] >= 0)
              {
                itemKind[currentUnit] = 0;
              }
              else
              {
                itemKind[currentUnit]++;
                if ((itemKind[currentUnit] >= 300) && (offsets2[currentUnit] >= -9) && (offsets2[currentUnit] <= -1))
                {
                  buildingDestroyed = false;
                  updateBuildingCapture();
                  unitState[currentUnit] = 1;
                }
                if ((itemKind[currentUnit] >= 600) && (offsets2[currentUnit] >= -12) && (offsets2[currentUnit] <= -10))
                {
                  buildingDestroyed = false;
                  updateBuildingCapture();
                  unitState[currentUnit] = 1;
                }
              }
            }
            if (unitX[currentUnit] != 0)
            {
              if (moveDelay[currentUnit] > 0) {
                moveDelay[currentUnit]--;
              }
              // A status of 0 or less is the removal sequence. It counts down one per tick,
              // restores the tiles at -2 and frees the slot at -7.
              if (bombTimer[currentUnit] <= 0)
              {
                bombTimer[currentUnit]--;
                if (bombTimer[currentUnit] == -2)
                {
                  // Caution holds what lay under the enemy. If it was mid-step, animCounter holds
                  // what lay on the reserved target tile, and both are put back.
                  if (pathY[currentUnit] == 0)
                  {
                    tileMap[unitY[currentUnit]][unitX[currentUnit]] = offsets2[currentUnit];
                  }
                  else
                  {
                    tileMap[unitY[currentUnit]][unitX[currentUnit]] = offsets2[currentUnit];
                    if (enemyTileId[currentUnit] == 3) {
                      tileMap[unitY[currentUnit]][(unitX[currentUnit] + 1)] = savedTile[currentUnit];
                    } else if (enemyTileId[currentUnit] == 7) {
                      tileMap[unitY[currentUnit]][(unitX[currentUnit] - 1)] = savedTile[currentUnit];
                    } else if (enemyTileId[currentUnit] == 1) {
                      tileMap[(unitY[currentUnit] + 1)][unitX[currentUnit]] = savedTile[currentUnit];
                    } else if (enemyTileId[currentUnit] == 5) {
                      tileMap[(unitY[currentUnit] - 1)][unitX[currentUnit]] = savedTile[currentUnit];
                    }
                  }
                  if ((itemMap[unitY[currentUnit]][unitX[currentUnit]] == 0) && 
                    (tileMap[unitY[currentUnit]][unitX[currentUnit]] == 0)) {
                    // (rand & 7) % 3 maps 0..7 to 0,1,2,0,1,2,0,1. Items 94 and 95 are therefore
                    // each three times in eight, and 96 twice. A drop happens only on an empty
                    // tile.
                    itemMap[unitY[currentUnit]][unitX[currentUnit]] = ((byte)((rng.nextInt() & 0x7) % 3 + 94));
                  }
                }
                else if (bombTimer[currentUnit] == -7)
                {
                  unitX[currentUnit] = 0;
                  // Set to -1 so the increment below leaves it at 0 for the next use of the slot.
                  spriteRange[currentUnit] = -1;
                }
                curX = (unitX[currentUnit] - playerCol);
                curY = unitY[currentUnit];
                canMove = false;
                if ((curX > 0) && (curX < mapWidth - mapOriginX - 1)) {
                  canMove = true;
                }
                if (canMove)
                {
                  lastMapCell = colorMap[curY][curX];
                  newValue = spriteRange[currentUnit];
                  packValue();
                  colorMap[curY][curX] = newValue;
                }
                spriteRange[currentUnit]++;
              }
              else
              {
                // Enemies act only on their scheduled tick. For example, speed 5 gives a new tick
                // every 8 - 5 = 3 ticks.
                if (enemyNextTick[currentUnit] == frameTick)
                {
                  enemyNextTick[currentUnit] = 
                    (frameTick + (8 - enemySpeed[currentUnit]));
                  // The primary slot skips the steering below and only runs its queued
                  // enemyAction.
                  if (currentUnit != blockedBuildingId)
                  {
                    if (enemyAction[currentUnit] == 0) {
                      updateUnit();
                    }
                    if (unitAction[currentUnit] == 2)
                    {
                      // The next path point must lie on the same row or column, and must differ
                      // from the current tile. A diagonal point, or one already reached, abandons
                      // the path.
                      if (((pathX2[currentUnit][pathIndex[currentUnit]] != unitX[currentUnit]) && 
                        (pathY2[currentUnit][pathIndex[currentUnit]] != unitY[currentUnit])) || 
                        ((pathX2[currentUnit][pathIndex[currentUnit]] == unitX[currentUnit]) && 
                        (pathY2[currentUnit][pathIndex[currentUnit]] == unitY[currentUnit])))
                      {
                        commandType = 1;
                        unitAction[currentUnit] = 10;
                        enemyAction[currentUnit] = 0;
                        updateUnit();
                        break process;
                      }
                      if (spriteRange[currentUnit] == 1) {
                        spriteRange[currentUnit] = 2;
                      }
                      // Each branch turns the facing one step toward the target, the shorter way
                      // round. Facing 3 is +x, 7 is -x, 5 is -y and 1 is +y. A turn happens only
                      // while animIndex is 0 or above 4. It pulls the next tick half an interval
                      // earlier; at speed 5 that is (8 - 5) / 2 = 1 tick.
                      if ((pathX2[currentUnit][pathIndex[currentUnit]] < unitX[currentUnit]) && 
                        (enemyTileId[currentUnit] != 7) && ((spriteRange[currentUnit] > 4) || 
                        (spriteRange[currentUnit] == 0)))
                      {
                        if ((enemyTileId[currentUnit] > 3) && (enemyTileId[
                          currentUnit] < 7)) {
                          enemyTileId[currentUnit]++;
                        } else {
                          enemyTileId[currentUnit]--;
                        }
                        enemyAction[currentUnit] = 9;
                        enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                      }
                      else if ((pathX2[currentUnit][pathIndex[currentUnit]] > unitX[currentUnit]) && 
                        (enemyTileId[currentUnit] != 3) && ((spriteRange[currentUnit] > 4) || 
                        (spriteRange[currentUnit] == 0)))
                      {
                        if ((enemyTileId[currentUnit] <= 7) && (enemyTileId[
                          currentUnit] >= 3)) {
                          enemyTileId[currentUnit]--;
                        } else {
                          enemyTileId[currentUnit]++;
                        }
                        enemyAction[currentUnit] = 9;
                        enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                      }
                      else if ((pathY2[currentUnit][pathIndex[currentUnit]] < unitY[currentUnit]) && 
                        (enemyTileId[currentUnit] != 5) && ((spriteRange[currentUnit] > 4) || 
                        (spriteRange[currentUnit] == 0)))
                      {
                        if (enemyTileId[currentUnit] < 5) {
                          enemyTileId[currentUnit]++;
                        } else {
                          enemyTileId[currentUnit]--;
                        }
                        enemyAction[currentUnit] = 9;
                        enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                      }
                      else if ((pathY2[currentUnit][pathIndex[currentUnit]] > unitY[currentUnit]) && 
                        (enemyTileId[currentUnit] != 1) && ((spriteRange[currentUnit] > 4) || 
                        (spriteRange[currentUnit] == 0)))
                      {
                        if (enemyTileId[currentUnit] > 5) {
                          enemyTileId[currentUnit]++;
                        } else {
                          enemyTileId[currentUnit]--;
                        }
                        enemyAction[currentUnit] = 9;
                        enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                      }
                      else
                      {
                        // Facing the target already: queue a step and advance to the next path
                        // point.
                        enemyAction[currentUnit] = 1;
                        pathIndex[currentUnit]++;
                        if (spriteRange[currentUnit] == 2) {
                          spriteRange[currentUnit] = 1;
                        }
                      }
                    }
                    else if (unitAction[currentUnit] == enemyTileId[currentUnit])
                    {
                      enemyAction[currentUnit] = 0;
                    }
                    else if ((unitAction[currentUnit] == 1) && ((spriteRange[currentUnit] > 4) || 
                      (spriteRange[currentUnit] == 0)))
                    {
                      if (enemyTileId[currentUnit] > 5) {
                        enemyTileId[currentUnit]++;
                      } else {
                        enemyTileId[currentUnit]--;
                      }
                      enemyAction[currentUnit] = 9;
                      enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                    }
                    else if ((unitAction[currentUnit] == 3) && ((spriteRange[currentUnit] > 4) || 
                      (spriteRange[currentUnit] == 0)))
                    {
                      if ((enemyTileId[currentUnit] <= 7) && (enemyTileId[currentUnit] >= 3)) {
                        enemyTileId[currentUnit]--;
                      } else {
                        enemyTileId[currentUnit]++;
                      }
                      enemyAction[currentUnit] = 9;
                      enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                    }
                    else if ((unitAction[currentUnit] == 5) && ((spriteRange[currentUnit] > 4) || 
                      (spriteRange[currentUnit] == 0)))
                    {
                      if (enemyTileId[currentUnit] < 5) {
                        enemyTileId[currentUnit]++;
                      } else {
                        enemyTileId[currentUnit]--;
                      }
                      enemyAction[currentUnit] = 9;
                      enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                    }
                    else if ((unitAction[currentUnit] == 7) && ((spriteRange[currentUnit] > 4) || 
                      (spriteRange[currentUnit] == 0)))
                    {
                      if ((enemyTileId[currentUnit] < 7) && (enemyTileId[currentUnit] > 3)) {
                        enemyTileId[currentUnit]++;
                      } else {
                        enemyTileId[currentUnit]--;
                      }
                      enemyAction[currentUnit] = 9;
                      enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                    }
                    else if (unitAction[currentUnit] == 11)
                    {
                      enemyNextTick[currentUnit] = (frameTick + 2);
                      enemyAction[currentUnit] = 0;
                    }
                    else if (unitAction[currentUnit] == 12)
                    {
                      enemyNextTick[currentUnit] = (frameTick + 4);
                      enemyAction[currentUnit] = 0;
                    }
                    else if (unitAction[currentUnit] == 13)
                    {
                      enemyNextTick[currentUnit] = (frameTick + 10);
                      enemyAction[currentUnit] = 0;
                    }
                    if (spriteRange[currentUnit] == 2) {
                      spriteRange[currentUnit] = 0;
                    }
                    // Facings run 1..8 and wrap, so 0 becomes 8 and 9 becomes 1.
                    if (enemyTileId[currentUnit] < 1) {
                      enemyTileId[currentUnit] = 8;
                    } else if (enemyTileId[currentUnit] > 8) {
                      enemyTileId[currentUnit] = 1;
                    }
                  }
                  // A step first reserves the target tile with 75 and saves its old contents in
                  // animCounter. The actual move happens later, at half the move count.
                  if (enemyAction[currentUnit] == 1)
                  {
                    canMove = false;
                    unitAction[currentUnit] = 2;
                    if (enemyTileId[currentUnit] == 3)
                    {
                      if (tileMap[unitY[currentUnit]][(unitX[currentUnit] + 1)] <= 
                        bubbleY[currentUnit]) {
                        // Moving onto the player's tile with HP above playerFreeze pushes the
                        // player one column. Because the player's world column is playerTileX +
                        // cameraOffsetX, shifting cameraOffsetX does the push. If the tile beyond
                        // is blocked, the enemy stops.
                        if ((unitY[currentUnit] 
                          == cursorY2) && (unitX[currentUnit] + 1 ==
                          playerX + playerCol) && 
                          (costTable[currentUnit] > threshold))
                        {
                          if (tileMap[unitY[currentUnit]][(unitX[currentUnit] + 2)] <= 
                            bubbleY[currentUnit])
                          {
                            playerCol++;
                            canMove = true;
                          }
                          else
                          {
                            commandType = 1;
                            unitAction[currentUnit] = 10;
                            updateUnit();
                          }
                        }
                        else {
                          canMove = true;
                        }
                        if (canMove)
                        {
                          savedTile[currentUnit] = 
                            tileMap[unitY[currentUnit]][(unitX[currentUnit] + 1)];
                          tileMap[unitY[currentUnit]][(unitX[currentUnit] + 1)] = 75;
                          // For example, a move count of 6 sets enemyDir to 3, so the tile change
                          // happens when the counter has dropped to 3.
                          moveDelay[currentUnit] = dirOrder[enemySpeed[currentUnit]];
                          pathY[currentUnit] = ((byte)(moveDelay[currentUnit] / 2));
                        }
                      }
                      else if (currentUnit != blockedBuildingId)
                      {
                        commandType = 1;
                        unitAction[currentUnit] = 10;
                        updateUnit();
                      }
                    }
                    else if (enemyTileId[currentUnit] == 7)
                    {
                      if (tileMap[unitY[currentUnit]][(unitX[currentUnit] - 1)] <= 
                        bubbleY[currentUnit]) {
                        if ((unitY[currentUnit] 
                          == cursorY2) && (unitX[currentUnit] - 1 ==
                          playerX + playerCol) && 
                          (costTable[currentUnit] > threshold))
                        {
                          if (tileMap[unitY[currentUnit]][(unitX[currentUnit] - 2)] <= 
                            bubbleY[currentUnit])
                          {
                            playerCol--;
                            canMove = true;
                          }
                          else
                          {
                            commandType = 1;
                            unitAction[currentUnit] = 10;
                            updateUnit();
                          }
                        }
                        else {
                          canMove = true;
                        }
                        if (canMove)
                        {
                          savedTile[currentUnit] = 
                            tileMap[unitY[currentUnit]][(unitX[currentUnit] - 1)];
                          tileMap[unitY[currentUnit]][(unitX[currentUnit] - 1)] = 75;
                          moveDelay[currentUnit] = dirOrder[enemySpeed[currentUnit]];
                          pathY[currentUnit] = ((byte)(moveDelay[currentUnit] / 2));
                        }
                      }
                      else if (currentUnit != blockedBuildingId)
                      {
                        commandType = 1;
                        unitAction[currentUnit] = 10;
                        updateUnit();
                      }
                    }
                    else if (enemyTileId[currentUnit] == 5)
                    {
                      // Vertical steps check the map edges, rows 0 to mapTileSizeY - 1.
                      if (unitY[currentUnit] > 0) {
                        if (tileMap[(unitY[currentUnit] - 1)][unitX[currentUnit]] <= 
                          bubbleY[currentUnit]) {
                          if ((unitY[currentUnit] 
                            - 1 == cursorY2) && (
                            unitX[currentUnit] == playerX + 
                            playerCol) && (
                            costTable[currentUnit] > threshold))
                          {
                            // The player cannot be pushed vertically, so a stronger enemy is
                            // simply blocked.
                            commandType = 1;
                            unitAction[currentUnit] = 10;
                            updateUnit();
                          }
                          else
                          {
                            canMove = true;
                          }
                          if (canMove)
                          {
                            savedTile[currentUnit] = 
                              tileMap[(unitY[currentUnit] - 1)][unitX[currentUnit]];
                            tileMap[(unitY[currentUnit] - 1)][unitX[currentUnit]] = 75;
                            moveDelay[currentUnit] = dirOrder[enemySpeed[currentUnit]];
                            pathY[currentUnit] = ((byte)(moveDelay[currentUnit] / 2));
                          }
                        }
                        else if (currentUnit != blockedBuildingId)
                        {
                          commandType = 1;
                          unitAction[currentUnit] = 10;
                          updateUnit();
                        }
                      }
                    }
                    else if ((enemyTileId[currentUnit] == 1) && 
                      (unitY[currentUnit] < mapRows - 1)) {
                      if (tileMap[(unitY[currentUnit] + 1)][unitX[currentUnit]] <= 
                        bubbleY[currentUnit]) {
                        if ((unitY[currentUnit] 
                          + 1 == cursorY2) && (
                          unitX[currentUnit] == playerX + 
                          playerCol) && (
                          costTable[currentUnit] > threshold))
                        {
                          commandType = 1;
                          unitAction[currentUnit] = 10;
                          updateUnit();
                        }
                        else
                        {
                          canMove = true;
                        }
                        if (canMove)
                        {
                          savedTile[currentUnit] = 
                            tileMap[(unitY[currentUnit] + 1)][unitX[currentUnit]];
                          tileMap[(unitY[currentUnit] + 1)][unitX[currentUnit]] = 75;
                          moveDelay[currentUnit] = dirOrder[enemySpeed[currentUnit]];
                          pathY[currentUnit] = ((byte)(moveDelay[currentUnit] / 2));
                        }
                      }
                      else if (currentUnit != blockedBuildingId)
                      {
                        commandType = 1;
                        unitAction[currentUnit] = 10;
                        updateUnit();
                      }
                    }
                    // A step is attempted once; the next scheduled tick decides again.
                    enemyAction[currentUnit] = 0;
                  }
                  else if ((enemyAction[currentUnit] == 6) || 
                    (enemyAction[currentUnit] == 7))
                  {
                    // Actions 7 and 6 turn by decrementing the facing once per tick until the
                    // action reaches 5. Actions 3 and 4 below increment it up to 5. Action 5 ends
                    // the sequence.
                    enemyTileId[currentUnit]--;
                    enemyAction[currentUnit]--;
                    enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                    unitAction[currentUnit] = 10;
                  }
                  else if ((enemyAction[currentUnit] == 3) || 
                    (enemyAction[currentUnit] == 4))
                  {
                    enemyTileId[currentUnit]++;
                    enemyAction[currentUnit]++;
                    enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                    unitAction[currentUnit] = 10;
                  }
                  else if (enemyAction[currentUnit] == 5)
                  {
                    enemyAction[currentUnit] = 0;
                    enemyNextTick[currentUnit] -= (8 - enemySpeed[currentUnit]) / 2;
                    unitAction[currentUnit] = 10;
                  }
                  else if (currentUnit == blockedBuildingId)
                  {
                    unitAction[currentUnit] = 10;
                  }
                }
                else if ((moveDelay[currentUnit] == pathY[currentUnit]) && 
                  (pathY[currentUnit] != 0))
                {
                  // Halfway through a step: move into the next tile.
                  tileMap[unitY[currentUnit]][unitX[currentUnit]] = offsets2[currentUnit];
                  if (enemyTileId[currentUnit] == 3)
                  {
                    // The player rides along when this is the primary slot or the player stands on
                    // the enemy's tile.
                    if ((blockedBuildingId == currentUnit) || ((unitX[currentUnit] == playerX + playerCol) && (unitY[currentUnit] == cursorY2))) {
                      playerCol++;
                    }
                    unitX[currentUnit]++;
                  }
                  else if (enemyTileId[currentUnit] == 7)
                  {
                    if ((blockedBuildingId == currentUnit) || ((unitX[currentUnit] == playerX + playerCol) && (unitY[currentUnit] == cursorY2))) {
                      playerCol--;
                    }
                    unitX[currentUnit]--;
                  }
                  else if (enemyTileId[currentUnit] == 5)
                  {
                    if ((blockedBuildingId == currentUnit) || ((unitX[currentUnit] == playerX + playerCol) && (unitY[currentUnit] == cursorY2))) {
                      // Inside the BLOCK_DATA band, cameraOffsetX and playerTileX change in
                      // opposite directions, so the player's world column stays the same and only
                      // the screen position shifts.
                      if (playerX + cursorY2 <= levelData[3] + 1)
                      {
                        playerCol--;
                        playerX++;
                      }
                      cursorY2--;
                    }
                    unitY[currentUnit]--;
                  }
                  else if (enemyTileId[currentUnit] == 1)
                  {
                    if ((blockedBuildingId == currentUnit) || ((unitX[currentUnit] == playerX + playerCol) && (unitY[currentUnit] == cursorY2))) {
                      if (playerX + cursorY2 >= levelData[0] + 1)
                      {
                        playerCol++;
                        playerX--;
                      }
                      cursorY2++;
                    }
                    unitY[currentUnit]++;
                  }
                  offsets2[currentUnit] = savedTile[currentUnit];
                  // Mark the new tile as occupied by this slot, which is 45 + index.
                  tileMap[unitY[currentUnit]][unitX[currentUnit]] = ((byte)(currentUnit + 45));
                  
                  pathY[currentUnit] = 0;
                  // A dropped item under the enemy is removed once it lies 5 + r columns left of
                  // the camera or 10 + r right of it, with r from 0 to 29. This applies only when
                  // the tile held nothing before.
                  if ((itemMap[unitY[currentUnit]][unitX[currentUnit]] >= 94) && (
                    (unitX[currentUnit] < playerCol - 5 - (rng.nextInt() & 0x1F) % 30) || 
                    (unitX[currentUnit] > playerCol + 10 + (rng.nextInt() & 0x1F) % 30)) && 
                    (offsets2[currentUnit] == 0)) {
                    itemMap[unitY[currentUnit]][unitX[currentUnit]] = 0;
                  }
                }
                if (enemyTileId[currentUnit] < 1) {
                  enemyTileId[currentUnit] = 8;
                } else if (enemyTileId[currentUnit] > 8) {
                  enemyTileId[currentUnit] = 1;
                }
                // Scheduling uses an equality test, so a missed tick would never match again.
                // Rescheduling to the next tick prevents this.
                if ((frameTick > enemyNextTick[currentUnit]) && (
                  bombTimer[currentUnit] > 0)) {
                  enemyNextTick[currentUnit] = (frameTick + 1);
                }
                updateUnits();
              }
            }
          }
        }
      }
      // The contents of the player's world tile decide whether playerFreeze drains.
      playerItems = tileMap[cursorY2][playerX + playerCol];
      // Freeze drains by one per tick on a plain tile with value * 2 < freeze, or on an enemy
      // tile, 45..74, whose enemy has HP below freeze.
      if ((threshold > 0) && (facing2 != 2) && 
        (((playerItems < 45) && (playerItems * 2 < threshold)) || 
        ((playerItems >= 45) && (playerItems <= 74) && 
        (costTable[playerItems - 45] < threshold)))) {
        threshold--;
      }
      if (explosionPhase > 0)
      {
        System.out.println(new StringBuffer().append(" fire_obj_boom_state = ").append(explosionPhase).toString());
        // The explosion frame is painted over a cellSpanX by cellSpanY block, rows going
        // upward from the start row. Only visible columns are painted.
        for (loopIndex = 0; loopIndex < cellSpanY[explosionIndex]; loopIndex++) {
          for (colIndex = 0; colIndex < cellSpanX[explosionIndex]; colIndex++) {
            if ((enemyCol[explosionSlot] + colIndex - playerCol > 0) && 
              (enemyCol[explosionSlot] + colIndex - playerCol < 
              mapWidth - mapOriginX - 1)) {
              colorMap[(enemyRow[explosionSlot] - loopIndex)][
                (enemyCol[explosionSlot] + colIndex - playerCol)] = 
                colorB[3] + explosionPhase;
            }
          }
        }
        // The counter runs to 4, then stops. Clearing the start column frees the pane.
        if (explosionPhase >= 4) {
          explosionPhase = 0;
          enemyCol[explosionSlot] = 0;
        } else {
          explosionPhase++;
        }
      }
      return;
    }
    catch (Exception ex) {}
  }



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
                reloadTimer[currentUnit] = frameTick + attackCooldown[bubbleSize[currentUnit]];
                spriteFrameSet[currentUnit] = 11;
                if (canMove && effectsEnabled) {
                    if (bubbleSize[currentUnit] == 0) {
                        // Kind 2 makes no launch sound; engineSound plays for it on impact
                        // instead.
                        clickSound.play();
                    } else if (bubbleSize[currentUnit] == 1) {
                        backgrounds.play();
                    } else if (bubbleSize[currentUnit] != 2 && bubbleSize[currentUnit] == 3) {
                        engineSound.play();
                    }
                }
            }
            animFrame = enemyAnimIndex[currentUnit];
            days = 1;
            // Each call scans cells 1 to maxSteps away from the shot. animFrame 3 and 7 move along
            // columns (plus and minus), and 1 and 5 move along rows. col takes the per-kind base
            // value for that direction.
            while (days <= maxSteps[bubbleSize[currentUnit]]) {
                try {
                    if (animFrame == 3) {
                        rowLoop = curY;
                        colLoop = curX + days - playerCol;
                        col = fontBases[bubbleSize[currentUnit]];
                    } else if (animFrame == 7) {
                        rowLoop = curY;
                        colLoop = curX - days - playerCol;
                        col = colorG[bubbleSize[currentUnit]];
                    } else if (animFrame == 1) {
                        rowLoop = curY + days;
                        colLoop = curX - playerCol;
                        col = fontSpacings[bubbleSize[currentUnit]];
                    } else if (animFrame == 5) {
                        rowLoop = curY - days;
                        colLoop = curX - playerCol;
                        col = colorR[bubbleSize[currentUnit]];
                    }
                    if (colLoop < 0 || colLoop >= mapWidth - mapOriginX - 1) {
                        if (bubbleSize[currentUnit] != 2) {
                            canMove = false;
                        }
                    }
                    // Leaving the rows ages the shot and stops the scan, and past age 15 the shot
                    // goes idle. Kind 2 shots are exempt and keep going.
                    if (rowLoop < 0 || rowLoop >= mapHeight) {
                        if (bubbleSize[currentUnit] != 2) {
                            spriteRange[currentUnit]++;
                            if (spriteRange[currentUnit] > 15) {
                                spriteRange[currentUnit] = 0;
                            }
                            return;
                        }
                    }
                    if (rowLoop >= 0 && rowLoop < mapHeight) {
                        // colorMap columns are relative to playerCol, while tileMap and itemMap
                        // columns are absolute. That is why + playerCol is added here and -
                        // playerCol is taken when colorMap is written. Rows are shared by all
                        // three maps.
                        tileValue = tileMap[rowLoop][colLoop + playerCol];
                        bestIndex = tileMap[rowLoop][colLoop + playerCol];
                    }
                } catch (Exception e) {
                }
                try {
                    // maxState caps a shot's age; reaching it returns the unit to idle.
                    if (spriteRange[currentUnit] >= maxState[bubbleSize[currentUnit]]) {
                        spriteRange[currentUnit] = 0;
                        return;
                    }
                    // canFire allows one stamp per call for kinds 0 and 3. Kind 1 may stamp every
                    // scanned cell while its age is within fireThreshold.
                    if (spriteRange[currentUnit] <= fireThreshold[bubbleSize[currentUnit]] && canFire == true) {
                        if (bubbleSize[currentUnit] == 0) {
                            if (images[62] != null && canMove) {
                                lastMapCell = colorMap[unitY[currentUnit]][unitX[currentUnit] - playerCol];
                                // The stamp advances with age: col 20 at age 3 gives 22.
                                newValue = col + spriteRange[currentUnit] - 1;
                                packValue();
                                colorMap[unitY[currentUnit]][unitX[currentUnit] - playerCol] = newValue;
                            }
                            canFire = false;
                        } else if (bubbleSize[currentUnit] == 1) {
                            if (canMove) {
                                if (tileMap[rowLoop][colLoop + playerCol] < 6) {
                                    lastMapCell = colorMap[rowLoop][colLoop];
                                    newValue = col;
                                    packValue();
                                    colorMap[rowLoop][colLoop] = newValue;
                                }
                            }
                        } else if (bubbleSize[currentUnit] == 3 && spriteFrameSet[currentUnit] != 12) {
                            if (images[61] != null && canMove) {
                                lastMapCell = colorMap[unitY[currentUnit]][unitX[currentUnit] - playerCol];
                                newValue = col + spriteRange[currentUnit] - 1;
                                packValue();
                                colorMap[unitY[currentUnit]][unitX[currentUnit] - playerCol] = newValue;
                                if (spriteRange[currentUnit] == 1) {
                                    cycleState[currentUnit]++;
                                }
                            }
                            canFire = false;
                        } else if (bubbleSize[currentUnit] == 2 && days == 1) {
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
                                                newValue = 56 + friction[charIndex - 1];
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
                                                newValue = 56 + friction[charIndex + 3];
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
                                                    newValue = 56 + friction[charIndex + 7];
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
                                                    newValue = 56 + friction[charIndex + 11];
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
                    if ((tileValue > 3) && tileValue <= 74 && (tileValue != (currentUnit + 45)) && tileValue != 75 && (spriteRange[currentUnit] > soundIds[bubbleSize[currentUnit]])
                            || spriteFrameSet[currentUnit] == 12) {
                        // First contact: remember the hit cell and apply the hit
                        if ((spriteFrameSet[currentUnit] != 12)) {
                            spriteVy[currentUnit] = (short) (colLoop + playerCol);
                            spriteW2[currentUnit] = (byte) rowLoop;
                            // The age at impact is kept so the impact frames count from zero.
                            enemyAnimCounter[currentUnit] = spriteRange[currentUnit];
                            spriteFrameSet[currentUnit] = 12;
                            if (canMove && bubbleSize[currentUnit] == 2) {
                                engineSound.play();
                            }
                            if (rowLoop >= 0 && rowLoop < mapHeight) {
                                // hitTarget reads tileValue, bestIndex and the hit cell from
                                // spriteW2 and spriteVy, so all of these are set before the call.
                                tileValue = tileMap[spriteW2[currentUnit]][spriteVy[currentUnit]];
                                bestIndex = itemMap[spriteW2[currentUnit]][spriteVy[currentUnit]];
                                hitTarget();
                            }
                        }
                        // The impact shows for hitRange frames. A hit at age 5 with hitRange 4
                        // draws colorB + 0 to 3 at ages 5 to 8, and the shot resets at age 9. The
                        // break ends this call's scan, so spriteRange still advances below.
                        if (spriteRange[currentUnit] < (hitRange[bubbleSize[currentUnit]] + enemyAnimCounter[currentUnit])) {
                            if ((spriteVy[currentUnit] - playerCol) > 0 && (spriteVy[currentUnit] - playerCol) < (mapWidth - mapOriginX - 1)
                                    && spriteW2[currentUnit] >= 0 && spriteW2[currentUnit] < mapRows) {
                                colLoop = spriteVy[currentUnit] - playerCol;
                                rowLoop = spriteW2[currentUnit];
                                lastMapCell = colorMap[rowLoop][colLoop];
                                newValue = colorB[bubbleSize[currentUnit]] + spriteRange[currentUnit] - enemyAnimCounter[currentUnit];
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
                pathX[enemyIndex] = (byte) ((enemyAnimIndex[currentUnit] + 4) % 8);
                if (bombTimer[enemyIndex] > 0) {
                    // Damage is damageBase plus 0 to damageRange - 1. The mask gives 0 to 127
                    // before the modulo, so base 10 with range 5 deals 10 to 14. damageRange
                    // entries must be nonzero, or the catch below skips the hit.
                    bombTimer[enemyIndex] -= (damageBase[bubbleSize[currentUnit]] + (rng.nextInt() & 0x7f) % damageRange[bubbleSize[currentUnit]]);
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
                            message = new StringBuffer().append("Your robot ").append(robotNames[choiceIndex[enemyIndex]]).append(" is destroyed").toString();
                            currentColor = startRow;
                        } else {
                            message = "Enemy's robot is destroyed";
                            currentColor = colorNormal;
                        }
                        textSlot = 1;
                        msgX = originX + 4 + clipWidth - 128;
                        msgRight = originX + clipWidth - 4;
                        msgY = bottomY - 11;
                        msgStart = 0;
                        textLength = message.length();
                        msgWrap = false;
                        msgMode = 2;
                        msgScrollState = 1;
                        msgPaused = false;
                        setupSlot();
                        dirty2 = true;
                    }
                }
            } else if (bestIndex >= 0) {
                if (bestIndex == 108 || bestIndex == 109 || bestIndex == 110) {
                    itemMap[spriteW2[currentUnit]][spriteVy[currentUnit]] = 111;
                    tileMap[spriteW2[currentUnit]][spriteVy[currentUnit]] = 0;
                }
            } else {
                // Buildings take only damageBase, with no random part.
                buildingHealth[bestIndex * -1] -= damageBase[bubbleSize[currentUnit]];
                if (buildingHealth[bestIndex * -1] <= 0) {
                    enemyIndex = (short) (bestIndex * -1);
                    if (enemyCol[enemyIndex] > 0) {
                        // The building's kind is its anchor item minus 76, 0 to 3. It chooses the
                        // frame set and the span below.
                        kindValue = (short) (itemMap[enemyRow[enemyIndex]][enemyCol[enemyIndex]] - 76);
                        // applyTileEvent runs with currentUnit set to the spare slot 30. loopIndex
                        // holds the shooter and must be restored before currentUnit is used again.
                        loopIndex = currentUnit;
                        currentUnit = 30;
                        if (tileMap[buildingMarkRow[enemyIndex]][buildingMarkCol[enemyIndex]] >= 45
                                && tileMap[buildingMarkRow[enemyIndex]][buildingMarkCol[enemyIndex]] <= 74) {
                            // If a unit stands on the building's linked cell (tile 45 to 74), slot
                            // 30 copies that unit's offsets2. Otherwise it takes the raw tile
                            // value.
                            offsets2[currentUnit] = offsets2[tileMap[buildingMarkRow[enemyIndex]][buildingMarkCol[enemyIndex]] - 45];
                        } else {
                            offsets2[currentUnit] = tileMap[buildingMarkRow[enemyIndex]][buildingMarkCol[enemyIndex]];
                        }
                        buildingDestroyed = true;
                        updateBuildingCapture();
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
                        if (tileMap[buildingMarkRow[enemyIndex]][buildingMarkCol[enemyIndex]] >= 45
                                && tileMap[buildingMarkRow[enemyIndex]][buildingMarkCol[enemyIndex]] <= 74) {
                            offsets2[tileMap[buildingMarkRow[enemyIndex]][buildingMarkCol[enemyIndex]] - 45] = 0;
                        } else {
                            tileMap[buildingMarkRow[enemyIndex]][buildingMarkCol[enemyIndex]] = 0;
                        }
                        itemMap[enemyRow[enemyIndex]][enemyCol[enemyIndex]] = 0;
                        itemMap[buildingMarkRow[enemyIndex]][buildingMarkCol[enemyIndex]] = 0;
                        if (baseIndex[enemyIndex] == 9) {
                            hasPowerA = true;
                        } else if (baseIndex[enemyIndex] == 10) {
                            attacking = true;
                        } else if (baseIndex[enemyIndex] == 8) {
                            done = true;
                        }
                        doorSound.setLoopCount((byte) 3);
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
                enemyAction[blockedBuildingId] = 7;
            } else if (boostMode
                    && (spriteRange[blockedBuildingId] < 1 || spriteRange[blockedBuildingId] > 6)) {
                enemyAction[blockedBuildingId] = 3;
            } else if (autoFire) {
                enemyAction[blockedBuildingId] = 1;
            } else if (downHeld) {
                facing2 = 1;
                threshold += 12;
                unitState[blockedBuildingId] = 1;
                pathIndex[blockedBuildingId] = 0;
                pathLength[blockedBuildingId] = pathIndex[blockedBuildingId];
                blockedBuildingId = 30;
                enemyAction[blockedBuildingId] = 0;
            }
            // A new shot starts only when the selected unit has none in flight and its reload
            // time has passed. It leaves from the unit's cell in its direction2.
            if (autoRepair && spriteRange[blockedBuildingId] == 0 && downPressed == false && boostMode == false
                    && reloadTimer[blockedBuildingId] <= frameTick) {
                spriteRange[blockedBuildingId] = 1;
                enemyAnimIndex[blockedBuildingId] = enemyTileId[blockedBuildingId];
                spriteYs[blockedBuildingId] = unitX[blockedBuildingId];
                spriteVx[blockedBuildingId] = unitY[blockedBuildingId];
            }
        } catch (Exception e) {
            return;
        } finally {
            inUpdate = false;
        }
    }

    /**
     * Runs one menu for menuState 1 or 2 until a leave key is pressed. aiStep on return tells how
     * it was left: 4 or 5 for menuState 1, 6 or 7 for menuState 2. All drawing is offset from
     * (originX, originY).
     */
    final void gameLoop() {
        try {
            this.baseFrame = this.hudPartHeights[1];
            this.gravity = -100;
            this.textSlot = 2;
            this.msgX = 0;
            this.msgRight = 0;
            this.msgScrollState = 3;
            setupSlot();
            this.dirty2 = true;
            // Snapshot taken after prepareMenu. On leaving menuState 2 it is compared with the
            // current code to tell whether the order changed.
            this.i = this.codes[this.currentUnit];
            this.frameStart = System.currentTimeMillis();
            // Set so the first pass draws at once instead of waiting for a key or a tick.
            this.drawPending = true;
            if (this.menuState == 1) {
                // menuState 1 always edits slot 30, starting each part at option 0 with a random
                // difficulty.
                this.currentUnit = 30;
                this.bubbleY[this.currentUnit] = 0;
                this.bubbleSize[this.currentUnit] = 0;
                this.bubbleType[this.currentUnit] = 0;
                // Masking to 0..63 keeps the value non-negative before the modulo, since nextInt
                // can return negatives. The result stays below robotNames.length.
                this.choiceIndex[this.currentUnit] = (byte)((this.rng.nextInt() & 0x3F) % this.robotNames.length);
                this.bubbleFrame[this.currentUnit] = 99;
                this.directions[this.currentUnit] = 0;
            } else if (this.menuState == 2) {
                this.blockedBuildingId = 30;
                // An even direction2 of 2, 4, 6 or 8 is stepped down to the odd value just below
                // it. Other values are left unchanged.
                if (this.enemyTileId[this.currentUnit] == 2 || this.enemyTileId[this.currentUnit] == 4 || this.enemyTileId[this.currentUnit] == 6 || this.enemyTileId[this.currentUnit] == 8) {
                    this.enemyTileId[this.currentUnit]--;
                }
            }
            this.canMove = false;
            this.active = true;
            this.enemyIndex = 0;
            this.msgRight = this.originX + this.clipWidth;
            this.msgStart = 0;
            this.msgWrap = true;
            this.msgScrollState = 1;
            this.currentColor = this.colorNormal;
            // Slot 30 always gets bombTimer 99. Together with bubbleFrame 99 set above for
            // menuState 1, this makes the bottom bar full.
            this.bombTimer[30] = 99;
            this.enemyAction[this.currentUnit] = 0;
            this.aiStep = 1;
            // Starting at 8 makes the first tick wrap to frame 1. The very first pass draws frame
            // 8, because drawPending is already set and the key wait is skipped.
            this.animFrame = 8;
            while (true) {
                // Clear the whole canvas. Everything else is drawn at offsets from (originX,
                // originY).
                this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                if (this.menuState == 2) {
                    this.graphics.setColor(0);
                    // Grid every 5 px inside panel 0, whose size is in panelX[1] and panelY[1].
                    this.graphics.fillRect(this.originX + this.panelX[0], this.originY + this.panelY[0], this.panelX[1], this.panelY[1]);
                    this.graphics.setColor(661760);
                    for (this.loopIndex = this.panelX[0]; this.loopIndex < this.panelX[0] + this.panelX[1]; this.loopIndex += 5) {
                        this.graphics.drawLine(this.originX + this.loopIndex, this.originY + this.panelY[0], this.originX + this.loopIndex, this.originY + this.panelY[0] + this.panelY[1]);
                    }
                    this.graphics.setColor(661760);
                    for (this.loopIndex = this.panelY[0]; this.loopIndex < this.panelY[0] + this.panelY[1]; this.loopIndex += 5) {
                        this.graphics.drawLine(this.originX + this.panelX[0], this.originY + this.loopIndex, this.originX + this.panelX[0] + this.panelX[1], this.originY + this.loopIndex);
                    }
                    this.graphics.setColor(1129472);
                    this.graphics.drawRect(this.originX + this.panelX[4], this.originY + this.panelY[4], this.panelX[5], this.panelY[5]);
                    this.graphics.setColor(1190912);
                    this.graphics.fillRect(this.originX + this.panelX[2], this.originY + this.panelY[2], this.panelX[3], this.panelY[3]);
                    this.graphics.setColor(1129472);
                    this.graphics.drawRect(this.originX + this.panelX[2], this.originY + this.panelY[2], this.panelX[3], this.panelY[3]);
                    // Layout 9 draws plain rectangles here, where other layouts use image parts.
                    if (this.layoutMode == 9) {
                        this.graphics.setColor(1190912);
                        this.graphics.fillRect(this.originX + this.panelX[6], this.originY + this.panelY[6], this.panelX[7], this.panelY[7]);
                        this.graphics.fillRect(this.originX + this.panelX[8], this.originY + this.panelY[8], this.panelX[9], this.panelY[9]);
                        this.graphics.setColor(1129472);
                        this.graphics.drawRect(this.originX + this.panelX[6], this.originY + this.panelY[6], this.panelX[7], this.panelY[7]);
                        this.graphics.drawRect(this.originX + this.panelX[8], this.originY + this.panelY[8], this.panelX[9], this.panelY[9]);
                    }
                }
                this.graphics.setColor(1190912);
                this.graphics.fillRect(this.originX + this.lineX1[0], this.originY + this.lineY1[0], this.lineX2[0], this.lineY2[0]);
                if (this.menuState == 1) {
                    this.graphics.fillRect(this.originX + this.lineX1[1], this.originY + this.lineY1[1], this.lineX2[1], this.lineY2[1]);
                    this.graphics.setColor(1129472);
                    this.graphics.drawRect(this.originX + this.lineX1[2], this.originY + this.lineY1[2], this.lineX2[2], this.lineY2[2]);
                    this.graphics.drawRect(this.originX + this.lineX1[3], this.originY + this.lineY1[3], this.lineX2[3], this.lineY2[3]);
                    this.graphics.drawLine(this.originX + this.lineX1[4], this.originY + this.lineY1[4], this.lineX2[4], this.lineY2[4]);
                    this.graphics.drawLine(this.originX + this.lineX1[5], this.originY + this.lineY1[5], this.lineX2[5], this.lineY2[5]);
                    this.graphics.setColor(1129472);
                    for (int i = 6; i <= 16; ++i) {
                        this.graphics.drawLine(this.originX + this.lineX1[i], this.originY + this.lineY1[i], this.lineX2[i], this.lineY2[i]);
                    }
                    if (this.layoutMode == 9) {
                        this.graphics.setColor(1190912);
                        this.graphics.fillRect(this.originX + this.boxX[7], this.originY + this.boxY[7], this.boxW[7], this.boxH[7]);
                        this.graphics.fillRect(this.originX + this.boxX[6], this.originY + this.boxY[6], this.boxW[6], this.boxH[6]);
                        this.graphics.setColor(1129472);
                        this.graphics.drawRect(this.originX + this.boxX[7], this.originY + this.boxY[7], this.boxW[7], this.boxH[7]);
                        this.graphics.drawRect(this.originX + this.boxX[6], this.originY + this.boxY[6], this.boxW[6], this.boxH[6]);
                    } else {
                        // Image 46 is a sheet of parts. Clipping to the box and shifting the draw
                        // by the part's anchor shows only that part inside the box. Anchor 20 is
                        // Graphics.TOP | Graphics.LEFT.
                        this.graphics.setClip(this.originX + this.boxX[7], this.originY + this.boxY[7], this.boxW[7], this.boxH[7]);
                        this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.boxX[7] - this.boxAnchorX[7], this.originY + this.boxY[7] - this.boxAnchorY[7], 20);
                        this.graphics.setClip(this.originX + this.boxX[6], this.originY + this.boxY[6], this.boxW[6], this.boxH[6]);
                        this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.boxX[6] - this.boxAnchorX[6], this.originY + this.boxY[6] - this.boxAnchorY[6], 20);
                    }
                }
                // Reset the clip after the part draws so the lines below are not cut to the last
                // box.
                this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                this.graphics.setColor(1129472);
                this.graphics.drawLine(this.originX + this.lineX1[17], this.originY + this.lineY1[17], this.lineX2[17], this.lineY2[17]);
                this.graphics.drawLine(this.originX + this.lineX1[18], this.originY + this.lineY1[18], this.lineX2[18], this.lineY2[18]);
                for (this.loopIndex = 0; this.loopIndex < 24 && this.loopIndex * 4 <= this.lineX2[20] - this.lineX1[20]; ++this.loopIndex) {
                    this.graphics.setColor(661760);
                    this.graphics.drawLine(this.originX + this.lineX1[19] + this.loopIndex * 4, this.originY + this.lineY1[19], this.originX + this.lineX2[19] + this.loopIndex * 4, this.originY + this.lineY2[19]);
                    this.graphics.drawLine(this.originX + this.lineX1[20], this.originY + this.lineY1[20] + this.loopIndex * 4, this.originX + this.lineX2[20], this.originY + this.lineY2[20] + this.loopIndex * 4);
                }
                this.loopIndex = 0;
                // All labels but the last are drawn with wrapping off. In menuState 2 the last
                // label is not drawn.
                while (this.loopIndex < this.labelX.length) {
                    if (this.loopIndex < this.labelX.length - 1) {
                        this.msgWrap = false;
                    } else {
                        this.msgWrap = true;
                    }
                    this.currentColor = this.colorNormal;
                    this.message = this.statNames[this.loopIndex];
                    this.msgX = this.originX + this.labelX[this.loopIndex];
                    this.msgY = this.originY + this.labelY[this.loopIndex];
                    this.textLength = this.message.length();
                    if (this.menuState == 1 || this.menuState == 2 && this.loopIndex < this.labelX.length - 1) {
                        this.drawFrame(this.graphics);
                    }
                    ++this.loopIndex;
                }
                this.msgWrap = true;
                this.loopIndex = 0;
                // Cells 0 to 5 come from image 47 and the rest from image 52. menuState 2 hides
                // the last three.
                while (this.loopIndex < 6) {
                    this.graphics.setClip(this.originX + this.iconX[this.loopIndex], this.originY + this.iconY[this.loopIndex], this.iconW[this.loopIndex], this.iconH[this.loopIndex]);
                    this.graphics.drawImage(this.images[IMG_KOFA], this.originX + this.iconX[this.loopIndex] - this.iconAnchorX[this.loopIndex], this.originY + this.iconY[this.loopIndex] - this.iconAnchorY[this.loopIndex], 20);
                    ++this.loopIndex;
                }
                this.loopIndex = 6;
                while (this.loopIndex < this.iconX.length) {
                    this.graphics.setClip(this.originX + this.iconX[this.loopIndex], this.originY + this.iconY[this.loopIndex], this.iconW[this.loopIndex], this.iconH[this.loopIndex]);
                    if (this.menuState == 1 || (this.menuState == 2 && this.loopIndex < this.iconX.length - 3)) {
                        this.graphics.drawImage(this.images[IMG_GROUND1], this.originX + this.iconX[this.loopIndex] - this.iconAnchorX[this.loopIndex], this.originY + this.iconY[this.loopIndex] - this.iconAnchorY[this.loopIndex], 20);
                    }
                    ++this.loopIndex;
                }
                // Poll keys until the next animation tick; a handled key requests a redraw
                while (!this.drawPending) {
                    // Each handled key flag is cleared, so one press moves one step. The loop
                    // polls without sleeping until the tick time passes.
                    if (System.currentTimeMillis() <= this.frameStart) {
                        if (this.menuState == 1) {
                            // menuState 1 rows are 0 difficulty, 1 bubbleType, 2 bubbleSize, 3
                            // bubbleY, 4 placeUnit and 5 leave without placing. Row 4 is skipped
                            // in both directions while active is false.
                            if (this.downHeld && this.aiStep < 5) {
                                this.downHeld = false;
                                this.aiStep++;
                                if (this.aiStep == 4 && !this.active) {
                                    this.aiStep++;
                                }
                                this.drawPending = true;
                                continue;
                            }
                            if (this.autoFire && this.aiStep > 0) {
                                this.autoFire = false;
                                this.aiStep--;
                                if (this.aiStep == 4 && !this.active) {
                                    this.aiStep--;
                                }
                                this.drawPending = true;
                                continue;
                            }
                            // Right steps the current row's value upward and wraps: difficulty
                            // 0..length-1, bubbleType 0..2, bubbleSize 0..3, bubbleY 0..2. These
                            // ranges must stay within componentNames[0], [1] and [2] and within the
                            // matching cost and sprite rows.
                            if (this.downPressed) {
                                this.downPressed = false;
                                if (this.aiStep == 0) {
                                    if (this.choiceIndex[this.currentUnit] < this.robotNames.length - 1) {
                                        this.choiceIndex[this.currentUnit]++;
                                    } else {
                                        this.choiceIndex[this.currentUnit] = 0;
                                    }
                                } else if (this.aiStep == 1) {
                                    if (this.bubbleType[this.currentUnit] < 2) {
                                        this.bubbleType[this.currentUnit]++;
                                    } else {
                                        this.bubbleType[this.currentUnit] = 0;
                                    }
                                } else if (this.aiStep == 2) {
                                    if (this.bubbleSize[this.currentUnit] < 3) {
                                        this.bubbleSize[this.currentUnit]++;
                                    } else {
                                        this.bubbleSize[this.currentUnit] = 0;
                                    }
                                } else if (this.aiStep == 3) {
                                    if (this.bubbleY[this.currentUnit] < 2) {
                                        this.bubbleY[this.currentUnit]++;
                                    } else {
                                        this.bubbleY[this.currentUnit] = 0;
                                    }
                                }
                                this.drawPending = true;
                                continue;
                            }
                            // Left mirrors right, wrapping from 0 to the top value.
                            if (this.boostMode) {
                                this.boostMode = false;
                                if (this.aiStep == 0) {
                                    if (this.choiceIndex[this.currentUnit] > 0) {
                                        this.choiceIndex[this.currentUnit]--;
                                    } else {
                                        this.choiceIndex[this.currentUnit] = (byte)(this.robotNames.length - 1);
                                    }
                                } else if (this.aiStep == 1) {
                                    if (this.bubbleType[this.currentUnit] > 0) {
                                        this.bubbleType[this.currentUnit]--;
                                    } else {
                                        this.bubbleType[this.currentUnit] = 2;
                                    }
                                } else if (this.aiStep == 2) {
                                    if (this.bubbleSize[this.currentUnit] > 0) {
                                        this.bubbleSize[this.currentUnit]--;
                                    } else {
                                        this.bubbleSize[this.currentUnit] = 3;
                                    }
                                } else if (this.aiStep == 3) {
                                    if (this.bubbleY[this.currentUnit] > 0) {
                                        this.bubbleY[this.currentUnit]--;
                                    } else {
                                        this.bubbleY[this.currentUnit] = 2;
                                    }
                                }
                                this.drawPending = true;
                                continue;
                            }
                            // The left soft key places only while active, and fire places only
                            // from row 4. Either way the loop leaves with aiStep 4.
                            if (this.autoRepair && this.aiStep == 4 || this.confirmHeld && this.active) {
                                this.confirmHeld = false;
                                this.aiStep = 4;
                            } else {
                                // The right soft key, or fire on row 5, leaves with aiStep 5. Any
                                // other key keeps polling.
                                if ((!this.autoRepair || this.aiStep != 5) && !this.backPressed) {
                                    continue;
                                }
                                this.backPressed = false;
                                this.aiStep = 5;
                            }
                        } else {
                            // Other menu states handle no keys and only animate.
                            if (this.menuState != 2) {
                                continue;
                            }
                            // While canMove is set, the selected row is being edited: left and
                            // right change the value and fire ends editing. Row 1 cycles codes
                            // 11..15 and row 2 cycles 31..36. Row 3 moves itemSprites by one
                            // within -50..50 without wrapping. Row 4 forces code 0, and row 5 sets
                            // directions, left to 1 and right to 0.
                            if (this.canMove) {
                                if (this.boostMode) {
                                    this.boostMode = false;
                                    if (this.aiStep == 1) {
                                        if (this.codes[this.currentUnit] > 11) {
                                            this.codes[this.currentUnit]--;
                                        } else {
                                            this.codes[this.currentUnit] = 15;
                                        }
                                    } else if (this.aiStep == 2) {
                                        if (this.codes[this.currentUnit] > 31) {
                                            this.codes[this.currentUnit]--;
                                        } else {
                                            this.codes[this.currentUnit] = 36;
                                        }
                                    } else if (this.aiStep == 3) {
                                        if (this.itemSprites[this.currentUnit] > -50) {
                                            this.itemSprites[this.currentUnit]--;
                                        }
                                    } else if (this.aiStep == 4) {
                                        this.codes[this.currentUnit] = 0;
                                    } else if (this.aiStep == 5) {
                                        this.directions[this.currentUnit] = 1;
                                    }
                                    this.drawPending = true;
                                    continue;
                                }
                                if (this.downPressed) {
                                    this.downPressed = false;
                                    if (this.aiStep == 1) {
                                        if (this.codes[this.currentUnit] < 15) {
                                            this.codes[this.currentUnit]++;
                                        } else {
                                            this.codes[this.currentUnit] = 11;
                                        }
                                    } else if (this.aiStep == 2) {
                                        if (this.codes[this.currentUnit] < 36) {
                                            this.codes[this.currentUnit]++;
                                        } else {
                                            this.codes[this.currentUnit] = 31;
                                        }
                                    } else if (this.aiStep == 3) {
                                        if (this.itemSprites[this.currentUnit] < 50) {
                                            this.itemSprites[this.currentUnit]++;
                                        }
                                    } else if (this.aiStep == 4) {
                                        this.codes[this.currentUnit] = 0;
                                    } else if (this.aiStep == 5) {
                                        this.directions[this.currentUnit] = 0;
                                    }
                                    this.drawPending = true;
                                    continue;
                                }
                                if (this.autoRepair) {
                                    this.autoRepair = false;
                                    this.canMove = false;
                                    this.drawPending = true;
                                }
                                continue;
                            }
                            // Outside editing, the cursor moves over rows 1..7.
                            if (this.downHeld && this.aiStep <= 6) {
                                this.downHeld = false;
                                this.aiStep++;
                                this.drawPending = true;
                                continue;
                            }
                            if (this.autoFire && this.aiStep > 1) {
                                this.autoFire = false;
                                this.aiStep--;
                                this.drawPending = true;
                                continue;
                            }
                            // Fire on rows 1..5 starts editing and immediately sets the row's
                            // first value: 11, 31, 50 with itemSprites 0, or 0. Row 5 keeps the
                            // code.
                            if (this.autoRepair && this.aiStep <= 5) {
                                this.autoRepair = false;
                                this.canMove = true;
                                if (this.aiStep == 1) {
                                    this.codes[this.currentUnit] = 11;
                                } else if (this.aiStep == 2) {
                                    this.codes[this.currentUnit] = 31;
                                } else if (this.aiStep == 3) {
                                    this.itemSprites[this.currentUnit] = 0;
                                    this.codes[this.currentUnit] = 50;
                                } else if (this.aiStep == 4) {
                                    this.codes[this.currentUnit] = 0;
                                }
                                this.drawPending = true;
                                continue;
                            }
                            // The right soft key, or fire on row 6, leaves with aiStep 6.
                            if (this.autoRepair && this.aiStep == 6 || this.backPressed) {
                                this.backPressed = false;
                                this.aiStep = 6;
                            } else {
                                // The left soft key, or fire on row 7, leaves with aiStep 7 and
                                // records the unit in blockedBuildingId.
                                if ((!this.autoRepair || this.aiStep != 7) && !this.confirmHeld) {
                                    continue;
                                }
                                this.autoRepair = false;
                                this.confirmHeld = false;
                                this.aiStep = 7;
                            }
                        }
                        // Only menuState 1 can get here with aiStep 4, because menuState 2 leaves
                        // only with 6 or 7. The new unit always goes into slot 30, at column
                        // playerX + playerCol - 1 and row cursorY2 + 2.
                        if (this.aiStep == 4) {
                            this.currentUnit = 30;
                            this.activeSide = 1;
                            this.unitX[this.currentUnit] = (short)(this.playerX - 1 + this.playerCol);
                            this.unitY[this.currentUnit] = (byte)(this.cursorY2 + 2);
                            this.codes[this.currentUnit] = 0;
                            this.unitState[this.currentUnit] = 91;
                            this.offsets2[this.currentUnit] = -10;
                            // The budget is charged only when placeUnit reports success. facing2
                            // and threshold change either way.
                            if (placeRobot()) {
                                for (this.loopIndex = 0; this.loopIndex <= 2; ++this.loopIndex) {
                                    this.budget[this.loopIndex] -= this.placementCost[this.loopIndex];
                                }
                                // The map cell at the cursor must be 0 or negative, because its
                                // negation is used as an index. The same cell selects the base
                                // name in the menuState 1 footer.
                                this.baseCode = (byte)(this.itemMap[this.cursorY2][this.playerX + this.playerCol - 1] * -1);
                                ambientSound.play();
                            }
                            this.facing2 = 1;
                            this.threshold += 12;
                        } else if (this.aiStep == 7 && this.menuState == 2) {
                            this.facing2 = 2;
                            this.blockedBuildingId = this.currentUnit;
                        } else if (this.aiStep == 5 && this.menuState == 1 || this.aiStep == 6 && this.menuState == 2) {
                            this.facing2 = 1;
                            this.threshold += 12;
                            // menuState 1 always sets orderCode to 1. menuState 2 sets it only
                            // when the unit's code differs from the snapshot taken on entry.
                            if (this.i != this.codes[this.currentUnit] || this.menuState != 2) {
                                this.unitState[this.currentUnit] = 1;
                            }
                        }
                        System.gc();
                        return;
                    }
                    if (this.animFrame == 8) {
                        this.animFrame = 1;
                    } else {
                        this.animFrame = (byte)(this.animFrame + 1);
                    }
                    // Ticks follow a fixed 800 ms schedule counted from the first frameStart, not
                    // from when drawing ends. When drawing runs late, the next passes skip the
                    // wait until the schedule catches up.
                    this.frameStart += 800L;
                    break;
                }
                this.drawPending = false;
                if (this.menuState == 1) {
                    if (this.aiStep < 4) {
                        // Rows 0..3 each have two slot positions, at 2*row and 2*row + 1, so row 2
                        // uses slots 4 and 5. Rows 4 and 5 are marked by boxes 2 and 1 instead.
                        this.graphics.setClip(this.originX + this.slotX[this.aiStep * 2], this.originY + this.slotY[this.aiStep * 2], this.boxW[3], this.boxH[3]);
                        this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.slotX[this.aiStep * 2] - this.boxAnchorX[3], this.originY + this.slotY[this.aiStep * 2] - this.boxAnchorY[3], 20);
                        this.graphics.setClip(this.originX + this.slotX[this.aiStep * 2 + 1], this.originY + this.slotY[this.aiStep * 2 + 1], this.boxW[4], this.boxH[4]);
                        this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.slotX[this.aiStep * 2 + 1] - this.boxAnchorX[4], this.originY + this.slotY[this.aiStep * 2 + 1] - this.boxAnchorY[4], 20);
                    }
                    if (this.layoutMode != 9) {
                        if (this.images[IMG_KOFA] == null) {
                            this.graphics.setClip(this.originX + this.boxX[7], this.originY + this.boxY[7], this.boxW[7], this.boxH[7]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.boxX[7] - this.boxAnchorX[7], this.originY + this.boxY[7] - this.boxAnchorY[7], 20);
                            this.graphics.setClip(this.originX + this.boxX[6], this.originY + this.boxY[6], this.boxW[6], this.boxH[6]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.boxX[6] - this.boxAnchorX[6], this.originY + this.boxY[6] - this.boxAnchorY[6], 20);
                        }
                        if (this.aiStep == 4) {
                            this.graphics.setClip(this.originX + this.boxX[2], this.originY + this.boxY[2], this.boxW[2], this.boxH[2]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.boxX[2] - this.boxAnchorX[2], this.originY + this.boxY[2] - this.boxAnchorY[2], 20);
                        } else if (this.aiStep == 5) {
                            this.graphics.setClip(this.originX + this.boxX[1], this.originY + this.boxY[1], this.boxW[1], this.boxH[1]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.boxX[1] - this.boxAnchorX[1], this.originY + this.boxY[1] - this.boxAnchorY[1], 20);
                        }
                    } else {
                        // Layout 9 writes the two commands as text, with x at the middle of boxes
                        // 7 and 6, instead of drawing image parts.
                        if (this.aiStep == 5) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.msgX = this.originX + this.boxX[7] + this.boxW[7] / 2;
                        this.msgY = this.originY + this.boxY[7] + 5;
                        this.message = Texts.unitCommands[1];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        if (this.aiStep == 4) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.msgX = this.originX + this.boxX[6] + this.boxW[6] / 2;
                        this.msgY = this.originY + this.boxY[6] + 5;
                        this.message = Texts.unitCommands[0];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                    }
                    this.currentColor = this.colorNormal;
                    // placementCost still holds the totals summed on the previous pass here. It is
                    // zeroed and re-summed further down in this pass.
                    for (this.col = 0; this.col <= 2; ++this.col) {
                        this.message = Integer.toString(this.budget[this.col]);
                        this.msgX = this.originX + this.headerX[this.col + 4];
                        this.msgY = this.originY + this.headerY[4];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        if (this.budget[this.col] < this.placementCost[this.col]) {
                            this.currentColor = this.startRow;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.message = Integer.toString(this.placementCost[this.col]);
                        this.msgX = this.originX + this.headerX[this.col + 4];
                        this.msgY = this.originY + this.headerY[8];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        this.currentColor = this.colorNormal;
                    }
                    // The cell under the cursor must be 0 or negative. Its negation indexes
                    // baseIndex, which in turn indexes baseNames.
                    this.message = new StringBuffer().append("Base - '").append(this.baseNames[this.baseIndex[this.itemMap[this.cursorY2][this.playerX + this.playerCol - 1] * -1]]).append("'").toString();
                    this.msgX = this.originX + this.itemX2[20];
                    this.msgY = this.originY + this.itemY[20];
                    this.textLength = this.message.length();
                    this.currentColor = this.colorNormal;
                    this.drawFrame(this.graphics);
                } else if (this.menuState == 2) {
                    // Code to text: 11..15 give captureTasks[0..4], 31..36 give destroyTasks[0..5],
                    // 0 gives moveTasks[0], and 50 gives a distance built from itemSprites. Any
                    // other code keeps the previous message.
                    if (this.codes[this.currentUnit] == 11) {
                        this.message = this.captureTasks[0];
                    } else if (this.codes[this.currentUnit] == 12) {
                        this.message = this.captureTasks[1];
                    } else if (this.codes[this.currentUnit] == 13) {
                        this.message = this.captureTasks[2];
                    } else if (this.codes[this.currentUnit] == 14) {
                        this.message = this.captureTasks[3];
                    } else if (this.codes[this.currentUnit] == 15) {
                        this.message = this.captureTasks[4];
                    } else if (this.codes[this.currentUnit] == 31) {
                        this.message = this.destroyTasks[0];
                    } else if (this.codes[this.currentUnit] == 32) {
                        this.message = this.destroyTasks[1];
                    } else if (this.codes[this.currentUnit] == 33) {
                        this.message = this.destroyTasks[2];
                    } else if (this.codes[this.currentUnit] == 34) {
                        this.message = this.destroyTasks[3];
                    } else if (this.codes[this.currentUnit] == 35) {
                        this.message = this.destroyTasks[4];
                    } else if (this.codes[this.currentUnit] == 36) {
                        this.message = this.destroyTasks[5];
                    } else if (this.codes[this.currentUnit] == 0) {
                        this.message = this.moveTasks[0];
                    } else if (this.codes[this.currentUnit] == 50 && this.itemSprites[this.currentUnit] >= 0) {
                        this.message = new StringBuffer().append(Integer.toString(this.itemSprites[this.currentUnit] / 10)).append(".").append(Integer.toString(this.itemSprites[this.currentUnit] % 10)).append(" ").append("km").toString();
                        this.message = new StringBuffer().append(this.moveTasks[2]).append(" ").append(this.message).toString();
                        this.directions[this.currentUnit] = 0;
                    } else if (this.codes[this.currentUnit] == 50 && this.itemSprites[this.currentUnit] < 0) {
                        // Java division and remainder truncate toward zero, so -23 gives -2 and
                        // -3. Negating both shows 2.3 km after moveTasks[1].
                        this.message = new StringBuffer().append(Integer.toString(this.itemSprites[this.currentUnit] / 10 * -1)).append(".").append(Integer.toString(this.itemSprites[this.currentUnit] % 10 * -1)).append(" ").append("km").toString();
                        this.message = new StringBuffer().append(this.moveTasks[1]).append(" ").append(this.message).toString();
                        this.directions[this.currentUnit] = 1;
                    }
                    if (this.canMove) {
                        this.currentColor = this.colorHighlight;
                    } else {
                        this.currentColor = this.colorNormal;
                    }
                    this.msgX = this.originX + this.itemX2[0];
                    this.msgY = this.originY + this.itemY[0];
                    this.textLength = this.message.length();
                    this.drawFrame(this.graphics);
                    // Edit arrows sit on the value line itemY[0], or on itemY[5] for row 5. Row 4
                    // has a fixed value and gets none. The right part mirrors boxX[3] across a
                    // fixed width: for canvasWidth 240 and boxX[3] 10, it sits at originX + 228.
                    if (this.canMove && this.aiStep != 4) {
                        this.colIndex = this.boxX[3];
                        if (this.aiStep != 5) {
                            this.days = (short)(this.itemY[0] + 1);
                        } else {
                            this.days = (short)(this.itemY[5] + 1);
                        }
                        this.graphics.setClip(this.originX + this.colIndex, this.originY + this.days, this.boxW[3], this.boxH[3]);
                        this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.colIndex - this.boxAnchorX[3], this.originY + this.days - this.boxAnchorY[3], 20);
                        if (this.canvasWidth == 240) {
                            this.graphics.setClip(this.originX + 240 - this.colIndex - 2, this.originY + this.days, this.boxW[4], this.boxH[4]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + 240 - this.colIndex - 2 - this.boxAnchorX[4], this.originY + this.days - this.boxAnchorY[4], 20);
                        } else if (this.canvasWidth > 176) {
                            this.graphics.setClip(this.originX + 176 - this.colIndex - 2, this.originY + this.days, this.boxW[4], this.boxH[4]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + 176 - this.colIndex - 2 - this.boxAnchorX[4], this.originY + this.days - this.boxAnchorY[4], 20);
                        } else if (this.canvasWidth == 130) {
                            this.graphics.setClip(this.originX + this.clipWidth - this.colIndex - 2 - 4, this.originY + this.days, this.boxW[4], this.boxH[4]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.clipWidth - this.colIndex - 2 - this.boxAnchorX[4] - 4, this.originY + this.days - this.boxAnchorY[4], 20);
                        } else if (this.canvasWidth == 132) {
                            this.graphics.setClip(this.originX + this.clipWidth - this.colIndex - 2 - 6, this.originY + this.days, this.boxW[4], this.boxH[4]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.clipWidth - this.colIndex - 2 - this.boxAnchorX[4] - 6, this.originY + this.days - this.boxAnchorY[4], 20);
                        } else {
                            this.graphics.setClip(this.originX + this.clipWidth - this.colIndex - 2, this.originY + this.days, this.boxW[4], this.boxH[4]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.clipWidth - this.colIndex - 2 - this.boxAnchorX[4], this.originY + this.days - this.boxAnchorY[4], 20);
                        }
                    }
                    // Labels for rows 1..5. Row 5 gets East or West for directions 0 or 1, and no
                    // suffix for any other value.
                    for (this.loopIndex = 1; this.loopIndex <= 5; ++this.loopIndex) {
                        if (this.aiStep == this.loopIndex) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.message = this.taskLabels[this.loopIndex];
                        if (this.loopIndex == 5) {
                            if (this.directions[this.currentUnit] == 0) {
                                this.message = new StringBuffer().append(this.message).append("East").toString();
                            } else if (this.directions[this.currentUnit] == 1) {
                                this.message = new StringBuffer().append(this.message).append("West").toString();
                            }
                        }
                        this.msgX = this.originX + this.itemX2[this.loopIndex];
                        this.msgY = this.originY + this.itemY[this.loopIndex];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        this.currentColor = this.colorNormal;
                    }
                    if (this.layoutMode != 9) {
                        // Entries 10 and 15 position the row 7 and row 6 buttons. 9/8 and 14/13
                        // are their plain sizes and anchors, and 7/6 and 12/11 are the highlighted
                        // sizes and anchors.
                        this.graphics.setClip(this.originX + this.itemX2[10], this.originY + this.itemY[10], this.itemX2[9], this.itemY[9]);
                        this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.itemX2[10] - this.itemX2[8], this.originY + this.itemY[10] - this.itemY[8], 20);
                        this.graphics.setClip(this.originX + this.itemX2[15], this.originY + this.itemY[15], this.itemX2[14], this.itemY[14]);
                        this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.itemX2[15] - this.itemX2[13], this.originY + this.itemY[15] - this.itemY[13], 20);
                        if (this.aiStep == 7) {
                            this.graphics.setClip(this.originX + this.itemX2[10], this.originY + this.itemY[10], this.itemX2[7], this.itemY[7]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.itemX2[10] - this.itemX2[6], this.originY + this.itemY[10] - this.itemY[6], 20);
                        } else if (this.aiStep == 6) {
                            this.graphics.setClip(this.originX + this.itemX2[15], this.originY + this.itemY[15], this.itemX2[12], this.itemY[12]);
                            this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.itemX2[15] - this.itemX2[11], this.originY + this.itemY[15] - this.itemY[11], 20);
                        }
                    } else {
                        // Layout 9 writes the row 6 and row 7 commands as text, clipped to panels
                        // 6 and 8.
                        this.graphics.setClip(this.originX + this.panelX[6], this.originY + this.panelY[6], this.panelX[7], this.panelY[7]);
                        if (this.aiStep == 6) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.msgX = this.originX + this.panelX[6] + this.panelX[7] / 2;
                        this.msgY = this.originY + this.panelY[6] + 5;
                        this.message = Texts.unitCommands[2];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                        this.graphics.setClip(this.originX + this.panelX[8], this.originY + this.panelY[8], this.panelX[9], this.panelY[9]);
                        if (this.aiStep == 7) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.msgX = this.originX + this.panelX[8] + this.panelX[9] / 2;
                        this.msgY = this.originY + this.panelY[8] + 5;
                        this.message = Texts.unitCommands[3];
                        this.textLength = this.message.length();
                        this.drawFrame(this.graphics);
                    }
                }
                // Total height of the three unit parts for the current animation frame
                this.days = 0;
                // Every part uses frame animFrame - 1 here, so each frameStrides row needs 8
                // entries, even where drawing below uses fewer frames.
                for (this.charIndex = 0; this.charIndex < 3; ++this.charIndex) {
                    if (this.charIndex == 0) {
                        this.loopIndex = this.bubbleY[this.currentUnit];
                    } else if (this.charIndex == 1) {
                        // Sprite rows are laid out as the bubbleY parts first, then bubbleSize,
                        // then bubbleType. With 3 entries in componentNames[2] and 4 in componentNames[1],
                        // bubbleSize 2 is row 5 and bubbleType 1 is row 8, drawn from image 39.
                        this.loopIndex = this.bubbleSize[this.currentUnit] + this.componentNames[2].length;
                    } else if (this.charIndex == 2) {
                        this.loopIndex = this.bubbleType[this.currentUnit] + this.componentNames[2].length + this.componentNames[1].length;
                    }
                    this.days = (short) (this.days + this.frameStrides[this.loopIndex][this.animFrame - 1]);
                }
                this.elapsedTicks = this.originX + 45;
                // Starting half the stack height below y 73 centres the stack on that line, and
                // each part then moves spriteY up by its stride. Strides 20, 16 and 10 give days
                // 46, so the parts start at 96, 76 and 60 relative to originY.
                this.bufferRows = this.originY + 73 + this.days / 2;
                // placementCost is re-summed from the three chosen options on every pass, in
                // menuState 1 only.
                for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                    this.placementCost[this.loopIndex] = 0;
                }
                for (this.colIndex = 0; this.colIndex < this.componentNames.length; ++this.colIndex) {
                    if (this.colIndex == 0) {
                        this.loopIndex = this.bubbleY[this.currentUnit];
                        this.kindValue = this.bubbleY[this.currentUnit];
                    } else if (this.colIndex == 1) {
                        this.loopIndex = this.bubbleSize[this.currentUnit] + this.componentNames[2].length;
                        this.kindValue = this.bubbleSize[this.currentUnit];
                    } else if (this.colIndex == 2) {
                        this.loopIndex = this.bubbleType[this.currentUnit] + this.componentNames[2].length + this.componentNames[1].length;
                        this.kindValue = this.bubbleType[this.currentUnit];
                    }
                    if (this.colIndex == 0) {
                        if (this.bubbleY[this.currentUnit] == 2) {
                            // Part 0 has only 2 frames when bubbleY is 2 and 4 frames otherwise.
                            // The other parts use all 8.
                            this.frameIndex2 = (byte)((this.animFrame - 1) % 2);
                        } else {
                            this.frameIndex2 = (byte)((this.animFrame - 1) % 4);
                        }
                    } else {
                        this.frameIndex2 = (byte)(this.animFrame - 1);
                    }
                    // Images 31 and up are horizontal strips of frames. The image is placed so the
                    // frame's anchor falls on spriteX, and the clip spans only frameEdges[f] to
                    // frameEdges[f+1]. Each frameEdges row therefore needs one more entry than
                    // there are frames.
                    this.graphics.setClip(this.elapsedTicks - (this.anchorX2[this.loopIndex][this.frameIndex2] - this.frameEdges[this.loopIndex][this.frameIndex2]), this.bufferRows - this.anchorY2[this.loopIndex][this.frameIndex2], this.frameEdges[this.loopIndex][this.frameIndex2 + 1] - this.frameEdges[this.loopIndex][this.frameIndex2], this.images[31 + this.loopIndex].getHeight());
                    this.graphics.drawImage(this.images[31 + this.loopIndex], this.elapsedTicks - this.anchorX2[this.loopIndex][this.frameIndex2], this.bufferRows - this.anchorY2[this.loopIndex][this.frameIndex2], 20);
                    this.bufferRows -= this.frameStrides[this.loopIndex][this.frameIndex2];
                    // Back to the layout area, one pixel short on the right and bottom.
                    this.graphics.setClip(this.originX, this.originY, this.clipWidth - 1, this.clipHeight - 1);
                    if (this.menuState == 1) {
                        // Part colIndex maps to menu row 3 - colIndex: bubbleY is row 3,
                        // bubbleSize row 2 and bubbleType row 1.
                        if (3 - this.colIndex == this.aiStep) {
                            this.currentColor = this.colorHighlight;
                        } else {
                            this.currentColor = this.colorNormal;
                        }
                        this.message = this.componentNames[2 - this.colIndex][this.kindValue];
                        this.msgX = this.originX + this.headerX[this.colIndex];
                        this.msgY = this.originY + this.headerY[2 - this.colIndex];
                        this.textLength = this.message.length();
                        // When budget[7] is 15, the labels become limit messages and the cursor is
                        // put back on row 5 on every redraw.
                        if (this.budget[7] == 15) {
                            this.currentColor = this.startRow;
                            this.message = Texts.limitMessage[2 - this.colIndex];
                            this.textLength = this.message.length();
                            this.drawFrame(this.graphics);
                            this.aiStep = 5;
                            this.currentColor = this.colorNormal;
                        } else {
                            this.drawFrame(this.graphics);
                        }
                        for (this.col = 0; this.col < 3; ++this.col) {
                            // Each costs row holds three resource values per option: option k,
                            // resource r is at k*3 + r, so option 2, resource 1 is entry 7. The
                            // byte sums must stay within 127.
                            this.message = Integer.toString(this.costs[2 - this.colIndex][this.kindValue * 3 + this.col]);
                            this.msgX = this.originX + this.headerX[this.col + 4];
                            this.msgY = this.originY + this.headerY[2 - this.colIndex + 5];
                            this.drawFrame(this.graphics);
                            this.placementCost[this.col] += this.costs[2 - this.colIndex][this.kindValue * 3 + this.col];
                        }
                        // active means all three budgets cover the summed costs. It gates row 4
                        // and the left soft key.
                        if (this.budget[0] >= this.placementCost[0] && this.budget[1] >= this.placementCost[1] && this.budget[2] >= this.placementCost[2]) {
                            this.active = true;
                        } else {
                            this.active = false;
                        }
                    }
                    this.currentColor = this.colorNormal;
                }
                if (this.aiStep == 0) {
                    this.currentColor = this.colorHighlight;
                } else {
                    this.currentColor = this.colorNormal;
                }
                this.message = this.robotNames[this.choiceIndex[this.currentUnit]];
                this.msgX = this.originX + this.headerX[3];
                this.msgY = this.originY + this.headerY[3];
                this.textLength = this.message.length();
                this.drawFrame(this.graphics);
                this.currentColor = this.colorNormal;
                // Bar height is boxH[5] scaled by bombTimer over bubbleFrame. bubbleFrame must not
                // be 0, because the division would throw and the catch would end the screen.
                // Example: boxH[5] 40, bombTimer 30 and bubbleFrame 99 give 40*30/99 = 12. In
                // menuState 1 both values are 99, so the bar is always full.
                this.colIndex = this.boxH[5] * this.bombTimer[this.currentUnit] / this.bubbleFrame[this.currentUnit];
                // The part of image 46 is picked by quarter of the full height. Above 3/4 uses
                // barOffsets[0], and a quarter or less uses barOffsets[3].
                if (this.colIndex > this.boxH[5] / 4 * 3) {
                    this.loopIndex = 0;
                } else if (this.colIndex > this.boxH[5] / 4 * 2) {
                    this.loopIndex = 1;
                } else if (this.colIndex > this.boxH[5] / 4) {
                    this.loopIndex = 2;
                } else {
                    this.loopIndex = 3;
                }
                // Clip from boxY[5] upward by the bar height so the bar grows from the bottom.
                this.graphics.setClip(this.originX + this.boxX[5], this.originY + this.boxY[5] - this.colIndex, this.boxW[5], this.colIndex);
                this.graphics.drawImage(this.images[IMG_FRAME], this.originX + this.boxX[5] - this.barOffsets[this.loopIndex], this.originY + this.boxY[5] - this.boxAnchorY[5], 20);
                this.graphics.setClip(this.originX, this.originY, this.clipWidth - 1, this.clipHeight - 1);
                this.colIndex = 0;
                // Segment c, from 0 to 7, is lit when the gauge value is at least c. A value of 0
                // lights one segment, 7 or more lights all eight, and a negative value lights
                // none.
                if (this.bubbleSize[this.currentUnit] == 3) {
                    this.colIndex = 2;
                } else if (this.bubbleSize[this.currentUnit] == 2) {
                    this.colIndex = 1;
                }
                // bubbleSize 2 and 3 lower the first gauge by 1 and 2.
                this.gauges[0] = (byte)(5 + this.bubbleY[this.currentUnit] - this.colIndex);
                this.gauges[1] = (byte)((this.bubbleY[this.currentUnit] + 1) * 2);
                this.gauges[2] = (byte)((this.bubbleType[this.currentUnit] + 1) * 2);
                this.gauges[3] = (byte)(this.bubbleSize[this.currentUnit] * 2 + 1);
                // A cooldown of 10 gives 8 - 9/3 = 5.
                this.gauges[4] = (byte)(8 - (this.attackCooldown[this.bubbleSize[this.currentUnit]] - 1) / 3);
                this.loopIndex = this.levelBonus[0][this.bubbleType[this.currentUnit]] + this.levelBonus[1][this.bubbleSize[this.currentUnit]] + this.levelBonus[2][this.bubbleY[this.currentUnit]];
                // The sum of the three bonuses is scaled to eight steps and lowered by one. A sum
                // of 50 gives 400/99 - 1 = 3, and a sum of 99 gives 7.
                this.gauges[5] = (byte)(this.loopIndex * 8 / 99 - 1);
                for (this.loopIndex = 0; this.loopIndex <= 5; ++this.loopIndex) {
                    for (this.colIndex = 0; this.colIndex < 8; ++this.colIndex) {
                        if (this.gauges[this.loopIndex] >= this.colIndex) {
                            this.graphics.setColor(3521536);
                        } else {
                            this.graphics.setColor(1853696);
                        }
                        this.graphics.drawRect(this.originX + this.barX[this.colIndex], this.originY + this.barY[this.loopIndex], 4, 2);
                    }
                }
                flushGraphics(this.originX, this.originY, this.clipWidth, this.clipHeight);
            }
        }
        catch (Exception exception) {
            // Any exception, such as an index past an array's end, ends the screen here without
            // the exit steps above.
            return;
        }
    }



































































    // Runs the menu and dialog screens until a menu action leaves them, then returns to the game.
    final void gameLoop2() {
        try {
            inUpdate = true;
            // In layout 9 the waiting screen is skipped entirely. The finally block still clears
            // inUpdate.
            if (layoutMode == 9 && menuState == 3)
                return;
            dirty2 = true;
            // bannerMode records the menu to return to from settings and error screens: 0 for the
            // main menu, 7 for the in-game menu.
            if (menuState == 0)
                bannerMode = 0;
            else if (menuState == 7 || menuState == 3)
                bannerMode = 7;
            // loopState drives every loop here: 9 means a list is taking keys, 10 means the
            // menuState dispatch below runs again, 12 leaves the menu to show a dialog, and 13
            // leaves this method's screens altogether.
            while (loopState != 13) {
                graphics.setClip(originX, originY, clipWidth, clipHeight);
                aiStep = 0;
                // Sliding needs image 48, isHintOn and the animating setting from the settings
                // menu. Otherwise the panel jumps straight to fully shown.
                if (images[IMG_MAP] != null && isHintOn && animating) {
                    // The slide-in runs only if bossAlive is still true from the last exit. Each
                    // step adds boomKind and is clamped at 147, so with a step of 50 it draws at
                    // 50, 100 and 147.
                    if (bossAlive)
                        while (animOffset < 147) {
                            animOffset += boomKind;
                            if (animOffset >= 147)
                                animOffset = 147;
                            renderFrame();
                        }
                } else {
                    animOffset = 147;
                }
                renderFrame();
                anyKeyHeld = false;
                drawPending = true;
                loopState = 10;
                // With menuState 6 no menu is handled. The pass goes straight to the slide-out and
                // the dialog.
                if (menuState != 6) {
                    while (loopState == 10) {
                        // Cleared on every dispatch pass. Only exits that set it back to true
                        // (loopState 12 or 13) play the slide-out below.
                        bossAlive = false;
                        if (menuState == 3) {
                            if (drawPending) {
                                renderFrame();
                                anyKeyHeld = false;
                                drawPending = false;
                            }
                            // Spins until anyKeyHeld or backPressed becomes true. Nothing in this
                            // method sets them, so the wait ends only when they are set from
                            // outside.
                            if (!anyKeyHeld && !backPressed)
                                continue;
                            anyKeyHeld = false;
                            backPressed = false;
                            bossAlive = true;
                            loopState = 13;
                            continue;
                        }
                        if (menuState == 0) {
                            aiStep = 0;
                            loopState = 9;
                            while (loopState == 9) {
                                if (anyKeyHeld)
                                    renderFrame();
                                if (autoFire) {
                                    autoFire = false;
                                    // Up wraps from the first item to the last, and down wraps
                                    // back to 0. aiStep is a byte, so the length is cast before
                                    // comparing.
                                    aiStep = (byte) (aiStep - 1);
                                    if (aiStep < 0)
                                        aiStep = (byte) (mainMenuItems.length - 1);
                                    continue;
                                }
                                if (downHeld) {
                                    downHeld = false;
                                    aiStep = (byte) (aiStep + 1);
                                    if (aiStep == (byte) mainMenuItems.length)
                                        aiStep = 0;
                                    continue;
                                }
                                // Each key flag is cleared before acting, so one press triggers
                                // one action.
                                if ((autoRepair || confirmHeld) && aiStep == 0) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    loopState = 10;
                                    menuState = 4;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 1) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    bannerMode = menuState;
                                    dialogType = 1;
                                    bossAlive = true;
                                    loopState = 12;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 2) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    // menuState 8 shows the question while awaitConfirmKey waits.
                                    // A decline restores the previous menu and keeps the list
                                    // active.
                                    dialogText[0] = mainMenuItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        // A failed load shows error screen 9 with ambientType 1.
                                        // Its confirm key returns to bannerMode.
                                        if (!loadGame()) {
                                            ambientType = 1;
                                            bannerMode = 0;
                                            menuState = 9;
                                            loopState = 10;
                                            continue;
                                        }
                                        looping = true;
                                        bossAlive = true;
                                        loopState = 13;
                                        continue;
                                    }
                                    looping = true;
                                    menuState = 0;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 3) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    bannerMode = menuState;
                                    dialogType = 2;
                                    bossAlive = true;
                                    loopState = 12;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 4) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    loopState = 10;
                                    menuState = 5;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 5) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogType = 7;
                                    bossAlive = true;
                                    loopState = 12;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 6) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogText[0] = mainMenuItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        bossAlive = true;
                                        loopState = 13;
                                        shutdown();
                                        ((MIDlet) game).notifyDestroyed();
                                        continue;
                                    }
                                    menuState = 0;
                                }
                            }
                            continue;
                        }
                        if (menuState == 4) {
                            // direction is the 1-based level, aiStep the 0-based row, so the list
                            // opens on the current level.
                            aiStep = (byte) (direction - 1);
                            loopState = 9;
                            while (loopState == 9) {
                                if (anyKeyHeld)
                                    renderFrame();
                                if (autoFire) {
                                    autoFire = false;
                                    if (aiStep > 0)
                                        aiStep = (byte) (aiStep - 1);
                                    continue;
                                }
                                if (downHeld) {
                                    downHeld = false;
                                    // facing caps how many levels can be picked: with facing 2
                                    // only rows 0 and 1 are reachable. allUnlocked opens all
                                    // three.
                                    if (aiStep + 1 < facing || (allUnlocked && aiStep + 1 < 3))
                                        aiStep = (byte) (aiStep + 1);
                                    continue;
                                }
                                if (autoRepair || confirmHeld) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    if (aiStep == 0)
                                        direction = 1;
                                    else if (aiStep == 1)
                                        direction = 2;
                                    else if (aiStep == 2)
                                        direction = 3;
                                    // Level 1 to 3 maps to dialog type 3 to 5, so direction 2
                                    // gives 4. Those types end the menu once the dialog closes.
                                    dialogType = (byte) (direction + 3 - 1);
                                    bossAlive = true;
                                    loopState = 12;
                                    resetLevel();
                                    looping = true;
                                }
                            }
                            continue;
                        }
                        if (menuState == 7) {
                            aiStep = 0;
                            loopState = 9;
                            while (loopState == 9) {
                                if (anyKeyHeld)
                                    renderFrame();
                                if (autoFire) {
                                    autoFire = false;
                                    aiStep = (byte) (aiStep - 1);
                                    if (aiStep < 0)
                                        aiStep = (byte) (gameMenuItems.length - 1);
                                    continue;
                                }
                                if (downHeld) {
                                    downHeld = false;
                                    aiStep = (byte) (aiStep + 1);
                                    if (aiStep == (byte) gameMenuItems.length)
                                        aiStep = 0;
                                    continue;
                                }
                                // The back key resumes the game the same way as item 0.
                                if (((autoRepair || confirmHeld) && aiStep == 0) || backPressed) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    backPressed = false;
                                    bossAlive = true;
                                    loopState = 13;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 1) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    // loopState is set to 13 before saving, so a successful save
                                    // resumes the game. A failed save overrides it with the error
                                    // screen.
                                    bossAlive = true;
                                    loopState = 13;
                                    if (!saveGame()) {
                                        ambientType = 2;
                                        bannerMode = 7;
                                        menuState = 9;
                                        loopState = 10;
                                    }
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 2) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogText[0] = gameMenuItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        if (!loadGame()) {
                                            ambientType = 1;
                                            bannerMode = 7;
                                            menuState = 9;
                                            loopState = 10;
                                            continue;
                                        }
                                        bossAlive = true;
                                        loopState = 13;
                                        continue;
                                    }
                                    menuState = 7;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 3) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    // Shows the current level's dialog again. Its type is not 1, 2
                                    // or 7, so the game resumes after it.
                                    dialogType = (byte) (direction + 3 - 1);
                                    bossAlive = true;
                                    loopState = 12;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 4) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    loopState = 10;
                                    menuState = 5;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 5) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogText[0] = gameMenuItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        // A confirmed restart resets the level and then shows its
                                        // dialog before play resumes.
                                        dialogType = (byte) (direction + 3 - 1);
                                        bossAlive = true;
                                        loopState = 12;
                                        resetLevel();
                                        looping = true;
                                        continue;
                                    }
                                    menuState = 7;
                                    continue;
                                }
                                if ((autoRepair || confirmHeld) && aiStep == 6) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    dialogText[0] = gameMenuItems[aiStep] + " ?";
                                    menuState = 8;
                                    if (awaitConfirmKey()) {
                                        looping = false;
                                        bossAlive = true;
                                        loopState = 13;
                                        continue;
                                    }
                                    menuState = 7;
                                }
                            }
                            continue;
                        }
                        if (menuState == 5) {
                            aiStep = 0;
                            loopState = 9;
                            while (loopState == 9) {
                                if (anyKeyHeld)
                                    renderFrame();
                                if (autoFire) {
                                    autoFire = false;
                                    aiStep = (byte) (aiStep - 1);
                                    if (aiStep < 0)
                                        aiStep = (byte) (optionLabels.length - 1);
                                    continue;
                                }
                                if (downHeld) {
                                    downHeld = false;
                                    aiStep = (byte) (aiStep + 1);
                                    if (aiStep == (byte) optionLabels.length)
                                        aiStep = 0;
                                    continue;
                                }
                                // Item 0 toggles animating, which turns the slide-in and slide-out
                                // on or off.
                                if (((boostMode || downPressed || autoRepair) && aiStep == 0)) {
                                    boostMode = false;
                                    downPressed = false;
                                    autoRepair = false;
                                    animating = !animating;
                                    continue;
                                }
                                if ((downPressed || boostMode) && aiStep == 1) {
                                    if (downPressed) {
                                        downPressed = false;
                                        // Volume moves in steps of 20 within 0..100. From the
                                        // default 50, up gives 70 then 100, and down gives 30 then
                                        // 0. 100 + 20 = 120 still fits in a byte before the clamp.
                                        masterVolume += 20;
                                        if (masterVolume > 80)
                                            masterVolume = 100;
                                        // Reaching exactly 20 only happens when stepping up from
                                        // 0. Unmuting in the main menu turns effects back on and
                                        // restarts the menu sound.
                                        if (masterVolume == 20 && bannerMode == 0) {
                                            effectsEnabled = true;
                                            menuSound.play();
                                        }
                                    }
                                    if (boostMode) {
                                        boostMode = false;
                                        masterVolume -= 20;
                                        if (masterVolume < 20)
                                            masterVolume = 0;
                                    }
                                    // All six players always share the one master volume.
                                    menuSound.setVolume(masterVolume);
                                    clickSound.setVolume(masterVolume);
                                    backgrounds.setVolume(masterVolume);
                                    engineSound.setVolume(masterVolume);
                                    doorSound.setVolume(masterVolume);
                                    ambientSound.setVolume(masterVolume);
                                    continue;
                                }
                                if (boostMode && aiStep == 2) {
                                    boostMode = false;
                                    // frameDelay stays within 10..200 in steps of 50. From 100,
                                    // two presses up reach 200, and two down reach 10, since 0 is
                                    // clamped.
                                    frameDelay += 50;
                                    if (frameDelay > 200)
                                        frameDelay = 200;
                                    continue;
                                }
                                if (downPressed && aiStep == 2) {
                                    downPressed = false;
                                    frameDelay -= 50;
                                    if (frameDelay < 10)
                                        frameDelay = 10;
                                    continue;
                                }
                                if ((boostMode || downPressed) && aiStep == 3) {
                                    // The continue after this branch means that if both keys are
                                    // set, downPressed is left for the next pass.
                                    if (boostMode) {
                                        boostMode = false;
                                        if (difficulty > 0) {
                                            // Each difficulty step moves score by baseSpeed in the
                                            // opposite direction. With the default 60, going from
                                            // difficulty 1 to 0 adds 60. difficulty stays within
                                            // 0..2.
                                            score += baseSpeed;
                                            difficulty--;
                                        }
                                        continue;
                                    }
                                    if (downPressed) {
                                        downPressed = false;
                                        if (difficulty < 2) {
                                            score -= baseSpeed;
                                            difficulty++;
                                        }
                                    }
                                    continue;
                                }
                                // Returns to bannerMode, which is 0 when the settings were opened
                                // from the main menu and 7 when opened from the in-game menu.
                                if (((autoRepair || confirmHeld) && aiStep == 4) || backPressed) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    backPressed = false;
                                    loopState = 10;
                                    menuState = bannerMode;
                                    continue;
                                }
                                // These toggles are checked only after every item action, so they
                                // act only on a pass where no item key was pending, whatever row
                                // is selected.
                                if (firePressed) {
                                    firePressed = false;
                                    fullRepaint = !fullRepaint;
                                    continue;
                                }
                                if (leftSoftPressed) {
                                    leftSoftPressed = false;
                                    autoPlay = !autoPlay;
                                    continue;
                                }
                                if (rightSoftPressed) {
                                    rightSoftPressed = false;
                                    allUnlocked = !allUnlocked;
                                }
                            }
                            continue;
                        }
                        if (menuState == 9) {
                            // Clears a confirm left over from the action that failed, so the
                            // message is not dismissed at once.
                            autoRepair = false;
                            loopState = 9;
                            while (loopState == 9) {
                                // Redraws only when a key flag asks, then sleeps a frame with
                                // frameDelay2 set to 100 first.
                                if (anyKeyHeld) {
                                    renderFrame();
                                    frameDelay2 = 100;
                                    sleepFrame();
                                }
                                if (autoRepair || confirmHeld) {
                                    autoRepair = false;
                                    confirmHeld = false;
                                    anyKeyHeld = false;
                                    menuState = bannerMode;
                                    loopState = 10;
                                }
                            }
                            aiStep = 0;
                            continue;
                        }
                        if (menuState == 10) {
                            dialogText[0] = "отправить SMS?";
                            aiStep = 0;
                            while (true) {
                                renderFrame();
                                // Either key flips the choice between rows 0 and 1. Only
                                // confirming row 0 leaves this screen.
                                if (boostMode || downPressed) {
                                    boostMode = false;
                                    downPressed = false;
                                    if (aiStep == 0) {
                                        aiStep = 1;
                                        continue;
                                    }
                                    aiStep = 0;
                                    continue;
                                }
                                if (autoRepair && aiStep == 0) {
                                    autoRepair = false;
                                    loopState = 13;
                                    break;
                                }
                                if (!autoRepair || aiStep != 1)
                                    continue;
                                autoRepair = false;
                            }
                        }
                    }
                }
                // The slide-out mirrors the slide-in, stepping animOffset down by boomKind and
                // clamping at 0.
                if (images[IMG_MAP] != null && isHintOn && animating) {
                    if (bossAlive)
                        while (animOffset > 0) {
                            animOffset = (short) (animOffset - boomKind);
                            if (animOffset <= 0)
                                animOffset = 0;
                            renderFrame();
                        }
                } else {
                    animOffset = 0;
                }
                // Dialog pages run from 1 to maxPage. Down past the last page, or any confirm or
                // back key, closes it.
                if (dialogType != 0) {
                    pageIndex = 1;
                    loopState = 9;
                    autoRepair = false;
                    renderFrame();
                    while (loopState == 9) {
                        if (autoFire) {
                            autoFire = false;
                            if (pageIndex > 1)
                                pageIndex--;
                        } else if (downHeld || autoRepair || confirmHeld || backPressed) {
                            if (downHeld && pageIndex < maxPage) {
                                pageIndex++;
                            } else if (dialogType != 7 && dialogType != 2 && dialogType != 1) {
                                bossAlive = true;
                                loopState = 13;
                            } else {
                                loopState = 10;
                            }
                            downHeld = false;
                            autoRepair = false;
                            confirmHeld = false;
                            backPressed = false;
                        }
                        if (anyKeyHeld)
                            renderFrame();
                    }
                    pageIndex = 1;
                    dialogType = 0;
                }
            }
            // These resets make the next call start with a dispatch pass and play the slide-in.
            loopState = 10;
            bossAlive = true;
            msgScrollState = 0;
            setupSlot();
            drawText(graphics);
            // Clears the key flags that closed the menu so they do not carry into play.
            confirmHeld = false;
            backPressed = false;
            autoRepair = false;
            System.gc();
        } catch (Exception e) {
            inUpdate = false;
            return;
        } finally {
            inUpdate = false;
        }
    }
    




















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
                    graphics.drawImage(images[IMG_MENU], originX + (clipWidth - images[IMG_MENU].getWidth()) / 2 + 3, originY + 10, 20);
                }
            } else if (images[IMG_MENU] != null) {
                // Images taller than 29 px are centred both ways. Shorter ones sit 10 px below the
                // top as a banner, nudged 3 px right.
                if (images[IMG_MENU].getHeight() > 29) {

                    graphics.drawImage(images[IMG_MENU], originX + (clipWidth - images[IMG_MENU].getWidth()) / 2, originY + (clipHeight - images[IMG_MENU].getHeight()) / 2, 20);
                } else {
                    graphics.drawImage(images[IMG_MENU], originX + (clipWidth - images[IMG_MENU].getWidth()) / 2 + 3, originY + 10, 20);
                }
            }

            // The panel is anchored from the bottom-right of the clip area: animOffset is its
            // distance from the right edge and fuel from the bottom. With clipWidth 176 and
            // animOffset 120, drawX is originX+56.
            drawX = originX + clipWidth - animOffset;
            drawY = originY + clipHeight - fuel;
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
                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    drawX -= 10;
                }
            } else if (images[IMG_SCENE] != null) {
                // Pieces from index 9 on are cut from IMG_SCENE first, then pieces 0..8 from
                // IMG_SCENE_MASK are drawn over them. Each piece is clipped to its rectangle and
                // the sheet is shifted by the image offset. All six tables must match clipX in
                // length, and IMG_SCENE_MASK must be loaded whenever IMG_SCENE is.
                for (loopIndex = 9; loopIndex < clipX.length; ++loopIndex) {
                    graphics.setClip(originX + clipX[loopIndex], originY + clipY[loopIndex], clipWidths[loopIndex], clipHeights[loopIndex]);
                    graphics.drawImage(images[IMG_SCENE], originX + clipX[loopIndex] - imageOffsetX[loopIndex], originY + clipY[loopIndex] - imageOffsetY[loopIndex], 20);
                }
                for (loopIndex = 0; loopIndex < 9; ++loopIndex) {
                    graphics.setClip(originX + clipX[loopIndex], originY + clipY[loopIndex], clipWidths[loopIndex], clipHeights[loopIndex]);
                    graphics.drawImage(images[IMG_SCENE_MASK], originX + clipX[loopIndex] - imageOffsetX[loopIndex], originY + clipY[loopIndex] - imageOffsetY[loopIndex], 20);
                }
                // This resets the clip so later text is not cut to the last scene piece.
                graphics.setClip(0, 0, canvasWidth, canvasHeight);
            }

            // These are drawFrame defaults for every screen below. msgRight holds the right edge of
            // the clip area.
            textSlot = 4;
            msgStart = 0;
            message = "";
            textLength = message.length();
            msgWrap = true;
            msgMode = 1;
            msgScrollState = 1;
            currentColor = colorNormal;
            msgRight = originX + clipWidth;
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
                    // labelOffsetX and labelOffsetY must have at least statusLabels.length entries.
                    for (loopIndex = 0; loopIndex < statusLabels.length; ++loopIndex) {
                        msgWrap = false;
                        message = statusLabels[loopIndex];
                        msgX = drawX + labelOffsetX[loopIndex];
                        msgY = drawY + labelOffsetY[loopIndex];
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
                msgY = drawY + rowY[0];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[6]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[3]);
                msgX = drawX + columnX[0];
                msgY = drawY + rowY[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[3]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[4]);
                msgX = drawX + columnX[0];
                msgY = drawY + rowY[2];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[4]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[5]);
                msgX = drawX + columnX[0];
                msgY = drawY + rowY[3];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[5]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[7]);
                msgX = drawX + columnX[0];
                msgY = drawY + rowY[4];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(enemyRobotCounts[7]);
                msgX = drawX + columnX[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[0]);
                msgX = drawX + bottomTextX[0];
                msgY = drawY + bottomTextY[0];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[1]);
                msgX = drawX + bottomTextX[1];
                msgY = drawY + bottomTextY[1];
                textLength = message.length();
                drawFrame(graphics);

                message = Integer.toString(budget[2]);
                msgX = drawX + bottomTextX[2];
                msgY = drawY + bottomTextY[2];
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
                msgX = drawX + bottomTextX[3];
                msgY = drawY + bottomTextY[3];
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
                    msgY = drawY + menuRowY[loopIndex];
                    textLength = message.length();
                    drawFrame(graphics);
                }
            } else if (menuState == 4) {
                // The title takes row 0 and levels start at row 2, so menuRowY needs
                // levelNames.length+2 entries. Locked levels leave empty rows rather than closing
                // up.
                message = "Select level";
                msgX = drawX + 56;
                msgY = drawY + menuRowY[0];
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
                        msgY = drawY + menuRowY[loopIndex + 2];
                        textLength = message.length();
                        drawFrame(graphics);
                    }
                }
            } else if (menuState == 7) {
                for (loopIndex = 0; loopIndex < gameMenuItems.length; ++loopIndex) {
                    if (loopIndex == aiStep) {
                        currentColor = colorHighlight;
                    } else {
                        currentColor = colorNormal;
                    }

                    message = gameMenuItems[loopIndex];
                    msgX = drawX + 56;
                    msgY = drawY + menuRowY[loopIndex];
                    textLength = message.length();
                    drawFrame(graphics);
                }
            } else if (menuState == 5) {
                for (loopIndex = 0; loopIndex < optionLabels.length; ++loopIndex) {
                    if (loopIndex == aiStep) {
                        currentColor = colorHighlight;
                    } else {
                        currentColor = colorNormal;
                    }
                    message = optionLabels[loopIndex];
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
                    msgY = drawY + menuRowY[loopIndex];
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
                    msgY = drawY + optionY[loopIndex];
                    textLength = message.length();
                    drawFrame(graphics);
                }
            } else if (menuState == 9) {
                currentColor = colorNormal;
                message = messages[ambientType];
                msgX = drawX + optionX[0];
                msgY = drawY + optionY[1];
                textLength = message.length();
                drawFrame(graphics);
            } else if (menuState == 10) {
                currentColor = colorNormal;
                msgX = drawX + optionX[0];
                for (int index = 0; index < thresholdTable.length; ++index) {
                    message = smsOfferText[index];
                    // A null entry keeps the previous textLength.
                    if (message != null) {
                        textLength = message.length();
                    }

                    msgWrap = true;
                    msgY = drawY + thresholdTable[index];
                    // Screens at least 208 px tall push this text 20 px down.
                    if (clipHeight >= 208) {
                        msgY += 20;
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
                    msgY = drawY + menuOffsets[loopIndex];
                    if (clipHeight >= 208) {
                        msgY += 20;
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
                    message = smsErrorText[loopIndex];
                    if (message != null) {
                        textLength = message.length();
                    }
                    msgWrap = true;
                    msgY = drawY + bottomOffsets[loopIndex];
                    if (clipHeight >= 208) {
                        msgY += 20;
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
                        graphics.setClip(originX + clipX[loopIndex], originY + clipY[loopIndex], clipWidths[loopIndex], clipHeights[loopIndex]);
                        graphics.drawImage(images[IMG_SCENE], originX + clipX[loopIndex] - imageOffsetX[loopIndex], originY + clipY[loopIndex] - imageOffsetY[loopIndex], 20);
                    }
                    for (loopIndex = 0; loopIndex < 9; ++loopIndex) {
                        graphics.setClip(originX + clipX[loopIndex], originY + clipY[loopIndex], clipWidths[loopIndex], clipHeights[loopIndex]);
                        graphics.drawImage(images[IMG_SCENE_MASK], originX + clipX[loopIndex] - imageOffsetX[loopIndex], originY + clipY[loopIndex] - imageOffsetY[loopIndex], 20);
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

                textSlot = 0;
                activeBuffer = scriptBuffer;
                msgWrap = false;
                // Lines are drawn 10 px apart from originY+13. Each line's text follows the
                // previous one in scriptBuffer, so textOffset advances by that line's length.
                // Length bytes are signed, so each must stay within 0..127.
                for (loopIndex = 0; loopIndex < lineCount; ++loopIndex) {
                    msgStart = textOffset;
                    textLength = scriptData[textStart + loopIndex];
                    msgX = originX + 20;
                    msgY = originY + loopIndex * 10 + 13;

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
                    graphics.setClip(loopIndex = originX + cursorOffsetX, colIndex = originY + cursorOffsetY, 6, 3);
                    graphics.drawImage(images[IMG_FRAME], loopIndex - 0, colIndex - 11, 20);
                }
                if (pageIndex <= maxPage) {
                    graphics.setClip(loopIndex = originX + cursorOffsetX, colIndex = originY + cursorOffsetY + 4, 6, 3);
                    graphics.drawImage(images[IMG_FRAME], loopIndex - 0, colIndex - 13, 20);
                }
            }
            // The full canvas is cleared every frame, but without fullRepaint only the clip area
            // is flushed.
            if (fullRepaint) {
                flushGraphics(0, 0, canvasWidth, canvasHeight);
            } else {
                flushGraphics(originX, originY, clipWidth, clipHeight);
            }
            // These flags change only after a frame completes.
            drawPending = false;
            dirty2 = true;
        } catch (Exception ex) {
        }
    }
	



	//Units:



	
	
	// lets the user switch between two choices; returns true only if the second one is confirmed
	final boolean awaitConfirmKey() {
		try {
			aiStep= 0;
			while (true) {
				renderFrame();
				if (!boostMode && !downPressed) {
				
					// Back, or confirm while the first choice is selected, returns false. The
					// confirm flags are cleared so a held key does not count again.
					if ((!autoRepair && !confirmHeld || aiStep != 0) && !backPressed) {
						if ((autoRepair || confirmHeld) && aiStep == 1) {
							autoRepair= false;
							confirmHeld= false;
							return true;
						}
					} else {
						autoRepair= false;
						confirmHeld= false;
						backPressed= false;
						return false;
					}
				} else {   // switch to the other choice
					boostMode= false;
					downPressed= false;
					if (aiStep == 0)
					aiStep= 1;
					else
					aiStep= 0;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	// creates a robot for the active side from the template kept in slot 30; returns whether it was created
	final boolean placeRobot() {
		try {
			dirty2= true;
			// Slot 30 (2 * 15) lies past both sides' 15 slots and holds the template of the robot
			// to build, so copying from it never touches a live unit.
			charIndex= (short)(2 * 15);
			canMove= false;
			// A unit on the map is stored as a positive code, so any positive tile means the spawn
			// point is occupied and nothing is built.
			if (tileMap[unitY[charIndex]][unitX[charIndex]] > 0)// the spawn tile is taken
				return canMove;
			// Side 1 owns slots 0-14 and side 2 owns slots 15-29. The first slot whose x is 0 gets
			// the robot.
			currentUnit=(byte)(15 * (activeSide - 1)); 
			while (currentUnit < (byte)(15 * activeSide)) {          // each side owns 15 unit slots
				if (unitX[currentUnit] != 0) {
					currentUnit++;
					continue;
				}
				canMove= true;
				unitX[currentUnit]= unitX[charIndex];
				unitY[currentUnit]= unitY[charIndex];
				// The first action is delayed by 0 to 3 ticks: & 7 gives 0..7, and % 4 folds that
				// to 0..3.
				enemyNextTick[currentUnit]= frameTick + (rng.nextInt() & 7) % 4;
				enemyTileId[currentUnit]= 1;
				directions[currentUnit]= directions[charIndex];
				enemyAction[currentUnit]= 0;
				bufferA[currentUnit]= 0;
				codes[currentUnit]= codes[charIndex];
				unitState[currentUnit]=unitState[charIndex];
				unitAction[currentUnit]=10;
				offsets2[currentUnit]= offsets2[charIndex];
				// Slot n is written to the map as n + 45, which keeps unit codes positive and
				// apart from the negative building codes.
				tileMap[unitY[currentUnit]][unitX[currentUnit]] = (byte)(currentUnit +3 * 15);
				spriteRange[currentUnit]= 0;
				bufferB[currentUnit]= 0;
				bubbleType[currentUnit]= bubbleType[charIndex];
				bubbleSize[currentUnit]= bubbleSize[charIndex];
				bubbleY[currentUnit]= bubbleY[charIndex];
				// The three part choices index consecutive blocks of frameStrides rows: bubbleY
				// rows first, then bubbleX rows, then bubbleType rows. The column is direction2 -
				// 1, which is 0 here.
				costTable[currentUnit] = (byte)(frameStrides[bubbleY[currentUnit]][enemyTileId[currentUnit]-1] +
						frameStrides[bubbleSize[currentUnit] + componentNames[2].length][enemyTileId[currentUnit]-1] +
						frameStrides[bubbleType[currentUnit] + componentNames[2].length + componentNames[1].length][enemyTileId[currentUnit]-1] - 5);
				colIndex = 0;
				if (bubbleSize[currentUnit] == 3)
					colIndex = 2;
				else if (bubbleSize[currentUnit] == 2)
					colIndex = 1;
				// For example, bubbleY 2 with bubbleX 3 gives 2 + 2 - 2 = 2.
				enemySpeed[currentUnit] =(byte)( 2 + bubbleY[currentUnit] - colIndex);
				// A template value of 100, set by tryPlaceUnit, means the new robot uses its own
				// slot number.
				if (choiceIndex[charIndex] == 100)
					choiceIndex[currentUnit] = currentUnit;
				else
					choiceIndex[currentUnit] = choiceIndex[charIndex];
				pathLength[currentUnit] = 0;
				pathIndex[currentUnit] = 0;
				loopIndex = levelBonus[0][bubbleType[currentUnit]] + levelBonus[1][bubbleSize[currentUnit]] + levelBonus[2][bubbleY[currentUnit]];
				bombTimer[currentUnit] = (byte)loopIndex;
				bubbleFrame[currentUnit] = bombTimer[currentUnit];
				if (unitX[currentUnit] - playerCol == playerX && unitY[currentUnit] == cursorY2 && threshold < costTable[currentUnit])
					threshold = 50;
				break;
			}

			if (canMove) {
				if (activeSide == 1)
				budget[7]++;
				else
				enemyRobotCounts[7]++;
				explosionTimer = 1;
			} else {
				message = "The limit of robots is achieved!";
				textSlot = 1;
				msgX = originX + 4 + clipWidth - 128;
				msgRight = originX + clipWidth - 4;
				msgY = bottomY - 11;
				msgStart = 0;
				textLength = message.length();
				msgWrap = false;
				msgMode = 2;
				msgScrollState = 1;
				currentColor = colorNormal;
				msgPaused = false;
				setupSlot();
			}
		} catch (Exception e) {
			return false;
		}
		return canMove;
	}
	
	final void sleepFrame() {
		try {
			Thread.sleep(frameDelay2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// AI turn: picks a spawn point and robot settings for a side and tries to build the robot
	final void chooseRobotMove() {
		try {
			// cursorRow holds the tick of the next AI turn, so the AI does nothing before then.
			if (cursorRow <= frameTick) {
				if (aiPhase == 2) {
					// cursorRow is not moved on this return, so side 2 tries again on every call
					// until resource 6 becomes positive.
					if (enemyRobotCounts[6] <= 0)
						return;
					currentUnit = (byte) (2 * 15);
					activeSide = 2;
					directions[currentUnit] = 1;
					if (budget[7] > enemyRobotCounts[7])
					codes[currentUnit] = 31;
					else
					codes[currentUnit] = 11;
					// Code 31 is only chosen while resources 3 and 4 are both at least 1.
					if (enemyRobotCounts[3] < 1 || enemyRobotCounts[4] < 1)
					codes[currentUnit] = 11;
					drawX = 0;
					canMove = false;
					loopIndex = 1;
					while (baseIndex[loopIndex] != 0) {
						// leftmost free spawn point of side 2
						if (buildingClass[loopIndex] == -12 && tileMap[buildingMarkRow[loopIndex]][buildingMarkCol[loopIndex]] == -12) {
							if (!canMove) {
								targetX2 = buildingMarkCol[loopIndex];
								cursorY = buildingMarkRow[loopIndex];
								drawX = targetX2;
								canMove = true;
								bestIndex = (byte) loopIndex;
							} else if (buildingMarkCol[loopIndex] < targetX2) {
								System.out.println(new StringBuffer().append("true b_cx[a]=").append(buildingMarkCol[loopIndex]).append("\tb_cy[a]=").append(buildingMarkRow[loopIndex]).toString());
								targetX2 = buildingMarkCol[loopIndex];
								cursorY = buildingMarkRow[loopIndex];
								drawX = targetX2;
								bestIndex = (byte) loopIndex;
							}
						}
						// gameOver flips on every side-2 turn, so this early stop only applies on
						// every other turn.
						if (canMove && !gameOver && buildingMarkCol[loopIndex] > drawX && buildingClass[loopIndex] != -12 && buildingClass[loopIndex] != -7 && buildingClass[loopIndex] != -8 && buildingClass[loopIndex] != -9 && drawX > 0) {
							directions[currentUnit] = 0;
							codes[currentUnit] = 11;
							break;
						}
						loopIndex++;
					}
					// react to units of side 1 beyond the chosen spawn point
					loopIndex = 0;
					while (loopIndex < 15) {
						if (unitX[loopIndex] > targetX2 && unitX[loopIndex] != 0) {
							// 2 of the 16 masked values give 1 after % 8, so this branch fires
							// about 1 time in 8.
							if ((rng.nextInt() & 15) % 8 == 1) {
								directions[currentUnit] = 0;
								codes[currentUnit] = 31;
								break;
							}
							drawX = unitX[loopIndex];
							bestDistance = levelWidth;
							loopIndex = 0;
							while (loopIndex < 100) {
								if (buildingClass[loopIndex] == -12 &&
								enemyCol[loopIndex] > drawX &&
								enemyCol[loopIndex] < bestDistance) {
									bestDistance = enemyCol[loopIndex];
									days =(short)  loopIndex;
								}
								loopIndex++;
							}
							if (bestDistance != levelWidth) {
								targetX2 = buildingMarkCol[days];
								cursorY = buildingMarkRow[days];
								directions[currentUnit] = 1;
								codes[currentUnit] = 31;
								bestIndex = (byte) loopIndex;
								break;
							}
						}
						loopIndex++;
					}
					unitX[currentUnit] = targetX2;
					unitY[currentUnit] = cursorY;
					unitState[currentUnit] = 1;
					offsets2[currentUnit] = -12;
					// A robot is built only if the side has fewer than 15 robots, resource 6 is
					// positive and a free spawn point was found.
					if (enemyRobotCounts[7] < 15 && enemyRobotCounts[6] > 0 && canMove) {
						tryPlaceUnit();
					}
					gameOver = !gameOver;
					// Without autoPlay, aiPhase stays 2 and the AI only ever plays side 2.
					if (autoPlay) {
						aiPhase = 1;
					}
				} else if (aiPhase == 1) {
					
					currentUnit = (byte) (2 * 15);
					activeSide = 1;
					directions[currentUnit] = 0;
					if (enemyRobotCounts[7] > budget[7])
					codes[currentUnit] = 31;
					else
					codes[currentUnit] = 11;
					if (budget[3] < 1 || budget[4] < 1)
					codes[currentUnit] = 11;
					// The search starts from the previous best x, so the early stop below compares
					// against it until a better point is found.
					drawX = aiBestX;
					canMove = false;
					loopIndex = 1;
					while (baseIndex[loopIndex] != 0) {
						// rightmost free spawn point of side 1
						if (buildingClass[loopIndex] == -10 && tileMap[buildingMarkRow[loopIndex]][buildingMarkCol[loopIndex]] == -10) {
							if (!canMove) {
								aiBestX = buildingMarkCol[loopIndex];
								aiBestY = buildingMarkRow[loopIndex];
								canMove = true;
								bestIndex = (byte) loopIndex;
							} else if (buildingMarkCol[loopIndex] > aiBestX) {
								aiBestX = buildingMarkCol[loopIndex];
								aiBestY = buildingMarkRow[loopIndex];
								drawX = aiBestX;
								bestIndex = (byte) loopIndex;
							}
						}
						if (canMove && !dirty && buildingMarkCol[loopIndex] < drawX && buildingClass[loopIndex] != -10 && buildingClass[loopIndex] != -1 && buildingClass[loopIndex] != -2 && buildingClass[loopIndex] != -3) {
							directions[currentUnit] = 1; 
							codes[currentUnit] = 11;
							break;
						}
						loopIndex++;
					}
					// units of side 2 behind the chosen spawn point
					loopIndex = 0;
					while (loopIndex < 15) {
						// Side 2 units are in slots 15-29.
						if (unitX[loopIndex + 15] < aiBestX && unitX[loopIndex + 15] != 0 && !dirty) {
								directions[currentUnit] = 1;
								codes[currentUnit] = 31;
								break;
						}
						loopIndex++;
					}
					unitX[currentUnit] = aiBestX;
					unitY[currentUnit] = aiBestY;
					unitState[currentUnit] = 1;
					offsets2[currentUnit] = -10;
					if (budget[7] < 15 && budget[6] > 0 && canMove) {
						tryPlaceUnit();
					}
					// dirty flips on every side-1 turn, so the checks that depend on it alternate.
					dirty = !dirty;
					aiPhase = 2;
				}
				if (autoPlay) {
					loopIndex = 200;
				} else {
					loopIndex = 300;
				}
				// A positive mask keeps the delay from going negative. The masked value only has
				// bits of 200 or 300, so the next turn comes 50 to 250 or 50 to 350 ticks later,
				// and not evenly spread.
				cursorRow = frameTick + (rng.nextInt() & loopIndex) + 50;
			}
		} catch (Exception e) {
		}
	}
	
	// picks random robot parts, lowers them until the active side can pay, then builds the robot
	final void tryPlaceUnit() {
		try {
			// (x & 15) % 3 gives 0 for 6 of the 16 values and 1 or 2 for 5 each.
			bubbleType[currentUnit] = (byte)((rng.nextInt() & 15) % 3);
			bubbleSize[currentUnit] = (byte)((rng.nextInt() & 15) % 4);
			bubbleY[currentUnit] = (byte)((rng.nextInt() & 15) % 3);
			choiceIndex[currentUnit] = 100;
			active = false;
			while (!active) {
				loopIndex = 0;
				while (loopIndex < 3) {
					// The sums are reset on each pass, so a free build by the rule below pays
					// nothing.
					placementCost[loopIndex] = 0;
					loopIndex++;
				}
				// After tick 3600, side 2 with exactly 1 in resource 6 builds without the price
				// check.
				if (activeSide == 2 && enemyRobotCounts[6] == 1 && frameTick > 3600) {
					active = true;
					break;
				}
				colIndex = 0;
				while (colIndex < componentNames.length) {
					if (colIndex == 0)
						kindValue = (short)(bubbleY[currentUnit]);
					else if (colIndex == 1)
						kindValue = (short)(bubbleSize[currentUnit]);
					else if (colIndex == 2)
						kindValue = (short)(bubbleType[currentUnit]);
					col = 0;
					while (col <= 2) {
						// Each cost figure is drawn as it is added to the total.
						message = Integer.toString(costs[2 - colIndex][kindValue * 3 + col]);
						msgX = originX + headerX[col + 4];
						msgY = originY + headerY[2 - colIndex + 5];
						drawFrame(graphics);
						placementCost[col] += costs[2 - colIndex][kindValue * 3 + col]; // total cost per resource
						col++;
					}
					colIndex++;
				}
				col = 0;
				while (col <= 2) { // check that the active side can pay every resource
					if (activeSide == 1) {
						if (budget[col] < placementCost[col]) {
							active = false;
							break;
						}
						active = true;
					} else if (activeSide == 2) {
						if (enemyRobotCounts[col] < placementCost[col]) {
							active = false;
							break;
						}
						active = true;
					}
					col++;
				}
				// bubbleY is lowered first, then bubbleType. bubbleX is never lowered, and the
				// loop gives up once both are 0.
				if (!active) {// try cheaper parts
					if (bubbleY[currentUnit] > 0)
						bubbleY[currentUnit]--;
					else if (bubbleType[currentUnit] > 0)
						bubbleType[currentUnit]--;
					else
						break;
				}
			}
			if (active) {
				col = 0;
				while (col <= 2) { // pay the cost
					if (activeSide == 1) {
						budget[col] -= placementCost[col];
					} else if (activeSide == 2) {
						enemyRobotCounts[col] -= placementCost[col];
					}
					col++;
				}
				baseCode = bestIndex;
				placeRobot();
			} else {
				col = 0;
				while (col <= 2) {
					col++;
				}
			}
		} catch (Exception e) {
		}
	}










    // unit slots (indices 0..30)





    /**
     * Rebuilds the level chosen by direction (1 to 3). Steps: zero every slot and counter, read
     * the level file, stamp each object's footprint into tileMap, register buildings in slots 1 to
     * 99, then run that level's setup. Any exception (missing file, column past 1006, footprint
     * off the map, a hundredth building) ends the load where it stands, with only part of the
     * level filled in.
     */
    final void resetLevel() {
        try {
            charIndex = 0;

            // clear all unit/entity slot arrays
            while (charIndex <= 30) {
                unitX[charIndex] = 0;
                spriteRange[charIndex] = 0;
                spriteFrameSet[charIndex] = 0;
                unitAction[charIndex] = 0;
                bombTimer[charIndex] = 0;
                spriteWeights[charIndex] = 0;
                unitX[charIndex] = 0;
                unitY[charIndex] = 0;
                unitDirection[charIndex] = 0;
                enemyY[charIndex] = 0;
                moveDelay[charIndex] = 0;
                enemySpeed[charIndex] = 0;
                costTable[charIndex] = 0;
                enemyAction[charIndex] = 0;
                enemyNextTick[charIndex] = 0;
                enemyTileId[charIndex] = 0;
                directions[charIndex] = 0;
                pathLength[charIndex] = 0;
                pathIndex[charIndex] = 0;
                offsets2[charIndex] = 0;
                savedTile[charIndex] = 0;
                unitMode[charIndex] = 0;
                spriteRange[charIndex] = 0;
                enemyAnimCounter[charIndex] = 0;
                reloadTimer[charIndex] = 0;
                spriteYs[charIndex] = 0;
                spriteVx[charIndex] = 0;
                spriteVy[charIndex] = 0;
                spriteW2[charIndex] = 0;
                enemyAnimIndex[charIndex] = 0;
                spriteFrameSet[charIndex] = 0;
                cycleState[charIndex] = 0;
                spriteDamage[charIndex] = 0;
                spriteWeights[charIndex] = 0;
                enemyAvatar[charIndex] = 0;
                itemState[charIndex] = 0;
                codes[charIndex] = 0;
                unitState[charIndex] = 0;
                itemCount[charIndex] = 0;
                bufferA[charIndex] = 0;
                bufferB[charIndex] = 0;
                unitAction[charIndex] = 0;
                bulletVy[charIndex] = 0;
                bufferC[charIndex] = 0;
                enemyStatus[charIndex] = 0;
                bulletDamage[charIndex] = 0;
                itemX[charIndex] = 0;
                unitKind[charIndex] = 0;
                itemKind[charIndex] = 0;
                bubbleType[charIndex] = 0;
                bubbleSize[charIndex] = 0;
                bubbleY[charIndex] = 0;
                bombTimer[charIndex] = 0;
                choiceIndex[charIndex] = 0;
                itemSprites[charIndex] = 0;
                itemScores[charIndex] = 0;
                pathX[charIndex] = 0;
                pathY[charIndex] = 0;
                charIndex++;
            }

            frameIndex = 0;
            facing2 = 1;
            // hudPartHeights must hold at least two entries.
            baseFrame = hudPartHeights[1];

            gravity = -100;
            textSlot = 2;
            msgX = 0;
            msgRight = 0;
            msgScrollState = 3;

            setupSlot();

            charIndex = 0;
            while (charIndex < budget.length) {
                budget[charIndex] = 0;
                enemyRobotCounts[charIndex] = 0;
                pendingItems[charIndex] = 0;
                charIndex++;
            }

            playerCol = 11;
            heroY = 11;
            playerX = 8;
            cursorY2 = 6;
            threshold = 40;
            facing2 = 1;
            frameTick = 0;
            cursorRow = 100;
            cameraX = 0;
            cameraY2 = 0;

            loopIndex = 0;
            // The building arrays need at least 100 entries. Slot 0 is cleared but never
            // registered, because registration starts at col = 1.
            while (loopIndex < 100) {
                enemyCol[loopIndex] = 0;
                enemyRow[loopIndex] = 0;
                buildingMarkCol[loopIndex] = 0;
                buildingMarkRow[loopIndex] = 0;
                buildingHealth[loopIndex] = 0;
                buildingClass[loopIndex] = 0;
                baseIndex[loopIndex] = 0;
                loopIndex++;
            }

            // clear map tile arrays
            loopIndex = 0;
            while (loopIndex < mapRows) {
                colIndex = 0;
                // Clears the widest level (1007 columns) whatever levelWidth is, so nothing from a
                // wider previous level remains.
                while (colIndex < 1007) {
                    itemMap[loopIndex][colIndex] = 0;
                    tileMap[loopIndex][colIndex] = 0;
                    colIndex++;
                }
                loopIndex++;
            }

            System.gc();

            // pick the level file for the current level number
            if (direction == 1) {
                levelWidth = 610;
                levelFile = "lev1.dat";
            } else if (direction == 2) {
                levelWidth = 1007;
                levelFile = "lev2.dat";
            } else if (direction == 3) {
                levelWidth = 1007;
                levelFile = "lev3.dat";
            }

            // getResourceAsStream returns null for a missing resource. The first readShort then
            // throws and the catch abandons the load.
            levelStream = new DataInputStream(
                    ((Object) this).getClass().getResourceAsStream(levelFile));

            // read per-row entry counts
            layerLengths = new short[mapRows];
            curY = 0;
            while (curY < mapRows) {
                layerLengths[curY] = levelStream.readShort();
                curY++;
            }

            // read sparse tile/item data per row
            curY = 0;
            while (curY < mapRows) {
                curX = 0;
                while (curX < layerLengths[curY] / 2) {
                    drawX = levelStream.readShort();
                    // Stored as kind + 76, so an empty cell stays 0. Kinds 0 to 51 land in 76 to
                    // 127. Larger ones wrap negative in the byte and are skipped by the > 0 scan
                    // below.
                    itemMap[curY][drawX] = (byte) (levelStream.readByte() + 76);
                    curX++;
                }
                curY++;
            }

            levelStream.close();

            // Next free building slot. -col must fit in a byte, and the arrays end at index 99.
            col = 1;
            drawY = 0;
            while (drawY < mapRows) {
                drawX = 0;
                while (drawX < levelWidth) {
                    // Negative footprint marks are skipped. The 80 written below goes into the row
                    // above, which the scan has already passed, so it is not reprocessed here.
                    if (itemMap[drawY][drawX] > 0) {
                        kindValue = (short) (itemMap[drawY][drawX] - 76);

                        // An object is placed only if its icon image is loaded. Kind 43 (stored
                        // 119) is the one exception. spriteIconIdx[kind] + 76 must stay below 127.
                        if (images[spriteIconIdx[kindValue] + 76] != null
                                || kindValue + 76 == 119) {
                            colLoop = cellSpanX[kindValue];
                            // With image 80 loaded, kind 0 is two cells wider, so tileSprites[0]
                            // rows need cellSpanX[0] + 2 entries.
                            if (images[80] != null && kindValue == 0) {
                                colLoop += 2;
                            }

                            // burn tile footprint into tileMap
                            loopIndex = 0;
                            // The footprint grows upward from the anchor row, with the sprite rows
                            // flipped. With cellSpanY = 3, sprite row 2 goes to drawY and sprite
                            // row 0 to drawY - 2. This needs drawY >= cellSpanY - 1 and drawX +
                            // colLoop <= 1007.
                            while (loopIndex < cellSpanY[kindValue]) {
                                colIndex = 0;
                                while (colIndex < colLoop) {
                                    tileMap[drawY - loopIndex][drawX + colIndex] =
                                            (byte) (tileSprites[kindValue][cellSpanY[kindValue]
                                                    - 1 - loopIndex][colIndex] / 2);

                                    // For building kinds 0 to 3, each empty covered cell with a
                                    // non-zero tile gets -col. That links it to the slot
                                    // registered just below with this same col. The anchor cell
                                    // itself is non-zero, so it is never overwritten.
                                    if (itemMap[drawY][drawX] >= 76
                                            && itemMap[drawY][drawX] <= 79
                                            && itemMap[drawY - loopIndex][drawX + colIndex] == 0
                                            && tileMap[drawY - loopIndex][drawX + colIndex] > 0) {
                                        itemMap[drawY - loopIndex][drawX + colIndex] =
                                                (byte) (-1 * col);
                                    }
                                    colIndex++;
                                }
                                loopIndex++;
                            }

                            if (images[80] != null && kindValue == 0) {
                                itemMap[drawY - 1][drawX + 7] = 80;
                            }

                            // register building / base entries
                            if (itemMap[drawY][drawX] == 76) {
                                // budget[6] and enemyRobotCounts[6] are still 0 here, so baseIndex
                                // runs 5, 6, 7 and so on in scan order. The first kind-0 building
                                // gets 0 + 0 + 1 + 4 = 5.
                                pendingItems[6]++;
                                itemMap[drawY - entranceOffsetRow[kindValue]]
                                        [drawX + entranceOffsetCol[kindValue]] = 100;
                                // buildingMarkCol and buildingMarkRow hold the column and row where
                                // buildingClass is written back into tileMap at the end.
                                enemyCol[col] = (short) drawX;
                                enemyRow[col] = (byte) drawY;
                                buildingMarkCol[col] = (short) (drawX + markOffsetCol[kindValue]);
                                buildingMarkRow[col] = (byte) (drawY + markOffsetRow[kindValue]);
                                buildingHealth[col] = 1500;
                                baseIndex[col] = (byte) (budget[6]
                                        + enemyRobotCounts[6] + pendingItems[6] + 4);
                                // Default class. A kind-0 building keeps -11 unless its level's
                                // table below remaps its baseIndex.
                                buildingClass[col] = -11;
                                col++;
                            } else if (itemMap[drawY][drawX] >= 77
                                    && itemMap[drawY][drawX] <= 79) {
                                enemyCol[col] = (short) drawX;
                                enemyRow[col] = (byte) drawY;
                                buildingMarkCol[col] = (short) (drawX + markOffsetCol[kindValue]);
                                buildingMarkRow[col] = (byte) (drawY + markOffsetRow[kindValue]);
                                buildingHealth[col] = 500;
                                // Kinds 1 to 3 use their kind as baseIndex, so they never collide
                                // with the 5 and up given to kind 0.
                                baseIndex[col] = (byte) kindValue;
                                col++;
                            }
                        }
                    }
                    drawX++;
                }
                drawY++;
            }

            // ── level-specific setup ──────────────────────────────────────────

            if (direction == 1) {
                budget[0] = 74;
                enemyRobotCounts[0] = 74;
                budget[1] = 53;
                enemyRobotCounts[1] = 53;
                budget[2] = 21;
                enemyRobotCounts[2] = 21;

                // In level 1 the fourth kind-0 building (baseIndex 8) becomes -12. The second,
                // third and any past the fourth keep -11.
                col = 1;
                while (col < 100) {
                    if (baseIndex[col] == 5) buildingClass[col] = -10;
                    if (baseIndex[col] == 8) buildingClass[col] = -12;
                    if (baseIndex[col] == 1) buildingClass[col] = -4;
                    if (baseIndex[col] == 3) buildingClass[col] = -5;
                    if (baseIndex[col] == 2) buildingClass[col] = -6;
                    col++;
                }

                days = 0;
                while (days < 3) {
                    // Every spawn reuses slot 30, so all of its fields are rewritten for each
                    // robot before placeRobot.
                    currentUnit = 30;
                    activeSide = 2;
                    message = "";
                    // Level 1 robots sit on a diagonal: (176,5), (177,6), (178,7).
                    unitX[currentUnit] = (short) (176 + days);
                    unitY[currentUnit] = (byte) (5 + days);
                    directions[currentUnit] = 1;
                    codes[currentUnit] = 31;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = 0;
                    bubbleSize[currentUnit] = 0;
                    bubbleY[currentUnit] = 1;
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

            } else if (direction == 2) {
                budget[0] = 99;
                enemyRobotCounts[0] = 0;
                budget[1] = 99;
                enemyRobotCounts[1] = 0;
                budget[2] = 99;
                enemyRobotCounts[2] = 0;

                days = 0;
                while (days < 9) {
                    currentUnit = 30;
                    activeSide = 1;
                    message = "";
                    // The mask keeps the value at 0 to 15, so % 3 gives 0 to 2, but unevenly: 0
                    // comes up 6 times in 16 and 1 and 2 five times each. rng has a fixed seed, so
                    // layouts repeat for the same draw history.
                    unitX[currentUnit] = (short) (20 + (rng.nextInt() & 15) % 3);
                    unitY[currentUnit] = (byte) (0 + days);
                    directions[currentUnit] = 0;
                    codes[currentUnit] = 31;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    bubbleSize[currentUnit] = (byte) ((rng.nextInt() & 15) % 4);
                    bubbleY[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

                col = 1;
                while (col < 100) {
                    // In level 2 every kind-0 building (baseIndex 5 and up) becomes -12.
                    if (baseIndex[col] >= 4) buildingClass[col] = -12;
                    if (baseIndex[col] == 1) buildingClass[col] = -7;
                    if (baseIndex[col] == 3) buildingClass[col] = -8;
                    if (baseIndex[col] == 2) buildingClass[col] = -9;
                    col++;
                }

            } else if (direction == 3) {
                budget[0] = 99;
                enemyRobotCounts[0] = 0;
                budget[1] = 99;
                enemyRobotCounts[1] = 0;
                budget[2] = 99;
                enemyRobotCounts[2] = 0;
                playerCol = 135;

                days = 0;
                while (days < 9) {
                    currentUnit = 30;
                    activeSide = 1;
                    message = "";
                    // Columns 138 to 145.
                    unitX[currentUnit] = (short) (138 + (rng.nextInt() & 15) % 8);
                    unitY[currentUnit] = (byte) (0 + days);
                    directions[currentUnit] = 0;
                    codes[currentUnit] = 0;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    // Gives 1 to 3, never 0.
                    bubbleSize[currentUnit] = (byte) (((rng.nextInt() & 15) % 3) + 1);
                    bubbleY[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

                days = 0;
                while (days < 4) {
                    currentUnit = 30;
                    activeSide = 2;
                    message = "";
                    unitX[currentUnit] = (short) (168 + days);
                    unitY[currentUnit] = (byte) (2 + days);
                    directions[currentUnit] = 1;
                    codes[currentUnit] = 33;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    bubbleSize[currentUnit] = (byte) ((rng.nextInt() & 15) % 4);
                    bubbleY[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

                days = 0;
                while (days < 2) {
                    currentUnit = 30;
                    activeSide = 2;
                    message = "";
                    unitX[currentUnit] = (short) (35 + days);
                    unitY[currentUnit] = (byte) (5 + days);
                    directions[currentUnit] = 1;
                    codes[currentUnit] = 33;
                    unitState[currentUnit] = 1;
                    offsets2[currentUnit] = 0;
                    bubbleType[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    bubbleSize[currentUnit] = (byte) ((rng.nextInt() & 15) % 4);
                    bubbleY[currentUnit] = (byte) ((rng.nextInt() & 15) % 3);
                    choiceIndex[currentUnit] = 100;
                    placeRobot();
                    days++;
                }

                col = 1;
                while (col < 100) {
                    if (baseIndex[col] == 5) buildingClass[col] = -12;
                    if (baseIndex[col] == 6) buildingClass[col] = -10;
                    if (baseIndex[col] == 7) buildingClass[col] = -12;
                    if (baseIndex[col] == 8) buildingClass[col] = -12;
                    if (baseIndex[col] == 9) buildingClass[col] = -12;
                    if (baseIndex[col] == 1) buildingClass[col] = -7;
                    if (baseIndex[col] == 3) buildingClass[col] = -8;
                    if (baseIndex[col] == 2) buildingClass[col] = -9;
                    col++;
                }
            }

            // write buildings back into the tile map and update counters
            col = 0;
            while (col < 100) {
                tileMap[buildingMarkRow[col]][buildingMarkCol[col]] = buildingClass[col];
                if (buildingClass[col] != -11) {
                    if (buildingClass[col] == -10) {
                        budget[6]++;
                        pendingItems[6]--;
                    } else if (buildingClass[col] == -12) {
                        enemyRobotCounts[6]++;
                        pendingItems[6]--;
                    } else if (buildingClass[col] == -4) {
                        pendingItems[3]++;
                    } else if (buildingClass[col] == -1) {
                        budget[3]++;
                    } else if (buildingClass[col] == -7) {
                        enemyRobotCounts[3]++;
                    } else if (buildingClass[col] == -5) {
                        pendingItems[4]++;
                    } else if (buildingClass[col] == -2) {
                        budget[4]++;
                    } else if (buildingClass[col] == -8) {
                        enemyRobotCounts[4]++;
                    } else if (buildingClass[col] == -6) {
                        pendingItems[5]++;
                    } else if (buildingClass[col] == -3) {
                        budget[5]++;
                    } else if (buildingClass[col] == -9) {
                        enemyRobotCounts[5]++;
                    }
                }
                col++;
            }

        } catch (Exception ex) {
            // load errors are ignored
        }
    }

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
            saveOutput.writeByte(facing2);
            saveOutput.writeShort(playerCol);
            saveOutput.writeShort(heroY);
            saveOutput.writeByte(direction);
            saveOutput.writeByte(facingDir);
            saveOutput.writeByte(facing2);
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
            saveOutput.writeShort(mapRows);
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
            while (curY < mapRows) {
                layerLengths[curY] = saveInput.readShort();
                curY++;
            }
            // For each row: first pass counts the cells that differ from the level file,
            // second pass (same row again) writes those cells and their differences.
            canMove = false;
            days = 0;
            loopIndex = 0;
            while (loopIndex < mapRows) {                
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
                        if ((scratchCells[colIndex] - itemMap[loopIndex][colIndex] != 0) && (itemMap[loopIndex][colIndex] >= 0)) {                            
                            days++;
                        }
                        if (colIndex == levelWidth - 1) {
                            // The count has to come before the cells it describes. Decrementing
                            // loopIndex makes the same row run again, this time in write mode.
                            saveOutput.writeShort(days);
                            canMove = true;
                            loopIndex--;
                        }
                    } else {
                        if ((scratchCells[colIndex] - itemMap[loopIndex][colIndex] != 0) && (itemMap[loopIndex][colIndex] >= 0)) {                            
                            saveOutput.writeShort(colIndex);
                            // The stored byte is level code minus current code. For example, level
                            // 80 and current 76 store 4, and a cell that is now empty stores 80.
                            // Loading subtracts this value to get the current code back.
                            saveOutput.writeByte((scratchCells[colIndex] - itemMap[loopIndex][colIndex]));
                        }
                        if (colIndex == levelWidth - 1) {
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
                saveOutput.writeByte(buildingMarkRow[loopIndex]);
                saveOutput.writeByte(buildingClass[loopIndex]);
                saveOutput.writeByte(baseSide[loopIndex]);
                saveOutput.writeByte(baseIndex[loopIndex]);
                // buildingHealth is written twice. The load reads it twice, and the second read is
                // the value kept.
                saveOutput.writeShort(buildingHealth[loopIndex]);
                saveOutput.writeShort(enemyCol[loopIndex]);
                saveOutput.writeShort(buildingMarkCol[loopIndex]);
                saveOutput.writeShort(buildingHealth[loopIndex]);
                days++;
                loopIndex++;
            }
            saveOutput.write(budget);
            saveOutput.write(enemyRobotCounts);
            saveOutput.write(pendingItems);
            saveOutput.write(unitY);
            saveOutput.write(unitDirection);
            saveOutput.write(enemyY);
            saveOutput.write(moveDelay);
            saveOutput.write(enemySpeed);
            saveOutput.write(costTable);
            saveOutput.write(enemyAction);
            saveOutput.write(enemyTileId);
            saveOutput.write(directions);
            saveOutput.write(pathLength);
            saveOutput.write(pathIndex);
            saveOutput.write(offsets2);
            saveOutput.write(savedTile);
            saveOutput.write(unitMode);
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
            saveOutput.write(enemyAnimIndex);
            saveOutput.write(spriteFrameSet);
            saveOutput.write(cycleState);
            saveOutput.write(spriteDamage);
            saveOutput.write(enemyAvatar);
            saveOutput.write(itemState);
            saveOutput.write(codes);
            saveOutput.write(unitState);
            saveOutput.write(itemCount);
            saveOutput.write(bufferA);
            saveOutput.write(unitAction);
            saveOutput.write(bufferC);
            saveOutput.write(enemyStatus);
            saveOutput.write(itemX);
            saveOutput.write(unitKind);
            saveOutput.write(bubbleType);
            saveOutput.write(bubbleSize);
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
                saveOutput.writeInt(enemyNextTick[loopIndex]);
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
            saveOutput.writeByte(123);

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

                levelStream = new DataInputStream(getClass().getResourceAsStream(levelFile));
                layerLengths = new short[mapRows];
                curY = 0;
                while (curY < mapRows) {
                    layerLengths[curY] = levelStream.readShort();
                    curY++;
                }
                // Rebuild each row from the level file, then apply the saved differences
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    curX = 0;
                    while (curX < layerLengths[loopIndex] / 2) {
                        drawX = levelStream.readShort();
                        // The same +76 offset used when saving.
                        itemMap[loopIndex][drawX] = (byte)(levelStream.readByte() + 76);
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
                levelStream.close();
                System.gc();

                drawY = 0;
                while (drawY < mapRows) {
                    drawX = 0;
                    while (drawX < levelWidth) {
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
                    buildingMarkRow[loopIndex] = saveInput.readByte();
                    buildingClass[loopIndex] = saveInput.readByte();
                    baseSide[loopIndex] = saveInput.readByte();
                    baseIndex[loopIndex] = saveInput.readByte();
                    buildingHealth[loopIndex] = saveInput.readShort();
                    enemyCol[loopIndex] = saveInput.readShort();
                    buildingMarkCol[loopIndex] = saveInput.readShort();
                    buildingHealth[loopIndex] = saveInput.readShort();
                    // A zero enemyCol skips map placement, but the record is still loaded.
                    if (enemyCol[loopIndex] != 0) {
                        tileMap[buildingMarkRow[loopIndex]][buildingMarkCol[loopIndex]] = buildingClass[loopIndex];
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
                baseIndex[loopIndex] = 0;
                // These reads must follow the same order and array lengths as the writes in
                // saveGame.
                saveInput.read(budget);
                saveInput.read(enemyRobotCounts);
                saveInput.read(pendingItems);
                saveInput.read(unitY);
                saveInput.read(unitDirection);
                saveInput.read(enemyY);
                saveInput.read(moveDelay);
                saveInput.read(enemySpeed);
                saveInput.read(costTable);
                saveInput.read(enemyAction);
                saveInput.read(enemyTileId);
                saveInput.read(directions);
                saveInput.read(pathLength);
                saveInput.read(pathIndex);
                saveInput.read(offsets2);
                saveInput.read(savedTile);
                saveInput.read(unitMode);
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
            saveInput.read(enemyAnimIndex);
            saveInput.read(spriteFrameSet);
            saveInput.read(cycleState);
            saveInput.read(spriteDamage);
            saveInput.read(enemyAvatar);
            saveInput.read(itemState);
            saveInput.read(codes);
            saveInput.read(unitState);
            saveInput.read(itemCount);
            saveInput.read(bufferA);
            saveInput.read(unitAction);
            saveInput.read(bufferC);
            saveInput.read(enemyStatus);
            saveInput.read(itemX);
            saveInput.read(unitKind);
            saveInput.read(bubbleType);
            saveInput.read(bubbleSize);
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
                enemyNextTick[loopIndex] = saveInput.readInt();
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
            if (saveInput.readByte() != 123) {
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


    /**
     * Copies the pending msg fields into slot textSlot and converts its characters to font row and
     * glyph codes. Any exception is swallowed and leaves the slot partly filled.
     */
    final void setupSlot() {
        try {
            slotTop[textSlot] = msgY;
            slotLeft[textSlot] = msgX;
            slotRight[textSlot] = msgRight;
            // A right edge of -1 means the slot ends at the right edge of the current clip.
            if (slotRight[textSlot] == -1) {
                slotRight[textSlot] = originX + clipWidth;
            }
            slotMode[textSlot] = msgMode;
            slotScrollState[textSlot] = msgScrollState;
            slotLength[textSlot] = textLength;
            slotTextWidth[textSlot] = 0;
            slotScrollX[textSlot] = 0;
            slotColors[textSlot] = currentColor;
            slotWrapping[textSlot] = msgPaused;
            slotCentered[textSlot] = msgWrap;
            if (!fromBytes) {
                // Clamps the slot to the end of the source. For example, length 10 with msgStart 4
                // and textLength 20 gives 6 characters.
                if (msgStart + textLength >= message.length()) slotLength[textSlot] = message.length() - msgStart;
            } else {
                if (msgStart + textLength >= activeBuffer.length) slotLength[textSlot] = activeBuffer.length - msgStart;
            }
            // Map each character to a font row and a glyph index within that row
            for (charIndex = 0; charIndex < slotLength[textSlot]; ++charIndex) {
                // Masking with 255 keeps byte input in 0..255, so byte text never reaches the
                // Cyrillic ranges and uses the 0xC0..0xFF rows instead.
                if (fromBytes) currentChar = (char) (activeBuffer[msgStart + charIndex] & 255);
                else currentChar = message.charAt(msgStart + charIndex);
                // Upper and lower case share codes 0..31 on row 1, so both cases draw the same
                // glyph. The same holds for Latin letters on row 0 and for the two 0xC0/0xE0
                // blocks.
                if (currentChar >= 0x0410 && currentChar <= 0x042F) {
                    charTypes[textSlot][charIndex] = 1;
                    charCodes[textSlot][charIndex] = (byte) (currentChar - 0x0410);
                } else if (currentChar >= 0x0430 && currentChar <= 0x044F) {
                    charTypes[textSlot][charIndex] = 1;
                    charCodes[textSlot][charIndex] = (byte) (currentChar - 0x0430);
                } else if (currentChar >= '0' && currentChar <= '9') {
                    if (digitsBold[textSlot]) {
                        charTypes[textSlot][charIndex] = 2;
                    } else {
                        charTypes[textSlot][charIndex] = 0;
                    }
                    // Digits use codes 0..9, on row 2 when digitsBold is set for this slot and on
                    // row 0 otherwise.
                    charCodes[textSlot][charIndex] = (byte) (currentChar - '0');
                } else if (currentChar >= 'A' && currentChar <= 'Z') {
                    charTypes[textSlot][charIndex] = 0;
                    // Letters follow the digits on row 0, so 'A' is code 10 and 'Z' is code 35.
                    charCodes[textSlot][charIndex] = (byte) (currentChar + 10 - 'A');
                } else if (currentChar >= 'a' && currentChar <= 'z') {
                    charTypes[textSlot][charIndex] = 0;
                    charCodes[textSlot][charIndex] = (byte) (currentChar + 10 - 'a');
                } else if (currentChar >= 0x00C0 && currentChar <= 0x00DF) {
                    charTypes[textSlot][charIndex] = 1;
                    charCodes[textSlot][charIndex] = (byte) (currentChar - 0x00c0);
                } else if (currentChar >= 0x00E0 && currentChar <= 0x00FF) {
                    charTypes[textSlot][charIndex] = 1;
                    charCodes[textSlot][charIndex] = (byte) (currentChar - 0x00e0);
                } else {
                    charTypes[textSlot][charIndex] = 2;
                    // Any character without a case below keeps code 10, the same glyph as a space.
                    charCodes[textSlot][charIndex] = 10;
                    switch (currentChar) {
                        case ' ':
                            charCodes[textSlot][charIndex] = 10;
                            break;
                        case '!':
                            charCodes[textSlot][charIndex] = 15;
                            break;
                        case '\"':
                            charCodes[textSlot][charIndex] = 26;
                            break;
                        case '#':
                            charCodes[textSlot][charIndex] = 33;
                            break;
                        case '%':
                            charCodes[textSlot][charIndex] = 17;
                            break;
                        case '\'':
                        case '\u0091':
                        case '\u0092':
                        case '`':
                            charCodes[textSlot][charIndex] = 25;
                            break;
                        case '(':
                            charCodes[textSlot][charIndex] = 23;
                            break;
                        case ')':
                            charCodes[textSlot][charIndex] = 24;
                            break;
                        case '*':
                            charCodes[textSlot][charIndex] = 32;
                            break;
                        case '+':
                            charCodes[textSlot][charIndex] = 19;
                            break;
                        case ',':
                            charCodes[textSlot][charIndex] = 12;
                            break;
                        case '-':
                        case '\u0096':
                        case '\u0097':
                        case '\u00AD':
                            charCodes[textSlot][charIndex] = 18;
                            break;
                        case '.':
                            charCodes[textSlot][charIndex] = 11;
                            break;
                        case '/':
                            charCodes[textSlot][charIndex] = 20;
                            break;
                        case ':':
                            charCodes[textSlot][charIndex] = 13;
                            break;
                        case ';':
                            charCodes[textSlot][charIndex] = 14;
                            break;
                        case '?':
                            charCodes[textSlot][charIndex] = 16;
                            break;
                        case '[':
                            charCodes[textSlot][charIndex] = 21;
                            break;
                        case ']':
                            charCodes[textSlot][charIndex] = 22;
                            break;
                        case 0x00A4:
                            charCodes[textSlot][charIndex] = 31;
                            break;
                        case 0x00A6:
                            charCodes[textSlot][charIndex] = 27;
                            break;
                        case 0x00A7:
                            charCodes[textSlot][charIndex] = 28;
                            break;
                        case 0x00B0:
                            charCodes[textSlot][charIndex] = 29;
                            break;
                        case 0x00B1:
                            charCodes[textSlot][charIndex] = 30;
                            break;
                    }
                }
                // Each row of glyphOffsets needs one more entry than its highest code. Advance is
                // glyph width plus a 1-pixel gap: offsets 12 and 17 give 6.
                slotTextWidth[textSlot] += (glyphOffsets[charTypes[textSlot][charIndex]][charCodes[textSlot][charIndex] + 1] - 
                        glyphOffsets[charTypes[textSlot][charIndex]][charCodes[textSlot][charIndex]] + 1);
            }
            if (slotCentered[textSlot]) {
                // Moves the start left by half the width. For example, a width of 41 shifts it by
                // 19.
                slotLeft[textSlot] -= slotTextWidth[textSlot] / 2 - 1;
            }
            if (slotMode[textSlot] == 2) {
                // State 2 scrolls, so it starts with the text just past the right edge.
                slotScrollX[textSlot] = slotRight[textSlot] - slotLeft[textSlot];
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws every slot when textSlot is 100, otherwise only slot textSlot. Slots whose slotMode
     * is 0 are skipped.
     */
    final void drawText(Graphics graphics) {
        try {
            if (textSlot == 100) {
                stepIndexY = 0;
                sideIndex = 5;
            } else {
                stepIndexY = textSlot;
                sideIndex = (short) (textSlot + 1);
            }
            for (slotIndex = stepIndexY; slotIndex < sideIndex; ++slotIndex) {
                if (slotMode[slotIndex] != 0) {
                    drawOffset = 0;
                    // slotColors selects a 21-pixel band (three 7-pixel rows) of the font image.
                    // For example, 2 shifts the source up by 42.
                    side = slotColors[slotIndex] * 7 * 3;
                    if (slotScrollState[slotIndex] == 1 || slotScrollState[slotIndex] == 2) {
                        // Scrolling slots move 3 pixels left per call, except when slotScrollState is 2,
                        // which holds the text in place.
                        if (slotMode[slotIndex] == 2 && slotScrollState[slotIndex] != 2) {
                            slotScrollX[slotIndex] -= 3;
                            if (slotScrollX[slotIndex] + slotTextWidth[slotIndex] <= 0) {
                                // When the text has fully left the left edge, it either stops
                                // drawing (slotScrollState 3) or restarts at the right edge.
                                if (!slotWrapping[slotIndex]) {
                                    slotScrollState[slotIndex] = 3;
                                } else {
                                    slotScrollX[slotIndex] = slotRight[slotIndex] - slotLeft[slotIndex];
                                }
                            }
                        }
                        for (stepIndexX = 0; stepIndexX < slotLength[slotIndex]; ++stepIndexX) {
                            glyphWidth = (short) (glyphOffsets[charTypes[slotIndex][stepIndexX]][charCodes[slotIndex][stepIndexX] + 1] - 
                                    glyphOffsets[charTypes[slotIndex][stepIndexX]][charCodes[slotIndex][stepIndexX]]);
                            clipped = false;
                            // Glyphs fully inside the slot get a clip of their own width.
                            if (slotScrollX[slotIndex] + drawOffset >= 0 && slotScrollX[slotIndex] + drawOffset + glyphWidth <= slotRight[slotIndex] - slotLeft[slotIndex]) {
                                graphics.setClip(slotScrollX[slotIndex] + slotLeft[slotIndex] + drawOffset, slotTop[slotIndex], glyphWidth, 7);
                                clipped = true;
                            } else if (slotScrollX[slotIndex] + drawOffset <= slotRight[slotIndex] - slotLeft[slotIndex] && slotScrollX[slotIndex] + drawOffset + glyphWidth >= slotRight[slotIndex] - slotLeft[slotIndex]) {
                                graphics.setClip(slotScrollX[slotIndex] + slotLeft[slotIndex] + drawOffset, slotTop[slotIndex], slotRight[slotIndex] - slotLeft[slotIndex] - drawOffset - slotScrollX[slotIndex], 7);
                                clipped = true;
                            } else if (slotScrollX[slotIndex] + drawOffset <= 0 && slotScrollX[slotIndex] + drawOffset + glyphWidth >= 0) {
                                graphics.setClip(slotLeft[slotIndex], slotTop[slotIndex], slotScrollX[slotIndex] + drawOffset + glyphWidth, 7);
                                clipped = true;
                            }
                            if (clipped) {
                                // The strip is shifted so the glyph's offset and row land inside
                                // the clip. Anchor 20 is TOP|LEFT.
                                graphics.drawImage(this.images[75], slotScrollX[slotIndex] + slotLeft[slotIndex] + drawOffset - glyphOffsets[charTypes[slotIndex][stepIndexX]][charCodes[slotIndex][stepIndexX]], slotTop[slotIndex] - 7 * charTypes[slotIndex][stepIndexX] - side, 20);
                            }
                            drawOffset += (glyphWidth + 1);
                        }
                    }
                    // Restores the full clip after each slot so later drawing is not cut off.
                    graphics.setClip(originX, originY, clipWidth, clipHeight);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * One-shot draw of message in slot 0, static, up to the clip's right edge.
     */
    final void drawFrame(Graphics graphics) {
        textSlot = 0;
        msgRight = -1;
        msgMode = 1;
        // With no message, slot 0 is left as it was.
        if (message == null) {
            return;
        }
        setupSlot();
        drawText(graphics);
        // Clears slot 0 so it is not drawn again by a later drawText on all slots.
        slotMode[0] = 0;
    }
}
