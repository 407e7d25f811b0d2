/*
 * Checks the high-score table's ordering and the upload request text. A table built on the running
 * canvas takes five scores in shuffled order and must keep them highest first. A sixth score
 * evicts the lowest row object, which then becomes the draft for the next entry. buildRequest is
 * checked field by field against an expected string whose key comes from UploadTest.checksum.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreRulesTest {

    private static Host host;

    @BeforeClass
    public static void start() throws Exception {
        host = Host.start(true);
    }

    private static int[] scoresOf(Vector entries) throws Exception {
        int[] scores = new int[entries.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = host.number(entries.elementAt(i), "score");
        }
        return scores;
    }

    @Test
    public void placesKeepTheTableOrderedAndEvictTheLowest() throws Exception {
        Object table = host.make("Listener", host.canvas());
        Vector entries = (Vector) host.get(table, "entries");
        for (int score : new int[] {50, 30, 40, 10, 20}) {
            // Each call passes a score and a level, and each is placed while the table still has
            // room.
            assertTrue((Boolean) host.call(table, "placeScore", score, 1));
        }
        assertEquals("[50, 40, 30, 20, 10]", java.util.Arrays.toString(scoresOf(entries)));

        Object lowest = entries.lastElement();
        // 35 goes between 40 and 30 at index 2, which becomes the selected row, and the 10 row
        // leaves the table.
        assertTrue((Boolean) host.call(table, "placeScore", 35, 2));
        assertEquals("[50, 40, 35, 30, 20]", java.util.Arrays.toString(scoresOf(entries)));
        assertEquals("the evicted row is the next draft", lowest, host.get(table, "draft"));
        assertEquals(2, host.number(table, "selectedIndex"));

        // On equal scores the lower level ranks higher, so 30 at level 0 goes above the 30 at
        // level 1, at index 3, and the 20 drops out.
        assertTrue("same score at a lower level ranks above", (Boolean) host.call(table, "placeScore", 30, 0));
        assertEquals(3, host.number(table, "selectedIndex"));
        // 30 at level 5 ranks below the last row, 30 at level 1, so it is refused, as is 5.
        assertFalse("same score at a higher level does not place", (Boolean) host.call(table, "placeScore", 30, 5));
        assertFalse((Boolean) host.call(table, "placeScore", 5, 1));
        assertEquals(5, entries.size());
    }

    @Test
    public void theRequestCountsRowsUpToTheFirstEmptyOneAndEndsWithItsChecksum() throws Exception {
        Object first = host.make("HighScore");
        Object second = host.make("HighScore");
        Object empty = host.make("HighScore");
        host.call(first, "set", "AB", 120, 3);
        // An empty name and level -1 go out as three spaces and l1=0.
        host.call(second, "set", "", 90, -1);
        Object after = host.make("HighScore");
        host.call(after, "set", "ZZ", 80, 1);
        Vector entries = new Vector();
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(empty);
        entries.addElement(after);
        // srlValue is set to a known value so that the expected request string is fixed.
        host.set("ScoreUploader", "srlValue", "S4");

        String request = (String) host.call("ScoreUploader", "buildRequest", entries, "joe", "pw", "de");
        // Only rows up to the first empty one are sent: ng=2, and the ZZ row after the gap is left
        // out.
        String fields = "v=11\fsrl=S4\fm=" + host.get("GameState2", "phoneModel") + "\fgn=AlienScumMidlet\fgv=1.1\fng=2\fusr=joe\fpwd=pw\flang=de\f"
                + "n0=AB\fd0=-99\fl0=3\fs0=120\fn1=   \fd1=-99\fl1=0\fs1=90\f";
        assertEquals(fields + "key=" + UploadTest.checksum(fields) + "\f", request);
        assertEquals("a base under 100 is zero-padded", "026918080", host.call("ScoreUploader", "checksum", "d", 11));
        assertEquals("a key of 12 adds a parity digit", "1026918080", host.call("ScoreUploader", "checksum", "d", 12));
    }
}
