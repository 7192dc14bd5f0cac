package se.talvizo.netwrapper;

import android.graphics.Bitmap;

/**
 * Receives the result of NetWrapper.downloadImage on the UI thread.
 */
public interface NetWrapperImageListener {

	void imageDownloaded(Object identifier, Bitmap image);

	void imageDownloadError(NetWrapper.NetWrapperError error, Object identifier, String imageURL);
}
