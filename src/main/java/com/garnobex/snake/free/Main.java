package com.garnobex.snake.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import com.garnobex.snake.GdprConsent;
import com.garnobex.snake.free.ads.AdManager;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity {
	public static int[] MUSIC_TRACKS = { R.raw.menu, R.raw.music1,
			R.raw.music2, R.raw.music4, R.raw.music3 };


	public static String[] musicAuthors = { "deathmatch", "level 1",
			"http://www.youtube.com/watch?v=k6chjt5hS-U", "grow first",
			"level 1", "http://www.youtube.com/watch?v=fKzwWAaBb2o",
			"domination", "level 1",
			"http://www.youtube.com/watch?v=6_C1O1ZsTD4", "dragons",
			"level 12", "http://www.youtube.com/watch?v=-EBEhGO54Eg",
			"domination", "level 6",
			"http://www.youtube.com/watch?v=J111H-FyjZI", "deathmatch",
			"level 20", "http://www.youtube.com/watch?v=wB9pV-LwHLc" };


	public static String[] ruMusicAuthors = { "убить всех", "уровень 1",
			"http://www.youtube.com/watch?v=k6chjt5hS-U", "вырасти",
			"уровень 1", "http://www.youtube.com/watch?v=fKzwWAaBb2o",
			"захватчик", "уровень 1",
			"http://www.youtube.com/watch?v=6_C1O1ZsTD4", "драконы",
			"уровень 12", "http://www.youtube.com/watch?v=-EBEhGO54Eg",
			"захватчик", "уровень 6",
			"http://www.youtube.com/watch?v=J111H-FyjZI", "убить всех",
			"уровень 20", "http://www.youtube.com/watch?v=wB9pV-LwHLc" };


	public static String[] pickUpInfoArray = {
			"BLUE BERRY - grow by 1",
			"RED BERRY - grow by 3",
			"PURPLE BERRY - grow by 5",
			"MUSHROOM - speed",
			"PEAR - flexibility",
			"KIWI - accelerator",
			"CHERRY - protection",
			"CANDY - flying dragon"
	};


	public static String[] pickUpInfoArrayRu = { "СИНЯЯ ЯГОДА - вырасти на 1",
			"МАЛИНА - вырасти на 3", "ЕЖЕВИКА - вырасти на 5",
			"МУХОМОР - скорость", "ГРУША - гибкость", "КИВИ - ускоритель",
			"ВИШНЯ - защита", "КОНФЕТА - летающий дракон" };


	public static int[] glyphOffsets = { 0, 21, 37, 54, 69, 90, 104, 132, 144, 163, 182, 200, 220, 243, 262, 281, 299,
			315, 329, 344, 362, 387, 406, 426, 443, 467, 493, 514, 537, 554, 569, 595, 612, 633, 650, 664, 681, 695,
			710, 727, 745, 754, 767, 785, 799, 822, 841, 860, 877, 897, 915, 928, 944, 962, 981, 1006, 1024, 1041,
			1058, 1076, 1088, 1104, 1116, 1134, 1147, 1162, 1177, 1192, 1207, 1218, 1228, 1242, 1253, 1262, 1276,
			1292 };

	public static int smallTextureSize = 512;

	public static int largeTextureSize = 1024;

	public static int effectDuration = 5;

	public static int INITIAL_LIVES = 3;

	public static int PLAYER_MAX_LIVES = 20;


	public AlertDialog dialog;
	int fadeTarget = 2;

	public GameView gameView;

	public int gameState;

	private Context appContext;

	Handler handler;

	public boolean paused;

	private boolean initialized;

	private boolean surfaceReady;

	private boolean gameLoaded;

	private Vibrator mVibrator1;

	private String[] menuItems;

	private Rect srcRect;

	private Rect dstRect;

	private Rect clipRect;

	private int selectedItem;

	public byte rateCountdown;

	private int pointerX;

	private int pointerY;

	private int pointerId;

	private double heading;

	public char backgroundId, screenState;

	public boolean backPressed;

	private float zoom;

	int levelStatus;

	private boolean gameOver;

	private boolean wins;

	public boolean hardwareAcceleration;

	float speed;

	private String[] helpLines;

	private int[] highScores;

	int lives;

	int enemyCount;

	int deathIndex;

	public int levelID;

	private int cameraCenter;

	int toRespawn;

	int remoteEnemiesCount;

	private float amplitude;

	float prevX, prevY;

	private float cursorX;

	private float cursorY;

	int ticks;

	private float targetCameraX;

	private float targetCameraY;

	private boolean bonusVisible;

	private boolean hasLevel;

	private int[] colors;

	private int[] hitLeft;

	private int[] hitTop;

	private int[] berryTypes;

	private int berryCount;

	private int bonusType;

	private int[] chestX;

	private int[] chestY;

	private int[] chestTypes;

	private int[] wallX;

	private int[] wallY;

	private int wallCount;

	private boolean lens, mirrors, teleport;

	private byte[] saveData;

	private int lastTouchX;

	private int lastTouchY;

	private float[] snakeX;

	private float[] snakeY;

	private float[] snakeAngles;

	private float[] snakeSpeeds;

	private float[] shotX;

	private float[] shotY;

	private float[] particleAlpha;

	public char[] signs;

	private int bonusX;

	private int bonusY;

	private Bitmap backBuffer;

	private Bitmap spritesBitmap;

	private Bitmap fontBitmap;

	private Bitmap smallFontBitmap;

	private Bitmap backgroundBitmap;

	private Bitmap tilesBitmap;

	private Bitmap splashBitmap;

	private Bitmap bodyBitmap;

	private float scrollSpeed;

	private int cameraX;

	private int scrollY;

	private int targetScrollX;

	private int targetScrollY;

	private boolean flipped;

	private float fps;

	private long lastFrameTime;

	private long startTime;

	private double elapsedTime;

	private boolean accelerating;

	private int menuX;

	private int menuY;

	private int menuWidth;

	private int menuHeight;

	int buttonSize;

	int pauseButtonX;

	int pauseButtonY;

	int consoleY;

	private float touchStartX;

	private float touchStartY;

	private float touchEndX;

	private float touchEndY;

	private float joystickX;

	private float joystickY;

	private long lastVibrateTime;

	private char[][] collisionGrid;

	private char[][] tileGrid;

	private int mapWidth;

	private int mapHeight;

	private ParticleSystem effects;

	private int flashColor1;

	private int flashColor2;

	private int flashX;

	private int flashY;

	private float flashTimer;

	private boolean showHelp;

	private boolean showCross;

	private boolean showWisdom;

	private boolean showDeadlock;

	private boolean showCost;

	private boolean screenCenter;

	private boolean alwaysActive;

	private int[] aiTargetX;

	private int[] aiTargetY;

	private int[] aiStates;

	private int[] aiTimers;

	private boolean[] snakeAlive;

	private int snakeCount;

	public char[] cellsX;

	public char[] cellsY;

	private Bitmap tailBitmap;

	private Bitmap berriesBitmap;

	private Bitmap bonusBitmap;

	private Bitmap chestBitmap;

	private Bitmap wallBitmap;

	private Bitmap buttonsBitmap;

	private Bitmap arrowsBitmap;

	private Bitmap settingsIcons;

	private Bitmap menuBitmap;

	private Bitmap helpBitmap;

	private Bitmap shadowBitmap;

	private Bitmap explosionBitmap;

	private Bitmap dragonBitmap;

	private Bitmap maskBitmap;

	private Canvas backBufferCanvas;

	private Matrix matrix;

	private Paint paint;

	private Paint textPaint;

	private Paint bitmapPaint;

	private Paint alphaPaint;

	private Paint shadowPaint;

	private Paint fillPaint;

	private Paint strokePaint;

	private Paint maskPaint;

	private Paint fontPaint;

	private Xfermode maskMode;

	private int musicIndex;

	private int musicPosition;

	int hintTime;

	int initialHintScreenTime;

	private int[] scoreTable;

	private int[] levelScores;

	private char cellID;

	private char[] tileTypes;

	private int[] spawnX;

	private int[] spawnY;

	private int[] spawnAngle;

	char letterCode;

	private char[] keyBuffer;

	private float[] cameraPos;

	public ArrayList<Snake> snakes;

	private Snake player;

	private double joystickAngle;

	private int soundEat;

	private int soundBite;

	private int soundBonus;

	private int soundExplosion;

	private int soundPowerup;

	private int soundRicochet;

	private int soundTeleport;

	private int soundLevelUp;

	private int soundGameOver;

	private int soundClick;

	private int soundBurn;

	private int soundPager;

	private int soundMove;

	private int soundWin;

	public int bonus1Sound;

	public AdManager adManager;

	public char mode;

	public BillingHelper billingHelper;

	public Bitmap sceneBitmap;

	public boolean gameEnded;

	public boolean exit;

	public int levelToLoad;

	private boolean active = true;

	private int maxSnakeLength = 1000;

	private float targetFps = 60.0F;

	byte START_SPEED = 10;

	byte ACCELERATED_SPEED = 15;

	int SEGMENT_STEP = 17;

	int GRID_STEP = 50;

	int MAP_SIZE = 106;

	int MAP_HALF_SIZE = MAP_SIZE / 2;

	private int spawnMargin = 100;

	private int berryDistance = 12;

	float masterVolume = 0.99F;

	int BONUS_RADIUS = 30;

	int SNAKE_WIDTH = 12;

	int SNAKE_WIDTH_HALF = SNAKE_WIDTH / 2;

	private int spriteSize = 32;

	private int tailStep = 6;

	private int hintDuration = 15;

	private int headSize = 40;

	int PROTECT_OTHER_SNAKES_TIME = 750;

	int PROTECTION_TIME = 750;

	int DANGER_LENGTH = 50;

	char MAPSIZE = '\u00d0';

	char border = (char) (MAPSIZE - 1);

	private float turnRate = 12.0F;

	private float minSpeed = 0.5F;

	private float maxAlpha = 1.0F;

	private float fontSize = 16.0F;

	private float shadowAlpha = 0.4F;

	int MAX_SNAKES = 62;

	private int pickUpTypeCount = 8;

	private int buttonWidth = 36;

	private int buttonHeight = 30;

	int CONSOLE_ITEM_HEIGHT = 39;

	private int iconMargin = 5;

	private int particleSpread = 38;

	private int particleHalfSpread = particleSpread / 2;

	private int buttonHalfWidth = buttonWidth / 2;

	private int buttonHalfHeight = buttonHeight / 2;

	private float otherSnakeGain = 0.5F;

	private String stateFileName = "state.app";

	private boolean firstFrame = true;

	public int screenWidth = 0;

	public int screenHeight = 0;

	public int bufferWidth = 0;

	public int bufferHeight = 0;

	public int scale = 0;

	boolean isFirstRun = false;

	boolean exited = false;

	byte soundVolume = 8;

	byte musicVolume = 8;

	byte controlMode = 2;

	byte spawns = 0;

	private boolean roundLost = false;

	private boolean touchDown = false;

	private boolean accelerated = false;

	private boolean showFPS = false;

	private int selectedMenuItem = -1;

	private int menuScroll = 0;

	private int pressedButton = -1;

	private int pageIndex = 0;

	private int pageCount = 1;

	private int helpPage = 0;

	byte[][] berryPatterns = { { 0, 10, 1, 1, 2, 12, 3, 3, 4, 4, 5 },
			{ 0, 10, 1, 1, 2, 12, 3, 3, 4, 4, 5, 6 },
			{ 0, 10, 1, 1, 2, 12, 3, 3, 4, 4, 5, 6, 7 },
			{ 0, 10, 1, 1, 2, 12, 3, 3, 4, 4, 5, 6, 7, 7 },
			{ 0, 10, 1, 1, 2, 12, 3, 3, 4, 4, 5, 6, 6 },
			{ 0, 10, 1, 1, 2, 12, 3, 3, 4, 4, 5, 5, 6 },
			{ 0, 10, 1, 1, 2, 12, 3, 3, 4, 4 },
			{ 0, 10, 1, 1, 2, 12, 3, 3, 3, 3, 4, 4, 4, 5, 6 },
			{ 3, 3, 4, 4, 6, 6 } };

	private int levelIndex = 0;

	private SoundPool soundPool = null;

	public MediaPlayer music = null;

    public static String[] itemDescriptions = new String[] {
        "BLUE BERRY - grow by 1", "RED BERRY - grow by 3",
        "PURPLE BERRY - grow by 5", "MUSHROOM - speed",
        "PEAR - flexibility", "KIWI - accelerator", "CHERRY - protection",
        "CANDY - flying dragon"};

    public static int markerRange = 1024;

    public static int initialLives = 3;

    public int consentState = 0;

    public int language;


    public boolean hideOverlay;

    public Bitmap background;

	
	private	char cellSize3 = 208;


    private char boundary = (char)(cellSize3 - 1);

    private int maxSnakes = 62;

    private Vibrator vibrator;

    private boolean overlayHidden;


    private int roundType = 1;

    public boolean pauseRequested;


    private int eatSound;

    private int crashSound;

    private int bounceSound;

    public static String[] bonusDesc = new String[]{"BLUE BERRY - grow by 1", "RED BERRY - grow by 3", "PURPLE BERRY - grow by 5", "MUSHROOM - speed", "PEAR - flexibility", "KIWI - accelerator", "CHERRY - protection", "CANDY - flying dragon"};

    public static int downloadSize = 512;

    public static int downloadSize2 = 1024;


    public static int newBlocks = 5;


    private int cellSize2 = 32;

    private int dashDuration = 15;

    private int minPlayerLength = 40;

    private int dangerLength = 50;

    private float defaultGain = 0.5f;


    private float frameRate = 60.0f;

    private int cameraY;


    private float frameDelta;

    private float messageTimer;

    private String message;


    private int[] berryXs;

    private int[] berryYs;

    private int[] blockX;

    private int[] blockY;


    private boolean[] targetTaken;


    private float[] shotVX;

    private float[] shotVY;

    private char blockCount;

    private int[] blockOwnerIds;


    private int aggression;

    private int attackChance;

    private int ambushChance;

    private int wideTurnChance;


    private Handler uiHandler;


    private int fireSound0;

    private int dashSound;


    public static String[] bonusInfo = {
            "BLUE BERRY - grow by 1",
            "RED BERRY - grow by 3",
            "PURPLE BERRY - grow by 5",
            "MUSHROOM - speed",
            "PEAR - flexibility",
            "KIWI - accelerator",
            "CHERRY - protection",
            "CANDY - flying dragon"
    };


    public static int fieldScale = 512;

    public static int cellScale = 1024;

    private int saveSize;

    private int shownHints;

    private int growTarget;

    private int dominationTarget;

    private int bonusCount;

    private double bonusTimer;

    private char wallStyle;

    private boolean canContinue;

    private int framePeriod;

    private boolean musicStarted;


    private int rightButtonX;

    private int rightButtonY;

    private int actionButtonX;

    private int actionButtonY;

    private int controlHeight;


    private boolean roundDecided;

    private boolean roundOver;


    private byte[] levelFlags;


    private int leftButtonX;

    private int leftButtonY;


    private float[] sparkY;


    private char[] groundTiles;


    private boolean isPlacingPlayer;

    private int pendingEnemies;

    private int pendingNeutrals;

    private int playerSize;

    private int enemySize;

    private int teamCount;

    private int neutralSize;

    private int neutralCount;


    private float playerSpeed;

    private float playerTurnSpeed;

    private float enemySpeed;

    private float enemyTurnSpeed;

    private float neutralTurnSpeed;

    private float neutralSpeed;


    private long frameCounter;

    private char[][] mapGridCopy;


    private int[] teamColors;


    private char[] spawnCellX;

    private char[] spawnCellY;

    private int fireSound1;

    private int fireSound2;


    private char spawnPointCount;


    private char[] enemyColors;


    private float[] teamScores;

    private int joystickCenterX;

    private int joystickCenterY;

    private int joystickRadius;


    private int clickSound;

    private int winSound;

    private int failSound;

    private int bonus0Sound;

    private int bonus2Sound;

    private int bonus3Sound;

    public boolean hardwareAvailable;


    public boolean vibrationEnabled = true;


    private int defaultMaxLength = 1000;

    private byte rateCountdownStart = 10;


    private int controlWidth = 106;

    private int halfControlWidth = controlWidth / 2;

    private int baseControlHeight = 100;


    private int maxStreams = 12;


    private int cooldownCount = 32;

    private char wallMarker = '\u00d0';


    private float lowDifficulty = 0.5F;

    private float highDifficulty = 1.0F;

    private int segmentTimerCount = 8;


    private int tileWidth = 36;

    private int cellHeight = 30;

    private int halfCellWidth = tileWidth / 2;

    private int halfCellHeight = cellHeight / 2;

    public boolean soundEnabled = false;

    public boolean musicEnabled = false;


    private byte cellSizeX = 8;

    private byte cellSizeY = 8;

    private byte cameraMode = 0;

    private byte spawnBytes = 0;

    private byte lastDirection = 0;

    private boolean roundWon = false;


    private int cameraLockIndex = -1;

    public int levelMusic = 0;

    private int musicId = -1;

    private int hintMode = 0;

    private int berryPattern = 0;

    private int playerColor = 0;

	public static String[] bonusDescriptions = {"BLUE BERRY - grow by 1", "RED BERRY - grow by 3", "PURPLE BERRY - grow by 5",
			"MUSHROOM - speed", "PEAR - flexibility", "KIWI - accelerator", "CHERRY - protection",
			"CANDY - flying dragon"};

	public static int smallSize = 512;

	public static int largeSize = 1024;

	public static int initialLength = 5;

	public static int particleCount = 20;

	
	private int flashDuration = 30;

	private float delayTimer;

    
	//graphics
    private Bitmap titleBitmap;

	private Bitmap logoBitmap;

	private boolean isShiftPressed;

	
	private Bitmap face0Bitmap;

	
	private Bitmap face1Bitmap;

	private Bitmap face2Bitmap;

	private Bitmap spinesBitmap;

	private Bitmap helpSheet;

	private Bitmap face0aBitmap;

	private Bitmap face0bBitmap;

	private Bitmap face1aBitmap;

	private Bitmap face1bBitmap;

	
	private Bitmap lessonsBitmap;

	private Bitmap levelIcons;

	private Bitmap starsBitmap;

	private Bitmap alphabetBitmap;

	private Bitmap glowBitmap;

	private Bitmap spriteSheet;

	private Bitmap fontSheet;

	
	private String[] hintTexts;


	private int maxProjectiles = 32;

	private float dashSpeed = 12.0F;

    public int screenDensity = 0;

    private boolean steeringLocked = false;

    private int currentLevel = 0;

    
    //grid marks of snakes lie in ['@', snakeMarkLimit)
    private char snakeMarkLimit = '\u00d0';

    private char lastSnakeMark = (char) (snakeMarkLimit - 1);

    private int cellWidth = 36;

    public int state;

	private int viewOffsetX, viewOffsetY;

	private boolean isContinuing;

	private boolean turnLeftPressed;

	private boolean turnRightPressed;

	private boolean actionPressed;

	private boolean joystickHeld;

	private boolean joystickWasHeld;


	public static int[] musicTracks = { R.raw.menu, R.raw.music1, R.raw.music2,
			R.raw.music4, R.raw.music3 };

	public static int markerFadeStart = 512;

	private boolean boosting;

	private float touchDeltaX;

	private float touchDeltaY;

	private float touchX;

	private float touchY;

	private boolean touchMovePending;

	private int touchState;

	private float touchUpX;

	private float touchUpY;

	private float touchDownX;

	private float touchDownY;

	private int kiwiDashes = 6;

	private int flightDuration = 750;

	private int protectionDuration = 750;

	private float maxSpeed = 16f;

	private float maxTurnSpeed = 0.4f;

	private int pickupReach = 16;

	public static int baseSize = 512;

	public static int baseCount = 5;

	public static int slotCount = 20;

	private boolean gameStarted;

	private Rect centerRect;

	private int gameFrame;

	private boolean isSparkActive;

	private float creditX;

	private boolean menuVisible;

	private boolean hasTouch;


	// Buttons
	private int maxButtons = 17;
				// Capacity of the button arrays
	private int pressedId;
				// ID of pressed button
	private String[] buttonLabels;
				// Button labels
	private int[] buttonLeft;
					// Button left coordinates
	private int[] buttonTop;
					// Button top coordinates
	private int[] buttonRight;
					// Button right coordinates
	private int[] buttonBottom;
					// Button bottom coordinates
	private int[] buttonIds;
					// Button IDs
	private int buttonCount;
					// Number of buttons

	// Hit areas
	private int maxHitAreas = 50;
						// Hit area array capacity
	private int[] hitRight;
						// Hit area right coordinates
	private int[] hitBottom;
					// Hit area bottom coordinates
	private int[] hitIds;
						// Hit area IDs
	private int hitCount;


	private boolean autoPlay;

	private boolean tickRunning;

	private boolean hasNewSnake = false;

	private boolean hasTrackball = false;
		// Is trackball active

	// Float buffers
	private int sparkCount = 8;

	private int gridSize = 32;

	private float[] sparkX;

	private float[] sparkSpeed;

	private int levelTarget;


	// Key states
	private boolean menuKeyPressed;
					// Menu key released
	private boolean searchKeyPressed;

	private Paint highlightPaint;

	private Paint paintBerry;

	private Paint smoothPaint;

	private Paint borderPaint;

	private Paint paintHud;

	private Paint logoPaint;

	private Paint altPaint;

	private Paint filterPaint;

	private Xfermode blendMode;


	private int[] particleSizes;

	private int[] particleAngles;

	private char[] teamSnakeCounts;

	private int targetX;

	private int targetY;

	
	private boolean lastGameState = false;

	/**
	 * This is 39 px. The extra 9 px over cellHeight lets each tile overlap the next row.
	 */
	private int tileHeight = cellHeight + 9;

	
	private Bitmap joystickBitmap;

	private int highlightIndex;

   private int SHOT_SIZE   =   12,
               CELL_SIZE2  =   32,
               CELL_SIZE     =   38,
               HALF_CELL_SIZE=   CELL_SIZE / 2;


    private int halfShot = SHOT_SIZE / 2;

    private int headOffsetY = 5;

    private int cellSize = 38;

    private int halfCell = cellSize / 2;

    private int cameraTargetY;

    private int cameraTargetX;

   public  int mHighScore;


   public boolean pauseAnimating;

   private Matrix drawMatrix;


   private float fadeTime;

	private int levelCount;

	private float scrollOffset;

	private int					comboCount;


	public int					status;

	private boolean				touchHeld;

	private boolean				touchReleased;

	private long				frameStartTime;

	private boolean				hasBonus			= false;


	private double distanceSquared(double x1, double y1, double x2, double y2) {
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}


	private float toScreenX(double x) {
		// Offsets a world x by the scroll position and half the virtual width; with cameraX 100
		// and screenWidth 320, x = 200 gives 140.
		return (float) (cameraX + x - screenWidth / 2);
	}


	// the player's snake is full volume, all others half volume
	private float soundGain(Snake snake) {
		return snake == player ? 1.0F : otherSnakeGain;
	}


	private void spawnSparks(double x, double y) {
		// Particles are only spawned within a 7-unit margin of the visible area, so off-screen
		// eating costs nothing.
		if (isInView(x, y, 7)) {
			for (int i = 0; i < 4; i++) {
				// The spread of 38 minus the half spread of 19 scatters each particle in [x - 19,
				// x + 19) around the point.
				effects.spawn(Math.random() * particleSpread + x - particleHalfSpread,
						Math.random() * particleSpread + y - particleHalfSpread, 0);
			}
		}
	}


	/**
	 * Only one flash effect is stored at a time, so a new explosion replaces any flash still
	 * running.
	 */
	private void spawnExplosion(double x, double y, int color1, int color2) {
		// The flash uses a wider 100-unit margin than the debris, so its state is kept for
		// explosions just off screen while particles are skipped.
		if (isInView(x, y, 100)) {
			this.flashColor1 = color1;
			this.flashColor2 = color2;
			flashX = (int) x;
			flashY = (int) y;
			// The timer restarts at effectDuration (5) on every qualifying explosion.
			flashTimer = effectDuration;
		}
		if (isInView(x, y, 7)) {
			for (int i = 0; i < 16; i++) {
				effects.spawn(x, y, 2);
			}
		}
	}


	// picks the virtual screen resolution from the real display size and
	// creates the back buffer once
	private void setScreenSize(int displayWidth, int displayHeight) {
		int divisor = 3;
		flipped = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		this.bufferWidth = displayWidth;
		this.bufferHeight = displayHeight;
		// Portrait fixes the virtual width and derives the height, landscape fixes the height and
		// derives the width, so the short side always drives the scale.
		if (displayWidth < displayHeight) {
			// Small displays are mapped to at least 320 on the short side, scaling up when the
			// display is smaller than that.
			if (displayWidth <= 320) {
				this.screenWidth = 320;
			} else if (displayWidth <= 360) {
				this.screenWidth = displayWidth;
			} else if (displayWidth > 640) {
				this.screenWidth = 0;
				for (; divisor >= 2; divisor--) {
					if (displayWidth >= divisor * 320) {
						this.screenWidth = displayWidth / divisor;
						break;
					}
				}
				if (this.screenWidth == 0) {
					for (int fineDivisor = 20; fineDivisor >= 4; fineDivisor--) {
						if (displayWidth >= fineDivisor * 400) {
							this.screenWidth = displayWidth / fineDivisor;
							break;
						}
					}
				}
				if (this.screenWidth == 0) {
					this.screenWidth = 480;
				}
			} else {
				// Short sides from 361 to 640 fall back to a fixed 320.
				this.screenWidth = 320;
			}
			// The long side keeps the display's aspect ratio; 360 wide on a 1080 x 1920 display
			// gives 360 * 1920 / 1080 = 640.
			screenHeight = this.screenWidth * displayHeight / displayWidth;
		} else {
			if (displayHeight <= 320) {
				screenHeight = 320;
			} else if (displayHeight <= 360) {
				screenHeight = displayHeight;
			} else if (displayHeight > 640) {
				screenHeight = 0;
				for (int heightDivisor = 3; heightDivisor >= 2; heightDivisor--) {
					if (displayHeight >= heightDivisor * 320) {
						screenHeight = displayHeight / heightDivisor;
						break;
					}
				}
				if (screenHeight == 0) {
					for (int fineDivisor = 20; fineDivisor >= 4; fineDivisor--) {
						if (displayHeight >= fineDivisor * 400) {
							screenHeight = displayHeight / fineDivisor;
							break;
						}
					}
				}
				if (screenHeight == 0) {
					screenHeight = 480;
				}
			} else {
				screenHeight = 320;
			}
			this.screenWidth = screenHeight * displayWidth / displayHeight;
		}
		// The back buffer is created only on the first call, as a square of the larger virtual
		// side, so later rotations can reuse it without reallocation.
		if (backBuffer == null) {
			int size;
			if (this.screenWidth > screenHeight) {
				size = this.screenWidth;
			} else {
				size = screenHeight;
			}
			// RGB_565 has no alpha channel, so the back buffer cannot hold transparency.
			backBuffer = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			backBufferCanvas = new Canvas(backBuffer);
		}
		// After a rotation or size change the new virtual size may exceed the existing buffer;
		// each clamp shrinks one side and recomputes the other to keep the aspect ratio.
		if (this.screenWidth > backBuffer.getWidth()) {
			this.screenWidth = backBuffer.getWidth();
			screenHeight = this.screenWidth * displayHeight / displayWidth;
		}
		if (screenHeight > backBuffer.getHeight()) {
			screenHeight = backBuffer.getHeight();
			this.screenWidth = screenHeight * displayWidth / displayHeight;
		}
		// The width is checked a second time because shrinking the height and rederiving the width
		// can push it past the buffer again.
		if (this.screenWidth > backBuffer.getWidth()) {
			this.screenWidth = backBuffer.getWidth();
			screenHeight = this.screenWidth * displayHeight / displayWidth;
		}
		// Layout depends on the final virtual size, so it must run after all clamping.
		setupLayout(controlMode);
	}


	// fills a diagonal (rotated) rectangle of the collision grid; mode 1 clears
	// the inside, mode 0 fills it, and the outline cells get the edge value
	private void fillRotatedRect(int x, int y, int width, int startColumn, int height, int mode, char edge) {
		// Coordinates are fixed offsets into collisionGrid; the caller must keep x + width +
		// height - 2 and y plus the column range inside the grid, as nothing here checks bounds.
		int offsetX = x + 0;
		int offsetY = y + 0;
		// The shape is walked in width + height - 1 diagonal rows; the column span first grows,
		// then holds, then its start moves forward, producing a rotated rectangle.
		for (int row = 0; row < width + height - 1; row++) {
			int from;
			// Until row reaches width - 1 the span starts at column 0; after that it starts at row
			// - width + 1.
			if (row < width - 1) {
				from = 0;
			} else {
				from = row - width + 1;
			}
			int to;
			// Until row reaches height - 1 the span ends at startColumn + row; after that it stays
			// at startColumn + height - 1. The end is exclusive.
			if (row >= height - 1) {
				to = startColumn + height - 1;
			} else {
				to = startColumn + row;
			}
			for (int column = from; column < to; column++) {
				// Cells not on the first or last row or at either end of their span are the
				// interior: mode 1 clears them to 0, and any other mode sets them to 0xff.
				if (row != 0 && row != width + height - 2 && column != from && column != to - 1) {
					if (mode == 1) {
						collisionGrid[offsetX + row][offsetY + column] = '\0';
					} else {
						collisionGrid[offsetX + row][offsetY + column] = '\u00ff';
					}
				} else if (mode == 1 && collisionGrid[row + offsetX][column + offsetY] == '\u00ff'
						|| mode == 0 && collisionGrid[row + offsetX][column + offsetY] == '\0') {
					collisionGrid[offsetX + row][offsetY + column] = edge;
				}
			}
		}
	}


    // Resolves collisions of the snake at idx with walls, with itself and with the other snakes.
    private void checkCollisions(int idx,
                                ArrayList<Snake> snakes) {
        Snake c = snakes.get(idx);
        if (c == null)
            return;
        // Snakes with a positive flightTime skip all collision checks; the loop below applies the same
        // rule to the other snake.
        if (c.flightTime > 0)
            return;
        // The head's four neighbours, one segmentWidth away, are tested; any tile code above
        // boundary counts as a wall.
        if ((tileAt(c.headX + c.segmentWidth, c.headY) > boundary) ||
            (tileAt(c.headX - c.segmentWidth, c.headY) > boundary) ||
            (tileAt(c.headX, c.headY - c.segmentWidth) > boundary) ||
            (tileAt(c.headX, c.headY + c.segmentWidth) > boundary)) {
            // Any collision turns an aiState value of 2 into 1; every branch below repeats this
            // for each snake involved.
            if (c.aiState == 2)
                c.aiState = 1;
            spawnExplosion(c.headX, c.headY, c.colorIndex, -1);
            // The wall damage is 8 - skin * 2, so skin 0 gives 8 and skin 1 gives 6.
            c.addDamage(8 - c.skin * 2);
            if (c == player)
                vibrateHit();

            c.crashed = true;
            c.dashTime = 0;
            playSound(bounceSound,toScreenX(c.headX),soundGain(c));
        }
        // Self-collision threshold is the squared distance (2 * segmentWidth)^2; with segmentWidth
        // 5 that is 4 * 5 * 5 = 100, so points within 10 units of the head count as a hit.
        int len = c.length;
        double dist = c.segmentWidth * 4 *
            c.segmentWidth;
        // The scan starts at index 2, so the two path points right behind the head are never
        // tested against it.
        for (int j = 2; j < len; ++j) { // collision with self
            if ( (c.headX - c.pathX[j]) *
                    (c.headX - c.pathX[j]) +
                    (c.headY - c.pathY[j]) *
                    (c.headY - c.pathY[j]) <=
                    dist) {
                c.dashTime = 0;
                if (c.aiState == 2)
                    c.aiState = 1;
                // Touching only the last path point costs the snake that point and returns it as
                // growth, so length does not shrink overall.
                if (j == len - 1) {
                    --c.length;
                    c.addGrowth(1);
                    playSound(eatSound,toScreenX(c.headX),soundGain(c));
                } else {
                    spawnExplosion((c.headX + c.pathX[j]) / 2.0,
                                (c.headY + c.pathY[j]) / 2.0,
                                c.colorIndex, c.colorIndex);
                    if (c.protectionTime <= 0) {
                        playSound(crashSound,toScreenX(c.headX),soundGain(c));

                        // A split piece is added to the list only while the list is below
                        // maxSnakes; past that the split still happens but the piece is not kept.
                        if (snakes.size() < maxSnakes) {
                            addSegment(c.split(j, roundType == 2,hasRandomSkin()));
                        } else
                            c.split(j, roundType == 2,hasRandomSkin());
                    } else {
                        playSound(bounceSound,toScreenX(c.headX),soundGain(c));
                    }
                    // The damage equals the number of points behind j; with len 10 and j 4 it is 5.
                    c.addDamage(len - j - 1);
                    if (c == player)
                        vibrateHit();
                    c.crashed = true;
                    applyDamage(idx);
                }
                // Only the first self hit is handled in a tick; the remaining points are not
                // checked.
                break;
            }
        }
        for (int k = 0; k < snakes.size(); ++k) {
            Snake d = snakes.get(k);
            // Null entries are skipped because eaten or removed snakes leave null slots in the
            // list.
            if (d == c || d == null || !(d.flightTime <= 0))
                continue;
            len = d.length;
            // Threshold for hitting another snake is the squared sum of both widths; widths 5 and
            // 3 give 64.
            dist = (c.segmentWidth + d.segmentWidth);
            dist *= dist;
            for (int j = 1; j < len; ++j) {
                if ( (c.headX - d.pathX[j]) *
                        (c.headX - d.pathX[j]) +
                        (c.headY - d.pathY[j]) *
                        (c.headY - d.pathY[j]) <=
                        dist) {
                    if (c.aiState == 2)
                        c.aiState = 1;
                    if (d.aiState == 2)
                        d.aiState = 1;
                    // The snake with the equal or higher skin wins; a lower skin always bounces
                    // off.
                    if (c.skin >= d.skin) {
                        if (j == len - 1) {
                            playSound(eatSound,toScreenX(c.headX),soundGain(c));
                            spawnSparks((c.headX + d.pathX[j]) / 2.0, (
                                c.headY + d.pathY[j]) / 2.0);

                            --d.length;
                            c.addGrowth(1);
                            // A snake eaten down to zero length is replaced by null instead of
                            // being removed, so the indexes of the other entries stay put.
                            if (d.length <= 0) {
                                snakes.set(k, null);
                            }
                        } else {
                            c.dashTime = 0;
                            if (d.protectionTime > 0) {
                                playSound(bounceSound,toScreenX(c.headX),soundGain(c));
                                spawnExplosion( (c.headX + d.pathX[j]) / 2.0, (
                                        c.headY + d.pathY[j]) / 2.0, c.colorIndex,
                                        d.colorIndex);
                                c.addDamage(len - j - 1);
                                if (c == player)
                                    vibrateHit();
                                c.crashed = true;
                                applyDamage(idx);
                            } else {
                                playSound(crashSound,toScreenX(c.headX),soundGain(c));
                                // Equal skins split the other snake and bounce this one; a higher
                                // skin splits the other snake and keeps moving.
                                if (c.skin == d.skin) {
                                    spawnExplosion( (c.headX + d.pathX[j]) / 2.0, (
                                            c.headY + d.pathY[j]) / 2.0,
                                            c.colorIndex, d.colorIndex);
                                    if (snakes.size() < maxSnakes) {
                                        addSegment(d.split(j, roundType == 2,hasRandomSkin()));
                                    } else
                                        d.split(j, roundType == 2,hasRandomSkin());
                                    if (d == player)
                                        vibrateHit();
                                    c.addDamage(len - j - 1);
                                    c.crashed = true;
                                    applyDamage(idx);
                                } else {
                                    spawnExplosion( (c.headX + d.pathX[j]) / 2.0, (
                                            c.headY + d.pathY[j]) / 2.0,
                                            c.colorIndex, d.colorIndex);
                                    addSegment(d.split(j, roundType == 2,hasRandomSkin()));
                                    if (d == player)
                                        vibrateHit();
                                }
                            }
                        }
                    } else {
                        playSound(bounceSound,toScreenX(c.headX),soundGain(c));
                        c.dashTime = 0;
                        spawnExplosion( (c.headX + d.pathX[j]) / 2.0, (
                                c.headY + d.pathY[j]) / 2.0, c.colorIndex,
                                d.colorIndex);

                        // Hitting the tail point still gives a damage of 1, where len - j - 1 would
                        // give 0.
                        if (len - j - 1 == 0)
                            c.addDamage(1);
                        else
                            c.addDamage(len - j - 1);
                        if (c == player)
                            vibrateHit();
                        c.crashed = true;
                        applyDamage(idx);
                    }
                    // Only the first hit body point of each other snake is handled.
                    break;
                }
            }
            // head-to-head collision
            if ((c.headX - d.headX) * (c.headX - d.headX) +
                (c.headY - d.headY) * (c.headY - d.headY) <= dist) {
                c.dashTime = 0;
                d.dashTime = 0;
                if (c.aiState == 2)
                    c.aiState = 1;
                if (d.aiState == 2)
                    d.aiState = 1;
                if (c.skin >= d.skin) {
                    // Two one-segment heads destroy each other. k is removed before idx, and the
                    // method returns at once because c is gone.
                    if (d.length == 1 && c.length == 1) {
                        playSound(crashSound,toScreenX(c.headX),soundGain(c));
                        spawnSparks((c.headX + d.headX) / 2.0,
                                    (c.headY + d.headY) / 2.0);
                        if (c == player)
                            vibrateHit();
                        if (d == player)
                            vibrateHit();
                        removeSnake(k);
                        removeSnake(idx);
                        return;
                    } else {
                        if (d.length > 1) {
                            playSound(crashSound,toScreenX(c.headX),soundGain(c));

                            spawnExplosion( (c.headX + d.headX) / 2.0, (
                                    c.headY + d.headY) / 2.0, c.colorIndex,
                                    d.colorIndex);
                            // A skin 1 head beating skin 0 gains half the other's length while the
                            // loser receives 255.
                            if (c.skin == 1 && d.skin == 0) {
                                c.addDamage(d.length / 2);
                                d.addDamage(255);
                                if (c == player)
                                    vibrateHit();
                                if (d == player)
                                    vibrateHit();
                            } else if ( (c.skin == 0 && d.skin == 0) ||
                                       (c.skin == 1 && d.skin == 1)) {
                                c.addDamage(d.length);
                                d.addDamage(c.length);
                                if (c == player)
                                    vibrateHit();
                                if (d == player)
                                    vibrateHit();
                            }
                            c.crashed = true;
                            applyDamage(idx);
                            d.crashed = true;
                            applyDamage(k);
                        } else {
                            playSound(eatSound,toScreenX(c.headX),soundGain(c));

                            spawnSparks((c.headX + d.headX) / 2.0, (c.headY + d.headY) / 2.0);
                            if (d == player)
                                vibrateHit();
                            removeSnake(k);
                            c.addGrowth(1);
                        }
                    }
                } else {
                    playSound(bounceSound,toScreenX(c.headX),soundGain(c));
                    spawnExplosion( (c.headX + d.headX) / 2.0, (
                            c.headY + d.headY) / 2.0, c.colorIndex, d.colorIndex);
                    // The losing head receives 255 and the winner half the loser's length; both
                    // are marked crashed and moved.
                    c.addDamage(255);
                    c.crashed = true;
                    applyDamage(idx);
                    d.addDamage(c.length / 2);
                    d.crashed = true;
                    applyDamage(k);
                    if (d == player)
                        vibrateHit();
                    if (c == player)
                        vibrateHit();
                }
            }
        }
    }


    /**
     * Steers one computer snake for this frame by setting turn (turn direction and strength, -1 to
     * 1) and turnSteps, then turns heading by turnSpeed * turn * frameDelta. A null snake is
     * ignored. ownChar is the trail tile this snake leaves, so its own body just behind the head
     * is not counted as an obstacle.
     */
    private void steerSnake(Snake snake, char ownChar) {
        if (snake != null) {
            int passTile = 24;
            int maxScan = 10;
            // Extra probe steps for the straight-line target checks, from speed and turnSpeed.
            // Example: speed 8, turnSpeed 2 gives 8/2/40 + 8/4 - 2 = 0.1, truncated to 0. A
            // small turnSpeed makes the first term large, and turnSpeed of 0 divides by zero.
            int extraReach = (int) (snake.speed / snake.turnSpeed / 40.0 + snake.speed / 4.0 - 2.0);
            // Acts as a countdown: it drops by half of frameDelta each frame, and the decision
            // block below runs only when it goes below zero.
            snake.thinkTimer -= this.frameDelta / 2.0f;
            // Largest heading change possible this frame. It is used below to tell a full-rate
            // turn from a partial turn that lands exactly on the target angle.
            double turnRate = snake.turnSpeed * this.frameDelta;
            if (snake.thinkTimer < 0) {
                // Resets the countdown so the full decision block runs about every two units of
                // frameDelta. With more than 10 snakes the wait is twice as long, which spreads
                // out the cost of probing.
                snake.thinkTimer += 1;
                if (this.snakes.size() > 10) {
                    snake.thinkTimer += 1;
                }
                // Ambush window: only in roundType 1, only while (elapsedTime/8) mod 256 is below
                // ambushChance, and only against a long player at least twice this snake's length.
                // With ambushChance 0 it never happens.
                if (this.player != null && this.roundType == 1 && (int) (this.elapsedTime / 8.0) % 256 < this.ambushChance && snake.length * 2 < this.player.length && this.player.length >= this.minPlayerLength) {
                    if (this.player.protectionTime <= 0) {
                        // While the player is not wiggling, passTile is set to 64 ('@'), so the
                        // obstacle scan below ignores tiles with that value and keeps going
                        // through them.
                        passTile = 64;
                    }
                }
                // Dash only when nothing blocks the way ahead
                if (snake.dashTime <= 0 && snake.dashes > 0 && snake.flightTime <= 0 && snake.damage <= 0) {
                    // Int flag used as a boolean. Three rays at heading and plus or minus 1/7 rad,
                    // probed every 20 units out to 380, must be clear. The snake's own trail
                    // counts as clear only within the first 3 steps.
                    int canDash = 1;
                    if (snake.flightTime <= 0) {
                        // Only reached when flightTime <= 0, which the outer condition already
                        // requires, so this test is always true here.
                        for (int sideIdx = -1; sideIdx <= 1; sideIdx++) {
                            double probeAngle = snake.heading + 1.0 * sideIdx / 7;
                            for (int probeStep = 1; probeStep < 20; probeStep++) {
                                char tile = this.trailAt(snake.headX + Math.cos(probeAngle) * 20.0 * probeStep, snake.headY + Math.sin(probeAngle) * 20.0 * probeStep - snake.halfSegment);
                                if (tile > '?' && (tile != ownChar || probeStep > 3)) {
                                    canDash = 0;
                                    break;
                                }
                            }
                        }
                    }
                    if (canDash != 0) {
                        playSound(this.dashSound, toScreenX(snake.pathX[snake.length - 1]), this.defaultGain);
                        // Uses one of the snake's dash charges. The outer condition dashes
                        // > 0 keeps the count from going negative.
                        snake.dashTime += this.dashDuration;
                        snake.dashes--;
                    }
                }
                // Squared search radius for blocks. Example: aggression 10 gives (20 + 550)^2 =
                // 324900, a radius of 570. Each closer match shrinks it, so after the loop it
                // holds the distance to the chosen block.
                double dist2 = ((this.aggression * 2) + 550) * ((this.aggression * 2) + 550);
                // Snakes shorter than 11 leave the wide-turn state (aiState 2) at once.
                if (snake.aiState == 2 && snake.length < 11) {
                    snake.aiState = 1;
                }
                if (snake.aiState == 2) {
                    // While in the wide-turn state the turn set earlier is held until turnSteps
                    // runs out, and no new target or obstacle decision is made.
                    if (snake.turnSteps <= 0) {
                        snake.aiState = 1;
                        snake.turn = 0;
                    } else {
                        snake.turnSteps--;
                    }
                } else {
                    if (snake.turnSteps <= 0) {
                        snake.turn = 0;
                    } else {
                        snake.turnSteps--;
                    }
                    int nearestFood = -1;
                    for (int blockIdx = 0; blockIdx < this.blockCount; blockIdx++) {
                        // Skips blocks whose owner id equals this snake's colorIndex, so a snake
                        // never heads for its own blocks.
                        if (snake.colorIndex != this.blockOwnerIds[blockIdx] && distanceSquared(this.blockX[blockIdx], this.blockY[blockIdx], snake.headX, snake.headY) < dist2) {
                            dist2 = distanceSquared(this.blockX[blockIdx], this.blockY[blockIdx], snake.headX, snake.headY);
                            nearestFood = blockIdx;
                        }
                    }
                    if (nearestFood >= 0) {
                        int blockClear = 1;
                        double targetAngle = Math.atan2(this.blockY[nearestFood] - snake.headY, this.blockX[nearestFood] - snake.headX);
                        double targetDist = Math.sqrt(dist2);
                        if (snake.flightTime <= 0) {
                            // Path check: samples points about every 15 units on the straight line
                            // to the block, going up to 2 + extraReach steps past it. A block under
                            // 15 units away counts as one step.
                            int steps = Math.max(1, (int) (targetDist / 15.0d));
                            int maxStep = steps + 2 + extraReach;
                            for (int stepIdx = 1; stepIdx < maxStep; stepIdx++) {
                                char tile = this.trailAt((snake.headX * (steps - stepIdx) + this.blockX[nearestFood] * stepIdx) / steps, (snake.headY * (steps - stepIdx) + this.blockY[nearestFood] * stepIdx) / steps);
                                if (tile > '?' && (tile != ownChar || stepIdx > 4)) {
                                    blockClear = 0;
                                    break;
                                }
                            }
                        }
                        if (blockClear != 0) {
                            // Puts the target angle within pi of heading, so the snake turns the
                            // short way. Example: heading 3.0 and target -3.0 gives a target of
                            // 3.28.
                            if (Math.abs(snake.heading - targetAngle) > 3.141592653589793d) {
                                if (targetAngle > snake.heading) {
                                    targetAngle -= 6.283185307179586d;
                                } else {
                                    targetAngle += 6.283185307179586d;
                                }
                            }
                            // Steers toward the target only when it is nearly ahead (within 1 rad)
                            // or more than 50 away. This keeps the snake from circling something
                            // close at its side.
                            if (Math.abs(snake.heading - targetAngle) < 1.0d || targetDist > 50.0d) {
                                if (targetDist < 200.0d) {
                                    maxScan = 2;
                                } else {
                                    maxScan = 10;
                                }
                                if (snake.heading > targetAngle + turnRate) {
                                    snake.turn = -1;
                                    snake.turnSteps = 1;
                                } else if (snake.heading < targetAngle - turnRate) {
                                    snake.turn = 1;
                                    snake.turnSteps = 1;
                                } else {
                                    if (snake.heading > targetAngle) {
                                        // Partial turn: the ratio is at most 1 in size, so this
                                        // frame's turn stops on the target angle. Its sign comes
                                        // from the difference, so check it before changing the
                                        // formula.
                                        snake.turn = (float) ((targetAngle - snake.heading) / turnRate);
                                        snake.turnSteps = 1;
                                    } else {
                                        if (snake.heading < targetAngle) {
                                            snake.turn = (float) ((targetAngle - snake.heading) / turnRate);
                                            snake.turnSteps = 1;
                                        } else {
                                            snake.turn = 0;
                                        }
                                    }
                                }
                                // Halving the squared distance means a berry must be within about
                                // 0.71 of the block's distance to win over the block.
                                dist2 /= 2.0d;
                            }
                        }
                    }
                    // Caps the berry search radius at aggression*2 + 400. Example: aggression 10
                    // gives 420.
                    if (dist2 > ((this.aggression * 2) + 400) * ((this.aggression * 2) + 400)) {
                        dist2 = ((this.aggression * 2) + 400) * ((this.aggression * 2) + 400);
                    }
                    if (snake.flightTime > 0) {
                        // Flying snakes (flightTime > 0) search for berries with no real distance
                        // limit (2^30 squared, about 32768 units).
                        dist2 = 1.073741824E9;
                    }
                    int nearestBerry = -1;
                    for (int berryIdx = 0; berryIdx < this.berryCount; berryIdx++) {
                        // targetTaken berries are skipped. A flying snake marks its chosen berry
                        // as taken below, so later snakes pick other berries.
                        if (!this.targetTaken[berryIdx] && distanceSquared(this.berryXs[berryIdx], this.berryYs[berryIdx], snake.headX, snake.headY) < dist2) {
                            dist2 = distanceSquared(this.berryXs[berryIdx], this.berryYs[berryIdx], snake.headX, snake.headY);
                            nearestBerry = berryIdx;
                        }
                    }
                    if (nearestBerry >= 0) {
                        int berryClear = 1;
                        double targetAngle = Math.atan2(this.berryYs[nearestBerry] - snake.headY, this.berryXs[nearestBerry] - snake.headX);
                        double targetDist = Math.sqrt(dist2);
                        if (snake.flightTime <= 0) {
                            int steps = Math.max(1, (int) (targetDist / 15.0d));
                            // Same line-of-travel check as for blocks, with one more step past the
                            // target.
                            int maxStep = steps + 3 + extraReach;
                            for (int stepIdx = 1; stepIdx < maxStep; stepIdx++) {
                                char tile = this.trailAt((snake.headX * (steps - stepIdx) + this.berryXs[nearestBerry] * stepIdx) / steps, (snake.headY * (steps - stepIdx) + this.berryYs[nearestBerry] * stepIdx) / steps);
                                if (tile > '?' && (tile != ownChar || stepIdx > 4)) {
                                    berryClear = 0;
                                    break;
                                }
                            }
                        } else {
                            this.targetTaken[nearestBerry] = true;
                        }
                        if (berryClear != 0) {
                            // Uses >= where the block branch uses >. The two differ only when the
                            // gap is exactly pi.
                            if (Math.abs(snake.heading - targetAngle) >= 3.141592653589793d) {
                                if (targetAngle > snake.heading) {
                                    targetAngle -= 6.283185307179586d;
                                } else {
                                    targetAngle += 6.283185307179586d;
                                }
                            }
                            if (Math.abs(snake.heading - targetAngle) < 1.0d || targetDist > 50.0d) {
                                if (targetDist < 200.0d) {
                                    maxScan = 2;
                                }
                                if (snake.heading > targetAngle + turnRate) {
                                    snake.turn = -1;
                                    snake.turnSteps = 1;
                                } else if (snake.heading < targetAngle - turnRate) {
                                    snake.turn = 1;
                                    snake.turnSteps = 1;
                                } else {
                                    if (snake.heading > targetAngle) {
                                        snake.turn = (float) ((targetAngle - snake.heading) / turnRate);
                                        snake.turnSteps = 1;
                                    } else {
                                        if (snake.heading < targetAngle) {
                                            snake.turn = (float) ((targetAngle - snake.heading) / turnRate);
                                            snake.turnSteps = 1;
                                        } else {
                                            snake.turn = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A flying snake may fire at whatever lies ahead
                    if (snake.flightTime > 0.0d && snake.reloadTime <= 0) {
                        // Fires with a chance of about (attackChance + 6) in 256 per decision.
                        if (snake.damage <= 0 && ((int) (Math.random() * 256.0d)) <= this.attackChance + 5) {
                            int holdFire = 1;
                            for (int sideIdx = -1; sideIdx <= 1; sideIdx++) {
                                double angle = snake.heading + 1.0 * sideIdx / 7;
                                int probe = 1;
                                while (true) {
                                    if (probe >= 20) {
                                        break;
                                    }
                                    char tile = this.trailAt(snake.headX + Math.cos(angle) * 20.0 * probe, snake.headY + Math.sin(angle) * 20.0 * probe - snake.halfSegment);
                                    // Passes over empty tiles (<= '?'), its own trail and tiles >=
                                    // 0x80. It stops at the first other tile.
                                    if (tile <= '?' || tile == ownChar || tile >= '\u0080') {
                                        probe++;
                                    } else {
                                        // Targets closer than 5 steps (100 units) are never fired
                                        // at. At range, '@' always causes a shot, and other tiles
                                        // cause one with a chance of about (256 -
                                        // attackChance)/256.
                                        if (probe >= 5) {
                                            double random = Math.random();
                                            if (tile == '@' || ((int) (random * 256.0d)) >= this.attackChance) {
                                                holdFire = 0;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            // holdFire 0 means a shot is wanted, so it fires.
                            if (holdFire == 0) {
                                int slot = 0;
                                while (true) {
                                    // Shot pool of maxProjectiles slots. A slot is free when shotY
                                    // holds below -1000. If every slot is busy, the shot is
                                    // dropped.
                                    if (slot >= this.maxProjectiles) {
                                        break;
                                    }
                                    if (this.shotY[slot] < -1000.0f) {
                                        // Shot speed is the snake's speed + 6 along its
                                        // heading. shotY holds the shot's Y while it is alive.
                                        this.shotVX[slot] = (float) (Math.cos(snake.heading) * (snake.speed + 6.0d));
                                        this.shotVY[slot] = (float) (Math.sin(snake.heading) * (snake.speed + 6.0d));
                                        if (snake.skin == 1) {
                                            // Skin 1 spawns the shot 28 units ahead of the head,
                                            // other skins 21 units ahead.
                                            this.shotX[slot] = (float) (snake.headX + (Math.cos(snake.heading) * 28.0d));
                                            this.shotY[slot] = (float) (snake.headY + (Math.sin(snake.heading) * 28.0d));
                                        } else {
                                            this.shotX[slot] = (float) (snake.headX + (Math.cos(snake.heading) * 21.0d));
                                            this.shotY[slot] = (float) (snake.headY + (Math.sin(snake.heading) * 21.0d));
                                        }
                                        snake.reloadTime = Snake.reloadDelay;
                                        playSound(this.fireSound0, toScreenX(this.shotX[slot]), this.defaultGain);
                                        break;
                                    } else {
                                        slot++;
                                    }
                                }
                            }
                        }
                    }
                    // Obstacle avoidance
                    if (snake.flightTime <= this.dangerLength + (1.0f * snake.length * snake.stepLength) / snake.speed) {
                        int dangerFlag = 0;
                        int minRun = 255;
                        int tries = 0;
                        // Runs once: tries goes from 0 to 1.
                        while (tries <= 0) {
                            double scanAngle = snake.heading;
                            int reach = 1;
                            while (true) {
                                if (reach >= maxScan) {
                                    // 255 means no obstacle was found within maxScan steps.
                                    // maxScan becomes 2 when a target lies within 200, so a snake
                                    // chasing something near looks only 20 units ahead.
                                    reach = 255;
                                    break;
                                }
                                char tile = this.trailAt(snake.headX + Math.cos(scanAngle) * 20.0 * reach, snake.headY + Math.sin(scanAngle) * 20.0 * reach - snake.halfSegment);
                                // Each step checks four points half a segment above, below, left
                                // and right of the ray, so the whole body width is covered.
                                // passTile is ignored only during an ambush.
                                if (tile > '?' && (tile != ownChar || reach > 3) && tile != passTile) {
                                    // A hit beyond boundary within 4 steps sets dangerFlag. This
                                    // allows a second sector pass that looks only at tiles above
                                    // boundary.
                                    if (tile > this.boundary && reach <= 4) {
                                        dangerFlag = 1;
                                    }
                                    break;
                                } else {
                                    char tile2 = this.trailAt(snake.headX + Math.cos(scanAngle) * 20.0 * reach, snake.headY + Math.sin(scanAngle) * 20.0 * reach + snake.halfSegment);
                                    if (tile2 > '?' && (tile2 != ownChar || reach > 3) && tile2 != passTile) {
                                        if (tile2 > this.boundary && reach <= 4) {
                                            dangerFlag = 1;
                                        }
                                        break;
                                    } else {
                                        char tile3 = this.trailAt(snake.headX + Math.cos(scanAngle) * 20.0 * reach - snake.halfSegment, snake.headY + Math.sin(scanAngle) * 20.0 * reach);
                                        if (tile3 > '?' && (tile3 != ownChar || reach > 3) && tile3 != passTile) {
                                            if (tile3 > this.boundary && reach <= 4) {
                                                dangerFlag = 1;
                                            }
                                            break;
                                        } else {
                                            char tile4 = this.trailAt(snake.headX + Math.cos(scanAngle) * 20.0 * reach + snake.halfSegment, snake.headY + Math.sin(scanAngle) * 20.0 * reach);
                                            if (tile4 > '?' && (tile4 != ownChar || reach > 3) && tile4 != passTile) {
                                                if (tile4 > this.boundary && reach <= 4) {
                                                    dangerFlag = 1;
                                                }
                                                break;
                                            } else {
                                                reach++;
                                            }
                                        }
                                    }
                                }
                            }
                            if (minRun > reach) {
                                minRun = reach;
                            }
                            tries++;
                        }
                        if (this.player != null && this.roundType == 2 && this.player.length > 4) {
                            // In roundType 2, once the player is longer than 4, the second pass is
                            // turned off.
                            dangerFlag = 0;
                        }
                        if (minRun <= maxScan) {
                            // Pass 0 counts any non-own tile as blocking. Pass 1, only when
                            // dangerFlag is set, counts only tiles above boundary, so it can find
                            // a way through lower tiles.
                            for (int pass = 0; pass <= dangerFlag; pass++) {
                                int sectorL1 = 255;
                                int sectorL2 = 255;
                                int sectorL3 = 255;
                                int sectorL4 = 255;
                                int sectorR1 = 255;
                                int sectorR2 = 255;
                                int sectorR3 = 255;
                                int sectorR4 = 255;
                                // Fans rays 1/7 rad apart out to plus or minus 2 rad, leaving out
                                // the three center rays. The minimum reach is recorded in four
                                // sectors per side: offsets 2-4, 5-7, 8-11 and 12-14.
                                for (int sideOffset = -14; sideOffset <= 14; sideOffset++) {
                                    if (sideOffset < -1 || sideOffset > 1) {
                                        double probeAngle = snake.heading + 1.0 * sideOffset / 7;
                                        int probeReach = 1;
                                        while (true) {
                                            if (probeReach >= maxScan) {
                                                probeReach = 255;
                                                break;
                                            }
                                            char tile = this.trailAt(snake.headX + Math.cos(probeAngle) * 20.0 * probeReach, snake.headY + Math.sin(probeAngle) * 20.0 * probeReach);
                                            if (pass == 0) {
                                                if (tile > '?' && (tile != ownChar || probeReach > 3)) {
                                                    break;
                                                }
                                            } else {
                                                if (tile > this.boundary) {
                                                    break;
                                                }
                                            }
                                            probeReach++;
                                        }
                                        if (sideOffset >= -4 && sideOffset < -1 && sectorL1 > probeReach) {
                                            sectorL1 = probeReach;
                                        }
                                        if (sideOffset >= -7 && sideOffset < -4 && sectorL2 > probeReach) {
                                            sectorL2 = probeReach;
                                        }
                                        if (sideOffset >= -11 && sideOffset < -7 && sectorL3 > probeReach) {
                                            sectorL3 = probeReach;
                                        }
                                        if (sideOffset < -11 && sectorL4 > probeReach) {
                                            sectorL4 = probeReach;
                                        }
                                        if (sideOffset > 1 && sideOffset <= 4 && sectorR1 > probeReach) {
                                            sectorR1 = probeReach;
                                        }
                                        if (sideOffset > 4 && sideOffset <= 7 && sectorR2 > probeReach) {
                                            sectorR2 = probeReach;
                                        }
                                        if (sideOffset > 7 && sideOffset <= 11 && sectorR3 > probeReach) {
                                            sectorR3 = probeReach;
                                        }
                                        if (sideOffset > 11 && sectorR4 > probeReach) {
                                            sectorR4 = probeReach;
                                        }
                                    }
                                }
                                if (minRun < maxScan) {
                                    // If every sector is blocked within 3 steps there is no way
                                    // out, so the snake keeps straight.
                                    if (sectorL1 < 3 && sectorR1 < 3 && sectorL2 < 3 && sectorR2 < 3 && sectorL3 < 3 && sectorR3 < 3 && sectorL4 < 3 && sectorR4 < 3) {
                                        snake.turn = 0;
                                    } else {
                                        // Picks the nearest sector, from the center outward, that
                                        // is more than 2 steps clearer than the way ahead and than
                                        // its mirror sector. Wider sectors turn harder and hold
                                        // the turn for more steps.
                                        if (sectorL1 > minRun + 2 && sectorL1 > sectorR1 + 2) {
                                            snake.turn = -0.5f;
                                            snake.turnSteps = 1;
                                        } else {
                                            if (sectorR1 > minRun + 2 && sectorR1 > sectorL1 + 2) {
                                                snake.turn = 0.5f;
                                                snake.turnSteps = 1;
                                            } else {
                                                if (sectorL2 > minRun + 2 && sectorL2 > sectorR2 + 2) {
                                                    snake.turn = -1;
                                                    snake.turnSteps = 2;
                                                } else {
                                                    if (sectorR2 > minRun + 2 && sectorR2 > sectorL2 + 2) {
                                                        snake.turn = 1;
                                                        snake.turnSteps = 2;
                                                    } else {
                                                        if (sectorL3 > minRun + 2 && sectorL3 > sectorR3 + 2) {
                                                            snake.turn = -1;
                                                            snake.turnSteps = 3;
                                                        } else {
                                                            if (sectorR3 > minRun + 2 && sectorR3 > sectorL3 + 2) {
                                                                snake.turn = 1;
                                                                snake.turnSteps = 3;
                                                            } else {
                                                                if (sectorL4 > minRun + 2 && sectorL4 > sectorR4 + 2) {
                                                                    snake.turn = -1;
                                                                    snake.turnSteps = 4;
                                                                } else {
                                                                    if (sectorR4 > minRun + 2 && sectorR4 > sectorL4 + 2) {
                                                                        snake.turn = 1;
                                                                        snake.turnSteps = 4;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Occasionally start a wide turn when there is room on one side
                                if (this.roundType == 2 && wideTurnChance > Math.random() * 1024.0d && snake.aiState == 1 && snake.colorIndex > 0 && snake.length > 10 && snake.length < 21) {
                                    int farLeft = 255;
                                    int farRight = 255;
                                    // Looks further to the side, at offsets 15 to 18 (about plus
                                    // or minus 2.1 to 2.6 rad).
                                    for (int farOffset = -18; farOffset <= 18; farOffset++) {
                                        if (farOffset < -14 || farOffset > 14) {
                                            double angle = snake.heading + 1.0 * farOffset / 7;
                                            int probe = 1;
                                            while (true) {
                                                if (probe >= maxScan) {
                                                    probe = 255;
                                                    break;
                                                }
                                                char tile = this.trailAt(snake.headX + Math.cos(angle) * 20.0 * probe, snake.headY + Math.sin(angle) * 20.0 * probe);
                                                if (pass == 0) {
                                                    if (tile > '?' && (tile != ownChar || probe > 3)) {
                                                        break;
                                                    }
                                                } else {
                                                    if (tile > this.boundary) {
                                                        break;
                                                    }
                                                }
                                                probe++;
                                            }
                                            if (farOffset < 0 && farLeft > probe) {
                                                farLeft = probe;
                                            }
                                            if (farOffset > 0 && farRight > probe) {
                                                farRight = probe;
                                            }
                                        }
                                    }
                                    // Longer snakes need more open room and make gentler turns.
                                    // Both sides may match, and if they do, the right turn
                                    // overrides the left.
                                    if (snake.length > 17) {
                                        if (farLeft > 9 && sectorL4 > 9 && sectorL3 > 9 && sectorL2 > 7 && sectorL1 > 6) {
                                            snake.turn = -0.55f;
                                            snake.aiState = 2;
                                        }
                                        if (farRight > 9 && sectorR4 > 9 && sectorR3 > 9 && sectorR2 > 7 && sectorR1 > 6) {
                                            snake.turn = 0.55f;
                                            snake.aiState = 2;
                                        }
                                    } else {
                                        if (snake.length > 14) {
                                            if (farLeft > 8 && sectorL4 > 8 && sectorL3 > 8 && sectorL2 > 6 && sectorL1 > 5) {
                                                snake.turn = -0.72f;
                                                snake.aiState = 2;
                                            }
                                            if (farRight > 8 && sectorR4 > 8 && sectorR3 > 8 && sectorR2 > 6 && sectorR1 > 5) {
                                                snake.turn = 0.72f;
                                                snake.aiState = 2;
                                            }
                                        } else {
                                            if (farLeft > 8 && sectorL4 > 6 && sectorL3 > 6 && sectorL2 > 5 && sectorL1 > 4) {
                                                snake.turn = -1;
                                                snake.aiState = 2;
                                            }
                                            if (farRight > 8 && sectorR4 > 6 && sectorR3 > 6 && sectorR2 > 5 && sectorR1 > 4) {
                                                snake.turn = 1;
                                                snake.aiState = 2;
                                            }
                                        }
                                    }
                                    if (snake.aiState == 2) {
                                        // Holds the wide turn for 100 decisions unless turnSteps
                                        // runs out or length drops below 11 first.
                                        snake.turnSteps = 100;
                                    }
                                }
                                // The second pass runs only if the first pass chose no turn and
                                // dangerFlag is 1.
                                if (snake.turn != 0 || dangerFlag != 1) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Keeps the heading from before this frame's turn.
            snake.targetHeading = snake.heading;
            snake.heading += snake.turnSpeed * snake.turn * this.frameDelta;
        }
    }


    /**
     * Shows the message for frameRate units of the message timer, one second of frames at 60.
     */
    private void showMessage(String message) {
        this.message = message;
        this.messageTimer = this.frameRate;
    }


    /**
     * True when the world point, shifted by the camera, is on screen or within radius pixels of
     * its edge.
     */
    private boolean isInView(double worldX, double worldY, int radius) {
        return this.cameraX + worldX >= -radius && worldX + this.cameraX < screenWidth + radius && worldY + this.cameraY >= -radius && worldY + this.cameraY < this.screenHeight + radius;
    }


    /**
     * Spawns 7 effect particles, but only when the point is within 7 pixels of the visible area,
     * so off-screen events cost nothing.
     */
    private void spawnParticles(double worldX, double worldY) {
        if (isInView(worldX, worldY, 7)) {
            for (int particleIdx = 0; particleIdx < 7; particleIdx++) {
                this.effects.spawn(worldX, worldY, 3);
            }
        }
    }


    private void loadLevel(int id, int mode) {

        int width;
        int height;
        int count;
        int b;
        int x;
        int y;
        int k;

        canContinue = true;
        shownHints = 0;

        // Clear map
        for (x = 0; x < 120; x++) {
            for (y = 0; y < 120; y++) {
                collisionGrid[x][y] = '\u00ff';
                mapGridCopy[x][y] = '\u00ff';
            }
        }

        try (InputStream file = getAssets().open(id + ".lvl")) {

            // size of field
            width = file.read() + 1;
            height = file.read() + 1;
            mapWidth = width;
            mapHeight = height;

            // shapes of the field
            count = file.read();
            for (k = 0; k < count; k++) {
                b = file.read();
                int shapeY = file.read();
                int shapeWidth = file.read();
                x = file.read();
                y = file.read();
                int shapeMode = file.read();
                fillRotatedRect(b, shapeY, shapeWidth, x, y, shapeMode, wallMarker);
            }

            spawnPointCount = (char) file.read();
            for (b = 0; b < spawnPointCount; b++) {
                spawnCellX[b] = (char) file.read();
                spawnCellY[b] = (char) file.read();
            }

            blockCount = (char) file.read();
            for (b = 0; b < blockCount; b++) {
                x = file.read();
                y = file.read();
                blockX[b] = x * tileWidth - y * halfCellWidth + halfCellWidth;
                blockY[b] = y * cellHeight + halfCellHeight;
                blockOwnerIds[b] = 255;
            }

            enemyCount = file.read();
            teamCount = file.read();
            playerSize = file.read();
            playerTurnSpeed = (float) file.read() / 100;
            playerSpeed = (float) file.read() / 10;
            enemySize = file.read();
            enemyTurnSpeed = (float) file.read() / 100;
            enemySpeed = (float) file.read() / 10;
            berryCount = file.read();
            neutralCount = file.read();
            neutralSize = file.read();
            neutralTurnSpeed = (float) file.read() / 100;
            neutralSpeed = (float) file.read() / 10;

            x = file.read();
            if (mode == 1) {
                ambushChance = x;
            } else if (mode == 2) {
                wideTurnChance = x;
            }
            aggression = x;
            attackChance = x;
            growTarget = file.read();

            berryPattern = file.read();

            dominationTarget = file.read() * 10;

            backgroundId = (char) file.read();
            wallStyle = (char) file.read();

            // ground tiles
            groundTiles[0] = (char) file.read();
            groundTiles[1] = (char) file.read();
            groundTiles[2] = (char) file.read();

        } catch (IOException exception) {
            return;
        }

        if (mode == 2) {
            berryPattern = 0;
            enemyCount = enemyCount + neutralCount * 2;
            if (enemyCount > 4) {
                if (teamCount > 2) {
                    enemyCount++;
                }
            }
            if (teamCount == 1) {
                teamCount = 2;
                enemyCount = enemyCount + 3;
            }
            neutralCount = 0;

            for (b = 0; b < teamCount; b++) {
                teamScores[b] = 0;
            }
            if (berryCount > 16) {
                berryCount = 4;
            }
        } else {
            teamCount = 0;
            blockCount = 0;
        }

        // outline
        for (b = 0; b < spawnPointCount; b++) {
            collisionGrid[spawnCellX[b]][spawnCellY[b]] = '\u000b';
        }

        // сформировать мохнатую траву
        for (x = 0; x < 120; x++) {
            for (y = 0; y < 120; y++) {
                if (collisionGrid[x][y] == '\0') {
                    if (Math.random() < 0.3) {
                        collisionGrid[x][y] = groundTiles[(int) (Math.random() * 3)];
                    } else {
                        collisionGrid[x][y] = groundTiles[(x + y) % 3];
                    }
                } else if (collisionGrid[x][y] == wallMarker) {
                    collisionGrid[x][y] = (char) (wallMarker + wallStyle);
                }
            }
        }

        // сформировать копию карты
        for (y = 0; y < mapHeight; y++) {
            for (x = 0; x < mapWidth; x++) {
                mapGridCopy[x][y] = collisionGrid[x][y];
            }
        }

        for (b = 0; b < berryCount; b++) {
            placeFood(b);
        }

        // create objects
        snakes = null;
        snakes = new ArrayList<Snake>();
        player = null;
        snakes.add(player);

        pendingEnemies = enemyCount;
        pendingNeutrals = neutralCount;
        isPlacingPlayer = true;
        for (b = 0; b < sparkCount; b++) {
            sparkY[b] = 100;
        }

        // distinct random colors for the other teams
        teamColors[0] = playerColor;
        b = 1;
        while (b < teamCount) {
            do {
                x = (int) (Math.random() * 7);
                for (y = 0; y < b; y++) {
                    if (teamColors[y] == x) {
                        x = -1;
                    }
                }
            } while (x < 0);
            teamColors[b] = x;
            b++;
        }

        for (b = 0; b < pendingEnemies; b++) {
            if (mode == 2) {
                enemyColors[b] = (char) teamColors[b % (teamCount - 1) + 1];
            } else {
                do {
                    x = (int) (Math.random() * 7);
                } while (x == playerColor);
                enemyColors[b] = (char) x;
            }
        }

        bonusCount = defaultMaxLength;
        roundDecided = false;
        roundOver = false;
        roundLost = false;
        roundWon = false;

        loadBackground(backgroundId);

        cameraLockIndex = -1;
        bonusTimer = bonusCount;

        for (b = 0; b < maxProjectiles; b++) {
            shotY[b] = -1024;
        }

        levelMusic = ((id * 3 + mode % 3 + 1) % 4) + 1;
        if (musicEnabled) {
            playMusic(levelMusic);
        }
    }


    private void startSession(Context context) {
        detectLanguage(context);
    }


    private void addSegment(Snake snake) {
        if (snakes.size() < maxSnakes) {
            snakes.add(snake);
        }
    }


    private void markSnake(Snake snake, char id) {
        int width;
        int height;
        int b;
        if (snake == null || (snake.length == 1 && snake.pendingGrowth == 0) || snake.flightTime > dangerLength) {
            return;
        }

        // tiles around each body segment; values below 12 are free cells
        int offset = 2 - snake.skin;
        for (b = 1; b < snake.length - offset; b++) {
            height = (snake.segY[b] + snake.segmentWidth) / cellHeight;
            width = (snake.segX[b] + height * halfCellWidth) / tileWidth;
            if (width >= 0 && height >= 0 && width < mapWidth && height < mapHeight) {
                if (mapGridCopy[width][height] < 12) {
                    mapGridCopy[width][height] = id;
                }
            }

            height = (snake.segY[b] - snake.segmentWidth) / cellHeight;
            width = (snake.segX[b] + height * halfCellWidth) / tileWidth;
            if (width >= 0 && height >= 0 && width < mapWidth && height < mapHeight) {
                if (mapGridCopy[width][height] < 12) {
                    mapGridCopy[width][height] = id;
                }
            }


            height = snake.segY[b] / cellHeight;
            width = (snake.segX[b] + snake.segmentWidth + height * halfCellWidth) / tileWidth;
            if (width >= 0 && height >= 0 && width < mapWidth && height < mapHeight) {
                if (mapGridCopy[width][height] < 12) {
                    mapGridCopy[width][height] = id;
                }
            }

            height = snake.segY[b] / cellHeight;
            width = (snake.segX[b] - snake.segmentWidth + height * halfCellWidth) / tileWidth;
            if (width >= 0 && height >= 0 && width < mapWidth && height < mapHeight) {
                if (mapGridCopy[width][height] < 12) {
                    mapGridCopy[width][height] = id;
                }
            }
        }
    }


    private boolean inBounds(double x, double y, int border) {
        if (x < -border || x >= screenWidth + border) {
            return false;
        }
        if (y < -border || y >= screenHeight + border) {
            return false;
        }
        return true;
    }


    private void spawnSparks2(double x, double y) {
        if (isInView(x, y, 7)) {
            effects.spawn(x, y, 3);
        }
    }


    private void setupLayout(int layout) {
        controlHeight = baseControlHeight;
        if (screenHeight > 500) {
            controlHeight = controlHeight + 20;
        }
        switch (layout) {
            case 0:
                leftButtonX = halfControlWidth + 1;
                actionButtonX = screenWidth - 1 - controlWidth - halfControlWidth;
                rightButtonX = screenWidth - 1 - halfControlWidth;
                break;

            case 2:
                leftButtonX = halfControlWidth + 1;
                rightButtonX = controlWidth + 1 + halfControlWidth;
                actionButtonX = screenWidth - 1 - halfControlWidth;
                break;

            case 3:
                actionButtonX = halfControlWidth + 1;
                joystickCenterX = screenWidth - 100;
                joystickCenterY = screenHeight - 80;
                joystickRadius = 100;
                joystickAngle = 0;
                break;

            case 4:
                actionButtonX = screenWidth - 1 - halfControlWidth;
                joystickCenterX = 100;
                joystickCenterY = screenHeight - 80;
                joystickRadius = 100;
                joystickAngle = 0;
                break;

            default:
                actionButtonX = halfControlWidth + 1;
                leftButtonX = screenWidth - 1 - controlWidth - halfControlWidth;
                rightButtonX = screenWidth - 1 - halfControlWidth;
                break;
        }

        actionButtonY = screenHeight - (controlHeight / 2);
        leftButtonY = actionButtonY;
        rightButtonY = actionButtonY;
    }


    private void markLookAhead(Snake snake, char type) {
        if (snake != null) {
            if (snake.length == 1 && snake.pendingGrowth == 0) {
                return;
            }
            int lx;
            int ly;
            int count = (int) (snake.speed / 2.0) + 5;
            for (int b = 0; b < count; b++) {
                ly = (int) (snake.headY + Math.sin(snake.heading) * 20.0 * b) / cellHeight;
                lx = ((int) (snake.headX + Math.cos(snake.heading) * 20.0 * b) + ly * halfCellWidth) / tileWidth;
                if (lx >= 0 && ly >= 0 && lx < mapWidth && ly < mapHeight) {
                    if (mapGridCopy[lx][ly] < 12 || b < 3) {
                        mapGridCopy[lx][ly] = type;
                    }
                }
            }
        }
    }


    private char tileAt(double x, double y) {
        int lx;
        int ly;
        ly = (int) y / cellHeight;
        lx = ((int) x + ly * halfCellWidth) / tileWidth;
        if (lx >= 0 && ly >= 0 && lx < mapWidth && ly < mapHeight) {
            return collisionGrid[lx][ly];
        }
        return '\u00ff';
    }


    private void selectMusic(int musicIndex) {
        if (musicEnabled) {
            playMusic(musicIndex);
        }
        if (!musicEnabled && music != null) {
            music.release();
            musicStarted = false;
            musicId = -1;
        }
    }


    private char trailAt(double x, double y) {
        int lx;
        int ly;
        ly = (int) y / cellHeight;
        lx = ((int) x + ly * halfCellWidth) / tileWidth;
        if (lx >= 0 && ly >= 0 && lx < mapWidth && ly < mapHeight) {
            return mapGridCopy[lx][ly];
        }
        return '\u00ff';
    }


    private void applyDamage(int index) {
        Snake snake = snakes.get(index);
        if (snake == null) {
            return;
        }
        boolean speedStep = true;
        if (frameDelta <= lowDifficulty) {
            speedStep = (frameCounter % 3 == 0);
        } else if (frameDelta <= highDifficulty) {
            speedStep = (frameCounter % 2 == 0);
        }

        if (snake.damage > 0) {
            if (speedStep || snake.crashed) {
                snake.crashed = false;
                snake.damage--;

                if (snake == player) {
                    vibrate(50);
                }

                if (snake.length <= 1) {
                    removeSnake(index);
                } else {
                    snake.heading = Math.atan2(snake.headY - snake.pathY[1], snake.headX - snake.pathX[1]);
                    snake.shrink(1);
                    if (snake.length <= 0) {
                        removeSnake(index);
                    }
                }
            }
        }
    }


    private void removeSnake(int index) {
        int searchIndex;
        if (snakes.get(index) == null) return;
        if (roundType == 2) {
            searchIndex = -1;
            for (int i = 0; i < snakes.size(); i++) {
                if (snakes.get(i) != null && index != i && snakes.get(i).colorIndex == snakes.get(index).colorIndex) {
                    searchIndex = i;
                    break;
                }
            }

            if (index == 0) {
                if (searchIndex >= 0) {
                    // the player takes over a snake of the same color
                    gameEnded = false;
                    snakes.set(0, snakes.get(searchIndex));
                    snakes.set(searchIndex, null);
                    player = snakes.get(0);
                    return;
                }

                isPlacingPlayer = true;
                searchIndex = indexOfSlot(playerColor);
                teamScores[searchIndex] = teamScores[searchIndex] - 10;
                if (teamScores[searchIndex] < 0) {
                    teamScores[searchIndex] = 0;
                }
            } else if (searchIndex < 0) {
                enemyColors[pendingEnemies] = (char) snakes.get(index).colorIndex;
                pendingEnemies++;
                searchIndex = indexOfSlot(snakes.get(index).colorIndex);
                teamScores[searchIndex] = teamScores[searchIndex] - 10;
                if (teamScores[searchIndex] < 0) {
                    teamScores[searchIndex] = 0;
                }
            }
            snakes.set(index, null);
        } else {
            snakes.set(index, null);
        }
    }


    private void idle(int a) {

    }


    private void playClick() {
        playSound(clickSound, 0.0F, 1.0F);
    }


    private void placeFood(int index) {
        // food type
        int r = (int) (Math.random() * berryPatterns[berryPattern].length);
        byte type = berryPatterns[berryPattern][r];
        if (type == 10) {
            if (roundType == 0) {
                type = 0;
            } else if (roundType == 1) {
                type = 2;
            } else {
                type = 0;
            }
        } else if (type == 12) {
            if (roundType == 0) {
                type = 6;
            } else if (roundType == 1) {
                type = 6;
            } else {
                type = 2;
            }
        }

        // position
        int c;
        int d;

        int placementAttempts = 64;
        for (int att = 0; att < placementAttempts; att++) {
            d = (int) (Math.random() * (mapWidth - 2)) + 1;
            c = (int) (Math.random() * (mapHeight - 2)) + 1;
            if (mapGridCopy[d][c] < 11 && mapGridCopy[d - 1][c] < 11 && mapGridCopy[d + 1][c] < 11
                    && mapGridCopy[d][c + 1] < 11 && mapGridCopy[d][c - 1] < 11 && mapGridCopy[d - 1][c - 1] < 11
                    && mapGridCopy[d + 1][c + 1] < 11) {
                int xp = d * tileWidth - c * halfCellWidth + halfCellWidth;
                int yp = c * cellHeight + halfCellHeight;
                boolean free = true;
                for (int n = 0; n < berryCount; n++) {
                    if (n != index) {
                        if (distanceSquared(xp, yp, berryXs[n], berryYs[n]) < 10.0) {
                            free = false;
                        }
                    }
                }

                if (free) {
                    for (int n = 0; n < blockCount; n++) {
                        if (distanceSquared(xp, yp, blockX[n], blockY[n]) < 10.0) {
                            free = false;
                        }
                    }

                    if (free) {
                        berryTypes[index] = type;
                        berryXs[index] = xp;
                        berryYs[index] = yp;
                        spawnSparks(berryXs[index], berryYs[index]);
                        return;
                    }
                }
            }
        }

        // full random over the static map if the attempts above fail
        while (true) {
            d = (int) (Math.random() * (mapWidth - 2)) + 1;
            c = (int) (Math.random() * (mapHeight - 2)) + 1;
            if (collisionGrid[d][c] < 11 && collisionGrid[d - 1][c] < 11 && collisionGrid[d + 1][c] < 11
                    && collisionGrid[d][c + 1] < 11 && collisionGrid[d][c - 1] < 11 && collisionGrid[d - 1][c - 1] < 11
                    && collisionGrid[d + 1][c + 1] < 11) {
                break;
            }
        }

        berryTypes[index] = type;
        berryXs[index] = d * tileWidth - c * halfCellWidth + halfCellWidth;
        berryYs[index] = c * cellHeight + halfCellHeight;
        spawnSparks(berryXs[index], berryYs[index]);
    }


    // ############# SAVE AND LOAD #################

    private void loadState() {
        int drop;

        // reset
        for (int b = 0; b < saveSize; b++) {
            levelFlags[b] = 0;
        }
        soundEnabled = true;
        musicEnabled = true;
        soundVolume = 8;
        musicVolume = 0;
        controlMode = 0;
        cameraMode = 1;
        lastDirection = -1;
        rateCountdown = rateCountdownStart;
        active = true;
        spawnBytes = 0;
        language = -1;
        vibrationEnabled = true;
        hardwareAcceleration = hardwareAvailable;
        consentState = 0;
        byte savedControlFlag = 0;

        try {
            FileInputStream file = openFileInput(stateFileName);
            drop = file.read();
            int loaded;
            if (drop > saveSize) {
                drop = drop - saveSize;
                loaded = saveSize;
            } else {
                loaded = drop;
                drop = 0;
            }
            try {
                file.read(levelFlags, 0, loaded);
                file.skip(drop);
                file.read();
                soundEnabled = (file.read() == 1);
                file.read();
                soundVolume = (byte) file.read();
                musicVolume = (byte) file.read();
                file.read();
                controlMode = (byte) file.read();
                cameraMode = (byte) file.read();
                file.read();
                rateCountdown = (byte) file.read();
                spawnBytes = (byte) file.read();
                active = false;
                savedControlFlag = (byte) file.read();
                lastDirection = (byte) file.read();
                vibrationEnabled = (file.read() != 0);
                musicEnabled = (file.read() != 0);
                file.read();
                language = file.read();
                hardwareAcceleration = (file.read() != 0);
                consentState = file.read();

            } catch (Exception ignored) {
            }
            try {
                file.close();
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }

        if (savedControlFlag == 1) {
            controlMode = 0;
        }
        lastDirection = -1;
        soundVolume = 8;
        musicVolume = 8;
        cameraMode = 1;

        framePeriod = framePeriodFor(lastDirection);
        if (consentState < 0) {
            consentState = 0;
        }
    }


    private void showHint(int b) {
        if (b < 0 || b > 7) {
            return;
        }
        if (hintMode > 2) {
            return;
        }
        // each bonus hint is shown only once per level
        if ((shownHints & (1 << b)) == 0) {
            showMessage(language == 0 ? bonusInfo[b] : pickUpInfoArrayRu[b]);
            shownHints |= (1 << b);
        }
    }


    private int indexOfSlot(int value) {
        for (int b = 0; b < 7; b++) {
            if (value == teamColors[b]) {
                return b;
            }
        }
        return 0;
    }


    private void loadSounds() {
        if (soundPool == null && soundEnabled) {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
            clickSound = soundPool.load(getBaseContext(), R.raw.click, 1);
            bonus0Sound = soundPool.load(getBaseContext(), R.raw.bonus0, 1);
            bonus1Sound = soundPool.load(getBaseContext(), R.raw.bonus1, 1);
            bonus2Sound = soundPool.load(getBaseContext(), R.raw.bonus2, 1);
            bonus3Sound = soundPool.load(getBaseContext(), R.raw.bonus3, 1);
            eatSound = soundPool.load(getBaseContext(), R.raw.snake0, 1);
            crashSound = soundPool.load(getBaseContext(), R.raw.snake1, 1);
            bounceSound = soundPool.load(getBaseContext(), R.raw.snake2, 1);
            winSound = soundPool.load(getBaseContext(), R.raw.win, 1);
            failSound = soundPool.load(getBaseContext(), R.raw.fail, 1);
            fireSound0 = soundPool.load(getBaseContext(), R.raw.fire0, 1);
            fireSound1 = soundPool.load(getBaseContext(), R.raw.fire1, 1);
            fireSound2 = soundPool.load(getBaseContext(), R.raw.fire2, 1);
            dashSound = soundPool.load(getBaseContext(), R.raw.fire3, 1);
        }
    }


    private void stopMusic() {
        musicId = -1;
        if (musicEnabled && music != null) {
            try {
                if (musicStarted && music.isPlaying()) {
                    music.stop();
                }
            } catch (Exception ignored) {
            }
            music.release();
            musicStarted = false;
        }
    }

    
    private void updateSnake(int currentSnakeIndex) {
		Snake snake;
		
		snake = snakes.get(currentSnakeIndex);
		if (snake == null)
			return;
		
		snake.blinkTimer -= frameDelta;
		if (snake.blinkTimer < 0)
			snake.blinkTimer = (float) (Math.random() * 100 + Snake.minBlinkDelay);
		// While flightTime counts down the body is left alone; on the frame it reaches zero, the first
		// segment past index 0 lying on a cell marked above lastSnakeMark cuts the snake there,
		// with sparks for every dropped segment.
		if (snake.flightTime > 0) {
			snake.flightTime -= frameDelta;
			if (snake.flightTime <= 0)
				for (int i = 1; i < snake.length; i++)
					if (tileAt(snake.pathX[i], snake.pathY[i]) > lastSnakeMark) {
						for (int j = i; j < snake.length; j++)
							spawnSparks(snake.pathX[j], snake.pathY[j]);
						playSound(crashSound, toScreenX(snake.pathX[i]), soundGain(snake));
						// Truncating by setting length keeps the arrays; segments at or beyond the
						// new length are simply ignored from now on.
						snake.length = i;
						break;
					}
		}
		if (snake.reloadTime > 0)
			snake.reloadTime -= frameDelta;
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
		// A snake with a positive damage does not move on its own this frame.
		if (snake.damage > 0)
			;
		else {
			double speedScale;
			// A bare head with nothing left to grow moves at half speed.
			if (snake.length == 1 && snake.pendingGrowth == 0)
				speedScale = 0.5;
			else
				speedScale = 1; 
			// dashTime is a countdown in frame units; while it is positive the snake moves at
			// dashSpeed instead of its own velocity.
			if (snake.dashTime <= 0) {
				snake.headX += snake.speed * Math.cos(snake.heading) * frameDelta * speedScale;
				snake.headY += snake.speed * Math.sin(snake.heading) * frameDelta * speedScale;
				snake.stepProgress += snake.speed * frameDelta * speedScale;
			} else {
				boost = true;
				snake.headX += dashSpeed * Math.cos(snake.heading) * frameDelta * speedScale;
				snake.headY += dashSpeed * Math.sin(snake.heading) * frameDelta * speedScale;
				snake.stepProgress += dashSpeed * frameDelta * speedScale;
				snake.dashTime -= frameDelta;
			}
		}
		// stepProgress builds up distance travelled; each full stepLength shifts every segment back one
		// slot and puts the truncated head position into slot 0.
		if (snake.stepProgress >= snake.stepLength) {
			snake.stepProgress -= snake.stepLength;
			for (int i = snake.length - 1; i > 0; i--) {
				snake.segX[i] = snake.segX[i - 1];
				snake.segY[i] = snake.segY[i - 1];
			}
			snake.segX[0] = (int) snake.headX;
			snake.segY[0] = (int) snake.headY;
			// Growth is applied only on every other step, because growStep flips each step, so a
			// berry's growth appears one segment per two steps.
			if (snake.pendingGrowth > 0 && snake.growStep) {
				snake.pendingGrowth--;
				snake.grow();
			}
			snake.growStep = !snake.growStep;
		}
		applyDamage(currentSnakeIndex);
		int skipSegments;
		// While unfoldDistance remains, the last segments are left unsmoothed; it runs down at a flat 16
		// per frame unit under boost, otherwise at the snake's velocity.
		if (snake.unfoldDistance > 0) {
			if (boost)
				snake.unfoldDistance -= 16 * frameDelta;
			else 
				snake.unfoldDistance -= snake.speed * frameDelta;  
			skipSegments = snake.length - 2;
			if (skipSegments < 1)
				skipSegments = 1;
		} else
			skipSegments = snake.length;
		// Each drawn segment is interpolated between its stored position and the one ahead by
		// stepProgress/stepLength. Example: stepLength 10, stepProgress 4, segX[i-1]=100, segX[i]=90 gives
		// (400+540)/10 = 94.
		for (int i = 1; i < skipSegments; i++) {
			snake.pathX[i] = (int) (((snake.segX[i - 1] * snake.stepProgress) + (snake.segX[i] * (snake.stepLength - snake.stepProgress))) / snake.stepLength);
			snake.pathY[i] = (int) (((snake.segY[i - 1] * snake.stepProgress) + (snake.segY[i] * (snake.stepLength - snake.stepProgress))) / snake.stepLength);
		}
		if (snake.protectionTime > 0)
			snake.protectionTime -= frameDelta;

	}

    
    private void vibrate(int length) {
    	// Vibration happens only while vibrationEnabled is set; any exception from the device is
    	// swallowed.
    	if (vibrationEnabled)
    		try {
    			vibrator.vibrate(length);
    		} catch (Exception e) {}
    }

    
	private boolean isReady() {
		return true;
	}

    
	//returns 1 when the player loses the round, 2 when the player wins it, otherwise 0
    private int checkRoundEnd() {
    	// Mode 0: last survivor wins; the round is lost once the player's snake is gone.
    	if (roundType == 0) {
			if (player == null && !isPlacingPlayer) {
				boolean finished;
				// With exactly two slots left after the player dies, the camera switches to follow
				// the remaining snake instead of ending the round.
				if (snakes.size() == 2) {
					roundDecided = true;
					cameraLockIndex = 1;
					finished = false;
				} else
					finished = true;
				// roundOver makes each outcome fire only once; it is set only when the round is
				// over.
				if (!roundOver) {
					roundOver = finished;
					roundLost = true;
					return 1;
				}
			}
			// The player wins only when it is the sole snake and no more spawns or growth are
			// queued.
			if (snakes.size() == 1 && !isPlacingPlayer && pendingEnemies == 0 && pendingNeutrals == 0) {
				roundDecided = true;
				if (!roundOver) {
					cameraLockIndex = 0;
					
					roundWon = true;
					return 2;
				}
			}
		} else if (roundType == 1) {
			if (player == null && !isPlacingPlayer) {
				boolean finished;
				if (snakes.size() == 1) {
					roundDecided = true;
					finished = false;
				} else
					finished = true;
				if (!roundOver) {
					roundLost = true;
					roundOver = finished;
					return 1;
				}
			} else if (player != null && player.length >= growTarget) {
				roundDecided = true;
				cameraLockIndex = 0;
				if (!roundOver) {
					roundWon = true;
					return 2;
				}
				
			}
			// Any AI snake reaching growTarget loses the round for the player and takes the camera.
			for (int i = 1; i < snakes.size(); i++)
				if (snakes.get(i) != null && snakes.get(i).length >= growTarget) {
					cameraLockIndex = i;
					roundDecided = true;
					if (!roundOver) {
						roundLost = true;
						return 1;
					}
				}
		} else {
			// Mode 2: the first entry of teamScores to reach dominationTarget decides; entry 0 is the player,
			// and the camera target is a colour index, not a list index.
			for (int i = 0; i < teamCount; i++)
				if (teamScores[i] >= dominationTarget) {
					roundDecided = true;
					if (i == 0) {
						cameraLockIndex = playerColor;
						
						roundWon = true;
						return 2;
					}
					cameraLockIndex = teamColors[i];
					roundLost = true;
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
    		levelIcons.recycle();
    		starsBitmap.recycle();
    		alphabetBitmap.recycle();
    		glowBitmap.recycle();
    		
    		background.recycle();
    		spriteSheet.recycle();
    		fontSheet.recycle();
    		
    		settingsIcons.recycle();
    		if (logoBitmap != null)
    			logoBitmap.recycle();
    		if (titleBitmap != null)
    			titleBitmap.recycle();
    		if (splashBitmap != null)
				splashBitmap.recycle();
    		
    		face0Bitmap.recycle();
    		face1Bitmap.recycle();
    		face2Bitmap.recycle();
    		spinesBitmap.recycle();
    		helpSheet.recycle();
    		face1aBitmap.recycle();
    		face1bBitmap.recycle();
    		face0aBitmap.recycle();
    		face0bBitmap.recycle();
    		
    		adManager.promo.recycle();
    		backBuffer.recycle();
    		backBufferCanvas = null;
    	} catch (Exception e) {}
    	levelIcons = null;
		lessonsBitmap = null;
		starsBitmap = null;
		alphabetBitmap = null;
		glowBitmap = null;
		background = null;
		spriteSheet = null;
		fontSheet = null;
		titleBitmap = null;
		splashBitmap = null;
		logoBitmap = null;
		settingsIcons = null;
		face0Bitmap = null;
		face1Bitmap = null;
		face2Bitmap = null;
		spinesBitmap = null;
		helpSheet = null;
		face1aBitmap = null;
		face1bBitmap = null;
		face0aBitmap = null;
		face0bBitmap = null;
		
		backBuffer = null;
    }

    
    private void resetInputFlags() {
    	turnLeftPressed = false;
    	turnRightPressed = false;
    	actionPressed = false;
    	// Remembers whether target steering was on before the input is cleared for the next frame.
    	joystickWasHeld = joystickHeld;
    	joystickHeld = false;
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
    	if (roundType < 2) {
    		// The bonus timer runs down at 1/20 of frameDelta; the moment it crosses zero, four
    		// neutral snakes are queued.
    		if (bonusTimer > 0) {
    			bonusTimer -= frameDelta / 20.0F;
    			if (bonusTimer <= 0)
    				pendingNeutrals += 4;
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
    		if (joystickHeld) {
    			double angle = joystickAngle;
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
    		if (actionPressed && player.damage <= 0) {
    			// While flightTime is positive the action button fires; otherwise it spends a stored
    			// boost, and never while one is still running.
    			if (player.flightTime > 0) {
    				if (player.reloadTime <= 0) {
    					//a free shot slot is parked far above the field
    					for (int i = 0; i < maxProjectiles; i++)
    						if (shotY[i] < -1000.0F) {
    							shotVX[i] = (float) (Math.cos(player.heading) * (player.speed + 6.0));
    							shotVY[i] = (float) (Math.sin(player.heading) * (player.speed + 6.0));
    							if (player.skin == 1) {
    								// Skin 1 has a longer head, so the shot starts 28 units ahead
    								// rather than 21.
    								shotX[i] = (float) (player.headX + Math.cos(player.heading) * 28.0);
    								shotY[i] = (float) (player.headY + Math.sin(player.heading) * 28.0);
    							} else {
    								shotX[i] = (float) (player.headX + Math.cos(player.heading) * 21.0);
    								shotY[i] = (float) (player.headY + Math.sin(player.heading) * 21.0);
    							}
    							player.reloadTime = Snake.reloadDelay;
    							playSound(fireSound0, toScreenX(shotX[i]), 1.0F);
    							break;
    						}
    				}
    			} else if (player.dashes > 0 && player.dashTime <= 0) {
    				player.dashTime += dashDuration;
    				player.dashes--;
    				playSound(dashSound, toScreenX(player.headX), 1.0F);
    			}
    		}
    	}
    	if (steeringLocked) {
    		turnLeftPressed = false;
    		turnRightPressed = false;
    	}
    	for (int i = 0; i < berryCount; i++)
    		targetTaken[i] = false;
    	// Spawning reads a snapshot of the grid taken before snakes mark themselves this frame.
    	for (int i = 0; i < mapHeight; i++)
    		for (int j = 0; j < mapWidth; j++)
    			mapGridCopy[j][i] = collisionGrid[j][i];
    	// Removing shifts later snakes down, so the one after a removed null is not checked this
    	// frame; index 0 is never removed, keeping the player in slot 0.
    	for (int i = 1; i < snakes.size(); i++)
    		if (snakes.get(i) == null)
    			snakes.remove(i);
    	int outcome = checkRoundEnd();
    	if (outcome > 0) {
    		delayTimer = flashDuration;
    		if (outcome == 1)
    			playSound(failSound, 0.0F, 1.0F);
    		if (outcome == 2) {
    			playSound(winSound, 0.0F, 1.0F);
    			int modeFlag = roundType == 0 ? 4 : roundType == 1 ? 2 : 1;
    			// Records the cleared mode as a bit in this level's byte: 4 for mode 0, 2 for mode
    			// 1, 1 for mode 2; currentLevel is 1-based.
    			levelFlags[currentLevel - 1] = (byte) (modeFlag | levelFlags[currentLevel - 1]);
    		}
    	}
    	if (cameraLockIndex >= 0) {
    		if (roundType == 2) {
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
    		markLookAhead(snakes.get(i), (char) (i + 64));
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
    			for (int y = spawnCellY[point] - 2; y <= spawnCellY[point] + 2; y++)
    				for (int x = spawnCellX[point] - 2; x <= spawnCellX[point] + 2; x++)
    					if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight && mapGridCopy[x][y] >= '@' && mapGridCopy[x][y] < snakeMarkLimit)
    						occupied = true;
    			if (!occupied) {
    				int spawnX = spawnCellX[point] * cellWidth - spawnCellY[point] * halfCellWidth + halfCellWidth;
    				int spawnY = spawnCellY[point] * cellHeight + halfCellHeight;
    				// New snakes start 8 units from the spawn point, facing the map centre.
    				double angle = Math.atan2(centerY - spawnY, centerX - spawnX);
    				player = new Snake(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0, angle, playerSpeed, playerTurnSpeed, playerSize,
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
    	} else if (pendingEnemies > 0 && snakes.size() < maxSnakes && snakes.size() < maxSnakes) {
    		int start = (int) (Math.random() * spawnPointCount);
    		for (int i = 0; i < spawnPointCount; i++) {
    			int point = (i + start) % spawnPointCount;
    			if (-1 != point) {
    				boolean occupied = false;
    				for (int y = spawnCellY[point] - 2; y <= spawnCellY[point] + 2; y++)
    					for (int x = spawnCellX[point] - 2; x <= spawnCellX[point] + 2; x++)
    						if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight && mapGridCopy[x][y] >= '@' && mapGridCopy[x][y] < snakeMarkLimit)
    							occupied = true;
    				if (!occupied) {
    					int spawnX = spawnCellX[point] * cellWidth - spawnCellY[point] * halfCellWidth + halfCellWidth;
    					int spawnY = spawnCellY[point] * cellHeight + halfCellHeight;
    					double angle = Math.atan2(centerY - spawnY, centerX - spawnX);
    					char label = enemyColors[0];
    					Snake enemy = new Snake(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0, 0.1 + angle, enemySpeed, enemyTurnSpeed, enemySize,
    							label, 0, isReady(), hasRandomSkin());
    					snakes.add(enemy);
    					pendingEnemies--;
    					spawnSparks(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0);
    					// enemyColors works as a queue; the used label at the front is dropped by
    					// shifting the rest down.
    					for (int j = 0; j < pendingEnemies; j++)
    						enemyColors[j] = enemyColors[j + 1];
    					break;
    				}
    			}
    		}
    	} else if (pendingNeutrals > 0 && snakes.size() < maxSnakes) {
    		int start = (int) (Math.random() * spawnPointCount);
    		for (int i = 0; i < spawnPointCount; i++) {
    			int point = (i + start) % spawnPointCount;
    			if (-1 != point) {
    				boolean occupied = false;
    				for (int y = spawnCellY[point] - 2; y <= spawnCellY[point] + 2; y++)
    					for (int x = spawnCellX[point] - 2; x <= spawnCellX[point] + 2; x++)
    						if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight && mapGridCopy[x][y] >= '@' && mapGridCopy[x][y] < snakeMarkLimit)
    							occupied = true;
    				if (!occupied) {
    					int spawnX = spawnCellX[point] * cellWidth - spawnCellY[point] * halfCellWidth + halfCellWidth;
    					int spawnY = spawnCellY[point] * cellHeight + halfCellHeight;
    					double angle = Math.atan2(centerY - spawnY, centerX - spawnX);
    					int skin = (int) (Math.random() * 3.0);
    					Snake neutral = new Snake(spawnX + Math.cos(angle) * 8.0, spawnY + Math.sin(angle) * 8.0, angle, neutralSpeed, neutralTurnSpeed, neutralSize,
    							skin, 1, false, true);
    					snakes.add(neutral);
    					pendingNeutrals--;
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
    	collectBerries();
    	captureBlocks();
    }


	private void updateShots() {
		for (int i = 0; i < maxProjectiles; i++) {
			if (shotY[i] < -1000)
				continue;
			shotX[i] += shotVX[i] * frameDelta;
			shotY[i] += shotVY[i] * frameDelta;
			for (int j = i + 1; j < maxProjectiles; j++) {
				if (shotY[j] < -1000)
					continue;
				if (distanceSquared(shotX[j], shotY[j], shotX[i],
						shotY[i]) < 2000) {
					if (shotX[j] < shotX[i])
						shotX[j] += frameDelta;
					if (shotX[j] > shotX[i])
						shotX[j] -= frameDelta;
					if (shotX[i] < shotX[j])
						shotX[i] += frameDelta;
					if (shotX[i] > shotX[j])
						shotX[i] -= frameDelta;
					if (shotY[j] < shotY[i])
						shotY[j] += frameDelta;
					if (shotY[j] > shotY[i])
						shotY[j] -= frameDelta;
					if (shotY[i] < shotY[j])
						shotY[i] += frameDelta;
					if (shotY[i] > shotY[j])
						shotY[i] -= frameDelta;
				}
				if (distanceSquared(shotX[j], shotY[j], shotX[i],
						shotY[i]) < 700) {
					if (shotX[j] < shotX[i])
						shotX[j] += frameDelta;
					if (shotX[j] > shotX[i])
						shotX[j] -= frameDelta;
					if (shotX[i] < shotX[j])
						shotX[i] += frameDelta;
					if (shotX[i] > shotX[j])
						shotX[i] -= frameDelta;
					if (shotY[j] < shotY[i])
						shotY[j] += frameDelta;
					if (shotY[j] > shotY[i])
						shotY[j] -= frameDelta;
					if (shotY[i] < shotY[j])
						shotY[i] += frameDelta * 2;
					if (shotY[i] > shotY[j])
						shotY[i] -= frameDelta * 2;
				}
				if (distanceSquared(shotX[j], shotY[j], shotX[i],
						shotY[i]) < 144) {
					spawnExplosion((shotX[j] + shotX[i]) / 2,
							(shotY[j] + shotY[i]) / 2, 1, 1);
					playSound(fireSound1,
							toScreenX((shotX[i] + shotX[j]) / 2),
							defaultGain);
					shotY[j] = -1023;
					shotY[i] = -1023;
				}
			}
			char tile = tileAt(shotX[i], shotY[i]);
			if ((tile > boundary) && (tile != 255)) {
				spawnParticles(shotX[i], shotY[i]);
				playSound(fireSound1, toScreenX(shotX[i]), defaultGain);
				shotY[i] = -1024;
			} else {
				for (int k = 0; k < snakes.size(); k++) {
					Snake snake2 = snakes.get(k);
					if (snake2 == null)
						continue;
					double growth2 = (snake2.segmentWidth + 4)
							* (snake2.segmentWidth + 4);
					if (distanceSquared(snake2.headX, snake2.headY, shotX[i],
							shotY[i]) < growth2) {
						spawnExplosion(snake2.headX, snake2.headY,
								snake2.colorIndex, 1);
						if (snake2.skin == 0)
							snake2.damage = 4;
						else
							snake2.damage = 3;
						if (snake2 == this.player)
							vibrateHit();
						playSound(crashSound, toScreenX(snake2.headX),
								soundGain(snake2));
						shotY[i] = -1024;
						continue;
					}
					for (int c = 1; c < snake2.length; c++) {
						if (distanceSquared(snake2.pathX[c], snake2.pathY[c],
								shotX[i], shotY[i]) < growth2) {
							if (c == snake2.length - 1) {
								spawnParticles(
										(snake2.pathX[c] + shotX[i]) / 2,
										(snake2.pathY[c] + shotY[i]) / 2);
								playSound(eatSound,
										toScreenX(snake2.pathX[c]),
										soundGain(snake2));
								snake2.length--;
								shotY[i] = -1024;
								break;
							} else if (snake2.protectionTime > 0) {
								playSound(fireSound1,
										toScreenX(shotX[i]), defaultGain);
								spawnParticles(
										(shotX[i] + snake2.pathX[c]) / 2,
										(shotY[i] + snake2.pathY[c]) / 2);
								shotY[i] = -1024;
								break;
							} else {
								spawnExplosion(
										(shotX[i] + snake2.pathX[c]) / 2,
										(shotY[i] + snake2.pathY[c]) / 2,
										snake2.colorIndex, 1);
								playSound(crashSound,
										toScreenX(snake2.pathX[c]),
										soundGain(snake2));
								for (int c2 = c; c2 < snake2.length; c2++) {
									spawnSparks(snake2.pathX[c2],
											snake2.pathY[c2]);
								}
								snake2.split(c, roundType == 2, hasRandomSkin());
								if (snake2 == this.player)
									vibrateHit();
								shotY[i] = -1024;
								break;
							}
						}
					}
				}
			}
		}
	}


	private void collectBerries() {
		for (int k = 0; k < snakes.size(); k++) {
			Snake snake = snakes.get(k);
			if (snake == null) {
				continue;
			}
			double growth = (snake.segmentWidth + pickupReach)
					* (snake.segmentWidth + pickupReach);
			for (int i = 0; i < berryCount; i++) {
				if ((snake.headX - berryXs[i]) * (snake.headX - berryXs[i])
						+ (snake.headY - berryYs[i]) * (snake.headY - berryYs[i]) <= growth) {
					if (snake == this.player)
						showHint(berryTypes[i]);
					switch (berryTypes[i]) {
					case 0:
						playSound(bonus0Sound, toScreenX(berryXs[i]),
								this.soundGain(snake));
						snake.addGrowth(1);
						break;
					case 1:
						playSound(bonus0Sound, toScreenX(berryXs[i]),
								this.soundGain(snake));
						snake.addGrowth(3 - snake.skin * 2);
						break;
					case 2:
						playSound(bonus0Sound, toScreenX(berryXs[i]),
								this.soundGain(snake));
						snake.addGrowth(5 - snake.skin * 3);
						break;
					case 3:
						playSound(this.bonus1Sound, toScreenX(berryXs[i]),
								this.soundGain(snake));
						snake.speed *= Snake.speedFactor;
						if (snake.speed > maxSpeed) {
							snake.speed = maxSpeed;
						}
						break;
					case 4:
						playSound(this.bonus1Sound, toScreenX(berryXs[i]),
								this.soundGain(snake));
						snake.turnSpeed *= Snake.speedFactor;
						if (snake.turnSpeed > maxTurnSpeed) {
							snake.turnSpeed = maxTurnSpeed;
						}
						break;
					case 5:
						playSound(this.bonus1Sound, toScreenX(berryXs[i]),
								this.soundGain(snake));
						snake.dashes += kiwiDashes;
						break;
					case 6:
						playSound(this.bonus1Sound, toScreenX(berryXs[i]),
								this.soundGain(snake));
						snake.protectionTime += protectionDuration;
						break;
					case 7:
						playSound(this.bonus1Sound, toScreenX(berryXs[i]),
								this.soundGain(snake));
						playSound(fireSound2, toScreenX(berryXs[i]),
								this.soundGain(snake));
						snake.flightTime += flightDuration;

						break;
					}
					spawnSparks(berryXs[i], berryYs[i]);
					placeFood(i);
				}
			}
		}
	}


	private void captureBlocks() {
		for (int k = 0; k < snakes.size(); k++) {
			Snake snake = snakes.get(k);
			if (snake == null) {
				continue;
			}
			double growth = (snake.segmentWidth + pickupReach)
					* (snake.segmentWidth + pickupReach);
			for (int i = 0; i < blockCount; i++) {
				if (blockOwnerIds[i] == snake.colorIndex) {
					continue;
				}
				if ((snake.headX - blockX[i]) * (snake.headX - blockX[i])
						+ (snake.headY - blockY[i]) * (snake.headY - blockY[i]) <= growth) {
					spawnSparks(blockX[i], blockY[i]);
					blockOwnerIds[i] = snake.colorIndex;
					if (snake.colorIndex == this.playerColor)
						playSound(bonus2Sound, toScreenX(blockX[i]),
								this.soundGain(snake));
					else
						playSound(bonus3Sound, toScreenX(blockX[i]),
								this.soundGain(snake));
					break;
				}
			}
		}
		for (int i = 0; i < blockCount; i++) {
			int j = 0;
			for (; j < 7; j++) {
				if (teamColors[j] == blockOwnerIds[i]) {
					break;
				}
			}
			if (j < 7) {
				teamScores[j] += frameDelta / 40f;
			}
		}
	}


	private void stopVibration() {
		if (vibrationEnabled) {
			vibrator.cancel();
		}
	}


	private void vibrateHit() {
		vibrate(200);
	}


	public byte framePeriodFor(byte gamestate) {
		if (gamestate == -1) {
			return 16;
		}
		return 40;
	}


	public void saveState() {
		try {
			FileOutputStream fos = openFileOutput(stateFileName,
					Context.MODE_PRIVATE);
			fos.write(saveSize);
			fos.write(levelFlags);
			fos.write(0);
			fos.write(soundEnabled ? 1 : 0);
			fos.write(0);
			fos.write(soundVolume);
			fos.write(musicVolume);
			fos.write(0);
			fos.write(controlMode);
			fos.write(cameraMode);
			fos.write(0);
			fos.write(rateCountdown);
			fos.write(spawnBytes);
			fos.write(0);
			fos.write(lastDirection);
			fos.write(vibrationEnabled ? 1 : 0);
			fos.write(musicEnabled ? 1 : 0);
			fos.write(0);
			fos.write(language);
			fos.write(hardwareAcceleration ? 1 : 0);
			fos.write(consentState);
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}


	void handleTap(float posX, float posY) {
		int adOffset = (adManager.active && (!paused)) ? (screenDensity * 50) / 160
				: 0;
		posX = 1f * screenWidth * posX / bufferWidth;
		posY = (posY - adOffset) * screenHeight / bufferHeight;
		if (Math.abs(posX - actionButtonX) < halfControlWidth && Math.abs(posY - actionButtonY) < controlHeight / 2) {
			actionPressed = true;
		}
		if (controlMode < 3) {
			if (Math.abs(posX - leftButtonX) < halfControlWidth
					&& Math.abs(posY - leftButtonY) < controlHeight / 2) {
				turnLeftPressed = true;
			} else if (Math.abs(posX - rightButtonX) < halfControlWidth
					&& Math.abs(posY - rightButtonY) < controlHeight / 2) {
				turnRightPressed = true;
			}
		} else {
			int reach = joystickRadius;
			if (joystickWasHeld) {
				reach += 40;
			}
			if (distanceSquared(posX, posY, joystickCenterX, joystickCenterY) < reach * reach) {
				joystickHeld = true;
				joystickAngle = Math.atan2(posY - joystickCenterY, posX
						- joystickCenterX);
			}
		}
	}


	public void playMusic(int i) {
		if ((this.musicId != i) && (this.musicEnabled)) {
			this.stopMusic();
			music = MediaPlayer.create(this, musicTracks[i]);
			music.setLooping(true);
			music.setVolume(0.5f, 0.5f);
			music.start();
			musicStarted = true;
			musicId = i;
		}
	}


	void playSound(int index, float x, float gain) {
		if (!soundEnabled) {
			return;
		}
		float volume = 1f * soundVolume * soundVolume / 64 * gain;
		float volume2 = 0;
		// split the volume between the two channels by the sound's x position
		if (x < -200) {
			volume2 = -volume * 200 / x;
			volume = 0;
		} else if (x > 200) {
			volume2 = 0;
			volume = volume * 200 / x;
		} else if (x < 0) {
			volume2 = volume;
			volume = (x + 200) * volume / 200;
		} else {
			volume2 = (200 - x) * volume / 200;
		}
		try {
			soundPool.play(index, masterVolume * volume, masterVolume * volume2, 1, 0, 1);
		} catch (Exception e) {
		}
	}


	public void detectLanguage(Context context) {
		try {
			if (language == -1) {
				String lang = context.getResources().getConfiguration().locale
						.getLanguage().toLowerCase();
				if (!lang.equals("ru") && !lang.equals("uk") && !lang.equals("be")) {
					language = 0;
				} else {
					language = 1;
				}
			}
		} catch (Exception e) {
			language = 0;
		}
	}


	void handleTouch(MotionEvent event) {
		int adOffset = (adManager.active && (!paused)) ? (screenDensity * 50) / 160
				: 0;
		float x = event.getX();
		float y = event.getY();
		float posX = x * screenWidth / bufferWidth;
		float posY = (y - adOffset) * screenHeight / bufferHeight;
		if (event.getAction() == MotionEvent.ACTION_MOVE && touchMovePending) {
			touchState = 2;
			touchDeltaX = posX - touchX;
			touchDeltaY = posY - touchY;
			touchX = posX;
			touchY = posY;
			touchMovePending = false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchState = 1;
			touchDeltaX = posX - touchX;
			touchDeltaY = posY - touchY;
			touchX = posX;
			touchY = posY;
			touchUpX = posX;
			touchUpY = posY;
			touchMovePending = false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchState = 3;
			touchX = posX;
			touchY = posY;
			touchDownX = posX;
			touchDownY = posY;
			touchDeltaX = 0;
			touchDeltaY = 0;
			touchMovePending = false;
		}
	}


	public void recycleBackground() {
		if (background != null) {
			background.recycle();
		}
		background = null;
	}


	public void loadBackground(int index) {
		recycleBackground();
		background = BitmapFactory.decodeResource(getResources(),
				HelpTexts.screenIds[index]);
	}


	public void countDownToAd() {
		if (rateCountdown >= 0) {
			if (rateCountdown > 0) {
				rateCountdown--;
			}
			if (rateCountdown == 0 && AdManager.isNetworkAvailable(this)) {
				screenState = 22;
			}
		}
	}


	public void setConsentState(int consentState) {
		this.consentState = consentState;
	}


	public void setLives(int lives) {
		this.lives = lives;
	}


	// After a purchase the menu is rebuilt without REMOVE ADS; the title is left to run on.
	void startFade(int target, float from, float to) {
		if (screenState < 200) screenState = (char) target;
	}


	public void closeActivity() {
		finish();
	}


	public boolean adsEnabled() {
		SharedPreferences prefs = appContext.getSharedPreferences("adsStatus",
				Context.MODE_PRIVATE);
		return prefs.getBoolean("enable", true);
	}


	public void onPurchase() {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"adsStatus", Context.MODE_PRIVATE).edit();
		editor.putBoolean("enable", false);
		editor.commit();
		adManager.onDestroy(appContext);
		adManager.setOverlayVisible((Main) appContext, gameView, false, true);
		adManager.active = false;
	}


	public void refreshAfterConsent() {
		consentState = 10;
		saveState();
		adManager.showBanner(appContext);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper != null && requestCode == 1001) {
			billingHelper.m_buyStarted = false;
			if (data != null) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				if (purchaseData != null && resultCode == RESULT_OK) {
					try {
						String productId = new JSONObject(purchaseData)
								.getString("productId");
						billingHelper.grantProduct(productId);
					} catch (JSONException e) {
					}
				}
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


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

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			hardwareAvailable = false;
		} else {
			hardwareAvailable = true;

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		gameStarted = false;
		
		// Pre-create objects for rendering
		srcRect = new Rect(0, 0, 0, 0);
		dstRect = new Rect(0, 0, 0, 0);
		centerRect = new Rect(0, 0, 0, 0);

		gameView = new GameView(this);
		adManager = new AdManager(this, 0, false, true);
		readScreenMetrics();
		setContentView(adManager.buildLayout(this, gameView, this));
		billingHelper = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR)
		{
			try {
				billingHelper = new BillingHelper(this, this);
			} catch (Error error) {
			}
		}
	
		// Initialization
		paused = hideOverlay = overlayHidden = false;
		background = null;
		currentLevel = levelTarget = gameFrame = 0;
		frameCounter = 0L;
		elapsedTime = 0.0;
		messageTimer = 0.0f;
		frameDelta = 0.1f;
		hasNewSnake = false;
		isSparkActive = false;
		creditX = -10;
		saveSize = 44;
		// the levels shipped as assets 1.lvl ... N.lvl, N at most saveSize
		try {
			for (String name : getAssets().list(""))
				if (name.matches("\\d+\\.lvl")) levelCount++;
		} catch (IOException e) {
		}
		touchState = 0;
		backPressed = false;
		menuKeyPressed = searchKeyPressed = false;
		targetX = targetY = 0;
		gameEnded = false;
		autoPlay = true;

		// Arrays
		levelFlags = new byte[saveSize];
		hitIds = new int[maxHitAreas];
		hitLeft = new int[maxHitAreas];
		hitRight = new int[maxHitAreas];
		hitTop = new int[maxHitAreas];
		hitBottom = new int[maxHitAreas];
		buttonIds = new int[maxButtons];
		buttonLeft = new int[maxButtons];
		buttonRight = new int[maxButtons];
		buttonTop = new int[maxButtons];
		buttonBottom = new int[maxButtons];
		buttonLabels = new String[maxButtons];
		groundTiles = new char[3];
		
		collisionGrid = new char[120][120];	
		mapGridCopy = new char[120][120];
		
		berryXs = new int[128];
		berryYs = new int[128];
		berryTypes = new int[128];
		targetTaken = new boolean[128];
		spawnCellX = new char[32];
		spawnCellY = new char[32];
		spawnPointCount = '\0';
		blockX = new int[32]; blockY = new int[32]; blockOwnerIds = new int[32];
		blockCount = '\0';
		enemyColors = new char[64]; teamSnakeCounts = new char[7];
		teamScores = new float[7];
		
		effects = new ParticleSystem();

		sparkX = new float[sparkCount];
		sparkY = new float[sparkCount];
		sparkSpeed = new float[sparkCount];
		shotX = new float[maxProjectiles];
		shotY = new float[maxProjectiles];
		shotVX = new float[maxProjectiles];
		shotVY = new float[maxProjectiles];
		teamColors = new int[7];
		particleSizes = new int[slotCount];
		particleAngles = new int[slotCount];
		
		resetInputFlags();

		// Paints
		altPaint = new Paint();
		smoothPaint = new Paint(); smoothPaint.setAntiAlias(true); smoothPaint.setFilterBitmap(true);
		filterPaint = new Paint(); filterPaint.setFilterBitmap(true);
		borderPaint = new Paint(); borderPaint.setColor(Color.rgb(0, 0, 0));
		paintHud = new Paint(); paintHud.setColor(Color.rgb(128, 96, 64));
		logoPaint = new Paint(); logoPaint.setColor(Color.rgb(255, 255, 255));
		highlightPaint = new Paint(); highlightPaint.setAlpha(128);
		paintBerry = new Paint(); paintBerry.setAlpha(64);
		alphaPaint = new Paint(); blendMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN); alphaPaint.setXfermode(blendMode);
		
		loadState();

		startSession(appContext);

		setupLayout(controlMode);
		hasTouch = false;
		menuVisible = false;
		pauseRequested = false;
		gameView.setHardware(hardwareAcceleration);
		
		screenState = 200;

		vibrator = null;

		vibrator =(Vibrator)getSystemService(VIBRATOR_SERVICE); 
		if (vibrator == null) {
			vibrationEnabled = false;
		}
			
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingHelper != null)
		{
			billingHelper.unbind();
		}
		
		if (adManager != null) {
			adManager.resumeAd();
		}

		if (tickRunning)
			screenState = 250;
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
				actionPressed = true;
				turnLeftPressed = false;
				turnRightPressed = false;
			} else {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					turnLeftPressed = true;
					turnRightPressed = false;
					actionPressed = false;
				} else {
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {	
						turnRightPressed = true;
						turnLeftPressed = false;
						actionPressed = false;
					}
					
				}
			}
		}

		return super.onKeyDown(keyCode, msg);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuKeyPressed = true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {	
			searchKeyPressed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {	
			backPressed = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				actionPressed = false;
			} 
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {	
				turnLeftPressed = false;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {	
				turnRightPressed = false;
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
		stopVibration();
		saveState();

        if (screenState == 255)		
				screenState = 2;				
		
		adManager.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		pauseRequested = false;
		if (!menuVisible && !hasTouch) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		gameView.startGame();
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

     	handleTouch(event);
			
		if (screenState == 255) {
				resetInputFlags();
			if (touchState > 1)
				handleTap(event.getX(), event.getY());
		}

		return false;
	}


	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		hasTrackball = true;
		float deltaX = event.getX() * 12.0f;
		if (deltaX > 0) {
			turnLeftPressed = false;
			turnRightPressed = true;
		} else {	
			if (deltaX < 0) {
				turnLeftPressed = true;	
				turnRightPressed = false;	
			} else {
				turnLeftPressed = false;
				turnRightPressed = false;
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


        private SurfaceHolder sh = null;

        Context con;


        public boolean sv;

		
		public GameView(Context context) {
			super(context);	
			this.context = context;
	
			
			holder = getHolder();
			timer = new Timer();

			ready = true;
		}


		private int drawSprite(Canvas canvas, int startX, int y, int srcLeft, int srcTop,
				int srcRight, int srcBottom) {
			srcRect.set(srcLeft, srcTop, srcRight, srcBottom);
			dstRect.set(startX, y, (startX + srcRight - srcLeft), y + srcBottom - srcTop);
			canvas.drawBitmap(fontSheet, srcRect, dstRect, null);

			return startX + (srcRight - srcLeft);
		}


		private int drawLocalizedText(Canvas canvas, int lang, String textEn,
				String textRu, int x, int y, int alpha, int size) {
			if (lang == 0)
				return drawBitmapText(canvas, textEn, x, y, alpha, size);
			return drawBitmapText(canvas, textRu, x, y, alpha, size);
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
						currentX += (glyphOffsets[i + 1] - glyphOffsets[i]) + size;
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
						srcRect.set(glyphOffsets[i], listStart * 25,
								glyphOffsets[i + 1], listStart * 25
										+ 25);
						dstRect.set(currentX, offsetY,
								(currentX + (glyphOffsets[i + 1] - glyphOffsets[i])), offsetY
										+ 25);
						canvas.drawBitmap(alphabetBitmap, srcRect, dstRect, null);
						srcRect.set(glyphOffsets[i], listEnd * 25,
								glyphOffsets[i + 1], listEnd * 25
										+ 25);
						canvas.drawBitmap(alphabetBitmap, srcRect, dstRect, alphaPaint);
						currentX += (glyphOffsets[i + 1] - glyphOffsets[i]) + size;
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
						result += (glyphOffsets[i + 1] - glyphOffsets[i]) + size;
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
						currentX += (glyphOffsets[i + 1] - glyphOffsets[i]) + size;						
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
			hitLeft[hitCount] = startX- (1 + 11); 
			hitRight[hitCount] = startX + bounds.width() + (1 + 11); 
			hitTop[hitCount] = startY - (1 + 11);
			hitBottom[hitCount] =  (startY + bounds.height() + (1 + 11));
					
			hitIds[hitCount] = itemId;
			hitCount++;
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
			if (itemId == pressedId)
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

		
        private void drawFrame( Canvas canvas )
        {
        	// Values below 3 draw the two button sprites. Otherwise the translucent circle overlay
        	// is drawn.
        	if( controlMode < 3 )
        	{
        		dstRect.set( leftButtonX-23,leftButtonY-20,leftButtonX+23,leftButtonY+21 );
        		// The sprite is fully opaque when the flag is set and alpha 210 otherwise.
        		if( turnLeftPressed )
        		{
        			alphaPaint.setAlpha(255);
        			srcRect.set( 226,271,272,312 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        		else
        		{
        			alphaPaint.setAlpha(210);
        			srcRect.set( 272,271,318,312 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        		
        		dstRect.set( rightButtonX-23,rightButtonY-20,rightButtonX+23,rightButtonY+21 );
        		if( turnRightPressed )
        		{
        			alphaPaint.setAlpha(255);
        			srcRect.set( 318,271,364,312 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        		else
        		{
        			alphaPaint.setAlpha(210);
        			srcRect.set( 364,271,410,312 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        	}
        	else
        	{
        		alphaPaint.setAlpha( 80 );
        		srcRect.set( 0,0,120,120 );
        		dstRect.set( joystickCenterX-60,joystickCenterY-60,joystickCenterX+60,joystickCenterY+60 );
        		canvas.drawBitmap( joystickBitmap, srcRect,dstRect, alphaPaint );
        		
        		if( joystickHeld )
        		{
        			alphaPaint.setAlpha(160);
        			// The berry orbits the center at radius 38. The offset of -37 centers the 74
        			// px sprite on the orbit point.
        			int x = (int)( joystickCenterX+Math.cos( joystickAngle )*38-37 );
        			int y = (int)( joystickCenterY+Math.sin( joystickAngle )*38-37 );
        			
        			srcRect.set( 152,271,226,345 );
        			dstRect.set( x,y, x+74,y+74 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        	}
    		
	    	if( player != null )
	    	{
	    		if( player.flightTime > 0 )
	    		{
	    			final int tXOnImage = 292;
	    			
	    			// A positive reloadTime dims the icon to alpha 50 regardless of actionPressed.
	    			if( player.reloadTime <= 0.0f )
	    			{
		    			if( actionPressed )
		    			{
		    				alphaPaint.setAlpha(255);
		    				srcRect.set( 226,312,292,359 );
		        			dstRect.set( actionButtonX-33,actionButtonY-23,actionButtonX+33,actionButtonY+24 );
		    				canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
		    			}
		    			else
		    			{
		    				alphaPaint.setAlpha(210);
			        		srcRect.set( tXOnImage,312,358,359 );
			        		dstRect.set( actionButtonX-33,actionButtonY-23,actionButtonX+33,actionButtonY+24 );
			        		canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
		    			}
	    			}
	    			else
	    			{
	    				alphaPaint.setAlpha(50);
		        		srcRect.set( tXOnImage,312,358,359 );
		        		dstRect.set( actionButtonX-33,actionButtonY-23,actionButtonX+33,actionButtonY+24 );
		        		canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
	    			}
	    		}
	    		else
	    		if( player.dashes > 0 )
	        	{
		    			final int tXOffImage = 218;
		    			if( actionPressed )
		    			{
		    				alphaPaint.setAlpha(255);
		    				srcRect.set( 152,382,218,429 );
		        			dstRect.set( actionButtonX-33,actionButtonY-23,actionButtonX+33,actionButtonY+24 );
		    				canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
		    			}
		    			else
		    			{
		    				alphaPaint.setAlpha(210);
			        		srcRect.set( tXOffImage,382,284,429 );
			        		dstRect.set( actionButtonX-33,actionButtonY-23,actionButtonX+33,actionButtonY+24 );
			        		canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
		    			}
	        	}
	    		else
	    		{
	    			alphaPaint.setAlpha(50);
		        	srcRect.set( 218,382,284,429 );
		    		dstRect.set( actionButtonX-33,actionButtonY-23,actionButtonX+33,actionButtonY+24 );
		    		canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
	    		}
	    	}
	    	
	    	if( player != null )
	    	{
		    	int tY = 239;
		    	srcRect.set( 200,tY,200+13,tY+13 );
		    	for( int i = 0;i < player.dashes;++i )
		    	{
		    		// One 13 px icon is drawn per turn, packed right to left from the bottom-right
		    		// corner at 14 px spacing.
		    		dstRect.set(screenWidth-i*14-15,screenHeight-15,screenWidth-i*14-15+13,screenHeight-15+13);
		    		canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
		    	}
	    	}
	    	
    		// The placement hint appears only until a player snake exists.
    		if( isPlacingPlayer && player == null )
        		drawSprite( canvas, (screenWidth-128)/2,screenHeight-80, 122,60, 250,71 );
	    	
			if( roundType == 0 )
			{
				int offs1 = 0,offs2 = 1;
				for( int i = 0;i < snakes.size();++i )
				{
					if( snakes.get(i) != null && snakes.get(i).skin == 0 )
					{
						int colorOffs = snakes.get(i).colorIndex*12;
						srcRect.set( 207+colorOffs,259,207+12+colorOffs,259+12 );
						dstRect.set( offs1+2,offs2,offs1+2+12,offs2+12 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						offs1 += 13;
						
						// The row wraps once it passes within 40 px of the right edge. Skin 1
						// icons continue from the position where skin 0 icons stopped.
						if( offs1 > screenWidth-40 )
						{
							offs1 = 0;
							offs2 += 13;
						}
					}
				}
				for( int i = 0;i < snakes.size();++i )
				{
					if( snakes.get(i) != null && snakes.get(i).skin == 1 )
					{
						int colorOffs = snakes.get(i).colorIndex*14;
						srcRect.set( 165+colorOffs,257,165+14+colorOffs,257+14 );
						dstRect.set( offs1+2,offs2-1,offs1+2+14,offs2-1+14 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						offs1 += 15;
						if( offs1 > screenWidth-40 )
						{
							offs1 = 0;
							offs2 += 15;
						}
					}
				}
			}
	    	
			if( roundType == 2 )
			{
				int offs1 = 0,offs2,tOffs;
				
				offs1 = 0;
				for( int i = 0;i < blockCount;++i )
				{
					offs2 = 2+i*14;
					
					// An owner id of 255 selects the sprite at offset 70. Any other owner id
					// selects a 10 px slot per id.
					if( blockOwnerIds[i] == 255 )
						offs1 = 70;
					else
						offs1 = blockOwnerIds[i]*10;
					
					srcRect.set( 291+offs1,258,301+offs1,271 );
					dstRect.set( screenWidth-10-2,offs2,screenWidth-10-2+10,offs2+13 );
					canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
				}
				
				int label = 0;
				for( int i = 0;i < teamCount;++i )
				{
					// The count is recomputed every frame from the live snakes list, so removed or
					// null snakes are not counted.
					teamSnakeCounts[i] = 0;
					for( int j = 0;j < snakes.size();++j )
					{
						if( snakes.get(j) != null && snakes.get(j).colorIndex == teamColors[i] )
							++teamSnakeCounts[i];
					}
					
					tOffs = teamColors[i]*12;
					offs2 = 16+i*14;
					
					// Every row after the first is pushed down 1 px more.
					if( i > 0 ) ++offs2;
					
					srcRect.set( 207+tOffs,259,207+12+tOffs,259+12 );
					
					for( int j = 0;j < teamSnakeCounts[i];++j )
					{
						// The icons start at x = 31, to the right of the length number drawn at x
						// = 2.
						label = 5;
						label += 26;
						dstRect.set( label+j*12,offs2,label+j*12+12,offs2+12 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
					}
					
					label = teamColors[i];
					// The number switches to sprite 7 on alternate 8-unit periods of elapsedTime,
					// which makes the locked color blink.
					if( cameraLockIndex == label && (int)(elapsedTime/8.0) % 2 == 0 )
					{ label = 7; }
					
					drawNumber( canvas, (int)teamScores[i],2,offs2,label, true );
				}
				
				// The return value of drawSprite is used as the x position where the following
				// number starts, 6 px after it.
				if( language == 0 ) label = drawSprite( canvas, 2,1, 58,0, 138,12 );
				else
					label = drawSprite( canvas, 2,1, 222,0, 333,12 );
				
				drawNumber( canvas, dominationTarget, label + 6,1, 2, false );
			}
			else{
			
				srcRect.set( 152,258,152+13,258+13 );
				dstRect.set( screenWidth-10-32,2-1,screenWidth-10-19,2-1+13 );
				canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );

				int label = 7;
				int timer = (int)bonusTimer;

				// A negative timer is shown as 0, using sprite 0.
				if( timer < 0 )
				{
					timer = 0;
					label = 0;
				}
				
				if( timer < 10 && (int)(elapsedTime/8.0) % 2 == 0 )
				{
					label = 0;
				}
				drawNumber( canvas, timer,screenWidth-28,1,label, true );
			
				// The prompt is shown while bonusTimer is below 1 and down to -5.
				if( bonusTimer < 1 && bonusTimer >= -5 )
					drawSprite( canvas, (screenWidth-69)/2,screenHeight-100, 0,60, 69,71 );
				
			}
			
	    	if( roundType == 1 )
	    	{
				int label = 0;
				if( language == 0 ) label = drawSprite( canvas, 2,1, 0,0, 58,12 );
				else
	    			label = drawSprite( canvas, 2,1, 138,0, 222,12 );
				
				drawNumber(		canvas, growTarget, label + 6,1, 3, false );
				
				int snakeLen = -1;
				int x = 3,y = 15;
				
				for( int i = 0;i < snakes.size();++i )
				{
					Snake snake2 = snakes.get(i);
					if( snake2 == null ) continue;
					if( snakeLen < snake2.length )
						snakeLen = snake2.length;
				}
				
				for( int i = 0;i < snakes.size();++i )
				{
					Snake snake2 = snakes.get(i);
					if( snake2 != null && snake2.skin == 0 )
					{
						int tOffs = snake2.colorIndex*12;
						srcRect.set( 207+tOffs,259,207+12+tOffs,259+12 );
						dstRect.set( x,y,x+12,y+12 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
						int spriteIndex = snake2.colorIndex;
						// The locked snake's length blinks using the same 8-unit period as the
						// mode 2 counters.
						if( cameraLockIndex == i && (int)(elapsedTime/8.0) % 2 == 0 )
						{ spriteIndex = 7; }
						
						drawNumber( canvas, snake2.length,x+14,y, spriteIndex, false );
						
						// The first entry takes 14 px and later skin 0 entries take 13 px. Skin 1
						// entries take 15 px because their icon is 14 px.
						if( i == 0 )
							y += 14;
						else
							y += 13;
					}
					
					// When the column nears the bottom it restarts at y = 15 in a new column 45 px
					// to the right.
					if( y > screenHeight-20 )
					{
						y = 15;
						x += 45;
					}
				}
				
				for( int i = 0;i < snakes.size();++i )
				{
					Snake snake2 = snakes.get(i);
					if( snake2 != null && snake2.skin == 1 )
					{
						int tOffs = snake2.colorIndex*14;
						srcRect.set( 165+tOffs,257,165+14+tOffs,257+14 );
						dstRect.set( x-1,y,x+14-1,y+14 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
						// Skin 1 snakes use the odd digit sprite for their color. Skin 0 snakes
						// use the color index directly.
						int spriteIndex = snake2.colorIndex*2+1;
						if( cameraLockIndex == i && (int)(elapsedTime/8.0) % 2 == 0 )
						{ spriteIndex = 7; }
						
						drawNumber(		canvas, snake2.length,x+14,y+1, spriteIndex, false );
						
						y += 15;
					}
					if( y > screenHeight-20 )
					{ y = 15;
						x += 45; }
				}
			}
	    	
			// Corner markers around the selected snake (by index, or by color in mode 2)
			if( cameraLockIndex >= 0 )
			{
				if( roundType < 2 )
				{
					// In modes 0 and 1, cameraLockIndex is a position in snakes. In mode 2 it is
					// compared against colorIndex instead, so every snake of that color gets
					// markers.
					Snake snake = snakes.get(cameraLockIndex);
					if( snake != null )
					{
						int rectSize = 12;
						// The marker distance pulses from 12 down to 5 and then jumps back,
						// changing one step every 2 units of elapsedTime. It is then widened by
						// the snake's segmentWidth so the corners clear the head.
						rectSize -= (int)(elapsedTime/2.0) % 8;
						rectSize += snake.segmentWidth;
						
						int size = 8;
					
						srcRect.set( 432,332, 432+size,332+size );
						dstRect.set( (int)snake.headX+cameraX-rectSize-size/2,(int)snake.headY+cameraY+rectSize-size/2, (int)snake.headX+cameraX-rectSize+size/2,(int)snake.headY+cameraY+rectSize+size/2 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
					
						srcRect.set( 432,340, 432+size,340+size );
						dstRect.set( (int)snake.headX+cameraX-rectSize-size/2,(int)snake.headY+cameraY-rectSize-size/2, (int)snake.headX+cameraX-rectSize+size/2,(int)snake.headY+cameraY-rectSize+size/2 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
						srcRect.set( 432,348, 432+size,348+size );
						dstRect.set( (int)snake.headX+cameraX+rectSize-size/2,(int)snake.headY+cameraY-rectSize-size/2, (int)snake.headX+cameraX+rectSize+size/2,(int)snake.headY+cameraY-rectSize+size/2 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
						srcRect.set( 432,356, 432+size,356+size );
						dstRect.set( (int)snake.headX+cameraX+rectSize-size/2,(int)snake.headY+cameraY+rectSize-size/2, (int)snake.headX+cameraX+rectSize+size/2,(int)snake.headY+cameraY+rectSize+size/2 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
					}
				}
				else
				{
					for( int i = 0;i < snakes.size();++i )
					{
						Snake snake = snakes.get(i);
						if( snake != null && snake.colorIndex == cameraLockIndex )
						{
							int rectSize = 12;
							rectSize -= (int)(elapsedTime/2.0) % 8;
							rectSize += snake.segmentWidth;
							
							int size = 8;
						
							srcRect.set( 432,332, 432+size,332+size );
							dstRect.set( (int)snake.headX+cameraX-rectSize-size/2,(int)snake.headY+cameraY+rectSize-size/2, (int)snake.headX+cameraX-rectSize+size/2,(int)snake.headY+cameraY+rectSize+size/2 );
							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
							srcRect.set( 432,340, 432+size,340+size );
							dstRect.set( (int)snake.headX+cameraX-rectSize-size/2,(int)snake.headY+cameraY-rectSize-size/2, (int)snake.headX+cameraX-rectSize+size/2,(int)snake.headY+cameraY-rectSize+size/2 );
							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
							
							srcRect.set( 432,348, 432+size,348+size );
							dstRect.set( (int)snake.headX+cameraX+rectSize-size/2,(int)snake.headY+cameraY-rectSize-size/2, (int)snake.headX+cameraX+rectSize+size/2,(int)snake.headY+cameraY-rectSize+size/2 );
							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
							
							srcRect.set( 432,356, 432+size,356+size );
							dstRect.set( (int)snake.headX+cameraX+rectSize-size/2,(int)snake.headY+cameraY+rectSize-size/2, (int)snake.headX+cameraX+rectSize+size/2,(int)snake.headY+cameraY+rectSize+size/2 );
							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						}
					}
				}
			}
	    	
	    	if( roundWon )
	    	{ drawLocalizedText(	canvas, language, "YOU WON!","ПОБЕДА!", -1000, 210, 31,3 ); gameEnded = false; }
	    	else
	    	{
	    		if( roundLost )
	    		{
	    			drawLocalizedText(	canvas, language, "LEVEL FAILED","ПРОВАЛ", -1000, 210, 170,3 );
	    			gameEnded = false;
	    		}
	    	}
	    	
			if( messageTimer > 0 )
			{
				drawString( canvas, message,-1000,90,12 );
				// The countdown is advanced here by frameDelta, so the message lasts only as long
				// as frames are drawn.
				messageTimer -= frameDelta;
			}
		}

        
        // Tiled background, then the isometric map cells visible on screen
        private void drawTerrain( Canvas canvas, int cameraX,int cameraY )
        {
        	// The 320 px background tile scrolls at half the camera speed, and the loops start at
        	// -320 so the strip uncovered by the offset is still filled. For example, cameraX = 0
        	// gives 320 - (960/2 % 320) = 320 - 160 = 160.
        	int scrollOffset1 = 320-(-cameraX+960)/2 % 320;
        	int scrollOffset2 = 320-(-cameraY+640)/2 % 320;
        	for( int y2 = -320;y2 < screenHeight;y2+=320 )
        	{ for( int x2 = -320;x2 < screenWidth;x2+=320 )
        		{ canvas.drawBitmap( background, scrollOffset1+x2,scrollOffset2+y2, null ); } }
        	
        	// Every cell is visited, and only the ones inside the screen bounds are drawn.
        	for( int y = 0;y < mapHeight;++y )
        	{
        		int y2 = cellHeight*y + cameraY;
        		// Rows are culled against tileHeight, not cellHeight, because a tile is 9 px
        		// taller than the row spacing and overlaps the row below.
        		if( y2 > -tileHeight && y2 < screenHeight )
        		{
        			for( int x = 0;x < mapWidth;++x )
        			{
        				// Each map row is shifted left by halfCellWidth, which gives the isometric
        				// slant. For example, x = 2, y = 3 gives 36*2 - 18*3 = 18, plus cameraX.
        				int x2 = tileWidth*x-halfCellWidth*y + cameraX;
        				if( x2 > -tileWidth && x2 < screenWidth )
        				{
        					char cell = collisionGrid[x][y];
 							// Cell values of 0xFE and above have no tile and are never drawn.
 							if( cell >= 0x00FE ) continue;
 							// The cell value is a tile index into an atlas that is cellSize3 tiles
 							// wide. For example, cell 210 gives tx = 2, ty = 1, so the source rect
 							// is x 72..108, y 39..78.
 							int tx = cell % cellSize3;
 							int ty = cell / cellSize3;
 							srcRect.set( tx*tileWidth,ty*tileHeight, (tx+1)*tileWidth,ty*tileHeight+tileHeight );
 							dstRect.set( x2,y2, x2+tileWidth,y2+tileHeight );
 							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
        				}
        				
        			}
        		}
        	}
        }


		private void drawBerryGlows(Canvas cnv, int ofsX, int ofsY, int size)
		{

			for (int index = 0; index < berryCount; index++)
			{
				int x = berryXs[index] + ofsX;
				int y = berryYs[index] + ofsY;

				int red = 0;
				int green = 0;
				int blue = 0;

				switch (berryTypes[index])
				{
				case 0:
					red = 210;
					green = 50;
					blue = 0;
					break;
				case 1:
					red = 100;
					green = 0;
					blue = 230;
					break;
				case 2:
					red = 200;
					green = 0;
					blue = 200;
					break;
				case 3:
					red = 0;
					green = 0;
					blue = 230;
					break;
				case 4:
					red = 0;
					green = 200;
					blue = 200;
					break;
				case 5:
					red = 0;
					green = 200;
					blue = 0;
					break;
				case 6:
					red = 50;
					green = 0;
					blue = 230;
					break;
				case 7:
					red = 200;
					green = 200;
					blue = 0;
				// Case 7 has no break and falls into default, which only breaks, so the result is
				// the same.
				default:
					break;
				}

				if (inBounds(x, y, size))
				{
					// Each nonzero channel adds one tile from glowBitmap at 40% of its value as
					// alpha; tiles are size wide, blue first, then green, then red.
					if (blue > 0) {
						alphaPaint.setAlpha((int)(blue * 0.4f));
						srcRect.set(0, 0, size, size);
						dstRect.set(x, y, x + size, y + size);
						cnv.drawBitmap(glowBitmap, srcRect, dstRect, alphaPaint);
					}
					if (green > 0) {
						alphaPaint.setAlpha((int)(green * 0.4f));
						srcRect.set(size, 0, size * 2, size);
						dstRect.set(x, y, x + size, y + size);
						cnv.drawBitmap(glowBitmap, srcRect, dstRect, alphaPaint);
					}
					if (red > 0) {
						alphaPaint.setAlpha((int)(red * 0.4f));
						srcRect.set(size * 2, 0, size * 3, size);
						dstRect.set(x, y, x + size, y + size);
						cnv.drawBitmap(glowBitmap, srcRect, dstRect, alphaPaint);
					}
				}
			}
		}


		// Draws up to three digits; leading zeros are not drawn, but their space is kept when digit3Unskipped is set
		private void drawNumber(Canvas cnv, int num, int x, int y, int srcY, boolean digit3Unskipped) {

			// Digits are 9x12 tiles starting at x 564, one row of 12 pixels per srcY. Example: num
			// 275 gives hundreds offset 2*9 = 18, so source x 582..591.
			int digit3Offset = num>99 ? ((num/100)%10)*9:0;
			srcRect.set(564+digit3Offset, srcY*12, 573+digit3Offset, (srcY+1)*12);
			dstRect.set(x, y, x+9, y+12);
			if (num>99) cnv.drawBitmap(fontSheet, srcRect ,dstRect, null);
		
			// Without digit3Unskipped a missing hundreds digit takes no space, so shorter numbers
			// start further left.
			x += digit3Unskipped || num>99 ? 9:0;

			int digit2Offset = num>9 ? ((num/10)%10)*9:0;
			srcRect.set(564+digit2Offset, srcY*12, 573+digit2Offset, (srcY+1)*12);
			dstRect.set(x, y, x+9, y+12);
			if (num>9) cnv.drawBitmap(fontSheet, srcRect ,dstRect, null);
			
			x += digit3Unskipped || num>9 ? 9:0;

			// The units digit is always drawn, so 0 shows as a single 0.
			int digit1Offset = (num%10)*9;
			srcRect.set(564+digit1Offset, srcY*12, 573+digit1Offset, (srcY+1)*12);
			dstRect.set(x, y, x+9, y+12);
			cnv.drawBitmap(fontSheet, srcRect, dstRect, null);
		}
			                                                           

		private void drawSelectableText(Canvas cnv, int idx, int lang, String textEn, String textRu, int x, int y, int alpha, int size) {
			if (lang == 0)
				drawSelectableLine(cnv, idx, textEn, x, y, alpha, size);
			else
				drawSelectableLine(cnv, idx, textRu, x, y, alpha, size);
		}

		private void drawSelectableLine(Canvas cnv, int idx, String label, int x, int y, int alpha, int size) {
			boolean selected = idx == pressedId;
			// A pressed item draws with alpha 127 and the next size value instead of its own.
			drawBitmapText(cnv, label, x, y, selected? 127:alpha, size +(selected? 1:0));
			addButton(idx, label, x, y, alpha, size);
		}


		private void drawCenteredBitmap(Canvas cnv, Bitmap bitmap, int idx, int centerX, int centerY, Rect srcRect, int alpha, boolean screenBlend) {
			int x = centerX - srcRect.width()/2;
			int y = centerY - srcRect.height()/2;
			centerRect.set(x, y, x + srcRect.width(), y + srcRect.height()); 
			if(screenBlend) {
				alphaPaint.setAlpha(alpha);
				cnv.drawBitmap(bitmap, srcRect, centerRect, alphaPaint);
			}
			else {
				altPaint.setAlpha(alpha);
				cnv.drawBitmap(bitmap, srcRect, centerRect, altPaint);
			}
			addHitArea(idx, centerX, centerY, srcRect);
			// The highlighted item is drawn a second time over itself with alphaPaint.
			if(idx == highlightIndex) {
				alphaPaint.setAlpha(alpha);
				cnv.drawBitmap(bitmap, srcRect, centerRect, alphaPaint);
			}
		}


		private void paintFrame(Canvas cnv1, Canvas cnv2) { //cnv1 draws into the back buffer, cnv2 is the screen
			// When buffer and screen sizes match, drawing goes straight to the screen canvas and
			// the back buffer is not used.
			boolean scalable = screenWidth == bufferWidth && screenHeight == bufferHeight; //backbuffer is not needed if both sizes match
			//draw scene into buffer
			if(screenState==200||screenState==201) drawBackground(scalable? cnv2 : cnv1);
			else if(screenState==255) drawScene(scalable? cnv2 : cnv1);
			else drawScreen(scalable? cnv2 : cnv1);
			//draw buffer into screen
			if (!scalable) {
				srcRect.set(0, 0, screenWidth, screenHeight);
				dstRect.set(0, 0, bufferWidth, bufferHeight);
				
				// The filtering paint is used only when the target is less than twice the source
				// in some direction; at 2x or more the plain copy is used.
				if(bufferWidth < screenWidth*2 || bufferHeight < screenHeight*2) cnv2.drawBitmap(backBuffer, srcRect, dstRect, filterPaint);
				else cnv2.drawBitmap(backBuffer, srcRect, dstRect, null);
			}
		}


		// Draws the two side sprites of every body segment, turned to the segment's direction and animated over time
		private void drawSnake(Canvas cnv, Snake snake1, int ofsX, int ofsY) {
			int spriteX;
			int spriteY;
			int spriteX2;
			int spriteY2;

			int baseX;
			int scrX;
			int scrY;
			int direction;
			int frame;
			int frame2;
			int offset;
			
			double angle;
			if (snake1 != null)
			{
				if (snake1.skin==0) 
				{
					// Runs from the tail end towards the head, skipping index 0 and the last path
					// entry.
					for (int segment=snake1.length - 2; segment > 0; --segment) {
						baseX = snake1.pathX[segment] + ofsX + snake1.halfSegment - 7;
						int baseY = snake1.pathY[segment] + ofsY + snake1.halfSegment - 7;
						if (inBounds(baseX, baseY , snake1.segmentHeight)) {
							// Segment 1 takes its direction from the head position, as there is no
							// earlier path point to compare with.
							if (segment == 1) {
								angle = Math.atan2(snake1.pathY[segment] - snake1.headY, snake1.pathX[segment] - snake1.headX);
							} else {
								angle = Math.atan2(snake1.pathY[segment] - snake1.pathY[segment - 1], snake1.pathX[segment] - snake1.pathX[segment - 1]);
							}

							// Angle is shifted from -pi..pi to 0..2pi and split into 16 sectors of
							// pi/8, rounded to the nearest; the % 16 folds +pi back onto sector 0.
							// Example: angle 0 gives (pi/pi)*8+0.5 = 8.5, so direction 8.
							direction = (int)((3.1415926535897931d + angle) / 3.1415926535897931d * 8d + 0.5d) % 16;
							// The frame steps every 2 time units and is offset by segment index so
							// neighbouring segments are out of phase; mapping 3 to 1 makes the
							// cycle 0,1,2,1.
							frame = (int)(elapsedTime / 2d + segment) % 4;
							if (frame == 3) frame = 1;
							// The opposite side runs two steps ahead so the two sides of a segment
							// do not move in step.
							frame2 = (int)(elapsedTime / 2d + 2d + segment) % 4;
							if (frame2 == 3) frame2 = 1;
							offset = 21;
							spriteX = 178 + direction * 14;
							spriteY = 467 + frame * 14;
							// The sprites sit at right angles to the travel direction, offset
							// pixels out on each side.
							scrX = baseX + (int)(offset * Math.cos(1.5707963267948966d + angle));
							scrY = baseY + (int)(offset * Math.sin(1.5707963267948966d + angle));
							srcRect.set(spriteX, spriteY, spriteX+14, spriteY+14); 
							dstRect.set(scrX, scrY, scrX+14, scrY+14); 
							cnv.drawBitmap(spriteSheet, srcRect, dstRect, null); 
						
							// The second sprite faces the opposite way: adding 8 of 16 sectors
							// turns it by half a circle.
							spriteX2 = 178+((8+direction)%16)*14;
							spriteY2 = 467+frame2*14;
							scrX = baseX - (int)(offset * Math.cos(1.5707963267948966d + angle));
							scrY = baseY - (int)(offset * Math.sin(1.5707963267948966d + angle));
							srcRect.set(spriteX2, spriteY2, spriteX2+14, spriteY2+14); 
							dstRect.set(scrX, scrY, scrX+14, scrY+14); 
							cnv.drawBitmap(spriteSheet, srcRect, dstRect, null);							                      
						}
					}
				} 
				else    
				{
					for (int segment=snake1.length - 2; segment > 0; --segment) {
						baseX = snake1.pathX[segment] + ofsX + snake1.halfSegment - 7;
						int baseY = snake1.pathY[segment] + ofsY + snake1.halfSegment - 7;
						if (inBounds(baseX, baseY , snake1.segmentHeight)) {
							if (segment == 1) {
								angle = Math.atan2(snake1.pathY[segment] - snake1.headY, snake1.pathX[segment] - snake1.headX);
							} else {
								angle = Math.atan2(snake1.pathY[segment] - snake1.pathY[segment - 1], snake1.pathX[segment] - snake1.pathX[segment - 1]);
							}

							direction = (int)((3.1415926535897931d + angle) / 3.1415926535897931d * 8d + 0.5d) % 16;
							frame = (int)(elapsedTime / 2d + segment) % 4;
							if (frame == 3) frame = 1;
							frame2 = (int)(elapsedTime / 2d + 2d + segment) % 4;
							if (frame2 == 3) frame2 = 1;
							offset = 31;
							spriteX = 178 + direction * 14;
							spriteY = 467 + frame * 14;
							scrX = baseX + (int)(offset * Math.cos(1.5707963267948966d + angle));
							scrY = baseY + (int)(offset * Math.sin(1.5707963267948966d + angle));
							srcRect.set(spriteX, spriteY, spriteX+14, spriteY+14); 
							dstRect.set(scrX, scrY, scrX+14, scrY+14); 
							cnv.drawBitmap(spriteSheet, srcRect, dstRect, null); 
						
							spriteX2 = 178+((8+direction)%16)*14;
							spriteY2 = 467+frame2*14;
							scrX = baseX - (int)(offset * Math.cos(1.5707963267948966d + angle));
							scrY = baseY - (int)(offset * Math.sin(1.5707963267948966d + angle));
							srcRect.set(spriteX2, spriteY2, spriteX2+14, spriteY2+14); 
							dstRect.set(scrX, scrY, scrX+14, scrY+14); 
							cnv.drawBitmap(spriteSheet, srcRect, dstRect, null);							                      
						}
					}

				}

			}

		}


		// Draws text with the bitmap font; an x below -999 centres the text horizontally
		private void drawString(Canvas cnv, String text, int x, int y, int spriteX) {
			// An empty string draws nothing, which also keeps the centring sum from running on
			// zero width.
			if (!text.equals(""))
			{
				// Text is placed in a 320x320 area centred on the screen; the centred form uses
				// spriteX as the advance per character.
				int startX = (x < -999? (screenWidth - text.length() * spriteX) / 2: screenWidth/2 - 160 + x);
				int startY = y + (screenHeight/2 - 160);

				for (int index = 0; index < text.length(); index++) {
					char ch = text.charAt(index);
					int glyph;
					int rowY;
					int columnOffset;

					if (ch >= 'A' && ch <= 'Z') {
						glyph = ch - 'A';
						rowY = 85;
						columnOffset = 0;
					} else if (ch >= 'a' && ch <= 'z') {
						glyph = ch - 'a';
						rowY = 71;
						columnOffset = 0;
					} else if (ch >= '\u0410' && ch <= '\u042f') {
						glyph = ch - '\u0410';
						rowY = 26;
						columnOffset = 93;
					} else if (ch >= '\u0430' && ch <= '\u044f') {
						glyph = ch - '\u0430';
						rowY = 12;
						columnOffset = 93;
					} else if (ch >= '0' && ch <= '9') {
						// Digits and punctuation follow the 26 small letters on row 71, at glyphs
						// 26 to 40.
						glyph = 26 + (ch - '0');
						rowY = 71;
						columnOffset = 0;
					} else if (ch == '.') {
						glyph = 36;
						rowY = 71;
						columnOffset = 0;
					} else if (ch == ',') {
						glyph = 37;
						rowY = 71;
						columnOffset = 0;
					} else if (ch == '!') {
						glyph = 38;
						rowY = 71;
						columnOffset = 0;
					} else if (ch == '-') {
						glyph = 39;
						rowY = 71;
						columnOffset = 0;
					} else if (ch == ':') {
						glyph = 40;
						rowY = 71;
						columnOffset = 0;
					} else {
						// Any other character is skipped but still takes one advance of space.
						glyph = -1;
						rowY = 71;
						columnOffset = 0;
					} 
					if (glyph >= 0) {
						srcRect.set(glyph * 10 + columnOffset, rowY, columnOffset + (glyph * 10 + 10), rowY+14); 
						// Each glyph is drawn 10 pixels wide while the pen advances by spriteX, so
						// a spriteX other than 10 spaces or overlaps glyphs.
						dstRect.set(index * spriteX + startX, startY, index * spriteX + startX + 10, startY + 14); 
						cnv.drawBitmap(fontSheet, srcRect, dstRect, null);
					}
				}
			}
		
		}



        private void drawScene(Canvas canvas) {
            if (player != null && cameraLockIndex < 0) {
                if (cameraMode == 2) {
                    if (flipped) {
                        // At top speed the camera leads the head along its heading so more of the
                        // track ahead stays visible. The flipped screen swaps which axis gets the
                        // 100-pixel lead and which gets 50.
                        cameraX = (int) ((screenWidth / 2) - player.headX - Math.cos(player.heading) * 50);
                        cameraY = (int) ((screenHeight / 2) - player.headY - Math.sin(player.heading) * 100);
                    } else {
                        cameraX = (int) ((screenWidth / 2) - player.headX - Math.cos(player.heading) * 100);
                        cameraY = (int) ((screenHeight / 2) - player.headY - Math.sin(player.heading) * 50);
                    }
                } else if (cameraMode == 1) {
                    // At middle speed only one axis leads, by 50 pixels: Y when flipped, X
                    // otherwise.
                    if (flipped) {
                        cameraX = (int) ((screenWidth / 2) - player.headX);
                        cameraY = (int) ((screenHeight / 2) - player.headY - Math.sin(player.heading) * 50);
                    } else {
                        cameraX = (int) ((screenWidth / 2) - player.headX - Math.cos(player.heading) * 50);
                        cameraY = (int) ((screenHeight / 2) - player.headY);
                    }

                } else {
                    // At the lowest speed the head stays exactly at screen centre.
                    cameraX = (int) ((screenWidth / 2) - player.headX);
                    cameraY = (int) ((screenHeight / 2) - player.headY);
                }
            }

            // The camera eases in two stages. Beyond 50 pixels from the target both steps apply,
            // moving 12 × frameDelta. Between 10 and 50 pixels only the 4 × frameDelta step
            // applies. Within 10 pixels the camera stops, so it never jitters around the target.
            if (cameraLockIndex >= 0) { // ease the camera toward its locked target
                if (cameraX > cameraTargetX + 50) {
                    cameraX = (int) (cameraX - 8 * frameDelta);
                }
                if (cameraX < cameraTargetX - 50) {
                    cameraX = (int) (cameraX + 8 * frameDelta);
                }
                if (cameraY > cameraTargetY + 50) {
                    cameraY = (int) (cameraY - 8 * frameDelta);
                }
                if (cameraY < cameraTargetY - 50) {
                    cameraY = (int) (cameraY + 8 * frameDelta);
                }
                if (cameraX > cameraTargetX + 10) {
                    cameraX = (int) (cameraX - 4 * frameDelta);
                }
                if (cameraX < cameraTargetX - 10) {
                    cameraX = (int) (cameraX + 4 * frameDelta);
                }
                if (cameraY > cameraTargetY + 10) {
                    cameraY = (int) (cameraY - 4 * frameDelta);
                }
                if (cameraY < cameraTargetY - 10) {
                    cameraY = (int) (cameraY + 4 * frameDelta);
                }
            }

            // Terrain is drawn first so that everything after it is layered on top.
            drawTerrain(canvas, cameraX, cameraY - headOffsetY);

            // Snakes with flightTime at or below zero are drawn first, so raised snakes drawn later
            // overlap them.
            for (int i = snakes.size() - 1; i >= 0; --i) {
                if (snakes.get(i) != null && snakes.get(i).flightTime <= 0) {
                    // Shifting by halfSegment turns the snake's centre coordinates into sprite
                    // top-left corners.
                    drawSnakeBody(canvas, snakes.get(i), cameraX - snakes.get(i).halfSegment, cameraY - snakes.get(i).halfSegment);
                }
            }

            // Raised snakes get a drawSnakeBody pass here and a drawSnake pass in the next loop.
            // Every raised snake's first layer is therefore beneath every raised snake's second
            // layer.
            for (int i = snakes.size() - 1; i >= 0; --i) {
                if (snakes.get(i) != null && snakes.get(i).flightTime > 0) {
                    drawSnakeBody(canvas, snakes.get(i), cameraX - snakes.get(i).halfSegment, cameraY - snakes.get(i).halfSegment);
                }
            }

            for (int i = snakes.size() - 1; i >= 0; --i) {
                if (snakes.get(i) != null && snakes.get(i).flightTime > 0) {
                    drawSnake(canvas, snakes.get(i), cameraX - snakes.get(i).halfSegment, cameraY - snakes.get(i).halfSegment);
                }
            }

            drawBerries(canvas, cameraX - halfCell, cameraY - halfCell);

            drawShots(canvas, cameraX - halfShot, cameraY - halfShot);

            drawBlocks(canvas, cameraX - halfCell, cameraY - halfCell);

            // The glow-sheet cells are square with a side equal to the bitmap height. Shifting by
            // half of that centres each glow on its point.
            drawBerryGlows(canvas, cameraX - glowBitmap.getHeight() / 2, cameraY - glowBitmap.getHeight() / 2, glowBitmap.getHeight());

            drawBlockGlows(canvas, cameraX - glowBitmap.getHeight() / 2, cameraY - glowBitmap.getHeight() / 2, glowBitmap.getHeight());


            drawEffects(canvas, cameraX - glowBitmap.getHeight() / 2, cameraY - glowBitmap.getHeight() / 2, glowBitmap.getHeight());

            drawParticles(canvas, cameraX - 4, cameraY - 4);

            drawFrame(canvas);
        }


        /**
         * Each berry is drawn at full size when on screen. A berry off screen but closer than
         * markerRange to the centre instead gets a half-size marker at the screen edge.
         */
        private void drawBerries(Canvas canvas, int dx, int dy) {
            double t;
            int frame = 0;
            int drawX;
            int drawY;
            int distance;
            int t2 = screenWidth / 2;
            int t3 = screenHeight / 2;
            int row = 0;
            for (int i = 0; i < berryCount; ++i) {
                drawX = berryXs[i] + dx;
                drawY = berryYs[i] + dy;
                switch (berryTypes[i]) {
                    case 0:
                    case 1:
                    case 2:
                        // Types 0 to 2 loop frames 0, 1, 2, 3, one frame per 2 units of
                        // elapsedTime.
                        t = elapsedTime / 2.0;
                        frame = (int) t % 4;
                        break;
                    case 3:
                    case 5:
                        // Types 3 and 5 loop backwards, 3, 2, 1, 0, and more slowly, at 2.5 units
                        // per frame.
                        t = elapsedTime / 2.5;
                        frame = 3 - (int) t % 4;
                        break;
                    case 4:
                    case 6:
                        t = elapsedTime / 2.0;
                        // Types 4, 6 and 7 ping-pong. Since (t % 6) - 2 runs -2 to 3, its absolute
                        // value gives 2, 1, 0, 1, 2, 3, which stays within frames 0 to 3.
                        frame = Math.abs((int) t % 6 - 2);
                        break;
                    case 7:
                        t = elapsedTime / 2.0;
                        frame = Math.abs((int) t % 6 - 2);
                        break;
                    default:
                        frame = 0;
                        break;
                }
                // Each berry type has its own sprite row, cellSize pixels tall, starting 192
                // pixels down the sheet. For example, type 2 starts at y = 268.
                row = cellSize * berryTypes[i] + 192;

                // off-screen berry: draw a small faded marker at the screen edge toward it
                if (!inBounds(drawX, drawY, 0)) {
                    distance = (int) Math.sqrt(distanceSquared(t2, t3, drawX, drawY));
                    if (distance < markerRange) {
                        int x = drawX;
                        int y = drawY;
                        // Once one coordinate is clamped to an edge, the other is recomputed along
                        // the line from the screen centre to the berry, so the marker points
                        // toward it. A later Y clamp overrides an earlier X clamp.
                        if (x >= screenWidth - halfCell) {
                            x = screenWidth - halfCell;
                            y = ((t3 - drawY) * (t2 - x) / (drawX - t2)) + t3;
                        }
                        if (x < -halfCell) {
                            x = -halfCell;
                            y = ((t3 - drawY) * (t2 - x) / (drawX - t2)) + t3;
                        }
                        if (y >= screenHeight - halfCell) {
                            y = screenHeight - halfCell;
                            x = ((t2 - drawX) * (t3 - y) / (drawY - t3)) + t2;
                        }
                        if (y < -halfCell) {
                            y = -halfCell;
                            x = ((t2 - drawX) * (t3 - y) / (drawY - t3)) + t2;
                        }
                        // The half-size marker is shifted a quarter cell inward so it stays inside
                        // the clamped cell.
                        x += (halfCell / 2);
                        y += (halfCell / 2);
                        // Alpha is 255 up to markerFadeStart, then falls linearly to 0 at markerRange.
                        // With 512 and 1024, a distance of 768 gives 255 - 256 × 255 / 512 = 128,
                        // and a distance of 1023 still gives 1.
                        if (distance <= markerFadeStart)
                            altPaint.setAlpha(255);
                        else
                            altPaint.setAlpha(255 - (distance - markerFadeStart) * 255 / (markerRange - markerFadeStart));
                        // The marker always uses frame 0 of the berry's row.
                        srcRect.set(0, row, cellSize, row + cellSize);
                        dstRect.set(x, y, x + cellSize / 2, y + cellSize / 2);
                        canvas.drawBitmap(spriteSheet, srcRect, dstRect, altPaint);
                    }

                }

                if (inBounds(drawX, drawY, cellSize)) {
                    srcRect.set(frame * cellSize, row, (frame + 1) * cellSize, row + cellSize);
                    dstRect.set(drawX, drawY, drawX + cellSize, drawY + cellSize);
                    canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
                }
            }
        }


        /**
         * Flashes a coloured glow at the effect cell while flashTimer is positive, fading as the
         * timer runs down.
         */
        private void drawEffects(Canvas canvas, int dx, int dy, int dimension) {
            if (flashTimer <= 0) {
                return;
            }
            // The timer drops once per frame before drawing, whether or not the glow is visible.
            flashTimer -= frameDelta;
            // fading flash, one glow layer per colour channel
            for (int i = 0, x, y; i < 2; ++i) {
                x = flashX + dx;
                y = flashY + dy;
                int blue = 255;
                int green = 0;
                int red = 0;
                switch (i == 0 ? flashColor1 : flashColor2) {
                    case 0:
                        green = 0;
                        blue = 255;
                        red = 0;
                        break;
                    case 1:
                        green = 110;
                        blue = 220;
                        red = 0;
                        break;
                    case 2:
                        green = 200;
                        blue = 220;
                        red = 0;
                        break;
                    case 3:
                        green = 220;
                        blue = 0;
                        red = 0;
                        break;
                    case 4:
                        green = 200;
                        blue = 0;
                        red = 220;
                        break;
                    case 5:
                        green = 0;
                        blue = 0;
                        red = 255;
                        break;
                    case 6:
                        green = 0;
                        blue = 200;
                        red = 210;
                        break;
                    // Codes above 6 give all-zero channels, so nothing is drawn for that pass.
                    default:
                        green = 0;
                        blue = 0;
                        red = 0;
                        break;
                }
                // Off-screen glows skip drawing but still cost the timer decrement above.
                if (!inBounds(x, y, dimension)) {
                    continue;
                }
                // Channel strength scales with the remaining time over effectDuration. For example,
                // with 2.5 left and effectDuration 5, a channel of 220 becomes 110.
                blue = (int) (blue * flashTimer / effectDuration);
                green = (int) (green * flashTimer / effectDuration);
                red = (int) (red * flashTimer / effectDuration);
                // Glow-sheet columns 0, 1 and 2 hold the blue, green and red layers. Each is drawn
                // only when its faded strength is still above zero.
                if (blue > 0) {
                    alphaPaint.setAlpha(blue);
                    srcRect.set(0 * dimension, 0, 0 * dimension + dimension, dimension);
                    dstRect.set(x, y, x + dimension, y + dimension);
                    canvas.drawBitmap(glowBitmap, srcRect, dstRect, alphaPaint);
                }
                if (green > 0) {
                    alphaPaint.setAlpha(green);
                    srcRect.set(1 * dimension, 0, 1 * dimension + dimension, dimension);
                    dstRect.set(x, y, x + dimension, y + dimension);
                    canvas.drawBitmap(glowBitmap, srcRect, dstRect, alphaPaint);
                }
                if (red > 0) {
                    alphaPaint.setAlpha(red);
                    srcRect.set(2 * dimension, 0, 2 * dimension + dimension, dimension);
                    dstRect.set(x, y, x + dimension, y + dimension);
                    canvas.drawBitmap(glowBitmap, srcRect, dstRect, alphaPaint);
                }
            }
        }


       private void drawSnakeBody(Canvas g, Snake snake, int edgeOffsetX, int edgeOffsetY)
       {
          if (snake == null) return;
          int headProgress;
          int headY, headX;
          //size of the edge marker
          int markerSize = snake.segmentHeight/2;

          // Two passes split snakes by flightTime sign. Because each call handles one snake, only one
          // pass draws anything. The loop keeps the flightTime <= 0 case first if several draws are
          // batched.
          for (int pass = 0; pass < 2; pass++)
          {
             //first pass draws snakes with flightTime <= 0, second pass the others
             if (!((pass == 0 && snake.flightTime <= 0.0) || (pass == 1 && snake.flightTime > 0.0)))
                continue;

             if (snake.length > 1) {
                headProgress = snake.pathX[snake.length - 1] + edgeOffsetX;
                headY = snake.pathY[snake.length - 1] + edgeOffsetY;

                 if (inBounds(headProgress, headY, snake.segmentHeight))
                 {
                    srcRect.set(snake.spriteOffset,snake.frameHeight + snake.segmentHeight * 2,
                            snake.spriteOffset + snake.segmentHeight,snake.frameHeight + snake.segmentHeight*3);
                    dstRect.set(headProgress, headY, headProgress + snake.segmentHeight, headY + snake.segmentHeight);
                     g.drawBitmap(spriteSheet, srcRect, dstRect, null);
                 }
             }

             for (int k = snake.length - 2; k > 0; k--)
             {
                headProgress = snake.pathX[k] + edgeOffsetX;
                headY = snake.pathY[k] + edgeOffsetY;

                if (!inBounds(headProgress, headY, snake.segmentHeight)) continue;

                srcRect.set(snake.spriteOffset,snake.frameHeight + snake.segmentHeight,
                        snake.spriteOffset + snake.segmentHeight,snake.frameHeight + snake.segmentHeight*2);
                dstRect.set(headProgress, headY, headProgress + snake.segmentHeight, headY + snake.segmentHeight);
                g.drawBitmap(spriteSheet, srcRect, dstRect, null);
             }
             headX = (int)snake.headX + edgeOffsetX;
             headY = (int)snake.headY + edgeOffsetY;

             //marker at the screen edge pointing to a head outside the view
             if (! inBounds(headX, headY, 0))
             {
                int centerX = screenWidth / 2;
                int centerY = screenHeight/2;
                // The distance is measured from the screen centre. Only off-screen heads closer
                // than markerRange get a marker.
                int distance    =   (int)Math.sqrt(distanceSquared(centerX, centerY, headX, headY));
                if (distance < markerRange)
                {
                   int rightBoundary = screenWidth - markerSize;
                   int bottomBoundary = screenHeight - markerSize;
                   int markerX, markerY;
                   if (headX >= rightBoundary)
                   {
                      markerX = rightBoundary;
                      // Slides the marker along the line from the screen centre to the head until
                      // it meets the right boundary. The integer division by headX - centerX
                      // cannot be by zero here, since headX is at least rightBoundary, which lies
                      // right of centre.
                      markerY = centerY + ((centerY - headY) * (centerX - markerX)/(headX - centerX));
                   }
                   else
                   {
                      markerY = headY;
                      markerX = headX;
                   }
                   // The checks run right, left, bottom, top in that order. A later clamp can
                   // overwrite an earlier one, so reordering them changes where corner markers
                   // land.
                   if (markerX < -markerSize)
                   {
                      markerX = -markerSize;
                      // Recomputes Y on the centre-to-head line for the left boundary. This
                      // divides by headX - centerX and throws if the head sits exactly on the
                      // vertical centre line.
                      markerY = centerY + ((centerY - headY) * (centerX - markerX)/(headX - centerX));
                   }
                   if (markerY >= bottomBoundary)
                   {
                      markerY = bottomBoundary;
                      // Clamping to the bottom moves X back along the same line, so a corner case
                      // ends at the edge nearest the ray. This divides by headY - centerY.
                      markerX = centerX + ((centerX - headX) * (centerY - markerY)/(headY - centerY));
                   }
                   if (markerY < -markerSize)
                   {
                      markerY = -markerSize;
                      markerX = centerX + ((centerX - headX) * (centerY - markerY)/(headY - centerY));
                   }
                   // Shifts the marker by a quarter segment so it sits inside the clamp boundary
                   // instead of on it.
                   markerX += markerSize/2;
                   markerY += markerSize/2;

                   if (distance <= markerFadeStart)
                   {
                      altPaint.setAlpha(255);
                   }
                   else
                   {
                      // Alpha falls linearly from 255 at markerFadeStart to 0 at markerRange: with 512
                      // and 1024, a distance of 768 gives 255 - 256*255/512 = 128. The divisor is
                      // zero if the two sizes are made equal.
                      altPaint.setAlpha(255 - ((distance - markerFadeStart) * 255 / (markerRange - markerFadeStart)));
                   }

                   srcRect.set(snake.spriteOffset,snake.frameHeight + snake.segmentHeight,
                           snake.spriteOffset + snake.segmentHeight,snake.frameHeight + snake.segmentHeight*2);
                   dstRect.set(markerX, markerY, markerX + markerSize, markerY + markerSize);
                   g.drawBitmap(spriteSheet, srcRect, dstRect, altPaint);
                }
             }

             if (inBounds(headX, headY, snake.segmentHeight))
             {
                srcRect.set(snake.spriteOffset,snake.frameHeight,
                        snake.spriteOffset + snake.segmentHeight,snake.frameHeight + snake.segmentHeight);
                dstRect.set(headX, headY, headX + snake.segmentHeight, headY + snake.segmentHeight);
                g.drawBitmap(spriteSheet, srcRect, dstRect, null);

                 // When the target heading is a half turn or more away from the current heading,
                 // it snaps to the current heading. This keeps the head from spinning the long way
                 // round.
                 if (Math.abs(snake.targetHeading - snake.heading) >= Math.PI)
                    snake.targetHeading = snake.heading;

                 if (snake.skin == 0)
                 {
                    // The 36px head image is scaled by 0.5 to 18px, so (segmentHeight - 18) / 2
                    // centres it in the cell. The cos and sin terms push it 10px forward along the
                    // heading, and the + 0.5 rounds toward positive.
                    int bitmapWidth = (int) (snake.headX + edgeOffsetX + (snake.segmentHeight - 18) / 2) +
                            (int)(Math.cos(snake.heading) * 10.0 + 0.5);
                    int bitmapHeight = (int) (snake.headY + edgeOffsetY + (snake.segmentHeight - 18) / 2) +
                            (int)(Math.sin(snake.heading) * 10.0 + 0.5);
                    drawMatrix = g.getMatrix();
                    // Rotation pivots on the image centre (18, 18) before scaling and translating.
                    // Matrix operations apply in this order, so moving setRotate after postScale
                    // would pivot around the wrong point.
                    drawMatrix.setRotate((float) (snake.heading * 180 / Math.PI), 18f, 18f);
                    drawMatrix.postScale(0.5f, 0.5f);
                    drawMatrix.postTranslate(bitmapWidth, bitmapHeight);

                    // Snakes with a positive flightTime that have finished reloading get the faded head.
                    // In mode 2, snakes sharing playerColor's colour draw like the player.
                    if (snake.flightTime > 0.0 && snake.reloadTime <= 0)
                            g.drawBitmap(face2Bitmap, drawMatrix, smoothPaint);
                     else if (snake == player || (roundType == 2 && snake.colorIndex == playerColor))
                    {
                         if (snake.flightTime <= 0.0)
                         {
                            // A blinkTimer under 3 cycles blink, blink2, blink across one-unit steps,
                            // then the normal head is drawn.
                            if (snake.blinkTimer < 1.0f)
                               g.drawBitmap(face0aBitmap, drawMatrix, smoothPaint);
                            else if (snake.blinkTimer < 2.0f)
                               g.drawBitmap(face0bBitmap, drawMatrix, smoothPaint);
                            else if (snake.blinkTimer < 3.0f)
                               g.drawBitmap(face0aBitmap, drawMatrix, smoothPaint);
                            else
                               g.drawBitmap(face0Bitmap, drawMatrix, smoothPaint);
                         }
                         else
                         {
                            if (snake.blinkTimer < 1.0f)
                               g.drawBitmap(face1aBitmap, drawMatrix, smoothPaint);
                            else if (snake.blinkTimer < 2.0f)
                               g.drawBitmap(face1bBitmap, drawMatrix, smoothPaint);
                            else if (snake.blinkTimer < 3.0f)
                               g.drawBitmap(face1aBitmap, drawMatrix, smoothPaint);
                            else
                               g.drawBitmap(face1Bitmap, drawMatrix, smoothPaint);

                         }
                    }
                    else
                    {
                         if (snake.blinkTimer < 1.0f)
                            g.drawBitmap(face1aBitmap, drawMatrix, smoothPaint);
                         else if (snake.blinkTimer < 2.0f)
                            g.drawBitmap(face1bBitmap, drawMatrix, smoothPaint);
                         else if (snake.blinkTimer < 3.0f)
                            g.drawBitmap(face1aBitmap, drawMatrix, smoothPaint);
                         else
                            g.drawBitmap(face1Bitmap, drawMatrix, smoothPaint);
                    }


                    // The 84px overlay is scaled to 42px and centred the same way. It is rotated
                    // 90 degrees less than the head because of the overlay's orientation.
                    bitmapWidth = (int) (snake.headX + edgeOffsetX + (snake.segmentHeight - 42) / 2);
                    bitmapHeight = (int) (snake.headY + edgeOffsetY + (snake.segmentHeight - 42) / 2);
                    drawMatrix = g.getMatrix();
                    drawMatrix.setRotate((float) (snake.heading * 180 / Math.PI - 90), 42f, 42f);
                    drawMatrix.postScale(0.5f, 0.5f);
                    drawMatrix.postTranslate(bitmapWidth, bitmapHeight);
                    g.drawBitmap(spinesBitmap, drawMatrix, smoothPaint);
                 }
                 else
                 {
                    // For non-zero skins the head is scaled by 0.7222: 36 * 0.7222 is about 26 and
                    // 84 * 0.7222 is about 61, which gives the 26 and 61 centring constants. The
                    // head moves 15px forward.
                    int bitmapWidth = (int) (snake.headX + edgeOffsetX + (snake.segmentHeight - 26) / 2) +
                            (int)(Math.cos(snake.heading) * 15.0 + 0.5);
                    int bitmapHeight = (int) (snake.headY + edgeOffsetY + (snake.segmentHeight - 26) / 2) +
                            (int)(Math.sin(snake.heading) * 15.0 + 0.5);
                    drawMatrix = g.getMatrix();
                    drawMatrix.setRotate((float) (snake.heading * 180 / Math.PI), 18f, 18f);
                    drawMatrix.postScale(0.7222f, 0.7222f);
                    drawMatrix.postTranslate(bitmapWidth, bitmapHeight);

                    if (snake.blinkTimer < 1.0f)
                       g.drawBitmap(face1aBitmap, drawMatrix, smoothPaint);
                    else if (snake.blinkTimer < 2.0f)
                       g.drawBitmap(face1bBitmap, drawMatrix, smoothPaint);
                    else if (snake.blinkTimer < 3.0f)
                       g.drawBitmap(face1aBitmap, drawMatrix, smoothPaint);
                    else
                       g.drawBitmap(face1Bitmap, drawMatrix, smoothPaint);


                    bitmapWidth = (int) (snake.headX + edgeOffsetX + (snake.segmentHeight - 61) / 2);
                    bitmapHeight = (int) (snake.headY + edgeOffsetY + (snake.segmentHeight - 61) / 2);
                    drawMatrix = g.getMatrix();
                    drawMatrix.setRotate((float) (snake.heading * 180 / Math.PI - 90), 42f, 42f);
                    drawMatrix.postScale(0.7222f, 0.7222f);
                    drawMatrix.postTranslate(bitmapWidth, bitmapHeight);
                    g.drawBitmap(spinesBitmap, drawMatrix, smoothPaint);

                 }
             }

             if (snake.protectionTime > 0)
             {
                for (int k = snake.length - 2; k > 0; k--)
                {
                   //particles for protection
                   int baseX = snake.pathX[k] + edgeOffsetX + snake.halfSegment - 4;
                   int baseY = snake.pathY[k] + edgeOffsetY + snake.halfSegment - 4;
                   for (int i = 1; i <= 6; i++)
                   {
                      // The time-driven phase is kept below 65536 so products in later steps stay
                      // small. The `% 20` below shows each particle for 11 of every 20 phase
                      // steps.
                      int param = (int)(elapsedTime * i / 4.0) % 65536;
                      int addedParam = (i * 7 + k * 3 + param) % 20;

                      if (addedParam < 11)
                      {

                         // A pseudo-random but repeatable spot inside the segment, derived from
                         // particle index, segment index and phase.
                         int intX = baseX + (i * 7 + k * 11 + param/20) % snake.segmentHeight - snake.halfSegment;
                         int intY = baseY + (i * 15 + k * 13 + param/17) % snake.segmentHeight - snake.halfSegment;

                         // Distance from the middle of the visible window, 0 to 5. Times 9, it
                         // picks one of six 9px sprite columns, so particles grow then shrink.
                         int offsetParam = Math.abs(addedParam - 5);

                         int additionRow = (k + i) % 3;
                         //paint parameters
                         offsetParam *= 9;
                         additionRow *= 9;
                         if (inBounds(intX, intY, snake.segmentHeight))
                         {

                             srcRect.set(152 + offsetParam, 192 + additionRow,161 + offsetParam, 201 + additionRow);
                             dstRect.set(intX, intY, intX + 9, intY + 9);
                             g.drawBitmap(spriteSheet, srcRect, dstRect, null);
                         }
                      }
                   }
                }
             }
          }
       }


       private void drawBackground(Canvas g)
       {

          int alpha;

          // Fade in over the first 10 time units and fade out between 50 and 60. For example,
          // fadeTime 55 gives (5) * 255 / 10 = 127. The result is clamped to 0..255 below.
          if (fadeTime < 10)
          {
             alpha = (int)(fadeTime * 255 / 10);
          }
          else if (fadeTime > 50)
          {
             alpha = (int)((60 - fadeTime) * 255 / 10);
          }
          else
             alpha = 255;

          //fill with white color
          g.drawColor(Color.rgb(255,255,255));

          //set the paint alpha value
          if (alpha < 0)
             alpha = 0;
          else if (alpha > 255)
             alpha = 255;
          logoPaint.setAlpha(alpha);

          if(logoBitmap != null)
          {
              g.drawBitmap(logoBitmap,
                      (screenWidth - logoBitmap.getWidth()) / 2,
                      (screenHeight - logoBitmap.getHeight()) / 2 + 8,
                      logoPaint);
          }
       }


        private void drawBlocks(Canvas g, int edgeOffsetX, int edgeOffsetY)
        {
          int blockScreenX;
          int blockScreenY;
          for (int i = 0; i < blockCount; i++)
          {
             blockScreenX = blockX[i] + edgeOffsetX;
             blockScreenY = blockY[i] + edgeOffsetY;

              //restart sparkles animation timers
              if (blockOwnerIds[i] < 255)
              {
                  for (int k = 0; k < sparkCount; k++)
                  {
                      // A timer that rises past 35 restarts at 25 moving upward at a negative
                      // speed. One that falls below -19 restarts at 9 moving downward. Only values
                      // 9..25 are drawn.
                      if (sparkY[k] > 35)
                      {

                          sparkX[k] = (float)(7 + 19 * Math.random());
                          sparkY[k] = 25;
                          sparkSpeed[k] = (float)(-1 - Math.random()) / 4;
                      }
                      if (sparkY[k] < -19)
                      {
                          sparkX[k] = (float)(7 + 19 * Math.random());
                          sparkY[k] = 9;
                          sparkSpeed[k] = (float)(1 + Math.random()) / 4;
                      }
                      //next step animation
                      sparkY[k] += sparkSpeed[k] * frameDelta;
                  }
              }

              //marker at the screen edge pointing to an item outside the view
               if (! inBounds(blockScreenX, blockScreenY, 0))
               {
                  int centerX = screenWidth / 2;
                  int centerY = screenHeight/2;
                  int distance    =   (int)Math.sqrt(distanceSquared(centerX, centerY, blockScreenX, blockScreenY));
                  if (distance < markerRange)
                  {
                     // This uses the same edge clamping as the head marker, with half a cell as
                     // margin and a quarter cell as inset. The same divide-by-zero limits apply
                     // when the item lies on a centre line.
                     int rightBoundary = screenWidth - (HALF_CELL_SIZE);
                     int bottomBoundary = screenHeight - (HALF_CELL_SIZE);
                     int markerX, markerY;
                     if (blockScreenX >= rightBoundary)
                     {
                        markerX = rightBoundary;
                        markerY = centerY + ((centerY - blockScreenY) * (centerX - markerX)/(blockScreenX - centerX));
                     }
                     else
                     {
                        markerY = blockScreenY;
                        markerX = blockScreenX;
                     }
                     if (markerX < -HALF_CELL_SIZE)
                     {
                        markerX = -HALF_CELL_SIZE;
                        markerY = centerY + ((centerY - blockScreenY) * (centerX - markerX)/(blockScreenX - centerX));
                     }
                     if (markerY >= bottomBoundary)
                     {
                        markerY = bottomBoundary;
                        markerX = centerX + ((centerX - blockScreenX) * (centerY - markerY)/(blockScreenY - centerY));
                     }
                     if (markerY < -HALF_CELL_SIZE)
                     {
                        markerY = -HALF_CELL_SIZE;
                        markerX = centerX + ((centerX - blockScreenX) * (centerY - markerY)/(blockScreenY - centerY));
                     }



                     markerX += (HALF_CELL_SIZE/2);
                     markerY += (HALF_CELL_SIZE/2);

                     if (distance <= markerFadeStart)
                     {
                        altPaint.setAlpha(255);
                     }
                     else
                     {
                        altPaint.setAlpha(255 - ((distance - markerFadeStart) * 255 / (markerRange - markerFadeStart)));
                     }
                     // Owner id 255 marks the special item with its own sprite. Other ids index a
                     // row of CELL_SIZE-wide sprites starting at x 174.
                     if (blockOwnerIds[i] == 255)
                     {
                        srcRect.set(402, 391, 402 + CELL_SIZE, 391 + CELL_SIZE);
                     }
                     else
                     {
                        srcRect.set(174 + blockOwnerIds[i] * CELL_SIZE, 429,
                                174 + CELL_SIZE  + blockOwnerIds[i] * CELL_SIZE, 429 + CELL_SIZE);
                     }

                     dstRect.set(markerX, markerY, markerX + CELL_SIZE / 2, markerY + CELL_SIZE / 2);

                     g.drawBitmap(spriteSheet, srcRect, dstRect, altPaint);

                  }
               }

             if (inBounds(blockScreenX, blockScreenY, CELL_SIZE))
             {
                 if (blockOwnerIds[i] == 255)
                 {
                     srcRect.set(402, 391, 402 + CELL_SIZE, 391 + CELL_SIZE);
                 }
                 else
                 {
                     srcRect.set(174 + blockOwnerIds[i] * CELL_SIZE, 429,
                             174 + CELL_SIZE  + blockOwnerIds[i] * CELL_SIZE, 429 + CELL_SIZE);
                 }

                 dstRect.set(blockScreenX, blockScreenY, blockScreenX + CELL_SIZE, blockScreenY + CELL_SIZE);

                 g.drawBitmap(spriteSheet, srcRect, dstRect, null);

                 //draw sparkles
                 if (blockOwnerIds[i] < 255)
                 {

                     for (int k = 0; k < sparkCount; k++)
                     {
                         if (sparkY[k] >= 9 && sparkY[k] <= 25)
                         {

                             // Sparkle colour follows the item id in 5px steps, and alternating
                             // timers use the second row.
                             int offsetParam = blockOwnerIds[i] * 5;
                             int additionRow = (k % 2) * 5;

                             int intX = blockX[i] + edgeOffsetX + (int)sparkX[k];
                             int intY = blockY[i] + edgeOffsetY + (int)sparkY[k];
                             srcRect.set(152 + offsetParam, 219 + additionRow,157 + offsetParam, 224 + additionRow);
                             dstRect.set(intX, intY, intX + 5, intY + 5);
                             g.drawBitmap(spriteSheet, srcRect, dstRect, null);

                         }
                     }

                 }

                 //overlay strip on top of the item
                 srcRect.set(326, 391, 364 , 406);
                 // These are recomputed because they are unchanged since the loop started. The
                 // strip is drawn last so it overlays item and sparkles.
                 blockScreenX = blockX[i] + edgeOffsetX;
                 blockScreenY = blockY[i] + edgeOffsetY;
                 dstRect.set(blockScreenX, blockScreenY, blockScreenX + CELL_SIZE, blockScreenY + 15);
                 g.drawBitmap(spriteSheet, srcRect, dstRect, null);
             }
          }
       }


        private void drawBlockGlows(Canvas g, int edgeOffsetX, int edgeOffsetY, int currentCellSize)
        {
          int blockScreenX;
          int blockScreenY;

          float maxAlpha = 0.5f;
          for (int i = 0; i < blockCount; i++)
          {

              blockScreenX = blockX[i] + edgeOffsetX;
              blockScreenY = blockY[i] + edgeOffsetY;

              int rCol, gCol, bCol;

              // Each id maps to an RGB tint. Each non-zero channel draws the matching third of
              // glowBitmap at half its channel strength. For example, id 1 draws green at alpha 55
              // and blue at alpha 110. Unlisted ids, including 255, get no glow.
              switch  (blockOwnerIds[i])
              {
                  case 0:
                      rCol = 0;
                      gCol = 0;
                      bCol = 255;
                      break;
                  case 1:
                      rCol = 0;
                      gCol = 110;
                      bCol = 220;
                      break;
                  case 2:
                      rCol = 0;
                      gCol = 200;
                      bCol = 220;
                      break;
                  case 3:
                      rCol = 0;
                      gCol = 220;
                      bCol = 0;
                      break;
                  case 4:
                      rCol = 220;
                      gCol = 200;
                      bCol = 0;
                      break;
                  case 5:
                      rCol = 255;
                      gCol = 0;
                      bCol = 0;
                      break;
                  case 6:
                      rCol = 210;
                      gCol = 0;
                      bCol = 200;
                      break;
                  default:
                      rCol = gCol = bCol = 0;
                      break;
              }


             if (inBounds(blockScreenX, blockScreenY, currentCellSize))
             {
                 if (bCol > 0)
                 {
                     alphaPaint.setAlpha((int)(bCol * maxAlpha));
                     srcRect.set(0,0, currentCellSize, currentCellSize);
                     dstRect.set(blockScreenX, blockScreenY, blockScreenX + currentCellSize, blockScreenY + currentCellSize);
                     g.drawBitmap(glowBitmap, srcRect, dstRect , alphaPaint);
                 }
                 if (gCol > 0)
                 {
                     alphaPaint.setAlpha((int)(gCol * maxAlpha));
                     srcRect.set(currentCellSize,0, currentCellSize * 2, currentCellSize);
                     dstRect.set(blockScreenX, blockScreenY, blockScreenX + currentCellSize, blockScreenY + currentCellSize);
                     g.drawBitmap(glowBitmap, srcRect, dstRect , alphaPaint);
                 }
                 if (rCol > 0)
                 {
                     alphaPaint.setAlpha((int)(rCol * maxAlpha));
                     srcRect.set(currentCellSize*2,0, currentCellSize * 3, currentCellSize);
                     dstRect.set(blockScreenX, blockScreenY, blockScreenX + currentCellSize, blockScreenY + currentCellSize);
                     g.drawBitmap(glowBitmap, srcRect, dstRect , alphaPaint);
                 }
             }
          }
       }



        private void drawBanner(Canvas g)
        {
            // The banner is hidden only when screenState holds 255.
            if (screenState != 255)
            {

                srcRect.set(406, 365, 440 , 391);
                drawCenteredBitmap(g, spriteSheet, 0, 24,
                        screenHeight - 22,
                        srcRect,
                        160, true);
                drawFooter();
            }
        }


        private void drawShots(Canvas g, int edgeOffsetX, int edgeOffsetY)
        {
          int shotScreenX = 0;
          int shotScreenY = 0;

          for (int i = 0; i < maxProjectiles; i++)
          {
             // A y value below -1000 marks an inactive shot slot.
             if (shotY[i] < -1000) continue;

             if (! isInView(shotX[i], shotY[i], SHOT_SIZE)) continue;

             shotScreenX = (int)(  shotX[i] + edgeOffsetX);
             shotScreenY = (int)( shotY[i] + edgeOffsetY);

             // Cycles through 4 frames of 12px, moving one frame per 2 time units.
             int frameParam = ((int)(elapsedTime / 2) % 4) * 12;

              srcRect.set(152 + frameParam, 227 + 12,164 + frameParam, 251);
              dstRect.set(shotScreenX, shotScreenY, shotScreenX + SHOT_SIZE, shotScreenY + SHOT_SIZE);
              g.drawBitmap(spriteSheet, srcRect, dstRect, null);

              alphaPaint.setAlpha(200);
              srcRect.set(432, 0, 432 + 48, 48);
              // The 48px glow is scaled to SHOT_SIZE + 36 and centred by extending 18px on every
              // side.
              dstRect.set(shotScreenX - 18, shotScreenY - 18, shotScreenX + SHOT_SIZE + 18, shotScreenY + SHOT_SIZE + 18);
              g.drawBitmap(glowBitmap, srcRect, dstRect, alphaPaint);
          }
       }


       private void resetCounter()
       {
           hitCount = 0;
       }


		
		/**
		 * Renders the current menu or screen picked by screenState onto the given canvas, then draws
		 * the shared sprite layer last so it sits on top. Resets the camera, buttonCount and
		 * hitCount first, so every frame starts from zero.
		 */
		private void drawScreen(Canvas canvas) 
		{
			int i, i3;
			cameraX=0;
			cameraY=0;
			buttonCount=0;
			hitCount = 0;
			// Screens under 316 pixels tall count as compact; compact (0 or 1) scales menu spacing
			// so the items squeeze closer together.
			boolean compactScreen=screenHeight<316;
			int compact=compactScreen?1:0;
			
			if (background!=null)
			{
				// Tiles the background in 320-pixel steps starting at -320, offset by 190,140, so
				// the whole screen is covered whatever its size.
				for (int i2=-320;i2<screenHeight;i2+=320)
					for (i3=-320;i3<screenWidth;i3+=320)
						canvas.drawBitmap(background, 190+i3, 140+i2, null);

			}


			if (screenState==37)
			{
				drawLocalizedText(canvas, language, "REMOVE ADS", "УБРАТЬ РЕКЛАМУ", -1000, 50, 160, 1);
				boolean noBillingCompat;
				// Billing counts as unsupported when there is no helper or it is not bound; in
				// that case an explanation is shown instead of the purchase button.
				if (  (billingHelper == null) || (!billingHelper.m_bound))
					noBillingCompat=true;
				else noBillingCompat=false;
				if (noBillingCompat)
				{
					drawLocalizedText(canvas, language, "BILLING IS NOT", "ПОКУПКА НЕ", -1000, 127, 160, 1);
					drawLocalizedText(canvas, language, "SUPPORTED. YOUR", "ПОДДЕРЖИВАЕТСЯ.", -1000, 160, 160, 1);
					drawLocalizedText(canvas, language, "VERSION OF MARKET", "ОБНОВИТЕ ВЕРСИЮ", -1000, 195, 160, 1);
					drawLocalizedText(canvas, language, "MAY BE OUT OF DATE", "ПЛЕЙ МАРКЕТА", -1000, 228, 160, 1);
				}
				else		
				if (billingHelper.m_buyStarted)
				{
					drawLocalizedText(canvas, language, "EXPECTING SERVER", "ОБРАБОТКА", -1000, 160, 160, 1);
					drawLocalizedText(canvas, language, "RESPONSE...", "ТРАНЗАКЦИИ...", -1000, 195, 160, 1);
				}
				else
				{
					drawSelectableText(canvas, 0x01, language, "REMOVE ADS", "ОТКЛЮЧИТЬ", -1000, 130, 63, 3);
					drawSelectableText(canvas, 0x01, language, "FOR $1", "РЕКЛАМУ ЗА $1", -1000, 165, 63, 3);
				}
				drawBanner(canvas);
			}
			else if (screenState==21)
			{
				drawLocalizedText(canvas, language, "Would You like", "ВЫ ХОТИТЕ", -1000, 70, 160, 3);
				drawLocalizedText(canvas, language, "to read", "ПРОЧИТАТЬ", -1000, 110, 160, 3);
				drawLocalizedText(canvas, language, "tutorial before", "ИНСТРУКЦИЮ", -1000, 150, 160, 3);
				drawLocalizedText(canvas, language, "starting the game?", "ПЕРЕД ИГРОЙ?", -1000, 190, 160, 3);
				drawSelectableText(canvas, 0x01, language, "YES", "ДА", 100, 260, 63, 3);
				drawSelectableText(canvas, 0x02, language, "NO", "НЕТ", 220, 260, 63, 3);
				drawBanner(canvas);
			}
			else if (screenState==31)
			{
				int x, frame;
				for (i=0;i<particleCount;i++)
				{
					// Each particle circles the screen centre with its own radius (particleSizes)
					// and phase (particleAngles). X and Y use different time divisors (10 and
					// 7.333), so the path is a Lissajous-like curve rather than a circle.
					x=(int) (Math.sin(elapsedTime/10.0+particleAngles[i])*particleSizes[i]+screenWidth/2);
					int y=(int) (Math.cos(elapsedTime/7.333+particleAngles[i])*particleSizes[i]+screenHeight/2);
					// The sprite frame is picked from the angle mod 7, one of seven 38-pixel cells
					// in the row at y=116.
					frame=particleAngles[i]%7;
			        srcRect.set(frame*38,116,frame*38+38,154);
			        dstRect.set(x -19,y -19,x +19,y +19);
		
			        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
	
				}
				// The colour argument swings 0..254 as sin(t/4)*127+127, so the heading pulses.
				drawLocalizedText(canvas, language, "CONGRATULATIONS!!!", "ПОЗДРАВЛЯЮ!!!", -1000, 70, (int) (Math.sin(elapsedTime/4.0)*127.0+127.0), 3);
				drawLocalizedText(canvas, language, "YOU HAVE PASSED", "ВЫ ПРОШЛИ", -1000, 135, 0, 3);
				if (language==0) drawBitmapText(canvas, "ALL "+levelCount+" LEVELS!", -1000, 175, 0, 3);
				else drawBitmapText(canvas, "ВСЕ УРОВНИ!", -1000, 175, 0, 3);
				drawLocalizedText(canvas, language, "THANK YOU", "СПАСИБО ВАМ", -1000, 230, 160, 3);
				drawLocalizedText(canvas, language, "FOR PLAYING", "ЗА ИГРУ", -1000, 270, 160, 3);
				drawBanner(canvas);
			}
			else if (screenState==25)
			{
				drawBanner(canvas);
								
				// Flipped layouts have less vertical room, so the title sits 70 pixels higher.
				if (flipped)
					drawLocalizedText(canvas, language, "MAP OF LEVEL " + currentLevel, "КАРТА УРОВНЯ " + currentLevel, -1000, -screenHeight/2+160+30, 160, 3);
				else					
					drawLocalizedText(canvas, language, "MAP OF LEVEL " + currentLevel, "КАРТА УРОВНЯ " + currentLevel, -1000, -screenHeight/2+160+100, 160, 3);
				
				int x,y;
				int z, z1, w;
				// z is the larger map side. Every coordinate is scaled by z so the whole map fits
				// into roughly a 240x220 box, whichever side is longer.
				if (mapWidth>mapHeight) z = mapWidth;
				else z=mapHeight;
				
		    	srcRect.set(324,60,335,71);
				for (int i2 = 0; i2 < mapHeight; i2++)
				{

		    		// Rows map to y through (row - mapHeight/2)*220/z, centred on the screen. For
		    		// example, with mapHeight 20 and z 20, row 0 gives -110 and row 19 gives 99.
		    		y=((i2-mapHeight/2)*220/z);
		    		z1=y+11;
					
					// Only grid cells with a value in [cellSize3, 255) are drawn as wall tiles on
					// the map.
					for (i = 0; i < mapWidth; i++)
						if (collisionGrid[i][i2]>=cellSize3 && collisionGrid[i][i2]<255)
		    		{
		    			// Columns are sheared by -i2, so the grid is drawn skewed: x = (2*col -
		    			// row - mapWidth/2)*120/z, less 4 to centre the 11-pixel tile.
		    			w=((i*2-i2-mapWidth/2)*120/z)-4;
		    			
				    	dstRect.set(w+screenWidth/2,screenHeight/2+y,w+11+screenWidth/2,screenHeight/2+z1);
				        canvas.drawBitmap(fontSheet, srcRect, dstRect, null);
					
		    		}
				}
								
				// Snakes are drawn from last to first, so earlier entries in the list end up on
				// top.
				for (i3 = snakes.size() - 1; i3 >= 0; i3--)
				{
					Snake snake = snakes.get(i3);
					if (snake!=null)
					{
						 i = snake.colorIndex;

					    // The tail end (pathX/pathY at length-1) gets a smaller sprite than the
					    // body. The skin picks between two sprite rows, and colorIndex selects the
					    // column.
					    if (snake.length > 1)
					    {
					    	// Snake positions are in pixels. Dividing by tileWidth/cellHeight
					    	// gives cells; the x cell is then offset by mapWidth/4, not /2, to
					    	// line up with the sheared grid above.
					    	x = (int) ((1.0f*snake.pathX[snake.length - 1] / tileWidth-mapWidth/4)*240.0f/z);
					    	w = screenWidth/2+ x;
					    	y = (int) ((1.0f*snake.pathY[snake.length - 1] /cellHeight-mapHeight/2)*220.0f/z);
					    	z1 = screenHeight/2+ y;
					    	if (snakes.get(i3).skin==1)
					    	{
					            srcRect.set(0xbc+8*i,0x163,0xc4+8*i,0x16B);
						        dstRect.set(w-5,z1-2,w-5+8,z1-2+8);
						        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					    	}
					    	else	
					    	{
					            srcRect.set(0x98+7*i,0x16F,0x98+7*i+7,0x16F+7);
						        dstRect.set(w-4,z1-1,w-4+7,z1-1+7);
						        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					    	}
								
					    }
					// Body segments run from length-2 down to 1. Index 0 is skipped because the
					// head is drawn separately from headX/headY.
					for (int i2 = snake.length - 2; i2 > 0; i2--)
					    {
					    	x = (int) ((1.0f*snake.pathX[i2] / tileWidth-mapWidth/4)*240.0f/z);
					    	w = screenWidth/2+ x;
					    	y = (int) ((1.0f*snake.pathY[i2] /cellHeight-mapHeight/2)*220.0f/z);
					    	z1 = screenHeight/2+ y;
					    	if (snakes.get(i3).skin==1)
					    	{
					            srcRect.set(0x98+12*i,0x163,0xa4+12*i,0x16F);
						        dstRect.set(w-6,z1-3,w-6+12,z1-3+12);
						        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);

					    	}
					    	else
					    	{
					            srcRect.set(0x98+10*i,0x159,0x98+10*i+10,0x159+10);
						        dstRect.set(w-5,z1-2,w-5+10,z1-2+10);
						        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);

					    	}
					    	
					    }

				   	x = (int) ((1.0*snake.headX / tileWidth-mapWidth/4)*240.0/z)+screenWidth/2;
				    	y = (int) ((1.0*snake.headY /cellHeight-mapHeight/2)*220.0/z);
				    	z1 = screenHeight/2+ y;
				    	
				    	
				    	if (snakes.get(i3).skin==1)
				    	{
				    		x-=7;
				    		y=z1-3;
				            srcRect.set(0xa5+14*i,0x101,0xb3+14*i,0x10F);
					        dstRect.set(x,y,x+14,y+14);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
				    	}
				    	else	
				    	{
				    		x-=7;
				    		y=z1-3;
				            srcRect.set(0xcf+12*i,0x103,0xcf+12*i+12,0x10F);
					        dstRect.set(x,y,x+12,y+12);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
				    	}
						// blinking corner marks around the player's head
						if (snakes.get(i3)==player && (int) (elapsedTime / 8.0 % 2.0) == 0)
				{
							x+=2;
							y+=2;
					        srcRect.set(0x1b0,0x14c,0x1b0+8,0x14c+8);
					        dstRect.set(x-10,y+10,x-10+8,y+10+8);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					        srcRect.set(0x1b0,0x154,0x1b0+8,0x154+8);
					        dstRect.set(x-10,y-10,x-10+8,y-10+8);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					        srcRect.set(0x1b0,0x15c,0x1b0+8,0x15c+8);
					        dstRect.set(x+10,y-10,x+10+8,y-10+8);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					        srcRect.set(0x1b0,0x164,0x1b0+8,0x164+8);
					        dstRect.set(x+10,y+10,x+10+8,y+10+8);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					     }


					}  
		
				}
				
				// In mode 2 the captured blocks are also plotted. An owner id of 0xff is drawn
				// with sprite column 7.
				if (roundType==2)
			    {
					int c;
					
					for (int i2 = 0; i2 < blockCount; i2++)
					{
						// This uses integer arithmetic, unlike the float path for snakes, so block
						// positions round toward zero before scaling.
						x = (blockX[i2] / tileWidth-mapWidth/4)*240/z;
				    	w = screenWidth/2+ x;
				    	y = (blockY[i2] /cellHeight-mapHeight/2)*220/z;
				    	z1 = screenHeight/2+ y;
				    	c=blockOwnerIds[i2];
				    	if (c==0xff)
				    		c=7;
				    		
				    	w-=6;
				    	z1-=3;
			            srcRect.set(0x123+10*c,0x102,0x12d+10*c,0x10f);
				        dstRect.set(w,z1,w+10,z1+13);
				        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
	
					}
					
					
			    }

				
				}			
			else if (screenState==23)
			{
				drawLocalizedText(canvas, language, "IF YOU LIKE", "ЕСЛИ ВАМ НРАВИТСЯ", -1000, 60, 160, 3);
				drawBitmapText(canvas, "CRAZY SNAKE", -1000, 90, 0x8C, 3);
				drawLocalizedText(canvas, language, "PLEASE RATE IT!", "ОЦЕНИТЕ ИГРУ!", -1000, 120, 160, 3);
				drawSelectableText(canvas, 0x01, language, "RATE NOW", "ОЦЕНИТЬ", -1000, 180, 63, 3);
				drawSelectableText(canvas, 0x02, language, "REMIND LATER", "ПОЗЖЕ", -1000, 230, 63, 3);
				drawSelectableText(canvas, 0x03, language, "NO THANKS", "НЕТ, СПАСИБО", -1000, 280, 63, 3);
				
			}
			else if (screenState==13)
			{
				drawBanner(canvas);
				   					
				// totalPassed starts at 1 so the first level is always open. It grows for each
				// level whose flag is 3 or above 4, and levels with index up to totalPassed-1 are
				// shown as unlocked.
				int totalPassed=1, i2;		
				for (i2=0;i2<levelCount;i2++)
					if ((levelFlags[i2]==3) || (levelFlags[i2]>4)) totalPassed++;
			   
				int x,y,endX;
				
				if (flipped)
				{
					if (scrollOffset<0) scrollOffset=0;
					if (screenWidth>=500)					
					{
						// The last scroll position is the row of the final level times 100 px
						// minus 147. Wide screens (>=500) fit 5 columns, others 4. For example, 20
						// levels on a narrow screen give (19/4)*100-147 = 253.
						endX=(levelCount-1)/5*100-147;
					}
					else					
					{
						endX=(levelCount-1)/4*100-147;						
					}
					if (scrollOffset>endX) 
						scrollOffset=endX;
					// The "..." marks show only when more rows lie beyond the clamped scroll range
					// in that direction.
					if (scrollOffset<endX)
						drawString(canvas, "...", -1000, 276, 11);
					if (scrollOffset>0)
						drawString(canvas, "...", -1000, 28, 11);
				
				
					drawLocalizedText(canvas, language, "SELECT LEVEL", "ВЫБЕРИТЕ УРОВЕНЬ", -1000, 15, 160, 3);
									
					canvas.save();
					
					// Clipping stops level tiles from drawing over the title and the scroll marks.
					canvas.clipRect(0,screenHeight/2-160+50,screenWidth,screenHeight/2-160+277);
					
					for (i2=0;i2<levelCount;i2++)
					{
						// The number colour is 0 for the current level, 110 for unlocked levels
						// and 255 for locked ones.
						if (currentLevel==i2+1) i=0;
						else if (i2<=totalPassed-1) i=110;
						else i=255;
						if (screenWidth>=500)					
						{
							x=i2%5*100-20*2;
							y=i2/5*100-(int) (scrollOffset)+90;
						}
						else					
						{
							x=i2%4*100+20/2;
							y=i2/4*100-(int) (scrollOffset)+90;
						}
						
						// Tiles whose row y falls outside [10, 370) are skipped entirely.
						if ((y>=10) && (y<370))
						{
							if (i2<=totalPassed-1)
							{
								i3=255;
								
						        srcRect.set(0,0,80,80);
								drawCenteredBitmap(canvas, starsBitmap, i2 + 1, screenWidth/2+x-160, screenHeight/2+y-160, srcRect, i3, false);
							
						    	// The food icon atlas is 11 columns of 68x50 cells, indexed by
						    	// level number.
						    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
						        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
						        canvas.drawBitmap(levelIcons, srcRect, dstRect, null);
						    	if (highlightIndex==i2+1)
						    	{		
						    		highlightPaint.setAlpha(255);
							    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
							        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
							        canvas.drawBitmap(levelIcons, srcRect, dstRect, highlightPaint);
						    	}
						        srcRect.set(0,242,80,252);
								drawCenteredBitmap(canvas, starsBitmap, i2 + 1, screenWidth/2+x-160, screenHeight/2+y-160-35, srcRect, i3, false);
							}
							else
							{
								alphaPaint.setAlpha(90);
						        srcRect.set(0,0,80,80);
						        dstRect.set(screenWidth/2+x-160-40,screenHeight/2+y-160-40,screenWidth/2+x-160+40,screenHeight/2+y-160+40);
						        canvas.drawBitmap(starsBitmap, srcRect, dstRect, alphaPaint);
						    	
						    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
						        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
						        canvas.drawBitmap(levelIcons, srcRect, dstRect, alphaPaint);
							}
							int i7;
							// The badge row comes from the level flag: 7 gives 4, 1/2/4 give 2, 0
							// gives 1 and anything else gives 3. Locked levels force row 0, and
							// the current level shifts by 4 into the highlighted set of rows.
							switch(levelFlags[i2])
							{
							case 7:
								i7=4;
								break;
							case 1:case 2:
							case 4:
								i7=2;
								break;
							case 0:i7=1;
								break;
							default:
								i7=3;
							}
							if (i2>totalPassed-1) i7=0;
							if (currentLevel==i2+1) i7+=4;
							if (i2<=totalPassed-1)
							{
								srcRect.set(0,80+i7*18,68,98+i7*18);
								dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160+16,x+34+screenWidth/2-160,y+34+screenHeight/2-160);
								canvas.drawBitmap(starsBitmap, srcRect, dstRect, null);
							}
							else
							{
								alphaPaint.setAlpha(90);
								srcRect.set(0,80+i7*18,68,98+i7*18);
								dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160+16,x+34+screenWidth/2-160,y+34+screenHeight/2-160);
								canvas.drawBitmap(starsBitmap, srcRect, dstRect, alphaPaint);
							}
							drawBitmapText(canvas, ""+(i2+1), x, y-8, i, 2);
						}
					}
					
					canvas.restore();
				}
				else
				{
					// Taller portrait screens get 25 px of extra margin at each threshold
					// (450/500/550), which both widens the clip and shifts the title up.
					int set=0;
					if (screenHeight>450) set=25; 
					if (screenHeight>500) set+=25; 
					if (screenHeight>550) set+=25; 
					
					if (scrollOffset<set) 
						scrollOffset=set;
					// Portrait uses 3 columns, so the end of the scroll range is the last level's
					// row*100 - 200 - set.
					endX=(levelCount-1)/3*100-200-set;
					if (scrollOffset>endX) 
						scrollOffset=endX;
					if (scrollOffset<endX)
						drawString(canvas, "...", -1000, set+329, 11);
					if (scrollOffset>set)
						drawString(canvas, "...", -1000, 28-set, 11);
									
					drawLocalizedText(canvas, language, "SELECT LEVEL", "ВЫБЕРИТЕ УРОВЕНЬ", -1000, 15-set, 160, 3);
									
					canvas.save();
					
					canvas.clipRect(0,screenHeight/2-160+50-set,screenWidth,screenHeight/2-160+330+set);
					
					for (i2=0;i2<levelCount;i2++)
					{
						if (currentLevel==i2+1) i=0;
						else if (i2<=totalPassed-1) i=110;
						else i=255;
						x=i2%3*100+61;
						y=i2/3*100-(int) (scrollOffset)+90;
						if ((y>=10-set) && (y<set+370))
						{
							if (i2<=totalPassed-1)
							{
								i3=255;
								
						        srcRect.set(0,0,80,80);
								drawCenteredBitmap(canvas, starsBitmap, i2 + 1, screenWidth/2+x-160, screenHeight/2+y-160, srcRect, i3, false);
							
						    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
						        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
						        canvas.drawBitmap(levelIcons, srcRect, dstRect, null);
						    	if (highlightIndex==i2+1)
						    	{		
						    		highlightPaint.setAlpha(255);
							    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
							        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
							        canvas.drawBitmap(levelIcons, srcRect, dstRect, highlightPaint);
						    	}
						        srcRect.set(0,242,80,252);
								drawCenteredBitmap(canvas, starsBitmap, i2 + 1, screenWidth/2+x-160, screenHeight/2+y-160-35, srcRect, i3, false);
							}
							else
							{
								alphaPaint.setAlpha(90);
						        srcRect.set(0,0,80,80);
						        dstRect.set(screenWidth/2+x-160-40,screenHeight/2+y-160-40,screenWidth/2+x-160+40,screenHeight/2+y-160+40);
						        canvas.drawBitmap(starsBitmap, srcRect, dstRect, alphaPaint);
						    	
						    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
						        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
						        canvas.drawBitmap(levelIcons, srcRect, dstRect, alphaPaint);
							}
							int i7;
							switch(levelFlags[i2])
							{
							case 7:
								i7=4;
								break;
							case 1:case 2:
							case 4:
								i7=2;
								break;
							case 0:i7=1;
								break;
							default:
								i7=3;
							}
							if (i2>totalPassed-1) i7=0;
							if (currentLevel==i2+1) i7+=4;
							if (i2<=totalPassed-1)
							{
								srcRect.set(0,80+i7*18,68,98+i7*18);
								dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160+16,x+34+screenWidth/2-160,y+34+screenHeight/2-160);
								canvas.drawBitmap(starsBitmap, srcRect, dstRect, null);
							}
							else
							{
								alphaPaint.setAlpha(90);
								srcRect.set(0,80+i7*18,68,98+i7*18);
								dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160+16,x+34+screenWidth/2-160,y+34+screenHeight/2-160);
								canvas.drawBitmap(starsBitmap, srcRect, dstRect, alphaPaint);
							}
							drawBitmapText(canvas, ""+(i2+1), x, y-8, i, 2);
						}
					}
					
					canvas.restore();
				}
			}
			else if (screenState==15)
			{
				int x=screenWidth/2-(language==0?120:144);
				drawLocalizedText(canvas, language, "SELECT ROUND", "ВЫБЕРИТЕ ТИП УРОВНЯ", -1000, 50, 160, 1);
				drawBanner(canvas);
				// currentLevel is 1-based here. Its flag is read as bits: bit 2 is deathmatch, bit
				// 1 is grow-first and bit 0 is domination. A set bit draws a check icon and darker
				// (0) text; an unset bit draws grey (80) text.
				i=levelFlags[currentLevel-1];
				if ((i/4) % 2 == 1)
				{
				    i=0;
			        srcRect.set(0x00,0x2A,0x12,0x3C);
			        dstRect.set(x,screenHeight/2+110-160,x+18,screenHeight/2+128-160);
			        canvas.drawBitmap(fontSheet, srcRect, dstRect, null);
				}
				else i=80;
				drawSelectableText(canvas, 0x1, language, "DEATHMATCH", "УБИТЬ ВСЕХ", -1000, 120, i, 3);
				i=levelFlags[currentLevel-1];
				if ((i/2) % 2 == 1)
				{
				    i=0;
			        srcRect.set(0x00,0x2A,0x12,0x3C);
			        dstRect.set(x,screenHeight/2+160-160,x+18,screenHeight/2+178-160);
			        canvas.drawBitmap(fontSheet, srcRect, dstRect, null);
				}
				else i=80;
				drawSelectableText(canvas, 0x2, language, "GROW FIRST", "ВЫРАСТИ ПЕРВЫМ", -1000, 170, i, language==0?3:1);
				i=levelFlags[currentLevel-1];
				if ((i) % 2 == 1)
				{
				    i=0;
			        srcRect.set(0x00,0x2A,0x12,0x3C);
			        dstRect.set(x,screenHeight/2+210-160,x+18,screenHeight/2+228-160);
			        canvas.drawBitmap(fontSheet, srcRect, dstRect, null);
				}
				else i=80;
				drawSelectableText(canvas, 0x3, language, "DOMINATION", "ЗАХВАТЧИК", -1000, 220, i, 3);
			}
			else if (screenState==17)
			{
				drawLocalizedText(canvas, language, "SELECT COLOR", "ВЫБЕРИТЕ ЦВЕТ", -1000, 46, 160, 3);
				
				if (roundType==2)
				{
					drawLocalizedText(canvas, language, "OF YOUR TEAM", "ВАШЕЙ КОМАНДЫ", -1000, 80, 160, 3);					
				}
				else
				{
					drawLocalizedText(canvas, language, "OF YOUR SNAKE", "ВАШЕЙ ЗМЕЙКИ", -1000, 80, 160, 3);					
				}
				drawBanner(canvas);
				int x1,y1;
				// Seven colour swatches are laid out as one in the centre and six on a 60-px
				// hexagon at steps of PI/3.
				for (int i2=0;i2<7;i2++)
				{

					x1=screenWidth/2-19;
					y1=screenHeight/2+20;
					if (i2>0)
					{
						x1+=(int) (Math.cos(Math.PI*i2/3)*60.0); 
						y1+=(int) (Math.sin(Math.PI*i2/3)*60.0); 
					}
					
			        srcRect.set(i2*38,78,(i2+1)*38,116);
			        dstRect.set(x1,y1,x1+38,y1+38);
			        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					
				}
			}
			else if (screenState==3)
			{
				// The menu has an extra REMOVE ADS entry only while the ad banner is active. The
				// portrait layout also adds TELL A FRIEND, so the spacing differs per branch.
				if (adManager.active)
				{
					if (flipped)
					{
						if (canContinue)
							drawSelectableText(canvas, 0x05, language, "CONTINUE", "ПРОДОЛЖИТЬ",  -1000, compact*18+21, 63, 3);
						drawSelectableText(canvas, 0x01, language, "NEW GAME", "НОВАЯ ИГРА", -1000, compact*12+68, 63, 3);
					    drawSelectableText(canvas, 0x02, language, "SETTINGS", "НАСТРОЙКИ", -1000, compact*6+115, 63, 3);
					    drawSelectableText(canvas, 0x03, language, "TUTORIAL", "ИНСТРУКЦИЯ", -1000, 162, 63, 3);
					    drawSelectableText(canvas, 0x09, language, "REMOVE ADS", "УБРАТЬ РЕКЛАМУ", -1000, 209-compact*6, 63, 3);
					    drawSelectableText(canvas, 0x06, language, "MORE GAMES", "ЕЩЕ ИГРЫ", -1000, 256-compact*12, 63, 3);
					    drawSelectableText(canvas, 0x04, language, "EXIT", "ВЫХОД", -1000, 303-compact*18, 63, 3);
					}
					else
					{
						if (canContinue)
							drawSelectableText(canvas, 0x05, language, "CONTINUE", "ПРОДОЛЖИТЬ",  -1000, compact*18-2, 63, 3);
						drawSelectableText(canvas, 0x01, language, "NEW GAME", "НОВАЯ ИГРА", -1000, compact*12+45, 63, 3);
					    drawSelectableText(canvas, 0x02, language, "SETTINGS", "НАСТРОЙКИ", -1000, compact*6+92, 63, 3);
					    drawSelectableText(canvas, 0x03, language, "TUTORIAL", "ИНСТРУКЦИЯ", -1000, 139, 63, 3);
					    drawSelectableText(canvas, 0x09, language, "REMOVE ADS", "УБРАТЬ РЕКЛАМУ", -1000, 186-compact*6, 63, 3);
					    drawSelectableText(canvas, 0x0A, language, "TELL A FRIEND", "ПОДЕЛИТЬСЯ", -1000, 233-compact*6, 63, 3);
					    drawSelectableText(canvas, 0x06, language, "MORE GAMES", "ЕЩЕ ИГРЫ", -1000, 280-compact*12, 63, 3);
					    drawSelectableText(canvas, 0x04, language, "EXIT", "ВЫХОД", -1000, 327-compact*18, 63, 3);
					}
				}
				else
				{
					if (canContinue)
						drawSelectableText(canvas, 0x05, language, "CONTINUE", "ПРОДОЛЖИТЬ",  -1000, compact*18+21, 63, 3);
					drawSelectableText(canvas, 0x01, language, "NEW GAME", "НОВАЯ ИГРА", -1000, compact*12+68, 63, 3);
				    drawSelectableText(canvas, 0x02, language, "SETTINGS", "НАСТРОЙКИ", -1000, compact*6+115, 63, 3);
				    drawSelectableText(canvas, 0x03, language, "TUTORIAL", "ИНСТРУКЦИЯ", -1000, 162, 63, 3);
				    drawSelectableText(canvas, 0x0A, language, "TELL A FRIEND", "ПОДЕЛИТЬСЯ", -1000, 209-compact*6, 63, 3);
				    drawSelectableText(canvas, 0x06, language, "MORE GAMES", "ЕЩЕ ИГРЫ", -1000, 256-compact*12, 63, 3);
				    drawSelectableText(canvas, 0x04, language, "EXIT", "ВЫХОД", -1000, 303-compact*18, 63, 3);
				}
			    drawSprite(canvas, screenWidth-94, screenHeight-13, 0, 12, 93, 24);
			}
			else if (screenState==203)
			{
				// Splash fade over fadeTime 0..60: it ramps in by 25 alpha per unit over the first
				// 10 (up to 250), holds at 255 until 50, then ramps out. At 60 and beyond nothing
				// is drawn.
				if (!(fadeTime>=60)) 
				{
					if (fadeTime<10) alphaPaint.setAlpha((int) (fadeTime*25));
					else if (fadeTime<50) alphaPaint.setAlpha(255);
					else alphaPaint.setAlpha((int) ((60-fadeTime)*25));
					if (flipped)
					{
						if (splashBitmap!=null)
							canvas.drawBitmap(splashBitmap, (screenWidth-splashBitmap.getWidth())/2, (screenHeight-splashBitmap.getHeight())/2, alphaPaint);
					}
					else
					{
						if (titleBitmap!=null)
							canvas.drawBitmap(titleBitmap, (screenWidth-titleBitmap.getWidth())/2, (screenHeight-titleBitmap.getHeight())/2+150, alphaPaint);
						if (splashBitmap!=null)
							canvas.drawBitmap(splashBitmap, (screenWidth-splashBitmap.getWidth())/2, (screenHeight-splashBitmap.getHeight())/2-90, alphaPaint);
					}
				}
			}
			else if (screenState==49)
			{
				if (flipped)
				{
					drawLocalizedText(canvas, language, "VIDEO LESSONS", "ВИДЕО УРОКИ", -1000, 20, 160, 3);
					drawString(canvas, "YOUTUBE", 290, 8, 11);

				}
				else
				{
					drawLocalizedText(canvas, language, "VIDEO LESSONS", "ВИДЕО УРОКИ", -1000, -34, 160, 3);
					drawString(canvas, "YOUTUBE", 220, -64, 11);
				}
				int x1,y1;
				for (int i2=0;i2<6;i2++)
				{

					if (flipped)
					{
						// Six lesson tiles sit in a 3x2 grid when flipped (150 px apart) and in a
						// 2x3 grid otherwise (150 px and 136 px apart).
						x1=screenWidth/2+(i2%3-1)*150;
						y1=screenHeight/2+(i2/3*2-1)*73-10;
					}
					else					
					{
						x1=screenWidth/2+(i2%2*2-1)*75;
						y1=screenHeight/2+(i2/2-1)*(136)-2;
					}

					
			        srcRect.set(0,0,80,80);
			        drawCenteredBitmap(canvas, starsBitmap, i2+1, x1,  y1, srcRect, 255, false);
					
			        srcRect.set(68*i2,0,68+68*i2,68);
			        dstRect.set(x1-34,y1-34,x1+34,y1+34);
			        canvas.drawBitmap(lessonsBitmap, srcRect, dstRect, null);
			    	if (highlightIndex-1==i2)
			    	{		
			    		highlightPaint.setAlpha(255);
				        srcRect.set(68*i2,0,68+68*i2,68);
				        dstRect.set(x1-34,y1-34,x1+34,y1+34);
				        canvas.drawBitmap(lessonsBitmap, srcRect, dstRect, highlightPaint);
			    	}
					// hintTexts is replaced here with the lesson track info, laid out as three
					// strings per lesson; only the first two of each triple are drawn. The text
					// screens below rely on hintTexts having been set to their own content.
					hintTexts=language==0?musicAuthors:ruMusicAuthors;
					String s1=hintTexts[i2*3];
					String s2=hintTexts[i2*3+1];
			        // Text is centred by its length at 6 px per half character, and the
			        // screen-centre terms cancel the centring done inside drawString.
			        drawString(canvas, s1, x1-screenWidth/2+160-s1.length()*6, y1+48-screenHeight/2+160, 12);
			        drawString(canvas, s2, x1-screenWidth/2+160-s2.length()*6, y1+68-screenHeight/2+160, 12);
				}
				drawBanner(canvas);
			}
			else if (screenState==19)
			{
				drawLocalizedText(canvas, language, "GAME TUTORIAL", "ИНСТРУКЦИЯ", -1000, 35, 160, 3);
				drawSelectableText(canvas, 0x01, language, "GAME RULES", "ПРАВИЛА ИГРЫ", -1000, 105, 63, 3);
				drawSelectableText(canvas, 0x02, language, "BONUSES", "БОНУСЫ", -1000, 150, 63, 3);
				drawSelectableText(canvas, 0x03, language, "COLLISIONS", "СТОЛКНОВЕНИЯ", -1000, 195, 63, 3);
				drawSelectableText(canvas, 0x04, language, "CONTROLS", "УПРАВЛЕНИЕ", -1000, 240, 63, 3);
				drawSelectableText(canvas, 0x05, language, "VIDEO LESSONS", "ВИДЕО УРОКИ", -1000, 285, 63, 3);
				drawBanner(canvas);
			}
			else if (screenState==41 || screenState==43 || screenState==45 || screenState==47) 
			{
				int set=0;
				if (screenHeight>450) set=25; 
				if (screenHeight>500) set+=25; 
				if (screenHeight>550) set+=25; 
				
				// fadeTime serves as the scroll offset here. It is clamped so the last line (at 20
				// px per line) cannot rise above the view bottom and the first cannot drop below
				// 51-set.
				int minOffset=-hintTexts.length*20+307+set;
				if (fadeTime<minOffset) fadeTime=minOffset;
				if (fadeTime>51-set) fadeTime=51-set;
				
				i=(int) (fadeTime);
				drawBitmapText(canvas,screenState==41?(language==0?"GAME RULES":"ПРАВИЛА ИГРЫ"):(screenState==43?(language==0?"BONUSES":"БОНУСЫ"):(screenState==45?(language==0?"COLLISIONS":"СТОЛКНОВЕНИЯ"):(language==0?"CONTROLS":"УПРАВЛЕНИЕ"))), -1000, 20-set, 160, 3);
		        drawBanner(canvas);
				
		        for (int i2=0;i2<hintTexts.length;i2++)
				{
					i3=i2*20+i;
			        // The "..." marks show when the first or last line is scrolled out of the
			        // visible band.
			        if ((i3<=50-set) || (i3>=set+290))
			        {
			        	if (i2==0) drawString(canvas, "...", -1000, 30-set, 11);
			        	else if (i2==hintTexts.length-1) drawString(canvas, "...", -1000, set+300, 11);
			        }
				}
				canvas.save();
				canvas.clipRect(0,screenHeight/2-160+52-set,screenWidth,screenHeight/2-160+300+set);

				for (int i2=0;i2<hintTexts.length;i2++)
				{
					i3=i+i2*20;
			        if ((i3>-set) && (i3<set+340) && (hintTexts[i2]!=""))
			        {
			        	// A line starting with '[' is an icon: the second character is a digit
			        	// picking a cellSize-tall cell below y=192 in the sprite sheet.
			        	if (hintTexts[i2].charAt(0)=='[')
			        	{
				        	int icon=hintTexts[i2].charAt(1)-48;
			        		srcRect.set(0,cellSize*icon+192,cellSize,(icon+1)*cellSize+192);
			        		dstRect.set(screenWidth/2-160+50,screenHeight/2-190+i3,screenWidth/2-160+50+cellSize,i3+(screenHeight/2-190)+cellSize);
			        		canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
			        	}
			        	else if (hintTexts[i2].charAt(0)=='<')
			        	{
			        		// A line starting with '<' embeds a controls image. Characters 1-3
			        		// give its source y and characters 5-7 its height, both three-digit
			        		// decimal numbers; Integer.parseInt throws if they are not digits or
			        		// the line is shorter than 8 characters.
			        		int commandY=Integer.parseInt(""+hintTexts[i2].charAt(1)+hintTexts[i2].charAt(2)+hintTexts[i2].charAt(3));
			        		int commandHeight=Integer.parseInt(""+hintTexts[i2].charAt(5)+hintTexts[i2].charAt(6)+hintTexts[i2].charAt(7));
			        		// Two framed rectangles, 6 px and 4 px beyond the image, are drawn
			        		// before it to give an outline.
			        		srcRect.set(screenWidth/2-80-6,screenHeight/2-196+i3-6,screenWidth/2+80+6,screenHeight/2-196+i3+commandHeight+6);
							canvas.drawRect(srcRect, paintHud);
			        		srcRect.set(screenWidth/2-80-4,screenHeight/2-196+i3-4,screenWidth/2+80+4,screenHeight/2-196+i3+commandHeight+4);
							canvas.drawRect(srcRect, borderPaint);
			        		srcRect.set(0,commandY,160,commandY+commandHeight);
			        		dstRect.set(screenWidth/2-80,screenHeight/2-196+i3,screenWidth/2+80,commandHeight+(i3+(screenHeight/2-196)));
			        		canvas.drawBitmap(helpSheet, srcRect, dstRect, null);
			        	}
			        	else
			        		drawString(canvas, hintTexts[i2], -1000, i3, 11);
			        }
				}
				
				canvas.restore();
			}
			else if (screenState==5)
			{
				drawBanner(canvas);
				if (hardwareAvailable)
				{
					if (flipped)
					{
						drawSelectableText(canvas, 11, language, "GRAPHICS:               ", " \u0413\u0420\u0410\u0424\u0418\u041a\u0410:                ", -1000, compact*5+37, 160, 2);
						// Passing the hardware flag as the language argument makes this pick
						// HARDWARE or SOFTWARE instead of a translation.
						drawSelectableText(canvas, 11, hardwareAcceleration?0:1, "                HARDWARE", "                SOFTWARE ", -1000, compact*5+37, 63, 2);
						drawLocalizedText(canvas, language, "SOUNDS", "ЗВУКИ", 30, compact*5+117, 160, 3);
						drawLocalizedText(canvas, language, "CONTROLS", "УПРАВЛЕНИЕ", 50, 214, 160, language==0?3:1);
						srcRect.set(0,0,80,80);
						drawCenteredBitmap(canvas, settingsIcons, 1, screenWidth/2-20, screenHeight/2-45+compact*5, srcRect, musicEnabled?255:63, false);
						srcRect.set(80,0,160,80);
						drawCenteredBitmap(canvas, settingsIcons, 2, screenWidth/2+160, screenHeight/2-45+compact*5, srcRect, soundEnabled?255:63, false);
						srcRect.set(0,450,80,530);
						drawCenteredBitmap(canvas, settingsIcons, 4, screenWidth/2+70, screenHeight/2-45+compact*5, srcRect, vibrationEnabled?255:63, false);
						// The controls-mode picture is taken from stacked 74-px bands starting at
						// y=80, one band per controlMode value.
						srcRect.set(0,controlMode*74+80,166,(controlMode+1)*74+80);
						drawCenteredBitmap(canvas, settingsIcons, 3, screenWidth/2+90, screenHeight/2-160+214, srcRect, 255, true);
						drawSelectableText(canvas, 10, language, "LANGUAGE:             ", "   \u042f\u0417\u042b\u041a:               ", -1000, 290-compact*10, 160, 2);
						drawSelectableText(canvas, 10, language, "               ENGLISH", "             \u0420\u0423\u0421\u0421\u041a\u0418\u0419   ", -1000, 290-compact*10, 63, 2);
					}
					else
					{
						drawSelectableText(canvas, 11, language, "GRAPHICS:               ", " \u0413\u0420\u0410\u0424\u0418\u041a\u0410:                ", -1000, compact*5, 160, 2);
						drawSelectableText(canvas, 11, hardwareAcceleration?0:1, "                HARDWARE", "                SOFTWARE ", -1000, compact*5, 63, 2);
						drawLocalizedText(canvas, language, "SOUNDS", "ЗВУКИ", -1000, compact*5+55, 160, 3);
						drawLocalizedText(canvas, language, "CONTROLS MODE", "РЕЖИМ УПРАВЛЕНИЯ", -1000, 192, 160, language==0?3:1);
						srcRect.set(0,0,80,80);
						drawCenteredBitmap(canvas, settingsIcons, 1, screenWidth/2-90, screenHeight/2-50+compact*5, srcRect, musicEnabled?255:63, false);
						srcRect.set(80,0,160,80);
						drawCenteredBitmap(canvas, settingsIcons, 2, screenWidth/2+90, screenHeight/2-50+compact*5, srcRect, soundEnabled?255:63, false);
						srcRect.set(0,450,80,530);
						drawCenteredBitmap(canvas, settingsIcons, 4, screenWidth/2, screenHeight/2-50+compact*5, srcRect, vibrationEnabled?255:63, false);
						srcRect.set(0,controlMode*74+80,166,(controlMode+1)*74+80);
						drawCenteredBitmap(canvas, settingsIcons, 3, screenWidth/2, screenHeight/2-160+238, srcRect, 255, true);
						drawSelectableText(canvas, 10, language, "LANGUAGE:             ", "   \u042f\u0417\u042b\u041a:               ", -1000, 310-compact*10, 160, 2);
						drawSelectableText(canvas, 10, language, "               ENGLISH", "             \u0420\u0423\u0421\u0421\u041a\u0418\u0419   ", -1000, 310-compact*10, 63, 2);
					}
				}
				else
				{
					drawLocalizedText(canvas, language, "SOUNDS", "ЗВУКИ", -1000, compact*5+35, 160, 3);
					drawLocalizedText(canvas, language, "CONTROLS MODE", "РЕЖИМ УПРАВЛЕНИЯ", -1000, 172, 160, language==0?3:1);
					srcRect.set(0,0,80,80);
					drawCenteredBitmap(canvas, settingsIcons, 1, screenWidth/2-90, screenHeight/2-70+compact*5, srcRect, musicEnabled?255:63, false);
					srcRect.set(80,0,160,80);
					drawCenteredBitmap(canvas, settingsIcons, 2, screenWidth/2+90, screenHeight/2-70+compact*5, srcRect, soundEnabled?255:63, false);
					srcRect.set(0,450,80,530);
					drawCenteredBitmap(canvas, settingsIcons, 4, screenWidth/2, screenHeight/2-70+compact*5, srcRect, vibrationEnabled?255:63, false);
					srcRect.set(0,controlMode*74+80,166,(controlMode+1)*74+80);
					drawCenteredBitmap(canvas, settingsIcons, 3, screenWidth/2, screenHeight/2-160+218, srcRect, 255, true);
					drawSelectableText(canvas, 10, language, "LANGUAGE:             ", "   \u042f\u0417\u042b\u041a:               ", -1000, 290-compact*10, 160, 2);
					drawSelectableText(canvas, 10, language, "               ENGLISH", "             \u0420\u0423\u0421\u0421\u041a\u0418\u0419   ", -1000, 290-compact*10, 63, 2);
				}
			}
			else if (screenState==61 || screenState==63)
			{
				// The promo screen shows up to two recommended games. A negative index means that
				// slot is empty. '?' adds an EXIT button and moves the icon to the left, and only
				// '=' shows the banner.
				if (flipped)
				{
					if (adManager.promo.firstImage!=null)
						canvas.drawBitmap(adManager.promo.firstImage, screenWidth/2-133, screenHeight/2-152, null);
					if (adManager.promo.secondImage!=null)
						canvas.drawBitmap(adManager.promo.secondImage, screenWidth/2-133, screenHeight/2+8, null);
					if (adManager.promo.firstIndex>=0)
					{
						drawSelectableLine(canvas, 1, adManager.promo.games.getGame(adManager.promo.firstIndex).title, -1000, 140, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 100, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 65, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 30, 2, 3);
					}
					if (adManager.promo.secondIndex>=0)
					{
						drawSelectableLine(canvas, 2, adManager.promo.games.getGame(adManager.promo.secondIndex).title, -1000, 300, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 260, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 225, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 190, 2, 3);
					}
					if (screenState==63)
					{
						drawSelectableText(canvas, 3, language, "EXIT", "ВЫХОД", 160-screenWidth/2+screenWidth-36-(language==0?0:10), 160-screenHeight/2+screenHeight-16, 63, language==0?3:1);
						srcRect.set(304,365,338,391);
						drawCenteredBitmap(canvas, spriteSheet, 2, 24, screenHeight-22, srcRect, 160, true);
					}
					else
					{
						drawBanner(canvas);
						srcRect.set(304,365,338,391);
						drawCenteredBitmap(canvas, spriteSheet, 2, screenWidth-24, screenHeight-22, srcRect, 160, true);
					}
				}
				else
				{
					if (adManager.promo.firstImage!=null)
						canvas.drawBitmap(adManager.promo.firstImage, screenWidth/2-133, screenHeight/2-162, null);
					if (adManager.promo.secondImage!=null)
						canvas.drawBitmap(adManager.promo.secondImage, screenWidth/2-133, screenHeight/2+18, null);
					drawLocalizedText(canvas, language, "WE RECOMMEND:", "МЫ РЕКОМЕНДУЕМ:", -1000, -25, 180, 3);
					if (adManager.promo.firstIndex>=0)
					{
						drawSelectableLine(canvas, 1, adManager.promo.games.getGame(adManager.promo.firstIndex).titleLine1, -1000, 130, 2, 3);
						drawSelectableLine(canvas, 1, adManager.promo.games.getGame(adManager.promo.firstIndex).titleLine2, -1000, 158, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 90, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 55, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 20, 2, 3);
					}
					if (adManager.promo.secondIndex>=0)
					{
						drawSelectableLine(canvas, 2, adManager.promo.games.getGame(adManager.promo.secondIndex).titleLine1, -1000, 310, 2, 3);
						drawSelectableLine(canvas, 2, adManager.promo.games.getGame(adManager.promo.secondIndex).titleLine2, -1000, 338, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 270, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 235, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 200, 2, 3);
					}
					if (screenState==63)
					{
						drawSelectableText(canvas, 3, language, "EXIT", "ВЫХОД", 160-screenWidth/2+screenWidth-36-(language==0?0:10), 160-screenHeight/2+screenHeight-16, 63, language==0?3:1);
						srcRect.set(304,365,338,391);
						drawCenteredBitmap(canvas, spriteSheet, 2, 24, screenHeight-22, srcRect, 160, true);
					}
					else
					{
						drawBanner(canvas);
						srcRect.set(304,365,338,391);
						drawCenteredBitmap(canvas, spriteSheet, 2, screenWidth-24, screenHeight-22, srcRect, 160, true);
					}
				}
			}
			
			// Drawn last so the shared sprites overlay every screen.
			drawParticles(canvas, 0, 0);

		}


		/**
		 * Particles with a negative kind are free slots. Each live one is drawn from a 9 by 9 cell
		 * whose column depends on how far life is from 5, clamped to 0..5, and whose row depends
		 * on kind; life then drops by scale times frameDelta, and the slot is freed at 0.
		 */
		private void drawParticles(Canvas canvas, int offsetX, int offsetY) {
			for (int i = 0; i < effects.getCapacity(); ++i) {
				final ParticleSystem.Particle e = effects.getParticle(i);
				if (e.kind < 0) {
					continue;
				}

				// Position moves linearly with age, taking 11 as the starting life; at life 11 the
				// particle sits at its origin.
				final int ax = (int) (e.posX + e.velX * (11.0 - e.life) + offsetX);
				final int ay = (int) (e.posY + e.velY * (11.0 - e.life) + offsetY);
				final int sx = e.kind * 9;
				// Math.abs can only return a negative for Integer.MIN_VALUE, so the lower clamp is
				// effectively a guard.
				int value = Math.abs((int) (e.life - 5.0));
				if (value < 0) {
					value = 0;
				}
				if (value > 5) {
					value = 5;
				}
				srcRect.set(152 + value * 9, 192 + sx, 161 + value * 9,
						192 + sx + 9);
				dstRect.set(ax, ay, ax + 9, ay + 9);
				canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
				e.life -= e.scale * frameDelta;
				if (e.life <= 0.0) {
					e.kind = -1;
				}
			}
			if (gameEnded) {
				int ox = levelTarget + offsetX - 3;
				int sy = comboCount + offsetY - 3;
				srcRect.set(157, 429, 172, 444);
				dstRect.set(ox, sy, ox + 15, sy + 15);
				canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
			}
		}


		/**
		 * State 200 loads the title images and moves to 201. In 201 fadeTime grows each tick; past
		 * 15 the main bitmaps load once, since spriteSheet being non-null blocks a reload, and
		 * past 60 the state becomes 202 and consent is shown.
		 */
		private void updateTitle() {
			hideOverlay = true;
			if (screenState == 200) {
				titleBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.title);
				splashBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.main320);
				logoBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.garnobex_normal);
				screenState = 201;
				fadeTime = 0.0F;
			} else {
				fadeTime += frameDelta;
				loadSounds();
				idle(levelMusic);
				if (spriteSheet == null && fadeTime > 15.0F) {
					loadBitmaps();
				}
				if (fadeTime > 60.0F) {
					screenState = 202;
					GdprConsent.showConsent(context, (Main) context);
				}
			}
		}


		private void loadBitmaps() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 halves memory for the level image, which then carries no alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			levelIcons = BitmapFactory.decodeResource(getResources(),
					R.drawable.levels, options);
			lessonsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.videolessons);
			starsBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.stars);
			alphabetBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.alphabet);
			glowBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.light);
			spriteSheet = BitmapFactory.decodeResource(getResources(),
					R.drawable.snake);
			fontSheet = BitmapFactory.decodeResource(getResources(),
					R.drawable.font);
			spinesBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.spines);
			face0Bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.face0);
			face1Bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.face1);
			face2Bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.face2);
			helpSheet = BitmapFactory.decodeResource(getResources(),
					R.drawable.help);
			settingsIcons = BitmapFactory.decodeResource(getResources(),
					R.drawable.settings);
			face0aBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.face0a);
			face1aBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.face1a);
			face0bBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.face0b);
			face1bBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.face1b);
			joystickBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.joystick);
		}


		private void drawFooter() {
			if (screenState == 255) {
				return;
			}
			srcRect.set(406, 365, 440, 391);
			addHitArea(0, 24, screenHeight - 22, srcRect);
		}


		/**
		 * Particle sizes range from 16 up to half the longer screen side plus 16, and angles from
		 * 0 to 1023. The timer starts last and ready is set after it, so early ticks do nothing
		 * until setup has finished.
		 */
		public void startGame() {
			pauseRequested = false;
			adManager.onDestroy(context);
			hasBonus = false;
			frameCounter = 0;
			// Using the longer side keeps particle sizes independent of orientation.
			int maxSize = screenWidth < screenHeight ? screenHeight
					: screenWidth;
			for (int i = 0; i < particleCount; ++i) {
				particleSizes[i] = (int) (Math.random() * maxSize
						* 0.5 + 16.0);
				particleAngles[i] = (int) (Math.random() * 1024.0);
			}
			refreshState();
			if (screenState < 200) {
				setupGame();
			}
			frameStartTime = System.currentTimeMillis();
			lastFrameTime = frameStartTime;
			if (screenState == 255) {
				selectMusic(levelMusic);
			} else if (screenState < 200) {
				selectMusic(0);
			}
			resetInputFlags();
			flashTimer = 0.0F;
			highlightIndex = -1;
			pressedId = -1;

			startTimer();
			ready = true;
		}


		public void pauseGame() {
			pauseRequested = true;
		}


		// Reloads what releaseResources freed, so a menu comes back fully drawn after a pause.
		private void setupGame() {
			loadBitmaps();
			loadSounds();
			readScreenMetrics();
			loadBackground(backgroundId);
		}


		// Forgets the tap targets of the screen shown before, which drawScreen rebuilds.
		private void refreshState() {
			if (screenState >= 200 && screenState <= 203) return;
			buttonCount = hitCount = 0;
			pressedId = highlightIndex = -1;
		}


		private void openLink(String action, String url) {
			try {
				startActivity(action.equals(Intent.ACTION_SEND)
						? new Intent(action).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
						: new Intent(action, Uri.parse(url)));
			} catch (Exception e) {
			}
		}


		/**
		 * Menu input, once per tick outside the title and the game. Even states below 200 do the
		 * entry work of the screen N+1 that drawScreen draws; odd states act on the button
		 * (pressedId) or bitmap area (highlightIndex) released on in the previous tick, and on
		 * the Back key (backPressed), which on screens with the back arrow does what area 0 does.
		 */
		private void updateFrame(boolean held, boolean released, float x, float y, float dx, float dy) {
			int key = screenState;
			int btn = pressedId >= 100 ? pressedId - 100 : -1;
			int area = highlightIndex >= 100 ? highlightIndex - 100 : -1;
			boolean back = backPressed || area == 0;
			String market = "market://details?id=" + getPackageName();
			if (key == 202) {
				fadeTime = 0.0F;
				hideOverlay = true;
				loadBackground(backgroundId);
				screenState = 203;
			} else if (key == 203) {
				hideOverlay = true;
				fadeTime += frameDelta;
				if (fadeTime >= 60.0F) screenState = 2;
			} else if (key == 2) {
				selectMusic(0);
				screenState = 3;
			} else if (key == 40 || key == 42 || key == 44 || key == 46) {
				boolean en = language == 0;
				hintTexts = key == 40 ? (en ? HelpTexts.helpTextEn : HelpTexts.helpTextRu)
						: key == 42 ? (en ? HelpTexts.bonusLabelsEn : HelpTexts.bonusLabelsRu)
						: key == 44 ? (en ? HelpTexts.bonusDescEn : HelpTexts.bonusDescRu)
						: (en ? HelpTexts.controlsEn : HelpTexts.controlsRu);
				fadeTime = 51.0F;
				screenState = (char) (key + 1);
			} else if (key == 60 || key == 62) {
				adManager.promo.pickNext();
				screenState = (char) (key + 1);
			} else if (key < 200 && key % 2 == 0) {
				screenState = (char) (key + 1);
			} else if (key == 3) {
				if (btn == 5 && canContinue) {
					selectMusic(levelMusic);
					screenState = 255;
				} else if (btn == 1) screenState = (char) (active ? 20 : 12);
				else if (btn == 2) screenState = 4;
				else if (btn == 3) screenState = 18;
				else if (btn == 6) screenState = 60;
				else if (btn == 9 && adManager.active) screenState = 36;
				else if (btn == 10) openLink(Intent.ACTION_SEND, market);
				else if (btn == 4 || backPressed) screenState = 62;
			} else if (key == 5) {
				if (area == 1) {
					musicEnabled = !musicEnabled;
					selectMusic(0);
				} else if (area == 2) {
					soundEnabled = !soundEnabled;
					if (soundEnabled) loadSounds();
				} else if (area == 4 && vibrator != null) vibrationEnabled = !vibrationEnabled;
				else if (area == 3) {
					controlMode = (byte) ((controlMode + 1) % 5);
					setupLayout(controlMode);
				} else if (btn == 10) language = 1 - language;
				else if (btn == 11) {
					hardwareAcceleration = !hardwareAcceleration;
					post(() -> setHardware(hardwareAcceleration));
				} else if (back) screenState = 2;
			} else if (key == 13) {
				if (held) scrollOffset -= dy;
				if (area >= 1) {
					currentLevel = area;
					screenState = 14;
				} else if (back) screenState = 2;
			} else if (key == 15) {
				if (btn >= 1 && btn <= 3) {
					roundType = btn - 1;
					screenState = 16;
				} else if (back) screenState = 12;
			} else if (key == 17) {
				for (int i = 0; i < 7 && released; i++) {
					int x1 = screenWidth / 2 - 19 + (i > 0 ? (int) (Math.cos(Math.PI * i / 3) * 60.0) : 0);
					int y1 = screenHeight / 2 + 20 + (i > 0 ? (int) (Math.sin(Math.PI * i / 3) * 60.0) : 0);
					if (x >= x1 && x <= x1 + 38 && y >= y1 && y <= y1 + 38) {
						playerColor = i;
						loadLevel(currentLevel, roundType);
						screenState = 255;
						return;
					}
				}
				if (back) screenState = 14;
			} else if (key == 19) {
				if (btn >= 1 && btn <= 4) screenState = (char) (38 + btn * 2);
				else if (btn == 5) screenState = 48;
				else if (back) screenState = 2;
			} else if (key == 41 || key == 43 || key == 45 || key == 47) {
				if (held) fadeTime += dy;
				if (back) screenState = 18;
			} else if (key == 49) {
				if (area >= 1 && area <= 6) openLink(Intent.ACTION_VIEW, (language == 0 ? musicAuthors : ruMusicAuthors)[(area - 1) * 3 + 2]);
				else if (back) screenState = 18;
			} else if (key == 21) {
				if (btn == 1) screenState = 18;
				else if (btn == 2) screenState = 12;
				else if (back) screenState = 2;
			} else if (key == 23) {
				if (btn == 1) openLink(Intent.ACTION_VIEW, market);
				if (btn == 1 || btn == 3) rateCountdown = -1;
				if (btn == 2) rateCountdown = rateCountdownStart;
				if (btn >= 1 && btn <= 3 || backPressed) screenState = 2;
			} else if (key == 25) {
				if (released || back) screenState = 255;
			} else if (key == 31) {
				if (released || back) screenState = 2;
			} else if (key == 37) {
				if (btn == 1) billingHelper.buy("remove_ads");
				else if (back) screenState = 2;
			} else if (key == 61 || key == 63) {
				if (btn == 1 || btn == 2) {
					int index = btn == 1 ? adManager.promo.firstIndex : adManager.promo.secondIndex;
					if (index >= 0) openLink(Intent.ACTION_VIEW, adManager.promo.games.getGame(index).url);
				} else if (key == 63 && btn == 3) screenState = 250;
				else if (key == 61 && area == 2) adManager.promo.pickNext();
				else if (back || area == 2) screenState = 2;
			}
		}


		public void startTimer() {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The ready flag gates every tick until startGame finishes; tickRunning is a
					// re-entrancy guard, so a tick that finds it already set cancels itself rather
					// than run two frames at once.
					if (ready) {
						if (tickRunning) {
							cancel();
						} else {
							tickRunning = true;
							long now = frameStartTime;
							long elapsed = now - lastFrameTime;
							lastFrameTime = now;
							// Delta is measured in 50 ms units and clamped to 2, so a stalled
							// timer advances motion by at most two steps; for example a 180 ms gap
							// gives 3.6, cut to 2.
							frameDelta = elapsed * 1.0F / 50.0F;
							if (frameDelta > 2.0F) {
								frameDelta = 2.0F;
							}
							frameCounter++;
							elapsedTime += frameDelta;
							// Both counters wrap at 65536 so they stay in a bounded range;
							// elapsedTime keeps its fractional part across the wrap.
							if (frameCounter >= 65536L) {
								frameCounter = frameCounter - 65536L;
							}
							if (elapsedTime >= 65536.0D) {
								elapsedTime -= 65536;
							}

							// Pausing releases resources and clears the guard before cancelling,
							// so a later startTimer can schedule a fresh task.
							if (pauseRequested) {
								releaseResources();
								tickRunning = false;
								cancel();

								return;
							}

							// touchState above 1 means a touch still held, exactly 1 means a
							// release this tick; the release state is consumed below so it fires
							// once.
							touchHeld = touchState > 1;
							touchReleased = touchState == 1;

							// The previous deltas are captured before being zeroed, so updateFrame
							// still receives this tick's movement.
							float prevDeltaX = touchDeltaX;
							float prevDeltaY = touchDeltaY;
							touchMovePending = true;

							touchDeltaX = 0.0F;
							touchDeltaY = 0.0F;

							if (touchState == 1) {
								touchState = 0;
							}

							frameStartTime = System.currentTimeMillis();
							if (screenState == 255) {
								if (backPressed
										|| highlightIndex == 100) {
									selectMusic(0);
									screenState = 2;
									backPressed = false;
									gameEnded = false;
									refreshState();
								}
								if (menuKeyPressed || highlightIndex == 101) {
									screenState = 24;
									gameEnded = false;
									menuKeyPressed = false;
									refreshState();
								}
								if (!roundDecided) {
									updateGame();
								}
								if (roundWon || roundLost) {
									delayTimer = delayTimer - frameDelta;
									if (delayTimer <= 0.0F
											&& (touchReleased
													|| backPressed
													|| actionPressed && !touchHeld
													|| turnLeftPressed && !touchHeld || turnRightPressed
													&& !touchHeld)) {
										backPressed = false;
										resetInputFlags();
										refreshState();
										// currentLevel is used as a 1-based index here, so it must
										// be at least 1; past the end of levelFlags the next cell
										// is treated as 1.
										byte prevCell = levelFlags[currentLevel - 1];
										byte nextCell;
										if (currentLevel < levelFlags.length) {
											nextCell = levelFlags[currentLevel];
										} else {
											nextCell = 1;
										}
										stopMusic();
										playClick();
										selectMusic(0);
										// The cell values before and after the current one pick
										// the next state: 30 at the last index, 12 when a later
										// cell is 0, otherwise 14.
										if (roundWon
												&& currentLevel == levelCount
												&& (prevCell == 3 || prevCell == 5 || prevCell == 6 || prevCell == 7)) {
											screenState = 30;
										} else if (roundWon
												&& (prevCell == 3 || prevCell == 5 || prevCell == 6)
												&& nextCell == 0) {
											screenState = 12;
										} else {
											screenState = 14;
										}
										countDownToAd();
									}
								}
							}

							hideOverlay = false;
							if (screenState == 200 || screenState == 201) {
								updateTitle();
							} else if (screenState == 255) {
								resetCounter();
							} else {
								updateFrame(touchHeld, touchReleased, touchX, touchY,
										prevDeltaX, prevDeltaY);
								messageTimer = 0.0F;
								backPressed = false;
								menuKeyPressed = false;
							}

							paused = hideOverlay;
							// The overlay is toggled only when hideOverlay changed since the last
							// tick, which avoids calling the ad manager every frame.
							if (hideOverlay != overlayHidden && !pauseRequested
									&& adManager.active) {
								adManager.setOverlayVisible((Main) context,
										gameView, !hideOverlay, true);
							}
							overlayHidden = hideOverlay;
							// Hit results are rebuilt from scratch each tick; -1 means nothing is
							// under the touch point.
							highlightIndex = -1;
							pressedId = -1;
							// map the touch point to a button and a hit area
							int i;
							// While held, ids are reported as is; on release 100 is added, which
							// is how code such as the 100 and 101 checks above tells a tap from a
							// hold. The first matching rectangle wins, and edges count as inside.
							if (touchHeld) {
								for (i = 0; i < Main.this.buttonCount; ++i) {
									if (touchX >= buttonLeft[i]
											&& touchX <= buttonRight[i]
											&& touchY >= buttonTop[i]
											&& touchY <= buttonBottom[i]) {
										pressedId = buttonIds[i];
										break;
									}
								}
								for (i = 0; i < hitCount; ++i) {
									if (touchX >= hitLeft[i]
											&& touchX <= hitRight[i]
											&& touchY >= hitTop[i]
											&& touchY <= hitBottom[i]) {
										highlightIndex = hitIds[i];
										break;
									}
								}
							}

							if (touchReleased) {
								for (i = 0; i < Main.this.buttonCount; ++i) {
									if (touchX >= buttonLeft[i]
											&& touchX <= buttonRight[i]
											&& touchY >= buttonTop[i]
											&& touchY <= buttonBottom[i]) {
										pressedId = buttonIds[i] + 100;
										break;
									}
								}
								for (i = 0; i < hitCount; ++i) {
									if (touchX >= hitLeft[i]
											&& touchX <= hitRight[i]
											&& touchY >= hitTop[i]
											&& touchY <= hitBottom[i]) {
										highlightIndex = hitIds[i] + 100;
										break;
									}
								}
							}
							// ready is cleared while drawing; drawFrame or onDraw sets it back, so
							// ticks that arrive mid-draw are skipped.
							if (ready) {
								ready = false;
								if (Main.this.hardwareAcceleration) {
									postInvalidate();
								} else {
									drawFrame();
								}
							}
							if (screenState < 200 || screenState > 203) {
								adManager.update((Main) context, context,
										hideOverlay, frameDelta);
							}
							// State 250 exits and stops the timer for good; every other path just
							// releases the guard.
							if (screenState == 250) {
								closeActivity();
								tickRunning = false;
								cancel();
							} else {
								tickRunning = false;
							}
						}
					}
				}
			}, 0L, framePeriod);
		}


		
		/**
		 * ready is restored even when the surface is invalid or painting throws, otherwise the
		 * loop would stop drawing for good.
		 */
		protected void drawFrame() {
			if (holder.getSurface().isValid()) {
				Canvas canvas = holder.lockCanvas(null);
				if (canvas != null) {
					try {
						paintFrame(backBufferCanvas, canvas);
					} catch (Exception ex) {
					}
					holder.unlockCanvasAndPost(canvas);
				}
			}
			ready = true;
		}


		@Override
		protected void onDraw(Canvas canvas) {
			if (hardwareAvailable) {
				try {
					paintFrame(backBufferCanvas, canvas);
				} catch (Exception e) {
				}
				ready = true;
			}
		}


		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The screen size is stored before the superclass call, so it is already current for
			// any listener that runs during it.
			setScreenSize(w, h);
			super.onSizeChanged(w, h, oldw, oldh);
		}


		public void setHardware(boolean hardware) {
			setWillNotDraw(!hardware);
		}
	}
}
