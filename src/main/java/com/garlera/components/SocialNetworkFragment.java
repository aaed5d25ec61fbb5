/*
 * Shows a screenshot handed in by the activity. The share button writes it as a JPEG under the
 * files dir and opens the system chooser with it. The close button hides ShareSocialView and
 * notifies the optional Callbacks listener. The steps must come in order: the view is created,
 * then setImageForShare is called, then the share button is used, because the image view and the
 * bitmap are filled only by those steps.
 */
package com.garlera.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlera.furniture_demo.R;
import com.garlera.utility.ImageAsyncLoader;

import java.io.File;

/**
 * The share panel: shows a screenshot and hands it, as a JPEG file, to any app that takes it.
 */
public class SocialNetworkFragment extends Fragment
{
	/**
	 * Lets the activity resume its work once the share panel is closed.
	 */
	public interface Callbacks
	{
		void ResumeFromShareDialog();
	}

	/**
	 * The container that the activity shows and that the close button hides.
	 */
	public View ShareSocialView = null;

	private Callbacks mCallbacks = null;
	private Bitmap imageForShare = null;
	private ImageView shareImageView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.social_share_view, container, false);
		shareImageView = (ImageView)view.findViewById(R.id.ShareImageView);

		view.findViewById(R.id.shareEveryWhere).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file path is always the same, so every share writes the screenshot to one
				// location.
				String path = ImageAsyncLoader.saveBitmapAsJpg(imageForShare, getActivity().getFilesDir() + "/share/screenshot.jpg");
				shareFileEveryWhere(getActivity(), path, "image/jpeg", getString(R.string.socialShareCaptionText));
			}
		});

		view.findViewById(R.id.CloseSocialShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSocialView.setVisibility(View.INVISIBLE);
				// No listener is required; without one the panel simply hides.
				if (mCallbacks != null)
					mCallbacks.ResumeFromShareDialog();
			}
		});
		return view;
	}

	public void setCallBack(Callbacks callbacks)
	{
		this.mCallbacks = callbacks;
	}

	public void setImageForShare(Bitmap image)
	{
		imageForShare = image;
		shareImageView.setImageBitmap(image);
	}

	/**
	 * Opens the chooser of the apps that can send the file, with the text beside it.
	 */
	public static void shareFileEveryWhere(Context context, String path, String mimeType, String text)
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(mimeType);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		share.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(share, context.getString(R.string.shareButtonText)));
	}
}
