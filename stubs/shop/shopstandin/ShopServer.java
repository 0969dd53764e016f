/*
 * Shop server stand-in: NOT the real shop server. The real m_requests.php can't be had, so this is
 * a small working replacement for tests and local runs. It serves one in-memory shop, seeded from
 * stubs/shop/shop-data.json, on http (port 80) and https (port 443, key pair in
 * target/test-tls.p12). Answers are computed from that data and the request, in the envelope
 * <status>#<action>@<body>. Verification codes (the SMS/e-mail stand-in) are printed and readable
 * through lastCode; the payment page (a billing stand-in) always says "unpaid". Nothing is written
 * to disk.
 *
 * A plain socket server is used instead of com.sun.net.httpserver: the app puts raw JSON
 * ({"5":{..}}) into query strings, which HttpServer refuses with 400 (URISyntaxException).
 *
 * Tests: ShopServer.start(80, 443) ... close(). Alone (from the project root, as root for the low
 * ports): java -cp <test classes>:<android-all jar> shopstandin.ShopServer
 */
package shopstandin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves one in-memory shop: start reads the data file, and the constructor copies categories,
 * products, users and orders into lists, fills product defaults and recomputes each seeded order
 * through Cart. listen binds a loopback socket per port, and that socket's acceptor thread passes
 * each connection to a daemon pool; serve reads one request line and reply parses its query.
 * Handlers run under the instance lock, chosen by answer from parameter t, so the lists, codes and
 * pending change one request at a time. Verification chains through pending tokens: register then
 * registerVerify; resetSendCode, resetVerify, resetPass; editUser then editUserVerify.
 */
public final class ShopServer implements AutoCloseable {
    static final String DATA_FILE = "stubs/shop/shop-data.json";
    static final String KEYSTORE = "target/test-tls.p12";
    static final int PAGE = 15;
    static final String UNPAID = "در انتظار پرداخت";

    private final JSONObject data;
    private final List<JSONObject> products = new ArrayList<>();
    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> pending = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final long started = System.currentTimeMillis();
    private long nextOrder = 1000000000001L;
    private final List<ServerSocket> sockets = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "shop-stand-in");
        t.setDaemon(true);
        return t;
    });

    public static void main(String[] args) throws Exception {
        start(80, 443);
        System.out.println("[shop stand-in] serving http on 80 and https on 443; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    /** Starts a fresh shop (data file loaded again) on 127.0.0.1:httpPort (http) and :httpsPort (https). */
    public static ShopServer start(int httpPort, int httpsPort) throws Exception {
        ShopServer s = new ShopServer(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        try {
            s.listen(new ServerSocket(), httpPort);
            s.listen(sslContext().getServerSocketFactory().createServerSocket(), httpsPort);
        } catch (Exception e) {
            s.close();
            throw e;
        }
        return s;
    }

    @Override
    public void close() {
        for (ServerSocket ss : sockets) {
            try {
                ss.close();
            } catch (IOException ignored) {
            }
        }
        // the port is free only once the accepting thread has left accept()
        for (Thread t : acceptors) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        pool.shutdownNow();
    }

    /** The seeded shop, live: a test may change a setting (say settings.isUpdate) before the app asks. */
    public JSONObject data() {
        return data;
    }

    /** Latest verification code issued for this username, e-mail or mobile, or null. */
    public synchronized String lastCode(String username) {
        return codes.get(username.trim().toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- transport

    public static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, "changeit".toCharArray());
        }
        // Explicit "SunJSSE": Robolectric puts Conscrypt first in the provider list.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void listen(final ServerSocket ss, int port) throws IOException {
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        sockets.add(ss);
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    final Socket c = ss.accept();
                    pool.execute(() -> serve(c));
                } catch (Exception e) {
                    // closed, or the pool is shut down
                }
            }
        }, "shop-stand-in-" + port);
        t.setDaemon(true);
        t.start();
        acceptors.add(t);
    }

    /** One request per connection: request line and headers read, answer written, socket closed. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                // headers are not needed: every host name serves the same shop
            }
            String[] reply = reply(line);
            byte[] body = reply[2].getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // the client went away or the TLS handshake failed
        }
    }

    /** Reads bytes up to LF; each byte becomes one char, so raw UTF-8 in a URL survives to decode(). */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.append((char) c);
        }
        return c == -1 && b.length() == 0 ? null : b.toString();
    }

    /** {status line, content type, body} for a request line such as "GET /mobile/m_requests.php?.. HTTP/1.1". */
    private String[] reply(String requestLine) {
        int a = requestLine.indexOf(' '), b = requestLine.lastIndexOf(' ');
        String target = b > a ? requestLine.substring(a + 1, b) : requestLine.substring(a + 1);
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int p = target.indexOf('/', target.indexOf("//") + 2);
            target = p < 0 ? "/" : target.substring(p);
        }
        int qm = target.indexOf('?');
        String path = qm < 0 ? target : target.substring(0, qm);
        Map<String, String> q = new HashMap<>();
        if (qm >= 0) {
            for (String pair : target.substring(qm + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        String text = "text/plain; charset=utf-8";
        try {
            synchronized (this) {
                if (path.equals("/mobile/m_requests.php")) {
                    if (q.isEmpty()) return new String[] {"200 OK", text, ""};
                    String answer = answer(q.containsKey("t") ? q.get("t") : "", q);
                    if (answer != null) return new String[] {"200 OK", text, answer + "\n"};
                } else if (path.equals("/mobile/pay.php")) {
                    String page = payPage(str(q, "order").trim());
                    if (page != null) return new String[] {"200 OK", "text/html; charset=utf-8", page};
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return new String[] {"500 Internal Server Error", text, "stand-in error: " + e};
        }
        System.out.println("[shop stand-in] not served: " + requestLine);
        return new String[] {"404 Not Found", text, "not served by the shop stand-in: " + target};
    }

    /** URL decoding as URLDecoder does it ('+' is a space), tolerant of raw characters and stray '%'. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c & 0xff);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- requests

    private String answer(String t, Map<String, String> q) throws JSONException {
        switch (t) {
            case "firstPage":
                return ok(t, firstPage());
            case "getCities":
                return ok(t, data.getJSONArray("provinces"));
            case "getCategories":
                return ok(t, categoryList());
            case "getACatItemsList":
                return productPage(t, catList(num(q, "cid"), str(q, "search"), num(q, "sort"), num(q, "sortdir")), num(q, "offset"));
            case "getATagItemsList":
                return productPage(t, tagList(num(q, "stag"), num(q, "sortdir")), num(q, "offset"));
            case "getSingleItem":
                return singleItem(t, product(num(q, "pid")));
            case "addRate":
                return addRate(t, product(num(q, "pid")), str(q, "rate"));
            case "sendcomment":
                return sendComment(t, q);
            case "processCart":
                return processCart(t, q);
            case "submitOrder":
                return submitOrder(t, q);
            case "getCartAfterOrder":
                return ok(t, cartAfterOrder(str(q, "cart")));
            case "getUserOrders":
                return orderList(t, num(q, "uid") > 0 ? num(q, "uid") : -1, null);
            case "getSingleOrderByTrack":
                return orderList(t, -1, str(q, "tid").trim());
            case "getOrderDetails":
                return orderDetails(t, order(str(q, "oid").trim()), num(q, "uid"));
            case "login":
                return login(t, str(q, "username"), str(q, "pass"));
            case "registerNewUser":
                return register(t, str(q, "username").trim(), str(q, "pass"));
            case "registerNewUserVerify":
                return registerVerify(t, str(q, "verifycode").trim(), str(q, "verifyanswer"));
            case "resetPassSendCode":
                return resetSendCode(t, str(q, "username").trim());
            case "resetPassVerify":
                return resetVerify(t, str(q, "verifycode").trim(), str(q, "verifyanswer"));
            case "resetPass":
                return resetPass(t, str(q, "newpass"), str(q, "newpassdup"), str(q, "verifyanswer"));
            case "editUserDetails":
                return editUser(t, q);
            case "editUserDetailsVerify":
                return editUserVerify(t, str(q, "verifycode").trim(), str(q, "verifyanswer"));
            default:
                return null;
        }
    }

    private static String ok(String action, Object body) {
        return "1#" + action + "@" + (body instanceof String ? (String) body : ascii(body.toString()));
    }

    private static String err(String action, String code) {
        return "0#" + action + "@" + code;
    }

    /** JSON with every non-ASCII char as \\uXXXX, so the client reads it right whatever its default charset. */
    private static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 128) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    private static String str(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> q, String key) {
        return intOf(str(q, key));
    }

    private static int intOf(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- catalogue

    private JSONObject firstPage() throws JSONException {
        JSONObject settings = new JSONObject(data.getJSONObject("settings").toString());
        settings.put("pages", settings.getJSONArray("pages").toString());
        JSONObject positions = new JSONObject();
        positions.put("slider", data.getJSONArray("slider").toString());
        JSONArray rows = data.getJSONArray("homeRows");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray items = new JSONArray();
            List<JSONObject> list = tagList(rows.getJSONObject(i).getInt("stag"), 0);
            for (int k = 0; k < list.size() && k < data.getInt("homeRowSize"); k++) items.put(listItem(list.get(k)));
            positions.put("PH" + (i + 1), new JSONObject().put("title", rows.getJSONObject(i).getString("title")).put("items", items));
        }
        return new JSONObject().put("settings", settings).put("positions", positions)
                .put("shopSettings", data.getJSONObject("shopSettings")).put("formFields", data.getJSONArray("formFields"));
    }

    private JSONArray categoryList() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : categories) {
            boolean hasSub = false;
            for (JSONObject d : categories) hasSub |= d.getInt("pcid") == c.getInt("id");
            out.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("pcid", c.getInt("pcid"))
                    .put("image", c.getString("image")).put("hassub", hasSub ? 1 : 0).put("order", c.getInt("order")));
        }
        return out;
    }

    private boolean inCategory(int cid, int wanted) {
        for (int guard = 0; cid != 0 && guard < 10; guard++) {
            if (cid == wanted) return true;
            int parent = 0;
            for (JSONObject c : categories) if (c.optInt("id") == cid) parent = c.optInt("pcid");
            cid = parent;
        }
        return false;
    }

    /** Category cid with its child categories, or (cid 0) products whose name holds the search text. */
    private List<JSONObject> catList(int cid, String search, int sort, int sortdir) {
        List<JSONObject> out = new ArrayList<>();
        String s = search.trim().toLowerCase(Locale.ROOT);
        for (JSONObject p : products) {
            if (cid != 0 ? inCategory(p.optInt("cid"), cid) : p.optString("name").toLowerCase(Locale.ROOT).contains(s)) out.add(p);
        }
        Comparator<JSONObject> c;
        switch (sort) {
            case 1: c = Comparator.comparingInt(p -> payPrice(p)); break;
            case 2: c = (x, y) -> persianKey(x.optString("name")).compareTo(persianKey(y.optString("name"))); break;
            case 3: c = Comparator.comparingInt(p -> p.optInt("sold")); break;
            default: c = Comparator.comparingInt(p -> p.optInt("id"));
        }
        return sorted(out, c, sortdir);
    }

    /** Sort key in Persian alphabetical order (Unicode order puts پ چ ژ ک گ ی after the other letters). */
    private static String persianKey(String name) {
        String alphabet = "آاأبپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی";
        StringBuilder b = new StringBuilder();
        for (char c : name.replace('ك', 'ک').replace('ي', 'ی').toCharArray()) {
            int i = alphabet.indexOf(c);
            b.append(i >= 0 ? (char) (0x100 + i) : c);
        }
        return b.toString();
    }

    /** stag 1 featured (newest first), 2 most sold, 3 most popular (rate), 4 newest; sortdir 0 = descending. */
    private List<JSONObject> tagList(int stag, int sortdir) {
        List<JSONObject> out = new ArrayList<>();
        if (stag < 1 || stag > 4) return out;
        for (JSONObject p : products) if (stag != 1 || p.optInt("featured") == 1) out.add(p);
        Comparator<JSONObject> c = stag == 2 ? Comparator.comparingInt(p -> p.optInt("sold"))
                : stag == 3 ? Comparator.comparingInt(p -> rate(p)) : Comparator.comparingInt(p -> p.optInt("id"));
        return sorted(out, c, sortdir);
    }

    private static List<JSONObject> sorted(List<JSONObject> list, Comparator<JSONObject> c, int sortdir) {
        c = c.thenComparingInt(p -> p.optInt("id"));
        Collections.sort(list, sortdir == 1 ? c : c.reversed());
        return list;
    }

    private String productPage(String t, List<JSONObject> list, int offset) throws JSONException {
        int from = Math.max(0, offset) * PAGE;
        if (from >= list.size()) return err(t, "No Items");
        JSONArray items = new JSONArray();
        for (JSONObject p : list.subList(from, Math.min(list.size(), from + PAGE))) items.put(listItem(p));
        return ok(t, new JSONObject().put("products", items));
    }

    private JSONObject product(int pid) {
        for (JSONObject p : products) if (p.optInt("id") == pid) return p;
        return null;
    }

    /** The discounted unit price while a discount runs, else 0. */
    private int offNow(JSONObject p) {
        long end = p.optLong("offEnd");
        return end > 0 && end <= System.currentTimeMillis() ? 0 : p.optInt("off");
    }

    private static int price(JSONObject p) {
        return "freePrice".equals(p.optString("price_type")) ? 0 : p.optInt("price");
    }

    private int payPrice(JSONObject p) {
        return offNow(p) > 0 ? offNow(p) : price(p);
    }

    private static int rate(JSONObject p) {
        JSONArray r = p.optJSONArray("rates");
        return r.optInt(0) == 0 ? 0 : Math.round(r.optInt(1) / (float) r.optInt(0));
    }

    /** In the cart's sense: orderable, priced or free, stock code 4/5 with stock left or infinite. */
    private static boolean available(JSONObject p) {
        int code = p.optInt("mojoodi");
        String type = p.optString("price_type");
        return p.optInt("orderable") == 1 && (type.equals("hasPrice") || type.equals("freePrice"))
                && (code == 4 || code == 5) && (p.optInt("infinite") == 1 || p.optInt("mojoodi_val") > 0);
    }

    private JSONObject listItem(JSONObject p) throws JSONException {
        int off = offNow(p);
        return new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")).put("img", p.getString("image"))
                .put("price", price(p)).put("off", off).put("show_off", off > 0 ? p.optInt("show_off", 1) : 0)
                .put("featured", intText(p, "featured")).put("orderable", intText(p, "orderable")).put("post_free", intText(p, "post_free"))
                .put("mojoodi", intText(p, "mojoodi")).put("mojoodi_val", intText(p, "mojoodi_val")).put("infinite", intText(p, "infinite"))
                .put("shipping_free", p.optInt("shipping_free")).put("price_type", p.getString("price_type"))
                .put("cid", intText(p, "cid"));
    }

    private static String intText(JSONObject o, String key) {
        return String.valueOf(o.optInt(key));
    }

    private String singleItem(String t, JSONObject p) throws JSONException {
        if (p == null) return err(t, "NoItemsWereFound");
        int off = offNow(p), id = p.getInt("id");
        long end = p.optLong("offEnd");
        JSONArray imgs = new JSONArray(), colors = new JSONArray(), custom = new JSONArray();
        JSONArray extra = p.optJSONArray("imgs");
        for (int i = 0; extra != null && i < extra.length(); i++) imgs.put(detail(id * 100 + 90 + i, "", "img", extra.getString(i), ""));
        JSONArray cl = p.optJSONArray("colors");
        for (int i = 0; cl != null && i < cl.length(); i++) {
            JSONArray c = cl.getJSONArray(i);
            colors.put(detail(c.getInt(0), "رنگ", "color", c.getString(1), c.getString(2)));
        }
        JSONObject cu = p.optJSONObject("custom");
        for (int i = 0; cu != null && i < cu.getJSONArray("options").length(); i++) {
            JSONArray o = cu.getJSONArray("options").getJSONArray(i);
            custom.put(detail(o.getInt(0), cu.getString("caption"), "custom", o.getString(1), ""));
        }
        StringBuilder props = new StringBuilder();
        JSONArray pr = p.optJSONArray("properties");
        for (int i = 0; pr != null && i < pr.length(); i++) {
            if (i > 0) props.append('\n');
            props.append(pr.getJSONArray(i).getString(0)).append(": ").append(pr.getJSONArray(i).getString(1));
        }
        JSONArray comments = p.getJSONArray("comments");
        JSONArray rates = p.getJSONArray("rates");
        JSONObject o = new JSONObject()
                .put("product_id", id).put("orderable", p.optInt("orderable")).put("name", p.getString("name"))
                .put("details", p.optString("details")).put("details2", p.optString("details2"))
                .put("price", price(p)).put("price_type", p.getString("price_type")).put("no_tax", p.optInt("no_tax"))
                .put("featured", p.optInt("featured")).put("type", p.getString("type")).put("forCod", p.optInt("forCod"))
                .put("codprice", p.optInt("codprice")).put("download_type", p.optString("download_type"))
                .put("download_value", "") // the file address is given with paid orders only (getOrderDetails link)
                .put("download_des", p.optString("download_des")).put("hasOff", off > 0 ? 1 : 0).put("off", off)
                .put("mojoodi", p.optInt("mojoodi")).put("mojoodi_val", p.optInt("mojoodi_val")).put("infinite", intText(p, "infinite"))
                .put("weight", p.optInt("weight")).put("post_free", p.optInt("post_free")).put("peyk_price", p.optInt("peyk_price"))
                .put("comment_open", p.optInt("comment_open")).put("comment_count", comments.length())
                .put("count_rates", rates.optInt(0)).put("sum_rates", rates.optInt(1)).put("rate", rate(p))
                .put("sell", p.optInt("sold")).put("sold", p.optInt("sold"))
                .put("img2", extraImage(extra, 0)).put("img3", extraImage(extra, 1)).put("img4", extraImage(extra, 2))
                .put("image", p.getString("image")).put("comments", comments.toString())
                // "" rather than "[]" when there is nothing: an empty array breaks the product page
                .put("imgs", imgs.length() > 0 ? imgs.toString() : "")
                .put("detail_color", colors.length() > 0 ? colors.toString() : "")
                .put("detail_custom", custom.length() > 0 ? custom.toString() : "")
                .put("item_properties", props.toString()).put("cid", intText(p, "cid"))
                .put("shipping_free", p.optInt("shipping_free")).put("show_off", off > 0 ? p.optInt("show_off", 1) : 0)
                .put("discounts", off > 0 ? price(p) - off : 0)
                .put("expire_discounts", off > 0 && end > 0 ? (int) ((end - System.currentTimeMillis()) / 1000) : 0);
        return ok(t, o);
    }

    private static String extraImage(JSONArray imgs, int i) {
        return imgs != null && i < imgs.length() ? imgs.optString(i) : "";
    }

    private static JSONObject detail(int id, String cn, String type, String value, String value2) throws JSONException {
        return new JSONObject().put("id", id).put("cn", cn).put("type", type).put("value", value).put("value2", value2);
    }

    private String addRate(String t, JSONObject p, String rate) throws JSONException {
        if (p == null) return err(t, "error_unsetted");
        int r = Math.max(0, Math.min(10, intOf(rate)));
        JSONArray rates = p.getJSONArray("rates");
        rates.put(0, rates.optInt(0) + 1).put(1, rates.optInt(1) + r);
        return ok(t, String.valueOf(rate(p)));
    }

    private String sendComment(String t, Map<String, String> q) throws JSONException {
        JSONObject p = product(num(q, "pid"));
        String name = str(q, "fullname").trim(), message = str(q, "message").trim();
        if (p == null || p.optInt("comment_open") == 0 || name.isEmpty() || message.isEmpty()) return err(t, "error_unsetted");
        p.getJSONArray("comments").put(new JSONObject().put("cm", message).put("created_at", now())
                .put("fullname", name).put("reply", ""));
        return ok(t, "addedsuccessfully");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    // ---------------------------------------------------------------- cart and orders

    /** Totals of a cart (items as processCart sends them); only available products count. */
    private final class Cart {
        long total, offItems, offCart, tax, post, shipOff, fin;
        final JSONObject rows = new JSONObject();
        final List<JSONObject> lines = new ArrayList<>();

        Cart(JSONObject items, boolean cod) throws JSONException {
            long taxable = 0, grams = 0, codFees = 0;
            boolean postal = false;
            for (Iterator<String> it = items.keys(); it.hasNext();) {
                String key = it.next();
                JSONObject item = items.optJSONObject(key);
                if (item == null) continue;
                int pid = intOf(item.optString("product_id", key)), qty = Math.max(1, item.optInt("meghdar", 1));
                JSONObject p = product(pid);
                boolean ok = p != null && available(p);
                int unit = ok ? price(p) : 0, off = ok ? offNow(p) : 0, disc = off > 0 ? unit - off : 0;
                rows.put(String.valueOf(pid), new JSONObject().put("discounts", String.valueOf(disc))
                        .put("infinite", ok ? intText(p, "infinite") : "0").put("mojoodi", p == null ? "6" : intText(p, "mojoodi"))
                        .put("mojoodi_val", ok ? intText(p, "mojoodi_val") : "0").put("codprice", p == null ? "0" : intText(p, "codprice"))
                        .put("price", unit));
                if (!ok) continue;
                lines.add(new JSONObject().put("pid", pid).put("quantity", qty).put("price", unit).put("off", off));
                total += (long) unit * qty;
                offItems += (long) disc * qty;
                if (p.optInt("no_tax") == 0) taxable += (long) (unit - disc) * qty;
                if (p.optString("type").equals("forPost") && p.optInt("post_free") == 0 && p.optInt("shipping_free") == 0) {
                    postal = true;
                    grams += (long) p.optInt("weight") * qty;
                }
                if (cod) codFees += (long) p.optInt("codprice") * qty;
            }
            JSONObject rules = data.getJSONObject("rules"), shop = data.getJSONObject("shopSettings");
            long subtotal = total - offItems;
            JSONObject cd = rules.getJSONObject("cartDiscount"), pr = rules.getJSONObject("post");
            if (subtotal >= cd.getLong("minSubtotal")) offCart = subtotal * cd.getInt("percent") / 100;
            if (!"0".equals(shop.optString("tax"))) tax = taxable * intOf(shop.optString("tax_val")) / 100;
            long postage = postal ? pr.getLong("base") + pr.getLong("perKg") * ((grams + 999) / 1000) : 0;
            if (postal && subtotal >= pr.getLong("freeOver")) shipOff = postage;
            post = postage + codFees;
            fin = subtotal - offCart + tax + post - shipOff;
        }
    }

    private String processCart(String t, Map<String, String> q) throws JSONException {
        Cart c;
        try {
            c = new Cart(new JSONObject(str(q, "items")), str(q, "typePayment").equals("cod"));
        } catch (JSONException e) {
            return err(t, "error_unsetted");
        }
        return ok(t, new JSONObject().put("totalPrice", c.total).put("dicountOnItems", c.offItems).put("dicountOnCart", c.offCart)
                .put("taxValue", c.tax).put("shipping_discounts", c.shipOff).put("postPrice", c.post)
                .put("finalPrice", c.fin).put("rows_cart", c.rows));
    }

    private JSONObject addOrder(long number, int uid, String token, String created, String status, boolean paid,
                                String typePayment, JSONObject customer, Cart c) throws JSONException {
        JSONObject o = new JSONObject().put("number", number).put("uid", uid).put("cart", token).put("created_at", created)
                .put("status", status).put("paid", paid ? 1 : 0).put("typePayment", typePayment).put("customer", customer)
                .put("lines", new JSONArray(c.lines)).put("final", c.fin).put("tax", c.tax).put("post", c.post - c.shipOff);
        orders.add(o);
        nextOrder = Math.max(nextOrder, number + 1);
        return o;
    }

    private String submitOrder(String t, Map<String, String> q) throws JSONException {
        Cart c;
        try {
            c = new Cart(new JSONObject(str(q, "items")), str(q, "typePayment").equals("cod"));
        } catch (JSONException e) {
            return err(t, "error_unsetted");
        }
        if (c.lines.isEmpty()) return err(t, "error_unsetted");
        JSONObject customer = new JSONObject();
        for (String k : new String[] {"fullname", "idcode", "email", "tel", "city", "province", "address", "zipcode"}) {
            customer.put(k, str(q, k).trim());
        }
        JSONObject o = addOrder(nextOrder, num(q, "uid"), str(q, "cart"), now(), UNPAID, false,
                str(q, "typePayment").equals("cod") ? "cod" : "notcod", customer, c);
        return ok(t, "https://" + data.getJSONObject("settings").getString("shopURL") + "/mobile/pay.php?order=" + o.getLong("number"));
    }

    private JSONObject order(String number) {
        for (JSONObject o : orders) if (o.optString("number").equals(number)) return o;
        return null;
    }

    /** The cart of the latest unpaid order with this cart token, or "". */
    private String cartAfterOrder(String token) throws JSONException {
        JSONObject found = null;
        for (JSONObject o : orders) if (!token.isEmpty() && o.optString("cart").equals(token) && o.optInt("paid") == 0) found = o;
        if (found == null) return "";
        JSONObject cart = new JSONObject();
        JSONArray lines = found.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject p = product(lines.getJSONObject(i).getInt("pid"));
            cart.put(intText(p, "id"), new JSONObject().put("product_id", intText(p, "id")).put("cid", intText(p, "cid")).put("forCod", intText(p, "forCod"))
                    .put("codprice", intText(p, "codprice")).put("weight", intText(p, "weight")).put("PriceNotax", String.valueOf(price(p)))
                    .put("mojoodi", intText(p, "mojoodi")).put("mojoodi_val", intText(p, "mojoodi_val")).put("infinite", intText(p, "infinite"))
                    .put("site_id", String.valueOf(data.getInt("siteId"))).put("price_type", p.getString("price_type"))
                    .put("name", p.getString("name")).put("product_type", p.getString("type")).put("image", p.getString("image")));
        }
        return ascii(cart.toString());
    }

    /** getUserOrders (uid) or getSingleOrderByTrack (tracking number), newest first. */
    private String orderList(String t, int uid, String number) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (number != null ? o.optString("number").equals(number) : o.optInt("uid") == uid) {
                out.put(new JSONObject().put("order_number", o.getLong("number")).put("created_at", o.getString("created_at"))
                        .put("final_price", o.optString("final")).put("status", o.getString("status")));
            }
        }
        return ok(t, out.length() == 0 ? "NoItemsWereFound" : out);
    }

    private String orderDetails(String t, JSONObject o, int uid) throws JSONException {
        if (o == null || (uid > 0 && o.optInt("uid") != uid)) return err(t, "NoItemsWereFound");
        JSONObject settings = data.getJSONObject("settings"), customer = o.getJSONObject("customer");
        boolean cod = o.getString("typePayment").equals("cod");
        JSONArray out = new JSONArray(), lines = o.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i), p = product(l.getInt("pid"));
            boolean download = p.getString("type").equals("forDownload");
            out.put(new JSONObject().put("name", p.getString("name")).put("type", p.getString("type"))
                    .put("shipping_price", o.optString("post"))
                    .put("shipping_type", download ? "دانلود" : cod ? "پرداخت در محل" : data.getJSONObject("shopSettings").optString("expDesc"))
                    .put("shipping_desc", "").put("status", o.getString("status"))
                    .put("link", download && o.optInt("paid") == 1 ? p.optString("download_value") : "")
                    .put("download_des", p.optString("download_des")).put("quantity", l.optString("quantity"))
                    .put("price", l.optString("price")).put("off", l.optString("off"))
                    .put("detail_color", l.optString("detail_color")).put("detail_custom", l.optString("detail_custom"))
                    .put("created_at", o.getString("created_at")).put("is_cod", cod ? "1" : "0").put("cod_bill_no", "")
                    .put("cart_price", o.optString("final")).put("cart_price_no_tax", String.valueOf(o.getLong("final") - o.getLong("tax")))
                    .put("user_name", customer.optString("fullname")).put("address", customer.optString("address"))
                    .put("seller_detail", settings.getString("shopName") + " - " + settings.getString("phone"))
                    .put("bank_name", cod ? "" : "زرین‌پال").put("image", p.getString("image")));
        }
        return ok(t, out);
    }

    /** The billing stand-in: an order's payment page, always unpaid. */
    private String payPage(String number) throws JSONException {
        JSONObject o = order(number);
        if (o == null) return null;
        String shop = data.getJSONObject("settings").getString("shopName");
        return "<!DOCTYPE html>\n<html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + shop + "</title></head>\n"
                + "<body><h1>سفارش " + o.getLong("number") + "</h1>\n<p>مبلغ قابل پرداخت: " + o.getLong("final") + " تومان</p>\n"
                + "<p id=\"status\" data-status=\"unpaid\">وضعیت پرداخت: پرداخت نشده (unpaid)</p>\n"
                + "<p>درگاه پرداخت نمونه؛ هیچ پرداختی انجام نمی‌شود.</p></body></html>\n";
    }

    // ---------------------------------------------------------------- users

    private JSONObject user(String name) {
        String n = name.trim().toLowerCase(Locale.ROOT);
        if (n.isEmpty()) return null;
        for (JSONObject u : users) {
            for (String k : new String[] {"username", "email", "mobile"}) {
                if (u.optString(k).toLowerCase(Locale.ROOT).equals(n)) return u;
            }
        }
        return null;
    }

    private JSONObject userById(int id) {
        for (JSONObject u : users) if (u.optInt("id") == id) return u;
        return null;
    }

    private static JSONObject userJson(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject().put("id", intText(u, "id"));
        for (String k : new String[] {"fullname", "idcode", "email", "email_verified", "mobile", "mobile_verified",
                "city_id", "province_id", "address", "code_posti"}) {
            o.put(k, u.optString(k));
        }
        return o;
    }

    private String token() {
        String symbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 24; i++) b.append(symbols.charAt(random.nextInt(symbols.length())));
        return b.toString();
    }

    /** A 5-digit code "sent" to keys[0] (logged), readable through lastCode for every key. */
    private String issueCode(String... keys) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        for (String k : keys) if (k != null && !k.trim().isEmpty()) codes.put(k.trim().toLowerCase(Locale.ROOT), code);
        System.out.println("[shop stand-in] verification code for " + keys[0] + ": " + code);
        return code;
    }

    private JSONObject pendingFor(String token, String kind, String code) {
        JSONObject p = pending.get(token);
        if (p == null || !p.optString("kind").equals(kind) || (code != null && !p.optString("code").equals(code))) return null;
        return p;
    }

    private String login(String t, String username, String pass) throws JSONException {
        JSONObject u = user(username);
        if (u == null) return err(t, "error_member");
        if (!u.optString("pass").equals(pass)) return err(t, "error_pass");
        return ok(t, userJson(u));
    }

    private String register(String t, String username, String pass) throws JSONException {
        if (username.isEmpty() || pass.length() < 6) return err(t, "error_unsetted");
        if (user(username) != null) return err(t, "AccountAlreadyExists");
        String token = token();
        pending.put(token, new JSONObject().put("kind", "register").put("code", issueCode(username))
                .put("username", username).put("pass", pass));
        return ok("signupMustVerify", token);
    }

    private String registerVerify(String t, String code, String token) throws JSONException {
        JSONObject p = pendingFor(token, "register", code);
        if (p == null) return err(t, "error_verify");
        pending.remove(token);
        String name = p.getString("username");
        if (user(name) != null) return err(t, "AccountAlreadyExists");
        boolean email = name.contains("@");
        int id = 0;
        for (JSONObject u : users) id = Math.max(id, u.optInt("id"));
        users.add(new JSONObject().put("id", id + 1).put("username", name).put("pass", p.getString("pass")).put("fullname", "")
                .put("idcode", "").put("email", email ? name : "").put("email_verified", email ? "1" : "0")
                .put("mobile", email ? "" : name).put("mobile_verified", email ? "0" : "1").put("city_id", "0")
                .put("province_id", "0").put("address", "").put("code_posti", ""));
        return ok("signup", "sregister_done");
    }

    private String resetSendCode(String t, String username) throws JSONException {
        JSONObject u = user(username);
        if (u == null) return err(t, "error_member");
        String token = token();
        pending.put(token, new JSONObject().put("kind", "reset").put("uid", u.getInt("id"))
                .put("code", issueCode(username, u.optString("username"))));
        return ok(t, token);
    }

    private String resetVerify(String t, String code, String token) throws JSONException {
        JSONObject p = pendingFor(token, "reset", code);
        if (p == null) return err(t, "error_verify");
        pending.remove(token);
        String next = token();
        pending.put(next, new JSONObject().put("kind", "newpass").put("uid", p.getInt("uid")));
        return ok(t, next);
    }

    private String resetPass(String t, String pass, String dup, String token) throws JSONException {
        JSONObject p = pendingFor(token, "newpass", null);
        if (p == null) return err(t, "error_verify");
        if (!pass.equals(dup)) return err(t, "error_repeat");
        if (pass.isEmpty()) return err(t, "error_unsetted");
        pending.remove(token);
        userById(p.getInt("uid")).put("pass", pass);
        return ok(t, "srecover_done");
    }

    /** True when someone other than u has this e-mail / mobile / username. */
    private boolean taken(JSONObject u, String value) {
        JSONObject other = user(value);
        return other != null && other.optInt("id") != u.optInt("id");
    }

    private String editUser(String t, Map<String, String> q) throws JSONException {
        JSONObject u = userById(num(q, "uid"));
        if (u == null) return err(t, "error_member");
        String type = str(q, "record_type"), field = null, value = null;
        String email = str(q, "email").trim(), mobile = str(q, "mobile").trim();
        if (type.equals("email") && !email.isEmpty() && !email.equalsIgnoreCase(u.optString("email"))) {
            if (taken(u, email)) return err(t, "error_dupemail");
            field = "email";
            value = email;
        } else if (type.equals("mobile") && !mobile.isEmpty() && !mobile.equals(u.optString("mobile"))) {
            if (taken(u, mobile)) return err(t, "error_dupmobile");
            field = "mobile";
            value = mobile;
        }
        JSONObject details = new JSONObject().put("fullname", str(q, "fullname").trim()).put("idcode", str(q, "idcode").trim())
                .put("address", str(q, "address").trim()).put("code_posti", str(q, "code_posti").trim())
                .put("province_id", String.valueOf(num(q, "province"))).put("city_id", String.valueOf(num(q, "city")));
        if (field == null) {
            apply(u, details);
            return ok("editUserDetails", userJson(u));
        }
        String token = token();
        pending.put(token, new JSONObject().put("kind", "edit").put("uid", u.getInt("id")).put("field", field)
                .put("value", value).put("details", details).put("code", issueCode(value, u.optString("username"))));
        return ok("editUserDetailsSendCode", token);
    }

    private String editUserVerify(String t, String code, String token) throws JSONException {
        JSONObject p = pendingFor(token, "edit", code);
        if (p == null) return err(t, "error_verify");
        pending.remove(token);
        JSONObject u = userById(p.getInt("uid"));
        String field = p.getString("field"), value = p.getString("value");
        if (taken(u, value)) return err(t, field.equals("email") ? "error_dupemail" : "error_dupmobile");
        if (u.optString("username").equalsIgnoreCase(u.optString(field))) u.put("username", value);
        u.put(field, value).put(field + "_verified", "1");
        apply(u, p.getJSONObject("details"));
        return ok("editUserDetails", userJson(u));
    }

    private static void apply(JSONObject u, JSONObject details) throws JSONException {
        for (Iterator<String> it = details.keys(); it.hasNext();) {
            String k = it.next();
            u.put(k, details.getString(k));
        }
    }

    // ---------------------------------------------------------------- seed

    private ShopServer(String text) throws JSONException {
        data = new JSONObject(text);
        JSONArray list = data.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) categories.add(list.getJSONObject(i));
        list = data.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            // defaults keep the data file short
            if (!p.has("price_type")) p.put("price_type", "hasPrice");
            if (!p.has("type")) p.put("type", "forPost");
            if (!p.has("image")) p.put("image", "p" + p.getInt("id") + ".jpg");
            if (!p.has("orderable")) p.put("orderable", 1);
            if (!p.has("comment_open")) p.put("comment_open", 1);
            if (!p.has("comments")) p.put("comments", new JSONArray());
            if (!p.has("rates")) p.put("rates", new JSONArray().put(0).put(0));
            if (p.optInt("off_ends_in") > 0) p.put("offEnd", started + p.getInt("off_ends_in") * 1000L);
            products.add(p);
        }
        list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) users.add(list.getJSONObject(i));
        list = data.getJSONArray("orders");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i), items = new JSONObject();
            JSONArray lines = o.getJSONArray("lines");
            for (int k = 0; k < lines.length(); k++) {
                JSONObject l = lines.getJSONObject(k);
                items.put(l.getString("pid"), new JSONObject().put("product_id", l.getString("pid")).put("meghdar", l.getInt("quantity")));
            }
            JSONObject order = addOrder(o.getLong("number"), o.getInt("uid"), "", o.getString("created_at"), o.getString("status"),
                    o.optInt("paid") == 1, o.getString("typePayment"), o.getJSONObject("customer"),
                    new Cart(items, o.getString("typePayment").equals("cod")));
            JSONArray made = order.getJSONArray("lines");
            for (int k = 0; k < made.length(); k++) {
                for (int m = 0; m < lines.length(); m++) {
                    JSONObject l = lines.getJSONObject(m);
                    if (l.getInt("pid") != made.getJSONObject(k).getInt("pid")) continue;
                    made.getJSONObject(k).put("detail_color", l.optString("detail_color")).put("detail_custom", l.optString("detail_custom"));
                }
            }
        }
    }
}
