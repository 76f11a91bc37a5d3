/*
 * Shows a startup splash, first a centered logo and then a welcome image, before handing over to
 * the menu. A Timer task increments elapsed and requests a repaint. paint picks the image from
 * elapsed, copies an off-screen buffer to the screen, and once elapsed reaches 6 it stops the
 * timer and calls goToMenu; any key press goes there directly. goToMenu releases the images and
 * the buffer, sets the midlet state to STATE_MENU and asks the midlet to show the menu.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {

	private GameMIDlet midlet;
	private Image logoImage;
	private Image welcomeImage;
	private int frameCount;
	private int startTick;
	private int elapsed;
	private Timer timer;

	private Image buffer;
	private Graphics bufferGraphics;
	private int width;
	private int height;

	private static class RepaintTask extends TimerTask {
		private final SplashCanvas canvas;

		public void run() {
			// Runs on the Timer thread; it only counts and requests a repaint, leaving all drawing
			// to paint.
			++canvas.elapsed;
			canvas.repaint();
		}

		private RepaintTask(SplashCanvas canvas) {
			this.canvas = canvas;
		}
	}

	public SplashCanvas(GameMIDlet midlet) {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();

		if (height < 208) { // 如果屏幕高度小于208,对其作处理.
			height = 208;
		}
		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();
		frameCount = 0;
		startTick = 0;
		elapsed = 0;
		this.midlet = midlet;

		// load logo
		try {
			logoImage = Image.createImage("/xiangtone.png");
			welcomeImage = Image.createImage("/wel.png");
		} catch (Exception e) {
		}
		// 计时
		timer = new Timer();
		// The first tick comes after 1 s and then one every 500 ms: elapsed reaches 3 at 2 s,
		// switching to the welcome image, and 6 at 3.5 s, ending the splash.
		timer.schedule(new RepaintTask(this), 1000, 500);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void paint(Graphics g) {
		if (bufferGraphics == null) { // released by goToMenu
			return;
		}
		bufferGraphics.setClip(0, 0, width, height);
		bufferGraphics.setColor(0xffffff);
		bufferGraphics.fillRect(0, 0, width, height);

		// 最初显示公司logo,屏幕居中显示.
		if (elapsed < 3) {
			bufferGraphics.drawImage(logoImage,
					(width - logoImage.getWidth()) / 2,
					(height - logoImage.getHeight()) / 2, Graphics.LEFT
							| Graphics.TOP);
			// 随后显示游戏欢迎场景;
		} else if (elapsed < 6) {
			bufferGraphics.drawImage(welcomeImage, 0, 0, Graphics.LEFT
					| Graphics.TOP);
		}

		if (bufferGraphics != null) {
			g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		if (elapsed >= 6) { // 计时结束后,显示游戏主菜单. 同时释放内存给游戏
			stopTimer();
			goToMenu();
		}
	}

	protected void keyPressed(int keyCode) {
		// The timer is stopped first so no further ticks request repaints once the buffer is gone.
		stopTimer();
		goToMenu();

	}

	private void goToMenu() {
		if (logoImage != null) {
			logoImage = null;
		}
		if (welcomeImage != null) {
			welcomeImage = null;
		}

		if (buffer != null) {
			buffer = null;
		}
		if (bufferGraphics != null) {
			bufferGraphics = null;
		}
		System.gc();
		midlet.state = GameMIDlet.STATE_MENU; // 设置游戏状态为菜单;
		midlet.showMenu();
	}
}
