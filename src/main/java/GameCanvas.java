/*
 * Turns key presses into static flags that the controller reads and clears, and paints whichever
 * screen the static `screen` value selects, using game state held in static fields of
 * CardGameThread. The static fields are shared by the canvas, the controller and the tests, so any
 * of them may change what the next paint shows. Text screens work in two steps: setMessage wraps
 * text to the screen width into `lines`, and paint draws those lines from `scrollPos` down,
 * starting at the marker point. The table screen is built from paintSeats, tiles, tile and box,
 * each returning or advancing the y where the next row begins.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画面与按键：把按键变成控制器每帧读取的标志，并按控制器的状态画出各个画面
 * The screen and the keys; also starts the program.
 */
public class GameCanvas extends Canvas {

    // 当前画面
    public static int screen = 10;
    /**
     * pickIndex starts at -1, meaning no tile is picked, and is reset to -1 whenever the tile view
     * opens. On screen 100 both cursorIndex and pickIndex highlight a cell. tick counts table
     * paints only while the result delay below is running.
     */
    public static int menuItem, selectIndex, cursorIndex, pickIndex = -1, viewSeat, rulesChoice,
            subOption, fanPage, soundOption, savedAiLevel, animTimer, confirmIndex, upHint,
            downHint, upRequested, downRequested, tick, soundId;
    // 按键标志：1 表示按下，控制器处理后清零
    public static int upKey, downKey, leftKey, rightKey, actionKey, backKey, enterKey, cancelKey,
            infoKey, exitKey, toggleKey, switchKey, keyM, keyI, keyH, keyG, keyD;
    /**
     * menuOpen draws an overlay box on top of every screen. resumeFlag is set only when hideNotify
     * switches sound off, so that the sound can be restored later.
     */
    public static boolean menuOpen, resumeFlag, showAll, inputEnabled;

    // 文字画面的滚动位置与标记
    public int scrollTop, scrollLeft, scrollPos, markerX, markerY;

    /**
     * Only the startup constructor assigns this field, and start() reads it.
     */
    private Main main;
    // 文字画面按屏宽折好的行
    private Vector lines = new Vector();
    /**
     * The same font measures lines in setMessage and draws them in paint, so wrapped lines fit the
     * width they were measured against.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 启动用
    public GameCanvas(Main main, int mode) {
        this.main = main;
    }

    // 游戏画面
    public GameCanvas(Display display) {
        // In full screen mode getWidth and getHeight cover the whole display, and both paint and
        // setMessage lay out against those values.
        setFullScreenMode(true);
    }

    public void start() {
        main.initialize();
        main.showMain();
    }

    public static boolean isLocked() {
        // The game counts as locked when either lockSeat or lockCode holds anything other than -1.
        return CardGameThread.lockSeat != -1 || CardGameThread.lockCode != -1;
    }

    public static boolean isCovered() {
        return false;
    }

    public static boolean isGameOver() {
        return false;
    }

    public static void refresh() {
        // repaint only queues a request; paint runs later on the UI thread.
        Main.controller.canvas.repaint();
    }

    // 进入菜单前：光标放在第一项，打开输入
    public static void prepareRound() {
        menuItem = 0;
        inputEnabled = true;
    }

    // 丢掉片头时按下的键
    public static void clearBoard() {
        CardGameThread.clearInputFlags();
    }

    public void hideNotify() {
        // Called when the canvas leaves the display. It opens the menu overlay and mutes the
        // sound, and it sets resumeFlag only if the sound was on.
        menuOpen = true;
        if (CardGameThread.soundMode != 0) {
            CardGameThread.soundMode = 0;
            resumeFlag = true;
        }
    }

    public void resetView() {
        // setMessage appends to `lines`, so call this before loading new text, or the new lines
        // will follow the old ones.
        lines.removeAllElements();
        markerX = 4;
        markerY = 4;
        scrollPos = 0;
    }

    public void setMessage(String text) {
        // The width leaves a 4-pixel margin on each side, matching the default markerX. Char i
        // ends a line at the end of the text, at a newline, or when start..i would be too wide.
        // The line taken is start..i-1. A newline is skipped, and any other char starts the next
        // line. Example: "ab\ncd" gives "ab" at i=2, then start=3 and "cd" at i=5. The i == length
        // test comes first, so substringWidth is never asked for a char past the end. Empty text
        // yields one empty line.
        int w = getWidth() - 8, start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n'
                    || font.substringWidth(text, start, i - start + 1) > w) {
                lines.addElement(text.substring(start, i));
                start = i < text.length() && text.charAt(i) == '\n' ? i + 1 : i;
            }
        }
    }

    public void placeMarker(int x, int y) {
        markerX = x;
        markerY = y;
    }

    public void scrollUp() {
        if (scrollPos > 0)
            scrollPos--;
    }

    public void scrollDown() {
        // The last line can scroll to the top but no further. With no lines the bound is -1, so
        // scrolling does nothing.
        if (scrollPos < lines.size() - 1)
            scrollPos++;
    }

    /**
     * Only sets flags. The controller reads each flag and clears it, and Emulator.noKeyPending
     * waits for all of them to be 0. keyM, keyI, keyH, keyG and keyD are never set here.
     */
    public void keyPressed(int keyCode) {
        // These raw codes are checked before getGameAction, so the soft keys never turn into
        // directions. The tests name -6, -7 and -8 SOFT_LEFT, SOFT_RIGHT and CLEAR.
        if (keyCode == -6) {
            backKey = 1;
        } else if (keyCode == -7) {
            enterKey = 1;
        } else if (keyCode == -8) {
            cancelKey = 1;
        } else if (keyCode == KEY_NUM9) {
            infoKey = 1;
        } else if (keyCode == KEY_STAR) {
            // 牌桌上只在自己摸牌后的回合打开查看牌
            if (screen != 1) {
                exitKey = 1;
            } else if (CardGameThread.actingSeat == 0 && CardGameThread.players[0].hand.size() % 3 == 2) {
                pickIndex = -1;
                // The screen changes here directly, not through a flag. Resetting pickIndex means
                // no earlier pick is highlighted.
                screen = 100;
            }
        } else if (keyCode == KEY_NUM0) {
            toggleKey = 1;
        } else if (keyCode == KEY_POUND) {
            switchKey = 1;
        } else {
            // Any other key goes through the device's game action mapping. A key that maps to none
            // sets nothing.
            switch (getGameAction(keyCode)) {
                case UP: upKey = 1; break;
                case DOWN: downKey = 1; break;
                case LEFT: leftKey = 1; break;
                case RIGHT: rightKey = 1; break;
                case FIRE: actionKey = 1; break;
            }
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight(), fh = font.getHeight();
        g.setFont(font);
        g.setColor(0x006000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        if (screen >= 10 && screen <= 12) {
            box(g, w / 4, h / 3, w / 2, h / 3, false);
        } else if (screen == 0) {
            // Items 0 to 8, with 6 never drawn, 8 only during a round, and 0 only outside one. y
            // advances only for drawn items, so there are no gaps. Outside a round the visible
            // order is 0-5 then 7, and the menu test's wrap from 0 up to 7 follows that order.
            for (int i = 0, y = 4; i <= 8; i++) {
                if (i == 6 || i == 8 && !CardGameThread.roundStarted || i == 0 && CardGameThread.roundStarted)
                    continue;
                box(g, w / 4, y, w / 2, fh + 2, i == menuItem);
                g.drawString("" + i, w / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
                y += fh + 6;
            }
        } else if (screen == 15) {
            g.drawString((subOption == 0 ? "> " : "  ") + soundOption, 8, 8, 0);
            g.drawString((subOption == 1 ? "> " : "  ") + CardGameThread.aiLevel, 8, 8 + fh, 0);
        } else if (screen == 21) {
            g.drawString("< " + rulesChoice + " >", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
        } else if (screen == 16 || screen == 17 || screen == 19) {
            // Lines are drawn from scrollPos downward at markerY, stopping when they run out or y
            // passes the bottom edge.
            for (int i = scrollPos, y = markerY; i < lines.size() && y < h; i++, y += fh)
                g.drawString((String) lines.elementAt(i), markerX, y, 0);
        } else if (screen == 18 || screen == 20 || screen == 2) {
            for (int i = 0; i < 4; i++) {
                Player2 p = CardGameThread.players[i];
                g.drawString(CardGameThread.seatLabels[i] + " " + p.score
                        + (screen == 2 ? " " + p.scoreChange : ""), 8, 8 + i * fh, 0);
            }
            if (screen == 20) {
                // Two choice boxes sit at 1/8 and 5/8 of the width, and confirmIndex picks the
                // highlighted one.
                box(g, w / 8, h / 2, w / 4, fh, confirmIndex == 0);
                box(g, w * 5 / 8, h / 2, w / 4, fh, confirmIndex == 1);
            }
        } else if (screen == 44) {
            // A negative dealerSeat, when no dealer is set, falls back to label 0 so the array
            // index stays valid.
            g.drawString(CardGameThread.seatLabels[CardGameThread.dealerSeat < 0 ? 0 : CardGameThread.dealerSeat]
                    + " " + CardGameThread.seatLabels[CardGameThread.windRound], w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
        } else if (screen == 1) {
            paintTable(g, w, h, fh);
            // 和牌计完番（soundId 37）约一秒后转到结果画面
            if (CardGameThread.drawGame && soundId == 37 && ++tick > 50) {
                soundId = 0;
                screen = 37;
            }
        } else if (screen == 4) {
            int y = paintSeats(g, w, 2, fh);
            tiles(g, CardGameThread.discardPile, 0, CardGameThread.discardPile.size(), 2, y, w, fh);
        } else if (screen == 100) {
            ObjectList wall = CardGameThread.drawPile, hand = CardGameThread.players[viewSeat].hand;
            int cw = w / 10;
            for (int i = 0; i < wall.size() + hand.size(); i++) {
                Tile t = (Tile) (i < wall.size() ? wall.elementAt(i) : hand.elementAt(i - wall.size()));
                // 牌墙和手牌各按自己的位置排列，手牌另起一行
                int at = i < wall.size() ? i : i - wall.size();
                // Each part is laid out ten cells per row. The hand starts after ceil(wall/10)
                // rows plus one empty row. Example: 55 wall tiles use rows 0-5 ((55+9)/10 = 6), so
                // the first hand tile goes in row 7.
                int x = at % 10 * cw, y = (i < wall.size() ? at / 10 : (wall.size() + 9) / 10 + 1 + at / 10) * (fh + 1);
                // The index runs across the wall and then the hand, so cursorIndex equal to
                // wall.size() is the first hand tile.
                box(g, x, y, cw - 1, fh, i == cursorIndex || i == pickIndex);
                // Labels show for every cell under showAll; otherwise only seat 0's own hand is
                // labelled.
                if (showAll || i >= wall.size() && viewSeat == 0)
                    g.drawString(Main.indexToLabel(t.number), x + 1, y, 0);
            }
        } else if (screen == 37) {
            // A targetSeat of -1, as after an empty-wall draw, omits the winner and fan line.
            if (CardGameThread.targetSeat != -1)
                g.drawString(CardGameThread.seatLabels[CardGameThread.targetSeat] + " " + FanCounter.totalFan, 8, 8, 0);
            for (int i = 0; i < 4; i++)
                g.drawString(CardGameThread.seatLabels[i] + " " + CardGameThread.players[i].scoreChange, 8, 8 + (i + 1) * fh, 0);
        } else if (screen == 3) {
            // n counts the nonzero fan entries, four to a page. Each entry's slot is its index
            // before the increment, and its row is (n-1)%4 after it. Example: the 5th nonzero
            // entry has slot 4, so it lands on page 1, row 0.
            for (int i = 0, n = 0; i < FanCounter.FAN_COUNTS.length; i++) {
                if (FanCounter.FAN_COUNTS[i] > 0 && n++ / 4 == fanPage)
                    g.drawString(FanCounter.FAN_NAMES[i] + " " + FanCounter.FAN_POINTS[i] + " * "
                            + FanCounter.FAN_COUNTS[i], 8, 8 + (n - 1) % 4 * fh, 0);
            }
        }
        // Painted last, so the menu overlay covers whatever screen is underneath.
        if (menuOpen) {
            g.setColor(0x000000);
            g.fillRect(w / 6, h / 3, w * 2 / 3, h / 3);
            g.setColor(0xffffff);
            g.drawRect(w / 6, h / 3, w * 2 / 3, h / 3);
        }
    }

    // 牌桌：各家花牌与明牌、弃牌、刚打出的牌、余牌数、自己的手牌与可选动作
    private void paintTable(Graphics g, int w, int h, int fh) {
        int y = paintSeats(g, w, 0, fh), cw = w / 9;
        ObjectList d = CardGameThread.discardPile;
        // Only the last 18 discards are drawn; Math.max keeps the start at 0 for shorter piles.
        y = tiles(g, d, Math.max(0, d.size() - 18), d.size(), 0, y, w, fh);
        // The pending and claimed tiles share the row below the discards, one cell apart.
        if (CardGameThread.pendingTile != null)
            tile(g, CardGameThread.pendingTile, 0, y, cw, fh + 4);
        if (CardGameThread.claimedTile != null)
            tile(g, CardGameThread.claimedTile, cw + 2, y, cw, fh + 4);
        g.setColor(0xffffff);
        g.drawString("" + CardGameThread.remainingTiles(), w - 2, y, Graphics.TOP | Graphics.RIGHT);
        y += fh + 8;
        Player2 me = CardGameThread.players[0];
        ObjectList row = new ObjectList();
        for (int i = 0; i < me.melds.size(); i++)
            row.merge((ObjectList) me.melds.elementAt(i));
        row.merge(me.hand);
        for (int i = 0; i < row.size(); i++)
            tile(g, (Tile) row.elementAt(i), i % CardGameThread.handLimit * cw,
                    y + i / CardGameThread.handLimit * (fh + 6), cw - 1, fh + 4);
        // Rows use ceiling division. For example, 17 tiles with a handLimit of 9 give (17+8)/9 = 2
        // rows of height fh+6.
        y += ((row.size() + CardGameThread.handLimit - 1) / CardGameThread.handLimit) * (fh + 6) + 2;
        // Mode 1 draws five action boxes, yellow when selectable and grey when not, with a red
        // frame on selectIndex. The tests pass a claim by moving selectIndex to 4.
        if (CardGameThread.selectMode == 1) {
            for (int i = 0; i < 5; i++) {
                g.setColor(CardGameThread.selectableActions[i] ? 0xffff00 : 0x808080);
                g.fillRect(i * cw * 2 + 1, y, cw * 2 - 4, fh);
                if (i == selectIndex) {
                    g.setColor(0xff0000);
                    g.drawRect(i * cw * 2, y - 1, cw * 2 - 2, fh + 2);
                }
            }
        } else if (CardGameThread.selectMode == 3) {
            // Mode 3 draws one tile per option, taken from cardAt, two cells apart, with the red
            // frame drawn at selectIndex on the same spacing.
            for (int i = 0; i < me.options.size(); i++)
                tile(g, me.cardAt(i), i * cw * 2, y, cw, fh + 4);
            g.setColor(0xff0000);
            g.drawRect(selectIndex * cw * 2 - 1, y - 1, cw + 2, fh + 6);
        }
    }

    // 各家：座位、手牌数、花牌、明牌
    private int paintSeats(Graphics g, int w, int y, int fh) {
        for (int s = 0; s < 4; s++) {
            Player2 p = CardGameThread.players[s];
            g.setColor(0xffffff);
            // Seat 0 shows no tile count beside its label.
            g.drawString(CardGameThread.seatLabels[s] + (s == 0 ? "" : " " + p.hand.size()), 0, y, 0);
            ObjectList shown = p.exposed.copy();
            for (int i = 0; i < p.melds.size(); i++)
                shown.merge((ObjectList) p.melds.elementAt(i));
            // Flowers and then melds are drawn after a 24-pixel indent, wrapping within the width.
            // The next seat starts at the returned y.
            y = tiles(g, shown, 0, shown.size(), 24, y, w, fh);
        }
        return y;
    }

    // 一列列的小牌，返回下一行的 y
    private int tiles(Graphics g, ObjectList list, int from, int to, int x0, int y, int w, int fh) {
        int cw = 14, x = x0;
        for (int i = from; i < to; i++, x += cw) {
            // Cells are a fixed 14 pixels wide. A cell that would cross w starts a new row back at
            // x0.
            if (x + cw > w) {
                x = x0;
                y += fh + 1;
            }
            tile(g, (Tile) list.elementAt(i), x, y, cw - 1, fh);
        }
        // The return leaves a 2-pixel gap below the last row. Even an empty range reserves one
        // row.
        return y + fh + 2;
    }

    private void tile(Graphics g, Tile t, int x, int y, int tw, int th) {
        box(g, x, y, tw, th, t.isHighlighted);
        g.drawString(Main.indexToLabel(t.number), x + 1, y + 1, 0);
    }

    // 占位方框，选中的为黄色
    private void box(Graphics g, int x, int y, int bw, int bh, boolean lit) {
        // Lit boxes are yellow and others light grey, each with a black outline. drawRect spans
        // bw+1 by bh+1 pixels, one more than the fill.
        g.setColor(lit ? 0xffff00 : 0xf0f0f0);
        g.fillRect(x, y, bw, bh);
        g.setColor(0x000000);
        g.drawRect(x, y, bw, bh);
    }
}
