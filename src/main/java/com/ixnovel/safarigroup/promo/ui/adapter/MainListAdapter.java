/*
 * Feeds a RecyclerView of promotions from its own copy of the list, choosing one of three layouts
 * per row from the promotion's type code and sizing each image from the display size held by
 * DataManager. Binding sets the texts and tags the image view with the row id. It then either
 * decodes a cached file from the image directory in the background or asks WebServiceManager to
 * download the image, while the SAFARI row decodes a bundled drawable instead. The public
 * scrolling flag limits image loading to the first three rows. Detaching a view clears its image
 * so that attaching it again rebinds it, and attaching the last row of the current page sends a
 * load-more event.
 */
package com.ixnovel.safarigroup.promo.ui.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.util.Utilities;
import com.ixnovel.appcore.util.imageLib.ImageLoader;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.WebServiceManager;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.ViewHolder> {
    /**
     * Rows per page: with pageNumber 2 the row at position 2*5-1 = 9 triggers the load-more event
     * when it is attached.
     */
    public static final int ITEMS_PER_PAGE = 5;
    /**
     * Subtracted from the display width to get the decode and crop width, e.g. 1080 - 42 = 1038.
     */
    private final int padding = 42;
    /**
     * Set from outside the adapter; while true, onBindViewHolder starts image loads only for
     * positions 0 to 2.
     */
    public boolean scrolling = false;
    public int pageNumber = 1;
    private ImageLoader imageLoader;
    private int imageWidth = 0;
    /**
     * Position bound just before the current one; setAnimation compares against it to animate only
     * rows bound further down the list.
     */
    private int lastPosition = 0;
    private ArrayList<PromotionModel> mDataset;
    public MainListAdapter(List<PromotionModel> myDataset) {
        // The list is copied, so later changes to the caller's list do not reach the adapter; the
        // adapter's own methods change it.
        this.mDataset = new ArrayList<PromotionModel>(myDataset);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        // View types come from getItemViewType: PROMO and SAFARI share the promo layout, DIVIDER is
        // a divider, ITEM gets the item layout with a name and price footer.
        if (viewType == Constants.PROMO || viewType == Constants.SAFARI) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_list_item_layout, parent, false);
            vh = new PromoViewHolder(v);
        } else if (viewType == Constants.DIVIDER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group_divider_layout, parent, false);
            vh = new PromoViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, parent, false);
            vh = new ItemViewHolder(v);
        }
        // Recomputed each time a holder is created; loadImage reads imageWidth and imageLoader,
        // which are therefore set before the first bind.
        imageWidth = DataManager.getDataManager().displayWidth - padding;
        imageLoader = ImageLoader.getInstance(parent.getContext());
        imageLoader.setNeedScaling(true);
        imageLoader.setRequiredSize(DataManager.getDataManager().displayWidth - padding);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Guards the rebind from onViewAttachedToWindow, which can pass NO_POSITION (-1) for a
        // holder that no longer has an adapter position.
        if (position < 0 || position >= mDataset.size())
            return;
        PromotionModel data = mDataset.get(position);
        int height;
        if (getItemViewType(position) == Constants.ITEM) {
            // ITEM rows take half the display height, e.g. 1920 gives 960.
            height = (int) Math.ceil(DataManager.getDataManager().displayHeight * 1 / 2);
            holder.mImageView.getLayoutParams().height = height;
            ((ItemViewHolder) holder).mFooterNameTextView.setText(data.getTitle());
            // The price shows only when the current date is not before validFrom and not after
            // validUpto; a date that fails to parse counts as not valid.
            boolean valid = true;
            try {
                Date strDate = Utilities.getDateFromString(data.getValidFrom());
                if (Utilities.isFirstDateLesser(new Date(), strDate)) {
                    valid = false;
                } else {
                    strDate = Utilities.getDateFromString(data.getValidUpto());
                    if (Utilities.isFirstDateGreater(new Date(), strDate)) {
                        valid = false;
                    }
                }
            } catch (Exception e) {
                valid = false;
            }
            // A valid row with newPrice 150 shows "QR. 150"; a zero price or an invalid date hides
            // the footer and empties its text, so a recycled holder never keeps the old price.
            if (valid && data.getNewPrice() != 0) {
                ((ItemViewHolder) holder).mFooterPriceTextView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).mFooterPriceTextView.setText("QR. " + data.getNewPrice());
            } else {
                ((ItemViewHolder) holder).mFooterPriceTextView.setVisibility(View.GONE);
                ((ItemViewHolder) holder).mFooterPriceTextView.setText("");
            }
        } else if (getItemViewType(position) == Constants.SAFARI) {
            // The SAFARI row takes six tenths of the display height, e.g. 1920 gives 1152.
            height = (int) Math.ceil(DataManager.getDataManager().displayHeight * 6 / 10);
            holder.mImageView.getLayoutParams().height = height;
            ((PromoViewHolder) holder).mPromoNameTextView.setVisibility(View.GONE);
        } else {
            // PROMO and DIVIDER rows take one fifth, e.g. 1920 gives 384; both use
            // PromoViewHolder, so the cast holds for either.
            height = (int) Math.ceil(DataManager.getDataManager().displayHeight * 1 / 5);
            holder.mImageView.getLayoutParams().height = height;
            ((PromoViewHolder) holder).mPromoNameTextView.setVisibility(View.VISIBLE);
            ((PromoViewHolder) holder).mPromoNameTextView.setText(data.getTitle());
        }
        // Clears the bitmap left by the row this recycled holder showed before, so it does not
        // appear while the new image loads.
        holder.mImageView.setImageBitmap(null);
        // Names the row whose image this holder now waits for.
        holder.mImageView.setTag(data.getId());

        // while scrolling, only the first few items load their images
        if (!scrolling || (position >= 0 && position < 3)) {
            // The spinner stays visible until the background decode in loadImage succeeds; a
            // download started here does not hide it.
            holder.progress.setVisibility(View.VISIBLE);
            if (getItemViewType(position) == Constants.SAFARI) {
                // The SAFARI row always shows the bundled logo drawable and never downloads an image.
                loadImage(holder.mImageView, holder.mImageView.getResources(), R.drawable.logo, imageWidth, height);
                holder.progress.setVisibility(View.GONE);
            } else if (getItemViewType(position) == Constants.DIVIDER) {
                // A divider has no image to wait for.
                holder.progress.setVisibility(View.GONE);
            } else {
                try {

                    // Cache files are named by promotion id, and loadImage matches the end of this
                    // path against the tag set above.
                    File f = new File(DataManager.getDataManager().defaultImageDir.getAbsolutePath() + "/" + data.getId());
                    // Files of 50 bytes or less count as not cached and are fetched again.
                    if (f.exists() && f.length() > 50) {
                        loadImage(holder, f.getAbsolutePath(), imageWidth, height);
                    } else {
                        // This opens the cache file for writing right away, truncating any partial
                        // file before getImage runs, unless a download of it is still under way.
                        FileOutputStream fos = WebServiceManager.getInstance().openImageFile(data.getId());
                        if (fos != null)
                            WebServiceManager.getInstance().getImage(DataManager.getDataManager().deviceID, data.getId(), fos, position);
                    }
                } catch (Exception ex) {
                    // Any failure is only logged, so the row keeps its spinner and empty image.
                    Log.e(this.getClass().getName(), "Exception in showing file! " + ex.toString());
                }
                // The listener reads the holder's position at the click, so rows inserted above
                // since the bind do not change which row it sends.
                holder.cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventManager.getInstance().sendEvent(new Event(Constants.Events.PROMO_CLICKED, 4, mDataset.get(holder.getAdapterPosition()).getId()));

                    }
                });
            }
        }

        // Runs on every bind, including binds that skipped the image load, so lastPosition always
        // tracks the latest bound row.
        setAnimation(holder.cv, position);
    }


    @Override
    public int getItemViewType(int position) {
        // Type codes map as "X" to SAFARI, "D" to DIVIDER, "S" to ITEM and anything else to PROMO;
        // a null type code throws NullPointerException.
        return mDataset.get(position).getPromoType().equals("X")
                ? Constants.SAFARI : mDataset.get(position).getPromoType().equals("D") ? Constants.DIVIDER : mDataset.get(position).getPromoType().equals("S") ? Constants.ITEM : Constants.PROMO;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Shared base for both row holders; it looks up the card, image and spinner views every layout
     * provides and fixes their widths.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mMainLayout;
        public ImageView mImageView;
        public CardView cv;

        public ProgressBar progress;
        public ViewHolder(View v) {
            super(v);
            cv = (CardView) v.findViewById(R.id.cv);
            mMainLayout = (RelativeLayout) v.findViewById(R.id.inner_item_layout);
            mImageView = (ImageView) v.findViewById(R.id.imageView1);
            progress = (ProgressBar) v.findViewById(R.id.progressBarImageLoading);
            // Widths follow the display width, e.g. 1080 gives a layout of 1048 and an image of
            // 1040.
            mMainLayout.getLayoutParams().width = DataManager.getDataManager().displayWidth - 32;
            mImageView.getLayoutParams().width = DataManager.getDataManager().displayWidth - 40;
        }
    }

    public static class PromoViewHolder extends ViewHolder {
        public TextView mPromoNameTextView;

        public PromoViewHolder(View v) {
            super(v);
            mPromoNameTextView = (TextView) v.findViewById(R.id.textView111);
        }
    }

    /**
     * Declares its own mMainLayout and mImageView, which hide the base fields; code that holds a
     * ViewHolder reference reads the base fields.
     */
    public static class ItemViewHolder extends ViewHolder {
        public RelativeLayout mMainLayout;
        public ImageView mImageView;
        public TextView mFooterNameTextView;
        public TextView mFooterPriceTextView;

        public ItemViewHolder(View v) {
            super(v);
            mMainLayout = (RelativeLayout) v.findViewById(R.id.inner_item_layout);
            mImageView = (ImageView) v.findViewById(R.id.imageView1);
            mFooterNameTextView = (TextView) v.findViewById(R.id.footer_itemName);
            mFooterPriceTextView = (TextView) v.findViewById(R.id.footer_itemPrice);


        }
    }

    /**
     * Decodes a cached image file on AsyncTask's thread-pool executor, so several rows decode in
     * parallel, and shows it in the holder only if the holder still waits for that file.
     */
    private void loadImage(final ViewHolder v, final String path, final int width, final int height) {
        new AsyncTask<ViewHolder, Void, Bitmap>() {
            private ViewHolder v;

            @Override
            protected Bitmap doInBackground(ViewHolder... params) {
                this.v = params[0];
                Bitmap bitmap = null;
                try {
                    // The decode scales toward width by height, and extractThumbnail then
                    // centre-crops to exactly that size and recycles the decoded input.
                    bitmap = ThumbnailUtils.extractThumbnail(imageLoader.decodeFile(new File(path), true, width, height), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } catch (OutOfMemoryError oe) {
                    oe.printStackTrace();
                }
                return bitmap;

            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                // A holder bound to another row since the load began keeps that row's image.
                if (result != null && path.endsWith("/" + v.mImageView.getTag())) {
                    v.mImageView.setVisibility(View.INVISIBLE);
                    v.mImageView.setImageBitmap(result);
                    v.progress.setVisibility(View.GONE);
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(v.mImageView.getContext(), R.anim.fade_in);
                    v.mImageView.startAnimation(fadeInAnimation);
                    v.mImageView.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, v);
    }

    /**
     * Decodes a drawable resource on the thread-pool executor into the given ImageView, cropped to
     * width by height.
     */
    private void loadImage(final ImageView v, final Resources res, final int id, final int width, final int height) {
        new AsyncTask<ImageView, Void, Bitmap>() {
            private ImageView v;

            @Override
            protected Bitmap doInBackground(ImageView... params) {
                this.v = params[0];
                Bitmap bitmap = null;
                try {
                    bitmap = ThumbnailUtils.extractThumbnail(imageLoader.decodeFile(res, id, true, width, height), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } catch (OutOfMemoryError oe) {
                    oe.printStackTrace();
                }
                return bitmap;

            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                // There is no tag check here; a bitmap is set whenever the decode succeeded.
                if (result != null) {
                    v.setImageBitmap(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, v);
    }

    /**
     * Inserts at pos and notifies that range; an empty list changes and notifies nothing.
     */
    public void addNewItems(int pos, List<PromotionModel> newItems) {
        if (newItems.size() > 0) {
            mDataset.addAll(pos, newItems);
            notifyItemRangeInserted(pos, newItems.size());
        }
    }

    public void removeItems(PromotionModel toRemove) {
        // Removes the first element equal to toRemove; no change notification is sent from here.
        mDataset.remove(toRemove);
    }

    public void clear() {
        // Empties the list without sending any change notification.
        mDataset.clear();
    }


    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Skips the viewed marking when the holder has no adapter position.
        if (holder.getAdapterPosition() >= 0) {
            PromotionModel promo = mDataset.get(holder.getAdapterPosition());
            promo.setViewed(true);
            // Each attach marks the stored row viewed, loaded afresh so that what a sync stored
            // since the list was loaded stays; rows that are not stored match nothing.
            PromotionModel stored = new PromotionModel(promo.getId());
            stored.setViewed(true);
            stored.update();
        }
        // onViewDetachedFromWindow clears the drawable, so a holder reattached without a new bind
        // is bound again here to reload its image.
        if (holder.mImageView.getDrawable() == null) {
            bindViewHolder(holder, holder.getAdapterPosition());
        }
        // The comparison uses the holder's current position, so only an attach of exactly the
        // page's last row sends PROMO_LOAD_MORE.
        if (holder.getAdapterPosition() == ((pageNumber * ITEMS_PER_PAGE) - 1))
            EventManager.getInstance().sendEvent(new Event(Constants.Events.PROMO_LOAD_MORE, 4));
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Rows appearing below the last bound one slide in from the bottom; scrolling back up
        // binds lower positions and shows no slide.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
        }
        lastPosition = position;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Dropping the image here is what makes onViewAttachedToWindow rebind the holder when it
        // comes back.
        holder.mImageView.setImageDrawable(null);
        holder.cv.clearAnimation();
    }

    @Override
    public long getItemId(int position) {
        // The id is the promotion id's hashCode, and 0 for a negative position.
        return position >= 0 ? mDataset.get(position).getId().hashCode() : 0;
    }
}
