/*
 * Models one moving game object (UFO, helicopter, airplane or heart) in world coordinates. The
 * constructor picks size, sprite-sheet offsets, speeds and frame count from the type code. update
 * advances the animation frame and moves the object. containsPoint is also the hit test: a hit
 * latches the touched flag, and from then on update applies steady vertical motion instead of the
 * bounded random wobble. getRelativeX and getRelativeY turn world coordinates into camera-relative
 * ones and set the gone flag that isGone reports.
 */
package obsalin;

import java.util.Random;

public class Obstacle {
  public int posX = 0;
  public int posY = 0;
  private int baseY = 0;
  public int width = 0;
  public int height = 0;
  public int offsetX = 0;
  public int offsetY = 0;
  /**
   * One generator is shared by all obstacles, so wobble values come from a single sequence.
   */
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
  /**
   * Static, so one bottom limit applies to every obstacle; getRelativeY compares world posY
   * against it.
   */
  static int maxY = 160;
  static final byte TYPE_UFO = 0;
  static final byte TYPE_HELICOPTER = 1;
  static final byte TYPE_AIRPLANE = 2;
  static final byte TYPE_HEART = 3;
  static final byte TYPE_NONE = -1;
  public int type = 0;
  
  /**
   * There is no default case, so any other code, TYPE_NONE included, leaves size, offsets and
   * speeds at zero.
   */
  public Obstacle (int posX, int posY, int type) {
    this.type = type;
    this.posX = posX;
    this.posY = posY;
    this.baseY = posY;
    switch (this.type) {
      case Obstacle.TYPE_UFO:
        this.width = 30;
        this.height = 17;
        this.horizontalSpeed = 0;
        this.offsetX = 75;
        this.offsetY = 14;
        this.frameCount = 1;
        this.verticalSpeed = -2;
        this.jitterRange = MAX_JITTER;
        break;
      case Obstacle.TYPE_HELICOPTER:
        this.width = 56;
        this.height = 14;
        this.horizontalSpeed = 1;
        this.offsetX = 0;
        this.offsetY = 0;
        this.frameCount = 1;
        this.verticalSpeed = 3;
        break;
      case Obstacle.TYPE_AIRPLANE:
        this.width = 75;
        this.height = 17;
        this.horizontalSpeed = -1;
        this.offsetX = 0;
        this.offsetY = 14;
        this.frameCount = 0;
        this.verticalSpeed = 2;
        break;
      case Obstacle.TYPE_HEART:
        this.offsetX = 112;
        this.offsetY = 0;
        this.width = 15;
        this.height = 14;
        this.horizontalSpeed = 0;
        this.frameCount = 1;
        this.verticalSpeed = 0;
        break;
    }
  }
  
  public boolean containsPoint (int x, int y) {
    // Both edges are inclusive, so a 15-wide heart at posX 100 counts hits for x from 100 to 115;
    // touched is never reset.
    if (x >= this.posX && x <= this.posX + this.width && y >= this.posY && y <= this.posY + this.height) {
      this.touched = true;
      return true;
    }
    return false;
  }
  
  public void update () {
    // frameCounter goes 1, 2, 3 and resets at 3, so the frame advances every third call;
    // frameIndex cycles 0..frameCount, giving two frames for frameCount 1 and a fixed frame 0 for
    // the airplane.
    if (++this.frameCounter > FRAME_DELAY) {
      this.frameCounter = 0;
      if (++this.frameIndex > this.frameCount) {
        this.frameIndex = 0;
      }
    }
    this.posX += this.horizontalSpeed;
    // Untouched, each step is abs(nextInt() % 5) - 2, which is -2..2, kept within baseY..baseY +
    // jitterRange. Only TYPE_UFO has a nonzero range; the others stay on baseY.
    if (this.touched) {
      // After a hit the UFO rises by 2 per update, the helicopter and airplane fall, and the heart
      // stays put.
      this.posY += this.verticalSpeed;
    } else {
      // random vertical wobble kept between baseY and baseY + jitterRange
      this.posY = Math.max (this.baseY, Math.min (this.posY + (Math.abs (random.nextInt () % MAX_JITTER) - 2), this.baseY + this.jitterRange));
    }
  }
  
  public int getWidth () {
    return this.width;
  }
  
  public int getHeight () {
    return this.height;
  }
  
  /**
   * Example: a helicopter on frame 1 gives 0 + 1 * 56 = 56.
   */
  public int getOffsetX () {
    return this.offsetX + this.frameIndex * this.width;
  }
  
  public int getOffsetY () {
    return this.offsetY;
  }
  
  public int getRelativeX (int cameraX) {
    int relX = this.posX - cameraX;
    // Gone is set only once the right edge passes left of the camera, and only when this getter is
    // called.
    if (relX + this.width < 0) {
      this.gone = true;
    }
    return relX;
  }
  
  public int getRelativeY (int cameraY) {
    int relY = this.posY - cameraY;
    // These checks use world posY, not relY, so cameraY has no effect on removal.
    if (this.posY > maxY) {
      this.gone = true;
    }
    if (this.posY + this.height < 0) {
      this.gone = true;
    }
    return relY;
  }
  
  public boolean isGone () {
    return this.gone;
  }
}
