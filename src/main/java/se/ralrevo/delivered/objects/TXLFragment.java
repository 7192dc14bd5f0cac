/*
 * Fragment base that records in mDestroyed whether onDestroy has begun, plus an empty
 * updateFragment hook subclasses can override.
 */
package se.ralrevo.delivered.objects;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TXLFragment extends Fragment {
	protected boolean mDestroyed;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mDestroyed = false;
	}

	@Override public void onDestroy()
	{
		mDestroyed = true;

		super.onDestroy();
	}

	public void updateFragment()
	{
	}
}
