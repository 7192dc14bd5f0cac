/*
 * Lets the user pick Sweden or Germany as the market. Each button saves the choice as "Market" in
 * the private "Delivered" preferences. It then clears the saved time period, product type and
 * company filters in the default preferences and sets ChangedMarket to true. Next it calls
 * Utility.setLanguage and either closes the screen, when opened from settings, or opens
 * TabBarActivity first. Button and header images are chosen through Utility.setImageName when the
 * screen is created.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import se.ralrevo.delivered.objects.Utility;

public class MarketActivity extends Activity 
{
	private Button mGermanyBtn;
	private Button mSwedenBtn;
	private ImageView mImageMarket;
	/**
	 * True only when the starting intent carries FromSettings set to true; then a choice just
	 * closes this screen and returns to the caller.
	 */
	private boolean mFromSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.market_activity);
		
		mGermanyBtn = (Button)findViewById(R.id.germany_btn);
		mSwedenBtn = (Button)findViewById(R.id.sweden_btn);
		mImageMarket = (ImageView)findViewById(R.id.market_image);


		Bundle b = this.getIntent().getExtras();
		if( b != null && b.containsKey("FromSettings") )
		{
			mFromSettings = b.getBoolean("FromSettings");
		}
		else
		{
			mFromSettings = false;
		}
		
		mSwedenBtn.setOnClickListener(new View.OnClickListener() 
		{
			// Handle clicks for the Sweden button

			@Override
			public void onClick(View v) 
			{
				// Save the selected market
				SharedPreferences settings = getSharedPreferences("Delivered", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("Market", "Sweden");
				// commit writes the preferences synchronously, so the new market is stored before
				// the language is set and the next activity starts.
				editor.commit();
				
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MarketActivity.this);
				SharedPreferences.Editor defaultEditor = sharedPrefs.edit();
				defaultEditor.putString("TimePeriodName", "");
		        defaultEditor.putString("TimePeriodId", "");
		        defaultEditor.putString("ProductTypeNames", "");
		        defaultEditor.putString("ProductTypeIds", "");
		        defaultEditor.putString("CompanyNames", "");
		        defaultEditor.putString("CompanyIds", "");
		        // The filter keys are emptied because ids from the old market would not belong to
		        // the new one; ChangedMarket tells later screens that the market changed.
		        defaultEditor.putBoolean("ChangedMarket", true);
		        defaultEditor.commit();
				
		        Utility.setLanguage(MarketActivity.this);
		        
		        if (mFromSettings)
					MarketActivity.this.finish();
				else
				{
					startActivity(new Intent(MarketActivity.this, TabBarActivity.class));
					MarketActivity.this.finish();
				}
			}
		});
		
		// Same steps as the Sweden button, except that "Germany" is stored.
		mGermanyBtn.setOnClickListener(new View.OnClickListener() 
		{
			// Handle clicks for the Germany button

			@Override
			public void onClick(View v) 
			{
				// Save the selected market
				SharedPreferences settings = getSharedPreferences("Delivered", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("Market", "Germany");
				editor.commit();
				
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MarketActivity.this);
				SharedPreferences.Editor defaultEditor = sharedPrefs.edit();
				defaultEditor.putString("TimePeriodName", "");
		        defaultEditor.putString("TimePeriodId", "");
		        defaultEditor.putString("ProductTypeNames", "");
		        defaultEditor.putString("ProductTypeIds", "");
		        defaultEditor.putString("CompanyNames", "");
		        defaultEditor.putString("CompanyIds", "");
		        defaultEditor.putBoolean("ChangedMarket", true);
		        defaultEditor.commit();
				
		        Utility.setLanguage(MarketActivity.this);
		        
				if (mFromSettings)
					MarketActivity.this.finish();
				else
				{
					startActivity(new Intent(MarketActivity.this, TabBarActivity.class));
					MarketActivity.this.finish();
				}
			}
		});
		
		updateLanguage();
	}
	
	/**
	 * Sets the backgrounds from drawable names resolved by Utility.setImageName. It runs only
	 * once, in onCreate, so a language set by a button click is not reflected on this screen.
	 */
	private void updateLanguage()
	{
		mGermanyBtn.setBackgroundResource(Utility.setImageName(this, "btn_germany"));
		mSwedenBtn.setBackgroundResource(Utility.setImageName(this, "btn_sweden"));
		mImageMarket.setBackgroundResource(Utility.setImageName(this, "choose_market"));
	}
	
}
