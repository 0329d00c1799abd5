package com.garnobex.snake.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Vibrator;
import java.util.ArrayList;

public class Main extends Activity {
    public static String[] itemDescriptions = new String[] {
        "BLUE BERRY - grow by 1", "RED BERRY - grow by 3",
        "PURPLE BERRY - grow by 5", "MUSHROOM - speed",
        "PEAR - flexibility", "KIWI - accelerator", "CHERRY - protection",
        "CANDY - flying dragon"};
    public static int textureSize = 1024;
    public static int initialLives = 3;
    public BillingHelper adManager;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int score = 0;
    public int difficulty;
    public int language;
    public char gameState;

    public boolean hasSound;
    public boolean gameEnded;
    public Bitmap background;

    private char boundary = (char)(cellSize3 - 1);
    private int maxSnakes = 62;
    private Vibrator vibrator;
    private Snake player;
    private boolean paused;
    private boolean finished;

    private int gameMode2 = 1;
    private boolean paused2;

    private int eatSound;
    private int crashSound;
    private int bounceSound;

    // Resolves collisions of the snake at idx with walls, with itself and with the other snakes.
    private void checkCollisions(int idx,
                                ArrayList<Snake> snakes) {
        Snake c = snakes.get(idx);
        if (c == null)
            return;
        // Snakes with a positive offset skip all collision checks; the loop below applies the same
        // rule to the other snake.
        if (c.offset > 0)
            return;
        // The head's four neighbours, one segmentWidth away, are tested; any tile code above
        // boundary counts as a wall.
        if ((tileAt(c.headX + c.segmentWidth, c.headY) > boundary) ||
            (tileAt(c.headX - c.segmentWidth, c.headY) > boundary) ||
            (tileAt(c.headX, c.headY - c.segmentWidth) > boundary) ||
            (tileAt(c.headX, c.headY + c.segmentWidth) > boundary)) {
            // Any collision turns an isPlayer value of 2 into 1; every branch below repeats this
            // for each snake involved.
            if (c.isPlayer == 2)
                c.isPlayer = 1;
            triggerEffect(c.headX, c.headY, c.colorIndex, -1);
            // The wall bonus is 8 - skin * 2, so skin 0 gives 8 and skin 1 gives 6.
            c.addBonus(8 - c.skin * 2);
            if (c == player)
                updatePlayerState();

            c.crashed = true;
            c.speedBoost = 0;
            playSound(bounceSound,toScreenX(c.headX),speedFactor(c));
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
                c.speedBoost = 0;
                if (c.isPlayer == 2)
                    c.isPlayer = 1;
                // Touching only the last path point costs the snake that point and returns it as
                // growth, so length does not shrink overall.
                if (j == len - 1) {
                    --c.length;
                    c.addGrowth(1);
                    playSound(eatSound,toScreenX(c.headX),speedFactor(c));
                } else {
                    triggerEffect((c.headX + c.pathX[j]) / 2.0,
                                (c.headY + c.pathY[j]) / 2.0,
                                c.colorIndex, c.colorIndex);
                    if (c.wiggle <= 0) {
                        playSound(crashSound,toScreenX(c.headX),speedFactor(c));

                        // A split piece is added to the list only while the list is below
                        // maxSnakes; past that the split still happens but the piece is not kept.
                        if (snakes.size() < maxSnakes) {
                            addSegment(c.split(j, gameMode2 == 2,hasRandomSkin()));
                        } else
                            c.split(j, gameMode2 == 2,hasRandomSkin());
                    } else {
                        playSound(bounceSound,toScreenX(c.headX),speedFactor(c));
                    }
                    // The bonus equals the number of points behind j; with len 10 and j 4 it is 5.
                    c.addBonus(len - j - 1);
                    if (c == player)
                        updatePlayerState();
                    c.crashed = true;
                    moveSnake(idx);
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
            if (d == c || d == null || !(d.offset <= 0))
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
                    if (c.isPlayer == 2)
                        c.isPlayer = 1;
                    if (d.isPlayer == 2)
                        d.isPlayer = 1;
                    // The snake with the equal or higher skin wins; a lower skin always bounces
                    // off.
                    if (c.skin >= d.skin) {
                        if (j == len - 1) {
                            playSound(eatSound,toScreenX(c.headX),speedFactor(c));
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
                            c.speedBoost = 0;
                            if (d.wiggle > 0) {
                                playSound(bounceSound,toScreenX(c.headX),speedFactor(c));
                                triggerEffect( (c.headX + d.pathX[j]) / 2.0, (
                                        c.headY + d.pathY[j]) / 2.0, c.colorIndex,
                                        d.colorIndex);
                                c.addBonus(len - j - 1);
                                if (c == player)
                                    updatePlayerState();
                                c.crashed = true;
                                moveSnake(idx);
                            } else {
                                playSound(crashSound,toScreenX(c.headX),speedFactor(c));
                                // Equal skins split the other snake and bounce this one; a higher
                                // skin splits the other snake and keeps moving.
                                if (c.skin == d.skin) {
                                    triggerEffect( (c.headX + d.pathX[j]) / 2.0, (
                                            c.headY + d.pathY[j]) / 2.0,
                                            c.colorIndex, d.colorIndex);
                                    if (snakes.size() < maxSnakes) {
                                        addSegment(d.split(j, gameMode2 == 2,hasRandomSkin()));
                                    } else
                                        d.split(j, gameMode2 == 2,hasRandomSkin());
                                    if (d == player)
                                        updatePlayerState();
                                    c.addBonus(len - j - 1);
                                    c.crashed = true;
                                    moveSnake(idx);
                                } else {
                                    triggerEffect( (c.headX + d.pathX[j]) / 2.0, (
                                            c.headY + d.pathY[j]) / 2.0,
                                            c.colorIndex, d.colorIndex);
                                    d.split(j, gameMode2 == 2,hasRandomSkin());
                                    if (d == player)
                                        updatePlayerState();
                                }
                            }
                        }
                    } else {
                        playSound(bounceSound,toScreenX(c.headX),speedFactor(c));
                        c.speedBoost = 0;
                        triggerEffect( (c.headX + d.pathX[j]) / 2.0, (
                                c.headY + d.pathY[j]) / 2.0, c.colorIndex,
                                d.colorIndex);

                        // Hitting the tail point still gives a bonus of 1, where len - j - 1 would
                        // give 0.
                        if (len - j - 1 == 0)
                            c.addBonus(1);
                        else
                            c.addBonus(len - j - 1);
                        if (c == player)
                            updatePlayerState();
                        c.crashed = true;
                        moveSnake(idx);
                    }
                    // Only the first hit body point of each other snake is handled.
                    break;
                }
            }
            // head-to-head collision
            if ((c.headX - d.headX) * (c.headX - d.headX) +
                (c.headY - d.headY) * (c.headY - d.headY) <= dist) {
                c.speedBoost = 0;
                d.speedBoost = 0;
                if (c.isPlayer == 2)
                    c.isPlayer = 1;
                if (d.isPlayer == 2)
                    d.isPlayer = 1;
                if (c.skin >= d.skin) {
                    // Two one-segment heads destroy each other. k is removed before idx, and the
                    // method returns at once because c is gone.
                    if (d.length == 1 && c.length == 1) {
                        playSound(crashSound,toScreenX(c.headX),speedFactor(c));
                        spawnSparks((c.headX + d.headX) / 2.0,
                                    (c.headY + d.headY) / 2.0);
                        if (c == player)
                            updatePlayerState();
                        if (d == player)
                            updatePlayerState();
                        removeSegment(k);
                        removeSegment(idx);
                        return;
                    } else {
                        if (d.length > 1) {
                            playSound(crashSound,toScreenX(c.headX),speedFactor(c));

                            triggerEffect( (c.headX + d.headX) / 2.0, (
                                    c.headY + d.headY) / 2.0, c.colorIndex,
                                    d.colorIndex);
                            // A skin 1 head beating skin 0 gains half the other's length while the
                            // loser receives 255.
                            if (c.skin == 1 && d.skin == 0) {
                                c.addBonus(d.length / 2);
                                d.addBonus(255);
                                if (c == player)
                                    updatePlayerState();
                                if (d == player)
                                    updatePlayerState();
                            } else if ( (c.skin == 0 && d.skin == 0) ||
                                       (c.skin == 1 && d.skin == 1)) {
                                c.addBonus(d.length);
                                d.addBonus(c.length);
                                if (c == player)
                                    updatePlayerState();
                                if (d == player)
                                    updatePlayerState();
                            }
                            c.crashed = true;
                            moveSnake(idx);
                            d.crashed = true;
                            moveSnake(k);
                        } else {
                            playSound(eatSound,toScreenX(c.headX),speedFactor(c));

                            spawnSparks((c.headX + d.headX) / 2.0, (c.headY + d.headY) / 2.0);
                            if (d == player)
                                updatePlayerState();
                            removeSegment(k);
                            c.addGrowth(1);
                        }
                    }
                } else {
                    playSound(bounceSound,toScreenX(c.headX),speedFactor(c));
                    triggerEffect( (c.headX + d.headX) / 2.0, (
                            c.headY + d.headY) / 2.0, c.colorIndex, d.colorIndex);
                    // The losing head receives 255 and the winner half the loser's length; both
                    // are marked crashed and moved.
                    c.addBonus(255);
                    c.crashed = true;
                    moveSnake(idx);
                    d.addBonus(c.length / 2);
                    d.crashed = true;
                    moveSnake(k);
                    if (d == player)
                        updatePlayerState();
                    if (c == player)
                        updatePlayerState();
                }
            }
        }
    }
}
