// Stand-in for the vendor's server, which can't be had here. On 127.0.0.1 it serves the screen files and the
// client background from stubs/data (${server} in a screen file becomes its own address), checks members'
// logins against stubs/data/users.txt (username and MD5 of the password) and keeps device registrations.
package com.quamelia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Binds an HttpServer to the loopback address on a port the system picks, so url() is known only
 * after construction, and stop(0) ends it at once. File requests use only the last path segment
 * under stubs/data; a login passes when users.txt holds a line equal to the username, a space and
 * the password field; each registration form is appended to registrations.
 */
public class VendorServer {

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final Path data = Paths.get("stubs/data");
    private final HttpServer server;

    public VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clients/unionalpha/", this::file);
        server.createContext("/app/user.cfm", this::login);
        server.createContext("/app/register.cfm", this::register);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void file(HttpExchange exchange) throws IOException {
        Path file = data.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "Not found");
            return;
        }
        byte[] body = Files.readAllBytes(file);
        if (file.toString().endsWith(".plist")) {
            body = new String(body, UTF_8).replace("${server}", url()).getBytes(UTF_8);
        }
        send(exchange, 200, body);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        String username = query.get("username");
        if (Files.readAllLines(data.resolve("users.txt")).contains(username + " " + query.get("password"))) {
            send(exchange, 200, "<p>Welcome, " + username + "</p>");
        } else {
            send(exchange, 200, "<p class=\"errortext\"><b>Incorrect username or password</b></p>");
        }
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        registrations.add(form);
        System.out.println("Device registered: " + form);
        send(exchange, 200, "OK");
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], UTF_8) : "");
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
