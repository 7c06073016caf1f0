/*
 * Runs the game's blocking menu system: runMenu loops until menuState reaches 13, and on each pass
 * it slides a panel in, runs a polling loop for the current menuScreen, slides the panel out, then
 * pages through any chosen text. The screen loops busy-poll boolean key and repaint flags held in
 * fields, and they clear each flag they act on. They move between screens by writing menuScreen,
 * menuState and returnScreen. Leaving the menu resets this state for the next call, prepares and
 * paints the game, and drops the splash image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class BattleCanvas extends GameCanvas implements Runnable {

	Wasteland wasteland;
	private boolean inGame;
	boolean confirmedExit = false;
	boolean allLevelsUnlocked = false;
	boolean cheatEnabled = false;
	boolean debugEnabled = false;
	/**
	 * The options screen moves this in steps of 50 within 10 to 200; from the default 100, right
	 * twice gives 200, and left twice gives 50 then 0, which is clamped to 10.
	 */
	short brightness = 100;
	int enemySpeed = 180;
	/**
	 * The options speed setting shifts this by 60 per step together with speedLevel, so it spans
	 * 120 across the three levels.
	 */
	int gameDelay;
	/**
	 * Set to 100 before each message is shown.
	 */
	short delayTicks;
	/**
	 * The direction, fire and menu flags are polled by runMenu, which clears each one it acts on
	 * so that one press triggers one action.
	 */
	boolean keyUp = false;
	boolean keyDown = false;
	boolean keyRight = false;
	boolean keyLeft = false;
	boolean keyFire = false;
	boolean keyMenu = false;
	boolean repaintNeeded = false;
	/**
	 * One-shot flags that toggle cheats, debug mode and all-levels-unlocked; they are checked only
	 * on the options screen, when no item action matched.
	 */
	boolean cheatKeyPressed = false;
	boolean debugKeyPressed = false;
	boolean unlockKeyPressed = false;
	boolean firstDraw = false;
	private SoundPlayer music;
	private SoundPlayer cannon;
	private SoundPlayer explosionSound;
	private SoundPlayer engineSound;
	private SoundPlayer alarmSound;
	private SoundPlayer ambientSound;
	/**
	 * Ranges from 0 to 100 in steps of 10 and is pushed to all six sound players whenever it is
	 * adjusted.
	 */
	byte volume = 50;
	/**
	 * Set to 1 to 3 from the chosen level; difficulty + 2 selects that level's text page, giving
	 * 3, 4 or 5.
	 */
	byte difficulty;
	/**
	 * Limits how far down level selection can move unless allLevelsUnlocked is set.
	 */
	byte unlockedLevelCount;
	Graphics canvasGraphics;
	short originX;
	short originY;
	short boardWidth;
	short boardHeight;
	int tickCount;
	/**
	 * Slot 69 holds the splash image only while runMenu runs.
	 */
	Image[] images;
	byte[] tx;
	byte[] mapObjects;
	byte[] levelData;
	byte[] targetsUnit;
	byte[] targetsBase;
	byte menuScreen;
	/**
	 * The screen that the options Back item and message dismissal return to.
	 */
	byte returnScreen;
	/**
	 * When true, the next pass animates the slide in and the slide out; it is cleared once a
	 * screen starts polling.
	 */
	boolean slideTransition;
	byte menuState;
	/**
	 * 0 means no text; after pages 1, 2 and 7 the menu comes back, while any other page leaves the
	 * menu.
	 */
	byte textPage;
	byte slideStep;
	/**
	 * 0 is hidden and 147 is fully shown; it moves by slideStep per frame.
	 */
	short slideOffset;
	final String[] mainMenuItems;
	final String[] pauseMenuItems;
	/**
	 * Set to 1 after a failed load and 2 after a failed save.
	 */
	byte messageId;
	/**
	 * The first entry holds the confirmation prompt, built as the item label plus " ?".
	 */
	String[] dialogLines;
	boolean transitionsEnabled;
	boolean transitionsSupported;
	final String[] optionsMenuItems;
	/**
	 * Ranges from 0 to 2; each step up lowers gameDelay by 60.
	 */
	byte speedLevel;
	/**
	 * Upper bound for currentPage while paging text.
	 */
	short pageCount;
	short currentPage;
	byte selectedItem;
	int idleTicks;

	/*
	 * Menu loop. Screens: 0 main menu, 3 waiting for a key, 4 level selection,
	 * 5 options, 7 pause menu, 8 confirmation, 9 message.
	 * States: 9 screen active, 10 screen change, 12 text pages, 13 leave the menu.
	 */
	final void runMenu() {
		// Any exception ends the menu silently and skips prepareGame and the reset at the end.
		try {
			try {
				// A missing splash image is ignored so that the menu still runs.
				images[69] = Image.createImage("/graphics/splash.png");
			} catch (Exception e) {}
			// Coming from the main menu, options Back returns there; coming from the pause or
			// waiting screen, it returns to the pause menu.
			if (menuScreen == 0) {
				returnScreen = 0;
			} else if (menuScreen == 7 || menuScreen == 3) {
				returnScreen = 7;
			}
			while (menuState != 13) {
				canvasGraphics.setClip(originX, originY, boardWidth, boardHeight);
				selectedItem = 0;
				// slide the menu in
				if (transitionsSupported && transitionsEnabled) {
					if (slideTransition) {
						// Draws a frame as the offset grows by slideStep, clamped to 147; for
						// example, a step of 50 gives 50, 100, then 147.
						while (slideOffset < 147) {
							slideOffset += slideStep;
							if (slideOffset >= 147) {
								slideOffset = 147;
							}
							drawMenu();
						}
					}
				} else {
					// Without animation the panel is placed fully in at once.
					slideOffset = 147;
				}
				drawMenu();
				repaintNeeded = false;
				firstDraw = true;
				menuState = 10;
				// Screen 6 skips key handling entirely.
				if (menuScreen != 6) {
					while (menuState == 10) {
						slideTransition = false;
						// The waiting screen draws once, then spins until a repaint request or the
						// menu key arrives, then leaves the menu with a slide.
						if (menuScreen == 3) {
							if (firstDraw) {
								drawMenu();
								repaintNeeded = false;
								firstDraw = false;
							}
							if (!repaintNeeded && !keyMenu) {
								continue;
							}
							repaintNeeded = false;
							slideTransition = true;
							menuState = 13;
							continue;
						}
						if (menuScreen == 0) {
							selectedItem = 0;
							menuState = 9;
							// Each screen loop polls until menuState leaves 9: setting 10 with a
							// new menuScreen switches screens, 12 shows text and 13 leaves.
							while (menuState == 9) {
								if (repaintNeeded) {
									drawMenu();
								}
								// Up and down wrap around the list, so up from the first item goes
								// to the last.
								if (keyUp) {
									keyUp = false;
									selectedItem--;
									if (selectedItem < 0) {
										selectedItem = (byte) (mainMenuItems.length - 1);
									}
									continue;
								}
								if (keyDown) {
									keyDown = false;
									selectedItem++;
									if (selectedItem == (byte) mainMenuItems.length) {
										selectedItem = 0;
									}
									continue;
								}
								if (keyFire && selectedItem == 0) {
									keyFire = false;
									menuState = 10;
									menuScreen = 4;
									continue;
								}
								// Text pages 1, 2 and 7 come back to this menu after reading.
								if (keyFire && selectedItem == 1) {
									keyFire = false;
									returnScreen = menuScreen;
									textPage = 1;
									slideTransition = true;
									menuState = 12;
									continue;
								}
								if (keyFire && selectedItem == 2) {
									keyFire = false;
									// menuScreen 8 marks the confirmation dialog while
									// askConfirmation runs.
									dialogLines[0] = new StringBuffer().append(mainMenuItems[selectedItem]).append(" ?").toString();
									menuScreen = 8;
									if (askConfirmation()) {
										// A failed load shows message 1 and returns to the main
										// menu; a successful one sets inGame and leaves the menu.
										if (!loadGame()) {
											messageId = 1;
											returnScreen = 0;
											menuScreen = 9;
											menuState = 10;
											continue;
										}
										inGame = true;
										slideTransition = true;
										menuState = 13;
										continue;
									}
									inGame = true;
									menuScreen = 0;
									continue;
								}
								if (keyFire && selectedItem == 3) {
									keyFire = false;
									returnScreen = menuScreen;
									textPage = 2;
									slideTransition = true;
									menuState = 12;
									continue;
								}
								if (keyFire && selectedItem == 4) {
									keyFire = false;
									menuState = 10;
									menuScreen = 5;
									continue;
								}
								if (keyFire && selectedItem == 5) {
									keyFire = false;
									textPage = 7;
									slideTransition = true;
									menuState = 12;
									continue;
								}
								if (keyFire && selectedItem == 6) {
									keyFire = false;
									dialogLines[0] = new StringBuffer().append(mainMenuItems[selectedItem]).append(" ?").toString();
									menuScreen = 8;
									// A confirmed exit calls shutdown before notifying the MIDlet
									// that it is destroyed.
									if (askConfirmation()) {
										slideTransition = true;
										menuState = 13;
										shutdown();
										((MIDlet) wasteland).notifyDestroyed();
										continue;
									}
									menuScreen = 0;
								}
							}
							continue;
						}
						if (menuScreen == 4) {
							selectedItem = 0;
							menuState = 9;
							while (menuState == 9) {
								if (repaintNeeded) {
									drawMenu();
								}
								if (keyUp) {
									keyUp = false;
									// Level selection does not wrap.
									if (selectedItem > 0) {
										selectedItem--;
									}
									continue;
								}
								if (keyDown) {
									keyDown = false;
									// only unlocked levels can be selected
									if (selectedItem + 1 >= unlockedLevelCount && (!allLevelsUnlocked || selectedItem + 1 >= 3)) {
										continue;
									}
									selectedItem++;
									continue;
								}
								if (keyFire) {
									keyFire = false;
									if (selectedItem == 0) {
										difficulty = 1;
									} else if (selectedItem == 1) {
										difficulty = 2;
									} else if (selectedItem == 2) {
										difficulty = 3;
									}
									// Levels 0, 1 and 2 give difficulty 1, 2 and 3 and text pages
									// 3, 4 and 5; the level loads before its text shows, and
									// because that page is not 1, 2 or 7 the menu is left once it
									// is read.
									textPage = (byte) (difficulty + 3 - 1);
									slideTransition = true;
									menuState = 12;
									loadLevel();
									inGame = true;
								}
							}
							continue;
						}
						if (menuScreen == 7) {
							selectedItem = 0;
							menuState = 9;
							while (menuState == 9) {
								if (repaintNeeded) {
									drawMenu();
								}
								if (keyUp) {
									keyUp = false;
									selectedItem--;
									if (selectedItem < 0) {
										selectedItem = (byte) (pauseMenuItems.length - 1);
									}
									continue;
								}
								if (keyDown) {
									keyDown = false;
									selectedItem++;
									if (selectedItem == (byte) pauseMenuItems.length) {
										selectedItem = 0;
									}
									continue;
								}
								// Falls through to resume only when fire or menu is pressed on
								// item 0; a menu press on any other item stays set.
								if (!keyFire && !keyMenu || selectedItem != 0) {
									if (keyFire && selectedItem == 1) {
										keyFire = false;
										slideTransition = true;
										menuState = 13;
										// menuState is set to 13 first so that a successful save
										// leaves the menu; a failed save overrides it to show
										// message 2 and return to the pause menu.
										if (!saveGame()) {
											messageId = 2;
											returnScreen = 7;
											menuScreen = 9;
											menuState = 10;
										}
										continue;
									}
									if (keyFire && selectedItem == 2) {
										keyFire = false;
										dialogLines[0] = new StringBuffer().append(pauseMenuItems[selectedItem]).append(" ?").toString();
										menuScreen = 8;
										if (askConfirmation()) {
											if (!loadGame()) {
												messageId = 1;
												returnScreen = 7;
												menuScreen = 9;
												menuState = 10;
												continue;
											}
											slideTransition = true;
											menuState = 13;
											continue;
										}
										menuScreen = 7;
										continue;
									}
									if (keyFire && selectedItem == 3) {
										keyFire = false;
										// Shows the current level's text again; finishing it
										// leaves the menu, which resumes play.
										textPage = (byte) (difficulty + 3 - 1);
										slideTransition = true;
										menuState = 12;
										continue;
									}
									if (keyFire && selectedItem == 4) {
										keyFire = false;
										menuState = 10;
										menuScreen = 5;
										continue;
									}
									if (keyFire && selectedItem == 5) {
										keyFire = false;
										dialogLines[0] = new StringBuffer().append(pauseMenuItems[selectedItem]).append(" ?").toString();
										menuScreen = 8;
										// A confirmed quit clears inGame and leaves the menu.
										if (askConfirmation()) {
											inGame = false;
											slideTransition = true;
											menuState = 13;
											continue;
										}
										menuScreen = 7;
									}
									continue;
								}
								// resume the game
								keyFire = false;
								keyMenu = false;
								slideTransition = true;
								menuState = 13;
							}
							continue;
						}
						if (menuScreen == 5) {
							selectedItem = 0;
							menuState = 9;
							while (menuState == 9) {
								if (repaintNeeded) {
									drawMenu();
								}
								if (keyUp) {
									keyUp = false;
									selectedItem--;
									if (selectedItem < 0) {
										selectedItem = (byte) (optionsMenuItems.length - 1);
									}
									continue;
								}
								if (keyDown) {
									keyDown = false;
									selectedItem++;
									if (selectedItem == (byte) optionsMenuItems.length) {
										selectedItem = 0;
									}
									continue;
								}
								// On item 0, left, right or fire toggles slide transitions.
								if (!keyRight && !keyLeft && !keyFire || selectedItem != 0) {
									// On item 1, left or right adjusts the volume below.
									if (!keyLeft && !keyRight || selectedItem != 1) {
										if (keyRight && selectedItem == 2) {
											keyRight = false;
											brightness += 50;
											if (brightness > 200) {
												brightness = 200;
											}
											continue;
										}
										if (keyLeft && selectedItem == 2) {
											keyLeft = false;
											brightness -= 50;
											if (brightness < 10) {
												brightness = 10;
											}
											continue;
										}
										// On item 3, left or right changes game speed below;
										// otherwise fire on item 4 goes back, and the hidden
										// toggles are checked.
										if (!keyRight && !keyLeft || selectedItem != 3) {
											if (keyFire && selectedItem == 4) {
												keyFire = false;
												menuState = 10;
												menuScreen = returnScreen;
												continue;
											}
											if (cheatKeyPressed) {
												cheatKeyPressed = false;
												cheatEnabled = !cheatEnabled;
												continue;
											}
											if (debugKeyPressed) {
												debugKeyPressed = false;
												debugEnabled = !debugEnabled;
												continue;
											}
											if (unlockKeyPressed) {
												unlockKeyPressed = false;
												allLevelsUnlocked = !allLevelsUnlocked;
											}
											continue;
										}
										// game speed
										if (keyRight) {
											keyRight = false;
											// speedLevel stays within 0 to 2, so gameDelay never
											// moves more than 120 from its value at level 0.
											if (speedLevel > 0) {
												gameDelay += 60;
												speedLevel--;
											}
											continue;
										}
										if (keyLeft) {
											keyLeft = false;
											if (speedLevel < 2) {
												gameDelay -= 60;
												speedLevel++;
											}
										}
										continue;
									}
									// sound volume
									if (keyLeft) {
										keyLeft = false;
										volume += 10;
										if (volume > 90) {
											volume = 100;
										}
									}
									if (keyRight) {
										keyRight = false;
										volume -= 10;
										if (volume < 10) {
											volume = 0;
										}
									}
									// Applied to all six players even when clamping left the value
									// unchanged.
									music.setVolume(volume);
									cannon.setVolume(volume);
									explosionSound.setVolume(volume);
									engineSound.setVolume(volume);
									alarmSound.setVolume(volume);
									ambientSound.setVolume(volume);
									continue;
								}
								keyRight = false;
								keyLeft = false;
								keyFire = false;
								transitionsEnabled = !transitionsEnabled;
							}
							continue;
						}
						if (menuScreen == 9) {
							// Clears a pending fire press so that the message is not dismissed at
							// once.
							keyFire = false;
							menuState = 9;
							while (menuState == 9) {
								if (repaintNeeded) {
									drawMenu();
									// Redraws and shows the message on each pass while
									// repaintNeeded stays set; fire returns to returnScreen.
									delayTicks = 100;
									showMessage();
								}
								if (keyFire) {
									keyFire = false;
									repaintNeeded = false;
									menuScreen = returnScreen;
									menuState = 10;
								}
							}
							selectedItem = 0;
						}
					}
				}
				// slide the menu out
				if (transitionsSupported && transitionsEnabled) {
					if (slideTransition) {
						// Mirrors the slide-in, stepping down to 0.
						while (slideOffset > 0) {
							slideOffset -= slideStep;
							if (slideOffset <= 0) {
								slideOffset = 0;
							}
							drawMenu();
						}
					}
				} else {
					slideOffset = 0;
				}
				// page through the selected text
				if (textPage != 0) {
					// Paging starts at page 1; up stops at 1, down advances up to pageCount, and
					// either down on the last page or fire on any page ends the text.
					currentPage = 1;
					menuState = 9;
					keyFire = false;
					drawMenu();
					while (menuState == 9) {
						if (keyUp) {
							keyUp = false;
							if (currentPage > 1) {
								currentPage--;
							}
						} else if (keyDown || keyFire) {
							if (keyDown && currentPage < pageCount) {
								keyDown = false;
								currentPage++;
							} else {
								keyDown = false;
								keyFire = false;
								// Pages 1, 2 and 7 go back for another menu pass, while level
								// texts leave the menu.
								if (textPage != 7 && textPage != 2 && textPage != 1) {
									slideTransition = true;
									menuState = 13;
								} else {
									menuState = 10;
								}
							}
						}
						if (repaintNeeded) {
							drawMenu();
						}
					}
					currentPage = 1;
					textPage = 0;
				}
			}
			// Resets state so that the next call starts a fresh menu with a slide-in.
			menuState = 10;
			slideTransition = true;
			idleTicks = 0;
			prepareGame();
			paintScreen(canvasGraphics);
			// Drops the splash image and requests garbage collection to free its memory before
			// play.
			images[69] = null;
			System.gc();
			return;
		} catch (Exception e) {
			return;
		}
	}
}
