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
        return start().getKeyCode(gameAction);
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

    /** Gets to seat 0's turn in a running hand, by keys: resumes, passes, or deals the next hand. */
    static void table() {
        start();
        if (!CardGameThread.roundStarted) {
            GameCanvas.menuItem = 0;
            fire();
        }
        long end = System.currentTimeMillis() + 30000;
        while (!(myTurn() && CardGameThread.selectMode == 0)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no turn for seat 0, screen " + GameCanvas.screen + " seat "
                        + CardGameThread.actingSeat + " hand " + CardGameThread.players[0].hand.size()
                        + " mode " + CardGameThread.selectMode + " index " + GameCanvas.selectIndex);
            if (GameCanvas.menuOpen)
                press(SOFT_LEFT);
            else if (GameCanvas.screen == 0 || GameCanvas.screen == 4 || GameCanvas.screen == 100)
                press(SOFT_RIGHT);
            else if (GameCanvas.screen == 37 || GameCanvas.screen == 3 || GameCanvas.screen == 2)
                fire();
            else if (GameCanvas.screen == 1 && CardGameThread.selectMode == 1) {
                while (CardGameThread.selectMode == 1 && GameCanvas.selectIndex != 4)
                    press(code(Canvas.RIGHT));
                fire();
            } else
                sleep(20);
        }
    }

    /** Waits until the controller has run one whole pass of its event queue from now. */
    static void idle() {
        int n = CardGameThread.threadRunTimes;
        waitFor("the controller's next pass", 30000, () -> CardGameThread.threadRunTimes >= n + 2);
    }

    /** Tile of kind 1-3 (characters, dots, bamboo) or 4 (honours), rank, copy 0-3. */
    static Tile tile(int kind, int rank, int copy) {
        return new Tile((kind - 1) * 36 + (rank - 1) * 4 + copy + 1);
    }

    /** Sixteen single dots, bamboo and honours of one copy that can claim no characters. */
    static Tile[] junk(int copy) {
        Tile[] t = new Tile[16];
        for (int i = 0; i < 6; i++)
            t[i] = tile(2 + i / 3, 1 + i % 3 * 3, copy);
        for (int i = 0; i < 7; i++)
            t[6 + i] = tile(4, 1 + i, copy);
        for (int i = 0; i < 3; i++)
            t[13 + i] = tile(4, 1 + i, (copy + 1) % 4);
        return t;
    }

    /**
     * At seat 0's turn: gives every seat the tiles listed, with no melds or flowers, and the turn
     * to seat `turn` (whose hand should hold the one tile more).
     */
    static void arrange(int turn, Tile[]... hands) {
        for (int s = 0; s < 4; s++) {
            Player2 p = CardGameThread.players[s];
            p.reset();
            for (int i = 0; i < hands[s].length; i++)
                p.hand.addElement(hands[s][i]);
            CardGameThread.sortHand(p.hand);
        }
        CardGameThread.selectedTile = null;
        CardGameThread.pendingTile = null;
        CardGameThread.actingSeat = turn;
        CardGameThread.players[0].updateDiscardMarker();
    }

    static Tile[] with(Tile[] base, int count, Tile... more) {
        Tile[] t = new Tile[count + more.length];
        System.arraycopy(more, 0, t, 0, more.length);
        System.arraycopy(base, 0, t, more.length, count);
        return t;
    }
}
