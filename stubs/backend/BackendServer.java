// Stand-in for the app's own HTTP backend (sign-in, tokens, profile card, QR service, uploads, translation): an in-memory server on 127.0.0.1.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.IMStore;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
    static final long TOKEN_LIFE = 2 * 3600 * 1000L;
    static final String[][] LANGUAGES = {{"zh-cn", "简体中文"}, {"zh-tw", "繁體中文"}, {"en-us", "English"},
            {"ja", "日本語"}, {"ko", "한국어"}, {"fr", "Français"}, {"de", "Deutsch"}, {"es", "Español"},
            {"ru", "Русский"}, {"th", "ไทย"}};
    static final String[][] QUESTIONS = {
            {"How do I add a friend?", "Open the + menu, choose Add friend and enter the friend's account number or scan the friend's QR code."},
            {"How does translation work?", "Pick your translation language in Settings; incoming messages are translated into it."},
            {"How do I set up the QR service?", "Open the QR service, write your questions and answers, set the online hours and download the QR code."}};

    /** One account; fields are public so that a test can read what was stored. */
    public static class User {
        public String id, sig, phone, countryCode, mail, pwd, device, nickname = "", avatar = "";
        public boolean tourist;
        public JSONObject card, service;
        public final Map<String, String> addressBook = new LinkedHashMap<>();
        public final JSONArray subAccounts = new JSONArray();
        public final List<String> feedback = new ArrayList<>();
        public final Set<String> groupContacts = new LinkedHashSet<>();
    }

    static class Session {
        final User user;
        long expires;
        Session(User user, long expires) { this.user = user; this.expires = expires; }
    }

    static class Part {
        String name, filename, type;
        byte[] data;
    }

    /** One parsed request: query and form fields in params, a JSON body in json, uploaded files in parts. */
    static class Req {
        String method, path, auth, lang;
        int status = 200;
        final Map<String, List<String>> params = new HashMap<>();
        final List<Part> parts = new ArrayList<>();
        JSONObject json = new JSONObject();

        String param(String k) {
            List<String> v = params.get(k);
            return v == null ? null : v.get(0);
        }

        String text(String k) { String v = param(k); return v == null ? "" : v.trim(); }

        List<String> all(String k) { List<String> v = params.get(k); return v == null ? new ArrayList<String>() : v; }

        void add(String k, String v) {
            if (!params.containsKey(k)) params.put(k, new ArrayList<String>());
            params.get(k).add(v);
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();
    private final Map<String, String> webSigns = new HashMap<>();
    private final Set<String> dropped = new LinkedHashSet<>();
    private JSONObject version;
    private JSONArray countries;
    private String lastFeedback;
    private int nextId = 1;

    private BackendServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        setLatestVersion("", 0, "", "", false, false);
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/countries.json")) {
            countries = new JSONArray(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            b.server.start();
            return b;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() { return base; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests ----

    /** Forgets every account, session, upload and setting, as a new server would. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        refreshTokens.clear();
        captchas.clear();
        files.clear();
        webSigns.clear();
        dropped.clear();
        lastFeedback = null;
        nextId = 1;
        setLatestVersion("", 0, "", "", false, false);
        forcedStates.clear();
    }

    /** Calls to this path (e.g. "v1/sms/country") get no answer: the connection is closed, as on a lost network. */
    public synchronized void drop(String path) { dropped.add(path); }

    public synchronized String lastCaptcha(String phone) { return captchas.get(phone); }

    public synchronized String lastFeedback() { return lastFeedback; }

    /** Finds an account by user id, phone, mail or tourist device. */
    public synchronized User user(String key) {
        for (User u : users.values()) {
            if (key.equals(u.id) || key.equals(u.phone) || key.equals(u.mail) || key.equals(u.device)) return u;
        }
        return null;
    }

    /** Publishes a release; the app offers it when version is above its versionCode. */
    public synchronized void setLatestVersion(String title, int code, String desc, String src, boolean obliged, boolean appstore) {
        try {
            version = new JSONObject().put("title", title).put("version", String.valueOf(code)).put("desc", desc)
                    .put("src", src).put("is_obliged", obliged ? "1" : "0").put("is_appstore", appstore ? "1" : "0");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final Map<String, String> forcedStates = new HashMap<>();

    /** Makes every later call to path (e.g. "v1/translate/text/languages") answer with state, until reset. */
    public synchronized void failPath(String path, String state) { forcedStates.put(path, state); }

    /** Makes every token issued so far expired, so the next call gets state 4001. */
    public synchronized void expireTokens() {
        for (Session s : sessions.values()) s.expires = 0;
    }

    /** Creates a mail account and returns its user id. */
    public synchronized String createMailAccount(String mail, String pwd) {
        User u = newUser(mail.substring(0, Math.max(0, mail.indexOf('@'))));
        u.mail = mail;
        u.pwd = pwd;
        return u.id;
    }

    /** Signs a user in as the login calls do and returns their data (refresh_token, token, user_info). */
    public synchronized JSONObject signIn(String userId) {
        try {
            return login(users.get(userId));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a web sign-in waiting for the app to scan it; the sign goes in the QR code as "sign=...". */
    public synchronized String newWebSign() {
        String sign = hex(12);
        webSigns.put(sign, "pending");
        return sign;
    }

    /** "pending", "login:<userId>", "refused", or null for an unknown sign. */
    public synchronized String webSignState(String sign) { return webSigns.get(sign); }

    public synchronized byte[] uploaded(String url) {
        Part p = files.get(url.substring(url.indexOf("files/")));
        return p == null ? null : p.data;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = parse(ex);
            Part file;
            synchronized (this) {
                if (dropped.contains(r.path)) {
                    ex.close();
                    return;
                }
                file = files.get(r.path);
                if (file == null && r.path.startsWith("help/")) {
                    String[] q = QUESTIONS[Integer.parseInt(r.path.substring(5))];
                    file = new Part();
                    file.type = "text/html; charset=utf-8";
                    file.data = ("<html><body><h3>" + q[0] + "</h3><p>" + q[1] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                }
            }
            if (file != null) {
                type = file.type == null ? "application/octet-stream" : file.type;
                out = file.data;
            } else {
                JSONObject res;
                synchronized (this) {
                    res = dispatch(r);
                }
                code = r.status;
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = ("{\"state\":\"1\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject dispatch(Req r) throws Exception {
        String p = r.path;
        boolean post = "POST".equals(r.method);
        if (forcedStates.containsKey(p)) return fail(forcedStates.get(p), "refused");
        switch (p) {
            case "v1/login/phone/captcha": return captcha(r);
            case "v1/login/phone": return phoneLogin(r);
            case "v1/login/mail": return mailLogin(r);
            case "v1/auth/login-tourist": return tourist(r);
            case "v1/user/login/refresh": return refresh(r);
            case "v1/country/now": return ok(countryNow(r.lang));
            case "v1/sms/country": return ok(countries);
            case "v1/app/version": return ok(version);
            case "v1/translate/text/languages": {
                JSONObject d = new JSONObject();
                for (String[] l : LANGUAGES) d.put(l[0], l[1]);
                return ok(d);
            }
            case "v1/question/list": {
                JSONArray d = new JSONArray();
                for (int i = 0; i < QUESTIONS.length; i++) d.put(new JSONObject().put("title", QUESTIONS[i][0]).put("url", base + "help/" + i));
                return ok(d);
            }
        }
        Session s = r.auth == null ? null : sessions.get(r.auth);
        if (s == null || s.expires < System.currentTimeMillis()) return fail("4001", "token expired");
        User u = s.user;
        switch (p) {
            case "v1/bind/mail": return bindMail(r, u);
            case "v1/about/info": return post ? saveCard(r, u) : ok(u.card == null ? new JSONObject() : u.card);
            case "v1/about/domain":
                if (domainTaken(r.text("domain"), u)) {
                    r.status = 400;
                    return fail("1", "this domain is taken");
                }
                return ok(null);
            case "v1/user/info/update":
                if (r.text("nickname").isEmpty()) return fail("1", "nickname required");
                u.nickname = r.text("nickname");
                imPut(u);
                return ok(null);
            case "v1/user/avatar/update": {
                Part a = part(r, "avatar");
                if (a == null) return fail("1", "avatar required");
                u.avatar = store(a);
                imPut(u);
                return ok(new JSONObject().put("src", u.avatar));
            }
            case "v1/upload": {
                JSONArray srcs = new JSONArray();
                for (Part a : r.parts) if (a.name.equals("imgs") || a.name.equals("imgs[]")) srcs.put(store(a));
                if (srcs.length() == 0) return fail("1", "no file");
                return ok(new JSONObject().put("srcs", srcs));
            }
            case "v1/service/info": return ok(u.service == null ? new JSONObject() : u.service);
            case "v1/service/add": return addService(r, u);
            case "v1/service/edit": return editService(r, u);
            case "v1/user/suggest":
                if (r.text("content").isEmpty()) return fail("1", "content required");
                u.feedback.add(r.text("content"));
                lastFeedback = r.text("content");
                return ok(null);
            case "v1/account/sub-list": return ok(u.subAccounts);
            case "v1/account/sub": return addSub(r, u);
            case "v1/user/address/book":
                if (post) {
                    if (r.text("number").isEmpty()) return fail("1", "number required");
                    u.addressBook.put(r.text("number"), r.text("nickname"));
                    return ok(null);
                } else {
                    JSONArray d = new JSONArray();
                    String n = r.text("number");
                    if (u.addressBook.containsKey(n)) d.put(new JSONObject().put("number", n).put("nickname", u.addressBook.get(n)));
                    return ok(d);
                }
            case "v1/user/verify/number":
                return profile(r.text("number")) == null ? fail("1003", "no such user") : ok(null);
            case "v1/user/portrait_get": return portrait(r.text("to_account"));
            case "v1/user/state": {
                String n = r.text("number");
                if (profile(n) == null) return fail("1003", "no such user");
                boolean online = false;
                for (Session x : sessions.values()) online |= x.user.id.equals(n) && x.expires > System.currentTimeMillis();
                return ok(new JSONObject().put("number", n).put("state", online ? "Online" : "Offline"));
            }
            case "v1/group/get_group_info": return groupInfo(r.text("group_id"));
            case "v1/friends/group-members": {
                String g = r.text("group_id");
                if (IMStore.getGroup(g) == null) return fail("1003", "no such group");
                for (String m : IMStore.getGroupMemberIds(g)) if (!m.equals(u.id)) u.groupContacts.add(m);
                return ok(null);
            }
            case "v1/qrcode/login":
            case "v1/qrcode/login-refuse": {
                String sign = r.text("sign");
                if (!"pending".equals(webSigns.get(sign))) return fail("1", "this QR code is unknown or already used");
                webSigns.put(sign, p.endsWith("refuse") ? "refused" : "login:" + u.id);
                return ok(null);
            }
            case "v1/translate/text":
                if (r.text("original_text").isEmpty()) return fail("1", "original_text required");
                return ok(new JSONObject().put("ret_data", new JSONObject().put("text", "[" + r.text("client_lang") + "] " + r.text("original_text"))));
            case "v1/translate/speech":
            case "v1/translate/text-to-speech":
                return fail("1", "speech is not available in this stand-in");
        }
        r.status = 404;
        return fail("1", "no such call: " + p);
    }

    // ---- sign-in ----

    private JSONObject captcha(Req r) throws Exception {
        String phone = r.text("phone");
        if (phone.isEmpty()) return fail("1", "phone required");
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, code);
        System.out.println("[backend] SMS to +" + r.text("countryCode") + " " + phone + ": your captcha is " + code);
        return ok(null);
    }

    private JSONObject phoneLogin(Req r) throws Exception {
        String phone = r.text("phone"), code = captchas.get(phone);
        if (code == null || !code.equals(r.text("captcha"))) return fail("1", "wrong captcha");
        captchas.remove(phone);
        User u = find(x -> phone.equals(x.phone));
        if (u == null) {
            u = newUser(phone);
            u.phone = phone;
            u.countryCode = r.text("countryCode");
        }
        return ok(login(u));
    }

    private JSONObject mailLogin(Req r) throws Exception {
        User u = byMail(r.text("mail"));
        if (u == null) return fail("2001", "no account with this email");
        if (!u.pwd.equals(r.text("pwd"))) return fail("1", "wrong password");
        return ok(login(u));
    }

    /** Binds mail and password to the signed-in (tourist) account, or signs in to the account that has the mail. */
    private JSONObject bindMail(Req r, User u) throws Exception {
        String mail = r.text("mail"), pwd = r.text("pwd");
        User m = byMail(mail);
        if (m != null) return m.pwd.equals(pwd) ? ok(login(m)) : fail("1", "wrong password");
        if (!mail.contains("@") || pwd.length() < 6) return fail("1", "invalid email or password");
        u.mail = mail;
        u.pwd = pwd;
        u.tourist = false;
        return ok(login(u));
    }

    private JSONObject tourist(Req r) throws Exception {
        String device = r.text("device");
        User u = device.isEmpty() ? null : find(x -> x.tourist && device.equals(x.device));
        if (u == null) {
            u = newUser("Guest");
            u.tourist = true;
            u.device = device.isEmpty() ? null : device;
        }
        return ok(login(u));
    }

    private JSONObject refresh(Req r) throws Exception {
        User u = refreshTokens.remove(r.text("refresh_token"));
        if (u == null) return fail("1", "invalid refresh token");
        if (r.auth != null) sessions.remove(r.auth);
        return ok(login(u));
    }

    private User newUser(String nickname) {
        User u = new User();
        u.id = String.valueOf(10000000 + users.size() + 1);
        u.sig = hex(32);
        u.nickname = nickname.equals("Guest") ? "Guest" + u.id.substring(4) : nickname;
        users.put(u.id, u);
        imPut(u);
        return u;
    }

    private JSONObject login(User u) throws Exception {
        String token = hex(24), refresh = hex(24);
        long expires = System.currentTimeMillis() + TOKEN_LIFE;
        sessions.put(token, new Session(u, expires));
        refreshTokens.put(refresh, u);
        return new JSONObject().put("refresh_token", refresh)
                .put("token", new JSONObject().put("token", token).put("expiration", String.valueOf(expires / 1000)))
                .put("user_info", new JSONObject().put("user_id", u.id).put("usersig", u.sig).put("has_about", u.card != null ? "true" : "false"));
    }

    private User byMail(String mail) {
        return find(x -> mail.equalsIgnoreCase(x.mail));
    }

    private User find(Predicate<User> test) {
        for (User u : users.values()) if (test.test(u)) return u;
        return null;
    }

    // ---- profile card, QR service, sub-accounts ----

    private boolean domainTaken(String domain, User me) throws Exception {
        for (User u : users.values()) {
            if (u != me && u.card != null && !domain.isEmpty() && domain.equalsIgnoreCase(u.card.getString("domain"))) return true;
        }
        return false;
    }

    private JSONObject saveCard(Req r, User u) throws Exception {
        String domain = r.param("domain"), now = now();
        if (domain != null && domainTaken(domain.trim(), u)) return fail("1", "this domain is taken");
        JSONObject c = u.card;
        if (c == null) c = new JSONObject().put("id", String.valueOf(nextId++)).put("user_id", u.id).put("domain", "").put("status", "1").put("created_at", now);
        if (domain != null) c.put("domain", domain.trim());
        JSONArray list = new JSONArray();
        for (String src : r.all("files[]")) {
            list.put(new JSONObject().put("id", String.valueOf(nextId++)).put("about_id", c.getString("id")).put("type", "image")
                    .put("src", src).put("status", "1").put("created_at", now).put("updated_at", now));
        }
        u.card = c.put("desc", r.text("desc")).put("files", list).put("updated_at", now);
        return ok(new JSONObject().put("id", c.getString("id")));
    }

    private JSONObject addService(Req r, User u) throws Exception {
        if (u.service != null) return fail("1", "the QR service already exists");
        JSONObject s = r.json.optJSONObject("service");
        if (s == null) return fail("1", "service required");
        String id = String.valueOf(nextId++);
        JSONObject svc = new JSONObject().put("id", id).put("service_no", "S" + u.id + id).put("type", s.optString("type"))
                .put("name", s.optString("name")).put("status", s.optString("status", "10"))
                .put("begin_at", s.optInt("begin_at")).put("end_at", s.optInt("end_at")).put("qa", new JSONArray());
        JSONArray extra = r.json.optJSONArray("extra");
        for (int i = 0; extra != null && i < extra.length(); i++) addQa(svc, extra.getJSONObject(i));
        u.service = svc;
        return ok(new JSONObject().put("no", svc.getString("service_no")));
    }

    /** Partial update: service fields that are present, then the Q&A adds, edits and deletes. */
    private JSONObject editService(Req r, User u) throws Exception {
        JSONObject s = r.json.optJSONObject("service"), svc = u.service;
        if (s == null || svc == null || !svc.getString("id").equals(s.optString("id"))) return fail("1", "no such service");
        for (String k : new String[]{"type", "name", "status", "begin_at", "end_at"}) {
            if (s.has(k)) svc.put(k, k.endsWith("_at") ? (Object) s.getInt(k) : s.getString(k));
        }
        JSONObject x = r.json.optJSONObject("extra");
        if (x == null) return ok(null);
        JSONArray del = x.optJSONArray("del"), edit = x.optJSONArray("edit"), add = x.optJSONArray("add");
        Set<String> gone = new LinkedHashSet<>();
        for (int i = 0; del != null && i < del.length(); i++) gone.add(del.getJSONObject(i).getString("id"));
        for (int i = 0; edit != null && i < edit.length(); i++) {
            if (gone.contains(edit.getJSONObject(i).getString("id"))) return fail("1", "a deleted question cannot be edited");
        }
        JSONArray qa = svc.getJSONArray("qa"), kept = new JSONArray();
        for (int i = 0; i < qa.length(); i++) {
            JSONObject q = qa.getJSONObject(i);
            if (gone.contains(q.getString("id"))) continue;
            for (int j = 0; edit != null && j < edit.length(); j++) {
                JSONObject e = edit.getJSONObject(j);
                if (e.getString("id").equals(q.getString("id"))) q.put("question", e.optString("question")).put("answer", e.optString("answer"));
            }
            kept.put(q);
        }
        svc.put("qa", kept);
        for (int i = 0; add != null && i < add.length(); i++) addQa(svc, add.getJSONObject(i));
        return ok(null);
    }

    private void addQa(JSONObject svc, JSONObject q) throws Exception {
        svc.getJSONArray("qa").put(new JSONObject().put("id", String.valueOf(nextId++)).put("service_id", svc.getString("id"))
                .put("question", q.optString("question")).put("answer", q.optString("answer")));
    }

    private JSONObject addSub(Req r, User u) throws Exception {
        String mail = r.text("mail");
        if (!mail.contains("@") || r.text("pwd").length() < 6) return fail("1", "invalid email or password");
        for (int i = 0; i < u.subAccounts.length(); i++) {
            if (mail.equalsIgnoreCase(u.subAccounts.getJSONObject(i).getString("mail"))) return fail("1", "this sub-account exists");
        }
        u.subAccounts.put(new JSONObject().put("mail", mail).put("status", "pending")
                .put("number", String.valueOf(20000000 + nextId++)).put("updated_at", now()));
        return ok(null);
    }

    // ---- lookups on the IM side ----

    private void imPut(User u) {
        IMStore.putUser(u.id, u.nickname, u.avatar);
    }

    /** {nickname, face URL} of a user the IM side or this server knows, else null. */
    private String[] profile(String id) {
        V2TIMUserFullInfo i = IMStore.getUser(id);
        if (i != null) return new String[]{nz(i.getNickName()), nz(i.getFaceUrl())};
        User u = users.get(id);
        return u == null ? null : new String[]{u.nickname, u.avatar};
    }

    private JSONObject portrait(String id) throws Exception {
        String[] p = profile(id);
        if (p == null) return fail("1003", "no such user");
        JSONArray items = new JSONArray().put(new JSONObject().put("Tag", "Tag_Profile_IM_Nick").put("Value", p[0]))
                .put(new JSONObject().put("Tag", "Tag_Profile_IM_Image").put("Value", p[1]));
        return ok(new JSONObject().put("UserProfileItem", new JSONArray().put(new JSONObject().put("To_Account", id).put("ProfileItem", items).put("ResultCode", 0))));
    }

    private JSONObject groupInfo(String id) throws Exception {
        V2TIMGroupInfo g = IMStore.getGroup(id);
        JSONObject o = new JSONObject().put("GroupId", id);
        if (g == null) o.put("ErrorCode", 10010).put("ErrorInfo", "group not found");
        else o.put("ErrorCode", 0).put("Name", nz(g.getGroupName())).put("Owner_Account", nz(g.getOwner()))
                .put("Introduction", nz(g.getIntroduction())).put("MemberNum", IMStore.getGroupMemberIds(id).size());
        return ok(new JSONObject().put("GroupInfo", new JSONArray().put(o)));
    }

    // ---- helpers ----

    /** The country of the Accept-Language region (e.g. "en-US"), else China, the app's own default (+86). */
    private JSONObject countryNow(String lang) throws Exception {
        String[] l = lang == null ? new String[0] : lang.split("[-_,;]");
        String code = l.length > 1 ? l[1].toUpperCase() : "CN";
        for (int i = 0; i < countries.length(); i++) {
            if (countries.getJSONObject(i).getString("code").equals(code)) return countries.getJSONObject(i);
        }
        return countryNow(null);
    }

    private String store(Part p) {
        String name = p.filename == null ? "" : p.filename;
        String path = "files/" + (nextId++) + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "");
        files.put(path, p);
        return base + path;
    }

    private static Part part(Req r, String name) {
        for (Part p : r.parts) if (p.name.equals(name)) return p;
        return null;
    }

    private static JSONObject ok(Object data) throws Exception {
        JSONObject o = new JSONObject().put("state", "0").put("msg", "ok");
        return data == null ? o : o.put("data", data);
    }

    private static JSONObject fail(String state, String msg) throws Exception {
        return new JSONObject().put("state", state).put("msg", msg);
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private String hex(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(Integer.toHexString(random.nextInt(16)));
        return b.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().substring(1);
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        r.lang = ex.getRequestHeaders().getFirst("Accept-Language");
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) form(r, new String(body, StandardCharsets.UTF_8));
        else if (type.startsWith("application/json")) r.json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        else if (type.startsWith("multipart/")) multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        return r;
    }

    private static void form(Req r, String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) r.add(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\""),
            TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2, headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher m = NAME.matcher(head);
            p.name = m.find() ? m.group(1) : "";
            m = FILE.matcher(head);
            p.filename = m.find() ? m.group(1) : null;
            m = TYPE.matcher(head);
            p.type = m.find() ? m.group(1) : null;
            p.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (p.filename == null) r.add(p.name, new String(p.data, StandardCharsets.UTF_8));
            else r.parts.add(p);
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
