/*
 * Drives EmailActivity under Robolectric against the harness server. The login helper fills the
 * email and password fields and taps the login button; each test then checks the toast shown, the
 * next activity started and the stored preferences. setUp starts the server before every test.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {

    private final Context context = Harness.context();

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    private static EmailActivity login(String email, String password) {
        EmailActivity activity = Harness.launch(EmailActivity.class);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // Returned so the test can ask which activity, if any, this screen started.
        return activity;
    }

    @Test
    public void emptyFieldsAndMalformedAddressAreRefused() {
        // These first two attempts are refused before any request: an empty password and an
        // address without a dot in its domain each show their own toast, and no next activity
        // starts.
        EmailActivity activity = login("anna@example.com", "");
        assertTrue(Harness.toastShown(Utility.getString("empty_fields", context)));
        login("anna@example", "secret1");
        assertTrue(Harness.toastShown(Utility.getString("wrong_email", context)));
        assertNull(Harness.started(activity));

        // A well-formed address with a sub-domain, digits, a hyphen and capitals goes to the server.
        login("anna@mail-2.Example.com", "secret1");
        // This address with this password does not log in, so waiting for login_failed shows that
        // the request reached the server.
        String failed = Utility.getString("login_failed", context);
        Harness.waitFor("login_failed", () -> Harness.toastShown(failed));
    }

    @Test
    public void loginStoresKeyAndGoesToMarketChoice() throws Exception {
        EmailActivity activity = login("anna@example.com", "secret1");
        Intent[] next = new Intent[1];
        Harness.waitFor("the market choice", () -> (next[0] = Harness.started(activity)) != null);
        assertEquals(MarketActivity.class.getName(), next[0].getComponent().getClassName());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Asks the server the same question directly and checks that the stored key is the one in
        // its answer.
        String answer = Harness.get("LoginEmail?email=anna@example.com&password=secret1&language=swe");
        assertTrue(answer.contains("<AuthKey>" + prefs.getString("AuthKey", "") + "</AuthKey>"));
        // A login through EmailActivity marks the login type as email.
        assertTrue(prefs.getBoolean("EmailLogin", false));
    }

    @Test
    public void wrongPasswordAndNoNetworkAreReported() throws Exception {
        login("anna@example.com", "wrong");
        String failed = Utility.getString("login_failed", context);
        Harness.waitFor("login_failed", () -> Harness.toastShown(failed));

        // From here on requests cannot connect, so the login must show network_error, start
        // nothing and leave the key empty.
        Harness.noNetwork();
        EmailActivity activity = login("anna@example.com", "secret1");
        String network = Utility.getString("network_error", context);
        Harness.waitFor("network_error", () -> Harness.toastShown(network));
        assertNull(Harness.started(activity));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("AuthKey", ""));
    }
}
