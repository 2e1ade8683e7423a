// Replacement of the developer's promo web server (stubs/), on this machine: /promo.xml serves
// the feed kept beside this file, /stat records each statistic hit, and /moreapps lists the feed's
// apps as a page with links to their store pages. The app's url_* strings point here.
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PromoServer {
    public static final int PORT = 8765;
    public static final File FEED = new File("stubs/promo/feed.xml");
    public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public PromoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/promo.xml", ex -> send(ex, "text/xml", Files.readAllBytes(FEED.toPath())));
        server.createContext("/stat", ex -> {
            hits.add(ex.getRequestURI().getRawQuery());
            send(ex, "text/plain", "ok".getBytes("UTF-8"));
        });
        server.createContext("/moreapps", ex -> send(ex, "text/html", moreApps().getBytes("UTF-8")));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String moreApps() throws IOException {
        StringBuilder page = new StringBuilder("<html><body>");
        Matcher app = Pattern.compile("<app>\\s*<packageid>(.*?)</packageid>\\s*<text>(.*?)</text>", Pattern.DOTALL)
                .matcher(new String(Files.readAllBytes(FEED.toPath()), "UTF-8"));
        while (app.find())
            page.append("<p><a href=\"https://play.google.com/store/apps/details?id=").append(app.group(1))
                    .append("\">").append(app.group(2)).append("</a></p>");
        return page.append("</body></html>").toString();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new PromoServer();
        System.out.println("promo server on http://localhost:" + PORT);
    }
}
