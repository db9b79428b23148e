/*
 * Starts the MIDlet in this JVM by writing a one-line JAD with the Song-Server attribute and
 * handing it to MicroEmulator's headless runner, then waits for the main menu. Every other method
 * works on whatever the emulator shows at that moment: waitFor polls it, press and tap inject
 * input, command fires a command of the current screen found by its label, and storeSong writes a
 * song the way SongPlayer reads it.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// Starts the MIDlet in MicroEmulator, headless, in this JVM (empty record stores each time),
// and drives it as a user: keys, taps and commands found by their labels.
public final class Phone
{
    public static void start(final String songServer) throws Exception
    {
        final File jad = File.createTempFile("karaoke", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), ("Song-Server: " + songServer + "\n").getBytes(StandardCharsets.UTF_8));
        // The system class loader lets tests read the same classes and fields the MIDlet uses,
        // such as SongPlayer.songIndex. The 240x320 size fixes the tap points the tests use.
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
            "--propertiesjad", jad.getPath(), "OMAI_Karaoke" });
        waitFor(d -> d instanceof MainMenuCanvas);
    }

    public static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current()
    {
        return display().getCurrent();
    }

    public static Displayable waitFor(final Predicate<Displayable> screen) throws InterruptedException
    {
        // Polls 200 times at 50 ms, about 10 seconds, then fails naming the screen that is
        // showing.
        for (int i = 0; i < 200; ++i)
        {
            final Displayable d = current();
            if (d != null && screen.test(d))
            {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("screen not shown; current: " + current() + " " + current().getTitle());
    }

    public static Displayable waitForTitle(final String title) throws InterruptedException
    {
        return waitFor(d -> title.equals(d.getTitle()));
    }

    // A user's pace: the menu polls its keys every 100 ms and swallows a press that comes while it waits for a release.
    public static void press(final int gameAction) throws InterruptedException
    {
        // The game action is turned into this device's key code through the current canvas, so
        // press needs a Canvas on screen.
        final int key = ((Canvas)current()).getKeyCode(gameAction);
        display().keyPressed(key);
        display().keyReleased(key);
        Thread.sleep(300);
    }

    public static void tap(final int x, final int y)
    {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    public static void command(final String label)
    {
        for (final Object ui : display().getCurrentUI().getCommandsUI())
        {
            final Command c = ((CommandUI)ui).getCommand();
            if (c.getLabel().equals(label))
            {
                // Calls the listener directly with the current screen, as a soft key would.
                display().commandAction(c, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current().getTitle());
    }

    public static void storeSong(final String name, final byte[] song) throws Exception
    {
        // true creates the store when it is absent. In a new store the first addRecord gets ID 1,
        // the record SongPlayer reads.
        final RecordStore store = RecordStore.openRecordStore(name, true);
        store.addRecord(song, 0, song.length);
        store.closeRecordStore();
    }
}
