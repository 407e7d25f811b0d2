package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the built game in MicroEmulator's headless host, presses its keys and reads the game's
 * own objects through the MIDlet's class loader, where the host loads them.
 */
public final class Host {

    /**
     * Key codes as the emulator passes them for up, down, fire and the two soft keys.
     */
    public static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * The MIDlet's own loader. Classes named through type() must come from it: the same class
     * loaded by the test's loader would be a different class with its own statics.
     */
    public ClassLoader loader;

    /** A fresh start also forgets the record store, as on a phone the game was never run on. */
    public static Host start(boolean fresh, String... options) throws Exception {
        // The "--rms file" option keeps record stores under this folder, so deleting it starts
        // with no saved game or scores.
        if (fresh) {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        // Three fixed options, then the caller's, then the JAD path last: two options give six
        // arguments.
        String[] args = new String[options.length + 4];
        args[0] = "--quiet";
        args[1] = "--rms";
        args[2] = "file";
        System.arraycopy(options, 0, args, 3, options.length);
        args[args.length - 1] = new File("game.jad").getAbsolutePath();
        Headless.main(args);
        Host host = new Host();
        // The MIDlet and its first screen appear some time after the host starts, so both are
        // polled for.
        host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("AlienScumMidlet")
                && host.current() != null, 10000);
        host.loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        return host;
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing folder, which ends the recursion;
        // failed deletes are ignored.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    public void key(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        // The pauses after press and after release give the game's loop time to read each key
        // before the next one.
        Thread.sleep(80);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(150);
    }

    public void hold(int code, long millis) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(100);
    }

    public Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /**
     * Checks the condition at least once, then every 50 ms, failing with "timed out" once the time
     * is up.
     */
    public void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    public Class<?> type(String name) throws Exception {
        // Passing true runs the class's static initialisation, so its static fields hold the
        // game's values.
        return Class.forName("unnamed." + name, true, loader);
    }

    /** The game's canvas, menu, score table and game loop objects. */
    public Object canvas() throws Exception {
        return get(MIDletBridge.getCurrentMIDlet(), "game");
    }

    public Object menu() throws Exception {
        return get(canvas(), "titleScreen");
    }

    public Object scores() throws Exception {
        return get(canvas(), "scoreScreen");
    }

    public Object game() throws Exception {
        return get(canvas(), "playScene");
    }

    public Object screen() throws Exception {
        return get(canvas(), "currentScreen");
    }

    /** Reads a field of an object, or a static field when target is a class name. */
    public Object get(Object target, String name) throws Exception {
        // Any String target is taken as a class name in package unnamed, never as an object.
        return field(target, name).get(target instanceof String ? null : target);
    }

    public int number(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    public void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof String ? null : target, value);
    }

    private Field field(Object target, String name) throws Exception {
        // Walks up from the class to its superclasses; the exception from the topmost class is
        // rethrown.
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Calls a method, or a static one when target is a class name, chosen by name and argument count. */
    public Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The first method matching name and argument count wins, subclass before
                // superclass; overloads of equal count are not told apart.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public Object make(String name, Object... args) throws Exception {
        // Uses the first public constructor, so this is dependable only for classes with a single
        // public one.
        return type(name).getConstructors()[0].newInstance(args);
    }

    /** Fires one of the score table's commands on the form that shows, as the host does. */
    public void command(String name) throws Exception {
        Object scores = scores();
        ((CommandListener) scores).commandAction((Command) get(scores, name), current());
    }

    /** Leaves the main menu with the right soft key, which ends the MIDlet. */
    public void exit() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        key(SOFT_RIGHT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
    }

    /** Game state bits: 1 playing, 2 level status, 4 paused, 8 game over, 16 end screen. */
    public int state() throws Exception {
        return number(game(), "state");
    }

    public void pause() throws Exception {
        key(SOFT_LEFT);
        // Bit 4 of the game state marks the pause overlay.
        waitFor(() -> (state() & 4) != 0, 5000);
        Thread.sleep(150);
    }

    public void resume() throws Exception {
        key(SOFT_LEFT);
        waitFor(() -> (state() & 4) == 0, 5000);
    }

    /** Plays from the first start: picks the first language, then New game, and waits for play. */
    public static Host newGame(String... options) throws Exception {
        Host host = start(true, options);
        host.key(FIRE);
        host.key(FIRE);
        host.waitForPlay();
        return host;
    }

    /** Waits until a new level has loaded and the player has risen into place. */
    public void waitForPlay() throws Exception {
        // Play counts as started once the board has pieces and the player's posY is at or above
        // playerRowY.
        waitFor(() -> screen() == game() && number(get(game(), "mapView"), "pieceCount") > 0
                && number(get(game(), "player"), "posY") <= number("GameState2", "playerRowY"), 10000);
    }

    /** Drops an enemy shot onto the player while the game is paused; it hits once play resumes. */
    public void hitPlayer() throws Exception {
        Object player = get(game(), "player");
        // The shot is dropped only after isBlinkOver reports true.
        waitFor(() -> (Boolean) call(player, "isBlinkOver"), 10000);
        pause();
        // The item appears at the player's x, 4 above its y.
        call(game(), "addItem", number(player, "posX"), number(player, "posY") - 4, 0);
        resume();
    }
}
