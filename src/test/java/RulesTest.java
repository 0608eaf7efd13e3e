/*
 * Drives the running game: each test deals fixed hands with Emulator.arrange, acts through a
 * Player2 method or a hand-built event, then polls the static state of CardGameThread, GameCanvas
 * and FanCounter with Emulator.waitFor, since the controller answers on its own thread. Because
 * that state is static and shared, the @Before reset to a fresh table is what keeps one test's
 * melds, scores and counters out of the next. The scoring tests skip the controller and call
 * FanCounter.countFans directly, then read each seat's scoreChange.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Claims sent through Player2's methods and handled by the running controller, claim priority,
 * the winning-hand test and fan counting.
 */
public class RulesTest {

    /**
     * The controller's own seat array, not a copy, so changes made here reach the game directly.
     */
    static Player2[] p() {
        return CardGameThread.players;
    }

    /**
     * A tile of suit 1, the characters; `copy` picks which of the identical copies, so two calls
     * with the same rank still give distinct objects.
     */
    static Tile m(int rank, int copy) {
        return Emulator.tile(1, rank, copy);
    }

    /** Sixteen tiles waiting on 9 bamboo: 1-9 characters, 1-6 dots, one 9 bamboo. */
    static Tile[] waitingOnNineBamboo() {
        // Indices 0-8 give characters 1-9 and indices 9-14 give dots 1-6, which is five complete
        // runs, so only the lone 9 bamboo needs its pair.
        Tile[] t = new Tile[16];
        for (int i = 0; i < 15; i++)
            t[i] = Emulator.tile(1 + i / 9, 1 + i % 9, 0);
        t[15] = Emulator.tile(3, 9, 0);
        return t;
    }

    @Before
    public void atMyTurn() {
        Emulator.table();
    }

    /** Seat `from` discards `tile`, and the controller offers it round. */
    static void discard(int from, Tile tile) {
        p()[from].discard(tile);
        // Compares by identity: it waits until the controller holds this very tile as the one on
        // offer.
        Emulator.waitFor("the discard", 10000, () -> CardGameThread.pendingTile == tile);
    }

    @Test
    public void chowTakesTheVariantFromTheSeatBefore() {
        Tile one = m(1, 1);
        // Seat 1 discards, and seat 0 is the next to play, so only seat 0 may chow, holding 2 and
        // 3 characters around the discarded 1.
        Emulator.arrange(1, Emulator.with(Emulator.junk(0), 14, m(2, 0), m(3, 0)),
                Emulator.with(Emulator.junk(1), 16, one), Emulator.junk(2), Emulator.junk(3));
        discard(1, one);
        Emulator.waitFor("the chow offer", 10000, () -> CardGameThread.selectMode == 1);
        assertTrue(CardGameThread.selectableActions[3]);
        p()[0].chow(one, 2);
        Emulator.waitFor("the chow", 10000, () -> p()[0].melds.size() == 1);
        ObjectList meld = (ObjectList) p()[0].melds.elementAt(0);
        // The meld comes out in rank order 2, 1, 3, with the claimed tile second as the variant
        // placed it, and 16 hand tiles minus the 2 used leave 14.
        assertEquals(2, ((Tile) meld.elementAt(0)).rank);
        assertSame(one, meld.elementAt(1));
        assertEquals(3, ((Tile) meld.elementAt(2)).rank);
        assertEquals(14, p()[0].hand.size());
        assertEquals(0, CardGameThread.actingSeat);
    }

    @Test
    public void pungTakesTwoFromTheHand() {
        Tile five = m(5, 2);
        Emulator.arrange(3, Emulator.with(Emulator.junk(0), 14, m(5, 0), m(5, 1)),
                Emulator.junk(1), Emulator.junk(2), Emulator.with(Emulator.junk(3), 16, five));
        // Seat 3's discard can be punged by seat 0 even though seat 0 is not next in turn.
        discard(3, five);
        Emulator.waitFor("the pung offer", 10000, () -> CardGameThread.selectMode == 1);
        p()[0].pung(five);
        Emulator.waitFor("the pung", 10000, () -> p()[0].melds.size() == 1);
        assertEquals(3, ((ObjectList) p()[0].melds.elementAt(0)).size());
        assertEquals(14, p()[0].hand.size());
    }

    @Test
    public void kongOnADiscardDrawsAReplacement() {
        Tile five = m(5, 3);
        // Seat 0 holds 16 tiles, three of them 5 characters; the kong takes those 3 (13 left) and
        // the replacement draw brings the hand back to 14, which the wait below checks.
        Emulator.arrange(3, Emulator.with(Emulator.junk(0), 13, m(5, 0), m(5, 1), m(5, 2)),
                Emulator.junk(1), Emulator.junk(2), Emulator.with(Emulator.junk(3), 16, five));
        discard(3, five);
        Emulator.waitFor("the kong offer", 10000, () -> CardGameThread.selectMode == 1);
        int wall = CardGameThread.drawPile.size();
        p()[0].kong(five, 1);
        Emulator.waitFor("the kong", 10000, () -> p()[0].melds.size() == 1 && p()[0].hand.size() == 14);
        assertEquals(4, ((ObjectList) p()[0].melds.elementAt(0)).size());
        assertTrue(CardGameThread.drawPile.size() < wall);
    }

    @Test
    public void concealedKongAndKongOnAPung() {
        Tile five = m(5, 3);
        // Seat 0's own turn with 17 tiles, all four 5 characters among them; the concealed kong
        // leaves 13, plus one replacement gives 14.
        Emulator.arrange(0, Emulator.with(Emulator.junk(0), 13, m(5, 0), m(5, 1), m(5, 2), five),
                Emulator.junk(1), Emulator.junk(2), Emulator.junk(3));
        p()[0].kong(five, 2);
        Emulator.waitFor("the concealed kong", 10000, () -> p()[0].melds.size() == 1 && p()[0].hand.size() == 14);
        assertEquals(1, p()[0].concealedKongCount);
        assertEquals(4, ((ObjectList) p()[0].melds.elementAt(0)).size());

        // a pung claimed before, and the fourth tile drawn
        Tile nine = m(9, 3);
        Emulator.arrange(0, Emulator.with(Emulator.junk(0), 13, nine), Emulator.junk(1),
                Emulator.junk(2), Emulator.junk(3));
        // A pung of the first three 9 characters is planted as if claimed earlier, with its third
        // tile recorded in `claimed`; seat 0 now adds the fourth.
        ObjectList pung = new ObjectList();
        for (int c = 0; c < 3; c++)
            pung.addElement(m(9, c));
        p()[0].melds.addElement(pung);
        p()[0].claimed.addElement(pung.elementAt(2));
        p()[0].kong(nine, 3);
        Emulator.waitFor("the added kong", 10000, () -> pung.size() == 4 && p()[0].hand.size() == 14);
        // Adding to the pung must clear its claimed record.
        assertTrue(p()[0].claimed.isEmpty());
    }

    @Test
    public void winOnADiscardEndsTheHandAndMovesPoints() {
        Tile nine = Emulator.tile(3, 9, 1);
        Emulator.arrange(3, waitingOnNineBamboo(), Emulator.junk(1), Emulator.junk(2),
                Emulator.with(Emulator.junk(3), 16, nine));
        int before = p()[0].score, payer = p()[3].score;
        discard(3, nine);
        Emulator.waitFor("the win offer", 10000, () -> CardGameThread.selectMode == 1);
        // Index 0 of the offered actions is the win.
        assertTrue(CardGameThread.selectableActions[0]);
        p()[0].declareWin(nine, 1);
        Emulator.waitFor("the result", 10000, () -> GameCanvas.screen == 37);
        assertEquals(0, CardGameThread.targetSeat);
        int gain = p()[0].score - before;
        assertTrue(gain >= FanCounter.baseScore);
        // The discarder alone pays, exactly what the winner gains.
        assertEquals(-gain, p()[3].score - payer);
    }

    @Test
    public void aDiscardedHonourThatMakesThePairKeepsTheConcealedTriplets() {
        // 1, 5 characters and 9 dots as triplets, two bamboo runs and a lone North
        Tile[] hand = new Tile[16];
        // Indices 0-5 give 1 and 5 characters and 6-8 give 9 dots, each rank in copies 0, 1 and 2,
        // so three concealed triplets.
        for (int i = 0; i < 9; i++)
            hand[i] = Emulator.tile(1 + i / 6, i < 6 ? 1 + i / 3 * 4 : 9, i % 3);
        for (int i = 0; i < 6; i++)
            hand[9 + i] = Emulator.tile(3, 1 + i, 0);
        hand[15] = Emulator.tile(4, 4, 0);
        Tile north = Emulator.tile(4, 4, 1);
        Emulator.arrange(3, hand, Emulator.junk(1), Emulator.junk(2),
                Emulator.with(Emulator.junk(3), 16, north));
        discard(3, north);
        Emulator.waitFor("the win offer", 10000, () -> CardGameThread.selectMode == 1);
        p()[0].declareWin(north, 1);
        Emulator.waitFor("the result", 10000, () -> GameCanvas.screen == 37);
        // The discarded North only completes the pair, so none of the three triplets counts as
        // exposed and the fan is still counted once.
        assertEquals(1, FanCounter.FAN_COUNTS[FanCounter.THREE_CONCEALED_TRIPLETS]);
    }

    @Test
    public void winBeatsAPungOfTheNearerSeat() {
        Tile nine = Emulator.tile(3, 9, 1);
        // Seat 2 holds the other two 9 bamboo and could pung the discard, while seat 0 can win on
        // it.
        Emulator.arrange(3, waitingOnNineBamboo(), Emulator.junk(1),
                Emulator.with(Emulator.junk(2), 14, Emulator.tile(3, 9, 2), Emulator.tile(3, 9, 3)),
                Emulator.with(Emulator.junk(3), 16, nine));
        discard(3, nine);
        Emulator.waitFor("the win offer", 10000, () -> CardGameThread.selectMode == 1);
        // Gives the computer seats time to act; seat 2 must still hold back because a pending win
        // outranks its pung.
        Emulator.idle();
        assertEquals("seat 2's pung waits for the win", 0, p()[2].melds.size());
        p()[0].declareWin(nine, 1);
        Emulator.waitFor("the win", 10000, () -> CardGameThread.targetSeat == 0);
        assertEquals(0, p()[2].melds.size());
    }

    @Test
    public void theNearestWinnerComesFirst() {
        // seat 1 discards: seat 0 plays next, seat 3 after it; both can win, seat 3 asks first
        Tile nine = Emulator.tile(3, 9, 1);
        Tile[] other = waitingOnNineBamboo();
        // Seat 3 gets the same waiting hand with a different copy of 9 bamboo as its lone tile, so
        // both seats wait on the discard.
        other[15] = Emulator.tile(3, 9, 2);
        Emulator.arrange(1, waitingOnNineBamboo(), Emulator.with(Emulator.junk(1), 16, nine),
                Emulator.junk(2), other);
        discard(1, nine);
        Emulator.waitFor("the win offer", 10000, () -> CardGameThread.selectMode == 1);
        Emulator.idle();
        // Still no winner after idling: seat 3 does not take the tile ahead of seat 0.
        assertEquals(-1, CardGameThread.targetSeat);
        p()[0].declareWin(nine, 1);
        Emulator.waitFor("the win", 10000, () -> CardGameThread.targetSeat == 0);
    }

    @Test
    public void aPassAsksTheOtherClaimantsAgain() {
        Tile nine = Emulator.tile(3, 9, 1);
        Emulator.arrange(1, waitingOnNineBamboo(), Emulator.with(Emulator.junk(1), 16, nine),
                Emulator.junk(2),
                Emulator.with(Emulator.junk(3), 14, Emulator.tile(3, 9, 2), Emulator.tile(3, 9, 3)));
        discard(1, nine);
        Emulator.waitFor("the win offer", 10000, () -> CardGameThread.selectMode == 1);
        Emulator.idle();
        assertEquals(0, p()[3].melds.size());
        // The offer is cleared by hand before the pass; seat 3's pung then follows only if the
        // pass puts the tile back to the remaining claimants.
        CardGameThread.selectMode = 0;
        p()[0].pass(nine);
        Emulator.waitFor("seat 3's pung", 10000, () -> p()[3].melds.size() == 1);
    }

    @Test
    public void aComputerRobsAKongAddedToAPung() {
        Tile nine = Emulator.tile(3, 9, 3);
        // Seat 3 waits on 9 bamboo, the very rank seat 0 is about to add to its pung.
        Emulator.arrange(0, Emulator.with(Emulator.junk(0), 13, nine), Emulator.junk(1),
                Emulator.junk(2), waitingOnNineBamboo());
        ObjectList pung = new ObjectList();
        for (int c = 0; c < 3; c++)
            pung.addElement(Emulator.tile(3, 9, c));
        p()[0].melds.addElement(pung);
        p()[0].claimed.addElement(pung.elementAt(0));
        p()[0].kong(nine, 3);
        Emulator.waitFor("the result", 10000, () -> GameCanvas.screen == 37);
        assertEquals(3, CardGameThread.targetSeat);
        assertEquals(1, FanCounter.FAN_COUNTS[FanCounter.ROBBING_KONG]);
        // The robbed kong is never completed: the pung keeps three tiles.
        assertEquals(3, pung.size());
    }

    @Test
    public void winningHands() {
        ObjectList hand = new ObjectList();
        for (int i = 0; i < 16; i++)
            hand.addElement(waitingOnNineBamboo()[i]);
        // Each check gets its own copy, so whatever isWinningHand does to its list, the same 16
        // tiles serve every assertion.
        assertTrue(CardGameThread.isWinningHand(hand.copy(), Emulator.tile(3, 9, 1)));
        assertFalse(CardGameThread.isWinningHand(hand.copy(), Emulator.tile(3, 8, 1)));
        // honours: a triplet and a pair of winds pass, two lone dragons do not
        ObjectList honours = new ObjectList();
        for (int i = 0; i < 12; i++)
            honours.addElement(Emulator.tile(1 + i / 9, 1 + i % 9, 0));
        for (int c = 0; c < 3; c++)
            honours.addElement(Emulator.tile(4, 5, c));
        honours.addElement(Emulator.tile(4, 1, 0));
        assertTrue(CardGameThread.isWinningHand(honours.copy(), Emulator.tile(4, 1, 1)));
        assertFalse(CardGameThread.isWinningHand(honours.copy(), Emulator.tile(4, 6, 1)));
        // the right count with a pair in two suits fails
        ObjectList twoPairs = hand.copy();
        // Dropping the 1 character and adding a second 6 dots keeps 16 tiles, but leaves 8
        // characters and 7 dots, neither a multiple of three.
        twoPairs.removeElementAt(0);
        twoPairs.addElement(Emulator.tile(2, 6, 1));
        assertFalse(CardGameThread.isWinningHand(twoPairs, Emulator.tile(3, 9, 1)));
    }

    static int[] changes() {
        int[] c = new int[4];
        for (int i = 0; i < 4; i++)
            c[i] = p()[i].scoreChange;
        return c;
    }

    static int points() {
        // Valid only after countFans, which fills the static totalFan this reads.
        return FanCounter.baseScore + FanCounter.totalFan * FanCounter.pointsPerFan;
    }

    /** Seat 0 holding a complete hand after a self-draw, with `dealer` as the dealer. */
    static void selfDrawn(int dealer) {
        CardGameThread.dealerSeat = dealer;
        // Reset so a repeat count left by an earlier test cannot enter the score.
        CardGameThread.dealerRepeats = 0;
        // The waiting hand plus the 9 bamboo it needs: 17 tiles forming a complete hand.
        Emulator.arrange(0, Emulator.with(waitingOnNineBamboo(), 16, Emulator.tile(3, 9, 1)),
                Emulator.junk(1), Emulator.junk(2), Emulator.junk(3));
        p()[0].discardPending = true;
        // Used again in the discard-win test with 1, payer 3 and the winning tile; here 2, -1 and
        // null describe the self-draw with no payer.
        new FanCounter(true, 0, 2, -1, null).countFans();
    }

    @Test
    public void concealedSelfDrawnWinIsPaidByAllWithTheDealerExtra() {
        selfDrawn(1);
        assertEquals(1, FanCounter.FAN_COUNTS[FanCounter.CONCEALED_SELF_DRAW]);
        assertEquals(0, FanCounter.FAN_COUNTS[FanCounter.SELF_DRAW] + FanCounter.FAN_COUNTS[FanCounter.CONCEALED]);
        int t = points(), extra = FanCounter.pointsPerFan;
        // Each seat pays t and dealer seat 1 pays one more pointsPerFan, so seat 0's gain of 3t
        // plus that extra equals what the three seats lose together.
        assertArrayEquals(new int[] {3 * t + extra, -t - extra, -t, -t}, changes());
    }

    @Test
    public void dealerSelfDrawnWinTakesThreeTimes() {
        selfDrawn(0);
        assertEquals(1, FanCounter.FAN_COUNTS[FanCounter.DEALER]);
        int t = points();
        // When the winner is the dealer, no seat pays beyond t: the dealer fan is already inside
        // t.
        assertArrayEquals(new int[] {3 * t, -t, -t, -t}, changes());
    }

    @Test
    public void aRunMissingItsThirdRankIsScoredWithoutFailing() {
        // Seat 0 holds 1 and 2 characters with a 5 where the 3 would be; counting must still
        // succeed and find some fan.
        Emulator.arrange(0, Emulator.with(Emulator.junk(0), 14, m(1, 0), m(2, 0), m(5, 0)),
                Emulator.junk(1), Emulator.junk(2), Emulator.junk(3));
        new FanCounter(true, 0, 2, -1, null).countFans();
        assertTrue(FanCounter.totalFan > 0);
    }

    @Test
    public void discardWinMovesOnlyTheWinnersAndThePayersScores() {
        int[] score = new int[4];
        for (int i = 0; i < 4; i++) {
            p()[i].scoreChange = 100; // what the last hand moved
            // Each seat's scoreChange is set to 100 before reset, so the zeros expected for seats
            // 1 and 2 show the counter set them rather than leaving them untouched.
            p()[i].reset();
            score[i] = p()[i].score;
        }
        Tile nine = Emulator.tile(3, 9, 1);
        Emulator.arrange(0, Emulator.with(waitingOnNineBamboo(), 16, nine), Emulator.junk(1),
                Emulator.junk(2), Emulator.junk(3));
        new FanCounter(true, 0, 1, 3, nine).countFans();
        int t = points();
        assertArrayEquals(new int[] {t, 0, 0, -t}, changes());
        assertEquals(score[1], p()[1].score);
        assertEquals(score[2], p()[2].score);
    }

    /** Seat 0 draws `drawn` (a flower) and a tile, holding `held` flowers already. */
    static void drawFlower(int held, Tile drawn, int otherSeatFlowers) {
        Emulator.arrange(0, Emulator.junk(0), Emulator.junk(1), Emulator.junk(2),
                Emulator.junk(3));
        // Held flowers count up from 137 and the other seat's down from 144, so with held 6 and
        // one other flower, or held 7 and none, no number is used twice, including the drawn one.
        for (int i = 0; i < held; i++)
            p()[0].exposed.addElement(new Tile(137 + i));
        for (int i = 0; i < otherSeatFlowers; i++)
            p()[2].exposed.addElement(new Tile(144 - i));
        // A draw event built by hand and delivered straight to seat 0, carrying the flower and a 9
        // bamboo.
        GameEvent draw = new GameEvent();
        draw.code = 602;
        draw.fromSeat = 0;
        draw.hand = new ObjectList();
        draw.hand.addElement(drawn);
        draw.hand.addElement(Emulator.tile(3, 9, 3));
        p()[0].onMessage(draw);
        Emulator.waitFor("the result", 10000, () -> GameCanvas.screen == 37);
    }

    @Test
    public void flowerEndings() {
        // Seven held plus the drawn flower make eight, and seat 0 wins on that draw alone.
        drawFlower(7, new Tile(144), 0);
        assertEquals(1, FanCounter.FAN_COUNTS[FanCounter.EIGHT_IMMORTALS]);
        assertEquals(0, CardGameThread.targetSeat);
        int[] c = changes();
        assertTrue(c[0] > 0 && c[0] + c[1] + c[2] + c[3] == 0);

        Emulator.table();
        // Six held plus the drawn flower make seven, while seat 2 holds the eighth; seat 2 must be
        // among the payers.
        drawFlower(6, new Tile(143), 1);
        assertEquals(1, FanCounter.FAN_COUNTS[FanCounter.SEVEN_STEALS_ONE]);
        c = changes();
        assertTrue(c[0] > 0 && c[2] < 0 && c[0] + c[1] + c[2] + c[3] == 0);
    }
}
