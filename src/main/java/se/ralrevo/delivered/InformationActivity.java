/*
 * Shows localized information HTML in a WebView under a localized title image, and adjusts the top
 * bar icons by which launch flag arrived in the intent extras. The settings button opens
 * SettingsActivity and finishes this activity.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import se.ralrevo.delivered.objects.Utility;

public class InformationActivity extends Activity {
	
	private String mHtmlText;
	private ImageView mTitleImageView;	
	private RelativeLayout mSettingsAuthButton;

	// Images
	private ImageView mInfo;
	private ImageView mSettings;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.information_activity);
		
		// Read again in updateLanguage, which replaces this value.
		mHtmlText = Utility.getString("information_text", this);

		mSettingsAuthButton = (RelativeLayout) findViewById(R.id.top_bar_right_settings);
        mTitleImageView = (ImageView) findViewById(R.id.imageview_title);        
        mSettings = (ImageView)findViewById(R.id.top_bar_settings);
        mInfo = (ImageView)findViewById(R.id.top_bar_info);
        
        boolean fromLogin = false;
        boolean fromTabBarInfo = false;
        boolean fromSettings = false;
        
        // Without extras all three flags stay false and both icons keep the visibility given in
        // the layout.
        if(getIntent() != null && getIntent().getExtras() != null) {        	
        	fromLogin = getIntent().getExtras().getBoolean("FromLogin");
        	fromTabBarInfo = getIntent().getExtras().getBoolean("FromTabBarInfo");
        	fromSettings = getIntent().getExtras().getBoolean("FromSettings");        			
        }
        
        // FromLogin wins when several flags are set; it hides both icons.
        if(fromLogin) {        	
        	mInfo.setVisibility(View.INVISIBLE);
        	mSettings.setVisibility(View.INVISIBLE);
        }
        else if(fromTabBarInfo || fromSettings){
        	mInfo.setVisibility(View.INVISIBLE);
        	mSettings.setVisibility(View.VISIBLE);
        }
        
		mSettingsAuthButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
            	
            	if(v.getId() == R.id.top_bar_right_settings) {            		
                	Intent swapActivity = new Intent(getApplicationContext(),
                			SettingsActivity.class);
                	startActivity(swapActivity);        
            		// Finishing removes this screen from the back stack, so Back from settings
            		// does not return here.
            		finish();
            	} 
            } 
        });
        
        updateLanguage();
	}
	
	private void updateLanguage() {	
		mTitleImageView.setBackgroundResource(Utility.setImageName(this, "informationtitlelbl"));
		mHtmlText = Utility.getString("information_text", this);

		WebView htmlWebView = (WebView)findViewById(R.id.information);
		// The next loadDataWithBaseURL call replaces this content with the same text wrapped in a
		// grey font tag.
		htmlWebView.loadData(mHtmlText, "text/html", "UTF-8");
		
		mHtmlText = "<font color='#999999'>" + mHtmlText + "</font>";
		
		htmlWebView.loadDataWithBaseURL(null, mHtmlText, "text/html", "UTF-8", null);
		// Background color is set after loading so the page shows on the app's background color.
		htmlWebView.setBackgroundColor(getResources().getColor(R.color.background_color));
	}
}
