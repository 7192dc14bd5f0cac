/*
 * Tests Utility's static helpers on a Robolectric context. The language is picked from the stored
 * "Market" and the phone's default locale, with the "isEnglish" flag kept in step. The tests also
 * cover the switch to "_en" resources, resetting a stale list position, px/dp conversion at hdpi
 * density, and hiding a loading dialog that was never shown. The JVM-wide default locale is put
 * back after each test.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.ralrevo.delivered.objects.Defines;
import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private final Context context = Harness.context();
    /**
     * The "Delivered" preferences file holds Market and isEnglish. The list-position test uses the
     * default shared preferences instead.
     */
    private final SharedPreferences delivered = context.getSharedPreferences("Delivered", 0);
    /**
     * Captured when JUnit creates the instance for each test, so restoreLocale can undo
     * Locale.setDefault.
     */
    private final Locale phone = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(phone);
    }

    private void assertLanguage(String market, Locale phoneLocale, String expected) {
        delivered.edit().putString("Market", market).commit();
        Locale.setDefault(phoneLocale);
        Utility.setLanguage(context);
        String what = market + "/" + phoneLocale;
        assertEquals(what, expected, Utility.getLanguage(context));
        // isEnglish must be true exactly when the chosen language is "eng".
        assertEquals(what, expected.equals("eng"), delivered.getBoolean("isEnglish", false));
    }

    @Test
    public void languageFollowsMarketAndPhone() {
        Locale german = Locale.GERMANY;
        Locale swedish = new Locale("sv", "SE");
        // The market's language wins only when the phone's locale matches it; otherwise the result
        // is "eng". With an empty market, the phone alone decides: German gives "ger", Swedish
        // gives "swe", and any other locale, such as fr_FR, gives "eng".
        assertLanguage("Germany", german, "ger");
        assertLanguage("Germany", swedish, "eng");
        assertLanguage("Sweden", swedish, "swe");
        assertLanguage("Sweden", german, "eng");
        assertLanguage("", german, "ger");
        assertLanguage("", swedish, "swe");
        assertLanguage("", Locale.FRANCE, "eng");

        // The market is still "" from the last case, and getLanguage gave "eng" there. The
        // web-service language still comes out as "swe".
        assertEquals("swe", Utility.getLanguageForWS(context));
        delivered.edit().putString("Market", "Sweden").commit();
        assertEquals("swe", Utility.getLanguageForWS(context));
        delivered.edit().putString("Market", "Germany").commit();
        assertEquals("ger", Utility.getLanguageForWS(context));
    }

    @Test
    public void englishPicksTheEnResources() {
        // Without the flag the base resource is used. With it, the same name plus "_en" is used,
        // for strings and for drawables.
        assertEquals(context.getString(R.string.login_failed), Utility.getString("login_failed", context));
        assertEquals(R.drawable.btn_sweden, (int) Utility.setImageName(context, "btn_sweden"));
        delivered.edit().putBoolean("isEnglish", true).commit();
        assertEquals(context.getString(R.string.login_failed_en), Utility.getString("login_failed", context));
        assertEquals(R.drawable.btn_sweden_en, (int) Utility.setImageName(context, "btn_sweden"));
    }

    @Test
    public void listReloadsFromTopWhenThePositionIsOld() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        // A position saved one minute ago is within the limit, so it is kept at 7.
        prefs.edit().putInt("Position", 7).putLong("PositionTime", now - 60000).commit();
        assertFalse(Utility.shouldReloadListFromTop(context));
        assertEquals(7, prefs.getInt("Position", -1));

        // RELOAD_LIST_TIME is in hours: times 3600000 ms, plus one minute past the limit. The L
        // suffix keeps the product long, since in int it would overflow past about 596 hours.
        prefs.edit().putLong("PositionTime", now - Defines.RELOAD_LIST_TIME * 3600000L - 60000).commit();
        assertTrue(Utility.shouldReloadListFromTop(context));
        assertEquals(0, prefs.getInt("Position", -1));

        // A time of 0 is as old as possible, so the position is reset to 0 again.
        prefs.edit().putInt("Position", 7).putLong("PositionTime", 0).commit();
        assertTrue(Utility.shouldReloadListFromTop(context));
        assertEquals(0, prefs.getInt("Position", -1));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void pixelsAndDpConvertByTheDensity() {
        // At hdpi the density is 1.5, so 300 px / 1.5 gives 200 dp, and 200 dp × 1.5 gives 300 px.
        assertEquals(200, Utility.convertPxToDp(context, 300));
        assertEquals(300, Utility.convertDpToPx(context, 200));
    }

    @Test
    public void loadingDialogCanBeHiddenBeforeItWasEverShown() throws Exception {
        // Clears both private static fields through reflection; set(null, …) works because they
        // are static. This gives the state of a dialog that was never shown.
        for (String name : new String[] {"mDialog", "mProgressAnimation"}) {
            Field field = Utility.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Passes if hiding returns without throwing while both fields are null.
        Utility.hideLoadingDialog();
    }
}
