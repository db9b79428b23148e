/*
 * Drives singing through the main menu. Files from stubs/songs are written straight into record
 * stores, the song list is opened, all entries are selected and played, and the tests watch the
 * SongPlayer's public songIndex and player fields. waitUntil treats a song as newly started only
 * when its player differs from the one seen before, so replaying the same index still counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

// Singing: "Hát" on the main menu, then Hát on the selected songs.
public class SingTest
{
    @Before
    public void start() throws Exception
    {
        Phone.start("http://localhost:9/karaoke");
    }

    // Waits until a player other than the previous one plays the song at index.
    private static Player waitUntil(final SongPlayer singer, final int index, final Player previous) throws InterruptedException
    {
        // Polls up to 200 × 50 ms until the index matches and a new player reports STARTED, then
        // asserts each condition on its own so a failure shows which one is wrong.
        for (int i = 0; i < 200 && !(singer.songIndex == index && singer.player != previous && singer.player != null
            && singer.player.getState() == Player.STARTED); ++i)
        {
            Thread.sleep(50);
        }
        assertEquals(index, singer.songIndex);
        assertNotSame(previous, singer.player);
        assertEquals(Player.STARTED, singer.player.getState());
        return singer.player;
    }

    // Stores the files under the names given, opens the song list, selects all and sings.
    private static SongPlayer sing(final String... namesAndFiles) throws Exception
    {
        for (int i = 0; i < namesAndFiles.length; i += 2)
        {
            Phone.storeSong(namesAndFiles[i], Files.readAllBytes(Paths.get("stubs/songs", namesAndFiles[i + 1])));
        }
        Phone.tap(50, 100);
        final List list = (List)Phone.waitFor(d -> d instanceof List);
        // With nothing selected yet, playing must leave the same list on screen.
        Phone.command("Ha\u0301t");
        Thread.sleep(300);
        assertSame(list, Phone.current());
        Phone.command("Cho\u0323n t\u00e2\u0301t ca\u0309");
        Phone.command("Ha\u0301t");
        final SongPlayer singer = (SongPlayer)Phone.waitFor(d -> d instanceof SongPlayer);
        waitUntil(singer, 0, null);
        return singer;
    }

    @Test
    public void singsTheSelectedSongsInTurnThenShowsTheList() throws Exception
    {
        final SongPlayer singer = sing("Qu\u00ea h\u01b0\u01a1ng", "que-huong.mid", "M\u00f9a xu\u00e2n", "mua-xuan.mid");
        // The second song starts only when the first reaches its end, and the list returns after
        // the last one.
        waitUntil(singer, 1, singer.player);
        Phone.waitFor(d -> d instanceof List);
    }

    @Test
    public void theFunctionMenuGoesToTheNextOrPreviousSongSingsAgainAndStops() throws Exception
    {
        final SongPlayer singer = sing("Ti\u0300nh ca 1", "tinh-ca.mid", "Ti\u0300nh ca 2", "tinh-ca.mid");
        final Player first = singer.player;
        // With the function menu hidden, RIGHT must not skip, so the index stays at 0.
        Phone.press(Canvas.RIGHT);
        assertEquals(0, singer.songIndex);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.RIGHT);
        final Player second = waitUntil(singer, 1, first);
        Phone.press(Canvas.LEFT);
        final Player again = waitUntil(singer, 0, second);
        Phone.press(Canvas.UP);
        waitUntil(singer, 0, again);
        Phone.press(Canvas.DOWN);
        Phone.waitFor(d -> d instanceof List);
        // DOWN stops playback: play closed and cleared the player before it went back to the list.
        assertEquals(null, singer.player);
    }
}
