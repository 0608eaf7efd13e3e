/*
 * Runs a mobile card game as a platform application that owns the screen, the game canvas and a
 * shared game controller. The first start hands control to a GameCanvas built from this
 * application, and later starts only bring the canvas back to the screen. initDisplay must run
 * before showView, because it fills in the display and view fields that showView uses.
 * indexToLabel turns a numeric card index into its text label.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet implements CommandListener, Agent {

    // 手机屏幕上显示的画面
    private Display display;
    // 游戏场景
    public GameCanvas view;
    // 游戏控制器
    public static CardGameThread controller;
    // 初始分数
    public static int initialScore = 2000;
    // 控件启动次数
    public static int startCount = 0;

    protected void startApp() throws MIDletStateChangeException {

        // Only the first start builds and starts a GameCanvas with this application; the counter
        // then goes up, so each later call takes the other branch.
        if (startCount == 0) {

            new GameCanvas(this, 0).start(); // 首次启动

            startCount++;

        } else {
            // Relies on initDisplay having already set display and view.
            showView();
        }

    }

    protected void pauseApp() {

        view.hideNotify();

    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {

        System.gc();
        notifyDestroyed();

    }

    /**
     * Commands are ignored here; exiting goes through quit.
     */
    public void commandAction(Command c, Displayable s) {

    }

    public void quit() {
        System.gc();
        notifyDestroyed();
    }

    // 将数字编号映射为标签
    public static String indexToLabel(int i) {

        String s = "";

        if (i <= 108) {

            s += ((i - 1) / 4) % 9 + 1;

            switch ((i - 1) / 36) {

                case 0:
                    s += "";
                    break;

                case 1:
                    s += "";
                    break;

                case 2:
                    s += "";
                    break;

            }

        } else if (i > 108 && i <= 136) {

            // The groups run 0 to 6, so 109 to 112 go to case 0 and 133 to 136 go to case 6.
            switch ((i - 109) / 4) {

                case 0:
                    s += "";
                    break;

                case 1:
                    s += "";
                    break;

                case 2:
                    s += "";
                    break;

                case 3:
                    s += "";
                    break;

                case 4:
                    s += "";
                    break;

                case 5:
                    s += "";
                    break;

                case 6:
                    s += "";
                    break;

            }

        } else if (i > 136) {

            switch (i) {

                case 137:
                    s += "";
                    break;

                case 138:
                    s += "";
                    break;

                case 139:
                    s += "";
                    break;

                case 140:
                    s += "";
                    break;

                case 141:
                    s += "";
                    break;

                case 142:
                    s += "";
                    break;

                case 143:
                    s += "";
                    break;

                case 144:
                    s += "";
                    break;

            }

        }

        return s;

    }

    public void initDisplay() {

        // The order matters: the canvas is built on the display, the controller takes the canvas,
        // and its settings load only once it exists. A RuntimeException is printed and not
        // rethrown, so later fields can stay unset.
        try {

            // 设置屏幕显示
            display = Display.getDisplay(this);
            // 创建游戏场景
            view = new GameCanvas(display);

            // 创建游戏控制器，传入场景
            controller = new CardGameThread(this, view);

            // 加载游戏设置
            controller.loadSettings();

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    public void showView() throws MIDletStateChangeException {
        // 设置手机屏幕的显示
        display.setCurrent(view);
    }

    public void initialize() {
        initDisplay();
    }

    public void showMain() {
        try {
            // Wraps the checked exception from showView for callers that cannot throw it.
            showView();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

}
