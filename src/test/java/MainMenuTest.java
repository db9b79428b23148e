/*
 * Checks the main menu canvas through Phone: arrow keys move its highlight, FIRE or a tap opens an
 * entry, and the exit entry ends the MIDlet. Each test starts the MIDlet afresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

// The main menu, the help and the exit.
public class MainMenuTest
{
    private MainMenuCanvas menu;

    @Before
    public void start() throws Exception
    {
        Phone.start("http://localhost:9/karaoke");
        this.menu = (MainMenuCanvas)Phone.current();
    }

    private void move(final int gameAction, final int expected) throws InterruptedException
    {
        Phone.press(gameAction);
        // menuIndex changes only when the menu polls its keys, so this waits up to 100 × 20 ms
        // before asserting.
        for (int i = 0; i < 100 && this.menu.menuIndex != expected; ++i)
        {
            Thread.sleep(20);
        }
        assertEquals(expected, this.menu.menuIndex);
    }

    @Test
    public void keysMoveTheHighlightAroundAndFireOpensTheEntry() throws Exception
    {
        // UP on the first entry wraps to index 4, the last; DOWN then wraps back to 0.
        this.move(Canvas.UP, 4);
        this.move(Canvas.DOWN, 0);
        this.move(Canvas.DOWN, 1);
        Phone.press(Canvas.FIRE);
        Phone.waitForTitle("Ta\u0309i ba\u0300i ha\u0301t");
    }

    @Test
    public void tapOpensHelpAndBackReturnsToTheMenu() throws Exception
    {
        Phone.tap(50, 220);
        Phone.waitForTitle("Tr\u01a1\u0323 giu\u0301p");
        Phone.command("Tr\u01a1\u0309 la\u0323i");
        Phone.waitFor(d -> d == this.menu);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        this.move(Canvas.UP, 4);
        Phone.press(Canvas.FIRE);
        // Waits up to 100 × 50 ms for the bridge to stop reporting this MIDlet as current.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof OMAI_Karaoke; ++i)
        {
            Thread.sleep(50);
        }
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof OMAI_Karaoke));
    }
}
