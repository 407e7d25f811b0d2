/*
 * Plays until the game scores, pauses, goes to the menu and quits the MIDlet, then starts the
 * emulator again without wiping the file record store. The saved game must show Continue as row 0
 * with the cursor on it. FIRE must then resume level 0 with the same score and piece count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveContinueTest {

    @Test
    public void aPausedGameSurvivesExitAndContinueResumesIt() throws Exception {
        Host host = Host.newGame();
        host.hold(Host.FIRE, 2500);
        Thread.sleep(1500);
        host.pause();
        int score = host.number("GameBoard", "score");
        // Score and piece count are read while paused so that they match what the save holds.
        int pieces = host.number(host.get(host.game(), "mapView"), "pieceCount");
        assertTrue(score > 0);
        host.key(Host.SOFT_RIGHT);
        assertEquals(host.menu(), host.screen());
        host.exit();

        // fresh false keeps the emulator's home folder, where the --rms file store keeps the saved
        // game.
        Host again = Host.start(false);
        assertEquals("a saved game shows Continue", 0, again.number(again.menu(), "firstVisible"));
        assertEquals(0, again.number(again.menu(), "selectedIndex"));
        again.key(Host.FIRE);
        again.waitFor(() -> again.screen() == again.game() && (again.state() & 1) != 0, 5000);
        assertEquals(0, again.number(again.game(), "currentLevel"));
        assertEquals(score, again.number("GameBoard", "score"));
        assertEquals(pieces, again.number(again.get(again.game(), "mapView"), "pieceCount"));
    }
}
