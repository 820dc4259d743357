package mailhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the passcode-reset mail server the app names (http://www.mailhost.example/). It takes
 * the app's request GET /mail/sendmail.php?email=ADDRESS&password=CODE and, instead of sending a
 * mail, logs the mail it would send (address and code) and answers as the server does. It listens on
 * 127.0.0.1 only. Start it with {@code java stubs/server/mailhost/MailServer.java [port]} (port 8025
 * when none is given) and point the app at it with the preference "mailHost" =
 * "http://127.0.0.1:PORT/"; the tests start it in-process on a free port.
 */
public class MailServer {
    /** A mail the server would have sent. */
    public static final class Mail {
        public final String address;
        public final String code;

        Mail(String address, String code) {
            this.address = address;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final List<Mail> mails = new ArrayList<>();

    private MailServer(HttpServer server) {
        this.server = server;
        server.createContext("/mail/sendmail.php", this::sendMail);
        server.start();
    }

    /** Listens on 127.0.0.1 at the port (0 picks a free one). */
    public static MailServer start(int port) throws IOException {
        return new MailServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    /** The value for the app's "mailHost" preference. */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<Mail> getMails() {
        return new ArrayList<>(mails);
    }

    public void stop() {
        server.stop(0);
    }

    private void sendMail(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String address = query.get("email");
        String code = query.get("password");
        int status;
        String reply;
        if (address == null || address.isEmpty() || code == null) {
            status = 400;
            reply = "Mail not sent: email and password are required";
        } else {
            synchronized (this) {
                mails.add(new Mail(address, code));
            }
            System.out.println("[mailhost] mail to " + address + ": your passcode reset code is " + code);
            status = 200;
            reply = "Mail sent successfully";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    public static void main(String[] args) throws IOException {
        MailServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8025);
        System.out.println("[mailhost] listening; set the app's preference mailHost = " + server.getHost());
    }
}
