// Server stand-in for the app's back end, for tests and the start only: a small in-memory HTTP
// server on 127.0.0.1 that answers the app's calls. It is not the real server.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request path to a Store call. Answers are the envelope
 * {"code":0,"success":true,"msg":"...","data":...}; a refusal has a non-zero code, success false
 * and a readable msg. The session is the cookie SESSION set at login and registration.
 */
public class StubServer {

    /** Every code "sent" by SMS or e-mail, and other notable events, in order. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final List<Object[]> routes = new ArrayList<>();
    private final boolean verbose;

    private StubServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        store = new Store(Store.loadSeed());
        addRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, Boolean.getBoolean("stubserver.verbose"));
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The lock each request is answered under; a test holds it to keep answers back. */
    public Object lock() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        StubServer s = new StubServer(port, true);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    /** Writes a line to System.out and the in-memory log. */
    static void log(String line) {
        LOG.add(line);
        System.out.println("[stubserver] " + line);
    }

    /** The latest SMS or e-mail code sent to that phone number or address, or null. */
    public static String lastCode(String phoneOrEmail) {
        synchronized (LOG) {
            for (int i = LOG.size() - 1; i >= 0; i--) {
                String l = LOG.get(i);
                if (l.startsWith("SMS to " + phoneOrEmail + " ") || l.startsWith("Email to " + phoneOrEmail + " ")) {
                    return l.substring(l.lastIndexOf(": ") + 2);
                }
            }
        }
        return null;
    }

    /** A refusal: the answer gets this code and message. */
    static class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A success with its own message. */
    static class Msg {
        final String msg;
        final Object data;

        Msg(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    /** A non-JSON answer (HTML page or image). */
    static class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its parameters (query and body), path groups, session and base URL. */
    static class Req {
        String path;
        String rawQuery;
        Map<String, String> params = new HashMap<>();
        String[] groups;
        String session;
        Store.Account user;
        String base;
        /** Set by login and registration: the session cookie to hand out. */
        String newSession;

        String s(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    interface Handler {
        Object call(Req r);
    }

    private void route(String regex, Handler h) {
        routes.add(new Object[]{Pattern.compile(regex), h});
    }

    private void addRoutes() {
        Store s = store;
        // users and sessions
        route("/app/user/login", s::login);
        route("/app/user/register_v1", s::registerV1);
        route("/app/user/register", s::register);
        route("/util/sms/([^/]+)/([^/]+)", r -> s.sendCode(r, true));
        route("/util/email/([^/]+)/([^/]+)", r -> s.sendCode(r, false));
        route("/app/user/realname", s::realname);
        route("/app/user/verify", s::verify);
        route("/app/user/reset_password", s::resetPassword);
        route("/app/user/change_password", s::changePassword);
        route("/app/user/check_password", s::checkPassword);
        route("/app/user/set_ppwd", s::setPpwd);
        route("/app/user/reset_ppwd", s::resetPpwd);
        route("/app/user/change_ppwd", s::changePpwd);
        route("/app/user/secret", s::secret);
        route("/app/user/search", s::search);
        route("/app/user/nickname", s::nickname);
        route("/app/user/email", r -> s.setAddress(r, false));
        route("/app/user/phone", r -> s.setAddress(r, true));
        route("/app/user/change_phone", s::changePhone);
        route("/app/user/change_phone_v2", s::changePhoneV2);
        route("/app/user/avatar", s::postAvatar);
        route("/avatar/(\\d+)", s::getAvatar);
        route("/app/myOrganization/([^/]+)", s::organization);
        // contacts and payments
        route("/app/contacts", s::contacts);
        route("/app/contact/add", s::addContact);
        route("/app/contact/delete", s::deleteContact);
        route("/app/contact/remark", s::remark);
        route("/app/payment", s::payment);
        route("/app/transactions", s::transactions);
        // wallet
        route("/app/balances", s::balances);
        route("/app/bills/(\\d+)", s::bills);
        route("/app/fingates", s::fingates);
        route("/app/fingate", s::addFingate);
        route("/app/deposit/wechat", s::wechat);
        route("/app/deposit/bank_code", s::bankCode);
        route("/app/deposit/bank", s::topupBank);
        route("/app/banks", s::banks);
        route("/app/bank/add", s::addBank);
        route("/app/bank/remove", s::removeBank);
        route("/app/withdraw", s::withdraw);
        // market and exchange
        route("/app/market/orders", s::marketOrders);
        route("/app/market/shiji", r -> s.ticker());
        route("/app/market/([^/]+)", r -> s.ticker());
        route("/app/exchange/orders/(\\d+)", s::myOffers);
        route("/app/exchange/order", s::placeOffer);
        route("/app/exchange/cancel", s::cancelOffer);
        route("/app/banners", s::banners);
        route("/app/version", r -> s.version());
        route("/app/messages", s::messages);
        // products
        route("/app/products/(\\d+)", s::products);
        route("/app/product/([^/]+)", s::product);
        route("/app/order", s::order);
        route("/app/orders/(\\d+)", s::orders);
        route("/app/orderDetail/([^/]+)", s::orderDetail);
        // dictionaries, feedback, pages
        route("/app/dict/jobType_list", r -> s.jobTypes());
        route("/app/region/region_list/([^/]+)", s::regions);
        route("/app/feedback", s::feedback);
        route("/agreement", r -> s.page("agreement"));
        route("/lottery/index.html", r -> s.page("lottery"));
        route("/img/([\\w-]+)\\.png", r -> new Raw(200, "image/png", Store.png(r.groups[0])));
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        Object out;
        int code = 0;
        try {
            r.path = ex.getRequestURI().getPath();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            parseForm(r.rawQuery, r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (type != null && type.contains("json")) {
                    JSONObject o = JSON.parseObject(text);
                    for (String k : o.keySet()) {
                        r.params.put(k, o.getString(k));
                    }
                } else {
                    parseForm(text, r.params);
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            r.session = cookie(ex.getRequestHeaders().get("Cookie"), "SESSION");
            Handler h = null;
            for (Object[] rt : routes) {
                Matcher m = ((Pattern) rt[0]).matcher(r.path);
                if (m.matches()) {
                    r.groups = new String[m.groupCount()];
                    for (int i = 0; i < r.groups.length; i++) {
                        r.groups[i] = m.group(i + 1);
                    }
                    h = (Handler) rt[1];
                    break;
                }
            }
            if (h == null) {
                throw new Refuse(404, "接口不存在");
            }
            synchronized (store) {
                r.user = store.sessionUser(r.session);
                out = h.call(r);
            }
        } catch (Refuse e) {
            code = e.code;
            out = e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = new Refuse(500, "服务器错误");
        }
        if (verbose) {
            System.out.println("[stubserver] " + ex.getRequestMethod() + " " + r.path + " -> " + code);
        }
        String sid = r.newSession != null ? r.newSession : (r.user != null ? r.session : null);
        if (sid != null) {
            ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + sid + "; Path=/");
        }
        int status = 200;
        byte[] bytes;
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            status = raw.status;
            ex.getResponseHeaders().set("Content-Type", raw.type);
            bytes = raw.body;
        } else {
            JSONObject env = new JSONObject(true);
            env.put("code", code);
            env.put("success", code == 0);
            if (out instanceof Refuse) {
                env.put("msg", ((Refuse) out).getMessage());
                env.put("data", null);
            } else if (out instanceof Msg) {
                env.put("msg", ((Msg) out).msg);
                env.put("data", ((Msg) out).data);
            } else {
                env.put("msg", "成功");
                env.put("data", out);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            bytes = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String cookie(List<String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            for (String part : h.split(";")) {
                String t = part.trim();
                if (t.startsWith(name + "=")) {
                    return t.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
