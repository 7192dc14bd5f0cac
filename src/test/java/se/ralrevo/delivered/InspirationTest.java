/*
 * Tests the inspiration tab: the list of blog entries with its ad rows, a single entry and its
 * like button, reloading after a failed load, and ads destroyed with the activity. row scrolls the
 * list until a position is on screen and returns that row's view. hasBitmap tells an image that
 * really loaded from an empty drawable. list switches to the tab and waits for the server's
 * entries each time it is called.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.widespace.AdSpace;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.ralrevo.delivered.objects.Utility;

@RunWith(RobolectricTestRunner.class)
public class InspirationTest {

    /**
     * Launched in setUp without waiting for the first tab's products.
     */
    private TabBarActivity tabs;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
        tabs = Harness.launch(TabBarActivity.class);
    }

    /** The row shown for this list position, once it is on screen. */
    private static View row(ListView list, int position) {
        // The list is only moved when the position is off screen, so a visible row keeps its
        // place.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        Harness.waitFor("row " + position, () -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // Children are counted from the first visible position; for example, with row 5 first
        // visible, position 11 is child 6.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Rows set their images with setImageBitmap, which leaves a drawable even for no bitmap. */
    private static boolean hasBitmap(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    private ListView list() {
        tabs.mTabHost.setCurrentTab(4);
        ListView list = Harness.fragment(tabs, InspirationFragment.class).getView().findViewById(R.id.listview);
        Harness.waitFor("blog entries", () -> list.getCount() > 0);
        return list;
    }

    @Test
    public void listsTheEntriesWithImagesAndAdRowsAndOpensOne() {
        ListView list = list();
        // Position 1 is the first entry, right after the ad row at 0.
        assertEquals("Höstens nyheter", Harness.text(row(list, 1), R.id.txtview_title_inspiration_row));
        // The image loads after the title, so the row is fetched again on every check.
        Harness.waitFor("row image", () -> hasBitmap(row(list, 1).findViewById(R.id.imageview_inspiration_row)));

        View last = row(list, 13);  // the end of the list asks for the next page, which is empty
        assertEquals("Välkommen till Delivered", Harness.text(last, R.id.txtview_title_inspiration_row));
        assertEquals(14, list.getCount());  // 12 entries, ad rows at 0 and 10
        ListAdapter adapter = list.getAdapter();
        for (int position = 0; position < 14; position++) {
            // The view type is non-zero exactly at positions 0 and 10, the ad rows.
            assertEquals("row " + position, position == 0 || position == 10, adapter.getItemViewType(position) != 0);
        }
        assertEquals("Skor för alla väder", Harness.text(row(list, 11), R.id.txtview_title_inspiration_row));

        // The click has to land on the row's entries_layout; row 11 opens entry id 3.
        row(list, 11).findViewById(R.id.entries_layout).performClick();
        assertEquals(3, Harness.fragment(tabs, InspirationEntryFragment.class).getArguments().getInt("BlogEntryId"));
    }

    @Test
    public void showsOneEntryTakesOneLikeAndGoesBack() {
        tabs.mTabHost.setCurrentTab(4);
        // Opens entry 12 directly, without going through the list.
        tabs.goToInspirationEntry(12);
        View entry = Harness.fragment(tabs, InspirationEntryFragment.class).getView();
        Harness.waitFor("entry image", () -> hasBitmap(entry.findViewById(R.id.entry_image)));
        assertEquals("Höstens nyheter", Harness.text(entry, R.id.entry_title));
        assertTrue(Harness.text(entry, R.id.entry_text).startsWith("Nya kängor och ryggsäckar har kommit in."));
        assertEquals("http://blog.example/entry/12", Harness.text(entry, R.id.entry_links));
        // The entry starts with 2 likes.
        assertEquals("2", Harness.text(entry, R.id.entry_likes));

        entry.findViewById(R.id.like_btn).performClick();
        // The first like raises the count to 3 and shows no toast.
        Harness.waitFor("liked", () -> "3".equals(Harness.text(entry, R.id.entry_likes)));
        assertNull(ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.like_btn).performClick();
        // A second like from the same user is refused with the loading-failed toast, and the count
        // stays at 3.
        Harness.waitFor("refused", () -> Harness.toastShown(Utility.getString("network_loading_failed", tabs)));
        assertEquals("3", Harness.text(entry, R.id.entry_likes));

        // Back removes the entry, and the list must be visible again.
        tabs.onBackPressed();
        assertNull(Harness.fragment(tabs, InspirationEntryFragment.class));
        assertTrue(Harness.fragment(tabs, InspirationFragment.class).isVisible());
    }

    @Test
    public void aFailedLoadIsAskedForAgainOnResume() throws Exception {
        // The first load fails, because nothing listens on the port.
        Harness.noNetwork();
        tabs.mTabHost.setCurrentTab(4);
        String failed = Utility.getString("network_loading_failed", tabs);
        Harness.waitFor(failed, () -> Harness.toastShown(failed));
        // startServer points the app back at a running server with fresh data.
        Harness.startServer();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        // A pause followed by a resume must ask for the list again; list then waits for the 14
        // positions.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        assertEquals(14, list().getCount());
    }

    @Test
    public void everyAdThatRanIsDestroyedWithTheView() throws Exception {
        ListView list = list();
        // The ads in rows 0 and 10 are taken after row has scrolled each one onto the screen.
        View first = ((ViewGroup) row(list, 0).findViewById(R.id.ad_layout)).getChildAt(0);
        View second = ((ViewGroup) row(list, 10).findViewById(R.id.ad_layout)).getChildAt(0);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(tabs);
        // mDestroyed is private in AdSpace, so it is read through reflection.
        Field destroyed = AdSpace.class.getDeclaredField("mDestroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(first));
        assertTrue(destroyed.getBoolean(second));
    }
}
