package me.rennodex.nexttrain;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the Irish Rail realtime API. The system property irishrail.url points it at another
 * server with the same calls, such as the stand-in in stubs/.
 */
public class IrishRailAPI {

    static final String DEFAULT_URL = "https://api.irishrail.ie/realtime/realtime.asmx";

    //The body of the last download, or "none" when it failed
    String data = "";

    public List<String> getAllStations(){

        List<String> stations = new ArrayList<>();

        for (Map<String, String> station : fetch("/getAllStationsXML", "objStation")) {
            stations.add(station.get("StationDesc"));
        }

        return stations;
    }

    public List<Train> getStationData(String station){

        List<Train> trains = new ArrayList<>();

        try {
            for (Map<String, String> t : fetch("/getStationDataByNameXML?StationDesc=" + URLEncoder.encode(station, "UTF-8"), "objStationData")) {

                // The screens show "Due now" and hide the location on these values
                String dueIn = t.get("Duein").equals("0") ? "now" : t.get("Duein");
                String lastLocation = t.get("Lastlocation").isEmpty() ? "not found" : t.get("Lastlocation");

                trains.add(new Train(t.get("Schdepart"), t.get("Late"), t.get("Destination"), dueIn, lastLocation,
                        t.get("Origin"), t.get("Scharrival"), t.get("Exparrival"), t.get("Expdepart")));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        return trains;
    }

    /**
     * Downloads a call and returns the child elements of each element named item, by name. On
     * failure data is "none" and the list is empty.
     */
    private List<Map<String, String>> fetch(String call, String item){

        List<Map<String, String>> items = new ArrayList<>();

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("irishrail.url", DEFAULT_URL) + call).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            data = body.toString("UTF-8");

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(data));

            Map<String, String> current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals(item)) {
                    current = new HashMap<>();
                } else if (event == XmlPullParser.START_TAG && current != null) {
                    current.put(parser.getName(), parser.nextText().trim());
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals(item)) {
                    items.add(current);
                    current = null;
                }
            }
        } catch (Exception e) {
            data = "none";
            items.clear();
        }

        return items;
    }
}
