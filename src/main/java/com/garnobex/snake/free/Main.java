package com.garnobex.snake.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import com.garnobex.snake.free.ads.AdManager;
import java.util.ArrayList;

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

	public static int[] charOffsets = { 0, 21, 37, 54, 69, 90, 104, 132, 144, 163, 182, 200, 220, 243, 262, 281, 299,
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
	public GameView gameView;
	public int gameState;
	private Context appContext;
	Handler handler;
	private boolean paused;
	private boolean initialized;
	private boolean surfaceReady;
	private boolean gameLoaded;
	private Vibrator mVibrator1;
	private String[] menuItems;
	private Rect srcRect;
	private Rect dstRect;
	private Rect clipRect;
	int frameCounter;
	private int selectedItem;
	private byte gameMode;
	private int pointerX;
	private int pointerY;
	private int pointerId;
	private double heading;
	char lastKey, lastKey2;
	boolean canceled;
	private float zoom;
	int levelStatus;
	private boolean gameOver;
	private boolean wins;
	private boolean dead;
	float speed;
	int score;
	private String[] helpLines;
	private int[] highScores;
	int lives;
	int selectedLevel;
	int playerColor;
	public int backgroundIndex;
	int deathIndex;
	public int levelID;
	private int cameraCenter;
	int toRespawn;
	int remoteEnemiesCount;
	private float amplitude;
	String language;
	float prevX, prevY;
	private float cursorX;
	private float cursorY;
	private boolean hasBonus;
	int ticks;
	private float cameraX;
	private float cameraY;
	private float targetCameraX;
	private float targetCameraY;
	private boolean bonusVisible;
	private boolean hasLevel;
	private int[] colors;
	private int[] berryX;
	private int[] berryY;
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
	private float[] particleX;
	private float[] particleY;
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
	private Bitmap headBitmap;
	private Bitmap bodyBitmap;
	private float scrollSpeed;
	private int scrollX;
	private int scrollY;
	private int targetScrollX;
	private int targetScrollY;
	private boolean landscape;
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
	private int effectType;
	private int effectColor;
	private int effectX;
	private int effectY;
	private float effectTimer;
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
	private Bitmap logoBitmap;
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
	private double bonusAngle;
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
	public int difficulty;
	public boolean vibrationEnabled;
	public boolean soundEnabled;
	public AdManager adBanner;
	public char mode;
	public boolean musicEnabled;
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
	float friction = 0.99F;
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
	private int iconSize = 16;
	private int buttonHalfWidth = buttonWidth / 2;
	private int buttonHalfHeight = buttonHeight / 2;
	private float otherSnakeAlpha = 0.5F;
	private String stateFileName = "state.app";
	private boolean firstFrame = true;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int displayWidth = 0;
	public int displayHeight = 0;
	public int scale = 0;
	boolean isFirstRun = false;
	boolean exited = false;
	byte soundVolume = 8;
	byte musicVolume = 8;
	byte controlMode = 2;
	byte spawns = 0, aiSpeedA = 0, aiSpeedB = 0;
	private boolean bonusActive = false;
	private boolean touchDown = false;
	private boolean accelerated = false;
	private boolean showFPS = false;
	private int selectedMenuItem = -1;
	private int menuScroll = 0;
	private int pressedButton = -1;
	private int pageIndex = 0;
	private int pageCount = 1;
	private int helpPage = 0;
	byte[][] levels = { { 0, 10, 1, 1, 2, 12, 3, 3, 4, 4, 5 },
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

	private double distanceSquared(double x1, double y1, double x2, double y2) {
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	private float toScreenX(double x) {
		return (float) (scrollX + x - screenWidth / 2);
	}

	// the player's snake is drawn opaque, all others half transparent
	private float getAlpha(Snake snake) {
		// Offsets a world x by the scroll position and half the virtual width; with scrollX 100
		// and screenWidth 320, x = 200 gives 140.
		return snake == player ? 1.0F : otherSnakeAlpha;
	}

	private void spawnParticles(double x, double y) {
		// Particles are only spawned within a 7-unit margin of the visible area, so off-screen
		// eating costs nothing.
		if (isOnScreen(x, y, 7)) {
			for (int i = 0; i < 4; i++) {
				// The spread of 38 minus the half spread of 19 scatters each particle in [x - 19,
				// x + 19) around the point.
				effects.add(Math.random() * particleSpread + x - particleHalfSpread,
						Math.random() * particleSpread + y - particleHalfSpread, 0);
			}
		}
	}

	/**
	 * Only one flash effect is stored at a time, so a new explosion replaces any flash still
	 * running.
	 */
	private void spawnExplosion(double x, double y, int effectType, int effectColor) {
		// The flash uses a wider 100-unit margin than the debris, so its state is kept for
		// explosions just off screen while particles are skipped.
		if (isOnScreen(x, y, 100)) {
			this.effectType = effectType;
			this.effectColor = effectColor;
			effectX = (int) x;
			effectY = (int) y;
			// The timer restarts at effectDuration (5) on every qualifying explosion.
			effectTimer = effectDuration;
		}
		if (isOnScreen(x, y, 7)) {
			for (int i = 0; i < 16; i++) {
				effects.add(x, y, 2);
			}
		}
	}

	// picks the virtual screen resolution from the real display size and
	// creates the back buffer once
	private void setScreenSize(int displayWidth, int displayHeight) {
		int divisor = 3;
		// A configuration orientation of 2 is Android's landscape constant.
		landscape = getResources().getConfiguration().orientation == 2;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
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
}
