/*
 * MIDlet entry that holds the current episode, level and option flags and switches between screens
 * by id: 0 splash, 1 menu, 2 game, 3 help, 4 prefs. Each switch first nulls every screen
 * reference, so only the newly built screen stays referenced. startApp opens the splash screen.
 */
package obsalin;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class balloon extends MIDlet {
  public int episode = 0;
  public int level = 0;
  /**
   * Starts at 1, matching the stored default in which bit 0, sound, is on.
   */
  public int optionFlags = 1;
  /**
   * Indexed by episode, in the same order as EPISODE_NAMES.
   */
  public static final int[] LEVELS_PER_EPISODE = {
    3, 3, 3, 3
  };
  public static final String[] EPISODE_NAMES = {
    "Himalaya", "Prague", "Sahara", "China"
  };
  private GameCanvas gameScreen = null;
  private MenuList menuList = null;
  private SplashCanvas splashScreen = null;
  private HelpScreen helpScreen = null;
  private PrefsList prefsScreen = null;
  protected Display display = null;

  protected void startApp () throws MIDletStateChangeException {
    this.showScreen (0);
  }
  
  public void clearScreens () {
    this.gameScreen = null;
    this.menuList = null;
    this.splashScreen = null;
    this.helpScreen = null;
    this.prefsScreen = null;
  }
  
  protected void pauseApp () {}
  
  protected void destroyApp (boolean unconditional) {
    // Screen references are released before notifyDestroyed signals that the midlet has finished.
    this.clearScreens ();
    this.notifyDestroyed ();
  }
  
  void showScreen (int screenId) {
    // Clearing runs before the switch, so an id outside 0..4 drops all screens but leaves the
    // display unchanged.
    this.clearScreens ();
    switch (screenId) {
      case 0:
        this.splashScreen = new SplashCanvas (this);
        Display.getDisplay (this).setCurrent (this.splashScreen);
        break;
      case 1:
        this.menuList = new MenuList (this);
        Display.getDisplay (this).setCurrent (this.menuList);
        break;
      case 2:
        this.gameScreen = new GameCanvas (this);
        Display.getDisplay (this).setCurrent (this.gameScreen);
        break;
      case 3:
        this.helpScreen = new HelpScreen (this);
        Display.getDisplay (this).setCurrent (this.helpScreen);
        break;
      case 4:
        this.prefsScreen = new PrefsList (this);
        Display.getDisplay (this).setCurrent (this.prefsScreen);
        break;
    }
  }
}
