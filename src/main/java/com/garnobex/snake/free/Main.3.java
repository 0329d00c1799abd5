package com.garnobex.snake.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import com.garnobex.snake.free.ads.AdManager;
import java.util.ArrayList;

public class Main extends Activity {
    public static String[] bonusDesc = new String[]{"BLUE BERRY - grow by 1", "RED BERRY - grow by 3", "PURPLE BERRY - grow by 5", "MUSHROOM - speed", "PEAR - flexibility", "KIWI - accelerator", "CHERRY - protection", "CANDY - flying dragon"};
    public static int downloadSize = 512;
    public static int downloadSize2 = 1024;

    public static int newBlocks = 5;

    private int cellSize2 = 32;
    private int boostAmount = 15;
    public int gameMode;
    private int minPlayerLength = 40;
    private int dangerLength = 50;
    private char boundary = (char) (this.cellSize3 - 1);
    private float defaultAlpha = 0.5f;

    public int screenWidth = 0;
    public int screenHeight = 0;

    public int bufferWidth = 0;
    public int bufferHeight = 0;

    public boolean gameEnded;
    private boolean finished;

    private boolean hasNewSnake;

    private boolean hasSound;
    private Vibrator vibrator;

    private int gameMode2 = 1;

    private float frameRate = 60.0f;
    private int cameraX;
    private int cameraY;

    private float frameDelta;
    private double elapsedTime;
    private float messageTimer;
    private String message;
    private boolean paused;
    public boolean paused2;

    public Bitmap background;
    private ParticleSystem effects;

    private int[] berryXs;
    private int[] berryYs;
    private int[] blockX;
    private int[] blockY;

    private boolean[] targetTaken;
    private float[] particleX;
    private float[] cooldowns;

    private float[] particleVX;
    private float[] particleVY;

    private int berryCount;
    private char blockCount;
    private int[] blockOwnerIds;

    private int boardLevel;
    private int attackChance;
    private int ambushChance;
    private int cellCount;

    private Handler uiHandler;
    public AdManager adBanner;

    private ArrayList<Snake> snakes;
    private Snake player;

    private int fireSound;
    private int boostSound;

    public char lastKey2;

    /**
     * Steers one computer snake for this frame by setting tick (turn direction and strength, -1 to
     * 1) and stepCount, then turns heading by velocityY * tick * frameDelta. A null snake is
     * ignored. ownChar is the trail tile this snake leaves, so its own body just behind the head
     * is not counted as an obstacle.
     */
    private void steerSnake(Snake snake, char ownChar) {
        if (snake != null) {
            int passTile = 24;
            int maxScan = 10;
            // Extra probe steps for the straight-line target checks, from velocityX and velocityY.
            // Example: velocityX 8, velocityY 2 gives 8/2/40 + 8/4 - 2 = 0.1, truncated to 0. A
            // small velocityY makes the first term large, and velocityY of 0 divides by zero.
            int extraReach = (int) (snake.velocityX / snake.velocityY / 40.0 + snake.velocityX / 4.0 - 2.0);
            // Acts as a countdown: it drops by half of frameDelta each frame, and the decision
            // block below runs only when it goes below zero.
            snake.randomSeed -= (double) (this.frameDelta / 2.0f);
            // Largest heading change possible this frame. It is used below to tell a full-rate
            // turn from a partial turn that lands exactly on the target angle.
            double turnRate = snake.velocityY * this.frameDelta;
            if (snake.randomSeed < (double) 0) {
                // Resets the countdown so the full decision block runs about every two units of
                // frameDelta. With more than 10 snakes the wait is twice as long, which spreads
                // out the cost of probing.
                snake.randomSeed += (double) 1;
                if (this.snakes.size() > 10) {
                    snake.randomSeed += (double) 1;
                }
                // Ambush window: only in gameMode2 1, only while (elapsedTime/8) mod 256 is below
                // ambushChance, and only against a long player at least twice this snake's length.
                // With ambushChance 0 it never happens.
                if (this.player != null && this.gameMode2 == 1 && (int) (this.elapsedTime / 8.0) % 256 < this.ambushChance && snake.length * 2 < this.player.length && this.player.length >= this.minPlayerLength) {
                    if (this.player.wiggle <= (double) 0) {
                        // While the player is not wiggling, passTile is set to 64 ('@'), so the
                        // obstacle scan below ignores tiles with that value and keeps going
                        // through them.
                        passTile = 64;
                    }
                }
                // Dash only when nothing blocks the way ahead
                if (snake.speedBoost <= (double) 0 && snake.turnCount > 0 && snake.offset <= (double) 0 && snake.bonus <= 0) {
                    // Int flag used as a boolean. Three rays at heading and plus or minus 1/7 rad,
                    // probed every 20 units out to 380, must be clear. The snake's own trail
                    // counts as clear only within the first 3 steps.
                    int canDash = 1;
                    if (snake.offset <= (double) 0) {
                        // Only reached when offset <= 0, which the outer condition already
                        // requires, so this test is always true here.
                        for (int sideIdx = -1; sideIdx <= 1; sideIdx++) {
                            double probeAngle = snake.heading + 1.0 * (double) sideIdx / (double) 7;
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
                        playSound(this.boostSound, toScreenX((double) snake.pathX[snake.length - 1]), this.defaultAlpha);
                        // Uses one of the snake's turnCount charges. The outer condition turnCount
                        // > 0 keeps the count from going negative.
                        snake.speedBoost += (double) this.boostAmount;
                        snake.turnCount--;
                    }
                }
                // Squared search radius for blocks. Example: boardLevel 10 gives (20 + 550)^2 =
                // 324900, a radius of 570. Each closer match shrinks it, so after the loop it
                // holds the distance to the chosen block.
                double dist2 = (double) ((((this.boardLevel * 2) + 550) * ((this.boardLevel * 2) + 550)));
                // Snakes shorter than 11 leave the wide-turn state (isPlayer 2) at once.
                if (snake.isPlayer == 2 && snake.length < 11) {
                    snake.isPlayer = 1;
                }
                if (snake.isPlayer == 2) {
                    // While in the wide-turn state the turn set earlier is held until stepCount
                    // runs out, and no new target or obstacle decision is made.
                    if (snake.stepCount <= 0) {
                        snake.isPlayer = 1;
                        snake.tick = 0;
                    } else {
                        snake.stepCount--;
                    }
                } else {
                    if (snake.stepCount <= 0) {
                        snake.tick = 0;
                    } else {
                        snake.stepCount--;
                    }
                    int nearestFood = -1;
                    for (int blockIdx = 0; blockIdx < this.blockCount; blockIdx++) {
                        // Skips blocks whose owner id equals this snake's colorIndex, so a snake
                        // never heads for its own blocks.
                        if (snake.colorIndex != this.blockOwnerIds[blockIdx] && distanceSquared((double) this.blockX[blockIdx], (double) this.blockY[blockIdx], snake.headX, snake.headY) < dist2) {
                            dist2 = distanceSquared((double) this.blockX[blockIdx], (double) this.blockY[blockIdx], snake.headX, snake.headY);
                            nearestFood = blockIdx;
                        }
                    }
                    if (nearestFood >= 0) {
                        int blockClear = 1;
                        double targetAngle = Math.atan2(this.blockY[nearestFood] - snake.headY, this.blockX[nearestFood] - snake.headX);
                        double targetDist = Math.sqrt(dist2);
                        if (snake.offset <= (double) 0) {
                            // Path check: samples points about every 15 units on the straight line
                            // to the block, going up to 2 + extraReach steps past it. If the block
                            // is under 15 units away, steps is 0 and the division by steps gives
                            // infinite or NaN coordinates.
                            int steps = (int) (targetDist / 15.0d);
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
                                    snake.tick = -1;
                                    snake.stepCount = 1;
                                } else if (snake.heading < targetAngle - turnRate) {
                                    snake.tick = 1;
                                    snake.stepCount = 1;
                                } else {
                                    if (snake.heading > targetAngle) {
                                        // Partial turn: the ratio is at most 1 in size, so this
                                        // frame's turn stops on the target angle. Its sign comes
                                        // from the difference, so check it before changing the
                                        // formula.
                                        snake.tick = (float) ((targetAngle - snake.heading) / turnRate);
                                        snake.stepCount = 1;
                                    } else {
                                        if (snake.heading < targetAngle) {
                                            snake.tick = (float) ((snake.heading - targetAngle) / turnRate);
                                            snake.stepCount = 1;
                                        } else {
                                            snake.tick = 0;
                                        }
                                    }
                                }
                                // Halving the squared distance means a berry must be within about
                                // 0.71 of the block's distance to win over the block.
                                dist2 /= 2.0d;
                            }
                        }
                    }
                    // Caps the berry search radius at boardLevel*2 + 400. Example: boardLevel 10
                    // gives 420.
                    if (dist2 > (double) ((((this.boardLevel * 2) + 400) * ((this.boardLevel * 2) + 400)))) {
                        dist2 = (double) ((((this.boardLevel * 2) + 400) * ((this.boardLevel * 2) + 400)));
                    }
                    if (snake.offset > (double) 0) {
                        // Flying snakes (offset > 0) search for berries with no real distance
                        // limit (2^30 squared, about 32768 units).
                        dist2 = 1.073741824E9;
                    }
                    int nearestBerry = -1;
                    for (int berryIdx = 0; berryIdx < this.berryCount; berryIdx++) {
                        // targetTaken berries are skipped. A flying snake marks its chosen berry
                        // as taken below, so later snakes pick other berries.
                        if (!this.targetTaken[berryIdx] && distanceSquared((double) this.berryXs[berryIdx], (double) this.berryYs[berryIdx], snake.headX, snake.headY) < dist2) {
                            dist2 = distanceSquared((double) this.berryXs[berryIdx], (double) this.berryYs[berryIdx], snake.headX, snake.headY);
                            nearestBerry = berryIdx;
                        }
                    }
                    if (nearestBerry >= 0) {
                        int berryClear = 1;
                        double targetAngle = Math.atan2(this.berryYs[nearestBerry] - snake.headY, this.berryXs[nearestBerry] - snake.headX);
                        double targetDist = Math.sqrt(dist2);
                        if (snake.offset <= (double) 0) {
                            int steps = (int) (targetDist / 15.0d);
                            // Same line-of-travel check as for blocks, with one more step past the
                            // target. It has the same division by zero when the berry is under 15
                            // units away.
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
                                    snake.tick = -1;
                                    snake.stepCount = 1;
                                } else if (snake.heading < targetAngle - turnRate) {
                                    snake.tick = 1;
                                    snake.stepCount = 1;
                                } else {
                                    if (snake.heading > targetAngle) {
                                        snake.tick = (float) ((targetAngle - snake.heading) / turnRate);
                                        snake.stepCount = 1;
                                    } else {
                                        if (snake.heading < targetAngle) {
                                            snake.tick = (float) ((snake.heading - targetAngle) / turnRate);
                                            snake.stepCount = 1;
                                        } else {
                                            snake.tick = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A flying snake may fire at whatever lies ahead
                    if ((double) snake.offset > 0.0d && snake.fade <= 0) {
                        // Fires with a chance of about (attackChance + 6) in 256 per decision.
                        if (snake.bonus <= 0 && ((int) (Math.random() * 256.0d)) <= this.attackChance + 5) {
                            int shootClear = 1;
                            for (int sideIdx = -1; sideIdx <= 1; sideIdx++) {
                                double angle = snake.heading + 1.0 * (double) sideIdx / (double) 7;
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
                                                shootClear = 0;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            // shootClear 0 means a shot is wanted, despite the name.
                            if (shootClear == 0) {
                                int slot = 0;
                                while (true) {
                                    // Shot pool of cellSize2 slots. A slot is free when cooldowns
                                    // holds below -1000. If every slot is busy, the shot is
                                    // dropped.
                                    if (slot >= this.cellSize2) {
                                        break;
                                    }
                                    if (this.cooldowns[slot] < -1000.0f) {
                                        // Shot speed is the snake's velocityX + 6 along its
                                        // heading. cooldowns holds the shot's Y while it is alive.
                                        this.particleVX[slot] = (float) (Math.cos(snake.heading) * (snake.velocityX + 6.0d));
                                        this.particleVY[slot] = (float) (Math.sin(snake.heading) * (snake.velocityX + 6.0d));
                                        if (snake.skin == 1) {
                                            // Skin 1 spawns the shot 28 units ahead of the head,
                                            // other skins 21 units ahead.
                                            this.particleX[slot] = (float) (snake.headX + (Math.cos(snake.heading) * 28.0d));
                                            this.cooldowns[slot] = (float) (snake.headY + (Math.sin(snake.heading) * 28.0d));
                                        } else {
                                            this.particleX[slot] = (float) (snake.headX + (Math.cos(snake.heading) * 21.0d));
                                            this.cooldowns[slot] = (float) (snake.headY + (Math.sin(snake.heading) * 21.0d));
                                        }
                                        snake.fade = Snake.gridSize;
                                        playSound(this.fireSound, toScreenX(this.particleX[slot]), this.defaultAlpha);
                                        break;
                                    } else {
                                        slot++;
                                    }
                                }
                            }
                        }
                    }
                    // Obstacle avoidance
                    if (snake.offset <= this.dangerLength + (1.0f * ((float) snake.length) * snake.stepLength) / snake.velocityX) {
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
                        if (this.player != null && this.gameMode2 == 2 && this.player.length > 4) {
                            // In gameMode2 2, once the player is longer than 4, the second pass is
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
                                        double probeAngle = snake.heading + 1.0 * (double) sideOffset / (double) 7;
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
                                        snake.tick = 0;
                                    } else {
                                        // Picks the nearest sector, from the center outward, that
                                        // is more than 2 steps clearer than the way ahead and than
                                        // its mirror sector. Wider sectors turn harder and hold
                                        // the turn for more steps.
                                        if (sectorL1 > minRun + 2 && sectorL1 > sectorR1 + 2) {
                                            snake.tick = -0.5f;
                                            snake.stepCount = 1;
                                        } else {
                                            if (sectorR1 > minRun + 2 && sectorR1 > sectorL1 + 2) {
                                                snake.tick = 0.5f;
                                                snake.stepCount = 1;
                                            } else {
                                                if (sectorL2 > minRun + 2 && sectorL2 > sectorR2 + 2) {
                                                    snake.tick = -1;
                                                    snake.stepCount = 2;
                                                } else {
                                                    if (sectorR2 > minRun + 2 && sectorR2 > sectorL2 + 2) {
                                                        snake.tick = 1;
                                                        snake.stepCount = 2;
                                                    } else {
                                                        if (sectorL3 > minRun + 2 && sectorL3 > sectorR3 + 2) {
                                                            snake.tick = -1;
                                                            snake.stepCount = 3;
                                                        } else {
                                                            if (sectorR3 > minRun + 2 && sectorR3 > sectorL3 + 2) {
                                                                snake.tick = 1;
                                                                snake.stepCount = 3;
                                                            } else {
                                                                if (sectorL4 > minRun + 2 && sectorL4 > sectorR4 + 2) {
                                                                    snake.tick = -1;
                                                                    snake.stepCount = 4;
                                                                } else {
                                                                    if (sectorR4 > minRun + 2 && sectorR4 > sectorL4 + 2) {
                                                                        snake.tick = 1;
                                                                        snake.stepCount = 4;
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
                                if (this.gameMode2 == 2 && ((double) cellCount) > Math.random() * 1024.0d && snake.isPlayer == 1 && snake.colorIndex > 0 && snake.length > 10 && snake.length < 21) {
                                    int farLeft = 255;
                                    int farRight = 255;
                                    // Looks further to the side, at offsets 15 to 18 (about plus
                                    // or minus 2.1 to 2.6 rad).
                                    for (int farOffset = -18; farOffset <= 18; farOffset++) {
                                        if (farOffset < -14 || farOffset > 14) {
                                            double angle = snake.heading + 1.0 * (double) farOffset / (double) 7;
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
                                            snake.tick = -0.55f;
                                            snake.isPlayer = 2;
                                        }
                                        if (farRight > 9 && sectorR4 > 9 && sectorR3 > 9 && sectorR2 > 7 && sectorR1 > 6) {
                                            snake.tick = 0.55f;
                                            snake.isPlayer = 2;
                                        }
                                    } else {
                                        if (snake.length > 14) {
                                            if (farLeft > 8 && sectorL4 > 8 && sectorL3 > 8 && sectorL2 > 6 && sectorL1 > 5) {
                                                snake.tick = -0.72f;
                                                snake.isPlayer = 2;
                                            }
                                            if (farRight > 8 && sectorR4 > 8 && sectorR3 > 8 && sectorR2 > 6 && sectorR1 > 5) {
                                                snake.tick = 0.72f;
                                                snake.isPlayer = 2;
                                            }
                                        } else {
                                            if (farLeft > 8 && sectorL4 > 6 && sectorL3 > 6 && sectorL2 > 5 && sectorL1 > 4) {
                                                snake.tick = -1;
                                                snake.isPlayer = 2;
                                            }
                                            if (farRight > 8 && sectorR4 > 6 && sectorR3 > 6 && sectorR2 > 5 && sectorR1 > 4) {
                                                snake.tick = 1;
                                                snake.isPlayer = 2;
                                            }
                                        }
                                    }
                                    if (snake.isPlayer == 2) {
                                        // Holds the wide turn for 100 decisions unless stepCount
                                        // runs out or length drops below 11 first.
                                        snake.stepCount = 100;
                                    }
                                }
                                // The second pass runs only if the first pass chose no turn and
                                // dangerFlag is 1.
                                if (snake.tick != 0 || dangerFlag != 1) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Keeps the heading from before this frame's turn.
            snake.targetHeading = snake.heading;
            snake.heading += snake.velocityY * ((double) snake.tick) * ((double) this.frameDelta);
        }
    }

    private Context appContext;
    public AlertDialog dialog;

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
        return ((double) this.cameraX) + worldX >= (double) (-radius) && (worldX + ((double) this.cameraX)) < ((double) (screenWidth + radius)) && (worldY + ((double) this.cameraY)) >= ((double) (-radius)) && (worldY + ((double) this.cameraY)) < ((double) (this.screenHeight + radius));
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
}
