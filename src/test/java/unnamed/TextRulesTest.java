/*
 * Calls the game's text helpers directly through the host: split on a separator, wrapText on a
 * width, and the canvas's wrapText, which also takes a Graphics. One host, started once before all
 * tests, serves every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRulesTest {

    private static Host host;

    @BeforeClass
    public static void start() throws Exception {
        host = Host.start(true);
    }

    private static String[] split(String text, String separator) throws Exception {
        return (String[]) host.call("GameState2", "split", text, separator);
    }

    private static String[] wrap(String text, int width) throws Exception {
        return (String[]) host.call("GameState2", "wrapText", text, width);
    }

    @Test
    public void splitDropsATrailingSeparatorButKeepsEmptyPiecesBetween() throws Exception {
        assertArrayEquals(new String[] {"a", "b"}, split("a\rb\r", "\r"));
        assertArrayEquals(new String[] {"a", "b"}, split("a\rb", "\r"));
        // A piece is kept even when it is empty between two separators, while one separator at the
        // end adds nothing.
        assertArrayEquals(new String[] {"a", "", "b"}, split("a\r\rb", "\r"));
        assertArrayEquals(new String[] {"Name", "/file"}, split("Name,/file", ","));
        assertArrayEquals(new String[0], split("", "\r"));
    }

    @Test
    public void wrapCutsBeforeTheLastSpaceWithinAWidthOfATenth() throws Exception {
        // Width 40 allows 4 characters: "aaa " has its last space at index 3, so the line ends
        // before it and the space starts the rest, " bb c"; the same step on " bb " leaves " c".
        assertArrayEquals(new String[] {"aaa", " bb", " c"}, wrap("aaa bb c", 40));
        assertArrayEquals("no space: cut at the full width", new String[] {"abcd", "efgh", "ij"}, wrap("abcdefghij", 40));
        assertArrayEquals(new String[] {"short"}, wrap("short", 100));
        assertNull(wrap("", 40));
    }

    @Test(timeout = 10000)
    public void aWordWiderThanTheScreenLineGetsALineOfItsOwn() throws Exception {
        Graphics g = Image.createImage(1, 1).getGraphics();
        // The timeout makes a wrap that never ends fail the test instead of hanging it.
        assertArrayEquals(new String[] {"a", "unbreakable", "b"}, (String[]) host.call(host.canvas(), "wrapText", "a unbreakable b", 20, g));
    }
}
