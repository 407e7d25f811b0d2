/*
 * Sends a placed score to the score server twice: first with nothing listening, expecting the
 * Error form, then against an in-test HTTP server on the UploadURL port, expecting the Success
 * form. It checks that the connection was dropped both times and that the reply's place and serial
 * were taken up. It also checks that the posted body, one writeUTF string, holds the expected
 * fields and checksum.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UploadTest {

    /**
     * Written by the server's handler thread and read only after the Success form shows.
     */
    private String body;

    /** The checksum as the score server checks it: digits of the character sum, each after its mapped twin. */
    static String checksum(String text) {
        int sum = 0;
        for (char c : text.toCharArray()) {
            sum += c;
        }
        StringBuilder digits = new StringBuilder();
        int base = 0;
        // Example: a sum of 123 gives the pairs 91, 02 and 13 and a base of 9+1+0+2+1+3 = 16, so
        // the result is 016910213.
        for (char c : Integer.toString(sum).toCharArray()) {
            int digit = c - '0';
            digits.append((digit + 8) % 10).append(digit);
            base += (digit + 8) % 10 + digit;
        }
        return (base < 100 ? "0" : "") + base + digits;
    }

    /** The host's HTTP connection drops its URL connection once it is closed. */
    private static boolean closed(Host host) throws Exception {
        return host.get(host.get(host.get(host.scores(), "uploader"), "connection"), "cn") == null;
    }

    private void login(Host host) throws Exception {
        host.key(Host.FIRE);
        // FIRE opens the Login form, which may appear only after a delay, hence the wait.
        host.waitFor(() -> host.current() instanceof Form, 5000);
        assertEquals("Login", host.current().getTitle());
        ((TextField) host.get(host.scores(), "nameField")).setString("joe");
        ((TextField) host.get(host.scores(), "passwordField")).setString("pw");
        host.command("submitCommand");
    }

    @Test
    public void sendShowsTheErrorFormOrPostsTheTableAndShowsThePlace() throws Exception {
        Host host = Host.newGame();
        int score = HighScoresTest.placeAScore(host, "ABC");
        login(host);
        // No server listens on the port yet, so this first send must end on the Error form.
        host.waitFor(() -> "Error".equals(host.current().getTitle()), 10000);
        assertTrue("closed after the error", closed(host));
        host.command("closeCommand");
        host.waitFor(() -> host.current() == host.canvas(), 5000);

        // game.jad points UploadURL at this port
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            body = new DataInputStream(exchange.getRequestBody()).readUTF();
            byte[] reply = "pos=7\fsrl=S9\finfLogin=L\finfHelp=H\f".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            login(host);
            host.waitFor(() -> "Success".equals(host.current().getTitle()), 10000);
        } finally {
            // Stopping in finally frees the port even when the wait for Success times out.
            server.stop(0);
        }
        assertTrue("closed after the reply", closed(host));
        assertEquals("7", ((StringItem) ((Form) host.current()).get(1)).getText());
        assertEquals("S9", host.get("ScoreUploader", "srlValue"));
        // srl is a single NUL because no serial was held before this send, and key is the checksum
        // of all the fields before it.
        String fields = "v=11\fsrl=\0\fm=" + host.get("GameState2", "phoneModel") + "\fgn=AlienScumMidlet\fgv=1.1\fng=1\fusr=joe\fpwd=pw\flang=en\f"
                + "n0=ABC\fd0=-99\fl0=1\fs0=" + score + "\f";
        assertEquals(fields + "key=" + checksum(fields) + "\f", body);
    }
}
