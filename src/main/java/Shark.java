/*
 * Shark sprite that drifts left and wraps to the right on a random row. minX and maxX are public
 * fields, so each shark's wrap points can be changed.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Shark extends Sprite {
	public int minX = -90; //左水平线边界
	public int maxX = 350; // 恢复到游戏界面右侧X坐标
    //初始化Sprite式样,并设置碰撞区域
	public Shark(Image img, int width, int height) {
		super(img, width, height);
		// Collision covers the left half and leaves out the bottom 10 px: a 40x30 frame gives
		// 20x20.
		defineCollisionRectangle(0, 0, width / 2, height - 10);
	}

	public void update() { //背景向左运动
		// Moves 1 px per call; once x reaches minX it jumps to maxX.
		if (getX() > minX) { //如果没有超出左侧边界值,向左位移
			nextFrame();
			move(-1, 0);
		} else {
			setPosition(maxX, GameUtils.randomInRange(60, 160)); //否则移到右侧,垂直方向y取随机值
		}
	}
}
