/*
 * Sends each request described by a RequestBuilder to the address in Constant.Server and hands the
 * parsed result to the builder's listeners. build stores the builder; get or post then calls send,
 * which takes and clears it, encodes the parameters, and builds the URL and Cookie header on the
 * caller's thread. exchange runs on a pooled worker thread, and the reply is posted back to the
 * main thread. There, any Set-Cookie values are merged into the cookie manager when the builder
 * asks for it, and deliver turns the envelope into a result or a RequestError. build must come
 * before every get or post, because send clears the stored builder.
 */
package com.garvevex.lib.network.restapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvevex.lib.BaseApplication;
import com.garvevex.lib.data.Constant;
import com.garvevex.lib.network.RequestBuilder;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;
import com.garvevex.lib.network.ServerRequester;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The default ServerRequester: HTTP with HttpURLConnection on worker threads to
 * Constant.Server.getBaseUrl() + url, cookies from BaseApplication.getCookieManager(). Answers are
 * envelopes {code, success, msg, data}; the listener is called on the main thread.
 */
public class RestApi implements ServerRequester {

    /**
     * Used as both the connect and the read timeout. A stalled server fails at either stage with
     * an IOException, which send reports as netError.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * One pool is shared by every RestApi instance. It reuses idle threads and makes new ones when
     * all are busy, so a slow request does not hold up the next.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Daemon threads, so an idle pool never keeps the process alive.
            Thread thread = new Thread(runnable, "RestApi");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Every listener call and every cookie-jar write goes through this main-looper handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds one request between build and get/post. send takes it and sets this back to null, so
     * each build serves exactly one send.
     */
    private RequestBuilder mBuilder;

    public RestApi(Context context) {
        init(context);
    }

    /**
     * Nothing to prepare: the address is read per request from Constant.Server.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void build(RequestBuilder requestInfo) {
        mBuilder = requestInfo;
    }

    @Override
    public void get() {
        send(false);
    }

    @Override
    public void post() {
        send(true);
    }

    /**
     * Name to value of the stored cookies for the host (cookies without a domain count for any).
     */
    @Override
    public Map<String, String> getCookies(String host) {
        // The domain check is an exact, case-insensitive match with no subdomain matching. When
        // two stored cookies share a name, the later one in the list overwrites the earlier in
        // this map.
        Map<String, String> result = new HashMap<>();
        List<Cookie> cookies = BaseApplication.getCookieManager().getCookies();
        if (cookies != null) {
            Date now = new Date();
            for (Cookie cookie : cookies) {
                boolean hostMatches = cookie.getDomain() == null || cookie.getDomain().equalsIgnoreCase(host);
                if (hostMatches && !cookie.isExpired(now)) {
                    result.put(cookie.getName(), cookie.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Takes the built request and its cookies here, on the caller's thread, so the next build
     * does not change it.
     */
    private void send(final boolean isPost) {
        final RequestBuilder builder = mBuilder;
        // Clearing here means a later get/post without a new build has no builder to send.
        mBuilder = null;
        // The same encoded text becomes the URL query for a GET or the form body for a POST.
        final String query = encode(builder.getParam());
        String address = Constant.Server.getBaseUrl() + builder.getUrl();
        if (!isPost && query.length() > 0) {
            address += (address.contains("?") ? "&" : "?") + query;
        }
        final String url = address;
        // The host picks the cookies to send now and becomes the domain of any cookies the answer
        // sets.
        final String host = Constant.Server.HOST;
        final String cookieHeader = cookieHeader(getCookies(host));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Answer answer;
                try {
                    // Passing null as the body is what makes exchange issue a GET.
                    answer = exchange(url, isPost ? query : null, cookieHeader);
                } catch (IOException e) {
                    // Covers failed connects, timeouts and malformed URLs (MalformedURLException
                    // is an IOException); the listener gets netError instead of a result.
                    deliverNetError(builder);
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The merge starts from the jar as it is at delivery time, not from the
                        // send-time snapshot, so cookies stored by other answers in between are
                        // kept.
                        if (builder.storeCookie && !answer.setCookies.isEmpty()) {
                            BaseApplication.getCookieManager().storeCookie(
                                    mergeCookies(BaseApplication.getCookieManager().getCookies(), answer.setCookies, host));
                        }
                        // HTTP error statuses are delivered too; deliver decides from the body.
                        deliver(builder, answer.status, answer.body);
                    }
                });
            }
        });
    }

    /**
     * Hands the envelope's data, parsed to the builder's clazz, to the listener; any other code
     * goes to onError.
     */
    @SuppressWarnings("unchecked")
    private void deliver(RequestBuilder builder, int status, String body) {
        JSONObject envelope;
        try {
            envelope = JSON.parseObject(body);
        } catch (Exception e) {
            envelope = null;
        }
        if (envelope == null) {
            // The status only chooses which error to report: a 200 with an HTML page gives
            // dataError, a 502 with an HTML page gives serverError.
            onError(builder, status < 400 ? RequestError.dataError() : RequestError.serverError());
            return;
        }
        // getIntValue reads a missing code as 0, so an envelope without code counts as success.
        int code = envelope.getIntValue("code");
        if (code != 0) {
            // The server's own code and msg reach the error listener unchanged.
            onError(builder, new RequestError(code, envelope.getString("msg")));
            return;
        }
        Object result;
        ResponseListener listener;
        try {
            if (builder.getDataType() == RequestBuilder.DataType.LIST) {
                JSONArray array = envelope.getJSONArray("data");
                // A missing data field yields an empty list rather than null. Otherwise each
                // element is converted to the builder's clazz.
                result = array == null ? new ArrayList<>() : array.toJavaList(builder.getClazz());
                // The list listener is preferred; when it is absent, the plain listener receives
                // the list.
                listener = builder.getListListener() != null ? builder.getListListener() : builder.getListener();
            } else {
                // For String.class this is the JSON text of data (or the text itself).
                result = envelope.getObject("data", builder.getClazz());
                listener = builder.getListener();
            }
        } catch (Exception e) {
            // A data field that cannot be converted to clazz becomes dataError, and no success
            // listener is called.
            onError(builder, RequestError.dataError());
            return;
        }
        // With no success listener, the parsed result is dropped.
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * Runs on a worker thread and hops to the main thread, so errors arrive on the same thread as
     * successes.
     */
    private void deliverNetError(final RequestBuilder builder) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(builder, RequestError.netError());
            }
        });
    }

    private void onError(RequestBuilder builder, RequestError error) {
        // Errors go only to getResponseListener, which can differ from the success listeners; when
        // it is null, the error is dropped.
        ResponseListener listener = builder.getResponseListener();
        if (listener != null) {
            listener.onError(error);
        }
    }

    /** One HTTP answer: its status, its text and its Set-Cookie values. */
    public static class Answer {
        public final int status;
        public final String body;
        public final List<String> setCookies;

        Answer(int status, String body, List<String> setCookies) {
            this.status = status;
            this.body = body;
            this.setCookies = setCookies;
        }
    }

    /**
     * Sends one request on the calling thread: a GET when formBody is null, else a UTF-8 form
     * POST, with the Cookie header when it is not empty.
     */
    public static Answer exchange(String url, String formBody, String cookieHeader) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(formBody != null ? "POST" : "GET");
        // cookieHeader must not be null; "" leaves the Cookie header out.
        if (cookieHeader.length() > 0) {
            connection.setRequestProperty("Cookie", cookieHeader);
        }
        if (formBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is written before getResponseCode, which is the call that completes the
            // request and reads the status.
            OutputStream out = connection.getOutputStream();
            out.write(formBody.getBytes("UTF-8"));
            out.close();
        }
        int status = connection.getResponseCode();
        // For a status of 400 or above, the error stream is read instead. It may be null, and read
        // turns that into "".
        String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
        // Header names are matched ignoring case, as servers spell them freely.
        List<String> setCookies = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // The status line appears in the header map under a null key; equalsIgnoreCase(null)
            // is false, so it is skipped.
            if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                setCookies.addAll(entry.getValue());
            }
        }
        // Disconnect comes only after the body and headers have been fully read.
        connection.disconnect();
        return new Answer(status, body, setCookies);
    }

    /**
     * The jar (may be null) with the Set-Cookie cookies applied, each replacing a stored one of the
     * same name; new cookies belong to host.
     */
    public static List<Cookie> mergeCookies(List<Cookie> jar, List<String> setCookies, String host) {
        // Works on a copy, so the list passed in is never changed.
        List<Cookie> cookies = jar == null ? new ArrayList<Cookie>() : new ArrayList<>(jar);
        for (String header : setCookies) {
            for (HttpCookie httpCookie : HttpCookie.parse(header)) {
                // Walks backwards so each removal does not shift entries not yet checked. Every
                // stored cookie with the same name goes, whatever its domain.
                for (int i = cookies.size() - 1; i >= 0; i--) {
                    if (cookies.get(i).getName().equals(httpCookie.getName())) {
                        cookies.remove(i);
                    }
                }
                BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
                // The domain is always the request host; any Domain attribute in the header is not
                // used.
                cookie.setDomain(host);
                cookie.setPath(httpCookie.getPath() == null ? "/" : httpCookie.getPath());
                cookie.setSecure(httpCookie.getSecure());
                // getMaxAge is -1 when the header gives no lifetime, which leaves the cookie
                // without an expiry date. Max-Age=3600 gives now plus 3,600,000 ms, computed in
                // long arithmetic.
                if (httpCookie.getMaxAge() >= 0) {
                    cookie.setExpiryDate(new Date(System.currentTimeMillis() + httpCookie.getMaxAge() * 1000));
                }
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    /**
     * {a=1, b=2} gives "a=1; b=2", in the map's iteration order. An empty map gives "", and
     * exchange then sends no Cookie header.
     */
    private static String cookieHeader(Map<String, String> cookies) {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return header.toString();
    }

    /**
     * Form encoding in UTF-8, for example a=1&b=%E4%B8%AD; "" for no parameters; a null value is
     * sent as "".
     */
    public static String encode(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (text.length() > 0) {
                        text.append('&');
                    }
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // URLEncoder turns a space into "+" and keeps letters, digits and ".-*_" as
                    // they are.
                    text.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            } catch (IOException e) {
                // UnsupportedEncodingException is the IOException caught here; UTF-8 is always
                // available on the platform.
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }

    /**
     * A null stream, as getErrorStream can return, reads as "".
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // The whole body is decoded only after every byte is read, so a multi-byte character split
        // across two 4096-byte reads is still decoded correctly.
        return out.toString("UTF-8");
    }
}
