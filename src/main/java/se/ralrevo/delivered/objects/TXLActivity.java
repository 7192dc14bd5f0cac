/*
 * Activity base that removes the title bar and keeps mDestroyed false from creation until
 * onDestroy starts.
 */
package se.ralrevo.delivered.objects;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class TXLActivity extends Activity {
	public boolean mDestroyed;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		mDestroyed = false;

		super.onCreate(savedInstanceState);	

		// Window features must be requested before any content view is set, so subclasses should
		// call super.onCreate before setting their layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override protected void onDestroy()
	{
		mDestroyed = true;

		super.onDestroy();
	}

}
