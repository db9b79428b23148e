// Stand-in for the song server (not the real one): runs on this machine for tries and tests.
// Run from the project's folder: java stubs/SongServer.java PORT
// Codes in stubs/codes.txt, a line each: code|song name|file in stubs/songs/.
//   GET /karaoke?code=C  "0", then the song's size, name and URL a line each; "2" when its file is
//                        missing; "connect successful" for an unknown or used code
//   GET /songs/FILE      the song file
//   GET /karaoke?done=C  marks C used and answers the text to show, or "connect successful"
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SongServer
{
    public static void main(final String[] args) throws Exception
    {
        final Path songs = Paths.get("stubs", "songs");
        final Map<String, String[]> codes = new HashMap<>();
        for (final String line : Files.readAllLines(Paths.get("stubs", "codes.txt"), StandardCharsets.UTF_8))
        {
            final String[] fields = line.split("\\|");
            codes.put(fields[0], fields);
        }
        final Set<String> used = new HashSet<>();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange ->
        {
            final String path = exchange.getRequestURI().getPath();
            final String query = String.valueOf(exchange.getRequestURI().getQuery());
            byte[] body = null;
            if (path.startsWith("/songs/"))
            {
                final Path file = songs.resolve(Paths.get(path).getFileName());
                body = Files.exists(file) ? Files.readAllBytes(file) : null;
            }
            else if (query.startsWith("code=") || query.startsWith("done="))
            {
                final String code = query.substring(5);
                final String[] song = codes.get(code);
                String text = "connect successful";
                synchronized (used)
                {
                    if (song != null && !used.contains(code))
                    {
                        final Path file = songs.resolve(song[2]);
                        if (query.startsWith("done="))
                        {
                            used.add(code);
                            text = "Ta\u0309i ba\u0300i ha\u0301t tha\u0300nh c\u00f4ng !";
                        }
                        else if (!Files.exists(file))
                        {
                            text = "2";
                        }
                        else
                        {
                            text = "0\n" + Files.size(file) + "\n" + song[1] + "\nhttp://"
                                + exchange.getRequestHeaders().getFirst("Host") + "/songs/" + song[2];
                        }
                    }
                }
                body = text.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            }
            if (body == null)
            {
                exchange.sendResponseHeaders(404, -1);
            }
            else
            {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Song server on port " + args[0]);
    }
}
