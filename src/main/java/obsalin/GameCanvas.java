/*
 * Runs a side-scrolling balloon game on a full-screen canvas. The balloon drifts right by
 * cameraStep px and sinks 2 px per tick, and the player lifts or lowers it while checkCollisions
 * reports touching terrain or obstacles and collects coins and hearts. loadLevel reads a level
 * file into per-column arrays for tile index, coin height and obstacle spawn, and both
 * checkCollisions and paint index these by column. The GameLoop thread started in the constructor
 * calls tick, checkCollisions, applyKeyMovement and clampCamera each frame, then repaints. Key
 * handlers on the UI thread pass input through keyAction, keyDown and keyReleasedFlag, and change
 * state. cameraX and cameraY are the balloon's world position; viewX and viewY are its screen
 * position.
 */
package obsalin;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas
        extends FullCanvas {

    private balloon game = null;


    /**
     * Terrain is laid out in 8 px columns, one tileMap entry per column.
     */
    private final int tileWidth = 8;
    private final int tileHeight = 8;
    int offsetX;
    int offsetY;
    private int unusedCounter;
    private int unusedTimer;
    /**
     * World position of the balloon's top-left corner. Collision points are offsets from it, and
     * paint places it on screen at viewX, viewY.
     */
    int cameraX;
    int cameraY;
    private int heroWidth;
    private int heroHeight;

    private Random random = new Random();

    /**
     * Level length in 8 px columns, read from the level file; it sizes tileMap, coinY, enemyY and
     * enemyType.
     */
    int columns;

    int columnIndex = 0;
    int rowIndex = 0;
    /**
     * keyPressed sets this with keyDown false, and the loop applies it and then sets keyDown true.
     * A release seen while keyDown is still false only sets keyReleasedFlag, so the loop still
     * applies a short tap once before clearing it.
     */
    int keyAction = 0;
    boolean keyReleasedFlag = false;
    boolean keyDown = false;
    /**
     * Screen position of the balloon, kept by clampCamera between minViewX/minViewY and the
     * level's edges.
     */
    int viewX = 0;
    int viewY = 0;
    /**
     * One tile index per column; heightMap holds 8 bytes per tile index, the ground surface below
     * the terrain strip's top for each pixel column of that tile.
     */
    private byte[] tileMap = null;
    private byte[] heightMap = null;
    private int minViewX;
    private int minViewY;
    int screenWidth;
    private int screenHeight;
    private int visibleRows = 19;
    private int spareIndex = 0;
    private int spareIndex2 = 0;
    private int spareLimit = visibleRows * tileHeight;
    private boolean spareToggle = true;
    /**
     * World y of the level's bottom; the terrain strip spans the groundPadding px above it, from
     * 80 to 160.
     */
    private int groundY = 160;
    /**
     * The loop runs while this is true, so clearing it ends the game thread.
     */
    boolean running = true;
    /**
     * Set by the loop before each repaint. paint draws only when it is set, so other paint
     * requests draw nothing.
     */
    boolean needsRepaint = false;
    private boolean tickReady = true;
    Thread gameThread = null;
    private boolean spareFlag = true;
    boolean keyWasReleased = true;
    private Image backgroundImage = null;
    boolean hitGround = false;
    Image tileImage = null;
    /**
     * Makes the intro draw once; paint clears it, and showNotify or a level load sets it again.
     */
    boolean repaintPending = true;
    int pendingState = 0;
    private int levelCount = -1;

    /**
     * Default font height, used to space message lines.
     */
    private static int lineHeight = Font.getDefaultFont().getHeight();
    private static final int digitWidth = 14;
    private static final int digitHeight = 15;
    private Image digitsImage = null;
    private static final int coinSize = 9;
    private static final int spareSizeB = 8;
    /**
     * Coin animation cell, 0 to 7.
     */
    int frame = 0;
    private Image coinImage = null;
    private Image enemyImage = null;
    /**
     * Per column, the world y of a coin's top edge; 0 means the column has no coin.
     */
    private short coinY[] = null;
    /**
     * Coins still needed; the level completes only if this is 0 when the end region is reached.
     */
    int coinCount = 0;
    private int spareCounter = 0;
    boolean animToggle = true;
    private int loadedEpisode = -1;

    /**
     * At most 5 live obstacles. The loop fills the first null slot and nulls slots of obstacles it
     * removes.
     */
    Obstacle[] enemies = null;
    /**
     * Per-column spawn entries. The loop resets an entry to TYPE_NONE when it reaches it, so each
     * entry spawns at most once.
     */
    short[] enemyY = null;
    byte[] enemyType = null;


    private static final int groundPadding = 80;


    /**
     * Horizontal pixels moved per tick, set for each level from the level file.
     */
    private static int cameraStep = 2;

    // horizontal offsets of the balloon's collision points
    private static final int[] collisionDx = {
        8,
        10,
        12,
        14,
        16,
        7,
        17,
        2,
        22,
        0,
        24,
        0,
        24,
        1,
        23,
        2,
        22,
        3,
        21,
        4,
        20,
        7,
        17,
        8,
        16,
        9,
        16,
        9,
        15,
        9,
        11,
        13,
        15
    };

    // vertical offsets of the balloon's collision points
    private static final int[] collisionDy = {
        0,
        0,
        0,
        0,
        0,
        1,
        1,
        5,
        5,
        9,
        9,
        13,
        13,
        17,
        17,
        21,
        21,
        25,
        25,
        29,
        29,
        33,
        33,
        37,
        37,
        41,
        41,
        45,
        45,
        49,
        49,
        49,
        49
    };
    private Image balloonImage;

    /**
     * The 24 px cell of balloonImage that is drawn, picked each tick from animFramesLow or
     * animFramesHigh.
     */
    private int heroFrame = 0;
    private int animIndex = 0;


    /**
     * Balloon frames used while energy is above 8; animFramesHigh is used at 8 or below. Both
     * tables must keep the same length, since tick indexes them with one counter.
     */
    private static final int[] animFramesLow = {
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        1,
        1,
        1,
        2,
        2,
        2,
        2
    };
    private static final int[] animFramesHigh = {
        3,
        3,
        3,
        3,
        4,
        4,
        4,
        4,
        5,
        5,
        5,
        5,
        3,
        3,
        3,
        3,
        4,
        4,
        4,
        5,
        5,
        5
    };

    /**
     * Full energy. It is also the start value, the refill after a lost life and the divisor of the
     * HUD bar. Coin placement stops once coinCount reaches maxEnergy * 20, which is 800.
     */
    static final int maxEnergy = 40;
    /**
     * Energy added by a heart, capped at maxEnergy.
     */
    static final int heartEnergy = 10;
    int energy = maxEnergy;
    int lives = 3;
    /**
     * Frames of blinking after a lost life; contacts cost no energy until blinkCounter is back at
     * 0.
     */
    static final int blinkPeriod = 20;
    int blinkCounter = blinkPeriod;
    static final int lifeIconOffset = 72;
    static final int hudMargin = 4;
    Sound sound = new Sound(440, 20);
    /**
     * Tune data handed to Sound.init for the level-complete event.
     */
    private static final byte[] completeTune = {2, 74, 58, 69, 92, 4, 0,
      0x15, 34, (byte) 0xA3, 0xc, 0x30, (byte) 0xC3, 0xc, 0x2C,
      (byte) 0xC3, 0x4c, 0x30, (byte) 0xc2, (byte) 0xcc, 0x2a,
      (byte) 0x80, 0
    };
    /**
     * Tone frequency in Hz and duration for events 0 to 2 (coin, heart, hit), indexed like
     * soundQueue.
     */
    private static final int[] noteFrequencies = {3136, 1760, 622};
    private static final int[] noteDurations = {10, 20, 10};

    /**
     * Sound events for one frame: 0 coin, 1 heart, 2 hit, 3 level complete.
     */
    boolean[] soundQueue = new boolean[]{false, false, false, false};
    /**
     * Cleared when the hit sound plays and set again by the loop on a frame without contact, so
     * one continuous contact queues the hit only once.
     */
    boolean vibrateArmed = true;
    static final int statePaused = 0;
    static final int stateRunning = 1;
    static final int stateLost = 2;
    static final int stateCompleted = 3;
    static final int stateLoading = 4;
    static final int stateIntro = 5;
    static final int stateTheEnd = 6;
    /**
     * Starts in stateLoading, so the loop's first pass loads the level.
     */
    int state = stateLoading;


    /**
     * Plays at most one event per call. The level-complete tune (index 3) overrides the tones.
     * Otherwise the highest queued index wins, so a hit masks a coin. Flag 1 of optionFlags
     * enables tones, 2 the tune and 4 vibration.
     */
    final void playSoundEvents() {
        if (!soundQueue[3]) {

            for (int i = noteFrequencies.length - 1; i >= 0; i--) {
                if (soundQueue[i]) {
                    if ((game.optionFlags & 1) != 0) {
                        // Stopping first lets the new tone replace one still playing.
                        sound.stop();

                        sound.init(noteFrequencies[i], noteDurations[i]);
                        sound.play(1);
                    }
                    if (i == 2) {// collision / hit
                        // Cleared even when tones are off, because the disarm is what limits a
                        // long contact to one hit sound and one vibration.
                        vibrateArmed = false;
                        if ((game.optionFlags & 4) != 0) {
                            try {
                                DeviceControl.startVibra(90, 10);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;// gra tylko 1 dzwiek
                }
            }
        } else if ((game.optionFlags & 2) != 0) {
            try {
                sound.stop();
                sound.init(completeTune, 1);
                sound.play(1);
            } catch (Exception ex) {
            }

        }
        // Every flag is cleared, including events masked by a higher one or by the tune, so
        // nothing carries into the next frame.
        for (int i = 3; i >= 0; i--) {
            soundQueue[i] = false;
        }
    }

    /**
     * Called by the loop after it stops. It stops the sound and drops the level arrays and images
     * so they can be collected before the next screen is shown.
     */
    public void releaseResources() {

        try {
            sound.stop();
        } catch (Exception ex) {
        }
        random = null;
        tileMap = null;
        heightMap = null;

        coinY = null;
        enemies = null;
        enemyY = null;
        enemyType = null;

        backgroundImage = null;
        digitsImage = null;
        coinImage = null;
        enemyImage = null;
        tileImage = null;
        System.gc();
    }

    /**
     * Sizes the view from the canvas and loads the shared images, and any image that fails to load
     * stays null. The loop is started last, after every field it reads is set, and it then sees
     * stateLoading and loads the first level.
     */
    public GameCanvas(balloon game) {
        this.game = game;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // With a 128x128 screen the balloon rests at screen x 16 and at least at y 32.
        minViewX = (screenWidth / tileWidth);
        minViewY = screenHeight / 4;
        offsetX = 0;
        offsetY = 0;
        heroWidth = 24;
        heroHeight = 51;

        try {
            enemyImage = Image.createImage("/obsalin/hel1.png");
        } catch (IOException ex) {
        }

        try {
            digitsImage = Image.createImage("/obsalin/liczby.png");
        } catch (IOException ex) {
        }

        try {
            coinImage = Image.createImage("/obsalin/monety.png");
        } catch (java.io.IOException ex) {
        }
        try {
            balloonImage = Image.createImage("/obsalin/balon.png");
        } catch (java.io.IOException ex) {
        }

        gameThread = new GameLoop(this, game);
        gameThread.start();
    }

    /**
     * Loads level game.level of episode game.episode. Failures are only printed, leaving the old or
     * null data in place.
     */
    public void loadCurrentLevel() {
        try {
            loadEpisodeImages(game.episode);
        } catch (Exception ex) {
            System.err.println(ex);
        }

        try {
            loadLevel(game.episode, game.level);
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }


    /**
     * Reloads the terrain strip and background only when the episode changes, and dropping the old
     * images first lets them be collected before the new ones load. loadedEpisode is updated only
     * after both loads succeed, so a failure is retried on the next call.
     */
    public void loadEpisodeImages(int episode) throws IOException {
        if (loadedEpisode != episode) {
            tileImage = null;
            backgroundImage = null;

            tileImage = Image.createImage("/obsalin/w" + episode + ".png");
            backgroundImage = Image.createImage("/obsalin/w_back" + episode + ".png");
        }
        loadedEpisode = episode;
    }

    /**
     * Resets the camera and coin count, reads the level file, then places obstacles and coins at
     * random, so each call gives a new layout. File layout: a count byte, then count two-byte
     * offsets, then 256 height bytes. At each section's offset come a step byte, 9 skipped bytes,
     * a two-byte column count and one tile byte per column.
     */
    public void loadLevel(int episode, int section) throws IOException {
        int lastHeartColumn = 0;
        coinCount = 0;
        cameraX = 0;
        cameraY = 0;
        viewX = 0;
        viewY = 0;
        enemies = null;

        heightMap = null;
        tileMap = null;
        coinY = null;
        enemyY = null;
        enemyType = null;

        // Five slots bound how many obstacles can be alive at once.
        enemies = new Obstacle[5];
        for (int i = 0; i < 5; i++) {
            enemies[i] = null;
        }

        // A name without a leading slash is resolved in this class's package.
        InputStream stream =
                this.getClass().getResourceAsStream(
                "world" + episode + ".bin");
        byte[] buffer = new byte[2];

        // header: entry count, then one two-byte offset per section
        stream.read(buffer, 0, 1);
        levelCount = buffer[0];
        // With 3 levels and section 1: after the count byte, this skips 2 to reach byte 3, the
        // entry is read from bytes 3 and 4, and the next skip of (3 - 1 - 1) * 2 = 2 lands on byte
        // 7, where heightMap starts.
        stream.skip(2 * section);
        stream.read(buffer, 0, 2);
        // Two-byte numbers are stored as a hundreds byte and a units byte, so 5 and 12 give 512.
        int sectionOffset = buffer[0] * 100 + buffer[1];

        stream.skip((levelCount - section - 1) * 2);
        if (heightMap == null) {
            heightMap = new byte[256];
        }
        stream.read(heightMap, 0, heightMap.length);
        // After the count byte, the offset table and heightMap, the position is 1 + 2 * levelCount
        // + 256, so this skip lands on sectionOffset, an absolute file offset.
        stream.skip(sectionOffset - heightMap.length - 1 - (levelCount * 2));

        stream.read(buffer, 0, 1);
        // A minimum of 2 also keeps cameraStep - 1, a divisor in the helicopter placement below,
        // nonzero.
        cameraStep = Math.max(2, buffer[0]);
        stream.skip(9);

        stream.read(buffer, 0, 2);
        columns = buffer[0] * 100 + buffer[1];

        tileMap = new byte[columns];
        coinY = new short[columns];

        enemyY = new short[columns];
        enemyType = new byte[columns];

        for (int i = 0; i < columns; i++) {
            stream.read(buffer, 0, 1);
            tileMap[i] = buffer[0];
            coinY[i] = 0;
        }

        // place obstacles with a minimum gap between them, then scatter coins
        int nextFreeColumn = 10;
        // nextFreeColumn is the first column where the next obstacle may go. Starting at 10
        // keeps the first 10 columns free.
        for (int i = 0; i < columns; i++) {
            // A column gets an obstacle with chance 1 in 6, but not in the last screen's worth of
            // columns (16 with a 128 px screen), and only at or after nextFreeColumn.
            if (randomInt(6) == 0 && i < columns - (screenWidth / tileWidth) && i >= nextFreeColumn) {
                // 0-1 gives a helicopter, 2-3 an airplane and 4-5 a UFO. 6 gives a heart, but only
                // more than 400 columns after the previous one, else no obstacle.
                int pick = randomInt(7);
                // When pick is 6 but a heart is too close, nextFreeColumn stays at i, so the next
                // column may still take an obstacle.
                nextFreeColumn = i;
                if (pick < 2) {
                    // With a 128 px screen this leaves (56 + 128) / 8 + 1 = 24 free columns after
                    // a helicopter.
                    nextFreeColumn += (56 + screenWidth * 1) / tileWidth + 1;
                    enemyType[i] = Obstacle.TYPE_HELICOPTER;
                    // The y is a fixed distance above the highest ground in a sampled span: 160 -
                    // 51 - 10 - 80 - 14 = 5, plus that ground height. With a 128 px screen and
                    // cameraStep 2, the span starts (128 - 16 - 24) / 1 = 88 px right of the
                    // column and is 2 * 80 / 1 = 160 px wide.
                    enemyY[i] = (short) (groundY - heroHeight - (tileHeight + tileHeight / 4) - groundPadding - 14
                      + groundHeight(tileWidth * i + (screenWidth - minViewX - heroWidth) / (cameraStep - 1) * 1, cameraStep * (56 + heroWidth) / (cameraStep - 1)));
                } else if (pick < 4) {
                    // With a 128 px screen, (75 - 128) / 8 + 1 = -5, so nextFreeColumn falls
                    // behind i and no gap follows an airplane.
                    nextFreeColumn += (72 + 3 + screenWidth * -1) / tileWidth + 1;
                    enemyType[i] = Obstacle.TYPE_AIRPLANE;
                    // Here the span starts left of the column. With 128 px and cameraStep 2 it
                    // begins 88 / 3 = 29 px to the left and is 2 * 99 / 3 = 66 px wide; the base
                    // is 160 - 51 - 10 - 80 - 17 = 2.
                    enemyY[i] = (short) (groundY - heroHeight - (tileHeight + tileHeight / 4) - groundPadding - 17
                      + groundHeight(tileWidth * i + (screenWidth - minViewX - heroWidth) / (cameraStep - -1) * -1, cameraStep * ((72 + 3) + heroWidth) / (cameraStep - -1)));
                } else if (pick < 6) {
                    // UFO gap: 30 / 8 + 1 = 4 columns.
                    nextFreeColumn += (27 + 3 + screenWidth * 0) / tileWidth + 1;
                    enemyType[i] = Obstacle.TYPE_UFO;
                    // The * 0 term puts the span at the column itself, and its width cameraStep *
                    // 54 / cameraStep is 54 px.
                    enemyY[i] = (short) (groundY - heroHeight - (tileHeight + tileHeight / 4) - 15 - groundPadding - 0
                      + groundHeight(tileWidth * i + (screenWidth - minViewX - heroWidth) / (cameraStep - 0) * 0, cameraStep * (30 + heroWidth) / (cameraStep - 0)));
                } else if (pick < 7 && i - lastHeartColumn > 400) {
                    lastHeartColumn = i;
                    // Heart gap: 15 / 8 + 1 = 2 columns; the span sampled below is 39 px wide.
                    nextFreeColumn += (15 + 0 + screenWidth * 0) / tileWidth + 1;
                    enemyType[i] = Obstacle.TYPE_HEART;
                    enemyY[i] = (short) (groundY - heroHeight - (tileHeight + tileHeight / 4) - groundPadding - 3
                      + groundHeight(tileWidth * i + (screenWidth - minViewX - heroWidth) / (cameraStep - 0) * 0, cameraStep * (15 + heroWidth) / (cameraStep - 0)));
                } else {
                    enemyType[i] = Obstacle.TYPE_NONE;
                }
                // Lifts the obstacle by 0 to 19 px, never above y 0. A TYPE_NONE entry keeps y 0,
                // since the new array starts zeroed.
                enemyY[i] = (short) Math.max(0, enemyY[i] - randomInt(20));

            } else {
                enemyY[i] = 0;
                enemyType[i] = Obstacle.TYPE_NONE;
            }

            // A coin is placed with chance 1 in 10, not in the first 7 or last 6 columns, and only
            // while the cap set by maxEnergy allows.
            if (randomInt(10) == 0 && i > 6 && i < columns - 6 && coinCount < maxEnergy * 20)
            {
                int groundTop = groundHeight(i * tileWidth, coinSize);
                // The coin sits 10 to 14 px above the highest ground under its 9 px width. With a
                // ground height of 60 that is 160 + 60 - 80 - 10 = 130, minus 0 to 4. A result at
                // or below 0 leaves no coin.
                coinY[i] = (short) Math.max((short) (groundY + groundTop - groundPadding - coinSize - 1 - randomInt(5)), 0);
                if (coinY[i] > 0) {
                    if (randomInt(5) == 0) {
                        // One coin in 5 is raised by less than min(coinY, 61) px, so it stays at y
                        // 1 or lower on screen and is still counted.
                        coinY[i] -= randomInt(Math.min(coinY[i], heroHeight + 10));
                    }
                    ++coinCount;
                }
            }
        }

        // Only 90% of the placed coins, rounded down, are needed: 47 placed leave 42 to collect.
        coinCount = coinCount * 9 / 10;
        stream.close();
        stream = null;

    }

    /**
     * Returns the smallest heightMap value, which is the highest ground surface, over pixel
     * columns x to x + width - 1, starting from 80. Pixels outside the level's columns are
     * ignored, so an empty span or one fully outside the level gives 80.
     */
    public int groundHeight(int x, int width) {
        byte minimumGroundHeight = 80;

        int tileIndex;
        for (int i = x; i < x + width; i++) {
            tileIndex = (i / tileWidth);
            if (tileIndex >= 0 && tileIndex < this.columns && minimumGroundHeight > heightMap[tileMap[tileIndex] * 8 + i % 8]) {
                minimumGroundHeight = heightMap[tileMap[tileIndex] * 8 + i % 8];
            }
        }
        return minimumGroundHeight;
    }

    /**
     * Tests each balloon collision point, (cameraX + collisionDx[i], cameraY + collisionDy[i]),
     * against the ground, coins and live obstacles. It returns true for ground or any non-heart
     * obstacle, and collects coins and hearts along the way.
     */
    public boolean checkCollisions() {
        boolean result = false;
        int pointX;

        for (int i = 0; i < collisionDx.length; i++) {
            pointX = this.cameraX + collisionDx[i];
            // The ground surface at a pixel column is at world y groundY - groundPadding + its
            // heightMap value, for example 80 + 60 = 140, and a point at or below it touches. tick
            // keeps cameraX + 24 below columns * 8, so the column index stays in range.
            if ((cameraY + collisionDy[i] >= groundY - groundPadding + heightMap[tileMap[pointX / tileWidth] * 8 + pointX % 8]))
// colision with ground
            {
                result = true;
            }

            // A coin is hit when the point lies in its column and within its 9 px height; clearing
            // coinY keeps it from counting again.
            if (coinY[pointX / tileWidth] > 0 &&
              (
              (cameraY + collisionDy[i] ) >= coinY[pointX / tileWidth] &&
              ((cameraY + collisionDy[i] ) < coinY[pointX / tileWidth] + coinSize))
              )
// colision with coin
            {
                coinY[pointX / tileWidth] = 0;
                soundQueue[0] = true;
                // Guarded so collecting more coins than the 90% target leaves the count at 0.
                if( coinCount > 0) {
                    --coinCount;
                }
            }

            for (int o = 0; o < 5; o++) {
                if (enemies[o] != null) {
                    if (enemies[o].containsPoint(pointX, cameraY + collisionDy[i])) {
                        switch (enemies[o].type) {
                            // A heart is a pickup that adds 10 energy, up to 40, and is removed.
                            // Any other type counts as a hit.
                            case Obstacle.TYPE_HEART:
                                soundQueue[1] = true;
                                energy = Math.min(energy + heartEnergy, maxEnergy);
                                // Nulling the slot here keeps later points from collecting the
                                // same heart.
                                enemies[o] = null;
                                break;
                            default:
                                result = true;
                                break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Keeps the balloon at least minViewX/minViewY from the screen's left and top, and moves it
     * right near the level's end so the view never passes the last column. Capping at
     * cameraX/cameraY keeps the view from starting before world 0. Example: screen 128, minViewX
     * 16, 100 columns and cameraX 750 give viewX 128 - 50 = 78, so the view's left edge is 672 =
     * 800 - 128.
     */
    public void clampCamera() {
        viewX = Math.max(minViewX, this.screenWidth - (columns * tileWidth - cameraX));
        viewX = Math.min(viewX, cameraX);
        viewY = Math.max(minViewY, this.screenHeight - (groundY - cameraY));
        viewY = Math.min(viewY, cameraY);
    }

    /**
     * Draws the coins still needed as three digits at the top right, the energy bar, a
     * level-progress line, a coin icon and one mark per life. Each digit clips a 14x15 cell and
     * shifts the digits image so the cell at d * 14 shows through. Units are rightmost, so 42
     * shows as 042, and values above 999 show only their last three digits.
     */
    public void drawHud(Graphics g2, int coinCount) {
        int t = coinCount;
        for (int i = 0; i < 3; i++) {
            g2.setClip(screenWidth - (i + 1) * digitWidth, 0, digitWidth, digitHeight);
            g2.drawImage(digitsImage, screenWidth - (i + (t % 10) + 1) * digitWidth, 0, g2.TOP | g2.LEFT);
            t = t / 10;
        }

        g2.setClip(0, 0, screenWidth, screenHeight);
        if (hitGround) {
            g2.setColor(255, 0, 0);
        } else {
            g2.setColor(0, 255, 0);
        }
        // Energy bar, up to half the screen width, red while touching ground or an obstacle.
        g2.fillRect(hudMargin / 2, hudMargin, (screenWidth / 2 * (this.energy) / maxEnergy), hudMargin - 1);
        g2.setColor(255, 255, 255);
        // The progress line grows from the left toward the marker at half the screen as cameraX /
        // 8 approaches columns.
        g2.drawLine(hudMargin / 2, 1, hudMargin / 2 + (screenWidth / 2 * (this.cameraX / tileWidth) / this.columns), 1);
        g2.drawLine(hudMargin / 2 + screenWidth / 2, 1, hudMargin / 2 + screenWidth / 2, 7);
        // The coin icon sits left of the 42 px taken by the three digits.
        g2.setClip(screenWidth - 42 - hudMargin - coinSize, 1, coinSize, coinSize);
        g2.drawImage(coinImage, screenWidth - 42 - hudMargin - coinSize, 1, g2.TOP | g2.LEFT);
        for (int i = 0; i < lives; i++) {
            // Each life clips a 4 px wide slice of coinImage, starting at its pixel column 72,
            // with marks 6 px apart.
            g2.setClip(hudMargin / 2 + 6 * (i), hudMargin / 2, spareSizeB / 2, coinSize);
            g2.drawImage(coinImage, hudMargin / 2 + 6 * (i) - lifeIconOffset, hudMargin / 2, g2.TOP | g2.LEFT);
        }
    }

    /**
     * Draws only when the loop has set needsRepaint; any other paint request just sets
     * repaintPending. Game states draw the background, terrain, balloon, coins, obstacles, HUD and
     * a state message. The intro redraws only while repaintPending is set.
     */
    public void paint(Graphics g) {
        if (!needsRepaint) {
            repaintPending = true;
        } else {

            if (state != stateIntro) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(backgroundImage, 0, 0, g.TOP | g.LEFT);


                // initialX is the world x at the screen's left edge, and groundOffset is the
                // screen y of the terrain strip's top.
                int initialX = cameraX - viewX;
                int groundOffset = (groundY - groundPadding) - (cameraY - viewY);
                int startCol = initialX / tileWidth;
                int offsetX = initialX % tileWidth;
                int sectionWidth = 0;

                // One more column than fits covers the partial column at the right. With initialX
                // 13, startCol is 1 and the offset is 5, so the first clip is 3 px wide at x 0.
                for (int i = 0; i <= screenWidth / tileWidth; i++) {
                    int startX = 0;
                    if (i == 0) {
                        sectionWidth = tileWidth - offsetX;
                    } else {
                        sectionWidth = tileWidth;
                    }
                    g.setClip(Math.max(startX + i * tileWidth - offsetX, 0),
                      groundOffset,
                      sectionWidth,
                      groundPadding);
                    if (startCol + i < columns) {
                        // Shifting the strip image left by tileMap * 8 shows this tile's 8 px
                        // slice inside the clip.
                        g.drawImage(
                          tileImage,
                          startX + i * tileWidth - tileMap[startCol + i] * tileWidth - offsetX,
                          groundOffset,
                          g.TOP | g.LEFT);
                    }
                }

                // the balloon blinks while the blink counter runs
                if ((blinkCounter % 6 < 3) || state == statePaused) {
                    // Once blinkCounter is 0, 0 % 6 is below 3 and the balloon shows every frame.
                    g.setClip(viewX, viewY, heroWidth, heroHeight);
                    g.drawImage(balloonImage, viewX - heroFrame * this.heroWidth, viewY, g.TOP | g.LEFT);
                }

                g.setColor(255, 255, 0);

                for (int i = 0; i <= screenWidth / tileWidth; i++) if (startCol + i < columns) {
                if (coinY[startCol + i] > 0) {
                    // frame picks one of the coin image's 9 px cells; subtracting cameraY - viewY
                    // turns the world y into a screen y.
                    g.setClip(i * tileWidth - offsetX,
                      coinY[startCol + i] - cameraY + viewY,
                      coinSize,
                      coinSize);
                    g.drawImage(
                      coinImage,
                      i * tileWidth - offsetX - frame * coinSize,
                      coinY[startCol + i] - cameraY + viewY,
                      g.TOP | g.LEFT);
                }
            }

                g.setClip(0, 0, screenWidth, screenHeight);
                for (int i = 0; i < 5; i++) {
                    if (enemies[i] != null) {
                        // The obstacle gives its screen position from the view's world origin, and
                        // its size and offsets pick its cell in enemyImage.
                        int relX = enemies[i].getRelativeX(cameraX - viewX);
                        int relY = enemies[i].getRelativeY(cameraY - viewY);
                        g.setClip(
                          relX,
                          relY,
                          enemies[i].getWidth(),
                          enemies[i].getHeight()
                          );
                        g.drawImage(enemyImage, relX - enemies[i].getOffsetX(), relY - enemies[i].getOffsetY(), g.TOP | g.LEFT);
                    }
                }
                drawHud(g, coinCount);
                g.setClip(0, 0, screenWidth, screenHeight);
                if (state == statePaused) {
                    drawOutlinedText(0xFF0000, 0, screenWidth / 2, screenHeight / 2, "Pause", g);
                    drawPressFire(g, 0);
                }

                if (state == stateLost)
                {
                    drawOutlinedText(0xFFFF00, 0, screenWidth / 2, screenHeight / 2 - lineHeight, "Failed", g);
                    // Shown only when coins remain and energy or lives are left, meaning the level
                    // end was reached without enough coins.
                    if ((coinCount > 0) && ((energy > 0) | (lives > 0))) {
                        drawOutlinedText(0xFFFF00, 0, screenWidth / 2, screenHeight / 2, "Not enough coins", g);
                    }
                    drawPressFire(g, 0);
                }
                if (state == stateCompleted)
                {
                    drawOutlinedText(0xFFFF00, 0, screenWidth / 2, screenHeight / 2, "Congratulations", g);
                    drawPressFire(g, 0);
                }
            }
            if (state == stateIntro) {
                // The intro is drawn once per repaintPending rather than on every loop pass.
                if (repaintPending) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    StringBuffer line = new StringBuffer("Episode ");
                    // episode and level are zero-based, so both are shown plus one.
                    line.append(Integer.toString(game.episode + 1));
                    drawOutlinedText(0x0000FF, 0xFFFFFF, screenWidth / 2, screenHeight / 2 - lineHeight * 2 - 4, line.toString(), g);
                    drawOutlinedText(0x0077FF, 0xFFFFFF, screenWidth / 2, screenHeight / 2 - lineHeight * 1 - 4, balloon.EPISODE_NAMES[game.episode], g);
                    line.setLength(0);
                    line.append("Level: ");
                    line.append(Integer.toString(game.level + 1));
                    drawOutlinedText(0x0000FF, 0xFFFFFF, screenWidth / 2, screenHeight / 2 + 12, line.toString(), g);

                    drawPressFire(g, 0xFFFFFF);
                    line = null;
                }
            }

            if (state == stateTheEnd) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawOutlinedText(0x0000FF, 0xFFFFFF, screenWidth / 2, screenHeight / 2 - lineHeight - 2, "The End", g);
                drawPressFire(g, 0);
            }
            repaintPending = false;
        }
        needsRepaint = false;
    }

    /**
     * Draws the text four times, offset diagonally by 1 px in outlineColor, then once in color on
     * top. x is the text's horizontal centre and y its top.
     */
    private void drawOutlinedText(int color, int outlineColor, int x, int y, String line, Graphics g)
    {
        g.setClip(0,0,getWidth(),getHeight());
        g.setColor(outlineColor);
        g.drawString(line, x+1, y+1   ,Graphics.HCENTER |Graphics.TOP);
        g.drawString(line, x-1, y-1   ,Graphics.HCENTER |Graphics.TOP);
        g.drawString(line, x+1, y-1   ,Graphics.HCENTER |Graphics.TOP);
        g.drawString(line, x-1, y+1   ,Graphics.HCENTER |Graphics.TOP);
        g.setColor(color);// rysunek wlasciwy
        g.drawString(line, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawPressFire(Graphics g, int outlineColor) {
        drawOutlinedText(0xFF0000, outlineColor, screenWidth / 2, screenHeight - 2 - lineHeight, "Press FIRE", g);
    }

    /**
     * Returns 0 to mod - 1. nextInt may be negative and % keeps its sign, so Math.abs folds the
     * result back. mod must not be 0.
     */
    int randomInt(int mod) {
        return Math.abs(random.nextInt() % mod);
    }

    /**
     * Runs on the UI thread. The soft keys stop the game from any state, and FIRE resumes from
     * pause or the intro and ends the game at The End.
     */
    protected void keyPressed(int keyCode) {
        if (running) {
            if (((keyCode == -6) || (keyCode == -7))) {// soft keys
                this.running = false;
            } else {
                if ((this.state == statePaused) || (this.state == stateIntro)) {
                    if (getGameAction(keyCode) == FIRE) {
                        state = stateRunning;
                    }
                } else if ((this.state == stateLost) || (this.state == stateCompleted)) {
                    if (getGameAction(keyCode) == FIRE) {
                        // After a failure with no lives and no energy, FIRE exits. Otherwise
                        // stateLoading reloads the level; after a win the loop has already advanced it.
                        if (((lives == 0) && (energy == 0)) && state == stateLost)
                        {
                            this.running = false;// exit
                        } else if (getGameAction(keyCode) == FIRE) {
                            state = stateLoading;
                        }
                    }
                } else if ((this.state == stateTheEnd) && (getGameAction(keyCode) == FIRE)) {
                    this.running = false;// exit
                }
            }
            // keyDown false tells keyReleased that the loop has not yet applied this key.
            keyDown = false;
            keyAction = getGameAction(keyCode);
        }
    }

    /**
     * If the loop has already applied the key, it stops now; otherwise keyAction stays for the
     * loop to apply once and then clear.
     */
    protected void keyReleased(int keyCode) {
        if (keyDown) {
            keyAction = 0;
            keyWasReleased = true;
        } else {
            keyReleasedFlag = true;
        }
    }

    protected void tick() {
        ++animIndex;
        if ( animIndex>=animFramesLow.length) animIndex=0;
        // Above 8 energy the low table's frames 0 to 2 are used, otherwise frames 3 to 5.
        heroFrame = energy>8?animFramesLow[animIndex]:animFramesHigh[animIndex];

        // The balloon sinks 2 px per tick, never below groundY - heroHeight = 109.
        cameraY += 2;
        cameraY = Math.min(cameraY, groundY - heroHeight);
        cameraX += cameraStep;
        // Capped at columns * 8 - 25 so the rightmost collision point, cameraX + 24, stays inside
        // the last column.
        cameraX = Math.min(cameraX, columns * tileWidth - heroWidth - 1);
        tickReady = true;

        if ((this.state != statePaused) && blinkCounter > 0) {
            --blinkCounter;
        }
    }

    /**
     * Makes the intro redraw when the canvas is shown again.
     */
    protected void showNotify() {
        repaintPending = true;
    }

    /**
     * Acts only in stateRunning. UP rises 4 px against tick's 2 px sink, a net rise of 2 px per
     * frame, and DOWN sinks 4 px per frame.
     */
    protected void applyKeyMovement() {
        if (state == stateRunning) {
            switch (keyAction) {
                case UP:
                    cameraY -= 4;
                    cameraY = Math.max(0, cameraY);
                    break;
                case DOWN:
                    cameraY += 2;
                    cameraY = Math.min(cameraY, groundY - heroHeight);
                    break;
                case GAME_A:
                    state = statePaused;
                    break;
            }
        }
    }

}
