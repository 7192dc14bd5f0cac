/*
 * Shows one product's popularity as a heart animation and a like counter that counts up from zero,
 * and lets the user add the product to a list or share it. Each resume asks NetCom for the
 * product. The GET_PRODUCT reply in response() picks the animation and starts the image download.
 * A successful download starts the counter Timer and requests the company, which arrives later in
 * response(). Facebook sharing runs in steps: fetch the share text, then publishToFeed() opens a
 * session and gets publish permission, then publish() shows the feed dialog. The fields hold the
 * shared state between these callbacks.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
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
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.internal.SessionTracker;
import com.facebook.widget.WebDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import se.ralrevo.delivered.objects.Company;
import se.ralrevo.delivered.objects.FacebookText;
import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Product;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

public class HowHotFragment extends TXLFragment implements NetCom.NetComListener {
	
	// Objects
	private Product mProduct;
	/**
	 * Replaced only when the GET_COMPANY reply arrives, which is requested after the image loads;
	 * until then analytics labels and the Facebook caption read the empty Company made in
	 * onCreate.
	 */
	private Company mCompany;	
	private FacebookText mFacebookText;
	/**
	 * Written on the AsyncTask background thread in doInBackground and read on the UI thread in
	 * onPostExecute; onPause clears it.
	 */
	private Drawable mProductImage;
	/**
	 * A new Timer is made for each successful image load; Timer_Tick cancels it once the count
	 * reaches the popularity, and onPause cancels it too.
	 */
	private Timer mTimer;
	private String mAuthKey;
	/**
	 * Every Facebook session status callback sets this to true; onResume clears it and calls
	 * publishToFeed again when the fragment is visible, so sharing resumes after returning from a
	 * Facebook screen.
	 */
	private boolean mFacebookShare;

	private SessionTracker mSessionTracker;
	private Session mCurrentSession;

	// UI variables
	private ImageButton mAddToMyListBtn;
	private ImageButton mShareBtn;
	private ImageView mTempMeterImageView;
	private ImageView mHeartImageView;
	private TextView mLikesTxtView;
	
	// Progress Dialog
	private ProgressDialog mFacebookProgress;
		
	private ImageView mProductImageView;
	
	// interfaces
	private HowHotListener mCallback;
	
	// var
	private int mCount;
	/**
	 * Read from the fragment arguments, 0 when absent; used for the product fetch and the e-mail
	 * share.
	 */
	private int mProductId;

	private Context mContext;
	
	
	/**
	 * Posted to the UI thread by updateCounter on each timer tick; it raises the shown count by
	 * one until it equals the popularity, then stops the timer. With popularity 3 the text goes 1,
	 * 2, 3, and the fourth tick cancels.
	 */
	private Runnable Timer_Tick = new Runnable() {
	    public void run() {
	    	//This method runs in the same thread as the UI.    	       
	    	if(mCount < mProduct.mPopularity){
	    		mCount++;
	    		mLikesTxtView.setText(String.valueOf(mCount));	
	    	}
	    	else{	    
	    		mTimer.cancel();
	    	}
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The hosting activity; publishToFeed later casts it to Activity for Facebook session
		// requests.
		mContext = getActivity();
		mProduct = new Product();
        mFacebookText = new FacebookText();
        mCompany = new Company();
        mProductImage = null;
        mFacebookShare = false;
		mFacebookProgress = new ProgressDialog(getActivity());
		mFacebookProgress.setMessage(Utility.getString("loading", mContext));
		mFacebookProgress.setCanceledOnTouchOutside(false);
        mCount = 0;       
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(mContext);
		// Empty string when no key is stored; passed as is to every NetCom request.
		mAuthKey = prefs.getString("AuthKey", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView sView = (ScrollView) inflater.inflate(R.layout.howhot_fragment, container, false);		
		Bundle bundle = getArguments();
		mProductId = (bundle != null && bundle.containsKey("ProductId")) ? bundle.getInt("ProductId") : 0;
		mProductImageView = (ImageView) sView.findViewById(R.id.product_image);
		mAddToMyListBtn = (ImageButton) sView.findViewById(R.id.add_to_my_list_btn);
		mShareBtn = (ImageButton) sView.findViewById(R.id.share_btn);
		mLikesTxtView = (TextView) sView.findViewById(R.id.likes_txtview);
		mTempMeterImageView = (ImageView) sView.findViewById(R.id.tempmeter_small);
		mHeartImageView = (ImageView) sView.findViewById(R.id.gray_heart);
		
		// The result comes back in response() as ADD_TO_MY_LIST, which logs analytics and shows
		// the confirmation alert.
		mAddToMyListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.showLoadingDialog(mContext);
				NetCom netCom = new NetCom(getActivity(), HowHotFragment.this);
				netCom.addToMyList(mAuthKey, Utility.getLanguage(mContext), mProduct.mId);					
			}										
		});
		
		mShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order of the array fixes the item indexes tested below: 0 Facebook, 1
				// Twitter, 2 e-mail.
				final String[] items = {Utility.getString("share_via_facebook", mContext), Utility.getString("share_via_twitter", mContext), Utility.getString("share_via_email", mContext)};
				        
				// Creating and Building the Dialog 
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(Utility.getString("share_product", mContext));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int item) {
				    	if(item == 0) {
							Utility.showLoadingDialog(mContext);
							NetCom netCom = new NetCom(getActivity(), HowHotFragment.this);
							// No dialog opens here; the share text comes back in response() as
							// GET_FACEBOOK_TEXT, which then calls publishToFeed.
							netCom.getFacebookText(mAuthKey, Utility.getLanguage(mContext));											
				    	}
				    	else if(item == 1) {
				    		// Uses the buy URL of the latest fetched product, so before the first
				    		// GET_PRODUCT reply it is the value of a fresh Product.
				    		String tweetUrl = "https://twitter.com/intent/tweet?text=" + getString(R.string.twitter_text) + "&url=" + mProduct.mBuyUrl;
				    		Uri uri = Uri.parse(tweetUrl);
				    		Utility.sendAnalyticEvent(getActivity(), getString(R.string.productpage_gai_category), getString(R.string.productpage_gai_action_shared_via_twitter),
				    				mCompany.mCompanyName + ", " + mProduct.mName, 0);
				    		startActivity(new Intent(Intent.ACTION_VIEW, uri));
				    	}
				    	else if(item == 2){
				    		// mCallback is the host activity, set in onAttach, which performs the
				    		// navigation.
				    		mCallback.goToEmailShare(mProductId);
				    	}
				    }
				}); 
				                   
				AlertDialog shareDialog = builder.create();
				shareDialog.show();
			}										
		});
				
		updateLanguage();
		
		return sView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	// The cast fails unless the host implements HowHotListener; the exception is rethrown
        	// with a message naming the activity.
        	mCallback = (HowHotListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		if(this.isVisible()) {

			updateFragment();	
			
			if(mFacebookShare) {
				mFacebookShare = false;
				publishToFeed();
			}
		}
		
		// Runs on every resume whether or not the fragment is visible, so the animation, image
		// download and counter restart each time through response().
		Utility.showLoadingDialog(mContext);
		NetCom netCom = new NetCom(getActivity(), this);
		netCom.getProduct(mAuthKey, Utility.getLanguage(mContext), mProductId);				
	}
	
	public interface HowHotListener {
		public void goToEmailShare(int productId);
	}
	
	@Override
	public void updateFragment() {
		Utility.sendTrackActivity(getActivity(), "HowHot_Page");						
	}

	@Override
	public void response(NetComResponse response) {
		if(response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
			Utility.hideLoadingDialog();
			
			if(response.mRequestType == NetCom.RequestType.GET_PRODUCT) {
				mProduct = (Product) response.mResponseObject;
			
				// Restart from zero on each fetch; onPause has already cancelled any earlier
				// timer, so only the new one will count.
				mCount = 0;
				mLikesTxtView.setText("0");
				
				// Animate the heart according to the popularity
				if(mProduct.mPopularity < 50) {
		            Animation animate = AnimationUtils.loadAnimation(mContext, R.anim.heart_animation1);
		            mHeartImageView.setAnimation(animate); 
				}
				else if(mProduct.mPopularity < 500 && mProduct.mPopularity >= 50) {
		            Animation animate = AnimationUtils.loadAnimation(mContext, R.anim.heart_animation2);
		            mHeartImageView.setAnimation(animate); 
				}
				else if(mProduct.mPopularity >= 500) {
		            Animation animate = AnimationUtils.loadAnimation(mContext, R.anim.heart_animation3);
		            mHeartImageView.setAnimation(animate); 
				}

				
				// The counter and the company request only start after this download succeeds.
				new downloadImage().execute();					
			}
			else if(response.mRequestType == NetCom.RequestType.EMAIL_PRODUCT) {
				// Nothing to do for e-mail requests
			}
			else if(response.mRequestType == NetCom.RequestType.GET_COMPANY) {
				mCompany = (Company) response.mResponseObject;			
			}
			else if(response.mRequestType == NetCom.RequestType.GET_FACEBOOK_TEXT) {
				mFacebookText = (FacebookText) response.mResponseObject;
				// The share text must be stored before publishToFeed, because publish() reads its
				// header and commercial text.
				publishToFeed();
			}
			else if(response.mRequestType == NetCom.RequestType.ADD_TO_MY_LIST) {
				Utility.sendAnalyticEvent(getActivity(), Utility.getString("productpage_gai_category", mContext),
						getString(R.string.productpage_gai_action_add_to_my_list),
						mCompany.mCompanyName + ", " + mProduct.mName, 0);
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				 
				alert.setTitle(Utility.getString("alert_added_to_list_title", mContext));
				alert.setMessage(Utility.getString("alert_added_to_list_message", mContext));
		        
				alert.setPositiveButton(Utility.getString("generic_ok", mContext), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// Do nothing
				    }
				});
	 
				alert.show();
			}
		}					
		else if(response.mResponse == NetComResponse.NetComEnum.FAILURE) {
			// FAILURE and any other response state are handled the same way: hide the loader and
			// show a short toast.
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
		}
		else {
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateCounter() {
		// Timer tasks run on the Timer's own thread, so the view update is posted to the UI
		// thread.
		getActivity().runOnUiThread(Timer_Tick);
	}

	/**
	 * Ignores its parameters and reads the URL from mProduct; the result reports whether
	 * mProductImage holds a drawable.
	 */
	private class downloadImage extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {
		
		}
		
		@Override
		protected Boolean doInBackground(String... params) {	
			try {		    	            
				String url = mProduct.mImageLargeURL;
				// URL.getContent returns the response body as an InputStream for image content,
				// hence the cast.
				InputStream is = (InputStream) new URL(url).getContent();
				mProductImage = Drawable.createFromStream(is, "");
				is.close();
				
				return true;
			} 
			catch(OutOfMemoryError e) {
				mProductImage = null;
			}
			catch(Exception e) {
				return false;
			}
			
			return false;
		}
		
		protected void onPostExecute(Boolean response) {
			// On false nothing else happens: no image, the count stays at 0, and the company is
			// never requested.
			if(response) {
				mProductImageView.setImageDrawable(mProductImage);
				
				long period;
				
				// Faster ticks for more popular products: popularity 30 ticks every 50 ms (about
				// 1.5 s to finish), 120 every 10 ms (about 1.2 s), 800 every 1 ms.
				if(mProduct.mPopularity < 50)
					period = 50;
				else if(mProduct.mPopularity < 500 && mProduct.mPopularity >= 50)
					period = 10;
				else if(mProduct.mPopularity >= 500)
					period = 1;
				else
					period = 0;
				
				// Zero initial delay, so the first increment is posted at once.
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {				
						updateCounter();						
					}
					
				}, 0, period);
				
				NetCom netCom = new NetCom(getActivity(), HowHotFragment.this);
				// The company request carries no language, unlike the other requests.
				netCom.getCompany(mAuthKey, mProduct.mCompanyId);												
			}
		}		
	}
	
	/**
	 * Makes a new Session and sets it active on every call, then asks it to open, passing the same
	 * status callback that later calls publish().
	 */
	public void publishToFeed() {
		// open session
		Session currentSession = new Session(mContext);
		Session.setActiveSession(currentSession);
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		
		Session.StatusCallback statusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) { 
				// Set on every callback call, including failures, so the next visible onResume
				// calls publishToFeed again.
				mFacebookShare = true;
				
				if(exception == null) {	

					// With publish permission the post is made at once; an open session without it
					// asks for the permission, and the grant triggers another status callback.
					if (session.isOpened() && session.getPermissions().contains("publish_actions")) {
				        //Permission is granted
				    	publish();
				    } else if (session.isOpened()) {				       
						//Make a list of write permissions to be requested for publishing
						Session.OpenRequest open = new Session.OpenRequest((Activity) mContext).setCallback(this);
						List<String> permission = new ArrayList<String>();
						permission.add("publish_actions");
						open.setPermissions(permission);
						
						//Requesting for new permissions
				        session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) mContext, permission));
				    }
				}
            }
        };
		    	        
		// A session not yet opened, closed or opening is opened for reading with the callback; any
		// other state goes through openActiveSession, which may show the login UI.
		if(!currentSession.isOpened() && !currentSession.isClosed() && currentSession.getState() != SessionState.OPENING) {
			Session.OpenRequest openRequest = new Session.OpenRequest((Activity) mContext)
					.setCallback(statusCallback); 

			currentSession.openForRead(openRequest);
		}
		else {
			Session.openActiveSession((Activity) mContext, true, statusCallback); 
		}					
	}
	
	private void publish() {
		String link = mProduct.mBuyUrl;
		// With a price of 199 the caption ends with the localized approximate price label followed
		// by "199:-".
		String caption = mCompany.mCompanyName + " " + Utility.getString("approximate_price", mContext) + " " + String.valueOf(mProduct.mPrice) + ":-";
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
		            if (error == null) {
		                // A post id means the story was published
		                final String postId = values.getString("post_id");
		                // A missing post id means the dialog ended without publishing, so no
		                // analytics event or toast is sent.
		                if (postId != null) {		                	
		            		Utility.sendAnalyticEvent(getActivity(), getString(R.string.productpage_gai_category), getString(R.string.productpage_gai_action_shared_via_facebook),
		            				mCompany.mCompanyName + ", " + mProduct.mName, 0);
		            		Toast.makeText(mContext, Utility.getString("publish_success", mContext), Toast.LENGTH_LONG).show();		                    
		                }
		            } else if (error instanceof FacebookOperationCanceledException) {
		                // User clicked the cancel button
		            } else {
		                // Generic, ex: network error
		            	Toast.makeText(mContext, Utility.getString("generic_failed", mContext), Toast.LENGTH_LONG).show();
		            }
		        }
	
		    })
		    .build();
		feedDialog.show();
	}
	
	@Override 
	public void onPause () {
		// Releases the product image and stops the count while paused; onResume fetches the
		// product and reloads the image, which starts the count again.
		mProductImage = null;
		// Clearing the view too drops its reference, so the drawable is released while paused.
		mProductImageView.setImageDrawable(null);
		if(mTimer != null)
			mTimer.cancel();
		super.onPause();
	}
	
	private void updateLanguage() {
		mFacebookProgress.setMessage(Utility.getString("loading", mContext));			
		mShareBtn.setBackgroundResource(Utility.setImageName(mContext, "button_share"));
		mAddToMyListBtn.setBackgroundResource(Utility.setImageName(mContext, "button_add_to_my_list"));	
	}
	
}
