/*
 * Drives the settings pages by key presses and checks that a chosen language, sound off and
 * vibration off take effect at once and are still set after the game exits and starts again. The
 * menu states checked are 0 main menu, 1 settings, 2 language, 3 sound and 4 vibration.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void languageSoundAndVibrationAreAppliedAndKept() throws Exception {
        Host host = Host.start(true);
        // This FIRE answers the language page that a start with true opens on, as StartTest shows,
        // and leaves the main menu.
        host.key(Host.FIRE);
        host.key(Host.DOWN);
        host.key(Host.FIRE);
        Object menu = host.menu();
        assertEquals("settings page", 1, host.number(menu, "state"));
        host.key(Host.FIRE);
        assertEquals("language page", 2, host.number(menu, "state"));
        host.key(Host.DOWN);
        // Choosing the second language sets languageIndex 1, so the settings page lines turn
        // German at once.
        host.key(Host.FIRE);
        assertEquals(1, host.number(menu, "state"));
        assertEquals("Einstellungen", ((String[]) host.get("GameState2", "pageLines"))[2]);
        host.key(Host.DOWN);
        host.key(Host.FIRE);
        assertEquals("sound page", 3, host.number(menu, "state"));
        host.key(Host.DOWN);
        host.key(Host.FIRE);
        assertEquals(1, host.number("GameState2", "soundDisabled"));
        host.key(Host.DOWN);
        host.key(Host.FIRE);
        assertEquals("vibration page", 4, host.number(menu, "state"));
        host.key(Host.DOWN);
        host.key(Host.FIRE);
        assertEquals(1, host.number("GameState2", "vibrationDisabled"));
        // SOFT_RIGHT leaves the settings and returns to the main menu.
        host.key(Host.SOFT_RIGHT);
        assertEquals(0, host.number(menu, "state"));
        host.exit();

        Host again = Host.start(false);
        assertEquals(0, again.number(again.menu(), "state"));
        assertEquals(1, again.number("GameState2", "languageIndex"));
        assertEquals("Einstellungen", ((String[]) again.get("GameState2", "pageLines"))[2]);
        assertEquals(1, again.number("GameState2", "soundDisabled"));
        assertEquals(1, again.number("GameState2", "vibrationDisabled"));
    }
}
