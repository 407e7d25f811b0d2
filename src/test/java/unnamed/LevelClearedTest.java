/*
 * Empties the board twice while the game is paused to check level changes. The first time, play
 * must pass through the level status state, add a percent bonus and load level 1 with pieces. The
 * second time, with the level set to 19, play must pass through the end screen and leave the game.
 * watch records each state value it sees while it waits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class LevelClearedTest {

    /**
     * One slot per state value: the five bits 1, 2, 4, 8 and 16 add up to at most 31.
     */
    private final int[] seen = new int[32];

    /** Takes the health of every piece on the board while paused, so the next tick empties it. */
    private static void clearBoard(Host host) throws Exception {
        Object board = host.get(host.game(), "mapView");
        for (Vector lane : (Vector[]) host.get(board, "lanes")) {
            for (Object piece : lane) {
                host.set(piece, "health", 0);
            }
        }
        // The active tile is not in any lane and may be null, so its health is cleared apart from
        // the lanes.
        if (host.get(board, "activeTile") != null) {
            host.set(host.get(board, "activeTile"), "health", 0);
        }
    }

    private void watch(Host host, java.util.concurrent.Callable<Boolean> until) throws Exception {
        host.waitFor(() -> {
            seen[host.state()] = 1;
            return until.call();
        }, 30000);
    }

    @Test
    public void anEmptyBoardAddsTheBonusAndLoadsTheNextLevelThenTheEndScreen() throws Exception {
        Host host = Host.newGame();
        Object game = host.game();
        host.hold(Host.FIRE, 2500);
        host.pause();
        clearBoard(host);
        int score = host.number("GameBoard", "score");
        host.resume();
        watch(host, () -> host.number(game, "currentLevel") == 1 && host.state() == 1);
        assertEquals("the level status screen showed", 1, seen[2]);
        int percent = host.number(game, "percentDone");
        // Five points per percent, except that 20 percent pays 50 instead of 100; for example, 12
        // percent adds 60.
        int bonus = percent == 20 ? 50 : percent * 5;
        assertTrue(percent > 0);
        assertEquals(score + bonus, host.number("GameBoard", "score"));
        assertTrue(((Vector[]) host.get(host.get(game, "mapView"), "lanes"))[0].size() > 0);

        host.waitForPlay();
        host.hold(Host.FIRE, 1000);
        host.pause();
        host.set(game, "currentLevel", 19);
        clearBoard(host);
        host.resume();
        // Play goes on until the screen leaves the game, so that the end screen state can be
        // recorded on the way.
        watch(host, () -> host.screen() != game);
        assertEquals("the end screen showed", 1, seen[16]);
    }
}
