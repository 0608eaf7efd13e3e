import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Quit from the menu; it runs last, since the MIDlet is gone afterwards. */
public class QuitTest {

    @Test
    public void quitEndsTheMidlet() {
        Emulator.table();
        Emulator.press(Emulator.SOFT_LEFT);
        while (GameCanvas.menuItem != 7)
            Emulator.press(Emulator.code(Canvas.UP));
        Emulator.fire();
        Emulator.waitFor("the MIDlet to end", 10000,
                () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Main));
    }
}
