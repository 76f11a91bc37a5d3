/*
 * Runs the game's lifecycle and switches the display between a splash screen, a menu canvas and
 * the game scene. startApp shows the splash on first launch. The splash later sets state to
 * STATE_MENU and calls showMenu, and the menu calls startGame to enter play. The shared state byte
 * tells MenuCanvas whether to act as the main menu or the in-game menu. startGame shows the game
 * scene only after the registration check passes, and otherwise opens the purchase form.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public Display display;
    private MenuCanvas menuCanvas;
    private GameScene gameCanvas;
    private SplashCanvas logoCanvas;
    public boolean soundOn = true; // 声音选项,默认开启.
    public static final byte STATE_INTRO = 1; // 定义游戏状态介绍
    public static final byte STATE_MENU = 2; // 定义游戏状态菜单
    public static final byte STATE_GAME = 3; // 定义游戏状态游戏运行
    /**
     * The splash screen and the in-game menu's return option set this to STATE_MENU, and startGame
     * and startApp set it to STATE_INTRO; MenuCanvas reads it to choose which menu to handle and
     * draw.
     */
    public byte state; // 当前游戏状态
    AuthScreen authScreen; // 和法验证相关的类

    public GameMIDlet() {
        display = Display.getDisplay(this);
    }

    public void startApp() {
        Displayable current = display.getCurrent();
        if (current == null) { // 第一次运行,显示作者LOGO
            logoCanvas = new SplashCanvas(this);
            display.setCurrent(logoCanvas);
        } else if (current == gameCanvas) { // 游戏开始;从主菜单进入游戏状态
            // If the app resumes after pauseApp with the game scene still current, the scene's
            // startGame is called again, pairing with the stopGame in pauseApp.
            state = STATE_INTRO;
            gameCanvas.startGame();
        }

    }

    public void pauseApp() {
        if (display.getCurrent() == gameCanvas) {
            gameCanvas.stopGame();
        }
    }

    public void destroyApp(boolean b) {
    }

    /**
     * 显示游戏主菜单,并释放LOGO画面或从游戏返回时的游戏画面.
     */
    public void showMenu() {
        if (logoCanvas != null) { // 第一次运行,释放LOGO
            logoCanvas = null;
        }

        // The game scene is stopped and dropped only when the caller set STATE_MENU first, as the
        // in-game return option does; on the first run from the splash, gameCanvas was never
        // created.
        if (gameCanvas != null && state == STATE_MENU) { // 如果从游戏中进入主菜单.
            gameCanvas.stopGame(); // 设置游戏暂停
            gameCanvas = null;
        }

        if (menuCanvas == null) {
            menuCanvas = new MenuCanvas(this);
        }

        display.setCurrent(menuCanvas); // 显示游戏主菜单
    }

    // 切换到游戏界面
    public void startGame() {
        if (menuCanvas != null) { // 释放游戏菜单
            menuCanvas = null;
        }

        System.gc();
        // A new check object is built on every call; in the unregistered branch the field keeps it
        // so the purchase form it shows has an owner.
        authScreen = new AuthScreen(this);
        if (authScreen.isRegistered()) {
            // 如果已经注册,那么自然进入游戏
            if (gameCanvas == null) {
                gameCanvas = new GameScene(this);
            }

            state = STATE_INTRO;
            display.setCurrent(gameCanvas);

            // Released before startGame(), so the check object is not held while playing.
            authScreen = null; // 释放验证类的引用

            gameCanvas.startGame();

        } else {
            authScreen.showBuyForm(); // 显示鼓励注册页面
        }
    }

    // 退出游戏判定
    public void exitGame() {
        System.gc();
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * 读image
     *
     * @param name :图片资源路径
     * @return 读取的图片,读取失败时为null
     */
    public static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage(name);
        } catch (IOException e) {
        }

        return img;
    }
}
