/*
 * Test helper that boots the game in MicroEmulator's headless host and drives it as a device
 * would. It sends key presses and commands through DisplayAccess and paints the current screen
 * into an image to read pixel colours. get, set and call reach private members by name through
 * reflection. The scene helpers build on each other: title gives a fresh menu, play starts a
 * bought game and waits for play, halted stops its thread so a test steps it by hand, and isolate
 * parks the other sprites far away.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless host, started once per test JVM (and again after a
 * test has ended it), and reaches it the way the device does: keys, commands and painting.
 */
class Emu {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** What ended a thread of the program with an exception. */
    static final List<Throwable> crashes = new ArrayList<Throwable>();

    static GameMIDlet midlet() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet)) {
            // Installed before launch, so uncaught exceptions from the program's threads land in
            // crashes. A test clears that list before a run and checks it afterwards.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            waitFor("the title menu after the start", () -> current() instanceof MenuCanvas);
        }
        return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Press and release go out together. A GameCanvas reading getKeyStates can still see the key
     * latched until it reads its states.
     */
    static void press(int key) {
        DisplayAccess display = display();
        display.keyPressed(key);
        display.keyReleased(key);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 30 s. A RuntimeException from the condition, such as a cast
        // or null failure while a screen is still changing, counts as not ready yet.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField sees only fields of the object's runtime class, so a field inherited
        // from a superclass fails with NoSuchFieldException.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods()) {
            // The first declared method with that name and argument count wins, and argument types
            // are not compared. Inherited methods are not searched.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The colour of the screen at (x, y), as the display paints it now. */
    static int pixel(int x, int y) {
        // Paints the current displayable into a fresh off-screen 176x220 image and reads back one
        // pixel from it.
        Image screen = Image.createImage(176, 220);
        display().paint(screen.getGraphics());
        return rgb(screen, x, y);
    }

    /** The flat colour of a placeholder image. */
    static int colour(String resource) throws Exception {
        return rgb(Image.createImage(resource), 0, 0);
    }

    private static int rgb(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so results compare directly with 0xRRGGBB constants such as
        // 0xffff00.
        return argb[0] & 0xffffff;
    }

    /** Drops the saved record, as on a phone where the game was never bought. */
    static void dropRecords() throws Exception {
        try {
            RecordStore.deleteRecordStore("data");
        } catch (RecordStoreNotFoundException e) {
            // nothing saved yet
        }
    }

    /** A fresh title menu on row 0. */
    static MenuCanvas title() throws Exception {
        GameMIDlet m = midlet();
        set(m, "menuCanvas", null);
        m.state = GameMIDlet.STATE_MENU;
        m.showMenu();
        waitFor("the title menu", () -> current() == get(m, "menuCanvas"));
        return (MenuCanvas) current();
    }

    /** From a menu on row 0, moves down to row and selects it. */
    static void choose(MenuCanvas menu, int row) throws Exception {
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        // Waits until menuIndex reaches the row before pressing FIRE, so selection acts on the
        // intended row even if key handling lags behind press.
        waitFor("row " + row, () -> ((Byte) get(menu, "menuIndex")) == row);
        press(FIRE);
    }

    /** New game from the title menu, bought through the billing stand-in where needed; waits for play. */
    static GameScene play() throws Exception {
        GameMIDlet m = midlet();
        title();
        // Paid mode covers only startGame and the purchase. finally turns it off even if either
        // throws, so later tests see an unpaid purchase again.
        SmsBilling.setPaidForTest(true);
        try {
            m.startGame();
            if (m.authScreen != null) { // not registered yet: the buy form is up
                buy(m);
            }
        } finally {
            SmsBilling.setPaidForTest(false);
        }
        // Waits past the loading screen until the scene's state byte is 1, the value the tests
        // treat as play.
        waitFor("play", () -> current() instanceof GameScene && (Byte) get(current(), "state") == 1);
        return (GameScene) current();
    }

    static void buy(GameMIDlet m) throws Exception {
        // Sends the buy command through the display as the device would, with buyForm as the
        // source displayable.
        display().commandAction((Command) get(m.authScreen, "buyCommand"), (Form) get(m.authScreen, "buyForm"));
    }

    /** A game whose thread is stopped, so the test steps it, with all but the player moved far off. */
    static GameScene halted() throws Exception {
        GameScene scene = play();
        // Joining the game thread after stopGame means no tick runs alongside the steps the test
        // makes itself.
        scene.stopGame();
        ((Thread) get(scene, "gameThread")).join();
        isolate(scene);
        return scene;
    }

    static void isolate(GameScene scene) throws Exception {
        // The sprites are moved, not hidden, so they keep updating. They drift about a pixel per
        // step and stay far from the player over the few steps a test runs.
        for (Object fish : (Object[]) get(scene, "obstacles")) {
            ((Sprite) fish).setPosition(-1000, 0);
        }
        for (int[] fish : (int[][]) get(get(scene, "spawner"), "entities")) {
            // Only x changes and the alive flags stay set, so aliveCount still counts these rows
            // and no new wave starts.
            fish[1] = -1000;
        }
        ((Sprite) get(scene, "pearl")).setPosition(-1000, 0);
        ((Sprite) get(scene, "turtle")).setPosition(-1000, 0);
        ((Sprite) get(scene, "shark")).setPosition(1000, 0); // away from the fish too: it parks those it meets
    }
}
