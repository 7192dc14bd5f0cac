/*
 * A stand-in for the shop's web service (GET /wcf/service.svc/{Method}) and its push-registration server
 * (POST /register.ashx), used by the tests and by the start on this machine. It is NOT the real service:
 * its data is made up and kept in this file, its state lives in memory, and "sent" emails go to stdout.
 * The contract it follows is /work/shared/ws-api.md; the answers match what NetComParser reads.
 *
 * Run alone:  java stubs/ws/ShopService.java [port]      (default 8080, 0 = any free port)
 * In-process: int port = ws.ShopService.start(0); ... ws.ShopService.stop();
 */
package ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Runs an HTTP server on the loopback address that routes each exchange in handle. GETs under the
 * service prefix go to answer, which picks a builder by method name and returns XML built by
 * string concatenation, with el escaping each value. POSTs to /register.ashx store a key, regId
 * and userId triple, and GETs under /images/ get a generated one-colour PNG. The static block
 * fills the catalogue lists once, while logins, my lists, likes, registrations and the last email
 * are static collections read and written under the STATE lock; start and stop swap the server and
 * its eight daemon threads under the LIFECYCLE lock. A client must call a login method first to
 * get an auth key, because password changes, my-list calls and likes look the user up in LOGINS by
 * that key and answer ResponseCode 1 when it is unknown. Image URLs in answers are built from the
 * request's Host header, so they point back at this server.
 */
public class ShopService {

    /** The version GetVersion answers: the app's versionName. */
    public static final String VERSION = "2.0.4";

    private static final String WS_PREFIX = "/wcf/service.svc/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern IMAGE = Pattern.compile("/images/(product|company|blog)/(\\d+)/(small|large|image)\\.png");

    // ----- Data ----------------------------------------------------------------------------------
    private static final class User {
        final String email;        // null for a Facebook/Twitter user
        String password;           // null for a Facebook/Twitter user
        final String authKey = UUID.randomUUID().toString();
        final Set<Integer> myList = new LinkedHashSet<>();

        User(String email, String password) { this.email = email; this.password = password; }
    }

    private record Company(int id, String name) {}
    private record Store(int id, int companyId, String name, String latitude, String longitude, String[] hours) {}
    /** A product type or a time period: names in swe, ger, eng; days only for time periods (0 = all). */
    private record Named(int id, String[] names, int days) {}
    private record Product(int id, String name, int companyId, int typeId, BigDecimal price, int popularity, int daysSinceAdded) {
        String buyUrl() { return "http://shop.example/buy/" + id; }
    }
    private record Blog(int id, String title, String introduction, String text, String links, int likes, int daysSincePosted) {}

    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final List<Company> COMPANIES = List.of(
            new Company(1, "Nordic Style"), new Company(2, "Urban Feet"), new Company(3, "Webbshoppen"));
    private static final List<Store> STORES = new ArrayList<>();
    private static final List<Named> PRODUCT_TYPES = List.of(
            new Named(1, new String[]{"Kläder", "Kleidung", "Clothes"}, 0),
            new Named(2, new String[]{"Skor", "Schuhe", "Shoes"}, 0),
            new Named(3, new String[]{"Accessoarer", "Accessoires", "Accessories"}, 0),
            new Named(4, new String[]{"Hem", "Wohnen", "Home"}, 0));
    private static final List<Named> TIME_PERIODS = List.of(
            new Named(1, new String[]{"Senaste veckan", "Letzte Woche", "Last week"}, 7),
            new Named(2, new String[]{"Senaste månaden", "Letzter Monat", "Last month"}, 30),
            new Named(3, new String[]{"Alla", "Alle", "All"}, 0));
    private static final List<Product> PRODUCTS = new ArrayList<>();
    private static final List<Blog> BLOG = new ArrayList<>();
    /** Header, Commercial, From, ByDelivered per language (swe, ger, eng). */
    private static final String[][] FACEBOOK_TEXT = {
            {"Delivered – dagens fynd", "Hitta det senaste från dina favoritbutiker i appen Delivered.", "Från", "via Delivered"},
            {"Delivered – Fundstücke des Tages", "Finde das Neueste deiner Lieblingsläden in der App Delivered.", "Von", "über Delivered"},
            {"Delivered – today's finds", "Find the latest from your favourite shops in the Delivered app.", "From", "via Delivered"}};
    private static final String[][] SUBJECTS = {   // product, my list
            {"%s tipsar om %s", "%s delar sin lista"},
            {"%s empfiehlt %s", "%s teilt die eigene Liste"},
            {"%s recommends %s", "%s shares a list"}};

    static {
        String week = "10-19,10-19,10-19,10-19,10-19,10-17,12-16";
        store(1, 1, "Nordic Style Drottninggatan", "59.3326", "18.0649", week);
        store(2, 1, "Nordic Style Södermalm", "59.3150", "18.0716", "10-18,10-18,10-18,10-18,10-18,10-16,12-15");
        store(3, 1, "Nordic Style Solna", "59.3690", "18.0040", "10-20,10-20,10-20,10-20,10-20,10-18,11-17");
        store(4, 2, "Urban Feet Gamla stan", "59.3251", "18.0711", week);
        store(5, 2, "Urban Feet Östermalm", "59.3380", "18.0890", "11-19,11-19,11-19,11-19,11-19,11-16,12-16");

        // id, name, company, type, price, popularity, days since added (all popularities and days distinct)
        product(1, "Ullkofta", 1, 1, "599.00", 120, 2);
        product(2, "Jeans Slim", 1, 1, "799.00", 45, 5);
        product(3, "Sneakers Vit", 2, 2, "1099.00", 870, 1);
        product(4, "Läderbälte", 1, 3, "349.00", 30, 12);
        product(5, "Kökshandduk", 3, 4, "79.00", 12, 40);
        product(6, "Vinterjacka", 1, 1, "1999.00", 430, 25);
        product(7, "Kängor", 2, 2, "1499.00", 980, 3);
        product(8, "Mössa", 3, 3, "199.00", 65, 0);
        product(9, "Doftljus", 3, 4, "149.00", 8, 60);
        product(10, "Skjorta Oxford", 1, 1, "499.00", 210, 9);
        product(11, "Sandaler", 2, 2, "399.00", 540, 33);
        product(12, "Halsduk", 1, 3, "249.00", 88, 15);
        product(13, "Salt & Peppar-kvarn", 3, 4, "299.00", 19, 7);
        product(14, "T-shirt Basic", 1, 1, "149.00", 310, 4);
        product(15, "Löparskor", 2, 2, "1299.00", 760, 8);
        product(16, "Solglasögon", 3, 3, "899.00", 150, 20);
        product(17, "Kudde", 3, 4, "199.00", 3, 90);
        product(18, "Chinos", 1, 1, "699.00", 99, 45);
        product(19, "Tofflor", 2, 2, "299.00", 27, 6);
        product(20, "Plånbok", 2, 3, "449.00", 480, 10);
        product(21, "Ryggsäck", 3, 3, "999.00", 650, 14);
        product(22, "Pläd", 3, 4, "549.00", 70, 31);
        product(23, "Klänning", 1, 1, "899.00", 350, 11);
        product(24, "Gummistövlar", 2, 2, "599.00", 41, 120);

        // id, title, introduction, likes, days since posted
        blog(1, "Välkommen till Delivered", "Vi samlar nyheterna från dina butiker på ett ställe.", 14, 120);
        blog(2, "Vinterns jackor", "Fem varma jackor som klarar januari.", 9, 100);
        blog(3, "Skor för alla väder", "Från gummistövlar till sandaler.", 21, 85);
        blog(4, "Hemma hos", "Pläd, ljus och kuddar för mysiga kvällar.", 5, 70);
        blog(5, "Vårens färger", "Pastell är tillbaka – så bär du det.", 17, 56);
        blog(6, "Löpning i stan", "Vi testar tre par löparskor på Söder.", 12, 42);
        blog(7, "Accessoarer som lyfter", "Ett bälte eller en halsduk gör hela skillnaden.", 3, 35);
        blog(8, "Butiker nära dig", "Nu ser du öppettiderna direkt i kartan.", 8, 28);
        blog(9, "Sommarens sandaler", "Lätta och sköna för långa dagar.", 26, 21);
        blog(10, "Veckans topplista", "Det här gillar ni mest just nu.", 31, 14);
        blog(11, "Klassiker i garderoben", "Oxfordskjortan & chinos – alltid rätt.", 6, 7);
        blog(12, "Höstens nyheter", "Nya kängor och ryggsäckar har kommit in.", 2, 1);
    }

    private static void store(int id, int companyId, String name, String lat, String lon, String hours) {
        STORES.add(new Store(id, companyId, name, lat, lon, hours.split(",")));
    }

    private static void product(int id, String name, int companyId, int typeId, String price, int popularity, int days) {
        PRODUCTS.add(new Product(id, name, companyId, typeId, new BigDecimal(price), popularity, days));
    }

    private static void blog(int id, String title, String intro, int likes, int days) {
        String text = intro + " " + title + " – läs mer om det här i våra butiker och i appen.";
        BLOG.add(new Blog(id, title, intro, text, "http://blog.example/entry/" + id, likes, days));
    }

    // ----- State (guarded by STATE) --------------------------------------------------------------
    private static final Object STATE = new Object();
    private static final String[][] EMAIL_ACCOUNTS = {{"anna@example.com", "secret1"}, {"erik@example.com", "secret2"}};
    private static final List<User> EMAIL_USERS = Arrays.stream(EMAIL_ACCOUNTS).map(a -> new User(a[0], a[1])).toList();
    private static final Map<String, User> SOCIAL_USERS = new HashMap<>();   // "facebook:token" / "twitter:token"
    private static final Map<String, User> LOGINS = new HashMap<>();         // auth key -> user
    private static final Map<Integer, Set<User>> LIKES = new HashMap<>();    // blog id -> users who liked it
    private static final List<String[]> REGISTRATIONS = new ArrayList<>();
    private static String lastEmail;

    /** Registrations received on POST /register.ashx, each {key, regId, userId}, oldest first (a copy). */
    public static List<String[]> registrations() {
        synchronized (STATE) {
            return REGISTRATIONS.stream().map(String[]::clone).collect(Collectors.toList());
        }
    }

    /** The text of the last "sent" email (also printed to stdout), or null when none was sent. */
    public static String lastEmail() {
        synchronized (STATE) {
            return lastEmail;
        }
    }

    /** Forgets logins, my lists, likes, changed passwords, social users, registrations and the last email. */
    public static void reset() {
        synchronized (STATE) {
            for (int i = 0; i < EMAIL_USERS.size(); i++) {
                EMAIL_USERS.get(i).password = EMAIL_ACCOUNTS[i][1];
                EMAIL_USERS.get(i).myList.clear();
            }
            SOCIAL_USERS.clear();
            LOGINS.clear();
            LIKES.clear();
            REGISTRATIONS.clear();
            lastEmail = null;
        }
    }

    // ----- Server --------------------------------------------------------------------------------
    private static final Object LIFECYCLE = new Object();
    private static HttpServer server;
    private static ExecutorService executor;

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free port) and returns the port it listens on. If it
     * already runs on that port (or port is 0), the running server's port is returned. State survives
     * stop/start; see reset().
     */
    public static int start(int port) throws IOException {
        synchronized (LIFECYCLE) {
            if (server != null) {
                if (port == 0 || port == server.getAddress().getPort()) {
                    return server.getAddress().getPort();
                }
                stop();
            }
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "ShopService");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", ShopService::handle);
            s.start();
            server = s;
            return s.getAddress().getPort();
        }
    }

    /** Stops the server (if it runs); requests then fail as with no network. */
    public static void stop() {
        synchronized (LIFECYCLE) {
            if (server != null) {
                server.stop(0);
                executor.shutdownNow();
                server = null;
                executor = null;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop web service stand-in: http://127.0.0.1:" + port + WS_PREFIX);
        System.out.println("Push registration:         http://127.0.0.1:" + port + "/register.ashx");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            if (path.startsWith(WS_PREFIX) && verb.equals("GET")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null || host.isEmpty()) {
                    host = "127.0.0.1:" + ex.getLocalAddress().getPort();
                }
                String body = answer(path.substring(WS_PREFIX.length()), params(ex.getRequestURI().getRawQuery()),
                        "http://" + host);
                if (body == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Unknown method\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/xml; charset=utf-8",
                            ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/register.ashx") && verb.equals("POST")) {
                Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String[] reg = {form.getOrDefault("key", ""), form.getOrDefault("regId", ""), form.getOrDefault("userId", "")};
                boolean ok = Arrays.stream(reg).noneMatch(String::isEmpty);
                if (ok) {
                    synchronized (STATE) {
                        REGISTRATIONS.add(reg);
                    }
                }
                send(ex, ok ? 200 : 400, "text/plain; charset=utf-8", (ok ? "OK\n" : "Missing field\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && verb.equals("GET")) {
                byte[] png = image(path);
                if (png == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "No such image\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    // Not image/png: the JVM hosting the app would turn image/* into an AWT ImageProducer.
                    send(ex, 200, "application/octet-stream", png);
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Decodes a query string or a form body (UTF-8). */
    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(name, value);
        }
        return map;
    }

    // ----- Requests ------------------------------------------------------------------------------
    /** The XML answer (without the declaration) for one request, or null for an unknown method. */
    private static String answer(String method, Map<String, String> p, String base) {
        int lang = language(p.get("language"));
        String key = p.getOrDefault("authKey", "");
        return switch (method) {
            case "GetVersion" -> "<ResponseVersion>" + el("Version", VERSION) + "</ResponseVersion>";
            case "LoginEmail" -> loginResponse(loginEmail(p.getOrDefault("email", ""), p.getOrDefault("password", "")));
            case "LoginFacebook" -> loginResponse(loginSocial("facebook", p.getOrDefault("accessToken", "")));
            case "LoginTwitter" -> loginResponse(loginSocial("twitter", p.getOrDefault("token", "")));
            case "ChangeEmailPassword" -> code(changePassword(key, p.getOrDefault("oldPassword", ""), p.getOrDefault("newPassword", "")));
            case "GetLatestProducts" -> products(page(newestFirst(x -> true), p.get("startIndex"), p.get("count")), base);
            case "GetProducts" -> products(page(newestFirst(filter(p)), p.get("startIndex"), p.get("count")), base);
            case "GetPopularProducts" -> products(PRODUCTS.stream()
                    .sorted(Comparator.comparingInt(Product::popularity).reversed()).limit(5).collect(Collectors.toList()), base);
            case "GetProduct" -> {
                Product product = findProduct(p.get("productId"));
                yield product == null ? "<Products/>" : product(product, base);
            }
            case "GetMyList" -> products(page(myList(key), p.get("startIndex"), p.get("count")), base);
            case "AddToMyList" -> code(addToMyList(key, findProduct(p.get("productId"))));
            case "RemoveFromMyList" -> code(removeFromMyList(key, findProduct(p.get("productId"))));
            case "EmailMyList" -> code(emailMyList(key, lang, p.getOrDefault("fromName", ""), p.getOrDefault("toEmail", "")));
            case "EmailProduct" -> code(emailProduct(lang, findProduct(p.get("productId")),
                    p.getOrDefault("fromName", ""), p.getOrDefault("toEmail", "")));
            case "GetCompanies" -> {
                Set<String> ids = idSet(p.get("companyIds"));
                yield list("Companies", COMPANIES.stream().filter(c -> ids == null || ids.contains(String.valueOf(c.id())))
                        .map(c -> company(c, base)).collect(Collectors.toList()));
            }
            case "GetCompany" -> COMPANIES.stream().filter(c -> String.valueOf(c.id()).equals(p.get("companyId")))
                    .findFirst().map(c -> company(c, base)).orElse("<Companies/>");
            case "GetCompanyStores" -> list("CompanyStores", STORES.stream()
                    .filter(s -> String.valueOf(s.companyId()).equals(p.get("companyId")))
                    .map(ShopService::store).collect(Collectors.toList()));
            case "GetCompanyStore" -> STORES.stream().filter(s -> String.valueOf(s.id()).equals(p.get("storeId")))
                    .findFirst().map(ShopService::store).orElse("<CompanyStores/>");
            case "GetProductTypes" -> named("ProductTypes", "ProductType", PRODUCT_TYPES, lang);
            case "GetTimePeriods" -> named("TimePeriods", "TimePeriod", TIME_PERIODS, lang);
            case "GetBlogEntries" -> blogEntries(p.get("pageIndex"), p.get("pageSize"), base);
            case "GetBlogEntry" -> BLOG.stream().filter(b -> String.valueOf(b.id()).equals(p.get("blogEntryId")))
                    .findFirst().map(b -> blogEntry(b, base)).orElse("<BlogEntries/>");
            case "LikeBlogEntry" -> code(like(key, p.get("blogEntryId")));
            case "GetFacebookText" -> "<FacebookText>" + el("Header", FACEBOOK_TEXT[lang][0])
                    + el("Commercial", FACEBOOK_TEXT[lang][1]) + el("From", FACEBOOK_TEXT[lang][2])
                    + el("ByDelivered", FACEBOOK_TEXT[lang][3]) + "</FacebookText>";
            default -> null;
        };
    }

    /** 0 = swe, 1 = ger, 2 = eng; anything else is swe. */
    private static int language(String language) {
        return "ger".equals(language) ? 1 : "eng".equals(language) ? 2 : 0;
    }

    // ----- Logins and state changes --------------------------------------------------------------
    private static User loginEmail(String email, String password) {
        synchronized (STATE) {
            for (User user : EMAIL_USERS) {
                if (user.email.equalsIgnoreCase(email) && user.password.equals(password)) {
                    LOGINS.put(user.authKey, user);
                    return user;
                }
            }
            return null;
        }
    }

    private static User loginSocial(String network, String token) {
        if (token.isEmpty()) {
            return null;
        }
        synchronized (STATE) {
            User user = SOCIAL_USERS.computeIfAbsent(network + ":" + token, t -> new User(null, null));
            LOGINS.put(user.authKey, user);
            return user;
        }
    }

    private static String loginResponse(User user) {
        return user == null ? "<ResponseLogin/>" : "<ResponseLogin>" + el("AuthKey", user.authKey) + "</ResponseLogin>";
    }

    private static boolean changePassword(String key, String oldPassword, String newPassword) {
        synchronized (STATE) {
            User user = LOGINS.get(key);
            if (user == null || user.password == null || !user.password.equals(oldPassword)) {
                return false;
            }
            user.password = newPassword;
            return true;
        }
    }

    private static List<Product> myList(String key) {
        synchronized (STATE) {
            User user = LOGINS.get(key);
            return user == null ? List.of() : user.myList.stream().map(ShopService::productById).collect(Collectors.toList());
        }
    }

    private static boolean addToMyList(String key, Product product) {
        synchronized (STATE) {
            User user = LOGINS.get(key);
            if (user == null || product == null) {
                return false;
            }
            user.myList.add(product.id());   // already there: stays once
            return true;
        }
    }

    private static boolean removeFromMyList(String key, Product product) {
        synchronized (STATE) {
            User user = LOGINS.get(key);
            return user != null && product != null && user.myList.remove(product.id());
        }
    }

    private static boolean like(String key, String blogEntryId) {
        Blog blog = BLOG.stream().filter(b -> String.valueOf(b.id()).equals(blogEntryId)).findFirst().orElse(null);
        synchronized (STATE) {
            User user = LOGINS.get(key);
            return user != null && blog != null && LIKES.computeIfAbsent(blog.id(), id -> new HashSet<>()).add(user);
        }
    }

    private static int likes(Blog blog) {
        synchronized (STATE) {
            return blog.likes() + LIKES.getOrDefault(blog.id(), Set.of()).size();
        }
    }

    private static boolean emailMyList(String key, int lang, String fromName, String toEmail) {
        List<Product> products = myList(key);
        if (products.isEmpty() || !EMAIL.matcher(toEmail).matches()) {
            return false;
        }
        StringBuilder lines = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : products) {
            lines.append(product.name()).append(" - ").append(product.price().toPlainString()).append('\n');
            total = total.add(product.price());
        }
        lines.append("Total: ").append(total.toPlainString()).append('\n');
        sendEmail(toEmail, fromName, String.format(SUBJECTS[lang][1], fromName), lines.toString());
        return true;
    }

    private static boolean emailProduct(int lang, Product product, String fromName, String toEmail) {
        if (product == null || !EMAIL.matcher(toEmail).matches()) {
            return false;
        }
        String lines = product.name() + " - " + product.price().toPlainString() + "\n" + product.buyUrl() + "\n";
        sendEmail(toEmail, fromName, String.format(SUBJECTS[lang][0], fromName, product.name()), lines);
        return true;
    }

    private static void sendEmail(String to, String from, String subject, String lines) {
        String mail = "To: " + to + "\nFrom: " + from + "\nSubject: " + subject + "\n\n" + lines;
        synchronized (STATE) {
            lastEmail = mail;
        }
        System.out.println("----- email (not sent) -----\n" + mail + "----------------------------");
    }

    // ----- Products ------------------------------------------------------------------------------
    private static Product productById(int id) {
        return PRODUCTS.stream().filter(x -> x.id() == id).findFirst().orElse(null);
    }

    private static Product findProduct(String id) {
        return PRODUCTS.stream().filter(x -> String.valueOf(x.id()).equals(id)).findFirst().orElse(null);
    }

    /** Fewest days since added first; equal days: highest id first. */
    private static List<Product> newestFirst(Predicate<Product> filter) {
        return PRODUCTS.stream().filter(filter)
                .sorted(Comparator.comparingInt(Product::daysSinceAdded).thenComparing(Product::id, Comparator.reverseOrder()))
                .collect(Collectors.toList());
    }

    private static Predicate<Product> filter(Map<String, String> p) {
        Set<String> companies = idSet(p.get("companyIds"));
        Set<String> types = idSet(p.get("productTypeIds"));
        String periodId = p.getOrDefault("timePeriodId", "").trim();
        Named period = TIME_PERIODS.stream().filter(t -> String.valueOf(t.id()).equals(periodId)).findFirst().orElse(null);
        return x -> (companies == null || companies.contains(String.valueOf(x.companyId())))
                && (types == null || types.contains(String.valueOf(x.typeId())))
                && (periodId.isEmpty() || (period != null && (period.days() == 0 || x.daysSinceAdded() <= period.days())));
    }

    /** The ids of a comma list (a trailing comma allowed), or null (= any) when it holds none. */
    private static Set<String> idSet(String list) {
        if (list == null) {
            return null;
        }
        Set<String> ids = Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        return ids.isEmpty() ? null : ids;
    }

    /** count items from startIndex; a missing or invalid startIndex is 0, a missing or invalid count is all. */
    private static <T> List<T> page(List<T> items, String startIndex, String count) {
        int from = Math.min(Math.max(number(startIndex, 0), 0), items.size());
        int n = number(count, -1);
        int to = n < 0 ? items.size() : (int) Math.min((long) from + n, items.size());
        return items.subList(from, to);
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ----- XML -----------------------------------------------------------------------------------
    private static String esc(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&apos;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private static String code(boolean success) {
        return "<Response>" + el("ResponseCode", success ? 0 : 1) + "</Response>";
    }

    private static String list(String root, List<String> items) {
        return items.isEmpty() ? "<" + root + "/>" : "<" + root + ">" + String.join("", items) + "</" + root + ">";
    }

    private static String products(List<Product> products, String base) {
        return list("Products", products.stream().map(x -> product(x, base)).collect(Collectors.toList()));
    }

    private static String product(Product x, String base) {
        return "<Product>" + el("Id", x.id()) + el("Name", x.name()) + el("Price", x.price().toPlainString())
                + el("CompanyId", x.companyId()) + el("Popularity", x.popularity()) + el("BuyURL", x.buyUrl())
                + el("ImageSmallURL", base + "/images/product/" + x.id() + "/small.png")
                + el("ImageLargeURL", base + "/images/product/" + x.id() + "/large.png") + "</Product>";
    }

    private static String company(Company c, String base) {
        boolean hasStores = STORES.stream().anyMatch(s -> s.companyId() == c.id());
        return "<Company>" + el("Id", c.id()) + el("Name", c.name())
                + el("ImageSmallURL", base + "/images/company/" + c.id() + "/small.png")
                + el("ImageLargeURL", base + "/images/company/" + c.id() + "/large.png")
                + el("HasStores", hasStores) + "</Company>";
    }

    private static String store(Store s) {
        StringBuilder sb = new StringBuilder("<CompanyStore>").append(el("Id", s.id())).append(el("CompanyId", s.companyId()))
                .append(el("Name", s.name())).append(el("Latitude", s.latitude())).append(el("Longitude", s.longitude()));
        for (int d = 0; d < DAYS.length; d++) {
            sb.append(el(DAYS[d], s.hours()[d]));
        }
        return sb.append("</CompanyStore>").toString();
    }

    private static String named(String root, String item, List<Named> all, int lang) {
        return list(root, all.stream().map(n -> "<" + item + ">" + el("Id", n.id()) + el("Name", n.names()[lang]) + "</" + item + ">")
                .collect(Collectors.toList()));
    }

    /** Page pageIndex (from 0) of pageSize entries, newest first; a missing or invalid pageSize is all. */
    private static String blogEntries(String pageIndex, String pageSize, String base) {
        List<Blog> newest = BLOG.stream()
                .sorted(Comparator.comparingInt(Blog::daysSincePosted).thenComparing(Blog::id, Comparator.reverseOrder()))
                .collect(Collectors.toList());
        long size = number(pageSize, -1);
        long from = Math.max(number(pageIndex, 0), 0) * (size > 0 ? size : newest.size());
        List<Blog> page = from >= newest.size() ? List.of()
                : newest.subList((int) from, (int) Math.min(from + (size > 0 ? size : newest.size()), newest.size()));
        return list("BlogEntries", page.stream().map(b -> blogEntry(b, base)).collect(Collectors.toList()));
    }

    private static String blogEntry(Blog b, String base) {
        return "<BlogEntry>" + el("Id", b.id()) + el("Title", b.title()) + el("Introduction", b.introduction())
                + el("Text", b.text()) + el("Links", b.links()) + el("Likes", likes(b))
                + el("ImageURL", base + "/images/blog/" + b.id() + "/image.png") + "</BlogEntry>";
    }

    // ----- Images --------------------------------------------------------------------------------
    /** A PNG of one solid colour for /images/{product|company}/{id}/{small|large}.png or /images/blog/{id}/image.png. */
    private static byte[] image(String path) throws IOException {
        Matcher m = IMAGE.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String kind = m.group(1);
        String size = m.group(3);
        int id = number(m.group(2), -1);
        boolean known = switch (kind) {
            case "product" -> !size.equals("image") && productById(id) != null;
            case "company" -> !size.equals("image") && COMPANIES.stream().anyMatch(c -> c.id() == id);
            default -> size.equals("image") && BLOG.stream().anyMatch(b -> b.id() == id);
        };
        if (!known) {
            return null;
        }
        int w = size.equals("small") ? 120 : 300;
        int h = size.equals("image") ? 150 : w;
        float hue = (kind.equals("product") ? 0f : kind.equals("company") ? 0.33f : 0.66f) + id * 0.037f;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Color.HSBtoRGB(hue % 1f, 0.6f, 0.9f));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
