package com.vellevan.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvevex.lib.data.Constant;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.SPUtil;
import com.vellevan.wallet.main.MainActivity;

import org.apache.http.cookie.Cookie;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Plays the host's part for the tests and the start: runs the server stand-in, points the app's
 * server setting at it, starts the activities the app asks for as the system would, and waits
 * for the answers that arrive on the main thread.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Starts a fresh server stand-in on a free port and points the app at it. The app-wide
     * EventBus starts empty, as in a new process, so screens left by earlier tests hear nothing.
     */
    public static StubServer serve() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StubServer server = StubServer.start(0);
        SPUtil.putString("HOST", "127.0.0.1");
        SPUtil.putInt("PORT", server.port());
        Constant.Server.init();
        return server;
    }

    /** Launches MainActivity as the launcher does and lets the splash hand over; returns the screen. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next();
    }

    /** Starts the activity the app asked for last; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The class of the activity the app asked for last, without starting it; null when none. */
    public static String peekNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the main thread until the condition holds (server answers arrive there). */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app asks for an activity of the given class, then starts it. */
    public static <T extends Activity> T awaitNext(Class<T> cls) {
        await(() -> cls.getName().equals(peekNext()));
        return next();
    }

    /** Launches the app and logs in on the login screen; returns the screen the app goes on to. */
    public static Activity loginAs(String username, String password) {
        Activity login = launch();
        type(login, R.id.etUsername, username);
        type(login, R.id.etPassword, password);
        click(login, R.id.login_button);
        await(() -> peekNext() != null);
        return next();
    }

    /** Puts text in a field, as typing does. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view and lets the main thread run what the tap posted. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null || !view.isShown() || !view.isEnabled()) {
            throw new AssertionError("cannot tap " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view whose trimmed text is the label, or the nearest clickable view holding it. */
    public static void tapText(Activity activity, String label) {
        View view = findText(activity, label);
        if (view == null) {
            throw new AssertionError("no \"" + label + "\" in " + visibleTexts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() || !view.isEnabled()) {
            throw new AssertionError("cannot tap " + label);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown TextView whose trimmed text is the label; null when none. */
    public static View findText(Activity activity, String label) {
        return findText(activity.getWindow().getDecorView(), label);
    }

    private static View findText(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = findText(((ViewGroup) view).getChildAt(i), label);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The text of the TextView with this id; null when the screen has none. */
    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest AlertDialog, framework or support. */
    public static void pressDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes an old-style call (DataStoreModel with a RestCallback) and waits; returns {answer text, cookies}. */
    public static Object[] restCall(Consumer<RestCallback> request) {
        Object[] answer = new Object[2];
        request.accept(new RestCallback() {
            @Override
            public void success(Object response, String type, List<Cookie> cookies) {
                answer[1] = cookies;
                answer[0] = response.toString();
            }

            @Override
            public void error(String msg) {
                answer[0] = new AssertionError(msg);
            }
        });
        await(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError) {
            throw (AssertionError) answer[0];
        }
        return answer;
    }

    /** Logs in to the server stand-in as another phone would (password 123456); returns its SESSION cookie. */
    public static String serverLogin(StubServer server, String phone) {
        HttpURLConnection c = open(server, null, "/app/user/login", "username=" + phone + "&password=123456");
        String cookie = c.getHeaderField("Set-Cookie");
        read(c);
        return cookie.split(";")[0];
    }

    /** A GET (form null) or form POST to the server stand-in in that session; returns the JSON answer. */
    public static JSONObject serverCall(StubServer server, String session, String path, String form) {
        return JSON.parseObject(read(open(server, session, path, form)));
    }

    private static HttpURLConnection open(StubServer server, String session, String path, String form) {
        try {
            URL url = new URL("http://127.0.0.1:" + server.port() + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            if (session != null) {
                c.setRequestProperty("Cookie", session);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            return c;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String read(HttpURLConnection c) {
        try {
            return read(c.getInputStream());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The whole stream as UTF-8 text. */
    public static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the latest dialog that is showing, joined by new lines; null when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return String.join("\n", texts);
    }

    /** The texts a user sees on the screen: labels, buttons, and the hints of empty fields. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 || !(tv instanceof EditText) ? tv.getText() : tv.getHint();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
