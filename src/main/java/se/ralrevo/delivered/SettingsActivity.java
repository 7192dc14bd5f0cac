/*
 * Settings screen offering password change, logout, market choice and a link to the information
 * screen. The auth key and login type are read once in onCreate and captured by the click
 * listeners. A password change is sent through NetCom, and its result comes back in response().
 * Logout also clears a stored Facebook token and session before returning to TabBarActivity.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Utility;

public class SettingsActivity extends Activity implements NetCom.NetComListener{

	private ImageView mChangePasswordBtn, mLogoutBtn, mMarketBtn, mSettingsTitle, mInfo, mSettings;
	
	private TextView mLogoutText;
	
	private RelativeLayout mInfoAuthButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		
		mInfoAuthButton = (RelativeLayout) this.findViewById(R.id.top_bar_left_info);
		mChangePasswordBtn = (ImageView) this.findViewById(R.id.change_password);
		mLogoutBtn = (ImageView) this.findViewById(R.id.logout);
		mMarketBtn = (ImageView) this.findViewById(R.id.change_market);
		mSettingsTitle = (ImageView) this.findViewById(R.id.settings_logo);
		mLogoutText = (TextView) this.findViewById(R.id.logout_text);
		mSettings = (ImageView) this.findViewById(R.id.top_bar_settings);
		mInfo = (ImageView) this.findViewById(R.id.top_bar_info);
		
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Read once when the screen is created; the listeners below use these captured values, not
		// later changes to the preferences.
		final String authKey = sharedPrefs.getString("AuthKey", "");
		final boolean emailLogin = sharedPrefs.getBoolean("EmailLogin", false);
		
		mChangePasswordBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only accounts that logged in with email can change a password here; others get a
				// toast.
				if(emailLogin)
				{
					LayoutInflater li = LayoutInflater.from(SettingsActivity.this);
					// Inflated without a parent because the dialog supplies its own container.
					View promptsView = li.inflate(R.layout.dialog_with_two_edittexts, null);
	
					AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
					
					alert.setMessage(Utility.getString("change_password", SettingsActivity.this));
					alert.setView(promptsView);
	
					final EditText oldPass = (EditText) promptsView.findViewById(R.id.editText1);
					oldPass.setHint(Utility.getString("old_password", SettingsActivity.this));
					
					final EditText newPass = (EditText) promptsView.findViewById(R.id.editText2);
					newPass.setHint(Utility	.getString("new_password", SettingsActivity.this));
					
					alert.setPositiveButton(Utility.getString("generic_ok", SettingsActivity.this), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
	
							
							
							// Both fields must be non-empty; the dialog closes either way, so an
							// empty field means reopening it.
							if ((oldPass.getText().toString().equals(""))	|| (newPass.getText().toString().equals("")))
								Toast.makeText(SettingsActivity.this, Utility.getString("fill_out_passwords", SettingsActivity.this), Toast.LENGTH_LONG).show();
							else {
								// The loading dialog stays up until response() hides it.
								Utility.showLoadingDialog(SettingsActivity.this);
								
								NetCom netCom = new NetCom(SettingsActivity.this, SettingsActivity.this);
								netCom.changeEmailPassword(authKey, oldPass.getText().toString(), newPass.getText().toString());
							}
						}
					});
	
					alert.setNegativeButton(Utility
							.getString("generic_cancel", SettingsActivity.this), new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog.
								public void onClick(DialogInterface dialog, int whichButton) {}
							});
	
					alert.show();
				}
				else
					Toast.makeText(SettingsActivity.this, Utility.getString("not_logged_in_with_email", SettingsActivity.this), Toast.LENGTH_LONG).show();
			}
		});
		
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The Facebook token lives in the "Delivered" preferences, separate from the
				// default preferences that hold AuthKey.
				SharedPreferences settingsFB = getSharedPreferences("Delivered", MODE_PRIVATE);
				String FBAccessToken = settingsFB.getString("FBAccessToken","");
				
				if(!FBAccessToken.equals(""))
					fbLogout();
				
				
				
		        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        final SharedPreferences.Editor editor = preferences.edit();
		        // Keys are blanked, not removed; reads here use an empty default, so blank and
		        // missing look the same.
		        editor.putString("AuthKey", "");
		        editor.putString("oauth_token", "");
		        editor.putString("oauth_token_secret", "");
		        // commit() writes before the next activity starts, so it already sees the cleared
		        // keys.
		        editor.commit();

		        Intent intent = new Intent(SettingsActivity.this, TabBarActivity.class);
	            // CLEAR_TOP drops activities above TabBarActivity, and the extra tells it a logout
	            // happened.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.putExtra("LoggedOut", true);
	            startActivity(intent);
	            finish();
			}
		});
		
		mMarketBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  // The extra marks the entry from settings; finishing removes settings from the
				  // back stack.
				  Intent mainIntent = new Intent(SettingsActivity.this, MarketActivity.class);
			      mainIntent.putExtra("FromSettings", true);
			      SettingsActivity.this.startActivity(mainIntent);
			      finish();
			}
		});
		
		mInfoAuthButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The listener is attached only to this view, so the id check passes for its
				// clicks.
				if(v.getId()==R.id.top_bar_left_info)
	    			{
					Intent swapActivity = new Intent(getApplicationContext(),InformationActivity.class);
					swapActivity.putExtra("FromSettings", true);
					startActivity(swapActivity);
					finish();
	    			}
			}
		});
		
		// The top bar shows the info icon and hides the settings icon while this screen is open.
		mInfo.setVisibility(View.VISIBLE);
		mSettings.setVisibility(View.INVISIBLE);
		
		updateLanguage();
	}
	
	/**
	 * Clears the stored Facebook token, then closes any open Facebook session and clears its token
	 * information.
	 */
	private void fbLogout()
	{
		// Retrieve data from shared preference
        SharedPreferences settings = getSharedPreferences("Delivered", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        // Clear the stuff from saved preference
        editor.putString("FBAccessToken", "");
        editor.commit();
        
    	Session session = Session.getActiveSession();
    	// Skipped when there is no active session or it is already closed.
    	if (session != null && !session.isClosed()) {
    		session.closeAndClearTokenInformation();
    	}
	}

	/**
	 * Only the password change result is handled: success gives a confirmation toast, and any
	 * other outcome hides the dialog and shows a network error toast.
	 */
	@Override
	public void response(NetComResponse response) {
		
		if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
			
			Utility.hideLoadingDialog();

			if (response.mRequestType == NetCom.RequestType.CHANGE_EMAIL_PASSWORD) {

				Toast.makeText(SettingsActivity.this, Utility.getString("changed_password_success",SettingsActivity.this), Toast.LENGTH_SHORT).show();
			} 

		} else if (response.mResponse == NetComResponse.NetComEnum.FAILURE) {
			Utility.hideLoadingDialog();
			Toast.makeText(SettingsActivity.this,Utility.getString("network_loading_failed",SettingsActivity.this), Toast.LENGTH_SHORT).show();
		} else {
			Utility.hideLoadingDialog();
			Toast.makeText(SettingsActivity.this,Utility.getString("network_loading_failed",SettingsActivity.this), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Sets the logout text and swaps each button image for the current language.
	 */
	private void updateLanguage()
	{
		mLogoutText.setText(Utility.getString("logout_terms_italic",this));
		
		mSettingsTitle.setBackgroundResource(Utility.setImageName(this, "settings"));
		mLogoutBtn.setBackgroundResource(Utility.setImageName(this, "logout_button"));
		mChangePasswordBtn.setBackgroundResource(Utility.setImageName(this, "change_password_button"));
		mMarketBtn.setBackgroundResource(Utility.setImageName(this, "choosemarket"));
			
	}

}
