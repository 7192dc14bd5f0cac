/*
 * Shows a paged list of blog entries with an ad row at every tenth position, and loads the next
 * page from the network when the user scrolls to the end. Entry rows take their text from
 * mBlogEntries and their bitmaps from mImages. A missing bitmap starts a download, and its
 * callback caches the bitmap and rebinds the row if it is on screen. Ad rows use nine view types,
 * served from three sets of three AdSpaces that are built when first needed, started once, and
 * after that only shown or hidden according to flags set by the ad callbacks. onResume destroys
 * and drops all ads and reloads entries when none are held, and onPause pauses the running ad and
 * clears the image cache.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.widespace.AdInfo;
import com.widespace.AdSpace;
import com.widespace.adspace.models.PrefetchStatus;
import com.widespace.exception.ExceptionTypes;
import com.widespace.interfaces.AdErrorEventListener;
import com.widespace.interfaces.AdEventListener;

import java.util.Arrays;
import java.util.Vector;

import se.talvizo.netwrapper.NetWrapper;
import se.talvizo.netwrapper.NetWrapperImageListener;
import se.ralrevo.delivered.objects.AdSpaceObject;
import se.ralrevo.delivered.objects.BlogEntry;
import se.ralrevo.delivered.objects.DrawableObject;
import se.ralrevo.delivered.objects.ImageIdentifier;
import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

public class InspirationFragment extends TXLFragment implements NetCom.NetComListener, AdErrorEventListener, AdEventListener, NetWrapperImageListener
{
	/**
	 * Callbacks the hosting activity must provide; onAttach casts the activity to this type and
	 * throws if it does not implement it.
	 */
	public interface InspirationListener
	{
		void goToInspirationEntry(int blogEntryID);
		void updateTabText();
	}

	private Context 					mContext;
	/**
	 * Set in onAttach and used by updateLanguage and by the row click listeners, so both need the
	 * fragment to be attached.
	 */
	private InspirationListener 		mCallback;
	/**
	 * Every loaded entry in page order; pages are appended and never removed here, and adapter
	 * positions map into it by skipping the ad rows.
	 */
	private Vector<BlogEntry> 			mBlogEntries;
	private EfficientAdapter 			mAdapter;
	private ListView					mListView;
	/**
	 * Ids of entries whose image download has started, stored as strings, so the same image is not
	 * requested twice; it is cleared in onPause and on out-of-memory.
	 */
	private Vector<String>				mDownloadingImages;
	/**
	 * Downloaded bitmaps keyed by entry id, searched linearly when a row is bound.
	 */
	private Vector<DrawableObject> 		mImages;
	private ImageView					mHeaderImage;
	/**
	 * True while a page request is running; it guards onScroll and onResume against starting a
	 * second request.
	 */
	private boolean						mLoadingEntries;
	/**
	 * Turns false once a page comes back empty, which stops any further requests from scrolling.
	 */
	private boolean						mMoreEntries;
	/**
	 * Index of the next page to request; it is incremented only after a non-empty page arrives.
	 */
	private int							mPageIndex;

	/**
	 * Each set holds three AdSpaceObjects, for the ad rows at offsets 0, 10 and 20 of the first,
	 * second and third 30-row band of each 90-row cycle, so one object serves rows 90 apart, such
	 * as rows 0 and 90.
	 */
	private			Vector<AdSpaceObject> 	mAds1;
	private			Vector<AdSpaceObject> 	mAds2;
	private			Vector<AdSpaceObject> 	mAds3;

	/**
	 * The AdSpace that was started most recently; onPause and onResume pause and resume only this
	 * one.
	 */
	private			AdSpace					currentAdSpace;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.inspiration_fragment, container, false);

		// Paging state is reset each time the view is built, so a new view can request page 0
		// again.
		mLoadingEntries = false;
		mMoreEntries = true;
		mPageIndex = 0;

        // mContext is set in onCreate, which runs before onCreateView, so the adapter and the
        // lists it reads already exist here.
        mAdapter = new EfficientAdapter(mContext);
		mListView = (ListView) layout.findViewById(R.id.listview);
		mHeaderImage = (ImageView) layout.findViewById(R.id.header_image);
        mListView.setAdapter(mAdapter);
		mListView.setDrawingCacheEnabled(false);
        // Clicks are handled by the listener that getView sets on each entry row's inner layout,
        // so this item listener does nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
            }
        });

		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Load the next page once the end of the list is visible
				if (firstVisibleItem + visibleItemCount == totalItemCount)
				{
					// On an empty list the sum is 0 + 0 == 0, so the first scroll callback can
					// also start the first load. mMoreEntries stops paging after an empty page,
					// and mLoadingEntries stops a second request while one is still running.
					if (mMoreEntries)
					{
						if (!mLoadingEntries)
						{
							getBlogEntries();
						}
					}
				}
			}
		});

		// Needs both mCallback from onAttach and mHeaderImage from above, so it must come after
		// findViewById.
		updateLanguage();

		return layout;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			mCallback = (InspirationListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement ProductListener");
		}
	}

    /**
     * Maps list positions onto entries and ad slots. Position p is an ad row when p % 10 == 0, and
     * otherwise shows entry p - (p / 10 + 1).
     */
    private class EfficientAdapter extends BaseAdapter
	{
        private LayoutInflater mInflater;

		public class ViewHolder
		{
			ImageView 		mImage;
			TextView 		mTitle;
			TextView 		mShortText;
			LinearLayout 	mLayout;
		}
		public class ViewAdHolder
		{
			LinearLayout 	mAdLayout;
		}

		public EfficientAdapter(Context context)
		{
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
		{
            // Each ad row at every tenth position comes before up to nine entry rows, so 9
            // entries take 10 positions and 10 entries take 12.
            return mBlogEntries.size() + (mBlogEntries.size() + 8) / 9;
        }

        public BlogEntry getItem(int position)
		{
            // Returns the entry at the raw position, without the ad-row offset that getView
            // applies.
            return mBlogEntries.get(position);
        }

		public int getViewTypeCount()
		{
			// One type for entry rows plus one for each of the nine ad slots, so recycled ad rows
			// are only handed back to the slot type they held.
			return 10;
		}

		// Every tenth row is an ad slot; types 1-9 identify which of the nine ad spaces it shows
		public int getItemViewType(int position)
		{
			// Rows that are not at a multiple of ten keep type 0 and are bound as blog entries.
			int index = 0;
			if (position % 10 == 0)
			{
				// bandOffset is the row's offset within a 30-row band (0, 10 or 20) and cycleOffset
				// its offset within a 90-row cycle. Row 130 gives 10 and 40, so it is type 5.
				int bandOffset = position - (position / 30) * 30;
				int cycleOffset = position - (position / 90) * 90;
				// For a non-negative position cycleOffset lies in 0 to 89, so the final else
				// covers offsets 60 to 89, and bandOffset is 0, 10 or 20 because the position is a
				// multiple of ten.
				if (cycleOffset >= 0 && cycleOffset < 30)
				{
					if (bandOffset == 0)
					{
						index = 1;
					}
					else if (bandOffset == 10)
					{
						index = 2;
					}
					else
					{
						index = 3;
					}
				}
				else if (cycleOffset >= 30 && cycleOffset < 60)
				{
					if (bandOffset == 0)
					{
						index = 4;
					}
					else if (bandOffset == 10)
					{
						index = 5;
					}
					else
					{
						index = 6;
					}
				}
				else
				{
					if (bandOffset == 0)
					{
						index = 7;
					}
					else if (bandOffset == 10)
					{
						index = 8;
					}
					else
					{
						index = 9;
					}
				}
			}

			return index;
		}

        public long getItemId(int position)
		{
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
		{
			if(getItemViewType(position) == 0)
			{
				// Counts the ad rows at or above this position. For position 25 the ad rows are 0,
				// 10 and 20, so adRowsAbove is 3 and the row shows entry 22.
				int adRowsAbove = (position / 10) + 1;

				try
				{
					// The holder caches the child views in the row's tag, so a recycled row skips
					// the findViewById calls.
					ViewHolder holder;

					if (convertView == null)
					{
						convertView = mInflater.inflate(R.layout.row_inspiration, null);
						holder = new ViewHolder();
						holder.mImage = (ImageView) convertView.findViewById(R.id.imageview_inspiration_row);
						holder.mTitle = (TextView) convertView.findViewById(R.id.txtview_title_inspiration_row);
						holder.mShortText = (TextView) convertView.findViewById(R.id.txtview_short_text_inspiration_row);
						holder.mLayout = (LinearLayout) convertView.findViewById(R.id.entries_layout);

						convertView.setTag(holder);
					}
					else
					{
						holder = (ViewHolder) convertView.getTag();
					}

					final BlogEntry blogEntry = mBlogEntries.elementAt(position - adRowsAbove);

					Bitmap bitmap = null;

					// The loop ends at the first cached bitmap whose id matches the entry; the
					// image is cleared when no bitmap matches, so a recycled row does not keep the
					// previous entry's picture.
					for (int i = 0; i < mImages.size() && bitmap == null && blogEntry != null; i++)
					{
						if (mImages.elementAt(i).mId == blogEntry.mBlogEntryID)
						{
							bitmap = mImages.elementAt(i).mDrawable;
						}
					}

					holder.mImage.setImageBitmap(bitmap);
					holder.mTitle.setText(blogEntry.mBlogEntryTitle);
					holder.mShortText.setText(blogEntry.mBlogEntryIntroduction);

					// The identifier carries both the entry id, used to store the bitmap, and the
					// list position, which imageDownloaded uses to rebind this row if it is still
					// visible.
					if (bitmap == null)
					{
						ImageIdentifier identifier = new ImageIdentifier();

						identifier.mId = blogEntry.mBlogEntryID;
						identifier.mPosition = position;

						// The width is 300 dp converted to pixels, and the height bound is
						// Integer.MAX_VALUE run through the same dp conversion.
						startDownloadImage(identifier, blogEntry.mBlogEntryImageURL, Utility.convertDpToPx(mContext, 300), Utility.convertDpToPx(mContext, Integer.MAX_VALUE));
					}

					// The listener is set again on every bind, so a recycled row opens the entry
					// it now shows and not the one it held before.
					holder.mLayout.setOnClickListener  (new View.OnClickListener()
					{
						public void onClick(View v)
						{
							mCallback.goToInspirationEntry(blogEntry.mBlogEntryID);
						}
					});
				}
				catch(Exception e)
				{

				}
				catch(OutOfMemoryError ex)
				{

				}
			}
			else
			{
				try
				{
					ViewAdHolder holder;

					if (convertView == null)
					{
						convertView = mInflater.inflate(R.layout.row_ad, null);
						holder = new ViewAdHolder();
						holder.mAdLayout = (LinearLayout) convertView.findViewById(R.id.ad_layout);

						convertView.setTag(holder);
					}
					else
					{
						holder = (ViewAdHolder) convertView.getTag();
					}

					int bandOffset = -1;
					int cycleOffset = -1;
					if (position % 10 == 0)
					{
						bandOffset = position - (position / 30) * 30;
						cycleOffset = position - (position / 90) * 90;
					}

					// The AdSpace is added with wrap-content size in both directions.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					if(cycleOffset >= 0 && cycleOffset < 30)
					{
						if(bandOffset == 0)
						{
							// The set's three AdSpaces are built the first time any of its rows is
							// bound, and again after onResume has emptied the set, so elements 0
							// to 2 exist before they are read.
							if(mAds1.size() < 3)
							{
								addAdsToVector(mAds1);
							}

							// An AdSpace is added to a layout and started only once, replacing an
							// older one that a recycled row still holds; later
							// bindings only toggle its visibility. Ads that reported no fill or an
							// error are hidden and never started.
							if(mAds1.elementAt(0).mAdded == false && mAds1.elementAt(0).mNoAd == false && mAds1.elementAt(0).mError == false)
							{
								// removeAllViews detaches whatever AdSpace a recycled row held
								// before the new one is added to it.
								holder.mAdLayout.removeAllViews();
								holder.mAdLayout.addView(mAds1.elementAt(0).mAdSpace, params);
								mAds1.elementAt(0).mAdSpace.runAd();
								// The AdSpace started here becomes the one that onPause and
								// onResume pause and resume.
								currentAdSpace = mAds1.elementAt(0).mAdSpace;
								mAds1.elementAt(0).mAdded = true;
								// A close reported before this row is bound keeps the new AdSpace
								// hidden.
								if(mAds1.elementAt(0).mClosed == false)
								{
									mAds1.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
								}
								else
								{
									mAds1.elementAt(0).mAdSpace.setVisibility(View.GONE);
								}
							}
							else if(mAds1.elementAt(0).mAdded == true && mAds1.elementAt(0).mClosed == false)
							{
								mAds1.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
							}
							else
							{
								mAds1.elementAt(0).mAdSpace.setVisibility(View.GONE);
							}
						}
						else if(bandOffset == 10)
						{
							if(mAds1.size() < 3)
							{
								addAdsToVector(mAds1);
							}

							if(mAds1.elementAt(1).mAdded == false && mAds1.elementAt(1).mNoAd == false && mAds1.elementAt(1).mError == false)
							{
								holder.mAdLayout.removeAllViews();
								holder.mAdLayout.addView(mAds1.elementAt(1).mAdSpace, params);
								mAds1.elementAt(1).mAdSpace.runAd();
								currentAdSpace = mAds1.elementAt(1).mAdSpace;
								mAds1.elementAt(1).mAdded = true;
								if(mAds1.elementAt(1).mClosed == false)
								{
									mAds1.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
								}
								else
								{
									mAds1.elementAt(1).mAdSpace.setVisibility(View.GONE);
								}
							}
							else if(mAds1.elementAt(1).mAdded == true && mAds1.elementAt(1).mClosed == false)
							{
								mAds1.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
							}
							else
							{
								mAds1.elementAt(1).mAdSpace.setVisibility(View.GONE);
							}
						}
						else if(bandOffset == 20)
						{
							if(mAds1.size() < 3)
							{
								addAdsToVector(mAds1);
							}

							if(mAds1.elementAt(2).mAdded == false && mAds1.elementAt(2).mNoAd == false && mAds1.elementAt(2).mError == false)
							{
								holder.mAdLayout.removeAllViews();
								holder.mAdLayout.addView(mAds1.elementAt(2).mAdSpace, params);
								mAds1.elementAt(2).mAdSpace.runAd();
								currentAdSpace = mAds1.elementAt(2).mAdSpace;
								mAds1.elementAt(2).mAdded = true;
								if(mAds1.elementAt(2).mClosed == false)
								{
									mAds1.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
								}
								else
								{
									mAds1.elementAt(2).mAdSpace.setVisibility(View.GONE);
								}
							}
							else if(mAds1.elementAt(2).mAdded == true && mAds1.elementAt(2).mClosed == false)
							{
								mAds1.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
							}
							else
							{
								mAds1.elementAt(2).mAdSpace.setVisibility(View.GONE);
							}
						}
					}
					else if(cycleOffset >= 30 && cycleOffset < 60)
					{
						if(bandOffset == 0)
						{
							if(mAds2.size() < 3)
							{
								addAdsToVector(mAds2);
							}

							if(mAds2.elementAt(0).mAdded == false && mAds2.elementAt(0).mNoAd == false && mAds2.elementAt(0).mError == false)
							{
								holder.mAdLayout.removeAllViews();
								holder.mAdLayout.addView(mAds2.elementAt(0).mAdSpace, params);
								mAds2.elementAt(0).mAdSpace.runAd();
								currentAdSpace = mAds2.elementAt(0).mAdSpace;
								mAds2.elementAt(0).mAdded = true;
								if(mAds2.elementAt(0).mClosed == false)
								{
									mAds2.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
								}
								else
								{
									mAds2.elementAt(0).mAdSpace.setVisibility(View.GONE);
								}
							}
							else if(mAds2.elementAt(0).mAdded == true && mAds2.elementAt(0).mClosed == false)
							{
								mAds2.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
							}
							else
							{
								mAds2.elementAt(0).mAdSpace.setVisibility(View.GONE);
							}
						}
						else if(bandOffset == 10)
						{
							if(mAds2.size() < 3)
							{
								addAdsToVector(mAds2);
							}

							if(mAds2.elementAt(1).mAdded == false && mAds2.elementAt(1).mNoAd == false && mAds2.elementAt(1).mError == false)
							{
								holder.mAdLayout.removeAllViews();
								holder.mAdLayout.addView(mAds2.elementAt(1).mAdSpace, params);
								mAds2.elementAt(1).mAdSpace.runAd();
								currentAdSpace = mAds2.elementAt(1).mAdSpace;
								mAds2.elementAt(1).mAdded = true;
								if(mAds2.elementAt(1).mClosed == false)
								{
									mAds2.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
								}
								else
								{
									mAds2.elementAt(1).mAdSpace.setVisibility(View.GONE);
								}
							}
							else if(mAds2.elementAt(1).mAdded == true && mAds2.elementAt(1).mClosed == false)
							{
								mAds2.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
							}
							else
							{
								mAds2.elementAt(1).mAdSpace.setVisibility(View.GONE);
							}
						}
						else if(bandOffset == 20)
						{
							if(mAds2.size() < 3)
							{
								addAdsToVector(mAds2);
							}

							if(mAds2.elementAt(2).mAdded == false && mAds2.elementAt(2).mNoAd == false && mAds2.elementAt(2).mError == false)
							{
								holder.mAdLayout.removeAllViews();
								holder.mAdLayout.addView(mAds2.elementAt(2).mAdSpace, params);
								mAds2.elementAt(2).mAdSpace.runAd();
								currentAdSpace = mAds2.elementAt(2).mAdSpace;
								mAds2.elementAt(2).mAdded = true;
								if(mAds2.elementAt(2).mClosed == false)
								{
									mAds2.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
								}
								else
								{
									mAds2.elementAt(2).mAdSpace.setVisibility(View.GONE);
								}
							}
							else if(mAds2.elementAt(2).mAdded == true && mAds2.elementAt(2).mClosed == false)
							{
								mAds2.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
							}
							else
							{
								mAds2.elementAt(2).mAdSpace.setVisibility(View.GONE);
							}
						}
					}
					else if(cycleOffset >= 60 && cycleOffset < 90)
					{
						if(bandOffset == 0)
						{
							if(mAds3.size() < 3)
							{
								addAdsToVector(mAds3);
							}

							mAds3.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);

							if(mAds3.elementAt(0).mAdded == false && mAds3.elementAt(0).mNoAd == false && mAds3.elementAt(0).mError == false)
							{
								holder.mAdLayout.removeAllViews();
								holder.mAdLayout.addView(mAds3.elementAt(0).mAdSpace, params);
								mAds3.elementAt(0).mAdSpace.runAd();
								currentAdSpace = mAds3.elementAt(0).mAdSpace;
								mAds3.elementAt(0).mAdded = true;
								if(mAds3.elementAt(0).mClosed == false)
								{
									mAds3.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
								}
								else
								{
									mAds3.elementAt(0).mAdSpace.setVisibility(View.GONE);
								}
							}
							else if(mAds3.elementAt(0).mAdded == true && mAds3.elementAt(0).mClosed == false)
							{
								mAds3.elementAt(0).mAdSpace.setVisibility(View.VISIBLE);
							}
							else
							{
								mAds3.elementAt(0).mAdSpace.setVisibility(View.GONE);
							}
						}
						else if(bandOffset == 10)
						{
							if(mAds3.size() < 3)
							{
								addAdsToVector(mAds3);
							}

							if(mAds3.elementAt(1).mAdded == false && mAds3.elementAt(1).mNoAd == false && mAds3.elementAt(1).mError == false)
							{
								holder.mAdLayout.removeAllViews();
								holder.mAdLayout.addView(mAds3.elementAt(1).mAdSpace, params);
								mAds3.elementAt(1).mAdSpace.runAd();
								currentAdSpace = mAds3.elementAt(1).mAdSpace;
								mAds3.elementAt(1).mAdded = true;
								if(mAds3.elementAt(1).mClosed == false)
								{
									mAds3.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
								}
								else
								{
									mAds3.elementAt(1).mAdSpace.setVisibility(View.GONE);
								}
							}
							else if(mAds3.elementAt(1).mAdded == true && mAds3.elementAt(1).mClosed == false)
							{
								mAds3.elementAt(1).mAdSpace.setVisibility(View.VISIBLE);
							}
							else
							{
								mAds3.elementAt(1).mAdSpace.setVisibility(View.GONE);
							}
						}
						else if(bandOffset == 20)
						{
							if(mAds3.size() < 3)
							{
								addAdsToVector(mAds3);
							}

							if(mAds3.elementAt(2).mAdded == false && mAds3.elementAt(2).mNoAd == false && mAds3.elementAt(2).mError == false)
							{
								holder.mAdLayout.removeAllViews();
								holder.mAdLayout.addView(mAds3.elementAt(2).mAdSpace, params);
								mAds3.elementAt(2).mAdSpace.runAd();
								currentAdSpace = mAds3.elementAt(2).mAdSpace;
								mAds3.elementAt(2).mAdded = true;
								if(mAds3.elementAt(2).mClosed == false)
								{
									mAds3.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
								}
								else
								{
									mAds3.elementAt(2).mAdSpace.setVisibility(View.GONE);
								}
							}
							else if(mAds3.elementAt(2).mAdded == true && mAds3.elementAt(2).mClosed == false)
							{
								mAds3.elementAt(2).mAdSpace.setVisibility(View.VISIBLE);
							}
							else
							{
								mAds3.elementAt(2).mAdSpace.setVisibility(View.GONE);
							}
						}
					}
				}
				catch(Exception e)
				{
					Log.v("Debug", "Exception: " + e);
				}
				catch(OutOfMemoryError ex)
				{
					Log.v("Debug", "Out of memory: " + ex);
				}
			}

            return convertView;
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		mContext = getActivity();
		mBlogEntries = new Vector<BlogEntry>();
		mDownloadingImages = new Vector<String>();
		mImages = new Vector<DrawableObject>();

		mAds1 = new Vector<AdSpaceObject>();
		mAds2 = new Vector<AdSpaceObject>();
		mAds3 = new Vector<AdSpaceObject>();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (isVisible())
		{
			updateFragment();
		}

		if(currentAdSpace != null)
		{
			currentAdSpace.resume();
		}

		// Destroys and drops every AdSpaceObject so the next ad rows build new AdSpaces. The
		// running ad is resumed first because currentAdSpace still holds it.
		destroyAds();
		mAds1.removeAllElements();
		mAds2.removeAllElements();
		mAds3.removeAllElements();

		updateLanguage();

		if(mBlogEntries.size() == 0)
		{
			if(!mLoadingEntries)
			{
				mPageIndex = 0;
				mBlogEntries.removeAllElements();
				mMoreEntries = true;
				getBlogEntries();
			}
		}
	}

	/**
	 * Reads the stored auth key, with an empty string as the default, and the current language,
	 * then asks for page mPageIndex; the answer arrives in response on this fragment.
	 */
	private void getBlogEntries()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String authKey = sharedPrefs.getString("AuthKey", "");
		// Set before the request so onScroll does not start another one. Its response clears it,
		// a failed one too, so a later scroll or resume asks again.
		mLoadingEntries = true;
		Utility.showLoadingDialog(mContext);
		NetCom netCom =  new NetCom(getActivity(), this);
		// The request is built fresh each time with this fragment as the listener.
		netCom.getBlogEntries(authKey, Utility.getLanguage(mContext), mPageIndex, 999);
	}

	@Override
	public void updateFragment()
	{
		Utility.sendTrackActivity(getActivity(), "BlogEntries_Page");
	}

	@Override
	public void response(NetComResponse response)
	{
		// Each branch hides the loading dialog shown in getBlogEntries and clears mLoadingEntries,
		// except a success for another request type, which leaves the flag set.
		if (response.mResponse == NetComResponse.NetComEnum.SUCCESS)
		{
			Utility.hideLoadingDialog();
			if (response.mRequestType == NetCom.RequestType.GET_BLOG_ENTRIES)
			{
				mLoadingEntries = false;
				@SuppressWarnings("unchecked")
				Vector<BlogEntry> vectorList = (Vector<BlogEntry>) response.mResponseObject;

				// An empty page means the server has nothing more, so mMoreEntries stops any
				// further requests from onScroll.
				if (vectorList.size() == 0)
				{
					mMoreEntries = false;
				}
				else
				{
					for (int i = 0; i < vectorList.size(); i++)
					{
						mBlogEntries.add(vectorList.elementAt(i));
					}

					// The index advances only after entries arrive, so a failed request is retried
					// for the same page.
					mPageIndex++;

					// getCount grows with the entry count, for example from 10 to 20 entries it
					// goes from 12 to 23 rows, so the list must be told to re-read the adapter.
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		else if (response.mResponse == NetComResponse.NetComEnum.FAILURE)
		{
			Utility.hideLoadingDialog();
			mLoadingEntries = false;
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext) , Toast.LENGTH_SHORT).show();
		}
		else
		{
			Utility.hideLoadingDialog();
			mLoadingEntries = false;
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause()
	{
		if(currentAdSpace != null)
		{
			currentAdSpace.pause();
		}

		// The cached bitmaps and the download marks are dropped together, so rows bound after the
		// pause download their images again.
		mImages.removeAllElements();
		mDownloadingImages.removeAllElements();
		super.onPause();
	}

	/**
	 * Appends three new AdSpaces to the given set, one for each of the three SIDs, picking the
	 * variant of each SID by the market setting. This fragment listens to both the events and the
	 * errors of every AdSpace.
	 */
	public void addAdsToVector(Vector<AdSpaceObject> vector)
	{
		AdSpace newAd = new AdSpace(mContext);

		if (Utility.getMarket(mContext).equals("Germany"))
		{
			newAd.setSID(getString(R.string.widespace_inspiration_1_de));
		}
		else
		{
			newAd.setSID(getString(R.string.widespace_inspiration_1));
		}

		newAd.setAdErrorEventListener(this);
		newAd.setAdEventListener(this);

		AdSpaceObject adSpaceObject = new AdSpaceObject();
		adSpaceObject.mAdSpace = newAd;
		adSpaceObject.mIsLoading = true;

		// Elements are added in SID order 1, 2, 3, which getView relies on when it reads index 0,
		// 1 and 2 for band offsets 0, 10 and 20.
		vector.add(adSpaceObject);

		AdSpace newAd2 = new AdSpace(mContext);

		if (Utility.getMarket(mContext).equals("Germany"))
		{
			newAd2.setSID(getString(R.string.widespace_inspiration_2_de));
		}
		else
		{
			newAd2.setSID(getString(R.string.widespace_inspiration_2));
		}

		newAd2.setAdErrorEventListener(this);
		newAd2.setAdEventListener(this);

		AdSpaceObject adSpaceObject2 = new AdSpaceObject();
		adSpaceObject2.mAdSpace = newAd2;
		adSpaceObject2.mIsLoading = true;

		vector.add(adSpaceObject2);

		AdSpace newAd3 = new AdSpace(mContext);

		if (Utility.getMarket(mContext).equals("Germany"))
		{
			newAd3.setSID(getString(R.string.widespace_inspiration_3_de));
		}
		else
		{
			newAd3.setSID(getString(R.string.widespace_inspiration_3));
		}

		newAd3.setAdErrorEventListener(this);
		newAd3.setAdEventListener(this);

		AdSpaceObject adSpaceObject3 = new AdSpaceObject();
		adSpaceObject3.mAdSpace = newAd3;
		adSpaceObject3.mIsLoading = true;

		vector.add(adSpaceObject3);
	}

	@Override
	public void onAdClosed(AdSpace adspace, AdInfo.AdType adType)
	{
		// The AdSpace is matched by equals in all three sets; the flag takes effect the next time
		// getView binds that row.
		for(int i = 0; i < mAds1.size(); i++)
		{
			if(mAds1.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds1.elementAt(i).mClosed = true;
			}
		}

		for(int i = 0; i < mAds2.size(); i++)
		{
			if(mAds2.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds2.elementAt(i).mClosed = true;
			}
		}

		for(int i = 0; i < mAds3.size(); i++)
		{
			if(mAds3.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds3.elementAt(i).mClosed = true;
			}
		}
	}

	@Override
	public void onAdClosing(AdSpace adspace, AdInfo.AdType adType)
	{
	}

	@Override
	public void onAdLoaded(AdSpace adspace, AdInfo.AdType adType)
	{
		// Sets mLoaded on the matching object in each set.
		for(int i = 0; i < mAds1.size(); i++)
		{
			if(mAds1.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds1.elementAt(i).mLoaded = true;
			}
		}

		for(int i = 0; i < mAds2.size(); i++)
		{
			if(mAds2.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds2.elementAt(i).mLoaded = true;
			}
		}

		for(int i = 0; i < mAds3.size(); i++)
		{
			if(mAds3.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds3.elementAt(i).mLoaded = true;
			}
		}
	}

	@Override
	public void onAdLoading(AdSpace adspace)
	{
	}

	@Override
	public void onNoAdRecieved(AdSpace adspace)
	{
		// A no-fill flag keeps an ad that has not been added from ever being placed in a row.
		for(int i = 0; i < mAds1.size(); i++)
		{
			if(mAds1.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds1.elementAt(i).mNoAd = true;
			}
		}

		for(int i = 0; i < mAds2.size(); i++)
		{
			if(mAds2.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds2.elementAt(i).mNoAd = true;
			}
		}

		for(int i = 0; i < mAds3.size(); i++)
		{
			if(mAds3.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds3.elementAt(i).mNoAd = true;
			}
		}
	}

	@Override
	public void onFailedWithError(Object adspace, ExceptionTypes exceptionType, String message, Exception exception)
	{
		// The source arrives as an Object, so it is matched against the stored AdSpaces with
		// equals, the same way as in the other callbacks.
		Log.v("Debug", "onFailedWithError: " + exceptionType + " " + message + " " + exception);

		for(int i = 0; i < mAds1.size(); i++)
		{
			if(mAds1.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds1.elementAt(i).mError = true;
			}
		}

		for(int i = 0; i < mAds2.size(); i++)
		{
			if(mAds2.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds2.elementAt(i).mError = true;
			}
		}

		for(int i = 0; i < mAds3.size(); i++)
		{
			if(mAds3.elementAt(i).mAdSpace.equals(adspace))
			{
				mAds3.elementAt(i).mError = true;
			}
		}
	}

	@Override
	public void onPrefetchAd(AdSpace adspace, PrefetchStatus state)
	{
	}

	@Override
	public void onAdPresenting(AdSpace adspace, boolean interstitial, AdInfo.AdType adType)
	{
	}

	@Override
	public void onAdPresented(AdSpace adspace, boolean interstitial, AdInfo.AdType adType)
	{
	}

	@Override
	public void onAdDismissing(AdSpace adspace, boolean interstitial, AdInfo.AdType adType)
	{
	}

	@Override
	public void onAdDismissed(AdSpace adspace, boolean interstitial, AdInfo.AdType adType)
	{
	}

	@Override
	public void onDestroyView()
	{
		// Every ad still held is destroyed here, the most recently started one among them.
		destroyAds();

		super.onDestroyView();
	}

	/**
	 * Destroys the AdSpaces of all three sets, before the sets are dropped or the view goes.
	 */
	private void destroyAds()
	{
		// Arrays.asList gives one loop over the three sets; a set that is still empty is simply
		// skipped.
		for (Vector<AdSpaceObject> ads : Arrays.asList(mAds1, mAds2, mAds3))
		{
			for (AdSpaceObject ad : ads)
			{
				ad.mAdSpace.destroy();
			}
		}
		// Cleared so that onPause and onResume do not call pause or resume on an AdSpace that has
		// been destroyed.
		currentAdSpace = null;
	}

	private void startDownloadImage(ImageIdentifier id, String url, int width, int height)
	{
		// Compares entry ids in string form against mDownloadingImages and stops scanning at the
		// first match by moving i to the end.
		boolean isDownloading = false;

		for (int i = 0; i < mDownloadingImages.size(); i++)
		{
			if (mDownloadingImages.get(i).equals(String.valueOf(id.mId)))
			{
				isDownloading = true;
				i = mDownloadingImages.size();
			}
		}

		if (!isDownloading)
		{
			// The id is marked before the request goes out, so a rebind while the download runs
			// does not request it again. The mark stays after success, and mImages then serves the
			// bitmap.
			mDownloadingImages.add(String.valueOf(id.mId));
			NetWrapper netWrapper = new NetWrapper(mContext, this);
			netWrapper.downloadImage(id, url, width, height);
		}
	}

	@Override
	public void imageDownloaded(Object identifier, Bitmap image)
	{
		// Callbacks that arrive after mDestroyed has been set are ignored.
		if(!mDestroyed)
		{
			try
			{
				ImageIdentifier id = (ImageIdentifier) identifier;

	            for(int i = 0; i < mBlogEntries.size(); i++)
				{
	                // Ids are compared as strings; the loop stops at the first matching entry by
	                // setting i to the size.
	                if(String.valueOf(mBlogEntries.get(i).mBlogEntryID).equals(String.valueOf(id.mId)))
					{
						DrawableObject streamObject = new DrawableObject();
						streamObject.mId = id.mId;
						streamObject.mDrawable = image;
						mImages.add(streamObject);

						// Rebind the row if it is currently on screen
						int first = mListView.getFirstVisiblePosition();
						int last = mListView.getLastVisiblePosition();
						for(int j = first; j <= last; j++)
						{
							if(j == id.mPosition)
							{
								View view = mListView.getChildAt(j - first);
								mListView.getAdapter().getView(j, view, mListView);

								break;
							}
						}

						i = mBlogEntries.size();
	                }
	            }
			}
			catch(OutOfMemoryError e)
			{
				// Both caches are emptied on out-of-memory, which frees the bitmaps and lets every
				// image be requested again.
				Log.v("Debug", "OutOfMemoryError in imageDownloaded");
				mDownloadingImages.removeAllElements();
				mImages.removeAllElements();
			}
		}
    }

	@Override
	public void imageDownloadError(NetWrapper.NetWrapperError error, Object identifier, String imageURL)
	{
		if(!mDestroyed)
		{
			// Only out-of-memory resets the caches; after any other error the id stays in
			// mDownloadingImages, so that image is not requested again until onPause clears the
			// list.
			if(error == NetWrapper.NetWrapperError.OUT_OF_MEMORY)
			{
				mDownloadingImages.removeAllElements();
				mImages.removeAllElements();
			}
		}
	}

	/**
	 * Refreshes the host's tab text and the header image for the current language; it is called
	 * from onCreateView and onResume.
	 */
	private void updateLanguage()
	{
		mCallback.updateTabText();

		mHeaderImage.setBackgroundResource(Utility.setImageName(mContext, "title_whatagirlwants"));

	}
}
