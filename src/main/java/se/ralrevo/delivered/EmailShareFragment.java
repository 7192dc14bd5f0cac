/*
 * Lets the user email either their whole list or a single product to an address, together with a
 * sender name. The host activity must implement EmailShareListener, which onAttach enforces.
 * onCreate then reads the auth key saved at login. onCreateView wires Send to the NetCom call
 * chosen by ProductId and wires Cancel to the listener. NetCom answers through response(), which
 * hides the loading dialog and then shows either a confirmation alert, whose OK button returns via
 * goBackFromEmailShare, or a network_loading_failed toast.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

public class EmailShareFragment extends TXLFragment implements NetCom.NetComListener {

	private EditText mToEmail;
	private EditText mFromName;
	private Button mSendBtn;
	private Button mCancelBtn;
	/**
	 * A value of 0 means the whole list is shared; any other value is the id of the product to
	 * email.
	 */
	private int mProductId;
	/**
	 * Read once in onCreate; it is an empty string when no AuthKey was stored.
	 */
	private String mAuthKey;
	private Context mContext;
	/**
	 * The host activity, set in onAttach. Android runs onAttach before onCreate and onCreateView,
	 * so the view code can already call it.
	 */
	private EmailShareListener mCallback;
	private TextView mEmailTextView;
	private TextView mFromTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout rootLayout = (LinearLayout) inflater.inflate(
				R.layout.email_share, container, false);
		Bundle args = getArguments();
		// Missing arguments and a missing ProductId key both give 0, so in either case the
		// fragment shares the list.
		mProductId = args != null && args.containsKey("ProductId") ? args
				.getInt("ProductId") : 0;

		mToEmail = (EditText) rootLayout.findViewById(R.id.email);
		mFromName = (EditText) rootLayout.findViewById(R.id.from);
		mSendBtn = (Button) rootLayout.findViewById(R.id.send_btn);
		mCancelBtn = (Button) rootLayout.findViewById(R.id.cancel_btn);
		mEmailTextView = (TextView) rootLayout.findViewById(R.id.email_txtview);
		mFromTextView = (TextView) rootLayout.findViewById(R.id.from_txtview);

		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ProductId of 0 selects emailMyList. With ProductId 42, emailProduct is called
				// with 42 instead. Both calls send the same auth key, language, sender name and
				// recipient.
				if (mProductId == 0) {
					Utility.showLoadingDialog(mContext);
					NetCom netCom = new NetCom(getActivity(), EmailShareFragment.this);
					netCom.emailMyList(
							mAuthKey,
							Utility.getLanguage(mContext),
							mFromName.getText().toString(),
							mToEmail.getText().toString());
				} else {
					Utility.showLoadingDialog(mContext);
					NetCom netCom = new NetCom(getActivity(), EmailShareFragment.this);
					netCom.emailProduct(
							mAuthKey,
							Utility.getLanguage(mContext), mProductId,
							mFromName.getText().toString(),
							mToEmail.getText().toString());
				}
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel sends nothing and simply hands control back to the host.
				mCallback.goBackFromEmailShare();
			}
		});
		updateLanguage();
		return rootLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is already set here because onAttach runs first.
		mContext = this.getActivity();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Uses the same AuthKey entry that EmailActivity writes after a successful email login.
		mAuthKey = preferences.getString("AuthKey", "");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (EmailShareListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's description, so a host that lacks EmailShareListener
			// fails as soon as the fragment attaches.
			throw new ClassCastException(activity.toString()
					+ " must implement Listener");
		}
	}

	@Override
	public void response(NetComResponse pResponse) {
		if (pResponse.mResponse == NetComResponse.NetComEnum.SUCCESS) {
			// The two success branches differ only in the alert message, shared_list_text or
			// shared_product_text; both return to the host when OK is tapped.
			if (pResponse.mRequestType == NetCom.RequestType.EMAIL_MY_LIST) {
				Utility.hideLoadingDialog();
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(Utility.getString("alert_added_to_list_title",
						mContext));
				alert.setMessage(Utility.getString("shared_list_text", mContext));
				alert.setPositiveButton(
						Utility.getString("generic_ok", mContext),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mCallback.goBackFromEmailShare();
							}
						});
				alert.show();
			} else if (pResponse.mRequestType == NetCom.RequestType.EMAIL_PRODUCT) {
				Utility.hideLoadingDialog();
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(Utility.getString("alert_added_to_list_title",
						mContext));
				alert.setMessage(Utility.getString("shared_product_text", mContext));
				alert.setPositiveButton(
						Utility.getString("generic_ok", mContext),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mCallback.goBackFromEmailShare();
							}
						});
				alert.show();
			}
		} else if (pResponse.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
			Utility.hideLoadingDialog();
			Toast.makeText(
					mContext,
					Utility.getString("network_loading_failed", mContext),
					Toast.LENGTH_LONG).show();
		} else {
			Utility.hideLoadingDialog();
			Toast.makeText(
					mContext,
					Utility.getString("network_loading_failed", mContext),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Implemented by the host activity. goBackFromEmailShare is called on Cancel and on the OK of
	 * a success alert; updateTabText is called from updateLanguage each time the view is built.
	 */
	public interface EmailShareListener {
		public void goBackFromEmailShare();

		public void updateTabText();
	}

	private void updateLanguage() {
		mSendBtn.setText(Utility.getString("send_btn_title", mContext));
		mCancelBtn.setText(Utility.getString("cancel_btn_title", mContext));
		mEmailTextView.setText(Utility.getString("send_to", mContext));
		mFromTextView.setText(Utility.getString("from_name", mContext));
		// Calls into the host after the local labels are set, which relies on onAttach having
		// already stored mCallback.
		mCallback.updateTabText();
	}
}
