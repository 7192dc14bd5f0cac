/*
 * Drives ProductDetailFragment inside a logged-in TabBarActivity. Each test opens a product from
 * the latest product list through open(), which waits until both the product and store images have
 * drawables. It then checks prices, the like count, arrow and swipe navigation, browser intents,
 * sharing, My List and the no-network toast. setUp keeps the login's auth key so
 * addsTheProductToMyList can query the server's list directly. Index arguments are positions in
 * that list, not product ids; the inline comments map them to products.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailFragmentTest {

    private TabBarActivity tabs;
    private String key;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        key = Harness.login("Sweden");
        tabs = Harness.tabs();
    }

    /** Opens the product at this index of the latest list, as a tap in In stores does, and waits for its images. */
    private View open(int index) {
        tabs.goToProductDetailFragment(index, 1, "", "", "");
        View page = Harness.fragment(tabs, ProductDetailFragment.class).getView();
        // Waiting for both images lets the later checks of price and buttons run against a
        // filled-in page rather than racing the loads.
        Harness.waitFor("images", () -> image(page, R.id.product_image) && image(page, R.id.store_image));
        return page;
    }

    private static boolean image(View page, int id) {
        return ((ImageView) page.findViewById(id)).getDrawable() != null;
    }

    private String price(View page) {
        return ((TextView) page.findViewById(R.id.price_txtview)).getText().toString();
    }

    /**
     * Sends a down event, then an up event 10 ms later at the same height; only x differs. In
     * these tests a large gap acts as a swipe (400 to 200 moves to the next product) and a 5-pixel
     * gap acts as a tap.
     */
    private static void touch(View view, float downX, float upX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upX, 100, 0));
    }

    /**
     * Opens the share chooser and picks a row by position; the tests use 0 for Facebook, 1 for
     * Twitter and 2 for email.
     */
    private void share(View page, int item) {
        page.findViewById(R.id.share_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void showsPriceImagesLogoAndCountsLikes() throws Exception {
        View page = open(3);  // product 7: Urban Feet, 1499.00, 980 likes
        assertEquals(Harness.price("1499"), price(page));
        // Pausing mid-count checks that the animation halts with the activity. Resuming must then
        // let it finish at the full 980.
        Harness.pauseAndCheckLikesStandStill(tabs, page);  // in the middle of the count
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        Harness.waitFor("likes counted up", () -> "980".equals(((TextView) page.findViewById(R.id.likes_txtview)).getText().toString()));

        assertEquals(View.VISIBLE, page.findViewById(R.id.find_closest_store_btn).getVisibility());
        page.findViewById(R.id.find_closest_store_btn).performClick();
        // The store finder hands the product's company to MapStoreFragment as the CompanyId
        // argument.
        assertEquals(2, Harness.fragment(tabs, MapStoreFragment.class).getArguments().getInt("CompanyId"));
    }

    @Test
    public void arrowsAndSwipesMoveBetweenProducts() {
        View page = open(3);
        page.findViewById(R.id.arrow_next).performClick();
        assertEquals(Harness.price("149"), price(page));  // product 14
        page.findViewById(R.id.arrow_prev).performClick();
        assertEquals(Harness.price("1499"), price(page));

        View image = page.findViewById(R.id.product_image);
        // A right-to-left swipe (400 to 200) goes to the next product, like arrow_next. The
        // reverse goes back.
        touch(image, 400, 200);
        assertEquals(Harness.price("149"), price(page));
        touch(image, 200, 400);
        assertEquals(Harness.price("1499"), price(page));
    }

    @Test
    public void buyOnlineAndTwitterOpenTheBrowser() {
        View page = open(3);
        page.findViewById(R.id.buy_online_btn).performClick();
        Intent buy = Harness.started(tabs);
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("http://shop.example/buy/7", buy.getDataString());

        share(page, 1);
        Intent tweet = Harness.started(tabs);
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The tweet text is not fixed here; only the URL prefix and the url query parameter
        // carrying the buy link are checked.
        assertTrue(tweet.getDataString(), tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        assertEquals("http://shop.example/buy/7", tweet.getData().getQueryParameter("url"));
    }

    @Test
    public void addsTheProductToMyList() throws Exception {
        View page = open(3);
        page.findViewById(R.id.add_to_my_list_btn).performClick();
        Harness.waitFor("added dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(Utility.getString("alert_added_to_list_title", tabs), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Reads My List straight from the server with the saved key, so the check proves the add
        // reached the server and not only the dialog.
        assertTrue(Harness.get("GetMyList?authKey=" + key + "&language=swe&startIndex=0&count=99").contains("<Id>7</Id>"));
    }

    @Test
    public void sharesByFacebook() {
        View page = open(3);
        share(page, 0);
        Harness.waitFor("feed dialog", () -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        Dialog feed = ShadowDialog.getLatestDialog();
        // Cancelling the first feed dialog must raise no toast at all.
        Harness.withText(feed.getWindow().getDecorView(), "Cancel").performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        share(page, 0);
        // Comparing with feed keeps the wait from matching the dialog that was already cancelled.
        Harness.waitFor("second feed dialog", () -> ShadowDialog.getLatestDialog() != feed && ShadowDialog.getLatestDialog() instanceof WebDialog);
        Harness.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share").performClick();
        assertTrue(Harness.toastShown(Utility.getString("publish_success", tabs)));
    }

    @Test
    public void opensEmailShareFullScreenAndHowHot() {
        View page = open(3);
        share(page, 2);
        assertEquals(7, Harness.fragment(tabs, EmailShareFragment.class).getArguments().getInt("ProductId"));
        tabs.onBackPressed();

        // A 5-pixel move counts as a tap, which opens the full-screen gallery at the same index.
        // Entry 3 of the image addresses is product 7's large image.
        touch(page.findViewById(R.id.product_image), 200, 205);
        Intent full = Harness.started(tabs);
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(3, full.getIntExtra("Index", -1));
        assertTrue(full.getStringArrayExtra("ImageAddresses")[3].endsWith("/images/product/7/large.png"));

        page.findViewById(R.id.tempmeter_small).performClick();
        assertEquals(7, Harness.fragment(tabs, HowHotFragment.class).getArguments().getInt("ProductId"));
    }

    @Test
    public void arrowsStopAtTheEndsAndStoresOnlyWhenTheCompanyHasThem() {
        // On the first product the previous arrow is hidden but keeps its space (INVISIBLE). The
        // store button is removed (GONE) because this product's company has no stores.
        View page = open(0);  // product 8, Webbshoppen: no stores
        assertEquals(View.INVISIBLE, page.findViewById(R.id.arrow_prev_image).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.arrow_next_image).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.find_closest_store_btn).getVisibility());
        tabs.onBackPressed();

        View last = open(23);  // product 24
        assertEquals(View.INVISIBLE, last.findViewById(R.id.arrow_next_image).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.arrow_prev_image).getVisibility());
        // On the last product the next arrow image is hidden, yet clicking arrow_next still
        // changes the page to one priced 599 with its image loaded.
        last.findViewById(R.id.arrow_next).performClick();
        assertEquals(Harness.price("599"), price(last));
        assertTrue(image(last, R.id.product_image));
    }

    @Test
    public void noNetworkSaysLoadingFailed() throws Exception {
        Harness.noNetwork();
        // Opens the page directly instead of through open(), because open() waits for images that
        // never arrive without a network.
        tabs.goToProductDetailFragment(3, 1, "", "", "");
        Harness.waitFor("failure toast", () -> Harness.toastShown(Utility.getString("network_loading_failed", tabs)));
    }
}
