/*
 * Drives whole games in the emulator to check the high-score flow. placeAScore holds fire until
 * the game scores, and gameOver ends the game with one enemy shot. It then fills the name form and
 * accepts it through the score table's command. The test checks that the new row is first and
 * selected, and that a scoreless second game goes straight back to the menu. It also checks that
 * clearing the table from the scores screen empties every row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class HighScoresTest {

    /** Ends the game: the player's last life goes on the next hit. */
    static void gameOver(Host host) throws Exception {
        // lives is a static of Player2, so setting it to 0 makes the next hit final.
        host.set("Player2", "lives", 0);
        host.hitPlayer();
        // The long wait also covers hitPlayer, which first waits for the player's blink to end.
        host.waitFor(() -> host.screen() != host.game(), 15000);
    }

    /** Plays a game that scores, ends it and types the initials into the new-high-score form. */
    static int placeAScore(Host host, String initials) throws Exception {
        host.hold(Host.FIRE, 2500);
        gameOver(host);
        int score = host.number("GameBoard", "score");
        // The table starts empty after the fresh start, so only a score above the empty rows' 0
        // can earn a place.
        assertTrue(score > 0);
        host.waitFor(() -> host.current() instanceof Form, 5000);
        assertEquals("Your name", host.current().getTitle());
        ((TextField) host.get(host.scores(), "answerField")).setString(initials);
        host.command("acceptCommand");
        host.waitFor(() -> host.current() == host.canvas(), 5000);
        return score;
    }

    @Test
    public void aPlacingScoreTakesInitialsOthersReturnToTheMenuAndTheTableClears() throws Exception {
        Host host = Host.newGame();
        int score = placeAScore(host, "ABC");
        // The same Vector is read again after the clear at the end, so the test expects the clear
        // to change these row objects in place rather than swap the list.
        Vector entries = (Vector) host.get(host.scores(), "entries");
        assertEquals("ABC", host.get(entries.elementAt(0), "playerName"));
        assertEquals(score, host.number(entries.elementAt(0), "score"));
        assertEquals("the new row blinks", 0, host.number(host.scores(), "selectedIndex"));
        assertEquals(0, host.number(entries.elementAt(1), "score"));

        host.key(Host.SOFT_RIGHT);
        assertEquals(host.menu(), host.screen());
        host.key(Host.FIRE);
        // Lives back at 2 shows that FIRE on the menu started a new game.
        host.waitFor(() -> host.number("Player2", "lives") == 2, 5000);
        host.waitForPlay();
        assertEquals(0, host.number("GameBoard", "score"));
        gameOver(host);
        assertEquals("no place in the table: back to the menu", host.menu(), host.screen());

        host.key(Host.DOWN);
        host.key(Host.DOWN);
        host.key(Host.FIRE);
        assertEquals(host.scores(), host.screen());
        // The left soft key and FIRE clear the table, leaving the empty-row name " -" in each row.
        host.key(Host.SOFT_LEFT);
        host.key(Host.FIRE);
        for (Object entry : entries) {
            assertEquals(0, host.number(entry, "score"));
            assertEquals(" -", host.get(entry, "playerName"));
        }
    }
}
