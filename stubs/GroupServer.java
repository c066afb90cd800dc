/*
 * Stand-in for the company's product-group server, which can't be had here. Serves GET /groups
 * as a JSON array read from a tab-separated data file (a group's name, then its alternate
 * customer's name or nothing); all=true returns every group, otherwise only the groups without
 * an alternate customer. Listens on loopback only.
 * Run alone: java stubs/GroupServer.java 8765 stubs/groups.tsv
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GroupServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Serving groups on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Port 0 takes a free port; the returned server tells which.
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/groups", exchange -> {
            String query = "&" + exchange.getRequestURI().getQuery() + "&";
            boolean all = query.contains("&all=true&");
            StringBuilder json = new StringBuilder("[");
            for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
                String[] cells = line.split("\t", 2);
                String customer = cells.length > 1 ? cells[1].trim() : "";
                if (cells[0].trim().isEmpty() || !all && !customer.isEmpty())
                    continue;

                json.append(json.length() > 1 ? "," : "").append("{\"name\":").append(quote(cells[0]));
                if (!customer.isEmpty())
                    json.append(",\"alternateCustomerName\":").append(quote(customer));
                json.append('}');
            }

            byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
