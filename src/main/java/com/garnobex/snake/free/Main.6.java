package com.garnobex.snake.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.garnobex.snake.free.ads.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity {

	public static int[] musicTracks = { R.raw.menu, R.raw.music1, R.raw.music2,
			R.raw.music4, R.raw.music3 };
	public static String[] itemDescriptions = { "BLUE BERRY - grow by 1",
			"RED BERRY - grow by 3", "PURPLE BERRY - grow by 5",
			"MUSHROOM - speed", "PEAR - flexibility", "KIWI - accelerator",
			"CHERRY - protection", "CANDY - flying dragon" };
	public static int bufferSize = 512;
	public static int textureSize = 1024;
	public static int initialLength = 5;
	public static int initialLives = 3;
	public BillingHelper billingHelper;
	public int score;
	private Context appContext;
	private boolean paused;
	private boolean boosting;
	private boolean finished;
	private Vibrator vibrator;
	private int saveVersion;
	private byte gameMode;
	private boolean levelCleared;
	private int pauseTicks;
	private int hudX;
	private int hudY;
	private int mapOffsetX;
	private int mapOffsetY;
	private float touchDeltaX;
	private float touchDeltaY;
	private float touchLastX;
	private float touchLastY;
	private boolean touchMovePending;
	private int touchState;
	private float touchUpX;
	private float touchUpY;
	private float touchDownX;
	private float touchDownY;
	private byte[] cellFlags;
	private int leftButtonX;
	private int leftButtonY;
	private float[] particleX;
	private float[] cooldowns;
	private float[] particleVX;
	private float[] particleVY;
	private float frameDelta;
	private boolean collisionFlag;
	private boolean borderFlag;
	private boolean drawWalls;
	private boolean drawBerries;
	private boolean drawHud;
	private int[] aiIndices;
	private int berryXs[];
	private int berryYs[];
	private int[] berryTypes;
	private int berryCount;
	private int fireSound1;
	private int fadeTicks;
	private int[] blockX;
	private int[] blockY;
	private int[] blockOwnerIds;
	private char blockCount;
	private float[] aiLengths;
	private ArrayList<Snake> snakes;
	private Snake player;
	private double bonusAngle;
	private int bonusTimer2;
	private int bonusLimit;
	private int levelIndex;
	private int bonus0Sound;
	private int bonus2Sound;
	private int bonus3Sound;
	private int shrinkSound;
	private int crashSound;
	public int language;
	public boolean defaultFlag;
	public boolean dead;
	public AdManager adBanner;
	public char nextScreen;
	public boolean gameEnded;
	public GameView gameView;
	public Bitmap loadedBitmap;
	public boolean paused2;
	public int difficulty;
	private boolean firstRun = true;
	private int halfTile = mapHalfSize / 2;
	private float friction = 0.99f;
	private int cellSize2 = 32;
	private int dashCost = 6;
	private int flashTime = 750;
	private int flashLimit = 750;
	private char boundary = (char) (cellSize3 - 1);
	private float iconSize = 16f;
	private float iconScale = 0.4f;
	private int spriteGap = 16;
	private float defaultAlpha = 0.5f;
	private String stateFileName = "state.app";
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int bufferWidth = 0;
	public int bufferHeight = 0;
	public int screenDensity = 0;
	private boolean soundLoaded = false;
	private boolean hintsOn = false;
	private byte cellSizeX = 8;
	private byte cellSizeY = 8;
	private byte controlMode = 2;
	private byte cameraMode = 0;
	private byte spawnBytes = 0;
	private byte lastDirection = 0;
	private int musicId = -1;
	private int gameMode2 = 1;
	private int headType = 0;
	private SoundPool soundPool = null;
	public MediaPlayer music = null;

	private void updateParticles() {
		for (int i = 0; i < cellSize2; i++) {
			if (cooldowns[i] < -1000)
				continue;
			particleX[i] += particleVX[i] * frameDelta;
			cooldowns[i] += particleVY[i] * frameDelta;
			for (int j = i + 1; j < cellSize2; j++) {
				if (cooldowns[j] < -1000)
					continue;
				if (distanceSquared(particleX[j], cooldowns[j], particleX[i],
						cooldowns[i]) < 2000) {
					if (particleX[j] < particleX[i])
						particleX[j] += frameDelta;
					if (particleX[j] > particleX[i])
						particleX[j] -= frameDelta;
					if (particleX[i] < particleX[j])
						particleX[i] += frameDelta;
					if (particleX[i] > particleX[j])
						particleX[i] -= frameDelta;
					if (cooldowns[j] < cooldowns[i])
						cooldowns[j] += frameDelta;
					if (cooldowns[j] > cooldowns[i])
						cooldowns[j] -= frameDelta;
					if (cooldowns[i] < cooldowns[j])
						cooldowns[i] += frameDelta;
					if (cooldowns[i] > cooldowns[j])
						cooldowns[i] -= frameDelta;
				}
				if (distanceSquared(particleX[j], cooldowns[j], particleX[i],
						cooldowns[i]) < 700) {
					if (particleX[j] < particleX[i])
						particleX[j] += frameDelta;
					if (particleX[j] > particleX[i])
						particleX[j] -= frameDelta;
					if (particleX[i] < particleX[j])
						particleX[i] += frameDelta;
					if (particleX[i] > particleX[j])
						particleX[i] -= frameDelta;
					if (cooldowns[j] < cooldowns[i])
						cooldowns[j] += frameDelta;
					if (cooldowns[j] > cooldowns[i])
						cooldowns[j] -= frameDelta;
					if (cooldowns[i] < cooldowns[j])
						cooldowns[i] += frameDelta * 2;
					if (cooldowns[i] > cooldowns[j])
						cooldowns[i] -= frameDelta * 2;
				}
				if (distanceSquared(particleX[j], cooldowns[j], particleX[i],
						cooldowns[i]) < 144) {
					triggerEffect((particleX[j] + particleX[i]) / 2,
							(cooldowns[j] + cooldowns[i]) / 2, 1, 1);
					playSound(fireSound1,
							toScreenX((particleX[i] + particleX[j]) / 2),
							defaultAlpha);
					cooldowns[j] = -1023;
					cooldowns[i] = -1023;
				}
			}
			char tile = tileAt(particleX[i], cooldowns[i]);
			if ((tile > boundary) && (tile != 255)) {
				spawnParticles(particleX[i], cooldowns[i]);
				playSound(fireSound1, toScreenX(particleX[i]), defaultAlpha);
				cooldowns[i] = -1024;
			} else {
				for (int k = 0; k < snakes.size(); k++) {
					Snake snake2 = snakes.get(k);
					if (snake2 == null)
						continue;
					double growth2 = (snake2.segmentWidth + 4)
							* (snake2.segmentWidth + 4);
					if (distanceSquared(snake2.headX, snake2.headY, particleX[i],
							cooldowns[i]) < growth2) {
						triggerEffect(snake2.headX, snake2.headY,
								snake2.colorIndex, 1);
						if (snake2.skin == 0)
							snake2.bonus = 4;
						else
							snake2.bonus = 3;
						if (snake2 == this.player)
							vibrateHit();
						playSound(crashSound, toScreenX(snake2.headX),
								speedFactor(snake2));
						cooldowns[i] = -1024;
						continue;
					}
					for (int c = 1; c < snake2.length; c++) {
						if (distanceSquared(snake2.pathX[c], snake2.pathY[c],
								particleX[i], cooldowns[i]) < growth2) {
							if (c == snake2.length - 1) {
								spawnParticles(
										(snake2.pathX[c] + particleX[i]) / 2,
										(snake2.pathY[c] + cooldowns[i]) / 2);
								playSound(shrinkSound,
										toScreenX(snake2.pathX[c]),
										speedFactor(snake2));
								snake2.length--;
								cooldowns[i] = -1024;
								break;
							} else if (snake2.wiggle > 0) {
								playSound(fireSound1,
										toScreenX(particleX[i]), defaultAlpha);
								spawnParticles(
										(particleX[i] + snake2.pathX[c]) / 2,
										(cooldowns[i] + snake2.pathY[c]) / 2);
								cooldowns[i] = -1024;
								break;
							} else {
								triggerEffect(
										(particleX[i] + snake2.pathX[c]) / 2,
										(cooldowns[i] + snake2.pathY[c]) / 2,
										snake2.colorIndex, 1);
								playSound(crashSound,
										toScreenX(snake2.pathX[c]),
										speedFactor(snake2));
								for (int c2 = c; c2 < snake2.length; c2++) {
									spawnSparks(snake2.pathX[c2],
											snake2.pathY[c2]);
								}
								snake2.split(c, gameMode2 == 2, hasRandomSkin());
								if (snake2 == this.player)
									vibrateHit();
								cooldowns[i] = -1024;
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
			double growth = (snake.segmentWidth + spriteGap)
					* (snake.segmentWidth + spriteGap);
			for (int i = 0; i < berryCount; i++) {
				if ((snake.headX - berryXs[i]) * (snake.headX - berryXs[i])
						+ (snake.headY - berryYs[i]) * (snake.headY - berryYs[i]) <= growth) {
					if (snake == this.player)
						showHint(berryTypes[i]);
					switch (berryTypes[i]) {
					case 0:
						playSound(bonus0Sound, toScreenX(berryXs[i]),
								this.speedFactor(snake));
						snake.addGrowth(1);
						break;
					case 1:
						playSound(bonus0Sound, toScreenX(berryXs[i]),
								this.speedFactor(snake));
						snake.addGrowth(3 - snake.skin * 2);
						break;
					case 2:
						playSound(bonus0Sound, toScreenX(berryXs[i]),
								this.speedFactor(snake));
						snake.addGrowth(5 - snake.skin * 3);
						break;
					case 3:
						playSound(this.difficulty, toScreenX(berryXs[i]),
								this.speedFactor(snake));
						snake.velocityX *= Snake.speedFactor;
						if (snake.velocityX > iconSize) {
							snake.velocityX = iconSize;
						}
						break;
					case 4:
						playSound(this.difficulty, toScreenX(berryXs[i]),
								this.speedFactor(snake));
						snake.velocityY *= Snake.speedFactor;
						if (snake.velocityY > iconScale) {
							snake.velocityY = iconScale;
						}
						break;
					case 5:
						playSound(this.difficulty, toScreenX(berryXs[i]),
								this.speedFactor(snake));
						snake.turnCount += dashCost;
						break;
					case 6:
						playSound(this.difficulty, toScreenX(berryXs[i]),
								this.speedFactor(snake));
						snake.wiggle += flashLimit;
						break;
					case 7:
						playSound(this.difficulty, toScreenX(berryXs[i]),
								this.speedFactor(snake));
						playSound(fadeTicks, toScreenX(berryXs[i]),
								this.speedFactor(snake));
						snake.offset += flashTime;

						break;
					}
					spawnSparks(berryXs[i], berryYs[i]);
					placeFood(i);
				}
			}
		}
	}

	private void eatFood() {
		for (int k = 0; k < snakes.size(); k++) {
			Snake snake = snakes.get(k);
			if (snake == null) {
				continue;
			}
			double growth = (snake.segmentWidth + spriteGap)
					* (snake.segmentWidth + spriteGap);
			for (int i = 0; i < blockCount; i++) {
				if (blockOwnerIds[i] == snake.colorIndex) {
					continue;
				}
				if ((snake.headX - blockX[i]) * (snake.headX - blockX[i])
						+ (snake.headY - blockY[i]) * (snake.headY - blockY[i]) <= growth) {
					spawnSparks(blockX[i], blockY[i]);
					blockOwnerIds[i] = snake.colorIndex;
					if (snake.colorIndex == this.headType)
						playSound(bonus2Sound, toScreenX(blockX[i]),
								this.speedFactor(snake));
					else
						playSound(bonus3Sound, toScreenX(blockX[i]),
								this.speedFactor(snake));
					break;
				}
			}
		}
		for (int i = 0; i < blockCount; i++) {
			int j = 0;
			for (; j < 7; j++) {
				if (aiIndices[j] == blockOwnerIds[i]) {
					break;
				}
			}
			if (j < 7) {
				aiLengths[j] += frameDelta / 40f;
			}
		}
	}

	private void stopVibration() {
		if (firstRun) {
			vibrator.cancel();
		}
	}

	private void vibrateHit() {
		vibrate(200);
	}

	public byte speedFor(byte gamestate) {
		if (gamestate == -1) {
			return 16;
		}
		return 40;
	}

	public void saveState() {
		try {
			FileOutputStream fos = openFileOutput(stateFileName,
					Context.MODE_PRIVATE);
			fos.write(saveVersion);
			fos.write(cellFlags);
			fos.write(0);
			fos.write(soundLoaded ? 1 : 0);
			fos.write(0);
			fos.write(cellSizeX);
			fos.write(cellSizeY);
			fos.write(0);
			fos.write(controlMode);
			fos.write(cameraMode);
			fos.write(0);
			fos.write(gameMode);
			fos.write(spawnBytes);
			fos.write(0);
			fos.write(lastDirection);
			fos.write(firstRun ? 1 : 0);
			fos.write(hintsOn ? 1 : 0);
			fos.write(0);
			fos.write(language);
			fos.write(dead ? 1 : 0);
			fos.write(score);
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	void handleTap(float posX, float posY) {
		int adOffset = (adBanner.active && (!paused)) ? (screenDensity * 50) / 160
				: 0;
		posX = 1f * screenWidth * posX / bufferWidth;
		posY = (posY - adOffset) * screenHeight / bufferHeight;
		if (Math.abs(posX - hudY) < halfTile && Math.abs(posY - mapOffsetX) < mapOffsetY / 2) {
			drawWalls = true;
		}
		if (controlMode < 3) {
			if (Math.abs(posX - leftButtonX) < halfTile
					&& Math.abs(posY - leftButtonY) < mapOffsetY / 2) {
				collisionFlag = true;
			} else if (Math.abs(posX - pauseTicks) < halfTile
					&& Math.abs(posY - hudX) < mapOffsetY / 2) {
				borderFlag = true;
			}
		} else {
			int bi = levelIndex;
			if (drawHud) {
				bi += 40;
			}
			if (distanceSquared(posX, posY, bonusTimer2, bonusLimit) < bi * bi) {
				drawBerries = true;
				bonusAngle = Math.atan2(posY - bonusLimit, posX
						- bonusTimer2);
			}
		}
	}

	public void playMusic(int i) {
		if ((this.musicId != i) && (this.hintsOn)) {
			this.stopMusic();
			music = MediaPlayer.create(this, musicTracks[i]);
			music.setLooping(true);
			music.setVolume(0.5f, 0.5f);
			music.start();
			levelCleared = true;
			musicId = i;
		}
	}

	void playSound(int index, float x, float gain) {
		if (!soundLoaded) {
			return;
		}
		float volume = 1f * cellSizeX * cellSizeX / 64 * gain;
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
			soundPool.play(index, friction * volume, friction * volume2, 1, 0, 1);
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
		int adOffset = (adBanner.active && (!paused)) ? (screenDensity * 50) / 160
				: 0;
		float x = event.getX();
		float y = event.getY();
		float posX = x * screenWidth / bufferWidth;
		float posY = (y - adOffset) * screenHeight / bufferHeight;
		if (event.getAction() == MotionEvent.ACTION_MOVE && touchMovePending) {
			touchState = 2;
			touchDeltaX = posX - touchLastX;
			touchDeltaY = posY - touchLastY;
			touchLastX = posX;
			touchLastY = posY;
			touchMovePending = false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchState = 1;
			touchDeltaX = posX - touchLastX;
			touchDeltaY = posY - touchLastY;
			touchLastX = posX;
			touchLastY = posY;
			touchUpX = posX;
			touchUpY = posY;
			touchMovePending = false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchState = 3;
			touchLastX = posX;
			touchLastY = posY;
			touchDownX = posX;
			touchDownY = posY;
			touchDeltaX = 0;
			touchDeltaY = 0;
			touchMovePending = false;
		}
	}

	public void recycleBitmap() {
		if (loadedBitmap != null) {
			loadedBitmap.recycle();
		}
		loadedBitmap = null;
	}

	public void loadBitmap(int index) {
		recycleBitmap();
		loadedBitmap = BitmapFactory.decodeResource(getResources(),
				BitmapResources.ids[index]);
	}

	public void countDownToAd() {
		if (gameMode >= 0) {
			if (gameMode > 0) {
				gameMode--;
			}
			if (gameMode == 0 && AdManager.isReady(this)) {
				nextScreen = '\u0016';
			}
		}
	}

	public void closeActivity() {
		finish();
	}

	public boolean adsEnabled() {
		SharedPreferences prefs = appContext.getSharedPreferences("adsStatus",
				Context.MODE_PRIVATE);
		return prefs.getBoolean("enable", true);
	}

	public void disableAds() {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(
				"adsStatus", Context.MODE_PRIVATE).edit();
		editor.putBoolean("enable", false);
		editor.commit();
		adBanner.destroy();
		adBanner.init((Main) appContext, gameView, false, true);
		adBanner.active = false;
	}

	public void saveAndShowAd() {
		score = 10;
		saveState();
		adBanner.show(appContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper != null && requestCode == 1001) {
			billingHelper.purchaseInProgress = false;
			if (data != null) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				if (purchaseData != null && resultCode == RESULT_OK) {
					try {
						String productId = new JSONObject(purchaseData)
								.getString("productId");
						billingHelper.onPurchased(productId);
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

}
