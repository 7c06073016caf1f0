import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable
{
    Wasteland game;

    boolean allUnlocked = false;
    boolean fullRepaint = false;
    boolean paused = false;

    int tickCount = 0;
    int cycleInterval = 180;
    int score;
    int cameraY2 = 0;
    int baseSpeed = 60;

    int cursorRow;
    long frameTime;
    long frameStart;
    long elapsedTime;

    int cursorCol;
    boolean confirmHeld = false;
    boolean backPressed = false;
    boolean anyKeyHeld = false;

    boolean isMenu = false;
    boolean isDead = false;
    boolean dragging = false;
    boolean drawPending = false;

    /**
     * Static, so these sound players are shared by every GameScreen instance rather than owned by
     * one.
     */
    static SoundPlayer menuSound;
    static SoundPlayer backgrounds;
    static SoundPlayer engineSound;
    static SoundPlayer doorSound;
    static SoundPlayer ambientSound;

    byte activeSide = 0;
    byte aiPhase = 2;
    byte aiBestY;
    byte cursorY;
    boolean dirty = false;
    boolean gameOver = false;

    boolean active;
    byte direction = 1;
    byte facing = 1;
    boolean hasPowerA = false;
    boolean attacking = false;
    boolean done = false;
    short clipX2;
    short clipWidth;
    short hudHeight;
    int drawX;

    int health;
    int ammo;
    int counter;
    int cursorX = 0;
    int cellIndex = 0;
    int elapsedTicks;
    int bufferRows;
    int bufferCols;
    int cameraY;
    int frameCounter = 0;
    int timer = 0;

    byte blockedBuildingId;
    byte frameIndex;
    byte currentUnit;
    byte colOffset;
    byte lastButton;
    byte gravity;
    final byte[] dirX;
    final byte[] dirY;
    final byte[] dirOrder;
    final byte[][] cellWidths;
    final byte[][] angleTable;
    short[] unitX;
    byte[] unitY;
    byte[] slotState;
    byte[] slotTimer;
    byte[] moveDelay;
    byte[] slotFlags;
    byte[] stepCost;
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
    byte[] spriteCooldown;
    int[] reloadTimer;
    short[] spriteYs;
    byte[] spriteVx;
    short[] spriteVy;
    byte[] spriteW2;
    byte[] spriteH;
    byte[] spriteFrameSet;
    byte[] spriteFlags;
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
    byte[] rowState;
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
    final String[] labels;
    final String[] labels2;
    final String[] mainMenuItems;
    final String[] levelNames;
    final String[] optionItems;
    final String[] helpTexts;
    final String[] pauseMenuItems;
    final String[] difficulties;
    final String[][] labelTable;
    final String[] menuLabels;
    final String[] itemNames;
    final String[] categoryNames;
    final String[] statusNames;
    final String[] baseNames;
    final String[] difficultyNames;
    int pendingCount;
    int pendingIndex;
    byte[] keyBuffer;
    byte flashTimer;
    byte flashPhase;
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
    byte[] frameSequence;
    final short[] frameTableA;
    final short[] frameTableB;
    final short[] frameTableC;
    final short[] defaultTimes;
    final short[] frameTableE;
    final short[] frameTableF;
    short baseFrame;
    final short[] gaugeOffs;
    byte moveState;
    byte moveDir;
    byte turnState;
    byte turnDir;
    boolean bossAlive;
    byte healthMax;
    byte damageTick;
    byte shotCount;
    short spriteOffset;
    short spriteX;
    final short[] columnX;
    final short[] rowTableB;
    final short[] bottomX;
    final short[] topY;
    final short[] menuRowY;
    byte ambientType;
    final short[] optionX;
    final short[] optionY;
    String[] dialogText;
    boolean isSkipAllowed;
    boolean animating;
    boolean isHintOn;
    byte difficulty;
    short pageIndex;
    short cursorOffsetX;
    short cursorOffsetY;
    short[] cellStates;
    short[] cellColors;
    short[] cellCounts;
    short[] cellLinks;

    public GameScreen(Wasteland game)
    {
        // Passing false keeps key events flowing to the keyPressed and keyReleased callbacks, in
        // addition to the polled key state.
        super(false);

        byte[] stepOffsets = {0, 17, 30, 39, 44};
        blockedBuildingId = 30;
        frameIndex = 30;
        currentUnit = 0;
        colOffset = 0;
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
        slotState = new byte[31];
        slotTimer = new byte[31];
        moveDelay = new byte[31];
        slotFlags = new byte[31];
        stepCost = new byte[31];
        actionState = new byte[31];
        nextActionTick = new int[31];
        direction2 = new byte[31];
        directions = new byte[31];
        pathLength = new byte[31];
        pathIndex = new byte[31];
        pathX2 = new short[31][20];
        pathY2 = new byte[31][20];
        offsets2 = new byte[31];
        savedTile = new byte[31];
        spriteHealth = new byte[31];
        spriteRange = new byte[31];
        spriteCooldown = new byte[31];
        reloadTimer = new int[31];
        spriteYs = new short[31];
        spriteVx = new byte[31];
        spriteVy = new short[31];
        spriteW2 = new byte[31];
        spriteH = new byte[31];
        spriteFrameSet = new byte[31];
        spriteFlags = new byte[31];
        spriteDamage = new byte[31];
        spriteWeights = new int[31];
        itemTypes = new byte[31];
        itemState = new byte[31];
        codes = new byte[31];
        unitState = new byte[31];
        itemCount = new byte[31];
        bufferA = new byte[31];
        bufferB = new byte[31];
        unitAction = new byte[31];
        bulletVy = new short[31];
        bufferC = new byte[31];
        bufferD = new byte[31];
        bulletDamage = new short[31];
        itemX = new byte[31];
        bufferE = new byte[31];
        itemKind = new short[31];
        bubbleType = new byte[31];
        rowState = new byte[31];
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
        labels = Texts.labels;
        labels2 = Texts.labels2;
        mainMenuItems = Texts.mainMenuItems;
        levelNames = Texts.levelNames;
        optionItems = Texts.optionItems;
        helpTexts = Texts.helpTexts;
        pauseMenuItems = Texts.pauseMenuItems;
        difficulties = Texts.difficulties;
        labelTable = Texts.labelTable;
        menuLabels = Texts.menuLabels;
        itemNames = Texts.itemNames;
        categoryNames = Texts.categoryNames;
        statusNames = Texts.statusNames;
        baseNames = Texts.baseNames;
        difficultyNames = Texts.difficultyNames;
        pendingCount = 0;
        pendingIndex = 0;
        keyBuffer = new byte[]{0, 0, 0, 0};
        flashTimer = 0;
        flashPhase = 0;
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
        frameSequence = new byte[]{0, 4, 5, 6, 3, 4, 5, 6, 2, 4, 5, 6, 1, 4, 5, 6};
        short[] shadowOffsetsX = {16, 18, -5, -4};
        short[] shadowOffsetsY = {-14, -23, -25, -14};
        // Same as with Texts: these share the Tables arrays, so element writes affect every user
        // of Tables.
        frameTableA = Tables.frameTableA;
        frameTableB = Tables.frameTableB;
        frameTableC = Tables.frameTableC;
        defaultTimes = Tables.defaultTimes;
        frameTableE = Tables.frameTableE;
        frameTableF = Tables.frameTableF;
        // defaultTimes must be assigned first. Tables.defaultTimes also needs at least two
        // entries, or this line throws.
        baseFrame = defaultTimes[1];
        gaugeOffs = new short[]{50, 53, 56, 59};
        moveState = 0;
        moveDir = 1;
        turnState = 0;
        turnDir = 0;
        bossAlive = true;
        healthMax = 10;
        damageTick = 0;
        shotCount = 8;
        spriteOffset = 0;
        spriteX = 0;
        columnX = Tables.columnX;
        rowTableB = Tables.rowTableB;
        bottomX = Tables.bottomX;
        topY = Tables.topY;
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
        cellStates = Tables.cellStates;
        cellColors = Tables.cellColors;
        cellCounts = Tables.cellCounts;
        cellLinks = Tables.cellLinks;
        cellTargets = Tables.cellTargets;
        cellOwners = Tables.cellOwners;
        cellCosts = Tables.cellCosts;
        cellMarks = Tables.cellMarks;
        unitStats = Tables.unitStats;
        unitCosts = Tables.unitCosts;
        unitRanges = Tables.unitRanges;
        unitMoves = Tables.unitMoves;
        unitArmor = Tables.unitArmor;
        unitSpeeds = Tables.unitSpeeds;
        unitSprites = Tables.unitSprites;
        unitFrames = Tables.unitFrames;
        unitOffsetsX = Tables.unitOffsetsX;
        unitOffsetsY = Tables.unitOffsetsY;
        buildingCosts = Tables.buildingCosts;
        buildingHealth = Tables.buildingHealth;
        buildingOutput = Tables.buildingOutput;
        buildingSprites = Tables.buildingSprites;
        buildingLevels = Tables.buildingLevels;
        // A fresh array per screen, unlike the shared Tables references around it, so resource
        // counts start at zero for each new GameScreen.
        resourceCounts = new byte[]{0, 0, 0};
        upgradeCosts = Tables.upgradeCosts;
        upgradeLevels = Tables.upgradeLevels;
        upgradeEffects = Tables.upgradeEffects;
        upgradeIcons = Tables.upgradeIcons;
        upgradeStates = new byte[]{0, 0, 0, 0, 0, 0};
        terrainCosts = Tables.terrainCosts;
        terrainDefense = Tables.terrainDefense;
        // Assignment order here does not matter. Each table's position in kindOffsets decides its
        // kind number, so offsetsKind4, assigned before offsetsKind1, still lands at index 4.
        // Every offsetsKind field must be assigned before kindOffsets is built, because the array
        // initializer stores whatever each field holds at that moment, and an unassigned field
        // would go in as null.
        offsetsKind0 = Tables.offsetsKind0;
        offsetsKind4 = Tables.offsetsKind4;
        offsetsKind1 = Tables.offsetsKind1;
        offsetsKind3 = Tables.offsetsKind3;
        offsetsKind2 = Tables.offsetsKind2;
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
        mapLayout = Tables.mapLayout;
        mapObjects = Tables.mapObjects;
        levelUnits = Tables.levelUnits;
        levelBuildings = Tables.levelBuildings;
        levelResources = Tables.levelResources;
        levelGoals = Tables.levelGoals;
        levelRewards = Tables.levelRewards;
        levelTimes = Tables.levelTimes;
        levelEnemies = Tables.levelEnemies;
        levelAllies = Tables.levelAllies;
        levelStarts = Tables.levelStarts;
        levelExits = Tables.levelExits;
        levelWidths = Tables.levelWidths;
        levelHeights = Tables.levelHeights;
        // Offset tables indexed by kind; kinds 18 to 27 share the empty table
        kindOffsets = new byte[][][]{offsetsKind0, offsetsKind1, offsetsKind2, offsetsKind3, offsetsKind4,
                offsetsKind5, offsetsKind6, offsetsKind7, offsetsKind8, offsetsKind9, offsetsKind10, offsetsKind11,
                offsetsKind12, offsetsKind13, offsetsKind14, offsetsKind15, offsetsKind16, offsetsKind17,
                emptyOffsets, emptyOffsets, emptyOffsets, emptyOffsets, emptyOffsets, emptyOffsets, emptyOffsets,
                emptyOffsets, emptyOffsets, emptyOffsets, offsetsKind28, offsetsKind29, offsetsKind30, offsetsKind31,
                offsetsKind32, offsetsKind33, offsetsKind34, offsetsKind35, offsetsKind36, offsetsKind37,
                offsetsKind38, offsetsKind39, offsetsKind40, offsetsKind41, offsetsKind42, offsetsKind43};
        tilePatternLarge = new byte[][]{{0, 0, 12, 12, 0, 0, 0, 0, 12}, {10, 0, 0, 0, 10, 0, 10, 0, 12},
                {0, 0, 11, 0, 11, 0, 12, 0, 0}, {11, 0, 0, 0, 0, 0, 0, 10, 0}, {12, 12, 10, 0, 11, 0, 10, 0, 12}};
        tilePatternSmall = new byte[][]{{0, 0, 0, 12}, {0, 11, 0, 0}, {0, 0, 10, 0}};
        tilePatternWide = new byte[][]{{0, 0, 0, 0, 12}, {11, 0, 10, 0, 12}, {10, 0, 12, 0, 0}, {0, 0, 12, 11, 0}};
        tilePatternSquare = new byte[][]{{0, 0, 0, 0}, {10, 0, 11, 0}, {12, 12, 0, 0}, {0, 12, 10, 0}};
        // tilePatternCurrent refers to the same array as tilePatternSmall, so writes through
        // either one are seen by both.
        tilePatternCurrent = tilePatternSmall;
        // All effect arrays are parallel and indexed by the same effect slot, 100 slots in all.
        effectX = new short[100];
        effectType = new byte[100];
        effectY = new short[100];
        effectFrame = new byte[100];
        effectTimer = new byte[100];
        effectValue = new short[100];
        effectColor = new byte[100];
        effectState = new byte[100];
        // The panel arrays each have nine entries and are indexed together by panelIndex.
        panelTops = new short[]{2, 63, 73, 83, 93, 98, 106, 114, 139};
        panelShifts = new byte[]{-48, -98, -93, -88, -83, -97, -93, -89, -29};
        panelWidths = new byte[]{34, 13, 13, 13, 13, 13, 13, 13, 27};
        panelHeights = new byte[]{37, 22, 22, 22, 22, 22, 22, 22, 47};
        panelIndex = 0;
        panelScroll = 0;
        panelColors = Tables.panelColors;
        // Sixteen entries in four groups of four, and each group is an ordering of 1, 3, 5 and 7.
        // For example, the first group is 1, 3, 7, 5 and the second is 3, 5, 1, 7. Keep that
        // property if entries are edited.
        shuffleOrder = new byte[]{1, 3, 7, 5, 3, 5, 1, 7, 5, 7, 3, 1, 7, 1, 5, 3};
        rewardSteps = new byte[]{3, 6, 9};
        byte[] levelSteps = {1, 2, 3};
        rewardLevels = new byte[]{1, 2, 3};
        scoreTable = Tables.scoreTable;
        bonusTable = Tables.bonusTable;
        gridColumns = 12;
        gridRows = 9;
        // gridColumns * gridRows is read at this point, 12 * 9 = 108 cells. Changing gridColumns
        // or gridRows later does not resize gridCells or the per-cell search arrays below.
        gridCells = new byte[gridColumns * gridRows];
        viewColumns = 12;
        viewRows = 9;
        viewCellCount = viewColumns * viewRows;
        gridDirty = false;
        gridCursor = 0;
        selectionActive = false;
        moveActive = false;
        selectedCell = 0;
        // Nine rows of nine: for each index, the other indices ordered by distance
        neighbourOrder = new byte[]{0, 3, 2, 1, 4, 5, 6, 7, 8, 1, 0, 4, 2, 3, 5, 6, 7, 8, 2, 1, 3, 0, 4, 5, 6, 7, 8, 3, 2, 4, 1, 5,
                0, 6, 7, 8, 4, 3, 5, 2, 6, 1, 7, 0, 8, 5, 4, 6, 3, 7, 2, 8, 1, 0, 6, 5, 7, 4, 8, 3, 2, 1, 0, 7, 5, 8, 6,
                4, 3, 2, 1, 0, 8, 5, 6, 7, 4, 3, 2, 1, 0};
        // viewCellCount must already hold 12 * 9 = 108 here, so it has to be computed before this
        // allocation.
        viewTiles = new short[viewCellCount];
        scrollX = 0;
        scrollY = 0;
        scrollStep = 0;
        moveCount = 0;
        turnDelay = 2000;
        cellDistances = new int[gridColumns * gridRows];
        cellParents = new int[gridColumns * gridRows];
        cellVisited = new int[gridColumns * gridRows];
        searchHead = 0;
        searchTail = 0;
        searchCell = 0;
        searchCost = 0;
        searchSteps = 0;
        searchResult = 0;
        // -1 is outside the cell index range 0 to 107, so it cannot be mistaken for a real cell.
        targetCell = -1;
        sourceCell = -1;
        attackMode = false;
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
        trackX = new byte[5][200];
        trackY = new byte[5][200];
        trackStart = new int[5];
        trackEnd = new int[5];
        trackPos = new int[5];
        trackLength = new int[5];
        trackSpeed = new int[5];
        trackTimer = new int[5];
        trackValue = new int[5];
        trackTarget = new int[5];
        trackType = new byte[5];
        trackActive = new boolean[5];
        trackLoop = new boolean[5];
        trackDone = new boolean[5];
        byte[] clearedRow = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] clearedColumn = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] clearedMask = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] clearedMarks = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        digitCodes = new byte[15];
        textLength = 0;
        textOffset = 0;
        textLine = 0;
        textBuffer = new StringBuffer(120);
        textScale = 1;
        textReady = false;
        // This Graphics draws into the GameCanvas off-screen buffer. Nothing drawn with it appears
        // until flushGraphics is called.
        graphics = getGraphics();
        setFullScreenMode(true);
        // game is assigned last, so no code above may use it, because it is still null until this
        // line.
        this.game = game;
    }
}
