import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

// The downloaded songs: one record store each, named after the song, record 1 holding its bytes.
public final class SongRepository
{
    public String[] songNames;

    public List list;

    public List loadedList;

    public final void refresh()
    {
        this.songNames = RecordStore.listRecordStores();
        if (this.songNames == null)
        {
            this.songNames = new String[0];
        }
        this.list = new List(".::Ca\u0301c ba\u0300i ha\u0301t::.", List.MULTIPLE, this.songNames, null);
    }

    // Like refresh, but loadedList is null when no song is stored.
    public final void load()
    {
        this.refresh();
        this.loadedList = this.songNames.length == 0 ? null : this.list;
    }
}
