package com.ixnovel.appcore.util.imageLib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes images from files and resources, sampled down while scaling is on.
 */
public class ImageLoader {
    private static ImageLoader imageLoader;

    /**
     * Off by default, so images decode at full size until setNeedScaling(true) is called.
     */
    private boolean needScaling = false;
    private int requiredSize = 0;

    public ImageLoader(Context context) {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (imageLoader == null)
            imageLoader = new ImageLoader(context);
        return imageLoader;
    }

    public void setNeedScaling(boolean needScaling) {
        this.needScaling = needScaling;
    }

    /**
     * The smallest size, in pixels, that a sampled-down image keeps on both sides.
     */
    public void setRequiredSize(int requiredSize) {
        this.requiredSize = requiredSize;
    }

    /**
     * Returns null for a file that is missing or can't be decoded. With keepViewSize the image
     * also keeps at least width x height, so a later crop to the view never scales it up.
     */
    public Bitmap decodeFile(File f, boolean keepViewSize, int width, int height) {
        if (f == null || !f.isFile())
            return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass reads only the size and allocates no pixels. A file or resource that isn't an
        // image leaves a size of 0 or less, and the method then returns null.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return null;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), sampled(bounds, keepViewSize, width, height));
    }

    public Bitmap decodeFile(Resources res, int id, boolean keepViewSize, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return null;
        return BitmapFactory.decodeResource(res, id, sampled(bounds, keepViewSize, width, height));
    }

    /**
     * Doubles the sample size while both sides of the sampled image stay at or above the sizes
     * to keep.
     */
    private BitmapFactory.Options sampled(BitmapFactory.Options bounds, boolean keepViewSize, int width, int height) {
        int minWidth = keepViewSize ? Math.max(requiredSize, width) : requiredSize;
        int minHeight = keepViewSize ? Math.max(requiredSize, height) : requiredSize;
        int scale = 1;
        if (needScaling) {
            // Example: for a 2000x1500 image with a floor of 400x300, the loop tries 2 (1000x750)
            // and 4 (500x375), then stops at 8 because 250 is below 400. The result is a sample
            // size of 4.
            while (bounds.outWidth / (scale * 2) >= minWidth && bounds.outHeight / (scale * 2) >= minHeight)
                scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return options;
    }
}
