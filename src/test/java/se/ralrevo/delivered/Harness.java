package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.ralrevo.delivered.objects.Utility;
import ws.ShopService;

/**
 * What the tests share: the web-service stand-in on this machine, a logged-in user, and waiting
 * for the app's background work to come back to the UI thread.
 */
final class Harness {

    static int port;

    private Harness() {
    }

    /**
     * Starts the stand-in with fresh data and points the app at it. Also forgets a loading dialog
     * that an earlier test left up: Utility keeps it in static fields, which outlive that test's
     * activities.
     */
    static void startServer() throws Exception {
        Field showing = Utility.class.getDeclaredField("mDialogIsShowing");
        showing.setAccessible(true);
        showing.setBoolean(null, false);

        port = ShopService.start(0);
        ShopService.reset();
        System.setProperty("webservice.base.url", "http://127.0.0.1:" + port + "/wcf/service.svc/");
        System.setProperty("push.register.address", "http://127.0.0.1:" + port + "/register.ashx");
    }

    /** Points the app at a port where nothing listens. */
    static void noNetwork() throws IOException {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("webservice.base.url", "http://127.0.0.1:" + closed + "/wcf/service.svc/");
        System.setProperty("push.register.address", "http://127.0.0.1:" + closed + "/register.ashx");
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Answer of one request to the stand-in, as the server sends it. */
    static String get(String methodAndQuery) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/wcf/service.svc/" + methodAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs anna in on the stand-in and stores her key and the market as a finished login does. */
    static String login(String market) throws IOException {
        Matcher m = Pattern.compile("<AuthKey>(.*)</AuthKey>").matcher(get("LoginEmail?email=anna@example.com&password=secret1&language=swe"));
        m.find();
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("AuthKey", m.group(1)).putBoolean("EmailLogin", true).commit();
        context().getSharedPreferences("Delivered", 0).edit().putString("Market", market).commit();
        return m.group(1);
    }

    /** Runs the UI thread until the condition holds, letting background tasks finish meanwhile. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static boolean toastShown(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The next activity that the given one started, or null. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** TabBarActivity launched, once its first tab lists the latest products. */
    static TabBarActivity tabs() {
        TabBarActivity tabs = launch(TabBarActivity.class);
        waitFor("latest products", () -> ((ListView) tabs.findViewById(R.id.android_list)).getCount() > 0);
        return tabs;
    }

    /** The newest fragment of this type that the tabs hold, or null. */
    static <T> T fragment(TabBarActivity tabs, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        T found = null;
        for (Object f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pauses the activity, whose likes then stand still until it resumes. */
    static void pauseAndCheckLikesStandStill(Activity activity, View page) throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        shadowOf(Looper.getMainLooper()).idle();
        String paused = text(page, R.id.likes_txtview);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, text(page, R.id.likes_txtview));
    }

    /** A product page's price line for this amount, as the app writes it. */
    static String price(String amount) {
        return Utility.getString("approximate_price", context()) + " " + amount + " " + Utility.getString("generic_afterprice", context());
    }

    /** The first view below root that shows this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
