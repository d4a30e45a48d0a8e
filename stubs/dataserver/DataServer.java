/*
 * Stand-in for the app's data server, which can't be had: a small HTTP server on the JDK and
 * org.json. POST first/get_data answers from data.json beside this file, computed for each
 * request: the objects and articles dated after the form's last_update (with the objects' rooms),
 * all types, cities, statuses and contacts, the removed entries dated after last_update, maxprice
 * as the highest price of its buildings and last_update as its current time. GET img/<name>
 * serves each image that the data names as a plain solid-colour PNG; the answer gives the images
 * under this server's own address.
 * Run: as the README says (org.json comes from the android-all jar); port 8089 by default.
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class DataServer {
    static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";

    final HttpServer server;
    final JSONObject data;
    final Set<String> images = new HashSet<>();

    public static void main(String[] args) throws IOException, JSONException {
        DataServer dataServer = new DataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Data server on http://127.0.0.1:" + dataServer.getPort() + "/");
    }

    /**
     * Starts on the loopback address; port 0 takes a free one.
     */
    public DataServer(int port) throws IOException, JSONException {
        try (InputStream input = DataServer.class.getResourceAsStream("/dataserver/data.json")) {
            data = new JSONObject(new String(input.readAllBytes(), StandardCharsets.UTF_8));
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
        try {
            JSONObject answer = answer(parseDate(form.get("last_update")), base);
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject answer(Date since, String base) throws JSONException {
        JSONArray allObjects = data.getJSONArray("objects");
        JSONArray allRooms = data.getJSONArray("rooms");
        JSONArray objects = datedAfter(allObjects, "object_date", since);
        Set<String> objectIds = new HashSet<>();
        double maxPrice = 0;
        for (int i = 0; i < allObjects.length(); i++) {
            JSONArray prices = allObjects.getJSONObject(i).getJSONArray("prices");
            for (int j = 0; j < prices.length(); j++) {
                maxPrice = Math.max(maxPrice, prices.getDouble(j));
            }
        }
        for (int i = 0; i < objects.length(); i++) {
            objectIds.add(objects.getJSONObject(i).getString("object_id"));
        }
        JSONArray rooms = new JSONArray();
        for (int i = 0; i < allRooms.length(); i++) {
            JSONObject plan = allRooms.getJSONObject(i);
            if (objectIds.contains(plan.getString("object_id"))) {
                rooms.put(plan);
            }
        }
        JSONArray removed = new JSONArray();
        JSONArray removedAfter = datedAfter(data.getJSONArray("removed"), "removed_date", since);
        for (int i = 0; i < removedAfter.length(); i++) {
            JSONObject entry = removedAfter.getJSONObject(i);
            removed.put(new JSONObject()
                    .put("removed_type", entry.get("removed_type"))
                    .put("removed_id", entry.get("removed_id")));
        }
        JSONObject dbase = new JSONObject()
                .put("objects", objects)
                .put("articles", datedAfter(data.getJSONArray("articles"), "article_date", since))
                .put("rooms", rooms);

        JSONObject result = new JSONObject()
                .put("enabled", 1)
                .put("last_update", new SimpleDateFormat(DATE_FORMAT).format(new Date()))
                .put("message", "")
                .put("maxprice", maxPrice);
        for (String key : new String[]{"oarticle_types", "object_types", "object_cities", "status", "contacts"}) {
            result.put(key, data.get(key));
        }
        result.put("removed", removed);
        result.put("dbase", withBase(dbase, base));
        return new JSONObject()
                .put("meta", new JSONObject().put("message", ""))
                .put("data", result);
    }

    static JSONArray datedAfter(JSONArray items, String dateKey, Date since) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (parseDate(items.getJSONObject(i).getString(dateKey)).after(since)) {
                result.put(items.get(i));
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
    static Object withBase(Object node, String base) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = ((JSONObject) node).get(key);
                boolean image = key.equals("preview") || key.equals("original");
                copy.put(key, image ? base + value : withBase(value, base));
            }
            return copy;
        }
        if (node instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                copy.put(withBase(((JSONArray) node).get(i), base));
            }
            return copy;
        }
        return node;
    }

    void collectImages(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.equals("preview") || key.equals("original")) {
                    images.add("/" + ((JSONObject) node).getString(key));
                } else {
                    collectImages(((JSONObject) node).get(key));
                }
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                collectImages(((JSONArray) node).get(i));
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
        int width = preview ? 160 : 640;
        int height = preview ? 120 : 480;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
