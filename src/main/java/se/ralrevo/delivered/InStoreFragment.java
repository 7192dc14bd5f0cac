/*
 * Shows products two per row in a pull-to-refresh list, with an ad row at every tenth list
 * position. Each resume clears all state and fetches either the latest products or, for a fragment
 * opened from search, the filtered product search. The reply arrives in response(), which swaps in
 * the product vector and redraws the list. Row binding in EfficientAdapter looks up cached bitmaps
 * in mImages and starts downloads, one per product id; their results come back through
 * imageDownloaded, which rebinds the visible row. Ad rows create three AdSpace objects per set on
 * first need, run each once, and read the closed, no-ad and error flags that the ad SDK callbacks
 * set.
 */
package se.ralrevo.delivered;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.widespace.AdInfo;
import com.widespace.AdSpace;
import com.widespace.adspace.models.PrefetchStatus;
import com.widespace.exception.ExceptionTypes;
import com.widespace.interfaces.AdErrorEventListener;
import com.widespace.interfaces.AdEventListener;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import se.talvizo.netwrapper.NetWrapper;
import se.talvizo.netwrapper.NetWrapperImageListener;
import se.ralrevo.delivered.objects.AdSpaceObject;
import se.ralrevo.delivered.objects.DrawableObject;
import se.ralrevo.delivered.objects.ImageIdentifier;
import se.ralrevo.delivered.objects.MySwipeRefreshLayout;
import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Product;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

/**
 * The fragment is its own listener for network replies, image downloads, ad events and swipe
 * refresh, so every callback lands on the fields below. The host activity must implement
 * ProductListener.
 */
@SuppressLint({ "UseValueOf", "InlinedApi" })
public class InStoreFragment extends TXLFragment implements NetCom.NetComListener, NetWrapperImageListener, AdErrorEventListener, AdEventListener, MySwipeRefreshLayout.OnRefreshListener {

    // Host activity, taken in onCreate and used for preferences, strings, dialogs, toasts and ad
    // creation.
    private Context mContext;
    // Products shown, two per product row. Each successful fetch replaces it whole, and the
    // adapter reads it again on every call.
    private Vector<Product> mProducts;
    private ListView mListView;
    // Product ids, as strings, whose image download has been started. An id stays here until the
    // whole vector is cleared, so each image is requested at most once between clears.
    private Vector<String> mDownloadingImages;
    // Downloaded bitmaps matched by product id. getView moves each hit to the end, so the most
    // recently shown images sit last.
    private Vector<DrawableObject> mImages;
    private EfficientAdapter mAdapter;
    // mFirstProductIndex is scratch for the row being bound. mPosition is the last bound product
    // row, read back from preferences in onResume.
    private int mFirstProductIndex, mPosition;
    private ProductListener mCallback;
    // Three sets of three ads, one set per 30-row band of each 90-row cycle. Each set is filled
    // lazily by addAdsToVector.
    private Vector<AdSpaceObject> mAds1, mAds2, mAds3;
    // The AdSpace most recently run by getView. It is paused and resumed with the fragment and
    // cleared by destroyAds.
    private AdSpace currentAdSpace;
    private MySwipeRefreshLayout mLayout;
    // mFromSearch comes from the arguments. mFromTop is true after a pull-to-refresh and blocks
    // the scroll restore. mChangedMarket comes from preferences.
    private boolean mFromSearch, mFromTop, mChangedMarket;
    // Search filters from the arguments, passed unchanged to the product search and to detail
    // navigation.
    private String mCompanyIds, mProductTypeIds, mTimePeriodId;
    
    // Throws at once when the host activity does not implement ProductListener, since every later
    // callback goes through mCallback.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.mCallback = (ProductListener) activity;
        } 
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ProductListener");
        }
    }
    
    // Allocates the shared vectors once and reads the search arguments. A missing bundle or key
    // leaves the ids empty and mFromSearch false, which selects the latest-products feed in
    // onResume.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.mContext = getActivity();

        this.mProducts = new Vector<Product>();
        this.mDownloadingImages = new Vector<String>();
        this.mImages = new Vector<DrawableObject>();
        this.mAds1 = new Vector<AdSpaceObject>();
        this.mAds2 = new Vector<AdSpaceObject>();
        this.mAds3 = new Vector<AdSpaceObject>();

        Bundle bundle = this.getArguments();
        this.mProductTypeIds = (bundle != null && bundle.containsKey("ProductTypeIds"))?bundle.getString("ProductTypeIds"):"";
        this.mCompanyIds = (bundle != null && bundle.containsKey("CompanyIds"))?bundle.getString("CompanyIds"):"";
        this.mTimePeriodId = (bundle != null && bundle.containsKey("TimePeriodId"))?bundle.getString("TimePeriodId"):"";
        this.mFromSearch = (bundle != null && bundle.containsKey("FromSearch"))?bundle.getBoolean("FromSearch"):false;
        
        // Sends the page-view tracking event once per creation.
        updateFragment();
    }

	// Builds the swipe layout and the list. The adapter is attached before any data arrives, so
	// the list stays empty until response() fills mProducts.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.mLayout = (MySwipeRefreshLayout) inflater.inflate(R.layout.in_store_fragment, container, false);
        this.mLayout.setOnRefreshListener(this);
        this.mLayout.setColorScheme(android.R.color.black, R.color.top_bar_color, android.R.color.white, R.color.top_bar_color);

        this.mAdapter = new EfficientAdapter(mContext);

        this.mListView = (ListView) this.mLayout.findViewById(R.id.android_list);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setDrawingCacheEnabled(false);
        
		return this.mLayout;
	}
	
	// Pull-to-refresh runs the same kind of request as onResume, but without clearing caches or
	// ads. The spinner is stopped in response().
	@Override
	public void onRefresh() {
	    
		String authKey = PreferenceManager.getDefaultSharedPreferences(mContext).getString("AuthKey", "");

	    // Uses the host's loading indicator, while onResume uses the Utility loading dialog.
	    // response() hides both in every outcome.
	    mCallback.showLoading(Utility.getString("loading", this.mContext));
	    
        // Unlike onResume, this branch does not consult mChangedMarket.
        if (this.mFromSearch) {
        	
            NetCom netCom = new NetCom(getActivity(), InStoreFragment.this);
        	netCom.getProducts(authKey, Utility.getLanguageForWS(this.mContext), 0, 999, this.mCompanyIds, this.mProductTypeIds, this.mTimePeriodId);
        }
        else {
        	
        	// Marks the load as started by the user, so response() does not jump back to the saved
        	// row.
        	this.mFromTop = true;
            NetCom netCom = new NetCom(getActivity(), InStoreFragment.this);
        	netCom.getLatestProducts(authKey, Utility.getLanguageForWS(this.mContext), 0, 999);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
        if (currentAdSpace != null)
            currentAdSpace.resume();

        // Acts only when the user has an AuthKey.
        registerForNotifications();
        
        // Everything is cleared and reloaded on each resume. Ad views from the previous list are
        // destroyed, not reused, and cached bitmaps are dropped.
        destroyAds();
        this.mAds1.removeAllElements();
        this.mAds2.removeAllElements();
        this.mAds3.removeAllElements();
        this.mProducts.removeAllElements();
        this.mImages.removeAllElements();
        this.mDownloadingImages.removeAllElements();
        
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String authKey = sharedPrefs.getString("AuthKey", "");
        // A changed market overrides search mode, so the latest products are loaded instead.
        this.mChangedMarket = sharedPrefs.getBoolean("ChangedMarket", false);
        // Row saved by getView during the last product bind. response() restores it only under the
        // conditions checked there.
        this.mPosition = sharedPrefs.getInt("Position", 0);

        if (this.mFromSearch && !this.mChangedMarket) {
        	
            Utility.showLoadingDialog(mContext);
        	
            NetCom netCom = new NetCom(getActivity(), InStoreFragment.this);
        	netCom.getProducts(authKey, Utility.getLanguageForWS(this.mContext), 0, 999, this.mCompanyIds, this.mProductTypeIds, this.mTimePeriodId);
        }
        else {
        	this.mFromTop = false;
            Utility.showLoadingDialog(mContext);

            NetCom netCom = new NetCom(getActivity(), InStoreFragment.this);
        	netCom.getLatestProducts(authKey, Utility.getLanguageForWS(this.mContext), 0, 999);
        }
        
        // Asks the host to refresh its tab labels on each resume.
        this.mCallback.updateTabText();
	}
	
	// Called from onCreate. It records the product overview page view.
	@Override
	public void updateFragment() {

        Utility.sendTrackActivity(getActivity(), "ProductOverview_Page");
	}
	
    // Makes sure the device has a GCM registration and that the server knows it, and only for a
    // logged-in user. GCMRegistrar.checkDevice and checkManifest throw when the device or the
    // manifest does not support GCM. The catch turns that, or any other failure, into a log line
    // and a toast.
    private void registerForNotifications() {
    	
    	try {
            String userId = PreferenceManager.getDefaultSharedPreferences(this.mContext).getString("AuthKey", "");
            
            if (userId == null || userId.equals(""))
            	return;

	        GCMRegistrar.checkDevice(this.mContext);
	        GCMRegistrar.checkManifest(this.mContext);
	
	        final String regId = GCMRegistrar.getRegistrationId(this.mContext);
	        // GCMRegistrar returns an empty id while the device has no registration yet.
	        // register() then starts an asynchronous registration.
	        if (regId.equals("")) {
	            GCMRegistrar.register(this.mContext, "YOUR_GCM_SENDER_ID");
	        } else {
	            // When an id is already present, the server call is skipped if Utility records it
	            // as registered.
	            boolean registered = Utility.getRegisteredOnPushServer(this.mContext);
	            
	            if(!registered) {
		            NetCom netCom = new NetCom(getActivity(), InStoreFragment.this);
		            netCom.registerOnServer(this.mContext, regId, userId);
	            }
	        }
    	}
    	catch (Exception e) {
    		Log.v("Debug", "Exception: " + e);
    		Toast.makeText(this.mContext, Utility.getString("failed_to_register_for_notifications", this.mContext), Toast.LENGTH_LONG).show();
    	}
    }
    
	// Handles every NetCom reply for this fragment and does nothing after onDestroy. A successful
	// reply of any other request type only hides the loading indicators.
	@Override
	public void response(NetComResponse response) {
		if (!this.mDestroyed) {
            // Stops the pull-to-refresh spinner for any outcome.
            this.mLayout.setRefreshing(false);

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                this.mCallback.hideLoading();
                Utility.hideLoadingDialog();
            	if(response.mRequestType == NetCom.RequestType.GET_LATEST_PRODUCTS) {
                    // The adapter reads mProducts on each call, so swapping the reference and
                    // notifying is enough to redraw.
                    this.mProducts = (Vector<Product>) response.mResponseObject;
                    this.mAdapter.notifyDataSetChanged();
                    
                    // The scroll is restored only when the saved row is not 0, Utility does not
                    // ask for a reload from the top, and the load did not come from
                    // pull-to-refresh.
                    if (this.mPosition != 0 && !Utility.shouldReloadListFromTop(mContext) && !this.mFromTop)
                		this.mListView.setSelection(this.mPosition);
                }
            	else if(response.mRequestType == NetCom.RequestType.GET_PRODUCTS) {
                    this.mProducts = (Vector<Product>) response.mResponseObject;
                    this.mAdapter.notifyDataSetChanged();
                    
                    // An empty search result shows a dialog. Its OK button returns to the search
                    // screen with every search field empty.
                    if (this.mProducts.size() == 0) {
        				AlertDialog.Builder alert = new AlertDialog.Builder(this.mContext);
        				alert.setTitle("");
        				alert.setMessage(Utility.getString("no_search_result", this.mContext));
        				alert.setPositiveButton(Utility.getString("generic_ok", this.mContext), new DialogInterface.OnClickListener() {
         			            public void onClick(DialogInterface dialog, int whichButton) {
         			            	mCallback.goBackToSearchFragment("", "", "", "", "", "");
        				}});
        				alert.show();
                    }
                }
            }
            else if (response.mResponse == NetComResponse.NetComEnum.FAILURE){
                // Both non-success branches do the same thing: hide the indicators and show a
                // short failure toast.
                this.mCallback.hideLoading();
                Utility.hideLoadingDialog();
                Toast.makeText(getActivity(), Utility.getString("network_loading_failed", this.mContext), Toast.LENGTH_SHORT).show();
            }
            else {
                this.mCallback.hideLoading();
                Utility.hideLoadingDialog();
                Toast.makeText(getActivity(), Utility.getString("network_loading_failed", this.mContext), Toast.LENGTH_SHORT).show();
            }
		}
	}

    // Starts at most one download per product id. The id string is recorded before the request, so
    // later binds of the same row skip it. Setting i to the size ends the scan at the first match.
    // imageDownloaded expects the identifier it gets back to be an ImageIdentifier.
    private void startDownloadImage(ImageIdentifier id, String url, int width, int height){
        
		boolean alreadyDownloadingImage = false;
        
        for (int i = 0; i < this.mDownloadingImages.size(); i++) {
        	
            String identifier = mDownloadingImages.get(i);
            
            if (identifier.equals(String.valueOf(id.mId))) {
            	
            	alreadyDownloadingImage = true;
            	i = this.mDownloadingImages.size();
            }
        }
        
        if (!alreadyDownloadingImage) {
            this.mDownloadingImages.add(String.valueOf(id.mId));

            NetWrapper netWrapper = new NetWrapper(this.mContext, this);
            netWrapper.downloadImage(id, url, width, height);
        }
    }

	// Caches the bitmap only if a product with that id is still in the list, then rebinds that
	// product's row if it is on screen. Rows that are off screen pick up the cached bitmap on
	// their next bind. On OutOfMemoryError both vectors are emptied, so the affected rows download
	// again when next bound.
	@Override
	public void imageDownloaded(Object identifier, Bitmap image) {
		if (!this.mDestroyed) {
	        try {         	
	        	ImageIdentifier imageId = (ImageIdentifier) identifier;
	        	
	            for (int i = 0; i < mProducts.size(); i++) {
	            	
	                Product product = mProducts.get(i);
	                
	                if (String.valueOf(product.mId).equals(String.valueOf(imageId.mId))) {
	                    DrawableObject object = new DrawableObject();
	                    object.mId = imageId.mId;
	                    object.mDrawable = image;
	                    this.mImages.add(object);
	                    
	                    // List row k on screen is child k minus the first visible position. For
	                    // example, with rows 12 to 18 visible and an image for row 15, child 3 is
	                    // rebound in place through getView, which also saves row 15 as the
	                    // Position preference.
	                    int start = mListView.getFirstVisiblePosition();
	                    int j = mListView.getLastVisiblePosition();
	                    
	                    for(int k = start; k <= j; k++)
	                    {
	                        if(k == imageId.mPosition)
	                        {
	                          //Found the view for the requested position
	                          View view = mListView.getChildAt(k-start);
	                          mListView.getAdapter().getView(k, view, mListView);
	                          break;
	                        }
	                    }
	                    
	                    // Ends the product scan after the first match.
	                    i = mProducts.size();
	                }
	            }
	
	        } catch (OutOfMemoryError error) {
	        	// Emptying both vectors drops the cached bitmaps and lets each row request its
	        	// image again.
	        	Log.v("Debug", "OutOfMemoryError in imageDownloaded");
	        	this.mDownloadingImages.removeAllElements();
	        	this.mImages.removeAllElements();
	        }
		}
    }
    
	// Only an out-of-memory error clears the vectors. For any other error the id stays in
	// mDownloadingImages, so that image is not requested again until the vector is cleared.
	@Override
	public void imageDownloadError(NetWrapper.NetWrapperError error, Object identifier, String imageURL) {
		if (!this.mDestroyed) {
	        if (error == NetWrapper.NetWrapperError.OUT_OF_MEMORY){
	        
	        	this.mDownloadingImages.removeAllElements();
	        	this.mImages.removeAllElements();
	        }
		}
    }

	// Marks every held AdSpaceObject that wraps this AdSpace as closed, in all three sets. Nothing
	// is redrawn here; getView reads the flag and hides the ad the next time that ad row is bound.
	@Override
	public void onAdClosed(AdSpace adSpace, AdInfo.AdType adType) {
        
		for (int i = 0; i < this.mAds1.size(); i++) {
			if (this.mAds1.elementAt(i).mAdSpace.equals(adSpace)) {
				this.mAds1.elementAt(i).mClosed = true;
			}
		}
		
		for (int i = 0; i < this.mAds2.size(); i++) {
			if (this.mAds2.elementAt(i).mAdSpace.equals(adSpace)) {
				this.mAds2.elementAt(i).mClosed = true;
			}
		}
		
		for (int i = 0; i < this.mAds3.size(); i++) {
			if (this.mAds3.elementAt(i).mAdSpace.equals(adSpace)) {
				this.mAds3.elementAt(i).mClosed = true;
			}
		}
	}
	
	// Logs native heap and Java runtime memory in megabytes of 1048576 bytes, to two decimals. The
	// runtime figures are divided as longs before conversion, so they show whole megabytes such as
	// 12.00.
	public static void logHeap(){
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/1048576.0;
        Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.v("Debug", "debug. =================================");
        Log.v("Debug","debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
        Log.v("Debug","debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576))+"MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
    }
	
	@Override
	public void onAdClosing(AdSpace adSpace, AdInfo.AdType adType) {
	}
	
	// Sets mLoaded on the matching AdSpaceObject in any set, with the same full scan as
	// onAdClosed.
	@Override
	public void onAdLoaded(AdSpace adSpace, AdInfo.AdType adType) {
        
		for (int i = 0; i < this.mAds1.size(); i++) {
			if (this.mAds1.elementAt(i).mAdSpace.equals(adSpace)) {
				this.mAds1.elementAt(i).mLoaded = true;
			}
		}
		
		for (int i = 0; i < this.mAds2.size(); i++) {
			if (this.mAds2.elementAt(i).mAdSpace.equals(adSpace)) {
				this.mAds2.elementAt(i).mLoaded = true;
			}
		}
		
		for (int i = 0; i < this.mAds3.size(); i++) {
			if (this.mAds3.elementAt(i).mAdSpace.equals(adSpace)) {
				this.mAds3.elementAt(i).mLoaded = true;
			}
		}
	}

	@Override
	public void onAdLoading(AdSpace adSpace) {}

	// getView reads this flag only while the ad is not yet added. Such an ad is then never added
	// or run, and its view is set GONE.
	@Override
	public void onNoAdRecieved(AdSpace adSpace) {
        
		for (int i = 0; i < this.mAds1.size(); i++) {
			if (this.mAds1.elementAt(i).mAdSpace.equals(adSpace)) {
				this.mAds1.elementAt(i).mNoAd = true;
			}
		}
		
		for (int i = 0; i < this.mAds2.size(); i++) {
			if (this.mAds2.elementAt(i).mAdSpace.equals(adSpace)) {
				this.mAds2.elementAt(i).mNoAd = true;
			}
		}
		
		for (int i = 0; i < this.mAds3.size(); i++) {
			if (this.mAds3.elementAt(i).mAdSpace.equals(adSpace)) {
				this.mAds3.elementAt(i).mNoAd = true;
			}
		}
	}

	// The sender is compared with each AdSpace by equals, so an error from any other sender sets
	// no flag. The error flag is read like mNoAd.
	@Override
	public void onFailedWithError(Object sender, ExceptionTypes type,
			String message, Exception exception) {
		Log.v("Debug", "onFailedWithError: " + type + " " + message + " " + exception);
		
		for (int i = 0; i < this.mAds1.size(); i++) {
			if (this.mAds1.elementAt(i).mAdSpace.equals(sender)) {
				this.mAds1.elementAt(i).mError = true;
			}
		}
		
		for (int i = 0; i < this.mAds2.size(); i++) {
			if (this.mAds2.elementAt(i).mAdSpace.equals(sender)) {
				this.mAds2.elementAt(i).mError = true;
			}
		}
		
		for (int i = 0; i < this.mAds3.size(); i++) {
			if (this.mAds3.elementAt(i).mAdSpace.equals(sender)) {
				this.mAds3.elementAt(i).mError = true;
			}
		}
	}
	
	// These ad SDK callbacks leave the ad flags untouched.
	@Override
	public void onPrefetchAd(AdSpace adSpace, PrefetchStatus prefetchStatus) {}

	@Override
	public void onAdPresenting(AdSpace adSpace, boolean b, AdInfo.AdType adType) {}

	@Override
	public void onAdPresented(AdSpace adSpace, boolean b, AdInfo.AdType adType) {}

	@Override
	public void onAdDismissing(AdSpace adSpace, boolean b, AdInfo.AdType adType) {}

	@Override
	public void onAdDismissed(AdSpace adSpace, boolean b, AdInfo.AdType adType) {}

	// Destroys the AdSpaces of all three sets, before the sets are dropped or the view goes.
	private void destroyAds() {
		for (Vector<AdSpaceObject> ads : Arrays.asList(mAds1, mAds2, mAds3))
			for (AdSpaceObject ad : ads)
				ad.mAdSpace.destroy();
		// Clearing currentAdSpace keeps onPause and onResume from pausing or resuming a destroyed
		// ad. The sets themselves are not emptied here; onResume and the click handlers clear them
		// right after.
		currentAdSpace = null;
	}

	// Appends three new AdSpaces for slots 0, 1 and 2 to the given set, each with its own SID
	// resource. The German SIDs are used when Utility reports the market as Germany. Every call
	// adds three and this class only ever empties a set whole, so the size < 3 checks in getView
	// mean the set is empty.
	public void addAdsToVector(Vector<AdSpaceObject> v) {

        AdSpace adSpace1 = new AdSpace(mContext);
        
        if (Utility.getMarket(mContext).equals("Germany"))
        	adSpace1.setSID(getString(R.string.widespace_products_1_de));
        else
        	adSpace1.setSID(getString(R.string.widespace_products_1));
        
        // This fragment receives every event for the ad, and the flag callbacks above match it
        // back by AdSpace.
        adSpace1.setAdErrorEventListener(this);
        adSpace1.setAdEventListener(this);

        AdSpaceObject obj = new AdSpaceObject();
        obj.mAdSpace = adSpace1;
        obj.mIsLoading = true;
		v.add(obj);
        
        AdSpace adSpace2 = new AdSpace(mContext);
        
        if (Utility.getMarket(mContext).equals("Germany"))
        	adSpace2.setSID(getString(R.string.widespace_products_2_de));
        else
        	adSpace2.setSID(getString(R.string.widespace_products_2));
        
        adSpace2.setAdErrorEventListener(this);
        adSpace2.setAdEventListener(this);
		
        AdSpaceObject obj2 = new AdSpaceObject();
        obj2.mAdSpace = adSpace2;
        obj2.mIsLoading = true;
		v.add(obj2);
		
		
        AdSpace adSpace3 = new AdSpace(mContext);

        if (Utility.getMarket(mContext).equals("Germany"))
        	adSpace3.setSID(getString(R.string.widespace_products_3_de));
        else
        	adSpace3.setSID(getString(R.string.widespace_products_3));
        
        adSpace3.setAdErrorEventListener(this);
        adSpace3.setAdEventListener(this);
		
        AdSpaceObject obj3 = new AdSpaceObject();
        obj3.mAdSpace = adSpace3;
        obj3.mIsLoading = true;
		v.add(obj3);
	}

	@Override
	public void onPause() {
		
    	// Drops cached bitmaps and in-flight ids while paused, and onResume rebuilds everything. A
    	// download already under way can still add its bitmap afterwards, since imageDownloaded
    	// checks only mDestroyed.
    	this.mImages.removeAllElements();
    	this.mDownloadingImages.removeAllElements();

        if (currentAdSpace != null)
            currentAdSpace.pause();
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		// Releases GCM's resources, keeping the device registered for pushes, before marking the
		// fragment destroyed. Network and image callbacks check mDestroyed and do nothing after
		// this point.
		GCMRegistrar.onDestroy(this.mContext);
		this.mDestroyed = true;
		super.onDestroy();
	}

    @Override
    public void onDestroyView() {

        // Every AdSpace still held is destroyed, which includes the last one that was run.
        destroyAds();

		super.onDestroyView();
    }
	
	// Callbacks the host activity provides: a loading indicator, tab text, and navigation back to
	// search or into a product's detail view. For detail navigation this fragment passes the
	// product index, plus 4 when it was opened from search and 1 otherwise.
	public static interface ProductListener {

        void showLoading(String text);
        void hideLoading();
        void updateTabText();
        void goBackToSearchFragment(String searchTerm, String startDate, String endDate, String productTypeIds, String companyIds, String timePeriodId);
        void goToProductDetailFragment(int position, int source, String companyIds, String productTypeIds, String timePeriodId);
    }
    
    // Maps list positions to product pairs and ad slots. It holds no data of its own and reads the
    // fragment's vectors on every call.
    private class EfficientAdapter extends BaseAdapter {
        
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // One row per two products, rounded up, so 7 products give 4 rows. Each ad row at
            // every tenth position comes before up to nine product rows, so 4 rows take 5
            // positions and 10 rows take 12.
            int rows = mProducts.size()%2 == 0?mProducts.size()/2:(mProducts.size()/2)+1;
            return rows + (rows + 8) / 9;
        }
        
        /**
         * Type 0 is a product row and types 1 to 9 are the nine ad slots. Because the types
         * differ, ListView recycles a slot's row only into the same slot, so the row that first
         * received an AdSpace can come back with it still inside.
         */
        @Override
        public int getViewTypeCount() {
        	
			return 10;
        }
        
        @Override
        public int getItemViewType(int position) {
			// Every tenth row is an ad row; its type picks the ad set (per 90 rows) and slot (per 30 rows)
			if (position % 10 == 0) {

				// Worked example: position 40 gives bandStart 30, cycleStart 0 and cycleOffset 40. That
				// picks the second set, and bandOffset 10 is its middle slot, so type 5. Position 100
				// gives cycleOffset 10 and bandOffset 10, so type 2. The types repeat every 90 rows.
				int bandStart = (int) Math.floor(position / 30d) * 30;
				int cycleStart = (int) Math.floor(position / 90d) * 90;
				
				int cycleOffset = position - cycleStart;
				
				if (cycleOffset >= 0 && cycleOffset < 30) {
				
					int bandOffset = position - bandStart;
					if (bandOffset == 0)
	           			return 1;
	           		else if (bandOffset == 10)
	           			return 2;
	           		else
	           			return 3;
				}
				else if (cycleOffset >= 30 && cycleOffset < 60) {
					
					int bandOffset = position - bandStart;
					if (bandOffset == 0)
	           			return 4;
	           		else if (bandOffset == 10)
	           			return 5;
	           		else
	           			return 6;
				}
				else {
					
					int bandOffset = position - bandStart;
					if (bandOffset == 0)
	           			return 7;
	           		else if (bandOffset == 10)
	           			return 8;
	           		else
	           			return 9;
				}
			}
			
			return 0;
        }
        
        @Override
        public Product getItem(int position) {
        	
            return mProducts.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Cached views of a product row, stored as the row's tag so that recycled rows skip
         * findViewById.
         */
        public class ViewRowHolder {
        	
            ImageView mLeftBtn, mRightBtn;
        }
        
        /**
         * Container that receives the AdSpace view of an ad row.
         */
        public class ViewAdHolder {
        	
        	LinearLayout mAdLayout;
        }

        /**
         * Binds either a product row or an ad row. Both branches catch exceptions and
         * out-of-memory errors and return convertView as it stands, so a failed bind leaves a
         * blank or stale row instead of ending the app.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
        	// Positions not divisible by 10 are product rows.
        	if (getItemViewType(position) == 0) {
            
	            // Ad rows before this one (including the one at position 0)
	            int adRowsAbove = (int) Math.floor((double)position/(double)10) + 1;
		        
		        // Maps the list position to the first product index, two products per row,
		        // skipping the ad rows. Position 1 gives adRowsAbove 1 and index 0. Position 9
		        // gives index 16. Position 11 gives adRowsAbove 2 and index 18. So products 16–17
		        // and 18–19 sit either side of the ad row at position 10.
		        mFirstProductIndex = (position-adRowsAbove)*2;
		        
	            // Every product-row bind, including the rebinds from imageDownloaded, saves this
	            // position and the current time with commit(). onResume reads Position back to
	            // restore the scroll.
	            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	            SharedPreferences.Editor editor = sharedPrefs.edit();
	            editor.putInt("Position", position);
	            editor.putLong("PositionTime", new Date().getTime());
	            editor.commit();
	            
	            ViewRowHolder holder = null;
	            
				try {
		            if (convertView == null) {
		            	
			            convertView = mInflater.inflate(R.layout.row_products, null);

						holder = new ViewRowHolder();
			            holder.mLeftBtn = (ImageView) convertView.findViewById(R.id.image_one);
			            holder.mRightBtn = (ImageView) convertView.findViewById(R.id.image_two);

			            // The left image is made visible only when the row is created; afterwards
			            // only the right image changes visibility.
			            holder.mLeftBtn.setVisibility(View.VISIBLE);
			           
			            convertView.setTag(holder);
			        }
			        else {
			        	holder = (ViewRowHolder) convertView.getTag();
			        }
		            
		            Product prod1 = null, prod2 = null;
		            
		            // With an even product count every row is full. With an odd count only the row
		            // whose first index is the last product holds one item. For example, 7
		            // products put product 6 alone in the fourth row, and its right image becomes
		            // INVISIBLE, which keeps the column's space.
		            if (mProducts.size()%2 == 0) {
		            	
		            	holder.mRightBtn.setVisibility(View.VISIBLE);
		            	prod1 = mProducts.get(mFirstProductIndex);
		            	prod2 = mProducts.get(mFirstProductIndex+1);
		            }
		            else {
		            	
		            	if (mFirstProductIndex+1 == mProducts.size()) {
		            	
			            	prod1 = mProducts.get(mFirstProductIndex);
			            	holder.mRightBtn.setVisibility(View.INVISIBLE);
		            	}
		            	else {
			            	holder.mRightBtn.setVisibility(View.VISIBLE);
			            	prod1 = mProducts.get(mFirstProductIndex);
			            	prod2 = mProducts.get(mFirstProductIndex+1);
		            	}
		            }
		            
		            Bitmap bmp = null, bmp2 = null;
		            
		            // Finds prod1's bitmap and moves it to the end of mImages. The next loop does
		            // the same move for prod2.
		            for (int i = 0; i < mImages.size(); i++) {
		            	
		                if (bmp == null && prod1 != null) {
		                    
		                	if (mImages.elementAt(i).mId == prod1.mId) {
		                		
		                		DrawableObject obj = mImages.elementAt(i);
		                		mImages.remove(i);
		                		mImages.add(obj);
		                		
				                bmp = obj.mDrawable;
				                i = mImages.size();
		                	}
		                }
		            }
		            
		            for (int i = 0; i < mImages.size(); i++) {
		            	
		                if (bmp2 == null && prod2 != null) {
		                    
		                	if (mImages.elementAt(i).mId == prod2.mId) {
		                		
		                		DrawableObject obj = mImages.elementAt(i);
		                		mImages.remove(i);
		                		mImages.add(obj);
		                		
				                bmp2 = obj.mDrawable;
		                	}
		                }
		            }

	                // Both images are set or cleared on each bind, so a recycled row never keeps
	                // another product's picture.
	                if (bmp != null) {
	                	
	                    holder.mLeftBtn.setImageBitmap(bmp);
	                } else {
	                    holder.mLeftBtn.setImageDrawable(null);
	                }

	                if (bmp2 != null) {
	                    holder.mRightBtn.setImageBitmap(bmp2);
	                } else {
	                    holder.mRightBtn.setImageDrawable(null);
	                }

	                // Missing bitmaps are requested at 155 dp square, tagged with this list
	                // position so that imageDownloaded can find the row again.
	                if (bmp == null) {
	                	
	                    ImageIdentifier identifier = new ImageIdentifier();
	                    identifier.mId = prod1.mId;
	                    identifier.mPosition = position;

	                    startDownloadImage(identifier, prod1.mImageSmallURL, Utility.convertDpToPx(mContext, 155), Utility.convertDpToPx(mContext, 155));
	                }

	                if (bmp2 == null && prod2 != null) {
	                    ImageIdentifier identifier = new ImageIdentifier();
	                    identifier.mId = prod2.mId;
	                    identifier.mPosition = position;

	                    startDownloadImage(identifier, prod2.mImageSmallURL, Utility.convertDpToPx(mContext, 155), Utility.convertDpToPx(mContext, 155));
	                }
		            
		            // mFirstProductIndex is a field that the next getView call overwrites. The click
		            // listeners must capture this row's own index in a final local instead.
		            final int productIndex = mFirstProductIndex; 
		            // Before the detail view opens, all bitmaps, pending ids and ads are released
		            // and the ad sets emptied, so returning here rebuilds them.
		            holder.mLeftBtn.setOnClickListener(new View.OnClickListener() {

		                @Override
		                public void onClick(View v) {
		                    int index = productIndex;
		                    
		                    mDownloadingImages.removeAllElements();
		                	mImages.removeAllElements();
		                	destroyAds();
		                	mAds1.removeAllElements();
		                	mAds2.removeAllElements();
		                	mAds3.removeAllElements();
		                	
		                    if (mFromSearch)
		                    	mCallback.goToProductDetailFragment(index, 4, mCompanyIds, mProductTypeIds, mTimePeriodId);
		                    else
		                    	mCallback.goToProductDetailFragment(index, 1, mCompanyIds, mProductTypeIds, mTimePeriodId);
		                }
		            });

		            // Same as the left button, for the row's second product at productIndex + 1.
		            holder.mRightBtn.setOnClickListener(new View.OnClickListener() {

		                @Override
		                public void onClick(View v) {
		                    int index = productIndex + 1;

		                    mDownloadingImages.removeAllElements();
		                	mImages.removeAllElements();
		                	destroyAds();
		                	mAds1.removeAllElements();
		                	mAds2.removeAllElements();
		                	mAds3.removeAllElements();
		                	
		                    if (mFromSearch)
		                    	mCallback.goToProductDetailFragment(index, 4, mCompanyIds, mProductTypeIds, mTimePeriodId);
		                    else
		                    	mCallback.goToProductDetailFragment(index, 1, mCompanyIds, mProductTypeIds, mTimePeriodId);
		                }
		            });
		        }
				catch (Exception e) {
			    }
				catch (OutOfMemoryError error) {}
            }
            else {
		        // Ad row: the set is chosen by the 30-row band within the 90-row cycle, and the
		        // slot by the offset within that band.
		        try {
		        	
		            if (convertView == null) {

		            	convertView = mInflater.inflate(R.layout.row_ad, null);
		                	
		            	ViewAdHolder viewAdHolder = new ViewAdHolder();
		            	viewAdHolder.mAdLayout = (LinearLayout) convertView.findViewById(R.id.ad_layout);
		            	convertView.setTag(viewAdHolder);
		            }

		            ViewAdHolder holder = (ViewAdHolder) convertView.getTag();
		            int index1 = -1, index2 = -1, index3 = -1, bandStart = -1, cycleStart = -1;
					if (position % 10 == 0) {

						bandStart = (int) Math.floor(position / 30d) * 30;
						cycleStart = (int) Math.floor(position / 90d) * 90;
					}
					
					// This branch runs only for ad rows, where position % 10 is 0, so bandStart
					// and cycleStart are always set here and never keep their -1 bandOffset. The AdSpace
					// objects of each set are shared by every 90-row cycle. Position 90 reuses the
					// same object as position 0.
					int cycleOffset = position - cycleStart;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					// Worked example: position 130 gives bandStart 120, cycleStart 90 and
					// cycleOffset 40, so the second set. index2 is then 10, which selects slot 1
					// of mAds2 and matches view type 5.
					if (cycleOffset >= 0 && cycleOffset < 30) {

						index1 = position - bandStart;
	                	
						if (index1 == 0) {

	        	            // The first bind of any slot in a set creates all three of that set's
	        	            // AdSpaces at once.
	        	            if (mAds1.size() < 3)
	        	            	addAdsToVector(mAds1);

	        	            // An AdSpace view is added to a layout and run only once, tracked by
	        	            // mAdded, and replaces an older AdSpace that a recycled row still holds.
	        	            // It is skipped once the SDK reported no ad or an error. Later
	        	            // binds only toggle its visibility, and a closed ad stays GONE.
	        	            if (!mAds1.elementAt(0).mAdded && !mAds1.elementAt(0).mNoAd && !mAds1.elementAt(0).mError) {
	                    		holder.mAdLayout.removeAllViews();
	                    		holder.mAdLayout.addView(mAds1.elementAt(0).mAdSpace, params);
	        	            	mAds1.elementAt(0).mAdSpace.runAd();
	        	                currentAdSpace = mAds1.elementAt(0).mAdSpace;
	        	            	mAds1.elementAt(0).mAdded = true;
	        	            	
	        	            	if (!mAds1.elementAt(0).mClosed)
	        	            		mAds1.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
	        	            	else
	        	            		mAds1.elementAt(0).mAdSpace.setVisibility(View.GONE);
	        	            }
	        	            else if (mAds1.elementAt(0).mAdded && !mAds1.elementAt(0).mClosed)
	        	            	mAds1.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
	        	            else
	        	            	mAds1.elementAt(0).mAdSpace.setVisibility(View.GONE);
						}
						else if (index1 == 10) {

	        	            if (mAds1.size() < 3)
	        	            	addAdsToVector(mAds1);

	        	            if (!mAds1.elementAt(1).mAdded && !mAds1.elementAt(1).mNoAd && !mAds1.elementAt(1).mError) {
	                    		holder.mAdLayout.removeAllViews();
	                    		holder.mAdLayout.addView(mAds1.elementAt(1).mAdSpace, params);
	        	            	mAds1.elementAt(1).mAdSpace.runAd();
	        	                currentAdSpace = mAds1.elementAt(1).mAdSpace;
	        	            	mAds1.elementAt(1).mAdded = true;
	        	            	
	        	            	if (!mAds1.elementAt(1).mClosed)
	        	            		mAds1.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
	        	            	else
	        	            		mAds1.elementAt(1).mAdSpace.setVisibility(View.GONE);
	        	            }
	        	            else if (mAds1.elementAt(1).mAdded && !mAds1.elementAt(1).mClosed)
	        	            	mAds1.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
	        	            else
	        	            	mAds1.elementAt(1).mAdSpace.setVisibility(View.GONE);
						}
						else if (index1 == 20) {

	        	            if (mAds1.size() < 3)
	        	            	addAdsToVector(mAds1);

	        	            if (!mAds1.elementAt(2).mAdded && !mAds1.elementAt(2).mNoAd && !mAds1.elementAt(2).mError) {
	                    		holder.mAdLayout.removeAllViews();
	                    		holder.mAdLayout.addView(mAds1.elementAt(2).mAdSpace, params);
	        	            	mAds1.elementAt(2).mAdSpace.runAd();
	        	                currentAdSpace = mAds1.elementAt(2).mAdSpace;
	        	            	mAds1.elementAt(2).mAdded = true;
	        	            	
	        	            	if (!mAds1.elementAt(2).mClosed)
	        	            		mAds1.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
	        	            	else
	        	            		mAds1.elementAt(2).mAdSpace.setVisibility(View.GONE);
	        	            }
	        	            else if (mAds1.elementAt(2).mAdded && !mAds1.elementAt(2).mClosed)
	        	            	mAds1.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
	        	            else
	        	            	mAds1.elementAt(2).mAdSpace.setVisibility(View.GONE);
						}
					}
					else if (cycleOffset >= 30 && cycleOffset < 60) {

						// Same slot handling as the first set, for rows 30 to 59 of each cycle,
						// such as 30, 40 and 50.
						index2 = position - bandStart;
	                	
						if (index2 == 0) {

	        	            if (mAds2.size() < 3)
	        	            	addAdsToVector(mAds2);

	        	            if (!mAds2.elementAt(0).mAdded && !mAds2.elementAt(0).mNoAd && !mAds2.elementAt(0).mError) {
	                    		holder.mAdLayout.removeAllViews();
	                    		holder.mAdLayout.addView(mAds2.elementAt(0).mAdSpace, params);
	        	            	mAds2.elementAt(0).mAdSpace.runAd();
	        	                currentAdSpace = mAds2.elementAt(0).mAdSpace;
	        	            	mAds2.elementAt(0).mAdded = true;
	        	            	
	        	            	if (!mAds2.elementAt(0).mClosed)
	        	            		mAds2.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
	        	            	else
	        	            		mAds2.elementAt(0).mAdSpace.setVisibility(View.GONE);
	        	            }
	        	            else if (mAds2.elementAt(0).mAdded && !mAds2.elementAt(0).mClosed)
	        	            	mAds2.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
	        	            else
	        	            	mAds2.elementAt(0).mAdSpace.setVisibility(View.GONE);
						}
						else if (index2 == 10) {

	        	            if (mAds2.size() < 3)
	        	            	addAdsToVector(mAds2);

	        	            if (!mAds2.elementAt(1).mAdded && !mAds2.elementAt(1).mNoAd && !mAds2.elementAt(1).mError) {
	                    		holder.mAdLayout.removeAllViews();
	                    		holder.mAdLayout.addView(mAds2.elementAt(1).mAdSpace, params);
	        	            	mAds2.elementAt(1).mAdSpace.runAd();
	        	                currentAdSpace = mAds2.elementAt(1).mAdSpace;
	        	            	mAds2.elementAt(1).mAdded = true;
	        	            	
	        	            	if (!mAds2.elementAt(1).mClosed)
	        	            		mAds2.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
	        	            	else
	        	            		mAds2.elementAt(1).mAdSpace.setVisibility(View.GONE);
	        	            }
	        	            else if (mAds2.elementAt(1).mAdded && !mAds2.elementAt(1).mClosed)
	        	            	mAds2.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
	        	            else
	        	            	mAds2.elementAt(1).mAdSpace.setVisibility(View.GONE);
						}
						else if (index2 == 20) {

	        	            if (mAds2.size() < 3)
	        	            	addAdsToVector(mAds2);

	        	            if (!mAds2.elementAt(2).mAdded && !mAds2.elementAt(2).mNoAd && !mAds2.elementAt(2).mError) {
	                    		holder.mAdLayout.removeAllViews();
	                    		holder.mAdLayout.addView(mAds2.elementAt(2).mAdSpace, params);
	        	            	mAds2.elementAt(2).mAdSpace.runAd();
	        	                currentAdSpace = mAds2.elementAt(2).mAdSpace;
	        	            	mAds2.elementAt(2).mAdded = true;
	        	            	
	        	            	if (!mAds2.elementAt(2).mClosed)
	        	            		mAds2.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
	        	            	else
	        	            		mAds2.elementAt(2).mAdSpace.setVisibility(View.GONE);
	        	            }
	        	            else if (mAds2.elementAt(2).mAdded && !mAds2.elementAt(2).mClosed)
	        	            	mAds2.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
	        	            else
	        	            	mAds2.elementAt(2).mAdSpace.setVisibility(View.GONE);
						}
					}
					else if (cycleOffset >= 60 && cycleOffset < 90) {

						// Third set, for rows 60 to 89 of each cycle, handled like the others.
						index3 = position- bandStart;
	                	
						if (index3 == 0) {

	        	            if (mAds3.size() < 3)
	        	            	addAdsToVector(mAds3);
	        	            
	        	            mAds3.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);

	        	            if (!mAds3.elementAt(0).mAdded && !mAds3.elementAt(0).mNoAd && !mAds3.elementAt(0).mError) {
	                    		holder.mAdLayout.removeAllViews();
	                    		holder.mAdLayout.addView(mAds3.elementAt(0).mAdSpace, params);
	        	            	mAds3.elementAt(0).mAdSpace.runAd();
	        	                currentAdSpace = mAds3.elementAt(0).mAdSpace;
	        	            	mAds3.elementAt(0).mAdded = true;
	        	            	
	        	            	if (!mAds3.elementAt(0).mClosed)
	        	            		mAds3.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
	        	            	else
	        	            		mAds3.elementAt(0).mAdSpace.setVisibility(View.GONE);
	        	            }
	        	            else if (mAds3.elementAt(0).mAdded && !mAds3.elementAt(0).mClosed)
	        	            	mAds3.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
	        	            else
	        	            	mAds3.elementAt(0).mAdSpace.setVisibility(View.GONE);
						}
						else if (index3 == 10) {

	        	            if (mAds3.size() < 3)
	        	            	addAdsToVector(mAds3);

	        	            if (!mAds3.elementAt(1).mAdded && !mAds3.elementAt(1).mNoAd && !mAds3.elementAt(1).mError) {
	                    		holder.mAdLayout.removeAllViews();
	                    		holder.mAdLayout.addView(mAds3.elementAt(1).mAdSpace, params);
	        	            	mAds3.elementAt(1).mAdSpace.runAd();
	        	                currentAdSpace = mAds3.elementAt(1).mAdSpace;
	        	            	mAds3.elementAt(1).mAdded = true;
	        	            	
	        	            	if (!mAds3.elementAt(1).mClosed)
	        	            		mAds3.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
	        	            	else
	        	            		mAds3.elementAt(1).mAdSpace.setVisibility(View.GONE);
	        	            }
	        	            else if (mAds3.elementAt(1).mAdded && !mAds3.elementAt(1).mClosed)
	        	            	mAds3.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
	        	            else
	        	            	mAds3.elementAt(1).mAdSpace.setVisibility(View.GONE);
						}
						else if (index3 == 20) {

	        	            if (mAds3.size() < 3)
	        	            	addAdsToVector(mAds3);

	        	            if (!mAds3.elementAt(2).mAdded && !mAds3.elementAt(2).mNoAd && !mAds3.elementAt(2).mError) {
	                    		holder.mAdLayout.removeAllViews();
	                    		holder.mAdLayout.addView(mAds3.elementAt(2).mAdSpace, params);
	        	            	mAds3.elementAt(2).mAdSpace.runAd();
	        	                currentAdSpace = mAds3.elementAt(2).mAdSpace;
	        	            	mAds3.elementAt(2).mAdded = true;
	        	            	
	        	            	if (!mAds3.elementAt(2).mClosed)
	        	            		mAds3.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
	        	            	else
	        	            		mAds3.elementAt(2).mAdSpace.setVisibility(View.GONE);
	        	            }
	        	            else if (mAds3.elementAt(2).mAdded && !mAds3.elementAt(2).mClosed)
	        	            	mAds3.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
	        	            else
	        	            	mAds3.elementAt(2).mAdSpace.setVisibility(View.GONE);
						}
					}
		    	}
		        catch (Exception e) {
		        	// Failures in ad binding are logged and the row is returned as it stands.
		        	Log.v("Debug", "Exception: " + e);
		        }
				catch (OutOfMemoryError error) {
					Log.v("Debug", "Out of memory: " + error);
				}
            }
        	
        	return convertView;
        }
    }
    
}
