/*
 * Stand-in for the weather MIDlet's own server, which can't be had. A small HTTP server on 127.0.0.1, on
 * the port of the JAD's URL, that answers the MIDlet's POST requests in the reply format its
 * HttpFetcher, ResponseParser and RecordParser read. Every answer is computed from the request (units,
 * language, date format, location) and the data file stubs/weather-data.txt; maps are plain drawn PNGs.
 *
 * Start: java stubs/weatherserver/WeatherServer.java src/main/jad/weather.jad stubs/weather-data.txt
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public final class WeatherServer {

    // Texts in the order of lang_id: English, Spanish, German, French, Italian. Command labels are the
    // spellings the MIDlet's WeatherNavigator knows for each language.
    static final String[] SELECT = {"Select", "Elegir", "Auswählen", "Choisir", "Scegli"};
    static final String[] BACK = {"Back", "Volver", "Zurück", "Précédent", "Torna"};
    static final String[] HOME = {"Home", "Inicio", "Startseite", "Origine", "Inizio"};
    static final String[] PLAY = {"Play", "Animar", "Abspielen", "Animation", "Play"};
    static final String[] STOP = {"Stop", "Parar", "Stop", "Arrêter", "Stop"};
    static final String[] DAYS = {"Days", "Días", "Tage", "Jours", "Giorni"};
    static final String[] GO = {"Go", "Ir", "Gehen zu", "Aller", "Vai"};
    static final String[] REGIONS = {"Regions", "Regiones", "Regionen", "Régions", "Regioni"};
    static final String[] WIND = {"Wind", "Viento", "Wind", "Vent", "Vento"};
    static final String[] PRECIP = {"Precipitation", "Precipitación", "Niederschlag", "Précipitations", "Precipitazioni"};
    static final String[] HUMIDITY = {"Humidity", "Humedad", "Luftfeuchtigkeit", "Humidité", "Umidità"};
    static final String[] UV = {"UV index", "Índice UV", "UV-Index", "Indice UV", "Indice UV"};
    static final String[] HIGH = {"High", "Máx.", "Max.", "Max.", "Max."};
    static final String[] LOW = {"Low", "Mín.", "Min.", "Min.", "Min."};
    static final String[] TEMPERATURE = {"Temperature", "Temperatura", "Temperatur", "Température", "Temperatura"};
    static final String[] UPDATED = {"Updated", "Actualizado", "Aktualisiert", "Mis à jour", "Aggiornato"};
    static final String[] TOMORROW = {"Tomorrow", "Mañana", "Morgen", "Demain", "Domani"};
    static final String[] ALERTS = {"Alerts", "Alertas", "Warnungen", "Alertes", "Avvisi"};
    static final String[] NO_ALERTS = {"No alerts", "Sin alertas", "Keine Warnungen", "Aucune alerte", "Nessun avviso"};
    static final String[] STRONG_WIND = {"Strong wind", "Viento fuerte", "Sturm", "Vent fort", "Vento forte"};
    static final String[] FROST = {"Frost", "Helada", "Frost", "Gel", "Gelo"};
    static final String[] HEAVY_RAIN = {"Heavy precipitation", "Precipitación intensa", "Starker Niederschlag",
        "Fortes précipitations", "Forti precipitazioni"};
    static final String[] HIGH_UV = {"High UV", "UV alto", "Hohe UV-Strahlung", "UV élevé", "UV elevato"};
    static final Locale[] LOCALES = {Locale.ENGLISH, new Locale("es"), Locale.GERMAN, Locale.FRENCH, Locale.ITALIAN};
    static final String[] MAPS = {"temp", "precip", "wind", "uv"};

    record Place(String parent, String code, String[] names) {
    }

    record Day(double high, double low, double wind, double precip, double uv, int condition) {
    }

    record Now(double temp, double wind, double precip, double uv, double humidity, int condition) {
    }

    /** One request: its parameters, with the language, units and date format it names. */
    record Request(Map<String, String> params, int lang, boolean fahrenheit, int windUnits, boolean inches,
        int dateFormat) {
        String get(String key) {
            return params.getOrDefault(key, "");
        }
    }

    final Map<String, String[]> conditions = new HashMap<>();
    final List<Place> regions = new ArrayList<>();
    final List<Place> countries = new ArrayList<>();
    final List<Place> cities = new ArrayList<>();
    final Map<String, Now> now = new HashMap<>();
    final Map<String, List<Day>> days = new HashMap<>();
    final AtomicInteger clients = new AtomicInteger();
    final String baseUrl;
    final HttpServer http;

    /** The last query the server received, as the MIDlet sent it. */
    public static volatile String lastQuery;

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(Path.of(args[0]), Path.of(args[1]));
        System.out.println("Weather server stand-in listening on " + server.baseUrl);
    }

    /** Reads the data file and listens on 127.0.0.1 at the port and path of the JAD's URL. */
    public static WeatherServer start(Path jad, Path data) throws IOException {
        String url = null;
        for (String line : Files.readAllLines(jad, StandardCharsets.UTF_8)) {
            if (line.startsWith("URL:")) {
                url = line.substring(4).trim();
            }
        }
        URI uri = URI.create(url.substring(0, url.indexOf('?')));
        return new WeatherServer(uri, data);
    }

    private WeatherServer(URI uri, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "condition" -> conditions.put(f[1], slice(f, 2));
                case "region" -> regions.add(new Place("", f[1], slice(f, 2)));
                case "country" -> countries.add(new Place(f[1], f[2], slice(f, 3)));
                case "city" -> cities.add(new Place(f[1], f[2], slice(f, 3)));
                case "now" -> now.put(f[1], new Now(num(f[2]), num(f[3]), num(f[4]), num(f[5]), num(f[6]),
                    Integer.parseInt(f[7])));
                case "day" -> days.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new Day(num(f[2]), num(f[3]),
                    num(f[4]), num(f[5]), num(f[6]), Integer.parseInt(f[7])));
                default -> throw new IOException("unknown line in " + data + ": " + line);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext(uri.getPath(), this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private static String[] slice(String[] f, int from) {
        String[] names = new String[5];
        System.arraycopy(f, from, names, 0, 5);
        return names;
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new IllegalArgumentException("only POST is answered");
            }
            String query = new DataInputStream(ex.getRequestBody()).readUTF();
            lastQuery = query;
            reply = answer(parse(query));
        } catch (IllegalArgumentException | IOException e) {
            status = 400;
            reply = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    static Request parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        int lang = intParam(params, "lang_id");
        if (lang < 0 || lang > 4) {
            lang = 0;
        }
        return new Request(params, lang, intParam(params, "temp_units") != 0, intParam(params, "wind_units"),
            intParam(params, "other_units") == 1, intParam(params, "dtfrmt"));
    }

    private static int intParam(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(params.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Builds the whole reply: header, block count, then the blocks. */
    byte[] answer(Request r) throws IOException {
        Place city = find(cities, r.get("region_code"));
        Reply reply = new Reply();
        String type = r.get("data_type");
        switch (type) {
            case "regions" -> listReply(reply, r, 3000, REGIONS[r.lang], regions, "countries&region=");
            case "countries" -> {
                Place region = require(regions, r.get("region"));
                listReply(reply, r, 3001, region.names[r.lang], children(countries, region), "cities&country=");
            }
            case "cities" -> {
                Place country = require(countries, r.get("country"));
                reply.block(0, 1, children(cities, country).size(), country.names[r.lang], 3002);
                for (Place c : children(cities, country)) {
                    reply.utf("0#" + c.names[r.lang] + "#6#" + record(c));
                }
                reply.commands(3002, "4#" + SELECT[r.lang] + "#0#", "2#" + BACK[r.lang] + "#0#");
            }
            case "current" -> current(reply, r, requireCity(city));
            case "forecast" -> forecast(reply, r, requireCity(city));
            case "map" -> map(reply, r, requireCity(city));
            case "animation" -> animation(reply, r, requireCity(city));
            case "alerts" -> alerts(reply, r, requireCity(city));
            default -> throw new IllegalArgumentException("unknown data_type: " + type);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String client = r.get("accu_xid");
        out.writeUTF(client.isBlank() || client.equals("null") ? "C" + clients.incrementAndGet() : client);
        out.writeUTF(city == null ? "0" : "1");
        out.writeUTF(city == null ? "" : ticker(r, city));
        out.writeInt(reply.blocks);
        out.write(reply.bytes.toByteArray());
        return bytes.toByteArray();
    }

    /** The blocks of a reply, each a "startPos#blockType#count#title#endScreen" descriptor and its payload. */
    static final class Reply {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        int blocks;

        void block(int startPos, int blockType, int count, String title, int endScreen) throws IOException {
            blocks++;
            utf(startPos + "#" + blockType + "#" + count + "#" + title + "#" + endScreen);
        }

        void utf(String s) throws IOException {
            out.writeUTF(s);
        }

        void image(byte[] png) throws IOException {
            out.writeInt(png.length);
            out.write(png);
        }

        /** The command set of the screen: "type#label#0#value" lines. */
        void commands(int endScreen, String... lines) throws IOException {
            block(0, 4, lines.length, "", endScreen);
            for (String line : lines) {
                utf(line);
            }
        }
    }

    private void listReply(Reply reply, Request r, int screen, String title, List<Place> places, String next)
        throws IOException {
        reply.block(0, 1, places.size(), title, screen);
        for (Place p : places) {
            reply.utf("3000#" + p.names[r.lang] + "#1#data_type=" + next + p.code + "&");
        }
        reply.commands(screen, "4#" + SELECT[r.lang] + "#0#", "2#" + BACK[r.lang] + "#0#");
    }

    private static Place find(List<Place> places, String code) {
        for (Place p : places) {
            if (p.code.equals(code)) {
                return p;
            }
        }
        return null;
    }

    private static Place require(List<Place> places, String code) {
        Place p = find(places, code);
        if (p == null) {
            throw new IllegalArgumentException("unknown code: " + code);
        }
        return p;
    }

    private static Place requireCity(Place city) {
        if (city == null) {
            throw new IllegalArgumentException("unknown region_code");
        }
        return city;
    }

    private static List<Place> children(List<Place> places, Place parent) {
        List<Place> list = new ArrayList<>();
        for (Place p : places) {
            if (p.parent.equals(parent.code)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The location record the MIDlet stores: region code, then country and city of each language. */
    private String record(Place city) {
        Place country = find(countries, city.parent);
        StringBuilder sb = new StringBuilder(city.code);
        for (int lang = 0; lang < 5; lang++) {
            sb.append('|').append(country.names[lang]).append('|').append(city.names[lang]);
        }
        return sb.toString();
    }

    private String placeName(Request r, Place city) {
        return city.names[r.lang] + ", " + find(countries, city.parent).names[r.lang];
    }

    String temp(Request r, double celsius) {
        return r.fahrenheit ? Math.round(celsius * 9 / 5 + 32) + "°F" : Math.round(celsius) + "°C";
    }

    String wind(Request r, double kmh) {
        return switch (r.windUnits) {
            case 1 -> Math.round(kmh * 0.621371) + " mph";
            case 2 -> Math.round(kmh / 3.6) + " m/s";
            default -> Math.round(kmh) + " km/h";
        };
    }

    String precip(Request r, double mm) {
        return r.inches ? String.format(Locale.ROOT, "%.2f in", mm / 25.4) : String.format(Locale.ROOT, "%.1f mm", mm);
    }

    String date(Request r, LocalDate d) {
        String day = d.getDayOfWeek().getDisplayName(TextStyle.SHORT, LOCALES[r.lang]);
        return day + " " + d.format(DateTimeFormatter.ofPattern(r.dateFormat == 1 ? "MM/dd/yyyy" : "dd/MM/yyyy"));
    }

    String condition(Request r, int id) {
        return conditions.get(String.valueOf(id))[r.lang];
    }

    String ticker(Request r, Place city) {
        Now n = now.get(city.code);
        Day tomorrow = days.get(city.code).get(1);
        return city.names[r.lang] + ": " + temp(r, n.temp) + ", " + condition(r, n.condition) + ". "
            + TOMORROW[r.lang] + ": " + temp(r, tomorrow.high) + " / " + temp(r, tomorrow.low) + ", "
            + condition(r, tomorrow.condition) + ".";
    }

    /** Current conditions: one item, shown wide on screen 3010. */
    private void current(Reply reply, Request r, Place city) throws IOException {
        Now n = now.get(city.code);
        reply.block(0, 10, 1, placeName(r, city), 3010);
        reply.utf(UPDATED[r.lang] + " " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
        reply.utf(placeName(r, city));
        reply.utf(temp(r, n.temp) + ", " + condition(r, n.condition));
        reply.utf(WIND[r.lang] + ": " + wind(r, n.wind) + "\n" + PRECIP[r.lang] + ": " + precip(r, n.precip) + "\n"
            + HUMIDITY[r.lang] + ": " + Math.round(n.humidity) + "%\n" + UV[r.lang] + ": " + Math.round(n.uv));
        reply.image(icon(n.condition));
        reply.commands(3010, "2#" + BACK[r.lang] + "#0#", "1#" + HOME[r.lang] + "#0#");
    }

    /** The forecast: one item a day on screen 3011, paged with LEFT and RIGHT. */
    private void forecast(Reply reply, Request r, Place city) throws IOException {
        List<Day> list = days.get(city.code);
        reply.block(0, 13, list.size(), placeName(r, city), 3011);
        reply.utf(city.names[r.lang]);
        for (int i = 0; i < list.size(); i++) {
            Day d = list.get(i);
            reply.utf(date(r, LocalDate.now().plusDays(i)));
            reply.utf(HIGH[r.lang] + " " + temp(r, d.high) + " / " + LOW[r.lang] + " " + temp(r, d.low));
            reply.utf(condition(r, d.condition) + "\n" + WIND[r.lang] + ": " + wind(r, d.wind) + "\n"
                + PRECIP[r.lang] + ": " + precip(r, d.precip) + "\n" + UV[r.lang] + ": " + Math.round(d.uv));
            reply.image(icon(d.condition));
        }
        reply.commands(3011, "2#" + BACK[r.lang] + "#0#", "1#" + HOME[r.lang] + "#0#");
    }

    private static String mapKind(Request r) {
        String kind = r.get("map");
        for (String k : MAPS) {
            if (k.equals(kind)) {
                return k;
            }
        }
        throw new IllegalArgumentException("unknown map: " + kind);
    }

    private static int mapScreen(String kind, int day) {
        return switch (kind) {
            case "temp" -> day == 0 ? 3025 : 3026;
            case "precip" -> 3027;
            case "wind" -> 3028;
            default -> 3029;
        };
    }

    /** The value a map shows for a city on a day. */
    private double value(String kind, Place city, int day) {
        Day d = days.get(city.code).get(day);
        return switch (kind) {
            case "temp" -> d.high;
            case "precip" -> d.precip;
            case "wind" -> d.wind;
            default -> d.uv;
        };
    }

    private String valueText(Request r, String kind, double v) {
        return switch (kind) {
            case "temp" -> temp(r, v);
            case "precip" -> precip(r, v);
            case "wind" -> wind(r, v);
            default -> String.valueOf(Math.round(v));
        };
    }

    private String mapTitle(Request r, String kind) {
        return switch (kind) {
            case "temp" -> TEMPERATURE[r.lang];
            case "precip" -> PRECIP[r.lang];
            case "wind" -> WIND[r.lang];
            default -> UV[r.lang];
        };
    }

    /** A map of one day: the bundled legend (image 0, sent empty), the overlay and the map. */
    private void map(Reply reply, Request r, Place city) throws IOException {
        String kind = mapKind(r);
        int day = r.get("day").isEmpty() ? 0 : Integer.parseInt(r.get("day"));
        if (day < 0 || day >= days.get(city.code).size()) {
            throw new IllegalArgumentException("no forecast for day " + day);
        }
        int screen = mapScreen(kind, day);
        reply.block(0, 3, 3, city.names[r.lang] + " " + valueText(r, kind, value(kind, city, day)), screen);
        reply.utf("0#" + kind);
        reply.image(new byte[0]);
        reply.image(overlay(city));
        reply.image(mapImage(kind, city, day));
        StringBuilder dayList = new StringBuilder();
        for (int i = 0; i < days.get(city.code).size(); i++) {
            dayList.append(i == 0 ? "" : "|").append(mapScreen(kind, i)).append('$')
                .append(date(r, LocalDate.now().plusDays(i))).append("$1$data_type=map&map=").append(kind)
                .append("&day=").append(i).append('&');
        }
        reply.commands(screen, "4#" + PLAY[r.lang] + "#0#data_type=animation&map=" + kind + "&",
            "1#" + DAYS[r.lang] + "#0#" + dayList, "2#" + BACK[r.lang] + "#0#", "1#" + HOME[r.lang] + "#0#");
    }

    /**
     * The map of every forecast day, as frames of screen 3021. A request with next=1 asks for the
     * frames after the first; that reply starts at 3021, and the MIDlet adds the first frame it keeps.
     */
    private void animation(Reply reply, Request r, Place city) throws IOException {
        String kind = mapKind(r);
        boolean next = r.get("next").equals("1");
        int first = next ? 1 : 0;
        int frames = days.get(city.code).size() - first;
        reply.block(next ? 3021 : 0, 3, 2 + frames, city.names[r.lang] + " " + mapTitle(r, kind), 3021);
        reply.utf("0#" + kind);
        reply.image(new byte[0]);
        reply.image(overlay(city));
        for (int day = first; day < first + frames; day++) {
            reply.image(mapImage(kind, city, day));
        }
        reply.commands(3021, "4#" + STOP[r.lang] + "#0#",
            "1#" + PLAY[r.lang] + "#0#data_type=animation&map=" + kind + "&next=1&", "2#" + BACK[r.lang] + "#0#");
    }

    /** Alerts computed from the forecast, as a text message on screen 2099. */
    private void alerts(Reply reply, Request r, Place city) throws IOException {
        StringBuilder text = new StringBuilder();
        List<Day> list = days.get(city.code);
        for (int i = 0; i < list.size(); i++) {
            Day d = list.get(i);
            String day = date(r, LocalDate.now().plusDays(i));
            if (d.wind >= 50) {
                text.append(day).append(": ").append(STRONG_WIND[r.lang]).append(", ").append(wind(r, d.wind)).append('\n');
            }
            if (d.precip >= 10) {
                text.append(day).append(": ").append(HEAVY_RAIN[r.lang]).append(", ").append(precip(r, d.precip))
                    .append('\n');
            }
            if (d.low <= -5) {
                text.append(day).append(": ").append(FROST[r.lang]).append(", ").append(temp(r, d.low)).append('\n');
            }
            if (d.uv >= 6) {
                text.append(day).append(": ").append(HIGH_UV[r.lang]).append('\n');
            }
        }
        reply.block(0, 2, 1, ALERTS[r.lang] + ": " + city.names[r.lang], 2099);
        reply.utf(text.length() == 0 ? NO_ALERTS[r.lang] : text.toString().trim());
        reply.commands(2099, "4#OK#0#", "1#" + GO[r.lang] + "#0#" + baseUrl + "/alerts?region_code=" + city.code);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A weather symbol: the sun, a cloud, or a cloud with rain, snow or lightning. */
    private static byte[] icon(int condition) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (condition <= 2) {
            g.setColor(Color.YELLOW);
            g.fillOval(2, 2, 20, 20);
        }
        if (condition >= 2) {
            g.setColor(condition == 2 ? Color.WHITE : Color.LIGHT_GRAY);
            g.fillRoundRect(6, 10, 24, 12, 10, 10);
        }
        g.setColor(condition == 4 ? Color.BLUE : condition == 5 ? Color.WHITE : Color.YELLOW);
        for (int x = 9; condition >= 4 && x < 30; x += 7) {
            g.fillRect(x, 25, 2, 5);
        }
        g.dispose();
        return png(img);
    }

    /** The overlay: a marker on the selected city, on a clear background. */
    private byte[] overlay(Place city) throws IOException {
        BufferedImage img = new BufferedImage(176, 150, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.RED);
        int[] cell = cell(city);
        g.drawRect(cell[0] - 1, cell[1] - 1, cell[2] + 1, cell[3] + 1);
        g.dispose();
        return png(img);
    }

    /** The cells of the cities of the city's region, in a row each country. */
    private int[] cell(Place city) {
        Place country = find(countries, city.parent);
        List<Place> sameRegion = new ArrayList<>();
        for (Place c : countries) {
            if (c.parent.equals(country.parent)) {
                sameRegion.add(c);
            }
        }
        int row = sameRegion.indexOf(country);
        int col = children(cities, country).indexOf(city);
        int h = 150 / sameRegion.size();
        return new int[] {4 + col * 58, row * h + 2, 54, h - 4};
    }

    /** The map: each city of the region as a cell coloured by its value on that day. */
    private byte[] mapImage(String kind, Place city, int day) throws IOException {
        BufferedImage img = new BufferedImage(176, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x20, 0x50, 0x90));
        g.fillRect(0, 0, 176, 150);
        Place country = find(countries, city.parent);
        for (Place c : cities) {
            if (find(countries, c.parent).parent.equals(country.parent)) {
                int[] cell = cell(c);
                g.setColor(colour(kind, value(kind, c, day)));
                g.fillRect(cell[0], cell[1], cell[2], cell[3]);
            }
        }
        g.dispose();
        return png(img);
    }

    /** Blue for low values through green and yellow to red for high ones. */
    private static Color colour(String kind, double v) {
        double top = switch (kind) {
            case "temp" -> 35;
            case "precip" -> 15;
            case "wind" -> 60;
            default -> 10;
        };
        double bottom = kind.equals("temp") ? -15 : 0;
        float share = (float) Math.max(0, Math.min(1, (v - bottom) / (top - bottom)));
        return Color.getHSBColor(0.66f * (1 - share), 0.8f, 0.9f);
    }
}
