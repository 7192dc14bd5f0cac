/*
 * Tests the full-screen image viewer that a product page opens from its image. fling feeds
 * FullScreenActivity synthetic down, move and up events to swipe between images. backIndex presses
 * back and reads the FullScreenIndex and FromFullScreen values that the activity stored in default
 * preferences. The first test starts from a real product page and checks that the page moves to
 * the image shown last. The second test builds the intent by hand with two addresses, to check
 * that swipes stop at both ends.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
    }

    /** A quick horizontal fling across the screen, from fromX to toX. */
    private static void fling(FullScreenActivity full, float fromX, float toX) {
        // The move is split into three equal steps; from 400 to 50 the step is about -116.67, so
        // the moves land at about 283.33 and 166.67.
        float step = (toX - fromX) / 3;
        // Event times run 0, 10, 20 and 30 ms at a fixed y of 300, so the whole swipe takes 30 ms
        // of event time.
        full.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        full.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, fromX + step, 300, 0));
        full.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, fromX + 2 * step, 300, 0));
        full.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static int backIndex(FullScreenActivity full) {
        full.onBackPressed();
        assertTrue(full.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(full);
        assertTrue(prefs.getBoolean("FromFullScreen", false));
        // -1 is returned when no index was stored, so an equality check on the result fails.
        return prefs.getInt("FullScreenIndex", -1);
    }

    private static FullScreenActivity show(Intent intent) {
        FullScreenActivity full = Harness.launch(FullScreenActivity.class, intent);
        // The first large image has to load before any swipe is sent.
        Harness.waitFor("large image", () -> full.mImageView.getDrawable() != null);
        return full;
    }

    @Test
    public void showsTheLargeImageSwipesAndHandsTheIndexBackToTheProductPage() {
        // The controller is kept so the tab activity can be paused and resumed later.
        ActivityController<TabBarActivity> controller = Robolectric.buildActivity(TabBarActivity.class).setup();
        TabBarActivity tabs = controller.get();
        Harness.waitFor("latest products", () -> ((ListView) tabs.findViewById(R.id.android_list)).getCount() > 0);
        // Opens a product page, whose image is then tapped.
        tabs.goToProductDetailFragment(3, 1, "", "", "");
        Harness.waitFor("product image", () -> tabs.findViewById(R.id.product_image) != null
                && ((ImageView) tabs.findViewById(R.id.product_image)).getDrawable() != null);
        View image = tabs.findViewById(R.id.product_image);
        // A down and an up at the same point form a tap, which starts FullScreenActivity;
        // Harness.started takes the intent it sent.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 100, 0));

        FullScreenActivity full = show(Harness.started(tabs));
        assertEquals(ImageView.ScaleType.MATRIX, full.mImageView.getScaleType());  // PhotoView zoom attached
        // Two left swipes and one right swipe leave the viewer one image past the start: 3 + 1 + 1
        // - 1 = 4.
        fling(full, 400, 50);
        fling(full, 400, 50);
        fling(full, 50, 400);
        assertEquals(4, backIndex(full));

        // Pausing and resuming makes the product page pick up the index handed back from full
        // screen.
        controller.pause().resume();
        TextView price = tabs.findViewById(R.id.price_txtview);
        // The price changes to the amount of the product at index 4.
        Harness.waitFor("product 14 shown", () -> price.getText().toString().contains(" 149 "));
    }

    @Test
    public void swipesStopAtTheEnds() {
        // The images are served by the local server.
        String base = "http://127.0.0.1:" + Harness.port + "/images/product/";
        Intent intent = new Intent(Harness.context(), FullScreenActivity.class)
                .putExtra("Index", 1).putExtra("ImageAddresses", new String[] {base + "8/large.png", base + "3/large.png"});
        FullScreenActivity full = show(intent);
        // A left swipe on the last image stays at 1, the first right swipe goes to 0, and the
        // second one stays at 0.
        fling(full, 400, 50);
        fling(full, 50, 400);
        fling(full, 50, 400);
        assertEquals(0, backIndex(full));
    }
}
