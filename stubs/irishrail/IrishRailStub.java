// STAND-IN for the Irish Rail realtime API, which can't be reached here. It serves the two calls
// that IrishRailAPI makes, getAllStationsXML and getStationDataByNameXML, in the API's XML form,
// computed from the timetable in stubs/timetable.txt and a clock (the real one, or fixed).
// Run alone: java stubs/irishrail/IrishRailStub.java [port] [HH:MM]
package irishrail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class IrishRailStub {

    static final int WINDOW = 90; // minutes ahead that a station's trains are listed

    static class Line {
        int first, every, late;
        List<String> stops = new ArrayList<>();
        List<Integer> minutes = new ArrayList<>();
    }

    final HttpServer server;
    final LocalTime clock; // null: the real time
    final List<String> stations = new ArrayList<>();
    final List<Line> lines = new ArrayList<>();

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public IrishRailStub(int port, LocalTime clock) throws IOException {
        this.clock = clock;
        for (String row : Files.readAllLines(Paths.get("stubs/timetable.txt"))) {
            if (row.startsWith("stations:")) {
                for (String name : row.substring(9).split(",")) stations.add(name.trim());
            } else if (row.startsWith("line ")) {
                String[] head = row.substring(0, row.indexOf(": ")).split(" ");
                Line line = new Line();
                line.first = minutes(head[1]);
                line.every = Integer.parseInt(head[3]);
                line.late = Integer.parseInt(head[5]);
                for (String stop : row.substring(row.indexOf(": ") + 1).split(",")) {
                    stop = stop.trim();
                    int space = stop.lastIndexOf(' ');
                    line.stops.add(stop.substring(0, space));
                    line.minutes.add(Integer.parseInt(stop.substring(space + 1)));
                }
                lines.add(line);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give IrishRailAPI in the irishrail.url property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        int status = 200;
        if (path.endsWith("/getAllStationsXML")) {
            StringBuilder xml = new StringBuilder("<ArrayOfObjStation>");
            // Each station carries StationDesc only; the real API also gives fields such as
            // StationCode, StationId and coordinates.
            for (String name : stations) xml.append("<objStation>").append(element("StationDesc", name)).append("</objStation>");
            body = xml.append("</ArrayOfObjStation>").toString();
        } else if (path.endsWith("/getStationDataByNameXML") && query != null && query.startsWith("StationDesc=")) {
            body = stationData(URLDecoder.decode(query.substring(12), StandardCharsets.UTF_8));
        } else {
            body = "unknown call";
            status = 404;
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The trains due at the station in the next WINDOW minutes, soonest first. */
    String stationData(String station) {
        LocalTime time = clock != null ? clock : LocalTime.now();
        int now = time.getHour() * 60 + time.getMinute();
        TreeMap<String, String> byDue = new TreeMap<>();
        for (Line line : lines) {
            int at = line.stops.indexOf(station);
            if (at < 0) continue;
            int last = line.stops.size() - 1;
            for (int start = line.first; start < 24 * 60; start += line.every) {
                int scheduled = start + line.minutes.get(at);
                int dueIn = scheduled + line.late - now;
                if (dueIn < 0 || dueIn > WINDOW) continue;
                String lastLocation = "";
                for (int i = 0; i <= last && start + line.minutes.get(i) + line.late < now; i++) {
                    lastLocation = "Departed " + line.stops.get(i);
                }
                // Only the nine fields IrishRailAPI reads are sent; the real API's objStationData
                // also has others, such as Traincode, Stationfullname, Status and Direction.
                String xml = "<objStationData>"
                        + element("Origin", line.stops.get(0))
                        + element("Destination", line.stops.get(last))
                        + element("Lastlocation", lastLocation)
                        + element("Duein", String.valueOf(dueIn))
                        + element("Late", String.valueOf(line.late))
                        + element("Exparrival", at == 0 ? "00:00" : hhmm(scheduled + line.late))
                        + element("Expdepart", at == last ? "00:00" : hhmm(scheduled + line.late))
                        + element("Scharrival", at == 0 ? "00:00" : hhmm(scheduled))
                        + element("Schdepart", at == last ? "00:00" : hhmm(scheduled))
                        + "</objStationData>";
                byDue.put(String.format("%04d %s", dueIn, xml), xml);
            }
        }
        return "<ArrayOfObjStationData>" + String.join("", byDue.values()) + "</ArrayOfObjStationData>";
    }

    static int minutes(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay() / 60;
    }

    static String hhmm(int minutes) {
        return String.format("%02d:%02d", Math.floorMod(minutes, 24 * 60) / 60, Math.floorMod(minutes, 60));
    }

    static String element(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    public static void main(String[] args) throws IOException {
        IrishRailStub stub = new IrishRailStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? LocalTime.parse(args[1]) : null);
        System.out.println("Irish Rail API stand-in at " + stub.url() + " (set -Dirishrail.url to it)");
    }
}
