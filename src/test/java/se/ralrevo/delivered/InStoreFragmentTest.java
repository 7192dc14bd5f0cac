/*
 * Tests the first tab's list of latest products, which shows two products per row with ad rows
 * among them. The tests cover the images, refresh, tapping a product, and restoring a saved scroll
 * position. loaded waits until the adapter reaches an expected count. listAfterSavedPosition
 * writes Position and PositionTime before launching, so the fragment finds them when it starts. A
 * position saved just now is restored, while one saved three hours ago starts the list at the top.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.widespace.AdSpace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InStoreFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
    }

    @Test
    public void latestProductsShowWithImagesAndAdsRefreshAndOpenOnTap() {
        TabBarActivity tabs = Harness.launch(TabBarActivity.class);
        // The product list fragment is found by its tag, "products".
        InStoreFragment fragment = (InStoreFragment) tabs.getSupportFragmentManager().findFragmentByTag("products");
        ListView list = loaded(fragment, 14);   // 24 products: 12 rows and the ad rows at 0 and 10
        Harness.waitFor("images of the visible rows", () -> {
            // Starting at child 1 skips the ad row at the top; every other visible row must have
            // both images loaded.
            for (int i = 1; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (image(row, R.id.image_one).getDrawable() == null || image(row, R.id.image_two).getDrawable() == null) {
                    return false;
                }
            }
            // More than two children means at least two product rows were checked.
            return list.getChildCount() > 2;
        });
        ViewGroup ad = (ViewGroup) list.getChildAt(0).findViewById(R.id.ad_layout);
        // The ad row's layout holds an AdSpace as its first child.
        assertTrue(ad.getChildAt(0) instanceof AdSpace);

        View loading = tabs.findViewById(R.id.top_bar_loading);
        // Refresh shows the top bar's loading indicator at once, and it turns GONE when the reload
        // is done.
        fragment.onRefresh();
        assertEquals(View.VISIBLE, loading.getVisibility());
        Harness.waitFor("the refreshed list", () -> loading.getVisibility() == View.GONE);
        // The count is still 14 after the refresh, so the reload replaces the rows instead of
        // adding to them.
        assertEquals(14, list.getAdapter().getCount());

        // Row 1 shows products 8 and 3; the right one is index 1, product 3 at 1099.00.
        image(list.getChildAt(1), R.id.image_two).performClick();
        ProductDetailFragment detail = Harness.fragment(tabs, ProductDetailFragment.class);
        assertEquals(1, detail.getArguments().getInt("Index"));
        // Index 1 within the latest products, which ProductsFrom 1 names as the source.
        assertEquals(1, detail.getArguments().getInt("ProductsFrom"));
        TextView price = (TextView) detail.getView().findViewById(R.id.price_txtview);
        Harness.waitFor("the product's price", () -> price.getText().toString().contains(" 1099 "));
    }

    @Test
    public void savedScrollPositionIsRestored() {
        // A position saved just now is restored as the first visible row.
        assertEquals(11, listAfterSavedPosition(11, 0).getFirstVisiblePosition());
    }

    @Test
    public void staleScrollPositionStartsAtTop() {
        // 3 * 3600000 ms is three hours, old enough for the saved position to be ignored.
        assertEquals(0, listAfterSavedPosition(11, 3 * 3600000L).getFirstVisiblePosition());
    }

    private static ListView listAfterSavedPosition(int position, long age) {
        PreferenceManager.getDefaultSharedPreferences(Harness.context()).edit()
                .putInt("Position", position).putLong("PositionTime", System.currentTimeMillis() - age).commit();
        TabBarActivity tabs = Harness.launch(TabBarActivity.class);
        return loaded((InStoreFragment) tabs.getSupportFragmentManager().findFragmentByTag("products"), 14);
    }

    private static ListView loaded(InStoreFragment fragment, int count) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.android_list);
        // Compares the adapter's count, which includes the ad rows.
        Harness.waitFor(count + " list positions", () -> list.getAdapter().getCount() == count);
        return list;
    }

    private static ImageView image(View row, int id) {
        return (ImageView) row.findViewById(id);
    }

}
