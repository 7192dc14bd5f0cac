/*
 * Checks the saved-products list on tab index 3. setUp saves products 7, 3 and 15 through the web
 * service and waits until all three rows show company logos. The tests then drive the list with
 * synthetic touch events. A tap at the right edge buys, a tap at the left edge opens the product,
 * and a left fling shows a delete button. Delete reloads the rows and the total. The last test
 * hands a parsed list answer straight to the fragment.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComParser;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class MyListFragmentTest {

    private TabBarActivity tabs;
    private ListView list;
    /**
     * The localized price suffix with a leading space, appended to every expected price.
     */
    private String kr;
    /**
     * The key from the login, reused for the direct service calls.
     */
    private String key;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        key = Harness.login("Sweden");
        for (int id : new int[] {7, 3, 15}) {   // 1499 + 1099 + 1299
            Harness.get("AddToMyList?authKey=" + key + "&language=swe&productId=" + id);
        }
        tabs = Harness.launch(TabBarActivity.class);
        kr = " " + Utility.getString("generic_afterprice", tabs);
        tabs.mTabHost.setCurrentTab(3);
        Harness.waitFor("the my list screen", () -> tabs.getSupportFragmentManager().findFragmentByTag("mylist") != null);
        list = (ListView) tabs.getSupportFragmentManager().findFragmentByTag("mylist").getView().findViewById(R.id.mylist_listview);
        // Child 0 is the header, so children 1 to 3 are the product rows. Waiting for their logos
        // makes sure the company images have loaded before any test touches the rows.
        Harness.waitFor("three rows with company logos", () -> list.getChildCount() >= 4
                && logo(1) != null && logo(2) != null && logo(3) != null);
    }

    @Test
    public void savedProductsShowTotalOpenBuySwipeDeleteAndShare() {
        // The total must be the sum of the three prices saved in setUp.
        assertEquals("3897" + kr, Harness.text(tabs.getWindow().getDecorView(), R.id.txtview_amount));

        tap(list.getWidth() - 5, list.getChildAt(1));   // buy online in the first row: product 7
        Intent browser = Harness.started(tabs);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example/buy/7", browser.getDataString());

        // Flings the second product row (product 3); only its delete button may show, and the
        // first row's stays hidden.
        fling(list.getChildAt(2));
        View delete = list.getChildAt(2).findViewById(R.id.delete_layout);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.delete_layout).getVisibility());
        delete.findViewById(R.id.btn_delete).performClick();
        // With product 3 gone the rows are 7 then 15, so the second row shows 1299 and the total
        // drops to 1499 + 1299 = 2798.
        Harness.waitFor("the list without product 3", () -> list.getChildCount() == 4
                && ("1299" + kr).equals(Harness.text(list.getChildAt(2), R.id.txtview_price)));
        assertEquals("1499" + kr, Harness.text(list.getChildAt(1), R.id.txtview_price));
        assertEquals("2798" + kr, Harness.text(tabs.getWindow().getDecorView(), R.id.txtview_amount));

        tabs.findViewById(R.id.btn_share).performClick();
        // Sharing the whole list gives a ProductId of 0, either set to 0 or absent, since getInt
        // defaults to 0.
        assertEquals(0, Harness.fragment(tabs, EmailShareFragment.class).getArguments().getInt("ProductId"));
        // Back closes the share screen so the list is showing for the next tap.
        tabs.onBackPressed();

        tap(5, list.getChildAt(2));   // the product image of the second row: now product 15
        ProductDetailFragment detail = Harness.fragment(tabs, ProductDetailFragment.class);
        // The detail screen gets the tapped row's zero-based position among the products, 1 for
        // the second row, and a ProductsFrom of 2.
        assertEquals(1, detail.getArguments().getInt("Index"));
        assertEquals(2, detail.getArguments().getInt("ProductsFrom"));
        // Waits for the detail price with spaces around 1299, the price of product 15.
        Harness.waitFor("its price", () -> Harness.text(detail.getView(), R.id.price_txtview).contains(" 1299 "));
    }

    @Test
    public void tapWhileDeleteShowsOnlyHidesIt() {
        fling(list.getChildAt(1));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.delete_layout).getVisibility());
        tap(5, list.getChildAt(1));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.delete_layout).getVisibility());
        // The tap that hid the delete button must not also open the product.
        assertFalse(tabs.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProductDetailFragment));
    }

    @Test
    public void aNewListReachesTheRowsBeforeItsCompanies() throws Exception {
        // Removes product 3 on the service, parses the fresh list with the app's parser and hands
        // it to the fragment as a GET_MY_LIST answer.
        Harness.get("RemoveFromMyList?authKey=" + key + "&language=swe&productId=3");
        NetComResponse answer = new NetComParser().parseGetMyList(new NetComResponse(), new ByteArrayInputStream(
                Harness.get("GetMyList?authKey=" + key + "&language=swe&startIndex=0&count=999").getBytes(StandardCharsets.UTF_8)));
        answer.mRequestType = NetCom.RequestType.GET_MY_LIST;
        Harness.fragment(tabs, MyListFragment.class).response(answer);
        // Checked right after the response with no idling, so the rows must be counted before any
        // company data arrives.
        assertEquals(4, list.getCount());   // the header, two products and the footer
    }

    /** The row's company bitmap; a row without a company has a drawable that holds none. */
    private Object logo(int child) {
        // Returns null for anything but a bitmap drawable, so the wait in setUp keeps polling.
        Drawable logo = ((ImageView) list.getChildAt(child).findViewById(R.id.btn_company)).getDrawable();
        return logo instanceof BitmapDrawable ? ((BitmapDrawable) logo).getBitmap() : null;
    }

    /**
     * Down and up 50 ms apart at the row's vertical middle, then 500 ms of main-looper time so the
     * click handling and any posted work run.
     */
    private void tap(int x, View row) {
        long t = SystemClock.uptimeMillis();
        int y = row.getTop() + row.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A quick 200 px swipe to the left across the row. */
    private void fling(View row) {
        long t = SystemClock.uptimeMillis();
        int y = row.getTop() + row.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
