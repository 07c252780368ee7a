package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stands in for the app's web API, which cannot be had here: the hosts of the Api companion URLs
 * (login, sign-up, password resend, channel list, app update, payment options, purchase test), the
 * purchase URLs that the payment options hand out, the IP lookup, the 403 logger and the player
 * page. A JDK-only HTTP server on 127.0.0.1 (a free port) over the data files in stubs/data, which
 * it loads into memory at start: sign-ups, logins, purchases and the test hooks change only that
 * copy. Accounts start unpaid with no credit; only the static test hooks below, which no HTTP
 * request reaches, give credit or a paid date.
 */
public final class StubServer {
    public static final String UPDATE_PATH = "/files/appupdate.php";
    public static final String LOGIN_PATH = "/ajax/login.php";
    public static final String PASSWORD_RESET_PATH = "/ajax/resend_password.php";
    public static final String SIGNUP_PATH = "/ajax/signup.php";
    public static final String PAYMENT_OPTIONS_PATH = "/ajax/payment_options.php";
    public static final String PURCHASE_PATH = "/ajax/purchase.php";
    public static final String PURCHASE_TEST_PATH = "/ajax/account_sync_test.php";
    public static final String CHANNELS_PATH = "/ajax/get_live.php";
    public static final String IP_LOOKUP_PATH = "/ip";
    public static final String REPORT_403_PATH = "/403logger.php";
    public static final String PLAYER_PATH = "/s0/index-video.html";

    /** The Google sign-in stand-in hands out idToken = this prefix + the account's e-mail. */
    public static final String GOOGLE_TOKEN_PREFIX = "stub-google:";
    /** The third wrong password in a row, and every password login for LOCK_MILLIS after it, is denied. */
    public static final int MAX_FAILURES = 3;
    public static final long LOCK_MILLIS = 5 * 60 * 1000L;

    // Texts the app matches (LoginActivity doLogin and the sign-up dialog)
    static final String UNKNOWN_EMAIL = "E-Mail nicht gefunden.";
    static final String SIGNUP_DONE = "Vielen Dank! Bitte bestätigen Sie Ihre Registrierung mit der E-Mail, die wir an %s geschickt haben.";
    static final String SIGNUP_EXISTS = "Dieses Konto existiert bereits.";
    static final String SIGNUP_FAILED = "Das Konto konnte leider nicht erstellt werden.";
    static final String RESET_DONE = "Ein neues Passwort wurde an %s geschickt.";

    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static State state;

    private StubServer() {
    }

    // ---------------------------------------------------------------------------------------------
    // Start and stop

    /** Starts the server on the data files of stubs/data (or system property sf.stub_data). */
    public static String start() throws IOException {
        return start(new File(System.getProperty("sf.stub_data", "stubs/data")));
    }

    /**
     * Starts a fresh server over the files in dataDir (stopping one that runs) and returns its base
     * URL, e.g. "http://127.0.0.1:41234".
     */
    public static synchronized String start(File dataDir) throws IOException {
        stop();
        State loaded = State.load(dataDir);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.createContext("/", StubServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        // The dispatcher thread takes the daemon state of the thread that starts it, so a test
        // run that forgets stop() still ends.
        Thread starter = new Thread(s::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (LOCK) {
            state = loaded;
        }
        server = s;
        baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            baseUrl = null;
        }
    }

    public static synchronized String baseUrl() {
        if (baseUrl == null) throw new IllegalStateException("stub server not started");
        return baseUrl;
    }

    // ---------------------------------------------------------------------------------------------
    // Settings that point the app at this server

    /** Api companion var name -> URL on this server (the two with %s keep it, as in Api.kt). */
    public static Map<String, String> urls() {
        String base = baseUrl();
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("SF_APP_UPDATE", base + UPDATE_PATH);
        urls.put("SF_API_LOGIN", base + LOGIN_PATH);
        urls.put("SF_API_PASSWORD_RESET", base + PASSWORD_RESET_PATH);
        urls.put("SF_API_SIGNUP", base + SIGNUP_PATH);
        urls.put("SF_API_PURCHASE_OPTIONS", base + PAYMENT_OPTIONS_PATH + "?api_token=%s");
        urls.put("SF_API_PURCHASE_TEST", base + PURCHASE_TEST_PATH + "?email=%s");
        urls.put("GET_HTML5_CHANNELS_URL", base + CHANNELS_PATH);
        urls.put("IP_LOOKUP_URL", base + IP_LOOKUP_PATH);
        return urls;
    }

    /** The 403 report URL (Api.SF_API_403_LOGGER, used by Html5Activity.onVideoLoadError). */
    public static String reportUrl() {
        return baseUrl() + REPORT_403_PATH;
    }

    /**
     * The remote-config keys of utils/FirebaseConstants.java that LauncherActivity.loadFirebase copies
     * into the Api vars, with this server's URLs.
     */
    public static Map<String, String> remoteConfig() {
        Map<String, String> urls = urls();
        Map<String, String> config = new LinkedHashMap<>();
        config.put("api_update", urls.get("SF_APP_UPDATE"));
        config.put("api_login", urls.get("SF_API_LOGIN"));
        config.put("api_list_channels", urls.get("GET_HTML5_CHANNELS_URL"));
        config.put("api_payment_test", urls.get("SF_API_PURCHASE_TEST"));
        config.put("api_payment_options", urls.get("SF_API_PURCHASE_OPTIONS"));
        return config;
    }

    public static File writeRemoteConfig(File file) throws IOException {
        return writeRemoteConfig(file, Collections.emptyMap());
    }

    /**
     * Writes the remote-config override file (remoteConfig() plus the extra keys, e.g.
     * billing_enabled or advertising) and names it in system property sf.remote_config, which the
     * remote-config stand-in reads on fetch.
     */
    public static File writeRemoteConfig(File file, Map<String, String> extra) throws IOException {
        Properties properties = new Properties();
        properties.putAll(remoteConfig());
        properties.putAll(extra);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            properties.store(out, "remote config overrides: the api_* endpoints of the stub web server");
        }
        System.setProperty("sf.remote_config", file.getAbsolutePath());
        return file;
    }

    // ---------------------------------------------------------------------------------------------
    // Test hooks (no HTTP request reaches these)

    /** Adds cents to the account's credit; returns the new balance. */
    public static int giveCredit(String email, int cents) {
        synchronized (LOCK) {
            Account a = account(email);
            a.balance += cents;
            return a.balance;
        }
    }

    /** Sets the account's paid date (unix seconds, 0 = never paid). */
    public static void setPaidUntil(String email, long epochSeconds) {
        synchronized (LOCK) {
            account(email).paidUntil = epochSeconds;
        }
    }

    public static int balance(String email) {
        synchronized (LOCK) {
            return account(email).balance;
        }
    }

    public static long paidUntil(String email) {
        synchronized (LOCK) {
            return account(email).paidUntil;
        }
    }

    public static boolean hasAccount(String email) {
        synchronized (LOCK) {
            return state().accounts.containsKey(norm(email));
        }
    }

    /** Whether the account has logged in with a Google token. */
    public static boolean isGoogleLinked(String email) {
        synchronized (LOCK) {
            return account(email).google;
        }
    }

    public static String apiToken(String email) {
        synchronized (LOCK) {
            return account(email).apiToken;
        }
    }

    /** Adds an unpaid account with no credit, as a sign-up would; returns its id. */
    public static long addAccount(String email, String password) {
        synchronized (LOCK) {
            if (state().accounts.containsKey(norm(email))) throw new IllegalArgumentException("account exists: " + email);
            return state().create(email, password).id;
        }
    }

    /** The mails sent to an address (sign-up confirmation, new password), oldest first. */
    public static List<String> mails(String email) {
        synchronized (LOCK) {
            return new ArrayList<>(state().mails.getOrDefault(norm(email), Collections.emptyList()));
        }
    }

    /** The 403 reports received, each the query fields of one report. */
    public static List<Map<String, String>> reports() {
        synchronized (LOCK) {
            return new ArrayList<>(state().reports);
        }
    }

    /** Every request received, as "METHOD /path?query", oldest first. */
    public static List<String> requests() {
        synchronized (LOCK) {
            return new ArrayList<>(state().requests);
        }
    }

    /** Changes the version on offer (the bytes stay those of the data file). */
    public static void setUpdate(int versionCode, String versionName) {
        synchronized (LOCK) {
            state().updateCode = versionCode;
            state().updateName = versionName;
        }
    }

    private static State state() {
        if (state == null) throw new IllegalStateException("stub server not started");
        return state;
    }

    private static Account account(String email) {
        Account a = state().accounts.get(norm(email));
        if (a == null) throw new IllegalArgumentException("no account " + email);
        return a;
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    private static void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> fields = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                fields.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            // A request is logged under the lock that its answer takes, so whoever counts it sees
            // what it changed (a login's failure count, say); the answers are small.
            synchronized (LOCK) {
                state.requests.add(method + " " + ex.getRequestURI());
                boolean get = "GET".equals(method);
                boolean post = "POST".equals(method);
                switch (path) {
                    case UPDATE_PATH:
                        if (get || "HEAD".equals(method)) update(ex, fields, get);
                        else send(ex, 405, "text/plain", "");
                        break;
                    case LOGIN_PATH:
                        if (post) sendJson(ex, login(fields));
                        else send(ex, 405, "text/plain", "");
                        break;
                    case SIGNUP_PATH:
                        if (post) send(ex, 200, "text/html; charset=utf-8", signup(fields));
                        else send(ex, 405, "text/plain", "");
                        break;
                    case PASSWORD_RESET_PATH:
                        if (post) send(ex, 200, "text/html; charset=utf-8", passwordReset(fields));
                        else send(ex, 405, "text/plain", "");
                        break;
                    case CHANNELS_PATH:
                        if (get) sendJson(ex, channels());
                        else send(ex, 405, "text/plain", "");
                        break;
                    case PAYMENT_OPTIONS_PATH:
                        if (get) sendJson(ex, paymentOptions(fields));
                        else send(ex, 405, "text/plain", "");
                        break;
                    case PURCHASE_PATH:
                        if (get) sendJson(ex, purchase(fields));
                        else send(ex, 405, "text/plain", "");
                        break;
                    case PURCHASE_TEST_PATH:
                        if (get) sendJson(ex, purchaseTest(fields));
                        else send(ex, 405, "text/plain", "");
                        break;
                    case IP_LOOKUP_PATH:
                        send(ex, 200, "text/plain; charset=utf-8", ex.getRemoteAddress().getAddress().getHostAddress());
                        break;
                    case REPORT_403_PATH:
                        state.reports.add(fields);
                        send(ex, 200, "text/plain; charset=utf-8", "OK");
                        break;
                    case PLAYER_PATH:
                        player(ex, fields);
                        break;
                    default:
                        send(ex, 404, "text/plain; charset=utf-8", "Not Found");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** HEAD answers the headers only; GET also the file's bytes. 204 when nothing newer than ?code. */
    private static void update(HttpExchange ex, Map<String, String> fields, boolean withBytes) throws IOException {
        int code;
        try {
            code = Integer.parseInt(fields.getOrDefault("code", "0").trim());
        } catch (NumberFormatException e) {
            code = 0;
        }
        int newest;
        String name;
        String file;
        byte[] apk;
        synchronized (LOCK) {
            newest = state.updateCode;
            name = state.updateName;
            file = state.apkName;
            apk = state.apk;
        }
        if (newest <= code) {
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(204, -1);
            return;
        }
        ex.getResponseHeaders().set("version-code", Integer.toString(newest));
        ex.getResponseHeaders().set("version-name", name);
        ex.getResponseHeaders().set("size", Integer.toString(apk.length));
        if (withBytes) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file + "\"");
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else {
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(200, -1);
        }
    }

    private static Map<String, Object> login(Map<String, String> f) {
        String email = norm(f.get("email"));
        String password = f.getOrDefault("password", "");
        String token = f.getOrDefault("token", "");
        synchronized (LOCK) {
            Account a = state.accounts.get(email);
            if (a == null) return loginFailed(UNKNOWN_EMAIL);
            // A Google token logs in the account it names, and links it
            if (token.startsWith(GOOGLE_TOKEN_PREFIX) && norm(token.substring(GOOGLE_TOKEN_PREFIX.length())).equals(email)) {
                a.google = true;
                a.failures = 0;
                return loginOk(a);
            }
            long now = now();
            if (a.failures >= MAX_FAILURES) {
                if (now - a.lastFailure < LOCK_MILLIS) return loginFailed("LOGIN_DENIED");
                a.failures = 0;
            }
            if (!checkPassword(a.passwordHash, password)) {
                a.failures++;
                a.lastFailure = now;
                return loginFailed(a.failures >= MAX_FAILURES ? "LOGIN_DENIED" : "BAD");
            }
            a.failures = 0;
            return loginOk(a);
        }
    }

    private static Map<String, Object> loginOk(Account a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", true);
        r.put("message", "OK");
        r.put("id", Long.toString(a.id));
        r.put("api_token", a.apiToken);
        r.put("paid_until", Long.toString(a.paidUntil));
        r.put("account_balance", a.balance);
        return r;
    }

    private static Map<String, Object> loginFailed(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", false);
        r.put("message", message);
        return r;
    }

    private static String signup(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        String password = f.getOrDefault("password", "");
        synchronized (LOCK) {
            if (!EMAIL.matcher(email).matches() || password.isBlank() || !password.equals(f.get("password2"))) {
                return SIGNUP_FAILED;
            }
            if (state.accounts.containsKey(norm(email))) return SIGNUP_EXISTS;
            state.create(email, password);
            // No mail leaves the server. The text is only stored in State.mails for mails(),
            // although the answer still tells the user a confirmation mail was sent.
            state.mail(email, "Bitte bestätigen Sie Ihre Registrierung für " + email + ".");
            return String.format(SIGNUP_DONE, email);
        }
    }

    /** A known address gets a new password by mail; an unknown one an empty answer. */
    private static String passwordReset(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        synchronized (LOCK) {
            Account a = state.accounts.get(norm(email));
            if (a == null) return "";
            String password = randomPassword();
            a.passwordHash = hashPassword(password);
            a.failures = 0;
            // The new password is not mailed anywhere. Tests can read it only through mails(), and
            // the stored hash changes at once, so the old password stops working before any mail
            // could have been read.
            state.mail(email, "Ihr neues Passwort: " + password);
            return String.format(RESET_DONE, email);
        }
    }

    /** The channel list with each channel's programme now and next, computed at request time. */
    private static Map<String, Object> channels() {
        long now = now();
        ZonedDateTime dayStart = Instant.ofEpochMilli(now).atZone(BERLIN).toLocalDate().atStartOfDay(BERLIN);
        long dayEnd = dayStart.plusDays(1).toLocalDate().atStartOfDay(BERLIN).toInstant().toEpochMilli();
        String host = baseUrl.substring("http://".length());
        Map<String, Object> list = new LinkedHashMap<>();
        synchronized (LOCK) {
            for (Channel c : state.channels) {
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("id", c.id);
                j.put("station", c.station);
                j.put("html5name", c.html5name);
                j.put("lowerstation", c.lowerstation);
                j.put("viewer", c.viewer);
                j.put("image", c.image);
                j.put("country", c.country);
                j.put("mdp", c.mdp.replace("{host}", host));
                j.put("membership_status", c.membershipStatus);
                // The programmes do not come from a broadcast schedule. They are the
                // programmes.tsv rows for the channel, repeated from Berlin midnight. For example,
                // with a 60-minute and a 30-minute entry at 01:40, the loop passes 00:00–01:00 and
                // 01:00–01:30 and stops at the first entry again, 01:30–02:30, with the second
                // entry as next.
                List<Programme> cycle = state.programmes.getOrDefault(c.html5name, Collections.emptyList());
                if (!cycle.isEmpty()) {
                    long start = dayStart.toInstant().toEpochMilli();
                    int i = 0;
                    long end;
                    while (true) {
                        end = Math.min(start + cycle.get(i % cycle.size()).minutes * 60000L, dayEnd);
                        if (now < end) break;
                        start = end;
                        i++;
                    }
                    Programme current = cycle.get(i % cycle.size());
                    // the cycle starts again at midnight
                    Programme next = end == dayEnd ? cycle.get(0) : cycle.get((i + 1) % cycle.size());
                    // The app adds 1 h to UK and 6 h to US times (StationFactory)
                    long shift = c.lowerstation.regionMatches(true, 0, "UK", 0, 2) ? 3600
                            : c.lowerstation.regionMatches(true, 0, "US", 0, 2) ? 6 * 3600 : 0;
                    j.put("title", current.title);
                    j.put("nexttitle", next.title);
                    j.put("description", current.description);
                    j.put("beginn", start / 1000 - shift);
                    j.put("ende", end / 1000 - shift);
                }
                list.put(c.html5name, j);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", true);
        r.put("channelname", list);
        return r;
    }

    private static Map<String, Object> paymentOptions(Map<String, String> f) {
        String token = f.getOrDefault("api_token", "");
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (LOCK) {
            if (state.byToken(token) == null) {
                r.put("message", "NO_SF_USER");
                return r;
            }
            List<Object> options = new ArrayList<>();
            for (Option o : state.options) {
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("months", o.months);
                j.put("price_in_euro", BigDecimal.valueOf(o.cents, 2));
                j.put("incl_discount_in_percent", o.discount);
                j.put("purchase_url", baseUrl + PURCHASE_PATH + "?api_token=" + encode(token)
                        + "&months=" + o.months + "&cs=" + checksum(token, Integer.toString(o.months)));
                options.add(j);
            }
            r.put("message", "OK");
            r.put("payment_options", options);
        }
        return r;
    }

    /** Pays the option's months from the account's credit. */
    private static Map<String, Object> purchase(Map<String, String> f) {
        String token = f.getOrDefault("api_token", "");
        String months = f.getOrDefault("months", "");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ok", false);
        synchronized (LOCK) {
            if (!checksum(token, months).equals(f.get("cs"))) {
                r.put("message", "URL_CS_INVALID");
                return r;
            }
            Option option = null;
            for (Option o : state.options) {
                if (Integer.toString(o.months).equals(months)) option = o;
            }
            if (option == null) {
                r.put("message", "DATA_INVALID");
                return r;
            }
            Account a = state.byToken(token);
            if (a == null) {
                r.put("message", "NO_SF_USER");
                return r;
            }
            long now = now();
            if (a.paidUntil * 1000 > now) {
                r.put("message", "ALREADY_PLUS_MEMBER");
                return r;
            }
            if (a.balance < option.cents) {
                r.put("message", "NOT_ENOUGH_CREDITS");
                return r;
            }
            a.balance -= option.cents;
            a.paidUntil = Instant.ofEpochMilli(now).atZone(BERLIN).plusMonths(option.months).toEpochSecond();
            r.put("ok", true);
            r.put("message", "OK");
            r.put("paid_until", a.paidUntil);
            r.put("account_balance", a.balance);
        }
        return r;
    }

    /** Whether the account and its partner account at the top-up service name each other. */
    private static Map<String, Object> purchaseTest(Map<String, String> f) {
        String email = norm(f.get("email"));
        String message;
        synchronized (LOCK) {
            Account a = state.accounts.get(email);
            OtrAccount o = state.otrAccounts.get(email);
            if (a == null) message = "MISSING_SF_ACCOUNT";
            else if (o == null) message = "MISSING_OTR_ACCOUNT";
            else if (a.otrId.isEmpty()) message = "NO_OTR_ID";
            else if (o.sfId.isEmpty()) message = "NO_SF_ID";
            else if (!a.otrId.equals(o.id)) message = "NO_OTR_ID_MATCH";
            else if (!o.sfId.equals(Long.toString(a.id))) message = "NO_SF_ID_MATCH";
            else message = "OK";
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("message", message);
        return r;
    }

    /**
     * The player page, served when sec is the hash that Api.generateHash makes: URL-safe Base64
     * without padding of SHA-256 over ip \n path \n mpd \n expires (see stubs/native), with the
     * caller's address as ip, and expires not past.
     */
    private static void player(HttpExchange ex, Map<String, String> f) throws IOException {
        String mpd = f.getOrDefault("mpd", "");
        String expires = f.getOrDefault("expires", "");
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        boolean valid;
        try {
            valid = Long.parseLong(expires) >= now() / 1000
                    && secureHash(ip, PLAYER_PATH, mpd, expires).equals(f.get("sec"));
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (!valid) {
            send(ex, 403, "text/plain; charset=utf-8", "403 Forbidden");
            return;
        }
        String page;
        synchronized (LOCK) {
            page = state.playerPage;
        }
        send(ex, 200, "text/html; charset=utf-8", page.replace("{mpd}", escapeHtml(mpd)));
    }

    static String secureHash(String ip, String path, String mpd, String time) {
        String hash = Base64.getEncoder().encodeToString(sha256(ip + "\n" + path + "\n" + mpd + "\n" + time));
        return hash.replace("+", "-").replace("/", "_").replace("=", "");
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    /** Read through System.currentTimeMillis, so it follows the clock the app sees. */
    private static long now() {
        return System.currentTimeMillis();
    }

    private static void sendJson(HttpExchange ex, Map<String, Object> body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(body));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if ("HEAD".equals(ex.getRequestMethod()) || code == 204) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return fields;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String norm(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String randomPassword() {
        String alphabet = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 10; i++) s.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return s.toString();
    }

    /** sha256:salt:hex of SHA-256 over "salt:password", as in accounts.tsv. */
    static String hashPassword(String password) {
        String salt = randomHex(8);
        return "sha256:" + salt + ":" + hex(sha256(salt + ":" + password));
    }

    static boolean checkPassword(String stored, String password) {
        String[] parts = stored.split(":");
        if (parts.length != 3 || !"sha256".equals(parts[0])) return false;
        return MessageDigest.isEqual(hex(sha256(parts[1] + ":" + password)).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8));
    }

    /** Signs a purchase URL with this run's secret, so only URLs handed out by the server buy. */
    private static String checksum(String token, String months) {
        return hex(sha256(state.secret + "\n" + token + "\n" + months)).substring(0, 32);
    }

    // ---------------------------------------------------------------------------------------------
    // Data

    static final class Account {
        long id;
        String email;
        String passwordHash;
        String apiToken;
        long paidUntil;
        int balance;
        boolean google;
        String otrId;
        int failures;
        long lastFailure;
    }

    static final class OtrAccount {
        String id;
        String email;
        String sfId;
    }

    static final class Channel {
        String id, html5name, station, lowerstation, viewer, image, country, mdp, membershipStatus;
    }

    static final class Programme {
        int minutes;
        String title, description;
    }

    static final class Option {
        int months, cents, discount;
    }

    static final class State {
        final Map<String, Account> accounts = new LinkedHashMap<>();
        final Map<String, OtrAccount> otrAccounts = new LinkedHashMap<>();
        final List<Channel> channels = new ArrayList<>();
        final Map<String, List<Programme>> programmes = new LinkedHashMap<>();
        final List<Option> options = new ArrayList<>();
        final Map<String, List<String>> mails = new LinkedHashMap<>();
        final List<Map<String, String>> reports = new ArrayList<>();
        final List<String> requests = new ArrayList<>();
        final String secret = randomHex(16);
        int updateCode;
        String updateName;
        String apkName;
        byte[] apk;
        String playerPage;

        static State load(File dir) throws IOException {
            State s = new State();
            for (String[] r : rows(new File(dir, "accounts.tsv"), 8)) {
                Account a = new Account();
                a.id = Long.parseLong(r[0]);
                a.email = r[1];
                a.passwordHash = r[2];
                a.apiToken = r[3];
                a.paidUntil = Long.parseLong(r[4]);
                a.balance = Integer.parseInt(r[5]);
                a.google = "1".equals(r[6]);
                a.otrId = r[7];
                s.accounts.put(norm(a.email), a);
            }
            for (String[] r : rows(new File(dir, "otr_accounts.tsv"), 3)) {
                OtrAccount o = new OtrAccount();
                o.id = r[0];
                o.email = r[1];
                o.sfId = r[2];
                s.otrAccounts.put(norm(o.email), o);
            }
            for (String[] r : rows(new File(dir, "channels.tsv"), 9)) {
                Channel c = new Channel();
                c.id = r[0];
                c.html5name = r[1];
                c.station = r[2];
                c.lowerstation = r[3];
                c.viewer = r[4];
                c.image = r[5];
                c.country = r[6];
                c.mdp = r[7];
                c.membershipStatus = r[8];
                s.channels.add(c);
            }
            for (String[] r : rows(new File(dir, "programmes.tsv"), 4)) {
                Programme p = new Programme();
                p.minutes = Integer.parseInt(r[1]);
                if (p.minutes <= 0) throw new IOException("programmes.tsv: minutes must be positive: " + r[1]);
                p.title = r[2];
                p.description = r[3];
                s.programmes.computeIfAbsent(r[0], k -> new ArrayList<>()).add(p);
            }
            for (String[] r : rows(new File(dir, "payment_options.tsv"), 3)) {
                Option o = new Option();
                o.months = Integer.parseInt(r[0]);
                o.cents = Integer.parseInt(r[1]);
                o.discount = Integer.parseInt(r[2]);
                s.options.add(o);
            }
            Properties update = new Properties();
            try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "update.properties")), StandardCharsets.UTF_8)) {
                update.load(in);
            }
            s.updateCode = Integer.parseInt(update.getProperty("version_code").trim());
            s.updateName = update.getProperty("version_name").trim();
            s.apkName = update.getProperty("apk").trim();
            s.apk = Files.readAllBytes(new File(dir, s.apkName).toPath());
            s.playerPage = new String(Files.readAllBytes(new File(dir, "player.html").toPath()), StandardCharsets.UTF_8);
            return s;
        }

        private static List<String[]> rows(File file, int columns) throws IOException {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] r = line.split("\t", -1);
                if (r.length != columns) throw new IOException(file + ": " + columns + " columns expected: " + line);
                rows.add(r);
            }
            return rows;
        }

        Account byToken(String token) {
            for (Account a : accounts.values()) {
                if (a.apiToken.equals(token)) return a;
            }
            return null;
        }

        Account create(String email, String password) {
            Account a = new Account();
            long max = 1000;
            for (Account other : accounts.values()) max = Math.max(max, other.id);
            a.id = max + 1;
            a.email = email.trim();
            a.passwordHash = hashPassword(password);
            a.apiToken = randomHex(16);
            a.otrId = "";
            accounts.put(norm(email), a);
            return a;
        }

        void mail(String to, String text) {
            mails.computeIfAbsent(norm(to), k -> new ArrayList<>()).add(text);
        }
    }

    /** The start command's server: StubServer [dataDir [remoteConfigFile]]; runs until killed. */
    public static void main(String[] args) throws Exception {
        String base = args.length > 0 ? start(new File(args[0])) : start();
        if (args.length > 1) writeRemoteConfig(new File(args[1]));
        System.out.println("stub server: " + base);
        for (Map.Entry<String, String> e : urls().entrySet()) System.out.println(e.getKey() + "=" + e.getValue());
        new CountDownLatch(1).await();
    }
}
