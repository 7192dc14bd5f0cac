/*
 * Robolectric tests of TabBarActivity's tab bar and top bar. They check that the five tab titles
 * come from string resources, with the "_en" variants once the "isEnglish" preference is set, and
 * that the selected title is purple and the others white. They also check that switching tabs
 * drops the stack of earlier fragments and leaves only the new tab's fragment, and that the
 * top-bar buttons and loading line work. Each test first starts the harness server and logs in for
 * "Sweden".
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabBarActivityTest {

    /**
     * Order matches the tab indices. Each resource name is built from an entry plus a suffix, so
     * index 2 with "_en" looks up tab_search_en.
     */
    private static final String[] TITLES = {"tab_in_stores", "tab_hottest", "tab_search", "tab_my_list", "tab_inspiration"};

    private final Context context = Harness.context();

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("Sweden");
    }

    /**
     * Finds the standard android.R.id.title TextView inside the i-th indicator of the TabHost's
     * widget.
     */
    private static TextView title(TabBarActivity tabs, int i) {
        return tabs.mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
    }

    /** Each title localized, the selected one purple and the others white. */
    private void assertTitles(TabBarActivity tabs, int selected, String suffix) {
        // The tab count is fixed at 5 here, in the loop bound and in TITLES, so adding a tab means
        // changing all three.
        assertEquals(5, tabs.mTabHost.getTabWidget().getChildCount());
        for (int i = 0; i < 5; i++) {
            // getIdentifier resolves the name at run time and gives 0 for a missing resource, so
            // getString would then throw Resources.NotFoundException instead of failing on a
            // mismatch.
            assertEquals(context.getString(context.getResources().getIdentifier(TITLES[i] + suffix, "string", context.getPackageName())),
                    title(tabs, i).getText().toString());
            // Both sides are ARGB ints, so the colour resource must match the text colour exactly.
            int color = context.getResources().getColor(i == selected ? R.color.purple : R.color.white);
            assertEquals("tab " + i, color, title(tabs, i).getCurrentTextColor());
        }
    }

    @Test
    public void tabsAreTitledAndSwitchingClearsTheStack() {
        TabBarActivity tabs = Harness.launch(TabBarActivity.class);
        // Fragment transactions are committed asynchronously, so the main looper is idled before
        // looking fragments up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = tabs.getSupportFragmentManager();
        assertTitles(tabs, 0, "");
        assertTrue(fm.findFragmentByTag("products") instanceof InStoreFragment);

        tabs.mTabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTitles(tabs, 2, "");
        // Opening products from the search tab must push exactly one entry onto the activity's
        // back stack.
        fm.findFragmentByTag("search").getView().findViewById(R.id.choose_products).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.mPreviousFragments.size());

        tabs.mTabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTitles(tabs, 1, "");
        // The tab switch must have cleared that stack.
        assertTrue(tabs.mPreviousFragments.isEmpty());
        // The list from getFragments can hold null entries, so only non-null fragments are
        // counted: the hottest fragment must be the single one left.
        assertEquals(1, fm.getFragments().stream().filter(f -> f != null).count());
        Fragment shown = fm.findFragmentByTag("hottest");
        assertTrue(shown instanceof HottestFragment && shown.isVisible());
    }

    @Test
    public void englishTitles() {
        // Written with commit, which is synchronous, before launch so the activity reads the flag
        // as it is created. Mode 0 is MODE_PRIVATE.
        context.getSharedPreferences("Delivered", 0).edit().putBoolean("isEnglish", true).commit();
        TabBarActivity tabs = Harness.launch(TabBarActivity.class);
        // No looper idle here, so the English titles must already be set when launch returns.
        assertTitles(tabs, 0, "_en");
    }

    @Test
    public void topBarButtonsAndLoadingLine() {
        TabBarActivity tabs = Harness.launch(TabBarActivity.class);
        tabs.findViewById(R.id.top_bar_left_info).performClick();
        Intent info = Harness.started(tabs);
        assertEquals(InformationActivity.class.getName(), info.getComponent().getClassName());
        // The default false makes a missing extra fail the check.
        assertTrue(info.getBooleanExtra("FromTabBarInfo", false));
        tabs.findViewById(R.id.top_bar_right_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), Harness.started(tabs).getComponent().getClassName());

        View loading = tabs.findViewById(R.id.top_bar_loading);
        tabs.showLoading("Laddar");
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("Laddar", ((TextView) tabs.findViewById(R.id.top_bar_loading_text)).getText().toString());
        tabs.hideLoading();
        // Passes for either GONE or INVISIBLE.
        assertFalse(loading.getVisibility() == View.VISIBLE);
    }
}
