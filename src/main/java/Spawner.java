/*
 * Runs a swarm of same-kind fish as plain rows and paints them all with one shared Obstacle. init
 * picks a heading and its frames, then scatters every row off screen on the side it comes from.
 * update moves the alive rows and reverses the whole swarm at an edge, or after the first kill
 * that follows an edge turn. checkShark and checkPlayer remove rows and count them down, and when
 * none is left update starts a new wave. Every paint or collision test overwrites the shared
 * sprite's position, so its position means nothing between calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One shared sprite is used for every entity; it is moved to an entity's position before each
 * paint or collision test.
 */
public class Spawner {

    /**
     * Spawner never calls this sprite's update, so Obstacle's own movement, bounds and size play
     * no part here.
     */
    private Obstacle sprite;
    // each entry: [alive flag, x, y]
    private int[][] entities;
    /**
     * Must equal the number of rows whose flag is 1 for a wave to end: each removal in the check
     * methods subtracts exactly one.
     */
    private byte aliveCount;
    public int direction;
    /**
     * Added to every alive x on each update. Its sign is the heading, and only a turn or init
     * changes it.
     */
    public int velocity;
    public static final byte KIND_NONE = 0;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    private int width;
    private int height;
    public byte tier;
    /**
     * firstPass starts true, so the very first kill of a wave also reverses the swarm. After that,
     * only an edge turn re-arms it.
     */
    private boolean turning = false;
    private boolean firstPass = true;

    public Spawner(Image image, int width, int height, int count) {
        this.sprite = new Obstacle(image, width, height);
        this.width = width;
        this.height = height;
        // Any height above 16 gives tier 3, and only 16 or less gives 1. checkPlayer compares tier
        // with PlayerSprite.size.
        if (height >= 30) {
            this.tier = 3;
        }else if(height > 16 && height < 30) {
            this.tier = 3;
        } else{
            this.tier = 1;
        }
        
        this.sprite.defineReferencePixel(width / 2, height / 2);
        // The centred reference pixel does not affect setPosition, which still places the top-left
        // corner. aliveCount is a byte, so count must stay at or below 127.
        this.aliveCount = (byte) count;
        // A count of 0 gives no rows and aliveCount 0, so every update calls init again and
        // nothing is ever drawn.
        this.entities = new int[count][3];
        this.velocity = 1;
    }

    public void init() {
        // If the draw is neither 1 nor 2, no case matches: velocity and frames keep their last
        // values, and spawnEntity sets only the alive flags.
        this.direction = GameUtils.randomInRange(1, 2);
        // Direction 1 moves right from beyond the left edge. Direction 2 moves left from beyond
        // the right edge of the 176-wide screen.
        switch (this.direction) {
            case 1:
                if (this.tier == 1) {
                    this.sprite.setFrameSequence(new int[]{0, 1, 2});
                } else if (this.tier == 2) {
                    this.sprite.setFrameSequence(new int[]{5, 6, 7});
                } else if (this.tier == 3) {
                    this.sprite.setFrameSequence(new int[]{5, 6, 7});
                }
                this.velocity = 1;
                break;
            case 2:
                if (this.tier == 1) {
                    this.sprite.setFrameSequence(new int[]{3, 4, 5});
                } else if (this.tier == 2) {
                    this.sprite.setFrameSequence(new int[]{0, 1, 2});
                } else if (this.tier == 3) {
                    this.sprite.setFrameSequence(new int[]{0, 1, 2});
                }
                this.velocity = -1;
                break;
        }
        // Every row is revived and repositioned, including rows still alive, so init resets the
        // whole swarm.
        for (int i = 0; i < this.entities.length; i++) {
            this.spawnEntity(i);
        }
    }

    private void spawnEntity(int index) {
        this.entities[index][0] = 1;
        switch (this.direction) {
            case 1:
                // Right-moving rows start 80 to 200 px left of the screen, so at velocity 1 they
                // take at least 80 updates before x reaches 0 and paintEntity draws them.
                this.entities[index][1] = GameUtils.randomInRange(-200, -80);
                this.entities[index][2] = GameUtils.randomInRange(50, 160);
                break;
            case 2:
                // Left-moving rows start at 200 to 250, past the 176 right edge, so one at 200 is
                // first drawn after 24 updates.
                this.entities[index][1] = GameUtils.randomInRange(200, 250);
                this.entities[index][2] = GameUtils.randomInRange(50, 160);
                break;
        }
    }

    public void update() {
        // A new wave starts only after the last entity is gone, and nothing moves on that frame.
        // init does not reset aliveCount, so it is reset here.
        if (this.aliveCount <= 0) {
            this.init();
            this.aliveCount = (byte) this.entities.length;
            return;
        }
        for (int i = 0; i < this.entities.length; i++) {
            if (this.entities[i][0] != 0) {
                // Each row moves before the turn flag is checked, so the row that applies a turn
                // has moved one more pixel the old way. Example: with velocity 1 and row 0 at 221,
                // row 0 sets turning, row 1 moves +1 and then flips velocity, and rows 2 on move
                // -1. If the row that sets turning is the last alive one, the flag carries into
                // the next update.
                this.entities[i][1] += this.velocity;
                    // turning is shared and rechecked for each entity. A turn set by one entity
                    // reverses the whole swarm while the next alive entity is processed. The new
                    // frame sequence matches the one init picks for the new direction.
                    if (this.turning == true) {
                        if (this.velocity > 0){
                            if (this.tier == 1) {
                                this.sprite.setFrameSequence(new int[]{3, 4, 5});
                            } else{
                                this.sprite.setFrameSequence(new int[]{0, 1, 2});
                            }
                           
                        }else{
                            if (this.tier == 1) {
                                this.sprite.setFrameSequence(new int[]{0, 1, 2});
                            } else{
                                this.sprite.setFrameSequence(new int[]{5, 6, 7});
                            }
                            
                        }
                        this.velocity = -this.velocity;
                    }
                    // The swarm turns at x > 220 when moving right and at x < -80 when moving
                    // left. An edge turn re-arms firstPass.
                    if (this.velocity > 0) {
                        if (this.entities[i][1] > 220) {
                            this.turning = true;
                            this.firstPass = true;
                        } else {
                            this.turning = false;
                        }
                    } else {
                        if (this.entities[i][1] < -80) {
                            this.turning = true;
                            this.firstPass = true;
                        } else {
                            this.turning = false;
                        }
                    }
            }
        }
    }

    /**
     * Alive rows are painted in index order, so a later row covers an earlier one where they
     * overlap.
     */
    public void draw(Graphics g, int x, int y) {
        for (int i = 0; i < this.entities.length; i++) {
            if (this.entities[i][0] != 0) {
                this.paintEntity(g, i, x, y);
            }
        }
    }

    private void paintEntity(Graphics g, int index, int x, int y) {
        // An entity whose top-left lies off the 176x208 screen is not drawn at all, even if partly
        // visible. The x, y offset is added only after this check. Because the sprite is shared,
        // nextFrame advances once for each drawn entity.
        if (this.entities[index][1] < 0 || this.entities[index][1] > 176 || this.entities[index][2] < 0 || this.entities[index][2] > 208) {
            return;
        }
        this.sprite.setPosition(this.entities[index][1] + x, this.entities[index][2] + y);
        this.sprite.nextFrame();
        this.sprite.paint(g);
    }

    /**
     * The first kill after an edge turn sets turning, which makes the swarm reverse on the next
     * update.
     */
    public void checkShark(Sprite other) {
        // Several rows can be removed in one call, each taking one from aliveCount. If other is
        // hidden, collidesWith reports no hit, so nothing is removed.
        for (int i = 0; i < this.entities.length; i++) {
            if (this.entities[i][0] != 0) {
                if (this.collides(other, i)) {
                    this.entities[i][0] = 0;
                    if (this.firstPass == true) {
                        this.turning = true;
                        this.firstPass = false;
                    }
                    this.aliveCount--;
                }
            }
        }
    }

    public void checkPlayer(PlayerSprite other) {
        // With a tier above the player's level, an alive entity touching the player costs a life
        // and hides the player, and no entity is removed.
        if (this.tier > other.size) {
            for (int i = 0; i < this.entities.length; i++) {
                // The first hit hides the player, and collidesWith is false for a hidden sprite.
                // So overlapping rows still cost at most one life per call.
                if (this.entities[i][0] != 0 && this.collides(other, i)) {
                    other.lives--;
                    other.setVisible(false);
                }
            }
        
        } else {
            // Otherwise every alive entity touching the player is removed. Each one adds to score
            // and restarts the hit animation chosen by direction.
            for (int i = 0; i < this.entities.length; i++) {
                if (this.entities[i][0] != 0) {
                    if (this.collides(other, i)) {
                        this.entities[i][0] = 0;
                        if (this.firstPass == true) {
                        this.turning = true;
                        this.firstPass = false;
                        }
                        other.animating = true;
                        other.action = 1;
                        // Direction 1 restarts the 14-frame eat sequence on frames 8-9; any other
                        // direction restarts the 11-frame one on frames 3-4.
                        if (other.direction == 1) {
                            other.setFrameSequence(new int[]{8, 9, 9, 9, 9, 9, 8, 9, 9, 9, 9, 9, 8, 9});
                        } else {
                            other.setFrameSequence(new int[]{3, 4, 4, 4, 4, 4, 3, 4, 4, 4, 3});
                        }
                        this.aliveCount--;
                        other.score++;
                    }
                }
            }
        }
    }

    private boolean collides(Sprite other, int index) {
        // Sets the shared sprite to the row's stored position, replacing whatever position the
        // last paint or test left.
        this.sprite.setPosition(this.entities[index][1], this.entities[index][2]);
        // Collision uses swarm coordinates without the paint offset, and pixelLevel false compares
        // only collision rectangles.
        return other.collidesWith(this.sprite, false);
    }
}
