// Server stand-in for the app's back end, for tests and the start only: the in-memory state
// (accounts, balances, offers, records) and the work behind each call. It is not the real server.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubserver.StubServer.Msg;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Refuse;
import stubserver.StubServer.Req;

/**
 * All state of the stand-in, seeded from seed.json. Callers hold the lock on this object.
 * Amounts are BigDecimal; a balance is {value, freezed}, where value includes the frozen part.
 */
class Store {

    static final String SWT = "SWT";
    static final String CNY = "CNY";
    static final String GRT = "GRT";
    private static final long CODE_TTL = 10 * 60 * 1000L;
    private static final String ALPHABET = "jpshnaf39wBUDNEGHJKLM4PQRST7VWXYZ2bcdeCg65rkm8oFqi1tuvAxyz";
    private static final SecureRandom RND = new SecureRandom();

    /** One account: login data, real-name data, balances and its own records. */
    static class Account {
        int id;
        String username = "", phone = "", email = "", nickname = "", realname = "", identity = "";
        String nation = "中国", provinceId = "", cityId = "", jobType = "", referrer = "", orgName = "普通会员";
        String pw, ppwd, publickey, secret, recommendCode, avatarType;
        byte[] avatar;
        boolean verified;
        int idType, sex, areacode = 86;
        long createdAt, updatedAt;
        final Map<String, BigDecimal[]> bal = new LinkedHashMap<>();
        /** Balances in currencies whose trust line the gateway has frozen: held whole, not spendable. */
        final Map<String, BigDecimal> frozenAccounts = new LinkedHashMap<>();
        final Map<Integer, String> contacts = new LinkedHashMap<>();
        final Map<String, JSONObject> fingates = new LinkedHashMap<>();
        final List<JSONObject> txs = new ArrayList<>(), bills = new ArrayList<>(), cards = new ArrayList<>(),
                orders = new ArrayList<>();
    }

    /** An exchange offer resting in the book; amount is the SWT still open. */
    static class Offer {
        int seq;
        Account owner;
        String type, hash;
        BigDecimal price, amount, frozen;
        long date;
    }

    private final String issuer;
    private final JSONObject seed;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Object[]> codes = new HashMap<>();
    private final Map<String, Integer> depositCodes = new HashMap<>();
    private final List<Offer> book = new ArrayList<>();
    private final List<JSONObject> trades = new ArrayList<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private int nextId = 1, nextSeq = 1, nextCard = 1;

    Store(JSONObject seed) {
        this.seed = seed;
        issuer = seed.getString("issuer");
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            Account a = new Account();
            a.id = u.getIntValue("id");
            nextId = Math.max(nextId, a.id + 1);
            a.phone = u.getString("phone") != null ? u.getString("phone") : "";
            a.email = u.getString("email") != null ? u.getString("email") : "";
            a.username = u.getString("username") != null ? u.getString("username") : (a.phone.isEmpty() ? a.email : a.phone);
            a.nickname = str(u, "nickname");
            a.publickey = u.getString("publickey") != null ? u.getString("publickey") : address((byte) 0, 20);
            a.secret = u.getString("secret") != null ? u.getString("secret") : address((byte) 33, 16);
            a.pw = u.getString("password") != null ? hash(a, u.getString("password")) : null;
            a.ppwd = u.getString("ppwd") != null ? hash(a, u.getString("ppwd")) : null;
            a.verified = u.getBooleanValue("verified");
            a.realname = str(u, "realname");
            a.identity = str(u, "identity");
            a.provinceId = str(u, "provinceId");
            a.cityId = str(u, "cityId");
            a.jobType = str(u, "jobType");
            a.referrer = str(u, "referrer");
            a.recommendCode = u.getString("recommendCode") != null ? u.getString("recommendCode") : inviteCode();
            if (u.getString("orgName") != null) {
                a.orgName = u.getString("orgName");
            }
            a.createdAt = a.updatedAt = u.getLongValue("createdAt") > 0 ? u.getLongValue("createdAt") : now();
            JSONObject b = u.getJSONObject("balances");
            if (b != null) {
                for (String c : b.keySet()) {
                    bal(a, c)[0] = new BigDecimal(b.getString(c));
                }
            }
            JSONObject fz = u.getJSONObject("frozenAccounts");
            if (fz != null) {
                for (String c : fz.keySet()) {
                    a.frozenAccounts.put(c, new BigDecimal(fz.getString(c)));
                }
            }
            for (Object c : u.getJSONArray("contacts") != null ? u.getJSONArray("contacts") : new JSONArray()) {
                a.contacts.put(((JSONObject) c).getInteger("id"), str((JSONObject) c, "remark"));
            }
            for (Object c : u.getJSONArray("cards") != null ? u.getJSONArray("cards") : new JSONArray()) {
                JSONObject card = (JSONObject) c;
                a.cards.add(o("id", nextCard++, "type", str(card, "type"), "account", str(card, "account"),
                        "address", str(card, "address"), "comment", "", "name", a.realname));
            }
            addDefaultFingate(a);
            accounts.add(a);
        }
    }

    /** Reads the seed from -Dstubserver.seed, else stubs/server/seed.json under the working dir. */
    static JSONObject loadSeed() {
        String prop = System.getProperty("stubserver.seed");
        String[] tries = prop != null ? new String[]{prop} : new String[]{"stubs/server/seed.json", "seed.json", "../stubs/server/seed.json"};
        for (String t : tries) {
            File f = new File(t);
            if (f.isFile()) {
                try {
                    return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read seed " + f, e);
                }
            }
        }
        throw new IllegalStateException("seed.json not found (set -Dstubserver.seed=PATH)");
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String str(JSONObject o, String k) {
        String v = o.getString(k);
        return v == null ? "" : v;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String fmt(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static Refuse refuse(int code, String msg) {
        return new Refuse(code, msg);
    }

    /** A positive number from a parameter, else a refusal naming the field. */
    private static BigDecimal num(Req r, String key, String name) {
        try {
            BigDecimal v = new BigDecimal(r.s(key));
            if (v.signum() > 0) {
                return v;
            }
        } catch (NumberFormatException e) {
            // fall through
        }
        throw refuse(1005, "请输入正确的" + name);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static byte[] sha256(byte[] in) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(in);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(Account a, String pw) {
        byte[] d = sha256((a.publickey + ":" + pw).getBytes(StandardCharsets.UTF_8));
        return new BigInteger(1, d).toString(16);
    }

    /** Base58 (wallet alphabet) of version byte + random payload + 4-byte checksum: "j..." / "s...". */
    static String address(byte version, int size) {
        byte[] payload = new byte[size + 1];
        RND.nextBytes(payload);
        payload[0] = version;
        byte[] check = sha256(sha256(payload));
        byte[] all = ByteBuffer.allocate(payload.length + 4).put(payload).put(check, 0, 4).array();
        StringBuilder sb = new StringBuilder();
        BigInteger n = new BigInteger(1, all);
        BigInteger b58 = BigInteger.valueOf(58);
        while (n.signum() > 0) {
            BigInteger[] qr = n.divideAndRemainder(b58);
            sb.append(ALPHABET.charAt(qr[1].intValue()));
            n = qr[0];
        }
        for (int i = 0; i < all.length && all[i] == 0; i++) {
            sb.append(ALPHABET.charAt(0));
        }
        return sb.reverse().toString();
    }

    private String inviteCode() {
        String c;
        do {
            c = randomHex(3);
        } while (findBy("code", c) != null);
        return c;
    }

    private static String maskPhone(String p) {
        return p.length() > 10 ? p.substring(0, 3) + "****" + p.substring(p.length() - 4) : p;
    }

    private static String maskEmail(String e) {
        int at = e.indexOf('@');
        return at > 1 ? e.charAt(0) + "****" + e.substring(at - 1) : e;
    }

    private static String maskName(String n) {
        return n.length() > 2 ? n.charAt(0) + "*" + n.charAt(n.length() - 1) : n.length() == 2 ? n.charAt(0) + "*" : n;
    }

    private static String maskId(String id) {
        return id.length() > 8 ? id.substring(0, 4) + "**********" + id.substring(id.length() - 4) : id;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(page, 0) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private String issuerOf(String cur) {
        return SWT.equals(cur) ? "" : issuer;
    }

    private JSONObject amt(BigDecimal v, String cur) {
        return o("value", fmt(v), "currency", cur, "issuer", issuerOf(cur));
    }

    private static BigDecimal[] bal(Account a, String cur) {
        BigDecimal[] b = a.bal.get(cur);
        if (b == null) {
            b = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
            a.bal.put(cur, b);
        }
        return b;
    }

    private static BigDecimal avail(Account a, String cur) {
        BigDecimal[] b = bal(a, cur);
        return b[0].subtract(b[1]);
    }

    /** Adds dv to the value and df to the frozen part of a balance. */
    private static void move(Account a, String cur, BigDecimal dv, BigDecimal df) {
        BigDecimal[] b = bal(a, cur);
        b[0] = b[0].add(dv);
        b[1] = b[1].add(df);
    }

    private void addDefaultFingate(Account a) {
        a.fingates.put(CNY + "+" + issuer, o("currency", CNY, "counterparty", issuer, "limit", "10000000000",
                "account_trustline_frozen", false));
    }

    /** Adds a transaction record (newest first) with a fresh hash and date. */
    private JSONObject record(Account a, String type, Object... kv) {
        JSONObject t = o("hash", randomHex(32), "type", type, "date", now(), "result", "tesSUCCESS", "fee", "0.01");
        t.putAll(o(kv));
        a.txs.add(0, t);
        return t;
    }

    private JSONObject bill(Account a, int payType, BigDecimal amount, String bankName, String account, String tx) {
        long t = now();
        JSONObject b = o("id", a.bills.size() + 1, "account", account, "tx", tx, "amount", fmt(amount), "currency", CNY,
                "user", a.id, "send", false, "updatedAt", t, "bankName", bankName, "payType", payType, "createdAt", t,
                "cancel", false, "pay", false);
        a.bills.add(0, b);
        return b;
    }

    // ---------------------------------------------------------------- accounts

    Account sessionUser(String sid) {
        Integer id = sid == null ? null : sessions.get(sid);
        return id == null ? null : byId(id);
    }

    private Account me(Req r) {
        if (r.user == null) {
            throw refuse(401, "请先登录");
        }
        return r.user;
    }

    private Account byId(int id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** The account whose field (phone, email, address, code, login name) equals v. */
    private Account findBy(String field, String v) {
        if (v == null || v.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            boolean hit;
            switch (field) {
                case "phone": hit = v.equals(a.phone); break;
                case "email": hit = v.equalsIgnoreCase(a.email); break;
                case "address": hit = v.equals(a.publickey); break;
                case "code": hit = v.equalsIgnoreCase(a.recommendCode); break;
                default: hit = v.equals(a.username) || v.equals(a.phone) || v.equalsIgnoreCase(a.email);
            }
            if (hit) {
                return a;
            }
        }
        return null;
    }

    private void checkPw(Account a, String pw, String msg) {
        if (a.pw == null || !a.pw.equals(hash(a, pw))) {
            throw refuse(1001, msg);
        }
    }

    private void checkPpwd(Account a, String ppwd) {
        if (a.ppwd == null) {
            throw refuse(1010, "请先设置支付密码");
        }
        if (!a.ppwd.equals(hash(a, ppwd))) {
            throw refuse(1011, "支付密码错误");
        }
    }

    private static String sixDigits(Req r, String key) {
        String v = r.s(key);
        if (!v.matches("\\d{6}")) {
            throw refuse(1005, "支付密码只能是6位数字");
        }
        return v;
    }

    private static String newPassword(Req r, String key) {
        String v = r.s(key);
        if (v.length() < 6 || v.length() > 20) {
            throw refuse(1005, "密码长度应为6-20位");
        }
        return v;
    }

    private String validAddress(String addr, boolean phone, boolean mustBeFree) {
        if (phone ? !addr.matches("1\\d{10}") : !addr.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw refuse(1005, phone ? "请输入正确的手机号码" : "请输入正确的邮箱地址");
        }
        if (mustBeFree && findBy(phone ? "phone" : "email", addr) != null) {
            throw refuse(1007, phone ? "该手机号已注册" : "该邮箱已注册");
        }
        return addr;
    }

    /** Checks a code sent to addr for that type; returns its key so the caller can use it up. */
    private String codeKey(String addr, String type, String code) {
        String key = addr.toLowerCase() + "|" + type;
        Object[] c = codes.get(key);
        if (c == null || (Long) c[1] < now() || !c[0].equals(code)) {
            throw refuse(1003, "验证码错误或已过期");
        }
        return key;
    }

    /** A type-1 code sent to the user's phone, else to the user's e-mail. */
    private String userCodeKey(Account a, String code) {
        try {
            return codeKey(a.phone, "1", code);
        } catch (Refuse e) {
            if (a.email.isEmpty()) {
                throw e;
            }
            return codeKey(a.email, "1", code);
        }
    }

    private Account create(String phone, String email, String pw, String nation, int areacode, String referrer, Req r) {
        Account a = new Account();
        a.id = nextId++;
        a.phone = phone;
        a.email = email;
        a.username = phone.isEmpty() ? email : phone;
        a.publickey = address((byte) 0, 20);
        a.secret = address((byte) 33, 16);
        a.pw = hash(a, pw);
        a.nation = nation.isEmpty() ? "中国" : nation;
        a.areacode = areacode;
        a.referrer = referrer;
        a.recommendCode = inviteCode();
        a.createdAt = a.updatedAt = now();
        addDefaultFingate(a);
        accounts.add(a);
        newSession(r, a);
        StubServer.log("Registered user " + a.id + " " + a.username + " address " + a.publickey);
        return a;
    }

    private void newSession(Req r, Account a) {
        r.newSession = randomHex(16);
        sessions.put(r.newSession, a.id);
        r.user = a;
    }

    private String avatarUrl(Account a, String base) {
        return a.avatar == null ? "" : base + "/avatar/" + a.id;
    }

    private String regionName(String id) {
        JSONObject g = region(id);
        return g == null ? "" : g.getString("areaName");
    }

    private JSONObject region(String id) {
        for (Object o : seed.getJSONArray("regions")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("id").equals(id) || g.getString("areaCode").equals(id)) {
                return g;
            }
        }
        return null;
    }

    private JSONObject job(String id) {
        for (Object o : seed.getJSONArray("jobTypes")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The user as login, registration and profile calls return it. */
    private JSONObject userJson(Account a, String base) {
        JSONObject j = job(a.jobType);
        return o("id", a.id, "username", a.username, "nickname", a.nickname, "account", a.publickey,
                "publickey", a.publickey, "secret", "", "remark", "", "avatar", avatarUrl(a, base),
                "active", a.verified, "verified", a.verified, "email", a.email, "realname", a.realname,
                "ppwd", a.ppwd == null ? "" : "******", "sex", a.sex, "nation", a.nation, "id_type", a.idType,
                "identity", a.identity, "address", "", "areacode", a.areacode, "phone", a.phone, "foreigner", false,
                "upgraded", false, "createdAt", a.createdAt, "updatedAt", a.updatedAt, "relation", 2,
                "recommendCode", a.recommendCode, "provinceId", a.provinceId, "provinceName", regionName(a.provinceId),
                "cityId", a.cityId, "cityName", regionName(a.cityId), "jobType", a.jobType,
                "jobName", j == null ? "" : j.getString("description"), "orgName", a.orgName);
    }

    /** Another user as viewer sees it: masked personal data, viewer's remark, relation 0/1/2. */
    private JSONObject contactJson(Account viewer, Account a, String base) {
        String remark = viewer.contacts.get(a.id);
        return o("id", a.id, "nickname", a.nickname, "phone", maskPhone(a.phone), "email", maskEmail(a.email),
                "verified", a.verified, "publickey", a.publickey, "avatar", avatarUrl(a, base), "nation", a.nation,
                "identity", maskId(a.identity), "realname", maskName(a.realname),
                "username", a.username.equals(a.phone) ? maskPhone(a.phone) : a.username.equals(a.email) ? maskEmail(a.email) : a.username,
                "address", "", "active", a.verified, "upgraded", false, "areacode", a.areacode, "id_type", a.idType,
                "remark", remark == null ? "" : remark,
                "relation", viewer == a ? 2 : viewer.contacts.containsKey(a.id) ? 1 : 0);
    }

    Object login(Req r) {
        Account a = findBy("login", r.s("username"));
        if (a == null || a.pw == null || !a.pw.equals(hash(a, r.s("password")))) {
            throw refuse(1001, "用户名或密码错误");
        }
        newSession(r, a);
        return new Msg("登录成功", userJson(a, r.base));
    }

    Object registerV1(Req r) {
        String phone = r.s("cellphone"), email = r.s("email");
        boolean byPhone = !phone.isEmpty();
        if (!byPhone && email.isEmpty()) {
            throw refuse(1005, "请输入手机号或邮箱");
        }
        String addr = validAddress(byPhone ? phone : email, byPhone, true);
        String pw = newPassword(r, "password");
        codes.remove(codeKey(addr, "0", r.s("code")));
        Account a = create(byPhone ? phone : "", byPhone ? "" : email, pw, r.s("region"), r.i("areacode", 86), "", r);
        return new Msg("注册成功", userJson(a, r.base));
    }

    Object register(Req r) {
        String phone = validAddress(r.s("phone"), true, true);
        String invite = r.s("recommendCode");
        if (invite.isEmpty()) {
            throw refuse(1005, "请输入邀请码");
        }
        Account inviter = findBy("code", invite);
        if (inviter == null) {
            throw refuse(1006, "邀请码不存在");
        }
        String pw = newPassword(r, "pwd");
        codes.remove(codeKey(phone, "0", r.s("code")));
        Account a = create(phone, r.s("email"), pw, r.s("nation"), r.i("areacode", 86), inviter.recommendCode, r);
        return new Msg("注册成功", userJson(a, r.base));
    }

    /**
     * /util/sms/{phone}/{type} and /util/email/{address}/{type}. Type 0: an address not yet in
     * use (registration, new phone or e-mail). Type 1: the user's own address, or with
     * isOldPhone=0 a new phone. A masked address of the logged-in user ("138****0001") stands for
     * the user's own.
     */
    Object sendCode(Req r, boolean sms) {
        String addr = r.groups[0].trim(), type = r.groups[1];
        if (addr.contains("*") && r.user != null) {
            String own = sms ? r.user.phone : r.user.email;
            if (addr.equals(sms ? maskPhone(own) : maskEmail(own))) {
                addr = own;
            }
        }
        if ("0".equals(type)) {
            validAddress(addr, sms, true);
        } else if ("1".equals(type)) {
            Account a = me(r);
            if ("0".equals(r.params.get("isOldPhone"))) {
                validAddress(addr, sms, true);
            } else if (!addr.equalsIgnoreCase(sms ? a.phone : a.email)) {
                throw refuse(1005, sms ? "手机号与当前账户不符" : "邮箱与当前账户不符");
            }
        } else {
            throw refuse(1005, "验证码类型错误");
        }
        String code = String.format("%06d", RND.nextInt(1000000));
        codes.put(addr.toLowerCase() + "|" + type, new Object[]{code, now() + CODE_TTL});
        StubServer.log((sms ? "SMS to " : "Email to ") + addr + " type " + type + ": " + code);
        return new Msg(sms ? "验证码已发送到您的手机" : "验证码已发送到您的邮箱", o("to", addr, "type", type));
    }

    Object realname(Req r) {
        Account a = me(r);
        if (a.verified) {
            throw refuse(1008, "已完成实名认证");
        }
        if (r.s("realname").isEmpty()) {
            throw refuse(1005, "请输入姓名");
        }
        if (r.s("id_number").length() < 5) {
            throw refuse(1005, "请输入正确的证件号码");
        }
        a.realname = r.s("realname");
        a.identity = r.s("id_number");
        a.idType = r.i("id_type", 0);
        if (!r.s("region").isEmpty()) {
            a.nation = r.s("region");
        }
        a.verified = true;
        a.updatedAt = now();
        return new Msg("实名认证成功", userJson(a, r.base));
    }

    Object verify(Req r) {
        Account a = me(r);
        if (a.verified) {
            throw refuse(1008, "已完成实名认证");
        }
        String name = r.s("real_name"), id = r.s("identity");
        if (name.isEmpty()) {
            throw refuse(1005, "请输入姓名");
        }
        if (id.length() != 15 && id.length() != 18) {
            throw refuse(1005, "请输入正确的身份证号码");
        }
        JSONObject prov = region(r.s("provinceId")), city = region(r.s("cityId"));
        if (prov == null || !"200000".equals(prov.getString("parentCode"))) {
            throw refuse(1005, "请选择省份");
        }
        if (city == null) {
            throw refuse(1005, "请选择城市");
        }
        if (job(r.s("jobType")) == null) {
            throw refuse(1005, "请选择职业");
        }
        a.realname = name;
        a.identity = id;
        a.idType = r.i("id_type", 0);
        a.nation = r.s("nation").isEmpty() ? "中国" : r.s("nation");
        a.provinceId = prov.getString("id");
        a.cityId = city.getString("id");
        a.jobType = r.s("jobType");
        a.verified = true;
        a.updatedAt = now();
        return new Msg("实名认证成功", userJson(a, r.base));
    }

    Object resetPassword(Req r) {
        Account a = findBy("login", r.s("username"));
        if (a == null || a.pw == null || !a.secret.equals(r.s("secret"))) {
            throw refuse(1001, "用户名或私钥错误");
        }
        a.pw = hash(a, newPassword(r, "password"));
        return new Msg("密码重置成功", new JSONObject());
    }

    Object changePassword(Req r) {
        Account a = me(r);
        checkPw(a, r.s("oldPassword"), "原密码错误");
        a.pw = hash(a, newPassword(r, "newPassword"));
        return new Msg("更新成功", new JSONObject());
    }

    Object checkPassword(Req r) {
        checkPw(me(r), r.s("password"), "登录密码错误");
        return new JSONObject();
    }

    Object setPpwd(Req r) {
        Account a = me(r);
        checkPw(a, r.s("password"), "登录密码错误");
        String p = sixDigits(r, "ppwd");
        codes.remove(userCodeKey(a, r.s("code")));
        a.ppwd = hash(a, p);
        return new Msg("支付密码设置成功", userJson(a, r.base));
    }

    Object resetPpwd(Req r) {
        Account a = me(r);
        String p = sixDigits(r, "ppwd");
        codes.remove(userCodeKey(a, r.s("code")));
        a.ppwd = hash(a, p);
        return new Msg("支付密码重置成功", userJson(a, r.base));
    }

    Object changePpwd(Req r) {
        Account a = me(r);
        if (a.ppwd == null || !a.ppwd.equals(hash(a, r.s("oldPpwd")))) {
            throw refuse(1011, "原支付密码错误");
        }
        a.ppwd = hash(a, sixDigits(r, "newPpwd"));
        return new Msg("支付密码修改成功", userJson(a, r.base));
    }

    Object secret(Req r) {
        Account a = me(r);
        checkPw(a, r.s("password"), "登录密码错误");
        return o("secret", a.secret, "publickey", a.publickey);
    }

    Object nickname(Req r) {
        Account a = me(r);
        String n = r.s("nickname");
        if (n.isEmpty() || n.length() > 20) {
            throw refuse(1005, "昵称长度应为1-20个字符");
        }
        a.nickname = n;
        a.updatedAt = now();
        return new Msg("修改成功", userJson(a, r.base));
    }

    private void changeAddress(Account a, String addr, boolean phone) {
        if (phone) {
            if (a.username.equals(a.phone)) {
                a.username = addr;
            }
            a.phone = addr;
        } else {
            if (a.username.equals(a.email)) {
                a.username = addr;
            }
            a.email = addr;
        }
        a.updatedAt = now();
    }

    /** POST /app/user/phone or /app/user/email: a new address with a type-0 code sent there. */
    Object setAddress(Req r, boolean phone) {
        Account a = me(r);
        String addr = validAddress(r.s(phone ? "phone" : "email"), phone, true);
        codes.remove(codeKey(addr, "0", r.s("code")));
        changeAddress(a, addr, phone);
        return new Msg("更新成功", userJson(a, r.base));
    }

    Object changePhone(Req r) {
        Account a = me(r);
        checkPw(a, r.s("password"), "登录密码错误");
        String phone = validAddress(r.s("phone"), true, true);
        codes.remove(codeKey(phone, "0", r.s("code")));
        changeAddress(a, phone, true);
        return new Msg("更新成功", userJson(a, r.base));
    }

    Object changePhoneV2(Req r) {
        Account a = me(r);
        if (!r.s("oldPhone").equals(a.phone)) {
            throw refuse(1005, "原手机号不正确");
        }
        String phone = validAddress(r.s("newPhone"), true, true);
        checkPw(a, r.s("pwd"), "登录密码错误");
        String k1 = codeKey(a.phone, "1", r.s("oldPhoneCode"));
        String k2 = codeKey(phone, "1", r.s("newPhoneCode"));
        codes.remove(k1);
        codes.remove(k2);
        changeAddress(a, phone, true);
        return new Msg("更新成功", userJson(a, r.base));
    }

    Object postAvatar(Req r) {
        Account a = me(r);
        String b64 = r.s("avatar");
        if (b64.startsWith("data:")) {
            b64 = b64.substring(b64.indexOf(',') + 1);
        }
        byte[] img;
        try {
            img = b64.indexOf('-') >= 0 || b64.indexOf('_') >= 0 ? Base64.getUrlDecoder().decode(b64.replaceAll("\\s", ""))
                    : Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        String type = img.length > 4 && (img[0] & 0xff) == 0x89 && img[1] == 'P' ? "image/png"
                : img.length > 4 && (img[0] & 0xff) == 0xFF && (img[1] & 0xff) == 0xD8 ? "image/jpeg"
                : img.length > 4 && img[0] == 'G' && img[1] == 'I' ? "image/gif"
                : img.length > 12 && img[8] == 'W' && img[9] == 'E' ? "image/webp" : null;
        if (type == null) {
            throw refuse(1005, "图片格式不正确");
        }
        a.avatar = img;
        a.avatarType = type;
        a.updatedAt = now();
        return new Msg("头像上传成功", userJson(a, r.base));
    }

    Object getAvatar(Req r) {
        Account a = byId(Integer.parseInt(r.groups[0]));
        if (a == null || a.avatar == null) {
            return new Raw(404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(200, a.avatarType, a.avatar);
    }

    private List<Account> referred(Account a) {
        List<Account> out = new ArrayList<>();
        for (Account x : accounts) {
            if (!x.referrer.isEmpty() && x.referrer.equalsIgnoreCase(a.recommendCode)) {
                out.add(x);
            }
        }
        return out;
    }

    /** The invite tree one level down: the users who registered with this user's invite code. */
    Object organization(Req r) {
        Account viewer = me(r);
        Account a;
        try {
            a = byId(Integer.parseInt(r.groups[0]));
        } catch (NumberFormatException e) {
            a = null;
        }
        if (a == null) {
            throw refuse(1006, "用户不存在");
        }
        JSONArray users = new JSONArray();
        for (Account x : referred(a)) {
            JSONObject c = contactJson(viewer, x, r.base);
            c.put("name", x.nickname.isEmpty() ? c.getString("username") : x.nickname);
            c.put("orgName", x.orgName);
            c.put("recommendCount", referred(x).size());
            c.put("createdAt", x.createdAt);
            users.add(c);
        }
        return o("id", a.id, "orgName", a.orgName, "recommendCount", users.size(), "referUsers", users);
    }

    // ---------------------------------------------------------------- contacts and payments

    Object contacts(Req r) {
        Account a = me(r);
        JSONArray out = new JSONArray();
        for (Integer id : a.contacts.keySet()) {
            Account c = byId(id);
            if (c != null) {
                out.add(contactJson(a, c, r.base));
            }
        }
        return out;
    }

    private Account other(Req r, Account me) {
        Account c = byId(r.i("id", -1));
        if (c == null) {
            throw refuse(1006, "用户不存在");
        }
        if (c == me) {
            throw refuse(1005, "不能对自己进行此操作");
        }
        return c;
    }

    Object addContact(Req r) {
        Account a = me(r);
        Account c = other(r, a);
        if (!a.contacts.containsKey(c.id)) {
            a.contacts.put(c.id, "");
        }
        return new Msg("添加成功", contactJson(a, c, r.base));
    }

    Object deleteContact(Req r) {
        Account a = me(r);
        if (a.contacts.remove(r.i("id", -1)) == null) {
            throw refuse(1006, "该用户不是您的联系人");
        }
        return new Msg("删除成功", new JSONObject());
    }

    Object remark(Req r) {
        Account a = me(r);
        Account c = other(r, a);
        String remark = r.s("remark");
        if (remark.isEmpty() || remark.length() > 20) {
            throw refuse(1005, "备注名称长度应为1-20个字符");
        }
        a.contacts.put(c.id, remark);
        return new Msg("备注成功", contactJson(a, c, r.base));
    }

    /** /app/user/search?q=: by wallet address, phone, e-mail or user name. */
    Object search(Req r) {
        Account a = me(r);
        String q = r.s("q");
        for (int i = 0; i < 2 && q.matches(".*%[0-9A-Fa-f]{2}.*"); i++) {
            q = StubServer.decode(q).trim(); // callers may encode the query twice
        }
        if (q.isEmpty()) {
            throw refuse(1014, "请输入查询内容");
        }
        Account c = findBy("address", q);
        if (c == null) {
            c = findBy("login", q);
        }
        if (c == null) {
            throw refuse(4201, "用户不存在");
        }
        return contactJson(a, c, r.base);
    }

    Object payment(Req r) {
        Account a = me(r);
        if (!a.verified) {
            throw refuse(1009, "账户未激活，请先实名认证");
        }
        String cur = r.s("currency").toUpperCase();
        BigDecimal v = num(r, "amount", "付款金额");
        if (cur.isEmpty()) {
            throw refuse(1005, "请选择币种");
        }
        checkPpwd(a, r.s("ppwd"));
        Account to = findBy("address", r.s("to"));
        if (to == null) {
            throw refuse(1006, "收款账户不存在");
        }
        if (to == a) {
            throw refuse(1005, "不能向自己付款");
        }
        String memo = r.s("memo");
        if (avail(a, cur).compareTo(v) < 0) {
            record(a, "failed", "result", "余额不足", "counterparty", to.publickey, "amount", amt(v, cur), "memo", memo);
            throw refuse(1004, "余额不足");
        }
        move(a, cur, v.negate(), BigDecimal.ZERO);
        move(to, cur, v, BigDecimal.ZERO);
        JSONObject t = record(a, "sent", "counterparty", to.publickey, "amount", amt(v, cur), "memo", memo);
        record(to, "received", "counterparty", a.publickey, "amount", amt(v, cur), "memo", memo).put("hash", t.get("hash"));
        return new Msg("支付成功", o("hash", t.get("hash")));
    }

    /** GET /app/transactions?type=&currency=&page=: the user's records, 10 a page, newest first. */
    Object transactions(Req r) {
        Account a = me(r);
        String type = r.s("type"), cur = r.s("currency");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : a.txs) {
            boolean typeOk = type.isEmpty() || "all".equals(type) || type.equals(t.getString("type"));
            boolean curOk = cur.isEmpty() || "all".equals(cur) || JSON.toJSONString(t).contains("\"currency\":\"" + cur + "\"");
            if (typeOk && curOk) {
                hits.add(t);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject t : page(hits, r.i("page", 0), 10)) {
            JSONObject c = t.clone();
            Account peer = findBy("address", t.getString("counterparty"));
            if (peer != null && a.contacts.containsKey(peer.id)) {
                c.put("contact", contactJson(a, peer, r.base));
            }
            out.add(c);
        }
        return out;
    }

    // ---------------------------------------------------------------- wallet

    Object balances(Req r) {
        Account a = me(r);
        bal(a, SWT);
        bal(a, CNY);
        JSONArray active = new JSONArray();
        for (Map.Entry<String, BigDecimal[]> e : a.bal.entrySet()) {
            active.add(o("currency", e.getKey(), "value", fmt(e.getValue()[0]), "freezed", fmt(e.getValue()[1]),
                    "issuer", issuerOf(e.getKey()), "title", ""));
        }
        JSONArray frozen = new JSONArray();
        for (Map.Entry<String, BigDecimal> e : a.frozenAccounts.entrySet()) {
            frozen.add(o("currency", e.getKey(), "value", fmt(e.getValue()), "freezed", fmt(e.getValue()),
                    "issuer", issuerOf(e.getKey()), "title", ""));
        }
        return o("activeAccount", active, "frozenAccount", frozen);
    }

    Object bills(Req r) {
        return page(me(r).bills, Integer.parseInt(r.groups[0]), 20);
    }

    Object fingates(Req r) {
        return new ArrayList<>(me(r).fingates.values());
    }

    Object addFingate(Req r) {
        Account a = me(r);
        String cur = r.s("currency").toUpperCase();
        BigDecimal limit;
        try {
            limit = new BigDecimal(r.s("limit"));
        } catch (NumberFormatException e) {
            throw refuse(1005, "请输入正确的信任额度");
        }
        if (cur.isEmpty() || limit.signum() < 0) {
            throw refuse(1005, cur.isEmpty() ? "请选择币种" : "请输入正确的信任额度");
        }
        String iss = SWT.equals(cur) ? "" : (r.s("issuer").isEmpty() ? issuer : r.s("issuer"));
        JSONObject f = o("currency", cur, "counterparty", iss, "limit", fmt(limit), "account_trustline_frozen", false);
        a.fingates.put(cur + "+" + iss, f);
        return new Msg("网关设置成功", f);
    }

    Object wechat(Req r) {
        Account a = me(r);
        if (r.s("currency").isEmpty()) {
            throw refuse(1005, "请选择币种");
        }
        BigDecimal v = num(r, "amount", "充值金额");
        String orderNo = "WX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomHex(2);
        bill(a, r.i("type", 2), v, "微信", a.publickey, orderNo);
        long ts = now() / 1000;
        return new Msg("订单已创建", o("appid", "wx0000000000000000", "partnerid", "1900000109", "prepayid", "wx" + randomHex(12),
                "package", "Sign=WXPay", "noncestr", randomHex(8), "timestamp", String.valueOf(ts), "sign", randomHex(16),
                "orderNo", orderNo, "amount", fmt(v), "currency", r.s("currency")));
    }

    /** A fresh code for the user to write on a bank transfer. */
    Object bankCode(Req r) {
        Account a = me(r);
        String code;
        do {
            code = String.format("%06d", RND.nextInt(1000000));
        } while (depositCodes.containsKey(code));
        depositCodes.put(code, a.id);
        return code;
    }

    Object topupBank(Req r) {
        Account a = me(r);
        String code = r.s("code");
        Integer owner = depositCodes.get(code);
        if (owner == null || owner != a.id) {
            throw refuse(1005, "交易单号无效，请重新获取");
        }
        BigDecimal v = num(r, "amount", "充值金额");
        for (JSONObject b : a.bills) {
            if (code.equals(b.getString("tx"))) {
                throw refuse(1002, "该交易单号已提交，请勿重复提交");
            }
        }
        bill(a, 3, v, "银行转账", a.publickey, code);
        StubServer.log("Bank top-up by user " + a.id + ": " + fmt(v) + " CNY, code " + code);
        return new Msg("充值申请已提交", o("code", code, "amount", fmt(v)));
    }

    Object banks(Req r) {
        return me(r).cards;
    }

    Object addBank(Req r) {
        Account a = me(r);
        String bank = r.s("bankName"), card = r.s("cardNumber").replace(" ", "");
        if (bank.isEmpty()) {
            throw refuse(1005, "请选择银行");
        }
        if (!card.matches("\\d{12,19}")) {
            throw refuse(1005, "请输入正确的银行卡号");
        }
        for (JSONObject c : a.cards) {
            if (card.equals(c.getString("account"))) {
                throw refuse(1007, "该银行卡已添加");
            }
        }
        JSONObject c = o("id", nextCard++, "type", bank, "account", card, "address", r.s("branchName"),
                "comment", r.s("comment"), "name", a.realname);
        a.cards.add(c);
        return new Msg("添加成功", c);
    }

    Object removeBank(Req r) {
        Account a = me(r);
        for (Iterator<JSONObject> it = a.cards.iterator(); it.hasNext(); ) {
            if (r.s("bankNo").equals(it.next().getString("account"))) {
                it.remove();
                return new Msg("删除成功", new JSONObject());
            }
        }
        throw refuse(1006, "银行卡不存在");
    }

    /** Freezes the amount until the bank pays out; the bill stays 等待受理. */
    Object withdraw(Req r) {
        Account a = me(r);
        String cur = r.s("currency").isEmpty() ? CNY : r.s("currency").toUpperCase();
        BigDecimal v = num(r, "amount", "提现金额");
        JSONObject card = null;
        for (JSONObject c : a.cards) {
            if (r.s("cardNumber").equals(c.getString("account"))) {
                card = c;
            }
        }
        if (card == null) {
            throw refuse(1006, "请选择银行卡");
        }
        checkPpwd(a, r.s("ppwd"));
        if (avail(a, cur).compareTo(v) < 0) {
            throw refuse(1004, "余额不足");
        }
        move(a, cur, BigDecimal.ZERO, v);
        bill(a, 0, v, card.getString("type"), card.getString("account"), "TX" + randomHex(8));
        StubServer.log("Withdrawal by user " + a.id + ": " + fmt(v) + " " + cur + " to " + card.getString("account"));
        return new Msg("提现申请已提交", new JSONObject());
    }

    // ---------------------------------------------------------------- exchange

    private String pair() {
        return SWT + "/" + CNY + "+" + issuer;
    }

    private JSONObject offerJson(Offer f) {
        return o("sequence", f.seq, "type", f.type, "pair", pair(), "price", fmt(f.price), "amount", fmt(f.amount),
                "total", fmt(f.amount.multiply(f.price)), "hash", f.hash, "createdAt", f.date);
    }

    /** offer_created: a buy pays SWT and gets CNY from the taker's view, a sell the reverse. */
    private JSONObject createdEffect(Offer f, String effect) {
        JSONObject swt = amt(f.amount, SWT), cny = amt(f.amount.multiply(f.price), CNY);
        boolean buy = "buy".equals(f.type);
        return o("effect", effect, "type", f.type, "price", fmt(f.price), "pays", buy ? swt : cny, "gets", buy ? cny : swt,
                "seq", f.seq, "hash", f.hash);
    }

    /** A fill from one side: "bought" got SWT and paid CNY, "sold" the reverse. */
    private JSONObject fillEffect(String effect, boolean buyer, BigDecimal q, BigDecimal cny, BigDecimal p, Offer f, Account peer) {
        JSONObject swt = amt(q, SWT), c = amt(cny, CNY);
        return o("effect", effect, "type", buyer ? "bought" : "sold", "price", fmt(p), "got", buyer ? swt : c,
                "paid", buyer ? c : swt, "seq", f.seq, "counterparty", peer.publickey);
    }

    Object placeOffer(Req r) {
        Account a = me(r);
        if (!a.verified) {
            throw refuse(1009, "账户未激活，请先实名认证");
        }
        String type = r.s("type");
        JSONObject base, counter;
        try {
            base = JSON.parseObject(r.s("base"));
            counter = JSON.parseObject(r.s("counter"));
        } catch (RuntimeException e) {
            base = counter = null;
        }
        if (base == null || counter == null || !SWT.equals(base.getString("currency")) || !CNY.equals(counter.getString("currency"))) {
            throw refuse(1005, "不支持的交易对");
        }
        if (!"buy".equals(type) && !"sell".equals(type)) {
            throw refuse(1005, "请选择买入或卖出");
        }
        BigDecimal amount = num(r, "amount", "挂单数量");
        BigDecimal total = num(r, "total", "挂单总价");
        checkPpwd(a, r.s("ppwd"));
        boolean buy = "buy".equals(type);
        String payCur = buy ? CNY : SWT;
        BigDecimal need = buy ? total : amount;
        if (avail(a, payCur).compareTo(need) < 0) {
            throw refuse(1004, "余额不足，请您充值");
        }
        move(a, payCur, BigDecimal.ZERO, need);
        Offer f = new Offer();
        f.seq = nextSeq++;
        f.owner = a;
        f.type = type;
        f.hash = randomHex(32);
        f.price = total.divide(amount, 10, RoundingMode.HALF_UP).stripTrailingZeros();
        f.amount = amount;
        f.frozen = need;
        f.date = now();
        JSONArray effects = new JSONArray();
        List<Offer> makers = new ArrayList<>();
        for (Offer m : book) {
            if (m.owner != a && !m.type.equals(type) && (buy ? m.price.compareTo(f.price) <= 0 : m.price.compareTo(f.price) >= 0)) {
                makers.add(m);
            }
        }
        makers.sort(Comparator.comparing((Offer m) -> buy ? m.price : m.price.negate()).thenComparingInt(m -> m.seq));
        for (Offer m : makers) {
            if (f.amount.signum() == 0) {
                break;
            }
            BigDecimal q = f.amount.min(m.amount), p = m.price, cny = q.multiply(p);
            Offer bo = buy ? f : m, so = buy ? m : f;
            // the seller hands over frozen SWT and receives CNY
            move(so.owner, SWT, q.negate(), q.negate());
            so.frozen = so.frozen.subtract(q);
            move(so.owner, CNY, cny, BigDecimal.ZERO);
            // the buyer releases its reservation at its own price and pays at the maker's price
            BigDecimal release = bo.amount.compareTo(q) == 0 ? bo.frozen : bo.frozen.min(q.multiply(bo.price));
            bo.frozen = bo.frozen.subtract(release);
            move(bo.owner, CNY, cny.negate(), release.negate());
            move(bo.owner, SWT, q, BigDecimal.ZERO);
            f.amount = f.amount.subtract(q);
            m.amount = m.amount.subtract(q);
            trades.add(o("price", p, "amount", q, "date", now()));
            effects.add(fillEffect("offer_bought", buy, q, cny, p, m, m.owner));
            String fx = m.amount.signum() == 0 ? "offer_funded" : "offer_partially_funded";
            JSONArray makerEffects = new JSONArray();
            makerEffects.add(fillEffect(fx, !buy, q, cny, p, m, a));
            record(m.owner, "offereffect", "offertype", m.type, "pair", pair(), "seq", m.seq,
                    "effects", makerEffects);
            if (m.amount.signum() == 0) {
                book.remove(m);
                move(m.owner, "buy".equals(m.type) ? CNY : SWT, BigDecimal.ZERO, m.frozen.negate());
            }
        }
        String msg;
        if (f.amount.signum() > 0) {
            book.add(f);
            effects.add(createdEffect(f, "offer_created"));
            msg = effects.size() > 1 ? "挂单成功，部分成交" : "挂单成功";
        } else {
            move(a, payCur, BigDecimal.ZERO, f.frozen.negate());
            msg = "挂单已全部成交";
        }
        record(a, "offernew", "offertype", type, "pair", pair(), "seq", f.seq,
                "effects", effects).put("hash", f.hash);
        return new Msg(msg, offerJson(f));
    }

    Object cancelOffer(Req r) {
        Account a = me(r);
        for (Offer f : book) {
            if (f.owner == a && String.valueOf(f.seq).equals(r.s("sequence"))) {
                book.remove(f);
                move(a, "buy".equals(f.type) ? CNY : SWT, BigDecimal.ZERO, f.frozen.negate());
                JSONArray effects = new JSONArray();
                effects.add(createdEffect(f, "offer_cancelled"));
                record(a, "offercancel", "offertype", f.type, "pair", pair(), "seq", f.seq, "effects", effects);
                return new Msg("撤单成功", offerJson(f));
            }
        }
        throw refuse(1006, "订单不存在或已成交");
    }

    /** The user's open offers, 20 a page, newest first. */
    Object myOffers(Req r) {
        Account a = me(r);
        List<JSONObject> mine = new ArrayList<>();
        for (int i = book.size() - 1; i >= 0; i--) {
            if (book.get(i).owner == a) {
                mine.add(offerJson(book.get(i)));
            }
        }
        return page(mine, Integer.parseInt(r.groups[0]), 20);
    }

    /** The order book of one side as price levels: bids high to low, asks low to high. */
    Object marketOrders(Req r) {
        String type = r.s("type");
        if (!SWT.equals(r.s("base")) || !r.s("counter").startsWith(CNY)) {
            return new JSONArray();
        }
        Map<BigDecimal, BigDecimal> levels = new java.util.TreeMap<>("buy".equals(type)
                ? Comparator.<BigDecimal>reverseOrder() : Comparator.<BigDecimal>naturalOrder());
        for (Offer f : book) {
            if (f.type.equals(type)) {
                BigDecimal old = levels.get(f.price);
                levels.put(f.price, old == null ? f.amount : old.add(f.amount));
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<BigDecimal, BigDecimal> e : levels.entrySet()) {
            out.add(o("type", type, "price", fmt(e.getKey()), "amount", fmt(e.getValue()),
                    "total", fmt(e.getKey().multiply(e.getValue()))));
        }
        return page(out, r.i("page", 0), 20);
    }

    /** SWT/CNY figures from the trades of the last 24 hours; {} when there were none. */
    Object ticker() {
        JSONObject t = new JSONObject(true);
        BigDecimal open = null, last = null, high = null, low = null, vol = BigDecimal.ZERO;
        int count = 0;
        for (JSONObject x : trades) {
            if (x.getLongValue("date") < now() - 24 * 3600 * 1000L) {
                continue;
            }
            BigDecimal p = x.getBigDecimal("price");
            open = open == null ? p : open;
            last = p;
            high = high == null || p.compareTo(high) > 0 ? p : high;
            low = low == null || p.compareTo(low) < 0 ? p : low;
            vol = vol.add(x.getBigDecimal("amount"));
            count++;
        }
        if (count > 0) {
            BigDecimal pct = last.subtract(open).multiply(BigDecimal.valueOf(100)).divide(open, 2, RoundingMode.HALF_UP);
            t.putAll(o("pair", pair(), "amount", fmt(vol), "count", String.valueOf(count), "high", fmt(high), "low", fmt(low),
                    "last", fmt(last), "open", fmt(open), "pct", pct.toPlainString()));
        }
        return t;
    }

    // ---------------------------------------------------------------- content

    private Object withBase(Object seedPart, String base) {
        return JSON.parse(JSON.toJSONString(seedPart).replace("{base}", base));
    }

    Object banners(Req r) {
        return withBase(seed.getJSONArray("banners"), r.base);
    }

    Object version() {
        return seed.getJSONObject("version");
    }

    /** kind "new": the newest announcement only; "all": 10 a page, newest first. */
    Object messages(Req r) {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : seed.getJSONArray("messages")) {
            all.add((JSONObject) o);
        }
        all.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("createdAt")).reversed());
        return "new".equals(r.s("kind")) ? page(all, 0, 1) : page(all, r.i("page", 0), 10);
    }

    Object products(Req r) {
        List<Object> all = new ArrayList<>(seed.getJSONArray("products"));
        return withBase(page(all, Integer.parseInt(r.groups[0]), 10), r.base);
    }

    private JSONObject productById(String id) {
        for (Object o : seed.getJSONArray("products")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        throw refuse(1006, "商品不存在");
    }

    Object product(Req r) {
        return withBase(productById(r.groups[0]), r.base);
    }

    /** Charges count x price + fee in CNY and credits count x exchange rate in GRT. */
    Object order(Req r) {
        Account a = me(r);
        JSONObject p = productById(r.s("productId"));
        int count = r.i("paymentCount", 0);
        int min = Math.max(1, p.getIntValue("minLimitCount")), max = p.getIntValue("maxLimitCount");
        if (count < min || (max > 0 && count > max)) {
            throw refuse(1005, max == min ? "购买数量应为" + min : max > 0 ? "购买数量应为" + min + "-" + max : "购买数量至少为" + min);
        }
        JSONObject prov = region(r.s("provinceId")), city = region(r.s("cityId")), area = region(r.s("areaId"));
        if (prov == null || city == null || area == null) {
            throw refuse(1005, "请选择收货地区");
        }
        if (r.s("address").isEmpty() || r.s("consignee").isEmpty() || r.s("phone").isEmpty()) {
            throw refuse(1005, "请填写收货地址、收货人和电话");
        }
        checkPpwd(a, r.s("ppwd"));
        BigDecimal price = p.getBigDecimal("price"), rate = p.getBigDecimal("feeRate");
        BigDecimal goods = price.multiply(BigDecimal.valueOf(count));
        BigDecimal fee = goods.multiply(rate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        BigDecimal total = goods.add(fee);
        BigDecimal grt = p.getBigDecimal("exchangeRate").multiply(BigDecimal.valueOf(count));
        if (avail(a, CNY).compareTo(total) < 0) {
            throw refuse(1004, "余额不足，请您充值");
        }
        move(a, CNY, total.negate(), BigDecimal.ZERO);
        move(a, GRT, grt, BigDecimal.ZERO);
        long t = now();
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t)) + String.format("%04d", RND.nextInt(10000));
        String addr = prov.getString("areaName") + (city == prov ? "" : city.getString("areaName"))
                + (area == city ? "" : area.getString("areaName")) + r.s("address");
        JSONObject ord = o("orderNo", no, "productId", p.getString("id"), "productName", p.getString("productName"),
                "price", money(price), "paymentCount", String.valueOf(count), "paymentAmount", money(goods), "fee", money(fee),
                "feeRate", p.getString("feeRate"), "totalAmount", money(total), "grtCurrency", fmt(grt),
                "createdAt", date(t), "consignee", r.s("consignee"), "phone", r.s("phone"),
                "provinceId", prov.getString("id"), "cityId", city.getString("id"), "areaId", area.getString("id"),
                "address", r.s("address"), "allAddress", addr);
        a.orders.add(0, ord);
        StubServer.log("Order " + no + " by user " + a.id + ": " + count + " x " + p.getString("productName") + ", paid "
                + fmt(total) + " CNY, got " + fmt(grt) + " GRT");
        return new Msg("购买成功", ord);
    }

    Object orders(Req r) {
        return page(me(r).orders, Integer.parseInt(r.groups[0]), 10);
    }

    Object orderDetail(Req r) {
        for (JSONObject o : me(r).orders) {
            if (o.getString("orderNo").equals(r.groups[0])) {
                return o;
            }
        }
        throw refuse(1006, "订单不存在");
    }

    Object jobTypes() {
        return seed.getJSONArray("jobTypes");
    }

    /** The regions directly under a code; the provinces are under 200000. */
    Object regions(Req r) {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("regions")) {
            if (r.groups[0].equals(((JSONObject) o).getString("parentCode"))) {
                out.add(o);
            }
        }
        return out;
    }

    Object feedback(Req r) {
        Account a = me(r);
        if (r.s("content").isEmpty()) {
            throw refuse(1005, "请输入问题或建议");
        }
        if (r.s("contact").isEmpty()) {
            throw refuse(1005, "请输入联系方式");
        }
        feedbacks.add(o("user", a.id, "title", r.s("title"), "content", r.s("content"), "contact", r.s("contact"),
                "createdAt", now()));
        StubServer.log("Feedback from user " + a.id + ": " + r.s("title"));
        return new Msg("提交成功", new JSONObject());
    }

    Object page(String name) {
        String html = "agreement".equals(name)
                ? "<h2>用户协议</h2><p>欢迎使用钱包。注册即表示您同意本协议。</p>"
                + "<p>一、您应妥善保管登录密码、支付密码和私钥，因保管不善造成的损失由您自行承担。</p>"
                + "<p>二、您应提供真实、准确的实名信息，并对账户下的一切操作负责。</p>"
                + "<p>三、平台有权对违反法律法规或本协议的账户采取限制措施。</p>"
                : "<h2>房子众筹抽奖</h2><p>每份10000 SWT，每人最多购买500份。开奖结果将在公告中公布。</p>"
                // the app opens its purchase dialog for a tapped link whose address holds "index"
                + "<p><a href=\"index.html?buy=1\">立即购买</a></p>";
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + ("agreement".equals(name) ? "用户协议" : "房子众筹抽奖")
                + "</title></head><body>" + html + "</body></html>";
        return new Raw(200, "text/html;charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain PNG in a colour taken from the name (product pictures, banners). */
    static byte[] png(String name) {
        int w = 240, h = 160, rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
