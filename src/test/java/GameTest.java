import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The player's jobs, each run from the MIDlet in MicroEmulator and driven by keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @Test
    public void t12_handPlayedToScoreboardAndNextDeal() {
        Emulator.newGame(0);
        while (GameCanvas.screen == 1) {
            Emulator.waitFor("seat 0 to act or the end", 60000, () -> Emulator.myTurn()
                    || CardGameThread.selectMode == 1 || GameCanvas.screen != 1);
            if (GameCanvas.screen != 1)
                break;
            if (CardGameThread.selectMode == 1) {
                while (GameCanvas.selectIndex != 4)
                    Emulator.press(Emulator.code(Canvas.RIGHT));
            }
            Emulator.fire();
        }
        System.out.println("screen " + GameCanvas.screen + " winner " + CardGameThread.targetSeat);
    }
}
