package com.garnobex.snake.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import java.util.ArrayList;

public class Main extends Activity {
	public static String[] bonusDescriptions = {"BLUE BERRY - grow by 1", "RED BERRY - grow by 3", "PURPLE BERRY - grow by 5",
			"MUSHROOM - speed", "PEAR - flexibility", "KIWI - accelerator", "CHERRY - protection",
			"CANDY - flying dragon"};
	public static int smallSize = 512;
	public static int largeSize = 1024;
	public static int initialLength = 5;
	public static int initialLives = 3;
	public static int particleCount = 20;

	public GameView gameView;
	
	private Context appContext;
	
	public boolean canceled;
	
	private boolean firstRun = true;
	private Vibrator vibrator;
	
	//sound
	private int fireSound0;
	private int crashSound;
	private int deathSound; 
	private int winSound;
	private int boostSound;
	private boolean hasSound;
	private SoundPool soundPool = null;
	
	private int flashDuration = 30;
	private float flashTimer;
	
    public int difficulty;
    
    public boolean gameEnded;
    
	//graphics
    private Bitmap berryBitmap;
	private Bitmap headBitmap;
	private Bitmap backdropBitmap;
	private Bitmap logoBitmap;
	private boolean isShiftPressed;
	
	private Bitmap berryBitmap2;
	
	private Bitmap bitmapG;
	private Bitmap bitmapH;
	private Bitmap bitmapI;
	private Bitmap bitmapJ;
	private Bitmap bitmapK;
	private Bitmap bitmapL;
	private Bitmap bitmapM;
	private Bitmap bitmapN;
	
	private Bitmap backBuffer;
	private Canvas backBuffer2;
	
	private Rect srcRect;
	
	private Bitmap lessonsBitmap;
	private Bitmap foodBitmap;
	private Bitmap levelSprites;
	private Bitmap alphabetBitmap;
	private Bitmap bitmapA;
	public Bitmap background;
	private Bitmap spriteSheet;
	private Bitmap bitmapD;
	
	private String[] hintTexts;

	private int maxProjectiles = 32;
	private int boostAmount = 15;
	private float boostSpeed = 12.0F;
	
	//size of game drawing area
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int bufferWidth = 0;
    public int bufferHeight = 0;
    public int screenDensity = 0;
    
    private boolean isPlacingPlayer; //placing iff don't have player snake
    
    private boolean bonusActive = false;
    private boolean bonusPending = false;
    private boolean steeringLocked = false;
    private int levelNumber = 0;
    public boolean paused;
    private int cameraLockIndex = -1; //when >= 0, the camera follows that snake
    //0 - last survivor
    //1 - length goal
    //2 - score goal
    private int gameMode2 = 1;
    
    //grid marks of snakes lie in ['@', snakeMarkLimit)
    private char snakeMarkLimit = '\u00d0';
    private char lastSnakeMark = (char) (snakeMarkLimit - 1);
    private int maxSnakes = 62;
    private int cellWidth = 36;
    private int cellHeight = 30;
    private int halfCellWidth = cellWidth / 2;
    private int halfCellHeight = cellHeight / 2;
	
    public char lastKey2;
    public int state;
    
    public com.garnobex.snake.free.ads.AdManager adBanner;
    
    private int[] powerUpTypes;
    private byte[] cellFlags;
    
    private boolean hasNewSnake;
    
    private void updateSnake(int currentSnakeIndex) {
		Snake snake;
		
		snake = snakes.get(currentSnakeIndex);
		if (snake == null)
			return;
		
		snake.cooldown -= frameDelta;
		if (snake.cooldown < 0)
			snake.cooldown = (float) (Math.random() * 100 + Snake.minCooldown);
		// While offset counts down the body is left alone; on the frame it reaches zero, the first
		// segment past index 0 lying on a cell marked above lastSnakeMark cuts the snake there,
		// with sparks for every dropped segment.
		if (snake.offset > 0) {
			snake.offset -= frameDelta;
			if (snake.offset <= 0)
				for (int i = 1; i < snake.length; i++)
					if (cellAt(snake.pathX[i], snake.pathY[i]) > lastSnakeMark) {
						for (int j = i; j < snake.length; j++)
							spawnSparks(snake.pathX[j], snake.pathY[j]);
						playSound(crashSound, toScreenX(snake.pathX[i]), speedFactor(snake));
						// Truncating by setting length keeps the arrays; segments at or beyond the
						// new length are simply ignored from now on.
						snake.length = i;
						break;
					}
		}
		if (snake.fade > 0)
			snake.fade -= frameDelta;
		// Keeps heading in [-PI, PI) so the target steering in updateGame can compare angles
		// directly; a single correction is enough while one frame's turn stays under a full turn.
		if (snake.heading < -Math.PI)
			snake.heading += Math.PI * 2;
		if (snake.heading >= Math.PI)
			snake.heading -= Math.PI * 2;
		// Snake 0 is the player and is steered only by input, so its target always matches its
		// current heading.
		if (currentSnakeIndex == 0)
			snake.targetHeading = snake.heading;
		boolean boost = false;
		// A snake with a positive bonus does not move on its own this frame.
		if (snake.bonus > 0)
			;
		else {
			double speedBoost;
			// A bare head with nothing left to grow moves at half speed.
			if (snake.length == 1 && snake.pendingGrowth == 0)
				speedBoost = 0.5;
			else
				speedBoost = 1; 
			// speedBoost is a countdown in frame units; while it is positive the snake moves at
			// boostSpeed instead of its own velocity.
			if (snake.speedBoost <= 0) {
				snake.headX += snake.velocityX * Math.cos(snake.heading) * frameDelta * speedBoost;
				snake.headY += snake.velocityX * Math.sin(snake.heading) * frameDelta * speedBoost;
				snake.wobble += snake.velocityX * frameDelta * speedBoost;
			} else {
				boost = true;
				snake.headX += boostSpeed * Math.cos(snake.heading) * frameDelta * speedBoost;
				snake.headY += boostSpeed * Math.sin(snake.heading) * frameDelta * speedBoost;
				snake.wobble += boostSpeed * frameDelta * speedBoost;
				snake.speedBoost -= frameDelta;
			}
		}
		// wobble builds up distance travelled; each full stepLength shifts every segment back one
		// slot and puts the truncated head position into slot 0.
		if (snake.wobble >= snake.stepLength) {
			snake.wobble -= snake.stepLength;
			for (int i = snake.length - 1; i > 0; i--) {
				snake.segX[i] = snake.segX[i - 1];
				snake.segY[i] = snake.segY[i - 1];
			}
			snake.segX[0] = (int) snake.headX;
			snake.segY[0] = (int) snake.headY;
			// Growth is applied only on every other step, because frozen flips each step, so a
			// berry's growth appears one segment per two steps.
			if (snake.pendingGrowth > 0 && snake.frozen) {
				snake.pendingGrowth--;
				snake.grow();
			}
			snake.frozen = !snake.frozen;
		}
		moveSnake(currentSnakeIndex);
		int skipSegments;
		// While travel remains, the last segments are left unsmoothed; it runs down at a flat 16
		// per frame unit under boost, otherwise at the snake's velocity.
		if (snake.travel > 0) {
			if (boost)
				snake.travel -= 16 * frameDelta;
			else 
				snake.travel -= snake.velocityX * frameDelta;  
			skipSegments = snake.length - 2;
			if (skipSegments < 1)
				skipSegments = 1;
		} else
			skipSegments = snake.length;
		// Each drawn segment is interpolated between its stored position and the one ahead by
		// wobble/stepLength. Example: stepLength 10, wobble 4, segX[i-1]=100, segX[i]=90 gives
		// (400+540)/10 = 94.
		for (int i = 1; i < skipSegments; i++) {
			snake.pathX[i] = (int) (((snake.segX[i - 1] * snake.wobble) + (snake.segX[i] * (snake.stepLength - snake.wobble))) / snake.stepLength);
			snake.pathY[i] = (int) (((snake.segY[i - 1] * snake.wobble) + (snake.segY[i] * (snake.stepLength - snake.wobble))) / snake.stepLength);
		}
		if (snake.wiggle > 0)
			snake.wiggle -= frameDelta;

	}
    
    private void vibrate(int length) {
    	// Vibration happens only while firstRun is set; any exception from the device is
    	// swallowed.
    	if (firstRun)
    		try {
    			vibrator.vibrate(length);
    		} catch (Exception e) {}
    }
    
	private boolean isReady() {
		return true;
	}
    
	//returns 1 when the player loses the round, 2 when the player wins it, otherwise 0
    private int checkSpawnEvent() {
    	// Mode 0: last survivor wins; the round is lost once the player's snake is gone.
    	if (gameMode2 == 0) {
			if (player == null && !isPlacingPlayer) {
				boolean finished;
				// With exactly two slots left after the player dies, the camera switches to follow
				// the remaining snake instead of ending the round.
				if (snakes.size() == 2) {
					demoMode = true;
					cameraLockIndex = 1;
					finished = false;
				} else
					finished = true;
				// bitesSelf makes each outcome fire only once; it is set only when the round is
				// over.
				if (!bitesSelf) {
					bitesSelf = finished;
					bonusActive = true;
					return 1;
				}
			}
			// The player wins only when it is the sole snake and no more spawns or growth are
			// queued.
			if (snakes.size() == 1 && !isPlacingPlayer && pendingSpawnsA == 0 && growthRemain == 0) {
				demoMode = true;
				if (!bitesSelf) {
					cameraLockIndex = 0;
					
					bonusPending = true;
					return 2;
				}
			}
		} else if (gameMode2 == 1) {
			if (player == null && !isPlacingPlayer) {
				boolean finished;
				if (snakes.size() == 1) {
					demoMode = true;
					finished = false;
				} else
					finished = true;
				if (!bitesSelf) {
					bonusActive = true;
					bitesSelf = finished;
					return 1;
				}
			} else if (player != null && player.length >= dropCount) {
				demoMode = true;
				cameraLockIndex = 0;
				if (!bitesSelf) {
					bonusPending = true;
					return 2;
				}
				
			}
			// Any AI snake reaching dropCount loses the round for the player and takes the camera.
			for (int i = 1; i < snakes.size(); i++)
				if (snakes.get(i) != null && snakes.get(i).length >= dropCount) {
					cameraLockIndex = i;
					demoMode = true;
					if (!bitesSelf) {
						bonusActive = true;
						return 1;
					}
				}
		} else {
			// Mode 2: the first entry of aiLengths to reach coins decides; entry 0 is the player,
			// and the camera target is a colour index, not a list index.
			for (int i = 0; i < powerUpCount; i++)
				if (aiLengths[i] >= coins) {
					demoMode = true;
					if (i == 0) {
						cameraLockIndex = player.colorIndex;
						
						bonusPending = true;
						return 2;
					}
					cameraLockIndex = powerUpTypes[i];
					bonusActive = true;
					return 1;
				}
		}
    	return 0;
    }
    
    private boolean hasRandomSkin() {
		return true;
    }
    
    
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics(); 
        // appContext must be this Activity, as it is cast to one to reach the window manager.
        Display display = ((Activity) appContext).getWindowManager().getDefaultDisplay(); 
        display.getMetrics(metrics);
        
        screenDensity = metrics.densityDpi;
        
        setScreenSize(metrics.widthPixels, metrics.heightPixels);
    }
    
    private void releaseResources() {
    	// Each release step is wrapped so that a failure does not stop the rest; the fields are
    	// nulled afterwards in any case.
    	if (soundPool != null)
    		try {
    			soundPool.release();
    			soundPool = null;
    		} catch (Exception e) {};
    	// One null bitmap throws here and skips every recycle after it, though the nulling below
    	// still runs.
    	try {
    		
    		lessonsBitmap.recycle();
    		foodBitmap.recycle();
    		levelSprites.recycle();
    		alphabetBitmap.recycle();
    		bitmapA.recycle();
    		
    		background.recycle();
    		spriteSheet.recycle();
    		bitmapD.recycle();
    		
    		logoBitmap.recycle();
    		if (backdropBitmap != null)
    			backdropBitmap.recycle();
    		if (berryBitmap != null)
    			berryBitmap.recycle();
    		if (headBitmap != null)
				headBitmap.recycle();
    		
    		berryBitmap2.recycle();
    		bitmapG.recycle();
    		bitmapH.recycle();
    		bitmapI.recycle();
    		bitmapJ.recycle();
    		bitmapM.recycle();
    		bitmapN.recycle();
    		bitmapK.recycle();
    		bitmapL.recycle();
    		
    		adBanner.catalog.recycle();
    		backBuffer.recycle();
    		backBuffer2 = null;
    	} catch (Exception e) {}
    	foodBitmap = null;
		lessonsBitmap = null;
		levelSprites = null;
		alphabetBitmap = null;
		bitmapA = null;
		background = null;
		spriteSheet = null;
		bitmapD = null;
		berryBitmap = null;
		headBitmap = null;
		backdropBitmap = null;
		logoBitmap = null;
		berryBitmap2 = null;
		bitmapG = null;
		bitmapH = null;
		bitmapI = null;
		bitmapJ = null;
		bitmapM = null;
		bitmapN = null;
		bitmapK = null;
		bitmapL = null;
		
		gameView = null;
		backBuffer = null;
    }
    
    private void clearInput() {
    	turnLeftPressed = false;
    	turnRightPressed = false;
    	actionPressed = false;
    	// Remembers whether target steering was on before the input is cleared for the next frame.
    	wasTargetSteering = targetSteering;
    	targetSteering = false;
    }
    
    private void updateGame() {
    	// Slot 0 of snakes always holds the player; it may be null while the player is being
    	// placed.
    	if (snakes != null) {
    		if (snakes.size() > 0)
    			player = snakes.get(0);
    		else
    			player = null;
    	} else
    		player = null;
    	if (gameMode2 < 2) {
    		// The bonus timer runs down at 1/20 of frameDelta; the moment it crosses zero, four
    		// neutral snakes are queued.
    		if (bonusTimer > 0) {
    			bonusTimer -= frameDelta / 20.0F;
    			if (bonusTimer <= 0)
    				growthRemain += 4;
    		} else
    			bonusTimer -= frameDelta / 20.0F;
    	}
    	if (player != null) {
    		if (turnLeftPressed) {
    			player.heading = player.heading - player.turnSpeed * frameDelta;
    			paused = false;
    		}
    		if (turnRightPressed) {
    			player.heading = player.heading + player.turnSpeed * frameDelta;
    			paused = false;
    		}
    		if (targetSteering) {
    			double angle = targetAngle;
    			// Brings the target angle within PI of the heading so the snake turns the short
    			// way. Example: heading 3.0 and target -3.0 becomes 3.28, a turn of 0.28 instead
    			// of 6.0.
    			if (Math.abs(player.heading - angle) >= Math.PI) {
    				if (angle > player.heading)
    					angle -= Math.PI * 2;
    				else
    					angle += Math.PI * 2;
    			}
    			// Snaps to the target once it is within one frame's turn, so the heading does not
    			// overshoot and oscillate.
    			if (Math.abs(player.heading - angle) <= player.turnSpeed * frameDelta)
    				player.heading = angle;
    			else if (player.heading > angle)
    				player.heading = player.heading - player.turnSpeed * frameDelta;
    			else if (player.heading < angle)
    				player.heading = player.heading + player.turnSpeed * frameDelta;
    		}
    		if (actionPressed && player.bonus <= 0) {
    			// While offset is positive the action button fires; otherwise it spends a stored
    			// boost, and never while one is still running.
    			if (player.offset > 0) {
    				if (player.fade <= 0) {
    					//a free shot slot is parked far above the field
    					for (int i = 0; i < maxProjectiles; i++)
    						if (particleY[i] < -1000.0F) {
    							particleVX[i] = (float) (Math.cos(player.heading) * (player.velocityX + 6.0));
    							particleVY[i] = (float) (Math.sin(player.heading) * (player.velocityX + 6.0));
    							if (player.skin == 1) {
    								// Skin 1 has a longer head, so the shot starts 28 units ahead
    								// rather than 21.
    								particleX[i] = (float) (player.headX + Math.cos(player.heading) * 28.0);
    								particleY[i] = (float) (player.headY + Math.sin(player.heading) * 28.0);
    							} else {
    								particleX[i] = (float) (player.headX + Math.cos(player.heading) * 21.0);
    								particleY[i] = (float) (player.headY + Math.sin(player.heading) * 21.0);
    							}
    							player.fade = Snake.fireDelay;
    							playSound(fireSound0, toScreenX(particleX[i]), 1.0F);
    							break;
    						}
    				}
    			} else if (player.boostCount > 0 && player.speedBoost <= 0) {
    				player.speedBoost += boostAmount;
    				player.boostCount--;
    				playSound(boostSound, toScreenX(player.headX), 1.0F);
    			}
    		}
    	}
    	if (steeringLocked) {
    		turnLeftPressed = false;
    		turnRightPressed = false;
    	}
    	for (int i = 0; i < targetCount; i++)
    		targetTaken[i] = false;
    	// Spawning reads a snapshot of the grid taken before snakes mark themselves this frame.
    	for (int i = 0; i < mapHeight; i++)
    		for (int j = 0; j < mapWidth; j++)
    			markGridCopy[j][i] = markGrid[j][i];
    	// Removing shifts later snakes down, so the one after a removed null is not checked this
    	// frame; index 0 is never removed, keeping the player in slot 0.
    	for (int i = 1; i < snakes.size(); i++)
    		if (snakes.get(i) == null)
    			snakes.remove(i);
    	int outcome = checkSpawnEvent();
    	if (outcome > 0) {
    		flashTimer = flashDuration;
    		if (outcome == 1)
    			playSound(deathSound, 0.0F, 1.0F);
    		if (outcome == 2) {
    			playSound(winSound, 0.0F, 1.0F);
    			int modeFlag = gameMode2 == 0 ? 4 : gameMode2 == 1 ? 2 : 1;
    			// Records the cleared mode as a bit in this level's byte: 4 for mode 0, 2 for mode
    			// 1, 1 for mode 2; levelNumber is 1-based.
    			cellFlags[levelNumber - 1] = (byte) (modeFlag | cellFlags[levelNumber - 1]);
    		}
    	}
    	if (cameraLockIndex >= 0) {
    		if (gameMode2 == 2) {
    			for (int i = 0; i < snakes.size(); i++)
    				if (snakes.get(i) != null && snakes.get(i).colorIndex == cameraLockIndex) {
    					cameraX = screenWidth / 2 - (int) snakes.get(i).headX;
    					cameraY = screenHeight / 2 - (int) snakes.get(i).headY;
    					break;
    				}
    		} else if (snakes.get(cameraLockIndex) != null) {
    			cameraX = screenWidth / 2 - (int) snakes.get(cameraLockIndex).headX;
    			cameraY = screenHeight / 2 - (int) snakes.get(cameraLockIndex).headY;
    		}
    	}
    	// Each snake marks the grid with '@' plus its list index, so marks run from '@' upward and
    	// must stay below snakeMarkLimit.
    	for (int i = 0; i < snakes.size(); i++)
    		markSnake(snakes.get(i), (char) (i + 64));
    	for (int i = 0; i < snakes.size(); i++)
    		collideSnake(snakes.get(i), (char) (i + 64));
    	// Cells are laid out as a sheared grid: each row shifts left by half a cell, so this is
    	// the pixel centre of the map.
    	int centerX = mapWidth / 2 * cellWidth - mapHeight / 2 * halfCellWidth + halfCellWidth;
    	int centerY = mapHeight / 2 * cellHeight + halfCellHeight;
    	if (isPlacingPlayer && player == null) {
    		// Spawn points are tried in a rotated order from a random start; a point is skipped if
    		// any snake mark lies within two cells of it.
    		int start = (int) (Math.random() * spawnPointCount);
    		for (int i = 0; i < spawnPointCount; i++) {
    			int point = (i + start) % spawnPointCount;
    			boolean occupied = false;
    			for (int y = foodCellY[point] - 2; y <= foodCellY[point] + 2; y++)
    				for (int x = foodCellX[point] - 2; x <= foodCellX[point] + 2; x++)
    					if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight && markGridCopy[x][y] >= '@' && markGridCopy[x][y] < snakeMarkLimit)
    						occupied = true;
    			if (!occupied) {
    				int spawnX = foodCellX[point] * cellWidth - foodCellY[point] * halfCellWidth + halfCellWidth;
    				int spawnY = foodCellY[point] * cellHeight + halfCellHeight;
    				// New snakes start 8 units from the spawn point, facing the map centre.
    				double angle = Math.atan2(centerY - spawnY, centerX - spawnX);
    				player = new Snake(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0, angle, playerSpeedA, playerSpeedB, playerSize,
    						playerColor, 0, false, false);
    				snakes.set(0, player);
    				isPlacingPlayer = false;
    				viewOffsetX = -spawnX;
    				viewOffsetY = -spawnY;
    				spawnSparks(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0);
    				paused = false;
    				break;
    			}
    		}
    	} else if (pendingSpawnsA > 0 && snakes.size() < maxSnakes && snakes.size() < maxSnakes) {
    		int start = (int) (Math.random() * spawnPointCount);
    		for (int i = 0; i < spawnPointCount; i++) {
    			int point = (i + start) % spawnPointCount;
    			if (-1 != point) {
    				boolean occupied = false;
    				for (int y = foodCellY[point] - 2; y <= foodCellY[point] + 2; y++)
    					for (int x = foodCellX[point] - 2; x <= foodCellX[point] + 2; x++)
    						if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight && markGridCopy[x][y] >= '@' && markGridCopy[x][y] < snakeMarkLimit)
    							occupied = true;
    				if (!occupied) {
    					int spawnX = foodCellX[point] * cellWidth - foodCellY[point] * halfCellWidth + halfCellWidth;
    					int spawnY = foodCellY[point] * cellHeight + halfCellHeight;
    					double angle = Math.atan2(centerY - spawnY, centerX - spawnX);
    					char label = labelChars[0];
    					Snake enemy = new Snake(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0, 0.1 + angle, aiSpeedA, aiSpeedB, enemySize,
    							label, 0, isReady(), hasRandomSkin());
    					snakes.add(enemy);
    					pendingSpawnsA--;
    					spawnSparks(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0);
    					// labelChars works as a queue; the used label at the front is dropped by
    					// shifting the rest down.
    					for (int j = 0; j < pendingSpawnsA; j++)
    						labelChars[j] = labelChars[j + 1];
    					break;
    				}
    			}
    		}
    	} else if (growthRemain > 0 && snakes.size() < maxSnakes) {
    		int start = (int) (Math.random() * spawnPointCount);
    		for (int i = 0; i < spawnPointCount; i++) {
    			int point = (i + start) % spawnPointCount;
    			if (-1 != point) {
    				boolean occupied = false;
    				for (int y = foodCellY[point] - 2; y <= foodCellY[point] + 2; y++)
    					for (int x = foodCellX[point] - 2; x <= foodCellX[point] + 2; x++)
    						if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight && markGridCopy[x][y] >= '@' && markGridCopy[x][y] < snakeMarkLimit)
    							occupied = true;
    				if (!occupied) {
    					int spawnX = foodCellX[point] * cellWidth - foodCellY[point] * halfCellWidth + halfCellWidth;
    					int spawnY = foodCellY[point] * cellHeight + halfCellHeight;
    					double angle = Math.atan2(centerY - spawnY, centerX - spawnX);
    					int skin = (int) (Math.random() * 3.0);
    					Snake neutral = new Snake(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0, angle, neutralSpeedA, neutralSpeedB, neutralSize,
    							skin, 1, false, true);
    					snakes.add(neutral);
    					growthRemain--;
    					spawnSparks(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0);
    					break;
    				}
    			}
    		}
    	}
    	// Snake 0 is not steered here because its heading comes from input.
    	for (int i = 1; i < snakes.size(); i++)
    		steerSnake(snakes.get(i), (char) (i + 64));
    	for (int i = 0; i < snakes.size(); i++)
    		updateSnake(i);
    	for (int i = 0; i < snakes.size(); i++)
    		checkCollisions(i, snakes);
    	updateShots();
    	updateFood();
    	updateEffects();
    }
    
    private Snake player;

	private ArrayList<Snake> snakes;
	private float[] aiLengths;
	private float[] particleX;
	private float[] particleY;
	private float[] particleVX;
	private float[] particleVY;
	
	private double bonusTimer;
	private double targetAngle;
	
	private int playerColor = 0;
	
	private int mapWidth, mapHeight;
	
	private char[] labelChars;
	private char spawnPointCount;
	
	private int pendingSpawnsA;
	private int growthRemain;
	
	private int dropCount;
	private int coins;
	private int playerSize, enemySize, neutralSize;
	private boolean demoMode;	
	private boolean bitesSelf;
	private float frameDelta;
	
	private int cameraX, cameraY;
	private int viewOffsetX, viewOffsetY;
	
	private float aiSpeedA, aiSpeedB;
	private float playerSpeedA, playerSpeedB;
	private float neutralSpeedA, neutralSpeedB;
	private boolean isContinuing;
	
	private char[][] markGrid;
	private char[][] markGridCopy;
	
	private int powerUpCount;
	private int targetCount;
	private boolean[] targetTaken;
	private char foodCellX[];
	private char foodCellY[];
	private boolean turnLeftPressed;
	private boolean turnRightPressed;
	private boolean actionPressed;
	private boolean targetSteering;
	private boolean wasTargetSteering;
}
