// Stand-in for Wikipedia's API and for the cell-location service, which this machine can't reach:
// one small HTTP server on 127.0.0.1 that answers the requests the app sends, from the places and
// cells of places.txt. Distances, radius and limit are computed; it serves the pages and the
// pictures (one solid colour each) too.
package com.software.ad.audioguidefortravelandtourism;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class WikipediaStandIn {
    static class Place {
        String pageId, title, latitude, longitude, colour;
        String html = "";
        double dist;
    }

    private final List<Place> places = new ArrayList<>();
    private final Map<String, int[]> cells = new HashMap<>();
    private final HttpServer server;
    /** Each request's address, path and query, in the order they came. */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private WikipediaStandIn() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                WikipediaStandIn.class.getResourceAsStream("/places.txt"), StandardCharsets.UTF_8));
        Place place = null;
        for (String line; (line = reader.readLine()) != null; ) {
            String[] field = line.split("\\|");
            if (field[0].equals("place")) {
                place = new Place();
                place.pageId = field[1];
                place.title = field[2];
                place.latitude = field[3];
                place.longitude = field[4];
                place.colour = field[5];
                places.add(place);
            } else if (field[0].equals("intro")) {
                place.html += "<p>" + field[1] + "</p>\n";
            } else if (field[0].equals("section")) {
                place.html += "<h2><span id=\"" + field[1].replace(' ', '_') + "\">" + field[1] + "</span></h2>\n<p>" + field[2] + "</p>\n";
            } else if (field[0].equals("cell")) {
                cells.put(field[1] + "/" + field[2], new int[]{microDegrees(field[3]), microDegrees(field[4])});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static WikipediaStandIn start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new WikipediaStandIn();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's two service addresses at this server. */
    public void useForApp() {
        AppSettings.getInstance().wikiApiUrl = baseUrl() + "/w/api.php";
        AppSettings.getInstance().cellLocationUrl = baseUrl() + "/glm/mmap";
    }

    private static int microDegrees(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees) * 1000000);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String path = exchange.getRequestURI().getPath();
        // Addresses in answers are built from the request's Host header, so page, edit and image
        // links point back to this server, not to Wikipedia.
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.equals("/w/api.php")) {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : (raw == null ? "" : raw).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                boolean xml = "xml".equals(query.get("format"));
                reply(exchange, 200, xml ? "text/xml" : "application/json", api(query, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/wiki/") && find(path.substring(6)) != null) {
                reply(exchange, 200, "text/html", page(find(path.substring(6))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && find(path.substring(8).replace(".png", "")) != null) {
                // Each picture is a 120 by 90 block of the place's single colour, not the
                // article's real image.
                BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.decode("#" + find(path.substring(8).replace(".png", "")).colour).getRGB();
                for (int x = 0; x < 120; x++) {
                    for (int y = 0; y < 90; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                reply(exchange, 200, "image/png", png.toByteArray());
            } else if (path.equals("/glm/mmap")) {
                reply(exchange, 200, "application/binary", cellReply(new DataInputStream(exchange.getRequestBody())));
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure, such as a missing gscoord or gslimit, becomes HTTP 500 with the
            // exception's text, where the real API answers 200 with an error object.
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The place of a page id, or of a title written with spaces or underscores. */
    private Place find(String key) {
        for (Place place : places) {
            if (place.pageId.equals(key) || place.title.equals(key.replace('_', ' '))) {
                return place;
            }
        }
        return null;
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private String api(Map<String, String> query, String base) {
        String head = "{\"batchcomplete\":\"\",\"query\":{";
        if ("geosearch".equals(query.get("list"))) {
            String[] coord = query.get("gscoord").split("\\|");
            double lat = Double.parseDouble(coord[0]), lon = Double.parseDouble(coord[1]);
            List<Place> found = new ArrayList<>();
            for (Place place : places) {
                place.dist = distance(lat, lon, Double.parseDouble(place.latitude), Double.parseDouble(place.longitude));
                // The radius is used as given, where the real API allows gsradius only from 10 to
                // 10000 metres.
                if (place.dist <= Double.parseDouble(query.get("gsradius"))) {
                    found.add(place);
                }
            }
            found.sort((a, b) -> Double.compare(a.dist, b.dist));
            StringBuilder list = new StringBuilder();
            for (Place place : found.subList(0, Math.min(found.size(), Integer.parseInt(query.get("gslimit"))))) {
                list.append(list.length() > 0 ? "," : "").append("{\"pageid\":").append(place.pageId)
                        .append(",\"ns\":0,\"title\":").append(json(place.title)).append(",\"lat\":").append(place.latitude)
                        .append(",\"lon\":").append(place.longitude)
                        .append(",\"dist\":").append(String.format(Locale.ROOT, "%.1f", place.dist)).append(",\"primary\":\"\"}");
            }
            return head + "\"geosearch\":[" + list + "]}}";
        }
        // The whole titles value is looked up as one title, where the real API splits it at | into
        // several.
        if (query.containsKey("titles")) {
            Place place = find(query.get("titles"));
            if (place == null) {
                return head + "\"pages\":{\"-1\":{\"ns\":0,\"title\":" + json(query.get("titles").replace('_', ' ')) + ",\"missing\":\"\"}}}}";
            }
            return head + "\"pages\":{\"" + place.pageId + "\":{\"pageid\":" + place.pageId + ",\"ns\":0,\"title\":" + json(place.title) + "}}}}";
        }
        String pageId = query.get("pageids");
        Place place = pageId == null ? null : find(pageId);
        // Extracts are always written as XML, whatever format was asked for, though the
        // Content-Type still follows format.
        if ("extracts".equals(query.get("prop"))) {
            String extract = place == null ? "" : place.html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            return "<?xml version=\"1.0\"?><api batchcomplete=\"\"><query><pages><page _idx=\"" + pageId + "\" pageid=\"" + pageId
                    + "\" ns=\"0\" title=\"" + (place == null ? "" : place.title) + "\"><extract xml:space=\"preserve\">" + extract
                    + "</extract></page></pages></query></api>";
        }
        if (place == null) {
            return head + "\"pages\":{\"" + pageId + "\":{\"pageid\":" + pageId + ",\"missing\":\"\"}}}}";
        }
        String page = "{\"pageid\":" + place.pageId + ",\"ns\":0,\"title\":" + json(place.title);
        String address = base + "/wiki/" + place.title.replace(' ', '_');
        if ("pageimages".equals(query.get("prop")) && !place.colour.equals("-")) {
            String file = place.title.replace(' ', '_') + ".png";
            page += ",\"thumbnail\":{\"source\":" + json(base + "/images/" + file) + ",\"width\":120,\"height\":90},\"pageimage\":" + json(file);
        } else if ("info".equals(query.get("prop"))) {
            page += ",\"fullurl\":" + json(address) + ",\"editurl\":" + json(base + "/w/index.php?title=" + place.title.replace(' ', '_') + "&action=edit")
                    + ",\"canonicalurl\":" + json(address);
        }
        return head + "\"pages\":{\"" + place.pageId + "\":" + page + "}}}}";
    }

    /** The article's page, with links to the places within 5 km. */
    private String page(Place place) {
        StringBuilder links = new StringBuilder();
        for (Place other : places) {
            if (other != place && distance(Double.parseDouble(place.latitude), Double.parseDouble(place.longitude),
                    Double.parseDouble(other.latitude), Double.parseDouble(other.longitude)) <= 5000) {
                links.append("<li><a href=\"/wiki/").append(other.title.replace(' ', '_')).append("\">").append(other.title).append("</a></li>\n");
            }
        }
        // The Nearby list is built here from the places within 5 km; a real article page has no
        // such list.
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + place.title + "</title></head><body>\n<h1>" + place.title
                + "</h1>\n" + place.html + "<h2>Nearby</h2>\n<ul>\n" + links + "</ul>\n</body></html>\n";
    }

    /**
     * Reads the cell id and area code of a cell-location request; answers a short, a byte, the
     * status (0, or 1 for an unknown cell), then latitude and longitude in millionths of a degree.
     */
    private byte[] cellReply(DataInputStream in) throws IOException {
        in.readShort();
        in.readLong();
        for (int i = 0; i < 4; i++) {
            in.readUTF();
        }
        in.readByte();
        in.readInt();
        in.readInt();
        in.readInt();
        in.readUTF();
        int[] cell = cells.get(in.readInt() + "/" + in.readInt());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeByte(0);
        out.writeInt(cell == null ? 1 : 0);
        if (cell != null) {
            out.writeInt(cell[0]);
            out.writeInt(cell[1]);
        }
        return bytes.toByteArray();
    }
}
