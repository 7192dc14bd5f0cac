/*
 * Checks the market screen. Choosing a market stores it with its language, clears the saved search
 * filters and sets the changed-market flag. It then either opens the tab screen or, when opened
 * from settings, just finishes. setUp fills every filter so that clearing can be seen, and the
 * default locale is put back after each test.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {

    /**
     * The six filter keys a market change must blank. setUp fills them with "1,2", so reading back
     * an empty string proves they were cleared.
     */
    private static final String[] FILTERS = {"TimePeriodName", "TimePeriodId", "ProductTypeNames", "ProductTypeIds", "CompanyNames", "CompanyIds"};

    private final Context context = Harness.context();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final SharedPreferences delivered = context.getSharedPreferences("Delivered", 0);
    /**
     * The JVM default locale, read when the test object is built. It is restored after each test
     * because swedenOpensTheTabs changes this process-wide default.
     */
    private final Locale phone = Locale.getDefault();

    @Before
    public void setUp() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String filter : FILTERS) {
            editor.putString(filter, "1,2");
        }
        editor.commit();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(phone);
    }

    private void assertFiltersCleared() {
        for (String filter : FILTERS) {
            assertEquals(filter, "", prefs.getString(filter, null));
        }
        // The read defaults to false, so only a stored true passes.
        assertTrue(prefs.getBoolean("ChangedMarket", false));
    }

    @Test
    public void swedenOpensTheTabs() {
        // The Swedish locale is set before launch; the Sweden button must then store swe with
        // isEnglish false.
        Locale.setDefault(new Locale("sv", "SE"));
        MarketActivity market = Harness.launch(MarketActivity.class);
        market.findViewById(R.id.sweden_btn).performClick();

        assertEquals("Sweden", delivered.getString("Market", ""));
        assertFiltersCleared();
        assertEquals("swe", delivered.getString("Language", ""));
        assertFalse(delivered.getBoolean("isEnglish", true));
        assertEquals(TabBarActivity.class.getName(), Harness.started(market).getComponent().getClassName());
        assertTrue(market.isFinishing());
    }

    @Test
    public void germanyFromSettingsJustFinishes() {
        MarketActivity market = Harness.launch(MarketActivity.class,
                new Intent(context, MarketActivity.class).putExtra("FromSettings", true));
        market.findViewById(R.id.germany_btn).performClick();

        assertEquals("Germany", delivered.getString("Market", ""));
        assertFiltersCleared();
        assertEquals("eng", delivered.getString("Language", ""));
        assertTrue(delivered.getBoolean("isEnglish", false));
        // Opened from settings, the screen starts nothing and only finishes.
        assertNull(Harness.started(market));
        assertTrue(market.isFinishing());
    }
}
