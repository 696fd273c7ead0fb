/*
 * Stand-in for the game-centre server that GameGuideManager asks for its game list (the real host
 * can't be had). A small HTTP server on a loopback port: GET /v3/gamecenter/ answers the JSON array
 * of games read from its data file (fields as JsonUtils reads them: title, description, packageName,
 * iconUrl, coverUrl, CTA), read again on each request; "{host}" in the file stands for this server's
 * own address, so that image URLs point back at it; GET /img/NAME serves NAME from the img folder
 * beside the data file.
 * Start: java stubs/gameserver/GameServer.java [port, default 8765] [data file, default
 * stubs/gameserver/games.json]; point the app at it with the system property
 * gamecenter.url=http://127.0.0.1:PORT/v3/gamecenter/.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GameServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/gameserver/games.json");
        HttpServer server = start(port, data);
        System.out.println("game centre at http://127.0.0.1:" + server.getAddress().getPort() + "/v3/gamecenter/");
    }

    /** Starts serving the games of the data file on the loopback port (0 picks a free one). */
    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v3/gamecenter/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String games = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
            reply(exchange, 200, "application/json; charset=utf-8",
                    games.replace("{host}", host).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", exchange -> {
            File image = new File(new File(data.getParentFile(), "img"),
                    new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile()) {
                reply(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
