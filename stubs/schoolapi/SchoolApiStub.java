/*
 * Stand-in for the school's web API, which can't be reached here: it serves the calls that
 * ConnectionManager makes (login, records, files), on 127.0.0.1 with a free port, keeping what it
 * is sent in memory. The tests and the README's start command run it; students.json beside it holds
 * the students that may log in.
 */
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SchoolApiStub {
    private final HttpServer server;
    private final JsonArray students;
    private final Map<String, Map<Integer, JsonObject>> records = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();
    private final AtomicInteger requests = new AtomicInteger();

    public SchoolApiStub() throws IOException {
        students = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/schoolapi/students.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests have reached the server. */
    public int requests() {
        return requests.get();
    }

    /** The records kept for an entity, by their Id. */
    public Map<Integer, JsonObject> records(String entity) {
        return records.computeIfAbsent(entity, e -> new ConcurrentHashMap<>());
    }

    /** An uploaded file's bytes by the path the server answered, such as "files/a.jpg". */
    public byte[] file(String path) {
        return files.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (method.equals("GET") && path.length == 2 && path[0].equals("api") && path[1].equals("Login")) {
            login(exchange);
        } else if (method.equals("POST") && path.length == 2 && path[0].equals("Api") && path[1].equals("File")) {
            upload(exchange, body);
        } else if (method.equals("POST") && path.length == 2 && path[0].equals("api")) {
            int id = lastId.incrementAndGet();
            records(path[1]).put(id, parse(body));
            answer(exchange, 201, "{\"Id\": " + id + "}");
        } else if (method.equals("PUT") && path.length == 3 && path[0].equals("api")) {
            Map<Integer, JsonObject> kept = records(path[1]);
            int id = Integer.parseInt(path[2]);
            if (kept.containsKey(id)) {
                kept.put(id, parse(body));
                answer(exchange, 204, null);
            } else {
                answer(exchange, 404, null);
            }
        } else {
            answer(exchange, 404, null);
        }
    }

    /** GET api/Login?Userid=..&pass=..: the student's profile in an array, or 401. */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        for (JsonElement element : students) {
            JsonObject student = element.getAsJsonObject();
            if (student.get("Userid").getAsString().equals(query.get("Userid"))
                    && student.get("pass").getAsString().equals(query.get("pass"))) {
                JsonObject profile = student.deepCopy();
                profile.remove("pass");
                JsonArray answer = new JsonArray();
                answer.add(profile);
                answer(exchange, 200, answer.toString());
                return;
            }
        }
        answer(exchange, 401, null);
    }

    /** POST Api/File: keeps the multipart body's file part and answers {"<part name>": "files/<file name>"}. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps one char a byte, so the file's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            String name = attribute(part, "name");
            String fileName = attribute(part, "filename");
            if (headersEnd < 0 || name == null || fileName == null) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.lastIndexOf("\r\n"));
            files.put("files/" + fileName, content.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject answer = new JsonObject();
            answer.addProperty(name, "files/" + fileName);
            answer(exchange, 201, answer.toString());
            return;
        }
        answer(exchange, 400, null);
    }

    private static String attribute(String part, String key) {
        int start = part.indexOf(" " + key + "=\"");
        if (start < 0) {
            return null;
        }
        start += key.length() + 3;
        return part.substring(start, part.indexOf('"', start));
    }

    private static JsonObject parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
