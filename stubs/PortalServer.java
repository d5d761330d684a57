/*
 * Stand-in for the portal server that the library talks to, which can't be had here: it is not
 * the real server. Run from the project's root with `java stubs/PortalServer.java`; it listens on
 * localhost:8080, where the addresses in src/main/res/values/strings.xml point, and answers:
 *   POST /portal/data    an XML document built from the posted name=value pairs
 *   POST /member/login   a user id made from tel when tel and password are given, else nothing
 *   POST /log/upload     the multipart part stored in stubs/uploads/, answered with yes
 *   POST /member/upload  the same
 *   GET  /static/...     the files of stubs/static/ (the address file url.xml, image.png)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class PortalServer {

    private static final Path STATIC_DIR = Paths.get("stubs", "static");
    private static final Path UPLOAD_DIR = Paths.get("stubs", "uploads");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/portal/data", exchange -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n");
            for (Map.Entry<String, String> pair : params(exchange).entrySet()) {
                xml.append("<param name=\"").append(escape(pair.getKey())).append("\">")
                        .append(escape(pair.getValue())).append("</param>\n");
            }
            answer(exchange, xml.append("</data>\n").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/member/login", exchange -> {
            Map<String, String> params = params(exchange);
            String tel = params.getOrDefault("tel", "");
            String password = params.getOrDefault("password", "");
            String userId = tel.isEmpty() || password.isEmpty() ? "" : "u" + tel;
            answer(exchange, userId.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/log/upload", PortalServer::upload);
        server.createContext("/member/upload", PortalServer::upload);
        server.createContext("/static/", exchange -> {
            Path file = STATIC_DIR.resolve(exchange.getRequestURI().getPath().substring("/static/".length())).normalize();
            if (!file.startsWith(STATIC_DIR) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer(exchange, Files.readAllBytes(file));
        });
        server.start();
        System.out.println("PortalServer listening on http://localhost:8080/");
    }

    /** The name=value pairs of the request's body, joined by &. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Stores the one part of a multipart body under its file name and answers yes. */
    private static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headersEnd = text.indexOf("\r\n\r\n");
        int partEnd = text.lastIndexOf("\r\n--" + boundary + "--");
        if (headersEnd < 0 || partEnd < headersEnd) {
            answer(exchange, "no".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String headers = text.substring(0, headersEnd);
        int nameStart = headers.indexOf("filename=\"") + "filename=\"".length();
        String fileName = Paths.get(headers.substring(nameStart, headers.indexOf('"', nameStart))).getFileName().toString();
        if (fileName.isEmpty()) {
            fileName = "upload";
        }
        Files.createDirectories(UPLOAD_DIR);
        Path stored = UPLOAD_DIR.resolve(System.currentTimeMillis() + "-" + fileName);
        Files.write(stored, java.util.Arrays.copyOfRange(body, headersEnd + 4, partEnd));
        System.out.println("stored " + stored + " from " + exchange.getRequestURI());
        answer(exchange, "yes".getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
