/*
 * Sets up the state of a battle screen that is both a MIDP GameCanvas and a Runnable. The state is
 * a large set of parallel arrays indexed by unit, building, effect or squad slot, plus fixed
 * lookup tables for sprite geometry, robot parts, terrain and menu text. The constructor gets its
 * Graphics from the canvas, fills every table, and takes many layout arrays by reference from
 * LevelData. It stores the Wasteland owner as its very last step. Arrays that share a slot index
 * must keep equal lengths, so a change to one length must be made to all of them.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class BattleCanvas extends GameCanvas implements Runnable
{
   /**
    * Assigned only as the constructor's last statement, so it is still null while every table
    * above it is being filled.
    */
   Wasteland wasteland;
   boolean initialized = false;
   boolean paused = false;
   boolean running2 = false;
   boolean dirty = false;
   int elapsedTicks = 0;
   int scrollLimit = 180;
   int highScore;
   int cursorX = 0, cursorY = 0;
   int mapX;
   int mapY;
   /**
    * Private and not set by the constructor, so it keeps Java's default of 0 until it is first
    * written.
    */
   private long lastFrameTime;
   byte gameState;
   int gameAction;
   int extraKey1;
   int extraKey2;
   boolean keyLeft = false;
   boolean downHeld = false;
   boolean keyUp = false;
   boolean keyDown = false;
   boolean confirmPending = false;
   boolean key0Held = false;

   boolean keyFire = false;
   boolean keyUp2 = false;
   boolean keyDown2 = false;
   boolean keyLeft2 = false;
   boolean keyRight = false;

   boolean needsRedraw = false;
   /**
    * None of the three SoundPlayer fields is set by the constructor, so each stays null until it
    * is assigned.
    */
   private SoundPlayer engineSound;
   private SoundPlayer alarmSound;
   private SoundPlayer ambientSound;
   byte actionType2 = 0;
   byte gameSpeed = 2;
   /**
    * Each of these three ten-entry tables has its first three slots preset and the rest zero. In
    * leftValues each of those three halves the one before: 44, 22, 11.
    */
   byte[] leftValues;
   byte[] enemyCounters;
   byte[] rivalCounters;
   boolean hasPath = false;
   boolean moveFound = false;
   boolean backPressed;
   byte difficulty2 = 1;
   byte enemySide = 1;
   boolean boss9Dead = false;
   boolean allowMove = false;
   boolean allowAttack = false;
   Graphics gfx;
   short w;
   short h;
   short bw;
   short bh;
   short fxy;
   int dragX;
   int dragY;
   byte volume2;
   int tickCount;
   short mapSize;
   /**
    * Static, so every instance shares it. floorMap and board read it once at construction, which
    * means changing it later does not resize arrays already built.
    */
   static short gridSize = 9;
   short scrollX;
   byte scrollPhase;
   short cursorOffset;
   short cursorRow;
   byte cursorPhase;
   short fov;
   int frameCount;
   int buildingCount;
   /**
    * Both grids are gridSize rows by 1007 columns, which is 9 × 1007 = 9063 bytes each with the
    * default gridSize.
    */
   byte[][] floorMap;
   byte[][] board;
   short select;
   int viewportX;
   int viewportY;
   int targetX;
   int targetY;
   byte aiLevel;
   /**
    * All 127 slots start null, because Java default-fills object arrays.
    */
   Image[] images;
   /**
    * Seeded with a constant, so the same sequence of values comes out on every run.
    */
   Random random;
   int frame;
   byte mode;
   short decayTimer;
   int moveCount;
   short staminaRegen;
   byte selectedCount;
   /**
    * dirX and dirY are read as pairs at the same index. Index 0 is a zero step, and indices 1 to 4
    * pair an 8-pixel horizontal move with a 4-pixel vertical move in each sign combination, e.g.
    * index 1 gives (-8, -4).
    */
   final int[] dirX;
   final int[] dirY;
   byte currentTeam;
   byte otherIndex;
   byte currentUnit;
   byte loopIndex3;
   byte fogLimit;
   byte pendingVelocity;
   /**
    * Read in pairs by index, with index 0 giving (0, 0). Both tables have nine entries, so valid
    * indices run 0 to 8.
    */
   final byte[] neighborDx;
   final byte[] neighborDy;
   /**
    * Entry i holds 8 − i for i from 0 to 7. Index 8 or more throws ArrayIndexOutOfBoundsException.
    */
   final byte[] delayTable;
   /**
    * Ragged table whose rows hold 9, 8, 7, 6 and 5 entries, each starting at 0. A column index
    * valid in row 0, such as 8, is out of bounds from row 1 on. terrainDefense has the same row
    * lengths, so both can be read with one index pair.
    */
   final byte[][] terrainMoveCost;
   final byte[][] terrainDefense;
   /**
    * X coordinates are shorts while unitY is a byte, so a y value must fit in -128..127. The same
    * split holds for buildingXs/buildingYs and effectX/effectY.
    */
   short[] unitX;
   byte[] unitY;
   byte[] unitDirs;
   byte[] unitStates;
   byte[] moveDelay;
   byte[] robotRange;
   byte[] robotScore;
   byte[] actionState2;
   int[] nextActionTick;
   byte[] direction;
   byte[] unitSide;
   byte[] pathLength;
   byte[] pathStep;
   /**
    * One 20-entry row per slot, for all 31 slots; levelFlags has the same shape.
    */
   short[][] levelCells;
   byte[][] levelFlags;
   byte[] cellState;
   byte[] savedCell;
   byte[] unitShields;
   byte[] needsReplan;
   byte[] unitKills;
   int[] unitNextTick;
   short[] buildingXs;
   byte[] buildingYs;
   short[] buildingHealth;
   byte[] buildingTeams;
   byte[] buildingTypes;
   byte[] buildingLevels;
   byte[] buildingOwners;
   byte[] buildingFlags;
   int[] lastReplanTick;
   byte[] buildingStates;
   byte[] buildingTimers;
   byte[] buildingOutputs;
   byte[] unitState;
   byte[] buildingRepairs;
   byte[] buildingPower;
   byte[] attackTimer;
   byte[] actionState;
   short[] pathStartX2;
   byte[] mapObjects;
   byte[] mapFlags;
   short[] goalX;
   byte[] rowFlags;
   byte[] tileRoads;
   short[] stuckCounter;
   byte[] unitClass;
   byte[] levelSelections;
   byte[] unitTargets;
   byte[] unitHealth;
   byte[] maxValues;
   byte[] nameIndexes;
   byte[] moveOffset;
   short[] targetPixelX;
   byte[] fogCells;
   byte[] fogSeen;
   /**
    * Holds 31 names, one for each of the 31 unit slots the constructor allocates.
    */
   final String[] UL;
   /**
    * robot, xpos, ypos and dXt each have ten rows. xpos rows hold nine entries and the others
    * eight.
    */
   final short[][] robot;
   final short[][] xpos;
   final short[][] ypos;
   final short[][] dXt;
   final short[][] roboches;
   /**
    * Each entry is the running total of roboches before it: 0, then 0 + 17 = 17, then 17 + 13 =
    * 30, then 30 + 13 = 43.
    */
   final short[][] timeOuts;
   final short[][] zPoses;
   final short[][] fires;
   /**
    * Row 3 has five entries where the other rows have four, and it equals row 0 of zPoses.
    */
   final short[][] armGuns;
   /**
    * weaps, partValues and partStats line up by group and part. The three groups hold 3, 4 and 3
    * names, partValues rows hold 3, 4 and 3 values, and partStats rows hold 9, 12 and 9 bytes,
    * which is three bytes per part.
    */
   final String[][] weaps;
   final byte[][] partValues;
   final byte[][] partStats;
   /**
    * Seven labels. The seven four-entry tables from speedStat to resourceStat are declared in the
    * same order.
    */
   final String[] buildTypes;
   final String[] robotNames;
   int rr;
   /**
    * In every row, entry k lies between xpos[r][k] and xpos[r][k + 1]. For example, row 0 has 11
    * between 0 and 24 and 34 between 24 and 44. That is why xpos needs one more entry per row than
    * dXt.
    */
   int lastTarget;
   byte[] groupSizes;
   byte hasLightUnits;
   byte hasHeavyUnits;
   byte groupIndex;
   byte groupSlot;
   byte animPhase;
   boolean missionActive;
   final byte[] speedStat;
   final byte[] mob;
   final byte[] rethinkDelays;
   final byte[] fireStat;
   final byte[] fireRateStat;
   final byte[] armourStat;
   final byte[] resourceStat;
   final byte[] animBase;
   final byte[] hitThreshold;
   final byte[] shotLifetimes;
   final byte[] shotRanges;
   /**
    * All twelve gn/tn/tr tables have four entries, so they are read with one shared index from 0
    * to 3.
    */
   final byte[] gnx;
   final byte[] gny;
   final byte[] gnr;
   final byte[] gnvx;
   final byte[] gnvy;
   final byte[] tnx;
   final byte[] tny;
   final byte[] tnr;
   final byte[] trh;
   final byte[] trv;
   final byte[] trvx;
   final byte[] trvy;
   /**
    * ms steps by 60 and wx by 32, each with five entries starting at 0. talks is an increasing
    * list of eight offsets.
    */
   final short[] ms;
   final short[] wx;
   final short[] talks;
   /**
    * Unlike its neighbours it is not final, so the reference can be replaced. Its 16 entries form
    * four groups of four, each ending in 4, 5, 6 after a leading value.
    */
   byte[] talkDl;
   /**
    * The six hud arrays are bound to LevelData's arrays, not copies. A write through any of them
    * changes the shared LevelData array as well.
    */
   final short[] hudPartX;
   final short[] hudPartY;
   final short[] hudPartWidths;
   final short[] hudPartHeights;
   final short[] hudImageX;
   final short[] hudImageY;
   short baseFrame;
   final short[] pl1;
   byte actionType;
   byte zoomLevel;
   byte menuState;
   byte lockMode;
   boolean cursorVisible;
   byte cursorBlink;
   byte cursorAnim;
   byte animStep;
   short hudX;
   short hudY;
   final short[] panelXs;
   final short[] panelYs;
   final short[] bottomTextX;
   final short[] bottomTextY;
   final short[] menuRowY;

   /**
    * Fills every table up front. A few assignments read earlier ones (baseFrame from hudPartHeights, sectorCount
    * from the sector sizes, the sprite size table from the size arrays), so their relative order
    * must be kept.
    */
   public BattleCanvas(Wasteland w)
   {
       // Passing false keeps normal key-event delivery to the key callbacks instead of suppressing
       // game-key events.
       super(false);
       byte[] spareUnitBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       byte[] spareUnitMarks = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       byte[] spareUnitLevels = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       byte[] spareUnitTimers = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       byte[] spareUnitFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       byte[] spareUnitSteps = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       this.leftValues = new byte[] {
           44, 22, 11, 0,
           0, 0, 0, 0,
           0, 0
       };
       this.enemyCounters = new byte[] {
           64, 32, 11, 0,
           0, 0, 0, 0,
           0, 0
       };
       this.rivalCounters = new byte[]
           { 0, 0, 0, 0,
           0, 0, 0, 0,
             0, 0 };
       // For a GameCanvas this is the Graphics of the canvas's off-screen buffer, so drawing
       // through gfx reaches the screen only when the buffer is flushed.
       this.gfx = this.getGraphics();
       this.w = 0;
       this.h = 0;
       this.bw = 128;
       this.bh = 176;
       this.fxy = 0;
       this.volume2 = 0;
       this.mapSize = 610;
       this.scrollX = 0;
       this.scrollPhase = 0;
       this.cursorOffset = 11;
       this.cursorRow = 11;
       this.cursorPhase = 0;
       this.fov = -4;
       this.frameCount = 0;
       this.buildingCount = 0;
       // Reads the static gridSize through this, and these two grids are the only arrays sized by
       // it.
       this.floorMap = new byte[this.gridSize][1007];
       this.board = new byte[this.gridSize][1007];
       this.select = 0;
       this.aiLevel = 2;
       this.images = new Image[127];
       this.random = new Random(123456L);
       this.frame = 0;
       this.mode = 1;
       this.decayTimer = 40;
       this.moveCount = 0;
       this.staminaRegen = 4;
       this.selectedCount = 0;
       // The local arrays become the final fields, so dirX and dirY refer to these exact array
       // objects. final fixes the reference only; the contents can still change.
       int[] stepX = { 0, -8, -8, 8, 8 };
       this.dirX = stepX;
       int[] stepY = { 0, -4, 4, 4, -4 };
       this.dirY = stepY;
       final byte[] phaseStarts = { 0, 17, 30, 39, 44 };
       // 30 is the last valid index of the 31-slot arrays allocated below.
       this.currentTeam = 30;
       this.otherIndex = 30;
       this.currentUnit = 0;
       this.loopIndex3 = 0;
       // -100 fits the byte range of -128..127; the cast from the int literal keeps the value
       // unchanged.
       this.fogLimit = -100;
       this.pendingVelocity = 0;
       this.neighborDx = new byte[] { 0, -1, 1, -1, 1, 1, 1, 1, 1 };
       this.neighborDy = new byte[] { 0, -1, 1, 1, 1, 1, 1, -1, 1 };
       this.delayTable = new byte[] { 8, 7, 6, 5, 4, 3, 2, 1 };
       this.terrainMoveCost = new byte[][] {{0,1,3,5,7,7,5,3,1},{0,1,3,6,8,6,3,1},{0,2,5,7,6,3,1},{0,2,5,8,5,2},{0,2,6,6,2}};
       this.terrainDefense = new byte[][] {{0,0,1,2,3,4,3,2,1},{0,1,2,3,4,3,2,1},{0,1,2,4,3,2,0},{0,1,3,4,2,1},{0,1,3,3,1}};
       // Every per-unit array here has 31 slots. Slot i in each describes the same unit, so adding
       // a slot means growing all of them together.
       this.unitX = new short[31];
       this.unitY = new byte[31];
       this.unitDirs = new byte[31];
       this.unitStates = new byte[31];
       this.moveDelay = new byte[31];
       this.robotRange = new byte[31];
       this.robotScore = new byte[31];
       this.actionState2 = new byte[31];
       this.nextActionTick = new int[31];
       this.direction = new byte[31];
       this.unitSide = new byte[31];
       this.pathLength = new byte[31];
       this.pathStep = new byte[31];
       this.levelCells = new short[31][20];
       this.levelFlags = new byte[31][20];
       this.cellState = new byte[31];
       this.savedCell = new byte[31];
       this.unitShields = new byte[31];
       this.needsReplan = new byte[31];
       this.unitKills = new byte[31];
       this.unitNextTick = new int[31];
       // The building arrays use the same 31-slot size and index convention as the unit arrays.
       this.buildingXs = new short[31];
       this.buildingYs = new byte[31];
       this.buildingHealth = new short[31];
       this.buildingTeams = new byte[31];
       this.buildingTypes = new byte[31];
       this.buildingLevels = new byte[31];
       this.buildingOwners = new byte[31];
       this.buildingFlags = new byte[31];
       this.lastReplanTick = new int[31];
       this.buildingStates = new byte[31];
       this.buildingTimers = new byte[31];
       this.buildingOutputs = new byte[31];
       this.unitState = new byte[31];
       this.buildingRepairs = new byte[31];
       this.buildingPower = new byte[31];
       this.attackTimer = new byte[31];
       this.actionState = new byte[31];
       this.pathStartX2 = new short[31];
       this.mapObjects = new byte[31];
       this.mapFlags = new byte[31];
       this.goalX = new short[31];
       this.rowFlags = new byte[31];
       this.tileRoads = new byte[31];
       this.stuckCounter = new short[31];
       this.unitClass = new byte[31];
       this.levelSelections = new byte[31];
       this.unitTargets = new byte[31];
       this.unitHealth = new byte[31];
       this.maxValues = new byte[31];
       this.nameIndexes = new byte[31];
       this.moveOffset = new byte[31];
       this.targetPixelX = new short[31];
       this.fogCells = new byte[31];
       this.fogSeen = new byte[31];
       this.UL = new String[] { "Dragon", "Lakosta", "Tiran", "Gorbis", "Shaman", "Avuza", "Kasuk", "Sharoid", "Liters", "Kidal", "Rotor", "Dinamo", "Kilo", "Novik", "Zapal", "Granad", "Stupor", "Rakuza", "Noise", "Gospodin", "Absolut", "Razum", "Krater", "Spigel", "Rurick", "Giron", "Corul", "Mizon", "Dino", "Bishep", "Jocker" };
       this.robot = new short[][] { { 10, 10, 10, 10, 10, 10, 10, 10 }, { 10, 10, 10, 10, 10, 10, 10, 10 },
               { 12, 12, 12, 12, 12, 12, 12, 12 }, { 11, 10, 11, 10, 11, 10, 11, 10 }, { 8, 8, 8, 8, 8, 8, 8, 8 },
               { 13, 12, 13, 12, 13, 12, 13, 12 }, { 11, 10, 11, 10, 11, 10, 11, 10 }, { 5, 5, 5, 5, 5, 5, 5, 5 },
               { 5, 5, 5, 5, 5, 5, 5, 5 }, { 5, 5, 5, 5, 5, 5, 5, 5 } };
       this.xpos = new short[][] { { 0, 24, 44, 68, 86, 110, 130, 154, 172 }, { 0, 25, 45, 70, 88, 113, 133, 158, 176 },
               { 0, 22, 40, 62, 80, 102, 120, 142, 160 }, { 0, 26, 43, 68, 86, 111, 128, 154, 172 },
               { 0, 21, 39, 59, 73, 93, 111, 132, 146 }, { 0, 24, 41, 65, 87, 111, 128, 152, 174 },
               { 0, 30, 51, 81, 105, 135, 156, 186, 210 }, { 0, 10, 18, 28, 40, 50, 58, 68, 80 },
               { 0, 10, 20, 30, 40, 50, 60, 70, 80 }, { 0, 10, 20, 30, 40, 50, 60, 70, 80 } };
       this.ypos = new short[][] { { 14, 14, 14, 14, 14, 14, 14, 14 }, { 14, 14, 14, 14, 14, 14, 14, 14 },
               { 16, 16, 16, 16, 16, 16, 16, 16 }, { 13, 13, 13, 13, 13, 13, 13, 13 }, { 12, 12, 12, 12, 12, 12, 12, 12 },
               { 18, 18, 18, 18, 18, 18, 18, 18 }, { 16, 15, 15, 16, 15, 15, 16, 14 }, { 10, 10, 10, 10, 10, 10, 10, 10 },
               { 9, 9, 9, 9, 9, 9, 9, 9 }, { 8, 8, 8, 8, 8, 8, 8, 8 } };
       this.dXt = new short[][] { { 11, 34, 55, 76, 97, 119, 141, 162 }, { 11, 34, 57, 78, 99, 122, 145, 166 },
               { 10, 30, 50, 70, 90, 110, 130, 150 }, { 11, 32, 54, 76, 98, 120, 141, 162 }, { 8, 27, 47, 65, 83, 103, 122, 138 },
               { 10, 30, 51, 75, 99, 120, 140, 162 }, { 14, 39, 65, 92, 119, 145, 170, 197 }, { 4, 13, 22, 33, 44, 53, 62, 73 },
               { 4, 14, 24, 34, 44, 54, 64, 74 }, { 4, 14, 24, 34, 44, 54, 64, 74 } };
       this.roboches = new short[][] { { 17 }, { 13 }, { 13 }, { 17 } };
       this.timeOuts = new short[][] { { 0 }, { 17 }, { 30 }, { 43 } };
       this.zPoses = new short[][] { { 0, 18, 36, 54, 72 }, { 0, 29, 58, 87, 115 }, { 0, 29, 58, 87, 115 }, { 0, 18, 36, 54, 72 } };
       this.fires = new short[][] { { 9, 9, 9, 9 }, { 2, 2, 2, 2 }, { 2, 2, 2, 2 }, { 9, 9, 9, 9 } };
       this.armGuns = new short[][] { { 17, 35, 53, 71 }, { 17, 46, 75, 104 }, { 11, 40, 69, 98 }, { 0, 18, 36, 54, 72 } };
       this.weaps = new String[][] { { "N-Logic", "AI-Logic", "BIO-logic" }, { "Machine gun", "Laser", "Bazooka", "Canon" },
               { "Wheel", "Pedrail", "Hover" } };
       this.partValues = new byte[][] { { 15, 10, 5 }, { 15, 25, 35, 50 }, { 10, 35, 20 } };
       this.partStats = new byte[][] { { 1, 0, 0, 2, 2, 1, 4, 2, 6 }, { 2, 1, 0, 4, 6, 2, 7, 3, 4, 10, 6, 8 },
               { 2, 1, 0, 9, 3, 2, 9, 6, 8 } };
       this.buildTypes = new String[] { "SPEED", "MOBILITY", "AI Level", "FIREPOWER", "FIRE SPEED", "ARMOUR", "RESOURCE" };
       this.robotNames = new String[] { "UNIT", "BASE", "Metal Plant", "POWER PLANT", "CHEM. PLANT", "ROBOT", "TIME", "MISSION" };
       this.rr = 0;
       this.lastTarget = 0;
       this.groupSizes = new byte[] { 0, 0, 0, 0 };
       this.hasLightUnits = 0;
       this.hasHeavyUnits = 0;
       this.groupIndex = 0;
       this.groupSlot = 0;
       this.animPhase = 0;
       this.missionActive = true;
       this.speedStat = new byte[] { 5, 15, 18, 27 };
       this.mob = new byte[] { 5, 5, 8, 13 };
       this.rethinkDelays = new byte[] { 4, 17, 15, 20 };
       this.fireStat = new byte[] { 1, 18, 19, 23 };
       this.fireRateStat = new byte[] { 5, 17, 20, 27 };
       this.armourStat = new byte[] { 9, 18, 21, 31 };
       this.resourceStat = new byte[] { 13, 17, 22, 35 };
       this.animBase = new byte[] { 39, 42, 45, 45 };
       this.hitThreshold = new byte[] { 1, 0, 0, 2 };
       this.shotLifetimes = new byte[] { 10, 10, 13, 10 };
       this.shotRanges = new byte[] { 10, 10, 2, 10 };
       this.gnx = new byte[] { 40, 0, 20, 60 };
       this.gny = new byte[] { 32, 0, 11, 32 };
       this.gnr = new byte[] { 4, 2, 10, 4 };
       this.gnvx = new byte[] { -5, 0, 0, 30 };
       this.gnvy = new byte[] { -7, 0, -2, 0 };
       this.tnx = new byte[] { 23, 13, 38, 38 };
       this.tny = new byte[] { 27, 28, 50, 50 };
       this.tnr = new byte[] { 3, 3, 5, 5 };
       this.trh = new byte[] { 6, 8, -4, -4 };
       this.trv = new byte[] { 0, -8, 0, 0 };
       this.trvx = new byte[] { -13, -13, -17, -17 };
       this.trvy = new byte[] { -4, -21, -22, -5 };
       this.ms = new short[] { 0, 60, 120, 180, 240 };
       this.wx = new short[] { 0, 32, 64, 96, 128 };
       this.talks = new short[] { 0, 26, 53, 79, 106, 136, 172, 194 };
       this.talkDl = new byte[] { 0, 4, 5, 6, 3, 4, 5, 6, 2, 4, 5, 6, 1, 4, 5, 6 };
       final short[] turretOffsetX = { 16, 18, -5, -4 };
       final short[] turretOffsetY = { -14, -23, -25, -14 };
       // These are reference assignments, so the canvas and LevelData share one array for each
       // table.
       this.hudPartX = LevelData.hudPartX;
       this.hudPartY = LevelData.hudPartY;
       this.hudPartWidths = LevelData.hudPartWidths;
       this.hudPartHeights = LevelData.hudPartHeights;
       this.hudImageX = LevelData.hudImageX;
       this.hudImageY = LevelData.hudImageY;
       // Reads hudPartHeights just after it is assigned, so it must stay below that line, and hudPartHeights needs at
       // least two entries.
       this.baseFrame = this.hudPartHeights[1];
       this.pl1 = new short[] { 50, 53, 56, 59 };
       this.actionType = 0;
       this.zoomLevel = 1;
       this.menuState = 0;
       this.lockMode = 0;
       this.cursorVisible = true;
       this.cursorBlink = 10;
       this.cursorAnim = 0;
       this.animStep = 8;
       this.hudX = 0;
       this.hudY = 0;
       this.panelXs = LevelData.panelXs;
       this.panelYs = LevelData.panelYs;
       this.bottomTextX = LevelData.bottomTextX;
       this.bottomTextY = LevelData.bottomTextY;
       this.menuRowY = LevelData.menuRowY;
       // Menu and label string tables are built fresh for each canvas. The position arrays beside
       // them come shared from LevelData.
       this.mainMenuItems = new String[] { "New Game", "Instruction", "Load Game", "Story", "Settings", "About", "Exit Game" };
       this.campaignNames = new String[] { "Valley", "PIERCE", "STAB IN BACK" };
       this.gameMenuItems = new String[] { "Continue", "Save", "Load", "Mission", "Settings", "Main Menu" };
       this.gameMenuIndex = 0;
       this.statusMessages = new String[] { "", "No savedata", "No free space", "Mission complete!", "Mission failed!", "Saving...",
               "Loading..." };
       this.messageOffsets = LevelData.messageOffsets;
       this.messageWidths = LevelData.messageWidths;
       this.confirmLabels = new String[] { "", "No", "Yes" };
       this.soundMuted = false;
       this.vibrationOn = true;
       this.showHints = true;
       this.settingsItems = new String[] { "Action Menu", "Sound level", "Game Speed", "Difficulty", "Back" };
       this.difficultyNames = LevelData.difficultyNames;
       this.soundSetting = 1;
       this.difficultySetting = 1;
       this.panelX = 114;
       this.panelY = 139;
       this.iconX = LevelData.iconX;
       this.iconY = LevelData.iconY;
       this.iconWidth = LevelData.iconWidth;
       this.iconHeight = LevelData.iconHeight;
       this.iconOffsetX = LevelData.iconOffsetX;
       this.iconOffsetY = LevelData.iconOffsetY;
       this.statLabelX = LevelData.statLabelX;
       this.statLabelY = LevelData.statLabelY;
       this.boxAnchorX = LevelData.boxAnchorX;
       this.boxAnchorY = LevelData.boxAnchorY;
       this.boxW = LevelData.boxW;
       this.boxH = LevelData.boxH;
       this.boxX = LevelData.boxX;
       this.boxY = LevelData.boxY;
       this.slotX = LevelData.slotX;
       this.slotY = LevelData.slotY;
       this.headerX = LevelData.headerX;
       this.headerY = LevelData.headerY;
       this.barOffsets = LevelData.barOffsets;
       // Three entries, matching the three groups in weaps.
       this.partChoice = new byte[] { 0, 0, 0 };
       this.itemX = LevelData.itemX;
       this.itemY = LevelData.itemY;
       this.barX = LevelData.barX;
       this.barY = LevelData.barY;
       this.missionLabels = new String[] { "Mission", "Seize", "Destroy", "March", "Protect", "Direction:" };
       this.seizeGoals = new String[] { "Seize all plants", "Seize Metal. Plants", "Seize Power Plants", "Seize Chem. Plants",
               "Seize Base" };
       this.destroyGoals = new String[] { "Destroy Enemy Robots", "Destroy Enemy Plants", "Destroy Enemy Base",
               "Destroy Neutral Plants", "Destroy Neutral Base", "Destroy All Plants" };
       this.protectGoals = new String[] { "Protect territory", "March to west", "March to east" };
       // Six zeroed counters, one more than the five seizeGoals strings.
       this.missionProgress = new byte[] { 0, 0, 0, 0, 0, 0 };
       this.effectFrameH = LevelData.effectFrameH;
       this.shadowFrames = LevelData.shadowFrames;
       this.baseSizes = LevelData.baseSizes;
       this.plantSizes = LevelData.plantSizes;
       this.robotSizes = LevelData.robotSizes;
       this.treeSizes = LevelData.treeSizes;
       this.rockSizes = LevelData.rockSizes;
       // Local size tables are built before spriteSizeTable because it stores references to them.
       // A table assigned after that line would appear there as null.
       this.shotSizes = new byte[][] { { 12, 16, 28 }, { 12, 12, 20 } };
       this.blastSizes = new byte[][] { { 32, 26 }, { 20, 20 } };
       this.smokeSizes = new byte[][] { { 10, 10 }, { 12, 16 }, { 10, 8 } };
       this.wreckSizes = new byte[][] { { 12, 24 }, { 22, 14 } };
       this.sparkSizes = new byte[][] { { 10, 8 }, { 6, 6 } };
       this.panelSizes = new byte[][] { { 80 } };
       (new byte[1][])[0] = new byte[] { 0 };
       this.laserSizes = new byte[][] { { 8, 10 }, { 8, 12 } };
       this.bulletSizes = new byte[][] { { 8, 8 }, { 6, 8 } };
       this.shellSizes = new byte[][] { { 6 } };
       this.rocketSizes = new byte[][] { { 20, 14 }, { 18, 10 } };
       this.flameSizes = new byte[][] { { 8, 12 }, { 8, 8 } };
       this.craterSizes = new byte[][] { { 12 } };
       this.bridgeSizes = new byte[][] { { 6, 26, 28 }, { 0, 26, 22 } };
       this.wallSizes = new byte[][] { { 28, 28, 28 }, { 28, 28, 28 }, { 8, 28, 22 } };
       this.emptySizes = new byte[][] { { 0 } };
       this.markerSizes = new byte[][] { { 5 } };
       this.flagSizes = new byte[][] { { 6 } };
       this.arrowSizes = new byte[][] { { 6 } };
       this.dotSizes = new byte[][] { { 5 } };
       this.iconSizes = new byte[][] { { 14 } };
       this.portraitSizes = new byte[][] { { 18 } };
       this.logoSizes = new byte[][] { { 16 } };
       this.blankSizes = new byte[][] { { 0 } };
       this.cursorSizes = new byte[][] { { 4, 4 }, { 4, 4 } };
       this.frameSizes = new byte[][] { { 4, 4 }, { 4, 4 } };
       this.pointerSizes = new byte[][] { { 4 } };
       this.debrisSizes = new byte[][] { { 2, 2 }, { 2, 2 } };
       this.dustSizes = new byte[][] { { 2, 2 }, { 2, 2 } };
       this.glowSizes = new byte[][] { { 2 } };
       this.barSizes = new byte[][] { { 80 } };
       this.spriteW = LevelData.spriteW;
       this.spriteH = LevelData.spriteH;
       this.spriteOffX = LevelData.spriteOffX;
       this.spriteOffY = LevelData.spriteOffY;
       this.cellSpanX = LevelData.cellSpanX;
       this.cellSpanY = LevelData.cellSpanY;
       this.iconOffX = LevelData.iconOffX;
       this.iconOffY = LevelData.iconOffY;
       this.markOffsetCol = LevelData.markOffsetCol;
       this.markOffsetRow = LevelData.markOffsetRow;
       this.entranceOffsetCol = LevelData.entranceOffsetCol;
       this.entranceOffsetRow = LevelData.entranceOffsetRow;
       this.bodyOffX = LevelData.bodyOffX;
       this.bodyOffY = LevelData.bodyOffY;
       // size tables indexed by sprite kind; several kinds share the empty table
       this.spriteSizeTable = new byte[][][] { this.baseSizes, this.robotSizes, this.rockSizes, this.treeSizes, this.plantSizes,
               this.shotSizes, this.blastSizes, this.smokeSizes, this.sparkSizes, this.wreckSizes, this.laserSizes,
               this.bulletSizes, this.shellSizes, this.rocketSizes, this.flameSizes, this.craterSizes, this.bridgeSizes,
               this.wallSizes, this.emptySizes, this.emptySizes, this.emptySizes, this.emptySizes, this.emptySizes,
               this.emptySizes, this.emptySizes, this.emptySizes, this.emptySizes, this.emptySizes, this.markerSizes,
               this.flagSizes, this.arrowSizes, this.dotSizes, this.iconSizes, this.portraitSizes, this.logoSizes,
               this.blankSizes, this.cursorSizes, this.frameSizes, this.pointerSizes, this.debrisSizes, this.dustSizes,
               this.glowSizes, this.barSizes, this.panelSizes };
       // Four grids of 0, 10, 11 and 12 values, sized 5×9, 3×4, 4×5 and 4×4.
       this.siteLayout = new byte[][] { { 0, 0, 12, 12, 0, 0, 0, 0, 12 }, { 10, 0, 0, 0, 10, 0, 10, 0, 12 },
               { 0, 0, 11, 0, 11, 0, 12, 0, 0 }, { 11, 0, 0, 0, 0, 0, 0, 10, 0 }, { 12, 12, 10, 0, 11, 0, 10, 0, 12 } };
       this.ridgeLayout = new byte[][] { { 0, 0, 0, 12 }, { 0, 11, 0, 0 }, { 0, 0, 10, 0 } };
       this.canyonLayout = new byte[][] { { 0, 0, 0, 0, 12 }, { 11, 0, 10, 0, 12 }, { 10, 0, 12, 0, 0 }, { 0, 0, 12, 11, 0 } };
       this.plainLayout = new byte[][] { { 0, 0, 0, 0 }, { 10, 0, 11, 0 }, { 12, 12, 0, 0 }, { 0, 12, 10, 0 } };
       // Starts as a reference to ridgeLayout, so the two refer to the same array until
       // currentLayout is reassigned.
       this.currentLayout = this.ridgeLayout;
       // The eight effect arrays form a pool of 100 slots sharing one index. effectY is a byte, so
       // effect y values are limited to -128..127.
       this.effectX = new short[100];
       this.effectY = new byte[100];
       this.effectTargetX = new short[100];
       this.effectTargetY = new byte[100];
       this.effectType = new byte[100];
       this.effectTimer = new short[100];
       this.effectOwner = new byte[100];
       this.effectFrame = new byte[100];
       this.buildingNames = new String[] { "", "Metallurgical Plant", "Chemical plant", "Power Plant", "Alpha", "Sigma", "Cone",
               "Tsentur", "Omega", "DELTA", "LAMDA", "Sitron", "Beta" };
       // labelX, labelY, labelWidth and labelHeight are parallel nine-entry tables, and every
       // labelY entry is negative.
       this.labelX = new short[] { 2, 63, 73, 83, 93, 98, 106, 114, 139 };
       this.labelY = new byte[] { -48, -98, -93, -88, -83, -97, -93, -89, -29 };
       this.labelWidth = new byte[] { 34, 13, 13, 13, 13, 13, 13, 13, 27 };
       this.labelHeight = new byte[] { 37, 22, 22, 22, 22, 22, 22, 22, 47 };
       this.effectCount = 0;
       this.effectCursor = 0;
       // Each row rises from 0. The gap between neighbours gives the spacing between consecutive
       // offsets, e.g. 4 − 0 = 4 then 5 − 4 = 1 in the first row.
       this.glyphOffsets = new short[][] { { 0, 4, 5, 9, 13, 17, 21, 25, 28, 32, 36, 40, 44, 48, 52, 56, 60, 64, 68, 69, 72, 76, 79, 84,
               88, 92, 96, 100, 104, 108, 111, 115, 119, 124, 128, 132, 136 },
               { 0, 4, 8, 12, 15, 19, 23, 28, 32, 36, 40, 44, 48, 53, 57, 61, 65, 69, 73, 76, 80, 85, 89, 93, 97, 102,
               107, 112, 118, 122, 126, 132, 136 },
               { 0, 3, 4, 7, 10, 13, 16, 19, 22, 25, 28, 31, 32, 33, 34, 35, 36, 39, 42, 46, 51, 54, 56, 58, 60, 62, 63,
               66, 71, 76, 81, 86, 91, 96, 101 } };
       // Sixteen entries drawn only from 1, 3, 5 and 7. Each group of four (1,3,7,5 / 3,5,1,7 /
       // 5,7,3,1 / 7,1,5,3) uses each value once.
       this.spawnOrder = new byte[] { 1, 3, 7, 5, 3, 5, 1, 7, 5, 7, 3, 1, 7, 1, 5, 3 };
       // Each wave size is three times the waveLevels entry at the same index: 3 × 1, 3 × 2, 3 ×
       // 3.
       this.waveSizes = new byte[] { 3, 6, 9 };
       byte[] waveSteps = { 1, 2, 3 };
       this.waveLevels = new byte[] { 1, 2, 3 };
       this.deltaXs = LevelData.deltaXs;
       this.deltaYs = LevelData.deltaYs;
       this.gridCols = 12;
       this.gridRows = 9;
       // 12 × 9 = 108 cells, stored row by row in one flat array.
       this.gridCells = new byte[this.gridCols * this.gridRows];
       this.sectorCols = 12;
       this.sectorRows = 9;
       // Must follow the two assignments above, or the product would be computed from the default
       // zeros. sectorWeights is sized from it.
       this.sectorCount = this.sectorCols * this.sectorRows;
       this.gridReady = false;
       this.gridScanIndex = 0;
       this.sectorsReady = false;
       this.threatKnown = false;
       this.threatLevel = 0;
       // nine rows of nine indices, each row starting from its own index
       this.searchOrder = new byte[] { 0, 3, 2, 1, 4, 5, 6, 7, 8, 1, 0, 4, 2, 3, 5, 6, 7, 8, 2, 1, 3, 0, 4, 5, 6, 7, 8, 3, 2, 4, 1, 5,
               0, 6, 7, 8, 4, 3, 5, 2, 6, 1, 7, 0, 8, 5, 4, 6, 3, 7, 2, 8, 1, 0, 6, 5, 7, 4, 8, 3, 2, 1, 0, 7, 5, 8, 6,
               4, 3, 2, 1, 0, 8, 5, 6, 7, 4, 3, 2, 1, 0 };
       // Same 108 entries as the grid, because sectorCols and sectorRows match gridCols and
       // gridRows.
       this.sectorWeights = new short[this.sectorCount];
       this.targetSector = 0;
       this.targetCol = 0;
       this.targetRow = 0;
       this.searchDepth = 0;
       this.searchLimit = 2000;
       // cellCosts, cellDistances and cellThreats share the 108-cell row-major index of gridCells.
       this.cellCosts = new int[this.gridCols * this.gridRows];
       this.cellDistances = new int[this.gridCols * this.gridRows];
       this.cellThreats = new int[this.gridCols * this.gridRows];
       this.aiMetal = 0;
       this.aiPower = 0;
       this.aiChem = 0;
       this.aiRobots = 0;
       this.aiPlants = 0;
       this.aiBudget = 0;
       // aiTarget and aiRallyPoint start at -1, a value no array index can take.
       this.aiTarget = -1;
       this.aiRallyPoint = -1;
       this.aiAttacking = false;
       this.aiDefending = false;
       this.aiTimer = 0;
       this.aiWave = 0;
       this.aiPhase = 0;
       this.aiRetreat = false;
       this.aiStep = 0;
       // The three side identifiers are distinct: 0, 1 and 2.
       this.sideNeutral = 0;
       this.sidePlayer = 1;
       this.sideEnemy = 2;
       this.playerScore = 0;
       this.missionNumber = 1;
       this.missionTime = 0;
       this.missionOver = false;
       this.missionResult = 0;
       // Five squads, each with a 200-step path buffer for x and y. Path coordinates are bytes, so
       // each step must fit in -128..127.
       this.squadPathX = new byte[5][200];
       this.squadPathY = new byte[5][200];
       this.squadX = new int[5];
       this.squadY = new int[5];
       this.squadTargetX = new int[5];
       this.squadTargetY = new int[5];
       this.squadTimer = new int[5];
       this.squadLeader = new int[5];
       this.squadSize = new int[5];
       this.squadPathLength = new int[5];
       this.squadOrder = new byte[5];
       this.squadActive = new boolean[5];
       this.squadMoving = new boolean[5];
       this.squadEngaged = new boolean[5];
       byte[] spareSquadMarks = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       byte[] spareSquadLevels = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       byte[] spareSquadTimers = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       byte[] spareSquadFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
       this.scoreSlots = new byte[15];
       this.scrollTextLine = 0;
       this.scrollTextPos = 0;
       this.scrollTextDelay = 0;
       // Initial capacity of 120 characters; the StringBuffer grows on its own if text goes past
       // that.
       this.textBuffer = new StringBuffer(120);
       this.storyPage = 1;
       this.storyShown = false;
       // Stored last, after every table is built.
       this.wasteland = w;
   }
} // class BattleCanvas end
