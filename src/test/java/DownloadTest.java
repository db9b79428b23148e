/*
 * Runs the download flow end to end. Once per class, a song server is started as a separate Java
 * process on a free port, over a temporary copy of the stubs folder. Each test starts the MIDlet
 * against that server, types a code on the download form, and checks the screens, alerts and
 * record stores that follow. The server keeps used codes in memory for the whole run, so a code
 * that one test downloads stays used for the tests after it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Downloading a song by its code, against the stand-in song server (stubs/SongServer.java).
public class DownloadTest
{
    /**
     * Only the start of the alert text for a code the server no longer accepts is compared.
     */
    private static final String INVALID = "Ma\u0309 s\u00f4\u0301 ba\u0300i ha\u0301t kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323";

    private static Process server;

    private static String address;

    private static Path stubs;

    /**
     * Port 0 lets the system choose a free port. The socket closes on return, so the port is free
     * for the server, or stays unbound for a test that needs a refused connection.
     */
    private static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    // The stand-in server runs on a copy of stubs/ with two more songs: one large enough to cancel,
    // one that a test cuts short on the server after its size is told.
    @BeforeClass
    public static void startServer() throws Exception
    {
        // Extra codes are added and ngan.mid is shrunk on the copy under a fresh temporary folder,
        // so the project's stubs folder is never changed.
        stubs = Files.createTempDirectory("karaoke").resolve("stubs");
        Files.createDirectories(stubs.resolve("songs"));
        for (final String file : new File("stubs/songs").list())
        {
            Files.copy(Paths.get("stubs/songs", file), stubs.resolve("songs").resolve(file));
        }
        Files.write(stubs.resolve("codes.txt"), (new String(Files.readAllBytes(Paths.get("stubs/codes.txt")), StandardCharsets.UTF_8)
            + "7777|Bai hat dai|dai.mid\n8888|Bai hat ngan|ngan.mid\n").getBytes(StandardCharsets.UTF_8));
        // Large, so that the download is still running when the cancel test presses cancel.
        Files.write(stubs.resolve("songs/dai.mid"), new byte[8000000]);
        Files.write(stubs.resolve("songs/ngan.mid"), new byte[1000]);
        final int port = freePort();
        address = "http://localhost:" + port + "/karaoke";
        // The server runs as a single-file Java source program from the copy's parent folder,
        // because it opens stubs/codes.txt and stubs/songs relative to its working folder.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", new File("stubs/SongServer.java").getAbsolutePath(), "" + port)
            .directory(stubs.getParent().toFile()).inheritIO().start();
        // Polls until the port accepts a connection, at 50 ms per failure; about 15 seconds of
        // failures (300) fail the setup.
        for (int i = 0; ; ++i)
        {
            try (Socket socket = new Socket("localhost", port))
            {
                return;
            }
            catch (IOException e)
            {
                assertTrue(i < 300);
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopServer()
    {
        server.destroy();
    }

    private static boolean isCodeForm(final Displayable d)
    {
        // The code form differs from other forms by having a text field as its first item.
        return d instanceof Form && ((Form)d).get(0) instanceof TextField;
    }

    // Types the code on the download form and asks the server: the screen that answers.
    private static void askFor(final String code) throws Exception
    {
        // Taps on the 240x320 main menu at the point where the download entry lies.
        Phone.tap(50, 140);
        final Form form = (Form)Phone.waitFor(DownloadTest::isCodeForm);
        ((TextField)form.get(0)).setString(code);
        Phone.command("Ta\u0309i v\u00ea\u0300");
    }

    private static String alertText() throws Exception
    {
        return ((StringItem)((Form)Phone.waitForTitle("Alert")).get(0)).getText();
    }

    @Test
    public void downloadsTheSongOfACodeOnceAndShowsIt() throws Exception
    {
        Phone.start(address);
        askFor("1234");
        final List found = (List)Phone.waitFor(d -> d instanceof List);
        assertEquals("Qu\u00ea h\u01b0\u01a1ng", found.getString(0));
        Phone.command("Ta\u0309i v\u00ea\u0300");
        assertEquals("Ta\u0309i ba\u0300i ha\u0301t tha\u0300nh c\u00f4ng !", alertText());
        // The record 1 that was stored must match the server's file byte for byte.
        final byte[] stored = RecordStore.openRecordStore("Qu\u00ea h\u01b0\u01a1ng", false).getRecord(1);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/songs/que-huong.mid")), stored);
        Phone.command("ok BCS");
        final List songs = (List)Phone.waitFor(d -> d instanceof List && d != found);
        assertEquals("Qu\u00ea h\u01b0\u01a1ng", songs.getString(0));
        Phone.command("Tr\u01a1\u0309 la\u0323i");
        Phone.waitFor(d -> d instanceof MainMenuCanvas);
        // The finished download marked 1234 used on the server, so asking for it again gets the
        // invalid-code alert.
        askFor("1234");
        assertTrue(alertText().startsWith(INVALID));
    }

    @Test
    public void cancelDuringTheDownloadStoresNothing() throws Exception
    {
        Phone.start(address);
        askFor("7777");
        Phone.waitFor(d -> d instanceof List);
        Phone.command("Ta\u0309i v\u00ea\u0300");
        final Form download = (Form)Phone.waitFor(d -> d instanceof Form && ((Form)d).get(0) instanceof Gauge);
        Phone.command("Hu\u0309y bo\u0309");
        final Gauge gauge = (Gauge)download.get(0);
        // The gauge is read twice, 500 ms apart. An unchanged value shows the download stopped,
        // and a value below max minus 1 shows it stopped before the end.
        Thread.sleep(500);
        final int stopped = gauge.getValue();
        Thread.sleep(500);
        assertEquals(stopped, gauge.getValue());
        assertTrue(stopped < gauge.getMaxValue() - 1);
        // A null from listRecordStores means no store exists at all, so no partial song was kept.
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void aSongCutShortIsAnErrorAndNotStored() throws Exception
    {
        Phone.start(address);
        askFor("8888");
        Phone.waitFor(d -> d instanceof List);
        // The file shrinks after its size was announced, so the download ends short of that size.
        Files.write(stubs.resolve("songs/ngan.mid"), new byte[10]);
        Phone.command("Ta\u0309i v\u00ea\u0300");
        assertEquals("L\u00f4\u0303i pha\u0301t sinh lu\u0301c \u0111o\u0323c/ghi ba\u0300i ha\u0301t Bai hat ngan !\n", alertText());
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void aCodeShorterThanFourDigitsAsksNothing() throws Exception
    {
        Phone.start(address);
        askFor("123");
        // The code form still showing after 500 ms is taken as no request having been made.
        Thread.sleep(500);
        assertTrue(isCodeForm(Phone.current()));
    }

    @Test
    public void aCodeWhoseSongIsMissingOnTheServerIsTold() throws Exception
    {
        Phone.start(address);
        askFor("4567");
        assertEquals("Kh\u00f4ng co\u0301 ba\u0300i ha\u0301t \u0111a\u0303 y\u00eau c\u00e2\u0300u !", alertText());
    }

    @Test
    public void aSongAlreadyOnThePhoneIsNotDownloadedAgain() throws Exception
    {
        Phone.start(address);
        Phone.storeSong("M\u00f9a xu\u00e2n", new byte[] { 1 });
        askFor("2345");
        Phone.waitFor(d -> d instanceof List);
        Phone.command("Ta\u0309i v\u00ea\u0300");
        assertTrue(alertText().startsWith("Ba\u0300i ha\u0301t na\u0300y \u0111a\u0303 co\u0301 trong ch\u01b0\u01a1ng tri\u0300nh"));
        assertArrayEquals(new byte[] { 1 }, RecordStore.openRecordStore("M\u00f9a xu\u00e2n", false).getRecord(1));
    }

    @Test
    public void withTheServerDownTheNetworkIsBusyAndSkipReturnsToTheCode() throws Exception
    {
        // Nothing listens on a port just found free, so every request fails.
        Phone.start("http://localhost:" + freePort() + "/karaoke");
        askFor("1234");
        assertTrue(alertText().startsWith("Ma\u0323ng \u0111ang bi\u0323 nghe\u0309n"));
        Phone.command("Bo\u0309 qua");
        Phone.waitFor(DownloadTest::isCodeForm);
    }
}
