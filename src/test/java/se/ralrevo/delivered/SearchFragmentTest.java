/*
 * Drives the search tab of TabBarActivity. openSearch() launches the activity, switches to tab 2
 * and waits for the option labels to fill. choose() opens SearchAlternativeFragment for one label
 * and waits for its rows, and done() taps Done and returns the replacement search screen. Choices
 * are checked in two places: the tick icons in the list (marked) and the default SharedPreferences
 * that the search screen reads. Tests can therefore also seed those preferences directly. The tabs
 * field is set by openSearch and read by the helpers, so openSearch must run before them in each
 * test.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * JUnit makes a new instance per test, so these fields are fetched afresh each time, before
     * setUp runs.
     */
    private final Context ctx = Harness.context();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    private TabBarActivity tabs;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
    }

    @Test
    public void searchShowsDefaultsThenStoredChoicesAndListsMatches() {
        View search = openSearch();
        assertEquals(Utility.getString("search_companies", ctx), Harness.text(search, R.id.choose_companies));
        assertEquals("Senaste veckan", Harness.text(search, R.id.choose_showme));

        prefs.edit().putString("ProductTypeNames", "Accessoarer...").putString("ProductTypeIds", "3,4,")
                .putString("CompanyNames", "Webbshoppen...").putString("CompanyIds", "3,")
                .putString("TimePeriodName", "Senaste månaden").putString("TimePeriodId", "2").commit();
        // Switching to another tab and back brings up the search screen again, so it shows the
        // preferences just written.
        tabs.mTabHost.setCurrentTab(3);
        tabs.mTabHost.setCurrentTab(2);
        search = Harness.fragment(tabs, SearchFragment.class).getView();
        assertEquals("Accessoarer...", Harness.text(search, R.id.choose_products));
        assertEquals("Webbshoppen...", Harness.text(search, R.id.choose_companies));
        assertEquals("Senaste månaden", Harness.text(search, R.id.choose_showme));

        search.findViewById(R.id.show_result).performClick();
        InStoreFragment result = Harness.fragment(tabs, InStoreFragment.class);
        assertTrue(result.getArguments().getBoolean("FromSearch"));
        ListView list = (ListView) result.getView().findViewById(R.id.android_list);
        // Waits until both the adapter count and the laid-out children agree, so the click below
        // finds row 1 in place.
        Harness.waitFor("products 8, 13, 21 and 16 in two rows", () -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        // The second image in the second row is product 13, as the price wait below confirms.
        // ProductsFrom 4 marks a detail page reached from search results.
        list.getChildAt(1).findViewById(R.id.image_two).performClick();
        ProductDetailFragment detail = Harness.fragment(tabs, ProductDetailFragment.class);
        assertEquals(4, detail.getArguments().getInt("ProductsFrom"));
        // The contains(" 299") wait does not depend on the currency format; the exact check after
        // it covers that through Harness.price.
        Harness.waitFor("product 13's price", () -> Harness.text(detail.getView(), R.id.price_txtview).contains(" 299"));
        assertEquals(Harness.price("299"), Harness.text(detail.getView(), R.id.price_txtview));
    }

    @Test
    public void noMatchShowsDialogThatReturnsToSearch() {
        // Only company and product type are stored. With no time period saved, the result screen
        // receives period 1.
        prefs.edit().putString("CompanyIds", "3,").putString("ProductTypeIds", "1,").commit();
        openSearch().findViewById(R.id.show_result).performClick();
        InStoreFragment result = Harness.fragment(tabs, InStoreFragment.class);
        assertEquals("1", result.getArguments().getString("TimePeriodId"));   // the first period
        Harness.waitFor("the no-match dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Utility.getString("no_search_result", ctx), shadowOf(dialog).getMessage().toString());
        Fragment before = Harness.fragment(tabs, SearchFragment.class);
        // The positive button must bring up a new, visible search screen. Comparing instances
        // rules out the one that was already there.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor("a new search screen", () -> Harness.fragment(tabs, SearchFragment.class) != before);
        assertTrue(Harness.fragment(tabs, SearchFragment.class).isVisible());
        assertFalse(result.isVisible());
    }

    @Test
    public void productTypesAllowManyAndDoneStoresThem() {
        Fragment choices = choose(openSearch(), R.id.choose_products, 4);
        click(choices, 0);
        click(choices, 2);
        // Product types allow more than one pick, so rows 0 and 2 both stay marked.
        assertEquals(List.of(true, false, true, false), marked(choices));
        View search = done(choices);
        // The stored name keeps only the first choice followed by an ellipsis, while ids form a
        // comma-terminated list: rows 0 and 2 give "1,3,".
        assertEquals("Kläder...", prefs.getString("ProductTypeNames", ""));
        assertEquals("1,3,", prefs.getString("ProductTypeIds", ""));
        assertEquals("Kläder...", Harness.text(search, R.id.choose_products));
        assertFalse(choices.isVisible());
    }

    @Test
    public void choicesToggleManyAndKeepOnePeriod() {
        Fragment choices = choose(openSearch(), R.id.choose_companies, 3);
        click(choices, 0);
        click(choices, 2);
        click(choices, 0);
        // Clicking row 0 a second time unmarks it, leaving only row 2, which is saved as "3,".
        assertEquals(List.of(false, false, true), marked(choices));
        View search = done(choices);
        assertEquals("Webbshoppen...", prefs.getString("CompanyNames", ""));
        assertEquals("3,", prefs.getString("CompanyIds", ""));

        choices = choose(search, R.id.choose_showme, 3);
        click(choices, 0);
        click(choices, 1);
        // The period list keeps a single pick: clicking row 1 after row 0 moves the mark instead
        // of adding one.
        assertEquals(List.of(false, true, false), marked(choices));
        search = done(choices);
        assertEquals("Senaste månaden", prefs.getString("TimePeriodName", ""));
        assertEquals("2", prefs.getString("TimePeriodId", ""));

        choices = choose(search, R.id.choose_products, 4);
        click(choices, 1);
        click(choices, 1);
        // Unmarking every product type makes Done remove ProductTypeIds instead of storing an
        // empty list. The company and period choices stay as they were.
        assertEquals(List.of(false, false, false, false), marked(choices));
        search = done(choices);
        assertFalse(prefs.contains("ProductTypeIds"));
        assertEquals("3,", prefs.getString("CompanyIds", ""));
        assertEquals("Senaste månaden", Harness.text(search, R.id.choose_showme));
    }

    /** The search tab, once its three option lists have loaded. */
    private View openSearch() {
        tabs = Harness.launch(TabBarActivity.class);
        tabs.mTabHost.setCurrentTab(2);
        View search = Harness.fragment(tabs, SearchFragment.class).getView();
        Harness.waitFor("the product types", () -> "Kläder".equals(Harness.text(search, R.id.choose_products)));
        return search;
    }

    private Fragment choose(View search, int label, int rows) {
        search.findViewById(label).performClick();
        Fragment choices = Harness.fragment(tabs, SearchAlternativeFragment.class);
        // Waiting on child views, not the adapter count, ensures the row views exist before
        // click() or marked() reads them.
        Harness.waitFor(rows + " choices", () -> list(choices).getChildCount() == rows);
        return choices;
    }

    /** Taps Done and returns the search screen it goes back to. */
    private View done(Fragment choices) {
        Fragment before = Harness.fragment(tabs, SearchFragment.class);
        choices.getView().findViewById(R.id.done_btn).performClick();
        Harness.waitFor("a new search screen", () -> Harness.fragment(tabs, SearchFragment.class) != before);
        return Harness.fragment(tabs, SearchFragment.class).getView();
    }

    private static ListView list(Fragment choices) {
        return (ListView) choices.getView().findViewById(R.id.listview);
    }

    private static void click(Fragment choices, int position) {
        ListView list = list(choices);
        // performItemClick reaches the list's item click listener with the row view, position and
        // id, as a real tap does.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static List<Boolean> marked(Fragment choices) {
        // Idling the main looper first runs pending layout, so the ticks reflect the last click.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(choices);
        return IntStream.range(0, list.getChildCount())
                .mapToObj(i -> list.getChildAt(i).findViewById(R.id.imageview_marked).getVisibility() == View.VISIBLE)
                .collect(Collectors.toList());
    }

    /** The last added fragment of that type, once there is one. */
}
