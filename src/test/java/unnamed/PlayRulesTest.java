/*
 * Checks game rules on sprites that the tests build themselves with Host.make and drive with
 * Host.call. All tests run inside one emulator, started once for the class with a wiped record
 * store. The cases cover a tile's entry path rows, collisions and recycling in a shot pool, health
 * lost on hits, the player's pickup caps, and death and respawn. The weapon, speed and lives
 * counters are statics of Player2, so every player object shares them and values set in one step
 * carry into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayRulesTest {

    /**
     * Shared by all test methods; each test makes its own sprites inside this one running game.
     */
    private static Host host;

    @BeforeClass
    public static void start() throws Exception {
        host = Host.start(true);
    }

    /**
     * Joins the position as "x,y" so that one assert compares both coordinates.
     */
    private static String position(Object sprite) throws Exception {
        return host.number(sprite, "posX") + "," + host.number(sprite, "posY");
    }

    @Test
    public void pathRowsStepJumpAndMoveUntilTheTargetIsReached() throws Exception {
        Object tile = host.make("Tile");
        host.set(tile, "type", 1);
        host.call(tile, "initState");
        host.set(tile, "path", new int[][] {{2, 1, 0}, {-1, 50, 60}, {0, 3, 0}, {0, 59, 60}, {1, 0, 0}, {9, 0, 0}});
        // Each entry is the position after one advance(1) call. The first row gives 0,0 then 1,0,
        // and the -1 row jumps to 50,60. The move row then holds once at 50,60 and steps by 3 to
        // 53, 56 and 59, where the 59,60 row is met.
        String[] expected = {"0,0", "1,0", "50,60", "50,60", "53,60", "56,60", "59,60"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue((Boolean) host.call(tile, "advance", 1));
            assertEquals("call " + (i + 1), expected[i], position(tile));
        }
        assertEquals("the target row is skipped once reached", 5, host.number(tile, "pathIndex"));
        assertFalse("no steps left: the entry is over", (Boolean) host.call(tile, "advance", 0));
    }

    @Test
    public void collisionsHurtBothSidesAndExpiredSpritesDropAndAreReused() throws Exception {
        Object pool = host.make("PickupPool", 0, 1);
        host.call(pool, "spawnSimple", 20, 20);
        Object shot = ((Vector) host.get(pool, "actors")).firstElement();
        Object missile = host.make("Enemy", 6);
        host.call(missile, "initState");
        host.set(missile, "posX", 20);
        host.set(missile, "posY", 20);
        // Each side loses the other's health: the missile goes from 100 to 70, and the shot's 30
        // minus 100 stops at 0.
        host.call(pool, "collideWith", missile);
        assertEquals("the missile loses the shot's 30", 70, host.number(missile, "health"));
        assertEquals("the shot loses the missile's 100", 0, host.number(shot, "health"));

        // This missile gets no initState, and the assert treats it as having no health, so the
        // collision leaves the shot's 10 alone.
        Object spent = host.make("Enemy", 6);
        host.set(spent, "posX", 20);
        host.set(spent, "posY", 20);
        host.set(shot, "health", 10);
        host.call(pool, "collideWith", spent);
        assertEquals("a target with no health left is ignored", 10, host.number(shot, "health"));

        host.set(shot, "health", 0);
        // Pool.setEffects is given the game, so the dead shot's drop is added to the game's
        // lockLayer.
        host.call("Pool", "setEffects", host.game());
        Vector drops = (Vector) host.get(host.get(host.game(), "lockLayer"), "actors");
        // moveItems removes the dead shot from the pool's actors and returns false here.
        assertFalse((Boolean) host.call(pool, "moveItems"));
        assertEquals(0, ((Vector) host.get(pool, "actors")).size());
        assertEquals("one drop of the pool's count", 1, drops.size());
        assertEquals(2, host.number(drops.firstElement(), "level"));

        host.call(pool, "spawnSimple", 0, 0);
        assertSame("the dead sprite is reused", shot, ((Vector) host.get(pool, "actors")).firstElement());
        assertEquals(1, ((Vector) host.get(pool, "idlePool")).size());
    }

    @Test
    public void aHitCostsAShotItsHealthAndAMissileOnlyWhatItHit() throws Exception {
        Object missile = host.make("Enemy", 6);
        host.call(missile, "initState");
        host.call(missile, "hit", 30);
        assertEquals(70, host.number(missile, "health"));
        // 70 minus 80 stops at 0 rather than going negative, and displayHealth follows it.
        host.call(missile, "hit", 80);
        assertEquals(0, host.number(missile, "health"));
        assertEquals(0, host.number(missile, "displayHealth"));
        Object bullet = host.make("Enemy", 3);
        host.call(bullet, "initState");
        // A hit of only 1 empties the bullet, so this kind loses all of its health on any hit.
        host.call(bullet, "hit", 1);
        assertEquals(0, host.number(bullet, "health"));
    }

    /**
     * Builds a pickup of the given kind, places it on the player, and returns what collect
     * answered. A taken pickup is left with health 0 and a refused one keeps 10.
     */
    private static boolean collect(Object player, int kind) throws Exception {
        Object pickup = host.make("Enemy", 7);
        host.set(pickup, "level", kind);
        host.call(pickup, "initState");
        host.set(pickup, "posX", host.number(player, "posX"));
        host.set(pickup, "posY", host.number(player, "posY"));
        boolean taken = (Boolean) host.call(player, "collect", pickup);
        assertEquals("a taken pickup is used up", taken ? 0 : 10, host.number(pickup, "health"));
        return taken;
    }

    @Test
    public void pickupsStopAtTheirCapsAndDeathCostsALifeAndAnUpgrade() throws Exception {
        Object player = host.make("Player2");
        host.call(player, "resetGame");
        assertTrue(collect(player, 0));
        assertEquals(3, host.number("Player2", "grenades"));
        assertTrue(collect(player, 1));
        assertEquals(2, host.number("Player2", "missiles"));
        assertTrue(collect(player, 2));
        assertTrue(collect(player, 2));
        // Two weapon pickups reach the cap of 3, so the third is refused and keeps its health.
        assertFalse("weapon level caps at 3", collect(player, 2));
        assertTrue(collect(player, 3));
        assertFalse("speed caps at 6", collect(player, 3));
        assertEquals(-6, host.number("Player2", "maxSpeedLeft"));
        assertTrue(collect(player, 4));
        assertEquals(3, host.number("Player2", "lives"));
        host.set("Player2", "grenades", 99);
        // With 99 grenades, one more bomb pickup is refused.
        assertFalse(collect(player, 0));
        assertFalse("no such pickup", collect(player, 5));

        // damage takes a life, 3 to 2, and hides the player.
        host.call(player, "damage", 10);
        assertEquals(2, host.number("Player2", "lives"));
        assertFalse((Boolean) host.get(player, "visible"));
        host.call(player, "die", 2);
        // die halves the speed of 6 to 3, which is raised to the floor of 4, and drops the weapon
        // level from 3 to 2.
        assertEquals("speed halved to the floor of 4", 4, host.number("Player2", "maxSpeedRight"));
        assertEquals(2, host.number("Player2", "weaponLevel"));
        host.call(player, "update");
        host.call(player, "update");
        assertFalse((Boolean) host.get(player, "visible"));
        // The player stays hidden through two updates; the third update returns true and shows the
        // player again.
        assertTrue((Boolean) host.call(player, "update"));
        assertTrue("respawned", (Boolean) host.get(player, "visible"));
        assertEquals("back at the start, rising", host.number("GameState2", "playerSpawnX") + "," + (host.number("GameState2", "playerSpawnY") - 2), position(player));
        assertEquals(10, host.number(player, "health"));

        // With lives already below 0, update returns false after die, which ends the game.
        host.set("Player2", "lives", -1);
        host.call(player, "die", 0);
        assertFalse("no lives left: the player is finished", (Boolean) host.call(player, "update"));
    }
}
