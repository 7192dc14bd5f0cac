/*
 * Static helpers shared across the app: dp and px conversion with bitmap scaling, one app-wide
 * loading dialog, preference-backed settings, language-aware resource lookup, a list-reset check
 * and Google Analytics hits. setLanguage derives "Language" and "isEnglish" in the "Delivered"
 * preferences from the stored "Market" and the phone's language. setImageName and getString then
 * read "isEnglish" and append "_en" to resource names. showLoadingDialog and hideLoadingDialog
 * share the static dialog, flag and animation fields, so a second show does nothing until hide has
 * been called.
 */
package se.ralrevo.delivered.objects;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Date;
import java.util.Locale;

import se.ralrevo.delivered.R;

public class Utility
{
	//************************************************************************/
	// members                                                                        
	//************************************************************************/
	private static Dialog mDialog;
	/**
	 * Set true only after show succeeds and cleared by hideLoadingDialog; it blocks stacking a
	 * second dialog.
	 */
	private static boolean mDialogIsShowing;
	/**
	 * Kept static so both the show listener and hideLoadingDialog act on the same animation.
	 */
	private static AnimationDrawable mProgressAnimation; 

	//************************************************************************/
	// functions                                                                        
	//************************************************************************/

    //***********************************************************************
    // Scaling of image
    //***********************************************************************
	public static Bitmap scaleBitmap(Context context, Bitmap orgBitmap, int width, int height)
	{
		// Stays null when scaling fails, so callers must handle a null result.
		Bitmap newBitmap = null;

		// Sizes arrive in dp and are turned into pixels for this screen, e.g. 100dp at density 2.0
		// gives 200px.
		int newWidth = convertDpToPx(context, width);
		int newHeight = convertDpToPx(context, height);

		try {
			Matrix matrix = new Matrix();

			// Width and height are scaled independently, so aspect ratio is not kept; e.g. a 200px
			// target over a 400px source gives 0.5.
			float scaleWidth = ((float) newWidth) / orgBitmap.getWidth();
			float scaleHeight = ((float) newHeight) / orgBitmap.getHeight();

			matrix.postScale(scaleWidth, scaleHeight);
			// A zero rotation leaves the matrix unchanged.
			matrix.postRotate(0);

			// Copies the whole source through the matrix; the final true turns on filtering for
			// smoother scaling.
			newBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, true);

		} catch (Exception ex) {
			// Failures such as a null orgBitmap are only logged and the method returns null.
			Log.v("Debug", "Exception in scaleBitmap: " + ex.toString());
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it also
			// ends in a null result.
			Log.v("Debug", "OutOfMemoryError in scaleBitmap: " + e.toString());
		}

		return newBitmap;
	}

	public static int convertPxToDp(Context context, int px)
	{
		// Divides by density and truncates, e.g. 300px at 2.0 gives 150dp and 3px at 2.0 gives
		// 1dp.
		int dp = (int) (px / context.getResources().getDisplayMetrics().density);
		return dp;
	}

	public static int convertDpToPx(Context context, int dp)
	{
		// Multiplies by density and truncates, e.g. 10dp at 1.5 gives 15px, and at 1.33 gives
		// 13.3, stored as 13.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return px;
	}
	
	@SuppressLint("InlinedApi")
	public static void showLoadingDialog(Context context)
	{
		// start loading animation
		try { 
			// While a dialog is showing, further calls do nothing.
			if (!mDialogIsShowing)
			{
				mDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar);
				Drawable d = new ColorDrawable(Color.BLACK);
				// Alpha 130 of 255 gives a black overlay about half opaque.
				d.setAlpha(130);
		    mDialog.getWindow().setBackgroundDrawable(d);
		    
				// setContentView before accessing the layout
				mDialog.setContentView(R.layout.loading_view);

				// now animate
				ImageView animation = (ImageView) mDialog.findViewById(R.id.loading_anim);
				ImageView text = (ImageView) mDialog.findViewById(R.id.loading_text);
				
				// The text image follows the chosen language: "loading_anim_text" or, for English,
				// "loading_anim_text_en".
				text.setBackgroundResource(Utility.setImageName(context, "loading_anim_text"));
				animation.setBackgroundResource(R.drawable.loading_animation);

				// The cast requires loading_animation to be a frame-animation drawable.
				mProgressAnimation = (AnimationDrawable) animation.getBackground();

				mDialog.setOnShowListener(new DialogInterface.OnShowListener() { 

					@Override
					public void onShow(DialogInterface dialog) 
					{
						mProgressAnimation.start();
					}
				});
					

				mDialog.show();
				// If show throws, this is skipped and the catch below resets state.
				mDialogIsShowing = true;
			}

		}
		catch (Exception ex) {
			// Clears whatever was set before the failure so a later call can try again.
			hideLoadingDialog();
			Log.v("Debug", "DialogException: " + ex);
		}
	}

	public static void hideLoadingDialog()
	{
		// stop loading animation
		mDialogIsShowing = false;
		if (mProgressAnimation != null)
			mProgressAnimation.stop();
		if (mDialog != null)
			mDialog.cancel();
	}
	
	public static void setRegisteredOnPushServer(Context context, boolean registered)
	{
		// Kept in its own "NotificationsServer" preferences file, apart from the "Delivered"
		// settings.
		SharedPreferences settings = context.getSharedPreferences("NotificationsServer", Context.MODE_PRIVATE);
		
        SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("Registered", registered);
        editor.commit();

	}
	
	public static boolean getRegisteredOnPushServer(Context context)
	{	
		SharedPreferences sharedPrefs = context.getSharedPreferences("NotificationsServer", Context.MODE_PRIVATE);
		// Returns false until a registration state has been stored.
		boolean isRegisteredOnPushServer = sharedPrefs.getBoolean("Registered", false);
		
		
		return isRegisteredOnPushServer;	
	}
	
	public static String getPhoneLanguage()
	{
		// get phone language
		Locale phonelanguage = Locale.getDefault();
		
		// The name is in the locale's own language, e.g. "Deutsch" or "svenska"; setLanguage
		// compares against these exact strings.
		return phonelanguage.getDisplayLanguage();
	}
	
	public static String getLanguage(Context context)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences("Delivered", Context.MODE_PRIVATE);
		// Holds "eng", "ger" or "swe" once setLanguage has run, and is empty before that.
		String language = sharedPrefs.getString("Language", "");
		
		return language;
	}
	
	public static String getLanguageForWS(Context context)
	{
		// Only "swe" or "ger" is returned, chosen by market rather than the stored language, so an
		// unset market gives "swe".
		String language = "swe";
		
		SharedPreferences sharedPrefs = context.getSharedPreferences("Delivered", Context.MODE_PRIVATE);
		
		if (sharedPrefs.getString("Market", "").equals("Germany"))
			language = "ger";
		
		return language;
	}
	
	public static String getMarket(Context context)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences("Delivered", Context.MODE_PRIVATE);
		// Empty when no market has been stored.
		String market = sharedPrefs.getString("Market", "");
		
		return market;
	}
	
	public static void setLanguage(Context context)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences("Delivered", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		// "isEnglish" and "Language" are always written together, keeping setImageName and
		// getString in step with getLanguage.
		String market = sharedPrefs.getString("Market", "");
		
		// set language depending on phone language and market
		// english is always default but if phone is set to german or swedish do that instead!
		if (market.equals("Germany"))
		{
			// In the German market only a German phone avoids English, e.g. a Swedish phone gets
			// "eng".
			if (!getPhoneLanguage().equals("Deutsch"))
			{
				editor.putBoolean("isEnglish", true);
				editor.putString("Language", "eng");
	            editor.commit();
			}
			else
			{
				editor.putBoolean("isEnglish", false);
				editor.putString("Language", "ger");
	            editor.commit();
			}
		}
		else if (market.equals("Sweden"))
		{
			if (!getPhoneLanguage().equals("svenska"))
			{
				editor.putBoolean("isEnglish", true);
				editor.putString("Language", "eng");
	            editor.commit();
			}
			else
			{
				editor.putBoolean("isEnglish", false);
				editor.putString("Language", "swe");
	            editor.commit();
			}
		}
		// any other market: choose by phone language only
		else if (getPhoneLanguage().equals("Deutsch"))
		{
			// With no matching market, German and Swedish phones are both honoured, e.g. an empty
			// market on a "svenska" phone gives "swe".
			editor.putBoolean("isEnglish", false);
			editor.putString("Language", "ger");
	        editor.commit();
		}
		else if (getPhoneLanguage().equals("svenska"))
		{
			editor.putBoolean("isEnglish", false);
			editor.putString("Language", "swe");
	        editor.commit();
		}
		// default to english
		else
		{
			editor.putBoolean("isEnglish", true);
			editor.putString("Language", "eng");
            editor.commit();
		}
	}
	
	public static Integer setImageName(Context context, String imgName)
	{		
		SharedPreferences sharedPrefs = context.getSharedPreferences("Delivered", Context.MODE_PRIVATE);
		// Defaults to false, so before setLanguage runs the names without "_en" are used.
		Boolean isEnglish = sharedPrefs.getBoolean("isEnglish", false);

		if (isEnglish)
			imgName += "_en";

		// getIdentifier returns 0 when no drawable has that name, and that 0 is passed back to the
		// caller.
		int resID = context.getResources().getIdentifier(imgName , "drawable", context.getPackageName());

		return resID;

	}

	public static String getString(String stringName, Context context)
	{		
		SharedPreferences sharedPrefs = context.getSharedPreferences("Delivered", Context.MODE_PRIVATE);
		Boolean isEnglish = sharedPrefs.getBoolean("isEnglish", false);
	
		if (isEnglish)
			stringName += "_en";
	
		// A 0 id here makes context.getString throw Resources.NotFoundException.
		int resID = context.getResources().getIdentifier(stringName, "string", context.getPackageName());

		return context.getString(resID);

	}

	public static boolean shouldReloadListFromTop(Context context)
	{
		// Reads the default preferences, not the "Delivered" file used elsewhere.
		boolean reload = false;

		// get prefs
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// shared preferences
        Long positionTime = sharedPrefs.getLong("PositionTime", 0);
        
        // first check if list position in the past (RELOAD_LIST_TIME is in hours)
        if (positionTime == 0 || (new Date().getTime() - positionTime) >= (Defines.RELOAD_LIST_TIME * DateUtils.HOUR_IN_MILLIS))
        {
        	// A stored time of 0 means no saved position; older ones expire after RELOAD_LIST_TIME
        	// times 3,600,000 ms. Both are reset to 0, so every later call returns true until
        	// PositionTime is written non-zero again.
        	SharedPreferences.Editor editor = sharedPrefs.edit();
        	editor.putInt("Position", 0);
            editor.putLong("PositionTime", 0);
            editor.commit();
	        
        	reload = true;
        }

	    return reload;
	}
	
	//**************************************************************************
	// GA tracking                                                
	//**************************************************************************
	public static void sendTrackActivity(Context context, String nameToTrack) 
	{
		// Get tracker.
		Tracker myTracker = EasyTracker.getInstance(context); 
		
		// Set screen name.
		myTracker.set("&cd", nameToTrack);

		// Send a screen view.
		myTracker.send(MapBuilder.createAppView().build());
	}
	
	/**
	 * The screen name set with "&cd" in sendTrackActivity stays on the shared tracker, so events
	 * sent here are tied to the last tracked screen.
	 */
	public static void sendAnalyticEvent(Context context, String category, String action, String label, long value) 
	{
		// Get tracker.
		Tracker myTracker = EasyTracker.getInstance(context);
		
		// Build and send an Event.
		myTracker.send(MapBuilder.createEvent(category, action, label, value).build());
	}
		
}
