package se.talvizo.netwrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images off the UI thread, scaled to fit a given size with their proportions kept.
 */
public class NetWrapper {

	public enum NetWrapperError { NO_INTERNET, NO_DATA, OUT_OF_MEMORY }

	private NetWrapperImageListener mListener;

	/**
	 * The context is not needed for downloads; the listener gets every result.
	 */
	public NetWrapper(Context context, NetWrapperImageListener listener)
	{
		mListener = listener;
	}

	/**
	 * Calls imageDownloaded(identifier, bitmap) on the UI thread, the bitmap scaled to fit width x
	 * height in pixels; or imageDownloadError with NO_INTERNET (no connection or an I/O error),
	 * NO_DATA (nothing decodable) or OUT_OF_MEMORY.
	 */
	public void downloadImage(final Object identifier, final String url, final int width, final int height)
	{
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params)
			{
				HttpURLConnection connection = null;

				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
						return NetWrapperError.NO_INTERNET;

					InputStream is = connection.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();

					if (bitmap == null)
						return NetWrapperError.NO_DATA;

					// One factor for both axes keeps the proportions: a 300x150 image fitted
					// into 200x200 becomes 200x100.
					float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
					int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
					int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));

					return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
				}
				catch (IOException e) {
					return NetWrapperError.NO_INTERNET;
				}
				catch (OutOfMemoryError e) {
					return NetWrapperError.OUT_OF_MEMORY;
				}
				finally {
					if (connection != null)
						connection.disconnect();
				}
			}

			@Override
			protected void onPostExecute(Object result)
			{
				if (result instanceof Bitmap)
					mListener.imageDownloaded(identifier, (Bitmap) result);
				else
					mListener.imageDownloadError((NetWrapperError) result, identifier, url);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
