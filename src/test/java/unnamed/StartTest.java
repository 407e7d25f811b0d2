/*
 * Checks that a start with true opens the menu screen on the language page and that picking the
 * second language leads to the main menu in German. It then checks that a start with false goes
 * straight to the main menu with that language kept and sound and vibration still on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartAsksForLanguageAndLaterStartsOpenTheMenu() throws Exception {
        Host host = Host.start(true);
        assertEquals(host.menu(), host.screen());
        assertEquals("language page", 2, host.number(host.menu(), "state"));

        host.key(Host.DOWN);
        host.key(Host.FIRE);
        assertEquals("main menu", 0, host.number(host.menu(), "state"));
        assertEquals(1, host.number("GameState2", "languageIndex"));
        assertEquals("Neues Spiel", ((String[]) host.get("GameState2", "pageLines"))[1]);

        host.exit();

        Host again = Host.start(false);
        assertEquals(again.menu(), again.screen());
        assertEquals("main menu", 0, again.number(again.menu(), "state"));
        assertEquals(1, again.number("GameState2", "languageIndex"));
        // Both flags stay 0 because only the language was changed in the first run.
        assertEquals(0, again.number("GameState2", "soundDisabled"));
        assertEquals(0, again.number("GameState2", "vibrationDisabled"));
        assertEquals("Neues Spiel", ((String[]) again.get("GameState2", "pageLines"))[1]);
    }
}
