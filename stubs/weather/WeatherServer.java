/*
 * Stand-in for OpenWeatherMap's current-weather API, which can't be reached here: answers
 * GET /data/2.5/weather?q=CITY[,CC]&APPID=KEY on 127.0.0.1 in OpenWeatherMap's JSON shape, from
 * the cities in cities.tsv beside it. Also takes the absolute request lines that a client sends
 * through a proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
 * Run: java stubs/weather/WeatherServer.java PORT   (from the project's root; 0 picks a free port)
 */
package weather;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    private static final String NOT_FOUND = "{\"cod\":\"404\",\"message\":\"city not found\"}";

    public static HttpServer start(int port) throws IOException {
        Map<String, String[]> cities = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/weather/cities.tsv"))) {
            if (!line.startsWith("#")) {
                String[] city = line.split("\t");
                cities.put(city[0].toLowerCase(Locale.ROOT), city);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/weather", exchange -> {
            String[] query = city(exchange.getRequestURI().getRawQuery()).split(",");
            String[] c = cities.get(query[0].trim().toLowerCase(Locale.ROOT));
            String body = NOT_FOUND;
            if (c != null && (query.length == 1 || c[1].equalsIgnoreCase(query[1].trim()))) {
                // Both "main" and "description" take the same column here, while OpenWeatherMap
                // gives a short group such as "Clear" in "main".
                body = String.format(Locale.ROOT, "{\"weather\":[{\"main\":\"%4$s\",\"description\":\"%4$s\","
                        + "\"icon\":\"%5$s\"}],\"main\":{\"temp\":%3$s,\"pressure\":%6$s,\"humidity\":%7$s},"
                        + "\"wind\":{\"speed\":%9$s},\"clouds\":{\"all\":%8$s},"
                        + "\"sys\":{\"country\":\"%2$s\",\"sunrise\":%10$s,\"sunset\":%11$s},"
                        + "\"name\":\"%1$s\",\"cod\":200}", (Object[]) c);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // An unknown city gets the 404 body with HTTP status 200 here, while OpenWeatherMap
            // answers with status 404. The APPID key is never checked either.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static String city(String rawQuery) {
        for (String param : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (param.startsWith("q=")) {
                return URLDecoder.decode(param.substring(2), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Weather stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }
}
