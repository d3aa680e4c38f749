/*
 * Checks the rules under the jobs by calling game code directly: the settings store, level
 * loading, collisions, level ends, obstacle bounds and the sound queue. Some tests stop the game
 * loop or call tick, checkCollisions or playSoundEvents themselves, so the game thread cannot race
 * them.
 */
package obsalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends PhoneTest {

    @Test
    public void settingsStoreGivesDefaultsAndOverwritesOnlyFlaggedSlots() throws Exception {
        deleteStore();
        // Saving with no store does nothing, so reading still gives the defaults {0, 0, 1}, even
        // though every slot was flagged.
        SettingsStore.saveSettings((byte) 5, true, (byte) 6, true, (byte) 7, true);
        assertArrayEquals("missing store", new byte[] {0, 0, 1}, SettingsStore.readSettings());

        SettingsStore.initStore();
        // Only flagged slots change: 3 and 6 are written, and level 2 is ignored, giving {3, 0,
        // 6}. The second initStore shows that an existing store is kept, not reset.
        SettingsStore.saveSettings((byte) 3, true, (byte) 2, false, (byte) 6, true);
        SettingsStore.initStore();
        assertArrayEquals(new byte[] {3, 0, 6}, SettingsStore.readSettings());
        // Ends with a fresh default store, so later tests start from {0, 0, 1}.
        deleteStore();
        SettingsStore.initStore();
    }

    @Test
    public void everyLevelOfEveryEpisodeLoadsWithItsColumnsAndSpeed() throws Exception {
        GameCanvas canvas = newGame();
        // Indexed by level and the same for every episode. For example, level 2 has 440 columns
        // and moves 4 px per frame.
        int[] columns = {240, 320, 440};
        int[] speeds = {3, 3, 4};
        for (int episode = 0; episode < balloon.EPISODE_NAMES.length; episode++) {
            // The episode's images are loaded before any of its levels.
            canvas.loadEpisodeImages(episode);
            for (int level = 0; level < balloon.LEVELS_PER_EPISODE[episode]; level++) {
                canvas.loadLevel(episode, level);
                assertEquals(columns[level], canvas.columns);
                assertTrue(canvas.coinCount > 0);
                for (int i = 0; i < canvas.columns; i++) {
                    assertFalse("obstacle at y 0", canvas.enemyType[i] == Obstacle.TYPE_UFO && canvas.enemyY[i] == 0);
                }
                // A single tick after loading moves the camera by exactly the level's speed, which
                // shows that loadLevel puts cameraX back to 0.
                canvas.tick();
                assertEquals(speeds[level], canvas.cameraX);
            }
        }
    }

    @Test
    public void collisionsCountTheGroundAndObstacles() throws Exception {
        GameCanvas canvas = newGame();
        canvas.cameraX = 0;
        canvas.cameraY = 0;
        assertFalse(canvas.checkCollisions());
        // With the camera at the origin, a UFO at (10, 20) overlaps the balloon and one at (30,
        // 20) does not.
        canvas.enemies[0] = new Obstacle(10, 20, Obstacle.TYPE_UFO);
        assertTrue(canvas.checkCollisions());
        canvas.enemies[0] = new Obstacle(30, 20, Obstacle.TYPE_UFO);
        assertFalse(canvas.checkCollisions());

        onGround(canvas);
        assertTrue(canvas.checkCollisions());
        canvas.cameraY = 0;
        assertFalse(canvas.checkCollisions());
    }

    @Test
    public void levelEndsMoveOnToTheNextEpisodeOrTheEndOrReloadWithoutEnoughCoins() throws Exception {
        // Level 2 is episode 0's last here. Winning it moves to episode 1, level 0, and saves that
        // in the first two slots.
        GameCanvas canvas = continueAt(0, 2);
        finish(canvas, 0);
        until("Congratulations", () -> canvas.state == GameCanvas.stateCompleted);
        assertEquals(1, game.episode);
        assertEquals(0, game.level);
        assertArrayEquals(new byte[] {1, 0}, Arrays.copyOf(SettingsStore.readSettings(), 2));
        press(canvas, Canvas.FIRE);
        intro(canvas);
        assertEquals("Prague", balloon.EPISODE_NAMES[game.episode]);
        // Called directly to come back to the menu in the middle of the test.
        toMenu();

        // Finishing episode 3, level 2 shows The End and resets the saved progress to 0, 0.
        GameCanvas last = continueAt(3, 2);
        finish(last, 0);
        until("The End", () -> last.state == GameCanvas.stateTheEnd);
        assertArrayEquals(new byte[] {0, 0}, Arrays.copyOf(SettingsStore.readSettings(), 2));
        press(last, Canvas.FIRE);
        waitFor(MenuList.class);

        GameCanvas failed = continueAt(1, 1);
        // Requiring 500 coins cannot be met, so the level is lost, and FIRE reloads the same level
        // instead of going on.
        finish(failed, 500);
        until("Not enough coins", () -> failed.state == GameCanvas.stateLost);
        press(failed, Canvas.FIRE);
        intro(failed);
        assertEquals(1, game.episode);
        assertEquals(1, game.level);
        // After the reload, the coins required are at most 90% of the column count. For level 1's
        // 320 columns, that is at most 288.
        assertTrue("90% of the placed coins", failed.coinCount <= failed.columns * 9 / 10);
    }

    @Test
    public void obstacleHitBoxEdgesCountAndItIsGoneOnceOffScreen() {
        Obstacle obstacle = new Obstacle(100, 50, Obstacle.TYPE_UFO);
        // The box counts both edges: a UFO at (100, 50) covers x 100 to 130 and y 50 to 67, which
        // is 31 by 18 px.
        assertTrue(obstacle.containsPoint(100, 50));
        assertTrue(obstacle.containsPoint(130, 67));
        assertFalse(obstacle.containsPoint(99, 50));
        assertFalse(obstacle.containsPoint(100, 68));

        // Asking for the relative x is what updates isGone. At camera 130 the obstacle is still
        // there, and at 131 it is gone.
        obstacle.getRelativeX(130);
        assertFalse(obstacle.isGone());
        obstacle.getRelativeX(131);
        assertTrue(obstacle.isGone());
        // A helicopter at y 161 is gone even with the camera at y 0.
        Obstacle low = new Obstacle(0, 161, Obstacle.TYPE_HELICOPTER);
        low.getRelativeY(0);
        assertTrue(low.isGone());
    }

    @Test
    public void oneSoundAFrameTheHighestEventWinsAndTheTuneOverrides() throws Exception {
        GameCanvas canvas = newGame();
        // With the loop stopped, playSoundEvents runs only when play calls it, so the game thread
        // cannot play or clear the queue in between.
        canvas.running = false;
        waitFor(MenuList.class);
        game.optionFlags = 7;
        // Events 0 and 2 come in one frame with every option on (7). Only event 2's 622 Hz tone
        // plays, along with a single vibration.
        assertEquals(String.format("Sound: tone 622 Hz for 10 ms%nVibra: 90%% for 10 ms%n"), play(canvas, 0, 2));
        // The queue is emptied after each frame, so the coin's event is dropped rather than played
        // next.
        assertEquals("the coin is dropped", "", play(canvas));
        // Event 3's tune is played instead of event 0's tone.
        assertEquals(String.format("Sound: tune of 23 bytes%n"), play(canvas, 0, 3));
        game.optionFlags = 4;
        assertEquals(String.format("Vibra: 90%% for 10 ms%n"), play(canvas, 1, 2));
        game.optionFlags = 1;
        // With options 1, the tune event makes no sound, so tunes depend on the other sound
        // option.
        assertEquals("", play(canvas, 3));
    }

    /**
     * Queues the given events and returns what a single playSoundEvents call prints through the
     * stubs.
     */
    private static String play(GameCanvas canvas, int... events) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        for (int event : events) {
            canvas.soundQueue[event] = true;
        }
        canvas.playSoundEvents();
        System.setOut(out);
        return printed.toString();
    }
}
