/*
 * Runs a five-tab screen (products, hottest, search, my list, inspiration) where each TabHost tab
 * holds only an empty placeholder view and the visible screens are fragments placed in
 * realtabcontent. A tab change clears every tracked fragment and adds a fresh root fragment for
 * that tab. Fragment listener callbacks push further screens through goToFragment, which hides the
 * current fragment and stacks it in mPreviousFragments. Back and the back callbacks pop that stack
 * through goToPreviousFragment. Search choices and a few flags pass between screens through the
 * default SharedPreferences rather than through this class's fields.
 */
package se.ralrevo.delivered;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.widespace.AdSpace;

import java.util.Vector;

import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

public class TabBarActivity extends FragmentActivity implements
        InStoreFragment.ProductListener, MapStoreFragment.MapStoreListener,
        InspirationFragment.InspirationListener, MyListFragment.MyListListener,
        SearchFragment.SearchListener, SearchAlternativeFragment.SearchAlternativeListener,
        ProductDetailFragment.ProductDetailsListener, HottestFragment.HottestListener,
        EmailShareFragment.EmailShareListener, HowHotFragment.HowHotListener,
        InspirationEntryFragment.InspirationEntryListener {

    //common
    private TXLFragment mCurrentFragment;
    /**
     * Each tab id is also the fragment tag given in ft.add, and removeAllFragmentsFromTransaction
     * finds the root fragments by these tags, so the tag and the tab id must stay identical.
     */
    private final String PRODUCTS = "products";
    private final String HOTTEST = "hottest";
    private final String SEARCH = "search";
    private final String MYLIST = "mylist";
    private final String INSPIRATION = "inspiration";
    /**
     * Each of these is overwritten with a new instance whenever its screen is opened, so it only
     * ever refers to the latest one.
     */
    private ProductDetailFragment mProductDetailFragment;
    private HottestFragment mHottestFragment;
    private InspirationEntryFragment mInspirationEntryFragment;
    private SearchAlternativeFragment mSearchAlternativeFragment;

    //in stores
    private InStoreFragment mInStoreFragment;

    // Inspiration
    private InspirationFragment mInspirationFragment;

    //My list
    private MyListFragment mMyListFragment;

    //Search
    private SearchFragment mSearchFragment;
    private EmailShareFragment mEmailShareFragment;

    private HowHotFragment mHowHotFragment;
    private MapStoreFragment mMapFragment;

    private RelativeLayout mInfoAuthButton;
    private RelativeLayout mSettingsAuthButton;

    TabHost mTabHost;
    private LinearLayout mTopBarLoading;
    private TextView mLoadingText;

    /**
     * Back stack of fragments hidden by goToFragment, newest at the end; goToPreviousFragment pops
     * from the end and every tab change empties it.
     */
    Vector<TXLFragment> mPreviousFragments;

    /**
     * Set in onResume from the "LoggedOut" extra of the intent that started this activity.
     */
    private boolean mLoggedOut;
 
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbar_activity);

        mProductDetailFragment = null;
        mInspirationEntryFragment = null;
        mSearchAlternativeFragment = null;
        mCurrentFragment = null;
        mHottestFragment = null;
        mInStoreFragment = null;
        mInspirationFragment = null;
        mMyListFragment = null;
        mSearchFragment = null;
        mHowHotFragment = null;
        mMapFragment = null;
        mEmailShareFragment = null;
        mLoggedOut = false;

        // Created before the tabs are added because adding the first tab already runs the tab
        // listener, which empties this vector.
        mPreviousFragments = new Vector<TXLFragment>();

        mInfoAuthButton = (RelativeLayout) findViewById(R.id.top_bar_left_info);
        mSettingsAuthButton = (RelativeLayout) findViewById(R.id.top_bar_right_settings);


        mTopBarLoading = (LinearLayout) findViewById(R.id.top_bar_loading);
        mLoadingText = (TextView) findViewById(R.id.top_bar_loading_text);

        mInfoAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the info screen when the click really came from this view; the extra
                // tells InformationActivity where it was opened from.
                if(v.getId() == R.id.top_bar_left_info)
                {
                    Intent swapActivity = new Intent(getApplicationContext(), InformationActivity.class);
                    swapActivity.putExtra("FromTabBarInfo", true);
                    startActivity(swapActivity);
                }
            }
        });

        mSettingsAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.top_bar_right_settings)
                {
                    Intent swapActivity = new Intent(getApplicationContext(), SettingsActivity.class);
                    swapActivity.putExtra("FromTabBarSettings", true);
                    startActivity(swapActivity);
                }
            }
        });


        // The TabHost is looked up by id rather than provided by a TabActivity, so setup() must
        // run before any tab is added.
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();

        // Set the tab listener
        TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                setTabs();

                removeAllFragmentsFromTransaction();

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                if (tabId.equalsIgnoreCase(PRODUCTS))
                {
                    mCurrentFragment = new InStoreFragment();
                    ft.add(R.id.realtabcontent, mCurrentFragment, PRODUCTS);
                }
                else if (tabId.equalsIgnoreCase(HOTTEST))
                {
                    mCurrentFragment = new HottestFragment();
                    ft.add(R.id.realtabcontent, mCurrentFragment, HOTTEST);
                }
                else if (tabId.equalsIgnoreCase(SEARCH))
                {
                    mCurrentFragment = new SearchFragment();
                    ft.add(R.id.realtabcontent, mCurrentFragment, SEARCH);
                }
                else if (tabId.equalsIgnoreCase(MYLIST))
                {
                    mCurrentFragment = new MyListFragment();
                    ft.add(R.id.realtabcontent, mCurrentFragment, MYLIST);
                }
                else
                {
                    mCurrentFragment = new InspirationFragment();
                    ft.add(R.id.realtabcontent, mCurrentFragment, INSPIRATION);
                }

                ft.commit();
            }
        };
        // The listener is registered before the tabs are added, so adding the first tab, which
        // makes it current, already creates the products fragment.
        mTabHost.setOnTabChangedListener(tabChangeListener);

        // Tab for In Stores Fragment
        {
            // Tabs are added in a fixed order, and both the getChildAt indexes below and the index
            // checks in setTabs depend on that order (0 products, 1 hottest, 2 search, 3 my list,
            // 4 inspiration).
            TabHost.TabSpec spec = mTabHost.newTabSpec(PRODUCTS);
            spec.setIndicator(Utility.getString("tab_in_stores", this),
                    getResources().getDrawable(R.drawable.products));
            // The content is a blank view from TabContent; the real screen is the fragment added
            // by the tab listener.
            spec.setContent(new TabContent(getBaseContext()));
            mTabHost.addTab(spec);
            Utility.setImageName(getApplicationContext(), PRODUCTS);
            mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_background_picture);

        }
        // Tab for Hottest
        {
            TabHost.TabSpec spec = mTabHost.newTabSpec(HOTTEST);
            spec.setIndicator(Utility.getString("tab_hottest", this),
                    getResources().getDrawable(R.drawable.hottest));
            spec.setContent(new TabContent(getBaseContext()));
            mTabHost.addTab(spec);
            mTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_background_picture);
        }
        // Tab for Search
        {
            TabHost.TabSpec spec = mTabHost.newTabSpec(SEARCH);
            spec.setIndicator(Utility.getString("tab_search", this),
                    getResources().getDrawable(R.drawable.search));
            spec.setContent(new TabContent(getBaseContext()));
            mTabHost.addTab(spec);
            mTabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_background_picture);

        }
        // Tab for My List Fragment
        {
            TabHost.TabSpec spec = mTabHost.newTabSpec(MYLIST);
            spec.setIndicator(Utility.getString("tab_my_list", this),
                    getResources().getDrawable(R.drawable.my_list));
            spec.setContent(new TabContent(getBaseContext()));
            mTabHost.addTab(spec);
            mTabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_background_picture);
        }
        // Tab for Inspiration Fragment
        {
            TabHost.TabSpec spec = mTabHost.newTabSpec(INSPIRATION);
            spec.setIndicator(Utility.getString("tab_inspiration", this),
                    getResources().getDrawable(R.drawable.inspiration));
            spec.setContent(new TabContent(getBaseContext()));
            mTabHost.addTab(spec);
            mTabHost.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.tab_background_picture);
        }

        // Run again once all five tabs exist, because the listener's earlier call only saw the
        // tabs added up to that moment.
        setTabs();

    }

    @Override
    protected void onResume() {
        super.onResume();
        final Bundle bundle = getIntent().getExtras();

        // A missing bundle or a missing key counts as not logged out.
        mLoggedOut = (bundle != null && bundle.containsKey("LoggedOut")) ? bundle.getBoolean("LoggedOut") : false;

        if(mLoggedOut)
        {
            // When logged out, every fragment is dropped, the login screen is started, and this
            // activity finishes so Back cannot return to it.
            removeAllFragmentsFromTransaction();

            final Intent intent = new Intent(TabBarActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void setTabs() {

        // Every title is first reset to white at 11 sp, with its text reloaded through
        // Utility.getString by tab index. The selected tab is then recolored purple, so at most
        // one title differs.
        for(int i = 0; mTabHost.getTabWidget().getChildCount()>i; i++)
        {
            // Assumes each tab indicator holds a TextView with the platform title id, as the
            // indicators made by setIndicator here do.
            TextView tv = (TextView)mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(this.getResources().getColor(R.color.white));
            tv.setTextSize(11.0f);

            if(i == 0)
            {
                tv.setText(Utility.getString("tab_in_stores", this));
            }
            if(i == 1)
            {
                tv.setText(Utility.getString("tab_hottest", this));
            }
            if(i == 2)
            {
                tv.setText(Utility.getString("tab_search", this));
            }
            if(i == 3)
            {
                tv.setText(Utility.getString("tab_my_list", this));
            }
            if(i == 4)
            {
                tv.setText(Utility.getString("tab_inspiration", this));
            }
        }

        TextView tv = (TextView)mTabHost.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
        tv.setTextColor(this.getResources().getColor(R.color.purple));
        tv.setTextSize(11.0f);
    }

    /**
     * Lets a fragment ask for the tab titles to be reloaded and restyled.
     */
    @Override
    public void updateTabText()
    {
        setTabs();
    }

    /**
     * Removes every stacked fragment, empties the stack, then finds each tab's root fragment by
     * its tag and removes it along with the current fragment, all in one transaction. The tag
     * lookups also overwrite the matching fields, leaving each null when no fragment has that tag.
     */
    private void removeAllFragmentsFromTransaction() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        for(int i = 0; i < mPreviousFragments.size(); i++)
        {
            transaction.remove(mPreviousFragments.elementAt(i));
        }

        mPreviousFragments.removeAllElements();

        FragmentManager fm = getSupportFragmentManager();

        // Locate Fragment by tag if it exist and set the pointer accordinly
        mInStoreFragment = (InStoreFragment) fm.findFragmentByTag(PRODUCTS);
        mHottestFragment = (HottestFragment) fm.findFragmentByTag(HOTTEST);
        mSearchFragment = (SearchFragment) fm.findFragmentByTag(SEARCH);
        mMyListFragment = (MyListFragment) fm.findFragmentByTag(MYLIST);
        mInspirationFragment = (InspirationFragment) fm.findFragmentByTag(INSPIRATION);

        if(mInStoreFragment != null)
        {
            transaction.remove(mInStoreFragment);
        }
        if(mHottestFragment != null)
        {
            transaction.remove(mHottestFragment);
        }
        if(mInspirationFragment != null)
        {
            transaction.remove(mInspirationFragment);
        }
        if(mSearchFragment != null)
        {
            transaction.remove(mSearchFragment);
        }
        if(mMyListFragment != null)
        {
            transaction.remove(mMyListFragment);
        }
        if(mCurrentFragment != null)
        {
            transaction.remove(mCurrentFragment);
        }

        // commitAllowingStateLoss does not throw when the activity state has already been saved,
        // which matters because this also runs from onResume and from the tab listener.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Hides rather than removes the current fragment, so it keeps its view and state while
     * stacked. Example: stack [A], current B; goToFragment(C, true) leaves stack [A, B] and
     * current C.
     */
    private void goToFragment(TXLFragment fragment, boolean newFragment)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(mCurrentFragment);

        mPreviousFragments.add(mCurrentFragment);

        if(newFragment)
        {
            // Only a new fragment is added; an existing one is just shown again and refreshed
            // through updateFragment below.
            transaction.add(R.id.realtabcontent, fragment);
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();

        mCurrentFragment = fragment;

        // A new fragment builds itself when it is added, so only a reshown one needs
        // updateFragment.
        if(!newFragment)
            mCurrentFragment.updateFragment();
    }

    /**
     * Removes the current fragment for good and shows the one popped from the stack. Example:
     * stack [A, B], current C; afterwards C is gone, current is B and the stack is [A]. B was only
     * hidden, so updateFragment refreshes it.
     */
    private void goToPreviousFragment()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(mCurrentFragment);

        if(mPreviousFragments.size() > 0)
        {
            int index = mPreviousFragments.size() - 1;

            mCurrentFragment = mPreviousFragments.elementAt(index);
            mPreviousFragments.remove(index);
        }

        transaction.show(mCurrentFragment);
        transaction.commitAllowingStateLoss();

        mCurrentFragment.updateFragment();
    }

    @Override
    public void onBackPressed()
    {
        // Remove the map and the how hot fragments from the previous fragments vector if any of it
        // exists there.
        if(mCurrentFragment instanceof MapStoreFragment ||
                mCurrentFragment instanceof HowHotFragment)
        {
            for(int i = 0; i < mPreviousFragments.size(); i++)
            {
                if(mPreviousFragments.elementAt(i) instanceof MapStoreFragment ||
                        mPreviousFragments.elementAt(i) instanceof HowHotFragment)
                {
                    mPreviousFragments.removeElementAt(i);
                }
            }
        }

        // With nothing stacked the current fragment is a tab root, so Back closes the activity.
        if(mPreviousFragments.size() > 0)
        {
            goToPreviousFragment();
        }
        else {
            finish();
        }
    }


    ////////////// Main screen fragment logic ///////////////
    @Override
    public void goToProductDetailFragment(int index, int productsFrom, String companyIds, String productTypeIds, String timePeriodId)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        // The ChangedMarket flag is cleared before the detail screen opens.
        editor.putBoolean("ChangedMarket", false);
        editor.commit();

        // A new detail fragment is built each time, with the chosen index, source and filter ids
        // passed in its arguments.
        mProductDetailFragment = new ProductDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("Index", index);
        arguments.putInt("ProductsFrom", productsFrom);
        arguments.putString("CompanyIds", companyIds);
        arguments.putString("ProductTypeIds", productTypeIds);
        arguments.putString("TimePeriodId", timePeriodId);
        mProductDetailFragment.setArguments(arguments);

        goToFragment(mProductDetailFragment, true);
    }

    @Override
    public void goToInspirationEntry(int blogEntryId)
    {
        mInspirationEntryFragment = new InspirationEntryFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("BlogEntryId", blogEntryId);
        mInspirationEntryFragment.setArguments(arguments);

        goToFragment(mInspirationEntryFragment, true);
    }

    @Override
    public void goToSearchAlternativeFragment(int fragmentSender)
    {
        mSearchAlternativeFragment = new SearchAlternativeFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("IntFromSearch", fragmentSender);
        mSearchAlternativeFragment.setArguments(arguments);

        goToFragment(mSearchAlternativeFragment, true);
    }

    @Override
    public void goBackToSearchFragment(String productTypeNames, String productTypeIds, String companyNames, String companyIds, String timePeriodName, String timePeriodId)
    {
        // A new SearchFragment is built, and the screen that made this call is removed before the
        // search fragment below it is popped back as current. Example: stack [Root, S1], current
        // Alt; Alt is removed, S1 becomes current with stack [Root], and goToFragment then leaves
        // stack [Root, S1] with the new S2 current.
        mSearchFragment = new SearchFragment();

        if(mPreviousFragments.size() > 0)
        {
            // The screen that asked to go back (the choices or an empty result list) is removed,
            // or it would stay shown beneath the new SearchFragment and on top after Back.
            getSupportFragmentManager().beginTransaction().remove(mCurrentFragment).commitAllowingStateLoss();

            int index = mPreviousFragments.size() - 1;

            mCurrentFragment = mPreviousFragments.elementAt(index);
            mPreviousFragments.remove(index);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        // Only non-empty values overwrite the stored search choices, so an empty argument keeps
        // whatever was saved before.
        if(!"".equals(timePeriodName))
        {
            editor.putString("TimePeriodName", timePeriodName);
        }
        if(!"".equals(timePeriodId))
        {
            editor.putString("TimePeriodId", timePeriodId);
        }
        if(!"".equals(productTypeNames))
        {
            editor.putString("ProductTypeNames", productTypeNames);
        }
        if(!"".equals(productTypeIds))
        {
            editor.putString("ProductTypeIds", productTypeIds);
        }
        if(!"".equals(companyNames))
        {
            editor.putString("CompanyNames", companyNames);
        }
        if(!"".equals(companyIds))
        {
            editor.putString("CompanyIds", companyIds);
        }

        editor.commit();

        goToFragment(mSearchFragment, true);
    }

    @Override
    public void goToProductPage(String companyIds, String productTypeIds, String timePeriodId)
    {
        // The chosen filters go to the new products fragment as arguments marked FromSearch. Every
        // stored search choice and ChangedMarket is then blanked, so the next search starts from
        // empty values.
        mInStoreFragment = new InStoreFragment();

        Bundle arguments = new Bundle();
        arguments.putString("TimePeriodId", timePeriodId);
        arguments.putString("CompanyIds", companyIds);
        arguments.putString("ProductTypeIds", productTypeIds);
        arguments.putBoolean("FromSearch", true);
        mInStoreFragment.setArguments(arguments);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TimePeriodName", "");
        editor.putString("TimePeriodId", "");
        editor.putString("ProductTypeNames", "");
        editor.putString("ProductTypeIds", "");
        editor.putString("CompanyNames", "");
        editor.putString("CompanyIds", "");
        editor.putBoolean("ChangedMarket", false);
        editor.commit();

        goToFragment(mInStoreFragment, true);
    }

    /**
     * Each call stacks a new how-hot screen for the given product; onBackPressed prunes these from
     * the stack.
     */
    @Override
    public void goToHowHotFragment(int productId)
    {
        mHowHotFragment = new HowHotFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("ProductId", productId);
        mHowHotFragment.setArguments(arguments);

        goToFragment(mHowHotFragment, true);
    }

    @Override
    public void goToMapFragment(int companyId)
    {
        mMapFragment = new MapStoreFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("CompanyId", companyId);
        mMapFragment.setArguments(arguments);

        goToFragment(mMapFragment, true);
    }

    @Override
    public void goToEmailShare(int productId)
    {
        mEmailShareFragment = new EmailShareFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("ProductId", productId);
        mEmailShareFragment.setArguments(arguments);

        goToFragment(mEmailShareFragment, true);
    }

    /**
     * Same popping rule as onBackPressed, but without pruning map or how-hot entries from the
     * stack.
     */
    @Override
    public void goBackFromEmailShare()
    {
        if(mPreviousFragments.size() > 0)
        {
            goToPreviousFragment();
        }
        else {
            finish();
        }
    }

    @Override
    public void goBackFromMap()
    {
        // Pops directly, without the stack-size check or the pruning that onBackPressed does.
        goToPreviousFragment();
    }

    @Override
    public void showLoading(String text)
    {
        // The loading row in the top bar is shared by every fragment; a later call replaces the
        // text of an earlier one.
        mTopBarLoading.setVisibility(View.VISIBLE);
        mLoadingText.setText(text);
    }

    @Override
    public void hideLoading()
    {
        // GONE rather than INVISIBLE, so the hidden row takes no layout space.
        mTopBarLoading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The stored Position and PositionTime are reset to zero when the activity is destroyed,
        // before calling super.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TabBarActivity.this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("Position", 0);
        editor.putLong("PositionTime", 0L);
        editor.commit();

        super.onDestroy();
    }

    /*
     Tab content factory class
    */
    public class TabContent implements TabHost.TabContentFactory
    {

        /**
         * Holds the base context given at construction and uses it to build each tab's blank view.
         */
        private Context mContext;

        public TabContent(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {

            // A new blank view for every tab; nothing is drawn here because the fragments carry
            // the visible content.
            View v = new View(mContext);
            return v;

        }
    }

    /**
     * Forwards permission results to the ad SDK.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // The request code and both arrays are passed through unchanged.
        AdSpace.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
