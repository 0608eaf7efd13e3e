import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

/**
 * Starts the MIDlet once per test run in MicroEmulator's headless host, the way the README does,
 * and drives it by key codes as a player would.
 */
public class Emulator {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;
    private static boolean started;

    static synchronized GameCanvas start() {
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Main"});
            waitFor("menu after the splash", 20000, () -> GameCanvas.screen == 0);
            CardGameThread.aiLevel = 5;
        }
        return canvas();
    }

    static GameCanvas canvas() {
        return Main.controller.canvas;
    }

    static int code(int gameAction) {
        return canvas().getKeyCode(gameAction);
    }

    /** Presses a key and waits until the controller has read it. */
    static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        waitFor("key " + keyCode + " read", 60000, Emulator::noKeyPending);
        sleep(60);
    }

    static void fire() {
        press(code(Canvas.FIRE));
    }

    static boolean noKeyPending() {
        return GameCanvas.upKey + GameCanvas.downKey + GameCanvas.leftKey + GameCanvas.rightKey
                + GameCanvas.actionKey + GameCanvas.backKey + GameCanvas.enterKey
                + GameCanvas.cancelKey + GameCanvas.infoKey + GameCanvas.exitKey
                + GameCanvas.toggleKey + GameCanvas.switchKey == 0;
    }

    static void waitFor(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " (screen "
                        + GameCanvas.screen + ")");
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Seat 0 holds a drawn tile and the controller waits for its keys. */
    static boolean myTurn() {
        return GameCanvas.screen == 1 && CardGameThread.actingSeat == 0
                && CardGameThread.players[0].hand.size() % 3 == 2 && CardGameThread.claimedTile == null;
    }

    /** From the menu (or the table), deals a new hand by keys and waits for seat 0 to act. */
    static void newGame(int soundMode) {
        start();
        CardGameThread.soundMode = soundMode;
        if (GameCanvas.screen == 1)
            press(SOFT_LEFT);
        CardGameThread.roundStarted = false;
        GameCanvas.menuItem = 0;
        fire();
        waitFor("the deal", 10000, () -> GameCanvas.screen == 1);
        waitFor("seat 0 to act", 60000, () -> myTurn() || CardGameThread.selectMode == 1
                || GameCanvas.screen != 1);
    }
}
