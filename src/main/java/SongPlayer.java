/*
 * Plays a fixed list of song names in turn, reading each from record 1 of the record store with
 * that name and feeding it to a media Player as MIDI. play closes any current player before
 * opening the next one. The player's end-of-media event calls play with the next index, so songs
 * chain without polling. An index past the end sends the display back to the MIDlet's song list,
 * and a song that fails to load or start is skipped. Key presses toggle mute and the function
 * menu, whose arrow keys call play with a chosen index.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

// The sing screen: plays the selected songs one after another from their record stores.
// FIRE shows or hides the function menu; '#' turns the sound off and on.
public final class SongPlayer extends Canvas
    implements PlayerListener
{
    private static final String[] MENU = { "L\u00ean : Ha\u0301t la\u0323i", "Pha\u0309i : Ba\u0300i ti\u00ea\u0301p",
        "Tra\u0301i : Ba\u0300i tr\u01b0\u01a1\u0301c", "Xu\u00f4\u0301ng : D\u01b0\u0300ng" };

    /**
     * Names of the record stores to play, in order; set once in the constructor.
     */
    private String[] songs;

    /**
     * Index of the current song; it equals songs.length once playback has ended, which paint
     * checks before drawing a name.
     */
    public int songIndex;

    public Player player;

    private boolean menuShown;

    /**
     * Kept across songs: each new player gets this state through setMute before it starts.
     */
    private boolean muted;

    private OMAI_Karaoke midlet;

    public SongPlayer(final OMAI_Karaoke midlet, final String[] songs)
    {
        this.midlet = midlet;
        this.songs = songs;
    }

    // Plays the song at index; past the last one, goes back to the song list.
    public final synchronized void play(final int index)
    {
        if (this.player != null)
        {
            // Closing and clearing the old player first keeps its end-of-media event from
            // advancing past the new song, together with the identity check in playerUpdate.
            this.player.close();
            this.player = null;
        }
        this.songIndex = index;
        this.repaint();
        if (index >= this.songs.length)
        {
            this.midlet.display.setCurrent(this.midlet.listSong);
            return;
        }
        try
        {
            // With false, a missing store throws instead of being created, and the catch below
            // moves on to the next song.
            final RecordStore store = RecordStore.openRecordStore(this.songs[index], false);
            final byte[] song = store.getRecord(1);
            store.closeRecordStore();
            this.player = Manager.createPlayer(new ByteArrayInputStream(song), "audio/midi");
            this.player.addPlayerListener(this);
            this.player.realize();
            this.setMute();
            this.player.start();
        }
        catch (Exception e)
        {
            // Each failing song recurses once. If every remaining song fails, the index ends past
            // the last song and the list is shown.
            this.play(index + 1);
        }
    }

    public final void playerUpdate(final Player p, final String event, final Object eventData)
    {
        // Events from a player that play has already replaced fail the identity test and are
        // ignored.
        if (PlayerListener.END_OF_MEDIA.equals(event) && p == this.player)
        {
            this.play(this.songIndex + 1);
        }
    }

    private void setMute()
    {
        final VolumeControl volume = (VolumeControl)this.player.getControl("VolumeControl");
        // A player without a volume control plays at its own level and ignores the mute state.
        if (volume != null)
        {
            volume.setMute(this.muted);
        }
    }

    protected final void keyPressed(final int keyCode)
    {
        final int action = this.getGameAction(keyCode);
        // '#' is tested by key code before any game action, so it toggles mute whether or not the
        // menu is shown.
        if (keyCode == Canvas.KEY_POUND)
        {
            this.muted = !this.muted;
            if (this.player != null)
            {
                this.setMute();
            }
        }
        else if (action == Canvas.FIRE)
        {
            this.menuShown = !this.menuShown;
        }
        else if (this.menuShown && action == Canvas.UP)
        {
            this.play(this.songIndex);
        }
        else if (this.menuShown && action == Canvas.RIGHT)
        {
            this.play(this.songIndex + 1);
        }
        else if (this.menuShown && action == Canvas.LEFT)
        {
            // Clamped at 0, so LEFT on the first song starts it again.
            this.play(Math.max(0, this.songIndex - 1));
        }
        else if (this.menuShown && action == Canvas.DOWN)
        {
            // Passing the length closes the player and goes back to the song list.
            this.play(this.songs.length);
        }
        this.repaint();
    }

    protected final void paint(final Graphics g)
    {
        final Font font = g.getFont();
        g.setColor(0x1a2a5a);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0xffffff);
        if (this.songIndex < this.songs.length)
        {
            g.drawString(this.songs[this.songIndex], this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.menuShown)
        {
            g.setColor(0xf0a020);
            // The band is as tall as all menu lines plus 2 pixels above and below; with a 16-pixel
            // font, 4 lines give 68 pixels.
            g.fillRect(0, 0, this.getWidth(), MENU.length * font.getHeight() + 4);
            g.setColor(0x000000);
            for (int i = 0; i < MENU.length; ++i)
            {
                g.drawString(MENU[i], 4, 2 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
