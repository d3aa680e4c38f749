package obsalin;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class implements the SplashScreen, which is displaed as
 * soon as the application is started.
 */
public class SplashCanvas extends FullCanvas {

    /** Reference to midlet. */
    private balloon game = null;

    /** This timer will switch us to the next screen. */
    private Timer timer = null;

    /** The image to be shown. */
    private Image splash = null;

    /** Time needed to initialize this screen (after
     * constructor is left) in ms. */
    private long elapsed = System.currentTimeMillis();

    /**
     * The constructor.
     * @param game reference to midlet
     */
    public SplashCanvas(balloon game) {
        this.game = game;

        if (splash == null) {
            try {
                // If loading fails, splash stays null and paint shows only the white background.
                splash = Image.createImage("/obsalin/splash.png");
            } catch (IOException e) {}
        }

        SettingsStore.initStore();

        // Measured from field initialization, so image loading and store setup count against the
        // 5-second total.
        elapsed = System.currentTimeMillis() - elapsed;
        startTimer();
    }

    /*
     * Paints the splash screen.
     */
    public void paint(Graphics g) {
        // Fill with white.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());

        // paint the image in the middle
        if (splash != null) {
            g.drawImage(splash, getWidth() / 2, getHeight() / 2,
                g.HCENTER | g.VCENTER);
        }
    }

    /**
     * Key pressed.
     * @param keyCode key pressed
     */
    protected void keyPressed(int keyCode) {
        if (timer == null) return;
        // Cancel first so the pending task cannot call proceed a second time.
        timer.cancel();
        timer = null;
        proceed();
    }

    /*
     * Opens next screen.
     */
    protected void proceed() {
        splash = null; // Free memory.
        game.showScreen(1);
    }

    /*
     * Starts timer thus that this screen will be closed
     * about 5 secs after construction started.
     * The timer is guaranteed to fire only once.
     */
    private void startTimer() {
        TimerTask task = new TimerTask() {
            public void run() { timer.cancel(); proceed(); }
        };

        // Display at least 1 sec.
        // Baseline: display 5 secs incl. first init.
        timer = new Timer();
        // Delay is 5000 ms minus init time, clamped to 1000..5000. For example, 1500 ms of init
        // gives 3500 ms, and 4600 ms gives 1000 ms.
        timer.schedule(task,
            Math.min( Math.max(5000 - elapsed, 1000), 5000 ));
    }

} // Class
