/*
 * Stand-in for the app's audio host, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that serves /apps/listening/audio/<name> from a folder (the placeholder
 * sounds of lessons 4 and 5 of every level are in stubs/audiohost/audio) and answers 404 otherwise.
 * It listens on 127.0.0.1 only.
 *
 * Run:   java stubs/audiohost/AudioHost.java [folder] [port]
 * The app's URL stays http://www.audio.example/apps/listening/audio/<name>: start the app's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, and HttpURLConnection sends the server the
 * full URL, which it routes by its path.
 */
package audiohost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AudioHost {
    public static final String AUDIO_PATH = "/apps/listening/audio/";

    public final HttpServer server;

    /**
     * Starts serving folder; port 0 takes a free one.
     */
    public AudioHost(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith(AUDIO_PATH) ? path.substring(AUDIO_PATH.length()) : "";
            File file = new File(folder, name);
            if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(data);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/audiohost/audio");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        AudioHost host = new AudioHost(folder, port);
        System.out.println("Serving " + folder + " at http://127.0.0.1:" + host.getPort() + AUDIO_PATH);
    }
}
