// Replacement for the VPN app's backend "proxy server" (the real backend can't be had).
// Run it alone from the project root:  java stubs/server/proxyserver/ProxyServer.java [port]  (default 8089)
// Tests start it in-process with ProxyServer.start(port, dataFile) and stop it with stop().
// It reads stubs/server/servers.csv at start and serves, as JSON on 127.0.0.1:
//   GET /countries                    the countries in file order, each with its servers (city, id, latency)
//   GET /proxy?country=&server=&last= one server's SOCKS proxy (address, port, username, password, id):
//       server=ID         that server;
//       country=LOCALE    the server after the one with id `last` in that country (wrapping), else its first;
//       neither           the same rule on the first country in the file.
//   Anything else (other paths or methods, unknown country or server) is 404.
package proxyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class ProxyServer {
    record Server(String city, int id, int latency, String address, int port, String username, String password) {}

    record Country(String name, String locale, List<Server> servers) {}

    private final HttpServer server;
    private final List<Country> countries;

    private ProxyServer(HttpServer server, List<Country> countries) {
        this.server = server;
        this.countries = countries;
    }

    /** Reads the data file, binds 127.0.0.1:port and starts serving on the server's own thread. */
    public static ProxyServer start(int port, Path dataFile) throws IOException {
        List<Country> countries = read(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ProxyServer proxyServer = new ProxyServer(http, countries);
        http.createContext("/", proxyServer::handle);
        http.start();
        return proxyServer;
    }

    /** Stops at once. */
    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Path.of("stubs/server/servers.csv"));
        System.out.println("ProxyServer listening on http://127.0.0.1:" + port);
    }

    // Header: country,locale,city,id,latency,address,port,username,password
    private static List<Country> read(Path dataFile) throws IOException {
        Map<String, Country> byLocale = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] f = line.split(",", -1);
            Server s = new Server(f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                    f[5], Integer.parseInt(f[6]), f[7], f[8]);
            byLocale.computeIfAbsent(f[1], locale -> new Country(f[0], locale, new ArrayList<>())).servers().add(s);
        }
        return List.copyOf(byLocale.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        boolean get = exchange.getRequestMethod().equals("GET");
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (get && path.equals("/countries")) {
            body = countriesJson();
        } else if (get && path.equals("/proxy")) {
            Server s = pick(query(exchange.getRequestURI().getRawQuery()));
            body = s == null ? null : proxyJson(s);
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, get ? bytes.length : -1); // no body unless GET
        try (OutputStream out = exchange.getResponseBody()) {
            if (get) {
                out.write(bytes);
            }
        }
    }

    /** The server the /proxy rules choose, or null for 404. */
    private Server pick(Map<String, String> q) {
        if (q.containsKey("server")) {
            return countries.stream().flatMap(c -> c.servers().stream())
                    .filter(s -> String.valueOf(s.id()).equals(q.get("server")))
                    .findFirst().orElse(null);
        }
        Country country = q.containsKey("country")
                ? countries.stream().filter(c -> c.locale().equals(q.get("country"))).findFirst().orElse(null)
                : countries.isEmpty() ? null : countries.get(0);
        if (country == null) {
            return null;
        }
        List<Server> servers = country.servers();
        for (int i = 0; i < servers.size(); i++) {
            if (String.valueOf(servers.get(i).id()).equals(q.get("last"))) {
                return servers.get((i + 1) % servers.size());
            }
        }
        return servers.get(0);
    }

    /** Decoded query parameters; empty values count as missing. */
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                if (!value.isEmpty()) {
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), value);
                }
            }
        }
        return params;
    }

    private String countriesJson() {
        return countries.stream().map(c -> "{\"name\":" + str(c.name()) + ",\"locale\":" + str(c.locale())
                + ",\"servers\":" + c.servers().stream()
                        .map(s -> "{\"city\":" + str(s.city()) + ",\"id\":" + s.id() + ",\"latency\":" + s.latency() + "}")
                        .collect(Collectors.joining(",", "[", "]")) + "}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    private static String proxyJson(Server s) {
        return "{\"address\":" + str(s.address()) + ",\"port\":" + s.port() + ",\"username\":" + str(s.username())
                + ",\"password\":" + str(s.password()) + ",\"id\":" + str(String.valueOf(s.id())) + "}";
    }

    /** A JSON string literal. */
    private static String str(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
