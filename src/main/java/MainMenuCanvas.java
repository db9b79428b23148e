/*
 * Shows a five-entry main menu on a game canvas and opens the song list, code lookup, stored-song
 * manager, help or exit from it by keypad polling, touch or commands. Command handlers mostly
 * switch screens and set the boolean flags awaitingResult, requestPending and downloadPending. A
 * worker thread running run() waits for the requested screen to be shown, then does the blocking
 * lookup through a SongFetcher and the download through downloadSongs. Downloaded songs go into
 * one record store per song, named after its list entry, which the manager lists through
 * SongRepository and deletes by that same name.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The selection is held in menuIndex (0 to 4), which paint, the polling loop and the pointer
 * handlers all read. Entries 0 to 4 open, in order, the song list, the code search form, the
 * stored-song list, help, and exit.
 */
public final class MainMenuCanvas extends GameCanvas
    implements CommandListener, Runnable
{
    /**
     * Only the highlighted entry's image is drawn over the background, so the unselected look of
     * the other entries must come from the background itself. menuPositions[i] holds the x and y
     * of image i.
     */
    public final void paint(final Graphics g)
    {
        g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.menuImages[menuIndex], this.menuPositions[menuIndex][0], this.menuPositions[menuIndex][1], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Spins until getKeyStates reports no key held. The counter starts at 1, so the state is read
     * at least once. Because getKeyStates also clears latched presses, the next poll in run does
     * not see the same press again, which keeps one press of UP or DOWN to one step. The worker
     * thread is blocked for as long as a key is held.
     */
    private void waitForKeyRelease()
    {
        for (int j = 1; j != 0; j = this.getKeyStates())
        {
        }
    }

    /**
     * The key callbacks do nothing, so all keypad handling stays in the polling loop in run, which
     * reads getKeyStates.
     */
    public final void keyPressed(final int keyCode)
    {
    }

    public final void keyReleased(final int keyCode)
    {
    }

    public final void keyRepeated(final int keyCode)
    {
    }

    /**
     * Dragging is ignored; only the press and release positions matter.
     */
    public final void pointerDragged(final int x, final int y)
    {
    }

    /**
     * A touch press only moves the highlight. The five bands run down the screen at y 90–125,
     * 125–164, 164–203, 203–240 and 240–279, each with its own right edge. The tests are separate
     * ifs and neighbouring bands share their boundary row, so on a shared row the later test wins:
     * for example x=50, y=125 ends with menuIndex 1.
     */
    public final void pointerPressed(int x, int y)
    {
        if (x >= 0 && x <= 177 && y >= 90 && y <= 125)
        {
            this.menuIndex = 0;
            this.repaint();
        }
        if (x >= 0 && x <= 208 && y >= 125 && y <= 164)
        {
            this.menuIndex = 1;
            this.repaint();
        }
        if (x >= 0 && x <= 194 && y >= 164 && y <= 203)
        {
            this.menuIndex = 2;
            this.repaint();
        }
        if (x >= 0 && x <= 97 && y >= 203 && y <= 240)
        {
            this.menuIndex = 3;
            this.repaint();
        }
        if (x >= 0 && x <= 88 && y >= 240 && y <= 279)
        {
            this.menuIndex = 4;
            this.repaint();
        }
    }

    /**
     * A release inside a band performs that entry's action, using the same bounds as
     * pointerPressed. Each branch repeats the matching FIRE case in run and parts of
     * commandAction, so a change to one entry's behaviour has to be made in each of those places.
     */
    public final void pointerReleased(int x, int y)
    {
        if (x >= 0 && x <= 177 && y >= 90 && y <= 125)
        {
            this.menuIndex = 0;
            // refresh rebuilds the repository list before it is taken. The play, select, deselect
            // and back commands are then attached with the midlet, not this canvas, as listener,
            // so those commands are handled outside this class.
            this.midlet.songRepository.refresh();
            this.midlet.listSong = this.midlet.songRepository.list;
            this.midlet.listSong.addCommand(this.midlet.CMD_PLAY_SONG);
            this.midlet.listSong.addCommand(this.midlet.CMD_SELECT_SONG);
            this.midlet.listSong.addCommand(this.midlet.CMD_DESELECT_SONG);
            this.midlet.listSong.addCommand(this.midlet.CMD_BACK);
            this.midlet.listSong.setCommandListener(this.midlet);
            this.midlet.display.setCurrent(this.midlet.listSong);
            this.setFullScreenMode(true);
        }
        if (x >= 0 && x <= 208 && y >= 125 && y <= 164)
        {
            this.menuIndex = 1;
            // The code field is cleared each time the search form opens, so an earlier code never
            // carries over into the next lookup.
            this.songCodeField.setString("");
            this.midlet.display.setCurrent(this.searchForm);
        }
        if (x >= 0 && x <= 194 && y >= 164 && y <= 203)
        {
            this.menuIndex = 2;
            try
            {
                // A NullPointerException from load is swallowed. In that case currentList is not
                // reassigned and keeps its previous value, so the null test below only sees null
                // when loadedList is null or the list was never set.
                this.songRepository.load();
                this.currentList = this.songRepository.loadedList;
            }
            catch (NullPointerException e) {}
            if (this.currentList != null)
            {
                // The commands are added every time the list is shown. This canvas is the
                // listener, so delete, back, select-all and deselect-all on this list all arrive
                // in commandAction.
                this.currentList.addCommand(this.deleteCommand);
                this.currentList.addCommand(this.backCommand);
                this.currentList.addCommand(this.selectAllCommand);
                this.currentList.addCommand(this.deselectAllCommand);
                this.currentList.setCommandListener(this);
                this.midlet.display.setCurrent(this.currentList);
            }
            else
            {
                // With no stored songs, a form with a single message and only the back command is
                // shown instead of an empty list.
                final Form form = new Form(".::Ca\u0301c ba\u0300i ha\u0301t::.");
                form.append("Ch\u01b0a co\u0301 ba\u0300i ha\u0301t na\u0300o \u0111\u01b0\u01a1\u0323c ta\u0309i v\u00ea\u0300.");
                form.addCommand(this.backCommand);
                form.setCommandListener(this);
                this.midlet.display.setCurrent(form);
            }
        }
        if (x >= 0 && x <= 97 && y >= 203 && y <= 240)
        {
            this.menuIndex = 3;
            this.midlet.display.setCurrent(this.helpForm);
        }
        if (x >= 0 && x <= 88 && y >= 240 && y <= 279)
        {
            this.menuIndex = 4;
            // destroyApp(false) is called directly, and then notifyDestroyed reports to the
            // application manager that the midlet has ended.
            this.midlet.destroyApp(false);
            this.midlet.notifyDestroyed();
        }
    }

    /**
     * Dispatches by comparing the command with each field by reference, so a command matches only
     * the instance currently held in that field. Most branches switch screens and set the flags
     * that run polls, which leaves the blocking network and storage work to the worker thread.
     * Most branches end with return; downloadConfirmCommand simply falls through when the code is
     * too short.
     */
    public final void commandAction(final Command c, final Displayable d)
    {
        if (c == this.exitCommand)
        {
            this.midlet.destroyApp(false);
            this.midlet.notifyDestroyed();
            return;
        }
        if (c == this.startCommand)
            {
                // Same song-list setup as the touch and FIRE paths, except that CMD_EXIT is also
                // attached here.
                this.midlet.songRepository.refresh();
                this.midlet.listSong = this.midlet.songRepository.list;
                this.midlet.listSong.addCommand(this.midlet.CMD_PLAY_SONG);
                this.midlet.listSong.addCommand(this.midlet.CMD_SELECT_SONG);
                this.midlet.listSong.addCommand(this.midlet.CMD_DESELECT_SONG);
                this.midlet.listSong.addCommand(this.midlet.CMD_BACK);
                this.midlet.listSong.addCommand(this.midlet.CMD_EXIT);
                this.midlet.listSong.setCommandListener(this.midlet);
                this.midlet.display.setCurrent(this.midlet.listSong);
                return;
            
        }
        if (c == this.downloadCommand)
            {
                this.songCodeField.setString("");
                this.midlet.display.setCurrent(this.searchForm);
                return;
            
        }
        if (c == this.finishCommand)
            {
                // Pressed on the connecting screen. Clearing awaitingResult releases the worker
                // from its wait for the network form, and the fetcher's open connection is closed;
                // an IOException from close is ignored.
                this.awaitingResult = false;
                try
                {
                    if (this.songFetcher.connection != null)
                    {
                        this.songFetcher.connection.close();
                    }
                }
                catch (IOException e) {}
                // A fresh SongFetcher replaces the old one, so later lookups start without the
                // previous connection or results. responseText is reset to -1, a value the switch
                // in run matches to no case.
                this.songFetcher = new SongFetcher();
                this.active = true;
                this.responseText = "-1";
                // If the worker has ended, a new thread is started on this same Runnable so that
                // polling and network handling resume; a thread that is still alive is kept.
                if (!this.workerThread.isAlive())
                {
                    this.workerThread = new Thread(this);
                    this.workerThread.start();
                }
                this.midlet.display.setCurrent(this);
                return;
            
        }
        if (c == this.returnToMenuCommand)
            {
                this.awaitingResult = false;
                this.midlet.display.setCurrent(this);
                return;
            
        }
        if (c == this.returnCommand)
            {
                this.midlet.display.setCurrent(this.searchForm);
                return;
            
        }
        if (c == this.downloadSongCommand)
            {
                this.midlet.songRepository.refresh();
                // The entry selected in the fetched list is compared case-insensitively with every
                // stored song name. A match shows the already-present alert without the retry
                // command, and the download is queued only when no name matches. For example, a
                // stored "Song A" and a fetched "song a" count as the same song.
                boolean exists = false;
                for (int i = 0; i < this.midlet.songRepository.songNames.length; ++i)
                {
                    if (this.midlet.songRepository.songNames[i].toLowerCase().equals(this.songFetcher.songList.getString(this.songFetcher.songList.getSelectedIndex()).toLowerCase()))
                    {
                        exists = true;
                        this.alertText.setText("Ba\u0300i ha\u0301t na\u0300y \u0111a\u0303 co\u0301 trong ch\u01b0\u01a1ng tri\u0300nh.Vui lo\u0300ng ta\u0309i ba\u0300i ha\u0301t kha\u0301c !");
                        this.alertForm.removeCommand(this.retryCommand);
                        this.midlet.display.setCurrent(this.alertForm);
                    }
                }
                if (!exists)
                {
                    // continueDownload re-enables the byte loop in downloadSongs, and
                    // downloadPending asks the worker to start the download. The worker reads
                    // downloadPending only inside its awaitingResult block, and awaitingResult is
                    // still true after the lookup has shown the song list.
                    this.continueDownload = true;
                    this.downloadPending = true;
                    this.progressGauge.setLabel("\nTa\u0309i ba\u0300i ha\u0301t");
                }
                return;
            
        }
        // Shows the stored-song list in the same way as the manage entry of the menu. The outer
        // catch swallows any other exception and leaves the current screen in place.
        if (c == this.deleteSongCommand)
            {
                try
                {
                    try
                    {
                        this.songRepository.load();
                        this.currentList = this.songRepository.loadedList;
                    }
                    catch (NullPointerException e) {}
                    if (this.currentList != null)
                    {
                        this.currentList.addCommand(this.deleteCommand);
                        this.currentList.addCommand(this.backCommand);
                        this.currentList.addCommand(this.selectAllCommand);
                        this.currentList.addCommand(this.deselectAllCommand);
                        this.currentList.setCommandListener(this);
                        this.midlet.display.setCurrent(this.currentList);
                    }
                    else
                    {
                        final Form form = new Form(".::Ca\u0301c ba\u0300i ha\u0301t::.");
                        form.append("Ch\u01b0a co\u0301 ba\u0300i ha\u0301t na\u0300o \u0111\u01b0\u01a1\u0323c ta\u0309i v\u00ea\u0300.");
                        form.addCommand(this.backCommand);
                        form.setCommandListener(this);
                        this.midlet.display.setCurrent(form);
                    }
                    return;
                }
                catch (Exception e)
                {
                    return;
                }
            
        }
        if (c == this.deleteCommand)
            {
                // Each selected entry names a record store, and that whole store is deleted. A
                // failure on one entry is ignored and the loop goes on. recordIndex is the same
                // field that downloadSongs uses as its byte counter.
                for (this.recordIndex = 0; this.recordIndex < this.currentList.size(); ++this.recordIndex)
                {
                    if (this.currentList.isSelected(this.recordIndex))
                    {
                        try
                        {
                            RecordStore.deleteRecordStore(this.currentList.getString(this.recordIndex));
                        }
                        catch (RecordStoreException e) {}
                    }
                }
                // The list is then rebuilt from storage so that deleted names disappear; if
                // nothing is left, the no-songs form is shown.
                this.songRepository.load();
                try
                {
                    this.currentList = this.songRepository.loadedList;
                }
                catch (NullPointerException e) {}
                if (this.currentList != null)
                {
                    this.currentList.addCommand(this.deleteCommand);
                    this.currentList.addCommand(this.backCommand);
                    this.currentList.addCommand(this.selectAllCommand);
                    this.currentList.addCommand(this.deselectAllCommand);
                    this.currentList.setCommandListener(this);
                    this.midlet.display.setCurrent(this.currentList);
                }
                else
                {
                    final Form form = new Form(".::Ca\u0301c ba\u0300i ha\u0301t::.");
                    form.append("Ch\u01b0a co\u0301 ba\u0300i ha\u0301t na\u0300o \u0111\u01b0\u01a1\u0323c ta\u0309i v\u00ea\u0300.");
                    // backCommand is replaced by a new instance here, and again in the backCommand
                    // branch. Because matching is by reference, only screens that carry the
                    // instance currently stored in the field reach that branch.
                    backCommand = new Command("Quay la\u0323i", Command.BACK, 1);
                    form.addCommand(backCommand);
                    form.setCommandListener(this);
                    this.midlet.display.setCurrent(form);
                }
                return;
            
        }
        if (c == this.backCommand)
            {
                this.midlet.display.setCurrent(this);
                backCommand = new Command("Tr\u01a1\u0309 la\u0323i", Command.ITEM, 1);
                return;
            
        }
        // Retry runs the lookup again. The network form is shown and both flags are set, so the
        // worker fetches with the current contents of the code field.
        if (c == this.retryCommand)
            {
                this.midlet.display.setCurrent(this.networkForm);
                this.awaitingResult = true;
                this.requestPending = true;
                return;
            
        }
        // Skip clears awaitingResult so the worker stops tracking the lookup, then reopens the
        // search form with an empty code.
        if (c == this.skipCommand)
            {
                this.awaitingResult = false;
                this.songCodeField.setString("");
                this.midlet.display.setCurrent(this.searchForm);
                return;
            
        }
        if (c == this.helpCommand)
            {
                this.midlet.display.setCurrent(this.helpForm);
                return;
            
        }
        if (c == this.returnToMainCommand)
            {
                this.midlet.display.setCurrent(this);
                return;
            
        }
        if (c == this.downloadConfirmCommand)
            {
                final String songCode = this.songCodeField.getString();
                // At least 4 characters are required, and the field accepts up to 10 decimal
                // characters. A 3-character code leaves the search form on screen with no message,
                // because the branch simply ends.
                if (songCode.length() >= 4)
                {
                    // The screen is switched before the flags are set. The worker then waits until
                    // the network form is actually shown before it calls fetch.
                    this.midlet.display.setCurrent(this.networkForm);
                    this.awaitingResult = true;
                    this.requestPending = true;
                    return;
                }
            
        }
        else if (c == this.backToCanvasCommand)
            {
                // Leaving the search form clears awaitingResult, so no lookup result is acted on
                // afterwards.
                this.awaitingResult = false;
                this.midlet.display.setCurrent(this);
                return;
            
        }
        else if (c == this.nextCommand)
            {
                // Like retry, this requests a new lookup with the current code and shows the
                // connecting screen.
                this.midlet.display.setCurrent(this.networkForm);
                this.awaitingResult = true;
                this.requestPending = true;
                return;
            
        }
        else if (c == this.backFromListCommand)
            {
                // Also starts a new lookup with the current code rather than returning to a
                // previous screen.
                this.midlet.display.setCurrent(this.networkForm);
                this.awaitingResult = true;
                this.requestPending = true;
                return;
            
        }
        else if (c == this.deselectAllCommand)
            {
                // Unselects every entry of currentList, which is the list this class most recently
                // put on screen.
                for (short j = 0; j < this.currentList.size(); ++j)
                {
                    this.currentList.setSelectedIndex(j, false);
                }
                return;
            
        }
        else if (c == this.selectAllCommand)
            {
                for (short j = 0; j < this.currentList.size(); ++j)
                {
                    this.currentList.setSelectedIndex(j, true);
                }
                return;
            
        }
        else if (c == this.cancelCommand)
            {
                // Cancel during a download. Clearing continueDownload makes the byte loop in
                // downloadSongs return the cancel marker at its next check. The connection opened
                // there is closed, and the display goes back to currentList.
                this.downloadPending = false;
                this.continueDownload = false;
                try
                {
                    if (this.connection != null)
                    {
                        this.connection.close();
                    }
                }
                catch (IOException e) {}
                if (!this.workerThread.isAlive())
                {
                    this.workerThread = new Thread(this);
                    this.workerThread.start();
                }
                this.midlet.display.setCurrent(this.currentList);
                return;
            
        }
        else if (c == this.okCommand)
            {
                // Reached from the alert after a download finishes or is cancelled. The stored
                // songs are reloaded so that newly written ones appear in the managed list.
                try
                {
                    this.songRepository.load();
                    this.currentList = this.songRepository.loadedList;
                }
                catch (Exception e) {}
                if (this.currentList != null)
                {
                    this.currentList.addCommand(this.deleteCommand);
                    this.currentList.addCommand(this.backCommand);
                    this.currentList.addCommand(this.selectAllCommand);
                    this.currentList.addCommand(this.deselectAllCommand);
                    this.currentList.setCommandListener(this);
                    this.midlet.display.setCurrent(this.currentList);
                }
                else
                {
                    final Form form = new Form(".::Ca\u0301c ba\u0300i ha\u0301t::.");
                    form.append("Ch\u01b0a co\u0301 ba\u0300i ha\u0301t na\u0300o \u0111\u01b0\u01a1\u0323c ta\u0309i v\u00ea\u0300.");
                    form.addCommand(this.backCommand);
                    form.setCommandListener(this);
                    this.midlet.display.setCurrent(form);
                }
            }
    }

    /**
     * Returns null when the resource cannot be read, and the IOException is swallowed. Callers
     * store the result as it is.
     */
    public final Image loadImage(final String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch (IOException e)
        {
        }
        return image;
    }

    /**
     * Worker loop, one pass every sleepMillis. While the canvas is shown it reads the keys.
     * Whenever awaitingResult is set it runs a pending lookup and then a pending download. The
     * blocking fetch and download happen on this thread, so commandAction only needs to set flags
     * and switch screens.
     */
    public final void run()
    {
        while (!this.destroyed)
        {
            // active is true only between showNotify and hideNotify, so keys pressed on other
            // screens are not acted on here.
            if (this.active)
            {
                this.keyStates = this.getKeyStates();
                // FIRE triggers the highlighted entry with the same actions as the touch release
                // handler.
                if ((this.keyStates & GameCanvas.FIRE_PRESSED) != 0)
                {
                    switch (this.menuIndex)
                    {
                        case 0:
                            // Full-screen mode is turned off while the canvas is made current and
                            // turned back on once the song list has replaced it.
                            this.setFullScreenMode(false);
                            this.midlet.display.setCurrent(this);
                            this.midlet.songRepository.refresh();
                            this.midlet.listSong = this.midlet.songRepository.list;
                            this.midlet.listSong.addCommand(this.midlet.CMD_PLAY_SONG);
                            this.midlet.listSong.addCommand(this.midlet.CMD_SELECT_SONG);
                            this.midlet.listSong.addCommand(this.midlet.CMD_DESELECT_SONG);
                            this.midlet.listSong.addCommand(this.midlet.CMD_BACK);
                            this.midlet.listSong.setCommandListener(this.midlet);
                            this.midlet.display.setCurrent(this.midlet.listSong);
                            this.setFullScreenMode(true);
                            break;
                        case 1:
                            this.songCodeField.setString("");
                            this.midlet.display.setCurrent(this.searchForm);
                            break;
                        case 2:
                            try
                            {
                                this.songRepository.load();
                                this.currentList = this.songRepository.loadedList;
                            }
                            catch (Exception e) {}
                            if (this.currentList != null)
                            {
                                this.currentList.addCommand(this.deleteCommand);
                                this.currentList.addCommand(this.backCommand);
                                this.currentList.addCommand(this.selectAllCommand);
                                this.currentList.addCommand(this.deselectAllCommand);
                                this.currentList.setCommandListener(this);
                                this.midlet.display.setCurrent(this.currentList);
                            }
                            else
                            {
                                final Form form = new Form(".::Ca\u0301c ba\u0300i ha\u0301t::.");
                                form.append("Ch\u01b0a co\u0301 ba\u0300i ha\u0301t na\u0300o \u0111\u01b0\u01a1\u0323c ta\u0309i v\u00ea\u0300.");
                                form.addCommand(this.backCommand);
                                form.setCommandListener(this);
                                this.midlet.display.setCurrent(form);
                            }
                            break;
                        case 3:
                            this.midlet.display.setCurrent(this.helpForm);
                            break;
                        case 4:
                            this.midlet.destroyApp(false);
                            this.midlet.notifyDestroyed();
                            break;
                    }
                }
                // DOWN and UP step the highlight and wrap within 0 to 4: DOWN on 4 gives 0, and UP
                // on 0 gives 4. Each step waits for the key to be released, so a held key moves
                // only one entry.
                if ((this.keyStates & GameCanvas.DOWN_PRESSED) != 0)
                {
                    ++this.menuIndex;
                    if (this.menuIndex > 4)
                    {
                        this.menuIndex = 0;
                    }
                    this.repaint();
                    this.waitForKeyRelease();
                }
                if ((this.keyStates & GameCanvas.UP_PRESSED) != 0)
                {
                    --this.menuIndex;
                    if (this.menuIndex < 0)
                    {
                        this.menuIndex = 4;
                    }
                    this.repaint();
                    this.waitForKeyRelease();
                }
            }
            // awaitingResult stays true from the moment a lookup is requested until finish, skip,
            // return or back clears it. It also stays true after a successful lookup, so a later
            // download request is picked up in this same block.
            if (this.awaitingResult)
            {
                if (this.requestPending)
                {
                    // requestPending is cleared first, so each request produces exactly one fetch.
                    this.requestPending = false;
                    // Waits for the network form to be displayed. If finish clears awaitingResult
                    // in the meantime, the wait ends and fetch still runs, but its result is
                    // discarded below.
                    while (this.awaitingResult && !this.networkForm.isShown())
                    {
                        Thread.yield();
                    }
                    // fetch takes the code field text and returns either a numeric status or a
                    // message. A status of 0 means songFetcher.songList holds the matches; 1 and 2
                    // select the two alerts in the switch below.
                    this.responseText = this.songFetcher.fetch(this.songCodeField.getString());
                    // If the network form is no longer shown after the fetch, the result becomes
                    // -1. That value matches no case, so no screen is put over whatever the user
                    // moved to.
                    if (!this.networkForm.isShown())
                    {
                        this.responseText = "-1";
                    }
                    try
                    {
                        // A numeric reply selects a case. A reply that is not a number goes to the
                        // catch and is shown as the alert text.
                        switch (Integer.parseInt(this.responseText))
                        {
                            case 0:
                                // The fetched list becomes currentList, which downloadSongCommand
                                // and downloadSongs read. Its commands are routed back to this
                                // listener.
                                this.currentList = this.songFetcher.songList;
                                this.currentList.addCommand(this.downloadSongCommand);
                                this.currentList.addCommand(this.returnToMenuCommand);
                                this.currentList.addCommand(this.returnCommand);
                                this.currentList.setCommandListener(this);
                                this.midlet.display.setCurrent(this.currentList);
                                break;
                            case 1:
                                this.alertText.setText("Ma\u0323ng \u0111ang bi\u0323 nghe\u0309n.Ch\u01b0a k\u00ea\u0301t n\u00f4\u0301i \u0111\u01b0\u01a1\u0323c.Vui lo\u0300ng th\u01b0\u0309 la\u0323i sau !");
                                this.midlet.display.setCurrent(this.alertForm);
                                this.requestPending = false;
                                break;
                            case 2:
                                this.alertText.setText("Kh\u00f4ng co\u0301 ba\u0300i ha\u0301t \u0111a\u0303 y\u00eau c\u00e2\u0300u !");
                                this.midlet.display.setCurrent(this.alertForm);
                                this.requestPending = false;
                                break;
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        // A reply of exactly "connect successful", after trimming, is replaced by
                        // the invalid-code explanation; any other text is shown as received.
                        if (this.responseText.trim().equals("connect successful"))
                            this.responseText = "Ma\u0309 s\u00f4\u0301 ba\u0300i ha\u0301t kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323,ho\u0103\u0323c ba\u0300i ha\u0301t na\u0300y \u0111a\u0303 ta\u0309i v\u00ea\u0300 tha\u0300nh c\u00f4ng m\u00f4\u0323t l\u00e2\u0300n r\u00f4\u0300i !\n\n Vui lo\u0300ng ki\u00ea\u0309m tra la\u0323i th\u00f4ng tin.";
                        this.alertText.setText(this.responseText);
                        this.requestPending = false;
                        this.downloadPending = false;
                        this.midlet.display.setCurrent(this.alertForm);
                    }
                }
                // The download runs only after downloadSongCommand has queued it. The flag is
                // cleared before starting, so one request gives one download.
                if (this.downloadPending)
                {
                    this.downloadPending = false;
                    this.midlet.display.setCurrent(this.downloadForm);
                    // Waits until the progress form is shown, and stops waiting if cancel clears
                    // continueDownload.
                    while (this.continueDownload && !this.downloadForm.isShown())
                    {
                        Thread.yield();
                    }
                    // downloadSongs receives the fetched URLs, the fetched list (whose selected
                    // entries pick both the URL and the store name) and the progress gauge. The
                    // true argument means the songs are read from the network.
                    this.downloadResult = this.downloadSongs(this.songFetcher.selectedSongs, this.currentList, this.midlet, true, this.progressGauge);
                    // A cancelled run shows the cancelled alert with OK in place of retry. The
                    // test covers both a cleared continueDownload and the cancel marker returned
                    // from inside downloadSongs.
                    if (!this.continueDownload || this.downloadResult.indexOf("Hu\u0309y t\u00e2\u0301c ca\u0309") != -1)
                    {
                        this.alertText.setText("\nQua\u0301 tri\u0300nh ta\u0309i v\u00ea\u0300 \u0111a\u0303 bi\u0323 hu\u0309y bo\u0309 b\u01a1\u0309i ng\u01b0\u01a1\u0300i du\u0300ng !");
                        this.alertText.setLayout(Item.LAYOUT_CENTER);
                        this.alertForm.removeCommand(this.retryCommand);
                        this.alertForm.addCommand(this.okCommand);
                        this.midlet.display.setCurrent(this.alertForm);
                        this.requestPending = false;
                    }
                    else if (this.downloadResult.length() == 0)
                    {
                        // An empty result means every selected song was stored. confirmDownload is
                        // then called with the same code, and its reply decides what follows.
                        final String message = this.songFetcher.confirmDownload(this.songCodeField.getString());
                        this.alertText.setText(message);
                        // On "connect successful" only the OK command is removed and the alert
                        // text changes; this branch does not call setCurrent.
                        if (message.equals("connect successful"))
                        {
                            this.alertForm.removeCommand(this.okCommand);
                        }
                        else
                        {
                            this.alertText.setLayout(Item.LAYOUT_CENTER);
                            this.alertForm.removeCommand(this.retryCommand);
                            this.alertForm.removeCommand(this.skipCommand);
                            this.alertForm.addCommand(this.okCommand);
                            this.midlet.display.setCurrent(this.alertForm);
                            this.requestPending = false;
                        }
                    }
                    else
                    {
                        // Any other result is the collected error text, one line per failed song,
                        // and it is shown with OK.
                        this.alertText.setText(this.downloadResult);
                        this.alertForm.removeCommand(this.retryCommand);
                        this.alertForm.addCommand(this.okCommand);
                        this.midlet.display.setCurrent(this.alertForm);
                        this.requestPending = false;
                    }
                }
            }
            try
            {
                // Sleeping between passes keeps the loop from spinning; an interrupt only shortens
                // one pause.
                Thread.sleep(this.sleepMillis);
            }
            catch (InterruptedException e) {}
        }
    }

    // Stores each selected song in its own record store; returns the collected error text,
    // empty when everything succeeded, or the cancel marker when the download was aborted.
    public final String downloadSongs(final String[] songUrls, final List list, final OMAI_Karaoke karaoke, final boolean fromNetwork, final Gauge gauge)
    {
        RecordStore openRecordStore = null;
        byte[] rec = null;
        String errors = "";
        // The URLs are copied into a local array. urls[j] is then indexed by list position, so
        // songUrls needs an entry for every list index that may be selected.
        final String[] urls = new String[songUrls.length];
        for (int i = 0; i < songUrls.length; ++i)
        {
            urls[i] = songUrls[i];
        }
        DataInputStream openInputStream = null;
        // Only selected entries are processed, and each is handled on its own. A failure adds an
        // error line and the loop moves on to the next entry.
        for (int j = 0; j < list.size(); ++j)
        {
            if (list.isSelected(j))
            {
                boolean success = true;
                int songSize = 0;
                try
                {
                    if (fromNetwork)
                    {
                        try
                        {
                            // The expected byte count comes from songInfo[0] and is used for every
                            // selected entry. If that value is not a number, songSize stays 0 and
                            // an empty record is stored later. For example, " 5120 " is trimmed
                            // and gives 5120 bytes.
                            songSize = Integer.parseInt(this.songFetcher.songInfo[0].trim());
                        }
                        catch (NumberFormatException e) {}
                        try
                        {
                            // The connection is opened read-only with timeouts requested. success
                            // stays true only when the reply is HTTP 200 and a stream was opened.
                            // The connection is kept in the field so that cancel and the finally
                            // block can close it.
                            this.connection = Connector.open(urls[j], Connector.READ, true);
                            final HttpConnection connection = (HttpConnection)this.connection;
                            if (connection.getResponseCode() == HttpConnection.HTTP_OK)
                            {
                                openInputStream = connection.openDataInputStream();
                                if (openInputStream == null)
                                {
                                    success = false;
                                }
                            }
                            else
                            {
                                success = false;
                            }
                        }
                        catch (IOException e)
                        {
                            success = false;
                        }
                        catch (SecurityException e)
                        {
                            // A SecurityException, raised when network access is not permitted,
                            // ends the whole run with the cancel marker, so the caller treats it
                            // like a user cancel.
                            return "Hu\u0309y t\u00e2\u0301c ca\u0309";
                        }
                    }
                    else
                    {
                        try
                        {
                            openRecordStore = RecordStore.openRecordStore("rms://" + list.getString(j), false);
                            rec = openRecordStore.getRecord(1);
                        }
                        catch (RecordStoreException e)
                        {
                        }
                    }
                    // Work continues only while the download has not been cancelled and the
                    // progress form is still on screen. Leaving the form counts as a cancel and
                    // returns the marker.
                    if (this.continueDownload && this.downloadForm.isShown())
                    {
                        if (success)
                        {
                            try
                            {
                                if (fromNetwork)
                                {
                                    gauge.setLabel("\n\u0110ang ta\u0309i ba\u0300i ha\u0301t... " + list.getString(j));
                                    // The maximum is one above the byte count and the value
                                    // follows the index. For 5120 bytes, the gauge goes from 0 to
                                    // 5119 out of 5121 and is reset to 0 at the end.
                                    gauge.setMaxValue(1 + songSize);
                                    gauge.setValue(0);
                                    gauge.setLayout(Item.LAYOUT_VCENTER);
                                    rec = new byte[songSize];
                                    // Bytes are read one at a time so that cancel can be checked
                                    // before each one. A stream that ends early throws
                                    // EOFException, an IOException, which the outer catch records
                                    // as a read/write error for this song.
                                    for (this.recordIndex = 0; this.recordIndex < songSize; ++this.recordIndex)
                                    {
                                        if (!this.continueDownload)
                                        {
                                            return "Hu\u0309y t\u00e2\u0301c ca\u0309";
                                        }
                                        rec[this.recordIndex] = openInputStream.readByte();
                                        gauge.setValue(this.recordIndex);
                                    }
                                    try
                                    {
                                        openInputStream.close();
                                    }
                                    catch (IOException e) {}
                                }
                                // The store is written only if the download was not cancelled
                                // during the read. Any old store with the same name is deleted
                                // first, so the new store holds the song as its only record,
                                // record 1, which is the record the local path reads.
                                if (this.continueDownload)
                                {
                                    try
                                    {
                                        RecordStore.deleteRecordStore(list.getString(j));
                                    }
                                    catch (RecordStoreNotFoundException e) {}
                                    openRecordStore = RecordStore.openRecordStore(list.getString(j), true);
                                    openRecordStore.addRecord(rec, 0, rec.length);
                                    openRecordStore.closeRecordStore();
                                }
                            }
                            catch (RecordStoreException e)
                            {
                                // On a storage failure the partial store is closed and deleted and
                                // an error line is added. continue then skips the generic error
                                // line, but the finally block still runs.
                                errors += "\nQua\u0301 tri\u0300nh l\u01b0u la\u0323i ba\u0300i ha\u0301t " + list.getString(j) + " co\u0301 l\u00f4\u0309i v\u01a1\u0301i b\u00f4\u0323 nh\u01a1\u0301 cu\u0309a ma\u0301y \u0111i\u00ea\u0323n thoa\u0323i\n";
                                try
                                {
                                    if (openRecordStore != null)
                                    {
                                        openRecordStore.closeRecordStore();
                                    }
                                }
                                catch (RecordStoreException e1) {}
                                try
                                {
                                    RecordStore.deleteRecordStore(list.getString(j));
                                }
                                catch (RecordStoreException e1) {}
                                continue;
                            }
                        }
                        // A failed connection or local read adds the generic error line for this
                        // song, and nothing is stored.
                        if (!success)
                        {
                            errors += "L\u00f4\u0303i pha\u0301t sinh lu\u0301c \u0111o\u0323c/ghi ba\u0300i ha\u0301t " + list.getString(j) + " !\n";
                        }
                    }
                    else
                    {
                        return "Hu\u0309y t\u00e2\u0301c ca\u0309";
                    }
                }
                catch (IOException e)
                {
                    errors += "L\u00f4\u0303i pha\u0301t sinh lu\u0301c \u0111o\u0323c/ghi ba\u0300i ha\u0301t " + list.getString(j) + " !\n";
                }
                finally
                {
                    // The stream and the connection are closed after every selected entry,
                    // whatever the outcome; errors from close are ignored.
                    try
                    {
                        if (openInputStream != null)
                        {
                            openInputStream.close();
                        }
                        if (this.connection != null)
                        {
                            this.connection.close();
                        }
                    }
                    catch (IOException e) {}
                }
            }
        }
        // The gauge is reset to 0 before the errors are returned; the string is empty when every
        // selected song was stored.
        gauge.setValue(0);
        return errors;
    }

    /**
     * Marks the canvas as visible so that run resumes key polling.
     */
    public final void showNotify()
    {
        this.active = true;
    }

    /**
     * When the canvas is hidden, key polling stops; if destroyed is set, hiding ends the midlet
     * instead.
     */
    public final void hideNotify()
    {
        if (this.destroyed)
        {
            this.midlet.notifyDestroyed();
            this.midlet.destroyApp(false);
        }
        else
        {
            this.active = false;
        }
    }

    /**
     * Builds the forms and gauges, loads the five menu images with their screen positions, wires
     * each form's commands to this listener and starts the worker thread. Field initializers,
     * including the commands, songCodeField, the first SongFetcher and the background image, have
     * already run when this body starts, which is why the forms can add those commands here.
     * super(false) keeps key events delivered to the key callbacks, which are empty.
     */
    public MainMenuCanvas(final OMAI_Karaoke midlet)
    {
        super(false);
        // The connecting gauge is indefinite and runs on its own, because no progress is known
        // during the lookup. The download gauge gets its real range from downloadSongs.
        this.connectGauge = new Gauge("\u0110ang k\u00ea\u0301t n\u00f4\u0301i ......", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        this.progressGauge = new Gauge("\n \u0110ang ta\u0309i ba\u0300i ha\u0301t....", false, 100, 0);
        this.networkForm = new Form("Truy\u00ea\u0300n th\u00f4ng");
        this.downloadForm = new Form("Ta\u0309i ba\u0300i ha\u0301t");
        this.searchForm = new Form("Ta\u0309i ba\u0300i ha\u0301t");
        this.helpForm = new Form("Tr\u01a1\u0323 giu\u0301p");
        this.destroyed = false;
        this.awaitingResult = false;
        this.requestPending = false;
        this.downloadPending = false;
        // Pause between passes of run, in milliseconds.
        this.sleepMillis = 100;
        new SettingsStore();
        this.songRepository = new SongRepository();
        this.responseText = "";
        this.downloadResult = "";
        this.alertForm = new Form("Alert");
        this.alertText = new StringItem("", "");
        this.connection = null;
        this.helpPlayItem = new StringItem("Ha\u0301t : ", "\nChon nut \"Hat\" tren man hinh chinh ,chon mot hoac nhieu bai hat muon hat.\n\nNhan nut \"Len\" hoac \"Xuong\" cua dien thoai de chon cac bai hat ban muon hat\n\n Hoac chon \"Chon tat ca\" hoac \"Bo chon tat ca\" trong menu option se cho phep ban chon tat ca hay bo chon tat ca cac bai hat da chon trong danh sach bai hat\n\nChon \"Tro lai\" de tro lai man hinh chinh.\n\nChon \"Ket thuc\" de thoat khoi chuong trinh.\n\nSau khi da chon bai hat trong danh sach,chon \"Hat\" de bat dau hat.\n\nTrong khi hat,ban luon co the kiem soat bang cach nhan vao nut FIRE de hien thi \"menu chuc nang\" phia tren man hinh.Voi menu nay,ban co the hat bai hien tai,toi mot bai hat,lui mot bai hat,hoac dung bai hat hien tai voi cac nut thich hop.\n\nMeo : ban co the tat am thanh bang cach nhan nut \u2018#\u2019 ,hoac co am thanh tro lai bang cach nhan nut nay them lan nua.\n\n");
        this.helpDownloadItem = new StringItem("Ta\u0309i ba\u0300i ha\u0301t :", "\nCho\u0323n \"Ta\u0309i ba\u0300i ha\u0301t\" tr\u00ean ma\u0300n hi\u0300nh chi\u0301nh \u0111\u00ea\u0309 ta\u0309i th\u00eam ba\u0300i ha\u0301t v\u00ea\u0300 ma\u0301y,ba\u0323n nh\u00e2\u0323p ma\u0303 s\u00f4\u0301 ba\u0300i ha\u0301t \u0111a\u0303 nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c qua tin nh\u0103\u0301n,cho\u0323n \"Ta\u0309i v\u00ea\u0300\",khi \u0111a\u0303 hi\u00ea\u0323n ra \u0111u\u0301ng t\u00ean ba\u0300i ha\u0301t ba\u0323n y\u00eau c\u00e2\u0300u,cho\u0323n \"Ta\u0309i v\u00ea\u0300 \" th\u00eam m\u00f4\u0323t l\u00e2\u0300n n\u01b0\u0309a \u0111\u00ea\u0309 b\u0103\u0301t \u0111\u00e2\u0300u qua\u0301 tri\u0300nh ta\u0309i ba\u0300i ha\u0301t.\n\n");
        this.helpManageItem = new StringItem("Ca\u0301c ba\u0300i ha\u0301t :", "\nCho\u0323n \"Ca\u0301c ba\u0300i ha\u0301t\" tr\u00ean ma\u0300n hi\u0300nh chi\u0301nh \u0111\u00ea\u0309 qua\u0309n ly\u0301 ca\u0301c ba\u0300i ha\u0301t \u0111a\u0303 ta\u0309i v\u00ea\u0300,ba\u0323n co\u0301 th\u00ea\u0309 ta\u0309i v\u00ea\u0300 bao nhi\u00eau ba\u0300i ha\u0301t ba\u0323n mu\u00f4\u0301n,tu\u0300y thu\u00f4\u0323c va\u0300o ti\u0300nh tra\u0323ng b\u00f4\u0323 nh\u01a1\u0301 cu\u0309a ma\u0301y \u0111i\u00ea\u0323n thoa\u0323i cho phe\u0301p.Ba\u0323n co\u0301 th\u00ea\u0309 xo\u0301a ba\u0300i ha\u0301t ba\u0323n kh\u00f4ng mu\u00f4\u0301n gi\u01b0\u0309 la\u0323i.\n\nChu\u0301 y\u0301 : c\u00e2\u0309n th\u00e2\u0323n khi xo\u0301a vi\u0300 ba\u0300i ha\u0301t \u0111a\u0303 xo\u0301a se\u0303 kh\u00f4ng th\u00ea\u0309 phu\u0323c h\u00f4\u0300i la\u0323i \u0111\u01b0\u01a1\u0323c.\n\n");
        this.helpExitItem = new StringItem("Thoa\u0301t :", "\nThoa\u0301t kho\u0309i ch\u01b0\u01a1ng tri\u0300nh\n\n");
        this.keyStates = 0;
        this.menuIndex = 0;
        this.menuImages = new Image[5];
        this.menuPositions = new int[5][2];
        this.active = true;
        this.continueDownload = true;
        this.menuImages[0] = this.loadImage("/imgs/start.png");
        // Each image is placed at x 10, with y at or just above the top of its touch band. For
        // example, entry 0 is drawn at y 89 and responds to touches at y 90 to 125.
        this.menuPositions[0][0] = 10;
        this.menuPositions[0][1] = 89;
        this.menuImages[1] = this.loadImage("/imgs/download.png");
        this.menuPositions[1][0] = 10;
        this.menuPositions[1][1] = 125;
        this.menuImages[2] = this.loadImage("/imgs/manage.png");
        this.menuPositions[2][0] = 10;
        this.menuPositions[2][1] = 162;
        this.menuImages[3] = this.loadImage("/imgs/help.png");
        this.menuPositions[3][0] = 10;
        this.menuPositions[3][1] = 201;
        this.menuImages[4] = this.loadImage("/imgs/exit.png");
        this.menuPositions[4][0] = 10;
        this.menuPositions[4][1] = 240;
        this.networkForm.append(this.connectGauge);
        this.networkForm.addCommand(this.finishCommand);
        this.networkForm.setCommandListener(this);
        this.downloadForm.append(this.progressGauge);
        this.downloadForm.addCommand(this.cancelCommand);
        this.downloadForm.setCommandListener(this);
        this.helpForm.append(this.helpPlayItem);
        this.helpForm.append(this.helpDownloadItem);
        this.helpForm.append(this.helpManageItem);
        this.helpForm.append(this.helpExitItem);
        this.helpForm.append("Vui lo\u0300ng truy c\u00e2\u0323p website http://songs.example th\u01b0\u01a1\u0300ng xuy\u00ean \u0111\u00ea\u0309 c\u00e2\u0323p nh\u00e2\u0323t th\u00f4ng tin ca\u0301c ba\u0300i ha\u0301t m\u01a1\u0301i\n\n");
        this.helpForm.append("Ba\u0309n quy\u00ea\u0300n thu\u00f4\u0323c v\u00ea\u0300 Sample Studio http://studio.example");
        this.helpForm.addCommand(this.returnToMainCommand);
        this.helpForm.setCommandListener(this);
        this.searchForm.append(this.songCodeField);
        this.searchForm.addCommand(this.downloadConfirmCommand);
        this.searchForm.addCommand(this.backToCanvasCommand);
        this.searchForm.setCommandListener(this);
        // midlet is assigned before the worker thread starts, since run dereferences it as soon as
        // an entry is selected.
        this.midlet = midlet;
        (this.workerThread = new Thread(this)).start();
        // The alert form starts with retry and skip. run and commandAction later remove or add
        // retry, skip and OK depending on the outcome, so its command set changes over time.
        this.alertForm.append(this.alertText);
        this.alertForm.addCommand(this.retryCommand);
        this.alertForm.addCommand(this.skipCommand);
        this.alertForm.setCommandListener(this);
        this.setFullScreenMode(true);
    }

    /**
     * Commands are matched by reference in commandAction, so several of them can share the same
     * label without being confused.
     */
    private Command exitCommand = new Command("Thoa\u0301t", Command.ITEM, 1);

    private Command startCommand = new Command("B\u0103\u0301t \u0111\u00e2\u0300u", Command.BACK, 1);

    private Command downloadCommand = new Command("Ta\u0309i ba\u0300i ha\u0301t", Command.ITEM, 1);

    private Command finishCommand = new Command("K\u00ea\u0301t thu\u0301c", Command.BACK, 1);

    private Command downloadSongCommand = new Command("Ta\u0309i v\u00ea\u0300", Command.BACK, 1);

    private Command returnToMenuCommand = new Command("Tr\u01a1\u0309 la\u0323i menu chi\u0301nh", Command.ITEM, 1);

    private Command returnCommand = new Command("Tr\u01a1\u0309 v\u00ea\u0300", Command.ITEM, 1);

    private Command deleteSongCommand = new Command("Xo\u0301a ba\u0300i ha\u0301t", Command.ITEM, 1);

    private Command deleteCommand = new Command("Xo\u0301a", Command.BACK, 1);

    /**
     * Reassigned in commandAction, so the instance held here changes while the application runs.
     */
    private Command backCommand = new Command("Tr\u01a1\u0309 la\u0323i", Command.ITEM, 2);

    private Command retryCommand = new Command("La\u0300m la\u0323i", Command.BACK, 1);

    private Command skipCommand = new Command("Bo\u0309 qua", Command.OK, 1);

    private Command helpCommand = new Command("Tr\u01a1\u0323 giu\u0301p", Command.OK, 1);

    private Command returnToMainCommand = new Command("Tr\u01a1\u0309 la\u0323i", Command.BACK, 1);

    private Command backToCanvasCommand = new Command("Tr\u01a1\u0309 la\u0323i", Command.ITEM, 2);

    private Command downloadConfirmCommand = new Command("Ta\u0309i v\u00ea\u0300", Command.BACK, 1);

    private Command nextCommand = new Command("K\u00ea\u0301 ti\u00ea\u0301p", Command.ITEM, 1);

    private Command backFromListCommand = new Command("Tr\u01a1\u0309 la\u0323i", Command.ITEM, 1);

    private Command selectAllCommand = new Command("Cho\u0323n t\u00e2\u0301c ca\u0309", Command.OK, 1);

    private Command deselectAllCommand = new Command("Bo\u0309 cho\u0323n t\u00e2\u0301c ca\u0309", Command.ITEM, 1);

    private Command cancelCommand = new Command("Hu\u0309y bo\u0309", Command.BACK, 1);

    /**
     * Added to the alert after a download finishes, fails or is cancelled; choosing it reloads the
     * stored-song list.
     */
    private Command okCommand = new Command("ok BCS", Command.BACK, 1);

    /**
     * Holds the song code: up to 10 characters of decimal input. commandAction requires at least 4
     * characters before it starts a lookup.
     */
    private TextField songCodeField = new TextField("Nh\u00e2\u0323p ma\u0309 s\u00f4\u0301 ba\u0300i ha\u0301t :", "", 10, TextField.DECIMAL);

    /**
     * Performs the lookup and holds its results (songList, selectedSongs, songInfo). It is
     * replaced with a new instance when finish is chosen.
     */
    private SongFetcher songFetcher = new SongFetcher();

    /**
     * The list this class last put on screen, either the stored-song list or the fetched list. The
     * delete, select and download steps all read it.
     */
    public List currentList;

    private Image backgroundImage = this.loadImage("/imgs/main.png");

    private OMAI_Karaoke midlet;

    private Gauge connectGauge;

    public Gauge progressGauge;

    private Form networkForm;

    private Form downloadForm;

    private Form searchForm;

    private Form helpForm;

    /**
     * run loops while this is false; hideNotify also reads it.
     */
    private boolean destroyed;

    /**
     * True while a lookup or its follow-up download is in progress; it gates the network part of
     * run.
     */
    private boolean awaitingResult;

    /**
     * Set by commandAction to request one fetch, and cleared by the worker before the fetch
     * starts.
     */
    private boolean requestPending;

    /**
     * Set by downloadSongCommand to request one download, and cleared by the worker before the
     * download starts.
     */
    private boolean downloadPending;

    /**
     * The thread running run; it is replaced when it is found to have ended.
     */
    private Thread workerThread;

    private int sleepMillis;

    private SongRepository songRepository;

    /**
     * Shared loop index, used by the delete loop in commandAction and as the byte counter in
     * downloadSongs.
     */
    private int recordIndex;

    /**
     * The last reply from fetch, or -1 after finish or when the network form was left.
     */
    private String responseText;

    /**
     * Result of the last downloadSongs call: empty on success, error lines, or the cancel marker.
     */
    private String downloadResult;

    private Form alertForm;

    private StringItem alertText;

    /**
     * HTTP connection opened by downloadSongs, kept here so that cancel and the finally block can
     * close it.
     */
    private Connection connection;

    private StringItem helpPlayItem;

    private StringItem helpDownloadItem;

    private StringItem helpManageItem;

    private StringItem helpExitItem;

    public int keyStates;

    /**
     * Highlighted entry, from 0 to 4, used as the index into menuImages and menuPositions.
     */
    public byte menuIndex;

    public Image[] menuImages;

    public int[][] menuPositions;

    /**
     * True while the canvas is shown; run polls keys only while it is set.
     */
    public boolean active;

    /**
     * Cleared by cancel to stop the byte loop, and set again when a download is queued.
     */
    public boolean continueDownload;
}
