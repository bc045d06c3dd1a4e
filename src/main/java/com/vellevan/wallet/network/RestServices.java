/*
 * Turns each named server call into a GET or POST: the public methods name their fields, get and
 * post build the query string or form body, and send runs the exchange on a shared thread pool and
 * posts the outcome back through the main-thread Handler. Cookies flow one way here: the jar
 * filled by addCookieJar is copied at each call and sent as a Cookie header, and the merged list
 * is only handed to the callback, never stored back. Answers of separate calls may arrive in any
 * order.
 */
package com.vellevan.wallet.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garvevex.lib.data.Constant;
import com.garvevex.lib.network.restapi.RestApi;
import com.garvevex.lib.network.restapi.RestCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The old-style server calls: one method per call, each sent off the main thread to
 * Constant.Server.getBaseUrl() with the cookie jar, its answer handed to the callback on the main
 * thread as success(answer text, method name, cookies) or error(message) when the server cannot
 * be reached. The cookies given to success are the jar with the answer's Set-Cookie applied.
 * Every method returns true once its request is queued.
 */
public class RestServices {

    /**
     * Log tag for network failures and for answers whose handling throws JSONException.
     */
    private static final String TAG = "RestServices";
    /**
     * The message error receives when the exchange throws IOException, which also covers new URL
     * rejecting the address, since MalformedURLException is an IOException.
     */
    private static final String NO_CONNECTION = "无法连接服务器，请检查网络";

    /** One pool for every call, so answers of separate calls do not wait for each other. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Every callback runs through this Handler, so success and error always run on the main
     * thread, in the order they were posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Cookies sent with each request; only addCookieJar adds to it and nothing removes entries, so
     * a cookie added twice is sent twice.
     */
    private final List<Cookie> cookieJar = new ArrayList<>();

    /**
     * The activity is not needed: answers are posted to the main thread's looper.
     */
    public RestServices(Activity activity) {
    }

    /**
     * A null list is ignored; new entries reach only requests made after this call, because send
     * copies the jar when it is called.
     */
    public void addCookieJar(List<Cookie> cookies) {
        if (cookies != null) {
            cookieJar.addAll(cookies);
        }
    }

    public boolean login(String username, String password, RestCallback cb) {
        // The form reads username=..&password=.. in this order, since form keeps the pairs' order.
        return post("login", "/app/user/login", cb, "username", username, "password", password);
    }

    public boolean shiji(RestCallback cb) {
        return get("shiji", "/app/market/shiji", cb);
    }

    public boolean register(String areacode, String password, String region, String cellphone, String email, String verificationCode, RestCallback cb) {
        // verificationCode travels under the field "code"; every other field keeps its parameter
        // name.
        return post("register", "/app/user/register_v1", cb, "areacode", areacode, "password", password,
                "region", region, "cellphone", cellphone, "email", email, "code", verificationCode);
    }

    public boolean emailVerification(String email, String mode, RestCallback cb) {
        return get("emailVerification", "/util/email/" + enc(email) + "/" + enc(mode), cb);
    }

    public boolean phoneVerification(String number, String mode, RestCallback cb) {
        // Same path encoding as emailVerification, under /util/sms/.
        return get("phoneVerification", "/util/sms/" + enc(number) + "/" + enc(mode), cb);
    }

    public boolean realnameVerification(String realname, String region, String id_type, String id_number, RestCallback cb) {
        return post("realnameVerification", "/app/user/realname", cb, "realname", realname, "region", region,
                "id_type", id_type, "id_number", id_number);
    }

    public boolean resetPassword(String username, String newPassword, String privateKey, RestCallback cb) {
        // newPassword goes as "password" and privateKey as "secret".
        return post("resetPassword", "/app/user/reset_password", cb, "username", username, "password", newPassword,
                "secret", privateKey);
    }

    public boolean changeLoginPassword(String oldPass, String newPass, RestCallback cb) {
        return post("changeLoginPassword", "/app/user/change_password", cb, "oldPassword", oldPass, "newPassword", newPass);
    }

    public boolean setPaymentPassword(String verificationCode, String payPassword, String password, RestCallback cb) {
        // verificationCode goes as "code", payPassword as "ppwd" and password as "password".
        return post("setPaymentPassword", "/app/user/set_ppwd", cb, "code", verificationCode, "ppwd", payPassword,
                "password", password);
    }

    public boolean resetPaymentPassword(String verificationCode, String password, RestCallback cb) {
        // Here the password parameter is sent under "ppwd".
        return post("resetPaymentPassword", "/app/user/reset_ppwd", cb, "code", verificationCode, "ppwd", password);
    }

    public boolean changePaymentPassword(String oldPPwd, String newPPwd, RestCallback cb) {
        return post("changePaymentPassword", "/app/user/change_ppwd", cb, "oldPpwd", oldPPwd, "newPpwd", newPPwd);
    }

    public boolean marketOrders(String base, String counter, String type, int page, RestCallback cb) {
        // page is sent as decimal text in the query, e.g. page 3 gives page=3.
        return get("marketOrders", "/app/market/orders", cb, "base", base, "counter", counter, "type", type,
                "page", String.valueOf(page));
    }

    public boolean market(String marketId, RestCallback cb) {
        // marketId is URL-encoded into the path, null as an empty segment.
        return get("market", "/app/market/" + enc(marketId), cb);
    }

    public boolean getBanner(RestCallback cb) {
        return get("getBanner", "/app/banners", cb);
    }

    public boolean newVersion(RestCallback cb) {
        return get("newVersion", "/app/version", cb);
    }

    public boolean getOrders(int page, RestCallback cb) {
        // page goes straight into the path, e.g. 2 gives /app/exchange/orders/2.
        return get("getOrders", "/app/exchange/orders/" + page, cb);
    }

    /**
     * base and counter go as JSON text {"currency":..,"issuer":..}.
     */
    public boolean placeOrder(String type, JSONObject base, JSONObject counter, String amount, String ppwd, String totalPrice, RestCallback cb) {
        // String.valueOf writes a JSONObject as its JSON text and a null one as the text "null".
        return post("placeOrder", "/app/exchange/order", cb, "type", type, "base", String.valueOf(base),
                "counter", String.valueOf(counter), "amount", amount, "ppwd", ppwd, "total", totalPrice);
    }

    public boolean cancelOrder(String sequence, RestCallback cb) {
        return post("cancelOrder", "/app/exchange/cancel", cb, "sequence", sequence);
    }

    public boolean removeBankCard(String bankNo, RestCallback cb) {
        return post("removeBankCard", "/app/bank/remove", cb, "bankNo", bankNo);
    }

    public boolean createPayment(String to, String amount, String currency, String issuer, String memo, String ppwd, RestCallback cb) {
        return post("createPayment", "/app/payment", cb, "to", to, "amount", amount, "currency", currency,
                "issuer", issuer, "memo", memo, "ppwd", ppwd);
    }

    public boolean getContactList(RestCallback cb) {
        return get("getContactList", "/app/contacts", cb);
    }

    public boolean addContact(String generic_user_id, RestCallback cb) {
        return post("addContact", "/app/contact/add", cb, "id", generic_user_id);
    }

    public boolean deleteContact(String generic_user_id, RestCallback cb) {
        return post("deleteContact", "/app/contact/delete", cb, "id", generic_user_id);
    }

    public boolean getPrivateKey(String pwd, RestCallback cb) {
        return post("getPrivateKey", "/app/user/secret", cb, "password", pwd);
    }

    /**
     * query arrives URL-encoded already.
     */
    public boolean searchContact(String query, RestCallback cb) {
        // query is appended as given and no pairs are passed to get, so nothing further is encoded
        // here.
        return get("searchContact", "/app/user/search?q=" + query, cb);
    }

    public boolean getTransactions(String type, String currency, int page, RestCallback cb) {
        return get("getTransactions", "/app/transactions", cb, "type", type, "currency", currency,
                "page", String.valueOf(page));
    }

    /**
     * kind is "all" or "new".
     */
    public boolean getMessage(String kind, int page, RestCallback cb) {
        return get("getMessage", "/app/messages", cb, "kind", kind, "page", String.valueOf(page));
    }

    public boolean getBills(int page, RestCallback cb) {
        // Same path form as getOrders: page 4 gives /app/bills/4.
        return get("getBills", "/app/bills/" + page, cb);
    }

    public boolean getBalances(RestCallback cb) {
        return get("getBalances", "/app/balances", cb);
    }

    public boolean getFingates(RestCallback cb) {
        return get("getFingates", "/app/fingates", cb);
    }

    public boolean addFingate(String limit, String currency, String issuer, RestCallback cb) {
        return post("addFingate", "/app/fingate", cb, "limit", limit, "currency", currency, "issuer", issuer);
    }

    public boolean wechatPay(String currency, String type, String amount, RestCallback cb) {
        return post("wechatPay", "/app/deposit/wechat", cb, "currency", currency, "type", type, "amount", amount);
    }

    public boolean topupBank(String code, String amount, RestCallback cb) {
        return post("topupBank", "/app/deposit/bank", cb, "code", code, "amount", amount);
    }

    public boolean getBankDepositCode(RestCallback cb) {
        return get("getBankDepositCode", "/app/deposit/bank_code", cb);
    }

    public boolean getBankList(RestCallback cb) {
        return get("getBankList", "/app/banks", cb);
    }

    public boolean addBankInfo(String bankName, String cardNumber, String branchName, String comment, RestCallback cb) {
        return post("addBankInfo", "/app/bank/add", cb, "bankName", bankName, "cardNumber", cardNumber,
                "branchName", branchName, "comment", comment);
    }

    public boolean withdraw(String currency, String amount, String bankName, String cardNumber, String remark, String ppwd, RestCallback cb) {
        return post("withdraw", "/app/withdraw", cb, "currency", currency, "amount", amount, "bankName", bankName,
                "cardNumber", cardNumber, "remark", remark, "ppwd", ppwd);
    }

    public boolean setNickname(String nickname, RestCallback cb) {
        return post("setNickname", "/app/user/nickname", cb, "nickname", nickname);
    }

    public boolean setEmail(String email, String vcode, RestCallback cb) {
        return post("setEmail", "/app/user/email", cb, "email", email, "code", vcode);
    }

    public boolean setPhone(String phone, String vcode, RestCallback cb) {
        return post("setPhone", "/app/user/phone", cb, "phone", phone, "code", vcode);
    }

    public boolean checkLoginPassword(String lpassword, RestCallback cb) {
        return post("checkLoginPassword", "/app/user/check_password", cb, "password", lpassword);
    }

    public boolean changePhone(String phone, String vcode, String lpassword, RestCallback cb) {
        return post("changePhone", "/app/user/change_phone", cb, "phone", phone, "code", vcode, "password", lpassword);
    }

    public boolean setRemark(String generic_user_id, String remark, RestCallback cb) {
        return post("setRemark", "/app/contact/remark", cb, "id", generic_user_id, "remark", remark);
    }

    public boolean feedBack(String title, String content, String contact, RestCallback cb) {
        return post("feedBack", "/app/feedback", cb, "title", title, "content", content, "contact", contact);
    }

    /**
     * avatar is the image's bytes in base64.
     */
    public boolean postAvatar(String avatar, RestCallback cb) {
        return post("postAvatar", "/app/user/avatar", cb, "avatar", avatar);
    }

    /**
     * A GET of path with the name/value pairs as its query string.
     */
    private boolean get(String name, String path, RestCallback cb, String... pairs) {
        String query = form(pairs);
        // The "?" is added only when form returns text, so a call with no pairs keeps the bare
        // path.
        return send(name, query.isEmpty() ? path : path + "?" + query, null, cb);
    }

    /**
     * A POST of path with the name/value pairs as a form body.
     */
    private boolean post(String name, String path, RestCallback cb, String... pairs) {
        // form's result is the body, and send tells POST from GET only by body being non-null.
        return send(name, path, form(pairs), cb);
    }

    /**
     * Queues the request; body null means GET.
     */
    private boolean send(final String name, final String path, final String body, final RestCallback cb) {
        // The base URL is read at each call, so a change of server affects only calls made
        // afterwards.
        final String url = Constant.Server.getBaseUrl() + path;
        // A copy taken on the calling thread: the worker never reads cookieJar while a later
        // addCookieJar changes it, and this copy is the base mergeCookies works from.
        final List<Cookie> jar = new ArrayList<>(cookieJar);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder cookieHeader = new StringBuilder();
                    for (Cookie c : jar) {
                        // Builds "a=1; b=2": the separator goes before every cookie but the first,
                        // and an empty jar gives an empty header text.
                        cookieHeader.append(cookieHeader.length() == 0 ? "" : "; ").append(c.getName()).append('=').append(c.getValue());
                    }
                    RestApi.Answer answer = RestApi.exchange(url, body, cookieHeader.toString());
                    final String text = answer.body;
                    // The request's host scopes the answer's Set-Cookie values; the merged list
                    // goes only to success and is not written into cookieJar.
                    final List<Cookie> cookies = RestApi.mergeCookies(jar, answer.setCookies, new URL(url).getHost());
                    // Only an empty body with status 400 or above counts as a server error, e.g.
                    // 502 with no body gives "服务器错误 502"; a 4xx or 5xx answer with a body is
                    // passed to success.
                    if (text.isEmpty() && answer.status >= 400) {
                        deliverError(cb, "服务器错误 " + answer.status);
                        return;
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The method name goes as success's type argument, so one callback
                                // can tell the calls apart.
                                cb.success(text, name, cookies);
                            } catch (JSONException e) {
                                // A JSONException thrown by the callback is only logged; error is
                                // not called for it.
                                Log.e(TAG, name + ": unreadable answer", e);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.d(TAG, name + ": " + e);
                    // Every IOException, whatever its cause, gives the same fixed message; the
                    // detail stays in the debug log.
                    deliverError(cb, NO_CONNECTION);
                }
            }
        });
        // true means queued, not sent or answered; failures arrive later through error.
        return true;
    }

    /**
     * Posts error to the main thread so it runs on the same thread as success.
     */
    private static void deliverError(final RestCallback cb, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cb.error(msg);
            }
        });
    }

    /**
     * The name/value pairs as a UTF-8 form, in their order.
     */
    private static String form(String... pairs) {
        Map<String, String> params = new LinkedHashMap<>();
        // Pairs are read two at a time; an odd last name has no value and is dropped, and a
        // repeated name keeps its first position with the last value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // RestApi.encode turns the ordered map into the form text.
        return RestApi.encode(params);
    }

    private static String enc(String s) {
        try {
            // URLEncoder writes a space as "+" and other reserved characters as %XX of their UTF-8
            // bytes.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this is not expected to happen; wrapping keeps
            // the checked exception out of the callers' signatures.
            throw new IllegalStateException(e);
        }
    }
}
