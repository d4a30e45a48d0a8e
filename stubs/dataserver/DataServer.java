/*
 * Stand-in for the app's data server, which can't be had: a small HTTP server on the JDK alone.
 * POST first/get_data answers from data.json beside this file, computed for each request: the
 * objects and articles dated after the form's last_update (with the objects' rooms), all types,
 * cities, statuses and contacts, the removed entries dated after last_update, maxprice as the
 * highest price of its buildings and last_update as its current time. GET img/<name> serves each
 * image that the data names as a plain solid-colour PNG; the answer gives the images under this
 * server's own address.
 * Run: java -cp target/classes dataserver.DataServer [port], 8089 by default.
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class DataServer {
    static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";

    final HttpServer server;
    final Map<String, Object> data;
    final Set<String> images = new HashSet<>();

    public static void main(String[] args) throws IOException {
        DataServer dataServer = new DataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Data server on http://127.0.0.1:" + dataServer.getPort() + "/");
    }

    /**
     * Starts on the loopback address; port 0 takes a free one.
     */
    @SuppressWarnings("unchecked")
    public DataServer(int port) throws IOException {
        try (InputStream input = DataServer.class.getResourceAsStream("/dataserver/data.json")) {
            data = (Map<String, Object>) new Json(new String(input.readAllBytes(), StandardCharsets.UTF_8)).value();
        }
        collectImages(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/first/get_data", this::getData);
        server.createContext("/img/", this::image);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void getData(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        System.out.println("POST first/get_data last_update=" + form.get("last_update"));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, Object> answer = answer(parseDate(form.get("last_update")), base);
        send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    Map<String, Object> answer(Date since, String base) {
        List<Object> objects = datedAfter(list("objects"), "object_date", since);
        Set<Object> objectIds = new HashSet<>();
        double maxPrice = 0;
        for (Object object : list("objects")) {
            for (Object price : (List<?>) ((Map<?, ?>) object).get("prices")) {
                maxPrice = Math.max(maxPrice, ((Number) price).doubleValue());
            }
        }
        for (Object object : objects) {
            objectIds.add(((Map<?, ?>) object).get("object_id"));
        }
        List<Object> rooms = new ArrayList<>();
        for (Object plan : list("rooms")) {
            if (objectIds.contains(((Map<?, ?>) plan).get("object_id"))) {
                rooms.add(plan);
            }
        }
        List<Object> removed = new ArrayList<>();
        for (Object entry : datedAfter(list("removed"), "removed_date", since)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("removed_type", ((Map<?, ?>) entry).get("removed_type"));
            item.put("removed_id", ((Map<?, ?>) entry).get("removed_id"));
            removed.add(item);
        }
        Map<String, Object> dbase = new LinkedHashMap<>();
        dbase.put("objects", objects);
        dbase.put("articles", datedAfter(list("articles"), "article_date", since));
        dbase.put("rooms", rooms);

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("enabled", 1L);
        result.put("last_update", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
        result.put("message", "");
        result.put("maxprice", maxPrice == Math.rint(maxPrice) ? (Object) (long) maxPrice : maxPrice);
        for (String key : new String[]{"oarticle_types", "object_types", "object_cities", "status", "contacts"}) {
            result.put(key, data.get(key));
        }
        result.put("removed", removed);
        result.put("dbase", withBase(dbase, base));
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("message", "");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("meta", meta);
        answer.put("data", result);
        return answer;
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String key) {
        return (List<Object>) data.get(key);
    }

    static List<Object> datedAfter(List<Object> items, String dateKey, Date since) {
        List<Object> result = new ArrayList<>();
        for (Object item : items) {
            if (parseDate((String) ((Map<?, ?>) item).get(dateKey)).after(since)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * A missing or unreadable date counts as the earliest one, so it asks for everything.
     */
    static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    /**
     * A copy of node whose image paths (the values of "preview" and "original") are put under
     * base.
     */
    static Object withBase(Object node, String base) {
        if (node instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                String key = (String) entry.getKey();
                boolean image = key.equals("preview") || key.equals("original");
                copy.put(key, image ? base + entry.getValue() : withBase(entry.getValue(), base));
            }
            return copy;
        }
        if (node instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) node) {
                copy.add(withBase(item, base));
            }
            return copy;
        }
        return node;
    }

    void collectImages(Object node) {
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                if (entry.getKey().equals("preview") || entry.getKey().equals("original")) {
                    images.add("/" + entry.getValue());
                } else {
                    collectImages(entry.getValue());
                }
            }
        } else if (node instanceof List) {
            for (Object item : (List<?>) node) {
                collectImages(item);
            }
        }
    }

    /**
     * Previews ("_s" names) are 160x120 and the others 640x480, each in a colour of its name.
     */
    void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!images.contains(path)) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean preview = path.endsWith("_s.png");
        int hash = path.hashCode();
        int rgb = ((64 + (hash & 0x7f)) << 16) | ((64 + ((hash >> 8) & 0x7f)) << 8) | (64 + ((hash >> 16) & 0x7f));
        send(exchange, 200, "image/png", png(preview ? 160 : 640, preview ? 120 : 480, rgb));
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return file.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.writeInt(content.length);
        out.write(typeBytes);
        out.write(content);
        out.writeInt((int) crc.getValue());
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /**
     * Just enough JSON for the data file and the answer: objects as maps, arrays as lists, whole
     * numbers as Long and the others as Double.
     */
    static class Json {
        final String text;
        int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skipSpace();
                if (text.charAt(pos) == '}') {
                    pos++;
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (text.charAt(pos++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skipSpace();
                if (text.charAt(pos) == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (text.charAt(pos++) == ',');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : Double.parseDouble(number);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = text.charAt(pos++)) != '"') {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u':
                            c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                            pos += 4;
                            break;
                        default: break;
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        void expect(char c) {
            if (text.charAt(pos++) != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + (pos - 1));
            }
        }

        void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        static void write(Object value, StringBuilder sb) {
            if (value instanceof Map) {
                sb.append('{');
                String comma = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(comma);
                    write(entry.getKey(), sb);
                    sb.append(':');
                    write(entry.getValue(), sb);
                    comma = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String comma = "";
                for (Object item : (List<?>) value) {
                    sb.append(comma);
                    write(item, sb);
                    comma = ",";
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else {
                sb.append(value);
            }
        }
    }
}
