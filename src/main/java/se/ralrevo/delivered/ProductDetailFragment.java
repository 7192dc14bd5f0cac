/*
 * Shows one product at a time from a list, with its price, product image, company logo, an
 * animated likes counter and buttons to buy, add to a list, share, find a store or open a
 * popularity page. onResume picks the starting index and, for ProductsFrom 1 to 4, asks NetCom for
 * a product list; response() stores the list, sets the price and starts downloadImage. A loaded
 * product image starts the counter and requests the company, and that response shows or hides the
 * store button and starts the logo download. Arrow clicks and horizontal swipes move mIndex and
 * repeat the image step. Click handlers, network responses and the download tasks all read and
 * write mIndex, mProducts, mCompany and the image fields.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.facebook.widget.WebDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import se.ralrevo.delivered.objects.Company;
import se.ralrevo.delivered.objects.FacebookText;
import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Product;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

/**
 * The host activity must implement ProductDetailsListener, which onAttach checks. NetCom reports
 * every request's result back through response().
 */
public class ProductDetailFragment extends TXLFragment implements NetCom.NetComListener {
	
	private ImageView mProductImageView;
	private Drawable mProductImage;
	private ProductDetailsListener mCallback;
	private Vector<Product> mProducts;
	private ImageView mArrowPrev;
	private ImageView mArrowNext;
	private ImageView mArrowPrevImage;
	private ImageView mArrowNextImage;
	/**
	 * Holds the host activity, taken in onCreate. publishToFeed casts it to Activity.
	 */
	private Context mContext;
	/**
	 * Position in mProducts of the product on screen. onResume sets it, the arrows and swipes move
	 * it, and each downloadImage task records it when created.
	 */
	private int mIndex;
	private TextView mPriceTxtView;
	private ImageButton mBuyOnlineBtn;
	private ImageButton mAddToMyListBtn;
	private ImageButton mShareBtn;
	private ImageButton mFindClosestStoreBtn;
	/**
	 * Decides what the next downloadImage fetches: true for the product image, false for the
	 * company logo. The task reads it when constructed, so it must be set before each new
	 * downloadImage().
	 */
	private boolean mIsProductImage;
	/**
	 * Set when publishToFeed has to open a new session for reading. onResume then calls
	 * publishToFeed again and clears it.
	 */
	private boolean mFacebookShare;
	private Company mCompany;
	private ImageView mStoreImageView;
	private Drawable mStoreImage;
	private FacebookText mFacebookText;
	private String mAuthKey;
	/**
	 * Holds the ProductsFrom code listed in onCreateView. Only codes 1 to 4 send a request in
	 * onResume.
	 */
	private int mProductsFrom;
	private String mCompanyIds;
	private String mProductTypeIds;
	private String mTimePeriodId;
	/**
	 * True after each onResume. The first GET_COMPANY response that follows sends the
	 * specific-product-click analytic event. nextProduct and previousProduct clear it, so browsing
	 * on does not send that event.
	 */
	private boolean mFirstLoad;
	private TextView mLikesTxtView;
	private ImageView mTempMeterImageView;
	private ImageView mHeartImageView;
	private Timer mTimer;
	static final int DELTA = 300;
	/**
	 * Value the likes counter currently shows. Timer_Tick raises it by one per tick until it
	 * reaches the product's popularity.
	 */
	private int mCount;
	private Session mCurrentSession;
	private SessionTracker mSessionTracker;
	float mX = Float.NaN;
	float mY = Float.NaN;
	
	// SWIPE
	private GestureDetector mGestureDetector;
	private View.OnTouchListener mGestureListener;
	private static final int SWIPE_MIN_DISTANCE = 100;
	/**
	 * Used by the image's touch listener as the raw horizontal travel, in pixels, that turns a
	 * touch into a swipe.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 150;
	private static final int SWIPE_THRESHOLD_VELOCITY = 450;

	/**
	 * Large image URLs of every product in list order, rebuilt on each tap so that the passed
	 * Index points at the same product in full screen.
	 */
	private String[] mImageAddresses;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		// Starts empty so that updateLanguage skips the price line until a list has arrived.
		mProducts = new Vector<Product>();
		mCompany = new Company();
		mFacebookText = new FacebookText();
		mProductImage = null;
		mStoreImage = null;
		mIsProductImage = false;
		mFacebookShare = false;
		this.mFirstLoad = true;
		this.mCount = 0;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Defaults to an empty string when no key is stored. It is passed to every NetCom call
		// made here.
		mAuthKey = prefs.getString("AuthKey", "");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ScrollView sView = (ScrollView)inflater.inflate(R.layout.product_detail_fragment, container, false);
		
		// Get argument values
		Bundle bundle = this.getArguments();
		// Without arguments the code is 0 and onResume sends no request.
		this.mProductsFrom = (bundle != null && bundle.containsKey("ProductsFrom")) ? bundle.getInt("ProductsFrom") : 0;
		// 0 = nothing is loaded from WS
		// 1 = load latest products from WS and use all products
		// 2 = load my list products from WS and use all products
		// 3 = load popular products from WS and use all products
		// 4 = load filtered products from WS and use all products
		this.mProductTypeIds = (bundle != null && bundle.containsKey("ProductTypeIds")) ? bundle.getString("ProductTypeIds") : "";
		// These filter strings, default empty, are sent only by the getProducts request for code
		// 4.
		this.mCompanyIds = (bundle != null && bundle.containsKey("CompanyIds")) ? bundle.getString("CompanyIds") : "";
		this.mTimePeriodId = (bundle != null && bundle.containsKey("TimePeriodId")) ? bundle.getString("TimePeriodId") : "";
		
		this.mProductImageView = (ImageView)sView.findViewById(R.id.product_image);
		this.mArrowPrev = (ImageView)sView.findViewById(R.id.arrow_prev);
		this.mArrowNext = (ImageView)sView.findViewById(R.id.arrow_next);
		this.mArrowPrevImage = (ImageView)sView.findViewById(R.id.arrow_prev_image);
		this.mArrowNextImage = (ImageView)sView.findViewById(R.id.arrow_next_image);
		mStoreImageView = (ImageView)sView.findViewById(R.id.store_image);
		mPriceTxtView = (TextView)sView.findViewById(R.id.price_txtview);
		mBuyOnlineBtn = (ImageButton)sView.findViewById(R.id.buy_online_btn);
		mAddToMyListBtn = (ImageButton)sView.findViewById(R.id.add_to_my_list_btn);
		mShareBtn = (ImageButton)sView.findViewById(R.id.share_btn);
		mFindClosestStoreBtn = (ImageButton)sView.findViewById(R.id.find_closest_store_btn);
		mLikesTxtView = (TextView)sView.findViewById(R.id.likes_txtview);
		mTempMeterImageView = (ImageView)sView.findViewById(R.id.tempmeter_small);
		mHeartImageView = (ImageView)sView.findViewById(R.id.gray_heart);
		
		mArrowPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousProduct();
			}
		});
		
		mArrowNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextProduct();
			}
		});
		
		mBuyOnlineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytic label is the company name and product name joined by a comma, taken
				// from mCompany and the product at mIndex.
				Utility.sendAnalyticEvent(getActivity(), getString(R.string.productpage_gai_category), getString(R.string.productpage_gai_action_buy_online_btn), mCompany.mCompanyName + ", " + mProducts.elementAt(mIndex).mName, 0);
				// Opens the product's buy URL with ACTION_VIEW, so any app that handles the link
				// can show it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mProducts.elementAt(mIndex).mBuyUrl));
				startActivity(browserIntent);
			}
		});
		
		mAddToMyListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This loading dialog is hidden in response(), on ADD_TO_MY_LIST success or on any
				// failure.
				Utility.showLoadingDialog(mContext);
				NetCom netCom = new NetCom(getActivity(), ProductDetailFragment.this);
				netCom.addToMyList(mAuthKey, Utility.getLanguageForWS(mContext), mProducts.elementAt(mIndex).mId);
			}
		});
		
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The order of these labels fixes the indices 0, 1 and 2 that the item handler
				// tests below.
				final String[] items = {
											Utility.getString("share_via_facebook", mContext),
											Utility.getString("share_via_twitter", mContext),
											Utility.getString("share_via_email", mContext)
											};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(Utility.getString("share_product", mContext));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if (item == 0) {
				    		// Sharing to Facebook first fetches the post text. The
				    		// GET_FACEBOOK_TEXT response stores it and calls publishToFeed.
				    		Utility.showLoadingDialog(mContext);
				    		NetCom netCom = new NetCom(getActivity(), ProductDetailFragment.this);
							netCom.getFacebookText(mAuthKey, Utility.getLanguage(mContext));
				        }
				    	else if (item == 1) {
				    		
				    		// Builds a Twitter web intent URL holding the shared text and the
				    		// product's buy link, then opens it with ACTION_VIEW.
				    		String tweetUrl = "https://twitter.com/intent/tweet?text=" + getString(R.string.twitter_text) + "&url=" + mProducts.elementAt(mIndex).mBuyUrl;
				    		Utility.sendAnalyticEvent(getActivity(), getString(R.string.productpage_gai_category), getString(R.string.productpage_gai_action_shared_via_twitter), mCompany.mCompanyName + ", " + mProducts.elementAt(mIndex).mName, 0);
				    		
				    		Uri uri = Uri.parse(tweetUrl); 
				    		startActivity(new Intent(Intent.ACTION_VIEW, uri));
				        }
				    	else if (item == 2) {
				    		// Email sharing is left to the host activity, given the product id.
				    		mCallback.goToEmailShare(mProducts.elementAt(mIndex).mId);
				    	}
				    }
				});
				
				
				AlertDialog shareDialog = builder.create();
				shareDialog.show();
				
			}
		});
		
		mFindClosestStoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Utility.sendAnalyticEvent(getActivity(), getString(R.string.productpage_gai_category), getString(R.string.productpage_gai_action_closest_store_btn), mCompany.mCompanyName + ", " + mProducts.elementAt(mIndex).mName, 0);
				// The host activity opens the map for the product's company id.
				mCallback.goToMapFragment(mProducts.elementAt(mIndex).mCompanyId);
				
			}
		});
		
		mTempMeterImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host activity opens the popularity page for the product id.
				mCallback.goToHowHotFragment(mProducts.elementAt(mIndex).mId);
			}
		});
		
		// Reads raw touch events on the image instead of using a GestureDetector. It tells swipes
		// from taps by horizontal travel alone, measured between DOWN and UP.
		mProductImageView.setOnTouchListener(new View.OnTouchListener() {
	        // Raw x of the last DOWN, kept across calls of this one listener.
	        float xDown = 0;

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {

	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                xDown = event.getRawX();
	            }
	            if (event.getAction() == MotionEvent.ACTION_MOVE) {

	            }
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	            	
	            	// Positive when the finger moved left. Down at 400 and up at 200 gives 200,
	            	// which is over 150, so the next product shows. Up at 600 gives -200, so the
	            	// previous one shows. Up at 390 gives 10, a tap that opens full screen. Up at
	            	// 370 gives 30, and nothing happens.
	            	float distance = xDown - event.getRawX();
	                if (Math.abs(xDown - event.getRawX()) > SWIPE_MAX_OFF_PATH) {
	                	if (xDown - event.getRawX() > 0) {
	                        nextProduct();
	                    } else if (xDown - event.getRawX() < 0) {
	                        previousProduct();
	                    }
	                } else {
	                	// A tap opens the images in full screen
	                	if (distance > -15 && distance < 15) {
	                		
	                		mImageAddresses = new String[mProducts.size()];
	                		for (int i = 0; i < mProducts.size(); i++) {
	                			mImageAddresses[i] = mProducts.elementAt(i).mImageLargeURL;
	                		}
	                		
	                		// On return, onResume restores the position from the FromFullScreen
	                		// and FullScreenIndex preferences.
	                		Intent intent = new Intent(mContext, FullScreenActivity.class);
	                		intent.putExtra("Index", mIndex);
	                		intent.putExtra("ImageAddresses", mImageAddresses);
	                		startActivity(intent);
	                		
	                	}
	                }

	            }
	            // Returning true consumes every touch on the image, so DOWN is always seen and
	            // xDown stays current.
	            return true;
	        }
		});
		
		// Relies on mCallback, which onAttach sets before onCreateView runs.
		updateLanguage();
		
		return sView;
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time, with a message
			// naming the activity.
			mCallback = (ProductDetailsListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ProductListener");
		}
	}
	
	private void nextProduct() {
		
		this.mFirstLoad = false;
		// Moves forward only when a later product exists. Take size 3: index 1 becomes 2 and the
		// product loads, then 2 equals size - 1, so the next arrow hides.
		if (mIndex < this.mProducts.size() - 1) {
			this.mArrowPrevImage.setVisibility(View.VISIBLE);
			this.mIndex = this.mIndex + 1;
			updateProduct(this.mIndex);
		}
		
		if (this.mIndex == this.mProducts.size() - 1) {
			this.mArrowNextImage.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void previousProduct() {
		
		this.mFirstLoad = false;
		// Mirror of nextProduct: moves back only above 0, and hides the previous arrow once index
		// 0 is reached.
		if (mIndex > 0) {
			this.mArrowNextImage.setVisibility(View.VISIBLE);
			this.mIndex = this.mIndex - 1;
			updateProduct(this.mIndex);
		}
		
		if (this.mIndex == 0) {
			this.mArrowPrevImage.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Reset so that the first company response after this reload sends the product-click
		// analytic event again.
		this.mFirstLoad = true;
		
		updateLanguage();
		
		// Clears any loading dialog left over from before the pause, ahead of the new requests
		// below.
		Utility.hideLoadingDialog();
		
		if (isVisible()) {
			updateFragment();
		}
		
		// Finishes a Facebook share that needed a new login session, once the login screen returns
		// here.
		if (mFacebookShare) {
			publishToFeed();
			mFacebookShare = false;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		Boolean changedMarket = prefs.getBoolean("ChangedMarket", false);
		Boolean fromFullScreen = prefs.getBoolean("FromFullScreen", false);
		
		// Returning from full screen restores the image index shown there. The flags are then
		// reset so the next resume falls back to the arguments.
		if (fromFullScreen) {
			this.mIndex = prefs.getInt("FullScreenIndex", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("FullScreenIndex", 0);
			editor.putBoolean("FromFullScreen", false);
        	editor.commit();
		}
		
        else {
        	Bundle bundle = this.getArguments();
        	// After a market change the list starts at 0 rather than at the Index argument. The
        	// ChangedMarket flag is only read here.
        	if (!changedMarket) {
        		this.mIndex = (bundle != null && bundle.containsKey("Index")) ? bundle.getInt("Index") : 0;
        	}
	        else {
	        	this.mIndex = 0;
	        }
        }
		
		// Each resume reloads the whole list for the chosen source. The index chosen above picks
		// which product response() shows from it.
		if (mProductsFrom == 1) {
			Utility.showLoadingDialog(mContext);
			NetCom netCom = new NetCom(getActivity(), ProductDetailFragment.this);
    		netCom.getLatestProducts(mAuthKey, Utility.getLanguageForWS(mContext), 0, 999);
		}
		else if (mProductsFrom == 2) {
			Utility.showLoadingDialog(mContext);
			NetCom netCom = new NetCom(getActivity(), ProductDetailFragment.this);
    		netCom.getMyList(mAuthKey, Utility.getLanguageForWS(mContext), 0, 999);
		}
		else if (mProductsFrom == 3) {
			Utility.showLoadingDialog(mContext);
			NetCom netCom = new NetCom(getActivity(), ProductDetailFragment.this);
    		netCom.getPopularProducts(mAuthKey, Utility.getLanguageForWS(mContext));
		}
		else if (mProductsFrom == 4) {
			Utility.showLoadingDialog(mContext);
			NetCom netCom = new NetCom(getActivity(), ProductDetailFragment.this);
    		netCom.getProducts(mAuthKey, Utility.getLanguageForWS(mContext), 0, 999, this.mCompanyIds, this.mProductTypeIds, this.mTimePeriodId);
		}
		
	}

	@Override
	public void updateFragment() {
		// Reports the screen under the name Product_Page.
		Utility.sendTrackActivity(getActivity(), "Product_Page");
	}

	@Override
	public void response(NetComResponse response) {
		
		// SUCCESS is handled per request type. FAILURE and any other result both hide the dialog
		// and show the same toast.
		if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
			
			if (response.mRequestType == NetCom.RequestType.GET_LATEST_PRODUCTS) {
				Utility.hideLoadingDialog();
				// The new list replaces the old one, and the price is taken from the index that
				// onResume set.
				this.mProducts = (Vector<Product>)response.mResponseObject;
				this.mPriceTxtView.setText(Utility.getString("approximate_price", mContext) + " " + mProducts.elementAt(mIndex).mPrice + " " + Utility.getString("generic_afterprice", mContext));
				// The flag must be true before the task is made, because the task captures it
				// then.
				this.mIsProductImage = true;
				new downloadImage().execute();
			}
			else if (response.mRequestType == NetCom.RequestType.GET_MY_LIST) {
				Utility.hideLoadingDialog();
				this.mProducts = (Vector<Product>)response.mResponseObject;
				this.mPriceTxtView.setText(Utility.getString("approximate_price", mContext) + " " + mProducts.elementAt(mIndex).mPrice + " " + Utility.getString("generic_afterprice", mContext));
				this.mIsProductImage = true;
				new downloadImage().execute();
			}
			else if (response.mRequestType == NetCom.RequestType.GET_POPULAR_PRODUCTS) {
				Utility.hideLoadingDialog();
				this.mProducts = (Vector<Product>)response.mResponseObject;
				this.mPriceTxtView.setText(Utility.getString("approximate_price", mContext) + " " + mProducts.elementAt(mIndex).mPrice + " " + Utility.getString("generic_afterprice", mContext));
				this.mIsProductImage = true;
				new downloadImage().execute();
			}
			else if (response.mRequestType == NetCom.RequestType.GET_PRODUCTS) {
				Utility.hideLoadingDialog();
				this.mProducts = (Vector<Product>)response.mResponseObject;
				this.mPriceTxtView.setText(Utility.getString("approximate_price", mContext) + " " + mProducts.elementAt(mIndex).mPrice + " " + Utility.getString("generic_afterprice", mContext));
				this.mIsProductImage = true;
				new downloadImage().execute();
			}
			else if (response.mRequestType == NetCom.RequestType.GET_COMPANY) {
				// This reply follows each product image load, because onPostExecute requests the
				// company.
				this.mCompany = (Company)response.mResponseObject;
				
				if (this.mFirstLoad) {
					this.mFirstLoad = false;
					Utility.sendAnalyticEvent(getActivity(), getString(R.string.productpage_gai_category), getString(R.string.productpage_gai_action_specific_product_click), mCompany.mCompanyName + ", " + mProducts.elementAt(mIndex).mName, 0);
				}
				
				Utility.hideLoadingDialog();
				// The find-store button shows only when the company reports stores.
				if (this.mCompany.mGotCompanyStores) {
					mFindClosestStoreBtn.setVisibility(View.VISIBLE);
				}
				else {
					mFindClosestStoreBtn.setVisibility(View.GONE);
				}
				// Arrows are refreshed now that both the list and the index are known, then the
				// company logo download starts.
				this.mIsProductImage = false;
				updateArrows();
				new downloadImage().execute();
			}
			else if (response.mRequestType == NetCom.RequestType.GET_FACEBOOK_TEXT) {
				Utility.hideLoadingDialog();
				// publishToFeed and publish read the header and commercial text from this object.
				this.mFacebookText = (FacebookText)response.mResponseObject;
				publishToFeed();
			}
			else if (response.mRequestType == NetCom.RequestType.ADD_TO_MY_LIST) {
				Utility.hideLoadingDialog();
				
				Utility.sendAnalyticEvent(getActivity(), getString(R.string.productpage_gai_category), getString(R.string.productpage_gai_action_add_to_my_list), mCompany.mCompanyName + ", " + mProducts.elementAt(mIndex).mName, 0);
				
				// Confirms the addition. The OK button only closes the dialog.
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		
				alert.setTitle(Utility.getString("alert_added_to_list_title", mContext));
				alert.setMessage(Utility.getString("alert_added_to_list_message", mContext));
				
				alert.setPositiveButton(Utility.getString("generic_ok", mContext), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					
					}
				});
				
				alert.show();
		
			}
			
		}
		else if (response.mResponse == NetComResponse.NetComEnum.FAILURE) {
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
		}
		else {
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void updateArrows() {
		// Shows each arrow only when there is a product in its direction. Size 1 at index 0 hides
		// both, and size 3 at index 1 shows both.
		if (mProducts.size() > 0) {
			if (mIndex < this.mProducts.size() - 1) {
				this.mArrowNextImage.setVisibility(View.VISIBLE);
			}
			if (this.mIndex == this.mProducts.size() - 1) {
				this.mArrowNextImage.setVisibility(View.INVISIBLE);
			}
			if (mIndex > 0) {
				this.mArrowPrevImage.setVisibility(View.VISIBLE);
			}
			if (mIndex == 0) {
				this.mArrowPrevImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateProduct(int index) {
		
		// Both images are cleared so the last product's pictures do not stay visible. The logo
		// returns only after getCompany answers for the new product.
		this.mProductImageView.setImageDrawable(null);
		this.mStoreImageView.setImageDrawable(null);
		this.mPriceTxtView.setText(Utility.getString("approximate_price", mContext) + " " + mProducts.elementAt(index).mPrice + " " + Utility.getString("generic_afterprice", mContext));
		this.mIsProductImage = true;
		new downloadImage().execute();
		
	}
	
	private void updateCounter() {
		// TimerTask runs on the timer's own thread, so the text change is posted to the UI thread.
		this.getActivity().runOnUiThread(Timer_Tick);
	}
	
	private Runnable Timer_Tick = new Runnable() {
		
		@Override
		public void run() {
			// Take popularity 3: ticks show 1, 2 and 3, then the next tick shows 3 again and
			// cancels the timer.
			if (mCount < mProducts.elementAt(mIndex).mPopularity) {
				mCount = mCount + 1;
				mLikesTxtView.setText(String.valueOf(mCount));
			}
			else {
				mLikesTxtView.setText(String.valueOf(mCount));
				mTimer.cancel();
			}
		}
		
	};
	
	/**
	 * Downloads one image per run. mIsProductImage and mIndex, read when the task is made, pick
	 * the image: true fetches that product's large image, false fetches the company logo. A task
	 * whose product is no longer shown when it ends leaves the page alone. A loaded product
	 * image leads to getCompany, and that response starts a second run for the store image, so the
	 * two images always load in that order.
	 */
	private class downloadImage extends AsyncTask<String, Void, Boolean> {

		private final boolean mForProductImage = mIsProductImage;
		private final int mForIndex = mIndex;

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// Stays false unless the chosen image was downloaded without an exception.
			Boolean b = false;
			
			try {
				
				if (mForProductImage) {
					String url = mProducts.elementAt(mForIndex).mImageLargeURL;
					InputStream is = (InputStream)new URL(url).getContent();
					// Written on the background thread and read by onPostExecute on the UI thread.
					mProductImage = Drawable.createFromStream(is, "");
					is.close();
				}
				else {
					String url = mCompany.mCompanyImageLargeURL;
					InputStream is = (InputStream)new URL(url).getContent();
					mStoreImage = Drawable.createFromStream(is, "");
					is.close();
				}
				b = true;
			}
			catch (OutOfMemoryError e) {
				// One more try, and only when dropping the held images frees memory.
				boolean freed = mProductImage != null || mStoreImage != null;
				mProductImage = null;
				mStoreImage = null;
				if (freed)
					new downloadImage().execute();
			}
			catch (Exception e) {
				b = false;
			}
			
			return b;
			
		}
		
		@Override
		protected void onPostExecute(Boolean response) {
			boolean res = response;
			try {
				// Nothing changes on the page when the download failed or the user has moved to
				// another product.
				if (res && mForIndex == mIndex) {
					if (mForProductImage) {
						mProductImageView.setImageDrawable(mProductImage);
						
						// Timer period in milliseconds per count step. Popularity 1 to 50 uses 30
						// ms, so 40 likes take about 1.2 s. Popularity above 50 uses 1 ms. Each
						// range also picks its own heart animation.
						long period = 0;

						if (mProducts.elementAt(mIndex).mPopularity <= 50 && mProducts.elementAt(mIndex).mPopularity > 0) {
							period = 30;
							Animation myFadeInAnimation= AnimationUtils.loadAnimation(mContext, R.anim.heart_animation1);
							mHeartImageView.setAnimation(myFadeInAnimation);
							mLikesTxtView.setAnimation(myFadeInAnimation);
							
						}
						else if (mProducts.elementAt(mIndex).mPopularity < 500 && mProducts.elementAt(mIndex).mPopularity > 50) {
							period = 1;
							Animation myFadeInAnimation= AnimationUtils.loadAnimation(mContext, R.anim.heart_animation2);
							mHeartImageView.setAnimation(myFadeInAnimation);
							mLikesTxtView.setAnimation(myFadeInAnimation);

						}
						else if (mProducts.elementAt(mIndex).mPopularity >= 500) {
							period = 1;
							Animation myFadeInAnimation= AnimationUtils.loadAnimation(mContext, R.anim.heart_animation3);
							mHeartImageView.setAnimation(myFadeInAnimation);
							mLikesTxtView.setAnimation(myFadeInAnimation);
						}
						else {
							// Popularity 0 shows 0 at once and drops any animation left from the
							// last product.
							mLikesTxtView.setText("0");
							mHeartImageView.setAnimation(null);
							mLikesTxtView.setAnimation(null);
						}
						
						// The previous product's count stops here. Popularity 0 gets no timer,
						// because its text was set directly above. mCount restarts at 0 for every
						// new product.
						if (mTimer != null)
							mTimer.cancel();
						if (mProducts.elementAt(mIndex).mPopularity != 0) {
							mCount = 0;
							mTimer = new Timer();
							mTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									updateCounter();
								}
							}, 0, period);
						}
						
						// Requests the company for the product now on screen. Its response loads
						// the logo and sets the store button.
						NetCom netCom = new NetCom(getActivity(), ProductDetailFragment.this);
						netCom.getCompany(mAuthKey, mProducts.elementAt(mIndex).mCompanyId);
						
					}
					else {
						mStoreImageView.setImageDrawable(mStoreImage);
					}
				}
			}
			catch (Exception e) {
				
			}
		}
	}
	
	// Sharing with Facebook
	
	public void publishToFeed() {
		// Each share attempt makes a new session and sets it as the active one.
		Session session = new Session(mContext);
		Session.setActiveSession(session);
		
		// Once the session is open, the callback asks for publish_actions if missing. The library
		// calls it again after the grant, and then it publishes.
		Session.StatusCallback statusCallback = new Session.StatusCallback() {
			@Override
            public void call(Session session, SessionState state, Exception exception) {
	        	if (exception == null) {
	        		if (session.isOpened()) {
	        			if (!session.getPermissions().contains("publish_actions")) {
	        				if (session.isOpened()) {
        					List<String> permission = new ArrayList<String>();
        					permission.add("publish_actions");
        					Session.OpenRequest open = new Session.OpenRequest((Activity) mContext).setCallback(this);
        					open.setPermissions(permission);
            				Session.NewPermissionsRequest request = new Session.NewPermissionsRequest((Activity) mContext, permission);
            				session.requestNewPublishPermissions(request);
            				}
	        			}
	        			else {
	            			publish();
	        			}
	            	}
	            }
			}
		};
		
		// A new session that is neither open, closed nor opening is opened for reading first.
		// mFacebookShare makes onResume retry the share when the login screen returns.
		if (!session.isOpened() && !session.isClosed() && session.getState() != SessionState.OPENING)
		{
			mFacebookShare = true;
			session.openForRead(new Session.OpenRequest((Activity) mContext).setCallback(statusCallback));
		}
		else
		{
			// Otherwise the active session is opened, with the login UI allowed.
			Session.openActiveSession((Activity) mContext, true, statusCallback);
		}
	}
	
	private void publish() {
		String link = mProducts.elementAt(mIndex).mBuyUrl;
		// The caption joins the company name, the approximate price text and the price, ending
		// with ":-".
		String caption = mCompany.mCompanyName + " " + Utility.getString("approximate_price", mContext) + " " + String.valueOf(mProducts.elementAt(mIndex).mPrice) + ":-";
		String description = mFacebookText.mCommercial;
		String name = mFacebookText.mHeader;
		
		Bundle postParams = new Bundle();
		postParams.putString("name", name);
        postParams.putString("caption", caption);
        postParams.putString("link", link);
        postParams.putString("description", description);
        
        WebDialog feedDialog = (
        		new WebDialog.FeedDialogBuilder(getActivity(), Session.getActiveSession(), postParams))
        		.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				// Success counts only when a post id comes back. A cancelled dialog stays silent,
				// while other errors show a failure toast.
				if (error == null)
                {
					// When the story is posted, show a success message.
					final String postId = values.getString("post_id");
					if (postId != null) {
						Utility.sendAnalyticEvent(getActivity(), getString(R.string.productpage_gai_category), getString(R.string.productpage_gai_action_shared_via_facebook), mCompany.mCompanyName + ", " + mProducts.elementAt(mIndex).mName, 0);
						Toast.makeText(mContext, Utility.getString("publish_success", mContext), Toast.LENGTH_LONG).show();
                    }
				}
				else if (!(error instanceof FacebookOperationCanceledException))
				{
					Toast.makeText(mContext, Utility.getString("generic_failed", mContext), Toast.LENGTH_LONG).show();
				}
				
			}
        })
        .build();
        
		feedDialog.show();
		
	}
	
	@Override
	public void onPause() {
		
		// Drops both drawables and clears the views when paused. onResume downloads them again
		// when it reloads.
		mProductImage = null;
		mProductImageView.setImageDrawable(null);
		mStoreImage = null;
		mStoreImageView.setImageDrawable(null);
		// The count stops too; the reload in onResume starts it again.
		if (mTimer != null)
			mTimer.cancel();
		
		super.onPause();
	}
	
	// Callback interface for the host activity
	public interface ProductDetailsListener {
		public void goToEmailShare(int productId);
		public void goToHowHotFragment(int productId);
		public void goToMapFragment(int companyId);
		/**
		 * Called from updateLanguage so the host can relabel its tabs in the current language.
		 */
		public void updateTabText();
	}
	
	private void updateLanguage() {
		
		// Utility.setImageName picks each button's background resource from the current language.
		mBuyOnlineBtn.setBackgroundResource(Utility.setImageName(mContext, "button_buy_online_active"));
		mAddToMyListBtn.setBackgroundResource(Utility.setImageName(mContext, "button_add_to_my_list"));
		mShareBtn.setBackgroundResource(Utility.setImageName(mContext, "button_share"));
		mFindClosestStoreBtn.setBackgroundResource(Utility.setImageName(mContext, "button_find_closest_store"));
		
		// The price line is refreshed only once a list has loaded, since mIndex indexes into it.
		if (mProducts.size() > 0) {
			mPriceTxtView.setText(Utility.getString("approximate_price", mContext) + " " + mProducts.elementAt(mIndex).mPrice + " " + Utility.getString("generic_afterprice", mContext));
		}
		
		mCallback.updateTabText();
		
		
	}
	
	enum Direction {
		LEFT,
		RIGHT
	}
	
}
