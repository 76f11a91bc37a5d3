/*
 * Player fish sprite whose counters are public fields that other classes change directly, as
 * Spawner does with lives, score, animating and action. A new player starts with 3 lives, score 2
 * and speed 2.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class PlayerSprite extends Sprite {

    public int lives;
    public int score;
    public int size;
    public int speed;
    public boolean animating = false;
    public int action;
    public int direction;

    public PlayerSprite(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
        // Frame height sets the size: 30 or more gives 3, 17 to 29 gives 2, and 16 or less gives
        // 1.
        if (frameHeight >= 30) {
            this.size = 3;
        }
        else if (frameHeight < 30 && frameHeight > 16) {
            this.size = 2;
        }
        else {
            this.size = 1;
        }

        this.lives = 3;
        this.score = 2;
        this.speed = 2;
        animating = false;
        this.action = 0;
    }
}
