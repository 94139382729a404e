/*
 * Stand-in for the app's backend server (the real one can't be had). JDK only: an HttpsServer on
 * 127.0.0.1:443 with the self-signed certificate that stubs/backend/make-cert.sh makes. It routes by
 * path, whatever the host name (stubs/backend/hosts maps the app's host names here). State is kept in
 * memory and seeded from stubs/backend/seed.txt.
 * Start: BackendServer.start() once per JVM (tests), or `java stubs/backend/stub/BackendServer.java`
 * from the project root (as root, after make-cert.sh).
 * System properties: stub.host (127.0.0.1), stub.port (443), stub.keystore (target/stub/server.p12), stub.storepass
 * (changeit), stub.seed (stubs/backend/seed.txt); stub.data.FIELD (tests, cleared by reset()): sent as that field of the
 * campaign details and draw replies in place of the computed value.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {

    // Copied from com.calterio.Helper.MCrypt: AES-128/CBC/PKCS5Padding, the payload travels as hex.
    private static final byte[] KEY = "c4lt3r10-k3y-128".getBytes(UTF_8), IV = "c4lt3r10-iv-0016".getBytes(UTF_8);
    /** Merchant API prefix (any host, with or without the site's /samplemotors); the merchant id must be the seed's company_id. */
    private static final String API = "(?:/samplemotors)?/customer/native_api/v2/merchant/[^/]+/";
    /** Site API prefix (any host, e.g. https://m.samplemotors.example/samplemotors/...): payload and device_id, no merchant id. */
    private static final String SITE = "/samplemotors/";
    private static final Pattern MERCHANT = Pattern.compile("(?:/samplemotors)?/customer/native_api/v2/merchant/([^/]+)/");
    /** Image and file URLs handed out point at this server (both host names are mapped to it). */
    static final String IMG = "https://www.api-host.example/images/", FILES = "https://www.merchant-portal.example/";
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.ENGLISH),
            STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The server may be started from copies of this class in several class loaders (Robolectric sandboxes):
     *  the running copy leaves its reset and mail look-up here so that every copy reaches the same state. */
    private static final String RESET_KEY = "stub.backend.reset", MAIL_KEY = "stub.backend.mail",
            CODE_KEY = "stub.backend.code";

    private static final Object LOCK = new Object();
    private static final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final Map<String, String> mails = new HashMap<>();
    private static final List<Route> routes = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;

    private interface Handler { String handle(Req r) throws Exception; }
    private record Route(Pattern path, boolean payload, Handler handler) {}
    private record Reply(int code, String type, byte[] body) {}

    /** Ends a request at once with this JSON reply. */
    private static final class Refuse extends RuntimeException {
        final int code; final String body;
        Refuse(int code, String body) { super(null, null, false, false); this.code = code; this.body = body; }
    }

    /** One request: path groups, form fields (body and query string) and uploaded files. */
    private static final class Req {
        Matcher m;
        final Map<String, String> f = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String p(String key) { return f.getOrDefault(key, ""); }
        String g(int i) { return m.group(i); }
        /** Last path group: the page number of a paged route. */
        String page() { return m.group(m.groupCount()); }
        List<String> list(String key) {
            List<String> l = new ArrayList<>();
            for (int i = 0; f.containsKey(key + "[" + i + "]"); i++) l.add(f.get(key + "[" + i + "]"));
            return l;
        }
    }

    static {
        // accounts and dashboard (CRMDashboard, CRMAccChangePass)
        api("crm/dashboard", BackendServer::dashboard);
        api("crm/login", BackendServer::login);
        api("crm/register", BackendServer::register);
        api("crm/resetPassword", BackendServer::resetPassword);
        api("crm/logout", BackendServer::logout);
        api("crm/changePassword", BackendServer::changePassword);
        api("crm/enquiry", BackendServer::enquiry);
        // catalogue
        api("crm/mainCategory/(\\d+)", BackendServer::albums);
        api("crm/(\\d+)/subCategory/(\\d+)", BackendServer::albums);
        api("crm/getAllProducts/(\\d+)", BackendServer::products);
        api("crm/(\\d+)/product/(\\d+)", BackendServer::products);
        api("crm/search/(\\d+)", BackendServer::search);
        api("crm/getLatestProduct", BackendServer::latestProducts);
        api("crm/getSubImages", BackendServer::subImages);
        // cart and orders
        api("crm/cart", BackendServer::cart);
        api("crm/addToCart", BackendServer::addToCart);
        api("crm/removeFromCart", BackendServer::removeFromCart);
        api("crm/removeAllFromCart", BackendServer::removeAllFromCart);
        api("crm/updateCartQuantity", BackendServer::updateCartQuantity);
        api("crm/makeOrder", BackendServer::makeOrder);
        api("crm/order/(\\d+)", BackendServer::orders);
        api("crm/order/([^/]+)/orderDetails", BackendServer::orderDetails);
        api("crm/slip", BackendServer::slip);
        // downloads, messages, news
        api("crm/download/(\\d+)", BackendServer::downloads);
        api("crm/product/(\\d+)/download/(\\d+)", BackendServer::downloads);
        api("crm/message/(\\d+)", BackendServer::messages);
        api("newses/(\\d+)", BackendServer::news);
        api("crm/newses/(\\d+)", BackendServer::news);
        // content pages (NativeNewsList, VideoList, JobVacancyList, NativeGalleryList, DownloadGroupNList, ServiceGroupNList)
        api("news/(\\d+)", BackendServer::news);
        api("videos/(\\d+)", BackendServer::videos);
        api("careers", BackendServer::careers);
        api("photoalbums", BackendServer::photoAlbums);
        api("photoalbums/(\\d+)", BackendServer::photoAlbums);
        api("download/groups", BackendServer::downloadGroups);
        api("download/groups/(\\d+)", BackendServer::downloadGroups);
        api("service/groups", BackendServer::serviceGroups);
        api("service/groups/(\\d+)", BackendServer::serviceGroups);
        // shake campaign (FragCampaign, FragWinner, GameSessionList)
        api("shake_campaign/(\\d+)/details", BackendServer::campaignDetails);
        api("shake_campaign/(\\d+)/shake", BackendServer::shake);
        api("shake_campaign/(\\d+)/winners/(\\d+)", BackendServer::winners);
        api("shake_campaign/(\\d+)/prizes/(\\d+)", BackendServer::prizes);
        api("shake_campaign/(\\d+)/periods/(\\d+)", BackendServer::periods);
        // site API: campaign list, draw records, redeem, phone verification (per device_id)
        site("shake_campaign/list", BackendServer::campaignList);
        site("shake_campaign/(\\d+)/records", BackendServer::records);
        site("shake_campaign/redeem", BackendServer::redeem);
        site("shake_account/request_code", BackendServer::requestCode);
        site("shake_account/verify", BackendServer::verify);
        // site API: places, notifications, public product search
        site("app_settings", BackendServer::appSettings);
        site("branches", BackendServer::branches);
        site("contact", BackendServer::contact);
        site("enquiry", BackendServer::siteEnquiry);
        site("notifications", BackendServer::notifications);
        site("search", BackendServer::publicSearch);
        // timeline feed (TimelineFrag): query string only, no payload, GET or POST
        routes.add(new Route(Pattern.compile("/timeline2\\.php"), false, BackendServer::timeline));
    }

    private static void api(String path, Handler h) { routes.add(new Route(Pattern.compile(API + path), true, h)); }

    private static void site(String path, Handler h) { routes.add(new Route(Pattern.compile(SITE + path), true, h)); }

    private BackendServer() {}

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in backend listening on https://127.0.0.1:" + Integer.getInteger("stub.port", 443));
    }

    /** Starts the server once per JVM (later calls do nothing) with the seed loaded. */
    public static synchronized void start() {
        if (server != null || System.getProperties().get(RESET_KEY) != null) return;
        try {
            reload();
            char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stub.keystore", "target/stub/server.p12")))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")),
                    Integer.getInteger("stub.port", 443)), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", BackendServer::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            System.getProperties().put(RESET_KEY, (Runnable) BackendServer::reload);
            System.getProperties().put(MAIL_KEY, (Function<String, String>) BackendServer::mailOf);
            System.getProperties().put(CODE_KEY, (Function<String, String>) BackendServer::codeOf);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
    }

    /** Drops all state (accounts, tokens, carts, orders, uploads, mails) and reloads the seed file. */
    public static void reset() {
        Object running = System.getProperties().get(RESET_KEY);
        if (running instanceof Runnable r) r.run(); else reload();
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("stub.data."));
    }

    /** The last mail the server "sent" to this address (sign-up and forgot-password passwords), or null. */
    @SuppressWarnings("unchecked")
    public static String lastMail(String email) {
        Object running = System.getProperties().get(MAIL_KEY);
        return running instanceof Function<?, ?> f ? ((Function<String, String>) f).apply(email) : mailOf(email);
    }

    /** The last phone verification code the server "sent" for this device_id (shake_account/request_code), or null. */
    @SuppressWarnings("unchecked")
    public static String lastCode(String deviceId) {
        Object running = System.getProperties().get(CODE_KEY);
        return running instanceof Function<?, ?> f ? ((Function<String, String>) f).apply(deviceId) : codeOf(deviceId);
    }

    private static String codeOf(String device) {
        synchronized (LOCK) {
            Map<String, String> a = find("shake_account", "device", device);
            return a == null || a.get("code").isEmpty() ? null : a.get("code");
        }
    }

    private static String mailOf(String email) { synchronized (LOCK) { return mails.get(email.toLowerCase(Locale.ROOT)); } }

    private static void reload() {
        synchronized (LOCK) {
            db.clear(); uploads.clear(); mails.clear();
            try {
                for (String line : Files.readAllLines(Path.of(System.getProperty("stub.seed", "stubs/backend/seed.txt")), UTF_8)) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] parts = line.split("\\|");
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 1; i < parts.length; i++) {
                        int eq = parts[i].indexOf('=');
                        row.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                    }
                    rows(parts[0]).add(row);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static void exchange(HttpExchange ex) throws IOException {
        Reply out;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            synchronized (LOCK) {
                out = serve(ex.getRequestURI(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (Refuse e) {
            out = reply(e.code, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            out = reply(500, fail("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", out.type());
        ex.sendResponseHeaders(out.code(), out.body().length == 0 ? -1 : out.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body());
        }
    }

    private static Reply serve(URI uri, String contentType, byte[] body) throws Exception {
        String path = uri.getPath();
        Req r = new Req();
        form(r, uri.getRawQuery());
        if (contentType != null && contentType.startsWith("multipart/form-data"))
            multipart(r, body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        else
            form(r, new String(body, UTF_8));
        for (Route route : routes) {
            r.m = route.path().matcher(path);
            if (!r.m.matches()) continue;
            Matcher merchant = MERCHANT.matcher(path);
            if (merchant.lookingAt() && !merchant.group(1).equals(merchant().get("company_id")))
                return reply(404, fail("Unknown merchant"));
            if (route.payload() && !decrypts(r.p("payload")))
                return reply(403, fail("Invalid payload"));
            return reply(200, route.handler().handle(r));
        }
        if (uploads.containsKey(path)) {
            byte[] b = uploads.get(path);
            return new Reply(200, b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
        }
        if (path.matches("(?i).*\\.(png|jpe?g|gif|webp)|.*/images/.*")) return new Reply(200, "image/png", png(path));
        return reply(404, fail("No such endpoint: " + path));
    }

    private static Reply reply(int code, String json) { return new Reply(code, "application/json; charset=utf-8", json.getBytes(UTF_8)); }

    /** True when the hex payload decrypts with the app's key (the plain text is not compared). */
    private static boolean decrypts(String hex) {
        try {
            byte[] b = HexFormat.of().parseHex(hex);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            c.doFinal(b);
            return b.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            r.f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data (OkHttp's MultipartBody): text parts go to the fields, file parts to files. */
    private static void multipart(Req r, byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        for (int at = indexOf(b, delim, 0); at >= 0; ) {
            int start = at + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int next = indexOf(b, delim, start), head = indexOf(b, blank, start);
            if (next < 0 || head < 0) break;
            String headers = new String(b, start, head - start, UTF_8);
            byte[] content = Arrays.copyOfRange(b, head + 4, next - 2);
            Matcher name = PART_NAME.matcher(headers), file = FILE_NAME.matcher(headers);
            if (name.find()) {
                if (file.find()) { r.files.put(name.group(1), content); r.f.put(name.group(1), file.group(1)); }
                else r.f.put(name.group(1), new String(content, UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A placeholder image: one solid colour picked from the path, so different images look different. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ JSON and data helpers

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o instanceof Map<?, ?> m)
            return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(BackendServer::json).collect(Collectors.joining(",", "[", "]"));
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : String.valueOf(o).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static String ok(Object data) { return json(obj("status", "1", "data", data)); }

    private static String fail(String message) { return json(obj("status", "0", "data", obj("token_expired", "0", "message", message))); }

    /** A refusal the screens show as data.message (status "0", HTTP 200). */
    private static Refuse no(String message) { return new Refuse(200, fail(message)); }

    private static List<Map<String, String>> rows(String kind) { return db.computeIfAbsent(kind, k -> new ArrayList<>()); }

    private static List<Map<String, String>> where(String kind, String key, String value) {
        return rows(kind).stream().filter(row -> value.equals(row.get(key))).collect(Collectors.toList());
    }

    private static Map<String, String> find(String kind, String key, String value) {
        List<Map<String, String>> l = where(kind, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds a row with the next free id. */
    private static Map<String, String> add(String kind, Object... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(rows(kind).stream().mapToInt(x -> num(x.get("id"))).max().orElse(0) + 1));
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], String.valueOf(kv[i + 1]));
        rows(kind).add(row);
        return row;
    }

    private static Map<String, String> merchant() { return rows("merchant").get(0); }

    private static int num(String s) { return Integer.parseInt(s.trim()); }

    private static int id(Map<String, String> row) { return num(row.get("id")); }

    private static String money(double d) { return String.format(Locale.US, "%,.2f", d); }

    private static String now() { return LocalDateTime.now().format(STAMP); }

    private static List<String> split(String list) { return Arrays.asList(list.split(";")); }

    private static List<Object> col(List<Map<String, String>> rows, Function<Map<String, String>, Object> f) { return rows.stream().map(f).toList(); }

    /** Page n (from 1) of a list, merchant page_size rows a page; past the end, an empty list. */
    private static <T> List<T> page(List<T> all, String n) {
        int size = num(merchant().get("page_size")), from = (num(n) - 1) * size;
        return from < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static List<Map<String, String>> newestFirst(List<Map<String, String>> l) {
        l.sort(Comparator.comparingInt(BackendServer::id).reversed());
        return l;
    }

    /** The account the token belongs to; a token this server did not issue gets token_expired "1". */
    private static Map<String, String> account(Req r) {
        Map<String, String> t = find("token", "value", r.p("token"));
        Map<String, String> a = t == null ? null : find("account", "id", t.get("account"));
        if (a == null)
            throw new Refuse(200, json(obj("status", "0", "data", obj("token_expired", "1", "message", "Your session has expired. Please log in again."))));
        return a;
    }

    private static String issueToken(Map<String, String> account) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return add("token", "account", account.get("id"), "value", HexFormat.of().formatHex(b)).get("value");
    }

    private static String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static Map<String, Object> profile(Map<String, String> a) {
        return obj("username", a.get("username"), "address", a.get("address"), "email", a.get("email"),
                "person_in_charge", a.get("person_in_charge"), "contact", a.get("contact"), "company_name", a.get("company_name"));
    }

    private static boolean isEmail(String s) { return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    // ------------------------------------------------------------------ accounts

    private static String dashboard(Req r) {
        Map<String, String> a = account(r), m = merchant();
        int items = where("cart", "account", a.get("id")).stream().mapToInt(c -> num(c.get("qty"))).sum();
        Map<String, Object> d = profile(a);
        d.putAll(obj("total_item", items > 999 ? "999+" : String.valueOf(items), "payment_method", split(m.get("payment_method")),
                "product_name", m.get("product_name"), "download_name", m.get("download_name"), "news_name", m.get("news_name"),
                "payment_desc", split(m.get("payment_desc")), "user_id", a.get("id")));
        return ok(d);
    }

    private static String login(Req r) {
        String user = r.p("username").trim();
        for (Map<String, String> a : rows("account"))
            if ((user.equalsIgnoreCase(a.get("username")) || user.equalsIgnoreCase(a.get("email"))) && r.p("password").equals(a.get("password"))) {
                Map<String, Object> d = profile(a);
                d.put("token", issueToken(a));
                return ok(d);
            }
        throw no("Invalid username or password");
    }

    /** Sign up: the login name is the e-mail address; the password is "mailed" (see lastMail). */
    private static String register(Req r) {
        String email = r.p("email").trim().toLowerCase(Locale.ROOT);
        if (r.p("company_name").isBlank() || !isEmail(email)) throw no("Please fill in the company name and a valid e-mail address");
        for (Map<String, String> a : rows("account"))
            if (email.equalsIgnoreCase(a.get("email")) || email.equalsIgnoreCase(a.get("username"))) throw no("This e-mail address is already registered");
        String password = newPassword();
        add("account", "username", email, "password", password, "email", email, "company_name", r.p("company_name").trim(),
                "person_in_charge", r.p("person_in_charge").trim(), "contact", r.p("contact").trim(), "address", r.p("address").trim());
        mails.put(email, "Welcome! Your username is " + email + " and your password is " + password);
        return ok(obj("message", "Thank you for signing up.<br>Your login details have been sent to <b>" + email + "</b>."));
    }

    private static String resetPassword(Req r) {
        Map<String, String> a = find("account", "email", r.p("email_address").trim().toLowerCase(Locale.ROOT));
        if (a == null) throw no("No account uses this e-mail address");
        a.put("password", newPassword());
        rows("token").removeIf(t -> t.get("account").equals(a.get("id")));
        mails.put(a.get("email"), "Your new password is " + a.get("password"));
        return ok(obj("message", "A new password has been sent to " + a.get("email")));
    }

    private static String logout(Req r) {
        account(r);
        rows("token").removeIf(t -> t.get("value").equals(r.p("token")));
        return ok(obj("message", "You have logged out"));
    }

    /** Changing the password ends every session of the account (the dashboard then asks to log in again). */
    private static String changePassword(Req r) {
        Map<String, String> a = account(r);
        if (!r.p("old_password").equals(a.get("password"))) throw no("The old password is not correct");
        if (r.p("new_password").trim().length() < 6) throw no("The new password needs at least 6 characters");
        a.put("password", r.p("new_password"));
        rows("token").removeIf(t -> t.get("account").equals(a.get("id")));
        return ok(obj("message", "Your password has been changed"));
    }

    private static String enquiry(Req r) {
        Map<String, String> a = account(r);
        if (r.p("message").isBlank() || !isEmail(r.p("email").trim())) throw no("Please fill in your e-mail address and message");
        add("enquiry", "account", a.get("id"), "name", r.p("name"), "company_name", r.p("company_name"), "email", r.p("email"),
                "contact_no", r.p("contact_no"), "subject", r.p("subject"), "message", r.p("message"), "date", now());
        return ok(obj("message", "Your enquiry has been sent"));
    }

    // ------------------------------------------------------------------ catalogue

    private static boolean inAlbum(Map<String, String> product, String albumId) {
        Map<String, String> al = find("album", "id", product.get("album"));
        return al != null && (al.get("id").equals(albumId) || al.get("parent").equals(albumId));
    }

    private static Map<String, Object> product(Map<String, String> p) {
        Map<String, String> al = find("album", "id", p.get("album")), top = find("album", "id", al.get("parent"));
        return obj("currency", merchant().get("currency"), "id", p.get("id"), "title", p.get("title"), "price", money(Double.parseDouble(p.get("price"))),
                "details", p.get("details"), "image", IMG + "product/" + p.get("id") + ".jpg", "thumbnail", IMG + "product/thumb/" + p.get("id") + ".jpg",
                "category", top == null ? al.get("title") : top.get("title"), "subcategory", top == null ? "" : al.get("title"));
    }

    private static Map<String, String> productOf(String id) {
        Map<String, String> p = find("product", "id", id.trim());
        if (p == null) throw no("This product is no longer available");
        return p;
    }

    /** sort: "" latest, "1" name A-Z, "2" name Z-A, "3" price low-high, "4" price high-low. */
    private static Comparator<Map<String, String>> order(String sort) {
        Comparator<Map<String, String>> title = Comparator.comparing(p -> p.get("title").toLowerCase(Locale.ROOT)),
                price = Comparator.comparingDouble(p -> Double.parseDouble(p.get("price")));
        return switch (sort) {
            case "1" -> title;
            case "2" -> title.reversed();
            case "3" -> price;
            case "4" -> price.reversed();
            default -> Comparator.<Map<String, String>, String>comparing(p -> p.get("date")).thenComparingInt(BackendServer::id).reversed();
        };
    }

    /** crm/mainCategory/{page} and crm/{album}/subCategory/{page}. */
    private static String albums(Req r) {
        account(r);
        String parent = r.m.groupCount() == 2 ? r.g(1) : "0";
        List<Object> out = new ArrayList<>();
        for (Map<String, String> al : page(where("album", "parent", parent), r.page())) {
            Map<String, Object> o = obj("id", al.get("id"), "title", al.get("title"), "image", IMG + "album/" + al.get("id") + ".png",
                    "total_item", String.valueOf(rows("product").stream().filter(p -> inAlbum(p, al.get("id"))).count()));
            if (parent.equals("0")) o.put("has_sub", where("album", "parent", al.get("id")).isEmpty() ? "0" : "1");
            out.add(o);
        }
        return ok(out);
    }

    /** crm/getAllProducts/{page} and crm/{album}/product/{page} (an album lists its sub-albums' products too); optional sort. */
    private static String products(Req r) {
        account(r);
        List<Map<String, String>> l = new ArrayList<>(rows("product"));
        if (r.m.groupCount() == 2) l.removeIf(p -> !inAlbum(p, r.g(1)));
        l.sort(order(r.p("sort")));
        return ok(page(l, r.page()).stream().map(BackendServer::product).collect(Collectors.toList()));
    }

    /** keyword is looked for in title and description, case-insensitive; latest first. */
    private static String search(Req r) {
        account(r);
        String k = r.p("keyword").trim().toLowerCase(Locale.ROOT);
        List<Map<String, String>> l = new ArrayList<>(rows("product"));
        l.removeIf(p -> !(p.get("title") + " " + p.get("details").replaceAll("<[^>]*>", "")).toLowerCase(Locale.ROOT).contains(k));
        l.sort(order(""));
        return ok(page(l, r.page()).stream().map(BackendServer::product).collect(Collectors.toList()));
    }

    /** CRMDashboard reads data as an array before status, so a refused token gets an empty array here. */
    private static String latestProducts(Req r) {
        if (find("token", "value", r.p("token")) == null) return json(obj("status", "0", "data", List.of()));
        List<Map<String, String>> l = new ArrayList<>(rows("product"));
        l.sort(order(""));
        return ok(l.subList(0, Math.min(l.size(), num(merchant().get("page_size")))).stream().map(BackendServer::product).collect(Collectors.toList()));
    }

    private static String subImages(Req r) {
        account(r);
        Map<String, String> p = productOf(r.p("product_id"));
        List<Object> out = new ArrayList<>();
        for (int i = 1; i <= num(p.get("images")); i++)
            out.add(obj("image", IMG + "productsub/" + p.get("id") + "-" + i + ".jpg", "title", p.get("title") + " (" + i + ")"));
        return ok(out);
    }

    // ------------------------------------------------------------------ cart and orders

    private static int quantity(String s) {
        try {
            int q = num(s);
            if (q >= 1 && q <= 9999) return q;
        } catch (NumberFormatException ignored) {
        }
        throw no("Please enter a quantity from 1 to 9999");
    }

    private static Map<String, String> cartRow(Map<String, String> a, String productId) {
        return where("cart", "account", a.get("id")).stream().filter(c -> c.get("product").equals(productId.trim())).findFirst().orElse(null);
    }

    private static String cart(Req r) {
        Map<String, String> a = account(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : where("cart", "account", a.get("id"))) {
            Map<String, Object> p = product(find("product", "id", c.get("product")));
            out.add(obj("currency", p.get("currency"), "quantity", c.get("qty"), "id", p.get("id"), "title", p.get("title"),
                    "image", p.get("image"), "thumbnail", p.get("thumbnail"), "price", p.get("price")));
        }
        return ok(out);
    }

    private static String addToCart(Req r) {
        Map<String, String> a = account(r), p = productOf(r.p("product_id"));
        int q = quantity(r.p("product_quantity"));
        Map<String, String> c = cartRow(a, p.get("id"));
        if (c == null) add("cart", "account", a.get("id"), "product", p.get("id"), "qty", q);
        else c.put("qty", String.valueOf(Math.min(9999, num(c.get("qty")) + q)));
        return ok(obj("message", "Item added to cart"));
    }

    private static String removeFromCart(Req r) {
        Map<String, String> c = cartRow(account(r), r.p("product_id"));
        if (c == null) throw no("This item is not in your cart");
        rows("cart").remove(c);
        return ok(obj("message", "Item removed from cart"));
    }

    private static String removeAllFromCart(Req r) {
        String id = account(r).get("id");
        rows("cart").removeIf(c -> c.get("account").equals(id));
        return ok(obj("message", "Your cart is empty"));
    }

    /** Sets the quantity of each listed product (product_id[i], product_quantity[i]); rows not listed stay. */
    private static String updateCartQuantity(Req r) {
        Map<String, String> a = account(r);
        List<String> ids = r.list("product_id"), qty = r.list("product_quantity");
        if (ids.isEmpty() || ids.size() != qty.size()) throw no("Nothing to update");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : ids) {
            Map<String, String> c = cartRow(a, id);
            if (c == null) throw no("This item is not in your cart");
            rows.add(c);
        }
        for (int i = 0; i < ids.size(); i++) quantity(qty.get(i));
        for (int i = 0; i < ids.size(); i++) rows.get(i).put("qty", String.valueOf(quantity(qty.get(i))));
        return ok(obj("message", "Cart updated"));
    }

    /** Creates an order from product_id[i]/product_qty[i] at today's prices and takes those products out of the cart. */
    private static String makeOrder(Req r) {
        Map<String, String> a = account(r);
        List<String> ids = r.list("product_id"), qty = r.list("product_qty");
        if (ids.isEmpty() || ids.size() != qty.size()) throw no("Your order has no items");
        if (r.p("address").isBlank()) throw no("Please fill in the delivery address");
        if (!split(merchant().get("payment_method")).contains(r.p("payment_method"))) throw no("Please choose a payment method");
        List<Map<String, String>> ps = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) { ps.add(productOf(ids.get(i))); quantity(qty.get(i)); }
        Map<String, String> o = add("order", "account", a.get("id"), "status", "4", "date", now(), "payment_method", r.p("payment_method"),
                "address", r.p("address"), "order_desc", r.p("order_desc"), "bank_slip", "");
        o.put("order_id", "SO" + (1000 + id(o)));
        o.put("order_subject", "Online Order " + o.get("order_id"));
        for (int i = 0; i < ps.size(); i++) {
            add("order_item", "order", o.get("id"), "product", ps.get(i).get("id"), "qty", quantity(qty.get(i)), "price", ps.get(i).get("price"));
            rows("cart").remove(cartRow(a, ps.get(i).get("id")));
        }
        return ok(obj("id", o.get("id")));
    }

    /** Online banking orders take a bank slip while payment is pending (4), awaiting processing (9) or failed (10). */
    private static String onlineBanking(Map<String, String> o) {
        return o.get("payment_method").equals("Online Banking") && List.of("4", "9", "10").contains(o.get("status")) ? "1" : "0";
    }

    private static String orders(Req r) {
        Map<String, String> a = account(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> o : page(newestFirst(where("order", "account", a.get("id"))), r.page())) {
            List<Map<String, String>> items = where("order_item", "order", o.get("id"));
            out.add(obj("id", o.get("id"), "order_id", o.get("order_id"), "currency", merchant().get("currency"),
                    "total_amount", money(items.stream().mapToDouble(i -> num(i.get("qty")) * Double.parseDouble(i.get("price"))).sum()),
                    "status", o.get("status"), "date_added", o.get("date"), "order_subject", o.get("order_subject"), "bank_slip", o.get("bank_slip"),
                    "paypal", "", "total_item", String.valueOf(items.stream().mapToInt(i -> num(i.get("qty"))).sum()),
                    "show_onlinebanking", onlineBanking(o), "show_paypal", "0", "order_desc", o.get("order_desc")));
        }
        return ok(out);
    }

    private static Map<String, String> orderOf(Map<String, String> a, String orderId) {
        return where("order", "account", a.get("id")).stream().filter(o -> o.get("order_id").equals(orderId.trim())).findFirst()
                .orElseThrow(() -> no("Order not found"));
    }

    private static String orderDetails(Req r) {
        Map<String, String> o = orderOf(account(r), r.g(1));
        List<Object> items = new ArrayList<>();
        for (Map<String, String> i : where("order_item", "order", o.get("id"))) {
            Map<String, Object> p = product(find("product", "id", i.get("product")));
            double price = Double.parseDouble(i.get("price"));
            p.putAll(obj("price", money(price), "quantity", i.get("qty"), "sub_total", money(price * num(i.get("qty")))));
            items.add(p);
        }
        return ok(obj("status", o.get("status"), "bank_slip", o.get("bank_slip"), "show_onlinebanking", onlineBanking(o), "product", items));
    }

    /** multipart: banking_slip (file), order_id, bank_name, bank_account, ref_no. The file is kept and served at its URL. */
    private static String slip(Req r) {
        Map<String, String> o = orderOf(account(r), r.p("order_id"));
        if (!r.files.containsKey("banking_slip")) throw no("Please attach the bank slip");
        if (r.p("bank_name").isBlank() || r.p("bank_account").isBlank()) throw no("Please fill in the bank name and account");
        if (onlineBanking(o).equals("0")) throw no("This order does not take a bank slip");
        String path = "/uploads/slip-" + o.get("order_id") + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, r.files.get("banking_slip"));
        o.putAll(Map.of("bank_slip", FILES + path.substring(1), "status", "9", "bank_name", r.p("bank_name"),
                "bank_account", r.p("bank_account"), "ref_no", r.p("ref_no")));
        return ok(obj("message", "Thank you, we have received your bank slip and will check the payment soon."));
    }

    // ------------------------------------------------------------------ downloads, messages, news

    /** crm/download/{page} (all files) and crm/product/{id}/download/{page} (that product's files). */
    private static String downloads(Req r) {
        account(r);
        List<Map<String, String>> l = r.m.groupCount() == 2 ? where("download", "product", r.g(1)) : rows("download");
        return ok(page(l, r.page()).stream().map(d -> obj("category", d.get("category"), "id", d.get("id"), "title", d.get("title"),
                "size", d.get("size"), "url", FILES + "files/" + d.get("file"))).collect(Collectors.toList()));
    }

    /** The account's messages and those sent to everyone (account 0), newest first. */
    private static String messages(Req r) {
        String id = account(r).get("id");
        List<Map<String, String>> l = new ArrayList<>(rows("message"));
        l.removeIf(m -> !m.get("account").equals("0") && !m.get("account").equals(id));
        return ok(page(newestFirst(l), r.page()).stream().map(m -> {
            String pic = m.get("picture").equals("1") ? IMG + "message/" + m.get("id") + ".jpg" : "";
            return obj("id", m.get("id"), "message", m.get("message"), "date", m.get("date"), "picture", pic, "thumbnail", pic);
        }).collect(Collectors.toList()));
    }

    /** newses/{page}: public news; crm/newses/{page}: members see the public and the members-only news. */
    private static String news(Req r) {
        boolean crm = r.m.pattern().pattern().contains("crm/");
        if (crm) account(r);
        List<Map<String, String>> l = new ArrayList<>(rows("news"));
        if (!crm) l.removeIf(n -> n.get("crm").equals("1"));
        l.sort(Comparator.<Map<String, String>, LocalDateTime>comparing(n -> LocalDateTime.parse(n.get("date"), SHOWN)).reversed());
        return ok(page(l, r.page()).stream().map(n -> {
            String pic = n.get("picture").equals("1") ? IMG + "news/" + n.get("id") + ".jpg" : "";
            return obj("id", n.get("id"), "date", n.get("date"), "thumbnail", pic, "picture", pic, "desc", n.get("desc"),
                    "title", n.get("title"), "postby", n.get("postby"), "url", n.get("url"));
        }).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ content pages (no token)

    private static String videos(Req r) {
        return ok(page(newestFirst(new ArrayList<>(rows("video"))), r.page()).stream().map(v -> obj("id", v.get("id"), "title", v.get("title"),
                "desc", v.get("desc"), "date", v.get("date"), "youtube_url", "https://www.youtube.com/watch?v=" + v.get("youtube"),
                "category", v.get("category"))).collect(Collectors.toList()));
    }

    private static String careers(Req r) {
        return ok(newestFirst(new ArrayList<>(rows("career"))).stream().map(c -> obj("id", c.get("id"), "title", c.get("title"),
                "location", c.get("location"), "type", c.get("type"), "level", c.get("level"), "spec", c.get("spec"), "desc", c.get("desc")))
                .collect(Collectors.toList()));
    }

    private static Map<String, String> row(String kind, String id) {
        Map<String, String> row = find(kind, "id", id);
        if (row == null) throw no("This item is no longer available");
        return row;
    }

    private static String photoUrl(Map<String, String> photo) { return IMG + "photo/" + photo.get("id") + ".jpg"; }

    /** photoalbums: the albums, the first photo as cover; photoalbums/{id}: its photos. */
    private static String photoAlbums(Req r) {
        if (r.m.groupCount() == 1)
            return ok(where("photo", "album", row("photoalbum", r.g(1)).get("id")).stream().map(p -> obj("title", p.get("title"), "image", photoUrl(p)))
                    .collect(Collectors.toList()));
        return ok(rows("photoalbum").stream().map(a -> {
            List<Map<String, String>> l = where("photo", "album", a.get("id"));
            return obj("id", a.get("id"), "title", a.get("title"), "image", l.isEmpty() ? "" : photoUrl(l.get(0)));
        }).collect(Collectors.toList()));
    }

    /** download/groups: the groups; download/groups/{id}: the downloads whose category is the group's name. */
    private static String downloadGroups(Req r) {
        if (r.m.groupCount() == 1)
            return ok(where("download", "category", row("download_group", r.g(1)).get("name")).stream()
                    .map(d -> obj("title", d.get("title"), "link", FILES + "files/" + d.get("file"))).collect(Collectors.toList()));
        return ok(rows("download_group").stream().map(g -> obj("id", g.get("id"), "name", g.get("name"))).collect(Collectors.toList()));
    }

    /** service/groups: the groups; service/groups/{id}: that group's services. */
    private static String serviceGroups(Req r) {
        List<Map<String, String>> l = r.m.groupCount() == 1 ? where("service", "group", row("service_group", r.g(1)).get("id")) : rows("service_group");
        return ok(l.stream().map(s -> obj("id", s.get("id"), "name", s.get("name"))).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ shake campaign (no token; chances per device_id)

    private static Map<String, String> campaign(Req r) {
        Map<String, String> c = find("campaign", "id", r.g(1));
        if (c == null) throw new Refuse(200, json(obj("status", "0", "data", obj("active", "1", "phone_verified", "1", "banned_phone", ""))));
        return c;
    }

    private static Map<String, String> play(Map<String, String> c, String device) {
        return where("play", "campaign", c.get("id")).stream().filter(p -> p.get("device").equals(device)).findFirst()
                .orElseGet(() -> add("play", "campaign", c.get("id"), "device", device, "used", 0));
    }

    /** A device whose phone is not verified here (never, or since verified on another device) gets status "0" with its state. */
    private static void member(Req r) {
        String verified = shakeAccount(r).get("verified");
        if (!verified.equals("1"))
            throw new Refuse(200, json(obj("status", "0", "data", obj("active", "1", "phone_verified", verified, "banned_phone", ""))));
    }

    /** The value a test set with System property stub.data.FIELD, else the computed one. */
    private static String data(String field, String value) { return System.getProperty("stub.data." + field, value); }

    private static String campaignDetails(Req r) {
        Map<String, String> c = campaign(r);
        member(r);
        int total = num(c.get("chances")), used = num(play(c, r.p("device_id")).get("used"));
        return ok(obj("active", "1", "phone_verified", "1", "banned_phone", "", "chances", String.valueOf(total),
                "remaining", data("remaining", String.valueOf(Math.max(0, total - used))), "countdown_sec", data("countdown_sec", "0")));
    }

    /** One draw: every win_every-th draw of the campaign wins the first prize still in stock; no chance left gives result_type 4. */
    private static String shake(Req r) {
        Map<String, String> c = campaign(r), play = play(c, r.p("device_id"));
        member(r);
        int total = num(c.get("chances")), used = num(play.get("used"));
        String type = "4", message = "You have used all your chances.";
        Map<String, String> prize = null, w = null;
        if (used < total) {
            play.put("used", String.valueOf(++used));
            c.put("draws", String.valueOf(num(c.get("draws")) + 1));
            if (num(c.get("draws")) % num(c.get("win_every")) == 0)
                prize = where("prize", "campaign", c.get("id")).stream().filter(p -> num(p.get("remaining")) > 0).findFirst().orElse(null);
            type = prize == null ? "2" : "1";
            message = "";
            if (prize != null) {
                prize.put("remaining", String.valueOf(num(prize.get("remaining")) - 1));
                String device = r.p("device_id");
                w = add("winner", "campaign", c.get("id"), "device", device, "name", "Guest " + device.substring(Math.max(0, device.length() - 4)),
                        "prize", prize.get("id"), "date", now());
            }
            add("draw", "campaign", c.get("id"), "device", r.p("device_id"), "winner", w == null ? "" : w.get("id"), "date", now());
        }
        return ok(obj("result_type", type, "total_chances", String.valueOf(total), "remaining_chances", data("remaining_chances", String.valueOf(total - used)),
                "winner_id", w == null ? "" : w.get("id"), "winner_name", w == null ? "" : w.get("name"), "winner_email", "", "winner_phone", "",
                "winner_address", "", "prize_title", prize == null ? "" : prize.get("name"),
                "prize_image", prize == null ? "" : IMG + "prize/" + prize.get("id") + ".png", "winner_lucky_moment", w == null ? "" : w.get("date"),
                "result_message", message));
    }

    private static String winners(Req r) {
        return ok(page(newestFirst(where("winner", "campaign", r.g(1))), r.page()).stream().map(w -> {
            Map<String, String> p = find("prize", "id", w.get("prize"));
            return obj("id", w.get("id"), "winner_name", w.get("name"), "prize_title", p.get("name"),
                    "prize_image", IMG + "prize/" + p.get("id") + ".png", "date", w.get("date"));
        }).collect(Collectors.toList()));
    }

    private static String prizes(Req r) {
        return ok(page(where("prize", "campaign", r.g(1)), r.page()).stream().map(p -> obj("id", p.get("id"), "name", p.get("name"),
                "total_prize", p.get("total"), "remaining", p.get("remaining"), "prize_image", IMG + "prize/" + p.get("id") + ".png"))
                .collect(Collectors.toList()));
    }

    private static String periods(Req r) {
        return ok(page(where("period", "campaign", r.g(1)), r.page()).stream().map(p -> obj("id", p.get("id"), "date_start", p.get("date_start"),
                "date_end", p.get("date_end"), "active", p.get("active"), "session", p.get("session"), "chances", p.get("chances")))
                .collect(Collectors.toList()));
    }

    private static Map<String, String> shakeAccount(Req r) {
        Map<String, String> a = find("shake_account", "device", r.p("device_id"));
        return a != null ? a : add("shake_account", "device", r.p("device_id"), "phone", "", "pending", "", "code", "", "verified", "0");
    }

    /** Every campaign; date spans its periods; member_status is the device's phone verification. */
    private static String campaignList(Req r) {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows("campaign")) {
            List<LocalDateTime> dates = where("period", "campaign", c.get("id")).stream()
                    .flatMap(p -> Stream.of(p.get("date_start"), p.get("date_end"))).map(d -> LocalDateTime.parse(d, STAMP)).sorted().toList();
            out.add(obj("id", c.get("id"), "title", c.get("title"), "image", c.get("picture").equals("1") ? IMG + "campaign/" + c.get("id") + ".jpg" : "",
                    "date", dates.isEmpty() ? "" : dates.get(0).format(day) + " - " + dates.get(dates.size() - 1).format(day), "desc", c.get("desc"),
                    "color", c.get("color"), "delivery_options", c.get("delivery").isEmpty() ? List.of() : split(c.get("delivery"))));
        }
        return ok(obj("member_status", shakeAccount(r).get("verified"), "campaigns", out));
    }

    /** The device's draws in the campaign, newest first. */
    private static String records(Req r) {
        List<Map<String, String>> l = where("draw", "campaign", campaign(r).get("id"));
        l.removeIf(d -> !d.get("device").equals(r.p("device_id")));
        return ok(newestFirst(l).stream().map(d -> {
            Map<String, String> w = find("winner", "id", d.get("winner")), p = w == null ? null : find("prize", "id", w.get("prize"));
            return obj("id", d.get("id"), "result", p == null ? "No luck" : "Won", "prize_title", p == null ? "" : p.get("name"),
                    "prize_image", p == null ? "" : IMG + "prize/" + p.get("id") + ".png", "date", d.get("date"));
        }).collect(Collectors.toList()));
    }

    /** Redeems a winner the shake route gave this device, once; the device's phone must be verified. */
    private static String redeem(Req r) {
        String verified = shakeAccount(r).get("verified");
        Function<String, Refuse> refuse = m -> new Refuse(200, json(obj("status", "0", "data", obj("message", m, "phone_verified", verified))));
        Map<String, String> w = find("winner", "id", r.p("winner_id").trim());
        if (w == null || !w.get("device").equals(r.p("device_id"))) throw refuse.apply("This prize was not won on this phone");
        if (find("redemption", "winner", w.get("id")) != null) throw refuse.apply("This prize has already been redeemed");
        if (!verified.equals("1")) throw refuse.apply("Please verify your phone number first");
        if (r.p("name").isBlank() || r.p("phone").isBlank()) throw refuse.apply("Please fill in your name and phone number");
        List<String> options = where("campaign", "id", w.get("campaign")).stream().map(c -> c.get("delivery")).filter(d -> !d.isEmpty())
                .flatMap(d -> split(d).stream()).toList();
        if (!options.isEmpty() && !options.contains(r.p("delivery"))) throw refuse.apply("Please choose a delivery option");
        add("redemption", "winner", w.get("id"), "name", r.p("name").trim(), "email", r.p("email").trim(), "phone", r.p("phone").trim(),
                "address", r.p("address").trim(), "delivery", r.p("delivery"), "date", now());
        return ok(obj("message", "Thank you, your prize redemption has been received."));
    }

    /** Stores a new 6-digit code and the phone for the device (see lastCode). */
    private static String requestCode(Req r) {
        String phone = r.p("phone").trim();
        if (!phone.matches("\\+?[0-9 -]{7,15}")) throw no("Please enter a valid phone number");
        Map<String, String> a = shakeAccount(r);
        a.putAll(Map.of("pending", phone, "code", String.format("%06d", random.nextInt(1_000_000))));
        return ok(obj("message", "A verification code has been sent to " + phone));
    }

    private static String verify(Req r) {
        Map<String, String> a = shakeAccount(r);
        if (a.get("code").isEmpty() || !a.get("code").equals(r.p("code").trim())) throw no("The verification code is not correct");
        where("shake_account", "phone", a.get("pending")).forEach(other -> other.put("verified", "0")); // now active on this phone only
        a.putAll(Map.of("phone", a.get("pending"), "verified", "1"));
        return ok(obj("message", "Your phone number has been verified"));
    }

    // ------------------------------------------------------------------ places, notifications, public search

    /** The company's app settings (Splashscreen): tabs, more-menu items and banners from the seed, in seed order. */
    private static String appSettings(Req r) {
        Map<String, String> m = merchant(), st = rows("setting").get(0);
        return ok(obj("com_name", m.get("company_name"), "theme_color", st.get("theme_color"), "share_url", st.get("share_url"),
                "member_status", st.get("member_status"), "contact_phone", m.get("contact_tel"), "contact_email", m.get("contact_email"),
                "mobile_logo_path", IMG + "logo.png", "crm_sign_up_switch", st.get("crm_sign_up_switch"),
                "crm_order_menu_switch", st.get("crm_order_menu_switch"), "host_list", List.of(st.get("host_list").split(";")),
                "tab_list", rows("tab").stream().map(t -> obj("id", t.get("id"), "title", t.get("title"))).collect(Collectors.toList()),
                "more_menu", rows("menu").stream().map(t -> obj("title", t.get("title"), "icon", IMG + "icons/" + t.get("icon") + ".png",
                        "link", t.get("link"))).collect(Collectors.toList()),
                "banner_list", rows("banner").stream().map(t -> obj("image", IMG + "banners/" + t.get("image") + ".png", "url", t.get("url"),
                        "title", t.get("title"))).collect(Collectors.toList())));
    }

    private static String branches(Req r) {
        return ok(rows("branch").stream().map(b -> obj("branch_id", b.get("id"), "name_en", b.get("name_en"), "address", b.get("address"),
                "hq", b.get("hq"), "tel", b.get("tel"), "lat", b.get("lat"), "long", b.get("long"))).collect(Collectors.toList()));
    }

    /** branch_id "" is the company itself. */
    private static Map<String, String> contactOf(String branchId) {
        Map<String, String> m = merchant();
        if (branchId.isBlank()) return Map.of("name", m.get("company_name"), "address", m.get("contact_address"), "tel", m.get("contact_tel"),
                "email", m.get("contact_email"));
        Map<String, String> b = find("branch", "id", branchId.trim());
        if (b == null) throw no("This branch is not found");
        return Map.of("name", b.get("name_en"), "address", b.get("address"), "tel", b.get("tel"), "email", b.get("email"));
    }

    private static String contact(Req r) {
        Map<String, String> c = contactOf(r.p("branch_id"));
        return ok(obj("name", c.get("name"), "address", c.get("address"), "tel", c.get("tel"), "email", c.get("email")));
    }

    private static String siteEnquiry(Req r) {
        Map<String, String> c = contactOf(r.p("branch_id"));
        if (r.p("name").isBlank() || !isEmail(r.p("email").trim()) || r.p("message").isBlank())
            throw no("Please fill in your name, a valid e-mail address and your message");
        add("enquiry", "account", "0", "device", r.p("device_id"), "branch", r.p("branch_id").trim(), "name", r.p("name").trim(),
                "email", r.p("email").trim(), "contact_no", r.p("contact_no").trim(), "subject", "Enquiry to " + c.get("name"),
                "message", r.p("message").trim(), "date", now());
        return ok(obj("message", "Your enquiry has been sent"));
    }

    private static String notifications(Req r) {
        return ok(newestFirst(new ArrayList<>(rows("notification"))).stream().map(n -> obj("id", n.get("id"), "title", n.get("title"),
                "message", n.get("message"), "date", n.get("date"), "url", n.get("url"))).collect(Collectors.toList()));
    }

    /** keyword in name or description, case-insensitive; name A-Z. */
    private static String publicSearch(Req r) {
        String k = r.p("keyword").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> p : rows("product").stream().sorted(order("1")).toList()) {
            String desc = p.get("details").replaceAll("<[^>]*>", "");
            if ((p.get("title") + " " + desc).toLowerCase(Locale.ROOT).contains(k)) out.add(obj("id", p.get("id"), "name", p.get("title"), "desc", desc));
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ timeline feed

    /** timeline2.php?...&page=n: a JSON array of posts, newest first; past the end an empty body (the feed's end mark). */
    private static String timeline(Req r) {
        List<Map<String, String>> l = page(newestFirst(new ArrayList<>(rows("post"))), r.f.getOrDefault("page", "1"));
        return l.isEmpty() ? "" : json(l.stream().map(BackendServer::post).collect(Collectors.toList()));
    }

    private static Map<String, Object> post(Map<String, String> p) {
        int type = num(p.get("type")), id = id(p), ncid = num(merchant().get("new_company_id"));
        LocalDateTime date = LocalDateTime.parse(p.get("date").replace(' ', 'T'));
        int t = (int) date.toEpochSecond(ZoneOffset.UTC);
        Map<String, Object> data = switch (type) {
            case 1 -> {
                List<Map<String, String>> ps = split(p.get("products")).stream().map(BackendServer::productOf).toList();
                List<String> subs = new ArrayList<>(), subTitles = new ArrayList<>();
                for (Map<String, String> x : ps)
                    for (int i = 1; i <= num(x.get("images")); i++) { subs.add(x.get("id") + "-" + i + ".jpg"); subTitles.add(x.get("title") + " (" + i + ")"); }
                Map<String, String> al = find("album", "id", ps.get(0).get("album"));
                yield obj("category_id", id(al), "id", col(ps, BackendServer::id), "product_category_id", col(ps, x -> num(x.get("album"))),
                        "images", col(ps, x -> x.get("id") + ".jpg"), "product_title", col(ps, x -> x.get("title")), "sub_images", subs,
                        "sub_images_title", subTitles, "product_price", col(ps, x -> Double.parseDouble(x.get("price"))),
                        "product_description", col(ps, x -> x.get("details").replaceAll("<[^>]*>", "")), "favourited", col(ps, x -> false),
                        "inquiried", col(ps, x -> false), "content", obj("descr", p.get("descr"), "category", al.get("title"), "height", 300,
                                "extra_img", subs.size(), "category_id", id(al), "price", Double.parseDouble(ps.get(0).get("price"))));
            }
            case 2 -> {
                Map<String, String> al = find("photoalbum", "id", p.get("album"));
                List<Map<String, String>> ph = where("photo", "album", al.get("id"));
                yield obj("category_id", id(al), "extra", 0, "image_height", 300, "title", al.get("title"), "id", col(ph, BackendServer::id),
                        "images", col(ph, x -> "photo-" + x.get("id") + ".jpg"), "photo_title", col(ph, x -> x.get("title")));
            }
            case 4 -> {
                Map<String, String> s = find("service", "id", p.get("service")), g = find("service_group", "id", s.get("group"));
                yield obj("category_id", id(g), "title", s.get("name"), "id", List.of(id(s)), "service_category_id", List.of(id(g)),
                        "images", List.of("service-" + s.get("id") + ".jpg"),
                        "content", obj("extra_tag", 0, "title", s.get("name"), "descr", s.get("desc"), "category", g.get("name"), "height", 300));
            }
            case 6 -> {
                Map<String, String> g = find("download_group", "id", p.get("group"));
                List<Map<String, String>> fs = where("download", "category", g.get("name"));
                yield obj("id", col(fs, BackendServer::id), "title", g.get("name"), "file", col(fs, x -> x.get("file")),
                        "download_title", col(fs, x -> x.get("title")), "extra", 0);
            }
            case 3 -> obj("id", id, "images", List.of(p.get("image")),
                    "content", obj("title", p.get("title"), "descr", p.get("descr"), "date", t, "category_id", 1, "height", 300));
            case 5 -> obj("id", id, "category_id", 1, "title", p.get("title"), "video_url", p.get("video_url"), "video_title", p.get("title"));
            case 7 -> obj("id", id, "title", p.get("title"), "location", p.get("location"), "type", p.get("job_type"), "level", p.get("level"), "spec", p.get("spec"));
            case 10 -> obj("height", 300, "images", p.get("image"));
            case 12 -> obj("title", p.get("title"), "short_service", p.get("short_service"), "apps_logo", IMG + p.get("app_logo"), "apps_link", p.get("app_link"));
            case 13 -> obj("height", 200, "title", p.get("title"), "images", p.get("image"));
            case 14 -> obj("height", 400, "title", p.get("title"), "images", p.get("image"), "desc", p.get("descr"));
            default -> obj();
        };
        return obj("type", type, "data_id", id, "member_company_id", 0, "date_added", t, "date_modified", t, "category_id", 1,
                "company_id", num(merchant().get("company_id")), "post_visitor", num(p.get("visits")), "cdn", false,
                "time", date.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)), "full_date_time", date.format(STAMP),
                "ref_id", "", "whatsapps", "", "company", obj("new_company_id", ncid, "logo", "logo.png",
                        "company_name", merchant().get("company_name"), "website", "https://m.samplemotors.example", "active", true),
                "post_data", data);
    }
}
