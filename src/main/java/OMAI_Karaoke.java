/*
 * Runs the karaoke MIDlet. On the first start it reads the Song-Server attribute into
 * SettingsStore and builds the song repository and the main menu canvas. Every start, including a
 * resume, then shows that menu. commandAction handles the song list's commands: it plays the
 * selected songs in a SongPlayer, selects or clears every entry, returns to the menu, or exits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class OMAI_Karaoke extends MIDlet
    implements CommandListener
{
    public Display display;

    public SongRepository songRepository;

    public List listSong;

    public Command CMD_PLAY_SONG = new Command("Ha\u0301t", Command.BACK, 1);

    public Command CMD_SELECT_SONG = new Command("Cho\u0323n t\u00e2\u0301t ca\u0309", Command.OK, 1);

    public Command CMD_DESELECT_SONG = new Command("Bo\u0309 cho\u0323n t\u00e2\u0301t ca\u0309", Command.ITEM, 1);

    public Command CMD_BACK = new Command("Tr\u01a1\u0309 la\u0323i", Command.ITEM, 2);

    public Command CMD_EXIT = new Command("K\u00ea\u0301t thu\u0301c", Command.ITEM, 1);

    private MainMenuCanvas mainMenu;

    public final void startApp()
    {
        // startApp runs again when the MIDlet resumes after a pause, so this check builds the
        // display, repository and menu only once and keeps their state across a resume.
        if (this.display == null)
        {
            this.display = Display.getDisplay(this);
            SettingsStore.songServer = this.getAppProperty("Song-Server");
            this.songRepository = new SongRepository();
            this.mainMenu = new MainMenuCanvas(this);
        }
        this.display.setCurrent(this.mainMenu);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(final boolean unconditional)
    {
    }

    public final void commandAction(final Command c, final Displayable d)
    {
        if (c == this.CMD_PLAY_SONG)
        {
            final boolean[] selected = new boolean[this.listSong.size()];
            // getSelectedFlags fills the flag array and returns how many flags are set, so songs
            // gets exactly that size; flags {true, false, true} give an array of two.
            final String[] songs = new String[this.listSong.getSelectedFlags(selected)];
            // The loop ends when j reaches the count, not at the end of the list, so i never
            // passes the last selected entry; with nothing selected the body never runs.
            for (int i = 0, j = 0; j < songs.length; ++i)
            {
                if (selected[i])
                {
                    songs[j++] = this.listSong.getString(i);
                }
            }
            // With an empty selection the list stays on screen and no player is made.
            if (songs.length > 0)
            {
                final SongPlayer player = new SongPlayer(this, songs);
                this.display.setCurrent(player);
                player.play(0);
            }
        }
        else if (c == this.CMD_SELECT_SONG || c == this.CMD_DESELECT_SONG)
        {
            for (int i = 0; i < this.listSong.size(); ++i)
            {
                // One loop serves both commands; the flag is true only for the select command, so
                // the other one clears every entry.
                this.listSong.setSelectedIndex(i, c == this.CMD_SELECT_SONG);
            }
        }
        else if (c == this.CMD_BACK)
        {
            this.display.setCurrent(this.mainMenu);
        }
        else if (c == this.CMD_EXIT)
        {
            this.destroyApp(false);
            this.notifyDestroyed();
        }
    }
}
