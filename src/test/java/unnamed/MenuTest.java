/*
 * Walks the title menu after a fresh start, where the first FIRE passes the language choice. The
 * test checks that the cursor wraps at both ends, that the help text scrolls, and that the right
 * soft key leaves the help. It then starts a game, pauses it and leaves it, and checks that
 * Continue shows as row 0 and resumes the game unpaused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void cursorWrapsHelpScrollsAndContinueShowsOnlyForASuspendedGame() throws Exception {
        Host host = Host.start(true);
        host.key(Host.FIRE);
        Object menu = host.menu();
        // firstVisible 1 hides row 0, Continue, so the cursor starts on row 1.
        assertEquals("no game yet, so Continue is hidden", 1, host.number(menu, "firstVisible"));
        assertEquals(1, host.number(menu, "selectedIndex"));
        host.key(Host.UP);
        assertEquals("up from the first row wraps to Help", 4, host.number(menu, "selectedIndex"));
        host.key(Host.DOWN);
        assertEquals("down from the last row wraps to New game", 1, host.number(menu, "selectedIndex"));

        host.key(Host.UP);
        host.key(Host.FIRE);
        assertEquals("help text", 1, host.number(menu, "activeMenu"));
        host.key(Host.DOWN);
        host.key(Host.DOWN);
        host.key(Host.UP);
        // Down, down, up leaves the help text scrolled by one line.
        assertEquals(1, host.number(menu, "scrollOffset"));
        host.key(Host.SOFT_RIGHT);
        assertEquals("back to the menu", 0, host.number(menu, "activeMenu"));
        assertEquals(0, host.number(menu, "state"));

        host.key(Host.DOWN);
        host.key(Host.FIRE);
        host.waitFor(() -> host.screen() == host.game(), 5000);
        host.pause();
        host.key(Host.SOFT_RIGHT);
        assertEquals(menu, host.screen());
        assertEquals("a suspended game shows Continue", 0, host.number(menu, "firstVisible"));
        // With Continue shown, one step up from New game reaches row 0.
        host.key(Host.UP);
        host.key(Host.FIRE);
        host.waitFor(() -> host.screen() == host.game() && (host.state() & 4) == 0, 5000);
        assertTrue((host.state() & 1) != 0);
    }
}
