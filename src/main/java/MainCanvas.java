/*
 * Draws and drives the menu screens of a full-screen game canvas: the title menu, the in-game
 * menu, the sound setting, a scrolling help page and an about page. The state field picks the
 * screen, and it is read both by keyPressed, which sends each key to a per-screen handler, and by
 * paint, which draws that screen. Handlers change state, menuIndex, soundOption or scrollY and
 * then call repaint. Whether the menu screen acts as the title menu or the in-game menu depends on
 * midlet.state, which handleMenuKey can also change. Starting the game from either menu drops the
 * menu images and hands control back to the midlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MainCanvas extends Canvas
{
    /**
     * The owning midlet supplies image loading, the shared game state flag, the sound setting and
     * the start, show-menu and exit actions.
     */
    private GameMIDlet midlet;
    private int screenWidth;
    private int screenHeight;
    private Image menuBackground;
    private Image cursorImage;
    private Sprite cursorSprite;
    private Image titleText;
    private Image titleTextHighlight;
    private Image ingameImage1;
    private Image ingameImage2;
    private Image cursorImage2;
    private final int STATE_MENU = 0;
    private final int STATE_SETTINGS = 2;
    private final int STATE_HELP_MENU = 3;
    private final int STATE_EMPTY = 4;
    private final int STATE_ABOUT = 5;
    private final int STATE_UNUSED = 6;
    /**
     * Holds one of the STATE_ constants and selects both the key handler and the paint routine.
     */
    private int state;
    private int exitFlag;
    /**
     * The selected menu row: 0 to 6 on the title menu and 0 to 3 on the in-game menu, wrapping at
     * both ends. Each row is 15 pixels below the previous one, starting at y = 80.
     */
    private byte menuIndex = 0;
    /**
     * 0 or 1; indexes the settings option strings and maps to sound on (0) or off (1).
     */
    private byte soundOption = 0;
    private final short KEY_SOFT_LEFT = -21;
    private final short KEY_SOFT_RIGHT = -22;
    private final short KEY_SOFT_CENTER = -20;
    private static final short KEY_UP = -1;
    private static final short KEY_DOWN = -2;
    private static final short KEY_SOFT_MENU = -6;
    private static final short KEY_FIRE = -5;
    private static final short KEY_STAR = -42;
    private static final short KEY_CLEAR = -10;
    private int focusIndex = 0;
    private Image pageArrowImage;
    private Image okImage;
    private Font smallFont = null;
    private Font largeFont = null;
    private Font defaultFont = null;
    private int lineHeight = 20;
    private int topMargin = 30;
    private int bottomLimit = 150;
    /**
     * Vertical offset of the first help line. It starts at topMargin and only falls below it as
     * the page scrolls down.
     */
    private int scrollY = topMargin;

    private String[] aboutLines = {"发行商：示例游戏", "网址：www.publisher.example",
            "客服电话:         ", "   0000－0000000", "客服手机:             ", "   13800000000",
            "客服邮箱：            ", "customer@publisher.example", "开发商：             ", "示例游戏",
            "工作室"};

    private String[] gameHelpLines = {"             游戏背景", "炎热的夏天，神秘的海洋，", "一群色彩斑斓的热带鱼在",
            "悠闲地游着,突然一个神", "秘的来客，搅乱了它们的", "平静.来吧，来一点冰凉和",
            "悠闲，和我们一起,      ", "游翔在海底的世界吧。", "                     ", "                     ",
            "          游戏操作", "2/上方向键：上移", "4/左方向键：左移", "6/右方向键：右移",
            "8/下方向键：下移", "5/确定键：攻击", "右软键：暂停", "左软键：调出游戏菜单"};

    public MainCanvas(GameMIDlet midlet)
    {
        // The height is read after switching to full screen so it covers the whole display, and it
        // is then raised to at least 208 so the fixed layout coordinates below fit.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.midlet = midlet;
        if(screenHeight < 208) screenHeight = 208;
        menuIndex = 0;
        soundOption = 0;
        menuBackground = GameMIDlet.loadImage("/caidan.png");
        cursorImage = GameMIDlet.loadImage("/guangbiao.png");
        titleText = GameMIDlet.loadImage("/ziti1.png");
        titleTextHighlight = GameMIDlet.loadImage("/ziti2.png");
        pageArrowImage = GameMIDlet.loadImage("/prenext.png");
        okImage = GameMIDlet.loadImage("/ok.png");
        // Splits the cursor image into 19x10 frames; handleMenuKey advances one frame per
        // title-menu key press.
        cursorSprite = new Sprite(cursorImage, 19, 10);
        cursorSprite.setPosition(80, 80);
        ingameImage1 = GameMIDlet.loadImage("/menuIngame1.png");
        ingameImage2 = GameMIDlet.loadImage("/menuIngame2.png");
        cursorImage2 = GameMIDlet.loadImage("/guangbiao2.png");
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        defaultFont = Font.getDefaultFont();

        exitFlag = 10;
        state = STATE_MENU;
    }

    /**
     * Keys on the blank screen only switch back to the menu without repainting, while the about
     * screen repaints on every key.
     */
    protected void keyPressed(int keyCode)
    {
        switch(state)
        {
            case STATE_MENU:
                handleMenuKey(keyCode);
                break;
            case STATE_SETTINGS:
                handleSettingsKey(keyCode);
                break;
            case STATE_HELP_MENU:
                handleHelpKey(keyCode);
                break;
            case STATE_EMPTY:
                if(keyCode == KEY_SOFT_LEFT)
                {
                    state = STATE_MENU;
                }
                break;
            case STATE_ABOUT:
                if(keyCode == KEY_SOFT_LEFT)
                {
                    state = STATE_MENU;
                }
                repaint();
                break;
            default:
                break;
        }
    }

    // STATE_MENU: title menu (7 items), STATE_GAME: in-game menu (4 items)
    private void handleMenuKey(int keyCode)
    {
        // Title and in-game menus use game actions (UP, DOWN, FIRE), so they follow the device key
        // mapping, unlike the other screens, which compare raw key codes.
        int gameAction = getGameAction(keyCode);
        if(midlet.state == GameMIDlet.STATE_MENU)
        {
            switch(gameAction)
            {
                case UP:
                    menuIndex--;
                    // Wraps upward: from row 0 the cursor moves to the last row, 6.
                    if(menuIndex < 0) menuIndex = 6;
                break;
                case DOWN:
                    menuIndex++;
                    if(menuIndex > 6) menuIndex = 0;
                    break;
                case FIRE:
                    switch(menuIndex)
                    {
                        case 0:
                            // releaseImages starts the game, and the return skips the repaint at
                            // the end.
                            releaseImages();
                            return;
                        case 1:
                            break;
                        case 2:
                            state = STATE_SETTINGS;
                            break;
                        case 3:
                            state = STATE_HELP_MENU;
                            break;
                        case 4:
                            break;
                        case 5:
                            state = STATE_ABOUT;
                            break;
                        case 6:
                            midlet.exitGame();
                            return;
                        default:
                            break;
                    }
            }
            // Places the cursor beside the selected row; for example, row 3 puts it at y = 80 + 45
            // = 125.
            cursorSprite.setPosition(80, 80 + 15 * menuIndex);
            cursorSprite.nextFrame();
        } else if(midlet.state == GameMIDlet.STATE_GAME)
        {
            switch(gameAction)
            {
                case UP:
                    menuIndex--;
                    if(menuIndex < 0) menuIndex = 3;
                    break;
                case DOWN:
                    menuIndex++;
                    if(menuIndex > 3) menuIndex = 0;
                    break;
                case FIRE:
                    switch(menuIndex)
                    {
                        case 0:
                            releaseImages();
                            return;
                        case 1:
                            state = STATE_HELP_MENU;
                            break;
                        case 2:
                            // state is set to STATE_MENU before showMenu so the title menu, not the
                            // in-game menu, is painted.
                            midlet.state = GameMIDlet.STATE_MENU;
                            midlet.showMenu();
                            break;
                        case 3:
                            midlet.exitGame();
                            return;
                    }
                    break;
            }
        }
        repaint();
    }

    private void handleSettingsKey(int keyCode)
    {
        switch(keyCode)
        {
            case KEY_UP:
                // KEY_UP and KEY_SOFT_MENU step through the two options in opposite directions,
                // and each wraps within 0..1.
                soundOption--;
                if(soundOption < 0) soundOption = 1;
                break;
            case KEY_SOFT_MENU:
                soundOption++;
                if(soundOption > 1) soundOption = 0;
                break;
            // Commits the shown option to midlet.soundOn, then leaves the settings screen.
            case KEY_SOFT_RIGHT:
                switch(soundOption)
                {
                    case 0:
                        midlet.soundOn = true;
                        break;
                    case 1:
                        midlet.soundOn = false;
                        break;
                }
                if(exitFlag == 10)
                {
                    state = STATE_MENU;
                } else
                {
                    exitFlag = 10;
                }
                break;
            default:
                break;
        }
        repaint();
    }

    private void handleHelpKey(int keyCode)
    {
        switch(keyCode)
        {
            case KEY_SOFT_RIGHT:
                if(exitFlag == 10)
                {
                    state = STATE_MENU;
                } else
                {
                    exitFlag = 10;
                }
                break;
            case KEY_UP:
                // Scrolling up adds one line step and then clamps at topMargin, so the page never
                // moves below its starting offset.
                if(scrollY < topMargin)
                {
                    scrollY += lineHeight;
                }
                if(scrollY > topMargin)
                {
                    scrollY = topMargin;
                }
                break;
            case KEY_SOFT_MENU:
                // Scrolling down is allowed while the text still ends past bottomLimit. With 18
                // lines at 20 pixels the text is 360 tall, so scrollY stops at -210, where -210 +
                // 360 = 150 is no longer past the limit.
                if(scrollY + lineHeight * gameHelpLines.length > bottomLimit)
                {
                    scrollY -= lineHeight;
                }
                break;
            default:
                break;
        }
        repaint();
    }

    private void paintSettings(Graphics g)
    {
        g.setColor(0, 191, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(240, 128, 128);
        String[] options = {"声音开", "声音关"};
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, as in every other draw call here.
        g.drawString(options[soundOption], 70, 77, 20);
        g.setColor(255, 0, 0);
        g.drawString("确定", screenWidth - 30, screenHeight - 25, 20);
    }

    private void paintBlank(Graphics g)
    {}

    private void paintAbout(Graphics g)
    {
        g.setColor(0, 0, 205);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(240, 128, 128);
        int numLines = aboutLines.length;
        for(int i = 0; i < numLines; i++)
        {
            // About lines are spaced 15 pixels apart from y = 20 and do not scroll.
            g.drawString(aboutLines[i], 5, 20 + 15 * i, 20);
        }
        g.setColor(255, 0, 0);
        g.drawString("返回", 10, screenHeight - 15, 20);
    }

    private void paintHelp(Graphics g)
    {
        g.setColor(0, 0, 205);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The up arrow appears only after the page has scrolled. The clip limits the drawing to an
        // 11x6 area, so only the top 6 rows of the arrow image are shown.
        if(scrollY < topMargin)
        {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(screenWidth / 2 - 5, 4, 11, 6);
            g.drawImage(pageArrowImage, screenWidth / 2 - 5, 4, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(defaultFont);
        g.setColor(240, 128, 128);
        int numLines = gameHelpLines.length;
        for(int i = 0; i < numLines; i++)
        {
            // Lines are painted lineHeight apart, the same step that scrolling and its limit use.
            int lineY = scrollY + lineHeight * i;
            // A line is drawn if its bottom reaches within 5 pixels above topMargin and its top is
            // not below bottomLimit. The loop stops at the first line past the limit, because
            // later lines are lower still.
            if(lineY + defaultFont.getHeight() >= topMargin - 5)
            {
                if(lineY > bottomLimit) break;
                g.drawString(gameHelpLines[i], 6, lineY, 20);
            }
        }
        // The down arrow uses the same test as scrolling down. The image is drawn 5 pixels above
        // its 6-pixel clip, so it shows the image rows below the part used for the up arrow.
        if(scrollY + gameHelpLines.length * lineHeight > bottomLimit)
        {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(screenWidth / 2 - 5, screenHeight - 8, 11, 6);
            g.drawImage(pageArrowImage, screenWidth / 2 - 5, screenHeight - 8 - 5, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // The clip exposes only the 15x15 bottom-right corner, while the image starts 30 pixels
        // from the right edge, so only part of the image is visible.
        g.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        g.drawImage(okImage, screenWidth - 30, screenHeight - 15, 20);
    }

    private void paintMainMenu(Graphics g)
    {
        g.setColor(0xffffee);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The fill gives a background colour wherever the background image does not reach.
        g.drawImage(menuBackground, 0, 0, 20);
        g.drawImage(titleText, 100, 80, 20);
        cursorSprite.paint(g);
        // Resets the clip before narrowing it to the 57x15 strip of the selected row, so the
        // highlighted text image overwrites only that row of the normal text image.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(100, 80 + 15 * menuIndex, 57, 15);
        g.drawImage(titleTextHighlight, 100, 80, 20);
    }

    private void paintInGameMenu(Graphics g)
    {
        g.setColor(0xffffee);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(menuBackground, 0, 0, 20);
        // The in-game menu draws a plain cursor image instead of the animated sprite and
        // highlights a 71-pixel-wide strip of its text image.
        g.drawImage(cursorImage2, 80, 80 + 15 * menuIndex, 20);
        g.drawImage(ingameImage2, 100, 80, 20);
        g.setClip(100, 80 + 15 * menuIndex, 71, 15);
        g.drawImage(ingameImage1, 100, 80, 20);
        // Resets the clip so later drawing with this Graphics is not limited to the highlight
        // strip.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public void paint(Graphics g)
    {
        switch(state)
        {
            case STATE_MENU:
                // The menu screen draws the title or in-game variant according to the midlet's
                // state, matching the branch handleMenuKey uses for keys.
                if(midlet.state == GameMIDlet.STATE_MENU)
                    paintMainMenu(g);
                else paintInGameMenu(g);
                break;
            case STATE_SETTINGS:
                paintSettings(g);
                break;
            case STATE_HELP_MENU:
                paintHelp(g);
                break;
            case STATE_EMPTY:
                paintBlank(g);
                break;
            case STATE_ABOUT:
                paintAbout(g);
                break;
            default:
                break;
        }
    }

    /**
     * Drops the title-menu image references and the sprite so the collector can reclaim them, and
     * then asks the midlet to start the game. The in-game menu images and the help and settings
     * images are kept.
     */
    private void releaseImages()
    {
        if(menuBackground != null)
            menuBackground = null;
        if(cursorImage != null)
            cursorImage = null;
        if(cursorSprite != null)
            cursorSprite = null;
        if(titleText != null)
            titleText = null;
        if(titleTextHighlight != null)
            titleTextHighlight = null;
        System.gc();
        midlet.startGame();
    }
}
