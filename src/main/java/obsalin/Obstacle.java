package obsalin;

import java.util.Random;

/**
 * A moving object with a hit box. Its position is in world units; the getRelative methods turn it
 * into camera-relative units and set a one-way gone flag once it has left the visible range.
 */
public class Obstacle {
  public int posX = 0;
  public int posY = 0;
  private int baseY = 0;
  public int width = 0;
  public int height = 0;
  public int offset = 0;
  public int points = 0;
  private static Random random = new Random ();
  static final int FRAME_DELAY = 2;
  public int frameCounter = 0;
  public int frameCount = 0;
  public int frameIndex = 0;
  public int verticalSpeed = 0;
  public int jitterRange = 0;
  private int horizontalSpeed = 0;
  static final int MAX_JITTER = 5;
  private boolean touched = false;
  private boolean gone = false;
  static int maxY = 160;
  static final byte TYPE_EMPTY = 0;
  static final byte TYPE_COIN = 1;
  static final byte TYPE_HEART = 2;
  static final byte TYPE_HELICOPTER = 3;
  static final byte TYPE_NONE = -1;
  public int type = 0;
  static final byte STATE_ONE = 1;
  static final byte STATE_FIFTY_SIX = 56;
  static final byte STATE_FOURTEEN = 14;
  static final byte STATE_MINUS_ONE = -1;
  static final byte STATE_SEVENTY_FIVE = 75;
  static final byte STATE_SEVENTEEN = 17;
  static final byte STATE_ZERO = 0;
  static final byte STATE_THIRTY = 30;
  static final byte STATE_SEVENTEEN_ALT = 17;
  static final byte STATE_ZERO_ALT = 0;
  static final byte STATE_FIFTEEN = 15;
  static final byte STATE_FOURTEEN_ALT = 14;
  
  /**
   * baseY keeps the starting row as the anchor for the wobble. A type outside 0..3 leaves size,
   * speeds and frames at zero.
   */
  public Obstacle (int posX, int posY, int type) {
    this.type = type;
    this.posX = posX;
    this.posY = posY;
    this.baseY = posY;
    switch (this.type) {
      case Obstacle.TYPE_EMPTY:
        this.width = Obstacle.STATE_THIRTY;
        this.height = Obstacle.STATE_SEVENTEEN;
        this.horizontalSpeed = Obstacle.STATE_ZERO;
        this.offset = Obstacle.STATE_SEVENTY_FIVE;
        this.points = Obstacle.STATE_FOURTEEN;
        this.frameCount = Obstacle.STATE_ONE;
        // This is negative, so once touched this type moves towards smaller y.
        this.verticalSpeed = -2;
        this.jitterRange = MAX_JITTER;
        break;
      case Obstacle.TYPE_COIN:
        this.width = Obstacle.STATE_FIFTY_SIX;
        this.height = Obstacle.STATE_FOURTEEN;
        this.horizontalSpeed = Obstacle.STATE_ONE;
        this.offset = Obstacle.STATE_ZERO;
        this.points = Obstacle.STATE_ZERO;
        this.frameCount = Obstacle.STATE_ONE;
        this.verticalSpeed = FRAME_DELAY + Obstacle.STATE_ONE;
        break;
      case Obstacle.TYPE_HEART:
        this.width = Obstacle.STATE_SEVENTY_FIVE;
        this.height = Obstacle.STATE_SEVENTEEN_ALT;
        // Each update moves this type one unit towards smaller x.
        this.horizontalSpeed = Obstacle.STATE_MINUS_ONE;
        this.offset = Obstacle.STATE_ZERO_ALT;
        this.points = Obstacle.STATE_FOURTEEN_ALT;
        this.frameCount = Obstacle.STATE_ZERO;
        this.verticalSpeed = FRAME_DELAY;
        break;
      case Obstacle.TYPE_HELICOPTER:
        this.offset = 112;
        this.points = 0;
        this.width = Obstacle.STATE_FIFTEEN;
        this.height = Obstacle.STATE_FOURTEEN_ALT;
        this.horizontalSpeed = Obstacle.STATE_ZERO;
        this.frameCount = Obstacle.STATE_ONE;
        this.verticalSpeed = 0;
        break;
    }
  }
  
  /**
   * Both edges count as inside. A hit also sets touched, which changes update from wobbling to
   * steady vertical movement for good.
   */
  public boolean containsPoint (int x, int y) {
    if (x >= this.posX && x <= this.posX + this.width && y >= this.posY && y <= this.posY + this.height) {
      this.touched = true;
      return true;
    }
    return false;
  }
  
  public void update () {
    // frameIndex advances once every FRAME_DELAY + 1 = 3 updates and runs 0..frameCount inclusive,
    // so a frameCount of 1 gives two frames.
    if (++this.frameCounter > FRAME_DELAY) {
      this.frameCounter = Obstacle.STATE_ZERO;
      if (++this.frameIndex > this.frameCount) {
        this.frameIndex = Obstacle.STATE_ZERO;
      }
    }
    this.posX += this.horizontalSpeed;
    // Untouched, each step is abs(nextInt() % 5) - 2, which is -2..2, kept within baseY..baseY +
    // jitterRange. Only TYPE_EMPTY has a nonzero range; the others stay on baseY.
    if (this.touched) {
      this.posY += this.verticalSpeed;
    } else {
      // random vertical wobble kept between baseY and baseY + jitterRange
      this.posY = Math.max (this.baseY, Math.min (this.posY + (Math.abs (random.nextInt () % MAX_JITTER) - FRAME_DELAY), this.baseY + this.jitterRange));
    }
  }
  
  public int getWidth () {
    return this.width;
  }
  
  public int getHeight () {
    return this.height;
  }
  
  /**
   * Example: a coin on frame 1 gives 0 + 1 * 56 = 56.
   */
  public int getOffsetX () {
    return this.offset + this.frameIndex * this.width;
  }
  
  public int getPoints () {
    return this.points;
  }
  
  /**
   * Example: posX 10, width 30, cameraX 41 gives -31, and -31 + 30 < 0, so it is marked gone.
   */
  public int getRelativeX (int cameraX) {
    int relX = this.posX - cameraX;
    if (relX + this.width < Obstacle.STATE_ZERO) {
      this.gone = true;
    }
    return relX;
  }
  
  /**
   * These tests use posY, not the camera-relative value, against maxY and 0.
   */
  public int getRelativeY (int cameraY) {
    int relY = this.posY - cameraY;
    if (this.posY > maxY) {
      this.gone = true;
    }
    if (this.posY + this.height < Obstacle.STATE_ZERO) {
      this.gone = true;
    }
    return relY;
  }
  
  public boolean isGone () {
    return this.gone;
  }
}
