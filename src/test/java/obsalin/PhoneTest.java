/*
 * Shares one running MIDlet across all tests and gives them the means to drive it. Because the
 * game works on its own thread, every check polls: until retries a condition for up to about 6 s,
 * and waitFor uses it to wait for a screen. The screen helpers (choose, newGame, continueAt,
 * intro) return the next screen once it is shown. finish and onGround skip flight by setting
 * GameCanvas fields directly.
 */
package obsalin;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, as a user starts it, and brings every test to
 * the menu first: it starts the MIDlet again once a test has ended it.
 */
public abstract class PhoneTest {

    /**
     * Static, so it survives from one test instance to the next; toMenu sets it again whenever the
     * MIDlet has ended.
     */
    static balloon game;

    @Before
    public void toMenu() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof balloon)) {
            // Memory RMS keeps the record store out of any file. The system class loader makes the
            // MIDlet's classes the same ones the tests cast to and read fields from.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "obsalin.balloon"});
            game = (balloon) MIDletBridge.getCurrentMIDlet();
            ((SplashCanvas) waitFor(SplashCanvas.class)).keyPressed(0);
        } else if (current() instanceof GameCanvas) {
            ((GameCanvas) current()).running = false;
        } else {
            // Screen 1 is the menu, as the waitFor below requires.
            game.showScreen(1);
        }
        waitFor(MenuList.class);
    }

    static Displayable current() {
        return Display.getDisplay(game).getCurrent();
    }

    static void until(String what, BooleanSupplier done) throws InterruptedException {
        // At most 200 tries of 30 ms each, about 6 s. The final call checks the condition once
        // more, so the assertion fails with the given message.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static Displayable waitFor(Class<?> screen) throws InterruptedException {
        // isInstance is false for null, so a moment with no current screen just means waiting on.
        until(screen.getSimpleName() + " on show", () -> screen.isInstance(current()));
        return current();
    }

    /** Chooses a menu item, as FIRE on it does. */
    static Displayable choose(int item, Class<?> next) throws InterruptedException {
        MenuList menu = (MenuList) waitFor(MenuList.class);
        // Selecting the item and sending the list's SELECT_COMMAND is what FIRE on the item would
        // do.
        menu.setSelectedIndex(item, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        return waitFor(next);
    }

    static GameCanvas intro(GameCanvas canvas) throws InterruptedException {
        until("intro", () -> canvas.state == GameCanvas.stateIntro);
        return canvas;
    }

    static GameCanvas newGame() throws InterruptedException {
        return intro((GameCanvas) choose(1, GameCanvas.class));
    }

    /** Saves the progress and chooses Continue. */
    static GameCanvas continueAt(int episode, int level) throws InterruptedException {
        // The episode and level are flagged for saving; the options are not, so the 0 passed for
        // them leaves the stored options as they are.
        SettingsStore.saveSettings((byte) episode, true, (byte) level, true, (byte) 0, false);
        return intro((GameCanvas) choose(0, GameCanvas.class));
    }

    static void press(GameCanvas canvas, int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /** Flies on from just before the level's end with the given coins still required. */
    static void finish(GameCanvas canvas, int coins) {
        // Columns are 8 px wide, so this places the camera 90 px before the end. With 240 columns,
        // that is x = 1830.
        canvas.coinCount = coins;
        canvas.cameraX = canvas.columns * 8 - 90;
        canvas.state = GameCanvas.stateRunning;
    }

    /** Puts the balloon at its lowest, at the start of ground it touches for 40 frames of flight. */
    static void onGround(GameCanvas canvas) {
        canvas.cameraY = 109;
        // Tries each start x in 8 px steps, moving on 3 px at a time while the balloon still
        // collides. 120 px of unbroken contact is 40 steps of 3, the 40 frames promised. The
        // search stops 150 px before the end, which leaves room for that run.
        for (int x = 0; x < canvas.columns * 8 - 150; x += 8) {
            int end = x;
            do {
                canvas.cameraX = end;
                end += 3;
            } while (end < x + 120 && canvas.checkCollisions());
            if (end >= x + 120) {
                // The camera goes back to the start of the run, so the flight that follows meets
                // the ground from its first frame.
                canvas.cameraX = x;
                return;
            }
        }
        fail("no ground to touch");
    }

    static void deleteStore() throws Exception {
        try {
            // A store that is already absent is fine, so deleteStore can be called whether or not
            // one exists.
            RecordStore.deleteRecordStore("ballon");
        } catch (RecordStoreNotFoundException e) {
        }
    }
}
