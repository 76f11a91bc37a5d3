import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ActorSprite extends Sprite {

    public int lives;
    public int hits;
    public int level;
    public int speed;
    public boolean hit = false;
    public int animState;
    public int kind;

    public ActorSprite(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
        // Frame height sets the level: 30 or more gives 3, 17 to 29 gives 2, and 16 or less gives
        // 1.
        if (frameHeight >= 30) {
            this.level = 3;
        }
        else if (frameHeight < 30 && frameHeight > 16) {
            this.level = 2;
        }
        else {
            this.level = 1;
        }

        this.lives = 3;
        this.hits = 2;
        this.speed = 2;
        hit = false;
        this.animState = 0;
    }
}
