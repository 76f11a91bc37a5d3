/*
 * Checks the game's rules one class at a time, outside the running game loop. Each test first
 * makes sure the MIDlet is running through Emu.midlet. It then builds sprites from blank images
 * whose widths are the frame width times the frame count, and calls update by hand. Private fields
 * are read through Emu.get, so each assertion sees the exact step at which a position, direction,
 * state or score changes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RulesTest {

    @Test
    public void randomInRangeKeepsBothEndsInEitherOrder() {
        boolean low = false, high = false;
        for (int i = 0; i < 2000; i++) {
            // The bounds are passed high first; in 2000 draws, missing either end of a three-value
            // range is practically impossible.
            int n = GameUtils.randomInRange(3, 1);
            assertTrue(n >= 1 && n <= 3);
            low |= n == 1;
            high |= n == 3;
        }
        assertTrue(low && high);
        // Equal bounds must give that single value, negative ones included.
        assertEquals(-4, GameUtils.randomInRange(-4, -4));
    }

    @Test
    public void savedDataKeepsOneRecordAndAnUnreadableOneIsNoRegistration() throws Exception {
        GameMIDlet m = Emu.midlet();
        Emu.dropRecords();
        // With no records, loadData reports false.
        assertFalse(GameUtils.loadData(new int[1]));
        GameUtils.saveData(null); // an empty record
        // An empty record must count as no registration rather than fail.
        assertFalse(new AuthScreen(m).isRegistered());
        GameUtils.saveData(new int[] {7, 8});
        // The second save replaces the first, so store "data" keeps one record holding the latest
        // values.
        GameUtils.saveData(new int[] {9, 10});
        int[] data = new int[2];
        assertTrue(GameUtils.loadData(data));
        assertArrayEquals(new int[] {9, 10}, data);
        RecordStore store = RecordStore.openRecordStore("data", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void fishTurnsOnlyAtItsBounds() throws Exception {
        Emu.midlet();
        // A 130 px wide image cut into 13 px frames gives 10 frames.
        Obstacle fish = new Obstacle(Image.createImage(130, 10), 13, 10);
        int maxX = (Integer) Emu.get(fish, "maxX");
        int minX = (Integer) Emu.get(fish, "minX");
        // One pixel before maxX the fish still moves right; it turns only on the update after it
        // passes maxX, ending at maxX + 1.
        fish.setPosition(maxX - 1, 100);
        fish.update();
        assertEquals(1, fish.direction);
        fish.update();
        assertEquals(-1, fish.direction);
        assertEquals(maxX + 1, fish.getX());
        // The same check at the left bound, turning from -1 to 1.
        fish.setPosition(minX + 1, 100);
        fish.update();
        assertEquals(-1, fish.direction);
        fish.update();
        assertEquals(1, fish.direction);
    }

    @Test
    public void swarmStartsItsNextWaveOnlyWhenAllAreGone() throws Exception {
        Emu.midlet();
        // Two fish; the test treats each entities row as a live flag at 0 with x and y at 1 and 2.
        Spawner swarm = new Spawner(Image.createImage(130, 10), 13, 10, 2);
        swarm.init();
        int[][] fish = (int[][]) Emu.get(swarm, "entities");
        fish[0][1] = 50;
        fish[0][2] = 50;
        fish[1][1] = 150;
        fish[1][2] = 150;
        Sprite shark = new Sprite(Image.createImage(20, 20));
        shark.setPosition(50, 50);
        // The shark overlaps only the first fish, clearing its flag; the other stays 1, so no new
        // wave starts.
        swarm.checkShark(shark);
        swarm.update();
        assertEquals(0, fish[0][0]);
        assertEquals(1, fish[1][0]);
        shark.setPosition(150, 150);
        // Once the second fish is eaten too, update sets both flags back to 1, starting the next
        // wave.
        swarm.checkShark(shark);
        swarm.update();
        assertEquals(1, fish[0][0]);
        assertEquals(1, fish[1][0]);
    }

    @Test
    public void pearlPlaysSwimAndTurnOnceAndLeavesIdleAndPauseOnlyOneWay() throws Exception {
        Emu.midlet();
        // A 148 px image of 37 px frames gives 4 frames.
        Pearl pearl = new Pearl(Image.createImage(148, 46), 37, 46);
        int[][] afterPlaying = {{2, 3}, {1, 0}}; // swim then pause, turn then idle
        for (int[] states : afterPlaying) {
            pearl.setState(states[0]);
            // Swim and turn hold for seven updates and change on the eighth.
            for (int i = 0; i < 7; i++) {
                pearl.update();
                assertEquals(states[0], pearl.state);
            }
            pearl.update();
            assertEquals(states[1], pearl.state);
        }
        int[][] leaving = {{0, 2}, {3, 1}, {4, 3}}; // idle to swim, pause to turn, attack to pause
        for (int[] states : leaving) {
            pearl.setState(states[0]);
            // Idle, pause and attack each leave after some number of updates; the loop is capped
            // at 100000 updates, and each state must lead to exactly one state.
            for (int i = 0; i < 100000 && pearl.state == states[0]; i++) {
                pearl.update();
            }
            assertEquals(states[1], pearl.state);
        }
    }

    @Test
    public void sharkWrapsBackToTheRight() throws Exception {
        Emu.midlet();
        Shark shark = new Shark(Image.createImage(88, 57), 88, 57);
        // One pixel right of minX: the first update reaches minX, the second wraps to maxX with a
        // new y from 60 to 160.
        shark.setPosition(shark.minX + 1, 100);
        shark.update();
        assertEquals(shark.minX, shark.getX());
        shark.update();
        assertEquals(shark.maxX, shark.getX());
        assertTrue(shark.getY() >= 60 && shark.getY() <= 160);
    }

    @Test
    public void scoreFloorsAndPenaltiesKeepTheirTiers() throws Exception {
        // Emu.halted gives a scene whose loop is not running, so updateGame and resetPlayer can be
        // stepped by hand.
        GameScene scene = Emu.halted();
        PlayerSprite player = (PlayerSprite) Emu.get(scene, "player");
        player.score = 15;
        // A score of 15 drops to 0 while 50 only drops to 44, so the loss depends on the score's
        // tier.
        Emu.call(scene, "resetPlayer");
        assertEquals(0, player.score);
        player.score = 50;
        Emu.call(scene, "resetPlayer");
        assertEquals(44, player.score);

        Emu.isolate(scene);
        player.animating = false;
        player.setVisible(true);
        player.setPosition(60, 100);
        player.size = 2;
        player.score = 20;
        Emu.call(scene, "updateGame");
        assertEquals(22, player.score); // a grown player never falls below its tier

        player.size = 1;
        player.score = 2;
        Sprite turtle = (Sprite) Emu.get(scene, "turtle");
        turtle.setPosition(60, 100);
        Emu.call(scene, "updateGame");
        assertEquals(2, player.score); // the turtle takes nothing at 2
        // Moves the turtle far off so it takes no part in the pearl checks.
        turtle.setPosition(-1000, 0);

        Pearl pearl = (Pearl) Emu.get(scene, "pearl");
        player.animating = false;
        player.setVisible(true);
        int lives = player.lives = 3;
        pearl.setState(4); // already collected: pays nothing twice
        pearl.setPosition(60, 90);
        Emu.call(scene, "updateGame");
        assertEquals(2, player.score);
        // Pearl state 1 pays 5 points, from 2 to 7, and with 3 lives the player gains no life.
        pearl.setState(1);
        Emu.call(scene, "updateGame");
        assertEquals(7, player.score);
        assertEquals(lives, player.lives); // no life from 3 up
    }
}
