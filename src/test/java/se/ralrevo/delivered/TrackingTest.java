package se.ralrevo.delivered;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Passes on the first logged message that contains the text. A partial string such as "&ea=...
     * &el=..." therefore matches any hit with those fields next to each other. On failure, the
     * message lists every logged item.
     */
    private static void assertLogged(String hit) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAStandIn")) {
            if (item.msg.contains(hit)) {
                return;
            }
        }
        throw new AssertionError("not logged: " + hit + " in " + ShadowLog.getLogsForTag("GAStandIn"));
    }

    @Test
    public void screensAndEventsReachTheAnalytics() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
        TabBarActivity tabs = Harness.tabs();

        tabs.goToProductDetailFragment(3, 1, "", "", "");
        // The page loads asynchronously, so the test waits until the store image has a drawable
        // before checking its hits.
        Harness.waitFor("product page", () -> tabs.findViewById(R.id.store_image) != null
                && ((ImageView) tabs.findViewById(R.id.store_image)).getDrawable() != null);
        assertLogged("hit &t=appview &cd=Product_Page");
        assertLogged("hit &t=event &cd=Product_Page &ec=Produktsida &ea=Klick på produkt &el=Urban Feet, Kängor &ev=0");

        tabs.findViewById(R.id.buy_online_btn).performClick();
        assertLogged("&ea=Köp online-knappen &el=Urban Feet, Kängor");

        tabs.onBackPressed();
        // Going back must log the overview screen as a new app view.
        assertLogged("hit &t=appview &cd=ProductOverview_Page");

        tabs.mTabHost.setCurrentTab(4);
        Harness.waitFor("inspiration", () -> tabs.findViewById(R.id.listview) != null);
        assertLogged("hit &t=appview &cd=BlogEntries_Page");
    }
}
