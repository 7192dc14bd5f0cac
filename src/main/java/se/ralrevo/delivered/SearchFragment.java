/*
 * Shows a search form with three choices (product types, companies and a time period), fills it
 * from saved selections and server lists, and hands the chosen ids to the host activity. onResume
 * reads the saved selections from the default shared preferences, then starts a chain of requests:
 * companies, then time periods, then product types, each started from response() only after the
 * previous one succeeds. The host activity must implement SearchListener, since the click handlers
 * and updateLanguage call it. On "show result", an empty selection is widened to every loaded item
 * before the ids are passed on.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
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

public class SearchFragment extends TXLFragment implements NetCom.NetComListener {

	/**
	 * Set in onAttach; the click handlers and updateLanguage call it, so they rely on the fragment
	 * being attached first.
	 */
	private SearchListener mCallback;

	private Context mContext;

	private ImageButton mShowResultBtn;

	private TextView mProductTxtView, mCompaniesTxtView, mShowMeTxtView;

	private Vector<ProductType> mProductTypes;

	private Vector<Company> mCompanies;

	private Vector<TimePeriod> mTimePeriods;

	/**
	 * Empty string means nothing chosen; the id and name strings are comma-separated lists that
	 * the result click handler builds on and splits.
	 */
	private String mSelectedProductTypeNames, mSelectedTimePeriodName,
			mSelectedCompanyNames, mSelectedProductTypeIds,
			mSelectedCompanyIds, mSelectedTimePeriodId, mAuthKey;

	private ImageView mIwantImage, mFromImage, mShowmeImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ScrollView layout = (ScrollView) inflater.inflate(
				R.layout.search_fragment, container, false);

		mProductTxtView = (TextView) layout.findViewById(R.id.choose_products);
		mCompaniesTxtView = (TextView) layout
				.findViewById(R.id.choose_companies);
		mShowMeTxtView = (TextView) layout.findViewById(R.id.choose_showme);
		mShowResultBtn = (ImageButton) layout.findViewById(R.id.show_result);
		mIwantImage = (ImageView) layout.findViewById(R.id.imageview_iwant);
		mFromImage = (ImageView) layout.findViewById(R.id.imageview_from);
		mShowmeImage = (ImageView) layout.findViewById(R.id.imageview_showme);
		
		
		mProductTxtView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The int tells the host which choice page to open: 1 for product types, 2 for
				// companies, 3 for the time period.
				mCallback.goToSearchAlternativeFragment(1);

			}
		});

		mCompaniesTxtView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.goToSearchAlternativeFragment(2);

			}
		});

		mShowMeTxtView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.goToSearchAlternativeFragment(3);

			}
		});

		mShowResultBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// No saved product types means all of them: each loaded id is appended with a
				// trailing comma, so ids 3 and 7 give "3,7,". If the list has not loaded yet, the
				// string stays empty. The field itself is changed, so the widened list stays until
				// onResume reloads the saved value.
				if (mSelectedProductTypeIds.equals("")) {

					for (int i = 0; i < mProductTypes.size(); i++) {

						mSelectedProductTypeIds += mProductTypes.elementAt(i).mProductTypeId
								+ ",";
					}
				}

				if (mSelectedCompanyIds.equals("")) {

					for (int i = 0; i < mCompanies.size(); i++) {

						mSelectedCompanyIds += mCompanies.elementAt(i).mCompanyId
								+ ",";
					}
				}

				// Defaults to the first loaded period, the same one response() shows as the label;
				// the size check leaves the id empty when no periods have arrived.
				if (mSelectedTimePeriodId.equals("")
						&& mTimePeriods.size() > 0) {

					mSelectedTimePeriodId = mTimePeriods.elementAt(0).mTimePeriodId
							+ "";
				}

				// One analytics event per chosen name. Splitting an empty string yields one empty
				// element, so with nothing chosen a single event with an empty label is still
				// sent.
				String[] companyNames = mSelectedCompanyNames.split(",");
				for (int i = 0; i < companyNames.length; i++)

					Utility.sendAnalyticEvent(
							getActivity(),
							getString(R.string.search_gai_category),
							getString(R.string.search_gai_action_selected_company_names),
							companyNames[i], 0);
				String[] productTypes = mSelectedProductTypeNames.split(",");
				for (int i = 0; i < productTypes.length; i++)

					Utility.sendAnalyticEvent(
							getActivity(),
							getString(R.string.search_gai_category),
							getString(R.string.search_gai_action_selected_product_types),
							productTypes[i], 0);
				mCallback.goToProductPage(mSelectedCompanyIds,
						mSelectedProductTypeIds, mSelectedTimePeriodId);

			}
		});

		// Needs the image views assigned above and a callback already set by onAttach.
		updateLanguage();

		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is kept as the context for preferences, localized strings and dialogs in
		// later callbacks.
		mContext = getActivity();

		mCompanies = new Vector<Company>();
		mTimePeriods = new Vector<TimePeriod>();
		mProductTypes = new Vector<ProductType>();

		// Empty strings here let the equals("") checks run safely before onResume loads the saved
		// values.
		mSelectedProductTypeNames = "";
		mSelectedCompanyNames = "";
		mSelectedCompanyIds = "";
		mSelectedProductTypeIds = "";
		mSelectedTimePeriodName = "";
		mSelectedTimePeriodId = "";

	}

	@Override
	public void onResume() {
		super.onResume();

		// Only counts the page view when the fragment is actually shown.
		if(isVisible())
			updateFragment();
		
		updateLanguage();

		// Saved selections are reloaded on every resume, so choices made on the alternative pages
		// appear when the user returns.
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mAuthKey = sharedPrefs.getString("AuthKey", "");

		mSelectedProductTypeNames = sharedPrefs.getString(
				"ProductTypeNames", "");

		mSelectedCompanyNames = sharedPrefs.getString("CompanyNames",
				"");

		mSelectedCompanyIds = sharedPrefs.getString("CompanyIds", "");

		mSelectedProductTypeIds = sharedPrefs.getString(
				"ProductTypeIds", "");

		mSelectedTimePeriodName = sharedPrefs.getString(
				"TimePeriodName", "");

		mSelectedTimePeriodId = sharedPrefs.getString("TimePeriodId",
				"");

		// Each label shows the saved names if any, otherwise a localized prompt.
		if (!mSelectedProductTypeNames.equals(""))
			mProductTxtView.setText(mSelectedProductTypeNames);
		else
			mProductTxtView.setText(Utility.getString(
					"search_product_types", mContext));

		if (!mSelectedCompanyNames.equals(""))
			mCompaniesTxtView.setText(mSelectedCompanyNames);
		else
			mCompaniesTxtView.setText(Utility.getString(
					"search_companies", mContext));

		if (!mSelectedTimePeriodName.equals(""))
			mShowMeTxtView.setText(mSelectedTimePeriodName);
		else
			mShowMeTxtView.setText(Utility.getString(
					"search_time_period", mContext));
		
		// The dialog is hidden by the first response, whether it succeeds or fails; the later
		// steps of the chain run without it.
		Utility.showLoadingDialog(mContext);
		
		NetCom netCom = new NetCom(getActivity(), this);
		// Starts the request chain; the reply arrives in response() with request type
		// GET_COMPANIES.
		netCom.getCompanies(mAuthKey, Utility.getLanguageForWS(mContext), "");

	}
	
	@Override
	public void updateFragment()
	{
		Utility.sendTrackActivity(getActivity(), "Search_Page");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement SearchListener; otherwise the cast fails and is rethrown
			// with the activity name in the message.
			mCallback = (SearchListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ProductListener");
		}
	}

	// The container Activity must implement this interface so the fragment
	// can tell it to navigate between the search pages
	public interface SearchListener {
		/**
		 * Called to go to companies products fragment
		 * 
		 * @param companyIds
		 * @param productTypeIds
		 * @param timePeriodId
		 * 
		 */
		public void goToProductPage(String companyIds, String productTypeIds,
				String timePeriodId);

		/**
		 * Called to go to search companies and product types fragment
		 * 
		 * @param type
		 * 
		 */
		public void goToSearchAlternativeFragment(int type);

		/**
		 * Called to update language when it's changed
		 * 
		 */
		public void updateTabText();

	}

	@Override
	public void response(NetComResponse response) {

		if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {

			Utility.hideLoadingDialog();

			if (response.mRequestType == NetCom.RequestType.GET_COMPANIES) {

				// The type of the response object follows the request type, so it is cast to match
				// the branch.
				mCompanies = (Vector<Company>) response.mResponseObject;

				// The label is reset only when nothing is saved, so a saved choice shown in
				// onResume is kept.
				if (mSelectedCompanyNames.equals(""))
					mCompaniesTxtView.setText(Utility.getString(
							"search_companies", mContext));

				// The next request starts only after companies arrive, so the three lists load one
				// after another.
				NetCom netCom = new NetCom(getActivity(), this);
				netCom.getTimePeriods(mAuthKey,
						Utility.getLanguage(mContext));
			} else if (response.mRequestType == NetCom.RequestType.GET_TIME_PERIODS) {

				mTimePeriods = (Vector<TimePeriod>) response.mResponseObject;

				// With no saved period, the first loaded one is shown, matching the default id
				// used when the result button is pressed.
				if (mSelectedTimePeriodName.equals(""))
					mShowMeTxtView
							.setText(mTimePeriods.elementAt(0).mTimePeriodName);

				NetCom netCom = new NetCom(getActivity(), this);
				netCom.getProductTypes(mAuthKey, Utility.getLanguage(mContext));

			} else if (response.mRequestType == NetCom.RequestType.GET_PRODUCT_TYPES) {

				// Last step of the chain; no further request follows.
				mProductTypes = (Vector<ProductType>) response.mResponseObject;

				if (mSelectedProductTypeNames.equals(""))
					mProductTxtView.setText(mProductTypes.elementAt(0).mProductTypeName);
			}
		} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE) {
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(),
					Utility.getString("network_loading_failed", mContext),
					Toast.LENGTH_SHORT).show();
		} else {
			Utility.hideLoadingDialog();
			Toast.makeText(getActivity(),
					Utility.getString("network_loading_failed", mContext),
					Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Chooses the language-specific image for each fixed graphic, then asks the host to refresh
	 * its tab titles as well.
	 */
	private void updateLanguage()
	{
		mShowResultBtn.setBackgroundResource(Utility.setImageName(mContext, "button_visaresultat"));
		mIwantImage.setBackgroundResource(Utility.setImageName(mContext, "text_iwant"));
		mFromImage.setBackgroundResource(Utility.setImageName(mContext, "text_from"));
		mShowmeImage.setBackgroundResource(Utility.setImageName(mContext, "text_showme"));
		
		mCallback.updateTabText();
		

	}

}
