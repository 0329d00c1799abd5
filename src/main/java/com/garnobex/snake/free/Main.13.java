package com.garnobex.snake.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.garnobex.snake.GdprConsent;
import com.garnobex.snake.free.ads.AdManager;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {

	public static String[]		itemDescriptions	= { "BLUE BERRY - grow by 1",
			"RED BERRY - grow by 3", "PURPLE BERRY - grow by 5",
			"MUSHROOM - speed", "PEAR - flexibility", "KIWI - accelerator",
			"CHERRY - protection", "CANDY - flying dragon" };

	public static int			bufferSize			= 512;

	public static int			textureSize			= 1024;

	private int					highlightIndex;

	public static int			particleCount		= 20;
	private int[]				particleSizes;
	private int[]				particleAngles;
	
	private int					levelTarget;
	private int					comboCount;
	private int					counter;

	private int[]				hitIds;
	private int[]				buttonIds;

	private CollisionBox		effects;
	private float				effectTimer;

	public int					screenWidth			= 0;
	public int					screenHeight		= 0;
	public int					bufferHeight		= 0;
	public int					screenDensity		= 0;

	public int					status;
	public boolean				dead;
	public AdManager			adBanner;
	public char					lastKey2;
	public boolean				paused2;
	public GameView				gameView;
	public boolean				canceled;
	public boolean				gameEnded;

	private boolean				invincible;
	private boolean				multiTouch;
	private boolean				shieldOn;
	private int					firstPlayer			= 0;
	private float				headX;
	private float				headY;
	private float				headAngle;
	private int					boostTicks;
	private float				delayTimer;

	private int					backgroundIndex		= 0;
	private int					lastIndex;
	private float				tailX;

	private boolean				collisionFlag;
	private boolean				borderFlag;
	public boolean				defaultFlag;
	private boolean				paused;
	private boolean				finished;
	private float				frameDelta;
	private int					pressedId;
	private long				frameStartTime;
	private long				lastFrameTime;
	private double				elapsedTime;
	private long				frameCounter2;
	private float				fadeTime;
	private boolean				drawWalls;

	private int[]				berryY;

	private boolean				hasSound;
	private boolean				hasBonus			= false;
	private boolean				bonusActive			= false;
	private boolean				bonusPending		= false;
	private boolean				touchHandled;
	private boolean				demoMode;

	private boolean				drawGrid;
	private float				messageTimer;
	private int[]				berryX;
	private int[]				buttonLeft;
	private int[]				buttonRight;
	private int[]				hitBottom;

	private int[]				buttonTop;
	private int[]				buttonBottom;

	private int[]				berryIds;
	private int					buttonCount;
	private int					moveDelay;
	private byte[]				cellFlags;

	private int					frameCounter;

	// resources

	private Rect				srcRect;
	private Rect				dstRect;

	private Bitmap				lessonsBitmap;
	private Bitmap				headBitmap;
	private Bitmap				berryBitmap;
	private Bitmap				spriteSheet;
	private Bitmap				foodBitmap;

	private Bitmap				levelSprites;
	private Bitmap				logoBitmap;
	private Bitmap				alphabetBitmap;

	private Bitmap				bitmapA;

	private Bitmap				bitmapB;

	private Bitmap				bitmapD;

	private Bitmap				backdropBitmap;

	private Bitmap				bitmapH;

	private Canvas				backBuffer2;

	private Bitmap				bitmapI;
	private Bitmap				bitmapJ;

	private Bitmap				bitmapK;
	private Bitmap				berryBitmap2;
	private Bitmap				bitmapG;

	private Bitmap				bitmapL;
	private Bitmap				bitmapM;
	private Bitmap				bitmapN;

	public class GameView extends SurfaceView {
		private SurfaceHolder	holder		= null;
		Context					context;
		public boolean			ready;
		Timer					timer;

		/**
		 * Particles with a negative kind are free slots. Each live one is drawn from a 9 by 9 cell
		 * whose column depends on how far life is from 5, clamped to 0..5, and whose row depends
		 * on kind; life then drops by scale times frameDelta, and the slot is freed at 0.
		 */
		private void drawSprites(Canvas canvas, int offsetX, int offsetY) {
			for (int i = 0; i < effects.getCapacity(); ++i) {
				final CollisionBox.Particle e = effects.getParticle(i);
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
			hasSound = true;
			if (lastKey2 == 200) {
				berryBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.title);
				headBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.main320);
				backdropBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.garnobex_normal);
				lastKey2 = 201;
				fadeTime = 0.0F;
			} else {
				fadeTime += frameDelta;
				loadSounds();
				idle(backgroundIndex);
				if (spriteSheet == null && fadeTime > 15.0F) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 halves memory for the level image, which then carries no alpha.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					foodBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.levels, options);
					lessonsBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.videolessons);
					levelSprites = BitmapFactory.decodeResource(getResources(),
							R.drawable.stars);
					alphabetBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.alphabet);
					bitmapA = BitmapFactory.decodeResource(getResources(),
							R.drawable.light);
					spriteSheet = BitmapFactory.decodeResource(getResources(),
							R.drawable.snake);
					bitmapD = BitmapFactory.decodeResource(getResources(),
							R.drawable.font);
					bitmapI = BitmapFactory.decodeResource(getResources(),
							R.drawable.spines);
					berryBitmap2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.face0);
					bitmapG = BitmapFactory.decodeResource(getResources(),
							R.drawable.face1);
					bitmapH = BitmapFactory.decodeResource(getResources(),
							R.drawable.face2);
					bitmapJ = BitmapFactory.decodeResource(getResources(),
							R.drawable.help);
					logoBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.settings);
					bitmapK = BitmapFactory.decodeResource(getResources(),
							R.drawable.face0a);
					bitmapM = BitmapFactory.decodeResource(getResources(),
							R.drawable.face1a);
					bitmapL = BitmapFactory.decodeResource(getResources(),
							R.drawable.face0b);
					bitmapN = BitmapFactory.decodeResource(getResources(),
							R.drawable.face1b);
					bitmapB = BitmapFactory.decodeResource(getResources(),
							R.drawable.joystick);
				}
				if (fadeTime > 60.0F) {
					lastKey2 = 202;
					GdprConsent.showConsent(context, (Main) context);
				}
			}
		}

		private void drawFooter() {
			if (lastKey2 == 255) {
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
			paused2 = false;
			adBanner.onDestroy(context);
			hasBonus = false;
			frameCounter = 0;
			// Using the longer side keeps particle sizes independent of orientation.
			int maxSize = screenWidth < screenHeight ? screenHeight
					: screenWidth;
			for (int i = 0; i < particleCount; ++i) {
				particleSizes[i] = (int) (Math.random() * (double) maxSize
						* 0.5 + 16.0);
				particleAngles[i] = (int) (Math.random() * 1024.0);
			}
			refreshState();
			if (lastKey2 < 200) {
				setupGame();
			}
			frameStartTime = System.currentTimeMillis();
			lastFrameTime = frameStartTime;
			if (lastKey2 == 255) {
				selectLevel(backgroundIndex);
			} else if (lastKey2 < 200) {
				selectLevel(0);
			}
			resetInputFlags();
			effectTimer = 0.0F;
			highlightIndex = -1;
			pressedId = -1;

			startTimer();
			ready = true;
		}

		public void pauseGame() {
			paused2 = true;
		}

		public void startTimer() {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The ready flag gates every tick until startGame finishes; invincible is a
					// re-entrancy guard, so a tick that finds it already set cancels itself rather
					// than run two frames at once.
					if (ready) {
						if (invincible) {
							cancel();
						} else {
							invincible = true;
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
							frameCounter2++;
							elapsedTime += frameDelta;
							// Both counters wrap at 65536 so they stay in a bounded range;
							// elapsedTime keeps its fractional part across the wrap.
							if (frameCounter2 >= 65536L) {
								frameCounter2 = frameCounter2 - 65536L;
							}
							if (elapsedTime >= 65536.0D) {
								elapsedTime -= 65536;
							}

							// Pausing releases resources and clears the guard before cancelling,
							// so a later startTimer can schedule a fresh task.
							if (paused2) {
								releaseResources();
								invincible = false;
								cancel();

								return;
							}

							// boostTicks above 1 means a touch still held, exactly 1 means a
							// release this tick; the release state is consumed below so it fires
							// once.
							multiTouch = boostTicks > 1;
							shieldOn = boostTicks == 1;

							// The previous deltas are captured before being zeroed, so updateFrame
							// still receives this tick's movement.
							float prevDeltaX = headAngle;
							float prevDeltaY = headX;
							touchHandled = true;

							headAngle = 0.0F;
							headX = 0.0F;

							if (boostTicks == 1) {
								boostTicks = 0;
							}

							frameStartTime = System.currentTimeMillis();
							if (lastKey2 == 255) {
								if (canceled
										|| highlightIndex == 100) {
									selectLevel(0);
									lastKey2 = 2;
									canceled = false;
									gameEnded = false;
									refreshState();
								}
								if (drawGrid || highlightIndex == 101) {
									lastKey2 = 24;
									gameEnded = false;
									drawGrid = false;
									refreshState();
								}
								if (!demoMode) {
									updateGame();
								}
								if (bonusPending || bonusActive) {
									delayTimer = delayTimer - frameDelta;
									if (delayTimer <= 0.0F
											&& (shieldOn
													|| canceled
													|| drawWalls && !multiTouch
													|| collisionFlag && !multiTouch || borderFlag
													&& !multiTouch)) {
										canceled = false;
										resetInputFlags();
										refreshState();
										// firstPlayer is used as a 1-based index here, so it must
										// be at least 1; past the end of cellFlags the next cell
										// is treated as 1.
										byte prevCell = cellFlags[firstPlayer - 1];
										byte nextCell;
										if (firstPlayer < cellFlags.length) {
											nextCell = cellFlags[firstPlayer];
										} else {
											nextCell = 1;
										}
										stopMusic();
										playClick();
										selectLevel(0);
										// The cell values before and after the current one pick
										// the next state: 30 at the last index, 12 when a later
										// cell is 0, otherwise 14.
										if (bonusPending
												&& firstPlayer == lastIndex
												&& (prevCell == 3 || prevCell == 5 || prevCell == 6 || prevCell == 7)) {
											lastKey2 = 30;
										} else if (bonusPending
												&& (prevCell == 3 || prevCell == 5 || prevCell == 6)
												&& nextCell == 0) {
											lastKey2 = 12;
										} else {
											lastKey2 = 14;
										}
									}
								}
							}

							hasSound = false;
							if (lastKey2 == 200 || lastKey2 == 201) {
								updateTitle();
							} else if (lastKey2 == 255) {
								resetCounter();
							} else {
								updateFrame(multiTouch, shieldOn, headY, tailX,
										prevDeltaX, prevDeltaY);
								messageTimer = 0.0F;
								canceled = false;
								drawGrid = false;
							}

							paused = hasSound;
							// The overlay is toggled only when hasSound changed since the last
							// tick, which avoids calling the ad manager every frame.
							if (hasSound != finished && !paused2
									&& adBanner.active) {
								adBanner.setOverlayVisible((Main) context,
										gameView, !hasSound, true);
							}
							finished = hasSound;
							// Hit results are rebuilt from scratch each tick; -1 means nothing is
							// under the touch point.
							highlightIndex = -1;
							pressedId = -1;
							// map the touch point to a button and a hit area
							int i;
							// While held, ids are reported as is; on release 100 is added, which
							// is how code such as the 100 and 101 checks above tells a tap from a
							// hold. The first matching rectangle wins, and edges count as inside.
							if (multiTouch) {
								for (i = 0; i < Main.this.buttonCount; ++i) {
									if (headY >= buttonLeft[i]
											&& headY <= buttonRight[i]
											&& tailX >= buttonTop[i]
											&& tailX <= buttonBottom[i]) {
										pressedId = buttonIds[i];
										break;
									}
								}
								for (i = 0; i < counter; ++i) {
									if (headY >= berryIds[i]
											&& headY <= berryY[i]
											&& tailX >= berryX[i]
											&& tailX <= hitBottom[i]) {
										highlightIndex = hitIds[i];
										break;
									}
								}
							}

							if (shieldOn) {
								for (i = 0; i < Main.this.buttonCount; ++i) {
									if (headY >= buttonLeft[i]
											&& headY <= buttonRight[i]
											&& tailX >= buttonTop[i]
											&& tailX <= buttonBottom[i]) {
										pressedId = buttonIds[i] + 100;
										break;
									}
								}
								for (i = 0; i < counter; ++i) {
									if (headY >= berryIds[i]
											&& headY <= berryY[i]
											&& tailX >= berryX[i]
											&& tailX <= hitBottom[i]) {
										highlightIndex = hitIds[i] + 100;
										break;
									}
								}
							}
							// ready is cleared while drawing; drawFrame or onDraw sets it back, so
							// ticks that arrive mid-draw are skipped.
							if (ready) {
								ready = false;
								if (Main.this.dead) {
									postInvalidate();
								} else {
									drawFrame();
								}
							}
							if (lastKey2 < 200 || lastKey2 > 203) {
								adBanner.update((Main) context, context,
										hasSound, frameDelta);
							}
							// State 250 exits and stops the timer for good; every other path just
							// releases the guard.
							if (lastKey2 == 250) {
								exitGame();
								invincible = false;
								cancel();
							} else {
								invincible = false;
							}
						}
					}
				}
			}, 0L, moveDelay);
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
						paintFrame(backBuffer2, canvas);
					} catch (Exception ex) {
					}
					holder.unlockCanvasAndPost(canvas);
				}
			}
			ready = true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (defaultFlag) {
				try {
					paintFrame(backBuffer2, canvas);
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
