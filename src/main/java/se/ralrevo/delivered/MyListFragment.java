/*
 * Shows the signed-in user's saved product list with a price total, and lets the user open, buy or
 * delete entries. onResume clears every cache and requests the list; response() then stores the
 * products, sums their prices, asks for the companies of those products and lines each company up
 * with its product's position. The adapter draws one row per product and starts background tasks
 * that download missing product and company bitmaps into shared vectors, refreshing the list when
 * one arrives. A gesture detector on the list turns taps into detail or buy actions and horizontal
 * flings into a per-row delete button, whose removal request triggers a fresh list fetch.
 */
package se.ralrevo.delivered;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import se.ralrevo.delivered.objects.Company;
import se.ralrevo.delivered.objects.DrawableObject;
import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Product;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

public class MyListFragment extends TXLFragment implements NetCom.NetComListener {
	private Context mContext;
	private MyListListener mCallback;
	private ListView mListView;
	/**
	 * Products in server order; index i is adapter position i and ListView position i + 1, because
	 * the header occupies position 0.
	 */
	private Vector<Product> mMyListProducts;
	private Vector<DrawableObject> mProductImages;
	/**
	 * Ids already being downloaded or already attempted; an id stays here after a failed download,
	 * so it is not tried again until onPause, onResume or an out-of-memory error clears the
	 * vector.
	 */
	private Vector<String> mDownloadingProductImages;
	/**
	 * Companies aligned with mMyListProducts by index, holding null where no company matched;
	 * empty until the companies response arrives.
	 */
	private Vector<Company> mCompaniesDone;
	private Vector<Company> mCompanies;
	/**
	 * One company id per product, so duplicates are kept when several products share a company.
	 */
	private Vector<String> mCompanyIds;
	private Vector<DrawableObject> mCompanyImages;
	private Vector<String> mDownloadingCompanyImages;
	private ImageButton mShareBtn;
	private EfficientAdapter mAdapter;
	private GestureDetector mGestureDetector;
	private View.OnTouchListener mGestureListener;
	private String mAuthKey;
	private boolean mDelete;
	/**
	 * ListView position of the swiped row, header included, so the product index is mDeleteIndex -
	 * 1.
	 */
	private int mDeleteIndex;
	private TextView mAmountTxtView;
	private ImageView mHeaderImage;

	// Thresholds for the swipe gesture that shows the delete button
	private int SWIPE_MIN_DISTANCE = 100;
	/**
	 * Largest vertical drift, in pixels, that a fling may have and still count as a horizontal
	 * swipe.
	 */
	private int SWIPE_MAX_OFF_PATH = 150;
	/**
	 * Minimum horizontal fling speed, in pixels per second as reported by GestureDetector.
	 */
	private int SWIPE_THRESHOLD_VELOCITY = 450;

	

	/**
	 * Builds the list with a scaled paper header and a footer, and wires the share button and the
	 * touch handling; needs mContext and mCallback, which onCreate and onAttach set first.
	 */
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // Inflates view
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.my_list_fragment, container, false);

		mAdapter = new EfficientAdapter(mContext);
				
		Display d;
		Point size = new Point();
		int measuredwidth;
		WindowManager w = getActivity().getWindowManager();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			w.getDefaultDisplay().getSize(size);
			measuredwidth = size.x;
		}
		else{
			d = w.getDefaultDisplay();
			measuredwidth = d.getWidth();		
		}
		
		// The header background is one sixth of the screen width tall, e.g. a 720 px wide screen
		// gives a 720 x 120 bitmap.
		int height = measuredwidth/6;
		RelativeLayout header = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.my_list_header, null);
		ImageView headerImg = (ImageView) header.findViewById(R.id.bg_paper);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_paper);
		headerImg.setImageBitmap(Utility.scaleBitmap(getActivity(), bitmap, measuredwidth, height));
		
		mHeaderImage = (ImageView) v.findViewById(R.id.header_image);
		mListView = (ListView) v.findViewById(R.id.mylist_listview);
		// The header is not selectable and takes ListView position 0, which is why tap and delete
		// code shift positions by one; it is added before setAdapter, which older Android versions
		// require.
		mListView.addHeaderView(header, null, false);
		ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.my_list_footer, mListView, false);
		mListView.addFooterView(footer , null, false);
		
		mAmountTxtView = (TextView) v.findViewById(R.id.txtview_amount);

		mShareBtn = (ImageButton) v.findViewById(R.id.btn_share);
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.goToEmailShare(0);
			}
		});

		mListView.setAdapter(mAdapter);
		mListView.setDrawingCacheEnabled(false);

		// Forwards every touch on the list to the detector; mGestureDetector is assigned below,
		// before the listener is installed at the end of this method.
		mGestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};

		mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				// Converts a ListView position to a product index: a tap on the first row gives 1
				// - 1 = 0, while the header (-1), an invalid point (-2) and the footer (size) fail
				// the range check.
				int position = mListView.pointToPosition((int)event.getX(), (int)event.getY()) - 1;
				if (mMyListProducts.size() > 0 && position >= 0 && position < mMyListProducts.size()) {
					int clickedX = (int)event.getX();
					// The column widths come from the second visible child rather than the tapped
					// row.
					RelativeLayout clickedRow = (RelativeLayout) mListView.getChildAt(1);
					RelativeLayout.LayoutParams productParams = (RelativeLayout.LayoutParams) clickedRow.findViewById(R.id.btn_product).getLayoutParams();
					RelativeLayout.LayoutParams shopParams = (RelativeLayout.LayoutParams) clickedRow.findViewById(R.id.btn_buy_online).getLayoutParams();

					// While a delete button is showing, a tap only hides it.
					if (mDelete) {
						mDelete = false;
						mAdapter.notifyDataSetChanged();
					} else if (clickedX < productParams.width) {
						mCallback.goToProductDetailFragment(position,2,"","","");
					} else if (clickedX > mListView.getWidth() - shopParams.width) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mMyListProducts.elementAt(position).mBuyUrl));
						startActivity(browserIntent);
					}
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,	float velocityX, float velocityY) {
				try {
					if (mDelete) {
						mDelete = false;
						mAdapter.notifyDataSetChanged();
					} else {
						// Ignores flings that drift more than 150 px vertically.
						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
							return false;
						}

						// Example: a start x of 400 and an end x of 250 give 150 > 100, so at more
						// than 450 px/s the row under the start point gets the delete button;
						// right swipes below do the same.
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							// Stores the ListView position, header included, not the product
							// index.
							mDeleteIndex = mListView.pointToPosition((int)e1.getX(), (int)e1.getY());
							mDelete = true;
							mAdapter.notifyDataSetChanged();
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							mDeleteIndex = mListView.pointToPosition((int)e1.getX(), (int)e1.getY());
							mDelete = true;
							mAdapter.notifyDataSetChanged();
						} else {
							mDelete = false;
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
				// Any exception in the branches above, such as a null start event, leaves the
				// delete state as it is.
				return false;
			}
		});
		mListView.setOnTouchListener(mGestureListener);
		// Needs mShareBtn and mHeaderImage, so it must run after the findViewById calls above.
		updateLanguage();
		return v;
	}
	
	/**
	 * Fails early with a descriptive ClassCastException if the host activity does not implement
	 * MyListListener.
	 */
	public void onAttach(Activity activity) { // Activates call backs to activity
		super.onAttach(activity);

		try {
			mCallback = (MyListListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Listener");
		}
	}
	/**
	 * Creates the vectors the adapter and tasks read, so it has to run before onCreateView and
	 * onResume.
	 */
	public void onCreate(Bundle savedInstanceState) { // Fragment lifecycle method
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mMyListProducts = new Vector<Product>();
		mDownloadingProductImages = new Vector<String>();
		mProductImages = new Vector<DrawableObject>();
		mDownloadingCompanyImages = new Vector<String>();
		mCompanyImages = new Vector<DrawableObject>();
		mCompaniesDone = new Vector<Company>();
		mCompanies = new Vector<Company>();
		mCompanyIds = new Vector<String>();
		mDeleteIndex = 0;
		mDelete = false;

	}

	/**
	 * The page view is tracked only when the fragment is visible; every list, cache and download
	 * marker is then emptied before a fresh list request with fixed arguments 0 and 999.
	 */
	public void onResume() { // Resets the list state and reloads the list
		super.onResume();
		if (isVisible()) {
			updateFragment();
		}
		updateLanguage();

		mMyListProducts.removeAllElements();
		mDownloadingProductImages.removeAllElements();
		mProductImages.removeAllElements();
		mDownloadingCompanyImages.removeAllElements();
		mCompanyImages.removeAllElements();
		mCompaniesDone.removeAllElements();
		mCompanies.removeAllElements();
		mCompanyIds.removeAllElements();
		mDelete = false;
		// The stored auth key, or an empty string if none is saved, is sent with every request
		// from this fragment.
		mAuthKey = PreferenceManager.getDefaultSharedPreferences(mContext).getString("AuthKey", "");

		// Each outcome in response() hides this dialog.
		Utility.showLoadingDialog(mContext);
		NetCom netCom = new NetCom(getActivity(), this);
		netCom.getMyList(mAuthKey, Utility.getLanguageForWS(mContext), 0, 999);

	}

	public void updateFragment() { // Tracks the page view
		Utility.sendTrackActivity(getActivity(), "MyList_Page");
	}

	@Override
	public void response(NetComResponse response) { // The response method for networkcalls
		// check response code
		if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
			Utility.hideLoadingDialog();
			// A list response replaces the product vector outright, so the caches keyed by id may
			// still hold bitmaps for removed products.
			if (response.mRequestType == NetCom.RequestType.GET_MY_LIST) {
				mMyListProducts = (Vector<Product>) response.mResponseObject;
				// Neither the companies nor the swiped row of the old list match the new rows; the
				// companies response below refills the companies.
				mCompaniesDone.removeAllElements();
				mDelete = false;
				// Rows are drawn at once without company images, because getView skips the company
				// lookup while mCompaniesDone is empty.
				mAdapter.notifyDataSetChanged();
				mCompanyIds.removeAllElements();
				// Example: prices 199 and 50 show "249" followed by the localized price suffix.
				int amount = 0;
				for (int i = 0; i < mMyListProducts.size(); i++) {
					mCompanyIds.add(String.valueOf(mMyListProducts.elementAt(i).mCompanyId));
					amount += mMyListProducts.elementAt(i).mPrice;
				}
				mAmountTxtView.setText(String.valueOf(amount) + " " + Utility.getString("generic_afterprice", mContext));

				// Joins the ids with a trailing comma, e.g. 3, 5, 3 becomes "3,5,3,"; an empty
				// list still sends an empty string.
				String companyIdString = "";
				for (int i = 0; i < mCompanyIds.size(); i++) {
					companyIdString = companyIdString + mCompanyIds.elementAt(i) + ",";
				}
				// The loading dialog was already hidden above, so the companies load without it.
				NetCom netCom = new NetCom(getActivity(), this);
				netCom.getCompanies(mAuthKey, Utility.getLanguageForWS(mContext), companyIdString);

			} else if (response.mRequestType == NetCom.RequestType.GET_COMPANIES) {
				mCompanies = (Vector<Company>) response.mResponseObject;
				mCompaniesDone.removeAllElements();
				// This builds mCompaniesDone in product order, one entry per matching company and
				// null for a product whose company is missing, because getView reads it by the
				// same position as the product.
				for (int i = 0; i < mMyListProducts.size(); i++) {
					for (int y = 0; y < mCompanies.size(); y++) {
						if (mMyListProducts.elementAt(i).mCompanyId == mCompanies.elementAt(y).mCompanyId) {
							mCompaniesDone.add(mCompanies.elementAt(y));
						}
					}
					// Example: products with company ids 3, 5, 7 and a response holding companies
					// 3 and 7 give [c3, null, c7].
					if (mCompaniesDone.size() == i) {
						mCompaniesDone.add(null);
					}
				}
				mDelete = false;
				mAdapter.notifyDataSetChanged();
			} else if (response.mRequestType == NetCom.RequestType.REMOVE_FROM_MY_LIST) {
				// After a removal, the list is fetched again, and that response recomputes rows,
				// total and companies.
				NetCom netCom = new NetCom(getActivity(), this);
				netCom.getMyList(mAuthKey, Utility.getLanguageForWS(mContext), 0, 999);
			}

		} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE) {
			// Failure and any other result get the same toast.
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
		} else {
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Only the image caches and download markers are cleared here; products and companies remain
	 * for the next onResume, which clears them anyway.
	 */
	public void onPause() { // Fragment lifecycle method, drops the cached images

		mDownloadingProductImages.removeAllElements();
		mProductImages.removeAllElements();
		mDownloadingCompanyImages.removeAllElements();
		mCompanyImages.removeAllElements();
		super.onPause();
	}
	
	/**
	 * Picks the language-specific drawables by base name and has the activity refresh its tab
	 * label.
	 */
	private void updateLanguage() { // changes images to the current language
		mShareBtn.setBackgroundResource(Utility.setImageName(mContext, "button_share"));
		mHeaderImage.setBackgroundResource(Utility.setImageName(mContext, "title_minlista"));
		mCallback.updateTabText();
	}
	
	/**
	 * The host activity must implement these; onAttach enforces it.
	 */
	public interface MyListListener { // Callbacks the hosting activity must
		// implement
		public void goToEmailShare(int productId);
		public void goToProductDetailFragment(int index, int productsFrom, String companyIds, String productTypeIds, String timePeriodId);

		public void updateTabText();
	}
	/**
	 * Reads the outer fragment's vectors directly; counts products only, since the ListView
	 * handles the header and footer itself.
	 */
	private class EfficientAdapter extends BaseAdapter { // handles the adapter
															// for the listview
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mMyListProducts.size();
		}

		public Product getItem(int position) {
			return mMyListProducts.get(position);
		}

		public long getItemId(int position) {
			// The row id is the product id.
			return getItem(position).mId;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_my_list, null);

				// Creates a ViewHolder and stores references to the
				// children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.mProductImage = (ImageView) convertView.findViewById(R.id.btn_product);
				holder.mCompanyImage = (ImageView) convertView.findViewById(R.id.btn_company);
				holder.mPrice = (TextView) convertView.findViewById(R.id.txtview_price);
				holder.mBuyOnline = (ImageView) convertView.findViewById(R.id.btn_buy_online);
				holder.mDeleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
				holder.mDeleteBtn = (ImageButton) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the child
				// views.
				holder = (ViewHolder) convertView.getTag();
			}

			// The company at the same index may still be null when no company matched that
			// product.
			Product product = mMyListProducts.elementAt(position);
			Company company = null;
			if (mCompaniesDone.size() > 0) {
				company = mCompaniesDone.elementAt(position);
			}
			Bitmap productImage = null;
			Bitmap companyImage = null;

			// Linear search of the bitmap cache by id that stops at the first hit.
			for (int i = 0; i < mProductImages.size() && productImage == null && product != null; i++) {
				if (mProductImages.elementAt(i).mId == product.mId) {
					productImage = mProductImages.elementAt(i).mDrawable;
				}
			}
			for (int i = 0; i < mCompanyImages.size() && companyImage == null && company != null; i++) {
				if (mCompanyImages.elementAt(i).mId == company.mCompanyId) {
					companyImage = mCompanyImages.elementAt(i).mDrawable;
				}
			}

			holder.mCompanyImage.setImageBitmap(companyImage);
			holder.mProductImage.setImageBitmap(productImage);
			holder.mBuyOnline.setBackgroundResource(Utility.setImageName(mContext, "icon_shoponline"));
			holder.mPrice.setText(String.valueOf(product.mPrice) + " " + Utility.getString("generic_afterprice", mContext));
			// Converts the adapter position to the ListView position stored by onFling: a swipe on
			// the first row gives mDeleteIndex 1, which matches position 0.
			if (mDelete && mDeleteIndex == position + 1) {
				holder.mDeleteBtn.setBackgroundResource(Utility.setImageName(mContext, "button_delete"));
				holder.mDeleteLayout.bringToFront();
				holder.mDeleteLayout.setVisibility(RelativeLayout.VISIBLE);
				// Sets the delete overlay's background alpha to 90 out of 255.
				holder.mDeleteLayout.getBackground().setAlpha(90);
			} else {
				holder.mDeleteLayout.setVisibility(RelativeLayout.INVISIBLE);
			}

			// Every bind without a cached bitmap starts a task; tasks for ids already marked as
			// downloading return at once.
			if (productImage == null) {
				new downloadProductImage().execute(String.valueOf(product.mId), product.mImageSmallURL);
			}
			if (companyImage == null && company != null) {
				new downloadCompanyImage().execute(String.valueOf(company.mCompanyId), company.mCompanyImageSmallURL);
			}

			// Removes the product at mDeleteIndex - 1, the row whose delete button is showing, not
			// this row's position.
			holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Utility.showLoadingDialog(mContext);
					NetCom netCom = new NetCom(getActivity(), MyListFragment.this);
					netCom.removeFromMyList(mAuthKey, Utility.getLanguageForWS(mContext), mMyListProducts.elementAt(
							mDeleteIndex - 1).mId);
				}
			});

			return convertView;
		}

		public class ViewHolder { // Each children view for listview
			ImageView mProductImage;
			ImageView mBuyOnline;
			TextView mPrice;
			ImageView mCompanyImage;
			RelativeLayout mDeleteLayout;
			ImageButton mDeleteBtn;
		}
	}
	/**
	 * Takes a product id and image URL, downloads and decodes the bitmap off the UI thread, and
	 * caches it under the id; returns true only when a download was made.
	 */
	private class downloadProductImage extends AsyncTask<String, Void, Boolean> { // downloads
																					// Bitmaps
																					// asynctask
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... idToDownload) {
			String url;
			InputStream is;
			Bitmap drawable;
			boolean downloadImage = true;
			boolean downloadDone = false;

			try {
				String checkId = idToDownload[0];

				// Setting i to the size ends the scan at the first match.
				for (int i = 0; i < mDownloadingProductImages.size(); i++) {
					if (mDownloadingProductImages.get(i).equals(checkId)) {
						i = mDownloadingProductImages.size();
						downloadImage = false;
					}
				}

				if (downloadImage) {
					// The id is marked before the download starts, so tasks started by later binds
					// of the same row skip it.
					mDownloadingProductImages.add(checkId);
					url = idToDownload[1];
					is = (InputStream) new URL(url).getContent();
					drawable = BitmapFactory.decodeStream(is);
					is.close();
					// The bitmap is cached only if the product is still in the list, which may
					// have been replaced while downloading.
					for (int i = 0; i < mMyListProducts.size(); i++) {
						if (String.valueOf(mMyListProducts.get(i).mId).equals(checkId)) {
							DrawableObject object = new DrawableObject();
							object.mId = Integer.valueOf(checkId);
							object.mDrawable = drawable;
							mProductImages.add(object);
							i = mMyListProducts.size();
						}
					}
					downloadDone = true;
				} else {
					downloadDone = false;
				}
			} catch (Exception e) {
				downloadDone = false;
			} catch (OutOfMemoryError e) {	
				// Emptying the cache and the markers frees the bitmaps and lets later binds
				// download the images again.
				mProductImages.removeAllElements();
				mDownloadingProductImages.removeAllElements();
				downloadDone = false;
			}
			return downloadDone;
		}

		@Override
		protected void onPostExecute(Boolean download) {
			// Refreshing only after a real download stops a loop in which each refresh rebinds
			// rows, starts skipped tasks and refreshes again.
			if (download) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Same flow as the product task, but the id is matched against the aligned companies, skipping
	 * null entries.
	 */
	private class downloadCompanyImage extends AsyncTask<String, Void, Boolean> { // downloads
																					// Bitmaps
																					// asynctask
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... idToDownload) {
			String url;
			InputStream is;
			Bitmap drawable;
			boolean downloadImage = true;
			boolean downloadDone = false;

			try {
				String checkId = idToDownload[0];
				for (int i = 0; i < mDownloadingCompanyImages.size(); i++) {
					if (mDownloadingCompanyImages.get(i).equals(checkId)) {
						i = mDownloadingCompanyImages.size();
						downloadImage = false;
					}
				}

				if (downloadImage) {
					mDownloadingCompanyImages.add(checkId);
					url = idToDownload[1];
					is = (InputStream) new URL(url).getContent();
					drawable = BitmapFactory.decodeStream(is);
					is.close();
					for (int i = 0; i < mCompaniesDone.size(); i++) {
						if (mCompaniesDone.get(i) != null && String.valueOf(mCompaniesDone.get(i).mCompanyId).equals(checkId)) {
							DrawableObject object = new DrawableObject();
							object.mId = Integer.valueOf(checkId);
							object.mDrawable = drawable;
							mCompanyImages.add(object);
							i = mCompaniesDone.size();
						}
					}
					downloadDone = true;
				} else {
					downloadDone = false;
				}
			} catch (Exception e) {
				downloadDone = false;
			} catch (OutOfMemoryError e) {	
				mCompanyImages.removeAllElements();
				mDownloadingCompanyImages.removeAllElements();
				downloadDone = false;
			}
			return downloadDone;
		}

		@Override
		protected void onPostExecute(Boolean download) {
			// As in the product task, the list is redrawn only when a bitmap was actually
			// downloaded.
			if (download) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
