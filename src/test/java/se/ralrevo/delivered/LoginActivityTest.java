/*
 * Checks the login screen against the web service started before each test. A stored key skips the
 * screen, and the buttons open the email and information screens. The Facebook and Twitter logins
 * store the key the service hands out. Where the login goes next depends on the stored market: the
 * market screen with none, the tab screen with one. The social login tests compare the stored
 * AuthKey with the key the service returns when asked directly with the same token.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context context = Harness.context();
    /**
     * The default preferences hold the login state (AuthKey, the login flags, the Twitter tokens);
     * the "Delivered" store holds the market and the Facebook token.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    /**
     * Polls until the login screen has started another activity, since the social logins answer
     * asynchronously. The array lets the lambda hand the intent out.
     */
    private static Intent next(LoginActivity login) {
        Intent[] next = new Intent[1];
        Harness.waitFor("the next screen", () -> (next[0] = Harness.started(login)) != null);
        return next[0];
    }

    /**
     * Takes the text between the AuthKey tags of a raw answer. If the pattern does not match,
     * replaceAll returns the whole answer unchanged, so the comparison then fails.
     */
    private static String keyOf(String answer) {
        return answer.replaceAll(".*<AuthKey>(.*)</AuthKey>.*", "$1");
    }

    @Test
    public void storedKeyGoesStraightOn() throws Exception {
        // An empty market argument leads to the market screen and finishes the login screen;
        // "Sweden" leads straight to the tab screen.
        Harness.login("");
        LoginActivity login = Harness.launch(LoginActivity.class);
        assertEquals(MarketActivity.class.getName(), Harness.started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());

        Harness.login("Sweden");
        login = Harness.launch(LoginActivity.class);
        assertEquals(TabBarActivity.class.getName(), Harness.started(login).getComponent().getClassName());
    }

    @Test
    public void loginScreenOffersEmailAndInfo() {
        LoginActivity login = Harness.launch(LoginActivity.class);
        assertEquals(Utility.getString("button_facebook_login", context),
                ((Button) login.findViewById(R.id.facebook_login_btn)).getText().toString());
        assertEquals(Utility.getString("button_twitter_login", context),
                ((Button) login.findViewById(R.id.twitter_login_btn)).getText().toString());
        Button email = login.findViewById(R.id.email_login_btn);
        assertEquals(Utility.getString("button_email_login", context), email.getText().toString());

        email.performClick();
        assertEquals(EmailActivity.class.getName(), Harness.started(login).getComponent().getClassName());
        login.findViewById(R.id.top_bar_left_info).performClick();
        Intent info = Harness.started(login);
        assertEquals(InformationActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("FromLogin", false));
    }

    @Test
    public void facebookLogin() throws Exception {
        LoginActivity login = Harness.launch(LoginActivity.class);
        login.findViewById(R.id.facebook_login_btn).performClick();
        assertEquals(MarketActivity.class.getName(), next(login).getComponent().getClassName());

        // The token the Facebook flow saved is sent to the service directly, so the stored key
        // must equal the key the service gives for that token.
        String token = context.getSharedPreferences("Delivered", 0).getString("FBAccessToken", "");
        assertFalse(token.isEmpty());
        assertEquals(keyOf(Harness.get("LoginFacebook?accessToken=" + token + "&language=swe")), prefs.getString("AuthKey", ""));
        assertTrue(prefs.getBoolean("FacebookLogin", false));
        // Each default is the opposite of the expected value, so a missing entry fails the check.
        assertFalse(prefs.getBoolean("EmailLogin", true));
    }

    @Test
    public void twitterLogin() throws Exception {
        // A stored market of Germany sends the login on to the tab screen instead of the market
        // screen.
        context.getSharedPreferences("Delivered", 0).edit().putString("Market", "Germany").commit();
        LoginActivity login = Harness.launch(LoginActivity.class);
        login.findViewById(R.id.twitter_login_btn).performClick();
        assertEquals(TabBarActivity.class.getName(), next(login).getComponent().getClassName());

        String token = prefs.getString("oauth_token", "");
        assertFalse(token.isEmpty());
        assertFalse(prefs.getString("oauth_token_secret", "").isEmpty());
        // The query passes a fixed secret of x, so the key compared is the one the service returns
        // for this token.
        assertEquals(keyOf(Harness.get("LoginTwitter?token=" + token + "&tokenSecret=x&language=swe")), prefs.getString("AuthKey", ""));
        assertFalse(prefs.getBoolean("FacebookLogin", true));
    }
}
