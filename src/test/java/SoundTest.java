import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.sampled.DataLine;

import org.junit.After;
import org.junit.Test;

/** Sounds through the running game: discards, the dice, and nothing with sound off. */
public class SoundTest {

    @After
    public void soundOff() {
        CardGameThread.soundMode = 0;
    }

    /** The sound `id` is loaded and its player started: the emulator's player runs its line. */
    static boolean playing(int id) {
        Player player = SoundPlayer.currentPlayer;
        if (SoundPlayer.soundId != id || player == null)
            return false;
        try {
            Field clip = player.getClass().getDeclaredField("clip");
            clip.setAccessible(true);
            return ((DataLine) clip.get(player)).isRunning();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Seat 3 (team 1) takes the turn and discards a tile of typeIndex 5. */
    static void seatThreeDiscardsTypeFive() {
        Emulator.table();
        Tile six = Emulator.tile(1, 6, 0);
        assertEquals(5, six.typeIndex);
        Emulator.arrange(3, Emulator.junk(0), Emulator.junk(1), Emulator.junk(2),
                Emulator.with(Emulator.junk(3), 16, six));
        SoundPlayer.soundId = -1;
        CardGameThread.players[3].discard(six);
    }

    @Test
    public void aDiscardSpeaksItsTileInTheSeatsVoice() {
        CardGameThread.soundMode = 1;
        seatThreeDiscardsTypeFive();
        Emulator.waitFor("the tile's sound", 5000, () -> playing(5));
    }

    @Test
    public void withSoundOffNothingPlays() {
        CardGameThread.soundMode = 0;
        SoundPlayer.stopSound();
        seatThreeDiscardsTypeFive();
        Emulator.waitFor("the discard", 5000, () -> CardGameThread.pendingTile == null);
        Emulator.idle();
        assertNull(SoundPlayer.currentPlayer);
        assertEquals(-1, SoundPlayer.soundId);
    }

    @Test
    public void theDiceSoundBeforeTheDeal() {
        Emulator.table();
        CardGameThread.drawPile.setSize(CardGameThread.reserveCount);
        GameTest.playToTheResult();
        Emulator.fire();
        Emulator.fire();
        assertEquals(2, GameCanvas.screen);
        CardGameThread.soundMode = 1;
        // the scoreboard's FIRE leads to the dealer and dice (44), where the dice sound
        Emulator.canvas().keyPressed(Emulator.code(Canvas.FIRE));
        Emulator.waitFor("the first die", 5000, () -> playing(43));
        // its status stays set after the first die's player is stopped
        Emulator.waitFor("the second die", 5000, () -> playing(44) && SoundPlayer.soundArg == 44);
    }
}
