/*
 * Drives the game through each job a user can do, from start-up to exit, with one test per job.
 * Every test begins at the menu, which PhoneTest's toMenu ensures, and then moves between screens
 * with its helpers: choose picks menu items, press sends keys, and until and waitFor poll because
 * the game runs its own thread. Some tests set GameCanvas fields directly, such as the camera,
 * energy, lives or state, to reach a situation without flying there. The Sound and DeviceControl
 * stubs print what they would do, so the sound tests read System.out.
 */
package obsalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job in the game's list of jobs. */
public class JobsTest extends PhoneTest {

    @Test
    public void startShowsTheSplashThenTheMenuAndCreatesTheStore() throws Exception {
        // With no store left, start-up must create it, and record 1 then holds the defaults {0, 0,
        // 1}: episode, level and options, in the order that RulesTest reads them.
        deleteStore();
        game.showScreen(0);
        SplashCanvas splash = (SplashCanvas) waitFor(SplashCanvas.class);
        // Timed from the moment the splash is seen, so the 5500 ms bound below measures how long
        // the splash stays before the menu replaces it on its own.
        long shown = System.currentTimeMillis();
        RecordStore store = RecordStore.openRecordStore("ballon", false);
        assertArrayEquals(new byte[] {0, 0, 1}, store.getRecord(1));
        store.closeRecordStore();
        // Painting into a 176 x 220 off-screen image lets the test sample pixels without a
        // display; the middle pixel is at (88, 110).
        Image screen = Image.createImage(176, 220);
        splash.paint(screen.getGraphics());
        int[] corner = new int[1];
        int[] middle = new int[1];
        screen.getRGB(corner, 0, 1, 0, 0, 1, 1);
        screen.getRGB(middle, 0, 1, 88, 110, 1, 1);
        // The mask drops the alpha byte, so only the colour is compared: the corner is white
        // background and the middle has something drawn on it.
        assertEquals(0xFFFFFF, corner[0] & 0xFFFFFF);
        assertNotEquals(0xFFFFFF, middle[0] & 0xFFFFFF);

        MenuList menu = (MenuList) waitFor(MenuList.class);
        assertTrue(System.currentTimeMillis() - shown < 5500);
        assertEquals("!BalloonRide", menu.getTitle());
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.getString(i);
        }
        // Later tests choose items by this index: 0 Continue, 1 New game, 2 Preferences, 3 Help, 4
        // Exit.
        assertArrayEquals(new String[] {"Continue", "New game", "Preferences", "Help", "Exit"}, items);

        // The splash is shown again to check that a key press skips it, this time within one
        // second instead of waiting out the timer.
        game.showScreen(0);
        ((SplashCanvas) waitFor(SplashCanvas.class)).keyPressed(-5);
        long pressed = System.currentTimeMillis();
        waitFor(MenuList.class);
        assertTrue(System.currentTimeMillis() - pressed < 1000);
    }

    @Test
    public void newGameShowsTheIntroOfTheFirstLevel() throws Exception {
        // A non-zero episode and level are set first, so the asserts show that New game resets
        // both to 0.
        game.episode = 2;
        game.level = 1;
        GameCanvas canvas = newGame();
        assertEquals(0, game.episode);
        assertEquals(0, game.level);
        assertEquals("Himalaya", balloon.EPISODE_NAMES[game.episode]);
        // A column count above zero shows that the intro comes with a level already loaded.
        assertTrue(canvas.columns > 0);
    }

    @Test
    public void flyingMovesRightClimbsSinksAndPauses() throws Exception {
        GameCanvas canvas = newGame();
        press(canvas, Canvas.FIRE);
        // Both camera coordinates grow by themselves: x as the balloon moves right, and y as it
        // sinks, since a larger y is lower (0 is the top and 109 the lowest that onGround uses).
        until("moves right and sinks", () -> canvas.state == GameCanvas.stateRunning && canvas.cameraX > 0 && canvas.cameraY > 0);

        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        until("UP climbs", () -> canvas.cameraY == 0);
        canvas.keyReleased(canvas.getKeyCode(Canvas.UP));

        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        int x = canvas.cameraX;
        int y = canvas.cameraY;
        // While DOWN is held, y must grow by more than x does over at least 45 px of travel. For
        // example, 45 px right must come with more than 45 px of sinking.
        until("flies on", () -> canvas.cameraX >= x + 45);
        assertTrue("DOWN sinks faster", canvas.cameraY - y > canvas.cameraX - x);
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));

        press(canvas, Canvas.GAME_A);
        until("pause", () -> canvas.state == GameCanvas.statePaused);
        int paused = canvas.cameraX;
        // If the camera has not moved after 300 ms, the paused loop has stopped advancing the
        // balloon.
        Thread.sleep(300);
        assertEquals(paused, canvas.cameraX);
        press(canvas, Canvas.FIRE);
        until("resumes", () -> canvas.cameraX > paused);
    }

    @Test
    public void hitsCostAmmoThenALifeThenFail() throws Exception {
        GameCanvas canvas = newGame();
        // Because onGround finds ground that the balloon keeps touching, every frame is a contact.
        // Setting blinkCounter to 0 lets each contact count at once.
        onGround(canvas);
        canvas.blinkCounter = 0;
        canvas.energy = 2;
        canvas.lives = 1;
        canvas.state = GameCanvas.stateRunning;
        // Contact drains the last 2 energy points, then spends the one life: energy refills to 40
        // and the balloon blinks.
        until("a life refills the energy and the balloon blinks",
            () -> canvas.lives == 0 && canvas.energy == 40 && canvas.blinkCounter > 0);
        assertTrue("bar red", canvas.hitGround);

        // With no lives left and no energy, the next contact ends the game.
        canvas.energy = 0;
        canvas.blinkCounter = 0;
        until("failed", () -> canvas.state == GameCanvas.stateLost);
        press(canvas, Canvas.FIRE);
        waitFor(MenuList.class);
    }

    @Test
    public void aTouchedCoinGoesAndThePickupAddsAmmo() throws Exception {
        GameCanvas canvas = newGame();
        // coinCount is the number of coins still required, so a touched coin lowers it by one.
        int required = canvas.coinCount;
        search:
        for (int x = 0; x < canvas.columns * 8 - 25; x += 4) {
            for (int y = 0; y <= 109; y += 8) {
                canvas.cameraX = x;
                canvas.cameraY = y;
                canvas.checkCollisions();
                if (canvas.coinCount < required) {
                    break search;
                }
            }
        }
        assertEquals(required - 1, canvas.coinCount);
        // Checking the same spot a second time must not count the coin again, which shows it was
        // removed.
        canvas.checkCollisions();
        assertEquals("the coin is gone", required - 1, canvas.coinCount);

        canvas.cameraY = 0;
        canvas.energy = 25;
        // Each heart adds 10 energy and is capped at 40: 25 becomes 35, and the next heart gives
        // 40, not 45.
        for (int energy : new int[] {35, 40}) {
            canvas.enemies[0] = new Obstacle(canvas.cameraX + 15, 10, Obstacle.TYPE_HEART);
            // A pickup counts as no collision, and its slot in enemies is cleared.
            assertFalse(canvas.checkCollisions());
            assertEquals(energy, canvas.energy);
            assertNull(canvas.enemies[0]);
        }
    }

    @Test
    public void aWonLevelIsSavedAndFireLoadsTheNext() throws Exception {
        GameCanvas canvas = newGame();
        finish(canvas, 0);
        until("Congratulations", () -> canvas.state == GameCanvas.stateCompleted);
        assertEquals(1, game.level);
        // Slot 1 of the saved settings holds the level, so the won level is stored before FIRE is
        // pressed.
        assertEquals(1, SettingsStore.readSettings()[1]);
        press(canvas, Canvas.FIRE);
        intro(canvas);
        assertEquals(0, game.episode);
        assertEquals(1, game.level);
    }

    @Test
    public void softKeysLeaveTheGame() throws Exception {
        GameCanvas canvas = newGame();
        press(canvas, Canvas.FIRE);
        until("flying", () -> canvas.cameraX > 0);
        // Key code -6 during flight, and -7 at the intro of a fresh game, must both lead back to
        // the menu.
        canvas.keyPressed(-6);
        waitFor(MenuList.class);
        newGame().keyPressed(-7);
        waitFor(MenuList.class);
    }

    @Test
    public void continueShowsTheSavedLevelAndFlies() throws Exception {
        GameCanvas canvas = continueAt(2, 1);
        assertEquals(2, game.episode);
        assertEquals(1, game.level);
        assertEquals("Sahara", balloon.EPISODE_NAMES[game.episode]);
        press(canvas, Canvas.FIRE);
        until("flies", () -> canvas.cameraX > 0);
    }

    @Test
    public void preferencesShowAndSaveTheOptions() throws Exception {
        // The options byte 5 is binary 101, so checkboxes 0 and 2 show as set: bit i of the byte
        // maps to flag i.
        SettingsStore.saveSettings((byte) 0, false, (byte) 0, false, (byte) 5, true);
        game.showScreen(1);
        PrefsList prefs = (PrefsList) choose(2, PrefsList.class);
        boolean[] shown = new boolean[3];
        prefs.getSelectedFlags(shown);
        assertArrayEquals(new boolean[] {true, false, true}, shown);

        // The flags {false, true, false} set only bit 1, so they are saved as 2.
        prefs.setSelectedFlags(new boolean[] {false, true, false});
        prefs.commandAction(prefs.okCommand, prefs);
        waitFor(MenuList.class);
        assertEquals(2, SettingsStore.readSettings()[2]);
        ((PrefsList) choose(2, PrefsList.class)).getSelectedFlags(shown);
        assertArrayEquals(new boolean[] {false, true, false}, shown);
    }

    @Test
    public void soundsTunesAndOneVibrationPerContactFollowTheOptions() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush makes each line the stubs print reach the buffer at once, so the polling below
        // can see it.
        System.setOut(new PrintStream(printed, true));
        try {
            GameCanvas canvas = newGame();
            // The value 3 turns on both sound options but not vibration, which is 4 (RulesTest
            // shows that 4 alone gives only vibration).
            game.optionFlags = 3;
            canvas.soundQueue[0] = true;
            // Queue slot 0 is the coin event, and 3136 Hz is its tone; slot 3 is the
            // level-complete tune.
            until("coin tone", () -> printed.toString().contains("Sound: tone 3136 Hz"));
            canvas.soundQueue[3] = true;
            until("level-complete tune", () -> printed.toString().contains("Sound: tune of 23 bytes"));

            printed.reset();
            game.optionFlags = 0;
            onGround(canvas);
            canvas.blinkCounter = 0;
            canvas.state = GameCanvas.stateRunning;
            // The energy below 38 shows that contact has happened, while all options are off.
            until("contact", () -> canvas.energy < 38);
            assertEquals("all off: nothing", "", printed.toString());

            game.optionFlags = 4;
            int energy = canvas.energy;
            // Contact goes on until energy has dropped by more than 3, yet exactly one Vibra line
            // is printed: one vibration per contact, not one per frame.
            until("contact goes on", () -> canvas.energy < energy - 3);
            assertEquals("Vibra: 90% for 10 ms" + System.lineSeparator(), printed.toString());
        } finally {
            // Restored in finally, so a failed test does not leave later tests printing into this
            // buffer.
            System.setOut(out);
        }
    }

    @Test
    public void helpShowsTheTextAndBackReturns() throws Exception {
        HelpScreen help = (HelpScreen) choose(3, HelpScreen.class);
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Have a balloon flight"));
        // backCommand is private, so it is reached through reflection.
        Field back = HelpScreen.class.getDeclaredField("backCommand");
        back.setAccessible(true);
        help.commandAction((Command) back.get(help), help);
        waitFor(MenuList.class);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Held in its own variable, because game is only replaced once toMenu starts the MIDlet
        // again in the next test.
        balloon ended = game;
        MenuList menu = (MenuList) current();
        menu.setSelectedIndex(4, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        until("destroyed", () -> MIDletBridge.getCurrentMIDlet() != ended);
    }
}
