import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas and game thread. startGame shows the splash and starts run, which alternates between the
 * menu and the per-frame game loop until shutdown clears running.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   Wasteland game;
   private boolean running;
   private boolean looping;
   boolean fullRepaint = false;
   short frameDelay = 100;
   boolean paused = false;
   int frameTick = 0;
   int cycleInterval = 180;
   int score;
   int cameraX = 0;
   int cameraY2 = 0;
   int baseSpeed = 60;
   short frameDelay2;
   long frameTime;
   long frameStart;
   long elapsedTime;
   byte layoutMode = 3;
   int cursorCol;
   boolean autoFire = false;
   boolean confirmHeld = false;
   boolean backPressed = false;
   static SoundPlayer menuSound;
   static SoundPlayer clickSound;
   static SoundPlayer backgrounds;
   static SoundPlayer engineSound;
   static SoundPlayer doorSound;
   static SoundPlayer ambientSound;
   byte masterVolume = 50;
   byte[] budget = new byte[]{44, 22, 11, 0, 0, 0, 0, 0, 0, 0};
   byte[] enemyRobotCounts = new byte[]{64, 32, 11, 0, 0, 0, 0, 0, 0, 0};
   byte direction = 1;
   byte facing = 1;
   boolean hasPowerA = false;
   boolean attacking = false;
   boolean done = false;
   short canvasWidth = 0;
   short canvasHeight = 0;
   short clipX2;
   short clipY2;
   short clipWidth;
   short clipHeight;
   short hudHeight;
   int savedMarkCol;
   static short mapRows = 9;
   short startY = 0;
   byte mapYShift = 0;
   int bottomY;
   short playerCol = 11;
   byte facingDir = 0;
   static short mapWidth = 17;
   short mapOriginX = -4;
   int cursorX = 0;
   int cellIndex = 0;
   byte[][] even;
   byte[][] odd;
   int[][] colorMap;
   short[] drawXs;
   short[] drawYs;
   short[] drawKinds;
   short[] drawOrder;
   short[] drawExtras;
   int elapsedTicks;
   int bufferRows;
   byte playerRow;
   Image[] images = new Image[127];
   short playerX;
   short cursorY2;
   byte[] levelData;
   byte facing2 = 1;
   short bossHp = 40;
   int timer = 0;
   byte attackState = 0;
   byte blockedBuildingId;
   byte frameIndex;
   byte currentUnit;
   byte lastButton;
   byte gravity;
   byte[] costTable;
   byte[] actionState;
   byte[] spriteRange;
   byte[] bufferA;
   byte[] bufferB;
   byte[] bufferC;
   byte[] bufferD;
   byte[] bufferE;
   byte[] bubbleType;
   byte[] bufferF;
   final short[] defaultTimes;
   short baseFrame;
   byte heatState;
   boolean dirty2;
   byte menuState;
   byte bannerMode;
   boolean bossAlive;
   byte dialogType;
   short fuel;
   byte ambientType;
   byte difficulty;
   short chunkLength;
   byte[] scriptBuffer;
   byte[] scriptData;
   short cursorOffsetX;
   short cursorOffsetY;
   long nextSpawn;
   DataInputStream saveInput;
   boolean canMove;
   int loopIndex;
   int colIndex;
   short tileValue;
   byte bestIndex;
   byte colorHighlight;
   byte colorWarn;
   int msgX;
   int msgY;
   int underlineY;
   byte fontSize;
   int[] aimX;
   int[] aimY;
   int absDx;
   Graphics graphics;
   String sendCost;
   String sendPhone;
   String[] smsOfferText;
   String[] smsErrorText;
   int[] smsOfferLineY;
   int[] smsErrorLineY;
   short[] menuOffsets;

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
      Thread thread = new Thread(this);
      thread.start();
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
            // once renderScene returns.
            this.looping = false;
            this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

            try {
               if (this.images[69] != null) {
                  this.graphics.drawImage(this.images[69], this.clipX2 + (this.clipWidth - this.images[69].getWidth()) / 2, this.clipY2 + (this.clipHeight - this.images[69].getHeight()) / 2, 20);
               }
            } catch (Exception e) {
            }

            this.flushGraphics(0, 0, this.canvasWidth, this.canvasHeight);
            menuSound.play();
            this.menuState = 0;
            this.renderScene();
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
                  this.renderScene();
                  this.frameDelay2 = 200;
                  this.sleepFrame();
                  ++this.direction;
                  this.bossAlive = false;
                  this.menuState = 6;
                  // Past level 3 the campaign ends, and direction goes back to 1 for the next
                  // game.
                  if (this.direction >= 4) {
                     this.dialogType = 6;
                     this.renderScene();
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

                  this.renderScene();
                  this.resetLevel();
                  menuSound.stop();
               } else if (this.budget[6] == 0 && this.budget[7] == 0 || this.budget[6] == 1 && this.budget[7] == 0 && this.budget[3] == 0 && this.budget[0] < 5 && this.budget[4] == 0 && this.budget[1] < 3) {
                  menuSound.play();
                  this.ambientType = 4;
                  this.bannerMode = 3;
                  this.menuState = 9;
                  this.renderScene();
                  this.frameDelay2 = 200;
                  this.sleepFrame();
                  this.looping = false;
                  break;
               }

               if (this.facing2 != 2) {
                  this.updatePlayer();
               } else if (this.facing2 == 2 && this.actionState[this.blockedBuildingId] <= 1) {
                  this.updateCurrentUnit();
               }

               this.chooseRobotMove();
               this.updateWorld();
               this.updateScene();
               this.fontSize = 100;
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
                  this.flushGraphics(this.clipX2, this.clipY2, this.clipWidth, this.clipHeight);
               }

               // Sleep off the rest of the frame time
               try {
                  // Sleep for whatever is left of the frameDelay budget: a 30 ms frame with a 100
                  // ms delay sleeps 70 ms. A frame that ran over gives a negative value, which is
                  // reset to 0 so no sleep happens.
                  this.frameTime = (long)((short)((int)((long)this.frameDelay - this.frameTime)));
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
                  this.renderScene();
               } else if (this.confirmHeld) {
                  this.confirmHeld = false;
                  this.menuState = 7;
                  this.renderScene();
               }

               this.frameIndex = 30;
               // The column playerX + playerCol must stay below the 1007 columns of even and odd.
               this.tileValue = (short)this.odd[this.cursorY2][this.playerX + this.playerCol];
               this.bestIndex = this.even[this.cursorY2][this.playerX + this.playerCol];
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
                  if (this.costTable[this.currentUnit] > this.bossHp) {
                     this.bossHp += 30;
                  }

                  if (this.facing2 != 2 && this.costTable[this.currentUnit] == this.bossHp && this.facingDir == 0 && this.attackState == 0) {
                     // Only units below 15 enter building mode (facing2 = 2). blockedBuildingId
                     // then selects the actionState entry tested before each call to
                     // updateCurrentUnit.
                     if (this.currentUnit < 15) {
                        this.actionState[this.currentUnit] = 0;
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
               } else if (this.facing2 != 2 && this.even[this.cursorY2][this.playerX + this.playerCol] == 100 && this.bossHp == this.odd[this.cursorY2][this.playerX + this.playerCol] * 2 && this.facingDir == 0 && this.attackState == 0 && this.odd[this.cursorY2 + 2][this.playerX + this.playerCol - 1] == -10) {
                  this.facing2 = 3;
                  this.menuState = 1;
                  this.gameLoop();
               } else if (this.bestIndex >= 0) {
                  // baseFrame is bumped from 0 to 1 so the doubling below can grow: 1, 2, 4, 8 and
                  // so on until it reaches defaultTimes[1].
                  if (this.baseFrame == 0) {
                     this.heatState = 0;
                     ++this.baseFrame;
                  } else if (this.baseFrame < this.defaultTimes[1]) {
                     this.heatState = 0;
                  } else {
                     this.heatState = 0;
                  }
               }

               if (this.bestIndex < 0 && (this.tileValue < 45 || this.tileValue > 74)) {
                  this.heatState = 2;
                  this.lastButton = this.bestIndex;
               }

               // heatState 0 doubles baseFrame; once it reaches defaultTimes[1], it is capped
               // there and the alarm is raised. Any other state halves baseFrame back toward 0.
               if (this.heatState == 0) {
                  this.baseFrame *= 2;
                  if (this.baseFrame >= this.defaultTimes[1]) {
                     this.gravity = -100;
                     this.baseFrame = this.defaultTimes[1];
                     this.gravity = -100;
                     this.fontSize = 2;
                     this.msgX = 0;
                     this.msgY = 0;
                     this.underlineY = 3;
                     this.triggerAlarm();
                  }
               } else if (this.baseFrame > 0) {
                  this.baseFrame /= 2;
                  if (this.baseFrame < 1) {
                     this.baseFrame = 0;
                  }

                  this.aimX[2] = 0;
                  this.aimY[2] = 2;
               } else if (this.baseFrame == 0) {
                  this.aimY[2] = 1;
               }

               // Keeps baseFrame within defaultTimes[1] whichever branch ran.
               if (this.baseFrame > this.defaultTimes[1]) {
                  this.baseFrame = this.defaultTimes[1];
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
         this.smsOfferLineY = new int[]{10, 20, 30, 40, 70, 80};
         this.smsErrorLineY = new int[]{10, 20, 30, 40, 50, 60, 70};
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
         this.colorMap = GameData.colorMap;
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

         this.clipX2 = (short)((this.canvasWidth - this.clipWidth) / 2);
         this.clipY2 = (short)((this.canvasHeight - this.clipHeight) / 2 - this.hudHeight);
         this.clipX2 = 0;
         this.clipY2 = 0;
         this.bottomY = this.clipY2 + this.clipHeight;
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

         this.startY = (short)this.mapYShift;

         try {
            // The two literals never match, so the splash is always kept for the menu screen.
            if (!"full".equals("cast")) {
               this.images[69] = Image.createImage("/graphics/splash1.png");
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
            short[] imageIds = GameData.imageIds;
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
                     this.saveInput.read(imageBytes, 0, this.chunkLength);
                     System.gc();
                     // Show a progress bar once loading takes longer than two seconds
                     if (this.frameStart + 2000L < System.currentTimeMillis() && this.canMove) {
                        this.canMove = false;
                        // canMove acts as a one-shot flag. totalCount is fixed at the number of
                        // images still to come when the bar first appears.
                        totalCount = (byte)(GameData.imageIds.length - this.currentUnit);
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
                        this.graphics.fillRect(this.clipX2, this.clipY2 + this.clipHeight - 1, this.clipWidth * loadedCount / totalCount, 1);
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
               this.images[46] = Image.createImage("/graphics/icons.png");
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
               this.images[47] = Image.createImage("/graphics/base_inside.png");
            }

            System.gc();
            // text.dat holds two blocks, each a big-endian short length followed by that many
            // bytes: first scriptData, then scriptBuffer.
            this.saveInput = new DataInputStream(this.getClass().getResourceAsStream("/text.dat"));
            this.chunkLength = this.saveInput.readShort();
            this.scriptData = new byte[this.chunkLength];
            this.saveInput.read(this.scriptData, 0, this.chunkLength);
            this.chunkLength = this.saveInput.readShort();
            this.scriptBuffer = new byte[this.chunkLength];
            this.saveInput.read(this.scriptBuffer, 0, this.chunkLength);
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
               this.colorWarn = this.colorHighlight;
            }
         } catch (Exception e) {
         }

         System.gc();
         // The map buffers are allocated last: mapRows rows of 1007 columns each, for both even
         // and odd.
         this.even = new byte[mapRows][1007];
         this.odd = new byte[mapRows][1007];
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
         this.stopGame();
         menuSound.release();
         clickSound.release();
         backgrounds.release();
         engineSound.release();
         doorSound.release();
         ambientSound.release();
      } catch (Exception e) {
      }

   }

}
