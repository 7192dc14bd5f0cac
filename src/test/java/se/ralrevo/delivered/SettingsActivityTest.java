/*
 * Tests SettingsActivity and InformationActivity after a login against the test server.
 * changePassword() fills the two fields of the change-password dialog, confirms it and idles the
 * main looper before the caller checks the outcome. The other tests launch an activity, press a
 * button and inspect the Intent it starts. The logout test first seeds a Facebook token and OAuth
 * tokens in two preference files, then checks that all of them are cleared.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.ralrevo.delivered.objects.Utility;

/** Settings (job 20) and information (job 21). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = Harness.context();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
    }

    private static void changePassword(SettingsActivity settings, String oldPassword, String newPassword) {
        settings.findViewById(R.id.change_password).performClick();
        // The latest alert is the dialog just opened by the click: editText1 takes the old
        // password and editText2 the new one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.editText2)).setText(newPassword);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changePassword() throws Exception {
        SettingsActivity settings = Harness.launch(SettingsActivity.class);
        changePassword(settings, "secret1", "");
        // Asserted at once, unlike the success toast below, which the test has to wait for.
        assertTrue(Harness.toastShown(Utility.getString("fill_out_passwords", context)));

        changePassword(settings, "secret1", "newsecret");
        String success = Utility.getString("changed_password_success", context);
        Harness.waitFor("changed_password_success", () -> Harness.toastShown(success));
        // Logging in with the new password through the server's LoginEmail call shows the change
        // was stored on the server.
        assertTrue(Harness.get("LoginEmail?email=anna@example.com&password=newsecret&language=swe").contains("<AuthKey>"));
    }

    @Test
    public void changePasswordNeedsEmailLogin() {
        // With EmailLogin false, the click gives the not-logged-in-with-email toast instead of a
        // usable change.
        prefs.edit().putBoolean("EmailLogin", false).commit();
        SettingsActivity settings = Harness.launch(SettingsActivity.class);
        settings.findViewById(R.id.change_password).performClick();
        assertTrue(Harness.toastShown(Utility.getString("not_logged_in_with_email", context)));
    }

    @Test
    public void marketAndInformation() {
        SettingsActivity settings = Harness.launch(SettingsActivity.class);
        settings.findViewById(R.id.change_market).performClick();
        Intent market = Harness.started(settings);
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        assertTrue(market.getBooleanExtra("FromSettings", false));

        // A fresh activity is launched so Harness.started reads the intent from the info button,
        // not the earlier market one.
        settings = Harness.launch(SettingsActivity.class);
        settings.findViewById(R.id.top_bar_left_info).performClick();
        Intent info = Harness.started(settings);
        assertEquals(InformationActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("FromSettings", false));
    }

    @Test
    public void logoutClosesFacebookAndReturnsToLogin() {
        SettingsActivity settings = Harness.launch(SettingsActivity.class);
        // Opens an active Facebook session and idles the looper so its token is ready to save as
        // FBAccessToken.
        Session session = Session.openActiveSession(settings, true, null);
        shadowOf(Looper.getMainLooper()).idle();
        context.getSharedPreferences("Delivered", 0).edit().putString("FBAccessToken", session.getAccessToken()).commit();
        prefs.edit().putString("oauth_token", "t").putString("oauth_token_secret", "s").commit();

        settings.findViewById(R.id.logout).performClick();
        assertTrue(session.isClosed());
        // Logout clears each token to an empty string rather than removing it, so the null default
        // never comes back.
        assertEquals("", context.getSharedPreferences("Delivered", 0).getString("FBAccessToken", null));
        for (String key : new String[] {"AuthKey", "oauth_token", "oauth_token_secret"}) {
            assertEquals(key, "", prefs.getString(key, null));
        }
        Intent tabsIntent = Harness.started(settings);
        assertEquals(TabBarActivity.class.getName(), tabsIntent.getComponent().getClassName());
        assertTrue(tabsIntent.getBooleanExtra("LoggedOut", false));

        // Launched with the LoggedOut extra, TabBarActivity must start LoginActivity and finish
        // itself.
        TabBarActivity tabs = Harness.launch(TabBarActivity.class, tabsIntent);
        assertEquals(LoginActivity.class.getName(), Harness.started(tabs).getComponent().getClassName());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void informationShowsTextAndOpensSettings() {
        InformationActivity info = Harness.launch(InformationActivity.class,
                new Intent(context, InformationActivity.class).putExtra("FromLogin", true));
        WebView web = info.findViewById(R.id.information);
        // Checks only that the information text appears somewhere in the loaded HTML.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(Utility.getString("information_text", context)));
        // When opened from login, the info and settings icons are hidden, yet the settings touch
        // area below still opens SettingsActivity.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.top_bar_info).getVisibility());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.top_bar_settings).getVisibility());

        info.findViewById(R.id.top_bar_right_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), Harness.started(info).getComponent().getClassName());
    }
}
