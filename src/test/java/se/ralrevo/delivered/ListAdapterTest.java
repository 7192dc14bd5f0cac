/*
 * Checks how the product result list and the inspiration list mix ad rows in among entry rows, on
 * a logged-in tab screen talking to the web service that each test starts. checkSearch runs a
 * product search from the tab screen and waits for a new result fragment. It then checks the row
 * count, the ad view types through checkAdTypes, and that the visible images add up to the
 * expected product count. The product test chains three searches so that a row from the second
 * search is recycled in the third. The resume test rebinds a shown ad row after a pause and resume
 * and counts what its ad layout holds.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad rows at every tenth position of the product and inspiration lists. */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    /**
     * The tab screen that setUp launches after logging in with the Sweden market; every test
     * drives it.
     */
    private TabBarActivity tabs;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
        tabs = Harness.launch(TabBarActivity.class);
    }

    @Test
    public void productListCountsAdRowsAndShowsEveryProduct() {
        // Each call gives the filter ids, the number of product images expected and the adapter
        // row count. For example, 1 product gives 2 rows: the ad at 0 plus one product row. 19
        // products at two per row fill 10 rows, and the ads at 0 and 10 make 12.
        checkSearch("2,", "3,", "3", 1, 2, null);   // product 20: one row after the ad row
        View single = checkSearch("", "1,2,3,", "3", 19, 12, null);  // ten rows: ad, 9 rows, ad, the last single product
        checkSearch("3,", "", "1", 2, 2, single);   // products 8 and 13, the second in a recycled single row
    }

    @Test
    public void aResumedListPutsOneAdInARecycledAdRow() {
        // The product list is checked first, then the inspiration list on tab index 4.
        assertOneAdAfterAResume((ListView) tabs.findViewById(R.id.android_list));
        tabs.mTabHost.setCurrentTab(4);
        Harness.waitFor("the inspiration screen", () -> Harness.fragment(tabs, InspirationFragment.class) != null);
        assertOneAdAfterAResume((ListView) Harness.fragment(tabs, InspirationFragment.class).getView().findViewById(R.id.listview));
    }

    /** The shown ad row, bound again after a resume, holds only the new ad. */
    private void assertOneAdAfterAResume(ListView list) {
        // Waits until the first visible position has a non-zero view type, so child 0 is an ad
        // row.
        Harness.waitFor("the list's ad row", () -> list.getChildCount() > 0 && list.getAdapter().getItemViewType(list.getFirstVisiblePosition()) != 0);
        View adRow = list.getChildAt(0);
        assertEquals(1, ((ViewGroup) adRow.findViewById(R.id.ad_layout)).getChildCount());
        // Pause and resume go through the instrumentation so the fragments get their lifecycle
        // calls. Passing the old row back as the convert view then checks that rebinding leaves
        // exactly one ad in it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        shadowOf(Looper.getMainLooper()).idle();   // the fragments resume on the main looper
        View row = list.getAdapter().getView(list.getFirstVisiblePosition(), adRow, list);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void inspirationListCountsAdRowsAndShowsEveryEntry() {
        tabs.mTabHost.setCurrentTab(4);
        Harness.waitFor("the inspiration screen", () -> tabs.getSupportFragmentManager().findFragmentByTag("inspiration") != null);
        ListView list = (ListView) tabs.getSupportFragmentManager().findFragmentByTag("inspiration").getView().findViewById(R.id.listview);
        // 12 inspiration entries plus ad rows at positions 0 and 10 give 14.
        Harness.waitFor("12 entries and 2 ad rows", () -> list.getAdapter().getCount() == 14);
        checkAdTypes(list.getAdapter());
        Set<String> titles = new HashSet<>();
        // Skips positions 0 and 10, the ad rows. Collecting titles in a set makes the count of 12
        // fail if an entry shows twice.
        for (int p = 0; p < 14; p++) {
            if (p % 10 != 0) {
                titles.add(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.txtview_title_inspiration_row)).getText().toString());
            }
        }
        // An empty title is dropped so that a row bound without text does not count as an entry.
        titles.remove("");
        assertEquals(12, titles.size());
    }

    /** Returns the list's last row; a recycled row, if given, is bound again as its first one. */
    private View checkSearch(String companyIds, String productTypeIds, String timePeriodId, int products, int count, View recycled) {
        // Result fragments are counted first because each search adds one. Waiting for the count
        // to grow and then taking the last match picks this search's list, not an earlier one.
        int before = (int) tabs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InStoreFragment).count();
        tabs.goToProductPage(companyIds, productTypeIds, timePeriodId);
        Harness.waitFor("the result list", () -> tabs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InStoreFragment).count() > before);
        Fragment result = tabs.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InStoreFragment).reduce((a, b) -> b).get();
        ListView list = (ListView) result.getView().findViewById(R.id.android_list);
        Adapter adapter = list.getAdapter();
        Harness.waitFor(products + " products", () -> adapter.getCount() > 0);
        assertEquals(count, adapter.getCount());
        checkAdTypes(adapter);
        // A one-element array, since the lambda can only change effectively final locals; it is
        // reset on every polling attempt.
        int[] shown = new int[1];
        Harness.waitFor("every row's images", () -> {
            shown[0] = 0;
            for (int p = 0; p < adapter.getCount(); p++) {
                if (adapter.getItemViewType(p) == 0) {
                    View row = adapter.getView(p, null, list);
                    for (int id : new int[] {R.id.image_one, R.id.image_two}) {
                        ImageView image = (ImageView) row.findViewById(id);
                        // A visible image with no drawable has not loaded yet, so the wait keeps
                        // polling. Hidden images, the empty half of a single-product row, add
                        // nothing to the count.
                        if (image.getVisibility() == View.VISIBLE && image.getDrawable() == null) {
                            return false;
                        }
                        shown[0] += image.getVisibility() == View.VISIBLE ? 1 : 0;
                    }
                }
            }
            return true;
        });
        assertEquals(products, shown[0]);
        // The recycled view is the last row of the previous search, which held a single product.
        // Binding a two-product position into it must make the second image visible again.
        if (recycled != null) {
            assertEquals(View.VISIBLE, adapter.getView(1, recycled, list).findViewById(R.id.image_two).getVisibility());
        }
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    /** Type 0 for entry rows; 1..9 for the ad rows at 0, 10, ... 80, then again from 90. */
    private static void checkAdTypes(Adapter adapter) {
        // Worked values: position 0 is type 1, 10 is 2 and 80 is 9. At 90 it wraps to 90/10%9+1 =
        // 1, and 100 gives 2. Every other position is 0.
        for (int p = 0; p <= 100; p++) {
            assertEquals("position " + p, p % 10 == 0 ? p / 10 % 9 + 1 : 0, adapter.getItemViewType(p));
        }
    }
}
