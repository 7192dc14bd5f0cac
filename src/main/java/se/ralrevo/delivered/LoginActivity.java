/*
 * Signs the user in with Facebook, with Twitter or through the email screen, and moves on once the
 * web service hands back an auth key. Facebook and Twitter first yield a provider token, which is
 * then sent through NetCom. response stores the key in the default shared preferences and calls
 * goToNextActivity. onCreate skips the whole screen when a key is already stored, and
 * goToNextActivity picks the market choice or the tabs from the Market value in the Delivered
 * preferences file.
 */
package se.ralrevo.delivered;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;

import twitter4j.AccessToken;
import twitter4j.RequestToken;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.TXLActivity;
import se.ralrevo.delivered.objects.Utility;

/**
 * Login screen: Facebook, Twitter or email. A stored AuthKey skips it, as after a login.
 */
public class LoginActivity extends TXLActivity implements NetCom.NetComListener {

	// OAuth consumer of the application.
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	private Button mFacebookBtn, mTwitterBtn, mEmailBtn;

	private RelativeLayout mInfoAuthButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning before setContentView means the buttons are never looked up and
		// updateLanguage, which uses them, is never reached.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getString("AuthKey", "").equals("")) {
			goToNextActivity();
			return;
		}

		setContentView(R.layout.login_activity);

		mFacebookBtn = (Button) findViewById(R.id.facebook_login_btn);
		mTwitterBtn = (Button) findViewById(R.id.twitter_login_btn);
		mEmailBtn = (Button) findViewById(R.id.email_login_btn);

		mFacebookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passing true allows the Facebook login UI to be shown, and the callback can run
				// several times as the session state changes.
				Session.openActiveSession(LoginActivity.this, true, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// Only the first opening logs in; later state changes of the session do not.
						if (exception == null && state == SessionState.OPENED) {
							// The Facebook token goes to the Delivered preferences file, while the
							// auth key later goes to the default preferences.
							SharedPreferences settings = getSharedPreferences("Delivered", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("FBAccessToken", session.getAccessToken());
							editor.commit();

							Utility.showLoadingDialog(LoginActivity.this);
							NetCom netCom = new NetCom(LoginActivity.this, LoginActivity.this);
							netCom.loginFacebook(session.getAccessToken(), Utility.getLanguage(LoginActivity.this));
						}
					}
				});
			}
		});

		mTwitterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is hidden either in onPostExecute when no token comes back, or in
				// response once the web service answers.
				Utility.showLoadingDialog(LoginActivity.this);
				new TwitterLogin().execute();
			}
		});

		mEmailBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, EmailActivity.class));
			}
		});

		mInfoAuthButton = (RelativeLayout) findViewById(R.id.top_bar_left_info);
		mInfoAuthButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), InformationActivity.class);
				i.putExtra("FromLogin", true);
				startActivity(i);
			}
		});

		updateLanguage();
	}

	@Override
	public void onResume() {
		super.onResume();
		Utility.sendTrackActivity(this, "Login_Page");
	}

	@Override
	public void response(NetComResponse response) {
		Utility.hideLoadingDialog();

		// The && short-circuit means toString is only called on successful responses, which
		// therefore need a non-null object; an empty key counts as a failure even when parsing
		// succeeded.
		if (response.mResponse == NetComResponse.NetComEnum.SUCCESS && !response.mResponseObject.toString().equals("")) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("AuthKey", response.mResponseObject.toString());
			editor.putBoolean("EmailLogin", false);
			// Only Facebook and Twitter logins send requests from this screen, so false here means
			// a Twitter login.
			editor.putBoolean("FacebookLogin", response.mRequestType == NetCom.RequestType.LOGIN_FACEBOOK);
			editor.commit();

			goToNextActivity();
		} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
			Toast.makeText(this, Utility.getString("network_error", this), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, Utility.getString("login_failed", this), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Market choice first when no market is stored, else the tabs.
	 */
	private void goToNextActivity() {
		SharedPreferences settings = getSharedPreferences("Delivered", MODE_PRIVATE);

		if (settings.getString("Market", "").equals(""))
			startActivity(new Intent(this, MarketActivity.class));
		else
			startActivity(new Intent(this, TabBarActivity.class));

		// Finishing takes the login screen off the back stack, so Back from the next screen does
		// not return here.
		finish();
	}

	private void updateLanguage() {
		mFacebookBtn.setText(Utility.getString("button_facebook_login", this));
		mTwitterBtn.setText(Utility.getString("button_twitter_login", this));
		mEmailBtn.setText(Utility.getString("button_email_login", this));
	}

	/**
	 * Signs in to Twitter off the UI thread, then stores the token and logs in with it.
	 */
	private class TwitterLogin extends AsyncTask<Void, Void, AccessToken> {

		@Override
		protected AccessToken doInBackground(Void... params) {
			try {
				// Runs on a background thread because the twitter4j calls block on the network;
				// any TwitterException yields null, which onPostExecute reports as a failed login.
				Twitter twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
				RequestToken requestToken = twitter.getOAuthRequestToken();
				return twitter.getOAuthAccessToken(requestToken);
			} catch (TwitterException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken accessToken) {
			if (accessToken == null) {
				Utility.hideLoadingDialog();
				Toast.makeText(LoginActivity.this, Utility.getString("login_failed", LoginActivity.this), Toast.LENGTH_LONG).show();
				return;
			}

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			// Stored in the default preferences, where the auth key later goes too; the loading
			// dialog stays up until response hides it.
			editor.putString("oauth_token", accessToken.getToken());
			editor.putString("oauth_token_secret", accessToken.getTokenSecret());
			editor.commit();

			NetCom netCom = new NetCom(LoginActivity.this, LoginActivity.this);
			netCom.loginTwitter(accessToken.getToken(), accessToken.getTokenSecret(), Utility.getLanguage(LoginActivity.this));
		}
	}
}
