/*
 * Drives the game's title flow through the Emu helper. Each test takes the running GameMIDlet or
 * the title menu from Emu.title and presses keys. It then polls with Emu.waitFor until the current
 * displayable, or a private field read through Emu.get, reaches the expected value. Menu screens
 * are told apart by MenuCanvas's screen number and rows by menuIndex. Tests that change shared
 * state, such as soundOn or the purchase answer of SmsBilling, put it back in finally blocks so
 * later tests start from the defaults.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void splashGivesWayToTheTitleMenuByItselfAndOnAnyKey() throws Exception {
        GameMIDlet m = Emu.midlet();
        // This splash keeps its timer, so the test presses nothing; reaching MenuCanvas with state
        // STATE_MENU shows the timer alone moves on.
        m.display.setCurrent(new SplashCanvas(m));
        Emu.waitFor("the splash", () -> Emu.current() instanceof SplashCanvas);
        Emu.waitFor("the title menu by itself", () -> Emu.current() instanceof MenuCanvas);
        assertEquals(GameMIDlet.STATE_MENU, m.state);

        SplashCanvas splash = new SplashCanvas(m);
        m.display.setCurrent(splash);
        Emu.waitFor("the splash", () -> Emu.current() == splash);
        Emu.call(splash, "stopTimer"); // only the key can end it now
        // Any key should end it; 35 is the MIDP code of the pound key.
        Emu.press(35);
        Emu.waitFor("the title menu on a key", () -> Emu.current() instanceof MenuCanvas);
    }

    @Test
    public void titleMenuMovesOverItsSevenRowsAndWraps() throws Exception {
        MenuCanvas menu = Emu.title();
        Sprite cursor = (Sprite) Emu.get(menu, "cursor");
        // UP from row 0 wraps to the last row, 6, so there are seven rows; the cursor sits at 80
        // plus 15 per row, here 170.
        Emu.press(Emu.UP);
        Emu.waitFor("row 6", () -> (Byte) Emu.get(menu, "menuIndex") == 6);
        assertEquals(80 + 6 * 15, cursor.getY());
        // Two DOWN presses go from 6 to 0 and then to 1, proving the wrap at the bottom too; the
        // cursor is then at 95.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.waitFor("row 1", () -> (Byte) Emu.get(menu, "menuIndex") == 1);
        assertEquals(80 + 15, cursor.getY());
    }

    @Test
    public void soundOffConfirmedWithTheRightSoftKeyPlaysNoMusic() throws Exception {
        GameMIDlet m = Emu.midlet();
        MenuCanvas menu = Emu.title();
        try {
            // Row 2 opens screen 2; the test expects DOWN then the right soft key to leave with
            // sound switched off.
            Emu.choose(menu, 2);
            Emu.waitFor("the sound screen", () -> (Integer) Emu.get(menu, "screen") == 2);
            Emu.press(Emu.DOWN);
            Emu.press(Emu.SOFT_RIGHT);
            Emu.waitFor("the menu again", () -> (Integer) Emu.get(menu, "screen") == 0);
            assertFalse(m.soundOn);
            // Emu.play starts a game scene, and with sound off its music field must stay null.
            assertNull(Emu.get(Emu.play(), "music"));
        } finally {
            // Restores the default so later tests run with sound on.
            m.soundOn = true;
        }
    }

    @Test
    public void storyScrollsToItsEndAndBackAndTheRightSoftKeyReturns() throws Exception {
        MenuCanvas menu = Emu.title();
        Emu.choose(menu, 3);
        Emu.waitFor("the story", () -> (Integer) Emu.get(menu, "screen") == 3);
        // From 30 the end is 12 steps away, so 15 presses overshoot by three and check that
        // scrolling stops there.
        for (int i = 0; i < 15; i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.UP);
        // 18 lines of 20 px from 30 stop at -210, where the text ends at 150; one step up is -190
        Emu.waitFor("the end of the story", () -> (Integer) Emu.get(menu, "scrollY") == -190);
        // From -190 only 11 steps reach 30, so 13 presses check that scrolling also stops at the
        // top.
        for (int i = 0; i < 13; i++) {
            Emu.press(Emu.UP);
        }
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor("the menu again", () -> (Integer) Emu.get(menu, "screen") == 0);
        assertEquals(30, Emu.get(menu, "scrollY"));
    }

    @Test
    public void aboutScreenReturnsOnTheLeftSoftKey() throws Exception {
        MenuCanvas menu = Emu.title();
        // Row 5 leaves on the left soft key, unlike the story, which leaves on the right one.
        Emu.choose(menu, 5);
        Emu.waitFor("the about screen", () -> (Integer) Emu.get(menu, "screen") == 5);
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("the menu again", () -> (Integer) Emu.get(menu, "screen") == 0);
    }

    @Test
    public void exitFromTheTitleMenuEndsTheMidlet() throws Exception {
        GameMIDlet m = Emu.midlet();
        Emu.choose(Emu.title(), 6);
        // The MIDlet has ended once the bridge no longer reports m as current.
        Emu.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != m);
    }

    @Test
    public void newGameAsksForRegistrationAndStartsOnlyOncePaid() throws Exception {
        GameMIDlet m = Emu.midlet();
        // With no saved record there is no registration, so row 0 must ask to buy first.
        Emu.dropRecords();
        Emu.title();
        Emu.press(Emu.FIRE); // row 0: new game
        Emu.waitFor("the buy form", () -> Emu.current() instanceof Form);
        Form form = (Form) Emu.current();
        // Fires AuthScreen's back command on the form as a user would; the test expects the title
        // menu, not a purchase.
        Emu.display().commandAction((Command) Emu.get(m.authScreen, "backCommand"), form);
        Emu.waitFor("the title menu", () -> Emu.current() instanceof MenuCanvas);

        Emu.title();
        Emu.press(Emu.FIRE);
        Emu.waitFor("the buy form", () -> Emu.current() instanceof Form);
        Emu.buy(m); // the stand-in answers unpaid
        Emu.waitFor("the refusal", () -> Emu.current() instanceof Alert);
        // A refused purchase must save no record and must not create gameCanvas.
        assertFalse(GameUtils.loadData(null));
        assertNull(Emu.get(m, "gameCanvas"));

        // Reset in finally so every other test still sees unpaid purchases.
        SmsBilling.setPaidForTest(true);
        try {
            Emu.buy(m);
        } finally {
            SmsBilling.setPaidForTest(false);
        }
        Emu.waitFor("the game", () -> Emu.current() instanceof GameScene);
        // A paid purchase writes the record that loadData now finds.
        assertTrue(GameUtils.loadData(null));
        GameScene first = (GameScene) Emu.current();

        // With the record saved, row 0 starts a new GameScene straight away, with no form, and
        // authScreen has been dropped.
        Emu.title();
        Emu.press(Emu.FIRE);
        Emu.waitFor("the game again", () -> Emu.current() instanceof GameScene);
        assertNotSame(first, Emu.current());
        assertNull(m.authScreen);
    }
}
