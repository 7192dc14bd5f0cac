/*
 * Tests for the email share screen, run through TabBarActivity against the local ShopService
 * server, which Harness restarts with fresh data before each test. Each test opens the form with
 * send, which fills in an address and a sender name and presses Send. It then either confirms the
 * success dialog or waits for the failure toast. The mail the server received last is read back
 * through ShopService.lastEmail to check its header lines, its product lines and whether it has a
 * total. Product id 0 shares the whole of my list, and any other id shares one product.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.ralrevo.delivered.objects.Utility;
import ws.ShopService;

@RunWith(RobolectricTestRunner.class)
public class EmailShareFragmentTest {

    private TabBarActivity tabs;
    /**
     * Auth key from the login, used to add products to my list directly on the server.
     */
    private String key;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        key = Harness.login("Sweden");
        tabs = Harness.tabs();
    }

    /** Opens email share for this id (0 = my list), fills in the form and presses Send. */
    private View send(int productId, String to) {
        tabs.goToEmailShare(productId);
        // Harness.fragment idles the main looper first, so the transaction that goToEmailShare
        // started has run by the time the form is looked up.
        View form = Harness.fragment(tabs, EmailShareFragment.class).getView();
        ((EditText) form.findViewById(R.id.email)).setText(to);
        ((EditText) form.findViewById(R.id.from)).setText("Anna");
        // The send finishes asynchronously, so callers must wait for the dialog or the toast
        // before they check anything.
        form.findViewById(R.id.send_btn).performClick();
        return form;
    }

    /** Waits for the success dialog, checks its message and presses OK. */
    private void confirm(String message) {
        // waitFor keeps idling the UI thread until the network reply has produced the dialog, for
        // at most 20 seconds.
        Harness.waitFor("sent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message comes from Utility.getString with the same key, so the check holds
        // in whichever language the app uses.
        assertEquals(Utility.getString(message, tabs), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK must close the share screen and leave mPreviousFragments empty, so there is
        // no earlier fragment left to go back to.
        assertNull(Harness.fragment(tabs, EmailShareFragment.class));
        assertTrue(tabs.mPreviousFragments.isEmpty());
    }

    @Test
    public void sendsMyListAndReturns() throws Exception {
        // Products 7 and 3 are added on the server in this order, and the mail lists them in the
        // same order.
        Harness.get("AddToMyList?authKey=" + key + "&language=swe&productId=7");
        Harness.get("AddToMyList?authKey=" + key + "&language=swe&productId=3");
        send(0, "friend@example.com");
        confirm("shared_list_text");
        String mail = ShopService.lastEmail();
        assertTrue(mail, mail.startsWith("To: friend@example.com\nFrom: Anna\n"));
        // The total is the sum of both lines: 1499.00 + 1099.00 = 2598.00.
        assertTrue(mail, mail.contains("Kängor - 1499.00\nSneakers Vit - 1099.00\nTotal: 2598.00"));
    }

    @Test
    public void sendsOneProductAndReturns() {
        send(7, "friend@example.com");
        confirm("shared_product_text");
        String mail = ShopService.lastEmail();
        assertTrue(mail, mail.startsWith("To: friend@example.com\n"));
        assertTrue(mail, mail.contains("Kängor - 1499.00\nhttp://shop.example/buy/7"));
        // A single product carries its buy link instead of a total.
        assertFalse(mail, mail.contains("Total:"));
    }

    @Test
    public void aBadAddressFailsAndCancelReturns() {
        // The server rejects this address, so no mail is recorded and the app shows its
        // loading-failed toast.
        View form = send(7, "not an address");
        Harness.waitFor("failure toast", () -> Harness.toastShown(Utility.getString("network_loading_failed", tabs)));
        assertNull(ShopService.lastEmail());

        // Cancel on the same form must also remove the fragment and leave no history behind.
        form.findViewById(R.id.cancel_btn).performClick();
        assertNull(Harness.fragment(tabs, EmailShareFragment.class));
        assertTrue(tabs.mPreviousFragments.isEmpty());
    }
}
