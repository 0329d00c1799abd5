package com.garnobex.snake.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.garnobex.snake.free.ads.AdManager;
import java.util.ArrayList;

public class Main extends Activity {

    public static String[] itemDescriptions = new String[]{
            "BLUE BERRY - grow by 1",
            "RED BERRY - grow by 3",
            "PURPLE BERRY - grow by 5",
            "MUSHROOM - speed",
            "PEAR - flexibility",
            "KIWI - accelerator",
            "CHERRY - protection",
            "CANDY - flying dragon"};

    public static int bufferSize = 512;
    public static int textureSize = 1024;
    public static int initialLength = 5;

    private int headHalf = headSize / 2;
    private int headOffsetY = 5;
    private int cellSize = 38;
    private int halfCell = cellSize / 2;
    private boolean finished;

    private int[] berryXs;
    private int[] berryYs;
    private int[] berryTypes;
    private int berryCount;
    private int effectX;
    private int effectY;
    private int effectCellX;
    private int effectCellY;
    private float effectTimer;
    private boolean flipped;
    public int screenWidth = 0;
    public int screenHeight = 0;
    private Paint alphaPaint;
    private Paint altPaint;
    private Bitmap spriteSheet;
    private Rect srcRect;
    private Rect dstRect;
    private byte speedLevel = 0;
    private ArrayList<Snake> snakes;
    private Snake player;
    private Bitmap glowBitmap;
    private int cameraX;
    private int cameraY;
    private int mapCols;
    private int mapRows;
    private int cameraLockIndex = -1;
    private float frameDelta;
    private double elapsedTime;

    public int language;

    public AdManager adBanner;

    public class GameView extends SurfaceView {

        private SurfaceHolder holder = null;
        Context context;

        public boolean ready;


        private void drawScene(Canvas canvas) {
            if (player != null && cameraLockIndex < 0) {
                if (speedLevel == 2) {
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
                } else if (speedLevel == 1) {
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
                if (cameraX > mapRows + 50) {
                    cameraX = (int) (cameraX - 8 * frameDelta);
                }
                if (cameraX < mapRows - 50) {
                    cameraX = (int) (cameraX + 8 * frameDelta);
                }
                if (cameraY > mapCols + 50) {
                    cameraY = (int) (cameraY - 8 * frameDelta);
                }
                if (cameraY < mapCols - 50) {
                    cameraY = (int) (cameraY + 8 * frameDelta);
                }
                if (cameraX > mapRows + 10) {
                    cameraX = (int) (cameraX - 4 * frameDelta);
                }
                if (cameraX < mapRows - 10) {
                    cameraX = (int) (cameraX + 4 * frameDelta);
                }
                if (cameraY > mapCols + 10) {
                    cameraY = (int) (cameraY - 4 * frameDelta);
                }
                if (cameraY < mapCols - 10) {
                    cameraY = (int) (cameraY + 4 * frameDelta);
                }
            }

            // Terrain is drawn first so that everything after it is layered on top.
            drawTerrain(canvas, cameraX, cameraY - headOffsetY);

            // Snakes with offset at or below zero are drawn first, so raised snakes drawn later
            // overlap them.
            for (int i = snakes.size() - 1; i >= 0; --i) {
                if (snakes.get(i) != null && snakes.get(i).offset <= 0) {
                    // Shifting by halfSegment turns the snake's centre coordinates into sprite
                    // top-left corners.
                    drawSnake2(canvas, snakes.get(i), cameraX - snakes.get(i).halfSegment, cameraY - snakes.get(i).halfSegment);
                }
            }

            // Raised snakes get a drawSnake2 pass here and a drawSnake pass in the next loop.
            // Every raised snake's first layer is therefore beneath every raised snake's second
            // layer.
            for (int i = snakes.size() - 1; i >= 0; --i) {
                if (snakes.get(i) != null && snakes.get(i).offset > 0) {
                    drawSnake2(canvas, snakes.get(i), cameraX - snakes.get(i).halfSegment, cameraY - snakes.get(i).halfSegment);
                }
            }

            for (int i = snakes.size() - 1; i >= 0; --i) {
                if (snakes.get(i) != null && snakes.get(i).offset > 0) {
                    drawSnake(canvas, snakes.get(i), cameraX - snakes.get(i).halfSegment, cameraY - snakes.get(i).halfSegment);
                }
            }

            drawBerries(canvas, cameraX - halfCell, cameraY - halfCell);

            drawSparkles(canvas, cameraX - headHalf, cameraY - headHalf);

            drawFruits(canvas, cameraX - halfCell, cameraY - halfCell);

            // The glow-sheet cells are square with a side equal to the bitmap height. Shifting by
            // half of that centres each glow on its point.
            drawParticles(canvas, cameraX - glowBitmap.getHeight() / 2, cameraY - glowBitmap.getHeight() / 2, glowBitmap.getHeight());

            drawGlows(canvas, cameraX - glowBitmap.getHeight() / 2, cameraY - glowBitmap.getHeight() / 2, glowBitmap.getHeight());


            drawEffects(canvas, cameraX - glowBitmap.getHeight() / 2, cameraY - glowBitmap.getHeight() / 2, glowBitmap.getHeight());

            drawSprites(canvas, cameraX - 4, cameraY - 4);

            drawFrame(canvas);
        }

        /**
         * Each berry is drawn at full size when on screen. A berry off screen but closer than
         * textureSize to the centre instead gets a half-size marker at the screen edge.
         */
        private void drawBerries(Canvas canvas, int dx, int dy) {
            double t;
            int frame = 0;
            int drawX;
            int drawY;
            int distance;
            int t2 = (int) screenWidth / 2;
            int t3 = (int) screenHeight / 2;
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
                    if (distance < textureSize) {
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
                        // Alpha is 255 up to bufferSize, then falls linearly to 0 at textureSize.
                        // With 512 and 1024, a distance of 768 gives 255 - 256 × 255 / 512 = 128,
                        // and a distance of 1023 still gives 1.
                        if (distance <= bufferSize)
                            altPaint.setAlpha(255);
                        else
                            altPaint.setAlpha(255 - (distance - bufferSize) * 255 / (textureSize - bufferSize));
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
         * Flashes a coloured glow at the effect cell while effectTimer is positive, fading as the
         * timer runs down.
         */
        private void drawEffects(Canvas canvas, int dx, int dy, int dimension) {
            if (effectTimer <= 0) {
                return;
            }
            // The timer drops once per frame before drawing, whether or not the glow is visible.
            effectTimer -= frameDelta;
            // fading flash, one glow layer per colour channel
            for (int i = 0, x, y; i < 2; ++i) {
                x = effectCellX + dx;
                y = effectCellY + dy;
                int blue = 255;
                int green = 0;
                int red = 0;
                switch (i == 0 ? effectX : effectY) {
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
                // Channel strength scales with the remaining time over initialLength. For example,
                // with 2.5 left and initialLength 5, a channel of 220 becomes 110.
                blue = (int) (blue * effectTimer / initialLength);
                green = (int) (green * effectTimer / initialLength);
                red = (int) (red * effectTimer / initialLength);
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
    }


}
