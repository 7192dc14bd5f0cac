/*
 * Checks where SplashActivity leads, depending on the stored VersionDate and the app's
 * versionName. splash() saves a VersionDate in the "Delivered" preferences, launches the activity
 * and advances the main looper by one second. next() then waits for the Intent the activity
 * started. updateDialog() waits for an alert other than the one passed in, so two dialogs in one
 * test can be told apart.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = Harness.context();

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    /** Starts the splash with this VersionDate, lets the 1 s delay pass and returns it. */
    private SplashActivity splash(long versionDate) {
        context.getSharedPreferences("Delivered", 0).edit().putLong("VersionDate", versionDate).commit();
        SplashActivity splash = Harness.launch(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    private static Intent next(SplashActivity splash) {
        Intent[] next = new Intent[1];
        Harness.waitFor("the next screen", () -> (next[0] = Harness.started(splash)) != null);
        return next[0];
    }

    /** The update dialog shown after the given one (null: the first). */
    private static AlertDialog updateDialog(AlertDialog previous) {
        Harness.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void setVersionName(String name) {
        // Changes the installed package's versionName as the code under test sees it. In these
        // tests "1.0.0" makes the version check find a different version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = name;
    }

    @Test
    public void sameVersionGoesToLogin() {
        SplashActivity splash = splash(0);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        long checked = context.getSharedPreferences("Delivered", 0).getLong("VersionDate", 0);
        // VersionDate is rewritten to the time of the check; the one-minute tolerance allows for
        // how long the test runs.
        assertEquals(System.currentTimeMillis(), checked, 60000);
    }

    @Test
    public void otherVersionAsksToUpdate() {
        setVersionName("1.0.0");
        SplashActivity first = splash(0);
        AlertDialog dialog = updateDialog(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent market = next(first);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=se.ralrevo.delivered", market.getDataString());

        // A check older than a day asks again; No goes on to login.
        SplashActivity second = splash(System.currentTimeMillis() - 25L * 3600 * 1000);
        // Passing the first dialog makes the wait skip it and pick up the one the second splash
        // shows.
        updateDialog(dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next(second).getComponent().getClassName());
    }

    @Test
    public void checkedTodayGoesToLoginWithoutRequest() {
        setVersionName("1.0.0");
        // One hour ago falls inside the one-day window, so the version check is skipped.
        long today = System.currentTimeMillis() - 3600 * 1000;
        SplashActivity splash = splash(today);
        // No request: the login starts at once, with no update dialog.
        assertEquals(LoginActivity.class.getName(), Harness.started(splash).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no check made, the stored date is left exactly as it was.
        assertEquals(today, context.getSharedPreferences("Delivered", 0).getLong("VersionDate", 0));
    }

    @Test
    public void failedCheckGoesToLogin() throws Exception {
        setVersionName("1.0.0");
        // A failed version check must not stop startup: it goes to login with no dialog.
        Harness.noNetwork();
        SplashActivity splash = splash(0);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
