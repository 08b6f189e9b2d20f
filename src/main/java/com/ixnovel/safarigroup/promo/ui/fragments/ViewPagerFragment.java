/*
 * Shows one image of a promotion inside a pager; the "ID" and "POSITION" arguments choose the
 * promotion and the image index. On each resume it logs a page-view event and then either decodes
 * the cached file or asks the web service to download the image into that file. A
 * NEW_IMAGE_RECEIVED event for this position runs loadImage again, which then finds the file and
 * decodes it. The Facebook icon is shown and clickable only at position 0, and the gesture
 * callbacks consume no input.
 */
package com.ixnovel.safarigroup.promo.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventListener;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.util.imageLib.ImageLoader;
import com.ixnovel.safarigroup.promo.MyApplication;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.WebServiceManager;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.ui.ZoomableImageView;

import java.io.File;
import java.io.FileOutputStream;

public class ViewPagerFragment extends Fragment implements EventListener, GestureDetector.OnGestureListener {

	private ZoomableImageView img;

	private PromotionModel promo;

	/**
	 * Image index within the promotion; it is part of the cache file name and filters incoming
	 * image events.
	 */
	private int position = 0;

	private MyApplication app;

	private Tracker mTracker;

	private ProgressBar progress;

	/**
	 * Each page creates its own loader instance here, unlike the shared instance used by the
	 * detail page.
	 */
	private ImageLoader imageLoader = null;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication) getActivity().getApplication();
		mTracker = app.getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pager_item_layout, container, false);
		position = getArguments().getInt("POSITION");
		promo = new PromotionModel(getArguments().getString("ID"));

		progress = (ProgressBar) rootView.findViewById(R.id.progressBarImageLoading);
		img = (ZoomableImageView) rootView.findViewById(R.id.zoomableImageView);
		imageLoader = new ImageLoader(getActivity());
		imageLoader.setNeedScaling(true);
		imageLoader.setRequiredSize((int) Math.ceil(DataManager.getDataManager().displayWidth));

		View fbIcon = rootView.findViewById(R.id.fbIcon);
		// Only the first page offers the Facebook link; other pages keep the icon's space but hide
		// it.
		if (position == 0) {
			fbIcon.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.fbIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.sendEvent("Facebook", "Clicked", promo.getId(), 1);
					Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri
							.parse("https://www.facebook.com/ExamplePromoPage"));
					startActivity(browserIntent);
				}
			});
		} else {
			fbIcon.setVisibility(View.INVISIBLE);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		EventManager.getInstance().registerListener(this);
		// Analytics event with the promotion id as its action and the page position as its label.
		mTracker.send(new HitBuilders.EventBuilder().setCategory("PageViewed").setAction(promo.getId()).setLabel(
				String.valueOf(position)).setValue(1).build());
		// Runs on every resume, so a page that comes back into view reads the cache again or
		// requests the image again.
		loadImage();
	}

	/**
	 * Chooses the cache file for this page. A file of 50 bytes or less counts as missing, and the
	 * image is downloaded again.
	 */
	private void loadImage() {
		try {
			try {
				int height = (int) Math.ceil(DataManager.getDataManager().displayHeight);
				int width = (int) Math.ceil(DataManager.getDataManager().displayWidth);
				progress.setVisibility(View.VISIBLE);
				// Position 0 is cached under the bare id. Other positions are cached under the id
				// with "_" and the position appended, e.g. id "12" at position 3 gives file "12_3".
				if (position == 0) {
					File f = new File(DataManager.getDataManager().defaultImageDir.getAbsolutePath() + "/"
							+ promo.getId());
					if (f.exists() && f.length() > 50) {
						loadImage(img, DataManager.getDataManager().defaultImageDir + "/" + promo.getId(), width, height);
					} else {
						// Opening the FileOutputStream creates or truncates the cache file right
						// away, before any data arrives. Completion is reported through
						// NEW_IMAGE_RECEIVED.
						WebServiceManager.getInstance().getImage(
								DataManager.getDataManager().deviceID,
								promo.getPromoCode(),
								position,
								img,
								new FileOutputStream(new File(DataManager.getDataManager().defaultImageDir, promo
										.getId())));
					}
				} else {
					File f = new File(DataManager.getDataManager().defaultImageDir.getAbsolutePath() + "/"
							+ promo.getId() + "_" + position);
					if (f.exists() && f.length() > 50) {
						loadImage(img, DataManager.getDataManager().defaultImageDir + "/" + promo.getId() + "_" + position,
								width, height);
					} else {
						WebServiceManager.getInstance().getImage(
								DataManager.getDataManager().deviceID,
								promo.getPromoCode(),
								position,
								img,
								new FileOutputStream(new File(DataManager.getDataManager().defaultImageDir, promo
										.getId()
										+ "_" + position)));
					}
				}
			} catch (Exception ex) {
				// Any failure falls back to a download into the id_position file name, even for
				// position 0.
				WebServiceManager.getInstance().getImage(
						DataManager.getDataManager().deviceID,
						promo.getPromoCode(),
						position,
						img,
						new FileOutputStream(new File(DataManager.getDataManager().defaultImageDir, promo.getId()
								+ "_" + position)));
			}
		} catch (Exception ex) {
			// Only reached when the fallback download request itself throws.
			Log.e(this.getClass().getName(), "Error in showing image! " + ex.toString());
			// No download runs, so no image comes to end the spinner.
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the detail page, the bitmap is decoded scaled but not cropped to the exact size.
	 */
	private void loadImage(final ImageView v, final String path, final int width, final int height) {
		new AsyncTask<ImageView, Void, Bitmap>() {
			private ImageView v;

			@Override
			protected Bitmap doInBackground(ImageView... params) {
				this.v = params[0];
				return imageLoader.decodeFile(new File(path), true, width, height);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// On a null decode the spinner keeps showing.
				if (result != null) {
					v.setVisibility(View.INVISIBLE);
					v.setImageBitmap(result);
					progress.setVisibility(View.GONE);
					Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.fade_in);
					v.startAnimation(fadeInAnimation);
					v.setVisibility(View.VISIBLE);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, v);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventManager.getInstance().unregisterListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (img != null) {
			// Clearing the drawable drops the view's reference to the decoded bitmap when the
			// fragment is destroyed.
			img.setImageDrawable(null);
		}
	}

	@Override
	public void onEvent(final Event event) {
		if (event.getEventName().equals(Constants.Events.NEW_IMAGE_RECEIVED)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The event data holds the position of the image that arrived, so only the
					// matching page reloads and the other pages ignore it.
					if (event.getEventType() == 1 && (Integer) event.getData() == position) {
						loadImage();
					}
				}
			});
		}
	}

	/**
	 * None of the gesture callbacks consume an event: each boolean method returns false, and the
	 * others do nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
