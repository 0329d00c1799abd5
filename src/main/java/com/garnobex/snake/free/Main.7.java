package com.garnobex.snake.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import com.garnobex.snake.free.ads.AdManager;
import java.util.Timer;

public class Main extends Activity {

	// Item descriptions
	public static String[] itemDescriptions = {"BLUE BERRY - grow by 1", "RED BERRY - grow by 3", "PURPLE BERRY - grow by 5",
			"MUSHROOM - speed", "PEAR - flexibility", "KIWI - accelerator", "CHERRY - protection",
			"CANDY - flying dragon"};
	public static int baseSize = 512;
	public static int baseCount = 5;
	public static int slotCount = 20;

	public AlertDialog dialog;
	public BillingHelper adManager;
	private Context appContext;
	private Handler handler;

	// State
	private boolean hasSound;
	private boolean paused;
	private boolean isFinished;
	private boolean gameStarted;
	private Vibrator vibrator;
	private boolean firstRun = true;			// Cleared when no vibrator is available

	// Rects
	private Rect srcRect;
	private Rect dstRect;
	private Rect tempRect;

	private int fieldStateSize;
	private int gameFrame;
	private boolean isSparkActive;
	private float creditX;
	private boolean menuVisible;
	private boolean hasTouch;

	// Buttons
	private int menuItemCount = 17;				// Capacity of the button arrays
	private int pressedButtonId;				// ID of pressed button
	private String[] buttonLabels;				// Button labels
	private int[] buttonLeft;					// Button left coordinates
	private int[] buttonTop;					// Button top coordinates
	private int[] buttonRight;					// Button right coordinates
	private int[] buttonBottom;					// Button bottom coordinates
	private int[] buttonIds;					// Button IDs
	private int buttonCount;					// Number of buttons

	// Hit areas
	private int gridStep = 50;					// Capacity of the hit area arrays
	private int[] berryX;						// Hit area left coordinates
	private int[] berryY;						// Hit area top coordinates
	private int[] berryIds;						// Hit area right coordinates
	private int[] hitBottom;					// Hit area bottom coordinates
	private int[] hitIds;						// Hit area IDs
	private int counter;						// Number of hit areas

	// Animation timing
	private float messageTimer;
	private float frameDelta;
	private double botTimer;
	private long frameCounter;

	private boolean autoPlay;
	private int touchFrames;
	private boolean invincible;
	private byte[] fieldState;					// Field state
	private byte controlMode = 2;
	private boolean hasNewSnake = false;
	private boolean hasTrackball = false;		// Is trackball active

	// Float buffers
	private int menuPadding = 8;
	private int gridSize = 32;
	private float[] effectX;
	private float[] effectY;
	private float[] effectPhase;
	private float[] particleX;
	private float[] particleY;
	private float[] particleVelocityX;
	private float[] particleVelocityY;

	private char[] spriteOffsets;

	// Bitmaps
	private Bitmap alphabetBitmap;
	private Bitmap spriteBitmap;

	private int currentRound;
	private int levelTarget;

	private char[][] mapBuffer;
	private char[][] backBuffer;
	private ParticleSystem effects;

	// Key states
	private boolean drawGrid;					// Menu key released
	private boolean drawScore;					// Search key released
	private boolean collisionFlag;				// D-pad left held down
	private boolean borderFlag;					// D-pad right held down
	private boolean drawWalls;					// D-pad center held down

	private int[] laneX;
	private int[] berryXs;
	private int[] berryYs;
	private int[] berryTypes;
	private boolean[] targetTaken;
	private char[] cellXs;
	private char[] cellYs;

	// Paints
	private Paint alphaPaint;
	private Paint paintSnake;
	private Paint paintBerry;
	private Paint paintWall;
	private Paint borderPaint;
	private Paint paintHud;
	private Paint paintEffect;
	private Paint plainPaint;
	private Paint paintOverlay;
	private Xfermode blendMode;

	private int[] mazeCustomSymbols;
	private int[] mazeCustomColors1;
	private char separatorChar;
	private char[] labelChars;
	private int[] blockX;
	private int[] blockY;
	private int[] blockOwnerIds;
	private char blockCount;
	private char[] laneOccupancy;
	private float[] spawnTimers;
	private int targetX;
	private int targetY;

	public int gameState;
	public boolean defaultFlag;
	public boolean hardwareEnabled;
	public AdManager adBanner;
	public char lastKey2;
	public boolean interrupted;
	public GameView gameView;
	public Bitmap background;
	public boolean canceled;					// Back key released
	public boolean gameEnded;

	// Screen dimensions
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int screenDensity = 0;
	public int screenWidth2 = 0;
	public int screenHeight2 = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		 WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog = null;
		handler = new Handler();
		try {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		} catch (Exception e) {
		}

		if (android.os.Build.VERSION.SDK_INT < 14) {
			defaultFlag = false;
		} else {
			defaultFlag = true;

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		gameStarted = false;
		
		// Pre-create objects for rendering
		srcRect = new Rect(0, 0, 0, 0);
		dstRect = new Rect(0, 0, 0, 0);
		tempRect = new Rect(0, 0, 0, 0);

		gameView = new GameView(this);
		adBanner = new AdManager(this, 0, false, true);
		readScreenMetrics();
		setContentView(adBanner.buildLayout(this, gameView, this));
		adManager = null;
		if (android.os.Build.VERSION.SDK_INT >= 5)
		{
			try {
				adManager = new BillingHelper(this, this);
			} catch (Error error) {
			}
		}
	
		// Initialization
		paused = hasSound = isFinished = false;
		background = null;
		currentRound = levelTarget = gameFrame = 0;
		frameCounter = 0L;
		botTimer = 0.0;
		messageTimer = 0.0f;
		frameDelta = 0.1f;
		hasNewSnake = false;
		isSparkActive = false;
		creditX = -10;
		fieldStateSize = 44;
		touchFrames = 0;
		canceled = false;
		drawGrid = drawScore = false;
		targetX = targetY = 0;
		gameEnded = false;
		autoPlay = true;

		// Arrays
		fieldState = new byte[fieldStateSize];
		hitIds = new int[gridStep];
		berryX = new int[gridStep];
		berryIds = new int[gridStep];
		berryY = new int[gridStep];
		hitBottom = new int[gridStep];
		buttonIds = new int[menuItemCount];
		buttonLeft = new int[menuItemCount];
		buttonRight = new int[menuItemCount];
		buttonTop = new int[menuItemCount];
		buttonBottom = new int[menuItemCount];
		buttonLabels = new String[menuItemCount];
		spriteOffsets = new char[3];
		
		mapBuffer = new char[120][120];	
		backBuffer = new char[120][120];
		
		berryXs = new int[128];
		berryYs = new int[128];
		berryTypes = new int[128];
		targetTaken = new boolean[128];
		cellXs = new char[32];
		cellYs = new char[32];
		separatorChar = '\0';
		blockX = new int[32]; blockY = new int[32]; blockOwnerIds = new int[32];
		blockCount = '\0';
		labelChars = new char[64]; laneOccupancy = new char[7];
		spawnTimers = new float[7];
		
		effects = new ParticleSystem();

		effectX = new float[menuPadding];
		effectY = new float[menuPadding];
		effectPhase = new float[menuPadding];
		particleX = new float[gridSize];
		particleY = new float[gridSize];
		particleVelocityX = new float[gridSize];
		particleVelocityY = new float[gridSize];
		laneX = new int[7];
		mazeCustomSymbols = new int[slotCount];
		mazeCustomColors1 = new int[slotCount];
		
		resetInputFlags();

		// Paints
		plainPaint = new Paint();
		paintWall = new Paint(); paintWall.setAntiAlias(true); paintWall.setFilterBitmap(true);
		paintOverlay = new Paint(); paintOverlay.setFilterBitmap(true);
		borderPaint = new Paint(); borderPaint.setColor(Color.rgb(0, 0, 0));
		paintHud = new Paint(); paintHud.setColor(Color.rgb(128, 96, 64));
		paintEffect = new Paint(); paintEffect.setColor(Color.rgb(255, 255, 255));
		paintSnake = new Paint(); paintSnake.setAlpha(128);
		paintBerry = new Paint(); paintBerry.setAlpha(64);
		alphaPaint = new Paint(); blendMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN); alphaPaint.setXfermode(blendMode);
		
		loadState();

		startSession(appContext);

		setupLayout(controlMode);
		hasTouch = false;
		menuVisible = false;
		interrupted = false;
		gameView.setHardware(hardwareEnabled);
		
		lastKey2 = '\u00c8';

		vibrator = null;

		vibrator =(Vibrator)getSystemService(VIBRATOR_SERVICE); 
		if (vibrator == null) {
			firstRun = false;
		}
			
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adManager != null)
		{
			adManager.unbind();
		}
		
		if (adBanner != null) {
			adBanner.pauseAd();
		}

		if (invincible)
			lastKey2 = '\u00fa';
		else
			releaseResources();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				drawWalls = true;
				collisionFlag = false;
				borderFlag = false;
			} else {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					collisionFlag = true;
					borderFlag = false;
					drawWalls = false;
				} else {
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {	
						borderFlag = true;
						collisionFlag = false;
						drawWalls = false;
					}
					
				}
			}
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			drawGrid = true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {	
			drawScore = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {	
			canceled = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				drawWalls = false;
			} 
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {	
				collisionFlag = false;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {	
				borderFlag = false;
			} 
			return super.onKeyUp(keyCode, msg);
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null) 
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
				dialog = null;
			}
		}
		stopMusic();
		gameView.pauseGame();
		resetInputFlags();
		
		// Cancel timers
		stopTimers();
		saveState();

        if (lastKey2 == '\u00ff')		
				lastKey2 = '\u0002';				
		
		adBanner.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		interrupted = false;
		if (!menuVisible && !hasTouch) {
		setVolumeControlStream(3);

		gameView.startGame();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

     	handleMotion(event);
			
		if (lastKey2 == '\u00ff') {
				resetInputFlags();
			if (touchFrames > 1)
				spawnSparks(event.getX(), event.getY());
		}

		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		hasTrackball = true;
		float deltaX = -(event.getX() * 12.0f); 
		if (deltaX > 0) {
			collisionFlag = false;
			borderFlag = true;
		} else {	
			if (deltaX < 0) {
				collisionFlag = true;	
				borderFlag = false;	
			} else {
				collisionFlag = false;
				borderFlag = false;
			}
		}
		return super.onTrackballEvent(event);
	}

	public class GameView extends SurfaceView {
		
		Thread renderThread = null;

		private SurfaceHolder holder = null;
		Context context;

		Timer timer;

		public boolean ready;
		
		public GameView(Context context) {
			super(context);	
			this.context = context;
	
			
			holder = getHolder();
			timer = new Timer();

			holder = getHolder();

			ready = true;
		}

		private int drawSprite(Canvas canvas, int startX, int y, int i, int i2,
				int i3, int i4int) {
			srcRect.set(i, i2, i3, i4int);
			dstRect.set(startX, y, (startX + i3 - i), y + i4int - i2);
			canvas.drawBitmap(spriteBitmap, srcRect, dstRect, null);

			return startX + (i3 - i);
		}

		private int drawLocalizedText(Canvas canvas, int mode, String arg1,
				String arg2, int x, int y, int alpha, int n) {
			if (mode == 0)
				return drawBitmapText(canvas, arg1, x, y, alpha, n);
			return drawBitmapText(canvas, arg2, x, y, alpha, n);
		}

		private int drawBitmapText(Canvas canvas, String text, int x, int y,
				int alpha, int size) {
			int currentX, i, listStart, listEnd;
			int iterator;
			char character;
			size -= 2;
			if (alpha < 128) {
				listStart = 0;
				listEnd = 1;
				alphaPaint.setAlpha((alpha * 2));
			} else {
				listStart = 1;
				listEnd = 0;
				alphaPaint.setAlpha((255 - alpha * 2));
			}
			currentX = -size;
			if (!text.equals("")) {
			    text = text.toUpperCase();
				int offsetY = (screenHeight / 2 - 160 - 13) + y;
				for (iterator = 0; iterator < text.length(); iterator++) {
					i = -1;
					character = text.charAt(iterator);

					if (character >= 65 && character <= 65 + 25) {
						i = (character - 65) + 32;
					} else if (character >= 97 && character <= 97 + 25) {
						i = (character - 97) + 32;
					} else if (character >= 1040 && character <= 1040 + 31) {
						i = (character - 1040);
					} else if (character >= 1072 && character <= 1072 + 31) {
						i = (character - 1072);
					} else if (character >= 48 && character <= 48 + 9) {
						i = (character - 48) + 58;
					} else if (character== 46) {
						i = 68;
					} else if (character== 44) {
						i = 69;
					} else if (character== 58) {
						i = 71;
					} else if (character== 45) {
						i = 70;
					} else if (character== 33) {
						i = 72;
					} else if (character== 63) {
						i = 73;
					} else if (character== 36) {
						i = 74;
					} 

					if (i >= 0) {
						currentX += (tileOffsets[i + 1] - tileOffsets[i]) + size;
					} else {
						currentX += size + 10;
					}
				}
				int offsetX;
				if (x < -999)
					offsetX = ((screenWidth - currentX) / 2);
				else
					offsetX = x + (screenWidth / 2 - currentX / 2) - 160;

				currentX = offsetX;
				for (iterator = 0; iterator < text.length(); iterator++) {
					i = -1;
					character = text.charAt(iterator);

					if (character >= 65 && character <= 65 + 25) {
						i = (character - 65) + 32;
					} else if (character >= 97 && character <= 97 + 25) {
						i = (character - 97) + 32;
					} else if (character >= 1040 && character <= 1040 + 31) {
						i = (character - 1040);
					} else if (character >= 48 && character <= 48 + 9) {
						i = (character - 48) + 58;
					} else if (character== 46) {
						i = 68;
					} else if (character== 44) {
						i = 69;
					} else if (character== 58) {
						i = 71;
					} else if (character== 45) {
						i = 70;
					} else if (character== 33) {
						i = 72;
					} else if (character== 63) {
						i = 73;
					} else if (character== 36) {
						i = 74;
					} 
					if (i >= 0) {
						// Glyph rows in the font bitmap are 25 pixels high
						srcRect.set(tileOffsets[i], listStart * 25,
								tileOffsets[i + 1], listStart * 25
										+ 25);
						dstRect.set(currentX, offsetY,
								(currentX + (tileOffsets[i + 1] - tileOffsets[i])), offsetY
										+ 25);
						canvas.drawBitmap(alphabetBitmap, srcRect, dstRect, null);
						srcRect.set(tileOffsets[i], listEnd * 25,
								tileOffsets[i + 1], listEnd * 25
										+ 25);
						canvas.drawBitmap(alphabetBitmap, srcRect, dstRect, alphaPaint);
						currentX += (tileOffsets[i + 1] - tileOffsets[i]) + size;
					} else {
						currentX += size + 10;
					}
				}
				return currentX - offsetX;
			} else {
				return x;
			}
		}

		private int measureText(String text, int x, int size) {
			int iterator, result;
			char character;
			size -= 2;
			result = -size;
			if (!text.equals("")) {
                text = text.toUpperCase();
				for (iterator = 0; iterator < text.length(); iterator++) {
					int i = -1;
					character = text.charAt(iterator);
					if (character >= 65 && character <= 65 + 25) {
						i = (character - 65) + 32;
					} else if (character >= 97 && character <= 97 + 25) {
						i = (character - 97) + 32;
					} else if (character >= 1040 && character <= 1040 + 31) {
						i = (character - 1040);
					} else if (character >= 1072 && character <= 1072 + 31) {
						i = (character - 1072);
					} else if (character >= 48 && character <= 48 + 9) {
						i = (character - 48) + 58;
					} else if (character== 46) {
						i = 68;
					} else if (character== 44) {
						i = 69;
					} else if (character== 58) {
						i = 71;
					} else if (character== 45) {
						i = 70;
					} else if (character== 33) {
						i = 72;
					} else if (character== 63) {
						i = 73;
					} else if (character== 36) {
						i = 74;
					} 
					if (i >= 0) {
						result += (tileOffsets[i + 1] - tileOffsets[i]) + size;
					} else {
						result += size + 10;						
					}
				}

				int offsetX;
				if (x < -999)
					offsetX = ((screenWidth - result) / 2);
				else
					offsetX = x + (screenWidth / 2 - result / 2) - 160;

				int currentX = offsetX;
				for (iterator = 0; iterator < text.length(); iterator++) {
					int i = -1;
					character = text.charAt(iterator);
					if (character >= 65 && character <= 65+25) {
						i = character - 65 + 32;
					} else if (character >= 97 && character <= 97+25) {
						i = character - 97 + 32;
					} else if (character >= 1040 && character <= 1040 + 31) {
						i = character - 1040;
					} else if (character >= 48 && character <= 48 + 9) {
						i = character - 48 + 58;
					} else if (character== 46) {
						i = 68;
					} else if (character== 44) {
						i = 69;
					} else if (character== 58) {
						i = 71;
					} else if (character== 45) {
						i = 70;
					} else if (character== 33) {
						i = 72;
					} else if (character== 63) {
						i = 73;
					} else if (character== 36) {
						i = 74;
					} 

					if (i >= 0) {
						currentX += (tileOffsets[i + 1] - tileOffsets[i]) + size;						
					} else {
						currentX += size + 10;
					}
				}
				return currentX - offsetX;
			} else {
				return x;
			}
		}

		private void addHitArea(int itemId, int offsetX, int offsetY, Rect bounds) {			
			int startX, startY;
			startX = offsetX - bounds.width() / 2;
			startY = offsetY - bounds.height() / 2;
			berryX[counter] = startX- (1 + 11); 
			berryIds[counter] = startX + bounds.width() + (1 + 11); 
			berryY[counter] = startY - (1 + 11);
			hitBottom[counter] =  (startY + bounds.height() + (1 + 11));
					
			hitIds[counter] = itemId;
			counter++;
		}

		private void addLocalizedButton(int itemId, int language2, String item,
				String text, int offsetX, int offsetY, int characterHeight2,
				int n4) {
			if (language2 == 0) {
				addButton(itemId, item, offsetX, offsetY, characterHeight2, n4);
			} else {
				addButton(itemId, text, offsetX, offsetY, characterHeight2, n4);
			}
		}

		private void addButton(int itemId, String text, int offsetX, int offsetY, int n3, int n4) {
			int offsetX2, offsetY2;
			int n8 = n4;
			// The pressed button is drawn one step wider
			if (itemId == pressedButtonId)
				n8 += 1;
			n4 = measureText(text, offsetX, n8);
			buttonLabels[buttonCount] = text;
			if (offsetX < -999) {
				offsetX2 = (screenWidth - n4) / 2;
			} else {
				offsetX2 = offsetX + (screenWidth / 2 - n4 / 2) - 160;
			}
			offsetY2 = screenHeight / 2 - 160 + offsetY;
			buttonLeft[buttonCount] = (offsetX2 - 24);
			buttonTop[buttonCount] = (offsetY2 - 24);
			buttonRight[buttonCount] = (offsetX2 + n4 + 24);
			buttonBottom[buttonCount] = (offsetY2 + 24);
			buttonIds[buttonCount] = itemId;
			buttonCount++;
		}

	}

}
