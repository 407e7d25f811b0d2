// Stand-in for the game's score server, which is not part of this project.
// It takes the upload that unnamed.ScoreUploader sends and answers in the form
// the game reads; scores are kept in memory only, for as long as it runs.
// Start: java stubs/ScoreServer.java 8765  (the port that UploadURL in game.jad names)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private static final List<Integer> scores = new ArrayList<>();
    private static int serials;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server stand-in on http://localhost:" + port + "/");
    }

    private static synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        // The body is one DataOutputStream.writeUTF string of name=value fields ended by form feeds.
        String body = new DataInputStream(exchange.getRequestBody()).readUTF();
        Map<String, String> fields = new HashMap<>();
        for (String field : body.split("\f")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                fields.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        String reply;
        int status;
        if (fields.getOrDefault("usr", "").isEmpty() || fields.getOrDefault("pwd", "").isEmpty()) {
            status = 401;
            reply = "";
        } else {
            int count = Integer.parseInt(fields.getOrDefault("ng", "0"));
            int best = 0;
            for (int i = 0; i < count; i++) {
                int score = Integer.parseInt(fields.getOrDefault("s" + i, "0"));
                scores.add(score);
                best = Math.max(best, score);
            }
            int place = 1;
            for (int score : scores) {
                if (score > best) {
                    place++;
                }
            }
            String serial = fields.getOrDefault("srl", "").replace("\0", "");
            if (serial.isEmpty()) {
                serial = "S" + (++serials);
            }
            status = 200;
            reply = "pos=" + place + "\fsrl=" + serial + "\finfLogin=Logged in as " + fields.get("usr")
                    + "\finfHelp=" + scores.size() + " scores received so far\f";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(status + " " + fields.get("usr") + " place " + (status == 200 ? reply.split("\f")[0] : "-"));
    }
}
