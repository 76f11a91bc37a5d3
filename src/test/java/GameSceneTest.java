/*
 * End-to-end tests of the game scene run inside the emulator. They move, feed and hurt the player,
 * grow it through levels to the end, pause, open the in-game menu and exit. They also read painted
 * pixels to check the HUD and pictures. Most tests halt the game thread and call updateGame
 * directly as one tick, so each result follows from the positions they set. The rest press keys
 * and wait on the live thread. The score, lives, sizes and heights asserted record the game's
 * rules with its shipped images.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameSceneTest {

    private static PlayerSprite player(GameScene scene) throws Exception {
        return (PlayerSprite) Emu.get(scene, "player");
    }

    private static Sprite sprite(GameScene scene, String name) throws Exception {
        return (Sprite) Emu.get(scene, name);
    }

    /** One tick of play, as the game thread runs it. */
    private static void step(GameScene scene) throws Exception {
        // The private method is found by name at run time, so renaming updateGame breaks every
        // stepping test only when it runs.
        Emu.call(scene, "updateGame");
    }

    @Test
    public void arrowKeysMoveThePlayerWithinItsBounds() throws Exception {
        GameScene scene = Emu.play(); // the loading screen gave way to play
        PlayerSprite player = player(scene);
        int x = player.getX();
        // RIGHT stays held, with no release, until the live thread has moved the player.
        Emu.display().keyPressed(Emu.RIGHT);
        Emu.waitFor("the player to move right", () -> player.getX() > x);
        Emu.display().keyReleased(Emu.RIGHT);

        scene.stopGame();
        ((Thread) Emu.get(scene, "gameThread")).join();
        scene.getKeyStates(); // clears the latched right key
        // Each bound is checked from 2 px inside it with two calls: one step reaches the bound,
        // and the second must not pass it, giving 42 to 40 at the top and 198 to 200 at the
        // bottom.
        Emu.set(scene, "playerY", 42);
        Emu.display().keyPressed(Emu.UP);
        Emu.call(scene, "handleKeys");
        Emu.call(scene, "handleKeys");
        Emu.display().keyReleased(Emu.UP);
        scene.getKeyStates(); // clears the latched up key
        assertEquals(40, player.getY());
        Emu.set(scene, "playerY", 198);
        Emu.display().keyPressed(Emu.DOWN);
        Emu.call(scene, "handleKeys");
        Emu.call(scene, "handleKeys");
        Emu.display().keyReleased(Emu.DOWN);
        assertEquals(200, player.getY());
    }

    @Test
    public void smallerFishIsEatenAndBiggerFishCostsALife() throws Exception {
        GameScene scene = Emu.halted();
        PlayerSprite player = player(scene);
        Obstacle[] fish = (Obstacle[]) Emu.get(scene, "obstacles");
        // A small fish the player's size adds 2 points, 10 to 12, and starts the eat animation.
        // Score 10 stays below the 22 that makes the player grow.
        player.score = 10;
        fish[0].setPosition(player.getX(), player.getY()); // small fish, the player's size
        step(scene);
        assertEquals(12, player.score);
        assertTrue(player.animating);
        assertEquals(1, player.action);
        assertTrue(player.getFrameSequenceLength() > 3); // the eat frames
        // Whether the fish was hidden or moved, it must no longer touch the player.
        assertFalse(fish[0].collidesWith(player, false));

        Emu.isolate(scene);
        int lives = player.lives;
        player.action = 0;
        // A bigger fish takes 8 points, 30 to 22, and one life, and hides the player.
        player.score = 30;
        fish[2].setPosition(player.getX(), player.getY()); // big fish
        step(scene);
        assertEquals(22, player.score);
        assertEquals(lives - 1, player.lives);
        assertFalse(player.isVisible());
        // The big fish is parked first so it cannot bite again while the loop runs out the
        // animation. The cap of 1000 steps only stops a hang.
        fish[2].setPosition(-1000, 0);
        for (int i = 0; i < 1000 && player.animating; i++) {
            step(scene);
        }
        assertTrue(player.isVisible());
        // When the animation ends, the player is shown again at y 102, written as 204 / 2.
        assertEquals(204 / 2, player.getY());
    }

    @Test
    public void swarmFishEatenAddsToTheSameScore() throws Exception {
        GameScene scene = Emu.halted();
        PlayerSprite player = player(scene);
        // Rows are edited in place through the entities array. Row 0, put on the player, is eaten
        // on the next step for one point.
        int[][] swarm = (int[][]) Emu.get(Emu.get(scene, "spawner"), "entities");
        int score = player.score;
        swarm[0][1] = player.getX();
        swarm[0][2] = player.getY();
        step(scene);
        assertEquals(0, swarm[0][0]);
        assertEquals(score + 1, player.score);
        assertEquals(1, player.action);

        // Height 24 falls between 16 and 30, which gives tier 3, above the player's size here, so
        // this swarm bites instead of being eaten.
        Spawner bigger = new Spawner((Image) Emu.get(scene, "mediumFishImage"), 24, 24, 5); // tier 3
        bigger.init(); // every fish off screen
        Emu.set(scene, "spawner", bigger);
        int lives = player.lives;
        step(scene);
        assertEquals(lives, player.lives); // no bite without a touch
        assertTrue(player.isVisible());
        swarm = (int[][]) Emu.get(bigger, "entities");
        swarm[0][1] = player.getX();
        swarm[0][2] = player.getY();
        step(scene);
        assertEquals(lives - 1, player.lives);
        assertFalse(player.isVisible());
    }

    @Test
    public void turtleSharkAndPearl() throws Exception {
        GameScene scene = Emu.halted();
        PlayerSprite player = player(scene);
        Pearl pearl = (Pearl) sprite(scene, "pearl");
        int[][] pearlFrames = (int[][]) Emu.get(pearl, "stateFrames");
        assertEquals(pearlFrames[pearl.state].length, pearl.getFrameSequenceLength()); // idle too plays its own frames
        Sprite turtle = sprite(scene, "turtle");
        player.score = 10;
        // The turtle takes 2 points, 10 to 8, and shows the explosion. The explosion is hidden
        // again once the player's animation is over.
        turtle.setPosition(player.getX(), player.getY());
        step(scene);
        turtle.setPosition(-1000, 0);
        assertEquals(8, player.score);
        assertTrue(sprite(scene, "explosion").isVisible());
        for (int i = 0; i < 100 && player.animating; i++) {
            step(scene);
        }
        assertFalse(sprite(scene, "explosion").isVisible());
        assertTrue(player.isVisible());

        int lives = player.lives;
        // The shark costs a life on contact. isolate then parks it so it cannot bite again.
        sprite(scene, "shark").setPosition(player.getX(), player.getY());
        step(scene);
        assertEquals(lives - 1, player.lives);
        Emu.isolate(scene);

        player.setVisible(true);
        player.setPosition(60, 100);
        player.lives = 2;
        player.score = 10;
        pearl.setState(1);
        // The pearl's collision box starts 10 px below its top, at y 100, the player's own y, so
        // the two touch.
        pearl.setPosition(60, 90);
        // Touching the pearl in turn, state 1, gives a life, 2 to 3, and 5 points, 10 to 15, and
        // puts the pearl into attack, state 4.
        step(scene);
        assertEquals(3, player.lives);
        assertEquals(15, player.score);
        assertEquals(4, pearl.state);
        pearl.setState(2);
        // Touching it in swim, state 2, costs a life instead, 3 to 2.
        step(scene);
        assertEquals(2, player.lives);
    }

    @Test
    public void playerGrowsAndClearsEachLevelThenTheTitleMenuComes() throws Exception {
        GameMIDlet m = Emu.midlet();
        GameScene scene = Emu.halted();
        PlayerSprite player = player(scene);
        // Score 22 grows the player to size 2 with 24 px frames, and 44 grows it to size 3 with 32
        // px frames.
        player.score = 22;
        step(scene);
        assertEquals(2, player.size);
        assertEquals(24, player.getHeight());
        player.score = 44;
        step(scene);
        assertEquals(3, player.size);
        assertEquals(32, player.getHeight());
        for (int level = 2; level <= 3; level++) {
            // Score 66 clears a level: after a tick and updateState, the scene is loading the next
            // level with the player back at size 1.
            player(scene).score = 66;
            step(scene);
            Emu.call(scene, "updateState");
            assertEquals((byte) level, Emu.get(scene, "level"));
            assertEquals((byte) 2, Emu.get(scene, "state")); // loading
            assertEquals(1, player(scene).size);
            Emu.isolate(scene);
            Emu.set(scene, "bulletY", 220);
            // One frame is rendered while loading and then one in play, so the pixel read checks
            // the frame that follows the loading bar.
            Emu.call(scene, "renderFrame", Emu.get(scene, "graphics"));
            Emu.set(scene, "state", (byte) 1);
            Emu.call(scene, "renderFrame", Emu.get(scene, "graphics"));
            // the first frame of play is whole, not cut to the loading bar
            assertEquals(Emu.colour("/level" + level + "/beijing.png"), Emu.pixel(2, 60));
        }
        player(scene).score = 66;
        // crashes is cleared just before the live run, so only exceptions from finishing the last
        // level count.
        Emu.crashes.clear();
        // The fourth 66 is on the final level and is played on the real thread. It must return to
        // the title menu and end the thread.
        scene.startGame();
        Emu.waitFor("the title menu", () -> Emu.current() instanceof MenuCanvas);
        ((Thread) Emu.get(scene, "gameThread")).join();
        assertEquals(GameMIDlet.STATE_MENU, m.state);
        assertTrue(Emu.crashes.toString(), Emu.crashes.isEmpty());
    }

    @Test
    public void noLivesShowsTheFailurePictureThenTheTitleMenu() throws Exception {
        GameMIDlet m = Emu.midlet();
        GameScene scene = Emu.halted();
        // With no lives left, one tick brings up the failure picture. Its colour is read at (88,
        // 102), and updateState then returns to the title menu without a game canvas.
        player(scene).lives = 0;
        step(scene);
        Emu.call(scene, "renderFrame", Emu.get(scene, "graphics"));
        assertEquals(Emu.colour("/shibai.png"), Emu.pixel(88, 102));
        Emu.call(scene, "updateState");
        Emu.waitFor("the title menu", () -> Emu.current() instanceof MenuCanvas);
        assertEquals(GameMIDlet.STATE_MENU, m.state);
        assertNull(Emu.get(m, "gameCanvas"));
    }

    @Test
    public void softKeysPauseAndOpenTheInGameMenu() throws Exception {
        GameMIDlet m = Emu.midlet();
        GameScene scene = Emu.play();
        // The right soft key toggles pause: state 3, then 1 again.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor("pause", () -> (Byte) Emu.get(scene, "state") == 3);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.waitFor("play again", () -> (Byte) Emu.get(scene, "state") == 1);

        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("the in-game menu", () -> Emu.current() instanceof MenuCanvas);
        assertEquals(GameMIDlet.STATE_GAME, m.state);
        // In the in-game menu, row 0 continues the same scene with a live thread, row 1 opens
        // help, and row 3 exits.
        Emu.choose((MenuCanvas) Emu.current(), 0); // continue
        Emu.waitFor("the same game", () -> Emu.current() == scene && ((Thread) Emu.get(scene, "gameThread")).isAlive());

        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("the in-game menu", () -> Emu.current() instanceof MenuCanvas);
        MenuCanvas menu = (MenuCanvas) Emu.current();
        Emu.choose(menu, 1); // help
        Emu.waitFor("the story", () -> (Integer) Emu.get(menu, "screen") == 3);
        // From the story, right soft, DOWN and FIRE lead back to the title menu. The same
        // MenuCanvas object is reused and gameCanvas is dropped.
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE); // back to the title menu
        Emu.waitFor("the title menu", () -> m.state == GameMIDlet.STATE_MENU);
        assertEquals(menu, Emu.current());
        assertNull(Emu.get(m, "gameCanvas"));

        // A new game is started because the previous one was discarded on the way back to the
        // title menu.
        Emu.play();
        Emu.press(Emu.SOFT_LEFT);
        Emu.waitFor("the in-game menu", () -> Emu.current() instanceof MenuCanvas);
        Emu.choose((MenuCanvas) Emu.current(), 3); // exit
        // After exit the bridge no longer holds m, so the next Emu.midlet() boots a new MIDlet.
        Emu.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != m);
    }

    @Test
    public void platformPauseStopsTheGameAndStartResumesIt() throws Exception {
        GameMIDlet m = Emu.midlet();
        GameScene scene = Emu.play();
        MIDletAccess access = MIDletBridge.getMIDletAccess(m);
        // pauseApp must end the game thread, which the join waits for. startApp must then start a
        // new live thread with running true.
        access.pauseApp();
        ((Thread) Emu.get(scene, "gameThread")).join();
        access.startApp();
        assertTrue(((Thread) Emu.get(scene, "gameThread")).isAlive());
        assertTrue((Boolean) Emu.get(scene, "running"));
    }

    @Test
    public void hudShowsLivesAndTheScoreBarInItsClips() throws Exception {
        GameScene scene = Emu.halted();
        PlayerSprite player = player(scene);
        player.setPosition(100, 150);
        player.lives = 2;
        player.score = 30;
        step(scene);
        Emu.call(scene, "renderFrame", Emu.get(scene, "graphics"));
        // The score bar starts at x 6 and is as wide as the score. With 30 points, x 35 is yellow
        // and x 37 is not.
        assertEquals(0xffff00, Emu.pixel(6 + 29, 28)); // bar of 30 px
        assertNotEquals(0xffff00, Emu.pixel(6 + 31, 28));
        // With 2 lives, x 45 and x 47 read different images, which marks where the lives part of
        // the HUD changes.
        assertEquals(Emu.colour("/level1/j2.png"), Emu.pixel(45, 15)); // 22 to 43: two thirds
        assertEquals(Emu.colour("/level1/j4.png"), Emu.pixel(47, 15));
        assertEquals(Emu.colour("/j1.png"), Emu.pixel(155, 15));
        assertEquals(Emu.colour("/jiemian.png"), Emu.pixel(145, 15));
    }
}
