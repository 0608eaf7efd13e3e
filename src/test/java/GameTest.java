/*
 * Plays the game in MicroEmulator by key presses through Emulator, checking screens, static game
 * state and the "gamedate" record store. Tests run in name order and build on each other: each
 * starts from the menu item, settings, scores or round left by the one before. Records 1-4 hold
 * the seat scores, and 5, 6 and 7 hold the sound setting, AI level and rules variant. Table tests
 * set up hands with Emulator.arrange, offer discards or draws, and drive claims, chows, kongs and
 * wins through the selectMode choices.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The player's jobs, each run from the MIDlet in MicroEmulator and driven by keys, in the order a
 * player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * The static initializer calls Emulator.code, which calls start(), so loading this class
     * launches the emulator. The codes follow the emulated device's key mapping.
     */
    static final int UP = Emulator.code(Canvas.UP), DOWN = Emulator.code(Canvas.DOWN),
            LEFT = Emulator.code(Canvas.LEFT), RIGHT = Emulator.code(Canvas.RIGHT);

    static String record(int id) {
        return CardGameThread.readRecord("gamedate", null, id);
    }

    static Player2[] p() {
        return CardGameThread.players;
    }

    static Main midlet() {
        // The running MIDlet, used by the pause test to call pauseApp and startApp directly.
        return (Main) org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    static void press(int... keys) {
        for (int k : keys)
            Emulator.press(k);
    }

    @Test
    public void t01_startShowsTheMenuWithDefaultsStored() {
        // The first start stores the defaults: 2000 for each seat, then "1", "4" and "0" in
        // records 5-7.
        Emulator.start();
        assertEquals(0, GameCanvas.screen);
        for (int i = 1; i <= 4; i++)
            assertEquals("2000", record(i));
        assertEquals("1", record(5));
        assertEquals("4", record(6));
        assertEquals("0", record(7));
        // the menu wraps and skips item 6
        press(UP);
        assertEquals(7, GameCanvas.menuItem);
        press(UP);
        assertEquals(5, GameCanvas.menuItem);
        press(DOWN, DOWN);
        assertEquals(0, GameCanvas.menuItem);
    }

    @Test
    public void t02_optionsConfirmSavesAndCancelRestores() {
        // The cursor is left on 0 by t01, so DOWN and FIRE open options screen 15.
        press(DOWN, Emulator.code(Canvas.FIRE));
        assertEquals(15, GameCanvas.screen);
        // RIGHT turns the sound from the stored 1 to 0, DOWN moves to the AI row, LEFT lowers the
        // level from 5 to 4, and SOFT_LEFT confirms and stores both.
        press(RIGHT, DOWN, LEFT, Emulator.SOFT_LEFT);
        assertEquals(0, GameCanvas.screen);
        assertEquals(0, CardGameThread.soundMode);
        assertEquals(4, CardGameThread.aiLevel);
        assertEquals("0", record(5));
        assertEquals("4", record(6));

        // The same edits would now set the AI level to 3. SOFT_RIGHT cancels them, so the saved 0
        // and 4 remain in memory and in record 6.
        press(Emulator.code(Canvas.FIRE), RIGHT, DOWN, LEFT, Emulator.SOFT_RIGHT);
        assertEquals(0, GameCanvas.screen);
        assertEquals(0, CardGameThread.soundMode);
        assertEquals(4, CardGameThread.aiLevel);
        assertEquals("4", record(6));
        // Restores the level Emulator.start set, for the tests that follow.
        CardGameThread.aiLevel = 5;
    }

    @Test
    public void t03_rulesVariantSavedAndReadBack() {
        // DOWN moves to item 2, the rules screen. RIGHT then SOFT_RIGHT leaves rulesIndex at 0.
        // Reopening and pressing LEFT from 0 gives choice 2, and FIRE saves it.
        press(DOWN, Emulator.code(Canvas.FIRE), RIGHT, Emulator.SOFT_RIGHT);
        assertEquals(0, CardGameThread.rulesIndex);
        press(Emulator.code(Canvas.FIRE), LEFT);
        assertEquals(2, GameCanvas.rulesChoice);
        Emulator.fire();
        assertEquals(0, GameCanvas.screen);
        assertEquals("2", record(7));
        // Clearing the in-memory value first proves that loadSettings reads record 7.
        CardGameThread.rulesIndex = 0;
        Main.controller.loadSettings();
        assertEquals(2, CardGameThread.rulesIndex);
    }

    @Test
    public void t04_guideScrollsWithinItsTextAndReturns() {
        press(DOWN, Emulator.code(Canvas.FIRE));
        assertEquals(16, GameCanvas.screen);
        GameCanvas view = Emulator.canvas();
        press(DOWN);
        assertEquals(1, view.scrollPos);
        press(UP, UP);
        assertEquals(0, view.scrollPos);
        // Forty DOWNs stop at the last line. An end between 1 and 40 shows both that the text is
        // longer than two lines and that the scrolling clamps.
        for (int i = 0; i < 40; i++)
            press(DOWN);
        int end = view.scrollPos;
        assertTrue(end > 1 && end < 40);
        press(Emulator.SOFT_RIGHT);
        assertEquals(0, GameCanvas.screen);
        assertEquals(3, GameCanvas.menuItem);
    }

    @Test
    public void t05_scoresResetOnlyAfterConfirming() {
        for (int i = 0; i < 4; i++)
            p()[i].score = 1500 + i;
        // DOWN twice from item 3 reaches item 5, and SOFT_LEFT opens confirm screen 20. FIRE on
        // the first choice leaves the scores unchanged; the second, reached with RIGHT, resets
        // them and writes records 1-4.
        press(DOWN, DOWN, Emulator.code(Canvas.FIRE), Emulator.SOFT_LEFT);
        assertEquals(20, GameCanvas.screen);
        Emulator.fire();
        assertEquals(18, GameCanvas.screen);
        assertEquals(1501, p()[1].score);
        press(Emulator.SOFT_LEFT, RIGHT, Emulator.code(Canvas.FIRE));
        for (int i = 0; i < 4; i++) {
            assertEquals(2000, p()[i].score);
            assertEquals("2000", record(i + 1));
        }
        press(Emulator.SOFT_RIGHT);
        assertEquals(5, GameCanvas.menuItem);
    }

    /**
     * Counts every tile in the wall, discards, hands, flowers and melds. The full set is 144.
     */
    static int tilesInPlay() {
        int n = CardGameThread.drawPile.size() + CardGameThread.discardPile.size();
        for (int s = 0; s < 4; s++) {
            n += p()[s].hand.size() + p()[s].exposed.size();
            for (int i = 0; i < p()[s].melds.size(); i++)
                n += ((ObjectList) p()[s].melds.elementAt(i)).size();
        }
        return n;
    }

    @Test
    public void t06_newGameDealsSixteenEachWithFlowersAside() {
        // Five UPs move the cursor from item 5 to item 0, which starts a new game.
        press(UP, UP, UP, UP, UP, Emulator.code(Canvas.FIRE));
        // The dealer screen 44 may already be gone, so reaching the table directly also counts.
        Emulator.waitFor("the dealer and dice", 5000, () -> GameCanvas.screen == 44 || GameCanvas.screen == 1);
        Emulator.table();
        assertTrue(CardGameThread.dealerSeat >= 0 && CardGameThread.dealerSeat < 4);
        assertEquals(144, tilesInPlay());
        for (int s = 0; s < 4; s++) {
            for (int i = 0; i < p()[s].hand.size(); i++)
                assertFalse(((Tile) p()[s].hand.elementAt(i)).isFlower());
            for (int i = 0; i < p()[s].exposed.size(); i++)
                assertTrue(((Tile) p()[s].exposed.elementAt(i)).isFlower());
        }
        // Seat 0 holds 16 dealt tiles plus its draw, with each meld counted as three.
        assertEquals(17, p()[0].hand.size() + p()[0].melds.size() * 3);
    }

    @Test
    public void t07_discardIsRefusedUntilItMayBeMade() {
        // Each block below breaks one condition, fires, then restores it. The unchanged hand at
        // the end shows every one of those discards was refused.
        Emulator.table();
        ObjectList hand = p()[0].hand;
        int size = hand.size();
        Tile chosen = CardGameThread.selectedTile;
        press(LEFT);
        assertNotSame(chosen, CardGameThread.selectedTile);
        chosen = CardGameThread.selectedTile;
        int at = hand.indexOf(chosen);

        CardGameThread.selectedTile = null;
        Emulator.fire();
        // A fresh Tile(137) takes the chosen tile's slot and becomes the selection.
        CardGameThread.selectedTile = new Tile(137);
        hand.setElementAt(CardGameThread.selectedTile, at);
        Emulator.fire();
        hand.setElementAt(chosen, at);
        CardGameThread.selectedTile = chosen;
        CardGameThread.actingSeat = 1;
        Emulator.fire();
        CardGameThread.actingSeat = 0;
        CardGameThread.claimedTile = chosen;
        Emulator.fire();
        CardGameThread.claimedTile = null;
        // With drawGame set, the low tick keeps paint from switching to screen 37 while this
        // discard is refused.
        GameCanvas.tick = -100000;
        CardGameThread.drawGame = true;
        Emulator.fire();
        CardGameThread.drawGame = false;
        GameCanvas.tick = 0;
        // With one tile removed, the hand size no longer leaves remainder 2, so this discard is
        // also refused.
        Tile last = (Tile) hand.lastElement();
        hand.removeElement(last);
        Emulator.fire();
        hand.addElement(last);
        assertEquals(size, hand.size());
        assertTrue(hand.contains(chosen));

        // With every condition restored, the discard goes through and removes the chosen tile.
        Emulator.fire();
        assertFalse(hand.contains(chosen));
        assertEquals(size - 1, hand.size());
    }

    /** Seat 3 discards a 5 of characters that seat 0 can pung. */
    static Tile offerAPung(int copy) {
        Tile five = Emulator.tile(1, 5, copy);
        // Seat 0 holds the two copies of the 5 that differ from `copy` (e.g. copy 2 gives copies 3
        // and 0) plus 14 junk tiles. Seat 3 holds 16 junk tiles and the discarded five.
        Emulator.arrange(3, Emulator.with(Emulator.junk(0), 14, Emulator.tile(1, 5, copy ^ 1), Emulator.tile(1, 5, copy ^ 2)),
                Emulator.junk(1), Emulator.junk(2), Emulator.with(Emulator.junk(3), 16, five));
        p()[3].discard(five);
        Emulator.waitFor("the claim choices", 10000, () -> CardGameThread.selectMode == 1);
        return five;
    }

    @Test
    public void t08_aClaimIsChosenOrPassedByKeys() {
        Emulator.table();
        offerAPung(0);
        // The pung is preselected at index 2, and action 3 is not offered.
        assertEquals(2, GameCanvas.selectIndex);
        assertFalse(CardGameThread.selectableActions[3]);
        Emulator.fire();
        Emulator.waitFor("the pung", 10000, () -> p()[0].melds.size() == 1);

        Emulator.table();
        Tile five = offerAPung(1);
        // A single RIGHT goes from 2 to 4, skipping the unselectable 3. Firing on 4 passes, and
        // the five lands on the discard pile.
        press(RIGHT);
        assertEquals(4, GameCanvas.selectIndex);
        Emulator.fire();
        Emulator.waitFor("the discard to go by", 10000, () -> CardGameThread.discardPile.contains(five));
        assertEquals(0, p()[0].melds.size());
    }

    @Test
    public void t09_chowVariantKongChoiceAndSelfDrawnWinByKeys() {
        Emulator.table();
        Tile four = Emulator.tile(1, 4, 1);
        // Seat 0 holds 2, 3, 5 and 6 of characters, so seat 1's 4 allows three chows. FIRE enters
        // variant mode 2. RIGHT moves to the second variant, and the asserted ranks show it is
        // 3-4-5.
        Emulator.arrange(1, Emulator.with(Emulator.junk(0), 12, Emulator.tile(1, 2, 0), Emulator.tile(1, 3, 0),
                Emulator.tile(1, 5, 0), Emulator.tile(1, 6, 0)),
                Emulator.with(Emulator.junk(1), 16, four), Emulator.junk(2), Emulator.junk(3));
        p()[1].discard(four);
        Emulator.waitFor("the chow offer", 10000, () -> CardGameThread.selectMode == 1);
        Emulator.fire();
        assertEquals(2, CardGameThread.selectMode);
        press(RIGHT, Emulator.code(Canvas.FIRE));
        Emulator.waitFor("the chow", 10000, () -> p()[0].melds.size() == 1);
        ObjectList meld = (ObjectList) p()[0].melds.elementAt(0);
        assertEquals(3, ((Tile) meld.elementAt(0)).rank);
        assertEquals(5, ((Tile) meld.elementAt(2)).rank);

        Emulator.table();
        // Nine junk tiles, four 5s and three 9s make 16. Drawing the last 9 offers two kongs in
        // mode 3, and RIGHT picks the second, whose first rank is 9.
        Tile[] hand = Emulator.with(Emulator.junk(0), 9, Emulator.tile(1, 5, 0), Emulator.tile(1, 5, 1),
                Emulator.tile(1, 5, 2), Emulator.tile(1, 5, 3), Emulator.tile(1, 9, 0), Emulator.tile(1, 9, 1),
                Emulator.tile(1, 9, 2));
        Emulator.arrange(0, hand, Emulator.junk(1), Emulator.junk(2), Emulator.junk(3));
        draw(Emulator.tile(1, 9, 3));
        Emulator.fire();
        assertEquals(3, CardGameThread.selectMode);
        press(RIGHT, Emulator.code(Canvas.FIRE));
        Emulator.waitFor("the kong", 10000, () -> p()[0].melds.size() == 1);
        assertEquals(9, ((Tile) ((ObjectList) p()[0].melds.elementAt(0)).elementAt(0)).rank);

        Emulator.table();
        // The hand comes from RulesTest.waitingOnNineBamboo. Drawing a 9 of bamboo opens the
        // choices with index 0 selected, and firing it makes seat 0 the winner.
        Emulator.arrange(0, RulesTest.waitingOnNineBamboo(), Emulator.junk(1), Emulator.junk(2), Emulator.junk(3));
        draw(Emulator.tile(3, 9, 1));
        assertEquals(0, GameCanvas.selectIndex);
        Emulator.fire();
        Emulator.waitFor("the result", 10000, () -> GameCanvas.screen == 37);
        assertEquals(0, CardGameThread.targetSeat);
        assertEquals(2, FanCounter.actionType);
    }

    /** Seat 0 draws `tile` as the controller hands it on. */
    static void draw(Tile tile) {
        // Delivers a draw event carrying the one tile straight to seat 0's player, bypassing the
        // controller. The action choice must then be open.
        GameEvent e = new GameEvent();
        e.code = 602;
        e.hand = new ObjectList();
        e.hand.addElement(tile);
        p()[0].onMessage(e);
        assertEquals(1, CardGameThread.selectMode);
    }

    @Test
    public void t10_tableInfoAndTileViewSwap() {
        Emulator.table();
        // NUM9 toggles between the table and info screen 4.
        press(Canvas.KEY_NUM9);
        assertEquals(4, GameCanvas.screen);
        press(Canvas.KEY_NUM9);
        assertEquals(1, GameCanvas.screen);

        press(Canvas.KEY_STAR);
        assertEquals(100, GameCanvas.screen);
        assertEquals(-1, GameCanvas.pickIndex);
        // NUM0 sets showAll, and each POUND moves viewSeat on by one. One POUND reaches seat 1,
        // and three more return to 0.
        press(Canvas.KEY_NUM0, Canvas.KEY_POUND);
        assertTrue(GameCanvas.showAll);
        assertEquals(1, GameCanvas.viewSeat);
        press(Canvas.KEY_POUND, Canvas.KEY_POUND, Canvas.KEY_POUND);
        assertEquals(0, GameCanvas.viewSeat);
        ObjectList wall = CardGameThread.drawPile;
        int i = 0;
        // Skips flower tiles so the tile swapped from the wall is an ordinary one.
        while (((Tile) wall.elementAt(i)).isFlower())
            i++;
        GameCanvas.cursorIndex = i;
        Tile fromWall = (Tile) wall.elementAt(i), fromHand = (Tile) p()[0].hand.elementAt(0);
        // The first FIRE picks the wall tile and moves the cursor to wall.size(), the first hand
        // cell in the view's layout. The second FIRE swaps the two tiles.
        press(Emulator.code(Canvas.FIRE));
        assertEquals(wall.size(), GameCanvas.cursorIndex);
        press(Emulator.code(Canvas.FIRE));
        assertSame(fromHand, wall.elementAt(i));
        assertTrue(p()[0].hand.contains(fromWall));
        press(Canvas.KEY_STAR);
        assertEquals(1, GameCanvas.screen);
    }

    @Test
    public void t10a_starDuringAClaimOfferKeepsTheOffer() {
        Emulator.table();
        Tile five = offerAPung(2);
        // While seat 3's discard is on offer, actingSeat is not 0, so STAR leaves the table and
        // the offer as they are.
        press(Canvas.KEY_STAR);
        assertEquals(1, GameCanvas.screen);
        assertEquals(1, CardGameThread.selectMode);
        press(RIGHT);
        Emulator.fire();
        Emulator.waitFor("the discard to go by", 10000, () -> CardGameThread.discardPile.contains(five));
        Emulator.waitFor("the next seat", 10000, () -> CardGameThread.actingSeat != 3);
    }

    @Test
    public void t11_leaveTheHandAndResumeIt() {
        Emulator.table();
        // SOFT_LEFT opens the menu on item 8, which appears only during a round. SOFT_RIGHT goes
        // back to the table, and FIRE on item 8 resumes without requesting an exit.
        press(Emulator.SOFT_LEFT);
        assertEquals(0, GameCanvas.screen);
        assertEquals(8, GameCanvas.menuItem);
        press(Emulator.SOFT_RIGHT);
        assertEquals(1, GameCanvas.screen);
        press(Emulator.SOFT_LEFT, Emulator.code(Canvas.FIRE));
        assertEquals(1, GameCanvas.screen);
        assertFalse(CardGameThread.exitRequested);
    }

    @Test
    public void t12_pauseMutesAndTheSoftKeyBringsSoundBack() throws Exception {
        Emulator.table();
        CardGameThread.soundMode = 1;
        // Pausing must open the menu and mute the sound. After startApp the menu stays open until
        // SOFT_LEFT, which brings the sound back.
        midlet().pauseApp();
        assertTrue(GameCanvas.menuOpen);
        assertEquals(0, CardGameThread.soundMode);
        midlet().startApp();
        assertSame(Emulator.canvas(), Display.getDisplay(midlet()).getCurrent());
        Emulator.sleep(300);
        assertTrue(GameCanvas.menuOpen);
        press(Emulator.SOFT_LEFT);
        assertFalse(GameCanvas.menuOpen);
        assertEquals(1, CardGameThread.soundMode);
        // Turns the sound off again for the tests that follow.
        CardGameThread.soundMode = 0;
    }

    static int sum() {
        return p()[0].score + p()[1].score + p()[2].score + p()[3].score;
    }

    /** Plays seat 0 by keys, passing every claim, until the hand's result shows. */
    static void playToTheResult() {
        // Capped at 200 turns. Each pass either moves to index 4 and passes an offered claim, or
        // fires to discard the selected tile.
        for (int turns = 0; GameCanvas.screen == 1; turns++) {
            assertTrue("the hand ends", turns < 200);
            Emulator.waitFor("seat 0 to act or the end", 60000, () -> Emulator.myTurn()
                    || CardGameThread.selectMode == 1 || GameCanvas.screen != 1);
            if (GameCanvas.screen != 1)
                break;
            while (CardGameThread.selectMode == 1 && GameCanvas.selectIndex != 4)
                press(RIGHT);
            Emulator.fire();
        }
        assertEquals(37, GameCanvas.screen);
    }

    /** From the result: fan list, scoreboard, then the next deal; checks scores and the dealer. */
    static void toTheNextDeal() {
        // Taken before the keys move on. After a draw (winner -1) or a dealer win the dealer
        // stays; otherwise the deal moves to previousSeat(dealer).
        int dealer = CardGameThread.dealerSeat, winner = CardGameThread.targetSeat;
        press(Emulator.code(Canvas.FIRE));
        assertEquals(3, GameCanvas.screen);
        press(Emulator.code(Canvas.FIRE));
        assertEquals(2, GameCanvas.screen);
        press(Emulator.code(Canvas.FIRE));
        Emulator.waitFor("the next deal", 10000, () -> GameCanvas.screen == 1);
        for (int i = 0; i < 4; i++)
            assertEquals("" + p()[i].score, record(i + 1));
        int next = winner == -1 || winner == dealer ? dealer : CardGameThread.previousSeat(dealer);
        assertEquals("dealer " + dealer + " winner " + winner, next, CardGameThread.dealerSeat);
    }

    @Test
    public void t13_aHandIsPlayedToTheScoreboardAndTheNextDeal() {
        Emulator.table();
        // Scores only move between seats, so their total is unchanged by the hand.
        int total = sum();
        playToTheResult();
        assertEquals(total, sum());
        toTheNextDeal();
        Emulator.table();
        assertEquals(144, tilesInPlay());
    }

    @Test
    public void t14_anEmptyWallIsADrawGameAndTheDealerStays() {
        Emulator.table();
        ObjectList wall = CardGameThread.drawPile;
        // Moves wall tiles onto the discards until reserveCount remain, keeping all 144 in play so
        // the hand soon ends as a draw.
        while (wall.size() > CardGameThread.reserveCount) {
            CardGameThread.discardPile.addElement(wall.elementAt(0));
            wall.removeElementAt(0);
        }
        // Seat 0 gets 16 junk tiles and a lone 1 of characters, a hand that will not win.
        Emulator.arrange(0, Emulator.with(Emulator.junk(0), 16, Emulator.tile(1, 1, 0)), Emulator.junk(1),
                Emulator.junk(2), Emulator.junk(3));
        playToTheResult();
        assertEquals(-1, CardGameThread.targetSeat);
        toTheNextDeal();
    }
}
