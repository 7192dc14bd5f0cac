/*
 * Shows a selectable list of product types, companies or time periods fetched from a web service,
 * and hands the chosen names and ids back to the hosting activity. The mode integer read from the
 * fragment arguments picks which of the three vectors drives the list, the header image, the click
 * handling and the done button. onAttach stores the activity as the listener, and onResume starts
 * the fetch for the current mode. response swaps the fetched vector in and refreshes the inner
 * adapter. Row clicks toggle the checked flag on the list items themselves, and the done button
 * walks those flags and passes the result to goBackToSearchFragment.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import se.ralrevo.delivered.objects.Company;
import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.ProductType;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.TimePeriod;
import se.ralrevo.delivered.objects.Utility;

public class SearchAlternativeFragment extends TXLFragment implements NetCom.NetComListener {
	private Context mContext;
	private String mAuthKey;
	private ListView mListView;
	private EfficientAdapter mAdapter;
	private SearchAlternativeListener mCallback;
	private int mIntFromSearch; // 1 = product, 2 = company, 3 = time period
	/**
	 * The three vectors start empty, so getCount and getView work before any response arrives;
	 * response replaces the one for the current mode.
	 */
	private Vector<ProductType> mProductTypes;
	private Vector<Company> mCompanies;
	private Vector<TimePeriod> mTimePeriods;
	private ImageButton mDoneBtn;
	private ImageView mImageView;

	// Container Activity must implement this interface
	public interface SearchAlternativeListener {
		/**
		 * Each call fills only the name and id pair for the mode that was open; the other four
		 * arguments arrive as empty strings.
		 */
		public void goBackToSearchFragment(String productName, String productId, String companyName, String companyId, String timePeriodName, String timePeriodId);
		public void updateTabText();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

		// get activity and store in mContext
		mContext = this.getActivity();

		mTimePeriods = new Vector<TimePeriod>();
		mCompanies = new Vector<Company>();
		mProductTypes = new Vector<ProductType>();
		mIntFromSearch = 0;

		// Get the auth key
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Empty string when no "AuthKey" is stored; the value is passed unchanged to every NetCom
		// request.
		mAuthKey = sharedPrefs.getString("AuthKey", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.search_alternative_fragment, container, false);

        // Mode defaults to 0 when there are no arguments or no key; in mode 0 no header image is
        // set, getCount returns 0 and onResume starts no request.
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("IntFromSearch"))
        	mIntFromSearch = bundle.getInt("IntFromSearch");
        else
        	mIntFromSearch = 0;

        mImageView = (ImageView) view.findViewById(R.id.imageview);
		mDoneBtn = (ImageButton) view.findViewById(R.id.done_btn);

		if (mIntFromSearch == 1) {
			// The header image resource id comes from Utility.setImageName with a base name per
			// mode, and the bitmap is scaled before display.
			Bitmap image = BitmapFactory.decodeResource(getResources(), Utility.setImageName(mContext, "text_iwant"));
			mImageView.setImageBitmap(Utility.scaleBitmap(getActivity(), image, 282, 60));
		} else if (mIntFromSearch == 2) {
			Bitmap image = BitmapFactory.decodeResource(getResources(), Utility.setImageName(mContext, "text_from"));
			mImageView.setImageBitmap(Utility.scaleBitmap(getActivity(), image, 282, 60));
		} else if (mIntFromSearch == 3) {
			Bitmap image = BitmapFactory.decodeResource(getResources(), Utility.setImageName(mContext, "text_showme"));
			mImageView.setImageBitmap(Utility.scaleBitmap(getActivity(), image, 282, 60));
		}

		mAdapter = new EfficientAdapter(mContext);

		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setDrawingCacheEnabled(false);
		mListView.setSelector(R.drawable.listview_search_selector);
		// Clicks toggle the checked flag stored on the data object at that position, so the
		// selection lives in the vectors rather than in the row views and survives row recycling.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			    if (mIntFromSearch == 1) {
					if (!mProductTypes.elementAt(position).mProductTypeChecked) {
						mProductTypes.elementAt(position).mProductTypeChecked = true;
					} else {
						mProductTypes.elementAt(position).mProductTypeChecked = false;
					}
				} else if (mIntFromSearch == 2) {
					if (!mCompanies.elementAt(position).mCompanyChecked) {
						mCompanies.elementAt(position).mCompanyChecked = true;
					} else {
						mCompanies.elementAt(position).mCompanyChecked = false;
					}
			    } else if (mIntFromSearch == 3) {
					// Time periods are single choice: checking one clears every other entry whose
					// id differs, so only entries sharing that id stay checked together.
					// Unchecking leaves none checked.
					if (!mTimePeriods.elementAt(position).mTimePeriodChecked) {
						mTimePeriods.elementAt(position).mTimePeriodChecked = true;

						for (int i = 0; i < mTimePeriods.size(); i++) {
							if(!mTimePeriods.elementAt(position).mTimePeriodId.equals(mTimePeriods.elementAt(i).mTimePeriodId)) {
								mTimePeriods.elementAt(i).mTimePeriodChecked = false;
							}
						}
					} else {
						mTimePeriods.elementAt(position).mTimePeriodChecked = false;
					}
				}

			    // Needed so getView redraws the marker visibility for the rows whose flags
			    // changed.
			    mAdapter.notifyDataSetChanged();
			}
		});

		mDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ev) {
				String productText = "";
				String productIds = "";
				String companyText = "";
				String companyIds = "";
				String timePeriodText = "";
				String timePeriodIds = "";
				// Only the first checked name goes into the display text.
				boolean firstNameShown = false;

				if (mIntFromSearch == 1) {
					for (int i = 0; i < mProductTypes.size(); i++) {
						if (mProductTypes.elementAt(i).mProductTypeChecked) {
							if (!firstNameShown) {
								// Example: with products A (id 3) and B (id 7) checked,
								// productText becomes "A..." and productIds "3,7," with a trailing
								// comma; one checked item still gets the "..." suffix, and with
								// none checked both stay empty.
								productText = mProductTypes.elementAt(i).mProductTypeName + "...";
								firstNameShown = true;
							}
							productIds = productIds + mProductTypes.elementAt(i).mProductTypeId + ",";
						}
					}

					mCallback.goBackToSearchFragment(productText, productIds, companyText, companyIds, timePeriodText, timePeriodIds);
				} else if (mIntFromSearch == 2) {
					for (int i = 0; i < mCompanies.size(); i++) {
						if (mCompanies.elementAt(i).mCompanyChecked) {
							if (!firstNameShown) {
								companyText = mCompanies.elementAt(i).mCompanyName + "...";
								firstNameShown = true;
							}
							companyIds = companyIds + mCompanies.elementAt(i).mCompanyId + ",";
						}
					}

					mCallback.goBackToSearchFragment(productText, productIds, companyText, companyIds, timePeriodText, timePeriodIds);
				} else if (mIntFromSearch == 3) {
					// Takes the first checked period only; with none checked the text and id stay
					// empty.
					for (int i = 0; i < mTimePeriods.size(); i++) {
						if (mTimePeriods.elementAt(i).mTimePeriodChecked) {
							timePeriodText = mTimePeriods.elementAt(i).mTimePeriodName;
							timePeriodIds = mTimePeriods.elementAt(i).mTimePeriodId;
							break;
						}
					}

					mCallback.goBackToSearchFragment(productText, productIds, companyText, companyIds, timePeriodText, timePeriodIds);
				}
			}
		});

		// mDoneBtn must already be found above, since updateLanguage sets its background.
		updateLanguage();
		
        return view;
    }

	// Called when the fragment attaches to the Activity
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that container activity implement the callback interface
        try {
        	// onAttach runs before onCreate and onCreateView, so mCallback is set by the time
        	// updateLanguage and the click handlers use it.
        	mCallback = (SearchAlternativeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SearchListener");
        }
    }

	@Override
    public void onResume() {
        super.onResume();
        // Tracking is sent only while the fragment is visible, but the language update and the
        // fetch below run on every resume.
        if (isVisible()) {
        	updateFragment();
        }
        updateLanguage();

        // A fresh request runs on every resume, and the loading dialog stays up until response
        // hides it. Product types and time periods use getLanguage, while companies use
        // getLanguageForWS and an empty extra argument.
        if (mIntFromSearch == 1) {
            // Network controller, get the product types via web service
			Utility.showLoadingDialog(mContext);

			NetCom netCom = new NetCom(getActivity(), this);
        	netCom.getProductTypes(mAuthKey, Utility.getLanguage(mContext));
        } else if (mIntFromSearch == 2) {
            // Network controller, get the companies via web service
			Utility.showLoadingDialog(mContext);

			NetCom netCom = new NetCom(getActivity(), this);
        	netCom.getCompanies(mAuthKey, Utility.getLanguageForWS(mContext), "");
        } else if (mIntFromSearch == 3) {
            // Network controller, get the time periods via web service
			Utility.showLoadingDialog(mContext);

			NetCom netCom = new NetCom(getActivity(), this);
			netCom.getTimePeriods(mAuthKey, Utility.getLanguage(mContext));
        }
	}

	@Override
	public void updateFragment() {
		Utility.sendTrackActivity(this.getActivity(), "SearchAlternative_Page");
	}

	@Override
	public void response(NetComResponse response) {
        // Every outcome hides the loading dialog; both non-success branches show the same failure
        // toast.
        if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
			Utility.hideLoadingDialog();

    		// The request type decides which vector is replaced; the adapter reads the fragment
    		// fields on each call, so assigning the new vector and notifying is enough to show it.
    		if (response.mRequestType == NetCom.RequestType.GET_PRODUCT_TYPES) {
    			// Add the product types to the list
    			mProductTypes = (Vector<ProductType>) response.mResponseObject;
    			mAdapter.notifyDataSetChanged();
    		} else if (response.mRequestType == NetCom.RequestType.GET_COMPANIES) {
    			// Add the companies to the list
    			mCompanies = (Vector<Company>) response.mResponseObject;
    			mAdapter.notifyDataSetChanged();
    		} else if (response.mRequestType == NetCom.RequestType.GET_TIME_PERIODS) {
    			// Add the time periods to the list
    			mTimePeriods = (Vector<TimePeriod>) response.mResponseObject;
    			mAdapter.notifyDataSetChanged();
    		}
        } else if (response.mResponse == NetComResponse.NetComEnum.FAILURE) {
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
        } else {
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
        }
	}

    /**
     * Update titles and images of the object in this fragment
     */
	private void updateLanguage() {
		// The background resource name is resolved through Utility.setImageName, then the host is
		// asked to refresh its tab text.
		mDoneBtn.setBackgroundResource(Utility.setImageName(mContext, "button_klarmedval"));

		mCallback.updateTabText();
	}

	/**
	 * Reads the outer fragment's mode and vectors directly rather than keeping its own copy, so
	 * every count, item and row follows whichever vector the mode selects.
	 */
	private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list
         */
        @Override
        public int getCount() {
			// Mode 0 or any other value outside 1 to 3 yields an empty list.
			if (mIntFromSearch == 1) {
				return mProductTypes.size();
			} else if (mIntFromSearch == 2) {
				return mCompanies.size();
			} else if (mIntFromSearch == 3) {
				return mTimePeriods.size();
			} else {
				return 0;
			}
        }

        /**
         * The item at the given position in the current list
         */
        @Override
        public Object getItem(int position) {
			// Returns null outside modes 1 to 3; getCount is 0 then, so the list never asks for a
			// position.
			if (mIntFromSearch == 1) {
				return mProductTypes.get(position);
			} else if (mIntFromSearch == 2) {
				return mCompanies.get(position);
			} else if (mIntFromSearch == 3) {
				return mTimePeriods.get(position);
			} else {
				return null;
			}
        }

        @Override
        public long getItemId(int position) {
			// Product and time period ids are strings parsed with Integer.parseInt, so a
			// non-numeric id throws NumberFormatException; company ids are returned as stored.
			if (mIntFromSearch == 1) {
				ProductType productType = (ProductType) this.getItem(position);
				return Integer.parseInt(productType.mProductTypeId);
			} else if (mIntFromSearch == 2) {
				Company company = (Company) this.getItem(position);
				return company.mCompanyId;
			} else if (mIntFromSearch == 3) {
				TimePeriod timePeriod = (TimePeriod) this.getItem(position);
				return Integer.parseInt(timePeriod.mTimePeriodId);
			} else {
				return 0;
			}
        }

        /**
         * Make a view to hold each row
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
            // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row
            // When convertView is not null, we can reuse it directly, there is no need to reinflate it
            // We only inflate a new View when the convertView supplied by ListView is null.
            if (convertView == null) {
                // Inflated without a parent; the holder is stored as the view's tag so recycled
                // rows skip the findViewById lookups.
                convertView = mInflater.inflate(R.layout.row_search_alternative, null);

                holder = new ViewHolder();
                holder.mTextView = (TextView) convertView.findViewById(R.id.textview);
                holder.mHighlight = (ImageView) convertView.findViewById(R.id.imageview_highlight);
                holder.mMarked = (ImageView) convertView.findViewById(R.id.imageview_marked);

                // Bind the data
                convertView.setTag(holder);
                holder.mHighlight.setTag(1);
            } else {
                // Get the ViewHolder back to get fast access to the TextView and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

			// Both the text and the marker visibility are set on every call, because a recycled
			// row may still show a previous item's state.
			if (mIntFromSearch == 1) {
				ProductType temp = mProductTypes.elementAt(position);
				holder.mTextView.setText(temp.mProductTypeName);

				if (temp.mProductTypeChecked) {
					holder.mMarked.setVisibility(View.VISIBLE);
				} else {
					holder.mMarked.setVisibility(View.INVISIBLE);
				}
			} else if (mIntFromSearch == 2) {
				Company temp = mCompanies.elementAt(position);
				holder.mTextView.setText(temp.mCompanyName);

				if (temp.mCompanyChecked) {
					holder.mMarked.setVisibility(View.VISIBLE);
				} else {
					holder.mMarked.setVisibility(View.INVISIBLE);
				}
			} else {
				// This final branch serves mode 3; other modes never reach it because getCount
				// returns 0 outside modes 1 to 3.
				TimePeriod temp = mTimePeriods.elementAt(position);
				holder.mTextView.setText(temp.mTimePeriodName);

				if (temp.mTimePeriodChecked) {
					holder.mMarked.setVisibility(View.VISIBLE);
				} else {
					holder.mMarked.setVisibility(View.INVISIBLE);
				}
			}

            return convertView;
        }

        /**
         * Holds the row's child views, found once when the row is inflated.
         */
        public class ViewHolder {
        	TextView mTextView;
            ImageView mHighlight;
            ImageView mMarked;
        }
    }
}
