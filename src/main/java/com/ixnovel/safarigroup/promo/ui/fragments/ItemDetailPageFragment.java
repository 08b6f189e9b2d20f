/*
 * Shows the detail page of one promotion, chosen by the "ID" argument. onCreateView binds the
 * views, sets up a horizontal strip of related promotions and starts decoding the cached image off
 * the UI thread. onResume fills the text fields, colours the validity divider, registers for
 * events and asks the web service for relatives, which onEvent appends to the strip when they
 * arrive. mTracker is set in onActivityCreated and used in onResume, so the normal fragment
 * lifecycle order is needed.
 */
package com.ixnovel.safarigroup.promo.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventListener;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.util.Utilities;
import com.ixnovel.appcore.util.imageLib.ImageLoader;
import com.ixnovel.safarigroup.promo.MyApplication;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.WebServiceManager;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.ui.adapter.RelativesListAdapter;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ItemDetailPageFragment extends Fragment implements EventListener {

	private TextView itemLinkTextview;

	private View dividerView1;

	private View dividerView2;

	private TextView itemNameTextview;

	private TextView itemDescTextview;

	private TextView itemPriceTextview;

	private RelativesListAdapter mAdapter;

	private RecyclerView mRecyclerView;

	/**
	 * Built from the "ID" argument in onCreateView and read by onResume, setDividerColor, the
	 * image path and onEvent.
	 */
	private PromotionModel promotion;

	private MyApplication app;

	private Tracker mTracker;

	private ImageView img;

	/**
	 * Spinner for the header image; only a successfully decoded bitmap hides it.
	 */
	private ProgressBar progress;
	
	/**
	 * Shared loader instance; the scaling settings made in onCreateView are applied to that shared
	 * object.
	 */
	private ImageLoader imageLoader;
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the hosting activity's application object to be a MyApplication.
		app = (MyApplication) getActivity().getApplication();

		mTracker = app.getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.item_detail_page_layout, container, false);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.relatives_recycler_view);
		img = (ImageView) v.findViewById(R.id.item_imageview);
		itemPriceTextview = (TextView) v.findViewById(R.id.item_price_textview);
		itemNameTextview = (TextView) v.findViewById(R.id.item_name_textview);
		itemDescTextview = (TextView) v.findViewById(R.id.item_desc_textview);
		dividerView1 = v.findViewById(R.id.divider1);
		dividerView2 = v.findViewById(R.id.divider2);
		itemLinkTextview = (TextView) v.findViewById(R.id.item_link_textview);
		progress = (ProgressBar) v.findViewById(R.id.progressBarImageLoading);

		// The fragment must be created with an arguments bundle holding "ID"; without a bundle
		// getArguments() returns null and this line throws.
		promotion = new PromotionModel(getArguments().getString("ID"));

		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// The adapter starts with the relatives known now; onEvent adds those that arrive later.
		mAdapter = new RelativesListAdapter(promotion.getAllRelatives());
		// An empty list hides the strip until relations arrive.
		if (mAdapter.getItemCount() == 0) {
			mRecyclerView.setVisibility(View.GONE);
		}
		mRecyclerView.setAdapter(mAdapter);

        imageLoader = ImageLoader.getInstance(getActivity());
        imageLoader.setNeedScaling(true);
        // The target size is 42 pixels under the display width, e.g. a width of 1080 gives 1038.
        imageLoader.setRequiredSize(DataManager.getDataManager().displayWidth - 42);

		img.getLayoutParams().width = DataManager.getDataManager().displayWidth;
		// Integer arithmetic: a display height of 1920 gives 1920 * 4 / 7 = 1097 pixels.
		img.getLayoutParams().height = DataManager.getDataManager().displayHeight * 4 / 7;
		// Reads the file named by the bare promotion id, the same name ViewPagerFragment uses to
		// cache the image at position 0.
		loadImage(
				img,
				DataManager.getDataManager().defaultImageDir + "/"
						+ promotion.getId(), DataManager.getDataManager().displayWidth,
				DataManager.getDataManager().displayHeight * 4 / 7);

		v.findViewById(R.id.fbIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.sendEvent("Facebook", "Clicked", promotion.getId(), 1);
				Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("https://www.facebook.com/ExamplePromoPage"));
				startActivity(browserIntent);
			}
		});
		

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so relation events are handled only while the
		// page is resumed.
		EventManager.getInstance().registerListener(this);
		Log.i("1 ", "Setting screen name: " + getClass().getName());

		mTracker.setScreenName(getClass().getName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Whether the price is visible is decided afterwards by setDividerColor.
		itemPriceTextview.setText("QR. " + promotion.getNewPrice());
		itemNameTextview.setText(promotion.getTitle());
		itemDescTextview.setVisibility(View.VISIBLE);
		dividerView1.setVisibility(View.VISIBLE);
		setDividerColor();
		String desc = "Valid from " + promotion.getValidFrom() + " to " + promotion.getValidUpto() + "\n";
		itemDescTextview.setText(desc + promotion.getDescription());
		// A null or empty link hides the link row and its divider and clears the old text.
		if (promotion.getLink() != null && !promotion.getLink().isEmpty()) {
			itemLinkTextview.setVisibility(View.VISIBLE);
			itemLinkTextview.setText(promotion.getLink());
			dividerView2.setVisibility(View.VISIBLE);
		} else {
			itemLinkTextview.setVisibility(View.GONE);
			itemLinkTextview.setText("");
			dividerView2.setVisibility(View.GONE);
		}
		// The reply arrives as a NEW_RELATION_RECEIVED event handled in onEvent; every resume
		// sends the request again.
		WebServiceManager.getInstance().getAllRelatives(DataManager.getDataManager().deviceID, promotion.getId());

	}

	/**
	 * A promotion counts as valid when now is not before validFrom and not after validUpto; valid
	 * gives a green divider, anything else red. An exception while parsing either date also counts
	 * as invalid. The price shows only when valid and non-zero; INVISIBLE keeps its space in the
	 * layout.
	 */
	private void setDividerColor() {
		boolean valid = true;
		try {
			Date strDate = Utilities.getDateFromString(promotion.getValidFrom());
			// The end date is checked only when the start date has already passed.
			if (Utilities.isFirstDateLesser(new Date(), strDate)) {
				valid = false;
			} else {
				strDate = Utilities.getDateFromString(promotion.getValidUpto());
				if (Utilities.isFirstDateGreater(new Date(), strDate)) {
					valid = false;
				}
			}
		} catch (Exception e) {
			valid = false;
		}
		if (valid) {
			dividerView1.setBackgroundColor(Color.GREEN);
		} else {
			dividerView1.setBackgroundColor(Color.RED);
		}
		if (valid && promotion.getNewPrice() != 0) {
			itemPriceTextview.setVisibility(View.VISIBLE);
		} else {
			itemPriceTextview.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause() {
		EventManager.getInstance().unregisterListener(this);
		super.onPause();
	}

	/**
	 * Decodes the file scaled towards width by height, then crops it to exactly that size.
	 * OPTIONS_RECYCLE_INPUT frees the intermediate decoded bitmap.
	 */
	private void loadImage(final ImageView v, final String path, final int width, final int height) {
		new AsyncTask<ImageView, Void, Bitmap>() {
			private ImageView v;

			@Override
			protected Bitmap doInBackground(ImageView... params) {
				this.v = params[0];
				return ThumbnailUtils.extractThumbnail(
						imageLoader.decodeFile(new File(path), true, width, height), width, height,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// A null bitmap leaves the old image and the spinner as they are.
				if (result != null) {
					// The view is hidden before the new bitmap is set so that the fade-in
					// animation starts from nothing.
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
	public void onEvent(final Event event) {
		if (event.getEventName().equals(Constants.Events.NEW_RELATION_RECEIVED)) {
			// Listener callbacks are moved onto the UI thread before the adapter and views are
			// touched.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only event type 1 refreshes the list: the relatives beyond those the adapter
					// holds are added, and the strip shows once it has any.
					if (event.getEventType() == 1) {
						List<PromotionModel> relatives = promotion.getAllRelatives();
						// Adds only the tail past what the adapter holds, e.g. an adapter of 3 and
						// 5 relatives adds items 3 and 4. Math.min keeps the start in range if the
						// list is shorter: a count of 5 and a size of 3 gives subList(3, 3), which
						// is empty.
						mAdapter.addNewItems(relatives.subList(Math.min(mAdapter.getItemCount(), relatives.size()), relatives.size()));
						mRecyclerView.setVisibility(mAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
					}
				}
			});
		}
	}
}
