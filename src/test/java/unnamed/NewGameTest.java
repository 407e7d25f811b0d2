/*
 * Plays the opening of a new game. Holding fire moves the first lane in and scores points. While
 * paused, the HUD shows the score as six zero-padded digits and the two weapon counts. UP and DOWN
 * each spend one weapon, and an enemy shot costs a life, which the left HUD field then shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void piecesEnterShotsScoreWeaponsAreCountedAndAHitCostsALife() throws Exception {
        Host host = Host.newGame();
        Object game = host.game();
        Vector lane = ((Vector[]) host.get(host.get(game, "mapView"), "lanes"))[0];
        Object first = lane.firstElement();
        int startX = host.number(first, "posX");
        host.hold(Host.FIRE, 3000);
        assertNotEquals("the first lane has moved in", startX, host.number(first, "posX"));

        host.pause();
        int score = host.number("GameBoard", "score");
        assertTrue("shots hit pieces", score > 0);
        // For example, a score of 120 shows as "000120".
        assertEquals(String.format("%06d", score), host.get(game, "timeText"));
        assertEquals("02", host.get(game, "hudMiddle"));
        assertEquals("01", host.get(game, "hudRight"));
        host.resume();

        host.key(Host.UP);
        Thread.sleep(500);
        host.key(Host.DOWN);
        Thread.sleep(300);
        // Together UP and DOWN took grenades from 2 to 1 and missiles from 1 to 0, and the HUD
        // text follows both counts.
        assertEquals("a bomb is spent", 1, host.number("Player2", "grenades"));
        assertEquals("the missile is spent", 0, host.number("Player2", "missiles"));
        assertEquals("01", host.get(game, "hudMiddle"));
        assertEquals("00", host.get(game, "hudRight"));

        host.hitPlayer();
        host.waitFor(() -> host.number("Player2", "lives") == 1, 5000);
        host.waitFor(() -> "01".equals(host.get(game, "hudLeft")), 5000);
    }
}
