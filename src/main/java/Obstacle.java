/*
 * Fish sprite that swims sideways between bounds drawn at random for each fish. At a bound it
 * keeps its X, jumps to a random row, swaps to the frame sequence for the new heading and
 * reverses. Its size comes from frame height and decides which fish is hidden in handleCollision.
 * The loser is only made invisible, not removed.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Obstacle extends Sprite {
    public byte size; // 鱼类等级
    public int direction; // 鱼类运行方向

    public byte speed; // 鱼类运行速度.
    public boolean flipped; // 运行方向标识
    private int[][] frameSequences; // 鱼类运行帧的排序方式
    private boolean atEdge = false; // 是否超出移动边界
    private int minX; // 鱼类移动的左边界
    private int maxX; // 鱼类移动的右边界

    /**
     * Size comes from frame height alone: height 40 gives 3, 20 gives 2, and 10 gives 1.
     */
    public Obstacle(Image img, int width, int height) {
        super(img, width, height);

        if (height >= 30) {
            size = 3;
        }
        if (height >= 16 && height < 30) {
            size = 2;
        }
        if (height < 16) {
            size = 1;
        }

        direction = 1;
        // Turning bounds are drawn once per fish and kept for its lifetime.
        minX = GameUtils.randomInRange(-80, -150);
        maxX = GameUtils.randomInRange(200, 250);

    }

    public void setFrameSequences(int[][] frameseq) {
        frameSequences = frameseq;
    }

    public void update() {
        nextFrame(); // 帧移动

        // direction starts at 1, so the fish moves one pixel per update and only its sign is
        // flipped.
        move(direction, 0); // 位移
        // Only the bound ahead is checked, so a fish placed beyond the opposite bound keeps
        // swimming toward it without turning.
        if (direction > 0) {
            if (getX() > maxX) {
                atEdge = true;
            } else {
                atEdge = false;
            }
        } else {
            if (getX() < minX) {
                atEdge = true;
            } else {
                atEdge = false;
            }
        }

        // At a bound the X is kept, a new random Y is chosen and direction reverses, so the fish
        // comes back on another row.
        if (atEdge) {
            // The sequence set here is for the heading after the reversal below. Size 1 and larger
            // fish use different frame indices for the same heading: turning left gives 3-5 for
            // size 1 and 0-2 for the rest, and turning right gives 0-2 and 5-7.
            if (direction > 0) {
                // sprite 从left到right , flip it 左右翻转
                if (size == 1)
                    setFrameSequence(new int[] { 3, 4, 5 });
                else
                    setFrameSequence(new int[] { 0, 1, 2 });
                setPosition(getX(), GameUtils.randomInRange(50, 180));

            } else {
                // sprite 从 right到left, 左右不用翻转
                if (size == 1)
                    setFrameSequence(new int[] { 0, 1, 2 });
                else
                    setFrameSequence(new int[] { 5, 6, 7 });
                setPosition(getX(), GameUtils.randomInRange(50, 180));
            }
            // The fish reverses after it has moved, so the next update steps it back inside. With
            // maxX 210, a fish at 211 turns and then moves to 210 heading left, and only minX is
            // checked from then on.
            direction = -direction;
        }
    }

    public void handleCollision(Obstacle other) {
        // With pixel-level checking off, only the collision rectangles are compared.
        if (super.collidesWith(other, false)) {
            // Equal sizes hide this fish, so the result depends on which fish calls. MIDP
            // collidesWith returns false when either sprite is hidden, so a fish already eaten
            // triggers nothing.
            if (this.size > other.size) {// 如果和别的鱼类相碰,等级高的一方吃掉对方,等级相同或较低时自己被吃掉
                other.setVisible(false);
            } else {
                this.setVisible(false);
            }
        }
    }
}
