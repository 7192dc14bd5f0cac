/*
 * Shows the five most popular products as images with their like counts and calls the host when an
 * image is tapped. onResume shows a loading dialog and requests popular products through NetCom.
 * response hides the dialog, fills the like counts and starts a chain of downloadImage tasks. Each
 * task downloads the image for the first ImageView that is still empty, and its onPostExecute
 * places that image and starts the next task, so images appear one at a time from slot 1 to 5.
 * onPause empties the product list and every image, so each resume reloads everything from the
 * server.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Product;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

public class HottestFragment extends TXLFragment implements NetCom.NetComListener {

	private Context mContext;
	private HottestListener mCallback;
	/**
	 * Replaced by the list from the popular-products response; its order decides which product
	 * goes to which slot.
	 */
	private Vector<Product> mProducts;
	private String mAuthKey;
	/**
	 * Hand a downloaded image from a background task to the UI thread; at most one is non-null
	 * between tasks, because onPostExecute clears all five after placing one.
	 */
	private Drawable mProduct1Drawable;
	private Drawable mProduct2Drawable;
	private Drawable mProduct3Drawable;
	private Drawable mProduct4Drawable;
	private Drawable mProduct5Drawable;

	private TextView mLikes1;
	private TextView mLikes2;
	private TextView mLikes3;
	private TextView mLikes4;
	private TextView mLikes5;
	private ImageView mProductImage1;
	private ImageView mProductImage2;
	private ImageView mProductImage3;
	private ImageView mProductImage4;
	private ImageView mProductImage5;
	private RelativeLayout mLoadingLayout;
	private ImageView mAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Create the scrollview with the fragment view from XML-file
		ScrollView fragmentView = (ScrollView) inflater.inflate(
				R.layout.hottest_fragment, container, false);

		mLikes1 = (TextView) fragmentView.findViewById(R.id.likes1_txtview);
		mLikes2 = (TextView) fragmentView.findViewById(R.id.likes2_txtview);
		mLikes3 = (TextView) fragmentView.findViewById(R.id.likes3_txtview);
		mLikes4 = (TextView) fragmentView.findViewById(R.id.likes4_txtview);
		mLikes5 = (TextView) fragmentView.findViewById(R.id.likes5_txtview);

		mProductImage1 = (ImageView) fragmentView
				.findViewById(R.id.product1_image);
		mProductImage2 = (ImageView) fragmentView
				.findViewById(R.id.product2_image);
		mProductImage3 = (ImageView) fragmentView
				.findViewById(R.id.product3_image);
		mProductImage4 = (ImageView) fragmentView
				.findViewById(R.id.product4_image);
		mProductImage5 = (ImageView) fragmentView
				.findViewById(R.id.product5_image);

		mLoadingLayout = (RelativeLayout) fragmentView
				.findViewById(R.id.loading_view);
		mAnimation = (ImageView) fragmentView.findViewById(R.id.loading_anim);
		mAnimation.setBackgroundResource(R.drawable.loading_animation);

		// Open the product details when clicking on images
		mProductImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each image passes its own slot position 0 to 4, the same position its product
				// has in mProducts, together with 3 and three empty strings.
				mCallback.goToProductDetailFragment(0,
						3,
						"", "", "");
			}
		});
		mProductImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.goToProductDetailFragment(1,
						3,
						"", "", "");
			}
		});
		mProductImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.goToProductDetailFragment(2,
						3,
						"", "", "");
			}
		});
		mProductImage4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.goToProductDetailFragment(3,
						3,
						"", "", "");
			}
		});
		mProductImage5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.goToProductDetailFragment(4,
						3,
						"", "", "");
			}
		});

		return fragmentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		mProducts = new Vector<Product>();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Empty when no key is stored; it is sent unchanged with the request.
		mAuthKey = prefs.getString("AuthKey", "");
	}

	public void onWindowFocusChanged(boolean hasFocus) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement HottestListener; any other host fails here with a
			// ClassCastException naming it.
			mCallback = (HottestListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement HottestListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Analytics is sent only when the fragment is visible, but the tab text update and the
		// network request happen on every resume.
		if (this.isVisible()) {
			updateFragment();
		}

		mCallback.updateTabText();

		// The dialog shown here is hidden in response on success, on failure and on any other
		// result.
		Utility.showLoadingDialog(mContext);

		NetCom netCom = new NetCom(getActivity(), this);
		netCom.getPopularProducts(mAuthKey,
				Utility.getLanguageForWS(mContext));
	}

	@Override
	public void updateFragment() {
		// Send Google analytics track / screen
		Utility.sendTrackActivity(getActivity(), "Hottest_Page");
	}

	@Override
	public void response(NetComResponse resp) {

		if (resp.mResponse == NetComResponse.NetComEnum.SUCCESS) {
			Utility.hideLoadingDialog();

			if (resp.mRequestType == NetCom.RequestType.GET_POPULAR_PRODUCTS) {

				// The response object is cast unchecked to a product vector, which replaces the
				// previous list.
				mProducts = (Vector<Product>) resp.mResponseObject;

				// The likes of up to five products are shown; slots without a product keep their
				// text.
				if (mProducts.size() > 0)
					mLikes1.setText(String.valueOf(mProducts.elementAt(0).mPopularity));
				// Example: with three products, slots 1 to 3 get counts and slots 4 and 5 keep
				// their text.
				if (mProducts.size() > 1)
					mLikes2.setText(String.valueOf(mProducts.elementAt(1).mPopularity));
				if (mProducts.size() > 2)
					mLikes3.setText(String.valueOf(mProducts.elementAt(2).mPopularity));
				if (mProducts.size() > 3)
					mLikes4.setText(String.valueOf(mProducts.elementAt(3).mPopularity));
				if (mProducts.size() > 4)
					mLikes5.setText(String.valueOf(mProducts.elementAt(4).mPopularity));

				// Starts the image chain at slot 1. With fewer than five products, the first empty
				// slot past the list makes elementAt throw, which the task turns into false,
				// ending the chain.
				new downloadImage().execute();
			}
		} else if (resp.mResponse == NetComResponse.NetComEnum.FAILURE) {
			Utility.hideLoadingDialog();
			Toast toast = Toast.makeText(getActivity(),
					Utility.getString("network_loading_failed", mContext),
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			// Any result other than success or failure also shows the failure toast.
			Toast toast = Toast.makeText(getActivity(),
					Utility.getString("network_loading_failed", mContext),
					Toast.LENGTH_SHORT);
			toast.show();
			Utility.hideLoadingDialog();
		}
	}
	
	

	@Override
	public void onPause() {
		// Clearing the images makes every ImageView empty again, so the chain started by the next
		// response downloads all five from slot 1.
		mProducts.removeAllElements();
		mProduct1Drawable = null;   
		mProduct2Drawable = null;
		mProduct3Drawable = null;
		mProduct4Drawable = null;
		mProduct5Drawable = null;
		mProductImage1.setImageDrawable(null);
		mProductImage2.setImageDrawable(null);
		mProductImage3.setImageDrawable(null);
		mProductImage4.setImageDrawable(null);
		mProductImage5.setImageDrawable(null);
		super.onPause();
	}

	private class downloadImage extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... uri) {
			Boolean response = false;
			try {
				// Picks the first slot whose ImageView is still empty, slot 1 before 2 and so on;
				// when all five hold images no branch runs, false is returned and the chain stops.
				// Example: with images in slots 1 and 2, this task loads element 2 of mProducts
				// for slot 3.
				if (mProductImage1.getDrawable() == null) {
					// Image not set yet
					String imageURL = mProducts.elementAt(0).mImageLargeURL;
					URL url = new URL(imageURL);
					InputStream content = (InputStream) url.getContent();
					mProduct1Drawable = Drawable.createFromStream(content, "");
					content.close();
					// An image that does not decode ends the chain.
					response = mProduct1Drawable != null;
				} else if (mProductImage2.getDrawable() == null) {
					// Image not set yet
					String imageURL = mProducts.elementAt(1).mImageLargeURL;
					URL url = new URL(imageURL);
					InputStream content = (InputStream) url.getContent();
					mProduct2Drawable = Drawable.createFromStream(content, "");
					content.close();
					response = mProduct2Drawable != null;
				} else if (mProductImage3.getDrawable() == null) {
					// Image not set yet
					String imageURL = mProducts.elementAt(2).mImageLargeURL;
					URL url = new URL(imageURL);
					InputStream content = (InputStream) url.getContent();
					mProduct3Drawable = Drawable.createFromStream(content, "");
					content.close();
					response = mProduct3Drawable != null;
				} else if (mProductImage4.getDrawable() == null) {
					// Image not set yet
					String imageURL = mProducts.elementAt(3).mImageLargeURL;
					URL url = new URL(imageURL);
					InputStream content = (InputStream) url.getContent();
					mProduct4Drawable = Drawable.createFromStream(content, "");
					content.close();
					response = mProduct4Drawable != null;
				} else if (mProductImage5.getDrawable() == null) {
					// Image not set yet
					String imageURL = mProducts.elementAt(4).mImageLargeURL;
					URL url = new URL(imageURL);
					InputStream content = (InputStream) url.getContent();
					mProduct5Drawable = Drawable.createFromStream(content, "");
					content.close();
					response = mProduct5Drawable != null;
				}

			} catch (Exception e) {
				// Network, URL or index errors return false, which ends the chain and leaves the
				// remaining slots empty.
				response = false;
			} catch (OutOfMemoryError e) {
				// Out of memory drops any pending drawable and ends the chain without placing an
				// image.
				mProduct1Drawable = null;
				mProduct2Drawable = null;
				mProduct3Drawable = null;
				mProduct4Drawable = null;
				mProduct5Drawable = null;
				response = false;
			}
			return response;
		}

		@Override
		protected void onPostExecute(Boolean response) {

			// A false result places nothing and starts no further task.
			if (response) {

				// Only the slot downloaded by this task has a non-null drawable, so the first
				// non-null one is its image.
				if (mProduct1Drawable != null) {
					mProductImage1.setImageDrawable(mProduct1Drawable);
				} else if (mProduct2Drawable != null) {
					mProductImage2.setImageDrawable(mProduct2Drawable);
				} else if (mProduct3Drawable != null) {
					mProductImage3.setImageDrawable(mProduct3Drawable);
				} else if (mProduct4Drawable != null) {
					mProductImage4.setImageDrawable(mProduct4Drawable);
				} else if (mProduct5Drawable != null) {
					mProductImage5.setImageDrawable(mProduct5Drawable);
				} 
				
				// Cleared so that the next task's result is the only non-null drawable when its
				// onPostExecute runs.
				mProduct1Drawable = null;
				mProduct2Drawable = null;
				mProduct3Drawable = null;
				mProduct4Drawable = null;
				mProduct5Drawable = null;

				// Starts the download for the next empty slot.
				new downloadImage().execute();
			}
		}
	}

	/**
	 * Implemented by the host activity: goToProductDetailFragment is called with a tapped image's
	 * slot, and updateTabText is called on every resume.
	 */
	public interface HottestListener {
		public void goToProductDetailFragment(int index, int productsFrom,
				String companyIds, String productTypeIds, String timePeriodId);

		public void updateTabText();
	}
}
