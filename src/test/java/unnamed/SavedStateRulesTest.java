/*
 * Checks the game's save format in one emulator started with a wiped record store. Sprites, tiles
 * and the player write int arrays with saveState or toState, and a blank object reads them back.
 * Writing again must give the same array, with fields such as frame and spriteIndex rebuilt on
 * load. The static record helpers of GameState2 are called in the order they need: make a store,
 * beginWrite, the writes, then saveRecord. After that come loadRecord, reads in the same order,
 * closeInput and clearRecord.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class SavedStateRulesTest {

    private static Host host;

    @BeforeClass
    public static void start() throws Exception {
        host = Host.start(true);
    }

    @Test
    public void spritesReadBackTheStateTheyWrote() throws Exception {
        Object walker = host.make("Enemy", 1);
        host.call(walker, "initState");
        host.call(walker, "setDirection", true);
        host.set(walker, "posX", 33);
        int[] data = (int[]) host.call(walker, "saveState");
        // The copy starts as a different kind of sprite, so the equal arrays show that loadState
        // takes everything from the data.
        Object copy = host.make("Enemy", 0);
        host.call(copy, "loadState", data);
        assertArrayEquals(data, (int[]) host.call(copy, "saveState"));
        // The frame is not written on its own; the copy rebuilds frame 2 from the saved direction,
        // which setDirection(true) set.
        assertEquals("the frame is rebuilt from the direction", 2, host.number(copy, "frame"));

        Object pickup = host.make("Enemy", 7);
        host.set(pickup, "level", 3);
        host.call(pickup, "initState");
        Object pickupCopy = host.make("Enemy", 0);
        host.call(pickupCopy, "loadState", host.call(pickup, "saveState"));
        assertEquals("the sprite follows the saved level", 30, host.number(pickupCopy, "spriteIndex"));

        Object tile = host.make("Tile");
        host.set(tile, "type", 10);
        host.call(tile, "initState");
        host.set(tile, "posX", 5);
        host.call(tile, "reverseDirection");
        // The lane is passed in and stored first, followed by the tile's own values, 17 ints in
        // all.
        int[] tileData = (int[]) host.call(tile, "toState", 2);
        assertEquals(17, tileData.length);
        assertEquals("the lane comes first", 2, tileData[0]);
        Object tileCopy = host.make("Tile");
        host.call(tileCopy, "fromState", tileData, 1);
        // Writing the read-back tile with the same lane must give the identical array.
        assertArrayEquals(tileData, (int[]) host.call(tileCopy, "toState", 2));
        assertEquals(16, host.number(tileCopy, "spriteIndex"));

        Object player = host.make("Player2");
        host.call(player, "resetGame");
        host.set("Player2", "missiles", 7);
        int[] playerData = (int[]) host.call(player, "saveState");
        // resetGame between save and load would otherwise leave the reset missile count, so the 7
        // must come from the saved data.
        host.call(player, "resetGame");
        host.call(player, "loadState", playerData);
        assertArrayEquals(playerData, (int[]) host.call(player, "saveState"));
        assertEquals(7, host.number("Player2", "missiles"));
    }

    @Test
    public void recordsReadBackWhatWasWrittenAndAClearedRecordIsAbsent() throws Exception {
        // Before ensureRecordStore, loading from the missing store gives false.
        assertFalse("no store yet", (Boolean) host.call("GameState2", "loadRecord", "rules.dat", 1));
        host.call("GameState2", "ensureRecordStore", "rules.dat");
        assertFalse("a new store holds empty records", (Boolean) host.call("GameState2", "loadRecord", "rules.dat", 3));
        assertFalse((Boolean) host.call("GameState2", "hasRecordData"));

        Vector vector = new Vector();
        vector.addElement(new int[] {1});
        vector.addElement(new int[] {2, 3});
        // beginWrite starts the buffer; the four writes that follow must be read back in the same
        // order below.
        host.call("GameState2", "beginWrite");
        host.call("GameState2", "writeIntArray", new int[] {5, 9});
        host.call("GameState2", "writeVector", vector);
        host.call("GameState2", "writeInt", 7);
        host.call("GameState2", "writeString", "x");
        assertTrue((Boolean) host.call("GameState2", "saveRecord", "rules.dat", 2));

        assertTrue((Boolean) host.call("GameState2", "loadRecord", "rules.dat", 2));
        assertTrue((Boolean) host.call("GameState2", "hasRecordData"));
        assertArrayEquals(new int[] {5, 9}, (int[]) host.call("GameState2", "readIntArray"));
        Vector read = (Vector) host.call("GameState2", "readVector");
        assertArrayEquals(new int[] {2, 3}, (int[]) read.elementAt(1));
        assertEquals(7, host.call("GameState2", "readInt"));
        assertEquals("x", host.call("GameState2", "readString"));
        // Reading past the end gives -1 for an int and null for a string.
        assertEquals("a failed read gives -1", -1, host.call("GameState2", "readInt"));
        assertNull(host.call("GameState2", "readString"));
        host.call("GameState2", "closeInput");
        // closeInput drops the read data, so hasRecordData turns false again.
        assertFalse((Boolean) host.call("GameState2", "hasRecordData"));

        assertTrue((Boolean) host.call("GameState2", "clearRecord", "rules.dat", 2));
        // A cleared record loads as absent, like a record in a new store.
        assertFalse("a cleared record reads as absent", (Boolean) host.call("GameState2", "loadRecord", "rules.dat", 2));
    }
}
