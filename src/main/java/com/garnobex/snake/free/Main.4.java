package com.garnobex.snake.free;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.garnobex.snake.free.ads.AdManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Main extends Activity {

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

    public int score;
    private int saveSize;
    private int shownHints;
    private byte speed;
    private int dropCount;
    private int coins;
    private int bonusCount;
    private double bonusTimer;
    private char lastKey;
    private char nextKey;
    private boolean canContinue;
    private int moveDelay;
    private boolean musicStarted;

    private int secondButtonX;
    private int secondButtonY;
    private int firstButtonX;
    private int firstButtonY;
    private int buttonHeight;

    private int cellCount;
    private int ambushChance;
    private int attackChance;
    private int boardLevel;

    private boolean demoMode;
    private boolean bitesSelf;

    private byte[] progress;

    private int leftButtonX;
    private int leftButtonY;

    private float[] segmentTimers;
    private float[] cooldowns;

    private char[] mapGlyphs;

    private float frameDelta;

    private boolean isPlacingPlayer;
    private int pendingSpawnsA;
    private int growthRemain;
    private int buttonWidth;
    private int aiColor;
    private int aiCount;
    private int selectedLevel;
    private int bonusCount2;
    private int growthCount;

    private float playerSpeedA;
    private float playerSpeedB;
    private float aiSpeedA;
    private float aiSpeedB;
    private float dangerFactor;
    private float dangerFactor2;

    private long frameCounter;

    private char[][] collisionGrid;
    private char[][] mapGridCopy;

    private int mapWidth;
    private int mapHeight;

    private ParticleSystem effects;

    private int[] teamColors;

    private int[] berryXs;
    private int[] berryYs;
    private int[] berryTypes;
    private int berryCount;

    private char[] cellXs;
    private char[] cellYs;

    private int fireSound0;
    private int fireSound1;
    private int fireSound2;
    private int fireSound3;

    private char outlineCount;

    private char[] labelChars;

    private int[] blockX;
    private int[] blockY;
    private int[] blockOwnerIds;
    private char blockCount;

    private float[] aiLengths;

    private ArrayList<Snake> snakes;
    private Snake player;

    private double controlAngle;
    private int controlX;
    private int controlY;
    private int controlSize;

    private int clickSound;
    private int winSound;
    private int failSound;
    private int bonus0Sound;
    private int bonus2Sound;
    private int bonus3Sound;
    private int eatSound;
    private int crashSound;
    private int bounceSound;

    public int language;
    public boolean defaultFlag;
    public boolean dead;
    public AdManager adBanner;
    public boolean gameEnded;
    public int bonus1Sound;

    private boolean firstRun = true;

    private int defaultMaxLength = 1000;
    private byte startSpeed = 10;

    private int mapHalfSize = 106;
    private int halfTile = mapHalfSize / 2;
    private int sidePanel = 100;

    private int maxStreams = 12;

    private int cooldownCount = 32;
    private int dangerLength = 50;
    private char wallMarker = '\u00d0';

    private float lowDifficulty = 0.5F;
    private float highDifficulty = 1.0F;

    private int maxSnakes = 62;
    private int segmentTimerCount = 8;

    private int tileWidth = 36;
    private int cellHeight = 30;
    private int halfCellWidth = tileWidth / 2;
    private int halfCellHeight = cellHeight / 2;

    private String stateFileName = "state.app";
    private boolean active = true;
    public int screenWidth = 0;
    public int screenHeight = 0;
    private boolean soundEnabled = false;
    private boolean musicEnabled = false;

    private byte cellSizeX = 8;
    private byte cellSizeY = 8;
    private byte controlMode = 2;
    private byte cameraMode = 0;
    private byte spawnBytes = 0;
    private byte lastDirection = 0;

    private boolean bonusActive = false;
    private boolean bonusPending = false;

    private int cameraLockIndex = -1;
    private int backgroundIndex = 0;
    private int musicId = -1;
    private int hintMode = 0;
    private int gameMode = 1;
    private int pattern = 0;
    private int headType = 0;

    private SoundPool soundPool = null;
    public MediaPlayer music = null;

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

        try {
            InputStream file = getAssets().open(id + ".lvl");

            // size of field
            width = file.read() + 1;
            height = file.read() + 1;
            mapWidth = width;
            mapHeight = height;

            // shapes of the field
            count = file.read();
            for (k = 0; k < count; k++) {
                b = file.read();
                int cellSizeX = file.read();
                int cellSizeY = file.read();
                x = file.read();
                y = file.read();
                int output = file.read();
                fillShapeCells(b, cellSizeX, cellSizeY, x, y, output, wallMarker);
            }

            outlineCount = (char) file.read();
            for (b = 0; b < outlineCount; b++) {
                cellXs[b] = (char) file.read();
                cellYs[b] = (char) file.read();
            }

            blockCount = (char) file.read();
            for (b = 0; b < blockCount; b++) {
                x = file.read();
                y = file.read();
                blockX[b] = x * tileWidth - y * halfCellWidth + halfCellWidth;
                blockY[b] = y * cellHeight + halfCellHeight;
                blockOwnerIds[b] = 255;
            }

            selectedLevel = file.read();
            aiCount = file.read();
            buttonWidth = file.read();
            playerSpeedB = (float) file.read() / 100;
            playerSpeedA = (float) file.read() / 10;
            aiColor = file.read();
            aiSpeedB = (float) file.read() / 100;
            aiSpeedA = (float) file.read() / 10;
            berryCount = file.read();
            growthCount = file.read();
            bonusCount2 = file.read();
            dangerFactor = (float) file.read() / 100;
            dangerFactor2 = (float) file.read() / 10;

            x = file.read();
            if (mode == 1) {
                ambushChance = x;
            } else if (mode == 2) {
                cellCount = x;
            }
            boardLevel = x;
            attackChance = x;
            dropCount = file.read();

            pattern = file.read();

            coins = file.read() * 10;

            lastKey = (char) file.read();
            nextKey = (char) file.read();

            // ground tiles
            mapGlyphs[0] = (char) file.read();
            mapGlyphs[1] = (char) file.read();
            mapGlyphs[2] = (char) file.read();

        } catch (IOException exception) {
            return;
        }

        if (mode == 2) {
            pattern = 0;
            selectedLevel = selectedLevel + growthCount * 2;
            if (selectedLevel > 4) {
                if (aiCount > 2) {
                    selectedLevel++;
                }
            }
            if (aiCount == 1) {
                aiCount = 2;
                selectedLevel = selectedLevel + 3;
            }
            growthCount = 0;

            for (b = 0; b < aiCount; b++) {
                aiLengths[b] = 0;
            }
            if (berryCount > 16) {
                berryCount = 4;
            }
        } else {
            aiCount = 0;
            blockCount = 0;
        }

        // outline
        for (b = 0; b < outlineCount; b++) {
            collisionGrid[cellXs[b]][cellYs[b]] = '\u000b';
        }

        // сформировать мохнатую траву
        for (x = 0; x < 120; x++) {
            for (y = 0; y < 120; y++) {
                if (collisionGrid[x][y] == '\0') {
                    if (Math.random() < 0.3) {
                        collisionGrid[x][y] = mapGlyphs[(int) (Math.random() * 3)];
                    } else {
                        collisionGrid[x][y] = mapGlyphs[(x + y) % 3];
                    }
                } else if (collisionGrid[x][y] == wallMarker) {
                    collisionGrid[x][y] = (char) (wallMarker + nextKey);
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

        pendingSpawnsA = selectedLevel;
        growthRemain = growthCount;
        isPlacingPlayer = true;
        for (b = 0; b < segmentTimerCount; b++) {
            segmentTimers[b] = 100;
        }

        // distinct random colors for the other teams
        teamColors[0] = headType;
        b = 1;
        while (b < aiCount) {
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

        for (b = 0; b < pendingSpawnsA; b++) {
            if (mode == 2) {
                labelChars[b] = (char) teamColors[b % (aiCount - 1) + 1];
            } else {
                do {
                    x = (int) (Math.random() * 7);
                } while (x == headType);
                labelChars[b] = (char) x;
            }
        }

        bonusCount = defaultMaxLength;
        demoMode = false;
        bitesSelf = false;
        bonusActive = false;
        bonusPending = false;

        startLevel(lastKey);

        cameraLockIndex = -1;
        bonusTimer = bonusCount;

        for (b = 0; b < cooldownCount; b++) {
            cooldowns[b] = -1024;
        }

        backgroundIndex = ((id * 3 + mode % 3 + 1) % 4) + 1;
        if (musicEnabled) {
            playMusic(backgroundIndex);
        }
    }

    private void startSession(Context context) {
        resumeSession();
    }

    private void addSnake(Snake snake) {
        if (snakes.size() < maxSnakes) {
            snakes.add(snake);
        }
    }

    private void markSnake(Snake snake, char id) {
        int width;
        int height;
        int b;
        if (snake == null || (snake.length == 1 && snake.pendingGrowth == 0) || snake.offset > dangerLength) {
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
        buttonHeight = sidePanel;
        if (screenHeight > 500) {
            buttonHeight = buttonHeight + 20;
        }
        switch (layout) {
            case 0:
                leftButtonX = halfTile + 1;
                firstButtonX = screenWidth - 1 - mapHalfSize - halfTile;
                secondButtonX = screenWidth - 1 - halfTile;
                break;

            case 2:
                leftButtonX = halfTile + 1;
                secondButtonX = mapHalfSize + 1 + halfTile;
                firstButtonX = screenWidth - 1 - halfTile;
                break;

            case 3:
                firstButtonX = halfTile + 1;
                controlX = screenWidth - 100;
                controlY = screenHeight - 80;
                controlSize = 100;
                controlAngle = 0;
                break;

            case 4:
                firstButtonX = screenWidth - 1 - halfTile;
                controlX = 100;
                controlY = screenHeight - 80;
                controlSize = 100;
                controlAngle = 0;
                break;

            default:
                firstButtonX = halfTile + 1;
                leftButtonX = screenWidth - 1 - mapHalfSize - halfTile;
                secondButtonX = screenWidth - 1 - halfTile;
                break;
        }

        firstButtonY = screenHeight - (buttonHeight / 2);
        leftButtonY = firstButtonY;
        secondButtonY = firstButtonY;
    }

    private void paintCurve(Snake snake, char type) {
        if (snake != null) {
            if (snake.length == 1 && snake.pendingGrowth == 0) {
                return;
            }
            int lx;
            int ly;
            int count = (int) (snake.velocityX / 2.0) + 5;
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

    private void updateMusic(int musicIndex) {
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

    private void moveSnake(int index) {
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

        if (snake.bonus > 0) {
            if (speedStep || snake.crashed) {
                snake.crashed = false;
                snake.bonus--;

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
        if (gameMode == 2) {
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
                searchIndex = indexOfSlot(headType);
                aiLengths[searchIndex] = aiLengths[searchIndex] - 10;
                if (aiLengths[searchIndex] < 0) {
                    aiLengths[searchIndex] = 0;
                }
            } else if (searchIndex < 0) {
                labelChars[pendingSpawnsA] = (char) snakes.get(index).colorIndex;
                pendingSpawnsA++;
                searchIndex = indexOfSlot(snakes.get(index).colorIndex);
                aiLengths[searchIndex] = aiLengths[searchIndex] - 10;
                if (aiLengths[searchIndex] < 0) {
                    aiLengths[searchIndex] = 0;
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
        int r = (int) (Math.random() * levelLayouts[pattern].length);
        byte type = levelLayouts[pattern][r];
        if (type == 10) {
            if (gameMode == 0) {
                type = 0;
            } else if (gameMode == 1) {
                type = 2;
            } else {
                type = 0;
            }
        } else if (type == 12) {
            if (gameMode == 0) {
                type = 6;
            } else if (gameMode == 1) {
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
            progress[b] = 0;
        }
        soundEnabled = true;
        musicEnabled = true;
        cellSizeX = 8;
        cellSizeY = 0;
        controlMode = 0;
        cameraMode = 1;
        lastDirection = -1;
        speed = startSpeed;
        active = true;
        spawnBytes = 0;
        language = -1;
        firstRun = true;
        dead = defaultFlag;
        score = 0;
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
                file.read(progress, 0, loaded);
                file.skip(drop);
                file.read();
                soundEnabled = (file.read() == 1);
                file.read();
                cellSizeX = (byte) file.read();
                cellSizeY = (byte) file.read();
                file.read();
                controlMode = (byte) file.read();
                cameraMode = (byte) file.read();
                file.read();
                speed = (byte) file.read();
                spawnBytes = (byte) file.read();
                active = false;
                savedControlFlag = (byte) file.read();
                lastDirection = (byte) file.read();
                firstRun = (file.read() != 0);
                musicEnabled = (file.read() != 0);
                file.read();
                language = file.read();
                dead = (file.read() != 0);
                score = file.read();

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
        cellSizeX = 8;
        cellSizeY = 8;
        cameraMode = 1;

        moveDelay = computeMoveDelay(lastDirection);
        if (score < 0) {
            score = 0;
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
            showMessage(language == 0 ? bonusInfo[b] : bonusInfoLocal[b]);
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
            fireSound3 = soundPool.load(getBaseContext(), R.raw.fire3, 1);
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

}
