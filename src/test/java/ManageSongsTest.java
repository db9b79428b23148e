/*
 * Exercises the song management screen that a tap on the main menu opens. With stored songs it is
 * a multiple-choice list whose commands select or clear every entry and delete the selected ones,
 * and each delete shows a rebuilt list. With no songs it is a form holding a message. Songs are
 * written straight into record stores before the screen opens, and results are checked on screen
 * and through RecordStore.listRecordStores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

// Managing the downloaded songs: "Các bài hát" on the main menu.
public class ManageSongsTest
{
    private static final String TITLE = ".::Ca\u0301c ba\u0300i ha\u0301t::.";

    private static final String EMPTY = "Ch\u01b0a co\u0301 ba\u0300i ha\u0301t na\u0300o \u0111\u01b0\u01a1\u0323c ta\u0309i v\u00ea\u0300.";

    @Before
    public void start() throws Exception
    {
        Phone.start("http://localhost:9/karaoke");
    }

    private List openSongs() throws InterruptedException
    {
        Phone.tap(50, 180);
        return (List)Phone.waitFor(d -> d instanceof List);
    }

    @Test
    public void selectAllDeselectAllAndDeleteTheSelectedSongs() throws Exception
    {
        Phone.storeSong("Mot", new byte[] { 1 });
        Phone.storeSong("Hai", new byte[] { 2 });
        final List list = this.openSongs();
        assertEquals(2, list.size());
        Phone.command("Cho\u0323n t\u00e2\u0301c ca\u0309");
        // getSelectedFlags returns the count of selected entries: 2 after selecting all, 0 after
        // clearing them.
        assertEquals(2, list.getSelectedFlags(new boolean[2]));
        Phone.command("Bo\u0309 cho\u0323n t\u00e2\u0301c ca\u0309");
        assertEquals(0, list.getSelectedFlags(new boolean[2]));
        // Entry order follows the record store listing, so the name to keep is read from the list
        // instead of assumed.
        final String kept = list.getString(1);
        list.setSelectedIndex(0, true);
        Phone.command("Xo\u0301a");
        // A delete shows a new List instead of changing this one, so the wait compares by
        // identity.
        final List rest = (List)Phone.waitFor(d -> d instanceof List && d != list);
        assertEquals(1, rest.size());
        assertEquals(kept, rest.getString(0));
        assertArrayEquals(new String[] { kept }, RecordStore.listRecordStores());
        Phone.command("Cho\u0323n t\u00e2\u0301c ca\u0309");
        Phone.command("Xo\u0301a");
        // Once the last song is gone, the screen keeps the same title but is no longer a List.
        Phone.waitFor(d -> d.getTitle().equals(TITLE) && !(d instanceof List));
        assertNull(RecordStore.listRecordStores());
        Phone.command("Quay la\u0323i");
        Phone.waitFor(d -> d instanceof MainMenuCanvas);
    }

    @Test
    public void withNoSongsTheEmptyFormReturnsToTheMenu() throws Exception
    {
        Phone.tap(50, 180);
        final Form form = (Form)Phone.waitForTitle(TITLE);
        assertEquals(EMPTY, ((StringItem)form.get(0)).getText());
        Phone.command("Tr\u01a1\u0309 la\u0323i");
        Phone.waitFor(d -> d instanceof MainMenuCanvas);
    }
}
