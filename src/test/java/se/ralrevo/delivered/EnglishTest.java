/*
 * Checks that every screen the test reaches shows its _en strings once the isEnglish preference is
 * set. The preference is written before any activity starts. The test then launches the screens
 * shown before login, logs in and calls Utility.setLanguage, and walks each tab and the fragments
 * opened from them. Screens that load data are waited on first, so the rows built from the
 * server's answer are drawn in English too.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ralrevo.delivered.objects.Utility;

/** Every screen and list row shows in English once English is chosen (Utility throws on a missing _en string). */
@RunWith(RobolectricTestRunner.class)
public class EnglishTest {

    /**
     * The Robolectric application; preferences written through it are the ones the launched
     * activities read.
     */
    private final Context context = Harness.context();

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        // commit writes synchronously, so the flag is stored before the first activity reads it.
        context.getSharedPreferences("Delivered", 0).edit().putBoolean("isEnglish", true).commit();
    }

    private String en(int id) {
        // Reads the resource directly, so the expected text does not go through the Utility lookup
        // under test.
        return context.getString(id);
    }

    @Test
    public void screensAndRowsShowInEnglish() throws Exception {
        View login = Harness.launch(LoginActivity.class).findViewById(android.R.id.content);
        assertEquals(en(R.string.button_email_login_en), Harness.text(login, R.id.email_login_btn));
        assertEquals(en(R.string.email_login_en), Harness.text(Harness.launch(EmailActivity.class).findViewById(android.R.id.content), R.id.email_login));
        // These two screens are only launched; a missing English string would already fail while
        // they set up.
        Harness.launch(MarketActivity.class);
        Harness.launch(InformationActivity.class);

        Harness.login("Sweden");
        Utility.setLanguage(context);   // an English phone: English strings and "eng" from the web service
        assertEquals(en(R.string.logout_terms_italic_en), Harness.text(Harness.launch(SettingsActivity.class).findViewById(android.R.id.content), R.id.logout_text));

        TabBarActivity tabs = Harness.tabs();
        tabs.mTabHost.setCurrentTab(1);
        // The fifth likes field fills only after the popular products have come back from the
        // server.
        Harness.waitFor("hottest likes", () -> Harness.text(Harness.fragment(tabs, HottestFragment.class).getView(), R.id.likes5_txtview).length() > 0);
        tabs.mTabHost.setCurrentTab(2);
        View search = Harness.fragment(tabs, SearchFragment.class).getView();
        // The category names come from the server in English, because the language is now "eng".
        Harness.waitFor("search choices", () -> Harness.text(search, R.id.choose_products).equals("Clothes"));
        assertEquals(en(R.string.search_companies_en), Harness.text(search, R.id.choose_companies));
        // Each of the three search choices opens its list and waits for rows; pressing back
        // returns to the search screen before the next choice.
        for (int choice = 1; choice <= 3; choice++) {
            tabs.goToSearchAlternativeFragment(choice);
            ListView choices = Harness.fragment(tabs, SearchAlternativeFragment.class).getView().findViewById(R.id.listview);
            Harness.waitFor("choice rows", () -> choices.getChildCount() > 0);
            tabs.onBackPressed();
        }

        // The auth key is read from the app's default preferences file, where Harness.login stored
        // it, and product 7 is added in English.
        Harness.get("AddToMyList?authKey=" + context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getString("AuthKey", "") + "&language=eng&productId=7");
        tabs.mTabHost.setCurrentTab(3);
        View myList = Harness.fragment(tabs, MyListFragment.class).getView();
        Harness.waitFor("my list row", () -> myList.findViewById(R.id.txtview_price) != null);
        // A my-list row shows the price without decimals, followed by the English price suffix.
        assertEquals("1499 " + en(R.string.generic_afterprice_en), Harness.text(myList, R.id.txtview_price));

        tabs.goToProductDetailFragment(0, 2, "", "", "");
        View page = Harness.fragment(tabs, ProductDetailFragment.class).getView();
        Harness.waitFor("product page", () -> ((ImageView) page.findViewById(R.id.store_image)).getDrawable() != null);
        // The product page puts the approximate-price label before the amount.
        assertEquals(en(R.string.approximate_price_en) + " 1499 " + en(R.string.generic_afterprice_en), Harness.text(page, R.id.price_txtview));
        tabs.goToHowHotFragment(7);
        tabs.goToMapFragment(1);
        // How hot, the map and the email share open one after another; only the share button's
        // text is checked.
        tabs.goToEmailShare(7);
        assertEquals(en(R.string.send_btn_title_en), Harness.text(Harness.fragment(tabs, EmailShareFragment.class).getView(), R.id.send_btn));

        tabs.mTabHost.setCurrentTab(4);
        ListView entries = Harness.fragment(tabs, InspirationFragment.class).getView().findViewById(R.id.listview);
        // More than one child is needed, because position 0 of this list is an ad row.
        Harness.waitFor("inspiration rows", () -> entries.getChildCount() > 1);
        tabs.goToInspirationEntry(12);
        View entry = Harness.fragment(tabs, InspirationEntryFragment.class).getView();
        assertEquals(en(R.string.like_en), Harness.text(entry, R.id.like_btn));
    }
}
