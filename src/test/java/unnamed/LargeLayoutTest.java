/*
 * Starts a new game on a resizable 240 by 320 device and checks that the game takes that size,
 * picks the large sprite table, and scores while it plays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LargeLayoutTest {

    @Test
    public void the240x320LayoutStartsAndPlays() throws Exception {
        Host host = Host.newGame("--resizableDevice", "240", "320");
        assertEquals(240, host.number("GameState2", "screenWidth"));
        assertEquals(320, host.number("GameState2", "screenHeight"));
        assertEquals("large sprite layout", 81, ((int[][][]) host.get("Resources", "frameCoords"))[0][0][1]);
        host.hold(Host.FIRE, 3000);
        assertTrue(host.number("GameBoard", "score") > 0);
        assertEquals(1, host.state() & 1);
    }
}
