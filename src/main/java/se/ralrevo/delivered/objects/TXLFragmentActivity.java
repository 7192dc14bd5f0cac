/*
 * FragmentActivity base that hides the title bar and sets mDestroyed, false after creation and
 * true once onDestroy begins, for subclasses to check.
 */
package se.ralrevo.delivered.objects;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class TXLFragmentActivity extends FragmentActivity {
	
	protected boolean mDestroyed;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.mDestroyed = false;
	}

	@Override protected void onDestroy() 
	{
		mDestroyed = true;

		super.onDestroy();
	}

}
