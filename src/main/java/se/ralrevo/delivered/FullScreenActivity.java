/*
 * Shows one image from a list of image addresses full screen, with pinch zoom from
 * PhotoViewAttacher and horizontal flings that step to the next or previous address. The starting
 * intent supplies the index and the address array. Each step changes mIndex and starts a
 * downloadImage task, which reads the address at mIndex in the background and hands the decoded
 * drawable to the view through mImageDrawable. onResume starts a download and onPause clears the
 * image, so the picture is fetched again whenever the screen returns. Back stores the current
 * index in default shared preferences with a FromFullScreen flag before finishing.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenActivity extends Activity {

	/**
	 * Swipe limits in pixels and pixels per second: a fling counts only when it moves horizontally
	 * more than 100, strays vertically at most 250 and is faster than 150.
	 */
	private int SWIPE_MIN_DISTANCE = 100;
	private int SWIPE_MAX_OFF_PATH = 250;
	private int SWIPE_THRESHOLD_VELOCITY = 150;

	private GestureDetector mGestureDetector;
	private View.OnTouchListener mGestureListener;

	private String[] mImageAddresses;
	private int mIndex;
	private PhotoViewAttacher mAttacher;
	private Drawable mImageDrawable;

	ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_activity);

		if (getIntent() != null && getIntent().getExtras() != null) {
			mIndex = getIntent().getExtras().getInt("Index");
			mImageAddresses = getIntent().getExtras().getStringArray(
					"ImageAddresses");
		}

		mImageView = (ImageView) findViewById(R.id.fullscreen_imageview);
		mAttacher = new PhotoViewAttacher(mImageView);

		mGestureListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};

		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						try {
							// Example: a fling from x 400 to x 250 with velocityX -300 moves 150 >
							// 100 leftward at speed 300 > 150, so nextImage runs; a fling drifting
							// 300 vertically is rejected before that. Any exception is swallowed
							// and false is always returned.
							if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
								return false;
							// right to left swipe
							if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
									&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
								nextImage();
							} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
									&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
								previousImage();
							}
						} catch (Exception e) {
						}
						return false;
					}
				});
		mImageView.setOnTouchListener(mGestureListener);

	}

	@Override
	public void onResume() {
		super.onResume();

		new downloadImage().execute();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch reaches the zoom attacher first and then the fling detector, so zooming and
		// swiping share the same events.
		mAttacher.onTouch(mImageView, event);
		return mGestureDetector.onTouchEvent(event);
	}

	private void nextImage() {

		// Keeps mIndex within 0 to length - 1; with three addresses, a fling at index 2 does
		// nothing.
		if (mIndex < mImageAddresses.length - 1) {
			mIndex++;
			new downloadImage().execute();
		}
	}

	private void previousImage() {

		if (mIndex > 0) {
			mIndex--;
			new downloadImage().execute();
		}
	}

	@Override
	public void onBackPressed() {
		mImageDrawable = null;
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("FullScreenIndex", mIndex);
		e.putBoolean("FromFullScreen", true);
		e.commit();
		finish();
	}

	@Override
	public void onPause() {
		mImageDrawable = null;
		mImageView.setImageDrawable(null);
		super.onPause();
	}

	private class downloadImage extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... uri) {
			Boolean response = false;
			try {
				// The address is taken from the shared mIndex when the task runs; any exception,
				// such as a malformed URL, returns false and leaves the shown image unchanged.
				String imageURL = mImageAddresses[mIndex];
				URL url = new URL(imageURL);
				InputStream content = (InputStream) url.getContent();
				mImageDrawable = Drawable.createFromStream(content, "");
				content.close();
				response = true;
			} catch (Exception e) {
				response = false;
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the drawable is dropped, and a new download of the same index
				// is started once, when that freed a drawable.
				boolean freed = mImageDrawable != null;
				mImageDrawable = null;
				if (freed)
					new downloadImage().execute();
				response = false;
			}
			return response;
		}

		@Override
		protected void onPostExecute(Boolean response) {

			if (response) {

				// update() makes the attacher recompute its zoom state for the new drawable.
				mImageView.setImageDrawable(mImageDrawable);
				mAttacher.update();
			}
		}
	}
}
