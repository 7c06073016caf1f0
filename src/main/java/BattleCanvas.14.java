/*
 * Builds a battle map from a level resource and saves the running game into a record store.
 * loadLevel clears the per-slot arrays, counters and grids, then picks a resource and column count
 * from difficulty2. It reads sparse tile codes into floorMap, stamps each drawable tile's shape
 * into board, and registers structures in slots 1 to 99 of the structure tables. Each structure
 * then gets a buildingType and is tallied into leftValues, enemyCounters or rivalCounters.
 * saveGame packs the scalars, the floor map and the unit and building arrays into one byte buffer
 * and stores it in the "RobotSave" record store. Both methods use loop counters held in shared
 * fields rather than locals.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class BattleCanvas extends GameCanvas implements Runnable {

	boolean running2 = false;
	int tickCount2 = 0;
	int elapsedTicks = 0;
	int scrollLimit = 180;
	int ammoAmount;
	int cursorX = 0;
	int cursorY = 0;
	int mapX;
	byte actionType2;
	byte[] leftValues;
	byte[] enemyCounters;
	byte[] rivalCounters;

	String levelFileName; //resource name of the level data file
	byte difficulty2; //selects the level to load (1-3)

	int cameraDelay;
	int labelHeight;
	int relCol; 
	int rowIdx;
	short mapSize; 

	/**
	 * Number of map rows. Every row loop in both methods runs up to this value, and saveGame
	 * writes it into the save.
	 */
	static short gridSize = 9;

	short cursorOffset; 
	short cursorRow; 
	byte lockTimer; 

	//map data
	byte[][] floorMap;
	/**
	 * Both grids are indexed [row][column]. After loading, floorMap holds tile codes offset by 76,
	 * negative slot numbers across structure footprints, and markers 100 and 80. board receives
	 * stamped shape values halved, plus each structure's buildingType at its mark cell.
	 */
	byte[][] board;

	/**
	 * Per-row values read from the head of the level file; each row then supplies
	 * rowLengths[row]/2 column/code pairs.
	 */
	short[] rowLengths; 
	
	Image[] images;

	Random random; //RNG
	short cursorCol; 
	short cursorRow2; 
	byte mode; 
	short decayTimer; 
	byte cooldown; 
	byte currentTeam; 
	byte otherIndex; 
	byte currentUnit; 
	byte pendingVelocity; 

	short[] unitX;
	byte[] unitY;
	
	byte[] unitDirs;
	byte[] unitStates;
	byte[] moveDelay;
	byte[] robotRange;
	byte[] robotScore;
	byte[] actionState2;
	
	int[] enemyStart;
	byte[] direction;
	byte[] unitSide;
	byte[] pathLength;
	byte[] pathStep;

	short[][] pathX;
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
	int[] enemyTimer;
	byte[] buildingStates;
	byte[] buildingTimers;
	byte[] buildingOutputs;

	byte[] unitState;

	byte[] buildingRepairs;
	byte[] buildingPower;
	byte[] attackTimer; 
	byte[] actionState;
	short[] enemyMinX; 
	byte[] mapObjects;
	byte[] mapFlags;
	short[] enemyMaxX; 
	byte[] goalY;       
	byte[] tileRoads; 
	short[] enemyDirX;   
	byte[] unitClass; 
	byte[] levelSelections;
	byte[] unitMoves; 
	byte[] unitHealth;
	byte[] maxValues; 

	short[] targetPixelX;
	byte[] nameIndexes;
	byte[] moveOffset; 
	byte[] fogCells; 
	byte[] fogSeen;

	/**
	 * Element 1 becomes defaultSpeed on every load.
	 */
	final short[] levelCodes;

	short defaultSpeed;
	byte menuState; 
	byte errorCode; 

	static final byte[] indexMap = LevelData.indexMap;

	final byte[] tileWidths;
	final byte[] tileHeights;
	final byte[] offsetCol;
	final byte[] offsetRow;
	final byte[] anchorCol;
	final byte[] anchorRow;
	final byte[][][] tileShapes;
	/**
	 * Structure tables indexed by slot, filled from slot 1 upward during loading; slot 0 stays
	 * zeroed. deathCol/deathRow hold the tile origin, buildingMarkCol/buildingMarkRow the cell
	 * that receives buildingType, and bossHealth the starting health of 1500 or 500.
	 */
	final short[] deathCol; 
	final byte[] deathRow;
	final short[] buildingMarkCol;
	final byte[] buildingMarkRow;
	final byte[] buildingType;
	final short[] bossHealth;
	final byte[] baseSide; 
	/**
	 * For code-76 structures this is a running sequence number starting at 5; for codes 77-79 it
	 * is the tile index 1-3. The difficulty tables in loadLevel turn these numbers into
	 * buildingType codes.
	 */
	final byte[] baseIndex;

	ByteArrayOutputStream saveBuffer; 
	DataOutputStream saveOut; 
	DataInputStream saveIn; 
	RecordStore recordStore;

	/**
	 * Switches saveGame's floor-map loop between its counting pass and its writing pass over the
	 * same row.
	 */
	boolean anyPlaced;
	/**
	 * Scratch counters shared by loadLevel and saveGame as loop variables.
	 */
	short sectionIndex; 
	int loopIndex; 
	int loopJ; 
	int tileSpan; 
	short bestIndex;
	short cellIndex;
	short costIndex;

	String message; 
	int textX; 
	int messageRight; 
	int exitCode;

	byte initialLevel; 
	
	/**
	 * Rebuilds all battle state for the level chosen by difficulty2. Any exception in the body is
	 * caught and dropped, so loading stops at the failing step and keeps the state built so far.
	 */
	final void loadLevel() {
		try {
	    	// Clears slots 0 through 30, so each of these arrays needs at least 31 entries. Slot
	    	// 30 is the staging slot that the spawn loops below fill.
	    	for(sectionIndex=0;sectionIndex<=30;sectionIndex++){
	    		unitX[sectionIndex]=0;
	    		needsReplan[sectionIndex]=0;
	    		buildingLevels[sectionIndex]=0;
	    		actionState[sectionIndex]=0;
	    		unitHealth[sectionIndex]=0;
	    		enemyTimer[sectionIndex]=0;
	    		unitX[sectionIndex]=0;
	    		unitY[sectionIndex]=0;
	    		unitDirs[sectionIndex]=0;
	    		unitStates[sectionIndex]=0;
	    		moveDelay[sectionIndex]=0;
	    		robotRange[sectionIndex]=0;
	    		robotScore[sectionIndex]=0;
	    		actionState2[sectionIndex]=0;
	    		enemyStart[sectionIndex]=0; 
	    		direction[sectionIndex]=0;
	    		unitSide[sectionIndex]=0;
	    		pathLength[sectionIndex]=0;
		    	pathStep[sectionIndex]=0;
		    	cellState[sectionIndex]=0;
	    		savedCell[sectionIndex]=0;
		    	unitShields[sectionIndex]=0;
		    	needsReplan[sectionIndex]=0;
		    	unitKills[sectionIndex]=0;
		    	unitNextTick[sectionIndex]=0;
		    	buildingXs[sectionIndex]=0;
		    	buildingYs[sectionIndex]=0;
		    	buildingHealth[sectionIndex]=0;
		    	buildingTeams[sectionIndex]=0; 
		    	buildingTypes[sectionIndex]=0;
		    	buildingLevels[sectionIndex]=0;
		    	buildingOwners[sectionIndex]=0;
		    	buildingFlags[sectionIndex]=0;
		    	enemyTimer[sectionIndex]=0;
		    	buildingStates[sectionIndex]=0;
		    	buildingTimers[sectionIndex]=0;
		    	buildingOutputs[sectionIndex]=0;
    			unitState[sectionIndex]=0;
				buildingRepairs[sectionIndex]=0;
				buildingPower[sectionIndex]=0;
				attackTimer[sectionIndex]=0;
		    	actionState[sectionIndex]=0; 
		    	enemyMinX[sectionIndex]=0;
		    	mapObjects[sectionIndex]=0;
		    	mapFlags[sectionIndex]=0;
		    	enemyMaxX[sectionIndex]=0;
		    	goalY[sectionIndex]=0; 
		    	tileRoads[sectionIndex]=0;  
		    	enemyDirX[sectionIndex]=0;    
		    	unitClass[sectionIndex]=0;  
		    	levelSelections[sectionIndex]=0; 
		    	unitMoves[sectionIndex]=0;  
		    	unitHealth[sectionIndex]=0;
		    	nameIndexes[sectionIndex]=0; 
		    	moveOffset[sectionIndex]=0;
		    	targetPixelX[sectionIndex]=0;
		    	fogCells[sectionIndex]=0;
		    	fogSeen[sectionIndex]=0;
			}
	    	otherIndex=0; 
	    	mode=1;
	    	defaultSpeed=levelCodes[1]; 
	    	pendingVelocity=-100; 
    		initialLevel=2;
	    	textX=0; 
	    	messageRight=0; 
	    	exitCode=3; 

	    	// Values assigned after this call take effect whatever resetGameState sets, which is
	    	// why the cursor, timer and counter defaults follow it.
	    	resetGameState();
		    // Index 6 of these counters tallies code-76 structures; indexes 3 to 5 tally the other
		    // structure types.
		    for(sectionIndex=0;sectionIndex<leftValues.length;sectionIndex++){ 
		    	leftValues[sectionIndex]=0;
		    	enemyCounters[sectionIndex]=0;
		    	rivalCounters[sectionIndex]=0;
			}
		    cursorOffset=11; 
		    cursorRow=11; 
		    cursorCol=8; 
		    cursorRow2=6; 
		    decayTimer=40; 
		    mode=1; 
		    tickCount2=0;
		    mapX=100;
		    cursorX=0; 
		    cursorY=0; 

	    	for(loopIndex=0;loopIndex<100;loopIndex++) {
	    		deathCol[loopIndex]=0;
	    		deathRow[loopIndex]=0;
	    		buildingMarkCol[loopIndex]=0;
	    		buildingMarkRow[loopIndex]=0;
	    		bossHealth[loopIndex]=0; 
	    		buildingType[loopIndex]=0;
	    		baseIndex[loopIndex]=0;
	    	}
	    	// Clears all gridSize rows across the full 1007 columns, even when only 610 are
	    	// scanned.
	    	for(loopIndex=0;loopIndex<gridSize;loopIndex++)
	    		for(loopJ=0;loopJ<1007;loopJ++) {
	    			floorMap[loopIndex][loopJ]=0;
	    			board[loopIndex][loopJ]=0;
	    		}

	    	System.gc();

			// Level 1 scans only 610 columns, while levels 2 and 3 use all 1007. For any other
			// value, no file or size is chosen here.
			if(difficulty2==1){ 
				mapSize=610; 
				levelFileName="lev1.dat"; 
			} else if (difficulty2==2){ 
				mapSize=1007;
				levelFileName="lev2.dat"; 
			} else if (difficulty2==3){ 
				mapSize=1007;
				levelFileName="lev3.dat"; 
			} 

			// The resource starts with gridSize shorts, one per row, followed by the cell data for
			// row 0, then row 1, and so on.
			saveIn = new DataInputStream(this.getClass().getResourceAsStream(levelFileName)); 
			rowLengths =new short[gridSize]; 
			for(rowIdx=0;rowIdx<gridSize;rowIdx++) {
				rowLengths[rowIdx]=saveIn.readShort(); 
			}		
			for(rowIdx=0;rowIdx<gridSize;rowIdx++)
				for(relCol=0;relCol<rowLengths[rowIdx]/2;relCol++){ 
					// Each entry is a short column followed by a byte code. For example, a stored
					// byte of 2 at column 40 becomes floorMap[row][40]=78, which is tile index 2.
					cameraDelay=saveIn.readShort(); 
					//tile codes are stored offset by 76
					floorMap[rowIdx][cameraDelay]=(byte)(saveIn.readByte()+76);
				}

			saveIn.close(); 

			
			// Structure slots are handed out from 1 in row-major scan order.
			costIndex=1; 
			for(labelHeight=0;labelHeight<gridSize;labelHeight++){
				for(cameraDelay=0;cameraDelay<mapSize;cameraDelay++){
					if(floorMap[labelHeight][cameraDelay]>0) {
						cellIndex=(short)(floorMap[labelHeight][cameraDelay]-76); 
						// Only tiles whose image is loaded, or code 119, are stamped; other codes
						// stay in floorMap without a footprint.
						if(images[indexMap[cellIndex]+76]!=null || cellIndex+76==119){
							tileSpan=tileWidths[cellIndex];
							// When images[80] is loaded, tile 0 is widened by two columns and gets
							// an extra marker code 80 one row up, seven columns to the right.
							if(images[80]!=null && cellIndex==0) tileSpan=tileWidths[cellIndex]+2;
							// The shape is drawn upward from the anchor row, and loopIndex 0 takes
							// the last shape row. So a 3-high tile at row 8 fills rows 8, 7 and 6
							// from shape rows 2, 1 and 0. A tile therefore needs height-1 rows
							// above it and its width of columns to its right.
							for(loopIndex=0;loopIndex<tileHeights[cellIndex];loopIndex++)
								for(loopJ=0;loopJ<tileSpan;loopJ++){
									board[labelHeight-loopIndex][cameraDelay+loopJ]=(byte)(tileShapes[cellIndex][tileHeights[cellIndex]-1-loopIndex][loopJ]/2);
									// For structure codes 76-79, the whole footprint is marked
									// with the negative slot number; slot 3, for instance, writes
									// -3. The first step also overwrites the anchor cell, so the
									// next line restores its code each time. Without that restore,
									// this range test would fail for the rest of the footprint.
									if(floorMap[labelHeight][cameraDelay]>=76 && floorMap[labelHeight][cameraDelay]<=79){
										 floorMap[labelHeight-loopIndex][cameraDelay+loopJ]=(byte)(-1*costIndex);
										 floorMap[labelHeight][cameraDelay]=(byte)(cellIndex+76);
									}
								}
							if(images[80]!=null && cellIndex==0) floorMap[labelHeight-1][cameraDelay+7]=80;
							// A code-76 structure adds one to rivalCounters[6], gets anchor marker
							// 100 and 1500 health. leftValues[6] and enemyCounters[6] are still
							// zero here, so baseIndex is the running count plus 4: the first such
							// structure gets 5, the second 6.
							if(floorMap[labelHeight][cameraDelay]==76){
								rivalCounters[6]++; 
								floorMap[labelHeight-anchorRow[cellIndex]][cameraDelay+anchorCol[cellIndex]]=100;
								deathCol[costIndex]=(short) (cameraDelay); 
								deathRow[costIndex]=(byte) (labelHeight); 
								buildingMarkCol[costIndex]=(short) (cameraDelay+offsetCol[cellIndex]); 
								buildingMarkRow[costIndex]=(byte) (labelHeight+offsetRow[cellIndex]); 
								bossHealth[costIndex]=1500;  
								baseIndex[costIndex]=(byte) (leftValues[6]+enemyCounters[6]+rivalCounters[6]+4);
								buildingType[costIndex]=-11; 
								costIndex++;
							} else if(floorMap[labelHeight][cameraDelay]>=77 && floorMap[labelHeight][cameraDelay]<=79){
								deathCol[costIndex]=(short) (cameraDelay); 
								deathRow[costIndex]=(byte) (labelHeight); 
								buildingMarkCol[costIndex]=(short) (cameraDelay+offsetCol[cellIndex]); 
								buildingMarkRow[costIndex]=(byte) (labelHeight+offsetRow[cellIndex]); 
								bossHealth[costIndex]=500; 
								baseIndex[costIndex]=(byte) (cellIndex);
								costIndex++;
							}
						}
					}
				}
			}
			// On level 1, baseIndex 5 becomes -10 and 8 becomes -12; other code-76 structures keep
			// -11. Tile indexes 1, 3 and 2 become -4, -5 and -6.
			if(difficulty2==1) { 
				leftValues[0]=44; 
				enemyCounters[0]=64;
				leftValues[1]=33;
				enemyCounters[1]=53;
				leftValues[2]=16;
				enemyCounters[2]=21;

				for(costIndex=1;costIndex<100;costIndex++){
					if(baseIndex[costIndex]==5) buildingType[costIndex]=-10;
					if(baseIndex[costIndex]==8) buildingType[costIndex]=-12;
					if(baseIndex[costIndex]==1) buildingType[costIndex]=-4;
					if(baseIndex[costIndex]==3) buildingType[costIndex]=-5;
					if(baseIndex[costIndex]==2) buildingType[costIndex]=-6;
				}
			} else if(difficulty2==2) { 
				leftValues[0]=99; 
				enemyCounters[0]=0;
				leftValues[1]=99;
				enemyCounters[1]=0;
				leftValues[2]=99;
				enemyCounters[2]=0;

				// Places nine units, one per row 0-8, at columns 20-22. (nextInt()&15) lies in
				// 0..15, and %3 reduces it to 0..2.
				for(bestIndex=0;bestIndex<9;bestIndex++) {
					//slot 30 holds the unit to be spawned
					currentUnit=30; 
					actionType2=1; 
					message=""; 
					unitX[currentUnit]=(short) (20+(random.nextInt()&15)%3); 
					unitY[currentUnit]=(byte) bestIndex; 
					unitSide[currentUnit]=0; 
					
					buildingOutputs[currentUnit]=31;
					
					unitState[currentUnit]=1;
					cellState[currentUnit]=0;
					unitClass[currentUnit]=2;
					levelSelections[currentUnit]=(byte) (((random.nextInt()&15)%3)+1);
					unitMoves[currentUnit]=2;
					nameIndexes[currentUnit]=100;
					
					// The staging-slot fields above are all set before each call.
					spawnRobot();
				}	
				
				for(costIndex=1;costIndex<100;costIndex++){
					// Every code-76 structure has a baseIndex of 5 or more, so on this level all
					// of them become -12.
					if(baseIndex[costIndex]>=4) buildingType[costIndex]=-12;
					if(baseIndex[costIndex]==1) buildingType[costIndex]=-7;
					if(baseIndex[costIndex]==3) buildingType[costIndex]=-8;
					if(baseIndex[costIndex]==2) buildingType[costIndex]=-9;
				}
			} else if (difficulty2==3){ 
				leftValues[0]=99;
				enemyCounters[0]=0;
				leftValues[1]=99; 
				enemyCounters[1]=0;
				leftValues[2]=99; 
				enemyCounters[2]=0;
				
				// Level 3 starts cursorOffset at 135 instead of 11.
				cursorOffset=135;

			    // Places nine side-0 units, one per row, at columns 138-145, since %8 gives 0..7.
			    for(bestIndex=0;bestIndex<9;bestIndex++) {
					currentUnit=30; 
					actionType2=1;
					message=""; 
					unitX[currentUnit]=(short) (138+(random.nextInt()&15)%8); 
					unitY[currentUnit]=(byte) bestIndex; 
					unitSide[currentUnit]=0; 
			    
					buildingOutputs[currentUnit]=0;
					
					unitState[currentUnit]=1;
					cellState[currentUnit]=0;
					unitClass[currentUnit]=(byte) (((random.nextInt()&15)%3));
					levelSelections[currentUnit]=(byte) (((random.nextInt()&15)%3)+1);
					unitMoves[currentUnit]=(byte) (((random.nextInt()&15)%3));
					nameIndexes[currentUnit]=100;
					spawnRobot();
				}    

			    // Places four side-1 units on a diagonal, at columns 168-171 and rows 2-5.
			    for(bestIndex=0;bestIndex<4;bestIndex++) {
					currentUnit=30; 
					actionType2=2;
					message=""; 
					unitX[currentUnit]=(short) (168+bestIndex); 
					unitY[currentUnit]=(byte) (2+bestIndex); 
					unitSide[currentUnit]=1; 
					
					buildingOutputs[currentUnit]=33;
					
					unitState[currentUnit]=1;
					cellState[currentUnit]=0;
					unitClass[currentUnit]=(byte) (((random.nextInt()&15)%3));
					levelSelections[currentUnit]=(byte) (((random.nextInt()&15)%4));
					unitMoves[currentUnit]=(byte) (((random.nextInt()&15)%3));
					nameIndexes[currentUnit]=100;
					spawnRobot();
				}    

			    // Places two more side-1 units at columns 35-36 and rows 5-6.
			    for(bestIndex=0;bestIndex<2;bestIndex++) {
					currentUnit=30; 
					actionType2=2;
					message=""; 
					unitX[currentUnit]=(short) (35+bestIndex); 
					unitY[currentUnit]=(byte) (5+bestIndex); 
					unitSide[currentUnit]=1; 
					
					buildingOutputs[currentUnit]=33;
					
					unitState[currentUnit]=1;
					cellState[currentUnit]=0;
					unitClass[currentUnit]=(byte) (((random.nextInt()&15)%3));
					levelSelections[currentUnit]=(byte) (((random.nextInt()&15)%4));
					unitMoves[currentUnit]=(byte) (((random.nextInt()&15)%3));
					nameIndexes[currentUnit]=100;
					spawnRobot();
				}    

			    // Only baseIndex 6 becomes -10; baseIndex 5 and 7-9 become -12.
			    for(costIndex=1;costIndex<100;costIndex++){
					if(baseIndex[costIndex]==5) buildingType[costIndex]=-12;
					if(baseIndex[costIndex]==6) buildingType[costIndex]=-10;
					if(baseIndex[costIndex]==7) buildingType[costIndex]=-12; 
					if(baseIndex[costIndex]==8) buildingType[costIndex]=-12;
					if(baseIndex[costIndex]==9) buildingType[costIndex]=-12; 
					if(baseIndex[costIndex]==1) buildingType[costIndex]=-7; 
					if(baseIndex[costIndex]==3) buildingType[costIndex]=-8;
					if(baseIndex[costIndex]==2) buildingType[costIndex]=-9;
			    }
			}

			// This loop starts at 0, so unused slots also write their buildingType of 0 at
			// board[buildingMarkRow][buildingMarkCol], which is board[0][0].
			for(costIndex=0;costIndex<100;costIndex++) {
				board[buildingMarkRow[costIndex]][buildingMarkCol[costIndex]]=buildingType[costIndex];
				// Codes -10 and -12 move a code-76 structure's tally from rivalCounters[6] to
				// leftValues[6] or enemyCounters[6]; other codes add to index 3, 4 or 5 of one
				// array. Example: level 1 with three code-76 structures (baseIndex 5, 6, 7). Only
				// 5 becomes -10, so the tallies end at leftValues[6]=1 and rivalCounters[6]=2.
				if(buildingType[costIndex]==-11){
					//factories were already counted while placing the tiles
				} else if(buildingType[costIndex]==-10){
					leftValues[6]++;
					rivalCounters[6]--;
				} else if(buildingType[costIndex]==-12){
					enemyCounters[6]++;
					rivalCounters[6]--;
				} else if(buildingType[costIndex]==-4){ 
					rivalCounters[3]++;
				} else if(buildingType[costIndex]==-1){
					leftValues[3]++;
				} else if(buildingType[costIndex]==-7){ 
					enemyCounters[3]++;
				} else if(buildingType[costIndex]==-5){
					rivalCounters[4]++;
				} else if(buildingType[costIndex]==-2){
					leftValues[4]++;
				} else if(buildingType[costIndex]==-8){ 
					enemyCounters[4]++;
				} else if(buildingType[costIndex]==-6){
					rivalCounters[5]++;
				} else if(buildingType[costIndex]==-3){ 
					leftValues[5]++;
				} else if(buildingType[costIndex]==-9){
					enemyCounters[5]++;
				}
			}
				
		} 
	    catch(Exception e){
		}
	}

	/**
	 * Serializes the game into the "RobotSave" store. Returns true once stored, and false if space
	 * is short or anything throws.
	 */
	public final boolean saveGame() { 
		try { 
			// Screen state is set and drawn before any data is serialized.
			errorCode=5;
			menuState=9; 
			drawScreen(); 
			
	    	saveBuffer = new ByteArrayOutputStream(); 
	    	saveOut = new DataOutputStream(saveBuffer);

		    	// The scalar header has a fixed order and fixed widths; mode appears twice in it.
		    	saveOut.writeInt(tickCount2);
	    		saveOut.writeShort(cursorCol);
	    		saveOut.writeShort(cursorRow2);
	    		saveOut.writeShort(decayTimer);
	    		saveOut.writeByte(mode);
	    		saveOut.writeShort(cursorOffset);
	    		saveOut.writeShort(cursorRow);
	    		saveOut.writeByte(difficulty2);
	    		saveOut.writeByte(lockTimer);
	    		saveOut.writeByte(mode);
	    		saveOut.writeByte(cooldown);
	    		saveOut.writeByte(currentTeam);

	    		saveOut.writeInt(cursorX);
	    		saveOut.writeInt(scrollLimit);
	    		saveOut.writeInt(cursorY);
	    		saveOut.writeInt(ammoAmount);
	    		saveOut.writeShort(mapSize);
	    		saveOut.writeShort(gridSize); 
	    		
	    		//each row is written twice over: first pass counts the non-empty cells, second pass writes column and value
	    		anyPlaced=false; 
	    		bestIndex=0; 
	    		for(loopIndex=0; loopIndex<gridSize; loopIndex++){
	    			for(loopJ=0; loopJ<mapSize; loopJ++){

					if(anyPlaced==false){ 
					     if(floorMap[loopIndex][loopJ] != 0 ){ 
					     	bestIndex++; 
						 }
						 // At the last column, the count is written and loopIndex is stepped back,
						 // so the outer increment returns to the same row for the writing pass.
						 // Row 0, for instance, drops to -1 and comes back to 0.
						 if(loopJ==mapSize-1){ 
						 	saveOut.writeShort(bestIndex); 
							anyPlaced=true; 
							loopIndex--; 
						 }
					} else if (anyPlaced==true){ 
						// Each entry is a short column and a raw byte, so negative footprint
						// numbers and markers are stored as they are.
						if(floorMap[loopIndex][loopJ] != 0 ){ 
	    					saveOut.writeShort(loopJ);
	    					saveOut.writeByte(floorMap[loopIndex][loopJ]);
	    				}
	    				// Resetting here makes the next row start with a counting pass.
	    				if(loopJ==mapSize-1){ 
							anyPlaced=false; 
							bestIndex=0; 
						 }
	    			}
	    		}
	    		}

	    		// Byte tables go out whole through write(); the short tables below skip slot 0 and
	    		// cover slots 1-99.
	    		saveOut.write(deathRow);
	    		saveOut.write(buildingMarkRow);
	    		saveOut.write(buildingType);
	    		saveOut.write(baseSide); 
	    		saveOut.write(baseIndex);

    		for(loopIndex=1;loopIndex<100;loopIndex++){ 
	    		saveOut.writeShort(deathCol[loopIndex]);
		    	saveOut.writeShort(buildingMarkCol[loopIndex]); 
		    	saveOut.writeShort(bossHealth[loopIndex]); 
				}
    		
	    	saveOut.write(leftValues);
	    	saveOut.write(enemyCounters);
	    	saveOut.write(rivalCounters);
	    	saveOut.write(unitY);
	    	saveOut.write(unitDirs);
	    	saveOut.write(unitStates);
	    	saveOut.write(moveDelay);
	    	saveOut.write(robotRange);
	    	saveOut.write(robotScore);
	    	saveOut.write(actionState2);
	    	saveOut.write(direction);
	    	saveOut.write(unitSide);
	    	saveOut.write(pathLength);
	    	saveOut.write(pathStep);
	    	saveOut.write(cellState);
	    	saveOut.write(savedCell);
	    	saveOut.write(unitShields);
	    	// Two-dimensional tables are written row by row, each row using the length of row 0.
	    	for(loopIndex=0;loopIndex<pathX.length;loopIndex++){
	    		for(loopJ=0;loopJ<pathX[0].length;loopJ++){
	    			saveOut.writeShort(pathX[loopIndex][loopJ]);
	    		}
	    	}
	    	for(loopIndex=0;loopIndex<levelFlags.length;loopIndex++){
	    		for(loopJ=0;loopJ<levelFlags[0].length;loopJ++){
	    			saveOut.writeByte(levelFlags[loopIndex][loopJ]);
	    		}
	    	}
	    	saveOut.write(needsReplan); 
	    	saveOut.write(buildingYs);
	    	saveOut.write(buildingTypes);
	    	saveOut.write(buildingLevels);
	    	saveOut.write(buildingOwners); 
	    	saveOut.write(buildingFlags);
	    	saveOut.write(buildingStates);  
	    	saveOut.write(buildingTimers);  
	    	saveOut.write(buildingOutputs);
	    	saveOut.write(unitState);
	    	saveOut.write(buildingRepairs);
	    	saveOut.write(buildingPower);
	    	saveOut.write(actionState);
	    	saveOut.write(mapObjects);
	    	saveOut.write(mapFlags);
	    	saveOut.write(goalY);
	    	saveOut.write(tileRoads);  
	    	saveOut.write(unitClass);
	    	saveOut.write(levelSelections); 
	    	saveOut.write(unitMoves);  
	    	saveOut.write(unitHealth);
	    	saveOut.write(maxValues);
	    	saveOut.write(nameIndexes); 
	    	saveOut.write(moveOffset);
	    	saveOut.write(fogCells);
	    	saveOut.write(fogSeen);
	    	saveOut.write(attackTimer);
	    	// The wider per-unit values are interleaved per slot for slots 0-29, so staging slot
	    	// 30 is not part of this block.
	    	for(loopIndex=0;loopIndex<30;loopIndex++){
		    	saveOut.writeShort(unitX[loopIndex]);
		    	saveOut.writeInt(enemyStart[loopIndex]);
		    	saveOut.writeInt(unitNextTick[loopIndex]);
		    	saveOut.writeShort(buildingXs[loopIndex]);
		    	saveOut.writeInt(enemyTimer[loopIndex]);
		    	saveOut.writeShort(enemyMinX[loopIndex]);
		    	saveOut.writeShort(enemyMaxX[loopIndex]);
		    	saveOut.writeShort(enemyDirX[loopIndex]);
		    	saveOut.writeShort(targetPixelX[loopIndex]);
	    	}

			// The store is created if it does not exist yet.
			recordStore=RecordStore.openRecordStore("RobotSave",true); 
			if(recordStore.getSizeAvailable()<saveBuffer.size()) {
				return false; 
			}
			// A fresh store gets the same buffer added twice, which creates record 1 and a second
			// copy. Later saves find existing records and overwrite record 1 only.
			if(recordStore.getNumRecords()>0){
		    	recordStore.setRecord(1, saveBuffer.toByteArray(), 0, saveBuffer.size()); 
			} else {
		    	recordStore.addRecord(saveBuffer.toByteArray(), 0, saveBuffer.size());
		    	recordStore.addRecord(saveBuffer.toByteArray(), 0, saveBuffer.size());
			}  
			recordStore.closeRecordStore();
	    	saveOut.close(); 
			return true; 
		} catch (Exception e) {} 
		return false; 
	}

}
