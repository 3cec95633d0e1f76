/*
 * Stands in for the three web rate sources of the phone app, which can't be reached here: the ECB
 * list page (host www.ecb.europa.eu, any path), the x-rates table page
 * (www.x-rates.com/d/EUR/table.html) and the coinmill RSS feed (coinmill.com/rss/EUR_<CODE>.xml).
 * It serves them in the formats that Parser (formats 1 and 2) and AndroidSaxFeedParser read, all
 * computed from the data file rates.txt. Runs and tests reach it through a hosts file
 * (-Djdk.net.hosts.file=stubs/hosts maps the hosts to 127.0.0.1) with the server on port 80.
 */
package sk.dorvaro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RatesServer {
    public static final String ECB_HOST = "www.ecb.europa.eu";
    public static final String XRATES_HOST = "www.x-rates.com";
    public static final String FEED_HOST = "coinmill.com";

    /** One line of rates.txt: the sources it is on (ecb, xrates, feed), code, name, rate per 1 EUR. */
    public static final class Line {
        public final List<String> sources;
        public final String code, name, rate;

        Line(List<String> sources, String code, String name, String rate) {
            this.sources = sources;
            this.code = code;
            this.name = name;
            this.rate = rate;
        }
    }

    private static final Pattern FEED_PATH = Pattern.compile("/rss/EUR_(\\w+)\\.xml");
    private final HttpServer server;
    private final List<Line> lines;

    private RatesServer(HttpServer server, List<Line> lines) {
        this.server = server;
        this.lines = lines;
    }

    /** Starts on 127.0.0.1 at the given port (80 for runs and tests, 0 for any free one). */
    public static RatesServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        RatesServer rs = new RatesServer(http, load());
        http.createContext("/", rs::handle);
        http.start();
        return rs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The lines of rates.txt, in file order. */
    public static List<Line> load() throws IOException {
        List<Line> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                RatesServer.class.getResourceAsStream("/rates.txt"), StandardCharsets.UTF_8))) {
            for (String s; (s = r.readLine()) != null; ) {
                if (s.isBlank() || s.startsWith("#")) continue;
                String[] f = s.split("\\|");
                out.add(new Line(Arrays.asList(f[0].trim().split("\\s*,\\s*")), f[1].trim(), f[2].trim(), f[3].trim()));
            }
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String method = ex.getRequestMethod();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        Matcher feed = FEED_PATH.matcher(path);
        String body = null, type = "text/html; charset=utf-8";
        // HEAD gets 405 here, where a web server normally answers HEAD like GET.
        if (!method.equals("GET") && !method.equals("POST")) {
            send(ex, 405, "text/plain", "method not allowed\n");
            return;
        } else if (host.equals(ECB_HOST)) {
            body = ecbPage();
        } else if (host.equals(XRATES_HOST) && path.equals("/d/EUR/table.html")) {
            body = xratesPage();
        } else if (host.equals(FEED_HOST) && feed.matches()) {
            body = feedItem(feed.group(1));
            type = "application/rss+xml; charset=utf-8";
        }
        if (body == null) send(ex, 404, "text/plain", "not found\n");
        else send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length); // always > 0: sets Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Parser format 1: every line after the "<h1>" line is "Name (CODE) = rate<br />". */
    private String ecbPage() {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n"
                + "<title>Euro foreign exchange reference rates</title>\n</head>\n<body>\n"
                + "<h1>Euro foreign exchange reference rates</h1>\n");
        for (Line l : lines)
            if (l.sources.contains("ecb")) b.append(l.name).append(" (").append(l.code).append(") = ").append(l.rate).append("<br />\n");
        return b.append("</body></html>\n").toString();
    }

    /** Parser format 2: a name line, then a line with the code in the graph link and the rate. */
    private String xratesPage() {
        StringBuilder b = new StringBuilder("<html>\n<head><title>Euro rates table</title></head>\n<body>\n<table>\n");
        for (Line l : lines)
            if (l.sources.contains("xrates"))
                b.append("<tr>\n<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;").append(l.name).append("&nbsp;&nbsp;</font></td>\n")
                 .append("<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/").append(l.code)
                 .append("/EUR/graph120.html\" class=\"menu\">").append(l.rate).append("</a>&nbsp;</font></td>\n</tr>\n");
        return b.append("</table>\n</body>\n</html>\n").toString();
    }

    /** AndroidSaxFeedParser: rss/channel/item, title "Euro and NAME", description "1.00 EUR = RATE CODE<br/>". */
    private String feedItem(String code) {
        for (Line l : lines) {
            if (!l.sources.contains("feed") || !l.code.equals(code)) continue;
            String rate = new DecimalFormat("#,##0.##########", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(l.rate));
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n"
                    + "<title>Euro exchange rates</title>\n<item>\n<title>Euro and " + l.name + "</title>\n"
                    + "<description>1.00 EUR = " + rate + " " + l.code + "&lt;br/&gt;</description>\n"
                    + "</item>\n</channel>\n</rss>\n";
        }
        return null;
    }

    /** Manual runs: serves on port 80, or the port given as the first argument, until killed. */
    public static void main(String[] args) throws IOException {
        RatesServer rs = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("RatesServer listening on 127.0.0.1:" + rs.port());
    }
}
