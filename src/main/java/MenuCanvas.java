/*
 * Draws and drives full-screen menus. One canvas serves as both the main menu and the in-game
 * menu, chosen by the midlet's state, plus sound, story and about sub-screens selected by the
 * screen field. keyPressed routes each key to the handler for the current screen; the handlers
 * change menuIndex, soundIndex or scrollY and request a repaint, and paint dispatches on the same
 * screen value to a draw method. Choosing to play calls leaveMenu, which drops the main-menu
 * images and hands control to the midlet's startGame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MenuCanvas extends Canvas {

    private GameMIDlet midlet;
    private int width;
    private int height;
    private Image menuBg;
    private Image cursorImage;
    private Sprite cursor;
    private Image textImage1, textImage2;
    private Image menuImage1, menuImage2;
    private Image cursorImage2;
    private final int SCREEN_MAIN = 0;
    private final int SCREEN_SOUND = 2;
    private final int SCREEN_STORY = 3;
    private final int SCREEN_HELP = 4;
    private final int SCREEN_ABOUT = 5;
    private final int SCREEN_CREDITS = 6;
    private int screen;
    /**
     * The sound and story handlers return to SCREEN_MAIN on the right soft key only when this
     * equals 10; when it holds any other value, that press only sets it back to 10 and a second
     * press leaves.
     */
    private int exitCounter;
    /**
     * The selected row is 0 to 6 on the main menu and 0 to 3 on the in-game menu. Row n is drawn
     * 15 pixels per row below y 80, for both the cursor and the highlighted band.
     */
    private byte menuIndex = 0;
    private byte soundIndex = 0;
    /**
     * Raw key codes, compared directly with keyCode in the sound, story, help and about handlers;
     * handleMenuKey goes through getGameAction instead.
     */
    private final short KEY_SOFT_LEFT = -6;
    private final short KEY_SOFT_RIGHT = -7;
    private final short KEY_UP = -1;
    private final short KEY_DOWN = -2;
    private final short KEY_LEFT = -3;
    private final short KEY_RIGHT = -4;
    private final short KEY_FIRE = -5;
    private int pressCount = 0;
    private Image arrowImage;
    private Image okImage;
    private Font smallFont = null;
    private Font largeFont = null;
    private Font defaultFont = null;
    /**
     * The scroll step, the end test and drawStory's row spacing all use lineHeight.
     */
    private int lineHeight = 20;
    /**
     * Top and bottom of the story text window. scrollY starts at textTop, moves only in steps of
     * lineHeight, and never goes above textTop.
     */
    private int textTop = 30;
    private int textBottom = 150;
    private int scrollY = textTop;

    /**
     * drawAbout draws line i at y 20 + 15*i, so the last of the 11 lines starts at y 170.
     */
    private String[] aboutLines = new String[] { "发行商：示例游戏", "网址：www.publisher.example",
            "客服电话:         ", "   0000－1234567", "客服手机:             ",
            "   12345678900", "客服邮箱：            ",
            "customer@publisher.example", "开发商：             ", "示例游戏信息",
            "软件有限公司" };

    /**
     * Scrolled by handleStoryKey and drawn by drawStory at scrollY + 20*i; the blank entries put
     * space between the background section and the controls section.
     */
    private String[] storyLines = new String[] { "             游戏背景",
            "炎热的夏天，神秘的海洋，", "一群色彩斑斓的热带鱼在",
            "悠闲地游着,突然一个神", "秘的来客，搅乱了它们的",
            "平静.来吧，来一点冰凉和", "悠闲，和我们一起,      ", "游翔在海底的世界吧。",
            "                     ", "                     ", "          游戏操作",
            "2/上方向键：上移", "4/左方向键：左移", "6/右方向键：右移", "8/下方向键：下移",
            "5/确定键：攻击", "右软键：暂停", "左软键：调出游戏菜单" };

    public MenuCanvas(GameMIDlet midlet) {
        setFullScreenMode(true);

        width = getWidth();
        height = getHeight();
        this.midlet = midlet;
        // Height is raised to at least 208, and the bottom-anchored marks such as the OK and back
        // labels are placed from this value, not from the real screen height.
        if (height < 208) {
            height = 208;
        }

        menuIndex = 0;
        soundIndex = 0;

        // 游戏外部菜单背景
        menuBg = GameMIDlet.loadImage("/caidan.png");
        // 菜单项光标
        cursorImage = GameMIDlet.loadImage("/guangbiao.png");
        // 游戏外部菜单的文字
        textImage1 = GameMIDlet.loadImage("/ziti1.png");

        textImage2 = GameMIDlet.loadImage("/ziti2.png");
        // 滚动箭头和确定按钮图片
        arrowImage = GameMIDlet.loadImage("/prenext.png");
        okImage = GameMIDlet.loadImage("/ok.png");

        // 游戏外部菜单的光标
        cursor = new Sprite(cursorImage, 19, 10);
        cursor.setPosition(80, 80);

        menuImage1 = GameMIDlet.loadImage("/menuIngame1.png");

        menuImage2 = GameMIDlet.loadImage("/menuIngame2.png");
        // 游戏内部菜单光标
        cursorImage2 = GameMIDlet.loadImage("/guangbiao2.png");

        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_LARGE);
        defaultFont = Font.getDefaultFont();

        exitCounter = 10;
        screen = SCREEN_MAIN;
    }

    /**
     * Dispatches on the current sub-screen; help and about respond only to the left soft key,
     * which goes back to SCREEN_MAIN.
     */
    protected void keyPressed(int key) {
        switch (screen) {
            case SCREEN_MAIN:
                handleMenuKey(key);
                break;
            case SCREEN_SOUND:
                handleSoundKey(key);
                break;
            case SCREEN_STORY:
                handleStoryKey(key);
                break;
            case SCREEN_HELP:
                switch (key) {
                    case KEY_SOFT_LEFT:
                        screen = SCREEN_MAIN;
                        break;
                }
                break;
            case SCREEN_ABOUT:
                switch (key) {
                    case KEY_SOFT_LEFT:
                        screen = SCREEN_MAIN;
                        break;
                }
                repaint();
                break;
        }
    }

    private void handleMenuKey(int key) {

        // Game actions map device keys to UP, DOWN and FIRE. The menu kind follows midlet.state,
        // and in any other state a key only triggers the repaint at the end.
        int keyAction = getGameAction(key);
        if (midlet.state == GameMIDlet.STATE_MENU) { // 游戏外部菜单的选择和游戏内部菜单的选择二者有别
            switch (keyAction) {
                case Canvas.UP:
                    // UP wraps from row 0 to row 6 and DOWN wraps from 6 to 0 across seven rows;
                    // FIRE acts only on rows 0, 2, 3, 5 and 6.
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 6;
                    }
                    break;
                case Canvas.DOWN:

                    menuIndex++;
                    if (menuIndex > 6) {
                        menuIndex = 0;

                    }
                    break;
                case Canvas.FIRE:

                    switch (menuIndex) {
                        // 新游戏
                        case 0: {
                            // Returns at once because leaveMenu sets cursor to null, so the cursor
                            // update below must not run.
                            leaveMenu();
                            return;
                        }
                        // 音乐
                        case 2: {
                            screen = SCREEN_SOUND;
                            break;
                        }
                        // 故事
                        case 3: {
                            screen = SCREEN_STORY;
                            break;
                        }
                        // 关于
                        case 5: {
                            screen = SCREEN_ABOUT;
                            break;
                        }
                        // 退出
                        case 6: {
                            midlet.exitGame();
                            return;
                        }
                    }
                    break;
            }
            // Row n puts the cursor at y 80 + 15n; for example, row 3 puts it at y 125, level with
            // the band that drawMainMenu highlights.
            cursor.setPosition(80, 80 + menuIndex * 15);
            cursor.nextFrame();

        } else if (midlet.state == GameMIDlet.STATE_GAME) { // 游戏内部菜单
            switch (keyAction) {
                case Canvas.UP:
                    menuIndex--;
                    if (menuIndex < 0) {

                        // The in-game menu has four rows, so UP wraps from 0 to 3 and DOWN wraps
                        // from 3 to 0.
                        menuIndex = 3;
                    }
                    break;
                case Canvas.DOWN:
                    menuIndex++;
                    if (menuIndex > 3) {
                        menuIndex = 0;
                    }
                    break;
                case Canvas.FIRE:
                    switch (menuIndex) {
                        // 继续
                        case 0: {
                            leaveMenu();
                            return;
                        }
                        // 游戏说明
                        case 1: {
                            screen = SCREEN_STORY;
                            break;
                        }
                        // 回到主菜单
                        case 2: {
                            // STATE_MENU must be set before showMenu, because showMenu stops and
                            // releases the game scene only in that state.
                            midlet.state = GameMIDlet.STATE_MENU;
                            midlet.showMenu();
                            break;
                        }
                        // 退出
                        case 3: {
                            midlet.exitGame();
                            return;
                        }
                    }
                    break;
            }
        }
        repaint();

    }

    /**
     * soundIndex 0 means on and 1 means off, matching drawSound's labels. The choice is written to
     * midlet.soundOn only when the right soft key confirms it, so moving with up and down changes
     * nothing yet.
     */
    private void handleSoundKey(int key) {
        switch (key) {
            case KEY_SOFT_RIGHT:
                switch (soundIndex) {
                    case 0:
                        midlet.soundOn = true;
                        break;
                    case 1:
                        midlet.soundOn = false;
                        break;
                }
                if (exitCounter == 10) {
                    screen = SCREEN_MAIN;
                } else
                    exitCounter = 10;
                break;
            case KEY_UP: // 声音菜单向上选择
                soundIndex--;
                if (soundIndex < 0) {
                    soundIndex = 1;
                }
                break;

            case KEY_DOWN: // 声音菜单向下选择
                soundIndex++;
                if (soundIndex > 1) {
                    soundIndex = 0;
                }
                break;
        }
        repaint();
    }

    private void handleStoryKey(int key) {
        switch (key) {
            case KEY_SOFT_RIGHT:
                if (exitCounter == 10) {
                    screen = SCREEN_MAIN;
                } else
                    exitCounter = 10;
                break;

            case KEY_DOWN: // 滑动游标到下
                // With 18 lines of 20 pixels, scrolling continues while scrollY + 360 > 150; from
                // 30 it takes 12 presses to reach -210, where 150 is no longer greater and the
                // last line sits at the window bottom.
                if (scrollY + lineHeight * storyLines.length > textBottom) {
                    scrollY -= lineHeight;
                }
                break;

            case KEY_UP: // 滑动游标到上
                // UP moves back 20 only while scrolled below textTop and then clamps to textTop,
                // so the text never starts lower than its initial position.
                if (scrollY < textTop) {
                    scrollY += lineHeight;
                }
                if (scrollY > textTop) {
                    scrollY = textTop;
                }
                break;
        }
        repaint();
    }

    private void drawSound(Graphics g) {

        String[] sound = new String[] { "声音开", "声音关" };

        g.setColor(0x00bfff);
        g.fillRect(0, 0, width, height);
        g.setColor(0xf08080);
        g.drawString(sound[soundIndex], 70, 77, Graphics.TOP
                | Graphics.LEFT);

        g.setColor(0xff0000);
        g.drawString("确定", width - 30, height - 25, Graphics.TOP
                | Graphics.LEFT);
    }

    private void drawHelp(Graphics g) {
    }

    private void drawAbout(Graphics g) {
        g.setColor(0x0000cd);
        g.fillRect(0, 0, width, height);

        g.setColor(0xf08080);
        for (int i = 0; i < aboutLines.length; i++) {
            g.drawString(aboutLines[i], 5, 20 + 15 * i, Graphics.TOP
                    | Graphics.LEFT);
        }

        g.setColor(0xff0000);
        g.drawString("返回", 10, height - 15, Graphics.TOP | Graphics.LEFT);
    }

    private void drawStory(Graphics g) {
        g.setColor(0x0000cd);
        g.fillRect(0, 0, width, height);

        // The up arrow appears only once the text has scrolled. The 11x6 clip at y 4 shows rows 0
        // to 5 of arrowImage.
        if (scrollY < textTop) {
            g.setClip(0, 0, width, height);
            // 上移的指示
            g.clipRect(width / 2 - 5, 4, 11, 6);
            g.drawImage(arrowImage, width / 2 - 5, 4, Graphics.TOP
                    | Graphics.LEFT);
        }

        // setClip replaces the clip while clipRect only narrows it, so the clip is reset before
        // each drawing step; otherwise later drawing would stay inside the small arrow box.
        g.setClip(0, 0, width, height);
        g.setFont(defaultFont);
        g.setColor(0xf08080);

        for (int i = 0; i < storyLines.length; i++) {
            int y = scrollY + i * lineHeight;
            if (y + defaultFont.getHeight() < textTop - 5) {
                continue;
            }
            if (y > textBottom) {
                break;
            }
            g.drawString(storyLines[i], 6, y, Graphics.TOP | Graphics.LEFT);
        }

        if (scrollY + storyLines.length * lineHeight > textBottom) {
            g.setClip(0, 0, width, height);
            // 下箭头
            g.clipRect(width / 2 - 5, height - 8, 11, 6);
            // The image is drawn 5 pixels above the clip box, so the same 6-pixel window shows its
            // rows 5 to 10 for the down arrow.
            g.drawImage(arrowImage, width / 2 - 5, height - 8 - 5,
                    Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, width, height);
        // 确定
        g.clipRect(width - 15, height - 15, 15, 15);
        // The image starts 15 pixels left of the 15x15 clip, so only its columns 15 to 29 appear
        // in the corner.
        g.drawImage(okImage, width - 30, height - 15, Graphics.TOP
                | Graphics.LEFT);
    }

    // 游戏外部菜单显示
    private void drawMainMenu(Graphics g) {
        g.setColor(0xffffee);
        g.fillRect(0, 0, width, height);
        g.drawImage(menuBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(textImage1, 100, 80, Graphics.LEFT | Graphics.TOP);
        cursor.paint(g);
        g.setClip(0, 0, width, height);

        g.clipRect(100, 80 + menuIndex * 15, 57, 15);
        // textImage2 is drawn only through the selected row's band, for example y 110 to 125 for
        // row 2, over the full textImage1 drawn above.
        g.drawImage(textImage2, 100, 80, Graphics.LEFT | Graphics.TOP);
    }

    // 游戏内部菜单显示
    private void drawInGameMenu(Graphics g) {
        g.setColor(0xffffee);
        g.fillRect(0, 0, width, height);
        g.drawImage(menuBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(cursorImage2, 80, 80 + menuIndex * 15, Graphics.LEFT
                | Graphics.TOP);

        g.drawImage(menuImage2, 100, 80, Graphics.LEFT | Graphics.TOP);
        g.setClip(100, 80 + menuIndex * 15, 71, 15);
        // Here menuImage1 is the one shown through the selected 71-pixel-wide band over
        // menuImage2. The clip is then reset so later drawing is not limited to that band.
        g.drawImage(menuImage1, 100, 80, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, width, height);
    }

    public void paint(Graphics g) {
        switch (screen) {
            case SCREEN_MAIN:
                if (midlet.state == GameMIDlet.STATE_MENU) {
                    drawMainMenu(g);
                } else {
                    drawInGameMenu(g);
                }
                break;
            case SCREEN_SOUND:
                drawSound(g);
                break;
            case SCREEN_STORY:
                drawStory(g);
                break;
            case SCREEN_HELP:
                drawHelp(g);
                break;
            case SCREEN_ABOUT:
                drawAbout(g);
                break;
        }
    }

    // 离开游戏主菜单,开始游戏
    private void leaveMenu() {
        // Drops the main-menu images and the sprite, then runs the collector before startGame so
        // their memory can be reclaimed while the game scene loads; the in-game menu images are
        // kept.
        if (menuBg != null) {
            menuBg = null;
        }

        if (cursorImage != null) {
            cursorImage = null;
        }

        if (cursor != null) {

            cursor = null;
        }

        if (textImage1 != null) {
            textImage1 = null;
        }
        if (textImage2 != null) {
            textImage2 = null;
        }

        System.gc();
        midlet.startGame();

    }
}
