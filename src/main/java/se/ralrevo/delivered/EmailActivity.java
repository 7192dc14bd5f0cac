/*
 * Signs a user in with email and password. The login button checks that both fields are filled and
 * that the email matches a simple address pattern, then shows a loading dialog and asks NetCom to
 * log in. NetCom reports back through response(). On a non-empty auth key, the key and the login
 * flags are saved to the default shared preferences, the "Market" value is cleared, and the screen
 * hands over to another activity and finishes. Each failure path hides the dialog and shows a
 * toast instead.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Utility;

/**
 * Registers itself as the NetComListener for its own requests, so NetCom calls response() here
 * when a login attempt completes.
 */
public class EmailActivity extends Activity implements NetCom.NetComListener {

	String mEmail, mPassword;
	EditText mEmailET, mPasswordET;

	Button mLoginButton;

	TextView mPasswordTV;
	TextView mEmailTV;

	private RelativeLayout mInfoAuthButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_activity);

		mEmailET = (EditText) this.findViewById(R.id.email);
		mPasswordET = (EditText) this.findViewById(R.id.password);

		mPasswordTV = (TextView) this.findViewById(R.id.password_login);
		mEmailTV = (TextView) this.findViewById(R.id.email_login);

		mLoginButton = (Button) findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.login_button:
					mEmail = mEmailET.getText().toString();
				}
				mPassword = mPasswordET.getText().toString();
				// An empty email or password skips validation and the request entirely and falls
				// through to the empty_fields toast below.
				if (!mEmail.equals("") && !mPassword.equals("")) {
					if (!mEmail.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+")) {
						Toast.makeText(
								getApplicationContext(),
								Utility.getString("wrong_email",
										EmailActivity.this), Toast.LENGTH_LONG)
								.show();
					} else {
						// The dialog stays up until response() hides it, on success and on every
						// failure branch.
						Utility.showLoadingDialog(EmailActivity.this);
						NetCom netCom = new NetCom(EmailActivity.this,
								EmailActivity.this);
						netCom.loginEmail(mEmail, mPassword,
								Utility.getLanguage(EmailActivity.this));
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							Utility.getString("empty_fields",
									EmailActivity.this), Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		mInfoAuthButton = (RelativeLayout) this
				.findViewById(R.id.top_bar_left_info);
		mInfoAuthButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.top_bar_left_info:
					Intent i = new Intent(getApplicationContext(),
							InformationActivity.class);
					i.putExtra("FromLogin", true);
					startActivity(i);
				}
			}
		});
		updateLanguage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.email, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Utility.sendTrackActivity(this, "EmailLogin_Page");
	}

	@Override
	public void response(NetComResponse response) {
		// Only SUCCESS reaches the request-type switch; a network failure and any other outcome
		// each hide the dialog and show their own toast.
		if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
			Utility.hideLoadingDialog();
			switch (response.mRequestType) {
			case LOGIN_EMAIL:
				String authKey = response.mResponseObject.toString();
				// An empty key is treated as a failed login even though the request itself
				// succeeded.
				if (!authKey.equals("")) {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = preferences.edit();
					// EmailShareFragment later reads this AuthKey entry to send with its requests;
					// the two flags record email rather than Facebook as the active login method.
					editor.putString("AuthKey", authKey);
					editor.putBoolean("EmailLogin", true);
					editor.putBoolean("FacebookLogin", false);
					editor.putString("Market", "");
					editor.commit();
					// Market is also cleared in the private "Delivered" preferences. Because
					// commit() writes before the check below, that check reads an empty string and
					// the market screen is the one that opens.
					SharedPreferences settings = getSharedPreferences(
							"Delivered", MODE_PRIVATE);
					SharedPreferences.Editor marketEditor = settings.edit();
					marketEditor.putString("Market", "");
					marketEditor.commit();

					if (settings.getString("Market", "").equals("")) {
						Intent mainIntent = new Intent(this,
								MarketActivity.class);
						startActivity(mainIntent);
						// finish() removes the login screen from the back stack, so pressing back
						// from the next screen does not return here.
						finish();
					} else {
						Intent mainIntent = new Intent(this,
								TabBarActivity.class);
						startActivity(mainIntent);
						finish();
					}
				} else {
					Toast.makeText(
							this,
							Utility.getString("login_failed", EmailActivity.this),
							Toast.LENGTH_LONG).show();
				}
				break;
			default:

				break;
			}
		} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
			Utility.hideLoadingDialog();
			Toast.makeText(this,
					Utility.getString("network_error", EmailActivity.this),
					Toast.LENGTH_LONG).show();

		} else {
			Utility.hideLoadingDialog();
			Toast.makeText(this,
					Utility.getString("login_failed", EmailActivity.this),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Labels are looked up by key through Utility.getString instead of coming from the layout
	 * text; this runs at the end of onCreate, after all the views are found.
	 */
	private void updateLanguage() {
		mPasswordTV
		.setText(Utility.getString("password_login", EmailActivity.this));
		mEmailTV
		.setText(Utility.getString("email_login", EmailActivity.this));
		mLoginButton.setText(Utility.getString("button_email_login", this));
	}

}
