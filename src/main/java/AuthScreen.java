/*
 * Decides whether play may start and sells access when it may not. isRegistered reports only
 * whether GameUtils.loadData succeeds. showBuyForm builds the buy form and makes this object its
 * command listener. On the buy command, SmsBilling.purchase runs: success saves a record and
 * starts the game, and failure shows an error alert. Back returns to the menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 合法验证: 注册记录保存在记录库"data"中; 未注册时显示鼓励注册页面.
 */
public class AuthScreen implements CommandListener {
    private GameMIDlet midlet;
    private Form buyForm;
    private Command buyCommand = new Command("购买", Command.OK, 1);
    private Command backCommand = new Command("返回", Command.BACK, 1);

    public AuthScreen(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    // 注册记录存在且可读时为已注册
    public boolean isRegistered() {
        try {
            // The boolean from loadData is the answer, and any exception, runtime ones included,
            // counts as not registered.
            return GameUtils.loadData(new int[1]);
        } catch (Exception e) {
            return false;
        }
    }

    // 显示鼓励注册页面
    public void showBuyForm() {
        buyForm = new Form("注册");
        buyForm.append("您正在使用试玩版本, 注册后即可进入游戏. 是否现在注册?");
        buyForm.addCommand(buyCommand);
        buyForm.addCommand(backCommand);
        buyForm.setCommandListener(this);
        midlet.display.setCurrent(buyForm);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            midlet.showMenu();
        } else if (c == buyCommand) {
            if (SmsBilling.purchase()) {
                try {
                    // A failed save is swallowed, so the game still starts once the purchase has
                    // succeeded.
                    GameUtils.saveData(new int[] { 1 });
                } catch (Exception e) {
                }
                midlet.startGame();
            } else {
                // The alert's next displayable is buyForm, so dismissing it returns to the same
                // form for another try.
                midlet.display.setCurrent(new Alert("注册", "注册未成功, 请稍后再试.", null,
                        AlertType.ERROR), buyForm);
            }
        }
    }
}
