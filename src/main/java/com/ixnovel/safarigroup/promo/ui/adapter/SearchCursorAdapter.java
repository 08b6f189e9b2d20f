/*
 * Binds the rows of a search Cursor to promotion cards, reading each row's id and title columns.
 * Every row uses the promo card layout with an image one fifth of the display height. newView
 * stores a view holder as the view's tag, and bindView reuses it, tagging the image view with the
 * row id. It then either decodes a cached file on the thread-pool executor or asks
 * WebServiceManager to download the image. Taps send a PROMO_CLICKED event with the id read when
 * the row was bound.
 */
package com.ixnovel.safarigroup.promo.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.util.imageLib.ImageLoader;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.WebServiceManager;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DBManager;
import com.ixnovel.safarigroup.promo.data.DataManager;

import java.io.File;
import java.io.FileOutputStream;

public class SearchCursorAdapter extends ResourceCursorAdapter {
    /**
     * Subtracted from the display width for the image size, e.g. 1080 - 42 = 1038.
     */
    private final int padding = 42;
    private final Context context;
    private ImageLoader imageLoader;
    private int imageWidth = 0;

    /**
     * The cursor and flags go unchanged to ResourceCursorAdapter, which moves the cursor to each
     * row before calling newView and bindView.
     */
    public SearchCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates promo_list_item_layout itself rather than the layout given to the constructor.
        View v = LayoutInflater.from(context).inflate(R.layout.promo_list_item_layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Records the cursor position only when the view is created; bindView leaves it as it is,
        // so a reused view passes its first position to getImage.
        vh.position = cursor.getPosition();
        v.setTag(vh);

        // Set on each newView; loadImage reads imageWidth and imageLoader.
        imageWidth = DataManager.getDataManager().displayWidth - padding;
        imageLoader = ImageLoader.getInstance(parent.getContext());

        imageLoader.setNeedScaling(true);
        imageLoader.setRequiredSize(DataManager.getDataManager().displayWidth - padding);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String id = cursor.getString(cursor.getColumnIndex(DBManager.DBConstants.ID));
        ViewHolder holder = (ViewHolder) view.getTag();
        // One fifth of the display height, e.g. 1920 gives 384, as for PROMO rows in the main
        // list.
        int height = (int) Math.ceil(DataManager.getDataManager().displayHeight * 1 / 5);
        holder.mImageView.getLayoutParams().height = height;
        holder.mPromoNameTextView.setVisibility(View.VISIBLE);
        holder.mPromoNameTextView.setText(cursor.getString(cursor.getColumnIndex(DBManager.DBConstants.PROMOTION.FIELD_TITLE)));
        // Clears the previous row's image from a reused view before the new load.
        holder.mImageView.setImageBitmap(null);
        // Names the row whose image this view now waits for.
        holder.mImageView.setTag(id);

        // Shown on every bind; only a successful decode in loadImage hides it again.
        holder.progress.setVisibility(View.VISIBLE);
        try {

            File f = new File(DataManager.getDataManager().defaultImageDir.getAbsolutePath() + "/" + id);
            // Files of 50 bytes or less count as not cached and are fetched again.
            if (f.exists() && f.length() > 50) {
                loadImage(holder, f.getAbsolutePath(), imageWidth, height);
            } else {
                // Opening the stream truncates any earlier partial file first, unless a download of
                // it is still under way.
                FileOutputStream fos = WebServiceManager.getInstance().openImageFile(id);
                if (fos != null)
                    WebServiceManager.getInstance().getImage(DataManager.getDataManager().deviceID, id, fos, holder.position);
            }
        } catch (Exception ex) {
            // A failure is only logged, so the spinner stays visible.
            Log.e(this.getClass().getName(), "Exception in showing file! " + ex.toString());
        }
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the id captured for this bind, so a reused view sends the id of the row it
                // now shows.
                EventManager.getInstance().sendEvent(new Event(Constants.Events.PROMO_CLICKED, 4, id));

            }
        });
    }

    /**
     * A plain holder kept in the row view's tag, while the image view's own tag holds the
     * promotion id.
     */
    public static class ViewHolder {
        public RelativeLayout mMainLayout;
        public ImageView mImageView;
        public TextView mPromoNameTextView;
        public CardView cv;

        public ProgressBar progress;
        public int position;

        public ViewHolder(View v) {
            cv = (CardView) v.findViewById(R.id.cv);
            mMainLayout = (RelativeLayout) v.findViewById(R.id.inner_item_layout);
            mImageView = (ImageView) v.findViewById(R.id.imageView1);
            progress = (ProgressBar) v.findViewById(R.id.progressBarImageLoading);
            mPromoNameTextView = (TextView) v.findViewById(R.id.textView111);
            // Widths follow the display width, e.g. 1080 gives 1048 for the layout and 1040 for
            // the image.
            mMainLayout.getLayoutParams().width = DataManager.getDataManager().displayWidth - 32;
            mImageView.getLayoutParams().width = DataManager.getDataManager().displayWidth - 40;
        }
    }

    /**
     * Decodes the cached file on the thread-pool executor, scaled and centre-cropped to width by
     * height.
     */
    private void loadImage(final ViewHolder v, final String path, final int width, final int height) {
        new AsyncTask<ViewHolder, Void, Bitmap>() {
            private ViewHolder v;

            @Override
            protected Bitmap doInBackground(ViewHolder... params) {
                this.v = params[0];
                Bitmap bitmap = null;
                try {
                    bitmap = ThumbnailUtils.extractThumbnail(imageLoader.decodeFile(new File(path), true, width, height), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } catch (OutOfMemoryError oe) {
                    oe.printStackTrace();
                }
                return bitmap;

            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                // Only a decoded bitmap of the row the view still shows replaces the spinner and
                // fades in.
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

}
