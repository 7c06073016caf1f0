/*
 * Runs the robot-production side of a two-faction battle on a MIDP game canvas. When the spawn
 * tick arrives, planRobotMove picks a base column for the faction whose turn it is and writes a
 * template into slot 30 of the shared unit arrays. It then calls placeRobots, which rolls a class,
 * tech and rank, lowers them until the cost fits, deducts resources and calls spawnRobot.
 * spawnRobot copies the template into the first free slot of that faction's 15-slot block and
 * posts a status message. The three methods pass results only through shared fields such as
 * currentUnit, actionType2, loopIndex, anyPlaced and cellCode.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Unit data lives in parallel arrays indexed by slot: slots 0 to 14 belong to the player, 15 to 29
 * to the AI, and slot 30 holds the template for the next robot.
 */
public final class BattleCanvas extends GameCanvas implements Runnable
{
	boolean paused=false;
	
	boolean running2=false;
	boolean autoPlay=false;
	boolean dirty=false;
	
	//帧计数
	int tickCount2=0;
	int elapsedTicks=0;
	//下次创建单位帧
	int nextSpawnTick;
	//帧切换延时
	short delayTicks;
	
	//当前阵营: 1-玩家 2-AI
	byte actionType2;
	//轮到创建的阵营: 1-玩家 2-AI
	byte gameSpeed;
	
	//玩家资源
	byte[] leftValues;
	//AI资源
	byte[] enemyCounters;
	
	//计算最大基底
	short bestX;
	byte bestY;
	//计算就近基地时的最近基底
	short candidateX;
	byte candidateY;
	
	boolean hasPath;
	boolean moveFound;
	boolean affordable;
	
	Graphics canvasGraphics;
	
	//地图原点坐标
	short originX;
	short originY;
	//战场尺寸
	short boardWidth;
	short boardHeight;
	
	int cameraDelay;
	int minimumX;
	
	//地图尺寸
	short mapSize;
	
	short cursorOffset;
	
	//每个坐标对应实体
	byte[][] board;
	
	//随机数
	Random random;
	//运行时变量
	short cursorCol;
	short cursorRow2;
	short decayTimer;
	byte currentUnit;
	
	/**
	 * A column of 0 marks a free slot; spawnRobot looks for that value when placing a robot.
	 */
	short[] unitX;
	byte[] unitY;
	byte[] robotRange;
	byte[] robotScore;
	byte[] actionState2;
	int[] nextActionTick;
	byte[] direction;
	byte[] unitSide;
	byte[] pathLength;
	byte[] pathStep;
	byte[] cellState;	
	byte[] needsReplan;
	byte[] buildingOutputs;
	byte[] unitState;
	byte[] buildingPower;
	byte[] attackTimer;
	byte[] actionState;
	
	byte[] mapFlags;
	
	byte[] goalY;
	
	byte[] tileRoads;
	
	//单位详细
	byte[] unitClass;
	byte[] levelSelections;
	byte[] unitRank;
	byte[] unitHealth;
	byte[] maxValues;
	byte[] nameIndexes;
		
	//机器人名称
	final String[] robotNames;
	
	final short[][] rowHeights;
	
	final String[][] labels;
	//各组件生命值
	final byte[][] valueTable;
	//各组件建造消耗
	final byte[][] costTable;
	final short[] labelXs;
	final short[] labelYs;
	//各类资源消耗临时累计
	byte[] targets;
	
	//地图存储建筑坐标
	final  short[] deathCol;
	final short[] buildingMarkCol;
	final byte[] buildingMarkRow;
	final byte[] buildingType;
	final byte[] baseIndex;
		
	byte needRedraw;
	byte lastHit;
	boolean anyPlaced;
	//控制地图对应角色
	short sectionIndex;
	//计数索引
	int loopIndex;
	
	int chunkType;
	//最好基地
	short bestIndex;
	short cellIndex;
	short costIndex;
	byte cellCode;
	byte enemySoundId;
	String message;
	int textX;
	int messageRight;
	int textY;
	int barValue;
	int textLength;
	int lineSpacing;
	int exitCode;
	//边框颜色
	byte currentColor;
	boolean drawingLabels;
	
	boolean messageFlag;
	byte initialLevel;
	
	/***************************************************************************
	 *生产人物
	 */
	final boolean spawnRobot()
	{
		// Returns true only when a robot was placed; any exception also gives false.
		try
		{
			//找到准备要创建的机器人
			sectionIndex=30;
			anyPlaced=false;
			// If the template's board cell is already positive (occupied by a unit), nothing
			// spawns and false is returned.
			if(board[unitY[sectionIndex]][unitX[sectionIndex]] > 0)	return anyPlaced;
			// The faction block starts at 15*(side-1), so side 1 scans slots 0..14 and side 2
			// scans 15..29.
			currentUnit=(byte)(15*(actionType2-1));
			while(currentUnit<(byte)(15*actionType2))
			{
				//是否空位
				if(unitX[currentUnit] == 0)
				{
					anyPlaced=true;
					unitX[currentUnit]=unitX[sectionIndex];
					unitY[currentUnit]=unitY[sectionIndex];
					// The masked value is 0..7 and then taken mod 4, so the first action comes 0
					// to 3 ticks later; for example 6 gives 2.
					nextActionTick[currentUnit]=tickCount2+(random.nextInt() & 7) % 4;//(0~3) //AI创建间隔
					direction[currentUnit]=1;
					unitSide[currentUnit]=unitSide[sectionIndex];
					actionState2[currentUnit]=0;
					buildingPower[currentUnit]=0;
					buildingOutputs[currentUnit]=buildingOutputs[sectionIndex];
					unitState[currentUnit]=unitState[sectionIndex];
					actionState[currentUnit]=10;
					//阵营相同
					cellState[currentUnit]=cellState[sectionIndex];
					// The board stores a unit as its slot plus 45, so slot 20 writes 65; buildings
					// use negative codes.
					board[unitY[currentUnit]][unitX[currentUnit]]=(byte)(currentUnit+45);
					needsReplan[currentUnit]=0;
					attackTimer[currentUnit]=0;
					//兵种
					unitClass[currentUnit] = unitClass[sectionIndex];
					//科技
					levelSelections[currentUnit] = levelSelections[sectionIndex];
					//级别
					unitRank[currentUnit] = unitRank[sectionIndex];
					//综合评分
					robotScore[currentUnit]=(byte) (rowHeights[unitRank[currentUnit]][direction[currentUnit]-1] 
					                      + rowHeights[levelSelections[currentUnit]+labels[2].length][direction[currentUnit]-1]
					+ rowHeights[unitClass[currentUnit]+labels[2].length+labels[1].length][direction[currentUnit]-1]-5);
					//科技范围
					chunkType=0;
					// Tech 3 cuts range by 2 and tech 2 by 1, so rank 2 with tech 3 gives range
					// 2+2-2 = 2.
					if (levelSelections[currentUnit] == 3)	chunkType=2;
					 else if (levelSelections[currentUnit] == 2)	chunkType=1;
					 //距离
					robotRange[currentUnit] = (byte) (2+unitRank[currentUnit]-chunkType);

					// 100 is the marker placeRobots sets, meaning the robot takes its own slot
					// number as its name index.
					if(nameIndexes[sectionIndex] == 100)	nameIndexes[currentUnit]=(byte)currentUnit;
					 else nameIndexes[currentUnit]=nameIndexes[sectionIndex];
					
					pathLength[currentUnit]=0;
					pathStep[currentUnit]=0;
					//寿命值:取决于兵种搭配
					loopIndex=valueTable[0][unitClass[currentUnit]]+valueTable[1][levelSelections[currentUnit]]+valueTable[2][unitRank[currentUnit]];
					unitHealth [currentUnit]=(byte)loopIndex;
					maxValues [currentUnit]=unitHealth [currentUnit];
					// If the robot appears under the cursor and decayTimer is below its score,
					// decayTimer is reset to 50.
					if(unitX[currentUnit]-cursorOffset == cursorCol && unitY[currentUnit] == cursorRow2)
					{
						if(decayTimer < robotScore[currentUnit])
						{
							decayTimer=50;
						}
					}
					// Stops at the first free slot so currentUnit still names the new robot for
					// the message below.
					break;
				}
				else
				{
					currentUnit++;
				}
			}
			//反馈
			if(anyPlaced==true)
			{
				if(actionType2 == 1)
				{
					message="Robot produced"+robotNames[nameIndexes[currentUnit]];
					initialLevel=1;
					textX=originX+4+boardWidth-128;
					messageRight=originX+boardWidth-4;
					textY=originY+boardHeight-11;
					barValue=0;
					textLength=message.length();
					drawingLabels=false;
					lineSpacing=2;	
					exitCode=1;
					currentColor=enemySoundId;
					messageFlag=false;
					
					drawMessage();

					// Index 7 counts robots; planRobotMove compares it with 15 and with the other
					// side's count.
					leftValues[7]++;
				}
				else
				{
					enemyCounters[7]++;
				}
				needRedraw=1;
			}
			else
			{
				// The no-slot path sets the same message layout but does not call drawMessage.
				if(actionType2 == 1)	message="No more robots allowed!";
				else  message="";
				
				initialLevel=1;
				textX = originX+4+boardWidth - 128;
				messageRight = (originX+ boardWidth)- 4;
				textY=originY+boardHeight-11;
				barValue=0;
				textLength=message.length();
				drawingLabels=false;
				lineSpacing=2;
				exitCode=1;
	            
				currentColor=enemySoundId;
				messageFlag=false;
			}
			
		}
		catch(Exception ex)
		{
			return false;
		}
		return anyPlaced;
	}

	
	final void pauseFrame()
	{
		try
		{
			// Sleeps delayTicks milliseconds; if interrupted, the trace is printed and the frame
			// continues.
			Thread.sleep(delayTicks);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	
	//搜寻ai建筑
	final void planRobotMove()
	{
		// Does nothing until tickCount2 reaches nextSpawnTick; gameSpeed selects which faction
		// takes this turn.
		try
		{
			//明确创建帧
			if(nextSpawnTick <= tickCount2)
			{
				if(gameSpeed == 2)
				{
					// With no AI count at index 6 the method returns before nextSpawnTick moves,
					// so the check repeats on every call.
					if(enemyCounters[6] <= 0)
						return;

					currentUnit=30;
					actionType2=2;
					//总部复制到临时
					unitSide[currentUnit]=1;
					// The template gets 31 when the player has more robots than the AI, otherwise
					// 11.
					if(leftValues[7] > enemyCounters[7])	buildingOutputs[currentUnit]=31;
					else	buildingOutputs[currentUnit]=11;
					// Either AI resource 3 or 4 below 1 forces 11.
					if((enemyCounters[3] < 1) || (enemyCounters[4] < 1))	buildingOutputs[currentUnit]=11;
					cameraDelay=0;
					anyPlaced=false;
					//扫描建筑信息
					loopIndex=1;
					// The building list starts at index 1 and ends at the first zero in baseIndex.
					while(baseIndex[loopIndex] != 0)
					{
						// A -12 record whose board cell still holds -12 counts; the scan keeps the
						// one with the smallest column.
						if((buildingType[loopIndex] == -12) //索引
								&&(board[buildingMarkRow[loopIndex]][buildingMarkCol[loopIndex]] == -12))//存在
						{
							if(!anyPlaced)
							{
								candidateX=buildingMarkCol[loopIndex];
								candidateY=buildingMarkRow[loopIndex];
								cameraDelay=candidateX;
								anyPlaced=true;
								cellCode=(byte)loopIndex;
							}
							else
							{
								if(buildingMarkCol[loopIndex] < candidateX)
								{
									System.out.println("true b_cx[a]="+buildingMarkCol [loopIndex]+"\t"+"b_cy[a]="+buildingMarkRow [loopIndex]);
									candidateX=buildingMarkCol[loopIndex];
									candidateY=buildingMarkRow[loopIndex];
									cameraDelay=candidateX;
									cellCode=(byte)loopIndex;
								}
							}
						}
						
						// Runs only on AI turns where moveFound is false, since it is flipped
						// after each turn. A building right of the chosen base that is not -12,
						// -7, -8 or -9 sets side 0 with 11 and ends the scan.
						if((anyPlaced==true)&&(moveFound!=true))
						{
							if(buildingMarkCol[loopIndex] > cameraDelay)
							{
								if(buildingType[loopIndex] != -12)
								{
									if((buildingType[loopIndex] != -7)
											&&(buildingType[loopIndex] != -8)
											&&(buildingType[loopIndex] != -9)
											&&(cameraDelay>0))
									{
										unitSide[currentUnit]=0;
										buildingOutputs[currentUnit]=11;
										break;
									}
								}
							}
						}
						loopIndex++;
					}
					
					//索敌数量
					loopIndex=0;
					while(loopIndex<15)
					{
						// Checks player slots 0..14 that lie right of the chosen base.
						if((unitX[loopIndex] > candidateX)&&(unitX[loopIndex] != 0))
						{
							// ai坦克攻击老家
							if((((random.nextInt() & 15) % 8) == 1))
							{
								unitSide[currentUnit]=0;
								buildingOutputs[currentUnit]=31;
								break;
							}
								
							
							cameraDelay=unitX[loopIndex];

							minimumX=mapSize;
						
							loopIndex=0;
							
							// Looks for the -12 record with the smallest deathCol greater than the
							// enemy's column. minimumX starts at mapSize as the not-found value.
							while(loopIndex<100)
							{
								if(	(buildingType[loopIndex] == -12)
									&&(deathCol[loopIndex] > cameraDelay)
									&&(deathCol[loopIndex] < minimumX))
								{
									minimumX=deathCol[loopIndex];
									bestIndex=(short)loopIndex;
								}
								loopIndex++;
							}
						
							// A match moves the template onto that base and sets side 1 with 31.
							if(minimumX != mapSize)
							{
								candidateX=buildingMarkCol[bestIndex];
								candidateY=buildingMarkRow[bestIndex];
								unitSide[currentUnit]=1;
								buildingOutputs[currentUnit]=31;
								cellCode=(byte)loopIndex;
								break;
							}
						}
						loopIndex++;
					}
					
					//标记新单位状态
					unitX[currentUnit]=candidateX;
					unitY[currentUnit]=candidateY;
					unitState[currentUnit]=1;
					cellState[currentUnit]=-12;
			
					//创造车人分配
					if((enemyCounters[7] < 15)&&(enemyCounters[6] > 0)&&(anyPlaced==true))
					{		
						placeRobots();//放置机器人
					}					
					
					moveFound=!moveFound;
					// The turn passes to the player only in autoPlay; otherwise gameSpeed stays 2.
					if(autoPlay)	gameSpeed=1;
					
				}
				else if(gameSpeed == 1)
				{
					currentUnit=30;
					actionType2=1;
					//总部复制到临时
					unitSide[currentUnit]=0;
					if(enemyCounters[7] > leftValues[7])	buildingOutputs[currentUnit]=31;
					else	buildingOutputs[currentUnit]=11;
					if((leftValues[3] < 1) || (leftValues[4] < 1))	buildingOutputs[currentUnit]=11;
					// Mirrors the AI branch for -10 bases. It keeps the largest column and starts
					// the comparison column at the previous bestX.
					cameraDelay=bestX;
					anyPlaced=false;
					//扫描建筑信息
					loopIndex=1;
					while(baseIndex[loopIndex] != 0)
					{
						if((buildingType[loopIndex] == -10) //索引
								&&(board[buildingMarkRow[loopIndex]][buildingMarkCol[loopIndex]] == -10))//存在
						{
							if(!anyPlaced)
							{	//存储首次其它基底
								bestX=buildingMarkCol[loopIndex];
								bestY=buildingMarkRow[loopIndex];
								anyPlaced=true;
								cellCode=(byte)loopIndex;
							}
							else
							{	//计算最大基底
								if(buildingMarkCol[loopIndex] > bestX)
								{
									bestX=buildingMarkCol[loopIndex];
									bestY=buildingMarkRow[loopIndex];
									cameraDelay=bestX;
									cellCode=(byte)loopIndex;
								}
							}
						}
						
						if((anyPlaced==true)&&(hasPath!=true))
						{
							if(buildingMarkCol[loopIndex] < cameraDelay)
							{
								if(buildingType[loopIndex] != -10)
								{
									if( (buildingType[loopIndex] != -1)
											&&(buildingType[loopIndex] != -2)
											&&(buildingType[loopIndex] != -3))
									{
										unitSide[currentUnit]=1;
										buildingOutputs[currentUnit]=11;
										break;
									}
								}
							}
						}
						loopIndex++;
					}
					
					//索敌数量
					loopIndex=0;
					while(loopIndex<15)
					{
						// Checks AI slots 15..29 that lie left of the player's chosen base.
						if((unitX[loopIndex+15] < bestX)&&(unitX[loopIndex+15] != 0))
						{
							if(!hasPath)
							{
								unitSide[currentUnit]=1;
								buildingOutputs[currentUnit]=31;
								break;
							}
						}
						loopIndex++;

					}
					
					unitX[currentUnit]=bestX;
					unitY[currentUnit]=bestY;
					unitState[currentUnit]=1;
					cellState[currentUnit]=-10;
					
					if((leftValues[7] < 15)&&(leftValues[6] > 0)&&(anyPlaced==true))
					{
						placeRobots();
					}
					hasPath=!hasPath;
					// After the player's turn the AI always moves next.
					gameSpeed=2;
				}
				if(autoPlay)	loopIndex=200;
				else	loopIndex=300;
				// loopIndex serves as a bit mask. 200 keeps bits 128, 64 and 8, giving a delay of
				// 50 to 250 ticks; 300 keeps 256, 32, 8 and 4, giving 50 to 350.
				nextSpawnTick=tickCount2+(random.nextInt() & loopIndex)+50;
			}
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Works on currentUnit and actionType2 as set by planRobotMove.
	 */
	final void placeRobots()
	{
		try
		{
			// A masked value of 0..15 mod 3 gives class 0..2; tech uses mod 4 for 0..3, and rank
			// uses mod 3.
			unitClass[currentUnit]=(byte)((random.nextInt() & 15) % 3);
			levelSelections[currentUnit]=(byte)((random.nextInt() & 15) % 4);
			unitRank[currentUnit]=(byte)((random.nextInt() & 15) % 3);
			nameIndexes[currentUnit]=100;
			affordable=false;
			while(affordable == false)
			{
				loopIndex=0;
				while(loopIndex<3)
				{
					targets[loopIndex]=0;
					loopIndex++;
				}
				
				// An AI down to a count of 1 at index 6 after tick 3600 skips the cost check.
				// Targets stay zero, so nothing is deducted.
				if (	(actionType2 == 2) &&
						(enemyCounters[6] == 1) && (tickCount2 > 3600))
				{
					affordable=true;
				}
				else
				{
					chunkType=0;
					
					// Group 0 is rank, 1 is tech and 2 is class. Each group reads costTable row
					// 2-group, with three resource entries per option; rank 1 reads
					// costTable[2][3..5].
					while(chunkType < labels.length)
					{
						//级别
						if(chunkType == 0)	cellIndex=unitRank[currentUnit];
						//科技
						else if(chunkType == 1)	cellIndex=levelSelections[currentUnit];
						//兵种
						else if(chunkType == 2)	cellIndex=unitClass[currentUnit];
						costIndex=0;
						while(costIndex<=2)
						{
							message=Integer.toString(costTable[2-chunkType][(cellIndex*3)+costIndex]);
							// Each cost is drawn at its label position while it is added to the
							// running total.
							textX=originX+labelXs[costIndex+4];
							textY=originY+labelYs[(2-chunkType)+5];
							drawLabel(canvasGraphics);
							
							targets[costIndex]=(byte)(targets[costIndex]+costTable[2-chunkType][(cellIndex*3)+costIndex]);
							costIndex++;
						}
						chunkType++;
					}
					costIndex=0;
					
					// Affordable ends true only if every one of the three resources covers its
					// total; the first shortfall stops the check.
					while(costIndex<=2)
					{
						if(actionType2 == 1)
						{
							if(leftValues[costIndex] < targets[costIndex])
							{
								affordable=false;
								break;
							}
							affordable=true;
						}
						else if(actionType2 == 2)
						{
							if(enemyCounters[costIndex] < targets[costIndex])
							{
								affordable=false;
								break;
							}
							affordable=true;
						}
						costIndex++;
					}
					
					// Rank is lowered first, down to 0, then class. Tech is never lowered, and
					// when both reach 0 the loop exits unaffordable.
					if(!affordable)
					{
						//级别
						if(unitRank[currentUnit] > 0)
						{
							unitRank[currentUnit]=(byte)(unitRank[currentUnit]-1);
						}
						else
						{
							//兵种
							if(unitClass[currentUnit] > 0)	unitClass[currentUnit]=(byte)(unitClass[currentUnit]-1);
							else break;
						}
					}
				}
			}
			
			if(affordable)
			{
				costIndex=0;
				while(costIndex<=2)
				{
					if(actionType2 == 1)	leftValues[costIndex]=(byte)(leftValues[costIndex]-targets[costIndex]);
					else if(actionType2 == 2)	enemyCounters[costIndex]=(byte)(enemyCounters[costIndex]-targets[costIndex]);
					costIndex++;
				}
				//角色位置暂存
				lastHit=cellCode;
				
				// Resources are already deducted before spawnRobot looks for a free slot.
				spawnRobot();
			}
			else
			{
				costIndex=0;
				while(costIndex<=2)
				{
					costIndex++;
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
	
}
