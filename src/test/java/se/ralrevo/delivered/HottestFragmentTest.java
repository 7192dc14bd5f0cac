/*
 * Tests the hottest tab, which shows the five most popular products with their like counts and
 * images. The first test runs on the server's data; it checks that the counts come in descending
 * order and that tapping an image opens the product page with the right arguments. The second test
 * makes the screen's own load fail, then passes response a hand-built NetComResponse that holds
 * only two products. This checks that fewer than five results still fill the first slots.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Product;
import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class HottestFragmentTest {

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
    }

    @Test
    public void fiveMostPopularShowLikesAndImagesAndOpenOnTap() {
        // A plain launch is enough here; this test does not need the latest products loaded.
        TabBarActivity tabs = Harness.launch(TabBarActivity.class);
        tabs.mTabHost.setCurrentTab(1);
        // The fragment tagged "hottest" appears only once the tab switch's transaction has run on
        // the idled looper.
        Harness.waitFor("the hottest screen", () -> tabs.getSupportFragmentManager().findFragmentByTag("hottest") != null);
        View view = tabs.getSupportFragmentManager().findFragmentByTag("hottest").getView();
        int[] likes = {R.id.likes1_txtview, R.id.likes2_txtview, R.id.likes3_txtview, R.id.likes4_txtview, R.id.likes5_txtview};
        int[] images = {R.id.product1_image, R.id.product2_image, R.id.product3_image, R.id.product4_image, R.id.product5_image};
        // The fifth image is the one waited on; the loop below then checks all five.
        Harness.waitFor("the five images", () -> ((ImageView) view.findViewById(images[4])).getDrawable() != null);
        // Like counts for slots one to five, highest first.
        String[] expected = {"980", "870", "760", "650", "540"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], ((TextView) view.findViewById(likes[i])).getText().toString());
            assertEquals(true, ((ImageView) view.findViewById(images[i])).getDrawable() != null);
        }

        view.findViewById(images[2]).performClick();   // product 15 at 1299.00
        ProductDetailFragment detail = Harness.fragment(tabs, ProductDetailFragment.class);
        // The third slot gives Index 2, and ProductsFrom 3 marks the hottest list as the source.
        assertEquals(2, detail.getArguments().getInt("Index"));
        assertEquals(3, detail.getArguments().getInt("ProductsFrom"));
        TextView price = (TextView) detail.getView().findViewById(R.id.price_txtview);
        // Waits for the amount to appear, then compares the whole line as Harness.price builds it.
        Harness.waitFor("the product's price", () -> price.getText().toString().contains(" 1299"));
        assertEquals(Harness.price("1299"), price.getText().toString());
    }

    @Test
    public void fewerThanFivePopularProductsShowTheirLikes() throws Exception {
        Harness.noNetwork();   // the screen's own load fails, leaving it to the answer below
        TabBarActivity tabs = Harness.launch(TabBarActivity.class);
        tabs.mTabHost.setCurrentTab(1);
        String failed = Utility.getString("network_loading_failed", tabs);
        // Waiting for the toast makes sure the failed load is over before the hand-made answer is
        // passed in.
        Harness.waitFor(failed, () -> Harness.toastShown(failed));
        HottestFragment hottest = Harness.fragment(tabs, HottestFragment.class);

        NetComResponse answer = new NetComResponse();
        // Only the status, the request type and the product vector are set; each product carries
        // just its popularity.
        answer.mResponse = NetComResponse.NetComEnum.SUCCESS;
        answer.mRequestType = NetCom.RequestType.GET_POPULAR_PRODUCTS;
        Vector<Product> two = new Vector<>();
        for (int popularity : new int[] {12, 3}) {
            Product product = new Product();
            product.mPopularity = popularity;
            two.add(product);
        }
        answer.mResponseObject = two;
        // response is called directly, as the network layer would call it with a result.
        hottest.response(answer);
        // Popularity is shown as a plain number in slot order: 12 first, then 3.
        assertEquals("12", Harness.text(hottest.getView(), R.id.likes1_txtview));
        assertEquals("3", Harness.text(hottest.getView(), R.id.likes2_txtview));
    }
}
