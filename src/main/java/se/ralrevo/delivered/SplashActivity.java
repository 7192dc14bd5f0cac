/*
 * Shows a splash screen for one second, then checks the server for a newer app version at most
 * once per day, or goes straight to LoginActivity. The time of the last check is kept as
 * "VersionDate" in the "Delivered" preferences. response() compares the server's version string
 * with the installed version name and, if they differ, offers to open the store listing;
 * otherwise, or on any failed check, it moves on to login.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Window;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;

public class SplashActivity extends Activity implements NetCom.NetComListener {

	/**
	 * Time in milliseconds of the last version check, read from preferences inside the delayed
	 * runnable.
	 */
	private long mVersionDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);

		/* After a short delay, check for a new version at most once a day,
		 * otherwise go straight to the login activity.*/
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				SharedPreferences sharedPrefs = getSharedPreferences("Delivered", MODE_PRIVATE);
				
				long versionDate = sharedPrefs.getLong("VersionDate", 0);
				
				// Zero is the stored default, meaning no check has ever run.
				if(versionDate==0)
				{
					SharedPreferences.Editor editor = sharedPrefs.edit();
					// The timestamp is saved before the request, so a failed request still counts
					// as that day's check.
					editor.putLong("VersionDate", System.currentTimeMillis());
					editor.commit();
					
					NetCom netCom = new NetCom(SplashActivity.this, SplashActivity.this);
					netCom.getVersion();
				}
				else
				{
					mVersionDate = sharedPrefs.getLong("VersionDate", 0);
					
					// More than one day (86,400,000 ms) since the last check starts a new one: 25
					// hours ago checks again, 23 hours ago goes to login.
					if((System.currentTimeMillis()-mVersionDate)>DateUtils.DAY_IN_MILLIS)
					{
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putLong("VersionDate", System.currentTimeMillis());
						editor.commit();
						
						NetCom netCom = new NetCom(SplashActivity.this, SplashActivity.this);
						netCom.getVersion();
					}
					else
					{
						Intent mainIntent = new Intent(SplashActivity.this,	LoginActivity.class);
						
						SplashActivity.this.startActivity(mainIntent);
						SplashActivity.this.finish();
						// Called after startActivity and finish to replace the default transition
						// with the fade animations.
						overridePendingTransition(R.anim.mainfadein,R.anim.splashfadeout);
					}
				}
			}
		}, 1000);
	}

	@Override
	public void response(NetComResponse response) {
		
		if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {

			if (response.mRequestType == NetCom.RequestType.GET_VERSION) {

				// If the package lookup fails, pInfo stays null and version stays empty, so any
				// non-empty server version brings up the dialog.
				PackageInfo pInfo = null;
				try {
					pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					
				}
				String version = "";
				
				if(pInfo!=null)
					version = pInfo.versionName;
				
				// Any difference counts as a new version; the strings are not compared as ordered
				// numbers.
				if(!response.mResponseObject.equals(version))
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					
					alert.setTitle(getString(R.string.dialog_new_version_title));
					alert.setMessage(getString(R.string.dialog_new_version_message));

					alert.setPositiveButton(getString(R.string.generic_yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							// Load market to update app
							String appPackageName = getPackageName();
							try {
							    // Tries the store app's market: scheme first; if no app handles
							    // it, the catch opens the web store page instead.
							    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							    SplashActivity.this.finish();
							} catch (ActivityNotFoundException anfe) {
							    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
							    SplashActivity.this.finish();
							}
						}
					});

					// Declining the update continues to login as usual.
					alert.setNegativeButton(getString(R.string.generic_no),	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							// Load next activity
							Intent mainIntent = new Intent(SplashActivity.this,	LoginActivity.class);
							
							SplashActivity.this.startActivity(mainIntent);
							SplashActivity.this.finish();
							overridePendingTransition(R.anim.mainfadein,R.anim.splashfadeout);

						}
					});

					alert.show();
				}
				else
				{	// Go to login activity
					Intent mainIntent = new Intent(SplashActivity.this,	LoginActivity.class);
					
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
					overridePendingTransition(R.anim.mainfadein,R.anim.splashfadeout);
				}
			}

		}
		else
		{
			// Any response that is not a success goes to login, so a failed check never leaves the
			// splash screen waiting.
			Intent mainIntent = new Intent(SplashActivity.this,	LoginActivity.class);
			
			SplashActivity.this.startActivity(mainIntent);
			SplashActivity.this.finish();
			overridePendingTransition(R.anim.mainfadein,R.anim.splashfadeout);
			
		}

	}
}
