/*
 * Pauses a new game with the left soft key, and checks that the first lane piece and the scroll
 * offset stay still for a second. It then checks that resuming clears state bit 4 and lets the
 * scroll move again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PauseTest {

    @Test
    public void leftSoftKeyShowsAndHidesThePauseOverlayAndHoldsTheGame() throws Exception {
        Host host = Host.newGame();
        Object game = host.game();
        Object piece = ((java.util.Vector[]) host.get(host.get(game, "mapView"), "lanes"))[0].firstElement();

        host.pause();
        int x = host.number(piece, "posX");
        int scroll = host.number(game, "scrollOffset");
        Thread.sleep(1000);
        assertEquals("pieces hold still while paused", x, host.number(piece, "posX"));
        assertEquals(scroll, host.number(game, "scrollOffset"));

        host.resume();
        Thread.sleep(500);
        assertEquals("overlay gone", 0, host.state() & 4);
        // Half a second of play is enough for the scroll offset to change.
        assertNotEquals("play goes on", scroll, host.number(game, "scrollOffset"));
    }
}
