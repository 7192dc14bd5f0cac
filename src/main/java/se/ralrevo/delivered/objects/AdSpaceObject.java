package se.ralrevo.delivered.objects;

import com.widespace.AdSpace;

public class AdSpaceObject {
	public AdSpace mAdSpace;
	public boolean mAdded, mNoAd, mError, mClosed, mLoaded, mIsLoading;
	
	/**
	 * No ad view yet, and every flag starts false.
	 */
	public AdSpaceObject()
	{
		// init variables
		mAdSpace = null;
		mAdded = false;
		mNoAd = false;
		mError = false;
		mClosed = false;
		mLoaded = false;
		mIsLoading = false;
	}
}
