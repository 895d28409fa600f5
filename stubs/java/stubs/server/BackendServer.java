/*
 * Stand-in for the app's backend at rootRUL (the real server can't be had): a small HTTP server on
 * 127.0.0.1 that answers rest/appthree, rest/appPhone and rest/uploadthr as the app calls them, from its
 * own data file backend-data.json (cities, scenic spots, hotels, agencies, guides, leaders, buses, tour
 * groups, contacts, type lists, approved phones, notices, operators). Weather, tracks and visitor counts
 * are worked out from the data rows; devices, reports and uploaded files live in memory while it runs.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private static final Charset ISO = StandardCharsets.ISO_8859_1, UTF8 = StandardCharsets.UTF_8;
    /** 天气代码（客户端图标 d<code>/n<code>）与文字 */
    private static final int[] CODES = {0, 1, 2, 7};
    private static final String[] WT = {"晴", "多云", "阴", "小雨"};
    private static final String[] WIND = {"东北风", "北风", "东南风", "西北风"};
    /** 统计方法 → 数据表、分类字段、分类列表 */
    private static final String[][] STAT = {{"hotelStat", "hotels", "type", "hotelType"},
            {"travelStat", "travels", "type", "travelType"}, {"sceneryStat", "scenery", "slevel", "sceneryType"},
            {"leaderStat", "leaders", "type", "leaderType"}, {"guideStat", "guides", "tlevel", "guideType"}};

    private final JSONObject data;
    private final String root;
    private final InetAddress local;
    private final HttpServer http;
    private final ServerSocket front;
    /** 设备状态：1 已通过，2 审核中，0 停用 */
    private final Map<String, Integer> devices = new HashMap<>();
    /** 上报信息，最新的在前 */
    private final LinkedList<JSONObject> reports = new LinkedList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int seq;

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend replacement did not start on " + port, e);
        }
    }

    private BackendServer(int port) throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), UTF8));
        }
        JSONObject dev = data.getJSONObject("devices");
        for (Iterator<String> it = dev.keys(); it.hasNext(); ) {
            String k = it.next();
            devices.put(k, dev.getInt(k));
        }
        JSONArray seeds = data.getJSONArray("reports");
        for (int i = 0; i < seeds.length(); i++) {
            reports.add(withSname(seeds.getJSONObject(i)));
        }
        root = "http://127.0.0.1:" + port;
        local = InetAddress.getByName("127.0.0.1");
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(local, port));
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/", this::serve);
        http.start();
        daemon(this::accept, "BackendServer");
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
    }

    // ---------------- HTTP ----------------

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                daemon(() -> relay(s), "BackendServer-conn");
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * The app appends query values unencoded (plates, level names), and the JDK client sends them as raw
     * UTF-8 bytes, which HttpServer rejects. So each connection passes through here: the request line's
     * non-ASCII bytes become %XX, and the connection carries one request.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket s = new Socket(local, http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, last = 0;
            while (last != 0x0D0A0D0A && (b = in.read()) >= 0) {
                head.write(b);
                last = (last << 8) | b;
            }
            String[] lines = new String(head.toByteArray(), ISO).split("\r\n");
            StringBuilder sb = new StringBuilder();
            for (char ch : lines[0].toCharArray()) {
                sb.append(ch < 0x80 ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
            }
            sb.append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase(Locale.ROOT).startsWith("connection:")) {
                    sb.append(lines[i]).append("\r\n");
                }
            }
            OutputStream out = s.getOutputStream();
            out.write(sb.append("Connection: close\r\n\r\n").toString().getBytes(ISO));
            out.flush();
            daemon(() -> copy(in, out), "BackendServer-body");
            copy(s.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // client or server went away
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = "application/json;charset=UTF-8";
        int code = 200;
        Object r = null;
        try {
            if (path.startsWith("/upload/")) {
                r = file(path);
                type = mime(path);
            } else if (path.equals("/rest/uploadthr")) {
                r = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.equals("/rest/appthree") || path.equals("/rest/appPhone")) {
                // 方法可在查询串或表单里，两者合并
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                p.putAll(params(new String(body, ISO)));
                r = call(p.get("method") == null ? "" : p.get("method"), p);
                if (r instanceof String) {
                    type = "text/plain;charset=UTF-8";
                }
            }
        } catch (JSONException e) {
            code = 500;
            r = e.toString();
        }
        if (r == null) {
            code = 404;
            type = "text/plain;charset=UTF-8";
            r = "not found: " + path;
        }
        byte[] out = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) {
                    m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
        }
        return m;
    }

    /** %XX 与原始字节（每个字符一个字节）都按 UTF-8 解码，坏的 % 原样保留 */
    private static String dec(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            int h = ch == '%' && i + 2 < s.length() ? hex(s.charAt(i + 1), s.charAt(i + 2)) : -1;
            if (h >= 0) {
                b.write(h);
                i += 2;
            } else {
                b.write(ch == '+' ? ' ' : ch);
            }
        }
        return new String(b.toByteArray(), UTF8);
    }

    private static int hex(char a, char c) {
        int x = Character.digit(a, 16), y = Character.digit(c, 16);
        return x < 0 || y < 0 ? -1 : x * 16 + y;
    }

    private byte[] file(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static String mime(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
    }

    /** 文件上传：multipart 里名为 Filedata 的文件，存为 /upload/<id><原扩展名> */
    private JSONObject upload(String contentType, byte[] body) throws JSONException {
        String msg = "";
        int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (bi >= 0) {
            String boundary = "--" + contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
            for (String part : new String(body, ISO).split(Pattern.quote(boundary))) {
                int he = part.indexOf("\r\n\r\n");
                String h = he < 0 ? "" : part.substring(0, he);
                if (h.contains("name=\"Filedata\"") && part.endsWith("\r\n")) {
                    int fi = h.indexOf("filename=\"");
                    String name = fi < 0 ? "" : h.substring(fi + 10, h.indexOf('"', fi + 10));
                    String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
                    msg = "/upload/" + System.currentTimeMillis() + (++seq) + ext;
                    uploads.put(msg, part.substring(he + 4, part.length() - 2).getBytes(ISO));
                    break;
                }
            }
        }
        return new JSONObject().put("msg", msg);
    }

    // ---------------- methods ----------------

    private Object call(String m, Map<String, String> p) throws JSONException {
        switch (m) {
            case "loginToMAC": {
                Integer st = devices.get(p.get("mac"));
                return new JSONObject().put("result", st == null ? 99 : st);
            }
            case "registerToPhone": {
                boolean ok = contains(data.getJSONArray("phones"), p.get("phone"));
                devices.put(p.get("mac"), ok ? 1 : 2);
                return String.valueOf(ok);
            }
            case "appVersion":
                return new JSONObject().put("version", "1.0").put("url", root + "/upload/app.apk");
            case "queryCity":
                return page(find("cities", p, "cityname", null, null), p, 20, "cityname", "region");
            case "hotelType":
            case "travelType":
            case "sceneryType":
            case "leaderType":
            case "guideType": {
                List<JSONObject> rows = new ArrayList<>();
                JSONArray t = data.getJSONObject("types").getJSONArray(m);
                for (int i = 0; i < t.length(); i++) {
                    rows.add(new JSONObject().put(m.equals("sceneryType") ? "slevel" : "type", t.getString(i)));
                }
                return page(rows, p, 20);
            }
            case "sceneryAll":
                return page(find("scenery", p, "name", "slevel", "slevel"), p, 20,
                        "name", "slevel", "address", "resourcecode", "region", "coordinate_x", "coordinate_y");
            case "hotelAll":
                return page(find("hotels", p, "name", "type", "type"), p, 20,
                        "name", "type", "address", "contactor", "phone", "region", "coordinate_x", "coordinate_y");
            case "travelAll":
                return page(find("travels", p, "name", "type", "type"), p, 20, "name", "type", "address",
                        "contactor", "phone", "teamtotal", "amount", "region", "coordinate_x", "coordinate_y");
            case "guideAll": // 导游的等级用 slevel 传来
                return page(find("guides", p, "name", "slevel", "tlevel"), p, 20,
                        "name", "photo", "tourcard", "tlevel", "travel", "phone", "tname");
            case "leaderAll":
                return page(find("leaders", p, "name", "type", "type"), p, 20,
                        "name", "idcard", "num", "type", "licensekey", "phone", "tname");
            case "busAll": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject b : find("buses", p, "busnum", null, null)) {
                    List<JSONObject> t = track(b);
                    JSONObject now = t.isEmpty() ? new JSONObject() : t.get(t.size() - 1);
                    rows.add(pick(b, "busnum", "tname", "guname", "guphone", "region")
                            .put("coordinate_x", now.opt("coordinate_x") == null ? "" : now.get("coordinate_x"))
                            .put("coordinate_y", now.opt("coordinate_y") == null ? "" : now.get("coordinate_y")));
                }
                return page(rows, p, 20);
            }
            case "totalRunBus": {
                int n = 0;
                JSONArray a = data.getJSONArray("buses");
                for (int i = 0; i < a.length(); i++) {
                    n += a.getJSONObject(i).optInt("n") > 0 ? 1 : 0;
                }
                return page(List.of(new JSONObject().put("runbuscount", n)), p, 20);
            }
            case "busLocus": {
                JSONObject b = first("buses", "busnum", p.get("busnum"));
                return page(b == null ? new ArrayList<>() : track(b), p, 1000);
            }
            case "toursAll": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject t : find("tours", p, "tname", null, null)) {
                    rows.add(pick(t, "id", "tname", "name", "amount")
                            .put("arrivetime", LocalDate.now().plusDays(t.getInt("a")).toString())
                            .put("leavetime", LocalDate.now().plusDays(t.getInt("l")).toString()));
                }
                return page(rows, p, 20);
            }
            case "tourDetail": {
                List<JSONObject> rows = new ArrayList<>();
                JSONObject t = first("tours", "id", p.get("tid"));
                JSONArray plan = t == null ? null : data.getJSONObject("routes").optJSONArray(t.optString("route"));
                for (int i = 0; plan != null && i < plan.length(); i++) {
                    JSONArray r = plan.getJSONArray(i);
                    rows.add(new JSONObject().put("day", r.getInt(0)).put("time", r.getString(1))
                            .put("sname", r.getString(2)).put("content", r.getString(3)));
                }
                return page(rows, p, 20);
            }
            case "sceneryHomePhoto": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject s : all("scenery")) {
                    if (s.optInt("detail") == 1) {
                        rows.add(pick(s, "resourcecode").put("urlphoto", s.getString("urlphoto").split(",")[0]));
                    }
                }
                return page(rows, p, 20);
            }
            case "sceneryDetail": {
                List<JSONObject> rows = new ArrayList<>();
                JSONObject s = first("scenery", "resourcecode", p.get("resourcecode"));
                if (s != null && s.optInt("detail") == 1) {
                    JSONObject w = weather(s.getString("resourcecode"), temp(s)).getJSONObject(0);
                    rows.add(pick(s, "name", "urlphoto").put("cityname", first("cities", "region", s.getString("region")).getString("cityname"))
                            .put("regionid", s.getString("region")).put("wt", w.get("wt")).put("wind", w.get("wind"))
                            .put("t2", w.get("t2")).put("t1", w.get("t1")).put("real", String.valueOf(inPark(s)))
                            .put("maxpeople", String.valueOf(max(s))).put("allpeople", today(s) + "人"));
                }
                return page(rows, p, 20);
            }
            case "countByCity": {
                List<JSONObject> rows = new ArrayList<>();
                JSONArray c = data.getJSONArray("cities");
                for (int i = 0; i < c.length(); i++) {
                    Map<String, String> q = new HashMap<>();
                    q.put("regionid", c.getJSONObject(i).getString("region"));
                    int n = 0;
                    for (JSONObject s : find("scenery", q, "name", null, null)) {
                        n += s.optString("cams").isEmpty() ? 0 : s.getString("cams").split(";").length;
                    }
                    rows.add(new JSONObject().put("name", c.getJSONObject(i).getString("cityname")).put("total", n)
                            .put("region", q.get("regionid")));
                }
                return page(rows, p, 20);
            }
            case "monitors": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject s : find("scenery", p, "name", "slevel", "slevel")) {
                    if (!s.optString("cams").isEmpty()) {
                        rows.add(pick(s, "name", "resourcecode").put("mname", cams(s)));
                    }
                }
                return page(rows, p, 10);
            }
            case "cityWeather": {
                String name = p.get("name");
                JSONObject c = given(name) ? first("cities", "cityname", name) : data.getJSONArray("cities").getJSONObject(0);
                return envelope(c == null ? new JSONArray() : weather(c.getString("cityname"), c.getInt("t")));
            }
            case "sceneryWeather": {
                JSONObject s = first("scenery", "resourcecode", p.get("resourcecode"));
                return envelope(s == null ? new JSONArray() : weather(s.getString("resourcecode"), temp(s)));
            }
            case "hotSenery": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject s : find("scenery", p, "name", null, null)) {
                    rows.add(pick(s, "resourcecode").put("sname", s.getString("name")));
                }
                return page(rows, p, 20);
            }
            case "emerContacts":
                return page(all("contacts"), p, 10, "name", "unit", "phone");
            case "emerAll":
                return page(reports, p, 20);
            case "appEmergency": {
                if (isEmpty(p.get("title")) || isEmpty(p.get("content"))) {
                    return new JSONObject().put("result", "缺少必要信息");
                }
                JSONObject r = new JSONObject();
                for (String k : new String[]{"title", "content", "phone", "resourcecode", "photo", "video", "audio"}) {
                    r.put(k, isEmpty(p.get(k)) ? "" : p.get(k));
                }
                r.put("contact", isEmpty(p.get("name")) ? "" : p.get("name"))
                        .put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                reports.addFirst(withSname(r));
                return new JSONObject().put("result", "推送成功");
            }
            // ---- 本地统计页面（htmlData）----
            case "realTime": {
                List<JSONObject> rows = new ArrayList<>();
                String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                for (JSONObject s : all("scenery")) {
                    rows.add(pick(s, "resourcecode", "name").put("count", arrivals(s, LocalDate.now(), hour())).put("time", time));
                }
                return page(rows, p, 1000);
            }
            case "todayReal": {
                List<JSONObject> rows = new ArrayList<>();
                JSONObject s = first("scenery", "resourcecode", p.get("resourcecode"));
                for (int h = 0; s != null && h <= hour(); h++) {
                    rows.add(new JSONObject().put("hour", String.format("%02d:00", h)).put("count", arrivals(s, LocalDate.now(), h)));
                }
                return page(rows, p, 1000);
            }
            case "sceneryReal": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject s : find("scenery", p, "name", null, null)) {
                    int real = inPark(s), parks = max(s) / 30;
                    rows.add(pick(s, "resourcecode", "name").put("ticket", today(s) * 9 / 10)
                            .put("park", Math.max(0, parks - real / 6)).put("parktotal", parks).put("real", real));
                }
                return page(rows, p, 1000);
            }
            case "history": {
                List<JSONObject> rows = new ArrayList<>();
                List<JSONObject> spots = find("scenery", p, "name", null, null);
                for (int d = 7; d >= 1; d--) {
                    LocalDate day = LocalDate.now().minusDays(d);
                    int n = 0;
                    for (JSONObject s : spots) {
                        for (int h = 0; h < 24; h++) {
                            n += arrivals(s, day, h);
                        }
                    }
                    rows.add(new JSONObject().put("date", day.toString()).put("count", n));
                }
                return page(rows, p, 1000);
            }
            case "cityEnviprotect": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject n : all("notices")) {
                    if (!given(p.get("time")) || n.getString("time").startsWith(p.get("time"))) {
                        rows.add(n);
                    }
                }
                return page(rows, p, 1000);
            }
            case "searchByOperators": {
                List<JSONObject> rows = new ArrayList<>();
                String when = (given(p.get("year")) ? p.get("year") : "" + LocalDate.now().getYear()) + "-"
                        + (given(p.get("month")) ? p.get("month") : "" + LocalDate.now().getMonthValue());
                for (JSONObject o : all("operators")) {
                    rows.add(pick(o, "operator").put("count", o.getInt("base") * (80 + hash(o.getString("operator") + when) % 40) / 100));
                }
                return page(rows, p, 1000);
            }
            default:
                for (String[] st : STAT) {
                    if (st[0].equals(m)) {
                        return stat(st[1], st[2], st[3]);
                    }
                }
                return null;
        }
    }

    // ---------------- helpers ----------------

    private static boolean given(String s) {
        return s != null && !s.isEmpty() && !"null".equals(s);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean contains(JSONArray a, String v) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static int num(String s, int def) {
        try {
            int n = Integer.parseInt(s);
            return n > 0 ? n : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int hash(String s) {
        int h = s.hashCode() * 0x9E3779B1;
        return (h ^ (h >>> 16)) & 0x7fffffff;
    }

    private static int hour() {
        return LocalDateTime.now().getHour();
    }

    /** 等级匹配：AAAAA级 = AAAAA，AAA及其以下 = AAA、AA、A；其余按原值 */
    private static boolean level(String v, String f) {
        if (f.endsWith("及其以下")) {
            return v.matches("A+") && v.length() <= f.length() - 4;
        }
        return v.equals(f) || v.equals(f.replaceAll("级$", ""));
    }

    /** 列表筛选：名称子串（大巴为车牌）、等级/类型、地区、资源编码；"null" 与空串不筛 */
    private List<JSONObject> find(String list, Map<String, String> p, String nameKey, String levelParam, String levelKey)
            throws JSONException {
        String q = given(p.get("busnum")) ? p.get("busnum") : p.get("name");
        String lv = levelParam == null ? null : p.get(levelParam), region = p.get("regionid"), code = p.get("resourcecode");
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            if ((!given(q) || r.optString(nameKey).contains(q) || r.optString("name").contains(q))
                    && (!given(lv) || level(r.optString(levelKey), lv))
                    && (!given(region) || region.equals(r.optString("region")))
                    && (!given(code) || code.equals(r.optString("resourcecode")))) {
                out.add(r);
            }
        }
        return out;
    }

    private List<JSONObject> all(String list) throws JSONException {
        return find(list, new HashMap<>(), "name", null, null);
    }

    private JSONObject first(String list, String key, String value) throws JSONException {
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(key).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, row.opt(k) == null ? "" : row.get(k));
        }
        return o;
    }

    /** 分页：pageNo 从 1 开始，pageSize 缺省用 size；超过末页返回空 rows */
    private static JSONObject page(List<JSONObject> rows, Map<String, String> p, int size, String... keys) throws JSONException {
        int no = num(p.get("pageNo"), 1), n = num(p.get("pageSize"), size);
        JSONArray out = new JSONArray();
        for (long i = (long) (no - 1) * n; i < Math.min(rows.size(), (long) no * n); i++) {
            out.put(keys.length == 0 ? rows.get((int) i) : pick(rows.get((int) i), keys));
        }
        return new JSONObject().put("total", rows.size()).put("rows", out);
    }

    private static JSONObject envelope(JSONArray rows) throws JSONException {
        return new JSONObject().put("total", rows.length()).put("rows", rows);
    }

    private JSONObject stat(String list, String key, String types) throws JSONException {
        JSONArray t = data.getJSONObject("types").getJSONArray(types), a = data.getJSONArray(list), rows = new JSONArray();
        int total = 0;
        for (int i = 0; i < t.length(); i++) {
            int n = 0;
            for (int j = 0; j < a.length(); j++) {
                n += a.getJSONObject(j).optString(key).equals(t.getString(i)) ? 1 : 0;
            }
            rows.put(new JSONObject().put("level", t.getString(i)).put("count", n));
            total += n;
        }
        return new JSONObject().put("total", total).put("rows", rows);
    }

    private JSONObject withSname(JSONObject r) throws JSONException {
        JSONObject s = first("scenery", "resourcecode", r.optString("resourcecode"));
        return r.put("sname", s == null ? "" : s.getString("name"));
    }

    /** 监控串：标签,media@编号,,http,备用地址,播放地址（无则“无”），以 & 连接 */
    private String cams(JSONObject s) throws JSONException {
        StringBuilder sb = new StringBuilder();
        String[] cams = s.getString("cams").split(";");
        for (int i = 0; i < cams.length; i++) {
            String[] c = cams[i].split(":", -1);
            sb.append(i == 0 ? "" : "&").append(c[0]).append(",media@").append(s.getString("resourcecode")).append('_').append(i + 1)
                    .append(",,http,").append(c[0]).append(',').append(c[1].isEmpty() ? "无" : root + "/upload/" + c[1] + ".mp4");
        }
        return sb.toString();
    }

    /** 坐标保留 6 位小数且末位非 0；digits > 0 时只留定位设备报的那几位小数 */
    private static double co(double v, int digits) {
        if (digits > 0) return Math.round(v * Math.pow(10, digits)) / Math.pow(10, digits);
        return Double.parseDouble(String.format(Locale.ROOT, "%.5f3", v));
    }

    /** 大巴轨迹：由出发地驶向目的地的 n 个点，每 5 分钟一个，最新的在最后；lost 号点没有定位（坐标为空） */
    private List<JSONObject> track(JSONObject b) throws JSONException {
        List<JSONObject> pts = new ArrayList<>();
        JSONArray r = b.optJSONArray("route");
        int n = b.optInt("n");
        Random rnd = new Random(b.getString("busnum").hashCode());
        double done = 0.3 + rnd.nextDouble() * 0.6;
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (int i = 0; r != null && i < n; i++) {
            double f = done * i / (n - 1);
            pts.add(new JSONObject()
                    .put("coordinate_x", co(r.getDouble(0) + (r.getDouble(2) - r.getDouble(0)) * f + (rnd.nextDouble() - 0.5) * 0.01, b.optInt("digits")))
                    .put("coordinate_y", co(r.getDouble(1) + (r.getDouble(3) - r.getDouble(1)) * f + (rnd.nextDouble() - 0.5) * 0.01, b.optInt("digits")))
                    .put("btime", now.minusMinutes(5L * (n - 1 - i)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                    .put("speed", String.valueOf(30 + rnd.nextInt(50))));
        }
        if (b.has("lost")) {
            pts.get(b.getInt("lost")).put("coordinate_x", "").put("coordinate_y", "");
        }
        return pts;
    }

    /** 五天天气（第 0 行为今天），由名称与日期算出 */
    private static JSONArray weather(String key, int base) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int d = 0; d < 5; d++) {
            int h = hash(key + LocalDate.now().plusDays(d));
            int day = h % 4, night = h / 4 % 4, t1 = base + h / 16 % 6 - 2, t2 = t1 - 6 - h / 96 % 4;
            rows.put(new JSONObject().put("wt", day == night ? WT[day] : WT[day] + "转" + WT[night])
                    .put("t1", String.valueOf(t1)).put("t2", String.valueOf(t2))
                    .put("w1", String.valueOf(CODES[night])).put("w2", String.valueOf(CODES[day]))
                    .put("wind", WIND[h / 384 % 4] + (1 + h / 1536 % 3) + "级"));
        }
        return rows;
    }

    private int temp(JSONObject s) throws JSONException {
        return s.optInt("t", first("cities", "region", s.getString("region")).getInt("t"));
    }

    /** 最大承载量：数据里没给时按等级估算 */
    private static int max(JSONObject s) {
        return s.optInt("max", 3000 << Math.max(0, s.optString("slevel").length() - 2));
    }

    /** 某天某小时的入园人数：7~19 点为高峰，其余时段少量 */
    private static int arrivals(JSONObject s, LocalDate day, int hour) {
        double dayF = 0.4 + hash(s.optString("resourcecode") + day) % 40 / 100.0;
        double shape = 0.03 + (hour < 7 || hour > 19 ? 0 : Math.sin(Math.PI * (hour - 6) / 14));
        return (int) (max(s) * dayF * shape / 7);
    }

    /** 今日累计入园 */
    private static int today(JSONObject s) {
        int n = 0;
        for (int h = 0; h <= hour(); h++) {
            n += arrivals(s, LocalDate.now(), h);
        }
        return n;
    }

    /** 当前在园：近三小时入园 */
    private static int inPark(JSONObject s) {
        int n = 0;
        for (int h = Math.max(0, hour() - 2); h <= hour(); h++) {
            n += arrivals(s, LocalDate.now(), h);
        }
        return n;
    }
}
