import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.List;

// Asks the song server (SettingsStore.songServer) about a song code.
public final class SongFetcher
{
    public HttpConnection connection;

    public List songList;

    public String[] selectedSongs;

    // The answer's lines after the status: the song's size, its name, the URL of its file.
    public String[] songInfo;

    // Returns "0" when the code's song is found, "1" when the server cannot be reached,
    // else the server's own answer ("2", "connect successful" or a message).
    public final String fetch(final String code)
    {
        final String answer = this.request("?code=" + code);
        if (answer == null)
        {
            return "1";
        }
        if (!answer.startsWith("0\n"))
        {
            return answer;
        }
        this.songInfo = new String[3];
        int start = 2;
        for (int i = 0; i < 3; ++i)
        {
            int end = answer.indexOf('\n', start);
            if (end == -1)
            {
                end = answer.length();
            }
            this.songInfo[i] = answer.substring(start, end).trim();
            start = Math.min(end + 1, answer.length());
        }
        this.songList = new List("Ta\u0309i ba\u0300i ha\u0301t", List.EXCLUSIVE);
        this.songList.append(this.songInfo[1], null);
        this.selectedSongs = new String[] { this.songInfo[2] };
        return "0";
    }

    // Tells the server that the code's song is downloaded; returns the text it answers.
    public final String confirmDownload(final String code)
    {
        final String answer = this.request("?done=" + code);
        if (answer == null)
        {
            return "Ch\u01b0a k\u00ea\u0301t n\u00f4\u0301i \u0111\u01b0\u01a1\u0323c v\u01a1\u0301i ma\u0301y chu\u0309. Vui lo\u0300ng th\u01b0\u0309 la\u0323i sau !";
        }
        return answer;
    }

    // The answer's text, or null when there is no connection or the status is not 200.
    private String request(final String query)
    {
        try
        {
            this.connection = (HttpConnection)Connector.open(SettingsStore.songServer + query);
            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK)
            {
                return null;
            }
            final InputStream in = this.connection.openInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read())
            {
                out.write(b);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            try
            {
                if (this.connection != null)
                {
                    this.connection.close();
                }
            }
            catch (IOException e) {}
        }
    }
}
