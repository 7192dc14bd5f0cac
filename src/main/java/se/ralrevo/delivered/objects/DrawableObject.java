package se.ralrevo.delivered.objects;

import android.graphics.Bitmap;

public class DrawableObject {
	public int mId;
	public Bitmap mDrawable;
	
	/**
	 * Id 0 and no bitmap until the caller sets them.
	 */
	public DrawableObject()
	{
		// init variables
		mId = 0;
		mDrawable = null;
	}
}
