/*
 * Shows promotion images as square tiles in a RecyclerView, sized from the logical density rather
 * than from the display width. Binding tags the image view with the promotion id, then either
 * decodes a cached file from the image directory or hands the holder to WebServiceManager to
 * download the image. Taps on an image send a PROMO_CLICKED event with the id of the row tapped.
 */
package com.ixnovel.safarigroup.promo.ui.adapter;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.util.imageLib.ImageLoader;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.WebServiceManager;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RelativesListAdapter extends RecyclerView.Adapter<RelativesListAdapter.ViewHolder> {
    private ImageLoader imageLoader;
    private ArrayList<PromotionModel> mDataset;

    public RelativesListAdapter(List<PromotionModel> myDataset) {
        // Works on a copy, so the caller's list stays apart from later inserts.
        this.mDataset = new ArrayList<PromotionModel>(myDataset);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.relative_list_item_layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        imageLoader = ImageLoader.getInstance(parent.getContext());
        imageLoader.setNeedScaling(true);
        // The loader's required size is 80 density-independent pixels, e.g. 160 at density 2.0.
        imageLoader.setRequiredSize((int) Math.ceil(80f * DataManager.getDataManager().logicalDensity));
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PromotionModel data = mDataset.get(position);

        // The tile is 100 density-independent pixels on each side, e.g. 200 at density 2.0, and is
        // passed as both width and height.
        int height = (int) Math.ceil(100f * DataManager.getDataManager().logicalDensity);
        // Clears the image a recycled holder still shows from its earlier row.
        holder.mImageView.setImageBitmap(null);
        // Names the row whose image this holder now waits for.
        holder.mImageView.setTag(data.getId());

        try {
            File f = new File(DataManager.getDataManager().defaultImageDir.getAbsolutePath() + "/" + data.getId());
            // Files of 50 bytes or less count as not cached.
            if (f.exists() && f.length() > 50) {
                loadImage(holder, f.getAbsolutePath(), height, height);
            } else {
                // This getImage call also receives the holder, while the main and search lists
                // pass only a position. No stream comes while a download of the file is under way.
                FileOutputStream fos = WebServiceManager.getInstance().openImageFile(data.getId());
                if (fos != null)
                    WebServiceManager.getInstance().getImage(DataManager.getDataManager().deviceID, data.getId(), holder, fos, position);
            }
        } catch (Exception ex) {
            // A failure is only logged and leaves the tile empty.
            Log.e(this.getClass().getName(), "Execption in showing file! " + ex.toString());
        }
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so items prepended after the bind still map to
                // the right promotion.
                EventManager.getInstance().sendEvent(new Event(Constants.Events.PROMO_CLICKED, 4, mDataset.get(holder.getAdapterPosition()).getId()));

            }
        });

    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public ViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.relative_imageView);
        }
    }

    /**
     * Uses execute, which runs on AsyncTask's default serial executor, so these decodes run one at
     * a time.
     */
    private void loadImage(final ViewHolder v, final String path, final int width, final int height) {
        new AsyncTask<ViewHolder, Void, Bitmap>() {
            private ViewHolder v;

            @Override
            protected Bitmap doInBackground(ViewHolder... params) {
                this.v = params[0];
                // Scales toward width by height, then centre-crops to exactly that size and
                // recycles the decoded input.
                return ThumbnailUtils.extractThumbnail(imageLoader.decodeFile(new File(path), true, width, height), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // A null result clears the image; a holder bound to another row since keeps its own.
                if (path.endsWith("/" + v.mImageView.getTag()))
                    v.mImageView.setImageBitmap(result);
            }
        }.execute(v);
    }

    /**
     * Prepends the new items; an empty list notifies a range of zero items.
     */
    public void addNewItems(List<PromotionModel> newItems) {
        mDataset.addAll(0, newItems);
        notifyItemRangeInserted(0, newItems.size());
    }
}
