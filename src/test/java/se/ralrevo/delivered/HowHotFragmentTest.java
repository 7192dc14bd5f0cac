/*
 * Tests the how-hot screen for product 7: its image, the like count that counts up to its final
 * value, adding the product to my list, the three share choices, and the failure toast without a
 * network. open reaches the screen the way the product page does. share presses the share button
 * and picks a choice by position from the list dialog that appears. The tests use position 0 for
 * Facebook, 1 for Twitter and 2 for email.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.widget.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class HowHotFragmentTest {

    private TabBarActivity tabs;
    /**
     * Auth key used to read my list back from the server.
     */
    private String key;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        key = Harness.login("Sweden");
        tabs = Harness.tabs();
    }

    /** How hot for product 7, as the product page's temperature meter opens it. */
    private View open() {
        tabs.goToHowHotFragment(7);
        // Harness.fragment idles the looper, so the new fragment is in place before its view is
        // taken.
        return Harness.fragment(tabs, HowHotFragment.class).getView();
    }

    private void share(View page, int item) {
        page.findViewById(R.id.share_btn).performClick();
        // Clicks the entry at this position in the latest alert dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void showsTheProductCountsLikesAndAddsItToMyList() throws Exception {
        View page = open();
        Harness.waitFor("image", () -> ((ImageView) page.findViewById(R.id.product_image)).getDrawable() != null);
        // The count passes through smaller values while it rises, so the wait is for the final
        // 980.
        Harness.waitFor("likes counted up", () -> "980".equals(((TextView) page.findViewById(R.id.likes_txtview)).getText().toString()));

        // Back from the browser after a tweet: the product is fetched again and the likes count up
        // anew. A pause in the middle of the count stops it until the next resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        Harness.waitFor("image again", () -> ((ImageView) page.findViewById(R.id.product_image)).getDrawable() != null);
        // Pauses while the count is running and checks that the shown value stays the same over
        // 100 ms.
        Harness.pauseAndCheckLikesStandStill(tabs, page);
        // Resuming starts the count again, and it must reach 980 once more.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        Harness.waitFor("likes counted up again", () -> "980".equals(((TextView) page.findViewById(R.id.likes_txtview)).getText().toString()));

        page.findViewById(R.id.add_to_my_list_btn).performClick();
        Harness.waitFor("added dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog title is compared with the localized string for the same key.
        assertEquals(Utility.getString("alert_added_to_list_title", tabs), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The server's my list must now hold product 7; a count of 99 reads the whole list.
        assertTrue(Harness.get("GetMyList?authKey=" + key + "&language=swe&startIndex=0&count=99").contains("<Id>7</Id>"));
    }

    @Test
    public void sharesByFacebookTwitterAndEmail() {
        View page = open();
        Harness.waitFor("image", () -> ((ImageView) page.findViewById(R.id.product_image)).getDrawable() != null);

        share(page, 0);
        // The Facebook choice opens a WebDialog for the feed.
        Harness.waitFor("feed dialog", () -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        // Finds the view that shows "Share" in the dialog's window and clicks it, which must end
        // in the success toast.
        Harness.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share").performClick();
        assertTrue(Harness.toastShown(Utility.getString("publish_success", tabs)));

        share(page, 1);
        Intent tweet = Harness.started(tabs);
        // The tweet opens as a VIEW intent whose url query parameter carries the product's buy
        // link.
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("http://shop.example/buy/7", tweet.getData().getQueryParameter("url"));

        share(page, 2);
        // The email choice opens the share screen for the same product id.
        assertEquals(7, Harness.fragment(tabs, EmailShareFragment.class).getArguments().getInt("ProductId"));
    }

    @Test
    public void noNetworkSaysLoadingFailed() throws Exception {
        // noNetwork points the app at a closed port, so the screen's load fails.
        Harness.noNetwork();
        open();
        Harness.waitFor("failure toast", () -> Harness.toastShown(Utility.getString("network_loading_failed", tabs)));
    }
}
