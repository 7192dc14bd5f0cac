/*
 * Shows one blog entry and lets the user like it. onCreateView reads the entry id from the
 * arguments and wires the views. onResume asks NetCom for the entry each time the fragment
 * resumes, and response fills the text views and starts an image download through NetWrapper,
 * whose result lands in imageDownloaded. A like goes to the server and, on success, only raises
 * the local count. The hosting activity must implement InspirationEntryListener, and the auth key
 * comes from the default shared preferences.
 */
package se.ralrevo.delivered;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import se.talvizo.netwrapper.NetWrapper;
import se.talvizo.netwrapper.NetWrapperImageListener;
import se.ralrevo.delivered.objects.BlogEntry;
import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.TXLFragment;
import se.ralrevo.delivered.objects.Utility;

/**
 * One blog entry, chosen by the "BlogEntryId" argument: image, title, text, links and likes, and
 * a Like button.
 */
public class InspirationEntryFragment extends TXLFragment implements NetCom.NetComListener, NetWrapperImageListener {

	public interface InspirationEntryListener {
		void updateTabText();
	}

	private Context mContext;
	private InspirationEntryListener mCallback;
	private String mAuthKey;
	private int mBlogEntryId;
	private BlogEntry mBlogEntry;

	private ImageView mImageView;
	private TextView mTitleTxtView, mTextTxtView, mLinksTxtView, mLikesTxtView;
	private Button mLikeBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails at attach time rather than later in updateLanguage, where mCallback
			// is used without a check.
			mCallback = (InspirationEntryListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement InspirationEntryListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		mBlogEntry = new BlogEntry();
		// Holds an empty string when no key is stored, and it is sent that way with every request.
		mAuthKey = PreferenceManager.getDefaultSharedPreferences(mContext).getString("AuthKey", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView sView = (ScrollView) inflater.inflate(R.layout.inspiration_entry_fragment, container, false);

		Bundle bundle = getArguments();
		// Without a BlogEntryId argument the id is 0, and that id is what gets requested and
		// liked.
		mBlogEntryId = (bundle != null && bundle.containsKey("BlogEntryId")) ? bundle.getInt("BlogEntryId") : 0;

		mImageView = (ImageView) sView.findViewById(R.id.entry_image);
		mTitleTxtView = (TextView) sView.findViewById(R.id.entry_title);
		mTextTxtView = (TextView) sView.findViewById(R.id.entry_text);
		mLinksTxtView = (TextView) sView.findViewById(R.id.entry_links);
		mLikesTxtView = (TextView) sView.findViewById(R.id.entry_likes);
		mLikeBtn = (Button) sView.findViewById(R.id.like_btn);

		mLikeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each successful like answer adds one to the shown count, so the count is the
				// fetched value plus the likes sent from this screen.
				Utility.showLoadingDialog(mContext);
				NetCom netCom = new NetCom(getActivity(), InspirationEntryFragment.this);
				netCom.likeBlogEntry(mAuthKey, Utility.getLanguage(mContext), mBlogEntryId);
			}
		});

		updateLanguage();

		return sView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Tracking only runs for a fragment that is already showing; the entry is fetched either
		// way.
		if (isVisible()) {
			updateFragment();
		}

		Utility.showLoadingDialog(mContext);
		NetCom netCom = new NetCom(getActivity(), this);
		// Runs on every resume, so the text and likes are read again from the server after
		// returning to the screen; mBlogEntryId was set in onCreateView, which the lifecycle runs
		// before onResume.
		netCom.getBlogEntry(mAuthKey, Utility.getLanguage(mContext), mBlogEntryId);
	}

	@Override
	public void updateFragment() {
		Utility.sendTrackActivity(getActivity(), "BlogEntry_Page");
	}

	@Override
	public void response(NetComResponse response) {
		// An answer can arrive after the fragment is gone; then no view is touched and the loading
		// dialog is not hidden here.
		if (mDestroyed)
			return;

		Utility.hideLoadingDialog();

		if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
			if (response.mRequestType == NetCom.RequestType.GET_BLOG_ENTRY) {
				// Replaces the empty entry made in onCreate, so a later like increments the
				// fetched count.
				mBlogEntry = (BlogEntry) response.mResponseObject;

				mTitleTxtView.setText(mBlogEntry.mBlogEntryTitle);
				mTextTxtView.setText(mBlogEntry.mBlogEntryText);
				mLinksTxtView.setText(mBlogEntry.mBlogEntryLinks);
				mLikesTxtView.setText(String.valueOf(mBlogEntry.mBlogEntryLikes));

				NetWrapper netWrapper = new NetWrapper(mContext, this);
				// The entry id is the identifier handed back to imageDownloaded, which does not
				// use it; NetWrapper scales the image to fit these pixel bounds with its
				// proportions kept.
				netWrapper.downloadImage(mBlogEntry.mBlogEntryID, mBlogEntry.mBlogEntryImageURL, Utility.convertDpToPx(mContext, 300), Utility.convertDpToPx(mContext, Integer.MAX_VALUE));
			} else if (response.mRequestType == NetCom.RequestType.LIKE_BLOG_ENTRY) {
				// The server counted the like; the entry is not fetched again for it.
				mBlogEntry.mBlogEntryLikes++;
				mLikesTxtView.setText(String.valueOf(mBlogEntry.mBlogEntryLikes));
			}
		} else {
			// Any failure of either request, network or server, shows the same short message.
			Toast.makeText(getActivity(), Utility.getString("network_loading_failed", mContext), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void imageDownloaded(Object identifier, Bitmap image) {
		if (!mDestroyed) {
			mImageView.setImageBitmap(image);
		}
	}

	@Override
	public void imageDownloadError(NetWrapper.NetWrapperError error, Object identifier, String imageURL) {
		// The entry stays readable without its image.
	}

	private void updateLanguage() {
		mLikeBtn.setText(Utility.getString("like", mContext));

		mCallback.updateTabText();
	}
}
